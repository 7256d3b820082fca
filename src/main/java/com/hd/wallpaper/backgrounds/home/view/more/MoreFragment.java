/*
 * Shows the settings page's two text fields; the presenter supplies the version name and the AB
 * config value through the two show methods.
 */
package com.hd.wallpaper.backgrounds.home.view.more;

import android.widget.TextView;

import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.home.presenter.MorePresenter;
import com.torvetec.module.common.base.fragment.CommonFragment;
import com.torvetec.module.framework.base.mvp.BasePresenter;

/**
 * The settings page: the app's version and the AB config.
 */
public class MoreFragment extends CommonFragment {
    private TextView version;
    private TextView abConfig;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void initViews() {
        version = rootView.findViewById(R.id.more_version);
        abConfig = rootView.findViewById(R.id.more_ab_config);
    }

    @Override
    public BasePresenter createPresenter() {
        return new MorePresenter(this);
    }

    /**
     * Must be called after initViews, where the text fields are found; the string resource takes
     * the name as its format argument.
     */
    public void showVersion(String versionName) {
        version.setText(getString(R.string.more_version, versionName));
    }

    public void showAbConfig(int config) {
        abConfig.setText(getString(R.string.more_ab_config, config));
    }
}
