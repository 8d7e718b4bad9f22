/*
 * Prints a sales receipt or a sales summary, whose fields arrive as launch Intent extras, on a
 * Bluetooth receipt printer chosen by the saved "tipPrinterja" preference. On each resume loadURL
 * shows a preview page; once it finishes, the Bixolon API is created against this activity's
 * handler and a background task keeps requesting printer discovery until the handler reports a
 * connection. For "tp" types printing then starts at once on a new thread. Otherwise startPrint,
 * run by the print button or by the handler when autoPrint is on, reads the "vrstaPrinta" extra
 * and picks one of three kinds of path. Bixolon paths print line by line through the printText
 * helpers, Datecs paths build one tagged-text string for the Datecs Printer, and tp paths write
 * raw command bytes to an RFCOMM socket. The connected flag, the static Bixolon API, the discovery
 * task and the preferences are the state these paths share.
 */
package ralmeto.nan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;

import datecs.PrinterActivity;
import datecs.PrinterServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PrintingActivity extends Activity {

	/**
	 * Shared preferences handle; onCreate loads it, and most print paths fetch it again before
	 * reading "zavezanec", "terminalID" or "velQR".
	 */
	private SharedPreferences app_preferences;
	/**
	 * Line width in characters used by the Bixolon helpers: printTextTwoColumns pads a left/right
	 * pair up to it, and printText compares text length against it.
	 */
	private final int LINE_CHARS = 42;

	public static final String PREFS_NAME = "app_preferences";
	/**
	 * Custom message codes; the handler only logs them, and nothing in this class sends them.
	 */
	static final int MESSAGE_END_WORK = 2147483644;
	/**
	 * MAC addresses reported by the Bixolon discovery message (handler case 7), kept without
	 * duplicates; the pairPrinter button unpairs each one and empties the list so the next report
	 * rebuilds it.
	 */
	private List<String> pairedPrinters = new ArrayList<String>();
	static final int MESSAGE_START_WORK = 2147483645;
	/**
	 * Written only by the handler on the UI thread and read by updatePrintButtonState and by
	 * PairWithPrinterTask's background loop; true means the Bixolon API reported a connected
	 * state.
	 */
	private Boolean connectedPrinter = false;
	/**
	 * Spinner animation; onCreate loads it and iconLoadingStart reuses it.
	 */
	private Animation rotation = null;
	private TextView debugTextView = null;
	private Button printButton = null;
	/**
	 * Print options read once in onCreate; a preference change takes effect only when a new
	 * instance of the activity is created.
	 */
	private Boolean autoPrint = false;
	private Boolean printQR = false;
	private Boolean printBAR = false;
	private Boolean printPDF = false;
	private boolean printLOGO = false;
	private boolean printPregledProdajeArtikli = false;
	BluetoothDevice con_dev = null;
	/**
	 * Static, so one instance is shared by every instance of this activity; onPageFinished
	 * replaces it on each page load, and onPause/onDestroy disconnect whatever instance is
	 * current.
	 */
	private static com.bixolon.printer.BixolonPrinter bixolonPrinterApi;
	/**
	 * Charset name handed to String.getBytes by the tp paths; characters it cannot map become the
	 * charset's replacement byte instead of throwing.
	 */
	private String kodiranje = "CP1250";
	private static final int QR_WIDTH = 650;
	private static final int QR_HEIGHT = 650;
	private View layoutLoading;
	private View layoutThereArentPairedPrinters;
	private View layoutPrinterReady;

	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Current discovery loop; onPageFinished stops any earlier one before starting a new one, and
	 * onPause/onDestroy stop it and clear the field.
	 */
	PairWithPrinterTask task = null;

	/**
	 * Matched with contains in most places, so "bixolonold" also counts as "bixolon" and "tp4" or
	 * "tp7" also count as "tp"; only the Bixolon paths test for the exact value "bixolonold".
	 */
	private String tipPrinterja;
	/**
	 * Datecs printer objects, rebuilt by each Datecs print call from the socket streams it opens.
	 */
	private Printer mPrinter;
	private ProtocolAdapter mProtocolAdapter;
	private PrinterInformation mPrinterInfo;

	private BluetoothSocket mBluetoothSocket;
	private Socket mPrinterSocket;
	private PrinterServer mPrinterServer;
	private boolean mRestart;

	/**
	 * Guards iconLoadingStart so a running spinner is not restarted; iconLoadingStop clears it.
	 */
	boolean animated = false;

	private static final long PRINTING_SLEEP_TIME = 300L;
	private static final long PRINTING_TIME = 2200L;

	// ESC/POS command sequences
	private static final byte[] CHARCODE_PC437 = new byte[] { 0x1b, 0x74, 0x00 };
	private static final byte[] CHARCODE_JIS = new byte[] { 0x1b, 0x74, 0x01 };
	private static final byte[] CHARCODE_PC850 = new byte[] { 0x1b, 0x74, 0x02 };
	private static final byte[] CHARCODE_PC860 = new byte[] { 0x1b, 0x74, 0x03 };
	private static final byte[] CHARCODE_PC863 = new byte[] { 0x1b, 0x74, 0x04 };
	private static final byte[] CHARCODE_PC865 = new byte[] { 0x1b, 0x74, 0x05 };
	private static final byte[] CHARCODE_WEU = new byte[] { 0x1b, 0x74, 0x06 };
	private static final byte[] CHARCODE_GREEK = new byte[] { 0x1b, 0x74, 0x07 };
	private static final byte[] CHARCODE_HEBREW = new byte[] { 0x1b, 0x74, 0x08 };
	private static final byte[] CHARCODE_PC1252 = new byte[] { 0x1b, 0x74, 0x10 };
	private static final byte[] CHARCODE_PC866 = new byte[] { 0x1b, 0x74, 0x12 };
	private static final byte[] CHARCODE_PC852 = new byte[] { 0x1b, 0x74, 0x13 };
	private static final byte[] CHARCODE_PC858 = new byte[] { 0x1b, 0x74, 0x14 };

	private static final byte[] CHARCODE_THAI42 = new byte[] { 0x1b, 0x74, 0x15 };
	private static final byte[] CHARCODE_THAI11 = new byte[] { 0x1b, 0x74, 0x16 };
	private static final byte[] CHARCODE_THAI13 = new byte[] { 0x1b, 0x74, 0x17 };
	private static final byte[] CHARCODE_THAI14 = new byte[] { 0x1b, 0x74, 0x18 };
	private static final byte[] CHARCODE_THAI16 = new byte[] { 0x1b, 0x74, 0x19 };
	private static final byte[] CHARCODE_THAI17 = new byte[] { 0x1b, 0x74, 0x1a };
	private static final byte[] CHARCODE_THAI18 = new byte[] { 0x1b, 0x74, 0x1b };

	private static final byte[] BARCODE_TXT_OFF = new byte[] { 0x1d, 0x48, 0x0 };
	private static final byte[] BARCODE_TXT_ABV = new byte[] { 0x1d, 0x48, 0x1 };
	private static final byte[] BARCODE_TXT_BLW = new byte[] { 0x1d, 0x48, 0x2 };
	private static final byte[] BARCODE_TXT_BTH = new byte[] { 0x1d, 0x48, 0x3 };
	private static final byte[] BARCODE_FONT_A = new byte[] { 0x1d, 0x66, 0x0 };
	private static final byte[] BARCODE_FONT_B = new byte[] { 0x1d, 0x66, 0x1 };
	private static final byte[] BARCODE_HEIGHT = new byte[] { 0x1d, 0x68, 0x64 };
	private static final byte[] BARCODE_WIDTH = new byte[] { 0x1d, 0x77, 0x03 };
	private static final byte[] BARCODE_UPC_A = new byte[] { 0x1d, 0x6b, 0x0 };
	private static final byte[] BARCODE_UPC_E = new byte[] { 0x1d, 0x6b, 0x1 };
	private static final byte[] BARCODE_EAN13 = new byte[] { 0x1d, 0x6b, 0x2 };
	private static final byte[] BARCODE_EAN8 = new byte[] { 0x1d, 0x6b, 0x3 };
	private static final byte[] BARCODE_CODE39 = new byte[] { 0x1d, 0x6b, 0x4 };
	private static final byte[] BARCODE_ITF = new byte[] { 0x1d, 0x6b, 0x5 };
	private static final byte[] BARCODE_NW7 = new byte[] { 0x1d, 0x6b, 0x6 };

	private static final byte[] PD_N50 = new byte[] { 0x1d, 0x7c, 0x0 };
	private static final byte[] PD_N37 = new byte[] { 0x1d, 0x7c, 0x1 };
	private static final byte[] PD_N25 = new byte[] { 0x1d, 0x7c, 0x2 };
	private static final byte[] PD_N12 = new byte[] { 0x1d, 0x7c, 0x3 };
	private static final byte[] PD_0 = new byte[] { 0x1d, 0x7c, 0x4 };
	private static final byte[] PD_P50 = new byte[] { 0x1d, 0x7c, 0x8 };
	private static final byte[] PD_P37 = new byte[] { 0x1d, 0x7c, 0x7 };
	private static final byte[] PD_P25 = new byte[] { 0x1d, 0x7c, 0x6 };
	private static final byte[] PD_P12 = new byte[] { 0x1d, 0x7c, 0x5 };

	private static final byte[] CTL_LF = new byte[] { 0x0a };
	private static final byte[] LINE_SPACE_24 = new byte[] { 0x1b, 0x33, 0x18 };
	private static final byte[] LINE_SPACE_30 = new byte[] { 0x1b, 0x33, 0x1e };
	private static final byte[] SELECT_BIT_IMAGE_MODE = new byte[] { 0x1b, 0x2a, 0x21 };

	private static final byte[] HW_INIT = new byte[] { 0x1b, 0x40 };

	private static final byte[] CD_KICK_2 = new byte[] { 0x1b, 0x70, 0x0 };
	private static final byte[] CD_KICK_5 = new byte[] { 0x1b, 0x70, 0x1 };

	private static final byte[] PAPER_FULL_CUT = new byte[] { 0x1d, 0x56, 0x0 };
	private static final byte[] PAPER_PART_CUT = new byte[] { 0x1d, 0x56, 0x1 };

	private static final byte[] TXT_NORMAL = new byte[] { 0x1b, 0x21, 0x0 };
	private static final byte[] TXT_2HEIGHT = new byte[] { 0x1b, 0x21, 0x10 };
	private static final byte[] TXT_2WIDTH = new byte[] { 0x1b, 0x21, 0x20 };
	private static final byte[] TXT_4SQUARE = new byte[] { 0x1b, 0x21, 0x30 };

	private static final byte[] TXT_UNDERL_OFF = new byte[] { 0x1b, 0x2d, 0x0 };
	private static final byte[] TXT_UNDERL_ON = new byte[] { 0x1b, 0x2d, 0x1 };
	private static final byte[] TXT_UNDERL2_ON = new byte[] { 0x1b, 0x2d, 0x2 };
	private static final byte[] TXT_BOLD_OFF = new byte[] { 0x1b, 0x45, 0x0 };
	private static final byte[] TXT_BOLD_ON = new byte[] { 0x1b, 0x45, 0x1 };
	private static final byte[] TXT_FONT_A = new byte[] { 0x1b, 0x4d, 0x0 };
	private static final byte[] TXT_FONT_B = new byte[] { 0x1b, 0x4d, 0x1 };
	private static final byte[] TXT_ALIGN_LT = new byte[] { 0x1b, 0x61, 0x0 };
	private static final byte[] TXT_ALIGN_CT = new byte[] { 0x1b, 0x61, 0x1 };
	private static final byte[] TXT_ALIGN_RT = new byte[] { 0x1b, 0x61, 0x2 };

	/**
	 * Instance copies of alignment commands; the tp paths write them to the socket unchanged.
	 */
	byte[] center = new byte[] { 0x1b, 0x61, 0x01 };
	byte[] left = new byte[] { 0x1b, 0x61, 0x00 };
	byte[] right = new byte[] { 0x1b, 0x61, 0x02 };

	/**
	 * All seven start with the same three bytes; tiskajTP_pregledProdaje ORs mode bits into index
	 * 2 of these instance arrays before it writes them. Because each bit is ORed into a zero base
	 * byte, running that method again leaves the same values. tiskajTP_posracun declares local
	 * arrays with the same names, so it never depends on this mutation.
	 */
	byte[] formatBase = new byte[] { 0x1B, 0x21, 0x00 };
	byte[] formatNormal = new byte[] { 0x1B, 0x21, 0x00 };
	byte[] formatBold = new byte[] { 0x1B, 0x21, 0x00 };
	byte[] formatSmall = new byte[] { 0x1B, 0x21, 0x00 };
	byte[] formatUnderline = new byte[] { 0x1B, 0x21, 0x00 };
	byte[] formatHeight = new byte[] { 0x1B, 0x21, 0x00 };
	byte[] formatWidth = new byte[] { 0x1B, 0x21, 0x00 };

	/**
	 * Instance command arrays; tiskajTP_pregledProdaje writes ALIGN_LEFT and ALIGN_CENTER from
	 * here, while tiskajTP_posracun shadows them with identical locals.
	 */
	byte[] LINE_FEED = new byte[] { 0x0a };
	byte[] PAPER_FEED = new byte[] { 0x1b, 0x4a, (byte) 0xff };
	byte[] PAPER_CUT = new byte[] { 0x1d, 0x56, 0x01 };
	byte[] ALIGN_CENTER = new byte[] { 0x1b, 0x61, 0x01 };
	byte[] ALIGN_LEFT = new byte[] { 0x1b, 0x61, 0x00 };
	byte[] ALIGN_RIGHT = new byte[] { 0x1b, 0x61, 0x02 };
	byte[] BOLD_ON = new byte[] { 0x1b, 0x45, 0x01 };
	byte[] BOLD_OFF = new byte[] { 0x1b, 0x45, 0x00 };
	byte[] INIT = new byte[] { 0x1b, 0x40 };
	byte[] FEED_LINE = new byte[] { 10 };
	byte[] SET_BAR_CODE_HEIGHT = new byte[] { 0x1d, 0x68, 100 };
	byte[] PRINT_BAR_CODE_1 = new byte[] { 0x1d, 0x6b, 0x02 };
	byte[] SEND_NULL_BYTE = new byte[] { 0x00 };
	byte[] SELECT_PRINT_SHEET = new byte[] { 0x1B, 0x63, 0x30, 0x02 };
	byte[] FEED_PAPER_AND_CUT = new byte[] { 0x1D, 0x56, 0x42, 0x00 };
	byte[] SELECT_CYRILLIC_CHARACTER_CODE_TABLE = new byte[] { 0x1B, 0x74, 0x11 };
	byte[] SET_LINE_SPACING_24 = new byte[] { 0x1B, 0x33, 0x18 };
	byte[] SET_LINE_SPACING_30 = new byte[] { 0x1B, 0x33, 0x1E };
	byte[] TRANSMIT_DLE_PRINTER_STATUS = new byte[] { 0x10, 0x04, 0x01 };
	byte[] TRANSMIT_DLE_OFFLINE_PRINTER_STATUS = new byte[] { 0x10, 0x04, 0x02 };
	byte[] TRANSMIT_DLE_ERROR_STATUS = new byte[] { 0x10, 0x04, 0x03 };
	byte[] TRANSMIT_DLE_ROLL_PAPER_SENSOR_STATUS = new byte[] { 0x10, 0x04, 0x04 };
	byte[] STANDARD_MODE = new byte[] { 0x1B, 0x53 };
	byte[] SWITCH_COMMAND = new byte[] { 0x1B, 0x69, 0x61, 0x00 };
	byte[] FLUSH_COMMAND = new byte[] { (byte) 0xFF, 0x0C };
	byte[] SELECT_FONT_A = new byte[] { 0x1b, 0x21, 0x00 };
	byte[] SELECT_FONT_B = new byte[] { 0x1b, 0x21, 0x01 };
	byte[] SELECT_QR_MODE = new byte[] { 0x00, 0x01, 0x1A, (byte) 0xFF, 0x00 };

	/**
	 * Returns true without inflating anything, so the options menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets up state and views only; nothing is loaded or printed here, because loadURL runs from
	 * onResume, which follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mode 0 is Context.MODE_PRIVATE; the booleans default to false and the printer type to
		// "bixolon" when the keys are missing.
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		autoPrint = app_preferences.getBoolean("autoPrint", false);
		printQR = app_preferences.getBoolean("printQR", false);
		printBAR = app_preferences.getBoolean("printBAR", false);
		printPDF = app_preferences.getBoolean("printPDF", false);
		printLOGO = app_preferences.getBoolean("printLOGO", false);
		printPregledProdajeArtikli = app_preferences.getBoolean("printPregledProdajeArtikli", false);
		tipPrinterja = app_preferences.getString("tipPrinterja", "bixolon");

		// Window flags are set before setContentView so the layout is laid out fullscreen from the
		// start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_printing);

		// On a freshly created instance the field is still null, so the animation is loaded once
		// per instance.
		if (rotation == null) {
			rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
		}

		// These five views must exist in activity_printing; updateScreenStatus and the handler
		// dereference them without null checks.
		debugTextView = (TextView) findViewById(R.id.debug);
		printButton = (Button) findViewById(R.id.print);
		layoutLoading = findViewById(R.id.layoutLoading);
		layoutThereArentPairedPrinters = findViewById(R.id.layoutNoExisteImpresora);
		layoutPrinterReady = findViewById(R.id.layoutImpresoraPreparada);

		printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot start a parallel job; startPrint turns it
				// back on for the two known print kinds, and the catch below does so after a
				// failure.
				printButton.setEnabled(false);

				// Any exception from startPrint is shown in a toast, and the button is enabled
				// again.
				try {
					startPrint();
				} catch (Exception e) {
					Toast.makeText(PrintingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
					printButton.setEnabled(true);
				}

			}
		});

		findViewById(R.id.pairPrinter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every collected printer address is unpaired and the list cleared, then the
				// system Bluetooth settings are opened so the user can pair again; returning from
				// settings triggers onResume and a fresh discovery run.
				for (String mac : pairedPrinters)
					BluetoothUtil.unpairMac(mac);
				pairedPrinters.clear();

				Intent settingsIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(settingsIntent);
			}
		});

		// Fetched again before reading "sett_zaslon"; when true, FLAG_KEEP_SCREEN_ON keeps the
		// display awake while the activity is shown.
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		boolean sett_zaslon = app_preferences.getBoolean("sett_zaslon", false);
		if (sett_zaslon) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// getActionBar returns null for themes without an action bar, in which case this throws
		// and onCreate fails.
		getActionBar().hide();
	}

	/**
	 * Loads the preview page from the "url" extra and, once it finishes, sets up printer
	 * discovery; any exception, for example null extras, is caught and ignored, leaving the screen
	 * unchanged.
	 */
	private void loadURL() {
		try {
			final WebView www = (WebView) findViewById(R.id.webView1);
			Bundle extras = getIntent().getExtras();
			String url = extras.getString("url");
			String kopija = extras.getString("kopija");
			String predogled = extras.getString("predogled");

			// "&predogled=1" is appended with an ampersand, so the extra is expected to already
			// carry a query string, e.g. "…?id=5" becomes "…?id=5&predogled=1".
			www.loadUrl(url + "&predogled=1");

			// The client is attached after loadUrl, which only schedules the load, so
			// onPageFinished is still seen; it can fire more than once, for example after a
			// redirect, which is why the setup below guards against a running task.
			www.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Shows the loading layout and spinner until the handler reports a connection
					// or no paired printers.
					updateScreenStatus(layoutLoading);

					// Bixolon printer API reporting to this activity's handler
					bixolonPrinterApi = new com.bixolon.printer.BixolonPrinter(PrintingActivity.this, handler, null);
					// Stopping the previous loop keeps a single task polling, since each page
					// finish would otherwise add another one.
					if (task != null) {
						task.stop();
					}
					// An AsyncTask instance runs once, so a new one is created for every page
					// finish.
					task = new PairWithPrinterTask();
					task.execute();
					updatePrintButtonState();
					BluetoothUtil.startBluetooth();

					// tp types print as soon as the page is ready, without the button; the work
					// goes to a new thread because connecting the RFCOMM socket blocks until it
					// succeeds or fails.
					if (tipPrinterja.contains("tp")) {
						String vrstaPrinta2 = getIntent().getExtras().getString("vrstaPrinta");
						if (vrstaPrinta2.equalsIgnoreCase("posracun")) {
							new Thread() {
								public void run() {
									tiskajTP_posracun();
								}
							}.start();
						}

						if (vrstaPrinta2.equalsIgnoreCase("pregledProdaje")) {
							new Thread() {
								public void run() {
									tiskajTP_pregledProdaje();
								}
							}.start();
						}
					}

				}

				@Override
				public void onReceivedError(WebView view, int errorCod, String description, String failingUrl) {
					// A failed page load only hides the WebView; the printer setup in
					// onPageFinished is not affected by this callback.
					www.setVisibility(View.INVISIBLE);
				}

			});
		} catch (Exception e) {
		}
	}

	/**
	 * Encodes the text to the named charset, decodes it back and returns its bytes in that charset
	 * again. Unlike String.getBytes alone, CharsetEncoder.encode reports unmappable characters, so
	 * a character the charset lacks throws CharacterCodingException instead of becoming a
	 * replacement byte.
	 */
	private byte[] decodeText(String data, String charsetName) throws CharacterCodingException,
			UnsupportedEncodingException {
		Charset charset = Charset.forName(charsetName);
		CharsetDecoder decoder = charset.newDecoder();
		CharsetEncoder encoder = charset.newEncoder();
		// CharBuffer.wrap makes a read-only view over the string, so encoding does not copy the
		// text first.
		ByteBuffer bbuf = encoder.encode(CharBuffer.wrap(data));

		CharBuffer cbuf = decoder.decode(bbuf);
		String s = cbuf.toString();
		return s.getBytes(charsetName);
	}

	/**
	 * Prints the sales summary as raw command bytes on an RFCOMM socket. It runs on a worker
	 * thread when started from onPageFinished and on the UI thread when started from startPrint.
	 * The first try opens the socket and the second writes everything. If no bonded device has the
	 * expected name, mmDevice stays null and the first try fails; mmOutputStream then stays null,
	 * the first write fails too, and the second catch ends the call without printing.
	 */
	private void tiskajTP_pregledProdaje() {
		// getDefaultAdapter returns null on devices without Bluetooth, in which case the next line
		// throws outside any try.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		BluetoothSocket mmSocket = null;
		BluetoothDevice mmDevice = null;
		OutputStream mmOutputStream = null;
		// Picks the first bonded device whose name matches the literal exactly and
		// case-sensitively; with several such devices the iteration order of the set decides.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (device.getName().equals("BlueTooth Printer")) {
					mmDevice = device;
					break;
				}
			}
		}

		// Standard SerialPortService ID
		UUID uuid;
		// A socket fresh from createRfcommSocketToServiceRecord is not yet connected, so connect
		// runs; it blocks until the link is up or throws IOException.
		try {

			uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			if (!mmSocket.isConnected()) {
				mmSocket.connect();
			} else {
				mmSocket.close();
				mmSocket.connect();
			}
			mmOutputStream = mmSocket.getOutputStream();
			InputStream mmInputStream = mmSocket.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every failure from here on, such as a missing extra, a number that does not parse or a
		// write error, ends the printout at that point; bytes already written stay printed.
		try {
			Bundle extras;
			extras = getIntent().getExtras();
			DecimalFormat df = new DecimalFormat("###,##0.00");
			String podjetje = extras.getString("podjetje");
			podjetje = podjetje.replace("<br />", "\n");
			String naslov = extras.getString("naslov");
			String postnaStevilka = extras.getString("postnaStevilka");
			String posta = extras.getString("posta");
			String idddv = extras.getString("idddv");
			String maticnaSt = extras.getString("maticnaSt");
			String oddo_ = extras.getString("oddo_");
			String skupaj_ = extras.getString("skupaj_");
			String sum_davek95 = extras.getString("sum_davek95");
			String sum_davek22 = extras.getString("sum_davek22");
			String sum_osnova95 = extras.getString("sum_osnova95");
			String sum_osnova22 = extras.getString("sum_osnova22");
			String popust = extras.getString("popust");
			String txt2 = extras.getString("txt2");
			String datum_od = extras.getString("datum_od");
			String datum_do = extras.getString("datum_do");
			String status = extras.getString("status");
			String pe_2 = extras.getString("pe_2");
			String result = extras.getString("result");
			String result2 = extras.getString("result2");
			String resultArtikli = extras.getString("resultArtikli");
			String terminalID = extras.getString("terminalID");
			String blagajnik = extras.getString("blagajnik");
			String od_ = extras.getString("od_");
			String do_ = extras.getString("do_");

			app_preferences = getSharedPreferences(PREFS_NAME, 0);

			// getString falls back to "False" when the key is missing, so a missing preference
			// also strips "SI" from the VAT number, e.g. "SI123" prints as "123"; replace removes
			// every occurrence, not just a prefix.
			if (app_preferences.getString("zavezanec", "False") != null && app_preferences.getString("zavezanec", "False").equalsIgnoreCase("False")) {
				idddv = idddv.replace("SI", "");
			}

			// Each raw result string has brackets and parentheses removed before
			// Parser.returnMatches runs the pattern; the later code strips the "key => " prefix
			// from each match, so the matches include that prefix. Patterns ending in four spaces
			// only match values followed by at least four spaces in the input.
			ArrayList<String> seznamPlacSred_zneski = new Parser().returnMatches(result.replace("[", "").replace("]",
					"").replace("(", "").replace(")", ""), "SUMznesek_1 => [0-9.]+");
			ArrayList<String> seznamPlacSred_nazivi = new Parser().returnMatches(result.replace("[", "").replace("]",
					"").replace("(", "").replace(")", ""), "nazi_1 => (.*?)(    )");
			ArrayList<String> bink_skup = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace("(",
					"").replace(")", ""), "bink_skup => (.*?)(    )");
			ArrayList<String> bink_skup2 = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace("(",
					"").replace(")", ""), "bink_skup2 => (.*?)(    )");
			ArrayList<String> bink_davz1 = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace("(",
					"").replace(")", ""), "bink_davz1 => (.*?)(    )");
			ArrayList<String> bink_davz2 = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace("(",
					"").replace(")", ""), "bink_davz2 => (.*?)(    )");
			// The discount pattern ends in "[0-9.]+" instead of four spaces, and its lazy group is
			// empty whenever digits follow the key directly, so "bink_rabz => 3.20" yields
			// "bink_rabz => 3.20".
			ArrayList<String> bink_rabz = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace("(",
					"").replace(")", ""), "bink_rabz => (.*?)[0-9.]+");

			// These lists are indexed in parallel in the article loop: entry i of artikli, sifre
			// and ceneZddv must belong to entry i of kolicine, and each must be at least as long
			// as kolicine.
			ArrayList<String> artikli = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace(
					"(", "").replace(")", ""), "nazi_1 => (.*?)(    )");
			ArrayList<String> kolicine = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace(
					"(", "").replace(")", ""), "kolicina => (.*?)(    )");
			ArrayList<String> cene = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace("(",
					"").replace(")", ""), "pcena_1 => (.*?)[0-9.]+");
			ArrayList<String> sifre = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace("(",
					"").replace(")", ""), "sifr_2 => (.*?)(    )");
			ArrayList<String> skladi = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace(
					"(", "").replace(")", ""), "sklad => (.*?)(    )");
			ArrayList<String> ceneZddv = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace(
					"(", "").replace(")", ""), "mpc1 => (.*?)[0-9.]+");

			// ESC ! mode bits: bold, small, underline, double height, double width
			formatBold[2] = (byte) (formatBase[2] | 0x08);
			formatSmall[2] = (byte) (formatBase[2] | 0x01);
			formatUnderline[2] = (byte) (formatBase[2] | 0x80);
			formatHeight[2] = (byte) (formatBase[2] | 0x10);
			formatWidth[2] = (byte) (formatBase[2] | 0x20);

			// An empty cashier name is replaced by a fixed label; a null extra throws here and the
			// summary is not printed.
			String blagajnik_ = blagajnik;
			if (blagajnik_.length() == 0) {
				blagajnik_ = "Vsi blagajniki";
			}
			// The header uses naslov and posta but not postnaStevilka, unlike the Bixolon and
			// Datecs summary headers.
			String glava = podjetje + "\n" + naslov + "\n" + posta + "\n" + "ID st. za DDV: " + idddv + "\n"
					+ "Matična številka: " + maticnaSt + "\n" + "Referent: " + blagajnik_ + "\n"
					+ "--------------------------------";
			byte FONT_TYPE = 0;
			byte[] printformat = new byte[] { 0x1B, 0x00, FONT_TYPE };
			mmOutputStream.write(printformat);
			mmOutputStream.write(formatNormal);
			mmOutputStream.write(ALIGN_LEFT);
			// brezSumnikov returns its argument unchanged, so the charset mapping in getBytes
			// alone decides how special letters are encoded.
			mmOutputStream.write(brezSumnikov(glava).getBytes(kodiranje));

			// formatBold has bit 0x08 set by the step above and stays in effect until formatNormal
			// is written again.
			mmOutputStream.write(formatBold);
			mmOutputStream.write(ALIGN_CENTER);
			String pregledOdDo = "\nPregled prodaje od " + od_ + " do " + do_ + "\n\n";
			mmOutputStream.write(pregledOdDo.getBytes(kodiranje));

			mmOutputStream.write(formatNormal);
			mmOutputStream.write(ALIGN_LEFT);

			String d;
			// Each total takes the first match, or "0.00" when there is none; the replace calls
			// leave "0.00" as it is. Double.parseDouble ignores the trailing spaces the pattern
			// captured, e.g. "bink_skup => 12.5    " becomes 12.5, printed "12,50" in a locale
			// with a comma decimal separator or "12.50" with a dot.
			if (bink_skup.size() != 0) {
				d = "Osnova skupaj:        "
						+ df.format(Double.parseDouble(bink_skup.get(0).replace("€", "EUR").replace("bink_skup => ", "")))
						+ " EUR" + "\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			} else {
				d = "Osnova skupaj:        "
						+ df.format(Double.parseDouble(("0.00").replace("€", "EUR").replace("bink_skup => ", "")))
						+ " EUR" + "\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			}

			// Same fallback as the base total; the captured value never has a trailing space here
			// because the pattern ends on the digits.
			if (bink_rabz.size() != 0) {
				d = "Popust:               "
						+ df.format(Double.parseDouble(bink_rabz.get(0).replace("€", "EUR").replace("bink_rabz => ", "")))
						+ " EUR" + "\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			} else {
				d = "Popust:               "
						+ df.format(Double.parseDouble(("0.00").replace("€", "EUR").replace("bink_rabz => ", "")))
						+ " EUR" + "\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			}

			if (bink_davz1.size() != 0) {
				d = "DDV 9,5%:             "
						+ df.format(Double.parseDouble(bink_davz1.get(0).replace("bink_davz1 => ", "")))
						+ " EUR" + "\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			} else {
				d = "DDV 9,5%:             " + df.format(Double.parseDouble(("0.00").replace("bink_davz1 => ", "")))
						+ " EUR" + "\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			}

			if (bink_davz2.size() != 0) {
				d = "DDV 22%:              "
						+ df.format(Double.parseDouble(bink_davz2.get(0).replace("bink_davz2 => ", "")))
						+ " EUR" + "\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			} else {
				d = "DDV 22%:              " + df.format(Double.parseDouble(("0.00").replace("bink_davz2 => ", "")))
						+ " EUR" + "\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			}

			// The double rule separates the tax rows from the bold grand total below.
			String crta_ = "================================" + "\n";
			mmOutputStream.write(crta_.getBytes(kodiranje));
			mmOutputStream.write(formatBold);

			if (bink_skup2.size() != 0) {
				d = "Skupaj v EUR:        "
						+ df.format(Double.parseDouble(bink_skup2.get(0).replace("bink_skup2 => ", "")))
						+ " EUR" + "\n\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			} else {
				d = "Skupaj v EUR:        " + df.format(Double.parseDouble(("0.00").replace("bink_skup2 => ", "")))
						+ " EUR" + "\n\n";
				mmOutputStream.write(d.getBytes(kodiranje));
			}

			mmOutputStream.write(formatNormal);
			mmOutputStream.write(brezSumnikov("Plačilna sredstva:\n\n").getBytes(kodiranje));

			String placilna = "";
			// Loops over the amounts and reads the name at the same index, so a name list shorter
			// than the amount list throws IndexOutOfBoundsException and ends the printout. Each
			// row is the upper-cased, trimmed name, a fixed gap and the formatted amount.
			for (int i = 0; i < seznamPlacSred_zneski.size(); i++) {
				placilna = placilna + seznamPlacSred_nazivi.get(i).replace("nazi_1 => ", "").toUpperCase().trim()
						+ ":         " + df.format(Double.parseDouble(seznamPlacSred_zneski.get(i).replace("€", "EUR").replace("SUMznesek_1 => ", "")))
						+ " EUR" + "\n";
			}
			mmOutputStream.write(formatSmall);
			mmOutputStream.write(brezSumnikov(placilna).getBytes(kodiranje));
			mmOutputStream.write(formatNormal);

			String prodaniArtikli = "";
			// The per-article section is printed only when the "printPregledProdajeArtikli"
			// preference was true at onCreate.
			if (printPregledProdajeArtikli) {
				mmOutputStream.write(ALIGN_CENTER);
				prodaniArtikli = "\nIxbelix po artiklih\n\n";
				mmOutputStream.write(formatBold);
				mmOutputStream.write(prodaniArtikli.getBytes(kodiranje));
				mmOutputStream.write(ALIGN_LEFT);
				mmOutputStream.write(formatSmall);

				mmOutputStream.write(brezSumnikov("artikel\nšifra  količina  cena z ddv\n").getBytes(kodiranje));
				mmOutputStream.write(formatNormal);
				mmOutputStream.write("--------------------------------\n".getBytes(kodiranje));
				mmOutputStream.write(formatSmall);

				double vsota_kolicin = 0.0;
				double vsota_zneskov = 0.0;
				// Each article prints as a name line followed by code, quantity and price with VAT
				// in the small format.
				for (int i = 0; i < kolicine.size(); i++) {
					mmOutputStream.write(brezSumnikov(artikli.get(i).replace("nazi_1 => ", "") + "\n"
							+ sifre.get(i).replace("sifr_2 => ", "") + "   "
							+ df.format(Double.parseDouble(kolicine.get(i).replace("kolicina => ", ""))) + "  "
							+ df.format(Double.parseDouble(ceneZddv.get(i).replace("mpc1 => ", ""))) + " EUR" + "\n")
							.getBytes(kodiranje));
					// The separator goes between articles only, not after the last one, because
					// the double rule follows the loop.
					if (i != kolicine.size() - 1) {
						mmOutputStream.write(formatNormal);
						mmOutputStream.write("--------------------------------\n".getBytes(kodiranje));
						mmOutputStream.write(formatSmall);
					}

					// These sums come from the printed rows, not from the server totals, e.g.
					// quantity 2 at 3.50 and quantity 1 at 1.00 give a quantity sum of 3 and an
					// amount sum of 8.00.
					vsota_kolicin = vsota_kolicin + Double.parseDouble(kolicine.get(i).replace("kolicina => ", ""));
					vsota_zneskov = vsota_zneskov + ((Double.parseDouble(kolicine.get(i).replace("kolicina => ", "")) * Double
							.parseDouble(ceneZddv.get(i).replace("mpc1 => ", ""))));

				}

				mmOutputStream.write(formatNormal);
				mmOutputStream.write("================================\n".getBytes(kodiranje));
				mmOutputStream.write(formatSmall);
				mmOutputStream.write((brezSumnikov("Vsota količin:               ") + df.format(vsota_kolicin)
						+ "\n" + "Skupaj v EUR:                " + df.format(vsota_zneskov) + " EUR\n").getBytes(kodiranje));

				if (bink_rabz.size() != 0) {
					mmOutputStream
							.write(("Popust:                       " + df.format(Double.parseDouble(bink_rabz.get(0).replace("€", "EUR").replace("bink_rabz => ", "")))
									+ " EUR" + "\n").getBytes(kodiranje));
				} else {
					mmOutputStream
							.write(("Popust:                       " + df.format(Double.parseDouble(("0.00").replace("€", "EUR").replace("bink_rabz => ", "")))
									+ " EUR" + "\n").getBytes(kodiranje));
				}

				if (bink_skup2.size() != 0) {
					mmOutputStream
							.write((("Skupaj s popustom:            " + df.format((Double.parseDouble(bink_skup2.get(0)
									.replace("bink_skup2 => ", ""))))) + " EUR" + "\n").getBytes(kodiranje));
				} else {
					mmOutputStream.write((("Skupaj s popustom:            " + df.format((Double.parseDouble(("0.00").replace("€", "EUR").replace("bink_skup2 => ", "")))))
							+ " EUR" + "\n").getBytes(kodiranje));
				}

				mmOutputStream.write("\n".getBytes());
			}

			// The footer text is centred, then alignment goes back to left so the final feed lines
			// start at the left margin.
			mmOutputStream.write(ALIGN_CENTER);
			String txt2_ = "\n" + brezSumnikov(txt2) + "\n";
			mmOutputStream.write(txt2_.getBytes(kodiranje));
			mmOutputStream.write(ALIGN_LEFT);

			String pressed = "\n\n";
			mmOutputStream.write(pressed.getBytes(kodiranje));
			// Three carriage-return bytes follow the blank lines; OutputStream.write(int) sends
			// only the low eight bits of each value.
			mmOutputStream.write(13);
			mmOutputStream.write(13);
			mmOutputStream.write(13);
			mmOutputStream.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The socket is closed whether or not printing succeeded, because this block sits outside
		// both try blocks.
		if (mmSocket != null) {
			try {
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a string of hex digits into bytes, two digits per byte with the high nibble first; an
	 * empty string gives an empty array, and any character outside 0-9, A-F or a-f throws
	 * NumberFormatException naming that character.
	 */
	public static byte[] hexToBuffer(String source) throws NumberFormatException {
		byte outData[];
		int length = source.length();
		outData = new byte[(length + 1) / 2];
		// with an odd length the first digit is the low nibble of the first byte
		boolean firstNibble = length % 2 != 1;
		byte nextByte = 0;
		int l;

		// i walks the characters and j the output bytes; j advances only when a low nibble
		// completes a byte.
		for (int i = 0, j = 0; i < length; i++) {
			char c = source.charAt(i);
			if (c >= '0' && c <= '9') {
				l = c - '0';
			} else if (c >= 'A' && c <= 'F') {
				l = c - 'A' + 10;
			} else if (c >= 'a' && c <= 'f') {
				l = c - 'a' + 10;
			} else
				throw (new NumberFormatException("Invalid hex digit '" + c + "'."));

			// A high nibble is shifted into place and kept, then the next low nibble is added and
			// the byte stored. For "1A2" (odd length) '1' is treated as a low nibble, giving 0x01,
			// then 'A' and '2' give 0xA2, so the result is {0x01, 0xA2}.
			if (firstNibble) {
				nextByte = (byte) (l << 4);
			} else {
				nextByte = (byte) ((byte) l + nextByte);
				outData[j++] = nextByte;
			}
			firstNibble = !firstNibble;
		}

		return outData;
	}

	/**
	 * Prints a receipt as raw command bytes on an RFCOMM socket, with the same device lookup,
	 * connect and failure behaviour as tiskajTP_pregledProdaje. It runs on a worker thread from
	 * onPageFinished and on the UI thread from startPrint. The body builds each receipt section
	 * from the extras and writes it with the matching format command in between.
	 */
	private void tiskajTP_posracun() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		BluetoothSocket mmSocket = null;
		BluetoothDevice mmDevice = null;
		OutputStream mmOutputStream = null;
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (device.getName().equals("BlueTooth Printer")) {
					mmDevice = device;
					break;
				}
			}
		}

		// Standard SerialPortService ID
		UUID uuid;
		try {

			uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			if (!mmSocket.isConnected()) {
				mmSocket.connect();
			} else {
				mmSocket.close();
				mmSocket.connect();
			}
			mmOutputStream = mmSocket.getOutputStream();
			InputStream mmInputStream = mmSocket.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every failure below ends the receipt at that point, and the socket is still closed after
		// the catch.
		try {
			Bundle extras;
			extras = getIntent().getExtras();

			DecimalFormat df = new DecimalFormat("###,##0.00");
			String podjetje = extras.getString("podjetje");
			podjetje = podjetje.replace("<br />", "\n");
			String pe = extras.getString("pe");
			String naslov = extras.getString("naslov");
			String posta = extras.getString("posta");
			String davcna = extras.getString("davcna");
			String maticna = extras.getString("maticna");
			String user = extras.getString("user");
			String idRacun = extras.getString("idRacun");
			String kraj = extras.getString("kraj");
			String datum = extras.getString("datum");
			String kupec = extras.getString("kupec");
			String skupaj = extras.getString("skupaj");
			String skupaj1 = extras.getString("skupaj1");
			String ddv095 = extras.getString("ddv095");
			String ddv22 = extras.getString("ddv22");
			String osn_ddv095 = extras.getString("osn_ddv095");
			String osn_ddv22 = extras.getString("osn_ddv22");
			String sredstva = extras.getString("sredstva");
			String znesek_sredstva = extras.getString("znesek_sredstva");
			String txt1 = extras.getString("txt1");
			String txt2 = extras.getString("txt2");
			String artikli = extras.getString("artikli");
			String popust = extras.getString("popust");
			String popustProcent = extras.getString("popustProcent");
			String zoi = extras.getString("zoi");
			String eor = extras.getString("eor");
			String qrZOI = extras.getString("qrZOI");
			String kopija = extras.getString("kopija");
			String result = extras.getString("result");
			String result2 = extras.getString("result2");
			String resultArtikli = extras.getString("resultArtikli");
			String url = extras.getString("url");
			String predogled = extras.getString("predogled");
			String od_ = extras.getString("od_");
			String do_ = extras.getString("do_");

			app_preferences = getSharedPreferences(PREFS_NAME, 0);

			// These locals shadow the instance fields of the same names, so this method writes its
			// own copies and does not depend on what tiskajTP_pregledProdaje did to the fields.
			byte[] center = new byte[] { 0x1b, 0x61, 0x01 };
			byte[] alignLeft = new byte[] { 0x1b, 0x61, 0x00 };
			byte[] alignRight = new byte[] { 0x1b, 0x61, 0x02 };

			byte[] LINE_FEED = new byte[] { 10 };
			byte[] PAPER_FEED = new byte[] { 0x1b, 0x4a, (byte) 0xff };
			byte[] PAPER_CUT = new byte[] { 0x1d, 0x56, 0x01 };
			byte[] ALIGN_CENTER = new byte[] { 0x1b, 0x61, 0x01 };
			byte[] ALIGN_LEFT = new byte[] { 0x1b, 0x61, 0x00 };
			byte[] ALIGN_RIGHT = new byte[] { 0x1b, 0x61, 0x02 };

			byte[] BOLD_ON = new byte[] { 0x1b, 0x45, 0x01 };
			byte[] BOLD_OFF = new byte[] { 0x1b, 0x45, 0x00 };

			byte[] INIT = new byte[] { 0x1b, 0x40 };

			byte[] STANDARD_MODE = new byte[] { 0x1B, 0x53 };
			byte[] SWITCH_COMMAND = new byte[] { 0x1B, 0x69, 0x61, 0x00 };
			byte[] FLUSH_COMMAND = new byte[] { (byte) 0xFF, 0x0C };

			// The receipt number is the text before the first "-" of idRacun, parsed as an int, so
			// "007-3" gives 7. An idRacun without "-" makes substring throw and ends the receipt
			// before anything is written.
			int st_racuna = Integer.parseInt(idRacun.substring(0, idRacun.indexOf("-")));
			String kopija1 = "";

			byte[] formatBase = new byte[] { 0x1B, 0x21, 0x00 };
			byte[] formatNormal = new byte[] { 0x1B, 0x21, 0x00 };
			byte[] formatBold = new byte[] { 0x1B, 0x21, 0x00 };
			byte[] formatSmall = new byte[] { 0x1B, 0x21, 0x00 };
			byte[] formatUnderline = new byte[] { 0x1B, 0x21, 0x00 };
			byte[] formatHeight = new byte[] { 0x1B, 0x21, 0x00 };
			byte[] formatWidth = new byte[] { 0x1B, 0x21, 0x00 };

			// ESC ! mode bits: bold, small, underline, double height, double width
			formatBold[2] = (byte) (formatBase[2] | 0x08);
			formatSmall[2] = (byte) (formatBase[2] | 0x01);
			formatUnderline[2] = (byte) (formatBase[2] | 0x80);
			formatHeight[2] = (byte) (formatBase[2] | 0x10);
			formatWidth[2] = (byte) (formatBase[2] | 0x20);

			// Printing starts left-aligned in normal format, whatever the printer kept from an
			// earlier job.
			mmOutputStream.write(ALIGN_LEFT);
			mmOutputStream.write(formatNormal);

			String zavezanec = "";
			// When the "kopija" extra is present, its text is added on its own line under the
			// receipt number.
			if (kopija != null) {
				kopija1 = "\n" + kopija;
			}

			String glava = podjetje + "\n" + naslov + "\n" + posta + "\n" + "ID st. za DDV: " + davcna + "\n"
					+ "Matična številka: " + maticna + "\n" + "Referent: " + user + "\n"
					+ "--------------------------------";
			mmOutputStream.write(brezSumnikov(glava).getBytes(kodiranje));

			mmOutputStream.write(formatBold);

			// The receipt number joins pe, the saved terminal ID and the parsed number, e.g. pe
			// "P1", terminal "T2" and idRacun "42-1" print as "P1-T2-42".
			String podatkiracun1 = "\nRačun št.: " + pe + "-" + app_preferences.getString("terminalID", "") + "-" + st_racuna + kopija1;

			mmOutputStream.write(brezSumnikov(podatkiracun1).getBytes(kodiranje));
			mmOutputStream.write(formatNormal);

			String datumcaskraj = "\nDatum/čas: " + datum + "\n" + kraj;
			mmOutputStream.write(brezSumnikov(datumcaskraj).getBytes(kodiranje));
			mmOutputStream.write(formatBold);

			String kupecstring = "\n\nKUPEC: \n";
			mmOutputStream.write(kupecstring.getBytes(kodiranje));
			mmOutputStream.write(formatNormal);

			// Both spellings of the HTML line break in the customer text become newlines before
			// the rule is appended; a null kupec throws and ends the receipt.
			String podatkikupec = kupec.replace("<br />", "\n").replace("<br/>", "\n") + "\n" + zavezanec + "--------------------------------" + "\n";
			mmOutputStream.write(brezSumnikov(podatkikupec).replace("<br />", "").getBytes(kodiranje));

			mmOutputStream.write(formatSmall);
			String podatkismall_ = "artikel  kol.  cena z ddv  znesek z DDV\n";
			mmOutputStream.write(brezSumnikov(podatkismall_).getBytes(kodiranje));
			// Three carriage-return bytes are sent after the column header, before the article
			// rows.
			mmOutputStream.write(13);
			mmOutputStream.write(13);
			mmOutputStream.write(13);
			mmOutputStream.write(formatNormal);

			String podatkiArtikli = "--------------------------------\n";
			// The "artikli" extra holds articles separated by "|", each with ";" fields: field 0
			// carries the name between " - " markers, and fields 1 to 3 are numbers that may carry
			// "EUR" and use a comma decimal separator.
			String[] seznam_artiklov = artikli.split("\\|");
			mmOutputStream.write(formatWidth);
			for (int i = 0; i < seznam_artiklov.length; i++) {
				try {
					String[] artikl = seznam_artiklov[i].split(";");
					Parser parser = new Parser();
					// For " - Kava - " the " -" pieces are removed and the rest trimmed, leaving
					// "Kava"; an article whose name does not match, or that has fewer than four
					// fields, throws and is skipped by the empty catch.
					ArrayList<String> izdelek = parser.returnMatches(artikl[0], " - (.*?) - ");
					podatkiArtikli = podatkiArtikli + izdelek.get(0).replace(" -", "").trim() + "\n";

					// Quantity, unit price and line total are formatted with two decimals, e.g.
					// "2;1,50 EUR;3,00 EUR" becomes "2,00  1,50  3,00".
					podatkiArtikli = podatkiArtikli
							+ (df.format(Double.parseDouble(artikl[1].replace("EUR", "").replace(",", ".").trim()))
									+ "  " + df.format(Double.parseDouble(artikl[2].replace("EUR", "").replace(",", ".").trim())) + "  " + df
									.format(Double.parseDouble(artikl[3].replace("EUR", "").replace(",", ".").trim())))
							+ "\n";
				} catch (Exception e) {
				}
			}
			// The article block is collected into one string and written in a single write, after
			// formatNormal.
			mmOutputStream.write(formatNormal);
			podatkiArtikli = podatkiArtikli + "--------------------------------" + "\n";
			mmOutputStream.write(brezSumnikov(podatkiArtikli).getBytes(kodiranje));

			// When "skupaj1" is missing the base line is left empty, and writing an empty string
			// sends no bytes.
			String osnov = "";
			if (skupaj1 != null) {
				osnov = "Osnova skupaj:       "
						+ df.format(Double.parseDouble(skupaj1.replace("EUR", "").replace(",", ".").trim())) + " EUR"
						+ "\n";
			}
			mmOutputStream.write(formatNormal);
			mmOutputStream.write(osnov.getBytes(kodiranje));

			String davkiosn = "";
			davkiosn = davkiosn + "\n           osnova        znesek" + "\n";
			// A tax row is skipped only when its base is exactly the text "0,00"; a base written
			// as "0.00" is still printed.
			if (!osn_ddv095.equalsIgnoreCase("0,00")) {
				davkiosn = davkiosn
						+ "DDV 9,5%   "
						+ df.format(Double.parseDouble(osn_ddv095.replace("EUR", "").replace(",", ".").trim()))
						+ " EUR      "
						+ df.format(Double.parseDouble(ddv095.replace("EUR", "").replace(",", ".").trim()))
						+ " EUR\n";
			}
			if (!osn_ddv22.equalsIgnoreCase("0,00")) {
				davkiosn = davkiosn
						+ "DDV 22 %   "
						+ df.format(Double.parseDouble(osn_ddv22.replace("EUR", "").replace(",", ".").trim()))
						+ " EUR      "
						+ df.format(Double.parseDouble(ddv22.replace("EUR", "").replace(",", ".").trim()))
						+ " EUR" + "\n";
			}
			mmOutputStream.write(formatSmall);
			mmOutputStream.write(davkiosn.getBytes(kodiranje));
			mmOutputStream.write(formatNormal);

			String crta_ = "================================" + "\n";
			mmOutputStream.write(crta_.getBytes(kodiranje));
			mmOutputStream.write(formatBold);
			// The grand total line is bold and is empty when "skupaj" is missing.
			String skupajeur = "";
			if (skupaj != null) {
				skupajeur = "Skupaj v EUR:       "
						+ df.format(Double.parseDouble(skupaj.replace("EUR", "").replace(",", ".").trim())) + " EUR"
						+ "\n";
			}
			mmOutputStream.write(skupajeur.getBytes(kodiranje));

			String placilnaNormalno = "\nPlačilna sredstva:\n";
			mmOutputStream.write(formatNormal);
			// Payment methods and amounts are split on the same separator and paired by index,
			// e.g. "GOTOVINA<br />KARTICA" with "5,00<br />3,00" gives two rows. Blank amounts are
			// skipped, and a missing amount or one that does not parse is skipped by the catch.
			String[] plac_sred = sredstva.split("<br />");
			String[] znes_sred = znesek_sredstva.split("<br />");

			for (int j = 0; j < plac_sred.length; j++) {
				try {
					String znesek__ = znes_sred[j].replace("<br />", "").replace("€", "").replace(",", ".").trim();
					// The amount was already trimmed one line above, so the second trim changes
					// nothing; the test skips empty amounts.
					if (!znesek__.trim().equalsIgnoreCase("")) {
						placilnaNormalno = placilnaNormalno
								+ plac_sred[j].replace("<br />", "").replace("€", "EUR").toUpperCase() + "    "
								+ df.format(Double.parseDouble(znesek__)) + " EUR" + "\n";
					}
				} catch (Exception e1) {
				}
			}

			mmOutputStream.write(brezSumnikov(placilnaNormalno).getBytes(kodiranje));

			// EOR and ZOI are printed in the small format, followed by a blank line.
			String eorzoi = "";
			mmOutputStream.write(formatSmall);
			eorzoi = eorzoi + "\nEOR: " + eor + "\n" + "ZOI: " + zoi + "\n\n";
			mmOutputStream.write(eorzoi.getBytes(kodiranje));

			// The QR code of "qrZOI" uses a different PrinterCommand builder for "tp4" and "tp7"
			// types, both sized by the saved "velQR" value with 5 as the default; a type
			// containing neither gets no QR code.
			if (tipPrinterja.contains("tp4")) {
				byte[] code = PrinterCommand.getBarCommand(qrZOI, 1, 3, app_preferences.getInt("velQR", 5));
				mmOutputStream.write(center);
				mmOutputStream.write("\n".getBytes(kodiranje));
				mmOutputStream.write(alignLeft);
				mmOutputStream.write(center);
				mmOutputStream.write(code);
			}

			// This test is separate from the "tp4" one, so a type string containing both
			// substrings would print two codes.
			if (tipPrinterja.contains("tp7")) {
				byte[] code = PrinterCommand.getBarCommand2(qrZOI, 1, 3, app_preferences.getInt("velQR", 5));
				mmOutputStream.write(center);
				mmOutputStream.write(code);
			}

			// Both footer texts go out at whatever alignment the code above set last: centre when
			// a QR code was printed, otherwise left.
			String txt12 = "\n" + brezSumnikov(txt1) + "\n" + brezSumnikov(txt2) + "\n";
			mmOutputStream.write(txt12.getBytes(kodiranje));

			mmOutputStream.write(formatNormal);
			mmOutputStream.write("\n\n\n".getBytes());

			mmOutputStream.write(13);
			mmOutputStream.write(13);
			mmOutputStream.write(13);
			mmOutputStream.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mmSocket != null) {
			try {
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns its argument unchanged, so every call site passes text through as is; a null
	 * argument is returned as null.
	 */
	private String brezSumnikov(String txt) {
		return txt;
	}

	/**
	 * Returns its argument unchanged, like brezSumnikov; the Datecs paths pass their tagged text
	 * through it before printing.
	 */
	private String brezSumnikovDatecs(String txt) {
		return txt;
	}

	/**
	 * Converts a String to single bytes; characters from 127 up are stored as
	 * (char - 256).
	 */
	public byte[] convertExtendedAscii(String extendedAscii) {
		// The result always has one byte per char, so a surrogate pair becomes two bytes. For
		// chars of 127 and up, subtracting 256 before the cast leaves the same low eight bits,
		// e.g. 'é' (233) becomes -23, i.e. 0xE9, and 'č' (269) becomes 13.
		int index = 0;
		byte[] retVal = new byte[extendedAscii.length()];
		while (index < retVal.length) {
			char currentChar = extendedAscii.charAt(index);
			// Chars below 127 are cast directly, so ASCII text passes through byte for byte.
			if (currentChar < 127)
				retVal[index] = (byte) currentChar;
			else
				retVal[index] = (byte) (currentChar - 256);

			index++;
		}
		return retVal;
	}

	/**
	 * Runs on the UI thread, called from the print button or from the handler when autoPrint is
	 * on. It dispatches on the "vrstaPrinta" extra and then on the printer type, testing "bixolon"
	 * before "datecs" before "tp". A missing extra makes equalsIgnoreCase throw, which the
	 * button's catch reports in a toast.
	 */
	private void startPrint() {

		Bundle extras;
		String vrstaPrinta = "";
		extras = getIntent().getExtras();
		vrstaPrinta = extras.getString("vrstaPrinta");

		// A receipt: Bixolon types, including "bixolonold", go to printPOSracun, Datecs to
		// printPOSracunDatecs, tp to the raw socket writer; any other type prints nothing.
		if (vrstaPrinta.equalsIgnoreCase("posracun")) {
			if (tipPrinterja.contains("bixolon")) {
				printPOSracun();
			} else if (tipPrinterja.contains("datecs")) {
				printPOSracunDatecs();
			} else if (tipPrinterja.contains("tp")) {
				tiskajTP_posracun();
			}
			// Re-enabled as soon as the call returns; printPOSracun does its work on its own
			// thread, so for Bixolon the button comes back before printing ends.
			printButton.setEnabled(true);
		}

		// A sales summary: Bixolon runs on a new thread here, Datecs runs inline, and every other
		// type, tp included, goes to the raw socket writer.
		if (vrstaPrinta.equalsIgnoreCase("pregledProdaje")) {
			if (tipPrinterja.contains("bixolon")) {
				new Thread() {
					public void run() {
						printPregledProdaje();
					}
				}.start();
			} else if (tipPrinterja.contains("datecs")) {
				printPregledProdajeDatecs();
			} else {
				// Enabled before the blocking socket writer runs; the UI cannot redraw until it
				// returns because this runs on the UI thread.
				printButton.setEnabled(true);
				tiskajTP_pregledProdaje();
			}
			printButton.setEnabled(true);
		}

	}

	/**
	 * Builds the sales summary as one tagged-text string, using {reset}, {br}, {left}, {right},
	 * {center}, {b} and {s}, and prints it through the Datecs Printer on a fresh RFCOMM socket. It
	 * runs on the UI thread, so connecting and printing block the UI until they finish.
	 */
	private void printPregledProdajeDatecs() {
		StringBuilder sb = new StringBuilder();
		Bundle extras;
		extras = getIntent().getExtras();
		// With no extras nothing happens; with extras, any failure outside the inner try blocks is
		// shown in a toast by the outer catch.
		if (extras != null) {
			String podjetje = extras.getString("podjetje");
			podjetje = podjetje.replace("<br />", "\n");
			String naslov = extras.getString("naslov");
			String postnaStevilka = extras.getString("postnaStevilka");
			String posta = extras.getString("posta");
			String idddv = extras.getString("idddv");
			String maticnaSt = extras.getString("maticnaSt");
			String oddo_ = extras.getString("oddo_");
			String skupaj_ = extras.getString("skupaj_");
			String sum_davek95 = extras.getString("sum_davek95");
			String sum_davek22 = extras.getString("sum_davek22");
			String sum_osnova95 = extras.getString("sum_osnova95");
			String sum_osnova22 = extras.getString("sum_osnova22");
			String popust = extras.getString("popust");
			String txt1 = extras.getString("txt1");
			String txt2 = extras.getString("txt2");
			String datum_od = extras.getString("datum_od");
			String datum_do = extras.getString("datum_do");
			String status = extras.getString("status");
			String pe_2 = extras.getString("pe_2");
			String result = extras.getString("result");
			String result2 = extras.getString("result2");
			String resultArtikli = extras.getString("resultArtikli");
			String od_ = extras.getString("od_");
			String do_ = extras.getString("do_");

			try {
				DecimalFormat df = new DecimalFormat("###,##0.00");

				// Same extraction as the tp summary: brackets and parentheses are stripped, each
				// pattern is matched, and the "key => " prefix is removed later; list entries with
				// the same index belong together.
				ArrayList<String> seznamPlacSred_zneski = new Parser().returnMatches(result.replace("[", "").replace("]",
						"").replace("(", "").replace(")", ""), "SUMznesek_1 => [0-9.]+");
				ArrayList<String> seznamPlacSred_nazivi = new Parser().returnMatches(result.replace("[", "").replace("]",
						"").replace("(", "").replace(")", ""), "nazi_1 => (.*?)(    )");
				ArrayList<String> bink_skup = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace(
						"(", "").replace(")", ""), "bink_skup => (.*?)(    )");
				ArrayList<String> bink_skup2 = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace(
						"(", "").replace(")", ""), "bink_skup2 => (.*?)(    )");
				ArrayList<String> bink_davz1 = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace(
						"(", "").replace(")", ""), "bink_davz1 => (.*?)(    )");
				ArrayList<String> bink_davz2 = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace(
						"(", "").replace(")", ""), "bink_davz2 => (.*?)(    )");
				ArrayList<String> bink_rabz = new Parser().returnMatches(result2.replace("[", "").replace("]", "").replace(
						"(", "").replace(")", ""), "bink_rabz => (.*?)[0-9.]+");
				ArrayList<String> artikli = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
						.replace("(", "").replace(")", ""), "nazi_1 => (.*?)(    )");
				ArrayList<String> kolicine = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
						.replace("(", "").replace(")", ""), "kolicina => (.*?)(    )");
				ArrayList<String> cene = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace(
						"(", "").replace(")", ""), "pcena_1 => (.*?)[0-9.]+");
				ArrayList<String> sifre = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace(
						"(", "").replace(")", ""), "sifr_2 => (.*?)(    )");
				ArrayList<String> skladi = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "").replace(
						"(", "").replace(")", ""), "sklad => (.*?)(    )");
				ArrayList<String> ceneZddv = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
						.replace("(", "").replace(")", ""), "mpc1 => (.*?)[0-9.]+");

				String url = extras.getString("url");
				String predogled = extras.getString("predogled");

				Intent selectedActivity = new Intent(this, PrinterActivity.class);

				selectedActivity.putExtra("url", url);
				selectedActivity.putExtra("predogled", predogled);

				selectedActivity.putExtra("prva", "{reset}" + podjetje + "{br}" + naslov + "{br}" + postnaStevilka + " "
						+ posta + "{br}");
				selectedActivity.putExtra("druga", "{reset}ID št. za DDV: " + idddv + "{br}");
				selectedActivity.putExtra("tretja", "{reset}Matična številka: " + maticnaSt + "{br}");

				// sb collects the text that is actually printed; the extras put on
				// selectedActivity above are not used further in this method.
				sb.append("{reset}" + podjetje + "{br}" + naslov + "{br}" + postnaStevilka + " " + posta + "{br}");
				sb.append("{reset}" + "ID št. za DDV: " + idddv + "{br}");
				sb.append("{reset}" + "Matična številka: " + maticnaSt + "{br}");

				selectedActivity.putExtra("cetrta", "{reset}" + "{br}" + "{center}" + "Pregled prodaje od " + od_
						+ " do " + do_ + "{br}{br}");

				sb.append("{reset}" + "{br}" + "{center}" + "Pregled prodaje od " + od_ + " do " + do_ + "{br}{br}");

				// Each amount line resets formatting, puts the label on the left and the amount on
				// the right, falling back to "0.00" when there is no match.
				if (bink_skup.size() != 0) {
					sb.append("{reset}" + "{left}Osnova skupaj:        "
							+ "{reset}"
							+ "{right}"
							+ df.format(Double.parseDouble(bink_skup.get(0).replace("€", "EUR").replace(
									"bink_skup => ", ""))) + " EUR" + "{br}");
				} else {
					sb.append("{reset}"
							+ "{left}Osnova skupaj:        "
							+ "{reset}"
							+ "{right}"
							+ df.format(Double.parseDouble(("0.00").replace("€", "EUR").replace("bink_skup => ", "")))
							+ " EUR" + "{br}");
				}

				if (bink_rabz.size() != 0) {
					sb.append("{reset}" + "{left}Popust:        " + "{reset}"
							+ "{right}"
							+ df.format(Double.parseDouble(bink_rabz.get(0).replace("€", "EUR").replace("bink_rabz => ", "")))
							+ " EUR" + "{br}");
				} else {
					sb.append("{reset}"
							+ "{left}Popust:        "
							+ "{reset}"
							+ "{right}"
							+ df.format(Double.parseDouble(("0.00").replace("€", "EUR").replace("bink_rabz => ", "")))
							+ " EUR" + "{br}{br}");
				}

				// Both VAT rows are built into one string and appended together with the centred
				// rule.
				String ddv = "";
				if (bink_davz1.size() != 0) {
					ddv = ddv
							+ "{reset}"
							+ "{left}DDV 9,5%:        "
							+ "{reset}"
							+ "{right}"
							+ df.format(Double.parseDouble(bink_davz1.get(0).replace("bink_davz1 => ", "")))
							+ " EUR" + "{br}";
				} else {
					ddv = ddv + "{reset}" + "{left}DDV 9,5%:        " + "{reset}" + "{right}"
							+ df.format(Double.parseDouble(("0.00").replace("bink_davz1 => ", ""))) + " EUR" + "{br}";
				}

				if (bink_davz2.size() != 0) {
					ddv = ddv
							+ "{reset}"
							+ "{left}DDV 22%:        "
							+ "{right}"
							+ df.format(Double.parseDouble(bink_davz2.get(0).replace("bink_davz2 => ", "")))
							+ " EUR" + "{br}";
				} else {
					ddv = ddv + "{reset}" + "{left}DDV 22%:        " + "{reset}" + "{right}"
							+ df.format(Double.parseDouble(("0.00").replace("bink_davz2 => ", ""))) + " EUR" + "{br}";
				}

				// The rule is centred, and the next block starts with {reset}, which restores the
				// formatting for what follows.
				ddv = ddv + "{center}================================{br}";
				sb.append(ddv);

				String skupaj = "";
				if (bink_skup2.size() != 0) {
					skupaj = skupaj
							+ "{reset}"
							+ "{left}{b}Skupaj v EUR:        "
							+ "{reset}"
							+ "{right}"
							+ df.format(Double.parseDouble(bink_skup2.get(0).replace("bink_skup2 => ", "")))
							+ " EUR" + "{br}{br}";
				} else {
					skupaj = skupaj + "{reset}" + "{left}{b}Skupaj v EUR:        " + "{reset}" + "{right}"
							+ df.format(Double.parseDouble(("0.00").replace("bink_skup2 => ", ""))) + " EUR" + "{br}{br}";
				}

				skupaj = skupaj + "{reset}" + "{left}Plačilna sredstva:{br}";
				sb.append(skupaj);

				String placilna = "";
				// Each payment row is wrapped in {s}…{/s} and pairs the name and the amount at the
				// same index; a shorter name list throws and the outer catch shows a toast.
				for (int i = 0; i < seznamPlacSred_zneski.size(); i++) {
					placilna = placilna + "{reset}" + "{s}" + "{left}"
							+ seznamPlacSred_nazivi.get(i).replace("nazi_1 => ", "").toUpperCase() + " ";
					placilna = placilna
							+ "{reset}"
							+ "{right}"
							+ df.format(Double.parseDouble(seznamPlacSred_zneski.get(i).replace("€", "EUR")
									.replace("SUMznesek_1 => ", "")))
							+ " EUR"
							+ "{br}{/s}";
				}
				sb.append(placilna + "{br}");

				String prodaniArtikli = "";
				// The article section follows the same preference and the same running sums as the
				// tp summary, with {br} instead of newlines.
				if (printPregledProdajeArtikli) {
					prodaniArtikli = "{reset}" + "{left}Ixbelix po artiklih{br}{br}";
					sb.append(prodaniArtikli);
					sb.append(brezSumnikov("{s}" + "artikel{br}" + "šifra  količina  cena z ddv{br}" + "{/s}"));
					sb.append("--------------------------------{br}");

					double vsota_kolicin = 0.0;
					double vsota_zneskov = 0.0;
					// Indexes artikli, sifre and ceneZddv with the index of kolicine, so each of
					// them must have at least as many entries as kolicine.
					for (int i = 0; i < kolicine.size(); i++) {
						sb.append("{s}"
								+ brezSumnikov(artikli.get(i).replace("nazi_1 => ", "")
										+ "{br}"
										+ sifre.get(i).replace("sifr_2 => ", "")
										+ "   "
										+ df.format(Double.parseDouble(kolicine.get(i).replace("kolicina => ", "")))
										+ "  "
										+ df.format(Double.parseDouble(ceneZddv.get(i).replace("mpc1 => ", "")))
										+ " EUR{br}") + "{/s}");
						if (i != kolicine.size() - 1) {
							sb.append("--------------------------------{br}");
						}
						vsota_kolicin = vsota_kolicin
								+ Double.parseDouble(kolicine.get(i).replace("kolicina => ", ""));
						vsota_zneskov = vsota_zneskov
								+ ((Double.parseDouble(kolicine.get(i).replace("kolicina => ", "")) * Double
										.parseDouble(ceneZddv.get(i).replace("mpc1 => ", ""))));
					}

					sb.append("================================{br}");
					sb.append("{s}"
							+ brezSumnikov("{reset}" + "{left}Vsota količin: " + "{reset}" + "{right}")
							+ df.format(vsota_kolicin) + "{br}" + "{reset}" + "{left}Skupaj v EUR: " + "{reset}"
							+ "{right}" + df.format(vsota_zneskov) + " EUR{br}" + "{/s}");

					if (bink_rabz.size() != 0) {
						sb.append("{reset}"
								+ "{left}Popust: "
								+ "{reset}"
								+ "{right}"
								+ df.format(Double.parseDouble(bink_rabz.get(0).replace("€", "EUR")
										.replace("bink_rabz => ", ""))) + " EUR" + "{br}");
					} else {
						sb.append("{reset}"
								+ "{left}Popust: "
								+ "{reset}"
								+ "{right}"
								+ df.format(Double.parseDouble(("0.00").replace("€", "EUR")
										.replace("bink_rabz => ", ""))) + " EUR" + "{br}");
					}

					if (bink_skup2.size() != 0) {
						sb.append("{reset}"
								+ "{left}Skupaj s popustom: "
								+ "{reset}"
								+ "{right}"
								+ df.format(Double.parseDouble(bink_skup2.get(0).replace("bink_skup2 => ", "")))
								+ " EUR" + "{br}");
					} else {
						sb.append("{reset}"
								+ "{left}Skupaj s popustom: "
								+ "{reset}"
								+ "{right}"
								+ df.format(Double.parseDouble(("0.00").replace("€", "EUR")
										.replace("bink_skup2 => ", ""))) + " EUR" + "{br}");
					}

					sb.append("{br}");
				}

				// txt2 is appended raw, so any tags it contains are interpreted by
				// printTaggedText.
				sb.append(txt2 + "{br}");

				// The Datecs printer is found among bonded devices by an exact name match; with no
				// match, mmDevice stays null and the socket step below fails into its catch.
				BluetoothDevice mmDevice = null;
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				BluetoothSocket mmSocket = null;
				OutputStream mmOutputStream = null;
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if (device.getName().equals("DPP-250")) {
							mmDevice = device;
							break;
						}
					}
				}

				try {

					// The same serial-port service UUID as the tp paths; connect blocks the
					// calling UI thread until it succeeds or throws.
					UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					if (!mmSocket.isConnected()) {
						mmSocket.connect();
					} else {
						try {
							mmSocket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						mmSocket = null;
					}
					mmOutputStream = mmSocket.getOutputStream();
					InputStream mmInputStream = mmSocket.getInputStream();
					// The ProtocolAdapter wraps both socket streams; the Printer is built either
					// on channel 1 of the protocol or on the raw streams, depending on whether the
					// printer answers in protocol mode.
					mProtocolAdapter = new ProtocolAdapter(mmInputStream, mmOutputStream);

					// In protocol mode a daemon-like loop pulls channel events every 50 ms and
					// stops at the first IOException, for example once the socket has closed.
					if (mProtocolAdapter.isProtocolEnabled()) {
						// printer channel
						final ProtocolAdapter.Channel channel = mProtocolAdapter.getChannel(1);

						// Polls the printer channel for events
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (true) {
									try {
										Thread.sleep(50); // Delay 50 ms
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									try {
										channel.pullEvent();
									} catch (IOException e) {
										e.printStackTrace();
										break;
									}
								}
							}
						}).start();

						// The Printer talks through the channel streams, so its data passes the
						// protocol layer, which the polling thread keeps serviced.
						mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
					} else {
						mPrinter = new Printer(mProtocolAdapter.getRawInputStream(),
								mProtocolAdapter.getRawOutputStream());
					}

					// Reading the printer information is the first real exchange with the device,
					// so a wrong device or a dead link fails here with the "Napaka socket" toast.
					mPrinterInfo = mPrinter.getInformation();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Napaka socket: " + e.toString(), Toast.LENGTH_SHORT).show();
				}

				// Printing has its own try, so printer errors get a different toast prefix from
				// connection errors.
				try {
					mPrinter.reset();
					// reset clears earlier settings, so the tags in sb alone decide the layout;
					// the whole summary is sent in one call.
					mPrinter.printTaggedText(brezSumnikovDatecs(sb.toString()), "852");

					mPrinter.setAlign(1); // center
					mPrinter.feedPaper(110);
					mPrinter.flush();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Napaka tiskalnik: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// The socket is closed after printing whether or not it succeeded, but only if it
				// was created.
				if (mmSocket != null) {
					try {
						mmSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// The outer catch covers parsing and string building, e.g. a null "result" extra,
				// and reports it in a toast.
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the worker thread started by startPrint. For the exact type "bixolonold" it hands
	 * the summary to BxlExample; otherwise it prints the summary line by line through the shared
	 * Bixolon API and closes the activity on success.
	 */
	private void printPregledProdaje() {
		// for "bixolonold" the data is handed over to BxlExample
		if (tipPrinterja.equalsIgnoreCase("bixolonold")) {
			// Font and density are set on the shared API before the handoff, and any error from
			// them is ignored.
			Thread t = new Thread() {
				public void run() {
					try {
						bixolonPrinterApi.setSingleByteFont(18);
						bixolonPrinterApi.setPrintDensity(150);
					} catch (Exception e) {
					}
					Bundle extras;
					extras = getIntent().getExtras();
					DecimalFormat df = new DecimalFormat("###,##0.00");
					String podjetje = extras.getString("podjetje");
					podjetje = podjetje.replace("<br />", "\n");
					String naslov = extras.getString("naslov");
					String postnaStevilka = extras.getString("postnaStevilka");
					String posta = extras.getString("posta");
					String idddv = extras.getString("idddv");
					String maticnaSt = extras.getString("maticnaSt");
					String oddo_ = extras.getString("oddo_");
					String skupaj_ = extras.getString("skupaj_");
					String sum_davek95 = extras.getString("sum_davek95");
					String sum_davek22 = extras.getString("sum_davek22");
					String sum_osnova95 = extras.getString("sum_osnova95");
					String sum_osnova22 = extras.getString("sum_osnova22");
					String popust = extras.getString("popust");
					String txt2 = extras.getString("txt2");
					String datum_od = extras.getString("datum_od");
					String datum_do = extras.getString("datum_do");
					String status = extras.getString("status");
					String pe_2 = extras.getString("pe_2");
					String result = extras.getString("result");
					String result2 = extras.getString("result2");
					String resultArtikli = extras.getString("resultArtikli");
					String terminalID = extras.getString("terminalID");
					String blagajnik = extras.getString("blagajnik");
					String od_ = extras.getString("od_");
					String do_ = extras.getString("do_");

					app_preferences = getSharedPreferences(PREFS_NAME, 0);

					// The same "SI" removal as the tp path is applied before the VAT number is
					// forwarded.
					if (app_preferences.getString("zavezanec", "False") != null
							&& app_preferences.getString("zavezanec", "False").equalsIgnoreCase("False")) {
						idddv = idddv.replace("SI", "");
					}

					// starts new activity
					Intent selectedActivity = new Intent(PrintingActivity.this, BxlExample.class);
					// "popust" is put twice with the same value, so the second put just overwrites
					// it; "vrstaTiska" tells BxlExample which layout to print.
					selectedActivity.putExtra("podjetje", podjetje);
					selectedActivity.putExtra("naslov", naslov);
					selectedActivity.putExtra("posta", posta);
					selectedActivity.putExtra("postnaStevilka", postnaStevilka);
					selectedActivity.putExtra("idddv", idddv);
					selectedActivity.putExtra("maticnaSt", maticnaSt);
					selectedActivity.putExtra("oddo_", oddo_);
					selectedActivity.putExtra("skupaj_", skupaj_);
					selectedActivity.putExtra("sum_davek95", sum_davek95);
					selectedActivity.putExtra("sum_davek22", sum_davek22);
					selectedActivity.putExtra("sum_osnova95", sum_osnova95);
					selectedActivity.putExtra("sum_osnova22", sum_osnova22);
					selectedActivity.putExtra("popust", popust);
					selectedActivity.putExtra("txt2", txt2);
					selectedActivity.putExtra("datum_od", datum_od);
					selectedActivity.putExtra("datum_do", datum_do);
					selectedActivity.putExtra("status", status);
					selectedActivity.putExtra("pe_2", pe_2);
					selectedActivity.putExtra("result", result);
					selectedActivity.putExtra("result2", result2);
					selectedActivity.putExtra("resultArtikli", resultArtikli);
					selectedActivity.putExtra("popust", popust);
					selectedActivity.putExtra("od_", od_);
					selectedActivity.putExtra("do_", do_);
					selectedActivity.putExtra("vrstaTiska", "pregledProdaje");
					selectedActivity.putExtra("terminalID", terminalID);
					selectedActivity.putExtra("blagajnik", blagajnik);
					startActivity(selectedActivity);
				}
			};
			t.start();

		} else {
			// The direct path runs on the startPrint worker thread, so the Thread.sleep calls
			// below do not block the UI.
			Bundle extras;
			extras = getIntent().getExtras();
			if (extras != null) {
				String podjetje = extras.getString("podjetje");
				podjetje = podjetje.replace("<br />", "\n");
				String naslov = extras.getString("naslov");
				String postnaStevilka = extras.getString("postnaStevilka");
				String posta = extras.getString("posta");
				String idddv = extras.getString("idddv");
				String maticnaSt = extras.getString("maticnaSt");
				String oddo_ = extras.getString("oddo_");
				String skupaj_ = extras.getString("skupaj_");
				String sum_davek95 = extras.getString("sum_davek95");
				String sum_davek22 = extras.getString("sum_davek22");
				String sum_osnova95 = extras.getString("sum_osnova95");
				String sum_osnova22 = extras.getString("sum_osnova22");
				String popust = extras.getString("popust");
				String txt2 = extras.getString("txt2");
				String datum_od = extras.getString("datum_od");
				String datum_do = extras.getString("datum_do");
				String status = extras.getString("status");
				String pe_2 = extras.getString("pe_2");
				String result = extras.getString("result");
				String result2 = extras.getString("result2");
				String resultArtikli = extras.getString("resultArtikli");
				String terminalID = extras.getString("terminalID");
				String blagajnik = extras.getString("blagajnik");
				String od_ = extras.getString("od_");
				String do_ = extras.getString("do_");

				app_preferences = getSharedPreferences(PREFS_NAME, 0);

				if (app_preferences.getString("zavezanec", "False") != null
						&& app_preferences.getString("zavezanec", "False").equalsIgnoreCase("False")) {
					idddv = idddv.replace("SI", "");
				}

				// Any exception below ends the printout where it happens and is reported by the
				// toast at the end; finish is skipped, so the activity stays open.
				try {
					DecimalFormat df = new DecimalFormat("###,##0.00");

					ArrayList<String> seznamPlacSred_zneski = new Parser().returnMatches(result.replace("[", "").replace(
							"]", "").replace("(", "").replace(")", ""), "SUMznesek_1 => [0-9.]+");
					ArrayList<String> seznamPlacSred_nazivi = new Parser().returnMatches(result.replace("[", "").replace(
							"]", "").replace("(", "").replace(")", ""), "nazi_1 => (.*?)(    )");
					ArrayList<String> bink_skup = new Parser().returnMatches(result2.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "bink_skup => (.*?)(    )");
					ArrayList<String> bink_skup2 = new Parser().returnMatches(result2.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "bink_skup2 => (.*?)(    )");
					ArrayList<String> bink_davz1 = new Parser().returnMatches(result2.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "bink_davz1 => (.*?)(    )");
					ArrayList<String> bink_davz2 = new Parser().returnMatches(result2.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "bink_davz2 => (.*?)(    )");
					ArrayList<String> bink_rabz = new Parser().returnMatches(result2.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "bink_rabz => (.*?)[0-9.]+");
					ArrayList<String> artikli = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "nazi_1 => (.*?)(    )");
					ArrayList<String> kolicine = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "kolicina => (.*?)(    )");
					ArrayList<String> cene = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "pcena_1 => (.*?)[0-9.]+");
					ArrayList<String> sifre = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "sifr_2 => (.*?)(    )");
					ArrayList<String> skladi = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "sklad => (.*?)(    )");
					ArrayList<String> ceneZddv = new Parser().returnMatches(resultArtikli.replace("[", "").replace("]", "")
							.replace("(", "").replace(")", ""), "mpc1 => (.*?)[0-9.]+");

					// passMeLogo is read from preferences but does not affect what is printed.
					String passMeLogo = app_preferences.getString("pass_nazi_1", "");

					bixolonPrinterApi.setSingleByteFont(18);

					bixolonPrinterApi.lineFeed(2, false);

					// The logo is drawn from a bundled drawable only when "printLOGO" was true at
					// onCreate, followed by a 300 ms pause and one line feed.
					if (printLOGO) {
						Bitmap fewlapsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_ralmeto);
						bixolonPrinterApi.printBitmap(fewlapsBitmap, 1, 260, 50, false);
						Thread.sleep(300);
						bixolonPrinterApi.lineFeed(1, false);
					}

					// Same empty-name fallback as the tp summary; a null "blagajnik" throws and
					// ends the printout.
					String blagajnik_ = blagajnik;
					if (blagajnik_.length() == 0) {
						blagajnik_ = "Vsi blagajniki";
					}
					// Attribute 0 here, while the one- and two-argument printText overloads
					// default to 2.
					printText(podjetje + "\n" + naslov + "\n" + postnaStevilka + " " + posta + "\n", 0, 0);
					printText("ID št. za DDV: " + idddv + "\n", 0, 0);
					printText("Matična številka: " + maticnaSt + "\n", 0, 0);

					// Cleans the cashier name. It drops '?' and its HTML form "&#63;", plus the
					// UTF-8 byte order mark both URL-encoded ("%EF%BB%BF") and as the character
					// U+FEFF.
					printText("Poslovna enota: " + pe_2 + "\nTerminal ID: " + terminalID + "\nBlagajnik: "
							+ blagajnik_.replace("?", "").trim().replace("&#63;", "").replace("%EF%BB%BF", "").trim()
									.replace("\ufeff", ""), 0, 0);

					bixolonPrinterApi.lineFeed(2, false);
					Thread.sleep(300);

					printText("Pregled prodaje od " + od_ + " do " + do_ + "\n", 1, 0);
					bixolonPrinterApi.lineFeed(1, false);

					// Each total goes through printTextTwoColumns, so the label is left and the
					// amount right on one 42-character line when both fit.
					if (bink_skup.size() != 0) {
						printTextTwoColumns(
								"Osnova skupaj:",
								df.format(Double.parseDouble(bink_skup.get(0).replace("€", "EUR")
										.replace("bink_skup => ", ""))) + " EUR" + "\n");
					} else {
						printTextTwoColumns("Osnova skupaj:", df.format(Double.parseDouble(("0.00")
								.replace("€", "EUR").replace("bink_skup => ", ""))) + " EUR" + "\n");
					}

					if (bink_rabz.size() != 0) {
						printTextTwoColumns(
								"Popust:",
								df.format(Double.parseDouble(bink_rabz.get(0).replace("€", "EUR")
										.replace("bink_rabz => ", ""))) + " EUR" + "\n");
					} else {
						printTextTwoColumns("Popust:", df.format(Double.parseDouble(("0.00")
								.replace("€", "EUR").replace("bink_rabz => ", ""))) + " EUR" + "\n");
					}

					bixolonPrinterApi.lineFeed(1, false);
					Thread.sleep(300);

					if (bink_davz1.size() != 0) {
						printTextTwoColumns(
								"DDV 9,5%:",
								df.format(Double.parseDouble(bink_davz1.get(0).replace("bink_davz1 => ", "")))
										+ " EUR" + "\n");
					} else {
						printTextTwoColumns(
								"DDV 9,5%:",
								df.format(Double.parseDouble(("0.00").replace("bink_davz1 => ", "")))
										+ " EUR" + "\n");
					}

					if (bink_davz2.size() != 0) {
						printTextTwoColumns(
								"DDV 22%:",
								df.format(Double.parseDouble(bink_davz2.get(0).replace("bink_davz2 => ", "")))
										+ " EUR" + "\n");
					} else {
						printTextTwoColumns(
								"DDV 22%:",
								df.format(Double.parseDouble(("0.00").replace("bink_davz2 => ", "")))
										+ " EUR" + "\n");
					}

					// Alignment 1 is passed for the rules and the title, while the rows use 0 or
					// the right-column value 2 from the two-column helpers.
					printText("================================" + "\n", 1, 0);

					if (bink_skup2.size() != 0) {
						printTextTwoColumnsBold(
								"Skupaj v EUR:",
								df.format(Double.parseDouble(bink_skup2.get(0).replace("bink_skup2 => ", "")))
										+ " EUR" + "\n");
					} else {
						printTextTwoColumnsBold("Skupaj v EUR:",
								df.format(Double.parseDouble(("0.00").replace("bink_skup2 => ", ""))) + " EUR" + "\n");
					}

					printText("\nPlačilna sredstva:\n\n", 0, 0);

					// The payment rows use the same index pairing as the other paths; a shorter
					// name list throws and ends the printout.
					for (int i = 0; i < seznamPlacSred_zneski.size(); i++) {
						printTextTwoColumns(
								seznamPlacSred_nazivi.get(i).replace("nazi_1 => ", "").toUpperCase(),
								df.format(Double.parseDouble(seznamPlacSred_zneski.get(i).replace("€", "EUR")
										.replace("SUMznesek_1 => ", ""))) + " EUR" + "\n");

					}

					bixolonPrinterApi.lineFeed(1, false);

					// The article listing prints each name on its own row, then the code on the
					// left and quantity and price on the right, with running sums as in the other
					// paths.
					if (printPregledProdajeArtikli) {
						printText("Ixbelix po artiklih", 1, 0);
						bixolonPrinterApi.lineFeed(2, false);

						printTextTwoColumns("Artikel", "\n");
						printTextTwoColumns("Šifra", "Količina  Cena z ddv" + "\n");
						printText("--------------------------------" + "\n", 1, 0);

						double vsota_kolicin = 0.0;
						double vsota_zneskov = 0.0;
						// Each article sends several printText calls, followed by a 300 ms pause
						// before the next one.
						for (int i = 0; i < kolicine.size(); i++) {
							printTextTwoColumns(artikli.get(i).replace("nazi_1 => ", ""), "\n");
							printTextTwoColumns(
									sifre.get(i).replace("sifr_2 => ", ""),
									df.format(Double.parseDouble(kolicine.get(i).replace("kolicina => ", "")))
											+ "  "
											+ df.format(Double.parseDouble(ceneZddv.get(i).replace("mpc1 => ", "")))
											+ " EUR" + "\n");

							if (i != kolicine.size() - 1) {
								printText("--------------------------------" + "\n", 1, 0);
							}

							// Each pause adds 300 ms per article, so 20 articles add 6 seconds to
							// the printout.
							Thread.sleep(300);

							vsota_kolicin = vsota_kolicin
									+ Double.parseDouble(kolicine.get(i).replace("kolicina => ", ""));
							vsota_zneskov = vsota_zneskov
									+ ((Double.parseDouble(kolicine.get(i).replace("kolicina => ", "")) * Double
											.parseDouble(ceneZddv.get(i).replace("mpc1 => ", ""))));

						}

						printText("================================" + "\n", 1, 0);

						printTextTwoColumnsBold("Vsota količin:", df.format(vsota_kolicin) + "\n");
						printTextTwoColumnsBold("Skupaj v EUR:", df.format(vsota_zneskov) + " EUR" + "\n");

						if (bink_rabz.size() != 0) {
							printTextTwoColumns(
									"Popust:",
									df.format(Double.parseDouble(bink_rabz.get(0).replace("€", "EUR")
											.replace("bink_rabz => ", ""))) + " EUR" + "\n");
						} else {
							printTextTwoColumns("Popust:", df.format(Double.parseDouble(("0.00")
									.replace("€", "EUR").replace("bink_rabz => ", ""))) + " EUR" + "\n");
						}

						if (bink_skup2.size() != 0) {
							printTextTwoColumnsBold(
									"Skupaj s popustom:",
									df.format(Double.parseDouble(bink_skup2.get(0).replace("bink_skup2 => ", "")))
											+ " EUR" + "\n");
						} else {
							printTextTwoColumnsBold("Skupaj s popustom:",
									df.format(Double.parseDouble(("0.00").replace("bink_skup2 => ", "")))
											+ " EUR" + "\n");
						}

						bixolonPrinterApi.lineFeed(2, false);
					}

					// Every space in the end value becomes " ob ", e.g. "A B" prints as "A ob B";
					// a null "do_" throws here and skips finish.
					printText(do_.replace(" ", " ob ") + "\n", 1, 0);

					bixolonPrinterApi.lineFeed(2, false);
					// The activity closes only when every line above was sent without an
					// exception.
					finish();

				} catch (final Exception e) {
					// Toasts need the UI thread, so the exception text is posted there from this
					// worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PrintingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

		}
	}

	/**
	 * Builds the receipt as tagged text and prints it with the Datecs Printer on a fresh RFCOMM
	 * socket, adding a QR code of "qrZOI" between the body and the footer. It runs on the UI
	 * thread. Failures while building the text are swallowed silently by the outer catch, while
	 * socket and printer failures get toasts.
	 */
	private void printPOSracunDatecs() {
		try {
			Bundle extras;
			extras = getIntent().getExtras();

			DecimalFormat df = new DecimalFormat("###,##0.00");
			if (extras != null) {
				String podjetje = extras.getString("podjetje");
				podjetje = podjetje.replace("<br />", "\n");
				String pe = extras.getString("pe");
				String naslov = extras.getString("naslov");
				String posta = extras.getString("posta");
				String davcna = extras.getString("davcna");
				String maticna = extras.getString("maticna");
				String user = extras.getString("user");
				String idRacun = extras.getString("idRacun");
				String kraj = extras.getString("kraj");
				String datum = extras.getString("datum");
				String kupec = extras.getString("kupec");
				String skupaj = extras.getString("skupaj");
				String skupaj1 = extras.getString("skupaj1");
				String ddv095 = extras.getString("ddv095");
				String ddv22 = extras.getString("ddv22");
				String osn_ddv095 = extras.getString("osn_ddv095");
				String osn_ddv22 = extras.getString("osn_ddv22");
				String sredstva = extras.getString("sredstva");
				String znesek_sredstva = extras.getString("znesek_sredstva");
				String txt1 = extras.getString("txt1");
				String txt2 = extras.getString("txt2");
				String artikli = extras.getString("artikli");
				String popust = extras.getString("popust");
				String popustProcent = extras.getString("popustProcent");
				String zoi = extras.getString("zoi");
				String eor = extras.getString("eor");
				String qrZOI = extras.getString("qrZOI");
				String kopija = extras.getString("kopija");
				String result = extras.getString("result");
				String result2 = extras.getString("result2");
				String resultArtikli = extras.getString("resultArtikli");
				String url = extras.getString("url");
				String predogled = extras.getString("predogled");
				String od_ = extras.getString("od_");
				String do_ = extras.getString("do_");

				app_preferences = getSharedPreferences(PREFS_NAME, 0);
				StringBuffer sb = new StringBuffer();

				// The number before the first "-" of idRacun is parsed as an int, so leading zeros
				// disappear; without a "-" the substring call throws and the outer catch ends the
				// method silently.
				String st_racunaZaFurs = idRacun.substring(0, idRacun.indexOf("-"));

				int st_racuna = Integer.parseInt(st_racunaZaFurs);
				String kopija1 = "";
				String zavezanec = "";
				String crta_ = "";

				// The header is kept as text first and gets {reset} only when appended, so earlier
				// formatting cannot leak into it.
				String glava = podjetje + "{br}" + naslov + "{br}" + posta + "{br}" + "ID st. za DDV: " + davcna
						+ "{br}" + "Matična številka: " + maticna + "{br}" + "Referent: " + user + "{br}"
						+ "--------------------------------";
				sb.append("{reset}" + glava);

				// The copy text is added on its own line only when the "kopija" extra is present.
				if (kopija != null) {
					kopija1 = "{br}" + kopija;
				}
				String podatkiracun1 = "{br}" + "Račun št.: " + pe + "-" + app_preferences.getString("terminalID", "")
						+ "-" + st_racuna + kopija1;

				sb.append("{reset}" + podatkiracun1);

				String datumcaskraj = "{br}" + "Datum/čas: " + datum + "{br}" + kraj;
				sb.append("{reset}" + datumcaskraj);

				String kupecstring = "{br}{br}KUPEC: {br}";
				sb.append("{reset}" + kupecstring);

				// Unlike the tp receipt, "<br />" in the customer text is removed, not turned into
				// {br}, so customer lines run together.
				String podatkikupec = kupec + "{br}" + zavezanec + "--------------------------------" + "{br}";
				sb.append("{reset}" + podatkikupec.replace("<br />", ""));

				String podatkismall_ = "{s}artikel  kol.  cena z ddv  znesek z DDV{br}{/s}";
				sb.append("{reset}" + podatkismall_);

				String podatkiArtikli = "--------------------------------{br}";
				String[] seznam_artiklov = artikli.split("\\|");
				// The article format is the same as in tiskajTP_posracun: the name line is
				// left-aligned and the number line right-aligned, and an article that fails to
				// parse is skipped.
				for (int i = 0; i < seznam_artiklov.length; i++) {
					try {
						String[] artikl = seznam_artiklov[i].split(";");
						Parser parser = new Parser();
						ArrayList<String> izdelek = parser.returnMatches(artikl[0], " - (.*?) - ");

						podatkiArtikli = podatkiArtikli + "{reset}" + "{left}" + izdelek.get(0).replace(" -", "").trim()
								+ "{br}" + "{reset}" + "{right}";

						podatkiArtikli = podatkiArtikli
								+ (df.format(Double.parseDouble(artikl[1].replace("EUR", "").replace(",", ".").trim()))
										+ "  " + df.format(Double.parseDouble(artikl[2].replace("EUR", "")
										.replace(",", ".").trim())) + "  " + df.format(Double.parseDouble(artikl[3]
										.replace("EUR", "").replace(",", ".").trim())) + "{br}");
					} catch (Exception e) {
					}
				}

				podatkiArtikli = podatkiArtikli + "--------------------------------";
				sb.append("{reset}" + podatkiArtikli);

				// osnov is computed here but never appended to sb, so the base total does not
				// appear on this receipt.
				String osnov = "";
				if (skupaj1 != null) {
					osnov = "Osnova skupaj:       "
							+ df.format(Double.parseDouble(skupaj1.replace("EUR", "").replace(",", ".").trim()))
							+ " EUR" + "{br}";
				}

				// The tax block is wrapped in {s}…{/s}, and each row appears only when its base
				// differs from the exact text "0,00".
				String davkiosn = "";
				davkiosn = davkiosn + "{br}{s}           osnova        znesek" + "\n";
				if (!osn_ddv095.equalsIgnoreCase("0,00")) {
					davkiosn = davkiosn
							+ "DDV 9,5%   "
							+ df.format(Double.parseDouble(osn_ddv095.replace("EUR", "").replace(",", ".").trim()))
							+ " EUR      "
							+ df.format(Double.parseDouble(ddv095.replace("EUR", "").replace(",", ".").trim()))
							+ " EUR{br}";
				}
				if (!osn_ddv22.equalsIgnoreCase("0,00")) {
					davkiosn = davkiosn
							+ "DDV 22 %   "
							+ df.format(Double.parseDouble(osn_ddv22.replace("EUR", "").replace(",", ".").trim()))
							+ " EUR      "
							+ df.format(Double.parseDouble(ddv22.replace("EUR", "").replace(",", ".").trim()))
							+ " EUR{br}";
				}

				davkiosn = davkiosn + "{/s}";
				sb.append("{reset}" + davkiosn);

				crta_ = "================================" + "{br}";
				sb.append("{reset}" + crta_);

				String skupajeur = "";
				if (skupaj != null) {
					skupajeur = "Skupaj v EUR:       "
							+ df.format(Double.parseDouble(skupaj.replace("EUR", "").replace(",", ".").trim()))
							+ " EUR" + "{br}";
				}
				sb.append("{reset}" + skupajeur);

				// Payment rows pair names and amounts by index as in the other receipt paths;
				// empty or unparsable amounts are skipped.
				String placilnaNormalno = "{br}Plačilna sredstva:{br}";
				String[] plac_sred = sredstva.split("<br />");
				String[] znes_sred = znesek_sredstva.split("<br />");

				for (int j = 0; j < plac_sred.length; j++) {
					try {
						String znesek__ = znes_sred[j].replace("<br />", "").replace("€", "");
						znesek__ = znesek__.replace(",", ".");
						znesek__ = znesek__.trim();
						if (!znesek__.trim().equalsIgnoreCase("")) {
							placilnaNormalno = placilnaNormalno
									+ (plac_sred[j].replace("<br />", "").replace("€", "EUR").toUpperCase() + "    "
											+ df.format(Double.parseDouble(znesek__)) + " EUR" + "{br}");
						}
					} catch (Exception e) {
					}
				}
				sb.append("{reset}" + placilnaNormalno);

				// EOR and ZOI are printed small, followed by two blank lines before the QR code.
				String eorzoi = "";
				eorzoi = eorzoi + "{br}{s}EOR: " + eor + "{br}" + "ZOI: " + zoi + "{/s}{br}{br}";
				sb.append("{reset}" + eorzoi);

				String txt12 = "{br}{center}" + brezSumnikov(txt1) + "{br}" + brezSumnikov(txt2) + "{br}";

				// The device lookup, socket and Printer setup repeat the sales-summary Datecs
				// path, including the 50 ms event-polling thread in protocol mode.
				BluetoothDevice mmDevice = null;
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				BluetoothSocket mmSocket = null;
				OutputStream mmOutputStream = null;
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if (device.getName().equals("DPP-250")) {
							mmDevice = device;
							break;
						}
					}
				}

				try {

					UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					if (!mmSocket.isConnected()) {
						mmSocket.connect();
					} else {
						try {
							mmSocket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						mmSocket = null;
					}
					mmOutputStream = mmSocket.getOutputStream();
					InputStream mmInputStream = mmSocket.getInputStream();
					mProtocolAdapter = new ProtocolAdapter(mmInputStream, mmOutputStream);

					if (mProtocolAdapter.isProtocolEnabled()) {
						// printer channel
						final ProtocolAdapter.Channel channel = mProtocolAdapter.getChannel(1);

						// Polls the printer channel for events
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (true) {
									try {
										Thread.sleep(50); // Delay 50 ms
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									try {
										channel.pullEvent();
									} catch (IOException e) {
										e.printStackTrace();
										break;
									}
								}
							}
						}).start();

						mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
					} else {
						mPrinter = new Printer(mProtocolAdapter.getRawInputStream(),
								mProtocolAdapter.getRawOutputStream());
					}

					mPrinterInfo = mPrinter.getInformation();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Napaka socket: " + e.toString(), Toast.LENGTH_SHORT).show();
				}

				// The order sets the layout: reset, then the body, then centring for the QR code,
				// then the footer, which stays centred, then the feed; flush pushes anything the
				// Printer still buffers.
				try {
					mPrinter.reset();
					mPrinter.printTaggedText(brezSumnikovDatecs(sb.toString()), "852");
					mPrinter.setAlign(1); // center
					// The QR code carries the "qrZOI" extra unchanged; its size arguments are
					// fixed here, while the tp paths take the size from "velQR".
					mPrinter.printQRCode(7, 3, qrZOI);
					mPrinter.printTaggedText(brezSumnikovDatecs(txt12), "852");
					mPrinter.feedPaper(110);
					mPrinter.flush();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Napaka tiskalnik: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				if (mmSocket != null) {
					try {
						mmSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the UI thread and always starts a new thread. For the exact type "bixolonold" that
	 * thread hands the receipt to BxlExample; otherwise it prints the receipt through the shared
	 * Bixolon API and closes the activity on success.
	 */
	private void printPOSracun() {
		// for "bixolonold" the data is handed over to BxlExample
		if (tipPrinterja.equalsIgnoreCase("bixolonold")) {
			// Font and density are set on the shared API before the handoff, and any error from
			// them is ignored.
			Thread t = new Thread() {
				public void run() {
					try {
						bixolonPrinterApi.setSingleByteFont(18);
						bixolonPrinterApi.setPrintDensity(150);
					} catch (Exception e) {
					}

					Bundle extras;
					extras = getIntent().getExtras();
					DecimalFormat df = new DecimalFormat("###,##0.00");
					String podjetje = extras.getString("podjetje");
					podjetje = podjetje.replace("<br />", "\n");
					String pe = extras.getString("pe");
					String naslov = extras.getString("naslov");
					String posta = extras.getString("posta");
					String davcna = extras.getString("davcna");
					String maticna = extras.getString("maticna");
					String user = extras.getString("user");
					String idRacun = extras.getString("idRacun");
					String kraj = extras.getString("kraj");
					String datum = extras.getString("datum");
					String kupec = extras.getString("kupec");
					String skupaj = extras.getString("skupaj");
					String skupaj1 = extras.getString("skupaj1");
					String ddv095 = extras.getString("ddv095");
					String ddv22 = extras.getString("ddv22");
					String osn_ddv095 = extras.getString("osn_ddv095");
					String osn_ddv22 = extras.getString("osn_ddv22");
					String sredstva = extras.getString("sredstva");
					String znesek_sredstva = extras.getString("znesek_sredstva");
					String txt1 = extras.getString("txt1");
					String txt2 = extras.getString("txt2");
					String artikli = extras.getString("artikli");
					String popust = extras.getString("popust");
					String popustProcent = extras.getString("popustProcent");
					String zoi = extras.getString("zoi");
					String eor = extras.getString("eor");
					String qrZOI = extras.getString("qrZOI");
					String kopija = extras.getString("kopija");

					app_preferences = getSharedPreferences(PREFS_NAME, 0);

					// The "SI" removal applies to "davcna" here, since the receipt extras use that
					// key instead of "idddv".
					if (app_preferences.getString("zavezanec", "False") != null
							&& app_preferences.getString("zavezanec", "False").equalsIgnoreCase("False")) {
						davcna = davcna.replace("SI", "");
					}

					// starts new activity
					Intent selectedActivity = new Intent(PrintingActivity.this, BxlExample.class);
					selectedActivity.putExtra("podjetje", podjetje);
					selectedActivity.putExtra("pe", pe);
					selectedActivity.putExtra("naslov", naslov);
					selectedActivity.putExtra("posta", posta);
					selectedActivity.putExtra("skupaj1", skupaj1);
					selectedActivity.putExtra("davcna", davcna);
					selectedActivity.putExtra("maticna", maticna);
					selectedActivity.putExtra("user", user);
					selectedActivity.putExtra("idRacun", idRacun);
					selectedActivity.putExtra("kraj", kraj);
					selectedActivity.putExtra("datum", datum);
					selectedActivity.putExtra("kupec", kupec);
					selectedActivity.putExtra("skupaj", skupaj);
					selectedActivity.putExtra("ddv095", ddv095);
					selectedActivity.putExtra("ddv22", ddv22);
					selectedActivity.putExtra("osn_ddv095", osn_ddv095);
					selectedActivity.putExtra("osn_ddv22", osn_ddv22);
					selectedActivity.putExtra("sredstva", sredstva);
					selectedActivity.putExtra("znesek_sredstva", znesek_sredstva);
					selectedActivity.putExtra("txt1", txt1);
					selectedActivity.putExtra("txt2", txt2);
					selectedActivity.putExtra("artikli", artikli);
					selectedActivity.putExtra("popust", popust);
					selectedActivity.putExtra("popustProcent", popustProcent);
					selectedActivity.putExtra("zoi", zoi);
					selectedActivity.putExtra("eor", eor);
					selectedActivity.putExtra("qrZOI", qrZOI);
					selectedActivity.putExtra("kopija", kopija);
					selectedActivity.putExtra("vrstaTiska", "posRacun");
					startActivity(selectedActivity);
				}
			};
			t.start();

		} else {

			// The direct path runs on its own thread, so the 300 ms pauses don't block the UI. Any
			// exception ends the printout with a toast, and the activity stays open.
			Thread t = new Thread() {
				public void run() {
					try {
						Bundle extras;
						extras = getIntent().getExtras();
						DecimalFormat df = new DecimalFormat("###,##0.00");
						if (extras != null) {
							String podjetje = extras.getString("podjetje");
							podjetje = podjetje.replace("<br />", "\n");
							String pe = extras.getString("pe");
							String naslov = extras.getString("naslov");
							String posta = extras.getString("posta");
							String davcna = extras.getString("davcna");
							String maticna = extras.getString("maticna");
							String user = extras.getString("user");
							String idRacun = extras.getString("idRacun");
							String kraj = extras.getString("kraj");
							String datum = extras.getString("datum");
							String kupec = extras.getString("kupec");
							String skupaj = extras.getString("skupaj");
							String skupaj1 = extras.getString("skupaj1");
							String ddv095 = extras.getString("ddv095");
							String ddv22 = extras.getString("ddv22");
							String osn_ddv095 = extras.getString("osn_ddv095");
							String osn_ddv22 = extras.getString("osn_ddv22");
							String sredstva = extras.getString("sredstva");
							String znesek_sredstva = extras.getString("znesek_sredstva");
							String txt1 = extras.getString("txt1");
							String txt2 = extras.getString("txt2");
							String artikli = extras.getString("artikli");
							String popust = extras.getString("popust");
							String popustProcent = extras.getString("popustProcent");
							String zoi = extras.getString("zoi");
							String eor = extras.getString("eor");
							String qrZOI = extras.getString("qrZOI");
							String kopija = extras.getString("kopija");

							// Called before the preferences are read, so a null shared API throws
							// here and the catch at the end shows a toast.
							bixolonPrinterApi.setSingleByteFont(18);

							app_preferences = getSharedPreferences(PREFS_NAME, 0);

							if (app_preferences.getString("zavezanec", "False") != null
									&& app_preferences.getString("zavezanec", "False").equalsIgnoreCase("False")) {
								davcna = davcna.replace("SI", "");
							}

							// Same logo step as in the summary: a bundled drawable, a 300 ms pause
							// and one line feed, only when "printLOGO" was true at onCreate.
							if (printLOGO) {
								Bitmap fewlapsBitmap = BitmapFactory.decodeResource(getResources(),
										R.drawable.logo_ralmeto);
								bixolonPrinterApi.printBitmap(fewlapsBitmap, 1, 260, 50, false);
								Thread.sleep(300);
								bixolonPrinterApi.lineFeed(1, false);
							}

							// The header lines use attribute 0; the receipt number and copy text
							// below pass 16.
							printText(podjetje + "\n" + naslov + "\n" + posta + "\n", 0, 0);
							printText("ID št. za DDV: " + davcna + "\n", 0, 0);
							printText("Matična številka: " + maticna + "\n", 0, 0);
							printText("Referent: " + user.toUpperCase() + "\n", 0, 0);
							printText("--------------------------------" + "\n", 1, 0);
							// Same receipt-number parse as the other paths; an idRacun without "-"
							// throws and ends the printout after the header.
							int st_racuna = Integer.parseInt(idRacun.substring(0, idRacun.indexOf("-")));
							printText("Račun št.: " + pe + "-"
									+ app_preferences.getString("terminalID", "") + "-"
									+ st_racuna + "\n", 0, 16);

							// The copy line is printed only when the text is neither empty nor
							// exactly the bare prefix "KOPIJA št. " (ignoring case); a null
							// "kopija" throws and is skipped by the empty catch.
							try {
								if (!kopija.equalsIgnoreCase("") && !kopija.equalsIgnoreCase("KOPIJA št. ")) {
									printText(kopija + "\n", 0, 16);
								}
							} catch (Exception e) {
							}

							printText("Datum/čas: " + datum + "\n", 0, 0);
							printText(kraj + "\n", 0, 0);
							printText("Kupec: \n", 0, 16);

							// Any customer text containing the fixed marker prints just that
							// marker; other customers print with line breaks restored and trimmed.
							if (kupec.contains("INDIVIDUALNI KUPEC")) {
								printText("INDIVIDUALNI KUPEC\n", 0, 1);
							} else {
								printText(kupec.replace("<br />", "\n").trim() + "\n", 0, 1);
							}

							printText("--------------------------------" + "\n", 1, 0);

							// The column header is printed with attribute 1, the same value the
							// customer lines use.
							printText("artikel  kol.  cena z DDV  znesek z DDV" + "\n", 0, 1);
							printText("--------------------------------" + "\n", 1, 0);
							String[] seznam_artiklov = artikli.split("\\|");
							// Each article is a name line followed by a right-aligned number line
							// and a 300 ms pause; an article that fails is logged to standard
							// output and skipped.
							for (int i = 0; i < seznam_artiklov.length; i++) {
								try {
									String[] artikl = seznam_artiklov[i].split(";");
									Parser parser = new Parser();
									ArrayList<String> izdelek = parser.returnMatches(artikl[0], " - (.*?) - ");
									printText(izdelek.get(0).replace(" -", "").trim() + "\n", 0, 0);

									// Alignment 2 puts quantity, unit price and line total against
									// the right margin.
									printText(

									(df.format(Double.parseDouble(artikl[1].replace("EUR", "").replace(",", ".")
											.trim()))
											+ "  "
											+ df.format(Double.parseDouble(artikl[2].replace("EUR", "").replace(",",
													".").trim()))
											+ "  " + df.format(Double.parseDouble(artikl[3].replace("EUR", "")
											.replace(",", ".").trim()))) + "\n", 2, 0);
									// The pause comes after each article's two lines, so it also
									// delays the next article.
									Thread.sleep(300);
								} catch (Exception e) {
									System.out.println("bixolon2: " + e.toString());
								}
							}

							printText("================================" + "\n", 1, 0);

							// Without "skupaj1" the base line shows the grand total "skupaj"
							// instead.
							if (skupaj1 != null) {
								printTextTwoColumns(
										"Osnova skupaj:",
										df.format(Double.parseDouble(skupaj1.replace("EUR", "").replace(",", ".")
												.trim())) + " EUR" + "\n");
							} else {
								printTextTwoColumns(
										"Osnova skupaj:",
										df.format(Double.parseDouble(skupaj.replace("EUR", "").replace(",", ".")
												.trim())) + " EUR" + "\n");
							}

							// The discount row appears only when the formatted percent is not the
							// text "0,00", so this check depends on a comma decimal separator:
							// "10" formats as "10,00" and prints as "Popust:10,00%", and in a
							// dot-decimal locale even 0 gives "0.00" and prints. popustProcent
							// must parse with a dot decimal separator, or the whole printout ends.
							if (!df.format(Double.parseDouble(popustProcent)).equalsIgnoreCase("0,00")) {
								printTextTwoColumns(
										"Popust:" + df.format(Double.parseDouble(popustProcent)) + "%",
										df.format(Double.parseDouble(popust.replace("EUR", "").replace("€", "")
												.replace(",", ".").trim())) + " EUR" + "\n");
							}

							// Column titles for the tax rows, right-aligned with attribute 2.
							printText("\nosnova        znesek\n", 2, 2);

							// A tax row is skipped only when its base is exactly "0,00"; the base
							// and the tax amount share the right column, separated by spaces.
							if (!osn_ddv095.equalsIgnoreCase("0,00")) {
								printTextTwoColumns(
										"DDV 9,5%",
										df.format(Double.parseDouble(osn_ddv095.replace("EUR", "")
												.replace(",", ".").trim()))
												+ " EUR      "
												+ df.format(Double.parseDouble(ddv095.replace("EUR", "").replace(
												",", ".").trim())) + " EUR" + "\n");
							}

							if (!osn_ddv22.equalsIgnoreCase("0,00")) {
								printTextTwoColumns(
										"DDV 22 %",
										df.format(Double.parseDouble(osn_ddv22.replace("EUR", "").replace(",", ".")
												.trim()))
												+ " EUR      "
												+ df.format(Double.parseDouble(ddv22.replace("EUR", "").replace(
												",", ".").trim())) + " EUR" + "\n");
							}

							printText("================================" + "\n", 1, 0);

							// The grand total is printed bold through the helper's combined
							// attribute; a null "skupaj" throws and ends the printout.
							printTextTwoColumnsBold("Skupaj v EUR:", df.format(Double.parseDouble(skupaj.replace(
									"EUR", "").replace(",", ".").trim()))
									+ " EUR" + "\n");
							bixolonPrinterApi.lineFeed(1, false);
							printText("Plačilna sredstva:\n", 0, 0);

							String[] plac_sred = sredstva.split("<br />");
							String[] znes_sred = znesek_sredstva.split("<br />");

							// Names and amounts are paired by index; a missing amount or one that
							// does not parse is reported in a toast from the UI thread, and the
							// loop goes on with the next method.
							for (int j = 0; j < plac_sred.length; j++) {
								try {
									String znesek__ = znes_sred[j].replace("<br />", "").replace("€", "");
									znesek__ = znesek__.replace(",", ".");
									znesek__ = znesek__.trim();
									if (!znesek__.trim().equalsIgnoreCase("")) {
										printTextTwoColumns(
												plac_sred[j].replace("<br />", "").replace("€", "EUR").toUpperCase(),
												df.format(Double.parseDouble(znesek__)) + " EUR" + "\n");
									}
								} catch (final Exception e) {
									// this runs on a worker thread, so the toast is posted to the UI thread
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(PrintingActivity.this, e.toString(), Toast.LENGTH_SHORT)
													.show();
										}
									});
								}
							}
							bixolonPrinterApi.lineFeed(1, false);

							// EOR is printed only when it is non-empty, and a failure there is
							// ignored; the ZOI line below is printed unconditionally and a null
							// value prints as "null".
							if (!eor.equalsIgnoreCase("")) {
								try {
									printText("EOR: " + eor + "\n", 0, 2);
								} catch (Exception e) {
								}
							}

							printText("ZOI: " + zoi + "\n", 0, 2);

							System.out.println("QRZOIPRINT = " + qrZOI);

							// printPDF chooses a PDF417 symbol over a QR code; both encode "qrZOI"
							// unchanged.
							if (printPDF) {
								bixolonPrinterApi.printPdf417(qrZOI, 1, 30, 30, false);
							} else {
								bixolonPrinterApi.printQrCode(qrZOI, 1, 50, 7, false);
							}

							// When printBAR is on, the full idRacun, including the part after "-",
							// is printed as a 1D barcode after two line feeds.
							if (printBAR) {
								bixolonPrinterApi.lineFeed(2, true);
								bixolonPrinterApi.print1dBarcode(idRacun, 73, 1, 2, 50, 2, false);
							}

							// The line feeds from here on pass true, while earlier feeds pass
							// false.
							bixolonPrinterApi.lineFeed(1, true);
							Thread.sleep(300);
							printText(txt1 + "\n", 1, 1);
							printText(txt2 + "\n", 1, 1);

							bixolonPrinterApi.lineFeed(2, true);

							// After the footer two semicolon-delimited strings are passed to
							// ArduinoConn.send, the second including the upper-cased cashier name
							// and both ending with the R.string.URLnanosoft resource.
							new ArduinoConn().send(
									PrintingActivity.this,
									" ; ;:);Hvala za nakup!;"
											+ getResources().getString(R.string.URLnanosoft) + ";");
							new ArduinoConn().send(
									PrintingActivity.this,
									" ;Danes z Vami:;" + user.toUpperCase() + ";;"
											+ getResources().getString(R.string.URLnanosoft) + ";");

							// The activity closes only after every step above succeeded; any
							// earlier exception skips this and leaves it open.
							PrintingActivity.this.finish();
						}
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PrintingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			};
			t.start();

		}
	}

	/**
	 * Makes exactly one of the three status layouts visible and starts or stops the spinner to
	 * match; any other view leaves the layouts unchanged. The print button state is refreshed in
	 * every case.
	 */
	private void updateScreenStatus(View viewToShow) {
		if (viewToShow == layoutLoading) {
			layoutLoading.setVisibility(View.VISIBLE);
			layoutThereArentPairedPrinters.setVisibility(View.GONE);
			layoutPrinterReady.setVisibility(View.GONE);
			iconLoadingStart();
		} else if (viewToShow == layoutThereArentPairedPrinters) {
			layoutLoading.setVisibility(View.GONE);
			layoutThereArentPairedPrinters.setVisibility(View.VISIBLE);
			layoutPrinterReady.setVisibility(View.GONE);
			iconLoadingStop();
		} else if (viewToShow == layoutPrinterReady) {
			layoutLoading.setVisibility(View.GONE);
			layoutThereArentPairedPrinters.setVisibility(View.GONE);
			layoutPrinterReady.setVisibility(View.VISIBLE);
			iconLoadingStop();
		}
		// The button follows connectedPrinter, so callers that change that flag must set it before
		// this runs; the handler does so for states 0 and 1.
		updatePrintButtonState();
	}

	/**
	 * Runs loadURL on every resume, so coming back from the Bluetooth settings or from BxlExample
	 * reloads the preview and, once the page finishes, starts discovery again.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// loadURL catches its own exceptions, so this outer catch only guards against errors
			// thrown before its try block starts.
			loadURL();
		} catch (Exception e) {
		}

	}

	/**
	 * Stops the discovery loop and disconnects the shared Bixolon API, which is static and would
	 * otherwise outlive this instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.stop();
			task = null;
		}

		if (bixolonPrinterApi != null) {
			bixolonPrinterApi.disconnect();
		}

		finish();
	}

	/**
	 * The same cleanup as onDestroy runs before super.onPause, so every pause drops the
	 * connection; onResume rebuilds it through a new page load and discovery.
	 */
	@Override
	protected void onPause() {
		if (task != null) {
			task.stop();
			task = null;
		}

		if (bixolonPrinterApi != null) {
			bixolonPrinterApi.disconnect();
		}

		super.onPause();
	}

	/**
	 * For Bixolon types the button follows connectedPrinter, where null counts as not connected.
	 * tp and Datecs types open their own socket when they print, so for them it is always enabled.
	 */
	private void updatePrintButtonState() {
		printButton.setEnabled((connectedPrinter != null) && (connectedPrinter));
		// contains is used, so "tp4" and "tp7" count as "tp" here as well.
		if (tipPrinterja.contains("tp") || tipPrinterja.contains("datecs")) {
			printButton.setEnabled((true));
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the Handler binds to the
	 * main looper and handleMessage runs on the UI thread, where it can touch views directly.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The what values are the message codes that the Bixolon API posts to the handler
			// passed to its constructor; most cases only log.
			switch (msg.what) {
			case 1:
				Log.i("Handler", "BixolonPrinter.MESSAGE_STATE_CHANGE");

				// For what 1, arg1 0 or 1 shows the loading layout and clears the connected flag
				// before the button is refreshed.
				switch (msg.arg1) {
				case 0:
					updateScreenStatus(layoutLoading);
					Log.i("Handler", "BixolonPrinter.STATE_NONE");
					connectedPrinter = false;
					break;
				case 1:
					updateScreenStatus(layoutLoading);
					Log.i("Handler", "BixolonPrinter.STATE_CONNECTING");
					connectedPrinter = false;
					break;
				// On connect, the flag is set before the second updateScreenStatus call, so the
				// button is refreshed after the flag changes.
				case 2:
					updateScreenStatus(layoutPrinterReady);
					Log.i("Handler", "BixolonPrinter.STATE_CONNECTED");
					connectedPrinter = true;

					updateScreenStatus(layoutPrinterReady);
					// With autoPrint on, printing starts right here on the UI thread, just as a
					// button press would.
					if (autoPrint) {
						startPrint();
					}

					break;
				}

				break;

			case 9:
				Log.i("Handler", "BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP");
				break;

			case 2:
				Log.i("Handler", "BixolonPrinter.MESSAGE_READ");
				break;

			case 3:
				switch (msg.arg1) {
				case 10:
					Log.i("Handler", "BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT");
					break;

				case 11:
					Log.i("Handler", "BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT");
					break;

				case 19:
					Log.i("Handler", "BixolonPrinter.PROCESS_DEFINE_NV_IMAGE");
					break;

				case 20:
					Log.i("Handler", "BixolonPrinter.PROCESS_REMOVE_NV_IMAGE");
					break;

				case 21:
					Log.i("Handler", "BixolonPrinter.PROCESS_UPDATE_FIRMWARE");
					break;
				}
				break;

			// Shows the device name from the message bundle in the debug view.
			case 4:
				debugTextView.setText(msg.getData().getString("device_name"));
				Log.i("Handler", "BixolonPrinter.MESSAGE_DEVICE_NAME - " + msg.getData().getString("device_name"));
				break;

			case 5:
				Log.i("Handler", "BixolonPrinter.MESSAGE_TOAST - " + msg.getData().getString("toast"));
				break;

			case 8:
				Log.i("Handler", "BixolonPrinter.MESSAGE_PRINT_COMPLETE");
				break;

			case 12:
				Log.i("Handler", "BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET");

				// A null obj means no device could be found over the network, which is reported in
				// a toast.
				if (msg.obj == null) {
					Toast.makeText(getApplicationContext(), "No connectable device", Toast.LENGTH_SHORT).show();
				}
				break;

			case 10:
				Log.i("Handler", "BixolonPrinter.MESSAGE_USB_DEVICE_SET");

				if (msg.obj == null) {
					Toast.makeText(getApplicationContext(), "No connected device", Toast.LENGTH_SHORT).show();
				}
				break;

			// For what 7, a null obj shows the no-printers layout; otherwise obj is taken as the
			// set of bonded devices found by discovery.
			case 7:
				Log.i("Handler", "BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET");
				if (msg.obj == null) {
					updateScreenStatus(layoutThereArentPairedPrinters);
				} else {
					// The cast is unchecked, so a set of another element type would fail only when
					// an element is read.
					Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
					for (BluetoothDevice device : pairedDevices) {
						if (!pairedPrinters.contains(device.getAddress()))
							pairedPrinters.add(device.getAddress());

						// The size check sits inside the loop: for a single-device set connect
						// runs once per message, and for two new devices A and B it runs after
						// adding A (size 1) but not after B (size 2).
						if (pairedPrinters.size() == 1)
							bixolonPrinterApi.connect(pairedPrinters.get(0));
					}
				}
				break;

			case MESSAGE_START_WORK:
				Log.i("Handler", "MESSAGE_START_WORK");
				break;

			case MESSAGE_END_WORK:
				Log.i("Handler", "MESSAGE_END_WORK");
				break;
			}
		}
	};

	/**
	 * Left alignment with attribute 2, the same attribute the two-column helpers use.
	 */
	private void printText(String textToPrint) {
		printText(textToPrint, 0, 2);
	}

	private void printText(String textToPrint, int alignment) {
		printText(textToPrint, alignment, 2);
	}

	/**
	 * The text goes to the Bixolon API unchanged with the given alignment and attribute; both
	 * branches make the same call, so text longer than LINE_CHARS is not wrapped here.
	 */
	private void printText(String textToPrint, int alignment, int attribute) {
		if (textToPrint.length() <= LINE_CHARS) {
			bixolonPrinterApi.printText(textToPrint, alignment, attribute, 0, false);
		} else {
			bixolonPrinterApi.printText(textToPrint, alignment, attribute, 0, false);
		}
	}

	/**
	 * Prints a label and a value on one line when they fit, otherwise as two separate prints with
	 * the value right-aligned. The length check counts a trailing newline in rightText as one
	 * character.
	 */
	private void printTextTwoColumns(String leftText, String rightText) {
		// The gap starts with one space and the loop adds spacesCount more. For "Popust:" (7) and
		// "1,00 EUR\n" (9), spacesCount is 26 and the gap 27, so the line is 43 characters, 42 of
		// them printable.
		if (leftText.length() + rightText.length() + 1 <= LINE_CHARS) {
			// Add spaces between left and right column text
			int spacesCount = LINE_CHARS - leftText.length() - rightText.length();
			String spaces = " ";
			for (int i = 0; i < spacesCount; i++) {
				spaces = spaces.concat(" ");
			}
			bixolonPrinterApi.printText(leftText + spaces + rightText, 0, 2, 0, false);
		} else {
			bixolonPrinterApi.printText(leftText, 0, 2, 0, false);

			bixolonPrinterApi.printText(rightText, 2, 2, 0, false);
		}
	}

	/**
	 * Same layout as printTextTwoColumns, with attribute 16 OR 2 (18) in both branches.
	 */
	private void printTextTwoColumnsBold(String leftText, String rightText) {
		if (leftText.length() + rightText.length() + 1 <= LINE_CHARS) {
			// Add spaces between left and right column text
			int spacesCount = LINE_CHARS - leftText.length() - rightText.length();
			String spaces = " ";
			for (int i = 0; i < spacesCount; i++) {
				spaces = spaces.concat(" ");
			}
			// The padding is the same as the plain helper's, so bold rows line up with plain rows
			// only if the printer keeps the same character width for bold text.
			bixolonPrinterApi.printText(leftText + spaces + rightText, 0, 16 | 2, 0, false);
		} else {
			bixolonPrinterApi.printText(leftText, 0, 16 | 2, 0, false);
			bixolonPrinterApi.printText(rightText, 2, 16 | 2, 0, false);
		}
	}

	/**
	 * Starts the rotation on the loading view only if it is not already running; if the layout has
	 * no loading view, the window's progress indicator is shown instead.
	 */
	public void iconLoadingStart() {
		View loading = findViewById(R.id.loading);
		// startAnimation runs before setVisibility, and the animated flag keeps repeated calls
		// from restarting the rotation from its first frame.
		if (loading != null && !animated) {
			loading.startAnimation(rotation);
			loading.setVisibility(View.VISIBLE);
		}
		// setProgressBarIndeterminateVisibility only has an effect when the window feature was
		// requested.
		if (loading == null) {
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		}
		animated = true;
	}

	/**
	 * Stops both indicators unconditionally, so calling it when nothing is running is harmless.
	 */
	public void iconLoadingStop() {
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		View loading = findViewById(R.id.loading);
		if (loading != null) {
			loading.clearAnimation();
			loading.setVisibility(View.INVISIBLE);
		}
		animated = false;
	}

	/**
	 * Background loop that, once a second while no Bixolon connection is reported, asks the UI
	 * thread to run another discovery step. It keeps running until stop is called, even after a
	 * connection, but stops publishing while connected.
	 */
	class PairWithPrinterTask extends AsyncTask<Void, Void, Void> {
		boolean running = true;
		int action = 0;

		public PairWithPrinterTask() {

		}

		/**
		 * Only clears the flag; the loop ends after its current one-second sleep, and the task
		 * thread is not interrupted.
		 */
		public void stop() {
			running = false;
		}

		/**
		 * Returns null only after stop; the 1000 ms sleep sets the pace of discovery attempts.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			while (running) {
				// Reads the flag that the handler writes on the UI thread; null counts as not
				// connected.
				if ((connectedPrinter == null) || !connectedPrinter) {
					publishProgress();
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread, where the Bixolon API calls are made.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			// Twenty discovery requests are followed by one disconnect, after which the counter
			// restarts, so with one tick per second the API is disconnected every 21 seconds while
			// no connection is reported.
			if (action < 20) {
				bixolonPrinterApi.findBluetoothPrinters();
				action++;
			} else {
				bixolonPrinterApi.disconnect();
				action = 0;
			}
		}
	}
}
