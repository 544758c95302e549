/*
 * Fixed table of the five arithmetic categories; each constant carries a key used for saving and
 * lookups, a symbol, a name and a description. Static helpers build arrays of keys, symbols and
 * names in declaration order, so index i means the same category in each of them. Several methods
 * are aliases that return the same field.
 */
package model;

import android.content.Context;

/**
 * The arithmetic categories the games are played in: key, symbol, name and a short description.
 */
public enum GameCategory {
    ADDITION("addition", "+", "Addition", "Add the numbers"),
    SUBTRACTION("subtraction", "\u2212", "Subtraction", "Subtract the numbers"),
    MULTIPLICATION("multiplication", "\u00d7", "Multiplication", "Multiply the numbers"),
    DIVISION("division", "\u00f7", "Division", "Divide the numbers"),
    MIXED("mixed", "\u00b1", "Mixed", "All four operations");

    private final String key;
    private final String symbol;
    private final String name;
    private final String description;

    GameCategory(String key, String symbol, String name, String description) {
        this.key = key;
        this.symbol = symbol;
        this.name = name;
        this.description = description;
    }

    public String key() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public String getOperationKey() {
        return key;
    }

    /**
     * Returns the description, not the name.
     */
    public String getLabel() {
        return description;
    }

    public String getDisplayName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Unknown or null keys give ADDITION. */
    public static GameCategory fromKey(String key) {
        for (GameCategory c : values()) {
            // equals is called on the constant's own key, so a null argument just fails every
            // match instead of throwing.
            if (c.key.equals(key)) return c;
        }
        return ADDITION;
    }

    public static GameCategory forKey(String key) {
        return fromKey(key);
    }

    public static String getDisplayName(Context context, String key) {
        // An unknown key gives ADDITION's name; the Context is not read.
        return fromKey(key).name;
    }

    public static String[] getOperationKeys() {
        String[] keys = new String[values().length];
        // values() returns a new array on every call, in declaration order, so MIXED is always
        // last, at index 4.
        for (int i = 0; i < keys.length; i++) keys[i] = values()[i].key;
        return keys;
    }

    public static String[] getKeys() {
        return getOperationKeys();
    }

    public static String[] getOperationSymbols(Context context) {
        String[] symbols = new String[values().length];
        // Keeps the order of getOperationKeys, which MemoryCategory relies on when it indexes this
        // array by ordinal.
        for (int i = 0; i < symbols.length; i++) symbols[i] = values()[i].symbol;
        return symbols;
    }

    public static String[] getSymbols(Context context) {
        return getOperationSymbols(context);
    }

    public static String[] getOperationNames() {
        String[] names = new String[values().length];
        for (int i = 0; i < names.length; i++) names[i] = values()[i].name;
        return names;
    }

    public static String[] getNames() {
        return getOperationNames();
    }
}
