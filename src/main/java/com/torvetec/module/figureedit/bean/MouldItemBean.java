package com.torvetec.module.figureedit.bean;

/**
 * A mould in a list, with its unlock state: free moulds count as unlocked.
 */
public class MouldItemBean {
    public MouldBean mould;
    private boolean unlocked;

    public MouldItemBean(MouldBean mould) {
        this.mould = mould;
    }

    public void unlock() {
        unlocked = true;
    }

    public boolean isUnlocked() {
        return unlocked || isFree();
    }

    public boolean isFree() {
        return !mould.vip;
    }
}
