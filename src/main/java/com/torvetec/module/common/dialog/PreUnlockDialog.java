/*
 * Fills a fixed layout from the arguments the Builder packs (type, title, content) and routes both
 * buttons to one handler. The Builder hands the listener to the dialog directly, apart from the
 * arguments, and shows it on the activity. With a listener, the listener decides what follows a
 * click; without one, the dialog simply dismisses.
 */
package com.torvetec.module.common.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetec.module.common.R;

/**
 * Offers a free unlock of a feature for a reward video: dialog_positive accepts, dialog_negative
 * declines; both go to the listener.
 */
public class PreUnlockDialog extends BaseDialog
{
    /**
     * Set only by the Builder; it is not part of the arguments.
     */
    private OnClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_pre_unlock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Types other than 1, 2 and 3 keep 0, so no icon resource is chosen.
        int icon = 0;
        switch (args.getInt("type"))
        {
            case 1:
                icon = R.mipmap.ic_guide_title_old;
                break;
            case 2:
                icon = R.mipmap.ic_guide_title_filter;
                break;
            case 3:
                icon = R.mipmap.ic_guide_title_cutout;
                break;
        }
        ((ImageView) view.findViewById(R.id.dialog_icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.dialog_content)).setText(args.getString("content"));
        // Both buttons share one handler; the listener tells them apart by the clicked view's id.
        view.findViewById(R.id.dialog_positive).setOnClickListener(this::onButtonClick);
        view.findViewById(R.id.dialog_negative).setOnClickListener(this::onButtonClick);
    }

    private void onButtonClick(View v)
    {
        if (listener != null)
        {
            // The dialog stays open here, so the listener must dismiss it; result is always null
            // from this dialog.
            listener.onClick(this, v, null);
        }
        else
        {
            // Without a listener, either button only closes the dialog.
            dismiss();
        }
    }

    /**
     * Gets the buttons' clicks; the listener dismisses the dialog.
     */
    public interface OnClickListener
    {
        void onClick(PreUnlockDialog dialog, View v, Object result);
    }

    /**
     * Builds and shows the dialog. Type: 1 old, 2 cartoon filter, 3 cut-out (its icon).
     */
    public static class Builder
    {
        /**
         * Collects the values that become the dialog's arguments.
         */
        private final Bundle args = new Bundle();
        private OnClickListener listener;

        public Builder setType(int type)
        {
            args.putInt("type", type);
            return this;
        }

        public Builder setTitle(String title)
        {
            args.putString("title", title);
            return this;
        }

        public Builder setContent(String content)
        {
            args.putString("content", content);
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener)
        {
            this.listener = listener;
            return this;
        }

        public PreUnlockDialog show(FragmentActivity activity)
        {
            PreUnlockDialog dialog = new PreUnlockDialog();
            // Arguments are set before show so onViewCreated can read them.
            dialog.setArguments(args);
            dialog.listener = listener;
            dialog.show(activity);
            return dialog;
        }
    }
}
