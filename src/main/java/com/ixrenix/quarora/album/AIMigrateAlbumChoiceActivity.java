/*
 * Lets the user pick photos from one album. onCreate takes the album out of AlbumDataStoreUtil,
 * clears the store, and shows the album's photos in a grid through AlbumChoiceAdapter. The adapter
 * asks validate before a check and reports each change through onSelected, which keeps
 * selectedTotal and the counter text in step. Submitting calls back(true), which puts a copy of
 * the album into the store and returns RESULT_OK with "submit". The system back key instead clears
 * every selection and finishes without setting a result.
 */
package com.ixrenix.quarora.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.photolib.album.AlbumChoiceAdapter;
import com.ixrenix.apaas.photolib.album.AlbumIndexItem;
import com.ixrenix.apaas.photolib.album.AlbumPhotoItem;
import com.ixrenix.apaas.photolib.util.AlbumDataStoreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个相册选图界面
 *
 */
public class AIMigrateAlbumChoiceActivity extends AppCompatActivity {

    private TextView selectedTotalText;
    private GridView gridview;
    private Button btnSubmit;
    private View layoutSubmit;

    private AlbumChoiceAdapter adapter;

    /**
     * Taken from the shared store in onCreate. The adapter, back and updateAlbumStatus all work on
     * this same object.
     */
    private AlbumIndexItem album;

    // 选择上限，大于1时允许多选
    private int maxLimit;
    // 已选数量
    private int selectedTotal;
    // 未选择总数
    private int unSelectedTotal;
    // 国际化文本
    private String[] mlTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_migrate_albumchoice);

        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        if(null != mToolbar) {
            setSupportActionBar(mToolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.img_nav_left_white));
            mToolbar.setTitleTextColor(Color.WHITE);

        }

        // When present and non-empty, the array is read at index 5 (title), 6 (counter format) and
        // 7 (limit toast), so it needs at least eight entries.
        mlTexts = getIntent().getStringArrayExtra("mlTexts");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (mlTexts != null && mlTexts.length > 0) {
            getSupportActionBar().setTitle(mlTexts[5]);

        } else {
            getSupportActionBar().setTitle("选择照片");

        }

        selectedTotalText = findViewById(R.id.album_choice_selectedTotal);
        gridview = findViewById(R.id.album_choice_gridview);
        btnSubmit = findViewById(R.id.album_choice_submit);
        layoutSubmit = findViewById(R.id.album_choice_submitlayout);

        // The album must be read before the store is reset; after the reset only this activity
        // holds it, until back writes a copy back.
        album = AlbumDataStoreUtil.Companion.getAlbumData();
        AlbumDataStoreUtil.Companion.resetAlbumData();

        // With the extras missing, the limit defaults to 1 (single pick, submit bar hidden) and
        // both counts default to 0.
        maxLimit = getIntent().getIntExtra("maxLimit",1);;
        selectedTotal = getIntent().getIntExtra("selectedTotal",0);;
        unSelectedTotal = getIntent().getIntExtra("unSelectedTotal",0);;

        // 是否多選
        layoutSubmit.setVisibility(maxLimit > 1 ? View.VISIBLE : View.GONE);

        adapter = new AlbumChoiceAdapter(this, album, maxLimit > 1);
        gridview.setAdapter(adapter);
        if (mlTexts != null && mlTexts.length > 0) {
            // Each literal \(var) placeholder becomes %d; the first receives selectedTotal and the
            // second unSelectedTotal. With 2 and 9, the fallback reads "已选择 2 / 9".
            selectedTotalText.setText(String.format(mlTexts[6].replace("\\(var)", "%d"), selectedTotal, unSelectedTotal));

        } else {
            selectedTotalText.setText(String.format("已选择 %d / %d", selectedTotal, unSelectedTotal));

        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(true);
            }
        });

        adapter.setOnCheckBoxSelectedListener(new AlbumChoiceAdapter.OnCheckBoxSelectedListener() {
            @Override
            public boolean validate(boolean isChecked) {
                if (isChecked) {
                    if (selectedTotal < unSelectedTotal) {
                        return true;
                    } else {
                        if (mlTexts != null && mlTexts.length > 0) {
                            Toast.makeText(AIMigrateAlbumChoiceActivity.this, String.format(mlTexts[7].replace("\\(var)", "%d"), unSelectedTotal), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(AIMigrateAlbumChoiceActivity.this, String.format("你最多只能同时选择%d张照片", unSelectedTotal), Toast.LENGTH_SHORT).show();

                        }
                        return false;
                    }
                } else {
                    return true;
                }
            }

            @Override
            public void onSelected(int position, boolean isChecked) {
                if (maxLimit > 1) {
                    if (isChecked) {
                        selectedTotal += 1;
                    } else {
                        selectedTotal -= 1;
                    }

                    if (mlTexts != null && mlTexts.length > 0) {
                        selectedTotalText.setText(String.format(mlTexts[6].replace("\\(var)", "%d"), selectedTotal, unSelectedTotal));

                    } else {
                        selectedTotalText.setText(String.format("已选择 %d / %d", selectedTotal, unSelectedTotal));

                    }

                } else if (maxLimit == 1) {
                    back(true);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 系统back键
        if(keyCode == KeyEvent.KEYCODE_BACK){
            updateAlbumStatus();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Both callers pass true. The list is new, but it holds the same AlbumPhotoItem objects, so
     * their selected flags carry over to the stored copy.
     */
    private void back(boolean submit) {
        Intent intent = new Intent();

        // 将相册数据复制后回写到数据存储中
        List<AlbumPhotoItem> bitList = new ArrayList<>();
        AlbumIndexItem indexItem = new AlbumIndexItem();
        for(AlbumPhotoItem photoItem:album.getBitList()){
            bitList.add(photoItem);
        }
        indexItem.setBitList(bitList);
        indexItem.setBitmap(album.getBitmap());
        indexItem.setCount(album.getCount());
        indexItem.setDir_id(album.getDir_id());
        indexItem.setName(album.getName());
        indexItem.setSelected(album.isSelected());

        AlbumDataStoreUtil.Companion.setAlbumData(indexItem);

        intent.putExtra("submit", submit);

        setResult(RESULT_OK, intent);

        finish();
    }

    private void updateAlbumStatus() {
        // 取消所有图片的选中状态
        for(AlbumPhotoItem photoItem :album.getBitList()){
            if(photoItem.isSelect())
                photoItem.setSelect(false);
        }

        selectedTotal = 0;

        if (mlTexts != null && mlTexts.length > 0) {
            selectedTotalText.setText(String.format(mlTexts[6].replace("\\(var)", "%d"), selectedTotal, unSelectedTotal));

        } else {
            selectedTotalText.setText(String.format("已选择 %d / %d", selectedTotal, unSelectedTotal));

        }

        finish();
    }

}
