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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.notification.Fcm;
import br.com.ixbevik.mobitrainer.tasks.ForgotPasswordTask;
import br.com.ixbevik.mobitrainer.tasks.LoginTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

/**
 * Login screen. Hides the action bar and validates input locally before any network task runs, so
 * a request is only sent for a non-empty, well-formed email and a password of at least six
 * characters.
 */
public class FragmentLogin extends Fragment
{

    private EditText edtUser, edtPass;
    private TextView btnLogin, btnSignup, btn_login_esqueceu;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        ActionBar actionBar = activity.getSupportActionBar();
        // The main screens call show() on the same action bar, so this screen has to hide it again
        // every time its view is created.
        actionBar.hide();

        // Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            // The translucent flag has to be cleared and the system-bar-background flag added, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.statusbar));
        }

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        edtUser = (EditText) view.findViewById(R.id.edt_login_email);
        edtPass = (EditText) view.findViewById(R.id.edt_login_senha);
        btnLogin = (TextView) view.findViewById(R.id.btn_login_entrar);
        btnSignup = (TextView) view.findViewById(R.id.btn_login_cadastrar);
        btn_login_esqueceu = (TextView) view.findViewById(R.id.btn_login_esqueceu);

        btn_login_esqueceu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String userMail = edtUser.getText().toString();
                UtilLog.LOGD("FragmentLogin","userMail = "+userMail);
                // isEmpty() already covers length()>0, so the second check adds nothing. An empty
                // field falls through to the "type your email" message.
                if (!userMail.isEmpty() && userMail.length()>0)
                {
                    if (!AndroidUtils.isEmailValid(userMail))
                    {
                        Toast.makeText(activity, "O email fornecido não é válido.", Toast.LENGTH_SHORT).show();
                    }else{
                        UtilLog.LOGD("FragmentLogin","executa a task");
                        // Only the email field is read here. The password field plays no part in
                        // the forgot-password request.
                        new ForgotPasswordTask(activity,userMail).execute();
                    }
                }
                else
                {
                    Toast.makeText(activity, "Por favor, digite o seu email cadastrado no sistema Mobitrainer.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String user = edtUser.getText().toString();
                String pass = edtPass.getText().toString();

                if (!user.isEmpty() && !pass.isEmpty() && user.length() > 0 && pass.length() > 0)
                {
                    if (AndroidUtils.isEmailValid(user))
                    {
                        // The limit is inclusive, so a password of exactly 6 characters is
                        // accepted even though the message says "more than 6".
                        if (pass.length() >= 6)
                        {
                            // Connectivity is checked last, so a user offline with bad input sees
                            // the input error rather than the network one.
                            if (AndroidUtils.isNetworkAvailable(activity))
                            {
                                Fcm fcm = new Fcm(getActivity());

                                // The token request is started before the login task and is not
                                // awaited. Both calls run side by side.
                                fcm.getToken();

                                LoginTask task = new LoginTask(activity, user, pass, new LoginTask.LoginCallback()
                                {
                                    @Override
                                    public void callback()
                                    {
                                        // The activity that started the login was destroyed
                                        // meanwhile (e.g. rotated); its views are gone.
                                        if (activity.isDestroyed()) return;

                                        // Hide Keyboard
                                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // The keyboard is hidden through the password field's
                                        // window token, because that field most likely holds focus
                                        // after typing.
                                        imm.hideSoftInputFromWindow(edtPass.getWindowToken(), 0);

                                        // Toast
                                        Toast.makeText(activity, "Login realizado com sucesso!", Toast.LENGTH_SHORT).show();

                                        // Change Main Fragment
                                        FragmentManager mgr = activity.getSupportFragmentManager();
                                        FragmentTransaction trx = mgr.beginTransaction();
                                        trx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                                        SharedUtils sharedUtils = new SharedUtils(activity);
                                        // Levels 2 and 3 open the trainer home. Any other value,
                                        // including a missing key, opens the trainee home.
                                        if (sharedUtils.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER || sharedUtils.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER)
                                            trx.replace(R.id.container, new FragmentMainTrainer(), "FRAGMENT_MAIN_TRAINER");
                                        else
                                            trx.replace(R.id.container, new FragmentMain(), "FRAGMENT_MAIN");
                                        // The callback can arrive after the activity has saved its
                                        // state, so this commit allows state loss instead of
                                        // throwing.
                                        trx.commitAllowingStateLoss();

                                        ((MainActivity) activity).checkFeaturedImages();
                                    }
                                });
                                task.execute();
                            }
                            else
                                Toast.makeText(activity, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(activity, "A senha dever ter mais de 6 caracteres.", Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(activity, "O email fornecido não é válido.", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(activity, "Por favor, informe o nome de usuário e a senha.", Toast.LENGTH_SHORT).show();
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager mgr = activity.getSupportFragmentManager();
                FragmentTransaction trx = mgr.beginTransaction();
                trx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                trx.replace(R.id.container, new FragmentSignup(), "FRAGMENT_SIGNUP");
                // A plain commit without a back stack entry, so Back from the signup screen does
                // not return here.
                trx.commit();
            }
        });

        return view;
    }
}
