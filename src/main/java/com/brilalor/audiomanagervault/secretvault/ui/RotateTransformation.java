/*
 * Rotates each bitmap Glide loads by a fixed angle in degrees. The angle is part of the disk cache
 * key, so results for different angles are cached apart.
 */
package com.brilalor.audiomanagervault.secretvault.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class RotateTransformation extends BitmapTransformation {

    private float rotation = 0f;

    public RotateTransformation(Context context, float rotation) {
        super();
        this.rotation = rotation;
    }

    @Override public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        // The output keeps the rotated source's size, with width and height swapped at 90 degrees,
        // and ignores outWidth and outHeight. Filtering is on.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        // For example, a rotation of 90 adds the key text "rotate90.0".
        messageDigest.update(("rotate" + rotation).getBytes(Charset.forName("UTF-8")));
    }
}
