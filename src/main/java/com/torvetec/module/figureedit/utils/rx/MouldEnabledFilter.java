/*
 * Rx predicate passing on only the moulds whose isEnabled() returns true.
 */
package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.figureedit.bean.MouldBean;

import io.reactivex.functions.Predicate;

public class MouldEnabledFilter implements Predicate<MouldBean>
{
    @Override
    public boolean test(MouldBean mouldBean) throws Exception
    {
        return mouldBean.isEnabled();
    }
}
