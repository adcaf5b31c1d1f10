/*
 * Splash screen that shows the welcome image and starts a location request through the shared
 * LocationAction. After one second it closes itself and opens the main screen.
 */
package com.bravario.aircarowner.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.LocationAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.ui.BaseActivity;
import com.bravario.aircarowner.util.ImageUtil;

public class ActivityWelcome extends BaseActivity {
    private Handler mHandler;
    private LocationAction mLocationAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ImageView imgWelcome = findViewById(R.id.img_welcome);
        Bitmap bitmap = ImageUtil.readBitmap(this, R.mipmap.welcome_page);
        imgWelcome.setImageBitmap(bitmap);

        mLocationAction = mAppModel.getLocationAction();
        // Nothing here waits for the location result; the main screen opens after the fixed delay
        // either way.
        mLocationAction.startLocation(Operation.LocationAction_startLocation);

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing the splash keeps it out of the back stack, so back from the main
                // screen does not return here.
                finish();
                startActivity(new Intent(ActivityWelcome.this, ActivityMain.class));
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early cancels the pending launch of the main screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
