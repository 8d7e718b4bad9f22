package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class POS_Narocilo
		extends Activity
		implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	private SharedPreferences app_preferences;
	private Dialog dialog;
	EditText et_popust, et_skupaj;
	private String pe_;
	private String izbranaCena_mpc = "";
	private String izbranaCena_pcena = "";
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();

	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private double vrednostPopusta = 0;
	private String Str_pass = "";


	private void createWebPrintJob(WebView webView, String url) {
	}

	private void printDialog(final String url,
			final String podjetje,
			final String pe,
			final String naslov,
			final String postnaStevilka,
			final String posta,
			final String idddv,
			final String maticnaSt,
			final String Str_user,
			final String id_racuna,
			final String datum_racuna,
			final String kupec_,
			final String skupaj,
			final String sum_davek95,
			final String sum_davek22,
			final String sum_osnova95,
			final String sum_osnova22,
			final String nacini_placil_,
			final String zneski_placil_,
			final String text5,
			final String text6,
			final String artikliParam_,
			final String bink_osta_) {

		dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				seznamNacinovPlacil.clear();
				seznamPlacil.clear();
			}
		});

		dialog.setContentView(R.layout.pos_racun_web);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final Button button = (Button) dialog
				.findViewById(R.id.btn_close);

		final WebView www = (WebView) dialog.findViewById(R.id.web_racun);
		www.loadUrl(url);

		createWebPrintJob(www, url);

		insertINTOdb(url,
				podjetje,
				pe,
				naslov,
				postnaStevilka,
				posta,
				idddv,
				maticnaSt,
				Str_user,
				id_racuna,
				datum_racuna,
				kupec_,
				skupaj,
				sum_davek95,
				sum_davek22,
				sum_osnova95,
				sum_osnova22,
				nacini_placil_,
				zneski_placil_,
				text5,
				text6,
				artikliParam_,
				seznamPlacil,
				seznamNacinovPlacil,
				bink_osta_);

		seznamPlacil.clear();
		seznamPlacil = new ArrayList<Double>();
		seznamNacinovPlacil.clear();
		seznamNacinovPlacil = new ArrayList<String>();

		DateFormat d = new SimpleDateFormat("dd.MM.yyyy");
		DecimalFormat df = new DecimalFormat("0.000");

}

	private void printDialogPregledProdaje(final String url,
			final String podjetje,
			final String naslov,
			final String postnaStevilka,
			final String posta,
			final String idddv,
			final String maticnaSt,
			final String oddo_,
			final String skupaj_,
			final String sum_davek95_,
			final String sum_davek22_,
			final String sum_osnova95_,
			final String sum_osnova22_,
			final String popust,
			final String txt2,
			final String datum_od,
			final String datum_do,
			final String status,
			final String pe_2,
			final String od_,
			final String do_) {

		dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		dialog.setContentView(R.layout.pos_racun_web);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final Button button = (Button) dialog
				.findViewById(R.id.btn_close);

		//1. korak:
		String url_binkaso = getResources().getString(R.string.URLbinkaso) + "?"
				+ "f=7&licenceID="
				+ app_preferences.getString("licence", "")
				+ "&pe="
				+ pe_2
				+ "&bink_pe="
				+ pe_2
				+ "&datum_od="
				+ datum_od
				+ "&datum_do="
				+ datum_do.replace(" ", "%20")
				+ "&status=" + status;
		new Asyncer() {
			@Override public void onPostExecute(final String statusPodatkov1) {

			/*2. korak*/

				String url_binkaso2 = getResources().getString(R.string.URLbinkaso) + "?"
						+ "f=6&licenceID="
						+ app_preferences.getString("licence", "")
						+ "&pe="
						+ pe_2
						+ "&bink_pe="
						+ pe_2
						+ "&datum_od="
						+ datum_od
						+ "&datum_do="
						+ datum_do.replace(" ", "%20")
						+ "&status=" + status;

               new Asyncer() {
					@Override public void onPostExecute(String statusPodatkov2) {

					final Intent postaja = new Intent(
							POS_Narocilo.this,
							PrintingActivity.class);
					postaja.putExtra("vrstaPrinta", "pregledProdaje");
					postaja.putExtra("url", url);
					postaja.putExtra("podjetje", podjetje);
					postaja.putExtra("naslov", naslov);
					postaja.putExtra("postnaStevilka", postnaStevilka);
					postaja.putExtra("posta", posta);
					postaja.putExtra("idddv", idddv);
					postaja.putExtra("maticnaSt", maticnaSt);
					postaja.putExtra("oddo_", oddo_);
					postaja.putExtra("skupaj_", skupaj_);
					postaja.putExtra("sum_davek95_", sum_davek95_);
					postaja.putExtra("sum_davek22_", sum_davek22_);
					postaja.putExtra("sum_osnova95_", sum_osnova95_);
					postaja.putExtra("sum_osnova22_", sum_osnova22_);
					postaja.putExtra("popust", popust);
					postaja.putExtra("txt2", txt2);
					postaja.putExtra("datum_od", datum_od);
					postaja.putExtra("datum_do", datum_do);
					postaja.putExtra("status", status);
					postaja.putExtra("pe_2", pe_2);

					postaja.putExtra("result", statusPodatkov1);
					postaja.putExtra("result2", statusPodatkov2);
					postaja.putExtra("od_", od_);
					postaja.putExtra("do_", do_);

					startActivity(postaja);

					dialog.dismiss();


					}
                }.execute(url_binkaso2);
		}
		}.execute(url_binkaso);

}


	@SuppressLint("NewApi")
	private void testPrintWifi(final WebView webView) {
	}


	public boolean insertINTOdb(final String url,
			final String podjetje,
			final String pe,
			final String naslov,
			final String postnaStevilka,
			final String posta,
			final String idddv,
			final String maticnaSt,
			final String Str_user,
			final String id_racuna,
			final String datum_racuna,
			final String kupec_,
			String skupaj,
			final String sum_davek95__,
			final String sum_davek22__,
			final String sum_osnova95__,
			final String sum_osnova22__,
			final String nacinPlacila_dodatno,
			final String znesekPlacila_dodatno,
			final String text5,
			final String text6_,
			final String artikliParam,
			final ArrayList<Double> seznamPlacil2,
			final ArrayList<String> seznamNacinovPlacil2,
			String bink_osta_) {

		String kupec_IDddv = "";
		String kupec_postnaSt = "";
		String kupec_posta = "";
		String sifra_partnerja = "";
		String kupec_naziv = "";
		String kupec_naslov = "";
		String naziv2_kupec = "";
		String jeKupecZavezanec = "";

		// customer data comes as lines separated by "<br />"
		try {
			String[] kupec_0 = kupec_.split("<br />");
			String[] postaKraj = kupec_0 [3].split(" ");

			kupec_naziv = kupec_0[0].toUpperCase();
			naziv2_kupec = kupec_0[1];
			kupec_naslov =kupec_0[2];
			kupec_posta = postaKraj[1];
			kupec_postnaSt = postaKraj[0];
			kupec_IDddv = kupec_0[4].replace(getResources().getString(R.string.idddvDolgi), "").trim();
			sifra_partnerja =kupec_0[5].replace(getResources().getString(R.string.itemID), "").trim();
			jeKupecZavezanec = kupec_0[6].replace(getResources().getString(R.string.taxObligation2), "").trim();

		} catch (Exception e) {

		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			formatter.parse(datum_racuna);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		String bink_plas_1 = "";
		Double bink_pznes_1 = 0.0;
		String bink_plas_2 = "";
		Double bink_pznes_2 = 0.0;
		String bink_plas_3 = "";
		Double bink_pznes_3 = 0.0;

		//za 1.Placilo
		try {
			bink_plas_1 = seznamNacinovPlacil2.get(0);
			bink_pznes_1 = seznamPlacil2.get(0);
		} catch (Exception e1) {

		}
		//za 2.Placilo
		try {
			bink_plas_2 = seznamNacinovPlacil2.get(1);
			bink_pznes_2 = seznamPlacil2.get(1);
		} catch (Exception e1) {


		}
		//za 3.Placilo
		try {
			bink_plas_3 = seznamNacinovPlacil2.get(2);
			bink_pznes_3 = seznamPlacil2.get(2);
		} catch (Exception e1) {


		}

		Double kolikoGotovine = 0.0;
		for (int i = 0; i < seznamNacinovPlacil2.size(); i++) {
			if (seznamNacinovPlacil2.get(i).equalsIgnoreCase("gotovina")) {
				kolikoGotovine += seznamPlacil2.get(i);
			}
		}

		seznamPlacil2.clear();
		seznamNacinovPlacil2.clear();

		String artikli_data = "";

		// one ";"-separated record per basket item, records end with an encoded "#"
		for (int i = 0; i < seznamKosarica.size(); i++) {

			String id = seznamKosarica.get(i).substring(0, seznamKosarica.get(i).indexOf("|"));
			id = id.trim();


			String kolicina = seznamKolicinArtiklov.get(i).toString();

			System.out.println("kosarica: " + seznamKosarica.get(i) + " --> " + id);

					artikli_data += pe_
							+ ";"
							+ id_racuna + ";"
							+ (i + 1) + ";"
							+ getArticleById(Integer.valueOf(id), "arti_sifr")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_sifrd")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_nazi").toString()
							.replace("%", Uri.encode("%"))
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_sklad")
							+ ";" + kolicina + ";"
							+ getArticleById(Integer.valueOf(id), "arti_mere")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_davo")
							+ ";";
			try {
				artikli_data += getArticleById(Integer.valueOf(id), "arti_davz")
										+ ";";
			} catch (Exception e) {
				artikli_data += ";";
			}
			artikli_data += getArticleById(Integer.valueOf(id), "arti_raba")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_stro")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_zadn")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_neto")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_brut")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_povp")
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_proi")
							+ ";"
					+ getArticleById(Integer.valueOf(id), izbranaCena_pcena)
							+ ";"
					+ getArticleById(Integer.valueOf(id), izbranaCena_mpc)
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_minz")
							+ ";"
					+ getArticleById(Integer.valueOf(id), izbranaCena_mpc)
							+ ";"
					+ getArticleById(Integer.valueOf(id), izbranaCena_mpc)
							+ ";"
							+ getArticleById(Integer.valueOf(id), "arti_opis").toString()
							.replace("%", Uri.encode("%"))
							+ Uri.encode("#");

		}

		String binkaso_login = getResources().getString(R.string.URLbinkaso) + "?"
				+ "f=2&licenceID="
				+ app_preferences.getString("licence", "")
				+ "&UserName="
				+ Str_user + "&Password=" + Str_pass;

		String textPodjetja = kupec_naziv;

		if (textPodjetja.equalsIgnoreCase("")) {
			textPodjetja = getResources().getString(R.string.individualniKupec);
		}

		String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

		pe_ = app_preferences.getString("pe", "00");

		String poizvedba_insert = "&bink_pe="
				+ pe_
				+ "&pe="
				+ pe_
				+ "&bink_stdo="
				+ id_racuna
				+ "&bink_sklad="
				+ app_preferences.getString("selWH","00")
				+ "&bink_ozna=AP&bink_ozna2=&bink_datd="
				+ datum_racuna
				+ "&bink_vpro=132&bink_part="
				+ sifra_partnerja
				+ "&bink_sifs=&bink_aktiven=&bink_nazi_1="
				+ textPodjetja
				+ "&bink_nazi_2="
				+ naziv2_kupec.replace("/","")
				+ "&bink_nasl="
				+ kupec_naslov
				+ "&bink_ptts="
				+ kupec_postnaSt
				+ "&bink_ptti="
				+ kupec_posta
				+ "&bink_idddv="
				+ kupec_IDddv
				+ "&bink_ddvz="
				+ jeKupecZavezanec
				+ "&bink_blag="
				+naziv_blagajnika
				+"&bink_stpo="
				+ seznamKosarica.size()
				+ "&bink_skne="
				+ "&bink_rabo="
				+ et_popust.getText().toString().replace("%", "")
				+ "&bink_rabz="
				+ vrednostPopusta
				+ "&bink_davo1="
				+ sum_osnova95__.replace(",", ".")
				+ "&bink_davz1="
				+ sum_davek95__.replace(",", ".")
				+ "&bink_davo2="
				+ sum_osnova22__.replace(",", ".")
				+ "&bink_davz2="
				+ sum_davek22__.replace(",", ".")
				+ "&bink_skup="
				+ String.valueOf(Double.valueOf(sum_osnova95__.replace(",",".")) + Double.valueOf(sum_osnova22__.replace(",", ".")))
				.replace(",",".")
				+ "&bink_skup2="
				+ skupaj.replace(",", ".")
				+ "&bink_goto="
				+ String.valueOf(kolikoGotovine)
				.replace(",", ".")
				+ "&bink_osta="
				+ bink_osta_.replace(",", ".")
				+ "&bink_eur=&bink_zaklj="
				+ "&bink_plas_1="
				+ bink_plas_1
				+ "&bink_pznes_1="
				+ String.valueOf(bink_pznes_1).replace(",", ".")
				+ "&bink_datp_1="
				+ datum_racuna
				+"&bink_plas_2="
				+ bink_plas_2
				+ "&bink_pznes_2="
				+ String.valueOf(bink_pznes_2).replace(",", ".")
				+ "&bink_datp_2="
				+ datum_racuna
				+"&bink_plas_3="
				+ bink_plas_3
				+ "&bink_pznes_3="
				+ String.valueOf(bink_pznes_3).replace(",", ".")
				+ "&bink_datp_3="
				+ datum_racuna
				+ "&bink_seznamArtiklov="
				+ artikli_data;

		new Asyncer() {
					@Override
					public void onPostExecute(String result) {

						// the write succeeded only if the answer holds "111" and no "0"
						if (result.contains("0") | !result.contains("111")) {

							Toast.makeText(POS_Narocilo.this,
									getResources().getString(R.string.napakaZapisVBazo)+": "+result, 1)
									.show();

							app_preferences = getSharedPreferences("app_preferences", 0);

							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putString("zapisVBazo", "napaka");
							editor.commit();

						} else if (result.contains("111")) {

							dialog.dismiss();

							Toast.makeText(POS_Narocilo.this,
				getResources().getString(R.string.racunZakljucen), 0)
				.show();

							app_preferences = getSharedPreferences("app_preferences", 0);

							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putString("zapisVBazo", "ok");
							editor.commit();

		String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

		Intent printerActivity = new Intent(POS_Narocilo.this,
								PrintingActivity.class);
		printerActivity.putExtra("vrstaPrinta", "posracun");
		printerActivity.putExtra("url", url);
		printerActivity.putExtra("podjetje", podjetje);
		printerActivity.putExtra("pe", pe);
		printerActivity.putExtra("naslov", naslov);
		printerActivity.putExtra("posta",
				postnaStevilka + " " + posta);
		printerActivity.putExtra("davcna", idddv);
		printerActivity.putExtra("maticna", maticnaSt);
		printerActivity.putExtra("user", naziv_blagajnika);
		printerActivity.putExtra("idRacun", id_racuna);
		printerActivity.putExtra("kraj", postnaStevilka + " " + posta);
		printerActivity.putExtra("datum", datum_racuna);
		printerActivity.putExtra("kupec", kupec_);
		printerActivity.putExtra("skupaj",
				et_skupaj.getText().toString().replace("€", "EUR"));
		printerActivity.putExtra("ddv095", sum_davek95__+" EUR");
		printerActivity.putExtra("ddv22", sum_davek22__+" EUR");
		printerActivity.putExtra("osn_ddv095", sum_osnova95__+" EUR");
		printerActivity.putExtra("osn_ddv22",sum_osnova22__+" EUR");
		printerActivity.putExtra("sredstva", nacinPlacila_dodatno);
		printerActivity.putExtra("znesek_sredstva", znesekPlacila_dodatno);
		printerActivity.putExtra("txt1",text5);
		printerActivity.putExtra("txt2",text6_);
		printerActivity.putExtra("artikli", artikliParam);
		printerActivity.putExtra("popust", String.valueOf(vrednostPopusta));
		printerActivity.putExtra("popustProcent", et_popust.getText().toString());
		startActivity(printerActivity);

									ArduinoConn usb = new ArduinoConn();
									usb.send(POS_Narocilo.this," ; ;:);Hvala za nakup!;"+getResources().getString(R.string.URLnanosoft)+";");

									novPOS();
							}

						}
				}.execute(binkaso_login+poizvedba_insert.replace(" ","%20").replace("[","").replace("]","").replace("|", "&#124;"));

		return true;
}
}
