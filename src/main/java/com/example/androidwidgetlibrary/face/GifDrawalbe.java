/*
 * Builds a looping AnimationDrawable from a GIF raw resource by decoding it with GifHelper and
 * adding every frame for 500 ms each, then sizes it to the face_size dimension so it fits inline
 * in text. A resource that yields no frames leaves the drawable empty and without bounds.
 */
package com.example.androidwidgetlibrary.face;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.example.androidwidgetlibrary.R;

import java.io.InputStream;

public class GifDrawalbe extends AnimationDrawable {
    public GifDrawalbe(Context context, int resId) {
        GifHelper gifHelper = new GifHelper();
        InputStream is = context.getResources().openRawResource(resId);
        gifHelper.read(is);
        if (gifHelper.getFrameCount() > 0) {
            BitmapDrawable bd = new BitmapDrawable(null, gifHelper.getImage());
            addFrame(bd, 500);
            for (int i = 1; i < gifHelper.getFrameCount(); i++) {
                BitmapDrawable bitmapdrawable = new BitmapDrawable(null, gifHelper.nextBitmap());
                addFrame(bitmapdrawable, 500);
            }
            setOneShot(false);


            int size = context.getResources().getDimensionPixelSize(R.dimen.face_size);
            setBounds(0, 0, size, size);
            bd.setBounds(0, 0, size, size);
            invalidateSelf();
        }
    }
}
