/*
 * Lets the user pick an operation from a spinner and then a level from a grid of buttons, shows
 * that level's stats and starts it. onCreate binds the views and calls initLevelData, after which
 * the operation arrays must be set because setupOperationSpinner reads them next. onResume builds
 * the ProgressStore and restores the last saved choice through LevelProgressRepository and the
 * spinner. A spinner choice runs loadLevels, which shows either a flat grid or pages of 12;
 * selectLevel restyles the buttons and refreshLevelInfo fills the panel. The shared fields
 * selectedOperation, selectedLevel and unlockedLevel decide hasValidSelection, which gates
 * starting and saving.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.mathstricks.R;

import androidx.gridlayout.widget.GridLayout;

import model.GameCategory;
import model.LevelProgress;
import progress.ProgressStore;
import repository.LevelProgressRepository;

/**
 * Tela de seleção de operação e nível.
 */
public abstract class LevelSelectActivity extends BaseGameActivity {

    // ================= CONTROLES =================
    protected Spinner operationSpinner;
    /**
     * selectionText shows the prompt or the chosen symbol; statusText shows the chosen operation
     * and level, or the no-selection text.
     */
    protected TextView subtitleText, selectionText, statusText;

    private LinearLayout pagedContainer, pageIndicator;
    private Button prevPageButton, nextPageButton;
    private GridLayout pagedGrid, levelGrid;
    /**
     * Points at pagedGrid or levelGrid, whichever loadLevels last showed; selectLevel and
     * selectDefaultLevel walk its children.
     */
    protected GridLayout currentGrid;

    protected TextView messageText;

    private LinearLayout expandHeader, detailsPanel;

    private LinearLayout statsRow1, statsRow2;
    protected LinearLayout statsRow3;
    private LinearLayout statsRow4, statsRow5;

    protected Button startButton;
    private Button closeButton;

    protected TextView levelNameText;

    protected TextView scoreText, timeText;

    protected TextView detailText, starCountText;

    private TextView toggleLabel;
    private boolean detailsExpanded = false;

    // ================= ESTADO =================
    protected String gameId;
    /**
     * Null until the spinner or a restore sets it; "" stands for the first spinner entry (random,
     * or nothing chosen); otherwise it is one of operationKeys.
     */
    protected String selectedOperation;
    /**
     * The three arrays are read by the same index, and spinner position p (p > 0) maps to index p
     * - 1.
     */
    protected String[] operationKeys;
    protected String[] operationSymbols;
    protected String[] operationNames;

    /**
     * One-based page number, kept between 1 and pageCount by showPagedGrid and goToPage.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    /**
     * Levels per page; buildPagedGrid pads each page with empty views up to this count.
     */
    private final int pageSize = 12;

    private int levelCount = 0;
    private boolean paged = false;

    /**
     * One-based level number, or -1 when no level is chosen.
     */
    protected int selectedLevel = -1;
    /**
     * Highest playable level for selectedOperation, read from levelRules in loadLevels; any level
     * above it is locked.
     */
    protected int unlockedLevel = 1;

    protected LevelProgressRepository progressRepo;
    protected LevelProgress currentProgress;

    @Override
    protected int getLayoutResId() {
        return getSetupLayoutResId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the value is already in place while the base setup
        // runs.
        useFirstAdUnit = true;
        super.onCreate(savedInstanceState);

        gameId = getIntent().getStringExtra("game_id");
        if (gameId == null) {
            gameId = getDefaultGameId();
        }
        // Created before the subclass hooks and before onResume, where loadProgress reads from it.
        progressRepo = new LevelProgressRepository(this);
        bindViews();
        initLevelData();

        setupOperationSpinner();

        bindClickListeners();
        // Nothing is selected yet, so this only shows the hint and disables the start button; it
        // never reaches levelRules, which is first created in onResume.
        refreshLevelInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ProgressStore is built on each resume, before loadProgress, because loadLevels and
        // the button labels read levelRules.
        initLevelRules();
        loadProgress();
    }

    // ================= Seleção de Controles ===============
    private void bindViews() {

        // adContainer is declared in the base activity.
        adContainer = findViewById(R.id.adContainer);

        // Seleção
        operationSpinner = findViewById(R.id.operationSpinner);
        subtitleText = findViewById(R.id.subtitleText);
        selectionText = findViewById(R.id.selectionText);

        // Grid
        pagedGrid = findViewById(R.id.pagedGrid);
        levelGrid = findViewById(R.id.levelGrid);
        statusText = findViewById(R.id.statusText);

        // Pagination
        pagedContainer = findViewById(R.id.pagedContainer);
        prevPageButton = findViewById(R.id.prevPageButton);
        nextPageButton = findViewById(R.id.nextPageButton);
        pageIndicator = findViewById(R.id.pageIndicator);

        // Painel de nível
        messageText = findViewById(R.id.messageText);
        startButton = findViewById(R.id.startButton);
        closeButton = findViewById(R.id.closeButton);

        expandHeader = findViewById(R.id.expandHeader);
        detailsPanel = findViewById(R.id.detailsPanel);
        toggleLabel = findViewById(R.id.toggleLabel);
        statsRow1 = findViewById(R.id.statsRow1);
        statsRow2 = findViewById(R.id.statsRow2);
        statsRow3 = findViewById(R.id.statsRow3);
        statsRow4 = findViewById(R.id.statsRow4);
        statsRow5 = findViewById(R.id.statsRow5);
        levelNameText = findViewById(R.id.levelNameText);
        scoreText = findViewById(R.id.scoreText);
        timeText = findViewById(R.id.timeText);
        detailText = findViewById(R.id.detailText);
        starCountText = findViewById(R.id.starCountText);

        TextView header = findViewById(R.id.headerText);
        if (header != null) header.setText(getHeaderText());

        TextView subtitle = findViewById(R.id.subtitleLabel);
        if (subtitle != null) subtitle.setText(getSubtitleText());

        TextView footer = findViewById(R.id.footerText);
        if (footer != null) footer.setText(getFooterText());

        // Iniciar invisível
        findViewById(R.id.divider1).setVisibility(View.GONE);
        findViewById(R.id.selectionDivider).setVisibility(View.GONE);
        findViewById(R.id.divider2).setVisibility(View.GONE);
        findViewById(R.id.noticeText).setVisibility(View.GONE);

        // Both grids start hidden until an operation is chosen.
        pagedContainer.setVisibility(View.GONE);
        levelGrid.setVisibility(View.GONE);
        statusText.setText(getString(R.string.selection_status_none));
    }

    // ===== Dados fornecidos pelas subclasses =====
    protected abstract int getSetupLayoutResId();
    protected abstract void initLevelData();
    protected abstract String getSubtitleText();
    protected abstract String getHeaderText();
    protected abstract String getFooterText();

    /** ID padrão do jogo quando o extra não existe. */
    protected abstract String getDefaultGameId();

    /**
     * Maps 1, 2 and 3 to easy, medium and hard; any other value gets the unknown text.
     */
    public static String getDifficultyName(Context context, int difficulty) {
        switch (difficulty) {
            case 1: return context.getString(R.string.round_difficulty_easy);
            case 2: return context.getString(R.string.round_difficulty_medium);
            case 3: return context.getString(R.string.round_difficulty_hard);
            default: return context.getString(R.string.round_difficulty_unknown);
        }
    }

    /**
     * Used only by the flat grid; the paged grid always uses 4 columns.
     */
    protected int getColumnCount() {
        return 4;
    }

    /**
     * Paging starts when the count is above this value: 10 levels give a flat grid, 11 give pages.
     */
    protected int getPagingThreshold() {
        return 10;
    }

    /**
     * Button.setTextSize with a plain number takes scaled pixels (sp).
     */
    protected int getLevelTextSize() {
        return 10;
    }

    protected abstract int getStarCount(String operation, int level);

    // ================= Botões de Navegação ===============
    private void bindClickListeners() {
        expandHeader.setOnClickListener(v -> toggleDetails());

        closeButton.setOnClickListener(v -> finish());

        // The start button is already disabled when the selection is invalid, yet the check
        // repeats here. The save comes before startLevel so that loadProgress restores this choice
        // on return.
        startButton.setOnClickListener(v -> {
            if (!hasValidSelection()) {
                Toast.makeText(this, getString(R.string.toast_selection_required), Toast.LENGTH_SHORT).show();
                return;
            }
            saveProgress();
            startLevel();
        });
    }

    /**
     * Reads through the overridable getters, so subclasses can change what is launched.
     */
    protected void startLevel() {
        Intent intent = createLevelIntent(getSelectedOperation(), getSelectedLevel());
        startActivity(intent);
    }

    protected abstract Intent createLevelIntent(String operation, int level);

    protected String getSelectedOperation() {
        return selectedOperation;
    }

    protected int getSelectedLevel() {
        return selectedLevel;
    }

    /** Hooks for subclasses: the saved progress was read; the selection was cleared. */
    protected void onReadProgressData() {
    }

    /**
     * Called from showNoSelection each time the grids are hidden.
     */
    protected void onSelectionCleared() {
    }

    // A selection screen plays no level: ads are placed by the chosen operation and level.
    @Override
    protected String getOperationType() {
        return selectedOperation;
    }

    @Override
    protected int getGameIndex() {
        // Gives -1 while no level is chosen.
        return selectedLevel;
    }

    /**
     * Nothing is played on this screen, so there is nothing to restart.
     */
    @Override
    protected void restartGame() {
    }

    // ================= Seleção de Nível ===============
    protected boolean hasValidSelection() {
        // The empty random entry never counts as valid, so it cannot be started; a level also
        // stops being valid when it is above unlockedLevel.
        return selectedOperation != null && !selectedOperation.isEmpty()
                && selectedLevel != -1
                && selectedLevel <= unlockedLevel;
    }

    // ================= Regras / Progresso ===============
    protected void loadProgress() {
        // The hook runs before any check, so subclasses see even a null or invalid record.
        currentProgress = progressRepo.loadFor(gameId);
        onReadProgressData();

        // With no usable record, the screen falls back to the addition operation.
        if (currentProgress == null || !currentProgress.hasValidProgress()) {
            selectAdditionOperation();
            return;
        }

        restoreProgress(currentProgress);
    }

    protected void restoreProgress(LevelProgress progress) {
        if (progress == null || progress.getOperation().isEmpty()) {
            selectAdditionOperation();
            return;
        }

        String operation = progress.getOperation();
        int level = progress.getLevel();

        boolean found = false;
        int index = -1;

        for (int i = 0; i < operationKeys.length; i++) {
            if (operationKeys[i].equals(operation)) {
                found = true;
                index = i;
                break;
            }
        }

        // The mixed lock is checked before the lookup result, so a saved locked mixed choice shows
        // its own toast before falling back to addition.
        if (operation.equals(GameCategory.MIXED.key()) && !isMixedUnlocked()) {
            Toast.makeText(this, getString(R.string.toast_mixed_restore_locked), Toast.LENGTH_SHORT).show();
            selectAdditionOperation();
            return;
        }

        if (!found || index < 0) {
            selectAdditionOperation();
            return;
        }

        // The level is set before selectOperation so that loadLevels pages to it and highlights
        // it; zero or a negative level leaves the current value.
        if (level > 0) {
            selectedLevel = level;
        }

        // Plus one skips the random entry: key index 2 is spinner position 3.
        selectOperation(index + 1);
    }

    protected abstract boolean isMixedUnlocked();

    protected void initLevelRules() {
        levelRules = new ProgressStore(this, gameId);
    }

    protected void saveProgress() {
        // Writes only the current choice; it is called from the start button after
        // hasValidSelection has passed.
        LevelProgress progress = new LevelProgress();
        progress.setLevel(selectedLevel);
        progress.setGame(gameId);
        progress.setOperation(selectedOperation);
        progressRepo.saveFor(gameId, progress);
    }

    /**
     * Created in initLevelRules on each resume, and read by loadLevels, getLevelButtonText and
     * refreshLevelInfo.
     */
    protected ProgressStore levelRules;

    protected abstract int countLevels(String operation);

    protected abstract String getLevelDetail(String operation, int levelNumber);
    protected abstract int getLevelScore(String operation, int levelNumber);
    protected abstract int getLevelTime(String operation, int levelNumber);

    protected abstract String getOperationLabel(String operation);
    protected abstract String getLevelName(String operation, int levelNumber);

    /**
     * Label order: locked first, then completed with its difficulty name, then stars, then plain;
     * a completed level shows no stars even if it has them.
     */
    protected String getLevelButtonText(int n, boolean unlocked) {
        if (!unlocked) {
            return getString(R.string.level_button_locked, n);
        }

        // Reads by selectedOperation, so it only works once an operation is set.
        ProgressStore.LevelInfo info = levelRules.getLevelInfo(selectedOperation, n);

        if (info.completed) {
            return getString(R.string.level_button_completed_no_stars, n, getDifficultyName(this, info.difficulty));
        }
        if (info.hasStars()) {
            return getString(R.string.level_button_stars, n, info.stars);
        }
        return getString(R.string.level_button_unlocked, n);
    }

    // ================= Selection Spinner Operação ===============
    protected void selectOperation(int spinnerIndex) {
        // The spinner tells its listener only of a change, so restoring the operation already
        // shown, as on return from a level, reloads its levels here.
        if (operationSpinner.getSelectedItemPosition() == spinnerIndex) {
            loadLevels();
            refreshLevelInfo();
        }
        operationSpinner.setSelection(spinnerIndex);
    }

    protected void selectAdditionOperation() {
        // indexOfOperation returns 0 for an unknown key, so a missing addition key falls back to
        // spinner position 1.
        int index = indexOfOperation(GameCategory.ADDITION.key()) + 1;
        selectOperation(index);
    }

    protected void setupOperationSpinner() {
        // One extra slot holds the random entry: four operations give five items, each shown as
        // its name and symbol.
        String[] items = new String[operationSymbols.length + 1];
        items[0] = getString(R.string.operation_random);

        for (int i = 0; i < operationSymbols.length; i++) {
            items[i + 1] = operationNames[i] + " " + operationSymbols[i];
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);

        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        operationSpinner.setAdapter(adapter);

        operationSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        // Position 0 clears the operation and level and hides both grids.
                        if (pos == 0) {
                            selectedOperation = "";
                            selectionText.setText(
                                    getString(R.string.selection_prompt));
                            showNoSelection();
                            selectedLevel = -1;
                        } else {
                            String key = operationKeys[pos - 1];
                            String symbol = operationSymbols[pos - 1];

                            // A locked mixed entry shows a toast and moves the spinner back to
                            // position 0, clearing the choice at once.
                            if (key.equals(GameCategory.MIXED.key()) && !isMixedUnlocked()) {
                                Toast.makeText(LevelSelectActivity.this,
                                        getString(R.string.toast_mixed_locked),
                                        Toast.LENGTH_LONG).show();
                                operationSpinner.setSelection(0);
                                selectedOperation = "";
                                selectionText.setText(getString(R.string.selection_prompt));
                                showNoSelection();
                                selectedLevel = -1;
                                refreshLevelInfo();
                                return;
                            }

                            // selectedLevel is kept here, so a level set by restoreProgress
                            // carries into loadLevels.
                            selectedOperation = key;
                            selectionText.setText(
                                    getString(R.string.selection_operation, symbol));
                            loadLevels();
                        }
                        // Runs for position 0 and for a real operation alike, so the panel always
                        // follows the spinner.
                        refreshLevelInfo();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        selectedOperation = "";
                        selectionText.setText(
                                getString(R.string.selection_prompt));
                        showNoSelection();
                        selectedLevel = -1;
                        refreshLevelInfo();
                    }
                });
    }

    /**
     * Returns 0, not -1, when the key is absent.
     */
    private int indexOfOperation(String key) {
        for (int i = 0; i < operationKeys.length; i++) {
            if (operationKeys[i].equals(key)) return i;
        }
        return 0;
    }

    // ================= Carregar Níveis ===============
    protected void loadLevels() {
        // The random entry has no levels to show.
        if (selectedOperation.isEmpty()) {
            showNoSelection();
            selectedLevel = -1;
            return;
        }

        int levelCount = countLevels(selectedOperation);
        this.levelCount = levelCount;
        // The unlock limit is per operation, so it is read again on every load.
        unlockedLevel = levelRules.getUnlockedLevel(selectedOperation, levelCount);
        paged = levelCount > getPagingThreshold();

        if (paged) showPagedGrid();
        else showLevelGrid();
    }

    // ================= GRID Pagada ===============
    private void showPagedGrid() {
        levelGrid.setVisibility(View.GONE);
        pagedContainer.setVisibility(View.VISIBLE);
        currentGrid = pagedGrid;

        // Rounds up: 25 levels give 3 pages.
        pageCount = (int) Math.ceil(levelCount / (double) pageSize);
        // With no level chosen, the page holding the unlock limit opens (unlocked 14 opens page
        // 2); otherwise the page holding selectedLevel (25 opens page 3).
        if (selectedLevel == -1) {
            currentPage = Math.max(1, (int) Math.ceil(unlockedLevel / (double) pageSize));
        } else {
            currentPage = (int) Math.ceil(selectedLevel / (double) pageSize);
        }
        // Clamps to the valid range: a selected level of 40 with 3 pages opens page 3, and 0 pages
        // still gives page 1.
        currentPage = Math.max(1, Math.min(currentPage, pageCount));

        updatePageControls();
        buildPagedGrid();

        // Only when nothing is chosen does the first unlocked level on the shown page get
        // selected.
        if (selectedLevel == -1) selectDefaultLevel();
    }

    private void updatePageControls() {
        prevPageButton.setEnabled(currentPage > 1);
        nextPageButton.setEnabled(currentPage < pageCount);

        // The lambdas read currentPage when clicked, so re-adding them on each update keeps the
        // same behaviour.
        prevPageButton.setOnClickListener(v -> goToPage(currentPage - 1));
        nextPageButton.setOnClickListener(v -> goToPage(currentPage + 1));

        updatePageIndicator();

        // Esconder indicador se só houver 1 página
        LinearLayout indicator = findViewById(R.id.pageIndicatorContainer);
        if (indicator != null) {
            indicator.setVisibility(pageCount <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Ignores page numbers out of range or equal to the current page, and any call while the grid
     * is flat.
     */
    private void goToPage(int page) {
        if (!paged) return;
        if (page < 1 || page > pageCount) return;
        if (page == currentPage) return;

        currentPage = page;
        updatePageControls();
        buildPagedGrid();
        // The selected level is kept even when it is not on the new page, so the panel still
        // describes it.
        refreshLevelInfo();
    }

    // ================= Grid não Pagada ===============
    private void showLevelGrid() {
        pagedContainer.setVisibility(View.GONE);
        levelGrid.setVisibility(View.VISIBLE);
        currentGrid = levelGrid;

        buildLevelGrid();

        // Picks level 1 when nothing is chosen; getChildAt(0) is its button because buildLevelGrid
        // adds levels in order.
        if (selectedLevel == -1 && unlockedLevel >= 1) {
            selectLevel(1, (Button) currentGrid.getChildAt(0));
        }
    }

    private void showNoSelection() {
        pagedContainer.setVisibility(View.GONE);
        levelGrid.setVisibility(View.GONE);
        statusText.setText(getString(R.string.selection_status_none));
        onSelectionCleared();
    }

    /**
     * Pages cover consecutive ranges: page 2 holds 13 to 24. If the page's first level is above
     * unlockedLevel, no level on the page is selected.
     */
    private void selectDefaultLevel() {
        if (paged) {
            int start = (currentPage - 1) * pageSize + 1;
            int end = Math.min(start + pageSize - 1, levelCount);

            for (int i = start; i <= end; i++) {
                if (i <= unlockedLevel) {
                    // Child index equals the level's offset on the page, since buttons are added
                    // in order before the fillers.
                    int idx = i - start;
                    if (idx < currentGrid.getChildCount()) {
                        View child = currentGrid.getChildAt(idx);
                        if (child instanceof Button) {
                            selectLevel(i, (Button) child);
                            return;
                        }
                    }
                }
            }
        } else {
            if (unlockedLevel >= 1 && currentGrid.getChildCount() > 0) {
                View child = currentGrid.getChildAt(0);
                if (child instanceof Button) selectLevel(1, (Button) child);
            }
        }
    }

    private void buildLevelGrid() {
        currentGrid.removeAllViews();
        currentGrid.setColumnCount(getColumnCount());

        for (int i = 1; i <= levelCount; i++) {
            boolean unlocked = i <= unlockedLevel;
            // With nothing chosen, level 1 is drawn as selected when it is unlocked; otherwise
            // only selectedLevel is.
            boolean selected = selectedLevel != -1 ? (i == selectedLevel) : (i == 1 && unlocked);

            Button btn = createLevelButton(i, unlocked, selected);
            int levelNumber = i;
            // levelNumber is a per-iteration copy, so each lambda keeps its own level.
            btn.setOnClickListener(v -> selectLevel(levelNumber, btn));
            currentGrid.addView(btn);
        }
    }

    private void buildPagedGrid() {
        currentGrid.removeAllViews();
        // Four columns with 12 cells give three rows on every page.
        currentGrid.setColumnCount(4);

        // For 25 levels, page 3 runs from 25 to 25.
        int start = (currentPage - 1) * pageSize + 1;
        int end = Math.min(start + pageSize - 1, levelCount);

        for (int i = start; i <= end; i++) {
            boolean unlocked = i <= unlockedLevel;
            boolean selected = selectedLevel == i;

            Button btn = createLevelButton(i, unlocked, selected);
            int levelNumber = i;
            btn.setOnClickListener(v -> selectLevel(levelNumber, btn));
            currentGrid.addView(btn);
        }

        // Fillers keep each page at 12 cells so a short last page lines up with full ones: page 3
        // of 25 levels gets 1 button and 11 fillers. Fillers are plain Views, so the Button checks
        // in selectLevel and selectDefaultLevel skip them.
        int filled = end - start + 1;
        int empty = pageSize - filled;
        for (int i = 0; i < empty; i++) {
            View dummy = new View(this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();

            lp.width = 0;
            lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
            lp.setMargins(4, 4, 4, 4);
            lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

            dummy.setLayoutParams(lp);
            currentGrid.addView(dummy);
        }
    }

    private Button createLevelButton(int n, boolean unlocked, boolean selected) {
        Button btn = new Button(this);
        // The level number in the tag lets selectLevel restyle each button without a lookup.
        btn.setTag(n);
        btn.setText(getLevelButtonText(n, unlocked));
        btn.setTextSize(getLevelTextSize());
        btn.setPadding(6, 8, 6, 8);

        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        // Zero width with a column weight of 1 makes all columns equally wide.
        lp.width = 0;
        lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
        lp.setMargins(4, 4, 4, 4);
        lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

        btn.setLayoutParams(lp);
        // A locked level is never drawn as selected.
        styleLevelButton(btn, selected && unlocked, unlocked, n);
        return btn;
    }

    /**
     * One dot per page, the current one in the active color; with a single page the row stays
     * empty.
     */
    private void updatePageIndicator() {
        pageIndicator.removeAllViews();

        if (pageCount > 1) {
            for (int i = 1; i <= pageCount; i++) {
                View point = new View(this);

                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
                lp.setMargins(dpToPx(2), 0, dpToPx(2), 0);
                point.setLayoutParams(lp);

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);

                shape.setColor((i == currentPage)
                        ? getResources().getColor(R.color.indicator_active)
                        : getResources().getColor(android.R.color.darker_gray));

                point.setBackground(shape);
                pageIndicator.addView(point);
            }
        }
    }

    /**
     * Truncates: 8 dp at density 2.75 gives 22 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Selected wins over unlocked; locked buttons are transparent with grey text.
     */
    private void styleLevelButton(Button btn, boolean selected, boolean unlocked, int level) {
        if (selected) {
            btn.setBackgroundColor(getResources().getColor(R.color.accent));
            btn.setTextColor(getResources().getColor(android.R.color.black));
        } else if (unlocked) {
            btn.setBackgroundColor(getResources().getColor(R.color.green));
            btn.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            btn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            btn.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * A locked level shows a toast and keeps the previous selection.
     */
    protected void selectLevel(int level, Button button) {
        if (level > unlockedLevel) {
            Toast.makeText(this, getString(R.string.toast_level_locked, level), Toast.LENGTH_SHORT).show();
            return;
        }

        selectedLevel = level;

        // When the level lies on another page, goToPage rebuilds that page with this level marked
        // and refreshes the panel.
        if (paged) {
            int page = (int) Math.ceil(level / (double) pageSize);
            if (page != currentPage) {
                goToPage(page);
                return;
            }
        }

        // The highlight follows the button passed in, compared by identity, while the lock state
        // comes from each tag.
        for (int i = 0; i < currentGrid.getChildCount(); i++) {
            View child = currentGrid.getChildAt(i);
            if (child instanceof Button) {
                Button btn = (Button) child;

                Object tagObj = btn.getTag();
                if (tagObj instanceof Integer) {
                    int lvl = (Integer) tagObj;
                    boolean unlocked = lvl <= unlockedLevel;
                    boolean isSelected = btn == button;
                    styleLevelButton(btn, isSelected, unlocked, lvl);
                }
            }
        }

        statusText.setText(getString(
                R.string.level_status_selected,
                getOperationName(selectedOperation),
                getOperationLabel(selectedOperation),
                level
        ));

        refreshLevelInfo();
    }

    /**
     * An invalid selection hides the stats and disables the start button.
     */
    protected void refreshLevelInfo() {
        if (!hasValidSelection()) {
            hideStatsRows();
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(getString(R.string.level_hint));
            startButton.setEnabled(false);
            return;
        }

        int score = getLevelScore(selectedOperation, selectedLevel);
        int timeSec = getLevelTime(selectedOperation, selectedLevel);
        String operationLabel = getOperationLabel(selectedOperation);
        String levelName = getLevelName(selectedOperation, selectedLevel);

        ProgressStore.LevelInfo info =
                levelRules.getLevelInfo(selectedOperation, selectedLevel);

        String timeFormatted;
        // 135 s shows as 2 min 15 s; 45 s uses the seconds-only format; zero or less shows the
        // no-time text.
        if (timeSec > 0) {
            int m = timeSec / 60;
            int s = timeSec % 60;
            timeFormatted = (m > 0)
                    ? getString(R.string.level_time_minutes, m, s)
                    : getString(R.string.level_time_seconds, s);
        } else {
            timeFormatted = getString(R.string.level_time_none);
        }

        messageText.setVisibility(View.GONE);
        showStatsRows();

        // A completed level uses its own title and start text; otherwise stars select the replay
        // text.
        String title = info.completed
                ? getString(R.string.level_title_locked, selectedLevel, levelName)
                : getString(R.string.level_title, selectedLevel, levelName);
        levelNameText.setText(title);
        scoreText.setText(String.valueOf(score));
        timeText.setText(timeFormatted);
        detailText.setText(getLevelDetail(selectedOperation, selectedLevel));
        starCountText.setText(String.valueOf(getStarCount(selectedOperation, selectedLevel)));

        startButton.setEnabled(true);

        if (info.completed) {
            startButton.setText(getString(R.string.level_start_locked));
        } else if (info.hasStars()) {
            startButton.setText(getString(R.string.level_start_replay));
        } else {
            startButton.setText(getString(R.string.level_start));
        }
    }

    protected void showStatsRows() {
        statsRow1.setVisibility(View.VISIBLE);
        statsRow2.setVisibility(View.VISIBLE);
        statsRow3.setVisibility(View.VISIBLE);
        statsRow4.setVisibility(View.VISIBLE);
        statsRow5.setVisibility(View.VISIBLE);
    }

    protected void hideStatsRows() {
        statsRow1.setVisibility(View.GONE);
        statsRow2.setVisibility(View.GONE);
        statsRow3.setVisibility(View.GONE);
        statsRow4.setVisibility(View.GONE);
        statsRow5.setVisibility(View.GONE);
    }

    /**
     * Flips the panel and its label together; the flag starts false.
     */
    private void toggleDetails() {
        if (detailsExpanded) {
            detailsPanel.setVisibility(View.GONE);
            toggleLabel.setText(getString(R.string.details_show));
            detailsExpanded = false;
        } else {
            detailsPanel.setVisibility(View.VISIBLE);
            toggleLabel.setText(getString(R.string.details_hide));
            detailsExpanded = true;
        }
    }

    /**
     * Unknown keys, including the empty random key, get the unknown-operation text.
     */
    private String getOperationName(String operationKey) {
        for (int i = 0; i < operationKeys.length; i++) {
            if (operationKeys[i].equals(operationKey)) return operationNames[i];
        }
        return getString(R.string.operation_unknown);
    }

}
