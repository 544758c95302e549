/*
 * Runs one practice session of arithmetic problems built from the chapter and level arguments,
 * reading answers from an on-screen keypad into an EditText whose text watcher checks the input.
 * Correct answers go through nextProblem, which may show a trick explanation card first; wrong
 * answers and timeouts go through finishQuestion for mode-specific consequences. A session
 * Chronometer or TimeLimitTimer, a per-question ProblemTimer and a ProblemStopwatch run side by
 * side. An equipped shield can interrupt the flow: pauseForShield stops the clocks, a dialog
 * confirms, and hideShieldPanel resumes them. finishSession packs the results into the argument
 * bundle and hands it to the activity's PractiseResultListener.
 */
package app.fragments;

import app.practise.PractiseMode;
import app.ratingprompt.AnswerTextWatcher;
import app.ratingprompt.ChapterRepository;
import app.ratingprompt.PractiseModel;
import app.shields.PenaltyConfirmDialog;
import app.shields.MistakeConfirmDialog;
import app.shields.TimeFreezeConfirmDialog;
import app.shields.ShieldCelebrationDialog;
import app.shields.ShieldInventory;
import app.shields.ShieldStore;
import app.shields.ShieldTrigger;
import app.shields.ShieldType;
import app.core.AppConfig;
import app.answers.Answer;
import app.summary.SessionSummary2;
import app.problems.DecimalProblem;
import app.problems.Problem;
import app.problems.TrickProblem;
import app.tricks.SpecificTrickCards;
import app.tricks.TrickCardRenderer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obremex.mathstricks.ArithmeticPractise;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.font.RobotoTextView;
import com.obremex.mathstricks.settings.NumberPadOptions;
import com.obremex.mathstricks.settings.PracticeModeSettings;
import com.obremex.mathstricks.util.dialogutil.DialogAdaptiveFeedbackUtil;
import com.obremex.mathstricks.util.dialogutil.DialogPauseUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for the keypad keys, backspace, settings and side buttons bound in
 * bindViews, dispatching on view id in onClick; the four shield cards use their own lambdas
 * instead.
 */
public class PractiseFragment extends Fragment implements View.OnClickListener {

    /**
     * Taken from the host activity in onAttach and cleared in onDetach; finishSession casts the
     * activity again if it finds this null.
     */
    protected PractiseResultListener resultListener;
    /**
     * Listener put back on the keypad keys by setKeypadEnabled and by the practise branch of
     * finishQuestion; it is null until one of its assignments runs.
     */
    protected PractiseFragment keypadClickListener;
    protected Context appContext;
    protected AppCompatActivity activity;

    private PractiseMode practiseType;
    /**
     * Index 0 to 8 hold the keys 1 to 9, index 9 holds key 0 and index 10 the decimal key, whose
     * label loadProblem may replace with the locale separator.
     */
    protected final TextView[] keypadButtons = new TextView[11];

    protected RobotoTextView timeChangeText;
    protected RobotoTextView operandOneText;

    protected RobotoTextView hintText;
    protected RobotoTextView operandTwoText;
    protected RobotoTextView operatorText;

    protected ConstraintLayout fractionLayout;
    protected HorizontalScrollView problemScroll;

    /**
     * Only assigned when applyLayoutWeight finds a stored weight other than 50.
     */
    protected LinearLayout.LayoutParams problemParams, answerParams;

    protected RobotoTextView problemView;

    protected ImageView sideButtonOne, sideButtonTwo, sideButtonThree, pauseButton, backspaceButton, numberPadButton;

    protected Space leftSpacer, rightSpacer;
    protected ImageView practiseToggleButton, restartButton;
    protected ActivityResultLauncher<Intent> intentLauncher;
    protected ProgressBar timeProgress;
    protected LinearLayout problemLayout, answerLayout, explanationLayout;
    private MaterialCardView explanationCard;
    protected EditText answerInput;
    InputMethodManager inputManager;
    protected Chronometer timerView;
    private TextView penaltyCountText;
    protected SpannableStringBuilder problemText;

    protected Problem problem;
    PractiseModel practiseModel;
    /**
     * Boxed flags: only listenersAttached starts as false; the other two stay null until
     * loadPreferences, which onCreateView calls before any answer can be typed.
     */
    protected Boolean vibrationEnabled, soundEnabled, listenersAttached = false;
    /**
     * Created by startTimer only in time-limit mode, so it is null in other modes; restartTimer
     * swaps a new instance into this field each time the remaining time changes.
     */
    protected TimeLimitTimer bonusTimer;
    protected ImageView soundButton, settingsButton;
    /**
     * Replaced with a fresh instance for every problem in loadNextProblem, so its accumulated time
     * never carries over between questions.
     */
    protected ProblemStopwatch stopwatch;
    /**
     * Built anew by startCountdown for each timed problem and replaced again by restartTimer
     * whenever the question resumes after a pause.
     */
    protected ProblemTimer problemTimer;
    protected SoundPool soundPool;
    protected Bundle argsBundle;
    protected SharedPreferences prefs, practisePrefs;
    /**
     * Read from the arguments under the key given by the question_type string resource, the same
     * key openSessionSummary writes back.
     */
    protected int chapterId;
    protected int position;
    private CardView timeFreezeCard, mistakeCard, skipCard, penaltyCard;

    /**
     * The first equipped shield for this mode, chosen by loadShields; null when nothing is
     * equipped, which makes every shield handler refuse and canUseMistakeShield return false.
     */
    private ShieldType activeShield = null;
    private LinearLayout shieldPanel;
    private ShieldInventory shieldInventory;
    private ShieldStore shieldStore;
    /**
     * Set by the time freeze, mistake and skip shields once one is consumed; every handler then
     * refuses further use until resetPractiseState clears it at session start. The penalty shield
     * does not set it.
     */
    private boolean shieldUsed = false;
    /**
     * True from pauseForShield until hideShieldPanel; canUseMistakeShield refuses while it is set,
     * so a timeout arriving during an open shield dialog cannot open a second one.
     */
    private boolean questionPaused = false;
    /**
     * Each penalty shield activation grants this many protected wrong answers; penaltyRemaining
     * counts them down in consumePenaltyCharge.
     */
    private int penaltyMaxCharges = 3;
    private int penaltyRemaining = 3;
    private boolean penaltyActive = false;
    /**
     * A wrong answer held while the mistake shield dialog is open, so it can be shown with a cross
     * if the user declines, or cleared from the field if the shield absorbs it.
     */
    private String pendingAnswer = null;
    /**
     * While true, resumeFromPause does nothing, so a lifecycle resume or a dismissed tutorial
     * cannot restart the clocks underneath an open shield dialog.
     */
    private boolean confirmingShield = false;
    /**
     * Session-local switch toggled from the mistake card; when off, wrong answers and timeouts
     * take the normal path without offering the shield.
     */
    private boolean mistakeShieldOn = true;
    /**
     * Guards the cross-fade between the answer and explanation layouts; it is true from the start
     * of an animation until its end action, and show or hide calls made meanwhile are ignored.
     */
    private boolean animating;
    private TextView mistakeToggleText;
    /**
     * Milliseconds the time-change label stays visible: addBonusTime and applyPenalty set it to
     * 1000 and each onTick subtracts the tick interval. At 100 ms ticks it reaches 0 after ten
     * ticks and drops below zero on the eleventh, when the label hides.
     */
    long tickDecrement = 1000;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an ArithmeticPractise host sets activity and the result launcher; the launcher is
        // what openPracticeSettings and the dialog openers need to start anything.
        if (context instanceof ArithmeticPractise) {
            activity = (AppCompatActivity) context;
            intentLauncher = ((ArithmeticPractise) context).getResultLauncher();
        }
        // The cast throws, and is rethrown with a message, only when the activity does not
        // implement PractiseResultListener; a null activity casts without error.
        try {
            resultListener = ((PractiseFragment.PractiseResultListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement TextClicked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is used without a null check here, so the fragment must be created with an
        // arguments bundle.
        position = args.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The base context of the host activity backs the preferences, the model and all later
        // resource lookups.
        appContext = Objects.requireNonNull(getActivity()).getBaseContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        practiseModel = new PractiseModel(appContext);
        // inflateKeypad stores the layout version on the model, and bindViews switches on that
        // version, so the inflate must come first.
        View rootView = inflateKeypad(inflater, container);
        // Order matters: bindViews provides the spacers for applyDisplayMode, the layouts for
        // applyLayoutWeight, the keypad for setupListeners and the sound button whose icon
        // loadPreferences sets.
        bindViews(rootView);
        applyDisplayMode();
        applyLayoutWeight();
        setupListeners();
        loadPreferences();
        Bundle args = getArguments();
        argsBundle = args;
        if (args != null) {

            practiseModel.setLevel(args.getInt("level"));

            // The chapter key is the value of the question_type string resource, not a fixed
            // literal.
            chapterId = argsBundle.getInt(appContext.getResources().getString(R.string.question_type));
            practiseModel.setChapter(chapterId);

            practiseModel.setPractiseMode(argsBundle.getBoolean("isPractise", false));

            // Practise mode reveals the settings button and, on first use, its tutorial.
            if (practiseModel.isPractiseMode()) {
                setupPractiseSettings();
            }

            timerView.setVisibility(View.VISIBLE);
            // loadProblem creates the problem for chapter and level, persistProblem stores it
            // through the model, and updateProblemUi hides the progress bar when the per-question
            // timer is off.
            loadProblem();
            persistProblem();
            updateProblemUi();
        }

        // practiseType is read here and used by loadShields, which runs from startPractise on the
        // first onResume, after this method returns.
        shieldInventory = ShieldInventory.getInstance(appContext);
        shieldStore = ShieldStore.getInstance(appContext);
        practiseType = practiseModel.getMode();

        androidx.core.view.ViewCompat.setElevation(rootView, 50.0F);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the pool lets setupSound's own null check skip a second release.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onDetach() {
        resultListener = null;
        super.onDetach();
    }

    private void bindViews(View view) {
        problemLayout = view.findViewById(R.id.problemLayout);
        answerLayout = view.findViewById(R.id.answerLayout);


        explanationLayout = view.findViewById(R.id.explanationLayout);
        explanationCard = view.findViewById(R.id.trickCard);
        leftSpacer = view.findViewById(R.id.leftSpacer);
        rightSpacer = view.findViewById(R.id.rightSpacer);
        operandOneText = view.findViewById(R.id.operandOneText);
        operatorText = view.findViewById(R.id.operatorText);
        operandTwoText = view.findViewById(R.id.operandTwoText);

        // getDimension returns pixels, so the sizes are applied with COMPLEX_UNIT_PX to avoid a
        // second scaling.
        operandOneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fraction_text));
        operatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fraction_text));
        operandTwoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fraction_text));
        fractionLayout = view.findViewById(R.id.fractionLayout);

        problemScroll = view.findViewById(R.id.problemScroll);
        problemView = view.findViewById(R.id.problemView);
        hintText = view.findViewById(R.id.hint_text);
        timerView = view.findViewById(R.id.timer);
        settingsButton = view.findViewById(R.id.settings_icon);
        timeChangeText = view.findViewById(R.id.time_change_text);
        // Layout 1 and layout 2 have different answer fields and side buttons; views of the other
        // layout stay null, which is why setupSound checks soundButton and updateProblemUi touches
        // sideButtonOne only for layout 2.
        switch (practiseModel.getLayoutVersion()) {
            case 1:
                problemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.calculator_text));
                answerInput = view.findViewById(R.id.answerField);
                pauseButton = view.findViewById(R.id.mistake_shield_count);
                pauseButton.setOnClickListener(this);
                practiseToggleButton = view.findViewById(R.id.practise_toggle_button);
                practiseToggleButton.setOnClickListener(this);
                restartButton = view.findViewById(R.id.practise_button);
                restartButton.setOnClickListener(this);
                break;
            case 2:
                answerInput = view.findViewById(R.id.fraction_answerField);
                soundButton = view.findViewById(R.id.sound_button);
                soundButton.setOnClickListener(this);
                sideButtonTwo = view.findViewById(R.id.tf_side_two_button);
                sideButtonTwo.setOnClickListener(this);
                sideButtonThree = view.findViewById(R.id.tf_side_three_button);
                sideButtonThree.setOnClickListener(this);
                sideButtonOne = view.findViewById(R.id.tf_side_one_button);
                sideButtonOne.setOnClickListener(this);
                numberPadButton = view.findViewById(R.id.pause_button_bind1);
                numberPadButton.setOnClickListener(this);
                break;
        }
        // The focus listener in setupListeners keeps this field focused, so keypad inserts always
        // land in it.
        answerInput.requestFocus();
        // Only digits, the minus sign and the model's separator are accepted; with a comma
        // separator the allowed set is "0123456789-,".
        answerInput.setKeyListener(DigitsKeyListener.getInstance("0123456789-" + practiseModel.getDecimalSeparator()));
        timeProgress = view.findViewById(R.id.timeRemaining);
        ViewStub stub = view.findViewById(R.id.keypad_stub);
        // The phone keypad is the default; a false preference loads the tablet keypad into the
        // same stub.
        boolean isPhone = prefs.getBoolean("phone_pad_layout", true);
        if (isPhone) {
            stub.setLayoutResource(R.layout.keypad);
        } else {
            stub.setLayoutResource(R.layout.keypad_tablet);
        }
        // The stub inflates once, so bindViews can run only once per view.
        View keypadView = stub.inflate();
        keypadButtons[0] = keypadView.findViewById(R.id.keypad_1);
        keypadButtons[1] = keypadView.findViewById(R.id.keypad_2);
        keypadButtons[2] = keypadView.findViewById(R.id.keypad_3);
        keypadButtons[3] = keypadView.findViewById(R.id.keypad_4);
        keypadButtons[4] = keypadView.findViewById(R.id.keypad_5);
        keypadButtons[5] = keypadView.findViewById(R.id.keypad_6);
        keypadButtons[6] = keypadView.findViewById(R.id.keypad_7);
        keypadButtons[7] = keypadView.findViewById(R.id.keypad_8);
        keypadButtons[8] = keypadView.findViewById(R.id.keypad_9);
        keypadButtons[9] = keypadView.findViewById(R.id.keypad_0);
        keypadButtons[10] = keypadView.findViewById(R.id.keypad_dot);
        backspaceButton = keypadView.findViewById(R.id.backspace_button);

        // In practise mode both lower panels start hidden; the first loadNextProblem reveals the
        // answer layout through showAnswerAreaIfNeeded.
        if (practiseModel.isPractiseMode()) {
            hideAnswerLayout();
            hideExplanationLayout();
        }
        bindShieldViews(view);
    }

    /**
     * Finds the shield panel and its four cards and routes their clicks to the shield handlers;
     * which card is visible is decided later by the update methods called from loadShields.
     */
    private void bindShieldViews(View view) {
        shieldPanel = view.findViewById(R.id.shield_panel);
        timeFreezeCard = shieldPanel.findViewById(R.id.btnTimeFreeze);
        mistakeCard = shieldPanel.findViewById(R.id.btnMistakeToggle);
        skipCard = shieldPanel.findViewById(R.id.btnSkipQuestion);
        penaltyCard = shieldPanel.findViewById(R.id.btnPenaltyToggle);
        mistakeToggleText = shieldPanel.findViewById(R.id.mistake_toggle_text);
        penaltyCountText = shieldPanel.findViewById(R.id.penalty_count_text);
        timeFreezeCard.setOnClickListener(v -> onTimeFreezeClick());
        mistakeCard.setOnClickListener(v -> toggleMistakeShield());
        skipCard.setOnClickListener(v -> onSkipClick());
        penaltyCard.setOnClickListener(v -> usePenaltyShield());
    }

    private View inflateKeypad(LayoutInflater inflater, ViewGroup container) {
        // Version 2 is the default; values other than 1 and 2 return null.
        int version = prefs.getInt("practise_layout_version", 2);
        practiseModel.setLayoutVersion(version);
        switch (version) {
            case 1:
                return inflater.inflate(R.layout.main_fragment, container, false);

            case 2:
                return inflater.inflate(R.layout.main_fragment_v2, container, false);
        }

        return null;
    }

    /**
     * Stops whichever session clock the mode uses, then the per-question timer, then adds the
     * running stretch to the stopwatch; resumeTimer and resumeFromPause undo these steps.
     */
    public void pauseProblem() {

        if (practiseModel.isTimeLimitMode()) {
            if (bonusTimer.running) {
                bonusTimer.cancelTimer();
            }
        } else {

            // The chronometer offset is recorded only if the model does not already hold a saved
            // elapsed time, then the view is stopped.
            if (!practiseModel.isElapsedTimeSaved()) {
                practiseModel.setElapsedTime(timerView.getBase() - SystemClock.elapsedRealtime());
            }
            timerView.stop();
        }
        // The per-question timer exists only when it is on and the mode is not countdown, the same
        // condition under which loadNextProblem creates it.
        if (!practiseModel.isProblemTimerOff() && !practiseModel.isCountdownMode()) {
            problemTimer.pauseTimer();
        }
        // pauseStopwatch adds the current stretch to totalElapsed; resumeTimer later starts a new
        // stretch, so paused time is left out of the recorded answer time.
        stopwatch.pauseStopwatch();
    }

    /**
     * Used by the skip shield; it does the same as pauseProblem.
     */
    private void pauseQuestion() {
        pauseProblem();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The model is told the screen is no longer running; timers are paused only after
        // startPractise, since before then they do not exist.
        practiseModel.setRunning(false);
        if (practiseModel.isStarted()) {
            pauseProblem();
        }
    }

    /**
     * Restarts the session clock and the per-question timer; while a shield confirmation is
     * pending nothing resumes, and hideShieldPanel clears that flag before calling here.
     */
    public void resumeFromPause() {
        if (!confirmingShield) {
            resumeTimer();
            startTimerIfNeeded();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        practiseModel.setRunning(true);
        // The input manager is fetched once, on the first resume.
        if (inputManager == null) {
            inputManager = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        }

        // The soft keyboard is kept hidden because answers come from the on-screen keypad.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The layout is looked up again from the current view on every resume.
        explanationLayout = getView().findViewById(R.id.explanationLayout);

        // While the explanation card is showing, the session stays where it is
        if (explanationLayout == null || explanationLayout.getVisibility() != View.VISIBLE) {
            // The first resume starts the session; later resumes continue the paused one.
            if (!practiseModel.isStarted()) {
                startPractise();
            } else {
                resumeFromPause();
            }
        }
        // Runs on each resume, but each shield tutorial shows only once because it stores a viewed
        // flag; activeShield is already set because startPractise ran loadShields just above.
        showShieldTutorial();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the session clock is stopped here; the per-question timer and stopwatch were
        // already paused in onPause. Any exception is printed and swallowed.
        try {
            if (practiseModel.isTimeLimitMode()) {
                bonusTimer.cancel();
                return;
            }
            timerView.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops all clocks, saves progress, writes the session results into the argument bundle and
     * passes that bundle to the host activity.
     */
    public void finishSession() {

        practiseModel.setRunning(false);
        if (practiseModel.isTimeLimitMode()) {
            bonusTimer.cancel();
        } else {
            timerView.stop();
        }
        // The per-question timer is cancelled whenever the model does not report it off.
        if (!practiseModel.isProblemTimerOff()) {
            problemTimer.cancel();
        }
        saveProgress();

        // argsBundle is the fragment's own arguments bundle, so these keys are added to it in
        // place and also travel with any later restart intent built from it.
        argsBundle.putInt("currentScore", practiseModel.getCurrentScore());
        argsBundle.putInt("noOfCorrect", practiseModel.getCorrectCount());
        argsBundle.putInt("noOfIncorrect", practiseModel.getIncorrectCount());
        argsBundle.putInt("numberOfStars", practiseModel.getStarCount());
        argsBundle.putSerializable("type", practiseModel.getMode());
        argsBundle.putDouble("pblmDuration", practiseModel.getProblemDuration());

        // The last problem's duration and type are added only when a problem was created.
        if (problem != null) {
            argsBundle.putDouble("taskPblmDuration", problem.getDuration());
            argsBundle.putSerializable("taskPblmType", problem.getType());
        }
        argsBundle.putParcelableArrayList("resultList", practiseModel.getResults());
        // onDetach may have cleared the listener, so it is taken from the activity again before
        // use.
        if (resultListener == null) {
            resultListener = ((PractiseFragment.PractiseResultListener) activity);
        }

        resultListener.onSessionResult(argsBundle);
    }

    /**
     * Generates and shows a new problem, refreshes the hint, stores the rendered text and clears
     * the field; refreshProblem must run before saveProblemText because it rebuilds problemText.
     */
    public void resetProblemView(boolean tfHint) {
        refreshProblem();
        showHint(tfHint);
        saveProblemText();
        clearAnswer();
    }

    /**
     * Only the first call resets the question index, starts the session clock, loads the first
     * problem and resets shield state; later calls just keep the started flag set.
     */
    public void startPractise() {

        if (!practiseModel.isStarted()) {
            practiseModel.setQuestionIndex(0);
            startTimer();
            loadNextProblem();
            resetPractiseState();
        }
        practiseModel.setStarted(true);
    }

    /**
     * The problem and answer weights always sum to 100: a stored 60 gives the problem layout 60
     * and the answer layout 40. The default 50 leaves the XML weights untouched.
     */
    private void applyLayoutWeight() {
        int weight = prefs.getInt("problem_layout_weight", 50);
        if (weight != 50) {
            problemParams = (LinearLayout.LayoutParams) problemLayout.getLayoutParams();
            answerParams = (LinearLayout.LayoutParams) answerLayout.getLayoutParams();
            problemParams.weight = weight;
            answerParams.weight = 100 - weight;
            problemLayout.setLayoutParams(problemParams);
            answerLayout.setLayoutParams(answerParams);
        }
    }

    /**
     * With chapter review enabled, the display mode comes from preferences (default 1); mode 2
     * lets operator problems render as stacked fractions, with the right spacer shown in layout 1
     * and removed in layout 2. Otherwise mode 1 is forced.
     */
    private void applyDisplayMode() {

        if (AppConfig.CHAPTER_REVIEW_ENABLED) {
            practiseModel.setDisplayMode(prefs.getInt("problem_display_mode", 1));

            if (practiseModel.getDisplayMode() == 2) {

                switch (practiseModel.getLayoutVersion()) {

                    case 1:
                        rightSpacer.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        rightSpacer.setVisibility(View.GONE);
                        break;
                }
            }
            return;
        }
        practiseModel.setDisplayMode(1);
    }

    /**
     * Vibration defaults on and sound defaults off; setupSound must run after soundEnabled is set
     * because it reads it.
     */
    private void loadPreferences() {
        vibrationEnabled = prefs.getBoolean("vibration_enabled", true);
        soundEnabled = prefs.getBoolean("sound_enabled", false);
        setupSound();
    }

    /**
     * Practise settings live in their own preference file; the settings tutorial appears only
     * until its viewed flag is stored.
     */
    private void setupPractiseSettings() {
        practisePrefs = appContext.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE);
        SharedPreferences caseSettings = appContext.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE);
        boolean isFull = caseSettings.getBoolean("isPractiseSettingViewed", false);
        settingsButton.setVisibility(View.VISIBLE);
        if (!isFull) {
            showSettingsTutorial();
        }
    }

    /**
     * Highlights the settings button once; both text blocks are aligned to the opposite side.
     */
    private void showSettingsTutorial() {
        ShowcaseView showcase = new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(settingsButton))
                .setContentTitle(getResources().getString(R.string.practise_settings_tutorial_title))
                .setContentText(getResources().getString(R.string.practise_settings_tutorial_message))
                .setStyle(R.style.SettingsTutorialTextAppearance)
                .build();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_OPPOSITE;
        showcase.setTitleTextAlignment(alignment);
        showcase.setDetailTextAlignment(alignment);
        showcase.show();
        // The viewed flag is written right after show, so the tutorial never appears again even if
        // the user leaves without touching it.
        SharedPreferences.Editor editor = appContext.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPractiseSettingViewed", true);
        editor.apply();
    }

    /**
     * Relaunches the practice activity with the current arguments, then finishes this one, so the
     * session starts over from scratch.
     */
    private void restartPractise() {
        Intent intent = new Intent(appContext, ArithmeticPractise.class);
        intent.putExtras(argsBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(getActivity(), getResources().getString(R.string.restart_practise_msg), Toast.LENGTH_LONG).show();
        activity.finish();
    }

    /**
     * Flips the isPractise flag in the arguments and relaunches; the new fragment reads that flag
     * in onCreateView to choose the mode.
     */
    private void togglePractise() {
        Intent intent = new Intent(appContext, ArithmeticPractise.class);
        String toastMsg;
        if (argsBundle.getBoolean("isPractise")) {
            argsBundle.putBoolean("isPractise", false);
            toastMsg = getResources().getString(R.string.relax_practise_msg);
        } else {
            argsBundle.putBoolean("isPractise", true);
            toastMsg = getResources().getString(R.string.full_practise_msg);
        }
        Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_LONG).show();
        intent.putExtras(argsBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        activity.finish();
    }

    /**
     * The message is chosen before the flip, so it names the new state: turning sound on from off
     * shows the sound-on message. The new state is then applied and saved to preferences.
     */
    private void toggleSound() {
        String message = !soundEnabled
                ? getResources().getString(R.string.sound_on_msg)
                : getResources().getString(R.string.sound_off_msg);
        soundEnabled = !soundEnabled;
        setupSound();
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sound_enabled", soundEnabled);
        editor.apply();
    }

    /**
     * With a sound button present and sound off, only the icon changes and any existing pool is
     * kept; otherwise a new pool is built and handed to the model, from which playSound takes its
     * sound ids.
     */
    private void setupSound() {
        if (soundButton != null) {
            if (!soundEnabled) {
                soundButton.setImageResource(R.drawable.ic_sound_off);
                return;
            }
            soundButton.setImageResource(R.drawable.ic_sound_on);
        }
        if (soundPool != null) soundPool.release();
        // One stream means at most one effect plays at a time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        practiseModel.setSoundPool(soundPool);

    }

    private void setupListeners() {
        // The touch is passed on to the field so it can place the cursor, then the soft keyboard
        // is hidden; returning true stops any further handling of the touch.
        answerInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        });

        // All eleven keypad keys share this fragment as click listener and lose their long-press
        // behaviour.
        for (int i = 0; i < 11; ++i) {
            keypadButtons[i].setOnClickListener(this);
            PractiseFragment.disableLongClick(keypadButtons[i]);
        }

        backspaceButton.setOnClickListener(this);
        disableLongClick(backspaceButton);
        settingsButton.setOnClickListener(this);

        // Every change in the field is recorded as the latest answer's user input and then checked
        // by one of two strategies chosen by the timer settings.
        answerInput.addTextChangedListener(new AnswerTextWatcher(answerInput) {
            @Override
            public void onTextChanged(TextView view, String text) {
                normaliseDecimal(text);

                // Text containing the answer prefix was written by the code to show the correct
                // answer, so it is not stored as the user's input; the empty check avoids indexing
                // an empty list.
                if (!practiseModel.getResults().isEmpty() && !text.contains(practiseModel.getAnswerPrefix())) {
                    practiseModel.getResults().get(practiseModel.getResults().size() - 1).setUserInput(text);
                }

                // With the per-question timer off and no countdown, handleFullAnswer waits until
                // the input is as long as the answer: for 144, "14" is ignored and "145" is judged
                // wrong. Otherwise handleCorrectInput accepts the answer the moment it matches and
                // leaves wrong input to the timer.
                if (practiseModel.isProblemTimerOff() && !practiseModel.isCountdownMode()) {
                    handleFullAnswer(text);
                } else {
                    handleCorrectInput(text);
                }
            }

        });
        // Focus is taken back whenever it is lost, so keypad inserts always target this field.
        answerInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                answerInput.requestFocus();
            }
        });

    }

    /**
     * Empty or wrong input is ignored, so the user can keep editing until the value matches or the
     * timer runs out.
     */
    private void handleCorrectInput(String enteredText) {
        if (enteredText.length() <= 0) return;
        if (isAnswerCorrect(enteredText)) {
            stopwatch.recordElapsed();
            if (soundEnabled) {
                playSound(1);
            }
            // In NoOfCorrect mode each correct answer extends the session clock by the problem's
            // duration.
            if (practiseModel.getMode().equals(PractiseMode.NoOfCorrect)) {
                bonusTimer.addBonusTime();
            }

            practiseModel.setLastAnswerCorrect(true);
            Answer ans = practiseModel.getResults().get(practiseModel.getResults().size() - 1);
            ans.setStatusIcon(R.drawable.ic_check_circle_24dp);
            // In countdown mode the per-question timer keeps running; otherwise it is cancelled
            // before moving on.
            if (!practiseModel.isCountdownMode()) {
                if (problemTimer != null) problemTimer.cancel();
            }
            nextProblem();
        }
    }

    /**
     * Judges the input once its length equals the answer's, detaching the keypad so nothing can be
     * typed during the 500 ms feedback.
     */
    private void handleFullAnswer(String enteredInput) {
        if (enteredInput.length() != problem.getAnswer().length()) return;
        if (stopwatch != null) stopwatch.recordElapsed();
        setKeypadEnabled(false);

        // A correct answer shows a check mark and moves on after 500 ms, restoring the keypad
        // first.
        if (isAnswerCorrect(enteredInput)) {
            if (soundEnabled) {
                playSound(1);
            }
            practiseModel.setLastAnswerCorrect(true);
            Answer ans = practiseModel.getResults().get(practiseModel.getResults().size() - 1);
            ans.setStatusIcon(R.drawable.ic_check_circle_24dp);
            if (!practiseModel.isProblemTimerOff()) {
                problemTimer.cancel();
            }
            showAnswerImage(enteredInput, R.drawable.ic_check_circle_24dp);
            new Handler().postDelayed(() -> {
                setKeypadEnabled(true);
                nextProblem();
            }, 500);
        } else {
            // If the mistake shield can absorb this, the wrong answer is held and the question
            // paused while the confirm dialog is open; the keypad stays detached until
            // finishShieldedQuestion restores it.
            if (canUseMistakeShield()) {
                pendingAnswer = enteredInput;
                pauseForShield();
                showMistakeConfirm(ShieldTrigger.WRONG_ANSWER);
                return;
            }
            giveWrongFeedback();
            showAnswerImage(enteredInput, R.drawable.ic_cross);

            // After the cross is shown, the trick explanation appears if enabled for the chapter;
            // otherwise the wrong-answer consequences are applied.
            new Handler().postDelayed(() -> {
                if (practiseModel.isExplanationEnabled(chapterId)) {
                    showTrickExplanation(false);
                } else {

                    finishQuestion();
                }
            }, 500);
        }
    }

    /**
     * Compares numerically, so "12.50" and "12,5" both match 12.5; a comma is turned into a dot
     * before parsing, and unparsable text counts as wrong.
     */
    private boolean isAnswerCorrect(String inputAnswer) {
        // A lone minus sign is what the field holds after the sign is typed first, and it is
        // rejected.
        if (inputAnswer.equals("-")) {
            return false;
        }

        try {
            return Double.valueOf(problem.getAnswerValue()).equals(Double.parseDouble(inputAnswer.replace(',', '.')));
        } catch (NumberFormatException ne) {
            return false;
        }

    }

    private void persistProblem() {
        practiseModel.storeProblem(problem, practisePrefs);
    }

    /**
     * With explanations enabled, a correct answer first shows the trick card; its next button,
     * wired in setupExplanationCard, then loads the next problem.
     */
    private void nextProblem() {
        if (practiseModel.isExplanationEnabled(chapterId)) {
            showTrickExplanation(true);
            return;
        }
        loadNextProblem();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Digit keys insert at the cursor; each insert fires the text watcher and may complete
            // the answer.
            case R.id.keypad_0:
                insertAtCursor("0");
                return;
            case R.id.keypad_1:
                insertAtCursor("1");
                return;
            case R.id.keypad_2:
                insertAtCursor("2");
                return;
            case R.id.keypad_3:
                insertAtCursor("3");
                return;
            case R.id.keypad_4:
                insertAtCursor("4");
                return;
            case R.id.keypad_5:
                insertAtCursor("5");
                return;
            case R.id.keypad_6:
                insertAtCursor("6");
                return;
            case R.id.keypad_7:
                insertAtCursor("7");
                return;
            case R.id.keypad_8:
                insertAtCursor("8");
                return;
            case R.id.keypad_9:
                insertAtCursor("9");
                return;
            // Deletes the one character before the cursor; at position 0 nothing is removed.
            case R.id.backspace_button:
                if (answerInput.length() > 0) {
                    int selectionStart = answerInput.getSelectionStart();
                    Editable txt = answerInput.getText();
                    if (selectionStart > 0)
                        txt.delete(selectionStart - 1, selectionStart);
                }
                return;
            // The restart and toggle actions share ids across the two layouts: layout 1's buttons
            // and layout 2's side buttons map to the same handlers.
            case R.id.practise_button:
            case R.id.tf_side_two_button:
                restartPractise();
                return;
            case R.id.practise_toggle_button:
            case R.id.tf_side_one_button:
                togglePractise();
                return;
            case R.id.settings_icon:
                openPracticeSettings();
                return;
            case R.id.sound_button:
                toggleSound();
                return;
            case R.id.mistake_shield_count:
            case R.id.tf_side_three_button:
                openPauseDialog();
                return;
            case R.id.pause_button_bind1:
                openNumberPadOptions();
                return;
            // Non-decimal problems insert the decimal string resource; decimal problems insert the
            // model's separator, the same character loadProblem put on the key.
            case R.id.keypad_dot:
                if (!(problem instanceof DecimalProblem)) {
                    insertAtCursor(getString(R.string.m_k_decimal_point));
                    return;
                }
                insertAtCursor(String.valueOf(practiseModel.getDecimalSeparator()));
        }
    }

    /**
     * Opens the settings screen through the host's result launcher with a fade; without a launcher
     * nothing opens.
     */
    private void openPracticeSettings() {
        Intent intent = new Intent(activity, PracticeModeSettings.class);
        intent.putExtras(argsBundle);
        if (intentLauncher != null) {
            intentLauncher.launch(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Opens the pause screen with the current arguments through the same result launcher.
     */
    private void openPauseDialog() {
        Intent intent = new Intent(activity, DialogPauseUtils.class);
        intent.putExtras(argsBundle);
        if (intentLauncher != null) {
            intentLauncher.launch(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
    }

    /**
     * Builds a summary from the most recent answers and opens the adaptive feedback screen with
     * it.
     */
    private void openSessionSummary() {

        ArrayList<Answer> answers = practiseModel.getResults();
        double averageTime = problem != null ? problem.getDuration() : 0.0;
        // Takes the last getSessionAnswerCount results: with 25 results and a count of 10 it keeps
        // indices 15 to 24. The count must not exceed the list size.
        ArrayList<Answer> limitedAnswers = new ArrayList<>(answers.subList(answers.size() - practiseModel.getSessionAnswerCount(), answers.size()));
        // Elapsed milliseconds are truncated to seconds, so 93500 becomes 93.
        SessionSummary2 summary = new SessionSummary2(activity, practiseModel.getLevel(), chapterId, limitedAnswers, practiseModel.getMode(), problem.getType(), averageTime, TimeUnit.MILLISECONDS.toSeconds(practiseModel.getElapsedTime()));
        Intent intent = new Intent(activity, DialogAdaptiveFeedbackUtil.class);
        Bundle arguments = new Bundle();
        arguments.putInt(getString(R.string.question_type), chapterId);
        arguments.putParcelable("sessionSummary", summary.getParcelableSummary());
        intent.putExtras(arguments);
        if (intentLauncher != null) {
            intentLauncher.launch(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    /**
     * Opens the number pad options screen with the current arguments.
     */
    private void openNumberPadOptions() {
        Intent intent = new Intent(activity, NumberPadOptions.class);
        intent.putExtras(argsBundle);
        if (intentLauncher != null) {
            intentLauncher.launch(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
    }


    /**
     * Only decimal problems are handled; the text is copied into a local normalised form.
     */
    private void normaliseDecimal(String currentText) {

        if (!(problem instanceof DecimalProblem)) {
            return;
        }
        if (practiseModel.getDecimalSeparator() == '.') {
            // A leading separator gains a zero, then trailing zeros and a trailing separator are
            // trimmed: ".50" becomes "0.50" then "0.5", and "3.0" becomes "3." then "3".
            String modifiedText = currentText.replaceAll("^\\.", "0.");
            if (modifiedText.contains(".")) {
                modifiedText = modifiedText.replaceAll("0*$", "").replaceAll("\\.$", "");
            }

        } else if (practiseModel.getDecimalSeparator() == ',') {
            String modifiedText = currentText.replaceAll("^,", "0,");
            if (modifiedText.contains(",")) {
                modifiedText = modifiedText.replaceAll("0*$", "").replaceAll(",$", "");
            }

        }
    }

    private void saveProgress() {
        // bonusTimer is passed as is, so outside time-limit mode the model receives null.
        practiseModel.saveSessionProgress(chapterId, argsBundle, bonusTimer);
    }

    private void saveProblemText() {
        practiseModel.setProblemText(problemText);
    }

    /**
     * Restarts the session clock from where it stopped: a new TimeLimitTimer from the saved
     * remaining time, or the chronometer from the model's stored base. The stopwatch then begins a
     * new stretch.
     */
    public void resumeTimer() {
        if (practiseModel.isTimeLimitMode()) {
            if (bonusTimer != null) {
                bonusTimer.restartTimer();
            }
        } else {
            startStopwatch(practiseModel.getChronometerBase());
        }
        if (stopwatch != null) stopwatch.resetStopwatch();
    }

    private void playSound(int soundIndex) {
        try {
            // Index 0 is the wrong-answer sound and 1 the correct one; both channels play at half
            // volume, priority 1, no loop, normal rate. Failures are only logged.
            soundPool.play(practiseModel.getSoundIds()[soundIndex], 0.5f, 0.5f, 1, 0, 1.0f);
        } catch (Exception e) {
            Log.d("MTWAudio", e.getMessage());
        }
    }

    /**
     * Used after a skip: restores the keypad, then ends the session when the model reports no more
     * problems, otherwise moves on.
     */
    private void advanceOrFinish() {
        setKeypadEnabled(true);
        if (!practiseModel.hasMoreProblems(problem, bonusTimer != null && bonusTimer.running)) {
            pauseProblem();
            finishSession();
            return;
        }
        nextProblem();
    }

    /**
     * Starts the next question or ends the session, then arms the question clocks.
     */
    private void loadNextProblem() {
        answerInput.setCursorVisible(true);
        stopwatch = new ProblemStopwatch();

        // In time-limit mode the model is told whether the session clock is still running; outside
        // it this is false.
        boolean hasTimeLeft = bonusTimer != null && bonusTimer.running;

        // More problems: a new one is shown and, in practise mode, the answer area revealed. No
        // more problems: either the adaptive summary opens or the session finishes.
        if (practiseModel.hasMoreProblems(problem, hasTimeLeft)) {

            resetProblemView(false);
            if (practiseModel.isPractiseMode()) {
                showAnswerAreaIfNeeded();
            }
        } else if (practiseModel.isAdaptiveFeedbackEnabled()) {
            showAnswerAreaIfNeeded();
            openSessionSummary();
        } else {

            finishSession();
        }
        // For timed questions the stopwatch starts, and a fresh per-question timer is built and
        // started unless it is off or the mode is countdown; countdown mode hides the progress bar
        // instead.
        if (practiseModel.isQuestionTimed()) {
            stopwatch.resumeAfterSwitch();
            if (!practiseModel.isProblemTimerOff() && !practiseModel.isCountdownMode()) {
                startCountdown();
                problemTimer.start();
                return;
            }
            if (practiseModel.isCountdownMode()) {
                if (timeProgress != null) timeProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Time-limit mode shows the limit less one second, so 60000 ms shows "00:59", then ticks every
     * 100 ms; other modes start the chronometer from now.
     */
    public void startTimer() {

        if (practiseModel.isTimeLimitMode()) {
            String readableTime = formatTime(practiseModel.getTimeLimit() - 1000);
            timerView.setText(readableTime);
            bonusTimer = new TimeLimitTimer(practiseModel.getTimeLimit(), 100);
            bonusTimer.start();
        } else {
            startStopwatch(SystemClock.elapsedRealtime());
        }
    }

    /**
     * Resumes the per-question timer from its remaining time in the same cases where it was
     * paused.
     */
    private void startTimerIfNeeded() {
        if (!practiseModel.isProblemTimerOff() && !practiseModel.isCountdownMode()) {
            problemTimer.restartTimer();
        }
    }

    /**
     * Resets the progress bar and answered flag and builds a timer ticking every 10 ms; the caller
     * must start it.
     */
    public void startCountdown() {
        timeProgress.setProgress(0);
        practiseModel.setAnswered(false);
        problemTimer = new PractiseFragment.ProblemTimer(practiseModel.getQuestionTimeMillis(), 10);
        timeProgress.setMax(practiseModel.getProgressMax());
        practiseModel.setTimerProgress(0);

    }

    /**
     * Formats whole minutes and seconds; 125000 ms gives "02:05", and minutes are not capped, so
     * 6000000 ms gives "100:00".
     */
    private String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d",
                seconds / 60, seconds % 60);
    }

    /**
     * Clears all per-session shield state, refills the penalty charges and reloads the equipped
     * shield and its card.
     */
    private void resetPractiseState() {
        shieldUsed = false;
        questionPaused = false;
        confirmingShield = false;
        pendingAnswer = null;

        penaltyRemaining = penaltyMaxCharges;
        penaltyActive = false;

        practiseModel.setTimeFreezeUsed(false);
        loadShields();
    }

    /**
     * Counts a shielded question as correct: the answer gets the shield icon and the correct
     * answer as its result text, then the session moves on.
     */
    private void finishShieldedQuestion(ShieldTrigger trigger) {
        // Passing false resumes the session clock and stopwatch but not the old per-question
        // timer; the next problem builds a new one.
        hideShieldPanel(false);
        practiseModel.setLastAnswerCorrect(true);
        Answer answer =
                practiseModel.getResults()
                        .get(practiseModel.getResults().size() - 1);
        answer.setStatusIcon(
                R.drawable.ic_mistake_shield_answer
        );
        answer.setResultText(
                practiseModel.getAnswerPrefix()
                        + " "
                        + problem.getAnswer()
        );
        if (stopwatch != null) {
            stopwatch.recordElapsed();
        }

        // A wrong answer held for the dialog is cleared from the field; a timeout leaves the field
        // as it is.
        if (
                trigger == ShieldTrigger.WRONG_ANSWER
                        && pendingAnswer != null
        ) {
            answerInput.setText("");
            pendingAnswer = null;
        }

        updateMistakeShieldUi();
        setKeypadEnabled(true);
        nextProblem();
    }

    /**
     * Skipped during an animation and when the answer area is already visible; otherwise the
     * explanation fades out.
     */
    private void showAnswerAreaIfNeeded() {
        if (animating) return;
        if (answerLayout.getVisibility() == View.VISIBLE) return;
        hideExplanation();
    }

    private void clearAnswer() {
        // Skipping an already empty field avoids firing the text watcher with empty text.
        if (answerInput.getText() != null && !answerInput.getText().toString().equals("")) {
            answerInput.setText("");
        }
    }

    /**
     * The keypad is disabled by detaching the click listeners, not by disabling the views. It is
     * re-enabled only after a prior detach, and the listener re-attached is keypadClickListener,
     * which is set when the problem timer is off (updateProblemUi) or goes off (finishTimeFreeze).
     */
    private void setKeypadEnabled(boolean enabled) {
        if (!enabled) {
            listenersAttached = true;
            for (int i = 0; i < keypadButtons.length; i++) {
                keypadButtons[i].setOnClickListener(null);
            }
        } else {
            if (listenersAttached) {
                for (int i = 0; i < keypadButtons.length; i++) {
                    keypadButtons[i].setOnClickListener(keypadClickListener);
                    // Long-press suppression is applied again along with the click listener.
                    disableLongClick(keypadButtons[i]);
                }
            }
        }
    }

    /**
     * Inserts at the selection start without replacing a selected range; each insert triggers the
     * text watcher.
     */
    public void insertAtCursor(String key) {
        int cursorPosition = answerInput.getSelectionStart();
        answerInput.getText().insert(cursorPosition, key);
    }

    /**
     * Shows the explanation only if no animation is running and it is not already visible.
     */
    private void showExplanationIfNeeded() {
        if (animating || explanationLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        showExplanation();
    }

    /**
     * Restores the keypad, fades the explanation out over 200 ms, then fades the answer area in
     * over 150 ms; animating stays true until the second fade ends, about 350 ms.
     */
    private void hideExplanation() {
        if (animating) return;
        setKeypadEnabled(true);
        animating = true;
        explanationLayout.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(() -> {
                    explanationLayout.setVisibility(View.GONE);
                    answerLayout.setVisibility(View.VISIBLE);
                    answerLayout.setAlpha(0f);
                    answerLayout.animate()
                            .alpha(1f)
                            .setDuration(150)
                            .withEndAction(() -> animating = false)
                            .start();
                })
                .start();
    }

    /**
     * Swaps the panels at once, then fades the explanation in over 300 ms.
     */
    private void showExplanation() {
        if (animating) return;
        animating = true;
        answerLayout.setVisibility(View.GONE);
        explanationLayout.setVisibility(View.VISIBLE);
        explanationLayout.setAlpha(0f);
        explanationLayout.animate()
                .alpha(1f)
                .setDuration(300)
                .withEndAction(() -> animating = false)
                .start();
    }

    private void hideAnswerLayout() {
        answerLayout.setVisibility(View.GONE);
    }

    private void hideExplanationLayout() {
        explanationLayout.setVisibility(View.GONE);
    }

    /**
     * Runs 350 ms after showTrickExplanation; showExplanation set the layout visible at once, so
     * the next button is normally found and wired to load the next problem.
     */
    private void setupExplanationCard() {
        Log.d("CalculatorViewFragment", "Setting up Explanation card");
        explanationLayout = getView().findViewById(R.id.explanationLayout);
        if (explanationLayout != null && explanationLayout.getVisibility() == View.VISIBLE) {
            Log.d("CalculatorViewFragment", "Explanation card layout visible");
            Button nextButton = getView().findViewById(R.id.btn_next_problem);
            if (nextButton != null) {
                // Setting a listener replaces the previous one, so repeated calls never stack
                // handlers.
                nextButton.setOnClickListener(v -> {
                    Log.d("CalculatorViewFragment", "Next button clicked in practice mode");
                    loadNextProblem();
                });
                return;
            }
            Log.e("CalculatorViewFragment", "btn_next_problem not found in explanation card");
            return;
        }
        Log.d("CalculatorViewFragment", "Explanation card layout not visible or not found");
    }

    /**
     * When the per-question timer is off, the progress bar is hidden and the keypad re-attach
     * listener set. In layout 2 side button one is hidden once the previous level is passed; level
     * 1 checks level 0.
     */
    private void updateProblemUi() {
        if (practiseModel.isProblemTimerOff()) {
            timeProgress.setBackgroundResource(R.drawable.progress_pb_shape_background);
            timeProgress.setVisibility(View.GONE);
            keypadClickListener = this;
        }
        if (practiseModel.getLayoutVersion() == 2) {
            try {
                if (ChapterRepository.isLevelPassed(chapterId, practiseModel.getLevel() - 1)) {
                    sideButtonOne.setVisibility(View.GONE);
                    return;
                }
                sideButtonOne.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Generates new values into the same problem object, then renders it as a square or as plain
     * or fraction text.
     */
    private void refreshProblem() {
        problem.generate();
        if (problem.isSquare()) {
            showSquareProblem();
            return;
        }
        showProblemText();
    }

    /**
     * Replaces the scrolling text with the fraction layout showing the two operands and the
     * operator.
     */
    private void showFraction() {
        problemScroll.setVisibility(View.GONE);
        fractionLayout.setVisibility(View.VISIBLE);
        operandOneText.setText(problem.getOperands()[0] + "");
        operandTwoText.setText(problem.getOperands()[1] + "");
        operatorText.setText(problem.getOperator());
    }

    /**
     * Shows a square as its question text with a raised "2" appended.
     */
    private void showSquareProblem() {

        // In display mode 2 this switches the visible container to the scrolling text view; the
        // text it sets is replaced below.
        if (practiseModel.getDisplayMode() == 2) {
            showPlainProblem();
        }
        // For a question text "12" the builder holds "122", and both spans cover only the last
        // character, [2, 3).
        problemText = new SpannableStringBuilder(
                problem.getQuestionText() + "2");

        // Set the superscript span for the "2" part
        problemText.setSpan(
                new SuperscriptSpan(),
                problem.getQuestionText().length(),
                problem.getQuestionText().length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        problemText.setSpan(
                new RelativeSizeSpan(0.75f),
                problem.getQuestionText().length(),
                problem.getQuestionText().length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        problemView.setText(problemText);
    }

    /**
     * problemText is always built so saveProblemText has it, even when the fraction layout is
     * shown instead.
     */
    private void showProblemText() {
        problemText = new SpannableStringBuilder(problem.getQuestionText());
        // Plain text is used in display mode 1, for problems without an operator and for squares;
        // only display mode 2 uses the fraction layout.
        if (practiseModel.getDisplayMode() == 1 || problem.getOperator() == null || problem.isSquare()) {
            showPlainProblem();
        } else if (practiseModel.getDisplayMode() == 2) {
            showFraction();
        }
    }

    /**
     * Uses the plain question text; callers that need spans set problemText afterwards.
     */
    private void showPlainProblem() {
        fractionLayout.setVisibility(View.GONE);
        problemScroll.setVisibility(View.VISIBLE);

        problemView.setText(problem.getQuestionText());
    }

    /**
     * Creates the problem for the chapter and level; for decimal problems the decimal key shows
     * the model's separator.
     */
    private void loadProblem() {
        problem = ChapterRepository.createProblem(chapterId, practiseModel.getLevel(), appContext);
        if (problem instanceof DecimalProblem) {
            keypadButtons[10].setText(String.valueOf(practiseModel.getDecimalSeparator()));
        }
    }

    /**
     * A null hint hides the hint view; otherwise its text is replaced.
     */
    private void showHint(boolean isTimeFreeze) {
        String hint = practiseModel.getHint(isTimeFreeze);
        if (hint != null) {
            hintText.setText(hint);
        } else {
            hintText.setVisibility(View.GONE);
        }


    }

    /**
     * Consumes a skip shield from inventory; on failure nothing changes but a toast.
     */
    private void useSkipQuestion() {
        if (!shieldInventory.useShield(ShieldType.SKIP_QUESTION, practiseType)) {
            Toast.makeText(activity, "Failed to use shield", Toast.LENGTH_SHORT).show();
            return;
        }

        // Marks the shield used, hides the skip card and panel, logs, pauses the question and
        // celebrates; the dialog's positive handler then calls hideShieldPanel(false), restarting
        // the session clock while the 1.5 s celebration plays.
        shieldUsed = true;
        updateSkipCard();
        logSkipUsed();
        pauseQuestion();
        showSkipCelebration();

        new Handler(Looper.getMainLooper()).postDelayed(this::skipQuestionCompleted, 1500);
    }

    /**
     * Marks the latest answer as skipped with the correct answer, records its time, clears the
     * field and moves on or finishes.
     */
    private void skipQuestionCompleted() {
        Answer answer = practiseModel.getResults().get(practiseModel.getResults().size() - 1);
        answer.setStatusIcon(R.drawable.ic_skip_question_answer);
        answer.setResultText(practiseModel.getAnswerPrefix() + " " + problem.getAnswer());

        if (stopwatch != null) stopwatch.recordElapsed();
        answerInput.setText("");

        advanceOrFinish();
    }

    /**
     * The checks run before any pause, so a refused skip leaves the question running. Declining in
     * the dialog resumes both timers.
     */
    private void onSkipClick() {

        if (activeShield != ShieldType.SKIP_QUESTION) {
            Toast.makeText(activity, getString(R.string.skip_shield_not_equipped), Toast.LENGTH_SHORT).show();
            return;
        }

        // Already used in current session
        if (shieldUsed) {
            Toast.makeText(activity, getString(R.string.shield_already_used), Toast.LENGTH_SHORT).show();
            return;
        }

        // Inventory check
        if (!shieldInventory.hasShield(ShieldType.SKIP_QUESTION)) {
            Toast.makeText(activity, getString(R.string.skip_shield_empty), Toast.LENGTH_SHORT).show();
            updateSkipCard();
            return;
        }

        // Allowed in mode?
        if (!ShieldType.SKIP_QUESTION.isAllowedIn(practiseModel.getMode())) {
            Toast.makeText(activity, getString(R.string.skip_shield_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        // The question is paused only after every check has passed.
        pauseForShield();

        // Confirm dialog
        int remaining = shieldInventory.getCount(ShieldType.SKIP_QUESTION);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.skip_shield_dialog_title))
                .setMessage(getString(R.string.skip_shield_dialog_message, remaining))
                .setPositiveButton(getString(R.string.skip_shield_use), (d, w) -> {
                    useSkipQuestion();
                    hideShieldPanel(false);
                })
                .setNegativeButton(getString(R.string.shield_cancel), (d, w) -> hideShieldPanel(true))
                .setCancelable(false)
                .show();

    }

    /**
     * Checks, in order, that time freeze is equipped, no shield was used, the mode is not
     * countdown, one is in inventory, the mode allows it and the per-question timer is still on;
     * only then does it pause and ask.
     */
    private void onTimeFreezeClick() {

        if (activeShield != ShieldType.TIME_FREEZE) {
            Toast.makeText(activity, getString(R.string.freeze_shield_not_equipped), Toast.LENGTH_SHORT).show();
            return;
        }

        // Already used in current session
        if (shieldUsed) {
            Toast.makeText(activity, getString(R.string.shield_already_used), Toast.LENGTH_SHORT).show();
            return;
        }

        if (practiseModel.isCountdownMode()) {
            Toast.makeText(activity, getString(R.string.freeze_shield_not_supported), Toast.LENGTH_SHORT).show();
            return;
        }

        // Inventory check
        if (!shieldInventory.hasShield(ShieldType.TIME_FREEZE)) {
            Toast.makeText(activity, getString(R.string.freeze_shield_empty), Toast.LENGTH_SHORT).show();
            updateTimeFreezeUi();
            return;
        }

        // Allowed in mode?
        if (!ShieldType.TIME_FREEZE.isAllowedIn(practiseModel.getMode())) {
            Toast.makeText(activity, getString(R.string.freeze_shield_not_if_mode), Toast.LENGTH_SHORT).show();
            return;
        }

        // Once the per-question timer is off there is nothing left to freeze.
        if (practiseModel.isProblemTimerOff()) {
            Toast.makeText(activity, getString(R.string.freeze_shield_already_active), Toast.LENGTH_SHORT).show();
            return;
        }

        // Pause question logic
        pauseForShield();

        // Confirm dialog
        int remaining = shieldInventory.getCount(activeShield);

        TimeFreezeConfirmDialog dialog =
                TimeFreezeConfirmDialog.newInstance(
                        activeShield,
                        remaining,
                        practiseType
                );

        // Cancelling resumes the question, including its per-question timer; confirming consumes
        // the shield.
        dialog.setListener(new TimeFreezeConfirmDialog.TimeFreezeConfirmListener() {

            @Override
            public void onCancel() {
                // User cancelled → resume
                hideShieldPanel(true);
            }

            @Override
            public void onConfirm() {
                activateTimeFreeze();
            }
        });

        dialog.show(getParentFragmentManager(), "shield_confirmation");
    }

    /**
     * All conditions must hold: a mistake shield equipped and in inventory, none used this
     * session, no shield dialog open, the mode allowing it and the toggle on.
     */
    private boolean canUseMistakeShield() {
        if (activeShield == null) return false;
        if (shieldUsed) return false;
        if (questionPaused) return false;
        if (!shieldInventory.hasShield(activeShield)) return false;
        if (activeShield != ShieldType.MISTAKE_SHIELD) return false;
        if (!activeShield.isAllowedIn(practiseType)) return false;

        if (!mistakeShieldOn) return false;
        return true;
    }

    /*** ================= MISTAKE SHIELD ================= ***/
    private void showMistakeConfirm(ShieldTrigger trigger) {
        int remaining = shieldInventory.getCount(activeShield);
        MistakeConfirmDialog dialog =
                MistakeConfirmDialog.newInstance(
                        activeShield,
                        remaining,
                        practiseType
                );
        dialog.setListener(new MistakeConfirmDialog.MistakeConfirmListener() {
            // Declining resumes the session clock and stopwatch, then applies the normal outcome
            // for the trigger.
            @Override
            public void onCancel() {
                hideShieldPanel(false);
                resolveShield(trigger);
            }

            @Override
            public void onConfirm() {
                activateMistakeShield(trigger);
            }
        });
        dialog.show(getParentFragmentManager(), "shield_confirmation");
    }

    /**
     * Starts the chronometer from the given base and records elapsed time on every tick.
     */
    private void startStopwatch(long startTime) {
        // A colour of 0 is fully transparent, so in practise mode the clock keeps running without
        // being seen.
        if (practiseModel.isPractiseMode()) {
            timerView.setTextColor(0);
        }
        timerView.setBase(startTime);
        timerView.setOnChronometerTickListener((new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Stores now minus base: a base of 10000 at a tick at 25500 stores 15500.
                practiseModel.setElapsedTime(SystemClock.elapsedRealtime() - chronometer.getBase());
            }
        }));
        timerView.start();
    }

    /**
     * A failed inventory use is treated like declining; otherwise the shield is marked used,
     * logged and celebrated, and after 2.5 s the question is finished as correct.
     */
    private void activateMistakeShield(ShieldTrigger trigger) {
        if (!shieldInventory.useShield(activeShield, practiseType
        )) {
            hideShieldPanel(false);
            resolveShield(trigger);
            return;
        }
        shieldUsed = true;
        logShieldActivated(trigger);
        // The celebration dialog is shown only while the fragment still has a context.
        if (getContext() != null) {
            showShieldCelebration();
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> finishShieldedQuestion(trigger), 2500);
    }

    /**
     * Flags are set before pausing so resumeFromPause stays inert while the dialog is open; the
     * overlay appears only if the layout has one.
     */
    private void pauseForShield() {
        confirmingShield = true;
        questionPaused = true;
        View panel = getView().findViewById(R.id.shield_overlay);
        if (panel != null) panel.setVisibility(View.VISIBLE);
        pauseProblem();
    }

    /**
     * Clears the pause flags and hides the overlay; true resumes the session clock and
     * per-question timer, false only the session clock and stopwatch, for paths where the current
     * question ends anyway.
     */
    private void hideShieldPanel(boolean resumeQuestion) {

        confirmingShield = false;
        questionPaused = false;
        View panel = getView().findViewById(R.id.shield_overlay);
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        if (resumeQuestion) {
            resumeFromPause();
        } else {
            resumeTimer();
        }
    }

    /**
     * Only the active shield's tutorial is offered; the skip shield has none.
     */
    private void showShieldTutorial() {
        if (activeShield != null) {
            if (activeShield == ShieldType.MISTAKE_SHIELD) {
                showMistakeShieldTutorial();
            } else if (activeShield == ShieldType.TIME_FREEZE) {
                showTimeFreezeTutorial();
            } else if (activeShield == ShieldType.PENALTY_SHIELD) {
                showPenaltyShieldTutorial();
            }
        }
    }

    /**
     * Pauses the question, highlights the mistake card and resumes when the showcase hides; the
     * flag is stored at once, so it appears only once.
     */
    private void showMistakeShieldTutorial() {
        boolean isMistakeTutorialShown = prefs.getBoolean("isMistakeShieldViewed", false);
        if (!isMistakeTutorialShown) {
            pauseProblem();
            new ShowcaseView.Builder(activity)
                    .setTarget(new ViewTarget(mistakeCard))
                    .setContentTitle(
                            getString(R.string.shield_tutorial_title)
                    )
                    .setContentText(getString(R.string.shield_tutorial_message))
                    .hideOnTouchOutside()
                    .setStyle(R.style.TootrialButtonTextAppearance)
                    .setShowcaseEventListener(new OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewTouchBlocked(MotionEvent event) {
                        }

                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            resumeFromPause();
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        }
                    })
                    .build();
            prefs.edit().putBoolean("isMistakeShieldViewed", true).apply();
        }

    }

    /**
     * Same pattern for the time freeze card, with its own viewed flag.
     */
    private void showTimeFreezeTutorial() {
        boolean isTimeFreezeTutorialShown = prefs.getBoolean("isTimeFreezeViewed", false);
        if (!isTimeFreezeTutorialShown) {
            pauseProblem();
            new ShowcaseView.Builder(activity)
                    .setTarget(new ViewTarget(timeFreezeCard))
                    .setContentTitle(
                            getString(R.string.freeze_shield_tutorial_title)
                    )
                    .setContentText(getString(R.string.freeze_shield_tutorial_message))
                    .hideOnTouchOutside()
                    .setStyle(R.style.TootrialButtonTextAppearance)
                    .setShowcaseEventListener(new OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewTouchBlocked(MotionEvent event) {
                        }

                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            resumeFromPause();
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        }
                    })
                    .build();
            prefs.edit().putBoolean("isTimeFreezeViewed", true).apply();
        }

    }

    /**
     * Same pattern for the penalty card, with its own viewed flag.
     */
    private void showPenaltyShieldTutorial() {
        boolean isPenaltyTutorialShown = prefs.getBoolean("isPenaltyShieldViewed", false);
        if (!isPenaltyTutorialShown) {
            pauseProblem();
            new ShowcaseView.Builder(activity)
                    .setTarget(new ViewTarget(penaltyCard))
                    .setContentTitle(R.string.shield_penalty_title_text)
                    .setContentText(R.string.shield_penalty_content_text)
                    .hideOnTouchOutside()
                    .setStyle(R.style.TootrialButtonTextAppearance)
                    .setShowcaseEventListener(new OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewTouchBlocked(MotionEvent event) {
                        }

                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            resumeFromPause();
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        }
                    })
                    .build();
            prefs.edit().putBoolean("isPenaltyShieldViewed", true).apply();

        }

    }

    /**
     * Chooses a card: a specific trick first, then by operator ("x", "+", "-", the division sign,
     * or a square), then percentage or square problems. If none matches no card is bound, but the
     * explanation is still shown and its next button wired.
     */
    private void showTrickExplanation(boolean isCorrect) {
        String operator = problem.getOperator();
        int[] operands = problem.getOperands();
        if (problem.isSpecificTrick()) {
            showTrickCard("specific_trick", operands[0], operands[1], isCorrect);
        } else if (operator != null && operands != null && operands.length >= 2) {
            if (operator.equals("x")) {
                showTrickCard("multiply", operands[0], operands[1], isCorrect);
            } else if (operator.equals("+")) {
                showTrickCard("addition", operands[0], operands[1], isCorrect);
            } else if (operator.equals("-")) {
                showTrickCard("subtraction", operands[0], operands[1], isCorrect);
            } else if (operator.equals("\u00f7")) {
                showTrickCard("division", operands[0], operands[1], isCorrect);
            } else if (operator.equals("2") || problem.isSquare()) {
                showTrickCard("square", operands[0], 0, isCorrect);
            }
        } else if (problem.isPercentage()) {
            showTrickCard("percentage", operands[0], operands[1], isCorrect);
        } else if (problem.isSquare()) {
            showTrickCard("square", operands[0], 0, isCorrect);
        }
        showExplanationIfNeeded();
        new Handler().postDelayed(this::setupExplanationCard, 350);
    }

    /**
     * Binds trick data into the card and marks it as correct or wrong; the specific-trick path
     * casts the problem, so such problems must be TrickProblem instances.
     */
    private void showTrickCard(String trickType, int operandOne, int operandTwo, boolean isCorrect) {

        TrickCardRenderer.TrickCardData trickData;

        if (trickType.equals("specific_trick")) {
            trickData = SpecificTrickCards.buildTrickData(activity, ((TrickProblem) problem).getTrickId(), operandOne, operandTwo);
        } else {
            trickData = TrickCardRenderer.buildTrickData(activity, trickType, operandOne, operandTwo);
        }

        View cardView = getView().findViewById(R.id.trickCard);

        if (cardView != null) {
            TrickCardRenderer.bindTrickCard(requireContext(), cardView, trickData);

            TextView resultSymbol = cardView.findViewById(R.id.resultSymbol);
            TextView trickLabel = cardView.findViewById(R.id.trickLabel);

            // The wrong branch serves both wrong answers and timeouts and uses the time-up label
            // for both.
            if (isCorrect) {
                resultSymbol.setText("✓");
                resultSymbol.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.md_theme_primary));
                trickLabel.setText(getString(R.string.trick_label) + " " + trickData.title + ":");

            } else {
                resultSymbol.setText("✗");
                resultSymbol.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.md_theme_error));
                trickLabel.setText(getString(R.string.time_up_trick_label) + " " + trickData.title + ":");
            }
        }
    }

    /**
     * Applies the consequences of a wrong answer or timeout according to the mode, practise mode
     * overriding the session mode.
     */
    private void finishQuestion() {

        PractiseMode mode = practiseModel.getMode();
        if (practiseModel.isPractiseMode()) {
            mode = PractiseMode.Practise;
        }

        Answer answer =
                practiseModel.getResults()
                        .get(practiseModel.getResults().size() - 1);

        // Feedback shows the correct answer after the answer prefix, or after the time-up tag when
        // nothing was typed outside practise mode.
        if (practiseModel.isPractiseMode()) {
            answer.setFeedbackText(practiseModel.getAnswerPrefix() + " " + problem.getAnswer());
        } else if (answerInput.getText() != null && !answerInput.getText().toString().trim().isEmpty()) {
            answer.setFeedbackText(practiseModel.getAnswerPrefix() + " " + problem.getAnswer());
        } else {
            answer.setFeedbackText(getString(R.string.time_up_tag) + " " + problem.getAnswer());
        }

        switch (mode) {
            // These modes end the session on the first miss.
            case LastQuestions:
            case LastTime:
                giveWrongFeedback();
                finishSession();
                return;

            case NoOfCorrect:
                // An active penalty shield absorbs the time penalty while charges remain;
                // otherwise seconds are taken off the session clock. Both paths fall through to
                // the feedback at the end.
                if (penaltyActive && penaltyRemaining > 0) {
                    consumePenaltyCharge();
                    break;
                }
                bonusTimer.applyPenalty();
                break;

            case NoOfMax:
            case MaximumPoints:
            case MaxScore:
            case CountDown:
                break;

            case Practise:
                // For an untimed practise problem, the correct answer stays in the field for 2 s;
                // it carries the answer prefix, so the watcher does not record it as input. Then
                // the keypad is re-attached and the next problem loads.
                if (practiseModel.getProblemDuration() == 0.0) {
                    String answerText = problem.getAnswer();
                    practiseModel.setLastAnswerCorrect(false);
                    answerInput.setText(practiseModel.getAnswerPrefix() + " " + answerText);
                    answerInput.setCursorVisible(false);

                    new Handler().postDelayed(() -> {
                        for (int i = 0; i < keypadButtons.length; i++) {
                            keypadButtons[i].setOnClickListener(keypadClickListener);
                            disableLongClick(keypadButtons[i]);
                        }
                        loadNextProblem();
                    }, 2000);
                    return;
                }
                giveWrongFeedback();
                return;

            // Other modes return without feedback.
            default:
                return;
        }
        giveWrongFeedback();
    }

    /**
     * Appends a space and covers it with the image span, so the icon sits right after the answer;
     * span alignment 0 is bottom alignment. On error the plain answer is shown.
     */
    private void showAnswerImage(String ans, int drawable) {
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(ans).append(" ");
            ImageSpan imageSpan = new ImageSpan(activity, drawable, 0);
            ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(), 0);
            answerInput.setText(ssb);

        } catch (Exception e) {

            answerInput.setText(ans);
            e.printStackTrace();

        }
        answerInput.setCursorVisible(false);
    }

    /**
     * Applies the normal outcome when a shield is declined or could not be consumed, matching the
     * unshielded paths in handleTimeout and handleFullAnswer.
     */
    private void resolveShield(ShieldTrigger trigger) {
        if (trigger == ShieldTrigger.TIMEOUT) {
            practiseModel.setLastAnswerCorrect(false);
            finishQuestion();
            stopwatch.recordElapsed();
            // In NoOfCorrect mode the session moves on only while the session clock is still
            // running.
            if (!practiseModel.getMode().equals(PractiseMode.NoOfCorrect) || bonusTimer.running) {
                nextProblem();
            }
        } else if (trigger == ShieldTrigger.WRONG_ANSWER) {
            giveWrongFeedback();
            if (pendingAnswer != null) {
                showAnswerImage(pendingAnswer, R.drawable.ic_cross);

                pendingAnswer = null;
            }
            new Handler().postDelayed(() -> {
                if (practiseModel.isExplanationEnabled(chapterId)) {
                    showTrickExplanation(false);
                } else {
                    finishQuestion();
                }
            }, 500);
        }
    }

    /**
     * A failed inventory use resumes the question; on success the shield is marked used, the card
     * hidden, and after 2.5 s the per-question timer is switched off.
     */
    private void activateTimeFreeze() {
        if (
                !shieldInventory.useShield(ShieldType.TIME_FREEZE, practiseType
                )
        ) {
            hideShieldPanel(true);
            Toast.makeText(activity, "Failed to use shield", Toast.LENGTH_SHORT).show();
            return;
        }
        shieldUsed = true;

        practiseModel.setTimeFreezeUsed(true);

        updateTimeFreezeUi();
        logTimeFreezeActivated();
        showTimeFreezeCelebration();
        new Handler(Looper.getMainLooper()).postDelayed(this::finishTimeFreeze, 2500);
    }

    /**
     * Vibrates for 250 ms and plays the wrong-answer sound when enabled.
     */
    private void giveWrongFeedback() {
        if (vibrationEnabled) ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(250);
        if (soundEnabled) {
            playSound(0);
        }
    }

    private void showShieldCelebration() {
        ShieldCelebrationDialog.newInstance(activeShield)
                .show(getParentFragmentManager(), "shield_celebration");
    }

    /**
     * Flips only the session-local switch and its label; nothing is consumed or saved.
     */
    private void toggleMistakeShield() {
        mistakeShieldOn = !mistakeShieldOn;
        if (mistakeShieldOn) {
            mistakeToggleText.setText(
                    getString(R.string.msg_mistake_on)
            );
            mistakeToggleText.setTextColor(
                    androidx.core.content.ContextCompat.getColor(
                            activity,
                            R.color.md_theme_primary
                    )
            );
        } else {
            mistakeToggleText.setText(
                    getString(R.string.msg_mistake_off)
            );
            mistakeToggleText.setTextColor(
                    androidx.core.content.ContextCompat.getColor(
                            activity,
                            R.color.md_theme_onSurfaceVariant
                    )
            );
        }
    }

    /*** ================= Penalty Shield ================= ***/

    private void showPenaltyCelebration() {
        ShieldCelebrationDialog.newInstance(
                ShieldType.PENALTY_SHIELD
        ).show(
                getParentFragmentManager(),
                "penalty_shield_celebration"
        );
    }

    /**
     * Pauses before the dialog; cancelling resumes the full question, confirming consumes the
     * shield.
     */
    private void showPenaltyConfirm() {
        int remaining = shieldInventory.getCount(ShieldType.PENALTY_SHIELD);
        pauseForShield();
        PenaltyConfirmDialog dialog = PenaltyConfirmDialog.newInstance(activeShield, remaining, practiseType);
        dialog.setListener(new PenaltyConfirmDialog.PenaltyConfirmListener() {
            @Override
            public void onCancel() {
                hideShieldPanel(true);
            }

            @Override
            public void onConfirm() {
                activatePenaltyShield();
            }
        });
        dialog.show(getParentFragmentManager(), "shield_confirmation");
    }

    /**
     * Checks that the penalty shield is equipped, not already active and in inventory, then asks
     * while charges remain. After all charges are spent, penaltyRemaining stays 0 until
     * resetPractiseState, so further taps open no dialog.
     */
    private void usePenaltyShield() {

        if (activeShield != ShieldType.PENALTY_SHIELD) {
            Toast.makeText(activity, "Penalty shield not equipped!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (penaltyActive) {
            Toast.makeText(activity, "Shield already active!", Toast.LENGTH_SHORT).show();
            return;
        }

        // inventory check
        if (!shieldInventory.hasShield(ShieldType.PENALTY_SHIELD)) {
            Toast.makeText(activity, "No Penalty shields available!", Toast.LENGTH_SHORT).show();
            updatePenaltyUi();
            return;
        }

        if (!penaltyActive && penaltyRemaining > 0) {
            showPenaltyConfirm();
            return;
        }

        // second click → cancel
        if (penaltyActive) {
            penaltyActive = false;
            penaltyCountText.setText(getString(R.string.penalty_enable_line));
        }
    }

    /**
     * Consumes one shield and grants three protections; unlike the other shields it does not set
     * shieldUsed. The question resumes after the splash delay.
     */
    private void activatePenaltyShield() {
        if (
                !shieldInventory.useShield(activeShield, practiseType
                )
        ) {
            Toast.makeText(activity, "Failed to activate shield", Toast.LENGTH_SHORT).show();
            hideShieldPanel(true);
            return;
        }

        penaltyActive = true;
        penaltyRemaining = penaltyMaxCharges;
        logPenaltyActivated();
        showPenaltyCelebration();
        updatePenaltyUi();
        updatePenaltyCountText();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            hideShieldPanel(true);
        }, AppConfig.SPLASH_DELAY_MS);
        Toast.makeText(activity, getString(R.string.penalty_shield_protect_text), Toast.LENGTH_LONG).show();
    }

    /**
     * Spends one protection and marks the answer protected: from 3 the toasts show 2 and then 1,
     * and the third use expires the shield and hides its card.
     */
    private void consumePenaltyCharge() {
        penaltyRemaining--;
        Answer answer =
                practiseModel.getResults()
                        .get(practiseModel.getResults().size() - 1);
        answer.setStatusIcon(
                R.drawable.ic_mistake_shield_skip
        );
        if (
                penaltyRemaining > 0
        ) {
            Toast.makeText(activity, getString(R.string.penalty_remaining_toast, penaltyRemaining), Toast.LENGTH_SHORT).show();
        }
        updatePenaltyCountText();

        if (penaltyRemaining <= 0) {
            penaltyActive = false;
            Toast.makeText(activity, R.string.penalty_shield_expired_text, Toast.LENGTH_SHORT).show();
            updatePenaltyUi();
        }
        logPenaltyProtected();

    }

    /**
     * Only the first equipped shield is used; with none equipped the cards keep their current
     * visibility.
     */
    private void loadShields() {

        List<ShieldType> equipped = shieldInventory.getEquippedShields(practiseType);

        if (equipped.isEmpty()) {

            activeShield = null;

            return;
        }

        activeShield = equipped.get(0);

        updateMistakeShieldUi();
        updatePenaltyUi();
        updateTimeFreezeUi();
        updateSkipCard();
    }

    /**
     * Shows the mistake card while unused and hides the whole panel after use; for other shields
     * only this card is hidden.
     */
    private void updateMistakeShieldUi() {

        if (mistakeCard == null) return;

        if (
                activeShield == ShieldType.MISTAKE_SHIELD
                        && !shieldUsed
        ) {

            shieldPanel.setVisibility(View.VISIBLE);
            mistakeCard.setVisibility(View.VISIBLE);

        } else if (
                activeShield == ShieldType.MISTAKE_SHIELD
                        && shieldUsed
        ) {
            shieldPanel.setVisibility(View.GONE);
            mistakeCard.setVisibility(View.GONE);


        } else {

            mistakeCard.setVisibility(View.GONE);
        }
    }

    /**
     * The penalty card shows only in NoOfCorrect mode, the only mode where finishQuestion applies
     * a time penalty, and while charges remain; its text shows remaining charges when active or
     * the enable prompt otherwise.
     */
    private void updatePenaltyUi() {

        if (penaltyCard == null) return;

        if (
                activeShield == ShieldType.PENALTY_SHIELD
                        && practiseType == PractiseMode.NoOfCorrect
                        && penaltyRemaining > 0
        ) {
            shieldPanel.setVisibility(View.VISIBLE);
            penaltyCard.setVisibility(View.VISIBLE);

            String displayText;
            if (penaltyActive) {
                displayText = getString(R.string.penalty_remaining, penaltyRemaining);
            } else {
                displayText = getString(R.string.penalty_enable_line);
            }
            penaltyCountText.setText(displayText);
        } else if (activeShield == ShieldType.PENALTY_SHIELD) {
            shieldPanel.setVisibility(View.GONE);

            penaltyCard.setVisibility(View.GONE);
        } else {
            penaltyCard.setVisibility(View.GONE);
        }
    }

    /**
     * The card hides in countdown mode and once the per-question timer is off, the same cases
     * onTimeFreezeClick refuses; after use the panel hides as well.
     */
    private void updateTimeFreezeUi() {
        if (timeFreezeCard == null) return;

        if (activeShield == ShieldType.TIME_FREEZE
                && !shieldUsed
                && !practiseModel.isCountdownMode()
                && !practiseModel.isProblemTimerOff()
        ) {
            shieldPanel.setVisibility(View.VISIBLE);
            timeFreezeCard.setVisibility(View.VISIBLE);
            shieldInventory.getCount(ShieldType.TIME_FREEZE);
        } else if (activeShield == ShieldType.TIME_FREEZE && shieldUsed) {
            shieldPanel.setVisibility(View.GONE);

            timeFreezeCard.setVisibility(View.GONE);
        } else {
            timeFreezeCard.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the skip card and panel while the skip shield is equipped and unused, hiding both
     * after use.
     */
    private void updateSkipCard() {

        if (skipCard == null) {
            return;
        }

        if (activeShield == ShieldType.SKIP_QUESTION && !shieldUsed) {
            skipCard.setVisibility(View.VISIBLE);
            shieldPanel.setVisibility(View.VISIBLE);

            shieldInventory.getCount(
                    ShieldType.SKIP_QUESTION
            );
        } else if (activeShield == ShieldType.SKIP_QUESTION && shieldUsed) {
            shieldPanel.setVisibility(View.GONE);

            skipCard.setVisibility(View.GONE);
        } else {
            skipCard.setVisibility(View.GONE);
        }
    }

    /**
     * The count text is visible only while the shield is active with charges left.
     */
    private void updatePenaltyCountText() {

        if (penaltyCountText == null) return;

        if (penaltyActive && penaltyRemaining > 0) {
            penaltyCountText.setVisibility(View.VISIBLE);
            penaltyCountText.setText(getString(R.string.penalty_remaining, penaltyRemaining));

        } else {
            penaltyCountText.setVisibility(View.GONE);
        }
    }

    private void showSkipCelebration() {

        ShieldCelebrationDialog dialog = ShieldCelebrationDialog.newInstance(ShieldType.SKIP_QUESTION);

        dialog.show(
                getParentFragmentManager(),
                "skip_celebration"
        );

        Toast.makeText(activity, getString(R.string.freeze_shield_instruction), Toast.LENGTH_SHORT).show();
    }

    private void showTimeFreezeCelebration() {

        ShieldCelebrationDialog dialog = ShieldCelebrationDialog.newInstance(ShieldType.TIME_FREEZE);
        dialog.show(getParentFragmentManager(), "timefreeze_celebration");
    }

    /**
     * Cancels the current per-question timer and turns it off for the rest of the session, so
     * answers are then judged by handleFullAnswer; the keypad listener is set so setKeypadEnabled
     * can restore it.
     */
    private void finishTimeFreeze() {
        if (problemTimer != null) {
            problemTimer.cancel();
        }

        practiseModel.setProblemTimerOff(true);
        keypadClickListener = this;

        if (timeProgress != null) {
            // The bar fades out over 500 ms, then becomes invisible with its alpha restored.
            timeProgress.animate().alpha(0f).setDuration(500).withEndAction(() -> {
                timeProgress.setVisibility(View.INVISIBLE);
                timeProgress.setAlpha(1f);
            }).start();
        }

        onPauseHook();
        // Only the session clock and stopwatch resume; no per-question timer is restarted.
        hideShieldPanel(false);
    }

    private void onPauseHook() {
    }

    /**
     * Logs the shield type, mode, trigger, chapter, level and question number; failures are logged
     * so analytics never interrupts the shield flow.
     */
    private void logShieldActivated(ShieldTrigger trigger) {
        try {
            Bundle params = new Bundle();
            params.putString("shield_type", activeShield.name());
            params.putString("mode", practiseType.name());
            params.putString("trigger", trigger.name());
            params.putString("chapter", ChapterRepository.getChapterName(chapterId, activity)
            );
            params.putInt("level", practiseModel.getLevel());
            params.putInt("question_number", practiseModel.getQuestionNumber());

            FirebaseAnalytics.getInstance(activity)
                    .logEvent(
                            "shield_activated",
                            params
                    );
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CalculatorViewFragment", e.getMessage());
        }
    }

    private void logTimeFreezeActivated() {
        try {
            Bundle params = new Bundle();
            params.putString(
                    "shield_type",
                    ShieldType.TIME_FREEZE.name()
            );

            params.putString(
                    "mode",
                    practiseType.name()
            );

            params.putString(
                    "chapter",
                    ChapterRepository.getChapterName(chapterId, activity)
            );

            params.putInt(
                    "level",
                    practiseModel.getLevel()
            );

            params.putInt(
                    "question_number",
                    practiseModel.getQuestionNumber()
            );

            params.putInt(
                    "remaining_shields",
                    shieldInventory.getCount(
                            ShieldType.TIME_FREEZE
                    )
            );

            // Counts the questions left: 20 total at question 7 gives 13.
            params.putInt(
                    "questions_remaining",
                    practiseModel.getTotalQuestions()
                            - practiseModel.getQuestionNumber()
            );
            FirebaseAnalytics.getInstance(activity)
                    .logEvent(
                            "shield_time_freeze_activated",
                            params
                    );

        } catch (Exception e) {
            Log.e("CalculatorViewFragment", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other log methods this has no try block, so an exception here propagates into
     * useSkipQuestion before it pauses the question.
     */
    private void logSkipUsed() {

        Bundle params = new Bundle();
        params.putString(
                "shield_type",
                ShieldType.SKIP_QUESTION.name()
        );

        params.putString(
                "mode",
                practiseType.name()
        );
        params.putString(
                "chapter",
                ChapterRepository.getChapterName(chapterId, activity)
        );
        params.putInt(
                "level",
                practiseModel.getLevel()
        );
        params.putInt(
                "question_number",
                practiseModel.getQuestionNumber()
        );
        params.putInt(
                "remaining_shields",
                shieldInventory.getCount(
                        ShieldType.SKIP_QUESTION
                )
        );
        FirebaseAnalytics.getInstance(activity)
                .logEvent(
                        "shield_skip_question_used",
                        params
                );
    }

    private void logPenaltyActivated() {

        try {

            Bundle params = new Bundle();

            // Shield type
            params.putString(
                    "shield_type",
                    ShieldType.PENALTY_SHIELD.name()
            );

            // Practice mode
            params.putString(
                    "mode",
                    practiseType.name()
            );
            params.putString(
                    "chapter",
                    ChapterRepository.getChapterName(chapterId, activity)
            );

            // Level
            params.putInt(
                    "level",
                    practiseModel.getLevel()
            );
            // The fixed count equals the default number of penalty charges.
            params.putInt(
                    "protection_count",
                    3
            );
            FirebaseAnalytics.getInstance(activity)
                    .logEvent(
                            "penalty_shield_activated",
                            params
                    );

        } catch (Exception e) {
            Log.e(
                    "CalculatorViewFragment",
                    e.getMessage()
            );
            e.printStackTrace();
        }
    }

    /**
     * Logs the remaining protections after consumePenaltyCharge has decremented them.
     */
    private void logPenaltyProtected() {

        try {

            Bundle params = new Bundle();

            // Shield type
            params.putString(
                    "shield_type",
                    ShieldType.PENALTY_SHIELD.name()
            );

            // Remaining protections
            params.putInt(
                    "remaining_protections",
                    penaltyRemaining
            );

            // Context
            params.putString(
                    "chapter",
                    ChapterRepository.getChapterName(chapterId, activity)
            );

            params.putInt(
                    "level",
                    practiseModel.getLevel()
            );
            FirebaseAnalytics.getInstance(activity)
                    .logEvent(
                            "penalty_shield_protected",
                            params
                    );

        } catch (Exception e) {
            Log.e(
                    "CalculatorViewFragment",
                    e.getMessage()
            );
            e.printStackTrace();
        }
    }

    public boolean isTablet() {
        // Masks the screen size bits; large and extra-large screens both count as tablets.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Consumes the long press so the key gets no default long-press behaviour.
     */
    public static void disableLongClick(View button) {
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * Session clock for time-limit modes; since a CountDownTimer cannot change its remaining time,
     * every change starts a new instance from millisLeft.
     */
    public class TimeLimitTimer extends CountDownTimer {

        /**
         * True from construction until onFinish; cancel leaves it true, so it reports whether time
         * ran out rather than whether ticks are arriving.
         */
        private boolean running = true;
        private long millisLeft;
        private long tickInterval;

        public TimeLimitTimer(long startTime, long interval) {
            super(startTime, interval);
            millisLeft = startTime;
            tickInterval = interval;
        }


        /**
         * Replaces the fragment's bonusTimer with a new instance; the old one must be cancelled
         * first, as the callers do.
         */
        public void restartTimer() {
            bonusTimer = new TimeLimitTimer(millisLeft, tickInterval);
            bonusTimer.start();

        }

        /**
         * Adds the problem's duration in seconds: 20000 ms left and a duration of 5.0 give 25000
         * ms and the label "+5.0s". The model's total time grows by its own adjustment value.
         */
        public void addBonusTime() {
            millisLeft = (long) (millisLeft + problem.getDuration() * 1000.0);

            practiseModel.setTotalTime(practiseModel.getTotalTime() + practiseModel.getTimeAdjustment(problem));

            timerView.setTextColor(appContext.getResources().getColor(R.color.holo_orange_dark));
            timeChangeText.setTextColor(appContext.getResources().getColor(R.color.holo_orange_dark));

            timeChangeText.setVisibility(View.VISIBLE);
            timeChangeText.setText("+" + problem.getDuration() + "s");
            tickDecrement = 1000;
            cancelTimer();
            restartTimer();
        }


        /**
         * With more than 5 s left the model's adjustment is subtracted; otherwise the clock drops
         * to 0, and a timer restarted with no time left finishes at once, ending the session
         * through onFinish.
         */
        public void applyPenalty() {
            if (millisLeft > 5000) {
                millisLeft -= practiseModel.getTimeAdjustment(problem);
                practiseModel.setTotalTime(practiseModel.getTotalTime() - practiseModel.getTimeAdjustment(problem));
            } else {
                practiseModel.setTotalTime(practiseModel.getTotalTime() - millisLeft);
                millisLeft = 0;

            }
            timerView.setTextColor(appContext.getResources().getColor(R.color.dark_red));

            tickDecrement = 1000;
            timeChangeText.setVisibility(View.VISIBLE);
            timeChangeText.setTextColor(appContext.getResources().getColor(R.color.dark_red));

            timeChangeText.setText("-" + problem.getDuration() + "s");

            cancelTimer();
            restartTimer();
        }

        public void cancelTimer() {
            cancel();
        }


        /**
         * Shows minutes within the hour and seconds: 3725000 ms gives 62 minus 60 minutes and 3725
         * minus 3720 seconds, "02:05".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            millisLeft = millisUntilFinished;
            String hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisLeft)),
                    TimeUnit.MILLISECONDS.toSeconds(millisLeft) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisLeft)));
            timerView.setText(hms);
            tickDecrement -= tickInterval;
            // Once the time-change label has been shown for a second, return to the normal colour
            if (tickDecrement < 0) {
                timerView.setTextColor(appContext.getResources().getColor(R.color
                        .allGreen));
                timeChangeText.setVisibility(View.GONE);
            }
        }

        /**
         * Truncates, so 59999 ms gives 59.
         */
        public long getSecondsLeft() {
            return TimeUnit.MILLISECONDS.toSeconds(millisLeft);
        }

        @Override

        public void onFinish() {
            // running is cleared before finishSession so checks made during it see the time as
            // expired.
            running = false;
            millisLeft = 0;
            finishSession();
            timerView.setText("00:00");
        }
    }

    /**
     * Per-question wall-clock stopwatch; totalElapsed adds up stretches split by pauses, and
     * loadNextProblem creates a new one for each problem.
     */
    public class ProblemStopwatch {

        long startTime, stopTime, lastElapsed, totalElapsed = 0;
        DecimalFormat secondsFormat = new DecimalFormat("#.#");

        /**
         * Ends the current stretch and adds it to the total.
         */
        public void pauseStopwatch() {
            stopTime = System.currentTimeMillis();
            lastElapsed = stopTime - startTime;
            totalElapsed += lastElapsed;
        }

        /**
         * Starts a new stretch while keeping the accumulated total.
         */
        public void resetStopwatch() {
            startTime = System.currentTimeMillis();
            lastElapsed = 0;
        }

        /**
         * Adds the final stretch and writes the total to the latest answer: 2400 ms before a pause
         * and 1350 ms after give 3.75 s, shown as "3.8 sec". Errors, such as an empty result list,
         * are printed.
         */
        public void recordElapsed() {
            stopTime = System.currentTimeMillis();
            lastElapsed = stopTime - startTime;
            totalElapsed += lastElapsed;
            float totalTime = totalElapsed / 1000f;
            try {
                practiseModel.getResults().get(practiseModel.getResults().size() - 1).setTimeText(
                        secondsFormat.format(totalTime) + " " + getString(R.string.sec)
                );
                practiseModel.getResults().get(practiseModel.getResults().size() - 1).setTimeTaken(totalTime);
                practiseModel.getResults().get(practiseModel.getResults().size() - 1).setProblemDuration(practiseModel.getProblemDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void resumeAfterSwitch() {
            if (practiseModel.isProblemTimerOff()) {
                practiseModel.setLayoutVersion(0);
            }
            // The start time includes the model's offset.
            startTime = System.currentTimeMillis() + practiseModel.getStartOffset();

        }
    }

    /**
     * Per-question countdown ticking every 10 ms to drive the progress bar; a pause cancels it and
     * restartTimer builds a new one from the time left.
     */
    public class ProblemTimer extends CountDownTimer {
        private long millisLeft = 0;
        private long tickInterval = 0;
        private long totalMillis = 0;
        private final boolean active;

        public ProblemTimer(long start, long interval) {
            super(start, interval);
            active = true;
            // The full question time is kept even for a resumed instance, so progress continues:
            // 10000 ms total resumed with 6000 left shows 4000 on its first tick.
            totalMillis = practiseModel.getQuestionTimeMillis();
            millisLeft = start;
            tickInterval = interval;
            practiseModel.setRunning(true);
        }

        public void restartTimer() {
            problemTimer = new ProblemTimer(millisLeft, tickInterval);
            problemTimer.start();
        }

        @Override
        public void onFinish() {
            handleTimeout();
        }

        /**
         * Handles a timed, unanswered question: offers the mistake shield if possible, otherwise
         * marks it wrong, applies the consequences, records the time and moves on unless
         * NoOfCorrect mode has run out of session time. The answered flag is reset either way.
         */
        public void handleTimeout() {
            if (practiseModel.isQuestionTimed()) {
                if (!practiseModel.isAnswered()) {
                    if (canUseMistakeShield()) {
                        pauseForShield();
                        showMistakeConfirm(ShieldTrigger.TIMEOUT);
                        return;
                    }
                    practiseModel.setLastAnswerCorrect(false);
                    finishQuestion();
                    stopwatch.recordElapsed();
                    if (!practiseModel.getMode().equals(PractiseMode.NoOfCorrect) || bonusTimer.running) {
                        nextProblem();
                    }
                }
                practiseModel.setAnswered(false);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            millisLeft = millisUntilFinished;
            // Progress is the time used so far within the question.
            int currentProgress = (int) (totalMillis - millisUntilFinished);
            timeProgress.setProgress(currentProgress);
        }

        /**
         * millisLeft keeps the last tick's value, so restartTimer resumes from there.
         */
        public void pauseTimer() {
            cancel();
        }
    }

    /**
     * Implemented by the host activity; it receives the argument bundle filled in by
     * finishSession.
     */
    public interface PractiseResultListener {
        public void onSessionResult(Bundle bundle);
    }
}
