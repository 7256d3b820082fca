/*
 * Wraps each MouldBean in a new MouldItemBean; wrapMould holds the conversion and apply only
 * delegates to it.
 */
package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItemBean;

import io.reactivex.functions.Function;

public class MouldToItemMapper implements Function<MouldBean, MouldItemBean>
{
    @Override
    public MouldItemBean apply(MouldBean mouldBean) throws Exception
    {
        return wrapMould(mouldBean);
    }

    public MouldItemBean wrapMould(MouldBean mouldBean)
    {
        return new MouldItemBean(mouldBean);
    }
}
