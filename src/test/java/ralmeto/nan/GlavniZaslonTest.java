/*
 * Robolectric tests cover the main screen from login onward, with the backend started before each
 * test. glavni logs in, confirms the company, unit, year and warehouse dialog once all four
 * spinners have entries, and builds MainActivity from the intent that LoginActivity starts; most
 * tests begin there. besedila flattens the text of every TextView in a view tree into one string
 * for contains checks, meni finds the action bar menu, and odpri selects a tab and clicks an item
 * in TitlesFragment. The tests check tabs and stored selections, logout, the phone layout, the
 * list type behind each item, paging and search, theme and font size, the shake alarm, and the
 * help and about screens.
 */
package ralmeto.nan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Glavni zaslon od zagona programa: prijava, izbira podjetja, meni in seznami, nastavitve, alarm, pomoč. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class GlavniZaslonTest {

	@Before
	public void streznik() {
		// backend.Backend.start runs before each test; the login and list requests in these tests
		// go to it.
		backend.Backend.start();
	}

	/**
	 * Depth-first walk: each TextView adds its text and a newline, each ViewGroup recurses into
	 * its children in order, so the result follows layout order and also includes views that are
	 * not visible.
	 */
	static String besedila(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(besedila(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static LoginActivity prijava(String geslo) {
		// Username and licence are fixed and only the password varies, so prijava("napacno") gives
		// a rejected login for the same user.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.password)).setText(geslo);
		((EditText) login.findViewById(R.id.licenceID)).setText("L-1");
		login.findViewById(R.id.btn_saveLogin).performClick();
		return login;
	}

	/** Prijava in izbira podjetja, PE, leta in skladišča, kot ob zagonu; vrne zagnano MainActivity. */
	static ActivityController<MainActivity> glavni() throws Exception {
		LoginActivity login = prijava("demo");
		// The confirm button is pressed only after each of the four spinners has at least one
		// entry; pressing earlier could confirm an empty selection.
		Seja.cakaj(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && ((Spinner) d.findViewById(R.id.spinnerSelCompany)).getCount() > 0
					&& ((Spinner) d.findViewById(R.id.SpinnerSelPE)).getCount() > 0
					&& ((Spinner) d.findViewById(R.id.SpinnerSelYear)).getCount() > 0
					&& ((Spinner) d.findViewById(R.id.SpinnerSelWH)).getCount() > 0;
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click, after which LoginActivity is
		// finishing and has started MainActivity.
		ShadowLooper.idleMainLooper();
		assertTrue(login.isFinishing());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		// The controller is returned rather than the activity because temaInVelikostPisave needs
		// c.get() to return the recreated activity.
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Meni v action baru. */
	static Menu meni(View v) {
		// Depth-first search for the first ActionMenuView; the loop stops as soon as a child
		// yields a menu, and null is returned if the tree has none.
		if (v instanceof ActionMenuView)
			return ((ActionMenuView) v).getMenu();
		Menu m = null;
		for (int i = 0; m == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			m = meni(((ViewGroup) v).getChildAt(i));
		return m;
	}

	static void odpri(MainActivity main, int kategorija, int vnos) {
		// kategorija is a tab index and vnos a position in the TitlesFragment list; the looper is
		// idled after the tab switch so the list shows that tab's entries before the click.
		main.getActionBar().getTabAt(kategorija).select();
		TitlesFragment t = (TitlesFragment) main.getFragmentManager().findFragmentById(R.id.titles_frag);
		ShadowLooper.idleMainLooper();
		shadowOf(t.getListView()).performItemClick(vnos);
	}

	@Test
	public void prijavaIzbiraPodjetjaInMeni() throws Exception {
		MainActivity main = glavni().get();
		assertEquals("RALMETO D.O.O.", main.getActionBar().getSubtitle());
		String zaslon = besedila(main.getWindow().getDecorView());
		for (String s : new String[] { "Soltetor", "Ixbelix", "Galterel", "Poslovni podatki", "Davčno poslovanje",
				"POS prejemek", "Potni stroški" })
			assertTrue(s, zaslon.contains(s));
		// Selecting tab 3 must bring the partner entry into the window text.
		main.getActionBar().getTabAt(3).select();
		ShadowLooper.idleMainLooper();
		assertTrue(besedila(main.getWindow().getDecorView()).contains("Partnerji"));
		// izbira je v nastavitvah, ki jih berejo seznami in tiskanje
		DataContainer dc = new DataContainer(main);
		// The values chosen in the startup dialog are stored in DataContainer.
		assertEquals("01", dc.getString("pe"));
		assertEquals("2026", dc.getString("selYear_full"));
		assertEquals("01", dc.getString("selWH"));
		// selComp_fullData is pipe-separated, and field 1 holds the company name.
		assertTrue(dc.getString("selComp_fullData").split("\\|")[1].contains("RALMETO D.O.O."));
		assertEquals("L-1", dc.getString("licence"));

		// odjava (Up) vrne na prijavo z zadnjimi podatki
		shadowOf(main).clickMenuItem(android.R.id.home);
		// Up (android.R.id.home) finishes main and starts LoginActivity, which shows the last
		// username.
		assertTrue(main.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("demo", ((EditText) login.findViewById(R.id.username)).getText().toString());
	}

	// na telefonu je na glavnem zaslonu le meni; vnos odpre ContentActivity s seznamom s strežnika
	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void naTelefonuVnosOdpreContentActivity() throws Exception {
		MainActivity main = glavni().get();
		// The phone layout has no content_frag, so a list item starts ContentActivity instead of
		// filling a pane.
		assertNull(main.getFragmentManager().findFragmentById(R.id.content_frag));
		odpri(main, 3, 1);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), i.getComponent().getClassName());
		ContentActivity ca = Robolectric.buildActivity(ContentActivity.class, i).setup().get();
		View vsebina = ca.getWindow().getDecorView();
		Seja.cakaj(() -> besedila(vsebina).contains("PEKARNA ZRNO S.P.") && besedila(vsebina).contains("SI21345678"));
		// iskanje in "NOV POS" v action baru ContentActivity
		Menu m = meni(vsebina);
		((SearchView) m.findItem(R.id.action_search).getActionView()).setQuery("PEKARNA", true);
		// setQuery with submit true filters the list: one partner must disappear while the
		// matching one stays.
		Seja.cakaj(() -> !besedila(vsebina).contains("KOVINAR D.O.O.") && besedila(vsebina).contains("PEKARNA ZRNO S.P."));
		// The action view of the NOV POS item contains linKlik, and clicking it starts Soltetor_2.
		m.findItem(R.id.pos_soltetor).getActionView().findViewById(R.id.linKlik).performClick();
		assertEquals(Soltetor_2.class.getName(), shadowOf(ca).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void vsakVnosOdpreSvojSeznam() throws Exception {
		MainActivity main = glavni().get();
		// seznam, ki ga odpre vnos (currentType), ali obvestilo, da vsebina še ni na voljo (null)
		String[][] tipi = { { "pos_prejemek", "pos_izdatek", "zakljucek", "potni_strosek" },
				{ "izdani_racun", "izdani_racun", "izdani_racun", null, null, null }, { "narocilo", "prevzem", null, null },
				{ "ArticleList", "partnerji", "clani", "kupci", null }, { "prejeti_racun", "izdani_racun", null } };
		View vsebina = main.getFragmentManager().findFragmentById(R.id.content_frag).getView();
		DataContainer dc = new DataContainer(main);
		// Each row of tipi is a tab index and each entry an item position in that tab; a type name
		// is the expected currentType, and null means the pane must show the niNaVoljo text; for
		// example, tipi[3][0] expects ArticleList for the first item of tab 3.
		for (int k = 0; k < tipi.length; k++)
			for (int v = 0; v < tipi[k].length; v++) {
				// currentType is cleared and header3 emptied before each item, so a value or
				// notice left by the previous item cannot make the check pass.
				dc.saveString("currentType", "");
				((ViewGroup) vsebina.findViewById(R.id.header3)).removeAllViews();
				odpri(main, k, v);
				// The failure message names the item as the tab title followed by a slash and the
				// position.
				String vnos = main.getActionBar().getTabAt(k).getText() + "/" + v;
				if (tipi[k][v] != null)
					assertEquals(vnos, tipi[k][v], dc.getString("currentType"));
				else
					assertTrue(vnos, besedila(vsebina).contains(main.getString(R.string.niNaVoljo).trim()));
			}
	}

	@Test
	public void napacnoGeslo() throws Exception {
		LoginActivity login = prijava("napacno");
		String sporocilo = login.getString(R.string.toastLoginUnsuccessfull);
		Seja.cakaj(() -> sporocilo.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void seznamIskanjeInNaslednjaStran() throws Exception {
		// Inserts 20 receipts numbered 00100-26 to 00119-26 (%05d of 100+i), enough that the first
		// page does not reach the older number 00041-26.
		for (int i = 0; i < 20; i++)
			backend.Backend.update("INSERT INTO binkaso (bink_pe, bink_stdo, bink_sklad, bink_ozna, bink_datd, bink_nazi_1,"
					+ " bink_blag, bink_skup, bink_skup2) VALUES ('01', ?, '01', 'AP', '2026-12-10 10:00:00', 'KUPEC', 'Demo', 1, 1.22)",
					String.format("%05d-26", 100 + i));
		// The finally block runs even when an assertion fails, so the inserted rows are removed
		// before other tests run.
		try {
			MainActivity main = glavni().get();
			odpri(main, 0, 0);
			View seznam = main.getFragmentManager().findFragmentById(R.id.content_frag).getView();
			Seja.cakaj(() -> besedila(seznam).contains("00119-26"));
			String prva = besedila(seznam);
			assertTrue(prva.contains("00100-26") && !prva.contains("00041-26"));

			// na koncu seznama naslednja stran
			ScrollView sv = (ScrollView) seznam.findViewById(R.id.contentScrollview);
			View vsebina = seznam.findViewById(R.id.header2);
			// Scrolling is only possible once the content is taller than the ScrollView; the
			// target, content height minus view height, is the bottom of the list.
			Seja.cakaj(() -> vsebina.getMeasuredHeight() > sv.getHeight());
			sv.scrollTo(0, vsebina.getMeasuredHeight() - sv.getHeight());
			// poteg s prstom navzgor
			for (int y = 0, akcija = MotionEvent.ACTION_DOWN; y <= 300; y += 100, akcija = MotionEvent.ACTION_MOVE)
				sv.dispatchTouchEvent(MotionEvent.obtain(0, y, akcija, 100, 400 - y, 0));
			// The drag above sends four events at y 0, 100, 200 and 300, one ACTION_DOWN and then
			// ACTION_MOVE, with the touch point going from 400 up to 100; at the list's end this
			// must bring in the next page with 00041-26.
			Seja.cakaj(() -> besedila(seznam).contains("00041-26"));

			// iskanje v action baru
			SearchView iskanje = (SearchView) meni(main.getWindow().getDecorView()).findItem(R.id.action_search).getActionView();
			iskanje.setQuery("KOVINAR", true);
			// The search keeps 00042-26 and drops the inserted receipts and 00041-26.
			Seja.cakaj(() -> !besedila(seznam).contains("00119-26") && besedila(seznam).contains("00042-26"));
			assertFalse(besedila(seznam).contains("00041-26"));

			// iskanje v seznamu POS izdatek
			backend.Backend.update("INSERT INTO izdatek (izda_pe, izda_stdo, izda_sklad, izda_datd, izda_nazi_1, izda_skup2) VALUES"
					+ " ('01', '00002-26', '01', '2026-12-06 09:00:00', 'KOVINAR D.O.O.', 5)");
			// The search view stays in the action bar when item 1 of tab 0 opens, and setting the
			// query again filters that expense list.
			odpri(main, 0, 1);
			View izdatki = main.getFragmentManager().findFragmentById(R.id.content_frag).getView();
			Seja.cakaj(() -> besedila(izdatki).contains("MLEKARNA DOLINA D.D.") && besedila(izdatki).contains("00002-26"));
			iskanje.setQuery("KOVINAR", true);
			Seja.cakaj(() -> !besedila(izdatki).contains("MLEKARNA DOLINA D.D."));
			assertTrue(besedila(izdatki).contains("00002-26"));
		} finally {
			// Deletes the receipts by the buyer name and the expense row by the number inserted
			// above.
			backend.Backend.update("DELETE FROM binkaso WHERE bink_nazi_1 = 'KUPEC'");
			backend.Backend.update("DELETE FROM izdatek WHERE izda_stdo = '00002-26'");
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void temaInVelikostPisave() throws Exception {
		ActivityController<MainActivity> c = glavni();
		MainActivity main = c.get();
		// Toggling the theme recreates the activity; after idling, the controller returns the new
		// instance.
		shadowOf(main).clickMenuItem(R.id.menu_toggleTheme);
		ShadowLooper.idleMainLooper();
		// nova aktivnost je v temni temi: temno ozadje okna
		assertTrue(c.get() != main);
		View okno = c.get().getWindow().getDecorView();
		// Drawing the decor view into a bitmap needs NATIVE graphics mode; the pixel 5 px in from
		// the bottom-right corner must have luminance below 0.2, so the window background is dark.
		Bitmap slika = Bitmap.createBitmap(okno.getWidth(), okno.getHeight(), Bitmap.Config.ARGB_8888);
		okno.draw(new Canvas(slika));
		assertTrue(Color.luminance(slika.getPixel(okno.getWidth() - 5, okno.getHeight() - 5)) < 0.2f);
		// mThemeId holds the resource id of the dark style.
		assertEquals(R.style.AppTheme_Dark, new DataContainer(main).getInt("mThemeId"));

		shadowOf(c.get()).clickMenuItem(R.id.menu_SelectFontSize);
		Dialog d = ShadowDialog.getLatestDialog();
		// buttonL stores fontsize_L, truncated to int, as globalFont and closes the dialog.
		d.findViewById(R.id.buttonL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals((int) main.getResources().getDimension(R.dimen.fontsize_L), new DataContainer(main).getInt("globalFont"));
		assertFalse(d.isShowing());
	}

	@Test
	public void alarmObTresenju() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before glavni builds MainActivity, so the sensor already
		// exists while the activity is created.
		Sensor pospeskomer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(pospeskomer);
		// MediaInfo(1000, 0) gives every source a duration of 1000 ms and no preparation delay in
		// ShadowMediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(vir -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity main = glavni().get();

		// vklop alarma v meniju z geslom prijavljenega uporabnika
		shadowOf(main).clickMenuItem(R.id.action_alarm);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_geslo)).setText("demo");
		// With the logged-in user's password, the button sets the alarm flag in app_preferences.
		d.findViewById(R.id.btn_izklop).performClick();
		assertTrue(main.getSharedPreferences("app_preferences", 0).getBoolean("alarm", false));

		// tresenje sproži alarm, ki ga ustavi le geslo
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pospeskomer)
				.setValues(new float[] { 30, 30, 30 }).build());
		// The event sent above carries 30 on each axis and goes to every registered listener; the
		// alarm dialog it raises is then the latest dialog.
		Dialog alarm = ShadowDialog.getLatestDialog();
		// The alarm must be a new, showing, non-cancelable dialog; a wrong password keeps it open
		// with a toast, and the right one closes it.
		assertTrue(alarm != d && alarm.isShowing() && !shadowOf(alarm).isCancelable());
		((EditText) alarm.findViewById(R.id.et_geslo)).setText("1");
		alarm.findViewById(R.id.btn_izklop).performClick();
		assertEquals(main.getString(R.string.alarmaktiviran_napacnoGeslo), ShadowToast.getTextOfLatestToast());
		assertTrue(alarm.isShowing());
		((EditText) alarm.findViewById(R.id.et_geslo)).setText("demo");
		alarm.findViewById(R.id.btn_izklop).performClick();
		assertFalse(alarm.isShowing());
	}

	@Test
	public void pomocInVizitka() throws Exception {
		MainActivity main = glavni().get();
		shadowOf(main).clickMenuItem(R.id.action_help);
		Intent i = shadowOf(main).getNextStartedActivity();
		Help help = Robolectric.buildActivity(Help.class, i).setup().get();
		// The help activity loads its page into webViewHelp, and the last loaded URL is compared.
		assertEquals("https://docs.example/help/", shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl());

		shadowOf(main).clickMenuItem(R.id.action_vizitka);
		AlertDialog vizitka = ShadowAlertDialog.getLatestAlertDialog();
		// The about dialog text must include the version string "1.0", and its help button starts
		// Help as well.
		assertTrue(besedila(vizitka.getWindow().getDecorView()).contains("1.0"));
		vizitka.findViewById(R.id.btn_pomoc).performClick();
		assertEquals(Help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
