package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import br.com.ixbevik.mobitrainer.Config;

/**
 * Loads an image from a url into an ImageView of a list row, off the UI thread, with a disk cache
 * in filesDir + Config.POSTER_FOLDER_TREINEE named by url.hashCode().
 */
public class YouTubeDownloadImagemUtil {

    private static final String TAG = "YouTubeDownloadImagemUtil";

    private final File cacheDir;

    public YouTubeDownloadImagemUtil(Context context) {
        // getPath() has no trailing separator, so the joined path relies on the folder constant
        // starting with one.
        cacheDir = new File(context.getFilesDir().getPath() + Config.POSTER_FOLDER_TREINEE);
    }

    /**
     * Shows the placeholder, then the image once loaded. Rows are recycled, so the image is set
     * only if the ImageView's tag still holds this url. extra is not used (callers pass null).
     */
    public void download(Context context, final String url, final ImageView imageView, final ProgressBar progress,
                         Object extra, int placeholder) {
        imageView.setImageResource(placeholder);
        // The tag is set before any early return, so a task still running for the row's former url
        // drops its result.
        imageView.setTag(url);
        if (url == null || url.isEmpty()) {
            progress.setVisibility(View.GONE);
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // The thread pool lets rows load side by side; execute() would run them one at a time.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return load(url);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A newer download for this row now owns the progress bar, so it is left as is.
                if (!url.equals(imageView.getTag())) return;
                progress.setVisibility(View.GONE);
                if (bitmap != null) imageView.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Bitmap load(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        // A cached file is used as it stands: no expiry, and if it no longer decodes the result is
        // null with no new download.
        if (file.exists()) return BitmapFactory.decodeFile(file.getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // An error status makes getInputStream throw, which ends in the catch below.
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                // The whole body is read into memory first, so a read error drops it all and
                // nothing is decoded or cached.
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                in.close();
            } finally {
                connection.disconnect();
            }
            byte[] data = bytes.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Só guarda no cache o que é uma imagem
            if (bitmap != null) {
                cacheDir.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            return bitmap;
        } catch (IOException e) {
            // Logged even with Config.DEBUG off; the caller then keeps the placeholder.
            UtilLog.LOGE(TAG, "Falha ao baixar " + url, e);
            return null;
        }
    }
}
