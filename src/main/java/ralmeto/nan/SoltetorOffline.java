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

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener,ActionBar.TabListener {
    private static final String DIGITS = "0123456789.";
    public static final String PREFS_NAME = "app_preferences";
    private String Barcode;
    private Sensor accelerometer;
    private float alarmSenzitivity;
    private Dialog alertDialog_;
    private SharedPreferences app_preferences;
    private View container;
    private Dialog dialog;
    EditText et_popust;
    EditText et_prejeto;
    EditText et_skupaj;
    EditText et_vracilo;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
    private CalculatorBrain mCalculatorBrain;
    private TextView mCalculatorDisplay;
    private float[] mGravity;
    private MediaPlayer mediaPlayer;
    private ProgressDialog p_dialog;
    private EditText username;
    private EditText password;
    private String pe_;
    private SensorEventListener senlistener;
    private SensorManager sensorMan;
    private ArrayList<String> seznamArtiklov;
    private ArrayList<String> seznamArtiklovGlobal;
    private ArrayList<String> seznamArtiklovGostinci;
    private ArrayList<String> seznamArtiklovGostinciKategorije;
    private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;
    private ArrayList<Button> seznamGumbov;
    private ArrayList<String> seznamPartnerjev;
    private ActionBar.TabListener tabListener;
    private TextWatcher textwatcher;
    private TextWatcher textwatcher_delni;
    private TextWatcher textwatcher_prejetaGotovina;
    private boolean zahtevajPIN;
    private BroadcastReceiver broadcastReceiver;
    private int pos = 0;
    private int cat = 0;
    private int st_produktov = 0;
    private boolean jeDialogIzbireDatumaAktiven = false;
    private boolean reload=false;
    private ArrayList<TextView> listTextviews = new ArrayList<TextView>();

    private String izbranaCena_mpc="";
    private String izbranaCena_pcena="";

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
    private ArrayList<String> seznamCustomCenArtiklov = new ArrayList<String>();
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

    private TabHost tabHost;
    private double skupaj = 0;
    private double popust = 0;
    private double vrednostPopusta = 0;

    private double prejeto = 0;
    private double vracilo = 0;

    private int trenID = 0;
    private double trenKOL = 1;

    private double sum_osnova00 = 0;
    private double sum_osnova95 = 0;
    private double sum_osnova22 = 0;
    private double sum_davek00 = 0;
    private double sum_davek95 = 0;
    private double sum_davek22 = 0;
    double znesekBrezPopusta = 0;

    private String Str_user = "";
    private String Str_pass = "";
    private int izbranZaIzbris = -1;
    private String artiCena = "";

    ArrayList<String> placilnaSredstva= new ArrayList<String>();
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

    private void dodajZavihke()
    {
        getActionBar().removeAllTabs();


        final Calendar c = Calendar.getInstance();
        app_preferences = getSharedPreferences(PREFS_NAME, 0);

        Str_user = app_preferences.getString("username", "0");
        Str_pass = app_preferences.getString("password", "0");

        SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
        String formattedDate1 = df1.format(c.getTime());

        formattedDate1 = formattedDate1.substring(2);


        String poizvedba_zaposleni = getResources().getString(R.string.URLpotniNalogi) + "?" +
                "UserName=" + Str_user + "&" +
                "Password=" + Str_pass + "&" +
                "licenceID=" + app_preferences.getString("licence", "") + "&" +
                "f=3" + "&" +
                "potni_pe=" + app_preferences.getString("pe", "00") + "&" +
                "potni_leto=" + formattedDate1;

        String poizvedba_zaposleni_ime = getResources().getString(R.string.URLpotniNalogi) + "?" +
                "UserName=" + Str_user + "&" +
                "Password=" + Str_pass + "&" +
                "licenceID=" + app_preferences.getString("licence", "") + "&" +
                "f=6" + "&" +
                "potni_pe=" + app_preferences.getString("pe", "00") + "&" +
                "potni_leto=" + formattedDate1;


        String naziv_osebe=app_preferences.getString("seznamZaposlenih","");
        String[] podatki = app_preferences.getString("seznamZaposlenih2", "").split("<br />");

        ArrayList<String> zaposleni = new ArrayList<String>();


        for(int i=0;i<podatki.length;i++)
        {
            if(!zaposleni.contains(podatki[i].replace("<br />",""))) {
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
                        prikaziDialogUserSwitch();
                    }

                    @Override
                    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

                    }
                });
                bar.addTab(tab);

                naziv_osebe = naziv_osebe.replace("<br />","");

                System.out.println("ZAPOSLENI - "+Str_user+" <==> "+zaposleni.get(i));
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
            doNotRightNow2.execute(poizvedba_zaposleni.replace(" ","%20"));



    }

}
