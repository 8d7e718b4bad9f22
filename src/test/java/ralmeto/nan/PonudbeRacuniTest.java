/*
 * Exercises the document lists on the main screen against the Backend database. dokument seeds an
 * issued document (header in progros, item in progros_a, payment in binkaso_p) and prejeti seeds a
 * received invoice (pracun, pracun_a, binkaso_p). A test opens a menu entry with odpri and clicks
 * a row to get the detail dialog, whose buttons print, cancel or edit. Those actions are checked
 * through the Intent the activity starts. natisni runs PrintingActivity against a fake Bluetooth
 * printer to read the printed text.
 */
package ralmeto.nan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SearchView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * J11, J12, J16, J26, J27 z glavnega zaslona: ponudbe, predračuni, računi, izdani in prejeti računi
 * (seznam, podrobnosti, ponovni tisk, storno, Uredi) in starejša mreža dokumentov.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PonudbeRacuniTest {
	/**
	 * A fresh activity is built for each test in glavni, after login.
	 */
	private MainActivity a;

	@Before
	public void glavni() {
		Seja.prijava();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// dokumenti tega testa (in njihovi storni) imajo številke 005xx; drugim testom ostane začetno stanje
	@After
	public void pocisti() {
		Backend.update("DELETE FROM progros WHERE prog_stdo LIKE '005%'");
		Backend.update("DELETE FROM progros_a WHERE sifr_1 LIKE '005%' AND vrsta IN ('PO', 'PR', 'RN')");
		// Payments are matched by number and by type, so binkaso_p rows of other types keep their
		// rows even with a 005 number.
		Backend.update("DELETE FROM binkaso_p WHERE sifr_1 LIKE '005%' AND vrsta IN ('PO', 'PR', 'RN', 'PRAC')");
		Backend.update("DELETE FROM pracun WHERE prac_stdo LIKE '005%'");
		Backend.update("DELETE FROM pracun_a WHERE sifr_1 LIKE '005%'");
	}

	// dokument (progros) z eno postavko (10 x sok po 2,50) in plačilom 25,00 v gotovini
	static void dokument(String vrsta, String stdo, String naziv, String pe, String sklad) {
		// The amounts agree: 10 pieces at net 2.04918 give 20.4918, plus 4.5082 tax, giving 25,
		// which is fully paid in cash. Bound values go in the order type, unit, number, warehouse,
		// name, which differs from the method's parameter order.
		Backend.update("INSERT INTO progros (prog_vrsta, prog_pe, prog_stdo, prog_sklad, prog_ozna, prog_datd, prog_vpro, prog_part, "
				+ "prog_nazi_1, prog_nazi_2, prog_nasl, prog_ptts, prog_ptti, prog_idddv, prog_ddvz, prog_blag, prog_stpo, prog_rabo, "
				+ "prog_rabz, prog_davo1, prog_davz1, prog_davo2, prog_davz2, prog_skup, prog_skup2, prog_plas_1, prog_pznes_1, prog_datp_1) "
				+ "VALUES (?, ?, ?, ?, 'AP', '2026-12-14 10:00:00', '132', '00002', ?, '', 'Glavni trg 5', '2000', 'Maribor', 'SI32456789', "
				+ "'ne', 'demo', 1, 0, 0, 0, 0, 20.4918, 4.5082, 20.4918, 25, 'Gotovina', 25, '2026-12-14 10:00:00')", vrsta, pe, stdo, sklad, naziv);
		Backend.update("INSERT INTO progros_a (pe, sifr_1, pozicija, sifr_2, sifr_3, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1, "
				+ "pcena_1, mpc1, znesek_1, znesek_2, opis, vrsta) VALUES (?, ?, 1, '1004', 'S-02', 'Pomarančni sok 0,2 l', ?, 10, 'kos', 22, "
				+ "4.5082, 0, 2.04918, 2.5, 20.4918, 25, '', ?)", pe, stdo, sklad, vrsta);
		// The payment row carries the same unit, number and type as the document header it belongs
		// to.
		Backend.update("INSERT INTO binkaso_p VALUES (?, ?, 1, 'Gotovina', 25, '2026-12-14 10:00:00', ?)", pe, stdo, vrsta);
	}

	// prejeti račun (pracun) s postavko 50 x mleko in plačilom 45,00 z nakazilom
	static void prejeti(String stdo, String naziv, String sklad) {
		// Received invoices are always seeded in unit '01'. The amounts are 50 × 0.82192 =
		// 41.09589 net plus 3.90411 tax = 45, paid by transfer.
		Backend.update("INSERT INTO pracun (prac_pe, prac_stdo, prac_sklad, prac_ozna, prac_datd, prac_vpro, prac_part, prac_nazi_1, "
				+ "prac_nasl, prac_ptts, prac_ptti, prac_idddv, prac_ddvz, prac_blag, prac_stpo, prac_rabo, prac_rabz, prac_davo1, prac_davz1, "
				+ "prac_davo2, prac_davz2, prac_skup, prac_skup2, prac_plas_1, prac_pznes_1, prac_datp_1) VALUES ('01', ?, ?, 'AP', "
				+ "'2026-12-15 08:00:00', '132', '00003', ?, 'Industrijska ulica 8', '3000', 'Celje', 'SI43567891', 'da', 'demo', 1, 0, 0, "
				+ "41.09589, 3.90411, 0, 0, 41.09589, 45, 'Nakazilo', 45, '2026-12-15 08:00:00')", stdo, sklad, naziv);
		Backend.update("INSERT INTO pracun_a (pe, sifr_1, pozicija, sifr_2, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1, pcena_1, "
				+ "mpc1, znesek_1, znesek_2) VALUES ('01', ?, 1, '1007', 'Mleko 1 l', '01', 50, 'kos', 9.5, 3.90411, 0, 0.82192, 0.9, 41.09589, 45)", stdo);
		// Type 'PRAC' separates received-invoice payments from issued-document payments that share
		// a number.
		Backend.update("INSERT INTO binkaso_p VALUES ('01', ?, 1, 'Nakazilo', 45, '2026-12-15 08:00:00', 'PRAC')", stdo);
	}

	private View zaslon() {
		return a.getWindow().getDecorView();
	}

	// vnos menija (kategorija, pozicija), kot ga odpre klik v levem seznamu
	private void odpri(int cat, int pos, String besedilo) {
		a.onItemSelected(cat, pos);
		// Waiting for a text known to be in the new list confirms that this entry's list, and not
		// the previous one, has loaded.
		Seja.cakaj(() -> Seja.najdi(zaslon(), besedilo) != null);
	}

	// klik na vrstico seznama odpre okno s podrobnostmi; počaka, da so v njem tudi plačila
	private Dialog podrobnosti(String stdo, String placilo) {
		Seja.vrstica(Seja.najdi(zaslon(), stdo)).performClick();
		// A one-element array lets the lambda store the dialog it found, because a lambda can only
		// capture effectively final locals.
		Dialog[] d = new Dialog[1];
		// Both conditions must hold in the same poll, so the returned dialog already shows the
		// payment line.
		Seja.cakaj(() -> (d[0] = Seja.dialog(stdo)) != null && Seja.najdi(d[0].getWindow().getDecorView(), placilo) != null);
		return d[0];
	}

	private static void gumb(Dialog d, String napis) {
		Seja.najdi(d.getWindow().getDecorView(), napis).performClick();
	}

	private static void storno(Dialog d, String razlog) {
		// The reason dialog is taken from d; an empty reason is allowed here so the validation
		// toast can be tested.
		Dialog r = Seja.razlogStorna(d);
		((EditText) r.findViewById(R.id.et_razlogStornacije)).setText(razlog);
		r.findViewById(R.id.btn_StornoOK).performClick();
	}

	private Intent zagnana(Class<?> razred) {
		// peek leaves the Intent queued and getNextStartedActivity removes it, so successive calls
		// check successive activity starts.
		Seja.cakaj(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(razred.getName(), i.getComponent().getClassName());
		return i;
	}

	private static List<Map<String, Object>> sql(String sql, Object... p) {
		return Backend.query(sql, p);
	}

	// PrintingActivity z nastavitvijo tiskalnika tp4 natisne dokument ob nalaganju na seznanjen tiskalnik
	private static String natisni(Intent i) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The printer type has to be in preferences before the activity is built, because printing
		// happens during page load.
		app.getSharedPreferences("app_preferences", 0).edit().putString("tipPrinterja", "tp4").commit();
		ByteArrayOutputStream natis = Seja.tiskalnik("BlueTooth Printer");
		var ctl = Robolectric.buildActivity(PrintingActivity.class, i).create();
		// The WebView load is reported as finished right after create, which is the moment the
		// document is sent to the printer.
		shadowOf((WebView) ctl.get().findViewById(R.id.webView1)).performSuccessfulPageLoadClientCallbacks();
		ctl.start().postCreate(null).resume().visible();
		// Three trailing carriage returns are taken as the end of the print job.
		Seja.cakaj(() -> natis.toString().endsWith("\r\r\r"));
		ctl.pause().stop().destroy(); // ustavi iskanje tiskalnika, ki sicer zasede vrsto AsyncTask
		// Decoding as CP1250 brings back Slovenian letters such as č in the printed text.
		return natis.toString("CP1250");
	}

	@Test
	public void seznamiKažejoDokumenteSvojeVrstePeSkladiščaInLeta() {
		dokument("PO", "00511-26", "PONUDBA A", "01", "01");
		dokument("PO", "00512-26", "TUJA PE", "02", "01");
		dokument("PO", "00513-26", "TUJE SKLADIŠČE", "01", "02");
		dokument("PO", "00514-25", "LANSKA PONUDBA", "01", "01");
		dokument("PR", "00515-26", "PREDRAČUN B", "01", "01");
		dokument("RN", "00516-26", "RAČUN C", "01", "01");
		prejeti("00517-26", "PREJETI D", "01");
		prejeti("00518-26", "TUJI PREJETI", "02");
		// Each other seeded document differs from PONUDBA A in just one respect: unit, warehouse,
		// year suffix -25, or type. Each null check therefore isolates one filter.
		odpri(1, 0, "PONUDBA A");
		for (String ni : new String[] { "TUJA PE", "TUJE SKLADIŠČE", "LANSKA PONUDBA", "PREDRAČUN B", "RAČUN C" })
			assertNull(ni, Seja.najdi(zaslon(), ni));
		odpri(1, 1, "PREDRAČUN B");
		assertNull(Seja.najdi(zaslon(), "PONUDBA A"));
		odpri(1, 2, "RAČUN C");
		assertNull(Seja.najdi(zaslon(), "PREDRAČUN B"));
		// Entry (4, 1) shows issued invoices only, and entry (4, 0) shows received invoices
		// limited to warehouse 01.
		odpri(4, 1, "RAČUN C");
		assertNull(Seja.najdi(zaslon(), "PONUDBA A"));
		odpri(4, 0, "PREJETI D");
		assertNull(Seja.najdi(zaslon(), "TUJI PREJETI"));
		assertNull(Seja.najdi(zaslon(), "RAČUN C"));
	}

	@Test
	public void ponudbaPodrobnostiInPonovniTisk() throws Exception {
		dokument("PO", "00521-26", "PONUDBA TISK", "01", "01");
		odpri(1, 0, "00521-26");
		Dialog d = podrobnosti("00521-26", "Skupni znesek ponudbe: 25");
		assertNotNull(Seja.najdi(d.getWindow().getDecorView(), "Pomarančni sok 0,2 l"));
		assertNotNull(Seja.najdi(d.getWindow().getDecorView(), "Gotovina"));
		gumb(d, "Natisni");
		Intent i = zagnana(PrintingActivity.class);
		assertEquals("00521-26", i.getStringExtra("idRacun"));
		assertEquals("1", i.getStringExtra("predogled"));
		PrintingActivityTest.vsebuje(natisni(i), "Račun št.: 01-T1-521", "PONUDBA TISK", "Pomarančni sok 0,2 l\n10,00 2,50 20,49",
				"Skupaj v EUR: 25,00 EUR", "GOTOVINA 25,00 EUR");
		assertFalse(sql("SELECT * FROM dnevnik WHERE log_a2 = 'Storno: 00521-26'").isEmpty());
	}

	@Test
	public void računStornoZRazlogom() {
		dokument("RN", "00531-26", "RAČUN STORNO", "01", "01");
		odpri(1, 2, "00531-26");
		Dialog d = podrobnosti("00531-26", "Skupni znesek računa: 25");
		// An empty reason is rejected with this toast and the reason dialog stays open, so the
		// latest dialog is reused below.
		storno(d, "");
		assertEquals("Niste vnesli razloga za stornacijo računa!", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_razlogStornacije)).setText("napačna količina");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_StornoOK).performClick();
		Intent i = zagnana(PrintingActivity.class);
		// The reversal is a new RN row whose number the app assigns, so it is found by customer
		// name and negative total.
		List<Map<String, Object>> st = sql("SELECT * FROM progros WHERE prog_vrsta = 'RN' AND prog_nazi_1 = 'RAČUN STORNO' AND prog_skup2 < 0");
		assertEquals(1, st.size());
		String stdo = (String) st.get(0).get("prog_stdo");
		assertEquals(stdo, i.getStringExtra("idRacun"));
		// For a reversal, skupaj is the negated total with five decimals and predogled is empty,
		// while a reprint sends "1".
		assertEquals("-25.00000", i.getStringExtra("skupaj"));
		assertEquals("", i.getStringExtra("predogled"));
		assertEquals(-10, ((Number) sql("SELECT kolicina_1 FROM progros_a WHERE vrsta = 'RN' AND sifr_1 = ?", stdo).get(0).get("kolicina_1")).intValue());
		assertEquals(-25, ((Number) sql("SELECT znesek_1 FROM binkaso_p WHERE vrsta = 'RN' AND sifr_1 = ?", stdo).get(0).get("znesek_1")).intValue());
		assertFalse(sql("SELECT * FROM dnevnik WHERE log_a2 = 'Storno: 00531-26' AND log_a3 = 'Razlog: napačna količina'").isEmpty());
		// storniranega računa (plačilo z minusom) ni mogoče stornirati
		odpri(1, 2, stdo);
		// The reversal's negative payment disables the cancel button in its own details.
		assertFalse(podrobnosti(stdo, "Skupni znesek računa: -25").findViewById(R.id.btn_storno).isEnabled());
	}

	// storno shrani naziv kupca z "&" cel, z zneskom in postavko
	@Test
	public void računStornoNazivZZnakom() {
		// The customer name contains '&' to check that the reversal copies it whole.
		dokument("RN", "00532-26", "Kovač & Sin", "01", "01");
		odpri(1, 2, "00532-26");
		storno(podrobnosti("00532-26", "Skupni znesek računa: 25"), "napačen kupec");
		zagnana(PrintingActivity.class);
		List<Map<String, Object>> st = sql("SELECT * FROM progros WHERE prog_vrsta = 'RN' AND prog_nazi_1 = 'Kovač & Sin' AND prog_skup2 = -25");
		assertEquals(1, st.size());
		assertEquals(1, sql("SELECT * FROM progros_a WHERE vrsta = 'RN' AND sifr_1 = ? AND kolicina_1 = -10", st.get(0).get("prog_stdo")).size());
	}

	@Test
	public void predračunUrediOdpreIzbraniDokument() {
		dokument("PR", "00541-26", "PREDRAČUN UREDI", "01", "01");
		odpri(1, 1, "00541-26");
		gumb(podrobnosti("00541-26", "Skupni znesek"), "Uredi");
		Intent i = zagnana(DocumentActivity.class);
		assertEquals("00541-26", i.getStringExtra("profID"));
		assertEquals("PREDRAČUN UREDI", i.getStringExtra("comp"));
		// The data extra must equal the data_<selected> extra for the selected row index.
		assertEquals(i.getStringArrayListExtra("data"), i.getStringArrayListExtra("data_" + i.getIntExtra("selected", -1)));
		// Editing a PR document stores "Proforma" as currentType in DataContainer.
		assertEquals("Proforma", new DataContainer(a).getString("currentType"));
	}

	@Test
	public void izdaniRačunPonovniTiskInStorno() {
		dokument("RN", "00551-26", "IZDANI RAČUN", "01", "01");
		odpri(4, 1, "00551-26");
		Dialog d = podrobnosti("00551-26", "Gotovina");
		assertNotNull(Seja.najdi(d.getWindow().getDecorView(), "Pomarančni sok 0,2 l"));
		gumb(d, "Natisni");
		Intent i = zagnana(PrintingActivity.class);
		assertEquals("00551-26", i.getStringExtra("idRacun"));
		// skupaj is prog_skup2 (25) formatted with five decimals.
		assertEquals("25.00000", i.getStringExtra("skupaj"));
		storno(d, "vrnjeno blago");
		i = zagnana(PrintingActivity.class);
		List<Map<String, Object>> st = sql("SELECT * FROM progros WHERE prog_vrsta = 'RN' AND prog_nazi_1 = 'IZDANI RAČUN' AND prog_skup2 = -25");
		assertEquals(1, st.size());
		assertEquals(st.get(0).get("prog_stdo"), i.getStringExtra("idRacun"));
		assertEquals(1, sql("SELECT * FROM progros_a WHERE vrsta = 'RN' AND sifr_1 = ? AND kolicina_1 = -10", st.get(0).get("prog_stdo")).size());
	}

	@Test
	public void prejetiRačunPonovniTiskInStorno() {
		prejeti("00561-26", "PREJETI RAČUN", "01");
		odpri(4, 0, "00561-26");
		Dialog d = podrobnosti("00561-26", "Nakazilo");
		assertNotNull(Seja.najdi(d.getWindow().getDecorView(), "Mleko 1 l"));
		gumb(d, "Natisni");
		Intent i = zagnana(PrintingActivity.class);
		assertEquals("00561-26", i.getStringExtra("idRacun"));
		assertEquals("45.00000", i.getStringExtra("skupaj"));
		storno(d, "dvojni vnos");
		i = zagnana(PrintingActivity.class);
		List<Map<String, Object>> st = sql("SELECT * FROM pracun WHERE prac_nazi_1 = 'PREJETI RAČUN' AND prac_skup2 = -45");
		assertEquals(1, st.size());
		String stdo = (String) st.get(0).get("prac_stdo");
		assertEquals(stdo, i.getStringExtra("idRacun"));
		assertEquals(1, sql("SELECT * FROM pracun_a WHERE sifr_1 = ? AND kolicina_1 = -50", stdo).size());
		// The reversed payment is stored under type PRAC with the negated amount -45.
		assertEquals(1, sql("SELECT * FROM binkaso_p WHERE vrsta = 'PRAC' AND sifr_1 = ? AND znesek_1 = -45", stdo).size());
	}

	@Test
	public void mrežaOdpreDokumentZemljevidInBrišeZDolgimPritiskom() {
		dokument("PO", "00571-26", "MREŽA PONUDBA", "01", "01");
		dokument("PO", "00572-26", "MREŽA TUJE SKLADIŠČE", "01", "02");
		odpri(1, 0, "00571-26");
		// stanje, ki ga mreža pusti, ko je iz nje odprt dokument; BACK na glavnem zaslonu jo naloži znova
		DataContainer dc = new DataContainer(a);
		dc.saveBool("isDocOpen", true);
		dc.saveInt("cat", 1);
		dc.saveInt("pos", 0);
		// With isDocOpen set, BACK loads the grid for category 1, position 0. It shows "PO
		// 00571-26" but not the offer from warehouse 02.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Seja.cakaj(() -> Seja.najdi(zaslon(), "PO 00571-26") != null);
		assertNull(Seja.najdi(zaslon(), "MREŽA TUJE SKLADIŠČE"));
		// iskanje v action baru; BACK po dokumentu, odprtem iz najdenih, spet naloži ponudbe
		((SearchView) GlavniZaslonTest.meni(zaslon()).findItem(R.id.action_search).getActionView()).setQuery("MREŽA PONUDBA", true);
		// Waiting for the base offer 00001-26 to disappear shows that the search filter has been
		// applied.
		Seja.cakaj(() -> Seja.najdi(zaslon(), "PO 00001-26") == null && Seja.najdi(zaslon(), "PO 00571-26") != null);
		Seja.vrstica(Seja.najdi(zaslon(), "PO 00571-26")).performClick(); // edina najdena vrstica je že izbrana
		assertEquals("00571-26", zagnana(DocumentActivity.class).getStringExtra("profID"));
		// isDocOpen stays true after opening from search results, so the next BACK reloads the
		// grid again.
		assertTrue(dc.getBool("isDocOpen"));
		// This document is inserted after the grid was shown, so its appearance after BACK proves
		// a reload from the database.
		dokument("PO", "00573-26", "MREŽA NOVA", "01", "01");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Seja.cakaj(() -> Seja.najdi(zaslon(), "PO 00573-26") != null);
		Seja.vrstica(Seja.najdi(zaslon(), "Glavni trg 5")).performClick();
		assertEquals("Glavni trg 5", zagnana(GoogleMaps.class).getStringExtra("addr"));
		View v = Seja.najdi(zaslon(), "PO 00571-26");
		// The code climbs to the nearest long-clickable ancestor, because the text view itself
		// does not take the long press.
		while (!v.isLongClickable())
			v = (View) v.getParent();
		v.performLongClick();
		((AlertDialog) Seja.dialog("Ali izbrišem dokument?")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion removes the header and items checked below; payments are left to the @After
		// cleanup.
		Seja.cakaj(() -> ShadowToast.showedToast("Dokument je izbrisan."));
		assertTrue(sql("SELECT * FROM progros WHERE prog_vrsta = 'PO' AND prog_stdo = '00571-26'").isEmpty());
		assertTrue(sql("SELECT * FROM progros_a WHERE vrsta = 'PO' AND sifr_1 = '00571-26'").isEmpty());
		Seja.cakaj(() -> Seja.najdi(zaslon(), "PO 00571-26") == null);
	}
}
