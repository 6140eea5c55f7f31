// Stand-in for Android-Image-Cropper's CropImage: start() asks the system image picker for a picture
// (no crop screen), and getActivityResult gives the picked uri back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The picked image of a result intent, or null when the intent holds none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || data.getData() == null)
            return null;
        return new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private ActivityBuilder() {
        }

        public void start(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri) {
            super(uri);
        }
    }
}
