/*
 * Supplies the data behind ImageViewPager: page count, image loading, tag lookup in both
 * directions, and long-press handling.
 */
package com.ixrenix.apaas.photolib.display;

import android.widget.ImageView;

interface ImageViewPagerCallback {

    int numberOfPager();

    void loadPagerImage(int index, ImageView imageView);

    Object pagerTag(int index);

    int indexOfPager(Object tag);

    void itemLongClick(int pos, ImageView img);
}
