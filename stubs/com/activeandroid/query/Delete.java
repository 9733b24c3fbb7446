package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Delete: removes rows of one model's table. */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, false, true);
    }
}
