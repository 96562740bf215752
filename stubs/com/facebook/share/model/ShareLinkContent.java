/*
 * Stand-in for the Facebook SDK's share model (link content): not the real SDK; the code only
 * names the class (ShareDialog.canShow(ShareLinkContent.class)).
 */
package com.facebook.share.model;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }
}
