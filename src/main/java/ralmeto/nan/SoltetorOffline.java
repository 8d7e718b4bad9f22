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
import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Window;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import java.math.BigInteger;
import java.text.ParseException;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import android.content.IntentFilter;
import android.hardware.SensorEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.ListView;
import java.util.Collections;

/**
 * Offline variant of the cash register screen. The action bar subtitle says OFFLINE, and the
 * start-up dialog can switch to Soltetor_2 instead. The activity is its own click, sensor and
 * action bar tab listener.
 */
// Cash-desk activity: choosing a payment method, splitting a payment into parts,
// computing change and saving the receipt.
@SuppressWarnings("deprecation")
public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener,ActionBar.TabListener {
    private static final String DIGITS = "0123456789.";
    /**
     * Preferences file name. Every other method passes the same literal "app_preferences", so all
     * of them read and write one file whether they use this constant or the literal.
     */
    public static final String PREFS_NAME = "app_preferences";
    private String Barcode;
    private Sensor accelerometer;
    /**
     * Shake threshold from the "alarmSenzitivity" preference, default 1. onSensorChanged re-reads
     * it on each event and compares mAccel with it, and alarm() saves a new value only when the
     * alarm is switched on.
     */
    private float alarmSenzitivity;
    /**
     * The alarm dialog. alarm() dismisses any previous one before building its replacement, so
     * only the latest instance is kept here.
     */
    private Dialog alertDialog_;
	//Deklaracija potrebnih spremenljivk
    private SharedPreferences app_preferences;
    private View container;
    /**
     * Shared dialog slot. prikaziDialogUserSwitch creates a dialog only while this is null and
     * otherwise reuses whatever instance it holds, replacing its content; printDialog and
     * printDialogPregledProdaje assign fresh dialogs to it.
     */
    private Dialog dialog;
    /**
     * Totals fields of the main layout. onCreate looks up et_skupaj and et_popust before theming
     * and again after the loaders, and et_prejeto and et_vracilo only after them; shraniRacun,
     * insertINTOdb and pregledProdaje read their text directly.
     */
    EditText et_popust;
    EditText et_prejeto;
    EditText et_skupaj;
    EditText et_vracilo;
    /**
     * mAccelLast and mAccelCurrent hold the two most recent acceleration magnitudes; mAccel is the
     * smoothed change between them that onSensorChanged compares with alarmSenzitivity.
     */
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
    /**
     * A new CalculatorBrain is created each time the calculator dialog opens, so a result never
     * carries over from one opening to the next.
     */
    private CalculatorBrain mCalculatorBrain;
    private TextView mCalculatorDisplay;
    /**
     * Copy of the latest accelerometer values; only its first three entries, x, y and z, are read.
     */
    private float[] mGravity;
    /**
     * Looping alarm sound owned by alarm(), which stops and releases the previous player before
     * creating the next one. The beep players elsewhere are locals with the same name that release
     * themselves when playback completes.
     */
    private MediaPlayer mediaPlayer;
    private ProgressDialog p_dialog;
    private EditText username;
    private EditText password;
    /**
     * Unit code from the "pe" preference with default "00". insertINTOdb and
     * dialogPlacilnaSredstva reread it before use, and it is written into receipt records and
     * partner queries.
     */
    private String pe_;
    private SensorEventListener senlistener;
    private SensorManager sensorMan;
    /**
     * Rebuilt together by loadProducts from the cached "artikli" string. seznamArtiklov and
     * seznamArtiklovGlobal hold identical "sifr | nazi | ean, price" entries, one per row, so a
     * position found in either list is a valid row index in articleDataGlobal.
     */
    private ArrayList<String> seznamArtiklov;
    private ArrayList<String> seznamArtiklovGlobal;
    /**
     * Article names for the hospitality grid. loadGostinciData rebuilds it from its own parse, one
     * entry per row of articleDataGlobal, so grid row indexes and basket row indexes agree.
     */
    private ArrayList<String> seznamArtiklovGostinci;
    private ArrayList<String> seznamArtiklovGostinciKategorije;
    // prikazuje ID polozke v seznamArtiklovGostinci za vsako polje v mrezi
    private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;
    /**
     * Buttons disabled while a basket row is being edited: the operator keys, OK, print, add
     * partner and new receipt. Digit buttons are not in it, so the new quantity can still be typed
     * during the edit.
     */
    private ArrayList<Button> seznamGumbov;
    /**
     * One display string per partner built by loadPartners, its fields joined by " | ";
     * zaznavanjeSpremembeVhodaPartnerji filters it by the typed text.
     */
    private ArrayList<String> seznamPartnerjev;
    private ActionBar.TabListener tabListener;
    private TextWatcher textwatcher;
    private TextWatcher textwatcher_delni;
    private TextWatcher textwatcher_prejetaGotovina;
    private boolean zahtevajPIN;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set at the start of sinhronizirajRacune and cleared when every sent receipt has answered,
     * when nothing was sent, or on an error path. While it is true a new call returns at once, so
     * the connectivity receiver, the menu and the start-up dialog cannot start a second upload of
     * the same queue.
     */
    private boolean sinhronizacijaTece = false;
    private int pos = 0;
    private int cat = 0;
    /**
     * Counts addProduct calls that passed the quantity check, the header call included, so 0 means
     * the header row does not exist yet. novPOS leaves it as it is, so the header is built only
     * once per activity instance.
     */
    private int st_produktov = 0;
    /**
     * True while the date picker from showDialogDate is open, so the date fields' touch listeners
     * do not open a second picker over it.
     */
    private boolean jeDialogIzbireDatumaAktiven = false;
    private boolean reload=false;
    /**
     * Every TextView addProduct creates, header cells and name cells included, so setFontSize can
     * resize them all. Entries are only ever added, so it also holds cells of rows that were
     * removed.
     */
    private ArrayList<TextView> listTextviews = new ArrayList<TextView>();

    /**
     * Names of the chosen price columns, defaulting to arti_mpc1 and arti_pce1. The first is the
     * column addProduct charges; the second is stored beside it for each basket row and reaches
     * the receipt record through insertINTOdb.
     */
    private String izbranaCena_mpc="";
    private String izbranaCena_pcena="";

    /**
     * Text colour for every basket cell and header cell, parsed with Color.parseColor each time a
     * cell is created.
     */
    private String textColor = "#000000";
    private String st1 = "arti_sifr";
    private String st2 = "arti_nazi";
    private String st3 = "arti_ean";
    private String st4 = "arti_mpc5";
    private String st5 = "arti_pe";
    /**
     * Last receipt number, digits then "-" then a suffix. onCreate strips and re-pads its number
     * part, sinhronizirajRacune fills it from the server only when it is empty, and insertINTOdb
     * increments it for every new receipt and saves it.
     */
    private String zadnjiRacun = "";
    /**
     * True only during the Enter-key call to the article lookup. zaznavanjeSpremembeVhodaArtikli2
     * reads it to skip its minimum length and to add the single or first suggestion without
     * waiting for exactly one match.
     */
    private boolean enter = false;
    /**
     * Kept current by the layout listener in onCreate; the keyboard menu item shows the soft
     * keyboard when this is false and hides it when true.
     */
    private boolean keyboardVisible = true;
    /**
     * Input mode toggled by the scan icon and saved as "nacinVnosa".
     * zaznavanjeSpremembeVhodaArtikli2 needs at least 2 characters in mode 0 and 11 in mode 1
     * before it searches.
     */
    private int nacinVnosa = 0;

	/**
	 * Parallel to seznamNacinovPlacil: the amount at index i was paid with the method at index i,
	 * so both are always added to and cleared together.
	 */
    private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
    private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
    /**
     * Parsed from the "partnerji" string in DataContainer. A field name's position in
     * partnerFields is its column index in every row of partnerData, and numPartners is the row
     * count.
     */
    private ArrayList<String> partnerCaptions = new ArrayList<String>();
    private ArrayList<String> partnerFields = new ArrayList<String>();
    private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
    private int numPartners = 0;

    /**
     * Parallel to the basket lists below: the article field text at the moment each item was
     * added, removed at the same index as the other lists.
     */
    private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
	/**
	 * The basket lists run in parallel. Each added item appends one entry to every list at the
	 * same index, and every removal takes the same index out of all of them. The index is found by
	 * matching text in seznamKosaricaRaw.
	 */
    private ArrayList<String> seznamKosarica = new ArrayList<String>();
    /**
     * Whole-number quantity per basket row, parsed from the quantity field; insertINTOdb sends it
     * as each item's quantity.
     */
    private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
    /**
     * Per row, "discounted unit price;price from the second chosen column". insertINTOdb splits it
     * on ";" to decide which of the two prices goes into the receipt record.
     */
    private ArrayList<String> seznamCustomCenArtiklov = new ArrayList<String>();
    /**
     * Per row, "name;quantity;price;amount" with the amount to two decimals.
     * dialogPlacilnaSredstva joins all rows with "|" into the artikli parameter of the receipt.
     */
    private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
    private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
    /**
     * The raw row plus ";tax rate;second price", six ";" fields in all. shraniRacun reads the line
     * amount from field 3 and the rate from field 4.
     */
    private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();

    /**
     * Captions, field names and rows parsed from "artikli" by loadProducts. articleFields gives
     * the column index for every row in articleData and articleDataGlobal; loadGostinciData also
     * replaces both the field list and the global rows with its own parse.
     */
    private ArrayList<String> articleCaptions = new ArrayList<String>();
    private ArrayList<String> articleFields = new ArrayList<String>();
    private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();

    private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
    private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();

    /**
     * Working copy of the upload queue. It is persisted as this list's toString(), "[a, b]", and
     * read back with split(","), so commas inside a record are stored as "~" and the brackets and
     * spaces are stripped before a record is sent.
     */
    private ArrayList<String> seznamRacunovZaUpload = new ArrayList<String>();
    /**
     * Full request URLs of receipts already sent, kept in the "seznamRacunovArhivBackup"
     * preference so the archive dialog can list them and send one again.
     */
    private ArrayList<String> seznamRacunovArhivBackup = new ArrayList<String>();

    private int numArticles = 0;

    private TabHost tabHost;
    /**
     * Receipt total in euros, mirrored in et_skupaj as "%.2f €". addProduct adds each line amount,
     * edits and deletes subtract the old amount, and the print button replaces it with the
     * discounted total.
     */
    private double skupaj = 0;
    private double popust = 0;
    /**
     * Discount amount in euros, rounded to two decimals by the print button, then sent as the
     * popust and bink_rabz values and passed to PrintingActivity.
     */
    private double vrednostPopusta = 0;

    private double prejeto = 0;
    private double vracilo = 0;

    /**
     * Row index in articleDataGlobal of the article about to be added; -1 after a lookup found no
     * match. trenKOL is the quantity parsed for the current line.
     */
    private int trenID = 0;
    private double trenKOL = 1;

    /**
     * Tax base and tax per rate, 22, 9.5 and 0, for the receipt on screen. addProduct adds to
     * them, edits and deletes subtract, and shraniRacun overwrites the 22 and 9.5 pairs with sums
     * recomputed from seznamKosaricaIzracun.
     */
    private double sum_osnova00 = 0;
    private double sum_osnova95 = 0;
    private double sum_osnova22 = 0;
    private double sum_davek00 = 0;
    private double sum_davek95 = 0;
    private double sum_davek22 = 0;
    /**
     * Receipt total before the receipt discount. The first print of a receipt reads it from
     * et_skupaj; while popustZeUpostevan is set, adds and deletes move it together with skupaj.
     */
    double znesekBrezPopusta = 0;

    /**
     * Login from the username and password preferences, "0" when unset. onCreate and
     * onPrepareOptionsMenu reload them, and every query string passes them through Uri.encode.
     */
    private String Str_user = "";
    private String Str_pass = "";
    private int izbranZaIzbris = -1;
    /**
     * Unit price text of the line being added, after any manual price and item discount; after the
     * discount step it holds Double.toString text.
     */
    private String artiCena = "";

    /**
     * Payment-method names offered by payDialog, from the plac_nazi column; kategorije holds the
     * category names used for the category tabs.
     */
    ArrayList<String> placilnaSredstva= new ArrayList<String>();
    ArrayList<String> kategorije = new ArrayList<String>();

    /**
     * Current payment or pick-list dialog. payDialog, dialogPlacilnaSredstva and the partner
     * lookup replace it, and shraniRacun dismisses whatever it holds once the receipt is done.
     */
    AlertDialog alertDialog = null;
    /**
     * Plays the beep after each add and removal when true; saved as "jeZvok" and toggled from the
     * menu.
     */
    boolean jeZvok = true;
    /**
     * Last value read from the "alarm" preference; alarm() reloads it on every call and toggles it
     * after the correct code is entered.
     */
    private boolean alarmAktiviran = false;
    /**
     * Hospitality view switched by the gostinci menu item. When true, the category tabs and the
     * picture grid are shown instead of the keypad rows, and loadGostinciData fills the grid.
     */
    private boolean pogledZaGostince = false;
    /**
     * Set by the first print of a receipt once znesekBrezPopusta holds the undiscounted total, and
     * by the back key in the payment dialogs; novPOS clears it for the next receipt.
     */
    private boolean popustZeUpostevan = false;
    /**
     * Category of the selected tab. loadGostinciData shows only grid items of this category, or
     * all of them when it contains the all-items label.
     */
    private String tren_Kategorija = "";
    private int izbrana = 0;
    private boolean zeDodan = false;
    private boolean alertZePrikazan = false;

    /**
     * Mirror of the "autoPrint" preference, reloaded on each options-menu selection.
     */
    private boolean autoPrint = false;

    /**
     * Starts true and no shown method sets it false, so insertINTOdb always takes the branch that
     * queues the receipt for sinhronizirajRacune.
     */
    boolean offlineMode = true;
    /**
     * True while the calculator's digits are being typed. An operator button first hands the shown
     * number to CalculatorBrain and resets this, so the next digit starts a new number.
     */
    private Boolean userIsInTheMiddleOfTypingANumber = false;
    /**
     * Pattern showing calculator results with one to twelve significant digits; the calculator
     * also sets its minimum and maximum digit counts each time it opens.
     */
    DecimalFormat df = new DecimalFormat("@###########");
    /**
     * Guards the calculator dialog so repeated taps do not stack windows; the dismiss listener
     * clears it.
     */
    private boolean kalkDialogViden = false;

    //UserSwitcher
    UserSwitcher usw = null;

    private boolean dialogMenjavaPrvic = true;
    private ActionBar.Tab LastTab = null;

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
        // Registers this activity for accelerometer events again after onPause removed it, and
        // reapplies the sl_SI default locale that onCreate also sets; a failure in the locale step
        // only shows a toast.
        sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        try
        {
            Locale locale = new Locale("sl_SI");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        catch (Exception e)
        {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.errOblikaStevil), Toast.LENGTH_SHORT).show();
        }
        super.onResume();
    }

    public static boolean isTablet(Context context) {
        // Compares only the size bits of screenLayout, so large and extra-large screens count as
        // tablets. The result decides keyboard-hiding flags, text sizes and the portrait lock.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override
    protected void onPause() {

        super.onPause();
        sensorMan.unregisterListener(this);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.disable();
    }

    /**
     * Rebuilds the action-bar employee tabs from the cached "seznamZaposlenih2" list, selects the
     * one for the logged-in user, then requests fresh lists with f=3 and f=6 and saves them for
     * the next rebuild. Called from sinhronizirajRacune.
     */
    private void dodajZavihke()
    {
        getActionBar().removeAllTabs();


        final Calendar c = Calendar.getInstance();
        app_preferences = getSharedPreferences(PREFS_NAME, 0);

        Str_user = app_preferences.getString("username", "0");
        Str_pass = app_preferences.getString("password", "0");

        // potni_leto gets a two-digit year: substring(2) drops the first two digits of the
        // four-digit year.
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
        String formattedDate1 = df1.format(c.getTime());

        formattedDate1 = formattedDate1.substring(2);


        // Both queries carry the same login, licence, unit and year and differ only in f, 3 here
        // and 6 below. The f=3 response becomes the stored tab list and the f=6 response the
        // separate name string.
        String poizvedba_zaposleni = getResources().getString(R.string.URLpotniNalogi) + "?" +
                "UserName=" + Uri.encode(Str_user) + "&" +
                "Password=" + Uri.encode(Str_pass) + "&" +
                "licenceID=" + app_preferences.getString("licence", "") + "&" +
                "f=3" + "&" +
                "potni_pe=" + app_preferences.getString("pe", "00") + "&" +
                "potni_leto=" + formattedDate1;

        String poizvedba_zaposleni_ime = getResources().getString(R.string.URLpotniNalogi) + "?" +
                "UserName=" + Uri.encode(Str_user) + "&" +
                "Password=" + Uri.encode(Str_pass) + "&" +
                "licenceID=" + app_preferences.getString("licence", "") + "&" +
                "f=6" + "&" +
                "potni_pe=" + app_preferences.getString("pe", "00") + "&" +
                "potni_leto=" + formattedDate1;


        String naziv_osebe=app_preferences.getString("seznamZaposlenih","");
        // Splitting on "<br />" already removes the marker, and the contains check keeps only the
        // first copy of each name. An empty preference gives one empty name, hence a single tab
        // without text.
        String[] podatki = app_preferences.getString("seznamZaposlenih2", "").split("<br />");

        ArrayList<String> zaposleni = new ArrayList<String>();


        for(int i=0;i<podatki.length;i++)
        {
            if(!zaposleni.contains(podatki[i].replace("<br />",""))) {
                zaposleni.add(podatki[i].replace("<br />", ""));
            }
        }

        ActionBar bar = getActionBar();

            // Each tab's listener captures its own index, so selecting a tab redraws that tab's
            // label and opens the tax-number dialog for the employee now selected.
            for (int i = 0; i < zaposleni.size(); i++) {
                final int ii=i;
                final ActionBar.Tab tab = bar.newTab();
                tab.setText(Html.fromHtml("<font color=#0B4E61>" + zaposleni.get(i) + "</font>"));

                tab.setIcon(getResources().getDrawable(R.drawable.default_profile));

                tab.setTabListener(new ActionBar.TabListener() {
                    @Override
                    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

                    }

                    @Override
                    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                        tab.setText(Html.fromHtml("<font color=#0B4E61>" + zaposleni.get(ii) + "</font>"));
                        prikaziDialogUserSwitch();
                    }

                    @Override
                    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

                    }
                });
                bar.addTab(tab);

                naziv_osebe = naziv_osebe.replace("<br />","");

                System.out.println("ZAPOSLENI - "+Str_user+" <==> "+zaposleni.get(i));
                // An exact match ignoring case selects the tab, otherwise any name containing the
                // user name does. Each select runs the listener above, and a later match selects
                // again, so the last matching tab stays selected.
                if (zaposleni.get(i).equalsIgnoreCase(Str_user)) {

                    tab.select();
                }else if (zaposleni.get(i).toLowerCase().contains(Str_user.toLowerCase())) {

                    tab.select();
                }
            }
            // Fetches the current employee lists from the server and stores them in the preferences.
            Asyncer doNotRightNow2 = new Asyncer() {
                @Override
                public void onPostExecute(String result) {
                    // The f=6 request is sent only when the f=3 response does not contain
                    // "error."; the nested callback repeats that check on the same outer response.
                    if (!result.contains("error.")) {
                        Asyncer doNotRightNow3 = new Asyncer() {
                            @Override
                            public void onPostExecute(String naziv_osebe) {


                                if (!result.contains("error.")) {

                                    String[] podatki = result.split("<br />");

                                    ArrayList<String> zaposleni = new ArrayList<String>();


                                    for (int i = 0; i < podatki.length; i++) {
                                        if (!zaposleni.contains(podatki[i].replace("<br />", ""))) {
                                            zaposleni.add(podatki[i].replace("<br />", ""));
                                        }
                                    }

                                    ActionBar bar = getActionBar();

                                    for (int i = 0; i < zaposleni.size(); i++) {
                                        final int ii=i;
                                        final ActionBar.Tab tab = bar.newTab();
                                        tab.setText(Html.fromHtml("<font color=#0B4E61>" + zaposleni.get(i) + "</font>"));
                                        tab.setIcon(getResources().getDrawable(R.drawable.default_profile));

                                        tab.setTabListener(new ActionBar.TabListener() {
                                            @Override
                                            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

                                            }

                                            @Override
                                            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                                                tab.setText(Html.fromHtml("<font color=#0B4E61>" + zaposleni.get(ii) + "</font>"));

                                            }

                                            @Override
                                            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

                                            }
                                        });


                                        naziv_osebe = naziv_osebe.replace("<br />","");
                                        // Saves the f=6 text without markers as "seznamZaposlenih"
                                        // and the raw f=3 text as "seznamZaposlenih2", which the
                                        // next rebuild splits into tabs. Each loop pass writes the
                                        // same two values, once per name.
                                        SharedPreferences.Editor editor = app_preferences.edit();
                                        editor.putString("seznamZaposlenih", naziv_osebe);
                                        editor.putString("seznamZaposlenih2", result);
                                        editor.commit();
                                    }


                                }
                            }
                        };
                        doNotRightNow3.execute(poizvedba_zaposleni_ime.replace(" ","%20"));
                    }
                }
            };
            // Spaces in the query become %20 here; the user name and password were already encoded
            // by Uri.encode when the query was built.
            doNotRightNow2.execute(poizvedba_zaposleni.replace(" ","%20"));



    }
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// Tole je za full-screen
		//////////////////////////////////// Koda za shake face////////////////////////////////////
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Both readings start at earth gravity and mAccel at zero, so a device at rest does not
		// register a shake on its first sensor event.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		// Registers the connectivity receiver now, so any later CONNECTED broadcast starts
		// sinhronizirajRacune; onDestroy unregisters it.
		installListener();		
		  ///////////////////////////////////////////////////////////
		  //V teu kodici obdelujem vzpodni problem za lokalizacijo
		  ///////////////////////////////////////////////////////////
		  try
		  {
			  Locale locale = new Locale("sl_SI");
	          Locale.setDefault(locale);
	          Configuration config = new Configuration();
	          config.locale = locale;
	          getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		  }
		  catch (Exception e)
		  {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.errOblikaStevil),Toast.LENGTH_SHORT).show();
		  }
		////////////////////////////////////Tema///////////////////////////////////////////
		try
		{
			// The stored theme id is read and written straight back. A failed read falls into the
			// catch, which stores and applies the light theme instead.
			int mThemeId=new DataContainer(this).getInt("mThemeId");//Tako dobimo barvo teme
			new DataContainer(this).saveInt("mThemeId", mThemeId);
			// setTheme runs before setContentView below, which is needed for the layout to inflate
			// with the chosen theme.
			setTheme(mThemeId);
		}
		catch (Exception e)
		{
			new DataContainer(this).saveInt("mThemeId", R.style.AppTheme_Light);
        	setTheme(R.style.AppTheme_Light);
             // recreate() restarts the activity, so the light theme just saved is read back at the
             // top of onCreate and applied before setContentView. This instance still runs the
             // rest of onCreate.
             recreate();
		}
		// Both branches load the same layout. Only non-tablets are locked to portrait.
		if (isTablet(this)) 
		{
			setContentView(R.layout.soltetor);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}		
		else
		{
			setContentView(R.layout.soltetor);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		// The category strip starts hidden; the gostinci menu item shows it for the hospitality
		// view.
		HorizontalScrollView seznamKategorij = (HorizontalScrollView) findViewById(R.id.seznamKategorij);
		seznamKategorij.setVisibility(View.GONE);
		try 
		{
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			// TabHost.setup needs a LocalActivityManager for tabs that host activities.
			// dispatchCreate hands it the saved state. Any failure here is ignored and the tabs
			// stay unset.
			LocalActivityManager localActivityManager = new LocalActivityManager(this, false);
			localActivityManager.dispatchCreate(savedInstanceState);
			tabHost.setup(localActivityManager);
		} 
		catch (Exception e) 
		{
		}
		///////////VKLJUCI/IZKLJUCI SCREEN LOCK/////////
		app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		// Keeps the screen on only when sett_zaslon is set in the preferences.
		if (app_preferences.getBoolean("sett_zaslon", false)) 
		{
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		/////////////////////////DETEKCIJA KAKŠNE VELIKOSTI JE TIPKOVNICA,ČE SO GUMBI VIDNI DETEKTIRAM////
		final LinearLayout root = (LinearLayout) findViewById(R.id.soltetor_background0);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
		    @Override
		    public void onGlobalLayout() 
		    {
		        // Treats the keyboard as shown when the root layout is more than a third shorter
		        // than the window. Example: window 1800 px, root 1100 px, difference 700 > 600, so
		        // keyboardVisible is true.
		        int heightDiff = root.getRootView().getHeight() - root.getHeight();
		        if (heightDiff > root.getRootView().getHeight() / 3) 
		        {
		        	keyboardVisible=true;
		        }
		        else
		        {
		        	keyboardVisible=false;
		        }
		     }
		});
		////////////////////////////////
		app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		// Without saved credentials both fields hold "0", and that "0" is what gets sent in the
		// greeting payload below.
		Str_user=app_preferences.getString("username", "0");Str_pass=app_preferences.getString("password", "0");
		// Last receipt number kept by an earlier run or sync; empty on first use.
		zadnjiRacun=app_preferences.getString("zadnjiRacun", "");
		System.out.println("OFFLINE DEBUGIRANJE: 1 - "+zadnjiRacun);		
		try 
		{
			// Sync runs once at start-up. A failure only shows a toast, and the dialog below still
			// offers another try.
			sinhronizirajRacune();
		} 
		catch (Exception e) 
		{
			Toast.makeText(this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
		}
		// Runs after sinhronizirajRacune, whose dodajZavihke call adds and selects the employee
		// tabs that this dialog reads through getSelectedTab. Selecting a tab there already opens
		// the dialog, so this call reuses the same instance.
		prikaziDialogUserSwitch();
		if(offlineMode) try
		{
			// The receipt number is split at the first "-". The leading part goes through
			// Integer.valueOf to drop its leading zeros, so "0042-7" becomes "42-7" before
			// prefixZeros pads it to width 8. An empty value or one with no "-" makes substring(0,
			// -1) throw, and a non-numeric prefix throws NumberFormatException. Either way the
			// catch branch below shows the shorter dialog with the raw value.
			zadnjiRacun=prefixZeros(String.valueOf(Integer.valueOf(zadnjiRacun.substring(0,zadnjiRacun.indexOf("-"))))+zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8);
			System.out.println("OFFLINE DEBUGIRANJE: 2 - "+zadnjiRacun);	
			final AlertDialog.Builder	builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.opozorilo));	
			builder1.setMessage(Html.fromHtml("<b><font color=\"red\">Podatki še niso pripravljeni za OFFLINE način, prosimo sinhronizirajte podatke zdaj!</font><br /><br />Za sinhronizacijo potrebujete povezavo s spletom.</b><br /><br />Zadnja številka računa je <b>"+zadnjiRacun+"</b><br /><br />" +
					"<font color=\"red\"><b>POZOR! OFFLINE način uporabljate na lastno odgovornost!<br />Če je le možno uporabite ONLINE način!</b></font>"));
			// Not cancelable, so the back key cannot close the warning. In the catch branch below,
			// "Sinhroniziraj zdaj" is the only way out.
			builder1.setCancelable(false);
			builder1.setPositiveButton("Sinhroniziraj zdaj",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					try 
					{
						sinhronizirajRacune();
					} 
					catch (Exception e) 
					{
						// Pressing a dialog button closes the dialog. When sync fails, the same
						// builder shows it again, so the user still has to sync or switch to
						// online mode.
						AlertDialog alert = builder1.create();// showing the dialog
						alert.show();
						Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder1.setNegativeButton("Preklopi na ONLINE blagajno", new DialogInterface.OnClickListener()
        	{
        		@Override
        		public void onClick(DialogInterface dialog, int id) 
        		{
        			// Starts the online register and finishes this one, so the back key does not
        			// return to offline mode.
        			Intent intentBlag = new Intent(SoltetorOffline.this,Soltetor_2.class);
            		startActivity(intentBlag);
            		finish();
        		}
        	});
			AlertDialog alert = builder1.create();// showing the dialog
			alert.show();	
		}
		catch (Exception e) 
		{
			AlertDialog.Builder	builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.opozorilo));	
			builder1.setMessage(Html.fromHtml("<b><font color=\"red\">Podatki še niso pripravljeni za OFFLINE način, prosimo sinhronizirajte podatke zdaj!</font> Za sinhronizacijo potrebujete povezavo s spletom.</b><br /><br />Zadnja številka računa je <b>"+zadnjiRacun+"</b>"));
			builder1.setCancelable(false);
			builder1.setPositiveButton("Sinhroniziraj zdaj",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					try 
					{
						sinhronizirajRacune();
					} 
					catch (Exception e) 
					{
						Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			AlertDialog alert = builder1.create();// showing the dialog
			alert.show();
		}
		// Nothing is written until the commit further down. That commit saves zadnjiRacun together
		// with zapisVBazo.
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("zadnjiRacun",zadnjiRacun);
		System.out.println("OFFLINE DEBUGIRANJE: 3 - "+zadnjiRacun);	
			// Sound and input mode come from the preferences; nacinVnosa defaults to 1, the mode
			// that needs 11 characters before an automatic lookup.
			jeZvok=app_preferences.getBoolean("jeZvok", true);
			nacinVnosa=app_preferences.getInt("nacinVnosa",1);
			// Stores "napaka" in zapisVBazo every time the screen is created.
			editor.putString("zapisVBazo","napaka");editor.commit();
		// Price columns chosen through the izbiraCene menu item; without a saved choice the first
		// pair, arti_mpc1 and arti_pce1, is used.
		izbranaCena_pcena = app_preferences.getString("izbranaCena_pcena","arti_pce1");
		izbranaCena_mpc = app_preferences.getString("izbranaCena_mpc","arti_mpc1");	
		pe_=app_preferences.getString("pe", "00");
		// selComp is read as fields separated by "|": the text after the first "|" is cut at the
		// next "|" and trimmed, so "x | 01 | name" gives "01".
		String naziv=app_preferences.getString("selComp", "");
		String tmpnaziv=naziv.substring(naziv.indexOf("|")+1).trim();
		String pe=tmpnaziv.substring(0,tmpnaziv.indexOf("|")+1).trim().replace("|", "").trim();
		getActionBar().setTitle(Html.fromHtml("<font color=#0B4E61>" + getResources().getString(R.string.soltetorPOS)));
		getActionBar().setSubtitle(Html.fromHtml("<font color=#0B4E61>OFFLINE</font>"));getActionBar().setBackgroundDrawable(getResources().getDrawable(R.layout.background_header_light_brezroba));
		int mThemeId=new DataContainer(this).getInt("mThemeId");
		Resources resources = Resources.getSystem();//Dobimo objekt sistemskih virov
		int actionBarTitleId = resources.getIdentifier("action_bar_title", "id", "android");
		int action_bar_subtitleId = resources.getIdentifier("action_bar_subtitle", "id", "android");
		TextView actionBarTitle=(TextView) findViewById(actionBarTitleId);
		TextView actionBarSubtitle=(TextView) findViewById(action_bar_subtitleId);
		LinearLayout background0 = (LinearLayout) findViewById(R.id.soltetor_background0);
		LinearLayout background1 = (LinearLayout) findViewById(R.id.soltetor_background1);
		LinearLayout background2 = (LinearLayout) findViewById(R.id.soltetor_background2);
		LinearLayout background3 = (LinearLayout) findViewById(R.id.soltetor_background3);
		// The payload fields are separated by ";" and the user name is sent upper-cased.
		String payload=" ;Danes z Vami:;"+Str_user.toUpperCase()+";;"+getResources().getString(R.string.URLnanosoft)+";";
		ArduinoConn ming = new ArduinoConn();
		ming.send(SoltetorOffline.this, payload);	
		// First lookup of the two totals fields, needed by the theme styling that follows; they
		// are looked up again after the loaders.
		et_skupaj=(EditText) findViewById(R.id.et_skupaj);et_popust=(EditText) findViewById(R.id.et_popust);
		// The dark theme gets grey frames, white text and white hints; any other theme id gets
		// plain frames, blue text and grey hints.
		if(new DataContainer(this).getInt("mThemeId")==R.style.AppTheme_Dark)
		{
			setTheme(mThemeId);
			super.setTheme(mThemeId);
			EditText et_poslovniPartnerSearch= (EditText)findViewById(R.id.poslovniPartnerSearch);
			ImageView searchPPIcon=(ImageView)findViewById(R.id.imv_searchPP);
			EditText POS_display = (EditText) findViewById(R.id.POS_display);
			EditText POS_displayArtikel = (EditText) findViewById(R.id.POS_displayArtikel);
			ImageView imv_scan=(ImageView)findViewById(R.id.imv_scan);
			et_skupaj.setBackgroundResource(R.layout.okvir_siv);et_popust.setBackgroundResource(R.layout.okvir_siv);
			et_skupaj.setTextColor(Color.WHITE);et_popust.setTextColor(Color.WHITE);
			et_skupaj.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vsota_sv_modra), null, null, null);
			et_popust.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.popust_sv_modra), null, null, null);
			et_poslovniPartnerSearch.setBackgroundResource(R.layout.okvir_siv);
			POS_display.setBackgroundResource(R.layout.okvir_siv);POS_displayArtikel.setBackgroundResource(R.layout.okvir_siv);imv_scan.setBackgroundResource(R.layout.okvir_siv);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
			/////////////////////////////////////////////////////////////////////////////////////////////////////
			et_poslovniPartnerSearch.setTextColor(Color.WHITE);
			et_poslovniPartnerSearch.setHintTextColor(Color.WHITE);
			POS_display.setTextColor(Color.WHITE);
			POS_display.setHintTextColor(Color.WHITE);
			POS_displayArtikel.setTextColor(Color.WHITE);
			POS_displayArtikel.setHintTextColor(Color.WHITE);
		}
		else
		{
			setTheme(mThemeId);
			super.setTheme(mThemeId);
			EditText et_poslovniPartnerSearch= (EditText)findViewById(R.id.poslovniPartnerSearch);
			ImageView searchPPIcon=(ImageView)findViewById(R.id.imv_searchPP);
			EditText POS_display = (EditText) findViewById(R.id.POS_display);
			EditText POS_displayArtikel = (EditText) findViewById(R.id.POS_displayArtikel);
			ImageView imv_scan=(ImageView)findViewById(R.id.imv_scan);
			et_skupaj.setBackgroundResource(R.layout.okvir);et_popust.setBackgroundResource(R.layout.okvir);
			et_skupaj.setTextColor(Color.parseColor("#1F8CAA"));et_popust.setTextColor(Color.parseColor("#1F8CAA"));
			et_skupaj.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vsota), null, null, null);
			et_popust.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.popust), null, null, null);
			et_poslovniPartnerSearch.setBackgroundResource(R.layout.okvir);
			POS_display.setBackgroundResource(R.layout.okvir);POS_displayArtikel.setBackgroundResource(R.layout.okvir);imv_scan.setBackgroundResource(R.layout.okvir);
			et_poslovniPartnerSearch.setTextColor(Color.parseColor("#0099FF"));
			et_poslovniPartnerSearch.setHintTextColor(Color.parseColor("#808080"));
			POS_display.setTextColor(Color.parseColor("#0099FF"));
			POS_display.setHintTextColor(Color.parseColor("#808080"));
			POS_displayArtikel.setTextColor(Color.parseColor("#0099FF"));
			POS_displayArtikel.setHintTextColor(Color.parseColor("#808080"));
		}
		// Keeps the soft keyboard hidden when the window opens, because input comes from the
		// on-screen buttons and the scanner.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The loaders run after theming, so the lists and buttons they fill already have the
		// themed views.
		load();loadProducts();loadPlacilnaSredstva();loadPartners();loadKategorijeOff();loadButtonsRight();
		// The fields are looked up again after the loaders, and these references are the ones the
		// listeners below use.
		et_skupaj=(EditText) findViewById(R.id.et_skupaj);et_popust=(EditText) findViewById(R.id.et_popust);
		et_prejeto=(EditText) findViewById(R.id.et_prejeto);
		et_vracilo=(EditText) findViewById(R.id.et_vracilo);
		// Tapping the received-amount field clears it so a new amount can be entered.
		et_prejeto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_prejeto.setText("");
			}
		});
		et_prejeto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            Double iznosZaPlacilo=0.0;
	        	try
            	{	
            		iznosZaPlacilo=(double) 0;// NUJNO ji daj neko vrjednost
            		// Spaces and "€" are removed and a comma becomes a dot, so "12,50 €" parses as
            		// 12.5. If either field fails to parse, the catch leaves et_vracilo as it was.
            		iznosZaPlacilo=Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
            		Double prejeto=iznosZaPlacilo;Double skupaj=Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
            		// The shown value is skupaj minus prejeto. Skupaj 10.00 and prejeto 12.50
            		// display as -2.50 €, the sign flipped from vracilo.
            		Double vracilo =  prejeto-skupaj;
            		// Writing et_prejeto here also fires its TextWatcher. That re-parses fine,
            		// because spaces and "€" are stripped before parsing.
            		et_vracilo.setText(String.format("%.2f",(vracilo*-1.0))+" €");et_prejeto.setText(String.format("%.2f", iznosZaPlacilo)+" €");
                	if(isTablet(SoltetorOffline.this))
    				{
                		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        				imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(),0);
    				}
            	}
            	catch(Exception e){}
	            // Returns true even when parsing failed, so the editor action is always consumed.
	            return true;
	        }
	    });
		// Recomputes the change on every edit of the received amount, with the same parse and sign
		// as the editor action, but leaves the typed text as it is. Unparsable text, such as an
		// empty field, leaves et_vracilo unchanged.
		et_prejeto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after){}
			@Override
			public void afterTextChanged(Editable s) 
			{
				Double iznosZaPlacilo=0.0;
				try
		    	{	
		    		iznosZaPlacilo=(double) 0;// NUJNO ji daj neko vrjednost
		    		iznosZaPlacilo=Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
		    		Double prejeto=iznosZaPlacilo;Double skupaj=Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
		    		Double vracilo =  prejeto-skupaj;
		    		et_vracilo.setText(String.format("%.2f",(vracilo*-1.0))+" €");
		    	}
		    	catch(Exception e){}
			}
		});
		et_popust.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_popust.setText("");
			}
		});
		// Gaining focus also clears the discount field, whether it came from a tap or the
		// keyboard.
		et_popust.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
		     @Override
		     public void onFocusChange(View v, boolean hasFocus)
		     {
		         if(v.hasFocus())
		        	 et_popust.setText("");
		    }
		});
		// POS_display holds the quantity and POS_displayArtikel the article code or name, typed on
		// the keypad or scanned.
		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		POS_displayArtikel.setCursorVisible(false);
		// These fields take input without the virtual keyboard appearing.
		disableSoftInputFromAppearing(display);// Ti dve vrstice preprecujejo da se pokaze virtualna tipkovnica
		disableSoftInputFromAppearing(POS_displayArtikel);
		disableSoftInputFromAppearing(et_prejeto);// EditText pri parcialnem pobiranju gotovine
		disableSoftInputFromAppearing(et_popust);// EditText popust na račun
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.clearFocus();
		POS_displayArtikel.requestFocusFromTouch();
		// Enter runs the article lookup with enter set only during that call and zeDodan reset to
		// false first. Any other key sets zeDodan to true and is passed on.
		POS_displayArtikel.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (KeyEvent.KEYCODE_ENTER == keyCode) 
				{
					enter = true;
					zeDodan = false;
					zaznavanjeSpremembeVhodaArtikli();
					enter = false;
					// Consumes Enter so the field itself does not handle it.
					return true; 
				} 
				else 
				{
					enter = false;
					zeDodan = true;
				}
				return false;
			}
		});
		// onCreate sets this after loadProducts has set its own click listener on the same
		// quantity field, so this one replaces it until loadProducts runs again.
		display.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				display.setText("");
			}
		});ImageView imv_searchARTI=(ImageView) findViewById(R.id.imv_searchARTI);
		// The article search icon runs the catalogue match and shows the dropdown; it does not add
		// an item by itself.
		imv_searchARTI.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				zaznavanjeSpremembeVhodaArtikli();
			}
		});
		ImageView imv_searchPP=(ImageView) findViewById(R.id.imv_searchPP);
		// The partner search icon filters seznamPartnerjev by the typed text and opens the
		// dropdown with the matches.
		imv_searchPP.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				zaznavanjeSpremembeVhodaPartnerji();
			}
		});
		final ImageView imv_scan=(ImageView) findViewById(R.id.imv_scan);
		imv_scan.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Toggles the input mode between 0 and 1, restyles the scan icon for the theme and
				// saves the mode so the next start restores it.
				if(nacinVnosa==0)
				{
					nacinVnosa=1;
					if(new DataContainer(SoltetorOffline.this).getInt("mThemeId")==R.style.AppTheme_Dark)
					{
						imv_scan.setBackgroundResource(R.layout.background_header_light);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
					}
					else{imv_scan.setBackgroundResource(R.layout.background_header_light);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));}
					tabHost = (TabHost) findViewById(android.R.id.tabhost);
					tabHost.clearFocus();
					POS_displayArtikel.requestFocusFromTouch();
					// In mode 1 focus moves to the article field so scanned input lands there.
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putInt("nacinVnosa",nacinVnosa);editor.commit();
				}
				else
				{
					nacinVnosa=0;
					if(new DataContainer(SoltetorOffline.this).getInt("mThemeId")==R.style.AppTheme_Dark)
					{
						imv_scan.setBackgroundResource(R.layout.okvir_siv);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
					}
					else{imv_scan.setBackgroundResource(R.layout.okvir);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_modra));}
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putInt("nacinVnosa",nacinVnosa);editor.commit();
				}
			}
		});
		// After 600 ms the saved mode is read again, with 1 as the default. For mode 1 the field
		// is set to 0 first, so performClick on the toggle flips it back to 1. That applies mode
		// 1's background, icon and focus on POS_displayArtikel, which the earlier styling code
		// does not set.
		imv_scan.postDelayed(new Runnable()
		{
		    @Override
		    public void run()
		    {
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				nacinVnosa=app_preferences.getInt("nacinVnosa",1);
				if(nacinVnosa==1){nacinVnosa=0;imv_scan.performClick();}
		    }
		}, 600);
		// Runs last, after every listener is attached.
		novPOS();
	}

	/**
	 * Shows the employee tax-number dialog for the selected action-bar tab, prefilled from
	 * "davcna_" plus the tab text, with an on-screen keypad. OK saves the number under that key
	 * and under "bink_blag_davs_offline", which insertINTOdb sends as bink_blag_davs with every
	 * receipt.
	 */
	void prikaziDialogUserSwitch()
	{
		// custom dialog
		if (dialog == null) {
			dialog = new Dialog(SoltetorOffline.this);
		}

		// A reused dialog already has content set, and Android rejects a window feature request
		// after that, so the failure is ignored.
		try {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}
		dialog.setContentView(R.layout.switch_user);

		// set the custom dialog components
		EditText et_vnosGesla = (EditText) dialog.findViewById(R.id.et_vnosGesla);
		// With the password field gone it cannot take focus, so keypad presses go to the
		// tax-number field.
		et_vnosGesla.setVisibility(View.GONE);
		
		TextView tv_vnesiDavcno = (TextView) dialog.findViewById(R.id.tv_vnesiDavcno);
		tv_vnesiDavcno.setVisibility(View.GONE);
		
		dialog.setCancelable(false);
		// The dialog instance is kept between calls, so show it only when it is not already
		// visible.
		if(!dialog.isShowing())
			dialog.show();
		
        // Together with disableSoftInputFromAppearing below, this leaves the on-screen keypad as
        // the only way to type.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button tipkovnica_0 = (Button) dialog.findViewById(R.id.tipkovnica_0);
    	Button tipkovnica_1 = (Button) dialog.findViewById(R.id.tipkovnica_1);
    	Button tipkovnica_2 = (Button) dialog.findViewById(R.id.tipkovnica_2);
    	Button tipkovnica_3 = (Button) dialog.findViewById(R.id.tipkovnica_3);
    	Button tipkovnica_4 = (Button) dialog.findViewById(R.id.tipkovnica_4);
    	Button tipkovnica_5 = (Button) dialog.findViewById(R.id.tipkovnica_5);
    	Button tipkovnica_6 = (Button) dialog.findViewById(R.id.tipkovnica_6);
    	Button tipkovnica_7 = (Button) dialog.findViewById(R.id.tipkovnica_7);
    	Button tipkovnica_8 = (Button) dialog.findViewById(R.id.tipkovnica_8);
    	Button tipkovnica_9 = (Button) dialog.findViewById(R.id.tipkovnica_9);
    	Button tipkovnica_c = (Button) dialog.findViewById(R.id.tipkovnica_c);
    	Button tipkovnica_ok = (Button) dialog.findViewById(R.id.tipkovnica_ok);
    	
    	final TextView tv_vnesipin = (TextView)dialog.findViewById(R.id.tv_vnesipin);
    	// Needs a selected action bar tab; with none, getSelectedTab() returns null and this line
    	// throws.
    	tv_vnesipin.setText(getActionBar().getSelectedTab().getText().toString().toUpperCase()+ ", vnesite vašo davčno št.:");
    	
		final EditText et_vnosDavcne = (EditText)dialog.findViewById(R.id.et_vnosDavcne);
		app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		// prefill with the tax number last saved for the selected tab
		et_vnosDavcne.setText(app_preferences.getString("davcna_" + getActionBar().getSelectedTab().getText().toString(), ""));
		disableSoftInputFromAppearing(et_vnosDavcne);
		
		// on-screen keypad: digits are appended to the focused field, "C" clears it
    	View.OnClickListener dialogListner = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Button b = (Button)v;
		        String buttonText = b.getText().toString();
		        
		        EditText et_vnosGesla = (EditText) dialog.findViewById(R.id.et_vnosGesla);
		        EditText et_vnosDavcne = (EditText)dialog.findViewById(R.id.et_vnosDavcne);
		        
		        if (et_vnosGesla.isFocused())
		        {
		        	// Any button whose text contains "C" clears the field; every other button
		        	// appends its text.
		        	if (buttonText.contains("C"))
		        	{
		        		et_vnosGesla.setText("");
		        	}
		        	else
		        	{
		        		et_vnosGesla.append(buttonText);
		        	}
		        }
		        else
		        {
		        	if (buttonText.contains("C"))
		        	{
		        		et_vnosDavcne.setText("");
		        	}
		        	else
		        	{
		        		et_vnosDavcne.append(buttonText);
		        	}
		        }
			}
		};
		
		tipkovnica_0.setOnClickListener(dialogListner);
		tipkovnica_1.setOnClickListener(dialogListner);
		tipkovnica_2.setOnClickListener(dialogListner);
		tipkovnica_3.setOnClickListener(dialogListner);
		tipkovnica_4.setOnClickListener(dialogListner);
		tipkovnica_5.setOnClickListener(dialogListner);
		tipkovnica_6.setOnClickListener(dialogListner);
		tipkovnica_7.setOnClickListener(dialogListner);
		tipkovnica_8.setOnClickListener(dialogListner);
		tipkovnica_9.setOnClickListener(dialogListner);
		tipkovnica_c.setOnClickListener(dialogListner);
				
		tipkovnica_ok.setOnClickListener(new View.OnClickListener() {  

			@Override
			public void onClick(final View view) {
				// The trimmed value, possibly empty, is stored under the shared offline key and
				// under this tab's key. commit() writes before the dialog closes.
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("bink_blag_davs_offline", et_vnosDavcne.getText().toString().trim()); 
				editor.putString("davcna_" + getActionBar().getSelectedTab().getText().toString(), et_vnosDavcne.getText().toString().trim()); 
				editor.commit();
				dialog.dismiss();
			}
	    });
	}
	
	/**
	 * Builds an "all items" tab plus one tab per category from the JSON saved under
	 * "seznamKategorij". app_preferences must already be assigned.
	 */
	private void loadKategorijeOff()
	{
			String result =  app_preferences.getString("seznamKategorij", "");
			ArrayList<ArrayList<String>> kat= new Parser().returnContentNoFilterJSON(result);
			kategorije = new ArrayList<String>();
	        ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
			
			// The tabs are built either way; only their visibility depends on the hospitality
			// view.
			if(pogledZaGostince)
			{
				tabHost.setVisibility(View.VISIBLE);
			}
			else
			{
				tabHost.setVisibility(View.GONE);
			}
			
			// The all-items tab is added first, so it is at index 0, the tab TabHost shows before
			// any selection.
			tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli))
	                .setIndicator(getResources().getString(R.string.VsiArtikli))
	                .setContent(new TabHost.TabContentFactory() {
	        @Override
	    public View createTabContent(String tag) {
	        tren_Kategorija = getResources().getString(R.string.VsiArtikli);
	        return new TextView(SoltetorOffline.this);
	    }
	})); 
			// one tab per category name
			for(int i = 0; i < kat.size(); i++)
			{
				// Every row must have a "nazi" field; otherwise indexOf gives -1 and get(-1)
				// throws outside the try.
				kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
				
				try
				{
					tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
			                .setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
			                .setContent(new TabHost.TabContentFactory() {
            @Override
        public View createTabContent(String tag) {
                tren_Kategorija = tag.toString();
            
            return new TextView(SoltetorOffline.this);
        }
    })); 
				}
	
				catch(Exception e)
				{
					// 1 is Toast.LENGTH_LONG. The name stays in kategorije even if its tab failed.
					Toast.makeText(this, e.toString(),1).show();
				}
			}

				// The listener is attached after the tabs exist, so the automatic selection of the
				// first tab does not trigger loadProductsGostinci.
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
		       {
					@Override
		            public void onTabChanged(String tag) 
		            {
		                // Each tab change stores the new category and redraws the grid for it.
		                tren_Kategorija = tag.toString();
		            	loadProductsGostinci();
		            }
		
		       });
	}
	
	/**
	 * loadAllProducts saves its response only in its callback, so the three calls after it work
	 * from whatever was cached before this method ran.
	 */
	private void naloziPodatkeZaOffline()
	{
       loadAllProducts();
        loadPlacilnaSredstva();
       loadKategorije();
       loadProductsGostinci();
	}
    /**
     * Wires the right-hand image buttons: new receipt, sales review (hidden here), calculator and
     * settings.
     */
    private void loadButtonsRight(){
		final ImageView btn_novPos = (ImageView) findViewById(R.id.btn_nov);
		final ImageView btn_pregledProdaje = (ImageView) findViewById(R.id.btn_pregledProdaje);
		final ImageView btn_kalk = (ImageView) findViewById(R.id.btn_kalkulator);
		final ImageView btn_settings = (ImageView) findViewById(R.id.btn_settings);
		btn_pregledProdaje.setVisibility(View.GONE);

		btn_novPos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty basket asks for confirmation before novPOS discards it; an empty
				// basket is reset at once.
				if(seznamKosarica.size()>0){
					AlertDialog.Builder builder1 = new AlertDialog.Builder(SoltetorOffline.this);

					builder1.setTitle(getResources().getString(R.string.opozorilo));
					builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
					builder1.setCancelable(true);

					builder1.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									novPOS();
									dialog.cancel();
								}
							});

					builder1.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert11 = builder1.create();

					alert11.show();
				}else{
					novPOS();
				}
			}
		});
		btn_pregledProdaje.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same date-range dialog as the sales-review menu item: the start defaults to
				// today, the end to now, and Show maps the checked radio button to status AP, AZ
				// or A_ before calling pregledProdaje.
				final Dialog dialog = new Dialog(SoltetorOffline.this);
				dialog.setTitle(getResources().getString(R.string.obdobje));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.setContentView(R.layout.pregled_prodaje);
				Button btn_prikazi = (Button)dialog.findViewById(R.id.btn_prikazi);
				Button btn_preklici = (Button)dialog.findViewById(R.id.btn_preklici);
				
				final EditText et_od = (EditText)dialog.findViewById(R.id.et_od);
				final EditText et_do = (EditText)dialog.findViewById(R.id.et_do);
				final CheckBox cb_celDan = (CheckBox)dialog.findViewById(R.id.cb_celDan);
			
				Date date = new Date();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				final SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy"); 
				SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss"); 
				
				et_od.setText(""+dt_format.format(date));
				et_do.setText(""+dt_format.format(date)+" "+dt_format2.format(date));
				
				// Touches are consumed, so the date field never opens a keyboard; a picker opens
				// only when none is already active.
				et_od.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(!jeDialogIzbireDatumaAktiven)
							showDialogDate(getResources().getString(R.string.datum_od),et_od,date,false);
						
						return true;
					}
				});
				
				et_do.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(!jeDialogIzbireDatumaAktiven)
							showDialogDate(getResources().getString(R.string.datum_do),et_do,date,true);
						
						return true;
					}
				});
				cb_celDan.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The whole-day box keeps the date part of the end field and sets its time
						// to 23:59:59; unchecking restores the current date and time.
						if(isChecked){
							String et_do_datum = (String) et_do.getText().toString().split(" ")[0].toString().trim();
							et_do.setText(et_do_datum+" "+"23:59:59");
						}else{
							et_do.setText(""+dt_format.format(date)+" "+dt_format2.format(date));
						}
						
						
					}
				});
				btn_prikazi.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						RadioButton rb1 = (RadioButton)dialog.findViewById(R.id.radio0);
						RadioButton rb2 = (RadioButton)dialog.findViewById(R.id.radio1);
						RadioButton rb3 = (RadioButton)dialog.findViewById(R.id.radio2);
						String status="";
						if(rb1.isChecked()){
							status = "AP";
						}
						if(rb2.isChecked()){
							status = "AZ";
						}
						if(rb3.isChecked()){
							status = "A_";
						}
						dialog.dismiss();
						pregledProdaje(et_od.getText().toString(),et_do.getText().toString(),status);
						
					}
				});
				
				btn_preklici.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				dialog.show();
			}
		});
		// The first tap replaces this listener with the inner one and clicks again, so every tap,
		// the first included, runs the inner handler.
		btn_kalk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final ImageView btn_kalk = (ImageView) findViewById(R.id.btn_kalkulator);
				btn_kalk.setOnClickListener(new OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						LinearLayout calcLayout = (LinearLayout) LayoutInflater.from(SoltetorOffline.this).inflate(R.layout.calculator_layout, null);
						final AlertDialog.Builder alert = new AlertDialog.Builder(SoltetorOffline.this);
						alert.setView(calcLayout);

						mCalculatorBrain = new CalculatorBrain();
						mCalculatorDisplay = (TextView) calcLayout.findViewById(R.id.textView1);
						df.setMinimumFractionDigits(0);
						df.setMinimumIntegerDigits(1);
						df.setMaximumIntegerDigits(8);
						OnClickListener oclCalc = new OnClickListener() {
							public void onClick(View v)
							{
								String buttonPressed = ((Button) v).getText().toString();

								// Digits and the point are typed into the display. A point at the
								// start of a number shows "0.", and a second point in the same
								// number is ignored.
								if ("0123456789.".contains(buttonPressed)) {
									if (userIsInTheMiddleOfTypingANumber) {
										if (!buttonPressed.equals(".") || !mCalculatorDisplay.getText().toString().contains("."))
											mCalculatorDisplay.append(buttonPressed);
									} else {
										if (buttonPressed.equals(".")) {
											mCalculatorDisplay.setText(0 + buttonPressed);
										} else
											mCalculatorDisplay.setText(buttonPressed);
										userIsInTheMiddleOfTypingANumber = true;
									}
								} else {
									// Any other button is an operation: the number being typed is
									// first handed to CalculatorBrain, then the operation runs and
									// its result is shown through df.
									if (userIsInTheMiddleOfTypingANumber) {
										mCalculatorBrain.setOperand(Double.parseDouble(mCalculatorDisplay.getText().toString()));
										userIsInTheMiddleOfTypingANumber = false;
									}
									mCalculatorBrain.performOperation(buttonPressed);
									mCalculatorDisplay.setText(df.format(mCalculatorBrain.getResult()));
								}
							}
						};
						// Every digit, operator and memory button shares oclCalc, which tells them
						// apart only by their label text.
						calcLayout.findViewById(R.id.button0).setOnClickListener(oclCalc);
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

						alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								kalkDialogViden = false;
							}
						});

						if (kalkDialogViden == false) {
							alert.show();
							kalkDialogViden = true;
						}
					}
				});
				btn_kalk.performClick();
			}
			
		});
		// Opens the settings dialog with its controls set from the autoPrint, printQR, printBAR,
		// printLOGO and onlineMode preferences; OK writes all five back from the controls and
		// closes it.
		btn_settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View nastavitve_pos = (View) inflater.inflate(R.layout.nastavitve_pos,null);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(SoltetorOffline.this);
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
				
				CheckBox cb_printQR = (CheckBox)alert2.findViewById(R.id.cb_printQR);
				CheckBox cb_printBAR = (CheckBox)alert2.findViewById(R.id.cb_printBAR);
				CheckBox cb_printLOGO = (CheckBox)alert2.findViewById(R.id.cb_printLOGO);
				
				
				RadioButton rb_autoPrint = (RadioButton)alert2.findViewById(R.id.rb_autoPrint);
				RadioButton rb_manualPrint = (RadioButton)alert2.findViewById(R.id.rb_manualPrint);
				
				RadioButton rb_onlinePOS = (RadioButton)alert2.findViewById(R.id.rb_onlinePOS);
				RadioButton rb_offlinePOS = (RadioButton)alert2.findViewById(R.id.rb_offlinePOS);
				
				cb_printQR.setChecked(printQR);
				cb_printBAR.setChecked(printBAR);
				cb_printLOGO.setChecked(printLOGO);
				rb_autoPrint.setChecked(autoPrint);
				rb_onlinePOS.setChecked(onlineMode);
				btn_ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox cb_printQR = (CheckBox)alert2.findViewById(R.id.cb_printQR);
						CheckBox cb_printBAR = (CheckBox)alert2.findViewById(R.id.cb_printBAR);
						CheckBox cb_printLOGO = (CheckBox)alert2.findViewById(R.id.cb_printLOGO);
						
						
						RadioButton rb_autoPrint = (RadioButton)alert2.findViewById(R.id.rb_autoPrint);
						RadioButton rb_manualPrint = (RadioButton)alert2.findViewById(R.id.rb_manualPrint);
						
						RadioButton rb_onlinePOS = (RadioButton)alert2.findViewById(R.id.rb_onlinePOS);
						RadioButton rb_offlinePOS = (RadioButton)alert2.findViewById(R.id.rb_offlinePOS);
						
						
						app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = app_preferences.edit();
						editor.putBoolean("autoPrint", rb_autoPrint.isChecked());
						editor.putBoolean("printQR", cb_printQR.isChecked());
						editor.putBoolean("printBAR", cb_printBAR.isChecked());
						editor.putBoolean("printLOGO", cb_printLOGO.isChecked());
						editor.putBoolean("onlineMode", rb_onlinePOS.isChecked());
						editor.commit();
						alert2.dismiss();
					}
				});
				
			}
		});
		
	}
	/**
	 * Requests the kategorije table and builds the all-items tab plus one tab per category name,
	 * like loadKategorijeOff but from the response, without storing it and without clearing tabs
	 * already present.
	 */
	private void loadKategorije(){
        new Asyncer(){

            @Override
            public void onPostExecute(String result){
               if(!result.contains("error.")){
            	   ArrayList<ArrayList<String>> kat = new Parser().returnContentNoFilterJSON(result); 
            	   kategorije = new ArrayList<String>();
            	   ArrayList<String> cp_tmp_fields =  new Parser().returnFieldsJSON(result);
            	   if(pogledZaGostince)
            		   tabHost.setVisibility(View.VISIBLE);
            	   else
            		   tabHost.setVisibility(View.GONE);
    				tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli)).setIndicator(getResources().getString(R.string.VsiArtikli)).setContent(new TabHost.TabContentFactory() {
    		            public View createTabContent(String t) {
    		            	tren_Kategorija = getResources().getString(R.string.VsiArtikli);
    		                return new TextView(SoltetorOffline.this);
    		            }}));
    				
    				for (int i = 0; i < kat.size(); i++) {
    					kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
    						
    			    	
    						
    							try{tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setContent(new TabHost.TabContentFactory() {
    								
    					            public View createTabContent(String t) {
    					            	tren_Kategorija = t.toString();
    					                return new TextView(SoltetorOffline.this);
    					            }
    					        }));}catch(Exception e){
    					        	Toast.makeText(SoltetorOffline.this,e.toString(), Toast.LENGTH_LONG).show();
    					        }
    				}
    				
    				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
    						@Override
    					   public void onTabChanged(String tabId) {
    	                      // switch the current category and reload its products
                                tren_Kategorija = tabId.toString();
    	                        loadProductsGostinci();
                            
    	                    }
    					});
    			
               }else{
            	   Toast.makeText(SoltetorOffline.this,getResources().getString(R.string.niPovezave),Toast.LENGTH_LONG).show();
               }
            }
        }.execute(new String[]{getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&db_name=db&table=kategorije&min=0&max="+Integer.MAX_VALUE});
	}
	
	/**
	 * Requests the kategorije table, saves the raw response under "seznamKategorij" for
	 * loadKategorijeOff, then clears and rebuilds the tabs. A response containing "error." only
	 * shows a toast and leaves the tabs as they were.
	 */
	private void loadKategorijeOffline()
	{
		new Asyncer()
		{
			@Override
			public void onPostExecute(String result)
			{
				if (!result.contains("error."))
				{
					SharedPreferences.Editor edit = app_preferences.edit();
					edit.putString("seznamKategorij", result);
					edit.commit();
					ArrayList<ArrayList<String>> kat = new Parser().returnContentNoFilterJSON(result);
					kategorije = new ArrayList<String>();
					ArrayList<String> vrsticaKategorij = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
					
					if (pogledZaGostince)
					{
						tabHost.setVisibility(View.VISIBLE);
					} else
					{
						tabHost.setVisibility(View.GONE);
					}
					// Clearing first makes a refresh replace the tabs rather than add a second set
					// after the first.
					tabHost.clearAllTabs();
					tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli))
						    .setIndicator(getResources().getString(R.string.VsiArtikli))
						    .setContent(new TabHost.TabContentFactory()
						    {

								@Override
								public View createTabContent(String arg0) {
									tren_Kategorija = getResources().getString(R.string.VsiArtikli);
									return new TextView(SoltetorOffline.this);
								}
								
								
						    }
						       ));
					for (int i = 0; i < kat.size(); i++)
					{
						kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
						try {
						tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
							    .setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
							    .setContent(new TabHost.TabContentFactory()
							    {

									@Override
									public View createTabContent(String arg0) {
										tren_Kategorija = arg0.toString();
										return new TextView(SoltetorOffline.this);
									}
									
									
							    }
							       ));
						} catch (Exception e)
						{
							Toast.makeText(SoltetorOffline.this, e.toString(), Toast.LENGTH_LONG).show();
						}
						
						
					} 
					 tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
					 { 

						@Override
						public void onTabChanged(String tabId) {
							tren_Kategorija = tabId.toString();
							loadProductsGostinci();
						} 
					 }); 
							
				} else
				{
					Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
			}
			
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db&table=kategorije&min=0&max=" + Integer.MAX_VALUE);
	}
	/**
	 * Requests the payment methods, saves the raw response under "placilnaSredstva" for
	 * loadPlacilnaSredstva, and rebuilds the list payDialog offers from its plac_nazi column.
	 */
	private void loadPlacilnaSredstvaOffline()
	{
		new Asyncer()
		{
			@Override
			public void onPostExecute(String result)
			{
				if (result.contains("error."))
				{
					
					Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				} else
				{
					SharedPreferences.Editor edit = app_preferences.edit();
					edit.putString("placilnaSredstva", result);
					edit.commit();
					
					ArrayList<ArrayList<String>> placSred = new Parser().returnContentNoFilterJSON(result);
					placilnaSredstva = new ArrayList<String>();
					ArrayList<String> vrsticaPartnerja = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
					for (int i = 0; i < placSred.size(); i++)
					{
						// The plac_nazi column is found by name on every row; a response without
						// it makes get(-1) throw inside the callback.
						placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));
					} 
				}
			}
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db&table=placilna_sredstva&min=0&max=" + Integer.MAX_VALUE);
	}
	/**
	 * Rebuilds the payment-method names from the saved response. The column is found by name, so a
	 * stored response without plac_nazi makes get(-1) throw.
	 */
	private void loadPlacilnaSredstva()
	{
		String result = app_preferences.getString("placilnaSredstva", "");
		ArrayList<ArrayList<String>> placSred = new Parser().returnContentNoFilterJSON(result);
		placilnaSredstva = new ArrayList<String>();
		ArrayList<String> vrsticaPartnerja = new ArrayList<String>();
		ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
		for (int i = 0; i < placSred.size(); i++)
		{
			placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));
		}
	}
	/**
	 * Sends the main keypad and the print, add-partner and new-receipt buttons to this activity's
	 * onClick, which dispatches on the button id.
	 */
	private void loadButtons()
	{
		seznamGumbov = new ArrayList<Button>();
		Button tipkovnica_0;
		Button tipkovnica_1;
		Button tipkovnica_2;
		Button tipkovnica_3;
		Button tipkovnica_4;
		Button tipkovnica_5;
		Button tipkovnica_6;
		Button tipkovnica_7;
		Button tipkovnica_8;
		Button tipkovnica_9;
		Button tipkovnica_del;
		Button tipkovnica_deljeno;
		Button tipkovnica_krat;
		Button tipkovnica_minus;
		Button tipkovnica_ok;
		Button tipkovnica_pika;
		Button tipkovnica_plus;
		Button tipkovnica_procent;
		Button tipkovnica_vejica;
		Button tipkovnica_c;
		Button tipkovnica_back;
		tipkovnica_0 = (Button) findViewById(R.id.tipkovnica_0); 
		tipkovnica_1 = (Button) findViewById(R.id.tipkovnica_1); 
		tipkovnica_2 = (Button) findViewById(R.id.tipkovnica_2); 
		tipkovnica_3 = (Button) findViewById(R.id.tipkovnica_3); 
		tipkovnica_4 = (Button) findViewById(R.id.tipkovnica_4); 
		tipkovnica_5 = (Button) findViewById(R.id.tipkovnica_5); 
		tipkovnica_6 = (Button) findViewById(R.id.tipkovnica_6); 
		tipkovnica_7 = (Button) findViewById(R.id.tipkovnica_7); 
		tipkovnica_8 = (Button) findViewById(R.id.tipkovnica_8); 
		tipkovnica_9 = (Button) findViewById(R.id.tipkovnica_9); 
		tipkovnica_del = (Button) findViewById(R.id.tipkovnica_del); 
		tipkovnica_deljeno = (Button) findViewById(R.id.tipkovnica_deljeno); 
		tipkovnica_krat = (Button) findViewById(R.id.tipkovnica_krat); 
		tipkovnica_minus = (Button) findViewById(R.id.tipkovnica_minus); 
		tipkovnica_ok = (Button) findViewById(R.id.tipkovnica_ok); 
		tipkovnica_pika = (Button) findViewById(R.id.tipkovnica_pika); 
		tipkovnica_plus = (Button) findViewById(R.id.tipkovnica_plus); 
		tipkovnica_procent = (Button) findViewById(R.id.tipkovnica_procent); 
		tipkovnica_vejica = (Button) findViewById(R.id.tipkovnica_vejica); 
		tipkovnica_c = (Button) findViewById(R.id.tipkovnica_c); 
		tipkovnica_back = (Button) findViewById(R.id.tipkovnica_back);
		
		
		
		// Digit buttons are left out of this list, so a row edit, which disables everything listed
		// here, still lets the quantity be typed.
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
		
		// Print starts disabled; adding an item enables it and turns its background green.
		Button print = (Button) findViewById(R.id.print);
		print.setEnabled(false);
		print.setBackgroundResource(R.layout.background_header_light);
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
	 * Connects the payment dialog's keypad to its two amount fields. The watchers added here have
	 * empty bodies, and the second set, looked up in the activity rather than the dialog, is
	 * skipped on any error.
	 */
	private void loadButtonsDialog(View layout)
	{
		EditText et_delni = (EditText) layout.findViewById(R.id.et_delni);
		EditText et_prejetagotovina = (EditText) layout.findViewById(R.id.et_prejetagotovina);
		et_delni.addTextChangedListener( new TextWatcher(){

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
				
			}

			
		});
		et_prejetagotovina.addTextChangedListener( new TextWatcher(){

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
				
			}

			
		});
		try{
			EditText et_delni2 = (EditText) findViewById(R.id.et_delni);
			EditText et_prejetagotovina2 = (EditText) findViewById(R.id.et_prejetagotovina);
			
			et_delni2.addTextChangedListener( new TextWatcher(){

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
					
				}

				
			});
			et_prejetagotovina2.addTextChangedListener( new TextWatcher(){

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
					
				}

				
			});
		} catch (Exception e)
		{
			
		}
		Button tipkovnica_0;
		Button tipkovnica_1;
		Button tipkovnica_2;
		Button tipkovnica_3;
		Button tipkovnica_4;
		Button tipkovnica_5;
		Button tipkovnica_6;
		Button tipkovnica_7;
		Button tipkovnica_8;
		Button tipkovnica_9;
		Button tipkovnica_vejica;
		Button tipkovnica_c;
		tipkovnica_0 = (Button) layout.findViewById(R.id.tipkovnica_0); 
		tipkovnica_1 = (Button) layout.findViewById(R.id.tipkovnica_1); 
		tipkovnica_2 = (Button) layout.findViewById(R.id.tipkovnica_2); 
		tipkovnica_3 = (Button) layout.findViewById(R.id.tipkovnica_3); 
		tipkovnica_4 = (Button) layout.findViewById(R.id.tipkovnica_4); 
		tipkovnica_5 = (Button) layout.findViewById(R.id.tipkovnica_5); 
		tipkovnica_6 = (Button) layout.findViewById(R.id.tipkovnica_6); 
		tipkovnica_7 = (Button) layout.findViewById(R.id.tipkovnica_7); 
		tipkovnica_8 = (Button) layout.findViewById(R.id.tipkovnica_8); 
		tipkovnica_9 = (Button) layout.findViewById(R.id.tipkovnica_9); 
		tipkovnica_vejica = (Button) layout.findViewById(R.id.tipkovnica_vejica);
		tipkovnica_c = (Button) layout.findViewById(R.id.tipkovnica_c); 
		
		// Dialog keypad: types into whichever of the two fields has focus, "C" clears it
		View.OnClickListener listner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				String buttonText = b.getText().toString();
				if (buttonText.contains("C"))
				{
					if (et_delni.isFocused())et_delni.setText("");
					else if (et_prejetagotovina.isFocused()) et_prejetagotovina.setText("");
					
				} else
				{
					if (et_delni.isFocused()) et_delni.append(buttonText);
					else if (et_prejetagotovina.isFocused())et_prejetagotovina.append(buttonText);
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
	 * Builds seznamPartnerjev from the "partnerji" string in DataContainer and attaches it to the
	 * partner search field. Each entry is name, second name or "/", address, "zip town", tax id,
	 * code and tax flag, joined by " | ", with resource labels before the last three.
	 */
	private void loadPartners()
	{
		seznamPartnerjev = new ArrayList<String>();
		String st1_ = "";
		String st2_ = "";
		String st3_ = "";
		String st4_ = "";
		String st5_ = "";
		String st6_ = "";
		String st7_ = "";
		String st8_ = "";
		st1_ = "part_ptts";
		st2_ = "part_nazi_1";
		st3_ = "part_nasl";
		st4_ = "part_idddv";
		st5_ = "part_ptti";
		st6_ = "part_sifr";
		st7_ = "part_ddvz";
		st8_ = "part_nazi_2";
		
		DataContainer container = new DataContainer(this);
		String result = container.getString("partnerji");
		partnerCaptions = new Parser().returnCaptionsJSON(result);
		partnerFields = new Parser().returnFieldsJSON(result);
		partnerData = new Parser().returnContentNoFilterJSON(result);
		
		numPartners = partnerData.size();
		String naslovPartnerja = "";
		String naziPartnerja = "";
		for (int i = 0; i < numPartners; i++)
		{
			String partner = "";
			String naziv2 = partnerData.get(i).get(partnerFields.indexOf(st8_));
			// A missing or one-character second name becomes "/", which insertINTOdb removes again
			// before sending the second name.
			if ("null".equals(naziv2) || "".equals(naziv2) || " ".equals(naziv2) || naziv2 == null || naziv2.length() <= 1)
			{
				naziv2 = "/";
			} else
			{
				naziv2 = naziv2.trim();
			}
			
			naziPartnerja = partnerData.get(i).get(partnerFields.indexOf(st2_));
			partner += naziPartnerja;
			partner += "<br />" + naziv2;
			naslovPartnerja = partnerData.get(i).get(partnerFields.indexOf(st3_));
			partner += "<br />"  + naslovPartnerja;
			partner += "<br />" + partnerData.get(i).get(partnerFields.indexOf(st1_));
			partner += " " + partnerData.get(i).get(partnerFields.indexOf(st5_));
			partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + partnerData.get(i).get(partnerFields.indexOf(st4_));
			partner += "<br />" + getResources().getString(R.string.itemID) + " " + partnerData.get(i).get(partnerFields.indexOf(st6_));
			partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + partnerData.get(i).get(partnerFields.indexOf(st7_));
			seznamPartnerjev.add(Html.fromHtml(partner.replace("<br />", " | ")).toString());
		}
		
		// The adapter wraps seznamPartnerjev itself, so the dropdown offers every partner until
		// typing detaches it.
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		autoTW.setHint(getString(R.string.autoCompleteHintPodjetje));
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				seznamPartnerjev);
		autoTW.setAdapter(adapter1);
		if (isTablet(SoltetorOffline.this))
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
		}
		autoTW.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {  
	            // Any typing detaches the adapter, so suggestions return only when the search icon
	            // builds a filtered one.
	            autoTW.setAdapter(null);
	        }

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
		});
		// Tapping the field clears it for a new search and hides a keyboard that was shown
		// implicitly.
		autoTW.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				autoTW.setText("");
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY); 
				
			}
			
		});
		autoTW.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View arg0, boolean arg1) 
			{
				if (!arg1 && isTablet(SoltetorOffline.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
			}
			
		});
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				int izbira = autoTW.getListSelection();
				if (izbira != ListView.INVALID_POSITION && autoTW.getAdapter() != null) {
					// The chosen entry's " | " separators become line breaks through
					// Html.fromHtml. dialogPlacilnaSredstva turns them into "<br />", and
					// insertINTOdb splits on that to get name, second name, address, "zip town",
					// tax id, code and tax flag.
					autoTW.setText(Html.fromHtml(((String) autoTW.getAdapter().getItem(izbira)).replace(" | ", "<br />")));
				}
				if (isTablet(SoltetorOffline.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
				
				return true;
			}
			
		});
		// Picking an entry fills the field with its multi-line text and detaches the adapter, so
		// the list does not open again for that text.
		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	autoTW.setText(Html.fromHtml(adapter1.getItem(position).replace(" | ", "<br />")));
	        	autoTW.setAdapter(null);
	        	
	        	if (isTablet(SoltetorOffline.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
	        }
	    });
	}
	/**
	 * Keeps the soft keyboard from opening for the field while it can still take focus and input
	 * from the keypad. From API 11 the input type stays text and the text is selectable; older
	 * versions get no input type at all.
	 */
	@SuppressLint("NewApi")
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
     * Renders the hospitality grid from the cached "artikli" string for the selected category.
     */
    private void loadProductsGostinci(){

        app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);

        String selYear_full = app_preferences.getString("selYear_full", "0");
        final String selPE_str = app_preferences.getString("pe", "00");

        final String selSklad_str = app_preferences.getString("selWH", "00");

        final String podatkiArtiklovGostinci = app_preferences.getString("artikliGostincev", "");
        final String artikli = app_preferences.getString("artikli", "");

        String getData_URL = getResources().getString(R.string.URLgetData);

        getData_URL += "?f=1&licenceID="+app_preferences.getString("licence", "");
        getData_URL += "&db_name=db" +
                "&table=artikli" +
                "&min=" + 0 +
                "&max=" + Integer.MAX_VALUE +
                "&filter=arti_kategorija like " + Uri.encode("'") +"Topli napitki"+ Uri.encode("'") +" OR " +
                "arti_kategorija like " + Uri.encode("'") +"Hladni napitki"+ Uri.encode("'") +" OR " +
                "arti_kategorija like " + Uri.encode("'") +"Piva"+ Uri.encode("'") +" OR " +
                "arti_kategorija like " + Uri.encode("'") +"Sadni sokovi"+ Uri.encode("'") +" OR " +
                "arti_kategorija like " + Uri.encode("'") +"Vina"+ Uri.encode("'") +" OR " +
                "arti_kategorija like " + Uri.encode("'") +"Žgane pijače"+ Uri.encode("'") +" OR " +
                "arti_kategorija like " + Uri.encode("'") +"Brezalkoholne pijače"+ Uri.encode("'") +" OR " +
                "arti_kategorija like " + Uri.encode("'") +"Sladice"+ Uri.encode("'") +" " +
                "AND arti_pe = " + Uri.encode("'") + selPE_str + Uri.encode("'") + " " +
                "and (arti_sklad = " + Uri.encode("'") + selSklad_str + Uri.encode("'") + " OR arti_sklad is null)";

        // Both branches render the same data; the empty case first copies "artikli" into
        // "artikliGostincev" and shows a toast.
        if (podatkiArtiklovGostinci.length() == 0) {
            Toast.makeText(SoltetorOffline.this, "Prenašam podatke o artiklih...", Toast.LENGTH_LONG).show();

            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putString("artikliGostincev", artikli);
            editor.commit();

            loadGostinciData(artikli);
        }else{
            loadGostinciData(artikli);
        }
    }

    /**
     * Parses the given article data, keeps the rows of the current category and shows them as a
     * picture grid; a tap on a picture adds that row's article to the basket.
     */
    private void loadGostinciData(String result) {
        LinearLayout soltetor_linDesno = (LinearLayout) findViewById(R.id.soltetor_linDesno2);

        Parser obdelavaPodatokov = new Parser();
        ArrayList<ArrayList<String>> seznamArtiklovGostinciTMP = obdelavaPodatokov.returnContentNoFilterJSON(result);
        // articleDataGlobal and articleFields are replaced by this parse, so grid positions map
        // onto the same rows addProduct reads by index.
        articleDataGlobal = seznamArtiklovGostinciTMP;
        seznamArtiklovGostinci = new ArrayList<String>();

        articleFields = obdelavaPodatokov.returnFieldsJSON(result);

        for (int i = 0; i < seznamArtiklovGostinciTMP.size(); i++) {
            seznamArtiklovGostinci.add(seznamArtiklovGostinciTMP.get(i).get(articleFields.indexOf("arti_nazi")));
        }

        if (seznamArtiklovGostinci == null || seznamArtiklovGostinci.size() == 0) {
            soltetor_linDesno.removeAllViews();
            TextView tv_niArtiklov = new TextView(this);
            tv_niArtiklov.setText(Html.fromHtml("<h1><br /><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
            tv_niArtiklov.setGravity(Gravity.CENTER);

            soltetor_linDesno.addView(tv_niArtiklov);
        } else{
            // iz obdelanega seznama artiklov je treba potegniti kategorije, ker smo v offline modu!
            ArrayList<Item> gridArray = new ArrayList<Item>();
            Bitmap icon0 = BitmapFactory.decodeResource(getResources(), R.drawable.red_balloon);
            Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.blue_balloon);
            Bitmap icon2 = BitmapFactory.decodeResource(getResources(), R.drawable.green_balloon);

            seznamArtiklovGostinciKategorije_idji = new ArrayList<Integer>();
            for (int i = 0; i < seznamArtiklovGostinci.size(); i++) {

                // A row is shown only in the hospitality view, and only if its category equals the
                // selected tab ignoring case or the all-items tab is selected.
                // seznamArtiklovGostinciKategorije_idji records its row index at the same position
                // as its grid item.
                if (pogledZaGostince&&(seznamArtiklovGostinciTMP.get(i).get(articleFields.indexOf("arti_kategorija")).equalsIgnoreCase(tren_Kategorija) || tren_Kategorija.contains(getResources().getString(R.string.VsiArtikli)))) {
                    Bitmap trenBitmap = vrniSliko(seznamArtiklovGostinci.get(i));

                    try {
                        seznamArtiklovGostinciKategorije_idji.add(i);
                        gridArray.add(new Item(trenBitmap, seznamArtiklovGostinci.get(i)));
                    } catch (Exception e) {
                        // v primeru, da se pojavi izjema se preskoci vrednost v "gridArray", ki jo pa tako tudi ne bo videti
                    }
                }
            }

            TableLayout layout = (TableLayout) findViewById(R.id.soltetor_background2);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View artikli_gostinci = inflater.inflate(R.layout.artikli_gostinci, null);

            // With no matching row, the empty-category message replaces the grid.
            if (gridArray.size() == 0) {
                //v prazno kategorijo...
                soltetor_linDesno.removeAllViews();
                TextView tv_niArtiklov = new TextView(this);
                tv_niArtiklov.setText(Html.fromHtml("<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
                tv_niArtiklov.setGravity(Gravity.CENTER);
                soltetor_linDesno.addView(tv_niArtiklov);
            } else {

                soltetor_linDesno.removeAllViews();
                soltetor_linDesno.addView(artikli_gostinci);

                GridView gridView = (GridView) artikli_gostinci.findViewById(R.id.gridView1);

                CustomGridViewAdapter customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
                gridView.setAdapter(customGridAdapter);
                gridView.setBackgroundColor(Color.TRANSPARENT);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The grid position is translated to the row index through the id
                            // list, and that index is what addProduct receives.
                            trenID = seznamArtiklovGostinciKategorije_idji.get(position);

                            // dodaj artikel
                            addProduct(seznamArtiklovGostinciKategorije_idji.get(position));

                            // zvok ob izbiri artikla
                            if (jeZvok) {
                                // The beep player releases itself when playback completes, so one
                                // is created per tap.
                                MediaPlayer mediaPlayer = MediaPlayer.create(SoltetorOffline.this, R.raw.beep_a);
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
                                mediaPlayer.start();
                            }

                            //ob izbiri artikla ODSTRANI PROTECTED!!!
                            final Button print = (Button) findViewById(R.id.print);
                            // Print becomes available once the basket has an item.
                            print.setEnabled(true);
                            print.setBackgroundResource(R.layout.background_header_light_green);

                        } catch (Exception err) {
                            // napaka
                        }
                    }
                });
            }
        }

    }

    /**
     * Requests every article of the selected unit and warehouse and saves the response under both
     * "artikli" and "artikliGostincev", then reloads the article lists. A response containing
     * "error." or equal to "null" only shows a toast and keeps the old cache.
     */
    private void loadAllProducts() {

        app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);

        String selYear_full = app_preferences.getString("selYear_full", "0");
        final String selPE_str = app_preferences.getString("pe", "00");

        final String selSklad_str = app_preferences.getString("selWH", "00");

        final String podatkiArtiklovGostinci = app_preferences.getString("artikliGostincev", "");

        String getData_URL = getResources().getString(R.string.URLgetData);

        getData_URL += "?f=1&licenceID="+app_preferences.getString("licence", "");
        getData_URL += "&db_name=db" +
                "&table=artikli" +
                "&min=" + 0 +
                "&max=" + Integer.MAX_VALUE +
                "&filter=arti_pe = " + Uri.encode("'") + selPE_str + Uri.encode("'") + " " +
                "and (arti_sklad = " + Uri.encode("'") + selSklad_str + Uri.encode("'") + " OR arti_sklad is null)";

        // prevzem vsih artiklov, polni ArrayLista
        Toast.makeText(SoltetorOffline.this, "Prenašam podatke o artiklih za OFFLINE...", Toast.LENGTH_LONG).show();
        new Asyncer() {
            @Override
            public void onPostExecute(String result) {
                if (result.contains("error.")) {
                    Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
                } else if (result.equalsIgnoreCase("null")) {
                    // ni podatkov, konec!
                    Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.napaka), Toast.LENGTH_LONG).show();
                } else {
                    // shrani pridobljene podatke
                    SharedPreferences.Editor editor = app_preferences.edit();
                    editor.putString("artikli", result);
                    editor.putString("artikliGostincev", result);
                    editor.commit();

                    loadProducts();

                    Toast.makeText(SoltetorOffline.this, "Vsi artikli so bili prenešeni.", Toast.LENGTH_LONG).show();
                }

            };
        }.execute(getData_URL.replace(" ", "%20"));
    }

    /**
     * Requests the partner table. A "null" response opens the add-partner dialog, any other
     * response without "error." is saved as "partnerji" and reloaded; "error." only shows a toast.
     */
    private void loadAllPartners(){
        final AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);

        String getData_URL = getResources().getString(R.string.URLgetData);

        getData_URL += "?f=1&licenceID="+app_preferences.getString("licence", "");
        getData_URL += "&db_name=db" +
                "&table=partner" +
                "&filter=" +
                "&min=" + 0 +
                "&max=" + Integer.MAX_VALUE;

        new Asyncer() {
            @Override
            public void onPostExecute(String result) {

                if (result.contains("error.")) {
                    Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
                    System.out.println("LINKOUT = " + result);
                }
                else if(result.equalsIgnoreCase("null")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //dialog za vnos novega
                            AddPartner nov = new AddPartner();
                            nov.dodajPartnerja(SoltetorOffline.this, false, "");
                        }
                    });
                }
                else {
                    // shrani partnerje
                    DataContainer prvL = new DataContainer(SoltetorOffline.this);
                    prvL.saveString("partnerji", result);

                    loadPartners();

                }

            } //onPostExecute
        } // new Asyncer
                .execute(getData_URL);
    }

    /**
     * Picks a grid picture by testing the name against a fixed list of upper-case fragments in
     * order. contains is case-sensitive and the first match wins, so a name holding two fragments
     * gets the earlier one's picture; no match gives the okvir drawable.
     */
    private Bitmap vrniSliko(String naziv) {
        Bitmap bitmap;

        if (naziv.contains("LAŠKO"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lasko);
        else if (naziv.contains("UNION"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.union);
        else if (naziv.contains("KAVA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kava);
        else if (naziv.contains("ČAJ"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.caj);

        else if (naziv.contains("CEDEVITA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cedevita);
        else if (naziv.contains("FRUCTAL"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fructal);
        else if (naziv.contains("KAKAV"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kakav);
        else if (naziv.contains("MALT"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.malt);
        else if (naziv.contains("SOK"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sok);
        else if (naziv.contains("VINO"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vino);
        else if (naziv.contains("RADLER"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.radler);
        else if (naziv.contains("SAHER"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tortica);
        else if (naziv.contains("PIVO"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pivo);
        else if (naziv.contains("BOROVNIČKE"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.borovnicke);
        else if (naziv.contains("COCA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cocacola);
        else if (naziv.contains("COCTA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cockta);
        else if (naziv.contains("FANTA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fanta);
        else if (naziv.contains("SOLA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ledenicajsola);
        else if (naziv.contains("ORANGINA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orangina);
        else if (naziv.contains("PENINA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.penina);
        else if (naziv.contains("RADENSKA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.radenska);
        else if (naziv.contains("RUM"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rum);
        else if (naziv.contains("SCHWEPPES"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.schweppes);
        else if (naziv.contains("SPRITE"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sprite);
        else if (naziv.contains("TEQUILA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tequila);
        else if (naziv.contains("VODKA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vodka);
        else if (naziv.contains("WHISKEY") || naziv.contains("GRENČICA") || naziv.contains("ŽGANJICA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.whiskey);
        else if (naziv.contains("JAGODNA TORTICA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jagodnatorta);
        else if (naziv.contains("ZAGREBŠKA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zagrebska);
        else if (naziv.contains("ROGLJIČEK"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rogljicek);
        else if (naziv.contains("TIRAMISU"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tiramisu);
        else if (naziv.contains("MARELIČNA TORTA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marelicnatorta);
        else if (naziv.contains("ČEBELJI"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cebeljipik);
        else if (naziv.contains("BOROVNIČEVA TORTA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.borovnicevatorta);
        else if (naziv.contains("SLADOLED"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sladoled);
        else if (naziv.contains("CHEESECAKE"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cheesecake);
        else if (naziv.contains("PALAČINKE"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.palacinke);
        else if (naziv.contains("KROF"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.krof);
        else if (naziv.contains("PITA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pita);
        else if (naziv.contains("MUFFIN"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.muffin);
        else if (naziv.contains("GIBANICA"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gibanica);
        else
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.okvir);

        return bitmap;
    }

    /**
     * Filters seznamPartnerjev by the typed text, ignoring case, and shows the matches as a
     * dropdown; picking one fills the field with the partner as multi-line text.
     */
    private void zaznavanjeSpremembeVhodaPartnerji(){
        final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);

        String currentText = autoTW.getText().toString();
        String filter =
                "part_nazi_1 like '" + currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "' OR " +
                        "part_sifr like '" + currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "' OR " +
                        "part_idddv like '" + currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'"
        ;
        filter = filter.replace("|", Uri.encode("|"));
        filter = filter.replace(" ", "%20");

        ArrayList<String> zadetki;

        System.out.println("OFFLINEmode: = currentText: " + currentText);
        zadetki = new ArrayList<String>();
        zadetki.clear();

        System.out.println("OFFLINEmode: št. partnerjev: " + seznamPartnerjev.size());

        try {
            // FOR ZA RAZVIJANJE POTENCIALNIH ZADETKOV
            for (int k=0; k<seznamPartnerjev.size(); k++) {

                // An empty field matches every partner, so the search icon with no text lists all
                // of them.
                if (seznamPartnerjev.get(k).toLowerCase().contains(currentText.toLowerCase())) {
                    System.out.println("OFFLINEmode: -----------------------");
                    zadetki.add(seznamPartnerjev.get(k));
                    System.out.println("OFFLINEmode: ZADETKI: " + seznamPartnerjev.get(k));

                    if (zadetki.contains(seznamPartnerjev.get(k))) {
                        // ze dodan
                    } else{
                        // dodajanje v polni seznam (za kasneje)
                        zadetki.add(seznamPartnerjev.get(k));
                    }
                }

            }

            // A new adapter over the matches replaces any earlier one and the dropdown opens at
            // once.
            final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, zadetki);
            autoTW.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
            autoTW.showDropDown();


            // Avtomatska izbira ob klicu...
            autoTW
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            autoTW.setText(Html.fromHtml(adapter1.getItem(position).replace(" | ", "<br />")));
                            autoTW.setAdapter(null);
                            if (isTablet(SoltetorOffline.this)) {
                                InputMethodManager imm =
                                        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
                            }
                        }
                    });



        } catch (Exception err) {
            Toast.makeText(SoltetorOffline.this, err.toString(), 1).show();
        }
    }

    /**
     * Matches the typed text against code, name and the "ean, price" part of every catalogue entry
     * and shows the matches as a dropdown. It adds nothing; picking an entry reaches the
     * item-click listener loadProducts set, which looks the text up in seznamArtiklov, a list
     * holding the same strings.
     */
    private void zaznavanjeSpremembeVhodaArtikli(){
        final String mpc = izbranaCena_mpc;

        final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
        autoTW.setAdapter(null);
        String currentText = autoTW.getText().toString();

        final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

        ArrayList<String> zadetki;

        zadetki = new ArrayList<String>();
        zadetki.clear();

        System.out.println("OFFLINEmode: št. artiklov: " + seznamArtiklovGlobal.size());


        try {
            // FOR ZA RAZVIJANJE POTENCIALNIH ZADETKOV
            for (int k=0; k<seznamArtiklovGlobal.size(); k++) {
                String sifra, naziv, ean;
                String s = seznamArtiklovGlobal.get(k);

                // Entries read "sifr | nazi | ean, price"; after " | " becomes "|", the third
                // token is "ean, price". An entry with fewer than three non-empty parts makes
                // nextToken throw, and the catch shows the error as a toast.
                StringTokenizer st = new StringTokenizer(s.replace(" | ", "|"), "|");
                sifra = st.nextToken();
                naziv = st.nextToken();
                ean = st.nextToken();

                // Matching is case-sensitive contains, so an empty field matches every entry and a
                // lower-case name part does not match an upper-case name.
                if(sifra.contains(currentText) || naziv.contains(currentText) || ean.contains(currentText)) {

                    zadetki.add(seznamArtiklovGlobal.get(k));
                    System.out.println("OFFLINEmode: ZADETKI: " + seznamArtiklovGlobal.get(k));

                    // privzeta kolicina 1
                    if (POS_display.getText().toString().length()==0){
                        POS_display.setText("1");
                    }

                    if (zadetki.contains(seznamArtiklovGlobal.get(k))) {
                        // ze dodan
                    } else{
                        // dodajanje v polni seznam (za kasneje)
                        zadetki.add(seznamArtiklovGlobal.get(k));
                    }


                }
            }

            final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, zadetki);
            autoTW.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
            autoTW.showDropDown();

        } catch (Exception err) {
            Toast.makeText(SoltetorOffline.this, err.toString(), 1).show();
        }
    }


	/**
	 * Article lookup that can add on its own: with enough text it reloads the catalogue, shows the
	 * dropdown and, for a full-length code or Enter, tries an exact EAN match and adds the item.
	 */
	private void zaznavanjeSpremembeVhodaArtikli2() {
		final String cena = izbranaCena_mpc;
		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

		// The adapter stays detached unless loadProducts runs below, which reattaches it.
		display.setAdapter(null);

		String StrSt = "";

		String filter="";

		// Apostrophes become hyphens before the text goes inside the quoted like patterns; the EAN
		// comparison below uses the same replacement.
		StrSt = display.getText().toString().replace("'", "-");

		filter=cena + " != 0.00000 AND " 
				+cena + " IS NOT NULL"
				+" AND (arti_nazi like '"+StrSt.toString().replace("%", Uri.encode("%"))+Uri.encode("%")+"' OR "
				+"arti_sifr like '"+StrSt.toString().replace("%", Uri.encode("%"))+Uri.encode("%")+"' OR "

				+"arti_ean like '"+StrSt.toString().replace("%", Uri.encode("%")) +Uri.encode("%")+"')";

		// Pipes and spaces are encoded after the like patterns are built, so the %25 produced by
		// Uri.encode is not encoded a second time.
		filter=filter.replace("|", Uri.encode("|")).replace(" ", "%20");

		int nacinVpisa = nacinVnosa;

		int dolzina = 1;

		try {

			// the minimum input length depends on the input mode
			if (nacinVpisa == 0) {	dolzina = 2;		}
			else {					dolzina= 11;	}



			// enter bypasses the minimum length chosen above.
			if (display.getText().toString().length() >= dolzina || enter) {
				DataContainer container = new DataContainer(SoltetorOffline.this);
				String result = container.getString ("artikli");

				// The cached list is read as three cases: text containing "error." means no
				// connection, the literal "null" means no article matched, anything else is
				// article data.
				if (result.contains("error.")) {
					Toast.makeText (this,getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
					System.out.println("LINKOUT = " + result);	    	
				} 
				else if (result.equalsIgnoreCase("null")){
					System.out.println("LINKOUT = " + result);	    	
					display.setBackgroundResource(R.layout.okvir_red_border);

					display.setHint("Artikel ni na voljo!");
					final AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(
							SoltetorOffline.this);
					builderOPOZORILO.setTitle(getResources().getString(
							R.string.opozorilo));
					builderOPOZORILO.setCancelable(false); 
					final String tmp_NM_arti = display.getText().toString().replace("'", "-");
					builderOPOZORILO.setMessage(
							Html.fromHtml("Artikel s kodo <b>"+tmp_NM_arti+"</b> ni v bazi ali nima določene cene.")).setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											display.setText("");
											dialog.dismiss();
											alertZePrikazan = false;
										}
									});
					final AlertDialog alertDialog2 = builderOPOZORILO
							.create();
					// Only one warning is shown at a time; the flag is cleared solely by the OK
					// button, so later misses stay silent until then.
					if (!alertZePrikazan) {
						alertDialog2.show();
						alertZePrikazan = true;
					}

				} else {
					display.setBackgroundResource(R.layout.okvir);
					display.setHint(getResources().getString(
							R.string.autoCompleteHintArtikel));

					System.out.println("LINKOUT = " + result);	 

					try {
						loadProducts();
					} catch (Exception e) {

					}

					try {	// vsaj nekaj artiklov prihaja
						display.showDropDown();	
					} catch (Exception e) {}
					// In mode 0 a code shorter than 11 characters stops here after the dropdown is
					// shown; only a full-length code goes on to the exact EAN lookup and the
					// automatic add.
					if (!(display.getText().toString().length() >= 11) && nacinVnosa == 0) {
						return;
					}
					display.requestFocusFromTouch();					
					int index = -1;

					StrSt = display.getText().toString().replace("'", "-");


					final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);



					try {
						// seznamArtiklovGlobal gets one entry per articleDataGlobal row, so i
						// indexes both lists alike; any exception here is swallowed and leaves
						// index at -1.
						for (int i = 0; i < seznamArtiklovGlobal.size(); i++) {
							if (articleDataGlobal.get(i).get((articleFields.indexOf("arti_ean")))
									.equalsIgnoreCase(StrSt)) {
								index = i;

								// An exact EAN match sets the quantity to 1.
								POS_display.setText("1");
								break;
							}
						}
					} catch (Exception ee) {

					}
					// -1 means no row had an EAN equal to the typed text.
					trenID = index;
					if (isTablet(SoltetorOffline.this)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Flag 0 hides the keyboard unconditionally on tablets; 1
						// (HIDE_IMPLICIT_ONLY) on phones hides it only if it was not opened
						// explicitly.
						imm.hideSoftInputFromWindow(display.getWindowToken(), 0); // hide
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(display.getWindowToken(), 1); // hide
					}

					POS_display.setBackgroundResource(R.layout.okvir);

					try {

						// Adds automatically when exactly one suggestion remains for non-empty
						// text, or when enter is set; a null adapter throws here and only
						// refocuses the field.
						if (((display.getAdapter().getCount() == 1
								&& (display.getText().toString().length() > 0)) ) || enter) {						
							// Without an EAN match, the first suggestion's position in
							// seznamArtiklov is used instead.
							if (trenID == -1){
								trenID = seznamArtiklov.indexOf(display.getAdapter()
										.getItem(0));
							}				
							addProduct(
									trenID
									);	
							if (jeZvok) {
								MediaPlayer mediaPlayer = MediaPlayer
										.create(SoltetorOffline.this,
												R.raw.beep_a);
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
								mediaPlayer.start(); // beep
							}
							display.requestFocus();		
							Button print = (Button) findViewById(R.id.print);
							print.setEnabled(true);
							print.setBackgroundResource(R.layout.background_header_light_green);
							tabHost = (TabHost) findViewById(android.R.id.tabhost);
							tabHost.clearFocus();
							display.requestFocusFromTouch(); 
							// The field is cleared 100 ms after the add rather than at once, and
							// focus is taken back from the tab host again at that point.
							display.postDelayed(new Runnable() {
								public void run() {
									display.setText("");
									tabHost = (TabHost) findViewById(android.R.id.tabhost);
									tabHost.clearFocus();		
									display.requestFocusFromTouch(); 
								} }, 100);

						}
					} catch (Exception e) {
						display.requestFocus();
					}

					display.showDropDown();

				}




			}

		} catch (IllegalArgumentException e) {

			// Duration 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(SoltetorOffline.this, e.toString(), 1).show();
			try {
				display.showDropDown();
			} catch (Exception ee) {

			}
		}


	}

	
	/**
	 * Rebuilds every article list from the cached "artikli" data; row i of articleDataGlobal
	 * matches entry i of seznamArtiklov, seznamArtiklovGostinci, seznamArtiklovGostinciKategorije
	 * and seznamArtiklovGlobal.
	 */
	private void loadProducts()

	{

		DataContainer container = new DataContainer(SoltetorOffline.this);
		String result = container.getString ("artikli");

		// Every list is replaced rather than appended to, so a reload never keeps entries from an
		// earlier load.
		seznamArtiklov =null ;
		ArrayList<String> seznamArtiklov2 = new ArrayList<String>();
		seznamArtiklov = new ArrayList<String>();
		seznamArtiklovGostinci = new ArrayList<String>();
		seznamArtiklovGostinciKategorije = new ArrayList<String>();
		articleCaptions = new Parser().returnCaptionsJSON(result);
		articleFields = new Parser().returnFieldsJSON(result);
		articleData = new Parser().returnContentNoFilterJSON(result);


		seznamArtiklovGlobal=null ;
		seznamArtiklovGlobal = new ArrayList<String>();
		seznamArtiklovGlobal.clear();		
		articleDataGlobal = new ArrayList<ArrayList<String>>();
		articleFieldsGlobal = new ArrayList<String>();
		articleFieldsGlobal.clear();

		if (seznamArtiklovGlobal == null) {
			seznamArtiklovGlobal = new ArrayList<String>();
			articleFieldsGlobal = new ArrayList<String>();
		}

		if (articleDataGlobal == null) {
			articleDataGlobal = new ArrayList<ArrayList<String>>();
		}



		String skNa="arti_sifr";
		String nazii="arti_nazi";
		String da="";
		String predznak= izbranaCena_mpc;

		// Rows are copied into articleDataGlobal one by one; numArticles is its size after the
		// copy and bounds the loop below.
		for (int i = 0; i < articleData.size(); i++) {
			articleDataGlobal.add(articleData.get(i));
		}

		numArticles = articleDataGlobal.size();

		for (int  i=0 ; i< numArticles; i++) {

			da = "";

			// Builds one entry as "sifr | nazi | ean, price", for example "100 | Kava |
			// 3830001234567, 1.20000"; the price column is the one named by izbranaCena_mpc, and a
			// field absent from articleFields makes indexOf return -1 so get throws out of
			// loadProducts.
			da=da+articleDataGlobal.get(i).get( articleFields.indexOf(skNa) )+ " | " +articleDataGlobal.get(i).get( articleFields.indexOf(nazii) )+" | "+articleDataGlobal.get(i).get( articleFields.indexOf("arti_ean") )+""+", "+articleDataGlobal.get(i).get( articleFields.indexOf(predznak));

			seznamArtiklov.add( da  );
			seznamArtiklovGostinci.add( articleDataGlobal.get(i).get( articleFields.indexOf(nazii) )  );
			seznamArtiklovGostinciKategorije.add( articleDataGlobal.get(i).get( articleFields.indexOf("arti_kategorija") )  );
			seznamArtiklovGlobal.add( da  );
		}

		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

		// The adapter wraps seznamArtiklov2, which stays empty, so the suggestions shown come from
		// the adapter zaznavanjeSpremembeVhodaArtikli builds.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, android.R.layout.simple_dropdown_item_1line, seznamArtiklov2);

		ViewGroup mainLayout = (ViewGroup) ((ViewGroup) findViewById( android.R.id.content )).getChildAt(0);

		display.setAdapter(adapter);

		display.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

		// The dropdown opens under the quantity field, at full width.
		display.setDropDownAnchor(POS_display.getId());

		// Tapping the article field clears it and resets trenID to 0; on phones it also hides an
		// implicitly shown keyboard.
		display.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){

				if (!isTablet(SoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(display.getWindowToken(), 1); // hide
				}
				display.setText("");
				trenID=0;
				display.requestFocus();

			}
		});

		display.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// trenID is -1 unless the text equals a whole entry of seznamArtiklov.
				trenID=seznamArtiklov.indexOf(display.getText().toString());

				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

				POS_display.setBackgroundResource(R.layout.okvir);

				return true;
			}
		});



		// Each call to loadProducts adds one more watcher, since text watchers are added rather
		// than replaced.
		display.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				display.requestFocusFromTouch();
				// Any edit detaches the suggestion adapter, so suggestions come back only through
				// loadProducts.
				display.setAdapter(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				display.requestFocus();
			}

			@Override
			@SuppressLint("NewApi")
			public void afterTextChanged(Editable s) {
				display.requestFocus();
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();	
				display.requestFocusFromTouch();
			}
		});

		// povezi autocomplete

		display.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)

			{
				// A picked suggestion fills the field with the whole entry, so this lookup finds
				// its row.
				trenID=seznamArtiklov.indexOf(display.getText().toString());

				if (isTablet(SoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(display.getWindowToken(), 0); // hide
				}

				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

				POS_display.setBackgroundResource(R.layout.okvir);


				try {
					// An empty field adds nothing. After an add, the field is cleared and its
					// adapter detached, ready for the next lookup.
					if ((display.getText().toString().length() > 0)) {
						addProduct(
								trenID
								);
						if (jeZvok) {
							MediaPlayer mediaPlayer = MediaPlayer
									.create(SoltetorOffline.this,
											R.raw.beep_a);
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
							mediaPlayer.start(); // beep
						}
						display.requestFocus();		
						Button print = (Button) findViewById(R.id.print);
						print.setEnabled(true);
						print.setBackgroundResource(R.layout.background_header_light_green);
						display.setText("");
						display.requestFocus();
						display.setAdapter(null);
					}
				} catch (Exception e) {
					display.requestFocus();
				}

				display.requestFocus();
			}
		});

		// The quantity field's click listener clears it; onCreate replaces this listener after the
		// first load.
		final AutoCompleteTextView kol2 = (AutoCompleteTextView) findViewById(R.id.POS_display);

		kol2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the quantity field clears it for new input.
				kol2.setText("");

				if (!isTablet(SoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(display.getWindowToken(), 1); // hide
				}
				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

				POS_display.setBackgroundResource(R.layout.okvir);

			}
		});

	}

	public void load (){
		
		loadButtons();

		try {
			// Buttons are loaded first; any exception from addProduct is ignored.
			addProduct (0);
		} catch (Exception e) {	}
	}

	/**
	 * Adds the item at index id of articleDataGlobal to the basket. It shows the item as a row,
	 * updates the total, the change and the tax sums per rate, and records the item in every
	 * parallel basket list.
	 */
	public void addProduct(final int id){
		int st_artiklov = st_produktov;
		final LinearLayout linPOSHeader = (LinearLayout) findViewById(R.id.lin_lay_pos_header);
		final LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
		final ScrollView scrl = (ScrollView) findViewById(R.id.scrollView2);

		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);

		String tab = "	";
		// Removes the empty-basket placeholder that novPOS adds under this id before any row is
		// added.
		TextView tv = (TextView)linPOS.findViewById(77777777);
		linPOS.removeView(tv);

		// The first call only builds the header and does not read id. Products are added from the
		// second call on.
		if(st_produktov == 0){  //HEADER
			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(llp);
			tr1.setBackgroundResource(R.layout.background_header_light);
			tr1.setGravity(Gravity.CENTER);
			for(int i = 0; i < 6; i++){
				TextView pe = new TextView(this);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(3	, 3, 3, 3);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				if(i == 0)pe.setText(Html.fromHtml((String) getResources().getString(R.string.sifraEAN)).toString().toUpperCase());
				if(i == 1)pe.setText(Html.fromHtml((String) getResources().getString(R.string.naziv2)).toString().toUpperCase());
				if(i == 2)pe.setText(Html.fromHtml((String) getResources().getString(R.string.quantity2)).toString().toUpperCase());
				if(i == 3)pe.setText(Html.fromHtml((String) getResources().getString(R.string.popustVproc)).toString().toUpperCase());
				if(i == 4)pe.setText(Html.fromHtml((String) getResources().getString(R.string.cenaDDV)).toString().toUpperCase());
				if(i == 5)pe.setText(Html.fromHtml((String) getResources().getString(R.string.znesekDDV)).toString().toUpperCase());
				if(!isTablet(this))pe.setTextSize(10.0f);
				tr1.addView(pe);
			}
			linPOSHeader.addView(tr1); //GLAVA
		}else{
			TableRow tr2 = new TableRow(this);
			tr2.setLayoutParams(llp);
			tr2.setGravity(Gravity.CENTER);

			AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);
			// With an empty quantity the display gets a red frame and the method returns before
			// st_produktov is counted or anything is added.
			if(kol.getText().length() == 0){  //no quantity entered: mark the display and stop
				AutoCompleteTextView keypadNum = (AutoCompleteTextView) findViewById(R.id.POS_display);  
				keypadNum.setBackgroundResource(R.layout.okvir_red);
				return;
			}else{
				AutoCompleteTextView keypadNum = (AutoCompleteTextView) findViewById(R.id.POS_display);  
				keypadNum.setBackgroundResource(R.layout.okvir);
			}
			// The quantity must be whole-number text. For example "1.5" throws
			// NumberFormatException here, which is not caught. It is parsed again as a double
			// further down.
			trenKOL = Integer.parseInt(kol.getText().toString());
			final LinearLayout linArtikel = new LinearLayout(this);
			linArtikel.setLayoutParams(llp);
			linArtikel.setGravity(Gravity.CENTER);
			linArtikel.setOrientation(LinearLayout.VERTICAL);
			if(st_artiklov%2 == 0){
				linArtikel.setBackgroundResource(R.layout.background_light);
			}else{
				linArtikel.setBackgroundResource(R.layout.background_2_light);
			}

			String st1_ = "arti_sifr";
			String st2_ = "arti_nazi";
			// Price column chosen in settings; st7_ names the second chosen column, stored with
			// the row but not charged.
			String st4_ = izbranaCena_mpc; //Preberemo ceno na podlagi nastavitve 
			String st5_ = "arti_pe";
			String st6_ = "arti_davo";
			String st7_ = izbranaCena_pcena;

			final StringBuilder artikel_row = new StringBuilder(); //shranjevanje vrstice za kopicnico
			final StringBuilder artikel_row_param = new StringBuilder(); //shranjevanje vrstice za kopicnico na parametrih
			final StringBuilder artikel_row_raw = new StringBuilder(); //shranjevanje vrstice za kopicnico na surovo


			String naziv = "";
			String artiSifra = articleDataGlobal.get(id).get(articleFields.indexOf(st1_));
			String artiNaziv = articleDataGlobal.get(id).get(articleFields.indexOf(st2_));
			String artiEAN = articleDataGlobal.get(id).get(articleFields.indexOf("arti_ean"));
			// A manual price and a per-item discount are read from the screen; both apply to this
			// line only.
			EditText et_cenaArtiklaRocno = (EditText) findViewById(R.id.et_cenaArtiklaRocno);
			String customCena = et_cenaArtiklaRocno.getText().toString();
			EditText et_popustArtiklaRocno = (EditText) findViewById(R.id.et_popust);
			String popustNaPostavko = et_popustArtiklaRocno.getText().toString();
			// The discount field must hold a number, either with a comma or a dot. It is reset to
			// "0.00" after each item, so a discount applies to one item only.
			Double popustPostavka = Double.parseDouble(popustNaPostavko.replace(",", "."));

			// A manually entered price overrides the list price. It is cleared right after, so it
			// applies only to this item.
			if(customCena.length()>0){
				artiCena = customCena.replace(",", "."); //zamenjamo decimalno vejico za decimalno piko
			}else{
				artiCena = articleDataGlobal.get(id).get(articleFields.indexOf(st4_));
			}
			et_cenaArtiklaRocno.setText("");
			String s1 = articleDataGlobal.get(id).get(articleFields.indexOf(st5_));
			String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf(st6_));
			String arti_pcena = articleDataGlobal.get(id).get(articleFields.indexOf(st7_));

			// Applies the percent discount to the unit price. For example 10.00 at 15 gives 8.5.
			// artiCena then holds Double.toString text.
			artiCena = String.valueOf( Double.parseDouble(Html.fromHtml(artiCena).toString()) - (Double.parseDouble(Html.fromHtml(artiCena).toString()) * popustPostavka/100));

			//SEŠTEJ OSNOVO
			AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
			// Splits the amount into base and tax by rate. For example 12.20 at rate 22 gives a
			// base of 10.00 and tax of 2.20. The rate strings are tested with contains in this
			// order, and the first match wins.
			if(arti_davo.contains(getResources().getString(R.string.ddv1))){
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
				sum_osnova22 += cena_brez_ddv;
				sum_davek22 += znesek - cena_brez_ddv;
			}else if(arti_davo.contains(getResources().getString(R.string.ddv2))){
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
				sum_osnova95 += cena_brez_ddv;
				sum_davek95 += znesek - cena_brez_ddv;
			}else if(arti_davo.contains(getResources().getString(R.string.ddv3))){
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
				sum_osnova00 += cena_brez_ddv;
				sum_davek00 += znesek - cena_brez_ddv;
			}

			for(int j = 0; j < 6; j++){
				TextView pe = new TextView(this);
				pe.setTextSize(16.0f);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(10, 10, 10, 10);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				if(!isTablet(this))pe.setTextSize(10.0f);

				// Columns 0 and 1 stay as empty cells in the row, keeping columns 2 to 5 under the
				// six header columns. The name goes in its own row above.
				if(j == 0 || j==1){
					TableRow trNazivArtikla = new TableRow(this);
					trNazivArtikla.setLayoutParams(llp);
					trNazivArtikla.setGravity(Gravity.CENTER);

					TextView NazivArtikla = new TextView(this);
					// Cells carry fixed ids 1 to 5: the name is 1, then quantity, discount, price
					// and amount. Every row repeats these ids, so lookups must be made on the row
					// view itself, as the click handlers do, and not on the activity.
					NazivArtikla.setId(1);
					listTextviews.add(NazivArtikla);
					NazivArtikla.setLayoutParams(llp);
					NazivArtikla.setPadding(10, 10, 10, 10);
					NazivArtikla.setTextSize(20.0f);
					NazivArtikla.setGravity(Gravity.LEFT);
					NazivArtikla.setTextColor(Color.parseColor(textColor));
					if(!isTablet(this))NazivArtikla.setTextSize(10.0f);

					if(j==0){
						naziv += Html.fromHtml(artiSifra+" - "+artiNaziv+" - "+artiEAN);
						NazivArtikla.setText(Html.fromHtml("<b>"+naziv+"</b>"));
						artikel_row.append(Html.fromHtml(naziv)+";");
						artikel_row_param.append(Html.fromHtml(naziv)+";");
						artikel_row_raw.append(Html.fromHtml(naziv)+";");
						trNazivArtikla.addView(NazivArtikla);
						linArtikel.addView(trNazivArtikla); // add this view to the ROW
					}
				}

				if(j == 2){
					// The quantity cell shows trenKOL as a double, for example "2.0", and the same
					// text goes into the row strings that the edit and delete handlers match.
					pe.setText(Html.fromHtml(String.valueOf(trenKOL)));
					pe.setId(2);
					artikel_row.append(tab+tab+tab+Html.fromHtml(String.valueOf(trenKOL)+tab));
					artikel_row_param.append(Html.fromHtml(String.valueOf(trenKOL))+";");
					artikel_row_raw.append(Html.fromHtml(String.valueOf(trenKOL))+";");
				}

				if(j == 3){
					// The discount cell shows the typed percent with a dot but is not part of any
					// row string.
					pe.setText(Html.fromHtml(popustNaPostavko.replace(",", ".")));
					pe.setId(3);
				}

				if(j == 4){
					// %.2f follows the default locale and may produce a decimal comma, so it is
					// turned into a dot before the text is stored or parsed again.
					String cena_dvedec = String.format("%.2f", Double.parseDouble(Html.fromHtml(artiCena).toString())).replace(",", ".");
					pe.setText(Html.fromHtml(cena_dvedec));
					pe.setId(4); 
					artikel_row.append(tab+Html.fromHtml(cena_dvedec)+tab);
					artikel_row_param.append(Html.fromHtml(cena_dvedec)+";");
					artikel_row_raw.append(Html.fromHtml(cena_dvedec)+";");
				}

				if(j == 5){
					try{
						// The quantity is parsed again as a double for the line amount. A parse
						// failure here shows a toast and returns before the row reaches the screen
						// or the basket lists.
						trenKOL = Double.parseDouble(POS_display.getText().toString());
						Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
						pe.setText(Html.fromHtml(znesek.toString()));
						pe.setId(5); 
						// skupaj is the running total across all rows. The et_skupaj text is "%.2f
						// €", and code below parses it back by stripping spaces, € and commas.
						skupaj += znesek;
						// znesekBrezPopusta grows only while popustZeUpostevan is set.
						if(popustZeUpostevan){
							znesekBrezPopusta += znesek;
						}
						EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
						EditText et_popust = (EditText) findViewById(R.id.et_popust);
						EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
						EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);
						et_skupaj.setText(String.format("%.2f", skupaj)+" €");

						// Sends the new total after every change. The same semicolon-separated
						// message is sent again after an edit or a delete.
						new ArduinoConn().send(SoltetorOffline.this, (" ;"+"Znesek za placilo;"+String.format("%.2f", skupaj)+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";"));

						
						// artikel_row ends with the running receipt total, while the param and raw
						// rows end with this line's own amount.
						artikel_row.append(Html.fromHtml(String.format("%.2f", skupaj)+" €"));
						artikel_row_param.append(Html.fromHtml(String.format("%.2f", znesek)));
						artikel_row_raw.append(Html.fromHtml(znesek.toString()));
					}catch (Exception e1) {
						Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show(); 
						AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
						POS_displayArtikel.setText("");
						return;
					} 
				}
				tr2.addView(pe); // add this view to the ROW
			}

			linArtikel.addView(tr2); // add this view to the linArtikel

			// The row container holds the name row and the cell row, and it is the view both click
			// handlers receive.
			linPOS.addView(linArtikel); // add this view to the POS

			et_popustArtiklaRocno.setText("0.00");
			AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
			POS_displayArtikel.requestFocus();

			// Reads the article field before it is cleared at the end of this method.
			seznamArtiklov_nazivi.add(POS_displayArtikel.getText().toString());
			// The row index comes first, before "|"; insertINTOdb reads it back to fetch the
			// article's other columns for the receipt record.
			seznamKosarica.add(id+"|"+artikel_row.toString()); //seznam vrstic v košarici, pred vrstico je id artikla

			seznamKosaricaParam.add(artikel_row_param.toString());
			// The raw row is "sifra - naziv - ean;quantity;price;amount". The price has two
			// decimals and the amount is Double.toString, for example "A1 - Milk -
			// 383;2.0;1.20;2.4". The edit and delete handlers search for this exact text.
			seznamKosaricaRaw.add(artikel_row_raw.toString());

			seznamKosaricaIzracun.add(artikel_row_raw.toString()+";"+arti_davo+";"+arti_pcena);

			seznamKolicinArtiklov.add(Integer.valueOf(kol.getText().toString()));

			// Stores the discounted unit price beside the second chosen price; insertINTOdb sends
			// the first whenever the two strings differ, even when only their formatting differs.
			seznamCustomCenArtiklov.add(artiCena+";"+arti_pcena);

			// These et_ names refer to the activity's fields and not the locals inside the loop,
			// so those fields must be set before products are added. Otherwise the error text is
			// shown as a toast.
			try{
				Double vracilo = 0.00;

				Double prejeto = 0.00;
				prejeto = Double.parseDouble(
						et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
						);
				Double skupaj = Double.parseDouble(
						et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
						);
				vracilo = prejeto - skupaj;
				// The value shown is the total minus the amount received. For example, 20 received
				// on 12.20 shows "-7.80 €".
				et_vracilo.setText(String.format("%.2f", vracilo*(-1.0))+" €");

				et_prejeto.setText(String.format("%.2f", prejeto)+" €");

				if(isTablet(this)){
					InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
				}
			} catch (Exception e) {
				Toast.makeText(SoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show(); 
			} 

			// A tap on a row starts a quantity edit. Everything except OK is disabled and the
			// display is cleared, so the operator can type the new quantity.
			linArtikel.setOnClickListener(new View.OnClickListener() { 
				@SuppressWarnings({ "deprecation" })
				@Override 
				public void onClick(final View v) { 
					// The edit handler looks the widgets up itself, because the OK listener
					// created below needs them after this call returns.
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
					et_prejeto.setEnabled(false);
					et_vracilo.setEnabled(false);
					POS_poslovniPartnerSearch.setEnabled(false);
					POS_displayArtikel.setEnabled(false);

					POS_display.setText("");
					POS_display.requestFocus();

					for(int i = 0; i < seznamGumbov.size(); i++){
						seznamGumbov.get(i).setEnabled(false);
					}
					// OK stays enabled and gets a one-shot listener that finishes this edit and
					// restores the normal handler.
					final Button btn_ok = (Button) findViewById(R.id.tipkovnica_ok);
					btn_ok.setEnabled(true);

					final View v_ = v;
					btn_ok.setOnClickListener(new View.OnClickListener() { 

						@Override 
						public void onClick(View v) {
							seznam.setEnabled(true);
							et_skupaj.setEnabled(true);
							et_popust.setEnabled(true);
							et_prejeto.setEnabled(true);
							et_vracilo.setEnabled(true);
							POS_poslovniPartnerSearch.setEnabled(true);
							POS_displayArtikel.setEnabled(true);

							for(int i = 0; i < seznamGumbov.size(); i++){
								seznamGumbov.get(i).setEnabled(true);
							}

							// The activity is given back as OK's listener first, so later steps
							// that fail still leave OK with its normal handler.
							btn_ok.setOnClickListener(SoltetorOffline.this);

							// Cells are found by their fixed ids on this row's own view, so other
							// rows with the same ids are not reached.
							TextView tv_naziv = (TextView)v_.findViewById(1);
							TextView tv_kol = (TextView)v_.findViewById(2);
							TextView view = (TextView)v_.findViewById(3);
							TextView tv_cena = (TextView)v_.findViewById(4);
							TextView tv_znesek = (TextView)v_.findViewById(5);

							// Builds the row's label as "sifra | naziv | ean, quantity, price,
							// amount" from its cells. Turning " | " into " - " and ", " into ";"
							// gives the raw basket key back.
							final String trenutnaVrsticaArtikla = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ")+", " + tv_kol.getText().toString()+", " + tv_cena.getText().toString()+", "+ tv_znesek.getText().toString()).toString();
							final String trenutnaVrsticaArtiklaBrezZneska = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ")+", " + tv_cena.getText().toString()).toString();

							POS_displayArtikel.setText(trenutnaVrsticaArtikla);
							// trenID takes the last catalogue entry whose label matches this row
							// without its amount.
							for (int i=0; i < seznamArtiklovGlobal.size(); i++){
								if(seznamArtiklovGlobal.get(i).equalsIgnoreCase(trenutnaVrsticaArtiklaBrezZneska)){
									trenID = i;
								}
							}

							try{
								if(POS_displayArtikel.getText().toString().length() > 0){
									System.out.println("SPREMEMBA: (trenID) :"+trenutnaVrsticaArtikla);

									// The old row's tax and amount are subtracted and its basket
									// entries removed before addProduct re-adds the item with the
									// new quantity. This order keeps the item from being counted
									// twice.
									String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));

									//odštej osnovo in davek te vrstice
									if(arti_davo.contains(getResources().getString(R.string.ddv2))){
										// Dividing by 1.095 takes out 9.5 percent. For example
										// 10.95 gives a base of 10.00 and tax of 0.95.
										Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.095;
										Double davek95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))-osnova95TrenArtikla;
										sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
										sum_davek95 = sum_davek95 - davek95TrenArtikla;
									}
									if(arti_davo.contains(getResources().getString(R.string.ddv1))){
										Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.22; 
										Double davek22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))-osnova22TrenArtikla;
										sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
										sum_davek22 = sum_davek22 - davek22TrenArtikla;
									}

									// Rebuilds the raw basket key from the row's cells by turning
									// " | " back into " - " and ", " into ";". It must match the
									// text stored in seznamKosaricaRaw exactly, or indexOf returns
									// -1 and the removals below throw.
									int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrsticaArtikla.replace(" | ", " - ").replace(", ", ";"));
									// All seven parallel lists lose the same index, which keeps
									// them aligned.
									seznamKosarica.remove(st_kosarica);
									seznamKosaricaParam.remove(st_kosarica);
									seznamKosaricaRaw.remove(st_kosarica);
									seznamKosaricaIzracun.remove(st_kosarica);
									System.out.println("SPREMEMBA brišem seznamKolicinArtiklov: "+String.valueOf(seznamKolicinArtiklov.get(st_kosarica)));
									seznamKolicinArtiklov.remove(st_kosarica);
									seznamCustomCenArtiklov.remove(st_kosarica);
									seznamArtiklov_nazivi.remove(st_kosarica);
									izbranZaIzbris = st_kosarica;
									// The row view is removed from the layout, while a delete only
									// hides it.
									linPOS.removeView(v_);
									if(jeZvok){
										MediaPlayer mediaPlayer = MediaPlayer.create(SoltetorOffline.this, R.raw.beep_a);
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
										mediaPlayer.start();
									}
									
									POS_displayArtikel.requestFocus();
									POS_displayArtikel.setText("");
									// The amount cell holds Double.toString text, which always
									// uses a dot, so no comma is replaced here.
									Double znesek = Double.parseDouble(tv_znesek.getText().toString());
									// The old line amount leaves both totals; addProduct below
									// adds the new amount back.
									skupaj = skupaj - znesek;
									znesekBrezPopusta = znesekBrezPopusta - znesek;
									et_skupaj.setText(String.format("%.2f", skupaj)+" €");
									new ArduinoConn().send(SoltetorOffline.this, (" ;"+"Znesek za placilo;"+String.format("%.2f", skupaj)+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";"));
									//prezracunaj vracilo
									try{
										Double vracilo = 0.00;

										Double prejeto = 0.00;
										prejeto = Double.parseDouble(
												et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
												);
										Double skupaj = Double.parseDouble(
												et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
												);
										vracilo = prejeto - skupaj;
										et_vracilo.setText(String.format("%.2f", vracilo*(-1.0))+" €");

										et_prejeto.setText(String.format("%.2f", prejeto)+" €");

										if(isTablet(SoltetorOffline.this)){
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
										}
									} catch (Exception e) {
										Toast.makeText(SoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show(); 
									} 

									// Re-adds the same row index with the quantity just typed into
									// POS_display, so the row is rebuilt at the end of the list
									// with its new tax and amount.
									addProduct(id);

									final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
									// After 500 ms, if the nacinVnosa preference is 1 (or unset,
									// which defaults to 1), it sets nacinVnosa to 0 and then
									// clicks the scan image.
									imv_scan.postDelayed(new Runnable() {
										@Override 
										public void run() {
											tabHost = (TabHost) findViewById(android.R.id.tabhost);
											tabHost.clearFocus();
											nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
											if(nacinVnosa==1){ //samo v primeru, da smo na POS, kjer je display
												nacinVnosa = 0;
												imv_scan.performClick();
											}
										} 
									}, 500); 
								}
							}catch (Exception e1) {
								Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show(); 
								POS_displayArtikel.setText("");
							} 
						}
					}); 
				}
			});

			// A long press asks for confirmation, then deletes the row and takes its amount and
			// tax out of the totals.
			linArtikel.setOnLongClickListener(new View.OnLongClickListener() { 
				@Override 
				public boolean onLongClick(final View v) {
					// Confirmation dialog for removing this row; only OK changes anything.
					AlertDialog alertDialog = new AlertDialog.Builder(SoltetorOffline.this).create();	
					alertDialog.setTitle(getResources().getString(R.string.brisanje));
					alertDialog.setMessage(getResources().getString(R.string.izbrisArtikla));
					alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{

								TextView tv_naziv = (TextView)v.findViewById(1);
								TextView tv_kol = (TextView)v.findViewById(2);
								TextView view = (TextView)v.findViewById(3);
								TextView tv_cena = (TextView)v.findViewById(4);
								TextView tv_znesek = (TextView)v.findViewById(5);

								// The delete key is name;quantity;price;amount, the same form as
								// the raw row, so no separator conversion is needed here.
								String trenutnaVrstica = Html.fromHtml(tv_naziv.getText().toString()+";"+ tv_kol.getText().toString()+";" + tv_cena.getText().toString()+";"+ tv_znesek.getText().toString()).toString();

								String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));
								// Only the exact text "9.50000" is taken out of the 9.5 sums. Any
								// other rate is taken out of the 22 sums.
								if(arti_davo.equalsIgnoreCase("9.50000")){
									Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.095;
									// The tax is the base times the rate. For example 12.20 / 1.22
									// gives 10.00, and 10.00 × 0.22 gives 2.20.
									Double davek95TrenArtikla = osnova95TrenArtikla * 0.095;
									sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
									sum_davek95 = sum_davek95 - davek95TrenArtikla;
								}else{
									Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.22;
									Double davek22TrenArtikla = osnova22TrenArtikla * 0.22;
									sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
									sum_davek22 = sum_davek22 - davek22TrenArtikla;
								}

								int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrstica);
								// The row is hidden rather than removed from its layout.
								v.setVisibility(View.GONE);

								// All seven parallel lists lose the same index, keeping them
								// aligned.
								seznamKosarica.remove(st_kosarica);
								seznamKosaricaParam.remove(st_kosarica);
								seznamKosaricaRaw.remove(st_kosarica);
								seznamKosaricaIzracun.remove(st_kosarica);
								seznamKolicinArtiklov.remove(st_kosarica);
								seznamCustomCenArtiklov.remove(st_kosarica);
								seznamArtiklov_nazivi.remove(st_kosarica);
								izbranZaIzbris = st_kosarica;

								// The amount cell holds Double.toString text, so it parses without
								// a comma replacement.
								Double znesek = Double.parseDouble(tv_znesek.getText().toString());
								skupaj = skupaj - znesek;
								if(popustZeUpostevan){
									znesekBrezPopusta = znesekBrezPopusta - znesek;
									// Keeps znesekBrezPopusta from going below zero.
									if(znesekBrezPopusta<0)znesekBrezPopusta = -0.00;
								}
								EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
								et_skupaj.setText(String.format("%.2f", skupaj)+" €");
								new ArduinoConn().send(SoltetorOffline.this, 	(" ;"+"Znesek za placilo;"+String.format("%.2f", skupaj)+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";"));

								//prezracunaj vracilo
								try{
									Double vracilo = 0.00;
									Double prejeto = Double.parseDouble(
											et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
											);
									Double skupaj = Double.parseDouble(
											et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
											);
									vracilo = prejeto - skupaj;
									et_vracilo.setText(String.format("%.2f", vracilo*(-1.0))+" €");
									et_prejeto.setText(String.format("%.2f", prejeto)+" €");
									if(isTablet(SoltetorOffline.this)){
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
									}
								} catch (Exception e) {
								} 

								final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
								// Restores the scan mode after 500 ms, as the edit path does.
								imv_scan.postDelayed(new Runnable() {
									@Override 
									public void run() {
										tabHost = (TabHost) findViewById(android.R.id.tabhost);
										tabHost.clearFocus();
										nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
										if(nacinVnosa==1){ //samo v primeru, da smo na POS, kjer je display
											nacinVnosa = 0;
											imv_scan.performClick();
										}
									} 
								}, 500); 

							} catch (Exception e) {
								Toast.makeText(SoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show(); 
							}
						}
					});
					alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.setIcon(R.drawable.ic_menu_delete);
					alertDialog.show();
					return true;
				} 
			});

			// Scrolls to the new row after layout and gives focus back to the article field.
			scrl.post(new Runnable() { 
				@Override 
				public void run() {
					scrl.fullScroll(ScrollView.FOCUS_DOWN);
					AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					POS_displayArtikel.requestFocus();
				} 
			});
		}

		// This also counts the header call, so the first product sees st_artiklov 1 and gets
		// background_2. Rows then alternate backgrounds.
		st_produktov++;
		AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		// The next item defaults to a quantity of 1.
		POS_display.setText("1");
		
		// The article field is cleared and focused for the next scan or entry.
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.requestFocusFromTouch();
		POS_displayArtikel.setText("");

		// Reapplies immersive mode after each add when its preference is set.
		hideNavi();
	}
	
	// Immersive mode; normal UI is restored once the system bars become visible
	private void hideNavi(){
		app_preferences = getSharedPreferences("app_preferences", 0);
		// Immersive mode is off unless the "immersive" preference is set.
		boolean immersive = app_preferences.getBoolean("immersive", false);
        if(immersive){
           getWindow().getDecorView().setSystemUiVisibility(3846);
           getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
		    // Once the system bars show, all flags are cleared, so immersive mode returns only on
		    // the next hideNavi call.
		    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
		    	getWindow().getDecorView().setSystemUiVisibility(0);
		    }
		}
	    });
	    }
	}
	
	
	
	public void setFontSize(Context con2){
		DataContainer dataCont = new DataContainer(this);
	    final int globSize = dataCont.getInt("globalFont");
		// Every registered TextView gets the stored global font size.
		for(int i = 0; i < listTextviews.size(); i++){
	    	TextView tv = listTextviews.get(i);
			tv.setTextSize(globSize);
			tv.invalidate();
			reload = true;
	    }
		// The activity is recreated only when no TextViews are registered; reload keeps this to
		// one recreation per instance.
		if(reload == false){
			recreate();
			reload = true;
		}
	  }
	    
   /**
    * Starts a new receipt: clears the basket rows, shows the empty placeholder, resets fields,
    * totals, tax sums and every per-receipt list, and sends the greeting. st_produktov is not
    * reset, so the header row stays and later adds go straight to item rows.
    */
   private void novPOS(){
	   	AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) this.findViewById(R.id.POS_displayArtikel);
	   	LinearLayout linPOS = (LinearLayout) this.findViewById(R.id.lin_lay_pos_vsebina);
		linPOS.removeAllViews(); // Remove all views and then display data
		
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setPadding(0, 30, 0, 0);
		tv.setId(77777777);  // Id za posodabljanje
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.seznamArtiklovPrazen));
		linPOS.addView(tv); 
		
		AutoCompleteTextView search = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch); 
        AutoCompleteTextView et_display = (AutoCompleteTextView) this.findViewById(R.id.POS_display);
        
        et_display.setText("1");
        POS_displayArtikel.setText("");
        search.setText("");
        
        final Button print = (Button)findViewById(R.id.print);
        // Print stays disabled for the new receipt.
        print.setEnabled(false);
        print.setBackgroundResource(R.layout.background_header_light);
        
        EditText et_skupaj = (EditText) this.findViewById(R.id.et_skupaj);
        EditText et_popust = (EditText) this.findViewById(R.id.et_popust);
        EditText et_prejeto= (EditText) this.findViewById(R.id.et_prejeto);
        EditText et_vra_res = (EditText) this.findViewById(R.id.et_vracilo);
        // The totals start as "0,00 €" and the discount as "0.00"; every parser turns a comma into
        // a dot before parsing, so either form is read.
        et_skupaj.setText("0,00 €");
        et_popust.setText("0.00");
        et_prejeto.setText("0,00 €");
        et_vra_res.setText("0,00 €");
        // Cleared so the next receipt's first print captures its own undiscounted total.
        popustZeUpostevan = false;
       
        // znesekBrezPopusta keeps its value here, but with popustZeUpostevan false the next print
        // reads it again from et_skupaj.
        this.skupaj = 0;
        this.trenID = 0;
        this.trenKOL = 1;
        
        this.sum_osnova22 = 0;
        this.sum_osnova95 = 0;
        this.sum_osnova00 = 0;
        
        this.sum_davek95 = 0;
        this.sum_davek22 = 0;
        // Every per-receipt list is emptied and replaced with a new instance, so the new receipt
        // starts with no articles, quantities, prices or payments.
        this.seznamKosarica.clear();
        this.seznamKosarica = new ArrayList<String>();
        this.seznamKolicinArtiklov.clear();
        this.seznamKolicinArtiklov = new ArrayList<Integer>();
        this.seznamCustomCenArtiklov.clear();
        this.seznamCustomCenArtiklov = new ArrayList<String>();
        this.seznamKosaricaParam.clear();
        this.seznamKosaricaParam = new ArrayList<String>();
        this.seznamKosaricaRaw.clear();
        this.seznamKosaricaRaw = new ArrayList<String>();
        this.seznamKosaricaIzracun.clear();
        this.seznamKosaricaIzracun = new ArrayList<String>();
        this.seznamPlacil.clear();
        this.seznamPlacil = new ArrayList<Double>();
        this.seznamNacinovPlacil.clear();
        this.seznamNacinovPlacil = new ArrayList<String>();	
        this.seznamArtiklov_nazivi.clear();
        this.seznamArtiklov_nazivi = new ArrayList<String>();	
        
        // Sends the greeting as semicolon-separated fields, with the user name in upper case.
        ArduinoConn arduino = new ArduinoConn();
		final String str = " ;"+"Danes z Vami:;"+this.Str_user.toUpperCase()+";;"+getResources().getString(R.string.URLnanosoft)+";";
	    arduino.send(this, str); 

	}
	
   @Override
   public void onClick(View v)
	{
		// Every view routed here must be a Button, otherwise the cast throws.
		Button b = (Button) v;
		String buttonText = b.getText().toString();
		AutoCompleteTextView display = (AutoCompleteTextView) this.findViewById(R.id.POS_display);
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) this.findViewById(R.id.POS_displayArtikel);		
	    // NOV RACUN
		if (b.getId() == R.id.novPOS)
		{
		    	// The keypad's new-receipt button resets at once, without the confirmation the
		    	// right-hand button and the menu ask for.
		    	novPOS();
		}
		else if (b.getId() == R.id.tipkovnica_c){
				// C clears the quantity field or the received amount when focused, otherwise the
				// article field; the discount field is not among its targets.
				if(display.isFocused()== true){
					display.setText("");
				}else if(et_prejeto.isFocused()== true){
					et_prejeto.setText("");
				} 
				else {
					POS_displayArtikel.setText("");		
				}
		} // tipkovnica_c
		else if (b.getId() == R.id.tipkovnica_back){
				int length;
				if(display.isFocused()== true){
					length = display.getText().length();
					// The guard skips deletion on an empty field, where delete(-1, 0) would fail.
					if(length > 0){
						display.getText().delete(length-1, length);
					}
				}else if(et_prejeto.isFocused()== true){
					length = et_prejeto.getText().length();
					if(length > 0){
						et_prejeto.getText().delete(length-1, length);
					}
					
				} else {
					length = POS_displayArtikel.getText().length();
					if(length > 0){
						POS_displayArtikel.getText().delete(length-1, length);
					}
				}
			}// tipkovnica_back
		else if (b.getId() == R.id.tipkovnica_del){
				// no action
		}// tipkovnica_del
		else if (b.getId() == R.id.tipkovnica_ok){
				// Any exception while reading the article input shows a toast and clears the
				// article field instead of crashing.
				try{
					 this.zaznavanjeSpremembeVhodaArtikli();	
				}catch(Exception e){
					Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();	
					POS_displayArtikel.setText("");		
				}
		} // tipkovnica_ok
		else if (b.getId() == R.id.print){
				// Payment is only offered with at least one article in the basket.
				if(this.seznamKosarica.size() == 0){
					Toast.makeText(this, getResources().getString(R.string.prazenSeznamArtiklovPredTiskanjem), Toast.LENGTH_SHORT).show();	
				}else{
					EditText et_popust = (EditText) this.findViewById(R.id.et_popust);
					EditText et_skupaj = (EditText) this.findViewById(R.id.et_skupaj);
					// An empty discount field becomes "0.00" so the parse below has a number to
					// read.
					if(et_popust.getText().toString().length() == 0){
						et_popust.setText("0.00");
					}
					// The first print reads the undiscounted total from et_skupaj; later prints
					// restore that total, so the discount applies to the original sum and never
					// compounds. With 100,00 € and 10, every print gives 90,00 €, not 81,00 € on
					// the second.
					if(popustZeUpostevan == false){
						// The total is shown as "0,00 €", so the euro sign goes and the decimal
						// comma becomes a dot before parsing.
						String strZnesek = et_skupaj.getText().toString().replace("€", "");
						strZnesek = strZnesek.replace(",", ".");
						znesekBrezPopusta = Double.parseDouble(strZnesek.trim());
						popustZeUpostevan = true;
					}else{
						et_skupaj.setText(String.format("%.2f",znesekBrezPopusta)+" €");
						skupaj =  znesekBrezPopusta;
					}
					String tmp = et_popust.getText().toString().replace("€", "");
					tmp = tmp.replace(",", ".");
					double popustInput = Double.parseDouble(tmp.trim());
					double trenCenaPPopust = znesekBrezPopusta - (popustInput/100)*znesekBrezPopusta;
					// String.format may write a decimal comma in some locales, so it becomes a dot
					// before parsing back. With 10 on 33,33 € the discount 3.333 is stored as 3.33
					// and skupaj 29.997 as 30.00.
					vrednostPopusta = Double.parseDouble(String.format("%.2f",(popustInput/100)*znesekBrezPopusta).replace(",", "."));
					skupaj = Double.parseDouble(String.format("%.2f",trenCenaPPopust).replace(",", "."));
					
					et_skupaj.setText(String.format("%.2f", trenCenaPPopust)+" €");
					
					// The discounted total is now in et_skupaj and skupaj, which the payment
					// dialogs read.
					payDialog();
				}
		} // print
		else if(b.getId() == R.id.addPartner){
			// onClick already runs on the UI thread, so the partner dialog is started at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AddPartner AP = new AddPartner();
					AP.dodajPartnerja(SoltetorOffline.this, false, "");
				}	
			});
		}
				else {
						disableSoftInputFromAppearing(display);
						disableSoftInputFromAppearing(POS_displayArtikel);
						// Typed keys go to the first focused field in this order: quantity
						// display, received amount, discount; otherwise the article field.
						if(display.isFocused()== true){
							display.append(buttonText);
						}else if(et_prejeto.isFocused() == true){
							et_prejeto.append(buttonText);
						} else if (et_popust.isFocused() == true){
							et_popust.append(buttonText);
						} else {
							POS_displayArtikel.append(buttonText);	
						}

					}
	}

	/**
	 * Opens the add-partner dialog. It can look a partner up by tax number or name and fill the
	 * fields from the reply, saves the partner with f=10 and its bank data with f=12, and prefills
	 * the code from an f=9 request.
	 */
	public void dodajPartnerja(Context con) {

		app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		jeZvok = app_preferences.getBoolean("jeZvok", true);
		nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.add_partner);
		dialog.setTitle(getResources().getString(R.string.addPartner));
		Button btn_pocistiPolja = (Button) dialog
				.findViewById(R.id.btn_pocistiPolja);
		btn_pocistiPolja.setOnClickListener(new View.OnClickListener() {
			@Override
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
				EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka = (EditText) dialog
						.findViewById(R.id.et_banka);
				EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				EditText et_sifraDrzave = (EditText) dialog
						.findViewById(R.id.et_sifraDrzave);
				EditText et_datOd = (EditText) dialog
						.findViewById(R.id.et_datumOdprtja);
				CheckBox cb_eracun = (CheckBox) dialog
						.findViewById(R.id.cb_eracun);
				CheckBox cb_status = (CheckBox) dialog
						.findViewById(R.id.cb_status);

				// Clearing restores "SI" in the tax field and puts the cursor after it.
				et_naziPP.setText("");
				et_nazi2PP.setText("");
				et_naslovPP.setText("");
				et_postnaStPP.setText("");
				et_postaPP.setText("");
				et_davcnaPP.setText("SI");
				et_iban.setText("");
				et_banka.setText("");
				et_bic.setText("");
				et_sifraDrzave.setText("");
				et_datOd.setText("");
				et_davcnaPP.setSelection(2);
				cb_zavezanecPP.setChecked(false);
				cb_eracun.setChecked(false);
				cb_status.setChecked(false);
				et_davcnaPP.requestFocus();

			}
		});

		Button btn_iskanjePartnerja = (Button) dialog
				.findViewById(R.id.btn_iskanjePartnerja);
		btn_iskanjePartnerja.setOnClickListener(new View.OnClickListener() {
			@Override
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
				EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka = (EditText) dialog
						.findViewById(R.id.et_banka);
				EditText et_datOd = (EditText) dialog
						.findViewById(R.id.et_datumOdprtja);
				CheckBox cb_eracun = (CheckBox) dialog
						.findViewById(R.id.cb_eracun);
				CheckBox cb_status = (CheckBox) dialog
						.findViewById(R.id.cb_status);

				String iskalniNiz;
				String davcna = et_davcnaPP.getText().toString();
				String naziv = et_naziPP.getText().toString();
				// The tax number is the search key unless it is empty or only "SI"; then the name
				// is used instead.
				if (davcna.equalsIgnoreCase("SI")|| davcna.equalsIgnoreCase(""))
					// davcna stevilka vnesena ali ne
					iskalniNiz = naziv;
				else
					iskalniNiz = davcna;
				final ProgressDialog pd = ProgressDialog.show(con, "",
						"Pridobivanje podatkov, prosimo počakajte...", true);
				pd.show();
				if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {
					new Asyncer() {
						@Override
						public void onPostExecute(String result) {
							JSONObject jObject;
							try {
								// The reply holds IsciResult.anyType. An object means one match
								// and fills the fields directly; when that fails, anyType is read
								// as an array and the user picks from a list.
								jObject = new JSONObject(result);
								JSONObject jObject2 = jObject
										.getJSONObject("IsciResult");
								int i;
								try {
									JSONObject jObject3 = jObject2
											.getJSONObject("anyType");
									JSONObject jObject4 = jObject3
											.getJSONObject("enc_value");
									if (Html
											.fromHtml(
													jObject4.getString("xmlZavezanecZaDDV"))
											.toString().contains("false"))
										cb_zavezanecPP.setChecked(false);
									else
										cb_zavezanecPP.setChecked(true);

									et_naziPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaziv"))
											.toString().trim());
									// Addresses are read as "street, zip town". The part after the
									// comma starts with a space, so split(" ")[1] is the zip: for
									// "X 5, 1234 Y" it gives "1234".
									et_postnaStPP
											.setText(Html
													.fromHtml(jObject4
															.getString("xmlNaslov")
															.split(",")[1]
															.split(" ")[1]
															.toString().trim()));
									String kraj = "";
									try {
										// Town words are joined from index 1 up to 4 of the
										// trimmed part. Splitting "1234 Y" throws after "Y", the
										// catch ends the loop, and the town is "Y".
										for (i = 1; i < 5; i++)
											kraj += " "
													+ jObject4
															.getString(
																	"xmlNaslov")
															.split(",")[1]
															.trim().split(" ")[i];
									} catch (Exception e) {
									}
									et_postaPP.setText(kraj.trim());
									et_naslovPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaslov")
													.split(",")[0].toString()
													.trim()));
									et_davcnaPP.setText(Html.fromHtml(
											jObject4.getString(
													"xmlDavcnaStevilka")
													.toString().trim()));
									try {

										JSONObject IBAN = jObject4
												.getJSONObject(
														"xmlTransakcijskiRacuni")
												.getJSONObject("anyType")
												.getJSONObject("enc_value");

										// The IBAN is the fixed prefix in the code plus the
										// account number with its dashes removed.
										et_iban.setText(Html.fromHtml("SI56"
												+ IBAN.getString("xmlTRR")
														.toString().trim()
														.replace("-", "")));
										et_banka.setText(Html
												.fromHtml(
														""
																+ IBAN.getString(
																		"xmlImeBanke")
																		.toString()
																		.trim()
																		.replace(
																				"-",
																				""))
												.toString().toUpperCase());

										// xmlDatumOdprtja is read as "yyyy-MM-dd" before a "T",
										// and its parts are rearranged into dd.MM.yyyy.
										et_datOd.setText(Html.fromHtml(IBAN
												.getString("xmlDatumOdprtja")
												.toString().trim().toString()
												.split("T")[0].split("-")[2]
												+ "."
												+ IBAN.getString(
														"xmlDatumOdprtja")
														.toString().trim()
														.toString()
														.split("T")[0].split(
																"-")[1]
												+ "."
												+ IBAN.getString(
														"xmlDatumOdprtja")
														.toString().trim()
														.toString()
														.split("T")[0].split(
																"-")[0]));

										// Both boxes are ticked only when bank data was found; a
										// missing object unticks them.
										cb_eracun.setChecked(true);
										cb_status.setChecked(true);
									} catch (JSONException e) {
										cb_eracun.setChecked(false);
										cb_status.setChecked(false);
									}
								} catch (Exception e) {
									// Several matches: the names fill a single-choice list, and a
									// pick fills the fields the same way as a single match does.
									final JSONArray jArr = jObject2
											.getJSONArray("anyType");
									final CharSequence[] items = new String[jArr
											.length()];
									for (i = 0; i < jArr.length(); i++) {
										items[i] = jArr
												.getJSONObject(i)
												.getJSONObject("enc_value")
												.getString("xmlNaziv");
									}

									final AlertDialog.Builder builder = new AlertDialog.Builder(
											con);
									builder.setTitle(getResources().getString(
											R.string.izbiraPodjetja));
									builder.setCancelable(true);
									builder.setSingleChoiceItems(
											items,
											-1,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														if (Html.fromHtml(
																jArr
																		.getJSONObject(
																				which)
																		.getJSONObject(
																				"enc_value")
																		.getString(
																				"xmlZavezanecZaDDV"))
																.toString()
																.contains(
																		"false"))
															cb_zavezanecPP
																	.setChecked(false);
														else
															cb_zavezanecPP
																	.setChecked(true);

														et_naziPP.setText(jArr
																.getJSONObject(
																		which)
																.getJSONObject(
																		"enc_value")
																.getString(
																		"xmlNaziv")
																.toString()
																.trim());
														et_postnaStPP
																.setText(Html
																		.fromHtml(jArr
																				.getJSONObject(
																						which)
																				.getJSONObject(
																						"enc_value")
																				.getString(
																						"xmlNaslov")
																				.split(",")[1]
																				.split(" ")[1]
																				.toString()
																				.trim()));
														String kraj = "";
														try {

															for (int i = 1; i < 5; i++)
																kraj += " "
																		+ jArr.getJSONObject(
																				which)
																				.getJSONObject(
																						"enc_value")
																				.getString(
																						"xmlNaslov")
																				.split(",")[1]
																				.trim()
																				.split(" ")[i];
														} catch (Exception e) {
														}
														et_postaPP
																.setText(kraj
																		.toString()
																		.trim());
														et_naslovPP
																.setText(Html
																		.fromHtml(jArr
																				.getJSONObject(
																						which)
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
																						which)
																				.getJSONObject(
																						"enc_value")
																				.getString(
																						"xmlDavcnaStevilka")
																				.toString()
																				.trim()));
														try {
															JSONObject IBAN = jArr
																	.getJSONObject(
																			which)
																	.getJSONObject(
																			"enc_value")
																	.getJSONObject(
																			"xmlTransakcijskiRacuni")
																	.getJSONObject(
																			"anyType")
																	.getJSONObject(
																			"enc_value");

															et_iban.setText(Html
																	.fromHtml("SI56"
																			+ IBAN.getString(
																					"xmlTRR")
																					.toString()
																					.trim()
																					.replace(
																							"-",
																							"")));
															et_banka.setText(Html
																	.fromHtml(
																			""
																					+ IBAN.getString(
																							"xmlImeBanke")
																							.toString()
																							.trim()
																							.replace(
																									"-",
																									""))
																	.toString()
																	.toUpperCase());

															et_datOd.setText(Html
																	.fromHtml(IBAN
																			.getString(
																					"xmlDatumOdprtja")
																			.toString()
																			.trim()
																			.toString()
																			.split("T")[0]
																			.split("-")[2]
																			+ "."
																			+ IBAN.getString(
																					"xmlDatumOdprtja")
																					.toString()
																					.trim()
																					.toString()
																					.split("T")[0]
																					.split("-")[1]
																			+ "."
																			+ IBAN.getString(
																					"xmlDatumOdprtja")
																					.toString()
																					.trim()
																					.toString()
																					.split("T")[0]
																					.split("-")[0]));

															cb_eracun
																	.setChecked(true);
															cb_status
																	.setChecked(true);
														} catch (JSONException e) {
															cb_eracun
																	.setChecked(false);
															cb_status
																	.setChecked(false);
														}
														Toast.makeText(con,
																"Podatki so pridobljeni.",
																Toast.LENGTH_SHORT)
																.show();
														// alertDialog holds this pick list because it is
														// assigned before the list is shown, so this closes
														// it.
														alertDialog.dismiss();
													} catch (Exception e) {
														Toast.makeText(
																con,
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
								Toast.makeText(con, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
							}
							InputMethodManager imm;
							try {
								imm = (InputMethodManager) con
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(
										InputMethodManager.SHOW_IMPLICIT, 0);
							} catch (Exception e) {
								Toast.makeText(
										con,
										"Podatki niso na voljo! Poskusite z vnosom davčne številke!",
										Toast.LENGTH_SHORT).show();
								System.out
										.println("JSON PARTNERJI: ERR: "
												+ e.toString());
							}
							pd.dismiss();
						}
					}.execute(con.getResources().getString(
							R.string.URLPodatkiZaPartnerje2)
							+ Uri.encode(iskalniNiz));

				} else {
					pd.dismiss();
					Toast.makeText(con,
							"Najprej vpišite davčno številko ali naziv!",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		Button dialogButton = (Button) dialog.findViewById(R.id.btn_dodajPartnerja);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				EditText et_naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
				EditText et_nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
				EditText et_naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
				EditText et_postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
				EditText et_postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
				EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
				CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);
				EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka = (EditText) dialog.findViewById(R.id.et_banka);
				EditText et_datOd = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
				EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				EditText et_sifraDrzave = (EditText) dialog
						.findViewById(R.id.et_sifraDrzave);

				String sifraPP = et_sifraPP.getText().toString();
				String naziPP = et_naziPP.getText().toString();
				String nazi2PP = et_nazi2PP.getText().toString();
				String naslovPP = et_naslovPP.getText().toString();
				String postnaStPP = et_postnaStPP.getText().toString();
				String postaPP = et_postaPP.getText().toString();
				String davcnaPP = et_davcnaPP.getText().toString();
				String iban = et_iban.getText().toString();
				String banka = et_banka.getText().toString();
				String datOd = et_datOd.getText().toString();
				String bic = et_bic.getText().toString();
				String zavezanecPP;
				if (cb_zavezanecPP.isChecked())
					zavezanecPP = "da";
				else
					zavezanecPP = "ne";

				final String zavezanecPP_ = zavezanecPP;

				// The partner insert sends code, names, address, zip, town, tax id and tax flag as
				// "da" or "ne"; spaces become %20 after encoding.
				String url_insert = "&part_sifr=" + Uri.encode(sifraPP) + "&part_nazi_1="
						+ Uri.encode(naziPP) + "&part_nazi_2=" + Uri.encode(nazi2PP) + "&part_nasl="
						+ Uri.encode(naslovPP) + "&part_ptts=" + Uri.encode(postnaStPP)
						+ "&part_ptti=" + Uri.encode(postaPP) + "&part_idddv=" + Uri.encode(davcnaPP)
						+ "&part_ddvz=" + Uri.encode(zavezanecPP);

				url_insert = url_insert.replace(" ", "%20");

				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						EditText et_sifraPP = (EditText) dialog
								.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(sifraPP);
						// Only the reply "1" counts as success; the partner text is then built the
						// way loadPartners builds it and put into the search field.
						if (result.equalsIgnoreCase("1")) {
							// poslovni partner dodan
							Toast.makeText(con, "Poslovni partner je dodan!",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							// vstavi poslovnega partnerja notr v
							// autocompleteTextView

							String partner = "";
							partner += naziPP;
							partner += "<br />" + nazi2PP;
							partner += "<br />" + naslovPP;
							partner += "<br />" + postnaStPP;
							partner += " " + postaPP;
							partner += "<br />"
									+ getResources()
											.getString(R.string.idddvDolgi)
									+ " " + davcnaPP;
							partner += "<br />"
									+ getResources().getString(R.string.itemID)
									+ " " + sifraPP;
							partner += "<br />"
									+ getResources().getString(R.string.taxObligation2)
									+ " " + zavezanecPP_;
							AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
							poslovniPartnerSearch
									.setText(Html.fromHtml(partner).toString());
						} else {
							Toast.makeText(con,
									"NAPAKA: poslovni partner NI dodan!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(con.getResources().getString(R.string.URLbinkaso)
						+ "?f=10&licenceID="
						+ Uri.encode(app_preferences.getString("licence", "")) + "&pe=" + Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert);

				CheckBox cb_eracun = (CheckBox) dialog
						.findViewById(R.id.cb_eracun);
				CheckBox cb_status = (CheckBox) dialog
						.findViewById(R.id.cb_status);
				String eracun;
				if (cb_eracun.isChecked())
					eracun = "da";
				else
					eracun = "ne";

				String status;
				if (cb_status.isChecked())
					status = "da";
				else
					status = "ne";

				// The bank insert is sent at the same time as the partner insert, independently of
				// it, and closes the dialog on its own reply "1".
				String url_insert2 = "&sifr=" + Uri.encode(sifraPP) + "&naziv=" + Uri.encode(banka)
						+ "&iban=" + Uri.encode(iban) + "&bic=" + Uri.encode(bic) + "&drzava="
						+ Uri.encode(et_sifraDrzave.getText().toString()) + "&od="
						+ Uri.encode(datOd) + "&do=NULL&eracun=" + Uri.encode(eracun) + "&part_idddv="
						+ Uri.encode(davcnaPP) + "&status=" + Uri.encode(status);

				url_insert2 = url_insert2.replace(" ", "%20");

				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						EditText et_sifraPP = (EditText) dialog
								.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(sifraPP);
						if (result.equalsIgnoreCase("1")) {
							// bancni podatki partnerja dodani
							Toast.makeText(con,
									"Bančni podatki partnerja so dodani!",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} else {
							Toast.makeText(
									con,
									"NAPAKA: bančni podatki poslovnega partnerja NISO dodani!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(con.getResources().getString(R.string.URLbinkaso)
						+ "?f=12&licenceID="
						+ Uri.encode(app_preferences.getString("licence", "")) + "&pe=" + Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert2);

			}
		}); // zakljuci dodaj partnerja

		dialog.show();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		final EditText et_davcnaPP = (EditText) dialog
				.findViewById(R.id.et_davcnaPP);
		et_davcnaPP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
			}
		});
		et_davcnaPP.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// With "SI" in the text the field takes at most 10 characters, otherwise 20.
				if (s.toString().contains("SI"))
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							10) });
				else
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							20) });
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Prefills the partner code with the f=9 reply.
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				EditText et_sifraPP = (EditText) dialog
						.findViewById(R.id.et_sifraPP);
				et_sifraPP.setText(result);
			}
		}.execute(con.getResources().getString(R.string.URLbinkaso)
				+ "?f=9&licenceID=" + Uri.encode(app_preferences.getString("licence", "")) + "&pe=" + Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));
	}
	
	/**
	 * Offers the payment methods as a single-choice list; choosing one opens the amount dialog.
	 * With exactly one method the amount dialog opens at once.
	 */
	@SuppressLint("NewApi")
	private void payDialog(){
		// An empty placilnaSredstva gives an empty list, so no method can be picked.
		CharSequence[] items = new String[placilnaSredstva.size()];

		for(int i = 0; i < placilnaSredstva.size();i++){
			items[i]= placilnaSredstva.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.placilnoSredstvo));
		builder.setCancelable(true);
	    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	  	    @Override
	  	    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	  	        // back key cancels the whole split payment
	  	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	  	        	seznamNacinovPlacil.clear();
				   seznamPlacil.clear();
				   popustZeUpostevan = true;
				   arg0.dismiss();
			   }
	  	        	// Every key is consumed, so keys other than back do nothing while this dialog
	  	        	// is open.
	  	        	return true;
	  	    }
	  	});
	    
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int item) {
				   dialogPlacilnaSredstva(items, item);				   
			   }	
	  });

		AlertDialog alert = builder.create();
		// Must be assigned before dialogPlacilnaSredstva runs, because that method dismisses
		// alertDialog first.
		alertDialog = alert;
		alert.show();
		// with a single payment method there is nothing to choose
		if (items.length == 1){
			dialogPlacilnaSredstva(items, 0);
		}
	}
	
	/**
	 * Asks how much of the remaining total is paid with the chosen method. A partial amount is
	 * recorded and payDialog opens again; when the parts reach the total, the receipt data is
	 * assembled and shraniRacun saves it.
	 */
	private void dialogPlacilnaSredstva(final CharSequence[] items, final int which){
		try{
			// Closes the method list payDialog stored in alertDialog, then reuses that field for
			// this dialog.
			alertDialog.dismiss();
			AlertDialog.Builder builderDelnoPlacilo = new AlertDialog.Builder(SoltetorOffline.this);
			builderDelnoPlacilo.setTitle(getResources().getString(R.string.VmesniZnesek));
			builderDelnoPlacilo.setCancelable(true);
		    builderDelnoPlacilo.setOnKeyListener(new DialogInterface.OnKeyListener() {
		  	    @Override
		  	    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		  	        // back key cancels the whole split payment
		  	        if (keyCode == KeyEvent.KEYCODE_BACK) {
		  	        	seznamNacinovPlacil.clear();
					   seznamPlacil.clear();
					   popustZeUpostevan = true;
					   arg0.dismiss();
				   }
		  	        	return true;
		  	    }
			 });
		    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		    View viewVmesni = inflater.inflate(R.layout.razdelitev_placila, null);
		    builderDelnoPlacilo.setView(viewVmesni);
		    alertDialog = builderDelnoPlacilo.create();
		    // Together with TYPE_NULL below, this keeps the soft keyboard from opening, so field
		    // text is set from code rather than typed.
		    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    alertDialog.show();
		    EditText et_skupajDialog  = (EditText) alertDialog.findViewById(R.id.et_skupajDialog);
		    final EditText et_delni = (EditText) alertDialog.findViewById(R.id.et_delni);
		    final EditText et_vraciloGotovine = (EditText) alertDialog.findViewById(R.id.et_vraciloGotovine);
		    final EditText et_prejetagotovina= (EditText) alertDialog.findViewById(R.id.et_prejetagotovina);
		    et_vraciloGotovine.setInputType(InputType.TYPE_NULL);
		    et_prejetagotovina.setInputType(InputType.TYPE_NULL);
		    
		    et_skupajDialog.setInputType(InputType.TYPE_NULL);
		    et_delni.setInputType(InputType.TYPE_NULL);
		    
		    et_delni.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_delni.setText("");
				}
		    	
			});
		    
		    EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		    // The total shown is the discounted total from the main screen; the remainder is that
		    // minus the parts already recorded.
		    et_skupajDialog.setText(et_skupaj.getText().toString());
		    // The total is parsed from display text by dropping "€" and turning a decimal comma
		    // into a dot, e.g. "12,50 €" gives 12.5.
		    double ostanekZaPlacilo = Double.valueOf(et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim());
		    // subtract the parts already paid
		    for(int i = 0; i < seznamPlacil.size();i++){
		    	ostanekZaPlacilo = ostanekZaPlacilo - seznamPlacil.get(i);
		    }
		    et_delni.setText(String.format("%.2f", ostanekZaPlacilo) + " €");
		    et_delni.setSelectAllOnFocus(true);
		    et_prejetagotovina.setText(String.format("%.2f", ostanekZaPlacilo) + " €");
		    et_prejetagotovina.setSelectAllOnFocus(true);
		    // received cash and change are only shown for cash payments
		    if (!items[which].toString().equalsIgnoreCase("gotovina")) {
		    	et_vraciloGotovine.setVisibility(View.INVISIBLE);
		    	et_prejetagotovina.setVisibility(View.INVISIBLE);
		    	TextView tv_1 = (TextView) alertDialog.findViewById(R.id.TextView02);
		    	TextView tv_2 = (TextView) alertDialog.findViewById(R.id.TextView011);
		    	tv_1.setVisibility(View.INVISIBLE);
		    	tv_2.setVisibility(View.INVISIBLE);
		    }
		    
		    final double ostanekZaPlacilo_ = ostanekZaPlacilo;
		    et_prejetagotovina.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						et_prejetagotovina.setText("");
				}
		    	
			});
		    
		    // This runs once before the watchers are attached. The received field equals the
		    // remainder here, so the change starts at 0.00.
		    try{
		    	Double vnos = Double.parseDouble(et_prejetagotovina.getText().toString().replace("€", "").trim().replace(",", "."));
		    	Double vracilo = vnos - ostanekZaPlacilo_;
		    	if (vracilo < 0.0) {
		    		et_vraciloGotovine.setTextColor(Color.RED);
		    	} else {
		    		et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
		    	}
		    	et_vraciloGotovine.setText(String.format("%.2f", vracilo) + " €");
		    } catch (Exception e) {		    	
		    }
		    
		    // Negative change is shown in red. If a field does not parse, e.g. it was just cleared
		    // by a click, the exception is swallowed and the last change stays on screen.
		    textwatcher_prejetaGotovina = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try{
						if (et_prejetagotovina.getText().toString().equalsIgnoreCase("") ) {
						}
						Double vnos = Double.parseDouble(et_prejetagotovina.getText().toString().replace("€", "").trim().replace(",", "."));
						Double vmes = Double.parseDouble(et_delni.getText().toString().replace("€", "").trim().replace(",", "."));
						Double vracilo = vnos - vmes;
						if (vracilo < 0.0) {
				    		et_vraciloGotovine.setTextColor(Color.RED);
				    	} else {
				    		et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
				    	}
				    	et_vraciloGotovine.setText(String.format("%.2f", vracilo) + " €");
					} catch (Exception e) {		    	
				    }
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) 
					{}
				@Override
				public void afterTextChanged(Editable s) 
					{}
			};
			 et_prejetagotovina.addTextChangedListener(textwatcher_prejetaGotovina);
			 	    
			 textwatcher_delni = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try{
						Double skupaj_ = Double.valueOf(et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim());
						Double vnos_ = Double.parseDouble(et_delni.getText().toString().replace("€", "").trim().replace(",", "."));
						// a part larger than the total or the remainder is reset to the remainder
						if (((vnos_ > skupaj_) || (vnos_ > ostanekZaPlacilo_)) && !s.toString().equals(String.format("%.2f", Math.abs(ostanekZaPlacilo_)) + " €")){
							// Setting the text calls this watcher again. The new text equals the
							// reset text, so that pass takes the else branch and the recursion
							// stops after one pass.
							et_delni.setText(String.format("%.2f", Math.abs(ostanekZaPlacilo_)) + " €");
						} else {
							Double vnos = Double.parseDouble(et_prejetagotovina.getText().toString().replace("€", "").trim().replace(",", "."));
							Double vmes = Double.parseDouble(et_delni.getText().toString().replace("€", "").trim().replace(",", "."));
							Double vracilo = vnos - vmes;
							if (vracilo < 0.0) {
					    		et_vraciloGotovine.setTextColor(Color.RED);
					    	} else {
					    		et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
					    	}
					    	et_vraciloGotovine.setText(String.format("%.2f", vracilo) + " €");
						}
					} catch (Exception e) {		    	
				    }
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) 
					{}
				@Override
				public void afterTextChanged(Editable s) 
					{}
			};
			
			String est = et_delni.getText().toString();
			et_delni.addTextChangedListener(textwatcher_delni);
		    final Double ostZaPlacilo = ostanekZaPlacilo;
		    
		    Button ok = (Button) alertDialog.findViewById(R.id.btn_ok);
		    // OK validates the part and either records it or saves the receipt. A zero or
		    // unparsable part only shows a toast.
		    ok.setOnClickListener(new View.OnClickListener() {
		    	
		    	
				@Override
				public void onClick(View v) 
				{
					double skupaj_vmesni = 0;
					double vmesni = 0;
					double skupaj = Double.valueOf(et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim());
					try{
						vmesni = Double.valueOf(et_delni.getText().toString().replace("€", "").replace(",", ".").trim());
					} catch (Exception e) {
						Toast.makeText(SoltetorOffline.this, 
								getResources().getString(R.string.preveriVmesniZnesek), Toast.LENGTH_SHORT).show();
						return;
					}
					if (vmesni == 0) {
						Toast.makeText(SoltetorOffline.this, 
								getResources().getString(R.string.preveriVmesniZnesek), Toast.LENGTH_SHORT).show();
					}else {
						// Cash needs a non-empty received amount. Other methods skip that check.
						if (!(et_prejetagotovina.getText().toString().equalsIgnoreCase("")) || !(items[which].toString().equalsIgnoreCase("gotovina"))){
							// The compared sum is this part plus every part already recorded.
							skupaj_vmesni = skupaj_vmesni + vmesni;
							for(int i = 0; i < seznamPlacil.size();i++){
								skupaj_vmesni = skupaj_vmesni + seznamPlacil.get(i);
							}
							try{
								  DecimalFormat df1 = new DecimalFormat("#0,000000");
								  String format11 = df1.format(skupaj_vmesni);
								  skupaj_vmesni=Double.parseDouble(format11);
								  String format12 = df1.format(skupaj);
								  skupaj=Double.parseDouble(format12);
							}catch(Exception ex){ }
							// Rounds both sums to six decimals before the exact comparison, so 0.1
							// + 0.2 (0.30000000000000004) compares equal to a total of 0.3.
							try{
								  DecimalFormat df1 = new DecimalFormat("#0.000000");
								  String format11 = df1.format(skupaj_vmesni);
								  skupaj_vmesni=Double.parseDouble(format11);
								  String format12 = df1.format(skupaj);
								  skupaj=Double.parseDouble(format12);
							}catch(Exception ex){}
							if (skupaj != skupaj_vmesni) {
								if (skupaj_vmesni > skupaj) {
									Toast.makeText(SoltetorOffline.this, 
											getResources().getString(R.string.ostanekPrevelik), Toast.LENGTH_SHORT).show();
									double ost = skupaj - skupaj_vmesni;
									double d = vmesni + ost;
									// An overpayment is not recorded. The part is reset to the
									// remainder computed when this dialog opened.
									et_delni.setText(String.format("%.2f", Math.abs(ostZaPlacilo)) + " €");
								} else {
									// part payment: ask for the next payment method
									seznamNacinovPlacil.add(items[which].toString());
									seznamPlacil.add(vmesni);
									alertDialog.dismiss();
									payDialog();
								}
								
							} else {
								// the whole amount is covered: save the receipt
								seznamNacinovPlacil.add(items[which].toString());
								seznamPlacil.add(vmesni);
								Date date = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
								
								String kupec = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch)).getText().toString();
								// Line breaks become <br /> because the receipt fields are built
								// as HTML-style text.
								kupec = kupec.replace("\n", "<br />");
								if (kupec.equalsIgnoreCase("")) {
									kupec = getResources().getString(R.string.individualniKupec);
								}
								EditText text = (EditText) findViewById(R.id.et_prejeto);
								EditText text1 = (EditText) findViewById(R.id.et_skupaj);
								
								String artikliParam  = "";
								// Items are joined with "|" and no trailing separator, e.g. "a"
								// and "b" give "a|b".
								for (int i = 0; i < seznamKosaricaParam.size(); i++) {
									if (i == (seznamKosaricaParam.size()-1)) {
										artikliParam += seznamKosaricaParam.get(i);
									} else {
										artikliParam += seznamKosaricaParam.get(i) + "|";
									}
									System.out.println("v kosarici = "+seznamKosaricaParam.get(i));
								}
								System.out.println("v kosarici = "+artikliParam );
								String compDataString = app_preferences.getString("selComp_fullData", "");
								// Both "|" and ";" act as separators. At least nine fields are
								// needed, or the indexing below throws
								// ArrayIndexOutOfBoundsException.
								compDataString = compDataString.replace("|", ";");
								String[] compData = compDataString.split(";");
								String COMP_PARTNER_ID = compData[0].trim(), Store_Name = compData[1].trim(),
										StoreAddress = compData[2].trim(), zipCode = compData[3].trim(),
										StoreCity = compData[4].trim(),  Store_VAT_reg_n = compData[5].trim(),
										Store_ID_Tax_n = compData[6].trim(), Store_bank = compData[7].trim(),
										Store_bank_acc = compData[8].trim();
								String f = "0.000";
								DecimalFormat df = new DecimalFormat(f);
								String nacini_placil = "";
								String zneski_placil = "";
								// Each entry is prefixed with <br />, so both strings start with a
								// break. Methods and amounts line up by index j.
								for (int j = 0; j < seznamNacinovPlacil.size(); j++) {
									nacini_placil = nacini_placil+"<br />"+seznamNacinovPlacil.get(j);
								}
								for (int j = 0; j < seznamPlacil.size(); j++) {
									zneski_placil = zneski_placil+"<br />";
									zneski_placil = zneski_placil + String.format("%.2f", seznamPlacil.get(j)) +" €";
								}
								pe_ = app_preferences.getString("pe","00");
								// The change is passed as displayed text, including the " €"
								// suffix.
								shraniRacun(Store_Name, StoreAddress, zipCode, StoreCity, Store_VAT_reg_n, 
										Store_ID_Tax_n,  date, kupec, nacini_placil, zneski_placil, Store_bank, 
										Store_bank_acc, artikliParam, et_vraciloGotovine.getText().toString());
							}
						}else {
							Toast.makeText(SoltetorOffline.this, 
									getResources().getString(R.string.vnosZneskaGotovine), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		    
			// The keypad is wired after the listeners above, so it types into the same fields they
			// watch.
			loadButtonsDialog(viewVmesni);
		} catch (Exception e) {
			// Catches failures while building the dialog only. The listeners run later, outside
			// this try.
			Toast.makeText(SoltetorOffline.this,e.toString(),Toast.LENGTH_SHORT).show();
		}
		
	}

    /**
     * Recomputes tax bases and amounts from seznamKosaricaIzracun, builds the receipt URL and
     * hands everything to printDialog. text5 and text6 receive the company bank and account, and
     * et_vraciloGotovine is the shown change.
     */
    private void shraniRacun(String podjetje,
                             String naslov,
                             String postnaStevilka,
                             String posta,
                             String idddv,
                             String maticnaSt,
                             Object date,
                             String kupec_,
                             String nacini_placil_,
                             String zneski_placil_,
                             String text5,
                             String text6,
                             String artikliParam_,
                             String et_vraciloGotovine) {


        SimpleDateFormat dt_format;
        String url;
        String naziv_blagajnika;
        double popustek;
        double sum_vseSkupaj;

        dt_format = new SimpleDateFormat(
                "dd.MM.yyyy HH:mm:ss");

        DecimalFormat df = new DecimalFormat("0.000");

        // result stays empty, so the URL's idRacun is empty; insertINTOdb assigns the number.
        String result = "";

        String[] KosaricaArtikli;
        double sm_davk95=0, sm_davk22=0, osn_davk95=0, osn_davk22=0, celotniZnesek=0, osn_davk00=0;
        double zne, stopnja;
        System.out.println("------------------------------------------");
        // Each cart entry is a ";"-separated line. Field 3 is the line's gross amount (price times
        // quantity, VAT included) and field 4 its VAT rate. An entry with fewer than five fields,
        // or a non-numeric value in fields 1, 3 or 4, throws and stops the whole receipt.
        for(int i=0; i<seznamKosaricaIzracun.size(); i++){
            System.out.println("kosarica: " + i + " --> " + seznamKosaricaIzracun.get(i));
            KosaricaArtikli = seznamKosaricaIzracun.get(i).split(";");
            Double.parseDouble(KosaricaArtikli[1]); // to je vrednost artikla
            zne = Double.parseDouble(KosaricaArtikli[3]); // to je vrednost artikla * kolicina
            stopnja = Double.parseDouble(KosaricaArtikli[4]);
            // Amounts include VAT, so the base is gross / 1.22 and the tax is the rest. For
            // example, 12.20 gross gives a base of 10.00 and tax of 2.20.
            if(stopnja == 22) {
                osn_davk22 = osn_davk22 + zne / 1.22;
                sm_davk22 = sm_davk22 + (zne - (zne / 1.22));
            }
            // For example, 10.95 gross gives a base of 10.00 and tax of 0.95. Rates are compared
            // with exact double equality, so only 22, 9.5 and 0 land in a base. Any other rate
            // counts only toward celotniZnesek.
            if(stopnja == 9.5){
                osn_davk95 = osn_davk95 + zne/1.095;
                sm_davk95 = sm_davk95 + (zne - (zne/1.095));
            }
            if(stopnja == 0){
                osn_davk00 = osn_davk00 + zne;
            }

            celotniZnesek = celotniZnesek + zne;

        }
        System.out.println("------------------------------------------");
        // These fields hold the totals before the discount. The discount is applied separately
        // each time they are formatted, for both the URL and printDialog.
        sum_davek22 = sm_davk22;
        sum_davek95 = sm_davk95;
        sum_osnova22 = osn_davk22;
        sum_osnova95 = osn_davk95;


        // A comma is accepted as the decimal separator. An empty or non-numeric discount field
        // throws NumberFormatException.
        popustek = Double.parseDouble(et_popust.getText().toString().replace(",", ".").trim());
        // The same percentage is taken off every base. For example, bases of 10.00 at 9.5% and
        // 10.00 at 22% with a 10% discount give 9.00 + 9.00 = 18.00.
        sum_vseSkupaj = (osn_davk95 - osn_davk95*(popustek/100)) +
                ((osn_davk22 - osn_davk22*(popustek/100)) + (osn_davk00 - osn_davk00*(popustek/100)));

        Double skupaj_ = Double.parseDouble(et_skupaj.getText().toString().replace(",", ".").replace("€", "").trim());

        // sestavi se
        naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

        // The stored "pe" must be at least two characters, or substring(0, 2) throws. The four tax
        // and base values carry a " €" suffix here but not in the printDialog call.
        url = getResources().getString(R.string.URLposRacun) + "?" + "podjetje="
                + podjetje + "&licenceID="
                + app_preferences.getString("licence", "") + "&pe="
                + app_preferences.getString("pe", "").substring(0, 2) + "&naslov=" + naslov
                + "&posta=" + postnaStevilka + " " + posta + "&davcna=" + idddv
                + "&maticna=" + maticnaSt
                + "&user="
                + naziv_blagajnika + "&idRacun=" + result + "&kraj="
                + postnaStevilka + " " + posta
                + "&datum=" + dt_format.format(date) + "&kupec=" + kupec_
                + "&osnovaSkupaj=" + df.format(sum_vseSkupaj)
                + "&skupaj="
                + et_skupaj.getText().toString() + "&popust="
                + vrednostPopusta
                + "&popustProcent=" + et_popust.getText().toString()
                + "&ddv095=" + df.format(sum_davek95 - sum_davek95 * (popustek / 100)) + " €"
                + "&ddv22=" + df.format(sum_davek22 - sum_davek22 * (popustek / 100)) + " €"
                + "&osn_ddv095=" + df.format(sum_osnova95 - sum_osnova95 * (popustek / 100)) + " €"
                + "&osn_ddv22=" + df.format(sum_osnova22 - sum_osnova22 * (popustek / 100)) + " €"
                + "&sredstva=" + nacini_placil_
                + "&znesek_sredstva=" + zneski_placil_
                + "&txt1=" + text5
                + "&txt2=" + text6
                + "&artikli=" + artikliParam_
        ;


        // printDialog gets the tax and base values without the " €" suffix and Str_user as the
        // user.
        printDialog(url, podjetje,
                app_preferences.getString("pe", "").substring(0, 2),
                naslov, postnaStevilka, posta, idddv, maticnaSt,
                Str_user,
                result, dt_format.format(date), kupec_,
                et_skupaj.getText()
                        .toString(), df.format(sum_davek95 - sum_davek95 * (popustek / 100)),
                df.format(sum_davek22 - sum_davek22 * (popustek / 100)),
                df.format(sum_osnova95 - sum_osnova95 * (popustek / 100)),
                df.format(sum_osnova22 - sum_osnova22 * (popustek / 100)),
                nacini_placil_,
                zneski_placil_,
                text5,
                text6,
                artikliParam_,
                et_vraciloGotovine
        );

        // alertDialog starts as null, so it must be assigned before this method runs.
        alertDialog.dismiss();

    }

    private void createWebPrintJob(WebView webView, String url) {

    }

   /**
    * Loads the receipt URL into a dialog WebView and stores the receipt through insertINTOdb. It
    * then gives the payment lists fresh instances, so the next receipt starts empty.
    */
   private void printDialog(final String url, final String podjetje,
                             final String pe, final String naslov, final String postnaStevilka,
                             final String posta, final String idddv, final String maticnaSt,
                             final String Str_user,
                             final String id_racuna,
                             final String datum_racuna, final String kupec_,
                             final String skupaj, final String sum_davek95,
                             final String sum_davek22, final String sum_osnova95,
                             final String sum_osnova22,
                             final String nacini_placil_,
                             final String zneski_placil_,
                             final String text5,
                             final String text6,
                             final String artikliParam_,
                             final String bink_osta_
                            ) {
        // The receipt dialog replaces the shared dialog field.
        this.dialog = new Dialog(this);
        // 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
        this.dialog.requestWindowFeature(1);

        // This runs only when the dialog is dismissed. By then the fields point to the new lists
        // created below, so it clears those and not the ones handed to insertINTOdb.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg) {
                // cistimo
                seznamNacinovPlacil.clear();
                seznamPlacil.clear();
            }
        });
        this.dialog.setContentView(R.layout.pos_racun_web);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        WebView www = (WebView) this.dialog.findViewById(R.id.web_racun);

        // The WebView loads the receipt URL built by shraniRacun.
        www.loadUrl(url);

        createWebPrintJob(www, url);

        Button button = (Button) this.dialog.findViewById(R.id.btn_close);


        // The current payment lists are passed as objects. insertINTOdb has to use them before
        // they are cleared just below.
        insertINTOdb(url, podjetje, pe, naslov, postnaStevilka, posta, idddv, maticnaSt, Str_user, id_racuna, datum_racuna
                , kupec_, skupaj, sum_davek95, sum_davek22, sum_osnova95, sum_osnova22, nacini_placil_
                , zneski_placil_, text5, text6, artikliParam_, seznamPlacil, seznamNacinovPlacil,
                bink_osta_);
        // Clearing before reassigning also empties the list object insertINTOdb received, for
        // anything that still holds it.
        seznamPlacil.clear();
        seznamPlacil = new ArrayList<Double>();
        seznamNacinovPlacil.clear();
        seznamNacinovPlacil = new ArrayList<String>();


        SimpleDateFormat dt_format = new SimpleDateFormat(
                "dd.MM.yyyy");
        DecimalFormat df = new DecimalFormat("0.000");

    }




    /**
     * Fetches three reports for the given unit and date range, then opens PrintingActivity with
     * them and with the totals passed in.
     */
    private void printDialogPregledProdaje(final String url, final String podjetje,
                                             final String naslov, final String postnaStevilka,
                                             final String posta, final String idddv,
                                             final String maticnaSt,final String oddo_,
                                             final String skupaj_, final String sum_davek952,
                                             final String sum_davek222, final String sum_osnova952,
                                             final String sum_osnova222, final String popust2,
                                             final String txt2, final String datum_od,
                                             final String datum_do, final String status,
                                             final String pe_2, final String od_, final String do_) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(1);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg) {
            }
        });
        dialog.setContentView(R.layout.pos_racun_web);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Button button = (Button) dialog.findViewById(R.id.btn_close);

        // three chained requests (f=8, f=7, f=6); their results are passed on to the printing activity
        new Asyncer() {
            @Override
            public void onPostExecute(final String resultArtikli) {
                // The f=7 request starts only after f=8 has returned, and f=6 only after f=7. The
                // requests therefore run one after another, never in parallel.
                new Asyncer() {
                    @Override
                    public void onPostExecute(final String result) {
                        new Asyncer() {
                            @Override
                            public void onPostExecute(final String result2) {
                                // The activity is started only from the innermost callback, so all
                                // three responses are available when it opens.
                                Intent intent = new Intent(SoltetorOffline.this,
                                        PrintingActivity.class);
                                intent.putExtra("vrstaPrinta", "pregledProdaje");
                                intent.putExtra("url", url);
                                intent.putExtra("podjetje", podjetje);

                                intent.putExtra("naslov", naslov);
                                intent.putExtra("postnaStevilka", postnaStevilka);
                                intent.putExtra("posta", posta);
                                intent.putExtra("idddv", idddv);
                                intent.putExtra("maticnaSt", maticnaSt);
                                intent.putExtra("oddo_", oddo_);
                                intent.putExtra("skupaj_", skupaj_);
                                intent.putExtra("sum_davek95_", sum_davek952);
                                intent.putExtra("sum_davek22_", sum_davek222);
                                intent.putExtra("sum_osnova95_", sum_osnova952);
                                intent.putExtra("sum_osnova22_", sum_osnova222);
                                intent.putExtra("popust", popust2);
                                intent.putExtra("txt2", txt2);
                                intent.putExtra("datum_od", datum_od);
                                intent.putExtra("datum_do", datum_do);
                                intent.putExtra("status", status);
                                intent.putExtra("pe_2", pe_2);
                                intent.putExtra("terminalID", app_preferences.getString("terminalID", ""));
                                intent.putExtra("blagajnik", ""); // pregled zajema vse blagajnike (kot &user= v url)
                                // result comes from f=7, result2 from f=6 and resultArtikli from
                                // f=8.
                                intent.putExtra("result", result);
                                intent.putExtra("result2", result2);
                                intent.putExtra("resultArtikli", resultArtikli);
                                intent.putExtra("od_", od_);
                                intent.putExtra("do_", do_);
                                startActivity(intent);
                                // This reads the dialog field when the last response arrives. If
                                // another dialog has been assigned in the meantime, that one is
                                // the one dismissed.
                                dialog.dismiss();

                            }
                        }
                                .execute(getResources().getString(R.string.URLbinkaso)
                                        + "?" + "f=6"
                                        + "&licenceID="
                                        + app_preferences.getString("licence", "")
                                        + "&pe=" + pe_2 + "&bink_pe=" + pe_2
                                        + "&datum_od=" + datum_od + "&datum_do="
                                        + datum_do.replace(" ", "%20") + "&status="
                                        + status + "&sklad="
                                        + app_preferences.getString("selWH", "00"));
                    }
                }
                        .execute(getResources().getString(R.string.URLbinkaso)
                                + "?" + "f=7"
                                + "&licenceID="
                                + app_preferences.getString("licence", "")
                                + "&pe=" + pe_2 + "&bink_pe=" + pe_2
                                + "&datum_od=" + datum_od + "&datum_do="
                                + datum_do.replace(" ", "%20") + "&status="
                                + status + "&sklad="
                                + app_preferences.getString("selWH", "00"));
            }
        }.execute(getResources().getString(R.string.URLbinkaso)
                + "?" + "f=8"
                + "&licenceID="
                + app_preferences.getString("licence", "")
                + "&pe=" + pe_2 + "&bink_pe=" + pe_2 + "&datum_od="
                + datum_od + "&datum_do=" + datum_do.replace(" ", "%20")
                + "&status=" + status + "&sklad="
                + app_preferences.getString("selWH", "00"));

    }

    @SuppressLint("NewApi")
    private void testPrintWifi(WebView webView) {


    }
	
	/**
	 * Finishes a receipt: reads buyer fields from kupec, the first three payments and the cash
	 * total, builds the item records, numbers the receipt from zadnjiRacun, computes the hash and
	 * QR value, and queues the record before starting PrintingActivity. The online branch sends
	 * the record instead.
	 */
	public boolean insertINTOdb(final String url, final String naziv_podjetja, final String pe, final String address,
									final String ptt, final String city, final String ddv_id, final String idz, 
									final String blagajnik, final String id_racuna, final String datum_racuna, final String kupec, 
									final String skupaj_, final String skupaj_davek_095, final String skupaj_davek_022,
									final String skupaj_osnova_095, final String skupaj_osnova_022, final String nacini_placil_,
									final String zneski_placil_, final String text5, final String text6, final String artikli_,
									final ArrayList<Double> seznamPlacil_, final ArrayList<String> seznamNacinovPlacil_, final String bink_osta_){
		
		String kupec_naziv = "", naziv2_kupec="", kupec_naslov = "", kupec_posta = "",kupec_postnaSt="", kupec_IDddv="",sifra_partnerja="", jeKupecZavezanec=""; 
		// kupec is split on "<br />" into name, second name, address, "zip town", tax id, code and
		// tax flag. An individual buyer has fewer parts, so the catch leaves every field empty and
		// the name is replaced further down.
		try {
			String[] seznamKupec = kupec.split("<br />");
			String[] seznamProsto = seznamKupec[3].split(" ");
			kupec_naziv = seznamKupec[0].toUpperCase(); //Text - naziv podjetja v vrstici
			naziv2_kupec = seznamKupec[1]; //Text - naziv podjetja v vrstici					
			kupec_naslov = seznamKupec[2]; //Text - naslov podjetja v vrstici
			kupec_posta = seznamProsto[1]; //Text - pošta
			kupec_postnaSt = seznamProsto[0]; //Text - poštna številka
			kupec_IDddv = seznamKupec[4].replace(getResources().getString(R.string.idddvDolgi), "").trim(); //Text - id za DDV
			sifra_partnerja = seznamKupec[5].replace(getResources().getString(R.string.itemID), "").trim(); //Text - id partnerja (za ID)					
			jeKupecZavezanec = seznamKupec[6].replace(getResources().getString(R.string.taxObligation2), "").trim(); //Text - boolean, ali je kupec zavezanec oz. ne				
					
		} catch (Exception e) {
			
		}		
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //formatiranje datuma
	     try {
	     	formatter.parse(datum_racuna); 
	     	
	     } catch (ParseException e) {	     	
	     	e.printStackTrace();
	     } 
				
	     // Only the first three payments are sent separately; a missing one leaves its method
	     // empty and its amount 0.0.
	     String bink_plas_1 = "", bink_plas_2= "",bink_plas_3= "";
	     Double  bink_pznes_1 = 0.0,bink_pznes_2= 0.0,bink_pznes_3 = 0.0;
	     /*Nastaviti Nacine placila*/
	     try {
         	bink_plas_1 = seznamNacinovPlacil_.get(0);
         	bink_pznes_1 = seznamPlacil_.get(0);
 		} catch (Exception e) {
 			
 		}
    	 
 		try {
		    bink_plas_2 = seznamNacinovPlacil_.get(1);
	        bink_pznes_2 = seznamPlacil_.get(1);
 		} catch (Exception e) {
 			
 		}
         
 		try {
 			bink_plas_3 = seznamNacinovPlacil_.get(2);
 	        bink_pznes_3 = seznamPlacil_.get(2);
		} catch (Exception e) {
		
		}
         
         // Cash is totalled over every part whose method is "gotovina", ignoring case.
         Double kolikoGotovine = 0.0;
 		/*gotovina se sesteje posebej*/
 		for(int s = 0; s<seznamNacinovPlacil_.size(); s++) {
 			if(seznamNacinovPlacil_.get(s).equalsIgnoreCase("gotovina")) {
 				kolikoGotovine += seznamPlacil_.get(s);
 			}
 		}
 		
 		// These are the list objects printDialog passed in; printDialog clears them again
 		// afterwards.
 		seznamPlacil_.clear();
 		seznamNacinovPlacil_.clear();
 		
      
         // Each item becomes ";"-separated fields ending with an encoded "#". getArticleById
         // returns a list, so every column value enters as "[value]"; those brackets are stripped
         // when the queued record is sent.
         String artikli_data = "";
         
         
         /*nastavi informacije o artiklih*/
         for (int i = 0; i < seznamKosarica.size(); i++) {
						// The row index is the text before the first "|" of the basket entry.
						String id = seznamKosarica.get(i).substring(0, seznamKosarica.get(i).indexOf("|")).trim();
						String kolicina = this.seznamKolicinArtiklov.get(i).toString();
						String customPcena = this.seznamCustomCenArtiklov.get(i).toString().split(";")[0];
						String customArtiCena = this.seznamCustomCenArtiklov.get(i).toString().split(";")[1];
						System.out.println("kosarica: " + seznamKosarica.get(i) + " --> " + id);
						
						// The item record starts with the unit and a placeholder that
						// sinhronizirajRacune replaces with the receipt number.
						artikli_data += pe_ + ";";
		     			/*id_racuna*/
						artikli_data += "id_racuna_za_menjavo" + ";";
												
		     			/*temporary index*/
		     			artikli_data += (i+1) + ";";

		     			/*arti_sifr*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_sifr") + ";";
			     			
				    	/*arti_sifrd*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_sifrd") + ";";
		     			
			     		/*arti_nazi*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_nazi").toString().replace("%", Uri.encode("%")) + ";";
		     			
			     		/*arti_sklad*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_sklad") + ";";
		     			
			     		/*kolicina*/
		     			artikli_data += kolicina + ";";
		     			
			     		/*arti_mere*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_mere") + ";";
		     			
			     		/*arti_davo*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_davo") + ";";
		     			
			     		/*arti_davz*/			     		
		     			try {
		     				artikli_data += getArticleById(Integer.valueOf(id), "arti_davz") + ";";
		     			} catch (Exception e) {
		     				artikli_data += ";";
						}		     			
		     			// The second stored price is the default; the discounted price is used
		     			// whenever the two strings differ. For example "8.5" against "10.00000"
		     			// sends 8.5, and "1.2" against "1.20000" also sends 1.2.
		     			String cenaArtikla = customArtiCena; // privzeto je osnovna prodajna 
		     			if(!customPcena.equalsIgnoreCase(customArtiCena)) { //ce je drugace, uporabi posebno predpisano ceno
		     				cenaArtikla = customPcena;
		     			}
		     			// A non-negative rate divides the line total by 1 plus the rate, so 2 ×
		     			// 6.10 at 22 gives 10.00; a negative rate leaves the gross.
		     			Double cena_brez_ddv = 0.0;
		     			
		     			/*arti_davo; ce je ddv izklopljen, potem ne pricakuje np. "0%"*/
				     	if (Double.parseDouble(getArticleById(Integer.valueOf(id), "arti_davo").get(0)) >= 0) {
				     		cena_brez_ddv = (Double.parseDouble(kolicina)*Double.parseDouble(cenaArtikla)/(1+Double.parseDouble(getArticleById(Integer.valueOf(id), "arti_davo").get(0))/100));	
				     	} else {			     	
				     		cena_brez_ddv = (Double.parseDouble(kolicina)*Double.parseDouble(cenaArtikla));
				     	}	
				     	
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_raba") + ";";
					    artikli_data += getArticleById(Integer.valueOf(id), "arti_stro") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_zadn") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_neto") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_brut") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_povp") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_proi") + ";";
		     			artikli_data += cenaArtikla + ";";
		     			
		     			// The chosen price is written twice; the base without tax, the gross line
		     			// total and the description follow.
		     			artikli_data += cenaArtikla + ";";
		     			
			     		/*arti_minz*/			     			
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_minz") + ";";    						
		     			
		     			/*cena brez ddv*/
		     			artikli_data += cena_brez_ddv + ";";
		     			
		     			/*kolicina * cena*/
		     			artikli_data += Double.parseDouble(kolicina)*Double.parseDouble(cenaArtikla) + ";";
		     			
			     		/*arti_opis*/			     			
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_opis").toString().replace("%", Uri.encode("%")) + ";";
		     			
			     		/*arti_vrsta*/			     			
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_vrsta") + Uri.encode("#"); //"#" zakljuci zapis artikla									
     		}

         
         // The login part uses blagajnik, the user name passed in, with the stored password.
         String binkaso_login = getResources().getString(R.string.URLbinkaso) + "?"  +
                "f=2&licenceID=" + app_preferences.getString("licence", "") +    
				"&UserName=" + Uri.encode(blagajnik) + "&Password=" + Uri.encode(Str_pass);    
         
         // A buyer without a parsed name is sent under the individual-buyer label.
         if(kupec_naziv.equalsIgnoreCase("")) {
        	 kupec_naziv = getResources().getString(R.string.individualniKupec);
         }

         app_preferences.getString("pass_nazi_1", "");
       
         pe_ = app_preferences.getString("pe", "00");
         
         SimpleDateFormat dt_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
 		 SimpleDateFormat dt_2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
 		 SimpleDateFormat dt_3 = new SimpleDateFormat("yyMMddHHmmss");

 		 /*nastavi indeks in stevilko racuna*/
 		 String InvoiceNumber = id_racuna;
 		 // Shows id_racuna, which shraniRacun passes as an empty string.
 		 Toast.makeText(this, InvoiceNumber, Toast.LENGTH_SHORT).show();
 		 String prviDelVrste = "POS";
        
 		String vrstaRacuna = prviDelVrste + "-" + pe + "-" + InvoiceNumber;
 		
 		/*datum racuna*/
 		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
 	    Date testDate = null;
 	    
        String formattedDate = "";
        String qrZOI = "", decimalZOILeadingZeros="";    
        
 	    String IssueDateTime = datum_racuna;
 	    // datum_racuna must be in dd.MM.yyyy HH:mm:ss form, as shraniRacun supplies; it is
 	    // reformatted for the record and as yyMMddHHmmss for the QR value.
 	    try {
 	        testDate = sdf.parse(IssueDateTime);
 	    } catch (Exception e) {
 	        e.printStackTrace();
 	    }        
 	    formattedDate = dt_1.format(testDate);  
 	  
 	    /*datum za QR*/
 	    String dateQR = dt_3.format(testDate);        
 	    
 	    /*naslednja stevilka racuna iz zadnjega racuna; brez nje dobi racun stevilko ob sinhronizaciji*/
 	    if(zadnjiRacun.indexOf("-") > 0) {
 	    // With a "-" after the first character, the number part is incremented and re-padded to 8,
 	    // so "00042-7" becomes "000043-7". Otherwise InvoiceNumber keeps id_racuna, which is
 	    // empty, and sync numbers the record.
 	    InvoiceNumber = String.valueOf(prefixZeros(String.valueOf(Integer.valueOf(zadnjiRacun.substring(0, zadnjiRacun.indexOf("-"))).intValue() + 1) + zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8)); //get the data after '-'
 	    
 	    System.out.println("OFFLINE DEBUGIRANJE: 4 - " + InvoiceNumber);
 	            
         	zadnjiRacun = prefixZeros(String.valueOf(Integer.valueOf(zadnjiRacun.substring(0, zadnjiRacun.indexOf("-"))).intValue() + 1) + zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8); //get the data after '-'           
 	       
 	       InvoiceNumber = zadnjiRacun;
 	    }
 	       
 	        System.out.println("OFFLINE DEBUGIRANJE: 5 - " + zadnjiRacun);
 	        
 	        // The incremented number is saved at once, so the next receipt continues from it even
 	        // before this one is sent.
 	        app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
 	        SharedPreferences.Editor editor = app_preferences.edit();
 	        
 		    editor.putString("zadnjiRacun", zadnjiRacun);	 
 	       editor.commit();
 	       
 	      System.out.println("IDRAČUNA: " + id_racuna);
 	      System.out.println("IDRAČUNA: " + InvoiceNumber);
 	      System.out.println("IDRAČUNA: " + "zadnjiRacun: " + zadnjiRacun);
 	      
 	       
 	        // The tax number enters the hash and the QR value without "SI".
 	        String TaxNumber = ddv_id.replace("SI", "");
 	        // The hash covers tax number, issue time, invoice number, unit, terminal and the total
 	        // as displayed, comma and euro sign included.
 	        String TerminalID = this.app_preferences.getString("terminalID","").trim();
 	        /*Calculate ZOI from given parameters*/
 	        String ZOI_ = calculateZOI(TaxNumber, IssueDateTime, InvoiceNumber, pe, TerminalID, skupaj_);
 	       
 	        /*Convert to decimal value for QR - hex to decimal*/
 	        BigInteger decimalZOI = new BigInteger(ZOI_, 16);        
 	       
 	        /*QR code value - 39 digits*/
 	        decimalZOILeadingZeros = prefixZeros(String.valueOf(decimalZOI),39);
 	        /*Generate QR encoded ZOI*/
 	        String qrZOI_ = decimalZOILeadingZeros + TaxNumber + dateQR;
 	        /*Calculate Mod10 checksum*/
 	        qrZOI_ += Mod10AlaFurs(qrZOI_);
 	        // qrZOI is the hash as a 39-digit decimal, then the tax number, then yyMMddHHmmss,
 	        // then one control digit from Mod10AlaFurs.
 	        qrZOI = qrZOI_;
 	        
 	        // Record queued for upload. Commas in buyer fields and item data become "~", which
 	        // sinhronizirajRacune turns back into commas.
 	        String poizvedba_insert="&bink_pe=" + pe_ + "&pe=" + pe_ +
		 			"&bink_stdo="+ InvoiceNumber +
		 			
		 			"&bink_sklad=" + app_preferences.getString("selWH", "00") + "&bink_ozna=" + "AP" + "&bink_ozna2=" + "" +
		 			"&bink_datd=" + datum_racuna + "&bink_vpro="+"132" + "&bink_part=" + sifra_partnerja  + "&bink_sifs=" + "" +
		 			"&bink_aktiven=" + "" + "&bink_nazi_1=" + kupec_naziv.replace(",", "~") + "&bink_nazi_2=" + naziv2_kupec.replace("/", "").replace(",", "~")+   
		 			"&bink_nasl=" + kupec_naslov.replace(",", "~") + 
		 			"&bink_ptts=" + kupec_postnaSt.replace(",", "~") + "&bink_ptti=" + kupec_posta.replace(",", "~") +  
		 			"&bink_idddv=" + kupec_IDddv +
		 			"&bink_ddvz=" + jeKupecZavezanec + "&bink_blag=" + this.getActionBar().getSelectedTab().getText().toString() + "&bink_blag_davs=" + app_preferences.getString("bink_blag_davs_offline", "") +
		 			"&bink_stpo=" + seznamKosarica.size() + "&bink_skne=" + "" + "&bink_rabo=" + et_popust.getText().toString().replace("%", "").replace(",", ".") +
		 			"&bink_rabz="+ vrednostPopusta +
		 			"&bink_davo1="+ skupaj_osnova_095.replace(",", ".") + "&bink_davz1="+ skupaj_davek_095.replace(",", ".")+
		 			"&bink_davo2="+ skupaj_osnova_022.replace(",", ".") + "&bink_davz2="+ skupaj_davek_022.replace(",", ".") +
		 			"&bink_skup="+ String.valueOf(Double.valueOf(Double.valueOf(skupaj_osnova_095.replace(",", ".")) + Double.valueOf(skupaj_osnova_022.replace(",", ".")))).replace(",", ".")	+
		 			"&bink_skup2="+ skupaj_.replace(",", ".")+
		 			"&bink_goto=" + String.valueOf(kolikoGotovine).replace(",", ".") + "&bink_osta=" + bink_osta_.replace(",", ".") + "&bink_eur=" + "" + "&bink_zaklj=" + "" +		 			
		 			"&bink_plas_1=" + bink_plas_1 + "&bink_pznes_1=" + String.valueOf(bink_pznes_1).replace(",", ".") + "&bink_datp_1=" + datum_racuna +
		 			"&bink_plas_2=" + bink_plas_2 + "&bink_pznes_2=" + String.valueOf(bink_pznes_2).replace(",", ".") + "&bink_datp_2=" + datum_racuna +
		 			"&bink_plas_3=" + bink_plas_3 + "&bink_pznes_3=" + String.valueOf(bink_pznes_3).replace(",", ".") + "&bink_datp_3=" + datum_racuna +
		 			"&bink_seznamArtiklov=" + artikli_data.replace(",", "~") +
		 			"&bink_zoi=" + ZOI_ + "&bink_datum_zoi=" + datum_racuna + "&bink_datum_qr=" + datum_racuna + "&bink_qr=" + qrZOI + "&bink_term=" + app_preferences.getString("terminalID","").trim();
 	        
 	        // Queue path: appends the record to the stored queue, writes each queued record to a
 	        // backup file, then prints and resets.
 	        if(offlineMode) { //v offline nacinu shrani racune za kasnejso sinhronizacijo		 			    	
		 			    	
			 			app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);	
			 			String poskus2 = app_preferences.getString("seznamRacunovZaUpload", "");
			 			
			 			// The stored queue is the previous list's toString(), so an empty store
			 			// yields one empty first entry, which the file loop skips by its length
			 			// and sync skips as empty.
			 			String[] estimatedIndexedArray = poskus2.split(",");
			 			seznamRacunovZaUpload = new ArrayList<String>();
			 			
			 			seznamRacunovZaUpload.clear();
			 			
			 			for(int r=0; r<estimatedIndexedArray.length; r++) {
			 				seznamRacunovZaUpload.add(estimatedIndexedArray[r]);
			 			}
		    	
		    	
					    seznamRacunovZaUpload.add(poizvedba_insert);
					    editor.putString("seznamRacunovZaUpload", seznamRacunovZaUpload.toString());
					    editor.commit();
					    
					    // Each record longer than 3 characters goes to a file named by its invoice
					    // number, the text between "&bink_stdo=" and "&bink_sklad"; +11 skips
					    // "&bink_stdo=" itself. The password is masked in the file.
					    for(int g=0; g<seznamRacunovZaUpload.size(); g++) {
					    	
					    	try {
					    		String poizvedba = seznamRacunovZaUpload.get(g).toString();
					    		if(poizvedba.length() > 3) {
					    			writeToFile((binkaso_login + "?" + seznamRacunovZaUpload.get(g).toString()).replaceAll("Password=[^&]*", "Password=***"), 
					    					poizvedba.substring(poizvedba.indexOf("&bink_stdo=")+11, poizvedba.indexOf("&bink_sklad")));	
					    		}
					    		
							} catch (Exception e) {
								
							}
				    		
					    	System.out.println("IZPIS BINKASO: " + seznamRacunovZaUpload.get(g).toString());
					    	
					    }
					    
					    System.out.println("seznamRacunovZaUpload: Št.= " + seznamRacunovZaUpload.size() + " --> " + app_preferences.getString("seznamRacunovZaUpload", ""));		 
	        
		    	// PrintingActivity gets the receipt values, the hash and the QR value; the user is
		    	// the selected tab text.
		    	Intent printDocument=new Intent(SoltetorOffline.this,PrintingActivity.class);	        
			   	printDocument.putExtra("vrstaPrinta", "posracun");  
			   	printDocument.putExtra("url", url);
			   	printDocument.putExtra("podjetje", naziv_podjetja);
			   	printDocument.putExtra("pe", pe);
			    printDocument.putExtra("naslov", address);
			    printDocument.putExtra("posta", ptt + " " + city);
			    printDocument.putExtra("davcna", ddv_id);
			    printDocument.putExtra("maticna", idz);
			    printDocument.putExtra("user", this.getActionBar().getSelectedTab().getText().toString());
			    printDocument.putExtra("idRacun", String.valueOf(InvoiceNumber));
			    printDocument.putExtra("kraj", ptt + " " + city);		
				printDocument.putExtra("datum", datum_racuna);
				printDocument.putExtra("kupec", kupec);
			    printDocument.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
			    printDocument.putExtra("ddv095", skupaj_davek_095 + " EUR");
			    printDocument.putExtra("ddv22", skupaj_davek_022 + " EUR");
			    printDocument.putExtra("osn_ddv095", skupaj_osnova_095 + " EUR");
			    printDocument.putExtra("osn_ddv22", skupaj_osnova_022 + " EUR");
			    printDocument.putExtra("sredstva", nacini_placil_);
			    printDocument.putExtra("znesek_sredstva", zneski_placil_);
				printDocument.putExtra("txt1", text5);
				printDocument.putExtra("txt2", text6);	
				printDocument.putExtra("artikli", artikli_);
				printDocument.putExtra("popust", String.valueOf(vrednostPopusta));	
				printDocument.putExtra("result", "");	
				printDocument.putExtra("popustProcent", et_popust.getText().toString());	
				printDocument.putExtra("zoi", ZOI_);	
				printDocument.putExtra("eor", "");		
				printDocument.putExtra("qrZOI", qrZOI);
				
				Toast.makeText(this, "Račun dodan v vrsto za sinhronizacijo!", Toast.LENGTH_SHORT).show();
				startActivity(printDocument);
				ArduinoConn conn = new ArduinoConn();
				// Sends a thank-you line through ArduinoConn in the same ";"-separated form as the
				// greeting.
				conn.send(SoltetorOffline.this, " ; ;:);Hvala za nakup!;" + getResources().getString(R.string.URLnanosoft) + ";");
				
				
				novPOS();
				return true;
		    } else {		    
			    // Online path: the record is sent at once, with brackets removed and "|" encoded.
			    final String binkaso_url = binkaso_login + poizvedba_insert.replace(" ", "%20").replace("[", "").replace("]", "").replace("|", "&#124;");
			    new Asyncer() {
			        @Override
			        public void onPostExecute(String result) {
			            // Success needs "111" and no "0" anywhere in the reply, so "111" passes
			            // and "1110" fails.
			            if ((!result.contains("0")) && (result.contains("111"))) {
			            		dialog.dismiss();
			            	
			                Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.racunZakljucen),Toast.LENGTH_SHORT).show();
			                
			            	app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);	
					        SharedPreferences.Editor editor = app_preferences.edit();
					        editor.putString("zapisVBazo", "ok");
					        editor.commit();
					        
					        String blagajnik_akt = app_preferences.getString("pass_nazi_1", "");
					        
			            	Intent printDocument=new Intent(SoltetorOffline.this,PrintingActivity.class);	        
						   	printDocument.putExtra("vrstaPrinta", "posracun");
						   	printDocument.putExtra("url", url);
						   	printDocument.putExtra("podjetje", naziv_podjetja);
						   	printDocument.putExtra("pe", pe);
						    printDocument.putExtra("naslov", address);
						    printDocument.putExtra("posta", ptt + " " + city);
						    printDocument.putExtra("davcna", ddv_id);
						    printDocument.putExtra("maticna", idz);
						    printDocument.putExtra("user", blagajnik_akt);
						    printDocument.putExtra("idRacun", zadnjiRacun);
						    printDocument.putExtra("kraj", ptt + " " + city);		
							printDocument.putExtra("datum", datum_racuna);
							printDocument.putExtra("kupec", kupec);
						    printDocument.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
						    printDocument.putExtra("ddv095", skupaj_davek_095 + " EUR");
						    printDocument.putExtra("ddv22", skupaj_davek_022 + " EUR");
						    printDocument.putExtra("osn_ddv095", skupaj_osnova_095 + " EUR");
						    printDocument.putExtra("osn_ddv22", skupaj_osnova_022 + " EUR");
						    printDocument.putExtra("sredstva", nacini_placil_);
						    printDocument.putExtra("znesek_sredstva", zneski_placil_);
							printDocument.putExtra("txt1", text5);
							printDocument.putExtra("txt2", text6);	
							printDocument.putExtra("artikli", artikli_);
							printDocument.putExtra("popust", String.valueOf(vrednostPopusta));
							printDocument.putExtra("popustProcent", et_popust.getText().toString());
							
							new XML_generator(SoltetorOffline.this).generirajXML(url, "POS", printDocument, pe, ddv_id, datum_racuna, pe, TerminalID, zadnjiRacun, skupaj_, skupaj_, "22", skupaj_osnova_022, skupaj_davek_022, "9.5", skupaj_osnova_095, skupaj_davek_095, binkaso_url);
							ArduinoConn conn = new ArduinoConn();
							conn.send(SoltetorOffline.this, " ; ;:);Hvala za nakup!;" + getResources().getString(R.string.URLnanosoft) + ";");
						    
						    novPOS();
				
			        	} else {
			        		Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.napakaZapisVBazo) + ": " + result,Toast.LENGTH_LONG).show();
			            	app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);	
					        SharedPreferences.Editor editor = app_preferences.edit();
					        editor.putString("zapisVBazo", "napaka");
					        editor.commit();
			            
			        	}            
			        }
	
			    }.execute(binkaso_url);
			    
			    return true;
			    
		    }
		    
		    
	}
	
	/**
	 * Writes body to a text file in the nan_backup folder of external storage, creating folder and
	 * file as needed; the name adds licence, terminal and user to the given prefix.
	 * FileOutputStream truncates, so a rewrite replaces the old content, and an IOException is
	 * only printed.
	 */
	public void writeToFile(String body,String file) {	
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/nan_backup/");
			if(!dir.exists()) dir.mkdirs();
			this.app_preferences = getSharedPreferences("app_preferences",0);
			File myFile = new File(dir, file+"_nan_pos_data_"+app_preferences.getString("licence","")+"_"+app_preferences.getString("terminalID","")+"_"+app_preferences.getString("username","")+".txt");
			if (!myFile.exists())
				myFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(myFile);
		    fos.write(body.getBytes()); 
		    fos.close(); 
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}	
	
	// Protective mark of the invoice: MD5 over the concatenated invoice fields.
	private String calculateZOI(String tax_number,String issue_datetime,String invoice_number,String premise_id,String device_id, String invoice_amount){
		String zoi = "";
		try{
		System.out.println("ZOI: "+tax_number+", "+issue_datetime+", "+invoice_number+", "+premise_id+", "+device_id+", "+invoice_amount);
		// Fields are concatenated without separators in this order before hashing; an exception
		// leaves zoi empty.
		zoi = getMd5Hash(tax_number+issue_datetime+invoice_number+premise_id+device_id+invoice_amount);
		} catch (Exception e) { 
			System.out.println("excZOI:"+e.toString()); 
		} 
		return zoi;
	}	

	/**
	 * Returns the MD5 digest of the string's bytes as 32 lower-case hex digits. BigInteger drops
	 * leading zeros, so a digest starting with a zero byte would give fewer than 32; the loop pads
	 * them back. Returns null when MD5 is unavailable.
	 */
	public static String getMd5Hash(String input) {
        String md5 = null;
        try {
             MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
           BigInteger number = new BigInteger(1, messageDigest);
           md5 = number.toString(16);
           while (md5.length() < 32)
                 md5 = "0" + md5;
           return md5;
       } catch (NoSuchAlgorithmException e) {
             Log.e("MD5", e.getLocalizedMessage());
             return null;
       }
    }

	
	/**
	 * Left-pads value with zeros to len characters, so ("43-7", 8) gives "000043-7". value must
	 * not be longer than len, or getChars throws.
	 */
	public static String prefixZeros(String value, int len) {

		char[] t = new char[len];
		
		int l = value.length();
		int k = len - l;
		for(int i = 0; i< k; i++){
			t[i]='0';
		}
		value.getChars(0, l, t, k);
		return new String(t);
	}
	
	// Control digit: sum of the digits modulo 10.
	private String Mod10AlaFurs(String s)
	{
	    int n=0;
	    // Each character contributes its offset from '0', so the input is expected to hold digits
	    // only.
	    for(int i=s.length()-1;i>=0;i--) n+=Integer.valueOf(s.charAt(i)-'0');
	    return String.valueOf(n%10);
	}
	
	/**
	 * Returns a one-element list with column polje of row id, or an empty list after printing the
	 * error when row or column is missing. Callers that concatenate it get the list's "[value]"
	 * text.
	 */
	private ArrayList <String> getArticleById (int id,String polje){
		ArrayList <String> seznamArtiklov = new ArrayList <String> ();
		try{
		  seznamArtiklov.add(articleDataGlobal.get(id).get(articleFields.indexOf(polje)));
		} catch(Exception e){
		  System.out.println("NAPAKA: id="+id+",polje="+polje+", "+e.toString());
	    }
		
		return seznamArtiklov;
	  }
	
	/**
	 * Handles menu items through a chain of independent id checks; each branch runs for its own
	 * id, and most fall through to the final return true.
	 */
	@Override
	public boolean onMenuItemSelected (int featureId, final MenuItem item) 
	{
		
		// Same settings dialog as the right-hand settings button.
		if (item.getItemId() == R.id.cb_autoPrint) {
			final AlertDialog.Builder builder2;
			final AlertDialog alert2;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View nastavitve_pos = inflater.inflate(R.layout.nastavitve_pos, null);
			builder2 = new AlertDialog.Builder(SoltetorOffline.this);
		    builder2.setTitle(getResources().getString(R.string.nastavitve));
		    builder2.setView(nastavitve_pos);
		    builder2.setCancelable(true);
		    alert2 = builder2.create();
			alert2.show();		
			Button btn_ok = (Button) alert2.findViewById(R.id.btn_ok);
			boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
			boolean printQR = app_preferences.getBoolean("printQR", false);
			boolean printBAR = app_preferences.getBoolean("printBAR", false);
			boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
			boolean onlineMode = app_preferences.getBoolean("onlineMode", false); 
			CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
			CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
			CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);			
			RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
			RadioButton rb_manualPrint = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
			RadioButton rb_onlinePOS = (RadioButton) alert2.findViewById(R.id.rb_onlinePOS);
			RadioButton rb_offlinePOS = (RadioButton) alert2.findViewById(R.id.rb_offlinePOS);
			cb_printQR.setChecked(printQR);
			cb_printBAR.setChecked(printBAR);
			cb_printLOGO.setChecked(printLOGO);
			rb_autoPrint.setChecked(autoPrint);
			rb_onlinePOS.setChecked(onlineMode);
			
			btn_ok.setOnClickListener(new View.OnClickListener() {	    		
	    		@Override
	    		public void onClick(View v) {
	    			CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
	    			CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
	    			CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);			
	    			RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
	    			RadioButton rb_manualPrint = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
	    			RadioButton rb_onlinePOS = (RadioButton) alert2.findViewById(R.id.rb_onlinePOS);
	    			RadioButton rb_offlinePOS = (RadioButton) alert2.findViewById(R.id.rb_offlinePOS);
	    			app_preferences = getSharedPreferences("app_preferences",0); 
	    			SharedPreferences.Editor editor = app_preferences.edit();
	    			editor.putBoolean("autoPrint", rb_autoPrint.isChecked());
	    			editor.putBoolean("printQR", cb_printQR.isChecked());
	    			editor.putBoolean("printBAR", cb_printBAR.isChecked());
	    			editor.putBoolean("printLOGO", cb_printLOGO.isChecked());
	    			editor.putBoolean("onlineMode", rb_onlinePOS.isChecked());
	    			
	    			editor.commit();				
				    alert2.dismiss();
	    		}
		    });
			
		}
		
		if(item.getItemId() == R.id.soltetor_zvok) {
			// Toggles the beep, swaps the icon and saves the choice as "jeZvok".
			jeZvok = !jeZvok;
			if(jeZvok)
				item.setIcon(getResources().getDrawable(R.drawable.zvok_on));
			else
				item.setIcon(getResources().getDrawable(R.drawable.zvok_off));
			
            app_preferences = getSharedPreferences("app_preferences",0); 
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putBoolean("jeZvok", jeZvok);				
			editor.commit();	
        }
		// Manual sync; it returns at once while one is already running.
		if(item.getItemId() == R.id.sync) {
		try{
			
			sinhronizirajRacune();	
			
		}  catch (Exception e1){	
    		Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni mo"+(char)382+"na brez povezave s spletom!", Toast.LENGTH_SHORT).show();
        }
        }
		
		// Changing the price columns is refused while the basket has items; rows already in the
		// basket keep the prices they were added with.
		if(item.getItemId() == R.id.izbiraCene) {
			
			if(seznamKosarica.size()!=0){
    			Toast.makeText(SoltetorOffline.this, "Najprej zaklju"+(char)269+"ite trenutni ra"+(char)269+"un!", Toast.LENGTH_SHORT).show();
    			return false;
    		}
			
			// Both columns are cleared before the choice dialog opens, and only OK sets them
			// again.
			izbranaCena_mpc = "";
			izbranaCena_pcena = "";
			
			List <CharSequence> cene = new ArrayList<CharSequence>();
            cene.add(new String("arti_mpc1 | arti_pce1"));
            cene.add(new String("arti_mpc2 | arti_pce2"));
            cene.add(new String("arti_mpc3 | arti_pce3"));
            cene.add(new String("arti_mpc4 | arti_pce4"));
            cene.add(new String("arti_mpc5 | arti_pce5"));
            CharSequence[] cene_ = cene.toArray(new CharSequence[cene.size()]);
            app_preferences = getSharedPreferences("app_preferences",0); 
            AlertDialog.Builder dialogCene = new AlertDialog.Builder(this);
            dialogCene.setCancelable(false);
            // The list starts at the saved index; position i selects the columns with suffix i +
            // 1, so position 2 gives arti_mpc3 and arti_pce3.
            dialogCene.setSingleChoiceItems(cene_, app_preferences.getInt("indexIzbraneCene",0), null)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton) {
                	if(seznamKosarica.size()!=0)    			
                		Toast.makeText(SoltetorOffline.this, "Najprej zaklju"+(char)269+"ite trenutni ra"+(char)269+"un!", Toast.LENGTH_SHORT).show();
		    		else{
		    			izbrana = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
		    			izbranaCena_mpc = "arti_mpc"+(izbrana+1);
		    			izbranaCena_pcena = "arti_pce"+(izbrana+1);
		                SharedPreferences.Editor editor = app_preferences.edit();        	
		        		editor.putString("izbranaCena_mpc",izbranaCena_mpc);
		        		editor.putString("izbranaCena_pcena",izbranaCena_pcena);
		        		editor.putInt("indexIzbraneCene",izbrana);
		        		editor.commit();
	                	
	                	Toast.makeText(SoltetorOffline.this, "Izbrane cene so: "+izbranaCena_mpc+" in "+izbranaCena_pcena, Toast.LENGTH_SHORT).show();
	                
			    	dialog.dismiss();
		 		    } 

             }
         }).show();	
        }
		
		if(item.getItemId() == R.id.soltetor_novPos) {
			// Same new-receipt confirmation as the right-hand button.
			if(seznamKosarica.size() > 0){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(SoltetorOffline.this);
				builder1.setTitle(getResources().getString(R.string.opozorilo));
				builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
				builder1.setCancelable(true);
				
				builder1.setPositiveButton(
					getResources().getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int id) {            		 
					    	 	novPOS();
					      		dialog.cancel();
					        }
					});
				
				builder1.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
			else
				novPOS();
        }
		
		if(item.getItemId()==R.id.soltetor_PregledProdaje){
			// Opens the date-range dialog for the sales review, as the hidden right-hand button
			// does.
			final Dialog dialog = new Dialog(this);    
	        dialog.setTitle(getResources().getString(R.string.obdobje));	    
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {    
		            
				}
	        });
        
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        dialog.setContentView(R.layout.pregled_prodaje);
	    
	        Button btn_prikazi = (Button)dialog.findViewById(R.id.btn_prikazi);
	        Button btn_preklici = (Button)dialog.findViewById(R.id.btn_preklici);
	        final EditText et_od = (EditText)dialog.findViewById(R.id.et_od);
	        final EditText et_do = (EditText)dialog.findViewById(R.id.et_do);
	        CheckBox cb_celDan = (CheckBox)dialog.findViewById(R.id.cb_celDan);
	    
	        final Date date = new Date(); dialog.getWindow().setSoftInputMode(
			   WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
       
	        final SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
	        final SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
	    
	        et_od.setText(dt_format.format(date));
	        et_do.setText(dt_format.format(date)+" "+dt_format2.format(date));
	        	    
	        et_od.setOnTouchListener(new View.OnTouchListener(){
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {						
	    		 	if(!jeDialogIzbireDatumaAktiven)
	    		 
	    		 	showDialogDate(getResources().getString(R.string.datum_od),et_od,date,false);
	    						
	    			return true;
			    }
	        });
				
	        et_do.setOnTouchListener(new View.OnTouchListener(){
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {	    	    
	    		   	if (!jeDialogIzbireDatumaAktiven)
	    			   		
	    				showDialogDate(getResources().getString(R.string.datum_do),et_do,date,true);	    						
	    					
	       			return true;
		       	}
	        });
	  
	        cb_celDan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){	           
	        	@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					if(isChecked){
					    String et_do_datum = et_do.getText().toString().split(" ")[0].toString().trim();
					    et_do.setText(et_do_datum+" "+"23:59:59");  
	        			
	        		}
	        	    else
	        	    {
	        	    	et_do.setText(dt_format.format(date)+" "+dt_format2.format(date));
	        	    }
	        	}
	        });
        
	        btn_prikazi.setOnClickListener(new View.OnClickListener() {	    		
		    	@Override
		        public void onClick(View v) {
		    		RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.radio0);
		    		RadioButton rb2= (RadioButton) dialog.findViewById(R.id.radio1);
		    		RadioButton rb3= (RadioButton) dialog.findViewById(R.id.radio2);
		    		String status = "";
		    		if(rb1.isChecked())
		  	    		status="AP";
		    		if(rb2.isChecked())
		    		    status="AZ";
		    		if(rb3.isChecked())
		    			status="A_";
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
		
		if(item.getItemId() == R.id.soltetor_toggleTheme) {
			// The theme is switched only with an empty basket; recreate() restarts the activity,
			// which reads the new id in onCreate.
			if(seznamKosarica.size() > 0){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(SoltetorOffline.this);
				builder1.setTitle(getResources().getString(R.string.opozorilo));
				builder1.setMessage(getResources().getString(R.string.menjavaTemeInfo));
				builder1.setCancelable(true);
				
				builder1.setPositiveButton(
					getResources().getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int id) {            		 
					      		dialog.cancel();
					        }
					});				
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
			else{
				
			    int mThemeId;	 
			    DataContainer isLightTheme = new DataContainer(this);
			    mThemeId = isLightTheme.getInt("mThemeId");
			
			    if(mThemeId == R.style.AppTheme_Light){
				    mThemeId = R.style.AppTheme_Dark;
					DataContainer isTheme = new DataContainer(this);
					isTheme.saveInt("mThemeId",mThemeId);
					setTheme(mThemeId);
					super.setTheme(mThemeId);
			        recreate();
			    }
			    else {
				    mThemeId = R.style.AppTheme_Light;
					DataContainer isTheme = new DataContainer(this);
					isTheme.saveInt("mThemeId",mThemeId);
					setTheme(mThemeId); 
					super.setTheme(mThemeId);
			        recreate();
			    }
			}
        }
		
		if(item.getItemId() == R.id.soltetor_keyboard) {
			// Shows or hides the soft keyboard for the four input fields, based on keyboardVisible
			// from the layout listener.
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
			final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);	
	        final AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
	        final EditText et_popust = (EditText) findViewById(R.id.et_popust);
			
			if(!keyboardVisible){
			    imm.showSoftInput(POS_displayArtikel, 0);  
			    imm.showSoftInput(POS_display, 0);  
			    imm.showSoftInput(poslovniPartnerSearch, 0);  
			    imm.showSoftInput(et_popust, 0);  
			}
			else
				{
				imm.hideSoftInputFromWindow(POS_displayArtikel.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(POS_display.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(poslovniPartnerSearch.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_popust.getWindowToken(), 0);
			
				}
		}
		
		if(item.getItemId() == R.id.alarm) {
        	
        	// Opens the alarm dialog in switch mode.
        	alarm(true,this);
        	return true;
        }
		
		if(item.getItemId() == R.id.refresh) {
        	
        	// Refreshes articles, payment methods, partners and categories; each request saves its
        	// own response when it returns.
        	loadAllProducts();
        	loadPlacilnaSredstvaOffline();
        	loadAllPartners();
        	loadKategorijeOffline();
        	return true;
        }			
		
		if(item.getItemId() == R.id.gostinci) {		
		    
		    // Toggles the hospitality view: the grid and category strip replace the keypad rows or
		    // the other way round, and the quantity resets to 1.
		    pogledZaGostince = !pogledZaGostince;	
		    final LinearLayout soltetor_linDesno2 = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
		    final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);	
	        display.setText("1");
	        TableRow TableRow01 = (TableRow)findViewById(R.id.TableRow01);
	        TableRow tableRow1 = (TableRow)findViewById(R.id.tableRow1);
	        TableRow tableRow2 = (TableRow)findViewById(R.id.tableRow2);
	        TableRow tableRow3 = (TableRow)findViewById(R.id.tableRow3);
	        TableRow tableRow4 = (TableRow)findViewById(R.id.tableRow4);
	        TableRow row = (TableRow)findViewById(R.id.tableRow5);
	        HorizontalScrollView seznamKategorij = (HorizontalScrollView) findViewById(R.id.seznamKategorij);
		    
	        if(pogledZaGostince){
	    	
	    	item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_light));
	    	item.setTitle(getResources().getString(R.string.gostinci));
	    	soltetor_linDesno2.setVisibility(View.VISIBLE);
	    	loadProductsGostinci();    		    
    		TableRow01.setVisibility(View.GONE);
    		tableRow1.setVisibility(View.GONE);
    		tableRow2.setVisibility(View.GONE);
    		tableRow3.setVisibility(View.GONE);
    		tableRow4.setVisibility(View.GONE);
    		seznamKategorij.setVisibility(View.VISIBLE);
    		tabHost.setVisibility(View.VISIBLE);   
    		
    		TableRow.LayoutParams lp = new TableRow.LayoutParams ();
			lp.setMargins(0, 10, 0, 10);
	    }   		
		else{
		    item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_light));
		    item.setTitle(getResources().getString(R.string.normalno));
		    soltetor_linDesno2.setVisibility(View.GONE);
		    seznamKategorij.setVisibility(View.GONE);
		    TableRow01.setVisibility(View.VISIBLE);
    		tableRow1.setVisibility(View.VISIBLE);
    		tableRow2.setVisibility(View.VISIBLE);
    		tableRow3.setVisibility(View.VISIBLE);
    		tableRow4.setVisibility(View.VISIBLE);
    		tabHost.setVisibility(View.GONE);
    		
    		TableRow.LayoutParams lp = new TableRow.LayoutParams ();
			lp.setMargins(0, 50, 0, 10);
	    }
		   		
    		return true;
		}
		
		
		return true;
	}

	
	private void showDialogDate(String naslov,EditText t1,Date date,boolean ura)
	{
		final Dialog dialog=new Dialog(this);
		dialog.setTitle(naslov);
		dialog.setContentView(R.layout.datepicker);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The flag is set before the dialog shows, so the date fields ignore taps until OK clears
		// it.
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
	
	/**
	 * Builds the sales-review URL from the company data, the date range and status, and passes it
	 * with its parts to printDialogPregledProdaje.
	 */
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
      	// The total and tax sums come from the receipt currently on screen, not from the reviewed
      	// period.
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
   	
     	// datum_od is sent as yyyy.MM.dd.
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
    	// This local pe_ shadows the field and holds only the first two characters of the unit.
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
		     mediaPlayer.release();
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
			 
			 // In switch mode the text and button label say whether OK will turn the alarm off or
			 // on.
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
					 if(et_geslo.getText().toString().equals(app_preferences.getString("password", "0"))){
					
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
	        		
	        		// Sync starts on every broadcast reporting CONNECTED, unless one runs already.
	        		// Any exception from it becomes a toast.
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
	
	/**
	 * Renumbers and sends every queued receipt. It rebuilds the employee tabs, loads queue and
	 * archive from the preferences, asks the server for the last number with f=5, sends each
	 * queued record with successive numbers and, once all succeed, clears the queue and shows the
	 * archive.
	 */
	private void sinhronizirajRacune() {
		// sinhronizacija POS računov na backend; druga, ki bi se začela med njo, bi poslala iste račune
		if(sinhronizacijaTece) return;
		sinhronizacijaTece = true;
		try {
			getActionBar().removeAllTabs();

			dodajZavihke(); //Dodaj ZAVIHKE

			app_preferences = getSharedPreferences("app_preferences", 0);
			// The archive is read back from its toString() form, split on commas like the queue.
			String nizRacunov = app_preferences.getString("seznamRacunovArhivBackup", "");
			String[] items = nizRacunov.split(",");

			seznamRacunovArhivBackup = new ArrayList<String>();
			seznamRacunovArhivBackup.clear();
			for(int i = 0; i < items.length; i++){
				seznamRacunovArhivBackup.add(items[i]);
			}

			nizRacunov = app_preferences.getString("seznamRacunovZaUpload", "");
			items = nizRacunov.split(",");

			seznamRacunovZaUpload = new ArrayList<String>();
			seznamRacunovZaUpload.clear();

			for(int i = 0; i < items.length; i++){
				seznamRacunovZaUpload.add(items[i]);
			}

			final ProgressDialog mProgressDialog = new ProgressDialog(SoltetorOffline.this);
			mProgressDialog.setMessage(Html.fromHtml("Prosimo počakajte, poteka sinhronizacija podatkov."
					+"<br />Postopka ni mogoče prekiniti! V primeru, da se sinhronizacija ne zaključi, ponovno zaženite aplikacijo in postopek se bo ponovil!"));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			// The maximum is the queue size minus one, matching the zero-based indexes passed to
			// setProgress.
			mProgressDialog.setMax(seznamRacunovZaUpload.size() - 1);
			// An empty store still splits into one empty entry, so the size is at least 1 and the
			// dialog shows even with nothing real to send.
			if(seznamRacunovZaUpload.size() > 0)
				mProgressDialog.show();
			else{
				mProgressDialog.dismiss();
				mProgressDialog.setMax(0);				
				Toast.makeText(SoltetorOffline.this, "Ni POS prejemkov za sinhronizacijo!", Toast.LENGTH_LONG).show();
			}

			pe_ = app_preferences.getString("pe", "00");
			// Each record is appended to this login part; the f=5 query below asks for the last
			// receipt number of the unit.
			String binkaso_login = getResources().getString(R.string.URLbinkaso)+"?"+"f=2"+"&"+"licenceID="+app_preferences.getString("licence", "")+"&"+"UserName="+Uri.encode(Str_user)+"&"+"Password="+Uri.encode(Str_pass);

			String binkaso_lastID = getResources().getString(R.string.URLbinkaso)+"?"+"f=5"+"&"+"licenceID="+app_preferences.getString("licence", "")+"&"+"UserName="+Uri.encode(Str_user)+"&"+"Password="+Uri.encode(Str_pass)+"&"+"pe="+pe_;

			app_preferences.getString("pass_nazi_1", "");
			
			new Asyncer() {
				@Override
				public void onPostExecute(String result) {

					try {
						//POIZVEDI ZA ZADNJO ŠIFRO
						if(result.length() != 0){
							// A non-empty reply is read as "number-suffix"; the number is padded
							// to 5 digits, so "42-7" gives "00042-7".
							String[] nasl_st = result.split("-");
							int st = Integer.parseInt(nasl_st[0]);
							final ArrayList<Integer> seznamIDzaIzbris = new ArrayList<Integer>();
							final ArrayList<Integer> seznamPoslanih = new ArrayList<Integer>();
							final ArrayList<Integer> seznamOdgovorov = new ArrayList<Integer>();
							seznamIDzaIzbris.clear();

							String nasl_sifr1 = String.format("%05d",st)+"-"+nasl_st[1];

							//Shrani zadnji račun
					    	app_preferences = getSharedPreferences("app_preferences", 0);		    	

					    	SharedPreferences.Editor editor = app_preferences.edit();
					    	// zadnjiRacun is taken from the server only when none is stored;
					    	// otherwise local numbering continues.
					    	if(zadnjiRacun.length() == 0){
					    		zadnjiRacun = nasl_sifr1;
						    	editor.putString("zadnjiRacun", nasl_sifr1);
						    	editor.commit();
						    	System.out.println("OFFLINE DEBUGIRANJE: 6 - "+nasl_sifr1);
					    	}
							
							String nasl_sifr =  String.format("%05d",st)+"-"+nasl_st[1];
							System.out.println("nasl_sifr = "+nasl_sifr);
							System.out.println("OFFLINE DEBUGIRANJE: 7 - "+zadnjiRacun);
							
							// Each record gets the number st, and st grows by one per sent record,
							// so the first record receives the number from the reply and the next
							// ones follow it.
							for (int i = 0; i < seznamRacunovZaUpload.size(); i++) {
								int ii = i;
								
								nasl_sifr =  String.format("%05d",st)+"-"+nasl_st[1];
								System.out.println("nasl_sifr = "+nasl_sifr);
								System.out.println("OFFLINE DEBUGIRANJE: 8 - "+zadnjiRacun);
								System.out.println("seznamRacunovPoizvedbe (ŠIFRA) = "+nasl_sifr);
								System.out.println("OFFLINE DEBUGIRANJE: 9 - "+zadnjiRacun);

								String racun = seznamRacunovZaUpload.get(ii);
								// Restores the sendable form: spaces become %20, brackets go, "|"
								// is written as &#124;, an empty bink_stdo and the item
								// placeholder get the number, and "~" turns back into commas.
								racun = racun.trim().replace(" ", "%20"); //racun
					        	racun = racun.replace("[", ""); //racun
					        	racun = racun.replace("]", ""); //racun
					        	racun = racun.replace("|", "&#124;"); //racun
					        	racun = racun.replace("bink_stdo=&", "bink_stdo="+nasl_sifr+"&"); //racun
					        	racun = racun.replace("id_racuna_za_menjavo", nasl_sifr); //racun
					        	racun = racun.replace("~", ","); //racun
					        	String poizvedba = binkaso_login;
					        	poizvedba += racun;
					        	
								// The full URL is archived before sending, whatever the reply
								// turns out to be.
								seznamRacunovArhivBackup.add(poizvedba);

					        	// Empty entries, such as the one an empty store yields, are
					        	// skipped and only dismiss the progress dialog.
					        	if(!racun.isEmpty()){
									seznamPoslanih.add(ii);
									System.out.println("seznamRacunovPoizvedbe ("+i+") = "+poizvedba.replaceAll("Password=[^&]*", "Password=***"));
									new Asyncer() {
										@Override
										public void onPostExecute(String result) {
											// Replies are counted per sent record; when the counts
											// match, the running flag is released, whether or not
											// they succeeded.
											seznamOdgovorov.add(ii);
											if(seznamOdgovorov.size() == seznamPoslanih.size()) sinhronizacijaTece = false;
											// A reply containing "0" or lacking "111" marks
											// zapisVBazo as "napaka" and closes the progress
											// dialog; the queue is kept for the next sync.
											if(result.contains("0") || !result.contains("111")){
												//Vrni iz streznika podatke nazaj v SharedPreferences
												app_preferences = getSharedPreferences("app_preferences", 0);		    	    	
										    	SharedPreferences.Editor editor = app_preferences.edit();
										    	editor.putString("zapisVBazo", "napaka");
										    	editor.commit();
										    	mProgressDialog.dismiss();
											} else {
												//Vrni iz streznika podatke nazaj v SharedPreferences
												app_preferences = getSharedPreferences("app_preferences", 0);		    	    	
										    	SharedPreferences.Editor editor = app_preferences.edit();
										    	editor.putString("zapisVBazo", "ok");
										    	editor.commit();

										    	// Successful indexes are collected; when every sent
										    	// record succeeded, the queue is emptied and saved,
										    	// the archive saved, and the archive dialog shown.
										    	seznamIDzaIzbris.add(ii);
										    	
												mProgressDialog.setProgress(ii); //Postavi Progress Bar na koordinati
												
												if(seznamIDzaIzbris.size() == seznamPoslanih.size()){
													mProgressDialog.dismiss();
											    	Toast.makeText(SoltetorOffline.this, "Sinhronizacija podatkov je bila uspešna!", Toast.LENGTH_LONG).show();
											    	
											    	seznamRacunovZaUpload.clear();
											    	editor.putString("seznamRacunovZaUpload", seznamRacunovZaUpload.toString());
											    	editor.putString("seznamRacunovArhivBackup", seznamRacunovArhivBackup.toString());
											    	editor.commit();
											    	
										    		ArrayList<String> seznamRacunovBackupZaPrikaz = new ArrayList<String>();
										    		
											    	for (int i = 0; i < seznamRacunovArhivBackup.size(); i++) {
											    		System.out.println("seznamRacunovArhivBackup = "+seznamRacunovArhivBackup.get(i).replaceAll("Password=[^&]*", "Password=***"));
														
														try{											    		
															// Each archived URL is cut between its own parameter
															// names to show number, buyer, date and total; a URL
															// missing one of them is skipped.
															String racun_st = seznamRacunovArhivBackup.get(i).substring(seznamRacunovArhivBackup.get(i).indexOf("bink_stdo="), seznamRacunovArhivBackup.get(i).indexOf("&bink_sklad"));
															racun_st = racun_st.replace("bink_stdo=", "");
														
															String racun_naz = seznamRacunovArhivBackup.get(i).substring(seznamRacunovArhivBackup.get(i).indexOf("bink_nazi_1="), seznamRacunovArhivBackup.get(i).indexOf("&bink_nazi_2"));
															racun_naz = racun_naz.replace("bink_nazi_1=", "");
														    
															String racun_dat = seznamRacunovArhivBackup.get(i).substring(seznamRacunovArhivBackup.get(i).indexOf("bink_datd="), seznamRacunovArhivBackup.get(i).indexOf("&bink_vpro"));
															racun_dat = racun_dat.replace("bink_datd=", "");
														    	
															String racun_zne = seznamRacunovArhivBackup.get(i).substring(seznamRacunovArhivBackup.get(i).indexOf("bink_skup2="), seznamRacunovArhivBackup.get(i).indexOf("&bink_goto"));
															racun_zne = racun_zne.replace("bink_skup2=", "");
														    					    	  
															seznamRacunovBackupZaPrikaz.add(Html.fromHtml(racun_st.replace("%20", " "))
															        		+" | "
															        		+Html.fromHtml(racun_naz.replace("%20", " "))
															        		+" | "
															        		+Html.fromHtml(racun_dat.replace("%20", " "))
															        		+" | "
															        		+Html.fromHtml(racun_zne.replace("%20", " ")));
														}catch(Exception e3){}
											    	}
													// Sorted and then reversed, so entries appear in
													// descending string order.
													Collections.sort(seznamRacunovBackupZaPrikaz);
													Collections.reverse(seznamRacunovBackupZaPrikaz); //obrni seznam racunov
											    	Collections.sort(seznamRacunovArhivBackup);
													Collections.reverse(seznamRacunovArhivBackup); //obrni seznam racunov
								
												    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SoltetorOffline.this);
												    LayoutInflater inflater = getLayoutInflater();
												    View convertView = (View) inflater.inflate(R.layout.layout_seznambackup, null);
												    alertDialog.setView(convertView);
												    alertDialog.setTitle("Seznam sinhroniziranih računov");
												    final ListView lv = (ListView) convertView.findViewById(R.id.listView1);
							
													final ArrayAdapter<String> adapter = new ArrayAdapter<String>(SoltetorOffline.this, android.R.layout.simple_list_item_1, seznamRacunovBackupZaPrikaz);
													lv.setAdapter(adapter);

													final Button button = (Button) convertView.findViewById(R.id.btn_izbris);

											        final Button button1 = (Button) convertView.findViewById(R.id.btn_zapri);

													alertDialog.setPositiveButton("Zapri", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
												        dialog.dismiss();
												    }});

													// Deleting empties the stored archive and the
													// in-memory list; queued receipts are not touched.
													alertDialog.setNegativeButton("Izbriši arhiv", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															app_preferences = getSharedPreferences("app_preferences", 0);		    	    	
													    	SharedPreferences.Editor editor = app_preferences.edit();
													    	editor.putString("seznamRacunovArhivBackup", "");
													    	editor.commit();
													    	seznamRacunovArhivBackup.clear();
												    }});

											        //ListView Item Click Listener
											        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											            @Override
											            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
											            	
											            	// Tapping an entry asks for confirmation and sends
											            	// the archived URL at that position again; success
											            	// saves the current queue and archive.
											            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
											            	    @Override
											            	    public void onClick(DialogInterface dialog, int which) {
											            	        switch (which){
											            	        	
											            	        	case DialogInterface.BUTTON_POSITIVE:
											            	        		try{
												            	        		System.out.println("PONOVNI UPLOAD: "+which+","+position+","+lv.getSelectedItemPosition());
												            					System.out.println("PONOVNI UPLOAD: "+seznamRacunovArhivBackup.get(position).toString().trim().replace(" ", "%20").replaceAll("Password=[^&]*", "Password=***"));
												            				 	String poizvedba = seznamRacunovArhivBackup.get(position).toString().trim().replace(" ", "%20");
												            					
												            					new Asyncer(){
																					@Override
																					public void onPostExecute(String result) {
																						if(result.contains("0") || !result.contains("111")){
																							//Vrni iz streznika podatke nazaj v SharedPreferences
																							app_preferences = getSharedPreferences("app_preferences", 0);		    	    	
																					    	SharedPreferences.Editor editor = app_preferences.edit();
																					    	editor.putString("zapisVBazo", "napaka");
																					    	editor.commit();
																						} else {
																							//Vrni iz streznika podatke nazaj v SharedPreferences
																							app_preferences = getSharedPreferences("app_preferences", 0);
																					    	SharedPreferences.Editor editor = app_preferences.edit();
																					    	editor.putString("zapisVBazo", "ok");
																					    	editor.commit();
																					    	mProgressDialog.dismiss();
																					    	Toast.makeText(SoltetorOffline.this, "Sinhronizacija podatkov je bila uspešna!", Toast.LENGTH_LONG).show();
																					    	editor.putString("seznamRacunovZaUpload", seznamRacunovZaUpload.toString());
																					    	editor.putString("seznamRacunovArhivBackup", seznamRacunovArhivBackup.toString());
																					    	editor.commit();
																						}
																					}
																				}.execute(poizvedba);
											            	        		} catch(Exception e){
											            	        			System.out.println("PONOVNI UPLOAD ERR: "+e.toString());
																				Toast.makeText(SoltetorOffline.this, "Napaka pri sinhronizaciji: "+e.toString(), 0).show();
																			}
											            	            break;
											            	        }
											            	    }
											            	};

										            		new AlertDialog.Builder(SoltetorOffline.this)
											            	    .setMessage("Ali želite ponovno sinhronizirati izbrani račun?").setPositiveButton("DA", dialogClickListener)
											            	    .setNegativeButton("NE", dialogClickListener).show();
											            	
											            }
											        });
											        
													try{
												        alertDialog.show();
												        return;
													} catch(Exception e3){
														mProgressDialog.dismiss();
														return;
													}
										    	}
											}											
										};
									}.execute(poizvedba);
									// st grows only for records actually sent.
									st++;
					        	} else {
					        		try{
						        		mProgressDialog.dismiss();
					        		}catch(Exception e){}
					        	}
							}
							// Nothing sent means no replies will come, so the flag is released
							// here.
							if(seznamPoslanih.isEmpty()) sinhronizacijaTece = false;
							try{
				        		mProgressDialog.dismiss();
								Toast.makeText(SoltetorOffline.this, "Sinhronizacija je zaključena.", Toast.LENGTH_LONG).show();
				        	}catch(Exception e2){
				        		mProgressDialog.dismiss();
				        	}
						}
						else {
							// An empty f=5 reply is treated as a write error: zapisVBazo becomes
							// "napaka" and the flag is released.
							Toast.makeText(SoltetorOffline.this, ""+getResources().getString(R.string.napakaZapisVBazo)+": "+result, Toast.LENGTH_LONG).show();
						    //Vrni iz streznika podatke nazaj v SharedPreferences
							app_preferences = getSharedPreferences("app_preferences", 0);	    	    	
						    SharedPreferences.Editor editor = app_preferences.edit();
						    editor.putString("zapisVBazo", "napaka");
						    editor.commit();	
							mProgressDialog.dismiss();
							sinhronizacijaTece = false;
						}
					} catch (Exception e2) {
						// Any exception while handling the reply, such as one without "-",
						// releases the flag and shows the offline warning again with its sync and
						// switch buttons.
						sinhronizacijaTece = false;
		        		mProgressDialog.dismiss();
		        		Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
		        		
		        		AlertDialog.Builder builder1 = new AlertDialog.Builder(SoltetorOffline.this);
		        		builder1.setTitle(getResources().getString(R.string.opozorilo));
		        		builder1.setMessage(Html.fromHtml("<b><font color=\"red\">Podatki še niso pripravljeni za OFFLINE način, prosimo sinhronizirajte podatke zdaj!</font><br /><br />Za sinhronizacijo potrebujete povezavo s spletom.</b>"
		        				+"<br /><br />Zadnja številka računa je <b>"+zadnjiRacun+"</b>"
		        				+"<br /><br /><font color=\"red\"><b>POZOR! OFFLINE način uporabljate na lastno odgovornost!"
		        				+"<br />Če je le možno uporabite ONLINE način!</b></font>"));
					    builder1.setCancelable(false);
					    builder1.setPositiveButton("Sinhroniziraj zdaj", new DialogInterface.OnClickListener() {
					    	@Override
					    	public void onClick(DialogInterface dialog, int id) {
					    		try{
									sinhronizirajRacune();
					    		} catch(Exception e){
					    	  		AlertDialog alert11 = builder1.create();
					    	  		alert11.show();
					    	  		Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
					    		}
					    	}
					    });
					    builder1.setNegativeButton("Preklopi na ONLINE blagajno", new DialogInterface.OnClickListener() {
					    	@Override
					    	public void onClick(DialogInterface dialog, int id) {
					    		Intent intentBlag = new Intent(SoltetorOffline.this, Soltetor_2.class);
					    		startActivity(intentBlag);
					    		finish();
							}
						});
					    
					    final AlertDialog alert11 = builder1.create();
					    alert11.show();					    
					}
				}
			}.execute(binkaso_lastID);
		} catch (Exception e1) {
			sinhronizacijaTece = false;
			Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
		}
	}

}
