/*
 * Covers the main-screen lists for orders, receipts, items, partners, members and customers, and
 * their edit forms. odpri logs in, opens a menu entry and waits for a text inside the header2 list
 * container. klikni clicks the row containing a text, and iskanje walks the view tree to the
 * SearchView in the action menu. Seeded rows use numbers, codes and surnames that the @After
 * method deletes. The tests check search filtering, loading the next customer page by a swipe, and
 * saving edited partners and members.
 */
package ralmeto.nan;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Seznami z glavnega zaslona (naročila, prevzemi, artikli, partnerji, člani, kupci) in njihovi obrazci. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PoslovniPodatkiTest {

	/** Glavni zaslon z odprtim vnosom menija, ko seznam pokaže besedilo. */
	static MainActivity odpri(int kategorija, int vnos, String vidno) {
		Seja.prijava();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.onItemSelected(kategorija, vnos);
		// Looking only inside header2 keeps matches from texts elsewhere on the screen.
		Seja.cakaj(() -> Seja.najdi(seznam(a), vidno) != null);
		return a;
	}

	/**
	 * The lists are drawn into header2, so every lookup in these tests starts there.
	 */
	static View seznam(MainActivity a) {
		return a.findViewById(R.id.header2);
	}

	/** Klik na vrstico seznama, ki kaže besedilo. */
	static void klikni(MainActivity a, String besedilo) {
		Seja.vrstica(Seja.najdi(seznam(a), besedilo)).performClick();
	}

	static SearchView iskanje(View v) {
		// The SearchView is reached through the ActionMenuView's menu item, not as one of its
		// child views.
		if (v instanceof ActionMenuView)
			return (SearchView) ((ActionMenuView) v).getMenu().findItem(R.id.action_search).getActionView();
		// Depth-first search that returns the first SearchView found; iskanje runs twice on the
		// matching child, and null comes back when no action menu is in the tree.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (iskanje(((ViewGroup) v).getChildAt(i)) != null)
				return iskanje(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@After
	public void pocisti() {
		Backend.update("DELETE FROM narocilo WHERE naro_stdo IN ('00901-26', '00902-26')");
		Backend.update("DELETE FROM prevzem WHERE nabd_stdo IN ('00901-26', '00902-26')");
		Backend.update("DELETE FROM artikli WHERE arti_sifr IN ('9101', '9102')");
		Backend.update("DELETE FROM partner WHERE part_sifr LIKE '091%'");
		Backend.update("DELETE FROM partner_iban WHERE sifr LIKE '091%'");
		// Members are removed by surname, because the seeded rows are inserted without a code.
		Backend.update("DELETE FROM clani WHERE clani_priimek IN ('Testna', 'Drugi')");
		Backend.update("DELETE FROM kupci WHERE kupci_sifr LIKE 'K91%'");
	}

	@Test
	public void seznamiInIskanje() {
		Backend.update("INSERT INTO narocilo (naro_pe, naro_stdo, naro_sklad, naro_datd, naro_nazi_1) VALUES "
				+ "('01', '00901-26', '01', '2026-12-01 10:00:00', 'ZELENJAVA ROK'), ('01', '00902-26', '01', '2026-12-01 11:00:00', 'SADJE ANA')");
		Backend.update("INSERT INTO prevzem VALUES ('00901-26', '01', '2026-12-01 08:00:00', 'DOBAVITELJ ENA', 'SI11111111', 10),"
				+ " ('00902-26', '01', '2026-12-02 08:00:00', 'DOBAVITELJ DVA', 'SI22222222', 20)");
		Backend.update("INSERT INTO artikli (arti_sifr, arti_nazi, arti_ean, arti_mpc1) VALUES ('9101', 'Testni kruh', '', 2), ('9102', 'Testno mleko', '', 1)");
		Backend.update("INSERT INTO partner (part_sifr, part_nazi_1, part_nasl, part_idddv) VALUES ('09101', 'ZELENI VRT D.O.O.', 'Vrtna 1', 'SI1'), ('09102', 'MODRI VAL D.O.O.', 'Obala 2', 'SI2')");
		Backend.update("INSERT INTO clani (clani_ime, clani_priimek, clani_do) VALUES ('Lea', 'Testna', '31.12.2026'), ('Bor', 'Drugi', '31.12.2026')");
		Backend.update("INSERT INTO kupci VALUES ('K9101', 'Rok Testni', '1', '', 'Pot 1', '1000', 'Ljubljana'), ('K9102', 'Bor Drugi', '2', '', 'Pot 2', '1000', 'Ljubljana')");
		// kategorija, vnos, iskani niz, vrstica, ki ostane, vrstica, ki izgine
		String[][] seznami = { { "2", "0", "ROK", "ZELENJAVA ROK", "SADJE ANA" }, { "2", "1", "ENA", "00901-26", "00902-26" },
				{ "3", "1", "ZELENI", "ZELENI VRT", "MODRI VAL" }, { "3", "2", "Testna", "Testna", "Drugi" },
				{ "3", "3", "Rok", "Rok Testni", "Bor Drugi" }, { "3", "0", "kruh", "Testni kruh", "Testno mleko" } };
		// Each seznami row holds category, entry, query, the row that must stay and the row that
		// must vanish. Both rows are awaited before searching, so a vanished row proves the
		// filter. The test starts from entry (3, 4), which shows no data.
		MainActivity a = odpri(3, 4, "Šifranti Ni na voljo.");
		for (String[] s : seznami) {
			a.onItemSelected(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
			Seja.cakaj(() -> Seja.najdi(seznam(a), s[3]) != null && Seja.najdi(seznam(a), s[4]) != null);
			iskanje(a.getWindow().getDecorView()).setQuery(s[2], true);
			// The test waits for the dropped row to disappear and then asserts that the kept row
			// is still there.
			Seja.cakaj(() -> Seja.najdi(seznam(a), s[4]) == null);
			assertNotNull(s[2], Seja.najdi(seznam(a), s[3]));
		}
		// artikel se odpre v obrazcu postavke
		klikni(a, "Testni kruh");
		// Clicking an item row opens the "Uredi artikel" item dialog.
		assertNotNull(Seja.dialog("Uredi artikel"));
	}

	@Test
	public void kupciNaslednjaStran() {
		// 2 kupca iz začetnih podatkov in 25 novih: na drugi strani (po 20) je Kupec 19 do Kupec 25
		for (int i = 1; i <= 25; i++)
			Backend.update("INSERT INTO kupci VALUES (?, ?, '', '', 'Pot 1', '1000', 'Ljubljana')",
					String.format("K91%02d", i), String.format("Kupec %02d", i));
		// With 20 per page, 2 base customers plus Kupec 01 to 18 fill the first page, so Kupec 19
		// is still absent.
		MainActivity a = odpri(3, 3, "Kupec 18");
		assertNull(Seja.najdi(seznam(a), "Kupec 19"));
		ScrollView sv = (ScrollView) a.findViewById(R.id.contentScrollview);
		// The list must be taller than the scroll view before scrolling to its bottom makes sense.
		Seja.cakaj(() -> seznam(a).getMeasuredHeight() > sv.getHeight());
		// Scrolling to content height minus viewport height puts the view at the end of the list.
		sv.scrollTo(0, seznam(a).getMeasuredHeight() - sv.getHeight());
		// en poteg s prstom navzgor na koncu seznama naloži samo naslednjo stran
		for (int y = 0, akcija = MotionEvent.ACTION_DOWN; y <= 300; y += 100, akcija = MotionEvent.ACTION_MOVE)
			sv.dispatchTouchEvent(MotionEvent.obtain(0, y, akcija, 100, 400 - y, 0));
		// The page counts as loaded only when its last customer is shown and no ProgressDialog is
		// still visible.
		Seja.cakaj(() -> Seja.najdi(seznam(a), "Kupec 25") != null && ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertNotNull(Seja.najdi(seznam(a), "Kupec 19"));
		// The base customer Janez Kranjc is still listed, so the next page was appended and did
		// not replace the first.
		assertNotNull(Seja.najdi(seznam(a), "Janez Kranjc"));
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.niPodatkov).getVisibility());
	}

	@Test
	public void urejenPartnerJeShranjen() {
		Backend.update("INSERT INTO partner VALUES ('09103', 'ZIDAR D.O.O.', '', 'Stara cesta 1', '1000', 'Ljubljana', 'SI99887766', 'da')");
		Backend.update("INSERT INTO partner_iban VALUES ('09103', 'NOVA LB D.D.', 'SI56021000099998888', 'LJBASI2X', 'SI', '01.02.2020', NULL, 'da', 'da', 'SI99887766')");
		MainActivity a = odpri(3, 1, "ZIDAR D.O.O.");
		klikni(a, "ZIDAR D.O.O.");
		Seja.cakaj(() -> Seja.dialog("Stara cesta 1") != null);
		Dialog d = Seja.dialog("Stara cesta 1");
		// računi partnerja pridejo zadnji, za njimi ni več odgovorov
		Seja.cakaj(() -> ((EditText) d.findViewById(R.id.et_iban)).getText().toString().equals("SI56021000099998888"));
		// The form keeps code 09103, so saving updates this partner; the check below confirms
		// there is still only one row with this name.
		assertEquals("09103", ((EditText) d.findViewById(R.id.et_sifraPP)).getText().toString());
		((EditText) d.findViewById(R.id.et_naslovPP)).setText("Nova cesta 5");
		d.findViewById(R.id.btn_dodajPartnerja).performClick();
		// The bank-data toast is awaited before checking the partner row.
		Seja.cakaj(() -> "Bančni podatki partnerja so dodani!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isShowing());
		assertEquals("Nova cesta 5", Backend.query("SELECT part_nasl FROM partner WHERE part_sifr = '09103'").get(0).get("part_nasl"));
		assertEquals(1, Backend.query("SELECT * FROM partner WHERE part_nazi_1 = 'ZIDAR D.O.O.'").size());
	}

	@Test
	public void clanIzSeznamaSeShrani() {
		Backend.update("INSERT INTO clani (clani_ime, clani_priimek, clani_spol, clani_davcna, clani_sola, clani_status) VALUES "
				+ "('Lea', 'Testna', 'Ženski', '12121212', 'Gimnazija', 'dijak')");
		MainActivity a = odpri(3, 2, "Testna");
		klikni(a, "Testna");
		Seja.cakaj(() -> Seja.dialog("Gimnazija") != null);
		Dialog d = Seja.dialog("Gimnazija");
		assertEquals("Lea", ((EditText) d.findViewById(R.id.et_clanIme)).getText().toString());
		// The status spinner shows the stored value 'dijak'.
		assertEquals("dijak", ((Spinner) d.findViewById(R.id.sp_status)).getSelectedItem().toString());
		((EditText) d.findViewById(R.id.et_sola)).setText("Fakulteta");
		((EditText) d.findViewById(R.id.et_naslovStalni)).setText("Kos & Co");
		d.findViewById(R.id.btn_dodajPartnerja).performClick();
		Seja.cakaj(() -> !d.isShowing());
		assertEquals("Nov član je dodan!", ShadowToast.getTextOfLatestToast());
		// The stored tax number '12121212' comes back with an SI prefix after saving.
		assertEquals(1, Backend.query("SELECT * FROM clani WHERE clani_priimek = 'Testna' AND clani_sola = 'Fakulteta'"
				+ " AND clani_ime = 'Lea' AND clani_status = 'dijak' AND clani_davcna = 'SI12121212'").size());
		// znak & v naslovu ne odreže vrednosti
		assertEquals("Kos & Co", Backend.query("SELECT clani_nasl FROM clani WHERE clani_sola = 'Fakulteta'").get(0).get("clani_nasl"));
	}
}
