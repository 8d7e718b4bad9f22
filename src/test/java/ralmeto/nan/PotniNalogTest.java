/*
 * Drives the new travel order form end to end under Robolectric on a landscape tablet
 * configuration, with Geocoder replaced by a shadow that returns one fixed address. The first test
 * sets a GPS last known location and opens the form from the main screen. It checks the proposed
 * number, the default employee and the geocoded address, enters a leg in both directions and
 * saves. It then reads the stored rows back through Backend.query and reopens the order from the
 * number picker. The second test selects a year with no orders and checks that a leg can still be
 * saved. Both share database state with the backend, so the expected number is computed from a
 * query, not fixed.
 */
package ralmeto.nan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J10: nov potni nalog z gumbom "NOV POTNI NALOG" nad seznamom potnih stroškov, shranjen in znova naložen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi", shadows = PotniNalogTest.Naslovi.class)
public class PotniNalogTest {

	/** Obratno geokodiranje naprave (Robolectric ga nima): naslov za koordinate. */
	@Implements(Geocoder.class)
	public static class Naslovi {
		/**
		 * Ignores the coordinates and the limit, so any location resolves to this address; the
		 * form is expected to show it uppercased and split into street, postal code and town.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(new Locale("sl"));
			a.setAddressLine(0, "Trubarjeva cesta 5");
			a.setAddressLine(1, "1000 Ljubljana");
			a.setPostalCode("1000");
			return List.of(a);
		}
	}

	/**
	 * Reads the current text of an EditText by view id; used both in assertions and as wait
	 * conditions.
	 */
	static String besedilo(NovPotniNalog a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void nalogZDvemaPotemaShranjenInNalozen() {
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(46.0511);
		gps.setLongitude(14.5051);
		gps.setTime(System.currentTimeMillis());
		// Seeding the GPS provider's last known location lets the form fill the address without a
		// live fix.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		MainActivity m = ObrazciTest.nov(0, 3, "NOV POTNI NALOG");
		// The query must return a non-null maximum, so the shared database needs at least one
		// order for unit 01 ending in -26.
		String zadnja = (String) Backend.query("SELECT MAX(potni_stdo) s FROM potni_nalog WHERE potni_pe = '01' AND potni_stdo LIKE '%-26'")
				.get(0).get("s");
		// For example a maximum of 00041-26 splits to 41, plus one gives 42, and is formatted back
		// as 00042-26.
		String stevilka = String.format("%05d-26", Integer.parseInt(zadnja.split("-")[0]) + 1);
		Seja.cakaj(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(NovPotniNalog.class.getName(), i.getComponent().getClassName());
		NovPotniNalog a = Robolectric.buildActivity(NovPotniNalog.class, i).setup().get();
		Spinner zaposleni = a.findViewById(R.id.spinner_zaposleni);
		AutoCompleteTextView od = a.findViewById(R.id.et_odhod), dO = a.findViewById(R.id.et_prihod);
		// The number, the employee list and the place suggestions arrive asynchronously, so all
		// three must be present before the first assertion.
		Seja.cakaj(() -> besedilo(a, R.id.et_sifra).length() > 0 && zaposleni.getCount() > 0 && od.getAdapter() != null);
		assertEquals(stevilka, besedilo(a, R.id.et_sifra));
		assertEquals("Blagajnik", zaposleni.getSelectedItem());
		// trenutni naslov: MyLocation po izteku čakanja vzame zadnjo znano lego
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		assertEquals("TRUBARJEVA CESTA 5|1000|LJUBLJANA",
				besedilo(a, R.id.et_naslov) + "|" + besedilo(a, R.id.et_postnast) + "|" + besedilo(a, R.id.et_posta));

		((EditText) a.findViewById(R.id.et_enota)).setText("km");
		((EditText) a.findViewById(R.id.et_cena)).setText("0.37");
		od.setText("Ljubljana");
		dO.setText("Celje");
		dO.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Pressing done on the destination fills the quantity as 61.3, without two decimals, so it
		// is cleared before the explicit calculation below.
		Seja.cakaj(() -> besedilo(a, R.id.et_kolicina).equals("61.3"));
		((EditText) a.findViewById(R.id.et_kolicina)).setText("");
		a.findViewById(R.id.btn_izracun).performClick(); // razdalja iz Distance Matrix
		Seja.cakaj(() -> besedilo(a, R.id.et_kolicina).equals("61.30"));
		// The amount is quantity times price: 61.30 × 0.37 = 22.681, shown as 22.68.
		assertEquals("22.68", besedilo(a, R.id.et_znesek));
		// pot brez opisa
		a.findViewById(R.id.btn_dodajPot).performClick();
		// A leg is refused with this toast while the description is empty.
		assertEquals("Prosimo vnesite manjkajoče podatke.", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_opis)).setText("Sestanek");
		a.findViewById(R.id.btn_obeSmeri).performClick();
		// Both directions add the leg and its reverse, so the total is 2 × 22.68 = 45.36, and the
		// map shows the reverse route.
		assertEquals("45.36 €", besedilo(a, R.id.et_skupaj));
		assertEquals("https://www.google.com/maps/dir/Celje/Ljubljana",
				shadowOf((WebView) a.findViewById(R.id.www_zemljevid)).getLastLoadedUrl());
		a.findViewById(R.id.btn_shraniPotni).performClick();
		Seja.cakaj(() -> "Potni nalog je bil uspešno shranjen.".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> n = Backend.query("SELECT * FROM potni_nalog WHERE potni_pe = '01' AND potni_stdo = ?", stevilka).get(0);
		// The stored order keeps the employee, the geocoded street, the description and the total
		// with five decimals, and the legs store place names uppercased.
		assertEquals("Blagajnik|TRUBARJEVA CESTA 5|Sestanek|45.36000|AP", n.get("potni_nazi_1") + "|" + n.get("potni_nasl") + "|"
				+ n.get("potni_opis") + "|" + n.get("potni_znesek") + "|" + n.get("potni_ozna"));
		assertEquals("[LJUBLJANA-CELJE 61.30000, CELJE-LJUBLJANA 61.30000]", Backend.query("SELECT * FROM potni_nalog_k WHERE"
				+ " pe = '01' AND sifr_1 = ? ORDER BY pozicija", stevilka).stream().map(k -> k.get("kraj_od") + "-" + k.get("kraj_do")
				+ " " + k.get("kolicina_1")).toList().toString());

		// po shranjevanju prazen obrazec z naslednjo številko; dotik številke ponudi starejše naloge
		EditText sifra = a.findViewById(R.id.et_sifra);
		// Saving resets the form, so the number changes and the leg list is emptied.
		Seja.cakaj(() -> sifra.length() > 0 && !sifra.getText().toString().equals(stevilka));
		assertEquals(0, ((android.widget.LinearLayout) a.findViewById(R.id.lin_lay_data2)).getChildCount());
		shadowOf(a).setCurrentFocus(sifra);
		sifra.performClick();
		AlertDialog izbira = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 of the picker list is expected to hold the order just saved.
		assertEquals(stevilka, izbira.getListView().getAdapter().getItem(1));
		shadowOf(izbira.getListView()).performItemClick(1);
		// Waiting for a CELJE entry in the leg list ensures the reload finished before the number,
		// total and the two leg rows are checked.
		Seja.cakaj(() -> Seja.najdi(a.findViewById(R.id.lin_lay_data2), "CELJE") != null);
		assertEquals(stevilka + "|45.36 €", besedilo(a, R.id.et_sifra) + "|" + besedilo(a, R.id.et_skupaj));
		assertEquals(2, ((android.widget.LinearLayout) a.findViewById(R.id.lin_lay_data2)).getChildCount());
	}

	@Test
	public void letoBrezNalogov() {
		MainActivity m = ObrazciTest.nov(0, 3, "NOV POTNI NALOG");
		// izbrano leto še nima potnih nalogov: strežnik ne vrne nobene vrstice
		m.getSharedPreferences("app_preferences", 0).edit().putString("selYear_full", "2031").commit();
		Seja.cakaj(() -> shadowOf(m).peekNextStartedActivity() != null);
		NovPotniNalog a = Robolectric.buildActivity(NovPotniNalog.class, shadowOf(m).getNextStartedActivity()).setup().get();
		Spinner zaposleni = a.findViewById(R.id.spinner_zaposleni);
		Seja.cakaj(() -> zaposleni.getCount() > 0 && ((AutoCompleteTextView) a.findViewById(R.id.et_odhod)).getAdapter() != null);
		// With no orders in that year the number field stays empty instead of holding a derived
		// value.
		assertEquals("", besedilo(a, R.id.et_sifra));
		// obrazec ostane uporaben: pot se doda in nalog shrani
		((EditText) a.findViewById(R.id.et_enota)).setText("km");
		((EditText) a.findViewById(R.id.et_cena)).setText("0.37");
		((EditText) a.findViewById(R.id.et_odhod)).setText("Kranj");
		((EditText) a.findViewById(R.id.et_prihod)).setText("Bled");
		((EditText) a.findViewById(R.id.et_kolicina)).setText("30");
		((EditText) a.findViewById(R.id.et_opis)).setText("Obisk stranke");
		// The quantity is typed directly here, so no calculation is needed before the leg is added
		// and the order saved.
		a.findViewById(R.id.btn_dodajPot).performClick();
		a.findViewById(R.id.btn_shraniPotni).performClick();
		Seja.cakaj(() -> "Potni nalog je bil uspešno shranjen.".equals(ShadowToast.getTextOfLatestToast()));
		// The names typed in mixed case are matched uppercased, as in the first test.
		assertEquals(1, Backend.query("SELECT * FROM potni_nalog_k WHERE kraj_od = 'KRANJ' AND kraj_do = 'BLED'").size());
	}
}
