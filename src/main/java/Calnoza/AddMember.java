/*
 * Shows a dialog where a member's name, birth date, tax number, two addresses, date range, school,
 * certificate, sex and status are entered, and sends them to a server as URL query parameters.
 * dodajClana reads the login, licence and business unit from shared preferences and builds the
 * dialog. When load is true it first fetches one row of the clani table whose web_id equals sifra
 * and fills the fields from it. The add button collects every field into one request; a reply of
 * "1" closes the dialog. clearData backs the clear button; getBIC and getBankNiceName map
 * bank-name text by substring.
 */
package Calnoza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import ralmeto.nan.Asyncer;
import ralmeto.nan.Parser;
import ralmeto.nan.R;

public class AddMember {

	/**
	 * Name of the shared preferences file; dodajClana opens it with mode 0 (private to the app)
	 * and reads username, password, pe and licence from it.
	 */
	public static final String PREFS_NAME = "app_preferences";
	/**
	 * Set on each dodajClana call and read again inside the click listener, so the licence is
	 * looked up when the button is pressed, not when the dialog opens.
	 */
	private SharedPreferences app_preferences;
	/**
	 * Stays "0" when no username is stored; the same default applies to the password below.
	 */
	private String Str_user = "";
	private String Str_pass = "";

	/**
	 * Business unit from the "pe" key, defaulting to "00", and sent as the pe parameter of the
	 * insert request.
	 */
	private String businessUnit;
	private Dialog alertDialog_;
	AlertDialog alertDialog = null;
	ArrayList<String> seznamTrr = new ArrayList<>();
	ArrayList<String> seznamBank = new ArrayList<>();
	ArrayList<String> seznamBIC = new ArrayList<>();
	ArrayList<String> seznamDrzava = new ArrayList<>();
	ArrayList<String> seznamOdprt = new ArrayList<>();
	ArrayList<String> seznamStatus = new ArrayList<>();
	ArrayList<String> seznamEracun = new ArrayList<>();

	/**
	 * Builds and shows the member dialog. con supplies preferences, resources and toast context;
	 * load chooses whether to prefill from the server; sifra is the web_id to load and is used
	 * only when load is true. The add_member layout must contain every view id looked up here, or
	 * the casts and calls that follow fail.
	 */
	public void dodajClana(Context con, boolean load, String sifra){

		// Instance fields are overwritten on every call, so a dialog still open on this object
		// uses the newest username and password when its add button is pressed.
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		businessUnit = app_preferences.getString("pe", "00");

		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.add_member);
		dialog.setTitle(con.getResources().getString(R.string.addMember));

		// Clear button; it works on the dialog passed in, so it never touches another dialog's
		// views.
		Button btn_pocistiPolja = (Button) dialog.findViewById(R.id.btn_pocistiPolja);
		btn_pocistiPolja.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearData(dialog);

			}
		});

		// Declared final so the add-button listener can read their text at click time rather than
		// now.
		final EditText et_clanskaST = (EditText) dialog.findViewById(R.id.et_clanskaST);
		final EditText et_clanPriimek = (EditText) dialog.findViewById(R.id.et_clanPriimek);
		final EditText et_clanIme = (EditText) dialog.findViewById(R.id.et_clanIme);
		final EditText et_datRojstva = (EditText) dialog.findViewById(R.id.et_datRojstva);
		final EditText et_davcna = (EditText) dialog.findViewById(R.id.et_davcna);

		final EditText et_naslovStalni = (EditText) dialog.findViewById(R.id.et_naslovStalni);
		final EditText et_postaStalni = (EditText) dialog.findViewById(R.id.et_postaStalni);
		final EditText et_krajStalni = (EditText) dialog.findViewById(R.id.et_krajStalni);
		final EditText et_drzavaStalni = (EditText) dialog.findViewById(R.id.et_drzavaStalni);
		final EditText et_naslov_zacasni = (EditText) dialog.findViewById(R.id.et_naslov_zacasni);
		final EditText et_posta_zacasni = (EditText) dialog.findViewById(R.id.et_posta_zacasni);
		final EditText et_kraj_zacasni = (EditText) dialog.findViewById(R.id.et_kraj_zacasni);
		final EditText et_drzava_zacasni = (EditText) dialog.findViewById(R.id.et_drzava_zacasni);

		final EditText et_datumOd = (EditText) dialog.findViewById(R.id.et_datumOd);
		final EditText et_datumDo = (EditText) dialog.findViewById(R.id.et_datumDo);
		final EditText et_sola = (EditText) dialog.findViewById(R.id.et_sola);
		final EditText et_potrdilo = (EditText) dialog.findViewById(R.id.et_potrdilo);

		final Spinner sp_spol = (Spinner) dialog.findViewById(R.id.sp_spol);
		final Spinner sp_status = (Spinner) dialog.findViewById(R.id.sp_status);

		et_clanPriimek.clearFocus();
		et_clanskaST.clearFocus();
		// Prefill branch: shows the soft keyboard, then fetches the member asynchronously while
		// the empty dialog is already visible.
		if(load){
			InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

			// Asks for rows 0 to 1 of table clani filtered by web_id like 'sifra'; the quotes and
			// sifra pass through Uri.encode, and the spaces around "like" are turned into %20 at
			// execute. For sifra "123" the tail becomes "&filter=web_id%20like%20'123'".
			String poizvedba = con.getResources().getString(R.string.URLgetData) +
					"?f=1" +
					"&licenceID=" + app_preferences.getString("licence", "") +
					"&db_name=db" +
					"&table=clani" +
					"&min=" + 0 +
					"&max=" + 1+
					"&filter=web_id like "+Uri.encode("'")+Uri.encode(sifra)+Uri.encode("'");

			new Asyncer() {

				@Override
				public void onPostExecute(String result) {

					// A reply containing "error." is treated as no connection; a reply of "null"
					// in any letter case means no member and is ignored without a message.
					if(result.contains("error.")){
						Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					}
					else if(!result.equalsIgnoreCase("null")){
						new Parser().returnCaptionsJSON(result);
						// Column names and row values come back as parallel lists, so each value
						// below is found by the index of its column name. This keeps the mapping
						// independent of column order but requires every named column to be
						// present and at least one row.
						final ArrayList<String> memberFields = new Parser().returnFieldsJSON(result);
						final ArrayList<ArrayList<String>> memberData = new Parser().returnContentNoFilterJSON(result);

						memberData.size();

						// Looked up again by id inside the callback; these are the same views as
						// the outer finals, found from the same dialog.
						final EditText et_clanskaST = (EditText) dialog.findViewById(R.id.et_clanskaST);
						final EditText et_clanPriimek = (EditText) dialog.findViewById(R.id.et_clanPriimek);
						final EditText et_clanIme = (EditText) dialog.findViewById(R.id.et_clanIme);
						final EditText et_datRojstva = (EditText) dialog.findViewById(R.id.et_datRojstva);
						final EditText et_davcna = (EditText) dialog.findViewById(R.id.et_davcna);

						final EditText et_naslovStalni = (EditText) dialog.findViewById(R.id.et_naslovStalni);
						final EditText et_postaStalni = (EditText) dialog.findViewById(R.id.et_postaStalni);
						final EditText et_krajStalni = (EditText) dialog.findViewById(R.id.et_krajStalni);
						final EditText et_drzavaStalni = (EditText) dialog.findViewById(R.id.et_drzavaStalni);
						final EditText et_naslov_zacasni = (EditText) dialog.findViewById(R.id.et_naslov_zacasni);
						final EditText et_posta_zacasni = (EditText) dialog.findViewById(R.id.et_posta_zacasni);
						final EditText et_kraj_zacasni = (EditText) dialog.findViewById(R.id.et_kraj_zacasni);
						final EditText et_drzava_zacasni = (EditText) dialog.findViewById(R.id.et_drzava_zacasni);

						final EditText et_datumOd = (EditText) dialog.findViewById(R.id.et_datumOd);
						final EditText et_datumDo = (EditText) dialog.findViewById(R.id.et_datumDo);
						final EditText et_sola = (EditText) dialog.findViewById(R.id.et_sola);
						final EditText et_potrdilo = (EditText) dialog.findViewById(R.id.et_potrdilo);

						final Spinner sp_spol = (Spinner) dialog.findViewById(R.id.sp_spol);
						final Spinner sp_status = (Spinner) dialog.findViewById(R.id.sp_status);


						et_clanskaST.setText(memberData.get(0).get(memberFields.indexOf("web_id")).toString());
						et_clanPriimek.setText(memberData.get(0).get(memberFields.indexOf("clani_priimek")).toString());
						et_clanIme.setText(memberData.get(0).get(memberFields.indexOf("clani_ime")).toString());
						et_datRojstva.setText(memberData.get(0).get(memberFields.indexOf("clani_datr")).toString());
						et_davcna.setText(memberData.get(0).get(memberFields.indexOf("clani_davcna")).toString());

						et_datumOd.setText(memberData.get(0).get(memberFields.indexOf("clani_od")).toString());
						et_datumDo.setText(memberData.get(0).get(memberFields.indexOf("clani_do")).toString());

						et_naslovStalni.setText(memberData.get(0).get(memberFields.indexOf("clani_nasl")).toString());
						et_postaStalni.setText(memberData.get(0).get(memberFields.indexOf("clani_ptts")).toString());
						et_krajStalni.setText(memberData.get(0).get(memberFields.indexOf("clani_ptti")).toString());
						et_drzavaStalni.setText(memberData.get(0).get(memberFields.indexOf("clani_drza")).toString());
						et_naslov_zacasni.setText(memberData.get(0).get(memberFields.indexOf("clani_nasl2")).toString());
						et_posta_zacasni.setText(memberData.get(0).get(memberFields.indexOf("clani_ptts2")).toString());
						et_kraj_zacasni.setText(memberData.get(0).get(memberFields.indexOf("clani_ptti2")).toString());
						et_drzava_zacasni.setText(memberData.get(0).get(memberFields.indexOf("clani_drza2")).toString());

						et_sola.setText(memberData.get(0).get(memberFields.indexOf("clani_sola")).toString());
						et_potrdilo.setText(memberData.get(0).get(memberFields.indexOf("clani_potrdilo")).toString());

						// Sex and status are not shown as text; they pick a spinner position
						// below, so the spinner entry order in the layout must match these
						// indices.
						String spol = memberData.get(0).get(memberFields.indexOf("clani_spol"));
						String status = memberData.get(0).get(memberFields.indexOf("clani_status"));

						// Any value containing "M" selects entry 0; everything else, including an
						// empty value, selects entry 1.
						if(spol.contains("M")){
							sp_spol.setSelection(0);
						}
						else{
							sp_spol.setSelection(1);
						}

						// Matched in this order by substring; a status matching none of the four
						// leaves the spinner on its current selection.
						if(status.contains("študent")){
							sp_status.setSelection(0);
						}
						else if(status.contains("dijak")){
							sp_status.setSelection(1);
						}
						else if(status.contains("brezposelni")){
							sp_status.setSelection(2);
						}
						else if(status.contains("drugi")){
							sp_status.setSelection(3);
						}


						// Focus is cleared again because setText on the fields can move focus
						// while the dialog is open.
						et_clanPriimek.clearFocus();
						et_clanskaST.clearFocus();
					}
				};
			}.execute(poizvedba.replace(" ", "%20"));
		}

		// Submits whatever the fields hold, whether typed or prefilled; prefilling does not change
		// what is sent.
		Button dialogButton = (Button) dialog.findViewById(R.id.btn_dodajPartnerja);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				et_clanskaST.getText().toString();
				final String clanPriimek = et_clanPriimek.getText().toString();
				final String clanIme = et_clanIme.getText().toString();
				final String datRojstva = et_datRojstva.getText().toString();
				final String davcna = et_davcna.getText().toString();

				final String naslovStalni  = et_naslovStalni.getText().toString();
				final String postaStalni  = et_postaStalni.getText().toString();
				final String krajStalni  = et_krajStalni.getText().toString();
				final String drzavaStalni  = et_drzavaStalni.getText().toString();
				final String naslov_zacasni = et_naslov_zacasni.getText().toString();
				final String posta_zacasni = et_posta_zacasni.getText().toString();
				final String kraj_zacasni = et_kraj_zacasni.getText().toString();
				final String drzava_zacasni = et_drzava_zacasni.getText().toString();

				final String datumOd = et_datumOd.getText().toString();
				final String datumDo = et_datumDo.getText().toString();
				final String sola = et_sola.getText().toString();
				final String potrdilo = et_potrdilo.getText().toString();

				// The selected spinner entries are sent as their display text, so changing the
				// entry labels changes the values the server receives.
				final String spol = sp_spol.getSelectedItem().toString();
				final String status = sp_status.getSelectedItem().toString();

				// Adds the SI prefix to the tax number unless "SI" already occurs anywhere in it.
				// "12345678" becomes "SI12345678"; "SI12345678" is kept as is.
				String davcnaPP= davcna;

				if(!davcna.contains("SI")){
					davcnaPP = "SI"+davcna;
				}

				// Text fields go through Uri.encode, which already turns spaces into %20. The
				// trailing replace therefore only affects the raw spinner text for spol and
				// status, so "brezposelni osebe" would be sent as "brezposelni%20osebe".
				// clani_ozna is always "A" and the phone and email parameters are always sent
				// empty.
				String url_insert = ("&clani_priimek="+Uri.encode(clanPriimek) +
						"&clani_ime="+Uri.encode(clanIme) +
						"&clani_spol="+spol +
						"&clani_datr="+Uri.encode(datRojstva) +
						"&clani_davcna="+Uri.encode(davcnaPP) +
						"&clani_od="+Uri.encode(datumOd) +
						"&clani_do="+Uri.encode(datumDo) +
						"&clani_nasl="+Uri.encode(naslovStalni) +
						"&clani_ptts="+Uri.encode(postaStalni) +
						"&clani_ptti="+Uri.encode(krajStalni) +
						"&clani_drza="+Uri.encode(drzavaStalni) +
						"&clani_nasl2="+Uri.encode(naslov_zacasni) +
						"&clani_ptts2="+Uri.encode(posta_zacasni) +
						"&clani_ptti2="+Uri.encode(kraj_zacasni) +
						"&clani_drza2="+Uri.encode(drzava_zacasni) +
						"&clani_sola="+Uri.encode(sola) +
						"&clani_potrdilo="+Uri.encode(potrdilo) +
						"&clani_status="+status +
						"&clani_aktiven="+Uri.encode(davcnaPP) +
						"&clani_ozna="+"A"+
						"&mobilni_telefon="+""+
						"&email="+"").replace(" ", "%20");

				// Insert request with f=13: licence and business unit as stored, username and
				// password URL-encoded, followed by the member fields built above.
				String URLaddRow = con.getResources().getString(R.string.URLbinkaso) +
						"?f=13"
						+"&licenceID="		+app_preferences.getString("licence", "")
						+"&pe="+businessUnit
						+"&UserName="		+Uri.encode(Str_user)
						+"&Password="		+Uri.encode(Str_pass)
						+url_insert;

				// Only an exact reply of "1", ignoring case, counts as success and dismisses the
				// dialog; any other reply keeps it open with its field values so the user can
				// retry.
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {

						if(result.equalsIgnoreCase("1")){
							Toast.makeText(con, "Nov član je dodan!", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
						else{
							Toast.makeText(con, "NAPAKA: član NI dodan!", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(URLaddRow);
			}
		});

		// The soft input mode is set on the window after show(); it keeps the keyboard visible and
		// resizes the dialog instead of letting the keyboard cover fields.
		dialog.show();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * Empties all seventeen text fields of the given dialog and puts focus on the surname field.
	 * The sex and status spinners keep their selection, so after clearing, the next insert still
	 * sends the last chosen values.
	 */
	private void clearData(Dialog dialog) {

		final EditText et_clanskaST = (EditText) dialog.findViewById(R.id.et_clanskaST);
		final EditText et_clanPriimek = (EditText) dialog.findViewById(R.id.et_clanPriimek);
		final EditText et_clanIme = (EditText) dialog.findViewById(R.id.et_clanIme);
		final EditText et_datRojstva = (EditText) dialog.findViewById(R.id.et_datRojstva);
		final EditText et_davcna = (EditText) dialog.findViewById(R.id.et_davcna);

		final EditText et_naslovStalni = (EditText) dialog.findViewById(R.id.et_naslovStalni);
		final EditText et_postaStalni = (EditText) dialog.findViewById(R.id.et_postaStalni);
		final EditText et_krajStalni = (EditText) dialog.findViewById(R.id.et_krajStalni);
		final EditText et_drzavaStalni = (EditText) dialog.findViewById(R.id.et_drzavaStalni);
		final EditText et_naslov_zacasni = (EditText) dialog.findViewById(R.id.et_naslov_zacasni);
		final EditText et_posta_zacasni = (EditText) dialog.findViewById(R.id.et_posta_zacasni);
		final EditText et_kraj_zacasni = (EditText) dialog.findViewById(R.id.et_kraj_zacasni);
		final EditText et_drzava_zacasni = (EditText) dialog.findViewById(R.id.et_drzava_zacasni);

		final EditText et_datumOd = (EditText) dialog.findViewById(R.id.et_datumOd);
		final EditText et_datumDo = (EditText) dialog.findViewById(R.id.et_datumDo);
		final EditText et_sola = (EditText) dialog.findViewById(R.id.et_sola);
		final EditText et_potrdilo = (EditText) dialog.findViewById(R.id.et_potrdilo);

		final Spinner spinnerSpol = (Spinner) dialog.findViewById(R.id.sp_spol);
		final Spinner spinnerStatus = (Spinner) dialog.findViewById(R.id.sp_status);

		et_clanskaST.setText("");
		et_clanPriimek.setText("");
		et_clanIme.setText("");
		et_datRojstva.setText("");
		et_davcna.setText("");

		et_naslovStalni.setText("");
		et_postaStalni.setText("");
		et_krajStalni.setText("");
		et_drzavaStalni.setText("");

		et_naslov_zacasni.setText("");
		et_posta_zacasni.setText("");
		et_kraj_zacasni.setText("");
		et_drzava_zacasni.setText("");
		et_datumOd.setText("");
		et_datumDo.setText("");
		et_sola.setText("");
		et_potrdilo.setText("");

		et_clanPriimek.requestFocus();

	}

	/**
	 * Returns a BIC code for a bank name by testing fixed substrings in order, case-sensitively;
	 * the first match wins, so a name containing two keys gets the earlier one. An unmatched name
	 * gives an empty string and a null name throws. Uses the same keys in the same order as
	 * getBankNiceName, so both methods select the same branch for any input.
	 */
	private String getBIC (String nazivBanke){
		String bic = "";

		if (nazivBanke.contains("Nova LB")){
			bic = "LJBASI2XXXX";
		}
		else if (nazivBanke.contains("Delavska hranilni")){
			bic = "HDELSI22XXX";
		}
		else if (nazivBanke.contains("Banka Celje")){
			bic = "SBCESI2XXXX";
		}
		else if (nazivBanke.contains("Banka Koper")){
			bic = "BAKOSI2XXXX";
		}
		else if (nazivBanke.contains("Hypo")){
			bic = "HAABSI22XXX";
		}
		else if (nazivBanke.contains("Abanka Vipa")){
			bic = "ABANSI2XXXX";
		}
		else if (nazivBanke.contains("SKB banka")){
			bic = "SKBASI2XXXX";
		}
		else if (nazivBanke.contains("Poštna banka Slov")){
			bic = "PBSLSI22XXX";
		}
		else if (nazivBanke.contains("Nova Kreditna ban")){
			bic = "KBMASI2XXXX";
		}
		else if (nazivBanke.contains("Raiffeisen Banka")){
			bic = "KREKSI22XXX";
		}
		else if (nazivBanke.contains("Hranilnica LON")){
			bic = "HLONSI22XXX";
		}
		else if (nazivBanke.contains("UniCredit Banka")){
			bic = "BACXSI22XXX";
		}
		else if (nazivBanke.contains("Sberbank")){
			bic = "SABRSI2XXXX";
		}
		else if (nazivBanke.contains("DBS")){
			bic = "SZKBSI2XXXX";
		}
		else if (nazivBanke.contains("Banka Sparkasse")){
			bic = "KSPKSI22XXX";
		}
		else if (nazivBanke.contains("Hranilnica Vipava")){
			bic = "HKVISI22XXX";
		}
		else if (nazivBanke.contains("BKS BANK")){
			bic = "BFKKSI22XXX";
		}
		else if (nazivBanke.contains("Gorenjska banka")){
			bic = "GORESI2XXXX";
		}
		else if (nazivBanke.contains("Uprava RS za javn")){
			bic = "BSLJSI2XXXX";
		}
		else if (nazivBanke.contains("probanka")){
			bic = "PROBSI2XXXX";
		}

		return bic;
	}

	/**
	 * Returns a display name for the same bank-name input as getBIC, using the same ordered,
	 * case-sensitive substring tests and returning an empty string when nothing matches. Pairing
	 * its result with getBIC's for one input gives a consistent name and code.
	 */
	private String getBankNiceName (String nazivBanke){
		String naziv = "";

		if (nazivBanke.contains("Nova LB")){
			naziv = "Nova LB";
		}
		else if (nazivBanke.contains("Delavska hranilni")){
			naziv = "Delavska hranilnica";
		}
		else if (nazivBanke.contains("Banka Celje")){
			naziv = "Banka Celje";
		}
		else if (nazivBanke.contains("Banka Koper")){
			naziv = "Banka Koper";
		}
		else if (nazivBanke.contains("Hypo")){
			naziv = "Hypo Alpe Adria";
		}
		else if (nazivBanke.contains("Abanka Vipa")){
			naziv = "Abanka Vipa";
		}
		else if (nazivBanke.contains("SKB banka")){
			naziv = "SKB banka";
		}
		else if (nazivBanke.contains("Poštna banka Slov")){
			naziv = "Poštna banka Slovenije";
		}
		else if (nazivBanke.contains("Nova Kreditna ban")){
			naziv = "Nova KBM";
		}
		else if (nazivBanke.contains("Raiffeisen Banka")){
			naziv = "Raiffeisen Banka";
		}
		else if (nazivBanke.contains("Hranilnica LON")){
			naziv = "Hranilnica LON";
		}
		else if (nazivBanke.contains("UniCredit Banka")){
			naziv = "UniCredit Banka";
		}
		else if (nazivBanke.contains("Sberbank")){
			naziv = "Sberbank";
		}
		else if (nazivBanke.contains("DBS")){
			naziv = "DBS";
		}
		else if (nazivBanke.contains("Banka Sparkasse")){
			naziv = "Banka Sparkasse";
		}
		else if (nazivBanke.contains("Hranilnica Vipava")){
			naziv = "Hranilnica Vipava";
		}
		else if (nazivBanke.contains("BKS BANK")){
			naziv = "BKS BANK";
		}
		else if (nazivBanke.contains("Gorenjska banka")){
			naziv = "Gorenjska banka";
		}
		else if (nazivBanke.contains("Uprava RS za javn")){
			naziv = "Banka Slovenije";
		}
		else if (nazivBanke.contains("probanka")){
			naziv = "Probanka";
		}

		return naziv;
	}
}
