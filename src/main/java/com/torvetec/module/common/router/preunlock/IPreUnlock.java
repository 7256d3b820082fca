package com.torvetec.module.common.router.preunlock;

/**
 * Unlock state per feature type (1 filter, 2 old, 3 figure). State 0 is locked; any other state is
 * unlocked: -2 by the full-unlock page, other values are the pre-unlock mode handed to the editor.
 */
public interface IPreUnlock
{
    void start();

    boolean isPreUnlocked(int type);

    boolean isUnlocked(int type);

    void consumePreUnlock(int type, int mode);

    int getPreUnlockState(int type);

    void setUnlockState(int type, int state);
}
