/*
 * Drives two FURS flows through the UI against the local backend. The first seeds a receipt for PE
 * 08 straight into binkaso, binkaso_a and binkaso_p and cancels it from the MainActivity list. It
 * then checks the stored cancellation, the logged XML and its copy on external storage, and the
 * extras passed to PrintingActivity. The second registers a business premise from the Soltetor_2
 * menu, checks the furs_pp row and reads the premise back into a new dialog. Both tests start with
 * Seja.prijava and run in a landscape 1024×768 configuration.
 */
package ralmeto.nan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * J36: storno računa POS iz seznama POS prejemek pošlje davčni XML na FURS in shrani vrnjeni EOR; prijava
 * poslovnega prostora iz menija spletne blagajne.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DavcnoPotrjevanjeTest {

	@Test
	public void stornoPoslanNaFursInEorShranjen() throws Exception {
		Seja.prijava();
		RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0).edit().putString("pe", "08").commit();
		// The seeded receipt is 4 × 3.00 = 12.00 gross; at 22 % VAT that is base 9.83607 and tax
		// 2.16393, which the cancellation must negate.
		Backend.update("INSERT INTO binkaso (bink_pe, bink_stdo, bink_sklad, bink_ozna, bink_datd, bink_vpro, bink_nazi_1, bink_ddvz,"
				+ " bink_blag, bink_stpo, bink_rabo, bink_rabz, bink_davo1, bink_davz1, bink_davo2, bink_davz2, bink_skup, bink_skup2,"
				+ " bink_goto, bink_osta, bink_plas_1, bink_pznes_1, bink_datp_1) VALUES ('08','00095-26','01','AP','2026-12-10 10:00:00',"
				+ "'132','BISTRO OB RECI','ne','Demo',1,0,0,0,0,9.83607,2.16393,9.83607,12,12,0,'Gotovina',12,'2026-12-10 10:00:00')");
		Backend.update("INSERT INTO binkaso_a (pe, sifr_1, pozicija, sifr_2, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1,"
				+ " pcena_1, mpc1, znesek_1, znesek_2) VALUES ('08','00095-26',1,'1003','Pivo 0,5 l','01',4,'kos',22,2.16393,0,"
				+ "2.45902,3,9.83607,12)");
		Backend.update("INSERT INTO binkaso_p VALUES ('08','00095-26',1,'Gotovina',12,'2026-12-10 10:00:00','POS')");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Calls the selection handler with position 0 directly, then waits until the seeded number
		// shows in the window's view tree.
		a.onItemSelected(0, 0);
		Seja.cakaj(() -> Seja.najdi(a.getWindow().getDecorView(), "00095-26") != null);
		// The click goes to the view Seja.vrstica returns for the found text, and the test then
		// waits for a dialog showing Gotovina.
		Seja.vrstica(Seja.najdi(a.getWindow().getDecorView(), "00095-26")).performClick();
		Seja.cakaj(() -> Seja.dialog("Gotovina") != null);
		Dialog r = Seja.razlogStorna(Seja.dialog("Gotovina"));
		((EditText) r.findViewById(R.id.et_razlogStornacije)).setText("Test FURS");
		r.findViewById(R.id.btn_StornoOK).performClick();

		Seja.cakaj(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent izpis = shadowOf(a).getNextStartedActivity();
		assertEquals(PrintingActivity.class.getName(), izpis.getComponent().getClassName());
		String st = izpis.getStringExtra("idRacun");
		Map<String, Object> racun = Backend.query("SELECT * FROM binkaso WHERE bink_pe = '08' AND bink_stdo = ?", st).get(0);
		// furs_racuni stores the number's part before '-' as an int, e.g. '00095-26' gives '95'.
		Map<String, Object> furs = Backend.query("SELECT * FROM furs_racuni WHERE pe = '08' AND vrsta = 'POSSTORNO' AND stdo = ?",
				String.valueOf(Integer.parseInt(st.split("-")[0]))).get(0);
		// poslani XML je InvoiceRequest storna z negativnim zneskom in zaščitno oznako računa
		String xml = (String) furs.get("xml");
		// -12.00 and -2.16 are the gross amount and the 2.16393 VAT rounded to two places and
		// negated; ProtectedID must equal the ZOI stored on the cancellation row.
		for (String del : new String[] { "<fu:InvoiceAmount>-12.00</fu:InvoiceAmount>", "<fu:TaxAmount>-2.16</fu:TaxAmount>",
				"<fu:BusinessPremiseID>08</fu:BusinessPremiseID>", "<fu:ElectronicDeviceID>T1</fu:ElectronicDeviceID>",
				"<fu:ReferenceInvoice>", "<fu:ProtectedID>" + racun.get("bink_zoi") + "</fu:ProtectedID>" })
			assertTrue(del, xml.contains(del));
		// The same XML, trimmed, must also be written to nan/izhodniXML.xml on external storage.
		assertEquals(xml, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "nan/izhodniXML.xml")
				.toPath()), "UTF-8").trim());
		// EOR, ki ga vrne FURS, je zapisan k stornu in gre na izpis
		assertEquals(furs.get("eor"), racun.get("bink_eor"));
		assertEquals(furs.get("eor"), izpis.getStringExtra("eor"));
		assertEquals(racun.get("bink_qr"), izpis.getStringExtra("qrZOI"));
		// The cancellation row holds the negated total with five decimals.
		assertEquals("-12.00000", racun.get("bink_skup2").toString());
	}

	// okno prijave prostora, ko je seznam PE naložen (izbira PE v seznamu počisti polja)
	private static Dialog prijavaProstora(Soltetor_2 a) {
		shadowOf(a).clickMenuItem(R.id.prijavaPEFurs);
		Dialog d = ShadowDialog.getLatestDialog();
		// Waits for the PE spinner to fill, then idles one second so that the field clearing
		// caused by the list selection is done before the test types.
		Seja.cakaj(() -> ((Spinner) d.findViewById(R.id.sp_pe)).getCount() > 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return d;
	}

	private static void vnesi(Dialog d, int id, String besedilo) {
		((EditText) d.findViewById(id)).setText(besedilo);
	}

	@Test
	public void poslovniProstorPrijavljenInPrebran() throws Exception {
		Seja.prijava();
		Soltetor_2 a = Robolectric.buildActivity(Soltetor_2.class).setup().get();
		Dialog d = prijavaProstora(a);
		d.findViewById(R.id.radio0).performClick(); // nepremičen: s katastrskimi podatki in naslovom
		vnesi(d, R.id.et_katSt, "1720");
		vnesi(d, R.id.et_stStavbe, "15");
		vnesi(d, R.id.et_stOddelkaStavbe, "3");
		vnesi(d, R.id.et_naslov, "Slovenska cesta");
		vnesi(d, R.id.et_hisnaSt, "1");
		vnesi(d, R.id.et_skupnost, "Ljubljana");
		vnesi(d, R.id.et_mesto, "Ljubljana");
		vnesi(d, R.id.et_postnaSt, "1000");
		vnesi(d, R.id.et_veljavnost, "2026-12-17");
		// brez oznake prostora ga ne pošlje
		d.findViewById(R.id.btn_prijava).performClick();
		assertEquals("Izpolnite vse potrebne podatke!", ShadowToast.getTextOfLatestToast());
		// No row may reach furs_pp while a required field is empty.
		assertTrue(Backend.query("SELECT * FROM furs_pp").isEmpty());

		vnesi(d, R.id.et_idPP, "01");
		d.findViewById(R.id.btn_prijava).performClick();
		Seja.cakaj(() -> Seja.dialog("uspešno prijavljen") != null);
		Map<String, Object> pp = Backend.query("SELECT * FROM furs_pp WHERE oznaka = '01'").get(0);
		// All stored fields go into one string in order, so a failure shows them together.
		assertEquals("12345679 1720 15 3 Slovenska cesta 1 Ljubljana 1000 Ljubljana 2026-12-17", pp.get("davcna") + " "
				+ pp.get("kat_st") + " " + pp.get("st_stavbe") + " " + pp.get("st_dela") + " " + pp.get("ulica") + " "
				+ pp.get("hisna_st") + " " + pp.get("naselje") + " " + pp.get("ptt") + " " + pp.get("posta") + " " + pp.get("veljavnost"));

		// "Preveri" prebere s FURS podatke prostora, izbranega v seznamu PE
		Dialog znova = prijavaProstora(a);
		// Opening the menu again builds a new dialog, so the next check cannot pass on fields
		// typed into the first one.
		assertTrue(znova != d);
		znova.findViewById(R.id.btn_preveri).performClick();
		// The cadastral number reaches 1720 only after the read from FURS fills the new dialog.
		Seja.cakaj(() -> ((EditText) znova.findViewById(R.id.et_katSt)).getText().toString().equals("1720"));
		assertEquals("Slovenska cesta", ((EditText) znova.findViewById(R.id.et_naslov)).getText().toString());
	}
}
