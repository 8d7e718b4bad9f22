/*
 * Shows a scrollable list of document rows passed in through the launching Intent, keeps only rows
 * whose prog_pe matches the stored pe value, and opens a document view when a row is tapped.
 * onCreate forces the sl locale, builds the list via loadList, then titles and colours the action
 * bar from the stored company, PE and theme settings; onResume reapplies the locale. The
 * highlighted row carries the marker id 9876, and the previous holder is reset and re-tagged 6789.
 * The tap handler and the initial selection share this scheme. Settings are read both from
 * SharedPreferences and from DataContainer.
 */
package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class DocumentActivity extends Activity {
	/**
	 * One entry per incoming row, in Intent order, each a list of cell strings aligned by position
	 * with fields.
	 */
	private ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
	/**
	 * Column names; a column's position in this list is the index used to read that column from
	 * every row in data.
	 */
	private ArrayList<String> fields;
	private static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;
	private Intent intent;
	private ArrayList<String> companys = new ArrayList<String>();

	@Override
	protected void onResume() {
		// Set the locale correctly before showing activity
		try {
			// Reapplied on every resume, not only in onCreate, so resources keep resolving with
			// the sl locale each time the activity comes back. A failure only shows the
			// errOblikaStevil toast, and the activity still resumes.
			Locale locale = new Locale("sl");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

		} catch (Exception ee) {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.errOblikaStevil), Toast.LENGTH_SHORT)
					.show();
		}

		super.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_activity);

		// Set the locale correctly before showing activity
		try {
			// Applied before loadList and the action bar setup, so the resource strings looked up
			// there use the sl locale.
			Locale locale = new Locale("sl");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

		} catch (Exception ee) {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.errOblikaStevil), Toast.LENGTH_SHORT)
					.show();
		}

		final LinearLayout layout = (LinearLayout) findViewById(R.id.linearOverall);

		loadList();

		// Take stored variables for later use
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		// When nothing was stored, PE shows as 00 and the company part of the title is empty.
		String SavedPE = app_preferences.getString("pe", "00");
		String SavedCOMP = app_preferences.getString("selComp", "");

		android.app.ActionBar bar = getActionBar();

		// The title reads as the actionBarDocViewer string, a dash, the stored company, then the
		// PE in brackets.
		bar.setTitle(getResources().getString(R.string.actionBarDocViewer)
				+ " - " + SavedCOMP + " (PE " + SavedPE + ")");

		// Display title and logo
		bar.setDisplayShowTitleEnabled(true);
		
		String naziv = app_preferences.getString("selComp", "");
		// Keeps only the text after the first '|', trimmed: '42 | Name' gives 'Name'. With no '|',
		// indexOf returns -1, so the +1 starts at 0 and the whole string is kept.
		bar.setSubtitle(naziv.substring(naziv.indexOf("|")+1).trim());
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);

		// Hide keyboard on startup
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Change title color inside ActionBar
		int mThemeId = new DataContainer(this).getInt("mThemeId");
		setTheme(mThemeId);
		// The title view is looked up by the framework's internal id name. The colour calls below
		// run only when that lookup finds a view.
		final int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");

		TextView actionBarTextView = (TextView) findViewById(actionBarTitleId);

		/* Custom ActionBar background + title color */
		if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
			setTheme(mThemeId);
			super.setTheme(mThemeId);

			bar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#000000")));
			if (actionBarTextView != null)
				actionBarTextView.setTextColor(Color.WHITE);
		} else {
			setTheme(mThemeId);
			super.setTheme(mThemeId);
			bar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#FFFFFF")));
			if (actionBarTextView != null)
				actionBarTextView.setTextColor(Color.BLACK);

		}

		Button BTN_cancel = (Button) findViewById(R.id.BTN_cancel);
		BTN_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();

			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void finishMe() {
		finish();
	}

	/* Start method loadList */
	private void loadList() {

		// Reads the rows, the fields list, the selected index and dataSize from the Intent. It
		// builds one clickable TableRow plus a 1-pixel separator for each row whose PE matches the
		// stored pe, and puts them all in a vertical layout inside a ScrollView.
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View overviewView = inflater.inflate(R.layout.list_overview, null);

		final LinearLayout view = (LinearLayout) overviewView.findViewById(R.id.titleContainer);


		intent = getIntent();
		intent.getStringArrayListExtra("captions");

		// Columns are located by name in this list, so prog_vrsta, prog_pe, prog_stdo and
		// prog_nazi_1 must be present; a missing name gives index -1 and the get on the row
		// throws.
		fields = intent.getStringArrayListExtra("fields");

		// get the selected position in order to select correct address for
		// showing on detail screen
		final int getSelected = intent.getIntExtra("selected", 0);
		// stevilo dobljenih zapisov
		final int dataSize = intent.getIntExtra("dataSize", 0);

		final int mThemeId = new DataContainer(this).getInt("mThemeId");
		setTheme(mThemeId);
		super.setTheme(mThemeId);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: lp gives full-width 1-pixel separator rows,
		// and lp2 gives full-width rows sized to their content.
		LinearLayout.LayoutParams lp = new TableRow.LayoutParams(-1, 1);

		LinearLayout.LayoutParams lp2 = new TableRow.LayoutParams(-1, -2);

		LinearLayout.LayoutParams lp3 = new TableRow.LayoutParams(-2, -2);

		// A fixed 50 by 1 pixel size, applied to the title container that hosts the scroll view.
		LinearLayout.LayoutParams lpTest = new TableRow.LayoutParams(50, 1);

		view.setLayoutParams(lpTest);

		final ScrollView sv = new ScrollView(this);
		view.addView(sv);

		view.setClickable(true);

		final LinearLayout lin = new LinearLayout(this);
		lin.setLayoutParams(lp2);
		lin.setOrientation(LinearLayout.VERTICAL);

		// The PE value that each row's prog_pe is compared against.
		String trenPE = new DataContainer(this).getString("pe");
		
		int stZaporednih = 0; // vrstica znotraj zapisov za določeno PE
		String tipGet = new DataContainer(this).getString("currentType");
		if (tipGet.equalsIgnoreCase("Offer") || tipGet.equalsIgnoreCase("Proforma")) {
			
		}
		for (int i = 0; i < dataSize; i++) {
			// Every data_i extra is appended whether or not it passes the PE filter, so
			// data.get(i) and the index captured for the click stay aligned with i.
			data.add(intent.getStringArrayListExtra("data_" + i));

			// samo za uporabo v onclick delu klica pregleda dokumenta
			final int ii = i;
			
			String type = data.get(i)
					.get(fields.indexOf("prog_vrsta")).trim().toString();
			System.out.println("trenPE = " + trenPE + ", type=" + type + ", prog_pe=" + data.get(i)
					.get(fields.indexOf("prog_pe")) );
			// prog_pe is HTML-decoded before the case-insensitive comparison, so a cell carrying
			// entities or tags is compared by its visible text.
			String trenPE_tmp = Html.fromHtml(data.get(i)
					.get(fields.indexOf("prog_pe"))).toString();
			
			if (trenPE.equalsIgnoreCase(trenPE_tmp) ) {

			final String id = data.get(i)
					.get(fields.indexOf("prog_stdo")).trim().toString();
			final String name = data.get(i)
					.get(fields.indexOf("prog_nazi_1")).trim().toString();
			companys.add(name);

			final TableRow tr = new TableRow(this);

			tr.setClickable(true);
			tr.setFocusable(true);
			tr.setPadding(10, 10, 10, 10);
			tr.setLayoutParams(lp2);
			
			final TextView item = new TextView(this);
			if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
				item.setTextColor(getResources().getColor(R.color.text_color_light));
			} else {
				item.setTextColor(getResources().getColor(R.color.text_color_dark));
			}
			
			
			// Two-line label: type and id, a break, then the name. The cells are rendered as HTML,
			// so fromHtml turns the <br /> into a line break.
			item.setText(Html.fromHtml(type + " " + id + "<br />" + name));
			tr.addView(item);
			lin.addView(tr);

			if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
				// The background is chosen by theme here; a selected row later gets
				// sel_table_shape instead.
				tr.setBackgroundResource(R.layout.background);
			} else {
				tr.setBackgroundResource(R.layout.background_light);
			}

			tr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The previously highlighted row is the one holding marker id 9876. It
						// gets its theme background back and is re-tagged 6789, so only one row
						// keeps 9876. When no row is found, the null lookup throws and the empty
						// catch moves on.
						TableRow trPrev = (TableRow) findViewById(9876);

						if (new DataContainer(DocumentActivity.this).getInt("mThemeId") == R.style.AppTheme_Dark) {
							trPrev.setBackgroundResource(R.layout.background);
						} else {
							trPrev.setBackgroundResource(R.layout.background_light);
						}

						trPrev.setId(6789);
					} catch (Exception ee) {
					}

					tr.setBackgroundResource(R.layout.sel_table_shape);

					// Marks this row as the current selection for the next tap.
					tr.setId(9876);
					item.setId(1111);


					Document doc = new Document();
					
					final int mThemeId = new DataContainer(DocumentActivity.this).getInt("mThemeId");
					setTheme(mThemeId);
					// ii indexes the full data list, so Document receives every row together with
					// the position of the tapped one.
					doc.fillDocument(inflater.inflate(R.layout.document, null), DocumentActivity.this,
							intent, 0, 0, data, fields, ii);
				}
			});

			TableRow trSep = new TableRow(this);
			trSep.setLayoutParams(lp);
			lin.addView(trSep);

			// The selected extra, 0 by default, is compared with the unfiltered index i, and only
			// rows passing the PE filter reach this test. So a selected index that points at a
			// filtered-out row highlights nothing.
			if (i == getSelected) {
				try {
					TableRow trPrev = (TableRow) findViewById(9876);

					if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
						trPrev.setBackgroundResource(R.layout.background);
					} else {
						trPrev.setBackgroundResource(R.layout.background_light);
					}

					trPrev.setId(6789);
				} catch (Exception ee) {
				}

				tr.setBackgroundResource(R.layout.sel_table_shape);

				tr.setId(9876);
			}
			}
			++stZaporednih;

		}
		// end for loop over ArrayList data

		sv.addView(lin);
		
		// The wrapper, the container and the scroll view take their colours from the same stored
		// theme id as the rows.
		if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
			overviewView
					.setBackgroundResource(R.color.actionbar_background_dark);
		} else {
			overviewView
					.setBackgroundResource(R.color.actionbar_background_light);
		}

		if (new DataContainer(DocumentActivity.this).getInt("mThemeId") == R.style.AppTheme_Dark) {
			view.setBackgroundColor(Color.DKGRAY);
			sv.setBackgroundColor(getResources().getColor(R.color.tableBackgroundDark));

		} else {
			view.setBackgroundColor(Color.LTGRAY);
			sv.setBackgroundColor(getResources().getColor(R.color.tableBackgroundLight));

		}
	}
	/* End method loadList */
}
