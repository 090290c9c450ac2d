package com.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    private static final int MAX_SIDE = 800;

    public interface LoadImageCallback {
        void callback(Bitmap result);
    }

    /**
     * Decodes the picture at uri off the main thread, scaled down so no side much exceeds
     * MAX_SIDE, and answers on the main thread. A picture that cannot be read gets no answer.
     */
    public static void asyncLoadSmallImage(Activity activity, Uri uri, LoadImageCallback callback) {
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(options.outWidth, options.outHeight) / (double) MAX_SIDE));
                options.inJustDecodeBounds = false;
                Bitmap bitmap;
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                if (bitmap != null) {
                    activity.runOnUiThread(() -> callback.callback(bitmap));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
