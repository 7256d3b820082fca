/*
 * DialogFragment base that shows itself with its class's simple name as tag. After the framework's
 * own handling, it forwards dismissal to one optional listener.
 */
package com.torvetec.module.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's dialogs: shown on an activity; close() cancels, so onCancel runs before the
 * dismiss listener.
 */
public class BaseDialog extends DialogFragment
{
    private DialogInterface.OnDismissListener dismissListener;

    public void show(FragmentActivity activity)
    {
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    public void close()
    {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing())
        {
            // Cancelling rather than dismissing, so onCancel runs and then onDismiss.
            dialog.cancel();
        }
        else if (isAdded())
        {
            // Covers a dialog that is added but not showing; the state-loss variant also works
            // after the activity saved its state.
            dismissAllowingStateLoss();
        }
    }

    public boolean isShowing()
    {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (dismissListener != null)
        {
            // Called for every dismissal, whether by close(), a cancel or dismiss().
            dismissListener.onDismiss(dialog);
        }
    }
}
