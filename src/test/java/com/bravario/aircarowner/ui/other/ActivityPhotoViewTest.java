/*
 * Sends a generated 40x30 PNG through UploadAction to the test server as the user's portrait, then
 * opens ActivityPhotoView on the URL the upload returned. The shown bitmap must keep the original
 * size, which proves the picture was compressed, uploaded, served and decoded. A tap on the image
 * then closes the viewer.
 */
package com.bravario.aircarowner.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.TestSupport;
import com.bravario.aircarowner.model.action.FileUploadListener;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.action.UploadAction;
import com.bravario.aircarowner.testsupport.AppTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ActivityPhotoViewTest {

    /**
     * A recorder that also satisfies FileUploadListener so it can be attached to UploadAction;
     * progress reports are ignored because only completion is awaited.
     */
    private static class UploadRecorder extends TestSupport.Recorder implements FileUploadListener {
        @Override
        public void onProgress(int progress, Operation operation) {
        }
    }

    @Test
    public void anUploadedPictureLoadsFromTheServerIntoThePhotoView() throws Exception {
        TestSupport.registerUser("secret1");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
        // The desktop ImageIO writer produces a real PNG file in the app's cache directory, and
        // the upload reads it from there by path.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        UploadAction uploadAction = TestSupport.model().getUploadAction();
        UploadRecorder recorder = new UploadRecorder();
        uploadAction.attach(recorder);
        // The operation tag passed here is the one recorder.await matches on below.
        uploadAction.uploadUserPortrait(picture.getPath(), Operation.UploadAction_uploadUserPortrait);
        recorder.await(Operation.UploadAction_uploadUserPortrait);
        String url = uploadAction.getUrl();
        // The URL must point at the local server on the port it picked, under /carapp/files/, and
        // the URL itself is the failure message.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + AppTestRunner.SERVER.port() + "/carapp/files/"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPhotoView.class).putExtra("url", url);
        ActivityPhotoView photo = Robolectric.buildActivity(ActivityPhotoView.class, intent).setup().get();
        ImageView image = photo.findViewById(R.id.img_photo);
        // The viewer loads the image asynchronously, so the drawable is polled until it is set.
        TestSupport.waitUntil(() -> image.getDrawable() != null);
        // The 40x30 picture made the whole trip: compressed, uploaded, served and decoded.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        // A tap anywhere on the image finishes the viewer.
        image.performClick();
        assertTrue(photo.isFinishing());
    }
}
