/*
 * Builds SOAP XML envelopes for invoice registration, invoice reversal and business-premise
 * registration, sends them to the R.string.URLfurs endpoint, and hands the result to a follow-up
 * activity through the caller's Intent. generirajXML is the entry point: it picks sendPOS2FURS,
 * sendPOS2FURSSTORNO or sendPE2FURS from vrsta. Each of these replaces the shared dialog field, so
 * every later view lookup acts on the dialog built last. The invoice paths compute ZOI and
 * MessageID from MD5 hashes, save the XML to external storage, and call trySendFURS, which retries
 * through Asyncer callbacks until an EOR arrives or ten attempts pass. The premise path fills a
 * form from the server, checks it, and posts it from FursPrijavaOdjavaPE.
 */
package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class XML_generator extends Activity { 
	
	/**
	 * Name of the SharedPreferences file that every method reads for username, password, licence,
	 * terminalID and trenUserTaxId, and that failed database writes update with zapisVBazo.
	 */
	public static final String PREFS_NAME = "app_preferences";
	/**
	 * Context given to the constructor, used for dialogs, toasts, resources, preferences and
	 * startActivity instead of this Activity's own context.
	 */
	private Context con;
	private String DateTime;
	private String stdo;
	/**
	 * The dialog currently on screen, replaced by each send method; the form helpers and all
	 * Asyncer callbacks call findViewById on whatever this holds when they run.
	 */
	private Dialog dialog = null;
	private String vrsta = "POS";
	/**
	 * Built as vrsta-pe-number and hashed into MessageID; for example, vrsta "POS", pe "P1" and
	 * number "42" give "POS-P1-42".
	 */
	private String Dokument = "";
	private String InvoiceNumber = "";
	private String TaxNumber = "";
	/**
	 * Hyphen-grouped form of an MD5 hash, written into the XML Header; it is recomputed on each
	 * send.
	 */
	private String MessageID = "";
	private String PremiseID = "";
	private String DeviceID = "";
	/**
	 * MD5 hex value set by calculateZOI before trySendFURS runs; trySendFURS and its callbacks
	 * read this field rather than a parameter, so a new send overwrites it.
	 */
	private String ZOI = "";
	private String file_name_pos_xml = "";
	/**
	 * Result of the last preveriPolja call; the register button reads it right after calling
	 * preveriPolja.
	 */
	private boolean podatkiIzpolnjeni = true;
	String InvoiceAmount = "";
	long invoice = 0;
	/**
	 * Operator tax number placed in the invoice XML, taken from trenUserTaxId or, in sendPOS2FURS,
	 * from the server when the stored value has seven characters or fewer.
	 */
	private String OperatorTaxNumber = "";
	/**
	 * Attempt counter for trySendFURS; it is reset to 0 by generirajXML and after a success or
	 * fallback, and reaching 10 switches to the fallback path.
	 */
	private int st_poskusov = 0;
	private String pe;
	
	/**
	 * Keeps the supplied context; the rest of the class uses con for all UI and resource access.
	 */
	public XML_generator(Context con_) {
		con = con_;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	/**
	 * Dispatches on vrsta without regard to case: "POS" sends an invoice, "POSSTORNO" sends a
	 * reversal, and any other value opens the premise dialog, where url and bink_url are not used.
	 * All amount strings may carry a " €" suffix and a decimal comma.
	 */
	public void generirajXML(String url, String vrsta, Intent intent, String pe, String TaxNumber, String IssueDateTime,
		String BusinessPremiseID, String ElectronicDeviceID, String InvoiceNumber, String InvoiceAmount, String PaymentAmount, String TaxRate, 
		String TaxableAmount, String TaxAmount, String TaxRate2, String TaxableAmount2, String TaxAmount2, String bink_url) {
		// Resets the retry counter so that a new document starts with a full ten attempts, even if
		// an earlier send stopped midway.
		st_poskusov = 0;
		if(vrsta.equalsIgnoreCase("POS")) {
			sendPOS2FURS(vrsta, intent, pe, TaxNumber, IssueDateTime, BusinessPremiseID, ElectronicDeviceID, InvoiceNumber,
				InvoiceAmount, PaymentAmount, TaxRate, TaxableAmount, TaxAmount, TaxRate2, TaxableAmount2, TaxAmount2, url, bink_url);
		}
		else if(vrsta.equalsIgnoreCase("POSSTORNO")) {
			sendPOS2FURSSTORNO(vrsta, intent, pe, TaxNumber, IssueDateTime, BusinessPremiseID, ElectronicDeviceID, InvoiceNumber,
				InvoiceAmount, PaymentAmount, TaxRate, TaxableAmount, TaxAmount, TaxRate2, TaxableAmount2, TaxAmount2, url, bink_url);
		}
		else {
			// The premise path posts no invoice and therefore needs neither the result url nor
			// bink_url.
			sendPE2FURS(vrsta, intent, pe, TaxNumber, IssueDateTime, BusinessPremiseID, ElectronicDeviceID, InvoiceNumber,
				InvoiceAmount, PaymentAmount, TaxRate, TaxableAmount, TaxAmount, TaxRate2, TaxableAmount2, TaxAmount2);
		}
	}
	
	/**
	 * Shows the prijava_pe form, loads the premise list and fetches the data for pe, then wires
	 * the buttons: btn_preveri refetches for the spinner entry, btn_novPP clears the form,
	 * btn_prijava checks the fields and registers the premise, and btn_odjava only shows a toast.
	 */
	private void sendPE2FURS(final String vrsta, final Intent intent, final String pe, final String TaxNumber, final String IssueDateTime,
		final String BusinessPremiseID, final String ElectronicDeviceID, final String InvoiceNumber, final String InvoiceAmount, final String PaymentAmount, final String TaxRate, 
		final String TaxableAmount, final String TaxAmount, final String TaxRate2, final String TaxableAmount2, final String TaxAmount2) {
		// dialog init
		try {
			dialog = new Dialog(con);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {}
		// setContentView must run before the findViewById calls below, because they search this
		// layout.
		dialog.setContentView(R.layout.prijava_pe);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		try {
			dialog.show();
		} catch (Exception e) {}
		Button btn_novPP = (Button)dialog.findViewById(R.id.btn_novPP);
		Button btn_prijavaPE = (Button)dialog.findViewById(R.id.btn_prijava);
		Button btn_odjavaPE = (Button)dialog.findViewById(R.id.btn_odjava);
		Button btn_preveri = (Button)dialog.findViewById(R.id.btn_preveri);
		// Both calls start asynchronous requests whose callbacks fill the spinner and the form
		// independently, so either may finish first.
		loadObstojecihPE();
		napolniPoljaIzFursa(pe, TaxNumber);
		
		// These views are final so the radio-group listener below can capture them; the labels are
		// looked up again inside the listener.
		final EditText et_idPP = (EditText)this.dialog.findViewById(R.id.et_idPP);
		final EditText et_katSt = (EditText)this.dialog.findViewById(R.id.et_katSt);
		final EditText et_stStavbe = (EditText)this.dialog.findViewById(R.id.et_stStavbe);
		final EditText et_stOddelkaStavbe = (EditText)this.dialog.findViewById(R.id.et_stOddelkaStavbe);
		final EditText et_naslov = (EditText)this.dialog.findViewById(R.id.et_naslov);
		final EditText et_hisnaSt = (EditText)this.dialog.findViewById(R.id.et_hisnaSt);
		final EditText et_hisnaStDod = (EditText)this.dialog.findViewById(R.id.et_hisnaStDod);
		final EditText et_skupnost = (EditText)this.dialog.findViewById(R.id.et_skupnost);
		final EditText et_mesto = (EditText)this.dialog.findViewById(R.id.et_mesto);
		final EditText et_postnaSt = (EditText)this.dialog.findViewById(R.id.et_postnaSt);
		EditText et_veljavnost = (EditText)this.dialog.findViewById(R.id.et_veljavnost);
		EditText et_opombe = (EditText)this.dialog.findViewById(R.id.et_opombe);
		RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
		RadioButton rb_nepremicen = (RadioButton) dialog.findViewById(R.id.radio0);
		RadioButton rb_premicenA  = (RadioButton) dialog.findViewById(R.id.radioA);
		RadioButton rb_premicenB  = (RadioButton) dialog.findViewById(R.id.radioB);
		RadioButton rb_premicenC  = (RadioButton) dialog.findViewById(R.id.radioC);
		
		// address fields are shown only for a fixed (real estate) premise
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    @SuppressWarnings("deprecation")
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				@SuppressWarnings("deprecation")
				RadioButton rb_nepremicen = (RadioButton) dialog.findViewById(R.id.radio0);
				@SuppressWarnings("deprecation")
				TextView tv_1 = (TextView)dialog.findViewById(R.id.TextView01);
				@SuppressWarnings("deprecation")
				TextView tv_2 = (TextView)dialog.findViewById(R.id.TextView02);
				@SuppressWarnings("deprecation")
				TextView tv_3 = (TextView)dialog.findViewById(R.id.TextView03);
				@SuppressWarnings("deprecation")
				TextView tv_4 = (TextView)dialog.findViewById(R.id.TextView04);
				@SuppressWarnings("deprecation")
				TextView tv_5 = (TextView)dialog.findViewById(R.id.TextView05);
				@SuppressWarnings("deprecation")
				TextView tv_6 = (TextView)dialog.findViewById(R.id.TextView06);
				@SuppressWarnings("deprecation")
				TextView tv_7 = (TextView)dialog.findViewById(R.id.TextView07);
				@SuppressWarnings("deprecation")
				TextView tv_8 = (TextView)dialog.findViewById(R.id.TextView08);
				@SuppressWarnings("deprecation")
				TextView tv_9 = (TextView)dialog.findViewById(R.id.TextView09);
				// radio0 marks the premise type that needs an address, so its nine fields and
				// labels show only when it is checked; the A, B and C options hide them.
				if (rb_nepremicen.isChecked()) {
					et_katSt.setVisibility(View.VISIBLE);
					et_stStavbe.setVisibility(View.VISIBLE);
					et_stOddelkaStavbe.setVisibility(View.VISIBLE);
					et_naslov.setVisibility(View.VISIBLE);
					et_hisnaSt.setVisibility(View.VISIBLE);
					et_hisnaStDod.setVisibility(View.VISIBLE);
					et_skupnost.setVisibility(View.VISIBLE);
					et_mesto.setVisibility(View.VISIBLE);
					et_postnaSt.setVisibility(View.VISIBLE);
					
					tv_1.setVisibility(View.VISIBLE);
					tv_2.setVisibility(View.VISIBLE);
					tv_3.setVisibility(View.VISIBLE);
					tv_4.setVisibility(View.VISIBLE);
					tv_5.setVisibility(View.VISIBLE);
					tv_6.setVisibility(View.VISIBLE);
					tv_7.setVisibility(View.VISIBLE);
					tv_8.setVisibility(View.VISIBLE);
					tv_9.setVisibility(View.VISIBLE);
				} else {
					et_katSt.setVisibility(View.GONE);
					et_stStavbe.setVisibility(View.GONE);
					et_stOddelkaStavbe.setVisibility(View.GONE);
					et_naslov.setVisibility(View.GONE);
					et_hisnaSt.setVisibility(View.GONE);
					et_hisnaStDod.setVisibility(View.GONE);
					et_skupnost.setVisibility(View.GONE);
					et_mesto.setVisibility(View.GONE);
					et_postnaSt.setVisibility(View.GONE);
					
					tv_1.setVisibility(View.GONE);
					tv_2.setVisibility(View.GONE);
					tv_3.setVisibility(View.GONE);
					tv_4.setVisibility(View.GONE);
					tv_5.setVisibility(View.GONE);
					tv_6.setVisibility(View.GONE);
					tv_7.setVisibility(View.GONE);
					tv_8.setVisibility(View.GONE);
					tv_9.setVisibility(View.GONE);
				}
		    }
		});
		
		btn_preveri.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View arg0) {
				final Spinner sp_pe = (Spinner)dialog.findViewById(R.id.sp_pe);
				// Takes the spinner text up to the first "|", so an entry "P1 | Shop" sends "P1 "
				// with its trailing space, which napolniPoljaIzFursa turns into %20 in the URL.
				napolniPoljaIzFursa(sp_pe.getSelectedItem().toString().substring(0, sp_pe.getSelectedItem().toString().indexOf("|")), TaxNumber);
			}
		});
		
		btn_novPP.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Clears every field and the three server-reply labels so that a new premise can
				// be typed in.
				pocistiPolja();
			}
		});
		
		btn_prijavaPE.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// preveriPolja must run first, since it updates podatkiIzpolnjeni and marks empty
				// fields with a red border.
				preveriPolja();
				if(podatkiIzpolnjeni) {
					// Sends with the original pe for the message identity, while
					// FursPrijavaOdjavaPE takes the premise ID sent to the server from et_idPP.
					FursPrijavaOdjavaPE("prijava", vrsta, intent, pe, TaxNumber, IssueDateTime,
						BusinessPremiseID, ElectronicDeviceID, InvoiceNumber, InvoiceAmount, PaymentAmount, TaxRate, 
						TaxableAmount, TaxAmount, TaxRate2, TaxableAmount2, TaxAmount2);
				}
				else Toast.makeText(con, "Izpolnite vse potrebne podatke!", Toast.LENGTH_SHORT).show();
			}
		});
		
		btn_odjavaPE.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The deregister button performs no request and only shows this toast.
				Toast.makeText(con, "Odjava prostora trenutno še ni implementirana!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sends a reversal invoice. It builds the same envelope as sendPOS2FURS plus a
	 * ReferenceInvoice block that points to the same premise, device, number and date, and it uses
	 * the stored trenUserTaxId directly instead of asking the server. It then saves the XML and
	 * enters trySendFURS.
	 */
	private void sendPOS2FURSSTORNO(final String vrsta, final Intent intent, final String pe, final String TaxNumber, final String IssueDateTime,
		final String BusinessPremiseID, final String ElectronicDeviceID, final String InvoiceNumber, final String InvoiceAmount, final String PaymentAmount, final String TaxRate, 
		final String TaxableAmount, final String TaxAmount, final String TaxRate2, final String TaxableAmount2, final String TaxAmount2,
		final String url, final String binkaso_url) {
		// dialog init
		try {
			dialog = new Dialog(con, R.style.CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {}
		dialog.setContentView(R.layout.xml_output);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The dialog cannot be dismissed by the user, so it stays until trySendFURS dismisses it
		// on success, on a missing ZOI or on fallback.
		dialog.setCancelable(false);
		try {
			dialog.show();	
		} catch (Exception e) {}
		final TextView tv_xml = (TextView)dialog.findViewById(R.id.tv_izhod);	
		
		// OBLIKOVANJE UL PARAMETROV ZA POSREDOVANJE PODATKOV NA FURS
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat dt_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		@SuppressWarnings("unused")
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat dt_2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat dt_3 = new SimpleDateFormat("yyMMddHHmmss");
		// Keeps the part before the first "-" and strips leading zeros but keeps a single zero, so
		// "00042-7" gives "42" and "000-7" gives "0"; an InvoiceNumber without "-" makes substring
		// throw.
		String InvoiceNumber_ = InvoiceNumber.substring(0, InvoiceNumber.indexOf("-")).replaceFirst("^0+(?!$)", "");
		Dokument = vrsta+"-"+pe+"-"+InvoiceNumber_;
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		Date testDate = null;
		try {
			// If IssueDateTime does not match dd.MM.yyyy HH:mm:ss, the exception is only printed
			// and testDate stays null, so dt_1.format below throws.
			testDate = sdf.parse(IssueDateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String newFormatIssueDateTime = dt_1.format(testDate);
		// Twelve-digit yyMMddHHmmss stamp that trySendFURS appends to the QR digit string.
		final String dateQR = dt_3.format(testDate);
		// Removes every "SI" in the tax number, not only a prefix.
		final String TaxNumber_ = TaxNumber.replace("SI", "");
		// The hash uses the original dotted IssueDateTime, not the ISO form used in the XML, and
		// InvoiceAmount exactly as passed, " €" suffix included.
		ZOI = calculateZOI(TaxNumber_, IssueDateTime, InvoiceNumber_, BusinessPremiseID, ElectronicDeviceID, InvoiceAmount);
		String MessageIDTmp = TaxNumber_+Dokument+newFormatIssueDateTime;
		String md5_5pismena = getMd5Hash(MessageIDTmp);
		// Drops hex index 0 and regroups as 8-4-4-4-12; the last group starts at index 20, which
		// the fourth group already ends with, so the result is 36 characters long.
		MessageID = md5_5pismena.substring(1, 9)+"-"+md5_5pismena.substring(9, 13)+"-"+md5_5pismena.substring(13, 17)+"-"+md5_5pismena.substring(17, 21)+"-"+md5_5pismena.substring(20);
		
		SharedPreferences app_preferences = con.getSharedPreferences(PREFS_NAME, 0);	
		@SuppressWarnings("unused")
		String trenUser = app_preferences.getString("username", "0");
		
		// The reversal uses only the stored value; an empty preference leaves OperatorTaxNumber
		// empty in the XML.
		OperatorTaxNumber = app_preferences.getString("trenUserTaxId", "");
		
		// Lines are collected in order and joined below; values are inserted without escaping,
		// except that amounts are reformatted.
		ArrayList<String> xml = new ArrayList<String>();
		xml.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.add("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:fu=\"http://www.fu.gov.si/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		xml.add("	<soapenv:Header />");
		xml.add("	<soapenv:Body>");
		xml.add("		<fu:InvoiceRequest Id=\"test\">");
		xml.add("			<fu:Header>");
		xml.add("				<fu:MessageID>"+MessageID+"</fu:MessageID>");
		xml.add("				<fu:DateTime>"+newFormatIssueDateTime+"</fu:DateTime>");
		xml.add("			</fu:Header>");
		xml.add("			<fu:Invoice>");
		xml.add("				<fu:TaxNumber>"+TaxNumber_.replace("SI", "")+"</fu:TaxNumber>");
		xml.add("				<fu:IssueDateTime>"+newFormatIssueDateTime+"</fu:IssueDateTime>");
		xml.add("				<fu:NumberingStructure>B</fu:NumberingStructure>");
		xml.add("				<fu:InvoiceIdentifier>");
		xml.add("					<fu:BusinessPremiseID>"+BusinessPremiseID+"</fu:BusinessPremiseID>");
		xml.add("					<fu:ElectronicDeviceID>"+ElectronicDeviceID+"</fu:ElectronicDeviceID>");
		xml.add("					<fu:InvoiceNumber>"+InvoiceNumber_+"</fu:InvoiceNumber>");
		xml.add("				</fu:InvoiceIdentifier>");
		// Strips " €", turns a comma into a dot, parses the number, and formats it to two decimals
		// in the default locale; the final replace undoes a locale decimal comma, so "12,5 €"
		// becomes "12.50".
		xml.add("				<fu:InvoiceAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(InvoiceAmount.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:InvoiceAmount>");
		xml.add("				<fu:PaymentAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(PaymentAmount.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:PaymentAmount>");
		xml.add("				<fu:TaxesPerSeller>");
		xml.add("					<fu:VAT>");
		xml.add("						<fu:TaxRate>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxRate.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxRate>");
		xml.add("						<fu:TaxableAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxableAmount.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxableAmount>");
		xml.add("						<fu:TaxAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxAmount.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxAmount>");
		xml.add("					</fu:VAT>");
		xml.add("					<fu:VAT>");
		xml.add("						<fu:TaxRate>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxRate2.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxRate>");
		xml.add("						<fu:TaxableAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxableAmount2.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxableAmount>");
		xml.add("						<fu:TaxAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxAmount2.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxAmount>");
		xml.add("					</fu:VAT>");
		xml.add("				</fu:TaxesPerSeller>");
		xml.add("				<fu:OperatorTaxNumber>"+OperatorTaxNumber+"</fu:OperatorTaxNumber>");
		xml.add("				<fu:ProtectedID>"+ZOI+"</fu:ProtectedID>");
		// The referenced invoice repeats the identifiers and issue time of the invoice itself.
		xml.add("				<fu:ReferenceInvoice>");
		xml.add("					<fu:ReferenceInvoiceIdentifier>");
		xml.add("						<fu:BusinessPremiseID>"+BusinessPremiseID+"</fu:BusinessPremiseID>");
		xml.add("						<fu:ElectronicDeviceID>"+ElectronicDeviceID+"</fu:ElectronicDeviceID>");
		xml.add("						<fu:InvoiceNumber>"+InvoiceNumber_+"</fu:InvoiceNumber>");
		xml.add("					</fu:ReferenceInvoiceIdentifier>");
		xml.add("					<fu:ReferenceInvoiceIssueDateTime>"+newFormatIssueDateTime+"</fu:ReferenceInvoiceIssueDateTime>");
		xml.add("				</fu:ReferenceInvoice>");				
		xml.add("			</fu:Invoice>");
		xml.add("		</fu:InvoiceRequest>");
		xml.add("	</soapenv:Body>");
		xml.add("</soapenv:Envelope>");
		String xmlString = "";
		String xmlStringRaw = "";
		// xmlString keeps a newline after each line and is the version that is saved and sent.
		for(int i = 0; i < xml.size(); i++) {
			xmlString += xml.get(i)+"\n";
			xmlStringRaw += xml.get(i);
		}
		tv_xml.setText(Html.fromHtml("<h1>Posredovanje podatkov na FURS.<br />Prosimo počakajte..."));
		try {
			// Overwrites /nan/izhodniXML.xml on external storage with the latest envelope; a
			// failure only shows a toast, and sending still goes ahead.
			File folder = new File(Environment.getExternalStorageDirectory() + "/nan");
			boolean success = true;
			if (!folder.exists()) {
				// mkdir creates only the last directory, so the external storage root must already
				// exist.
				success = folder.mkdir();
			}
			if (success) {
			    File myFile = new File(folder, "izhodniXML.xml");
			    myFile.createNewFile();
			    FileOutputStream fOut = new FileOutputStream(myFile);
			    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			    myOutWriter.write(xmlString);
			    myOutWriter.close();
			    fOut.close();
			}
			else {
			    Toast.makeText(con, "Mape ni mogoče ustvariti!", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e) {
			Toast.makeText(con,e.getMessage(), Toast.LENGTH_SHORT).show();
		} 
		String Str_user = app_preferences.getString("username", "");
		String Str_pass = app_preferences.getString("password", "");
		String Str_licence = app_preferences.getString("licence", "");
		// The XML travels URL-encoded in the query string alongside the credentials and licence
		// read from preferences; stdo carries the trimmed invoice number.
		String poizvedbaFurs = con.getResources().getString(R.string.URLfurs)+"?"+
			"pe="+pe+
			"&stdo="+Uri.encode(InvoiceNumber_)+
			"&davcna="+TaxNumber_+
			"&vrsta="+vrsta+
			"&db_name="+"db"+
			"&licenceID="+Str_licence+
			"&table="+"system"+
			"&UserName="+Uri.encode(Str_user)+
			"&Password="+Uri.encode(Str_pass)+
			"&xml="+Uri.encode(xmlString);
		// Passes dateQR and TaxNumber_ so that trySendFURS can build the QR digit string from them
		// together with the ZOI field.
		trySendFURS(poizvedbaFurs, tv_xml, intent, url, dateQR, TaxNumber_, binkaso_url);
	}
	
	/**
	 * Requests the registered data for premise pe with vrsta GETPREMISE and copies each tagged
	 * value from the reply into the form. It sets the premise-type radio button and shows the
	 * address fields only when a cadastral number came back.
	 */
	@SuppressWarnings("deprecation")
	private void napolniPoljaIzFursa(final String pe, final String TaxNumber) {
		SharedPreferences app_preferences = con.getSharedPreferences(PREFS_NAME, 0); 
		String Str_user = app_preferences.getString("username", "");
		String Str_pass = app_preferences.getString("password", "");
		String Str_licence = app_preferences.getString("licence", "");
		// stdo sends the InvoiceNumber field, which nothing in this class assigns, so it stays at
		// its empty initial value; xml is left empty for this lookup.
		final String poizvedbaFursPe = con.getResources().getString(R.string.URLfurs)+"?"+
			"pe="+pe+
			"&stdo="+Uri.encode(InvoiceNumber)+
			"&davcna="+TaxNumber+
			"&vrsta="+"GETPREMISE"+
			"&db_name="+"db"+
			"&licenceID="+Str_licence+
			"&table="+"system"+
			"&UserName="+Uri.encode(Str_user)+
			"&Password="+Uri.encode(Str_pass)+
			"&xml=";
		// The query string is passed to execute, and its result string arrives in onPostExecute,
		// where the dialog views are looked up again at that time.
		new Asyncer() {
   			public void onPostExecute(String result) {
   				// A result containing "error." is treated as a lost connection and leaves the form
   				// unchanged.
   				if(result.contains("error.")) Toast.makeText(con, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
   				else {
   					try {
		   				final EditText et_idPP = (EditText)dialog.findViewById(R.id.et_idPP);
		   				final EditText et_katSt = (EditText)dialog.findViewById(R.id.et_katSt);
		   				final EditText et_stStavbe = (EditText)dialog.findViewById(R.id.et_stStavbe);
		   				final EditText et_stOddelkaStavbe = (EditText)dialog.findViewById(R.id.et_stOddelkaStavbe);
		   				final EditText et_naslov = (EditText)dialog.findViewById(R.id.et_naslov);
		   				final EditText et_hisnaSt = (EditText)dialog.findViewById(R.id.et_hisnaSt);
		   				final EditText et_hisnaStDod = (EditText)dialog.findViewById(R.id.et_hisnaStDod);
		   				final EditText et_skupnost = (EditText)dialog.findViewById(R.id.et_skupnost);
		   				final EditText et_mesto = (EditText)dialog.findViewById(R.id.et_mesto);
		   				final EditText et_postnaSt = (EditText)dialog.findViewById(R.id.et_postnaSt);
		   				final EditText et_veljavnost = (EditText)dialog.findViewById(R.id.et_veljavnost);
		   				final EditText et_opombe = (EditText)dialog.findViewById(R.id.et_opombe);
		   				Parser p = new Parser();
		   				// Each value is taken from the first match of a Slovene-named tag pair in
		   				// the reply; DOTALL matching lets values span lines.
		   				ArrayList<String> idPSP = p.returnMatchesDotAll(result, "<Furs datum sprejema sporočila>(.*?)</Furs datum sprejema sporočila>");
		   				ArrayList<String> idSP = p.returnMatchesDotAll(result, "<Identifikator sporočila>(.*?)</Identifikator sporočila>");
		   				ArrayList<String> datP = p.returnMatchesDotAll(result, "<Datum in čas pošiljanja>(.*?)</Datum in čas pošiljanja>");
		   				ArrayList<String> idPP = p.returnMatchesDotAll(result, "<Oznaka poslovnega prostora>(.*?)</Oznaka poslovnega prostora>");
		   				ArrayList<String> katSt = p.returnMatchesDotAll(result, "<Številka katastrske občine>(.*?)</Številka katastrske občine>");
		   				ArrayList<String> stStavbe = p.returnMatchesDotAll(result, "<Številka stavbe>(.*?)</Številka stavbe>");
		   				ArrayList<String> stOddelkaStavbe = p.returnMatchesDotAll(result, "<Številka dela stavbe>(.*?)</Številka dela stavbe>");
		   				ArrayList<String> naslov = p.returnMatchesDotAll(result, "<Ulica>(.*?)</Ulica>");
		   				ArrayList<String> hisnaSt = p.returnMatchesDotAll(result, "<Hišna številka>(.*?)</Hišna številka>");
		   				ArrayList<String> hisnaStDod = p.returnMatchesDotAll(result, "<Dodatek k hišni številki>(.*?)</Dodatek k hišni številki>");
		   				ArrayList<String> skupnost = p.returnMatchesDotAll(result, "<Naselje>(.*?)</Naselje>");
		   				ArrayList<String> postnaSt = p.returnMatchesDotAll(result, "<Poštna številka>(.*?)</Poštna številka>");
		   				ArrayList<String> mesto = p.returnMatchesDotAll(result, "<Pošta>(.*?)</Pošta>");
		   				ArrayList<String> veljavnost = p.returnMatchesDotAll(result, "<Datum začetka veljavnosti podatkov>(.*?)</Datum začetka veljavnosti podatkov>");
		   				ArrayList<String> opombe = p.returnMatchesDotAll(result, "<Ostalo>(.*?)</Ostalo>");
		   				try {
			   				// Checks for A, B and C in that order; a missing tag makes get(0)
			   				// throw, and the empty catch leaves the radio selection as it was.
			   				ArrayList<String> premicni = p.returnMatchesDotAll(result, "<Premični poslovni prostor>(.*?)</Premični poslovni prostor>");
			   				RadioButton rb_nepremicen = (RadioButton) dialog.findViewById(R.id.radio0);
			   				RadioButton rb_premicenA  = (RadioButton) dialog.findViewById(R.id.radioA);
			   				RadioButton rb_premicenB  = (RadioButton) dialog.findViewById(R.id.radioB);
			   				RadioButton rb_premicenC  = (RadioButton) dialog.findViewById(R.id.radioC);
			   				if(premicni.get(0).contains("A")) rb_premicenA.setChecked(true);
			   				else if(premicni.get(0).contains("B")) rb_premicenB.setChecked(true);
			   				else if(premicni.get(0).contains("C")) rb_premicenC.setChecked(true);
			   				else rb_nepremicen.setChecked(true);
		   				}
		   				catch(Exception e) {}
		   				TextView tv_datSprejeto = (TextView)dialog.findViewById(R.id.tv_datSprejeto);
		   				TextView tv_datPosiljanja = (TextView)dialog.findViewById(R.id.tv_datPosiljanja);
		   				TextView tv_msgid = (TextView)dialog.findViewById(R.id.tv_msgid);
		   				// Any missing tag makes get(0) throw, which jumps to the outer catch and
		   				// its toast, so fields after the missing one stay unfilled.
		   				tv_datSprejeto.setText(Html.fromHtml(idPSP.get(0)));
		   				tv_datPosiljanja.setText(Html.fromHtml(datP.get(0)));
		   				tv_msgid.setText(Html.fromHtml(idSP.get(0)));
		   				et_idPP.setText(Html.fromHtml(idPP.get(0)));
		   				et_katSt.setText(Html.fromHtml(katSt.get(0)));
		   				et_stStavbe.setText(Html.fromHtml(stStavbe.get(0)));
		   				et_stOddelkaStavbe.setText(Html.fromHtml(stOddelkaStavbe.get(0)));
		   				et_naslov.setText(Html.fromHtml(naslov.get(0)));
		   				et_hisnaSt.setText(Html.fromHtml(hisnaSt.get(0)));
		   				et_hisnaStDod.setText(Html.fromHtml(hisnaStDod.get(0)));
		   				et_skupnost.setText(Html.fromHtml(skupnost.get(0)));
		   				et_mesto.setText(Html.fromHtml(mesto.get(0)));
		   				et_postnaSt.setText(Html.fromHtml(postnaSt.get(0)));
		   				et_veljavnost.setText(Html.fromHtml(veljavnost.get(0)));
		   				et_opombe.setText(Html.fromHtml(opombe.get(0)));
		   				TextView tv_1 = (TextView)dialog.findViewById(R.id.TextView01);
						TextView tv_2 = (TextView)dialog.findViewById(R.id.TextView02);
						TextView tv_3 = (TextView)dialog.findViewById(R.id.TextView03);
						TextView tv_4 = (TextView)dialog.findViewById(R.id.TextView04);
						TextView tv_5 = (TextView)dialog.findViewById(R.id.TextView05);
						TextView tv_6 = (TextView)dialog.findViewById(R.id.TextView06);
						TextView tv_7 = (TextView)dialog.findViewById(R.id.TextView07);
						TextView tv_8 = (TextView)dialog.findViewById(R.id.TextView08);
						TextView tv_9 = (TextView)dialog.findViewById(R.id.TextView09);
		   				// An empty cadastral number, after stripping HTML and spaces, hides the
		   				// nine address fields and labels, matching the radio listener's rule for
		   				// the types other than radio0.
		   				if(Html.fromHtml(katSt.get(0)).toString().trim().length() == 0) {
		   					et_katSt.setVisibility(View.GONE);
		   					et_stStavbe.setVisibility(View.GONE);
		   					et_stOddelkaStavbe.setVisibility(View.GONE);
		   					et_naslov.setVisibility(View.GONE);
		   					et_hisnaSt.setVisibility(View.GONE);
		   					et_hisnaStDod.setVisibility(View.GONE);
		   					et_skupnost.setVisibility(View.GONE);
		   					et_mesto.setVisibility(View.GONE);
		   					et_postnaSt.setVisibility(View.GONE);
		   					tv_1.setVisibility(View.GONE);
		   					tv_2.setVisibility(View.GONE);
		   					tv_3.setVisibility(View.GONE);
		   					tv_4.setVisibility(View.GONE);
		   					tv_5.setVisibility(View.GONE);
		   					tv_6.setVisibility(View.GONE);
		   					tv_7.setVisibility(View.GONE);
		   					tv_8.setVisibility(View.GONE);
		   					tv_9.setVisibility(View.GONE);
		   				}
		   				else {
		   					et_katSt.setVisibility(View.VISIBLE);
		   					et_stStavbe.setVisibility(View.VISIBLE);
		   					et_stOddelkaStavbe.setVisibility(View.VISIBLE);
		   					et_naslov.setVisibility(View.VISIBLE);
		   					et_hisnaSt.setVisibility(View.VISIBLE);
		   					et_hisnaStDod.setVisibility(View.VISIBLE);
		   					et_skupnost.setVisibility(View.VISIBLE);
		   					et_mesto.setVisibility(View.VISIBLE);
		   					et_postnaSt.setVisibility(View.VISIBLE);
		   					tv_1.setVisibility(View.VISIBLE);
		   					tv_2.setVisibility(View.VISIBLE);
		   					tv_3.setVisibility(View.VISIBLE);
		   					tv_4.setVisibility(View.VISIBLE);
		   					tv_5.setVisibility(View.VISIBLE);
		   					tv_6.setVisibility(View.VISIBLE);
		   					tv_7.setVisibility(View.VISIBLE);
		   					tv_8.setVisibility(View.VISIBLE);
		   					tv_9.setVisibility(View.VISIBLE);
		   				}
   					} catch(Exception e) {
   						Toast.makeText(con, "Podatki o poslovnem prostoru niso popolni.", Toast.LENGTH_LONG).show();
   					}
   				}
   			}
		}.execute(new String[] {poizvedbaFursPe.replace(" ", "%20")});	
	}
	
	/**
	 * Marks each of the twelve fields with a red border when empty and a normal frame otherwise,
	 * then stores in podatkiIzpolnjeni whether registration may go ahead. Red marking also covers
	 * the optional fields hisnaStDod and opombe.
	 */
	private void preveriPolja() {
		EditText et_idPP = (EditText)dialog.findViewById(R.id.et_idPP);
		EditText et_katSt = (EditText)dialog.findViewById(R.id.et_katSt);
		EditText et_stStavbe = (EditText)dialog.findViewById(R.id.et_stStavbe);
		EditText et_stOddelkaStavbe = (EditText)dialog.findViewById(R.id.et_stOddelkaStavbe);
		EditText et_naslov = (EditText)dialog.findViewById(R.id.et_naslov);
		EditText et_hisnaSt = (EditText)dialog.findViewById(R.id.et_hisnaSt);
		EditText et_hisnaStDod = (EditText)dialog.findViewById(R.id.et_hisnaStDod);
		EditText et_skupnost = (EditText)dialog.findViewById(R.id.et_skupnost);
		EditText et_mesto = (EditText)dialog.findViewById(R.id.et_mesto);
		EditText et_postnaSt = (EditText)dialog.findViewById(R.id.et_postnaSt);
		EditText et_veljavnost = (EditText)dialog.findViewById(R.id.et_veljavnost);
		EditText et_opombe = (EditText)dialog.findViewById(R.id.et_opombe);
		// setBackgroundResource is given drawable resources that live under R.layout; the check is
		// on raw text, so a field holding only spaces counts as filled.
		if(et_idPP.getText().toString().isEmpty()) {
			et_idPP.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_idPP.setBackgroundResource(R.layout.okvir);
		}
		if(et_katSt.getText().toString().isEmpty()) {
			et_katSt.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_katSt.setBackgroundResource(R.layout.okvir);
		}
		if(et_stStavbe.getText().toString().isEmpty()) {
			et_stStavbe.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_stStavbe.setBackgroundResource(R.layout.okvir);
		}
		if(et_stOddelkaStavbe.getText().toString().isEmpty()) {
			et_stOddelkaStavbe.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_stOddelkaStavbe.setBackgroundResource(R.layout.okvir);
		}
		if(et_naslov.getText().toString().isEmpty()) {
			et_naslov.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_naslov.setBackgroundResource(R.layout.okvir);
		}
		if(et_hisnaSt.getText().toString().isEmpty()) {
			et_hisnaSt.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_hisnaSt.setBackgroundResource(R.layout.okvir);
		}
		if(et_hisnaStDod.getText().toString().isEmpty()) {
			et_hisnaStDod.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_hisnaStDod.setBackgroundResource(R.layout.okvir);
		}
		if(et_skupnost.getText().toString().isEmpty()) {
			et_skupnost.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_skupnost.setBackgroundResource(R.layout.okvir);
		}
		if(et_mesto.getText().toString().isEmpty()) {
			et_mesto.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_mesto.setBackgroundResource(R.layout.okvir);
		}
		if(et_postnaSt.getText().toString().isEmpty()) {
			et_postnaSt.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_postnaSt.setBackgroundResource(R.layout.okvir);
		}
		if(et_veljavnost.getText().toString().isEmpty()) {
			et_veljavnost.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_veljavnost.setBackgroundResource(R.layout.okvir);
		}
		if(et_opombe.getText().toString().isEmpty()) {
			et_opombe.setBackgroundResource(R.layout.okvir_red_border);
		}
		else {
			et_opombe.setBackgroundResource(R.layout.okvir);
		}
		RadioButton rb_nepremicen = (RadioButton)dialog.findViewById(R.id.radio0);
		// Address fields are required only when radio0 is checked; hisnaStDod is not among them,
		// so with radio0 checked and only hisnaStDod empty this is still true.
		boolean naslovIzpolnjen = !rb_nepremicen.isChecked() || !(et_katSt.getText().toString().isEmpty()
			|| et_stStavbe.getText().toString().isEmpty() || et_stOddelkaStavbe.getText().toString().isEmpty()
			|| et_naslov.getText().toString().isEmpty() || et_hisnaSt.getText().toString().isEmpty()
			|| et_skupnost.getText().toString().isEmpty() || et_mesto.getText().toString().isEmpty()
			|| et_postnaSt.getText().toString().isEmpty());
		// Requires the premise ID and validity date in every case; for example, type A with both
		// filled passes even though all address fields are empty.
		podatkiIzpolnjeni = !et_idPP.getText().toString().isEmpty() && !et_veljavnost.getText().toString().isEmpty() && naslovIzpolnjen;
	}
	
	/**
	 * Clears all editable fields and the three labels that show the server's receipt date, send
	 * date and message ID; the radio selection and field visibility stay as they are.
	 */
	private void pocistiPolja() {
		EditText et_idPP = (EditText)dialog.findViewById(R.id.et_idPP);
		EditText et_katSt = (EditText)dialog.findViewById(R.id.et_katSt);
		EditText et_stStavbe = (EditText)dialog.findViewById(R.id.et_stStavbe);
		EditText et_stOddelkaStavbe = (EditText)dialog.findViewById(R.id.et_stOddelkaStavbe);
		EditText et_naslov = (EditText)dialog.findViewById(R.id.et_naslov);
		EditText et_hisnaSt = (EditText)dialog.findViewById(R.id.et_hisnaSt);
		EditText et_hisnaStDod = (EditText)dialog.findViewById(R.id.et_hisnaStDod);
		EditText et_skupnost = (EditText)dialog.findViewById(R.id.et_skupnost);
		EditText et_mesto = (EditText)dialog.findViewById(R.id.et_mesto);
		EditText et_postnaSt = (EditText)dialog.findViewById(R.id.et_postnaSt);
		EditText et_veljavnost = (EditText)dialog.findViewById(R.id.et_veljavnost);
		EditText et_opombe = (EditText)dialog.findViewById(R.id.et_opombe);
		TextView tv_datSprejeto = (TextView)dialog.findViewById(R.id.tv_datSprejeto);
		TextView tv_datPosiljanja = (TextView)dialog.findViewById(R.id.tv_datPosiljanja);
		TextView tv_msgid = (TextView)dialog.findViewById(R.id.tv_msgid);
		tv_datSprejeto.setText("");
		tv_datPosiljanja.setText("");
		tv_msgid.setText("");
		et_idPP.setText("");
		et_katSt.setText("");
		et_stStavbe.setText("");
		et_stOddelkaStavbe.setText("");
		et_naslov.setText("");
		et_hisnaSt.setText("");
		et_hisnaStDod.setText("");
		et_skupnost.setText("");
		et_mesto.setText("");
		et_postnaSt.setText("");
		et_veljavnost.setText("");
		et_opombe.setText("");
	}
	
	/**
	 * Sends a normal invoice in two requests. First it fetches the operator's tax number from
	 * URLgetData; inside that callback it builds the envelope, saves it and calls trySendFURS.
	 * MessageID, ZOI and the XML therefore depend on state set before and inside the callback.
	 */
	private void sendPOS2FURS(final String vrsta, final Intent intent, final String pe, final String TaxNumber, final String IssueDateTime,
		final String BusinessPremiseID, final String ElectronicDeviceID, final String InvoiceNumber, final String InvoiceAmount, final String PaymentAmount, final String TaxRate, 
		final String TaxableAmount, final String TaxAmount, final String TaxRate2, final String TaxableAmount2, final String TaxAmount2,
		final String url, final String binkaso_url) {
		SharedPreferences app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		@SuppressWarnings("unused")
		final String trenUser = app_preferences.getString("username", "0");
		// dialog init
		try {
			dialog = new Dialog(con, R.style.CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {}
		dialog.setContentView(R.layout.xml_output);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Unlike the other two send methods, show is not wrapped in a try block, so a failure here
		// propagates to the caller.
		dialog.show();	
		
		// OBLIKOVANJE UL PARAMETROV ZA POSREDOVANJE PODATKOV NA FURS
		final TextView tv_xml = (TextView)dialog.findViewById(R.id.tv_izhod);
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat dt_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat dt_2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat dt_3 = new SimpleDateFormat("yyMMddHHmmss");
		// Same number trimming as the reversal path, for example "00042-7" to "42"; it is final
		// here because the callback below uses it.
		final String InvoiceNumber_ = InvoiceNumber.substring(0, InvoiceNumber.indexOf("-")).replaceFirst("^0+(?!$)", "");
		Dokument = vrsta+"-"+pe+"-"+InvoiceNumber_;
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		Date testDate = null;
		try {
			testDate = sdf.parse(IssueDateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String newFormatIssueDateTime = dt_1.format(testDate);
		final String dateQR = dt_3.format(testDate);
		final String TaxNumber_ = TaxNumber.replace("SI", "");
		ZOI = calculateZOI(TaxNumber_, IssueDateTime, InvoiceNumber_, BusinessPremiseID, ElectronicDeviceID, InvoiceAmount);
		// Prints the inputs that feed the QR digit string and ZOI to standard output for tracing.
		System.out.println("QRZOI = dateQR = "+dateQR);
		System.out.println("QRZOI = BusinessPremiseID = "+BusinessPremiseID);
		System.out.println("QRZOI = ElectronicDeviceID = "+ElectronicDeviceID);
		System.out.println("QRZOI = InvoiceAmount = "+InvoiceAmount);
		System.out.println("QRZOI = TaxNumber = "+TaxNumber_);
		System.out.println("QRZOI = IssueDateTime = "+IssueDateTime);
		// The extra replace is redundant since TaxNumber_ has no "SI" left, so the hash input
		// matches the reversal path.
		String MessageIDTmp = TaxNumber_.replace("SI", "")+Dokument+newFormatIssueDateTime;
		String md5_5pismena = getMd5Hash(MessageIDTmp);
		MessageID = md5_5pismena.substring(1, 9)+"-"+md5_5pismena.substring(9, 13)+"-"+md5_5pismena.substring(13, 17)+"-"+md5_5pismena.substring(17, 21)+"-"+md5_5pismena.substring(20);

		// The stored value is read first; the callback below only replaces it when it has seven
		// characters or fewer.
		OperatorTaxNumber = app_preferences.getString("trenUserTaxId", "");
		// f=4 with table sys_pass and a filter on pass_usrn_1 equal to the quoted username asks
		// for one row, min 0 and max 1; spaces in the filter become %20 at execute.
		String poizvedba_davcnaSt = con.getResources().getString(R.string.URLgetData)+"?"+
			"f=4&"+
			"licenceID="+app_preferences.getString("licence", "")+"&"+
			"db_name=db&"+
			"table=sys_pass&"+
			"min="+0+"&"+
			"max="+1+"&"+
			"filter=pass_usrn_1 = "+Uri.encode("'")+app_preferences.getString("username", "")+Uri.encode("'");
		System.out.println("davčna uporabnika = "+poizvedba_davcnaSt);
   		new Asyncer() {
   			public void onPostExecute(String result) {
   				// Strips the JSON wrapper by plain text replacement, so a reply
   				// [{"pass_davcna":"abc"}] yields "abc"; any other shape, including an error text,
   				// is kept whole as the operator number.
   				if(OperatorTaxNumber.length() <= 7) OperatorTaxNumber = result.replace("[{\"pass_davcna\":\"","").replace("\"}]","");
   				System.out.println("davčna uporabnika = "+OperatorTaxNumber);
		   		// The envelope is assembled only here, after the operator number is known, so
		   		// OperatorTaxNumber in the XML reflects this reply.
		   		ArrayList<String> xml = new ArrayList<String>();
				xml.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				xml.add("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:fu=\"http://www.fu.gov.si/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
				xml.add("	<soapenv:Header />");
				xml.add("	<soapenv:Body>");
				xml.add("		<fu:InvoiceRequest Id=\"test\">");
				xml.add("			<fu:Header>");
				xml.add("				<fu:MessageID>"+MessageID+"</fu:MessageID>");
				xml.add("				<fu:DateTime>"+newFormatIssueDateTime+"</fu:DateTime>");
				xml.add("			</fu:Header>");
				xml.add("			<fu:Invoice>");
				xml.add("				<fu:TaxNumber>"+TaxNumber_.replace("SI", "")+"</fu:TaxNumber>");
				xml.add("				<fu:IssueDateTime>"+newFormatIssueDateTime+"</fu:IssueDateTime>");
				xml.add("				<fu:NumberingStructure>B</fu:NumberingStructure>");
				xml.add("				<fu:InvoiceIdentifier>");
				xml.add("					<fu:BusinessPremiseID>"+BusinessPremiseID+"</fu:BusinessPremiseID>");
				xml.add("					<fu:ElectronicDeviceID>"+ElectronicDeviceID+"</fu:ElectronicDeviceID>");
				xml.add("					<fu:InvoiceNumber>"+InvoiceNumber_+"</fu:InvoiceNumber>");
				xml.add("				</fu:InvoiceIdentifier>");
				xml.add("				<fu:InvoiceAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(InvoiceAmount.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:InvoiceAmount>");
				xml.add("				<fu:PaymentAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(PaymentAmount.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:PaymentAmount>");
				xml.add("				<fu:TaxesPerSeller>");
				xml.add("					<fu:VAT>");
				xml.add("						<fu:TaxRate>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxRate.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxRate>");
				xml.add("						<fu:TaxableAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxableAmount.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxableAmount>");
				xml.add("						<fu:TaxAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxAmount.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxAmount>");
				xml.add("					</fu:VAT>");
				xml.add("					<fu:VAT>");
				xml.add("						<fu:TaxRate>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxRate2.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxRate>");
				xml.add("						<fu:TaxableAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxableAmount2.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxableAmount>");
				xml.add("						<fu:TaxAmount>"+String.valueOf(String.format("%.2f", Double.parseDouble(TaxAmount2.replace(" €", "").replace(",", ".")))).replace(",", ".")+"</fu:TaxAmount>");
				xml.add("					</fu:VAT>");
				xml.add("				</fu:TaxesPerSeller>");
				xml.add("				<fu:OperatorTaxNumber>"+OperatorTaxNumber+"</fu:OperatorTaxNumber>");
				xml.add("				<fu:ProtectedID>"+ZOI+"</fu:ProtectedID>");
				xml.add("			</fu:Invoice>");
				xml.add("		</fu:InvoiceRequest>");
				xml.add("	</soapenv:Body>");
				xml.add("</soapenv:Envelope>");
				String xmlString = "";
				String xmlStringRaw = "";
				for(int i = 0; i < xml.size(); i++) {
					xmlString += xml.get(i)+"\n";
					xmlStringRaw += xml.get(i);
				}
				// The wait message is shown before saving and sending; trySendFURS later replaces
				// it with retry status or the server reply.
				tv_xml.setText(Html.fromHtml("<h1>Posredovanje podatkov na FURS.<br />Prosimo počakajte..."));
				
				try {
					File folder = new File(Environment.getExternalStorageDirectory() + "/nan");
					boolean success = true;
					if (!folder.exists()) {
						success = folder.mkdir();
					}
					if (success) {
					    File myFile = new File(folder, "izhodniXML.xml");
					    myFile.createNewFile();
					    FileOutputStream fOut = new FileOutputStream(myFile);
					    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
					    myOutWriter.write(xmlString);
					    myOutWriter.close();
					    fOut.close();
					}
					else {
					    Toast.makeText(con, "Mape ni mogoče ustvariti!", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					Toast.makeText(con,e.getMessage(), Toast.LENGTH_SHORT).show();
				} 
				String Str_user = app_preferences.getString("username", "");
				String Str_pass = app_preferences.getString("password", "");
				String Str_licence = app_preferences.getString("licence", "");
				String poizvedbaFurs = con.getResources().getString(R.string.URLfurs)+"?"+
					"pe="+pe+
					"&stdo="+Uri.encode(InvoiceNumber_)+
					"&davcna="+TaxNumber_+
					"&vrsta="+vrsta+
					"&db_name="+"db"+
					"&licenceID="+Str_licence+
					"&table="+"system"+
					"&UserName="+Uri.encode(Str_user)+
					"&Password="+Uri.encode(Str_pass)+
					"&xml="+Uri.encode(xmlString);
				// Enters the retry loop with the counter that generirajXML reset, so this invoice
				// has up to ten tries.
				trySendFURS(poizvedbaFurs, tv_xml, intent, url, dateQR, TaxNumber_, binkaso_url);
   			}
   		}.execute(new String[] {poizvedba_davcnaSt.replace(" ", "%20")});
	}
	
	/**
	 * Derives the QR digit string from ZOI, then either sends poizvedbaFurs and handles the reply,
	 * or after ten tries records the invoice through binkaso_url without an EOR. Retries are
	 * recursive calls from inside the Asyncer callback, so each attempt starts only after the
	 * previous reply. On success it adds eor, zoi, url and qrZOI extras to the intent and starts
	 * it once the bink request is accepted.
	 */
	private void trySendFURS(final String poizvedbaFurs, final TextView tv_xml, final Intent intent, final String url, 
		final String dateQR, final String TaxNumber_, final String binkaso_url) {
		SharedPreferences app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		// 39 digits fit any 128-bit MD5 value written in decimal, so padding to this width gives
		// the ZOI part a fixed length.
		int t = 39;
		BigInteger ZOI_ = new BigInteger(ZOI, 16);
		String decimalZOI = String.valueOf(ZOI_);
		String decimalZOILeadingZeros = prefixZeros(decimalZOI, t);
		String qrZOI_ = decimalZOILeadingZeros+TaxNumber_+dateQR;
		// Converts the hex ZOI to decimal, pads it to 39 digits, appends the tax number and the
		// twelve-digit dateQR, then a check digit; for example, a body ending in digits summing to
		// 47 gets "7" appended.
		qrZOI_ = qrZOI_+Mod10AlaFurs(qrZOI_);
		final String qrZOI = qrZOI_;
		// A ZOI shorter than 10 characters stops the send at once; the second toast covers the
		// case where dismiss throws.
		if(ZOI.length() < 10 || qrZOI.length() < 10) {
			try {
				dialog.dismiss();
				Toast.makeText(con, "KODA ZOI NI PRISOTNA!", Toast.LENGTH_LONG).show();
			}
			catch (Exception e) {
				Toast.makeText(con, "KODA ZOI NI PRISOTNA!", Toast.LENGTH_LONG).show();
			}
		}
		else {
		// After ten unanswered or failed attempts, the invoice is stored through binkaso_url with
		// an empty bink_eor so that it can be confirmed later.
		if(st_poskusov >= 10) {
			Toast.makeText(con, "POŠILJANJE NA FURS NI USPELO!", Toast.LENGTH_LONG).show();
			st_poskusov = 0;
			// bink_eor is left empty on purpose; ZOI and terminalID are URL-encoded, and qrZOI is
			// digits only.
			String binkasoURL = binkaso_url+"&bink_qr="+qrZOI+"&bink_eor="+"&bink_zoi="+Uri.encode(ZOI)+"&bink_term="+Uri.encode(app_preferences.getString("terminalID", ""));
			System.out.println("binkasoURL = "+binkasoURL);
			new Asyncer() {
	   			public void onPostExecute(String result) {
   					// Accepts a reply only if it contains "111" and no "0" anywhere, so "111"
   					// passes, while "1110" or an error text with a zero fails.
   					if(!result.contains("0") && result.contains("111")) {
   						if(ZOI.length() > 10 && qrZOI.length() > 10) {
		   					dialog.dismiss();
		   					intent.putExtra("eor", "");
		   					intent.putExtra("zoi", ZOI);
		   					// The result url gets an empty eor, the ZOI, the QR digits and the
		   					// terminal ID, so the next activity can print a receipt without an
		   					// EOR.
		   					intent.putExtra("url", url+"&eor="+""+"&zoi="+ZOI+"&qrZOI="+qrZOI+"&term_id="+app_preferences.getString("terminalID", ""));
		   					intent.putExtra("qrZOI", qrZOI);
		   					con.startActivity(intent);
		   					st_poskusov = 0;
		   					Toast.makeText(con, "RAČUN JE VPISAN V PODATKOVNO BAZO ZA KASNEJŠO POTRDITEV!", Toast.LENGTH_LONG).show();
   						}
   						else {
   							dialog.dismiss();
   							Toast.makeText(con, "KODA ZOI NI PRISOTNA!", Toast.LENGTH_LONG).show();
   						}
	   				} else {
   						// A rejected database write shows the reply and sets zapisVBazo to napaka
   						// in preferences; the dialog stays open and the intent is not started.
   						Toast.makeText(con, con.getResources().getString(R.string.napakaZapisVBazo)+": "+result, Toast.LENGTH_LONG).show();
		    			SharedPreferences.Editor editor = app_preferences.edit();
		    			editor.putString("zapisVBazo", "napaka");
		    			editor.commit();
   					}
	   			}
			}.execute(new String[] {binkasoURL});
		}
		else {
			// The counter increases before the request, so the value shown in the retry message is
			// the number of attempts already made.
			st_poskusov++;
			new Asyncer() {
	   			public void onPostExecute(String result) {
	   				// "error." means no connection; this path neither retries nor dismisses the
	   				// dialog.
	   				if(result.contains("error.")) Toast.makeText(con, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
	   				else {
	   					try {
		   					// A timeout or an empty EOR element counts as a failed attempt and
		   					// triggers a retry.
		   					if(result.contains("timeout") || result.contains("<EOR></EOR>")) {
		   						tv_xml.setText(Html.fromHtml("<h1>Pošiljanje na FURS ni uspelo...<br />Poskušam ponovno... ("+st_poskusov+")<br />Prosimo počakajte...</h1>"));
		   						// This replaces the retry notice just set, so the user sees the
		   						// raw server reply while the next attempt runs.
		   						tv_xml.setText(Html.fromHtml(result));
		   						// A reply that is empty once HTML is stripped ends the loop with
		   						// the certificate and password message instead of retrying.
		   						if(Html.fromHtml(result).length() == 0) {
		   							tv_xml.setText(Html.fromHtml("<h1>Napaka pri potrjevanju! Certifikat in/ali geslo nista pravilna ali pa ne obstajata!</h1>"));
		   						}
		   						else {
		   							trySendFURS(poizvedbaFurs, tv_xml, intent, url, dateQR, TaxNumber_, binkaso_url);
		   						}
		   						// The logged query has its Password value masked with asterisks.
		   						System.out.println("FURSLOG: "+poizvedbaFurs.replaceAll("&Password=[^&]*", "&Password=***"));
		   					} else {
		   						if(ZOI.length() > 10 && qrZOI.length() > 10) {
			    	   	    		Parser p = new Parser();
			    	   	    		// The first EOR match becomes the extra; the replace calls
			    	   	    		// remove tags in case the match includes them.
			    	   	    		ArrayList<String> EOR = p.returnMatchesDotAll(result, "<EOR>(.*?)</EOR>");
	
			    	   	    		@SuppressWarnings("unused")
			    	   	    		String CreatedMessageID = p.returnMatchesDotAll(result, "<MessageID>(.*?)</MessageID>").get(0);
									
			    	   	    		@SuppressWarnings("unused")
			    	   	    		String CreatedDateTime = p.returnMatchesDotAll(result, "<DateTime>(.*?)</DateTime>").get(0);
			    	   	    		
			    	   	    		intent.putExtra("eor", EOR.get(0).replace("<EOR>", "").replace("</EOR>", ""));
				    	   	    	intent.putExtra("zoi", ZOI);
				     				// This url embeds EOR.get(0) unencoded, while the bink request
				     				// below encodes it.
				     				intent.putExtra("url", url+"&eor="+EOR.get(0)+"&zoi="+ZOI+"&qrZOI="+qrZOI+"&term_id="+app_preferences.getString("terminalID", ""));
				     				System.out.println("qrZOIURL: "+url+"&eor="+EOR.get(0)+"&zoi="+ZOI+"&qrZOI="+qrZOI);
									intent.putExtra("qrZOI", qrZOI);
					    	   	    // Every value gathered for this invoice is sent to
					    	   	    // binkaso_url, and the next activity starts only after that
					    	   	    // write is accepted.
					    	   	    String binkasoURL = binkaso_url+"&bink_qr="+qrZOI+"&bink_eor="+Uri.encode(EOR.get(0).replace("<EOR>", "").replace("</EOR>", ""))+"&bink_zoi="+Uri.encode(ZOI)+"&bink_term="+Uri.encode(app_preferences.getString("terminalID", ""));
		   							new Asyncer() {
					    	    		public void onPostExecute(String result) {
					    	    			// Same acceptance rule as the fallback: "111" must
					    	    			// appear and "0" must not.
					    	    			if(!result.contains("0") && result.contains("111")) {
					    	    				dialog.dismiss();
								   				con.startActivity(intent);
								   				st_poskusov = 0;
					    	    			} else {
		   									Toast.makeText(con, con.getResources().getString(R.string.napakaZapisVBazo)+": "+result, Toast.LENGTH_LONG).show();
							    			    SharedPreferences.Editor editor = app_preferences.edit();
							    			    editor.putString("zapisVBazo", "napaka");
							    			    editor.commit();
						    	    		}
							    	    }
									}.execute(new String[] {binkasoURL});
		    	   	    		} else {
		    						dialog.dismiss();
		    						Toast.makeText(con, "KODA ZOI NI PRISOTNA!", Toast.LENGTH_LONG).show();
		    					}
		   					}
		   				} catch(Exception e) {
		   					// Any exception while reading a reply, such as a missing tag, is
		   					// handled like a timeout: it shows status, then retries unless the
		   					// stripped reply is empty.
		   					tv_xml.setText(Html.fromHtml("<h1>Pošiljanje na FURS ni uspelo...<br />Poskušam ponovno... ("+st_poskusov+")<br />Prosimo počakajte...</h1>"));
	   						tv_xml.setText(Html.fromHtml(result));
	   						if(Html.fromHtml(result).length() == 0) {
	   							tv_xml.setText(Html.fromHtml("<h1>Napaka pri potrjevanju! Certifikat in/ali geslo nista pravilna ali pa ne obstajata!</h1>"));
	   						}
	   						else {
	   							trySendFURS(poizvedbaFurs, tv_xml, intent, url, dateQR, TaxNumber_, binkaso_url);
	   						}
	   						System.out.println("FURSLOG: "+poizvedbaFurs.replaceAll("&Password=[^&]*", "&Password=***"));
		   				}
	    	   		}
	    	   }
	   		}.execute(new String[] {poizvedbaFurs.replace(" ", "%20")});
	   		
		}
		}
	}
	
	/**
	 * Left-pads value with '0' to length len, so prefixZeros("123", 5) gives "00123". If value is
	 * longer than len, k is negative and getChars throws IndexOutOfBoundsException.
	 */
	public static String prefixZeros(String value, int len) {
		char[] t = new char[len];
		int l = value.length();
		int k = len - l;
		for (int i = 0; i < k; i++) {
			  t[i] = '0';
		}
		// Copies value into the slots after the k zeros, so the digits end at the last position.
		value.getChars(0, l, t, k);
		return new String(t);
	}
	
	/**
	 * Adds each character's offset from '0' and returns the last digit of the sum as a string;
	 * "1234" sums to 10 and gives "0". Non-digit characters add their own offsets.
	 */
	private String Mod10AlaFurs(String s) {
	      int n =0;
	      for(int i = s.length()-1; i>=0; i--){
	    	  n += Integer.valueOf(s.charAt(i)-48);
	      }
	      return String.valueOf(n % 10);
	}
	
	/**
	 * Fills the sp_pe spinner with the user's premises from URLgetData (f=1, table pe, max
	 * Integer.MAX_VALUE to return all rows) and preselects the one stored in selComp_full.
	 */
	@SuppressWarnings("deprecation")
	private void loadObstojecihPE() {
		final SharedPreferences app_preferences = con.getSharedPreferences(PREFS_NAME, 0); 
		String username = app_preferences.getString("username", "");
		String pass = app_preferences.getString("password", "");
		String licence = app_preferences.getString("licence", "");
		final Spinner sp_pe = (Spinner)dialog.findViewById(R.id.sp_pe);
		// Any selection change clears the form, so btn_preveri must be pressed to load the data
		// for the chosen premise.
		sp_pe.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				pocistiPolja();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		new Asyncer() {
   			public void onPostExecute(String result) {
   				if(!result.contains("error.")) {
   					Parser p = new Parser();
   					// Rows come back as lists of values, and the field list gives the column
   					// order, so values are found by the position of their column name.
   					ArrayList<ArrayList<String>> PEs = p.returnContentNoFilterJSON(result);
   					ArrayList<String> pe_tmp = new ArrayList<String>();
   					@SuppressWarnings("unused")
					ArrayList<String> pe_tmp_sel = new ArrayList<String>();
					ArrayList<String> pe_tmp_fields = p.returnFieldsJSON(result);
   					for(int i = 0; i < PEs.size(); i++) {
   						// Each entry reads "pe_sifr | pe_nazi"; btn_preveri depends on this " | "
   						// separator to recover the code.
   						pe_tmp.add(PEs.get(i).get(pe_tmp_fields.indexOf("pe_sifr"))+" | "+PEs.get(i).get(pe_tmp_fields.indexOf("pe_nazi")));
   					}
   					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(con, android.R.layout.simple_spinner_dropdown_item, pe_tmp);
   		  		  	adapter2.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
   		  		  	sp_pe.setAdapter(adapter2);
   		  		  	String selComp_str = app_preferences.getString("selComp_full", "0");
   		  		  	sp_pe.setAdapter(adapter2);
   		  		  	// selComp_full must match an entry exactly, code, separator and name included,
   		  		  	// for the stored premise to be preselected.
   		  		  	sp_pe.setSelection(adapter2.getPosition(selComp_str));
   				}
   				else Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
   			}
		}.execute(new String[] {con.getResources().getString(R.string.URLgetData)+"?"+
			"f=1&"+
			"UserName="+Uri.encode(username)+"&"+
			"Password="+Uri.encode(pass)+"&"+
			"licenceID="+app_preferences.getString("licence", "")+"&"+
			"db_name=db&"+
			"table=pe&"+
			"min="+0+"&"+
			"max="+Integer.MAX_VALUE});
	}
	
	/**
	 * Registers the premise described by the form. It computes MessageID from vrsta, pe,
	 * InvoiceNumber and the issue time, builds a BusinessPremiseRequest with either a real-estate
	 * address or a premise type, saves it, and posts it. The reply is shown in an AlertDialog
	 * together with the data that was sent.
	 */
	@SuppressWarnings("deprecation")
	private void FursPrijavaOdjavaPE(final String prijavaOdjava, final String vrsta, final Intent intent, final String pe, final String TaxNumber, final String IssueDateTime,
		final String BusinessPremiseID, final String ElectronicDeviceID, final String InvoiceNumber, final String InvoiceAmount, final String PaymentAmount, final String TaxRate, 
		final String TaxableAmount, final String TaxAmount, final String TaxRate2, final String TaxableAmount2, final String TaxAmount2) {
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat dt_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		@SuppressWarnings("unused")
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat dt_2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		// Unlike the invoice paths, InvoiceNumber is used here as passed, without trimming at "-".
		Dokument = vrsta+"-"+pe+"-"+InvoiceNumber;
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		Date testDate = null;
		try {
			testDate = sdf.parse(IssueDateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String newFormatIssueDateTime = dt_1.format(testDate);
		final String TaxNumber_ = TaxNumber.replace("SI", "");
		// The ZOI is recomputed and stored in the field, but the premise XML below does not
		// contain it.
		ZOI = calculateZOI(TaxNumber_, IssueDateTime, InvoiceNumber, BusinessPremiseID, ElectronicDeviceID, InvoiceAmount);
		String MessageIDTmp = TaxNumber_+Dokument+newFormatIssueDateTime;
		String md5_5pismena = getMd5Hash(MessageIDTmp);
		MessageID = md5_5pismena.substring(1, 9)+"-"+md5_5pismena.substring(9, 13)+"-"+md5_5pismena.substring(13, 17)+"-"+md5_5pismena.substring(17, 21)+"-"+md5_5pismena.substring(20);
		
		final EditText et_idPP = (EditText)this.dialog.findViewById(R.id.et_idPP);
		final EditText et_katSt = (EditText)this.dialog.findViewById(R.id.et_katSt);
		final EditText et_stStavbe = (EditText)this.dialog.findViewById(R.id.et_stStavbe);
		final EditText et_stOddelkaStavbe = (EditText)this.dialog.findViewById(R.id.et_stOddelkaStavbe);
		final EditText et_naslov = (EditText)this.dialog.findViewById(R.id.et_naslov);
		final EditText et_hisnaSt = (EditText)this.dialog.findViewById(R.id.et_hisnaSt);
		final EditText et_hisnaStDod = (EditText)this.dialog.findViewById(R.id.et_hisnaStDod);
		final EditText et_skupnost = (EditText)this.dialog.findViewById(R.id.et_skupnost);
		final EditText et_mesto = (EditText)this.dialog.findViewById(R.id.et_mesto);
		final EditText et_postnaSt = (EditText)this.dialog.findViewById(R.id.et_postnaSt);
		EditText et_veljavnost = (EditText)this.dialog.findViewById(R.id.et_veljavnost);
		EditText et_opombe = (EditText)this.dialog.findViewById(R.id.et_opombe);
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
		final RadioButton rb_nepremicen = (RadioButton) dialog.findViewById(R.id.radio0);
		final RadioButton rb_premicenA  = (RadioButton) dialog.findViewById(R.id.radioA);
		final RadioButton rb_premicenB  = (RadioButton) dialog.findViewById(R.id.radioB);
		final RadioButton rb_premicenC  = (RadioButton) dialog.findViewById(R.id.radioC);
		// Only one radio button in the group can be checked; if none is, tipPP stays empty and the
		// else branch below writes an empty PremiseType.
		String tipPP = "";
		if(rb_nepremicen.isChecked()) tipPP = "nepremicen";
		if(rb_premicenA.isChecked()) tipPP = "A";
		if(rb_premicenB.isChecked()) tipPP = "B";
		if(rb_premicenC.isChecked()) tipPP = "C";
		
		String poslanoTmp = "";
		// Summary shown to the user in the result dialog, listing address fields only for the
		// radio0 type.
		if(rb_nepremicen.isChecked()) poslanoTmp = "ID PP: "+et_idPP.getText().toString()+"<br />"+
			"Katastrska št. stavbe: "+et_katSt.getText().toString()+"<br />"+
			"Št. stavbe: "+et_stStavbe.getText().toString()+"<br />"+
			"Št. oddelka stavbe: "+et_stOddelkaStavbe.getText().toString()+"<br />"+
			"Naslov: "+et_naslov.getText().toString()+"<br />"+
			"Hišna št.: "+et_hisnaSt.getText().toString()+"<br />"+
			"Hišna št. (dod.): "+et_hisnaStDod.getText().toString()+"<br />"+
			"Skupnost: "+et_skupnost.getText().toString()+"<br />"+
			"Mesto: "+et_mesto.getText().toString()+"<br />"+
			"Poštna št.: "+et_postnaSt.getText().toString()+"<br />"+
			"Veljavnost: "+et_veljavnost.getText().toString()+"<br />"+
			"Tip PP: "+tipPP+"<br />"+
			"Opombe: "+et_opombe.getText().toString();
		else poslanoTmp = "ID PP: "+et_idPP.getText().toString()+"<br />"+
			"Veljavnost: "+et_veljavnost.getText().toString()+"<br />"+
			"Tip PP: "+tipPP+"<br />"+
			"Opombe: "+et_opombe.getText().toString();
		final String poslano = poslanoTmp;
		
		ArrayList<String> xml = new ArrayList<String>();
		xml.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.add("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:fu=\"http://www.fu.gov.si/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">");
		xml.add("	<soapenv:Body>");
		xml.add("		<fu:BusinessPremiseRequest Id=\"data\">");
		xml.add("		<fu:Header>");
		xml.add("			<fu:MessageID>"+MessageID+"</fu:MessageID>");
		xml.add("			<fu:DateTime>"+newFormatIssueDateTime+"</fu:DateTime>");
		xml.add("		</fu:Header>");
		xml.add("		<fu:BusinessPremise>");
		xml.add("			<fu:TaxNumber>"+TaxNumber_.replace("SI", "")+"</fu:TaxNumber>");
		// Form text is HTML-encoded so that characters such as & and < cannot break the XML.
		xml.add("			<fu:BusinessPremiseID>"+TextUtils.htmlEncode(et_idPP.getText().toString())+"</fu:BusinessPremiseID>");
		xml.add("			<fu:BPIdentifier>");
		if(tipPP.equalsIgnoreCase("nepremicen")) {
			xml.add("				<fu:RealEstateBP>");
			xml.add("					<fu:PropertyID>");
			xml.add("						<fu:CadastralNumber>"+TextUtils.htmlEncode(et_katSt.getText().toString())+"</fu:CadastralNumber>");
			xml.add("						<fu:BuildingNumber>"+TextUtils.htmlEncode(et_stStavbe.getText().toString())+"</fu:BuildingNumber>");
			xml.add("						<fu:BuildingSectionNumber>"+TextUtils.htmlEncode(et_stOddelkaStavbe.getText().toString())+"</fu:BuildingSectionNumber>");
			xml.add("					</fu:PropertyID>");
			xml.add("					<fu:Address>");
			xml.add("						<fu:Street>"+TextUtils.htmlEncode(et_naslov.getText().toString())+"</fu:Street>");
			xml.add("						<fu:HouseNumber>"+TextUtils.htmlEncode(et_hisnaSt.getText().toString())+"</fu:HouseNumber>");
			// The house-number addition is written only when it is not empty.
			if(et_hisnaStDod.getText().toString().length() > 0) xml.add("						<fu:HouseNumberAdditional>"+TextUtils.htmlEncode(et_hisnaStDod.getText().toString())+"</fu:HouseNumberAdditional>");
			xml.add("						<fu:Community>"+TextUtils.htmlEncode(et_skupnost.getText().toString())+"</fu:Community>");
			xml.add("						<fu:City>"+TextUtils.htmlEncode(et_mesto.getText().toString())+"</fu:City>");
			xml.add("						<fu:PostalCode>"+TextUtils.htmlEncode(et_postnaSt.getText().toString())+"</fu:PostalCode>");
			xml.add("					</fu:Address>");
			xml.add("				</fu:RealEstateBP>");
		} else {
			// Non-radio0 premises send only A, B or C here instead of an address block.
			xml.add("\t\t\t<fu:PremiseType>"+tipPP+"</fu:PremiseType>");
		}
		xml.add("			</fu:BPIdentifier>");
		// The validity date is trimmed before encoding and is sent as typed, with no format check.
		xml.add("			<fu:ValidityDate>"+TextUtils.htmlEncode(et_veljavnost.getText().toString().trim())+"</fu:ValidityDate>");
		xml.add("			<fu:SoftwareSupplier>");
		// A fixed literal, not taken from preferences or form fields.
		xml.add("				<fu:TaxNumber>12345678</fu:TaxNumber>");
		xml.add("			</fu:SoftwareSupplier>");
		xml.add("			<fu:SpecialNotes>"+TextUtils.htmlEncode(et_opombe.getText().toString())+"</fu:SpecialNotes>");
		xml.add("		</fu:BusinessPremise>");
		xml.add("		</fu:BusinessPremiseRequest>");
		xml.add("	</soapenv:Body>");
		xml.add("</soapenv:Envelope>");
		String xmlString = "";
		String xmlStringRaw = "";
		for(int i = 0; i < xml.size(); i++) {
			xmlString += xml.get(i)+"\n";
			xmlStringRaw += xml.get(i);
		}
		
		// SHRANI XML LOKALNO NA NAPRAVI
		try {
			File folder = new File(Environment.getExternalStorageDirectory() + "/nan");
			boolean success = true;
			if (!folder.exists()) {
				success = folder.mkdir();
			}
			if (success) {
			    File myFile = new File(folder, "izhodniXML.xml");
			    myFile.createNewFile();
			    FileOutputStream fOut = new FileOutputStream(myFile);
			    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			    myOutWriter.write(xmlString);
			    myOutWriter.close();
			    fOut.close();
			}
			else {
			    Toast.makeText(con, "Mape ni mogoče ustvariti!", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e) {
			Toast.makeText(con,e.getMessage(), Toast.LENGTH_SHORT).show();
		} 
		
		// POSREDUJ
		SharedPreferences app_preferences = con.getSharedPreferences(PREFS_NAME, 0); 
		String Str_user = app_preferences.getString("username", "");
		String Str_pass = app_preferences.getString("password", "");
		String Str_licence = app_preferences.getString("licence", "");
		// The pe parameter is the premise ID typed in the form, not the pe argument.
		String poizvedbaFurs = con.getResources().getString(R.string.URLfurs)+"?"+
			"pe="+et_idPP.getText().toString()+
			"&stdo="+Uri.encode(InvoiceNumber)+
			"&davcna="+TaxNumber_+
			"&vrsta="+vrsta+
			"&db_name="+"db"+
			"&licenceID="+Str_licence+
			"&table="+"system"+
			"&UserName="+Uri.encode(Str_user)+
			"&Password="+Uri.encode(Str_pass)+
			"&xml="+Uri.encode(xmlString);
		new Asyncer() {
   			public void onPostExecute(String result) {
   				// On "error." only the connection toast appears, and no result dialog is shown.
   				if(result.contains("error.")) Toast.makeText(con, "Povezava s spletom je prekinjena.", Toast.LENGTH_LONG).show();
   				else {
   					String MessageID = "";
   					String DateTime = "";
   					String ErrorCode = "";
   					String ErrorMessage = "";
   					Parser p = new Parser();
   					// MessageID and DateTime are local variables that hide the fields; a missing
   					// tag leaves them empty and feeds the success check below.
   					try {
	   					ArrayList<String> MessageID_ = p.returnMatchesDotAll(result, "<MessageID>(.*?)</MessageID>");
	   					MessageID = MessageID_.get(0);
	   					
	   					ArrayList<String> CreatedDateTime = p.returnMatchesDotAll(result, "<DateTime>(.*?)</DateTime>");
	   					DateTime = CreatedDateTime.get(0);
   					}
   					catch(Exception e) {}

   					// If either error tag is missing, get(0) throws and the exception text appears
   					// as a toast, leaving ErrorCode and ErrorMessage empty.
   					try {
	   					ArrayList<String> ErrorCode_ = p.returnMatchesDotAll(result, "<ErrorCode>(.*?)</ErrorCode>");
	   					ErrorCode = ErrorCode_.get(0);
	   					
	   					ArrayList<String> ErrorMessage_ = p.returnMatchesDotAll(result, "<ErrorMessage>(.*?)</ErrorMessage>");
	   					ErrorMessage = ErrorMessage_.get(0);
   					}
   					catch(Exception e) {
   						Toast.makeText(con, e.toString(), Toast.LENGTH_SHORT).show();
   					}

   					// POSLOVNI PROSTOR JE BIL PRIJAVLJEN
   					if(Html.fromHtml(MessageID).toString().length() > 0) {
   						String status = "Poslovni prostor je bil uspešno prijavljen";
	   					new AlertDialog.Builder(con)
	   		            	.setTitle("Obvestilo ob prijavi poslovnega prostora")
	   		            	.setMessage(Html.fromHtml(status+"<br />"+MessageID+"<br />"+DateTime+"<br /><br /><b>Poslani podatki:</b><br />"+poslano+"<br /><br />"+result))
	   		            	.setPositiveButton("V redu", new DialogInterface.OnClickListener() {
	   		            		// This dialog parameter hides the field and refers to the
	   		            		// AlertDialog, so the form dialog stays open.
	   		            		public void onClick(DialogInterface dialog, int which) {
	   		   						dialog.dismiss();
	   		            		}
	   		            	})
	   		            	.setIcon(android.R.drawable.ic_dialog_info)
	   		            	.show();
   					}
   					// POSLOVNI PROSTOR NI BIL PRIJAVLJEN
   					else {
   						String status = "Poslovni prostor NI bil prijavljen!";
	   					new AlertDialog.Builder(con)
	   		            	.setTitle("Obvestilo ob prijavi poslovnega prostora")
	   		            	.setMessage(Html.fromHtml("<br />"+status+"<br /><br />Koda napake: "+ErrorCode+"<br />"+ErrorMessage+"<br /><br /><b>Poslani podatki:</b><br />"+poslano+"<br /><br />"+result))
	   		            	.setPositiveButton("V redu", new DialogInterface.OnClickListener() {
	   		            		public void onClick(DialogInterface dialog, int which) {
	   		   						dialog.dismiss();
	   		            		}
	   		            	})
	   		            	.setIcon(android.R.drawable.ic_dialog_alert)
	   		            	.show();
   					}
   				}
   			}
		}.execute(new String[] {poizvedbaFurs.replace(" ", "%20")});
	}
	
	/**
	 * Concatenates tax number, original issue date text, invoice number, premise ID, device ID and
	 * amount with no separators and returns their MD5 hex. Any exception is printed and yields "",
	 * which trySendFURS treats as a missing ZOI.
	 */
	private String calculateZOI(String tax_number, String issue_datetime, String invoice_number, String premise_id, String device_id, String invoice_amount) {
		String zoi = "";
		try {
			System.out.println("ZOI: "+tax_number+", "+issue_datetime+", "+invoice_number+", "+premise_id+", "+device_id+", "+invoice_amount);
			zoi = getMd5Hash(tax_number+issue_datetime+invoice_number+premise_id+device_id+invoice_amount);
		} catch(Exception e) {System.out.println("excZOI:"+e.toString());}
		return zoi;
	}
	
	/**
	 * Returns the MD5 of input as 32 lowercase hex characters, or null if the platform lacks MD5.
	 */
	public static String getMd5Hash(String input) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII input such as "€" hashes
	        // according to that charset.
	        byte[] messageDigest = md.digest(input.getBytes());
	        // Signum 1 makes the digest a non-negative number, so toString gives plain hex with no
	        // minus sign.
	        BigInteger number = new BigInteger(1, messageDigest);
	        String md5 = number.toString(16);
    
	        // toString drops leading zero nibbles, for example a digest starting with 0x0a gives
	        // 31 characters, so zeros are added back up to 32.
	        while (md5.length() < 32)
	            md5 = "0" + md5;
    
	        return md5;
	    } catch (NoSuchAlgorithmException e) {
	        Log.e("MD5", e.getLocalizedMessage());
	        // Callers that substring the result will throw on this null.
	        return null;
	    }
	}
}
