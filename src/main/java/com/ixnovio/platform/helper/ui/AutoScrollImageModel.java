/*
 * Pairs a banner bitmap with a package name string. recycle frees the bitmap's pixel memory and
 * clears the reference, so getImageSrc then returns null and a second call does nothing.
 */
package com.ixnovio.platform.helper.ui;

import android.graphics.Bitmap;

public class AutoScrollImageModel {

    private Bitmap imageSrc;
    private String packageName;

    public AutoScrollImageModel(Bitmap bitMap, String packageName) {
        imageSrc = bitMap;
        this.packageName = packageName;
    }

    public Bitmap getImageSrc() {
        return imageSrc;
    }

    public String getPackageName() {
        return packageName;
    }

    public void recycle() {
        if (imageSrc != null) {
            imageSrc.recycle();
            imageSrc = null;
        }
    }

    public void setImageSrc(Bitmap bmp) {
        this.imageSrc = bmp;
    }

    public void setPackageName(String pkName) {
        packageName = pkName;
    }

}
