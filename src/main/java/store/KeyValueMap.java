/*
 * Copies the given map into its own HashMap, so later changes to the source map do not show here.
 * Lookups go through Key, whose equality is by name only.
 */
package store;

import java.util.HashMap;
import java.util.Map;

/**
 * A snapshot of stored key-value pairs, read by key.
 */
public final class KeyValueMap {
    private final Map<Key, Object> values;

    public KeyValueMap(Map<Key, Object> values) {
        this.values = new HashMap<>(values);
    }

    public Object get(Key key) {
        return values.get(key);
    }

    /** A key, equal to any other key of the same name. */
    public static final class Key {
        public final String name;

        public Key(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object other) {
            // equals and hashCode both use only the name, so a new Key built from the same text
            // finds the stored value.
            return other instanceof Key && ((Key) other).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
}
