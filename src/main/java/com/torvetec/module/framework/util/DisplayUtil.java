package com.torvetec.module.framework.util;

import android.content.res.Resources;

/**
 * Converts display units.
 */
public class DisplayUtil
{
    public static int dpToPx(float dp)
    {
        // The added 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
