package com.bravario.aircarowner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Decodes a picture resource as RGB_565, half the memory of the default ARGB_8888.
     */
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Writes the picture at srcPath as a JPEG at outPath, lowering the quality by 10 until it is
     * no larger than maxSizeKB kilobytes (or the quality reaches 0). The source file is deleted
     * afterwards when deleteSrc is true.
     *
     * @throws IOException when the source can't be decoded or the output can't be written
     */
    public static void compressAndGenImage(String srcPath, String outPath, int maxSizeKB,
            boolean deleteSrc) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            throw new IOException("can't decode image: " + srcPath);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while (os.size() > maxSizeKB * 1024 && quality > 0) {
            os.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        FileOutputStream fos = new FileOutputStream(outPath);
        fos.write(os.toByteArray());
        fos.close();
        if (deleteSrc) {
            new File(srcPath).delete();
        }
    }
}
