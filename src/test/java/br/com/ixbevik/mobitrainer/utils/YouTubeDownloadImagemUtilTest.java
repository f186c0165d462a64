/*
 * Checks that the image downloader, given a PNG already in its cache folder, puts the bitmap into
 * an ImageView only if the view's tag still names the requested URL when the result reaches the
 * main thread.
 */
package br.com.ixbevik.mobitrainer.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import br.com.ixbevik.mobitrainer.Config;

@RunWith(RobolectricTestRunner.class)
public class YouTubeDownloadImagemUtilTest {

    @Test
    public void showsTheCachedImageOnlyWhileTheRowStillShowsItsUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://images.example/aluno.png";
        File cache = new File(app.getFilesDir().getPath() + Config.POSTER_FOLDER_TREINEE);
        cache.mkdirs();
        // The file is named after the URL's hashCode, which is the cache key this test expects the
        // downloader to look up, so no network is needed.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "" + url.hashCode()))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Runs AsyncTask background work inline, so only the main-looper delivery stays pending
        // until idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        YouTubeDownloadImagemUtil downloader = new YouTubeDownloadImagemUtil(app);
        ImageView image = new ImageView(app);
        ProgressBar progress = new ProgressBar(app);

        downloader.download(app, url, image, progress, null, android.R.color.darker_gray);
        // Retagging before idle() mimics a recycled row, so the stale result must leave the
        // placeholder ColorDrawable in place.
        image.setTag("http://images.example/outro.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(image.getDrawable() instanceof ColorDrawable);

        downloader.download(app, url, image, progress, null, android.R.color.darker_gray);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }
}
