package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SoltetorOffline extends Activity implements View.OnClickListener,
        SensorEventListener, ActionBar.TabListener {
    EditText et_skupaj;
    EditText et_popust;
    private SharedPreferences app_preferences;
    private Dialog dialog;
    private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
    private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
    private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();
    private double vrednostPopusta = 0;
    private double sum_osnova95 = 0;
    private double sum_osnova22 = 0;
    private double sum_davek95 = 0;
    private double sum_davek22 = 0;
    private String Str_user = "";
    AlertDialog alertDialog = null;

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
}
