// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.commerce.ab;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

/** The AB test config: 0 until a test sets one; observers hear each change. */
public class AbConfigManager {

    private static final AbConfigManager INSTANCE = new AbConfigManager();
    private final MutableLiveData<Integer> config = new MutableLiveData<>();

    public static AbConfigManager getInstance() {
        return INSTANCE;
    }

    public int getConfig() {
        Integer value = config.getValue();
        return value == null ? 0 : value;
    }

    public void observe(LifecycleOwner owner, Observer<Integer> observer) {
        config.observe(owner, observer);
    }

    /** A test's call, on the main thread. */
    public void setConfig(int value) {
        config.setValue(value);
    }
}
