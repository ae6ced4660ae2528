package com.brilalor.audiomanagervault.secretvault.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class RotateTransformation extends com.b.a.d.d.a.d {

    private float rotation = 0f;

    public RotateTransformation(Context context, float rotation) {
        super(context);
        this.rotation = rotation;
    }

    @Override public Bitmap a(com.b.a.d.b.a.c pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override public String a() {
        return "rotate" + rotation;
    }
}
