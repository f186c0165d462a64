/*
 * Collects a new trainee's name, last name, e-mail and password and sends them with SyncTrainee
 * when online. Save in the menu copies the four fields into one Trainee. validaCampos stops at the
 * first failing rule and shows it in a dialog, and the SyncTrainee callback shows a toast and
 * closes the form.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

/**
 * Form for a new trainee (name, last name, e-mail, password), sent to the server with SyncTrainee,
 * which also stores the trainee locally.
 */
public class ActivityManagerAddAluno extends AppCompatActivity {

    private EditText edt_name;
    private EditText edt_lastname;
    private EditText edt_email;
    private EditText edt_password;

    /**
     * Created once in onCreate and reused. Each save overwrites all four fields, so a second
     * attempt after a failed check sends the corrected values.
     */
    private Trainee trainee;
    private Design design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TableDesign tbDesign = new TableDesign(this);
        if (tbDesign.getDesignCount() > 0) {
            // When a design exists, its first row styles the screen with the title "Adicionar
            // aluno"; it is also kept for the up arrow in onCreateOptionsMenu.
            design = tbDesign.getAllDesign().get(0);
            DesignUtils.applyDesign(this, design, true, "Adicionar aluno");
        }

        trainee = new Trainee();
        setContentView(R.layout.activity_manager_addaluno);

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_lastname = (EditText) findViewById(R.id.edt_lastname);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_password = (EditText) findViewById(R.id.edt_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        if (design != null) {
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Fields are copied as typed, without trimming, so spaces count towards the length
                // rules.
                trainee.setFirstName(edt_name.getText().toString());
                trainee.setLastName(edt_lastname.getText().toString());
                trainee.setEmail(edt_email.getText().toString());
                trainee.setPassword(edt_password.getText().toString());
                // Nothing is sent unless every rule passes.
                if (validaCampos()) {
                    addUser();
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows only the first failing rule.
     */
    public boolean validaCampos() {
        String msg = null;
        // Rules in order: name present and at least 3 characters, last name the same, an e-mail
        // accepted by AndroidUtils.isEmailValid, then a password present and at least 6
        // characters. Example: name "Ana" and last name "Li": the name passes, the last name has
        // length 2 and gives "Utilize um sobrenome maior", and the e-mail and password are not
        // checked.
        if (trainee.getFirstName().length() == 0) {
            msg = "Preencha o campo nome";
        } else if (trainee.getFirstName().length() < 3) {
            msg = "Utilize um nome maior";
        } else if (trainee.getLastName().length() == 0) {
            msg = "Preencha o campo sobrenome";
        } else if (trainee.getLastName().length() < 3) {
            msg = "Utilize um sobrenome maior";
        } else if (!AndroidUtils.isEmailValid(trainee.getEmail())) {
            msg = "Preencha o campo com um e-mail válido";
        } else if (trainee.getPassword().length() == 0) {
            msg = "Preencha o campo senha";
        } else if (trainee.getPassword().length() < 6) {
            msg = "Utilize uma senha maior";
        }
        if (msg != null) {
            AndroidUtils.alertDialog(this, msg);
        }
        // True only when no rule failed.
        return msg == null;
    }

    public void addUser() {
        // Offline, the trainee is not sent and an alert asks the user to check the connection; the
        // form stays open with its data.
        if (AndroidUtils.isNetworkAvailable(this)) {
            new SyncTrainee(this, trainee, SyncTrainee.ACTION_ADD, new SyncTrainee.SyncCallback() {
                @Override
                public void callback() {
                    // ActivityManagerAddAluno.this is needed because plain this here is the
                    // callback object.
                    Toast.makeText(ActivityManagerAddAluno.this, "Aluno adicionado com sucesso!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }).execute();
        } else {
            AndroidUtils.alertDialog(this, "Verifique a sua conexão com a internet.");
        }
    }
}
