package com.ixrenix.quarora.display;

import android.widget.ImageView;

/** What the AI image pager asks of its screen: how many pages, their images and tags, long press. */
interface AIMigrateImageViewPagerCallback {

    int numberOfPager();

    void loadPagerImage(int index, ImageView imageView);

    Object pagerTag(int index);

    int indexOfPager(Object tag);

    void itemLongClick(int pos, ImageView img);
}
