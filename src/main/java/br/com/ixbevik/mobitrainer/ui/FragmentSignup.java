/*
 * Signup screen: hides the action bar, colors the status bar on Lollipop and later, and collects
 * name, surname, email, password, confirmation and a user type from a spinner. onItemSelected sets
 * tipo, which validaCampos reads, so the spinner must be set before the tap can pass. A passing
 * tap with network requests the push token and runs SignupTask; its callback hides the keyboard,
 * shows a toast, picks the next fragment from the "Level" preference and calls
 * checkFeaturedImages. The login link swaps in FragmentLogin instead.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.notification.Fcm;
import br.com.ixbevik.mobitrainer.tasks.SignupTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

public class FragmentSignup extends Fragment implements AdapterView.OnItemSelectedListener {
    private EditText edtNome,edtSobrenome,edtEmail,edtSenha,edtConfirmacaoSenha;
    private TextView btnLogin, btnCadastrar;
    private Spinner edt_tipo;

    /**
     * Index 0 is a prompt, not a choice; onItemSelected maps each position to the tipo value, with
     * "Personal Trainer" becoming "Personal".
     */
    private static final String[]tipos = { "Sou um(a)","Personal Trainer", "Academia", "Aluno", "Outro" };
    private String tipo;

    /**
     * Turning off the options menu keeps the host's menu items off while signup is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove o menu desse fragmento
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each new view, so a choice has to be made again before validation can pass.
        tipo = "";

        // The host must be an AppCompatActivity with a support action bar, or the cast or hide
        // call fails.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        activity.getSupportActionBar().hide();

        // setStatusBarColor exists from API 21; the translucent flag is cleared and bar-background
        // drawing enabled so the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.statusbar));
        }

        View view = inflater.inflate(R.layout.fragment_signup, container,false);

        edtNome = (EditText) view.findViewById(R.id.edt_nome);
        edtSobrenome = (EditText) view.findViewById(R.id.edt_sobrenome);
        edtEmail = (EditText) view.findViewById(R.id.edt_email);
        edtSenha = (EditText) view.findViewById(R.id.edt_senha);
        edtConfirmacaoSenha = (EditText) view.findViewById(R.id.edt_confirmacaosenha);
        btnLogin = (TextView) view.findViewById(R.id.btn_login);
        btnCadastrar = (TextView) view.findViewById(R.id.btn_cadastrar);
        edt_tipo = (Spinner) view.findViewById(R.id.edt_tipo);
        edt_tipo.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, tipos));
        ((ArrayAdapter<String>)edt_tipo.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edt_tipo.setOnItemSelectedListener(this);

        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read untrimmed, so spaces count toward the length checks.
                final String nome = edtNome.getText().toString();
                final String sobrenome = edtSobrenome.getText().toString();
                final String email = edtEmail.getText().toString();
                final String password = edtSenha.getText().toString();
                final String confirmacao = edtConfirmacaoSenha.getText().toString();

                if (validaCampos(nome,sobrenome,email,password,confirmacao)) {

                    if (AndroidUtils.isNetworkAvailable(activity)) {
                        // Asks for the push token before the signup task starts.
                        Fcm pushNotification = new Fcm(getActivity());
                        pushNotification.getToken();

                        SignupTask signupTask = new SignupTask(activity, nome, sobrenome, email, password, tipo, new SignupTask.SignupCallback() {
                            @Override
                            public void callback() {

                                // esconde o teclado
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edtSenha.getWindowToken(), 0);

                                // msg de cadastro com sucesso
                                Toast.makeText(activity, "Cadastro realizado com sucesso!", Toast.LENGTH_SHORT).show();

                                // abre o proximo fragmento
                                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                                SharedUtils sharedUtils = new SharedUtils(getActivity());
                                // Trainer and master-trainer levels go to FragmentMainTrainer; any
                                // other stored value goes to FragmentMain.
                                if (sharedUtils.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER || sharedUtils.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER) {
                                    transaction.replace(R.id.container, new FragmentMainTrainer(), "FRAGMENT_MAIN_TRAINER").commit();
                                } else {
                                    transaction.replace(R.id.container, new FragmentMain(), "FRAGMENT_MAIN").commit();
                                }

                                ((MainActivity)getActivity()).checkFeaturedImages();
                            }
                        });
                        signupTask.execute();
                    } else {
                        Toast.makeText(activity, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // vai para o login
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.container, new FragmentLogin(), "FRAGMENT_LOGIN");
                transaction.commit();
            }
        });

        return view;
    }

    /**
     * Every check runs, but a dialog appears only while valido is still true, so just the first
     * failure is shown; e.g. name "Al" with mismatched passwords shows only "Utilize um nome
     * maior". Returns true only when all checks pass.
     */
    public boolean validaCampos(String nome, String sobrenome, String email, String senha, String confirmacao) {

        boolean valido = true;

        // Name and surname need at least 3 characters, the password at least 6; empty fields get
        // their own message.
        if (nome.length() > 0) {
            if (nome.length() < 3) {
                AndroidUtils.alertDialog(getActivity(),"Utilize um nome maior");
                valido = false;
            }
        } else {
            AndroidUtils.alertDialog(getActivity(),"Preencha o campo nome");
            valido = false;
        }

        if (sobrenome.length() > 0) {
            if (sobrenome.length() < 3) {
                if (valido) {
                    AndroidUtils.alertDialog(getActivity(),"Utilize um sobrenome maior");
                }
                valido = false;
            }
        } else {
            if (valido) {
                AndroidUtils.alertDialog(getActivity(),"Preencha o campo sobrenome");
            }
            valido = false;
        }

        if (!AndroidUtils.isEmailValid(email)) {
            if (valido) {
                AndroidUtils.alertDialog(getActivity(),"Preencha o campo com um e-mail válido");
            }
            valido = false;
        }

        if (senha.length() > 0) {
            if (senha.length() < 6) {
                if (valido) {
                    AndroidUtils.alertDialog(getActivity(),"Utilize uma senha maior");
                }
                valido = false;
            }
        } else {
            if (valido) {
                AndroidUtils.alertDialog(getActivity(),"Preencha o campo senha");
            }
            valido = false;
        }

        // An exact comparison, so case and spaces must match.
        if (!senha.equals(confirmacao)) {
            if (valido) {
                AndroidUtils.alertDialog(getActivity(),"As senhas não coincidem");
            }
            valido = false;
        }

        // An empty tipo means the prompt at position 0 is still selected.
        if (tipo.length() > 0) {
        } else {
            if (valido) {
                AndroidUtils.alertDialog(getActivity(),"Selecione o tipo de usuário");
            }
            valido = false;
        }

        // "Aluno" and "Outro" are refused with their own messages, leaving "Personal" and
        // "Academia" as the only types that pass.
        if (tipo.equals("Aluno")) {
            if (valido) {
                AndroidUtils.alertDialog(getActivity(),"O cadastro é exclusivo para Personal Trainers, Estúdios e Academias. Solicite o acesso a seu treinador para fazer seu login. Obrigado!");
            }
            valido = false;
        }

        if (tipo.equals("Outro")) {
            if (valido) {
                AndroidUtils.alertDialog(getActivity(),"O cadastro é exclusivo para Personal Trainers, Estúdios e Academias. Selecione seu perfil e tente novamente. Obrigado!");
            }
            valido = false;
        }

        return valido;


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Recolors the shown item's text before tipo is updated.
        TextView view1 = (TextView) edt_tipo.getSelectedView();
        view1.setTextColor(getResources().getColor(R.color.gray4));
        switch (position) {
            case 0:
                UtilLog.LOGD("Signup","0");
                tipo = "";
                break;
            case 1:
                UtilLog.LOGD("Signup","1");
                tipo = "Personal";
                break;
            case 2:
                UtilLog.LOGD("Signup","2");
                tipo = "Academia";
                break;
            case 3:
                UtilLog.LOGD("Signup","4");
                tipo = "Aluno";
                break;
            case 4:
                UtilLog.LOGD("Signup","5");
                tipo = "Outro";
                break;
        }

    }

    /**
     * tipo keeps its last value when nothing is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
