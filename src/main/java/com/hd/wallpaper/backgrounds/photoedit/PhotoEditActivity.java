/*
 * Shows one picked image full screen under a title bar whose back control closes the screen.
 */
package com.hd.wallpaper.backgrounds.photoedit;

import android.net.Uri;
import android.widget.ImageView;

import com.colorfulwallpaper.camera.R;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.titlebar.TitleBar;
import com.torvetec.module.framework.image.ImageLoader;

/**
 * The photo-edit screen in its plainest form: it shows the picked image (extra "uri_image").
 */
public class PhotoEditActivity extends CommonActivity {

    @Override
    public int getLayoutId() {
        // No layout resource is used, because initViews builds the content view itself.
        return 0;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.photo_edit_title));
        titleBar.getBackView().setOnClickListener(v -> finish());
    }

    @Override
    public void initViews() {
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        // The image comes from the Uri extra "uri_image" in the intent that started this screen.
        Uri uri = getIntent().getParcelableExtra("uri_image");
        ImageLoader.with(this).load(uri).into(image);
    }
}
