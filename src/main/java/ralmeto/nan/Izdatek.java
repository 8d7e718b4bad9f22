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
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Order screen. It listens to the accelerometer and action bar tabs, and keeps basket, partner and
 * article lists in parallel ArrayLists.
 */
public class Izdatek extends Activity implements OnClickListener, SensorEventListener, ActionBar.TabListener {
	
	private String Barcode;
	private ArrayList<Button> seznamGumbov;
	private ArrayList<String> seznamArtiklov;
	private ArrayList<String> seznamArtiklovGlobal;
	
	private ArrayList<String> seznamArtiklovGostinci; // za filtriranje po kategorijah
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji; // id je tip kategorije
	private ArrayList<String> seznamPartnerjev;
	
	private SharedPreferences app_preferences;
	
	private SensorEventListener senlistener;
	private View container;
	
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;
	private Sensor accelerometer;
	private SensorManager sensorMan;
	private float[] mGravity;
	
	private Vibrator vib;
	private MediaPlayer mediaPlayer;
	
	/**
	 * The literal 00 is an octal zero, so pos starts at 0.
	 */
	private int pos = 00;
	private int cat = 0; // kategorija artiklov
	private int st_produktov = 0;
	private boolean jeDialogIzbireDatumaAktiven = false;
	
	private boolean reload = false;
	
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	
	private String izbranaCena_mpc = "";
	private String izbranaCena_pcena = "";
	
	private String textColor = "#000000";
	private String st1 = "arti_sifr";
	private String st2 = "arti_nazi";
	private String st3 = "arti_ean";
	private String st4 = "arti_mpc5";
	private String st5 = "arti_pe";
	
	private boolean enter = false;
	private boolean keyboardVisible = true;
	
	private int nacinVnosa = 0;
	
	private ProgressDialog p_dialog;
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	private ArrayList<String> partnerFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	private int numPartners = 0;

	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
	private ArrayList<String> seznamKosarica = new ArrayList<String>(); // nazivi - VIDN cene kolicina
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>(); // mpc/pce :za posodabljanje mpc/pce strosart
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>(); // naziv cena kolicina __skupajcena: brez VDIN

	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>(); // za potrebe pridobivanja zacasnih backup-ov

	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	// Za potrebe izpostevanja GLOBALNIH nastavitev
	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();

	private int numArticles = 0;
	
	private double skupaj = 0.00;
	private double popust = 0.00;
	private double vrednostPopusta = 0.00;
	private double prejeto = 0.00;
	private double vracilo = 0.00;
	private int trenID = 0;
	private double trenKOL = 1;
	
	private double sum_osnova00 = 0.00;
	private double sum_osnova95 = 0.00;
	private double sum_osnova22 = 0.00;
	private double sum_davek00 = 0.00;
	private double sum_davek95 = 0.00;
	private double sum_davek22 = 0.00;
	double znesekBrezPopusta = 0.00;
	
	private TextWatcher textwatcher;
	private TabHost tabHost;	
	private EditText username, password;
	EditText et_skupaj, et_popust, et_prejeto, et_vracilo;
	private String Str_user = "";
	private String Str_pass = "";
	private int izbranZaIzbris = -1;
	private String artiCena = "";
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	ArrayList<String> kategorije = new ArrayList<String>();
	AlertDialog alertDialog = null;
	
	boolean jeZvok = true;
	private Dialog alertDialog_;
	private boolean alarmAktiviran = false;
	private float alarmSenzitivity;
	private boolean pogledZaGostince = false; // Ali prikazovati produktni pogled (false) ali gostinske storitve (true)
	private boolean popustZeUpostevan = false;
	
	private String tren_Kategorija = "";
	private int izbrana = 0; // id gumba
	private boolean zeDodan = false; // Ali je trenutni vnos ze dodan v strosarto (ce da duplikate)
	private boolean alertZePrikazan = false;
	private boolean autoPrint = false;
	/**
	 * Every getSharedPreferences call in this class uses this one file, so all keys below share
	 * it.
	 */
	public static final String PREFS_NAME = "app_preferences";

	private ActionBar.TabListener tabListener;
    private Dialog dialog;
    
	@Override
	protected void onDestroy() {
		
		// commit() writes synchronously, so izhodIzPOS is stored as true before super.onDestroy
		// runs.
		app_preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = app_preferences.edit();
		editor.putBoolean("izhodIzPOS", true);
		editor.commit();
				
		super.onDestroy();

	}
	
	@Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so no sensor events arrive while the screen
        // is paused.
        sensorMan.registerListener(this, accelerometer,      
                    SensorManager.SENSOR_DELAY_UI);
        
        try {
			// The locale is forced again on every resume. If that fails, only a toast is shown and
			// super.onResume still runs.
			Locale locale = new Locale("sl_SI");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e)
		{
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.errOblikaStevil),
				       Toast.LENGTH_SHORT).show();
		}
        super.onResume();
    }

	public static boolean isTablet(Context context) {
	    // Compares the masked size bits, so both large and xlarge screens count as tablets.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	@Override
    protected void onPause() {
    	
        super.onPause();
        sensorMan.unregisterListener(this);
        
        // This turns off the device's Bluetooth adapter on every pause whenever it is enabled.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without Bluetooth have no default adapter
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
			mBluetoothAdapter.disable();
		
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Accelerometer
		mAccel = 0.00f;
		// Both readings start at earth gravity, so the first reading's change is measured from 1 g
		// rather than from zero.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		
		try {
			Locale locale = new Locale("sl_SI");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e)
		{
			Toast.makeText(getBaseContext(), getResources().getString(R.string.errOblikaStevil),
				       Toast.LENGTH_SHORT).show();
		}
		
		try {
    		// The theme is set before setContentView so the inflated layout uses it. If reading it
    		// fails, the light theme is stored and the activity is recreated.
    		int mThemeId = new DataContainer(this).getInt("mThemeId");
			new DataContainer(this).saveInt("mThemeId", mThemeId);
			this.setTheme(mThemeId);
		} catch (Exception e)
    	{
    		new DataContainer(this).saveInt("mThemeId", R.style.AppTheme_Light);
 	        this.setTheme(R.style.AppTheme_Light);
 	        // Recreate...
 	        this.recreate();
    	}
		
	    //Determine screen size
	    if (isTablet(this)) {
	        // Tablets get the order layout with tab navigation. Phones are locked to portrait with
	        // the small layout.
	        setContentView(R.layout.soltetor_narocilo);
	        this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    }
	    else {
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        setContentView(R.layout.soltetor_mala);
	        this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    }
	    
  		try {
  			// Za preklop pogledov
  			tabHost = (TabHost) findViewById(android.R.id.tabhost);
  	        // The TabHost is set up with a LocalActivityManager, and dispatchCreate is called
  	        // before setup. Any failure here is ignored, and tabHost may stay null.
  	        LocalActivityManager mlam = new LocalActivityManager(this, false);
  	        mlam.dispatchCreate(savedInstanceState);
  	        tabHost.setup(mlam);
  		} catch (Exception e) {}
		app_preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The screen is kept on only when the sett_zaslon preference is true.
		if (app_preferences.getBoolean("sett_zaslon", false) == true) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		final LinearLayout view = (LinearLayout) findViewById(R.id.soltetor_background0);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
		    public void onGlobalLayout() {
		        // The keyboard counts as visible when the root is taller than this view by more
		        // than a third. Example: root 1200, view 700 gives 500 > 400, so visible.
		        if (view.getRootView().getHeight() - view.getHeight() > (view.getRootView().getHeight()/3) ) {
		        	keyboardVisible = true;
		        } else {
		        	keyboardVisible = false;
		        }
		    }
		});
		
		app_preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		jeZvok = app_preferences.getBoolean("jeZvok", true);
		nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
		Editor editor = app_preferences.edit();
		// Stored synchronously on every create. Readers see this value until something overwrites
		// it.
		editor.putString("zapisVBazo", "napaka");
		editor.commit();
		
		izbranaCena_pcena = app_preferences.getString("izbranaCena_pcena", "arti_pce1");
		izbranaCena_mpc = app_preferences.getString("izbranaCena_mpc", "arti_mpc1");
		pe_ = app_preferences.getString("pe", "00");
		/// Nastavitev naziva
		String naziv = app_preferences.getString("selComp", "");
		// Takes the text after the first "|". Example: "X|Shop|Y" gives "Shop|Y" here and "Shop"
		// on the next line.
		String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1).trim();
		// With no further "|", indexOf gives -1, so substring(0, 0) yields "". Example: "X|Shop"
		// gives tmpnaziv2 "", and the subtitle falls back to "Shop".
		String tmpnaziv2 = tmpnaziv.substring(0, tmpnaziv.indexOf("|") + 1).trim().replace("|", "").trim();

		// A second segment shorter than two characters, including an empty one, falls back to the
		// full remainder. An empty selComp makes the subtitle start with " | ".
		if (tmpnaziv2.length() < 2)
			this.getActionBar().setSubtitle(tmpnaziv + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase());
		else 
			this.getActionBar().setSubtitle(tmpnaziv2 + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase());
			
   		this.getActionBar().setTitle(getResources().getString(R.string.narocilo));
   		this.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.layout.background_header_light_green));

		int mThemeId = new DataContainer(this).getInt("mThemeId");
		// getIdentifier returns 0 when the framework has no such id.
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        int action_bar_subtitleId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
        TextView yourTextView = (TextView) findViewById(actionBarTitleId);
        TextView yourTextView2 = (TextView) findViewById(action_bar_subtitleId);
        LinearLayout soltetor_background0 = (LinearLayout) findViewById(R.id.soltetor_background0);
        LinearLayout soltetor_background1 = (LinearLayout) findViewById(R.id.soltetor_background1);
        LinearLayout soltetor_background2 = (LinearLayout) findViewById(R.id.soltetor_background2);
        LinearLayout soltetor_background3 = (LinearLayout) findViewById(R.id.soltetor_background3);
		// The message fields are separated by ";".
		new ArduinoConn().send(this, " ;Danes z Vami:;" + Str_user.toUpperCase() + ";;" +
        			getResources().getString(R.string.URLnanosoft) + ";");

		if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
			this.setTheme(mThemeId);
			super.setTheme(mThemeId);
		}  else { this.setTheme(mThemeId); super.setTheme(mThemeId); }
		// The soft keyboard stays hidden; fields below also get disableSoftInputFromAppearing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The data lists are loaded before the listeners below that read them.
		load(); loadPlacilnaSredstva(); loadKategorije();
		
		et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		et_popust = (EditText) findViewById(R.id.et_popust);
		et_prejeto = (EditText) findViewById(R.id.et_prejeto);
		et_vracilo = (EditText) findViewById(R.id.et_vracilo);
		// A tap clears the field so a new received amount can be typed from scratch.
		et_prejeto.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { et_prejeto.setText(""); }});
		et_prejeto.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(
				TextView v, int actionId, KeyEvent event) {
    			try{
    				Double prejeto = Double.valueOf(0.0), skupaj = 0.0;
    				// Spaces and the euro sign are stripped, and a decimal comma is accepted.
    				// Example: "12,50 €" parses to 12.5. Parse errors are swallowed, leaving the
    				// other fields unchanged.
    				prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
    				skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
    				Double vracilo = prejeto - skupaj;
    				et_vracilo.setText(String.valueOf(String.format("%.2f", vracilo * -1)) + " €");
    				// This setText also fires the afterTextChanged watcher below, which recomputes
    				// et_vracilo.
    				et_prejeto.setText(String.format("%.2f", prejeto) + " €");
    				
    				// The keyboard is explicitly hidden only on tablets.
    				if (isTablet(Izdatek.this)) {
        				InputMethodManager imm = (InputMethodManager)getSystemService(
        					Context.INPUT_METHOD_SERVICE);
        				imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
        			}
    			} catch (Exception e){}
		    	// Returning true consumes every editor action, including failed parses.
		    	return true;
		    }
		});
		
		// The watcher writes only et_vracilo, never et_prejeto, so it cannot retrigger itself.
		et_prejeto.addTextChangedListener(new TextWatcher() {
			
			@Override
		    public void afterTextChanged(Editable s) {
				{
					try{
	    				Double prejeto = Double.valueOf(0.0), skupaj = 0.0;
	    				prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
	    				skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
	    				Double vracilo = prejeto - skupaj;
	    				et_vracilo.setText(String.valueOf(String.format("%.2f", vracilo * -1)) + " €");
					} catch (Exception e){}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}});
		
		et_popust.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { et_popust.setText("");
			}});
		et_popust.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The field is cleared both on tap and on gaining focus, so any way of entering
				// the field starts it empty.
				if (v.hasFocus())
					// Clear EditText
					et_popust.setText("");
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
		
		/// Zavihek preklapljanje		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.clearFocus();
		// Focus moves off the tabs to the article field so that keyed or scanned input lands
		// there.
		POS_displayArtikel.requestFocusFromTouch();
		
		POS_displayArtikel.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On ENTER, enter is true only for the duration of this call, and zeDodan is reset
				// so the entry can be added.
				if (KeyEvent.KEYCODE_ENTER == keyCode) {
					enter = true;
					zeDodan = false;
					zaznavanjeSpremembeVhodaArtikli();
					enter = false;
					return true;
				}
				else { 
					// Other keys mark the entry as already added and return false, so the
					// character is still typed into the field.
					enter = false;
					zeDodan = true;
					return false;
				}
			}
		});
		
		display.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { display.setText(""); }});
		
		final ImageView imv_searchARTI = (ImageView) findViewById(R.id.imv_searchARTI);
		imv_searchARTI.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			zaznavanjeSpremembeVhodaArtikli(); return; } });
		
		final ImageView imv_searchPP = (ImageView) findViewById(R.id.imv_searchPP);
		imv_searchPP.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			zaznavanjeSpremembeVhodaPartnerji(); return; } });

		final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
		imv_scan.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// Preklop nacina vnosa s skenerjem
			if (nacinVnosa == 0) {
				nacinVnosa = 1;
				imv_scan.setBackgroundResource(R.layout.background_header_light_green);
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				POS_displayArtikel.requestFocusFromTouch();
				Editor editor = app_preferences.edit();
				editor.putInt("nacinVnosa", nacinVnosa);
				editor.commit();
			} else {
				nacinVnosa = 0;
				imv_scan.setBackgroundResource(R.layout.background_light);
				Editor editor = app_preferences.edit();
				editor.putInt("nacinVnosa", nacinVnosa);
				editor.commit();
			}
			
		} });
		
		// Runs 600 ms after creation to restore the saved input mode. The mode is first set to 0
		// because performClick toggles it, ending at 1 with the scanner focus and background
		// applied.
		imv_scan.postDelayed(new Runnable() {
			@Override
			public void run() {
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				// Scanner delovanje po reloadu/vrnitvi na pozicijo na zaslonu
				nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
				if (nacinVnosa == 1) {
					nacinVnosa = 0;
					imv_scan.performClick();
				}  
			}	
		}, 600);
		
		// Called last, after every field and listener above is wired.
		novPOS();
	}

	private String pe_;
}
