/*
 * Runs a countdown picked from eight preset durations. Tapping a preset sets millisLeft, shows the
 * start value on the label and enables the start button. Start builds a CountDownTimer that
 * rewrites the label as mm:ss every second and plays an alarm when it ends. flagInUse is true from
 * start until the alarm, and while it is true preset taps are ignored. Cancel stops the timer and
 * closes the screen, and onDestroy also stops any running timer.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.TimerAdapter;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ActivityTimer
    extends AppCompatActivity
{

	private static final String TAG = "ActivityTimer";

	private ListView lstView;

	TextView lblTimer;

	Button btnIniciar;
	Button btnCancelar;

	private TimerAdapter mAdapter;
	private CountDownTimer timer;

	/**
	 * Milliseconds, set by the preset list and passed straight to CountDownTimer.
	 */
	int millisLeft = 0;
	/**
	 * Only onTick writes minutes and seconds; they hold the last value shown on the label.
	 */
	int minutes = 0;
	int seconds = 0;

	/**
	 * Set true on start and false in onFinish; cancelling through the button closes the activity
	 * instead of resetting it.
	 */
	Boolean flagInUse = false;

	private Design design;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TableDesign mTableDesign = new TableDesign(this);
		if( mTableDesign.getDesignCount()>0 ) {
			design = mTableDesign.getAllDesign().get(0);
			DesignUtils.applyDesign(this , mTableDesign.getAllDesign().get(0), true, "Timer");
		}

		setContentView(R.layout.activity_timer);

		// The up arrow is turned off, so the cancel button is how the screen is left.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		// Obtem a referência da ListView
		lstView =  findViewById(R.id.listView);
		lblTimer = (TextView) findViewById(R.id.tvTimerLabel);

		btnCancelar = (Button)findViewById(R.id.btnCancelar);

		btnIniciar = (Button)findViewById(R.id.btnIniciar);

		// Start stays disabled and dimmed until a preset is chosen, so a zero-length timer cannot
		// be started from the initial state.
		btnIniciar.setEnabled(false);
		btnIniciar.setAlpha(0.5f);

		btnIniciar.setTextColor(Color.WHITE);

		// A null transformation method drops the default all-caps button text, so labels appear as
		// written.
		btnIniciar.setTransformationMethod(null);
		btnCancelar.setTransformationMethod(null);

		Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/Digital.ttf");

		// Looks up the same view as lblTimer to give the label the digital font.
		TextView callText = (TextView) findViewById(R.id.tvTimerLabel);
		callText.setTypeface(custom_font);

		// Determina quais nomes serão exibidos

		ArrayList<String> list = new ArrayList<>(Arrays.asList(
				"30s",
				"45s",
				"1min",
				"1min 30s",
				"2min",
				"3min",
				"4min",
				"5min"
		));

		// Cria o adapter
		mAdapter = new TimerAdapter(this, list);

		// Define o Adapter
		lstView.setAdapter(mAdapter);

		btnIniciar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				flagInUse = true;

				// Disabling start right away stops a second tap from creating another timer over
				// the first; only a preset tap after the countdown ends enables it again.
				btnIniciar.setEnabled(false);
				btnIniciar.setAlpha(0.5f);

				// millisLeft must already hold a preset value, and ticks arrive about every 1000
				// ms.
				timer = new CountDownTimer(millisLeft, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {

						// Integer division truncates, so 89,400 ms gives 89 s, which is minutes 1
						// and seconds 29, shown as "01:29"; the % 3600 only matters above an hour,
						// which no preset reaches.
						minutes = (int)(millisUntilFinished/1000 % 3600) / 60 ;
						seconds = (int)((millisUntilFinished /1000) % 3600) % 60;

						NumberFormat l_NumberFormat = new DecimalFormat("00");
						String l_Timer = l_NumberFormat.format(minutes)  + ":" + l_NumberFormat.format(seconds);

						lblTimer.setText(l_Timer);
					}

					@Override
					public void onFinish() {
						// Set explicitly because the last tick may have shown "00:01" before the
						// timer ran out.
						lblTimer.setText( "00:00" );

						flagInUse = false;

						// Each finish creates a new player, and the completion listener releases
						// it once the alarm has played.
						MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}

						});
						mp.start();
					}
				}.start();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Null when start was never pressed.
				if( timer != null ) {
					timer.cancel();
					timer = null;
				}

				finish();
			}
		});

		// Adiciona o evento de clique no item
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// Positions follow the order of the preset list, so adding a preset means adding
				// both a list entry and a case here.
				switch ( position ) {

					case 0: // 30s
						if( !flagInUse ) {
							lblTimer.setText("00:30");
							millisLeft = 30000;

							btnIniciar.setEnabled(true);
							btnIniciar.setAlpha(1f);
						}
						break;
					case 1: // 45s
						if( !flagInUse ) {
							lblTimer.setText("00:45");
							millisLeft = 45000;

							btnIniciar.setEnabled(true);
							btnIniciar.setAlpha(1f);
						}
						break;
					case 2: // 1min
						if( !flagInUse ) {
							lblTimer.setText("01:00");
							millisLeft = 60000;

							btnIniciar.setEnabled(true);
							btnIniciar.setAlpha(1f);
						}
						break;
					case 3: // 1min 30s
						if( !flagInUse ) {
							lblTimer.setText("01:30");
							millisLeft = 90000;

							btnIniciar.setEnabled(true);
							btnIniciar.setAlpha(1f);
						}
						break;
					case 4: // 2min
						if( !flagInUse ) {
							lblTimer.setText("02:00");
							millisLeft = 120000;

							btnIniciar.setEnabled(true);
							btnIniciar.setAlpha(1f);
						}
						break;
					case 5: // 3min
						if( !flagInUse ) {
							lblTimer.setText("03:00");
							millisLeft = 180000;

							btnIniciar.setEnabled(true);
							btnIniciar.setAlpha(1f);
						}
						break;
					case 6: // 4min
						if( !flagInUse ) {
							lblTimer.setText("04:00");
							millisLeft = 240000;

							btnIniciar.setEnabled(true);
							btnIniciar.setAlpha(1f);
						}
						break;
					case 7: // 5min
						if( !flagInUse ) {
							lblTimer.setText("05:00");
							millisLeft = 300000;

							btnIniciar.setEnabled(true);
							btnIniciar.setAlpha(1f);
						}
						break;
				}

			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling here stops onFinish from playing the alarm after the screen is gone.
		if( timer != null ) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch ( item.getItemId() ) {
			case android.R.id.home:
				// app icon in action bar clicked; go home
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returning true without adding items shows an empty options menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

}
