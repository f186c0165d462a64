/*
 * Shows a name, an instruction line and an HTML description, all passed in as intent extras, for a
 * training, an exercise or a circuit. The "tipo" extra only decides the fallback title used when
 * "nome" is missing. The description joins "texto" with an optional step-by-step section from
 * "instr" and is rendered in a WebView. The close button is tinted with the stored design's
 * navigation colour when a design exists.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;

public class ActivityDescricao extends Activity {

    /**
     * Values expected in the "tipo" extra; a missing extra counts as TYPE_TRAINING.
     */
    public static final int TYPE_TRAINING = 0;
    public static final int TYPE_EXERCISE = 1;
    public static final int TYPE_CIRCUIT = 2;

    private Design design;

    private ImageView btnFechar;
    private TextView txtNome;
    private WebView txtDescricao;
    private TextView txtInstrucao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treino_descricao);

        TableDesign tbDesign = new TableDesign(this);
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
        }

        btnFechar = (ImageView) findViewById(R.id.btn_descricao_fechar);
        txtNome = (TextView) findViewById(R.id.txt_descricao_info);
        txtDescricao = (WebView) findViewById(R.id.wbv_descricao_treino);
        txtInstrucao = (TextView) findViewById(R.id.txt_descricao_instrucao);

        Intent intent = getIntent();

        int tipo = intent.getIntExtra("tipo", TYPE_TRAINING);
        if (tipo == TYPE_EXERCISE) {
            String fileName = intent.getStringExtra("icon");
            // The icon's extension is dropped to look up a drawable by name, e.g. "supino.png"
            // gives "drawable/supino"; getIdentifier returns 0 when no such resource exists.
            String[] mFileArray = fileName.split("\\.");
            String file = "drawable/" + mFileArray[0];
            int image = getResources().getIdentifier(file, null, getPackageName());

            String treinoName = intent.getStringExtra("nome");
            if (treinoName != null) {
                txtNome.setText(treinoName);
            } else {
                txtNome.setText(getString(R.string.exercicio_descr_info));
            }
        } else if (tipo == TYPE_CIRCUIT) {
            // Circuits fall back to the same default title as exercises.
            int tempo = intent.getIntExtra("total", 0);
            String treinoName = intent.getStringExtra("nome");
            if (treinoName != null) {
                txtNome.setText(treinoName);
            } else {
                txtNome.setText(getString(R.string.exercicio_descr_info));
            }
        } else {
            String treinoName = intent.getStringExtra("nome");
            if (treinoName != null) {
                txtNome.setText(treinoName);
            } else {
                // Only trainings, including any unknown "tipo" value, use the training default
                // title.
                txtNome.setText(getString(R.string.treinos_descr_info));
            }
        }

        if (intent.getStringExtra("exec") != null && intent.getStringExtra("exec").length() > 0) {
            txtInstrucao.setText(intent.getStringExtra("exec"));
        } else {
            txtInstrucao.setText(intent.getStringExtra(""));
        }

        String trainingDesc = intent.getStringExtra("texto");
        String sobreTreino = trainingDesc;
        // With a non-empty "instr", the steps follow the "texto" text after two line breaks and a
        // bold "Passo a passo:" heading.
        if (intent.getStringExtra("instr") != null && intent.getStringExtra("instr").length() > 0) {
            sobreTreino = trainingDesc + "<br/><br/><b>Passo a passo:</b><br/> " + intent.getStringExtra("instr");
        }

        // Literal backslash-n sequences become HTML breaks, and the text is then wrapped in a
        // justified 15px body coloured from the dark_gray resource.
        sobreTreino = sobreTreino.replace("\\n", "<br/>");
        String myData = String.format("<html><body style='text-align:justify;color:rgba(%s);font-size:%dpx;margin: 5px 8px 0px 8px;'>%s</body></html>",
                DesignUtils.getTextColor(getResources().getColor(R.color.dark_gray)), 15, sobreTreino);

        txtDescricao.loadDataWithBaseURL(null, myData, "text/html", "utf-8", null);
        txtDescricao.setBackgroundColor(Color.TRANSPARENT);
        txtDescricao.setVerticalScrollBarEnabled(false);
        txtDescricao.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (design != null) {
            Drawable drawable = btnFechar.getDrawable();
            // The design's "0x" colour is converted to "#" form and multiplied onto the close icon
            // to tint it.
            drawable.setColorFilter(Color.parseColor(design.getNavColor().replace("0x", "#")), PorterDuff.Mode.MULTIPLY);
            btnFechar.setImageDrawable(drawable);
        }

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
