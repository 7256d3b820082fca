package com.torvetec.module.common.router.preunlock;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SpStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's IPreUnlock: each type's state persisted in the preferences file "pre_unlock", read on
 * first use and kept in memory; start() drops the kept copy.
 */
public class PreUnlockService extends SpStorage implements IPreUnlock
{
    private final Map<Integer, Integer> states = new HashMap<>();

    public PreUnlockService(Context context)
    {
        super(context, "pre_unlock", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void start()
    {
        states.clear();
    }

    @Override
    public boolean isPreUnlocked(int type)
    {
        return getPreUnlockState(type) != 0;
    }

    @Override
    public boolean isUnlocked(int type)
    {
        return isPreUnlocked(type);
    }

    /**
     * An earned pre-unlock is stored as the mode that the editor is told.
     */
    @Override
    public void consumePreUnlock(int type, int mode)
    {
        setUnlockState(type, mode);
    }

    @Override
    public synchronized int getPreUnlockState(int type)
    {
        Integer state = states.get(type);
        if (state == null)
        {
            state = getInt("state_" + type, 0);
            states.put(type, state);
        }
        return state;
    }

    @Override
    public synchronized void setUnlockState(int type, int state)
    {
        states.put(type, state);
        putInt("state_" + type, state);
    }
}
