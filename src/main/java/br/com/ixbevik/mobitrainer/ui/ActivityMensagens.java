/*
 * Hosts the chat screen. onCreate titles the bar with the recipient name from the extras, or
 * "Trainer Chat" by default, applies the first stored design, and adds FragmentMensagens with the
 * same extras on first creation. While resumed, a Handler runnable repeats every 5 seconds: when
 * the user is logged in, online and not updating, it runs CheckMessageTask for the user stored
 * under AdminId. Its callback refreshes the visible fragment when there are unread messages and
 * passes on the network state. onResume starts this polling and onPause removes the pending
 * runnable.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.CheckMessageTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

public class ActivityMensagens extends AppCompatActivity {
    private static final String TAG = "ActivityMensagens";

    /**
     * Extra keys. Only Y_RECIPIENT_NAME is read here, but the whole extras bundle is handed to the
     * fragment.
     */
    public static final String Y_RECIPIENT = "yrecipient";
    public static final String Y_RECIPIENT_NAME = "yrecipientname";

    private SharedUtils shared;
    private User user;
    private Design design;

    private Handler handler_message;
    private Runnable runnable_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mensagens);

        shared = new SharedUtils(this);
        Bundle extras = this.getIntent().getExtras();

        String recipientName = "Trainer Chat";

        // getExtras returns null when the Intent has no extras; the catch then keeps the default
        // title.
        try{
            if(extras.getString(Y_RECIPIENT_NAME) != null){
                recipientName = extras.getString(Y_RECIPIENT_NAME);
                    UtilLog.LOGE(TAG, "NOME = " + recipientName);
            }
        }catch(Exception e){
            UtilLog.LOGE(TAG, "NÃO TEM NOME - provavelmente veio da tela do aluno");
        }

        TableDesign tableDesign = new TableDesign(this);
        design = tableDesign.getAllDesign().get(0);
        DesignUtils.applyDesign(this, design, true, recipientName);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the FragmentManager restores the fragment itself, so it is added only
        // on first creation to avoid a duplicate.
        if (savedInstanceState == null) {

            FragmentMensagens mFragmentMessages = new FragmentMensagens();
            mFragmentMessages.setArguments(extras);

            fragmentManager.beginTransaction()
                    .add(R.id.container_mensagens, mFragmentMessages, "FRAGMENT_MESSAGES")
                    .commit();


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    private void startCheckMessage() {
        UtilLog.LOGI(TAG, "startCheckMessage");

        // A new Handler and runnable are created on every resume; onPause removes the previous
        // runnable before the next resume replaces it.
        handler_message = new Handler();

        runnable_message = new Runnable() {
            @Override
            public void run() {

                // VERIFICA SE TEM ALGO POR PARTE DO USUÁRIO PARA REQUISITAR
                // EXEMPLO: VERIFICA SE TEM MENSAGEM NÃO LIDA E ENVIA PARA O FRAGMENT

                if(shared.getBooleanFromShared("Login", false)
                        && AndroidUtils.isNetworkAvailable(ActivityMensagens.this)
                        && !shared.getBooleanFromShared("isUpdating", false)){

                    TableUser tableUser = new TableUser(ActivityMensagens.this);
                    // AdminId is stored as a string and parsed here, with "0" as the default.
                    user = tableUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

                    if(user.get_id() > 0){

                        if (user == null) {
                            Log.e(TAG, "User is null");
                            return;
                        }

                        CheckMessageTask checkMessageTask = new CheckMessageTask(ActivityMensagens.this, user, new CheckMessageTask.CheckMessageCallback() {
                            @Override
                            public void callback(int total, boolean network) {

                                UtilLog.LOGI(TAG, "final da task checkMessageTask");

                                // The fragment is looked up by tag on each callback, and it is
                                // updated only when it exists and is visible.
                                FragmentMensagens mFragmentMessages = (FragmentMensagens) getSupportFragmentManager().findFragmentByTag("FRAGMENT_MESSAGES");
                                if(mFragmentMessages != null && mFragmentMessages.isVisible()){

                                    TableMessage tableMessage = new TableMessage(ActivityMensagens.this);

                                    // The chat adapter is refreshed only when the user stored
                                    // under UserServerId has unread messages, but the network
                                    // status is passed on every time.
                                    if (tableMessage.getTotalUnread(Integer.valueOf(shared.getStringFromShared("UserServerId", "0"))) > 0) {
                                        mFragmentMessages.updateChatAdapter();
                                    }
                                    mFragmentMessages.updateStatusNet(network);
                                }
                            }
                        });
                        checkMessageTask.execute();
                    }
                }else{
                    UtilLog.LOGI(TAG, "Rede indisponível ou usuário não está logado.");
                }

                //A cada 5 segundos repete a verificação
                handler_message.postDelayed(this, 5000);
            }
        };

        // The first check runs immediately; after that the runnable schedules itself again.
        handler_message.post(runnable_message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (design != null) {
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UtilLog.LOGD(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        UtilLog.LOGD(TAG, "onPause");

        // runnable_message is still null if startCheckMessage has never run.
        if (runnable_message != null) {
            UtilLog.LOGD(TAG, "Remove handle para check message");
            handler_message.removeCallbacks(runnable_message);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        UtilLog.LOGD(TAG, "onResume");

        startCheckMessage();
    }

    @Override
    public void onStart() {
        super.onStart();
        UtilLog.LOGD(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        UtilLog.LOGD(TAG, "onStop");
    }

}
