package com.torvetec.module.framework.base.mvp;

/**
 * A presenter as its host sees it: started once the host's views exist, released when the host is
 * destroyed.
 */
public interface BasePresenter
{
    void initView();

    void release();
}
