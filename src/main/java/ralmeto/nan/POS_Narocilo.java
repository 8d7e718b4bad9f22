/*
 * Runs a point-of-sale screen. Articles found by typed text, a barcode scan or a category grid are
 * added by addProduct, which builds a view row and appends to several index-matched basket lists
 * while keeping the total, per-rate tax sums and change in fields. Server data comes through
 * Asyncer calls and is cached with DataContainer. Print applies the discount once, and payment
 * dialogs collect partial payments until they equal the total. insertINTOdb then writes the
 * receipt, opens PrintingActivity and resets the screen through novPOS. Menu items switch price
 * columns, theme, sound and grid view, start a sales report and control a shake alarm fed by
 * onSensorChanged.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TableLayout;
import android.content.DialogInterface;
import android.net.Uri;
import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.graphics.Color;
import android.widget.ScrollView;
import android.app.ActionBar.TabListener;
import android.text.InputFilter;
import android.view.View.OnClickListener;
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
import java.text.DateFormat;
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

/*
 * Point-of-sale order screen: basket, payments, change calculation and
 * article/partner input.
 */
public class POS_Narocilo extends Activity  implements View.OnClickListener, SensorEventListener, ActionBar.TabListener{

	/**
	 * Name of the SharedPreferences file opened in onDestroy; the other methods open the same file
	 * through the literal "app_preferences", so both spellings must stay equal.
	 */
	public static final String PREFS_NAME = "app_preferences";
	private ActionBar.TabListener tabListener;
    /**
     * Prikazan le v pogledu za gostince.
     */
	private TabHost tabHost;
	/**
	 * Vibrator that alarm starts when a shake sets off the armed alarm, and that the alarm
	 * dialog's button cancels; it is null until alarm runs for the first time.
	 */
	private  Vibrator vib;
	/**
	 * True only while the Enter key handler of the article field runs
	 * zaznavanjeSpremembeVhodaArtikli, where it lets a search start below the usual length
	 * threshold.
	 */
	private boolean enter=false; 

    /**
     * Ali je tipkovnica prikazana.
     */
	private boolean keyboardVisible = true;
	/**
	 * Entry mode stored under "nacinVnosa". In mode 0 an article search starts after 2 typed
	 * characters; any other value waits for 11 characters, the length treated as a scanned code.
	 * onCreate reads it with default 1.
	 */
	private int nacinVnosa=0;

	private ProgressDialog p_dialog;

	private EditText username, password;
	/**
	 * Business-unit code from preference "pe" (default "00"); it is sent as both pe and bink_pe in
	 * server calls and is read again before each receipt is written.
	 */
	private String pe_;
	private TextWatcher textwatcher;
	
	/**
	 * Alarm dialog; alarm dismisses the previous one before it builds a new one, so repeated
	 * shakes never stack dialogs.
	 */
	private Dialog alertDialog_;
	/**
	 * Receipt or report dialog built by printDialog and printDialogPregledProdaje; insertINTOdb
	 * dismisses it once the server confirms the write.
	 */
	private Dialog dialog;
	
	 //Accelerometer 
	private SensorManager sensorMan;
	private Sensor accelerometer;
    /**
     * Copy of the last accelerometer values, cloned so the reading stays fixed after the event
     * object is handed back to the framework.
     */
    private float[] mGravity; 
    /**
     * Filtered change in acceleration magnitude; onSensorChanged updates it on every reading and
     * compares it with alarmSenzitivity.
     */
    private float mAccel; 
    /**
     * Magnitude of the latest reading; it starts at standard gravity so a device lying still
     * yields a delta near zero on the first reading.
     */
    private float mAccelCurrent; 
    /**
     * Previous magnitude, subtracted from mAccelCurrent to get the change for each reading.
     */
    private float mAccelLast;
    private SensorEventListener senlistener;
	/**
	 * Shake threshold from preference "alarmSenzitivity" (default 1.0); onSensorChanged reads it
	 * again on every event, so a value saved in the alarm dialog takes effect at once.
	 */
	private float alarmSenzitivity;
	
	/**
	 * Reassigned from getSharedPreferences in many methods; every assignment opens the same
	 * "app_preferences" file, so the object is always equivalent.
	 */
	private SharedPreferences app_preferences;

	/**
	 * One display string per row of articleDataGlobal, in the same order, shaped "sifra | naziv |
	 * ean, cena". Because the dropdown shows the same text, indexOf on a picked entry gives the
	 * row index that addProduct needs.
	 */
	private ArrayList<String> seznamArtiklov;
	/**
	 * Every display string loadProducts has built, appended on each call; the row edit handler
	 * scans it to find the article index of the row being changed.
	 */
	private ArrayList<String> seznamArtiklovGlobal;
	/**
	 * Article names for the category grid; the first numArticles entries follow the order of
	 * articleDataGlobal, so such an index can go straight to addProduct.
	 */
	private ArrayList<String> seznamArtiklovGostinci;
	/**
	 * Maps each grid position to its index in seznamArtiklovGostinci; loadProductsGostinci
	 * rebuilds it on every call, so it always matches the grid shown.
	 */
	private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;
	/**
	 * Category of each entry in seznamArtiklovGostinci under the same index; loadProductsGostinci
	 * compares it with tren_Kategorija to filter the grid.
	 */
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	/**
	 * Buttons disabled while a basket row is being edited and enabled again afterwards. The digit
	 * keys are not in this list, so they stay usable for typing the new quantity.
	 */
	private ArrayList<Button> seznamGumbov;
	/**
	 * Partner display lines built by loadPartners with the parts joined by " | "; they feed the
	 * partner autocomplete.
	 */
	private ArrayList<String> seznamPartnerjev;

	private int pos = 0;
	private int cat = 0;
	/**
	 * Counts completed addProduct calls. At 0 the next call builds only the header row; after that
	 * its parity picks the background of each new basket row.
	 */
	private int st_produktov = 0;
    /**
     * s klikom na polje za izbiro datuma povemo, če ni trenutno nič aktivnega
     * (če je bil dialog odprt, se ga s klikom na polje za datum(EditText) ne
     * prikaže)
     */
	private boolean jeDialogIzbireDatumaAktiven = false;
	/**
	 * Set by setFontSize so that recreate runs at most once.
	 */
	private boolean reload = false;

	// Data Container for Table
    /** ZA NASTAVLJANJE POKAZNIH PISAV */
	private ArrayList<TextView> listTextviews=new ArrayList<TextView>();

    /**
     * Cene mpc se shranjujejo v tej spremenljivki.
     */
    /**
     * Cene pcen se shranjujejo v tej spremenljivki.
     */
	private String izbranaCena_mpc = "",
			izbranaCena_pcena = "";

	/**
	 * Colour string parsed with Color.parseColor for every basket cell.
	 */
	private String textColor = "#000000";

	private String Barcode;
	private String st1 = "arti_sifr";
	private String st2 = "arti_nazi";
	private String st3 = "arti_ean";
	private String st4 = "arti_mpc5";
	private String st5 = "arti_pe";
	
	// Dobi placila, da je moznost delitve
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	/**
	 * Payment method names, index-matched with seznamPlacil. Both grow by one entry per accepted
	 * partial payment and are cleared when a payment dialog is backed out of or the receipt dialog
	 * is dismissed.
	 */
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();

	
	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	/**
	 * Field names of the last partner response; the index of a name is the column index in each
	 * partnerData row.
	 */
	private ArrayList<String> partnerFields = new ArrayList<String>();
	/**
	 * Partner rows parsed from the string last stored under "partnerji".
	 */
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	private int numPartners = 0;
	
	//Košarica
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
    /**
     * Vsebina košarice.
     */
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	/**
	 * Quantity of each basket entry, index-matched with seznamKosarica, seznamKosaricaParam,
	 * seznamKosaricaRaw, seznamKosaricaIzracun and seznamArtiklov_nazivi. Every add and every
	 * remove must touch all six lists, because an index found in one is used to remove from the
	 * others.
	 */
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	/**
	 * Per basket entry "naziv;kol;cena;znesek" with the amount formatted to two decimals; the pay
	 * step joins the entries with "|" into the artikli parameter of the receipt.
	 */
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	/**
	 * Per basket entry "naziv;kol;cena;znesek" with the unformatted amount. Row deletion and row
	 * editing rebuild this exact text from the row's views and locate the entry with indexOf, so
	 * the format here and there must match.
	 */
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
	/**
	 * Raw entry followed by ";arti_davo;arti_pcena". Split on ";", the pay step reads the quantity
	 * at index 1, the amount at index 3 and the tax rate at index 4.
	 */
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();

	private ArrayList<String> articleCaptions = new ArrayList<String>();
    /**
     * Imena polj artiklov; indeks imena je indeks vrednosti v articleDataGlobal.
     */
	private ArrayList<String> articleFields = new ArrayList<String>();
	/**
	 * Rows of the latest article response only; the article dropdown lists just these.
	 */
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	/**
	 * All article rows gathered since the last novPOS, appended by each loadProducts call.
	 * addProduct, getArticleById and the row handlers index it with column positions taken from
	 * the latest articleFields, so every article response must share one column order.
	 */
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
	/**
	 * Size of articleDataGlobal after the last loadProducts call.
	 */
	private int numArticles = 0;

	/**
	 * Total field with text such as "12,34 €"; parsing in this class strips spaces and the euro
	 * sign and turns a comma into a dot before Double.parseDouble.
	 */
	EditText et_skupaj;
    /**
     * Polje za vnos popusta.
     */
	EditText et_popust;
	EditText et_prejeto;
	EditText et_vracilo;
	/**
	 * Running total in euros. Each added row adds its amount, each removed or edited row subtracts
	 * its old amount, and a print press replaces it with the discounted total rounded to two
	 * decimals.
	 */
	private double skupaj = 0.00;
	private double popust = 0.00;
	/**
	 * Discount amount computed on print: 10 percent of 100.00 gives 10.00. It is sent as the
	 * popust and bink_rabz parameters.
	 */
	private double vrednostPopusta = 0.00;
	private double prejeto = 0.00;
	private double vracilo = 0.00;
	/**
	 * Row index in articleDataGlobal of the article about to be added; an EAN lookup that finds
	 * nothing leaves -1.
	 */
	private int trenID = 0;
	/**
	 * Quantity of the row being added, parsed from the quantity field.
	 */
	private double trenKOL = 1;
	// davki
	private double sum_osnova00 = 0, sum_osnova95 = 0, sum_osnova22 = 0;
	/**
	 * Tax base and tax per rate bucket. addProduct raises them, row removal lowers them, and the
	 * pay step overwrites the 22 and 9.5 values from seznamKosaricaIzracun right before the
	 * receipt URL is built.
	 */
	private double sum_davek00 = 0, sum_davek95 = 0, sum_davek22 = 0;
	/**
	 * Total before discount, captured on the first print press; later presses start from it so the
	 * discount is never applied on top of itself.
	 */
	double znesekBrezPopusta = 0.00;
	/**
	 * Login name and password from preferences (default "0"), sent URL-encoded as UserName and
	 * Password in server calls.
	 */
	private  String Str_user = "", Str_pass = "";
	/**
	 * Basket index of the entry most recently removed by a row delete or edit.
	 */
	private int izbranZaIzbris = -1;
	/**
	 * Price text of the last added article, read from the currently selected price column.
	 */
	private String artiCena = "";

	/**
	 * Payment method names in server order; payDialog lists them, and the name "gotovina" in any
	 * letter case enables the cash received and change fields.
	 */
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	/**
	 * Category names, one for each tab after the all-articles tab.
	 */
	ArrayList<String> kategorije = new ArrayList<String>();

	/**
	 * The currently open payment dialog or partner chooser; each payment step dismisses it and
	 * stores the next dialog here.
	 */
	AlertDialog alertDialog = null;
	/**
	 * When true, adding or removing a row plays a short beep; saved under "jeZvok".
	 */
	boolean jeZvok = true;
	/**
	 * Whether the shake alarm is armed, read from preference "alarm"; a shake only sounds the
	 * alarm while this is true.
	 */
	private boolean alarmAktiviran = false;
    /**
     * ko je true, je vklopljen pogled za gostince.
     */
	private boolean pogledZaGostince = true;
	/**
	 * True once znesekBrezPopusta has been captured. While it is true, addProduct also adds each
	 * new amount to znesekBrezPopusta, and backing out of a payment dialog sets it as well.
	 */
	private boolean popustZeUpostevan = false;
	private View container;
	
	/**
	 * Looping alarm sound; beeps for added rows use their own short-lived players that release
	 * themselves.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * Tag of the selected category tab; when it equals the all-articles text, the grid shows every
	 * item.
	 */
	private String tren_Kategorija = "";
    /**
     * Indeks izbranih cen.
     */
	private int izbrana = 0;
	private boolean zeDodan = false;
	/**
	 * Keeps a second "not found" dialog from opening while one is showing; the dialog's OK button
	 * resets it.
	 */
	private boolean alertZePrikazan = false;
	/**
	 * Refreshed from preference "autoPrint" whenever an options item is selected.
	 */
	private boolean autoPrint = false;

	/**
	 * Records in preferences that the POS screen was left by writing "izhodIzPOS" as true, then
	 * lets the superclass tear the activity down.
	 */
	@Override
	protected void onDestroy() {		
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putBoolean("izhodIzPOS", true);
		editor.commit();
		
		super.onDestroy();
	}
	
	/**
	 * Registers for accelerometer events at UI rate, paired with the unregister in onPause, and
	 * applies the sl_SI locale again each time the screen returns.
	 */
	@Override
	protected void onResume() {

		sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		try {
			// A failure while switching the locale only shows a toast; the screen keeps running
			// with the old configuration.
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


	/**
	 * True for the large and xlarge screen size classes, since both compare at or above
	 * SCREENLAYOUT_SIZE_LARGE. This flag drives the layout, orientation, text size and keyboard
	 * hiding throughout the class.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Stops sensor updates, so a shake cannot raise the alarm while the screen is in the
	 * background, and turns Bluetooth off if it is on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		sensorMan.unregisterListener(this);
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// null on devices without Bluetooth
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
	}


	/**
	 * Sets up sensors, locale, theme, layout, preferences and listeners, then loads buttons,
	 * categories, payment methods and all priced articles, and starts with an empty basket through
	 * novPOS. The theme is set before setContentView because views take their styling from the
	 * theme in force when they are inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mAccel = 0.00f;
		// Both magnitudes start at standard gravity so that the first sensor reading produces a
		// delta near zero.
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
		
		// If no theme id can be read, the Light theme is stored and the activity is recreated, so
		// the next onCreate finds a stored value.
		try { 
			int mThemeId = (new DataContainer(POS_Narocilo.this)).getInt("mThemeId");
			(new DataContainer(POS_Narocilo.this)).saveInt("mThemeId", mThemeId);
			setTheme(mThemeId);
		} catch(Exception e){ 
			(new DataContainer(POS_Narocilo.this)).saveInt("mThemeId", R.style.AppTheme_Light);
			setTheme(R.style.AppTheme_Light); 
			recreate();
		}	  
		// Tablets get the wide layout with tab navigation; phones are locked to portrait and use
		// the compact layout.
		if (isTablet(this)) {
			setContentView(R.layout.soltetor_narocilo);      
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.soltetor_mala);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		
		// The TabHost is set up with a LocalActivityManager before any tab is added; any exception
		// here is swallowed.
		try {
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			LocalActivityManager mlam = new LocalActivityManager(this,false);
			mlam.dispatchCreate(savedInstanceState);      
			tabHost.setup(mlam);
		}catch(Exception e){}

		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		// Preference "sett_zaslon" keeps the screen on while this window is shown.
		if (app_preferences.getBoolean("sett_zaslon", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		final LinearLayout view = (LinearLayout) findViewById( R.id.soltetor_background0 );
		// Infers the soft keyboard state from how much of the root height the content view gives
		// up. With a root of 1200 px and a view of 700 px the difference of 500 exceeds 400, so
		// keyboardVisible becomes true; the keyboard menu item reads this flag.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {							
			@Override
			public void onGlobalLayout() {
				int heightDiff = view.getRootView().getHeight() - view.getHeight();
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
		// Marks the database write as failed until insertINTOdb stores "ok" after the server
		// confirms it.
		editor.putString("zapisVBazo", "napaka");
		editor.commit();
		
		// The selected price columns default to the first pair; addProduct, the search filter and
		// the receipt all read the article columns named here.
		izbranaCena_pcena = app_preferences.getString("izbranaCena_pcena", "arti_pce1");
		izbranaCena_mpc = app_preferences.getString("izbranaCena_mpc", "arti_mpc1");
		pe_ = app_preferences.getString("pe", "00");
		
		// selComp holds fields separated by "|". For "K|NAME|X", tmpnaziv is "NAME|X" and
		// tmpnaziv2 is "NAME". With no further "|", indexOf gives -1, substring(0, 0) yields an
		// empty tmpnaziv2, and the whole remainder is shown instead.
		String naziv = app_preferences.getString("selComp", "");
		String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1).trim();
		String tmpnaziv2 = tmpnaziv.substring(0, tmpnaziv.indexOf("|")+1).trim().replace("|", "").trim();
		
		// A name shorter than two characters falls back to the remainder after the first "|".
		if (tmpnaziv2.length()<2)
			getActionBar().setSubtitle(tmpnaziv + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase());
		else
			getActionBar().setSubtitle(tmpnaziv2 + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase());

		getActionBar().setTitle(getResources().getString(R.string.narocilo));
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.layout.background_header_light_green));

		int mThemeId = (new DataContainer(POS_Narocilo.this)).getInt("mThemeId");

		// Looks up the framework's own action bar title and subtitle views by resource name.
		int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		int action_bar_subtitle = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
		TextView tv1 = (TextView) findViewById(actionBarTitle);
		TextView tv2 = (TextView) findViewById(action_bar_subtitle);

		LinearLayout tab1 = (LinearLayout) findViewById(R.id.soltetor_background0);
		LinearLayout tab2 = (LinearLayout) findViewById(R.id.soltetor_background1);
		LinearLayout tab3 = (LinearLayout) findViewById(R.id.soltetor_background2);
		LinearLayout tab4 = (LinearLayout) findViewById(R.id.soltetor_background3);
		
		// send receives a ";"-separated text with the user name; the same call shape later carries
		// the running total and a closing message.
		new ArduinoConn().send(POS_Narocilo.this, " ;Danes z Vami:;" + Str_user.toUpperCase() + ";;" + getResources().getString(R.string.URLnanosoft) + ";");

		if ((new DataContainer(POS_Narocilo.this)).getInt("mThemeId") == R.style.AppTheme_Dark) { 
			setTheme(mThemeId);
			super.setTheme(mThemeId);            	
		} else {
			setTheme(mThemeId);
			super.setTheme(mThemeId);            	
		}
		// Keeps the system keyboard hidden; input comes from the on-screen keypad that onClick
		// handles.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// load wires the keypad and builds the basket header, because st_produktov is still 0 on
		// this first call.
		load();
		loadPlacilnaSredstva();
		loadKategorije();

		et_skupaj =(EditText) findViewById(R.id.et_skupaj);
		et_popust = (EditText) findViewById(R.id.et_popust);
		et_prejeto = (EditText) findViewById(R.id.et_prejeto);
		et_vracilo = (EditText) findViewById(R.id.et_vracilo);

		// A tap empties the received field so keypad digits start a new amount.
		et_prejeto.setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) { 
				et_prejeto.setText("");
			} 
		}); 
		
		// On the editor action the change is recomputed and both fields are rewritten with two
		// decimals and the euro sign. A blank or unparsable field leaves everything as it was, and
		// tablets also hide the keyboard.
		et_prejeto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 @Override
			 public boolean onEditorAction(TextView v, int actionId,
			   KeyEvent event) {
			
				 try {
					 Double vracilo = 0d;
					 Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
					 Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
						// The change is shown with its sign flipped, that is skupaj minus prejeto:
						// receiving 50.00 against a total of 37.80 shows -12.20 €.
						vracilo = prejeto - skupaj;
					 
					 et_vracilo.setText(String.format("%.2f", vracilo * -1) + " €");
					 et_prejeto.setText(String.format("%.2f", prejeto) + " €");
					 
					 if (isTablet(POS_Narocilo.this)) {
						 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						 imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
					 }
				 }
				 catch(Exception e) {}
				
				 return true;
			 }
			 });
		
		// Recomputes the change on every edit but, unlike the editor action, does not rewrite
		// et_prejeto, since setText there would fire this watcher again.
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
				 Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
				 Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
					vracilo = prejeto - skupaj;
				 
				 et_vracilo.setText(String.format("%.2f", vracilo * -1) + " €");
			 }
			 catch(Exception e) {}
			 }		
		});
		
		// A tap empties the discount field so keypad digits start a new percentage.
		et_popust.setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) { 
				et_popust.setText("");
			} 
		}); 
		
		// Gaining focus also empties the discount field, which covers focus moved without a tap.
		et_popust.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v.hasFocus()) {
					et_popust.setText("");
				}
			}
		});


		// POS_display holds the quantity and POS_displayArtikel the article text; both, and the
		// payment fields, block the system keyboard below.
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

		// Enter in the article field starts a search at once, whatever the text length, and
		// consumes the key; any other key returns false and is handled normally.
		POS_displayArtikel.setOnKeyListener(new View.OnKeyListener() {			
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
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

		
	// A tap empties the quantity field for a fresh number.
	display.setOnClickListener(new View.OnClickListener() { 
		@Override public void onClick(View v) { 
			display.setText("");
		} 
	}); 

	// The search icon runs the article search under the same length threshold as typing.
	ImageView imv_searchARTI = (ImageView) findViewById(R.id.imv_searchARTI);
	imv_searchARTI.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	zaznavanjeSpremembeVhodaArtikli();
        }
    });
	
	// The search icon next to the partner field runs the partner search.
	ImageView imv_searchPP = (ImageView) findViewById(R.id.imv_searchPP);
	imv_searchPP.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { 
        	zaznavanjeSpremembeVhodaPartnerji();
        }
    });
	
	
	// slika za barcode scannerju 
	final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
	// Toggles between entry modes 0 and 1, saves the choice and marks mode 1 with the highlighted
	// background. Entering mode 1 also clears focus from the TabHost and moves it to the article
	// field, where scanned text arrives.
	imv_scan.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) { 			
  		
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

	// 600 ms after creation the stored mode is applied: a saved 1 is reset to 0 and the button
	// clicked, so the click handler flips it back to 1 and applies the highlight and focus.
	imv_scan.postDelayed(new Runnable() {
		
		@Override
		public void run() { 
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.clearFocus();
			
			nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
			if (nacinVnosa == 1) {
				nacinVnosa=0;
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

	// With the header already built, this second load reaches the row branch of addProduct(0)
	// while no article rows exist yet; the exception that raises is swallowed inside load.
	load();
	// Loads every article with a price in the selected column through the same query as the typed
	// search.
	loadAllProducts();
	loadPlacilnaSredstva();
	loadKategorije();

	// Starts in the grid view: the grid panel and tabs are visible and the keypad rows hidden,
	// matching the initial true of pogledZaGostince.
	soltetor_linDesno2.setVisibility(View.VISIBLE);
	TableRow01.setVisibility(View.GONE);
	tableRow1.setVisibility(View.GONE);
	tableRow2.setVisibility(View.GONE);
	tableRow3.setVisibility(View.GONE);
	tableRow4.setVisibility(View.GONE);
	tabHost.setVisibility(View.VISIBLE);

    // Small top margin for the last keypad row in grid view; the gostinci menu toggle uses 50 in
    // the keypad view.
    TableRow.LayoutParams lp = new TableRow.LayoutParams();
    lp.setMargins(0, 2, 0, 0);       //nLeft, nTop, nRight, nBottom
    tableRow5.setLayoutParams(lp);      

	// Clears the basket area and shows the empty placeholder before the first article arrives.
	novPOS(); 
	}

    /**
     * Fetches all categories and rebuilds the tab strip: an all-articles tab first, then one tab
     * per category whose tag is the category name, so the tag can be compared with each article's
     * category. A result containing "error." only shows a connection toast.
     */
    private void loadKategorije(){
    	new Asyncer(){
			@Override
			public void onPostExecute(String s) {
				if ( !s.contains("error.") ) {
					ArrayList<ArrayList<String>> kat = new ArrayList<ArrayList<String>>();
					
					kat = new Parser().returnContentNoFilterJSON(s);
					
					kategorije = new ArrayList<String>();
					
					ArrayList<String> cp_tmp_captions = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new ArrayList<String>();
					cp_tmp_fields = new Parser().returnFieldsJSON(s);
					
					
					if ( pogledZaGostince ) {
						tabHost.setVisibility(View.VISIBLE);
					}
					else {
						tabHost.setVisibility(View.GONE);
					}
					// createTabContent sets tren_Kategorija when a tab's content is first created;
					// later switches go through the change listener further down.
					TabHost.TabSpec vsiArtikli = tabHost.newTabSpec( getResources().getString(R.string.VsiArtikli));
					vsiArtikli.setIndicator( getResources().getString(R.string.VsiArtikli) );
					vsiArtikli.setContent( new TabHost.TabContentFactory() {

						@Override
						public View createTabContent(String tag) {
							tren_Kategorija =  getResources().getString(R.string.VsiArtikli);
							return new TextView( POS_Narocilo.this  );
						}
					});
					tabHost.addTab(vsiArtikli);
					
					for ( int i = 0; i < kat.size(); i++ ){
						// The column position of "nazi" is looked up in the field list and used
						// for every row.
						kategorije.add( kat.get(i).get( cp_tmp_fields.indexOf("nazi") ) );
						
						try{
							TabHost.TabSpec spec = tabHost.newTabSpec( kat.get(i).get( cp_tmp_fields.indexOf("nazi") ) );
							spec.setIndicator(  kat.get(i).get( cp_tmp_fields.indexOf("nazi") ) );
							spec.setContent( new TabHost.TabContentFactory() {
								@Override
								public View createTabContent(String tag) {
									tren_Kategorija = tag.toString();
									return new TextView( POS_Narocilo.this  );
								}
							});
							// A tab that cannot be added is reported in a toast and skipped, and
							// the remaining categories still load.
							tabHost.addTab(spec);
						} catch ( Exception e ){
							Toast.makeText(POS_Narocilo.this, e.toString(), Toast.LENGTH_LONG).show();
						}
					}

					
					// Each tab switch stores the tag as the current category and redraws the grid
					// for it.
					tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
						@Override
						public void onTabChanged(String tag) {
							tren_Kategorija = tag.toString();
							loadProductsGostinci();
						}
					});
				}
				else {
					Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
			}
		}.execute( getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString( "licence", "" ) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db&table=kategorije&min=0&max=" + Integer.MAX_VALUE );
    	
    }
    
    /**
     * Fetches every payment method and keeps the plac_nazi column in server order; payDialog
     * offers them in that order.
     */
    private void loadPlacilnaSredstva() {
    	new Asyncer(){
			@Override
			public void onPostExecute(String s) {
				if ( !s.contains("error.") ) {
					ArrayList<ArrayList<String>> placSred = new ArrayList<ArrayList<String>>();
					
					placSred = new Parser().returnContentNoFilterJSON(s);
					
					placilnaSredstva = new ArrayList<String>();
					
					ArrayList<String> cp_tmp_captions = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new ArrayList<String>();
					cp_tmp_fields = new Parser().returnFieldsJSON(s);
					
					for ( int i = 0; i < placSred.size(); i++ ){
						// The column position of "plac_nazi" is looked up in the field list for
						// each row.
						placilnaSredstva.add( placSred.get(i).get( cp_tmp_fields.indexOf("plac_nazi") ) );
					}
				}
				else {
					Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
			}
		}.execute( getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString( "licence", "" ) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db&table=placilna_sredstva&min=0&max=" + Integer.MAX_VALUE );
    	
    }
    
    /**
     * Wires the keypad, print, add-partner and new-receipt buttons to this activity's onClick, and
     * fills seznamGumbov with every such button except the digits.
     */
    private void loadButtons() {
		seznamGumbov = new ArrayList<Button>();
		
		final Button tipkovnica_0 = (Button) findViewById( R.id.tipkovnica_0 );
		final Button tipkovnica_1 = (Button) findViewById( R.id.tipkovnica_1 );
		final Button tipkovnica_2 = (Button) findViewById( R.id.tipkovnica_2 );
		final Button tipkovnica_3 = (Button) findViewById( R.id.tipkovnica_3 );
		final Button tipkovnica_4 = (Button) findViewById( R.id.tipkovnica_4 );
		final Button tipkovnica_5 = (Button) findViewById( R.id.tipkovnica_5 );
		final Button tipkovnica_6 = (Button) findViewById( R.id.tipkovnica_6 );
		final Button tipkovnica_7 = (Button) findViewById( R.id.tipkovnica_7 );
		final Button tipkovnica_8 = (Button) findViewById( R.id.tipkovnica_8 );
		final Button tipkovnica_9 = (Button) findViewById( R.id.tipkovnica_9 );
		final Button tipkovnica_del = (Button) findViewById( R.id.tipkovnica_del );
		final Button tipkovnica_deljeno = (Button) findViewById( R.id.tipkovnica_deljeno );
		final Button tipkovnica_krat = (Button) findViewById( R.id.tipkovnica_krat );
		final Button tipkovnica_minus = (Button) findViewById( R.id.tipkovnica_minus );
		final Button tipkovnica_ok = (Button) findViewById( R.id.tipkovnica_ok );
		final Button tipkovnica_pika = (Button) findViewById( R.id.tipkovnica_pika );
		final Button tipkovnica_plus = (Button) findViewById( R.id.tipkovnica_plus );
		final Button tipkovnica_procent = (Button) findViewById( R.id.tipkovnica_procent );
		final Button tipkovnica_vejica = (Button) findViewById( R.id.tipkovnica_vejica );
		final Button tipkovnica_c = (Button) findViewById( R.id.tipkovnica_c );
		final Button tipkovnica_back = (Button) findViewById( R.id.tipkovnica_back );
		
		seznamGumbov.add(tipkovnica_del);
		seznamGumbov.add(tipkovnica_deljeno);
		seznamGumbov.add(tipkovnica_krat);
		seznamGumbov.add(tipkovnica_minus);
		seznamGumbov.add(tipkovnica_ok);
		seznamGumbov.add(tipkovnica_ok);
		seznamGumbov.add(tipkovnica_pika);
		seznamGumbov.add(tipkovnica_plus);
		seznamGumbov.add(tipkovnica_procent);
		seznamGumbov.add(tipkovnica_vejica);
		seznamGumbov.add(tipkovnica_c);
		seznamGumbov.add(tipkovnica_back);
		
		final Button print = (Button) findViewById( R.id.print );
		// Print stays disabled until an article is added; novPOS disables it again for each new
		// receipt.
		print.setEnabled(false);
		print.setBackgroundResource( R.layout.background_header_light_green );

		Button addPartner = (Button) findViewById( R.id.addPartner );
		Button novPOS = (Button) findViewById( R.id.novPOS );
		
		seznamGumbov.add(print);
		seznamGumbov.add(addPartner);
		seznamGumbov.add(novPOS);
		
		tipkovnica_0.setOnClickListener( this );
		tipkovnica_1.setOnClickListener( this );
		tipkovnica_2.setOnClickListener( this );
		tipkovnica_3.setOnClickListener( this );
		tipkovnica_4.setOnClickListener( this );
		tipkovnica_5.setOnClickListener( this );
		tipkovnica_6.setOnClickListener( this );
		tipkovnica_7.setOnClickListener( this );
		tipkovnica_8.setOnClickListener( this );
		tipkovnica_9.setOnClickListener( this );
		tipkovnica_del.setOnClickListener( this );
		tipkovnica_deljeno.setOnClickListener( this );
		tipkovnica_krat.setOnClickListener( this );
		tipkovnica_minus.setOnClickListener( this );
		tipkovnica_ok.setOnClickListener( this );
		tipkovnica_pika.setOnClickListener( this );
		tipkovnica_plus.setOnClickListener( this );
		tipkovnica_procent.setOnClickListener( this );
		tipkovnica_vejica.setOnClickListener( this );
		tipkovnica_c.setOnClickListener( this );
		tipkovnica_back.setOnClickListener( this );
		print.setOnClickListener( this );
		addPartner.setOnClickListener( this );
		novPOS.setOnClickListener( this );
		
	}
    
    /**
     * Rebuilds the partner autocomplete from the string stored under "partnerji". Each row becomes
     * name, second name or "/", address, postcode and town, tax number, code and tax-obligation
     * value, joined by " | ". insertINTOdb later splits the chosen text by these positions, so
     * this order is shared with it and with dodajPartnerja.
     */
    private void loadPartners() {
		//load partners
    	seznamPartnerjev = new ArrayList<String>();
    	
    	String st1_;
    	String st2_;
    	String st3_;
    	String st4_;
    	String st5_;
    	String st6_;
    	String st7_;
    	String st8_;
    	
    	st1_ = "part_ptts"; st2_ = "part_nazi_1"; st3_ = "part_nasl"; st4_ = "part_idddv"; st5_ = "part_ptti"; st6_ = "part_sifr"; st7_ = "part_ddvz"; st8_ = "part_nazi_2";
    	
    	// The stored answer is parsed three times, for captions, field names and rows.
    	String result = new DataContainer(this).getString( "partnerji" );
    	
    	partnerCaptions = new Parser().returnCaptionsJSON(result);
    	partnerFields = new Parser().returnFieldsJSON(result);
    	partnerData = new Parser().returnContentNoFilterJSON(result);
    	
    	numPartners = partnerData.size();
    	
    	
		String partner;
		
		for ( int i = 0; i < numPartners; i++ ){
			partner = "";
			
			// A second name that is missing, "null" or at most one character long becomes "/",
			// which insertINTOdb strips again, so every partner line keeps seven parts.
			String naziv2 = partnerData.get(i).get( partnerFields.indexOf(st8_) );
			if ( "null".equals(naziv2) || "".equals(naziv2) || " ".equals(naziv2) || naziv2 == null || naziv2.length() <= 1 ){
				naziv2 = "/";
			}
			else{
				naziv2 = naziv2.trim();
			}
			partner += partnerData.get(i).get( partnerFields.indexOf(st2_) );
			partner += "<br />" + naziv2;
			partner += "<br />" + partnerData.get(i).get( partnerFields.indexOf(st3_) );
			partner += "<br />" + partnerData.get(i).get( partnerFields.indexOf(st1_) ) + " " + partnerData.get(i).get( partnerFields.indexOf(st5_) );
			partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + partnerData.get(i).get( partnerFields.indexOf(st4_) );
			partner += "<br />" + getResources().getString(R.string.itemID) + " " + partnerData.get(i).get( partnerFields.indexOf(st6_) );
			partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + partnerData.get(i).get( partnerFields.indexOf(st7_) );
			// Html.fromHtml decodes entities only after the <br /> markers have become " | ", so
			// each entry stays on one line in the dropdown.
			seznamPartnerjev.add( Html.fromHtml( partner.replace("<br />", " | ") ).toString() );
		}

		
		// The partner field gets a fresh adapter over the rebuilt list.
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById( R.id.poslovniPartnerSearch );
		autoTW.setHint( getString(R.string.autoCompleteHintPodjetje) );
		
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, seznamPartnerjev);
		 
		autoTW.setAdapter( adapter1 );
		
		if ( isTablet(POS_Narocilo.this) ){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
		}
		
		autoTW.addTextChangedListener(new TextWatcher() {
			public void  onTextChanged (CharSequence s, int start, int before, int count){
				// Typing drops the adapter, so the dropdown only reappears after a new server
				// search supplies one.
				autoTW.setAdapter( null );
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		
		// A tap empties the field and clears TabHost focus so the partner field keeps it.
		autoTW.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				autoTW.setText("");
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus(); 
				
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		autoTW.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( !hasFocus ){
					if ( isTablet(POS_Narocilo.this) ){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
					}
				}
				
			}
		});
		
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// With a dropdown row highlighted, Enter copies it into the field with " | "
				// turned back into line breaks.
				int izbira = autoTW.getListSelection();
				if (izbira != AdapterView.INVALID_POSITION && autoTW.getAdapter() != null) {
					autoTW.setText(Html.fromHtml(((String) autoTW.getAdapter().getItem(izbira)).replace(" | ", "<br />")));
				}
				if ( isTablet(POS_Narocilo.this) ){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
				return true;
			}
		});
		
		// A picked partner fills the field as multi-line text; the pay step converts those line
		// breaks into "<br />" for the receipt and the database write.
		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				autoTW.setText( Html.fromHtml(((String) adapter1.getItem(arg2)).replace(" | ", "<br />") ) );
				autoTW.setAdapter( null );
				if ( isTablet(POS_Narocilo.this) ){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
			}
		});
	}
    
    /**
     * Keeps the soft keyboard from appearing for the given field.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        // From API 11 the field keeps a text input type but is only selectable, so it can take
        // focus and the text appended by the keypad without raising the keyboard; older versions
        // get TYPE_NULL.
        if (Build.VERSION.SDK_INT >= 11) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
    }
	
    /**
     * Fills the right-hand panel with a grid of article names for the selected category tab, or
     * shows a message when the list is empty or nothing matches. Grid positions map to
     * seznamArtiklovGostinci indexes through seznamArtiklovGostinciKategorije_idji, and a tap
     * passes that index to addProduct.
     */
    private void loadProductsGostinci() {
    	final LinearLayout soltetor_linDesno = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
		// Null or empty article names produce the no-articles message instead of a grid.
		if ( seznamArtiklovGostinci == null||  seznamArtiklovGostinci.size() == 0 ){
			soltetor_linDesno.removeAllViews();
			TextView tv_niArtiklov = new TextView( POS_Narocilo.this );
			tv_niArtiklov.setText(  Html.fromHtml(   "<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) +  "</b></h1>"  ) );
			tv_niArtiklov.setGravity( Gravity.CENTER );
			soltetor_linDesno.addView(tv_niArtiklov);
		}
		else{
			ArrayList<Item> gridArray = new ArrayList<Item>();
	        Bitmap homeIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.red_balloon);
	        Bitmap userIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.blue_balloon);
	        Bitmap userIcon2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.green_balloon);
	        
	        Bitmap trenBitmap;
	        
	        seznamArtiklovGostinciKategorije_idji = new ArrayList<Integer>();
	        
	        // Icons cycle by index: even is red, an odd multiple of 3 blue and any other odd
	        // green, so indexes 0 to 5 give red, green, red, blue, red, green.
	        for ( int i = 0; i < seznamArtiklovGostinci.size(); i++ ){
	        	// Outside the grid view nothing is collected, so the no-articles message below is
	        	// shown.
	        	if ( pogledZaGostince ){
	        		if ( i % 2 == 0 ){
	        			trenBitmap = homeIcon;
	        		}
	        		else{
	        			if ( i % 3 == 0 ){
	        				trenBitmap = userIcon;
	        			}
	        			else{
	        				trenBitmap = userIcon2;
	        			}
	        		}
	        		// The match ignores case; the all-articles tab lets every item through.
	        		if ( seznamArtiklovGostinciKategorije.get( i ).equalsIgnoreCase( tren_Kategorija ) || tren_Kategorija.equalsIgnoreCase(  getResources().getString(R.string.VsiArtikli) ) ){
	        			seznamArtiklovGostinciKategorije_idji.add( i );
	        			gridArray.add(new Item( trenBitmap, seznamArtiklovGostinci.get( i ) ));
	        		}
	        	}
	        }
	        
			final TableLayout layout = (TableLayout) findViewById(R.id.soltetor_background2);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflated grid layout is only attached when at least one item matched.
			View artikli_gostinci = inflater.inflate(R.layout.artikli_gostinci, null);
			
			if ( gridArray.size() == 0 ){
				soltetor_linDesno.removeAllViews();
				TextView tv_niArtiklov = new TextView( POS_Narocilo.this );
				tv_niArtiklov.setText(  Html.fromHtml(   "<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) +  "</b></h1>"  ) );
				tv_niArtiklov.setGravity( Gravity.CENTER );
				soltetor_linDesno.addView(tv_niArtiklov);
			}
			else{
				soltetor_linDesno.removeAllViews();
				soltetor_linDesno.addView(artikli_gostinci);
				
				GridView gridView = (GridView) artikli_gostinci.findViewById(R.id.gridView1);

				CustomGridViewAdapter customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
				gridView.setAdapter(customGridAdapter);
				// A tap adds the mapped article with the current quantity, beeps if sound is on
				// and enables print; any failure is ignored.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						try{
							trenID = seznamArtiklovGostinciKategorije_idji.get( position );
							
							addProduct( seznamArtiklovGostinciKategorije_idji.get( position ) );
							if ( jeZvok ){
								MediaPlayer mediaPlayer = MediaPlayer.create( POS_Narocilo.this, R.raw.beep_a );
								// Each beep player releases itself when playback ends.
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
								mediaPlayer.start();
							}
							
							Button print = (Button) findViewById( R.id.print );
							print.setEnabled(true);
							print.setBackgroundResource( R.layout.background_header_light_green );
						}
						catch ( Exception e ){
							
						}
					}
				});
			}

		}
    }


	/**
	 * Searches partners whose name, code or tax number starts with the typed text, once at least
	 * two characters are typed, and asks for up to 100 rows. An answer of "null" opens the
	 * add-partner dialog; any other non-error answer is stored under "partnerji" and shown through
	 * loadPartners.
	 */
	private void zaznavanjeSpremembeVhodaPartnerji() {

		AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		// Apostrophes become "-", so the typed text never adds a quote to the LIKE patterns.
		String currentText = autoTW.getText().toString().replace("'", "-");
		// Each typed % is sent encoded as %25 and an encoded % wildcard is appended, so "ab"
		// matches any value starting with ab; newlines are dropped.
		String filter = "part_nazi_1 like '" + currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'" + " OR part_sifr like '"
				+ currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'"
				+ " OR part_idddv like '" + currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'";
		// Pipes and spaces are percent-encoded after the filter is built, so the whole filter
		// travels as one query value.
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		System.out.println("LINKOUT = currentText: " + currentText);
		try {
			// Shorter text sends no request at all.
			if (currentText.length() >= 2) {
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {

						// A result containing "error." is treated as a lost connection.
						if (result.contains("error.")) {
							Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
							System.out.println("LINKOUT = " + result);
						} else {
							// The literal "null" means no partner matched, and the add form opens
							// directly.
							if (result.equalsIgnoreCase("null")) {
								System.out.println("LINKOUT = " + result);
								Toast.makeText(POS_Narocilo.this,
										"Partner še ni v bazi.", Toast.LENGTH_SHORT).show();
								dodajPartnerja();
							} else {
								DataContainer container = new DataContainer(POS_Narocilo.this);
								container.saveString("partnerji", result);
								loadPartners();
								try {
									autoTW.showDropDown();
								} catch (Exception e) {
								}
							}
						}

					}

				}.execute(getResources().getString(R.string.URLgetData) + "?f=1"
						+ "&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db" + "&table=partner&filter=" + filter
						+ "&min=" + 0 + "&max=" + 100);
			}

		} catch (Exception e) {
		}
	}


	/**
	 * Searches articles with a non-zero price in the selected column whose name, code or EAN
	 * starts with the typed text, stores the answer and reloads the lists. When the text looks
	 * like a scan, or mode 1 is on, the matching article is added directly. An answer of "null"
	 * marks the field red and shows a not-found dialog once.
	 */
	private void zaznavanjeSpremembeVhodaArtikli() {

		final String cenaMpc = izbranaCena_mpc;
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		// The old adapter is removed so stale matches are not offered while the search runs.
		autoTW.setAdapter((ArrayAdapter<String>) null);
		final String currentText = autoTW.getText().toString().replace("'", "-");
		// With column arti_mpc1 and text "ab" the filter reads arti_mpc1 != 0.00000 AND arti_mpc1
		// IS NOT NULL AND (arti_nazi like 'ab%25' OR arti_sifr like 'ab%25' OR arti_ean like
		// 'ab%25'); spaces then become %20.
		String filter = cenaMpc + " != 0.00000 AND " + cenaMpc
				+ " IS NOT NULL AND (arti_nazi like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "' OR " + "arti_sifr like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "' OR " + "arti_ean like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "')";
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		System.out.println("LINKOUT = currentText: " + currentText);
		int dolzina;
		// Mode 0 searches from 2 characters; any other mode waits for 11.
		if (nacinVnosa == 0) {
			dolzina = 2;
		} else {
			// pri vnosu črtne kode se išče šele od 11 znakov naprej
			dolzina = 11;
		}
		try {

			// Enter, flagged by the key listener, lets text of any length start the search.
			if (currentText.length() >= dolzina || enter) {
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {

						if (result.contains("error.")) {
							Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
							System.out.println("LINKOUT = " + result);
						} else {
							// The literal "null" means no article matched or none had a price in
							// the selected column.
							if (result.equalsIgnoreCase("null")) {
								System.out.println("LINKOUT = " + result);
								autoTW.setBackgroundResource(R.layout.okvir_red_border);
								autoTW.setHint("Artikel ni na voljo!");
								AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(POS_Narocilo.this);
								builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
								builderOPOZORILO.setCancelable(false);
								builderOPOZORILO.setMessage(Html
										.fromHtml("Artikel s kodo <b>" + autoTW.getText().toString().replace("'", "-")
												+ "</b> ni v bazi ali nima določene cene."));
								builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												autoTW.setText("");
												dialog.dismiss();
												alertZePrikazan = false;
											}
										});
								AlertDialog alertDialog2 = builderOPOZORILO.create();
								// The not-found dialog opens only if none is already showing.
								if (!alertZePrikazan) {
									alertDialog2.show();
									alertZePrikazan = true;
								}
							} else {

								autoTW.setBackgroundResource(R.layout.okvir);
								autoTW.setHint(getResources().getString(R.string.autoCompleteHintArtikel));
								DataContainer container = new DataContainer(POS_Narocilo.this);
								container.saveString("artikli", result);
								System.out.println("LINKOUT = " + result);
								// loadProducts appends the new rows to articleDataGlobal and
								// points the dropdown at this answer only.
								loadProducts();

								try {
									autoTW.showDropDown();
								} catch (Exception e) {
								}

								// Text of at least 11 characters, or mode 1, is treated as a scan:
								// the exact EAN is looked up and, with a single match or Enter,
								// added without a pick from the dropdown.
								if (currentText.length() >= 11 || nacinVnosa != 0) {
									autoTW.requestFocusFromTouch();

									int index;
									// Reads the field again, because it may have changed while the
									// request ran.
									String currentText = autoTW.getText().toString().replace("'", "-");
									index = -1;

									final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

									try {
										// Finds the first row whose arti_ean equals the text,
										// ignoring case, and resets the quantity to 1; the index
										// stays -1 when nothing matches, and any exception ends
										// the scan with the result so far.
										for (int k = 0; k < seznamArtiklovGlobal.size(); k++) {
											if (articleDataGlobal.get(k).get(articleFields.indexOf("arti_ean")).equalsIgnoreCase(currentText)
													) {
												// je to naš id
												index = k;
												POS_display.setText("1");
												break;
											}
										}
									} catch (Exception e) {
									}

									// Hides the keyboard, fully on tablets and only an implicitly
									// shown one on phones.
									trenID = index;
									// skrijemo tipkovnico
									if (isTablet(POS_Narocilo.this)) {
										InputMethodManager imm = (InputMethodManager) getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												autoTW.getWindowToken(), 0);
									} else {
										InputMethodManager imm = (InputMethodManager) getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												autoTW.getWindowToken(),
												InputMethodManager.HIDE_IMPLICIT_ONLY);
									}

									POS_display.setBackgroundResource(R.layout.okvir);

									try {
										// Adds directly when the dropdown holds exactly one entry
										// for a non-empty field, or on Enter.
										if (((autoTW.getAdapter().getCount() == 1) &&
												(autoTW.getText().toString().length() > 0))
												|| enter) {

											// Without an exact EAN match, the first dropdown
											// entry's position in seznamArtiklov is used as the
											// row.
											if (trenID == -1) {
												trenID = seznamArtiklov.indexOf(autoTW.getAdapter()
														.getItem(0));
											}

											addProduct(trenID);
											if (jeZvok) {
												MediaPlayer mediaPlayer = MediaPlayer
														.create(POS_Narocilo.this,
																R.raw.beep_a);
												mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
												mediaPlayer.start();
											}
											autoTW.requestFocus();
											Button print = (Button) findViewById(R.id.print);
											print.setEnabled(true);
											print.setBackgroundResource(R.layout.background_header_light_green);

											tabHost = (TabHost) findViewById(android.R.id.tabhost);

											tabHost.clearFocus();
											autoTW.requestFocusFromTouch();

											// polje se izprazni z zamikom, da se dodajanje prej zaključi
											autoTW.postDelayed(new Runnable() {
												@Override
												public void run() {
													autoTW.setText("");
													tabHost = (TabHost) findViewById(android.R.id.tabhost);
													tabHost.clearFocus();
													autoTW.requestFocusFromTouch();
												}
											}, 100);

										}
									} catch (Exception e) {
										// A null adapter or a failed add ends here and only
										// returns focus to the field.
										autoTW.requestFocus();

									}
									// The dropdown is shown again after the scan branch.
									autoTW.showDropDown();
								}
							}
						}

					}

				}.execute(getResources().getString(R.string.URLgetData) + "?f=1"
						+ "&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db" + "&table=artikli&filter=" + filter
						+ "&min=" + 0 + "&max=" + 100);
			}

		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException while starting the search is shown in a toast.
			Toast.makeText(POS_Narocilo.this, e.toString(),
					Toast.LENGTH_LONG).show();
			try {
				autoTW.showDropDown();
			} catch (Exception e2) {

			}
		}


	}


	/**
	 * Runs the same article query as the typed search with empty text, so each pattern is only the
	 * encoded wildcard and matches every article priced in the selected column, at most 100 rows.
	 * Because the text length here is 0, the scan branch runs only when nacinVnosa is not 0.
	 */
	private void loadAllProducts() {

		final String cenaMpc = izbranaCena_mpc;
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		autoTW.setAdapter((ArrayAdapter<String>) null);
		final String currentText = "";
		String filter = cenaMpc + " != 0.00000 AND " + cenaMpc
				+ " IS NOT NULL AND (arti_nazi like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "' OR " + "arti_sifr like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "' OR " + "arti_ean like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "')";
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		System.out.println("LINKOUT = currentText: " + currentText);

		try {


			new Asyncer() {
				@Override
				public void onPostExecute(String result) {

					// Error and "null" answers are handled as in the typed search.
					if (result.contains("error.")) {
						Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
						System.out.println("LINKOUT = " + result);
					} else {
						if (result.equalsIgnoreCase("null")) {
							System.out.println("LINKOUT = " + result);
							autoTW.setBackgroundResource(R.layout.okvir_red_border);
							autoTW.setHint("Artikel ni na voljo!");
							AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(POS_Narocilo.this);
							builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
							builderOPOZORILO.setCancelable(false);
							builderOPOZORILO.setMessage(Html
									.fromHtml("Artikel s kodo <b>" + autoTW.getText().toString().replace("'", "-")
											+ "</b> ni v bazi ali nima določene cene."));
							builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											autoTW.setText("");
											dialog.dismiss();
											alertZePrikazan = false;
										}
									});
							AlertDialog alertDialog2 = builderOPOZORILO.create();
							if (!alertZePrikazan) {
								alertDialog2.show();
								alertZePrikazan = true;
							}
						} else {

							autoTW.setBackgroundResource(R.layout.okvir);
							autoTW.setHint(getResources().getString(R.string.autoCompleteHintArtikel));
							DataContainer container = new DataContainer(POS_Narocilo.this);
							container.saveString("artikli", result);
							System.out.println("LINKOUT = " + result);
							loadProducts();

							try {
								autoTW.showDropDown();
							} catch (Exception e) {
							}

							// Only a non-zero mode reaches this branch; the field text read next
							// then decides the EAN match.
							if (currentText.length() >= 11 || nacinVnosa != 0) {
								autoTW.requestFocusFromTouch();

								int index;
								String currentText = autoTW.getText().toString().replace("'", "-");
								index = -1;

								final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

								try {
									for (int k = 0; k < seznamArtiklovGlobal.size(); k++) {
										if (articleDataGlobal.get(k).get(articleFields.indexOf("arti_ean")).equalsIgnoreCase(currentText)
												) {
											// je to naš id
											index = k;
											POS_display.setText("1");
											break;
										}
									}
								} catch (Exception e) {
								}

								trenID = index;
								// skrijemo tipkovnico
								if (isTablet(POS_Narocilo.this)) {
									InputMethodManager imm = (InputMethodManager) getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											autoTW.getWindowToken(), 0);
								} else {
									InputMethodManager imm = (InputMethodManager) getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											autoTW.getWindowToken(),
											InputMethodManager.HIDE_IMPLICIT_ONLY);
								}

								POS_display.setBackgroundResource(R.layout.okvir);

								try {
									if (((autoTW.getAdapter().getCount() == 1) &&
											(autoTW.getText().toString().length() > 0))
											|| enter) {

										if (trenID == -1) {
											trenID = seznamArtiklov.indexOf(autoTW.getAdapter()
													.getItem(0));
										}

										addProduct(trenID);
										if (jeZvok) {
											MediaPlayer mediaPlayer = MediaPlayer
													.create(POS_Narocilo.this,
															R.raw.beep_a);
											mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
											mediaPlayer.start();
										}
										autoTW.requestFocus();
										Button print = (Button) findViewById(R.id.print);
										print.setEnabled(true);
										print.setBackgroundResource(R.layout.background_header_light_green);

										tabHost = (TabHost) findViewById(android.R.id.tabhost);

										tabHost.clearFocus();
										autoTW.requestFocusFromTouch();

										// polje se izprazni z zamikom, da se dodajanje prej zaključi
										autoTW.postDelayed(new Runnable() {
											@Override
											public void run() {
												autoTW.setText("");
												tabHost = (TabHost) findViewById(android.R.id.tabhost);
												tabHost.clearFocus();
												autoTW.requestFocusFromTouch();
											}
										}, 100);

									}
								} catch (Exception e) {
									autoTW.requestFocus();

								}
								autoTW.showDropDown();
							}
						}
					}

				}

			}.execute(getResources().getString(R.string.URLgetData) + "?f=1"
					+ "&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db" + "&table=artikli&filter=" + filter
					+ "&min=" + 0 + "&max=" + 100);


		} catch (IllegalArgumentException e) {
			Toast.makeText(POS_Narocilo.this, e.toString(),
					Toast.LENGTH_LONG).show();
			try {
				autoTW.showDropDown();
			} catch (Exception e2) {

			}
		}


	}
	
	/**
	 * Parses the stored "artikli" answer, appends its rows to articleDataGlobal and rebuilds
	 * seznamArtiklov and the grid name and category lists from every row gathered so far, while
	 * the dropdown lists only this answer's rows. Column positions come from this answer alone and
	 * are applied to all rows. The listeners set here decide which row a picked entry adds.
	 */
	private void loadProducts() 
	{
		
		DataContainer container = new DataContainer(POS_Narocilo.this);
		String result = container.getString("artikli");
		seznamArtiklov = null;
		seznamArtiklov = new ArrayList<String>();
		ArrayList<String> seznamArtiklov2 = new ArrayList<String>();
		seznamArtiklovGostinci = new ArrayList<String>();
		seznamArtiklovGostinciKategorije = new ArrayList<String>();
		
		articleCaptions = new Parser().returnCaptionsJSON(result);
		articleFields = new Parser().returnFieldsJSON(result);
		articleData = new Parser().returnContentNoFilterJSON(result);
		// The global lists are created once and then grow across calls; novPOS empties
		// articleDataGlobal between receipts.
		if (seznamArtiklovGlobal == null)
		{
			seznamArtiklovGlobal = new ArrayList<String>();
			articleFieldsGlobal = new ArrayList<String>();
		}
		if (articleDataGlobal == null)
		{
			articleDataGlobal = new ArrayList<ArrayList<String>>();
		}
		
		String sifrKey = "arti_sifr";
		String nazivKey = "arti_nazi";
		String cenaKey = izbranaCena_mpc;
		String kategorijaKey = "arti_kategorija";
		
		// New rows go to the end of articleDataGlobal, so earlier row indexes, including those
		// stored in basket entries, stay valid.
		for (int i = 0; i < articleData.size(); i++)
		{
			articleDataGlobal.add(articleData.get(i));
		}
		
		numArticles = articleDataGlobal.size();
		
		// For a row with code A1, name Milk, EAN 123 and price 1.20 the string is "A1 | Milk |
		// 123, 1.20", the same text the dropdown shows, so indexOf on a picked item finds its row.
		for (int i = 0; i < numArticles; i++)
		{
			String artikel = "";
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf(sifrKey)) + " | ";
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf(nazivKey)) + " | ";
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf("arti_ean"));
			artikel += ", " + articleDataGlobal.get(i).get(articleFields.indexOf(cenaKey));
			seznamArtiklov.add(artikel);
			seznamArtiklovGostinci.add(articleDataGlobal.get(i).get(articleFields.indexOf(nazivKey)));
			seznamArtiklovGostinciKategorije.add(articleDataGlobal.get(i).get(articleFields.indexOf(kategorijaKey)));
			seznamArtiklovGlobal.add(artikel);
		}
		
		// The latest rows are listed again for the dropdown, and their names and categories are
		// appended a second time after the global ones.
		for (int i = 0; i < articleData.size(); i++)
		{
			String artikel = "";
			artikel += articleData.get(i).get(articleFields.indexOf(sifrKey)) + " | ";
			artikel += articleData.get(i).get(articleFields.indexOf(nazivKey)) + " | ";
			artikel += articleData.get(i).get(articleFields.indexOf("arti_ean"));
			artikel += ", " + articleData.get(i).get(articleFields.indexOf(cenaKey));
			seznamArtiklov2.add(artikel);
			seznamArtiklovGostinci.add(articleData.get(i).get(articleFields.indexOf(nazivKey)));
			seznamArtiklovGostinciKategorije.add(articleData.get(i).get(articleFields.indexOf(kategorijaKey)));
			seznamArtiklovGlobal.add(artikel);
		}

		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, seznamArtiklov2);

		ViewGroup rootView = (ViewGroup) ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0);
		autoTW.setAdapter(adapter);
		// A drop-down width of -1 is MATCH_PARENT, and the list is anchored below the quantity
		// field.
		autoTW.setDropDownWidth(-1);
		AutoCompleteTextView a = (AutoCompleteTextView) findViewById(R.id.POS_display);
		autoTW.setDropDownAnchor(a.getId());
		
		// A tap on the article field empties it, sets trenID to 0 and hides a keyboard on phones.
		autoTW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isTablet(POS_Narocilo.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				autoTW.setText("");
				trenID = 0;
				autoTW.requestFocus();
			}
		});
		
		// Enter maps the exact field text to its row through seznamArtiklov; the result is -1 when
		// the text is not a complete dropdown entry.
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				trenID = seznamArtiklov.indexOf(autoTW.getText().toString());
				((AutoCompleteTextView) findViewById(R.id.POS_display))
				.setBackgroundResource(R.layout.okvir);
				return true;
		  	}
		});
		
		// Typing drops the adapter, so the dropdown comes only from a new search, and focus is
		// pulled back from the TabHost after each change.
		autoTW.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				autoTW.requestFocusFromTouch();
				autoTW.setAdapter(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				autoTW.requestFocus();
			}

			@Override
			@SuppressLint("NewApi")
			public void afterTextChanged(Editable s) {
				autoTW.requestFocus();
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				autoTW.requestFocusFromTouch();
			}
		});
		
		// A picked entry has already replaced the field text, so indexOf finds its row; the
		// article is added with the current quantity and the field is cleared for the next item.
		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				trenID = seznamArtiklov.indexOf(autoTW.getText().toString());
				
				if (isTablet(POS_Narocilo.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}

				((AutoCompleteTextView) findViewById(R.id.POS_display))
						.setBackgroundResource(R.layout.okvir);

				try {
					// An empty field adds nothing; any exception only returns focus.
					if (autoTW.getText().toString().length() > 0) {
						addProduct(trenID);
						if (jeZvok) {
							MediaPlayer mediaPlayer = MediaPlayer.create(
									POS_Narocilo.this, R.raw.beep_a);
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
							mediaPlayer.start();
						}
						autoTW.requestFocus();
						Button print = (Button) findViewById(R.id.print);
						print.setEnabled(true);
						print.setBackgroundResource(R.layout.background_header_light_green);
						autoTW.setText("");
						autoTW.requestFocus();
						autoTW.setAdapter(null);
					}
				} catch (Exception e) {
					autoTW.requestFocus();
				}
				
				autoTW.requestFocus();
			}
		});
		
		// A tap on the quantity field empties it and restores its normal frame.
		final AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);
		kol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kol.setText("");
				if (!isTablet(POS_Narocilo.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				((AutoCompleteTextView) findViewById(R.id.POS_display))
				.setBackgroundResource(R.layout.okvir);
			}
		});

	}

	/**
	 * Wires the buttons and calls addProduct(0). On the first call st_produktov is 0, so only the
	 * header row is built; any exception from a later call, such as no article rows yet, is
	 * ignored.
	 */
	public void load() 
	{
		this.loadButtons();

		try {
			this.addProduct(0);
		} catch (Exception e) { 
			
		}
		
	}
	
	/**
	 * Adds the article at row id of articleDataGlobal with the quantity in POS_display, or on the
	 * first call builds only the header row. It draws the row, updates the tax bucket, running
	 * total and change, appends one entry to each parallel basket list, and attaches a tap handler
	 * for changing the quantity and a long-press handler for deleting. An empty quantity marks the
	 * field red and returns without changes.
	 */
	public void addProduct(int id) {
		LinearLayout linPOSHeader = (LinearLayout) findViewById(R.id.lin_lay_pos_header);
		
		LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
		
		final ScrollView scrl =(ScrollView) findViewById(R.id.scrollView2);
		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, (float) 1);

		String tab= "	";
		
		// removeView
		TextView tv = (TextView) linPOS.findViewById(77777777);
		// Removes the empty-basket placeholder that novPOS adds under id 77777777.
		linPOS.removeView(tv);
		// header - only first time
		if (st_produktov==0) {
			TableRow tr1 = new TableRow(this);
			
			tr1.setLayoutParams(llp);
			
			tr1.setBackgroundResource(R.layout.background_header_light_green);
			tr1.setGravity(Gravity.CENTER);
			
			// Six header cells with the column captions; phones use a smaller font.
			for(int i=0;i<6;i++) {
				String t=null;
				TextView pe = new TextView(this);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(3,3,3,3);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));

				if (i==0) {
					t=getResources().getString(R.string.sifraEAN);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==1) {
					t=getResources().getString(R.string.naziv2);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==2) {
					t=getResources().getString(R.string.quantity2);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==3) {
					t=getResources().getString(R.string.popustVproc); 
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==4) {
					t=getResources().getString(R.string.cenaDDV);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==5) {
					t=getResources().getString(R.string.znesekDDV);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				
				// manjsa pisava, ce naprava ni tablica
				if (!isTablet(this))
					pe.setTextSize(10);
				tr1.addView(pe);
			}
			// The header goes into its own container, so novPOS can clear the rows without losing
			// it.
			linPOSHeader.addView(tr1);
			
		} else {
			// other TRs
			// Create a new row to be added.
			TableRow tr2 = new TableRow(this);
			tr2.setLayoutParams(llp);
			tr2.setGravity(Gravity.CENTER);
			AutoCompleteTextView kol = (AutoCompleteTextView)findViewById(R.id.POS_display);
			// An empty quantity field turns red and nothing is added or counted.
			if (kol.getText().length()==0) {
				AutoCompleteTextView POS_display = (AutoCompleteTextView)findViewById(R.id.POS_display);
				POS_display.setBackgroundResource(R.layout.okvir_red);	
				return;
			} else {
				AutoCompleteTextView POS_display = (AutoCompleteTextView)findViewById(R.id.POS_display);
				POS_display.setBackgroundResource(R.layout.okvir);
				// The quantity must be a whole number here; a value such as 1.5 makes
				// Integer.parseInt throw out of addProduct. It is parsed again as a double for the
				// amounts below.
				trenKOL = Integer.parseInt(kol.getText().toString());
			}
			
			// nov linLayout - ker bomo za en ean vec vrstic 
			LinearLayout linArtikel = new LinearLayout(this);
			linArtikel.setLayoutParams(llp);
			linArtikel.setGravity(Gravity.CENTER);
			linArtikel.setOrientation(LinearLayout.VERTICAL);

			// Alternating backgrounds follow the parity of st_produktov.
			if(st_produktov%2==0) {
				linArtikel.setBackgroundResource(R.layout.background_light);
			} else {
				linArtikel.setBackgroundResource(R.layout.background_2_light);
			}

			// The price columns follow the current selection, so the same article can have a
			// different price after a price switch.
			String st1_="arti_sifr", st2_="arti_nazi", st4_=izbranaCena_mpc, st5_="arti_pe", st6_="arti_davo", st7_=izbranaCena_pcena;
			
			StringBuilder artikel_row = new StringBuilder();
			StringBuilder artikel_row_param = new StringBuilder();
			StringBuilder artikel_row_raw = new StringBuilder();
			
			String artiNaziv="", naziv="", artiEAN="";
			// Every read uses positions from articleFields; a missing column gives index -1, and
			// get(-1) throws out of addProduct.
			String artiSifra = articleDataGlobal.get(id).get(articleFields.indexOf(st1_));
			artiNaziv = articleDataGlobal.get(id).get(articleFields.indexOf(st2_));
			artiEAN = articleDataGlobal.get(id).get(articleFields.indexOf("arti_ean"));
			artiCena = articleDataGlobal.get(id).get(articleFields.indexOf(st4_));
			
			// za davek
			String s1 = articleDataGlobal.get(id).get(articleFields.indexOf(st5_));
			String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf(st6_));
			String arti_pcena = articleDataGlobal.get(id).get(articleFields.indexOf(st7_));

			AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

			// osnova in davek glede na davcno stopnjo artikla
			if (arti_davo.contains(getResources().getString(R.string.ddv1))) {
				// The rate string is tested against the ddv1, ddv2 and ddv3 resources in that
				// order, and the first match wins. The base is amount / (1 + rate / 100): for
				// arti_davo "22.00000", price 12.20 and quantity 2, znesek is 24.40, the base
				// 20.00 and the tax 4.40. A rate matching none of them goes into no bucket.
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				
				Double znesek = Double.valueOf(Double.parseDouble(Html.fromHtml(artiCena).toString()))* trenKOL;
				Double cena_brez_ddv = (znesek / (1+Double.parseDouble(arti_davo)/100));
				
				sum_osnova22 += cena_brez_ddv;
				sum_davek22 += znesek - cena_brez_ddv;
			} else if (arti_davo.contains(getResources().getString(R.string.ddv2))) {
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				
				Double znesek = Double.valueOf(Double.parseDouble(Html.fromHtml(artiCena).toString()))* trenKOL;
				Double cena_brez_ddv = (znesek / (1.0+Double.parseDouble(arti_davo)/100));
				
				sum_osnova95 += cena_brez_ddv;
				sum_davek95 += znesek - cena_brez_ddv;
			} else if (arti_davo.contains(getResources().getString(R.string.ddv3))) { 
				// 0% davek (DDV 3)
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				
				Double znesek = Double.valueOf(Double.parseDouble(Html.fromHtml(artiCena).toString()))* trenKOL;
				Double cena_brez_ddv = (znesek / (1+Double.parseDouble(arti_davo)/100));
				
				sum_osnova00 += cena_brez_ddv;
				sum_davek00 += znesek - cena_brez_ddv;
			}

			// Six cells: j 0 builds the separate name line, 2 the quantity, 3 a fixed 0.00
			// discount, 4 the price and 5 the amount. Ids 1 to 5 let the row handlers read the
			// values back with findViewById.
			for(int j=0;j<6;j++) {
				TextView pe = new TextView(this);
				pe.setTextSize(16);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(10,10,10,10);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));

				// font 16 ostane samo na tabletih
				if (!isTablet(this))
					pe.setTextSize(10);

				// sifra - naziv - ean
				if(j==0||j==1) {
					// new TR
					TableRow trNazivArtikla = new TableRow(this);
					trNazivArtikla.setLayoutParams(llp);
					trNazivArtikla.setGravity(Gravity.CENTER);


					TextView NazivArtikla = new TextView(this);
					// Id 1 marks the name line for the edit and delete handlers.
					NazivArtikla.setId(1);
					listTextviews.add(NazivArtikla);
					NazivArtikla.setLayoutParams(llp);
					NazivArtikla.setPadding(10,10,10,10);
					NazivArtikla.setTextSize(20);
					NazivArtikla.setGravity(Gravity.LEFT);
					NazivArtikla.setTextColor(Color.parseColor(textColor));

					if (!isTablet(this))
						NazivArtikla.setTextSize(10);
					
					if(j==0) {
						// The name line reads "sifra - naziv - ean"; the edit handler turns " - "
						// back into " | " to find the article in seznamArtiklovGlobal.
						naziv += Html.fromHtml(artiSifra +" - "+artiNaziv+" - "+artiEAN);
						NazivArtikla.setText(Html.fromHtml("<b>"+naziv+"</b>"));
						artikel_row.append(""+Html.fromHtml(naziv)+";");
						
						artikel_row_param.append(""+Html.fromHtml(naziv)+";");
						artikel_row_raw.append(""+Html.fromHtml(naziv)+";");
						
						trNazivArtikla.addView(NazivArtikla);
						linArtikel.addView(trNazivArtikla);
					}
				}

				// The quantity is shown as a double, for example 2.0, and the same text enters the
				// raw entry, which the delete handler must reproduce.
				if (j==2) {
					pe.setText(Html.fromHtml(String.valueOf(trenKOL)));
					pe.setId(2);
					artikel_row.append(tab+""+tab+tab+Html.fromHtml(String.valueOf(trenKOL)+tab));
					
					artikel_row_param.append(""+Html.fromHtml(String.valueOf(trenKOL))+";");
					artikel_row_raw.append(""+Html.fromHtml(String.valueOf(trenKOL))+";");
				}
				if (j==3) {
					pe.setText(Html.fromHtml("0.00"));
					pe.setId(3);
				}
				if (j==4) {
					pe.setText(Html.fromHtml(artiCena));
					pe.setId(4);
					artikel_row.append(tab+""+Html.fromHtml(artiCena)+tab);
					
					artikel_row_param.append(""+Html.fromHtml(artiCena)+";");
					artikel_row_raw.append(""+Html.fromHtml(artiCena)+";");
				}	
				if (j==5) {
					try {
						// The amount is unit price times quantity; a price that is not a number
						// lands in the catch, which shows a toast, clears the article field and
						// returns before the row is attached or any basket list grows.
						trenKOL = Double.parseDouble(POS_display.getText().toString());						
						Double znesek = Double.valueOf(Double.parseDouble(Html.fromHtml(artiCena).toString()))* trenKOL;

						pe.setText(Html.fromHtml(znesek.toString()));
						
						pe.setId(5);
						// znesekBrezPopusta follows new items only after the first print press has
						// captured it.
						skupaj += znesek;
						if (popustZeUpostevan) {
							znesekBrezPopusta += znesek;
						}
						// pod vsako postavko je tudi prikazano skupno za placilo
						EditText et_skupaj = (EditText)findViewById(R.id.et_skupaj);
						EditText et_popust = (EditText)findViewById(R.id.et_popust);
						EditText et_prejeto = (EditText)findViewById(R.id.et_prejeto);
						EditText et_vracilo = (EditText)findViewById(R.id.et_vracilo);

						// The total under the list is rewritten after every item.
						et_skupaj.setText((""+String.format("%.2f", skupaj))+" \u20AC");
						
						new ArduinoConn().send(this," ;Znesek za placilo;"+(""+String.format("%.2f", skupaj))+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";");

						// seznamKosarica's entry ends with the running total after this item, not
						// with the item's own amount.
						artikel_row.append(Html.fromHtml((""+String.format("%.2f", skupaj))+" \u20AC"));
						
						// The Param entry carries the amount with two decimals, the Raw entry the
						// unformatted value.
						artikel_row_param.append(Html.fromHtml(""+String.format("%.2f", znesek)));
						artikel_row_raw.append(Html.fromHtml(""+znesek.toString()));
					} catch(Exception e1) {
						Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
						AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView)findViewById(R.id.POS_displayArtikel);
						POS_displayArtikel.setText("");
						return;
					}

				}				
				tr2.addView(pe);
			}
			linArtikel.addView(tr2);
			linPOS.addView(linArtikel);

			AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView)findViewById(R.id.POS_displayArtikel);
			POS_displayArtikel.requestFocus();
			// nastavljen fokus na vnos nove sifre artikla
			seznamArtiklov_nazivi.add(POS_displayArtikel.getText().toString());

			// The entry starts with the row index and "|", which insertINTOdb reads back to look
			// up each article's columns.
			seznamKosarica.add(id+"|"+artikel_row.toString());
			seznamKosaricaParam.add(artikel_row_param.toString());
			seznamKosaricaRaw.add(artikel_row_raw.toString());
			// shranimo se davek in pcena v to tabelo
			seznamKosaricaIzracun.add(artikel_row_raw.toString()+";"+arti_davo+";"+arti_pcena);
			
			// kol still holds the integer text parsed above, so this matches the quantity used for
			// the amounts.
			seznamKolicinArtiklov.add(Integer.parseInt(kol.getText().toString()));
			
			Double.valueOf(trenKOL);
			// preracun vracila glede na prejeti znesek
			try
			{
				// The change is recomputed against the new total; a received field that does not
				// parse only shows the exception in a toast.
				Double vracilo = Double.valueOf(0);
				Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko
				Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko

				vracilo = prejeto - skupaj;

				et_vracilo.setText(""+String.format("%.2f", (vracilo * -1))+" \u20AC");
				et_prejeto.setText(""+String.format("%.2f", prejeto)+" \u20AC");
				if (isTablet(POS_Narocilo.this)) {
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(),0);
				}
			}
			catch(Exception e1)
			{
				Toast.makeText(POS_Narocilo.this, e1.toString(), Toast.LENGTH_SHORT).show();
			}

			// A tap switches to quantity-edit mode: the list, the totals, the partner and article
			// fields and every button in seznamGumbov are disabled, the quantity field is emptied
			// and focused, and OK is temporarily rewired to replace this row.
			linArtikel.setOnClickListener(new View.OnClickListener() { // tapnemo na artikel
				@Override
				public void onClick(final View v) {
					
					AutoCompleteTextView POS_display1 = (AutoCompleteTextView) findViewById(R.id.POS_display);
					final AutoCompleteTextView POS_displayArtikel1 = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					final AutoCompleteTextView POS_poslovniPartnerSearch1 = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
					final ScrollView seznam = (ScrollView)findViewById(R.id.scrollView2);

					seznam.setEnabled(false);
					final EditText et_skupaj1 = (EditText)findViewById(R.id.et_skupaj);
					final EditText et_popust1 = (EditText)findViewById(R.id.et_popust);
					final EditText et_prejeto1= (EditText)findViewById(R.id.et_prejeto);
					final EditText et_vracilo1 = (EditText)findViewById(R.id.et_vracilo);

					et_skupaj1.setEnabled(false);
					et_popust1.setEnabled(false);
					et_prejeto1.setEnabled(false);
					et_vracilo1.setEnabled(false);
					POS_poslovniPartnerSearch1.setEnabled(false);
					POS_displayArtikel1.setEnabled(false);
					
					POS_display1.setText(""); 
					POS_display1.requestFocus();
					
					for (int i=0; i<seznamGumbov.size(); i++) {
						Button btn = seznamGumbov.get(i);
						btn.setEnabled(false);
					}
					
					// The digit keys stay enabled, so the new quantity is typed on the keypad
					// before OK is pressed.
					final Button btn_ok = (Button) findViewById(R.id.tipkovnica_ok);
						btn_ok.setEnabled(true);
						// The temporary handler first restores every control and hands OK back to
						// this activity, so the screen is unlocked even if the replacement below
						// fails.
						btn_ok.setOnClickListener(new View.OnClickListener() { //spremenim funkcijo za gumb OK
							@Override
							public void onClick(View btnView) {
								ScrollView seznam = (ScrollView)findViewById(R.id.scrollView2);

								seznam.setEnabled(true);
								et_skupaj1.setEnabled(true);
								et_popust1.setEnabled(true);
								et_prejeto1.setEnabled(true);
								et_vracilo1.setEnabled(true);
								POS_poslovniPartnerSearch1.setEnabled(true);
								POS_displayArtikel1.setEnabled(true);

								for (int i=0; i<seznamGumbov.size(); i++) {
									Button btn = seznamGumbov.get(i);
									btn.setEnabled(true);

								}		
								// tudi gumb ok damo nazaj na zacetni dogodek
						        btn_ok.setOnClickListener(POS_Narocilo.this);
						        // vse podatke o artiklu dobimo v kliknjenem objektu
								TextView tv_naziv = (TextView) v.findViewById(1);
								TextView tv_kol = (TextView) v.findViewById(2);
								TextView view = (TextView) v.findViewById(3);
								TextView tv_cena = (TextView) v.findViewById(4);
								TextView tv_znesek = (TextView) v.findViewById(5);
								// Builds "sifra | naziv | ean, kol, cena, znesek" for the article
								// field, and without quantity and amount the seznamArtiklov-style
								// text used to search seznamArtiklovGlobal.
								String trenutnaVrsticaArtikla = Html.fromHtml(
										tv_naziv.getText().toString().replace(" - ", " | ")+", "+tv_kol.getText().toString()+", "+tv_cena.getText().toString()+", "+tv_znesek.getText().toString()
										).toString();
								String trenutnaVrsticaArtiklaBrezZneska = Html.fromHtml(
										tv_naziv.getText().toString().replace(" - ", " | ")+", "+tv_cena.getText().toString()
										).toString();
								POS_displayArtikel1.setText(trenutnaVrsticaArtikla);
								// poiscemo index trenutnega artikla v seznamu vseh artiklov
								for (int i=0; i<seznamArtiklovGlobal.size();i++) {
									// The loop does not stop at a match, so the last matching
									// index ends up in trenID.
									if (seznamArtiklovGlobal.get(i).equalsIgnoreCase(trenutnaVrsticaArtiklaBrezZneska)) {
										trenID = i;

									}
								}	
								try {
									// preverimo, da je neko besedilo notri
									if (POS_displayArtikel1.getText().toString().length()>0) {
										System.out.println("SPREMEMBA: "+"(trenID) :"+trenutnaVrsticaArtikla);

										// The rate comes from the row this handler was created
										// for, id, not from trenID.
										String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));
										// odstejemo osnovo in davek artikla
										if (arti_davo.contains(getResources().getString(R.string.ddv2))) {
											// Removes the old amount from its bucket: 21.90 /
											// 1.095 gives a base of 20.00 and tax of 1.90, and
											// 24.40 / 1.22 gives 20.00 and 4.40.
											Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))/1.095;
											Double davek95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))-osnova95TrenArtikla;
											sum_osnova95=sum_osnova95-osnova95TrenArtikla;
											sum_davek95=sum_davek95-davek95TrenArtikla;
										}									
										if (arti_davo.contains(getResources().getString(R.string.ddv1))) {
											Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))/1.22;
											Double davek22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))-osnova22TrenArtikla;
											sum_osnova22=sum_osnova22-osnova22TrenArtikla;
											sum_davek22=sum_davek22-davek22TrenArtikla;										
										}

										// Next, " | " becomes " - " and ", " becomes ";", which
										// rebuilds the seznamKosaricaRaw text
										// "naziv;kol;cena;znesek"; the index found there is
										// removed from every parallel list.
										System.out.println("SPREMEMBA : "+seznamArtiklovGlobal.get(seznamArtiklovGlobal.indexOf(trenutnaVrsticaArtiklaBrezZneska)));
										// v kosarici poiscemo index artikla
										int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrsticaArtikla.replace(" | ", " - ").replace(", ", ";")); 
										
										// tu samo odstranimo iz seznamov
										seznamKosarica.remove(st_kosarica);
										seznamKosaricaParam.remove(st_kosarica);
										seznamKosaricaRaw.remove(st_kosarica);
										seznamKosaricaIzracun.remove(st_kosarica);
										System.out.println("SPREMEMBA bri\u0161em seznamKolicinArtiklov: "+seznamKolicinArtiklov.get(st_kosarica));
										seznamKolicinArtiklov.remove(st_kosarica);
										
										seznamArtiklov_nazivi.remove(st_kosarica);
																			
										izbranZaIzbris = st_kosarica;
										
										// The row view leaves the list.
										linPOS.removeView(v);
										if (jeZvok) {
											MediaPlayer mp = MediaPlayer.create(POS_Narocilo.this, R.raw.beep_a);
											mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
											mp.start();
										}
										
										POS_displayArtikel1.requestFocus();
										POS_displayArtikel1.setText("");
										
										// The old amount leaves the total before the article is
										// added again.
										Double znesek = Double.parseDouble(tv_znesek.getText().toString());
										skupaj -= znesek;
										et_skupaj1.setText((""+String.format("%.2f", skupaj))+" \u20AC");
										
										new ArduinoConn().send(POS_Narocilo.this," ;Znesek za placilo;"+(""+String.format("%.2f", skupaj))+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";");
										try
										{
											Double vracilo = Double.valueOf(0);
											Double prejeto = Double.parseDouble(et_prejeto1.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko
											Double skupaj = Double.parseDouble(et_skupaj1.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko

											vracilo = prejeto - skupaj;
											
											et_vracilo1.setText(""+String.format("%.2f", (vracilo * -1))+" \u20AC");
											et_prejeto1.setText(""+String.format("%.2f", prejeto)+" \u20AC");
											if (isTablet(POS_Narocilo.this)) {
												InputMethodManager imm = (InputMethodManager)getSystemService(
													      Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(et_prejeto1.getWindowToken(),0);
											}
										}
										catch(Exception e1)
										{
											Toast.makeText(POS_Narocilo.this, e1.toString(), Toast.LENGTH_SHORT).show();
										}
										// Re-adds the same article with the quantity now typed
										// into the emptied quantity field; it lands at the end of
										// the basket.
										addProduct(id);
										
										final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
										// 500 ms later the stored entry mode is applied again, the
										// same way as at start-up.
										imv_scan.postDelayed(new Runnable() {
											@Override
											public void run() {
												tabHost = (TabHost) findViewById(android.R.id.tabhost);
												tabHost.clearFocus();
												 
												// preberem preference
												    nacinVnosa= app_preferences.getInt("nacinVnosa", 1);
												    
												    if (nacinVnosa==1) {
												    	nacinVnosa=0;
												    	imv_scan.performClick();
											    	}

											}
										}, 500);

									} // ce je res notri besedilo
								} catch(Exception e) {
									// Any failure shows the incomplete-data toast and clears the
									// article field.
									Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
									POS_displayArtikel1.setText("");
								}

							}
						});
					}
			});

			// A long press asks for confirmation, then hides the row and removes its entry from
			// every parallel basket list, from the tax bucket and from the total.
			linArtikel.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {

					AlertDialog alertDialog = new AlertDialog.Builder(POS_Narocilo.this).create();
					alertDialog.setTitle(getResources().getString(R.string.brisanje));
					alertDialog.setMessage(getResources().getString(R.string.izbrisArtikla));

					alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								TextView tv_naziv = (TextView) v.findViewById(1);
								TextView tv_kol = (TextView) v.findViewById(2);
								TextView view = (TextView) v.findViewById(3);
								TextView tv_cena = (TextView) v.findViewById(4);
								TextView tv_znesek = (TextView) v.findViewById(5);
								// Rebuilds "naziv;kol;cena;znesek" exactly as stored in
								// seznamKosaricaRaw to find the entry's index.
								String trenutnaVrstica = Html.fromHtml(
										tv_naziv.getText().toString()+";"+tv_kol.getText().toString()+";"+tv_cena.getText().toString()+";"+tv_znesek.getText().toString()
										).toString();
								
								String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));

								// Only the literal rate "9.50000" goes to the 9.5 bucket; every
								// other rate is taken out of the 22 bucket. The base is amount /
								// 1.095 and the tax base * 0.095, so 21.90 gives 20.00 and 1.90.
								if (arti_davo.equalsIgnoreCase("9.50000")) {
									Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))/1.095;
									Double davek95TrenArtikla = osnova95TrenArtikla*0.095;
									sum_osnova95=sum_osnova95-osnova95TrenArtikla;
									sum_davek95=sum_davek95-davek95TrenArtikla;
								} else {
									Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))/1.22;
									Double davek22TrenArtikla = osnova22TrenArtikla*0.22;
									sum_osnova22=sum_osnova22-osnova22TrenArtikla;
									sum_davek22=sum_davek22-davek22TrenArtikla;
								}

								// v kosarici poiscemo index artikla
								int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrstica); 

								// The row is hidden rather than removed from the list container.
								v.setVisibility(View.GONE);
								
								// tu samo odstranimo iz seznamov
								seznamKosarica.remove(st_kosarica);
								seznamKosaricaParam.remove(st_kosarica);
								seznamKosaricaRaw.remove(st_kosarica);
								seznamKosaricaIzracun.remove(st_kosarica);
								seznamKolicinArtiklov.remove(st_kosarica);
								
								seznamArtiklov_nazivi.remove(st_kosarica);
																	
								izbranZaIzbris = st_kosarica;
								
								// The removed amount comes off the running total, and the total
								// field and change are refreshed.
								Double znesek = Double.parseDouble(tv_znesek.getText().toString());
								skupaj -= znesek;
								EditText et_skupaj1 = (EditText)findViewById(R.id.et_skupaj);
								et_skupaj1.setText((""+String.format("%.2f", skupaj))+" \u20AC");
								
								new ArduinoConn().send(POS_Narocilo.this," ;Znesek za placilo;"+(""+String.format("%.2f", skupaj))+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";");
								try
								{
									Double vracilo = Double.valueOf(0);
									Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko
									Double skupaj = Double.parseDouble(et_skupaj1.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko

									vracilo = prejeto - skupaj;
									et_vracilo.setText(""+String.format("%.2f", (vracilo * -1))+" \u20AC");
									et_prejeto.setText(""+String.format("%.2f", prejeto)+" \u20AC");
									if (isTablet(POS_Narocilo.this)) {
										InputMethodManager imm = (InputMethodManager)getSystemService(
											      Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(),0);
									}
								}
								catch(Exception e1)
								{}
								
								final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
								imv_scan.postDelayed(new Runnable() {
									@Override
									public void run() {
										tabHost = (TabHost) findViewById(android.R.id.tabhost);
										tabHost.clearFocus();
										 
										// preberem preference
										    nacinVnosa= app_preferences.getInt("nacinVnosa", 1);
										    
										    if (nacinVnosa==1) {
										    	nacinVnosa=0;
										    	imv_scan.performClick();
											}

									}
								}, 500);

							} catch(Exception e) {
								Toast.makeText(POS_Narocilo.this, e.toString(), Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alertDialog.setIcon(R.drawable.ic_menu_delete);
					alertDialog.show();

					return true; //mora biti za true, ker drugace, se tudi OnClickListener hkrati klice
				}
			});

			// After layout, scrolls to the newest row and returns focus to the article field.
			scrl.post(new Runnable() {
				@Override
				public void run() {
					scrl.fullScroll(ScrollView.FOCUS_DOWN);
					AutoCompleteTextView POS_displayArtikel1 = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					POS_displayArtikel1.requestFocus();
				}
			});

		}

		// Counts the header and each added row; the early returns above skip this.
		st_produktov++;

		AutoCompleteTextView POS_display = (AutoCompleteTextView)findViewById(R.id.POS_display);
		// The quantity resets to 1 for the next article.
		POS_display.setText("1");

		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.requestFocusFromTouch();
		POS_displayArtikel.setText("");

	} //konec addProduct

    /* /// ZA NASTAVLJANJE POKAZNIH PISAV */
    public void setFontSize(Context con2) {
        // Applies the stored "globalFont" size to every tracked cell. reload is set inside the
        // loop, so recreate runs only when no cells exist yet and reload was still false.
        int globSize = new DataContainer(this).getInt("globalFont");
        for (int i = 0; i < listTextviews.size(); i++) {
            TextView tv = listTextviews.get(i);
            tv.setTextSize(globSize);
            tv.invalidate();
            reload = true;
        }
        if (!reload) {
            recreate();
            reload = true;
        }
    }

    /**
     * Ponastavimo POS pred novim vpisom podatkov
     */
    private void novPOS() {
        // Clearing the rows and adding the placeholder with id 77777777 lets addProduct remove it
        // again when the first article arrives. st_produktov is not reset, and the header lives in
        // its own container, so the header row stays.
        AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
        LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
        linPOS.removeAllViews();
        TextView tv = new TextView(this);
        tv.setTextSize(20);
        tv.setPadding(0, 30, 0, 0);
        tv.setId(77777777);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getResources().getString(R.string.seznamArtiklovPrazen));
        linPOS.addView(tv);

        /// PARTNER SEARCH BOX
        AutoCompleteTextView autoTW = (AutoCompleteTextView)findViewById(R.id.poslovniPartnerSearch);

        /// DISPLAY I
        AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
        display.setText("1");
        POS_displayArtikel.setText("");
        /// POSLOVNI PARTNER
        autoTW.setText("");

        /// PLAČILO
        Button print = (Button) findViewById(R.id.print);
        // Print is disabled until the next article is added.
        print.setEnabled(false);
        print.setBackgroundResource(R.layout.background_header_light_green);

        /// SPREMENLJIVKE
        EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
        EditText et_popust = (EditText) findViewById(R.id.et_popust);
        EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
        EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);
        et_skupaj.setText("0,00 €");
        et_popust.setText("0.00");
        et_prejeto.setText("0,00 €");
        et_vracilo.setText("0,00 €");
        // The discount state resets, so the next print captures a fresh pre-discount total.
        popustZeUpostevan = false;
        /// NASTAVIMO VREDNOSTI NA PRVOTNE
        skupaj = 0.0;
        trenID = 0;
        trenKOL = 1.0;
        sum_osnova22 = 0.0;
        sum_osnova95 = 0.0;
        sum_osnova00 = 0.0;
        sum_davek95 = 0.0;
        sum_davek22 = 0.0;
        // Each list is cleared and then replaced by a new one, so the parallel basket and payment
        // lists start empty together.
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
        // Article rows gathered for the previous receipt are dropped; the next search or grid load
        // fills articleDataGlobal again.
        articleDataGlobal.clear();
        articleDataGlobal = new ArrayList<ArrayList<String>>();
        ArduinoConn send = new ArduinoConn();
        send.send(this, " ;" + "Danes z Vami:" + ";" + Str_user.toUpperCase() + ";" + ";" + getResources().getString(R.string.URLnanosoft) + ";");
    }

    @Override
    public void onClick(View v) {
        // Only buttons registered in loadButtons call this handler, so the cast always holds.
        Button b = (Button) v;
        String buttonText = b.getText().toString();
        AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
        AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

        /* NOV POS */
        if (b.getId() == R.id.novPOS) {
            novPOS();
        } else
        /// NUMERIČKA TIPKOVNICA C
        if (b.getId() == R.id.tipkovnica_c) {
            // C empties the quantity or received field when focused, otherwise the article field.
            if (display.isFocused()) {
                display.setText("");
            } else if (et_prejeto.isFocused()) {
                et_prejeto.setText("");
            /// DEJANSKI ARTIKEL ID
            } else {
                POS_displayArtikel.setText("");
            }
        } else
        /// NUMERIČKA TIPKOVNICA BACKSPACE
        if (b.getId() == R.id.tipkovnica_back) {
            // Backspace deletes the last character of the focused field, defaulting to the article
            // field, and does nothing on an empty field.
            if (display.isFocused()) {
                int length = display.getText().length();
                // check if length > 0 as we're about to perform a delete operation
                if (length > 0) {
                    display.getText().delete(length - 1, length);
                }
            } else if (et_prejeto.isFocused()) {
                int length = et_prejeto.getText().length();
                // check if length > 0 as we're about to perform a delete operation
                if (length > 0) {
                    et_prejeto.getText().delete(length - 1, length);
                }
            } else {
                int length = POS_displayArtikel.getText().length();
                // check if length > 0 as we're about to perform a delete operation
                if (length > 0) {
                    POS_displayArtikel.getText().delete(length - 1, length);
                }
            }
        } else
        /// NUMERIČKA TIPKOVNICA DELETE
        if (b.getId() == R.id.tipkovnica_del) {

        } else
        /// NUMERIČKA TIPKOVNICA OK
        if (b.getId() == R.id.tipkovnica_ok) {
            // OK runs the article search on the current text.
            try {
                zaznavanjeSpremembeVhodaArtikli();
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
                POS_displayArtikel.setText("");
            }
        } else
        /// IZPIS IN NATIS RAČUNA
        if (b.getId() == R.id.print) {
            // An empty basket shows a toast instead of opening payment.
            if (seznamKosarica.size() == 0) {
                Toast.makeText(this, getResources().getString(R.string.prazenSeznamArtiklovPredTiskanjem), Toast.LENGTH_SHORT).show();
            } else {
                EditText et_popust = (EditText) findViewById(R.id.et_popust);
                EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
                // An empty discount field counts as 0.00.
                if (et_popust.getText().toString().length() == 0) {
                    et_popust.setText("0.00");
                }
                // The first press captures the current total as the pre-discount amount; later
                // presses restore it first, so pressing print twice with 10 percent on 100.00
                // gives 90.00 both times, not 81.00.
                if (!popustZeUpostevan) {
                    String temp = et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim();
                    znesekBrezPopusta = Double.parseDouble(temp);
                    popustZeUpostevan = true;
                } else {
                    et_skupaj.setText(String.format("%.2f", znesekBrezPopusta) + " €");
                    skupaj = znesekBrezPopusta;
                }
                String temp = et_popust.getText().toString().replace("€", "").replace(",", ".").trim();
                double popust = Double.parseDouble(temp);
                // With 100.00 and popust 10, vrednostPopusta is 10.00 and skupaj 90.00, both
                // rounded through two-decimal formatting; the comma replace lets the text parse
                // whichever decimal separator the locale produced.
                double znesekSpopustom = znesekBrezPopusta - (popust / 100) * znesekBrezPopusta;
                vrednostPopusta = Double.parseDouble(String.format("%.2f", (popust / 100) * znesekBrezPopusta).replace(",", "."));
                skupaj = Double.parseDouble(String.format("%.2f", znesekSpopustom).replace(",", "."));
                et_skupaj.setText(String.format("%.2f", znesekSpopustom) + " €");
                payDialog();
            }
        } else
            /// DODAJANJE NOVEGA PARTNERJA
            if (b.getId() == R.id.addPartner) {
                dodajPartnerja();
            } else {
                /// IZPIS STEVILK
                disableSoftInputFromAppearing(display);
                disableSoftInputFromAppearing(POS_displayArtikel);
                // Any other button is a digit or symbol, and its label is appended to the focused
                // field, defaulting to the article field.
                if (display.isFocused()) {
                    display.append(buttonText);
                } else if (et_prejeto.isFocused()) {
                    et_prejeto.append(buttonText);
                } else if (et_popust.isFocused()) {
                    et_popust.append(buttonText);
                } else {
                    POS_displayArtikel.append(buttonText);
                }
            }
    }

    private void dodajPartnerja() {
        // Shows the add-partner form. It is prefilled with the result of an f=9 call, can be
        // filled from a lookup by tax number or name, and on submit sends all fields as query
        // parameters. A result of "1" means success, and the partner text is then put into the
        // partner field in the line order loadPartners uses.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.add_partner);
        dialog.setTitle(getResources().getString(R.string.addPartner));
        Button etBgClear = (Button) dialog
                .findViewById(R.id.btn_pocistiPolja);

        // The clear button empties the form and restarts the tax number as "SI" with the cursor
        // after it.
        etBgClear.setOnClickListener(new OnClickListener() {

            @Override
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

                et_naziPP.setText("");
                et_nazi2PP.setText("");
                et_naslovPP.setText("");
                et_postnaStPP.setText("");
                et_postaPP.setText("");
                et_davcnaPP.setText("SI");
                et_davcnaPP.setSelection(2);
                cb_zavezanecPP.setChecked(false);
                et_davcnaPP.requestFocus();
            }
        });
        Button btniskanjePartnerja = (Button) dialog
                .findViewById(R.id.btn_iskanjePartnerja);
        btniskanjePartnerja.setOnClickListener(new OnClickListener() {

            @Override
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
                // The lookup uses the tax number unless it is empty or only "SI", in which case
                // the name is used.
                String davcna = et_davcnaPP.getText().toString();
                String naziv = et_naziPP.getText().toString();
                String iskalniNiz = "";
                // search by tax number when one is entered, otherwise by name
                if (davcna.equalsIgnoreCase("SI") || davcna.equalsIgnoreCase("")) {
                    iskalniNiz = naziv;
                } else {
                    iskalniNiz = davcna;
                }
                // ProgressDialog.show already displays the dialog; it is closed at the end of the
                // result handler or at once when there is nothing to search.
                final ProgressDialog pd = ProgressDialog.show(
                        POS_Narocilo.this, "",
                        "Pridobivanje podatkov, prosimo počakajte...", true);
                pd.show();
                if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {
                    Asyncer jsonTask = new Asyncer() {
                        @SuppressWarnings({"rawtypes", "unchecked"})
                        public void onPostExecute(String result) {
                            try {

                                // The answer is JSON with IsciResult.anyType: an object for one
                                // match and an array for several. getJSONObject on an array
                                // throws, which moves to the chooser branch.
                                JSONObject jObject = new JSONObject(result);
                                JSONObject jObject2 = jObject
                                        .getJSONObject("IsciResult");
                                try {
                                    // a single match comes as an object
                                    JSONObject jObject3 = jObject2
                                            .getJSONObject("anyType");
                                    JSONObject jObject4 = jObject3
                                            .getJSONObject("enc_value");
                                    // Any tax-obligation text containing "false" unticks the box;
                                    // everything else ticks it.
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
                                    // xmlNaslov is read as "street, postcode town": the part after
                                    // the comma starts with a space, so split(" ")[1] is the
                                    // postcode.
                                    et_postnaStPP.setText(Html.fromHtml(
                                            jObject4
                                                    .getString("xmlNaslov")
                                                    .split(",")[1]
                                                    .split(" ")[1].toString()
                                                    .trim()));
                                    String kraj = "";
                                    // Here that part is trimmed first, so words 1 to 4 after the
                                    // postcode make up the town; the loop stops at the first
                                    // missing word.
                                    for (int i = 1; i < 5; i++) {
                                        try {
                                            kraj += " "
                                                    + jObject4
                                                    .getString("xmlNaslov")
                                                    .split(",")[1].trim()
                                                    .split(" ")[i];
                                        } catch (Exception e) {

                                            break;
                                        }

                                    }
                                    et_postaPP.setText(kraj.trim());
                                    // The street is everything before the first comma.
                                    et_naslovPP.setText(Html
                                            .fromHtml(jObject4
                                                    .getString("xmlNaslov")
                                                    .split(",")[0].toString()
                                                    .trim()));
                                    et_davcnaPP.setText(Html.fromHtml(
                                            jObject4.getString("xmlDavcnaStevilka")
                                                    .toString().trim()));

                                } catch (Exception e2) {
                                    // several matches come as an array: let the user pick one
                                    final JSONArray jArr = jObject2.getJSONArray("anyType");
                                    // The names of all matches fill a single-choice list; picking
                                    // one fills the form from that array element in the same way.
                                    CharSequence[] items = new String[jArr.length()];
                                    for (int i = 0; i < jArr.length(); i++) {
                                        JSONObject objPartner = jArr
                                                .getJSONObject(i);
                                        JSONObject jObject4 = objPartner
                                                .getJSONObject("enc_value");
                                        items[i] = jObject4.getString("xmlNaziv");
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            POS_Narocilo.this);
                                    builder.setTitle(getResources().getString(
                                            R.string.izbiraPodjetja));
                                    builder.setCancelable(true);
                                    builder.setSingleChoiceItems(items, -1,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int item) {
                                                    try {
                                                        JSONObject jObject4 = jArr
                                                                .getJSONObject(item)
                                                                .getJSONObject(
                                                                "enc_value");
                                                        if (Html.fromHtml(
                                                                jObject4.getString("xmlZavezanecZaDDV"))
                                                                .toString()
                                                                .contains("false")) {
                                                            cb_zavezanecPP
                                                                    .setChecked(false);
                                                        } else {
                                                            cb_zavezanecPP
                                                                    .setChecked(true);
                                                        }

                                                        et_naziPP
                                                                .setText(jArr
                                                                        .getJSONObject(
                                                                                item)
                                                                        .getJSONObject(
                                                                                "enc_value")
                                                                        .getString(
                                                                                "xmlNaziv")
                                                                        .toString()
                                                                        .trim());

                                                        et_postnaStPP
                                                                .setText(Html.fromHtml(
                                                                        jArr.getJSONObject(
                                                                                item)
                                                                                .getJSONObject(
                                                                                        "enc_value")
                                                                                .getString(
                                                                                        "xmlNaslov")
                                                                                .split(",")[1]
                                                                                .split(" ")[1]
                                                                                .toString()
                                                                                .trim()));
                                                        String kraj = "";

                                                        for (int i = 1; i < 5; i++) {
                                                            try {
                                                                kraj += " "
                                                                        + jArr.getJSONObject(
                                                                        item)
                                                                        .getJSONObject(
                                                                                "enc_value")
                                                                        .getString(
                                                                                "xmlNaslov")
                                                                        .split(
                                                                                ",")[1]
                                                                        .trim()
                                                                        .split(
                                                                                " ")[i];
                                                            } catch (Exception e) {

                                                                break;
                                                            }

                                                        }
                                                        et_postaPP
                                                                .setText(kraj
                                                                        .toString()
                                                                        .trim());
                                                        et_naslovPP
                                                                .setText(Html
                                                                        .fromHtml(jArr
                                                                                .getJSONObject(
                                                                                        item)
                                                                                .getJSONObject(
                                                                                        "enc_value")
                                                                                .getString(
                                                                                        "xmlNaslov")
                                                                                .split(",")[0]
                                                                                .toString()
                                                                                .trim()));
                                                        et_davcnaPP
                                                                .setText(Html
                                                                        .fromHtml(jArr
                                                                                .getJSONObject(
                                                                                        item)
                                                                                .getJSONObject(
                                                                                        "enc_value")
                                                                                .getString(
                                                                                        "xmlDavcnaStevilka")
                                                                                .toString()
                                                                                .trim()));

                                                        Toast.makeText(
                                                                POS_Narocilo.this,
                                                                "Podatki so pridobljeni.",
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                        // alertDialog is the chooser created just below; it
                                                        // is assigned before any click can reach this line.
                                                        alertDialog.dismiss();
                                                    } catch (Exception e) {
                                                        Toast.makeText(
                                                                POS_Narocilo.this,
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
                                // Any parse failure, including an answer without IsciResult, ends
                                // here with the hint to try the tax number.
                                Toast.makeText(POS_Narocilo.this, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
                            }
                            try {

                                InputMethodManager inputMgr = (InputMethodManager) POS_Narocilo.this
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is brought back for further typing in the form.
                                inputMgr.toggleSoftInput(
                                        InputMethodManager.SHOW_IMPLICIT, 0);

                            } catch (Exception e) {
                                Toast.makeText(
                                                POS_Narocilo.this,
                                                "Podatki niso na voljo! Poskusite z vnosom davčne številke!",
                                                Toast.LENGTH_SHORT)
                                        .show();
                                System.out
                                        .println("JSON PARTNERJI: ERR: "
                                                + e.toString());
                            }

                            pd.dismiss();

                        }
                    };
                    // The search text is URL-encoded and appended to the lookup address.
                    jsonTask.execute(getResources().getString(R.string.URLPodatkiZaPartnerje2)
                            + Uri.encode(iskalniNiz));
                } else {
                    pd.dismiss();
                    Toast.makeText(POS_Narocilo.this,
                            "Najprej vpišite davčno številko ali naziv!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button dialogButton = (Button) dialog
                .findViewById(R.id.btn_dodajPartnerja);
        // Submit reads every form field, sends the insert and keeps the dialog open until the
        // result is known.
        dialogButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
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
                final String zavezanecPP;
                // The obligation box maps to "da" or "ne", the value also written into the partner
                // text.
                if (cb_zavezanecPP.isChecked()) {
                    zavezanecPP = "da";
                } else {
                    zavezanecPP = "ne";
                }
                final String zavezanecPP_ = zavezanecPP;
                // Every value is URL-encoded; the call is f=10 with the same licence, unit and
                // credentials as other calls.
                String url_insert = "&part_sifr=" + Uri.encode(sifraPP)
                        + "&part_nazi_1=" + Uri.encode(naziPP)
                        + "&part_nazi_2=" + Uri.encode(nazi2PP)
                        + "&part_nasl=" + Uri.encode(naslovPP)
                        + "&part_ptts=" + Uri.encode(postnaStPP)
                        + "&part_ptti=" + Uri.encode(postaPP)
                        + "&part_idddv=" + Uri.encode(davcnaPP)
                        + "&part_ddvz=" + Uri.encode(zavezanecPP);

                Asyncer jsonTask = new Asyncer() {
                    public void onPostExecute(String result) {
                        EditText et_sifraPP = (EditText) dialog
                                .findViewById(R.id.et_sifraPP);
                        // The code field is set back to the submitted code when the result
                        // arrives.
                        et_sifraPP.setText(sifraPP);
                        if (result.equalsIgnoreCase("1")) {
                            Toast.makeText(POS_Narocilo.this,
                                    "Poslovni partner je dodan!",
                                    Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // The partner text follows the loadPartners order: name, second name,
                            // address, postcode and town, tax number, code and obligation, so
                            // insertINTOdb can split it by position.
                            String partner = "";
                            partner += naziPP;
                            partner += "<br />";
                            partner += nazi2PP;
                            partner += "<br />";
                            partner += naslovPP;
                            partner += "<br />";
                            partner += postnaStPP;
                            partner += " " + postaPP;
                            partner += "<br />"
                                    + getResources().getString(R.string.idddvDolgi)
                                    + " " + davcnaPP;
                            partner += "<br />"
                                    + getResources().getString(R.string.itemID)
                                    + " " + sifraPP;
                            partner += "<br />"
                                    + getResources().getString(
                                    R.string.taxObligation2)
                                    + " "
                                    + zavezanecPP_;
                            AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
                            poslovniPartnerSearch.setText(Html
                                    .fromHtml(partner).toString());

                        } else {
                            Toast.makeText(POS_Narocilo.this,
                                    "NAPAKA: poslovni partner NI dodan!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                jsonTask.execute(getResources().getString(R.string.URLbinkaso)
                        + "?f=10&licenceID="
                        + app_preferences.getString("licence", "") + "&pe="
                        + pe_ + "&UserName=" + Uri.encode(Str_user)
                        + "&Password=" + Uri.encode(Str_pass) + url_insert);
            }
        });
        dialog.show();
        // Unlike the main screen, the form keeps the keyboard visible and resizes around it.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final EditText et_davcnaPP = (EditText) dialog
                .findViewById(R.id.et_davcnaPP);
        // A tap on the tax field restarts it as "SI" with the cursor after the prefix.
        et_davcnaPP.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                et_davcnaPP.setText("SI");
                et_davcnaPP.setSelection(2);
            }
        });
        et_davcnaPP.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Text containing "SI" is limited to 10 characters, any other text to 20.
                if (s.toString().contains("SI")) {
                    et_davcnaPP.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                } else {
                    et_davcnaPP.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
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
        // fetch the next free partner code
        Asyncer jsonTask = new Asyncer() {
            // Whatever the call returns is placed in the code field as the proposed partner code.
            public void onPostExecute(String result) {
                EditText et_sifraPP = (EditText) dialog
                        .findViewById(R.id.et_sifraPP);
                et_sifraPP.setText(result);

            }
        };
        jsonTask.execute(getResources().getString(R.string.URLbinkaso)
                + "?f=9&licenceID="
                + app_preferences.getString("licence", "") + "&pe="
                + pe_ + "&UserName=" + Uri.encode(Str_user) + "&Password="
                + Uri.encode(Str_pass));
    }

    @SuppressLint("NewApi")
    private void payDialog() {
        // Lists the payment methods for the amount still due; choosing one opens
        // dialogPlacilnaSredstva. Back clears any partial payments and sets popustZeUpostevan, so
        // the next print restarts from the pre-discount total.
        CharSequence[] items = new String[placilnaSredstva.size()];
        for (int i = 0; i < placilnaSredstva.size(); i++) {
            items[i] = placilnaSredstva.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.placilnoSredstvo));
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    seznamNacinovPlacil.clear();
                    seznamPlacil.clear();
                    popustZeUpostevan = true;
                    dialogInterface.dismiss();
                }
                return true;
            }
        });
        builder.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        dialogPlacilnaSredstva(items, item);


                    }
                });
        // Stored in alertDialog so dialogPlacilnaSredstva can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
        // With a single payment method the amount step opens at once, without waiting for a
        // choice.
        if (items.length == 1) {
            dialogPlacilnaSredstva(items, 0);
        }
    }

	/**
	 * Asks how much of the remaining total is paid with the chosen method and, for "gotovina",
	 * shows cash received and change. A payment below the remainder is recorded and payDialog
	 * reopens; one that completes the total requests a receipt number with f=5, builds the receipt
	 * URL and tax figures, and calls printDialog. Example: of a 50.00 total, 20.00 by card leaves
	 * 30.00 prefilled for the next method.
	 */
	private void dialogPlacilnaSredstva(final CharSequence[] items, final int which)
	{

		try {

			alertDialog.dismiss();

			AlertDialog.Builder builderDelnoPlacilo = new AlertDialog.Builder(
					POS_Narocilo.this);
			builderDelnoPlacilo.setTitle(getResources().getString(
					R.string.VmesniZnesek));

			builderDelnoPlacilo.setCancelable(true);
			// Back clears all partial payments, as in payDialog.
			builderDelnoPlacilo.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						seznamNacinovPlacil.clear();
						seznamPlacil.clear();
						popustZeUpostevan = true;
						dialog.dismiss();
					}
					return true;
				}
			});

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View viewVmesni = inflater.inflate(R.layout.razdelitev_placila, null);
			builderDelnoPlacilo.setView(viewVmesni);
			alertDialog = builderDelnoPlacilo.create();
			alertDialog.show();

			final EditText et_skupajDialog = (EditText) alertDialog
					.findViewById(R.id.et_skupajDialog);

			final EditText et_delni = (EditText) alertDialog.findViewById(R.id.et_delni);
			et_delni.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					et_delni.setText("");
				}
			});

			final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);

			et_skupajDialog.setText(et_skupaj.getText().toString());

			// The remainder is the total minus every recorded payment: 50.00 after one earlier
			// payment of 20.00 leaves 30.00.
			double ostanekZaPlacilo = Double.valueOf(et_skupaj
					.getText()
					.toString()
					.replace(
							"\u20ac", "")
					.replace(",", ".").trim());

			for (int i = 0; i < seznamPlacil.size(); i++) ostanekZaPlacilo -= seznamPlacil
					.get(i);

			et_delni.setText(String.format("%.2f", ostanekZaPlacilo)
					+ " \u20ac");
			et_delni.setSelectAllOnFocus(true);

			final EditText et_vraciloGotovine = (EditText) alertDialog
					.findViewById(R.id.et_vraciloGotovine);

			final EditText et_prejetagotovina = (EditText) alertDialog
					.findViewById(R.id.et_prejetagotovina);

			et_prejetagotovina.setText(String.format("%.2f", ostanekZaPlacilo)
					+ " \u20ac");
			et_prejetagotovina.setSelectAllOnFocus(true);

			// Only a method named "gotovina", in any letter case, keeps the cash received and
			// change fields.
			if (!items[which].toString()
					.equalsIgnoreCase("gotovina"))
			{
				et_vraciloGotovine.setVisibility(View.GONE);
				et_prejetagotovina.setVisibility(View.GONE);

				TextView tv_1 = (TextView) alertDialog
						.findViewById(R.id.TextView02);
				TextView tv_2 = (TextView) alertDialog
						.findViewById(R.id.TextView011);

				tv_1.setVisibility(View.GONE);
				tv_2.setVisibility(View.GONE);

			}

			// The remainder is fixed here; the watchers and the OK button compare against this
			// value.
			final double ostZaPlacilo = ostanekZaPlacilo;
			et_prejetagotovina.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0)
				{
					et_prejetagotovina.setText("");
				}

			});

			// The initial change is received minus remainder, red when negative and dark green
			// otherwise; both fields start equal, so it shows 0.00.
			try {
				double vracilo = Double.parseDouble(et_prejetagotovina
						.getText().toString().replace("\u20ac", "")
						.trim().replace(",", "."))
						- ostZaPlacilo;

				if (vracilo < 0)
					et_vraciloGotovine.setTextColor(Color.RED);
				else
					et_vraciloGotovine.setTextColor(Color
							.parseColor("#006600"));

				et_vraciloGotovine.setText(String.format("%.2f", vracilo)
						+ " \u20ac");
			} catch (Exception e) {

			}

			et_prejetagotovina.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					try {

						if (et_prejetagotovina
								.getText()
								.toString()
								.equalsIgnoreCase("")) {

						}

						// The change is received minus the partial amount, recomputed on each
						// keystroke; unparsable text keeps the last value shown.
						double vracilo = Double.parseDouble(et_prejetagotovina
								.getText()
								.toString()
								.replace("\u20ac", "")
								.trim().replace(",", "."))
								- Double.parseDouble(et_delni
										.getText()
										.toString()
										.replace("\u20ac",
												"").trim().replace(",", "."));

						if (vracilo < 0)
							et_vraciloGotovine.setTextColor(Color.RED);
						else
							et_vraciloGotovine.setTextColor(Color
									.parseColor("#006600"));

						et_vraciloGotovine.setText(String.format("%.2f",
								vracilo) + " \u20ac");

					} catch (Exception e) {
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			et_delni.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					try {
						double skupaj = Double.valueOf(et_skupaj
								.getText().toString()
								.replace("\u20ac", "")
								.replace(",", ".").trim());

						double vnos = Double.parseDouble(et_delni
								.getText().toString()
								.replace("\u20ac", "").trim()
								.replace(",", "."));

						// An amount above the total or above the remainder is replaced by the
						// remainder; that setText fires this watcher again, and the second pass
						// accepts the value.
						if (vnos > skupaj || vnos > ostZaPlacilo)
							et_delni
									.setText(String.format(
											"%.2f",
											Math.abs(ostZaPlacilo))
											+ " \u20ac");
						else {

							double vracilo = Double
									.parseDouble(et_prejetagotovina
											.getText()
											.toString()
											.replace(
													"\u20ac",
													"").trim()
											.replace(",", "."))
									- Double.parseDouble(et_delni
											.getText()
											.toString()
											.replace(
													"\u20ac",
													"").trim()
											.replace(",", "."));

							if (vracilo < 0)
								et_vraciloGotovine.setTextColor(Color.RED);
							else
								et_vraciloGotovine.setTextColor(Color
										.parseColor("#006600"));

							et_vraciloGotovine.setText(String.format(
									"%.2f", vracilo)
									+ " \u20ac");

						}

					} catch (Exception e) {

					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			et_delni.getText().toString();

			Button ok = (Button) alertDialog.findViewById(R.id.btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{

					// OK validates the partial amount, records it, and either reopens payDialog or
					// finishes the receipt.
					double skupaj = Double.valueOf(et_skupaj
							.getText().toString()
							.replace("\u20ac", "")
							.replace(",", ".").trim());
					double vmesni;

					try {
						vmesni = Double.valueOf(et_delni
								.getText().toString()
								.replace("\u20ac", "")
								.replace(",", ".").trim());

					} catch (Exception e) {
						Toast.makeText(
								POS_Narocilo.this,
								(String) getResources().getString(
										R.string.preveriVmesniZnesek),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Zero is refused; a cash payment also needs the received field filled.
					if (vmesni == 0.0) {
						Toast.makeText(
								POS_Narocilo.this,
								getResources().getString(
										R.string.preveriVmesniZnesek),
								Toast.LENGTH_SHORT).show();
					} else if (!et_prejetagotovina
							.getText()
							.toString()
							.equalsIgnoreCase("")
							|| !items[which].toString()
									.equalsIgnoreCase(
											"gotovina")) {

						// The sum of this amount and every earlier payment is compared with the
						// total.
						double skupaj_vmesni = vmesni;
						for (int i = 0; i < seznamPlacil
								.size(); i++) skupaj_vmesni += seznamPlacil
								.get(i);

						try {
							DecimalFormat df1 = new DecimalFormat(
									"#0,000000");
							skupaj_vmesni = Double.parseDouble(df1
									.format(skupaj_vmesni));
							skupaj = Double.parseDouble(df1
									.format(skupaj));
						} catch (Exception e) {

						}
						// Both values are formatted to six decimals and parsed back before the
						// exact comparison; output that does not parse leaves the value unrounded.
						try {
							DecimalFormat df1 = new DecimalFormat(
									"#0.000000");
							skupaj_vmesni = Double.parseDouble(df1
									.format(skupaj_vmesni));
							skupaj = Double.parseDouble(df1
									.format(skupaj));
						} catch (Exception e) {

						}

						if (skupaj != skupaj_vmesni) {

							// Too much: a toast, the field reset to the remainder, nothing
							// recorded.
							if (skupaj_vmesni > skupaj) {

								Toast.makeText(
										POS_Narocilo.this,
										(String) getResources()
												.getString(
														R.string.ostanekPrevelik),
										Toast.LENGTH_SHORT).show();

								double ost = skupaj
										- skupaj_vmesni;
								skupaj_vmesni += ost;

								et_delni
										.setText(String
												.format(
														"%.2f",
														Math
																.abs(ostZaPlacilo))
												+ " \u20ac");
								return;

							} else {
								// Too little: the payment is recorded and payDialog asks for the
								// next method.
								seznamNacinovPlacil.add(items[which]
										.toString());
								seznamPlacil.add(vmesni);
								alertDialog.dismiss();
								payDialog();
								return;
							}
						} else {

							// Exact: the last payment is recorded and the receipt is prepared.
							seznamNacinovPlacil.add(items[which]
									.toString());
							seznamPlacil.add(vmesni);
						}

						// The receipt timestamp uses dd.MM.yyyy HH:mm:ss.
						final Date date = new Date();
						final SimpleDateFormat dt_format = new SimpleDateFormat(
								"dd.MM.yyyy HH:mm:ss");

						String kupec = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch))
								.getText().toString();

						// Line breaks from the picked partner become "<br />", the separator
						// insertINTOdb splits on; an empty field prints the individual-customer
						// text instead.
						kupec = kupec.replace("\n", "<br />");
						if (kupec.equalsIgnoreCase(""))
							kupec = getResources().getString(
									R.string.individualniKupec);

						EditText text = (EditText) findViewById(R.id.et_prejeto);

						final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);

						// Basket entries are joined with "|", for example
						// "X;2.0;12.20;24.40|Y;1.0;3.50;3.50".
						String artikliParam = "";
						for (int i = 0; i < seznamKosaricaParam
								.size(); i++) {

							if (i == (seznamKosaricaParam.size() - 1))
								artikliParam += (String) seznamKosaricaParam
										.get(i);
							else artikliParam += (String) seznamKosaricaParam
									.get(i)
									+ "|";

							System.out.println("v kosarici = "
									+ (String) seznamKosaricaParam
											.get(i));

						}

						System.out.println("v kosarici = "
								+ artikliParam);

						// selComp_fullData uses "|" or ";" between fields; indexes 1 to 8 go in
						// order to podjetje, naslov, postnaStevilka, posta, idddv, maticnaSt,
						// text5 and text6.
						String compDataString = app_preferences.getString(
								"selComp_fullData", "");

						compDataString = compDataString.replace("|", ";");
						String[] compData = compDataString.split(";");

						String id = compData[0].trim();
						final String podjetje = compData[1].trim();
						final String naslov = compData[2].trim();

						final String postnaStevilka = compData[3].trim();
						final String posta = compData[4].trim();

						final String idddv = compData[5].trim();
						final String maticnaSt = compData[6].trim();

						final String text5 = compData[7].trim();
						final String text6 = compData[8].trim();

						// Tax figures on the receipt use three decimals.
						final DecimalFormat df = new DecimalFormat("0.000");

						// Payment names and amounts become "<br />"-separated lists in matching
						// order.
						String nacini_placil = "";
						for (int i = 0; i < seznamNacinovPlacil
								.size(); i++)
							nacini_placil += "<br />"
									+ seznamNacinovPlacil.get(i);

						String zneski_placil = "";
						for (int i = 0; i < seznamPlacil.size(); i++) zneski_placil += "<br />"
								+ String.format("%.2f",
										seznamPlacil.get(i))
								+ " \u20ac";

						final String kupec_ = kupec;
						final String nacini_placil_ = nacini_placil;
						final String zneski_placil_ = zneski_placil;
						final String artikliParam_ = artikliParam;

						pe_ = app_preferences.getString("pe",
								"00");

						// The f=5 call of type RN supplies the receipt number, which is passed on
						// as idRacun.
						new Asyncer() {

							@Override
							public void onPostExecute(String result)
							{

								// A result containing "error." only shows the connection toast and
								// leaves the payment dialog open.
								if (!result.contains("error.")) {

									double sm_davk95 = 0.0;
									double sm_davk22 = 0.0;

									double osn_davk95 = 0.0;
									double osn_davk22 = 0.0;
									double osn_davk00 = 0.0;

									double celotniZnesek = 0.0;

									System.out
											.println("------------------------------------------");
									// Bases and taxes are recomputed from seznamKosaricaIzracun:
									// each entry's amount at index 3 goes to the bucket of its
									// rate at index 4, for exactly 22, 9.5 or 0 only, so 24.40 at
									// 22 adds a base of 20.00 and tax of 4.40.
									for (int i = 0; i < seznamKosaricaIzracun
											.size(); i++) {

										System.out.println("kosarica: "
												+ i
												+ " --> "
												+ (String) seznamKosaricaIzracun
														.get(i));

										String[] KosaricaArtikli = seznamKosaricaIzracun
												.get(i)
												.split(";");

										double kol = Double
												.parseDouble(KosaricaArtikli[1]);
										double zne = Double
												.parseDouble(KosaricaArtikli[3]);
										double stopnja = Double
												.parseDouble(KosaricaArtikli[4]);

										if (stopnja == 22) {
											osn_davk22 += zne / 1.22;
											sm_davk22 += zne
													- (zne / 1.22);
										}
										if (stopnja == 9.5) {
											osn_davk95 += zne / 1.095;
											sm_davk95 += zne
													- (zne / 1.095);
										}

										if (stopnja == 0.0)
											osn_davk00 += zne;

										celotniZnesek += zne;

									}

									System.out
											.println("------------------------------------------");

									// The recomputed figures replace those kept by addProduct and
									// by row removal; the 0 percent base stays local.
									sum_davek22 = sm_davk22;
									sum_davek95 = sm_davk95;

									sum_osnova22 = osn_davk22;
									sum_osnova95 = osn_davk95;

									// The percentage discount scales every base and tax: bases of
									// 20.00 and 10.00 with 10 percent give osnovaSkupaj 27.000.
									double popustek = Double.parseDouble(et_popust
											.getText()
											.toString()
											.replace(",", ".").trim());
									double sum_vseSkupaj = (osn_davk95
											- ((popustek / 100.0) * osn_davk95)
											+ (osn_davk22 - ((popustek / 100.0) * osn_davk22)) + (osn_davk00 - ((popustek / 100.0) * osn_davk00)));

									// The total sent is the discounted text in et_skupaj, not the
									// sum of the entries.
									celotniZnesek = Double.valueOf(et_skupaj
											.getText()
											.toString()
											.replace(",", ".")
											.replace(
													"\u20ac",
													"").trim());

									String nad = app_preferences.getString("pass_nazi_1", "");

									// pe is the first two characters of the stored unit code, so
									// that code must have at least two characters.
									String url = getString(R.string.URLposRacun)+ "?"+
											"podjetje=" + podjetje + 
											"&licenceID=" + app_preferences.getString("licence", "") + 
											"&pe=" + app_preferences.getString("pe", "").substring(0, 2) + 
											"&naslov=" + naslov + 
											"&posta=" + postnaStevilka + " " +posta +
											"&davcna=" + idddv + 
											"&maticna=" + maticnaSt + 
											"&user=" + nad + 
											"&idRacun="+ result +
											"&kraj=" + postnaStevilka + " " +posta +
											"&datum="+ dt_format.format(date) + 
											"&kupec=" + kupec_ + 
											"&osnovaSkupaj="+ df.format(sum_vseSkupaj) + 
											"&skupaj=" + et_skupaj.getText().toString() + 
											"&popust=" + vrednostPopusta	+ "&"
															+ "popustProcent="+ et_popust.getText().toString() + 
															"&ddv095=" + df.format(sum_davek95 - (sum_davek95 * (popustek / 100.0))) + " \u20ac" + 
															"&ddv22=" + df.format(sum_davek22 - (sum_davek22 * (popustek / 100.0))) + " \u20ac" + 
															"&osn_ddv095="+ df.format(sum_osnova95 - (sum_osnova95 * (popustek / 100.0))) + " \u20ac" + 
															"&osn_ddv22=" + df.format(sum_osnova22 - (sum_osnova22 * (popustek / 100.0))) + " \u20ac" + 
															"&sredstva=" + nacini_placil_ + 
															"&znesek_sredstva=" + zneski_placil_ + 
															"&txt1=" + text5 + 
															"&txt2=" + text6 + 
															"&artikli=" + artikliParam_;

									// printDialog receives the discounted tax figures formatted to
									// three decimals and the cash-change text.
									printDialog(url, podjetje, app_preferences.getString("pe",
											"").substring(0, 2), naslov, postnaStevilka, posta,
											idddv, maticnaSt, Str_user, result, dt_format.format(date),
											kupec_,	et_skupaj.getText().toString(), df
													.format(sum_davek95
															- (sum_davek95 * (popustek / 100.0))),
											df.format(sum_davek22
													- (sum_davek22 * (popustek / 100.0))),
											df.format(sum_osnova95
													- (sum_osnova95 * (popustek / 100.0))),
											df.format(sum_osnova22
													- (sum_osnova22 * (popustek / 100.0))),
											nacini_placil_, zneski_placil_, text5, text6,
											artikliParam_, et_vraciloGotovine.getText().toString());

									// The payment dialog closes once the receipt step has been
									// handed over.
									alertDialog.dismiss();

								} else Toast.makeText(
										POS_Narocilo.this,
										(String) getResources().getString(
												R.string.niPovezave),
										Toast.LENGTH_LONG).show();

							}
						}.execute(getResources().getString(
								R.string.URLbinkaso)
								+ "?"
								+ "f="+ "5" 
								+ "&licenceID="+ app_preferences.getString("licence","") 
								+ "&UserName="+ Uri.encode(Str_user)
								+ "&Password="+ Uri.encode(Str_pass) 
								+ "&type="+ "RN" 
								+ "&pe="+ pe_ 
								+ "&bink_pe=" + pe_);

					} else Toast.makeText(
							POS_Narocilo.this,
							(String) getResources().getString(
									R.string.vnosZneskaGotovine),
							Toast.LENGTH_SHORT).show();

				}
			});

		} catch (Exception e) {
			Toast.makeText(POS_Narocilo.this, e.toString(), Toast.LENGTH_SHORT)
					.show();
		}

	}


	private void createWebPrintJob(WebView webView, String url) {
	}

	/**
	 * Loads the receipt URL into the web view of a new dialog, writes the receipt through
	 * insertINTOdb and resets the payment lists. insertINTOdb receives the live seznamPlacil and
	 * seznamNacinovPlacil objects and empties them itself after copying up to three payments.
	 */
	private void printDialog(final String url,
			final String podjetje,
			final String pe,
			final String naslov,
			final String postnaStevilka,
			final String posta,
			final String idddv,
			final String maticnaSt,
			final String Str_user,
			final String id_racuna,
			final String datum_racuna,
			final String kupec_,
			final String skupaj,
			final String sum_davek95,
			final String sum_davek22,
			final String sum_osnova95,
			final String sum_osnova22,
			final String nacini_placil_,
			final String zneski_placil_,
			final String text5,
			final String text6,
			final String artikliParam_,
			final String bink_osta_) {

		dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Dismissing the dialog also clears any payments recorded since.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				seznamNacinovPlacil.clear();
				seznamPlacil.clear();
			}
		});

		dialog.setContentView(R.layout.pos_racun_web);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final Button button = (Button) dialog
				.findViewById(R.id.btn_close);

		final WebView www = (WebView) dialog.findViewById(R.id.web_racun);
		www.loadUrl(url);

		createWebPrintJob(www, url);

		// insertINTOdb gets the payment lists themselves and empties them after reading.
		insertINTOdb(url,
				podjetje,
				pe,
				naslov,
				postnaStevilka,
				posta,
				idddv,
				maticnaSt,
				Str_user,
				id_racuna,
				datum_racuna,
				kupec_,
				skupaj,
				sum_davek95,
				sum_davek22,
				sum_osnova95,
				sum_osnova22,
				nacini_placil_,
				zneski_placil_,
				text5,
				text6,
				artikliParam_,
				seznamPlacil,
				seznamNacinovPlacil,
				bink_osta_);

		// Fresh lists are ready for the next receipt.
		seznamPlacil.clear();
		seznamPlacil = new ArrayList<Double>();
		seznamNacinovPlacil.clear();
		seznamNacinovPlacil = new ArrayList<String>();

		DateFormat d = new SimpleDateFormat("dd.MM.yyyy");
		DecimalFormat df = new DecimalFormat("0.000");

}

	/**
	 * Collects a sales report in two steps, f=7 then f=6, for the same unit, date range and
	 * status, then starts PrintingActivity with both answers as "result" and "result2" along with
	 * the header data. The second request is sent only from the first one's result handler, so
	 * both answers exist when the activity starts.
	 */
	private void printDialogPregledProdaje(final String url,
			final String podjetje,
			final String naslov,
			final String postnaStevilka,
			final String posta,
			final String idddv,
			final String maticnaSt,
			final String oddo_,
			final String skupaj_,
			final String sum_davek95_,
			final String sum_davek22_,
			final String sum_osnova95_,
			final String sum_osnova22_,
			final String popust,
			final String txt2,
			final String datum_od,
			final String datum_do,
			final String status,
			final String pe_2,
			final String od_,
			final String do_) {

		dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		dialog.setContentView(R.layout.pos_racun_web);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final Button button = (Button) dialog
				.findViewById(R.id.btn_close);

		//1. korak:
		String url_binkaso = getResources().getString(R.string.URLbinkaso) + "?"
				+ "f=7&licenceID="
				+ app_preferences.getString("licence", "")
				+ "&pe="
				+ pe_2
				+ "&bink_pe="
				+ pe_2
				+ "&datum_od="
				+ datum_od
				+ "&datum_do="
				+ datum_do.replace(" ", "%20")
				+ "&status=" + status;
		// datum_do includes a time, so its space is encoded as %20.
		new Asyncer() {
			@Override public void onPostExecute(final String statusPodatkov1) {

			/*2. korak*/

				String url_binkaso2 = getResources().getString(R.string.URLbinkaso) + "?"
						+ "f=6&licenceID="
						+ app_preferences.getString("licence", "")
						+ "&pe="
						+ pe_2
						+ "&bink_pe="
						+ pe_2
						+ "&datum_od="
						+ datum_od
						+ "&datum_do="
						+ datum_do.replace(" ", "%20")
						+ "&status=" + status;

               new Asyncer() {
					@Override public void onPostExecute(String statusPodatkov2) {

					final Intent postaja = new Intent(
							POS_Narocilo.this,
							PrintingActivity.class);
					postaja.putExtra("vrstaPrinta", "pregledProdaje");
					postaja.putExtra("url", url);
					postaja.putExtra("podjetje", podjetje);
					postaja.putExtra("naslov", naslov);
					postaja.putExtra("postnaStevilka", postnaStevilka);
					postaja.putExtra("posta", posta);
					postaja.putExtra("idddv", idddv);
					postaja.putExtra("maticnaSt", maticnaSt);
					postaja.putExtra("oddo_", oddo_);
					postaja.putExtra("skupaj_", skupaj_);
					postaja.putExtra("sum_davek95_", sum_davek95_);
					postaja.putExtra("sum_davek22_", sum_davek22_);
					postaja.putExtra("sum_osnova95_", sum_osnova95_);
					postaja.putExtra("sum_osnova22_", sum_osnova22_);
					postaja.putExtra("popust", popust);
					postaja.putExtra("txt2", txt2);
					postaja.putExtra("datum_od", datum_od);
					postaja.putExtra("datum_do", datum_do);
					postaja.putExtra("status", status);
					postaja.putExtra("pe_2", pe_2);

					// Both server answers travel to PrintingActivity untouched.
					postaja.putExtra("result", statusPodatkov1);
					postaja.putExtra("result2", statusPodatkov2);
					postaja.putExtra("od_", od_);
					postaja.putExtra("do_", do_);

					startActivity(postaja);

					// The report dialog closes once PrintingActivity has been started.
					dialog.dismiss();


					}
                }.execute(url_binkaso2);
		}
		}.execute(url_binkaso);

}


	@SuppressLint("NewApi")
	private void testPrintWifi(final WebView webView) {
	}


	/**
	 * Writes the finished receipt in one f=2 request: header fields from the partner text, up to
	 * three payments, totals and taxes, and one record per basket entry built from article
	 * columns. An answer containing "111" and no "0" marks "zapisVBazo" as "ok", closes the
	 * receipt dialog, starts PrintingActivity and resets the screen; any other answer shows the
	 * error and marks "napaka". It returns true once the request has been started.
	 */
	public boolean insertINTOdb(final String url,
			final String podjetje,
			final String pe,
			final String naslov,
			final String postnaStevilka,
			final String posta,
			final String idddv,
			final String maticnaSt,
			final String Str_user,
			final String id_racuna,
			final String datum_racuna,
			final String kupec_,
			String skupaj,
			final String sum_davek95__,
			final String sum_davek22__,
			final String sum_osnova95__,
			final String sum_osnova22__,
			final String nacinPlacila_dodatno,
			final String znesekPlacila_dodatno,
			final String text5,
			final String text6_,
			final String artikliParam,
			final ArrayList<Double> seznamPlacil2,
			final ArrayList<String> seznamNacinovPlacil2,
			String bink_osta_) {

		String kupec_IDddv = "";
		String kupec_postnaSt = "";
		String kupec_posta = "";
		String sifra_partnerja = "";
		String kupec_naziv = "";
		String kupec_naslov = "";
		String naziv2_kupec = "";
		String jeKupecZavezanec = "";

		// customer data comes as lines separated by "<br />"
		try {
			// The kupec_ lines are name, second name, address, "postcode town", tax label with
			// number, code label with code, and obligation label with value; the labels are
			// stripped from the last three. A text with fewer parts stops at the first missing
			// index and leaves the remaining fields empty, as for an individual customer.
			String[] kupec_0 = kupec_.split("<br />");
			String[] postaKraj = kupec_0 [3].split(" ");

			kupec_naziv = kupec_0[0].toUpperCase();
			naziv2_kupec = kupec_0[1];
			kupec_naslov =kupec_0[2];
			kupec_posta = postaKraj[1];
			kupec_postnaSt = postaKraj[0];
			kupec_IDddv = kupec_0[4].replace(getResources().getString(R.string.idddvDolgi), "").trim();
			sifra_partnerja =kupec_0[5].replace(getResources().getString(R.string.itemID), "").trim();
			jeKupecZavezanec = kupec_0[6].replace(getResources().getString(R.string.taxObligation2), "").trim();

		} catch (Exception e) {

		}

		// The receipt date is only test-parsed; a mismatch prints a stack trace and the original
		// text is sent unchanged.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			formatter.parse(datum_racuna);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		String bink_plas_1 = "";
		Double bink_pznes_1 = 0.0;
		String bink_plas_2 = "";
		Double bink_pznes_2 = 0.0;
		String bink_plas_3 = "";
		Double bink_pznes_3 = 0.0;

		//za 1.Placilo
		try {
			// The first three payments go to bink_plas_1..3 and bink_pznes_1..3; missing ones stay
			// empty and 0.0, and any further payment counts only in the cash sum below.
			bink_plas_1 = seznamNacinovPlacil2.get(0);
			bink_pznes_1 = seznamPlacil2.get(0);
		} catch (Exception e1) {

		}
		//za 2.Placilo
		try {
			bink_plas_2 = seznamNacinovPlacil2.get(1);
			bink_pznes_2 = seznamPlacil2.get(1);
		} catch (Exception e1) {


		}
		//za 3.Placilo
		try {
			bink_plas_3 = seznamNacinovPlacil2.get(2);
			bink_pznes_3 = seznamPlacil2.get(2);
		} catch (Exception e1) {


		}

		// Cash total over every payment named "gotovina": with card 20.00 and gotovina 30.00,
		// bink_goto is 30.0.
		Double kolikoGotovine = 0.0;
		for (int i = 0; i < seznamNacinovPlacil2.size(); i++) {
			if (seznamNacinovPlacil2.get(i).equalsIgnoreCase("gotovina")) {
				kolikoGotovine += seznamPlacil2.get(i);
			}
		}

		// These are the screen's own payment lists, emptied here after the copies above.
		seznamPlacil2.clear();
		seznamNacinovPlacil2.clear();

		String artikli_data = "";

		// one ";"-separated record per basket item, records end with an encoded "#"
		for (int i = 0; i < seznamKosarica.size(); i++) {

			// Each seznamKosarica entry begins with its articleDataGlobal row index before the
			// first "|".
			String id = seznamKosarica.get(i).substring(0, seznamKosarica.get(i).indexOf("|"));
			id = id.trim();


			String kolicina = seznamKolicinArtiklov.get(i).toString();

			System.out.println("kosarica: " + seznamKosarica.get(i) + " --> " + id);

					// Fields per record: unit, receipt number, line number from 1, then article
					// columns with the quantity after arti_sklad. The selected purchase and sale
					// price columns fill the price slots, and the sale price is repeated twice
					// more. getArticleById returns a list, so each value is written in brackets.
					artikli_data += pe_
							+ ";"
							+ id_racuna + ";"
							+ (i + 1) + ";"
							+ getArticleById(Integer.valueOf(id), "arti_sifr")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_sifrd")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_nazi").toString()
							.replace("%", Uri.encode("%"))
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_sklad")
							+ ";" + kolicina + ";"
							+ getArticleById(Integer.valueOf(id), "arti_mere")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_davo")
							+ ";";
			// A missing column yields an empty list, written as "[]" and reduced to nothing before
			// sending.
			try {
				artikli_data += getArticleById(Integer.valueOf(id), "arti_davz")
										+ ";";
			} catch (Exception e) {
				artikli_data += ";";
			}
			artikli_data += getArticleById(Integer.valueOf(id), "arti_raba")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_stro")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_zadn")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_neto")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_brut")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_povp")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_proi")
							+ ";"
					+ getArticleById(Integer.valueOf(id), izbranaCena_pcena)
							+ ";"
					+ getArticleById(Integer.valueOf(id), izbranaCena_mpc)
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_minz")
							+ ";"
					+ getArticleById(Integer.valueOf(id), izbranaCena_mpc)
							+ ";"
					+ getArticleById(Integer.valueOf(id), izbranaCena_mpc)
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_opis").toString()
							.replace("%", Uri.encode("%"))
							+ Uri.encode("#");

		}

		// Login parameters come first and the insert parameters follow them.
		String binkaso_login = getResources().getString(R.string.URLbinkaso) + "?"
				+ "f=2&licenceID="
				+ app_preferences.getString("licence", "")
				+ "&UserName="
				+ Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass);

		String textPodjetja = kupec_naziv;

		if (textPodjetja.equalsIgnoreCase("")) {
			textPodjetja = getResources().getString(R.string.individualniKupec);
		}

		// The cashier name comes from preference "pass_nazi_1".
		String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

		pe_ = app_preferences.getString("pe", "00");

		// bink_skup is the sum of the two discounted bases, bink_skup2 the total text and
		// bink_osta the cash-change text; decimal commas become dots.
		String poizvedba_insert = "&bink_pe="
				+ pe_
				+ "&pe="
				+ pe_
				+ "&bink_stdo="
				+ id_racuna
				+ "&bink_sklad="
				+ app_preferences.getString("selWH","00")
				+ "&bink_ozna=AP&bink_ozna2=&bink_datd="
				+ datum_racuna
				+ "&bink_vpro=132&bink_part="
				+ sifra_partnerja
				+ "&bink_sifs=&bink_aktiven=&bink_nazi_1="
				+ textPodjetja
				+ "&bink_nazi_2="
				+ naziv2_kupec.replace("/","")
				+ "&bink_nasl="
				+ kupec_naslov
				+ "&bink_ptts="
				+ kupec_postnaSt
				+ "&bink_ptti="
				+ kupec_posta
				+ "&bink_idddv="
				+ kupec_IDddv
				+ "&bink_ddvz="
				+ jeKupecZavezanec
				+ "&bink_blag="
				+naziv_blagajnika
				+"&bink_stpo="
				+ seznamKosarica.size()
				+ "&bink_skne="
				+ "&bink_rabo="
				+ et_popust.getText().toString().replace("%", "")
				+ "&bink_rabz="
				+ vrednostPopusta
				+ "&bink_davo1="
				+ sum_osnova95__.replace(",", ".")
				+ "&bink_davz1="
				+ sum_davek95__.replace(",", ".")
				+ "&bink_davo2="
				+ sum_osnova22__.replace(",", ".")
				+ "&bink_davz2="
				+ sum_davek22__.replace(",", ".")
				+ "&bink_skup="
				+ String.valueOf(Double.valueOf(sum_osnova95__.replace(",",".")) + Double.valueOf(sum_osnova22__.replace(",", ".")))
				.replace(",",".")
				+ "&bink_skup2="
				+ skupaj.replace(",", ".")
				+ "&bink_goto="
				+ String.valueOf(kolikoGotovine)
				.replace(",", ".")
				+ "&bink_osta="
				+ bink_osta_.replace(",", ".")
				+ "&bink_eur=&bink_zaklj="
				+ "&bink_plas_1="
				+ bink_plas_1
				+ "&bink_pznes_1="
				+ String.valueOf(bink_pznes_1).replace(",", ".")
				+ "&bink_datp_1="
				+ datum_racuna
				+"&bink_plas_2="
				+ bink_plas_2
				+ "&bink_pznes_2="
				+ String.valueOf(bink_pznes_2).replace(",", ".")
				+ "&bink_datp_2="
				+ datum_racuna
				+"&bink_plas_3="
				+ bink_plas_3
				+ "&bink_pznes_3="
				+ String.valueOf(bink_pznes_3).replace(",", ".")
				+ "&bink_datp_3="
				+ datum_racuna
				+ "&bink_seznamArtiklov="
				+ artikli_data;

		// Before sending, spaces become %20, the brackets added by getArticleById are dropped and
		// "|" becomes "&#124;".
		new Asyncer() {
					@Override
					public void onPostExecute(String result) {

						// the write succeeded only if the answer holds "111" and no "0"
						if (result.contains("0") | !result.contains("111")) {

							// The toast durations 1 and 0 are LENGTH_LONG and LENGTH_SHORT.
							Toast.makeText(POS_Narocilo.this,
									getResources().getString(R.string.napakaZapisVBazo)+": "+result, 1)
									.show();

							app_preferences = getSharedPreferences("app_preferences", 0);

							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putString("zapisVBazo", "napaka");
							editor.commit();

						} else if (result.contains("111")) {

							// Only a confirmed write closes the receipt dialog.
							dialog.dismiss();

							Toast.makeText(POS_Narocilo.this,
				getResources().getString(R.string.racunZakljucen), 0)
				.show();

							app_preferences = getSharedPreferences("app_preferences", 0);

							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putString("zapisVBazo", "ok");
							editor.commit();

		String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

		// PrintingActivity gets the receipt fields, with the euro sign in the total spelled EUR
		// and the cashier name taken from "pass_nazi_1".
		Intent printerActivity = new Intent(POS_Narocilo.this,
								PrintingActivity.class);
		printerActivity.putExtra("vrstaPrinta", "posracun");
		printerActivity.putExtra("url", url);
		printerActivity.putExtra("podjetje", podjetje);
		printerActivity.putExtra("pe", pe);
		printerActivity.putExtra("naslov", naslov);
		printerActivity.putExtra("posta",
				postnaStevilka + " " + posta);
		printerActivity.putExtra("davcna", idddv);
		printerActivity.putExtra("maticna", maticnaSt);
		printerActivity.putExtra("user", naziv_blagajnika);
		printerActivity.putExtra("idRacun", id_racuna);
		printerActivity.putExtra("kraj", postnaStevilka + " " + posta);
		printerActivity.putExtra("datum", datum_racuna);
		printerActivity.putExtra("kupec", kupec_);
		printerActivity.putExtra("skupaj",
				et_skupaj.getText().toString().replace("€", "EUR"));
		printerActivity.putExtra("ddv095", sum_davek95__+" EUR");
		printerActivity.putExtra("ddv22", sum_davek22__+" EUR");
		printerActivity.putExtra("osn_ddv095", sum_osnova95__+" EUR");
		printerActivity.putExtra("osn_ddv22",sum_osnova22__+" EUR");
		printerActivity.putExtra("sredstva", nacinPlacila_dodatno);
		printerActivity.putExtra("znesek_sredstva", znesekPlacila_dodatno);
		printerActivity.putExtra("txt1",text5);
		printerActivity.putExtra("txt2",text6_);
		printerActivity.putExtra("artikli", artikliParam);
		printerActivity.putExtra("popust", String.valueOf(vrednostPopusta));
		printerActivity.putExtra("popustProcent", et_popust.getText().toString());
		startActivity(printerActivity);

									ArduinoConn usb = new ArduinoConn();
									usb.send(POS_Narocilo.this," ; ;:);Hvala za nakup!;"+getResources().getString(R.string.URLnanosoft)+";");

									// Only a confirmed write clears the basket; after a failure
									// the basket stays for another attempt.
									novPOS();
							}

						}
				}.execute(binkaso_login+poizvedba_insert.replace(" ","%20").replace("[","").replace("]","").replace("|", "&#124;"));

		return true;
}

    /**
     * Returns a one-element list holding column polje of row id in articleDataGlobal, or an empty
     * list after printing the error. Concatenated into a string it appears as "[value]" or "[]".
     */
    private ArrayList<String> getArticleById(int id, String polje) {

        ArrayList<String> seznamArtiklov_ = new ArrayList<String>();
        try {
            seznamArtiklov_.add(articleDataGlobal.get(id).get(articleFields.indexOf(polje)));
        } catch (Exception e) {
            System.out.println("NAPAKA: id=" + id + ",polje=" + polje + ", " + e.toString());
        }
        return seznamArtiklov_;
    }

    /**
     * Handles the options menu. Only the alarm and gostinci items end with true; every other item,
     * including those acted on above, falls into the final else and returns the superclass result.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Print settings dialog: the stored choices are shown, and OK saves the auto-print radio
        // button and the QR, bar code and logo boxes.
        if (item.getItemId() == R.id.cb_autoPrint) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View nastavitve_pos = (View) inflater.inflate(R.layout.nastavitve_pos, null);

            final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setTitle(getResources().getString(R.string.nastavitve));
            builder2.setView(nastavitve_pos);
            builder2.setCancelable(true);

            final AlertDialog alert2 = builder2.create();
            alert2.show();
            Button btn_ok = (Button) alert2.findViewById(R.id.btn_ok);
            boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
            boolean printQR = app_preferences.getBoolean("printQR", false);
            boolean printBAR = app_preferences.getBoolean("printBAR", false);
            boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
            CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
            CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
            CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
            final RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
            final RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
            cb_printQR.setChecked(printQR);
            cb_printBAR.setChecked(printBAR);
            cb_printLOGO.setChecked(printLOGO);
            rb_autoPrint.setChecked(autoPrint);

            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
                    CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
                    CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
                    RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
                    RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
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
        // Toggles sound, picks the icon for the current theme and saves the choice.
        if (item.getItemId() == R.id.soltetor_zvok) {
            jeZvok = !jeZvok;
            if (jeZvok) {
                if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
                    item.setIcon(getResources().getDrawable(R.drawable.zvok_on_dark));
                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.zvok_on));
                }
            } else {
                if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
                    item.setIcon(getResources().getDrawable(R.drawable.zvok_off_dark));
                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.zvok_off));
                }
            }

            app_preferences = getSharedPreferences("app_preferences", 0);
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putBoolean("jeZvok", jeZvok);
            editor.commit();

        }
        // Price columns can only change with an empty basket; onPrepareOptionsMenu hides this item
        // every time the menu is prepared.
        if (item.getItemId() == R.id.izbiraCene) {

            if (seznamKosarica.size() != 0) {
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

            final AlertDialog.Builder dialogCene = new AlertDialog.Builder(this);
            dialogCene.setCancelable(false);
            // The list preselects the position saved under "indexIzbraneCene".
            dialogCene.setSingleChoiceItems(cene_, app_preferences.getInt("indexIzbraneCene", 0), null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (seznamKosarica.size() != 0) {
                                Toast.makeText(POS_Narocilo.this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
                            } else {

                                // Positions 0 to 4 map to arti_mpc1..5 and arti_pce1..5, so
                                // position 2 selects arti_mpc3 and arti_pce3; the choice and its
                                // index are saved for the next start.
                                izbrana = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                                izbranaCena_mpc = "arti_mpc" + (izbrana + 1);
                                izbranaCena_pcena = "arti_pce" + (izbrana + 1);

                                SharedPreferences.Editor editor = app_preferences.edit();
                                editor.putString("izbranaCena_mpc", izbranaCena_mpc);
                                editor.putString("izbranaCena_pcena", izbranaCena_pcena);
                                // shranimo indeks izbranih cen
                                editor.putInt("indexIzbraneCene", izbrana);

                                editor.commit();

                                Toast.makeText(POS_Narocilo.this, "Izbrane cene so: " + izbranaCena_mpc + " in " + izbranaCena_pcena, Toast.LENGTH_SHORT).show();

                                dialog.dismiss();

                            }
                        }
                    }).show();

        }

        // A new receipt with items in the basket asks for confirmation first.
        if (item.getItemId() == R.id.soltetor_novPos) {

            if (seznamKosarica.size() > 0) {

                final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getResources().getString(R.string.opozorilo));
                builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
                builder1.setCancelable(true);
                builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        novPOS();
                        dialog.cancel();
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
                novPOS();
            }
        }
        // Sales report dialog with start and end fields filled by date pickers.
        if (item.getItemId() == R.id.soltetor_PregledProdaje) {

            final Dialog dialog = new Dialog(this);
            dialog.setTitle(getResources().getString(R.string.obdobje));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setContentView(R.layout.pregled_prodaje);
            final Button btn_prikazi = (Button) dialog.findViewById(R.id.btn_prikazi);
            Button btn_preklici = (Button) dialog.findViewById(R.id.btn_preklici);
            final EditText et_od = (EditText) dialog.findViewById(R.id.et_od);
            final EditText et_do = (EditText) dialog.findViewById(R.id.et_do);
            final Date date = new Date();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");


            // The start defaults to today's date and the end to today with the current time, the
            // shapes pregledProdaje splits.
            et_od.setText(dt_format.format(date));
            et_do.setText(dt_format.format(date) + " " + dt_format2.format(date));

            // A touch opens the date dialog unless one is already open; returning true keeps the
            // field from taking typed input.
            et_od.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if (!jeDialogIzbireDatumaAktiven) {

                        showDialogDate(getResources().getString(R.string.datum_od), et_od, date, false);

                    }
                    return true;
                }
            });
            et_do.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if (!jeDialogIzbireDatumaAktiven) {

                        showDialogDate(getResources().getString(R.string.datum_do), et_do, date, true);

                    }
                    return true;
                }
            });


            btn_prikazi.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {


                    RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.radio0);
                    RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.radio1);
                    RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.radio2);

                    // The radio buttons map to status AP, AZ or A_; with none checked the status
                    // stays empty.
                    String status = "";

                    if (rb1.isChecked())
                        status = "AP";
                    if (rb2.isChecked())
                        status = "AZ";
                    if (rb3.isChecked())
                        status = "A_";

                    dialog.dismiss();
                    pregledProdaje(et_od.getText().toString(), et_do.getText().toString(), status);
                }
            });

            btn_preklici.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();

        }

        // The theme switches only with an empty basket, because recreate rebuilds the screen from
        // scratch.
        if (item.getItemId() == R.id.soltetor_toggleTheme) {
            if (seznamKosarica.size() > 0) {

                final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getResources().getString(R.string.opozorilo));
                builder1.setMessage(getResources().getString(R.string.menjavaTemeInfo));
                builder1.setCancelable(true);
                builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            } else {
                // Swaps Light and Dark, saves the choice and recreates the activity.
                int mThemeId = new DataContainer(this).getInt("mThemeId");
                if (mThemeId == R.style.AppTheme_Light) {
                    mThemeId = R.style.AppTheme_Dark;
                    new DataContainer(this).saveInt("mThemeId", mThemeId);

                    this.setTheme(mThemeId);
                    super.setTheme(mThemeId);

                    POS_Narocilo.this.recreate();
                } else {
                    mThemeId = R.style.AppTheme_Light;
                    new DataContainer(this).saveInt("mThemeId", mThemeId);

                    this.setTheme(mThemeId);
                    super.setTheme(mThemeId);

                    POS_Narocilo.this.recreate();
                }
            }
        }

        if (item.getItemId() == R.id.soltetor_keyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
            AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
            AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
            EditText et_popust = (EditText) findViewById(R.id.et_popust);

            // Shows or hides the keyboard for the four input fields, based on the state
            // onGlobalLayout last measured.
            if (!keyboardVisible) {
                imm.showSoftInput(POS_displayArtikel, 0);
                imm.showSoftInput(POS_display, 0);
                imm.showSoftInput(poslovniPartnerSearch, 0);
                imm.showSoftInput(et_popust, 0);
            } else {
                imm.hideSoftInputFromWindow(POS_displayArtikel.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(POS_display.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(poslovniPartnerSearch.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_popust.getWindowToken(), 0);
            }
        }
        // alarm(true, ...) opens the arm or disarm dialog whether or not the alarm is armed.
        if (item.getItemId() == R.id.alarm) {
            alarm(true, this);
        } else if (item.getItemId() == R.id.gostinci) {

            // Flips between the grid view and the keypad view, redrawing the grid when it becomes
            // visible.
            pogledZaGostince = !pogledZaGostince;

            LinearLayout soltetor_linDesno2 = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
            AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
            display.setText("1");

            TableRow TableRow01 = (TableRow) findViewById(R.id.TableRow01);
            TableRow tableRow1 = (TableRow) findViewById(R.id.tableRow1);
            TableRow tableRow2 = (TableRow) findViewById(R.id.tableRow2);
            TableRow tableRow3 = (TableRow) findViewById(R.id.tableRow3);
            TableRow tableRow4 = (TableRow) findViewById(R.id.tableRow4);

            TableRow tableRow5 = (TableRow) findViewById(R.id.tableRow5);

            if (pogledZaGostince) {
                if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_dark));

                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_light));
                }
                item.setTitle(getResources().getString(R.string.gostinci));
                soltetor_linDesno2.setVisibility(View.VISIBLE);

                loadProductsGostinci();

                TableRow01.setVisibility(View.GONE);
                tableRow1.setVisibility(View.GONE);
                tableRow2.setVisibility(View.GONE);
                tableRow3.setVisibility(View.GONE);
                tableRow4.setVisibility(View.GONE);

                tabHost.setVisibility(View.VISIBLE);

                TableRow.LayoutParams lp = new TableRow.LayoutParams();
                lp.setMargins(0, 2, 0, 0);
                tableRow5.setLayoutParams(lp);

            } else {
                if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_dark));

                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_light));
                }
                // In the keypad view the grid and tabs are hidden, the keypad rows shown, and the
                // last row gets a top margin of 50.
                item.setTitle(getResources().getString(R.string.normalno));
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

        } else {
            return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    /**
     * Prikaže dialog za izbiro datuma in izbrani datum vpiše v polje et;
     * če je ura true, doda še čas iz date.
     */
    private void showDialogDate(String title, final EditText et, final Date date, final boolean ura) {
        final Dialog dialog_ = new Dialog(this);
        dialog_.setTitle(title);
        dialog_.setContentView(R.layout.datepicker);
        dialog_.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Set while the picker is open so repeated touch events do not open more; only the OK
        // button clears it.
        jeDialogIzbireDatumaAktiven = true;

        Button btn_ok = (Button) dialog_.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                DatePicker datePicker = (DatePicker) dialog_.findViewById(R.id.datePicker1);
                SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
                SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");


                int day = datePicker.getDayOfMonth();
                // DatePicker months count from 0, hence the +1.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();

                String day_ = "";
                String month_ = "";

                // Day and month are padded to two digits, so 5 becomes "05".
                if (day < 10) {
                    day_ = "0" + String.valueOf(day);
                } else {
                    day_ = String.valueOf(day);
                }
                if (month < 10) {
                    month_ = "0" + String.valueOf(month);
                } else {
                    month_ = String.valueOf(month);
                }

                // The end field also keeps the time of day taken from date.
                if (ura) {
                    et.setText(day_ + "." + month_ + "." + year + " " + dt_format2.format(date));
                } else {
                    et.setText(day_ + "." + month_ + "." + year);
                }
                dialog_.dismiss();
                jeDialogIzbireDatumaAktiven = false;

            }
        });

        dialog_.show();
    }
	
	
	/**
	 * Splits the dd.MM.yyyy start text and the dd.MM.yyyy HH:mm:ss end text, turns them into
	 * yyyy.MM.dd and yyyy.MM.dd HH:mm:ss for the server, builds the report URL from company data
	 * and the current totals, and passes everything to printDialogPregledProdaje.
	 */
	@SuppressLint("SimpleDateFormat")
	private void pregledProdaje(String od_, String do_, String status){
		// Company data comes from selComp_fullData in the same nine-field layout the receipt uses.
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
	    
		
		// Splitting the start on dots gives day, month and a year cut to four characters.
		String[] tmp=od_.split("\\.");
		String dan = tmp[0];
		String mesec = tmp[1];
		String leto = tmp[2].substring(0, 4);
		// The end text splits on dots into day, month and "yyyy HH:mm:ss", whose year ends at the
		// space, and on colons into "dd.MM.yyyy HH", minutes and seconds; the hour is what follows
		// that space.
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
		// The start is sent as yyyy.MM.dd and the end as yyyy.MM.dd HH:mm:ss.
		datum_od = leto + "."+ mesec + "."+ dan;
		datum_do = leto2 + "."+ mesec2 + "." + dan2.substring(0, 2) + " " + ura2 + ":" + min2 + ":" + sek2;
		// This needs a stored unit code of at least two characters.
		pe_2 = app_preferences.getString("pe", "").substring(0,2);
		
		printDialogPregledProdaje(url, podjetje, naslov, postnaStevilka, posta, idddv, maticnaSt, oddo_, skupaj_, sum_davek95_, sum_davek22_, sum_osnova95_, sum_osnova22_, popust, txt2, datum_od, datum_do, status, pe_2, od_, do_);
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_narocilo, menu);
		return true;
	}

	/**
	 * Refreshes autoPrint from preferences, then leaves handling to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		app_preferences = getSharedPreferences("app_preferences", 0);
		autoPrint = app_preferences.getBoolean("autoPrint",false);
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Runs before the menu shows: reloads credentials and the sound setting, hides the price
	 * selection item and picks the sound icon for the current theme.
	 */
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
		// With items in the basket, leaving asks for confirmation first.
		if(seznamKosarica.size()>0){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.opozorilo));
		    builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
		    builder1.setCancelable(true);
		    builder1.setPositiveButton(getResources().getString(R.string.ok),
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		    		// finish runs before the closing message is sent, and the message is sent
		    		// anyway.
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
	
	/**
	 * With samoIzklop true, from the menu, it always opens the arm or disarm dialog; with false,
	 * from a shake, it acts only when the alarm is armed, starting a looping sound and vibration
	 * under a dialog that cannot be cancelled. The button compares the typed text with the stored
	 * password: in menu mode it toggles the armed state, saving the slider sensitivity when
	 * arming, and in both modes it stops sound and vibration.
	 */
	public void alarm(final boolean samoIzklop, final Context con_){
		
		app_preferences = con_.getSharedPreferences("app_preferences", 0);
		alarmAktiviran = app_preferences.getBoolean("alarm", false);
		alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", (float) 1.0);
		
		if(alarmAktiviran || samoIzklop){
			// Stops a previous alarm; on the first run these fields are null, and the catch
			// ignores that.
			try{alertDialog_.dismiss(); mediaPlayer.stop(); mediaPlayer.release();vib.cancel();} catch(Exception e){ };
			mediaPlayer = MediaPlayer.create(con_,R.raw.alarm);
			mediaPlayer.setVolume(100,100);
			mediaPlayer.setLooping(true);
    		
			// The sound starts only for a shake, never from the menu.
			if(!mediaPlayer.isPlaying() && !samoIzklop)mediaPlayer.start();
        
        	
			vib = (Vibrator) con_.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern {0, 200, 200} repeated from index 0: start at once, vibrate 200 ms, pause
			// 200 ms, and so on.
			long[] pattern = new long[3]; pattern[1] = 200; pattern[2] = 200;
			if(!samoIzklop){
				vib.vibrate(pattern, 0);
			}
			
			
			alertDialog_ = new Dialog(con_);
			alertDialog_.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog_.setContentView(R.layout.alarm_view);
			alertDialog_.setTitle(con_.getResources().getString(R.string.alarmaktivirantxt));
			// A shake-triggered dialog cannot be cancelled, so the password is the only way to
			// stop the sound.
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
			// The sensitivity slider is shown only when arming from the menu.
			if(samoIzklop && !alarmAktiviran){
				
				TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
				TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
				SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
				tr1.setVisibility(View.VISIBLE);
				tr2.setVisibility(View.VISIBLE);
				sb.setVisibility(View.VISIBLE);
				
				
				app_preferences = con_.getSharedPreferences("app_preferences", 0);
				float alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", (float) 1.0);
				// The slider value is sensitivity / 0.8, truncated: the default 1.0 shows as 1.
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
					if(et_geslo.getText().toString().equals(app_preferences.getString("password", "0"))){
						
						if(samoIzklop){
							
							TableRow tr1 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm1);
							TableRow tr2 = (TableRow) alertDialog_.findViewById(R.id.tableRowAlarm2);
							SeekBar sb = (SeekBar) alertDialog_.findViewById(R.id.seekBarAlarmSenzitivity);
							tr1.setVisibility(View.VISIBLE);
							tr2.setVisibility(View.VISIBLE);
							sb.setVisibility(View.VISIBLE);
							
							// The saved sensitivity is slider * 0.8, so 5 gives 4.0, and 0 is
							// raised to 0.8.
							float alarmSenzitivity = sb.getProgress()*(float)0.8;
							if(alarmSenzitivity==0) alarmSenzitivity = (float) 0.8;
							
							// The armed state is flipped and saved; the sensitivity is stored only
							// when arming.
							alarmAktiviran = (alarmAktiviran) ? false : true;
							app_preferences = con_.getSharedPreferences("app_preferences", 0);
							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putBoolean("alarm", alarmAktiviran);
							if(alarmAktiviran) editor.putFloat("alarmSenzitivity", alarmSenzitivity );
							editor.commit();
						}
						
						// A correct password always ends sound and vibration and closes the
						// dialog.
						vib.cancel();
						mediaPlayer.stop();
						alertDialog_.dismiss();
					}else{
						Toast.makeText(con_,con_.getResources().getString(R.string.alarmaktiviran_napacnoGeslo), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// The dialog is shown only if it is not already on screen.
			if(!alertDialog_.isShowing()) alertDialog_.show();
		}
	}

	
	/**
	 * Shake detection: mAccel becomes mAccel * 0.9 plus the change in magnitude. A device at rest
	 * at 9.81 jolted to 11.81 gives a delta of 2.0, so mAccel goes from 0 to 2.0, above the
	 * default 1.0; a steady next reading decays it to 1.8. Each reading above the threshold calls
	 * alarm(false, this).
	 */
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
			// The magnitude is the length of the x, y, z vector, about 9.81 for a device lying
			// still.
			mAccelCurrent = FloatMath.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			// The threshold is read again on every event, so a value just saved in the alarm
			// dialog applies to the next reading.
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
