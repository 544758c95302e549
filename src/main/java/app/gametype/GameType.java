/*
 * Each game type carries one flag, which GameListAdapter reads to show or hide a card's Custom
 * button.
 */
package app.gametype;

/** The games on the Games tab; those with a custom game offer the CUSTOM action. */
public enum GameType {
    FILL_BOTH_BLANKS(false),
    ARRANGE_MIN_MAX(false),
    FIND_MISSING_NUMBER(true),
    MATCH_EXPRESSION(false),
    MEMORY_MATCH(true);

    private final boolean custom;

    GameType(boolean custom) {
        this.custom = custom;
    }

    public boolean hasCustomGame() {
        return custom;
    }
}
