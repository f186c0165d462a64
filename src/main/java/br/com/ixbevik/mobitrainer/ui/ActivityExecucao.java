/*
 * Runs one exercise's execution screen. It loops through downloaded animation frames, shows the
 * repeat instruction and a justified HTML step-by-step text in a WebView, and shows the name, all
 * taken from the launching Intent's extras. onCreate starts a DownloadAnimationTask whose callback
 * creates the Handler and Runnable kept in fields, and onDestroy reads those same fields to stop
 * the loop. The close button is tinted with the nav colour of the first stored Design when the
 * table has one, and it finishes the screen.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.tasks.DownloadAnimationTask;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;

import java.util.List;

public class ActivityExecucao extends Activity {

    private static final String TAG = ActivityExecucao.class.getSimpleName();

    private ImageView btnFechar;

    private ImageView imgAnim;

    private TextView txtNome;

    private WebView txtDescricao;

    private TextView txtInstr;

    private ProgressBar progress;

    /**
     * Assigned only inside the download callback, so it stays null until the task reports files;
     * onDestroy checks for that.
     */
    private android.os.Handler handler;

    private Runnable runnable;

    /**
     * First row of TableDesign, or null when the table is empty; null leaves the close icon with
     * its own colours.
     */
    private Design design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_execucao);
        TableDesign tableDesign = new TableDesign(this);
        if (tableDesign.getDesignCount() > 0)
            design = tableDesign.getAllDesign().get(0);

        btnFechar = (ImageView) findViewById(R.id.btn_execucao_fechar);
        imgAnim = (ImageView) findViewById(R.id.img_execucao_ic_treino);
        txtNome = (TextView) findViewById(R.id.txt_execucao_info);
        progress = (ProgressBar) findViewById(R.id.prg_execucao_anim);
        txtInstr = (TextView) findViewById(R.id.txt_execucao_instrucao);
        txtDescricao = (WebView) findViewById(R.id.web_execucao_texto);

        Intent intent = getIntent();
        String[] images = intent.getStringArrayExtra("images");
        // The task gets the "images" extra and the progress bar, and hands back a list of file
        // paths that the frame loop decodes one at a time.
        new DownloadAnimationTask(this, images, progress, new DownloadAnimationTask.AnimationCallback() {

            @Override
            public void callback(final List<String> files) {

                imgAnim.setVisibility(View.VISIBLE);
                // A failed (null) or empty download list, or a screen already destroyed, leaves
                // handler and runnable null: no animation starts that onDestroy cannot stop.
                if (files != null && files.size() > 0 && !isDestroyed()) {
                    handler = new android.os.Handler();
                    runnable = new Runnable() {
                        // The frame counter lives inside the Runnable, so each post continues from
                        // the frame after the last one shown.
                        int img = 0;

                        @Override
                        public void run() {
                            // Wraps past the last frame: with 3 files the frames shown are 0, 1,
                            // 2, 0, 1 and so on.
                            if (img >= files.size())
                                img = 0;
                            imgAnim.setImageBitmap(BitmapFactory.decodeFile(files.get(img)));
                            img++;
                            // Re-posts itself, so a new frame appears about once a second until
                            // onDestroy removes the callback.
                            handler.postDelayed(this, 1000);
                        }
                    };
                    // The first frame is shown at once, without the one-second delay.
                    handler.post(runnable);
                }
            }

        }).execute();

        String execucao = intent.getStringExtra("repeat");
        txtInstr.setText(execucao);

        // A missing "texto" extra is concatenated as the text null; the replace turns the
        // two-character sequence backslash-n, not real newlines, into HTML breaks.
        String texto = "<br/><b>Passo a passo:</b><br/> " + intent.getStringExtra("texto");
        texto = texto.replace("\\n", "<br/>");
        // The returned string is placed inside rgba(...) in the body style, so it must be in a
        // form rgba accepts.
        String colorText = DesignUtils.getTextColor(getResources().getColor(R.color.dark_gray));
        int fontSize = 15;
        String htmlFormat = "<html><body style='text-align:justify;color:rgba(%s);font-size:%dpx;margin: 5px 8px 0px 8px;'>%s</body></html>";
        // With a null base URL the page holds only the formatted markup: justified text, 15px font
        // and small side margins.
        txtDescricao.loadDataWithBaseURL(null,
                String.format(htmlFormat, colorText, fontSize, texto),
                "text/html", "utf-8", null);
        // Transparent so the layout's background shows behind the page text.
        txtDescricao.setBackgroundColor(Color.TRANSPARENT);
        txtDescricao.setVerticalScrollBarEnabled(false);
        txtDescricao.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String nome = intent.getStringExtra("nome");
        if (nome != null)
            txtNome.setText(nome);

        if (design != null) {
            Drawable drawable = btnFechar.getDrawable();
            // A nav colour written as 0xFF3366 becomes #FF3366, the form Color.parseColor accepts;
            // MULTIPLY blends it into the icon's pixels.
            drawable.setColorFilter(Color.parseColor(design.getNavColor().replace("0x", "#")), PorterDuff.Mode.MULTIPLY);
            btnFechar.setImageDrawable(drawable);
        }

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting frame loop, which would otherwise keep posting after the screen
        // is gone.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }

}
