package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;

/*
 * Point-of-sale order screen: basket, payments, change calculation and
 * article/partner input.
 */
public class POS_Narocilo extends Activity  implements View.OnClickListener, SensorEventListener, ActionBar.TabListener{

	public static final String PREFS_NAME = "app_preferences";
	private ActionBar.TabListener tabListener;
	private TabHost tabHost;
	private  Vibrator vib;
	private boolean enter=false; 

	private boolean keyboardVisible = true;
	private int nacinVnosa=0;

	private ProgressDialog p_dialog;

	private EditText username, password;
	private String pe_;
	private TextWatcher textwatcher;
	
	private Dialog alertDialog_;
	private Dialog dialog;
	
	 //Accelerometer 
	private SensorManager sensorMan;
	private Sensor accelerometer;
    private float[] mGravity; 
    private float mAccel; 
    private float mAccelCurrent; 
    private float mAccelLast;
    private SensorEventListener senlistener;
	private float alarmSenzitivity;
	
	private SharedPreferences app_preferences;

	private ArrayList<String> seznamArtiklov;
	private ArrayList<String> seznamArtiklovGlobal;
	private ArrayList<String> seznamArtiklovGostinci;
	private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	private ArrayList<Button> seznamGumbov;
	private ArrayList<String> seznamPartnerjev;

	private int pos = 0;
	private int cat = 0;
	private int st_produktov = 0;
	private boolean jeDialogIzbireDatumaAktiven = false;
	private boolean reload = false;

	// Data Container for Table
	private ArrayList<TextView> listTextviews=new ArrayList<TextView>();

	private String izbranaCena_mpc = "",
			izbranaCena_pcena = "";

	private String textColor = "#000000";

	private String Barcode;
	private String st1 = "arti_sifr";
	private String st2 = "arti_nazi";
	private String st3 = "arti_ean";
	private String st4 = "arti_mpc5";
	private String st5 = "arti_pe";
	
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();

	
	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	private ArrayList<String> partnerFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	private int numPartners = 0;
	
	//Košarica
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();

	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
	private int numArticles = 0;

	EditText et_skupaj;
	EditText et_popust;
	EditText et_prejeto;
	EditText et_vracilo;
	private double skupaj = 0.00;
	private double popust = 0.00;
	private double vrednostPopusta = 0.00;
	private double prejeto = 0.00;
	private double vracilo = 0.00;
	private int trenID = 0;
	private double trenKOL = 1;
	private double sum_osnova00 = 0, sum_osnova95 = 0, sum_osnova22 = 0;
	private double sum_davek00 = 0, sum_davek95 = 0, sum_davek22 = 0;
	double znesekBrezPopusta = 0.00;
	private  String Str_user = "", Str_pass = "";
	private int izbranZaIzbris = -1;
	private String artiCena = "";

	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	ArrayList<String> kategorije = new ArrayList<String>();

	AlertDialog alertDialog = null;
	boolean jeZvok = true;
	private boolean alarmAktiviran = false;
	private boolean pogledZaGostince = true;
	private boolean popustZeUpostevan = false;
	private View container;
	
	private MediaPlayer mediaPlayer;
	
	private String tren_Kategorija = "";
	private int izbrana = 0;
	private boolean zeDodan = false;
	private boolean alertZePrikazan = false;
	private boolean autoPrint = false;

	@Override
	protected void onDestroy() {		
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		// Written synchronously with commit, so the flag is stored before the activity goes away.
		editor.putBoolean("izhodIzPOS", true);
		editor.commit();
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {

		// Registered here, not in onCreate, because onPause unregisters it on every pause.
		sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		try {
			// Reapplied on each resume so the default locale for number formatting is the same as
			// in onCreate.
			Locale locale = new Locale("sl_SI");  
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 
		} catch (Exception e) { 
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.errOblikaStevil), Toast.LENGTH_SHORT).show(); 
		}

		super.onResume();
	}


	public static boolean isTablet(Context context) {
	    // Size constants rise from small to xlarge, so large and xlarge screens both count as
	    // tablets.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with the listener registered in onResume, so the accelerometer sends no events
		// while the screen is paused.
		sensorMan.unregisterListener(this);
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// null on devices without Bluetooth
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			// Turns the device Bluetooth adapter off every time this screen is paused, for every
			// app using it.
			mBluetoothAdapter.disable();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mAccel = 0.00f;
		// Both readings start at gravity and mAccel at zero, so the first sensor event is measured
		// against a device at rest.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		try {
			Locale locale = new Locale("sl_SI"); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 
		}
		catch(Exception e){ 
			Toast.makeText(getBaseContext(), getResources().getString(R.string.errOblikaStevil), Toast.LENGTH_SHORT).show(); 
		}
		
		// If no stored theme can be read or applied, the light theme is saved and the activity is
		// recreated with it.
		try { 
			int mThemeId = (new DataContainer(POS_Narocilo.this)).getInt("mThemeId");
			(new DataContainer(POS_Narocilo.this)).saveInt("mThemeId", mThemeId);
			// The theme is set before setContentView so the inflated views use it.
			setTheme(mThemeId);
		} catch(Exception e){ 
			(new DataContainer(POS_Narocilo.this)).saveInt("mThemeId", R.style.AppTheme_Light);
			setTheme(R.style.AppTheme_Light); 
			recreate();
		}	  
		if (isTablet(this)) {
			setContentView(R.layout.soltetor_narocilo);      
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		else {
			// Phones are held in portrait and use the compact layout without action bar tabs.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.soltetor_mala);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		
		try {
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			LocalActivityManager mlam = new LocalActivityManager(this,false);
			mlam.dispatchCreate(savedInstanceState);      
			tabHost.setup(mlam);
		}catch(Exception e){}

		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		if (app_preferences.getBoolean("sett_zaslon", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		final LinearLayout view = (LinearLayout) findViewById( R.id.soltetor_background0 );
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {							
			@Override
			public void onGlobalLayout() {
				// The root view stays full height while the layout shrinks for the soft keyboard.
				// Example: root 1200 and view 700 give a difference of 500, over 400, so the
				// keyboard counts as visible.
				int heightDiff = view.getRootView().getHeight() - view.getHeight();
				// Above a third of the root height counts as the keyboard being shown.
				if (heightDiff > view.getRootView().getHeight() / 3 ) {
					keyboardVisible = true;
				} 
				else {
					keyboardVisible = false;
				}
			}
		});
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		jeZvok = app_preferences.getBoolean("jeZvok", true);
		nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
		
		SharedPreferences.Editor editor = app_preferences.edit();
		// Written on every open of the order screen.
		editor.putString("zapisVBazo", "napaka");
		editor.commit();
		
		izbranaCena_pcena = app_preferences.getString("izbranaCena_pcena", "arti_pce1");
		izbranaCena_mpc = app_preferences.getString("izbranaCena_mpc", "arti_mpc1");
		pe_ = app_preferences.getString("pe", "00");
		
		String naziv = app_preferences.getString("selComp", "");
		String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1).trim();
		// Takes the second '|' field of selComp. Example: "01 | Shop | X" gives tmpnaziv "Shop |
		// X" and tmpnaziv2 "Shop". With no second '|', indexOf is -1 and substring(0, 0) is empty.
		String tmpnaziv2 = tmpnaziv.substring(0, tmpnaziv.indexOf("|")+1).trim().replace("|", "").trim();
		
		// A second field shorter than 2 characters, empty included, falls back to everything after
		// the first '|'.
		if (tmpnaziv2.length()<2)
			getActionBar().setSubtitle(tmpnaziv + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase());
		else
			getActionBar().setSubtitle(tmpnaziv2 + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase());

		getActionBar().setTitle(getResources().getString(R.string.narocilo));
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.layout.background_header_light_green));

		int mThemeId = (new DataContainer(POS_Narocilo.this)).getInt("mThemeId");

		int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		int action_bar_subtitle = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
		TextView tv1 = (TextView) findViewById(actionBarTitle);
		TextView tv2 = (TextView) findViewById(action_bar_subtitle);

		LinearLayout tab1 = (LinearLayout) findViewById(R.id.soltetor_background0);
		LinearLayout tab2 = (LinearLayout) findViewById(R.id.soltetor_background1);
		LinearLayout tab3 = (LinearLayout) findViewById(R.id.soltetor_background2);
		LinearLayout tab4 = (LinearLayout) findViewById(R.id.soltetor_background3);
		
		// Sends a semicolon-separated greeting with the user name to the external display.
		new ArduinoConn().send(POS_Narocilo.this, " ;Danes z Vami:;" + Str_user.toUpperCase() + ";;" + getResources().getString(R.string.URLnanosoft) + ";");

		if ((new DataContainer(POS_Narocilo.this)).getInt("mThemeId") == R.style.AppTheme_Dark) { 
			setTheme(mThemeId);
			super.setTheme(mThemeId);            	
		} else {
			setTheme(mThemeId);
			super.setTheme(mThemeId);            	
		}
		// The soft keyboard stays hidden. Amount and article fields are filled from the on-screen
		// keypad or the scanner.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		load();
		loadPlacilnaSredstva();
		loadKategorije();

		et_skupaj =(EditText) findViewById(R.id.et_skupaj);
		et_popust = (EditText) findViewById(R.id.et_popust);
		et_prejeto = (EditText) findViewById(R.id.et_prejeto);
		et_vracilo = (EditText) findViewById(R.id.et_vracilo);

		et_prejeto.setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) { 
				et_prejeto.setText("");
			} 
		}); 
		
		et_prejeto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 @Override
			 public boolean onEditorAction(TextView v, int actionId,
			   KeyEvent event) {
			
				 try {
					 Double vracilo = 0d;
					 // Strips spaces and the euro sign and turns a comma into a dot, so "20,00 €"
					 // parses as 20.0. On a parse failure the catch leaves the change field
					 // unchanged.
					 Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
					 Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
						vracilo = prejeto - skupaj;
					 
					 // Shows skupaj minus prejeto. Example: total "12,50 €" and received "20" give
					 // vracilo 7.50, shown as -7.50.
					 et_vracilo.setText(String.format("%.2f", vracilo * -1) + " €");
					 // This rewrite also fires afterTextChanged. The reformatted text still parses
					 // after stripping, so the change is computed again with the same result.
					 et_prejeto.setText(String.format("%.2f", prejeto) + " €");
					 
					 if (isTablet(POS_Narocilo.this)) {
						 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						 imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
					 }
				 }
				 catch(Exception e) {}
				
				 // Returning true consumes the editor action, so focus does not move to the next
				 // field.
				 return true;
			 }
			 });
		
		et_prejeto.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			try {
				 Double vracilo = 0d;
				 // Recomputes the change on every edit of the received amount. This path never
				 // writes et_prejeto, because doing so from its own watcher would recurse.
				 Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
				 Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
					vracilo = prejeto - skupaj;
				 
				 et_vracilo.setText(String.format("%.2f", vracilo * -1) + " €");
			 }
			 catch(Exception e) {}
			 }		
		});
		
		et_popust.setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) { 
				et_popust.setText("");
			} 
		}); 
		
		// Gaining focus clears the discount, just as a click does, so a new value replaces the old
		// one.
		et_popust.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v.hasFocus()) {
					et_popust.setText("");
				}
			}
		});


		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel); 
		POS_displayArtikel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		POS_displayArtikel.setCursorVisible(false);  
		
		disableSoftInputFromAppearing(display);
		disableSoftInputFromAppearing(POS_displayArtikel);
		disableSoftInputFromAppearing(et_prejeto);
		disableSoftInputFromAppearing(et_popust);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.clearFocus();
		POS_displayArtikel.requestFocusFromTouch();

		POS_displayArtikel.setOnKeyListener(new View.OnKeyListener() {			
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	// Enter runs the article lookup with enter set only for that call, and is consumed
		    	// so no newline reaches the field. Any other key sets zeDodan.
		    	if( keyCode == KeyEvent.KEYCODE_ENTER){
		    		enter=true;
		    		zeDodan = false;
		    		zaznavanjeSpremembeVhodaArtikli();
		    		enter=false;
		    		return true;
		    	}
		    	else {
		    		enter=false;
		    		zeDodan = true;
		    	}
		        return false;
		    }		    	

		});

		
	display.setOnClickListener(new View.OnClickListener() { 
		@Override public void onClick(View v) { 
			display.setText("");
		} 
	}); 

	ImageView imv_searchARTI = (ImageView) findViewById(R.id.imv_searchARTI);
	imv_searchARTI.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	zaznavanjeSpremembeVhodaArtikli();
        }
    });
	
	ImageView imv_searchPP = (ImageView) findViewById(R.id.imv_searchPP);
	imv_searchPP.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { 
        	zaznavanjeSpremembeVhodaPartnerji();
        }
    });
	
	
	// slika za barcode scannerju 
	final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
	imv_scan.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) { 			
  		
			// nacinVnosa 1 is scan mode: the icon is highlighted and focus goes to the article
			// field. The choice is saved so it carries over to the next session.
			if (nacinVnosa == 0) {
			  		nacinVnosa = 1;
			  		imv_scan.setBackgroundResource(R.layout.background_header_light_green);
			  		
					tabHost = (TabHost) findViewById(android.R.id.tabhost); 
					tabHost.clearFocus();
					POS_displayArtikel.requestFocusFromTouch();
			  		
					SharedPreferences.Editor editor = app_preferences.edit(); 
					editor.putInt("nacinVnosa", nacinVnosa); 
					editor.commit();
			  	}
			  	else {
			  		nacinVnosa = 0;
			  		imv_scan.setBackgroundResource(R.layout.background_light);
			  		
				  	SharedPreferences.Editor editor = app_preferences.edit(); 
					editor.putInt("nacinVnosa", nacinVnosa); 
					editor.commit();
			  	}  				
		 } 
	});

	imv_scan.postDelayed(new Runnable() {
		
		@Override
		public void run() { 
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.clearFocus();
			
			nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
			if (nacinVnosa == 1) {
				nacinVnosa=0;
				// Setting 0 first lets performClick run the 0-to-1 branch, so a saved scan mode of
				// 1 also gets its highlight and focus back after the 600 ms delay.
				imv_scan.performClick();
			}            
	    }
	}, 600);
		
	final LinearLayout soltetor_linDesno2 = (LinearLayout) findViewById(R.id.soltetor_linDesno2);

	display.setText("1");
	final TableRow TableRow01 = (TableRow) findViewById(R.id.TableRow01);
	final TableRow tableRow1 = (TableRow) findViewById(R.id.tableRow1);
	final TableRow tableRow2 = (TableRow) findViewById(R.id.tableRow2);
	final TableRow tableRow3 = (TableRow) findViewById(R.id.tableRow3);
	final TableRow tableRow4 = (TableRow) findViewById(R.id.tableRow4);
	final TableRow tableRow5 = (TableRow) findViewById(R.id.tableRow5);

	load();
	loadAllProducts();
	loadPlacilnaSredstva();
	loadKategorije();

	soltetor_linDesno2.setVisibility(View.VISIBLE);
	TableRow01.setVisibility(View.GONE);
	tableRow1.setVisibility(View.GONE);
	tableRow2.setVisibility(View.GONE);
	tableRow3.setVisibility(View.GONE);
	tableRow4.setVisibility(View.GONE);
	tabHost.setVisibility(View.VISIBLE);

    TableRow.LayoutParams lp = new TableRow.LayoutParams();
    lp.setMargins(0, 2, 0, 0);       //nLeft, nTop, nRight, nBottom
    tableRow5.setLayoutParams(lp);      

	// Runs last, after all views, lists and payment methods are loaded.
	novPOS(); 
	}

}
