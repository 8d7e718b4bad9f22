/*
 * A point-of-sale order screen. Articles enter a receipt in three ways: a server search by name,
 * code or EAN, a scanned barcode, or a tap on the hospitality grid. Each addition draws a row,
 * raises the running total and one VAT bucket, and appends to six parallel basket lists that share
 * one index. Pressing print applies a percentage discount. The payment dialogs then collect
 * payments until their sum equals the total, fetch an invoice number, show the receipt, post the
 * invoice record and open PrintingActivity. novPOS then resets everything. An accelerometer-driven
 * shake alarm, a sales overview and menu toggles for sound, theme and price column run alongside.
 */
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TableLayout;
import android.widget.TextView.OnEditorActionListener;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.CheckBox;
import org.json.JSONArray;
import org.json.JSONObject;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebView;
import java.text.ParseException;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.RadioButton;
import java.util.List;
import android.app.FragmentTransaction;
import android.hardware.SensorEvent;
import android.util.FloatMath;
import android.view.Menu;
import android.widget.SeekBar;

/**
 * Keypad buttons, print, add-partner and new-receipt all route through this class's onClick(View).
 * Accelerometer events arrive through onSensorChanged. The ActionBar tab callbacks are empty,
 * because category switching is done by the TabHost listener set up in loadKategorije.
 */
@SuppressWarnings("deprecation")
public class Izdatek extends Activity implements OnClickListener, SensorEventListener, ActionBar.TabListener {
	
	private String Barcode;
	/**
	 * Filled by loadButtons. While a receipt row is in quantity-edit mode, every button in this
	 * list is disabled, then enabled again by OK. The digit buttons 0 to 9 are not in the list, so
	 * they stay usable for typing the new quantity.
	 */
	private ArrayList<Button> seznamGumbov;
	//Seznami artiklov.
	private ArrayList<String> seznamArtiklov;
	/**
	 * Display strings of the form "code | name | ean, price". loadProducts appends to this list on
	 * every search, and novPOS never clears it.
	 */
	private ArrayList<String> seznamArtiklovGlobal;
	
	//Za gostinstvo
	private ArrayList<String> seznamArtiklovGostinci; // za filtriranje po kategorijah
	/**
	 * Category value per entry of seznamArtiklovGostinci, at the same index. loadProductsGostinci
	 * compares it with the selected tab.
	 */
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	/**
	 * For each grid cell in order, the index in seznamArtiklovGostinci it came from. A tapped grid
	 * position can therefore be turned back into an article index for addProduct.
	 */
	private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji; // id je tip kategorije
	private ArrayList<String> seznamPartnerjev;
	
	//Nastavitve. 
	private SharedPreferences app_preferences;
	
	private SensorEventListener senlistener;
	private View container;
	
	/**
	 * Low-pass filtered change in acceleration magnitude. onSensorChanged compares it against
	 * alarmSenzitivity to detect a shake.
	 */
	private float mAccel;
	/**
	 * Current and previous acceleration magnitudes. Both start at standard gravity, so a device
	 * lying still gives a first delta near zero instead of a false shake.
	 */
	private float mAccelCurrent;
	private float mAccelLast;
	private Sensor accelerometer;
	private SensorManager sensorMan;
	private float[] mGravity;
	
	private Vibrator vib;
	private MediaPlayer mediaPlayer;
	
	private int pos = 00;
	private int cat = 0; // kategorija artiklov
	/**
	 * Number of completed addProduct calls. At zero, the next call draws the header row instead of
	 * an article. load() makes that first call, and novPOS does not reset the counter, so the
	 * header is drawn once per screen.
	 */
	private int st_produktov = 0;
	/**
	 * Set while a date picker dialog is open, so that touch events on the date fields cannot open
	 * a second picker. Cleared by the picker's OK button.
	 */
	private boolean jeDialogIzbireDatumaAktiven = false;
	
	private boolean reload = false;
	
	/**
	 * Every TextView created for the header and the article rows. setFontSize walks this list to
	 * apply the stored global font size.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	
	/**
	 * Names of the selected retail and purchase price columns, for example "arti_mpc1" and
	 * "arti_pce1". They are read from preferences and changed through the price menu. They choose
	 * which column the article search filters on and which price addProduct uses.
	 */
	private String izbranaCena_mpc = "";
	private String izbranaCena_pcena = "";
	
	private String textColor = "#000000";
	private String st1 = "arti_sifr";
	private String st2 = "arti_nazi";
	private String st3 = "arti_ean";
	private String st4 = "arti_mpc5";
	private String st5 = "arti_pe";
	
	/**
	 * True only while the Enter-key handler is running the article search synchronously. It lets
	 * the length check in zaznavanjeSpremembeVhodaArtikli pass for short input.
	 */
	private boolean enter = false;
	/**
	 * Updated by the global layout listener set in onCreate. The keyboard menu item reads it to
	 * decide whether to show or hide the soft keyboards.
	 */
	private boolean keyboardVisible = true;
	
	//Način vnosa artiklov (vpliva na najmanjšo dolžino iskalnega niza).
	private int nacinVnosa = 0;
	
	private ProgressDialog p_dialog;
	/**
	 * Amounts of the payments collected so far for the current receipt, at the same indexes as
	 * seznamNacinovPlacil, which holds the method names. They are cleared when a payment dialog is
	 * cancelled or when the invoice is written.
	 */
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
	//Partnerji
	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	private ArrayList<String> partnerFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	private int numPartners = 0;

	/**
	 * Text of the article field at the moment each row was added. Kept at the same index as the
	 * other basket lists, so every removal deletes the same position from all of them.
	 */
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
	/**
	 * One entry per receipt row: the article's index in articleDataGlobal, then "|", then the
	 * display text. insertINTOdb reads the id back from before the first "|".
	 */
	private ArrayList<String> seznamKosarica = new ArrayList<String>(); // nazivi - VIDN cene kolicina
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	/**
	 * Per row "name;qty;price;amount". The amount has two decimals. At payment these rows are
	 * joined with "|" into the receipt URL's artikli parameter.
	 */
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>(); // mpc/pce :za posodabljanje mpc/pce strosart
	/**
	 * Per row "name;qty;price;amount", with the amount unrounded. Row removal finds its basket
	 * index by matching text rebuilt from the row's cells against these entries.
	 */
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>(); // naziv cena kolicina __skupajcena: brez VDIN

	/**
	 * The raw row plus ";rate;purchasePrice". After a ";" split, the payment callback reads index
	 * 3 as the amount and index 4 as the VAT rate to recompute the tax totals.
	 */
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>(); // za potrebe pridobivanja zacasnih backup-ov

	/**
	 * Parsed result of the latest article search: column captions, column field names, and one
	 * list of values per row. Values are found by articleFields.indexOf(fieldName).
	 */
	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	// Za potrebe izpostevanja GLOBALNIH nastavitev
	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	/**
	 * Rows from every article search during the current receipt, appended in order. Basket ids are
	 * indexes into this list, so novPOS clears it together with the basket. Its columns are looked
	 * up with articleFields from the latest search, which assumes every search returns the same
	 * column order.
	 */
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();

	private int numArticles = 0;
	
	/**
	 * Running gross total of the receipt. addProduct adds each row amount, removal subtracts it,
	 * and the print button replaces it with the discounted total.
	 */
	private double skupaj = 0.00;
	private double popust = 0.00;
	/**
	 * Discount amount in currency, rounded to two decimals. Example: 10 percent of 100.00 gives
	 * 10.00. It is sent with the invoice and passed to printing.
	 */
	private double vrednostPopusta = 0.00;
	private double prejeto = 0.00;
	private double vracilo = 0.00;
	/**
	 * Index into articleDataGlobal of the article to add. It is -1 when a scanned code matched no
	 * EAN.
	 */
	private int trenID = 0;
	private double trenKOL = 1;
	
	/**
	 * VAT bases and tax amounts per rate bucket (0, 9.5 and 22 percent). addProduct adds to them,
	 * row removal subtracts, and the payment callback recomputes them from seznamKosaricaIzracun
	 * before building the receipt.
	 */
	private double sum_osnova00 = 0.00;
	private double sum_osnova95 = 0.00;
	private double sum_osnova22 = 0.00;
	private double sum_davek00 = 0.00;
	private double sum_davek95 = 0.00;
	private double sum_davek22 = 0.00;
	/**
	 * Receipt total before discount, captured the first time print is pressed. Later print presses
	 * restart from this value, so discounts do not stack.
	 */
	double znesekBrezPopusta = 0.00;
	
	private TextWatcher textwatcher;
	private TabHost tabHost;	
	private EditText username, password;
	EditText et_skupaj, et_popust, et_prejeto, et_vracilo;
	/**
	 * Login name and password read from preferences. They are appended, encoded, to the server
	 * requests.
	 */
	private String Str_user = "";
	private String Str_pass = "";
	private int izbranZaIzbris = -1;
	private String artiCena = "";
	//PRENOS
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	//ZA BTN KATEGORIJE IZBIRO
	ArrayList<String> kategorije = new ArrayList<String>();
	/**
	 * The payment dialog currently shown. payDialog and dialogPlacilnaSredstva each replace it
	 * after dismissing the previous one. The company chooser in dodajPartnerja also uses it.
	 */
	AlertDialog alertDialog = null;
	
	boolean jeZvok = true;
	private Dialog alertDialog_;
	/**
	 * Whether the shake alarm is armed, read from preference "alarm". alarm() reloads it on every
	 * call.
	 */
	private boolean alarmAktiviran = false;
	private float alarmSenzitivity;
	/**
	 * True when the hospitality grid with category tabs is shown instead of the manual entry rows.
	 * Toggled from the menu.
	 */
	private boolean pogledZaGostince = false; // Ali prikazovati produktni pogled (false) ali gostinske storitve (true)
	/**
	 * Set once the print button has captured the pre-discount total. While it is set, addProduct
	 * also raises znesekBrezPopusta, so a later discount starts from the right base.
	 */
	private boolean popustZeUpostevan = false;
	
	private String tren_Kategorija = "";
	private int izbrana = 0; // id gumba
	private boolean zeDodan = false; // Ali je trenutni vnos ze dodan v strosarto (ce da duplikate)
	/**
	 * Keeps the "article not found" warning from being shown again while one is already open. The
	 * warning's OK button resets it.
	 */
	private boolean alertZePrikazan = false;
	private boolean autoPrint = false;
	public static final String PREFS_NAME = "app_preferences";

	private ActionBar.TabListener tabListener;
	/** Pogovorno okno. */
    private Dialog dialog;
    
	/**
	 * Records in preferences that the order screen was left. commit writes synchronously before
	 * the activity finishes being destroyed.
	 */
	@Override
	protected void onDestroy() {
		
		app_preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = app_preferences.edit();
		editor.putBoolean("izhodIzPOS", true);
		editor.commit();
				
		super.onDestroy();

	}
	
	/**
	 * Registers for accelerometer events while the screen is in front; onPause unregisters. It
	 * also forces the app locale again. If that fails, it shows a number-format warning.
	 */
	@Override
    protected void onResume() {
        sensorMan.registerListener(this, accelerometer,      
                    SensorManager.SENSOR_DELAY_UI);
        
        try {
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

	/**
	 * Compares the screen-size bits of screenLayout with LARGE, so large and extra-large screens
	 * count as tablets. The result picks the layout and whether the keyboard is hidden after
	 * input.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Stops shake detection while the screen is not in front. Turns Bluetooth off if an adapter
	 * exists and is enabled.
	 */
	@Override
    protected void onPause() {
    	
        super.onPause();
        sensorMan.unregisterListener(this);
        
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without Bluetooth have no default adapter
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
			mBluetoothAdapter.disable();
		
    }
	
	/**
	 * Set-up order: sensors, locale, theme, layout by screen size, TabHost, preferences, field
	 * listeners, then load(), which draws the header and binds the keypad. Payment methods and
	 * categories are then fetched in the background, and novPOS starts an empty receipt. The
	 * stored scanner mode is restored 600 ms later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Accelerometer
		mAccel = 0.00f;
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
		
		// Reads the stored theme id and applies it. If reading fails, light is stored as the
		// default and the activity is recreated so the theme takes effect.
		try {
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
	        // Tablets get the full order layout with tab navigation. Phones are locked to portrait
	        // and get the compact layout.
	        setContentView(R.layout.soltetor_narocilo);
	        this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    }
	    else {
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        setContentView(R.layout.soltetor_mala);
	        this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    }
	    
  		// TabHost.setup needs a LocalActivityManager that has been told about creation. If the
  		// layout has no tab host, the exception is swallowed.
  		try {
  			// Za preklop pogledov
  			tabHost = (TabHost) findViewById(android.R.id.tabhost);
  	        LocalActivityManager mlam = new LocalActivityManager(this, false);
  	        mlam.dispatchCreate(savedInstanceState);
  	        tabHost.setup(mlam);
  		} catch (Exception e) {}
		app_preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Keeps the display awake when the "sett_zaslon" preference is true.
		if (app_preferences.getBoolean("sett_zaslon", false) == true) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		final LinearLayout view = (LinearLayout) findViewById(R.id.soltetor_background0);
		// Treats the soft keyboard as visible when the root view is taller than this layout by
		// more than a third of the root height. Example: root 1200 px and layout 700 px differ by
		// 500, which is more than 400, so the keyboard counts as visible.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
		    public void onGlobalLayout() {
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
		// Marks the invoice write as failed until insertINTOdb succeeds and stores "ok".
		editor.putString("zapisVBazo", "napaka");
		editor.commit();
		
		izbranaCena_pcena = app_preferences.getString("izbranaCena_pcena", "arti_pce1");
		izbranaCena_mpc = app_preferences.getString("izbranaCena_mpc", "arti_mpc1");
		pe_ = app_preferences.getString("pe", "00");
		/// Nastavitev naziva
		String naziv = app_preferences.getString("selComp", "");
		// Takes the text after the first "|" of "selComp", then the part up to the next "|".
		// Example: "01 | Shop | X" gives "Shop | X" and then "Shop". With no second "|", indexOf
		// returns -1, the substring is empty, the length check fails, and the whole remainder is
		// used as the subtitle.
		String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1).trim();
		String tmpnaziv2 = tmpnaziv.substring(0, tmpnaziv.indexOf("|") + 1).trim().replace("|", "").trim();

		if (tmpnaziv2.length() < 2)
			this.getActionBar().setSubtitle(tmpnaziv + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase());
		else 
			this.getActionBar().setSubtitle(tmpnaziv2 + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase());
			
   		this.getActionBar().setTitle(getResources().getString(R.string.narocilo));
   		this.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.layout.background_header_light_green));

		int mThemeId = new DataContainer(this).getInt("mThemeId");
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        int action_bar_subtitleId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
        TextView yourTextView = (TextView) findViewById(actionBarTitleId);
        TextView yourTextView2 = (TextView) findViewById(action_bar_subtitleId);
        LinearLayout soltetor_background0 = (LinearLayout) findViewById(R.id.soltetor_background0);
        LinearLayout soltetor_background1 = (LinearLayout) findViewById(R.id.soltetor_background1);
        LinearLayout soltetor_background2 = (LinearLayout) findViewById(R.id.soltetor_background2);
        LinearLayout soltetor_background3 = (LinearLayout) findViewById(R.id.soltetor_background3);
		// Sends a semicolon-separated greeting with the user name through ArduinoConn.
		new ArduinoConn().send(this, " ;Danes z Vami:;" + Str_user.toUpperCase() + ";;" +
        			getResources().getString(R.string.URLnanosoft) + ";");

		if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
			this.setTheme(mThemeId);
			super.setTheme(mThemeId);
		}  else { this.setTheme(mThemeId); super.setTheme(mThemeId); }
		// The system keyboard stays hidden, because input comes from the on-screen keypad.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// load() must run before the receipt is reset, because its addProduct(0) call draws the
		// header row while st_produktov is still 0.
		load(); loadPlacilnaSredstva(); loadKategorije();
		
		et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		et_popust = (EditText) findViewById(R.id.et_popust);
		et_prejeto = (EditText) findViewById(R.id.et_prejeto);
		et_vracilo = (EditText) findViewById(R.id.et_vracilo);
		et_prejeto.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { et_prejeto.setText(""); }});
		// Pressing the editor action on the received-amount field recomputes the change, received
		// minus total, and shows it with its sign reversed. Example: 20 received on a 12.50 total
		// shows minus 7.50. The received amount is then reformatted with two decimals.
		et_prejeto.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(
				TextView v, int actionId, KeyEvent event) {
    			try{
    				Double prejeto = Double.valueOf(0.0), skupaj = 0.0;
    				// Removes spaces and the euro sign and turns a decimal comma into a dot, so
    				// "12,50 €" parses as 12.5. Any parse failure leaves the fields as they are.
    				prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
    				skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
    				Double vracilo = prejeto - skupaj;
    				et_vracilo.setText(String.valueOf(String.format("%.2f", vracilo * -1)) + " €");
    				et_prejeto.setText(String.format("%.2f", prejeto) + " €");
    				
    				if (isTablet(Izdatek.this)) {
        				InputMethodManager imm = (InputMethodManager)getSystemService(
        					Context.INPUT_METHOD_SERVICE);
        				imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
        			}
    			} catch (Exception e){}
		    	return true;
		    }
		});
		
		// Recomputes the change after every edit of the received field. A field that is empty or
		// only partly typed fails to parse and is ignored.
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
		// Clears the discount field whenever it gains focus, so a keypad entry replaces the old
		// percentage instead of appending to it.
		et_popust.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus())
					// Clear EditText
					et_popust.setText("");
			}
		});
		
		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		POS_displayArtikel.setCursorVisible(false);
		// Keeps the system keyboard from appearing for these fields; keypad buttons append text to
		// them instead.
		disableSoftInputFromAppearing(display);
		disableSoftInputFromAppearing(POS_displayArtikel);
		
		disableSoftInputFromAppearing(et_prejeto);
		disableSoftInputFromAppearing(et_popust);
		
		/// Zavihek preklapljanje		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.clearFocus();
		POS_displayArtikel.requestFocusFromTouch();
		
		// Enter starts an article search that ignores the minimum length, marking the entry as not
		// yet added. Any other key marks it as already added and is passed on unconsumed.
		POS_displayArtikel.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode) {
					enter = true;
					zeDodan = false;
					zaznavanjeSpremembeVhodaArtikli();
					enter = false;
					return true;
				}
				else { 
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
		// Toggles scanner mode, highlights the scan icon while it is on, and persists the choice.
		// Turning scanner mode on also moves focus to the article field.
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
		
		// After 600 ms, re-reads the stored mode. If it is scanner mode, the mode is set to 0 and
		// the icon is clicked, so the toggle switches it back to 1 and re-applies the highlight
		// and focus.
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
		
		novPOS();
	}

	/**
	 * Business unit code from preference "pe", default "00". It is re-read before requests that
	 * send it.
	 */
	private String pe_;
	
	/**
	 * Fetches every category row. It adds an "all articles" tab and one tab per category name,
	 * then reloads the grid whenever the tab changes. A result containing "error." only shows a
	 * no-connection toast.
	 */
	private void loadKategorije(){
		
		Asyncer kategorijeGetter = new Asyncer() { 
	        @Override
	        public void onPostExecute(String result) {
	        	if (result.contains("error.")){
					
					Toast.makeText( Izdatek.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG ).show();
				}
				else {
					ArrayList<ArrayList<String>> kat 				= new ArrayList<ArrayList<String>>(); 	//seznam drugih kategorij
					kat = new Parser().returnContentNoFilterJSON(result); 
		        	
		        	kategorije = new ArrayList<String>();
		        	ArrayList<String> kategorije_idji = new ArrayList<String>();
		        	
		        	//FIELDS GET
				    ArrayList<String> cp_tmp_fields 				= new ArrayList<String>(); 	//za filter fields
				    cp_tmp_fields = new Parser().returnFieldsJSON(result);
				    
				    //FOR TABS
				    if (pogledZaGostince){
				    	tabHost.setVisibility(View.VISIBLE);
				    }
				    else{
				    	tabHost.setVisibility(View.GONE);
				    }
				     
				    // The first tab's tag equals the "all articles" string. loadProductsGostinci
				    // treats that tag as no category filter.
				    tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli)).setIndicator(getResources().getString(R.string.VsiArtikli)).setContent(new TabContentFactory( ) {         
						@Override
						public View createTabContent(String arg0) {
							
							tren_Kategorija = getResources().getString(R.string.VsiArtikli);
							
							TextView tv = new TextView(Izdatek.this);
							return tv;                  
						}
				    	}
				    ));
				    
				    for (int i = 0; i < kat.size();i++){ //vse kategorije
				    	
				    	
				    	
				    	// The category name is read from the column whose field name is "nazi".
				    	// Its position comes from the response's field list.
				    	kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
				    	try
				    	{
				    	
					    		    	
						    // Each tab uses the category name as both tag and label. A failure
						    // while adding one tab is shown as a toast and the loop continues with
						    // the next category.
						    tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setContent(new TabContentFactory( ) {         
								@Override
								public View createTabContent(String arg0) {
									tren_Kategorija = arg0.toString();
									TextView tv = new TextView(Izdatek.this);
									return tv;                  
								}
						    	}));
					    }
				    	catch (Exception ex){
				    		Toast.makeText(Izdatek.this, ex.toString(), Toast.LENGTH_LONG).show();
				    	}
				    	
				    
				    }
				    
				    // Records the selected tab's tag as the current category and redraws the grid
				    // for it.
				    tabHost.setOnTabChangedListener(new OnTabChangeListener() { 
						@Override
						public void onTabChanged(String arg0) {
							tren_Kategorija = arg0.toString();
							
							loadProductsGostinci();
							
						}
				    	});

				    
				}
	        }
		};
		// Requests rows 0 through Integer.MAX_VALUE, so all categories come back in one response.
		kategorijeGetter.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "")  +"&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db&table=kategorije&min=0&max=" + Integer.MAX_VALUE);  
  	  	
	}
	
		/**
		 * Fetches the payment methods and keeps the "plac_nazi" value of each row. If the request
		 * fails, the list stays as it was and payDialog has no new choices.
		 */
		private void loadPlacilnaSredstva(){
			
			Asyncer placilnaSredstva_asyncer = new Asyncer() { 
		        @Override
		        public void onPostExecute(String result) {
		        	if (result.contains("error.")){
						
						Toast.makeText( Izdatek.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG ).show();
					}
					else {
						ArrayList<ArrayList<String>> placSred 				= new ArrayList<ArrayList<String>>(); 	//seznam placilnih sredstev
						placSred = new Parser().returnContentNoFilterJSON(result); 
			        	
			        	placilnaSredstva = new ArrayList<String>();
			        	ArrayList<String> plac_idji = new ArrayList<String>();
			        	
			        	//FIELDS GET
					    ArrayList<String> cp_tmp_fields 				= new ArrayList<String>(); 	//za filter fields
					    cp_tmp_fields = new Parser().returnFieldsJSON(result);
					    
					    for (int i = 0; i < placSred.size();i++){
					    	placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));
					    }
					}
						      
		        }
			};
			placilnaSredstva_asyncer.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "")  +"&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db&table=placilna_sredstva&min=0&max=" + Integer.MAX_VALUE);  
	  	  	
			
		}
		

		/**
		 * Binds every keypad and action button to this activity's onClick. All but the digits are
		 * collected into seznamGumbov, so edit mode can disable them together. Print starts
		 * disabled until an article is added.
		 */
		private void loadButtons(){
		
		seznamGumbov = new ArrayList<Button>();
		
		//Calculator
		Button tipkovnica_0 = (Button) findViewById(R.id.tipkovnica_0);
		Button tipkovnica_1 = (Button) findViewById(R.id.tipkovnica_1);
		Button tipkovnica_2 = (Button) findViewById(R.id.tipkovnica_2);
		Button tipkovnica_3 = (Button) findViewById(R.id.tipkovnica_3);
		Button tipkovnica_4 = (Button) findViewById(R.id.tipkovnica_4);
		Button tipkovnica_5 = (Button) findViewById(R.id.tipkovnica_5);
		Button tipkovnica_6 = (Button) findViewById(R.id.tipkovnica_6);
		Button tipkovnica_7 = (Button) findViewById(R.id.tipkovnica_7);
		Button tipkovnica_8 = (Button) findViewById(R.id.tipkovnica_8);
		Button tipkovnica_9 = (Button) findViewById(R.id.tipkovnica_9);
		Button tipkovnica_del = (Button) findViewById(R.id.tipkovnica_del);
		Button tipkovnica_deljeno = (Button) findViewById(R.id.tipkovnica_deljeno);
		Button tipkovnica_krat = (Button) findViewById(R.id.tipkovnica_krat);
		Button tipkovnica_minus = (Button) findViewById(R.id.tipkovnica_minus);
		Button tipkovnica_ok = (Button) findViewById(R.id.tipkovnica_ok);
		Button tipkovnica_pika = (Button) findViewById(R.id.tipkovnica_pika);
		Button tipkovnica_plus = (Button) findViewById(R.id.tipkovnica_plus);
		Button tipkovnica_procent = (Button) findViewById(R.id.tipkovnica_procent);
		Button tipkovnica_vejica = (Button) findViewById(R.id.tipkovnica_vejica);
		Button tipkovnica_c = (Button) findViewById(R.id.tipkovnica_c);
		Button tipkovnica_back = (Button) findViewById(R.id.tipkovnica_back);
		seznamGumbov.add(tipkovnica_del);
		seznamGumbov.add(tipkovnica_deljeno);
		seznamGumbov.add(tipkovnica_krat);
		seznamGumbov.add(tipkovnica_minus);
		seznamGumbov.add(tipkovnica_ok);
		seznamGumbov.add(tipkovnica_ok );
		seznamGumbov.add(tipkovnica_pika);
		seznamGumbov.add(tipkovnica_plus);
		seznamGumbov.add(tipkovnica_procent);
		seznamGumbov.add(tipkovnica_vejica);
		seznamGumbov.add(tipkovnica_c);
		seznamGumbov.add(tipkovnica_back);
		
		Button print = (Button) findViewById(R.id.print);
		print.setEnabled(false);
		print.setBackgroundResource(R.layout.background_header_light_green);

		
		
		
		Button addPartner = (Button) findViewById(R.id.addPartner);
		  
		
		Button novPOS = (Button) findViewById(R.id.novPOS);
		seznamGumbov.add(print);
		
		seznamGumbov.add(addPartner);
			
		seznamGumbov.add(novPOS);

		
		

		
		tipkovnica_0.setOnClickListener(this);
		tipkovnica_1.setOnClickListener(this);
		tipkovnica_2.setOnClickListener(this);
		tipkovnica_3.setOnClickListener(this);
		tipkovnica_4.setOnClickListener(this);
		tipkovnica_5.setOnClickListener(this);
		tipkovnica_6.setOnClickListener(this);
		tipkovnica_7.setOnClickListener(this);
		tipkovnica_8.setOnClickListener(this);
		tipkovnica_9.setOnClickListener(this);
		tipkovnica_del.setOnClickListener(this);
		tipkovnica_deljeno.setOnClickListener(this);
		tipkovnica_krat.setOnClickListener(this);
		tipkovnica_minus.setOnClickListener(this);
		tipkovnica_ok.setOnClickListener(this);
		tipkovnica_pika.setOnClickListener(this);
		tipkovnica_plus.setOnClickListener(this);
		tipkovnica_procent.setOnClickListener(this);
		tipkovnica_vejica.setOnClickListener(this);
		tipkovnica_c.setOnClickListener(this);
		tipkovnica_back.setOnClickListener(this);
		print.setOnClickListener(this);
		
		
		
		addPartner.setOnClickListener(this);
		
		
		novPOS.setOnClickListener(this);
		
      
	}
		
	 /**
	  * Rebuilds the partner suggestions from the JSON cached under "partnerji". Each entry joins
	  * name, second name (or "/"), address, postcode and city, VAT id, code and tax flag with " |
	  * ". Html.fromHtml turns it into plain text.
	  */
	 private void loadPartners(){
		  
		  seznamPartnerjev = new ArrayList<String>();
		  //Populate list
		  String st1_ = "part_ptts";
		  String st2_ = "part_nazi_1"; //NAZIV S KOM SE NE VSE MORA NAPISAT!
		  String st3_ = "part_nasl";
		  String st4_ = "part_idddv";
		  String st5_ = "part_ptti";
		  String st6_ = "part_sifr";
		  String st7_ = "part_ddvz"; 
		 
		  
		  String st8_ = "part_nazi_2"; //Ime podjetja 2

		  DataContainer datC 			= new DataContainer(Izdatek.this);
		  String result = datC.getString("partnerji");

		  partnerCaptions 				= new ArrayList<String>();
		  partnerFields 				= new ArrayList<String>();
		  partnerData 					= new ArrayList<ArrayList<String>>();

		  partnerCaptions = new Parser().returnCaptionsJSON(result);
		  partnerFields = new Parser().returnFieldsJSON(result);
		  partnerData = new Parser().returnContentNoFilterJSON(result);
		  numPartners = partnerData.size();
		 
		  for (int i= 0; i< numPartners; i++){
			 	String partner = ""; //prvi del v ROW
			 	String naziv2 = partnerData.get(i).get(partnerFields.indexOf(st8_));
			 	// A second name that is missing, the text "null", blank or a single character
			 	// becomes "/". insertINTOdb later strips "/" before sending.
			 	if (naziv2 != null && !naziv2.equals("null") && !naziv2.equals("") && !naziv2.equals(" ") && naziv2.length() > 1 ) naziv2 = naziv2.trim(); else naziv2 = "/";
			 	
			 	partner = partner + partnerData.get(i).get(partnerFields.indexOf(st2_));
			 	partner = partner + "<br />" + naziv2;
			 	partner = partner + "<br />" + partnerData.get(i).get(partnerFields.indexOf(st3_ ));
			 	partner = partner + "<br />" + partnerData.get(i).get(partnerFields.indexOf(st1_ ));
				partner = partner + " " + partnerData.get(i).get(partnerFields.indexOf(st5_ ));
				partner = partner + "<br />" + getResources().getString(R.string.idddvDolgi) + " " + partnerData.get(i).get(partnerFields.indexOf(st4_ ));
				partner = partner + "<br />" + getResources().getString(R.string.itemID) + " " + partnerData.get(i).get(partnerFields.indexOf(st6_));
				partner = partner + "<br />" + getResources().getString(R.string.taxObligation2) + " " + partnerData.get(i).get(partnerFields.indexOf(st7_));
				
				seznamPartnerjev.add(Html.fromHtml(partner.replace("<br />", " | ")).toString());
				
		  }//ZANKA
		  
		  final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
			
		  autoTW.setHint(getString(R.string.autoCompleteHintPodjetje));
		  final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(Izdatek.this, android.R.layout.simple_dropdown_item_1line, seznamPartnerjev);
			
			autoTW.setAdapter(adapter1);

			if (isTablet(Izdatek.this)){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
		}
				
			autoTW.addTextChangedListener(new TextWatcher() {        
				      
		        public void onTextChanged(CharSequence s, int start, int before, int count) {  

		            // Any typing drops the adapter, so stale suggestions are not filtered locally;
		            // the next partner search installs a fresh one.
		            autoTW.setAdapter(null);
		        }

		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        	
		        }
					        
		        public void afterTextChanged(Editable s) {
		        }
		    });
	        
			autoTW.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 autoTW.setText("");
		        	 
		        	 tabHost = (TabHost) findViewById(android.R.id.tabhost);
		        	 tabHost.clearFocus();
		        	 
		        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		 imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 1);
		         }
		    });
			
			autoTW.setOnFocusChangeListener(new OnFocusChangeListener() {
		         public void onFocusChange(View v, boolean hasFocus) {
			     if (!hasFocus) {
			         if (isTablet(Izdatek.this) ){
			        
			        	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        	 imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
			        
			         }
			         }
		         }
			});
			
			// Fills the field with the highlighted suggestion, turning " | " back into line
			// breaks. The partner text then has one line per part, and the payment step splits it
			// at those breaks.
			autoTW.setOnEditorActionListener(new OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					int izbira = autoTW.getListSelection();
					if (izbira != AdapterView.INVALID_POSITION && autoTW.getAdapter() != null) {
						autoTW.setText(Html.fromHtml(((String) autoTW.getAdapter().getItem(izbira)).replace(" | ", "<br />")));
					}
					
					if (isTablet(Izdatek.this)){
			        
			        	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        	 imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
			        
			         }
					return true;
				}
			});
			
			autoTW.setOnItemClickListener(new OnItemClickListener() {  
		           public void onItemClick(AdapterView<?> arg0, View arg1,  
		                     int arg2, long arg3) { 
		            		  		              	
		              // A picked suggestion is shown in the same multi-line form. The adapter is
		              // then removed, so the dropdown does not reopen over the chosen partner.
		              autoTW.setText(Html.fromHtml(adapter1.getItem(arg2).replace(" | ", "<br />")));  
		              
		              autoTW.setAdapter(null);
		              
		            if (isTablet(Izdatek.this)){
				        
			        	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        	 imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
			        
			         }
		         }
		    }); 
			
		}//partneri   
	
	/**
	 * On API 11 and newer it sets a raw text input type and makes the text selectable. Older
	 * versions use TYPE_NULL as the raw type and keep the field focusable.
	 */
	public static void disableSoftInputFromAppearing(EditText editText) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
	            editText.setTextIsSelectable(true);
	        } else {
	            editText.setRawInputType(InputType.TYPE_NULL);
	            editText.setFocusable(true);
	        }
	    }
	
/**
 * Redraws the hospitality grid from seznamArtiklovGostinci, filtered by the current tab. If no
 * search has filled the list, or nothing matches, a "no articles in category" message is shown
 * instead.
 */
private void loadProductsGostinci(){
		
		LinearLayout soltetor_linDesno = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
	 	
		if (seznamArtiklovGostinci == null || seznamArtiklovGostinci.size() == 0){
	         	
		soltetor_linDesno.removeAllViews();

  	 	TextView tv_niArtiklov = new TextView(this);
  	 	
  	 	
 		tv_niArtiklov.setText(Html.fromHtml("<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
  	 	tv_niArtiklov.setGravity(Gravity.CENTER);
  	 	soltetor_linDesno.addView(tv_niArtiklov);
  	 	
  	 	return;
		}
 	 	
  	 	ArrayList<Item> gridArray = new ArrayList<Item>();
        Bitmap homeIcon = BitmapFactory.decodeResource(getResources(),
	                R.drawable.red_balloon);
        Bitmap userIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.blue_balloon);
        Bitmap userIcon2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.green_balloon);
        
        
	    seznamArtiklovGostinciKategorije_idji = new ArrayList<Integer>();
        
        for (int i = 0; i < seznamArtiklovGostinci.size(); i++){ //dodaj artikele iz hitrih artiklov, ki so del te kategorije
        	
        	// Cells are only built in hospitality view. Otherwise gridArray stays empty and the
        	// message branch below runs.
        	if (pogledZaGostince){
            Bitmap trenBitmap;
              	// Icon by position: even indexes get red, odd multiples of 3 get blue, and the
              	// rest get green. Example: 0 red, 1 green, 2 red, 3 blue, 5 green, 9 blue.
              	if (i % 2 ==0){
            		trenBitmap = homeIcon;
            	}
            	else if (i % 3 ==0){
            		trenBitmap = userIcon;
            	}
            	else {
            		trenBitmap = userIcon2;
            	}
        		if (seznamArtiklovGostinciKategorije.get(i).equalsIgnoreCase(tren_Kategorija) 
        			|| tren_Kategorija.equalsIgnoreCase(getResources().getString(R.string.VsiArtikli))){
        			
        			// Stores the source index, so grid position p maps back to an article.
        			// Example: if indexes 2 and 5 match, position 1 adds article 5.
        			seznamArtiklovGostinciKategorije_idji.add(i);
        			
        			gridArray.add(new Item(trenBitmap, seznamArtiklovGostinci.get(i)));
        		}
        	}
        }
                
        
        TableLayout layout = (TableLayout) findViewById(R.id.soltetor_background2);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService
  	  	  		      (Context.LAYOUT_INFLATER_SERVICE); 
    	  
    	View artikli_gostinci = inflater.inflate(R.layout.artikli_gostinci, null);
    	
    	
    	if (gridArray.size() == 0){
        	
	  	 	soltetor_linDesno.removeAllViews();
	
   	 		TextView tv_niArtiklov = new TextView(this);
   	 		
   	 		
	 		tv_niArtiklov.setText(Html.fromHtml("<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
   	 		tv_niArtiklov.setGravity(Gravity.CENTER);
   	 		soltetor_linDesno.addView(tv_niArtiklov);
   	 		
   	 		return;
   		}
    	
    
    	
    	
     	soltetor_linDesno.removeAllViews();
  	  	soltetor_linDesno.addView(artikli_gostinci);
  	  	
  	  	GridView gridView = (GridView) artikli_gostinci.findViewById(R.id.gridView1);
        CustomGridViewAdapter customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
        gridView.setAdapter(customGridAdapter);
        

        // Adds the tapped article with the quantity currently in the quantity field, beeps when
        // sound is on, and enables print. Any failure, such as a bad quantity, is swallowed.
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                	
                	//TO PRIDOBIMO ID in ga damo v seznam artiklov
	               
                	try{
                  		//Prepreci poskus na nimainskem itemu
                  		trenID = seznamArtiklovGostinciKategorije_idji.get(position);
                	
                    	Izdatek.this.addProduct(seznamArtiklovGostinciKategorije_idji.get(position));
                  
                    	//SOUND
		        		 if (jeZvok){
		     				// A new player is created for each beep and released when playback
		     				// completes.
		     				MediaPlayer mediaPlayer = MediaPlayer.create(Izdatek.this, R.raw.beep_a);
		     				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
		     				mediaPlayer.start();
		     			}
		        		 Button print = (Button) findViewById(R.id.print);
		        		 print.setEnabled(true);
		        		 print.setBackgroundResource(R.layout.background_header_light_green);
                	} 	catch (Exception ex){
                		//napaka - do nothing
                		return;
                	}			
                }
         });
	}
	
	/**
	 * Zaznava spremembe pri vnosu partnerjev.
	 */
	private void zaznavanjeSpremembeVhodaPartnerji()
	{
		final AutoCompleteTextView autoTW = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch));
		String currentText = autoTW.getText().toString();
		// Doubles single quotes for the filter text, so "O'Neil" becomes "O''Neil". Typed percent
		// signs are URL-encoded and newlines removed.
		String iskalniNiz = (currentText.replace("'", "''").replace("%", Uri.encode("%"))).replace("\n", "");
		
		String filter = "part_nazi_1 like '"+iskalniNiz+Uri.encode("%")+"' OR " + 
						"part_sifr like '"+iskalniNiz+Uri.encode("%")+"' OR " + 
						"part_idddv like '"+iskalniNiz+Uri.encode("%")+"'";
		// The filter is placed in the URL unencoded, so pipes are encoded and spaces become %20
		// here.
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		
		System.out.println("LINKOUT = currentText: " + currentText);
		
		try
		{
			if (currentText.length()>=2)
			{
				new Asyncer()
				{				
					@Override
					public void onPostExecute(String result) 
					{
						if(result.contains("error.")){Toast.makeText(Izdatek.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();System.out.println("LINKOUT = "+result);}
						else if(result.equalsIgnoreCase("null"))
						{
							System.out.println("LINKOUT = "+result);
							Toast.makeText(Izdatek.this, "Partner še ni v bazi.", Toast.LENGTH_SHORT).show();
							
							dodajPartnerja();//Povprašaj, če dodamo novega partnerja, po potrebi.
						}
						else
						{
							new DataContainer(Izdatek.this).saveString("partnerji", result);
							
							loadPartners();
							
							try
							{
								autoTW.showDropDown();
							}
							catch(Exception ex){}
						}
					}
				}.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=partner&filter="+ filter +"&min=" + 0 + "&max=" + 100);
			}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Zaznava spremembe pri vnosu artiklov.
	 */
	private void zaznavanjeSpremembeVhodaArtikli()
	{
		String keyPrice = izbranaCena_mpc;
		final AutoCompleteTextView autoTW = ((AutoCompleteTextView) findViewById(R.id.POS_displayArtikel));
		// Removes old suggestions before the new result arrives.
		autoTW.setAdapter(null);
		String currentText = autoTW.getText().toString().replace("'", "-");

		String filter = 
		keyPrice+" != "+"0.00000 AND "+
		keyPrice+ " IS NOT NULL AND ("+
		"arti_nazi like '"+(currentText.toString().replace("%", Uri.encode("%")))+Uri.encode("%")+"' OR "+
		"arti_sifr like '"+(currentText.toString().replace("%", Uri.encode("%")))+Uri.encode("%")+"' OR "+
		"arti_ean like '"+(currentText.toString().replace("%", Uri.encode("%")))+Uri.encode("%")+"')";
		
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		
		System.out.println("LINKOUT = currentText: "+currentText);
		
		int dolzina = 2;
		
		//Glede na nastavitev branja se določi omejitev znakov.
		
		if(nacinVnosa == 0)dolzina = 2;
		else dolzina = 11;
		
		try
		{
			if (currentText.length()>=dolzina || enter)
			{
				new Asyncer()
				{				
					@Override
					public void onPostExecute(String result) 
					{
						if(result.contains("error.")){Toast.makeText(Izdatek.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();System.out.println("LINKOUT = "+result);}
						else if(result.equalsIgnoreCase("null"))
						{
							System.out.println("LINKOUT = "+result);
							
							autoTW.setBackgroundResource(R.layout.okvir_red_border);
							
							autoTW.setHint("Artikel ni na voljo!");
							
							//Alert o napakah.
						    AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(Izdatek.this);			    
						    builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
						    builderOPOZORILO.setCancelable(false);    
						    builderOPOZORILO.setMessage(Html.fromHtml("Artikel s kodo <b>"+((AutoCompleteTextView) autoTW).getText().toString().replace("'", "-")+"</b> ni v bazi ali nima določene cene."));  
						    builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok), 
					    		new DialogInterface.OnClickListener() 
						    	{				
					    			@Override
					    			public void onClick(DialogInterface dialog, int which) 
					    			{
					    	    		((AutoCompleteTextView) autoTW).setText("");
					    				
					    				dialog.dismiss();
					    				
					    				alertZePrikazan = false;
					    			}
				    			});
						    final AlertDialog alertDialog2 = builderOPOZORILO.create();
						    if(alertZePrikazan == false)
						    { 
								alertDialog2.show();
								alertZePrikazan = true;
						    }
						}
						else
						{
							autoTW.setBackgroundResource(R.layout.okvir);
							
							autoTW.setHint(getResources().getString(R.string.autoCompleteHintArtikel));
							
							// The raw JSON is cached and loadProducts parses it from there,
							// rebuilding articleDataGlobal and the suggestion adapter.
							new DataContainer(Izdatek.this).saveString("artikli", result);
													
							System.out.println("LINKOUT = "+result);
							
							loadProducts();
							
							try
							{
								autoTW.showDropDown();
							}
							catch(Exception ex){}
							
							// Auto-add path, for long input or scanner mode. It looks for an
							// exact, case-insensitive EAN match among the loaded rows and sets the
							// quantity to 1. The first match wins; with none, trenID stays -1.
							if (currentText.length()>=11 || nacinVnosa != 0)
							{
								autoTW.requestFocusFromTouch();	
								
								String currentText = ((AutoCompleteTextView) autoTW).getText().toString().replace("'", "-");
								
								int index = -1;
								
								AutoCompleteTextView POS_display = ((AutoCompleteTextView) findViewById(R.id.POS_display));
								
								try
								{
									for(int k = 0; k < seznamArtiklovGlobal.size(); k++)
									{
										String nekaj = articleDataGlobal.get(k).get(articleFields.indexOf("arti_ean"));
										if(nekaj.equalsIgnoreCase(currentText))
										{
											index = k;
											POS_display.setText("1");
											break;
										}
									}
								}
								catch(Exception ex){}
								
								trenID = index;
								
								// Tablets hide the keyboard unconditionally; phones only hide it
								// if it was shown implicitly.
								if(isTablet(Izdatek.this))
								{
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
								}
								else
								{
								    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								    imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
								}
								
								POS_display.setBackgroundResource(R.layout.okvir);
								
								try
								{	
									// Adds the article when exactly one suggestion remains for
									// non-empty text, or when Enter was set. If no EAN matched,
									// the single suggestion's position in seznamArtiklov gives the
									// index. That list is built from articleDataGlobal in the same
									// order, so the index is valid there.
									if(
										(
										((AutoCompleteTextView) autoTW).getAdapter().getCount() == 1 &&
										((AutoCompleteTextView) autoTW).getText().toString().length() > 0
										) ||
										enter
									)
									{
										if(trenID == -1)trenID = seznamArtiklov.indexOf(((AutoCompleteTextView) autoTW).getAdapter().getItem(0));
										
										
										//Metoda prikaza artikla v naročilnici.
										Izdatek.this.addProduct(trenID);
										
										if(jeZvok)
										{
											//Zvočni signal, če je vklopljen.									
											MediaPlayer mediaPlayer = MediaPlayer.create(Izdatek.this, R.raw.beep_a);
									  		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
									  		mediaPlayer.start();
										}

										autoTW.requestFocus();
										
										//Kontrolna spremmba paramaterjev gumba.
										Button print = (Button) findViewById(R.id.print);
										print.setEnabled(true);
										print.setBackgroundResource(R.layout.background_header_light_green);
										
										tabHost = (TabHost) findViewById(android.R.id.tabhost);
										
										tabHost.clearFocus();
										
										autoTW.requestFocusFromTouch();
										
										//Zakasnjena izpraznitev polja.
										
										final AutoCompleteTextView autoTW_FINAL = autoTW;	
										
										// Clears the field 100 ms later, after the add and the
										// dropdown updates have settled, and moves focus back so
										// the next scan lands in it.
										autoTW.postDelayed(new Runnable(){
						 		 			
								    		@Override
								    		public void run() {
								    			autoTW_FINAL.setText("");
								    			
								    			tabHost = (TabHost) findViewById(android.R.id.tabhost);
								    			
								    			tabHost.clearFocus();
								    			
								    			autoTW_FINAL.requestFocusFromTouch();
											}
								    		
						    			}, 100);
									}
								}
								catch(Exception ex){autoTW.requestFocus();}
								
								autoTW.showDropDown();
							}
						}
					}
				}.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=artikli&filter="+ filter +"&min=" + 0 + "&max=" + 100);
			}
		}
		catch(IllegalArgumentException e)
		{
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(this, e.toString(), 1).show();
			
			try
			{
				autoTW.showDropDown();
			}
			catch(Exception ex){}
		}
	}

	/**
	 * Metoda razčleni rezultat iz baze in napolni seznam artiklov.
	 */
	private void loadProducts() 
	{
		String result = new DataContainer(Izdatek.this).getString("artikli");
		
		seznamArtiklov = null;
		
		seznamArtiklov = new ArrayList<String>();
		ArrayList<String> artiklovSeznam = new ArrayList<String>();
		seznamArtiklovGostinci = new ArrayList<String>();
		seznamArtiklovGostinciKategorije = new ArrayList<String>();
		
		articleCaptions =	new Parser().returnCaptionsJSON(result);				
		articleFields = 	new Parser().returnFieldsJSON(result);
		articleData = 		new Parser().returnContentNoFilterJSON(result);
		
		//Seznam vseh artiklov, čeprav so omejeni na artikle s samo izbrano mpc ceno.
		
		if(seznamArtiklovGlobal == null)
		{
			// These lists are created on first use only, so they keep growing across searches.
			seznamArtiklovGlobal = new ArrayList<String>();
			articleFieldsGlobal = new ArrayList<String>();
		}
		
		if(articleDataGlobal == null)articleDataGlobal = new ArrayList<ArrayList<String>>();
		
		//Imena polj.
		String keyCode = "arti_sifr";
			
		String keyName = "arti_nazi";
		
		String keyPrice = izbranaCena_mpc;
		
		String keyCategory = "arti_kategorija";
		
		for(int i = 0; i < articleData.size(); i++)
		{
			articleDataGlobal.add(	articleData.get(i));
		}

		numArticles = articleDataGlobal.size();
		
		for(int i = 0; i < numArticles; i++)
		{
			String artikel = "";
				
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf(keyCode)) + " | ";
			
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf(keyName)) + " | ";
			
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf("arti_ean"));
			
			artikel += ", " + articleDataGlobal.get(i).get(articleFields.indexOf(keyPrice));
				
			seznamArtiklov.add(artikel);
				
			seznamArtiklovGostinci.add(articleDataGlobal.get(i).get(articleFields.indexOf(keyName)));
				
			seznamArtiklovGostinciKategorije.add(articleDataGlobal.get(i).get(articleFields.indexOf(keyCategory)));
				
			seznamArtiklovGlobal.add(artikel);
		}
		
		for(int i = 0; i < articleData.size(); i++)
		{			
			String artikel = "";
						
			artikel += articleData.get(i).get(articleFields.indexOf(keyCode)) + " | ";
			
			artikel += articleData.get(i).get(articleFields.indexOf(keyName)) + " | ";				
			
			artikel += articleData.get(i).get(articleFields.indexOf("arti_ean"));
			
			artikel += ", " + articleData.get(i).get(articleFields.indexOf(keyPrice));

			artiklovSeznam.add(artikel);
			
			seznamArtiklovGostinci.add(articleData.get(i).get(articleFields.indexOf(keyName)));
			
			seznamArtiklovGostinciKategorije.add(articleData.get(i).get(articleFields.indexOf(keyCategory)));
			
			seznamArtiklovGlobal.add(artikel);
		}
		
		final AutoCompleteTextView autoTW = ((AutoCompleteTextView) findViewById(R.id.POS_displayArtikel));
		
		//Polnjenje seznamov.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, artiklovSeznam);
		ViewGroup lay = (ViewGroup) (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		
		((AutoCompleteTextView) autoTW).setAdapter(adapter1);
		
	    ((AutoCompleteTextView) autoTW).setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    
	    ((AutoCompleteTextView) autoTW).setDropDownAnchor(((AutoCompleteTextView) findViewById(R.id.POS_display)).getId());
	    
		//Click izbora
		((AutoCompleteTextView) autoTW).setOnClickListener(new View.OnClickListener()
		{
			
			// Tapping clears the article field and resets trenID to 0. On phones the keyboard is
			// hidden first.
			@Override
			public void onClick(View v) {

				if(!isTablet(Izdatek.this))
				{
					final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow((autoTW).getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

				autoTW.setText("");
		
				trenID = 0;
				autoTW.requestFocus();
			}
		});
    	
    	
		((AutoCompleteTextView) autoTW).setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		    	// trenID becomes the index of the exact field text in seznamArtiklov. It is -1 if
		    	// the text is not a full suggestion string.
		    	trenID = seznamArtiklov.indexOf(((AutoCompleteTextView) autoTW).getText().toString());
				
				AutoCompleteTextView POS_display = ((AutoCompleteTextView) findViewById(R.id.POS_display));
				
				POS_display.setBackgroundResource(R.layout.okvir);
				
				return true;
		    }
		});
			
		((AutoCompleteTextView) autoTW).addTextChangedListener(new TextWatcher() 
		{
			
		 	// Any edit drops the adapter, so the dropdown only reappears after the next search
		 	// result.
		 	@Override
	        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) 
		 	{
		 		((AutoCompleteTextView) autoTW).requestFocusFromTouch();
		 		
		 		((AutoCompleteTextView) autoTW).setAdapter(null);
		 	}

		 	@Override
		 	public void beforeTextChanged(CharSequence arg0, int arg1,     int arg2, int arg3)
		 	{
				((AutoCompleteTextView) autoTW).requestFocus();

		 	}

		 	@SuppressLint("NewApi")
			@Override
		 	public void afterTextChanged(Editable arg0) 
		 	{
				((AutoCompleteTextView) autoTW).requestFocus();
				
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				
		 		((AutoCompleteTextView) autoTW).requestFocusFromTouch();
		 	}
		 });
			
		((AutoCompleteTextView) autoTW).setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,     int arg2, long arg3) 
			{

				// After a pick, the field holds the chosen suggestion string, so indexOf finds its
				// first matching global row. That row is added with the current quantity, and the
				// field and adapter are cleared.
				trenID = seznamArtiklov.indexOf(((AutoCompleteTextView) autoTW).getText().toString());
				
				if(isTablet(Izdatek.this))//Tablica.
				{
					final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow((autoTW).getWindowToken(), 0);
				}
				
				AutoCompleteTextView POS_display = ((AutoCompleteTextView) findViewById(R.id.POS_display));
				
				POS_display.setBackgroundResource(R.layout.okvir);
				
				try
				{
					if(
						((AutoCompleteTextView) autoTW).getText().toString().length() > 0
					)
					{
						addProduct(trenID);
						
						if(jeZvok)
						{
							//Zvočni signal, če je vklopljen.									
							MediaPlayer mediaPlayer = MediaPlayer.create(Izdatek.this, R.raw.beep_a);
					  		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
					  		mediaPlayer.start();
						}


						autoTW.requestFocus();
						
						//Kontrolna spremmba paramaterjev gumba.
						Button print = (Button) findViewById(R.id.print);
						print.setEnabled(true);
						print.setBackgroundResource(R.layout.background_header_light_green);
						
						((AutoCompleteTextView) autoTW).setText("");
								
						((AutoCompleteTextView) autoTW).requestFocus();
						
						((AutoCompleteTextView) autoTW).setAdapter(null);

					}
				}
				catch(Exception ex){((AutoCompleteTextView) autoTW).requestFocus();}
							
				((AutoCompleteTextView) autoTW).requestFocus();
			}
		});
		
		// Tapping the quantity field clears it for a new number and resets its border from red to
		// normal.
		final AutoCompleteTextView kol = ((AutoCompleteTextView) findViewById(R.id.POS_display));
		
		//Click izbora
				kol.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						
						kol.setText("");
						
						if(!isTablet(Izdatek.this))
						{
							final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow((autoTW).getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
						
						AutoCompleteTextView POS_display = ((AutoCompleteTextView) findViewById(R.id.POS_display));
						
						POS_display.setBackgroundResource(R.layout.okvir);

					}
				});
				

	}
	
	/**
	 * Binds the keypad, then calls addProduct(0). While st_produktov is 0 that call only draws the
	 * header row. Failures are ignored.
	 */
	public void load()
	{
		loadButtons();
		
		try
		{
			addProduct(0);
		}
		catch(Exception ex){}
	}

	/**
	 * First call: draws the six-column header. Later calls need a non-empty quantity; otherwise
	 * the quantity field turns red and nothing is added. The article at index id of
	 * articleDataGlobal is priced, added to a VAT bucket, drawn as a row with tap and long-press
	 * handlers, and appended to every basket list.
	 */
	public void addProduct(final int id) {
		//ADD PRODUCT !!!!!!!!!!!!!!!!!!
		//st_produktov == 0 --> naslov pos-a
		final LinearLayout linPOSHeader = (LinearLayout) findViewById(R.id.lin_lay_pos_header);
		final LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
		final ScrollView scrl = (ScrollView) findViewById(R.id.scrollView2);
		
		LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		
		String tab = "\t";
		
		// Removes the "empty list" placeholder that novPOS adds with this fixed id.
		TextView tv = (TextView) linPOS.findViewById(77777777);
		linPOS.removeView(tv);
		
		//NASLOVNA VRSTICA
		if (st_produktov == 0) {
			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(llp);
			tr1.setBackgroundResource(R.layout.background_header_light_green);
			
			tr1.setGravity(Gravity.CENTER);
			for (int i = 0; i < 6; i++) {
				
				TextView pe = new TextView(this);
				
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(3, 3, 3, 3);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				
				if (i == 0) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.sifraEAN)).toString().toUpperCase());
				}
				if (i == 1) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.naziv2)).toString().toUpperCase());
				}
				if (i == 2) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.quantity2)).toString().toUpperCase());
				}
				if (i == 3) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.popustVproc)).toString().toUpperCase());
				}
				if (i == 4) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.cenaDDV)).toString().toUpperCase());
				}
				if (i == 5) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.znesekDDV)).toString().toUpperCase());
				}
				
				if (!Izdatek.isTablet(this)) {
					pe.setTextSize(10);
				}
				
				tr1.addView(pe);
			}
			
			linPOSHeader.addView(tr1);
		}
		else {
			TableRow tr2 = new TableRow(this);
			tr2.setLayoutParams(llp);
			tr2.setGravity(Gravity.CENTER);
			AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);
			if (kol.getText().length() == 0) {
				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
				POS_display.setBackgroundResource(R.layout.okvir_red);
				return;
			} 
			else {
				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
				POS_display.setBackgroundResource(R.layout.okvir);
			}
			// The quantity must be a whole number here; "1.5" makes parseInt throw out of
			// addProduct to the caller.
			trenKOL = Integer.parseInt(kol.getText().toString());
			
			String st1_ = "arti_sifr"; //sifra
			String st2_ = "arti_nazi"; //naziv
			//KOLICINA KOT PARAMETER ODVISNA OD TEXTVIEW ZRAVEN
			String st4_ = izbranaCena_mpc;
			String st5_ = "arti_pe";
			String st6_ = "arti_davo"; //davo
			String st7_ = izbranaCena_pcena; //cena_pc
			
			final LinearLayout linArtikel = new LinearLayout(this);
			linArtikel.setLayoutParams(llp);
			linArtikel.setGravity(Gravity.CENTER);
			linArtikel.setOrientation(LinearLayout.VERTICAL);
			// Rows alternate between two backgrounds, keyed on st_produktov.
			if (st_produktov%2 == 0) {
				linArtikel.setBackgroundResource(R.layout.background_light);
			}
			else {
				linArtikel.setBackgroundResource(R.layout.background_2_light);
			}
			
			
			
			final StringBuilder artikel_row;
			final StringBuilder artikel_row_param; 
			final StringBuilder artikel_row_raw; 
			String naziv = "";
			artikel_row = new StringBuilder();
			artikel_row_param = new StringBuilder();
			artikel_row_raw = new StringBuilder();
	
			// Column positions come from articleFields of the latest search, applied to a row of
			// articleDataGlobal.
			final String artiSifra = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st1_));
			String artiNaziv = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st2_));
			String artiEAN = this.articleDataGlobal.get(id).get(this.articleFields.indexOf("arti_ean"));
			artiCena = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st4_)); 
			String s1 = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st5_));
			final String arti_davo = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st6_)); 
			final String arti_pcena = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st7_));
	
			final AutoCompleteTextView POS_display1 = (AutoCompleteTextView) findViewById(R.id.POS_display);
			
			// Gross is price times quantity, and net is gross / (1 + rate/100). Example: 12.20 × 2
			// = 24.40 at rate 22 gives net 20.00 and tax 4.40. The bucket is the first whose
			// resource string the rate text contains. If none matches, no bucket changes.
			if (arti_davo.contains(getResources().getString(R.string.ddv1))) {
				trenKOL = Double.parseDouble(POS_display1.getText().toString());

				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				
				Double cena_brez_ddv = znesek / (1 + (Double.parseDouble(arti_davo) / 100));
				
				sum_osnova22 += cena_brez_ddv;
				sum_davek22 += (znesek - cena_brez_ddv);

			}
			else if (arti_davo.contains(getResources().getString(R.string.ddv2))) {
				trenKOL = Double.parseDouble(POS_display1.getText().toString());
				
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				
				Double cena_brez_ddv = znesek / (1 + (Double.parseDouble(arti_davo) / 100));
				
				sum_osnova95 += cena_brez_ddv;
				sum_davek95 += (znesek - cena_brez_ddv);
			}
			else if (arti_davo.contains(getResources().getString(R.string.ddv3))) {
				trenKOL = Double.parseDouble(POS_display1.getText().toString());
				
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				
				Double cena_brez_ddv = znesek / (1 + (Double.parseDouble(arti_davo) / 100));
				
				sum_osnova00 += cena_brez_ddv;
				sum_davek00 += (znesek - cena_brez_ddv);
			}

			// Six cells. The first pass also builds a separate name line with view id 1. The
			// quantity, discount, price and amount cells get ids 2 to 5. The tap and long-press
			// handlers read the row back through these ids.
			for (int j = 0; j < 6; j++) {
				final TextView pe = new TextView(this);
				pe.setTextSize(16);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(10, 10, 10, 10);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				
				if (!Izdatek.isTablet(this)) {
					pe.setTextSize(10);
				}
				
				if (j == 0 || j == 1) {
					final TableRow trNazivArtikla = new TableRow(this);
					trNazivArtikla.setLayoutParams(llp);
					trNazivArtikla.setGravity(Gravity.CENTER);
					final TextView NazivArtikla = new TextView(this);
					NazivArtikla.setId(1);
					listTextviews.add(NazivArtikla);
					NazivArtikla.setLayoutParams(llp);
					NazivArtikla.setPadding(10, 10, 10, 10);
					NazivArtikla.setTextSize(20);
					NazivArtikla.setGravity(Gravity.LEFT);
					NazivArtikla.setTextColor(Color.parseColor(textColor));
					
					if (!Izdatek.isTablet(this)) {
						NazivArtikla.setTextSize(10);
					}
						if (j == 0) {
							naziv = naziv + 
									Html.fromHtml(artiSifra + " - " + artiNaziv+ " - " + artiEAN) ;
							NazivArtikla.setText(Html.fromHtml("<b>" + naziv + "</b>"));
							artikel_row.append(Html.fromHtml(naziv) + ";");
							artikel_row_param.append(Html.fromHtml(naziv) + ";");
							artikel_row_raw.append(Html.fromHtml(naziv) + ";");
							trNazivArtikla.addView(NazivArtikla);
							linArtikel.addView(trNazivArtikla);
						}
				}
				
				if (j == 2) {
					pe.setText(Html.fromHtml(String.valueOf(trenKOL)));
					pe.setId(2);
					artikel_row.append(tab + tab + tab + Html.fromHtml(String.valueOf(trenKOL) + tab));
					artikel_row_param.append(Html.fromHtml(String.valueOf(trenKOL)) + ";");
					artikel_row_raw.append(Html.fromHtml(String.valueOf(trenKOL)) + ";");
				}
				
				if (j == 3) {
					pe.setText(Html.fromHtml("0.00"));
					pe.setId(3);
				}
				
				
				
				if (j == 4) {
					pe.setText(Html.fromHtml(artiCena));
					pe.setId(4);
					artikel_row.append(tab + Html.fromHtml(artiCena) + tab);
					artikel_row_param.append(Html.fromHtml(artiCena) + ";");
					artikel_row_raw.append(Html.fromHtml(artiCena) + ";");
				}
				if (j == 5) {
					
					try {
						// The row amount is added to the running total, and also to the
						// pre-discount base once a discount has been applied. The display gets the
						// new total. If parsing fails, it returns before the row is attached or
						// any basket list changes.
						trenKOL = Double.parseDouble(POS_display1.getText().toString());

					Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
					pe.setText(Html.fromHtml(znesek.toString()));
					pe.setId(5);
					
					skupaj = skupaj + znesek;
					if (popustZeUpostevan) {
						znesekBrezPopusta += znesek;
					}

						EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
						EditText et_popust = (EditText) findViewById(R.id.et_popust);
						EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
						EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);
						et_skupaj.setText(String.format("%.2f", skupaj) + " €");
						new ArduinoConn().send(Izdatek.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");
						// The display row ends with the running receipt total, not the row amount.
						// The param row keeps the row amount with two decimals, and the raw row
						// keeps it unrounded.
						artikel_row.append(Html.fromHtml(String.format("%.2f", skupaj) + " €"));
						artikel_row_param.append(Html.fromHtml(String.format("%.2f", znesek)));
						artikel_row_raw.append(Html.fromHtml(znesek.toString()));
						
					} catch (Exception e) {
						Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
						final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
						POS_displayArtikel.setText("");
						return;
					}
				}
				
				tr2.addView(pe);
				
			}
			linArtikel.addView(tr2);
			linPOS.addView(linArtikel);

			AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
			POS_displayArtikel.requestFocus();
			seznamArtiklov_nazivi.add(POS_displayArtikel.getText().toString());
			// The "id|" prefix lets insertINTOdb look the article up again when the invoice is
			// written.
			seznamKosarica.add(id + "|" + artikel_row.toString());
			seznamKosaricaParam.add(artikel_row_param.toString());
			seznamKosaricaRaw.add(artikel_row_raw.toString());
			// The raw row plus rate and purchase price, so the payment callback can recompute the
			// VAT totals from the basket alone.
			seznamKosaricaIzracun.add(artikel_row_raw.toString() + ";" + arti_davo + ";" + arti_pcena);
			seznamKolicinArtiklov.add(Integer.valueOf(kol.getText().toString()));
			
			// Recomputes the sign-reversed change against the new total; a parse failure is shown
			// as a toast.
			try {
				Double prejeto = 0.0;
				
				prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
				Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));

				Double vracilo = prejeto - skupaj;
				et_vracilo.setText(String.format("%.2f", (vracilo * -1)) + " €");
				et_prejeto.setText(String.format("%.2f", prejeto) + " €");
				if (Izdatek.isTablet(this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        	imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
				}
			}
			catch(Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
			
			// Tapping a row starts quantity editing. Fields, the search boxes and the listed
			// buttons are disabled and the quantity field is cleared. OK is temporarily rebound to
			// a handler that removes this row and adds the same article again with the typed
			// quantity.
			linArtikel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {
					final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
					
					final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					
					final AutoCompleteTextView POS_poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
					
					final ScrollView seznam = (ScrollView) findViewById(R.id.scrollView2);
					seznam.setEnabled(false);
					
					final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
	    			final EditText et_popust = (EditText) findViewById(R.id.et_popust);
	    			final EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
	    			final EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);
					
					et_skupaj.setEnabled(false);
					et_popust.setEnabled(false);
					et_prejeto.setEnabled(false);
					et_vracilo.setEnabled(false);
					
					POS_poslovniPartnerSearch.setEnabled(false);
					
					POS_displayArtikel.setEnabled(false);
					
					
					POS_display.setText("");
					POS_display.requestFocus();
					
					for (int i=0; i<seznamGumbov.size(); i++) {
	    				seznamGumbov.get(i).setEnabled(false);
	    			}
					
					final Button btn_ok = (Button) findViewById(R.id.tipkovnica_ok);
					btn_ok.setEnabled(true);
					// the tapped product row, read when OK is pressed
					final View izbranaVrstica = v;
					btn_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							ScrollView seznam = (ScrollView) findViewById(R.id.scrollView2);
							seznam.setEnabled(true);
							
							et_skupaj.setEnabled(true);
							et_popust.setEnabled(true);
							et_prejeto.setEnabled(true);
							et_vracilo.setEnabled(true);
							
							POS_poslovniPartnerSearch.setEnabled(true);
							POS_displayArtikel.setEnabled(true);

							for (int i=0; i<seznamGumbov.size(); i++) {
			    				seznamGumbov.get(i).setEnabled(true);
			    			}
							// Rebinds OK to the activity, so the next OK press runs the article
							// search again.
							btn_ok.setOnClickListener(Izdatek.this);
							
							TextView tv_naziv = (TextView) izbranaVrstica.findViewById(1);
							TextView tv_kol = (TextView) izbranaVrstica.findViewById(2);
							TextView tv_popust = (TextView) izbranaVrstica.findViewById(3);
							TextView tv_cena = (TextView) izbranaVrstica.findViewById(4);
							TextView tv_znesek = (TextView) izbranaVrstica.findViewById(5);
							
							// Rebuilds the row in suggestion form, "code | name | ean, qty, price,
							// amount", then without the quantity and amount to find the article
							// among the global strings.
							String trenutnaVrsticaArtikla = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ") + 
			   						", " + 
			   						tv_kol.getText().toString() + 
			   						", " + 
			   						tv_cena.getText().toString() +
			   						", " + 
			   						tv_znesek.getText().toString()).toString();
							String trenutnaVrsticaArtiklaBrezZneska = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ") + 
			   						", " + 
			   						tv_cena.getText().toString()).toString();
							
							
							POS_displayArtikel.setText(trenutnaVrsticaArtikla);
							
							for (int i = 0; i < seznamArtiklovGlobal.size(); i++) {
								if (seznamArtiklovGlobal.get(i).equalsIgnoreCase(trenutnaVrsticaArtiklaBrezZneska)) {
									trenID = i;
								}
							}
								
							try {
								if (POS_displayArtikel.getText().toString().length() > 0) {
				
									System.out.println("SPREMEMBA: (trenID) :" + trenutnaVrsticaArtikla);
				
									String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));
									
									// Subtracts the row from its bucket using the fixed divisors
									// 1.095 and 1.22. Example: 24.40 at 22 percent removes base
									// 20.00 and tax 4.40.
									if (arti_davo.contains(getResources().getString(R.string.ddv2))) {
										Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.095;
										Double davek95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) - osnova95TrenArtikla;
										sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
										sum_davek95 = sum_davek95 - davek95TrenArtikla;
									}
									if (arti_davo.contains(getResources().getString(R.string.ddv1))) {

										Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.22;
										Double davek22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) - osnova22TrenArtikla;

										sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
										sum_davek22 = sum_davek22 - davek22TrenArtikla;
									}
									
									System.out.println("SPREMEMBA : " + seznamArtiklovGlobal.get(seznamArtiklovGlobal.indexOf(trenutnaVrsticaArtiklaBrezZneska)));
									// Turns the display text into the raw form, "A - B -
									// C;2.0;12.20;24.4", to find the row's basket index. If no
									// entry matches, the index is -1, removal throws, and the
									// catch shows a toast.
									int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrsticaArtikla.replace(" | ", " - ").replace(", ", ";"));
									
									// The same index is removed from every parallel list, which
									// keeps them aligned.
									seznamKosarica.remove(st_kosarica);
									seznamKosaricaParam.remove(st_kosarica);
									seznamKosaricaRaw.remove(st_kosarica);
									seznamKosaricaIzracun.remove(st_kosarica);
									System.out.println("SPREMEMBA brišem seznamKolicinArtiklov: " + seznamKolicinArtiklov.get(st_kosarica));
									seznamKolicinArtiklov.remove(st_kosarica);
									seznamArtiklov_nazivi.remove(st_kosarica);
									izbranZaIzbris = st_kosarica;

							        linPOS.removeView(izbranaVrstica);

									
									if (jeZvok) {
										final MediaPlayer mp = MediaPlayer.create(Izdatek.this, R.raw.beep_a);
										mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
										mp.start();
									}
									POS_displayArtikel.requestFocus();
									POS_displayArtikel.setText("");
			
									// The amount cell holds Double.toString output, so it parses
									// back without any comma handling.
									Double znesek = Double.parseDouble(tv_znesek.getText().toString());
									skupaj = skupaj - znesek;
			
									EditText et_skupaj1 = (EditText) Izdatek.this.findViewById(R.id.et_skupaj);
									et_skupaj1.setText(String.format("%.2f", skupaj) + " €");
									new ArduinoConn().send(Izdatek.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");
			
									try {
										Double prejeto = 0.0;
			
										prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
										Double skupaj = Double.parseDouble(et_skupaj1.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
			
										Double vracilo = prejeto - skupaj;
										et_vracilo.setText(String.format("%.2f", (vracilo * -1)) + " €");
										et_prejeto.setText(String.format("%.2f", prejeto) + " €");
										if (isTablet(Izdatek.this)) {
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									        	imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
										}
									}
									catch(Exception e) {
										Toast.makeText(Izdatek.this, e.toString(), Toast.LENGTH_SHORT).show();
									}
							
									// Re-adds the same article with the quantity now typed. If
									// that field is empty, addProduct only marks it red, and the
									// old row stays removed.
									addProduct(id);
									
									//CLICK ON BARCODE BUTTON
									final ImageView imv_scan = (ImageView) Izdatek.this.findViewById(R.id.imv_scan);
									// 500 ms later the scan toggle is clicked again to restore
									// scanner mode, as in onCreate.
									imv_scan.postDelayed(new Runnable() {
										@Override
										public void run() {
											tabHost = (TabHost)findViewById(android.R.id.tabhost);
											tabHost.clearFocus();
											nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
										
											if (nacinVnosa == 1) {
												nacinVnosa = 0;
												imv_scan.performClick();
											}
											
										}
									}, 500);
		
								}
							} catch (Exception e) {
								Toast.makeText(Izdatek.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
								POS_displayArtikel.setText("");
								return;
							}
						}
					});

				}
			});
			
			// A long press asks for confirmation, then removes the row from the VAT bucket, the
			// basket lists and the total, and hides its view.
			linArtikel.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(final View v) {
				    // Alert Dialog Code Start
			        final AlertDialog alertDialog = new AlertDialog.Builder(Izdatek.this).create();
			        alertDialog.setTitle(getResources().getString(R.string.brisanje)); //Set Alert dialog title here
			        alertDialog.setMessage(getResources().getString(R.string.izbrisArtikla)); //Message here
			        
			        alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	try {
			            		TextView tv_naziv = (TextView) v.findViewById(1);
				       			TextView tv_kol = (TextView) v.findViewById(2);
				       			TextView tv_popust = (TextView) v.findViewById(3);
				       			TextView tv_cena = (TextView) v.findViewById(4);
				       			TextView tv_znesek = (TextView) v.findViewById(5);
				       			
				       			// Rebuilt as "name;qty;price;amount", the same shape as the raw
				       			// basket entry, so indexOf finds the row.
				       			String trenutnaVrstica = Html.fromHtml(tv_naziv.getText().toString() + 
			       						";" + 
			       						tv_kol.getText().toString() + 
			       						";" + 
			       						tv_cena.getText().toString() +
			       						";" + 
			       						tv_znesek.getText().toString()).toString();
			   					
			   					String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));
			   				
			   					// Only the exact rate text "9.50000" goes to the 9.5 percent
			   					// bucket; every other rate is subtracted from the 22 percent
			   					// bucket. Tax is computed as base times rate.
			   					if (arti_davo.equalsIgnoreCase("9.50000")) {
				   					Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.095;
				   					Double davek95TrenArtikla = osnova95TrenArtikla * 0.095;
				   					
				   					sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
				   					sum_davek95 = sum_davek95 - davek95TrenArtikla;
			   					}
			   					else {
			   						Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.22;
			   						Double davek22TrenArtikla = osnova22TrenArtikla * .22;
			   						
			   						sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
			   						sum_davek22 = sum_davek22 - davek22TrenArtikla;
			   					}
			   					
			   					int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrstica);
			   					
			   					// The row is hidden with GONE instead of being removed from its
			   					// parent.
			   					v.setVisibility(View.GONE);
			   					seznamKosarica.remove(st_kosarica);
			   					seznamKosaricaParam.remove(st_kosarica);
			   					seznamKosaricaRaw.remove(st_kosarica);
			   					seznamKosaricaIzracun.remove(st_kosarica);
			   					seznamKolicinArtiklov.remove(st_kosarica);
			   					seznamArtiklov_nazivi.remove(st_kosarica);
			   					izbranZaIzbris = st_kosarica;
			   					
			   					Double znesek = Double.parseDouble(tv_znesek.getText().toString());
								skupaj = skupaj - znesek;
								
				   				EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
	    			    		et_skupaj.setText(String.format("%.2f", skupaj) + " €");
	    			    		new ArduinoConn().send(Izdatek.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");
	    			    		try {
				    				Double prejeto = 0.0;
				    			
				    				prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
				    				Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
				    			
				    				Double vracilo = prejeto - skupaj;
				    				et_vracilo.setText(String.format("%.2f", (vracilo * -1)) + " €");
		    		    			et_prejeto.setText(String.format("%.2f", prejeto) + " €");
				    				if (isTablet(Izdatek.this)) {
				    					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    				        	imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
				    				}
	    		    			}
	    		    			catch(Exception e) {
	    		    				
	    		    			}
	    		    			
	    		    			//CLICK ON BARCODE BUTTON
								final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
								imv_scan.postDelayed(new Runnable() {
									@Override
									public void run() {
										tabHost = (TabHost)findViewById(android.R.id.tabhost);
										tabHost.clearFocus();
										nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
									
										if (nacinVnosa == 1) {
											nacinVnosa = 0;
											imv_scan.performClick();
										}
										
									}
								}, 500);	
			            	}
			            	catch (Exception e) {
			            		Toast.makeText(Izdatek.this, e.toString(), Toast.LENGTH_SHORT).show();
			            	}
			            }
			        });
			        alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            }
			        });
			        
			        alertDialog.setIcon(R.drawable.ic_menu_delete);
			        alertDialog.show();

			        // Alert Dialog Code End
			        
				   return true;
			   		
			    }
			});
				
			//posodobi izpise GUI
			scrl.post(new Runnable() {  
		        // Runs after the new row is laid out, so scrolling to the bottom shows it, then
		        // returns focus to the article field.
		        public void run() {  
		            scrl.fullScroll(View.FOCUS_DOWN);
		            AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					POS_displayArtikel.requestFocus();
		        }  
		    });      
		}
		
		// Reached by the header call and by every successful add, but not by the early returns
		// above.
		st_produktov++;
		
		AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		// The quantity is reset to 1 for the next article.
		POS_display.setText("1");
		
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.requestFocusFromTouch();
		POS_displayArtikel.setText("");
	}


	/**
	 * Applies the stored global font size to every tracked TextView. If none have been created
	 * yet, the activity is recreated once instead.
	 */
	public void setFontSize(Context ctx){

		DataContainer myContainer =  new DataContainer(this);
		int globSize = myContainer.getInt("globalFont");
		for (int i = 0; i <listTextviews.size();i++){

			TextView tv = listTextviews.get(i);
			tv.setTextSize(globSize);
			tv.invalidate();

			reload = true;
		}
		if(!reload){

			recreate();
			reload = true;

			return;
		}
	}

	/**
	 * Starts an empty receipt. It shows the placeholder, resets the fields, totals and VAT
	 * buckets, and clears the basket, payment and article lists. articleDataGlobal is cleared with
	 * the basket, because basket ids index into it. st_produktov is kept, so the header is not
	 * drawn again.
	 */
	private void novPOS(){

		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

		LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
		linPOS.removeAllViews();
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setPadding(0, 30, 0, 0);
		tv.setId(77777777);
		tv.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		tv.setText(getResources().getString(R.string.seznamArtiklovPrazen));
		linPOS.addView(tv);

		AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		AutoCompleteTextView POS_displayX = (AutoCompleteTextView) findViewById(R.id.POS_display);

		POS_displayX.setText("1");
		POS_displayArtikel.setText("");
		autoTW.setText("");

		Button print = (Button) findViewById(R.id.print);
		print.setEnabled(false);
		print.setBackgroundResource(R.layout.background_header_light_green);
		EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		EditText et_popust = (EditText) findViewById(R.id.et_popust);
		EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
		EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);

		// These display strings use a comma; every parser strips the euro sign and turns commas
		// into dots.
		et_skupaj.setText("0,00 €");
		et_popust.setText("0.00");  
		et_prejeto.setText("0,00 €");
		et_vracilo.setText("0,00 €");

		popustZeUpostevan = false;

		skupaj = 0;
		trenID = 0;
		trenKOL = 1; 
		sum_osnova22 = 0;
		sum_osnova95 = 0;
		sum_osnova00 = 0;
		sum_davek95 = 0;
		sum_davek22 = 0;
		seznamKosarica.clear();
		seznamKosarica = new ArrayList<String>();
		seznamKolicinArtiklov.clear();
		seznamKolicinArtiklov = new ArrayList<Integer>();
		seznamKosaricaParam.clear();
		seznamKosaricaParam = new ArrayList<String>();
		seznamKosaricaRaw.clear();
		seznamKosaricaRaw = new ArrayList<String>();
		seznamKosaricaIzracun.clear();
		seznamKosaricaIzracun = new ArrayList<String>();

		seznamPlacil.clear();
		seznamPlacil = new ArrayList<Double>(); 

		seznamNacinovPlacil.clear();
		seznamNacinovPlacil = new ArrayList<String>(); 	

		seznamArtiklov_nazivi.clear();
		seznamArtiklov_nazivi = new ArrayList<String>(); 

		articleDataGlobal.clear();
		articleDataGlobal = new ArrayList<ArrayList<String>>(); 

		new ArduinoConn().send(this, " ;Danes z Vami:;"+Str_user.toUpperCase()+";;" + getResources().getString(R.string.URLnanosoft) + ";");
	}

	/**
	 * Dispatches on button id. C clears the focused field and back deletes its last character;
	 * example: quantity "12" becomes "1". OK runs the article search. Any other button appends its
	 * label to the quantity, received, discount or article field, in that priority by focus.
	 */
	@Override
	public void onClick(View v) {

		Button b = (Button) v;
		String buttonText = b.getText().toString();

		AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

		if (b.getId() == R.id.novPOS){
			novPOS();

		} else if (b.getId() == R.id.tipkovnica_c){

			if(POS_display.isFocused()){
				POS_display.setText("");
			} else if (et_prejeto.isFocused()) {
				et_prejeto.setText("");
			}
			else{
				POS_displayArtikel.setText("");
			}

		}  else if (b.getId() == R.id.tipkovnica_back){

			int length = 0;
			if(POS_display.isFocused()){
				length=POS_display.getText().length();
				if(length>0) POS_display.getText().delete(length-1, length);
			} else if (et_prejeto.isFocused()) {
				length=et_prejeto.getText().length();
				if(length>0) et_prejeto.getText().delete(length-1, length);
			}

			else{
				length=POS_displayArtikel.getText().length();
				if(length>0) POS_displayArtikel.getText().delete(length-1, length);
			}

		}else if (b.getId() == R.id.tipkovnica_del){

			// the delete key does nothing here

		}else if (b.getId() == R.id.tipkovnica_ok){

			try{						

				zaznavanjeSpremembeVhodaArtikli();

			} catch(Exception e){

				Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show(); 
				POS_displayArtikel.setText("");
			}

		} else if (b.getId() == R.id.print){
			// Printing needs at least one basket row.
			if(seznamKosarica.size()==0) Toast.makeText(this, getResources().getString(R.string.prazenSeznamArtiklovPredTiskanjem), Toast.LENGTH_SHORT).show();
			else{

				EditText et_popust = (EditText) findViewById(R.id.et_popust);
				EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);

				if(et_popust.getText().toString().length()==0){
					et_popust.setText("0.00");  
				}

				// The first print press stores the shown total as the pre-discount base; later
				// presses restore that base first. Example: base 100 and 10 percent gives 90.00
				// with a 10.00 discount; pressing again with 20 gives 80.00, not 72.00.
				if(!popustZeUpostevan){
					String temp = et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim();
					znesekBrezPopusta = Double.parseDouble(temp);
					popustZeUpostevan = true;
				}else{
					et_skupaj.setText((String.format("%.2f",znesekBrezPopusta)) + " €");
					skupaj = znesekBrezPopusta;

				}

				String tempP = et_popust.getText().toString().replace("€", "").replace(",", ".").trim();
				double popust = Double.parseDouble(tempP);

				double znesekSpopustom = znesekBrezPopusta - ((popust/100.0)*znesekBrezPopusta);
				vrednostPopusta = Double.parseDouble((String.format("%.2f", (popust/100.0)*znesekBrezPopusta)).replace(",", "."));
				skupaj = Double.parseDouble((String.format("%.2f", znesekSpopustom)).replace(",", "."));

				et_skupaj.setText((String.format("%.2f",znesekSpopustom)) + " €");

				// Opens the payment method choice with the discounted total now in the total
				// field.
				payDialog();

			}
		} else if (b.getId() == R.id.addPartner){
			dodajPartnerja();
		}

		else{

			disableSoftInputFromAppearing(POS_display);
			disableSoftInputFromAppearing(POS_displayArtikel);

			if(POS_display.isFocused()){
				POS_display.append(buttonText); 
			} else if (et_prejeto.isFocused()) {
				et_prejeto.append(buttonText);
			} else if (et_popust.isFocused()) {
				et_popust.append(buttonText);
			}
			else{
				POS_displayArtikel.append(buttonText);
			}

		}

	}
	
	/**
	 * Opens the add-partner form. A server request fills the next free partner code, and a clear
	 * button resets the fields. A lookup button fetches company data by VAT number or name. The
	 * add button posts the partner and, on success, writes it into the partner field.
	 */
	private void dodajPartnerja() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.add_partner);
		// nastavi naslov
		dialog.setTitle(getResources().getString(R.string.addPartner));

		Button btn_pocistiPolja = (Button) dialog
				.findViewById(R.id.btn_pocistiPolja);
		btn_pocistiPolja.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				EditText et_naziPP = (EditText) dialog
						.findViewById(R.id.et_naziPP);
				EditText et_nazi2PP = (EditText) dialog
						.findViewById(R.id.et_nazi2PP);
				EditText et_naslovPP = (EditText) dialog
						.findViewById(R.id.et_naslovPP);
				EditText et_postnaStPP = (EditText) dialog
						.findViewById(R.id.et_postnaStPP);
				EditText et_postaPP = (EditText) dialog
						.findViewById(R.id.et_postaPP);
				EditText et_davcnaPP = (EditText) dialog
						.findViewById(R.id.et_davcnaPP);
				CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);

				et_naziPP.setText("");
				et_nazi2PP.setText("");
				et_naslovPP.setText("");
				et_postnaStPP.setText("");
				et_postaPP.setText("");
				// Pre-fills the VAT prefix "SI" and places the cursor after it.
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
				cb_zavezanecPP.setChecked(false);
				et_davcnaPP.requestFocus();
			}
		});

		Button btn_iskanjePartnerja = (Button) dialog
				.findViewById(R.id.btn_iskanjePartnerja);
		btn_iskanjePartnerja.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final EditText et_naziPP = (EditText) dialog
						.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog
						.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog
						.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog
						.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog
						.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog
						.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);
				String iskalniNiz;
				String davcna = et_davcnaPP.getText().toString();
				String naziv = et_naziPP.getText().toString();
				// torej, poslal bo nazaj naziv, oz. vse take firme, ki
				// vsebujejo ta niz
				if (davcna.equalsIgnoreCase("SI") || davcna.equalsIgnoreCase(""))
					iskalniNiz = naziv;
				else
					iskalniNiz = davcna;

				// naj si prenese seznam podjetij, ki imajo v svojem nazivu taki
				// filter, kot je vnesel uporabnik
				final ProgressDialog pd = ProgressDialog.show(Izdatek.this,
						"", "Pridobivanje podatkov, prosimo počakajte...", true);
				pd.show();

				if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {

					new Asyncer() {
						@Override
						public void onPostExecute(final String result) {
							try {
								// With a single hit, anyType is an object and the fields are
								// filled directly. With several hits, getJSONObject fails and the
								// catch offers a list of company names.
								final JSONObject jObject2 = new JSONObject(
										result).getJSONObject("IsciResult");
								try {
									JSONObject jObject3 = jObject2
											.getJSONObject("anyType");
									JSONObject jObject4 = jObject3
											.getJSONObject("enc_value");
									if (Html.fromHtml(
											jObject4.getString("xmlZavezanecZaDDV"))
											.toString().contains("false")) {
										cb_zavezanecPP.setChecked(false);
									} else {
										cb_zavezanecPP.setChecked(true);
									}
									et_naziPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaziv"))
											.toString().trim());
									// The address "Street 1, 1000 City" splits at the comma. Part
									// 0 gives the street. Part 1, " 1000 City", split on spaces
									// gives "", "1000", "City", so word 1 is the postcode. The
									// trimmed part is then split again and words 1 to 4 form the
									// city.
									et_postnaStPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaslov").split(
													",")[1].split(" ")[1]
													.toString().trim()));
									String kraj = "";
									for (int i = 1; i < 5; i++) {
										try {
											kraj += " "
													+ jObject4
															.getString("xmlNaslov")
															.split(",")[1]
															.trim().split(" ")[i];
										} catch (Exception ex) {
											break;
										}
									}
									et_postaPP.setText(kraj.trim());
									et_naslovPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaslov").split(
													",")[0].toString().trim()));
									et_davcnaPP.setText(Html.fromHtml(jObject4.getString("xmlDavcnaStevilka").toString().trim()));
								} catch (Exception ex) {
									// več zadetkov: uporabnik izbere podjetje s seznama
									final JSONArray jArr = jObject2.getJSONArray("anyType");
									CharSequence[] items = new String[jArr.length()];
									for (int i = 0; i < jArr.length(); i++) {
										items[i] = (jArr.getJSONObject(i).getJSONObject("enc_value").getString("xmlNaziv"));
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(Izdatek.this);
									builder.setTitle(getResources().getString(R.string.izbiraPodjetja));
									builder.setCancelable(true);
									// to nam je dalo seznam partnerjev za izbiro
									builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												if (Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlZavezanecZaDDV")).toString().contains("false")) {
													cb_zavezanecPP.setChecked(false);
												} else {
													cb_zavezanecPP.setChecked(true);
												}
												et_naziPP.setText(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaziv").toString().trim());

												et_postnaStPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[1].split(" ")[1].toString().trim()));
												String kraj = "";
												for (int i = 1; i < 5; i++) {
													try {
														kraj += " " + jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[1].trim().split(" ")[i];
													} catch (Exception ex) {
														break;
													}
												}
												et_postaPP.setText(kraj.toString().trim());

												et_naslovPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[0].toString().trim()));
												et_davcnaPP.setText(Html.fromHtml(jArr
														.getJSONObject(which)
														.getJSONObject("enc_value")
														.getString("xmlDavcnaStevilka")
														.toString().trim()));

												Toast.makeText(
														Izdatek.this,
														"Podatki so pridobljeni.",
														Toast.LENGTH_SHORT).show();
												// Closes the company chooser through the shared
												// dialog field after the form is filled.
												alertDialog.dismiss();
											} catch (Exception e) {
												Toast.makeText(
														Izdatek.this,
														"Napaka: "
																+ e.toString(),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
									alertDialog = builder.create();
									alertDialog.show();
								}
							} catch (Exception e) {
								Toast.makeText(Izdatek.this, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
							}
							try {
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
							} catch (Exception e) {
								Toast.makeText(Izdatek.this, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
								System.out.println("JSON PARTNERJI: ERR: "
										+ e.toString());
							}

							// The progress dialog is dismissed after every response, whether
							// parsing succeeded or not.
							pd.dismiss();
						}
					}.execute(getResources().getString(
							R.string.URLPodatkiZaPartnerje2)
							+ Uri.encode(iskalniNiz));
				} else {
					pd.dismiss();
					Toast.makeText(Izdatek.this, "Najprej vpišite davčno številko ali naziv!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button dialogButton = (Button) dialog
				.findViewById(R.id.btn_dodajPartnerja);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// pridobi vnesene podatke
				final EditText et_sifraPP = (EditText) dialog
						.findViewById(R.id.et_sifraPP);
				final EditText et_naziPP = (EditText) dialog
						.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog
						.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog
						.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog
						.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog
						.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog
						.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);

				final String sifraPP = et_sifraPP.getText().toString();
				final String naziPP = et_naziPP.getText().toString();
				final String nazi2PP = et_nazi2PP.getText().toString();
				final String naslovPP = et_naslovPP.getText().toString();
				final String postnaStPP = et_postnaStPP.getText().toString();
				final String postaPP = et_postaPP.getText().toString();
				final String davcnaPP = et_davcnaPP.getText().toString();
				String zavezanecPP;
				if (cb_zavezanecPP.isChecked())
					zavezanecPP = "da";
				else
					zavezanecPP = "ne";

				final String zavezanecPP_ = zavezanecPP; 
				
				// poskusi vnesti vsebino v oddaljeno bazo
				String url_insert = "&part_sifr=" + Uri.encode(sifraPP) + "&part_nazi_1="
						+ Uri.encode(naziPP) + "&part_nazi_2=" + Uri.encode(nazi2PP) + "&part_nasl="
						+ Uri.encode(naslovPP) + "&part_ptts=" + Uri.encode(postnaStPP) + "&part_ptti="
						+ Uri.encode(postaPP) + "&part_idddv=" + Uri.encode(davcnaPP)
						+ "&part_ddvz=" + Uri.encode(zavezanecPP);
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
						// nastavi oz. shrani vnesen ključ
						et_sifraPP.setText(sifraPP);

						// "1" means the partner was stored. The field gets the same line layout as
						// loadPartners, so the payment step finds name, address and ids at the
						// same positions.
						if (result.equalsIgnoreCase("1")) {
							Toast.makeText(Izdatek.this, "Poslovni partner je dodan!", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							String partner = "";
							partner += naziPP;
							partner += "<br />" + nazi2PP;
							partner += "<br />" + naslovPP;
							partner += "<br />" + postnaStPP;
							partner += " " + postaPP;
							partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + davcnaPP;
							partner += "<br />" + getResources().getString(R.string.itemID) + " " + sifraPP;
							partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + zavezanecPP_;
							Spanned imePartnerja = Html.fromHtml(partner);
							AutoCompleteTextView poslovniPartnerSearch             = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
							poslovniPartnerSearch			.setText(imePartnerja.toString());
						} else {
							Toast.makeText(Izdatek.this, "NAPAKA: poslovni partner NI dodan!", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(getResources().getString(R.string.URLbinkaso)
						+ "?f=10&licenceID="
						+ Uri.encode(app_preferences.getString("licence", "")) 
						+ "&pe="
						+ pe_
						+ "&UserName="
						+ Uri.encode(Str_user)
						+ "&Password="
						+ Uri.encode(Str_pass)
						+ url_insert);
			}
		});
		dialog.show();
		// nastavi, da se odpre virtualna tipkovnica
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
		et_davcnaPP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
			}
		});
		// omejitev vhoda na str. davcno/sifro
		et_davcnaPP.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains("SI")) {
					et_davcnaPP
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									10) });
				} else {
					et_davcnaPP
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									20) });
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Puts the next partner code from the server into the code field when the form opens.
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				et_sifraPP.setText(result);// nastavi oz. shrani vnesen ključ
			}
		}.execute(getResources().getString(R.string.URLbinkaso)
				+ "?f=9&licenceID="
				+ Uri.encode(app_preferences.getString("licence", ""))
				+ "&pe=" + pe_
				+ "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));
	}
		/**
		 * Offers the payment methods. Back clears the payments collected so far and keeps the
		 * discount marked as applied. When only one method exists, the amount dialog opens
		 * straight away.
		 */
		@SuppressLint("NewApi")
	private void payDialog () {
    	final CharSequence[] items = new String[placilnaSredstva.size()];
			for (int i = 0; i < placilnaSredstva.size(); i++) {
				items[i] = placilnaSredstva.get(i);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Izdatek.this);
			builder.setTitle(getResources().getString(R.string.placilnoSredstvo));
			builder.setCancelable(true);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						seznamNacinovPlacil.clear();
						seznamPlacil.clear();
						popustZeUpostevan = true;
						// prekliči pogovorno okno
						arg0.dismiss();
				    }
					return true;
				}
			});
			
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
					dialogPlacilnaSredstva(items, which);
				}
			});
			alertDialog = builder.create();
			alertDialog.show();
		if (items.length == 1)
			dialogPlacilnaSredstva(items, 0);
	}
	
	/**
	 * Shows the amount dialog for one payment. The remaining amount is the total minus earlier
	 * payments; example: 50.00 with 20.00 paid pre-fills 30.00. OK either records a partial
	 * payment and reopens payDialog, or, once the payments sum to the total, fetches an invoice
	 * number and prints.
	 */
	private void dialogPlacilnaSredstva(CharSequence[] items, int which){
		try{

			alertDialog.dismiss();
			
			AlertDialog.Builder builderDelnoPlacilo = new AlertDialog.Builder(
					this);

			builderDelnoPlacilo
					.setTitle(getResources().getString(R.string.VmesniZnesek));
			builderDelnoPlacilo.setCancelable(true);

			builderDelnoPlacilo.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						seznamNacinovPlacil.clear();
						seznamPlacil.clear();
						popustZeUpostevan=true;
						arg0.dismiss();
					}
					return true;
				}
			});

			final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View viewVmesni = inflater.inflate(R.layout.razdelitev_placila, null);
			
			builderDelnoPlacilo.setView(viewVmesni);
			
			alertDialog = builderDelnoPlacilo.create();
					
			alertDialog.show();
			
			final EditText et_skupajDialog = (EditText) alertDialog.findViewById(R.id.et_skupajDialog);
			final EditText et_delni = (EditText) alertDialog.findViewById(R.id.et_delni);
			
			et_delni.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					et_delni.setText("");	
				}
			});
			
			EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
			et_skupajDialog.setText(et_skupaj.getText().toString());
			double ostanekZaPlacilo = Double.valueOf(et_skupaj.getText()
					.toString().replace("€", "").replace(",", ".").trim());

			for (int i = 0; i < seznamPlacil.size(); i++) {
				ostanekZaPlacilo = ostanekZaPlacilo - seznamPlacil.get(i);
			}
			et_delni.setText(String.format("%.2f",
					ostanekZaPlacilo) + " €");
			et_delni.setSelectAllOnFocus(true);

			final EditText et_vraciloGotovine = (EditText) alertDialog
					.findViewById(R.id.et_vraciloGotovine);
			final EditText et_prejetagotovina = (EditText) alertDialog
					.findViewById(R.id.et_prejetagotovina);
			et_prejetagotovina.setText(String.format("%.2f",
					ostanekZaPlacilo) + " €");
			et_prejetagotovina.setSelectAllOnFocus(true);

			// The cash-received and change fields are only shown for the "gotovina" method,
			// compared ignoring case.
			if (!items[which].toString().equalsIgnoreCase("gotovina")) {
				et_vraciloGotovine.setVisibility(View.GONE);
				et_prejetagotovina.setVisibility(View.GONE);
				TextView tv_1 = (TextView) alertDialog.findViewById(R.id.TextView02);
				TextView tv_2 = (TextView) alertDialog.findViewById(R.id.TextView011);
				tv_1.setVisibility(View.GONE);
				tv_2.setVisibility(View.GONE);

			}

			final double ostanekZaPlacilo_ = ostanekZaPlacilo;

			
			et_prejetagotovina.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					et_prejetagotovina.setText("");	
				}
			});
			
			try {
				double vracilo = Double.parseDouble(et_prejetagotovina.getText()
						.toString().replace("€", "").trim().replace(",", "."))
						- ostanekZaPlacilo_;
				if (vracilo < 0)
					et_vraciloGotovine.setTextColor(Color.RED);
				else
					et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));

				et_vraciloGotovine.setText(String.format("%.2f", vracilo)
						+ " €");
			} catch (Exception e) {
			}

			// Change is cash received minus this payment's amount. It is red when negative and
			// green otherwise.
			et_prejetagotovina.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						et_prejetagotovina.getText().toString().equalsIgnoreCase("");
						
						double vracilo = Double
								.parseDouble(et_prejetagotovina.getText()
										.toString().replace("€", "").trim()
										.replace(",", "."))
								- Double.parseDouble(et_delni.getText()
										.toString().replace("€", "").trim()
										.replace(",", "."));
						if (vracilo < 0)
							et_vraciloGotovine.setTextColor(Color.RED);
						else
							et_vraciloGotovine.setTextColor(Color
									.parseColor("#006600"));

						et_vraciloGotovine.setText(String
								.format("%.2f", vracilo) + " €");
					} catch (Exception e) {
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			et_delni.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						double skupaj_ = Double.valueOf(et_skupaj.getText()
								.toString().replace("€", "").replace(",", ".")
								.trim());
						double vnos_ = Double.parseDouble(et_delni.getText()
								.toString().replace("€", "").trim()
								.replace(",", "."));
						// An amount above the total or the remaining sum is reset to the remaining
						// sum. Example: typing 40 with 30 remaining shows 30.00.
						if (vnos_ > skupaj_ || vnos_ > ostanekZaPlacilo_)
							et_delni.setText(String.format("%.2f",
									Math.abs(ostanekZaPlacilo_)) + " €");
						else {

							double vracilo = Double
									.parseDouble(et_prejetagotovina.getText()
											.toString().replace("€", "").trim()
											.replace(",", "."))
									- Double.parseDouble(et_delni.getText()
											.toString().replace("€", "").trim()
											.replace(",", "."));
							if (vracilo < 0)
								et_vraciloGotovine.setTextColor(Color.RED);
							else
								et_vraciloGotovine.setTextColor(Color
										.parseColor("#006600"));

							et_vraciloGotovine.setText(String.format("%.2f",
									vracilo) + " €");

						}
					} catch (Exception e) {
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			String vmeskiZnesek = et_delni.getText().toString();

			final Double ostZaPlacilo = ostanekZaPlacilo;

			final Button ok = (Button) alertDialog.findViewById(R.id.btn_ok);

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					double skupaj = Double.valueOf(et_skupaj.getText()
							.toString().replace("€", "").replace(",", ".")
							.trim());

					double vmesni;

					// preverim ali je vmesni znesek vpisan

					try {
						vmesni = Double.valueOf(et_delni.getText().toString()
								.replace("€", "").replace(",", ".").trim());
					} catch (Exception e) {
						Toast.makeText(
								Izdatek.this,
								getResources().getString(
										R.string.preveriVmesniZnesek),
								Toast.LENGTH_SHORT).show();
						return;
					}

					
					// A zero amount is refused with a toast.
					if (vmesni == 0) {
						Toast.makeText(
								Izdatek.this,
								getResources().getString(
										R.string.preveriVmesniZnesek),
								Toast.LENGTH_SHORT).show();
					} else {

						// Cash payments need a non-empty received field; other methods skip that
						// check.
						if (!et_prejetagotovina.getText().toString()
								.equalsIgnoreCase("")
								|| !items[which].toString().equalsIgnoreCase(
										"gotovina")) {
							double skupaj_vmesni = vmesni;
							for (int i = 0; i < seznamPlacil.size(); i++) {
								skupaj_vmesni = skupaj_vmesni
										+ seznamPlacil.get(i);
							}

							// Both sums are reformatted to six decimals before the comparison, so
							// floating-point noise such as 0.1 + 0.2 does not count as a mismatch.
							// A failed parse leaves the values unchanged.
							try {
								DecimalFormat df1 = new DecimalFormat(
										"#0,000000");
								skupaj_vmesni = Double.parseDouble(df1
										.format(skupaj_vmesni));
								skupaj = Double.parseDouble(df1.format(skupaj));
							} catch (Exception ex) {
							}

							try {
								DecimalFormat df1 = new DecimalFormat(
										"#0.000000");
								skupaj_vmesni = Double.parseDouble(df1
										.format(skupaj_vmesni));
								skupaj = Double.parseDouble(df1.format(skupaj));
							} catch (Exception ex) {
							}

							if (skupaj != skupaj_vmesni) {
								if (skupaj_vmesni > skupaj) {
									Toast.makeText(
											Izdatek.this,
											getResources().getString(
													R.string.ostanekPrevelik),
											Toast.LENGTH_SHORT).show();
									double ost = skupaj - skupaj_vmesni;
									double d = vmesni + ost;
									et_delni.setText(String.format("%.2f",
											Math.abs(ostZaPlacilo)) + " €");
								} else {
									// A partial payment below the total is recorded, and the
									// method list opens again for the next one.
									seznamNacinovPlacil.add(items[which]
											.toString());
									seznamPlacil.add(vmesni);
									alertDialog.dismiss();
									payDialog();
								}
							} else {
								seznamNacinovPlacil.add(items[which].toString());
								seznamPlacil.add(vmesni);
								
								Date date = new Date();
								SimpleDateFormat dt_format = new SimpleDateFormat(
										"dd.MM.yyyy HH:mm:ss");

								String kupec = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch)).getText().toString();
								
								
								// Line breaks in the partner text become "<br />", so insertINTOdb
								// can split the customer fields. An empty field prints as an
								// individual customer.
								kupec = kupec.replace("\n", "<br />");
								if (kupec.equalsIgnoreCase(""))
									kupec = getResources().getString(
											R.string.individualniKupec);
								

								EditText text = (EditText) findViewById(R.id.et_prejeto);

								EditText et_skupaj1 = (EditText) findViewById(R.id.et_skupaj);

								String artikliParam = "";

								for (int i = 0; i < seznamKosaricaParam.size(); i++) {

									if (i == seznamKosaricaParam.size() - 1)
										artikliParam = artikliParam
												+ seznamKosaricaParam.get(i);
									else
										artikliParam = artikliParam
												+ seznamKosaricaParam.get(i)
												+ "|";

									System.out.println("v kosarici = "
											+ seznamKosaricaParam.get(i));

								}

								System.out.println("v kosarici = "
										+ artikliParam);

								

								// Company data is stored "|" or ";" separated and needs at least
								// nine fields. Fewer throw an index error, which the outer catch
								// shows as a toast.
								String compDataString = app_preferences.getString(
										"selComp_fullData", "");
								compDataString = compDataString.replace("|", ";");

								final String[] compData = compDataString.split(";");

								String naziv = compData[0].trim();
								String podjetje = compData[1].trim();
								String naslov = compData[2].trim();
								String postnaStevilka = compData[3].trim();
								String posta = compData[4].trim();
								String idddv = compData[5].trim();
								String maticnaSt = compData[6].trim();
								final String text5 = compData[7].trim();
								final String text6 = compData[8].trim();

								DecimalFormat df = new DecimalFormat("0.000");
								String nacini_placil = "";
								String zneski_placil = "";
								for (int i = 0; i < seznamNacinovPlacil.size(); i++) {
									nacini_placil = nacini_placil + "<br />"
											+ seznamNacinovPlacil.get(i);
								}

								for (int i = 0; i < seznamPlacil.size(); i++) {
									zneski_placil = zneski_placil + "<br />"
											+ String.format("%.2f", seznamPlacil.get(i))
											+ " €";
								}

								final String kupec_ = kupec;
								final String nacini_placil_ = nacini_placil;
								final String zneski_placil_ = zneski_placil;
								final String artikliParam_ = artikliParam;
								

								pe_ = app_preferences.getString("pe", "00");

								// Requests an invoice number of type RN. The returned text becomes
								// the invoice id in the receipt URL and in the database insert.
								new Asyncer() {

									@Override
									public void onPostExecute(String result) {
										if (!result.contains("error.")) {
										
											// Recomputes the VAT from the basket. Each row's
											// amount goes to the 22, 9.5 or 0 percent bucket by
											// its rate; example: 10.95 at 9.5 gives base 10.00 and
											// tax 0.95. The 22 and 9.5 percent results replace the
											// running totals.
											double sum_davk95 = 0, sum_davk22 = 0, osn_davk95 = 0, osn_davk22 = 0, osn_davk00 = 0, celotniZnesek = 0;

											System.out.println("------------------------------------------");
											for (int i = 0; i < seznamKosaricaIzracun.size(); i++) {
												System.out.println("kosarica: "+i+" --> "+seznamKosaricaIzracun.get(i));
												
												String[] KosaricaArtikli = seznamKosaricaIzracun.get(i).split(";");
												  double koliko = Double.parseDouble(KosaricaArtikli[1]);
												
												double zne = Double.parseDouble(KosaricaArtikli[3]);
												double stopnja = Double.parseDouble(KosaricaArtikli[4]);
												if (stopnja == 22) {
													osn_davk22 = osn_davk22+ (zne / 1.22);		
													sum_davk22 = sum_davk22	+ (zne - (zne / 1.22));
												}
												if (stopnja == 9.5) {
													osn_davk95 = osn_davk95+ (zne / 1.095);		
													sum_davk95 = sum_davk95	+ (zne - (zne / 1.095));
												}
												
												if (stopnja == 0) osn_davk00 = osn_davk00+ zne;
												
												celotniZnesek = celotniZnesek + zne;
											}
											System.out.println("------------------------------------------");

											sum_davek22 = sum_davk22;
											sum_davek95 = sum_davk95;
											sum_osnova22 = osn_davk22;
											sum_osnova95 = osn_davk95;
										
											double popustek = Double.parseDouble(et_popust.getText().toString().replace(",", ".").trim());
											
											

											// Net base after the percentage discount. Example:
											// bases 20.00 and 10.00 with a 10 percent discount
											// give 27.00.
											double sum_vseSkupaj = osn_davk95 - (popustek/100*osn_davk95)+osn_davk22
													- (popustek/100*osn_davk22)+osn_davk00 - (popustek/100*osn_davk00);
 
											Double skupajIzracun = Double.parseDouble(et_skupaj1.getText().toString().replace(",", ".").replace("€","").trim());
											
											String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");
											
											// The receipt URL carries company, buyer, totals,
											// discounted VAT figures, payment lines and the joined
											// article rows. Only the first two characters of the
											// unit code are used.
											String url = getResources().getString(R.string.URLposRacun)
													+ "?" + "podjetje=" + podjetje
													+ "&licenceID="
													+ app_preferences.getString("licence", "")
													+ "&pe="
													+ app_preferences.getString("pe", "").substring(0, 2)
													+ "&naslov=" + naslov + "&posta=" + postnaStevilka
													+ " " + posta + "&davcna=" + idddv + "&maticna="
													+ maticnaSt + "&user=" + naziv_blagajnika
													+ "&idRacun=" + result + "&kraj=" + postnaStevilka
													+ " " + posta + "&datum="
													+ dt_format.format(date) + "&kupec=" + kupec_
													+ "&osnovaSkupaj=" + df.format(sum_vseSkupaj) 
													+ "&skupaj="
													+ et_skupaj1.getText().toString() + "&popust="
													+ vrednostPopusta + 
													"&popustProcent="+et_popust.getText().toString()
													+ "&ddv095=" + df.format(sum_davek95- (sum_davek95*(popustek/100))) + " €"
													+ "&ddv22=" + df.format(sum_davek22- (sum_davek22*(popustek/100))) + " €"
													
													+ "&osn_ddv095=" + df.format(sum_osnova95- (sum_osnova95*(popustek/100))) + " €"
													+ "&osn_ddv22=" + df.format(sum_osnova22- (sum_osnova22*(popustek/100))) + " €" 
													+ "&sredstva="	+ nacini_placil_ + "&znesek_sredstva="
													+ zneski_placil_ + "&txt1=" + text5 + "&txt2="
													+ text6 + "&artikli=" + artikliParam_;

											printDialog(
													url,
													podjetje,
													app_preferences.getString("pe", "").substring(0, 2),
													naslov,
													postnaStevilka,
													posta,
													idddv,
													maticnaSt,
													Str_user,
													result,
													dt_format.format(date),
													kupec_,
													et_skupaj1.getText().toString(),									
													df.format(sum_davek95- (sum_davek95*(popustek/100))),
													df.format(sum_davek22- (sum_davek22*(popustek/100))), 
													df.format(sum_osnova95- (sum_osnova95*(popustek/100))),
													df.format(sum_osnova22- (sum_osnova22*(popustek/100))),
													nacini_placil_, zneski_placil_,
													text5, text6, artikliParam_,
													et_vraciloGotovine.getText().toString());

											alertDialog.dismiss();
										} else {
											Toast.makeText(
													Izdatek.this,
													getResources().getString(
															R.string.niPovezave),
													Toast.LENGTH_LONG).show();
										}
									}

								}
										.execute(getResources()
												.getString(R.string.URLbinkaso)
												+ "?f=5&licenceID="
												+ app_preferences.getString("licence",
														"") + "&UserName="
												+ Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass)
												+ "&type=RN&pe=" + pe_ + "&bink_pe="
												+ pe_);
							}
						} else
							Toast.makeText(
									Izdatek.this,
									getResources().getString(
											R.string.vnosZneskaGotovine),
									Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception ex) {
			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
		}

	}

	private void createWebPrintJob(WebView webView, String url) {
	}

	/**
	 * Like Uri.encode, but spaces, square brackets and pipes are left as they are; the final URL
	 * step replaces or removes those characters itself.
	 */
	private static String encodeParam(String value) {
		return Uri.encode(value, " []|");
	}

	/**
	 * Builds a dialog whose WebView loads the receipt URL, and writes the invoice at once through
	 * insertINTOdb. The payment lists are then replaced with fresh ones. Dismissing the dialog
	 * also clears the lists.
	 */
	private void printDialog(final String url, final String podjetje,
			final String pe, final String naslov, final String postnaStevilka,
			final String posta, final String idddv, final String maticnaSt,
			final String user, final String id_racuna,
			final String datum_racuna, final String kupec_,
			final String skupaj, final String sum_davek95,
			final String sum_davek22, final String sum_osnova95,
			final String sum_osnova22, final String nacini_placil_,
			final String zneski_placil_, final String text5,
			final String text6, final String artikliParam_,final String bink_osta_
			) {
		dialog = new Dialog(Izdatek.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// you can hide
																// title
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				seznamNacinovPlacil.clear();
				seznamPlacil.clear();

			}
		});
		dialog.setContentView(R.layout.pos_racun_web);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WebView www = (WebView) dialog.findViewById(R.id.web_racun);
		www.loadUrl(url);
		
		createWebPrintJob(www, url);
	
		final Button button = (Button) dialog.findViewById(R.id.btn_close);

				insertINTOdb(url, podjetje, pe, naslov, postnaStevilka, posta,
						idddv, maticnaSt, user, id_racuna, datum_racuna,
						kupec_, skupaj, sum_davek95, sum_davek22,
						sum_osnova95, sum_osnova22, nacini_placil_,
						zneski_placil_, text5, text6, artikliParam_,
						seznamPlacil, seznamNacinovPlacil,bink_osta_);

				seznamPlacil.clear();
				seznamPlacil = new ArrayList<Double>();
				seznamNacinovPlacil.clear();
				seznamNacinovPlacil = new ArrayList<String>();

		SimpleDateFormat sdfm = new SimpleDateFormat("dd.MM.yyyy");
		DecimalFormat df = new DecimalFormat("0.000");

	}

	/**
	 * Runs two requests in sequence, f=7 then f=6. It then opens PrintingActivity with both
	 * responses and the overview parameters, and closes the dialog.
	 */
	private void printDialogPregledProdaje(final String url,
			final String podjetje, final String naslov,
			final String postnaStevilka, final String posta,
			final String idddv, final String maticnaSt, final String oddo_,
			final String skupaj_, final String sum_davek95_,
			final String sum_davek22_, final String sum_osnova95_,
			final String sum_osnova22_, final String popust,
			final String txt2, final String datum_od,
			final String datum_do, final String status, final String pe_,
			final String od_, final String do_) {

		dialog = new Dialog(Izdatek.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// you can hide
																// title
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setContentView(R.layout.pos_racun_web);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final Button button = (Button) dialog.findViewById(R.id.btn_close);
		Asyncer oslo = new Asyncer() {
			@Override
			public void onPostExecute(final String result) {

				// The f=6 request starts only after the f=7 response has arrived, so both results
				// reach the printing screen together.
				Asyncer asyncA = new Asyncer() {
					@Override
					public void onPostExecute(String result2) {
						Intent printing = new Intent(Izdatek.this,
								PrintingActivity.class);
						printing.putExtra("vrstaPrinta", "pregledProdaje");
						printing.putExtra("url", url);
						printing.putExtra("podjetje", podjetje);
						printing.putExtra("naslov", naslov);
						printing.putExtra("postnaStevilka", postnaStevilka);
						printing.putExtra("posta", posta);
						printing.putExtra("idddv", idddv);
						printing.putExtra("maticnaSt", maticnaSt);
						printing.putExtra("oddo_", oddo_);
						printing.putExtra("skupaj_", skupaj_);
						printing.putExtra("sum_davek95_", sum_davek95_);
						printing.putExtra("sum_davek22_", sum_davek22_);
						printing.putExtra("sum_osnova95_", sum_osnova95_);
						printing.putExtra("sum_osnova22_", sum_osnova22_);
						printing.putExtra("popust", popust);
						printing.putExtra("txt2", txt2);
						printing.putExtra("datum_od", datum_od);
						printing.putExtra("datum_do", datum_do);
						printing.putExtra("status", status);
						printing.putExtra("pe_2", pe_);
						printing.putExtra("terminalID", app_preferences.getString("terminalID", ""));
						printing.putExtra("blagajnik", ""); // pregled zajema vse blagajnike (kot &user= v url)
						printing.putExtra("resultArtikli", ""); // brez f=8: seznam po artiklih je prazen
						printing.putExtra("result", result);
						printing.putExtra("result2", result2);
						printing.putExtra("od_", od_);
						printing.putExtra("do_", do_);

						startActivity(printing);
						dialog.dismiss();

					}
				};
				asyncA.execute(getResources().getString(R.string.URLbinkaso)
						+ "?f=" + "6" + "&licenceID="
						+ app_preferences.getString("licence", "") + "&pe="
						+ pe_ + "&bink_pe=" + pe_ + "&datum_od=" + datum_od
						+ "&datum_do=" + datum_do.replace(" ", "%20")
						+ "&status=" + status);

			}
		};
		oslo.execute(getResources().getString(R.string.URLbinkaso) + "?f="
				+ "7" + "&licenceID="
				+ app_preferences.getString("licence", "") + "&pe=" + pe_
				+ "&bink_pe=" + pe_ + "&datum_od=" + datum_od + "&datum_do="
				+ datum_do.replace(" ", "%20") + "&status=" + status);
	}

	@SuppressLint("NewApi")
	private void testPrintWifi(final WebView view) {
	}

	// Za SQL insert
	public boolean insertINTOdb(final String url, final String podjetje,
			final String pe, final String naslov,
			final String postnaStevilka, final String posta,
			final String idddv, final String maticnaSt, final String user,
			final String id_racuna, final String datum_racuna,
			final String kupec_, final String skupaj,
			final String sum_davek95, final String sum_davek22,
			final String sum_osnova95, final String sum_osnova22,
			final String nacini_placil_, final String zneski_placil_,
			final String text5, final String text6,
			final String artikliParam_,
			final ArrayList<Double> seznamPlacil2,
			final ArrayList<String> seznamNacinovPlacil2,
			final String bink_osta_) {

		// Parsanje vseh parametrov
		// Kupec
		String kupec_naziv = "";
		String kupec_naslov = "";
		String kupec_posta = "";
		String kupec_postnaSt = "";
		String kupec_IDddv = "";
		String sifra_partnerja = "";
		String naziv2_kupec = "";
		String jeKupecZavezanec = "";
		// The invoice insert begins by splitting the customer text at "<br />": name, second name,
		// address, "postcode city", then VAT id, code and tax flag with their labels removed.
		// Plain individual-customer text has no such parts; the index error leaves every field
		// empty.
		try {
			String[] kupec = kupec_.split("<br />");
			String[] postaKraj = kupec[3].split(" ");
			kupec_naziv = kupec[0].toUpperCase();
			naziv2_kupec = kupec[1];
			kupec_naslov = kupec[2];

			kupec_posta = postaKraj[1];
			kupec_postnaSt = postaKraj[0];
			kupec_IDddv = kupec[4].replace(
					getResources().getString(R.string.idddvDolgi), "").trim();
			sifra_partnerja = kupec[5].replace(
					getResources().getString(R.string.itemID), "").trim();
			jeKupecZavezanec = kupec[6].replace(
					getResources().getString(R.string.taxObligation2), "")
					.trim();
		} catch (Exception e) {
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			formatter.parse(datum_racuna);

		} catch (ParseException e2) {
			e2.printStackTrace();
		}

		// razdeli array place v posamezne spremenljivke
		String bink_plas_1 = "";
		Double bink_pznes_1 = 0.00;
		String bink_plas_2 = "";
		Double bink_pznes_2 = 0.00;
		String bink_plas_3 = "";
		Double bink_pznes_3 = 0.00;
		// Only the first three payments are sent one by one; a missing payment is sent as an empty
		// method and 0.0.
		try {
			bink_plas_1 = seznamNacinovPlacil2.get(0).toString();
			bink_pznes_1 = seznamPlacil2.get(0);
		} catch (Exception ex) {
		}
		try {
			bink_plas_2 = seznamNacinovPlacil2.get(1).toString();
			bink_pznes_2 = seznamPlacil2.get(1);
		} catch (Exception ex) {
		}
		try {
			bink_plas_3 = seznamNacinovPlacil2.get(2).toString();
			bink_pznes_3 = seznamPlacil2.get(2);
		} catch (Exception ex) {
		}

		// Sestevi skupno gotovino
		Double kolikoGotovine = 0.00;
		// Cash is the sum of all payments whose method is "gotovina".
		for (int i = 0; i < seznamNacinovPlacil2.size(); i++) {
			if (seznamNacinovPlacil2.get(i).equalsIgnoreCase("gotovina")) {
				kolikoGotovine += seznamPlacil2.get(i);
			}
		}

		// Ponastavi sezname
		seznamPlacil2.clear();
		seznamNacinovPlacil2.clear();

		// Glava artiklov
		String artikli_data = "";
		String id = "";
		String kolicina = "";
		// Builds one ";" separated record per basket row, ended by an encoded "#". getArticleById
		// returns a list, so each value is written as "[value]" or "[]". The brackets are stripped
		// when the URL is finished; example: "[ABC];" becomes "ABC;".
		for (int i = 0; i < seznamKosarica.size(); i++) {

			id = seznamKosarica.get(i).substring(0, seznamKosarica.get(i).indexOf("|"));
			id = id.trim();

			kolicina = this.seznamKolicinArtiklov.get(i)
					.toString();

			System.out.println("kosarica: " + seznamKosarica.get(i) + " --> " + id);
			

			artikli_data += pe_ + ";";
			artikli_data += id_racuna + ";";
			// Row numbers start at 1.
			artikli_data += (i + 1) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_sifr")
					+ ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_sifrd") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_nazi")
					.toString().replace("%", Uri.encode("%")) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_sklad") + ";";
			artikli_data += kolicina + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_mere")
					+ ";";
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_davo")
					+ ";";
			try {
				artikli_data += this.getArticleById(Integer.valueOf(id), "arti_davz") + ";";
			} catch (Exception ex) {
				artikli_data += ";";
			}
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_raba")
					+ ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_stro") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_zadn") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_neto") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_brut") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_povp") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_proi") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),izbranaCena_pcena) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),izbranaCena_mpc) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_minz") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),izbranaCena_mpc) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),izbranaCena_mpc) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_opis").toString()
					.replace("%", Uri.encode("%"))
					+ Uri.encode("#");
		}

		// Artikli ---- END

		String binkaso_login = getResources().getString(R.string.URLbinkaso)
				+ "?" + "f=" + "2" + "&licenceID="
				+ app_preferences.getString("licence", "") + "&UserName="
				+ encodeParam(user) + "&Password=" + encodeParam(Str_pass);

		if (kupec_naziv.equalsIgnoreCase("")) {
			kupec_naziv = getResources().getString(R.string.individualniKupec);
		}

		final String naziv_blagajnika = app_preferences
				.getString("pass_nazi_1", "");

		pe_ = app_preferences.getString("pe", "00");

		String poizvedba_insert = "&bink_pe=" + pe_ + "&pe=" + pe_
				+ "&bink_stdo="
				+ id_racuna // id računa
				+ "&bink_sklad="
				+ app_preferences.getString("selWH", "00")
				+ "&bink_ozna=AP&bink_ozna2=" + "&bink_datd="
				+ datum_racuna
				+ "&bink_vpro=132"
				+ "&bink_part="
				+ encodeParam(sifra_partnerja)
				+ "&bink_sifs=&bink_aktiven="
				+ "&bink_nazi_1="
				+ encodeParam(kupec_naziv)
				+ "&bink_nazi_2="
				+ encodeParam(naziv2_kupec.replace("/", ""))
				+ "&bink_nasl="
				+ encodeParam(kupec_naslov)
				+ "&bink_ptts="
				+ encodeParam(kupec_postnaSt)
				+ "&bink_ptti="
				+ encodeParam(kupec_posta)
				+ "&bink_idddv="
				+ encodeParam(kupec_IDddv)
				+ "&bink_ddvz="
				+ encodeParam(jeKupecZavezanec)
				+ "&bink_blag="
				+ encodeParam(naziv_blagajnika)
				+ "&bink_stpo="
				+ seznamKosarica.size()
				+ "&bink_skne="
				+ "&bink_rabo="
				+ encodeParam(et_popust.getText().toString().replace("%", ""))
				+ "&bink_rabz="
				+ vrednostPopusta
				+ "&bink_davo1="
				+ sum_osnova95.replace(",", ".")
				+ "&bink_davz1="
				+ sum_davek95.replace(",", ".")
				+ "&bink_davo2="
				+ sum_osnova22.replace(",", ".")
				+ "&bink_davz2="
				+ sum_davek22.replace(",", ".")
				+ "&bink_skup="
				+ String.valueOf(Double.valueOf(sum_osnova95.replace(",", "."))
						+ Double.valueOf(sum_osnova22.replace(",", ".")))
						.replace(",", ".")
				+ "&bink_skup2="
				+ skupaj.replace(",",
						".")
				+ "&bink_goto=" + String.valueOf(kolikoGotovine).replace(",", ".")
				+ "&bink_osta="+ bink_osta_.replace(",", ".")
				+ "&bink_eur=" + "&bink_zaklj=" + "&bink_plas_1=" + bink_plas_1
				+ "&bink_pznes_1="
				+ String.valueOf(bink_pznes_1).replace(",", ".") + "&bink_datp_1=" + datum_racuna
				+ "&bink_plas_2=" + bink_plas_2 + "&bink_pznes_2="
				+ String.valueOf(bink_pznes_2).replace(",", ".") + "&bink_datp_2=" + datum_racuna
				+ "&bink_plas_3=" + bink_plas_3 + "&bink_pznes_3="
				+ String.valueOf(bink_pznes_3).replace(",", ".") + "&bink_datp_3=" + datum_racuna
				+ "&bink_seznamArtiklov=" + artikli_data;

		Asyncer utilA = new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				// Success needs "111" in the reply and no "0" anywhere in it; example: "1110" is a
				// failure.
				if (result.contains("0") || !result.contains("111")) {
					Toast.makeText(
							Izdatek.this,
							getResources().getString(
									R.string.napakaZapisVBazo)
									+ ": " + result, Toast.LENGTH_LONG).show();

					app_preferences = getSharedPreferences("app_preferences",MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("zapisVBazo","napaka");
					editor.commit();

				} else {

					// On success: close the receipt dialog, store "ok", open PrintingActivity with
					// the receipt data (euro signs become "EUR"), send a thank-you message, and
					// start a new receipt.
					dialog.dismiss();
					// Tiskaj
					Toast.makeText(Izdatek.this,getResources().getString(R.string.racunZakljucen),Toast.LENGTH_SHORT).show();
					app_preferences = getSharedPreferences("app_preferences",MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("zapisVBazo", "ok");
					editor.commit();

					final String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

					Intent printing = new Intent(Izdatek.this,PrintingActivity.class);
					printing.putExtra("vrstaPrinta", "posracun");

					printing.putExtra("url", url);
					printing.putExtra("podjetje", podjetje);
					printing.putExtra("pe", pe);
					printing.putExtra("naslov", naslov);
					printing.putExtra("posta", postnaStevilka + " "	+ posta);
					printing.putExtra("davcna", idddv);
					printing.putExtra("maticna", maticnaSt);
					printing.putExtra("user", naziv_blagajnika);
					printing.putExtra("idRacun", id_racuna);
					printing.putExtra("kraj", postnaStevilka+" "+posta);
					printing.putExtra("datum", datum_racuna);
					printing.putExtra("kupec", kupec_);
					printing.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
					printing.putExtra("ddv095", sum_davek95 + " " + "EUR");
					printing.putExtra("ddv22", sum_davek22 + " " + "EUR");
					printing.putExtra("osn_ddv095", sum_osnova95 + " " + "EUR");
					printing.putExtra("osn_ddv22", sum_osnova22 + " " + "EUR");
					printing.putExtra("sredstva", nacini_placil_);
					printing.putExtra("znesek_sredstva", zneski_placil_);
					printing.putExtra("txt1", text5);
					printing.putExtra("txt2", text6);
					printing.putExtra("artikli", artikliParam_);

					printing.putExtra("popust", String.valueOf(vrednostPopusta));
					printing.putExtra("popustProcent", et_popust.getText().toString());

					startActivity(printing);

					ArduinoConn arduino = new ArduinoConn();
					arduino.send(
							Izdatek.this,
							" ; ;:)" + ";"
									+ "Hvala za nakup!"
									+ ";"
									+ getResources().getString(R.string.URLnanosoft)
									+ ";");

					novPOS();

				}
			}
		};

		// Spaces become %20, square brackets are removed and pipes become "&#124;" across the
		// whole query.
		utilA.execute(binkaso_login
				+ poizvedba_insert.replace(" ", "%20").replace("[", "")	.replace("]", "")
				.replace("|", "&#124;"));
		// Returns before the request finishes; the outcome is only reported in the callback.
		return true;
	}
		  
	/**
	 * Returns a one-element list with the field value, or an empty list when the id or field is
	 * missing; the error is printed.
	 */
	private ArrayList<String> getArticleById(int id, String polje){
		ArrayList<String> seznamArtiklov_ = new ArrayList<String>();
		try{
			seznamArtiklov_.add(articleDataGlobal.get(id).get(articleFields.indexOf(polje)));
		}catch(Exception e){
			System.out.println("NAPAKA: id=" +id +",polje="+polje+", " + e.toString());
		}
		return seznamArtiklov_;
	}
		
	/**
	 * Each menu id is tested by its own if. Alarm and hospitality view return early; the others
	 * fall through to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
			// Shows the print settings with the stored auto-print, QR, barcode and logo flags; OK
			// saves all four.
			if (item.getItemId() == R.id.cb_autoPrint){
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 		final View nastavitve_pos = inflater.inflate(R.layout.nastavitve_pos, null);
		 		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		 		builder2.setTitle(getResources().getString(R.string.nastavitve));
		 		builder2.setView(nastavitve_pos);
		 		builder2.setCancelable(true);
		 		final AlertDialog alert2 = builder2.create();
		 		alert2.show();	
                final Button btn_ok = (Button) alert2.findViewById(R.id.btn_ok);
                
                //Dobim preference	                
                boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
                boolean printQR = app_preferences.getBoolean("printQR", false);
                boolean printBAR = app_preferences.getBoolean("printBAR", false);
                boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
                final CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
                final CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
                final CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
                final RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);	                
                RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
                cb_printQR.setChecked(printQR);
                cb_printBAR.setChecked(printBAR);
                cb_printLOGO.setChecked(printLOGO);
                rb_autoPrint.setChecked(autoPrint);
		 		
		 		btn_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
		                final CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
		                final CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
		                final RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
		                final RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
		                
		                app_preferences = getSharedPreferences("app_preferences", 0);
		                SharedPreferences.Editor editor = app_preferences.edit();
		                editor.putBoolean("autoPrint", rb_autoPrint.isChecked());
		                editor.putBoolean("printQR", cb_printQR.isChecked());
		                editor.putBoolean("printBAR", cb_printBAR.isChecked());
		                editor.putBoolean("printLOGO", cb_printLOGO.isChecked());
		                editor.commit();
		                
		                alert2.dismiss();
						
					}
				});
			}
			// Flips sound, sets the on or off icon for the current theme, and persists the choice.
			if (item.getItemId() == R.id.soltetor_zvok){
				jeZvok = !jeZvok; //Ce je prej true, grem na false in obratno
				if (jeZvok){
                	if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
                		item.setIcon(getResources().getDrawable(R.drawable.zvok_on_dark));
                	}else{
    					item.setIcon(getResources().getDrawable(R.drawable.zvok_on));
                	}
				}
				else{
	                	if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
    					item.setIcon(getResources().getDrawable(R.drawable.zvok_off_dark));
	                	}
                		else{
	    					item.setIcon(getResources().getDrawable(R.drawable.zvok_off));
                		}
				}
				//Shranim
				app_preferences = getSharedPreferences("app_preferences", 0);
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putBoolean("jeZvok", jeZvok);
                editor.commit();
                
			}
	    	//izbira cene
	    	if (item.getItemId() == R.id.izbiraCene) {
	    		if (seznamKosarica.size() != 0){
	    			Toast.makeText(this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
	    			return false;
	    		}
				izbranaCena_mpc = "";
				izbranaCena_pcena = "";
				List<CharSequence> cene = new ArrayList<CharSequence>();
				cene.add(new String("arti_mpc1 | arti_pce1"));
				cene.add(new String("arti_mpc2 | arti_pce2"));
				cene.add(new String("arti_mpc3 | arti_pce3"));
				cene.add(new String("arti_mpc4 | arti_pce4"));
				cene.add(new String("arti_mpc5 | arti_pce5"));

				CharSequence[] cene_ = cene.toArray(new CharSequence[cene.size()]);
				app_preferences = getSharedPreferences("app_preferences", 0);
				AlertDialog.Builder dialogCene = new AlertDialog.Builder(this);
				dialogCene.setCancelable(false);
				dialogCene.setSingleChoiceItems(cene_, app_preferences.getInt("indexIzbraneCene", 0), null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (seznamKosarica.size() != 0){
							Toast.makeText(Izdatek.this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
						}else{
							izbrana = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							izbranaCena_mpc = "arti_mpc" + (izbrana + 1);
							izbranaCena_pcena = "arti_pce" + (izbrana + 1);

							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putString("izbranaCena_mpc", izbranaCena_mpc);
							editor.putString("izbranaCena_pcena", izbranaCena_pcena);
							editor.putInt("indexIzbraneCene", izbrana);
							editor.commit();
							Toast.makeText(Izdatek.this, "Izbrane cene so: " + izbranaCena_mpc + " in " + izbranaCena_pcena, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				})
				.show();			
			}
			// Starting a new receipt asks for confirmation only when the basket has rows.
			if (item.getItemId() == R.id.soltetor_novPos){
				if (seznamKosarica.size() > 0){
					//Opozorilo!
					AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			        builder1.setTitle(getResources().getString(R.string.opozorilo));
			        builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
			        builder1.setCancelable(true); 
			        builder1.setPositiveButton(getResources().getString(R.string.ok),
			                new DialogInterface.OnClickListener() {
			            	public void onClick(DialogInterface dialog, int id) {
			                    	novPOS();
			                        dialog.cancel();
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
				}
				else{//NE
					novPOS();
				}
	    	}
			// The overview period defaults to today, with the end also carrying the current time.
			// Touching either field opens a date picker. The radio choice sets status "AP", "AZ"
			// or "A_" before pregledProdaje runs.
			if (item.getItemId() == R.id.soltetor_PregledProdaje){
	    		final Dialog dialog = new Dialog(this);
    			dialog.setTitle(getResources().getString(R.string.obdobje));				    				    		
    			
    			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {							
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
    			
    			
    			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    			dialog.setContentView(R.layout.pregled_prodaje);
    			final Button btn_prikazi = (Button) dialog.findViewById(R.id.btn_prikazi);
    			final Button btn_preklici = (Button) dialog.findViewById(R.id.btn_preklici);
    			final EditText et_od = (EditText) dialog.findViewById(R.id.et_od);
    			final EditText et_do = (EditText) dialog.findViewById(R.id.et_do);

    			final Date date = new Date();	        		
    			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		    			
    			
                SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");    	
        		SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");	        		
        		et_od.setText(dt_format.format(date));
        		et_do.setText(dt_format.format(date) + " " + dt_format2.format(date));
        		et_od.setOnTouchListener(new View.OnTouchListener(){

    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					if (!jeDialogIzbireDatumaAktiven){
    						showDialogDate(getResources().getString(R.string.datum_od),et_od,date,false);
    					}
    					return true;
    				}
    			});
        		et_do.setOnTouchListener(new View.OnTouchListener(){

    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					if (!jeDialogIzbireDatumaAktiven){
    						showDialogDate(getResources().getString(R.string.datum_do),et_do, date,true);
    					}
    					return true;
    				}
    			});
    			btn_prikazi.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	final RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.radio0);
                    	final RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.radio1);
                    	final RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.radio2);
                    	 
                    	String status = "";
                    	if (rb1.isChecked()){
                    		status = "AP";
                  	  	}
                    	if (rb2.isChecked()){
                    		status = "AZ";
                    	}
                    	if (rb3.isChecked()){
                    		status = "A_";
                    	}
                        dialog.dismiss();

                    	pregledProdaje(et_od.getText().toString(),et_do.getText().toString(),status);
                    }
                });
    			btn_preklici.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	dialog.dismiss();
                    }
                });
				dialog.show();	   
	    	}
			// Switching the theme with a non-empty basket only shows an info dialog. Otherwise the
			// theme is swapped, stored and applied by recreating the activity.
			if (item.getItemId() == R.id.soltetor_toggleTheme){
		    	if (seznamKosarica.size() > 0){
		    		//opozoril na info, ki ga lahko sam zapremo!
		        	AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		            builder1.setTitle(getResources().getString(R.string.opozorilo));
		            builder1.setMessage(getResources().getString(R.string.menjavaTemeInfo));
		            builder1.setCancelable(true); 
		            builder1.setPositiveButton(getResources().getString(R.string.ok),
		                    new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                 	dialog.cancel();
		                }
		            });
		            AlertDialog alert11 = builder1.create();
		            alert11.show();	
		    	}
		    	else{//jih ni
		        	int mThemeId = new DataContainer(this).getInt("mThemeId");
		        	if (mThemeId == R.style.AppTheme_Light){//trenutna je svetla
			    		//preklopim na temno
			    		mThemeId = R.style.AppTheme_Dark;
			    		new DataContainer(this).saveInt("mThemeId", mThemeId);
			    		setTheme(mThemeId);
			    		super.setTheme(mThemeId);
			    		recreate();//Da delam activity ponovno, da uporabi novo temo
		   			}
		    		else{//trenutna je temna
		    			//preklopim na svetlo
			    		mThemeId = R.style.AppTheme_Light;
			    		new DataContainer(this).saveInt("mThemeId", mThemeId);
			    		setTheme(mThemeId);
			    		super.setTheme(mThemeId);
			    		recreate();
		    		}
		    	}
	    	}		    	
			// Shows or hides the soft keyboard for the four input fields, depending on the last
			// layout measurement.
			if (item.getItemId() == R.id.soltetor_keyboard){
			    final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
			    final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
			    final AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
			    final EditText et_popust = (EditText) findViewById(R.id.et_popust);
	    		if (!keyboardVisible){
	    			//Prikazujem
					imm.showSoftInput(POS_displayArtikel, 0);
					imm.showSoftInput(POS_display, 0);
					imm.showSoftInput(poslovniPartnerSearch, 0);
					imm.showSoftInput(et_popust, 0);
	    		}
	    		else{
	    			//Skrival!
	    			imm.hideSoftInputFromWindow(POS_displayArtikel.getWindowToken(),0);
	    			imm.hideSoftInputFromWindow(POS_display.getWindowToken(),0);
	    			imm.hideSoftInputFromWindow(poslovniPartnerSearch.getWindowToken(), 0);
	    			imm.hideSoftInputFromWindow(et_popust.getWindowToken(), 0);
	    		}
	    	}
			// Opens the alarm dialog in settings mode, without sound or vibration.
			if (item.getItemId() == R.id.alarm){
				alarm(true,this);
				return true;
			}
			// Hospitality view hides the manual entry rows and shows the grid and category tabs.
			// Normal view reverses this. The top margin of the last row changes between 2 and 50
			// accordingly.
			if (item.getItemId() == R.id.gostinci) {
				pogledZaGostince = !pogledZaGostince;
			    final LinearLayout soltetor_linDesno2 = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
			    final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
			    display.setText("1");
			    
			    TableRow TableRow01 = (TableRow) findViewById(R.id.TableRow01);
			    TableRow tableRow1 = (TableRow) findViewById(R.id.tableRow1);
			    TableRow tableRow2 = (TableRow) findViewById(R.id.tableRow2);
			    TableRow tableRow3 = (TableRow) findViewById(R.id.tableRow3);
			    TableRow tableRow4 = (TableRow) findViewById(R.id.tableRow4);
			    TableRow tableRow5 = (TableRow) findViewById(R.id.tableRow5);
			    
			    if (pogledZaGostince){
	                	if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
	                		item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_dark));
	                	}
	                	else{
	                		item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_light));
	                	}			            	
		            	//Zamenjati moram naslov v tistega iz R!
		            	item.setTitle(getResources().getString(R.string.gostinci));
		            	//vidno
		            	soltetor_linDesno2.setVisibility(View.VISIBLE);
		            	loadProductsGostinci();
		            	//Neviden osnovni layout v celoti
					    TableRow01.setVisibility(View.GONE);
					    tableRow1.setVisibility(View.GONE);
					    tableRow2.setVisibility(View.GONE);
					    tableRow3.setVisibility(View.GONE);
					    tableRow4.setVisibility(View.GONE);
					    tabHost.setVisibility(View.VISIBLE);
					    TableRow.LayoutParams lp = new TableRow.LayoutParams();
					    lp.setMargins(0, 2, 0, 0);
					    tableRow5.setLayoutParams(lp);
			    }
			    else{
			            	if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
		                		item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_dark));
			            	}
		                	else{
			            		item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_light));
		                	}
			            	//Zamenjati moram naslov v tistega iz R!
			            	item.setTitle(getResources().getString(R.string.normalno));
							//Neviden!
			            	soltetor_linDesno2.setVisibility(View.GONE);
						    TableRow01.setVisibility(View.VISIBLE);
						    tableRow1.setVisibility(View.VISIBLE);
						    tableRow2.setVisibility(View.VISIBLE);
						    tableRow3.setVisibility(View.VISIBLE);
						    tableRow4.setVisibility(View.VISIBLE);
						    tabHost.setVisibility(View.GONE);
						    TableRow.LayoutParams lp = new TableRow.LayoutParams();
						    lp.setMargins(0, 50, 0, 0);
						    tableRow5.setLayoutParams(lp);
			    }
				return true;
			}	    	
	    	return super.onMenuItemSelected(featureId, item);
	    }
		
	    //Prikaze datepicker dialog (za od in za do) 
		private void showDialogDate(String title,final EditText et, final Date date,final boolean ura) {
			 final Dialog dialog_ = new Dialog(this); 
			 dialog_.setTitle(title);
			 dialog_.setContentView(R.layout.datepicker);
			 //Zapre keyboard ko se pojavi dialog
				dialog_.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				jeDialogIzbireDatumaAktiven = true;
				Button btn_ok = (Button) dialog_.findViewById(R.id.btn_ok);
		        btn_ok.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	final DatePicker datePicker = (DatePicker) dialog_.findViewById(R.id.datePicker1);    
		            	SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
		        		
		        		SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
		        		int day  = datePicker.getDayOfMonth();
		                int month = datePicker.getMonth() + 1;
		                int year =  datePicker.getYear();
		                String day_ = "";
		                String month_ = "";
		                if (day < 10){
		                	day_ = "0" + String.valueOf(day);
		                }
		                else{
		                	day_ = String.valueOf(day);
		                }
		                if (month < 10){
		                	month_ = "0" + String.valueOf(month);
		                }
		                else{
		                	month_ = String.valueOf(month);
		                }
		                if (ura){
			                et.setText(day_ + "." + month_ +"."+ year + " " + dt_format2.format(date));
		                }
		                else{
			                et.setText(day_ + "." + month_ +"."+ year);
		                }
			            dialog_.dismiss();
		                jeDialogIzbireDatumaAktiven = false;
		            }
		        });
			 dialog_.show();
		}
	/**
	 * Reads the company data and converts the period. The start "dd.MM.yyyy" becomes "yyyy.MM.dd".
	 * The end "dd.MM.yyyy HH:mm:ss" is split on dots and colons to extract the day, month, year
	 * and time. The totals come from the current receipt's fields.
	 */
	private void pregledProdaje(String od_, String do_, String status){
		String compDataString = app_preferences.getString("selComp_fullData", "");
		compDataString = compDataString.replace("|", ";");
		String[] compData = compDataString.split(";");
		
		String ID = compData[0].trim();
		String podjetje = compData[1].trim();
		String naslov = compData[2].trim();
		String postnaStevilka = compData[3].trim();
		String posta = compData[4].trim();
		String idddv = compData[5].trim();
		String maticnaSt = compData[6].trim();
		String tel = compData[7].trim();
		String contact = compData[8].trim();
		String save1 = app_preferences.getString("pass_nazi_1", "");
		
		SimpleDateFormat inDF = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat dt_format1 = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat dt_format3 = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();
		DecimalFormat df = new DecimalFormat("0.000");
		
        String popust = "0,00 €";
		    
		    // Only four characters of the start year are kept, so any time after the date is
		    // ignored.
		    String[] tmp = od_.split("\\.");
		    String dan = tmp[0];
		    String mesec = tmp[1];
		    String leto = tmp[2].substring(0,4);
		    
		    tmp = do_.split("\\.");
		    // For an end such as "07.03.yyyy 14:05:09", splitting on ":" gives "07.03.yyyy 14",
		    // "05", "09". The hour is the text after the space.
		    String[] tmp2 = do_.split("\\:");
		    String dan2 = tmp[0];
		    String mesec2 = tmp[1];
		    String leto2 = tmp[2].substring(0,tmp[2].indexOf(" "));
		    String ura2 = tmp2[0].substring(tmp2[0].indexOf(" ") + 1);
		    String min2 = tmp2[1];
		    String sek2 = tmp2[2];
		    
		    String oddo_ = getResources().getString(R.string.pregledProdajeOD) + " " + od_ + " " + getResources().getString(R.string.do2) + " " + do_;
		    String url = getResources().getString(R.string.URLposPregledProdaje) + "?" + "podjetje="+ podjetje +
					"&licenceID=" + app_preferences.getString("licence", "") + 
					"&pe=" +app_preferences.getString("pe", "").substring(0,2) + 
					"&naslov="+ naslov + 
					"&posta=" + postnaStevilka + " " + posta + 
					"&davcna=" + idddv + 
					"&maticna=" + maticnaSt + 
					"&user=" + "" + 
					"&idRacun=" + "" + 
					"&kraj=" + "" + 
					"&datum=" + getResources().getString(R.string.pregledProdajeOD) + " " + od_ + " " + getResources().getString(R.string.do2) + " " + do_ + 
					"&kupec=" + "" + 
					"&skupaj=" + et_skupaj.getText().toString() +
					"&ddv095=" + df.format(sum_davek95) + " €" +
					"&ddv22=" +  df.format(sum_davek22) + " €" + 
					"&osn_ddv095=" +  df.format(sum_osnova95) + " €" + 
					"&osn_ddv22=" +  df.format(sum_osnova22) + " €" + 
					"&sredstva=" +  "" +  
					"&znesek_sredstva=" +  "" +   
					"&txt1=" + "" + 
					"&popust=" + popust +
					"&txt2=" + dt_format3.format(date) + " ob " + dt_format2.format(date)  +
					"&datum_od=" + leto + "." + mesec + "." + dan +
					"&datum_do=" + leto2 + "." + mesec2 + "." + dan2.substring(0,2) +
					"&status=" + status +
					"&artikli=";
		    String oddo_2= oddo_, skupaj_ = et_skupaj.getText().toString(), sum_davek95_ = df.format(sum_davek95), sum_davek22_ = df.format(sum_davek22);
		    String sum_osnova22_ = df.format(sum_osnova22), sum_osnova95_ = df.format(sum_osnova95);
		    String txt2 = dt_format3.format(date) + " ob " + dt_format2.format(date);
		    String datum_od = leto + "." + mesec + "." + dan;
		    String datum_do = leto2 + "." + mesec2 + "." + dan2.substring(0,2) + " " + ura2 + ":" + min2 + ":" + sek2;
		    String pe = app_preferences.getString("pe", "").substring(0,2);

		    printDialogPregledProdaje(url, podjetje, naslov, postnaStevilka, posta, idddv, 
					maticnaSt,  oddo_2, skupaj_, sum_davek95_, sum_davek22_, 
					sum_osnova95_, sum_osnova22_, popust,txt2,
					datum_od, datum_do, status, pe, od_, do_);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_narocilo, menu);
		return true;
	} 

	/**
	 * Reloads the auto-print flag from preferences before the item is handled.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	 app_preferences = getSharedPreferences("app_preferences", 0);
    	 autoPrint = app_preferences.getBoolean("autoPrint", false);
    	 
		return super.onOptionsItemSelected(item);
    }       

    /**
     * Re-reads the credentials and sound flag each time the menu is prepared. It hides the price
     * choice and sets the sound item's check state and theme-matching icon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// Get the MenuItem object
    	MenuItem izbiraCeneNarocilo = menu.findItem(R.id.izbiraCene);
    	MenuItem soltetor_zvok = menu.findItem(R.id.soltetor_zvok);
    	app_preferences = getSharedPreferences("app_preferences", 0);
    	Str_user = app_preferences.getString("username", "0");
    	Str_pass = app_preferences.getString("password", "0");
    	jeZvok = app_preferences.getBoolean("jeZvok", true);
    	izbiraCeneNarocilo.setVisible(false);
    	if(jeZvok){    		
    		soltetor_zvok.setChecked(true);
    		if( new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
				soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_on_dark));
			}else {
				soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_on));
			}
    	}else{
        	soltetor_zvok.setChecked(false);
        	if( new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
				soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_off_dark));
			}else {
				soltetor_zvok.setIcon(getResources().getDrawable(R.drawable.zvok_off));
			}
        }
    	
    	return true; 
    	
    }  
    
    /**
     * With rows in the basket, leaving needs confirmation; OK finishes the screen and sends a
     * message through ArduinoConn.
     */
    @Override
    public void onBackPressed() {
		if(seznamKosarica.size() > 0){
			 AlertDialog.Builder builder1 = new AlertDialog.Builder(Izdatek.this);
	         builder1.setTitle(getResources().getString(R.string.opozorilo));
	         builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
	         builder1.setCancelable(true);
	         builder1.setPositiveButton(getResources().getString(R.string.ok),
	                new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   dialog.cancel();
		        		   finish();
		        		   new ArduinoConn().send(Izdatek.this, " POZDRAVLJENI;ExampleBox POS soltetor;Examplesoft;narocite zdaj!;" + getResources().getString(R.string.URLnanosoft) + ";");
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
    
    /**
     * With samoIzklop true (from the menu), the dialog only arms, disarms or adjusts sensitivity.
     * With false (from a shake), it runs only when armed: the alarm sound loops, the phone
     * vibrates and the dialog cannot be cancelled. In both cases the stored password must be
     * entered to continue.
     */
    public void alarm(boolean samoIzklop, Context con_){
    	app_preferences = con_.getSharedPreferences("app_preferences", 0);
    	alarmAktiviran = app_preferences.getBoolean("alarm", false);
    	alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);

    	if(alarmAktiviran || samoIzklop){
    		try{
    			// Any previous alarm dialog, sound and vibration are stopped first. The exception
    			// when none exist is ignored.
    			alertDialog_.dismiss(); //v kolikor je okno ze odprto --> zapri ga (da se ne porusi izvajanje...)
    			mediaPlayer.stop();
    			mediaPlayer.release();
    			vib.cancel();
    		}catch(Exception ex){//v kolikor ni ze ukljuceno, NE NARED NI !
    		}
	        mediaPlayer = MediaPlayer.create(con_, R.raw.alarm);
	        mediaPlayer.setVolume(100, 100);
	        mediaPlayer.setLooping(true);
	        if(!mediaPlayer.isPlaying() && !samoIzklop){
		        mediaPlayer.start();
	        }
	        vib = (Vibrator)con_.getSystemService(Context.VIBRATOR_SERVICE);
	        // Vibrates 200 ms, pauses 200 ms, and repeats from the start until cancelled.
	        long[] pattern = {0,200,200};
	        if(!samoIzklop){
	        	vib.vibrate(pattern, 0);
	        }
    		alertDialog_ = new Dialog(con_);
    		alertDialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		alertDialog_.setContentView(R.layout.alarm_view);
    		alertDialog_.setTitle(con_.getResources().getString(R.string.alarmaktivirantxt));
    		
    		if(samoIzklop){ 			
    			alertDialog_.setCancelable(true);
    		}else{
    			alertDialog_.setCancelable(false);
    		}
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
    		
				// The sensitivity slider is shown only when disarmed and opened from the menu. The
				// slider position is sensitivity / 0.8; example: 4.0 gives 5.
				if(samoIzklop && !alarmAktiviran){
	    			TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
	    			TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
	    			SeekBar sb =  (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity); 
 	 	    		tr1.setVisibility(View.VISIBLE);
	 	    		tr2.setVisibility(View.VISIBLE);
	 	    		sb.setVisibility(View.VISIBLE);
	 	    		
	 	    		app_preferences = con_.getSharedPreferences("app_preferences", 0);
	 	    		float alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);
	 	    		sb.setProgress((int) (alarmSenzitivity/0.8f)); //preselimo na vrednost nastavljene senzitivitete
	 	    		TextView tv_senzitivity = (TextView) alertDialog_.findViewById(R.id.tv_senzitivity);
	 	    		tv_senzitivity.setText(String.valueOf((int) (alarmSenzitivity/0.8f)));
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
	    		}else{
	    			TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
	    			TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
	    			SeekBar sb =  (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity); 
	 	    		tr1.setVisibility(View.GONE);
	 	    		tr2.setVisibility(View.GONE);
	 	    		sb.setVisibility(View.GONE);
	    		}
    				
 	    	
    		btn_izklop.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				EditText et_geslo = (EditText) alertDialog_.findViewById(R.id.et_geslo);
    				if(et_geslo.getText().toString().equals(app_preferences.getString("password", "0"))){
    					if(samoIzklop){
    		    			TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
    		    			TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
    		    			SeekBar sb =  (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity); 
    		 	    		tr1.setVisibility(View.VISIBLE);
    		 	    		tr2.setVisibility(View.VISIBLE);
    		 	    		sb.setVisibility(View.VISIBLE);
    		 	    		
    		 	    		// Sensitivity is the slider position × 0.8, with 0 raised to 0.8;
    		 	    		// example: position 5 gives 4.0. The armed state is flipped, and the
    		 	    		// sensitivity is saved only when arming.
    		 	    		float alarmSenzitivity = (float) (sb.getProgress() * 0.8f);
    		 	    		//spremenimo vrednosti...
    		 	    		if(alarmSenzitivity == 0) alarmSenzitivity = 0.8f;
    		 	    		
    		 	    		alarmAktiviran = !alarmAktiviran; //togglamo...;        		 	    		
    		    	        
    		    	        app_preferences = con_.getSharedPreferences("app_preferences", 0);
    					    SharedPreferences.Editor editor = app_preferences.edit();
    					    editor.putBoolean("alarm", alarmAktiviran);
    					    if(alarmAktiviran){
    					    	editor.putFloat("alarmSenzitivity", alarmSenzitivity);    					    	
    					    }
    					    editor.commit();
    			    	}
    					// After a correct password from a shake, the sound and vibration stop, but
    					// the alarm stays armed.
    					vib.cancel();
    					mediaPlayer.stop();
    					alertDialog_.dismiss();
    				}else{
    					Toast.makeText(con_, con_.getResources().getString(R.string.alarmaktiviran_napacnoGeslo), Toast.LENGTH_SHORT).show();
    					return;
    				}    				   				    	
    			}
    		});     		
    	if(!alertDialog_.isShowing()) alertDialog_.show(); 
    	}    	    	 
    }
    
    /**
     * Uses the length of the acceleration vector. mAccel = 0.9 × mAccel + change in magnitude.
     * Example: a jolt from 9.81 to 15 adds about 5.19, which exceeds the default threshold 1 and
     * calls alarm(false). That call does nothing unless the alarm is armed.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values.clone();
                // Shake detection
                float x = mGravity[0];
                float y = mGravity[1];
                float z = mGravity[2];
                mAccelLast = mAccelCurrent;
                mAccelCurrent = FloatMath.sqrt(x*x + y*y + z*z);
                float delta = mAccelCurrent - mAccelLast;
                mAccel = mAccel * 0.9f + delta; // perform low-cut filter
                
                // The threshold is read from preferences on every sensor event, so a new
                // sensitivity applies at once.
                app_preferences = getSharedPreferences("app_preferences", 0);
                alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);
                
                if (mAccel > alarmSenzitivity) {
                	alarm(false, this);
                }
        }
    }
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
	/**
	 * These ActionBar tab callbacks are empty.
	 */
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
