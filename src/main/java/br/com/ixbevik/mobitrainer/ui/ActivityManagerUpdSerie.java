/*
 * Edits an existing workout series. onCreate loads the series fields from Intent extras into
 * mSerie and fills the form, showing dates in the dd/MM/yyy pattern. Tapping a date field opens a
 * date dialog, and flag records which field it is for, so onDateSet writes the chosen date to the
 * right place. The spinner listener keeps mSerie's difficulty in step with the selection. Saving
 * copies the form back into mSerie, converts the dates to yyyy-MM-dd and runs validaCampos; if
 * that passes, updSerie sends the series through SyncSerie and closes with RESULT_OK in its
 * callback.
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
import java.util.Locale;

public class ActivityManagerUpdSerie extends AppCompatActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {
	private static final String TAG = "ActivityManagerUpdSerie";

	/**
	 * Each entry's index is the difficulty value stored on the series, so the order must stay
	 * fixed; index 0 is a prompt that validaCampos rejects.
	 */
	private static final String[] dificuldades = { "Nível de dificuldade", "Básico",
			"Intermediário", "Avançado" };

	public static final int RESULT_CODE = 203;

	private Context mContext;
	private SharedUtils shared;
	/**
	 * Working copy of the series: built from the extras, changed by the listeners and the save
	 * action, and passed to SyncSerie.
	 */
	private Serie mSerie;
	private Design design;

	private EditText edt_nome;
	private TextView edt_datainicio;
	private TextView edt_datafim;
	private TextView edt_descricao;
	private Spinner edt_dificuldade;

	private Button btn_datainicio_clear;
	private Button btn_datafim_clear;
	/**
	 * Holds FLAG_START_DATE or FLAG_END_DATE; onClick sets it before showing the dialog and
	 * onDateSet reads it to choose the target field.
	 */
	private int flag = 0;
	/**
	 * Defaults to 0 when the extra is absent, and is passed unchanged to SyncSerie.
	 */
	private int extraTraineeID;
	public static final int FLAG_START_DATE = 0;
	public static final int FLAG_END_DATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TableDesign tableDesign = new TableDesign(this);
		// The theme is applied only when a design row exists; otherwise design stays null, and
		// onPrepareOptionsMenu checks for that.
		if (tableDesign.getDesignCount() > 0) {
			design = tableDesign.getAllDesign().get(0);
			DesignUtils.applyDesign(this, design, true, "Editar série");
		}

		this.mContext = this;
		this.shared = new SharedUtils(this);

		this.mSerie = new Serie();

		Intent intent = getIntent();

		extraTraineeID = intent.getIntExtra("TraineeID", 0);// id aluno

		// Missing int extras become 0; a difficulty of 0 selects the prompt entry, so the user
		// must choose a level before saving.
		this.mSerie.setId(intent.getIntExtra("id", 0));
		this.mSerie.setNome(intent.getStringExtra("name"));
		this.mSerie.setPublickey(intent.getStringExtra("publickey"));
		this.mSerie.setDificuldade(intent.getIntExtra("difficulty", 0));
		this.mSerie.setDescricao(intent.getStringExtra("description"));
		this.mSerie.setData_inicio(intent.getStringExtra("dateinit"));
		this.mSerie.setData_fim(intent.getStringExtra("dateend"));

		// The layout must be set before the findViewById calls below can find the views.
		setContentView(R.layout.activity_manager_updserie);

		edt_nome = (EditText) findViewById(R.id.edt_nome);
		edt_descricao = (EditText) findViewById(R.id.edt_descricao);
		edt_dificuldade = (Spinner) findViewById(R.id.edt_dificuldade);
		edt_datainicio = (TextView) findViewById(R.id.edt_datainicio);
		edt_datafim = (TextView) findViewById(R.id.edt_datafim);

		btn_datainicio_clear = (Button) findViewById(R.id.edt_datainicio_clear);
		btn_datafim_clear = (Button) findViewById(R.id.edt_datafim_clear);

		edt_datainicio.setOnClickListener(this);
		edt_datafim.setOnClickListener(this);
		btn_datainicio_clear.setOnClickListener(this);
		btn_datafim_clear.setOnClickListener(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dificuldades);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		edt_dificuldade.setAdapter(adapter);
		edt_dificuldade.setOnItemSelectedListener(this);

		edt_nome.setText(this.mSerie.getNome());
		edt_descricao.setText(this.mSerie.getDescricao());
		UtilLog.LOGD(TAG, "difuculdade" + this.mSerie.getDificuldade());
		// The stored difficulty is used directly as the spinner position, so it is expected to be
		// between 0 and 3.
		edt_dificuldade.setSelection(this.mSerie.getDificuldade());

		// Converts stored dates to the same display pattern that the save action parses back, so a
		// date that is left untouched keeps its value.
		edt_datainicio.setText(AndroidUtils.formateDateFromstring("yyyy-MM-dd",
				"dd/MM/yyy", this.mSerie.getData_inicio()));
		edt_datafim.setText(AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyy", this.mSerie.getData_fim()));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared first because this method runs each time the menu is prepared, and
		// inflating again without clearing would add a second save item.
		menu.clear();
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

			UtilLog.LOGD(TAG, "SALVA");

			// Form text reaches mSerie only at this point, while difficulty is already kept
			// current by onItemSelected.
			this.mSerie.setNome(edt_nome.getText().toString());
			this.mSerie.setDificuldade(this.mSerie.getDificuldade());
			this.mSerie.setDescricao(edt_descricao.getText().toString());

			// Converts the displayed text back to yyyy-MM-dd. This overwrites the display-form
			// dates that onDateSet stored, so validation and sync always see the storage format.
			String data_inicio = AndroidUtils.formateDateFromstring(
					"dd/MM/yyy", "yyyy-MM-dd", edt_datainicio.getText()
							.toString());
			String data_fim = AndroidUtils.formateDateFromstring("dd/MM/yyy", "yyyy-MM-dd",
					edt_datafim.getText().toString());

			UtilLog.LOGD(TAG, "data_inicio = " + data_inicio);
			UtilLog.LOGD(TAG, "data_fim = " + data_fim);

			this.mSerie.setData_inicio(data_inicio);
			this.mSerie.setData_fim(data_fim);

			// validaCampos shows its own alert on failure, so nothing more is needed here when it
			// returns false.
			if (validaCampos()) {
				updSerie();
			}

			break;
		case android.R.id.home:
			this.finish();
			break;
		}
		// Both handled cases still pass the item on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.edt_datainicio:

			// Must be set before the dialog opens, because onDateSet reads it when a date is
			// chosen.
			this.setFlag(FLAG_START_DATE);

			String currentDateString = AndroidUtils.getCurrentDate();

			Calendar c = Calendar.getInstance();

			// If the current-date string is empty or fails to parse, c keeps the time given by
			// Calendar.getInstance().
			if (currentDateString != null && currentDateString.length() > 0) {

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());

				try {
					c.setTime(dateFormat.parse(currentDateString));

				} catch (ParseException e) {
					UtilLog.LOGE(TAG, "ParseException - dateFormat");
				}

			}

			// Calendar.MONTH is zero-based, which matches the monthOfYear that onDateSet receives
			// and then increments.
			UtilDialog.date(getSupportFragmentManager(), "Data de início", 1900, 1, 1,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), 0, 0, 0
			);

			break;
		case R.id.edt_datafim:
			this.setFlag(FLAG_END_DATE);

			String currentDateString2 = AndroidUtils.getCurrentDate();

			Calendar c2 = Calendar.getInstance();

			if (currentDateString2 != null && currentDateString2.length() > 0) {

				SimpleDateFormat dateFormat2 = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());

				try {
					c2.setTime(dateFormat2.parse(currentDateString2));
				} catch (ParseException e) {
					UtilLog.LOGE(TAG, "ParseException - dateFormat");
				}

			}

			UtilDialog.date(getSupportFragmentManager(), "Data de fim", 1900, 1, 1,
					c2.get(Calendar.YEAR), c2.get(Calendar.MONTH),
					c2.get(Calendar.DAY_OF_MONTH), 0, 0, 0
			);

			break;
		// The clear buttons only empty the text; mSerie's date picks up the change from that text
		// when the user saves.
		case R.id.edt_datainicio_clear:
			edt_datainicio.setText("");
			break;
		case R.id.edt_datafim_clear:
			edt_datafim.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		UtilLog.LOGD(TAG, "onDateSet");

		// DatePicker months start at 0, hence the +1. For example, year 2021, monthOfYear 0 and
		// day 5 give "2021-1-5", which is then converted to the display pattern.
		String currentDateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

		String formatedDate = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyy", currentDateString);

		// Any flag value other than the two constants leaves both fields untouched.
		switch (flag) {
		case FLAG_START_DATE:

			edt_datainicio.setText(formatedDate);
			this.mSerie.setData_inicio(formatedDate);

			break;
		case FLAG_END_DATE:

			edt_datafim.setText(formatedDate);
			this.mSerie.setData_fim(formatedDate);

			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 to 3 map straight to difficulty values 0 to 3.
		switch (position) {
		case 0:
			UtilLog.LOGD(TAG, "0");
			mSerie.setDificuldade(0);
			break;
		case 1:
			UtilLog.LOGD(TAG, "1");
			mSerie.setDificuldade(1);
			break;
		case 2:
			UtilLog.LOGD(TAG, "2");
			mSerie.setDificuldade(2);
			break;
		case 3:
			UtilLog.LOGD(TAG, "4");
			mSerie.setDificuldade(3);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		UtilLog.LOGD(TAG, "onNothingSelected");
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Without network it only shows an alert and stays on screen. With network it runs SyncSerie
	 * with ACTION_UPD, and the callback shows a toast, returns RESULT_OK with an empty "result"
	 * extra and finishes.
	 */
	public void updSerie() {
		if (AndroidUtils.isNetworkAvailable(this)) {

			new SyncSerie(this, this.mSerie, extraTraineeID,
					SyncSerie.ACTION_UPD,

					new SyncSerie.SyncCallback() {
						@Override
						public void callback() {
							Toast.makeText(ActivityManagerUpdSerie.this,
									"Série atualizada com sucesso!",
									Toast.LENGTH_SHORT).show();
							
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result", "");
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					}

			).execute();

		} else {
			AndroidUtils.alertDialog(this,
					"Verifique a sua conexão com a internet.");
		}

	}

	/**
	 * Checks run in order: name, difficulty, date pairing, then date order. Every failing check
	 * sets valido to false, but only the first failure shows an alert, because later alerts
	 * require valido to still be true. For example, name "ab" with difficulty 0 shows only
	 * "Utilize um nome maior" and returns false.
	 */
	public boolean validaCampos() {
		boolean valido = true;

		// An empty name gets its own message, and a non-empty name must be at least 3 characters
		// long.
		if (mSerie.getNome().length() > 0) {

			if (mSerie.getNome().length() < 3) {
				AndroidUtils.alertDialog(this, "Utilize um nome maior");
				valido = false;
			}
		} else {

			AndroidUtils.alertDialog(this, "Preencha o campo nome");
			valido = false;

		}

		if (mSerie.getDificuldade() == 0) {
			if (valido) {
				AndroidUtils.alertDialog(this,
						"Escolha um nível de dificuldade");
			}
			valido = false;
		}

		if (mSerie.getData_inicio() != "" && mSerie.getData_fim() == "") {
			if (valido) {
				AndroidUtils.alertDialog(this, "Escolha uma data de fim");
			}
			valido = false;
		}

		UtilLog.LOGD(TAG, "mSerie.getData_inicio() =" + mSerie.getData_inicio());
		UtilLog.LOGD(TAG, "mSerie.getData_fim() =" + mSerie.getData_fim());

		if (mSerie.getData_fim() != "" && mSerie.getData_inicio() == "") {
			if (valido) {
				AndroidUtils.alertDialog(this, "Escolha uma data de início");
			}
			valido = false;
		}

		// A midnight time is appended to both dates before AndroidUtils.firstIsBiggerThanSecond
		// compares them; a true result rejects the pair.
		boolean data_de_inicio_posterior = AndroidUtils.firstIsBiggerThanSecond(
				mSerie.getData_inicio() + " 00:00:00",
				mSerie.getData_fim() + " 00:00:00");

		UtilLog.LOGD(TAG, "data_de_inicio_posterior:" + data_de_inicio_posterior);

		if (data_de_inicio_posterior) {
			if (valido) {
				AndroidUtils.alertDialog(this, "A data de início precisa ser menor que a data de fim");

			}
			valido = false;
		}

		return valido;
	}

}
