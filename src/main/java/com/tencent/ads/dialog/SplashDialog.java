/*
 * A full-screen translucent dialog that shows one image from DrawableCache near the bottom centre
 * over a background drawable, then closes itself after 1.5 seconds. Every dismiss runs the
 * callback given to the constructor and cancels any pending timer.
 */
package com.tencent.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.a.util.DeviceInfo;
import com.tencent.ad.listener.OnCompleteCallback;
import com.tencent.ads.AdResources;
import com.tencent.ads.Logger;
import com.tencent.ads.core.util.resource.DrawableCache;

public class SplashDialog extends Dialog {

    private Context context = null;
    private Bitmap bitmap = null;
    private OnCompleteCallback dismissCallback = null;
    /**
     * Created by the first buildLayout call and kept for later shows.
     */
    private RelativeLayout container = null;
    private RelativeLayout.LayoutParams layoutParams = null;
    /**
     * The no-argument Handler uses the looper of the thread that built the dialog, so the timed
     * dismiss runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void show() {
        super.show();
        // The layout is built after super.show, and the background is set right after it.
        buildLayout();
        getWindow().setBackgroundDrawable(
                DrawableCache.getInstance(context).getDrawable(AdResources.ResourcePaths.getAdBreakTranslatePath()));

        // Closes itself after 1.5 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1500);
    }

    /**
     * Portrait gives an image of X/3 by Y/5 and landscape X/3 by Y/3, both centred horizontally
     * with a bottom margin of Y/6. For example, 1080x1920 portrait gives 360x384 with a 320
     * margin.
     */
    private void buildLayout() {
        int X, Y;
        Point size = DeviceInfo.getInstance().getScreenSize();

        X = size.x;
        Y = size.y;

        if (container == null) {
            container = new RelativeLayout(context);
        }

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        final ImageView imageView = new ImageView(context);

        if(X<Y) {
            layoutParams = new RelativeLayout.LayoutParams(
                X / 3, Y / 5);

            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(0, 0, 0, Y / 6);
            imageView.setLayoutParams(layoutParams);
        }else{
            layoutParams = new RelativeLayout.LayoutParams(
                X / 3, Y / 3);

            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(0, 0, 0, Y / 6);
            imageView.setLayoutParams(layoutParams);
        }

        DrawableCache cacheCenter = DrawableCache.getInstance(context);
        // The cache must return a BitmapDrawable: any other type throws ClassCastException, and a
        // null result throws on getBitmap, neither of which is caught here.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) cacheCenter.getDrawable(
                AdResources.ResourcePaths.getAdBreakPath());
        bitmap = bitmapDrawable.getBitmap();
        // With no bitmap, the container is shown empty over the background.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            container.addView(imageView);
            Logger.logWarn("图片已经添加至layout");
        }
        setContentView(container, rl);
        container.setVisibility(View.VISIBLE);
        // Outside touches do nothing, so only the timer or an explicit dismiss closes the splash.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The callback runs on every dismiss, whether from the timer or from an outside call; an
        // early one drops the pending timer, so it cannot dismiss again or close a later showing.
        handler.removeCallbacksAndMessages(null);
        if (dismissCallback != null) {
            dismissCallback.onComplete();
        }

    }

    /**
     * Uses the translucent full-screen no-title theme; the callback may be null, in which case
     * dismiss calls nothing.
     */
    public SplashDialog(Context context, OnCompleteCallback callback) {
        super(
                context,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.dismissCallback = callback;
    }
}
