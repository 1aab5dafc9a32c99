/*
 * A full-screen image browser. It reads a list of image path strings from the launching intent and
 * shows them as zoomable PhotoViews in a ViewPager whose adapter loops through them endlessly. The
 * user can delete the image on screen, which removes it from the list and passes its path to
 * FileUtil.deleteDirOrFile. A page-scroll listener keeps the "n/total" label and the delete
 * button's visibility in step with the current position. When the activity finishes, it returns
 * the remaining list and the camera type as its result.
 */
package net.dalrezo.aidetect.ui.imagebrowse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.photoview.PhotoView;
import net.dalrezo.aidetect.ui.camera.MixCameraActivity;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.XwTimeUtils;

public class ImageBrowseActivity extends AppCompatActivity {
    private ViewPager viewPager;
    public static final String IMAGE_BROWSE_LIST = "image.browse.list";
    public static final String CAMERA_TYPE = "camera.type";
    /**
     * Passed to setResult as the result code, so callers read it from resultCode rather than
     * requestCode.
     */
    public static final int IMAGE_BROWSE_RESULT_CODE = 1001;
    private AppCompatButton btnDelete;
    private TextView tvPosition;
    /**
     * Is -1 when the intent has no CAMERA_TYPE extra. It is compared with the MixCameraActivity
     * constants to decide whether the delete button shows.
     */
    private int cameraType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        initView();
        initData(viewPager);
    }

    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        btnDelete = findViewById(R.id.btn_delete);
        AppCompatTextView tvBack = findViewById(R.id.tv_back);
        tvPosition = findViewById(R.id.tv_position);
        // Keeps up to three pages on each side of the current one alive, so swiping does not
        // rebuild nearby PhotoViews.
        viewPager.setOffscreenPageLimit(3);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    SamplePagerAdapter adapter = (SamplePagerAdapter) viewPager.getAdapter();
                    int currentItem = viewPager.getCurrentItem();
                    // Deletion goes ahead only when XwTimeUtils.isFastTakePhotoClick() returns
                    // true, so a press it rejects leaves the list untouched.
                    if (adapter != null && XwTimeUtils.isFastTakePhotoClick()) {
                        adapter.deleteCurrentPage(currentItem);
                    }
                    // Clears the position label once no images remain, since the label would
                    // otherwise keep showing the last count.
                    if (adapter.getImageList().isEmpty()) {
                        tvPosition.setText(null);
                    }
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageBrowseActivity.this.onBack();
            }
        });
    }

    private void onBack() {
        if (!isFinishing()) {
            finish();
        }
    }

    private void initData(ViewPager viewPager) {
        if (this.getIntent() != null) {
            ArrayList<String> imageList = this.getIntent().getStringArrayListExtra(IMAGE_BROWSE_LIST);
            cameraType = this.getIntent().getIntExtra(CAMERA_TYPE, -1);
            SamplePagerAdapter adapter = new SamplePagerAdapter(this);
            adapter.setImageList(imageList);
            viewPager.setAdapter(adapter);
            // Starts on a pager index equal to the list size so the user can swipe both ways. With
            // three images, index 3 maps to 3 % 3 = 0, the first image, which matches the "1/"
            // label below.
            viewPager.setCurrentItem(imageList.size());
            if (tvPosition != null) {
                tvPosition.setText("1/" + imageList.size());
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    SamplePagerAdapter adapter = (SamplePagerAdapter) viewPager.getAdapter();
                    int size = 0;

                    if (adapter != null) {
                        size = adapter.getImageList().size();
                    }
                    if (size > 0) {
                        // Turns the unbounded pager position into a one-based index. For example,
                        // position 4 with 3 images shows "2/3".
                        tvPosition.setText(position % size + 1 + "/" + size);
                        // For the splice camera the delete button is only shown on the last page
                        if (cameraType == MixCameraActivity.CAMERA_TYPE_SPLICE) {
                            // The index (position + 1) % size is 0 only on the last image of each
                            // loop. With 3 images, that is positions 2, 5, 8, and so on.
                            btnDelete.setVisibility((position + 1) % size == 0 ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        tvPosition.setText(null);
                        btnDelete.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Sets the delete button's visibility before any scroll callback. It is visible for
            // the single camera type or when there is more than one image.
            btnDelete.setVisibility(cameraType == MixCameraActivity.CAMERA_TYPE_SINGLE || imageList.size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the result before the real finish whenever an adapter exists, so both back and system
     * finishes report the list. If the list is empty, the list extra is left out, and the caller
     * gets only CAMERA_TYPE.
     */
    @Override
    public void finish() {
        if (viewPager != null) {
            SamplePagerAdapter adapter = (SamplePagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                ArrayList<String> imageList = adapter.getImageList();
                Intent intent = new Intent();
                if (!imageList.isEmpty()) {
                    intent.putStringArrayListExtra(IMAGE_BROWSE_LIST, imageList);
                }
                intent.putExtra(CAMERA_TYPE, cameraType);
                setResult(IMAGE_BROWSE_RESULT_CODE, intent);
            }
        }
        super.finish();
    }


    /**
     * Serves an endless sequence of pages. Each pager position maps onto the shared list by
     * modulo, and each page is a new PhotoView loaded from its path parsed as a Uri.
     */
    static class SamplePagerAdapter extends PagerAdapter {
        private Activity activity;
        private ArrayList<String> imageList = new ArrayList<>();

        public SamplePagerAdapter(ImageBrowseActivity imageBrowseActivity) {
            this.activity = imageBrowseActivity;
        }

        @Override
        public int getCount() {
            // A practically endless count lets the pager wrap around; the real list size is
            // applied by modulo in instantiateItem and deleteCurrentPage.
            return Integer.MAX_VALUE;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // With no images there is nothing to show, so no view is created or added.
            if (activity == null || imageList.isEmpty()) {
                return null;
            }
            position = position % imageList.size();
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageURI(Uri.parse(imageList.get(position)));
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live
            // page, so after a deletion the pages remap to the shorter list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Maps the pager position to a list index the same way instantiateItem does, deletes that
         * file, drops its entry and refreshes the pages.
         */
        public void deleteCurrentPage(int position) {
            if (imageList.isEmpty()) {
                return;
            }
            position = position % imageList.size();
            if (imageList.size() > position) {
                String currentPath = imageList.get(position);
                FileUtil.deleteDirOrFile(new File(currentPath));
                imageList.remove(position);
                notifyDataSetChanged();
            }
        }

        public void setImageList(ArrayList<String> list) {
            // Keeps the given list itself, so deletions change the list the activity later returns
            // in finish.
            this.imageList = list;
        }

        public ArrayList<String> getImageList() {
            return imageList;
        }
    }
}
