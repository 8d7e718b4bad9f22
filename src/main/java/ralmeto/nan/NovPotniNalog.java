/*
 * Runs a screen for entering, loading and saving a travel order: header data (code, dates,
 * employee, address, status) plus a list of route legs, each with from and to places, quantity,
 * unit, price, amount and a description. onCreate sets locale, theme and layout, then calls nalozi
 * to wire field listeners, naloziZacetnePodatke to fill defaults and start the web requests, and
 * dodajHeaderVrstico to add the column caption row. Legs live in two parallel lists, seznamPoti
 * holding "FROM;TO;qty;unit;price;amount;" strings and seznamOpisov holding descriptions at the
 * same index, alongside the running total skupajKM and the counter st_poti. dodajPot and loadData
 * append to these lists, row click and long-click handlers remove from them, shraniPotniNalog
 * serialises them into the save request and novPotni resets them. Every request goes through
 * Asyncer, whose onPostExecute receives the response text; a response containing "error." is
 * reported as a lost connection.
 */
package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class NovPotniNalog extends Activity{

	/**
	 * Preferences file PREFS_NAME; supplies credentials, licence, "pe", "selComp", "selYear_full",
	 * "pass_nazi_1" and the screen and sound flags that this activity reads.
	 */
	SharedPreferences app_preferences;
	public static final String PREFS_NAME = "app_preferences";
	private int st_produktov = 0;

	private boolean keyboardVisible = true;
	private EditText username,password;
	/**
	 * Credentials from the "username" and "password" preferences, both defaulting to "0", sent as
	 * UserName and Password on every request to URLpotniNalogi.
	 */
	private String Str_user = "", Str_pass = "";

	/**
	 * Value of the "pe" preference (default "00"), used to restrict both loadData queries to one
	 * unit.
	 */
	private String pe_;

	/**
	 * Read from the "jeZvok" preference in onCreate, defaulting to true when the key is absent.
	 */
	boolean jeZvok = true;

	/**
	 * Running sum of the amount column (znesek) of every listed leg, not of kilometres; each add
	 * or remove adjusts it and it is shown in et_skupaj with two decimals and " €". Example: legs
	 * with amounts 3.60 and 9.94 give 13.54, shown as "13.54 €" in the default locale's number
	 * format.
	 */
	private double skupajKM = 0.0;
	/**
	 * Number of legs currently listed; incremented after a row's handlers are attached and
	 * decremented when a row is removed, and reset to 0 by onCreate and novPotni.
	 */
	private int st_poti = 0;

	/**
	 * Accelerometer handle and readings, initialised in onCreate with the current and last values
	 * at standard gravity so that the derived acceleration starts at 0.
	 */
	private SensorManager sensorMan;
	private Sensor accelerometer;
	private LocationListener locationListener;

	private float[] mGravity;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	// Column names of the travel order tables
	private String st1 = "pe";
	private String st2 = "sifr_1";
	private String st3 = "potni_ozna";
	private String st4 = "potni_nazi_1";
	private String st5 = "potni_nasl";
	private String st6 = "potni_opis";
	private String st7 = "kraj_od";
	/**
	 * Of these column names, loadData looks up st7, st8, st9, st12, st13, st14 and st15 in the
	 * returned field list to read each leg's places, amount, quantity, unit, description and
	 * price.
	 */
	private String st8 = "kraj_do";
	private String st9 = "znesek_1";
	private String st10 = "potni_ptts";
	private String st11 = "potni_ptti";
	private String st12 = "kolicina_1";
	private String st13 = "mere";
	private String st14 = "opis";
	private String st15 = "mpc1";

	/**
	 * Order code in the form "NNNNN-YY", set by naloziZacetnePodatke to the next free code;
	 * UrediPotniNalog counts down from its number part, falling back to the text in et_sifra while
	 * it is still empty.
	 */
	String zadnja_sifra = "";

	@SuppressWarnings("serial")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sensor setup comes first; only the default accelerometer is looked up and the three
		// acceleration values are seeded so that current minus last is 0.
		super.onCreate(savedInstanceState);

		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		
		// Forces the default locale and pushes it into the base resources so strings and number
		// formats follow it; if that fails, the screen still loads and only a short
		// errOblikaStevil toast is shown.
		try {
			Locale locale = new Locale("sl_SI");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.errOblikaStevil), Toast.LENGTH_SHORT).show();
		}

		// Must exist before dodajPot or loadData add rows, because both append each inflated row
		// view here.
		vrstice = new ArrayList<View>();

		// The theme id stored in DataContainer is applied before setContentView so the inflated
		// layout picks it up. If reading or applying fails, the light theme is saved and applied
		// and the activity is recreated, so the next onCreate reads a valid id.
		try {
			int mThemeId = (int) (new DataContainer(this)).getInt("mThemeId");
			(new DataContainer(this)).saveInt("mThemeId",mThemeId);
			setTheme(mThemeId);
		} catch (Exception e) {
			(new DataContainer(this)).saveInt("mThemeId",R.style.AppTheme_Light);
			setTheme(R.style.AppTheme_Light);
			recreate();
		}

		// Large and extra-large screens use tab navigation in the action bar; smaller screens are
		// locked to portrait with standard navigation, and both use the same layout.
		if (isTablet(this)) {
			setContentView(R.layout.dodaj_potni_strosek);
			(getActionBar()).setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.dodaj_potni_strosek);
			(getActionBar()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		app_preferences = getSharedPreferences(PREFS_NAME, 0);

		// The "sett_zaslon" preference keeps the display on for as long as this window is shown.
		if (app_preferences.getBoolean("sett_zaslon", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Both leg lists are created here so that add and clear calls made before any load do not
		// hit null; loadData and novPotni later replace them with fresh lists.
		seznamPoti = new ArrayList<String>();
		seznamOpisov = new ArrayList<String>();

		st_poti = 0;

		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		
		jeZvok = app_preferences.getBoolean("jeZvok", true);

		// Brise prejsne poskuse vnosov
		SharedPreferences.Editor editor = app_preferences.edit();
		// Written with commit, which is synchronous, so the "zapisVBazo" key holds "napaka" before
		// anything else on this screen runs.
		editor.putString("zapisVBazo", "napaka");
		editor.commit();

		pe_ = app_preferences.getString("pe", "00");
		String naziv = app_preferences.getString("selComp", "");
		// Extracts the company name from a "|"-separated "selComp" value: text after the first
		// "|", then up to the next "|". Example: "A | Firm | City" gives tmpnaziv "Firm | City",
		// then "Firm |", then "Firm". With no second "|", indexOf returns -1, tmpnaziv2 becomes ""
		// and the subtitle falls back to tmpnaziv.
		String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1).trim();
		String tmpnaziv2 = tmpnaziv.substring(0, tmpnaziv.indexOf("|") + 1).trim();
		tmpnaziv2 = tmpnaziv2.replace("|", "").trim();

		// Names shorter than two characters are treated as not found, and the whole remainder
		// after the first "|" is shown instead, followed by the upper-cased user name.
		if (tmpnaziv2.length() < 2) {
			(getActionBar()).setSubtitle(Html.fromHtml("<font color=#FFFFFF>" + tmpnaziv + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase() + "</font>"));
		} else {
			(getActionBar()).setSubtitle(Html.fromHtml("<font color=#FFFFFF>" + tmpnaziv2 + " | " + getResources().getString(R.string.referent) + ": " + Str_user.toUpperCase() + "</font>"));
		}
		(getActionBar()).setTitle(Html.fromHtml("<font color=#FFFFFF>" + getResources().getString(R.string.potninalog) + "</font>"));

		(getActionBar()).setBackgroundDrawable(getResources().getDrawable(R.layout.background_header_light_brezroba_orange));

		// pridobivanje theme ID iz baze
		int mThemeId = (int) (new DataContainer(this)).getInt("mThemeId");
		// Framework ids of the action bar title and subtitle text views are resolved by name from
		// the system resources, then looked up in this window.
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		int action_bar_subtitleId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
		TextView view1 = (TextView) findViewById(actionBarTitleId);
		TextView view2 = (TextView) findViewById(action_bar_subtitleId);

		// Four background containers of the layout, fetched and held as final locals within
		// onCreate.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.soltetor_background0);
		final LinearLayout layout1 = (LinearLayout) findViewById(R.id.soltetor_background1);
		final LinearLayout layout2 = (LinearLayout) findViewById(R.id.soltetor_background2);
		final LinearLayout layout3 = (LinearLayout) findViewById(R.id.soltetor_background3);

		// Both branches apply the same stored theme id, once through this class and once through
		// the superclass.
		if ((new DataContainer(this)).getInt("mThemeId") == R.style.AppTheme_Dark) {
			//          Dark will be selected
			setTheme(mThemeId);
			super.setTheme(mThemeId);
		} else {

			//          Light will be selected
			setTheme(mThemeId);
			super.setTheme(mThemeId);
		}

		// Keeps the soft keyboard closed when the screen opens, even though the layout has edit
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Order matters: nalozi attaches listeners to the fields before naloziZacetnePodatke fills
		// them and starts its requests; the header caption row is then placed in its own
		// container, lin_lay_data, separate from the leg rows.
		nalozi();
		naloziZacetnePodatke();

		dodajHeaderVrstico();

		// The save button stays disabled and grey until dodajPot or a loadData response adds at
		// least one leg.
		final Button btn_shraniPotni = (Button) findViewById(R.id.btn_shraniPotni);
		btn_shraniPotni.setEnabled(false);
		btn_shraniPotni.setBackgroundResource(R.layout.background_light);


		// Fills the quantity field from the distance service, using the current from and to texts.
		Button btn_izracun = (Button)findViewById(R.id.btn_izracun);
		btn_izracun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				izracunRazdaljeWeb();
			}

		});

		// Adds the entered leg and immediately its return leg with from and to swapped; see
		// dodajPot.
		Button btn_obeSmeri = (Button)findViewById(R.id.btn_obeSmeri);
		btn_obeSmeri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dodajPot(true);
			}

		});

		// Tapping the code field opens a picker of earlier order codes rather than editing the
		// text.
		final EditText et_sifra = (EditText)findViewById(R.id.et_sifra);
		et_sifra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				UrediPotniNalog();
			}

		});

		// Loads the order whose code is typed in et_sifra; any exception from loadData is
		// swallowed, and the keyboard is then hidden using the focused view's window token.
		Button btn_load = (Button)findViewById(R.id.btn_load);
		btn_load.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					loadData(et_sifra.getText().toString());
				} catch (Exception e) {
				}


				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}

		});
	}

	/**
	 * Strips every leading '0' character and leaves the rest untouched. Examples: "00042" gives
	 * "42", "000" gives "" because the index runs to the string length, "042a" gives "42a", and
	 * null is returned as null.
	 */
	public String removeLeadingZeros(String str) {
        if (str != null) {
            char[] charArray = str.toCharArray();
            int index = 0;
            while (index < str.length() && charArray[index] == '0')
                ++index;
                
            if (index != 0)
                str = str.substring(index);
        }
        
        return str;
    }

	
	/**
	 * Offers a list of existing order codes to reopen. The number before '-' in zadnja_sifra, with
	 * leading zeros removed, is the starting point; codes are listed from it down to 1,
	 * zero-padded to five digits and carrying the same suffix. Example: "00012-24" lists
	 * "00012-24", "00011-24" down to "00001-24". A code without a '-' suffix, or whose number part
	 * is all zeros, opens nothing.
	 */
	private void UrediPotniNalog() {
		final EditText et_sifra = (EditText)findViewById(R.id.et_sifra);
				
		// Hides the keyboard first; this uses the focused view's window token.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		
		// zadnja_sifra is filled once from the typed code and then kept, so later calls count down
		// from the same starting code.
		if (zadnja_sifra.length()==0) {
			zadnja_sifra = et_sifra.getText().toString();
		}
		
		System.out.println("ŠIFRA1: " + zadnja_sifra.split("-")[0]);
		String x = zadnja_sifra.split("-")[0].toString().replaceAll("^0*", "");
		System.out.println("ŠIFRA2: " + removeLeadingZeros(x.trim()));
		System.out.println("ŠIFRA3: " + x.trim().replaceAll("^0+(?=\\d+$)", ""));
		
		// Returns before parseInt when the number part is empty, e.g. "00000-24", or when there is
		// nothing after '-'.
		if (x.trim().length() == 0 || zadnja_sifra.split("-").length < 2) {
			return;
		}
		int st_zadnje_sifre = Integer.parseInt(x.trim()) ;
		final ArrayList<String> seznamPotnihSifre = new ArrayList<String>();
		
		for (int i = st_zadnje_sifre; i > 0; i--) {
			seznamPotnihSifre.add(String.format("%05d", i) + "-" + zadnja_sifra.split("-")[1]);
		}
		
		// Array entries are shown in list order, so the newest code appears at the top of the
		// dialog.
		CharSequence colors[] = seznamPotnihSifre.toArray(new CharSequence[seznamPotnihSifre.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Izberite nalog za urejanje");
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	// The chosen code is written to the field first, then loaded. loadData replaces
            	// seznamPoti with an empty list before its requests finish, so the size check
            	// right after it normally sees 0 and greys the button; the response handler in
            	// loadData enables it again once legs arrive.
            	et_sifra.setText(seznamPotnihSifre.get(item));
            	
            	try {
					loadData(seznamPotnihSifre.get(item));
					
					Button btn_shraniPotni = (Button)findViewById(R.id.btn_shraniPotni);
					if ((seznamPoti.size())>0) {
						btn_shraniPotni.setEnabled(true);
						btn_shraniPotni.setBackgroundResource(R.layout.background_header_light_green);
					} else {
						btn_shraniPotni.setBackgroundResource(R.layout.background_light);
						btn_shraniPotni.setEnabled(false);
					}
				} catch (Exception e) {
				}
            }
        });
        
        AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Reopens a saved order by querying URLgetData twice: one request reads the header row from
	 * table potni_nalog to restore the dates, and the other reads the leg rows from potni_nalog_k
	 * ordered by pozicija. Before either request, the leg lists are replaced, the leg container is
	 * emptied and the total is zeroed, so a reload never mixes legs from two orders.
	 */
	private void loadData(String sifra) {
		final EditText et_datumod = (EditText)findViewById(R.id.et_datumod);
		final EditText et_datumdo = (EditText)findViewById(R.id.et_datumdo);
		final AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
		final AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);
		final EditText et_kolicina = (EditText)findViewById(R.id.et_kolicina);
		final EditText et_enota = (EditText)findViewById(R.id.et_enota);
		final EditText et_cena = (EditText)findViewById(R.id.et_cena);
		final EditText et_znesek = (EditText)findViewById(R.id.et_znesek);
		final EditText et_opis = (EditText)findViewById(R.id.et_opis);
		final EditText et_skupaj= (EditText)findViewById(R.id.et_skupaj);
		
		// Setting the AllCaps filter replaces any filters the fields had. The focus listeners
		// upper-case the text again on every focus change, so places typed here match the
		// upper-cased form stored in seznamPoti.
		et_odhod.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		et_prihod.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		et_odhod.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				et_odhod.setText(et_odhod.getText().toString().toUpperCase());
			}
		});
		
		et_prihod.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				et_prihod.setText(et_prihod.getText().toString().toUpperCase());
			}
		});
		
		seznamPoti = new ArrayList<String>();
		seznamOpisov= new ArrayList<String>();

		final LinearLayout lin_lay_podr = (LinearLayout) findViewById(R.id.lin_lay_data2);

		// SQL-like filter text is built into the URL; the quotes are percent-encoded with
		// Uri.encode and spaces are turned into %20 when the request is executed. min 0 and max
		// Integer.MAX_VALUE request every matching row.
		final String poizvedba = getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=dbxx&table=potni_nalog_k&min=" + 0 + "&max=" + Integer.MAX_VALUE + "&filter=sifr_1 like " + Uri.encode("'") + Uri.encode(sifra) + Uri.encode("'") + " AND pe = " + Uri.encode("'") + pe_ + Uri.encode("'") + " ORDER BY pozicija asc";
		// Header query matching potni_stdo exactly, whereas the leg query matches sifr_1 with
		// like.
		final String poizvedbaDatum = getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=dbxx&table=potni_nalog&min=" + 0 + "&max=" + Integer.MAX_VALUE + "&filter=potni_stdo=" + Uri.encode("'") + Uri.encode(sifra) + Uri.encode("'") + " AND potni_pe like " + Uri.encode("'") + pe_ + Uri.encode("'") + " ORDER BY potni_stdo asc";

		lin_lay_podr.removeAllViews();

		skupajKM = 0.00;

		Asyncer Asyncer = new Asyncer(){
			public void onPostExecute(String result_prejeti_datum) {
				// "error." means no connection; a body of exactly "null" (any case) means no
				// header row and leaves the dates as they are. Otherwise only the first row's
				// potni_od and potni_do are used, with HTML such as bold tags stripped by
				// Html.fromHtml.
				if (result_prejeti_datum.contains("error.")) {
					Toast.makeText(NovPotniNalog.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				} else {
					if (!(result_prejeti_datum.equalsIgnoreCase("null"))) {
						Parser strc2 = new Parser();
						strc2.returnCaptionsJSON(result_prejeti_datum);
						// Relies on each row from returnContentNoFilterJSON being ordered like the
						// field names from returnFieldsJSON, so indexOf on a column name selects
						// that column in a row.
						ArrayList<String> potniFields = strc2.returnFieldsJSON(result_prejeti_datum);
						ArrayList<ArrayList<String>> potniData = new ArrayList<ArrayList<String>>();

						potniData.addAll(potniData.size(), strc2.returnContentNoFilterJSON(result_prejeti_datum));
						
						final String od_ = Html.fromHtml(potniData.get(0).get(potniFields.indexOf("potni_od")).trim()).toString();
						final String do_ = Html.fromHtml(potniData.get(0).get(potniFields.indexOf("potni_do")).trim()).toString();
						final int numPotnih = potniData.size();

						et_datumod.setText(od_);
						et_datumdo.setText(do_);
					}
				}

			}
		};

		final Asyncer Asyncer2 = new Asyncer(){
			public void onPostExecute(String result_prejeti_racun) {
				System.out.println("result_prejeti_racun: " + poizvedba);
				System.out.println("result_prejeti_racun: " + result_prejeti_racun);

				// Same error and "null" handling as the header request; each returned row becomes
				// one leg.
				if (result_prejeti_racun.contains("error.")) {
					Toast.makeText(NovPotniNalog.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				} else {
					if (!(result_prejeti_racun.equalsIgnoreCase("null"))) {
						Parser strc2 = new Parser();
						strc2.returnCaptionsJSON(result_prejeti_racun);
						ArrayList<String> potniFields = strc2.returnFieldsJSON(result_prejeti_racun);
						ArrayList<ArrayList<String>> potniData = new ArrayList<ArrayList<String>>();

						potniData.addAll(potniData.size(), strc2.returnContentNoFilterJSON(result_prejeti_racun));
						final int numPotnih = potniData.size();

						for (int i = 0; i < numPotnih; i++) {
							final String odhod = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st7)).trim()).toString();
							final String prihod = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st8)).trim()).toString();
							final String kolicina = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st12)).trim()).toString();
							final String enota = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st13)).trim()).toString();
							final String znesek = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st9)).trim()).toString();
							final String opis = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st14)).trim()).toString();
							final String cena = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st15)).trim()).toString();

							// Builds the same key format dodajPot uses, with places upper-cased
							// and decimal commas turned into dots. Example: from "a", to "b",
							// quantity "55,2", unit "km", price "0,18", amount "9,94" give
							// "A;B;55.2;km;0.18;9.94;". Row click handlers rebuild this exact
							// string from the row's cells to find the entry again.
							seznamPoti.add(odhod.toUpperCase() + ";" + prihod.toUpperCase() + ";" + kolicina.replace(",", ".") + ";" + enota + ";" + cena.replace(",", ".") + ";" + znesek.replace(",", ".") + ";");
							seznamOpisov.add(opis);
							// Total adds the row's amount after the comma-to-dot conversion; an
							// amount that Double.parseDouble cannot read throws here.
							skupajKM = skupajKM + Double.parseDouble(znesek.replace(",", "."));

							// Each leg gets a freshly inflated six-column row, recorded in vrstice
							// and filled with the same values stored in the key.
							View v1 = getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
							vrstice.add(v1);
							final TableRow tr_vrstica1 = (TableRow) v1.findViewById(R.id.tr_vrstica);
							final LinearLayout linVrstica = (LinearLayout) v1.findViewById(R.id.linVrstica);
							final TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
							final TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
							final TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
							final TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
							final TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
							final TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);

							tv1_.setText(Html.fromHtml("<b>" + odhod.toUpperCase() + "</b>"));
							tv2_.setText(Html.fromHtml("<b>" + prihod.toUpperCase() + "</b>"));
							tv3_.setText(Html.fromHtml("<b>" + kolicina.replace(",", ".") + "</b>"));
							tv4_.setText(Html.fromHtml("<b>" + enota + "</b>"));
							tv5_.setText(Html.fromHtml("<b>" + cena.replace(",", ".") + "</b>"));
							tv6_.setText(Html.fromHtml("<b>" + znesek.replace(",", ".") + "</b>"));
							
							tv1_.setGravity(Gravity.CENTER);
							tv2_.setGravity(Gravity.CENTER);
							tv3_.setGravity(Gravity.CENTER);
							tv4_.setGravity(Gravity.CENTER);
							tv5_.setGravity(Gravity.CENTER);
							tv6_.setGravity(Gravity.CENTER);

							tv1_.setTextColor(Color.BLACK);
							tv2_.setTextColor(Color.BLACK);
							tv3_.setTextColor(Color.BLACK);
							tv4_.setTextColor(Color.BLACK);
							tv5_.setTextColor(Color.BLACK);
							tv6_.setTextColor(Color.BLACK);

							// A failure to attach the row is ignored, so the leg stays in the
							// lists even if no row is shown.
							try { 
								lin_lay_podr.addView(v1);
							} catch (Exception e) {}

							// Scrolling is posted so it runs after the layout has measured the new
							// row and reaches the true bottom.
							final ScrollView scrl = (ScrollView) findViewById(R.id.scrl);
							scrl.post(new Runnable() 
							{   
								public void run() 
								{       
									scrl.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});

							// The route map is reloaded for each leg, so the last leg's route is
							// what stays on screen.
							loadMap(odhod, prihod);

							// Entry fields are cleared after every loaded leg, leaving the unit
							// and price fields as they were.
							et_odhod.setText("");
							et_prihod.setText("");

							et_kolicina.setText("");
							et_znesek.setText("");
							et_opis.setText("");

							et_skupaj.setText(String.format("%.2f", skupajKM) + " €");
							et_odhod.requestFocus();

							// After a leg has just been added the list is never empty, so the
							// button ends up enabled and green.
							Button btn_shraniPotni = (Button)findViewById(R.id.btn_shraniPotni);
							btn_shraniPotni.setEnabled(true);

							if ((seznamPoti.size()) == 0) {
								btn_shraniPotni.setBackgroundResource(R.layout.background_header_light_orange);
							}
							if ((seznamPoti.size()) > 0) {
								btn_shraniPotni.setEnabled(true);
								btn_shraniPotni.setBackgroundResource(R.layout.background_header_light_green);
							}
							final int i1 = st_poti;

							// Tapping a row moves its leg back into the entry fields for editing.
							// The key is rebuilt from the row's cell texts; if several legs are
							// identical, the first matching entry is removed. The description is
							// removed using the index looked up while the route entry is still
							// present, because removing the route first would shift the indexes.
							// Count and total are reduced, the add button is rebound to
							// dodajPot(false), and the same listener is reattached to the row.
							v1.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										final TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
										final TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
										final TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
										final TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
										final TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
										final TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);

										final String tren = tv1_.getText().toString() + ";" + tv2_.getText().toString() + ";" + tv3_.getText().toString().replace(",", ".") + ";" + tv4_.getText().toString() + ";" + tv5_.getText().toString().replace(",", ".") + ";" + tv6_.getText().toString().replace(",", ".") + ";";

										final int index = seznamPoti.indexOf(tren);
										final String[] podatki = seznamPoti.get(seznamPoti.indexOf(tren)).split(";");

										// Must run before the seznamPoti removal on the next
										// statement, since its index is taken from seznamPoti.
										final String opisTren = seznamOpisov.remove(seznamPoti.indexOf(tren));
										seznamPoti.remove(seznamPoti.indexOf(tren));

										v.setVisibility(View.GONE);

										st_poti = st_poti - 1;

										skupajKM = skupajKM - Double.parseDouble(tv6_.getText().toString().replace(",", "."));

										et_odhod.setText(podatki[0]);
										et_prihod.setText(podatki[1]);
										et_kolicina.setText(podatki[2]);
										et_enota.setText(podatki[3]);
										et_cena.setText(podatki[4]);
										et_znesek.setText(podatki[5]);
										et_opis.setText(opisTren);

										Button btn_dodajPot = (Button)findViewById(R.id.btn_dodajPot);
										btn_dodajPot.setOnClickListener(new View.OnClickListener() {
											public void onClick(View arg0) {
												dodajPot(false);
											}
										});

										v1.setOnClickListener(this);
									} catch (Exception e) {}

								}

							});

							// Long-pressing a row asks for confirmation in a dialog that cannot be
							// cancelled by tapping outside it. On OK, the description and route
							// entry are removed in that order for the same index reason, the row
							// is hidden, and the count, total and total field are reduced;
							// returning true stops the long press from also firing the click.
							v1.setOnLongClickListener(new View.OnLongClickListener() {
								public boolean onLongClick(View v) {
									try {
										final TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
										final TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
										final TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
										final TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
										final TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
										final TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);

										final String tren = tv1_.getText().toString() + ";" + tv2_.getText().toString() + ";" + tv3_.getText().toString().replace(",", ".") + ";" + tv4_.getText().toString() + ";" + tv5_.getText().toString().replace(",", ".") + ";" + tv6_.getText().toString().replace(",", ".") + ";" ;

										AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(NovPotniNalog.this);
										builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
										builderOPOZORILO.setCancelable(false);
										builderOPOZORILO.setMessage(Html.fromHtml("Ali ste prepričani da želite izbrisati potni strošek (" + tv1_.getText().toString() + " - " + tv2_.getText().toString() + ") ?"));
										builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {		
											public void onClick(DialogInterface dialog, int which) {
												seznamOpisov.remove(seznamPoti.indexOf(tren));
												seznamPoti.remove(seznamPoti.indexOf(tren));
												v1.setVisibility(View.GONE);

												st_poti = st_poti - 1;

												skupajKM = skupajKM - Double.parseDouble(tv6_.getText().toString().replace(",", "."));
												// Total is reformatted with two decimals and a
												// decimal comma turned into a dot before the euro
												// sign.
												et_skupaj.setText(String.format("%.2f", skupajKM).replace(",", ".") + " €");

												dialog.dismiss();					
											}

										});
										builderOPOZORILO.setNegativeButton(getResources().getString(R.string.preklici), new DialogInterface.OnClickListener() {		
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();					
											}
										});

										AlertDialog alertDialog2 = builderOPOZORILO.create();
										alertDialog2.show();
									} catch (Exception e) {}					

									return true;
								}

							});
							st_poti = st_poti + 1;
						}


					}
				}
			}
		};

		// Both requests are started one after the other; each handler only touches its own fields,
		// so neither depends on the other finishing first. Spaces in the URL are converted to %20
		// here.
		Asyncer.execute(poizvedbaDatum.replace(" ", "%20"));		
		Asyncer2.execute(poizvedba.replace(" ", "%20"));		
	}

	/**
	 * Asks the distance service at URLdistanceMatrix for a driving distance between the entered
	 * places. The reply is scanned with returnMatches for "<text>NUMBER km</text>"; the first
	 * match has its tags and " km" removed and is written to the quantity field with two decimals
	 * and a dot. Example: "<text>123.4 km</text>" gives "123.40". When nothing matches, get(0)
	 * throws and the user is asked to enter both places.
	 */
	private void izracunRazdaljeWeb() {
		AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
		AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);

		String url = getResources().getString(R.string.URLdistanceMatrix) + "?origins=" + Uri.encode(et_odhod.getText().toString()) + "&destinations=" + Uri.encode(et_prihod.getText().toString()) + "&mode=driving&sensor=false";

		Asyncer Asyncer = new Asyncer(){
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(NovPotniNalog.this, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
				} else {
					try {
						Parser strc2 = new Parser();
						ArrayList<String> meitve_tmp2 = strc2.returnMatches(result, "<text>[0-9.]+ km</text>");

						String km = meitve_tmp2.get(0).replace("<text>", "").replace("</text>", "").replace(" km", "");

						EditText et_kolicina = (EditText)findViewById(R.id.et_kolicina);
						et_kolicina.setText(String.format("%.2f", Double.parseDouble(km)).toString().replace(",", "."));
					} catch (Exception e) {
						Toast.makeText(NovPotniNalog.this, "Prosimo vnesite kraj prihoda in odhoda!", Toast.LENGTH_LONG).show();
					}
				}

			}
		};

		Asyncer.execute(url.replace(" ", "%20"));
	}

	/**
	 * Fills a blank form: starts a location lookup that fills address, post code and post; sets
	 * both dates to now; builds the status list; and starts requests for the next order code, the
	 * employee list and the list of places. The place fields get listeners that fetch a stored
	 * distance once both ends are chosen. novPotni calls this again after clearing, so every
	 * listener is set anew and every request repeats.
	 */
	private void naloziZacetnePodatke() {

		final AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
		final AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);

		getLocation(null,true);

		EditText et_datumod = (EditText)findViewById(R.id.et_datumod);
		EditText et_datumdo = (EditText)findViewById(R.id.et_datumdo);

		final Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		String formattedDate2 = df2.format(c.getTime());

		// Both dates start at the current moment in the yyyy-MM-dd HH:mm:ss form, the same form
		// the date pickers write.
		et_datumod.setText(formattedDate2);
		et_datumdo.setText(formattedDate2);

		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		// Reduces "selYear_full" to two digits: "2024" gives "24". The default "0" is shorter than
		// four characters and is kept as "0".
		String selYear_str = app_preferences.getString("selYear_full", "0");
		if (selYear_str.length() >= 4)
			selYear_str = selYear_str.substring(2, 4);

		SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
		String formattedDate21 = df1.format(c.getTime()).substring(2);

		// URL with f=1 is built and only written to the log, with the password replaced by ***.
		String poizvedba = getResources().getString(R.string.URLpotniNalogi) + "?" +
				"UserName=" + Uri.encode(Str_user) + 
				"&Password=" + Uri.encode(Str_pass) +
				"&licenceID=" + app_preferences.getString("licence", "") +
				"&f=" + 1 + 
				"&potni_pe=" + app_preferences.getString("pe", "00") + 
				"&potni_leto=" + selYear_str;

		// The password is masked in the log output
		System.out.println("URL POTNI = " + poizvedba.replace("&Password=" + Uri.encode(Str_pass), "&Password=***"));

		// Fixed status list; shraniPotniNalog sends the text before the first space as potni_ozna,
		// so the four items send "AP", "A", "AZ" and "ST".
		ArrayList<String> statusi = new ArrayList<String>();
		statusi.add("AP (ažuriran+tiskan)");
		statusi.add("A (ažuriran)");
		statusi.add("AZ (ažuriran+tiskan+zaključen)");
		statusi.add("ST (storniran)");
		Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, statusi);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(dataAdapter);

		// Finds the highest existing code for the year: potni_stdo like "%-YY" within this unit,
		// sorted descending, at most 1000 rows. Because codes are zero-padded to five digits,
		// descending text order is also descending numeric order.
		String poizvedbaZadnjiId = getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=dbxx&table=potni_nalog&min=0&max=1000&filter=potni_stdo like " + Uri.encode("'%") + "-" + selYear_str + Uri.encode("'") + " AND potni_pe = " + Uri.encode("'") + app_preferences.getString("pe", "00") + Uri.encode("'") + " ORDER BY potni_stdo desc ";
		System.out.println("POtni url = " + poizvedbaZadnjiId.replace(" ", "%20"));
		
		Asyncer Asyncer = new Asyncer(){
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(NovPotniNalog.this, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
				} else {
					Parser strc2 = new Parser();
					strc2.returnCaptionsJSON(result);
					ArrayList<String> potniFields = strc2.returnFieldsJSON(result);
					ArrayList<ArrayList<String>> potniData = strc2.returnContentNoFilterJSON(result);
					// Without any order yet for the year, the handler returns and the code field
					// stays as it was.
					if (potniData.isEmpty()) {
						return;
					}

					// Bold tags are removed, the number before '-' is incremented and padded
					// again. Example: "00041-24" gives 41, then 42, then "00042-24", which goes to
					// both the code field and zadnja_sifra.
					String zadID = potniData.get(0).get(potniFields.indexOf("potni_stdo")).replace("<b>", "").replace("</b>", "");
					int zad = Integer.valueOf(zadID.split("-")[0].toString());
					zad = zad + 1;
					String nasl = String.format("%05d", zad) + "-" + zadID.split("-")[1];
					EditText et_sifra = (EditText)findViewById(R.id.et_sifra);
					et_sifra.setText(nasl);
					zadnja_sifra = nasl;
				}
			}
		};

		Asyncer.execute(poizvedbaZadnjiId.replace(" ", "%20"));


		//izvlačenje vseh imen
		String poizvedba_zaposleni = getResources().getString(R.string.URLpotniNalogi) + "?" +
				"UserName=" + Uri.encode(Str_user) + 
				"&Password=" + Uri.encode(Str_pass) +
				"&licenceID=" + app_preferences.getString("licence", "") +
				"&f=" + 3 + 
				"&potni_pe=" + app_preferences.getString("pe", "00") +
				"&potni_leto=" + selYear_str;

		Asyncer Asyncer1 = new Asyncer(){
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(NovPotniNalog.this, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
				} else {
					String[] podatki = result.split("<br />");
					ArrayList<String> zaposleni = new ArrayList<String>();
					for (int i = 0; i < podatki.length; i++) {
						zaposleni.add(podatki[i].replace("<br />", ""));
					}

					Spinner spinner_zaposleni = (Spinner) findViewById(R.id.spinner_zaposleni);
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(NovPotniNalog.this,
							R.layout.spinner_item, zaposleni);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_zaposleni.setAdapter(dataAdapter);
				}
			}
		};

		Asyncer1.execute(poizvedba_zaposleni.replace(" ", "%20"));

		//izvlačenje seznama krajev od

		String poizvedba_kraji_od = getResources().getString(R.string.URLpotniNalogi) + "?" +
				"UserName=" + Uri.encode(Str_user) + 
				"&Password=" + Uri.encode(Str_pass) +
				"&licenceID=" + app_preferences.getString("licence", "") +
				"&f=" + 5 + 
				"&potni_pe=" + app_preferences.getString("pe", "00") + 
				"&potni_leto=" + selYear_str+
				"&oddo=" + "od";

		Asyncer Asyncer2 = new Asyncer(){
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(NovPotniNalog.this, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
				} else {
					String[] podatki = result.split("<br />");
					ArrayList<String> kraji = new ArrayList<String>();
					for (int i = 0; i < podatki.length; i++) {
						kraji.add(podatki[i].replace("<br />", ""));
					}

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(NovPotniNalog.this,
							android.R.layout.simple_spinner_dropdown_item, kraji);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					et_odhod.setAdapter(dataAdapter);

					ArrayAdapter<String> dataAdapter_do = new ArrayAdapter<String>(NovPotniNalog.this,
							android.R.layout.simple_spinner_dropdown_item, kraji);
					dataAdapter_do.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					et_prihod.setAdapter(dataAdapter_do);
				}
			}
		};

		Asyncer2.execute(poizvedba_kraji_od.replace(" ", "%20"));

		// Tapping either place field clears it, so a new place can be typed or picked without
		// deleting by hand.
		et_prihod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				et_prihod.setText("");
			}

		});

		et_odhod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				et_odhod.setText("");
			}

		});

		// Pressing the keyboard action or picking a suggestion in either place field asks the
		// server for the stored distance between the current two texts; returning true consumes
		// the editor action, and any exception is ignored.
		et_prihod.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					dobiRazdaljo(et_odhod.getText().toString(), et_prihod.getText().toString());
				} catch (Exception e) {}

				return true;
			}
		});
		
		et_prihod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
		        try {
					dobiRazdaljo(et_odhod.getText().toString(), et_prihod.getText().toString());
				} catch (Exception e) {}
		    }
		});

		
		et_odhod.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					dobiRazdaljo(et_odhod.getText().toString(), et_prihod.getText().toString());
				} catch (Exception e) {}

				return true;
			}
		});

		et_odhod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
		        try {
					dobiRazdaljo(et_odhod.getText().toString(), et_prihod.getText().toString());
				} catch (Exception e) {}
		    }
		});

	}

	/**
	 * Requests the stored distance (f=4) between two places and writes the raw reply into the
	 * quantity field, which triggers the quantity watcher to recompute the amount. The place names
	 * are appended without Uri.encode; only spaces become %20 at execute time.
	 */
	private void dobiRazdaljo(final String od_, final String do_) {
		String poizvedba_razdalja = getResources().getString(R.string.URLpotniNalogi) + "?" +
				"UserName=" + Uri.encode(Str_user) + 
				"&Password=" + Uri.encode(Str_pass) +
				"&licenceID=" + app_preferences.getString("licence", "") +
				"&f=" + 4 + 
				"&potni_pe=" + app_preferences.getString("pe", "00") + 
				"&potni_od=" + od_+
				"&potni_do=" + do_;

		Asyncer Asyncer = new Asyncer(){
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(NovPotniNalog.this, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
				} else {
					EditText et_kolicina = (EditText)findViewById(R.id.et_kolicina);
					et_kolicina.setText(result);
				}
			}
		};

		Asyncer.execute(poizvedba_razdalja.replace(" ", "%20"));


	}

	/**
	 * Wires the save, date, quantity, location, add and directions controls. Field references are
	 * captured as finals so the listeners can reach them after this method returns.
	 */
	private void nalozi() {
		Button btn_mojaLokOD = (Button)findViewById(R.id.btn_mojaLokOD);
		Button btn_mojaLokDO = (Button)findViewById(R.id.btn_mojaLokDO);

		Button btn_dodajPot = (Button)findViewById(R.id.btn_dodajPot);
		Button btn_shraniPotni = (Button)findViewById(R.id.btn_shraniPotni);

		final AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
		final AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);

		final EditText et_kolicina = (EditText)findViewById(R.id.et_kolicina);
		final EditText et_znesek = (EditText)findViewById(R.id.et_znesek);
		final EditText et_cena = (EditText)findViewById(R.id.et_cena);

		final EditText et_datumod = (EditText)findViewById(R.id.et_datumod);
		final EditText et_datumdo = (EditText)findViewById(R.id.et_datumdo);

		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		final SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		btn_shraniPotni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				shraniPotniNalog();
			}

		});

		// Picking a start date writes the day to both date fields. Calendar.getInstance followed
		// by set(year, month, day) keeps the current time of day, so the result reads like
		// "yyyy-MM-dd HH:mm:ss" with today's clock time.
		et_datumod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Calendar newCalendar = Calendar.getInstance();

				//ko izberemo datum
				DatePickerDialog fromDatePickerDialog = new DatePickerDialog(NovPotniNalog.this, new OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						et_datumod.setText(df2.format(newDate.getTime()));
						et_datumdo.setText(df2.format(newDate.getTime()));
					}
				},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
				fromDatePickerDialog.show();
			}

		});

		// End-date picker changes only the end date, using the same format and the same kept time
		// of day.
		et_datumdo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Calendar newCalendar = Calendar.getInstance();

				DatePickerDialog toDatePickerDialog = new DatePickerDialog(NovPotniNalog.this, new OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						et_datumdo.setText(df2.format(newDate.getTime()));
					}

				},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
				toDatePickerDialog.show();
			}

		});

		// Amount is recalculated only when the quantity text changes: quantity times price, the
		// price with a decimal comma turned into a dot. Example: 55.2 × 0.18 = 9.936, written as
		// "9.94" in the default locale's format. A quantity with a comma, or an empty field, fails
		// to parse and leaves the amount as it was; changing only the price does not recompute it.
		et_kolicina.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				try {
					double kolicina = Double.parseDouble(et_kolicina.getText().toString());
					double znesek = Double.parseDouble(et_cena.getText().toString().replace(",", ".")) * kolicina;

					et_znesek.setText(String.format("%.2f", znesek));
				} catch (Exception e) {}
			}

			public void afterTextChanged(Editable arg0) {}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}});

		// Gumb "lokacija" pri FROM
		btn_mojaLokOD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					// Fills the from field with the city of the current position; any error leaves
					// the field unchanged.
					getLocation(et_odhod,false);
				} catch (Exception e) {
				}
			}

		});

		// Gumb "lokacija" pri TO
		btn_mojaLokDO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					getLocation(et_prihod,false);
				} catch (Exception e) {
				}
			}

		});

		// Dodajanje 
		btn_dodajPot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Default action of the add button; row click handlers later rebind it to the same
				// call.
				dodajPot(false);
			}
		});

		// Directions icon shows the route map only when both place fields have text; otherwise a
		// toast asks for the missing data.
		ImageView imv_directions = (ImageView)findViewById(R.id.imv_directions);
		imv_directions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
				AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);
				ImageView view = (ImageView)findViewById(R.id.imv_directions);

				if ((et_odhod.getText().toString().length() > 0) && (et_prihod.getText().toString().length() > 0)) {
					loadMap(et_odhod.getText().toString(), et_prihod.getText().toString());
				} else {
					Toast.makeText(NovPotniNalog.this, "Prosimo vnesite manjkajoče podatke", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Sends the whole order to URLpotniNalogi with f=2. The legs are joined as each URL-encoded
	 * key followed by an encoded "#", and the descriptions the same way in the same order, so the
	 * server can pair them by position. The total comes from et_skupaj with " €" removed and a
	 * comma turned into a dot, and the status is the spinner text before its first space.
	 */
	private void shraniPotniNalog() {
		EditText et_sifra = (EditText)findViewById(R.id.et_sifra);
		EditText et_datumod = (EditText)findViewById(R.id.et_datumod);
		EditText et_datumdo = (EditText)findViewById(R.id.et_datumdo);
		Spinner spinner_zaposleni = (Spinner)findViewById(R.id.spinner_zaposleni);
		EditText et_naslov = (EditText)findViewById(R.id.et_naslov);
		EditText et_postnast = (EditText)findViewById(R.id.et_postnast);
		EditText et_posta = (EditText)findViewById(R.id.et_posta);
		AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
		AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);
		EditText et_kolicina = (EditText)findViewById(R.id.et_kolicina);
		EditText et_enota = (EditText)findViewById(R.id.et_enota);
		EditText et_cena = (EditText)findViewById(R.id.et_cena);
		EditText et_znesek = (EditText)findViewById(R.id.et_znesek);
		EditText et_skupaj= (EditText)findViewById(R.id.et_skupaj);
		EditText et_opis= (EditText)findViewById(R.id.et_opis);
		EditText et_placano = (EditText)findViewById(R.id.et_placano);
		EditText et_neplacano = (EditText)findViewById(R.id.et_neplacano);
		Spinner spinner1 = (Spinner)findViewById(R.id.spinner1);

		// Each piece is encoded separately, so ';' inside a key and the '#' separator arrive
		// percent-encoded. Example: two legs give "ENC(A;B;...)%23ENC(B;A;...)%23", with a
		// trailing separator after the last leg.
		String postavke = "";
		for (int i = 0; i < seznamPoti.size(); i++) {
			postavke = postavke + Uri.encode(seznamPoti.get(i)) + Uri.encode("#");
		}
		String opisi = "";
		for (int i = 0; i < seznamOpisov.size(); i++) {
			opisi = opisi + Uri.encode(seznamOpisov.get(i)) + Uri.encode("#");
		}

		String poizvedba = getResources().getString(R.string.URLpotniNalogi) + "?"+
				"UserName=" + Uri.encode(Str_user) + 
				"&Password=" + Uri.encode(Str_pass) +
				"&licenceID=" + app_preferences.getString("licence", "") +
				"&f=" + 2 + 
				"&potni_pe=" + app_preferences.getString("pe", "00") +
				"&potni_stdo=" + et_sifra.getText().toString() +
				"&potni_sifr=" + "" +
				"&potni_nazi_1=" + Uri.encode(spinner_zaposleni.getSelectedItem().toString()) + 
				"&potni_nasl=" + Uri.encode(et_naslov.getText().toString()) + 
				"&potni_ptts=" + Uri.encode(et_postnast.getText().toString()) +
				"&potni_ptti=" + Uri.encode(et_posta.getText().toString()) +
				"&potni_referent=" + Uri.encode(app_preferences.getString("pass_nazi_1", "")) +
				"&potni_opis=" + opisi.replace(" ", "%20") +
				"&potni_od=" + et_datumod.getText().toString()+
				"&potni_do=" + et_datumdo.getText().toString() +
				"&potni_znesek=" + et_skupaj.getText().toString().replace(",", ".").replace(" €", "") + 
				"&potni_plac=" + et_placano.getText().toString() +
				"&potni_nepl=" + et_neplacano.getText().toString() +
				"&potni_ozna=" + spinner1.getSelectedItem().toString().substring(0, spinner1.getSelectedItem().toString().indexOf(" ")).trim() +
				"&potni_postavke=" + postavke;

		Asyncer Asyncer1 = new Asyncer(){
			@SuppressWarnings("deprecation")
			public void onPostExecute(String result) {
				// Any reply containing "11" counts as saved and resets the form through
				// novPotni(true); any other reply is shown inside the error toast.
				if (result.contains("error.")) {
					Toast.makeText(NovPotniNalog.this, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
				} else {
					if (result.contains("11")) {
						Toast.makeText(NovPotniNalog.this, "Potni nalog je bil uspešno shranjen.", Toast.LENGTH_SHORT).show();

						novPotni(true);
					} else {
						Toast.makeText(NovPotniNalog.this, "Napaka pri shranjevanju potnega naloga. (" + result + ")", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		Asyncer1.execute(poizvedba.replace(" ", "%20"));
	}

	/**
	 * With legs listed and shrani false, the form is kept and a warning is shown whose negative
	 * button discards it through novPotni(true). Otherwise every field is cleared (unit back to
	 * "km"), the lists, rows, total and count are reset, fresh defaults and the next code are
	 * fetched, the save button is greyed, the map is hidden and the directions icon is shown
	 * again.
	 */
	private void novPotni(final boolean shrani) {
		if ((seznamPoti.size() != 0) && (shrani == false)) {
			AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(this);
			builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
			builderOPOZORILO.setCancelable(false);
			builderOPOZORILO.setMessage(Html.fromHtml("Trenutni potni nalog ni shranjen, najprej zaključite trenutni nalog."));
			builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}

			});
			builderOPOZORILO.setNegativeButton(getResources().getString(R.string.nov), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					novPotni(true);
				}
			});

			AlertDialog alertDialog2 = builderOPOZORILO.create();
			alertDialog2.show();
		} else {

			EditText et_sifra = (EditText)findViewById(R.id.et_sifra);
			EditText et_datumod = (EditText)findViewById(R.id.et_datumod);
			EditText et_datumdo = (EditText)findViewById(R.id.et_datumdo);
			Spinner spinner_zaposleni = (Spinner)findViewById(R.id.spinner_zaposleni);
			EditText et_naslov = (EditText)findViewById(R.id.et_naslov);
			EditText et_postnast = (EditText)findViewById(R.id.et_postnast);
			EditText et_posta = (EditText)findViewById(R.id.et_posta);
			AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
			AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);
			EditText et_kolicina = (EditText)findViewById(R.id.et_kolicina);
			EditText et_enota = (EditText)findViewById(R.id.et_enota);
			EditText et_cena = (EditText)findViewById(R.id.et_cena);
			EditText et_znesek = (EditText)findViewById(R.id.et_znesek);
			EditText et_skupaj= (EditText)findViewById(R.id.et_skupaj);
			EditText et_opis = (EditText)findViewById(R.id.et_opis);
			EditText et_placano = (EditText)findViewById(R.id.et_placano);
			EditText et_neplacano = (EditText)findViewById(R.id.et_neplacano);

			et_sifra.setText("");
			et_datumdo.setText("");
			et_datumod.setText("");
			et_naslov.setText("");
			et_postnast.setText("");
			et_posta.setText("");
			et_odhod.setText("");
			et_prihod.setText("");
			et_kolicina.setText("");
			et_znesek.setText("");
			et_skupaj.setText("");
			et_enota.setText("km");
			et_opis.setText("");
			et_placano.setText("");
			et_neplacano.setText("");

			seznamPoti.clear();
			// Lists are cleared and then replaced, so any list captured before this call is empty
			// as well.
			seznamPoti = new ArrayList<String>();

			seznamOpisov.clear();
			seznamOpisov = new ArrayList<String>();

			vrstice.clear();
			vrstice = new ArrayList<View>();

			skupajKM = 0.00;
			st_poti = 0;

			// Called before the rows are removed; its requests finish later, so the removal and
			// button reset below happen first.
			naloziZacetnePodatke();

			final LinearLayout lin_lay_podr = (LinearLayout) findViewById(R.id.lin_lay_data2);
			lin_lay_podr.removeAllViews();

			Button btn_shraniPotni = (Button)findViewById(R.id.btn_shraniPotni);
			btn_shraniPotni.setEnabled(false);
			btn_shraniPotni.setBackgroundResource(R.layout.background_light);

			WebView mapa = (WebView)findViewById(R.id.www_zemljevid);
			mapa.setVisibility(View.GONE);

			ImageView imv_directions = (ImageView)findViewById(R.id.imv_directions);
			imv_directions.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * seznamPoti and seznamOpisov must stay index-aligned: entry i of seznamOpisov is the
	 * description of leg i in seznamPoti. vrstice holds the inflated row views.
	 */
	private ArrayList<String> seznamPoti;
	private ArrayList<String> seznamOpisov;
	ArrayList<View> vrstice;
	/**
	 * Adds the leg in the entry fields when all seven fields (from, to, quantity, unit, price,
	 * amount, description) have text; otherwise a toast is shown and each empty field gets a red
	 * border. Borders are reset first, so red marks from an earlier failed try disappear once
	 * fixed. With obeSmeri, the return leg is added through a nested call after swapping from and
	 * to.
	 */
	private void dodajPot(boolean obeSmeri) {
		EditText et_sifra = (EditText)findViewById(R.id.et_sifra);
		EditText et_datumod = (EditText)findViewById(R.id.et_datumod);
		EditText et_datumdo = (EditText)findViewById(R.id.et_datumdo);
		Spinner spinner_zaposleni = (Spinner)findViewById(R.id.spinner_zaposleni);
		EditText et_naslov = (EditText)findViewById(R.id.et_naslov);
		EditText et_postnast = (EditText)findViewById(R.id.et_postnast);
		EditText et_posta = (EditText)findViewById(R.id.et_posta);
		AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
		AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);
		EditText et_kolicina = (EditText)findViewById(R.id.et_kolicina);
		EditText et_enota = (EditText)findViewById(R.id.et_enota);
		EditText et_cena = (EditText)findViewById(R.id.et_cena);
		EditText et_znesek = (EditText)findViewById(R.id.et_znesek);
		EditText et_opis = (EditText)findViewById(R.id.et_opis);
		EditText et_skupaj= (EditText)findViewById(R.id.et_skupaj);

		final View v1 = getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
		final TableRow tr_vrstica1 = (TableRow) v1.findViewById(R.id.tr_vrstica);
		final LinearLayout linVrstica = (LinearLayout) v1.findViewById(R.id.linVrstica);

		final LinearLayout lin_lay_podr = (LinearLayout) findViewById(R.id.lin_lay_data2);


		// Tablets style the TableRow and phones the LinearLayout of the row; both themes use the
		// same background.
		if (isTablet(this)) {
			if ((new DataContainer(this)).getInt("mThemeId") == R.style.AppTheme_Dark) {
				//          Dark will be selected
				tr_vrstica1.setBackgroundResource(R.layout.background_light);
			} else {
				//          Light will be selected
				tr_vrstica1.setBackgroundResource(R.layout.background_light);
			}
		} else {
			if ((new DataContainer(this)).getInt("mThemeId") == R.style.AppTheme_Dark) {
				//          Dark will be selected
				linVrstica.setBackgroundResource(R.layout.background_light);
			} else {
				//          Light will be selected
				linVrstica.setBackgroundResource(R.layout.background_light);
			}
		}

		et_odhod.setBackgroundResource(R.layout.okvir);
		et_prihod.setBackgroundResource(R.layout.okvir);
		et_kolicina.setBackgroundResource(R.layout.okvir);
		et_enota.setBackgroundResource(R.layout.okvir);
		et_cena.setBackgroundResource(R.layout.okvir);
		et_znesek.setBackgroundResource(R.layout.okvir);

		if (((et_odhod.getText().toString().length() > 0) && (et_prihod.getText().toString().length() > 0) && (et_kolicina.getText().toString().length() > 0) && (et_enota.getText().toString().length() > 0) && (et_cena.getText().toString().length() > 0) && (et_znesek.getText().toString().length() > 0)) && (et_opis.getText().toString().length() > 0)){
			final TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
			final TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
			final TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
			final TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
			final TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
			final TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);

			tv1_.setText(Html.fromHtml("<b>" + et_odhod.getText().toString().toUpperCase() + "</b>"));
			tv2_.setText(Html.fromHtml("<b>" + et_prihod.getText().toString().toUpperCase() + "</b>"));
			tv3_.setText(Html.fromHtml("<b>" + et_kolicina.getText().toString().replace(",", ".") + "</b>"));
			tv4_.setText(Html.fromHtml("<b>" + et_enota.getText().toString() + "</b>"));
			tv5_.setText(Html.fromHtml("<b>" + et_cena.getText().toString().replace(",", ".") + "</b>"));
			tv6_.setText(Html.fromHtml("<b>" + et_znesek.getText().toString().replace(",", ".") + "</b>"));

			tv1_.setGravity(Gravity.CENTER);
			tv2_.setGravity(Gravity.CENTER);
			tv3_.setGravity(Gravity.CENTER);
			tv4_.setGravity(Gravity.CENTER);
			tv5_.setGravity(Gravity.CENTER);
			tv6_.setGravity(Gravity.CENTER);

			tv1_.setTextColor(Color.BLACK);
			tv2_.setTextColor(Color.BLACK);
			tv3_.setTextColor(Color.BLACK);
			tv4_.setTextColor(Color.BLACK);
			tv5_.setTextColor(Color.BLACK);
			tv6_.setTextColor(Color.BLACK);

			// Key stored in the same form the click handlers rebuild from the cell texts, places
			// upper-cased and commas turned into dots, so indexOf can find it later.
			seznamPoti.add(et_odhod.getText().toString().toUpperCase() + ";" + et_prihod.getText().toString().toUpperCase() + ";" + et_kolicina.getText().toString().replace(",", ".") + ";" + et_enota.getText().toString() + ";" + et_cena.getText().toString().replace(",", ".") + ";" + et_znesek.getText().toString().replace(",", ".") + ";");
			seznamOpisov.add(et_opis.getText().toString());
			// Throws if the amount text cannot be parsed, after the row texts were set but before
			// the leg's row is added to the screen.
			skupajKM = skupajKM + Double.parseDouble(et_znesek.getText().toString().replace(",", "."));

			lin_lay_podr.addView(v1);
			vrstice.add(v1);

			final ScrollView scrl = (ScrollView) findViewById(R.id.scrl);
			scrl.post(new Runnable() 
			{   
				public void run() 
				{       
					scrl.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

			loadMap(et_odhod.getText().toString(), et_prihod.getText().toString());

			// Fields are not cleared before the nested call, so the return leg reuses the
			// quantity, unit, price, amount and description with the places swapped. Example: A→B,
			// 20 km at 0.18, amount 3.60, gives "A;B;20;km;0.18;3.60;" and "B;A;20;km;0.18;3.60;",
			// adding 7.20 to the total and 2 to st_poti. The nested call clears the fields
			// afterwards.
			if (obeSmeri == true) {
				final String odhod = et_odhod.getText().toString();
				final String prihod = et_prihod.getText().toString();
				final String opis = et_opis.getText().toString();
				
				et_odhod.setText(prihod);
				et_prihod.setText(odhod);
				et_kolicina.setText(et_kolicina.getText().toString());
				et_enota.setText(et_enota.getText().toString());
				et_cena.setText(et_cena.getText().toString());

				et_opis.setText(opis);
				
				dodajPot(false);
				
				et_kolicina.setText("");
				et_znesek.setText("");
				
			}
			if (obeSmeri == false) {
				et_odhod.setText("");
				et_prihod.setText("");
				et_kolicina.setText("");
				et_znesek.setText("");
				et_opis.setText("");
				
			}
			// Total field is rewritten after every successful add, including after the nested
			// return-leg call.
			et_skupaj.setText(String.format("%.2f", skupajKM) + " €");
			et_odhod.requestFocus();

			Button btn_shraniPotni = (Button)findViewById(R.id.btn_shraniPotni);
			btn_shraniPotni.setEnabled(true);
			btn_shraniPotni.setBackgroundResource(R.layout.background_header_light_green);
			final int i1 = st_poti;

			// Tapping a row moves its leg back into the fields for editing and makes every row
			// unclickable until the add button is pressed again, so only one leg is edited at a
			// time. The description is read and removed at the index taken before the route entry
			// was removed, keeping both lists aligned. The add button is rebound so that saving
			// the edited leg also restores clicking on all rows.
			v1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						final TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
						final TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
						final TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
						final TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
						final TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
						final TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);

						final String tren = tv1_.getText().toString() + ";" + tv2_.getText().toString() + ";" + tv3_.getText().toString().replace(",", ".") + ";" + tv4_.getText().toString() + ";" + tv5_.getText().toString().replace(",", ".") + ";" + tv6_.getText().toString().replace(",", ".") + ";";

						for (int i = 0; i < vrstice.size(); i++) {
							vrstice.get(i).setClickable(false);
						}

						final int index = seznamPoti.indexOf(tren);
						final String[] podatki = seznamPoti.get(seznamPoti.indexOf(tren)).split(";");

						seznamPoti.remove(seznamPoti.indexOf(tren));

						v.setVisibility(View.GONE);

						st_poti = st_poti - 1;

						skupajKM = skupajKM - Double.parseDouble(tv6_.getText().toString().replace(",", "."));

						et_odhod.setText(podatki[0]);
						et_prihod.setText(podatki[1]);
						et_kolicina.setText(podatki[2]);
						et_enota.setText(podatki[3]);
						et_cena.setText(podatki[4]);
						et_znesek.setText(podatki[5]);
						et_opis.setText(seznamOpisov.get(index));
						seznamOpisov.remove(index);

						Button btn_dodajPot = (Button)findViewById(R.id.btn_dodajPot);
						btn_dodajPot.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								dodajPot(false);
								for (int i = 0; i < vrstice.size(); i++) {
									vrstice.get(i).setClickable(true);
								}
							}
						});

						v1.setOnClickListener(this);
					} catch (Exception e) {}
				}

			});

			// Long press asks for confirmation; on OK the leg is removed from both lists and from
			// vrstice, the row is hidden, and the count, total and total field are reduced. The
			// description is removed first because its index is looked up in seznamPoti before
			// that entry is removed.
			v1.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					try {
						final TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
						final TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
						final TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
						final TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
						final TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
						final TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);

						final String tren = tv1_.getText().toString() + ";" + tv2_.getText().toString() + ";" + tv3_.getText().toString().replace(",", ".") + ";" + tv4_.getText().toString() + ";" + tv5_.getText().toString().replace(",", ".") + ";" + tv6_.getText().toString().replace(",", ".") + ";";

						AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(NovPotniNalog.this);
						builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
						builderOPOZORILO.setCancelable(false);
						builderOPOZORILO.setMessage(Html.fromHtml("Ali ste prepričani da želite izbrisati potni strošek (" + tv1_.getText().toString() + " - " + tv2_.getText().toString() + ") ?"));
						builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {		
							public void onClick(DialogInterface dialog, int which) {
								seznamOpisov.remove(seznamPoti.indexOf(tren));
								seznamPoti.remove(seznamPoti.indexOf(tren));
								vrstice.remove(v1);
								v1.setVisibility(View.GONE);

								st_poti = st_poti - 1;

								skupajKM = skupajKM - Double.parseDouble(tv6_.getText().toString().replace(",", "."));
								et_skupaj.setText(String.format("%.2f", skupajKM).replace(",", ".") + " €");

								dialog.dismiss();					
							}

						});
						builderOPOZORILO.setNegativeButton(getResources().getString(R.string.preklici), new DialogInterface.OnClickListener() {		
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();					
							}
						});

						AlertDialog alertDialog2 = builderOPOZORILO.create();
						alertDialog2.show();
					} catch (Exception e) {}					

					return true;
				}

			});


			// Counted only after the row and its handlers are in place; the failed-validation
			// branch leaves the count unchanged.
			st_poti = st_poti + 1;
		} else {
			Toast.makeText(this, "Prosimo vnesite manjkajoče podatke.", Toast.LENGTH_SHORT).show();
			if (et_odhod.getText().toString().length() <= 0) {
				et_odhod.setBackgroundResource(R.layout.okvir_red_border);
			}
			if (et_prihod.getText().toString().length() <= 0) {
				et_prihod.setBackgroundResource(R.layout.okvir_red_border);
			}
			if (et_kolicina.getText().toString().length() <= 0) {
				et_kolicina.setBackgroundResource(R.layout.okvir_red_border);
			}
			if (et_enota.getText().toString().length() <= 0) {
				et_enota.setBackgroundResource(R.layout.okvir_red_border);
			}
			if (et_cena.getText().toString().length() <= 0) {
				et_cena.setBackgroundResource(R.layout.okvir_red_border);
			}
			if (et_znesek.getText().toString().length() <= 0) {
				et_znesek.setBackgroundResource(R.layout.okvir_red_border);
			}
			if (et_opis.getText().toString().length() <= 0) {
				et_opis.setBackgroundResource(R.layout.okvir_red_border);
			}

		}


	}

	/**
	 * Builds the column caption row from the same six-column layout as the legs, with white bold
	 * captions on an orange background. It goes into lin_lay_data, not lin_lay_data2, so the
	 * removeAllViews calls in loadData and novPotni leave it in place.
	 */
	private void dodajHeaderVrstico() {
		EditText et_sifra = (EditText)findViewById(R.id.et_sifra);
		EditText et_datumod = (EditText)findViewById(R.id.et_datumod);
		EditText et_datumdo = (EditText)findViewById(R.id.et_datumdo);
		Spinner spinner_zaposleni = (Spinner)findViewById(R.id.spinner_zaposleni);
		EditText et_naslov = (EditText)findViewById(R.id.et_naslov);
		EditText et_postnast = (EditText)findViewById(R.id.et_postnast);
		EditText et_posta = (EditText)findViewById(R.id.et_posta);
		AutoCompleteTextView et_odhod = (AutoCompleteTextView)findViewById(R.id.et_odhod);
		AutoCompleteTextView et_prihod = (AutoCompleteTextView)findViewById(R.id.et_prihod);
		EditText et_kolicina = (EditText)findViewById(R.id.et_kolicina);
		EditText et_cena = (EditText)findViewById(R.id.et_cena);
		EditText et_znesek = (EditText)findViewById(R.id.et_znesek);

		final View v1 = getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
		final TableRow tr_vrstica1 = (TableRow) v1.findViewById(R.id.tr_vrstica);
		final LinearLayout linVrstica = (LinearLayout) v1.findViewById(R.id.linVrstica);


		final LinearLayout lin_lay_podr = (LinearLayout) findViewById(R.id.lin_lay_data);

		if (isTablet(this)) {
			tr_vrstica1.setBackgroundResource(R.layout.background_header_light_orange);
		} else {
			linVrstica.setBackgroundResource(R.layout.background_header_light_orange);
		}

		final TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
		final TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
		final TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
		final TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
		final TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
		final TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);

		tv1_.setGravity(Gravity.CENTER);
		tv2_.setGravity(Gravity.CENTER);
		tv3_.setGravity(Gravity.CENTER);
		tv4_.setGravity(Gravity.CENTER);
		tv5_.setGravity(Gravity.CENTER);
		tv6_.setGravity(Gravity.CENTER);

		tv1_.setTextColor(Color.WHITE);
		tv2_.setTextColor(Color.WHITE);
		tv3_.setTextColor(Color.WHITE);
		tv4_.setTextColor(Color.WHITE);
		tv5_.setTextColor(Color.WHITE);
		tv6_.setTextColor(Color.WHITE);

		tv1_.setText(Html.fromHtml("<b>" + getResources().getString(R.string.krajOdhoda) + "</b>"));
		tv2_.setText(Html.fromHtml("<b>" + getResources().getString(R.string.krajPrihoda) + "</b>"));
		tv3_.setText(Html.fromHtml("<b>" + getResources().getString(R.string.quantity2) + "</b>"));
		tv4_.setText(Html.fromHtml("<b>" + getResources().getString(R.string.enota) + "</b>"));
		tv5_.setText(Html.fromHtml("<b>" + getResources().getString(R.string.cena) + "</b>"));
		tv6_.setText(Html.fromHtml("<b>" + getResources().getString(R.string.znesek) + "</b>"));

		lin_lay_podr.addView(v1);		

	}

	/**
	 * Looks up the current position through MyLocation and reverse-geocodes it. With a target
	 * field, that field shows a searching hint and later receives the city; with napolniPodatke
	 * true, the address, post code and post fields are filled as well. A false return from
	 * MyLocation.getLocation opens the system location-source settings screen.
	 */
	private void getLocation(AutoCompleteTextView et, boolean napolniPodatke) {
		if (et != null) {
			et.setHint("iščem naslov...");
			et.invalidate();
		}

		EditText et_naslov = (EditText)findViewById(R.id.et_naslov);
		EditText et_postnast = (EditText)findViewById(R.id.et_postnast);
		EditText et_posta = (EditText)findViewById(R.id.et_posta);

		if (napolniPodatke == true) {
			et_naslov.setHint("iščem naslov...");
			et_naslov.invalidate();
			et_postnast.setHint("iščem poštno številko...");
			et_postnast.invalidate();
			et_posta.setHint("iščem kraj...");
			et_posta.invalidate();

		}
		// Final copy so the callback class can reach the target field; it may be null when only
		// the address fields are wanted.
		final AutoCompleteTextView et_kraj_original = et; 

		MyLocation myLocation = new MyLocation();
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
			@Override
			public void gotLocation(final Location location){
				Geocoder geocoder = new Geocoder(NovPotniNalog.this, Locale.getDefault());
				
				try {
					// Only the first geocoder result is used. When none is found, get(0) throws,
					// the exception is swallowed and the searching hints stay in place.
					List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

					String address = addresses.get(0).getAddressLine(0);
					String city = addresses.get(0).getAddressLine(1);
					// Second address line is taken as the city; when it is absent, the locality or
					// an empty string is used instead.
					if (city == null) {
						city = addresses.get(0).getLocality() != null ? addresses.get(0).getLocality() : "";
					}
					String zzdr = addresses.get(0).getAddressLine(2);
					String state = addresses.get(0).getAdminArea();
					String zip = addresses.get(0).getPostalCode();

					// Every digit is removed so a post-code prefix drops off the city. Example:
					// "2000 Town" gives "Town".
					String city_ = city.replace("1", "").replace("2", "").replace("3", "").replace("4", "").replace("5", "").replace("6", "").replace("7", "").replace("8", "").replace("9", "").replace("0", "").trim();

					if (et_kraj_original != null) {
						// Hint reset to "kraj odhoda" for whichever place field was filled, the to
						// field included.
						et_kraj_original.setHint("kraj odhoda");
						et_kraj_original.invalidate();

						et_kraj_original.setText(city_.toUpperCase());

					}
					
					if (napolniPodatke == true) {
						et_naslov.setText(address.toUpperCase());
						et_postnast.setText(zip);
						et_posta.setText(city_.toUpperCase());
						
						et_naslov.setHint("naslov");
						et_naslov.invalidate();
						et_postnast.setHint("poštna številka");
						et_postnast.invalidate();
						et_posta.setHint("pošta");
						et_posta.invalidate();
					}
				} catch (Exception e) {}
			}
		};
		if(!myLocation.getLocation(this, locationResult)) {
			Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(viewIntent);
		} else {
			boolean result = myLocation.getLocation(this, locationResult);
		}
	}

	/**
	 * True for large and extra-large screens: the size bits of screenLayout are compared against
	 * SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Shows the embedded map and hides the directions icon, then loads the public web directions
	 * page with the two places as path segments, unencoded. JavaScript is enabled for that page,
	 * and setting a WebViewClient keeps links opening inside the WebView rather than handing them
	 * to a browser.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadMap(String od_, String do_) {
		final WebView mapa = (WebView)findViewById(R.id.www_zemljevid);
		mapa.setVisibility(View.VISIBLE);

		ImageView imv_directions = (ImageView)findViewById(R.id.imv_directions);
		imv_directions.setVisibility(View.GONE);

		mapa.getSettings().setJavaScriptEnabled(true);

		mapa.getSettings().setPluginState(WebSettings.PluginState.ON);
		mapa.loadUrl("https://www.google.com/maps/dir/" + od_ + "/" + do_);


		mapa.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

			}   
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Menu has entries for toggling the theme, showing the map, starting a new order and editing
	 * an earlier one; onMenuItemSelected handles them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_potninalog, menu);

		return true;
	}
	
	/**
	 * Each menu id is checked in turn and the item is always passed to the superclass afterwards.
	 * Toggling the theme saves the opposite theme id and recreates the activity, so onCreate reads
	 * the new id; the new-order entry passes false so unsaved legs trigger the warning in
	 * novPotni.
	 */
	@Override  
	public boolean onMenuItemSelected(int featureId, MenuItem item) {  
		if (item.getItemId() == R.id.soltetor_toggleTheme) {
			if ((new DataContainer(this)).getInt("mThemeId") == R.style.AppTheme_Light) {
				int mThemeId = R.style.AppTheme_Dark;
				(new DataContainer(this)).saveInt("mThemeId",mThemeId);
				setTheme(mThemeId);
				super.setTheme(mThemeId);
				recreate();
			} else {
				int mThemeId = R.style.AppTheme_Light;
				(new DataContainer(this)).saveInt("mThemeId",mThemeId);
				setTheme(mThemeId);
				super.setTheme(mThemeId);
				recreate();
			}
		}
		item.getItemId();
		if (item.getItemId() == R.id.prikaziZemljevid) {
			// Both place fields must have text before the map loads; the directions icon is hidden
			// either way.
			EditText et_odhod = (EditText)findViewById(R.id.et_odhod);
			EditText et_prihod = (EditText)findViewById(R.id.et_prihod);
			ImageView imv_directions = (ImageView)findViewById(R.id.imv_directions);

			imv_directions.setVisibility(View.GONE);

			if ((et_odhod.getText().toString().length() > 0) && (et_prihod.getText().toString().length() > 0)) {
				loadMap(et_odhod.getText().toString(), et_prihod.getText().toString());
			} else {
				Toast.makeText(this, "Prosimo vnesite manjkajoče podatke", Toast.LENGTH_SHORT).show();
			}
		}

		if (item.getItemId() == R.id.soltetor_novPotni) {
			novPotni(false);
		} 
		
		if (item.getItemId() == R.id.potni_uredi) {
			UrediPotniNalog();
		} 


		return super.onMenuItemSelected(featureId, item);
	}

}
