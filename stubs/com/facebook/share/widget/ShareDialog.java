/*
 * Stand-in for the Facebook SDK's share dialog: not the real SDK; it shows nothing. Every content
 * given to show() is kept in the public list below (its photos' bitmaps and its hashtag) for tests
 * to read, and logged. canShow answers the public flag showable (a test may clear it).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    /** Every content shown, in order. */
    public static final List<SharePhotoContent> shown = Collections.synchronizedList(new ArrayList<SharePhotoContent>());

    /** What canShow answers: true unless a test stands for a device that cannot share. */
    public static volatile boolean showable = true;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Any content type can be shown while showable: the stand-in needs no app to share through. */
    public static boolean canShow(Class<?> contentType) {
        return showable;
    }

    public void show(SharePhotoContent content) {
        shown.add(content);
        Log.i("ShareDialog", "show " + content.getPhotos().size() + " photo(s), hashtag "
                + (content.getShareHashtag() == null ? null : content.getShareHashtag().getHashtag())
                + " from " + activity);
    }
}
