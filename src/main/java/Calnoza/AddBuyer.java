/*
 * Shows a dialog for entering a buyer and offers helpers that reset its form and turn a bank-name
 * text into an identifier code and a short display name. dodajKupca reads the stored credentials
 * from app-private preferences, builds the dialog from the add_buyer layout, hooks up its clear
 * button, shows it and sets how the soft keyboard behaves. clearData puts every form field back to
 * its default and swaps the seven parallel lists for new empty ones. getBIC and getBankNiceName
 * test the same substrings in the same order, so one input takes the matching branch in both.
 */
package Calnoza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import ralmeto.nan.R;

public class AddBuyer {
	/**
	 * Name passed to getSharedPreferences, so any code that uses this name reads the same private
	 * preference store.
	 */
	public static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;
	/**
	 * Str_user and Str_pass are overwritten on each dodajKupca call from the stored "username" and
	 * "password" values.
	 */
	private String Str_user = "", Str_pass = "",pe_;
	private Dialog alertDialog_;
	AlertDialog alertDialog = null;
	/**
	 * Seven parallel lists of account data; clearData replaces all of them with new empty lists
	 * instead of clearing them in place.
	 */
	ArrayList<String> seznamTrr = new ArrayList<String>(), seznamBank = new ArrayList<String>(), seznamBIC = new ArrayList<String>(), seznamDrzava = new ArrayList<String>(), seznamOdprt = new ArrayList<String>(), seznamStatus = new ArrayList<String>(), seznamEracun = new ArrayList<String>();;
	
	/**
	 * Each call builds and shows a new Dialog tied to the given context; the dialog is held only
	 * in a local variable.
	 */
	public void dodajKupca(final Context con, boolean load, final String sifra){

		app_preferences = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// getString returns "0" when the key has never been stored, so both fields are "0" until
		// credentials are saved.
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.add_buyer);
		dialog.setTitle(con.getResources().getString(R.string.addBuyer));
        
        // gumb pocisti polja
        Button btn_pocistiPolja = (Button) dialog.findViewById(R.id.btn_pocistiPolja);
        btn_pocistiPolja.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        dialog.show();
        // The soft input mode is set on the dialog's window after show(): it keeps the keyboard
        // visible and resizes the layout so the fields stay above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Looks up each view by id in the given dialog, so it needs a dialog built from the add_buyer
	 * layout; a missing id gives null and the first setText on it throws.
	 */
	private void clearData(Dialog dialog){
		EditText naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
		EditText nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
		EditText naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
		EditText postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
		EditText postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
		EditText davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
		CheckBox zavezanecPP = (CheckBox) dialog.findViewById(R.id.cb_zavezanecPP);
		EditText iban = (EditText) dialog.findViewById(R.id.et_iban);
		EditText banka = (EditText) dialog.findViewById(R.id.et_banka);
		EditText bic = (EditText) dialog.findViewById(R.id.et_bic);
		EditText sifraDrzave = (EditText) dialog.findViewById(R.id.et_sifraDrzave);
		EditText datumOdprtja = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
		CheckBox eracun = (CheckBox) dialog.findViewById(R.id.cb_eracun);
		CheckBox status = (CheckBox) dialog.findViewById(R.id.cb_status);
	    Spinner sp_s = (Spinner) dialog.findViewById(R.id.sp_seznamTRR);
		// ponastavi 
		naziPP.setText("");
		nazi2PP.setText("");
		naslovPP.setText("");
		postnaStPP.setText("");
		postaPP.setText("");
		// Prefix left in place for the user to complete, rather than clearing the field.
		davcnaPP.setText("SI");
		iban.setText("SI56");
		banka.setText("");
		bic.setText("");
		sifraDrzave.setText("SI");
        datumOdprtja.setText(""); 
        // The text is "SI", length 2, so selection 2 puts the cursor at the end and typing
        // continues after the prefix.
        davcnaPP.setSelection(2);
        zavezanecPP.setChecked(false);
        eracun.setChecked(false);
        status.setChecked(false);
        // A null adapter leaves the account spinner with no entries.
        sp_s.setAdapter(null);
        davcnaPP.requestFocus();
        
        // New list objects are assigned, so code that still holds the old lists keeps their old
        // contents.
        seznamTrr = new ArrayList<String>();
		seznamBank = new ArrayList<String>();
		seznamBIC = new ArrayList<String>();
		seznamDrzava = new ArrayList<String>();
		seznamOdprt = new ArrayList<String>();
		seznamStatus = new ArrayList<String>();
		seznamEracun = new ArrayList<String>();
	}
	
	/**
	 * Runs case-sensitive contains checks in a fixed order and takes the first match, so an input
	 * holding two keys gets the earlier one; a null input throws NullPointerException on the first
	 * contains call.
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
		// Empty string when no key is found in the input.
		return bic;
	}
	
	/**
	 * Uses the same keys in the same order as getBIC, so for any input both methods take the same
	 * branch.
	 */
	private String getBankNiceName(String nazivBanke){
		String naziv = "";
		// Keys are partial names, so a longer text that contains the key still matches.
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
		
		// Empty string when nothing matched, the same as getBIC gives for that input.
		return naziv;
	}
	
}
