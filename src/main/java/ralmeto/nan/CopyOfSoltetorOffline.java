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

public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener,
		SensorEventListener, ActionBar.TabListener {
	private static final String DIGITS = "0123456789.";
	EditText et_popust, et_skupaj, et_prejeto, et_vracilo;
	private SharedPreferences app_preferences;
	public static final String PREFS_NAME = "app_preferences";
	private Sensor accelerometer;
	private SensorManager sensorMan;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private float[] mGravity;
	private MediaPlayer mediaPlayer;
	private Dialog alertDialog_;
	private float alarmSenzitivity;
	private SensorEventListener senlistener;
	private BroadcastReceiver broadcastReceiver;
	private View container;
	private Dialog dialog;
	private CalculatorBrain mCalculatorBrain;
	private TextView mCalculatorDisplay;
	private ProgressDialog p_dialog;
	private EditText password;
	private String pe_;
	private ArrayList<String> seznamArtiklov;
	private ArrayList<String> seznamArtiklovGlobal;
	private ArrayList<String> seznamArtiklovGostinci;
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;
	private ArrayList<Button> seznamGumbov;
	private ArrayList<String> seznamPartnerjev;
	private TabHost tabHost;
	private ActionBar.TabListener tabListener;
	private TextWatcher textwatcher;
	private TextWatcher textwatcher_delni;
	private TextWatcher textwatcher_prejetaGotovina;
	private EditText username;
	private int pos = 0;
	private int cat = 0;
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
	private String zadnjiRacun = "";
	private boolean enter = false;
	private boolean keyboardVisible = true;
	private int nacinVnosa = 0;
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	private ArrayList<String> partnerFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	private int numPartners = 0;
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
	private ArrayList<String> seznamRacunovZaUpload = new ArrayList<String>();
	private ArrayList<String> seznamRacunovArhivBackup = new ArrayList<String>();
	private int numArticles = 0;
	private double skupaj = 0.0;
	private double popust = 0.0;
	private double vrednostPopusta = 0.0;
	private double prejeto = 0.0;
	private double vracilo = 0.0;
	private int trenID = 0;
	private double trenKOL = 1.0;
	private double sum_osnova00 = 0.0;
	private double sum_osnova95 = 0.0;
	private double sum_osnova22 = 0.0;
	private double sum_davek00 = 0.0;
	private double sum_davek95 = 0.0;
	private double sum_davek22 = 0.0;
	double znesekBrezPopusta = 0.0;
	private String Str_user = "";
	private String Str_pass = "";
	private int izbranZaIzbris = -1;
	private String artiCena = "";
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	ArrayList<String> kategorije = new ArrayList<String>();
	AlertDialog alertDialog = null;
	boolean jeZvok = true;
	private boolean alarmAktiviran = false;
	private boolean pogledZaGostince = false;
	private boolean popustZeUpostevan = false;
	private String tren_Kategorija = "";
	private int izbrana = 0;
	private boolean zeDodan = false;
	private boolean alertZePrikazan = false;
	private boolean autoPrint = false;
	private boolean offlineMode = true;
	private Boolean userIsInTheMiddleOfTypingANumber = false;
	DecimalFormat df = new DecimalFormat("@###########");
	private boolean kalkDialogViden = false;

	@Override
	protected void onDestroy() {
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putBoolean("izhodIzPOS", true);
		editor.commit();
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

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
			Toast.makeText(getBaseContext(),
							getBaseContext().getResources().getString(
									R.string.errOblikaStevil), 0).show();
		}

		super.onResume();
	}
	
	public static boolean isTablet(Context context) {
		  return (context.getResources().getConfiguration().screenLayout
		          & Configuration.SCREENLAYOUT_SIZE_MASK)
		          >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}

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
		final Calendar c = Calendar.getInstance();
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		final SimpleDateFormat df = new SimpleDateFormat("yyyy");
		final String formattedDate = df.format(c.getTime());
		final String formattedDate1 = formattedDate.substring(2);
		final String poizvedba_zaposleni = getResources().getString(
				R.string.URLpotniNalogi)
				+ "?"
				+ "UserName="
				+ Str_user
				+ "&Password="
				+ Str_pass
				+ "&licenceID="
				+ app_preferences.getString("licence", "") + "&f=3" + "&potni_pe="
				+ app_preferences.getString("pe", "00") + "&potni_leto="
				+ formattedDate1;
		final String poizvedba_zaposleni_ime = getResources().getString(
				R.string.URLpotniNalogi)
				+ "?"
				+ "UserName="
				+ Str_user
				+ "&Password="
				+ Str_pass
				+ "&licenceID="
				+ app_preferences.getString("licence", "") + "&f=6" + "&potni_pe="
				+ app_preferences.getString("pe", "00") + "&potni_leto="
				+ formattedDate1;
		new Asyncer() {
			@Override
			public void onPostExecute(final String result) {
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
								final String[] podatki = result.split("<br />");
								final ArrayList<String> zaposleni = new ArrayList<String>();
								for (int i = 0; i < podatki.length; i++) {
									zaposleni.add(podatki[i].replace("<br />",
											""));
								}

								final ActionBar bar = getActionBar();

								for (int i = 0; i < zaposleni.size(); i++) {
									final int ii = i;
									final ActionBar.Tab tab = bar.newTab();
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
}
