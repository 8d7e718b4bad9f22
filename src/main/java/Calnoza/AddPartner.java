/*
 * Shows a dialog for entering or editing a business partner and its bank accounts, then sends them
 * to the app's web service. Fields are filled from one of three sources: the stored partner and
 * its accounts when load is true, a lookup service queried by tax number or name, or the user's
 * own typing. dodajPartnerja reads the credentials and business unit from shared preferences,
 * attaches all button and field listeners, and starts Asyncer requests whose onPostExecute
 * callbacks write into the dialog's views. The seven seznam lists hold one entry per bank account
 * at matching indexes. Each fill path resets them and appends to them, and the save button walks
 * them to send one account insert per entry after the partner insert.
 */
package Calnoza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import ralmeto.nan.Asyncer;
import ralmeto.nan.Parser;
import ralmeto.nan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPartner {
	// Shared Preferences
	public static final String PREFS_NAME = "app_preferences";
    /**
     * Set again on every dodajPartnerja call; the listeners read the licence value from it when
     * they build request URLs.
     */
    private SharedPreferences app_preferences;
    /**
     * Defaults to "0" when no username is stored; sent URL-encoded with the f=9, f=10 and f=12
     * requests.
     */
    private String Str_user = "";
    /**
     * Defaults to "0" when no password is stored; sent URL-encoded alongside Str_user.
     */
    private String Str_pass = "";
    /**
     * Business unit value from preferences, default "00", appended as the pe parameter of the f=9,
     * f=10 and f=12 requests.
     */
    private String pe_;
    private Dialog alertDialog_;
    /**
     * Holds the company-choice dialog built in the search callback, so that its item listener can
     * dismiss it once the chosen company is copied into the form. It stays null until a search
     * returns several companies.
     */
    AlertDialog alertDialog = null;
    /**
     * The seven seznam lists are parallel: index i in each describes the same bank account. Every
     * fill path appends to all seven in the same step, so they keep equal lengths, and the save
     * loop indexes them together. The lists are replaced with new objects rather than cleared. A
     * spinner adapter built on an earlier list keeps showing that list until a new adapter is set.
     */
    ArrayList<String> seznamTrr = new ArrayList<String>();
    ArrayList<String> seznamBank = new ArrayList<String>();
    ArrayList<String> seznamBIC = new ArrayList<String>();
    ArrayList<String> seznamDrzava = new ArrayList<String>();
    /**
     * Opening dates: day.month.year strings on the lookup paths, and the raw "od" column on the
     * load path.
     */
    ArrayList<String> seznamOdprt = new ArrayList<String>();
    /**
     * Holds "true" or "false" from String.valueOf on the status checkbox; the save loop turns
     * these into "da" or "ne".
     */
    ArrayList<String> seznamStatus = new ArrayList<String>();
    /**
     * Holds "true" or "false" from the e-invoice checkbox, turned into "da" or "ne" when saving
     * like seznamStatus.
     */
    ArrayList<String> seznamEracun = new ArrayList<String>();
        
    /**
     * con must be an Activity, because the adapters and the partner summary cast it to one. When
     * load is true, the form is filled from the stored partner whose code is sifra, and the code
     * field keeps that value. When load is false, sifra is not read and the code field gets the
     * value returned by the f=9 request started at the end. All listeners are attached before the
     * dialog is shown, and every server answer arrives later in a callback.
     */
    public void dodajPartnerja(final Context con,final boolean load,final String sifra) {
    	// Mode 0 is private mode. Preferences are reread on each call so that changed credentials
    	// or licence take effect the next time the dialog opens.
    	app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
    	Str_user = app_preferences.getString("username", "0");
        Str_pass = app_preferences.getString("password", "0");
        pe_ = app_preferences.getString("pe", "00");
        
        // The dialog is captured by every listener below, and each handler looks its views up from
        // it again instead of sharing references.
        final Dialog dialog = new Dialog(con);
        dialog.setContentView(R.layout.add_partner);
        dialog.setTitle(con.getResources().getString(R.string.addPartner));

        Button btn_pocistiPolja = (Button) dialog.findViewById(R.id.btn_pocistiPolja);
        // Clearing resets the views and the account lists together; see clearData.
        btn_pocistiPolja.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearData(dialog);
			}
        });
        
        // Edit mode runs two chained requests: the partner row first, then its bank accounts from
        // inside the first callback.
        if (load) {
        	InputMethodManager imm;
    		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
    		// toggleSoftInput flips the keyboard state, so the many calls in this method show or
    		// hide it depending on its current state.
    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    		
        	final EditText et_sifraPP = (EditText)dialog.findViewById(R.id.et_sifraPP);
			final EditText et_naziPP = (EditText)dialog.findViewById(R.id.et_naziPP);
	        final EditText et_nazi2PP = (EditText)dialog.findViewById(R.id.et_nazi2PP);
	        final EditText et_naslovPP = (EditText)dialog.findViewById(R.id.et_naslovPP);
	        final EditText et_postnaStPP = (EditText)dialog.findViewById(R.id.et_postnaStPP);
	        final EditText et_postaPP = (EditText)dialog.findViewById(R.id.et_postaPP);
	        final EditText et_davcnaPP = (EditText)dialog.findViewById(R.id.et_davcnaPP);
	        final CheckBox cb_zavezanecPP = (CheckBox)dialog.findViewById(R.id.cb_zavezanecPP);
	        // TRR podatki
	        final EditText et_iban = (EditText)dialog.findViewById(R.id.et_iban);
	        final EditText et_bic = (EditText)dialog.findViewById(R.id.et_bic);
	        final EditText et_banka = (EditText)dialog.findViewById(R.id.et_banka);
	        final EditText et_datumOdprtja = (EditText)dialog.findViewById(R.id.et_datumOdprtja);
	        final EditText et_sifraDrzave = (EditText)dialog.findViewById(R.id.et_sifraDrzave);
	        final CheckBox cb_eracun = (CheckBox)dialog.findViewById(R.id.cb_eracun);
	        final CheckBox cb_status = (CheckBox)dialog.findViewById(R.id.cb_status);
	        final Spinner sp_seznamTRR = (Spinner) dialog.findViewById(R.id.sp_seznamTRR);
	        
	        et_davcnaPP.clearFocus();

			// Fresh lists keep accounts left from an earlier use of this instance out of the next
			// save.
			seznamTrr = new ArrayList<String>();
			seznamBank = new ArrayList<String>();
			seznamBIC = new ArrayList<String>();
			seznamDrzava = new ArrayList<String>();
			seznamOdprt = new ArrayList<String>();
			seznamStatus = new ArrayList<String>();
			seznamEracun = new ArrayList<String>();
			
        	// Asks the data endpoint (f=1) for rows 0 to 1 of table partner where part_sifr
        	// matches sifra. The quotes and the code are encoded, but "part_sifr like " still
        	// holds spaces; these become %20 when the request is executed.
        	String poizvedba = con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + 
    		app_preferences.getString("licence", "") + "&db_name=db&table=partner&min=" + 0 + "&max=" + 1 + "&filter=part_sifr like " + Uri.encode("'") + Uri.encode(sifra) + Uri.encode("'");
        	// The same endpoint on table partner_iban, rows 0 to 10, filtered on column sifr. It
        	// is final so the nested callback can use it.
        	final String poizvedbaTRR = con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" +
    		app_preferences.getString("licence", "") + "&db_name=db" + "&table=partner_iban" + "&min=" + 0 + "&max=" + 10 + "&filter=sifr like " + Uri.encode("'") + Uri.encode(sifra) + Uri.encode("'");
        	
        	
        	new Asyncer(){
    			@Override
    			public void onPostExecute(String result) {
    				// A result containing "error." is shown as a connection problem, and nothing
    				// is filled in.
    				if (result.contains("error.")) Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
    	    		else
    	    		{
    	    			// The literal text "null" means no matching row was found; the form then
    	    			// stays as laid out, with only the code field set by the f=9 answer.
    	    			if (!result.equalsIgnoreCase("null"))
						{
    	    				// returnFieldsJSON gives the column names, and their positions index
    	    				// into each row of returnContentNoFilterJSON. Only row 0 is used. If a
    	    				// column name is missing, indexOf returns -1 and get(-1) throws inside
    	    				// the callback.
    	    				final Parser parser = new Parser();
							parser.returnCaptionsJSON(result);
							final ArrayList<String> partnerFields = parser.returnFieldsJSON(result);
							final ArrayList<ArrayList<String>> partnerData = parser.returnContentNoFilterJSON(result);
							int poPartnerju = partnerData.size(); 

							// izpisi podatke
							
							et_sifraPP.setText(sifra);
							et_naziPP.setText(partnerData.get(0).get(partnerFields.indexOf("part_nazi_1")).toString());
							et_nazi2PP.setText(partnerData.get(0).get(partnerFields.indexOf("part_nazi_2")).toString());
							et_naslovPP.setText(partnerData.get(0).get(partnerFields.indexOf("part_nasl")).toString());
							et_postnaStPP.setText(partnerData.get(0).get(partnerFields.indexOf("part_ptts")).toString());
							et_postaPP.setText(partnerData.get(0).get(partnerFields.indexOf("part_ptti")).toString());
							et_davcnaPP.setText(partnerData.get(0).get(partnerFields.indexOf("part_idddv")).toString());
							
							// Only "da", in any letter case, checks the VAT-payer box; any other
							// value unchecks it.
							if (partnerData.get(0).get(partnerFields.indexOf("part_ddvz")).toString().equalsIgnoreCase("da")) cb_zavezanecPP.setChecked(true);
							else cb_zavezanecPP.setChecked(false);
							
							// Started only after the partner row has arrived, so the account
							// fields are filled after the partner fields. Its own parser, field
							// and data variables shadow the outer ones.
							new Asyncer(){
				    			@Override
				    			public void onPostExecute(String result) {
				    				if (result.contains("error.")) Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				    	    		else
				    	    		{
				    	    			if (!result.equalsIgnoreCase("null"))
										{
				    	    				final Parser parser = new Parser();
											parser.returnCaptionsJSON(result);
											final ArrayList<String> partnerFields = parser.returnFieldsJSON(result);
											final ArrayList<ArrayList<String>> partnerData = parser.returnContentNoFilterJSON(result);
											int poPartnerju = partnerData.size(); 

											
											// Each account row overwrites the visible fields and
											// is appended to the lists. With three accounts, the
											// fields end up showing row 2 and every list holds
											// three entries.
											for(int i = 0; i < poPartnerju; i++)	
											{
												et_banka.setText(partnerData.get(i).get(partnerFields.indexOf("naziv")).toString());
												et_iban.setText(partnerData.get(i).get(partnerFields.indexOf("iban")).toString());
												et_bic.setText(partnerData.get(i).get(partnerFields.indexOf("bic")).toString());
												et_sifraDrzave.setText(partnerData.get(i).get(partnerFields.indexOf("drzava")).toString());
												et_datumOdprtja.setText(partnerData.get(i).get(partnerFields.indexOf("od")).toString());

												if (partnerData.get(i).get(partnerFields.indexOf("status")).toString().equalsIgnoreCase("da")) cb_status.setChecked(true);
												else cb_status.setChecked(false);
												if (partnerData.get(i).get(partnerFields.indexOf("eracun")).toString().equalsIgnoreCase("da")) cb_eracun.setChecked(true);
												else cb_eracun.setChecked(false);
												
												seznamTrr.add(partnerData.get(i).get(partnerFields.indexOf("iban")).toString());
												seznamBank.add(partnerData.get(i).get(partnerFields.indexOf("naziv")).toString());
												seznamBIC.add(partnerData.get(i).get(partnerFields.indexOf("bic")).toString());
												
												seznamDrzava.add(partnerData.get(i).get(partnerFields.indexOf("drzava")).toString());
												// Stored from the checkboxes just set, so these
												// entries are "true" or "false" strings that mirror
												// the row's "da" flags.
												seznamEracun.add(String.valueOf(cb_eracun.isChecked()));
												seznamStatus.add(String.valueOf(cb_status.isChecked()));
												seznamOdprt.add(partnerData.get(i).get(partnerFields.indexOf("od")).toString());
												
												// A new adapter is set on every pass; the one set
												// after the last row covers the whole list.
												ArrayAdapter<String> adapter = new ArrayAdapter<String>((Activity)con,
														android.R.layout.simple_spinner_item, seznamTrr);
												
												adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
												sp_seznamTRR.setAdapter(adapter);
											}
											// Spinner position p maps straight to partnerData row
											// p, because seznamTrr was appended in row order.
											// Selecting only changes the visible fields. The lists
											// sent on save stay as loaded.
											sp_seznamTRR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
												@Override
												public void onItemSelected(AdapterView<?> parent,
														View view, int position, long id) {
													et_banka.setText(partnerData.get(position).get(partnerFields.indexOf("naziv")).toString());
													et_iban.setText(partnerData.get(position).get(partnerFields.indexOf("iban")).toString());
													et_bic.setText(partnerData.get(position).get(partnerFields.indexOf("bic")).toString());
													et_sifraDrzave.setText(partnerData.get(position).get(partnerFields.indexOf("drzava")).toString());
													et_datumOdprtja.setText(partnerData.get(position).get(partnerFields.indexOf("od")).toString());

													if (partnerData.get(position).get(partnerFields.indexOf("status")).toString().equalsIgnoreCase("da")) cb_status.setChecked(true);
													else cb_status.setChecked(false);
													if (partnerData.get(position).get(partnerFields.indexOf("eracun")).toString().equalsIgnoreCase("da")) cb_eracun.setChecked(true);
													else cb_eracun.setChecked(false);
												}
											
												@Override
												public void onNothingSelected(AdapterView<?> parent) {
												}
											});
											InputMethodManager imm;
								       		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
								       		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
										}
				    	    		}
				    			}
				    		}.execute(poizvedbaTRR.replace(" ", "%20"));
						}
    	    		}
    			}
    		}.execute(poizvedba.replace(" ", "%20"));
        	
    		// Reuses the imm variable declared at the top of the load branch. It runs right away,
    		// before either request has answered.
    		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
        }
        
        final Button btn_iskanjePartnerja = (Button) dialog.findViewById(R.id.btn_iskanjePartnerja);
        // Looks the partner up in an external service by tax number or, failing that, by name, and
        // fills the form and account lists from the answer.
        btn_iskanjePartnerja.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_sifraPP = (EditText)dialog.findViewById(R.id.et_sifraPP);
				final EditText et_naziPP = (EditText)dialog.findViewById(R.id.et_naziPP);
		        final EditText et_nazi2PP = (EditText)dialog.findViewById(R.id.et_nazi2PP);
		        final EditText et_naslovPP = (EditText)dialog.findViewById(R.id.et_naslovPP);
		        final EditText et_postnaStPP = (EditText)dialog.findViewById(R.id.et_postnaStPP);
		        final EditText et_postaPP = (EditText)dialog.findViewById(R.id.et_postaPP);
		        final EditText et_davcnaPP = (EditText)dialog.findViewById(R.id.et_davcnaPP);
		        final CheckBox cb_zavezanecPP = (CheckBox)dialog.findViewById(R.id.cb_zavezanecPP);
		        // TRR podatki
		        final EditText et_iban = (EditText)dialog.findViewById(R.id.et_iban);
		        final EditText et_bic = (EditText)dialog.findViewById(R.id.et_bic);
		        final EditText et_banka = (EditText)dialog.findViewById(R.id.et_banka);
		        final EditText et_datumOdprtja = (EditText)dialog.findViewById(R.id.et_datumOdprtja);
		        final EditText et_sifraDrzave = (EditText)dialog.findViewById(R.id.et_sifraDrzave);
		        final CheckBox cb_eracun = (CheckBox)dialog.findViewById(R.id.cb_eracun);
		        final CheckBox cb_status = (CheckBox)dialog.findViewById(R.id.cb_status);
		        final Spinner sp_seznamTRR = (Spinner) dialog.findViewById(R.id.sp_seznamTRR);
		        
		        // The lists are reset before the request, so a search replaces any accounts
		        // gathered earlier instead of adding to them.
		        seznamTrr = new ArrayList<String>(); //PODATKI O PARTNERJU
				seznamBank = new ArrayList<String>(); //PODATKI O PARTNERJU
				seznamBIC = new ArrayList<String>(); //PODATKI O PARTNERJU
				seznamDrzava = new ArrayList<String>(); //PODATKI O PARTNERJU
				seznamOdprt = new ArrayList<String>(); //PODATKI O PARTNERJU
				seznamStatus = new ArrayList<String>(); //PODATKI O PARTNERJU
				seznamEracun = new ArrayList<String>(); //PODATKI O PARTNERJU
		        
		        et_davcnaPP.clearFocus();
		        et_sifraPP.clearFocus();
				
				// The search key is the tax field unless it is empty or just "SI", in any case,
				// and then the name is used. For example, "SI12345678" is searched as is, while
				// "si" with name "Acme" searches "Acme".
				String davcnaPP = et_davcnaPP.getText().toString();
				String naziv = et_naziPP.getText().toString();
				String iskalniNiz = "";
				if (davcnaPP.equalsIgnoreCase("SI") || davcnaPP.equalsIgnoreCase("")) iskalniNiz = naziv;
				else iskalniNiz = davcnaPP;
				
				// Indeterminate progress dialog; it is dismissed at the end of the callback or
				// straight away when there is nothing to search.
				final ProgressDialog pd = ProgressDialog.show(con,
						"", "Pridobivanje podatkov, prosimo počakajte...", true);
				pd.show();
				
				// Runs only when the chosen key is neither empty nor exactly "SI". Otherwise the
				// user is asked to type a tax number or name.
				if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")){
					new Asyncer(){
						@Override
						public void onPostExecute(String result) {
							// The answer's shape is told apart by which JSON access throws. If
							// anyType is one object whose account holder is also one object, the
							// inner block fills everything. If anyType is an array, the first
							// catch offers a company choice. If anyType is one object with an
							// array of accounts, getJSONObject throws inside the inner block. In
							// the first catch, getJSONArray then throws too, which lands in the
							// outer catch that reads the account array. Fields set before the
							// failing access keep their values.
							try {
								JSONObject jObject;
								jObject = new JSONObject(result);
								final JSONObject jObject2 = jObject.getJSONObject("IsciResult");
								try {
								try {
									JSONObject jObject3 = jObject2.getJSONObject("anyType");
									JSONObject jObject4 = jObject3.getJSONObject("enc_value");
									// The VAT-payer box is cleared only when the HTML-decoded flag
									// text contains "false"; any other text checks it.
									if (Html.fromHtml(jObject4.getString("xmlZavezanecZaDDV")).toString().contains("false")) cb_zavezanecPP.setChecked(false);
									else cb_zavezanecPP.setChecked(true);
									et_naziPP.setText(
											Html.fromHtml(
													jObject4.getString("xmlNaziv")
											).toString().trim()
									);
									// The postal code is the second space-separated token after
									// the first comma. For "Street 1, 1000 Town", split(",")[1] is
									// " 1000 Town", split(" ") gives ["", "1000", "Town"], and
									// index 1 is "1000". An address with no comma throws here,
									// which sends control to the outer catch.
									et_postnaStPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaslov").split(",")[1].split(" ")[1].toString().trim()
									));
									// The place is built from tokens 1 to 4 of the trimmed text
									// after the comma, stopping at the first missing token. For
									// "1000 Novo Mesto", tokens 1 and 2 give " Novo Mesto"; index
									// 3 throws and ends the loop, and trimming leaves "Novo
									// Mesto".
									String kraj = "";
									for (int i=1; i<5; i++){
										try{
											kraj = kraj + " " + jObject4.getString("xmlNaslov").split(",")[1].trim().split(" ")[i];
										} catch(Exception e){
											break;
										} 
									}
									et_postaPP.setText(kraj.trim());
									// The street part is everything before the first comma.
									et_naslovPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaslov").split(",")[0].toString().trim()
									));
									et_davcnaPP.setText(Html.fromHtml(
											jObject4.getString("xmlDavcnaStevilka").toString().trim()
									));
									// This path expects exactly one account:
									// xmlTransakcijskiRacuni.anyType as a single object.
									JSONObject IBAN = jObject4.getJSONObject("xmlTransakcijskiRacuni").getJSONObject("anyType").getJSONObject("enc_value");
									// The IBAN is the account number with hyphens removed and the
									// fixed text "SI56" put in front. For example, "1234-5678"
									// becomes "SI5612345678".
									et_iban.setText(Html.fromHtml(
											"SI56" +
											IBAN.getString("xmlTRR").toString().trim().replace("-", "")
									));
									// The displayed bank name comes from getBankNiceName and is
									// uppercased. It is empty when no known name matches.
									et_banka.setText(Html.fromHtml(
											getBankNiceName(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
									).toString().toUpperCase());
									// The date keeps the part before "T" and reorders its
									// year-month-day pieces. For example, "2005-03-14T00:00:00"
									// becomes "14.03.2005".
									et_datumOdprtja.setText(Html.fromHtml(
											IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[2] + "." +
											IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[1] + "." +
											IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[0]
									));
									// The BIC is looked up from the same hyphen-free bank name and
									// is empty when getBIC finds no match.
									et_bic.setText(getBIC(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString());

									// Accounts taken from the lookup are marked with status and
									// e-invoice both checked, and these states are what the lists
									// record.
									cb_eracun.setChecked(true);
									cb_status.setChecked(true);
									
									seznamTrr.add("SI56" + IBAN.getString("xmlTRR").toString().trim().replace("-", ""));
									seznamBank.add(Html.fromHtml(
											getBankNiceName(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
									).toString().toUpperCase());
									seznamBIC.add(getBIC(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString());
									// The country comes from the country field's current text, not
									// from the lookup answer.
									seznamDrzava.add(et_sifraDrzave.getText().toString());
									seznamEracun.add(String.valueOf(cb_eracun.isChecked()));
									seznamStatus.add(String.valueOf(cb_status.isChecked()));
									seznamOdprt.add(Html.fromHtml(
											IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[2] + "." +
											IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[1] + "." +
											IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[0]
									).toString());

									ArrayAdapter<String> adapter = new ArrayAdapter<String>((Activity)con,
											android.R.layout.simple_spinner_item, seznamTrr);
									
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sp_seznamTRR.setAdapter(adapter);
								} catch (JSONException e){
									// vec podjetij: uporabnik izbere enega
									final JSONArray jArr = jObject2.getJSONArray("anyType");
									CharSequence[] items = new CharSequence[jArr.length()];
									for (int i=0; i<jArr.length(); i++){
										items[i] = jArr.getJSONObject(i).getJSONObject("enc_value").getString("xmlNaziv");
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(con);
									builder.setTitle(con.getResources().getString(R.string.izbiraPodjetja));
									builder.setCancelable(true);
									
									// -1 means no item is preselected; the handler runs on the
									// user's tap.
									builder.setSingleChoiceItems(items, -1,
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												// Same extraction as the single-company path,
												// applied to array entry which. Here the name is
												// trimmed but not passed through Html.fromHtml.
												if (Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlZavezanecZaDDV")).toString().contains("false")) cb_zavezanecPP.setChecked(false);
												else cb_zavezanecPP.setChecked(true);
												et_naziPP.setText(
														jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaziv").toString().trim());
												et_postnaStPP.setText(Html.fromHtml(
														jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[1].split(" ")[1].toString().trim()
												));
												String kraj = "";
												for (int i=1; i<5; i++){
													try{
														kraj = kraj + " " + jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[1].trim().split(" ")[i];
													} catch(Exception e){
														break;
													} 
												}
												et_postaPP.setText(kraj.toString().trim());
												et_naslovPP.setText(Html.fromHtml(
														jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[0].toString().trim()
												));
												et_davcnaPP.setText(Html.fromHtml(
														jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlDavcnaStevilka").toString().trim()
												));
												// This branch expects the chosen company's accounts
												// as an array. A single account object makes
												// getJSONArray throw, which unchecks both boxes and
												// leaves the account fields and lists as they were.
												try{
													final JSONArray arrTRR = jArr.getJSONObject(which).getJSONObject("enc_value").getJSONObject("xmlTransakcijskiRacuni").getJSONArray("anyType");
													for (int i=0; i<arrTRR.length(); i++){
														JSONObject IBAN = arrTRR.getJSONObject(i).getJSONObject("enc_value");
														et_iban.setText(Html.fromHtml(
																"SI56" +
																IBAN.getString("xmlTRR").toString().trim().replace("-", "")));
														et_banka.setText(Html.fromHtml(
																getBankNiceName(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
														).toString().toUpperCase());
														et_datumOdprtja.setText(Html.fromHtml(
																IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[2] + "." +
																IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[1] + "." +
																IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[0]
														));
														et_bic.setText(getBIC(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString());
														
														cb_eracun.setChecked(true);
														cb_status.setChecked(true);
														
														seznamTrr.add("SI56" + IBAN.getString("xmlTRR").toString().trim().replace("-", ""));
														seznamBank.add(Html.fromHtml(
																getBankNiceName(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
														).toString().toUpperCase());
														seznamBIC.add(getBIC(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString());
														seznamDrzava.add(et_sifraDrzave.getText().toString());
														seznamEracun.add(String.valueOf(cb_eracun.isChecked()));
														seznamStatus.add(String.valueOf(cb_status.isChecked()));
														seznamOdprt.add(Html.fromHtml(
																IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[2] + "." +
																IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[1] + "." +
																IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[0]
														).toString());
													}
													
													// Spinner position p reads account p of arrTRR
													// directly; this matches seznamTrr because both are
													// filled in the same order.
													sp_seznamTRR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
														@Override
														public void onItemSelected(AdapterView<?> parent,
																View view, int position, long id) {
															try {
																JSONObject IBAN = arrTRR.getJSONObject(position).getJSONObject("enc_value");
																et_iban.setText(Html.fromHtml(
																		"SI56" +
																		IBAN.getString("xmlTRR").toString().trim().replace("-", "")));
																et_banka.setText(Html.fromHtml(
																		getBankNiceName(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
																).toString().toUpperCase());
																et_datumOdprtja.setText(Html.fromHtml(
																		IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[2] + "." +
																		IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[1] + "." +
																		IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[0]
																));
																et_bic.setText(getBIC(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString());
															} catch (JSONException e) {
															}
														}
													
														@Override
														public void onNothingSelected(AdapterView<?> parent) {
														}
													});
													
													ArrayAdapter<String> adapter = new ArrayAdapter<String>((Activity)con,
															android.R.layout.simple_spinner_item, seznamTrr);
													
													adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
													sp_seznamTRR.setAdapter(adapter);
												} catch (JSONException e2){
													cb_eracun.setChecked(false);
													cb_status.setChecked(false);
													System.out.println("JSON err: " + e2);
												}
												
												InputMethodManager imm;
									    		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
									    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
									    		// A duration of 0 is Toast.LENGTH_SHORT. The choice
									    		// dialog is dismissed through the field set just
									    		// before it was shown.
									    		Toast.makeText(con, "Podatki so pridobljeni.", 0).show();
									    		alertDialog.dismiss();
											} catch (Exception e3){}
										}
									});
									
									// Kept in the field so the item handler above can close it.
									alertDialog = builder.create();
									alertDialog.show();
								}
								} catch (Exception e){
									// eno podjetje z vec racuni
									System.out.println("JSON PARTNERJI: ERR2: " + e.toString());
									try {
										JSONObject jObject3 = jObject2.getJSONObject("anyType");
										JSONObject jObject4 = jObject3.getJSONObject("enc_value");
										// Accounts are read as an array here. If that also fails,
										// the catch below just unchecks both boxes.
										final JSONArray arrTRR = jObject4.getJSONObject("xmlTransakcijskiRacuni").getJSONArray("anyType");
										for (int i=0; i<arrTRR.length(); i++){
											JSONObject IBAN = arrTRR.getJSONObject(i).getJSONObject("enc_value");
											et_iban.setText(Html.fromHtml(
													"SI56" +
													IBAN.getString("xmlTRR").toString().trim().replace("-", "")));
											et_banka.setText(Html.fromHtml(
													getBankNiceName(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
											).toString().toUpperCase());
											et_datumOdprtja.setText(Html.fromHtml(
													IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[2] + "." +
													IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[1] + "." +
													IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[0]
											));
											et_bic.setText(getBIC(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString());
											
											cb_eracun.setChecked(true);
											cb_status.setChecked(true);
											
											seznamTrr.add("SI56" + IBAN.getString("xmlTRR").toString().trim().replace("-", ""));
											seznamBank.add(Html.fromHtml(
													getBankNiceName(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
											).toString().toUpperCase());
											seznamBIC.add(getBIC(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString());
											seznamDrzava.add(et_sifraDrzave.getText().toString());
											seznamEracun.add(String.valueOf(cb_eracun.isChecked()));
											seznamStatus.add(String.valueOf(cb_status.isChecked()));
											seznamOdprt.add(Html.fromHtml(
													IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[2] + "." +
													IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[1] + "." +
													IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[0]
											).toString());
										}
										
										// Works like the choice-path listener, but also toggles
										// the keyboard after each selection.
										sp_seznamTRR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> parent,
													View view, int position, long id) {
												try {
													JSONObject IBAN = arrTRR.getJSONObject(position).getJSONObject("enc_value");
													et_iban.setText(Html.fromHtml(
															"SI56" +
															IBAN.getString("xmlTRR").toString().trim().replace("-", "")));
													et_banka.setText(Html.fromHtml(
															getBankNiceName(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
													).toString().toUpperCase());
													et_datumOdprtja.setText(Html.fromHtml(
															IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[2] + "." +
															IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[1] + "." +
															IBAN.getString("xmlDatumOdprtja").toString().trim().toString().split("T")[0].split("-")[0]
													));
													et_bic.setText(getBIC(IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString());
										    		InputMethodManager imm;
											    		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
											    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
												} catch (JSONException e) {
												}
											}
										
											@Override
											public void onNothingSelected(AdapterView<?> parent) {
											}
										});
										
										ArrayAdapter<String> adapter = new ArrayAdapter<String>((Activity)con,
												android.R.layout.simple_spinner_item, seznamTrr);
										
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										sp_seznamTRR.setAdapter(adapter);
									} catch (JSONException e2){
										cb_eracun.setChecked(false);
										cb_status.setChecked(false);
										System.out.println("JSON err: " + e2);
									}
								}
								
								InputMethodManager imm;
					    		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
					    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
							} catch (Exception e){
								// Ne vrne podatkov.
								Toast.makeText(con, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", 0).show();
								System.out.println("JSON PARTNERJI: ERR: " + e.toString());
								
								InputMethodManager imm;
					    		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
					    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
							}
							// Runs after every parse outcome: focus is cleared and the progress
							// dialog is closed.
							et_davcnaPP.clearFocus();
							et_sifraPP.clearFocus();
							pd.dismiss();
							InputMethodManager imm;
				    		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
				    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						}
					}.execute(con.getResources().getString(R.string.URLPodatkiZaPartnerje2) + Uri.encode(iskalniNiz));
				} else {
					pd.dismiss();
					Toast.makeText(con, "Najprej vpišite davčno številko ali naziv!", 0).show();
				}
				
				// Runs as soon as the request starts, not after the answer.
				InputMethodManager imm;
	    		imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
			}
        });

        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dodajPartnerja);
        // Saving sends the partner (f=10) and then one f=12 request per account in the lists. All
        // the requests start in this click, not from each other's callbacks.
        dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_sifraPP = (EditText)dialog.findViewById(R.id.et_sifraPP);
				final EditText et_naziPP = (EditText)dialog.findViewById(R.id.et_naziPP);
		        final EditText et_nazi2PP = (EditText)dialog.findViewById(R.id.et_nazi2PP);
		        final EditText et_naslovPP = (EditText)dialog.findViewById(R.id.et_naslovPP);
		        final EditText et_postnaStPP = (EditText)dialog.findViewById(R.id.et_postnaStPP);
		        final EditText et_postaPP = (EditText)dialog.findViewById(R.id.et_postaPP);
		        final EditText et_davcnaPP = (EditText)dialog.findViewById(R.id.et_davcnaPP);
		        final CheckBox cb_zavezanecPP = (CheckBox)dialog.findViewById(R.id.cb_zavezanecPP);
		        // TRR podatki
		        final EditText et_iban = (EditText)dialog.findViewById(R.id.et_iban);
		        final EditText et_banka = (EditText)dialog.findViewById(R.id.et_banka);
		        final EditText et_datumOdprtja = (EditText)dialog.findViewById(R.id.et_datumOdprtja);
		        final EditText et_bic = (EditText)dialog.findViewById(R.id.et_bic);
		        final EditText et_sifraDrzave = (EditText)dialog.findViewById(R.id.et_sifraDrzave);
		        
		        // Captured as finals so the callbacks and the summary text can use them after the
		        // click returns.
		        final String sifraPP = et_sifraPP.getText().toString();
				final String naziPP = et_naziPP.getText().toString();
				final String nazi2PP = et_nazi2PP.getText().toString();
				final String naslovPP = et_naslovPP.getText().toString();
				final String postnaStPP = et_postnaStPP.getText().toString();
				final String postaPP = et_postaPP.getText().toString();
				String davcnaPP = et_davcnaPP.getText().toString();
				String iban = et_iban.getText().toString();
				String banka = et_banka.getText().toString();
				String datumOdprtja = et_datumOdprtja.getText().toString();
				String bic = et_bic.getText().toString();
				
				String zavezanecPP;
				// The checkbox becomes "da" or "ne", which is what the server gets as part_ddvz.
				if (cb_zavezanecPP.isChecked()) zavezanecPP = "da";
				else zavezanecPP = "ne";
				final String zavezanecPP_ = zavezanecPP;
				
				// "SI" is added unless the text already contains "SI" anywhere. For example,
				// "12345678" becomes "SI12345678", and an empty field becomes "SI".
				String davcnaPP2 = davcnaPP;
				if (!davcnaPP.contains("SI")) davcnaPP2 = "SI" + davcnaPP;
				final String davcnaPP_ = davcnaPP2;
				
				// part_ddvz is not encoded because it can only be "da" or "ne".
				String url_insert = "&part_sifr=" + Uri.encode(sifraPP) + "&part_nazi_1=" + Uri.encode(naziPP) +
						"&part_nazi_2=" + Uri.encode(nazi2PP) + "&part_nasl=" + Uri.encode(naslovPP) + 
						"&part_ptts=" + Uri.encode(postnaStPP) + "&part_ptti=" + Uri.encode(postaPP) +
						"&part_idddv=" + Uri.encode(davcnaPP_) + "&part_ddvz=" + zavezanecPP;
				
				url_insert = url_insert.replace(" ", "%20");
				new Asyncer(){
					@Override
					public void onPostExecute(String result){
						final EditText et_sifraPP = (EditText)dialog.findViewById(R.id.et_sifraPP);
						// In edit mode the code field is left untouched; otherwise the code that
						// was sent is written back to it.
						if( // Če gre za load, ne pošlji šifre
							!load
						) {
							et_sifraPP.setText(sifraPP);
						}
						
						// Only the answer "1" counts as success. It closes the dialog and writes a
						// summary into the Activity's partner search box.
						if (result.equalsIgnoreCase("1")){
							Toast.makeText(con, "Poslovni partner je dodan!", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							
					        // The summary uses <br /> breaks and is passed through Html.fromHtml,
					        // so it ends up as line-broken plain text.
					        String partner = "";
					        partner += naziPP; 
					        partner += "<br />" + nazi2PP;
					        partner += "<br />" + naslovPP;
					        partner += "<br />" + postnaStPP;
					        partner += " " + postaPP;
					        partner += "<br />" + con.getResources().getString(R.string.idddvDolgi) + " " + davcnaPP_;
					        partner += "<br />" + con.getResources().getString(R.string.itemID) + " " + sifraPP;
					        partner += "<br />" + con.getResources().getString(R.string.taxObligation2) + " " + zavezanecPP_;
					        
					        // Any failure to find or set the search box is ignored; the partner is
					        // already saved at this point.
					        try {
						        AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) ((Activity)con).findViewById(R.id.poslovniPartnerSearch);
						        poslovniPartnerSearch.setText(Html.fromHtml(partner).toString());
					        } catch (Exception e){}
						} else {
							Toast.makeText(con, "NAPAKA: poslovni partner NI dodan!", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=10&licenceID=" + 
				    				app_preferences.getString("licence", "") + "&pe=" + pe_ + 
				    				"&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert);
				
				CheckBox cb_eracun = (CheckBox)dialog.findViewById(R.id.cb_eracun);
				CheckBox cb_status = (CheckBox)dialog.findViewById(R.id.cb_status);
				
				// ČEZ VSE RAČUNE poveži TRR s partnerjem
				for (int i=0; i<seznamTrr.size(); i++){
					try {
						String eracun;
						// "true" from the checkbox state becomes "da"; anything else becomes "ne".
						if (seznamEracun.get(i).equalsIgnoreCase("true")) eracun = "da";
						else eracun = "ne";
						
						String status;
						if (seznamStatus.get(i).equalsIgnoreCase("true")) status = "da";
						else status = "ne";
						
						// The account is tied to the partner by the same code and the same
						// prefixed tax number sent with the partner. The end date is always the
						// literal text NULL.
						String url_insert2 = "&sifr=" + Uri.encode(sifraPP) +"&naziv=" + Uri.encode(seznamBank.get(i)) + "&iban=" + Uri.encode(seznamTrr.get(i)) + "&bic=" + Uri.encode(seznamBIC.get(i)) + 
								"&drzava=" + Uri.encode(seznamDrzava.get(i)) + "&od=" + Uri.encode(seznamOdprt.get(i)) + "&do=NULL" + "&eracun=" + eracun + "&part_idddv=" + Uri.encode(davcnaPP_) + "&status=" + status;
						
						url_insert2 = url_insert2.replace(" ", "%20");
						new Asyncer(){
							@Override
							public void onPostExecute(String result){
								// Every account callback writes the code back. Each success tries
								// to dismiss the dialog, so it may be dismissed more than once.
								final EditText et_sifraPP = (EditText)dialog.findViewById(R.id.et_sifraPP);
								et_sifraPP.setText(sifraPP);
								
								if (result.equalsIgnoreCase("1")){
									Toast.makeText(con, "Bančni podatki partnerja so dodani!", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								} else {
									Toast.makeText(con, "NAPAKA: bančni podatki poslovnega partnerja NISO dodani!", Toast.LENGTH_SHORT).show();
								}
							}
						}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=12&licenceID=" + 
				    				app_preferences.getString("licence", "") + "&pe=" + pe_ + 
				    				"&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert2);
					} catch (Exception e){}
				}
			}
		});
        
        dialog.show();
        // The keyboard is kept visible and the dialog resizes around it; this is set after show.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        final EditText et_davcnaPP = (EditText)dialog.findViewById(R.id.et_davcnaPP);
        // Each tap on the tax field replaces its content with "SI" and puts the cursor after those
        // two characters.
        et_davcnaPP.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
			}
		});
        
        et_davcnaPP.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // While the text contains "SI", later edits are limited to 10 characters;
                // otherwise the limit is 20. Because the filter is swapped on every change, the
                // limit follows the current text.
                if (s.toString().contains("SI")){
                	et_davcnaPP.setFilters(
                			new InputFilter[] {
                					new InputFilter.LengthFilter(10)
                			}
                	);
                } else {
                	et_davcnaPP.setFilters(
                			new InputFilter[] {
                					new InputFilter.LengthFilter(20)
                			}
                	);
                }
            }
       
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }
       
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        
		// The f=9 answer is written into the code field only for a new partner, so in edit mode
		// the loaded code stays.
		new Asyncer(){
			@Override
			public void onPostExecute(String result){
				final EditText et_sifraPP = (EditText)dialog.findViewById(R.id.et_sifraPP);
				if (!load) // pri urejanju ostane šifra partnerja
					et_sifraPP.setText(result);
			}
		}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=9&licenceID=" + 
				app_preferences.getString("licence", "") + "&pe=" + pe_ + 
				"&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));
    }
    
    /**
     * Resets the form to its entry defaults: "SI" in the tax and country fields, "SI56" in the
     * IBAN field, unchecked boxes and an empty spinner. It also replaces all seven lists. The code
     * field is not touched, so a fetched or loaded code survives clearing.
     */
    private void clearData(Dialog dialog){
    	EditText et_naziPP = (EditText)dialog.findViewById(R.id.et_naziPP);
        EditText et_nazi2PP = (EditText)dialog.findViewById(R.id.et_nazi2PP);
        EditText et_naslovPP = (EditText)dialog.findViewById(R.id.et_naslovPP);
        EditText et_postnaStPP = (EditText)dialog.findViewById(R.id.et_postnaStPP);
        EditText et_postaPP = (EditText)dialog.findViewById(R.id.et_postaPP);
        EditText et_davcnaPP = (EditText)dialog.findViewById(R.id.et_davcnaPP);
        CheckBox cb_zavezanecPP = (CheckBox)dialog.findViewById(R.id.cb_zavezanecPP);
        // TRR podatki
        EditText et_iban = (EditText)dialog.findViewById(R.id.et_iban);
        EditText et_banka = (EditText)dialog.findViewById(R.id.et_banka);
        EditText et_bic = (EditText)dialog.findViewById(R.id.et_bic);
        EditText et_sifraDrzave = (EditText)dialog.findViewById(R.id.et_sifraDrzave);
        EditText et_datumOdprtja = (EditText)dialog.findViewById(R.id.et_datumOdprtja);
        CheckBox cb_eracun = (CheckBox)dialog.findViewById(R.id.cb_eracun);
        CheckBox cb_status = (CheckBox)dialog.findViewById(R.id.cb_status);
        Spinner sp_seznamTRR = (Spinner) dialog.findViewById(R.id.sp_seznamTRR);
        
        et_naziPP.setText("");
        et_nazi2PP.setText("");
        et_naslovPP.setText("");
        et_postnaStPP.setText("");
        et_postaPP.setText("");
        et_davcnaPP.setText("SI");
        et_iban.setText("SI56");
        et_banka.setText("");
        et_bic.setText("");
        et_sifraDrzave.setText("SI");
        et_datumOdprtja.setText("");
        
        // The cursor goes after "SI" so typing continues the tax number.
        et_davcnaPP.setSelection(2);

        cb_zavezanecPP.setChecked(false);
        cb_eracun.setChecked(false);
        cb_status.setChecked(false);
        
        // A null adapter empties the spinner; any selection listener set earlier stays attached.
        sp_seznamTRR.setAdapter(null);
        
        et_davcnaPP.requestFocus();
        
        seznamTrr = new ArrayList<String>(); //PODATKI O PARTNERJU
		seznamBank = new ArrayList<String>(); //PODATKI O PARTNERJU
		seznamBIC = new ArrayList<String>(); //PODATKI O PARTNERJU
		seznamDrzava = new ArrayList<String>(); //PODATKI O PARTNERJU
		seznamOdprt = new ArrayList<String>(); //PODATKI O PARTNERJU
		seznamStatus = new ArrayList<String>(); //PODATKI O PARTNERJU
		seznamEracun = new ArrayList<String>(); //PODATKI O PARTNERJU
    }
    
    /**
     * Each known bank-name fragment maps to a fixed BIC, tested in order with case-sensitive
     * contains, and the first match wins. The input is the lookup's bank name with hyphens
     * removed. A name matching no fragment gives an empty string.
     */
    private String getBIC(String nazivBanke){
    	String bic = "";
    	
    	if (nazivBanke.contains("Nova LB")){
    		bic = "LJBASI2XXXX";
    	} else if (nazivBanke.contains("Delavska hranilni")){
    		bic = "HDELSI22XXX";
    	} else if (nazivBanke.contains("Banka Celje")){
    		bic = "SBCESI2XXXX";
    	} else if (nazivBanke.contains("Banka Koper")){
    		bic = "BAKOSI2XXXX";
    	} else if (nazivBanke.contains("Hypo")){
    		bic = "HAABSI22XXX";
    	} else if (nazivBanke.contains("Abanka Vipa")){
    		bic = "ABANSI2XXXX";
    	} else if (nazivBanke.contains("SKB banka")){
    		bic = "SKBASI2XXXX";
    	} else if (nazivBanke.contains("Poštna banka Slov")){
    		bic = "PBSLSI22XXX";
    	} else if (nazivBanke.contains("Nova Kreditna ban")){
    		bic = "KBMASI2XXXX";
    	} else if (nazivBanke.contains("Raiffeisen Banka")){
    		bic = "KREKSI22XXX";
    	} else if (nazivBanke.contains("Hranilnica LON")){
    		bic = "HLONSI22XXX";
    	} else if (nazivBanke.contains("UniCredit Banka")){
    		bic = "BACXSI22XXX";
    	} else if (nazivBanke.contains("Sberbank")){
    		bic = "SABRSI2XXXX";
    	} else if (nazivBanke.contains("DBS")){
    		bic = "SZKBSI2XXXX";
    	} else if (nazivBanke.contains("Banka Sparkasse")){
    		bic = "KSPKSI22XXX";
    	} else if (nazivBanke.contains("Hranilnica Vipava")){
    		bic = "HKVISI22XXX";
    	} else if (nazivBanke.contains("BKS BANK")){
    		bic = "BFKKSI22XXX";
    	} else if (nazivBanke.contains("Gorenjska banka")){
    		bic = "GORESI2XXXX";
    	} else if (nazivBanke.contains("Uprava RS za javn")){
    		bic = "BSLJSI2XXXX";
    	} else if (nazivBanke.contains("probanka")){
    		bic = "PROBSI2XXXX";
    	}
    	
    	return bic;
    }
    
    /**
     * Uses the same fragments in the same order as getBIC, but returns a short display name. An
     * unmatched name gives an empty string, which leaves the bank field blank after uppercasing.
     */
    private String getBankNiceName(String nazivBanke){
    	String naziv = "";
    	
    	if (nazivBanke.contains("Nova LB")){
    		naziv = "Nova LB";
    	} else if (nazivBanke.contains("Delavska hranilni")){
    		naziv = "Delavska hranilnica";
    	} else if (nazivBanke.contains("Banka Celje")){
    		naziv = "Banka Celje";
    	} else if (nazivBanke.contains("Banka Koper")){
    		naziv = "Banka Koper";
    	} else if (nazivBanke.contains("Hypo")){
    		naziv = "Hypo Alpe Adria";
    	} else if (nazivBanke.contains("Abanka Vipa")){
    		naziv = "Abanka Vipa";
    	} else if (nazivBanke.contains("SKB banka")){
    		naziv = "SKB banka";
    	} else if (nazivBanke.contains("Poštna banka Slov")){
    		naziv = "Poštna banka Slovenije";
    	} else if (nazivBanke.contains("Nova Kreditna ban")){
    		naziv = "Nova KBM";
    	} else if (nazivBanke.contains("Raiffeisen Banka")){
    		naziv = "Raiffeisen Banka";
    	} else if (nazivBanke.contains("Hranilnica LON")){
    		naziv = "Hranilnica LON";
    	} else if (nazivBanke.contains("UniCredit Banka")){
    		naziv = "UniCredit Banka";
    	} else if (nazivBanke.contains("Sberbank")){
    		naziv = "Sberbank";
    	} else if (nazivBanke.contains("DBS")){
    		naziv = "DBS";
    	} else if (nazivBanke.contains("Banka Sparkasse")){
    		naziv = "Banka Sparkasse";
    	} else if (nazivBanke.contains("Hranilnica Vipava")){
    		naziv = "Hranilnica Vipava";
    	} else if (nazivBanke.contains("BKS BANK")){
    		naziv = "BKS BANK";
    	} else if (nazivBanke.contains("Gorenjska banka")){
    		naziv = "Gorenjska banka";
    	} else if (nazivBanke.contains("Uprava RS za javn")){
    		naziv = "Banka Slovenije";
    	} else if (nazivBanke.contains("probanka")){
    		naziv = "Probanka";
    	}
    	
    	return naziv;
    }
}
