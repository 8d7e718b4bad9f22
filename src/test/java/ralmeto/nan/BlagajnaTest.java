/*
 * Exercises the cash-register screens against the local backend, with a logged-in user written to
 * app_preferences before each test. Helpers start an activity the way MainActivity does, find
 * views and dialogs by their text, tap keypad keys and add articles through the article field and
 * its first suggestion. prodaja runs one fixed cash sale, and shranjen checks its header, line and
 * payment rows in binkaso, binkaso_a and binkaso_p. The tests cover the offline queue and its
 * later sync, the online path with FURS confirmation and Datecs printing, EAN entry, switching
 * cashiers by PIN, Izdatek, the sales overview printed on tp4, and the calculator.
 */
package ralmeto.nan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J29–J31, J33, J37: blagajne, kot jih zažene MainActivity (NOV POS, NOV IZDATEK), s prijavljenim uporabnikom. */
@RunWith(RobolectricTestRunner.class)
public class BlagajnaTest {
	/**
	 * Read inside the lambdas given to Seja.cakaj, which test keys such as artikli,
	 * placilnaSredstva and seznamRacunovZaUpload that the activities write.
	 */
	private SharedPreferences prefs;

	@Before
	public void prijava() {
		Backend.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0);
		// Licence L1, user demo and terminal T1 later appear in the backup file name;
		// selComp_fullData is a '|'-separated company record whose name and street are expected on
		// the tp4 printout.
		prefs.edit().putString("licence", "L1").putString("username", "demo").putString("password", "demo")
				.putString("pe", "01").putString("selWH", "01").putString("selYear_full", "2026").putString("terminalID", "T1")
				.putString("selComp_fullData", "001|RALMETO D.O.O.|Slovenska cesta 1|1000|Ljubljana|SI12345679|1234567000|NLB|SI56")
				.putInt("mThemeId", R.style.AppTheme_Light).commit();
	}

	// MainActivity: new Intent(this, X.class) z FLAG_ACTIVITY_NEW_TASK, brez dodatkov
	private static <T extends Activity> T zazeni(Class<T> c) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup() takes the activity through create, start, postCreate, resume and visible; idling
		// the main looper afterwards runs work the activity posted while starting.
		T a = Robolectric.buildActivity(c, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static boolean toast(String besedilo) {
		// The count is checked first, so a run with no toast at all yields false.
		return ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().contains(besedilo);
	}

	/**
	 * Depth-first search from v for a TextView whose text equals besedilo exactly; it returns the
	 * first hit in child order, or null. For a view that is not a ViewGroup the loop ends at once.
	 */
	private static TextView najdi(View v, String besedilo) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(besedilo))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = najdi(((ViewGroup) v).getChildAt(i), besedilo);
			if (t != null)
				return t;
		}
		return null;
	}

	// odprto okno, ki kaže besedilo
	private static Dialog okno(String besedilo) {
		// Idling first lets dialogs shown from posted work appear; only dialogs still showing
		// count, so a dismissed dialog with the same text is skipped.
		ShadowLooper.idleMainLooper();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && najdi(d.getWindow().getDecorView(), besedilo) != null)
				return d;
		return null;
	}

	private static void tipke(Dialog d, String tipke) {
		// Keys are separated by single spaces and each is clicked by its exact label; a label
		// absent from the dialog makes najdi return null, so the click throws and the test fails.
		for (String t : tipke.split(" "))
			najdi(d.getWindow().getDecorView(), t).performClick();
	}

	// vnos šifre kot čitalec (šifra + Enter) in dotik predloga
	private static void dodaj(Activity a, String sifra, String kolicina) throws Exception {
		((TextView) a.findViewById(R.id.POS_display)).setText(kolicina);
		// The quantity goes onto POS_display before the code; the 7.90 total checked in prodaja
		// shows that it applies to the suggestion picked next.
		AutoCompleteTextView artikel = a.findViewById(R.id.POS_displayArtikel);
		artikel.setText(sifra);
		// Only Enter is dispatched after the text, as a scanner ends its input; the suggestion
		// popup is what the test waits for next.
		artikel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Seja.cakaj(() -> artikel.isPopupShowing()); // Izdatek: predlogi s strežnika
		// dotik prvega predloga; spustni seznam AutoCompleteTextView nima javnega dostopa
		Field f = AutoCompleteTextView.class.getDeclaredField("mPopup");
		f.setAccessible(true);
		((ListPopupWindow) f.get(artikel)).getListView().performItemClick(null, 0, 0);
	}

	// kava 1,50 + 2 × torta 3,20 = 7,90, popust 10 % = 7,11; gotovina 10,00, vračilo 2,89
	private static void prodaja(Activity a) throws Exception {
		prodaja(a, "10", "2.89 €");
	}

	// isti nakup z danim popustom, gotovina 10,00; vracilo je pričakovano vračilo
	private static void prodaja(Activity a, String popust, String vracilo) throws Exception {
		dodaj(a, "1001", "1");
		dodaj(a, "1005", "2");
		// Subtotal before the discount: 1.50 + 2 × 3.20 = 7.90.
		assertEquals("7.90 €", ((TextView) a.findViewById(R.id.et_skupaj)).getText().toString());
		((TextView) a.findViewById(R.id.et_popust)).setText(popust);
		// Print opens a list dialog found by its Gotovina entry, and its item 0 is clicked; that
		// opens the cash dialog with the change field.
		a.findViewById(R.id.print).performClick();
		((AlertDialog) okno("Gotovina")).getListView().performItemClick(null, 0, 0);
		Dialog placilo = okno("Vračilo");
		((TextView) placilo.findViewById(R.id.et_prejetagotovina)).setText("10,00");
		// With 10,00 received, the change must be 10.00 − total, e.g. 10.00 − 7.11 = 2.89, or
		// 10.00 − 7.70 = 2.30 at a 2.5 % discount.
		assertEquals(vracilo, ((TextView) placilo.findViewById(R.id.et_vraciloGotovine)).getText().toString());
		placilo.findViewById(R.id.btn_ok).performClick();
	}

	private static void shranjen(String stevilka) {
		// Exactly one header row may exist for the number in PE 01, so a receipt stored twice
		// fails here.
		List<Map<String, Object>> glava = Backend.query("SELECT * FROM binkaso WHERE bink_pe = '01' AND bink_stdo = ?", stevilka);
		assertEquals(1, glava.size());
		Map<String, Object> g = glava.get(0);
		// Expected: total 7.11, discount rate 10, discount amount 0.79 (10 % of 7.90), cash 7.11,
		// change 2.89, one payment of 7.11 named Gotovina, and 2 in bink_stpo.
		assertEquals("7.11000 10.00000 0.79000 7.11000 2.89000 Gotovina 7.11000 2",
				g.get("bink_skup2") + " " + g.get("bink_rabo") + " " + g.get("bink_rabz") + " " + g.get("bink_goto") + " "
						+ g.get("bink_osta") + " " + g.get("bink_plas_1") + " " + g.get("bink_pznes_1") + " " + g.get("bink_stpo"));
		// Lines are read in pozicija order, so the articles must be stored in the order they were
		// added.
		assertEquals("[{sifr_2=1001, kolicina_1=1.00000}, {sifr_2=1005, kolicina_1=2.00000}]",
				Backend.query("SELECT sifr_2, kolicina_1 FROM binkaso_a WHERE pe = '01' AND sifr_1 = ? ORDER BY pozicija",
						stevilka).toString());
		assertEquals("[{nazi_1=Gotovina, znesek_1=7.11000}]",
				Backend.query("SELECT nazi_1, znesek_1 FROM binkaso_p WHERE pe = '01' AND sifr_1 = ?", stevilka).toString());
	}

	@Test
	public void offlineProdajaVVrstoInPoSinhronizacijiShranjena() throws Exception {
		SoltetorOffline a = zazeni(SoltetorOffline.class);
		// blagajnik vpiše davčno št., nato opozorilo: "Sinhroniziraj zdaj"; meni: osveži podatke za offline
		Seja.cakaj(() -> okno("OK") != null);
		Dialog davcna = okno("OK");
		// Types 12345678 on the tax-number keypad before confirming.
		tipke(davcna, "1 2 3 4 5 6 7 8");
		najdi(davcna.getWindow().getDecorView(), "OK").performClick();
		((AlertDialog) okno("Sinhroniziraj zdaj")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(a).clickMenuItem(R.id.refresh);
		// Offline selling needs both the article list and the payment methods cached in
		// preferences, so the test waits for both.
		Seja.cakaj(() -> !prefs.getString("artikli", "").isEmpty() && !prefs.getString("placilnaSredstva", "").isEmpty());
		// napaka: plačilo brez artiklov ne odpre plačila
		a.findViewById(R.id.print).performClick();
		assertTrue(toast(a.getString(R.string.prazenSeznamArtiklovPredTiskanjem)));
		assertNull(okno("Gotovina"));

		prodaja(a);
		// zadnjiRacun holds the number the offline register gave this sale.
		String st = prefs.getString("zadnjiRacun", "");
		assertTrue(toast("Račun dodan v vrsto za sinhronizacijo!"));
		// The queued entry stores the sale as request parameters; matching the number together
		// with its '&' keeps a longer number from matching as a prefix.
		assertTrue(prefs.getString("seznamRacunovZaUpload", "").contains("bink_stdo=" + st + "&"));
		Intent tisk = shadowOf(a).getNextStartedActivity();
		assertEquals(PrintingActivity.class.getName(), tisk.getComponent().getClassName());
		assertEquals(st, tisk.getStringExtra("idRacun"));
		// varnostna kopija računa na zunanjem pomnilniku je brez gesla
		String kopija = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"nan_backup/" + st + "_nan_pos_data_L1_T1_demo.txt").toPath()), "UTF-8");
		// The file name joins the number with licence L1, terminal T1 and user demo from prijava;
		// inside, the password parameter must be masked as ***.
		assertTrue(kopija.contains("bink_stdo=" + st + "&") && kopija.contains("Password=***&"));
		// številka za zadnjo v PE 01 in še ni na strežniku
		assertTrue(Backend.query("SELECT * FROM binkaso WHERE bink_pe = '01' AND bink_stdo >= ?", st).isEmpty());

		// Sync uploads the queue, and a dialog listing the synced receipts is shown when it
		// finishes.
		shadowOf(a).clickMenuItem(R.id.sync);
		Seja.cakaj(() -> okno("Seznam sinhroniziranih računov") != null);
		shranjen(st);
		// After a successful sync the queue is stored as '[]', whereas the online test finds the
		// key empty.
		assertEquals("[]", prefs.getString("seznamRacunovZaUpload", ""));
		// The list row joins the number, the customer, the date extra passed to printing and the
		// total.
		assertNotNull(najdi(okno("Seznam sinhroniziranih računov").getWindow().getDecorView(),
				st + " | Individualni kupec | " + tisk.getStringExtra("datum") + " | 7.11 €"));
	}

	// prodaja s popustom "2,5", preden blagajna dobi zadnjo številko računa (sinhronizacija ni uspela):
	// račun dobi številko ob sinhronizaciji ob naslednjem zagonu
	@Test
	public void offlineProdajaPredPrvoStevilko() throws Exception {
		// One Intent serves both launches, so each starts as MainActivity starts it.
		Intent zagon = new Intent(RuntimeEnvironment.getApplication(), SoltetorOffline.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<SoltetorOffline> prva = Robolectric.buildActivity(SoltetorOffline.class, zagon).setup();
		shadowOf(prva.get()).clickMenuItem(R.id.refresh); // podatki za offline
		Seja.cakaj(() -> !prefs.getString("artikli", "").isEmpty() && !prefs.getString("placilnaSredstva", "").isEmpty());
		// The first instance is only there to cache the offline data, and it is destroyed before
		// the second starts.
		prva.pause().stop().destroy();
		// Removing zadnjiRacun and storing a wrong password makes the next start's sync fail, so
		// the register has no receipt number yet.
		prefs.edit().remove("zadnjiRacun").putString("password", "napacno").commit();

		ActivityController<SoltetorOffline> druga = Robolectric.buildActivity(SoltetorOffline.class, zagon).setup();
		SoltetorOffline b = druga.get();
		Seja.cakaj(() -> okno("Preklopi na ONLINE blagajno") != null); // sinhronizacija ni uspela
		prodaja(b, "2,5", "2.30 €");
		assertTrue(toast("Račun dodan v vrsto za sinhronizacijo!"));
		String vrsta = prefs.getString("seznamRacunovZaUpload", "");
		// Without a number the entry holds an empty bink_stdo, and the discount typed as '2,5' is
		// queued with a dot as 2.5.
		assertTrue(vrsta.contains("&bink_stdo=&") && vrsta.contains("&bink_rabo=2.5&"));
		druga.pause().stop().destroy();

		prefs.edit().putString("password", "demo").commit();
		// With the password restored, starting the activity again runs the sync that assigns the
		// number.
		zazeni(SoltetorOffline.class); // sinhronizacija ob zagonu
		Seja.cakaj(() -> prefs.getString("seznamRacunovZaUpload", "").equals("[]"));
		// 7.90 less 2.5 % is 7.7025, stored as 7.70; the header is found by that total because its
		// number was unknown when the sale was made.
		List<Map<String, Object>> glava = Backend.query(
				"SELECT bink_stdo, bink_rabo, bink_skup2 FROM binkaso WHERE bink_pe = '01' AND bink_skup2 = 7.70");
		assertEquals(1, glava.size());
		// The number assigned at sync must be the one now saved as zadnjiRacun.
		assertEquals(prefs.getString("zadnjiRacun", ""), glava.get(0).get("bink_stdo"));
		assertEquals("2.50000", glava.get(0).get("bink_rabo").toString());
	}

	// J30, J35: račun se shrani, potrdi na FURS (XML_generator) in natisne z EOR, ZOI in QR na Datecs
	@Test
	public void onlineProdajaPotrjenaNaFursInNatisnjena() throws Exception {
		// Selects the datecs printer; the stream from Seja.tiskalnik is later decoded as IBM852
		// and searched for the EOR, ZOI and QR lines.
		prefs.edit().putString("tipPrinterja", "datecs").commit();
		ByteArrayOutputStream natisnjeno = Seja.tiskalnik("DPP-250");
		Soltetor_2 a = zazeni(Soltetor_2.class);
		// The online register shows ONLINE as its action-bar subtitle and, unlike the offline one,
		// opens no immediate sync dialog.
		assertEquals("ONLINE", a.getActionBar().getSubtitle().toString());
		assertNull(okno("Sinhroniziraj zdaj"));
		shadowOf(a).clickMenuItem(R.id.refresh);
		Seja.cakaj(() -> !prefs.getString("artikli", "").isEmpty() && !prefs.getString("placilnaSredstva", "").isEmpty());
		prodaja(a);
		String st = prefs.getString("zadnjiRacun", "");
		// A one-element array lets the lambda store the started Intent, since a lambda can capture
		// only effectively final locals.
		Intent[] tisk = new Intent[1];
		Seja.cakaj(() -> (tisk[0] = shadowOf(a).getNextStartedActivity()) != null);
		shranjen(st);
		// An online sale never writes the upload queue, so the key stays empty.
		assertEquals("", prefs.getString("seznamRacunovZaUpload", ""));
		Map<String, Object> furs = Backend.query("SELECT * FROM furs_racuni ORDER BY id DESC").get(0);
		// furs_racuni keeps type POS and the number's part before '-' parsed as an int, e.g.
		// '00095-26' gives 'POS 95'.
		assertEquals("POS " + Integer.parseInt(st.split("-")[0]), furs.get("vrsta") + " " + furs.get("stdo"));
		Map<String, Object> g = Backend.query("SELECT * FROM binkaso WHERE bink_pe = '01' AND bink_stdo = ?", st).get(0);
		// The EOR and ZOI logged for FURS must match those on the receipt header.
		assertEquals(furs.get("eor") + " " + furs.get("zoi"), g.get("bink_eor") + " " + g.get("bink_zoi"));
		assertEquals(st + " " + furs.get("eor"), tisk[0].getStringExtra("idRacun") + " " + tisk[0].getStringExtra("eor"));

		// The printing activity is built from the same Intent the register started, and its print
		// button is clicked.
		Robolectric.buildActivity(PrintingActivity.class, tisk[0]).setup().get().findViewById(R.id.print).performClick();
		// The QR value must be followed by the {br} marker in the printed text.
		PrintingActivityTest.vsebuje(natisnjeno.toString("IBM852"), "EOR: " + furs.get("eor"), "ZOI: " + furs.get("zoi"),
				g.get("bink_qr") + "{br}");
	}

	// J30: čitalec v načinu skeniranja vpiše EAN in Enter; predlog je artikel s to kodo
	@Test
	public void eanCitalcaDodaArtikel() throws Exception {
		Soltetor_2 a = zazeni(Soltetor_2.class);
		shadowOf(a).clickMenuItem(R.id.refresh);
		Seja.cakaj(() -> !prefs.getString("artikli", "").isEmpty());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // blagajna preide v način skeniranja
		dodaj(a, "3830001000073", "1");
		// A total of 1.20 € for quantity 1 shows that the EAN suggestion resolved to a priced
		// article.
		assertEquals("1.20 €", ((TextView) a.findViewById(R.id.et_skupaj)).getText().toString());
	}

	@Test
	public void menjavaBlagajnikaSPinom() throws Exception {
		// Logs in as blagajnik, so the starting cashier differs from Demo, the one switched to
		// later.
		prefs.edit().putString("username", "blagajnik").putString("password", "blagajnik").commit();
		Soltetor_2 a = zazeni(Soltetor_2.class);
		// ob zagonu blagajna prebere blagajnike s strežnika v nastavitve, sync iz njih naredi zavihke
		Seja.cakaj(() -> !prefs.getString("seznamZaposlenih2", "").isEmpty());
		shadowOf(a).clickMenuItem(R.id.sync);
		// Waits for the current cashier's PIN prompt and for two tabs, one per cashier.
		Seja.cakaj(() -> okno("BLAGAJNIK, vnesite vaš PIN:") != null && a.getActionBar().getTabCount() == 2);
		Dialog pin = okno("BLAGAJNIK, vnesite vaš PIN:");
		// The prompt fills in the cashier's tax number, 87654321, before the test confirms.
		Seja.cakaj(() -> ((TextView) pin.findViewById(R.id.et_vnosDavcne)).getText().toString().equals("87654321"));
		najdi(pin.getWindow().getDecorView(), "OK").performClick(); // brez PIN-a
		Seja.cakaj(() -> !pin.isShowing());
		// Kept to check that a rejected PIN returns to this tab.
		ActionBar.Tab blagajnik = a.getActionBar().getSelectedTab();

		// Selecting tab 1 asks for Demo's PIN; the later waits read fields through the same Dialog
		// object pin for each prompt.
		a.getActionBar().getTabAt(1).select();
		// The first pass enters the wrong PIN 9999, the second the right one, 1234.
		for (String vnos : new String[] { "9 9 9 9", "1 2 3 4" }) {
			Seja.cakaj(() -> okno("DEMO, vnesite vaš PIN:") != null
					&& ((TextView) pin.findViewById(R.id.et_vnosDavcne)).getText().toString().equals("12345678"));
			// The PIN field gets focus before the keys are pressed; the tax-number field already
			// holds 12345678.
			pin.findViewById(R.id.et_vnosGesla).requestFocus();
			tipke(pin, vnos);
			najdi(pin.getWindow().getDecorView(), "OK").performClick();
			if (vnos.startsWith("9")) { // napačen PIN: nazaj na prejšnjega blagajnika
				Seja.cakaj(() -> toast("PIN je napačen!") && okno("BLAGAJNIK, vnesite vaš PIN:") != null);
				assertEquals(blagajnik, a.getActionBar().getSelectedTab());
				// zavrnjeni blagajnik ni zapisan kot trenutni: ostaneta prejšnji blagajnik in njegova davčna
				Seja.cakaj(() -> ((TextView) pin.findViewById(R.id.et_vnosDavcne)).getText().toString().equals("87654321"));
				assertEquals("Blagajnik 87654321", prefs.getString("trenutni_user", "") + " " + prefs.getString("trenUserTaxId", ""));
				// Confirms the restored cashier's prompt without a PIN, as at start, then tries
				// tab 1 again.
				najdi(pin.getWindow().getDecorView(), "OK").performClick();
				Seja.cakaj(() -> !pin.isShowing());
				a.getActionBar().getTabAt(1).select();
			}
		}
		Seja.cakaj(() -> !pin.isShowing());
		// Both the selected tab and pass_nazi_1 must now name Demo.
		assertEquals("Demo", a.getActionBar().getSelectedTab().getText().toString());
		assertEquals("Demo", prefs.getString("pass_nazi_1", ""));
	}

	@Test
	public void izdatekProdajaTakojShranjena() throws Exception {
		Izdatek a = zazeni(Izdatek.class);
		a.findViewById(R.id.imv_scan).performClick(); // vnos šifre s tipkovnico namesto čitalca
		prodaja(a);
		// Izdatek saves at once, so the test waits for the completion toast and no sync is needed.
		Seja.cakaj(() -> toast(a.getString(R.string.racunZakljucen)));
		// The number passed to printing is the one checked in the database.
		shranjen(shadowOf(a).getNextStartedActivity().getStringExtra("idRacun"));
	}

	// J33: meni Pregled prodaje za dan z računom 00041-26 iz podatkov strežnika, natis na tp4
	@Test
	public void pregledProdajeNaTp4() throws Exception {
		// Selects tp4; the captured output is decoded as CP1250 for the checks.
		prefs.edit().putString("tipPrinterja", "tp4").commit();
		java.io.ByteArrayOutputStream natisnjeno = Seja.tiskalnik("BlueTooth Printer");
		Soltetor_2 a = zazeni(Soltetor_2.class);
		shadowOf(a).clickMenuItem(R.id.soltetor_PregledProdaje);
		Dialog d = okno("Prikaži");
		((TextView) d.findViewById(R.id.et_od)).setText("01.12.2026");
		((TextView) d.findViewById(R.id.et_do)).setText("01.12.2026 23:59:59");
		// Checks radio2 and shows the overview for that single day.
		d.findViewById(R.id.radio2).performClick();
		d.findViewById(R.id.btn_prikazi).performClick();
		// peek does not remove the Intent, so getNextStartedActivity below still returns it.
		Seja.cakaj(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Only create() runs at first, so the WebView page load can be reported before start and
		// resume.
		org.robolectric.android.controller.ActivityController<PrintingActivity> tisk = Robolectric.buildActivity(
				PrintingActivity.class, shadowOf(a).getNextStartedActivity()).create();
		shadowOf((android.webkit.WebView) tisk.get().findViewById(R.id.webView1)).performSuccessfulPageLoadClientCallbacks();
		tisk.start().postCreate(null).resume().visible(); // predogled naložen: tp4 natisne
		// Three carriage returns at the end of the output mark the end of the printout for this
		// test.
		Seja.cakaj(() -> natisnjeno.toString().endsWith("\r\r\r"));
		tisk.pause().stop().destroy(); // ustavi iskanje tiskalnika (AsyncTask), da ne zasede vrste za naslednje teste
		// Totals agree: base 5.38 + VAT 0.28 + 0.54 = 6.20, all paid in cash.
		PrintingActivityTest.vsebuje(natisnjeno.toString("CP1250"), "RALMETO D.O.O.\nSlovenska cesta 1", "Referent: Vsi blagajniki",
				"Pregled prodaje od 01.12.2026 do 01.12.2026 23:59:59", "Osnova skupaj: 5.38 EUR", "DDV 9,5%: 0.28 EUR",
				"DDV 22%: 0.54 EUR", "Skupaj v EUR: 6.20 EUR", "GOTOVINA: 6.20 EUR");
	}

	@Test
	public void kalkulator() throws Exception {
		SoltetorOffline a = zazeni(SoltetorOffline.class);
		a.findViewById(R.id.btn_kalkulator).performClick(); // že prvi dotik odpre kalkulator
		// The calculator dialog is found by its MR key.
		Dialog k = okno("MR");
		TextView zaslon = k.findViewById(R.id.textView1);
		// Steps share one display and memory: 12 + 3 = 15; M+ stores 15 and C clears to 0; 7 * 2 -
		// 4 = 10; MR / 5 = 15 / 5 = 3; +/- gives -3; M- makes the memory 15 - (-3) = 18; MC clears
		// it, so MR shows 0.
		String[][] koraki = { { "1 2 + 3 =", "15" }, { "M+ C", "0" }, { "7 * 2 - 4 =", "10" }, { "MR / 5 =", "3" }, { "+/-", "-3" },
				{ "M- MR", "18" }, { "MC MR", "0" } };
		for (String[] k2 : koraki) {
			tipke(k, k2[0]);
			// vzorec "@###" (značilne števke) bere ICU v Androidu; DecimalFormat iz JDK pusti "@" dobesedno
			assertEquals(k2[0], k2[1], zaslon.getText().toString().replace("@", ""));
		}
	}
}
