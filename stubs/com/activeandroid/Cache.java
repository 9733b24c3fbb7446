package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for ActiveAndroid's Cache (the library is not served): the app context and the one
 * SQLite database, whose tables are made from the @Table and @Column annotations on first use.
 * Every column is TEXT, which is all the project's models hold.
 */
public final class Cache {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext();
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        created.clear();
    }

    public static Context getContext() {
        return context;
    }

    /** The database with the table of the given model made; returns the table name. */
    public static synchronized String tableFor(Class<?> type) {
        String table = type.getAnnotation(Table.class).name();
        // Tables are made lazily per model on first use; ActiveAndroid creates every model's table
        // when the database is first created.
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                    + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : type.getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) sql.append(", ").append(column.name()).append(" TEXT");
            }
            database.execSQL(sql.append(")").toString());
        }
        return table;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }
}
