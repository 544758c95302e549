/*
 * Holds the dealt cards by reference as given; the list order is the grid order of the board.
 */
package state;

import java.util.List;

import board.CardDeck;

/**
 * A memory board as dealt: its cards in grid order.
 */
public class BoardState {
    private final List<CardDeck.Card> cards;

    public BoardState(List<CardDeck.Card> cards) {
        this.cards = cards;
    }

    public List<CardDeck.Card> getCards() {
        return cards;
    }
}
