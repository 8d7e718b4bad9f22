package ralmeto.nan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J35: PrintingActivity, zagnan kot ga zažene blagajna (SoltetorOffline.insertINTOdb), natisne račun. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sl")
public class PrintingActivityTest {
	private static final String QR = "123456789012345678901234567890123456789123456781501121000001";
	// račun na tiskalnikih Bixolon (BixolonPrinter in BxlService)
	private static final String[] BIXOLON = { "ID št. za DDV: 12345678", "Referent: ANA", "Račun št.: 01-T1-13",
			"Mleko\n2,00 1,20 2,40\nKruh\n1,00 1,50 1,50\n", "DDV 9,5% 2,19 EUR 0,21 EUR\nDDV 22 % 1,23 EUR 0,27 EUR",
			"Skupaj v EUR: 3,90 EUR", "GOTOVINA 3,90 EUR", "ZOI: a7e5f55e1dbb\n" + QR, "Hvala\nSI56 0201" };
	private static final String URL = "http://127.0.0.1:18080/posRacun?podjetje=Ralmeto";
	private final Application app = RuntimeEnvironment.getApplication();
	private ByteArrayOutputStream natisnjeno = new ByteArrayOutputStream();
	private ActivityController<PrintingActivity> ctl;

	@Before
	public void dovoljenje() {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
	}

	@After
	public void zapri() {
		ctl.pause().stop().destroy();
	}

	// nastavitve zapiše zaslon z nastavitvami tiskalnika; dodatki kot v SoltetorOffline.insertINTOdb (dve postavki, gotovina)
	private PrintingActivity racun(String tipPrinterja) {
		app.getSharedPreferences("app_preferences", 0).edit().putString("tipPrinterja", tipPrinterja)
				.putString("terminalID", "T1").commit();
		Intent i = new Intent(app, PrintingActivity.class).putExtra("vrstaPrinta", "posracun").putExtra("url", URL)
				.putExtra("podjetje", "Ralmeto d.o.o.").putExtra("pe", "01").putExtra("naslov", "Glavna 1")
				.putExtra("posta", "1000 Ljubljana").putExtra("davcna", "SI12345678").putExtra("maticna", "1234567000")
				.putExtra("user", "Ana").putExtra("idRacun", "00000013-01").putExtra("kraj", "1000 Ljubljana")
				.putExtra("datum", "12.01.2015 10:00:00").putExtra("kupec", "Individualni kupec")
				.putExtra("skupaj", "3,90 EUR").putExtra("ddv095", "0,208 EUR").putExtra("ddv22", "0,270 EUR")
				.putExtra("osn_ddv095", "2,192 EUR").putExtra("osn_ddv22", "1,230 EUR")
				.putExtra("sredstva", "<br />gotovina").putExtra("znesek_sredstva", "<br />3,90 €")
				.putExtra("txt1", "Hvala").putExtra("txt2", "SI56 0201").putExtra("popust", "0.0")
				.putExtra("artikli", "A1 - Mleko - 3830001;2.0;1.20;2,40|B2 - Kruh - 3830002;1.0;1.50;1,50")
				.putExtra("result", "").putExtra("popustProcent", "0.00").putExtra("zoi", "a7e5f55e1dbb")
				.putExtra("eor", "").putExtra("qrZOI", QR);
		ctl = Robolectric.buildActivity(PrintingActivity.class, i).create();
		WebView predogled = ctl.get().findViewById(R.id.webView1);
		shadowOf(predogled).performSuccessfulPageLoadClientCallbacks();
		ctl.start().postCreate(null).resume().visible();
		assertEquals(URL + "&predogled=1", shadowOf(predogled).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
		return ctl.get();
	}

	static void vsebuje(String natis, String... deli) {
		natis = natis.replaceAll(" +", " ");
		for (String del : deli)
			assertTrue(del + " ni v:\n" + natis, natis.contains(del));
	}

	@Test
	public void tp4NatisneObNalaganju() throws Exception {
		natisnjeno = Seja.tiskalnik("BlueTooth Printer");
		racun("tp4");
		Seja.cakaj(() -> natisnjeno.toString().endsWith("\r\r\r"));
		vsebuje(natisnjeno.toString("CP1250"), "Ralmeto d.o.o.\nGlavna 1", "Račun št.: 01-T1-13",
				"Mleko\n2,00 1,20 2,40\nKruh\n1,00 1,50 1,50\n", "DDV 9,5% 2,19 EUR 0,21 EUR\nDDV 22 % 1,23 EUR 0,27 EUR",
				"Skupaj v EUR: 3,90 EUR", "GOTOVINA 3,90 EUR", "ZOI: a7e5f55e1dbb", "\u001bZ\u0001\u0003\u0005<\u0000" + QR,
				"Hvala\nSI56 0201");
	}

	@Test
	public void datecsNatisnePoTipki() throws Exception {
		natisnjeno = Seja.tiskalnik("DPP-250");
		racun("datecs").findViewById(R.id.print).performClick();
		vsebuje(natisnjeno.toString("IBM852"), "Račun št.: 01-T1-13", "{left}Mleko{br}{reset}{right}2,00 1,20 2,40{br}",
				"DDV 9,5% 2,19 EUR 0,21 EUR{br}DDV 22 % 1,23 EUR 0,27 EUR", "Skupaj v EUR: 3,90 EUR",
				"GOTOVINA 3,90 EUR", "ZOI: a7e5f55e1dbb", QR + "{br}{center}Hvala{br}SI56 0201");
	}

	@Test
	public void bixolonSePovezeInNatisne() throws Exception {
		natisnjeno = Seja.tiskalnik("SPP-R200");
		final PrintingActivity a = racun("bixolon");
		Seja.cakaj(() -> a.findViewById(R.id.print).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutImpresoraPreparada).getVisibility());
		a.findViewById(R.id.print).performClick();
		Seja.cakaj(a::isFinishing);
		vsebuje(natisnjeno.toString("UTF-8"), BIXOLON);
	}

	@Test
	public void bixolonoldPredaRacunBxlExample() throws Exception {
		natisnjeno = Seja.tiskalnik("SPP-R200");
		final PrintingActivity a = racun("bixolonold");
		Seja.cakaj(() -> a.findViewById(R.id.print).isEnabled());
		a.findViewById(R.id.print).performClick();
		final Intent[] bxl = new Intent[1];
		Seja.cakaj(() -> (bxl[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(BxlExample.class.getName(), bxl[0].getComponent().getClassName());
		PrintStream out = System.out;
		ByteArrayOutputStream izpis = new ByteArrayOutputStream();
		System.setOut(new PrintStream(izpis, true, "UTF-8"));
		BxlExample b;
		try {
			b = Robolectric.buildActivity(BxlExample.class, bxl[0]).setup().get();
		} finally {
			System.setOut(out);
		}
		assertTrue(b.isFinishing());
		vsebuje(izpis.toString("UTF-8"), BIXOLON);
	}

	@Test
	public void brezSeznanjenegaTiskalnika() throws Exception {
		final PrintingActivity a = racun("bixolon");
		Seja.cakaj(() -> a.findViewById(R.id.layoutNoExisteImpresora).getVisibility() == View.VISIBLE);
		assertFalse(a.findViewById(R.id.print).isEnabled());
		a.findViewById(R.id.pairPrinter).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}
}
