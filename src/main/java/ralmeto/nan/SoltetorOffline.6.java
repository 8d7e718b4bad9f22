package ralmeto.nan;

import Calnoza.AddPartner;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SoltetorOffline extends Activity implements View.OnClickListener,SensorEventListener,ActionBar.TabListener {

    private SharedPreferences app_preferences;

    private MediaPlayer mediaPlayer;

    private ArrayList<String> seznamArtiklovGlobal;
    private ArrayList<String> seznamArtiklovGostinci;
    // prikazuje ID polozke v seznamArtiklovGostinci za vsako polje v mrezi
    private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;
    private ArrayList<String> seznamPartnerjev;

    private String izbranaCena_mpc = "";

    private ArrayList<String> articleFields = new ArrayList<String>();
    private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();

    private int trenID = 0;

    boolean jeZvok = true;

    private boolean pogledZaGostince = false;
    private String tren_Kategorija = "";

    private void loadProductsGostinci(){

        app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);

        String selYear_full = app_preferences.getString("selYear_full", "0");
        selYear_full.substring(2, 4);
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

    private void loadGostinciData(String result) {
        LinearLayout soltetor_linDesno = (LinearLayout) findViewById(R.id.soltetor_linDesno2);

        Parser obdelavaPodatokov = new Parser();
        ArrayList<ArrayList<String>> seznamArtiklovGostinciTMP = obdelavaPodatokov.returnContentNoFilterJSON(result);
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
                            trenID = seznamArtiklovGostinciKategorije_idji.get(position);

                            // dodaj artikel
                            addProduct(seznamArtiklovGostinciKategorije_idji.get(position));

                            // zvok ob izbiri artikla
                            if (jeZvok) {
                                MediaPlayer mediaPlayer = MediaPlayer.create(SoltetorOffline.this, R.raw.beep_a);
                                mediaPlayer.start();
                            }

                            //ob izbiri artikla ODSTRANI PROTECTED!!!
                            final Button print = (Button) findViewById(R.id.print);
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

    private void loadAllProducts() {

        app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);

        String selYear_full = app_preferences.getString("selYear_full", "0");
        selYear_full.substring(2, 4);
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

                StringTokenizer st = new StringTokenizer(s, " | ");
                sifra = st.nextToken();
                naziv = st.nextToken();
                ean = st.nextToken();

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

}
