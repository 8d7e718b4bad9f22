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
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CopyOfSoltetorOffline extends Activity implements
		View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	private SharedPreferences app_preferences;
	private Dialog dialog;

	EditText et_popust, et_skupaj;

	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();

	private double vrednostPopusta = 0.0;

	private double sum_osnova95 = 0.0, sum_osnova22 = 0.0, sum_davek95 = 0.0,
			sum_davek22 = 0.0;

	private String Str_user = "";

	AlertDialog alertDialog=null;
	
	
	
	/**
	 * Totals the basket by VAT rate, applies the percentage discount from et_popust and passes the
	 * receipt to printDialog. alertDialog must be non-null on entry, because it is dismissed at
	 * the end.
	 */
	private void shraniRacun(String podjetje, String naslov,
			String postnaStevilka, String posta, String idddv,
			String maticnaSt, Object format_datuma, String kupec_,
			String nacini_placil_, String zneski_placil_, String text5,
			String text6, String artikliParam_, String et_vraciloGotovine) {
		// format(Object) accepts only a Date or a Number here; any other type of format_datuma
		// throws IllegalArgumentException.
		SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

		// Always three decimals, so 2.2 becomes "2.200".
		DecimalFormat df = new DecimalFormat("0.000");

		String result = "";

		double sm_davk95 = 0.0, sm_davk22 = 0.0, osn_davk95 = 0.0, osn_davk22 = 0.0, osn_davk00 = 0.0, celotniZnesek = 0.0;

		System.out.println("------------------------------------------");
		for (int i = 0; i < seznamKosaricaIzracun.size(); i++) {
			System.out.println("kosarica: " + i + " --> "
					+ seznamKosaricaIzracun.get(i));

			// Each entry is ';'-separated: field 1 is the price, 3 the gross amount and 4 the VAT
			// rate. An entry with fewer than five fields or a non-numeric value throws.
			final String[] KosaricaArtikli = seznamKosaricaIzracun.get(i)
					.split(";");
			final Double cena = Double.parseDouble(KosaricaArtikli[1]);
			double zne = Double.parseDouble(KosaricaArtikli[3]);
			double stopnja = Double.parseDouble(KosaricaArtikli[4]);

			// Rates are matched exactly. An amount whose rate is not 22, 9.5 or 0 counts only
			// toward celotniZnesek and never toward a base. Example: 12.20 at 22 gives base 10.00
			// and tax 2.20.
			if (stopnja == 22.0) {
				osn_davk22 += (zne / 1.22);
				sm_davk22 += (zne - (zne / 1.22));
			}

			if (stopnja == 9.5) {
				osn_davk95 += (zne / 1.095);
				sm_davk95 += (zne - (zne / 1.095));
			}

			if (stopnja == 0.0) {
				osn_davk00 += zne;
			}

			celotniZnesek += zne;
		}
		System.out.println("------------------------------------------");

		// These fields keep the undiscounted sums; the discount is applied only when they are
		// formatted below.
		sum_davek22 = sm_davk22;
		sum_davek95 = sm_davk95;
		sum_osnova22 = osn_davk22;
		sum_osnova95 = osn_davk95;

		// Accepts a decimal comma ("5,5" gives 5.5). An empty or non-numeric field throws
		// NumberFormatException.
		double popustek = Double.parseDouble(et_popust.getText().toString()
				.replace(",", ".").trim());
		double sum_vseSkupaj = 0.0;

		// The discount percent reduces every base. Example: bases 10.00 and 100.00 with 10 give
		// 99.00.
		sum_vseSkupaj = osn_davk95 - ((popustek / 100) * osn_davk95)
				+ ((osn_davk22 - ((popustek / 100) * osn_davk22)) + ((osn_davk00 - ((popustek / 100) * osn_davk00))));

		// The euro sign and decimal comma are stripped first; anything still unparseable throws.
		Double sum_skupaj = Double.parseDouble(et_skupaj.getText().toString()
				.replace(",", ".").replace("€", "").trim());

		String naziv_blagajnika = app_preferences.getString("pass_nazi_1", "");

		// Values are concatenated without URL encoding. substring(0, 2) throws if the stored "pe"
		// has fewer than two characters.
		String url = getResources().getString(R.string.URLposRacun)
				+ "?"
				+ "podjetje="
				+ podjetje
				+ "&licenceID="
				+ app_preferences.getString("licence", "")
				+ "&pe="
				+ app_preferences.getString("pe", "").substring(0, 2)
				+ "&naslov="
				+ naslov
				+ "&posta="
				+ postnaStevilka
				+ " "
				+ posta
				+ "&davcna="
				+ idddv
				+ "&maticna="
				+ maticnaSt
				+ "&user="
				+ naziv_blagajnika
				+ "&idRacun="
				+ result
				+ "&kraj="
				+ postnaStevilka
				+ " "
				+ posta
				+ "&datum="
				+ dt_format.format(format_datuma)
				+ "&kupec="
				+ kupec_
				+ "&osnovaSkupaj="
				+ df.format(sum_vseSkupaj)
				+ "&skupaj="
				+ et_skupaj.getText().toString()
				+ "&popust="
				+ vrednostPopusta
				+ "&popustProcent="
				+ et_popust.getText().toString()
				+ "&ddv095="
				+ df.format(sum_davek95 - (sum_davek95 * (popustek / 100)))
				+ " €"
				+ "&ddv22="
				+ df.format(sum_davek22 - (sum_davek22 * (popustek / 100)))
				+ " €"
				+ "&osn_ddv095="
				+ df.format(sum_osnova95 - (sum_osnova95 * (popustek / 100)))
				+ " €"
				+ "&osn_ddv22="
				+ df.format(sum_osnova22 - (sum_osnova22 * (popustek / 100)))
				+ " €" + "&sredstva=" + nacini_placil_ + "&znesek_sredstva="
				+ zneski_placil_ + "&txt1=" + text5 + "&txt2=" + text6
				+ "&artikli=" + artikliParam_;

		// Receives the same "pe" prefix and discounted amounts as the URL, already formatted as
		// strings.
		printDialog(
				url,
				podjetje,
				app_preferences.getString("pe", "").substring(0, 2),
				naslov,
				postnaStevilka,
				posta,
				idddv,
				maticnaSt,
				Str_user,
				result,
				dt_format.format(format_datuma),
				kupec_,
				et_skupaj.getText().toString(),
				df.format(sum_davek95 - (sum_davek95 * (popustek / 100))),
				df.format(sum_davek22 - (sum_davek22 * (popustek / 100))),
				df.format(sum_osnova95 - (sum_osnova95 * (popustek / 100))),
				df.format(sum_osnova22 - (sum_osnova22 * (popustek / 100))),
				nacini_placil_, zneski_placil_, text5, text6, artikliParam_, et_vraciloGotovine);

		alertDialog.dismiss();
	}

	/**
	 * Builds the receipt dialog, loads the URL into its WebView and stores the sale through
	 * insertINTOdb.
	 */
	private void printDialog(String url, String podjetje, String pe,
			String naslov, String postnaStevilka, String posta, String idddv,
			String maticnaSt, String Str_user, String id_racuna,
			String datum_racuna, String kupec_, String skupaj,
			String sum_davek95, String sum_davek22, String sum_osnova95,
			String sum_osnova22, String nacini_placil_,
			String zneski_placil_, String text5, String text6,
			String artikliParam_, String bink_osta_) {

		dialog = new Dialog(CopyOfSoltetorOffline.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dismissing the dialog empties the payment lists again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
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

		Button button = (Button) dialog.findViewById(R.id.btn_close);

		insertINTOdb(url, podjetje, pe,
				naslov, postnaStevilka, posta, idddv,
				maticnaSt, Str_user, id_racuna,
				datum_racuna, kupec_, skupaj,
				sum_davek95, sum_davek22,
				sum_osnova95, sum_osnova22,
				nacini_placil_, zneski_placil_,
				text5, text6, artikliParam_, seznamPlacil,
				seznamNacinovPlacil, bink_osta_);

		// clear() empties the same list objects just handed to insertINTOdb, before the fields are
		// pointed at new lists.
		seznamPlacil.clear();
		seznamPlacil = new ArrayList<Double>();

		seznamNacinovPlacil.clear();
		seznamNacinovPlacil = new ArrayList<String>();

		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		final DecimalFormat df = new DecimalFormat("0.000");
	}

	/**
	 * Fetches three sales-report results from the URLbinkaso service one after another and passes
	 * them, along with the header values, to PrintingActivity.
	 */
	private void printDialogPregledProdaje(final String url,
			final String podjetje, final String naslov,
			final String postnaStevilka, final String posta,
			final String idddv, final String maticnaSt, final String oddo_,
			final String skupaj_, final String sum_davek95_,
			final String sum_davek22_, final String sum_osnova95_,
			final String sum_osnova22_, final String popust,
			final String txt2, final String datum_od,
			final String datum_do, final String status,
			final String pe_2, final String od_, final String do_) {

		dialog = new Dialog(CopyOfSoltetorOffline.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog.setContentView(R.layout.pos_racun_web);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Button button = (Button) dialog.findViewById(R.id.btn_close);

		// three chained requests (f=8, f=7, f=6), then the print activity is started
					new Asyncer() {
						// Runs only after the f=8 response arrives; that response is kept as
						// resultArtikli. In every request only datum_do has spaces turned into
						// %20, and "sklad" falls back to "00".
						@SuppressWarnings("deprecation")
						@Override
						public void onPostExecute(final String resultArtikli) {

							// Runs after the f=7 response; that response becomes "result".
							new Asyncer() {
							@SuppressWarnings("deprecation")
							@Override
							public void onPostExecute(final String result) {

									// Runs after the f=6 response, which becomes "result2", so all
									// three results exist before the intent is built.
									new Asyncer() {
									@SuppressWarnings("deprecation")
									@Override
									public void onPostExecute(final String result2) {

										Intent callIntent = new Intent(CopyOfSoltetorOffline.this,PrintingActivity.class);
										callIntent.putExtra("vrstaPrinta", "pregledProdaje");
										callIntent.putExtra("url", url);

										// header
										callIntent.putExtra("podjetje", podjetje);
										callIntent.putExtra("naslov", naslov);
										callIntent.putExtra("postnaStevilka", postnaStevilka);
										callIntent.putExtra("posta", posta);
										callIntent.putExtra("idddv", idddv);
										callIntent.putExtra("maticnaSt", maticnaSt);
										callIntent.putExtra("oddo_", oddo_);
										callIntent.putExtra("skupaj_", skupaj_);
										callIntent.putExtra("sum_davek95_", sum_davek95_);
										callIntent.putExtra("sum_davek22_", sum_davek22_);
										callIntent.putExtra("sum_osnova95_", sum_osnova95_);
										callIntent.putExtra("sum_osnova22_", sum_osnova22_);
										callIntent.putExtra("popust", popust);
										callIntent.putExtra("txt2", txt2);
										callIntent.putExtra("datum_od", datum_od);
										callIntent.putExtra("datum_do", datum_do);
										callIntent.putExtra("status", status);
										callIntent.putExtra("pe_2", pe_2);

										// results iz binka
										callIntent.putExtra("result", result);
										callIntent.putExtra("result2", result2);
										
										callIntent.putExtra("resultArtikli", resultArtikli);
										
										callIntent.putExtra("od_", od_);
										callIntent.putExtra("do_", do_);
										
										// The dialog is dismissed only after PrintingActivity has
										// been started.
										startActivity(callIntent);
										dialog.dismiss();
									}
								}.execute(new String[] { getResources().getString(R.string.URLbinkaso)
												+ "?f=6&licenceID="
												+ app_preferences.getString("licence", "")
												+ "&pe=" + pe_2	
												+ "&bink_pe=" + pe_2
												+ "&datum_od=" + datum_od
										+ "&datum_do=" + datum_do.replace(" ", "%20") 
										+ "&status=" + status + "&sklad=" + app_preferences.getString("selWH", "00")
										 });
							}
						}.execute(new String[] { getResources().getString(R.string.URLbinkaso)
										+ "?f=7&licenceID="
										+ app_preferences.getString("licence", "")
										+ "&pe=" + pe_2		
										+ "&bink_pe=" + pe_2
										+ "&datum_od=" + datum_od
								+ "&datum_do=" + datum_do.replace(" ", "%20") 
								+ "&status=" + status + "&sklad=" + app_preferences.getString("selWH", "00")
								 });
					}
				}.execute(new String[] { getResources().getString(R.string.URLbinkaso)
						+ "?f=8&licenceID="
						+ app_preferences.getString("licence", "")
						+ "&pe=" + pe_2		
						+ "&bink_pe=" + pe_2
						+ "&datum_od=" + datum_od
						+ "&datum_do=" + datum_do.replace(" ", "%20") 
						+ "&status=" + status + "&sklad=" + app_preferences.getString("selWH", "00")
						 });
	}

	@SuppressLint("NewApi")
	private void testPrintWifi(WebView doOnBottomLoading) {
	
	}

	private void createWebPrintJob(WebView webView, String ime) {
	
	}
}
