/*
 * Shows the details of one class, read from the local table by the "idclass" extra, and lets a
 * student check in to it. onCreate fills the labels and an HTML objective from that record, using
 * the stored design colour or fixed fallbacks, and hides the check-in button for trainer and
 * master-trainer levels. marcarPresenca builds a time window from the class weekday, start time
 * and duration. When the current time falls inside it and the user has no check-in for this class
 * today, it stores a History row. Closing the success dialog leads to doSync, which asks whether
 * to send that row now through SyncTask.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableClassSchedule;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.ClassSchedule;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.SyncTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityClassscheduleMais extends Activity implements View.OnClickListener {

    private static final String TAG = "ActivityClassscheduleMais";

    /**
     * Extra minutes added to the class duration to form the check-in window, which therefore stays
     * open for an hour past the class's own length.
     */
    private static final int MINUTOS_LIMITE_PARA_MARCAR = 60;

    /**
     * Day numbers in the Calendar convention that the weekday logic uses, where Sunday is 1 and
     * Saturday is 7.
     */
    private static final int DOMINGO = 1;
    private static final int SABADO = 7;

    private Design design;

    private TableClassSchedule tbClass;

    private ClassSchedule cls;
    private SharedUtils sharedUtils;

    private ImageView btnFechar;
    private TextView txtNomeAula;
    private TextView txtNomeProfessor;
    private TextView txtDuracao;
    private TextView txtSala;
    private TextView txtInicio;
    private WebView webObjetivo;
    private TextView btnMarcarPresenca;

    /**
     * Navigation colour from the design, or an orange fallback; it colours the class title
     * background and the start time text.
     */
    private String themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classschedule_mais);

        String primaryColor;

        TableDesign tbDesign = new TableDesign(this);
        if (tbDesign.getDesignCount() > 0) {
            design = tbDesign.getAllDesign().get(0);
            // Both colours turn the design's "0x" prefix into "#"; primaryColor only feeds the
            // GradientDrawable built below.
            primaryColor = design.getNavColor().replace("0x", "#");

            themeColor = design.getNavColor().replace("0x", "#");

        } else {
            themeColor = "#FF5000";
            primaryColor = "#272727";
        }

        sharedUtils = new SharedUtils(this);
        btnFechar = (ImageView) findViewById(R.id.btn_fechar);
        txtNomeAula = (TextView) findViewById(R.id.txt_nome_aula);
        txtNomeProfessor = (TextView) findViewById(R.id.txt_nome_professor);
        txtDuracao = (TextView) findViewById(R.id.txt_duracao);
        txtSala = (TextView) findViewById(R.id.txt_sala);
        txtInicio = (TextView) findViewById(R.id.txt_inicio);
        webObjetivo = (WebView) findViewById(R.id.wbv_objetivo);
        btnMarcarPresenca = (TextView) findViewById(R.id.btn_marcar_presenca);


        Intent intent = getIntent();
        int schedule_id = intent.getIntExtra("idclass", 0);

        // Without a positive "idclass" extra no record is loaded and the views keep what the
        // layout gives them.
        if (schedule_id > 0) {
            tbClass = new TableClassSchedule(this);
            cls = tbClass.getClassSchedule(schedule_id);

            txtNomeAula.setText(cls.getName());
            txtNomeAula.setBackgroundColor(Color.parseColor(themeColor));
            txtNomeProfessor.setText(cls.getTeacher());
            txtDuracao.setText(cls.getDuration() + " min");

            String room = cls.getRoom();
            // An empty room is shown as "--" so the label never appears blank.
            if (room == "" || room.length() <= 0) {
                room = "--";
            }
            txtSala.setText(room);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(primaryColor));
            gd.setCornerRadius(20);

            // Start times are stored as "HH:mm", so "18:30" is shown as "18h30".
            txtInicio.setText(cls.getInit().replace(":", "h"));
            txtInicio.setTextColor(Color.parseColor(themeColor));

            String objective = cls.getObjective();
            if (objective == "" || objective.length() <= 0) {
                objective = "Não informado";
            }

            // Replaces the two-character sequence backslash-n, not real newlines, with HTML
            // breaks, so escaped line breaks in the stored text show inside the WebView.
            objective = objective.replace("\\n", "<br/>");

            // The objective is wrapped in a justified 15px body whose colour comes from the
            // dark_gray resource, turned into rgba() arguments by DesignUtils.getTextColor;
            // loading with a null base URL and no cache renders just this string.
            String myData = String.format("<html><body style='text-align:justify;color:rgba(%s);font-size:%dpx;margin: 5px 8px 0px 8px;'>%s</body></html>",
                    DesignUtils.getTextColor(getResources().getColor(R.color.dark_gray)), 15, objective);
            webObjetivo.loadDataWithBaseURL(null, myData, "text/html", "utf-8", null);
            webObjetivo.setBackgroundColor(Color.TRANSPARENT);
            webObjetivo.setVerticalScrollBarEnabled(false);
            webObjetivo.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        if (design != null) {
            Drawable drawable = btnFechar.getDrawable();
            // MULTIPLY with white leaves the icon's own colours; this step runs only when a stored
            // design exists.
            drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
            btnFechar.setImageDrawable(drawable);
        }

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnMarcarPresenca.setOnClickListener(this);

        // Trainer and master-trainer levels read from preferences cannot check in, so the button
        // is hidden for them and shown for every other level.
        if (sharedUtils.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER ||
                sharedUtils.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER) {
            btnMarcarPresenca.setVisibility(View.GONE);
        } else {
            btnMarcarPresenca.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_marcar_presenca) {
            marcarPresenca();
        }
    }

    /**
     * Checks the student in when the current time falls inside a window, and otherwise explains
     * why not. The window starts at the class start time on the date whose weekday matches the
     * class: today, yesterday, tomorrow, or ten days ahead when none of these matches. It ends
     * that start plus the duration plus MINUTOS_LIMITE_PARA_MARCAR minutes.
     */
    public void marcarPresenca() {
        UtilLog.LOGD(TAG, "marcarPresenca");

        String str_agora = AndroidUtils.getCurrentDate();
        String init = cls.getInit(); //Hora inicio da aula
        String str_marcacao_inicio = "",
                str_marcacao_fim = "";
        int duracao = AndroidUtils.string2Int(cls.getDuration());
        int dia_da_semana = AndroidUtils.string2Int(cls.getWeekday());

        // Today's weekday is taken from today's date string, in the same numbering as the class's
        // stored weekday.
        String str_hoje = AndroidUtils.getCurrentDateFormated("yyyy-MM-dd");
        int dia_da_semana_hoje = AndroidUtils.getDayOfWeekFromString(str_hoje);

        // Example: a class at "19:00" lasting 50 minutes on today's weekday gives a start of
        // today's date with 19:00:00 and duracao 110 for computing the end.
        if (dia_da_semana == dia_da_semana_hoje) {
            str_marcacao_inicio = str_hoje + " " + init + ":00";
            duracao = duracao + MINUTOS_LIMITE_PARA_MARCAR;
            str_marcacao_fim = AndroidUtils.sumMinutesInDateTime(str_marcacao_inicio, duracao);
        } else {
            int dia_ontem = dia_da_semana_hoje - 1;
            int dia_amanha = dia_da_semana_hoje + 1;

            // dia_da_semana_hoje is at least 1 in the Calendar convention, so only a Sunday gives
            // dia_ontem 0, which is no weekday; yesterday is then Saturday.
            if (dia_ontem < DOMINGO) {
                //Seria 0, mas 0 nao vai acontecer porque estou priorizando a entrada de segunda
                //Segunda e defino domingo como o dia 0
                dia_ontem = SABADO;
            }

            if (dia_da_semana == (dia_ontem > SABADO ? DOMINGO : dia_ontem)) {
                //Estou presumindo que ele vai marcar o dia anterior: ontem.
                str_marcacao_inicio = AndroidUtils.sumDaysInDate(str_hoje, -1) + " " + init + ":00";
                duracao = duracao + MINUTOS_LIMITE_PARA_MARCAR;
                str_marcacao_fim = AndroidUtils.sumMinutesInDateTime(str_marcacao_inicio, duracao);

            } else if (dia_da_semana == dia_amanha) {
                //Se caiu aqui, eh porque o dia atual está marcado para amanha
                //estou presumindo que ele vai marcar amanha
                str_marcacao_inicio = AndroidUtils.sumDaysInDate(str_hoje, 1) + " " + init + ":00";
                duracao = duracao + MINUTOS_LIMITE_PARA_MARCAR;
                str_marcacao_fim = AndroidUtils.sumMinutesInDateTime(str_marcacao_inicio, duracao);

            } else {
                //Manda a saber no dia 10
                str_marcacao_inicio = AndroidUtils.sumDaysInDate(str_hoje, 10) + " " + init + ":00";
                duracao = duracao + MINUTOS_LIMITE_PARA_MARCAR;
                str_marcacao_fim = AndroidUtils.sumMinutesInDateTime(str_marcacao_inicio, duracao);
            }
        }

        UtilLog.LOGD(TAG, "-----------------------");
        UtilLog.LOGD(TAG, "str_agora: " + str_agora);
        UtilLog.LOGD(TAG, "str_marcacao_inicio: " + str_marcacao_inicio);
        UtilLog.LOGD(TAG, "str_marcacao_fim: " + str_marcacao_fim);
        UtilLog.LOGD(TAG, "-----------------------");

        // All three strings must follow the "yyyy-MM-dd HH:mm:ss" pattern given here, which is why
        // ":00" seconds are appended to the "HH:mm" start time above.
        boolean dentroDaFaixa = AndroidUtils.dateIsBetweenDates(str_marcacao_inicio, str_marcacao_fim, str_agora, "yyyy-MM-dd HH:mm:ss");
        if (dentroDaFaixa) {
            //OK
            TableHistory tbHistory = new TableHistory(this);
            TableUser tableUser = new TableUser(this);
            String admin_id = sharedUtils.getStringFromShared("AdminId", "0");
            User user = tableUser.getUser(Integer.valueOf(admin_id));
            // Nothing is recorded or shown unless the stored "AdminId" resolves to a user with a
            // positive id.
            if (user.get_id() > 0) {
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                // The day key in "yyyyMMdd" form lets getIfUserAlreadyMarked limit each user to
                // one check-in per class per day.
                final String str_day = simpleDateFormat.format(new Date());

                if (tbHistory.getIfUserAlreadyMarked(str_day, cls.getServer_id(), user.get_id()) == 0) {
                    final History hist = new History();
                    hist.setIsSync(0);
                    hist.setTrainingName(cls.getName());
                    hist.setTraineeId(user.get_id());
                    hist.setTrainingID(cls.getServer_id());
                    hist.setEndDate(AndroidUtils.getCurrentDate());
                    hist.setIsClass(1);
                    hist.logHistory(TAG);

                    // The id returned by addHistory is cast to int and set back on hist, so doSync
                    // passes the row with its database id; a result of 0 or less shows no dialog
                    // at all.
                    final int idHistorico = (int) tbHistory.addHistory(hist);
                    hist.set_id(idHistorico);

                    if (idHistorico > 0) {
                        //Se chegou aqui significa que marcou presenca com sucesso

                        // Cria o Dialog
                        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle)
                                .setTitle(getString(R.string.app_name))
                                .setMessage("Presença registrada com sucesso!")
                                .setCancelable(true)
                                .create();

                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        // The dialog is cancelable, so OK, the back key and a touch outside all
                        // cancel it and each path ends in doSync; the sync question follows the
                        // success message however the dialog is closed.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                doSync(hist);
                            }
                        });

                        dialog.show();
                    }
                } else {
                    AndroidUtils.alertDialog(this, "Você já registrou presença nesta aula hoje!");
                }
            }
        } else {
            //Fora da faixa
            if (dia_da_semana_hoje == dia_da_semana) {
                AndroidUtils.alertDialog(this, "Não foi possível registrar a presença.Fora do horário permitido!");
            } else {
                AndroidUtils.alertDialog(this, "Só é possível marcar presença em uma aula que acontece hoje!");
            }
        }
    }

    /**
     * Asks whether to upload the new history row now. "Sim" starts SyncTask only when a network is
     * available and the "isUpdating" preference is false, and it sets that preference to true
     * first so a second sync is not started in parallel. "Mais Tarde" only closes the dialog.
     */
    private void doSync(final History historico) {
        // Cria o Dialog
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle)
                .setTitle(getString(R.string.app_name))
                .setMessage("Gostaria de sincronizar seus dados com o servidor agora?\n" +
                        "Caso escolha Mais Tarde, a sincronização será realizada na próxima comunicação com o servidor!")
                .setCancelable(true)
                .create();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (AndroidUtils.isNetworkAvailable(ActivityClassscheduleMais.this)) {
                    SharedUtils sharedInfo = new SharedUtils(ActivityClassscheduleMais.this);
                    if (!sharedInfo.getBooleanFromShared("isUpdating", false)) {
                        sharedInfo.saveBooleanToShared("isUpdating", true);

                        new SyncTask(ActivityClassscheduleMais.this, historico, new SyncTask.SyncCallback() {
                            @Override
                            public void callback() {
                                Toast.makeText(ActivityClassscheduleMais.this, "Sincronizado com sucesso!", Toast.LENGTH_SHORT).show();
                            }
                        }).execute();

                    } else {
                        AndroidUtils.alertDialog(ActivityClassscheduleMais.this, "Ocorreu um erro temporário.\nTente novamente mais tarde.");
                    }
                } else {
                    AndroidUtils.alertDialog(ActivityClassscheduleMais.this, "Verifique a sua conexão com a internet.");
                }
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Mais Tarde", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
