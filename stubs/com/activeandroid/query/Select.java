/*
 * Imitates only distinct() and from(); columns cannot be chosen.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Select: starts a query of one model's table. */
public final class Select {
    private boolean distinct;

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, distinct, false);
    }
}
