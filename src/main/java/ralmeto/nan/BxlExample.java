/*
 * An Activity that connects to a receipt printer through BxlService when it starts and prints one
 * document, then closes. Intent extras are saved in onCreate. onStart then opens a fresh
 * connection, loads print flags from SharedPreferences and picks either the sales receipt (tisk)
 * or the sales summary (tiskPregledProdaje) from the "vrstaTiska" extra. Both print paths turn
 * string extras into numbers with a shared DecimalFormat pattern and send lines with PrintText,
 * LineFeed and the two-column helper, pausing between chunks. onDestroy releases the connection.
 * The print methods need extras from onCreate and mBxlService from onStart, so they only work when
 * called from onStart.
 */
package ralmeto.nan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.bixolon.android.library.BxlService;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**************************************************************************************************
 * 
 * The main class.
 * 
 **************************************************************************************************/
public class BxlExample extends Activity
{
	/**
	 * Log tag for every log line in this class, including the memory reports from CheckGC.
	 */
	private static final String TAG = "BXLEXAMPLE";

	/**
	 * The printer connection. onStart replaces it, onDestroy disconnects it and sets it to null,
	 * and both print methods dereference it without a null check.
	 */
	private BxlService mBxlService = null;

	/**
	 * Set only by onStart: true when the latest Connect() returned 0, false otherwise.
	 */
	private boolean conn = false;

	/* ID, name for Print device */
	private static final int Initialize_ID = 0x01;
	private static final int PrintText_ID = 0x02;
	private static final int PrintEscText_ID = 0x03;
	private static final int Print1DBarcode_ID = 0x04;
	private static final int PrintImage_ID = 0x05;
	private static final int PrintDownloadedImage_ID = 0x06;
	private static final int LineFeed_ID = 0x07;
	private static final int MarkFeed_ID = 0x08;
	private static final int SetImage_ID = 0x09;
	private static final int SetCharacterSet_ID = 0x0A;
	private static final int SetInterCharacterSet_ID = 0x0B;
	private static final int Connect_ID = 0x0C;
	private static final int Disconnect_ID = 0x0D;
	private static final int GetStatus_ID = 0x0E;
	private static final int GetPowerStatus_ID = 0x0F;
	private static final int Directio_ID = 0x10;
	private static final int IcApdu_ID = 0x11;
	private static final int IcOn_ID = 0x12;
	private static final int IcOff_ID = 0x13;
	private static final int IcGetStatus_ID = 0x14;
	private static final int MsrReady_ID = 0x15;
	private static final int MsrGetData_ID = 0x16;
	private static final int MsrCancel_ID = 0x17;
	private static final int MsrTrack1_ID = 0x18;
	private static final int MsrTrack2_ID = 0x19;
	private static final int MsrTrack3_ID = 0x1A;
	private static final int WiFiConnect_ID = 0x1B;
	private static final int PrintText1K_ID = 0x1C;
	private static final int ChangeModeToLabel_ID = 0x1D;
	private static final int ChangeModeToReceipt_ID = 0x1E;
	private static final int AutoCalibration_ID = 0x1F;
	private static final int Print2DBarcode_ID = 0x20;
	private static final int Print2DBarcodeForLabelMode_ID = 0x21;
	private static final int GetPrinterName_ID = 0x22;
	private static final int SetBluetoothInterface_ID = 0x23;
	private static final int DownloadNVImage_ID = 0x25;
	private static final int PrintNVImage_ID = 0x26;
	private static final int PrintAllNVImage_ID = 0x27;
	private static final int RemoveNVImage_ID = 0x28;
	private static final int RemoveAllNVImage_ID = 0x29;

	/**
	 * Opened in onStart and opened again by each print method, always under PREFS_NAME with mode 0
	 * (private).
	 */
	private SharedPreferences app_preferences;

	/**
	 * Pause in milliseconds passed to Thread.sleep between print chunks. The summary sleeps once
	 * per listed item, so 10 items add at least 3 seconds.
	 */
	private static final long PRINTING_SLEEP_TIME = 300;

	private static final int HTC_Desire = 2;
	private static final int Samsung_GalaxyS = 1;
	private static final int Samsung_GalaxyA = 0;

	/**
	 * The constructor always overwrites this default. onDestroy compares it to decide whether to
	 * end the whole process.
	 */
	private int DeviceMoldel = Samsung_GalaxyS;

	private PowerManager pm;
	private PowerManager.WakeLock wl;

	/**************************************************************************************************
	 * 
	 * Member function(Activity)
	 * 
	 **************************************************************************************************/

	/*-- LifeCycle ---------------------------------------------------------------------------------*/

	public BxlExample() {
		// Build.MODEL is compared with a fixed string by exact, case-sensitive equals. A match
		// selects HTC_Desire; any other model selects Samsung_GalaxyS.
		Log.e(TAG, "+++ ON Contructor +++");
		String strModel = "HTC Desire";
		if (strModel.equals(Build.MODEL)) {
			DeviceMoldel = HTC_Desire;
			Log.i(TAG, Build.MODEL + " " + strModel.equals(Build.MODEL));
		} else {
			DeviceMoldel = Samsung_GalaxyS;
			Log.i(TAG, Build.MODEL + " " + strModel.equals(Build.MODEL));

		}
	}

	/**
	 * The Bundle from the starting intent, saved in onCreate. If the intent had no extras it is
	 * null, and the first getString in a print method throws.
	 */
	Bundle extras;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		
		// CheckGC forces a garbage collection, so every lifecycle step that calls it also pays for
		// a full collection.
		CheckGC("onCreate_Start");

		extras = getIntent().getExtras();
	}

	@Override
	public void onStart() {

		super.onStart();
		
		CheckGC("onStart_Start");

		CheckGC("Connect_Start");
		// An earlier connection is closed before a new one is made, so a second onStart (after the
		// activity was stopped) does not leave the old link open.
		if (mBxlService != null) {
			mBxlService.Disconnect();
		}
		mBxlService = new BxlService();
		// A return of 0 counts as success. On any other value a toast is shown, but the code still
		// goes on to print.
		if (mBxlService.Connect() == 0) {
			conn = true;
		} else {

			Toast.makeText(this, "check printer & bluetooth", Toast.LENGTH_SHORT).show();
			conn = false;
		}
		CheckGC("Connect_End");

		try {
			// Mode 0 is the private mode. Each flag below defaults to false when its key was never
			// saved.
			app_preferences = getSharedPreferences(PREFS_NAME, 0);

			autoPrint = app_preferences.getBoolean("autoPrint", false);
			printQR = app_preferences.getBoolean("printQR", false);
			printBAR = app_preferences.getBoolean("printBAR", false);
			printPDF = app_preferences.getBoolean("printPDF", false);
			printLOGO = app_preferences.getBoolean("printLOGO", false);
			printPregledProdajeArtikli = app_preferences.getBoolean("printPregledProdajeArtikli", false);

			// "posRacun" in any letter case prints the receipt, and any other value prints the
			// summary. A missing "vrstaTiska" makes getString return null; equalsIgnoreCase then
			// throws, the catch below takes it, and nothing is printed.
			if (extras.getString("vrstaTiska").equalsIgnoreCase("posRacun")) {
				tisk();
			} else {
				tiskPregledProdaje();
			}

		} catch (Exception e) {
			// Takes any exception that tisk lets escape, for example a number that cannot be
			// parsed. It only logs it, so tisk's finish() is skipped and the activity stays open.
			Log.e(TAG, "+ err +" + e.toString());
			e.printStackTrace();
		}
		
		Log.e(TAG, "++ ON START ++");
		CheckGC("onStart_End");
		
	}
	
	@SuppressWarnings("unused")
	private void tiskPregledProdaje(){
		app_preferences = getSharedPreferences(PREFS_NAME, 0);

		// These reads sit before the try below. A missing "podjetje" or "<br />"-free null throws
		// here and goes to onStart's catch, not to this method's catch.
		String podjetje = extras.getString("podjetje").replace("<br />", "\n");
		String naslov = extras.getString("naslov");
		String postnaStevilka = extras.getString("postnaStevilka");
		String posta = extras.getString("posta");
		String idddv = extras.getString("idddv");
		String maticnaSt = extras.getString("maticnaSt");
		String oddo_ = extras.getString("oddo_");
		String skupaj_ = extras.getString("skupaj_");

		String sum_davek95 = extras.getString("sum_davek95");
		String sum_davek22 = extras.getString("sum_davek22");

		String sum_osnova95 = extras.getString("sum_osnova95");
		String sum_osnova22 = extras.getString("sum_osnova22");
		String popust = extras.getString("popust");

		String txt2 = extras.getString("txt2");

		String datum_od = extras.getString("datum_od");
		String datum_do = extras.getString("datum_do");
		String status = extras.getString("status");
		String pe_2 = extras.getString("pe_2");
		String result = extras.getString("result");
		String result2 = extras.getString("result2");
		String resultArtikli = extras.getString("resultArtikli");
		String terminalID = extras.getString("terminalID");

		String blagajnik = extras.getString("blagajnik");

		String od_ = extras.getString("od_");
		String do_ = extras.getString("do_");

		try {


			// Grouping with exactly two decimals, using the default locale's separators. In an
			// English locale 1234.5 becomes "1,234.50".
			DecimalFormat df = new DecimalFormat("###,##0.00");


			ArrayList<String> seznamPlacSred_zneski = null;
			ArrayList<String> seznamPlacSred_nazivi = null;
			ArrayList<String> bink_skup = null;
			ArrayList<String> bink_skup2 = null;
			ArrayList<String> bink_davz1 = null;
			ArrayList<String> bink_davz2 = null;
			ArrayList<String> bink_rabz = null;
			ArrayList<String> price = null;
			ArrayList<String> ceneZddv = null;
			ArrayList<String> artikli = null;
			ArrayList<String> kolicine = null;
			ArrayList<String> sifre = null;
			ArrayList<String> skladisca = null;


			// Each pattern matches a "key => " label followed by its value. Patterns ending in "(
			// )" need exactly four spaces after the value and keep them in the match. Those ending
			// in [0-9.]+ take the digit-and-dot run. Later code strips the "key => " prefix from
			// each item and parses the rest; parseDouble ignores the trailing spaces.
			String RegExPlacSred_zneski = "SUMznesek_1 => [0-9.]+";
			String RegExPlacSred_nazivi = "nazi_1 => (.*?)(    )";
			String RegExbink_skup = "bink_skup => (.*?)(    )";
			String RegExbink_skup2 = "bink_skup2 => (.*?)(    )";
			String RegExbink_davz1 = "bink_davz1 => (.*?)(    )";
			String RegExbink_davz2 = "bink_davz2 => (.*?)(    )";
			String RegExbink_rabz = "bink_rabz => (.*?)[0-9.]+";
			String Regexnazi_1 = "nazi_1 => (.*?)(    )";
			String Regexkolicina = "kolicina => (.*?)(    )";
			String Regex2pcena_1 = "pcena_1 => (.*?)[0-9.]+";
			String Regexsifr_2 = "sifr_2 => (.*?)(    )";
			String Regexsklad = "sklad => (.*?)(    )";
			String Regexmpc1 = "mpc1 => (.*?)[0-9.]+";

			// Primerjamo zneske za plac sredstva	

			seznamPlacSred_zneski = new Parser().returnMatches(
					result.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					RegExPlacSred_zneski);
			// Before each match the text has [ ] ( ) removed. The text named result supplies
			// payment names and sums, result2 the totals, and resultArtikli the per-item fields.
			// Lists taken from the same text are later read together by index, so their entries
			// must come in matching order.
			seznamPlacSred_nazivi = new Parser().returnMatches(
					result.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					RegExPlacSred_nazivi);

			// Rezultati za skupno osnovo
			bink_skup = new Parser().returnMatches(
					result2.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					RegExbink_skup);
			bink_skup2 = new Parser().returnMatches(
					result2.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					RegExbink_skup2);
			bink_davz1 = new Parser().returnMatches(
					result2.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					RegExbink_davz1);
			bink_davz2 = new Parser().returnMatches(
					result2.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					RegExbink_davz2);
			bink_rabz = new Parser().returnMatches(
					result2.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					RegExbink_rabz);

			// Rezultati za artikle

			artikli = new Parser()
					.returnMatches(
							resultArtikli.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
							Regexnazi_1);
			kolicine = new Parser()
					.returnMatches(
							resultArtikli.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
							Regexkolicina);
			price = new Parser().returnMatches(
					resultArtikli.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					Regex2pcena_1);
			sifre = new Parser().returnMatches(
					resultArtikli.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					Regexsifr_2);
			skladisca = new Parser().returnMatches(
					resultArtikli.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
					Regexsklad);

			ceneZddv = new Parser()
					.returnMatches(
							resultArtikli.replace("[", "").replace("]", "").replace("(", "").replace(")", ""),
							Regexmpc1);

			String txt1 = app_preferences.getString("pass_nazi_1", "");


			// Selects the printer character set before any text is sent. tisk sends the same value
			// first as well.
			mBxlService.SetCharacterSet(18);
			mBxlService.LineFeed(2, false);

			if (printLOGO) {
				BitmapFactory.decodeResource(getResources(),
						R.drawable.logo_ralmeto);
			}

			// An empty cashier string is shown as "all cashiers". A null value throws, and the
			// catch at the end finishes the activity.
			if (blagajnik.length() == 0) {
				blagajnik = "Vsi blagajniki";
			}

			mBxlService.PrintText(podjetje + "\n" + 
					naslov	+ "\n" + 
					postnaStevilka + " " + posta	+ "\n", 
					0, 
					0,
					0);

			mBxlService.PrintText("ID \u0161t. za DDV: " + 	idddv	+ "\n", 
					0,
					0,
					0);

			mBxlService.PrintText("Mati\u010dna \u0161tevilka: " + 	maticnaSt	+ "\n",
					0, 
					0, 
					0);

			// Method calls bind tighter than +, so the replace/trim chain cleans only blagajnik.
			// It removes "?", "&#63;" and the URL-encoded and literal byte-order marks; the other
			// fields print unchanged.
			mBxlService.PrintText("Poslovna enota: " + pe_2 + "\n" + "Terminal ID: " + terminalID + "\nBlagajnik: " + blagajnik
					.replace("?", "")
					.trim()
					.replace("&#63;", "")
					.replace("%EF%BB%BF", "")
					.trim()
					.replace("\ufeff", "")
					, 0, 
					0,
					0);

			mBxlService.LineFeed(1, false);
			Thread.sleep(PRINTING_SLEEP_TIME);



			mBxlService.PrintText("\nPregled prodaje od " + od_ + " do " + do_ + ")\n", 1, 0, 0);
			mBxlService.LineFeed(1, false);

			// Uses the first match when there is one and otherwise the literal "0.00". With
			// "bink_skup => 1234.5    " the prefix is removed, 1234.5 is parsed and the row prints
			// "1,234.50 EUR" (English locale). An empty list prints "0.00 EUR".
			if(bink_skup.size()!=0)
				printTextTwoColumns("Osnova skupaj:", String.valueOf(df.format(Double.parseDouble(bink_skup.get(0).replace("\u20ac", "EUR").replace("bink_skup => ", "")))+" EUR")+"\n");
			else 
				printTextTwoColumns("Osnova skupaj:", String.valueOf(df.format(Double.parseDouble("0.00".replace("\u20ac", "EUR").replace("bink_skup => ", "")))+" EUR")+"\n");

			if(bink_rabz.size()!=0)
				printTextTwoColumns("Popust:", String.valueOf(df.format(Double.parseDouble(bink_rabz.get(0).replace("\u20ac", "EUR").replace("bink_rabz => ", "")))+" EUR")+"\n");
			else 
				printTextTwoColumns("Popust:",String.valueOf(df.format(Double.parseDouble("0.00".replace("\u20ac", "EUR").replace("bink_rabz => ", "")))+" EUR")+"\n");

			mBxlService.LineFeed(1, false);
			Thread.sleep(PRINTING_SLEEP_TIME);

			// The two VAT rows follow the same first-match-or-zero rule. Their labels show the
			// 9.5% and 22% rates.
			if(bink_davz1.size()!=0)
				printTextTwoColumns("DDV 9,5%:", String.valueOf(df.format(Double.parseDouble(bink_davz1.get(0).replace("bink_davz1 => ", "")))+" EUR")+"\n");
			else 
				printTextTwoColumns("DDV 9,5%:",String.valueOf(df.format(Double.parseDouble("0.00".replace("bink_davz1 => ", "")))+" EUR")+"\n");

			if(bink_davz2.size()!=0)
				printTextTwoColumns("DDV 22%:", String.valueOf(df.format(Double.parseDouble(bink_davz2.get(0).replace("bink_davz2 => ", "")))+" EUR")+"\n");
			else 
				printTextTwoColumns("DDV 22%:",String.valueOf(df.format(Double.parseDouble("0.00".replace("bink_davz2 => ", "")))+" EUR")+"\n");

			// A separator 32 characters wide, the same width used for every rule line in both
			// layouts.
			mBxlService.PrintText("================================\n",  
					1, 
					0, 
					0);

			if(bink_skup2.size()!=0)
				printTextTwoColumns("Skupaj v EUR:", String.valueOf(df.format(Double.parseDouble(bink_skup2.get(0).replace("bink_skup2 => ", "")))+" EUR")+"\n");
			else 
				printTextTwoColumns("Skupaj v EUR:",String.valueOf(df.format(Double.parseDouble("0.00".replace("bink_skup2 => ", "")))+" EUR")+"\n");


			mBxlService.PrintText("\nPla\u010dilna sredstva:\n\n", 
					0, 
					0, 
					0);


			// The loop is bounded by the number of sums but also reads the names list at the same
			// index. A missing name throws IndexOutOfBoundsException, and the catch finishes the
			// activity without printing the rest.
			for (int j = 0; j < seznamPlacSred_zneski.size(); j++) {

				printTextTwoColumns(seznamPlacSred_nazivi.get(j).replace("nazi_1 => ", "").toUpperCase(),String.valueOf(df.format(Double.parseDouble(seznamPlacSred_zneski.get(j).replace("\u20ac", "EUR").replace("SUMznesek_1 => ", "")))+" EUR")+"\n");

			}

			mBxlService.LineFeed(1, false);




			// The per-item section prints only when the saved printPregledProdajeArtikli flag is
			// true.
			if(printPregledProdajeArtikli){

				mBxlService.PrintText(("Ixbelix po artiklih"), 
						1, 
						0,
						0);
				mBxlService.LineFeed(2, false);

				// Two header rows: the item name on its own row, then code, quantity and price
				// with VAT. This matches the two rows printed for each item.
				printTextTwoColumns("Artikel","\n" );
				printTextTwoColumns("\u0160ifra","Koli\u010dina  Cena z ddv\n" );

				mBxlService.PrintText("--------------------------------\n",  
						1, 
						0, 
						0);


				double vsota_kolicin = 0;
				double vsota_zneskov = 0;

				// The loop count comes from kolicine, and artikli, sifre and ceneZddv are read at
				// the same index, so all four must have at least as many entries.
				for (int i = 0; i < kolicine.size(); i++) {


					printTextTwoColumns(artikli.get(i).replace("nazi_1 => ", ""),"\n" );
					printTextTwoColumns(sifre.get(i).replace("sifr_2 => ", "")	,String.valueOf((df.format(Double.parseDouble(kolicine.get(i).replace("kolicina => ", "")))+"  "+df.format(Double.parseDouble(ceneZddv.get(i).replace("mpc1 => ", ""))) +" EUR"))+"\n");

					// A dash rule goes between items but not after the last one, where the double
					// rule below follows instead.
					if (i != kolicine.size() - 1) {
						mBxlService.PrintText("--------------------------------\n",  
								1, 
								0, 
								0);
					}

					Thread.sleep(PRINTING_SLEEP_TIME);


					// Running totals of quantities and of quantity × unit price. For items 2 ×
					// 3.50 and 1 × 1.20 they end at 3.00 and 8.20.
					vsota_kolicin += Double.parseDouble(kolicine.get(i).replace("kolicina => ", ""));
					vsota_zneskov += (Double.parseDouble(kolicine.get(i).replace("kolicina => ", "")) * Double.parseDouble(ceneZddv.get(i).replace("mpc1 => ", "")));
				}

				mBxlService.PrintText("================================\n",  
						1, 
						0, 
						0);

				printTextTwoColumns("Vsota koli\u010din:",String.valueOf(df.format(vsota_kolicin))+"\n" );
				printTextTwoColumns("Skupaj v EUR:",String.valueOf(df.format(vsota_zneskov))+" EUR\n" );

				if(bink_rabz.size()!=0)
					printTextTwoColumns("Popust:", String.valueOf(df.format(Double.parseDouble(bink_rabz.get(0).replace("\u20ac", "EUR").replace("bink_rabz => ", "")))+" EUR")+"\n");
				else 
					printTextTwoColumns("Popust:",String.valueOf(df.format(Double.parseDouble("0.00".replace("\u20ac", "EUR").replace("bink_rabz => ", "")))+" EUR")+"\n");						

				if(bink_skup2.size()!=0)
					printTextTwoColumns("Skupaj s popustom:", String.valueOf(df.format(Double.parseDouble(bink_skup2.get(0).replace("bink_skup2 => ", "")))+" EUR")+"\n");
				else 
					printTextTwoColumns("Skupaj s popustom:",String.valueOf(df.format(Double.parseDouble("0.00".replace("bink_skup2 => ", "")))+" EUR")+"\n");

				mBxlService.LineFeed(2, false);
			}




			// Every space in do_ becomes " ob ", so an end stamp "D T" prints as "D ob T".
			mBxlService.PrintText(do_.replace(" ", " ob ")
					+ "\n", 1, 0, 
					0);

			mBxlService.LineFeed(2, false);
			// The activity finishes both after a full print and, through the catch, after any
			// failure inside the try.
			finish();
		} catch (Exception e) {
			finish();
		}
	}


	// TISKANJE RACUNA
	private void tisk(){
		// Preferences are read here only for the stored "terminalID" used in the invoice number.
		this.app_preferences = getSharedPreferences(PREFS_NAME, 0);

		// Same locale-dependent two-decimal format as the summary.
		DecimalFormat df = new DecimalFormat("###,##0.00");

		String podjetje = extras.getString("podjetje").replace("<br />", "\n"); 
		String pe = extras.getString("pe");
		String naslov = extras.getString("naslov");
		String posta = extras.getString("posta"); 
		String davcna = extras.getString("davcna");
		String maticna = extras.getString("maticna"); 
		String user = extras.getString("user"); 
		String idRacun = extras.getString("idRacun"); 
		String kraj = extras.getString("kraj"); 
		String datum = extras.getString("datum"); 
		String kupec = extras.getString("kupec"); 
		String skupaj = extras.getString("skupaj"); 
		String skupaj1 = extras.getString("skupaj1"); 
		String ddv095 = extras.getString("ddv095"); 
		String ddv22 = extras.getString("ddv22"); 
		String osn_ddv095 = extras.getString("osn_ddv095"); 
		String osn_ddv22 = extras.getString("osn_ddv22"); 
		String sredstva = extras.getString("sredstva"); 
		String znesek_sredstva = extras.getString("znesek_sredstva"); 
		String txt1 = extras.getString("txt1"); 
		String txt2 = extras.getString("txt2"); 
		String artikli = extras.getString("artikli");
		String popust = extras.getString("popust");
		String popustProcent = extras.getString("popustProcent");
		String zoi = extras.getString("zoi");
		String eor = extras.getString("eor");
		String qrZOI = extras.getString("qrZOI");
		String kopija = extras.getString("kopija");

		// The character set must be selected before the first PrintText so the escaped Slovenian
		// letters print correctly.
		mBxlService.SetCharacterSet(18);

		// pišemo podjetje
		mBxlService.PrintText(
				podjetje+"\n"+ 
						naslov +"\n"+ 
						posta +"\n", 
						0, 
						0, 
						0
				);	

		mBxlService.PrintText("ID \u0161t. za DDV: "+davcna+"\n", 
				0, 
				0, 
				0);

		mBxlService.PrintText("Mati\u010dna \u0161tevilka: "+maticna+"\n", 
				0, 
				0, 
				0);	

		// user must be present: toUpperCase on a null value throws out of tisk into onStart's
		// catch, and then finish() is never reached.
		mBxlService.PrintText("Referent: "+user.toUpperCase()+"\n", 
				0, 
				0, 
				0);	
		mBxlService.PrintText("--------------------------------"+"\n", 
				0, 
				0, 
				0);

		// The invoice number is the integer before the first "-": "42-7" gives 42. With no "-",
		// indexOf returns -1 and substring throws, so the catch parses the whole string: "42"
		// gives 42. An empty idRacun leaves 0. Non-numeric text throws again from inside the
		// catch.
		int st_racuna = 0;
		try
		{
			st_racuna = Integer.parseInt(idRacun.substring(0,idRacun.indexOf("-")));
		}
		catch(Exception e)
		{
			if(!idRacun.equalsIgnoreCase(""))
				st_racuna = Integer.parseInt(idRacun);
		}

		// The printed number joins pe, the stored terminalID (empty if never saved) and st_racuna.
		// For pe "P1", terminal "T2" and idRacun "42-7" it prints "P1-T2-42".
		mBxlService.PrintText("Ra\u010dun \u0161t.: "+pe+"-"+this.app_preferences.getString("terminalID", "")+"-"+st_racuna+"\n", 
				0, 
				2, 
				0);


		try{
			// The copy label prints only when it holds more than the bare "KOPIJA št. " prefix. A
			// null kopija throws inside the try and is ignored, so the line is just left out.
			if(!kopija.equalsIgnoreCase("") && !kopija.equalsIgnoreCase("KOPIJA \u0161t. ")){
				mBxlService.PrintText(kopija+"\n", 
						0, 
						2, 
						0);
			}

		}catch(Exception e){}
		mBxlService.PrintText("Datum/\u010das: " +datum +"\n", 
				0, 
				0, 
				0);

		mBxlService.PrintText(kraj+"\n", 
				0,
				0,
				0);


		mBxlService.PrintText("Kupec: \n", 0, 2, 0);
		// A buyer containing the generic-customer label prints only that label. Any other buyer
		// text has its breaks turned into newlines and its "---" placeholder fields removed before
		// trimming.
		if(kupec.contains("INDIVIDUALNI KUPEC"))
			mBxlService.PrintText("INDIVIDUALNI KUPEC\n",  0, 
					1,
					0
					);	
		else	
			mBxlService.PrintText(kupec.replace("<br />", "\n").replace("ID \u0161t. za DDV: ---","").replace("\u0160ifra: ---","").replace("---","").trim()+"\n",  0, 
					1,
					0
					);




		mBxlService.PrintText("--------------------------------"+"\n", 
				1,
				0, 
				0);

		// The column order in this header matches the three numbers printed for each item below:
		// quantity, price with VAT and amount with VAT.
		mBxlService.PrintText("artikel  kol.  cena z DDV  znesek z DDV"+"\n", 
				0,
				1,
				0);

		mBxlService.PrintText("--------------------------------"+"\n", 
				1,
				0, 
				0);

		// Items are separated by "|" and fields by ";". The name is taken from between " - " and "
		// - " in field 0: "X - Kruh - 1" gives "Kruh". Fields 1 to 3 may use a decimal comma and
		// "EUR", and both are normalised before parsing. A bad item is logged and skipped; the
		// others still print.
		String[] seznam_artiklov = artikli.split("\\|");
		String []artikl=null;
		ArrayList<String> izdelek=null;
		for(int j=0; j < seznam_artiklov.length; j++){	
			try{
				artikl = seznam_artiklov[j].split(";");

				Parser parser_artikel = new Parser();
				izdelek = parser_artikel.returnMatches(artikl[0]," - (.*?) - ");	

				mBxlService.PrintText(izdelek.get(0).replace(" -","").trim()+"\n", 
						0,
						0,
						0);				    		
				mBxlService.PrintText(df.format(Double.parseDouble(artikl[1].replace("EUR", "").replace(",", ".").trim()))+"  "+df.format(Double.parseDouble(artikl[2].replace("EUR", "").replace(",", ".").trim()))+"  "+df.format(Double.parseDouble(artikl[3].replace("EUR", "").replace(",", ".").trim()))+"\n", 
						2,
						0,
						0);

				Thread.sleep(PRINTING_SLEEP_TIME);

			}catch(Exception e){System.out.println("bixolon2: "+e.toString());} 
		}		   				

		mBxlService.PrintText("--------------------------------"+"\n", 
				1,
				0, 
				0);


		// skupaj1 is used for the base when it is present, otherwise skupaj. Both may carry "EUR"
		// and a decimal comma.
		if(skupaj1 != null)
			printTextTwoColumns("Osnova skupaj:", String.valueOf(df.format(Double.parseDouble(skupaj1.replace("EUR", "").replace(",", ".").trim())))+" EUR"+"\n");
		else 
			printTextTwoColumns("Osnova skupaj:", String.valueOf(df.format(Double.parseDouble(skupaj.replace("EUR", "").replace(",", ".").trim())))+" EUR"+"\n");

		// The discount row appears only when the formatted percentage is not the text "0,00".
		// popustProcent goes straight to parseDouble, so it must already use a dot, and popust may
		// also carry a euro sign.
		if(!df.format(Double.parseDouble(popustProcent)).equalsIgnoreCase("0,00"))
			printTextTwoColumns("Popust:"+df.format(Double.parseDouble(popustProcent))+"%", String.valueOf(df.format(Double.parseDouble(popust.replace("EUR", "").replace("\u20ac", "").replace(",", ".").trim())))+" EUR"+"\n");

		mBxlService.PrintText("\nosnova        znesek"+"\n", 2, 1, 0);		

		// Each VAT row is skipped only when its raw base text is exactly "0,00". The value is not
		// parsed for this check, so "0.00" or "0,00 EUR" still prints.
		if(!osn_ddv095.equalsIgnoreCase("0,00"))
			printTextTwoColumns("DDV 9,5%", String.valueOf(df.format(Double.parseDouble(osn_ddv095.replace("EUR", "").replace(",", ".").trim())))+" EUR      "+df.format(Double.parseDouble(ddv095.replace("EUR", "").replace(",", ".").trim()))+" EUR"+"\n");

		if(!osn_ddv22.equalsIgnoreCase("0,00"))
			printTextTwoColumns("DDV 22 %", String.valueOf(df.format(Double.parseDouble(osn_ddv22.replace("EUR", "").replace(",", ".").trim())))+" EUR      "+df.format(Double.parseDouble(ddv22.replace("EUR", "").replace(",", ".").trim()))+" EUR"+"\n");

		mBxlService.PrintText("================================"+"\n",  
				1, 
				0,
				0
				);
		printTextTwoColumns("Skupaj v EUR:", String.valueOf(df.format(Double.parseDouble(skupaj.replace("EUR", "").replace(",", ".").trim())))+" EUR"+"\n");

		mBxlService.LineFeed(1, false);

		mBxlService.PrintText("Pla\u010dilna sredstva:"+"\n", 0, 0, 0);				    		

		// Payment names and amounts are split on "<br />" and paired by index. Rows with a blank
		// amount are skipped. Any failure in a row, such as too few amounts, shows a toast and the
		// loop goes on to the next name.
		String[] plac_sred = sredstva.split("<br />");
		String[] znes_sred = znesek_sredstva.split("<br />");                 

		// print plačilna sredstva
		for(int j=0; j < plac_sred.length; j++){
			try{
				String znesek__ = znes_sred[j].replace("<br />", "").replace("\u20ac", "").replace(",", ".").trim();
				if(!znesek__.trim().equalsIgnoreCase(""))
					printTextTwoColumns(plac_sred[j].replace("<br />", "").replace("\u20ac", "EUR").toUpperCase(),String.valueOf(df.format(Double.parseDouble(znesek__)))+" EUR"+"\n");
			}catch(Exception e){
				Toast.makeText(this,e.toString(), Toast.LENGTH_SHORT).show();
			}
		}    						
		mBxlService.LineFeed(1, false);

		// The null check is outside the try, so eor must be non-null. An empty value leaves out
		// the EOR line.
		if(!eor.equalsIgnoreCase("")){
			try{
				mBxlService.PrintText("EOR: "+eor+"\n", 0, 1, 0); 
			}catch(Exception e){}				    		
		}
		try{
			// The ZOI line is always attempted, and any exception from it is ignored.
			mBxlService.PrintText("ZOI: "+zoi+"\n", 0, 1, 0); 
		}catch(Exception e){}		  		

		//LASERJEVE ZOI KODE
		if(!printPDF){
			// The data is qrZOI encoded with the default charset. The length passed is the
			// character count, which equals the byte count only for single-byte text. The two
			// branches differ only in one numeric argument and an extra line feed before the code.
			mBxlService.PrintBarcode(qrZOI.getBytes(), qrZOI.length(), 202, 50, 3, 1, 2);

		}else{				    		
			mBxlService.LineFeed(1, false);
			mBxlService.PrintBarcode(qrZOI.getBytes(), qrZOI.length(), 200, 50, 3, 1, 2);
		}

		mBxlService.LineFeed(1, true);

		try {
			// Pauses before the footer lines are sent.
			Thread.sleep(PRINTING_SLEEP_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// dve vrstici na koncu racuna oz dva LF 
		mBxlService.PrintText(
				txt1+"\n", 
				1,   
				1,
				0
				);

		mBxlService.PrintText(
				txt2+"\n", 
				1,   
				1,
				0
				);

		mBxlService.LineFeed(2, true);

		// After printing, two semicolon-separated messages are sent through a new helper instance:
		// a thank-you line, then one with the upper-cased cashier name.
		new ArduinoConn().send(this," ; ;:);Hvala za nakup!;"+getResources().getString(R.string.URLnanosoft)+";");

		new ArduinoConn().send(this," ;Danes z Vami:;"+user.toUpperCase()+";;"+getResources().getString(R.string.URLnanosoft)+";");

		// Reached only if nothing above threw. Otherwise onStart's catch logs the error and the
		// activity stays open.
		finish();
	}

	// Print 2 columns in a single line
	private void printTextTwoColumns(String leftText, String rightText) {
		// The row is 42 characters wide and fits when left + right + 1 ≤ 42. Padding starts as one
		// space and gains padding more, so "Popust:" (7) with "12.50 EUR\n" (10) gets 26 spaces: 7
		// + 26 + 9 visible characters = 42, with the newline after them.
		int LINE_CHARS = 42;
		if (leftText.length() + rightText.length() + 1 <= LINE_CHARS) {
			int padding = LINE_CHARS - leftText.length() - rightText.length();

			String paddingChar = " ";
			for (int i = 0; i < padding; i++) {
				paddingChar += " ";
			}
			mBxlService.PrintText(leftText + paddingChar + rightText,
					0, 1,
					0);
		} else {
			// When the row is too wide, the two parts go out in separate calls, the right one with
			// first argument 2. The left part has no newline of its own.
			mBxlService.PrintText(leftText, 0,
					1, 0);
			mBxlService.PrintText(rightText, 2,
					1, 0);
		}
	}

	// Print 2 columns in a single line
	private void printTextTwoColumnsBold(String leftText, String rightText) {
		// Same width rule and padding as printTextTwoColumns, but the third PrintText argument is
		// 2 instead of 1.
		int LINE_CHARS = 42;
		if (leftText.length() + rightText.length() + 1 <= LINE_CHARS) {
			int padding = LINE_CHARS - leftText.length() - rightText.length();

			String paddingChar = " ";
			for (int i = 0; i < padding; i++) {
				paddingChar += " ";
			}
			mBxlService.PrintText(leftText + paddingChar + rightText,
					0, 2,
					0);
		} else {
			mBxlService.PrintText(leftText, 0,
					2, 0);
			mBxlService.PrintText(rightText, 2,
					2, 0);
		}
	}

	@Override
	public synchronized void onResume() {

		super.onResume();
		Log.e(TAG, "+ ON RESUME +");
		CheckGC("onResume_End");
	}

	@Override
	public synchronized  void onPause() {

		super.onPause();
		Log.e(TAG, "- ON PAUSE -");
		CheckGC("onPause_End");
	}

	@Override
	public void onStop() {

		super.onStop();

		Log.e(TAG, "-- ON STOP --");

		CheckGC("onStop_End");
	}




	@Override
	public void onDestroy() {

		super.onDestroy();

		// The connection is released and the field set to null, so a later onStart builds a new
		// one.
		if (mBxlService != null) {
			mBxlService.Disconnect();
			mBxlService = null;
		}
		// On the model matched in the constructor the whole process ends with status 0 here, so
		// the CheckGC call after it never runs on that model.
		if(DeviceMoldel == HTC_Desire){
			Runtime.getRuntime().exit(0);
		}

		CheckGC("onDestroy_End");
	}

	/*-- Output ------------------------------------------------------------------------------------*/
	// Logs memory usage before and after forcing a garbage collection
	void CheckGC(String FunctionName) {
		long VmfreeMemory;
		long VmmaxMemory;
		long VmtotalMemory;			
		long Memorypercentage;

		// Heap use is (total − free) × 100 / total in integer division. Total 16,000,000 with
		// 4,000,000 free gives 75. The figures are logged, then taken again after finalization and
		// a forced collection.
		VmfreeMemory = Runtime.getRuntime().freeMemory();
		VmmaxMemory = Runtime.getRuntime().maxMemory();
		VmtotalMemory = Runtime.getRuntime().totalMemory();
		Memorypercentage = (VmtotalMemory - VmfreeMemory) * 100 / VmtotalMemory;

		Log.i(TAG, FunctionName + "" + "Before " + "" + 
				"Memorypercentage" + Memorypercentage + "%" + " " + 
				"VmtotalMemory[" + VmtotalMemory + "]" + " " + 
				"VmfreeMemory[" + VmfreeMemory + "]" + " " + 
				"VmmaxMemory[" + VmmaxMemory + "]" + " "
				);

		// Finalization is run before the collection so that objects waiting on finalizers can be
		// freed in the same pass.
		System.runFinalization();
		System.gc();

		VmfreeMemory = Runtime.getRuntime().freeMemory();
		VmmaxMemory = Runtime.getRuntime().maxMemory();
		VmtotalMemory = Runtime.getRuntime().totalMemory();
		Memorypercentage = (VmtotalMemory - VmfreeMemory) * 100 / VmtotalMemory;

		Log.i(TAG, FunctionName + "" + "_After " + "" + 
				"Memorypercentage" + Memorypercentage + "%" + " " + 
				"VmtotalMemory[" + VmtotalMemory + "]" + " " + 
				"VmfreeMemory[" + VmfreeMemory + "]" + " " + 
				"VmmaxMemory[" + VmmaxMemory + "]" + " "
				);
	}

	public void PrintOutput(String FunctionName, byte[] Data) {
		// Logs one line per byte as a signed decimal, so 0xFF shows as -1. An empty array logs
		// nothing.
		for (int i = 0; i < Data.length; i++) {
			Log.i(TAG, FunctionName +
					"" + "Data[" + i + "]=" + Data[i] + "");
		}
	}

	/**
	 * This same name is used by onStart and both print methods, so all of them read one
	 * preferences file.
	 */
	public static final String PREFS_NAME = "app_preferences";
	private Boolean autoPrint = false;
	private Boolean printQR = false;
	private Boolean printBAR = false;
	/**
	 * Read by tisk, where it selects which barcode call branch runs; it is unboxed in the if test.
	 */
	private Boolean printPDF = false;
	private boolean printLOGO = false;
	/**
	 * When true, the summary adds the per-item section.
	 */
	private boolean printPregledProdajeArtikli = false;





	private byte[] dataStr_esc1 = { 0x1b, 0x7C, '1', 'B', 0x00 };

	private byte[] dataBar =	  { '8', '8', '0', '1', '1', '1', '5', '1', '1', '4', '0', '3', '1' };
	private byte[] dataBar2 =	  { '8', '8', '0', '1', '1', '1', '5', '1' };
	private byte[] dataBar3 =	  { 'A', '8', '0', '1', '1', '1', '5', '1', '1', '4', '0', '3' };
	private byte[] dataBar4 =	  { '0', '8', '0', '1', '1', '1', '5', '1', '1', '4', '0', '3' };

	String PrintTextSample = "ABCDEFGabcdefg123456!@#$%^\r\n";

	byte[] dataStr_esc2 = { 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc3 = { 0x1b, 0x7C, 'u', 0x43, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc4 = { 0x1b, 0x7C, '1', 'u', 0x43, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc5 = { 0x1b, 0x7C, '2', 'u', 0x43, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc6 = { 0x1b, 0x7C, 'r', 0x43, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc7 = { 0x1b, 0x7C, '1', 0x43, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc8 = { 0x1b, 0x7C, '2', 0x43, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc9 = { 0x1b, 0x7C, '3', 0x43, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc10 = { 0x1b, 0x7C, '4', 0x43, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc11 = { 0x1b, 0x7C, '1', 'h', 0x43, 0x1b, 0x7C, '1', 'v', 0x43, 0x41, 0x42, 0x43, 0x44, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc12 = { 0x1b, 0x7C, '8', 'h', 0x43, 0x1b, 0x7C, '1', 'v', 0x43, 0x41, 0x42, 0x43, 0x44, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc13 = { 0x1b, 0x7C, '8', 'h', 0x43, 0x41, 0x42, 0x43, 0x44, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc14 = { 0x1b, 0x7C, 'N', 0x00 };
	byte[] dataStr_esc15 = { 0x1b, 0x7C, 'r', 0x41, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc16 = { 0x1b, 0x7C, 'l', 0x41, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x0d, 0x0a, 0x00 };
	byte[] dataStr_esc17 = { 0x1b, 0x7C, '8', 'h', 0x43, 0x41, 0x42, 0x43, 0x44, 0x0d, 0x0a, 0x00 };

	String strFor2dBarcode = "";
}
