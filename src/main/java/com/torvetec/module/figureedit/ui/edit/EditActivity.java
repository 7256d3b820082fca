package com.torvetec.module.figureedit.ui.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.titlebar.TitleBar;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.framework.image.ImageLoader;

/**
 * The figure editor in its plainest form: the chosen image with the mould's preview over it.
 * Where the image came from and the subject type do not change this form.
 */
public class EditActivity extends CommonActivity {

    /**
     * Opens the editor on <code>image</code> alone.
     */
    public static void start(Activity activity, Uri image, boolean fromAlbum, int subjectType) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("uri_image", image);
        activity.startActivity(intent);
    }

    /**
     * Opens the editor on <code>image</code> with <code>mould</code>, for a result.
     */
    public static void launch(Activity activity, MouldBean mould, Uri image, boolean fromAlbum, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("parcelable", mould);
        intent.putExtra("uri_image", image);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure_edit;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.figure_edit_title));
        titleBar.getBackView().setOnClickListener(v -> finish());
    }

    @Override
    public void initViews() {
        Uri image = getIntent().getParcelableExtra("uri_image");
        ImageLoader.with(this).load(image).into((ImageView) findViewById(R.id.iv_image));
        MouldBean mould = getIntent().getParcelableExtra("parcelable");
        if (mould != null) {
            ImageLoader.with(this).load(mould.previewUrl).into((ImageView) findViewById(R.id.iv_mould));
        }
    }
}
