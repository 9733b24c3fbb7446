package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From: the where and group-by parts of a Select or Delete, run by
 * execute() on the app's SQLite database. Where arguments are bound as parameters.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean distinct;
    private final boolean delete;
    /**
     * Only where and groupBy exist; ActiveAndroid's From also has orderBy, limit.
     */
    private String where;
    private String[] args;
    private String groupBy;

    From(Class<? extends Model> type, boolean distinct, boolean delete) {
        this.type = type;
        this.distinct = distinct;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) this.args[i] = String.valueOf(args[i]);
        return this;
    }

    public From groupBy(String group) {
        groupBy = group;
        return this;
    }

    /** The rows as models for a Select; null after a Delete. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = Cache.tableFor(type);
        SQLiteDatabase db = Cache.getDatabase();
        // Unlike ActiveAndroid, the delete sends no content-change notification.
        if (delete) {
            db.delete(table, where, args);
            return null;
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.query(distinct, table, null, where, args, groupBy, null, null, null)) {
            while (cursor.moveToNext()) {
                // New instance per row with only @Column fields; ActiveAndroid also fills the
                // row's id.
                Model row = type.getDeclaredConstructor().newInstance();
                for (Field field : type.getFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) field.set(row, cursor.getString(cursor.getColumnIndexOrThrow(column.name())));
                }
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
