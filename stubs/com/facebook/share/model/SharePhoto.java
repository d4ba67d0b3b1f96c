// Stand-in for the Facebook SDK's SharePhoto.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    private final int width;
    private final int height;

    private SharePhoto(Builder builder) {
        // Only the size is kept: the caller may recycle the bitmap once the dialog is shown.
        width = builder.bitmap != null ? builder.bitmap.getWidth() : 0;
        height = builder.bitmap != null ? builder.bitmap.getHeight() : 0;
    }

    String describe() {
        return width + "x" + height;
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
