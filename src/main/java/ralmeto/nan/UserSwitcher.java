/*
 * Shows a modal PIN dialog for switching the active user, and keeps one list of strings per tab
 * slot. The constructor fills five placeholder slots and creates one Dialog that showSwitchDialog
 * reuses. showSwitchDialog loads the layout, fills the tax-number field from a server query on the
 * current user, and sends keypad presses to onClick, which writes into whichever of the two fields
 * has focus. The OK button repeats the query and compares the typed PIN with the returned
 * pass_pass_2 value. On a match, or when the stored PIN is "---", it saves the user to
 * SharedPreferences and closes the dialog; on a mismatch it reselects lastTab and reopens the
 * dialog for that tab's user.
 */
package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Instances are built with new and given a Context, so the dialog, preferences and resources all
 * come from con, not from this Activity itself.
 */
public class UserSwitcher extends Activity implements View.OnClickListener {

	/**
	 * Created once in the constructor and reused by every showSwitchDialog call; onClick finds the
	 * input fields through it, so its content view must already be set.
	 */
	Dialog dialog = null;
	private Context con;
	private String user = "";
	/**
	 * Tab to return to after a wrong PIN; its position is passed to setSelectedNavigationItem, so
	 * it must be non-null by then.
	 */
	private ActionBar.Tab lastTab = null;
	public static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;
	/**
	 * Set true on a matching PIN and false on a mismatch.
	 */
	private boolean pravilenPin = false;
	private EditText username, password;
	ArrayList<String> seznamKosarica = null;
	/**
	 * One list per tab slot; indices 0 to 4 exist after construction.
	 */
	ArrayList<ArrayList<String>> seznamVsehKosaric = null;

	public UserSwitcher(Context con_, String new_user, ActionBar.Tab lastTab_,
			ArrayList<String> seznamKosarica_
	 ) {
		con = con_;
		user = new_user;
		lastTab = lastTab_;
		seznamKosarica = seznamKosarica_;

		// Field initializers have already run, so this is null here and each instance starts with
		// five slots, each holding one empty string rather than an empty list.
		if (seznamVsehKosaric == null) {
			seznamVsehKosaric = new ArrayList<ArrayList<String>>();
			int stTabs = 5;
			for (int i = 0; i < stTabs; i++) {
				ArrayList<String> prazen = new ArrayList<String>();
				prazen.add("");
				seznamVsehKosaric.add(prazen);
			}
		}

		if (dialog == null)
			dialog = new Dialog(con);

	}

	public void setLastTab(ActionBar.Tab lastTab_) {
		lastTab = lastTab_;
	}

	public void setCurrentUser(String new_user) {
		user = new_user;
	}

	/**
	 * A null list leaves slot i unchanged; i outside 0 to 4 makes ArrayList.set throw
	 * IndexOutOfBoundsException.
	 */
	public void addKosarica(ArrayList<String> seznamKosarica2, int i) {
		if (seznamKosarica2 != null) {
			seznamVsehKosaric.set(i, seznamKosarica2);
			System.out.println("Seznam vnešen= "
					+ seznamVsehKosaric.get(i));
		}
	}

	/**
	 * Returns the stored list itself, so the caller's changes show up in the slot.
	 */
	public ArrayList<String> getKosarica(int i) {
		return seznamVsehKosaric.get(i);
	}

	/**
	 * From API 11 the field keeps a text input type but is made selectable so it can hold focus
	 * and a cursor; older versions get TYPE_NULL and explicit focusability.
	 */
	public static void disableSoftInputFromAppearing(EditText editText) {
		if (Build.VERSION.SDK_INT >= 11) {
			editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			editText.setTextIsSelectable(true);
		} else {
			editText.setRawInputType(InputType.TYPE_NULL);
			editText.setFocusable(true);
		}
	}

	/**
	 * Can run again while the dialog is open: show is skipped if it is already showing, and
	 * setContentView rebuilds the views, so listeners go onto fresh buttons.
	 */
	public void showSwitchDialog(final Context con) {

		try {
			((Activity) con).getActionBar();

			// requestWindowFeature must come before setContentView; on a repeat call the content
			// is already set, so it throws, and that is caught here.
			try {
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
			}

			dialog.setContentView(R.layout.switch_user);

			dialog.setCancelable(false);
			if (!dialog.isShowing()) {
				dialog.show();
			}
			// Keeps the soft keyboard hidden when the dialog gets focus, because the on-screen
			// buttons serve as the keypad.
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			Button pin_0 = (Button) dialog.findViewById(R.id.tipkovnica_0);
			Button pin_1 = (Button) dialog.findViewById(R.id.tipkovnica_1);
			Button pin_2 = (Button) dialog.findViewById(R.id.tipkovnica_2);
			Button pin_3 = (Button) dialog.findViewById(R.id.tipkovnica_3);
			Button pin_4 = (Button) dialog.findViewById(R.id.tipkovnica_4);
			Button pin_5 = (Button) dialog.findViewById(R.id.tipkovnica_5);
			Button pin_6 = (Button) dialog.findViewById(R.id.tipkovnica_6);
			Button pin_7 = (Button) dialog.findViewById(R.id.tipkovnica_7);
			Button pin_8 = (Button) dialog.findViewById(R.id.tipkovnica_8);
			Button pin_9 = (Button) dialog.findViewById(R.id.tipkovnica_9);
			Button pin_C = (Button) dialog.findViewById(R.id.tipkovnica_c);
			Button pin_ok = (Button) dialog.findViewById(R.id.tipkovnica_ok);

			final TextView tv_vnesipin = (TextView) dialog
					.findViewById(R.id.tv_vnesipin);

			tv_vnesipin.setText(user.toUpperCase() + ", vnesite vaš PIN:");

			final EditText et_vnosDavcne = (EditText) dialog
					.findViewById(R.id.et_vnosDavcne);

			app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
			disableSoftInputFromAppearing(et_vnosDavcne);

			// With min 0 and max Integer.MAX_VALUE the query asks for every matching row.
			final int stElementov = Integer.MAX_VALUE;
			// The filter matches pass_nazi_1 against the trimmed, URI-encoded user name inside
			// encoded quotes, with a fixed encoded sequence and literal question marks removed;
			// spaces become %20 only when the query is executed.
			final String poizvedba = con.getResources().getString(
					R.string.URLgetData)
					+ "?f=1&licenceID="
					+ app_preferences.getString("licence", "")
					+ "&db_name=db&table=sys_pass&min="
					+ 0
					+ "&max="
					+ stElementov
					+ "&filter=pass_nazi_1 like "
					+ Uri.encode("'")
					+ Uri.encode(user.trim()).replace("%EF%BB%BF", "")
							.replace("?", "") + Uri.encode("'");

			new Asyncer() {
				@Override
				public void onPostExecute(String result) {
					// A result containing "error." shows the niPovezave message; the literal
					// "null" means no row matched and only logs the query.
					if (result.contains("error.")) {
						Toast.makeText(con,
								con.getResources().getString(R.string.niPovezave),
								Toast.LENGTH_LONG).show();
					} else if (result.equalsIgnoreCase("null")) {
						System.out.println("POIZVEDBA: " + poizvedba);
					} else {
						// Only the first row is used, and field names are mapped to column
						// positions, so a column missing from the fields list gives index -1 and
						// get throws.
						ArrayList<ArrayList<String>> placSred = new Parser()
								.returnContentNoFilterJSON(result);
						ArrayList<ArrayList<String>> cp = new ArrayList<ArrayList<String>>();
						ArrayList<String> cp_tmp_fields = new Parser()
								.returnFieldsJSON(result);

						// #1: NA KATEREGA USERJA KLIKNEŠ
						String s = placSred.get(0).get(
								cp_tmp_fields.indexOf("pass_pass_2")); // PIN
						String davcna = placSred.get(0).get(
								cp_tmp_fields.indexOf("pass_davcna")); // Davčna
						SharedPreferences.Editor editor = app_preferences
								.edit();
						// The davcna value is stored under the key davcna_ plus the user name and
						// then read back into the tax field.
						editor.putString("pass_nazi_1", user);
						editor.putString("davcna_" + user, davcna);
						editor.commit();

						et_vnosDavcne.setText(app_preferences.getString(
								"davcna_" + user, ""));

					}
				}
			}.execute(poizvedba.replace(" ", "%20"));

			// An empty user name closes the dialog right after it is shown; the listeners below
			// are still attached.
			if (user.length() <= 0) {
				dialog.dismiss();
			}

			// Digit and C buttons share this class's onClick; OK has its own listener.
			pin_0.setOnClickListener(this);
			pin_1.setOnClickListener(this);
			pin_2.setOnClickListener(this);
			pin_3.setOnClickListener(this);
			pin_4.setOnClickListener(this);
			pin_5.setOnClickListener(this);
			pin_6.setOnClickListener(this);
			pin_7.setOnClickListener(this);
			pin_8.setOnClickListener(this);
			pin_9.setOnClickListener(this);
			pin_C.setOnClickListener(this);

			pin_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Rebuilds the query at click time so it uses the value of user at that
					// moment, which changes after a mismatch reopens the dialog.
					app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
					final String poizvedba = con.getResources().getString(
							R.string.URLgetData)
							+ "?f=1&licenceID="
							+ app_preferences.getString("licence", "")
							+ "&db_name=db&table=sys_pass&min="
							+ 0
							+ "&max="
							+ Integer.MAX_VALUE
							+ "&filter=pass_nazi_1 like "
							+ Uri.encode("'")
							+ Uri.encode(user.trim()).replace("%EF%BB%BF", "")
									.replace("?", "") + Uri.encode("'");

					final EditText et_vnosGesla = (EditText) dialog
							.findViewById(R.id.et_vnosGesla);
					final EditText et_vnosDavcne = (EditText) dialog
							.findViewById(R.id.et_vnosDavcne);

					disableSoftInputFromAppearing(et_vnosGesla);
					disableSoftInputFromAppearing(et_vnosDavcne);

					// A tax number shorter than two characters stops here with a prompt and sends
					// no query.
					if (et_vnosDavcne.getText().toString().length() > 1) {
						new Asyncer() {
							@Override
							public void onPostExecute(String result) {
								if (result.contains("error.")) {
									Toast.makeText(
											con,
											con.getResources().getString(
													R.string.niPovezave),
											Toast.LENGTH_LONG).show();
								} else if (result.equalsIgnoreCase("null")) {
									Toast.makeText(
											con,
											con.getResources().getString(
													R.string.napaka),
											Toast.LENGTH_LONG).show();
								} else {
									ArrayList<ArrayList<String>> placSred = new Parser()
											.returnContentNoFilterJSON(result);
									ArrayList<ArrayList<String>> cp = new ArrayList<ArrayList<String>>();
									ArrayList<String> cp_tmp_fields = new Parser()
											.returnFieldsJSON(result);

									// #1: NA KATEREGA USERJA KLIKNEŠ
									String s = placSred
											.get(0)
											.get(cp_tmp_fields
													.indexOf("pass_pass_2")); // PIN
									String davcna = placSred.get(0).get(
											cp_tmp_fields.indexOf("pass_davcna")); // Davčna
									// The PIN is accepted when it equals pass_pass_2, ignoring
									// case, and is at least two characters long: stored "1234"
									// with typed "1234" passes, but a stored and typed "1" fails
									// the length test.
									if (s.equalsIgnoreCase(et_vnosGesla
											.getText().toString())
											&& et_vnosGesla.getText()
													.toString().length() > 1) {
										pravilenPin = true;
										SharedPreferences.Editor editor = app_preferences
												.edit();
										editor.putString("pass_nazi_1", user);
										editor.putString("davcna_" + user,
												davcna);
										editor.putString("trenUserTaxId", et_vnosDavcne
												.getText().toString());
										editor.putString("trenutni_user", user);
										editor.commit();
										dialog.dismiss();
									} else {
										// A stored PIN of "---" lets the user in whatever PIN was
										// typed, and saves the typed tax number instead of the one
										// from the server.
										if (s.equalsIgnoreCase("---")) {
											Toast.makeText(
													con,
													"Uporabnik "
															+ user
															+ " nima določenega PIN-a!",
													Toast.LENGTH_SHORT).show();
											SharedPreferences.Editor editor = app_preferences
													.edit();
											editor.putString("pass_nazi_1", user);
											editor.putString("davcna_" + user,
													et_vnosDavcne.getText().toString());
											editor.putString("trenUserTaxId", et_vnosDavcne
													.getText().toString());
											editor.putString("trenutni_user", user);
											editor.commit();
											dialog.dismiss();
										} else {
											Toast.makeText(con,
													"PIN je napačen!",
													Toast.LENGTH_SHORT).show();	
											
											// After a wrong PIN the action bar goes back to
											// lastTab, the dialog closes, and showSwitchDialog
											// reopens it for the user named by the selected tab.
											final ActionBar ab = ((Activity) con)
													.getActionBar();
											
											ab.setSelectedNavigationItem(lastTab
													.getPosition());
											
											pravilenPin = false;
											dialog.dismiss();
											
											// The next query filters on this tab text, so it finds
											// a row only if the tab label equals a pass_nazi_1
											// value.
											user = ab.getSelectedTab().getText()
											.toString();
											showSwitchDialog(con);				

										}
									}
								}
							}
						}.execute(poizvedba.replace(" ", "%20"));
					} else {
						Toast.makeText(
								con,
								user.toUpperCase()
										+ ", vnesite vašo davčno številko!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		} catch (Exception e) {
		}
	}

	public boolean isDialogVisible() {
		if (dialog != null && dialog.isShowing())
			return true;
		else
			return false;
	}

	public boolean isDialogNull() {
		if (dialog == null)
			return true;
		else
			return false;
	}

	public Dialog getDialog() {
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Only Buttons are registered here, so the cast holds; the label is either the digit to
		// append or contains C to clear the field.
		Button b = (Button) v;
		String buttonText = b.getText().toString();

		// V KATEREGEF FIELDA PIŠEŠ
		final EditText et_vnosGesla = (EditText) dialog
				.findViewById(R.id.et_vnosGesla);
		final EditText et_vnosDavcne = (EditText) dialog
				.findViewById(R.id.et_vnosDavcne);

		// Input goes to the PIN field only while it has focus; otherwise it goes to the tax-number
		// field.
		if (et_vnosGesla.isFocused()) {
			if (buttonText.contains("C")) {
				et_vnosGesla.setText("");
			} else {
				et_vnosGesla.append(buttonText);
			}

		} else {
			if (buttonText.contains("C")) {
				et_vnosDavcne.setText("");
			} else {
				et_vnosDavcne.append(buttonText);
			}
		}
	}
}
