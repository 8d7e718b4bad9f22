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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Izdatek extends Activity implements View.OnClickListener ,SensorEventListener ,ActionBar.TabListener {

	private SharedPreferences app_preferences;

	private String pe_;

	private Dialog dialog;
	EditText et_popust;
	EditText et_skupaj;
	private String  izbranaCena_mpc = "";
	private String  izbranaCena_pcena = "";

	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();

    private ArrayList<String> seznamKosarica = new ArrayList<String>();
    private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
    
    private double vrednostPopusta= 0.00;
	
	private String Str_pass = "";

	private void createWebPrintJob(WebView webView, String url) {
	}

	private static String encodeParam(String value) {
		return Uri.encode(value, " []|");
	}

	private void printDialog(final String url, final String podjetje,
			final String pe, final String naslov, final String postnaStevilka,
			final String posta, final String idddv, final String maticnaSt,
			final String user, final String id_racuna,
			final String datum_racuna, final String kupec_,
			final String skupaj, final String sum_davek95,
			final String sum_davek22, final String sum_osnova95,
			final String sum_osnova22, final String nacini_placil_,
			final String zneski_placil_, final String text5,
			final String text6, final String artikliParam_,final String bink_osta_
			) {
		dialog = new Dialog(Izdatek.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// you can hide
																// title
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				seznamNacinovPlacil.clear();
				seznamPlacil.clear();

			}
		});
		dialog.setContentView(R.layout.pos_racun_web);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WebView www = (WebView) dialog.findViewById(R.id.web_racun);
		www.loadUrl(url);
		
		createWebPrintJob(www, url);
	
		final Button button = (Button) dialog.findViewById(R.id.btn_close);

				insertINTOdb(url, podjetje, pe, naslov, postnaStevilka, posta,
						idddv, maticnaSt, user, id_racuna, datum_racuna,
						kupec_, skupaj, sum_davek95, sum_davek22,
						sum_osnova95, sum_osnova22, nacini_placil_,
						zneski_placil_, text5, text6, artikliParam_,
						seznamPlacil, seznamNacinovPlacil,bink_osta_);

				seznamPlacil.clear();
				seznamPlacil = new ArrayList<Double>();
				seznamNacinovPlacil.clear();
				seznamNacinovPlacil = new ArrayList<String>();

		SimpleDateFormat sdfm = new SimpleDateFormat("dd.MM.yyyy");
		DecimalFormat df = new DecimalFormat("0.000");

	}

	private void printDialogPregledProdaje(final String url,
			final String podjetje, final String naslov,
			final String postnaStevilka, final String posta,
			final String idddv, final String maticnaSt, final String oddo_,
			final String skupaj_, final String sum_davek95_,
			final String sum_davek22_, final String sum_osnova95_,
			final String sum_osnova22_, final String popust,
			final String txt2, final String datum_od,
			final String datum_do, final String status, final String pe_,
			final String od_, final String do_) {

		dialog = new Dialog(Izdatek.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// you can hide
																// title
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setContentView(R.layout.pos_racun_web);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final Button button = (Button) dialog.findViewById(R.id.btn_close);
		Asyncer oslo = new Asyncer() {
			@Override
			public void onPostExecute(final String result) {

				Asyncer asyncA = new Asyncer() {
					@Override
					public void onPostExecute(String result2) {
						Intent printing = new Intent(Izdatek.this,
								PrintingActivity.class);
						printing.putExtra("vrstaPrinta", "pregledProdaje");
						printing.putExtra("url", url);
						printing.putExtra("podjetje", podjetje);
						printing.putExtra("naslov", naslov);
						printing.putExtra("postnaStevilka", postnaStevilka);
						printing.putExtra("posta", posta);
						printing.putExtra("idddv", idddv);
						printing.putExtra("maticnaSt", maticnaSt);
						printing.putExtra("oddo_", oddo_);
						printing.putExtra("skupaj_", skupaj_);
						printing.putExtra("sum_davek95_", sum_davek95_);
						printing.putExtra("sum_davek22_", sum_davek22_);
						printing.putExtra("sum_osnova95_", sum_osnova95_);
						printing.putExtra("sum_osnova22_", sum_osnova22_);
						printing.putExtra("popust", popust);
						printing.putExtra("txt2", txt2);
						printing.putExtra("datum_od", datum_od);
						printing.putExtra("datum_do", datum_do);
						printing.putExtra("status", status);
						printing.putExtra("pe_2", pe_);
						printing.putExtra("result", result);
						printing.putExtra("result2", result2);
						printing.putExtra("od_", od_);
						printing.putExtra("do_", do_);

						startActivity(printing);
						dialog.dismiss();

					}
				};
				asyncA.execute(getResources().getString(R.string.URLbinkaso)
						+ "?f=" + "6" + "&licenceID="
						+ app_preferences.getString("licence", "") + "&pe="
						+ pe_ + "&bink_pe=" + pe_ + "&datum_od=" + datum_od
						+ "&datum_do=" + datum_do.replace(" ", "%20")
						+ "&status=" + status);

			}
		};
		oslo.execute(getResources().getString(R.string.URLbinkaso) + "?f="
				+ "7" + "&licenceID="
				+ app_preferences.getString("licence", "") + "&pe=" + pe_
				+ "&bink_pe=" + pe_ + "&datum_od=" + datum_od + "&datum_do="
				+ datum_do.replace(" ", "%20") + "&status=" + status);
	}

	@SuppressLint("NewApi")
	private void testPrintWifi(final WebView view) {
	}

	// Za SQL insert
	public boolean insertINTOdb(final String url, final String podjetje,
			final String pe, final String naslov,
			final String postnaStevilka, final String posta,
			final String idddv, final String maticnaSt, final String user,
			final String id_racuna, final String datum_racuna,
			final String kupec_, final String skupaj,
			final String sum_davek95, final String sum_davek22,
			final String sum_osnova95, final String sum_osnova22,
			final String nacini_placil_, final String zneski_placil_,
			final String text5, final String text6,
			final String artikliParam_,
			final ArrayList<Double> seznamPlacil2,
			final ArrayList<String> seznamNacinovPlacil2,
			final String bink_osta_) {

		// Parsanje vseh parametrov
		// Kupec
		String kupec_naziv = "";
		String kupec_naslov = "";
		String kupec_posta = "";
		String kupec_postnaSt = "";
		String kupec_IDddv = "";
		String sifra_partnerja = "";
		String naziv2_kupec = "";
		String jeKupecZavezanec = "";
		try {
			String[] kupec = kupec_.split("<br />");
			String[] postaKraj = kupec[3].split(" ");
			kupec_naziv = kupec[0].toUpperCase();
			naziv2_kupec = kupec[1];
			kupec_naslov = kupec[2];

			kupec_posta = postaKraj[1];
			kupec_postnaSt = postaKraj[0];
			kupec_IDddv = kupec[4].replace(
					getResources().getString(R.string.idddvDolgi), "").trim();
			sifra_partnerja = kupec[5].replace(
					getResources().getString(R.string.itemID), "").trim();
			jeKupecZavezanec = kupec[6].replace(
					getResources().getString(R.string.taxObligation2), "")
					.trim();
		} catch (Exception e) {
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			formatter.parse(datum_racuna);

		} catch (ParseException e2) {
			e2.printStackTrace();
		}

		// razdeli array place v posamezne spremenljivke
		String bink_plas_1 = "";
		Double bink_pznes_1 = 0.00;
		String bink_plas_2 = "";
		Double bink_pznes_2 = 0.00;
		String bink_plas_3 = "";
		Double bink_pznes_3 = 0.00;
		try {
			bink_plas_1 = seznamNacinovPlacil2.get(0).toString();
			bink_pznes_1 = seznamPlacil2.get(0);
		} catch (Exception ex) {
		}
		try {
			bink_plas_2 = seznamNacinovPlacil2.get(1).toString();
			bink_pznes_2 = seznamPlacil2.get(1);
		} catch (Exception ex) {
		}
		try {
			bink_plas_3 = seznamNacinovPlacil2.get(2).toString();
			bink_pznes_3 = seznamPlacil2.get(2);
		} catch (Exception ex) {
		}

		// Sestevi skupno gotovino
		Double kolikoGotovine = 0.00;
		for (int i = 0; i < seznamNacinovPlacil2.size(); i++) {
			if (seznamNacinovPlacil2.get(i).equalsIgnoreCase("gotovina")) {
				kolikoGotovine += seznamPlacil2.get(i);
			}
		}

		// Ponastavi sezname
		seznamPlacil2.clear();
		seznamNacinovPlacil2.clear();

		// Glava artiklov
		String artikli_data = "";
		String id = "";
		String kolicina = "";
		for (int i = 0; i < seznamKosarica.size(); i++) {

			id = seznamKosarica.get(i).substring(0, seznamKosarica.get(i).indexOf("|"));
			id = id.trim();

			kolicina = this.seznamKolicinArtiklov.get(i)
					.toString();

			System.out.println("kosarica: " + seznamKosarica.get(i) + " --> " + id);
			

			artikli_data += pe_ + ";";
			artikli_data += id_racuna + ";";
			artikli_data += (i + 1) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_sifr")
					+ ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_sifrd") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_nazi")
					.toString().replace("%", Uri.encode("%")) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_sklad") + ";";
			artikli_data += kolicina + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_mere")
					+ ";";
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_davo")
					+ ";";
			try {
				artikli_data += this.getArticleById(Integer.valueOf(id), "arti_davz") + ";";
			} catch (Exception ex) {
				artikli_data += ";";
			}
			artikli_data += this.getArticleById(Integer.valueOf(id), "arti_raba")
					+ ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_stro") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_zadn") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_neto") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_brut") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_povp") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_proi") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),izbranaCena_pcena) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),izbranaCena_mpc) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_minz") + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),izbranaCena_mpc) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),izbranaCena_mpc) + ";";
			artikli_data += this.getArticleById(Integer.valueOf(id),"arti_opis").toString()
					.replace("%", Uri.encode("%"))
					+ Uri.encode("#");
		}

		// Artikli ---- END

		String binkaso_login = getResources().getString(R.string.URLbinkaso)
				+ "?" + "f=" + "2" + "&licenceID="
				+ app_preferences.getString("licence", "") + "&UserName="
				+ encodeParam(user) + "&Password=" + encodeParam(Str_pass);

		if (kupec_naziv.equalsIgnoreCase("")) {
			kupec_naziv = getResources().getString(R.string.individualniKupec);
		}

		final String naziv_blagajnika = app_preferences
				.getString("pass_nazi_1", "");

		pe_ = app_preferences.getString("pe", "00");

		String poizvedba_insert = "&bink_pe=" + pe_ + "&pe=" + pe_
				+ "&bink_stdo="
				+ id_racuna // id računa
				+ "&bink_sklad="
				+ app_preferences.getString("selWH", "00")
				+ "&bink_ozna=AP&bink_ozna2=" + "&bink_datd="
				+ datum_racuna
				+ "&bink_vpro=132"
				+ "&bink_part="
				+ encodeParam(sifra_partnerja)
				+ "&bink_sifs=&bink_aktiven="
				+ "&bink_nazi_1="
				+ encodeParam(kupec_naziv)
				+ "&bink_nazi_2="
				+ encodeParam(naziv2_kupec.replace("/", ""))
				+ "&bink_nasl="
				+ encodeParam(kupec_naslov)
				+ "&bink_ptts="
				+ encodeParam(kupec_postnaSt)
				+ "&bink_ptti="
				+ encodeParam(kupec_posta)
				+ "&bink_idddv="
				+ encodeParam(kupec_IDddv)
				+ "&bink_ddvz="
				+ encodeParam(jeKupecZavezanec)
				+ "&bink_blag="
				+ encodeParam(naziv_blagajnika)
				+ "&bink_stpo="
				+ seznamKosarica.size()
				+ "&bink_skne="
				+ "&bink_rabo="
				+ encodeParam(et_popust.getText().toString().replace("%", ""))
				+ "&bink_rabz="
				+ vrednostPopusta
				+ "&bink_davo1="
				+ sum_osnova95.replace(",", ".")
				+ "&bink_davz1="
				+ sum_davek95.replace(",", ".")
				+ "&bink_davo2="
				+ sum_osnova22.replace(",", ".")
				+ "&bink_davz2="
				+ sum_davek22.replace(",", ".")
				+ "&bink_skup="
				+ String.valueOf(Double.valueOf(sum_osnova95.replace(",", "."))
						+ Double.valueOf(sum_osnova22.replace(",", ".")))
						.replace(",", ".")
				+ "&bink_skup2="
				+ skupaj.replace(",",
						".")
				+ "&bink_goto=" + String.valueOf(kolikoGotovine).replace(",", ".")
				+ "&bink_osta="+ bink_osta_.replace(",", ".")
				+ "&bink_eur=" + "&bink_zaklj=" + "&bink_plas_1=" + bink_plas_1
				+ "&bink_pznes_1="
				+ String.valueOf(bink_pznes_1).replace(",", ".") + "&bink_datp_1=" + datum_racuna
				+ "&bink_plas_2=" + bink_plas_2 + "&bink_pznes_2="
				+ String.valueOf(bink_pznes_2).replace(",", ".") + "&bink_datp_2=" + datum_racuna
				+ "&bink_plas_3=" + bink_plas_3 + "&bink_pznes_3="
				+ String.valueOf(bink_pznes_3).replace(",", ".") + "&bink_datp_3=" + datum_racuna
				+ "&bink_seznamArtiklov=" + artikli_data;

		Asyncer utilA = new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (result.contains("0") || !result.contains("111")) {
					Toast.makeText(
							Izdatek.this,
							getResources().getString(
									R.string.napakaZapisVBazo)
									+ ": " + result, Toast.LENGTH_LONG).show();

					app_preferences = getSharedPreferences("app_preferences",MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("zapisVBazo","napaka");
					editor.commit();

				} else {

					dialog.dismiss();
					// Tiskaj
					Toast.makeText(Izdatek.this,getResources().getString(R.string.racunZakljucen),Toast.LENGTH_SHORT).show();
					app_preferences = getSharedPreferences("app_preferences",MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("zapisVBazo", "ok");
					editor.commit();

					final String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

					Intent printing = new Intent(Izdatek.this,PrintingActivity.class);
					printing.putExtra("vrstaPrinta", "posracun");

					printing.putExtra("url", url);
					printing.putExtra("podjetje", podjetje);
					printing.putExtra("pe", pe);
					printing.putExtra("naslov", naslov);
					printing.putExtra("posta", postnaStevilka + " "	+ posta);
					printing.putExtra("davcna", idddv);
					printing.putExtra("maticna", maticnaSt);
					printing.putExtra("user", naziv_blagajnika);
					printing.putExtra("idRacun", id_racuna);
					printing.putExtra("kraj", postnaStevilka+" "+posta);
					printing.putExtra("datum", datum_racuna);
					printing.putExtra("kupec", kupec_);
					printing.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
					printing.putExtra("ddv095", sum_davek95 + " " + "EUR");
					printing.putExtra("ddv22", sum_davek22 + " " + "EUR");
					printing.putExtra("osn_ddv095", sum_osnova95 + " " + "EUR");
					printing.putExtra("osn_ddv22", sum_osnova22 + " " + "EUR");
					printing.putExtra("sredstva", nacini_placil_);
					printing.putExtra("znesek_sredstva", zneski_placil_);
					printing.putExtra("txt1", text5);
					printing.putExtra("txt2", text6);
					printing.putExtra("artikli", artikliParam_);

					printing.putExtra("popust", String.valueOf(vrednostPopusta));
					printing.putExtra("popustProcent", et_popust.getText().toString());

					startActivity(printing);

					ArduinoConn arduino = new ArduinoConn();
					arduino.send(
							Izdatek.this,
							" ; ;:)" + ";"
									+ "Hvala za nakup!"
									+ ";"
									+ getResources().getString(R.string.URLnanosoft)
									+ ";");

					novPOS();

				}
			}
		};

		utilA.execute(binkaso_login
				+ poizvedba_insert.replace(" ", "%20").replace("[", "")	.replace("]", "")
				.replace("|", "&#124;"));
		return true;
	}

	
}
