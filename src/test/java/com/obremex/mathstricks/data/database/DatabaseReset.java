package com.obremex.mathstricks.data.database;

import java.lang.reflect.Field;

/** For tests: closes the AppDatabase singleton and forgets it, so the next test opens its own. */
public final class DatabaseReset {
    private DatabaseReset() {
    }

    public static void closeInstance() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) != null) ((AppDatabase) field.get(null)).close();
        field.set(null, null);
    }
}
