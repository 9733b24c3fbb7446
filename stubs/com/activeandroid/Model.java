package com.activeandroid;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

/** Stand-in for ActiveAndroid's Model: save() inserts the @Column fields as a new row. */
public abstract class Model {
    /**
     * Always inserts; ActiveAndroid's save updates rows it already saved.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getClass().getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) values.put(column.name(), (String) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Cache.getDatabase().insert(Cache.tableFor(getClass()), null, values);
    }
}
