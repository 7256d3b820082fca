// Stand-in for the flow.frame utilities, written from their callers.
package flow.frame.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from string resources. */
public final class ToastUtil {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
