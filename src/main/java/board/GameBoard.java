/*
 * Sets up and scores one memory board. The constructor derives the pair count from the
 * difficulty's card count, names the board, and deals pairs on the range's base number. It then
 * shuffles the cards and publishes them as the first BoardState through LiveData. Scoring uses the
 * same difficulty for base points and the time limit, and saved stars come from ProgressStore.
 */
package board;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obremex.mathstricks.R;

import java.util.Collections;
import java.util.List;

import config.BoardSettings;
import level.LevelInfo;
import model.MemoryCategory;
import progress.ProgressStore;
import state.BoardState;

/**
 * One memory board: a category, a level (range, zero-based) and a difficulty, dealt as shuffled
 * problem and answer cards. It also scores the board: base points per pair, attempts allowed and
 * stars.
 */
public class GameBoard {
    private final int difficulty;
    private final int pairs;
    private final String name;
    private final String title;
    private final MutableLiveData<BoardState> snapshot;

    public GameBoard(Context context, String category, int range, int difficulty) {
        this.difficulty = difficulty;
        // Two cards per pair: 12 cards give 6 pairs, and an odd count drops the leftover card.
        pairs = BoardSettings.cardCounts[difficulty] / 2;
        name = new LevelInfo(MemoryCategory.fromKey(category), range, difficulty, context).getTitle();
        title = context.getString(R.string.memory_board_title, name, LevelInfo.getDifficultyName(context, difficulty));
        List<CardDeck.Card> cards = CardDeck.deal(category, LevelInfo.baseNumber(range), pairs);
        // Shuffled before publishing, since deal returns each pair's two cards side by side.
        Collections.shuffle(cards);
        snapshot = new MutableLiveData<>(new BoardState(cards));
    }

    /** A board to play; clearedLevel does not change how a board is dealt. */
    public static GameBoard create(Context context, String category, int range, int difficulty, int clearedLevel) {
        return new GameBoard(context, category, range, difficulty);
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public LiveData<BoardState> getSnapshot() {
        return snapshot;
    }

    public int getAllowedAttempts() {
        // Three attempts per pair, so 6 pairs allow 18.
        return pairs * 3;
    }

    public int getBasePoints() {
        // Difficulty 0 gives 10 points, 1 gives 20 and 2 gives 30.
        return 10 * (difficulty + 1);
    }

    /**
     * No stars unless every pair is found. Then 3 stars for at most 1.5 attempts a pair, 2 for at
     * most 2.5, else 1; a board that took over three quarters of its time loses one (not the last).
     */
    public int calculateStars(int matchedPairs, int totalPairs, int attempts, long timeTakenMs) {
        if (totalPairs == 0 || matchedPairs < totalPairs) return 0;
        // With 6 pairs, up to 9 attempts give 3 stars, 10 to 15 give 2, and more give 1; doubling
        // the attempts keeps the check in whole numbers.
        int stars = attempts * 2 <= totalPairs * 3 ? 3 : attempts * 2 <= totalPairs * 5 ? 2 : 1;
        // For example, a 60000 ms limit gives a 45000 ms cut-off, and a one-star board keeps its
        // star.
        if (timeTakenMs > BoardSettings.timeLimits[difficulty] * 3 / 4 && stars > 1) stars--;
        return stars;
    }

    /** The best stars saved for the level (one-based in the store). */
    public static int getStars(String category, int range, int difficulty, Context context) {
        // Reads from the "memory_card" store; difficulty is not part of the lookup.
        return new ProgressStore(context, "memory_card").getLevelInfo(category, range + 1).stars;
    }

    public static String getDetail(String category, int range, int difficulty, Context context) {
        return context.getString(R.string.memory_board_detail, BoardSettings.cardCounts[difficulty],
                LevelInfo.baseNumber(range));
    }

    public static int countLevels(String category) {
        return LevelInfo.countLevels(category);
    }
}
