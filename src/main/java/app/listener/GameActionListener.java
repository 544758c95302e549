/*
 * Receives the tapped game card and the button, Play or Custom, that was pressed on it.
 */
package app.listener;

import app.gameitem.GameItem;
import app.gametype.GameAction;

public interface GameActionListener {
    void onGameAction(GameItem gameItem, GameAction action);
}
