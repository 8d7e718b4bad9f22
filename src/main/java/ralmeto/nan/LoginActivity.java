/*
 * Login screen. It refills the form from saved preferences. On the save button it checks the
 * fields, stores every field back into those preferences and asks the server to check the user.
 * The check is an asynchronous GET to URLgetData with URL-encoded credentials. A response
 * containing "error." counts as failure; any other response opens company selection through
 * MenuGenerator.loadSpinner. Preferences are written before the check, so even rejected
 * credentials are kept for the next start.
 */
package ralmeto.nan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

/**
 * Prijava (zaganjalna aktivnost, sem se vrneta tudi MainActivity in ContentActivity). Vpisane
 * podatke shrani v nastavitve, ki jih bere ostala koda (username, password, licence, terminalID,
 * zavezanec, tipPrinterja). Uporabnika preveri strežnik: prva zahteva z uporabniškim imenom in
 * geslom (tabela system) pri napačnem paru vrne "error.". Po prijavi sledi izbira podjetja, PE,
 * leta in skladišča (MenuGenerator.loadSpinner), ki odpre MainActivity.
 */
public class LoginActivity extends Activity {
	/**
	 * Same file name as DataContainer.PREFS_NAME; other screens read the keys saved here, so the
	 * names must match.
	 */
	private static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		final EditText et_username = (EditText) findViewById(R.id.username);
		final EditText et_password = (EditText) findViewById(R.id.password);
		final EditText et_licence = (EditText) findViewById(R.id.licenceID);
		final EditText et_terminalID = (EditText) findViewById(R.id.et_terminalID);
		final CheckBox cb_zavezanec = (CheckBox) findViewById(R.id.cb_ddvZavezanec);
		final RadioGroup rg_printer = (RadioGroup) findViewById(R.id.RadioGroup01);

		// zadnja prijava
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		et_username.setText(app_preferences.getString("username", ""));
		et_password.setText(app_preferences.getString("password", ""));
		et_licence.setText(app_preferences.getString("licence", ""));
		et_terminalID.setText(app_preferences.getString("terminalID", ""));
		// The flag is stored as the text "True" or "False", not as a boolean, and compared
		// ignoring case; a missing value reads as unchecked.
		cb_zavezanec.setChecked(app_preferences.getString("zavezanec", "False").equalsIgnoreCase("True"));
		// The printer choice is stored as a radio button's tag, and the button is found again by
		// that tag, with "bixolon" as the default.
		rg_printer.check(rg_printer.findViewWithTag(app_preferences.getString("tipPrinterja", "bixolon")).getId());

		Button btn_saveLogin = (Button) findViewById(R.id.btn_saveLogin);
		btn_saveLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = et_username.getText().toString().trim();
				// The password is not trimmed, so spaces count as part of it; the user name and
				// licence are trimmed.
				String pass = et_password.getText().toString();
				String licence = et_licence.getText().toString().trim();

				// Only the user name and password are required; the licence and terminal ID may be
				// empty.
				if (user.length() == 0 || pass.length() == 0) {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.toastFieldsEmpty), Toast.LENGTH_SHORT).show();
					return;
				}

				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("username", user);
				editor.putString("password", pass);
				editor.putString("licence", licence);
				editor.putString("terminalID", et_terminalID.getText().toString().trim());
				editor.putString("zavezanec", cb_zavezanec.isChecked() ? "True" : "False");
				// Saves the checked button's tag, the same value the lookup in onCreate uses.
				editor.putString("tipPrinterja", (String) ((RadioButton) findViewById(rg_printer.getCheckedRadioButtonId())).getTag());
				// commit writes synchronously, so the values are stored before the request below
				// starts.
				editor.commit();

				// preverjanje uporabnika na strezniku
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						// Asyncer returns "error." plus the exception when the request fails, and
						// the server answers with it for a bad user and password pair, so both
						// cases show the failure toast.
						if (result.contains("error.")) {
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.toastLoginUnsuccessfull), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.toastLoginSuccessfull), Toast.LENGTH_SHORT).show();
							// izbira podjetja, nato MainActivity
							new MenuGenerator().loadSpinner(LoginActivity.this, false, true);
						}
					}
				}.execute(getResources().getString(R.string.URLgetData) + "?f=1&UserName=" + Uri.encode(user) + "&Password=" + Uri.encode(pass)
						+ "&licenceID=" + Uri.encode(licence) + "&db_name=db&table=system&min=0&max=1");
			}
		});
	}
}
