/*
 * Loads the car brand and model config bundled as a JSON asset and parses it into a CarBrandModel.
 * loadFromAssets opens the asset and hands the stream to readStream, which copies it byte by byte
 * into a string. Any open or read failure turns into an empty string, which getCarBrandModel then
 * returns as null.
 */
package com.bravario.aircarowner.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.bravario.aircarowner.bean.CarBrandModel;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class AssetsUtil {
    /**
     * Reads one byte per call until -1; an IOException partway through returns "" and drops what
     * was read. toString() decodes the bytes with the platform default charset.
     */
    private static String readStream(InputStream is) {
        String result = "";
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bos.write(i);
                i = is.read();
            }
            result = bos.toString();
        } catch (IOException e) {
        }
        return result;
    }

    private static String loadFromAssets(Context context, String fileName) {
        AssetManager am = context.getAssets();
        String result = "";
        // 定义一个输入流
        InputStream inputStream = null;
        try {
            // Any exception here, including a missing asset file, leaves result as "".
            inputStream = am.open(fileName);
            result = readStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
        }
        return result;
    }

    public static CarBrandModel getCarBrandModel(Context context) {
        String modelStr = loadFromAssets(context, "default_car_model_config.json");
        CarBrandModel model = null;
        // An empty string means the asset could not be read and gives null without parsing; a
        // parse error inside GsonUtil also gives null.
        if (!modelStr.isEmpty()) {
            Type type = new TypeToken<CarBrandModel>() {
            }.getType();
            model = GsonUtil.fromJson(modelStr,type);
        }
        return model;
    }

}
