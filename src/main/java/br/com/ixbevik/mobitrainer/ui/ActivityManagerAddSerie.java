/*
 * Runs the screen where a new series is entered with a name, a description, a difficulty level and
 * optional start and end dates, and sends it to be added for the trainee id passed in the
 * launching intent. Field values gather in one shared Serie instance: the spinner sets its
 * difficulty, the date picker sets its dates, and the save action copies the text fields in again
 * before validating. The flag field links the calls, since onClick records which date view was
 * tapped before opening the picker and onDateSet reads it to choose the field to fill. When
 * validation passes and a network is available, a SyncSerie add task runs and its callback returns
 * RESULT_OK and closes the screen.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Serie;
import br.com.ixbevik.mobitrainer.tasks.SyncSerie;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilDialog;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityManagerAddSerie extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener{

    private static final String TAG = "ActivityManagerAddSerie";
    /**
     * Values for flag; onClick stores one before opening the date dialog, and onDateSet compares
     * against them to pick the start or end field.
     */
    public static final int FLAG_START_DATE = 0;
    public static final int FLAG_END_DATE = 1;
    public static final int RESULT_CODE = 202;
    private int flag = FLAG_START_DATE;
    /**
     * Trainee id from the "TraineeID" extra, or 0 when the extra is absent; it is passed unchanged
     * to SyncSerie.
     */
    private int extraTraineeID;
    private Context mContext;
    /**
     * Holds the values being built; it lives for the whole screen and is sent as is by addSerie.
     */
    private Serie mSerie;
    private SharedUtils shared;
    /**
     * Stays null when no design row exists, so onPrepareOptionsMenu checks it before styling the
     * up button.
     */
    private Design design;

    private EditText edt_nome;
    private EditText edt_descricao;
    private Spinner edt_dificuldade;
    private TextView edt_datainicio;
    private TextView edt_datafim;

    private Button btn_datainicio_clear;
    private Button btn_datafim_clear;

    /**
     * Entry 0 is a prompt row, so the spinner position equals the stored difficulty and
     * validaCampos rejects 0 as nothing chosen.
     */
    private static final String[] dificuldades = {"Nível de dificuldade", "Básico","Intermediário", "Avançado"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TableDesign tbD = new TableDesign(this);
        // Only the first stored design is applied, and only when at least one row exists.
        if (tbD.getDesignCount() > 0){
            design = tbD.getAllDesign().get(0);
            DesignUtils.applyDesign(this, design, true,"Nova série");
        }

        mContext = this;
        shared = new SharedUtils(this);
        mSerie = new Serie();

        Intent extras = getIntent();
        extraTraineeID = extras.getIntExtra("TraineeID",0);

        // Layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_manager_addserie);

        edt_nome = (EditText) findViewById(R.id.edt_nome);
        edt_descricao = (EditText)findViewById(R.id.edt_descricao);
        edt_dificuldade = (Spinner)findViewById(R.id.edt_dificuldade);

        edt_datainicio = (TextView) findViewById(R.id.edt_datainicio);
        edt_datafim = (TextView) findViewById(R.id.edt_datafim);

        btn_datainicio_clear = (Button) findViewById(R.id.edt_datainicio_clear);
        btn_datafim_clear = (Button) findViewById(R.id.edt_datafim_clear);

        // Both date views and both clear buttons share this activity as listener, and onClick
        // tells them apart by view id.
        edt_datainicio.setOnClickListener(this);
        edt_datafim.setOnClickListener(this);

        btn_datainicio_clear.setOnClickListener(this);
        btn_datafim_clear.setOnClickListener(this);

        //Doing the spinner.

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityManagerAddSerie.this,android.R.layout.simple_spinner_item, dificuldades);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edt_dificuldade.setAdapter(adapter);
        edt_dificuldade.setOnItemSelectedListener(this);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first because this runs each time the menu is prepared, and
        // inflating again without clearing would add a second save item.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_save, menu);

        if (design !=null) {
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up navigation closes the screen without saving.
            case android.R.id.home:
                finish();
                break;

            case R.id.action_save:
                UtilLog.LOGD(TAG,"SALVA");

                // Text fields are read at save time rather than as they change, so mSerie holds
                // the latest name and description only from this point on.
                mSerie.setNome(edt_nome.getText().toString());
                mSerie.setDificuldade(mSerie.getDificuldade());
                mSerie.setDescricao(edt_descricao.getText().toString());

                // The displayed dates are converted back to yyyy-MM-dd before storing, replacing
                // whatever onDateSet put in mSerie, so a date cleared with a clear button is also
                // cleared here.
                String data_inicio = AndroidUtils.formateDateFromstring("dd/MM/yyy","yyyy-MM-dd", edt_datainicio.getText().toString());
                String data_fim = AndroidUtils.formateDateFromstring("dd/MM/yyy","yyyy-MM-dd", edt_datafim.getText().toString());

                UtilLog.LOGD(TAG,"data_inicio = " + data_inicio);
                UtilLog.LOGD(TAG,"data_fim = " + data_fim);
                mSerie.setData_inicio(data_inicio);
                mSerie.setData_fim(data_fim);

                // addSerie runs only when every check passes; on failure validaCampos has already
                // shown a dialog.
                if (validaCampos()){
                    addSerie();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The flag must be set before the dialog opens because onDateSet arrives later with no
            // record of which view was tapped.
            case R.id.edt_datainicio:
                setFlag(FLAG_START_DATE);
                String curDate = AndroidUtils.getCurrentDate();
                final Calendar cldr = Calendar.getInstance();
                // The picker starts on the current date parsed as yyyy-MM-dd; if that string is
                // null, empty or fails to parse, cldr keeps the device's current time from
                // getInstance.
                if (curDate != null && curDate.length() > 0){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        Date date = sdf.parse(curDate);
                        cldr.setTime(date);
                    } catch (ParseException e) {
                        UtilLog.LOGE(TAG, "ParseException - dateFormat");
                    }
                }
                int day = 0, month = 0, year = 0;
                day = cldr.get(Calendar.DAY_OF_MONTH);
                month = cldr.get(Calendar.MONTH);
                year = cldr.get(Calendar.YEAR);
                UtilDialog.date(getSupportFragmentManager(), "Data de início",1900,1,1, year, month, day, 0,0,0);

                break;

            case R.id.edt_datafim:
                // Same steps as the start date, but the flag routes the chosen date to the end
                // field.
                setFlag(FLAG_END_DATE);
                String curDate2 = AndroidUtils.getCurrentDate();
                final Calendar cldr2 = Calendar.getInstance();
                if (curDate2 != null && curDate2.length() > 0){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        Date date = sdf.parse(curDate2);
                        cldr2.setTime(date);
                    } catch (ParseException e) {
                        UtilLog.LOGE(TAG, "ParseException - dateFormat");
                    }
                }
                int day2 = 0, month2 = 0, year2 = 0;
                day2 = cldr2.get(Calendar.DAY_OF_MONTH);
                month2 = cldr2.get(Calendar.MONTH);
                year2 = cldr2.get(Calendar.YEAR);
                UtilDialog.date(getSupportFragmentManager(), "Data de fim",1900,1,1, year2, month2, day2, 0,0,0);

            break;


            case R.id.edt_datainicio_clear:
                // Only the displayed text is cleared; the save action rereads this text, so the
                // stored date is cleared then.
                edt_datainicio.setText("");
                break;

            case R.id.edt_datafim_clear:
                edt_datafim.setText("");
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        UtilLog.LOGD(TAG, "onDateSet");
        // Adjust month field (+1)
        String dateReceived = year + "-" + (month+1) + "-" + dayOfMonth;
        // The date is shown in the display pattern and also stored in mSerie in that pattern until
        // save converts it back.
        String DateOut = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyy", dateReceived);
        if (flag == FLAG_START_DATE){
            edt_datainicio.setText(DateOut);
            mSerie.setData_inicio(DateOut);
        }else if(flag == FLAG_END_DATE) {
            edt_datafim.setText(DateOut);
            mSerie.setData_fim(DateOut);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
        // Positions 0 to 3 map directly to difficulty 0 to 3; position 0 is the prompt row.
        switch (position){

            case 0:
                UtilLog.LOGD(TAG,"0");
                mSerie.setDificuldade(0);

                break;
            case 1:
                UtilLog.LOGD(TAG,"1");
                mSerie.setDificuldade(1);

                break;
            case 2:
                UtilLog.LOGD(TAG,"2");
                mSerie.setDificuldade(2);

                break;
            case 3:
                UtilLog.LOGD(TAG,"4");
                mSerie.setDificuldade(3);

                break;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        UtilLog.LOGD(TAG,"onNothingSelected");
    }

// End of Spinner

    public void setFlag(int value) {
        flag = value;
    }

    public void addSerie(){

        // Without a network nothing is sent and the user stays on the screen with the form intact.
        if (AndroidUtils.isNetworkAvailable(this)) {
            // The screen sets RESULT_OK and closes only inside this callback, after the task
            // reports back, not when the task starts.
            SyncSerie task = new SyncSerie(ActivityManagerAddSerie.this, mSerie, extraTraineeID, SyncSerie.ACTION_ADD, new SyncSerie.SyncCallback() {
                @Override
                public void callback() {
                    Toast.makeText(ActivityManagerAddSerie.this, "Série adicionada com sucesso!", Toast.LENGTH_SHORT).show();

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "");
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            });
            task.execute();
        } else {
            AndroidUtils.alertDialog(this,"Verifique a sua conexão com a internet.");
        }

    }


    public boolean validaCampos(){
        // Each failed check sets status to false, but a dialog is shown only while status is still
        // true, so the user sees just the first failing message. For example, an empty name with
        // no difficulty shows only "Preencha o campo nome".
        boolean status = true;

        if (mSerie.getNome().length() > 0) {

            // A name of one or two characters, such as "Ab", fails here, while "Abc" passes.
            if (mSerie.getNome().length() < 3){
                AndroidUtils.alertDialog(ActivityManagerAddSerie.this,"Utilize um nome maior");
                status = false;

            }

        } else {
            AndroidUtils.alertDialog(ActivityManagerAddSerie.this,"Preencha o campo nome");
            status = false;

        }
        if(mSerie.getDificuldade() == 0){
            if (status) AndroidUtils.alertDialog(ActivityManagerAddSerie.this,"Escolha um nível de dificuldade");
            status = false;
        }

        // Together with the check below, this requires either both dates or neither date.
        if(mSerie.getData_inicio()!="" && mSerie.getData_fim() =="" ){
            if (status) AndroidUtils.alertDialog(ActivityManagerAddSerie.this,"Escolha uma data de fim");
            status = false;
        }

        UtilLog.LOGD(TAG, "mSerie.getData_inicio() ="+ mSerie.getData_inicio());
        UtilLog.LOGD(TAG, "mSerie.getData_fim() ="+ mSerie.getData_fim());

        if(mSerie.getData_fim()!="" && mSerie.getData_inicio() =="" ){
            if (status) AndroidUtils.alertDialog(ActivityManagerAddSerie.this,"Escolha uma data de início");
            status = false;
        }

        // Midnight is appended to both dates so that only the day is compared; a start date later
        // than the end date fails validation.
        boolean data_de_inicio_posterior = AndroidUtils.firstIsBiggerThanSecond(mSerie.getData_inicio() + " 00:00:00", mSerie.getData_fim() + " 00:00:00");
        UtilLog.LOGD(TAG,"data_de_inicio_posterior:" + data_de_inicio_posterior);
        if(data_de_inicio_posterior ){
            if (status) AndroidUtils.alertDialog(ActivityManagerAddSerie.this,"A data de início precisa ser menor que a data de fim");
            status = false;
        }
        return status;
    }
}
