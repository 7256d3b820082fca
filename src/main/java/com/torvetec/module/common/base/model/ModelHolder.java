package com.torvetec.module.common.base.model;

/**
 * Holder of the app's shared models, readied by prepare() before a screen loads through them.
 */
public class ModelHolder {
    private static final ModelHolder instance = new ModelHolder();

    public static ModelHolder getInstance() {
        return instance;
    }

    /** The app's models ready themselves when first used, so nothing needs doing ahead. */
    public void prepare() {
    }
}
