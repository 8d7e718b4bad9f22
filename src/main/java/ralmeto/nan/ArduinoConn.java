package ralmeto.nan;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Povezava USB z zaslonom za kupca (Arduino kot serijska naprava USB). send pošlje sporočilo
 * " ;vrstica 2;vrstica 3;vrstica 4;URL;" v ozadju, sporočila po vrsti, in se takoj vrne. Brez
 * priključene naprave ne naredi nič. Nikoli ne vrže izjeme, ker jo kličejo tudi niti v ozadju.
 */
public class ArduinoConn {

	private static final ExecutorService vrsta = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ArduinoConn");
			t.setDaemon(true);
			return t;
		}
	});

	public void send(Context context, final String sporocilo) {
		try {
			final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			if (manager == null)
				return;
			// prvi vmesnik za podatke serijske povezave (CDC) z izhodom bulk
			for (final UsbDevice naprava : manager.getDeviceList().values()) {
				for (int i = 0; i < naprava.getInterfaceCount(); i++) {
					final UsbInterface vmesnik = naprava.getInterface(i);
					if (vmesnik.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA)
						continue;
					for (int j = 0; j < vmesnik.getEndpointCount(); j++) {
						final UsbEndpoint izhod = vmesnik.getEndpoint(j);
						if (izhod.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
								&& izhod.getDirection() == UsbConstants.USB_DIR_OUT) {
							vrsta.execute(new Runnable() {
								@Override
								public void run() {
									poslji(manager, naprava, vmesnik, izhod, sporocilo);
								}
							});
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.w("ArduinoConn", e.toString());
		}
	}

	private static void poslji(UsbManager manager, UsbDevice naprava, UsbInterface vmesnik, UsbEndpoint izhod,
			String sporocilo) {
		UsbDeviceConnection povezava = null;
		try {
			povezava = manager.openDevice(naprava);
			if (povezava == null || !povezava.claimInterface(vmesnik, true))
				return;
			byte[] bajti = sporocilo.getBytes();
			if (povezava.bulkTransfer(izhod, bajti, bajti.length, 1000) < 0)
				Log.w("ArduinoConn", "bulkTransfer: " + sporocilo);
			povezava.releaseInterface(vmesnik);
		} catch (Exception e) {
			Log.w("ArduinoConn", e.toString());
		} finally {
			if (povezava != null)
				povezava.close();
		}
	}
}
