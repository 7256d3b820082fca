/*
 * Unlocks a MouldItemBean in place when the pre-unlock service reports true for the argument 3,
 * and returns the same item either way.
 */
package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.figureedit.bean.MouldItemBean;

import io.reactivex.functions.Function;

public class PreUnlockMapper implements Function<MouldItemBean, MouldItemBean>
{
    @Override
    public MouldItemBean apply(MouldItemBean mouldItemBean) throws Exception
    {
        return applyPreUnlock(mouldItemBean);
    }

    /**
     * Looked up once when the mapper is constructed, so every item it maps asks the same service
     * instance.
     */
    private IPreUnlock preUnlock = ServiceRouter.getService(IPreUnlock.class);

    public MouldItemBean applyPreUnlock(MouldItemBean mouldItemBean)
    {
        if (preUnlock.isPreUnlocked(3))
        {
            mouldItemBean.unlock();
        }
        return mouldItemBean;
    }
}
