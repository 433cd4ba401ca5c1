// Stand-in for xUtils 2's DefaultBitmapLoadCallBack: what BitmapUtils.display does with a loaded
// image (an ImageView gets it as its image, any other view as its background) or with a failure.
// Both methods are called on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class DefaultBitmapLoadCallBack<T extends View> {

    public void onLoadCompleted(T container, String uri, Bitmap bitmap) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
        if (failedDrawable == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(failedDrawable);
        } else {
            container.setBackground(failedDrawable);
        }
    }
}
