package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Point-of-sale cash register activity.
 */
public class CopyOfSoltetorOffline extends Activity implements
		View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	private SharedPreferences app_preferences;
	private boolean jeDialogIzbireDatumaAktiven = false;
	private Dialog dialog;
	private ArrayList<String> seznamKosarica = new ArrayList<String>();

	private double sum_osnova95 = 0, sum_osnova22 = 0, sum_davek95 = 0,
			sum_davek22 = 0;
	private String Str_user = "", Str_pass = "";
	EditText et_skupaj;
	boolean jeZvok = true;
	private boolean autoPrint = false;

	private boolean alarmAktiviran = false;
	private float alarmSenzitivity;
	private MediaPlayer mediaPlayer;
	private Dialog alertDialog_;

	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private float[] mGravity;
	private BroadcastReceiver broadcastReceiver;

	private void showDialogDate(String title, final EditText et, final Date date, final boolean ura) {
		final Dialog dialog_ = new Dialog(this);
		dialog_.setTitle(title);
		dialog_.setContentView(R.layout.datepicker);
		dialog_.getWindow().setSoftInputMode(3);
		// Cleared only by the OK button. Closing the dialog any other way leaves it true.
		jeDialogIzbireDatumaAktiven = true;
		Button btn_ok = (Button) dialog_.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePicker datePicker = (DatePicker) dialog_.findViewById(R.id.datePicker1);
				new SimpleDateFormat("dd.MM.yyyy");
				SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
				int day = datePicker.getDayOfMonth();
				// DatePicker months start at 0.
				int month = datePicker.getMonth() + 1;
				int year = datePicker.getYear();

				// dan in mesec vedno z dvema mestoma
				String day_;
				if (day < 10)
					day_ = "0" + String.valueOf(day);
				else
					day_ = String.valueOf(day);
				String month_;
				if (month < 10)
					month_ = "0" + String.valueOf(month);
				else
					month_ = String.valueOf(month);

				// With ura, the time comes from the passed date, not from the picker.
				if (ura)
					et.setText(day_ + "." + month_ + "." + year + " " + dt_format2.format(date));
				else
					et.setText(day_ + "." + month_ + "." + year);

				dialog_.dismiss();
				jeDialogIzbireDatumaAktiven = false;
			}
		});
		dialog_.show();
	}

	/**
	 * od_ must start with dd.MM.yyyy. do_ must be dd.MM.yyyy HH:mm:ss with one space, or the
	 * splits and substrings throw.
	 */
	private void pregledProdaje(String od_, String do_, String status) {
		String podjetje, naslov, postnaStevilka, posta, idddv, maticnaSt, compDataString;
		compDataString = app_preferences.getString("selComp_fullData", "");
		compDataString = compDataString.replace("|", ";");
		// The stored company record must hold at least nine fields separated by ';' or '|'. Fields
		// 1 to 6 are used.
		String[] compData = compDataString.split(";");
		compData[0].trim();
		podjetje = compData[1].trim();
		naslov = compData[2].trim();
		postnaStevilka = compData[3].trim();
		posta = compData[4].trim();
		idddv = compData[5].trim();
		maticnaSt = compData[6].trim();
		compData[7].trim();
		compData[8].trim();
		app_preferences.getString("pass_nazi_1", "");

		new SimpleDateFormat("dd.MM.yyyy");
		new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat dt_format3 = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");

		Date date = new Date();
		DecimalFormat df = new DecimalFormat("0.000");
		String popust = "0,00 €";
		String[] tmp, tmp3, tmp4;
		tmp = od_.split("\\.");

		String dan = tmp[0];
		String mesec = tmp[1];
		String leto = tmp[2];
		leto = leto.substring(0, 4);

		tmp3 = do_.split("\\.");
		// Splitting on ':' gives "dd.MM.yyyy HH", mm and ss. The hour is the text after the space.
		tmp4 = do_.split("\\:");
		String dan2 = tmp3[0];
		String mesec2 = tmp3[1];
		String leto2 = tmp3[2];
		leto2 = leto2.substring(0, leto2.indexOf(" "));
		String ura = tmp4[0];
		ura = ura.substring(ura.indexOf(" ") + 1);
		String min = tmp4[1];
		String sek = tmp4[2];

		String url = getResources().getString(R.string.URLposPregledProdaje)
				+ "?" + "podjetje=" + podjetje + "&licenceID="
				+ app_preferences.getString("licence", "") + "&pe="
				+ app_preferences.getString("pe", "").substring(0, 2)
				+ "&sklad=" + app_preferences.getString("selWH", "").trim()
				+ "&naslov=" + naslov + "&posta=" + postnaStevilka + " "
				+ posta + "&davcna=" + idddv + "&maticna=" + maticnaSt
				+ "&user=" +
				"&idRacun=" + "&kraj=" + "&datum="
				+ getResources().getString(R.string.pregledProdajeOD) + " "
				+ od_ + " " + getResources().getString(R.string.do2) + " "
				+ do_ + "&kupec=" + "&skupaj="
				+ et_skupaj.getText().toString() + "&ddv095=" + df.format(sum_davek95) + " €"
				+ "&ddv22=" + df.format(sum_davek22) + " €" + "&osn_ddv095="
				+ df.format(sum_osnova95) + " €" + "&osn_ddv22="
				+ df.format(sum_osnova22) + " €" + "&sredstva=" + "&znesek_sredstva=" + "&txt1=" + "&popust="
				+ popust + "&txt2="
				+ dt_format3.format(date) + " ob "
				+ dt_format2.format(date) + "&datum_od=" + leto + "." + mesec
				+ "." + dan + "&datum_do=" + leto2 + "." + mesec2 + "."
				+ dan2.substring(0, 2) + "%20"
					+ ura + ":" + min + ":" + sek + "&status=" + status + "&artikli=";
		String oddo_ = getResources().getString(R.string.pregledProdajeOD) + " " + od_ + " " + getResources().getString(R.string.do2) + " " + do_;
		String skupaj_ = et_skupaj.getText().toString();
		String sum_davek95_ = df.format(sum_davek95), sum_davek22_ = df.format(sum_davek22), sum_osnova22_ = df.format(sum_osnova22), sum_osnova95_ = df.format(sum_osnova95);
		String txt2 = dt_format3.format(date) + " ob "
				+ dt_format2.format(date);
		
		String datum_od = leto + "." + mesec
				+ "." + dan ;
				
		// Reorders to yyyy.MM.dd and joins the time with %20, an encoded space. datum_od carries
		// no time.
		String datum_do = leto2 + "." + mesec2
				+ "." + dan2.substring(0, 2) + "%20"
				+ ura + ":" + min + ":" + sek ;
		// The "pe" preference must hold at least two characters.
		String pe_2 = app_preferences.getString("pe", "").substring(0, 2);
		printDialogPregledProdaje(url, podjetje, naslov, postnaStevilka, posta, idddv, maticnaSt, oddo_, skupaj_,
				sum_davek95_, sum_davek22_, sum_osnova95_, sum_osnova22_, popust, txt2, datum_od, datum_do, status, pe_2, od_, do_);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_soltetor_offline, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// autoPrint is reloaded on every menu selection, so changes made elsewhere apply here.
		app_preferences = getSharedPreferences("app_preferences", 0);
		autoPrint = app_preferences.getBoolean("autoPrint", false);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem izbiraCene = menu.findItem(R.id.izbiraCene);
		MenuItem soltetor_zvok = menu.findItem(R.id.soltetor_zvok);

		// Precita zapisano uporabnisko in gesl:
		app_preferences = getSharedPreferences("app_preferences", 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");

		jeZvok = app_preferences.getBoolean("jeZvok", true);

		izbiraCene.setVisible(false);

		// stanje zvoka
		if (jeZvok == true) {
			soltetor_zvok.setChecked(true);
			soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_on));
		} else {
			soltetor_zvok.setChecked(false);
			soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_off));
		}

		return true;
	}

	@Override
	public void onBackPressed() {

		// Leaving with items in the basket asks for confirmation first. An empty basket closes the
		// screen directly.
		if (seznamKosarica.size() > 0) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.opozorilo));
			builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
			builder1.setCancelable(true);
			builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// finish does not end this handler, so the message below is still sent after
					// it.
					CopyOfSoltetorOffline.this.finish();

					ArduinoConn arc = new ArduinoConn();
					arc.send(CopyOfSoltetorOffline.this, " POZDRAVLJENI;DemoBox POS soltetor;examplesoft;narocite zdaj!;"
							+ getResources().getString(R.string.URLnanosoft) + ";");

				}
			});
			builder1.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert11 = builder1.create();
			alert11.show();

		} else {
			finish();

		}

	}

	///////////////// ALARM DEL /////////////////////////////////////////
	public void alarm(final boolean samoIzklop, final Context con_) {

		app_preferences = con_.getSharedPreferences("app_preferences", 0);
		alarmAktiviran = app_preferences.getBoolean("alarm", false);
		alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);

		if (alarmAktiviran == true || samoIzklop == true) {

			// On the first call the dialog and player are still unset. The exception is swallowed
			// so setup continues.
			try {
				alertDialog_.dismiss();
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			mediaPlayer = MediaPlayer.create(con_, R.raw.alarm);

			mediaPlayer.setVolume(100, 100);
			mediaPlayer.setLooping(true);
			// With samoIzklop only the settings dialog is shown and no sound plays.
			if (!mediaPlayer.isPlaying() && (!samoIzklop))
				mediaPlayer.start();

			long[] ls = { 0, 200, 200 };

			alertDialog_ = new Dialog(con_);
			alertDialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			alertDialog_.setContentView(R.layout.alarm_view);

			alertDialog_.setTitle(con_.getResources().getString(R.string.alarmaktivirantxt));
			// A triggered alarm cannot be closed with back or an outside touch. Only the button
			// with the matching entry closes it.
			if (samoIzklop)
				alertDialog_.setCancelable(true);
			else
				alertDialog_.setCancelable(false);

			TextView txt_info_alarm = (TextView) alertDialog_.findViewById(R.id.txt_info_alarm);
			Button btn_izklop = (Button) alertDialog_.findViewById(R.id.btn_izklop);
			btn_izklop.setText(con_.getResources().getString(R.string.alarm_deaktiviraj));

			if (alarmAktiviran && samoIzklop) {
				txt_info_alarm.setText(con_.getResources().getString(R.string.alarmaktivirantxt_aktiviran));
				btn_izklop.setText(con_.getResources().getString(R.string.alarm_deaktiviraj));
			}
			if (!alarmAktiviran && samoIzklop) {
				txt_info_alarm.setText(con_.getResources().getString(R.string.alarmaktivirantxt_deaktiviran));
				btn_izklop.setText(con_.getResources().getString(R.string.alarm_aktiviraj));

			}
			// The sensitivity controls are shown only when opening the dialog to switch the alarm
			// on.
			if (samoIzklop && !alarmAktiviran) {
				TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
				TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
				SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
				tr1.setVisibility(View.VISIBLE);
				tr2.setVisibility(View.VISIBLE);
				sb.setVisibility(View.VISIBLE);

				app_preferences = con_.getSharedPreferences("app_preferences", 0);
				float alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);
				// Inverse of the mapping used when saving, truncated to int. A stored 2.4 shows as
				// 3, and the default 1 shows as 1.
				sb.setProgress((int) (alarmSenzitivity / 0.8f));
				TextView tv_senzitivity = (TextView) alertDialog_.findViewById(R.id.tv_senzitivity);
				tv_senzitivity.setText(String.valueOf((int) (alarmSenzitivity / 0.8f)));
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

						TextView tv_senzitivity = (TextView) alertDialog_.findViewById(R.id.tv_senzitivity);
						tv_senzitivity.setText(String.valueOf(progress));
					}

				});

			} else {
				TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
				TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
				SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
				tr1.setVisibility(View.GONE);
				tr2.setVisibility(View.GONE);
				sb.setVisibility(View.GONE);
			}

			btn_izklop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					EditText et_geslo = (EditText) alertDialog_.findViewById(R.id.et_geslo);

					if (et_geslo.getText().toString().equalsIgnoreCase("1")) { // 1
						if (samoIzklop == true) {

							TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
							TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
							SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
							tr1.setVisibility(View.VISIBLE);
							tr2.setVisibility(View.VISIBLE);
							sb.setVisibility(View.VISIBLE);

							// senzitivnost = polozaj drsnika * 0.8, najmanj 0.8
							float alarmSenzitivity = (float) (sb.getProgress()) * 0.8f;
							if (alarmSenzitivity == 0)
								alarmSenzitivity = 0.8f;

							// Each confirmed entry toggles the alarm. Sensitivity is written only
							// when switching on, so switching off keeps the last stored value.
							alarmAktiviran = !alarmAktiviran;
							app_preferences = con_.getSharedPreferences("app_preferences", 0);
							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putBoolean("alarm", alarmAktiviran);
							if (alarmAktiviran)
								editor.putFloat("alarmSenzitivity", alarmSenzitivity);
							editor.commit();
						}
						// Stop runs in both modes. With samoIzklop the player was created but
						// never started.
						mediaPlayer.stop();
						alertDialog_.dismiss();

					} // 1
					else {
						// A wrong entry leaves the dialog open and the sound playing.
						Toast.makeText(con_, con_.getResources().getString(R.string.alarmaktiviran_napacnoGeslo), Toast.LENGTH_SHORT).show();
					} // else 1
				} // onclik
			});
			// prikaze dialog le, ce se ni prikazan
			if (alertDialog_.isShowing() == false) {
						alertDialog_.show();
			}

		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// Copies the values so that later sensor events cannot change them.
			mGravity = event.values.clone();

			// Shake detection
			float x = mGravity[0];
			float y = mGravity[1];
			float z = mGravity[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = FloatMath.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// High-pass filter: each reading adds the change in magnitude, and older changes fade
			// by a factor of 0.9. While the device lies still the magnitude stays near gravity,
			// delta is 0, and mAccel decays toward 0. A jump of 3.0 gives mAccel 3.0, and the next
			// unchanged reading gives 2.7.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			// The threshold is reread on every event, so a value saved from the alarm dialog
			// applies from the next reading.
			app_preferences = getSharedPreferences("app_preferences", 0);
			alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);
			// Every reading above the threshold calls alarm again. Each call dismisses the current
			// dialog and rebuilds both the dialog and the player, so repeated shaking restarts the
			// sound.
			if (mAccel > alarmSenzitivity) {
				alarm(false, this);
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onTabSelected(android.app.ActionBar.Tab arg0, FragmentTransaction arg1) {
	}

	private void installListener() {
		// Registers only once. Later calls do nothing while the receiver is kept.
		if (broadcastReceiver == null) {
			broadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Bundle extras = intent.getExtras();
					NetworkInfo info = (NetworkInfo) extras
							.getParcelable("networkInfo");
					NetworkInfo.State state = info.getState();
					Log.d("InternalBroadcastReceiver",
							info.toString() + " " + state.toString());
					// ob vzpostavljeni povezavi sinhronizira racune
					if (state == NetworkInfo.State.CONNECTED) {
						sinhronizirajRacune();
					}
				}
			};

			final IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	public void onTabUnselected(android.app.ActionBar.Tab arg0, FragmentTransaction arg1) {
	}

	@Override
	public void onTabReselected(android.app.ActionBar.Tab arg0, FragmentTransaction arg1) {
	}

}
