package com.torvetec.module.framework.base.model.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of a model's local SQLite database.
 */
public abstract class LocalDatabase extends SQLiteOpenHelper {

    public LocalDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
