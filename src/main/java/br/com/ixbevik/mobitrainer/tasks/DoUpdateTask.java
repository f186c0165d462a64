/*
 * Synchronizes the user's data with the server on a background thread behind a spinner the user
 * cannot dismiss by tapping outside, either fully or only for the parts named by a list of integer
 * codes. With a null list it pushes every unsynced local history record, deletes the local history
 * table, then fetches history, trainings, design, blog, featured items, trainer info, profile,
 * chat and class schedule in that fixed order. With a list it runs one step per code, in list
 * order. The first non-"OK" status ends the run and becomes the result. onPostExecute then closes
 * the spinner, clears "isUpdating" and either calls DoUpdateCallBack or shows an alert.
 */
package br.com.ixbevik.mobitrainer.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.BlogTransaction;
import br.com.ixbevik.mobitrainer.transactions.ChatTransaction;
import br.com.ixbevik.mobitrainer.transactions.ClassScheduleTransaction;
import br.com.ixbevik.mobitrainer.transactions.DesignTransaction;
import br.com.ixbevik.mobitrainer.transactions.FeaturedTransaction;
import br.com.ixbevik.mobitrainer.transactions.HistoryTransaction;
import br.com.ixbevik.mobitrainer.transactions.ProfileTransaction;
import br.com.ixbevik.mobitrainer.transactions.SyncTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainerInfoTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainingsTransaction;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class DoUpdateTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "DoUpdateTask";
    private Activity activity;
    private User user;
    private SharedUtils shared;

    private DoUpdateCallBack call;

    private MaterialDialog dialog;
    private boolean isShowing = false;

    /**
     * Null selects the full sync; otherwise each entry is a code from the switch in
     * doInBackground, e.g. [20, 40] fetches trainings and then blog. An empty list makes no
     * request at all and ends in "OK".
     */
    private List<Integer> update;

    public DoUpdateTask(Activity activity, User user, List<Integer> update, DoUpdateCallBack call) {
        this.activity = activity;
        this.user = user;
        this.update = update;
        this.shared = new SharedUtils(activity);
        this.call = call;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The null case also picks the spinner text, matching the full-sync path in
        // doInBackground.
        if (update == null) {
            abrirProgress("Sincronizando a nova versão");
        } else {
            abrirProgress("Sincronizando...");
        }

    }

    @Override
    protected String doInBackground(Void... params) {

        // Checked once up front; a server that fails later in the run surfaces through a
        // transaction status or an exception code instead.
        if (!AndroidUtils.isServerOK()) {
            return "NET";
        }
        try {

            if (update == null) {

                // do update para nova version para todos os dados
                TableHistory tableHistory = new TableHistory(activity);

                // The unsynced records are read once; each is sent in its own SyncTransaction.
                List<History> listHistory = tableHistory.getAllNotSyncHistory();

                if (listHistory.size() > 0) {
                    for (History history : listHistory) {

                        SyncTransaction syncTransaction = new SyncTransaction(user, history, activity);
                        String status = syncTransaction.sendHistory();
                        // The first non-OK send returns at once, leaving later records unsent and
                        // skipping the delete below.
                        if (!status.equals("OK")) {
                            return status;
                        }
                    }
                }

                // Reached only after every record from getAllNotSyncHistory returned "OK"; a
                // failed or throwing send never gets here. The whole table is then cleared before
                // the history fetch that follows.
                tableHistory.deleteAllHistory();

                // Each fetch must return "OK" before the next starts; a failure at, say,
                // DesignTransaction leaves history and trainings already fetched and the later
                // steps not run.
                String request = new HistoryTransaction(activity, user).getHistory();
                if (!request.equals("OK")) {
                    return request;
                }
                // The same TrainingsTransaction call, with the same false argument, is used by
                // code 20 below.
                request = new TrainingsTransaction(activity, user, false).getTrainings();
                if (!request.equals("OK")) {
                    return request;
                }
                request = new DesignTransaction(activity, user).getDesign();
                if (!request.equals("OK")) {
                    return request;
                }
                request = new BlogTransaction(activity, user).getBlog();
                if (!request.equals("OK")) {
                    return request;
                }
                request = new FeaturedTransaction(activity, user).getFeatured();
                if (!request.equals("OK")) {
                    return request;
                }
                request = new TrainerInfoTransaction(activity, user).getTrainerInfo();
                if (!request.equals("OK")) {
                    return request;
                }
                request = new ProfileTransaction(activity, user).getProfile();
                if (!request.equals("OK")) {
                    return request;
                }
                request = new ChatTransaction(activity, user).getChat();
                if (!request.equals("OK")) {
                    return request;
                }
                // Last step of the full sync; passing it falls through to the final "OK".
                request = new ClassScheduleTransaction(activity, user).getHasClassSchedule();
                if (!request.equals("OK")) {
                    return request;
                }
            } else {
                // cada código de versão indica quais dados precisam ser atualizados
                for (int version : update) {

                    switch (version) {
                        case 10: {

                            // send history
                            TableHistory tableHistory = new TableHistory(activity);

                            // Code 10 only pushes unsynced history; unlike the full sync it
                            // neither deletes local history nor fetches it back.
                            List<History> listHistory = tableHistory.getAllNotSyncHistory();

                            if (listHistory.size() > 0) {
                                for (History history : listHistory) {

                                    SyncTransaction syncTransaction = new SyncTransaction(user, history, activity);
                                    String status = syncTransaction.sendHistory();
                                    if (!status.equals("OK")) {
                                        return status;
                                    }
                                }
                            }
                            break;
                        }
                        // Codes 20 to 100 each make exactly one fetch and return its status if it
                        // is not "OK".
                        case 20: {

                            // get trainings
                            String request = new TrainingsTransaction(activity, user, false).getTrainings();
                            if (!request.equals("OK")) {
                                return request;
                            }
                            break;
                        }
                        case 30: {

                            // get design
                            String request = new DesignTransaction(activity, user).getDesign();
                            if (!request.equals("OK")) {
                                return request;
                            }
                            break;
                        }
                        case 40: {

                            // get blog
                            String request = new BlogTransaction(activity, user).getBlog();
                            if (!request.equals("OK")) {
                                return request;
                            }
                            break;
                        }
                        case 50: {

                            // get featured
                            String request = new FeaturedTransaction(activity, user).getFeatured();
                            if (!request.equals("OK")) {
                                return request;
                            }
                            break;
                        }
                        case 60: {

                            // get trainerinfo
                            String request = new TrainerInfoTransaction(activity, user).getTrainerInfo();
                            if (!request.equals("OK")) {
                                return request;
                            }
                            break;
                        }
                        // There is no case for 70, so a list containing 70 ends in the default
                        // branch.
                        case 80: {

                            // get profile
                            String request = new ProfileTransaction(activity, user).getProfile();
                            if (!request.equals("OK")) {
                                return request;
                            }
                            break;
                        }
                        case 90: {

                            // get chat
                            String request = new ChatTransaction(activity, user).getChat();
                            if (!request.equals("OK")) {
                                return request;
                            }
                            break;
                        }
                        case 100: {

                            // get class schedule
                            String request = new ClassScheduleTransaction(activity, user).getHasClassSchedule();
                            if (!request.equals("OK")) {
                                return request;
                            }
                            break;
                        }
                        default: {
                            // Any code without a case ends the whole task with "EUA", and codes
                            // later in the list are not processed.
                            return "EUA";
                        }
                    }
                }
            }


            // Reached only when every step of the chosen path returned "OK".
            return "OK";
        } catch (IOException e) {
            e.printStackTrace();
            return "IOE";
        } catch (JSONException e) {
            e.printStackTrace();
            return "JNE";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        fecharProgress();
        // Cleared before branching, so every result releases the flag.
        shared.saveBooleanToShared("isUpdating", false);
        if (result.equals("OK")) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            // The callback is the only success notice; this task shows no toast.
            call.back();

        } else if (result.equals("NET")) {
            AndroidUtils.alertDialog(activity, "Verifique a sua conexão com a internet.");
        } else {
            // There is no "empty" branch here, so "empty", like "EUA", "IOE" or "JNE", appears as
            // "Falha ao sincronizar.\nErro - " followed by the code.
            AndroidUtils.alertDialog(activity, "Falha ao sincronizar.\nErro - " + result);
        }
    }

    private void abrirProgress(String texto){
        if(!isShowing){
            // Same guard as in the other tasks: set before building, so a failed build leaves
            // dialog possibly null, and fecharProgress checks for that.
            isShowing = true;
            try {
                dialog = new MaterialDialog.Builder(activity)
                        .content(texto)
                        .progress(true, 0)
                        .widgetColorRes(R.color.colorAccent)
                        .canceledOnTouchOutside(false)
                        .build();
                dialog.show();
            }catch(Throwable e){
                UtilLog.LOGE(TAG,e.getMessage(),e);
            }
        }


    }

    private void fecharProgress(){
        if(isShowing) {
            isShowing = false;
            try{

                if (dialog!=null){
                    dialog.dismiss();
                }
            }catch(Throwable e){
                UtilLog.LOGE(TAG,e.getMessage(),e);
            }
        }

    }


    /**
     * Implemented by the caller to react to a finished sync; onPostExecute calls it once, only on
     * "OK".
     */
    public interface DoUpdateCallBack {
        void back();
    }
}
