/*
 * Downloads the user's training plans, either current or history, from the server and rebuilds the
 * local training and exercise tables from the reply. getTrainings posts the user's API key, fixed
 * height and width values and, for history, a history flag. If the JSON reply carries an error
 * flag, the method returns the server's error code. Otherwise, local rows of the requested kind
 * are replaced with the parsed trainings, their exercises and any circuit member exercises. A
 * second post to the update endpoint then records the current date as the training update time.
 * The method returns the error code, "OK", "DER" or "empty".
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.objects.Update;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that gets training of a specific user
 **/
public class TrainingsTransaction {

    private static final String TAG = "TrainingsTransaction";

    /**
     * Used as the context for every local table opened in getTrainings.
     */
    private Activity eActivity;
    /**
     * Supplies the API key sent with both requests and the server id stored as trainee id on every
     * training and exercise row written.
     */
    private User user;
    /**
     * Created anew on each getTrainings call and shared by the training request and the follow-up
     * update request.
     */
    private HttpClient client;
    /**
     * Selects the endpoint and adds the history parameter. It also limits which local rows are
     * deleted, and is written as 1 or 0 into the isHistory column of every row saved.
     */
    private boolean isHistory = false;

    /**
     * Only stores its arguments; no request runs until getTrainings is called.
     */
    public TrainingsTransaction(Activity eActivity, User user, boolean isHistory) {
        this.eActivity = eActivity;
        this.user = user;
        this.isHistory = isHistory;
    }

    /**
     * Both network calls block the calling thread, so this belongs on a background thread.
     * IOException from either request, and JSONException from a reply that is not a JSON object or
     * lacks a required array, propagate to the caller.
     */
    public String getTrainings() throws IOException, JSONException {
        // inicializa as tabelas
        TableTraining tTraining = new TableTraining(eActivity);

        // inicializar tableExercise
        TableExercise tExercise = new TableExercise(eActivity);

        client = new DefaultHttpClient();
        // Connecting is bounded at 10 s, and waiting for each read of the response at 60 s.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        // The history flag picks between two endpoints; both receive the same parameters apart
        // from the history pair added below.
        HttpPost mHttpPost = null;
        if (isHistory) {
            mHttpPost = new HttpPost("https://fitness-api.example/api/training_v2");
        }else{
            mHttpPost = new HttpPost("https://fitness-api.example/api/training_v3");
        }
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("apikey", user.getApiKey()));
        // Height and width are sent as the same fixed values on every request, current or history.
        parameters.add(new BasicNameValuePair("height", "340"));
        parameters.add(new BasicNameValuePair("width", "340"));
        if (isHistory)
            parameters.add(new BasicNameValuePair("history", "1"));

        // The pairs are sent as a form-encoded body.
        mHttpPost.setEntity(new UrlEncodedFormEntity(parameters));
        HttpResponse response;

        response = client.execute(mHttpPost);

        // A null response returns "empty" without touching any table.
        if (response != null) {
            // The whole body is read into a string. A body that is not a JSON object makes the
            // constructor throw JSONException before any local row changes.
            String responseResultJSON = EntityUtils.toString(response.getEntity());
            JSONObject jObj = new JSONObject(responseResultJSON);
            // optInt gives 0 for a missing key, so only an explicit 1 counts as an error. For
            // example, a reply with response_error 1 and response_error_code "X" returns "X" and
            // leaves both tables as they were.
            boolean error_response = (1 == jObj.optInt("response_error"));

            if (error_response) {
                String error_msg = jObj.optString("response_error_code");
                Log.i(TAG, "errorCode: " + error_msg);
                return error_msg;

            } else {
                // Local rows of this history kind are deleted only once the server has answered
                // without error, so a failed request or a reply that is no JSON keeps them.
                if (tTraining.getTrainingCount() > 0) {
                    // Only rows whose history flag matches are deleted, so refreshing current
                    // trainings keeps the history rows, and the reverse. From here on, a parse
                    // failure leaves the tables holding only the rows inserted before it.
                    tTraining.deleteAllTrainingByIsHistory(isHistory);
                }
                if (tExercise.getExerciseCount() > 0) {
                    tExercise.deleteExerciseByHistory(isHistory);
                }
                JSONArray jArray = jObj.optJSONArray("training");
                // Each element becomes one Training row. Its exercises are inserted before the
                // training row itself, which is added at the end of this loop body.
                for (int j = 0; j < jArray.length(); j++) {
                    JSONObject objTraining = jArray.getJSONObject(j);
                    Training mTraining = new Training();
                    mTraining.setExpireDate(objTraining.optString("response_serie_expiry"));
                    mTraining.setFullDescription(objTraining.optString("response_serie_description"));
                    mTraining.setLastUpdate(objTraining.optString("response_serie_lastupdate"));
                    mTraining.setName(objTraining.optString("response_serie_name"));
                    // Numeric fields arrive as strings and are parsed with Integer.valueOf.
                    // optString yields an empty string for a missing key, and that or any
                    // non-numeric text throws NumberFormatException, which is unchecked and ends
                    // the import.
                    mTraining.setOrder(Integer.valueOf(objTraining.optString("response_serie_order")));
                    mTraining.setDifficulty(Integer.valueOf(objTraining.optString("response_serie_difficulty")));

                    mTraining.setSerieDateInit(objTraining.optString("response_serie_date_init"));
                    mTraining.setSerieDateEnd(objTraining.optString("response_serie_date_end"));
                    mTraining.setPublickey(objTraining.optString("response_serie_publickey"));
                    // Unlike order and difficulty, status is read with optInt, which yields 0 for
                    // a missing or non-numeric value instead of throwing.
                    mTraining.setStatus(objTraining.optInt("response_serie_status"));

                    // Rows are tagged with the user's server id rather than any id from the reply.
                    mTraining.setTraineeId(user.getServerid());
                    if (isHistory) mTraining.setIsHistory(1);
                    else
                        mTraining.setIsHistory(0);

                    // The id is kept in a local variable so every exercise row below can link to
                    // this training.
                    int response_serie_id = Integer.valueOf(objTraining.optString("response_serie_id"));
                    mTraining.setTrainingId(response_serie_id);

                    UtilLog.LOGD(TAG, "response_serie_id = " + response_serie_id);

                    // Preparar e gravar a lista de exercicios do treinamento
                    JSONArray jExerciseList = objTraining
                            .getJSONArray("response_serie_exercises");
                    // The getJSONArray call above throws JSONException when a training lacks
                    // response_serie_exercises, so every training needs that array, even if it is
                    // empty. Each element becomes one exercise row linked to the training id.
                    for (int k = 0; k < jExerciseList.length(); k++) {
                        JSONObject objExercise = jExerciseList.getJSONObject(k);
                        UtilLog.LOGD(TAG, "objExercise = " + objExercise.toString());
                        Exercise exerciseInfo = new Exercise();

                        // coloca as informacoes passadas pelo servidor nos
                        // atributos
                        // do objeto
                        exerciseInfo.setExecution(objExercise.optString("execution"));
                        exerciseInfo.setExerciseID(Integer.valueOf(objExercise
                                .optString("id")));
                        exerciseInfo
                                .setFullDescription(objExercise.optString("description"));
                        exerciseInfo
                                .setFullInstruction(objExercise.optString("instruction"));
                        exerciseInfo.setIcon(objExercise.optString("icon"));
                        exerciseInfo.setIsCircuit(Integer.valueOf(objExercise.optString("iscircuit")));
                        exerciseInfo.setCircuitId(Integer.valueOf(objExercise.optString("circuit_id")));

                        // 0 = false | 1 = true
                        exerciseInfo.setIsDone(0);
                        exerciseInfo.setMuscle(objExercise.optString("muscle"));
                        exerciseInfo.setName(objExercise.optString("name"));
                        exerciseInfo.setOrder(Integer.valueOf(objExercise.optString("order")));
                        exerciseInfo.setTrainingId(mTraining.getTrainingId());
                        exerciseInfo.setType(objExercise.optString("type"));
                        exerciseInfo.setImage1(objExercise.optString("image1"));
                        exerciseInfo.setImage2(objExercise.optString("image2"));
                        exerciseInfo.setVideo(objExercise.optString("video"));

                        exerciseInfo.setLoad(objExercise.optString("load"));
                        exerciseInfo.setRest(objExercise.optString("rest"));
                        exerciseInfo.setSerie(objExercise.optString("serie"));
                        exerciseInfo.setRepeat(objExercise.optString("repeat"));

                        exerciseInfo.setTraineeId(user.getServerid());
                        exerciseInfo.setTrainingId(response_serie_id);
                        if (isHistory) exerciseInfo.setIsHistory(1);
                        else
                            exerciseInfo.setIsHistory(0);

                        // The exercise is saved before its circuit members, so a circuit appears
                        // as one row with iscircuit 1 followed by one row per member.
                        tExercise.addExercise(exerciseInfo);

                        // Re-reads iscircuit as an int; only the value 1 expands the nested
                        // exercises array.
                        int iscircuit = objExercise.optInt("iscircuit");

                        if (iscircuit == 1) {
                            // A circuit exercise must carry an "exercises" array, otherwise
                            // getJSONArray throws JSONException.
                            JSONArray jCircuitExerciseList = objExercise
                                    .getJSONArray("exercises");
                            for (int i = 0; i < jCircuitExerciseList.length(); i++) {
                                JSONObject objCircuitExercise = jCircuitExerciseList
                                        .getJSONObject(i);

                                // Each member becomes its own row with isCircuit 0 and the
                                // circuit_id from its own JSON. It is linked to the same training
                                // and trainee as its parent.
                                Exercise circuitExercise = new Exercise();
                                circuitExercise.setExerciseID(Integer.valueOf(objCircuitExercise
                                        .optString("id")));
                                circuitExercise.setCircuitId(Integer.valueOf(objCircuitExercise
                                        .optString("circuit_id")));
                                circuitExercise.setName(objCircuitExercise.optString("name"));
                                circuitExercise.setType(objCircuitExercise.optString("type"));
                                circuitExercise.setVideo(objCircuitExercise.optString("video"));
                                circuitExercise.setFullInstruction(objCircuitExercise
                                        .optString("instruction"));
                                circuitExercise
                                        .setFullDescription(objCircuitExercise.optString("description"));
                                circuitExercise.setMuscle(objCircuitExercise.optString("muscle"));
                                circuitExercise.setIcon(objCircuitExercise.optString("icon"));
                                circuitExercise
                                        .setExecution(objCircuitExercise.optString("execution"));
                                circuitExercise.setOrder(Integer.valueOf(objCircuitExercise
                                        .optString("order")));
                                circuitExercise.setIsCircuit(0);
                                // exercicio nao realizado
                                circuitExercise.setIsDone(0);

                                // Mesmo ID do exercicio tipo circuito
                                circuitExercise.setTrainingId(mTraining.getTrainingId());
                                circuitExercise.setImage1(objCircuitExercise.optString("image1"));
                                circuitExercise.setImage2(objCircuitExercise.optString("image2"));

                                circuitExercise.setLoad(objCircuitExercise.optString("load"));
                                circuitExercise.setRest(objCircuitExercise.optString("rest"));
                                circuitExercise.setSerie(objCircuitExercise.optString("serie"));
                                circuitExercise.setRepeat(objCircuitExercise.optString("repeat"));

                                circuitExercise.setTraineeId(user.getServerid());
                                circuitExercise.setTrainingId(response_serie_id);
                                if (isHistory) circuitExercise.setIsHistory(1);
                                else
                                    circuitExercise.setIsHistory(0);

                                tExercise.addExercise(circuitExercise);
                            }
                        }
                    }

                    // The training row is written only after all of its exercises were added.
                    tTraining.addTraining(mTraining);
                }

                //Atualiza o horario da ultima atualizacao apenas de treino na tabela Update
                TableUpdate tUpdate = new TableUpdate(eActivity);
                // The Update table is kept to at most one row. With two or more rows, all are
                // deleted, so the next count is 0 and a fresh Update(true) is built. For example,
                // 3 rows are all deleted and a new row is later inserted with addUpdate. Exactly
                // one row is loaded and edited in place.
                if (tUpdate.getUpdateCount() > 1) {
                    tUpdate.deleteAllUpdate();
                }
                Update update = null;
                if (tUpdate.getUpdateCount() > 0) {
                    update = tUpdate.getAllUpdate().get(0);
                } else {
                    update = new Update(true);
                }

                // The client from the first request is reused. The same parameters list gets a
                // filter pair appended, so this post also carries apikey, height, width and, for
                // history, the history flag.
                mHttpPost = new HttpPost("https://fitness-api.example/api/update");
                parameters.add(new BasicNameValuePair("filter", "training"));
                mHttpPost.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse upd_response = client.execute(mHttpPost);
                if (upd_response != null) {
                    String upd_responseResultJSON = EntityUtils.toString(upd_response
                            .getEntity());
                    // valida a resposta como JSON
                    new JSONObject(upd_responseResultJSON);
                    // The reply's content is not used; it only has to parse as JSON. Otherwise
                    // JSONException propagates after the trainings were already saved and before
                    // the date is recorded.
                    update.setTraining(AndroidUtils.getCurrentDate());
                    // The count is read again because rows may have been deleted above: one row is
                    // updated in place, none means insert.
                    if (tUpdate.getUpdateCount() > 0) {
                        tUpdate.updateUpdate(update);
                    } else {
                        tUpdate.addUpdate(update);
                    }

                    // "OK" is returned only after both requests succeeded and the update date was
                    // stored.
                    return "OK";
                } else {
                    // "DER" means the trainings are saved but the update request gave no response,
                    // so no date was recorded.
                    return "DER";
                }
            }
        } else {
            return "empty";
        }
    }
}
