/*
 * Maps a module to its list of child modules for an Rx stream; a null or empty list throws
 * ErrorThrowable, which ends the stream with an error instead of emitting nothing.
 */
package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.error.ErrorThrowable;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * ModuleDataBean -> 子栏目ModuleDataBean
 */
public class ChildModulesMapper implements Function<ModuleDataBean, Iterable<ModuleDataBean>>
{
    @Override
    public Iterable<ModuleDataBean> apply(ModuleDataBean moduleDataBean) throws Exception
    {
        List<ModuleDataBean> modules = moduleDataBean.getChildmodules();
        if (modules == null || modules.isEmpty())
        {
            throw new ErrorThrowable("errorCode=81 errorMsg='empty_data'");
        }
        return modules;
    }
}
