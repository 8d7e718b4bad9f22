/*
 * Drives the two "new record" forms on the main screen through Robolectric. nov logs in, opens a
 * list from the menu, waits for the given button text and clicks the linKlik action row. Each test
 * then waits for the form dialog by a caption it contains. The partner test first seeds the
 * register tables so its search button can fill the form from a tax number, while the member test
 * types every field itself. Both press the save button and check the rows written through Backend.
 */
package ralmeto.nan;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J22 nov poslovni partner iz poslovnega registra, J24 nov član; oba z gumbom "NOV …" nad seznamom. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ObrazciTest {

	/** Glavni zaslon, seznam (kategorija, vnos) in dotik gumba "NOV …" v vrstici z dejanji. */
	static MainActivity nov(int kategorija, int vnos, String gumb) {
		Seja.prijava();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.onItemSelected(kategorija, vnos);
		// The button text is only a readiness signal: the click below goes to the linKlik row, so
		// waiting makes sure the list for this menu entry has been drawn before the row is
		// clicked.
		Seja.cakaj(() -> Seja.najdi(a.getWindow().getDecorView(), gumb) != null);
		a.getWindow().getDecorView().findViewById(R.id.linKlik).performClick();
		return a;
	}

	static String besedilo(Dialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	@Test
	public void novPartnerIzRegistraZRacunom() {
		Backend.update("INSERT INTO register VALUES ('91827364','ZIDARSTVO OPEKA D.O.O.','Opekarska ulica 3, 4000 Kranj','true')");
		Backend.update("INSERT INTO register_trr VALUES ('91827364','07000-0000123456','Gorenjska banka d.d.','2019-04-01')");
		nov(3, 1, "NOV PARTNER");
		Seja.cakaj(() -> Seja.dialog("Išči") != null);
		Dialog d = Seja.dialog("Išči");
		// The partner code field is filled only after the dialog appears, so the test waits for a
		// five-digit value and keeps it; every later query is keyed by this code and not by a
		// fixed one.
		Seja.cakaj(() -> besedilo(d, R.id.et_sifraPP).matches("\\d{5}"));
		String sifra = besedilo(d, R.id.et_sifraPP);
		// iskanje brez davčne številke in naziva
		d.findViewById(R.id.btn_iskanjePartnerja).performClick();
		// With both tax number and name empty, the search is refused with this toast.
		assertEquals("Najprej vpišite davčno številko ali naziv!", ShadowToast.getTextOfLatestToast());

		((EditText) d.findViewById(R.id.et_davcnaPP)).setText("SI91827364");
		// The register stores the eight digits '91827364', but the search is given the tax number
		// with its SI prefix.
		d.findViewById(R.id.btn_iskanjePartnerja).performClick();
		Seja.cakaj(() -> besedilo(d, R.id.et_naziPP).equals("ZIDARSTVO OPEKA D.O.O."));
		// The expected values show the transformations: the register address is split into street,
		// postal number and town, and the dashed account number becomes an SI IBAN. The bank name
		// is shortened and upper-cased with a BIC added, and the opening date is turned into
		// day.month.year.
		assertEquals("Opekarska ulica 3|4000|Kranj|SI56070000000123456|GORENJSKA BANKA|GORESI2XXXX|01.04.2019",
				String.join("|", besedilo(d, R.id.et_naslovPP), besedilo(d, R.id.et_postnaStPP), besedilo(d, R.id.et_postaPP),
						besedilo(d, R.id.et_iban), besedilo(d, R.id.et_banka), besedilo(d, R.id.et_bic),
						besedilo(d, R.id.et_datumOdprtja)));
		d.findViewById(R.id.btn_dodajPartnerja).performClick();
		// The test waits for both conditions, so the partner_iban row is checked only once it
		// exists and the dialog has closed.
		Seja.cakaj(() -> !d.isShowing() && Backend.query("SELECT 1 FROM partner_iban WHERE sifr = ?", sifra).size() == 1);
		assertEquals("[{part_sifr=" + sifra + ", part_nazi_1=ZIDARSTVO OPEKA D.O.O., part_nazi_2=, part_nasl=Opekarska ulica 3, "
				+ "part_ptts=4000, part_ptti=Kranj, part_idddv=SI91827364, part_ddvz=da}]",
				Backend.query("SELECT * FROM partner WHERE part_sifr = ?", sifra).toString());
		Map<String, Object> trr = Backend.query("SELECT * FROM partner_iban WHERE sifr = ?", sifra).get(0);
		// eracun and status are expected as 'da' even though this test never sets them in the
		// form.
		assertEquals("SI56070000000123456 GORESI2XXXX da da", trr.get("iban") + " " + trr.get("bic") + " " + trr.get("eracun")
				+ " " + trr.get("status"));
	}

	@Test
	public void novClan() {
		// Entry (3, 2) opens the member form, which is recognised by its "Počisti" button text.
		nov(3, 2, "NOV ČLAN");
		Seja.cakaj(() -> Seja.dialog("Počisti") != null);
		Dialog d = Seja.dialog("Počisti");
		// polja and vnos are parallel arrays: the same index pairs a field with its typed value,
		// so adding a field needs an entry in both.
		int[] polja = { R.id.et_clanPriimek, R.id.et_clanIme, R.id.et_datRojstva, R.id.et_davcna, R.id.et_naslovStalni,
				R.id.et_postaStalni, R.id.et_krajStalni, R.id.et_drzavaStalni, R.id.et_datumOd, R.id.et_datumDo, R.id.et_sola };
		String[] vnos = { "Novak Petrič", "Špela", "07.05.2003", "19283746", "Gosposka ulica 7", "2000", "Maribor", "Slovenija",
				"01.10.2026", "30.09.2027", "Univerza v Mariboru" };
		for (int i = 0; i < polja.length; i++)
			((EditText) d.findViewById(polja[i])).setText(vnos[i]);
		((Spinner) d.findViewById(R.id.sp_spol)).setSelection(1);
		// Position 1 of the gender spinner is expected to be saved as 'Ž'.
		d.findViewById(R.id.btn_dodajPartnerja).performClick();
		Seja.cakaj(() -> !d.isShowing());
		assertEquals("Nov član je dodan!", ShadowToast.getTextOfLatestToast());
		// The typed tax number 19283746 is stored with an SI prefix, which is why the lookup uses
		// 'SI19283746'.
		List<Map<String, Object>> c = Backend.query("SELECT * FROM clani WHERE clani_davcna = 'SI19283746'");
		assertEquals(1, c.size());
		// Besides the typed values, the saved row carries values that were never entered: status
		// 'študent', ozna 'A' and pe '01'.
		assertEquals("Novak Petrič|Špela|Ž|07.05.2003|Gosposka ulica 7|Maribor|Univerza v Mariboru|študent|A|01",
				String.join("|", List.of("clani_priimek", "clani_ime", "clani_spol", "clani_datr", "clani_nasl", "clani_ptti",
						"clani_sola", "clani_status", "clani_ozna", "clani_pe").stream().map(k -> (String) c.get(0).get(k)).toList()));
	}
}
