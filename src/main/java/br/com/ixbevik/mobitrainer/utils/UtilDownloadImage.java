/*
 * Downloads a profile image over HTTP, sizes it for the screen density reported by UtilDisplay and
 * saves it as a PNG under the app's internal files directory. Saved images can be read back as
 * Bitmaps. download creates the images folder and dispatches on the download type to
 * downloadImageprofile, which creates the profile subfolder and builds the target path.
 * downloadBitmap does the request, decoding and writing; failures are only logged and nothing is
 * returned to the caller.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class UtilDownloadImage {
    private static final String TAG   = "UtilDownloadImage";

    /*caminho da pasta imagens dentro do storage*/
    public static final String INTERNAL_FOLDER_IMAGES         = "images";

    /*caminho da pasta profile dentro de imagens*/
    public static final String INTERNAL_FOLDER_IMAGES_PROFIEL = "images/profile/";

    /*tipos de download*/
    public static final int DOWNLOAD_PERFIL = 1;



    /**
     * Wraps the response stream so that skip keeps going until the requested count is skipped or
     * the stream ends, because a single skip call on the wrapped stream may stop short while
     * BitmapFactory.decodeStream reads it.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // When the underlying skip makes no progress, reading one byte tells a stalled
                // stream from its end. A byte read counts as one skipped; -1 ends the loop with
                // the shorter total.
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;  // we reached EOF
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }


    /*download_options
    * 1- perfil*/
    public static void download(Context context, int download_options, String link_img, String fileName){

        /*downloads a ser realizados*/
        UtilLog.LOGD(TAG, "downloadAll");
        String path = context.getFilesDir().getAbsolutePath() + File.separator + INTERNAL_FOLDER_IMAGES;
        File dir = new File(path);
        if (!dir.exists()) {
            UtilLog.LOGD(TAG, "Cria diretorio de imagens");
            dir.mkdirs();
        }

        /*tipo de download para poder realizar outros downloads*/
        switch (download_options){
            case DOWNLOAD_PERFIL :
                downloadImageprofile(context, link_img, fileName);
                break;
        }
    }

    /**
     * fileName becomes the name of the file in the profile folder, and the image is requested at
     * 90 by 90 pixels before density scaling.
     */
    public static void downloadImageprofile(Context context, final String link_img, final String fileName) {

        UtilLog.LOGD(TAG, "downloadImageprofile");

        String path = context.getFilesDir().getAbsolutePath() + File.separator + INTERNAL_FOLDER_IMAGES_PROFIEL;
        File dir = new File(path);
        if (!dir.exists()) {
            UtilLog.LOGD(TAG, "Cria diretorio imagens perfil");
            dir.mkdirs();
        }

        String nomeArquivo =  path + File.separator + fileName;

        UtilLog.LOGD(TAG, "Baixando imagem para ID: " + fileName);
        downloadBitmap(context, link_img, nomeArquivo, 90, 90);
    }


    /**
     * width and height are the target size for mdpi; ldpi gets two thirds of them and every other
     * density keeps the decoded size.
     */
    static void downloadBitmap(Context context,  final String urlString, final String nomeArquivo, final int width, final int height) {

        /*cria um gerenciador para baixar imagens HTTPS*/
        final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(hostnameVerifier);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        final SingleClientConnManager singleClientConnManager = new SingleClientConnManager(httpClient.getParams(), schemeRegistry);
        new DefaultHttpClient(singleClientConnManager, httpClient.getParams());
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);


        final HttpClient client = httpClient;
        final HttpGet getRequest = new HttpGet(urlString);
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 ends the method before the response body is read or any
            // file is opened.
            if (statusCode != HttpStatus.SC_OK) {
                UtilLog.LOGW(TAG, "Error "
                        + statusCode + " enquanto baixava " + urlString);
                return;
            } else {
                UtilLog.LOGW(TAG, "NÃO DEU --------- Error "
                        + statusCode + " enquanto baixava " + urlString);
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                Bitmap bitmap;
                try {
                    inputStream = entity.getContent();
                    // decodeStream returns null for data it cannot decode; the scaling or compress
                    // call below then throws, and the inner catch prints that exception.
                    bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));

                    FileOutputStream out = null;

                    try {

                        out = new FileOutputStream(nomeArquivo);
                        String display = new UtilDisplay().getDisplay(context);
                        UtilLog.LOGD(TAG, "Display = " + display);

                        if(display == UtilDisplay.TELA_LDPI){
                            /*para resolução ldpi reduz a imagem*/
                            int x = (int)(width/1.5);
                            int y = (int)(height/1.5);
                            // PNG is lossless, so the quality argument of 90 has no effect on the
                            // output.
                            Bitmap.createScaledBitmap(bitmap, x, y, true).compress(Bitmap.CompressFormat.PNG, 90, out);
                        } else if(display == UtilDisplay.TELA_MDPI){
                            /*para resolução mdpi*/
                            Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.PNG, 90, out);
                        } else{
                            /*para resolução hdpi e xhdpi*/
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        }

                        // The bitmap is released after it is written; out is closed below.
                        bitmap.recycle();
                        System.gc();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // out is closed even when writing throws; an IOException from close
                        // propagates to the outer catch.
                        if (out != null) out.close();
                    }

                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // consumeContent releases the entity so the connection can be reused. It runs
                    // after the stream is closed, whether decoding succeeded or not.
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Could provide a more explicit error message for IOException or IllegalStateException
            getRequest.abort();
            // Exceptions not handled by the inner catch end here: the request has been aborted and
            // only a warning is logged.
            UtilLog.LOGW(TAG, "Erro enquanto baixava " + urlString);
        }
    }

    /*retorna uma imagem do armazenamento interno, dado o caminho da imagem
    * se a imagem nao existir retorna null*/
    public static Bitmap getBitmapFromInternalStorage(Context context, String urlImage){
        // urlImage is treated as a local file path. The result is null when the file is missing,
        // and also when decodeFile cannot decode it.
        Bitmap icon = null;

        File f = new File(urlImage);

        if(f.exists()){
            icon = BitmapFactory.decodeFile(f.getAbsolutePath());
        }

        return icon;
    }
}
