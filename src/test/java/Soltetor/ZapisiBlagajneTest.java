/*
 * Robolectric tests for the four cash register lists opened from the first menu category: cash
 * receipts, cash expenses, daily closings and travel orders. The @Before step logs in and sets
 * business unit 07. It inserts the fixture rows only when receipt 00090-26 is absent, so the data
 * is shared across tests and runs. Each test opens a list through MainActivity.onItemSelected and
 * waits for rows with the Seja helpers. It then checks what is shown, the print intents started,
 * and the rows written by cancellation or deletion.
 */
package Soltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import ralmeto.nan.MainActivity;
import ralmeto.nan.PrintingActivity;
import ralmeto.nan.R;
import ralmeto.nan.Seja;

/**
 * J4-J9: seznami blagajne (POS prejemek, POS izdatek, zaključek, potni stroški) z glavnega zaslona, podrobnosti,
 * ponovni izpis, storno in brisanje. Podatki so v svoji poslovni enoti 07, da se ne mešajo z drugimi testi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ZapisiBlagajneTest {
	/**
	 * Its shadow records the activities that the screens start; izpis reads them from there.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity a;

	@Before
	public void podatki() {
		Seja.prijava();
		// The lists filter on this unit, so rows of other units stay hidden and do not disturb
		// these checks.
		app.getSharedPreferences("app_preferences", 0).edit().putString("pe", "07").commit();
		// The rows persist between tests, which is why the payment change in
		// stornoBrezRazlogaInPonovniStorno is undone afterwards.
		if (!Backend.query("SELECT 1 FROM binkaso WHERE bink_stdo = '00090-26'").isEmpty())
			return;
		// Main receipt: a total of 7.70, paid as 5 cash plus 2.70 by card, with two tax rates.
		Backend.update("INSERT INTO binkaso (bink_pe, bink_stdo, bink_sklad, bink_ozna, bink_datd, bink_vpro, bink_part, bink_nazi_1,"
				+ " bink_ddvz, bink_blag, bink_blag_davs, bink_stpo, bink_rabo, bink_rabz, bink_davo1, bink_davz1, bink_davo2, bink_davz2,"
				+ " bink_skup, bink_skup2, bink_goto, bink_osta, bink_plas_1, bink_pznes_1, bink_datp_1, bink_plas_2, bink_pznes_2,"
				+ " bink_datp_2, bink_eor, bink_zoi, bink_term) VALUES ('07','00090-26','01','AP','2026-12-04 11:00:00','132','',"
				+ "'GOSTILNA PRI LIPI','ne','Demo','12345678',2,0,0,2.92237,0.27763,3.68852,0.81148,6.61089,7.70,5,0,'Gotovina',5,"
				+ "'2026-12-04 11:00:00','Kartica',2.70,'2026-12-04 11:00:00','e0e0e0e0-90','0123456789abcdef0123456789abcd90','BL1')");
		// Two receipts that must stay off the list: one in warehouse 02 and one whose number ends
		// in -25.
		Backend.update("INSERT INTO binkaso (bink_pe, bink_stdo, bink_sklad, bink_nazi_1, bink_skup2) VALUES"
				+ " ('07','00091-26','02','SKLADIŠČE DVA',1),('07','00092-25','01','LANSKI KUPEC',1)");
		// Line items: three coffees at 1.50 give 4.50, and one cake at 3.20; together they make
		// the 7.70 header total.
		Backend.update("INSERT INTO binkaso_a (pe, sifr_1, pozicija, sifr_2, sifr_3, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1,"
				+ " pcena_1, mpc1, znesek_1, znesek_2) VALUES ('07','00090-26',1,'1001','K-01','Kava espresso','01',3,'kos',22,0.81148,0,"
				+ "1.22951,1.50,3.68852,4.50),('07','00090-26',2,'1005','T-01','Čokoladna torta','01',1,'kos',9.5,0.27763,0,2.92237,3.20,"
				+ "2.92237,3.20)");
		// Payments matching the header; the details dialog loads them last, so the tests wait for
		// "Kartica".
		Backend.update("INSERT INTO binkaso_p VALUES ('07','00090-26',1,'Gotovina',5,'2026-12-04 11:00:00','POS'),"
				+ "('07','00090-26',2,'Kartica',2.70,'2026-12-04 11:00:00','POS')");
		// Expense 00071-26: one line of ten items at 1.90, a total of 19, paid in cash.
		Backend.update("INSERT INTO izdatek (izda_pe, izda_stdo, izda_sklad, izda_ozna, izda_datd, izda_vpro, izda_part, izda_nazi_1,"
				+ " izda_nazi_2, izda_nasl, izda_ptts, izda_ptti, izda_idddv, izda_ddvz, izda_blag, izda_stpo, izda_rabo, izda_rabz, izda_davo1,"
				+ " izda_davz1, izda_davo2, izda_davz2, izda_skup, izda_skup2, izda_goto, izda_osta, izda_plas_1, izda_pznes_1, izda_datp_1)"
				+ " VALUES ('07','00071-26','01','AP','2026-12-06 09:00:00','132','00002','PEKARNA ZRNO S.P.','Jana Novak','Glavni trg 5',"
				+ "'2000','Maribor','SI32456789','ne','Demo',1,0,0,17.35160,1.64840,0,0,17.35160,19,19,0,'Gotovina',19,'2026-12-06 09:00:00')");
		Backend.update("INSERT INTO izdatek_a (pe, sifr_1, pozicija, sifr_2, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1, pcena_1,"
				+ " mpc1, znesek_1, znesek_2) VALUES ('07','00071-26',1,'1006','Kruh beli 500 g','01',10,'kos',9.5,1.64840,0,1.73516,1.90,"
				+ "17.35160,19)");
		Backend.update("INSERT INTO izdatek_p VALUES ('07','00071-26',1,'Gotovina',19,'2026-12-06 09:00:00','IZD')");
		// Only the first two closings should be listed; the second has a NULL warehouse. The third
		// is in warehouse 02 and the fourth ends in -25.
		Backend.update("INSERT INTO binkaso_z VALUES ('07','00005-26','2026-12-04 20:00:00','Demo',150,'2026-12-04 20:05:00','01'),"
				+ "('07','00006-26','2026-12-05 20:00:00','Blagajnik',80,'2026-12-05 20:05:00',NULL),"
				+ "('07','00007-26','2026-12-05 20:00:00','Drugo skladišče',1,NULL,'02'),('07','00008-25','2025-12-05 20:00:00','Lani',1,NULL,'01')");
		// Travel order with two legs of 76 km at 0.37, each 28.12, which gives 56.24.
		Backend.update("INSERT INTO potni_nalog VALUES ('07','00077-26','','A','Demo','Slovenska cesta 1','1000','Ljubljana','DEMO',"
				+ "'Sejem v Celju','2026-12-07 07:00:00','2026-12-07 17:00:00',56.24,0,56.24)");
		Backend.update("INSERT INTO potni_nalog_k VALUES ('00077-26','07',1,'LJUBLJANA','CELJE','SI',76,'km',0.37,28.12,'Sejem'),"
				+ "('00077-26','07',2,'CELJE','LJUBLJANA','SI',76,'km',0.37,28.12,'Sejem')");
	}

	// glavni zaslon, vnos pos prve kategorije (Soltetor); seznam je naložen, ko kaže stevilka
	private void seznam(int pos, String stevilka) {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Category 0 is the first tab; positions 0 to 3 map to receipts, expenses, closings and
		// travel orders in ContentFragment.
		a.onItemSelected(0, pos);
		// Lists load asynchronously, so the test waits until the given number appears in the view
		// tree.
		Seja.cakaj(() -> Seja.najdi(a.getWindow().getDecorView(), stevilka) != null);
	}

	private boolean vidno(String besedilo) {
		return Seja.najdi(a.getWindow().getDecorView(), besedilo) != null;
	}

	private View vrstica(String stevilka) {
		return Seja.vrstica(Seja.najdi(a.getWindow().getDecorView(), stevilka));
	}

	// tap na vrstico: okno s podrobnostmi, ko pride besedilo (plačila se naložijo zadnja)
	private Dialog podrobnosti(String stevilka, String besedilo) {
		vrstica(stevilka).performClick();
		Seja.cakaj(() -> Seja.dialog(besedilo) != null);
		return Seja.dialog(besedilo);
	}

	private Intent izpis() {
		// Waits for the print activity, then consumes it, so the next izpis call sees only later
		// starts.
		Seja.cakaj(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(PrintingActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String st(Object o) {
		// Drops trailing zeros so values compare as short text; for example, a stored -7.70
		// becomes "-7.7".
		return ((BigDecimal) o).stripTrailingZeros().toPlainString();
	}

	@Test
	public void prejemekSeznamInPodrobnosti() {
		seznam(0, "00090-26");
		assertTrue(vidno("GOSTILNA PRI LIPI") && vidno("7,70 €"));
		// The receipts in warehouse 02, with suffix -25 and numbered 00042-26 must not show.
		assertFalse(vidno("SKLADIŠČE DVA") || vidno("LANSKI KUPEC") || vidno("00042-26"));
		Dialog d = podrobnosti("00090-26", "Kartica");
		View v = d.getWindow().getDecorView();
		// The dialog shows quantities, prices and amounts with five decimals.
		for (String s : new String[] { "Kava espresso", "3.00000", "1.50000", "Čokoladna torta", "Gotovina", "5.00000", "2.70000",
				"e0e0e0e0-90" })
			assertNotNull(s, Seja.najdi(v, s));
		assertTrue(d.findViewById(R.id.btn_storno).isEnabled());
	}

	@Test
	public void prejemekPonovniIzpisKopije() throws Exception {
		// Collects the bytes sent to the printer with this name.
		ByteArrayOutputStream natisnjeno = Seja.tiskalnik("BlueTooth Printer");
		seznam(0, "00090-26");
		podrobnosti("00090-26", "Kartica").findViewById(R.id.btn_ponovniPrint).performClick();
		Intent i = izpis();
		// The copy label uses the number of rows in binkaso_kopije for this receipt after the
		// reprint.
		int kopij = Backend.query("SELECT * FROM binkaso_kopije WHERE bink_pe = '07' AND bink_stdo = '00090-26'").size();
		assertEquals("KOPIJA št. " + kopij, i.getStringExtra("kopija"));
		// The URL carries the same label, percent-encoded with %20 for spaces.
		assertTrue(i.getStringExtra("url").endsWith("&kopija=KOPIJA%20št.%20" + kopij));
		ActivityController<PrintingActivity> p = Robolectric.buildActivity(PrintingActivity.class, i).create();
		// Reports a successful load of the print page before the activity moves past create.
		shadowOf((WebView) p.get().findViewById(R.id.webView1)).performSuccessfulPageLoadClientCallbacks();
		p.start().postCreate(null).resume().visible();
		Seja.cakaj(() -> natisnjeno.toString().contains("KOPIJA"));
		// The bytes are decoded as CP1250 and runs of spaces collapsed, so padded columns compare
		// as single spaces.
		String natis = natisnjeno.toString("CP1250").replaceAll(" +", " ");
		// Receipt 00090 of unit 07 prints as "07-T1-90", with the copy label on the next line.
		assertTrue(natis, natis.contains("Račun št.: 07-T1-90\nKOPIJA št. " + kopij) && natis.contains("Kava espresso"));
		p.pause().stop().destroy();
	}

	@Test
	public void prejemekStorno() {
		seznam(0, "00090-26");
		Dialog r = Seja.razlogStorna(podrobnosti("00090-26", "Kartica"));
		((EditText) r.findViewById(R.id.et_razlogStornacije)).setText("Napačno zaračunano");
		r.findViewById(R.id.btn_StornoOK).performClick();
		Intent i = izpis();
		// The cancellation is a new receipt for the same customer with a negative total; the test
		// expects exactly one.
		List<Map<String, Object>> s = Backend.query("SELECT * FROM binkaso WHERE bink_pe = '07' AND bink_nazi_1 = 'GOSTILNA PRI LIPI'"
				+ " AND bink_skup2 < 0");
		assertEquals(1, s.size());
		String stevilka = (String) s.get(0).get("bink_stdo"), eor = (String) s.get(0).get("bink_eor");
		assertEquals("-7.7", st(s.get(0).get("bink_skup2")));
		assertEquals(eor, i.getStringExtra("eor"));
		// The tax record uses only the numeric part of the number; for example, "00093-26" becomes
		// "93".
		assertEquals(eor, Backend.query("SELECT eor FROM furs_racuni WHERE pe = '07' AND vrsta = 'POSSTORNO' AND stdo = ?",
				Integer.valueOf(stevilka.split("-")[0]).toString()).get(0).get("eor"));
		// Every line is negated: quantities 3 and 1 become -3 and -1, and payments 5 and 2.70
		// become -5 and -2.7.
		assertEquals("[-3, -1]", Backend.query("SELECT kolicina_1 FROM binkaso_a WHERE pe = '07' AND sifr_1 = ? ORDER BY pozicija",
				stevilka).stream().map(x -> st(x.get("kolicina_1"))).toList().toString());
		assertEquals("[-5, -2.7]", Backend.query("SELECT znesek_1 FROM binkaso_p WHERE pe = '07' AND sifr_1 = ? ORDER BY pozicija",
				stevilka).stream().map(x -> st(x.get("znesek_1"))).toList().toString());
		// The typed reason is logged against the original number; the newest entry is read first.
		assertEquals("Razlog: Napačno zaračunano", Backend.query("SELECT log_a3 FROM dnevnik WHERE log_pe = '07' AND log_a2 = "
				+ "'Storno: 00090-26' ORDER BY log_datl DESC").get(0).get("log_a3"));
	}

	@Test
	public void stornoBrezRazlogaInPonovniStorno() {
		seznam(0, "00090-26");
		Dialog d = podrobnosti("00090-26", "Kartica"), r = Seja.razlogStorna(d);
		r.findViewById(R.id.btn_StornoOK).performClick();
		// An empty reason is refused with a toast, and both dialogs stay open.
		assertEquals("Niste vnesli razloga za stornacijo računa!", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isShowing() && d.findViewById(R.id.btn_storno).isEnabled());
		// račun z negativnim plačilom (storno) se ne da stornirati še enkrat
		Backend.update("UPDATE binkaso_p SET znesek_1 = -5 WHERE pe = '07' AND sifr_1 = '00090-26' AND pozicija = 1");
		try {
			r.dismiss();
			d.dismiss();
			// The dialog reopens and waits for "-5.00000", so the changed payment is loaded before
			// the button is checked.
			assertFalse(podrobnosti("00090-26", "-5.00000").findViewById(R.id.btn_storno).isEnabled());
		} finally {
			// Puts the shared fixture back for the other tests.
			Backend.update("UPDATE binkaso_p SET znesek_1 = 5 WHERE pe = '07' AND sifr_1 = '00090-26' AND pozicija = 1");
		}
	}

	@Test
	public void izdatekPodrobnostiIzpisInStorno() {
		seznam(1, "00071-26");
		Dialog d = podrobnosti("00071-26", "Gotovina");
		assertNotNull(Seja.najdi(d.getWindow().getDecorView(), "Kruh beli 500 g"));
		d.findViewById(R.id.btn_ponovniPrint).performClick();
		Intent i = izpis();
		assertEquals("00071-26", i.getStringExtra("idRacun"));
		// Article lines are passed as text: the number and name, then quantity, price and amount
		// with five decimals.
		assertTrue(i.getStringExtra("artikli").startsWith("00071-26 - Kruh beli 500 g - ;10.00000;1.90000;17.35160"));
		Dialog r = Seja.razlogStorna(d);
		((EditText) r.findViewById(R.id.et_razlogStornacije)).setText("Vrnjeno blago");
		r.findViewById(R.id.btn_StornoOK).performClick();
		// The print after the cancellation carries the new document's number.
		String stevilka = izpis().getStringExtra("idRacun");
		Map<String, Object> s = Backend.query("SELECT * FROM izdatek WHERE izda_pe = '07' AND izda_stdo = ?", stevilka).get(0);
		// The cancelled expense keeps the partner and negates the total, the line quantity and the
		// payment.
		assertEquals("-19", st(s.get("izda_skup2")));
		assertEquals("PEKARNA ZRNO S.P.", s.get("izda_nazi_1"));
		assertEquals("-10", st(Backend.query("SELECT kolicina_1 FROM izdatek_a WHERE sifr_1 = ?", stevilka).get(0)
				.get("kolicina_1")));
		assertEquals("-19", st(Backend.query("SELECT znesek_1 FROM izdatek_p WHERE sifr_1 = ?", stevilka).get(0)
				.get("znesek_1")));
	}

	@Test
	public void zakljucki() {
		seznam(2, "00005-26");
		assertTrue(vidno("00006-26") && vidno("Blagajnik"));
		// The closings in warehouse 02, with suffix -25 and numbered 00001-26 must stay hidden.
		assertFalse(vidno("00007-26") || vidno("00008-25") || vidno("00001-26"));
	}

	@Test
	public void potniNalogPostavkeInBrisanje() {
		seznam(3, "00077-26");
		assertFalse(vidno("00002-26"));
		Dialog d = podrobnosti("00077-26", "CELJE");
		assertNotNull(Seja.najdi(d.getWindow().getDecorView(), "28.12000"));
		d.dismiss();
		View v = vrstica("00077-26");
		// A long press asks for confirmation in a dialog whose text holds the number and a
		// question mark.
		v.performLongClick();
		((AlertDialog) Seja.dialog("00077-26 ?")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion hides the row rather than reloading the list, so the test waits for GONE.
		Seja.cakaj(() -> v.getVisibility() == View.GONE);
		assertEquals("Potni nalog (00077-26) je bil izbrisan!", ShadowToast.getTextOfLatestToast());
		// Both the order and its legs are removed from the database.
		assertTrue(Backend.query("SELECT 1 FROM potni_nalog WHERE potni_stdo = '00077-26'").isEmpty());
		assertTrue(Backend.query("SELECT 1 FROM potni_nalog_k WHERE sifr_1 = '00077-26'").isEmpty());
	}
}
