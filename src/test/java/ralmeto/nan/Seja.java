package ralmeto.nan;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Skupna pomoč testom: seja prijavljenega uporabnika (nadomestni strežnik teče, nastavitve so, kot
 * jih zapišeta LoginActivity in izbira podjetja MenuGenerator.loadSpinner), čakanje na odgovor
 * strežnika in iskanje besedil na zaslonu.
 */
public class Seja {
	public static final String PODJETJE = "001 | RALMETO D.O.O. | Slovenska cesta 1 | 1000 | Ljubljana | SI12345679 | 1234567000 | Hvala za nakup! | Račun je izdan v elektronski obliki.";

	public static void prijava() {
		backend.Backend.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0).edit()
				.putString("username", "demo").putString("password", "demo").putString("licence", "L1")
				.putString("terminalID", "T1").putString("zavezanec", "True").putString("tipPrinterja", "tp4")
				.putString("selComp", PODJETJE).putString("selComp_full", PODJETJE).putString("selComp_fullData", PODJETJE)
				.putString("pe", "01").putString("pe_full", "01 | Poslovalnica Center")
				.putString("selYear", "2026").putString("selYear_full", "2026")
				.putString("selWH", "01").putString("selWH_full", "01 | Glavno skladišče")
				.putInt("mThemeId", R.style.AppTheme_Light).commit();
	}

	/** Čaka (največ 10 s), da pogoj velja; vmes teče glavna zanka, kjer tečejo onPostExecute. */
	public static void cakaj(BooleanSupplier pogoj) {
		// pogoj se ob vsakem preverjanju izračuna enkrat (sme imeti stranske učinke, npr. getNextStartedActivity)
		boolean izpolnjen = pogoj.getAsBoolean();
		for (int i = 0; i < 1000 && !izpolnjen; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			ShadowLooper.idleMainLooper();
			izpolnjen = pogoj.getAsBoolean();
		}
		assertTrue("pogoj ni izpolnjen", izpolnjen);
	}

	/** Prvi viden TextView (ali gumb) v drevesu v, katerega besedilo vsebuje dano besedilo. */
	public static TextView najdi(View v, String besedilo) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(besedilo))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = najdi(((ViewGroup) v).getChildAt(i), besedilo);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Prikazano okno, ki kaže dano besedilo, ali null. */
	public static Dialog dialog(String besedilo) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && najdi(d.getWindow().getDecorView(), besedilo) != null)
				return d;
		return null;
	}

	/** Vrstica seznama, ki kaže pogled v: prvi prednik (ali v sam), ki se odzove na dotik. */
	public static View vrstica(View v) {
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	/** Storno v oknu s podrobnostmi: gumb Storno, potrditev in okno za razlog, ki ga vrne. */
	public static Dialog razlogStorna(Dialog podrobnosti) {
		podrobnosti.findViewById(R.id.btn_storno).performClick();
		((AlertDialog) dialog("stornirati")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog[] r = new Dialog[1];
		cakaj(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x.isShowing() && x.findViewById(R.id.btn_StornoOK) != null)
					r[0] = x;
			return r[0] != null;
		});
		return r[0];
	}

	/** Seznanjen tiskalnik z danim imenom; kar gre v njegovo vtičnico RFCOMM, se zbere v vrnjeni tok. */
	public static ByteArrayOutputStream tiskalnik(String ime) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		ByteArrayOutputStream natisnjeno = new ByteArrayOutputStream();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice naprava = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(naprava).setName(ime);
		shadowOf(adapter).setBondedDevices(Collections.singleton(naprava));
		shadowOf(naprava.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))
				.setOutputStream(new PipedOutputStream() {
					public void write(int b) { natisnjeno.write(b); }
					public void write(byte[] b, int o, int n) { natisnjeno.write(b, o, n); }
					public void flush() { }
				});
		return natisnjeno;
	}
}
