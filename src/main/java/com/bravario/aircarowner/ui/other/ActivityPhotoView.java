/*
 * Loads the picture named by the url extra into the image view and closes the page on a click on
 * it.
 */
package com.bravario.aircarowner.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.util.ImageLoaderUtil;

/**
 * 图片查看页面: the picture at the "url" extra; a tap on it or back closes the page.
 */
public class ActivityPhotoView extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        ImageView imgPhoto = findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(this);
        ImageLoaderUtil.getInstance().displayImage(getIntent().getStringExtra("url"), imgPhoto);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
