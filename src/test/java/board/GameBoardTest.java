/*
 * Covers the memory-match board. Dealt cards come in order as a problem followed by its answer,
 * for each of the four operations, and the answers must all differ. Star ratings depend on
 * attempts compared with pairs and on elapsed time.
 */
package board;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import state.BoardState;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    @Test
    public void cardsPairEachProblemWithItsAnswer() {
        for (String category : new String[]{"addition", "subtraction", "multiplication", "division"}) {
            // Even indexes hold a problem and the next card holds its answer. The loop recomputes
            // each answer from the problem text.
            List<CardDeck.Card> cards = CardDeck.deal(category, 7, 8);
            Set<String> answers = new HashSet<>();
            for (int i = 0; i < cards.size(); i += 2) {
                String[] p = cards.get(i).text.split(" ");
                int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[2]);
                // Problem text is "a op b" split on spaces. The operator token picks the
                // arithmetic, and any token other than the three listed is treated as integer
                // division.
                int value = p[1].equals("+") ? a + b : p[1].equals("\u2212") ? a - b : p[1].equals("\u00d7") ? a * b : a / b;
                assertEquals(String.valueOf(value), cards.get(i + 1).text);
                answers.add(cards.get(i + 1).text);
                // A problem matches its own answer, and a card never matches itself.
                assertEquals(true, cards.get(i).matches(cards.get(i + 1)));
                assertEquals(false, cards.get(i).matches(cards.get(i)));
            }
            // Eight distinct answer texts mean no answer card can pair with two problems.
            assertEquals(8, answers.size());
        }
    }

    @Test
    public void starsFollowAttemptsAndTime() {
        Context context = RuntimeEnvironment.getApplication();
        GameBoard board = GameBoard.create(context, "addition", 0, 0, 1);
        // This board holds 8 cards, which are 4 problem/answer pairs.
        assertEquals(8, ((BoardState) board.getSnapshot().getValue()).getCards().size());
        // From these cases: 3 of 4 matched gives 0 stars. With 4 of 4 at 1000, 6 attempts give 3
        // stars, 10 give 2 and 11 give 1. At 100000 even 4 attempts give only 2 stars, so a slow
        // time costs a star.
        assertEquals(0, board.calculateStars(3, 4, 4, 1000));
        assertEquals(3, board.calculateStars(4, 4, 6, 1000));
        assertEquals(2, board.calculateStars(4, 4, 10, 1000));
        assertEquals(1, board.calculateStars(4, 4, 11, 1000));
        assertEquals(2, board.calculateStars(4, 4, 4, 100000));
        assertEquals(1, board.calculateStars(4, 4, 11, 100000));
    }
}
