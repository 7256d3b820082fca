package com.torvetec.module.framework.base.model;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SpStorage;
import com.torvetec.module.framework.base.model.remote.net.RemoteDataSource;

/**
 * Base of a model: its local storage, remote source and database, made by the subclass in that
 * order (the remote source may use the local storage).
 */
public abstract class BaseModel {
    protected Context context;
    protected SpStorage localStorage;
    protected RemoteDataSource remoteSource;
    protected LocalDatabase database;

    public BaseModel(Context context) {
        this.context = context;
        localStorage = createLocalStorage();
        remoteSource = createRemoteSource();
        database = createDatabase();
    }

    protected abstract LocalDatabase createDatabase();

    protected abstract SpStorage createLocalStorage();

    protected abstract RemoteDataSource createRemoteSource();
}
