// Stand-in for the photo-picker plugin's com.jointem.plugin.photo.util.ImageItem: one picked
// image, known by its file path (album picks) or by its bitmap (camera shots).
package com.jointem.plugin.photo.util;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {

    private String imagePath;
    private Bitmap bitmap;

    public ImageItem() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * An album pick has no bitmap until it is asked for; it is then read, down-sampled, from its
     * file.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            bitmap = Util.getSmallBitmap(imagePath);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeParcelable(bitmap, flags);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            ImageItem item = new ImageItem();
            item.imagePath = in.readString();
            item.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            return item;
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
