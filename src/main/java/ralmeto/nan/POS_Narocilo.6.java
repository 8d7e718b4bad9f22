package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class POS_Narocilo extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {

    EditText et_skupaj;
    EditText et_popust;
    EditText et_prejeto;

    private boolean reload = false;

    /** ZA NASTAVLJANJE POKAZNIH PISAV */
    private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
    private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
    private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>(); /// Array načinov plačila

    private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
    private ArrayList<String> seznamKosarica = new ArrayList<String>();
    private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
    private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
    private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
    private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();
    private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
    private double skupaj = 0.0;
    private double popust = 0.0;
    private double vrednostPopusta = 0.0;
    private int trenID = 0;
    private double trenKOL = 1.0;
    private double sum_osnova00 = 0.0;
    private double sum_osnova95 = 0.0;
    private double sum_osnova22 = 0.0;
    private double sum_davek95 = 0.0;
    private double sum_davek22 = 0.0;

    double znesekBrezPopusta = 0.0;
    private String Str_user = "";

    private boolean popustZeUpostevan = false;

    /* /// ZA NASTAVLJANJE POKAZNIH PISAV */
    public void setFontSize(Context con2) {
        int globSize = new DataContainer(this).getInt("globalFont");
        for (int i = 0; i < listTextviews.size(); i++) {
            TextView tv = listTextviews.get(i);
            tv.setTextSize(globSize);
            tv.invalidate();
            reload = true;
        }
        // recreate() runs only when no TextViews are registered and no reload has happened yet.
        // Any registered view sets reload, so the activity is recreated at most once.
        if (!reload) {
            recreate();
            reload = true;
        }
    }

    /**
     * Ponastavimo POS pred novim vpisom podatkov
     */
    private void novPOS() {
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
        // The quantity display starts at "1" to match trenKOL below.
        display.setText("1");
        POS_displayArtikel.setText("");
        /// POSLOVNI PARTNER
        autoTW.setText("");

        /// PLAČILO
        Button print = (Button) findViewById(R.id.print);
        // Printing stays disabled after a reset.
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
        seznamKosarica.clear();
        // Each list is cleared and also replaced with a new instance, so the basket, payments and
        // article data all start empty.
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
        ArduinoConn send = new ArduinoConn();
        // Sends semicolon-separated text to ArduinoConn: a blank first field, a greeting, the user
        // name in upper case, an empty field, then the URL string resource.
        send.send(this, " ;" + "Danes z Vami:" + ";" + Str_user.toUpperCase() + ";" + ";" + getResources().getString(R.string.URLnanosoft) + ";");
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener must be a Button, or this cast throws
        // ClassCastException.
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
            // Field priority is the quantity display, then the received amount, and otherwise the
            // article field.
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
            // Any exception while reading the article input shows a toast and clears the article
            // field, so the field never keeps a partial entry.
            try {
                zaznavanjeSpremembeVhodaArtikli();
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
                POS_displayArtikel.setText("");
            }
        } else
        /// IZPIS IN NATIS RAČUNA
        if (b.getId() == R.id.print) {
            // An empty basket is never printed. Only a toast is shown.
            if (seznamKosarica.size() == 0) {
                Toast.makeText(this, getResources().getString(R.string.prazenSeznamArtiklovPredTiskanjem), Toast.LENGTH_SHORT).show();
            } else {
                EditText et_popust = (EditText) findViewById(R.id.et_popust);
                EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
                // An empty discount field is set to "0.00" so that parsing it below does not
                // throw.
                if (et_popust.getText().toString().length() == 0) {
                    et_popust.setText("0.00");
                }
                // The first print captures the undiscounted total from et_skupaj. Later prints
                // restore that total first, so pressing print again recomputes the discount from
                // the same base instead of stacking it.
                if (!popustZeUpostevan) {
                    // The display holds text like "12,50 €", so the euro sign is stripped and the
                    // comma turned into a dot, giving "12.50".
                    String temp = et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim();
                    znesekBrezPopusta = Double.parseDouble(temp);
                    popustZeUpostevan = true;
                } else {
                    et_skupaj.setText(String.format("%.2f", znesekBrezPopusta) + " €");
                    skupaj = znesekBrezPopusta;
                }
                String temp = et_popust.getText().toString().replace("€", "").replace(",", ".").trim();
                // This local shadows the field popust, which is left unchanged.
                double popust = Double.parseDouble(temp);
                double znesekSpopustom = znesekBrezPopusta - (popust / 100) * znesekBrezPopusta;
                // With the default locale String.format may write a decimal comma, so it is turned
                // back into a dot before parsing. Example: 100.00 at 10 % gives vrednostPopusta
                // 10.00 and skupaj 90.00.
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
                // Digits go to the first focused field in this order: quantity, received amount,
                // discount. Otherwise they go to the article field.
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
}
