/*
 * Launches the system camera to take one photo, saved as a JPEG in a Mobitrainer folder under the
 * shared Pictures directory, and closes when the camera returns. onCreate checks for a back or
 * front camera and for mounted external storage. It then asks getOutputMediaFileUri for a target
 * file and passes it as EXTRA_OUTPUT with CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE. onActivityResult
 * matches that code, shows the saved path on success and finishes on success or cancel. fileUri is
 * the state the two callbacks share.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityFoto extends AppCompatActivity {
    /**
     * Type codes for getOutputMediaFile: 1 gives an IMG_ .jpg name, 2 gives a VID_ .mp4 name, and
     * any other value gives no file.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int PICK_EXISTING_PHOTO_RESULT_CODE = 200;
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    private static final String TAG="ActivityFoto";
    /**
     * Target of the current capture, set in onCreate and read back in onActivityResult to report
     * where the image went.
     */
    private Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_foto);


        final PackageManager pm = this.getPackageManager();
        // if device support camera?
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // is external storage exists
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Null when the folder cannot be created; the camera is then not opened.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                if (fileUri == null) {
                    Toast.makeText(this, "N\u00e3o foi poss\u00edvel criar a pasta das fotos.", Toast.LENGTH_SHORT).show();
                    // Returning here leaves the activity open on its layout, with no camera
                    // started.
                    return;
                }
                // With EXTRA_OUTPUT the camera writes the full image into fileUri, so the result
                // path is taken from fileUri and not from the returned data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            } else {
                Toast.makeText(this, "Memoria externa n\u00e3o encontrada.", Toast.LENGTH_SHORT).show();
            }
        } else {
            AndroidUtils.alertDialog(this, "Este dispositivo n\u00e3o possui c\u00e2mera.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Result codes other than OK and CANCELED leave the activity open.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Image saved to:\n" +
                        fileUri.getPath(), Toast.LENGTH_LONG).show();
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    public static Uri getOutputMediaFileUri(int type){
        // An unknown type or a failed mkdirs gives no file, and then no uri.
        File file = getOutputMediaFile(type);
        // Uri.fromFile gives a file scheme Uri for the path; the file itself is not created here,
        // and the camera creates it.
        return file == null ? null : Uri.fromFile(file);
    }

    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), "Mobitrainer");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                UtilLog.LOGD(TAG, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            // Any type other than image or video gives null, and getOutputMediaFileUri then
            // returns null.
            return null;
        }

        return mediaFile;
    }

    private static Bitmap decodeSampleImage(File f, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap srcBmp = BitmapFactory.decodeFile(f.getPath(), options);
        float scaleWidth = 0, scaleHeight = 0;
        int srcWidth, srcHeight;
        float ratio = (float)srcBmp.getWidth() / (float)srcBmp.getHeight();
        if (ratio >= 1.0) {
            Log.i(TAG, "horizontal");
            srcWidth = srcBmp.getWidth();
            srcHeight = srcBmp.getHeight();
            scaleWidth = ((float) width) / srcWidth;
            scaleHeight = ((float) height) / srcHeight;
        } else {
            Log.i(TAG, "vertical");
            srcWidth = srcBmp.getWidth();
            srcHeight = srcBmp.getHeight();
            scaleWidth = ((float) height) / srcWidth;
            scaleHeight = ((float) width) / srcHeight;
        }
        // Create matrix object
        Matrix matrix = new Matrix();

        // Resize Bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap scaledBitmap = Bitmap.createBitmap(srcBmp, 0, 0, srcWidth, srcHeight, matrix, false);
        srcBmp.recycle(); // save memory
        System.gc();
        return scaledBitmap;
    }
}
