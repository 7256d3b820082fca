package com.torvetec.module.common.router.vip;

/**
 * VIP status of the user, served through ServiceRouter.
 */
public interface IVipService
{
    boolean isVip();
}
