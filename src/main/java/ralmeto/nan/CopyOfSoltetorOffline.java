/*
 * Runs an offline point-of-sale screen. Articles, partners, payment methods and categories are
 * read from local caches that the refresh menu fills, and finished sales are queued for later
 * upload instead of being posted at once. Articles enter the cart through the search field, the
 * keypad, the Enter key or the picture grid. addProduct draws each row, keeps six parallel cart
 * lists at one index per row, and updates the running total and the per-rate tax sums. The print
 * button applies the percentage discount and opens payDialog, whose amount dialog collects partial
 * payments until they match the total; shraniRacun then totals VAT, and insertINTOdb appends the
 * encoded receipt query to the "seznamRacunovZaUpload" preference and starts PrintingActivity.
 * sinhronizirajRacune numbers and posts the queued queries later, and an accelerometer listener
 * raises a password-protected alarm when the filtered acceleration passes a stored threshold.
 */
package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import calculator.CalculatorBrain;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import android.app.LocalActivityManager;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import java.util.Date;
import android.os.Build;
import android.text.InputType;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import Calnoza.AddPartner;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TableLayout;
import java.util.StringTokenizer;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.text.InputFilter;
import android.view.View.OnClickListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebView;
import java.math.BigInteger;
import java.text.ParseException;
import android.util.Log;
import android.view.MenuItem;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import android.content.IntentFilter;
import android.hardware.SensorEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.FloatMath;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.ListView;
import java.util.Collections;

/**
 * SOLTETOR.
 */
/*
 * Offline cash-register screen: loads categories, payment methods and partners,
 * wires up the keypad buttons and the partner search field.
 */
/**
 * Point-of-sale screen that finds articles by name, code or EAN typed into POS_displayArtikel and
 * adds them to the sale. Article rows come from the cached "artikli" data, and the price column is
 * named by izbranaCena_mpc.
 */
/**
 * Cash-register screen. Each cart row is held at the same index in seznamKosarica,
 * seznamKosaricaParam, seznamKosaricaRaw, seznamKosaricaIzracun, seznamKolicinArtiklov and
 * seznamArtiklov_nazivi, so an add or a remove must touch all six at one index.
 */
// POS
// Cash register dialogs: choosing a payment method, splitting a payment into parts,
// computing change, and confirming the payment to save the receipt.
/**
 * Point-of-sale cash register activity.
 */
@SuppressWarnings("deprecation")
public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener,
		SensorEventListener, ActionBar.TabListener {
	/**
	 * Digits plus a dot. The calculator listener tests button text against the same characters,
	 * but it writes them inline rather than using this constant.
	 */
	private static final String DIGITS = "0123456789.";
	/**
	 * These four fields are looked up in onCreate, and et_skupaj and et_popust are looked up twice
	 * there. shraniRacun, insertINTOdb and pregledProdaje read these fields directly instead of
	 * looking the views up again, so onCreate must run before any sale is completed.
	 */
	EditText et_popust, et_skupaj, et_prejeto, et_vracilo;
	// VARIABLES //////////////
	private SharedPreferences app_preferences;
	/**
	 * Name of the SharedPreferences file. Most methods pass the literal "app_preferences" rather
	 * than this constant, and both name the same store, so a value written through one is read
	 * through the other.
	 */
	public static final String PREFS_NAME = "app_preferences";
	// Zaznavanje gibanja
	private Sensor accelerometer;
	/**
	 * Obtained in onCreate. onResume registers this activity as the accelerometer listener through
	 * it, and onPause unregisters it, so shake detection runs only while the screen is in front.
	 */
	private SensorManager sensorMan;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	/**
	 * Copy of the last accelerometer reading in x, y, z order. onSensorChanged computes the
	 * magnitude of the acceleration from it.
	 */
	private float[] mGravity;
	/**
	 * Looping alarm sound. Each call to alarm stops and releases the previous player inside a try,
	 * then creates a new one, so at most one player from this field is alive at a time.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Alarm dialog. It is kept in a field so the next alarm call can dismiss it before building a
	 * fresh one, and so the button handler can read the password field and the sensitivity
	 * controls.
	 */
	private Dialog alertDialog_;
	/**
	 * Threshold compared with mAccel. It is reloaded from the "alarmSenzitivity" preference on
	 * every sensor event and by alarm, and defaults to 1 when nothing is stored.
	 */
	private float alarmSenzitivity;
	private SensorEventListener senlistener;
	/**
	 * Connectivity receiver. installListener creates and registers it once, and onDestroy
	 * unregisters it. Each time the network state becomes connected it starts sinhronizirajRacune.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Guard flag for sinhronizirajRacune. It is set at the start of a run and cleared when the
	 * last-number request fails, when nothing was sent, or when every sent query has answered,
	 * whether it succeeded or not.
	 */
	private boolean sinhronizacijaTece = false;
	private View container;
	/**
	 * Receipt dialog built by printDialog and printDialogPregledProdaje. The online branch of
	 * insertINTOdb dismisses it when the server confirms the insert.
	 */
	private Dialog dialog;
	/**
	 * Operand and operation state for the calculator dialog. A new instance is created each time
	 * the dialog opens, so results do not carry over between openings.
	 */
	private CalculatorBrain mCalculatorBrain;
	private TextView mCalculatorDisplay;
	private ProgressDialog p_dialog;
	private EditText password;
	/**
	 * Business unit code from the "pe" preference, with "00" as the default. Several methods
	 * reload it before they build server queries, because those queries must carry the unit
	 * selected now.
	 */
	private String pe_;
	/**
	 * Article labels of the form "code | name | ean, price", built by loadProducts. The position
	 * of a label in this list equals the article's row index in articleDataGlobal, and that index
	 * is what addProduct expects.
	 */
	private ArrayList<String> seznamArtiklov;
	/**
	 * Holds the same labels as seznamArtiklov. The offline search filters this list, and the
	 * row-edit handler compares against it to find the article index again.
	 */
	private ArrayList<String> seznamArtiklovGlobal;
	/**
	 * Article names, one per row of the article data. loadProducts and loadGostinciData rebuild
	 * it, and loadGostinciData uses it to label and pick images for the grid tiles.
	 */
	private ArrayList<String> seznamArtiklovGostinci;
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	/**
	 * Maps each visible grid tile position to an article index. loadGostinciData fills it in the
	 * same order as the tiles, so a tap at position p adds the article at get(p).
	 */
	private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;
	/**
	 * Keypad and action buttons, digit keys excluded. A tap on a cart row disables all of them
	 * while the new quantity is typed, and the row's OK handler enables them again.
	 */
	private ArrayList<Button> seznamGumbov;
	/**
	 * One line per partner with its fields joined by " | ". loadPartners builds it from the cached
	 * JSON, and zaznavanjeSpremembeVhodaPartnerji searches it.
	 */
	private ArrayList<String> seznamPartnerjev;
	/**
	 * Category tab host. Many handlers look it up again and call clearFocus so keyboard and
	 * scanner input stays with the article field instead of moving to the tabs.
	 */
	private TabHost tabHost;
	private ActionBar.TabListener tabListener;
	private TextWatcher textwatcher;
	private TextWatcher textwatcher_delni;
	private TextWatcher textwatcher_prejetaGotovina;
	private EditText username;
	private int pos = 0;
	private int cat = 0;
    /**
     * Counts the header call plus every row ever added. Zero means the header has not been built
     * yet, and nothing in this method ever lowers it.
     */
	private int st_produktov = 0;
	/**
	 * Set while a date picker dialog is open. The touch listeners on the date fields check it, so
	 * repeated touches do not stack several pickers.
	 */
	private boolean jeDialogIzbireDatumaAktiven = false;
	/**
	 * Set by setFontSize, so that method recreates the activity at most once.
	 */
	private boolean reload = false;
	/**
	 * Every TextView created for the cart header and rows. setFontSize walks this list to apply
	 * the stored global size, and the list only grows, including for rows later removed.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	/**
	 * Name of the price column used for shelf prices, for example "arti_mpc1". onCreate loads it
	 * from preferences and the price menu changes it. loadProducts, addProduct and insertINTOdb
	 * all look columns up by this name.
	 */
	private String izbranaCena_mpc = "";
	/**
	 * Name of the second price column. Its value is added to each cart row's calculation entry and
	 * sent with each receipt line.
	 */
	private String izbranaCena_pcena = "";
	/**
	 * Text color used for the cart header and row cells, given as a hex string for
	 * Color.parseColor.
	 */
	private String textColor = "#000000";
	private String st1 = "arti_sifr";
	private String st2 = "arti_nazi";
	private String st3 = "arti_ean";
	private String st4 = "arti_mpc5";
	private String st5 = "arti_pe";
	/**
	 * Last receipt number, made of a numeric part, a '-' and a suffix. onCreate rewrites it on
	 * start, and each offline receipt in insertINTOdb increments the numeric part and stores the
	 * result.
	 */
	private String zadnjiRacun = "";
	/**
	 * True only while the Enter key handler runs the article lookup. It lets the lookup treat
	 * Enter as a confirmation even when the typed text is short.
	 */
	private boolean enter = false;
	/**
	 * Updated by the global layout listener in onCreate. The keyboard menu item reads it to decide
	 * whether to show or hide the soft keyboard.
	 */
	private boolean keyboardVisible = true;
	/**
	 * Article input mode. The imv_scan icon toggles it between 0 and 1 and stores it under
	 * "nacinVnosa". Mode 1 is restored after start and after row edits by clicking the icon, and
	 * zaznavanjeSpremembeVhodaArtikli2 uses it to pick the minimum search length.
	 */
	private int nacinVnosa = 0;
	/**
	 * Parallel to seznamNacinovPlacil: index i of both lists describes the same partial payment,
	 * so they are always added to and cleared together.
	 */
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
	/**
	 * Captions, column names and rows parsed from the cached "partnerji" JSON. A partner column is
	 * found with partnerFields.indexOf(name), so the column names must match those the server
	 * sends.
	 */
	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	private ArrayList<String> partnerFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	/**
	 * Number of partner rows, used as the bound of the loop that composes the partner lines.
	 */
	private int numPartners = 0;
	/**
	 * Text of the article field at the moment each row was added. It is removed at the same index
	 * as the other cart lists when a row is edited or deleted.
	 */
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
	/**
	 * Cart entries of the form "id|display text", where id is the article's index in
	 * articleDataGlobal. insertINTOdb reads the id back from before the first '|' to fetch every
	 * article column for the receipt line.
	 */
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	/**
	 * Integer quantity of each cart row. insertINTOdb sends it as the line quantity.
	 */
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	/**
	 * Entries "name;quantity;price;amount", with the amount formatted to two decimals.
	 * dialogPlacilnaSredstva joins them with '|' for the printed receipt.
	 */
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	/**
	 * Entries with the same fields as seznamKosaricaParam, but holding the unformatted amount. The
	 * edit and delete handlers rebuild this exact text from a row's cells to find the row's index.
	 */
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
	/**
	 * Raw entry followed by ";rate;pcena". shraniRacun splits each entry on ';' to total VAT per
	 * rate.
	 */
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();
	/**
	 * Captions, column names and rows from the cached "artikli" JSON. loadProducts refills all
	 * three, and articleFields gives the column order for every field lookup by name.
	 */
	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	/**
	 * Filled only through loadProducts, which clears it. The cart reads article rows from
	 * articleDataGlobal together with articleFields.
	 */
	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
	/**
	 * Queued receipt query strings. The list's toString is stored under "seznamRacunovZaUpload"
	 * and read back by splitting on ','; that is why insertINTOdb turns commas in values into '~'
	 * before queueing.
	 */
	private ArrayList<String> seznamRacunovZaUpload = new ArrayList<String>();
	/**
	 * Archive of every query built during sync, stored the same comma-split way under
	 * "seznamRacunovArhivBackup". The archive dialog lists it and can send one entry again.
	 */
	private ArrayList<String> seznamRacunovArhivBackup = new ArrayList<String>();
	private int numArticles = 0;
	/**
	 * Running cart total in euros. addProduct adds each row's amount, the edit and delete handlers
	 * subtract it, and the print handler replaces it with the discounted total.
	 */
	private double skupaj = 0.0;
	private double popust = 0.0;
	/**
	 * Discount in euros, rounded to cents. The print handler sets it and the receipt query carries
	 * it.
	 */
	private double vrednostPopusta = 0.0;
	private double prejeto = 0.0;
	private double vracilo = 0.0;
	/**
	 * Index of the article being added. A lookup that finds nothing sets it to -1.
	 */
	private int trenID = 0;
	/**
	 * Quantity of the row being added, parsed from POS_display. It is a double, so it is printed
	 * as, for example, "2.0".
	 */
	private double trenKOL = 1.0;
	/**
	 * Net base and VAT per rate bucket: 0, 9.5 and 22 percent. Rows update them as they are added,
	 * edited and deleted, and shraniRacun recomputes the 9.5 and 22 sums from the cart entries
	 * before printing.
	 */
	private double sum_osnova00 = 0.0;
	private double sum_osnova95 = 0.0;
	private double sum_osnova22 = 0.0;
	private double sum_davek00 = 0.0;
	private double sum_davek95 = 0.0;
	private double sum_davek22 = 0.0;
	/**
	 * Cart total before discount. The first print captures it, and later prints reapply the
	 * discount to this same base rather than to an already discounted total.
	 */
	double znesekBrezPopusta = 0.0;
	/**
	 * Login name and password from preferences. They are URL-encoded into most server requests,
	 * and the password also confirms alarm changes.
	 */
	private String Str_user = "";
	private String Str_pass = "";
	/**
	 * Index of the last cart row removed by an edit or a delete.
	 */
	private int izbranZaIzbris = -1;
	/**
	 * Price text of the last article added, read from the column named by izbranaCena_mpc.
	 * Html.fromHtml is applied to it before it is parsed as a number.
	 */
	private String artiCena = "";
	/**
	 * Payment method names from the cached "placilnaSredstva" JSON, one per row of column
	 * "plac_nazi". payDialog offers them in this order.
	 */
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	/**
	 * Category names, rebuilt alongside the tabs by each category loader.
	 */
	ArrayList<String> kategorije = new ArrayList<String>();
	/**
	 * Shared handle that the payment method list, the partial payment dialog and the company
	 * chooser each overwrite. Code that dismisses it closes whichever of these was assigned last.
	 */
	AlertDialog alertDialog = null;
	/**
	 * Whether a beep plays when an article is added. It is stored under "jeZvok" and toggled from
	 * the menu.
	 */
	boolean jeZvok = true;
	private boolean alarmAktiviran = false;
	/**
	 * Grid view mode, toggled by the gostinci menu item. It controls whether the category tabs are
	 * visible and whether loadGostinciData shows any tiles.
	 */
	private boolean pogledZaGostince = false;
	/**
	 * True after the first print has captured znesekBrezPopusta. novPOS resets it. Cancelling a
	 * payment dialog with back sets it true, so the next print reuses the stored base.
	 */
	private boolean popustZeUpostevan = false;
	/**
	 * Tag of the current category tab. The grid shows only articles whose arti_kategorija equals
	 * it, ignoring case, or every article when the tag contains the all-items label.
	 */
	private String tren_Kategorija = "";
	private int izbrana = 0;
	private boolean zeDodan = false;
	/**
	 * Keeps the missing-article warning from stacking. The warning's OK button clears it.
	 */
	private boolean alertZePrikazan = false;
	private boolean autoPrint = false;
	/**
	 * Not reassigned anywhere in this class, so insertINTOdb queues each receipt and prints it
	 * locally instead of posting it.
	 */
	private boolean offlineMode = true;
	/**
	 * True while digits are being appended to the calculator display. An operator key hands the
	 * number to the calculator and clears it.
	 */
	private Boolean userIsInTheMiddleOfTypingANumber = false;
	/**
	 * Formats calculator results with one to twelve significant digits. The calculator dialog also
	 * sets integer digit limits on it each time it opens.
	 */
	DecimalFormat df = new DecimalFormat("@###########");
	/**
	 * Keeps a second calculator dialog from opening while one is shown. The dialog's dismiss
	 * listener clears it.
	 */
	private boolean kalkDialogViden = false;

	/**
	 * Records the "izhodIzPOS" flag in preferences, so other screens can see that the POS was
	 * left, then unregisters the connectivity receiver that installListener registered.
	 */
	@Override
	protected void onDestroy() {
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putBoolean("izhodIzPOS", true);
		editor.commit();
		// Pairs with the registerReceiver call in installListener. Without it the receiver would
		// outlive the activity.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Starts accelerometer events again and forces the sl_SI locale, because onPause removes the
	 * listener and the configuration may have been changed while the screen was away.
	 */
	@Override
	protected void onResume() {
		sensorMan.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);
		try {
			final Locale locale = new Locale("sl_SI");
			Locale.setDefault(locale);
			final Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} catch (final Exception e) {
			// A failure to apply the locale shows only a toast. Number formatting then follows
			// whatever locale is current.
			Toast.makeText(getBaseContext(),
							getBaseContext().getResources().getString(
									R.string.errOblikaStevil), 0).show();
		}

		super.onResume();
	}
	
	/**
	 * Counts large and extra-large screen layouts as tablets. The size constants are ordered, so
	 * the >= LARGE comparison covers both. Many handlers hide the keyboard only when this is true.
	 */
	public static boolean isTablet(Context context) {
		  return (context.getResources().getConfiguration().screenLayout
		          & Configuration.SCREENLAYOUT_SIZE_MASK)
		          >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}

	/**
	 * Stops shake detection while the screen is not in front, and switches Bluetooth off if it is
	 * on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		sensorMan.unregisterListener(this);
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// devices without Bluetooth have no default adapter
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
	}

	private String Barcode;

	// Adds one action bar tab per employee returned by the server and selects the current user's tab
	private void dodajZavihke() {
		// Calendar for the current year, sent as a two-digit value with both employee requests.
		final Calendar c = Calendar.getInstance();
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		// A four-digit year such as "2031" becomes "31" after substring(2).
		final SimpleDateFormat df = new SimpleDateFormat("yyyy");
		final String formattedDate = df.format(c.getTime());
		final String formattedDate1 = formattedDate.substring(2);
		// Request f=3 asks for the employee list and f=6 for a name. Both carry the URL-encoded
		// credentials, the licence, the unit and the two-digit year, and spaces are turned into
		// %20 when the request is sent.
		final String poizvedba_zaposleni = getResources().getString(
				R.string.URLpotniNalogi)
				+ "?"
				+ "UserName="
				+ Uri.encode(Str_user)
				+ "&Password="
				+ Uri.encode(Str_pass)
				+ "&licenceID="
				+ app_preferences.getString("licence", "") + "&f=3" + "&potni_pe="
				+ app_preferences.getString("pe", "00") + "&potni_leto="
				+ formattedDate1;
		final String poizvedba_zaposleni_ime = getResources().getString(
				R.string.URLpotniNalogi)
				+ "?"
				+ "UserName="
				+ Uri.encode(Str_user)
				+ "&Password="
				+ Uri.encode(Str_pass)
				+ "&licenceID="
				+ app_preferences.getString("licence", "") + "&f=6" + "&potni_pe="
				+ app_preferences.getString("pe", "00") + "&potni_leto="
				+ formattedDate1;
		// The employee list arrives first. The second request runs only when that answer has no
		// "error." text, and its answer becomes naziv_osebe.
		new Asyncer() {
			@Override
			public void onPostExecute(final String result) {
				// Any answer containing "error." is treated as a lost connection, and no tabs are
				// added.
				if (result.contains("error.")) {
					Toast.makeText(
									CopyOfSoltetorOffline.this,
									"Povezava s spletom je prekinjena.",
									Toast.LENGTH_LONG).show();
				} else {
					new Asyncer() {
						@Override
						public void onPostExecute(String naziv_osebe) {
							if (!result.contains("error.")) {
								// Employee names come separated by HTML line breaks, so each piece
								// of the split is one tab.
								final String[] podatki = result.split("<br />");
								final ArrayList<String> zaposleni = new ArrayList<String>();
								for (int i = 0; i < podatki.length; i++) {
									zaposleni.add(podatki[i].replace("<br />",
											""));
								}

								final ActionBar bar = getActionBar();

								// One tab per employee. The tab whose text equals the login name,
								// or contains it ignoring case, is selected, and izbraniBlagajnik
								// later reads the selected tab's text as the cashier.
								for (int i = 0; i < zaposleni.size(); i++) {
									final int ii = i;
									final ActionBar.Tab tab = bar.newTab();
									// Tab text is colored through an HTML font tag, so the name
									// appears in the header color.
									tab.setText(Html
											.fromHtml("<font color=#0B4E61>"
													+ zaposleni.get(i)
													+ "</font>"));
									tab.setIcon(getResources().getDrawable(
											R.drawable.default_profile));
									tab.setTabListener(new ActionBar.TabListener() {

										@Override
										public void onTabUnselected(ActionBar.Tab tab,
												FragmentTransaction ft) {
										}

										@Override
										public void onTabSelected(ActionBar.Tab tab,
												FragmentTransaction ft) {
											tab.setText(Html
													.fromHtml("<font color=#0B4E61>"
															+ zaposleni.get(ii)
															+ "</font>"));
										}

										@Override
										public void onTabReselected(ActionBar.Tab tab,
												FragmentTransaction ft) {
										}
									});
									bar.addTab(tab);
									naziv_osebe = naziv_osebe.replace("<br />",
											"");
									// Every tab whose name matches is selected in turn, so with
									// several matches the last one ends up selected.
									if (zaposleni.get(i)
											.equalsIgnoreCase(Str_user)
											|| zaposleni
													.get(i)
													.toLowerCase()
													.contains(
															Str_user
																	.toLowerCase())) {
										tab.select();
									}
								}
							} else {
								Toast.makeText(
										CopyOfSoltetorOffline.this,
										"Povezava s spletom je prekinjena.",
										Toast.LENGTH_LONG).show();
							}
						}
					}.execute(poizvedba_zaposleni_ime.replace(" ", "%20"));

				}

			}
		}.execute(poizvedba_zaposleni.replace(" ", "%20"));
	}

	/**
	 * Sets up the screen in a fixed order: employee tabs, sensors, locale, theme, layout, stored
	 * settings and colors, then the data loads, the field listeners and finally an empty receipt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The employee tabs are fetched asynchronously, so they appear after the rest of the setup
		// has finished.
		dodajZavihke();

		// Full screen hides the status bar for the whole lifetime of the activity.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The sensor manager and accelerometer are needed by onResume, which runs after onCreate
		// and registers the listener.
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Accelerometer setup
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// A device at rest reads about one g, so both readings start at gravity and the first
		// measured change is near zero.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		// Registers the connectivity receiver that starts a receipt sync when the network
		// connects.
		installListener();

		// ==3)ENABLE DECIMALS //////////////////////////////
		try {
			Locale locale = new Locale("sl_SI");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		} catch (Exception e) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.errOblikaStevil),
					Toast.LENGTH_SHORT).show();
		}
		// =================================================

		// ==4.1)SET A THEME =========================
		int mThemeId;

		// If reading the saved theme throws, the light theme is stored and the activity is
		// recreated so it starts again with a valid id.
		try {
			DataContainer theme = new DataContainer(this);

			mThemeId = theme.getInt("mThemeId");
			DataContainer theme_inv = new DataContainer(this);

			// The theme id read is stored back unchanged before it is applied.
			theme_inv.saveInt("mThemeId", mThemeId);
			setTheme(mThemeId);
		} catch (Exception e) {
			DataContainer theme_inv = new DataContainer(this);

			mThemeId = R.style.AppTheme_Light;
			theme_inv.saveInt("mThemeId", mThemeId);
			setTheme(mThemeId);
			recreate();
		}

		// ==4.1.2)ehm, setOrientation
		if (isTablet(this)) {
			// Tablets use the full layout with tab navigation. Phones are locked to portrait and
			// use the smaller layout.
			this.setContentView(R.layout.soltetor);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.setContentView(R.layout.soltetor_mala);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD
					);

		}

		// The horizontal category strip starts hidden, and the gostinci menu item shows it.
		HorizontalScrollView seznamKategorij = (HorizontalScrollView) findViewById(R.id.seznamKategorij);
		seznamKategorij.setVisibility(View.GONE);

		// ==5)INITIALIZE A TAB ======================
		try {
			tabHost = (TabHost) findViewById(android.R.id.tabhost);

			// TabHost.setup with an activity manager is required before tabs are added in
			// loadKategorijeOff. A failure here is swallowed.
			LocalActivityManager mlam = new LocalActivityManager(this, false);
			// dispatchCreate must run before setup, so the local activity manager can host the tab
			// content.
			mlam.dispatchCreate(savedInstanceState);

			tabHost.setup(mlam);
		} catch (Exception e) {
		}
		// =================================================

		// ==ZASLON: Zaslon vedno vklopljen?
		app_preferences = getSharedPreferences("app_preferences", 0);
		// The screen stays on only when the user has enabled that setting.
		if (app_preferences.getBoolean("sett_zaslon", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// The layout listener runs after every layout pass, so keyboardVisible follows the
		// keyboard as it opens and closes.
		LinearLayout view = (LinearLayout) findViewById(R.id.soltetor_background0);
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The keyboard counts as visible when the root is taller than this layout
						// by more than a third of the root: root 1200, layout 700 gives 500 > 400.
						int heightDiff = view.getRootView().getHeight()
								- view.getHeight();
						if (heightDiff > view.getRootView().getHeight() / 3) {
							keyboardVisible = true;
						} else {
							keyboardVisible = false;
						}

					}
				});

		// ==PREFERENCES: User //////////////////////////////
		app_preferences = getSharedPreferences("app_preferences", 0);
		// Credentials are read here for the many server requests built later, including those in
		// the tab, category and partner loaders.
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");

		// ==PREFERENCES: Next POS //////////////////////////////
		zadnjiRacun = app_preferences.getString("zadnjiRacun", "");

		// The stored receipt number must contain a '-' with digits before it, since with the empty
		// default indexOf gives -1 and substring(0, -1) throws out of onCreate. Integer.valueOf
		// plus a String concatenates, so leading zeros are dropped before prefixZeros gets width
		// 8: "0042-A" becomes "42-A".
		zadnjiRacun = prefixZeros((Integer.valueOf(zadnjiRacun.substring(0,
				zadnjiRacun.indexOf("-"))))
				+ zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8);

		// One editor collects the rewritten receipt number and the "zapisVBazo" reset, and the
		// commit below writes both together.
		SharedPreferences.Editor editor = app_preferences.edit();

		editor.putString("zadnjiRacun", zadnjiRacun);

		// -------------------------------------
		jeZvok = app_preferences.getBoolean("jeZvok", true);

		// With no stored value the input mode defaults to 1, which the delayed runnable then
		// applies.
		nacinVnosa = app_preferences.getInt("nacinVnosa", 1);

		// Every start resets "zapisVBazo" to "napaka" and commits it together with the rewritten
		// receipt number.
		editor.putString("zapisVBazo", "napaka");
		editor.commit();

		// Price column names default to the first price level when none was chosen through the
		// price menu.
		izbranaCena_pcena = app_preferences.getString("izbranaCena_pcena",
				"arti_pce1");
		izbranaCena_mpc = app_preferences.getString("izbranaCena_mpc",
				"arti_mpc1");

		// ----------------------------------------------------
		pe_ = app_preferences.getString("pe", "00");

		String naziv = app_preferences.getString("selComp", "");

		String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1).trim();
		tmpnaziv.substring(0, tmpnaziv.indexOf("|") + 1).trim()
				.replace("|", "").trim();

		// ==6.)NASTAVI ACTIONBAR=====================
		getActionBar().setTitle(
				Html.fromHtml("<font color=#0B4E61>"
						+ getResources().getString(R.string.soltetorPOS)));
		// The subtitle always reads OFFLINE in this activity.
		getActionBar().setSubtitle(
				Html.fromHtml("<font color=#0B4E61>OFFLINE</font>"));
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.layout.background_header_light_brezroba));

		// Theme id read again to choose between the dark and light color sets below.
		DataContainer theme = new DataContainer(this);

		mThemeId = theme.getInt("mThemeId");

		// Get the action bar title view
		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		// Get the action bar subtitle view
		int action_bar_subtitleId = Resources.getSystem().getIdentifier(
				"action_bar_subtitle", "id", "android");

		TextView actionBarTitle = (TextView) findViewById(actionBarTitleId);
		TextView actionBarSubtitle = (TextView) findViewById(action_bar_subtitleId);

		LinearLayout soltetorBackground0 = (LinearLayout) findViewById(R.id.soltetor_background0);
		LinearLayout soltetorBackground1 = (LinearLayout) findViewById(R.id.soltetor_background1);
		LinearLayout soltetorBackground2 = (LinearLayout) findViewById(R.id.soltetor_background2);
		LinearLayout soltetorBackground3 = (LinearLayout) findViewById(R.id.soltetor_background3);

		// Sends a greeting text with the user's name through ArduinoConn. Fields are separated by
		// ';' and the leading and trailing fields are spaces or empty.
		ArduinoConn arduinoSend = new ArduinoConn();
		arduinoSend.send(
				this,
				" ;Danes z Vami:;"
						+ Str_user.toUpperCase()
						+ ";;"
						+ getResources().getString(R.string.URLnanosoft)
						+ ";");

		// ---------------------------------

		et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		// Both fields must be looked up before the theme block below, which styles them.
		et_popust = (EditText) findViewById(R.id.et_popust);

		// ===TEME===
		if (theme.getInt("mThemeId") == R.style.AppTheme_Dark) {

			// ==1)SET THE THEME
			setTheme(mThemeId);
			// setTheme runs after setContentView, and views already inflated keep their styling,
			// so the colors below are applied to each view directly.
			super.setTheme(mThemeId);

			// ==2)CHANGE COLORS
			EditText et_poslovniPartnerSearch = (EditText) findViewById(R.id.poslovniPartnerSearch);
			ImageView imv_searchPP = (ImageView) findViewById(R.id.imv_searchPP);
			EditText POS_display = (EditText) findViewById(R.id.POS_display);
			EditText POS_displayArtikel = (EditText) findViewById(R.id.POS_displayArtikel);
			ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);

			// ==1) TEXT
			et_skupaj.setBackgroundResource(R.layout.okvir_siv);
			et_popust.setBackgroundResource(R.layout.okvir_siv);
			et_skupaj.setTextColor(Color.WHITE);
			et_popust.setTextColor(Color.WHITE);
			et_skupaj.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.vsota_sv_modra),
					null, null, null);
			et_popust.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.popust_sv_modra),
					null, null, null);

			// ==2)TEXTVIEWS, EDITTEXTS
			et_poslovniPartnerSearch.setBackgroundResource(R.layout.okvir_siv);
			POS_display.setBackgroundResource(R.layout.okvir_siv);
			POS_displayArtikel.setBackgroundResource(R.layout.okvir_siv);
			imv_scan.setBackgroundResource(R.layout.okvir_siv);
			imv_scan.setImageDrawable(getResources().getDrawable(
					R.drawable.koda_bela));

			et_poslovniPartnerSearch.setTextColor(Color.WHITE);
			et_poslovniPartnerSearch.setHintTextColor(Color.WHITE);

			POS_display.setTextColor(Color.WHITE);
			POS_display.setHintTextColor(Color.WHITE);
			POS_displayArtikel.setTextColor(Color.WHITE);
			POS_displayArtikel.setHintTextColor(Color.WHITE);
		} else {

			// ==SET THE THEME
			setTheme(mThemeId);
			super.setTheme(mThemeId);

			// ==2)CHANGE COLORS
			EditText et_poslovniPartnerSearch = (EditText) findViewById(R.id.poslovniPartnerSearch);
			ImageView imv_searchPP = (ImageView) findViewById(R.id.imv_searchPP);
			EditText POS_display = (EditText) findViewById(R.id.POS_display);
			EditText POS_displayArtikel = (EditText) findViewById(R.id.POS_displayArtikel);
			ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);

			// ==1) TEXT
			et_skupaj.setBackgroundResource(R.layout.okvir);
			et_popust.setBackgroundResource(R.layout.okvir);
			et_skupaj.setTextColor(Color.parseColor("#1F8CAA")); // modra
			et_popust.setTextColor(Color.parseColor("#1F8CAA")); // modra
			et_skupaj.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.vsota), null, null, null);
			et_popust.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.popust), null, null, null);

			// ==2)TEXTVIEWS, EDITTEXTS
			et_poslovniPartnerSearch.setBackgroundResource(R.layout.okvir);
			POS_display.setBackgroundResource(R.layout.okvir);
			POS_displayArtikel.setBackgroundResource(R.layout.okvir);
			imv_scan.setBackgroundResource(R.layout.okvir);

			et_poslovniPartnerSearch.setTextColor(Color.parseColor("#0099FF"));
			et_poslovniPartnerSearch.setHintTextColor(Color
					.parseColor("#808080"));

			POS_display.setTextColor(Color.parseColor("#0099FF"));
			POS_display.setHintTextColor(Color.parseColor("#808080"));
			POS_displayArtikel.setTextColor(Color.parseColor("#0099FF"));
			POS_displayArtikel.setHintTextColor(Color.parseColor("#808080"));
		}

		// The soft keyboard stays hidden on entry. The helper calls below keep it from opening on
		// the input fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// LOAD ====
		load();

		// load() runs before loadProducts. That order works because the first addProduct call only
		// builds the header and reads no article data.
		loadProducts();
		// Payment methods, partners and categories come from the copies that the refresh menu
		// cached, so no network is needed here.
		loadPlacilnaSredstva();
		loadPartners();

		// Builds the category tabs from the stored "seznamKategorij" JSON. tabHost must already
		// have been set up above.
		loadKategorijeOff();

		// Wires the right-hand column: new receipt, sales review, calculator and settings.
		loadButtonsRight();
		// ---------

		// ==6.)EDIT FIELDS-----------------------------
		et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		et_popust = (EditText) findViewById(R.id.et_popust);

		// Received amount and change fields, used by the change calculation here, by addProduct
		// and by the row handlers.
		et_prejeto = (EditText) findViewById(R.id.et_prejeto);
		et_vracilo = (EditText) findViewById(R.id.et_vracilo);

		// Clicking clears the amount so a new one can be typed without deleting the formatted one.
		et_prejeto.setOnClickListener(new View.OnClickListener() {
			// Clicking clears the received amount so a new value can be typed without deleting the
			// formatted one.
			public void onClick(View v) {
				et_prejeto.setText("");

			}
		});

		// detect the Enter
		et_prejeto.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Text that does not parse, such as an empty field, ends in the empty
						// catch, so the change field keeps its last value.
						try {
							Double vracilo = 0.0;
							Double prejeto = Double.valueOf(0.0);
							Double skupaj = 0.0;
							// Spaces and the euro sign are stripped and a comma is turned into a
							// dot, because Double.parseDouble only accepts a dot while
							// String.format may write a comma under the default locale: "12,50 €"
							// parses as 12.50.
							prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
							skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));

							// The change is received minus total before the sign flip below.
							vracilo = prejeto - skupaj;

							// The change field shows the negated difference: received 20 against a
							// total of 12.50 gives vracilo 7.50, shown as -7.50 with the locale's
							// separator.
							et_vracilo.setText(String.format("%.2f", vracilo * (-1))	+ " €");
							// Rewriting the received field also fires the TextWatcher below, which
							// strips the euro sign again and recomputes the same change.
							et_prejeto.setText( String.format("%.2f", prejeto) + " €");

							// Only tablets hide the keyboard here. On phones the keyboard is left
							// as it is.
							if (isTablet(CopyOfSoltetorOffline.this)) {
								// HIDE KEYBOARD
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(),0);
							}
						} catch (Exception e) {
						}
						// Every editor action is consumed, whatever actionId it carries.
						return true;
					}
				});

		// Keeps the change field current while the received amount is typed.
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
				// Runs on every keystroke; partial input that does not parse leaves the change
				// field unchanged.
				try {
					Double vracilo = 0.0;
					Double prejeto = Double.valueOf(0.0);
					Double skupaj = 0.0;
					prejeto = Double.parseDouble(et_prejeto.getText().toString()
							.replace(" ", "").replace("€", "").replace(",", "."));
					skupaj = Double.parseDouble(et_skupaj.getText().toString()
							.replace(" ", "").replace("€", "").replace(",", "."));

					vracilo = prejeto - skupaj;

					et_vracilo.setText(String.format("%.2f", vracilo * (-1))
							+ " €");
				} catch (Exception e) {
				}
			}
		});

		// popust
		et_popust.setOnClickListener(new View.OnClickListener() {
			// Clearing on click lets a new percentage be typed over the default "0.00".
			public void onClick(View v) {
				et_popust.setText("");
			}
		});

		// Gaining focus clears the discount as well, not only a click.
		et_popust.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// hasFocus is read from the view itself rather than from the parameter, which gives
			// the same answer inside this callback.
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus()) {
					et_popust.setText("");
				}
			}
		});

		// LISTENERJI-----------------------------------------------------
		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		// The article field shows its text right-aligned with the cursor hidden, because input
		// comes from the keypad, the grid or a scanner-style Enter.
		final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		POS_displayArtikel.setCursorVisible(false);
		// These four fields accept text without opening the soft keyboard; see
		// disableSoftInputFromAppearing.
		disableSoftInputFromAppearing(display);
		disableSoftInputFromAppearing(POS_displayArtikel);

		disableSoftInputFromAppearing(et_prejeto);
		disableSoftInputFromAppearing(et_popust);

		// Focus is taken from the tabs so the article field below can receive key events.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.clearFocus();
		
		
		// Focus goes to the article field so that key input, including Enter, reaches its key
		// listener.
		POS_displayArtikel.requestFocusFromTouch();

		// A hardware Enter key starts the article search. All other keys are left to the field.
		POS_displayArtikel.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean jeTipkovnica = false;
				// Only Enter is consumed. enter is true and zeDodan false just for the duration of
				// the lookup call. Any other key sets zeDodan and passes through to the field.
				if (KeyEvent.KEYCODE_ENTER == keyCode) {
					enter = true;
					zeDodan = false;
					zaznavanjeSpremembeVhodaArtikli();
					enter = false;
					jeTipkovnica = true;
				} else {
					enter = false;
					jeTipkovnica = false;
					zeDodan = true;
				}

				return jeTipkovnica;
			}
		});

		// This replaces the click listener that loadProducts set on the same view earlier in
		// onCreate, and a later loadProducts call replaces it again.
		display.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				display.setText("");
			}
		});

		final ImageView imv_searchARTI = (ImageView) findViewById(R.id.imv_searchARTI);
		// The search icon runs the offline article filter on the current text.
		imv_searchARTI.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				zaznavanjeSpremembeVhodaArtikli();
			}
		});

		// =00. scanPartner
		final ImageView imv_searchPP = (ImageView) findViewById(R.id.imv_searchPP);
		// The partner search icon filters the cached partner lines by the typed text.
		imv_searchPP.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				zaznavanjeSpremembeVhodaPartnerji();
			}
		});

		final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
		// The scan icon toggles the input mode and restyles itself. The delayed runnable below and
		// the row handlers click it to restore mode 1.
		imv_scan.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Toggles the input mode between 0 and 1 and commits it at once, so the next start
				// restores it through the delayed runnable.
				if (nacinVnosa == 0) {
					// Mode 1 gives the icon the highlighted header style and moves focus to the
					// article field, so scanned input lands there.
					nacinVnosa = 1;
					DataContainer theme = new DataContainer(CopyOfSoltetorOffline.this);
					if (theme.getInt("mThemeId") == R.style.AppTheme_Dark) {
						imv_scan.setBackgroundResource(R.layout.background_header_light);
						imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
					} else {
						imv_scan.setBackgroundResource(R.layout.background_header_light);
						imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
					}

					// tab
					tabHost = (TabHost) findViewById(android.R.id.tabhost);
					tabHost.clearFocus();
					POS_displayArtikel.requestFocusFromTouch();
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putInt("nacinVnosa", nacinVnosa);
					editor.commit();

				} else {
					// Mode 0 returns to the framed icon that matches the theme. Focus is not
					// moved.
					nacinVnosa = 0;

					DataContainer theme = new DataContainer(CopyOfSoltetorOffline.this);
					if (theme.getInt("mThemeId") == R.style.AppTheme_Dark) {
						imv_scan.setBackgroundResource(R.layout.okvir_siv);
						imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
					} else {
						imv_scan.setBackgroundResource(R.layout.okvir);
						imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_modra));
					}

					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putInt("nacinVnosa", nacinVnosa);
					editor.commit();

				}
			}
		});

		// After 600 ms the stored input mode is applied. Because the click handler toggles, the
		// mode is first set to 0 so that performClick ends at 1 with its styling and focus
		// applied.
		imv_scan.postDelayed(new Runnable() {
			// Runs once, 600 ms after setup, on the UI thread.
			public void run() {
				// tab
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();

				// ==INITIALIZE SCAN MODE
				nacinVnosa = app_preferences.getInt("nacinVnosa", 1);

				// Only a stored mode of 1 is restored. A stored 0 leaves the field at the 0 that
				// performClick would otherwise toggle from.
				if (nacinVnosa == 1) {
					nacinVnosa = 0;
					imv_scan.performClick();
				}
			}
		}, 600);

		// Ends setup with an empty receipt: cart view, fields, totals and every parallel list are
		// reset.
		novPOS();
	}

	/**
	 * Rebuilds the category list and tabs from the JSON kept under "seznamKategorij". The
	 * all-items tab is always added first, then one tab per row, named by its "nazi" field.
	 */
	private void loadKategorijeOff() {
		ArrayList<ArrayList<String>> kat;
		kategorije = new ArrayList<String>();
		ArrayList<String> cp_tmp_fields = new ArrayList<String>();
		String result = app_preferences.getString("seznamKategorij", "");
		// The parser turns the stored JSON into rows. returnFieldsJSON gives the column names in
		// the same order, so indexOf("nazi") selects the name column.
		kat = new Parser().returnContentNoFilterJSON(result);

		cp_tmp_fields = new Parser().returnFieldsJSON(result);

		// ==4)NAMESTI PRIKAZ ZAVIHKOV/KATEGORIJ-------------------------------
		if (pogledZaGostince)
			tabHost.setVisibility(View.VISIBLE);
		else
			tabHost.setVisibility(View.GONE);

		// The content factory of the all-items tab records the all-items label as the current
		// category when its content is created.
		tabHost.addTab(tabHost
				.newTabSpec(getResources().getString(R.string.VsiArtikli))
				.setIndicator(
						getResources().getString(R.string.VsiArtikli))
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						tren_Kategorija = getResources().getString(
								R.string.VsiArtikli);
						return new TextView(CopyOfSoltetorOffline.this);
					}
				}));

		for (int i = 0; i < kat.size(); i++) {
			// Every row must carry a "nazi" field. This line is outside the try, so a missing
			// field stops the loop.
			kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))); 
			try {
				tabHost.addTab(tabHost
						.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
						.setIndicator(
								kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
						.setContent(new TabHost.TabContentFactory() {
							@Override
							public View createTabContent(String tag) {
								// The tag equals the category name, so creating a tab's content
								// also records it as the current category.
								tren_Kategorija = tag.toString();
								return new TextView(CopyOfSoltetorOffline.this);
							}
						}));
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
		}

		// Switching tabs updates the current category and reloads the product buttons for it.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				tren_Kategorija = tag.toString();
				loadProductsGostinci();
			}
		});
	}
    	

    /**
     * Zaženimo inicializacijsko proceduro.
     */
    private void naloziPodatkeZaOffline(){
    		
    	// Fetches articles from the server, reads the cached payment methods, requests the
    	// categories and builds the grid, in that order.
    	loadAllProducts();
    			
    	loadPlacilnaSredstva();
		
		loadKategorije();            		
    		
    	loadProductsGostinci();    			
    	
    }
    
    
	/**
	 * Desni stolpec gumbov
	 */
	private void loadButtonsRight() {

		// All four icons are looked up in the current layout. The sales review icon is hidden, but
		// it still gets a listener below.
		ImageView btn_novPos = (ImageView) findViewById(R.id.btn_nov);
		ImageView btn_pregledProdaje = (ImageView) findViewById(R.id.btn_pregledProdaje);
		ImageView btn_kalk = (ImageView) findViewById(R.id.btn_kalkulator);
		ImageView btn_settings = (ImageView) findViewById(R.id.btn_settings);
		
		// Hidden here. The menu item soltetor_PregledProdaje opens the same period dialog.
		btn_pregledProdaje.setVisibility( View.GONE );
		
		// New receipt: with items in the cart the user confirms first, because novPOS drops the
		// cart without saving.
		btn_novPos.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// An empty cart goes straight to novPOS with no prompt.
				if(seznamKosarica.size()>0){
					//opozorilo
					AlertDialog.Builder builder1 = new AlertDialog.Builder(CopyOfSoltetorOffline.this);
					builder1.setTitle(getResources().getString(R.string.opozorilo));
					builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
					builder1.setCancelable(true);
					builder1.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener(){
				            public void onClick(DialogInterface dialog, int id) {
				            	novPOS();
										dialog.cancel();
				            }
				        });
					builder1.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener(){
				            public void onClick(DialogInterface dialog, int id) {
				            	dialog.cancel();
				            }
				        });
					AlertDialog alert11 = builder1.create();
					alert11.show();	
		        }
		        else{
		        	novPOS();
		        }
			}
		});
		
		
		/**
		 * PREGLED PRODAJE
		 */
		btn_pregledProdaje.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {

				//PREDHODNO POZOVÌ WIZARD PRI OBDOBJE. NALOŽI PARAMETRE.
				final Dialog dialog = new Dialog(CopyOfSoltetorOffline.this);

				dialog.setTitle(getResources().getString(R.string.obdobje));
				dialog.setOnDismissListener( new DialogInterface.OnDismissListener(){
					public void onDismiss(DialogInterface dialog) {
					}
				});
				
				
				// Affects the activity window, not the dialog. The dialog gets its own mode below.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					    );
				
				dialog.setContentView(R.layout.pregled_prodaje);
				
				final Button btn_prikazi = (Button) dialog.findViewById(R.id.btn_prikazi);
				Button btn_preklici = (Button) dialog.findViewById(R.id.btn_preklici);
				final EditText et_od = (EditText) dialog.findViewById(R.id.et_od);
				final EditText et_do = (EditText) dialog.findViewById(R.id.et_do);
				
				final CheckBox cb_celDan = (CheckBox) dialog.findViewById(R.id.cb_celDan);
				
				// One Date serves both defaults, so the start is today and the end is today at the
				// current time.
				final Date date = new Date();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				final SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
				final SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
				
				et_od.setText(dt_format.format(date)); 
				et_do.setText(dt_format.format(date)+" "+dt_format2.format(date)); //Skupaj zaobljeni datum od in do.

				
				//Po želji: nastavi datum in čas.
				et_od.setOnTouchListener( new View.OnTouchListener(){
					// Touch opens the date picker instead of editing the text. The flag blocks a
					// second picker while one is open.
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if(!jeDialogIzbireDatumaAktiven){
							showDialogDate(  getResources().getString(R.string.datum_od) , et_od, date, false);
						}
						return true;
					}
				});
				et_do.setOnTouchListener( new View.OnTouchListener(){
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if(!jeDialogIzbireDatumaAktiven){
							showDialogDate(  getResources().getString(R.string.datum_do), et_do , date, true);
						}
						return true;
					}
					
				});

				// Checked, the end keeps its date and gets the time 23:59:59. Unchecked, it goes
				// back to today at the current time.
				cb_celDan.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							// The date is the part before the first space of the end field.
							String et_do_datum = et_do.getText().toString().split(" ")[0].toString().trim();
							et_do.setText(et_do_datum+" "+"23:59:59");

						}
						else{
							et_do.setText(dt_format.format(date)+" "+dt_format2.format(date));

						}
					}
					
				});
				
				
				
				// The status codes "AP", "AZ" and "A_" come from the three radio buttons. With
				// none checked the status is empty. The later checks win if several are checked.
				btn_prikazi.setOnClickListener( new View.OnClickListener(){


					public void onClick(View v) {
						RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.radio0);
						RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.radio1);
						RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.radio2);
						
						String status = "";
						if (rb1.isChecked()){
							status="AP";
						}
						if (rb2.isChecked()){
							status="AZ";
						}
						if (rb3.isChecked()){
							status="A_";
						}

						// Dismissed before the report is requested, so the review dialog does not
						// stay over the printing screen.
						dialog.dismiss();
						
						pregledProdaje(et_od.getText().toString(), et_do.getText().toString(), status);
						
					}
					
				});
				
				
				btn_preklici.setOnClickListener( new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
			
		});	
		
		
		
		/**
		 * Kalkulator
		 */
		
		btn_kalk.setOnClickListener( new View.OnClickListener(){

			// The first tap only installs the real calculator listener on the same button and then
			// clicks it. After that, each tap opens the dialog directly.
			public void onClick(View v) {
			
				ImageView btn_kalk = (ImageView) findViewById(R.id.btn_kalkulator);
		        btn_kalk.setOnClickListener( new View.OnClickListener() {
		            @SuppressLint("NewApi")
					public void onClick(View v) {

		                // inflate the layout
		                LinearLayout calcLayout = (LinearLayout) LayoutInflater.from(CopyOfSoltetorOffline.this).inflate(R.layout.calculator_layout, null);
		                final AlertDialog.Builder alert = new AlertDialog.Builder(CopyOfSoltetorOffline.this);
		                alert.setView(calcLayout);

		                // A new calculator state for each dialog, so earlier results do not carry
		                // over.
		                mCalculatorBrain = new CalculatorBrain();
		                mCalculatorDisplay = (TextView) calcLayout.findViewById(R.id.textView1);
		                // Digit limits are set on the shared df each time: at least one integer
		                // digit, at most eight, and no required fraction digits.
		                df.setMinimumFractionDigits(0);
		                df.setMinimumIntegerDigits(1);
		                df.setMaximumIntegerDigits(8);
		                // the implemenation of our calculator listener
		                View.OnClickListener oclCalc =  new View.OnClickListener() {
                            public void onClick(View v) {
                                // called when the user taps any button on the numeric keyboard
                                String buttonPressed = ((Button) v).getText().toString();

                                if ("0123456789.".contains(buttonPressed)) {
                                    // building a numeric operand (the user is building a number)
                                    if (userIsInTheMiddleOfTypingANumber) {
                                        if (buttonPressed.equals(".") && mCalculatorDisplay.getText().toString().contains(".")) {
                                            // ERROR PREVENTION
                                            // eliminate entering multiple decimals
                                        } else {
                                            mCalculatorDisplay.append(buttonPressed);
                                        }
                                    } else {
                                        if (buttonPressed.equals(".")) {
                                            // ERROR PREVENTION
                                            // This will avoid error if only the decimal is hit before an number, we can
                                            // prepend the 0 before the decimal
                                            mCalculatorDisplay.setText(0+buttonPressed);

                                        } else {
                                            mCalculatorDisplay.setText(buttonPressed);
                                        }

                                        userIsInTheMiddleOfTypingANumber = true;
                                    }
                                } else {
                                    // operator is hit
                                    if (userIsInTheMiddleOfTypingANumber) {
                                        // A number being typed is handed to the calculator before
                                        // the operator runs. parseDouble accepts text such as "0."
                                        // produced by the decimal key.
                                        mCalculatorBrain.setOperand(Double.parseDouble(mCalculatorDisplay.getText().toString()));
                                        userIsInTheMiddleOfTypingANumber = false;
                                    }

                                    mCalculatorBrain.performOperation(buttonPressed);
                                    // The result is formatted through df, so it shows at most
                                    // twelve significant digits.
                                    mCalculatorDisplay.setText(df.format(mCalculatorBrain.getResult()));
                                }
                            }
                        };
		              //PREPARE LISTENERS
		                calcLayout.findViewById(R.id.button0).setOnClickListener(oclCalc);
		                // Every digit, operator, sign, memory and clear key shares the one
		                // listener. The listener tells keys apart by their text, not by their id.
		                calcLayout.findViewById(R.id.button1).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.button2).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.button3).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.button4).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.button5).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.button6).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.button7).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.button8).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.button9).setOnClickListener(oclCalc);

		                calcLayout.findViewById(R.id.buttonAdd).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonSubtract).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonMultiply).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonDivide).setOnClickListener(oclCalc);

		                calcLayout.findViewById(R.id.buttonToggleSign).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonDecimalPoint).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonEquals).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonClear).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonClearMemory).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonAddToMemory).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonSubtractFromMemory).setOnClickListener(oclCalc);
		                calcLayout.findViewById(R.id.buttonRecallMemory).setOnClickListener(oclCalc);

		                //BUILD AND DISPLAY THE DIALOG
		                
						alert.setOnDismissListener( new DialogInterface.OnDismissListener(){
								public void onDismiss(
								DialogInterface dialog) {
									kalkDialogViden = false;
									}
								
						});
		                 
		                		
                        // Shows the dialog only when none is open. The dismiss listener clears the
                        // flag.
                        if (!kalkDialogViden) {
                            alert.show();
                            kalkDialogViden = true;
						}
		            }
		        });
		        btn_kalk.performClick();
		    }
		});


		/**
		 * Nastavitve
		 */
		
		btn_settings.setOnClickListener( new View.OnClickListener(){

			// Opens the settings dialog with the stored print and mode options checked, and OK
			// writes them back.
			public void onClick(View v) {
			
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    View nastavitve_pos = inflater.inflate(R.layout.nastavitve_pos, null);
			    
			    AlertDialog.Builder builder2 = new AlertDialog.Builder(CopyOfSoltetorOffline.this);
			    builder2.setTitle(getResources().getString(R.string.nastavitve));
			    builder2.setView(nastavitve_pos);
			    
			    
				builder2.setCancelable(true);
				
				
				// Shown first, so the views inside the custom layout can be found through the
				// dialog.
				final AlertDialog alert2 = builder2.create();
				alert2.show();

				final Button btn_ok = (Button) alert2.findViewById(R.id.btn_ok);
				// Current stored values decide the initial state of each box and radio button.
				final boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
				final boolean printQR = app_preferences.getBoolean("printQR", false);
				final boolean printBAR = app_preferences.getBoolean("printBAR", false);
				final boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
				final boolean onlineMode = app_preferences.getBoolean("onlineMode", false);
				final CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
				final CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);

				final CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
				final RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
				final RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
				final RadioButton rb_onlinePOS = (RadioButton) alert2.findViewById(R.id.rb_onlinePOS);
				final RadioButton button1 = (RadioButton) alert2.findViewById(R.id.rb_offlinePOS);

				cb_printQR.setChecked(printQR);
				cb_printBAR.setChecked(printBAR);
				cb_printLOGO.setChecked(printLOGO);
				// Only the first radio button of each pair is set from preferences. Its partner in
				// the layout's group takes the other state.
				rb_autoPrint.setChecked(autoPrint);
				rb_onlinePOS.setChecked(onlineMode);
				
				btn_ok.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						
						final CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
						final CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);

						final CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
						final RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
						final RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
						final RadioButton rb_onlinePOS = (RadioButton) alert2.findViewById(R.id.rb_onlinePOS);
						final RadioButton button1 = (RadioButton) alert2.findViewById(R.id.rb_offlinePOS);

						 app_preferences =
			              		   getSharedPreferences("app_preferences",MODE_PRIVATE);

			               SharedPreferences.Editor editor= app_preferences.edit();

			              	// Only the first radio button of each pair is stored. The other choice
			              	// is stored as false.
			              	editor.putBoolean("autoPrint", rb_autoPrint.isChecked());
			              	editor.putBoolean("printQR", cb_printQR.isChecked() );
			              	editor.putBoolean("printBAR", cb_printBAR.isChecked() );
			              	editor.putBoolean("printLOGO", cb_printLOGO.isChecked() );
			              	
			              	editor.putBoolean("onlineMode", rb_onlinePOS.isChecked() );
			              	
			              	editor.commit();

			              	alert2.dismiss();
					}
				});
				
			}
		});
		
	
	}	
	    

	/**
	 * Fetches categories from the server and builds the same tabs as loadKategorieOff. It does not
	 * store the JSON and does not clear earlier tabs.
	 */
	private void loadKategorije(){

		new Asyncer(){
			public void onPostExecute(String result) {

				// Any answer containing "error." is treated as no connection.
				if(!result.contains("error.")){
					ArrayList<ArrayList<String>> kat = (new Parser()).returnContentNoFilterJSON(result);

					kategorije = new ArrayList<String>(); //{0 ~ naziv podkategorije}
					ArrayList<String> cp_tmp_fields = new ArrayList<String>();
					cp_tmp_fields = (new Parser()).returnFieldsJSON(result);

					if(pogledZaGostince){
						tabHost.setVisibility(View.VISIBLE);
					}else{
						tabHost.setVisibility(View.GONE);
					}
					// The all-items tab is added first, so it has index 0.
					tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli)).setIndicator(getResources().getString(R.string.VsiArtikli)).setContent(new TabHost.TabContentFactory() {
						public View createTabContent(String tag) {
							tren_Kategorija = getResources().getString(R.string.VsiArtikli);
							return new TextView(CopyOfSoltetorOffline.this);
						}
					}));

					for(int i=0; i<kat.size(); i++ ){
						kategorije.add( kat.get(i).get( cp_tmp_fields.indexOf("nazi") ) );
						try{
							tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setIndicator(kat.get(i).get( cp_tmp_fields.indexOf("nazi")) ).setContent(new TabHost.TabContentFactory() {
								public View createTabContent(String tag) {
									tren_Kategorija = tag.toString();
									return new TextView(CopyOfSoltetorOffline.this);
								}
							}));
						}catch(Exception e){
							Toast.makeText( CopyOfSoltetorOffline.this,  e.toString(), 1).show();
						}
					}


					// Switching tabs records the tab tag as the current category and rebuilds the
					// grid.
					tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

						public void onTabChanged(String tabId) {

							tren_Kategorija = tabId.toString();				//onTabChanged

							loadProductsGostinci();

						}

					});


				}else{
					Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.niPovezave) , 1).show();
				}			
			}
		}.execute( getResources().getString(R.string.URLgetData)+"?f=1&licenceID=" + app_preferences.getString("licence", "") +"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&db_name=db&table=kategorije"+"&min=0"+"&max="+Integer.MAX_VALUE );	
	}

	/**
	 * Fetches categories, stores the raw JSON under "seznamKategorij" for loadKategorijeOff, and
	 * rebuilds the tabs after clearing the old ones.
	 */
	private void loadKategorijeOffline() {
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (!(result.contains("error."))) {
					// Stored only after a successful fetch, so a failed refresh keeps the previous
					// cache.
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("seznamKategorij", result);
					editor.commit();

					ArrayList<ArrayList<String>> kat = new Parser().returnContentNoFilterJSON(result);
					kategorije = new ArrayList<String>();
					ArrayList<String> btmpKategorije = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
					if (pogledZaGostince)
						tabHost.setVisibility(View.VISIBLE);
					else
						tabHost.setVisibility(View.GONE);
					// Old tabs are removed first, so a refresh does not append duplicate tabs.
					tabHost.clearAllTabs();
					tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli)).setIndicator(getResources().getString(R.string.VsiArtikli)).setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							tren_Kategorija = getResources().getString(R.string.VsiArtikli);
							return new TextView(CopyOfSoltetorOffline.this);
						}
					}));
					for (int i = 0; i < kat.size(); i++) {
						kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
						try {
							tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setContent(new TabHost.TabContentFactory() {
								@Override
								public View createTabContent(String tag) {
									tren_Kategorija = tag.toString();
									return new TextView(CopyOfSoltetorOffline.this);
								}
							}));
						} catch (Exception ex) {
							Toast.makeText(CopyOfSoltetorOffline.this, ex.toString(), Toast.LENGTH_LONG).show();
						}
					}
					tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

						@Override
						public void onTabChanged(String tag) {
							tren_Kategorija = tag.toString();
							loadProductsGostinci();
						}
					});
				} else {
					Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();

				}
			}
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1" + "&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db&table=kategorije&min=0&max=" + Integer.MAX_VALUE);

	}

	/**
	 * Fetches payment methods, caches the raw JSON under "placilnaSredstva", and rebuilds the name
	 * list from column "plac_nazi".
	 */
	private void loadPlacilnaSredstvaOffline() {
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (result.contains("error."))
					Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				else {
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("placilnaSredstva", result);
					editor.commit();

					ArrayList<ArrayList<String>> placSred = new Parser().returnContentNoFilterJSON(result);
					placilnaSredstva = new ArrayList<String>();
					ArrayList<String> btmpKategorije = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
					for (int i = 0; i < placSred.size(); i++)
						placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));
				}
			}
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1" + "&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db&table=placilna_sredstva&min=0&max=" + Integer.MAX_VALUE);
	}

	/**
	 * Reads the payment-method JSON that loadPlacilnaSredstvaOffline cached, and keeps one name
	 * per row from column "plac_nazi".
	 */
	private void loadPlacilnaSredstva() {
		String result = app_preferences.getString("placilnaSredstva", "");
		ArrayList<ArrayList<String>> placSred = new Parser().returnContentNoFilterJSON(result);
		placilnaSredstva = new ArrayList<String>();
		ArrayList<String> btmpKategorije = new ArrayList<String>();
		ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
		for (int i = 0; i < placSred.size(); i++)
			placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));

	}

	/**
	 * Wires the numeric keypad and the action buttons to this activity's onClick. The non-digit
	 * ones are collected in seznamGumbov for the row-edit lock.
	 */
	private void loadButtons() {
		seznamGumbov = new ArrayList<Button>();
		final Button tipkovnica_0 = (Button) findViewById(R.id.tipkovnica_0);
		final Button tipkovnica_1 = (Button) findViewById(R.id.tipkovnica_1);
		final Button tipkovnica_2 = (Button) findViewById(R.id.tipkovnica_2);
		final Button tipkovnica_3 = (Button) findViewById(R.id.tipkovnica_3);
		final Button tipkovnica_4 = (Button) findViewById(R.id.tipkovnica_4);
		final Button tipkovnica_5 = (Button) findViewById(R.id.tipkovnica_5);
		final Button tipkovnica_6 = (Button) findViewById(R.id.tipkovnica_6);
		final Button tipkovnica_7 = (Button) findViewById(R.id.tipkovnica_7);
		final Button tipkovnica_8 = (Button) findViewById(R.id.tipkovnica_8);
		final Button tipkovnica_9 = (Button) findViewById(R.id.tipkovnica_9);
		final Button tipkovnica_del = (Button) findViewById(R.id.tipkovnica_del);
		final Button tipkovnica_deljeno = (Button) findViewById(R.id.tipkovnica_deljeno);
		final Button tipkovnica_krat = (Button) findViewById(R.id.tipkovnica_krat);
		final Button tipkovnica_minus = (Button) findViewById(R.id.tipkovnica_minus);
		final Button tipkovnica_ok = (Button) findViewById(R.id.tipkovnica_ok);
		final Button tipkovnica_pika = (Button) findViewById(R.id.tipkovnica_pika);
		final Button tipkovnica_plus = (Button) findViewById(R.id.tipkovnica_plus);
		final Button tipkovnica_procent = (Button) findViewById(R.id.tipkovnica_procent);
		final Button tipkovnica_vejica = (Button) findViewById(R.id.tipkovnica_vejica);
		final Button tipkovnica_c = (Button) findViewById(R.id.tipkovnica_c);
		final Button tipkovnica_back = (Button) findViewById(R.id.tipkovnica_back);

		// Digit keys are left out, so they stay usable while a row quantity is typed.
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

		final Button print = (Button) findViewById(R.id.print);
		// Print starts disabled and grey. Adding an article enables it and turns it green, and
		// novPOS disables it again.
		print.setEnabled(false);
		print.setBackgroundResource(R.layout.background_header_light);
		final Button addPartner = (Button) findViewById(R.id.addPartner);
		final Button novPOS = (Button) findViewById(R.id.novPOS);
		// Print, add-partner and new-receipt are locked together with the keypad keys during a row
		// edit.
		seznamGumbov.add(print);
		seznamGumbov.add(addPartner);
		seznamGumbov.add(novPOS);

		// All keys share the activity's onClick, which dispatches by view id.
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
	 * Wires the keypad inside the partial-payment dialog, so digits go to whichever amount field
	 * has focus.
	 */
	private void loadButtonsDialog(View layout) {
		EditText et_delni = (EditText) layout.findViewById(R.id.et_delni);
		EditText et_prejetagotovina = (EditText) layout.findViewById(R.id.et_prejetagotovina);
		// The text watchers added in this method have empty bodies. The change calculation is done
		// by the watchers that dialogPlacilnaSredstva adds.
		et_delni.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_prejetagotovina.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		try {
			EditText et_delni2 = (EditText) findViewById(R.id.et_delni);
			EditText et_prejetagotovina2 = (EditText) findViewById(R.id.et_prejetagotovina);
			et_delni2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			et_prejetagotovina2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		} catch (Exception ex) {
			// the activity layout may not contain these fields
		}
		// Buttons are looked up inside the dialog's own layout, not the activity, so they do not
		// collide with the main keypad ids.
		final Button tipkovnica_0 = (Button) layout.findViewById(R.id.tipkovnica_0);
		final Button tipkovnica_1 = (Button) layout.findViewById(R.id.tipkovnica_1);
		final Button tipkovnica_2 = (Button) layout.findViewById(R.id.tipkovnica_2);
		final Button tipkovnica_3 = (Button) layout.findViewById(R.id.tipkovnica_3);
		final Button tipkovnica_4 = (Button) layout.findViewById(R.id.tipkovnica_4);
		final Button tipkovnica_5 = (Button) layout.findViewById(R.id.tipkovnica_5);
		final Button tipkovnica_6 = (Button) layout.findViewById(R.id.tipkovnica_6);
		final Button tipkovnica_7 = (Button) layout.findViewById(R.id.tipkovnica_7);
		final Button tipkovnica_8 = (Button) layout.findViewById(R.id.tipkovnica_8);
		final Button tipkovnica_9 = (Button) layout.findViewById(R.id.tipkovnica_9);
		final Button tipkovnica_vejica = (Button) layout.findViewById(R.id.tipkovnica_vejica);
		final Button tipkovnica_c = (Button) layout.findViewById(R.id.tipkovnica_c);
		// C clears the focused amount field, and any other key appends its text. With neither
		// field focused a press does nothing.
		View.OnClickListener listner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				String buttonText = b.getText().toString();
				// Any button text containing "C" counts as clear.
				if (buttonText.contains("C"))  {
					if (et_delni.isFocused())
						et_delni.setText("");
					else if (et_prejetagotovina.isFocused())
						et_prejetagotovina.setText("");
				} else {
					if (et_delni.isFocused())
						et_delni.append(buttonText);
					else if (et_prejetagotovina.isFocused())
						et_prejetagotovina.append(buttonText);
				}

			}
		};
		tipkovnica_0.setOnClickListener(listner);
		tipkovnica_1.setOnClickListener(listner);
		tipkovnica_2.setOnClickListener(listner);
		tipkovnica_3.setOnClickListener(listner);
		tipkovnica_4.setOnClickListener(listner);
		tipkovnica_5.setOnClickListener(listner);
		tipkovnica_6.setOnClickListener(listner);
		tipkovnica_7.setOnClickListener(listner);
		tipkovnica_8.setOnClickListener(listner);
		tipkovnica_9.setOnClickListener(listner);
		tipkovnica_vejica.setOnClickListener(listner);
		tipkovnica_c.setOnClickListener(listner);
	}

	/**
	 * Builds seznamPartnerjev from the "partnerji" JSON in DataContainer and attaches it to the
	 * partner search field together with its listeners.
	 */
	private void loadPartners() {
		seznamPartnerjev = new ArrayList<String>();
		// Column names of the partner table, in the order the partner line is composed below.
		String st1_ = "part_ptts", st2_ = "part_nazi_1", st3_ = "part_nasl", st4_ = "part_idddv", st5_ = "part_ptti", st6_ = "part_sifr", st7_ = "part_ddvz", st8_ = "part_nazi_2";
		DataContainer cont;
		String result;
		cont = new DataContainer(CopyOfSoltetorOffline.this);
		// The partner JSON is kept in DataContainer, where loadAllPartners saves it.
		result = cont.getString("partnerji");

		partnerCaptions = new Parser().returnCaptionsJSON(result);
		partnerFields = new Parser().returnFieldsJSON(result);

		partnerData = new Parser().returnContentNoFilterJSON(result);

		// Every row becomes one line, so numPartners also equals the number of entries in
		// seznamPartnerjev.
		numPartners = partnerData.size();
		String partner = "";
		String naziv2 = "";
		for (int i = 0; i < numPartners; i++) {
			partner = "";
			// The second name needs its own check because it is often empty or the text "null".
			naziv2 = partnerData.get(i).get(partnerFields.indexOf(st8_));
			// A second name that is "null", blank or a single character is shown as "/", so the
			// line keeps a fixed number of parts.
			if (!"null".equals(naziv2) && !"".equals(naziv2) && !" ".equals(naziv2) && naziv2 != null && naziv2.length() > 1)
				naziv2 = naziv2.trim();
			else naziv2 = "/";
			partner += partnerData.get(i).get(partnerFields.indexOf(st2_));
			partner += "<br />" + naziv2;
			partner += "<br />" + partnerData.get(i).get(partnerFields.indexOf(st3_));
			partner += "<br />" + partnerData.get(i).get(partnerFields.indexOf(st1_));
			partner += " " + partnerData.get(i).get(partnerFields.indexOf(st5_));
			// Labels from resources precede the tax number, code and taxpayer flag. insertINTOdb
			// later removes the same labels to get the bare values.
			partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + partnerData.get(i).get(partnerFields.indexOf(st4_));
			partner += "<br />" + getResources().getString(R.string.itemID) + " " + partnerData.get(i).get(partnerFields.indexOf(st6_));
			partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + partnerData.get(i).get(partnerFields.indexOf(st7_));
			// Breaks become " | " so each partner is one dropdown line. Selecting an item turns
			// them back into line breaks in the field.
			seznamPartnerjev.add(Html.fromHtml(partner.replace("<br />", " | ")).toString());
		}

		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		autoTW.setHint(getString(R.string.autoCompleteHintPodjetje));
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(CopyOfSoltetorOffline.this, android.R.layout.simple_dropdown_item_1line, seznamPartnerjev);
		autoTW.setAdapter(adapter1);

		// The keyboard is hidden on tablets only.
		if (isTablet(CopyOfSoltetorOffline.this)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
		}

		// Any typing detaches the adapter, so suggestions come only from the search icon's filter.
		autoTW.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				autoTW.setAdapter((ArrayAdapter<String>) null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clicking clears the field and keeps the keyboard closed.
		autoTW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoTW.setText("");

				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 1);
			}
		});

		// Losing focus hides the keyboard on tablets.
		autoTW.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (isTablet(CopyOfSoltetorOffline.this)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
					}
				}
			}
		});
		// The editor action copies the highlighted suggestion, if any, as multi-line text, and
		// always consumes the action.
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// getListSelection is INVALID_POSITION when no suggestion is highlighted.
				int izbira = autoTW.getListSelection();
				if (izbira != ListView.INVALID_POSITION && autoTW.getAdapter() != null) {
					autoTW.setText(Html.fromHtml(((String) autoTW.getAdapter().getItem(izbira)).replace(" | ", "<br />")));
				}

				if (isTablet(CopyOfSoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
				return true;
			}
		});

		// Picking a suggestion writes it as multi-line text and detaches the adapter, so the
		// dropdown does not reopen on the new text.
		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				autoTW.setText(Html.fromHtml(adapter1.getItem(arg2).replace(" | ", "<br />")));
				autoTW.setAdapter((ArrayAdapter<String>) null);
				if (isTablet(CopyOfSoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * Keeps the soft keyboard from opening on the field. From API 11 the field stays selectable
	 * with raw text input; older versions get no input type but stay focusable.
	 */
	public static void disableSoftInputFromAppearing(EditText editText) {
		if (Build.VERSION.SDK_INT >= 11) {
			editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			editText.setTextIsSelectable(true);
		} else {
			editText.setRawInputType(InputType.TYPE_NULL);
			editText.setFocusable(true);
		}
	}
	/**
	 * Feeds the grid from the cached "artikli" JSON. On first use it also copies that JSON to
	 * "artikliGostincev".
	 */
	private void loadProductsGostinci(){
		app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
		String selPE_str = app_preferences.getString("pe", "00");
		String selWH_str = app_preferences.getString("selWH", "00");

		// An empty "artikliGostincev" value marks the first use.
		String podatkiArtiklovGostinci = app_preferences.getString("artikliGostincev", "");
		String podatkiArtiklov = app_preferences.getString("artikli", "");

		String URLdata = getResources().getString(R.string.URLgetData) 
				+ "?f=1"
				+ "&licenceID=" + app_preferences.getString("licence", "") 
				+ "&db_name=db"
				+ "&table=artikli"
				+ "&min=" + 0 
				+ "&max=" + Integer.MAX_VALUE 
				+ "&filter=arti_kategorija like " + Uri.encode("\'") + "Topli napitki" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Hladni napitki" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Piva" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Sadni sokovi" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Vina" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Žgane pijače" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Brezalkoholne pijače" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Sladice" + Uri.encode("\'") 
				+ " AND arti_pe = " + Uri.encode("\'") + selPE_str + Uri.encode("\'") 
				+ " and (arti_sklad = " + Uri.encode("\'") + selWH_str + Uri.encode("\'") + " OR arti_sklad is null)";
		// Both branches pass the same cached article JSON to loadGostinciData. The first branch
		// also shows a toast and writes the copy.
		if((podatkiArtiklovGostinci.length() == 0)){
			Toast.makeText(this, "Prenašam podatke o artiklih...", Toast.LENGTH_LONG).show();

			SharedPreferences.Editor posSharedPrefsEd = app_preferences.edit();
			posSharedPrefsEd.putString("artikliGostincev", podatkiArtiklov);
			posSharedPrefsEd.commit();
			
			String results = podatkiArtiklov;
			loadGostinciData(results);
		}else{
			String results = podatkiArtiklov;
			loadGostinciData(results);
		}
	}
	/**
	 * Builds the picture grid for the current category, and tapping a tile adds that article to
	 * the cart.
	 */
	private void loadGostinciData(String result){
		LinearLayout soltetor_linDesno = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
		// Parsed rows of the article JSON, in the same order as the column names read below.
		ArrayList<ArrayList<String>> seznamArtiklovGostinciTMP = new Parser().returnContentNoFilterJSON(result);
		// Replaces articleDataGlobal, so grid indices and addProduct use the same rows.
		articleDataGlobal = seznamArtiklovGostinciTMP;
		seznamArtiklovGostinci = new ArrayList<String>();

		// articleFields is replaced as well, so field lookups match the rows just parsed.
		this.articleFields = new Parser().returnFieldsJSON(result);
		for(int i=0; i<seznamArtiklovGostinciTMP.size(); i++){
			seznamArtiklovGostinci.add(seznamArtiklovGostinciTMP.get(i).get(articleFields.indexOf("arti_nazi")));
		}
		// Only a non-empty name list builds tiles. Otherwise the empty-category message is shown.
		if ((seznamArtiklovGostinci != null) && (seznamArtiklovGostinci.size()!= 0)) {
			// we have some results

			ArrayList<Item> gridArray = new ArrayList<Item>();
			Bitmap icon  = BitmapFactory.decodeResource(getResources(), R.drawable.red_balloon);
			Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.blue_balloon);
			Bitmap icon2 = BitmapFactory.decodeResource(getResources(), R.drawable.green_balloon);
			// Rebuilt on every call, so it always matches the tiles of this grid.
			seznamArtiklovGostinciKategorije_idji = new ArrayList<Integer>();
			for(int i=0; i<seznamArtiklovGostinci.size(); i++){
				// A tile is shown only in grid view mode, and only for the current category or for
				// the all-items tab.
				if(pogledZaGostince && ((seznamArtiklovGostinciTMP.get(i).get(articleFields.indexOf("arti_kategorija"))).equalsIgnoreCase(tren_Kategorija) || 
						tren_Kategorija.contains(getResources().getString(R.string.VsiArtikli)))){
					Bitmap trenBitmap = vrniSliko(seznamArtiklovGostinci.get(i));
					try{
						seznamArtiklovGostinciKategorije_idji.add(i);
						gridArray.add(new Item(trenBitmap, seznamArtiklovGostinci.get(i)));
					}catch (Exception e) {
					}
				}
			}

			//Set GridView up
			TableLayout layout = (TableLayout) findViewById(R.id.soltetor_background2);    
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View artikli_gostinci = inflater.inflate(R.layout.artikli_gostinci, null);
			// When no tile matches, a centred message replaces the grid.
			if(gridArray.size()==0){
				soltetor_linDesno.removeAllViews();
				TextView tv_niArtiklov = new TextView(this);
				tv_niArtiklov.setText(Html.fromHtml("<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
				tv_niArtiklov.setGravity(Gravity.CENTER);
				soltetor_linDesno.addView(tv_niArtiklov);
			}else{
				soltetor_linDesno.removeAllViews();
				soltetor_linDesno.addView(artikli_gostinci);
				// The grid comes from a freshly inflated layout that replaces whatever the
				// container held before.
				GridView gridView = (GridView) artikli_gostinci.findViewById(R.id.gridView1);
				//Create the Adapter
				CustomGridViewAdapter customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
				//Set the Adapter
				gridView.setAdapter(customGridAdapter);
				gridView.setBackgroundColor(Color.TRANSPARENT);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> gridView, View v, int position, long id) {
						try{
							// The grid position maps to the article index through the list filled
							// above.
							trenID = seznamArtiklovGostinciKategorije_idji.get(position);
							addProduct(seznamArtiklovGostinciKategorije_idji.get(position));
							if(jeZvok){
								MediaPlayer mediaPlayer = MediaPlayer.create(CopyOfSoltetorOffline.this, R.raw.beep_a);
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
								mediaPlayer.start();
							}
							Button print = (Button)findViewById(R.id.print);
							print.setEnabled(true);
							print.setBackgroundResource(R.layout.background_header_light_green);
						}catch (Exception e) {
						}
					}
				});
			}
		}
		else{ // we have no article data
			soltetor_linDesno.removeAllViews();
			TextView tv_niArtiklov = new TextView(this);
			tv_niArtiklov.setText(Html.fromHtml("<h1><br /><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
			tv_niArtiklov.setGravity(Gravity.CENTER);
			soltetor_linDesno.addView(tv_niArtiklov);
		}
	}
	/**
	 * Downloads all articles for the selected unit and warehouse, caches them under "artikli" and
	 * "artikliGostincev", then rebuilds the lists with loadProducts.
	 */
	private void loadAllProducts() {
		app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
		String selPE_str = app_preferences.getString("pe", "00");
		String selWH_str = app_preferences.getString("selWH", "00");

		app_preferences.getString("artikliGostincev", "");

		// The filter keeps articles of the selected unit whose warehouse matches or is empty.
		// Spaces become %20 when the request is sent.
		String URLdata = getResources().getString(R.string.URLgetData) 
				+ "?f=1"
				+ "&licenceID=" + app_preferences.getString("licence", "") 
				+ "&db_name=db&table=artikli" 
				+ "&min=" + 0 
				+ "&max=" + Integer.MAX_VALUE
				+ "&filter=arti_pe = " + Uri.encode("\'") + selPE_str + Uri.encode("\'") 
				+ " and (arti_sklad = " + Uri.encode("\'") + selWH_str + Uri.encode("\'") + " OR arti_sklad is null)";

		Toast.makeText(CopyOfSoltetorOffline.this, "Prenašam podatke o artiklih za OFFLINE...", Toast.LENGTH_LONG).show();
		new  Asyncer(){
			@Override
			public void onPostExecute(String result) {
				// "error." means no connection, and a literal "null" means the server returned no
				// data. In both cases the cache is left as it was.
				if(result.contains("error."))
					Toast.makeText(CopyOfSoltetorOffline.this,getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				else if(result.equalsIgnoreCase("null"))
					Toast.makeText(CopyOfSoltetorOffline.this,getResources().getString(R.string.napaka), Toast.LENGTH_LONG).show();
				else{
					// Both keys get the same JSON, so the grid and the search field use the same
					// articles.
					SharedPreferences.Editor posSharedPrefsEd = app_preferences.edit();
					posSharedPrefsEd.putString("artikli", result);
					posSharedPrefsEd.putString("artikliGostincev", result);
					posSharedPrefsEd.commit();
					loadProducts();
					Toast.makeText(CopyOfSoltetorOffline.this,"Vsi artikli so bili prenešeni.", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(URLdata.replace(" ", "%20"));
	}

	/**
	 * Downloads partners into DataContainer under "partnerji" and rebuilds the search list. A
	 * "null" answer opens the add-partner dialog instead.
	 */
	private void loadAllPartners() {
		AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		new  Asyncer(){
			@Override
			public void onPostExecute(String result) {
				// A failed download leaves the cached partners in place.
				if(result.contains("error.")){
					Toast.makeText(CopyOfSoltetorOffline.this,getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					System.out.println("LINKOUT = " + result);
				}
				else if(result.equalsIgnoreCase("null")){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AddPartner addPartner = new AddPartner();
							addPartner.dodajPartnerja(CopyOfSoltetorOffline.this, false, "");
						}
					});
				}
				else{
					// Saved before loadPartners runs, because loadPartners reads the JSON back
					// from DataContainer.
					new DataContainer(CopyOfSoltetorOffline.this).saveString("partnerji", result);
					loadPartners();
				}
			}
		}.execute(getResources().getString(R.string.URLgetData) 
				+ "?f=1"
				+ "&licenceID=" + app_preferences.getString("licence", "") 
				+ "&db_name=db&table=partner"
				+ "&filter=" 
				+ "&min=" + 0 
				+ "&max=" + Integer.MAX_VALUE);
	}
	/**
	 * Picks a tile image by the first keyword found in the name, in the order listed, matching
	 * case-sensitively; a name with none gets the frame image. For example "PIVO LAŠKO" gets the
	 * lasko image, because LAŠKO is tested before PIVO.
	 */
	private Bitmap vrniSliko(String naziv) {
		return naziv.contains("LAŠKO") ? BitmapFactory.decodeResource(getResources(), R.drawable.lasko)  :
			naziv.contains("UNION") ? BitmapFactory.decodeResource(getResources(), R.drawable.union)  :
				naziv.contains("KAVA") ? BitmapFactory.decodeResource(getResources(), R.drawable.kava)  :
					naziv.contains("ČAJ") ? BitmapFactory.decodeResource(getResources(), R.drawable.caj)  :
						naziv.contains("CEDEVITA") ? BitmapFactory.decodeResource(getResources(), R.drawable.cedevita)  :
							naziv.contains("FRUCTAL") ? BitmapFactory.decodeResource(getResources(), R.drawable.fructal)  :
								naziv.contains("KAKAV") ? BitmapFactory.decodeResource(getResources(), R.drawable.kakav)  :
									naziv.contains("MALT") ? BitmapFactory.decodeResource(getResources(), R.drawable.malt)  :
										naziv.contains("SOK") ? BitmapFactory.decodeResource(getResources(), R.drawable.sok)  :
											naziv.contains("VINO") ? BitmapFactory.decodeResource(getResources(), R.drawable.vino)  :
												naziv.contains("RADLER") ? BitmapFactory.decodeResource(getResources(), R.drawable.radler)  :
													naziv.contains("SAHER") ? BitmapFactory.decodeResource(getResources(), R.drawable.tortica)  :
														naziv.contains("PIVO") ? BitmapFactory.decodeResource(getResources(), R.drawable.pivo)  :

															naziv.contains("BOROVNIČKE") ? BitmapFactory.decodeResource(getResources(), R.drawable.borovnicke)  :
																naziv.contains("COCA") ? BitmapFactory.decodeResource(getResources(), R.drawable.cocacola)  :
																	naziv.contains("COCTA") ? BitmapFactory.decodeResource(getResources(), R.drawable.cockta)  :
																		naziv.contains("FANTA") ? BitmapFactory.decodeResource(getResources(), R.drawable.fanta)  :
																			naziv.contains("SOLA") ? BitmapFactory.decodeResource(getResources(), R.drawable.ledenicajsola)  :
																				naziv.contains("ORANGINA") ? BitmapFactory.decodeResource(getResources(), R.drawable.orangina)  :
																					naziv.contains("PENINA") ? BitmapFactory.decodeResource(getResources(), R.drawable.penina)  :
																						naziv.contains("RADENSKA") ? BitmapFactory.decodeResource(getResources(), R.drawable.radenska)  :
																							naziv.contains("RUM") ? BitmapFactory.decodeResource(getResources(), R.drawable.rum)  :
																								naziv.contains("SCHWEPPES") ? BitmapFactory.decodeResource(getResources(), R.drawable.schweppes)  :
																									naziv.contains("SPRITE") ? BitmapFactory.decodeResource(getResources(), R.drawable.sprite)  :							
																										naziv.contains("TEQUILA") ? BitmapFactory.decodeResource(getResources(), R.drawable.tequila)  :
																											naziv.contains("VODKA") ? BitmapFactory.decodeResource(getResources(), R.drawable.vodka)  :
																												naziv.contains("WHISKEY") || naziv.contains("GRENČICA") || naziv.contains("ŽGANJICA") ? BitmapFactory.decodeResource(getResources(), R.drawable.whiskey)  :

																													naziv.contains("JAGODNA TORTICA") ? BitmapFactory.decodeResource(getResources(), R.drawable.jagodnatorta) :
																														naziv.contains("ZAGREBŠKA") ? BitmapFactory.decodeResource(getResources(), R.drawable.zagrebska)  :
																															naziv.contains("ROGLJIČEK") ? BitmapFactory.decodeResource(getResources(), R.drawable.rogljicek)  :
																																naziv.contains("TIRAMISU") ? BitmapFactory.decodeResource(getResources(), R.drawable.tiramisu)  :
																																	naziv.contains("MARELIČNA TORTA") ? BitmapFactory.decodeResource(getResources(), R.drawable.marelicnatorta)  :
																																		naziv.contains("ČEBELJI") ? BitmapFactory.decodeResource(getResources(), R.drawable.cebeljipik)  :
																																			naziv.contains("BOROVNIČEVA TORTA") ? BitmapFactory.decodeResource(getResources(), R.drawable.borovnicevatorta)  :
																																				naziv.contains("SLADOLED") ? BitmapFactory.decodeResource(getResources(), R.drawable.sladoled)  :
																																					naziv.contains("CHEESECAKE") ? BitmapFactory.decodeResource(getResources(), R.drawable.cheesecake)  :
																																						naziv.contains("PALAČINKE") ? BitmapFactory.decodeResource(getResources(), R.drawable.palacinke)  :
																																							naziv.contains("KROF") ? BitmapFactory.decodeResource(getResources(), R.drawable.krof)  :
																																								naziv.contains("PITA") ? BitmapFactory.decodeResource(getResources(), R.drawable.pita)  :
																																									naziv.contains("MUFFIN") ? BitmapFactory.decodeResource(getResources(), R.drawable.muffin)  :
																																										naziv.contains("GIBANICA") ? BitmapFactory.decodeResource(getResources(), R.drawable.gibanica)  :
																																											BitmapFactory.decodeResource(getResources(), R.drawable.okvir);
	}
	/**
	 * Offline partner search: keeps every cached partner line that contains the typed text,
	 * ignoring case, and shows the matches in the dropdown.
	 */
	private void zaznavanjeSpremembeVhodaPartnerji(){
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);

		// An empty text matches every partner, so the dropdown then lists all of them.
		String currentText = autoTW.getText().toString();

		String filter = "part_nazi_1 like '" +  currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") 
				+ "' OR part_sifr like '" +  currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") 
				+ "' OR part_idddv like '" +  currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'";
		filter.replace("|", Uri.encode("|")).replace(" ", "%20");
		System.out.println("OFFLINEmode: = currentText: " + currentText);

		// A new list on each search, so old matches do not carry over.
		final ArrayList<String> zadetki = new ArrayList<String>();
		zadetki.clear();
		System.out.println("OFFLINEmode: št. partnerjev: " + seznamPartnerjev.size());

		// collect the partners whose text contains the typed text
		try{
			// The contains check after add always finds the entry just added, so each match is
			// added once.
			for(int k=0; k<seznamPartnerjev.size(); k++){
				if((((String)seznamPartnerjev.get(k)).toLowerCase()).contains(currentText.toLowerCase()))
				{
					System.out.println("OFFLINEmode: -----------------------");
					zadetki.add((String)seznamPartnerjev.get(k));
					System.out.println("OFFLINEmode: ZADETKI: " + (String)seznamPartnerjev.get(k));
					if(!zadetki.contains(seznamPartnerjev.get(k)))
						zadetki.add((String)seznamPartnerjev.get(k));
				}
			}

			// create the new ArrayAdapter containing the filtered contents
			final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, zadetki);
			// A new adapter over the matches replaces any earlier one.
			autoTW.setAdapter(adapter1);
			adapter1.notifyDataSetChanged();
			// The dropdown opens at once, without waiting for the usual typing threshold.
			autoTW.showDropDown();			
			// Picking a match writes it as multi-line text and detaches the adapter.
			autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					autoTW.setText(Html.fromHtml(adapter1.getItem(arg2).replace(" | ", "<br />")));
					autoTW.setAdapter(null);
					// only for tablet!!!
					if(isTablet(CopyOfSoltetorOffline.this)){
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
					}
				}
			});
		}catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Offline article search: splits each label on " | " and keeps those whose code, name or first
	 * EAN contains the typed text, case-sensitively.
	 */
	private void zaznavanjeSpremembeVhodaArtikli(){
		// This local copy shadows the field, so the loop reads the price column chosen at entry.
		String izbranaCena_mpc = this.izbranaCena_mpc;
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		// Clearing the adapter first keeps stale suggestions from showing while the list is
		// rebuilt.
		autoTW.setAdapter(null); // clears the suggestions
		String currentText = autoTW.getText().toString();
		AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

		final ArrayList<String> zadetki = new ArrayList<String>();
		zadetki.clear();
		System.out.println("OFFLINEmode: št. artiklov: " + seznamArtiklovGlobal.size());
		try{
			// An empty text matches every label.
			for(int k=0; k<seznamArtiklovGlobal.size(); k++){
				String s = seznamArtiklovGlobal.get(k);
				// The separator is matched with spaces on both sides, so a '|' inside a name alone
				// does not split the label.
				String[] deli = s.split(" \\| ");

				// Labels come from loadProducts as "code | name | ean, price", so deli[2] is "ean,
				// price" and the EAN is the part before ", ".
				String sifra = deli[0];
				String naziv = deli[1];
				String ean = deli[2].split(", ")[0];
				if(sifra.contains(currentText) || naziv.contains(currentText) || ean.contains(currentText)){
					zadetki.add((String)seznamArtiklovGlobal.get(k));
					System.out.println("OFFLINEmode: ZADETKI: " + seznamArtiklovGlobal.get(k));
					// Any match with an empty quantity field sets it to 1, so the article can be
					// added at once.
					if(POS_display.getText().toString().length() == 0)
						POS_display.setText("1");
					if(!zadetki.contains(seznamArtiklovGlobal.get(k)))
						zadetki.add((String)seznamArtiklovGlobal.get(k));
				}
			}

			// create the new ArrayAdapter containing the filtered contents
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, zadetki);
			// The adapter is built over the matches. The label picked from the dropdown is then
			// found by seznamArtiklov.indexOf in loadProducts' item listener.
			autoTW.setAdapter(adapter1);
			adapter1.notifyDataSetChanged();
			autoTW.showDropDown();

		}catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
    
	/**
	 * Runs an article lookup on the current search text. A "null" result shows one warning dialog.
	 * Otherwise articles are reloaded, and when the input is long enough or enter is set, the
	 * matched article is added with a beep if jeZvok is true.
	 */
	private void zaznavanjeSpremembeVhodaArtikli2()
    {
    	String priceColumn = izbranaCena_mpc;
	    final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

	    // Any earlier suggestions are dropped before the lookup.
	    autoTW.setAdapter(null);

		// Apostrophes become '-' so the text can sit inside the single-quoted like patterns, e.g.
		// "O'Neil" becomes "O-Neil".
		String s = autoTW.getText().toString().replace("'", "-");

        // Each pattern ends with Uri.encode("%"), which is "%25", and any '%' typed by the user
        // becomes "%25" too. So "ab" yields arti_nazi like 'ab%25'.
        String filter = priceColumn + " != 0.00000 AND " + priceColumn + " IS NOT NULL AND (" +
        		           "arti_nazi like '" + s.toString().replace("%", Uri.encode("%")) + Uri.encode("%") + "' OR " + 
        		           "arti_sifr like '" + s.toString().replace("%", Uri.encode("%")) + Uri.encode("%") + "' OR " + 
        		           "arti_ean like '"  + s.toString().replace("%", Uri.encode("%")) + Uri.encode("%") + "')";

        filter.replace("|", Uri.encode("|")).replace(" ", "%20");
        
        // Copied once, so the length rule below uses the mode at entry.
        int nacinVnosa2 = nacinVnosa;
        
    	try
        {
    		// With nacinVnosa 0 two characters are enough to search, and with any other value
    		// eleven are needed.
    		int dolzina = 0;
    		
    		if (nacinVnosa2 == 0)
    		{
    			dolzina = 2;
    		}
    		else
    		{
    			dolzina = 11;
    		}
    		// minimum input length before searching: 2 when picking from the list, 11 otherwise
    		if ((s.length() >= dolzina) || enter)
    		{

        		// Reads the cached article JSON from DataContainer rather than from the server.
        		String result = new DataContainer(this).getString("artikli"); 
        		
                // The cached result containing "error." means no connection. The literal "null"
                // means the article is absent or has no price.
                if (result.contains("error."))
                {
                	Toast.makeText(this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
            		System.out.println("LINKOUT = " + result); 
                }
                else
                {
                	// A cache holding the text "null" marks the field red and opens the warning.
                	if (result.equalsIgnoreCase("null"))
                	{
                		System.out.println("LINKOUT = " + result); 
                		autoTW.setBackgroundResource(R.layout.okvir_red_border);
                		autoTW.setHint("Artikel ni na voljo!");
                		AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(this);  
                		
                		builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));

                		builderOPOZORILO.setCancelable(false);

                		builderOPOZORILO.setMessage(Html.fromHtml("Artikel s kodo <b>" + autoTW.getText().toString().replace("'", "-") + "</b> ni v bazi ali nima določene cene."));

                		builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() 
            			{
                			public void onClick(DialogInterface dialog, int which) 
                			{
                				autoTW.setText("");
                				dialog.dismiss();
                				alertZePrikazan = false;
                			}
                		});
                		
                		AlertDialog alertDialog2 = builderOPOZORILO.create();
                		
                		// The flag keeps a second warning from stacking on the first. It is
                		// cleared only by the OK button, so until then further misses show
                		// nothing.
                		if (!alertZePrikazan)
                		{
                    		alertDialog2.show();
                    		alertZePrikazan = true;
                		}                	
                	}
                	else
                	{
                		// A usable cache restores the normal frame and the article hint.
                		autoTW.setBackgroundResource(R.layout.okvir);
                		autoTW.setHint(getResources().getString(R.string.autoCompleteHintArtikel));
                		System.out.println("LINKOUT = " + result); 
                		try
                		{
                			// Rebuilds the lists and attaches an adapter over an empty list. Any
                			// failure here is ignored.
                			this.loadProducts();
                		}
                		catch (Exception e)
                		{
                		}
                		try
                		{
                			// showDropDown may throw before the view is attached, so it is
                			// wrapped.
                			autoTW.showDropDown();
	                    }
	                    catch (Exception e)
	                    {
	                    }
	                    // Reached for input of 11 or more characters, such as a scanned EAN, or
	                    // for any non-zero input mode regardless of length.
	                    if (s.length() >= 11 || this.nacinVnosa != 0)
	                    {
	                    	// Focus is taken again before the text is reread, because other views
	                    	// may have taken it during the reload.
	                    	autoTW.requestFocusFromTouch();
	                    	s = autoTW.getText().toString().replace("'", "-");
	                    	int index = -1;
	            			// The quantity field is set to "1" when the EAN loop finds a match.
	            			AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
	            			try
	            			{
	            				// This loop is bounded by seznamArtiklovGlobal but reads
	            				// articleDataGlobal. That works only because loadProducts fills
	            				// both lists in lockstep. The first case-insensitive exact EAN
	            				// match wins and sets the quantity field to "1".
	            				for (int i = 0; i < seznamArtiklovGlobal.size(); i++)
	            				{
	            					if (articleDataGlobal.get(i).get(articleFields.indexOf("arti_ean")).equalsIgnoreCase(s) ) 
	            					{
	            						index = i;
	            						POS_display.setText("1");
	            						break;
	            					}
	            				}
	            			}
	            			catch (Exception e)
	            			{
	            			}
	            			// trenID is -1 when no EAN matched or the lookup threw.
	            			trenID = index;

	            			// Tablets hide the keyboard with flag 0, which also hides a keyboard
	            			// opened explicitly. Phones hide it only if it was shown implicitly.
	            			if (isTablet(this))
	            			{
					    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					    		imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
					    	}
					    	else
					    	{
					    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					    		imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					    	}
	            			
	            			// The quantity frame goes back to normal, because a red frame from an
	            			// earlier empty quantity no longer applies.
	            			POS_display.setBackgroundResource(R.layout.okvir);
	            			
	                    	try
							{
	                    		// getAdapter() can be null here, since it was cleared at the start
	                    		// of the method and by the text watcher. The resulting exception
	                    		// falls into the catch below, which only refocuses. A product is
	                    		// added only when exactly one suggestion remains with non-empty
	                    		// text, or when enter is set.
	                    		if ((autoTW.getAdapter().getCount() == 1 && autoTW.getText().toString().length() > 0) || enter)
	                    		{
			            			// When no EAN matched, the first suggestion is used instead.
			            			// If that text is not a label in seznamArtiklov, trenID stays
			            			// -1.
			            			if (trenID == -1)
			            			{
			                    		trenID = seznamArtiklov.indexOf(autoTW.getAdapter().getItem(0));
			                    	}
			                    	
	                    			// addProduct reads the quantity from POS_display, which was
	                    			// set to "1" when an EAN matched.
	                    			addProduct(trenID);
	                    			if (jeZvok)
	                    			{
										MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_a);
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
	                    				mediaPlayer.start();
	                    			}
	                    			// The article field keeps focus so the next scan lands in it.
	                    			autoTW.requestFocus();

		                    		// Any added article enables print and turns it green.
		                    		Button print = (Button) findViewById(R.id.print);
									print.setEnabled(true);
									print.setBackgroundResource(R.layout.background_header_light_green);	
		    						tabHost = (TabHost) findViewById(android.R.id.tabhost);
		    						tabHost.clearFocus();
									autoTW.requestFocusFromTouch();

									// The field is cleared 100 ms later on the UI thread, and
									// focus is taken back from the tab host again.
									autoTW.postDelayed(new Runnable() {
		    							public void run() {
		    										autoTW.setText("");
		    										tabHost = (TabHost) findViewById(android.R.id.tabhost);
													tabHost.clearFocus();
													autoTW.requestFocusFromTouch();
		    							}
		    						}, 100);
	                    		}
	                    	}
	                    	catch (Exception e)
	                    	{
	                    		autoTW.requestFocus();
	                    	}
	                    	// The dropdown opens again whether or not an article was added.
	                    	autoTW.showDropDown();
	                    }
					}
				}
			}
        }
        catch (IllegalArgumentException e)
        {
        	// Only IllegalArgumentException is caught here. Other exceptions leave the method.
        	Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        	try
        	{
    			autoTW.showDropDown();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Rebuilds every article list from the cached "artikli" JSON. Each call replaces the lists
     * rather than appending to them.
     */
    private void loadProducts()
	{
		// Source JSON. Every list below is derived from it in row order.
		String result = new DataContainer(this).getString("artikli");
		seznamArtiklov = null;
		seznamArtiklov = new ArrayList<String>();
		// This list stays empty. It backs the adapter attached below, so the field shows no
		// suggestions from this method.
		ArrayList<String> seznamArtiklov2 = new ArrayList<String>();
		seznamArtiklovGostinci = new ArrayList<String>();
		seznamArtiklovGostinciKategorije = new ArrayList<String>();
		// Three parses of the same JSON: captions, column names, rows.
		articleCaptions = new Parser().returnCaptionsJSON(result);
		articleFields = new Parser().returnFieldsJSON(result);
		articleData = new Parser().returnContentNoFilterJSON(result);
		seznamArtiklovGlobal = null;
		seznamArtiklovGlobal = new ArrayList<String>();
		seznamArtiklovGlobal.clear();
		// New lists replace the old ones, so code holding the previous objects keeps seeing the
		// old data.
		articleDataGlobal = new ArrayList<ArrayList<String>>();
		articleFieldsGlobal = new ArrayList<String>();
		articleFieldsGlobal.clear();
		
		if (seznamArtiklovGlobal == null)
		{
			seznamArtiklovGlobal = new ArrayList<String>();
			articleFieldsGlobal = new ArrayList<String>();
		}
		if (articleDataGlobal == null)
		{
			articleDataGlobal = new ArrayList<ArrayList<String>>();
		}	
		// Column names for the label. The price column follows the selected price level.
		String codeColumn = "arti_sifr";
		String nameColumn = "arti_nazi";
		String priceColumn = izbranaCena_mpc;
		String categoryColumn = "arti_kategorija";

		// articleDataGlobal gets the same row objects as articleData.
		for (int i = 0; i < articleData.size(); i++)
		{
			articleDataGlobal.add(articleData.get(i));
		}
		
		// Fixed from the row count before the loop, so labels and rows stay index-aligned.
		numArticles = articleDataGlobal.size();
		for (int i = 0; i < numArticles; i++)
		{
			String artikel = "";
			// indexOf returns -1 when a column name is not among the fields, and get(-1) throws.
			// With izbranaCena_mpc still "" the whole load can fail, and callers wrap loadProducts
			// in try blocks that swallow the exception.
			artikel = artikel + articleDataGlobal.get(i).get(articleFields.indexOf(codeColumn)) + " | ";
			artikel = artikel + articleDataGlobal.get(i).get(articleFields.indexOf(nameColumn)) + " | ";
			artikel = artikel + articleDataGlobal.get(i).get(articleFields.indexOf("arti_ean")) + "";
			// The label format is "code | name | ean, price", e.g. "A1 | Kava | 123, 1.50".
			// seznamArtiklov.indexOf compares the field text against these exact strings.
			artikel = artikel + ", " + articleDataGlobal.get(i).get(articleFields.indexOf(priceColumn)) + "";
			seznamArtiklov.add(artikel);
			// seznamArtiklovGostinci and seznamArtiklovGostinciKategorije stay index-aligned with
			// articleDataGlobal.
			seznamArtiklovGostinci.add(articleDataGlobal.get(i).get(articleFields.indexOf(nameColumn)));
			seznamArtiklovGostinciKategorije.add(articleDataGlobal.get(i).get(articleFields.indexOf(categoryColumn)));
			seznamArtiklovGlobal.add(artikel);
		}

		// The article field gets its adapter and listeners again on every call.
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, seznamArtiklov2);

	    ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

	    // An adapter over an empty list, so autocompletion does not suggest anything until a
	    // search sets one.
	    autoTW.setAdapter(adapter1);
	    // Full width, so long labels are not cut off.
	    autoTW.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
        // The dropdown opens below the quantity field at full width.
        autoTW.setDropDownAnchor(POS_display.getId());
	    
	    // Tapping the search field clears it and resets trenID to 0, the first article; it hides
	    // the keyboard on phones.
	    autoTW.setOnClickListener(new View.OnClickListener() 
        {
        	// Tapping the search field clears it and resets trenID to 0, the first article.
        	public void onClick(View v)
        	{
        		// Phones hide only an implicitly shown keyboard.
        		if (!isTablet(CopyOfSoltetorOffline.this))
        		{
        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        		}
        		
        		autoTW.setText("");
				trenID = 0;
        		autoTW.requestFocus();
        	}
        });
        
        // The editor action only records trenID and resets the quantity frame; it does not add the
        // article.
        autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
            	// trenID is -1 unless the whole text equals a label exactly.
            	trenID = seznamArtiklov.indexOf(autoTW.getText().toString());
            	AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
            	POS_display.setBackgroundResource(R.layout.okvir);
            	return true;
            }
        });
        
        // Every edit detaches the adapter and pulls focus back to the article field.
        autoTW.addTextChangedListener(new TextWatcher()
        {
	    	// Every edit detaches the adapter, so suggestions stay cleared until loadProducts sets
	    	// a new one.
	    	public void onTextChanged(CharSequence s, int start, int before, int count)
	    	{
	    		// Focus is reclaimed on each change so key input keeps arriving here.
	    		autoTW.requestFocusFromTouch();
	    		autoTW.setAdapter(null);
	    	}
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    	{	
	    		autoTW.requestFocus();
	    	}
	    	
	    	// After each change focus is taken from the tabs and given back to the field.
	    	@SuppressLint("NewApi")
	    	public void afterTextChanged(Editable s)
	    	{
				autoTW.requestFocus();
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				autoTW.requestFocusFromTouch();
	    	}
	    });

	    // The item listener adds the picked article at once, with the quantity shown in
	    // POS_display.
	    autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, final long arg3)
	        {
	        	// The picked label is already in the field, so its position in seznamArtiklov
	        	// gives the article index.
	        	trenID = seznamArtiklov.indexOf(autoTW.getText().toString());
		    	// The keyboard is hidden on tablets only.
		    	if (isTablet(CopyOfSoltetorOffline.this))
	    		{
		    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
	    		}
		    	
		    	final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
    			POS_display.setBackgroundResource(R.layout.okvir);
	            
		    	try
		    	{
			    	// An empty field adds nothing. The exception from a bad index only refocuses
			    	// the field.
			    	if (autoTW.getText().toString().length() > 0)
					{
				    	addProduct(trenID);
    	      			if (jeZvok)
    	      			{
							MediaPlayer mediaPlayer = MediaPlayer.create(CopyOfSoltetorOffline.this, R.raw.beep_a);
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
		    	}
		    	catch (Exception e)
		    	{
					autoTW.requestFocus();
		    	}
				autoTW.requestFocus();
	        }
	    });
	    
		// Tapping the quantity field clears it, and addProduct then refuses an empty quantity
		// until one is typed.
		final AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);
		kol.setOnClickListener(new View.OnClickListener() 
		{	
			// Tapping the quantity field clears it so a new amount can be typed.
			public void onClick(View v)
			{	
				kol.setText("");
				// Phones hide only an implicitly shown keyboard.
				if (!isTablet(CopyOfSoltetorOffline.this))
        		{
        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        		}
				
	            {
        			AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
        			POS_display.setBackgroundResource(R.layout.okvir);
	            }					
			}
		});
	}

    /**
     * Loads buttons, then adds the article at index 0. Any failure, such as no articles loaded, is
     * ignored.
     */
    public void load()
	{
		loadButtons();
		try
		{
			// With st_produktov still 0 this call only builds the header, so index 0 is never read
			// here.
			addProduct(0);
		}
		catch (Exception e)
		{
		}
	}

    /**
     * The first call only builds the column header; the article id is not added then. Each later
     * call appends a row for articleDataGlobal.get(id), with the quantity taken from POS_display.
     * Every early return leaves the cart lists, skupaj and st_produktov as they were.
     */
    public void addProduct(final int id) {

        // Header row container, cart body and the scroll view around the cart.
        LinearLayout  linPOSHeader =(LinearLayout)findViewById(R.id.lin_lay_pos_header);
        LinearLayout linPOS=(LinearLayout)findViewById(R.id.lin_lay_pos_vsebina);
        final ScrollView scrl = (ScrollView)findViewById(R.id.scrollView2);

        // Weight 1 gives each cell an equal share of the row width.
        TableRow.LayoutParams llp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT,
                1.0f
        );

        // Tabs pad the display entry so the fields line up in plain text.
        String tab="\t";
        TableRow tr2 = null;
        // Removes the empty-cart text that novPOS adds with id 77777777, before the header or any
        // row is drawn.
        TextView tv = (TextView)linPOS.findViewById(77777777);
        linPOS.removeView(tv);
        // The header branch runs once per activity instance, because nothing lowers st_produktov.
        if (st_produktov == 0){

            TableRow tr1 = new TableRow(CopyOfSoltetorOffline.this);
            tr1.setLayoutParams(llp);
            tr1.setBackgroundResource(R.layout.background_header_light);
            tr1.setGravity(Gravity.CENTER);

            // Six header cells: code or EAN, name, quantity, discount percent, price with VAT and
            // amount with VAT.
            for(int i = 0 ; i<6 ; i++){
                TextView pe = new TextView(CopyOfSoltetorOffline.this);

                // Header cells are tracked too, so setFontSize resizes them.
                listTextviews.add(pe);
                pe.setLayoutParams(llp);
                pe.setPadding(3, 3, 3, 3);
                pe.setGravity(Gravity.LEFT);
                pe.setTextColor(Color.parseColor(textColor));

                if (i==0){
                    pe.setText((Html.fromHtml(getResources().getString(R.string.sifraEAN))).toString().toUpperCase());
                }
                if (i==1){
                    pe.setText((Html.fromHtml(getResources().getString(R.string.naziv2))).toString().toUpperCase());
                }
                if (i==2){
                    pe.setText((Html.fromHtml(getResources().getString(R.string.quantity2))).toString().toUpperCase());
                }
                if (i==3){
                    pe.setText((Html.fromHtml(getResources().getString(R.string.popustVproc))).toString().toUpperCase());
                }
                if (i==4){
                    pe.setText((Html.fromHtml(getResources().getString(R.string.cenaDDV))).toString().toUpperCase());
                }
                if (i==5){
                    pe.setText((Html.fromHtml(getResources().getString(R.string.znesekDDV))).toString().toUpperCase());
                }

                if (!isTablet(this)) {
                    pe.setTextSize(10);
                }
                tr1.addView(pe);
            }
            // The header goes into its own container above the scrolling body.
            linPOSHeader.addView(tr1);

        }////////////MAKE HEADER//////////////////////

        else {
            ////////////CONTENT//////////////////////
            tr2 = new TableRow(CopyOfSoltetorOffline.this);
            // Each row is a table row with equal-width cells below the name line.
            tr2.setLayoutParams(llp);

            tr2.setGravity(Gravity.CENTER);

            // The quantity field is read again later for the integer list, so its text must stay
            // unchanged until the row is finished.
            AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);

            // An empty quantity field gets a red frame and returns before anything is added or
            // counted.
            if(kol.getText().length() == 0){
                AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
                POS_display.setBackgroundResource(R.layout.okvir_red);
                return;
            }
            else{
                AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
                // A non-empty quantity clears any red frame left by an earlier empty attempt.
                POS_display.setBackgroundResource(R.layout.okvir);
                // The quantity must parse as a whole number. A value such as "1.5" throws here,
                // and nothing in this method catches it.
                trenKOL = Integer.parseInt(kol.getText().toString());
            }
            // Each row is a vertical container: the name line on top, then the six-cell row.
            LinearLayout linArtikel=new LinearLayout(CopyOfSoltetorOffline.this);
            linArtikel.setLayoutParams(llp);

            linArtikel.setGravity(Gravity.CENTER);
            linArtikel.setOrientation(LinearLayout.VERTICAL);
            // The header call already counted as one, so the first product row has st_produktov 1
            // and gets background_2_light.
            if (st_produktov % 2 == 0)
            {
                linArtikel.setBackgroundResource(R.layout.background_light);
            }else  // st.row je lih
            {
                linArtikel.setBackgroundResource(R.layout.background_2_light);
            }

            // Each of these field names must be present in articleFields. If one is missing,
            // indexOf gives -1 and get(-1) throws before the row is built.
            String st1_ =  "arti_sifr";
            String st2_ = "arti_nazi";
            String st4_ = izbranaCena_mpc;
            String st5_ = "arti_pe";
            String st6_ = "arti_davo";
            String st7_ = izbranaCena_pcena;

            //////STRING ZA SHRANJEVANJE V ARRAYLIST//////////
            StringBuilder artikel_row = new StringBuilder();
            StringBuilder  artikel_row_param = new StringBuilder();
            StringBuilder artikel_row_raw = new StringBuilder();
            ///////////////////////////
            String naziv = "";
            // Each field is read by column name from articleFields, for the row at index id.
            String artiSifra = articleDataGlobal.get(id).get(articleFields.indexOf(st1_));
            String artiNaziv = articleDataGlobal.get(id).get(articleFields.indexOf(st2_));
            String artiEAN =  articleDataGlobal.get(id).get(articleFields.indexOf("arti_ean"));
            // artiCena is a field, so the last added article's price stays readable after the
            // method returns.
            artiCena = articleDataGlobal.get(id).get(articleFields.indexOf(st4_));
            String s1 = articleDataGlobal.get(id).get(articleFields.indexOf(st5_));
            String arti_davo  = articleDataGlobal.get(id).get(articleFields.indexOf(st6_));
            String arti_pcena = articleDataGlobal.get(id).get(articleFields.indexOf(st7_));
            // Used in both tax branches and in the amount cell, so every parse uses the same text.
            AutoCompleteTextView POS_display1 = (AutoCompleteTextView) findViewById(R.id.POS_display);

            // Only the first matching string among ddv1, ddv2 and ddv3 picks the bucket; if none
            // matches, no tax sum changes. The rate itself comes from arti_davo, so it must parse
            // as a number. For example, price 12.20, quantity 1 and arti_davo 22 give a base of
            // 12.20 / 1.22 = 10.00 and a tax of 2.20.
            if(arti_davo.contains(getResources().getString(R.string.ddv1))){
                trenKOL = Double.parseDouble(POS_display1.getText().toString());
                Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
                Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
                sum_osnova22 = sum_osnova22 + cena_brez_ddv;
                sum_davek22 = sum_davek22 + (znesek - cena_brez_ddv);
            }

            else if (arti_davo.contains(getResources().getString(R.string.ddv2))){
                trenKOL = Double.parseDouble(POS_display1.getText().toString());
                Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
                Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
                sum_osnova95 = sum_osnova95 + cena_brez_ddv;
                sum_davek95 = sum_davek95 + (znesek - cena_brez_ddv);
            }
            else if (arti_davo.contains(getResources().getString(R.string.ddv3))){
                trenKOL = Double.parseDouble(POS_display1.getText().toString());
                Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
                Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
                sum_osnova00 = sum_osnova00 + cena_brez_ddv;
                sum_davek00 = sum_davek00 + (znesek - cena_brez_ddv);

            }

            // Builds six cells to match the six header columns. Cells 0 and 1 stay empty in tr2 to
            // keep the columns aligned, because the article name goes on its own line above.
            for (int i = 0; i < 6; i++) {

                // A fresh cell per column. Cells 0 and 1 stay empty in tr2.
                TextView pe = new TextView(CopyOfSoltetorOffline.this);
                /////////default textsize///////
                pe.setTextSize(16);
                ///////////////////////////////
                listTextviews.add(pe);
                pe.setLayoutParams(llp);
                pe.setPadding(10, 10, 10, 10);
                pe.setGravity(Gravity.LEFT);
                pe.setTextColor(Color.parseColor(textColor));
                if (!isTablet(this)) {
                    pe.setTextSize(10);
                }

                // For i 0 and 1 a name row is created, but only i 0 fills it and adds it to
                // linArtikel.
                if (i == 0 || i == 1) {
                    TableRow trNazivArtikla = new TableRow(CopyOfSoltetorOffline.this);
                    trNazivArtikla.setLayoutParams(llp);
                    trNazivArtikla.setGravity(Gravity.CENTER);
                    final TextView NazivArtikla = new TextView(CopyOfSoltetorOffline.this);
                    // Cell ids 1 to 5 are looked up again by the click and long-click handlers
                    // through v.findViewById, so they must stay in step with those lookups.
                    NazivArtikla.setId(1);
                    listTextviews.add(NazivArtikla);
                    NazivArtikla.setLayoutParams(llp);
                    NazivArtikla.setPadding(10, 10, 10, 10);
                    NazivArtikla.setTextSize(20);
                    NazivArtikla.setGravity(Gravity.LEFT);
                    NazivArtikla.setTextColor(Color.parseColor(textColor));
                     if (!isTablet(this)) {
                        NazivArtikla.setTextSize(10);
                    }
                    // Only the first pass writes the name, so it appears once.
                    if (i == 0) {
                        // The name is shown as "code - name - EAN". The edit handler turns " - "
                        // back into " | " to match a label.
                        naziv =naziv + Html.fromHtml(artiSifra + " - " + artiNaziv + " - " + artiEAN);

                        NazivArtikla.setText(Html.fromHtml("<b>"+ naziv.toString() + "</b>"));
                        // The raw entry is built as "name;quantity;price;amount". For example, "A1
                        // - Kruh - E1;2.0;1.50;3.0". The edit and delete handlers rebuild this
                        // exact text from the cells to find the row's index, so its format must
                        // match theirs.
                        artikel_row.append(Html.fromHtml(naziv) + ";");
                        artikel_row_param.append(Html.fromHtml(naziv) + ";");
                        artikel_row_raw.append(Html.fromHtml(naziv) + ";");

                        trNazivArtikla.addView(NazivArtikla);
                        linArtikel.addView(trNazivArtikla);
                    }

                    }
                // The quantity cell has id 2 and its text is read back by the edit and delete
                // handlers.
                if (i==2){
                    pe.setText(Html.fromHtml(String.valueOf(trenKOL)));
                    pe.setId(2);
                    // trenKOL is a double, so the quantity is written as, for example, "2.0".
                    artikel_row.append((tab+tab+tab) + (Html.fromHtml(String.valueOf(trenKOL) + tab)));
                    artikel_row_param.append(Html.fromHtml(String.valueOf(trenKOL)) + ";");
                    artikel_row_raw.append(Html.fromHtml(String.valueOf(trenKOL)) + ";");

                }
                // The discount cell always starts at 0.00, and nothing is appended to the entries
                // for it.
                if (i==3){
                    pe.setText(Html.fromHtml("0.00"));
                    pe.setId(3);

                }
                // The price cell shows the raw price text with id 4.
                if (i==4)
                {
                    pe.setText(Html.fromHtml(artiCena));
                    pe.setId(4);
                    artikel_row.append((tab)+(Html.fromHtml( artiCena + tab)));
                    artikel_row_param.append(Html.fromHtml(artiCena) + ";");
                    artikel_row_raw.append(Html.fromHtml(artiCena) + ";");

                }

                if (i==5 ){
                    // If the price cannot be parsed, a toast is shown, the article field is
                    // cleared and the method returns. No row is added and nothing is appended to
                    // the cart lists.
                    try{
                        trenKOL = Double.parseDouble(POS_display1.getText().toString());
                        Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
                        pe.setText(Html.fromHtml(znesek.toString()));
                        pe.setId(5);
                        // The unrounded amount goes into skupaj. Only the display is rounded to
                        // two places.
                        skupaj = skupaj + znesek;

                        // Once a discount has been applied, new amounts are also collected
                        // separately in znesekBrezPopusta.
                        if (popustZeUpostevan){
                            znesekBrezPopusta = znesekBrezPopusta + znesek;
                        }
                        // These locals shadow the fields of the same names but point at the same
                        // views.
                        EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
                        EditText et_popust = (EditText) findViewById(R.id.et_popust);

                        EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
                        EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);

                        // String.format follows the default locale and may write a decimal comma.
                        // That is why amounts read back from these fields have spaces, "€" and ","
                        // stripped or replaced first.
                        et_skupaj.setText(String.format("%.2f", skupaj) + " €");
                        // The same message with the new total is sent after every change to
                        // skupaj: on add, on edit and on delete.
                        new ArduinoConn().send(CopyOfSoltetorOffline.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");

                        // The display entry ends with the running total at the time of adding, not
                        // the row amount. The param and raw entries hold the row amount.
                        artikel_row.append(Html.fromHtml(String.format("%.2f", skupaj) + " €"));
                        artikel_row_param.append(Html.fromHtml(String.format("%.2f", znesek)));
                        artikel_row_raw.append(Html.fromHtml(znesek.toString()));

                    }catch (Exception e ){
                        Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
                        AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
                        POS_displayArtikel.setText("");
                        return;
                    }

                }

                // Each cell is added to tr2 after its branch, in column order.
                tr2.addView(pe);
            }

            // The name line and the cell row become one child of the cart body.
            linArtikel.addView(tr2);
            linPOS.addView(linArtikel);
            // The article field text is read before it is cleared at the end, so
            // seznamArtiklov_nazivi records what was typed.
            AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
            POS_displayArtikel.requestFocus();
            // These lists are appended only after the row is fully built, so they keep the same
            // index for each row.
            seznamArtiklov_nazivi.add(POS_displayArtikel.getText().toString());
            // Each entry starts with the article index and '|', which insertINTOdb cuts off to
            // look the article up again.
            seznamKosarica.add(id + "|" + String.valueOf(artikel_row.toString()));
            // The param entry ends with the amount to two decimals, the format printed on the
            // receipt.
            seznamKosaricaParam.add(String.valueOf(artikel_row_param.toString()));
            // The raw entry keeps Double.toString of the amount, which the edit and delete
            // handlers compare against cell text.
            seznamKosaricaRaw.add(String.valueOf(artikel_row_raw.toString()));
            // Extends the raw entry with the tax rate and the arti_pcena price.
            seznamKosaricaIzracun.add(String.valueOf(artikel_row_raw.toString()) + ";" + arti_davo + ";" + arti_pcena);
            // Parsed as an integer again, so the quantity rule above applies here too.
            seznamKolicinArtiklov.add(Integer.valueOf(kol.getText().toString()));

            try{
                Double vracilo = (double) 0;
                // These locals shadow the skupaj and prejeto fields, which stay unchanged. The
                // fields et_prejeto, et_skupaj and et_vracilo are used here. Any failure, such as
                // an empty received amount, shows the exception text, but the row is already
                // added.
                Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
                Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
                vracilo = prejeto - skupaj;

                // Shows total minus received. For example, a total of 7.50 with 10.00 received
                // shows -2.50.
                et_vracilo.setText(String.format("%.2f", vracilo * -1) + " €");
                et_prejeto.setText(String.format("%.2f", prejeto) + " €");
                if (isTablet(this)) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
                }
            }catch (Exception e){
                Toast.makeText(CopyOfSoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show();
            }




            // A tap edits the quantity. Other inputs and buttons are locked, POS_display is
            // cleared for the new quantity and btn_ok is rebound. On OK the old row is removed and
            // addProduct(id) adds it again at the bottom with the new quantity.
            linArtikel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
                    final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
                    final AutoCompleteTextView POS_poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
                    // Scrolling is turned off while the new quantity is typed.
                    ScrollView seznam = (ScrollView) findViewById(R.id.scrollView2);
                    seznam.setEnabled(false);


                    final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
                    final EditText et_popust = (EditText) findViewById(R.id.et_popust);
                    final EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
                    final EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);

                    // Totals and inputs are disabled, so nothing else changes the cart while the
                    // quantity is edited.
                    et_skupaj.setEnabled(false);
                    et_popust.setEnabled(false);

                    et_prejeto.setEnabled(false);
                    et_vracilo.setEnabled(false);
                    POS_poslovniPartnerSearch.setEnabled(false);
                    POS_displayArtikel.setEnabled(false);

                    // The quantity field is emptied and focused for the new amount.
                    POS_display.setText("");
                    POS_display.requestFocus();

                    for (int i=0; i<seznamGumbov.size(); i++){
                        seznamGumbov.get(i).setEnabled(false);
                    }

                    // Only OK stays enabled. It gets a listener for this row alone.
                    final Button btn_ok = (Button) findViewById(R.id.tipkovnica_ok);


                    btn_ok.setEnabled(true);

                    // The OK listener captures v, the tapped row, to read its cells and remove it.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Everything disabled by the tap is enabled again before anything
                            // else, so a failure below does not leave the screen locked.
                            ScrollView seznam = (ScrollView) findViewById(R.id.scrollView2);
                            seznam.setEnabled(true);

                            et_skupaj.setEnabled(true);
                            et_popust.setEnabled(true);

                            et_prejeto.setEnabled(true);
                            et_vracilo.setEnabled(true);
                            POS_poslovniPartnerSearch.setEnabled(true);
                            POS_displayArtikel.setEnabled(true);
                            for (int i=0; i<seznamGumbov.size(); i++){
                                 seznamGumbov.get(i).setEnabled(true);
                            }
                            // Puts the activity back as the OK listener, so this edit handler runs
                            // only once.
                            btn_ok.setOnClickListener(CopyOfSoltetorOffline.this);

                            TextView tv_naziv = (TextView)v.findViewById(1);
                            TextView tv_kol = (TextView)v.findViewById(2);
                            TextView tv_popust = (TextView)v.findViewById(3);
                            TextView tv_cena = (TextView)v.findViewById(4);
                            TextView tv_znesek = (TextView)v.findViewById(5);

                            // Cell texts are joined with " | " and ", ". Lower down these are
                            // turned back into " - " and ";" to match the raw entry, so the texts
                            // must round-trip exactly.
                            String trenutnaVrsticaArtikla = Html.fromHtml( tv_naziv.getText().toString().replace(" - ", " | ") + ", "+ tv_kol.getText().toString()+ ", "+ tv_cena.getText().toString() + ", "+tv_znesek.getText().toString()).toString();
                            // Without the amount, the text matches a label in
                            // seznamArtiklovGlobal, which is "code | name | ean, price".
                            String trenutnaVrsticaArtiklaBrezZneska = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ") + ", " + tv_cena.getText().toString()).toString();
                            // The article field gets the row text so the length check below
                            // passes.
                            POS_displayArtikel.setText(trenutnaVrsticaArtikla);



                            // The comparison ignores case and the loop does not break, so the last
                            // matching article wins.
                            for (int i = 0; i < seznamArtiklovGlobal.size(); i++)
                            {
                                if (seznamArtiklovGlobal.get(i).equalsIgnoreCase(trenutnaVrsticaArtiklaBrezZneska)){
                                    trenID = i;

                                }
                            }
                            try{
                                // Always true here, because the field was just set to the row
                                // text.
                                if (POS_displayArtikel.getText().toString().length()>0){

                                    // Reverses the tax with fixed divisors instead of the parsed
                                    // rate. For example, 10.95 / 1.095 = 10.00 base and 0.95 tax.
                                    // There is no branch for ddv3, so that bucket is not reduced
                                    // here.
                                    String arti_davo  = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));

                                    if (arti_davo.contains(getResources().getString(R.string.ddv2))){
                                        Double osnova95TrenArtikla = ((Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")))/1.095);
                                        Double davek95TrenArtikla =  ((Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))) - osnova95TrenArtikla);
                                        sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
                                        sum_davek95 = sum_davek95 - davek95TrenArtikla;
                                    }
                                    if (arti_davo.contains(getResources().getString(R.string.ddv1))){
                                        Double osnova22TrenArtikla = ((Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")))/1.22);
                                        Double davek22TrenArtikla =  ((Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")))-osnova22TrenArtikla);
                                        sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
                                        sum_davek22 = sum_davek22 - davek22TrenArtikla;
                                    }

                                    // If no raw entry matches, indexOf gives -1 and remove throws.
                                    // The catch below then shows the incomplete-data toast, and
                                    // the row stays on screen.
                                    int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrsticaArtikla.replace(" | ", " - ").replace(", ", ";"));
                                     seznamKosarica.remove(st_kosarica);
                                     seznamKosaricaParam.remove(st_kosarica);
                                     seznamKosaricaRaw.remove(st_kosarica);
                                     seznamKosaricaIzracun.remove(st_kosarica);
                                     System.out.println("SPREMEMBA brišem seznamKolicinArtiklov: " + seznamKolicinArtiklov.get(st_kosarica));
                                     seznamKolicinArtiklov.remove(st_kosarica);
                                     seznamArtiklov_nazivi.remove(st_kosarica);


                                    izbranZaIzbris = st_kosarica;
                                    // The row leaves the layout, and the re-add below draws a new
                                    // one at the bottom.
                                    linPOS.removeView(v);

                                    // The beep follows the sound setting, like an add.
                                    if (jeZvok){
                                        MediaPlayer mediaPlayer = MediaPlayer.create(CopyOfSoltetorOffline.this, R.raw.beep_a);
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
                                        mediaPlayer.start();
                                    }

                                    // The article field is focused and cleared before the re-add,
                                    // so the new row records an empty article text in
                                    // seznamArtiklov_nazivi.
                                    POS_displayArtikel.requestFocus();
                                    POS_displayArtikel.setText("");

                                    // The amount cell holds Double.toString output, which always
                                    // uses ".", so it parses without any replacement.
                                    Double znesek = Double.parseDouble(tv_znesek.getText().toString());
                                    // The old amount leaves the total before the re-add puts the
                                    // new amount in.
                                    skupaj = skupaj - znesek;

                                    // The total is redisplayed before addProduct adds the new row
                                    // to it.
                                    EditText et_skupaj1 = (EditText) findViewById(R.id.et_skupaj);
                                    et_skupaj1.setText(String.format("%.2f", skupaj) + " €");

                                    // The external display text is refreshed with the reduced
                                    // total; addProduct sends it again with the new one.
                                    new ArduinoConn().send(CopyOfSoltetorOffline.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");

                                    // The change is recomputed from the received amount and the
                                    // new total. A failure shows the exception text.
                                    try{
                                        Double vracilo = (double) 0;
                                        Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
                                        Double skupaj = Double.parseDouble(et_skupaj1.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
                                        vracilo = prejeto - skupaj;

                                        et_vracilo.setText(String.format("%.2f", vracilo * -1) + " €");
                                        et_prejeto.setText(String.format("%.2f", prejeto) + " €");
                                        if (isTablet(CopyOfSoltetorOffline.this)) {
                                            InputMethodManager imm = (InputMethodManager)getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
                                        }
                                    }catch (Exception e){
                                        Toast.makeText(CopyOfSoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show();
                                    }

                                    // st_produktov is already above zero here, so this call goes
                                    // straight to the row branch and reads the quantity just
                                    // typed.
                                    addProduct(id);



                                    final ImageView imv_scan = (ImageView)findViewById(R.id.imv_scan);
                                    // After 500 ms, if the nacinVnosa preference is 1 (also the
                                    // default when unset), the scan image is clicked to resume
                                    // scanning. The field is set back to 0 first.
                                    imv_scan.postDelayed(new Runnable() {
                                        public void run() {
                                            tabHost = (TabHost) findViewById(android.R.id.tabhost);
                                            tabHost.clearFocus();
                                            nacinVnosa = app_preferences.getInt("nacinVnosa", 1);

                                            if (nacinVnosa == 1) {
                                                nacinVnosa = 0;
                                                imv_scan.performClick();
                                            }
                                        }
                                    }, 500);

                                }
                            }catch (Exception e ){
                                // The row stays, the article field is cleared, and the lock was
                                // already lifted above.
                                Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
                                POS_displayArtikel.setText("");
                                return;

                            }

                            // The edit ends here, whether or not the row was replaced.
                            return;
                                                 }

                    });
                }

            });

            ////////LONGCLICK//////////
            linArtikel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long press asks for confirmation before the row is deleted.
                    AlertDialog alertDialog = new AlertDialog.Builder(CopyOfSoltetorOffline.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.brisanje));
                    alertDialog.setMessage(getResources().getString(R.string.izbrisArtikla));
                    // OK removes the row's amounts from the tax sums, the cart lists and the
                    // total.
                    alertDialog.setButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        // Cells are found by the ids set in addProduct.
                                        TextView tv_naziv = (TextView)v.findViewById(1);
                                        TextView tv_kol = (TextView)v.findViewById(2);
                                        TextView tv_popust = (TextView)v.findViewById(3);
                                        TextView tv_cena = (TextView)v.findViewById(4);
                                        TextView tv_znesek = (TextView)v.findViewById(5);

                                        // Cell texts joined with ';' rebuild the raw entry to find
                                        // the row's index.
                                        String trenutnaVrstica = Html.fromHtml( tv_naziv.getText().toString()+ ";"+ tv_kol.getText().toString()+ ";"+ tv_cena.getText().toString() + ";"+tv_znesek.getText().toString()).toString();
                                        // The rate is read from the article data by id, not from
                                        // the row.
                                        String arti_davo  = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));

                                        // Only the exact string "9.50000", ignoring case, goes to
                                        // the 9.5 bucket; every other rate is taken out of the 22
                                        // bucket. Here the tax is base times rate. For example,
                                        // 12.20 / 1.22 = 10.00 base, and 10.00 * 0.22 = 2.20 tax.
                                        if (arti_davo.equalsIgnoreCase("9.50000")){
                                            Double osnova95TrenArtikla = ((Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")))/1.095);

                                            Double davek95TrenArtikla =  (osnova95TrenArtikla * 0.095);
                                            sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
                                            sum_davek95 = sum_davek95 - davek95TrenArtikla;

                                        }else{
                                            Double osnova22TrenArtikla = ((Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")))/1.22);
                                            Double davek22TrenArtikla =  (osnova22TrenArtikla * 0.22);
                                            sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
                                            sum_davek22 = sum_davek22 - davek22TrenArtikla;

                                        }

                                        // indexOf returns -1 when the rebuilt text matches no raw
                                        // entry exactly.
                                        int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrstica);

                                        // The row is hidden rather than removed from the layout,
                                        // so linPOS keeps its child.
                                        v.setVisibility(View.GONE);

                                        // All six lists lose the same index, keeping them aligned.
                                        seznamKosarica.remove(st_kosarica);
                                        seznamKosaricaParam.remove(st_kosarica);
                                        seznamKosaricaRaw.remove(st_kosarica);
                                        seznamKosaricaIzracun.remove(st_kosarica);
                                        seznamKolicinArtiklov.remove(st_kosarica);
                                        seznamArtiklov_nazivi.remove(st_kosarica);
                                        izbranZaIzbris = st_kosarica;

                                        // Double.toString output in the cell parses without
                                        // replacement.
                                        Double znesek = Double.parseDouble(tv_znesek.getText().toString());
                                        skupaj = skupaj - znesek;

                                        EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
                                        et_skupaj.setText(String.format("%.2f", skupaj) + " €");

                                        // The external display gets the reduced total.
                                        new ArduinoConn().send(CopyOfSoltetorOffline.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");

                                        // A failed change calculation is ignored here without any
                                        // message.
                                        try{
                                            Double vracilo = (double) 0;
                                            Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
                                            Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
                                            vracilo = prejeto - skupaj;

                                            et_vracilo.setText(String.format("%.2f", vracilo * -1) + " €");
                                            et_prejeto.setText(String.format("%.2f", prejeto) + " €");
                                            if (isTablet(CopyOfSoltetorOffline.this)) {
                                                InputMethodManager imm = (InputMethodManager)getSystemService(
                                                        Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
                                            }
                                        }catch (Exception e){
                                        }

                                        final ImageView imv_scan = (ImageView)findViewById(R.id.imv_scan);
                                        // After 500 ms the stored scan mode is restored, the same
                                        // way as after an edit.
                                        imv_scan.postDelayed(new Runnable() {
                                            public void run() {
                                                tabHost = (TabHost) findViewById(android.R.id.tabhost);
                                                tabHost.clearFocus();
                                                nacinVnosa = app_preferences.getInt("nacinVnosa", 1);

                                                if (nacinVnosa == 1) {
                                                    nacinVnosa = 0;
                                                    imv_scan.performClick();
                                                }
                                            }
                                        }, 500);


                                    }catch (Exception e){
                                        // Any failure shows its text, and the hidden state of the
                                        // row is kept.
                                        Toast.makeText(CopyOfSoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                    // Cancel needs no action; the dialog closes itself.
                    alertDialog.setButton2(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    // The delete icon marks the dialog as destructive.
                    alertDialog.setIcon(R.drawable.ic_menu_delete);
                    alertDialog.show();


                    return true;


                }
            });

            /*
            /POganjaj na dno
             */
            scrl.post(new Runnable() {
                // Posted, so the scroll happens after the new row has been laid out.
                public void run() {
                    scrl.fullScroll(View.FOCUS_DOWN);
                    final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
                    POS_displayArtikel.requestFocus();
                }
            });

        }

        // Only reached after the header or a completed row. Every early return above skips it.
        st_produktov++;
        // The quantity resets to 1 after the header and after every completed row.
        AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
        // Resets the quantity to 1 for the next article.
        POS_display.setText("1");

        // The article field takes focus and is emptied, ready for the next article.
        AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
        POS_displayArtikel.requestFocusFromTouch();
        POS_displayArtikel.setText("");


    }
	
	public void setFontSize(Context con2){
		DataContainer dc = new DataContainer(this);
		int globSize = dc.getInt("globalFont");
		
		for(int i = 0; i < listTextviews.size(); i++){
			TextView tv = listTextviews.get(i);
			tv.setTextSize(globSize);
			tv.invalidate();
		
			reload = true;
		}
		
		// When the list is empty the loop never sets reload, so the activity is recreated once;
		// the flag stops a repeated recreate.
		if (!reload){
			recreate();
			reload = true;
		}
		}
	
	private void novPOS ()
	{
		// Field references used for the reset below.
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina); // tu vstavim textview
		// All rows are removed before the placeholder text is added.
		linPOS.removeAllViews(); 
		TextView tv = new TextView(this);
		
		tv.setTextSize(20);
		tv.setPadding(0, 30, 0, 0);
		// The id lets addProduct find and remove this placeholder.
		tv.setId(77777777);
		tv.setGravity(Gravity.CENTER);
		tv.setText (getResources().getString(R.string.seznamArtiklovPrazen));
		linPOS.addView(tv);
		
		// The partner search is cleared, so the next receipt goes to the generic buyer unless a
		// partner is chosen.
		AutoCompleteTextView autoTW 	= (AutoCompleteTextView)findViewById(R.id.poslovniPartnerSearch);
		AutoCompleteTextView display 	= (AutoCompleteTextView)findViewById(R.id.POS_display);
		
		// The quantity display starts at 1, matching trenKOL.
		display.setText("1");
		POS_displayArtikel.setText("");
		autoTW.setText("");
		
		// Print stays disabled until the basket is filled again.
		Button print = (Button) findViewById(R.id.print); print.setEnabled(false); print.setBackgroundResource(R.layout.background_header_light);
		
		// These locals shadow the fields of the same names, which this method does not change.
		EditText et_skupaj 	= (EditText)findViewById(R.id.et_skupaj);
		EditText et_popust 	= (EditText)findViewById(R.id.et_popust);
		EditText et_prejeto 	= (EditText)findViewById(R.id.et_prejeto);
		EditText et_vracilo 	= (EditText)findViewById(R.id.et_vracilo);
		
		// Totals show a decimal comma and the discount a dot. Code reading these fields replaces
		// ',' with '.' before parsing.
		et_skupaj.setText("0,00 €");
		et_popust.setText("0.00");
		et_prejeto.setText("0,00 €");
		et_vracilo.setText("0,00 €");
		  
		// The next print captures a fresh base.
		popustZeUpostevan = false;
		// The running total starts from zero for the new receipt.
		skupaj = 0;
		trenID = 0; trenKOL = 1;
		// The 0 percent base is reset with the others, but sum_davek00 is not, since no code adds
		// to it.
		sum_osnova22 = 0; sum_osnova95 = 0; sum_osnova00 = 0; sum_davek95 = 0; sum_davek22 = 0;
		
		
		// clear() also empties any reference to the old lists held elsewhere, before each field
		// gets a fresh list.
		seznamKosarica.clear(); seznamKosarica = new ArrayList<String>(); seznamKolicinArtiklov.clear(); seznamKolicinArtiklov = new ArrayList<Integer>(); seznamKosaricaParam.clear(); seznamKosaricaParam = new ArrayList<String>(); seznamKosaricaRaw.clear(); seznamKosaricaRaw = new ArrayList<String>(); seznamKosaricaIzracun.clear(); seznamKosaricaIzracun = new ArrayList<String> ();// pobrisi vse artikle
		
		// Any partial payments still in the lists are discarded.
		seznamPlacil.clear(); seznamPlacil = new ArrayList<Double>(); seznamNacinovPlacil.clear(); seznamNacinovPlacil = new ArrayList<String> (); 
		// The per-row article texts are cleared with the rest of the cart.
		seznamArtiklov_nazivi.clear(); seznamArtiklov_nazivi = new ArrayList<String>();
		
		// Sends a semicolon-separated text with the user name in upper case.
		new ArduinoConn().send(CopyOfSoltetorOffline.this," ;Danes z Vami:;" + Str_user.toUpperCase() + ";;" + getResources().getString(R.string.URLnanosoft) + ";");
	}
	
	@Override
	public void onClick(View v) {
		// The cast assumes every view using this listener is a Button.
		Button b = (Button) v;
		String buttonText = b.getText().toString();
		// Quantity and article fields, the usual targets of keypad input.
		AutoCompleteTextView display = (AutoCompleteTextView)findViewById(R.id.POS_display);
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView)findViewById(R.id.POS_displayArtikel);
		
		// Buttons are told apart by view id. Their text matters only for keypad input.
		if (b.getId() == R.id.novPOS){ novPOS(); } // buttonNovPos
		
		else if (b.getId() == R.id.tipkovnica_c){ // c
			// C clears the focused field, with the article field as the fallback.
			if (display.isFocused()) display.setText("");
			else if (et_prejeto.isFocused()) et_prejeto.setText("");
			else POS_displayArtikel.setText("");
		} else if (b.getId() == R.id.tipkovnica_back){ // backspace	
			int length;
			if (display.isFocused()){ 
				length = display.getText().length();
				// The length check keeps delete from getting a negative start on an empty field.
				if( length > 0)	display.getText().delete(length - 1 , length); } 
			else if (et_prejeto.isFocused()){ 
				length = et_prejeto.getText().length();
				if( length > 0) et_prejeto.getText().delete(length - 1 , length); } 
			else {
				length = POS_displayArtikel.getText().length();
				if( length > 0) POS_displayArtikel.getText().delete(length - 1 , length);
			}
		} else if (b.getId() == R.id.tipkovnica_del){
			// tipka za brisanje tu nima ucinka
		} else if (b.getId() == R.id.tipkovnica_ok){ // potrdir
			// Any exception while reading the article input shows a toast and clears the article
			// field.
			try{
				// OK runs the offline article filter on the typed text.
				zaznavanjeSpremembeVhodaArtikli();
			}catch (Exception e){
				Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show(); POS_displayArtikel.setText("");
			}
		}
		else if (b.getId() == R.id.print){ // print
			
			// With an empty basket only a toast is shown and no payment dialog opens.
			if (seznamKosarica.size() == 0)
				Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.prazenSeznamArtiklovPredTiskanjem), Toast.LENGTH_SHORT).show();
			
			else {
				// ce je vse polno
				// zaokrozitev ...
				EditText et_popust = (EditText) findViewById(R.id.et_popust);EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
				// An empty discount field is set to 0.00 so the parseDouble below does not throw.
				if (et_popust.getText().toString().length() == 0) et_popust.setText("0.00");
				
				// On the first print the displayed total is stored as the base; on later prints
				// the total is restored from that base first, so the discount is never applied on
				// top of an already discounted amount.
				if (popustZeUpostevan == false){
					// Strips the euro sign and turns the decimal comma into a dot, so "12,50 €"
					// parses as 12.5.
					znesekBrezPopusta = Double.parseDouble(et_skupaj.getText().toString().replace("€","").replace(",",".").trim());
					// Set right after the base is captured, so later prints take the else branch.
					popustZeUpostevan = true;
				} else {
					// A later print restores the undiscounted total before applying the discount
					// again.
					et_skupaj.setText(String.valueOf(String.format("%.2f", znesekBrezPopusta))+" €");
					skupaj = znesekBrezPopusta;
				}
				
				// The discount is a percent of the base: with a base of 80.00 and 10 entered, the
				// discount is 8.00 and the total 72.00.
				double popust = Double.parseDouble(et_popust.getText().toString().replace("€","").replace(",",".").trim());
				// 1 = 1%
				double znesekSpopustom = znesekBrezPopusta - (popust / 100 * znesekBrezPopusta);
				// The values are rounded to two decimals through String.format. It may use a
				// decimal comma under the default locale, so the comma is turned into a dot before
				// parseDouble.
				vrednostPopusta = Double.parseDouble(String.format("%.2f", (popust / 100 * znesekBrezPopusta)).replace(",","."));
				// skupaj holds the discounted total rounded to cents.
				skupaj = Double.parseDouble(String.format("%.2f", znesekSpopustom).replace(",","."));
				
				// The discounted total is shown before the payment dialog opens, because
				// dialogPlacilnaSredstva reads it from this field.
				et_skupaj.setText(String.valueOf(String.format("%.2f", znesekSpopustom))+" €");
				
				// Opens the payment method list for the discounted total.
				payDialog(); // odpri dialog
			}
		} else if (b.getId() == R.id.addPartner){ // dodaj Partnerja
			// The add-partner dialog is built on the UI thread.
			runOnUiThread(new Runnable(){
			    @Override
			    public void run() {
			    	(new AddPartner()).dodajPartnerja(CopyOfSoltetorOffline.this, false, "");
			    }
			});
			
		} else { // default => prenos podatka v eno od vnosnih polj
			
			// Keypad input does not open the soft keyboard on either field.
			disableSoftInputFromAppearing(display);
			disableSoftInputFromAppearing(POS_displayArtikel);
			
			// Keypad input goes to the focused field in this order, with the article code field as
			// the fallback.
			if (display.isFocused()) display.append(buttonText);
			else if (et_prejeto.isFocused()) et_prejeto.append(buttonText);
			else if (et_popust.isFocused()) et_popust.append(buttonText);
			else POS_displayArtikel.append(buttonText); // vnos sifre artikla
		}
	}

	// Dialog for adding a business partner: looks up partner data by tax number or name,
	// fills the form, and saves the partner and its bank details through the server.
	public void dodajPartnerja(final Context con) {

		// PREFERENCES
		app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

		// Credentials and settings are reloaded from preferences for the requests below.
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");

		jeZvok = app_preferences.getBoolean("jeZvok", true);

		nacinVnosa = app_preferences.getInt("nacinVnosa", 1);

		// The dialog uses the given context, so it can be shown from another screen.
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.add_partner);
		dialog.setTitle(getResources().getString(R.string.addPartner));

		// Resets every field. The tax number starts as the "SI" prefix with the cursor after it.
		final Button btn_pocistiPolja = (Button) dialog.findViewById(R.id.btn_pocistiPolja);
		btn_pocistiPolja.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog.findViewById(R.id.cb_zavezanecPP);

				final EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				final EditText et_banka = (EditText) dialog.findViewById(R.id.et_banka);
				final EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				final EditText et_sifraDrzave = (EditText) dialog.findViewById(R.id.et_sifraDrzave);
				final EditText et_datumOdprtja = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
				final CheckBox cb_eracun = (CheckBox) dialog.findViewById(R.id.cb_eracun);
				final CheckBox cb_status = (CheckBox) dialog.findViewById(R.id.cb_status);

				et_naziPP.setText("");
				et_nazi2PP.setText("");
				et_naslovPP.setText("");
				et_postnaStPP.setText("");
				et_postaPP.setText("");
				// The prefix stays, so only the digits need typing.
				et_davcnaPP.setText("SI");
				et_iban.setText("");
				et_banka.setText("");
				et_bic.setText("");
				et_sifraDrzave.setText("");
				et_datumOdprtja.setText("");

				et_davcnaPP.setSelection(2);

				cb_zavezanecPP.setChecked(false);
				cb_eracun.setChecked(false);
				cb_status.setChecked(false);

				et_davcnaPP.requestFocus();
			}
		});

		// Looks up company data by tax number, or by name when the tax number is only the prefix
		// or empty.
		final Button btn_iskanjePartnerja = (Button) dialog.findViewById(R.id.btn_iskanjePartnerja);
		btn_iskanjePartnerja.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog.findViewById(R.id.cb_zavezanecPP);

				final EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				final EditText et_banka = (EditText) dialog.findViewById(R.id.et_banka);
				final EditText et_datumOdprtja = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
				final CheckBox cb_eracun = (CheckBox) dialog.findViewById(R.id.cb_eracun);
				final CheckBox cb_status = (CheckBox) dialog.findViewById(R.id.cb_status);

				String davcna = et_davcnaPP.getText().toString();
				String naziv = et_naziPP.getText().toString();
				String iskalniNiz = davcna;

				// "SI" alone or an empty field means no tax number was typed.
				if (davcna.equalsIgnoreCase("SI") || davcna.equalsIgnoreCase("")) iskalniNiz = naziv;

				// The progress dialog is dismissed after the answer is handled, or at once when
				// there is nothing to search.
				final ProgressDialog pd = ProgressDialog.show(con, "", "Pridobivanje podatkov, prosimo počakajte...", true);
				pd.show();

				// An empty name as well leaves nothing to search, and a toast asks for input.
				if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {

					new Asyncer() {

						@Override
						public void onPostExecute(String result) {
							JSONObject jObject;
							try {
								// The answer holds IsciResult. A single match is an object under
								// anyType and several matches form an array; when reading it as an
								// object fails, the catch treats it as an array.
								jObject = new JSONObject(result);

								JSONObject jObject2 = jObject.getJSONObject("IsciResult");
								try {
									// načinimo JSON
									JSONObject jObject3 = jObject2.getJSONObject("anyType");

									// GETOV
									JSONObject jObject4 = jObject3.getJSONObject("enc_value");

									// DAVČNI ZAVEZANEC
									if (Html.fromHtml(jObject4.getString("xmlZavezanecZaDDV")).toString().contains("false")) {
										// Any text containing "false" unchecks the taxpayer box,
										// and anything else checks it.
										cb_zavezanecPP.setChecked(false);
									} else {
										cb_zavezanecPP.setChecked(true);
									}

									// NAZIV
									et_naziPP.setText(Html.fromHtml(jObject4.getString("xmlNaziv")).toString().trim());

									// POŠTNA ŠTEVILKA
									et_postnaStPP.setText(Html.fromHtml(jObject4.getString("xmlNaslov").split(",")[1].split(" ")[1].toString().trim()));
									
									// POŠTA
									String kraj = "";
									
									// The address is split at ','. Part 1, trimmed, gives the
									// place from words 1 to 4, and the loop stops at the first
									// missing word; for example " 5000 Town" keeps "Town".
									for(int i=1;i<5;i++){
										try {
											kraj = kraj + " " + jObject4.getString("xmlNaslov").split(",")[1].trim().split(" ")[i];
										}catch(Exception e){
											break;
										}
									}
									
									// The place is trimmed of the leading space added by the loop.
									et_postaPP.setText(kraj.trim());

									// NASLOV
									et_naslovPP.setText(Html.fromHtml(jObject4.getString("xmlNaslov").split(",")[0].toString().trim()));

									// DAVČNA ŠTEVILKA
									et_davcnaPP.setText(Html.fromHtml(jObject4.getString("xmlDavcnaStevilka").toString().trim()));

									// BANČNA STEVILKA
									try{
									// Bank data comes from the first account object. A missing key
									// throws JSONException, which unchecks the e-invoice and
									// status boxes.
									JSONObject IBAN = jObject4.getJSONObject("xmlTransakcijskiRacuni").getJSONObject("anyType").getJSONObject("enc_value");
									// Account digits with their dashes removed get the fixed
									// "SI56" prefix.
									et_iban.setText(Html.fromHtml("SI56" + IBAN.getString("xmlTRR").toString().trim().replace("-", "")));
									// BANKA
									et_banka.setText(Html.fromHtml("" + IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
											.toUpperCase());

									// DATUM ODPRTJA
									et_datumOdprtja.setText(Html.fromHtml((IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0]
											.split("-")[2]
											+ "."
											+ (IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0].split("-")[1]
											+ "."
											+ (IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0].split("-")[0]));

									// Found bank data checks both the e-invoice and status boxes.
									cb_eracun.setChecked(true);
									cb_status.setChecked(true);
									}
									catch(JSONException e)
									{
										cb_eracun.setChecked(false);
										cb_status.setChecked(false);
									}

								} catch (Exception e) {
									// several matches: let the user pick one
									final JSONArray jArr = jObject2.getJSONArray("anyType");

									// Company names fill a single-choice list, and choosing one
									// fills the form from that array element.
									final CharSequence[] items = new String[jArr.length()];

									for (int i = 0; i < jArr.length(); i++) {
										// Every element must have enc_value and xmlNaziv, or the
										// whole chooser fails and the outer catch shows a toast.
										items[i] = jArr.getJSONObject(i).getJSONObject("enc_value").getString("xmlNaziv");
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(con);
									builder.setTitle(getResources().getString(R.string.izbiraPodjetja));
									builder.setCancelable(true);
									// No item is preselected, so the form changes only after a
									// choice.
									builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, final int which) {

											// ZAHTEVANE AKTIVNOSTI
											try {
												// DAVČNI ZAVEZANEC
												if (Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlZavezanecZaDDV"))
														.toString().contains("false")) {
													cb_zavezanecPP.setChecked(false);
												} else {
													cb_zavezanecPP.setChecked(true);
												}

												// NAZIV
												et_naziPP.setText(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaziv").toString()
														.trim());

												// POŠTNA ŠTEVILKA
												et_postnaStPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value")
														.getString("xmlNaslov").split(",")[1].split(" ")[1].toString().trim()));

												// POŠTA
												String kraj = "";
												
												for(int i=1;i<5;i++){
													try {
														kraj = kraj + " " + jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[1].trim().split(" ")[i];
													}catch(Exception e){
														break;
													}
												}
												
												et_postaPP.setText(kraj.toString().trim());

												// NASLOV
												et_naslovPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value")
														.getString("xmlNaslov").split(",")[0].toString().trim()));

												// DAVČNA ŠTEVILKA
												et_davcnaPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value")
														.getString("xmlDavcnaStevilka").toString().trim()));
												
												// BANČNA STEVILKA
												try{
												JSONObject IBAN = jArr.getJSONObject(which).getJSONObject("enc_value").getJSONObject("xmlTransakcijskiRacuni").getJSONObject("anyType").getJSONObject("enc_value");
												et_iban.setText(Html.fromHtml("SI56" + IBAN.getString("xmlTRR").toString().trim().replace("-", "")));
												// BANKA
												et_banka.setText(Html.fromHtml("" + IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
														.toUpperCase());

												// DATUM ODPRTJA
												et_datumOdprtja.setText(Html.fromHtml((IBAN.getString("xmlDatumOdprtja").toString().trim()).toString()
														.split("T")[0].split("-")[2]
														+ "."
														+ (IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0].split("-")[1]
														+ "."
														+ (IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0].split("-")[0]));

												cb_eracun.setChecked(true);
												cb_status.setChecked(true);
												}
												catch(JSONException e)
												{
													cb_eracun.setChecked(false);
													cb_status.setChecked(false);
												}
												
												Toast.makeText(con, "Podatki so pridobljeni.", Toast.LENGTH_SHORT).show();

												// alertDialog is the field that is assigned this
												// chooser below, so the chooser dismisses itself.
												alertDialog.dismiss();
											} catch (Exception e) {
												Toast.makeText(con, "Napaka: " + e.toString(), Toast.LENGTH_SHORT).show();
											}
										}
									});

									// Stored in the shared field so the item handler can dismiss
									// it.
									alertDialog = builder.create();
									alertDialog.show();

								}
							} catch (Exception e) {
								// Unparseable answers show a hint to try the tax number.
								Toast.makeText(con, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
							}

							try {

								// The keyboard is toggled open for further typing.
								InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

							} catch (Exception e) {
								Toast.makeText(con, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
								System.out.println("JSON PARTNERJI: ERR: " + e.toString());
							}

							// Dismissed after every answer, success or not.
							pd.dismiss();

						}

					}.execute(con.getResources().getString(R.string.URLPodatkiZaPartnerje2) + Uri.encode(iskalniNiz));
				} else {
					// Nothing to search: the progress dialog closes at once.
					pd.dismiss();
					Toast.makeText(con, "Najprej vpišite davčno številko ali naziv!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Sends the partner and then, independently, its bank data. Each answer is checked on its
		// own.
		final Button dialogButton = (Button) dialog.findViewById(R.id.btn_dodajPartnerja);
		// sends the partner and its bank details to the server
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				final EditText et_naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog.findViewById(R.id.cb_zavezanecPP);

				final EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				final EditText et_banka = (EditText) dialog.findViewById(R.id.et_banka);
				final EditText et_datumOdprtja = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
				final EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				final EditText et_sifraDrzave = (EditText) dialog.findViewById(R.id.et_sifraDrzave);

				// All values are read when OK is pressed.
				String sifraPP = et_sifraPP.getText().toString();
				String naziPP = et_naziPP.getText().toString();
				String nazi2PP = et_nazi2PP.getText().toString();
				String naslovPP = et_naslovPP.getText().toString();
				String postnaStPP = et_postnaStPP.getText().toString();
				String postaPP = et_postaPP.getText().toString();
				String davcnaPP = et_davcnaPP.getText().toString();
				String iban = et_iban.getText().toString();
				String banka = et_banka.getText().toString();
				String datumOdprtja = et_datumOdprtja.getText().toString();
				String bic = et_bic.getText().toString();

				// The taxpayer flag is sent as "da" or "ne".
				String zavezanecPP = "ne";
				if (cb_zavezanecPP.isChecked()) zavezanecPP = "da";

				final String zavezanecPP_ = zavezanecPP;

				// Every value is URL-encoded before it is appended.
				String url_insert = "&part_sifr=" + Uri.encode(sifraPP);
				url_insert += "&part_nazi_1=" + Uri.encode(naziPP);
				url_insert += "&part_nazi_2=" + Uri.encode(nazi2PP);
				url_insert += "&part_nasl=" + Uri.encode(naslovPP);
				url_insert += "&part_ptts=" + Uri.encode(postnaStPP);
				url_insert += "&part_ptti=" + Uri.encode(postaPP);
				url_insert += "&part_idddv=" + Uri.encode(davcnaPP);
				url_insert += "&part_ddvz=" + Uri.encode(zavezanecPP);

				// URL
				new Asyncer() {

					@Override
					public void onPostExecute(String result) {

						// The code typed is written back after either answer.
						EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(sifraPP);

						// The server answers "1" on success.
						if (result.equalsIgnoreCase("1")) {
							Toast.makeText(con, "Poslovni partner je dodan!", Toast.LENGTH_SHORT).show();

							dialog.dismiss();

							// On success the new partner is placed in the search field in the same
							// multi-line form that a picked suggestion has.
							String partner = "";
							partner += naziPP;
							partner += "<br />" + nazi2PP;
							partner += "<br />" + naslovPP;
							partner += "<br />" + postnaStPP;
							partner += " " + postaPP;
							partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + davcnaPP;
							partner += "<br />" + getResources().getString(R.string.itemID) + " " + sifraPP;
							partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + zavezanecPP_;

							AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
							poslovniPartnerSearch.setText(Html.fromHtml(partner).toString());

						} else {
							Toast.makeText(con, "NAPAKA: poslovni partner NI dodan!", Toast.LENGTH_SHORT).show();
						}

					}

				}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=10&licenceID=" + Uri.encode(app_preferences.getString("licence", "")) + "&pe="
						+ Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert);

				// BANČNE INFORMACIJE
				final CheckBox cb_eracun = (CheckBox) dialog.findViewById(R.id.cb_eracun);
				final CheckBox cb_status = (CheckBox) dialog.findViewById(R.id.cb_status);

				// Both flags are sent as "da" or "ne".
				String eracun = "ne";
				if (cb_eracun.isChecked()) eracun = "da";

				String status = "ne";
				if (cb_status.isChecked()) status = "da";

				// The bank request uses the same partner code and tax number as the partner
				// request.
				String url_insert2 = "&sifr=" + Uri.encode(sifraPP);
				url_insert2 += "&naziv=" + Uri.encode(banka);
				url_insert2 += "&iban=" + Uri.encode(iban);
				url_insert2 += "&bic=" + Uri.encode(bic);
				url_insert2 += "&drzava=" + Uri.encode(et_sifraDrzave.getText().toString());
				url_insert2 += "&od=" + Uri.encode(datumOdprtja);
				// The end date is sent as the text NULL.
				url_insert2 += "&do=NULL";
				url_insert2 += "&eracun=" + Uri.encode(eracun);
				url_insert2 += "&part_idddv=" + Uri.encode(davcnaPP);
				url_insert2 += "&status=" + Uri.encode(status);

				// URL
				new Asyncer() {

					@Override
					public void onPostExecute(String result) {

						EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(sifraPP);

						// This dialog also closes on success.
						if (result.equalsIgnoreCase("1")) {
							Toast.makeText(con, "Bančni podatki partnerja so dodani!", Toast.LENGTH_SHORT).show();

							dialog.dismiss();

						} else {
							Toast.makeText(con, "NAPAKA: bančni podatki poslovnega partnerja NISO dodani!", Toast.LENGTH_SHORT).show();
						}

					}

				}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=12&licenceID=" + Uri.encode(app_preferences.getString("licence", "")) + "&pe="
						+ Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert2);

			}
		});

		// Shown before the keyboard mode is set and the tax field is wired.
		dialog.show();

		// The keyboard stays visible, and the dialog resizes to make room for it.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
		// Clicking the tax field resets it to the "SI" prefix.
		et_davcnaPP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
			}
		});

		et_davcnaPP.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Text containing "SI" is limited to 10 characters, other input to 20.
				if (s.toString().contains("SI")) {
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
				} else {
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Zakači zadnjo šifro
		// URL
		new Asyncer() {

			// The next partner code from the server fills the code field when the dialog opens.
			@Override
			public void onPostExecute(String result) {

				EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				et_sifraPP.setText(result);

			}

		}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=9&licenceID=" + Uri.encode(app_preferences.getString("licence", "")) + "&pe="
				+ Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));
	}
	
	/**
	 * Lists the payment methods, and choosing one opens the amount dialog for that method.
	 */
	@SuppressLint("NewApi")
	private void payDialog(){
		// Names are copied into an array in list order, so the index passed on is also the index
		// into placilnaSredstva.
		final CharSequence[] items = new CharSequence[placilnaSredstva.size()];
		for(int i = 0; i < placilnaSredstva.size(); i++){
			items[i] = placilnaSredstva.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(CopyOfSoltetorOffline.this);
        builder.setTitle(this.getResources().getString(R.string.placilnoSredstvo));
        builder.setCancelable(true);
        // Back cancels the payment: partial payments are dropped, and the discount stays marked as
        // applied.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
   		    
			@Override
   		    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			   
			  if(keyCode == KeyEvent.KEYCODE_BACK){
				    // preklic: zavrzi vsa do sedaj vnesena delna plačila
				    seznamNacinovPlacil.clear();
				    seznamPlacil.clear();
				    // popustZeUpostevan stays true, so the next print reapplies the discount to
				    // the stored base.
				    popustZeUpostevan = true;

			       arg0.dismiss();
			       
			  }
		   // Every key is consumed; only back dismisses the dialog and discards the partial
		   // payments.
		   return true; 
		   }
    });
        
        // No preselection. Choosing opens the amount dialog.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, final int which) { 
		    	
				dialogPlacilnaSredstva(items, which);
				
		    }
		    
		});
        
        // Kept in the shared field so dialogPlacilnaSredstva can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
        if(items.length == 1){//če je le eno plačilno sredstvo, se ga izbere takoj
        	dialogPlacilnaSredstva(items, 0);
        }
        
	}//payDialog
	
	
	/**
	 * Amount dialog for one payment part. It starts with what is left to pay, checks the running
	 * sum against the total, and either stores a part or finishes the receipt.
	 */
	private void dialogPlacilnaSredstva(final CharSequence[] items, final int which){
		 try {
			 // alertDialog is reused for the next dialog, so the method list must be dismissed
			 // before the field is overwritten.
			 alertDialog.dismiss();
			AlertDialog.Builder builderDelnoPlacilo = new AlertDialog.Builder(CopyOfSoltetorOffline.this);
			builderDelnoPlacilo.setTitle(this.getResources().getString(R.string.VmesniZnesek));
			builderDelnoPlacilo.setCancelable(true);
		    // Back here also discards all parts entered so far.
		    builderDelnoPlacilo.setOnKeyListener(new DialogInterface.OnKeyListener() {
			   
			@Override
	   		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				   
				if(keyCode == KeyEvent.KEYCODE_BACK){
				seznamNacinovPlacil.clear();
				seznamPlacil.clear();
				popustZeUpostevan = true;
					arg0.dismiss();
				      
				}
				return true; 
			}
		    });

			// The layout holds the total, the part amount, the received cash and the change
			// fields.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 	final View viewVmesni = inflater.inflate(R.layout.razdelitev_placila, null);
		 	
		 	// The dialog is created here and shown below, before its views are looked up.
		 	builderDelnoPlacilo.setView(viewVmesni);
		 	alertDialog = builderDelnoPlacilo.create();
		 	// The keyboard stays hidden and the input types below are 0, so amounts come only from
		 	// the on-screen buttons wired by loadButtonsDialog.
		 	alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		alertDialog.show();

				final EditText et_skupajDialog = (EditText) alertDialog.findViewById(R.id.et_skupajDialog);
				final EditText et_delni = (EditText) alertDialog.findViewById(R.id.et_delni);
				final EditText et_vraciloGotovine = (EditText) alertDialog.findViewById(R.id.et_vraciloGotovine);
				final EditText et_prejetagotovina = (EditText) alertDialog.findViewById(R.id.et_prejetagotovina);
				// Input type 0 blocks the soft keyboard for all four fields.
				et_vraciloGotovine.setInputType(0);
				et_prejetagotovina.setInputType(0);
				et_skupajDialog.setInputType(0);
				et_delni.setInputType(0);
				
				// A click empties the part amount so a new one can be typed.
				et_delni.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  et_delni.setText("");
					}
				});
				
				// The main screen's total field, already discounted by the print handler.
				final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
				// The dialog shows the current total from the main screen.
				et_skupajDialog.setText(et_skupaj.getText().toString());

				// ostanek = skupni znesek brez že vnesenih delnih plačil
				double ostanekZaPlacilo_ = Double.valueOf(
						et_skupaj.getText().toString().replace("€","").replace(",",".").trim());
				// For example, a total of 50.00 with a stored part of 20.00 leaves 30.00.
				for(int i = 0; i < seznamPlacil.size(); i++){
					ostanekZaPlacilo_ -= seznamPlacil.get(i);
				}
				// String.format uses the default locale and may write a comma; every parse here
				// replaces "," with ".", so either mark round-trips.
				et_delni.setText(String.format("%.2f", ostanekZaPlacilo_)+" €");
				// Select-all on focus lets the first typed digit replace the prefilled amount.
				et_delni.setSelectAllOnFocus(true);
				et_prejetagotovina.setText(String.format("%.2f", ostanekZaPlacilo_)+" €");
				et_prejetagotovina.setSelectAllOnFocus(true);

				// Only "gotovina", in any case, shows the received-cash and change fields; other
				// methods need no change.
				if(!items[which].toString().equalsIgnoreCase("gotovina")){
					// Non-cash methods hide both cash fields and their labels.
					et_vraciloGotovine.setVisibility(View.INVISIBLE);
					et_prejetagotovina.setVisibility(View.INVISIBLE);
					TextView tv_1 = (TextView) alertDialog.findViewById(R.id.TextView02);
					TextView tv_2 = (TextView) alertDialog.findViewById(R.id.TextView011);
					tv_1.setVisibility(View.INVISIBLE);
					tv_2.setVisibility(View.INVISIBLE);
				}

				// A final copy for the listeners below.
				final double ostanekZaPlacilo = ostanekZaPlacilo_;
				et_prejetagotovina.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						et_prejetagotovina.setText("");
					}
				});
				// Runs once at setup. Received cash starts equal to the remaining amount, so
				// change starts at 0.00. A parse failure leaves the field unchanged.
				try{
					// Both fields start equal, so the initial change is 0.00.
					double vracilo = Double.parseDouble(
							et_prejetagotovina.getText().toString().replace("€","").trim().replace(",","."))-
							ostanekZaPlacilo;
					if(vracilo < 0){
						et_vraciloGotovine.setTextColor(Color.RED);
					}else{
						et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
					}
					et_vraciloGotovine.setText(String.format("%.2f", vracilo)+" €");
				}catch (Exception e) {
				}
				// Change is computed against the current partial amount, not the whole remaining
				// amount, and turns red when negative.
				textwatcher_prejetaGotovina = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try{
							// An empty field is skipped, leaving the change as it was.
							if(!et_prejetagotovina.getText().toString().equalsIgnoreCase("")){
								double vracilo = Double.parseDouble(
										et_prejetagotovina.getText().toString().replace("€","").trim().replace(",","."))-
										Double.parseDouble(et_delni.getText().toString().replace("€","").trim().replace(",","."));
								if(vracilo < 0){
									et_vraciloGotovine.setTextColor(Color.RED);
								}else{
									et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
								}
								et_vraciloGotovine.setText(String.format("%.2f", vracilo)+" €");
							}

						} catch(Exception e){

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				et_prejetagotovina.addTextChangedListener(textwatcher_prejetaGotovina);

				// Watches the part amount. An amount too large is reset, and otherwise the change
				// is recomputed.
				textwatcher_delni = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try{
						// The main total, the upper limit for a part.
						double skupaj_= Double.valueOf(et_skupaj.getText().toString().replace("€","").replace(",",".").trim());
							if(!et_delni.getText().toString().equalsIgnoreCase("")){
								double vnos_ = Double.parseDouble(et_delni.getText().toString().replace("€","").trim().replace(",","."));
									// An entry above the total or the remainder snaps back to the
									// remainder. The check against the formatted text keeps the
									// setText from retriggering this watcher endlessly.
									if((vnos_ > skupaj_ || vnos_ > ostanekZaPlacilo) && !s.toString().equals(String.format("%.2f", Math.abs(ostanekZaPlacilo))+" €")){
										et_delni.setText( String.format("%.2f", Math.abs(ostanekZaPlacilo))+" €" );
									}else{
										double vracilo = Double.parseDouble(
												et_prejetagotovina.getText().toString().replace("€","").trim().replace(",","."))-
												Double.parseDouble(et_delni.getText().toString().replace("€","").trim().replace(",","."));
										if(vracilo < 0){
											et_vraciloGotovine.setTextColor(Color.RED);
										}else{
											et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
										}
										et_vraciloGotovine.setText(String.format("%.2f", vracilo)+" €");

									}
							}
						}catch(Exception e){
						
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				et_delni.getText().toString();
				et_delni.addTextChangedListener(textwatcher_delni);
				// Boxed copy of the remainder, used to reset the field on overpayment.
				final Double ostZaPlacilo = ostanekZaPlacilo;
				 
				// OK checks the amount and either records a part or completes the receipt.
				Button ok = (Button) alertDialog.findViewById(R.id.btn_ok);
				ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

					// The total is read from the main screen again on each OK.
					double skupaj = Double.valueOf(
							et_skupaj.getText().toString().replace("€","").replace(",",".").trim());
					double vmesni;
					// An amount that does not parse shows a toast and keeps the dialog open.
					try {
						vmesni = Double.valueOf(
								et_delni.getText().toString().replace("€","").replace(",",".").trim());
					} catch (Exception e1) {
						Toast.makeText(CopyOfSoltetorOffline.this,
								getResources().getString(R.string.preveriVmesniZnesek), Toast.LENGTH_SHORT).show();
						return;
					}
					// A zero part is refused, so it never enters the payment lists.
					if(vmesni == 0){
						Toast.makeText(CopyOfSoltetorOffline.this,
								getResources().getString(R.string.preveriVmesniZnesek), Toast.LENGTH_SHORT).show();
						return;
					} else if(!et_prejetagotovina.getText().toString().equalsIgnoreCase("") || 
							!items[which].toString().equalsIgnoreCase("gotovina")){

						// Adds the earlier parts to this one to compare against the full total.
						double skupaj_vmesni = vmesni;
						for (int i = 0; i < seznamPlacil.size(); i++) {
							skupaj_vmesni += seznamPlacil.get(i);
						}
						try{
							DecimalFormat df1 = new DecimalFormat("#0,000000");
							skupaj_vmesni = Double.parseDouble(((df1).format(skupaj_vmesni)));
							skupaj = Double.parseDouble(((df1).format(skupaj)));
						}catch(Exception e){

						}


                            try {
                                // Rounds both sums to six decimals so float accumulation does not
                                // break the equality check. For example, 0.1 + 0.2 =
                                // 0.30000000000000004 becomes 0.3. If formatting or parsing
                                // throws, the values stay unrounded.
                                DecimalFormat df1 = new DecimalFormat("#0.000000");
                                skupaj_vmesni = Double.parseDouble(((df1).format(skupaj_vmesni)));
                                skupaj = Double.parseDouble(((df1).format(skupaj)));
                            } catch (Exception e) {
                            }


						// After rounding, an exact match completes the receipt. A smaller sum
						// stores this part and reopens method selection. A larger sum is rejected
						// and the part is reset to the remaining amount.
						if(skupaj != skupaj_vmesni)
						{
							// A sum above the total is rejected with a toast, and the dialog stays
							// open.
							if(skupaj_vmesni > skupaj){
								Toast.makeText(CopyOfSoltetorOffline.this,
										getResources().getString(R.string.ostanekPrevelik), Toast.LENGTH_SHORT).show();
								double ost = skupaj - skupaj_vmesni;
								double d = vmesni + ost;

								// The absolute value is used because the remaining amount can be
								// negative.
								et_delni.setText( String.format("%.2f", Math.abs(ostZaPlacilo.doubleValue()))+" €" );
								return;

							}else{
								// delno plačilo: shrani ga in ponovno ponudi izbiro plačilnega sredstva
								seznamNacinovPlacil.add(items[which].toString());
								seznamPlacil.add(vmesni);
								// The dialog closes before the method list reopens.
								alertDialog.dismiss();
								// Rebuilds the method list for the next part. If only one method
								// exists, it is chosen again immediately.
								payDialog();
							}
						} else {
							// Exact match: the last part is stored and the receipt is built.
							seznamNacinovPlacil.add(items[which].toString());
							seznamPlacil.add(vmesni);
							Date date = new Date();
							SimpleDateFormat datum = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

							// The buyer is the partner search text, multi-line when a suggestion
							// was picked.
							String kupec = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch)).getText().toString();
							// Line breaks in the buyer become HTML breaks, and an empty buyer
							// falls back to the generic buyer label.
							kupec = kupec.replace("\n", "<br />");
							if(kupec.equalsIgnoreCase(""))
								kupec = getResources().getString(R.string.individualniKupec);
							// The received and total fields are looked up but the totals below
							// come from the cart.
							EditText text = (EditText) findViewById(R.id.et_prejeto);
							EditText text1 = (EditText) findViewById(R.id.et_skupaj);
							// Cart entries are joined with "|" and have no trailing separator, so
							// ["a","b"] gives "a|b".
							String artikliParam = "";
							// Entries are joined in cart order.
							for(int i = 0; i < seznamKosaricaParam.size(); i++){
								if(i == seznamKosaricaParam.size()-1){
									artikliParam += seznamKosaricaParam.get(i);
								}else{
									artikliParam += seznamKosaricaParam.get(i)+"|";
								}
								System.out.println("v kosarici = "+seznamKosaricaParam.get(i));
							}
							System.out.println("v kosarici = "+artikliParam);
							// Seller company data stored under "selComp_fullData".
							String compDataString = app_preferences.getString("selComp_fullData", "");
							// "|" and ";" are both treated as separators. At least nine fields are
							// needed, index 0 is ignored, and fewer fields throw on indexing.
							compDataString = compDataString.replace("|", ";");
							String[] compData = compDataString.split(";");
							compData[0].trim();
							// Fields 1 to 8 become the receipt header and the two extra text
							// lines.
							String podjetje = compData[1].trim();
							String naslov = compData[2].trim();
							String postnaStevilka = compData[3].trim();
							String posta = compData[4].trim();
							String idddv = compData[5].trim();
							String maticnaSt = compData[6].trim();
							String text5 = compData[7].trim();
							String text6 = compData[8].trim();

							DecimalFormat df = new DecimalFormat("0.000");
							String nacini_placil = "";
							String zneski_placil = "";
							// Each method and amount is prefixed with "<br />", so both strings
							// start with a break and list the parts in the same order.
							for(int i = 0; i < seznamNacinovPlacil.size(); i++){
								nacini_placil += "<br />"+seznamNacinovPlacil.get(i);
							}
							for(int i = 0; i < seznamPlacil.size(); i++){
								zneski_placil += "<br />"+String.format("%.2f", seznamPlacil.get(i))+" €";
							}

							String kupec_ = kupec;
							String nacini_placil_ = nacini_placil;
							String zneski_placil_ = zneski_placil;
							String artikliParam_ = artikliParam;

							// The unit code is reloaded before the receipt is built.
							pe_ = app_preferences.getString("pe", "00");
							// The change is passed as the displayed text, including the "€"
							// suffix.
							shraniRacun(podjetje, naslov, postnaStevilka, posta,
									idddv, maticnaSt,
									date,  kupec_, nacini_placil_, zneski_placil_,
									text5, text6, artikliParam_,et_vraciloGotovine.getText().toString());
						}

					} else{
						Toast.makeText(CopyOfSoltetorOffline.this,
								getResources().getString(R.string.vnosZneskaGotovine), Toast.LENGTH_SHORT).show();
						return;
					}

				}
				});
				
				loadButtonsDialog(viewVmesni);
			
		 } catch(Exception e){
		 		Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		 }
	}
	
	
	
	/**
	 * Totals the basket by VAT rate, applies the percentage discount from et_popust and passes the
	 * receipt to printDialog. alertDialog must be non-null on entry, because it is dismissed at
	 * the end.
	 */
	private void shraniRacun(String podjetje, String naslov,
			String postnaStevilka, String posta, String idddv,
			String maticnaSt, Object format_datuma, String kupec_,
			String nacini_placil_, String zneski_placil_, String text5,
			String text6, String artikliParam_, String et_vraciloGotovine) {
		// format(Object) accepts only a Date or a Number here; any other type of format_datuma
		// throws IllegalArgumentException.
		SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

		// Always three decimals, so 2.2 becomes "2.200".
		DecimalFormat df = new DecimalFormat("0.000");

		// result is never assigned, so idRacun in the URL and the id passed on are empty, and
		// insertINTOdb derives the number itself.
		String result = "";

		// Local sums per rate, filled from the cart entries below.
		double sm_davk95 = 0.0, sm_davk22 = 0.0, osn_davk95 = 0.0, osn_davk22 = 0.0, osn_davk00 = 0.0, celotniZnesek = 0.0;

		System.out.println("------------------------------------------");
		for (int i = 0; i < seznamKosaricaIzracun.size(); i++) {
			System.out.println("kosarica: " + i + " --> "
					+ seznamKosaricaIzracun.get(i));

			// Each entry is ';'-separated: field 1 is the price, 3 the gross amount and 4 the VAT
			// rate. An entry with fewer than five fields or a non-numeric value throws.
			final String[] KosaricaArtikli = seznamKosaricaIzracun.get(i)
					.split(";");
			// Field 1 is parsed as well, so a non-numeric price also throws.
			final Double cena = Double.parseDouble(KosaricaArtikli[1]);
			double zne = Double.parseDouble(KosaricaArtikli[3]);
			double stopnja = Double.parseDouble(KosaricaArtikli[4]);

			// Rates are matched exactly. An amount whose rate is not 22, 9.5 or 0 counts only
			// toward celotniZnesek and never toward a base. Example: 12.20 at 22 gives base 10.00
			// and tax 2.20.
			if (stopnja == 22.0) {
				osn_davk22 += (zne / 1.22);
				sm_davk22 += (zne - (zne / 1.22));
			}

			if (stopnja == 9.5) {
				osn_davk95 += (zne / 1.095);
				sm_davk95 += (zne - (zne / 1.095));
			}

			if (stopnja == 0.0) {
				osn_davk00 += zne;
			}

			// Every amount counts toward the gross total, whatever its rate.
			celotniZnesek += zne;
		}
		System.out.println("------------------------------------------");

		// These fields keep the undiscounted sums; the discount is applied only when they are
		// formatted below.
		sum_davek22 = sm_davk22;
		sum_davek95 = sm_davk95;
		sum_osnova22 = osn_davk22;
		sum_osnova95 = osn_davk95;

		// Accepts a decimal comma ("5,5" gives 5.5). An empty or non-numeric field throws
		// NumberFormatException.
		double popustek = Double.parseDouble(et_popust.getText().toString()
				.replace(",", ".").trim());
		// Net total after discount, across all three bases.
		double sum_vseSkupaj = 0.0;

		// The discount percent reduces every base. Example: bases 10.00 and 100.00 with 10 give
		// 99.00.
		sum_vseSkupaj = osn_davk95 - ((popustek / 100) * osn_davk95)
				+ ((osn_davk22 - ((popustek / 100) * osn_davk22)) + ((osn_davk00 - ((popustek / 100) * osn_davk00))));

		// The euro sign and decimal comma are stripped first; anything still unparseable throws.
		Double sum_skupaj = Double.parseDouble(et_skupaj.getText().toString()
				.replace(",", ".").replace("€", "").trim());

		// The cashier name from preferences goes into the receipt URL as user.
		String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

		// Values are concatenated without URL encoding. substring(0, 2) throws if the stored "pe"
		// has fewer than two characters.
		String url = getResources().getString(R.string.URLposRacun)
				+ "?"
				+ "podjetje="
				+ podjetje
				+ "&licenceID="
				+ app_preferences.getString("licence", "")
				+ "&pe="
				+ app_preferences.getString("pe", "").substring(0, 2)
				+ "&naslov="
				+ naslov
				+ "&posta="
				+ postnaStevilka
				+ " "
				+ posta
				+ "&davcna="
				+ idddv
				+ "&maticna="
				+ maticnaSt
				+ "&user="
				+ naziv_blagajnika
				+ "&idRacun="
				+ result
				+ "&kraj="
				+ postnaStevilka
				+ " "
				+ posta
				+ "&datum="
				+ dt_format.format(format_datuma)
				+ "&kupec="
				+ kupec_
				+ "&osnovaSkupaj="
				+ df.format(sum_vseSkupaj)
				+ "&skupaj="
				+ et_skupaj.getText().toString()
				+ "&popust="
				+ vrednostPopusta
				+ "&popustProcent="
				+ et_popust.getText().toString()
				+ "&ddv095="
				+ df.format(sum_davek95 - (sum_davek95 * (popustek / 100)))
				+ " €"
				+ "&ddv22="
				+ df.format(sum_davek22 - (sum_davek22 * (popustek / 100)))
				+ " €"
				+ "&osn_ddv095="
				+ df.format(sum_osnova95 - (sum_osnova95 * (popustek / 100)))
				+ " €"
				+ "&osn_ddv22="
				+ df.format(sum_osnova22 - (sum_osnova22 * (popustek / 100)))
				+ " €" + "&sredstva=" + nacini_placil_ + "&znesek_sredstva="
				+ zneski_placil_ + "&txt1=" + text5 + "&txt2=" + text6
				+ "&artikli=" + artikliParam_;

		// Receives the same "pe" prefix and discounted amounts as the URL, already formatted as
		// strings.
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
				dt_format.format(format_datuma),
				kupec_,
				et_skupaj.getText().toString(),
				df.format(sum_davek95 - (sum_davek95 * (popustek / 100))),
				df.format(sum_davek22 - (sum_davek22 * (popustek / 100))),
				df.format(sum_osnova95 - (sum_osnova95 * (popustek / 100))),
				df.format(sum_osnova22 - (sum_osnova22 * (popustek / 100))),
				nacini_placil_, zneski_placil_, text5, text6, artikliParam_, et_vraciloGotovine);

		// alertDialog holds the amount dialog here, which closes once the receipt is handed on.
		alertDialog.dismiss();
	}

	/**
	 * Builds the receipt dialog, loads the URL into its WebView and stores the sale through
	 * insertINTOdb.
	 */
	private void printDialog(String url, String podjetje, String pe,
			String naslov, String postnaStevilka, String posta, String idddv,
			String maticnaSt, String Str_user, String id_racuna,
			String datum_racuna, String kupec_, String skupaj,
			String sum_davek95, String sum_davek22, String sum_osnova95,
			String sum_osnova22, String nacini_placil_,
			String zneski_placil_, String text5, String text6,
			String artikliParam_, String bink_osta_) {

		// Dialog with the receipt layout. The WebView inside it loads the receipt URL, but this
		// method does not show the dialog.
		dialog = new Dialog(CopyOfSoltetorOffline.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dismissing the dialog empties the payment lists again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				seznamNacinovPlacil.clear();
				seznamPlacil.clear();
			}
		});
		dialog.setContentView(R.layout.pos_racun_web);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WebView www = (WebView) dialog.findViewById(R.id.web_racun);
		// The WebView loads the receipt URL.
		www.loadUrl(url);

		createWebPrintJob(www, url);

		Button button = (Button) dialog.findViewById(R.id.btn_close);

		// Passes the live payment lists. insertINTOdb reads the first three parts and then clears
		// them.
		insertINTOdb(url, podjetje, pe,
				naslov, postnaStevilka, posta, idddv,
				maticnaSt, Str_user, id_racuna,
				datum_racuna, kupec_, skupaj,
				sum_davek95, sum_davek22,
				sum_osnova95, sum_osnova22,
				nacini_placil_, zneski_placil_,
				text5, text6, artikliParam_, seznamPlacil,
				seznamNacinovPlacil, bink_osta_);

		// clear() empties the same list objects just handed to insertINTOdb, before the fields are
		// pointed at new lists.
		seznamPlacil.clear();
		seznamPlacil = new ArrayList<Double>();

		seznamNacinovPlacil.clear();
		seznamNacinovPlacil = new ArrayList<String>();

		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		final DecimalFormat df = new DecimalFormat("0.000");
	}

	/**
	 * Fetches three sales-report results from the URLbinkaso service one after another and passes
	 * them, along with the header values, to PrintingActivity.
	 */
	private void printDialogPregledProdaje(final String url,
			final String podjetje, final String naslov,
			final String postnaStevilka, final String posta,
			final String idddv, final String maticnaSt, final String oddo_,
			final String skupaj_, final String sum_davek95_,
			final String sum_davek22_, final String sum_osnova95_,
			final String sum_osnova22_, final String popust,
			final String txt2, final String datum_od,
			final String datum_do, final String status,
			final String pe_2, final String od_, final String do_) {

		// Same no-title dialog with the receipt layout. startActivity in the last callback is
		// followed by its dismiss.
		dialog = new Dialog(CopyOfSoltetorOffline.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog.setContentView(R.layout.pos_racun_web);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Button button = (Button) dialog.findViewById(R.id.btn_close);

		// three chained requests (f=8, f=7, f=6), then the print activity is started
					new Asyncer() {
						// Runs only after the f=8 response arrives; that response is kept as
						// resultArtikli. In every request only datum_do has spaces turned into
						// %20, and "sklad" falls back to "00".
						@SuppressWarnings("deprecation")
						@Override
						public void onPostExecute(final String resultArtikli) {

							// Runs after the f=7 response; that response becomes "result".
							new Asyncer() {
							@SuppressWarnings("deprecation")
							@Override
							public void onPostExecute(final String result) {

									// Runs after the f=6 response, which becomes "result2", so all
									// three results exist before the intent is built.
									new Asyncer() {
									@SuppressWarnings("deprecation")
									@Override
									public void onPostExecute(final String result2) {

										// PrintingActivity receives the report header values and
										// the three server results as extras.
										Intent callIntent = new Intent(CopyOfSoltetorOffline.this,PrintingActivity.class);
										callIntent.putExtra("vrstaPrinta", "pregledProdaje");
										callIntent.putExtra("url", url);

										// header
										callIntent.putExtra("podjetje", podjetje);
										callIntent.putExtra("naslov", naslov);
										callIntent.putExtra("postnaStevilka", postnaStevilka);
										callIntent.putExtra("posta", posta);
										callIntent.putExtra("idddv", idddv);
										callIntent.putExtra("maticnaSt", maticnaSt);
										callIntent.putExtra("oddo_", oddo_);
										callIntent.putExtra("skupaj_", skupaj_);
										callIntent.putExtra("sum_davek95_", sum_davek95_);
										callIntent.putExtra("sum_davek22_", sum_davek22_);
										callIntent.putExtra("sum_osnova95_", sum_osnova95_);
										callIntent.putExtra("sum_osnova22_", sum_osnova22_);
										callIntent.putExtra("popust", popust);
										callIntent.putExtra("txt2", txt2);
										callIntent.putExtra("datum_od", datum_od);
										callIntent.putExtra("datum_do", datum_do);
										callIntent.putExtra("status", status);
										callIntent.putExtra("pe_2", pe_2);

										// results iz binka
										callIntent.putExtra("result", result);
										callIntent.putExtra("result2", result2);
										
										callIntent.putExtra("resultArtikli", resultArtikli);
										
										callIntent.putExtra("od_", od_);
										callIntent.putExtra("do_", do_);
										
										// The dialog is dismissed only after PrintingActivity has
										// been started.
										startActivity(callIntent);
										// Dismissed right after the printing screen is started.
										dialog.dismiss();
									}
								}.execute(new String[] { getResources().getString(R.string.URLbinkaso)
												+ "?f=6&licenceID="
												+ app_preferences.getString("licence", "")
												+ "&pe=" + pe_2	
												+ "&bink_pe=" + pe_2
												+ "&datum_od=" + datum_od
										+ "&datum_do=" + datum_do.replace(" ", "%20") 
										+ "&status=" + status + "&sklad=" + app_preferences.getString("selWH", "00")
										 });
							}
						}.execute(new String[] { getResources().getString(R.string.URLbinkaso)
										+ "?f=7&licenceID="
										+ app_preferences.getString("licence", "")
										+ "&pe=" + pe_2		
										+ "&bink_pe=" + pe_2
										+ "&datum_od=" + datum_od
								+ "&datum_do=" + datum_do.replace(" ", "%20") 
								+ "&status=" + status + "&sklad=" + app_preferences.getString("selWH", "00")
								 });
					}
				}.execute(new String[] { getResources().getString(R.string.URLbinkaso)
						+ "?f=8&licenceID="
						+ app_preferences.getString("licence", "")
						+ "&pe=" + pe_2		
						+ "&bink_pe=" + pe_2
						+ "&datum_od=" + datum_od
						+ "&datum_do=" + datum_do.replace(" ", "%20") 
						+ "&status=" + status + "&sklad=" + app_preferences.getString("selWH", "00")
						 });
	}

	@SuppressLint("NewApi")
	private void testPrintWifi(WebView doOnBottomLoading) {
	
	}

	private void createWebPrintJob(WebView webView, String ime) {
	
	}

	/**
	 * Turns a finished sale into the server's insert query. Offline it appends the query to the
	 * upload queue and starts PrintingActivity. Otherwise it posts the query and prints on
	 * success.
	 */
	public boolean insertINTOdb(String url, String podjetje, String pe, String naslov, String postnaStevilka,
			String posta, String idddv, String maticnaSt, String Str_user, String id_racuna, String datum_racuna,
			String kupec_, String skupaj, String sum_davek95, String sum_davek22, String sum_osnova95,
			String sum_osnova22, String nacini_placil_, String zneski_placil_, String text5, String text6,
			String artikliParam_, ArrayList<Double> seznamPlacil2, ArrayList<String> seznamNacinovPlacil2,
			String bink_osta_) {
		
        String kupec_naziv = "";
        String kupec_naslov = "";
        String kupec_posta = "";
        String kupec_postnaSt = "";
        String kupec_IDddv = "";
        String sifra_partnerja = "";
    	String naziv2_kupec = "";
    	String jeKupecZavezanec = "";
    	try {
    		// kupec_ holds lines separated by "<br />": name, second name, street, "postcode
    		// place", then tax, code and taxpayer lines. A one-line buyer makes kupec[3] throw,
    		// and every buyer field stays empty.
    		String[] kupec = kupec_.split("<br />");
	    	String[] postaKraj = kupec[3].split(" ");
	    	kupec_naziv = kupec[0].toUpperCase();
	    	naziv2_kupec = kupec[1];
	    	kupec_naslov = kupec[2];
	    	kupec_posta = postaKraj[1];
	    	kupec_postnaSt = postaKraj[0];
	    	kupec_IDddv = kupec[4].replace(getResources().getString(R.string.idddvDolgi), "").trim();
	    	sifra_partnerja = kupec[5].replace(getResources().getString(R.string.itemID), "").trim();
	    	jeKupecZavezanec = kupec[6].replace(getResources().getString(R.string.taxObligation2), "").trim();
    	} catch (Exception e) {
    		
    	}
    	
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
    		formatter.parse(datum_racuna);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	
    	String bink_plas_1 = "";
        Double bink_pznes_1 = 0.0;    	
    	String bink_plas_2 = "";
        Double bink_pznes_2 = 0.0;    	
    	String bink_plas_3 = "";
        Double bink_pznes_3 = 0.0;
        // Up to three payment parts are copied into fixed slots. A missing part leaves an empty
        // method and 0.0.
        try {
	    	bink_plas_1 = seznamNacinovPlacil2.get(0);
	    	bink_pznes_1 = seznamPlacil2.get(0);
        } catch (Exception e) {
        }
        try {
	    	bink_plas_2 = seznamNacinovPlacil2.get(1);
	    	bink_pznes_2 = seznamPlacil2.get(1);
        } catch (Exception e) {
        }
        try {
	    	bink_plas_3 = seznamNacinovPlacil2.get(2);
	    	bink_pznes_3 = seznamPlacil2.get(2);
        } catch (Exception e) {
        }
        
        // The cash amount is the sum of every part whose method is "gotovina", ignoring case.
        Double kolikoGotovine = 0.0; 
        for (int i = 0; i < seznamNacinovPlacil2.size(); i++) {
			if (seznamNacinovPlacil2.get(i).equalsIgnoreCase("gotovina")) {
				kolikoGotovine += seznamPlacil2.get(i);
			}					
		}
		
        // Clearing here also empties the activity's lists, because the same objects were passed
        // in.
        seznamPlacil2.clear();
    	seznamNacinovPlacil2.clear();
		
		String artikli = "";
		// Each cart row becomes ';'-separated fields ending with an encoded '#'. getArticleById
		// returns a one-element list whose text is "[value]", and the brackets are stripped when
		// the query is sent.
		for (int i = 0; i < seznamKosarica.size(); i++) {
			String id = seznamKosarica.get(i).substring(0,
                    seznamKosarica.get(i).indexOf("|")).trim();
			String kolicina = seznamKolicinArtiklov.get(i).toString();
			System.out.println("kosarica: " + seznamKosarica.get(i) + " --> " + id);

			// Per-row fields start with the unit, a placeholder that sync replaces with the
			// receipt number, the line number from 1, then the article columns in a fixed order.
			artikli += pe_ + ";";
			artikli += "id_racuna_za_menjavo" + ";";
			artikli += (i+1) + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_sifr") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_sifrd") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_nazi").toString().replace("%", Uri.encode("%")) + ";";

			artikli += getArticleById(Integer.valueOf(id), "arti_sklad") + ";";
			
			artikli += kolicina + ";";

			artikli += getArticleById(Integer.valueOf(id), "arti_mere") + ";";
			
			artikli += getArticleById(Integer.valueOf(id), "arti_davo") + ";";
			try {
				artikli += getArticleById(Integer.valueOf(id), "arti_davz") + ";";
			} catch (Exception e) {
				artikli += ";";
			}
			
			artikli += getArticleById(Integer.valueOf(id), "arti_raba") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_stro") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_zadn") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_neto") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_brut") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_povp") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_proi") + ";";
			// The selected price columns fill the price fields; izbranaCena_mpc is used for three
			// of them.
			artikli += getArticleById(Integer.valueOf(id), izbranaCena_pcena) + ";";
			artikli += getArticleById(Integer.valueOf(id), izbranaCena_mpc) + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_minz") + ";";
			artikli += getArticleById(Integer.valueOf(id), izbranaCena_mpc) + ";";
			artikli += getArticleById(Integer.valueOf(id), izbranaCena_mpc) + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_opis").toString().replace("%", Uri.encode("%"))
					+ Uri.encode("#");
			
		}

		// Login part of the request (f=2) with the credentials; the insert fields are appended to
		// it.
		String binkaso_login = getResources().getString(R.string.URLbinkaso) + "?" + "f=2"
				+ "&licenceID=" + app_preferences.getString("licence", "")
				+ "&" + "UserName=" + Uri.encode(Str_user)
				+ "&" + "Password=" + Uri.encode(Str_pass);
		
		if (kupec_naziv.equalsIgnoreCase("")) {
			kupec_naziv = getResources().getString(R.string.individualniKupec);
		}
		
		app_preferences.getString("pass_nazi_1", "");
    	
    	pe_ = app_preferences.getString("pe", "00");
    	SimpleDateFormat dt_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	SimpleDateFormat dt_2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    	SimpleDateFormat dt_3 = new SimpleDateFormat("yyMMddHHmmss");
    	
    	// Starts as the id passed in, which shraniRacun leaves empty.
    	String InvoiceNumber = id_racuna;
    	
    	Toast.makeText(CopyOfSoltetorOffline.this, InvoiceNumber, Toast.LENGTH_SHORT).show();

    	String BusinessPremiseID = "POS" + "-" + pe + "-" + InvoiceNumber;
    	
    	SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    	Date testDate = null;
    	String IssueDateTime = datum_racuna;
    	try{
    	testDate=sdf.parse(IssueDateTime);
    	}
    	catch(Exception ex){
    	ex.printStackTrace();
    	}

    	// dt_1 gives the date and time with a 'T' separator, and dt_3 the compact yyMMddHHmmss
    	// form used in the QR text.
    	String IssueDateTime2 = dt_1.format(testDate);
    	String dateQR = dt_3.format(testDate);
    	
    	// next invoice number: increment the numeric part of the last one, keep its suffix;
    	// without a last one the receipt gets its number at sync
    	if (zadnjiRacun.indexOf("-") > 0) {
    	// The number is incremented and the suffix kept, padded to eight characters; for example
    	// "000041-A" gives "000042-A".
    	InvoiceNumber = String.valueOf(prefixZeros(""+(Integer.valueOf(zadnjiRacun.substring(0, zadnjiRacun.indexOf("-"))) + 1) + zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8));
    	// zadnjiRacun gets the same value and is stored, so the next receipt continues from it.
    	zadnjiRacun = prefixZeros(""+(Integer.valueOf(zadnjiRacun.substring(0, zadnjiRacun.indexOf("-"))) + 1) + zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8);
    	}
    	
    	app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
    	editor.putString("zadnjiRacun", zadnjiRacun);
		editor.commit();

		System.out.println( "IDRAČUNA: " + InvoiceNumber);
		System.out.println( "IDRAČUNA: zadnjiRacun: " + zadnjiRacun);
    	
    	// Tax number without the "SI" prefix.
    	String TaxNumber = idddv.replace("SI", "");
    	
    	// The hash inputs are joined in a fixed order; see calculateZOI.
    	String ZOI = calculateZOI(TaxNumber, IssueDateTime, InvoiceNumber, pe, app_preferences.getString("terminalID", ""), skupaj);

    	// The hex hash is read as a base-16 number and written in decimal, padded to 39 digits.
    	// The tax number, the compact date and one check digit from Mod10AlaFurs follow.
    	String decimalZOILeadingZeros = prefixZeros(String.valueOf(new BigInteger(ZOI, 16)), 39);
    	String qrZOI_ = decimalZOILeadingZeros + TaxNumber + dateQR;
    	qrZOI_ += Mod10AlaFurs(qrZOI_);
    	String qrZOI = qrZOI_;
    	
	    // Commas in values become '~' because the queue is stored comma-joined, and sync turns '~'
	    // back into ','. An empty InvoiceNumber leaves "bink_stdo=&", which sync fills with a
	    // server-issued number.
	    String poizvedba_insert = "&bink_pe=" + pe_
	    			+ "&pe=" + pe_
	    			+ "&bink_stdo=" + InvoiceNumber 
	    			+ "&bink_sklad="+app_preferences.getString("selWH","00")
	    			+ "&bink_ozna=AP"
	    			+ "&bink_ozna2="
	    			+	"&bink_datd=" + datum_racuna
	    			+	"&bink_vpro=132"
	    			+	"&bink_part=" + sifra_partnerja
	    			+	"&bink_sifs="
	    			+	"&bink_aktiven="
					+	"&bink_nazi_1=" + kupec_naziv.replace(",","~")
					+	"&bink_nazi_2=" + naziv2_kupec.replace("/","").replace(",","~")
					+	"&bink_nasl=" + kupec_naslov.replace(",","~")
					+	"&bink_ptts=" + kupec_postnaSt.replace(",","~")
					+	"&bink_ptti=" + kupec_posta.replace(",","~")
					+	"&bink_idddv=" + kupec_IDddv
					+	"&bink_ddvz=" + jeKupecZavezanec
	                +	"&bink_blag=" + izbraniBlagajnik()
	    			+	"&bink_stpo=" + seznamKosarica.size()
	    			+	"&bink_skne="
	    			+	"&bink_rabo=" + et_popust.getText().toString().replace("%", "").replace(",", ".")
	    			+	"&bink_rabz=" + vrednostPopusta
	    			+	"&bink_davo1=" + sum_osnova95.replace(",", ".")
	    			+	"&bink_davz1=" + sum_davek95.replace(",", ".")
	    			+	"&bink_davo2=" + sum_osnova22.replace(",", ".")
	    			+	"&bink_davz2=" + sum_davek22.replace(",", ".")
	    			+	"&bink_skup=" + String.valueOf(Double.valueOf(sum_osnova95.replace(",", ".")) +
	    					Double.valueOf(sum_osnova22.replace(",", "."))).replace(",", ".")
					+	"&bink_skup2=" + skupaj.replace(",", ".")
					+   "&bink_goto=" + String.valueOf(kolikoGotovine).replace(",", ".")
	    			+	"&bink_osta=" + bink_osta_.replace(",", ".")
	    			+	"&bink_eur="
	    			+	"&bink_zaklj="
					+	"&bink_plas_1=" + bink_plas_1
					+	"&bink_pznes_1=" + String.valueOf(bink_pznes_1).replace(",", ".")
					+	"&bink_datp_1=" + datum_racuna
					+	"&bink_plas_2=" + bink_plas_2
					+	"&bink_pznes_2=" + String.valueOf(bink_pznes_2).replace(",", ".")
					+	"&bink_datp_2=" + datum_racuna
					+	"&bink_plas_3=" + bink_plas_3
					+	"&bink_pznes_3=" + String.valueOf(bink_pznes_3).replace(",", ".")
					+   "&bink_datp_3=" + datum_racuna 
					+	"&bink_seznamArtiklov=" + artikli.replace(",","~")
	    			+ "&bink_zoi=" + ZOI
					+ "&bink_datum_zoi=" + datum_racuna
					+ "&bink_datum_qr=" + datum_racuna
					+ "&bink_qr=" + qrZOI
					+ "&bink_term= " + app_preferences.getString("terminalID", "");
	    
		// offline: queue the invoice for later upload and print it right away
		if (offlineMode == true) {
			// The queue is read back by splitting on ','. Brackets from earlier toString calls
			// build up in the stored text, and sync removes every '[' and ']' and trims each
			// entry.
			app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
			
			String[] seznamRacunovZaUpload_ = app_preferences.getString("seznamRacunovZaUpload", "").split(",");
			seznamRacunovZaUpload = new ArrayList<String>();				
			seznamRacunovZaUpload.clear();
			for (int j = 0; j < seznamRacunovZaUpload_.length; ++j) {
				seznamRacunovZaUpload.add(seznamRacunovZaUpload_[j]);
			}
			
			// The new query goes to the end of the queue.
			seznamRacunovZaUpload.add(poizvedba_insert);
			
			editor.putString("seznamRacunovZaUpload", seznamRacunovZaUpload.toString()).commit();
			System.out.println("seznamRacunovZaUpload: Št.= " + seznamRacunovZaUpload.size() + " --> " + app_preferences.getString("seznamRacunovZaUpload", ""));
    		
            // The printing screen receives the receipt values directly, so printing does not wait
            // for the upload.
            Intent intent = new Intent(CopyOfSoltetorOffline.this, PrintingActivity.class);
            intent.putExtra("vrstaPrinta", "posracun");
            intent.putExtra("url", url);
            intent.putExtra("podjetje",podjetje);
            intent.putExtra("pe", pe);
            intent.putExtra("naslov", naslov);
            intent.putExtra("posta", postnaStevilka + " " + posta);
            intent.putExtra("davcna", idddv);
            intent.putExtra("maticna", maticnaSt);
            
            // The cashier is the selected tab's text, or the login name.
            intent.putExtra("user", izbraniBlagajnik());
            intent.putExtra("idRacun", String.valueOf(InvoiceNumber));
            intent.putExtra("kraj", postnaStevilka + " " + posta);
            intent.putExtra("datum", datum_racuna);
            intent.putExtra("kupec", kupec_);
            intent.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
            intent.putExtra("ddv095", sum_davek95 + " EUR");
            intent.putExtra("ddv22", sum_davek22 + " EUR");
            intent.putExtra("osn_ddv095", sum_osnova95 + " EUR");
            intent.putExtra("osn_ddv22", sum_osnova22 + " EUR");
            intent.putExtra("sredstva", nacini_placil_);
            intent.putExtra("znesek_sredstva", zneski_placil_);
            intent.putExtra("txt1", text5);
            intent.putExtra("txt2", text6);
            
            intent.putExtra("artikli", artikliParam_);
            intent.putExtra("popust", String.valueOf(vrednostPopusta));
            intent.putExtra("result", "");
            intent.putExtra("popustProcent", et_popust.getText().toString());
            intent.putExtra("zoi", ZOI);
            intent.putExtra("eor", "");
            intent.putExtra("qrZOI", qrZOI);
            
            Toast.makeText(CopyOfSoltetorOffline.this, "Račun dodan v vrsto za sinhronizacijo!",
					Toast.LENGTH_SHORT).show();
            startActivity(intent);
            
            new ArduinoConn().send(CopyOfSoltetorOffline.this, " ; ;:);Hvala za nakup!;" + getResources().getString(R.string.URLnanosoft) + ";");
            // The screen is cleared for the next sale right after printing starts.
            novPOS();
            
    	    return true;

		}
		// Online path: the receipt prints only after the server confirms the insert.
		new Asyncer(){
            @Override
            public void onPostExecute(String result) {
                // Success needs "111" in the answer and no '0' anywhere in it.
                if (result.contains("0") || !result.contains("111")) {
        			Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.napakaZapisVBazo) + ": " + result, Toast.LENGTH_LONG).show();
					app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("zapisVBazo", "napaka").commit();
					
                } else {
                	dialog.dismiss();
        			Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.racunZakljucen),
        					Toast.LENGTH_SHORT).show();
					app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("zapisVBazo", "ok").commit();
					String naziv_blagajnika=app_preferences.getString("pass_nazi_1", "");
	                Intent intent = new Intent(CopyOfSoltetorOffline.this, PrintingActivity.class);
	                intent.putExtra("vrstaPrinta", "posracun");
	                intent.putExtra("url", url);
	                intent.putExtra("podjetje", podjetje);
	                intent.putExtra("pe", pe);
	                intent.putExtra("naslov", naslov);
	                intent.putExtra("posta", postnaStevilka + " " + posta);
	                intent.putExtra("davcna", idddv);
	                intent.putExtra("maticna", maticnaSt);
	                
	                intent.putExtra("user", naziv_blagajnika);
	                intent.putExtra("idRacun", id_racuna);
	                intent.putExtra("kraj", postnaStevilka + " " + posta);
	                intent.putExtra("datum", datum_racuna);
	                intent.putExtra("kupec", kupec_);
	                intent.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
	                intent.putExtra("ddv095", sum_davek95 + " EUR");
	                intent.putExtra("ddv22", sum_davek22 + " EUR");
	                intent.putExtra("osn_ddv095", sum_osnova95 + " EUR");
	                intent.putExtra("osn_ddv22", sum_osnova22 + " EUR");
	                intent.putExtra("sredstva", nacini_placil_);
	                intent.putExtra("znesek_sredstva", zneski_placil_);
	                intent.putExtra("txt1", text5);
	                intent.putExtra("txt2", text6);
	                
	                intent.putExtra("artikli", artikliParam_);
	                intent.putExtra("popust", String.valueOf(vrednostPopusta));
	                intent.putExtra("popustProcent", et_popust.getText().toString());
	                startActivity(intent);

	                new ArduinoConn().send(CopyOfSoltetorOffline.this, " ; ;:);Hvala za nakup!;" + getResources().getString(R.string.URLnanosoft) + ";");

	    			novPOS();
                }
            }
    
        }.execute(binkaso_login +
				poizvedba_insert
    	    	.replace(" ", "%20")
				.replace("[", "")
				.replace("]", "")
    	    	.replace("|", "&#124;")
	    	);
		
		return true;
	}

	/**
	 * Concatenates the tax number, issue time, invoice number, premise id, device id and amount in
	 * that order and hashes the result. On any exception the result stays empty.
	 */
	private String calculateZOI(String tax_number,String issue_datetime,String invoice_number,String premise_id,String device_id,String invoice_amount){
		String zoi = "";
		try {

			System.out.println("ZOI: " + tax_number + ", " + issue_datetime + ", " + invoice_number + ", " + premise_id + ", " + device_id + ", " + invoice_amount);

			zoi = getMd5Hash(tax_number+issue_datetime+invoice_number+premise_id+device_id+invoice_amount);

			
		} catch (Exception e) {
			System.out.println("excZOI:" + e.toString());
		}
		
		return zoi;
		
	}
	
	
	/**
	 * Returns the MD5 digest of the text's bytes as 32 lowercase hex digits, left-padded with
	 * zeros, or null when MD5 is unavailable.
	 */
	public static String getMd5Hash(String input) {

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] messageDigest = md.digest(input.getBytes());

			// Signum 1 keeps the number non-negative, so a leading byte with its high bit set does
			// not give a minus sign.
			BigInteger number = new BigInteger(1, messageDigest);

			String md5 = number.toString(16);

			// toString(16) drops leading zeros, which the loop puts back.
			while (md5.length() < 32)

				md5 = "0" + md5;

			return md5;

		} catch (NoSuchAlgorithmException e) {

			Log.e("MD5", e.getLocalizedMessage());

			return null;

		}

	}
	
	/**
	 * Left-pads value with '0' to len characters; ("42-A", 8) gives "000042-A". A value longer
	 * than len makes getChars throw.
	 */
	public static String prefixZeros(String value, int len) {
	    char[] t = new char[len];
	    int l = value.length();
	    // k is the number of leading zeros.
	    int k = len - l;
	    for (int i = 0; i < k; i++)
	      t[i] = '0';
	    value.getChars(0, l, t, k);
	    return new String(t);
	}
	
	/**
	 * Sums the digit values of s and returns the last digit of that sum; for example "129" sums to
	 * 12 and gives "2".
	 */
	private String Mod10AlaFurs(String s){
		
		int n =0;
		for(int i = s.length()-1; i >= 0; i--){
			n += Integer.valueOf(s.charAt(i) - '0');
		}
		
		return String.valueOf(n % 10);
	}
	
	/**
	 * The cashier name is the selected action bar tab's text, or the login name when no tab is
	 * selected.
	 */
	private String izbraniBlagajnik() {
		ActionBar.Tab tab = getActionBar().getSelectedTab();
		return tab != null ? tab.getText().toString() : Str_user;
	}

	/**
	 * Wraps the field value in a one-element list. An unknown column or index gives an empty list
	 * and a console message.
	 */
	private ArrayList<String> getArticleById(int id,String polje){

		ArrayList<String> seznamArtiklov_ = new ArrayList<String>();
		try {

			seznamArtiklov_.add(articleDataGlobal.get(id).get(articleFields.indexOf(polje)));
		} catch (Exception e) {
			System.out.println("NAPAKA: id="+id+",polje="+polje+", "+ e.toString());
		}

		return seznamArtiklov_;
	}	

	/**
	 * Handles the menu commands. Each branch checks its own item id, and most end at the final
	 * return true.
	 */
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item){
		// Same settings dialog as the right-column button, opened from the menu.
		if(item.getItemId() == R.id.cb_autoPrint){


			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View nastavitve_pos = inflater.inflate(R.layout.nastavitve_pos,null);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(getResources().getString(R.string.nastavitve));
			builder2.setView(nastavitve_pos);	
			builder2.setCancelable(true);
			final AlertDialog alert2 = builder2.create();
			alert2.show();
			Button btn_ok = (Button)alert2.findViewById(R.id.btn_ok);
			boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
			boolean printQR = app_preferences.getBoolean("printQR", false);
			boolean printBAR = app_preferences.getBoolean("printBAR", false);
			boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
			boolean onlineMode = app_preferences.getBoolean("onlineMode", false);
			final CheckBox cb_printQR = (CheckBox)alert2.findViewById(R.id.cb_printQR);
			final CheckBox cb_printBAR = (CheckBox)alert2.findViewById(R.id.cb_printBAR);
			final CheckBox cb_printLOGO = (CheckBox)alert2.findViewById(R.id.cb_printLOGO);
			RadioButton rb_autoPrint = (RadioButton)alert2.findViewById(R.id.rb_autoPrint);
			RadioButton rb_manualPrint = (RadioButton)alert2.findViewById(R.id.rb_manualPrint);
			RadioButton rb_onlinePOS = (RadioButton)alert2.findViewById(R.id.rb_onlinePOS);
			RadioButton rb_offlinePOS = (RadioButton)alert2.findViewById(R.id.rb_offlinePOS);
			
			
			cb_printQR.setChecked(printQR);
			cb_printBAR.setChecked(printBAR);
			cb_printLOGO.setChecked(printLOGO);
			rb_autoPrint.setChecked(autoPrint);
			rb_onlinePOS.setChecked(onlineMode);


			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					final CheckBox cb_printQR = (CheckBox)alert2.findViewById(R.id.cb_printQR);
					final CheckBox cb_printBAR = (CheckBox)alert2.findViewById(R.id.cb_printBAR);
					final CheckBox cb_printLOGO = (CheckBox)alert2.findViewById(R.id.cb_printLOGO);
					RadioButton rb_autoPrint = (RadioButton)alert2.findViewById(R.id.rb_autoPrint);
					RadioButton rb_manualPrint = (RadioButton)alert2.findViewById(R.id.rb_manualPrint);
					RadioButton rb_onlinePOS = (RadioButton)alert2.findViewById(R.id.rb_onlinePOS);
					RadioButton rb_offlinePOS = (RadioButton)alert2.findViewById(R.id.rb_offlinePOS);
					
					app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE); 
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putBoolean("autoPrint",rb_autoPrint.isChecked());
					editor.putBoolean("printQR",cb_printQR.isChecked());
					editor.putBoolean("printBAR",cb_printBAR.isChecked());
					editor.putBoolean("printLOGO",cb_printLOGO.isChecked());
					editor.putBoolean("onlineMode",rb_onlinePOS.isChecked());
					editor.commit();
					alert2.dismiss();
					
				}
			});
		


		}
		// Toggles the beep, updates the icon and stores the new setting.
		if(item.getItemId() == R.id.soltetor_zvok){
			jeZvok = !jeZvok;
			
			if(jeZvok)
				item.setIcon(getResources().getDrawable(R.drawable.zvok_on));
			else
				item.setIcon(getResources().getDrawable(R.drawable.zvok_off));
			
			
    		app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE); 
    		SharedPreferences.Editor editor = app_preferences.edit();
    		editor.putBoolean("jeZvok", jeZvok);
    		editor.commit();
		}
		// Starts uploading queued receipts.
		if(item.getItemId() == R.id.sync){
			sinhronizirajRacune();
		}
		// The price level can change only with an empty cart. The stored index is preselected, and
		// OK stores arti_mpcN and arti_pceN with N = index + 1.
		if(item.getItemId() == R.id.izbiraCene){
			if(seznamKosarica.size() == 0){
				// Both names are cleared before the dialog opens and set again only by OK.
				izbranaCena_mpc = "";
				izbranaCena_pcena = "";
				List<CharSequence> cene = new ArrayList<CharSequence>();
				
				cene.add(new String("arti_mpc1 | arti_pce1"));
				cene.add(new String("arti_mpc2 | arti_pce2"));
				cene.add(new String("arti_mpc3 | arti_pce3"));
				cene.add(new String("arti_mpc4 | arti_pce4"));
				cene.add(new String("arti_mpc5 | arti_pce5"));
				
				CharSequence[] cene_ = cene.toArray(new CharSequence[cene.size()]);
				
				app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE); 
				
								
				AlertDialog.Builder dialogCene= new AlertDialog.Builder(this);
 			    dialogCene.setCancelable(false); 
				// The preselected row is the index stored by the last choice, 0 when none was
				// stored.
				dialogCene.setSingleChoiceItems(cene_, app_preferences.getInt("indexIzbraneCene", 0),null)
						.setPositiveButton(R.string.ok, new  DialogInterface.OnClickListener() {
        		     @Override
        		     public void onClick(DialogInterface dialog, int whichButton) {
        		    	 if(seznamKosarica.size() != 0){
        		    		 Toast.makeText(CopyOfSoltetorOffline.this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
        		    	 }else{
        		    		 
        		    		 izbrana = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        		    		 
         		    		// Index 2 gives "arti_mpc3" and "arti_pce3".
         		    		izbranaCena_mpc = "arti_mpc" + (izbrana + 1);
        	        		izbranaCena_pcena = "arti_pce" + (izbrana + 1);
         		    		 
        		    		 SharedPreferences.Editor editor = app_preferences.edit();
        		    		 editor.putString("izbranaCena_mpc", izbranaCena_mpc);
        		    		 editor.putString("izbranaCena_pcena", izbranaCena_pcena);
        	        		 editor.putInt("indexIzbraneCene", izbrana);
        		    		 editor.commit();
        		    		 
        		    		Toast.makeText(CopyOfSoltetorOffline.this, "Izbrane cene so: "  + izbranaCena_mpc + " in " + izbranaCena_pcena , Toast.LENGTH_SHORT).show();
        		    		 
        		    		 dialog.dismiss();
        		     }}
        		 }).show();
			}else{
				Toast.makeText(CopyOfSoltetorOffline.this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
				return false;				
			}
		}
		
		
		// Same new-receipt confirmation as the right-column button.
		if(item.getItemId() == R.id.soltetor_novPos)
		{
			if(seznamKosarica.size() > 0){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle(getResources().getString(R.string.opozorilo));
				builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
				builder1.setCancelable(true);
				builder1.setPositiveButton(getResources().getString(R.string.ok), 
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						novPOS();
						dialog.cancel();
					}
				});
				builder1.setNegativeButton(getResources().getString(R.string.cancel), 
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{dialog.cancel();}
				});

				AlertDialog alert11 = builder1.create();

				alert11.show();
			}else{novPOS();}

		}


		// Same period dialog as the right-column sales review button.
		if(item.getItemId() == R.id.soltetor_PregledProdaje){

			final Dialog dialog1 = new Dialog(this);
			dialog1.setTitle(getResources().getString(R.string.obdobje));
			dialog1.setOnDismissListener(new DialogInterface.OnDismissListener()
			{   
				@Override
				public void onDismiss(DialogInterface dialog) 
				{

				}
			});

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			dialog1.setContentView(R.layout.pregled_prodaje);
			Button btn_prikazi = (Button)dialog1.findViewById(R.id.btn_prikazi);
			Button btn_preklici = (Button)dialog1.findViewById(R.id.btn_preklici);
			final EditText et_od = (EditText)dialog1.findViewById(R.id.et_od);
			final EditText et_do = (EditText)dialog1.findViewById(R.id.et_do);
			final CheckBox cb_celDan = (CheckBox)dialog1.findViewById(R.id.cb_celDan);
			final Date date = new java.util.Date();
			dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			final SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
			final SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
			et_od.setText(dt_format.format(date));
			et_do.setText(dt_format.format(date)+" "+dt_format2.format(date));

			et_od.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!jeDialogIzbireDatumaAktiven)
						showDialogDate(getResources().getString(R.string.datum_od),et_od, date,false); 	
					return true;
				}
			});
			et_do.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!jeDialogIzbireDatumaAktiven)
						showDialogDate(getResources().getString(R.string.datum_do),et_do, date,true); 	
					return true;
				}
			});

			cb_celDan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						String et_do_datum = et_do.getText().toString().split(" ")[0].toString().trim();
						et_do.setText(et_do_datum+" "+"23:59:59");
					}else{
						et_do.setText(dt_format.format(date)+" "+dt_format2.format(date));
					}

				}
			});

			btn_prikazi.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					RadioButton rb1 = (RadioButton)dialog1.findViewById(R.id.radio0);
					RadioButton rb2 = (RadioButton)dialog1.findViewById(R.id.radio1);
					RadioButton rb3 = (RadioButton)dialog1.findViewById(R.id.radio2);

					String status = "";

					if(rb1.isChecked())
						status = "AP";
					if(rb2.isChecked())
						status = "AZ";
					if(rb3.isChecked())
						status = "A_";

					dialog1.dismiss();
					pregledProdaje(et_od.getText().toString(),et_do.getText().toString(),status);
				}
			});

			btn_preklici.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialog1.dismiss();
				}
			});
			dialog1.show();
		}

		// The theme can change only with an empty cart, because recreate rebuilds the activity and
		// its cart lists.
		if(item.getItemId() == R.id.soltetor_toggleTheme){

			if(seznamKosarica.size() > 0){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle(getResources().getString(R.string.opozorilo));
				builder1.setMessage(getResources().getString(R.string.menjavaTemeInfo));
				builder1.setCancelable(true);
				builder1.setPositiveButton(getResources().getString(R.string.ok), 
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});

				AlertDialog alert11 = builder1.create();

				alert11.show();
			}else{
				// Flips between light and dark, stores the choice and recreates the activity.
				int mThemeId = (new DataContainer(this)).getInt("mThemeId");
				if(mThemeId == R.style.AppTheme_Light){

					mThemeId = R.style.AppTheme_Dark;

					DataContainer dc = new DataContainer(CopyOfSoltetorOffline.this);
					dc.saveInt("mThemeId", mThemeId);

					setTheme(mThemeId);
					super.setTheme(mThemeId);


					CopyOfSoltetorOffline.this.recreate();
				}else{
					mThemeId = R.style.AppTheme_Light;

					DataContainer dc = new DataContainer(CopyOfSoltetorOffline.this);
					dc.saveInt("mThemeId", mThemeId);

					setTheme(mThemeId);
					super.setTheme(mThemeId);

					CopyOfSoltetorOffline.this.recreate();
				}
			}


		}

		// Shows or hides the keyboard on four fields, based on the last layout measurement.
		if(item.getItemId() == R.id.soltetor_keyboard){
			InputMethodManager imm = (InputMethodManager)getSystemService(
					INPUT_METHOD_SERVICE);

			AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView)findViewById(R.id.POS_displayArtikel);
			AutoCompleteTextView POS_display = (AutoCompleteTextView)findViewById(R.id.POS_display);
			AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView)findViewById(R.id.poslovniPartnerSearch);
			EditText et_popust = (EditText)findViewById(R.id.et_popust);

			if(!keyboardVisible){
				imm.showSoftInput(POS_displayArtikel, 0);
				imm.showSoftInput(POS_display, 0);
				imm.showSoftInput(poslovniPartnerSearch, 0);
				imm.showSoftInput(et_popust, 0);
			}else{
				imm.hideSoftInputFromWindow(POS_displayArtikel.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(POS_display.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(poslovniPartnerSearch.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_popust.getWindowToken(), 0);
			}
		}
		// alarm(true, ...) opens the settings dialog without sound.
		if(item.getItemId() == R.id.alarm){
			alarm(true,this);
			return true;
		}
		// Downloads articles, payment methods, partners and categories and caches each one for
		// offline use.
		if(item.getItemId() == R.id.refresh){
			loadAllProducts();
			loadPlacilnaSredstvaOffline();
			loadAllPartners();
			loadKategorijeOffline();


			return true;
		}
		// Switches between the keypad layout and the picture grid with category tabs.
		if(item.getItemId() == R.id.gostinci){
			pogledZaGostince = !pogledZaGostince;
			
			LinearLayout soltetor_linDesno2 = (LinearLayout)findViewById(R.id.soltetor_linDesno2);
			AutoCompleteTextView display = (AutoCompleteTextView)findViewById(R.id.POS_display);
			display.setText("1");
			
			TableRow row1 = (TableRow)findViewById(R.id.TableRow01);
			TableRow row2 = (TableRow)findViewById(R.id.tableRow1);
			TableRow row3 = (TableRow)findViewById(R.id.tableRow2);
			TableRow row4 = (TableRow)findViewById(R.id.tableRow3);
			TableRow row5 = (TableRow)findViewById(R.id.tableRow4);
			TableRow row6 = (TableRow)findViewById(R.id.tableRow5);		
			HorizontalScrollView seznamKategorij = (HorizontalScrollView)findViewById(R.id.seznamKategorij);

			// Grid mode hides five keypad rows, shows the category strip and tabs, and fills the
			// grid.
			if(pogledZaGostince){
				item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_light));
				item.setTitle(getResources().getString(R.string.gostinci));
				
				soltetor_linDesno2.setVisibility(View.VISIBLE);
				loadProductsGostinci();
				
				
				row1.setVisibility(View.GONE);
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
				row4.setVisibility(View.GONE);
				row5.setVisibility(View.GONE);
				seznamKategorij.setVisibility(View.VISIBLE);

				tabHost.setVisibility(View.VISIBLE);

				TableRow.LayoutParams lp = new TableRow.LayoutParams();
				lp.setMargins(0, 10, 0, 10);


			}else{
				item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_light));
				item.setTitle(getResources().getString(R.string.normalno));
				
				soltetor_linDesno2.setVisibility(View.GONE);
				seznamKategorij.setVisibility(View.GONE);
				
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				row3.setVisibility(View.VISIBLE);
				row4.setVisibility(View.VISIBLE);
				row5.setVisibility(View.VISIBLE);

				tabHost.setVisibility(View.GONE);

				TableRow.LayoutParams lp = new TableRow.LayoutParams();
				lp.setMargins(0, 50, 0, 10);
			}





			return true;
		}


		// Every item reports itself handled.
		return true;

	}

	/**
	 * Date picker dialog that writes dd.MM.yyyy into et, plus the time of date when ura is true.
	 */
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
				// Day and month are padded to two digits below.
				int day = datePicker.getDayOfMonth();
				// DatePicker months start at 0.
				int month = datePicker.getMonth() + 1;
				int year = datePicker.getYear();

				// dan in mesec vedno z dvema mestoma
				String day_;
				// Day 7 becomes "07", and the month is padded the same way.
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

				// The dialog closes and the flag is cleared only on OK.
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
		// Header values for the report come from the stored company data.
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
		// Splitting on '.' gives the day, the month and the year with anything after it.
		// substring(0, 4) keeps the year.
		tmp = od_.split("\\.");

		String dan = tmp[0];
		String mesec = tmp[1];
		String leto = tmp[2];
		leto = leto.substring(0, 4);

		// Same split for the end, whose year part also carries the time.
		tmp3 = do_.split("\\.");
		// Splitting on ':' gives "dd.MM.yyyy HH", mm and ss. The hour is the text after the space.
		tmp4 = do_.split("\\:");
		String dan2 = tmp3[0];
		String mesec2 = tmp3[1];
		String leto2 = tmp3[2];
		// The end year is cut at the space before the time.
		leto2 = leto2.substring(0, leto2.indexOf(" "));
		String ura = tmp4[0];
		// The hour is the text after the space.
		ura = ura.substring(ura.indexOf(" ") + 1);
		String min = tmp4[1];
		String sek = tmp4[2];

		// Builds the report URL. Values are joined as they are, except the %20 between the end
		// date and time.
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
		// Caption text with both raw dates.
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
		// Hands the URL, header and date parts to the three-request report chain.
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
		// Read here but not otherwise used in this method.
		autoPrint = app_preferences.getBoolean("autoPrint", false);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The price menu item is hidden on every preparation, and the sound item shows the stored
	 * jeZvok.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem izbiraCene = menu.findItem(R.id.izbiraCene);
		MenuItem soltetor_zvok = menu.findItem(R.id.soltetor_zvok);

		// Precita zapisano uporabnisko in gesl:
		app_preferences = getSharedPreferences("app_preferences", 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");

		jeZvok = app_preferences.getBoolean("jeZvok", true);

		// The price level menu stays hidden.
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

		// samoIzklop true opens the dialog to switch the alarm on or off, and false is the alarm
		// triggered by the shake detector.
		app_preferences = con_.getSharedPreferences("app_preferences", 0);
		alarmAktiviran = app_preferences.getBoolean("alarm", false);
		alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);

		// A triggered alarm runs only while the stored alarm flag is on. The settings dialog
		// always opens.
		if (alarmAktiviran == true || samoIzklop == true) {

			// On the first call the dialog and player are still unset. The exception is swallowed
			// so setup continues.
			try {
				alertDialog_.dismiss();
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
			}
			// A new looping player per call, at full volume.
			mediaPlayer = MediaPlayer.create(con_, R.raw.alarm);

			mediaPlayer.setVolume(100, 100);
			mediaPlayer.setLooping(true);
			// With samoIzklop only the settings dialog is shown and no sound plays.
			if (!mediaPlayer.isPlaying() && (!samoIzklop))
				mediaPlayer.start();

			long[] ls = { 0, 200, 200 };

			// A new dialog per call, replacing the one just dismissed.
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

					// The stored login password confirms both switching and silencing.
					if (et_geslo.getText().toString().equals(app_preferences.getString("password", "0"))) {
						// Only the settings dialog changes the stored state, and the triggered
						// alarm only stops.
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
		// Other sensor types are ignored.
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
					// The connectivity broadcast carries a NetworkInfo extra under "networkInfo".
					Bundle extras = intent.getExtras();
					NetworkInfo info = (NetworkInfo) extras
							.getParcelable("networkInfo");
					// Only the connected state starts a sync. Other states are logged.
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

	/**
	 * Uploads every queued offline receipt. It asks the server for the last receipt number,
	 * numbers the queued queries consecutively from it, posts each one, and clears the queue and
	 * shows the archive when all succeed.
	 */
	private void sinhronizirajRacune() {
		// a second sync started while one runs would post the same receipts again
		if (sinhronizacijaTece) return;
		sinhronizacijaTece = true;
		app_preferences = getSharedPreferences("app_preferences", 0);
		// The archive is read the same comma-split way as the queue.
		String[] itemsBackup = app_preferences.getString(
				"seznamRacunovArhivBackup", "").split(",");
		seznamRacunovArhivBackup = new ArrayList<String>();
		seznamRacunovArhivBackup.clear();
		for (int i = 0; i < itemsBackup.length; i++) {
			seznamRacunovArhivBackup.add(itemsBackup[i]);
		}
		// Entries come from the list's toString, so brackets and spaces stay on them until each
		// query is cleaned below.
		String[] items = app_preferences.getString("seznamRacunovZaUpload", "")
				.split(",");
		seznamRacunovZaUpload = new ArrayList<String>();
		seznamRacunovZaUpload.clear();
		for (int i = 0; i < items.length; i++) {
			seznamRacunovZaUpload.add(items[i]);
		}

		final ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setMessage(Html
						.fromHtml("Prosimo počakajte, poteka sinhronizacija podatkov.<br />Postopka ni mogoče prekiniti!"));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		// Max is one less than the entry count, matching the largest progress index ii.
		mProgressDialog.setMax(seznamRacunovZaUpload.size() - 1);
		if (seznamRacunovZaUpload.size() > 0)
			mProgressDialog.show();
		else {
			mProgressDialog.dismiss();
			mProgressDialog.setMax(0);
			Toast.makeText(this, "Ni POS prejemkov za sinhronizacijo!",
					Toast.LENGTH_LONG).show();
		}
		// Login prefix (f=2) prepended to every queued query.
		final String binkaso_login = getResources().getString(R.string.URLbinkaso)
				+ "?"
				+ ("f=2&licenceID="
						+ app_preferences.getString("licence", "") + "&UserName="
						+ Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));
		// f=5 asks for the last receipt number of this unit.
		final String binkaso_lastID = getResources().getString(
				R.string.URLbinkaso)
				+ "?"
				+ ("f=5&licenceID="
						+ app_preferences.getString("licence", "") + "&UserName="
						+ Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&pe=" + pe_);
		app_preferences.getString("pass_nazi_1", "");
		pe_ = app_preferences.getString("pe", "00");
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				// An empty answer stops the sync and releases the guard.
				if (result.length() == 0) {
					Toast.makeText(
							CopyOfSoltetorOffline.this,
							getResources().getString(R.string.napakaZapisVBazo)
									+ ": " + result, Toast.LENGTH_LONG).show();
					app_preferences = getSharedPreferences("app_preferences", 0);
					final SharedPreferences.Editor editor = app_preferences
							.edit();
					editor.putString("zapisVBazo", "napaka");
					editor.commit();
					mProgressDialog.dismiss();
					sinhronizacijaTece = false;
				} else {
					String nasl_sifr_tmp = result;
					// The answer is "number-suffix". The number is parsed and the suffix reused.
					final String[] nasl_st = nasl_sifr_tmp.split("-");
					int st = Integer.parseInt(nasl_st[0]);
					final ArrayList<Integer> seznamIDzaIzbris = new ArrayList<Integer>();
					final ArrayList<Integer> seznamPoslanih = new ArrayList<Integer>();
					final ArrayList<Integer> seznamOdgovorov = new ArrayList<Integer>();
					seznamIDzaIzbris.clear();
					for (int i = 0; i < seznamRacunovZaUpload.size(); i++) {
						final int ii = i;
						// 41 with suffix "A" gives "00041-A", and the next sent query gets
						// "00042-A".
						String formatted = String.format("%05d", st);
						String nasl_sifr = formatted.toString() + "-"
								+ nasl_st[1];
						System.out.println("nasl_sifr = " + nasl_sifr);

						System.out.println("seznamRacunovPoizvedbe (ŠIFRA) = " + nasl_sifr);

						app_preferences = getSharedPreferences("app_preferences",
								0);
						final SharedPreferences.Editor editor = app_preferences
								.edit();

						editor.commit();

						// Put the next receipt number into the stored query
						String racun = seznamRacunovZaUpload.get(ii).trim()
								.replace(" ", "%20").replace("[", "")
								.replace("]", "").replace("|", "&#124;")
								.replace("bink_stdo=&", "bink_stdo=" + nasl_sifr + "&")
								.replace("id_racuna_za_menjavo", nasl_sifr)
								.replace("~", ",");

						// The query is the login prefix plus the cleaned entry, in which '~' has
						// turned back into ','.
						String poizvedba = binkaso_login + racun;
						// Every built query goes to the archive, whether or not it succeeds.
						seznamRacunovArhivBackup.add(poizvedba);

						// The empty entry left by an empty stored queue is skipped here.
						if (!racun.isEmpty()) {
							seznamPoslanih.add(ii);
							System.out.println("seznamRacunovPoizvedbe (" + i
									+ ") = " + racun);
							new Asyncer() {
								@Override
								public void onPostExecute(String result) {
									// Each answer is counted, so the guard is released once every
									// sent query has replied, success or not.
									seznamOdgovorov.add(ii);
									if (seznamOdgovorov.size() == seznamPoslanih.size())
										sinhronizacijaTece = false;
									// Same success test as the online insert: "111" present and no
									// '0'.
									if (result.contains("0")
											|| !result.contains("111")) {
										app_preferences = getSharedPreferences(
												"app_preferences", 0);
										final SharedPreferences.Editor editor = app_preferences
												.edit();
										editor.putString("zapisVBazo",
												"napaka");
										editor.commit();
										mProgressDialog.dismiss();
									} else {
										app_preferences = getSharedPreferences(
												"app_preferences", 0);
										final SharedPreferences.Editor editor = app_preferences
												.edit();
										editor.putString("zapisVBazo", "ok");
										editor.commit();
										seznamIDzaIzbris.add(ii);

										mProgressDialog.setProgress(ii);

										// Only when every sent query succeeded is the queue
										// emptied and the archive saved.
										if (seznamIDzaIzbris.size() == seznamPoslanih.size()) {
											mProgressDialog.dismiss();
											Toast.makeText(
													CopyOfSoltetorOffline.this,
													"Sinhronizacija podatkov je bila uspešna!",
													1).show();
											// After clearing, the stored text is "[]", which the
											// next run reduces to an empty entry and skips.
											seznamRacunovZaUpload.clear();
											editor.putString(
													"seznamRacunovZaUpload",
													seznamRacunovZaUpload
															.toString());
											editor.putString(
													"seznamRacunovArhivBackup",
													seznamRacunovArhivBackup
															.toString());
											editor.commit();
											final ArrayList<String> seznamRacunovBackupZaPrikaz = new ArrayList<String>();
											for (int i = 0; i < seznamRacunovArhivBackup
													.size(); i++) {
												System.out
														.println("seznamRacunovArhivBackup = "
																+ i);
												try {
													// Each archived query is cut between its own
													// parameter names to show the number, buyer, date
													// and total.
													String racun_st = seznamRacunovArhivBackup
															.get(i)
															.substring(
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("bink_stdo=")),
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("&bink_sklad")))
															.replace(
																	"bink_stdo=",
																	"");
													String racun_naz = seznamRacunovArhivBackup
															.get(i)
															.substring(
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("bink_nazi_1=")),
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("&bink_nazi_2")))
															.replace(
																	"bink_nazi_1=",
																	"");
													String racun_dat = seznamRacunovArhivBackup
															.get(i)
															.substring(
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("bink_datd=")),
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("&bink_vpro")))
															.replace(
																	"bink_datd=",
																	"");
													String racun_zne = seznamRacunovArhivBackup
															.get(i)
															.substring(
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("bink_skup2=")),
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("&bink_goto")))
															.replace(
																	"bink_skup2=",
																	"");
													seznamRacunovBackupZaPrikaz
															.add(Html.fromHtml(
																	racun_st
																			.replace(
																					"%20",
																					" "))
																	+ " | "
																	+ Html.fromHtml(
																			racun_naz
																					.replace(
																							"%20",
																							" "))
																	+ " | "
																	+ Html.fromHtml(
																			racun_dat
																					.replace(
																							"%20",
																							" "))
																	+ " | "
																	+ Html.fromHtml(
																			racun_zne
																					.replace(
																							"%20",
																							" ")));
												} catch (Exception e) {

												}
											}
											// Sorted and then reversed, so the display list runs
											// in descending text order.
											Collections
													.sort(seznamRacunovBackupZaPrikaz);
											Collections
													.reverse(seznamRacunovBackupZaPrikaz);
											Collections
													.sort(seznamRacunovArhivBackup);
											Collections
													.reverse(seznamRacunovArhivBackup);
											// The archive dialog lists the summaries, and a tap
											// offers to send that entry again.
											final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
													CopyOfSoltetorOffline.this);
											LayoutInflater inflater = getLayoutInflater();

											final View convertView = (View) inflater
													.inflate(
															R.layout.layout_seznambackup,
															null);
											alertDialog.setView(convertView);
											alertDialog
													.setTitle("Seznam sinhroniziranih računov");
											final ListView lv = (ListView) convertView
													.findViewById(R.id.listView1);
											ArrayAdapter<String> adapter = new ArrayAdapter<String>(
													CopyOfSoltetorOffline.this,
													android.R.layout.simple_list_item_1,
													seznamRacunovBackupZaPrikaz);
											lv.setAdapter(adapter);
											final Button button = (Button) convertView
													.findViewById(R.id.btn_izbris);
											final Button button1 = (Button) convertView
													.findViewById(R.id.btn_zapri);
											alertDialog
													.setPositiveButton(
															"Zapri",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															});
											// "Izbriši arhiv" empties the stored archive and the
											// list in memory.
											alertDialog
													.setNegativeButton(
															"Izbriši arhiv",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	app_preferences = getSharedPreferences(
																			"app_preferences",
																			0);
																	final SharedPreferences.Editor editor = app_preferences
																			.edit();
																	editor.putString(
																			"seznamRacunovArhivBackup",
																			"");
																	editor.commit();
																	seznamRacunovArhivBackup
																			.clear();
																}
															});
											// A tap asks before sending the archived query at that
											// position again.
											lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														final View view,
														final int position,
														long id) {
													DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															switch (which) {
															case DialogInterface.BUTTON_POSITIVE:

																try {
																	System.out
																			.println("PONOVNI UPLOAD: "
																					+ which
																					+ ","
																					+ position
																					+ ","
																					+ lv.getSelectedItemPosition());
																	System.out
																			.println("PONOVNI UPLOAD: "
																					+ position);
																	new Asyncer() {
																		@Override
																		public void onPostExecute(
																				String result) {
																			if (result
																					.contains("0")
																					|| !result
																							.contains("111")) {
																				app_preferences = getSharedPreferences(
																						"app_preferences",
																						0);
																				final SharedPreferences.Editor editor = app_preferences
																						.edit();
																				editor.putString(
																						"zapisVBazo",
																						"napaka");
																				editor.commit();
																			} else {
																				app_preferences = getSharedPreferences(
																						"app_preferences",
																						0);
																				final SharedPreferences.Editor editor = app_preferences
																						.edit();
																				editor.putString(
																						"zapisVBazo",
																						"ok");
																				editor.commit();
																				mProgressDialog
																						.dismiss();
																				Toast.makeText(
																						CopyOfSoltetorOffline.this,
																						"Sinhronizacija podatkov je bila uspešna!",
																						1)
																						.show();
																				editor.putString(
																						"seznamRacunovZaUpload",
																						seznamRacunovZaUpload
																								.toString());
																				editor.putString(
																						"seznamRacunovArhivBackup",
																						seznamRacunovArhivBackup
																								.toString());
																				editor.commit();
																			}
																		}
																	}
																			.execute(seznamRacunovArhivBackup
																					.get(position)
																					.toString()
																					.trim()
																					.replace(
																							" ",
																							"%20"));
																} catch (Exception e) {
																	System.out
																			.println("PONOVNI UPLOAD ERR: "
																					+ e.toString());
																	Toast.makeText(
																			CopyOfSoltetorOffline.this,
																			"Napaka pri sinhronizaciji: "
																					+ e.toString(),
																			0)
																			.show();
																}
																break;
															}
														}
													};
													AlertDialog.Builder builder = new AlertDialog.Builder(
															CopyOfSoltetorOffline.this);
													builder.setMessage(
															"Ali želite ponovno sinhronizirati izbrani račun?")
															.setPositiveButton(
																	"DA",
																	dialogClickListener)
															.setNegativeButton(
																	"NE",
																	dialogClickListener)
															.show();
												}
											});
											try {
												alertDialog.show();
											} catch (Exception e) {

											}
										}
									}
								}
							}.execute(poizvedba);
							// Receipt numbers advance only for entries that were actually sent.
							st = st + 1;
						} else {
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {

							}
						}
					}
					// With nothing sent no answer will arrive, so the guard is released here.
					if (seznamPoslanih.isEmpty())
						sinhronizacijaTece = false;
				}
			}
		}.execute(binkaso_lastID);
	}
}
