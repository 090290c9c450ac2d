package com.galrorio.camera;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.galrorio.ui.MainActivity_xm;

/**
 * The system picture picker stands for the camera; the picked picture opens MainActivity_xm.
 */
public class CameraManager {
    private static final int REQUEST_PICK = 2001;
    private static final CameraManager INST = new CameraManager();

    public static CameraManager getInst() {
        return INST;
    }

    public void openCamera(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQUEST_PICK);
    }

    /**
     * Called by BaseActivity with every activity result; only the picker's is taken.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            activity.startActivity(new Intent(activity, MainActivity_xm.class).setData(data.getData()));
        }
    }
}
