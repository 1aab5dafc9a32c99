/*
 * Shows one album's photos in a grid so the user can pick some. The album is taken from
 * AlbumDataStoreUtil, while the limits and localized texts come from the intent. The album is
 * handed to AlbumChoiceAdapter, which reports each toggle back through the listener: validate
 * blocks new checks once the limit is reached, and onSelected either updates the counter in multi
 * mode or submits at once in single mode. Submitting stores a copy of the album back in
 * AlbumDataStoreUtil and returns Tag_submit. The back key instead clears every selection and
 * finishes without setting a result.
 */
package com.ixrenix.apaas.photolib.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrenix.apaas.photolib.util.AlbumDataStoreUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumChoiceActivity extends AppCompatActivity {

    private GridView gridview;
    private AlbumIndexItem album;
    private TextView selectedTotalText;
    private Button btnSubmit;
    private int maxLimit;
    private int selectedTotal;
    private int unSelectedTotal;
    private AlbumChoiceAdapter adapter;
    private View layoutSubmit;
    private String[] mlTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_albumchoice);

        /**
         * 设置导航图标和点击返回按钮监听
         */
        Toolbar mToolbar = ((Toolbar)findViewById(R.id.my_toolbar));
        if (mToolbar!=null){
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.img_nav_left_white));
             mToolbar.setTitleTextColor(Color.WHITE);
        }

        // Entries 5, 6 and 7 of this array supply the title, the counter template and the limit
        // message; when the array is absent or empty, built-in defaults are used.
        this.mlTexts = getIntent().getStringArrayExtra("mlTexts");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (mlTexts!=null && mlTexts.length>0){
            getSupportActionBar().setTitle(mlTexts[5]);
        }else{
            getSupportActionBar().setTitle("选择照片");
        }

        selectedTotalText = findViewById(R.id.album_choice_selectedTotal);
        gridview = findViewById(R.id.album_choice_gridview);
        btnSubmit = findViewById(R.id.album_choice_submit);
        layoutSubmit = findViewById(R.id.album_choice_submitlayout);

        // The stored album is read and then cleared, so this screen holds it alone until back()
        // puts a copy back.
        this.album = AlbumDataStoreUtil.Companion.getAlbumData();
        AlbumDataStoreUtil.Companion.resetAlbumData();

        // Defaulting to 1 puts the screen in single-choice mode; only a value above 1 enables
        // checkboxes and the submit bar.
        maxLimit = getIntent().getIntExtra(AlbumIntentTag.Tag_maxLimit,1);
        selectedTotal = getIntent().getIntExtra(AlbumIntentTag.Tag_selectedTotal,0);
        // Acts as the upper bound in validate and as the second number in the counter text.
        unSelectedTotal = getIntent().getIntExtra(AlbumIntentTag.Tag_unSelectedTotal,0);

        // Single mode needs no submit bar, because the first tap already submits.
        layoutSubmit.setVisibility(maxLimit>1?View.VISIBLE:View.GONE);

        adapter = new AlbumChoiceAdapter(this, this.album, (maxLimit>1));
        gridview.setAdapter(adapter);//为GridView设置适配器

        if (mlTexts!=null && mlTexts.length>0){
            selectedTotalText.setText(MultiLanguageKt.translate(mlTexts[6],selectedTotal+"",unSelectedTotal+""));
        }else{
            selectedTotalText.setText(MultiLanguageKt.translate("已选择\\(var) / \\(var)",selectedTotal+"",unSelectedTotal+""));
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(true);
            }
        });
        btnSubmit.setText(MultiLanguageKt.translate("完成"));

        // Both callbacks read and change selectedTotal, so the counter text and the limit check
        // always see the same count.
        adapter.setOnCheckBoxSelectedListener(new AlbumChoiceAdapter.OnCheckBoxSelectedListener() {
            @Override
            public void onSelected(int position, boolean isCheck) {
                // A maxLimit of 0 or less matches neither branch, so taps then change nothing
                // here.
                if (AlbumChoiceActivity.this.maxLimit > 1){
                    if (isCheck){
                        selectedTotal++;
                    }else{
                        selectedTotal--;
                    }
                    if (mlTexts!=null && mlTexts.length>0){
                        selectedTotalText.setText(MultiLanguageKt.translate(mlTexts[6],selectedTotal+"",unSelectedTotal+""));
                    }else{
                        selectedTotalText.setText(MultiLanguageKt.translate("已选择\\(var) / \\(var)",selectedTotal+"",unSelectedTotal+""));
                    }
                }else if(AlbumChoiceActivity.this.maxLimit == 1){
                    // The adapter has already marked the tapped item selected, so submitting right
                    // away returns just that choice.
                    back(true);
                }
            }
            @Override
            public boolean validate(boolean isCheck) {
                // Unchecking is always allowed. Example: selectedTotal 2 and unSelectedTotal 3
                // lets one more check through (2<3, becoming 3); the next is refused (3>=3) with a
                // toast.
                if (isCheck){
                    if (selectedTotal >= unSelectedTotal){
                        if (mlTexts!=null && mlTexts.length >0){
                            Toast.makeText(AlbumChoiceActivity.this, MultiLanguageKt.translate(mlTexts[7],unSelectedTotal+""), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(AlbumChoiceActivity.this, MultiLanguageKt.translate("你最多只能同时选择\\(var)张照片",unSelectedTotal+""), Toast.LENGTH_SHORT).show();
                        }
                        return  false;
                    }else{
                        return true;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware back key reaches this path; the toolbar arrow calls onBackPressed
        // directly and keeps the selections.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            updateAlbumStatus();
            return  false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    private void back(boolean isSubmit){
        Intent resultOkIntent = new Intent();

        // The new list holds the same AlbumPhotoItem objects, so the selection flags set through
        // the adapter reach the caller with the copy.
        List<AlbumPhotoItem> bitList = new ArrayList<>();
        for (AlbumPhotoItem ap: album.getBitList()) {
            bitList.add(ap);
        }
        AlbumIndexItem ai = new AlbumIndexItem();
        ai.setBitList(bitList);
        ai.setBitmap(album.getBitmap());
        ai.setCount(album.getCount());
        ai.setDir_id(album.getDir_id());
        ai.setName(album.getName());
        ai.setSelected(album.isSelected());
        AlbumDataStoreUtil.Companion.setAlbumData(ai);
        resultOkIntent.putExtra(AlbumIntentTag.Tag_submit,isSubmit);
        this.setResult(Activity.RESULT_OK, resultOkIntent);
        finish();
    }

    private void updateAlbumStatus(){
        // The items are shared with the adapter and the stored album, so clearing their flags
        // undoes every pick made on this screen.
        for (AlbumPhotoItem ap: album.getBitList()) {
            if (ap.isSelect()){
                ap.setSelect(false);
            }
        }
        selectedTotal = 0;
        if (mlTexts!=null && mlTexts.length>0){
            selectedTotalText.setText(MultiLanguageKt.translate(mlTexts[6],selectedTotal+"",unSelectedTotal+""));
        }else{
            selectedTotalText.setText(MultiLanguageKt.translate("已选择\\(var) / \\(var)",selectedTotal+"",unSelectedTotal+""));
        }
        finish();
    }
}
