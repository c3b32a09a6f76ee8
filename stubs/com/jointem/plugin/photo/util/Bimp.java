// Stand-in for the photo-picker plugin's com.jointem.plugin.photo.util.Bimp: the shared state
// between AlbumActivity and the screens that open it.
package com.jointem.plugin.photo.util;

import java.util.ArrayList;
import java.util.List;

public class Bimp {

    /**
     * How many images AlbumActivity lets the user tick; the opening screen sets it.
     */
    public static int max = 0;

    /**
     * Compared by the callers with the selection size; the plugin itself does not change it.
     */
    public static int customPicCount = 0;

    /**
     * The current selection. AlbumActivity starts from it and, on "done", replaces it with what
     * the user ticked.
     */
    public static final List<ImageItem> tempSelectBitmap = new ArrayList<>();
}
