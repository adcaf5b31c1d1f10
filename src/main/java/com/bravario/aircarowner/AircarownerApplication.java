/*
 * Runs once at process start to build the shared AppModel that getModel returns. It then picks the
 * log level and crash handling from the environment string and initializes the image loader with
 * that string.
 */
package com.bravario.aircarowner;

import android.app.Application;
import android.util.Log;

import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.util.CrashHandler;
import com.bravario.aircarowner.util.ImageLoaderUtil;
import com.bravario.aircarowner.util.LogUtil;

public class AircarownerApplication extends Application{

    private AppModel mModel;
    private String environment;
    
    public AppModel getModel() {
        return mModel;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        mModel = new AppModel(this);
        
        // Fixed to "production", so the beta and development branches are not taken and crash
        // handling is installed on every start.
        environment = "production";
        
        if (environment.equals("production")) {
            LogUtil.setLogLevel(Log.INFO);
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
        } else if (environment.equals("beta")) {
            LogUtil.setLogLevel(Log.DEBUG);
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
        } else { //开发版本Crash不处理
            LogUtil.setLogLevel(0);
        }
        
        // Placed after environment is assigned because the loader receives it.
        ImageLoaderUtil.getInstance().init(this, environment);
        
        LogUtil.d("AircarownerApplication", "environment: " + environment);
    }

}
