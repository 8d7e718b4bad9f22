/*
 * Robolectric tests cover orders reached from the main screen: viewing, reprinting and deleting an
 * order with a required reason, entering a new order with a discount, and resending one that the
 * server first rejected. Each test inserts its own partner, categories, articles or order rows,
 * and pocisti removes them after every test by their fixed keys. novoNarocilo seeds the data,
 * opens the order list through PoslovniPodatkiTest.odpri and starts the order entry activity, and
 * izberi picks an article from the suggestions. da confirms a question dialog and idles the main
 * looper.
 */
package ralmeto.nan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TabHost;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Naročila z glavnega zaslona: seznam, podrobnosti, ponovni izpis, storno in novo naročilo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class NarocilaTest {

	@After
	public void pocisti() {
		// Item rows are deleted first because the subquery finds order numbers through the headers
		// that the next statement removes.
		Backend.update("DELETE FROM narocilo_a WHERE sifr_1 IN (SELECT naro_stdo FROM narocilo WHERE naro_part = '09301') OR sifr_1 = '00911-26'");
		Backend.update("DELETE FROM narocilo WHERE naro_part = '09301' OR naro_stdo = '00911-26'");
		// Log rows are matched by the order number at the end of log_a2.
		Backend.update("DELETE FROM dnevnik WHERE log_a2 LIKE '%00911-26'");
		Backend.update("DELETE FROM partner WHERE part_sifr = '09301'");
		// Categories from row_id 9300 upward and articles with codes starting with 93 belong to
		// these tests.
		Backend.update("DELETE FROM kategorije WHERE row_id >= 9300");
		Backend.update("DELETE FROM artikli WHERE arti_sifr LIKE '93%'");
	}

	/** Klik na potrditev vprašanja; poslušalec gumba teče na glavni zanki. */
	static void da(String vprasanje) {
		((AlertDialog) Seja.dialog(vprasanje)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void podrobnostiPonovniIzpisInStorno() {
		// The header gross 10 is the sum of the two line totals below, 4 + 6; net 8.19672 plus tax
		// 1.80328 also gives 10.
		Backend.update("INSERT INTO narocilo (naro_pe, naro_stdo, naro_sklad, naro_ozna, naro_datd, naro_part, naro_nazi_1, naro_blag,"
				+ " naro_referent, naro_stpo, naro_davo2, naro_davz2, naro_skup, naro_skup2) VALUES ('01', '00911-26', '01', 'A',"
				+ " '2026-12-12 09:30:00', '09301', 'GOSTILNA PRI LIPI', 'demo', 'DEMO', 2, 8.19672, 1.80328, 8.19672, 10)");
		Backend.update("INSERT INTO narocilo_a (pe, sifr_1, pozicija, sifr_2, nazi_1, sklad, kolicina_1, davo, rabat_1, mpc1, znesek_1,"
				+ " znesek_2, opis) VALUES ('01', '00911-26', 1, '9301', 'Sok jabolko', '01', 2, 22, 0, 2, 3.27869, 4, ''),"
				+ " ('01', '00911-26', 2, '9302', 'Voda gazirana', '01', 5, 22, 0, 1.2, 4.91803, 6, '')");
		// Opens tab 2, item 0, passing the buyer name that the list should show, and clicks that
		// row.
		MainActivity a = PoslovniPodatkiTest.odpri(2, 0, "GOSTILNA PRI LIPI");
		PoslovniPodatkiTest.klikni(a, "GOSTILNA PRI LIPI");
		// The details dialog is found by the name of one of its items.
		Seja.cakaj(() -> Seja.dialog("Voda gazirana") != null);
		Dialog d = Seja.dialog("Voda gazirana");

		// Reprint starts PrintingActivity with the order number, a URL for the receipt, and the
		// items as semicolon-separated values, such as quantity 2.00000 and net 3.27869 for the
		// juice.
		d.findViewById(R.id.btn_ponovniPrint).performClick();
		Seja.cakaj(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent izpis = shadowOf(a).getNextStartedActivity();
		assertEquals(PrintingActivity.class.getName(), izpis.getComponent().getClassName());
		assertEquals("00911-26", izpis.getStringExtra("idRacun"));
		assertTrue(izpis.getStringExtra("artikli"), izpis.getStringExtra("artikli").contains("Sok jabolko - ;2.00000;2.00000;3.27869"));
		assertTrue(izpis.getStringExtra("url").contains("/posRacun?") && izpis.getStringExtra("url").contains("idRacun=00911-26"));

		// Seja.razlogStorna returns the dialog that asks for a reason.
		Dialog razlog = Seja.razlogStorna(d);
		// brez razloga se naročilo ne izbriše
		razlog.findViewById(R.id.btn_StornoOK).performClick();
		// An empty reason gives a toast and deletes nothing; once a reason is typed, the header
		// and both items are removed.
		assertEquals("Niste vnesli razloga za brisanje naročila!", ShadowToast.getTextOfLatestToast());
		((EditText) razlog.findViewById(R.id.et_razlogStornacije)).setText("kupec si je premislil");
		razlog.findViewById(R.id.btn_StornoOK).performClick();
		Seja.cakaj(() -> "Naročilo št. 00911-26 je bilo izbrisano.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Backend.query("SELECT * FROM narocilo WHERE naro_stdo = '00911-26'").isEmpty());
		assertTrue(Backend.query("SELECT * FROM narocilo_a WHERE sifr_1 = '00911-26'").isEmpty());
	}

	/** "NOVO NAROČILO" nad seznamom naročil odpre vnos naročila; ta je nared, ko so artikli in partnerji naloženi. */
	static Narocila novoNarocilo() {
		// The partner and articles use keys that pocisti deletes.
		Backend.update("INSERT INTO partner (part_sifr, part_nazi_1) VALUES ('09301', 'GOSTILNA PRI LIPI')");
		// The third value links the two child categories to row 9300, which serves as their
		// parent.
		Backend.update("INSERT INTO kategorije VALUES (9300, 'Pijače', 0), (9301, 'Sokovi', 9300), (9302, 'Vode', 9300)");
		Backend.update("INSERT INTO artikli (arti_sifr, arti_nazi, arti_kategorija, arti_davo, arti_mpc1, arti_pce1) VALUES"
				+ " ('9301', 'Sok jabolko', 'Sokovi', 22, 2.44, 2), ('9302', 'Voda gazirana', 'Vode', 22, 1.22, 1)");
		// The order list is found by its column caption, and the linKlik above it starts Narocila.
		MainActivity a = PoslovniPodatkiTest.odpri(2, 0, "datum/čas naročila");
		a.getWindow().getDecorView().findViewById(R.id.linKlik).performClick();
		Seja.cakaj(() -> shadowOf(a).peekNextStartedActivity() != null);
		Narocila n = Robolectric.buildActivity(Narocila.class, shadowOf(a).getNextStartedActivity()).setup().get();
		AutoCompleteTextView narocnik = n.findViewById(R.id.et_narocnik);
		// Entry is ready when vsebina is visible and the buyer field has an adapter.
		Seja.cakaj(() -> n.findViewById(R.id.vsebina).getVisibility() == View.VISIBLE && narocnik.getAdapter() != null);
		// Sets the buyer to the suggestion starting with [09301]; if several match, the last one
		// wins, and if none match, the field stays empty.
		for (int i = 0; i < narocnik.getAdapter().getCount(); i++)
			if (narocnik.getAdapter().getItem(i).toString().startsWith("[09301]"))
				narocnik.setText(narocnik.getAdapter().getItem(i).toString());
		return n;
	}

	/** Izbira artikla s seznama predlogov (kot dotik predloga). */
	static void izberi(Narocila n, String sifra) {
		AutoCompleteTextView artikel = n.findViewById(R.id.et_artikel);
		Seja.cakaj(() -> artikel.getAdapter().getCount() > 0);
		ListAdapter predlogi = artikel.getAdapter();
		// Only suggestions starting with the code followed by " |" match; the item click listener
		// is called directly with null parent and view and with i as both position and id, as a
		// tap would do.
		for (int i = 0; i < predlogi.getCount(); i++)
			if (predlogi.getItem(i).toString().startsWith(sifra + " |"))
				artikel.getOnItemClickListener().onItemClick(null, null, i, i);
	}

	@Test
	public void novoNarociloZRabatom() {
		Narocila n = novoNarocilo();
		// po kategoriji: nadkategorija v izbirniku, podkategorija v zavihku
		((CheckBox) n.findViewById(R.id.cb_vertikalno)).setChecked(true);
		// Vertical mode shows the parent category in the spinner and its children as tabs.
		Spinner kategorije = n.findViewById(R.id.sp_kategorije);
		for (int i = 0; i < kategorije.getCount(); i++)
			if (kategorije.getItemAtPosition(i).equals("Pijače"))
				kategorije.setSelection(i);
		TabHost zavihki = n.findViewById(android.R.id.tabhost);
		// The tab is set inside the condition because the Sokovi tab appears only after the
		// category loads, so a single attempt could miss it.
		Seja.cakaj(() -> {
			zavihki.setCurrentTabByTag("Sokovi");
			return "Sokovi".equals(zavihki.getCurrentTabTag());
		});
		AutoCompleteTextView artikel = n.findViewById(R.id.et_artikel);
		// Only the juice belongs to Sokovi.
		assertEquals(1, artikel.getAdapter().getCount());
		((EditText) n.findViewById(R.id.et_kolicina)).setText("2");
		izberi(n, "9301");
		((EditText) n.findViewById(R.id.et_rabat)).setText("10");
		// Price after a 10 discount: 2.44 × 0.9 = 2.196, shown as 2.20.
		assertEquals("2.20", ((EditText) n.findViewById(R.id.et_cena)).getText().toString());
		((EditText) n.findViewById(R.id.et_opomba)).setText("hladno");
		n.findViewById(R.id.btn_dodaj).performClick();
		// z iskanjem med vsemi artikli
		((EditText) n.findViewById(R.id.et_rabat)).setText("0");
		// The discount was reset to 0 above, so the water is added at full price.
		zavihki.setCurrentTabByTag("Vsi artikli");
		artikel.requestFocus();
		artikel.setText("Voda");
		Seja.cakaj(() -> artikel.getAdapter().getCount() == 1);
		izberi(n, "9302");
		n.findViewById(R.id.btn_dodaj).performClick();
		// pomotoma dodan artikel se izbriše brez vprašanja in ne šteje v znesek
		izberi(n, "9302");
		// This third add makes the duplicate row index 2, whose delete button removes it without a
		// question.
		n.findViewById(R.id.btn_dodaj).performClick();
		((LinearLayout) n.findViewById(R.id.artikli_narocila)).getChildAt(2).findViewById(R.id.btn_brisi).performClick();
		((EditText) n.findViewById(R.id.et_opombaNarocilo)).setText("Dostava v petek");

		// Finishing asks a question containing "oddati naročilo", which da confirms.
		n.findViewById(R.id.btn_zakljuci).performClick();
		ShadowLooper.idleMainLooper();
		da("oddati naročilo");
		Seja.cakaj(() -> "Naročilo je bilo uspešno zaključeno.".equals(ShadowToast.getTextOfLatestToast()));
		// After success the item list is emptied.
		assertEquals(0, ((LinearLayout) n.findViewById(R.id.artikli_narocila)).getChildCount());
		List<Map<String, Object>> glava = Backend.query("SELECT * FROM narocilo WHERE naro_part = '09301'");
		assertEquals(1, glava.size());
		assertEquals("Dostava v petek", glava.get(0).get("naro_opombe"));
		// Juice 2 × 2.20 = 4.40 plus water 1 × 1.22 = 5.62; the discount is 2 × 2.44 − 4.40 =
		// 0.48.
		assertEquals(0, new BigDecimal("5.62").compareTo((BigDecimal) glava.get(0).get("naro_skup2")));
		assertEquals(0, new BigDecimal("0.48").compareTo((BigDecimal) glava.get(0).get("naro_rabz")));
		List<Map<String, Object>> postavke = Backend.query("SELECT sifr_2, kolicina_1, rabat_1, znesek_2, opis FROM narocilo_a"
				+ " WHERE sifr_1 = ? ORDER BY pozicija", glava.get(0).get("naro_stdo"));
		// The juice keeps its note, and the water line has quantity 1 and an empty note.
		assertEquals("[{sifr_2=9301, kolicina_1=2.00000, rabat_1=10.00000, znesek_2=4.40000, opis=hladno},"
				+ " {sifr_2=9302, kolicina_1=1.00000, rabat_1=0.00000, znesek_2=1.22000, opis=}]", postavke.toString());
	}

	@Test
	public void neposlanoNarociloSePonovnoPoslje() {
		Narocila n = novoNarocilo();
		izberi(n, "9302");
		n.findViewById(R.id.btn_dodaj).performClick();
		// strežnik zavrne prijavo: naročilo ostane neposlano
		Backend.update("UPDATE sys_pass SET pass_pass_1 = 'drugo' WHERE pass_usrn_1 = 'demo'");
		try {
			n.findViewById(R.id.btn_zakljuci).performClick();
			ShadowLooper.idleMainLooper();
			da("oddati naročilo");
			// The niPovezave toast appears and no header is stored.
			Seja.cakaj(() -> n.getString(R.string.niPovezave).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Backend.update("UPDATE sys_pass SET pass_pass_1 = 'demo' WHERE pass_usrn_1 = 'demo'");
		}
		assertTrue(Backend.query("SELECT * FROM narocilo WHERE naro_part = '09301'").isEmpty());
		// The resend button asks the same question; after confirming, one 9302 line is stored
		// under the partner's order.
		n.findViewById(R.id.btn_ponovnoShraniNarocilo).performClick();
		ShadowLooper.idleMainLooper();
		da("oddati naročilo");
		Seja.cakaj(() -> "Naročilo je bilo uspešno zaključeno.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Backend.query("SELECT * FROM narocilo_a a JOIN narocilo n ON n.naro_stdo = a.sifr_1 AND n.naro_pe = a.pe"
				+ " WHERE n.naro_part = '09301' AND a.sifr_2 = '9302'").size());
	}
}
