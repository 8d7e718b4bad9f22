/*
 * Runs the app's main screen. It forces the Slovenian locale and the stored theme, fills the
 * action bar with the selected company and a "new document" action, and dispatches the options
 * menu. It also watches the accelerometer to raise a password-protected looping alarm, and toggles
 * the titles pane or opens ContentActivity. It shows a dialog that looks up business-partner data
 * and posts it to the server. State is shared through the "app_preferences" SharedPreferences
 * (alarm flag, sensitivity, password, credentials, menu label) and DataContainer keys (mThemeId,
 * isDocOpen, cat, pos). onCreate must obtain sensorMan before onResume registers the listener, and
 * onPause unregisters it again.
 */
package ralmeto.nan;

import Calnoza.AddBuyer;
import Calnoza.AddMember;
import Calnoza.AddPartner;

import Ixbelix.Invoice;
import Ixbelix.Offer;
import Ixbelix.Proforma;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		TitlesFragment.OnItemSelectedListener, SensorEventListener,
		ActionBar.TabListener {
	private static final String PREFS_NAME = "app_preferences";
	private static final float SHAKE_THRESHOLD = 200.00f; // m/S**2
	/**
	 * Obtained in onCreate; onResume registers this activity on the accelerometer and onPause
	 * unregisters it, each inside a try so any failure only leaves shake detection off.
	 */
	private SensorManager sensorMan;
	private Sensor accelerometer;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private SharedPreferences app_preferences;
	/**
	 * Reloaded from preferences on every sensor event and every alarm() call, default 1, so a
	 * value saved from the alarm dialog applies to the next sample.
	 */
	private float alarmSenzitivity;
	private SensorEventListener senlistener;
	/**
	 * Shared between successive alarm() calls: each call stops and releases the previous player
	 * and dismisses the previous dialog before creating new ones.
	 */
	private MediaPlayer mediaPlayer;
	private Alarm alarm_;
	private float[] mGravity;
	private Dialog alertDialog;

	/**
	 * Shake detector: takes the magnitude of the acceleration vector, subtracts the previous
	 * magnitude and feeds the difference into a decaying sum (mAccel = 0.9·mAccel + delta). At
	 * rest with a constant 9.81, delta is 0 and mAccel decays toward 0. A jolt to 12.81 gives
	 * delta 3.0, so mAccel goes from 0 to 3.0, which exceeds the default sensitivity 1 and calls
	 * alarm(false, ...). The next sample back at 9.81 gives 2.7 − 3.0 = −0.3.
	 */
	public synchronized void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The framework may reuse the event's values array for later events, so a copy is kept
			// rather than the array itself.
			mGravity = event.values.clone();
			// Shake detection
			float x = mGravity[0];
			float y = mGravity[1];
			float z = mGravity[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = FloatMath.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			app_preferences = getSharedPreferences("app_preferences",
					Soltetor_2.MODE_PRIVATE);
			alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);
			// alarm() itself checks the stored "alarm" flag, so while the alarm is disarmed this
			// call returns without effect. While armed, every sample over the threshold rebuilds
			// the dialog and the player.
			if (mAccel > alarmSenzitivity) { // m/S**2
				alarm(false, MainActivity.this);
			}
		}
	}

	/**
	 * Accuracy changes are ignored; only values are used.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private boolean alarmAktiviran = false;

	/**
	 * Serves two callers. With samoIzklop false (shake), it plays a looping sound in a
	 * non-cancelable dialog that closes only when the stored password is entered. With samoIzklop
	 * true (menu), it opens a silent, cancelable arm/disarm dialog whose correct password toggles
	 * the stored "alarm" flag.
	 */
	public void alarm(final boolean samoIzklop, final Context con_) {

		app_preferences = con_.getSharedPreferences("app_preferences",
				Soltetor_2.MODE_PRIVATE);
		alarmAktiviran = app_preferences.getBoolean("alarm", false);
		alarmSenzitivity = app_preferences.getFloat("alarmSenzitivity", 1);

		// A shake with the alarm disarmed does nothing; the menu path always proceeds.
		if (alarmAktiviran || samoIzklop) {
			// On the first call mediaPlayer and alertDialog are still null; the resulting
			// exception is swallowed so setup continues.
			try {
				alertDialog.dismiss();
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception m) {
			}

			mediaPlayer = MediaPlayer.create(con_, R.raw.alarm);
			mediaPlayer.setVolume(100, 100);
			mediaPlayer.setLooping(true);
			// The player is created in both modes but started only for a shake, so the menu dialog
			// stays silent.
			if (!mediaPlayer.isPlaying() && !samoIzklop)
				mediaPlayer.start();

			long[] ls = new long[3];
			ls[1] = 200;
			ls[2] = 200;

			alertDialog = new Dialog(con_);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// setting custom layout to dialog
			alertDialog.setContentView(R.layout.alarm_view);
			alertDialog.setTitle(con_.getResources().getString(
					R.string.alarmaktivirantxt));

			// A shake alarm cannot be dismissed with Back or by touching outside; only the
			// password button closes it.
			if (samoIzklop) {
				alertDialog.setCancelable(true);
			} else
				alertDialog.setCancelable(false);

			TextView txt_info_alarm = (TextView) alertDialog
					.findViewById(R.id.txt_info_alarm);
			Button btn_izklop = (Button) alertDialog
					.findViewById(R.id.btn_izklop);
			btn_izklop.setText(con_.getResources().getString(
					R.string.alarm_deaktiviraj));
			// Menu mode while armed: the text reports that the alarm is on and the button offers
			// to disarm it.
			if (alarmAktiviran && samoIzklop) {
				txt_info_alarm.setText(con_.getResources().getString(
						R.string.alarmaktivirantxt_aktiviran));
				btn_izklop.setText(con_.getResources().getString(
						R.string.alarm_deaktiviraj));
			}
			// Menu mode while disarmed: the text reports that it is off and the button offers to
			// arm it.
			if (!alarmAktiviran && samoIzklop) {
				txt_info_alarm.setText(con_.getResources().getString(
						R.string.alarmaktivirantxt_deaktiviran));
				btn_izklop.setText(con_.getResources().getString(
						R.string.alarm_aktiviraj));
			}

			// The sensitivity rows and slider appear only when the dialog was opened from the menu
			// while the alarm was disarmed, that is when the button will arm it; every other case
			// hides them.
			if (!samoIzklop || alarmAktiviran) {
				TableRow tr1 = (TableRow) alertDialog
						.findViewById(R.id.tableRowAlarm1);
				TableRow tr2 = (TableRow) alertDialog
						.findViewById(R.id.tableRowAlarm2);
				SeekBar sb = (SeekBar) alertDialog
						.findViewById(R.id.seekBarAlarmSenzitivity);
				tr1.setVisibility(TableRow.GONE);
				tr2.setVisibility(TableRow.GONE);
				sb.setVisibility(SeekBar.GONE);
			} else {
				TableRow tr1 = (TableRow) alertDialog
						.findViewById(R.id.tableRowAlarm1);
				TableRow tr2 = (TableRow) alertDialog
						.findViewById(R.id.tableRowAlarm2);
				SeekBar sb = (SeekBar) alertDialog
						.findViewById(R.id.seekBarAlarmSenzitivity);
				tr1.setVisibility(TableRow.VISIBLE);
				tr2.setVisibility(TableRow.VISIBLE);
				sb.setVisibility(SeekBar.VISIBLE);

				// ODPIRANJE ALARMA IN SENZITIVNOST

				app_preferences = con_.getSharedPreferences("app_preferences",
						Soltetor_2.MODE_PRIVATE);
				float alarmSenzitivity = app_preferences.getFloat(
						"alarmSenzitivity", 1);

				// The slider shows the stored threshold divided by 0.8 and truncated: a stored 4.0
				// shows 5, and the default 1 shows 1 (1.25 truncated). Arming multiplies back by
				// 0.8, so 5 saves 4.0.
				sb.setProgress((int) (alarmSenzitivity / 0.8f));

				TextView tv_senzitivity = (TextView) alertDialog
						.findViewById(R.id.tv_senzitivity);
				tv_senzitivity.setText(String.valueOf((int) (alarmSenzitivity / 0.8f)));
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Only the label follows the slider; the value is written to preferences when
					// the password button arms the alarm.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						TextView tv_senzitivity = (TextView) alertDialog
								.findViewById(R.id.tv_senzitivity);
						tv_senzitivity.setText(String.valueOf(progress));
					}
				});

			}

			// IZKLOP
			btn_izklop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					EditText et_geslo = (EditText) alertDialog
							.findViewById(R.id.et_geslo);

					// The typed text is compared with the stored "password" preference, which
					// defaults to "0" when nothing was saved.
					if (et_geslo.getText().toString().equals(app_preferences.getString("password", "0"))) {

						// Only the menu dialog changes the armed state; a shake dialog just stops
						// the sound.
						if (samoIzklop) {
							TableRow tr1 = (TableRow) alertDialog
									.findViewById(R.id.tableRowAlarm1);
							TableRow tr2 = (TableRow) alertDialog
									.findViewById(R.id.tableRowAlarm2);

							SeekBar sb = (SeekBar) alertDialog
									.findViewById(R.id.seekBarAlarmSenzitivity);

							tr1.setVisibility(TableRow.VISIBLE);
							tr2.setVisibility(TableRow.VISIBLE);
							sb.setVisibility(SeekBar.VISIBLE);
							// Slider 0 would give a zero threshold, so it is raised to 0.8, the
							// value for slider 1.
							float alarmSenzitivity = (sb.getProgress()) * 0.8f;
							if (alarmSenzitivity == 0)
								alarmSenzitivity = 0.8f;

							alarmAktiviran = !alarmAktiviran;
							app_preferences = con_.getSharedPreferences(
									"app_preferences", Soltetor_2.MODE_PRIVATE);
							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putBoolean("alarm", alarmAktiviran);
							// Sensitivity is saved only when arming; disarming keeps the last
							// saved threshold for the next time.
							if (alarmAktiviran)
								editor.putFloat("alarmSenzitivity",
										alarmSenzitivity);
							editor.commit();
						}

						// Stops the player in both modes; in menu mode it was never started.
						mediaPlayer.stop();
						alertDialog.dismiss();
					} else
						Toast.makeText(
								con_,
								con_.getResources().getString(
										R.string.alarmaktiviran_napacnoGeslo),
								Toast.LENGTH_SHORT).show();
				}
			});
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}
		}
	}

	/**
	 * Re-registers the sensor, reapplies the Slovenian locale, hides the soft keyboard and
	 * reapplies the theme stored in DataContainer, with super.onResume() last.
	 */
	protected void onResume() {
		// register this class as a listener for the accelerometer
		try {
			sensorMan.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_UI);
		} catch (Exception n) {
		}
		// Same locale setup as onCreate, repeated because a configuration change can restore the
		// system locale; on failure a number-format error toast is shown.
		try {
			Locale locale = new Locale("sl");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception n) {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.errOblikaStevil), Toast.LENGTH_SHORT)
					.show();
		}

		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}

		// getCurrentFocus() can be null here, and the resulting exception skips both the hide call
		// and the SOFT_INPUT_STATE_HIDDEN mode.
		try {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception m) {
		}

		// OSVEŽI TEMO
		try {
			app_preferences = getSharedPreferences("app_preferences",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = app_preferences.edit();
			boolean izhodIzPOS = app_preferences.getBoolean("izhodIzPOS",
					false);
			// The "izhodIzPOS" flag is cleared before recreate(), so the recreated instance's
			// onResume takes the else branch and does not recreate again.
			if (izhodIzPOS) {
				mThemeId = new DataContainer(this).getInt("mThemeId");
				setTheme(mThemeId);
				editor.putBoolean("izhodIzPOS", false);
				editor.commit();
				recreate();
			} else {
				mThemeId = new DataContainer(this).getInt("mThemeId");
				setTheme(mThemeId);
			}
		} catch (Exception e) {
		}

		super.onResume();
	}

	/**
	 * Mirrors onResume so the accelerometer is not delivered while the activity is paused.
	 */
	protected void onPause() {
		super.onPause();
		try {
			sensorMan.unregisterListener(this);
		} catch (Exception n) {
		}
	}

	// moves the action bar tabs out of the action bar via reflection
	public void forceTabs() {
		try {
			// If the runtime ActionBar class does not declare this method, the exception is
			// swallowed and the tabs stay where they are.
			final ActionBar actionBar = getActionBar();
			Method setHasEmbeddedTabsMethod = actionBar.getClass()
					.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			setHasEmbeddedTabsMethod.setAccessible(true);
			setHasEmbeddedTabsMethod.invoke(actionBar, false);
		} catch (Exception e) {
		}
	}

	Glavni.SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	private String[] mToggleLabels;
	/**
	 * −1 until a theme is chosen; onSaveInstanceState writes it to the bundle and to
	 * DataContainer.
	 */
	private int mThemeId = -1;
	/**
	 * Becomes true in onCreate when the layout contains content_frag; it decides between updating
	 * that fragment and launching ContentActivity.
	 */
	private boolean mDualFragments = false;
	/**
	 * Restored from the saved bundle and updated when the titles animation ends;
	 * onPrepareOptionsMenu reads it for the toggle item's title.
	 */
	private boolean mTitlesHidden = false;
	/**
	 * Set in onKeyDown from the view with id 9009 and returned by getContainer; it stays null
	 * until Back has been handled with a document open.
	 */
	public View container;
	private AutoCompleteTextView autoCompleteText;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mAccel = 0.00f;
		// Both readings start at standard gravity, so the first sample at rest gives a delta near
		// 0 instead of about 9.8, which would exceed the default threshold and raise the alarm at
		// once.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		try {
			Locale locale = new Locale("sl");

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception n) {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.errOblikaStevil), Toast.LENGTH_SHORT)
					.show();
		}

		try {
			// A fresh launch forces the light theme, stores it and calls recreate(). That
			// recreation passes a bundle whose "theme" is set, so the second instance takes the
			// restore branch and loads the id from DataContainer. The rest of this method still
			// runs on the first instance.
			if (savedInstanceState != null) {
				// Restore UI state from the savedInstanceState.
				if (savedInstanceState.getInt("theme", -1) != -1) {
					mThemeId = new DataContainer(this).getInt("mThemeId");
					setTheme(mThemeId);
				}
				mTitlesHidden = savedInstanceState.getBoolean("titlesHidden");
			} else {
				mThemeId = R.style.AppTheme_Light;
				new DataContainer(this).saveInt("mThemeId", mThemeId);
				setTheme(mThemeId);
				recreate();
			}
			// Hide the status bar.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.main);

			// nalaganje preferenc
			app_preferences = getSharedPreferences("app_preferences",
					MODE_PRIVATE);
			// The keep-screen-on setting is read only here, so changing it in the settings dialog
			// takes effect on the next creation.
			boolean sett_zaslon = app_preferences.getBoolean("sett_zaslon",
					false);
			if (sett_zaslon)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			ActionBar bar = getActionBar();
			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayUseLogoEnabled(true);
			bar.setDisplayShowHomeEnabled(true);

			bar.setLogo(getResources().getDrawable(R.drawable.sonce_nan_modra));
			app_preferences = getSharedPreferences("app_preferences",
					MODE_PRIVATE);
			// Derives the subtitle from "selComp". "7 | Name | City" gives "Name | City" after the
			// first bar and then "Name" up to the second bar. Without a second bar, indexOf
			// returns −1, the substring is empty and the whole tail is used. An empty "selComp"
			// yields an empty subtitle.
			String naziv = app_preferences.getString("selComp", "");
			SharedPreferences.Editor editor = app_preferences.edit();
			// Resets the action label on every creation, so the custom action starts as "NOV POS"
			// until other code stores a different label.
			editor.putString("trenNazivMeni", "NOV POS");
			editor.commit();

			String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1).trim();

			String tmpnaziv2 = tmpnaziv.substring(0, tmpnaziv.indexOf("|") + 1)
					.trim().replace("|", "").trim();

			if (tmpnaziv2.length() < 2)
				bar.setSubtitle(tmpnaziv);
			else
				bar.setSubtitle(tmpnaziv2);

			ContentFragment frag = (ContentFragment) getFragmentManager()
					.findFragmentById(R.id.content_frag);

			if (frag != null) {
				mDualFragments = true;
			}

			// A restored hidden state is applied without animation by hiding the titles fragment
			// directly.
			if (mTitlesHidden) {
				getFragmentManager()
						.beginTransaction()
						.hide(getFragmentManager().findFragmentById(
								R.id.titles_frag)).commit();
			}

		} catch (Exception e) {
			// Any exception skips the rest of this setup block and is passed as text to new
			// Debug().toast.
			new Debug().toast(e.toString(), getApplicationContext(), 2);
		}
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			menu.removeItem(R.id.action_camera);
		}

		// Get the SearchView and set the searchable configuration
		SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Getting the 'search' action menu item from the menu items
		SearchView search = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		autoCompleteText = (AutoCompleteTextView) findViewById(112233);

		search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));

		// Listening to search query text change
		search.setOnQueryTextListener(searchListener(autoCompleteText));
		app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
		final String trenNazivMeni = app_preferences.getString("trenNazivMeni",
				"NOV POS");

		menu.findItem(R.id.pos_soltetor).setTitle(trenNazivMeni);
		menu.findItem(R.id.pos_soltetor).setIcon(
				getResources().getDrawable(R.drawable.ic_action_new));

		TextView tv = (TextView) menu.findItem(R.id.pos_soltetor)
				.getActionView().findViewById(R.id.tv_tekst);
		tv.setText(trenNazivMeni);

		LinearLayout linKlik = (LinearLayout) menu.findItem(R.id.pos_soltetor)
				.getActionView().findViewById(R.id.linKlik);
		// Four independent if-chains pick the background by substring. A later chain overrides an
		// earlier one when a label matches both, and a label matching none keeps the layout's
		// default.
		if (trenNazivMeni.contains("NOV POS"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba);
		else if (trenNazivMeni.contains("NOV IZDATEK"))
			linKlik.setBackgroundResource(R.layout.background_header_light_green_brezroba);
		else if (trenNazivMeni.contains("NOVO NAROČILO "))
			linKlik.setBackgroundResource(R.layout.background_header_light_green_brezroba);
		else if (trenNazivMeni.contains("NOV POTNI NALOG"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba_orange);
		else if (trenNazivMeni.contains("NOV ZAKLJUČEK"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba_purple);

		if (trenNazivMeni.contains("NOV ARTIKEL"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba);
		else if (trenNazivMeni.contains("NOV PARTNER"))
			linKlik.setBackgroundResource(R.layout.background_header_light_green_brezroba);
		else if (trenNazivMeni.contains("NOV ČLAN"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba_orange);
		else if (trenNazivMeni.contains("NOV KUPEC"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba_purple);
		else if (trenNazivMeni.contains("NOV ŠIFRANT"))
			linKlik.setBackgroundResource(R.layout.background_header_light_green_brezroba);

		if (trenNazivMeni.contains("NOVA PONUDBA"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba);
		else if (trenNazivMeni.contains("NOV PREDRAČUN"))
			linKlik.setBackgroundResource(R.layout.background_header_light_green_brezroba);
		else if (trenNazivMeni.contains("NOV RAČUN"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba_orange);

		if (trenNazivMeni.contains("NOV PREVZEM"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba);
		else if (trenNazivMeni.contains("NOV UVOZ"))
			linKlik.setBackgroundResource(R.layout.background_header_light_green_brezroba);
		else if (trenNazivMeni.contains("NOV PRENOS"))
			linKlik.setBackgroundResource(R.layout.background_header_light_brezroba_orange);

		// Runs on a new thread: activities start with NEW_TASK and no animation, while dialogs and
		// toasts are posted back with runOnUiThread. For "NOV POS" the "onlineMode" preference,
		// default true, chooses Soltetor_2 or SoltetorOffline.
		linKlik.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					new Thread(new Runnable() {
						public void run() {
							Intent intent = null;

							app_preferences = getSharedPreferences(
									"app_preferences", Soltetor_2.MODE_PRIVATE);
							boolean onlineMode = app_preferences.getBoolean(
									"onlineMode", true);
							if (trenNazivMeni.contains("NOV POS")) {
								if (onlineMode) {
									Intent intent1 = new Intent(
											MainActivity.this, Soltetor_2.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									overridePendingTransition(0, 0);
									startActivity(intent1);
								} else {
									Intent intent1 = new Intent(
											MainActivity.this,
											SoltetorOffline.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									overridePendingTransition(0, 0);
									startActivity(intent1);

								}
							}

							else {
								// Other labels map to Narocila or NovPotniNalog, to a "not
								// implemented" toast, or to the AddPartner, AddMember or AddBuyer
								// dialogs. A label matching none of them leaves intent null and
								// nothing starts.
								if (trenNazivMeni.contains("NOVO NAROČILO"))
									intent = new Intent(MainActivity.this,
											Narocila.class);
								else if (trenNazivMeni.contains("NOV IZDATEK"))
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(MainActivity.this, "Funkcija še ni implementirana.", Toast.LENGTH_SHORT).show();
										}
									});
								else if (trenNazivMeni.contains("NOV POTNI NALOG"))
									intent = new Intent(MainActivity.this,
											NovPotniNalog.class);
								else if (trenNazivMeni.contains("NOV ZAKLJUČEK"))
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(MainActivity.this, "Funkcija še ni implementirana.", Toast.LENGTH_SHORT).show();
										}
									});
								else if (trenNazivMeni.contains("NOV PARTNER")) {
									runOnUiThread(new Runnable() {
										public void run() {
											new AddPartner().dodajPartnerja(
													MainActivity.this, false,
													"");
										}
									});
								}
								else if (trenNazivMeni.contains("NOV ČLAN")) {
									runOnUiThread(new Runnable() {
										public void run() {
											new AddMember().dodajClana(
													MainActivity.this, false,
													"");
										}
									});
								}
								else if (trenNazivMeni.contains("NOV KUPEC")) {
									runOnUiThread(new Runnable() {
										public void run() {
											new AddBuyer().dodajKupca(
													MainActivity.this, false,
													"");
										}
									});
								}

								if (intent != null) {
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									overridePendingTransition(0, 0);
									startActivity(intent);
								}
							}

						}
					}).start();
				} catch (Exception e) {
					Toast.makeText(MainActivity.this,
							"Funkcija še ni implementirana.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Handles the menu item itself, with a different mapping from the custom view. "NOV POS"
		// asks for online or offline mode in a dialog instead of reading the preference, "NOV
		// IZDATEK" opens Izdatek, "NOV ZAKLJUČEK" does nothing, and partner or member labels open
		// their dialogs.
		menu.findItem(R.id.pos_soltetor).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						try {
							new Thread(new Runnable() {
								public void run() {
									Intent intent = null;
									if (trenNazivMeni.contains("NOV POS")) {
										// dialogs have to be shown on the UI thread
										runOnUiThread(new Runnable() {
											public void run() {
												AlertDialog.Builder adb = new AlertDialog.Builder(
														MainActivity.this);

												CharSequence[] items = {
														"Online način",
														"Offline način",

												};

												// The online option is preselected, and tapping
												// either option starts the activity immediately;
												// "Prekliči" only closes the dialog.
												int selectedOption = 0;
												adb.setSingleChoiceItems(
														items,
														selectedOption,
														new android.content.DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																if (which == 0) {
																	Intent intent = new Intent(
																			MainActivity.this,
																			Soltetor_2.class);
																	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	overridePendingTransition(
																			0, 0);
																	startActivity(intent);
																} else {
																	Intent intent = new Intent(
																			MainActivity.this,
																			SoltetorOffline.class);
																	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	overridePendingTransition(
																			0, 0);
																	startActivity(intent);
																}
															}
														});
												adb.setNegativeButton("Prekliči", null);
												adb.setTitle("Izberite način delovanja blagajne");
												adb.show();
											}
										});
									}

									else {
										if (trenNazivMeni
												.contains("NOVO NAROČILO"))
											intent = new Intent(
													MainActivity.this,
													Narocila.class);
										else if (trenNazivMeni.contains("NOV IZDATEK"))
											intent = new Intent(
													MainActivity.this,
													Izdatek.class);
										else if (trenNazivMeni.contains("NOV POTNI NALOG"))
											intent = new Intent(
													MainActivity.this,
													NovPotniNalog.class);
										else if (!trenNazivMeni.contains("NOV ZAKLJUČEK")) {
											if (trenNazivMeni.contains("NOV PARTNER")) {
												runOnUiThread(new Runnable() {
													public void run() {
														new AddPartner()
																.dodajPartnerja(
																		MainActivity.this,
																		false, "");
													}
												});
											}
											else if (trenNazivMeni.contains("NOV ČLAN")) {
												runOnUiThread(new Runnable() {
													public void run() {
														new AddMember().dodajClana(
																MainActivity.this,
																false, "");
													}
												});
											}
										}

										if (intent != null) {
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											overridePendingTransition(0, 0);
											startActivity(intent);
										}
									}

								}
							}).start();
						} catch (Exception e) {
							Toast.makeText(MainActivity.this,
									"Funkcija še ni implementirana.", Toast.LENGTH_SHORT).show();
						}

						// Returning true consumes the click, so onOptionsItemSelected is not
						// called for this item while the listener is attached.
						return true;
					}
				});

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!mDualFragments) {
			menu.removeItem(R.id.menu_toggleTitles);
		} else if (mTitlesHidden) {
			menu.findItem(R.id.menu_toggleTitles).setTitle(
					getResources().getString(R.string.show_titles));
		} else {
			menu.findItem(R.id.menu_toggleTitles).setTitle(
					getResources().getString(R.string.hide_titles));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	// The action bar's search hands its query to the content pane's field (MenuGenerator's 112233) and
	// presses Enter there; ContentActivity uses it too.
	static SearchView.OnQueryTextListener searchListener(final AutoCompleteTextView autoCompleteText) {
		// One Enter key-down event with zero timestamps, built once and dispatched on every
		// submit.
		final KeyEvent goBackDown = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0);
		return new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String query) {
				// Returning true marks text changes as handled, so typing alone does nothing.
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				// If the field was not found and autoCompleteText is null, the exception is
				// swallowed and the query is not copied.
				try {
					autoCompleteText.setText(query);
					autoCompleteText.dispatchKeyEvent(goBackDown);
				} catch (Exception m) {
				}

				// Returning false lets the SearchView run its default submit, which sends the
				// search intent described by the searchable configuration.
				return false;
			}

		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes this screen and opens LoginActivity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			Intent back2login = new Intent(MainActivity.this,
					LoginActivity.class);
			startActivity(back2login);
		} else if (item.getItemId() == R.id.action_alarm) {
			alarm(true, MainActivity.this);
		} else if (item.getItemId() == R.id.pos_soltetor) {
			// The progress dialog is dismissed as soon as startActivity returns on the worker
			// thread, not when the POS screen has loaded.
			final ProgressDialog pd = ProgressDialog
					.show(MainActivity.this, "",
							"Nalaganje blagajne, prosimo počakajte trenutek...",
							true);
			new Thread(new Runnable() {
				public void run() {
					Intent intentPOS = new Intent(MainActivity.this,
							Soltetor_2.class);
					intentPOS.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intentPOS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					overridePendingTransition(0, 0);
					startActivity(intentPOS);
					pd.dismiss();
				}
			}).start();
		} else if (item.getItemId() == R.id.action_camera) {
			// The camera screen receives the current theme id as an extra.
			Intent intent = new Intent(MainActivity.this, Camera.class);
			intent.putExtra("theme", mThemeId);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menu_toggleTitles) {
			toggleVisibleTitles();
		} else if (item.getItemId() == R.id.action_datum) {
			// Chains two date pickers, "from" and then "to". Each OK toasts the picked date as
			// day.month.year, with the month +1 because DatePicker months count from 0, so the
			// fourth month shows as 4. The dates are only displayed, not stored.
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					MainActivity.this);
			LayoutInflater li;
			li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.datepicker, null);

			dialog.setView(v);

			// setup a dialog window
			dialog.setTitle(getResources().getString(R.string.pickDateFrom));
			dialog.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogI, int which) {
							// Reads from the first inflated picker view captured from the
							// enclosing scope.
							DatePicker dp = (DatePicker) v
									.findViewById(R.id.datePicker1);
							Toast.makeText(
									MainActivity.this,
									new StringBuilder()
											.append(dp.getDayOfMonth())
											.append(".")
											.append(dp.getMonth() + 1)
											.append(".").append(dp.getYear()),
									Toast.LENGTH_SHORT).show();

							AlertDialog.Builder dialog = new AlertDialog.Builder(
									MainActivity.this);
							LayoutInflater li;
							li = (LayoutInflater) MainActivity.this
									.getSystemService(LAYOUT_INFLATER_SERVICE);
							// This local v is the second dialog's view, and the inner OK handler
							// reads the "to" date from it.
							View v = li.inflate(R.layout.datepicker, null);

							dialog.setView(v);
							// setup a dialog window
							dialog.setTitle(getResources().getString(
									R.string.pickDateTo));
							dialog.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogI,
												int which) {
											DatePicker dp = (DatePicker) v
													.findViewById(R.id.datePicker1);
											Toast.makeText(
													MainActivity.this,
													new StringBuilder()
															.append(dp
																	.getDayOfMonth())
															.append(".")
															.append(dp
																	.getMonth() + 1)
															.append(".")
															.append(dp.getYear()),
													Toast.LENGTH_SHORT).show();

										}

									});
							dialog.show();

						}
					});

			dialog.show();

		} else if (item.getItemId() == R.id.action_settings) {
			// Loads four booleans with defaults true, false, true, true into checkboxes and writes
			// all four back on OK; Cancel and Back store nothing.
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MainActivity.this);
				LayoutInflater li;
				li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				final View v = li.inflate(R.layout.settings_popup, null);

				dialog.setView(v);

				CheckBox cb_sett_intro = (CheckBox) v
						.findViewById(R.id.cb_sett_intro);
				CheckBox cb_sett_zaslon = (CheckBox) v
						.findViewById(R.id.cb_sett_zaslon);
				CheckBox cb_sett_demo = (CheckBox) v
						.findViewById(R.id.cb_sett_demo);
				CheckBox cb_sett_ponastavi = (CheckBox) v
						.findViewById(R.id.cb_sett_ponastavi);

				app_preferences = getSharedPreferences("app_preferences",
						MODE_PRIVATE);
				boolean sett_intro = app_preferences.getBoolean("sett_intro",
						true);
				boolean sett_zaslon = app_preferences.getBoolean("sett_zaslon",
						false);
				boolean sett_demo = app_preferences.getBoolean("sett_demo",
						true);
				boolean sett_ponastavi = app_preferences.getBoolean(
						"sett_ponastavi", true);

				cb_sett_intro.setChecked(sett_intro);
				cb_sett_zaslon.setChecked(sett_zaslon);
				cb_sett_demo.setChecked(sett_demo);
				cb_sett_ponastavi.setChecked(sett_ponastavi);

				dialog.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogI, int which) {
								CheckBox cb_sett_intro = (CheckBox) v
										.findViewById(R.id.cb_sett_intro);
								CheckBox cb_sett_zaslon = (CheckBox) v
										.findViewById(R.id.cb_sett_zaslon);
								CheckBox cb_sett_demo = (CheckBox) v
										.findViewById(R.id.cb_sett_demo);
								CheckBox cb_sett_ponastavi = (CheckBox) v
										.findViewById(R.id.cb_sett_ponastavi);

								SharedPreferences.Editor editor = app_preferences
										.edit();
								editor.putBoolean("sett_intro",
										cb_sett_intro.isChecked());
								editor.putBoolean("sett_zaslon",
										cb_sett_zaslon.isChecked());
								editor.putBoolean("sett_demo",
										cb_sett_demo.isChecked());
								editor.putBoolean("sett_ponastavi",
										cb_sett_ponastavi.isChecked());
								editor.commit();

							}
						});
				dialog.show();

			} catch (Exception m) {
			}

		} else if (item.getItemId() == R.id.action_podjetje) {

			new MenuGenerator().loadSpinner(this, true, false);

		} else if (item.getItemId() == R.id.action_help) {
			// NO_HISTORY removes the help screen from the back stack once the user leaves it.
			Intent intent = new Intent(MainActivity.this, Help.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(intent);

		} else if (item.getItemId() == R.id.action_vizitka) {

			AlertDialog alertDialog2;
			AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(
					MainActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View viewAbout = inflater.inflate(R.layout.about, null);
			Button btn_ok = (Button) viewAbout.findViewById(R.id.btn_ok);

			Button btn_pomoc = (Button) viewAbout.findViewById(R.id.btn_pomoc);
			Button btn_posodobitev = (Button) viewAbout
					.findViewById(R.id.btn_posodobitev);
			try {
				TextView tv_verzijaNAN = (TextView) viewAbout
						.findViewById(R.id.tv_verzijaNAN);

				// Only the version name is shown; any lookup failure leaves the layout's default
				// text.
				String app_ver = MainActivity.this.getPackageManager()
						.getPackageInfo(MainActivity.this.getPackageName(), 0).versionName;
				int versionCode = MainActivity.this.getPackageManager()
						.getPackageInfo(MainActivity.this.getPackageName(), 0).versionCode;

				tv_verzijaNAN.setText(Html.fromHtml("Različica nan:<br /><b>"
						+ app_ver + "</b>"));
			} catch (Exception v) {
			}

			builderOPOZORILO.setCancelable(true);
			builderOPOZORILO.setView(viewAbout);
			alertDialog2 = builderOPOZORILO.create();
			// Final copy so the button listeners can dismiss this About dialog; within this branch
			// it shadows the alarm's alertDialog field.
			final AlertDialog alertDialog = alertDialog2;
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			btn_pomoc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, Help.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(intent);
				}
			});

			btn_posodobitev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String appPackageName = getPackageName();
					Intent marketIntent;
					// A market URI with this app's own package name opens its store page.
					marketIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName));
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(marketIntent);

				}
			});
			alertDialog2.show();
		} else if (item.getItemId() == R.id.action_cena) {

			// Offers five price columns and stores three values from the checked index i: the
			// index and the names "arti_mpc"+(i+1) and "arti_pce"+(i+1). The third row (index 2)
			// stores "arti_mpc3" and "arti_pce3". The dialog is not cancelable, so it closes only
			// through OK.
			List<CharSequence> cene = new ArrayList<CharSequence>();

			cene.add(new String("arti_mpc1 | arti_pce1"));
			cene.add(new String("arti_mpc2 | arti_pce2"));
			cene.add(new String("arti_mpc3 | arti_pce3"));
			cene.add(new String("arti_mpc4 | arti_pce4"));
			cene.add(new String("arti_mpc5 | arti_pce5"));

			CharSequence[] cene_ = cene.toArray(new CharSequence[cene.size()]);

			app_preferences = this.getSharedPreferences("app_preferences",
					Activity.MODE_PRIVATE);
			AlertDialog.Builder dialogCene = new AlertDialog.Builder(
					MainActivity.this);
			dialogCene.setCancelable(false);
			dialogCene
					.setSingleChoiceItems(
							cene_,
							app_preferences.getInt("indexIzbraneCene", 0),
							null)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								private String izbranaCena_mpc;
								private String izbranaCena_pcena;

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									int izbrana = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();

									izbranaCena_mpc = "arti_mpc"
											+ (izbrana + 1);
									izbranaCena_pcena = "arti_pce"
											+ (izbrana + 1);

									SharedPreferences.Editor editor = app_preferences
											.edit();
									editor.putString("izbranaCena_mpc",
											izbranaCena_mpc);
									editor.putString("izbranaCena_pcena",
											izbranaCena_pcena);
									editor.putInt("indexIzbraneCene", izbrana);
									editor.commit();
									Toast.makeText(
											MainActivity.this,
											"Izbrane cene so: "
													+ izbranaCena_mpc
													+ " in "
													+ izbranaCena_pcena,
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}).show();

		} else if (item.getItemId() == R.id.action_cena_narocilo) {

			// Same price-column choice as above, kept under separate keys with the "Narocilo"
			// suffix so orders and sales can use different columns.
			List<CharSequence> cene = new ArrayList<CharSequence>();

			cene.add(new String("arti_mpc1 | arti_pce1"));
			cene.add(new String("arti_mpc2 | arti_pce2"));
			cene.add(new String("arti_mpc3 | arti_pce3"));
			cene.add(new String("arti_mpc4 | arti_pce4"));
			cene.add(new String("arti_mpc5 | arti_pce5"));

			CharSequence[] cene_ = cene.toArray(new CharSequence[cene.size()]);

			app_preferences = this.getSharedPreferences("app_preferences",
					Activity.MODE_PRIVATE);
			AlertDialog.Builder dialogCene = new AlertDialog.Builder(
					MainActivity.this);
			dialogCene.setCancelable(false);
			dialogCene
					.setSingleChoiceItems(
							cene_,
							app_preferences.getInt(
									"indexIzbraneCeneNarocilo", 0),
							null)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								private String izbranaCena_mpcNarocilo;
								private String izbranaCena_pcenaNarocilo;

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									int izbrana = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();

									izbranaCena_mpcNarocilo = "arti_mpc"
											+ (izbrana + 1);
									izbranaCena_pcenaNarocilo = "arti_pce"
											+ (izbrana + 1);

									SharedPreferences.Editor editor = app_preferences
											.edit();
									editor.putString(
											"izbranaCena_mpcNarocilo",
											izbranaCena_mpcNarocilo);
									editor.putString(
											"izbranaCena_pcenaNarocilo",
											izbranaCena_pcenaNarocilo);
									editor.putInt(
											"indexIzbraneCeneNarocilo", izbrana);
									editor.commit();
									Toast.makeText(
											MainActivity.this,
											"Izbrane cene so: "
													+ izbranaCena_mpcNarocilo
													+ " in "
													+ izbranaCena_pcenaNarocilo,
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}).show();

		} else if (item.getItemId() == R.id.menu_toggleTheme) {

			// Any theme other than dark switches to dark, and dark switches to light. The id is
			// saved before recreate() because onCreate and onResume read it from DataContainer.
			if (mThemeId == R.style.AppTheme_Dark) {
				mThemeId = R.style.AppTheme_Light;
			} else {
				mThemeId = R.style.AppTheme_Dark;
			}
			new DataContainer(MainActivity.this).saveInt("mThemeId", mThemeId);
			setTheme(mThemeId);
			recreate();
		} else if (item.getItemId() == R.id.menu_SelectFontSize) {
			new Font().setFont(this);
		} else if (item.getItemId() == R.id.menu_closeApplication) {
			finish();

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Non-null while a titles animation runs, and cleared when it ends. A second toggle during a
	 * hide uses it to reverse into showing.
	 */
	private Animator mCurrentTitlesAnimator;

	/**
	 * Animates the titles pane's bottom edge (portrait) or right edge (landscape) between
	 * titles_size and 0 while fading alpha, copying each animated value into the layout height or
	 * width. Showing un-hides the fragment first; hiding hides it at the end unless cancelled.
	 */
	public void toggleVisibleTitles() {
		final FragmentManager fm = getFragmentManager();
		final TitlesFragment f = (TitlesFragment) fm
				.findFragmentById(R.id.titles_frag);
		final View titlesView = f.getView();
		final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// With the titles visible and no animation running, shouldShow is false and the pane
		// collapses. Toggling again mid-collapse sees a running animator, so shouldShow is true
		// and the pane expands again.
		final boolean shouldShow = f.isHidden() || mCurrentTitlesAnimator != null;

		// If there is a current animation running, cancel it.
		if (mCurrentTitlesAnimator != null) {
			// Cancelling fires the old animator's end callbacks before the new one is assigned, so
			// the old callbacks clear the field first and do not overwrite the new animator.
			mCurrentTitlesAnimator.cancel();
		}

		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
				titlesView, PropertyValuesHolder.ofInt(isPortrait ? "bottom"
						: "right", shouldShow ? getResources()
						.getDimensionPixelSize(R.dimen.titles_size) : 0),
				PropertyValuesHolder.ofFloat("alpha", shouldShow ? 1 : 0));

		final ViewGroup.LayoutParams lp = titlesView.getLayoutParams();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				if (isPortrait) {
					// getAnimatedValue() returns the first holder's value, the integer edge, not
					// the alpha.
					lp.height = (Integer) valueAnimator.getAnimatedValue();
				} else {
					lp.width = (Integer) valueAnimator.getAnimatedValue();
				}
				titlesView.setLayoutParams(lp);
			}
		});

		// Set up the listener to determine when the animation completes
		// and to hide the fragment if it was hidden.
		if (shouldShow) {
			fm.beginTransaction().show(f).commit();
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					mCurrentTitlesAnimator = null;
					mTitlesHidden = false;
					invalidateOptionsMenu();
				}
			});
		} else {
			// Cancellation still calls onAnimationEnd. The flag stops a reversed hide from hiding
			// the fragment and setting mTitlesHidden after a show has taken over.
			animator.addListener(new AnimatorListenerAdapter() {
				// Use an explicit boolean to ensure that the state is
				// left consistent if the animations are cancelled
				// before completion.
				boolean canceled;

				@Override
				public void onAnimationCancel(Animator animation) {
					canceled = true;
					super.onAnimationCancel(animation);
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					if (!canceled) {
						mCurrentTitlesAnimator = null;
						fm.beginTransaction().hide(f).commit();
						mTitlesHidden = true;
						invalidateOptionsMenu();
					}
				}
			});
		}

		animator.start();
		// Stored after start so a later toggle can find and cancel this run.
		mCurrentTitlesAnimator = animator;

		// show the notification dialog if the current intent asks for it
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// ACTION_DIALOG intents come from the notification's pending intents and carry the text to
		// show. onNewIntent does not call setIntent, so getIntent keeps returning the launching
		// intent.
		if (ACTION_DIALOG.equals(intent.getAction())) {
			// Something in the notification prompted us to display
			// a dialog which shows the text of the notification.
			showDialog(intent.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	void showDialog(String text) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Each call adds a new fragment under the tag "dialog"; the text travels in its arguments.
		MyDialogFragment.newInstance(text).show(ft, "dialog");
	}

	private static final String ACTION_DIALOG = "ralmeto.nan.action.DIALOG";

	/**
	 * Static nested with the text in its arguments, so the framework can recreate it after a
	 * configuration change with the same message.
	 */
	public static class MyDialogFragment extends DialogFragment {
		// Create a new instance of MyDialogFragment, providing "text"
		// as an argument.
		public static MyDialogFragment newInstance(String title) {
			MyDialogFragment frag = new MyDialogFragment();
			Bundle args = new Bundle();
			args.putString("text", title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String text = getArguments().getString("text");
			return new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.infoDialog))
					.setMessage(text)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
	}

	private static final int NOTIFICATION_DEFAULT = 1;

	@SuppressWarnings("deprecation")
	void showNotification(boolean custom) {
		Resources res = getResources();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_notify_example)
				.setAutoCancel(true)
				.setTicker(getString(R.string.notification_text))
				.setContentIntent(
						getDialogPendingIntent("Tapped the notification entry."));

		if (custom) {
			RemoteViews layout = new RemoteViews(getPackageName(),
					R.layout.notification);
			layout.setTextViewText(R.id.notification_title,
					getString(R.string.app_name));
			layout.setOnClickPendingIntent(
					R.id.notification_button,
					getDialogPendingIntent(getResources().getString(
							R.string.app_name_subtitle)));
			builder.setContent(layout);
			Bitmap largeIconTemp = BitmapFactory.decodeResource(res,
					R.drawable.notification_default_largeicon);
			Bitmap largeIcon = Bitmap.createScaledBitmap(largeIconTemp,
					res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
					res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
					false);
			largeIconTemp.recycle();
			builder.setLargeIcon(largeIcon);
		} else {
			builder.setNumber(7).setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.notification_text));

		}

		notificationManager.notify(NOTIFICATION_DEFAULT, builder.getNotification());
	}

	/**
	 * The request code is the text's hash, so pending intents differing only in their text extra
	 * stay distinct; with flags 0 an existing match keeps its original extras.
	 */
	PendingIntent getDialogPendingIntent(String dialogText) {
		return PendingIntent.getActivity(this, dialogText.hashCode(), new Intent(
				ACTION_DIALOG).putExtra(Intent.EXTRA_TEXT, dialogText)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("theme", mThemeId);
		outState.putBoolean("titlesHidden", mTitlesHidden);
		new DataContainer(MainActivity.this).saveInt("mThemeId", mThemeId);
	}

	@Override
	public void onItemSelected(int category, int position) {
		// If we can't find the ContentFragment, launch a new activity
		if (!mDualFragments) {
			Intent intent = new Intent(this, ContentActivity.class);
			intent.putExtra("category", category);
			intent.putExtra("position", position);
			// Provide the theme we are using
			intent.putExtra("theme", mThemeId);
			startActivity(intent);
		} else {
			ContentFragment frag = (ContentFragment) getFragmentManager()
					.findFragmentById(R.id.content_frag);
			frag.updateContentAndRecycleBitmap(category, position);
		}
	}

/**
 * The ActionBar.TabListener callbacks are empty, so tab changes have no effect on this activity.
 */
@Override
public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	
}

@Override
public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
}

@Override
public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
}
public View getContainer() {
	return container;
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK
            && new DataContainer(this).getBool("isDocOpen")) {
		int cat = new DataContainer(this).getInt("cat");
		int pos = new DataContainer(this).getInt("pos");
		 container = (View) findViewById(9009);
		
			if (cat == 1 && pos == 0){
				new Offer().load(this, container, cat, pos, true, "", false);
			}
			if (cat == 1 && pos == 1){
				new Proforma().load(this, container, cat, pos, true, "", false);
			} 
			if (cat == 1 && pos == 2){
				new Invoice().load(this, container, cat, pos, true, "", false);
			} 
			
            return true;
	}
	else{
		return super.onKeyDown(keyCode, event);
	}
	
 
}

/**
 * Builds the add-partner dialog with clear, lookup and add buttons, shows it, configures the
 * tax-number field, then requests f=9 to prefill the partner code. Every server request sends the
 * licence, "pe", username and password from preferences as query parameters.
 */
public void dodajPartnerja(final Context con) {
	app_preferences = con.getSharedPreferences("app_preferences",
			Soltetor_2.MODE_PRIVATE);
	final String Str_user = app_preferences
			.getString("username", "0");
	final String Str_pass = app_preferences
			.getString("password", "0");
	final String pe_ = app_preferences.getString(
			"pe", "00");
	final Dialog dialog = new Dialog(this);
	dialog.setContentView(R.layout.add_partner);
	// setup a dialog window
	dialog.setTitle(con.getResources().getString(R.string.addPartner));

	Button btn_pocistiPolja = (Button) 
			dialog.findViewById(R.id.btn_pocistiPolja);
	btn_pocistiPolja.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText et_naziPP = (EditText) dialog
					.findViewById(R.id.et_naziPP);
			EditText et_nazi2PP = (EditText) dialog
					.findViewById(R.id.et_nazi2PP);
			EditText et_naslovPP = (EditText) dialog
					.findViewById(R.id.et_naslovPP);
			EditText et_postnaStPP = (EditText) dialog
					.findViewById(R.id.et_postnaStPP);
			EditText et_postaPP = (EditText) dialog
					.findViewById(R.id.et_postaPP);
			EditText et_davcnaPP = (EditText) dialog
					.findViewById(R.id.et_davcnaPP);
			CheckBox cb_zavezanecPP = (CheckBox) dialog
					.findViewById(R.id.cb_zavezanecPP);
			EditText et_iban = (EditText) dialog
					.findViewById(R.id.et_iban);
			EditText et_banka = (EditText) dialog
					.findViewById(R.id.et_banka);
			EditText et_bic = (EditText) dialog
					.findViewById(R.id.et_bic);
			EditText et_sifraDrzave = (EditText) dialog
					.findViewById(R.id.et_sifraDrzave);

			EditText et_datumOdprtja = (EditText) dialog
					.findViewById(R.id.et_datumOdprtja);

			CheckBox cb_eracun = (CheckBox) dialog
					.findViewById(R.id.cb_eracun);
			CheckBox cb_status = (CheckBox) dialog
					.findViewById(R.id.cb_status);

			// Clearing resets the tax field to "SI" with the cursor after it (index 2) and
			// unchecks all three checkboxes.
			et_naziPP.setText("");
			et_nazi2PP.setText("");
			et_naslovPP.setText("");
			et_postnaStPP.setText("");
			et_postaPP.setText("");
			et_davcnaPP.setText("SI");
			et_iban.setText("");
			et_banka.setText("");
			et_bic.setText("");
			et_sifraDrzave.setText("");
			et_datumOdprtja.setText("");
			et_davcnaPP.setSelection(2);
			cb_zavezanecPP.setChecked(false);
			cb_eracun.setChecked(false);
			cb_status.setChecked(false);
			et_davcnaPP.requestFocus();
			
			
		}
	});
	
	Button btn_iskanjePartnerja = (Button) 
			dialog.findViewById(R.id.btn_iskanjePartnerja);
	btn_iskanjePartnerja.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final EditText et_naziPP = (EditText) dialog
					.findViewById(R.id.et_naziPP);
			EditText et_nazi2PP = (EditText) dialog
					.findViewById(R.id.et_nazi2PP);
			final EditText et_naslovPP = (EditText) dialog
					.findViewById(R.id.et_naslovPP);
			final EditText et_postnaStPP = (EditText) dialog
					.findViewById(R.id.et_postnaStPP);
			final EditText et_postaPP = (EditText) dialog
					.findViewById(R.id.et_postaPP);
			final EditText et_davcnaPP = (EditText) dialog
					.findViewById(R.id.et_davcnaPP);
			final CheckBox cb_zavezanecPP = (CheckBox) dialog
					.findViewById(R.id.cb_zavezanecPP);
			final EditText et_iban = (EditText) dialog
					.findViewById(R.id.et_iban);
			final EditText et_banka = (EditText) dialog
					.findViewById(R.id.et_banka);

			final EditText et_datumOdprtja = (EditText) dialog
					.findViewById(R.id.et_datumOdprtja);

			final CheckBox cb_eracun = (CheckBox) dialog
					.findViewById(R.id.cb_eracun);
			final CheckBox cb_status = (CheckBox) dialog
					.findViewById(R.id.cb_status);

			String iskalniNiz = "";
			String davcna = et_davcnaPP.getText().toString();
			String naziv = et_naziPP.getText().toString();
			 // The name is the search key when the tax field is empty or only "SI", otherwise the
			 // tax number. "SI12345678" searches by number, while "SI" with name "Foo" searches
			 // "Foo". Both empty ends with a toast and the progress dialog dismissed.
			 if (davcna.equalsIgnoreCase("SI") || davcna.equalsIgnoreCase(""))
				 iskalniNiz = naziv;
			 else iskalniNiz = davcna;
			 
			 final ProgressDialog pd = ProgressDialog.show(con,
						"",
						"Pridobivanje podatkov, prosimo počakajte...",
						true);
			 pd.show();
			 
			 if (!iskalniNiz.equalsIgnoreCase("SI") && !iskalniNiz.equals("")){
				 
				 new Asyncer() {
					 
						@Override
						public void onPostExecute(String result) {
							try {
							// IsciResult.anyType is an object for one match and an array for
							// several. getJSONObject fails on the array, and the catch below
							// builds a chooser.
							JSONObject jObject = new JSONObject(result);
							JSONObject jObject2 = jObject
									.getJSONObject("IsciResult");
							try{
							JSONObject jObject3 = jObject2
									.getJSONObject("anyType");
							JSONObject jObject4 = jObject3
									.getJSONObject("enc_value");
							
							if (Html.fromHtml(
									jObject4
											.getString("xmlZavezanecZaDDV"))
									.toString().contains("false"))
								cb_zavezanecPP.setChecked(false);
							else
								cb_zavezanecPP.setChecked(true);

							et_naziPP
									.setText(Html.fromHtml(
											jObject4
													.getString("xmlNaziv"))
											.toString().trim());

							
							// xmlNaslov is split at the comma into street and place. For "Main St
							// 1, 1000 Town Name" the part after the comma, " 1000 Town Name",
							// splits on spaces into "", "1000", "Town", "Name". Index 1 is the
							// postal code, because the leading space yields an empty first
							// element.
							et_postnaStPP
									.setText(Html.fromHtml(jObject4
											.getString("xmlNaslov")
											.split(",")[1].split(" ")[1]
											.toString().trim()));

							String kraj="";
							// Joins up to four words after the postal code from the trimmed place
							// text, stopping at the first missing index. "1000 Town Name" gives
							// "Town Name".
							for (int i=1;i<5;i++){
								try {
								    kraj += " " + jObject4
											.getString("xmlNaslov")
											.split(",")[1].trim().split(" ")[i];
								} catch (Exception h) {
								    break;
								}
								
							}
							et_postaPP
									.setText(kraj.trim());
							

							et_naslovPP.setText(Html.fromHtml(jObject4
									.getString("xmlNaslov").split(",")[0]
									.toString().trim()));
							et_davcnaPP
									.setText(Html
											.fromHtml(
													jObject4
															.getString("xmlDavcnaStevilka")
															.toString().trim()));

							try {
								JSONObject IBAN = jObject4
										.getJSONObject("xmlTransakcijskiRacuni")
										.getJSONObject("anyType")
										.getJSONObject("enc_value");
								// The account field is the literal prefix "SI56" followed by
								// xmlTRR with dashes removed.
								et_iban.setText(Html.fromHtml(
										"SI56"
												+ IBAN.getString("xmlTRR")
														.toString().trim()
														.replace("-", "")));
								et_banka.setText(Html
										.fromHtml((""+(IBAN
												.getString("xmlImeBanke")).toString().trim().replace("-", ""))).toString().toUpperCase());

								// The opening date arrives as YYYY-MM-DDThh:mm:ss. The text before
								// "T" is split on dashes and reassembled as DD.MM.YYYY.
								et_datumOdprtja.setText(Html
										.fromHtml((IBAN
												.getString("xmlDatumOdprtja"))
												.toString()
												.trim()
												.toString()
												.split("T")[0]
												.split("-")[2]
												+ "."
												+ (IBAN.getString("xmlDatumOdprtja"))
														.toString()
														.trim()
														.toString()
														.split("T")[0]
														.split("-")[1]
												+ "."
												+ (IBAN.getString("xmlDatumOdprtja"))
														.toString()
														.trim()
														.toString()
														.split("T")[0]
														.split("-")[0]));

								// Both bank flags are checked when an account block exists; a
								// JSONException (no account) unchecks them.
								cb_eracun.setChecked(true);
								cb_status.setChecked(true);

							} catch (JSONException r) {
								cb_eracun.setChecked(false);
								cb_status.setChecked(false);
							}
							
							
						}  catch (Exception ppppp) {

								// Several matches: the chooser lists xmlNaziv for each entry.
								// Picking one fills the fields exactly as the single-match path
								// does, then closes the chooser.
								final JSONArray jArr = jObject2
										.getJSONArray("anyType");
								CharSequence[] items = new String[jArr.length()];

								for (int i = 0; i < jArr.length(); i++) {

									items[i] = jArr.getJSONObject(i)
											.getJSONObject("enc_value")
											.getString("xmlNaziv");
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(
										con);
								builder.setTitle(con.getResources().getString(R.string.izbiraPodjetja));
								builder.setCancelable(true);
								builder.setSingleChoiceItems(
										items,
										-1,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													if (Html.fromHtml(
															jArr.getJSONObject(
																	which)
																	.getJSONObject(
																			"enc_value")
																	.getString(
																			"xmlZavezanecZaDDV"))
															.toString()
															.contains(
																	"false"))
														cb_zavezanecPP
																.setChecked(false);
													else
														cb_zavezanecPP
																.setChecked(true);

													et_naziPP
															.setText(jArr
																	.getJSONObject(
																			which)
																	.getJSONObject(
																			"enc_value")
																	.getString(
																			"xmlNaziv")
																	.toString()
																	.trim());

													

													et_postnaStPP
															.setText(Html
																	.fromHtml(jArr
																			.getJSONObject(
																					which)
																			.getJSONObject(
																					"enc_value")
																			.getString(
																					"xmlNaslov")
																			.split(",")[1]
																			.split(" ")[1]
																			.toString()
																			.trim()));

													String kraj="";
													for (int i=1;i<5;i++){
														try {
														    kraj += " " + jArr
																	.getJSONObject(
																			which)
																	.getJSONObject(
																			"enc_value")
																	.getString(
																			"xmlNaslov")
																	.split(",")[1].trim().split(" ")[i];
														} catch (Exception h) {
														    break;
														}
														
													}
													et_postaPP
															.setText(kraj
																	.toString()
																	.trim());
													

													et_naslovPP
															.setText(Html
																	.fromHtml(jArr
																			.getJSONObject(
																					which)
																			.getJSONObject(
																					"enc_value")
																			.getString(
																					"xmlNaslov")
																			.split(",")[0]
																			.toString()
																			.trim()));
													et_davcnaPP
															.setText(Html
																	.fromHtml(jArr
																			.getJSONObject(
																					which)
																			.getJSONObject(
																					"enc_value")
																			.getString(
																					"xmlDavcnaStevilka")
																			.toString()
																			.trim()));
													
													try {
														JSONObject IBAN = jArr
																.getJSONObject(
																		which)
																.getJSONObject(
																		"enc_value")
																.getJSONObject(
																		"xmlTransakcijskiRacuni")
																.getJSONObject(
																		"anyType")
																.getJSONObject(
																		"enc_value");
														et_iban.setText(Html.fromHtml(
																"SI56"
																		+ IBAN.getString(
																				"xmlTRR")
																				.toString().trim().replace("-", "")));
														et_banka.setText(Html
																.fromHtml((""+(IBAN
																		.getString("xmlImeBanke")).toString().trim().replace("-", ""))).toString().toUpperCase());
														
														et_datumOdprtja
																.setText(Html
																		.fromHtml((IBAN
																				.getString("xmlDatumOdprtja"))
																				.toString()
																				.trim()
																				.toString()
																				.split("T")[0]
																				.split("-")[2]
																				+ "."
																				+ (IBAN.getString("xmlDatumOdprtja"))
																						.toString()
																						.trim()
																						.toString()
																						.split("T")[0]
																						.split("-")[1]
																				+ "."
																				+ (IBAN.getString("xmlDatumOdprtja"))
																						.toString()
																						.trim()
																						.toString()
																						.split("T")[0]
																						.split("-")[0]));

														cb_eracun
																.setChecked(true);
														cb_status
																.setChecked(true);
														

													} catch (JSONException r) {
														cb_eracun
																.setChecked(false);
														cb_status
																.setChecked(false);
													}
												
									
												
													Toast.makeText(con, "Podatki so pridobljeni.", Toast.LENGTH_SHORT).show();
													alertDialog.dismiss();
													
												} catch (Exception e) {
													Toast.makeText(
															con,
															"Napaka: "
																	+ e.toString(),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
								// The chooser is kept in the activity's alertDialog field, the
								// same field alarm() uses, so the item handler can dismiss it.
								alertDialog = builder.create();
								alertDialog.show();
								
								

							}
							}catch (Exception j){
								// Reached when the response is not JSON or IsciResult holds
								// neither shape; the user is asked to search by tax number
								// instead.
								Toast.makeText(con, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
								
							}
									
							try {
								InputMethodManager imm = (InputMethodManager) con
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
										0);
							} catch (Exception j) {
								Toast.makeText(
										con,
										"Podatki niso na voljo! Poskusite z vnosom davčne številke!",
										Toast.LENGTH_SHORT).show();
								System.out.println("JSON PARTNERJI: ERR: "
										+ j.toString());
							}
							// Reached after either parse outcome, since the parsing failures are
							// caught above.
							pd.dismiss();
							
						}
					}.execute(con.getResources().getString(R.string.URLPodatkiZaPartnerje2)+ Uri.encode(iskalniNiz));
			}
			 else{
				 pd.dismiss();
				 Toast.makeText(con, "Najprej vpišite davčno številko ali naziv!", Toast.LENGTH_SHORT).show();
			 }
		}
	});

	//dodajanje poslovnega subjekta

	Button dialogButton = (Button) dialog
			.findViewById(R.id.btn_dodajPartnerja);
	// Reads all fields, then sends two independent requests: f=10 with the partner data and f=12
	// with the bank data. Each reports its own toast and treats the response "1" as success,
	// dismissing the dialog. Each also writes the code read at click time back into the code
	// field.
	dialogButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText et_sifraPP = (EditText) dialog
					.findViewById(R.id.et_sifraPP);
			EditText et_naziPP = (EditText) dialog
					.findViewById(R.id.et_naziPP);
			EditText et_nazi2PP = (EditText) dialog
					.findViewById(R.id.et_nazi2PP);
			EditText et_naslovPP = (EditText) dialog
					.findViewById(R.id.et_naslovPP);
			EditText et_postnaStPP = (EditText) dialog
					.findViewById(R.id.et_postnaStPP);
			EditText et_postaPP = (EditText) dialog
					.findViewById(R.id.et_postaPP);
			EditText et_davcnaPP = (EditText) dialog
					.findViewById(R.id.et_davcnaPP);
			CheckBox cb_zavezanecPP = (CheckBox) dialog
					.findViewById(R.id.cb_zavezanecPP);
			EditText et_iban = (EditText) dialog
					.findViewById(R.id.et_iban);
			EditText et_banka = (EditText) dialog
					.findViewById(R.id.et_banka);

			EditText et_datumOdprtja = (EditText) dialog
					.findViewById(R.id.et_datumOdprtja);
			EditText et_bic = (EditText) dialog
					.findViewById(R.id.et_bic);
			EditText et_sifraDrzave = (EditText) dialog
					.findViewById(R.id.et_sifraDrzave);

			final String sifraPP = et_sifraPP.getText().toString();
			final String naziPP = et_naziPP.getText().toString();
			final String nazi2PP = et_nazi2PP.getText().toString();
			final String naslovPP = et_naslovPP.getText().toString();
			final String postnaStPP = et_postnaStPP.getText()
					.toString();
			final String postaPP = et_postaPP.getText().toString();
			final String davcnaPP = et_davcnaPP.getText().toString();
			final String iban = et_iban.getText().toString();
			final String banka = et_banka.getText().toString();
			final String datumOdprtja = et_datumOdprtja.getText()
					.toString();
			final String bic = et_bic.getText().toString();
			
			// Checkbox states are sent as "da" or "ne".
			String zavezanecPP = "";
			if (cb_zavezanecPP.isChecked())
				zavezanecPP = "da";
			else
				zavezanecPP = "ne";
			final String zavezanecPP_ = zavezanecPP;

			String url_insert = "&part_sifr=" + Uri.encode(sifraPP)
					+ "&part_nazi_1=" + Uri.encode(naziPP) + "&part_nazi_2="
					+ Uri.encode(nazi2PP) + "&part_nasl=" + Uri.encode(naslovPP)
					+ "&part_ptts=" + Uri.encode(postnaStPP) + "&part_ptti="
					+ Uri.encode(postaPP) + "&part_idddv=" + Uri.encode(davcnaPP)
					+ "&part_ddvz=" + Uri.encode(zavezanecPP);
			url_insert = url_insert.replace(" ", "%20");
			
			new Asyncer() {
				
				@Override
				public void onPostExecute(String result) {
					EditText et_sifraPP = (EditText) dialog
							.findViewById(R.id.et_sifraPP);
					et_sifraPP.setText(sifraPP);
					
					if (result.equalsIgnoreCase("1")) {
						Toast.makeText(con, "Poslovni partner je dodan!",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();

						String partner = "";
						partner += naziPP;
						partner += "<br />" + nazi2PP;
						partner += "<br />" + naslovPP;
						partner += "<br />"
								+ postnaStPP;
						partner += " " + postaPP;
						partner += "<br />"
								+ con.getResources().getString(
										R.string.idddvDolgi)
								+ " " + davcnaPP;
						partner += "<br />"
								+ con.getResources().getString(
										R.string.itemID)
								+ " " + sifraPP;
						partner += "<br />"
								+ con.getResources().getString(
										R.string.taxObligation2)
								+ " " + zavezanecPP_;
						
					} else {
						Toast.makeText(con,
								"NAPAKA: poslovni partner NI dodan!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(con.getResources().getString(R.string.URLbinkaso)
					+ "?f=10"
					+ "&licenceID="
					+ Uri.encode(app_preferences.getString("licence", ""))
					+ "&pe="
					+ Uri.encode(pe_)
					+ "&UserName="
					+ Uri.encode(Str_user)
					+ "&Password="
					+ Uri.encode(Str_pass)
					+ url_insert);

//PRISTAN NA BANČNI PODATKI SUBJEKTA
			CheckBox cb_eracun = (CheckBox) dialog
					.findViewById(R.id.cb_eracun);
			CheckBox cb_status = (CheckBox) dialog
					.findViewById(R.id.cb_status);

			String eracun = "";
			if (cb_eracun.isChecked())
				eracun = "da";
			else
				eracun = "ne";

			String status = "";
			if (cb_status.isChecked())
				status = "da";
			else
				status = "ne";

			String url_insert2 = "&sifr=" + Uri.encode(sifraPP) + "&naziv="
					+ Uri.encode(banka) + "&iban=" + Uri.encode(iban)
					+ "&bic=" + Uri.encode(bic) + "&drzava="
					+ Uri.encode(et_sifraDrzave.getText().toString()) + "&od="
					+ Uri.encode(datumOdprtja) + "&do=NULL" + "&eracun="
					+ Uri.encode(eracun) + "&part_idddv="
					+ Uri.encode(davcnaPP) + "&status=" + Uri.encode(status);
			url_insert2 = url_insert2.replace(" ", "%20");
			new Asyncer() {
				
				@Override
				public void onPostExecute(String result) {
					EditText et_sifraPP = (EditText) dialog
							.findViewById(R.id.et_sifraPP);
					et_sifraPP.setText(sifraPP);

					if (result.equalsIgnoreCase("1")) {
						Toast.makeText(con,
								"Bančni podatki partnerja so dodani!",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						Toast.makeText(
								con,
								"NAPAKA: bančni podatki poslovnega partnerja NISO dodani!",
								Toast.LENGTH_SHORT).show();
					}
					
				}
			}.execute(con.getResources().getString(R.string.URLbinkaso)
					+ "?f=12"
					+ "&licenceID="
					+ Uri.encode(app_preferences.getString("licence", ""))
					+ "&pe="
					+ Uri.encode(pe_)
					+ "&UserName="
					+ Uri.encode(Str_user)
					+ "&Password="
					+ Uri.encode(Str_pass) + url_insert2);
		}
	});
	// Shown before the tax-field listeners are attached. The window keeps the keyboard visible and
	// resizes around it.
	dialog.show();
	dialog.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	final EditText et_davcnaPP = (EditText) dialog
			.findViewById(R.id.et_davcnaPP);
	// Every tap on the tax field replaces its content with "SI" and places the cursor after it,
	// discarding what was typed.
	et_davcnaPP.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			et_davcnaPP.setText("SI");
			et_davcnaPP.setSelection(2);
		}
	});
	et_davcnaPP.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text containing "SI" is limited to 10 characters, enough for "SI" plus eight digits;
			// any other text may reach 20.
			if (s.toString().contains("SI")) {
				et_davcnaPP
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								10) });
			} else {
				et_davcnaPP
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								20) });
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	});
	
	// Runs when the dialog opens: the raw f=9 response is put into the partner-code field, and the
	// add button later sends that code.
	new Asyncer() {
		@Override
		public void onPostExecute(String result) {
			EditText et_sifraPP = (EditText) dialog
					.findViewById(R.id.et_sifraPP);
			et_sifraPP.setText(result);

		}
	}.execute(con.getResources().getString(R.string.URLbinkaso)
			+ "?f=9" + "&licenceID="
			+ Uri.encode(app_preferences.getString("licence", "")) + "&pe="
			+ Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password="
			+ Uri.encode(Str_pass));
	
}

}
