// Stand-in for ShareSDK's OnekeyShare: shares the text and picture through Android's own share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

    /** The share sheet has no single sign-on to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
    }

    public void setTitleUrl(String titleUrl) {
        intent.putExtra("titleUrl", titleUrl);
    }

    public void setText(String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
    }

    public void setImagePath(String imagePath) {
        intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
    }

    public void setUrl(String url) {
        intent.putExtra("url", url);
    }

    public void setComment(String comment) {
        intent.putExtra("comment", comment);
    }

    public void setSite(String site) {
        intent.putExtra("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        intent.putExtra("siteUrl", siteUrl);
    }

    public void show(Context context) {
        // Opens Android's chooser instead of ShareSDK's platform grid; titleUrl, url, comment,
        // site and siteUrl are not standard Intent keys, so they only ride along as extras.
        context.startActivity(Intent.createChooser(intent, intent.getStringExtra(Intent.EXTRA_SUBJECT)));
    }
}
