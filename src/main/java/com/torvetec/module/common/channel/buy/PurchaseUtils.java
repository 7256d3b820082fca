package com.torvetec.module.common.channel.buy;

import android.content.Context;
import android.text.TextUtils;

/**
 * The user's acquisition channel as the app keeps it in the preferences file "purchase": the
 * campaign of a paid acquisition, empty for a natural user.
 */
public class PurchaseUtils
{
    public static String getPurchaseInfo(Context context)
    {
        return context.getSharedPreferences("purchase", Context.MODE_PRIVATE).getString("purchase_info", "");
    }

    public static boolean isPurchased(Context context)
    {
        return !TextUtils.isEmpty(getPurchaseInfo(context));
    }
}
