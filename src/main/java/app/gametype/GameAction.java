/*
 * Tells a GameActionListener which button on a game card was tapped.
 */
package app.gametype;

/** What a game card asks for: its standard setup (PLAY) or its custom game (CUSTOM). */
public enum GameAction {
    PLAY,
    CUSTOM
}
