/*
 * A dialog that shows a drawable, looked up by name, at a place given as percentages of the free
 * screen space and at a size scaled from configured reference screen dimensions; tapping the image
 * asks AdManager to show the ad numbered by clickTarget. The constructor only stores values, and
 * all layout work happens in positionDialog, which show runs right after the dialog appears so its
 * window exists.
 */
package com.tencent.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.a.util.DeviceInfo;
import com.tencent.ad.AdManager;
import com.tencent.ads.Logger;
import com.tencent.util.ConfigStore;

public class PositionedImageDialog extends Dialog {
    /**
     * 0 puts the image's left edge at the screen's left, and 100 puts its right edge at the
     * screen's right; yPercent works the same way vertically.
     */
    private int xPercent = 0;
    private int yPercent = 0;
    /**
     * Sizes in reference-screen pixels; they are scaled to the real screen on each show.
     */
    private int width = 0;
    private int height = 0;
    private Context context = null;
    private String resourceName = null;
    /**
     * Parsed as an int on click, so it must hold a number.
     */
    private String clickTarget=null;

    public PositionedImageDialog(Context context, String resourceName, String clickTarget,int xPercent,
                                 int yPercent, int width, int height,
                                 int defStyleRes) {
        super(context,defStyleRes);
        this.context=context;
        this.resourceName=resourceName;
        this.width=width;
        this.height=height;
        this.xPercent=xPercent;
        this.yPercent=yPercent;
        this.clickTarget=clickTarget;


    }


    public void positionDialog() {


        try {
            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();

            int X, Y;
            Point size = DeviceInfo.getInstance().getScreenSize();

            X = size.x;
            Y = size.y;

            Logger.logDebug("X:" + X + "Y:" + Y);
            String configWidth = "";
            String configHeight = "";
            // In portrait (X < Y) the stored height is used as the reference width and the stored
            // width as the reference height, so the reference follows the current orientation.
            if (X < Y) {
                configWidth = ConfigStore.getString("screen_height", "");
                configHeight = ConfigStore.getString("screen_width", "");
            } else {
                configWidth = ConfigStore.getString("screen_width", "");
                configHeight = ConfigStore.getString("screen_height", "");
            }
            // A missing or non-numeric config value throws NumberFormatException here, which the
            // catch below logs, leaving the dialog shown with no content.
            int referenceWidth = Integer.parseInt(configWidth);
            int referenceHeight = Integer.parseInt(configHeight);


            // Scale the configured size to the current screen, from the configured values each show
            int width = this.width * X / referenceWidth;
            // Multiplying before dividing keeps integer precision; for example, height 200 with Y
            // = 1080 and a reference of 720 gives 200 * 1080 / 720 = 300.
            int height = this.height * Y / referenceHeight;

            int imgSource= getResourceId(context,resourceName,"drawable");
            // getIdentifier returns 0 for an unknown name, and the catch leaves -1: no image, no dialog.
            if(imgSource > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        context.getResources(), imgSource);
                ImageView imageView = new ImageView(context);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    Logger.logWarn("图片已经添加至layout");
                }

                // The container is always built fresh, so each show lays out a single image.
                LinearLayout container = null;
                if (container == null) {
                    container = new LinearLayout(context);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Opens the ad whose position number is clickTarget.
                                AdManager.showAd(Integer.parseInt(clickTarget));
                        }
                    });

                container.addView(imageView);

                // With TOP | LEFT gravity, wl.x and wl.y are offsets from the top-left corner.
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                // For example, xPercent 50, X 1920 and width 400 give 50 * 1520 / 100.0 = 760,
                // which centres the image horizontally.
                wl.x = (int) (xPercent * (X - width) / 100.0);
                wl.y = (int) (yPercent * (Y - height) / 100.0);

                wl.width = width;
                wl.height = height;
                window.setAttributes(wl);

                // A touch outside the image closes the dialog.
                setCanceledOnTouchOutside(true);
                setContentView(container);
            } else {
                // Without the image there is nothing to show, so the dialog closes itself.
                dismiss();
            }
        }catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, so the window attributes set in positionDialog apply to a window
        // that already exists.
        positionDialog();

    }

    /**
     * 获取资源ID
     **/
    private int getResourceId(Context context, String name, String type) {
        // The lookup uses the application context's resources and this context's package name.
        int resId = -1;
        try{
            resId = context.getApplicationContext().getResources()
                    .getIdentifier(
                            name,
                            type, context.getPackageName());
        }catch(Exception e){
            e.printStackTrace();
        }

        return resId;
    }
}
