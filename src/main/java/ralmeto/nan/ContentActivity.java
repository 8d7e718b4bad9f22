/*
 * Hosts a content pane and its action bar. On creation it applies the theme stored in
 * DataContainer before inflating the layout. When the launching intent carries a category and
 * position, it hands them to the ContentFragment declared in that layout. The options menu routes
 * taps to other screens: login, a POS screen, the camera, a message dialog and a font picker.
 * loadSpinner separately builds a company and PE picker dialog and keeps its choices in the
 * "app_preferences" SharedPreferences file under the keys "pe" and "selComp".
 */
package ralmeto.nan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

@TargetApi(14)
public class ContentActivity extends Activity {

	private SharedPreferences app_preferences;
	private static final String PREFS_NAME = "app_preferences";
	/**
	 * Holds the last dialog loadSpinner showed; each call replaces it.
	 */
	private AlertDialog dialog;
	/**
	 * Theme resource id, 0 until onCreate copies the stored value in; it is passed on to the
	 * camera screen as the "theme" extra.
	 */
	private int mThemeId = 0;
	int CAMERA_PIC_REQUEST = 1337;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// set theme
		if (savedInstanceState != null) {
			// On recreation the stored theme is applied only when it is not -1.
			if (new DataContainer(this).getInt("mThemeId") != -1) {
				mThemeId = new DataContainer(this).getInt("mThemeId");
				setTheme(mThemeId);

			}
		}

		// The stored theme is applied again with no check; setTheme has to run before
		// setContentView so the inflated views pick it up.
		mThemeId = new DataContainer(this).getInt("mThemeId");
		setTheme(mThemeId); // ne vem zakaj je treba vrsto2 klicat(ko se vrneva
							// sem tudi preko onCreate)

		setContentView(R.layout.content_activity);

		// Without extras the fragment is left untouched.
		if (extras != null) {
			// Get data set by the previous activity
			int category = extras.getInt("category");
			// Bundle.getInt gives 0 for a missing key, so an intent lacking these extras shows
			// category 0, position 0.
			int position = extras.getInt("position");

			// Get reference to the content fragment
			ContentFragment frag = (ContentFragment) getFragmentManager()
					.findFragmentById(R.id.content_frag);
			frag.setMenuVisibility(true);

			// Display details of the list item user selected
			frag.updateContentAndRecycleBitmap(category, position);
		}

		// getCurrentFocus can return null before any view has focus, so the call may throw; the
		// empty catch lets onCreate finish, and in that case setSoftInputMode is never reached.
		try {

			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current theme id under the "theme" key of the instance state.
		outState.putInt("theme", mThemeId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		// If device does not have camera, remove camera icon
		PackageManager pm = getPackageManager();
		// The item is removed rather than hidden, so the camera branch of onOptionsItemSelected
		// cannot be reached on such devices.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			menu.removeItem(R.id.action_camera);
		}

		// The search hands its query to the content pane's field, as MainActivity's does.
		((SearchView) menu.findItem(R.id.action_search).getActionView())
				.setOnQueryTextListener(MainActivity.searchListener((AutoCompleteTextView) findViewById(112233)));

		// An action view's tap does not reach onOptionsItemSelected by itself.
		final MenuItem pos = menu.findItem(R.id.pos_soltetor);
		pos.getActionView().findViewById(R.id.linKlik).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the tap through the same handler, so it opens the POS screen just as a
				// plain menu tap would.
				onOptionsItemSelected(pos);
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every listed id counts as handled, including the titles item, whose branch does nothing;
		// only unknown ids take the framework's result.
		boolean found = true;

		if (item.getItemId() == android.R.id.home) {
			// Home closes this screen and then opens the login screen in a new activity.
			this.finish();
			Intent back2login = new Intent(this, LoginActivity.class);
			startActivity(back2login);
		}
		// pos
		else if (item.getItemId() == R.id.pos_soltetor) {
			Intent intentPOS = new Intent(this, Soltetor_2.class);
			startActivity(intentPOS);

		}
		// camera
		else if (item.getItemId() == R.id.action_camera) {
			Intent intent = new Intent(this, Camera.class);
			// Passes the theme id in use here as the "theme" extra.
			intent.putExtra("theme", mThemeId);
			startActivity(intent);

		}
		// titles: handled, nothing to do
		else if (item.getItemId() == R.id.menu_toggleTitles) {

		}
		// theme
		else if (item.getItemId() == R.id.menu_toggleTheme) {
			// Shows a fixed string resource in a dialog; no theme is changed here.
			showDialog(getResources().getString(R.string.setDayNightFail));

		}
		// size
		else if (item.getItemId() == R.id.menu_SelectFontSize) {
			new Font().setFont(this);
		}
		// close
		else if (item.getItemId() == R.id.menu_closeApplication) {
			this.finish();

		} else {
			found = super.onOptionsItemSelected(item);
		}

		return found;

	}

	/**
	 * Shows the text in MainActivity's dialog fragment, added through a new transaction under the
	 * tag "dialog".
	 */
	void showDialog(String text) {
		android.app.FragmentTransaction ft = getFragmentManager()
				.beginTransaction();

		MainActivity.MyDialogFragment newFragment = MainActivity.MyDialogFragment.newInstance(text);

		newFragment.show(ft, "dialog");

	}

	/**
	 * Builds and shows a picker with company and PE spinners; con supplies the inflater, the
	 * resources and the preferences.
	 */
	public void loadSpinner(Context con) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(con);
		LayoutInflater pop = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = (View) pop.inflate(R.layout.company_selector, null);
		alertBuilder.setView(v);

		alertBuilder.setTitle(con.getResources().getString(
				R.string.selectCompany));
		final Spinner selComp = (Spinner) v.findViewById(R.id.spinnerSelCompany);
		final Spinner selPE = (Spinner) v.findViewById(R.id.SpinnerSelPE);

		// Both spinners are bound to these lists, which stay empty in this method, so they offer
		// no items unless something fills the lists.
		ArrayList<String> comps = new ArrayList<String>();
		ArrayList<String> PEs = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, comps);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, PEs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		selComp.setAdapter(adapter);
		selPE.setAdapter(adapter2);
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		// PE defaults to "00" when none is saved; indexOf returns -1 when the saved value is not
		// in the list.
		String SavedPE = app_preferences.getString("pe", "00");
		selPE.setSelection(PEs.indexOf(SavedPE));
		// Seeds "selComp" from the spinner only when the key is absent, because getString then
		// returns the same "" literal passed as default, and only when the spinner has a current
		// item.
		if (app_preferences.getString("selComp", "") == ""
				&& selComp.getSelectedItem() != null) {
			String SavedCOMP = selComp.getSelectedItem().toString();
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString("selComp", SavedCOMP);
			editor.commit();
		}

		alertBuilder.setPositiveButton(con.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Both spinners need a selected item here, since each one is read through
						// toString.
						Toast.makeText(
								con,
								con.getResources().getString(R.string.COMP_PE)
										+ ": "
										+ selComp.getSelectedItem().toString()
										+ " ( PE "
										+ selPE.getSelectedItem().toString()
										+ " )", Toast.LENGTH_SHORT).show();
						app_preferences = con.getSharedPreferences(PREFS_NAME,
								0); // 0 - for private mode
						SharedPreferences.Editor editor = app_preferences
								.edit();
						// commit writes both keys synchronously, so the next loadSpinner call
						// reads back these choices.
						editor.putString("pe",
								selPE.getSelectedItem().toString());
						editor.putString("selComp",
								selComp.getSelectedItem().toString());
						editor.commit();
						DataContainer dc = new DataContainer(con);
						dc.getString("currentType");
					}
				});

		dialog = alertBuilder.create();
		dialog.show();
	}

}
