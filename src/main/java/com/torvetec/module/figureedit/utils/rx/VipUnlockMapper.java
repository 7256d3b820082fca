package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.bean.MouldBean;

import io.reactivex.functions.Function;

public class VipUnlockMapper implements Function<MouldBean, MouldBean>
{
    @Override
    public MouldBean apply(MouldBean mouldBean) throws Exception
    {
        return applyVipUnlock(mouldBean);
    }

    /**
     * Looked up once per mapper instance. VIP status is read again for every mould.
     */
    private IVipService vipService = ServiceRouter.getService(IVipService.class);

    public MouldBean applyVipUnlock(MouldBean mouldBean)
    {
        // Only ever clears vip. For non-VIP users the value set by earlier mapping is kept.
        if (vipService.isVip())
        {
            mouldBean.vip = false;
        }
        return mouldBean;
    }
}
