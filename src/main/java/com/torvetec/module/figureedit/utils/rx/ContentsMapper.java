/*
 * Maps a module to its content list for an Rx stream; a null or empty list throws ErrorThrowable
 * with the same empty_data message as ChildModulesMapper, so the stream ends with an error rather
 * than with no items.
 */
package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.error.ErrorThrowable;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * ModuleDataBean -> ContentBean
 */
public class ContentsMapper implements Function<ModuleDataBean, Iterable<ContentBean>>
{
    @Override
    public Iterable<ContentBean> apply(ModuleDataBean moduleDataBean) throws Exception
    {
        List<ContentBean> contentBeans = moduleDataBean.getContents();
        if (contentBeans == null || contentBeans.isEmpty())
        {
            throw new ErrorThrowable("errorCode=81 errorMsg='empty_data'");
        }
        return contentBeans;
    }
}
