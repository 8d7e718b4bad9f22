package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

/**
 * Cash-register screen. Each cart row is held at the same index in seznamKosarica,
 * seznamKosaricaParam, seznamKosaricaRaw, seznamKosaricaIzracun, seznamKolicinArtiklov and
 * seznamArtiklov_nazivi, so an add or a remove must touch all six at one index.
 */
public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener,
        ActionBar.TabListener {

    /**
     * Counts the header call plus every row ever added. Zero means the header has not been built
     * yet, and nothing in this method ever lowers it.
     */
    private int st_produktov = 0; //counter produktov v košarici
    private ArrayList<TextView> listTextviews = new ArrayList<TextView>(); //list prikazanih textview
    private ArrayList<Button> seznamGumbov;
    private String izbranaCena_mpc = "";
    private String izbranaCena_pcena = "";
    private String textColor = "#000000";
    private int nacinVnosa = 0;
    private SharedPreferences app_preferences;
    private TabHost tabHost;
    private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
    private ArrayList<String> seznamKosarica = new ArrayList<String>();
    private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>(); //Velikost kolicine artiklov
    private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
    private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
    private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();
    private ArrayList<String> articleFields = new ArrayList<String>();

    private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
    private ArrayList<String> seznamArtiklovGlobal;
    private double skupaj = 0;
    private double prejeto = 0;
    private double vracilo = 0;


    private int trenID = 0;
    private double trenKOL = 1;
    private double sum_osnova00 = 0;
    private double sum_osnova95= 0;
    private double sum_osnova22 = 0;
    private double sum_davek00 = 0;
    private double sum_davek95 = 0;
    private double sum_davek22 = 0;
    EditText et_skupaj;
    EditText et_popust;
    EditText et_prejeto;
    EditText et_vracilo;
    double znesekBrezPopusta = 0;
    private int izbranZaIzbris = -1;
    private String artiCena = "";
    private MediaPlayer mediaPlayer;
    AlertDialog alertDialog = null;
    boolean jeZvok = true;

    private boolean popustZeUpostevan = false;

    /**
     * The first call only builds the column header; the article id is not added then. Each later
     * call appends a row for articleDataGlobal.get(id), with the quantity taken from POS_display.
     * Every early return leaves the cart lists, skupaj and st_produktov as they were.
     */
    public void addProduct(final int id) {

        LinearLayout  linPOSHeader =(LinearLayout)findViewById(R.id.lin_lay_pos_header);
        LinearLayout linPOS=(LinearLayout)findViewById(R.id.lin_lay_pos_vsebina);
        final ScrollView scrl = (ScrollView)findViewById(R.id.scrollView2);

        TableRow.LayoutParams llp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT,
                1.0f
        );

        String tab="\t";
        TableRow tr2 = null;
        TextView tv = (TextView)linPOS.findViewById(77777777);
        linPOS.removeView(tv);
        if (st_produktov == 0){

            TableRow tr1 = new TableRow(CopyOfSoltetorOffline.this);
            tr1.setLayoutParams(llp);
            tr1.setBackgroundResource(R.layout.background_header_light);
            tr1.setGravity(Gravity.CENTER);

            for(int i = 0 ; i<6 ; i++){
                TextView pe = new TextView(CopyOfSoltetorOffline.this);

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
            linPOSHeader.addView(tr1);

        }////////////MAKE HEADER//////////////////////

        else {
            ////////////CONTENT//////////////////////
            tr2 = new TableRow(CopyOfSoltetorOffline.this);
            tr2.setLayoutParams(llp);

            tr2.setGravity(Gravity.CENTER);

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
                POS_display.setBackgroundResource(R.layout.okvir);
                // The quantity must parse as a whole number. A value such as "1.5" throws here,
                // and nothing in this method catches it.
                trenKOL = Integer.parseInt(kol.getText().toString());
            }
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
            String artiSifra = articleDataGlobal.get(id).get(articleFields.indexOf(st1_));
            String artiNaziv = articleDataGlobal.get(id).get(articleFields.indexOf(st2_));
            String artiEAN =  articleDataGlobal.get(id).get(articleFields.indexOf("arti_ean"));
            artiCena = articleDataGlobal.get(id).get(articleFields.indexOf(st4_));
            String s1 = articleDataGlobal.get(id).get(articleFields.indexOf(st5_));
            String arti_davo  = articleDataGlobal.get(id).get(articleFields.indexOf(st6_));
            String arti_pcena = articleDataGlobal.get(id).get(articleFields.indexOf(st7_));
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
                    if (i == 0) {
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
                if (i==2){
                    pe.setText(Html.fromHtml(String.valueOf(trenKOL)));
                    pe.setId(2);
                    // trenKOL is a double, so the quantity is written as, for example, "2.0".
                    artikel_row.append((tab+tab+tab) + (Html.fromHtml(String.valueOf(trenKOL) + tab)));
                    artikel_row_param.append(Html.fromHtml(String.valueOf(trenKOL)) + ";");
                    artikel_row_raw.append(Html.fromHtml(String.valueOf(trenKOL)) + ";");

                }
                if (i==3){
                    pe.setText(Html.fromHtml("0.00"));
                    pe.setId(3);

                }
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
                        skupaj = skupaj + znesek;

                        // Once a discount has been applied, new amounts are also collected
                        // separately in znesekBrezPopusta.
                        if (popustZeUpostevan){
                            znesekBrezPopusta = znesekBrezPopusta + znesek;
                        }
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

                tr2.addView(pe);
            }

            linArtikel.addView(tr2);
            linPOS.addView(linArtikel);
            AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
            POS_displayArtikel.requestFocus();
            // These lists are appended only after the row is fully built, so they keep the same
            // index for each row.
            seznamArtiklov_nazivi.add(POS_displayArtikel.getText().toString());
            seznamKosarica.add(id + "|" + String.valueOf(artikel_row.toString()));
            seznamKosaricaParam.add(String.valueOf(artikel_row_param.toString()));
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
                    ScrollView seznam = (ScrollView) findViewById(R.id.scrollView2);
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

                    for (int i=0; i<seznamGumbov.size(); i++){
                        seznamGumbov.get(i).setEnabled(false);
                    }

                    final Button btn_ok = (Button) findViewById(R.id.tipkovnica_ok);


                    btn_ok.setEnabled(true);

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                            String trenutnaVrsticaArtiklaBrezZneska = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ") + ", " + tv_cena.getText().toString()).toString();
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
                                    linPOS.removeView(v);

                                    if (jeZvok){
                                        MediaPlayer mediaPlayer = MediaPlayer.create(CopyOfSoltetorOffline.this, R.raw.beep_a);
                                        mediaPlayer.start();
                                    }

                                    POS_displayArtikel.requestFocus();
                                    POS_displayArtikel.setText("");

                                    // The amount cell holds Double.toString output, which always
                                    // uses ".", so it parses without any replacement.
                                    Double znesek = Double.parseDouble(tv_znesek.getText().toString());
                                    skupaj = skupaj - znesek;

                                    EditText et_skupaj1 = (EditText) findViewById(R.id.et_skupaj);
                                    et_skupaj1.setText(String.format("%.2f", skupaj) + " €");

                                    new ArduinoConn().send(CopyOfSoltetorOffline.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");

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
                                Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
                                POS_displayArtikel.setText("");
                                return;

                            }

                            return;
                                                 }

                    });
                }

            });

            ////////LONGCLICK//////////
            linArtikel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog alertDialog = new AlertDialog.Builder(CopyOfSoltetorOffline.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.brisanje));
                    alertDialog.setMessage(getResources().getString(R.string.izbrisArtikla));
                    alertDialog.setButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        TextView tv_naziv = (TextView)v.findViewById(1);
                                        TextView tv_kol = (TextView)v.findViewById(2);
                                        TextView tv_popust = (TextView)v.findViewById(3);
                                        TextView tv_cena = (TextView)v.findViewById(4);
                                        TextView tv_znesek = (TextView)v.findViewById(5);

                                        String trenutnaVrstica = Html.fromHtml( tv_naziv.getText().toString()+ ";"+ tv_kol.getText().toString()+ ";"+ tv_cena.getText().toString() + ";"+tv_znesek.getText().toString()).toString();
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

                                        int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrstica);

                                        // The row is hidden rather than removed from the layout,
                                        // so linPOS keeps its child.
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

                                        new ArduinoConn().send(CopyOfSoltetorOffline.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");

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
                    alertDialog.setIcon(R.drawable.ic_menu_delete);
                    alertDialog.show();


                    return true;


                }
            });

            /*
            /POganjaj na dno
             */
            scrl.post(new Runnable() {
                public void run() {
                    scrl.fullScroll(View.FOCUS_DOWN);
                    final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
                    POS_displayArtikel.requestFocus();
                }
            });

        }

        // Only reached after the header or a completed row. Every early return above skips it.
        st_produktov++;
        AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
        // Resets the quantity to 1 for the next article.
        POS_display.setText("1");

        AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
        POS_displayArtikel.requestFocusFromTouch();
        POS_displayArtikel.setText("");


    }

}
