/*
 * Full-screen guide dialog that loops a short demo video for the chosen feature on a TextureView,
 * beside a tip, a random usage percentage and a click animation. onViewCreated maps the type to a
 * raw video and tip text and builds an android.resource URI. Once the texture is available,
 * startPlayback prepares a MediaPlayer asynchronously, and it restarts on every completion. The
 * close and config buttons set confirmed and call close, and onStop calls close too. A dismissed
 * flag makes close act once, and onDestroy stops and releases the player.
 */
package com.hd.wallpaper.backgrounds.guild.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.guild.util.GuideTypeNames;
import com.torvetec.module.common.dialog.BaseDialog;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.framework.image.ImageLoader;

import java.io.IOException;
import java.util.Random;

public class VideoGuideDialog extends BaseDialog {
    /**
     * Set true by the config button and false by the close button; onCancel picks the tracked
     * event from it.
     */
    public boolean confirmed = false;
    public int guildType = -1;

    /**
     * Guards close() so a button close followed by onStop dismisses only once.
     */
    private boolean dismissed = false;

    private TextureView textureView;
    /**
     * Created lazily in startPlayback and freed in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Stays null for type 4, -1 or any unmapped type, in which case the texture view is never
     * wired and nothing plays.
     */
    private Uri videoUri;
    /**
     * Wraps the current SurfaceTexture and is released when that texture is destroyed.
     */
    private Surface playbackSurface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            guildType = args.getInt("GuildType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, so the back-key listener
        // is set only in the dialog case.
        if (dialog != null) {
            dialog.setOnKeyListener(VideoGuideDialog::isBackKey);
        }

        return inflater.inflate(R.layout.dialog_video_guild, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        TextView tipView = view.findViewById(R.id.tv_tips_function);

        if (guildType != -1) {
            int videoRes = 0;
            switch (guildType) {
                case 1:
                    videoRes = R.raw.video_old;
                    tipView.setText(R.string.guild_tips_old);
                    break;
                case 2:
                    videoRes = R.raw.video_filter;
                    tipView.setText(R.string.guild_tips_filter);
                    break;
                case 3:
                    videoRes = R.raw.video_figure;
                    tipView.setText(R.string.guild_tips_figure);
                    break;
                // Type 4 has no video and clears the tip. Types outside 1 to 4 leave videoRes at 0
                // and the tip text as inflated.
                case 4:
                    videoUri = null;
                    tipView.setText(null);
                    break;
            }

            if (videoRes != 0) {
                videoUri = buildVideoUri(context, videoRes);
            }
        } else {
            videoUri = null;
            tipView.setText(null);
        }

        // Playback starts only through the surface listener, so it is set up only when there is a
        // video to show.
        if (videoUri != null) {
            textureView = view.findViewById(R.id.texture);
            setupSurfaceListener();
        }


        TextView rateView = view.findViewById(R.id.tv_tips_random_number);
        Resources res = view.getResources();
        Random random = new Random();
        // nextInt(5) yields 0 to 4, giving 93 to 97. A draw of 2, for example, formats "95%" into
        // the string.
        int rateValue = 93 + random.nextInt(5);
        String rateString = String.format(res.getString(R.string.using_rate_random), rateValue + "%");
        rateView.setText(rateString);

        View closeView = view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(button -> onCloseClick(button));
        View configView = view.findViewById(R.id.tv_config);
        configView.setOnClickListener(button -> onConfigClick(button));

        ImageView animView = view.findViewById(R.id.iv_anim);
        ImageLoader.with(view.getContext())
                .load(R.mipmap.anim_click)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new CenterCrop()))
                .into(animView);

        // Tracks the show event with the type's statistic id.
        int eventID = GuideTypeNames.getStatisticId(guildType);
        EventTracker.track("main_otherguide_f000", eventID);
    }

    private void onCloseClick(View view) {
        confirmed = false;
        close();
    }

    private void onConfigClick(View view) {
        confirmed = true;
        close();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Window tweaks apply only in dialog mode: no dim, transparent background, full-screen
        // layout and no decor padding.
        if (getShowsDialog()) {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();

            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0f;
                window.setAttributes(params);
                window.setBackgroundDrawableResource(android.R.color.transparent);

                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }

            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends the guide; the dismissed flag keeps this from closing a second
        // time.
        close();
    }

    // Closes only once, also when called again from onStop
    @Override
    public void close() {
        if (!dismissed) {
            dismissed = true;
            super.close();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        int eventID = GuideTypeNames.getStatisticId(guildType);
        if (confirmed) {
            EventTracker.track("main_otherguide_a000", eventID);
        } else {
            EventTracker.track("main_otherguide_close", eventID);
        }
    }

    /**
     * stop() can throw when the player never started. The catch keeps teardown going, so the
     * player is released and the field is cleared either way.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private Uri buildVideoUri(Context context, int videoRes) {
        // The scheme, package name and numeric resource id form an android.resource URI, which
        // MediaPlayer opens through the context in setDataSource.
        String packageName = context.getPackageName();
        return Uri.parse("android.resource" + "://" +
                packageName + "/" + videoRes);
    }

    private void setupSurfaceListener() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture is wrapped in a Surface so the MediaPlayer can render into the
                // TextureView.
                playbackSurface = new Surface(surface);
                startPlayback(playbackSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The Surface made for it is released, and true lets the view release the texture.
                playbackSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void startPlayback(Surface surface) {
        // The player and its listeners are created once. Starting on prepare begins playback, and
        // restarting on completion makes the video loop.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(MediaPlayer::start);
        }

        // Skipped while already playing. Otherwise reset() returns the player to idle so a new
        // surface and data source are accepted, for example when the texture is recreated. An
        // IOException is only logged, leaving the video blank.
        if (!mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setSurface(surface);
                mediaPlayer.setDataSource(textureView.getContext(), videoUri);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning true for the back key consumes it, so back does not close the guide.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }
}
