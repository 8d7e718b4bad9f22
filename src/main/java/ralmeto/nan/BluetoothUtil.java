package ralmeto.nan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Pomoč pri seznanjanju tiskalnikov Bluetooth (PrintingActivity). Metode kličejo odzivi na dogodke
 * zaslona, zato nobena ne vrže izjeme.
 */
public class BluetoothUtil {

	/**
	 * Odstrani seznanitev z napravo na danem naslovu (BluetoothDevice.removeBond ni v javnem API,
	 * zato prek refleksije).
	 */
	public static void unpairMac(String mac) {
		try {
			BluetoothDevice naprava = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
			naprava.getClass().getMethod("removeBond").invoke(naprava);
		} catch (Exception e) {
		}
	}

	/**
	 * Vklopi Bluetooth, če je izklopljen.
	 */
	public static void startBluetooth() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && !adapter.isEnabled()) {
				adapter.enable();
			}
		} catch (Exception e) {
		}
	}
}
