/*
 * Robolectric tests drive DocumentActivity for offers in a landscape tablet configuration against
 * the backend database. Before each test the session is logged in, and two offer headers plus one
 * item line are seeded once; these rows stay in the database from one test to the next. namen
 * rebuilds the launch intent from the URLprogros list, odpri builds the activity and waits for the
 * seeded item, and vrstica maps a matched text view to its parent row. The tests browse between
 * offers and save a header, add, edit and delete an item line, and create a new document that is
 * then opened in a second editor and looked up in the offer list.
 */
package ralmeto.nan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J13-J15: urejevalnik dokumentov (DocumentActivity), odprt z namenom, kot ga sestavi "Uredi" v seznamu ponudb. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DokumentTest {

	@Before
	public void podatki() {
		// Seja.prijava runs before every query or insert in each test.
		Seja.prijava();
		// The seed is guarded by a lookup of the first offer number, so repeated runs against the
		// same database skip the inserts instead of adding duplicate rows; the second header and
		// the item are taken to exist whenever the first header does.
		if (!Backend.query("SELECT 1 FROM progros WHERE prog_stdo = '00050-26'").isEmpty())
			return;
		// Two offer headers: the first has totals that match its single item (net 24.59016 plus
		// tax 5.40984 gives the gross 30), and the second has zero totals and no items, so
		// browsing shows a different header.
		Backend.update("INSERT INTO progros (prog_vrsta, prog_pe, prog_stdo, prog_sklad, prog_ozna, prog_datd, prog_vpro, prog_ddob,"
				+ " prog_dnar, prog_nazi_1, prog_nasl, prog_ptts, prog_ptti, prog_idddv, prog_ddvz, prog_davo2, prog_davz2, prog_skup,"
				+ " prog_skup2, prog_nepl) VALUES ('PO','01','00050-26','01','A','2026-12-01 08:00:00','132','2026-12-10','2026-12-01',"
				+ "'VINOTEKA GROZD','Vinska cesta 2','9000','Murska Sobota','SI99119911','da',24.59016,5.40984,24.59016,30,30),"
				+ "('PO','01','00051-26','01','A','2026-12-02 08:00:00','112','2026-12-11','2026-12-02','GOSTIŠČE LIPA','Lipova ulica 1',"
				+ "'3320','Velenje','SI88228822','da',0,0,0,0,0)");
		// One item line for the first offer: quantity 20 at gross unit price 1.50 gives the line
		// total 30, which matches the gross total of its header.
		Backend.update("INSERT INTO progros_a (pe, sifr_1, pozicija, sifr_2, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1, brut,"
				+ " pcena_1, mpc1, znesek_1, znesek_2, vrsta) VALUES ('01','00050-26',1,'1001','Kava espresso','01',20,'kos',22,5.40984,0,"
				+ "1.22951,1.22951,1.50,24.59016,30,'PO')");
	}

	/** Namen, kot ga sestavi "Uredi" v Ponudba: vse ponudbe iz URLprogros f=1 in izbrana med njimi. */
	static Intent namen(String stdo) {
		// Fetches the same XML that the offer list loads with flag f=1, so the intent carries the
		// rows that the list would pass.
		String xml = new Downloader().getContent(RuntimeEnvironment.getApplication().getString(R.string.URLprogros) + "?&f=1&licenceID=L1");
		// currentType is stored as "Offer" before parsing, and returnContent below is given the
		// same type.
		new DataContainer(RuntimeEnvironment.getApplication()).saveString("currentType", "Offer");
		ArrayList<String> fields = new Parser().returnFields(xml);
		ArrayList<ArrayList<String>> data = new Parser().returnContent(xml, "Offer");
		// sel ends at the first row whose prog_stdo column contains stdo as a substring; if no row
		// matches, get runs past the end and throws IndexOutOfBoundsException.
		int sel = 0;
		while (!data.get(sel).get(fields.indexOf("prog_stdo")).contains(stdo))
			sel++;
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class);
		// The intent carries the selected number, its index and the row count, the captions and
		// field names, the selected row under "data", and every row again under data_0 to
		// data_(dataSize-1).
		launch.putExtra("profID", stdo);
		launch.putExtra("selected", sel);
		launch.putExtra("dataSize", data.size());
		launch.putStringArrayListExtra("captions", new Parser().returnCaptions(xml));
		launch.putStringArrayListExtra("fields", fields);
		launch.putStringArrayListExtra("data", data.get(sel));
		for (int i = 0; i < data.size(); i++)
			launch.putStringArrayListExtra("data_" + i, data.get(i));
		return launch;
	}

	static DocumentActivity odpri(String stdo) {
		// setup takes the activity through create, start and resume; the item table fills later,
		// so odpri returns only once the seeded item's text appears inside TableRowArticleList.
		DocumentActivity a = Robolectric.buildActivity(DocumentActivity.class, namen(stdo)).setup().get();
		Seja.cakaj(() -> Seja.najdi(a.findViewById(R.id.TableRowArticleList), "Kava espresso") != null);
		return a;
	}

	static View vrstica(View v, String besedilo) {
		// Returns the parent of the view that Seja.najdi gives for the text, which is the row the
		// tests click; a null result throws NullPointerException here.
		return (View) Seja.najdi(v, besedilo).getParent();
	}

	@Test
	public void brskanjeInShranjevanjeGlave() {
		// The header fields of the first offer come from the seeded row.
		DocumentActivity a = odpri("00050-26");
		EditText naziv = a.findViewById(R.id.ET_title);
		assertEquals("VINOTEKA GROZD", naziv.getText().toString());
		// The gross total 30 is shown with a decimal comma and two decimals.
		assertEquals("30,00", ((EditText) a.findViewById(R.id.ET_sumIncTax)).getText().toString());
		// drug dokument iz levega seznama
		vrstica(a.findViewById(R.id.listFragment), "00051-26").performClick();
		// Clicking the second offer's row in listFragment reloads the header, so the test waits
		// for the new title before reading other fields.
		Seja.cakaj(() -> naziv.getText().toString().equals("GOSTIŠČE LIPA"));
		assertEquals("00051-26", ((EditText) a.findViewById(R.id.ET_invoiceNum)).getText().toString());
		naziv.setText("GOSTIŠČE LIPA D.O.O.");
		((EditText) a.findViewById(R.id.ET_address)).setText("Lipova ulica 3");
		((EditText) a.findViewById(R.id.ET_invoicePayDays)).setText("30");
		((EditText) a.findViewById(R.id.ET_invoicePayDate)).setText("31.12.2026");
		// The test waits for the save toast before querying, so the database read comes after the
		// save.
		a.findViewById(R.id.BTN_saveChanges).performClick();
		Seja.cakaj(() -> "Podatki so shranjeni.".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> d = Backend.query("SELECT * FROM progros WHERE prog_vrsta = 'PO' AND prog_stdo = '00051-26'").get(0);
		// Seven columns are joined: the edited title and address, the unchanged warehouse,
		// prog_vpro and prog_ddob from the seed, 30 payment days, and the due date, typed as
		// day.month.year and expected back in year-month-day order.
		assertEquals("GOSTIŠČE LIPA D.O.O.|Lipova ulica 3|01|112|2026-12-11|30|2026-12-31",
				d.get("prog_nazi_1") + "|" + d.get("prog_nasl") + "|" + d.get("prog_sklad") + "|" + d.get("prog_vpro") + "|" + d.get("prog_ddob")
						+ "|" + d.get("prog_rokp") + "|" + d.get("prog_datz"));
	}

	@Test
	public void dodajUrediIzbrisiPostavko() {
		DocumentActivity a = odpri("00050-26");
		// Item rows and their texts are searched over the whole window rather than one table.
		View zaslon = a.getWindow().getDecorView();
		a.findViewById(R.id.BTN_addItem).performClick();
		// The add dialog is found by its title text.
		Seja.cakaj(() -> Seja.dialog("Dodaj artikel") != null);
		AlertDialog d = (AlertDialog) Seja.dialog("Dodaj artikel");
		AutoCompleteTextView sifra = d.findViewById(R.id.ET_id);
		// šifra, ki je ni med artikli
		sifra.setText("9999");
		// IME_ACTION_DONE on the code field runs the article lookup: the unknown code gives a
		// toast starting with the not-found message, and 1003 fills the name field.
		sifra.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Artikel ne obstaja!"));
		sifra.setText("1003");
		sifra.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Pivo 0,5 l", ((EditText) d.findViewById(R.id.ET_title2)).getText().toString());
		((EditText) d.findViewById(R.id.ET_quantity)).setText("4");
		// The positive button stores the line; the test then waits for the new row text.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Seja.cakaj(() -> Seja.najdi(zaslon, "Pivo 0,5 l") != null);
		String sql = "SELECT kolicina_1 FROM progros_a WHERE vrsta = 'PO' AND sifr_1 = '00050-26' AND sifr_2 = '1003'";
		// The backend returns quantities with five decimals, so 4 reads back as 4.00000.
		assertEquals("[{kolicina_1=4.00000}]", Backend.query(sql).toString());
		assertEquals("42,0", ((EditText) a.findViewById(R.id.ET_sumIncTax)).getText().toString()); // 20 × 1,50 + 4 × 3,00

		// Clicking the new row opens the edit dialog, which shows the stored quantity with two
		// decimals and a comma.
		vrstica(zaslon, "Pivo 0,5 l").performClick();
		Seja.cakaj(() -> Seja.dialog("Shrani artikel") != null);
		d = (AlertDialog) Seja.dialog("Shrani artikel");
		assertEquals("4,00", ((EditText) d.findViewById(R.id.ET_quantity)).getText().toString());
		((EditText) d.findViewById(R.id.ET_quantity)).setText("6");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both the update toast and the row text "6,00 kos" (quantity and unit) must appear before
		// the database is checked.
		Seja.cakaj(() -> "Artikel je posodobljen.".equals(ShadowToast.getTextOfLatestToast()) && Seja.najdi(zaslon, "6,00 kos") != null);
		assertEquals("[{kolicina_1=6.00000}]", Backend.query(sql).toString());

		View v = vrstica(zaslon, "Pivo 0,5 l");
		// A long click raises the delete question, and its positive button removes the line.
		v.performLongClick();
		((AlertDialog) Seja.dialog("Ali izbrišem artikel?")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deleted row is hidden with GONE rather than removed, so the test keeps the view v
		// taken before the long click.
		Seja.cakaj(() -> v.getVisibility() == View.GONE);
		assertTrue(Backend.query(sql).isEmpty());
		// Only the seeded espresso line remains for the first offer, so the count is 1.
		assertEquals(1, Backend.query("SELECT 1 FROM progros_a WHERE vrsta = 'PO' AND sifr_1 = '00050-26'").size());
	}

	@Test
	public void novDokument() {
		DocumentActivity a = odpri("00050-26");
		// BTN_new opens the number dialog; its number field is filled after the dialog appears,
		// hence the wait for five digits followed by -26.
		a.findViewById(R.id.BTN_new).performClick();
		AlertDialog d = (AlertDialog) Seja.dialog("Številka");
		EditText st = d.findViewById(R.id.ET_invoiceNum);
		Seja.cakaj(() -> st.getText().toString().matches("\\d{5}-26"));
		String stevilka = st.getText().toString();
		Spinner skladisce = d.findViewById(R.id.SP_warehouse);
		// The dialog's warehouse spinner joins code and name with " | ", and the test waits until
		// the first warehouse is selected.
		Seja.cakaj(() -> "01 | Glavno skladišče".equals(skladisce.getSelectedItem()));
		((EditText) d.findViewById(R.id.ET_title)).setText("KMETIJA PRI HRASTU");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the started intent queued, so getNextStartedActivity can
		// still take it below.
		Seja.cakaj(() -> shadowOf(a).peekNextStartedActivity() != null);
		Map<String, Object> g = Backend.query("SELECT * FROM progros WHERE prog_vrsta = 'PO' AND prog_stdo = ?", stevilka).get(0);
		// The stored title and warehouse code are checked together as one string separated by a
		// space.
		assertEquals("KMETIJA PRI HRASTU 01", g.get("prog_nazi_1") + " " + g.get("prog_sklad"));
		// nov dokument se odpre v urejevalniku s svojim skladiščem
		DocumentActivity b = Robolectric.buildActivity(DocumentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The second editor b is built from the started intent; its warehouse spinner holds bare
		// codes such as "01", unlike the dialog spinner.
		assertEquals(stevilka, ((EditText) b.findViewById(R.id.ET_invoiceNum)).getText().toString());
		assertEquals("KMETIJA PRI HRASTU", ((EditText) b.findViewById(R.id.ET_title)).getText().toString());
		assertEquals("01", ((Spinner) b.findViewById(R.id.SP_warehouse)).getSelectedItem());
		// in je v seznamu ponudb (PE in skladišče prijave)
		PoslovniPodatkiTest.odpri(1, 0, stevilka);
	}
}
