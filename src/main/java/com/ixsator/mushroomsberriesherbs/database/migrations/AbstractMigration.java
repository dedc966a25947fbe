/*
 * Template for one migration: execute always calls the preScript hook, then the subclass's script
 * against the given database, then the postScript hook, in that order; both hooks do nothing
 * unless overridden.
 */
package com.ixsator.mushroomsberriesherbs.database.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.ixsator.mushroomsberriesherbs.database.EntityManager;

public abstract class AbstractMigration {

    public void execute(EntityManager em, SQLiteDatabase db) {
        preScript();
        script(em, db);
        postScript();
    }

    protected void preScript() {
    }

    protected abstract void script(EntityManager em, SQLiteDatabase db);

    protected void postScript() {
    }

}
