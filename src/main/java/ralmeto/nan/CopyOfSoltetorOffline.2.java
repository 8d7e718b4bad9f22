package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;

public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	ArrayList<String> kategorije = new ArrayList<String>();

	private String izbranaCena_mpc = "";
	private String izbranaCena_pcena = "";
	private TabHost tabHost;
	private String zadnjiRacun = "";

	boolean jeZvok = true;

	private boolean enter = false;
	private boolean keyboardVisible = true;
	private int nacinVnosa = 0;

	// Zaznavanje gibanja
	private Sensor accelerometer;
	private SensorManager sensorMan;
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;

	// VARIABLES //////////////
	private SharedPreferences app_preferences;
	EditText et_skupaj, et_prejeto, et_popust, et_vracilo;
	private double skupaj = 0;
	private double popust = 0;
	private double prejeto = 0;
	private double vracilo = 0;
	private String Str_user = "";
	private String Str_pass = "";
	private String pe_;

	private boolean pogledZaGostince = false;
	private String tren_Kategorija = "";
	private boolean zeDodan = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dodajZavihke();

		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Accelerometer setup
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// A device at rest reads about one g, so both readings start at gravity and the first
		// measured change is near zero.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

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

		HorizontalScrollView seznamKategorij = (HorizontalScrollView) findViewById(R.id.seznamKategorij);
		seznamKategorij.setVisibility(View.GONE);

		// ==5)INITIALIZE A TAB ======================
		try {
			tabHost = (TabHost) findViewById(android.R.id.tabhost);

			// TabHost.setup with an activity manager is required before tabs are added in
			// loadKategorijeOff. A failure here is swallowed.
			LocalActivityManager mlam = new LocalActivityManager(this, false);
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
		getActionBar().setSubtitle(
				Html.fromHtml("<font color=#0B4E61>OFFLINE</font>"));
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.layout.background_header_light_brezroba));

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

		loadProducts();
		loadPlacilnaSredstva();
		loadPartners();

		loadKategorijeOff();

		loadButtonsRight();
		// ---------

		// ==6.)EDIT FIELDS-----------------------------
		et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		et_popust = (EditText) findViewById(R.id.et_popust);

		et_prejeto = (EditText) findViewById(R.id.et_prejeto);
		et_vracilo = (EditText) findViewById(R.id.et_vracilo);

		// Clicking clears the amount so a new one can be typed without deleting the formatted one.
		et_prejeto.setOnClickListener(new View.OnClickListener() {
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

							vracilo = prejeto - skupaj;

							// The change field shows the negated difference: received 20 against a
							// total of 12.50 gives vracilo 7.50, shown as -7.50 with the locale's
							// separator.
							et_vracilo.setText(String.format("%.2f", vracilo * (-1))	+ " €");
							// Rewriting the received field also fires the TextWatcher below, which
							// strips the euro sign again and recomputes the same change.
							et_prejeto.setText( String.format("%.2f", prejeto) + " €");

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
			public void onClick(View v) {
				et_popust.setText("");
			}
		});

		// Gaining focus clears the discount as well, not only a click.
		et_popust.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus()) {
					et_popust.setText("");
				}
			}
		});

		// LISTENERJI-----------------------------------------------------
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
		
		
		// Focus goes to the article field so that key input, including Enter, reaches its key
		// listener.
		POS_displayArtikel.requestFocusFromTouch();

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

		display.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				display.setText("");
			}
		});

		final ImageView imv_searchARTI = (ImageView) findViewById(R.id.imv_searchARTI);
		imv_searchARTI.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				zaznavanjeSpremembeVhodaArtikli();
			}
		});

		// =00. scanPartner
		final ImageView imv_searchPP = (ImageView) findViewById(R.id.imv_searchPP);
		imv_searchPP.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				zaznavanjeSpremembeVhodaPartnerji();
			}
		});

		final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
		imv_scan.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Toggles the input mode between 0 and 1 and commits it at once, so the next start
				// restores it through the delayed runnable.
				if (nacinVnosa == 0) {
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
			public void run() {
				// tab
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();

				// ==INITIALIZE SCAN MODE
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
	 * Rebuilds the category list and tabs from the JSON kept under "seznamKategorij". The
	 * all-items tab is always added first, then one tab per row, named by its "nazi" field.
	 */
	private void loadKategorijeOff() {
		ArrayList<ArrayList<String>> kat;
		kategorije = new ArrayList<String>();
		ArrayList<String> cp_tmp_fields = new ArrayList<String>();
		String result = app_preferences.getString("seznamKategorij", "");
		kat = new Parser().returnContentNoFilterJSON(result);

		cp_tmp_fields = new Parser().returnFieldsJSON(result);

		// ==4)NAMESTI PRIKAZ ZAVIHKOV/KATEGORIJ-------------------------------
		if (pogledZaGostince)
			tabHost.setVisibility(View.VISIBLE);
		else
			tabHost.setVisibility(View.GONE);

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

}
