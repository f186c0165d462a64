/*
 * Shows a month calendar of completed workout history, either for one trainee passed in the
 * launching Intent or for all local history, and lists the series finished on a tapped day.
 * onCreate builds a 42-cell grid through calculateCalendar, which marks days that have history
 * rows. The arrow buttons and taps on spill-over cells move the displayed month and rebuild the
 * grid. The sync menu item pulls history from the server, then redraws the calendar at the current
 * month. _calendar stays fixed at today for the today flag, while _manipula tracks the month on
 * screen.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.CalendarAdapter;
import br.com.ixbevik.mobitrainer.adapter.HistSeriesAdapter;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Day;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateHistoryTask;
import br.com.ixbevik.mobitrainer.tasks.SyncAllHistoryTask;
import br.com.ixbevik.mobitrainer.tasks.SyncTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ActivityHistorico extends AppCompatActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "ActivityHistorico";
	/**
	 * Reference for "today": set at creation and reset only after a sync, never moved by month
	 * navigation.
	 */
	private Calendar _calendar;
	/**
	 * Month currently displayed; the arrow buttons and spill-over taps shift it one month at a
	 * time, and calculateCalendar is rebuilt from it.
	 */
	private Calendar _manipula;
	/**
	 * The 42 cells backing the grid, in display order; onItemClick indexes it by grid position, so
	 * it must match the adapter's data.
	 */
	private List<Day> diasNoCal;
	private CalendarAdapter mCellAdapter;
	private TextView mesAtual;
	private ListView lstSeries;
	/**
	 * Grid index of today's cell, written by calculateCalendar only when today falls in the month
	 * being built.
	 */
	private int todayPosition;
	private HistSeriesAdapter histAdapter;
	private ImageView subMes;
	private ImageView addMes;
	private GridView calendarView;
	private List<History> historyList;
	private TableHistory tableHistory;
	/**
	 * Trainee id from the Intent; 0 means no trainee was passed, and queries then cover all local
	 * history.
	 */
	private int extraTraineeID;
	private String extraTraineeName;
	private LinearLayout alert_NoHistory;
	private TextView txtHolderAlert;
	private Design design;
	private SharedUtils shared;
	private User user;

	public ActivityHistorico() {
	}

	/**
	 * Default title color, replaced by the first stored design's nav color with its "0x" prefix
	 * turned into "#".
	 */
	String themeColor = "#FF5000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historico);

		shared = new SharedUtils(this);
		// The logged-in user comes from the "AdminId" preference; its level later chooses which
		// sync runs.
		user	= new TableUser(this).getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

		Intent myIntent = getIntent();
		extraTraineeID = myIntent.getIntExtra("TraineeID",0);
		extraTraineeName = myIntent.getStringExtra("TraineeName");
		UtilLog.LOGD(TAG, "extraTraineeID = " + extraTraineeID);
		TableDesign tableDesign = new TableDesign(this);
		if(tableDesign.getDesignCount()>0){
			design = tableDesign.getAllDesign().get(0);
			themeColor = design.getNavColor();
			themeColor = themeColor.replace("0x", "#");
			String title = "Histórico";
			// A trainee's name replaces the default title only when a trainee id was passed.
			if(extraTraineeID > 0 && extraTraineeName.length() > 0){
				title = extraTraineeName;
			}
			DesignUtils.applyDesign(this, design, true, title);
		}
		tableHistory = new TableHistory(this);
		_calendar = Calendar.getInstance(Locale.getDefault());
		diasNoCal = calculateCalendar(_calendar);
		mCellAdapter = new CalendarAdapter(this, diasNoCal);

		_manipula = Calendar.getInstance(Locale.getDefault());
		calendarView = (GridView) findViewById(R.id.grid_calendar);
		calendarView.setAdapter(mCellAdapter);
		calendarView.setOnItemClickListener(this);
		mesAtual = (TextView) findViewById(R.id.txt_hist_mes_atual);
		mesAtual.setText(String.format("%tB %tY", _manipula, _manipula));
		subMes = (ImageView) findViewById(R.id.btn_hist_submes);
		subMes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHistorico.this.subtraiMes(0);
			}
		});
		addMes = (ImageView) findViewById(R.id.btn_hist_addmes);
		addMes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHistorico.this.adicionaMes(0);
			}
		});
		lstSeries = (ListView) findViewById(R.id.lst_hist_series);
		alert_NoHistory = (LinearLayout) findViewById(R.id.alert_sem_historico);

		txtHolderAlert = (TextView) findViewById(R.id.txt_alert_holder);
		txtHolderAlert.setText("Selecione uma data para\nvisualizar o histórico de atividades.");
		alert_NoHistory.setVisibility(View.VISIBLE);

		// For a trainee with no local history rows, a server fetch starts at once so the calendar
		// is not empty on first view.
		if(extraTraineeID > 0) {
			List<History> historyList = tableHistory.getAllHistoryBytraineeId(extraTraineeID);
			UtilLog.LOGD(TAG,"History size: " + historyList.size());
			if(historyList.size() <= 0){
				doUpdateTrainer();
			}
		}
	}

	/**
	 * Moves the display forward one month and rebuilds the grid. A nonzero diaAnterior marks the
	 * in-month cell with that day number as selected, which is how tapping a next-month spill-over
	 * cell lands on the same day; 0 means nothing is preselected. Only the highlight is set here,
	 * and the series list is left as it was.
	 */
	private void adicionaMes(int diaAnterior){
		_manipula.add(Calendar.MONTH, 1);
		mesAtual.setText(String.format("%tB %tY", _manipula, _manipula));
		diasNoCal = calculateCalendar(_manipula);
		if(diaAnterior !=0) {
			for (int x = 0; x < diasNoCal.size(); x++) {
				if (diasNoCal.get(x).getDay()== diaAnterior && !diasNoCal.get(x).getOutMonth()) {
					diasNoCal.get(x).setSelected(true);
				}
			}
		}
		// A fresh adapter is created and attached, so the grid draws the new diasNoCal list.
		mCellAdapter = new CalendarAdapter(this, diasNoCal);
		mCellAdapter.notifyDataSetChanged();
		calendarView.setAdapter(mCellAdapter);
	}

	/**
	 * Mirror of adicionaMes, stepping back one month, with the same diaAnterior handling for taps
	 * on previous-month spill-over cells.
	 */
	private void subtraiMes(int diaAnterior){
		_manipula.add(Calendar.MONTH, -1);
		mesAtual.setText(String.format("%tB %tY", _manipula, _manipula));
		diasNoCal = calculateCalendar(_manipula);
		if(diaAnterior !=0) {
			for (int x = 0; x < diasNoCal.size(); x++) {
				if (diasNoCal.get(x).getDay() == diaAnterior && !diasNoCal.get(x).getOutMonth()) {
					diasNoCal.get(x).setSelected(true);
				}
			}
		}
		mCellAdapter = new CalendarAdapter(this, diasNoCal);
		mCellAdapter.notifyDataSetChanged();
		calendarView.setAdapter(mCellAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		// Clears any earlier selection so at most one cell is highlighted.
		for (int x = 0; x < diasNoCal.size(); x++) {
			if (diasNoCal.get(x).getSelected()) {
				diasNoCal.get(x).setSelected(false);
			}
		}
		// Out-of-month cells: high day numbers belong to the previous month, low ones to the next
		if (diasNoCal.get(pos).getOutMonth() && (diasNoCal.get(pos).getDay() >= 15)) {
			Log.i(TAG, "dia do mes anterior");
			subtraiMes(diasNoCal.get(pos).getDay());
		} else if (diasNoCal.get(pos).getOutMonth() && (diasNoCal.get(pos).getDay() <= 16)) {
			Log.i(TAG, "dia do mes seguitne");
			adicionaMes(diasNoCal.get(pos).getDay());
		} else {
			diasNoCal.get(pos).setSelected(true);
			mCellAdapter = new CalendarAdapter(this, diasNoCal);
			mCellAdapter.notifyDataSetChanged();
			calendarView.setAdapter(mCellAdapter);
			setHistoryList(pos);
		}
	}

	/**
	 * Builds a "yyyy-MM-dd" key from the cell and loads that day's history, limited to the trainee
	 * when one was passed. Calendar months are zero-based, so month index 2 and day 5 give
	 * "-03-05".
	 */
	private void setHistoryList(int pos){
		StringBuilder lastSearchCriterea = new StringBuilder();
		lastSearchCriterea.append(diasNoCal.get(pos).getYear());
		lastSearchCriterea.append("-");
		lastSearchCriterea.append(String.format("%02d", diasNoCal.get(pos).getMonth()+1));
		lastSearchCriterea.append("-");
		lastSearchCriterea.append(String.format("%02d", diasNoCal.get(pos).getDay()));

		List<History> histList;
		if(extraTraineeID > 0) {
			histList = tableHistory.getHistoryByDateAndtraineeId(lastSearchCriterea.toString(),extraTraineeID);
		}else {
			histList = tableHistory.getHistoryByDate(lastSearchCriterea.toString());
		}
		// With no rows, the placeholder stays visible with a "nothing completed" message;
		// otherwise it is hidden and the list shows the rows.
		if(histList.size()==0){
			alert_NoHistory.setVisibility(View.VISIBLE);
			txtHolderAlert.setText("Nenhuma série de exercícios\nfoi conlcuída na data\nselecionada.");
		}else {
			alert_NoHistory.setVisibility(View.GONE);
			txtHolderAlert.setText("Selecione uma data para\nvisualizar o histórico de atividades.");
		}

		histAdapter = new HistSeriesAdapter(this, histList);
		lstSeries.setAdapter(histAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_sync:
			// Trainee-level users sync their own full history; any other level refreshes the
			// history of the trainee from the Intent.
			if(user.getLevel()==Config.USER_LEVEL_TRAINEE){
				doUpdateTrainee();
			}else{
				doUpdateTrainer();
			}

			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the 42 cells (6 rows of 7) for the month of the given date. diasAntes counts the
	 * cells before day 1, taken from the weekday of the previous month's last day, which puts
	 * Monday in the first column. Example: a month starting on Wednesday has a previous last day
	 * on Tuesday (DAY_OF_WEEK 3), giving 2 leading cells for Monday and Tuesday. Side effect:
	 * reloads historyList from the table on every call.
	 */
	private List<Day> calculateCalendar(Calendar date) {

		GregorianCalendar mes = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);

		Log.i(TAG, "Dia do calendario: " + mes.get(Calendar.DAY_OF_MONTH) + " " + String.format("%tA", mes) + " do mes "
				+ mes.get(Calendar.MONTH) + " do ano " + mes.get(Calendar.YEAR));

		int diasMes = mes.getActualMaximum(Calendar.DAY_OF_MONTH);

		Log.i(TAG, "Mes com " + diasMes + " dias");
		// Steps to the last day of the previous month; every loop below advances one day before
		// filling a cell, so this is the starting point.
		mes.add(Calendar.DAY_OF_MONTH, -1);
		int diasAntes = mes.get(Calendar.DAY_OF_WEEK) - 1;
		Log.i(TAG, "diasAntes: " + diasAntes);

		List<Day> dias = new ArrayList<Day>();
		if(extraTraineeID > 0) {
			historyList = tableHistory.getAllHistoryBytraineeId(extraTraineeID);
		}else {
			historyList = tableHistory.getAllHistory();
		}

		List<Day> markedDays = new ArrayList<Day>();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Parses each history end date with "yyyy-MM-dd HH:mm:ss" into day/month/year keys. Rows
		// that fail to parse are skipped, and a null result ends the scan.
		for(History history : historyList) {

			Date markedDay = new Date();
			Calendar cal = Calendar.getInstance();

			try {
				markedDay = simpleDateFormat.parse(history.getEndDate());
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			}
			if (markedDay == null) {
				break;
			}

			cal.setTime(markedDay);
			Day aux = new Day();
			aux.setDay(cal.get(Calendar.DAY_OF_MONTH));
			aux.setMonth(cal.get(Calendar.MONTH));
			aux.setYear(cal.get(Calendar.YEAR));
			aux.setMarked(true);
			markedDays.add(aux);
		}

		if (diasAntes > 0) {
			// roll changes only the day field, so with the last day at 31 and diasAntes 2 it lands
			// on 29; the loop then fills 30 and 31 and leaves mes back on 31, ready for day 1.
			// With diasAntes at most 6 and the last day at least 28, the roll never wraps.
			mes.roll(Calendar.DAY_OF_MONTH, -diasAntes);

			Log.i(TAG, "voltou para dia: " + mes.get(Calendar.DAY_OF_MONTH) + " do mes " + mes.get(Calendar.MONTH));

			for (int x = 1; x <= diasAntes; x++) {
				mes.add(Calendar.DAY_OF_MONTH, 1);
				Day aux = new Day();
				aux.setDay(mes.get(Calendar.DAY_OF_MONTH));
				aux.setWeekDay(String.format("%tA", mes));
				aux.setMonth(mes.get(Calendar.MONTH));
				aux.setMonthName(String.format("%tB", mes));
				aux.setOutMonth(true);
				aux.setYear(mes.get(Calendar.YEAR));
				aux.setMarked(false);
				aux.setSelected(false);
				aux.setToday(false);

				dias.add(aux);
			}
		}

		for (int x = 0; x < diasMes; x++) {

			mes.add(Calendar.DAY_OF_MONTH, 1);
			Day aux = new Day();
			aux.setDay(mes.get(Calendar.DAY_OF_MONTH));
			aux.setWeekDay(String.format("%tA", mes));
			aux.setMonth(mes.get(Calendar.MONTH));
			aux.setMonthName(String.format("%tB", mes));
			aux.setOutMonth(false);
			aux.setYear(mes.get(Calendar.YEAR));

			// Only in-month cells are checked against the history keys; spill-over cells are
			// always left unmarked.
			for (Day marked : markedDays) {
				if (marked.getDay() == aux.getDay()
						&& marked.getMonth() == aux.getMonth()
						&& marked.getYear() == aux.getYear()) {
					aux.setMarked(true);
					Log.i(TAG, " atual marcado");
					break;
				} else {
					aux.setMarked(false);
				}
			}

			aux.setSelected(false);
			if (mes.get(Calendar.DAY_OF_MONTH) == _calendar.get(Calendar.DAY_OF_MONTH)
					&& mes.get(Calendar.MONTH) == _calendar.get(Calendar.MONTH)
					&& mes.get(Calendar.YEAR) == _calendar.get(Calendar.YEAR)) {
				aux.setToday(true);
			} else {
				aux.setToday(false);
			}

			dias.add(aux);
			if (mes.get(Calendar.DAY_OF_MONTH) == _calendar.get(Calendar.DAY_OF_MONTH)
					&& mes.get(Calendar.MONTH) == _calendar.get(Calendar.MONTH)
					&& mes.get(Calendar.YEAR) == _calendar.get(Calendar.YEAR)) {
				todayPosition = (dias.size() - 1);
			}

		}

		// At most 6 + 31 = 37 cells exist here, so the tail always adds between 5 and 14
		// next-month cells to reach 42.
		if (dias.size() < 42) {

			for (int x = dias.size(); x < 42; x++) {
				mes.add(Calendar.DAY_OF_MONTH, 1);
				Day aux = new Day();
				aux.setDay(mes.get(Calendar.DAY_OF_MONTH));
				aux.setWeekDay(String.format("%tA", mes));
				aux.setMonth(mes.get(Calendar.MONTH));
				aux.setMonthName(String.format("%tB", mes));
				aux.setOutMonth(true);
				aux.setYear(mes.get(Calendar.YEAR));
				aux.setMarked(false);
				aux.setSelected(false);
				aux.setToday(false);
				dias.add(aux);
			}
		}

		Log.i(TAG, "ja tem " + dias.size() + " dias no array");

		return dias;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(design!=null) {
			DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is cleared before inflating because this runs every time the menu is prepared,
		// and the sync item would otherwise be added again.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_sync, menu);

		DesignUtils.applyMenuDesign(this,menu,design,R.id.action_sync,R.drawable.ic_sync);
		return true;
	}

	/**
	 * Runs only with network access; otherwise a toast is shown. The trainee is loaded by the
	 * Intent id and passed with the user to the update task. Its callback recomputes the grid for
	 * the current month and resets _manipula, so the display jumps back to today's month whatever
	 * month was shown before.
	 */
	private void doUpdateTrainer(){
		if(AndroidUtils.isNetworkAvailable(this)){
			TableTrainee tableTrainee 	= new TableTrainee(this);
			Trainee trainee 			= tableTrainee.getTraineeByTraineeId(extraTraineeID);
			UtilLog.LOGD(TAG, "user apikey = " + user.getApiKey());
			UtilLog.LOGD(TAG, "user name = " + user.getFirstName());
			new DoUpdateHistoryTask(this, user, trainee, new DoUpdateHistoryTask.DoUpdateCallBack() {
				@Override
				public void back() {
					UtilLog.LOGD(TAG, "Atualizou, atualiza tela");
					_calendar = Calendar.getInstance(Locale.getDefault());
					diasNoCal = calculateCalendar(_calendar);
					// An existing adapter receives the new list through setData; a new one is
					// created only when none is attached.
					if(calendarView.getAdapter()==null){
						UtilLog.LOGD(TAG, "############");
						mCellAdapter = new CalendarAdapter(ActivityHistorico.this, diasNoCal);
						calendarView.setAdapter(mCellAdapter);
					}else{
						UtilLog.LOGD(TAG, "$$$$$$$$$$$");
						mCellAdapter.setData(diasNoCal);
						mCellAdapter.notifyDataSetChanged();
					}

					_manipula = Calendar.getInstance(Locale.getDefault());
					mesAtual.setText(String.format("%tB %tY", _manipula, _manipula));
				}
			}).execute();
		}else{
			Toast.makeText(this, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Same flow as doUpdateTrainer, but syncs all history through SyncAllHistoryTask and shows a
	 * success toast before redrawing at the current month.
	 */
	private void doUpdateTrainee(){
		if(AndroidUtils.isNetworkAvailable(this)){
			new SyncAllHistoryTask(this, new SyncTask.SyncCallback() {
				@Override
				public void callback() {
					Toast.makeText(ActivityHistorico.this, "Histórico sincronizado com sucesso!", Toast.LENGTH_SHORT).show();
					UtilLog.LOGD(TAG, "Atualizou, atualiza tela");
					_calendar = Calendar.getInstance(Locale.getDefault());
					diasNoCal = calculateCalendar(_calendar);
					if(calendarView.getAdapter()==null){
						UtilLog.LOGD(TAG, "############");
						mCellAdapter = new CalendarAdapter(ActivityHistorico.this, diasNoCal);
						calendarView.setAdapter(mCellAdapter);
					}else{
						UtilLog.LOGD(TAG, "$$$$$$$$$$$");
						mCellAdapter.setData(diasNoCal);
						mCellAdapter.notifyDataSetChanged();
					}

					_manipula = Calendar.getInstance(Locale.getDefault());
					mesAtual.setText(String.format("%tB %tY", _manipula, _manipula));
				}
			}).execute();
		}else{
			Toast.makeText(this, "Verifique sua conexão com a internet.", Toast.LENGTH_SHORT).show();
		}
	}

}
