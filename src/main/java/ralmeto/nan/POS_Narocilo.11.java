package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.FloatMath;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class POS_Narocilo extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener{
	private SharedPreferences app_preferences;
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	EditText et_skupaj;

	
	private double sum_osnova95 = 0, sum_osnova22 = 0, sum_davek95 = 0,sum_davek22 = 0;
	private String Str_user = "", Str_pass = "";
	private MediaPlayer mediaPlayer;
	private Dialog alertDialog_;
	private Dialog dialog;
	boolean jeZvok = true;
	private boolean alarmAktiviran = false, autoPrint = false;
	private Vibrator vib;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private float[] mGravity;
	private float alarmSenzitivity;
	
	
	@SuppressLint("SimpleDateFormat")
	private void pregledProdaje(String od_, String do_, String status){
		String compDataString = app_preferences.getString("selComp_fullData", "");
		compDataString = compDataString.replace("|", ";");
		String[] compData = compDataString.split(";");
		
		String licenceApp = compData[0].trim();
		String podjetje = compData[1].trim();
		String naslov = compData[2].trim();
		String postnaStevilka = compData[3].trim();
		String posta = compData[4].trim();
		String idddv = compData[5].trim();
		String maticnaSt = compData[6].trim();
		String podjetjeTxt = compData[7].trim();
		String caption = compData[8].trim();
		String pe = app_preferences.getString("pass_nazi_1", "");
		SimpleDateFormat dt_format1 = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat dt_format1_0 = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat dt_format3 = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");	
		java.util.Date date = new java.util.Date();
		DecimalFormat df = new DecimalFormat("0.000" );
		String popust = "0,00 €";
	    
		
		String[] tmp=od_.split("\\.");
		String dan = tmp[0];
		String mesec = tmp[1];
		String leto = tmp[2].substring(0, 4);
		String[] tmp3 = do_.split("\\.");
		String[] tmp4 = do_.split("\\:");
		String dan2 = tmp3[0];
		String mesec2 = tmp3[1];
		String leto2 = tmp3[2].substring(0, tmp3[2].indexOf(" "));
		String ura2 = tmp4[0].substring(tmp4[0].indexOf(" ")+1);
		String min2=tmp4[1];
		String sek2=tmp4[2];

		String url = getResources().getString(R.string.URLposPregledProdaje) + "?" +
				"podjetje=" + podjetje + 
				"&licenceID=" + app_preferences.getString("licence", "") +
				"&pe=" + app_preferences.getString("pe", "").substring(0,2) +
				"&naslov=" + naslov +
				"&posta=" + postnaStevilka + " " + posta +
				"&davcna=" + idddv +
				"&maticna=" + maticnaSt +
				"&user=" +
				"&idRacun=" +
				"&kraj=" +
				"&datum=" + getResources().getString(R.string.pregledProdajeOD) + " " + od_ + " " + getResources().getString(R.string.do2) + " " + do_ +
				"&kupec=" +
				"&skupaj=" + et_skupaj.getText().toString()  +
				"&ddv095=" + df.format(sum_davek95)  + " €" +
				"&ddv22=" + df.format(sum_davek22)  + " €" +
				"&osn_ddv095=" + df.format(sum_osnova95) + " €" +
				"&osn_ddv22=" + df.format(sum_osnova22) + " €" +
				"&sredstva=" +
				"&znesek_sredstva=" +
				"&txt1=" +
				"&popust=" + popust +
				"&txt2=" + dt_format3.format(date) + " ob " + dt_format2.format(date) +
				"&datum_od=" + leto + "."+ mesec + "."+ dan +
				"&datum_do=" + leto2 + "."+ mesec2 + "." + dan2.substring(0, 2) +
				"&status=" + status +
				"&artikli="; 
		
		String oddo_ = "", skupaj_, sum_davek95_, sum_davek22_, sum_osnova22_, sum_osnova95_, txt2 = "", datum_od = "", datum_do = "", pe_2;
		
		oddo_ = getResources().getString(R.string.pregledProdajeOD) + " " + od_ + " " + getResources().getString(R.string.do2) + " " + do_;
		skupaj_ = et_skupaj.getText().toString();
		sum_davek95_ = df.format(sum_davek95);
		sum_davek22_ = df.format(sum_davek22);
		sum_osnova22_ = df.format(sum_osnova22);
		sum_osnova95_ = df.format(sum_osnova95);
		txt2 = dt_format3.format(date) + " ob " + dt_format2.format(date);
		datum_od = leto + "."+ mesec + "."+ dan;
		datum_do = leto2 + "."+ mesec2 + "." + dan2.substring(0, 2) + " " + ura2 + ":" + min2 + ":" + sek2;
		pe_2 = app_preferences.getString("pe", "").substring(0,2);
		
		printDialogPregledProdaje(url, podjetje, naslov, postnaStevilka, posta, idddv, maticnaSt, oddo_, skupaj_, sum_davek95_, sum_davek22_, sum_osnova95_, sum_osnova22_, popust, txt2, datum_od, datum_do, status, pe_2, od_, do_);
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_narocilo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		app_preferences = getSharedPreferences("app_preferences", 0);
		autoPrint = app_preferences.getBoolean("autoPrint",false);
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem izbiraCene = menu.findItem(R.id.izbiraCene);
		MenuItem soltetor_zvok = menu.findItem(R.id.soltetor_zvok);
		app_preferences = getSharedPreferences("app_preferences", 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		jeZvok = app_preferences.getBoolean("jeZvok", true);
		izbiraCene.setVisible(false);
		if(jeZvok){
			soltetor_zvok.setChecked(true);
			if(new DataContainer(this).getInt("mThemeId")==R.style.AppTheme_Dark)soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_on_dark));
			else soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_on));
		}else{
			soltetor_zvok.setChecked(false);
			if(new DataContainer(this).getInt("mThemeId")==R.style.AppTheme_Dark)soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_off_dark));
			else soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_off));
		}
		return true;
	}
	
	
	@Override
	public void onBackPressed() 
	{
		if(seznamKosarica.size()>0){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.opozorilo));
		    builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
		    builder1.setCancelable(true);
		    builder1.setPositiveButton(getResources().getString(R.string.ok),
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		    		finish();
		            ArduinoConn arduinoConn = new ArduinoConn();
		            arduinoConn.send(POS_Narocilo.this," POZDRAVLJENI;nanoBox POS soltetor;Examplesoft;narocite zdaj!;" + getResources().getString(R.string.URLnanosoft)+";");
		        }
		    });
			
		    builder1.setNegativeButton(getResources().getString(R.string.cancel),
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		        }
		    });
	
		    AlertDialog alert11 = builder1.create();
		    alert11.show();
		}else{
			finish();
		}
		
	   
	}
	
	public void alarm(final boolean samoIzklop, final Context con_){
		
		app_preferences = con_.getSharedPreferences("app_preferences", 0);
		alarmAktiviran = app_preferences.getBoolean("alarm", false);
		alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", (float) 1.0);
		
		if(alarmAktiviran || samoIzklop){
			try{alertDialog_.dismiss(); mediaPlayer.stop();vib.cancel();} catch(Exception e){ };
			mediaPlayer = MediaPlayer.create(con_,R.raw.alarm);
			mediaPlayer.setVolume(100,100);
			mediaPlayer.setLooping(true);
    		
			if(!mediaPlayer.isPlaying() && !samoIzklop)mediaPlayer.start();
        
        	
			vib = (Vibrator) con_.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = new long[3]; pattern[1] = 200; pattern[2] = 200;
			if(!samoIzklop){
				vib.vibrate(pattern, 0);
			}
			
			
			alertDialog_ = new Dialog(con_);
			alertDialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog_.setContentView(R.layout.alarm_view);
			alertDialog_.setTitle(con_.getResources().getString(R.string.alarmaktivirantxt));
			if(samoIzklop){alertDialog_.setCancelable(true);}
			else alertDialog_.setCancelable(false);
			
			TextView txt_info_alarm = (TextView) alertDialog_.findViewById(R.id.txt_info_alarm);
			Button btn_izklop = (Button) alertDialog_.findViewById(R.id.btn_izklop);
			btn_izklop.setText(con_.getResources().getString(R.string.alarm_deaktiviraj));
			
			if(alarmAktiviran && samoIzklop){
				txt_info_alarm.setText(con_.getResources().getString(R.string.alarmaktivirantxt_aktiviran));
				btn_izklop.setText(con_.getResources().getString(R.string.alarm_deaktiviraj));
			}
			if(!alarmAktiviran && samoIzklop){
				txt_info_alarm.setText(con_.getResources().getString(R.string.alarmaktivirantxt_deaktiviran));
				btn_izklop.setText(con_.getResources().getString(R.string.alarm_aktiviraj));
			}
			if(samoIzklop && !alarmAktiviran){
				
				TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
				TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
				SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
				tr1.setVisibility(View.VISIBLE);
				tr2.setVisibility(View.VISIBLE);
				sb.setVisibility(View.VISIBLE);
				
				
				app_preferences = con_.getSharedPreferences("app_preferences", 0);
				float alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", (float) 1.0);
				sb.setProgress((int) (alarmSenzitivity/(float)0.8));
				
				final TextView tv_senzitivity = (TextView) alertDialog_.findViewById(R.id.tv_senzitivity);
				tv_senzitivity.setText(String.valueOf((int) (alarmSenzitivity/(float)0.8)));
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			 
			        public void onStopTrackingTouch(SeekBar seekBar) {
			        }			 		 
			        public void onStartTrackingTouch(SeekBar seekBar) {
			        }			 		 
			        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			        	TextView tv_senzitivity = (TextView) alertDialog_.findViewById(R.id.tv_senzitivity);
						tv_senzitivity.setText(String.valueOf(progress));
			         }
				});
			}else{
				
				TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
				TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
				SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
				tr1.setVisibility(View.GONE);
				tr2.setVisibility(View.GONE);
				sb.setVisibility(View.GONE);
			}
			
			
			btn_izklop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText et_geslo = (EditText) alertDialog_.findViewById(R.id.et_geslo);
					if(et_geslo.getText().toString().equalsIgnoreCase("1")){
						
						if(samoIzklop){
							
							TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
							TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
							SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
							tr1.setVisibility(View.VISIBLE);
							tr2.setVisibility(View.VISIBLE);
							sb.setVisibility(View.VISIBLE);
							
							float alarmSenzitivity = sb.getProgress()*(float)0.8;
							if(alarmSenzitivity==0) alarmSenzitivity = (float) 0.8;
							
							alarmAktiviran = (alarmAktiviran) ? false : true;
							app_preferences = con_.getSharedPreferences("app_preferences", 0);
							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putBoolean("alarm", alarmAktiviran);
							if(alarmAktiviran) editor.putFloat("alarmSenzitivity", alarmSenzitivity );
							editor.commit();
						}
						
						vib.cancel();
						mediaPlayer.stop();
						alertDialog_.dismiss();
					}else{
						Toast.makeText(con_,con_.getResources().getString(R.string.alarmaktiviran_napacnoGeslo), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			if(!alertDialog_.isShowing()) alertDialog_.show();
		}
	}

	
	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor mySensor = event.sensor;

		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = event.values.clone();
			// Shake detection
			float x = mGravity[0];
			float y = mGravity[1];
			float z = mGravity[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = FloatMath.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			app_preferences = getSharedPreferences("app_preferences", 0);
			alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", (float) 1.0);
			if (mAccel > alarmSenzitivity) { //default alarmSenzitivity==1
				alarm(false,this);
			}     
		}
	}
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
	}
	
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	
	
	
}
