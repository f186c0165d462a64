/*
 * Edits a trainee's first and last name. onCreate fills a Trainee from the "id", "firstname",
 * "lastname" and "email" extras and shows the two names in text fields. The save menu item copies
 * the edited text back into that object and checks it with validaCampos. If it passes, updUser
 * sends the object through SyncTrainee with the update action, and the task's callback closes the
 * screen.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.tasks.SyncTrainee;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

public class ActivityManagerUpdAluno extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "ActivityManagerUpdAluno";

    private EditText edt_name;
    private EditText edt_lastname;

    private Context mContext;
    private Trainee trainee;
    private SharedUtils shared;
    private Design design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TableDesign tbDesign = new TableDesign(this);

        // The design is applied only when a stored row exists. onPrepareOptionsMenu checks design
        // for null for the same reason.
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
            DesignUtils.applyDesign(this, design, true, "Editar aluno");
        }

        mContext = this;

        shared = new SharedUtils(this);
        trainee = new Trainee();
        setContentView(R.layout.activity_manager_updaluno);

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_lastname = (EditText) findViewById(R.id.edt_lastname);

        //extras
        Intent intent = getIntent();
        // A missing "id" extra gives 0. The email extra is never shown but is sent along with the
        // update.
        trainee.set_id(intent.getIntExtra("id", 0));
        trainee.setFirstName(intent.getStringExtra("firstname"));
        trainee.setLastName(intent.getStringExtra("lastname"));
        trainee.setEmail(intent.getStringExtra("email"));

        //edit-texts
        edt_name.setText(trainee.getFirstName());
        edt_lastname.setText(trainee.getLastName());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_save, menu);
        if (design != null) {
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                // The edited text is copied into the Trainee before validation, because
                // validaCampos reads the object and not the fields.
                this.trainee.setFirstName(this.edt_name.getText().toString());
                this.trainee.setLastName(this.edt_lastname.getText().toString());
                if (validaCampos()) {
                    this.updUser();
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Both names must be at least 3 characters. Only the first failure raises a dialog. The valido
     * check stops a second dialog from stacking when the first name already failed.
     */
    public boolean validaCampos() {
        boolean valido = true;
        if (this.trainee.getFirstName().length() > 0) {
            if (this.trainee.getFirstName().length() < 3) {
                valido = false;
                AndroidUtils.alertDialog(this, "Utilize um nome maior");
            }
        } else {
            valido = false;
            AndroidUtils.alertDialog(this, "Preencha o campo nome");
        }

        // For example, a first name of "Ana" passes, and a last name of "Li" then fails with
        // "Utilize um sobrenome maior", so the method returns false.
        if (this.trainee.getLastName().length() > 0) {
            if (this.trainee.getLastName().length() < 3) {
                if (valido) {
                    valido = false;
                    AndroidUtils.alertDialog(this, "Utilize um sobrenome maior");
                }
            }
        } else {
            if (valido) {
                valido = false;
                AndroidUtils.alertDialog(this, "Preencha o campo sobrenome");
            }
        }

        return valido;
    }

    /**
     * Without a network only a dialog is shown and nothing is sent. After a successful update the
     * callback requests finish first and then shows the success toast with this activity as
     * context.
     */
    public void updUser() {
        if (AndroidUtils.isNetworkAvailable(this)) {
            new SyncTrainee(this, this.trainee, SyncTrainee.ACTION_UPD, new SyncTrainee.SyncCallback() {
                @Override
                public void callback() {
                    finish();
                    Toast.makeText(ActivityManagerUpdAluno.this, "Informações atualizadas com sucesso!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } else {
            AndroidUtils.alertDialog(this, "Verifique a sua conexão com a internet.");
        }
    }

}
