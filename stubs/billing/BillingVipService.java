// Stand-in for the billing service, written from its callers: not VIP unless a test says so.
package billing;

import com.torvetec.module.common.router.vip.IVipService;

/** The user's VIP status: false until a test calls setVip(true). */
public class BillingVipService implements IVipService {

    private boolean vip;

    @Override
    public boolean isVip() {
        return vip;
    }

    /** A test's own call; nothing else sets it. */
    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
