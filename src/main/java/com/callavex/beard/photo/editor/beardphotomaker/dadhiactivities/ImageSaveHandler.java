package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.graphics.Bitmap;

import io.reactivex.rxjava3.functions.Function;

// Stream function that saves the bitmap through the owning activity.
public final class ImageSaveHandler implements Function<Boolean, Boolean> {

    public final dadhifoldActivity activity;
    public final Bitmap bitmap;

    public ImageSaveHandler(dadhifoldActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final Boolean apply(Boolean status) {
        // The incoming value is returned unchanged after the save.
        activity.saveBitmap(bitmap, status);
        return status;
    }
}
