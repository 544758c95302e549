package util;

import store.KeyValueMap;

public abstract class MapExtensionsKt {
    // Returns the value stored under key, or obj when there is none.
    public static final Object getOrDefault(KeyValueMap map, KeyValueMap.Key key, Object obj) {
        Object value = map.get(key);
        // A key stored with null and a missing key both give back obj.
        return value == null ? obj : value;
    }
}
