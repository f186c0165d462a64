/*
 * Shows the trainer's profile screen. It reads the first stored design row to theme the screen and
 * the first stored trainer row to fill in name, e-mail and phone. When the network is up, the
 * trainer photo is downloaded by DownloadAnimationTask, cropped to a circle by getRoundedShape and
 * shown; the biography is rendered as HTML in a WebView. The design kept in onCreate is read again
 * by onCreateOptionsMenu to style the back indicator, so it stays null when no design row exists.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableTrainerInfo;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Trainer;
import br.com.ixbevik.mobitrainer.tasks.DownloadAnimationTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;

import java.util.List;

public class ActivitySobre extends AppCompatActivity {

    private static final String TAG = "ActvitySobre";

    private ImageView imgFoto;
    private ProgressBar prgFoto;

    private TextView txtNome;
    private TextView txtEmail;
    private TextView txtTelefone;
    private WebView webSobre;

    private Design design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TableDesign mTableDesign = new TableDesign(this);
        // With no design row the screen keeps its default look and design stays null, which makes
        // onCreateOptionsMenu skip the indicator styling.
        if( mTableDesign.getDesignCount()>0 ) {
            design = mTableDesign.getAllDesign().get(0);
            DesignUtils.applyDesign(this , mTableDesign.getAllDesign().get(0), true, "Sobre o treinador");
        }
        setContentView(R.layout.activity_bio_treinador);

        imgFoto = (ImageView) findViewById(R.id.img_bio_foto);
        prgFoto = (ProgressBar) findViewById(R.id.prg_bio_foto);
        txtNome = (TextView) findViewById(R.id.txt_bio_nome);
        txtEmail = (TextView) findViewById(R.id.txt_bio_email);
        txtTelefone = (TextView) findViewById(R.id.txt_bio_telelfone);
        webSobre = (WebView) findViewById(R.id.web_bio_sobre);

        TableTrainerInfo mTableTrainerInfo = new TableTrainerInfo(this);
        if( mTableTrainerInfo.getTrainerInfoCount()>0 ) {
            Trainer l_Trainer =  mTableTrainerInfo.getAllTrainerInfo().get(0);
            // A trainer with an empty first name leaves every field as the layout defines it and
            // never makes the photo view visible.
            if( l_Trainer != null && l_Trainer.getFirstName().length()>0 ) {
                String l_FirstName = l_Trainer.getFirstName();
                String l_LastName = l_Trainer.getLastName();
                txtNome.setText(String.format("%s %s", l_FirstName, l_LastName));
                txtEmail.setText(l_Trainer.getEmail());
                txtTelefone.setText(l_Trainer.getPhone());

                Log.i( TAG, "image: " + l_Trainer.getImage() );

                // Without network no download is tried, but the photo view is still shown so the
                // layout does not stay hidden.
                if( AndroidUtils.isNetworkAvailable(ActivitySobre.this) ) {
                    // The task gets a one-element URL array and the progress bar; its callback
                    // receives local file paths, and only the first one is decoded.
                    new DownloadAnimationTask(ActivitySobre.this, new String[]{ l_Trainer.getImage() }, prgFoto, new DownloadAnimationTask.AnimationCallback() {
                        @Override
                        public void callback(List<String> list) {
                            // A failed (null) or empty result list means nothing was saved; the view is
                            // still made visible so the layout does not stay hidden after the progress bar.
                            if (list != null && list.size() > 0) {
                                imgFoto.setImageBitmap(getRoundedShape(BitmapFactory.decodeFile(list.get(0))));
                            }
                            imgFoto.setVisibility(View.VISIBLE);
                        }
                    }).execute();
                } else {
                    imgFoto.setVisibility(View.VISIBLE);
                }

                String l_WebContent;
                String l_Bio = l_Trainer.getBiography();

                // "null" and "NULL" count as no biography, so for example a stored "null" becomes
                // an empty body rather than that word.
                if( l_Bio.equals("") || l_Bio.length() <= 0 || l_Bio.equals("null") || l_Bio.equals("NULL") )
                    l_Bio = "";

                // Replaces the two-character sequence backslash-n, not a real newline, with an
                // HTML break: the text a\nb becomes a<br/>b.
                l_Bio = l_Bio.replace("\\n", "<br/>");

                // The text color from DesignUtils.getTextColor goes inside rgba(...), and the font
                // size is fixed at 16px; the biography is inserted as raw HTML, so any tags in it
                // are rendered.
                l_WebContent = String.format(
                        "<html>" +
                        "<body style='" +
                        "text-align:justify;" +
                        "color:rgba(%s);" +
                        "font-size:%dpx;" +
                        "margin: 5px 8px 0px 8px;" +
                        "'>" +
                        "%s" +
                        "</body>" +
                        "</html>",
                        DesignUtils.getTextColor(getResources().getColor(R.color.gray)),
                        16,
                        l_Bio);

                // A null base URL with explicit "text/html" and "utf-8" lets accented characters
                // in the biography display correctly.
                webSobre.loadDataWithBaseURL(null, l_WebContent, "text/html", "utf-8", null);
                // A transparent background lets the activity background show through behind the
                // text.
                webSobre.setBackgroundColor(Color.TRANSPARENT);
                webSobre.setVerticalScrollBarEnabled(false);
                webSobre.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if( design != null ) {
            DesignUtils.applyHomeAsUpIndicatorDesign(
                    this,
                    getSupportActionBar(),
                    design,
                    R.drawable.ic_back,
                    true );
        }
        return true;
    }

    /**
     * Stretches the source onto a 500x500 canvas without keeping its aspect ratio, clipped to a
     * circle centred at (249.5, 249.5) with radius 250; a 1000x600 photo is squashed to a square
     * before the corners are cut away.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 500;
        int targetHeight = 500;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(scaleBitmapImage,
                new Rect(0, 0, scaleBitmapImage.getWidth(),
                        scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * Builds a bitmap larger by twice borderSize in each dimension, fills it white and draws the
     * source offset by borderSize; a 100x100 image with border 5 becomes 110x110 with a 5-pixel
     * white frame.
     */
    private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen, and the item is still handed to the superclass afterwards.
        switch ( item.getItemId() ) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
