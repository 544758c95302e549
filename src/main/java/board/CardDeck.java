/*
 * Builds the memory game's cards as problem and answer pairs around one base number. deal creates
 * the pairs in order, with the problem card first in each pair, and the caller shuffles them.
 * matches tells whether two cards belong together by comparing their shared pair number k.
 */
package board;

import java.util.ArrayList;
import java.util.List;

import model.GameCategory;

/**
 * The memory game's cards: each pair is a problem and its answer, e.g. "3 × 4" and "12".
 */
public class CardDeck {

    public static class Card {
        public enum CardFace { PROBLEM, ANSWER }

        public final String text;
        public final CardFace face;
        /**
         * The pair's k; both cards of a pair carry the same value.
         */
        private final int pair;
        public boolean matched;
        public boolean revealed;

        Card(String text, CardFace face, int pair) {
            this.text = text;
            this.face = face;
            this.pair = pair;
        }

        /** The other card of the same pair. */
        public boolean matches(Card other) {
            // A card never matches itself, even though it shares its own pair number.
            return other != null && other != this && other.pair == pair;
        }
    }

    /** Pairs k = 1..pairs built on the number n; every answer on a board differs from the others. */
    public static List<Card> deal(String categoryKey, int n, int pairs) {
        List<Card> cards = new ArrayList<>();
        for (int k = 1; k <= pairs; k++) {
            String problem;
            int answer;
            switch (GameCategory.fromKey(categoryKey)) {
                case SUBTRACTION:
                    // With n = 3 and k = 4 this gives "10 − 3" with answer 7, so answers run from
                    // n+1 to n+pairs.
                    problem = (2 * n + k) + " \u2212 " + n;
                    answer = n + k;
                    break;
                case MULTIPLICATION:
                    problem = n + " \u00d7 " + k;
                    answer = n * k;
                    break;
                case DIVISION:
                    // With n = 3 and k = 4 this gives "12 ÷ 3" with answer 4, so the quotient is
                    // always a whole number.
                    problem = (n * k) + " \u00f7 " + n;
                    answer = k;
                    break;
                default:
                    problem = n + " + " + k;
                    answer = n + k;
                    break;
            }
            cards.add(new Card(problem, Card.CardFace.PROBLEM, k));
            cards.add(new Card(String.valueOf(answer), Card.CardFace.ANSWER, k));
        }
        return cards;
    }
}
