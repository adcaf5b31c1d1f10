package com.bravario.aircarowner.util;

import android.content.Context;
import android.widget.ImageView;

import com.bravario.aircarowner.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows images through universal-image-loader, cached in memory and on disk.
 */
public class ImageLoaderUtil {

    private static ImageLoaderUtil sInstance = new ImageLoaderUtil();

    public static ImageLoaderUtil getInstance() {
        return sInstance;
    }

    public void init(Context context, String environment) {
        // An empty address or a failed load shows the portrait placeholder the layouts use.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options);
        // Debug logs everywhere but production.
        if (!"production".equals(environment)) {
            builder.writeDebugLogs();
        }
        ImageLoader.getInstance().init(builder.build());
    }

    public void displayImage(String url, ImageView imageView) {
        // A local path has no scheme; the loader needs file:// for it.
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
