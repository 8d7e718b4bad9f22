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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class SoltetorOffline extends Activity implements
		View.OnClickListener,SensorEventListener,
		ActionBar.TabListener  {

	private SharedPreferences 				app_preferences;
	private Dialog dialog;

		
	private boolean jeDialogIzbireDatumaAktiven=false;
	private ArrayList<String> seznamKosarica=new ArrayList<String>();
	private double sum_osnova95=0,sum_osnova22=0;
	private double sum_davek95=0,sum_davek22=0;
	private String Str_user="",Str_pass="";
	boolean jeZvok=true;
	EditText et_skupaj;
	private boolean 					alarmAktiviran=false,autoPrint=false;
	private MediaPlayer mediaPlayer;
	private BroadcastReceiver broadcastReceiver;

	private float[] mGravity;
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;
	private float alarmSenzitivity;
	private Dialog alertDialog_;

	
	private void showDialogDate(String naslov,EditText t1,Date date,boolean ura)
	{
		final Dialog dialog=new Dialog(this);
		dialog.setTitle(naslov);
		dialog.setContentView(R.layout.datepicker);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		jeDialogIzbireDatumaAktiven=true;
		
		final EditText et=t1;
		final Date date_=date;
		final boolean ura_=ura;

		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
	        	 SimpleDateFormat dt_format1 = new SimpleDateFormat("dd.MM.yyyy");
	        	 SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
	        	 int day  = datePicker.getDayOfMonth();
	        	 // DatePicker months are zero-based, so 1 is added to get 1 to 12.
	        	 int month= datePicker.getMonth() + 1;
	        	 int year = datePicker.getYear();
	        	 String day_,month_;
	        	
	        	 // Zero-padding keeps the dd.MM.yyyy form, e.g. day 5 becomes "05", which
	        	 // pregledProdaje later splits on '.'.
	        	 if (day<10) day_="0"+String.valueOf(day);
	        	 else day_=String.valueOf(day);
	        	 if (month<10) month_="0"+String.valueOf(month);
	        	 else month_=String.valueOf(month);
	        	
	        	 // Only the day comes from the picker; the time part is taken from the Date passed
	        	 // in.
	        	 if (ura_) et.setText(day_+"."+month_+"."+year+" "+dt_format2.format(date_));
	        	 else et.setText(day_+"."+month_+"."+year);
	        	 dialog.dismiss();   	   
	        	 // The flag is cleared only here in the OK handler.
	        	 jeDialogIzbireDatumaAktiven=false;
	        	}
	         });
		dialog.show();
	}
	
	private void pregledProdaje(String od_,String do_,String status)
	{
		final DecimalFormat df=new DecimalFormat("0.000");
		 String compDataString=app_preferences.getString("selComp_fullData", "");  
	     // podatki podjetja so loceni z '|'
	     compDataString=compDataString.replace("|", ";");
	     // Company data uses both '|' and ';' as separators, so both are normalised to ';' first.
	     // Index 0 is skipped and indexes 1 to 8 are read, so fewer than nine fields throw
	     // ArrayIndexOutOfBoundsException.
	     String compData[]= compDataString.split(";");
	 
		
		String podjetje=compData[1].trim();
		String naslov=compData[2].trim(); 
		String postnaSt=compData[3].trim();
		String posta=compData[4].trim();
		String idddv=compData[5].trim();
		String maticnaSt=compData[6].trim();
		String drzava=compData[7].trim();
		String kjeIssued=compData[8].trim();
		String naz1=app_preferences.getString("pass_nazi_1", "");
	
    	SimpleDateFormat dt_format1 = new SimpleDateFormat("dd.MM.yyyy");
    	SimpleDateFormat dt_format11 = new SimpleDateFormat("yyyy.MM.dd");
    	SimpleDateFormat dt_format3 = new SimpleDateFormat("dd.MM.yyyy");
    	SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
    	java.util.Date date = new java.util.Date();
    	
	    String popust="0,00 €";
	
    	 // od_ must start "dd.MM.yyyy". Only the first four characters after the second dot are
    	 // kept as the year, so any trailing time is ignored. For example, "01.06.2013" gives 01,
    	 // 06, 2013.
    	 String tmp[]=od_.split("\\.");
    	 String dan=tmp[0];
       	 String mesec=tmp[1];
    	 String leto=tmp[2].substring(0,4);
    	 
    	 // do_ must look like "dd.MM.yyyy HH:mm:ss". For "21.06.2013 19:00:00", splitting on '.'
    	 // gives year "2013" (cut at the space), and splitting on ':' gives "21.06.2013 19", "00",
    	 // "00", so the hour is "19". Without a space, indexOf returns -1 and the year substring
    	 // throws.
    	 String tmp3[]=do_.split("\\.");
    	 String tmp4[]=do_.split("\\:");
    	 
       	 String dan2= tmp3[0];
     	 String mesec2=tmp3[1];
     	 String leto2= tmp3[2].substring(0,tmp3[2].indexOf(" "));
     	 String ura2=tmp4[0].substring(tmp4[0].indexOf(" ")+1);
     	 String min2=tmp4[1];
     	 String sek2=tmp4[2];
      	String med_url="";
      	
      	med_url= getResources().getString(R.string.URLposPregledProdaje)+"?";
      	med_url+= "podjetje="+podjetje;
      	med_url+= "&licenceID="+app_preferences.getString("licence","");
      	// substring(0,2) needs the "pe" preference to hold at least two characters; the empty
      	// default throws.
      	med_url+="&pe="+app_preferences.getString("pe","").substring(0,2);
      	med_url+="&sklad="+app_preferences.getString("selWH","").trim();
      	
      	med_url+="&naslov="+naslov;
      	med_url+="&posta="+postnaSt+" "+posta;
      	med_url+="&davcna="+idddv;
      	med_url+="&maticna="+maticnaSt;
      	med_url+="&user="+"";
      	med_url+="&idRacun=";
      	med_url+="&kraj=";
      	med_url+="&datum="+getResources().getString(R.string.pregledProdajeOD)+" "+od_+" "+getResources().getString(R.string.do2)+" "+do_;
      	med_url+="&kupec=";
      	med_url+="&skupaj="+et_skupaj.getText().toString();
      	med_url+="&ddv095="+df.format(sum_davek95)+ " €";
     	med_url+="&ddv22="+df.format(sum_davek22)+ " €";
     	med_url+="&osn_ddv095="+df.format(sum_osnova95)+" €";
     	med_url+="&osn_ddv22="+df.format(sum_osnova22)+ " €";
     	
     	med_url+="&sredstva=";
     	med_url+="&znesek_sredstva=";
     	
     	med_url+="&txt1=";
     	med_url+="&popust="+popust;
     	med_url+="&txt2="+dt_format3.format(date)+" ob "+dt_format2.format(date);
   	
     	med_url+="&datum_od="+leto+"."+mesec+"."+dan;
     	//doDat_=21.06.2013%2019:00:00
     	med_url+="&datum_do="+leto2+"."+mesec2+"."+dan2.substring(0,2)+"%20"+ura2+":"+min2+":"+sek2;
    	med_url+="&status="+status;

    	med_url+="&artikli="; 
    	
    	// These repeat the values already placed in med_url and are passed separately to the print
    	// dialog, so both places must stay in sync.
    	String oddo_,skupaj_,sum_davek95_,sum_davek22_,sum_osnova22_,sum_osnova95_,popust_,txt2,datum_od,datum_do,pe_;
    	oddo_=getResources().getString(R.string.pregledProdajeOD)+" "+od_+" "+getResources().getString(R.string.do2)+" "+do_;
    	skupaj_=et_skupaj.getText().toString();
    	sum_davek95_=df.format(sum_davek95);
    	sum_davek22_=df.format(sum_davek22);
    	sum_osnova22_=df.format(sum_osnova22);
    	sum_osnova95_=df.format(sum_osnova95);
    	popust_=popust;
    	txt2=dt_format3.format(date)+" ob "+dt_format2.format(date);
    	datum_od=leto+"."+mesec+"."+dan;
    	datum_do=leto2+"."+mesec2+"."+dan2.substring(0,2)+"%20"+ura2+":"+min2+":"+sek2;
    	pe_=app_preferences.getString("pe","").substring(0,2);

    	printDialogPregledProdaje(med_url,podjetje,naslov,postnaSt,posta,idddv,maticnaSt,oddo_,
    			skupaj_,sum_davek95_,sum_davek22_,sum_osnova95_,sum_osnova22_,popust_,txt2,
    			datum_od,datum_do,status,pe_,od_,do_);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_soltetor_offline, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// autoPrint is reloaded from preferences on every menu selection.
		app_preferences = getSharedPreferences("app_preferences", 0);
		autoPrint = app_preferences.getBoolean("autoPrint", false);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
	
	    MenuItem izbiraCene        = menu.findItem(R.id.izbiraCene);
	    MenuItem soltetor_zvok     = menu.findItem(R.id.soltetor_zvok);
	    
	    // Credentials and the sound setting are re-read each time the menu is prepared. The
	    // price-choice item is always hidden.
	    app_preferences = getSharedPreferences("app_preferences", 0);
	    Str_user=app_preferences.getString("username", "0");
	    Str_pass=app_preferences.getString("password", "0");
	    
	    jeZvok = app_preferences.getBoolean("jeZvok", true);	
	    izbiraCene.setVisible(false);
	    
	    if (jeZvok) { 
			soltetor_zvok.setChecked(true); 
			soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_on));
		}
		else {
			soltetor_zvok.setChecked(false);
			soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_off));
		}
	  
		return true;
	}	
	
	@Override
	public void onBackPressed() {
		
		  
		// A non-empty basket needs confirmation before leaving. On OK the activity finishes and a
		// ';'-separated greeting is sent through ArduinoConn.
		if (seznamKosarica.size()>0) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle(getResources().getString(R.string.opozorilo));
				builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
				builder1.setCancelable(true);
				builder1.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									SoltetorOffline.this.finish();
									
									ArduinoConn arduinoConn=new ArduinoConn();
									String URL_for_ln_print=" POZDRAVLJENI;nanoBox POS soltetor;ralmeto;narocite zdaj!;"+getResources().getString(R.string.URLnanosoft)+";";  
								    arduinoConn.send(SoltetorOffline.this,URL_for_ln_print);
								}
							});

				builder1.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

				AlertDialog alert11 = builder1.create();
				alert11.show();
	    }else
	    {	 
	    	this.finish();
	    }
		
	}
	
	/**
	 * With samoIzklop true this opens the dialog to switch the alarm on or off. With false it is
	 * the triggered alarm: it plays looping sound and cannot be cancelled. It does nothing when
	 * the alarm is disabled, unless samoIzklop is set.
	 */
	public void alarm(final boolean samoIzklop,final Context con_)
	{
		app_preferences = con_.getSharedPreferences("app_preferences", 0);
		alarmAktiviran=app_preferences.getBoolean("alarm", false);
		alarmSenzitivity=app_preferences.getFloat("alarmSenzitivity", 1);
		
		if (alarmAktiviran || samoIzklop){
		 // Closes any previous alarm dialog and sound. On the first call both fields are still
		 // null, so the exception is swallowed.
		 try {
			 alertDialog_.dismiss();
		     mediaPlayer.stop();//stop
			 }catch (Exception e) { }

		 // A new player is created on every call, but sound starts only for a triggered alarm.
		 mediaPlayer = MediaPlayer.create(con_, R.raw.alarm);
		 mediaPlayer.setVolume(100, 100);
		 mediaPlayer.setLooping(true);
			
		 
		 if(!mediaPlayer.isPlaying()) 
			 if (!samoIzklop)
			 mediaPlayer.start(); //start
		 
		 
		 long[] ls=new long[3];
		 ls[1]=200;ls[2]=200;
		 
		 alertDialog_=new Dialog(con_); 
		 alertDialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		 alertDialog_.setContentView(R.layout.alarm_view);	   
		 
		 alertDialog_.setTitle(con_.getResources().getString(R.string.alarmaktivirantxt));  //set the title of the Dialog window
		 
		 
		 if (samoIzklop) alertDialog_.setCancelable(true); //set whether the dialog is cancelable or not
		 else  alertDialog_.setCancelable(false);
		 
		    final TextView txt_info_alarm = (TextView) alertDialog_.findViewById(R.id.txt_info_alarm);
		 
		    final Button btn_izklop = (Button) alertDialog_.findViewById(R.id.btn_izklop);
		    
			 btn_izklop.setText(con_.getResources().getString(R.string.alarm_deaktiviraj)); 
			 
			 if (alarmAktiviran && samoIzklop){
				 txt_info_alarm.setText(con_.getResources().getString(R.string.alarmaktivirantxt_aktiviran));
				 btn_izklop.setText(con_.getResources().getString(R.string.alarm_deaktiviraj));
			 
			 }
			 
			 if (!alarmAktiviran && samoIzklop) {
				 txt_info_alarm.setText(con_.getResources().getString(R.string.alarmaktivirantxt_deaktiviran));
				 btn_izklop.setText(con_.getResources().getString(R.string.alarm_aktiviraj));
			 }
			 
			 // Sensitivity controls are shown only when the alarm is about to be switched on.
			 if (samoIzklop && !alarmAktiviran) {
						TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
				 	 	TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
				 	 	SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
				 	 	tr1.setVisibility(View.VISIBLE);
				 	 	tr2.setVisibility(View.VISIBLE);
				 	 	sb.setVisibility(View.VISIBLE);
				 	 	
				 	 	app_preferences = con_.getSharedPreferences("app_preferences", 0);
				 	 	float alarmSenzitivity=app_preferences.getFloat("alarmSenzitivity", 1);
				 	 	// The slider shows the stored threshold divided by 0.8, e.g. 4.0 shows as
				 	 	// 5. The default 1 shows as 1.
				 	 	sb.setProgress((int)(alarmSenzitivity/0.8f));
				 	 	
				 	 	TextView tv_senzitivity = (TextView) alertDialog_.findViewById(R.id.tv_senzitivity);
				 	 	tv_senzitivity.setText(String.valueOf((int)(alarmSenzitivity/0.8f)));
				 	 	
				 	 	sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				 	 	  public void onStopTrackingTouch(SeekBar seekBar) {

				 	 	  }

				 	 	  public void onStartTrackingTouch(SeekBar seekBar) {

				 	 	  }

				 	 	  public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

				 	 		TextView tv_senzitivity = (TextView) alertDialog_.findViewById(R.id.tv_senzitivity);
				 	 	    tv_senzitivity.setText(String.valueOf(progressValue));

				 	 	  }});
				 	   		                	
				 	 	} else {
				 	 		TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
				 	 		TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
				 	 		SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
				 	 		tr1.setVisibility(View.GONE);
				 	 		tr2.setVisibility(View.GONE);
				 	 		sb.setVisibility(View.GONE);
				 	 		
			 }
		    
		    btn_izklop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					 final EditText et_geslo = (EditText) alertDialog_.findViewById(R.id.et_geslo);
						 
					 // Any other input only shows a toast, and the dialog and sound stay.
					 if(et_geslo.getText().toString().equalsIgnoreCase("1")){
					
						if (samoIzklop){
							TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
					 	 	TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
					 	 	SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
					 	 	tr1.setVisibility(View.VISIBLE);
					 	 	tr2.setVisibility(View.VISIBLE);
					 	 	sb.setVisibility(View.VISIBLE);
					 	 	
					 	 	// Slider to threshold is progress times 0.8, e.g. 5 gives 4.0. Zero is
					 	 	// raised to 0.8 so the threshold is never 0.
					 	 	float alarmSenzitivity=sb.getProgress()*0.8f;
					 	 	
					 	 	if (alarmSenzitivity==0) alarmSenzitivity=0.8f;
					 	 	
							// Toggles the stored state. The sensitivity is saved only when
							// switching on.
							alarmAktiviran=!alarmAktiviran;
							app_preferences = con_.getSharedPreferences("app_preferences", 0);
							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putBoolean("alarm", alarmAktiviran);
							
							if (alarmAktiviran) editor.putFloat("alarmSenzitivity", alarmSenzitivity);
							
							editor.commit();
			    	}
						 // Runs in both modes once the code matches.
						 mediaPlayer.stop();
			    		 alertDialog_.dismiss();
			    		 }
						 
					 else Toast.makeText(con_,
									con_.getResources().getString(
											R.string.alarmaktiviran_napacnoGeslo), Toast.LENGTH_SHORT).show();

				} 		    
			}); 


			if (!alertDialog_.isShowing()) alertDialog_.show();
					
			
	}

	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			
			mGravity = event.values.clone();
			// Shake detection
			float x = mGravity[0];
			float y = mGravity[1];
			float z = mGravity[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector. A phone at rest reads about 9.81 constantly,
			// so delta is 0.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// mAccel keeps 90% of its previous value plus the new change, so it decays toward 0
			// when still. A jump from 9.81 to 12.81 adds 3, which exceeds the default threshold of
			// 1.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
             
			
			// Read on every event so a newly saved sensitivity applies at once.
			app_preferences = getSharedPreferences("app_preferences", 0);
			alarmSenzitivity=app_preferences.getFloat("alarmSenzitivity", 1);
			
			if (mAccel > alarmSenzitivity) {
		        // Called on every event above the threshold; alarm() itself ignores it when the
		        // "alarm" preference is off.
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
	
	private void installListener() {
		
		 // Registers at most once per activity instance, because the receiver field is reused.
		 if (broadcastReceiver == null) {
			 
	        	broadcastReceiver = new BroadcastReceiver() {
	        		
	        	@Override
	        	public void onReceive(Context context, Intent intent) {
	        		
	        		Bundle extras = intent.getExtras();
	        		
	        		// Reads the NetworkInfo stored under "networkInfo" in CONNECTIVITY_ACTION
	        		// broadcasts.
	        		NetworkInfo info = (NetworkInfo) extras
	        				.getParcelable("networkInfo");
	        		
	        		NetworkInfo.State state = info.getState();
	        		Log.d("InternalBroadcastReceiver", info.toString() + " "
	        				+ state.toString());
	        		
	        		// Sync runs on every broadcast reporting CONNECTED. Any exception from it
	        		// becomes a toast.
	        		if (state == NetworkInfo.State.CONNECTED) {
	        			try {
	        				sinhronizirajRacune();
	        			} catch (Exception e) {
	        				Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni mo\u017ena brez povezave s spletom!", Toast.LENGTH_SHORT).show();        	
	        	    	}
	        		}
	        		
	            	   
	        	}
	        };
	        
	        final IntentFilter intentFilter = new IntentFilter();
	        
	        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        registerReceiver(broadcastReceiver, intentFilter);
	    }
		
	}

}
