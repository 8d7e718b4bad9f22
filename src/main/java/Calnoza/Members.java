/*
 * Shows a paged, optionally filtered table of member records fetched from a remote service, and
 * opens an edit screen when a row is tapped. generateGrid is the entry point: it clears any
 * earlier tables from the given container, stores the current type and menu title in preferences,
 * then calls getData and attaches the scroll listener from onBottomReached. getData builds the
 * query URL from the offset vrstice_zacetek and the page size st_vrstic, downloads through
 * Asyncer, appends the parsed rows to memberData and has addDataToList rebuild the whole table.
 * Reaching the bottom of the scroll view advances the offset and calls getData again, and
 * loadingPage blocks another scroll-triggered load until the previous response arrives.
 */
package Calnoza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ralmeto.nan.Asyncer;
import ralmeto.nan.DataContainer;
import ralmeto.nan.MenuGenerator;
import ralmeto.nan.Parser;
import ralmeto.nan.R;

/**
 * An Activity whose onCreate only sets the content layout; the grid methods work on the Context
 * and container view passed to generateGrid, not on this activity's own views.
 */
public class Members extends Activity {
	View container;
	private static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;

	private String Str_user, Str_pass, businessUnit;
	private ProgressDialog p_dialog;

	private String textColor = "#000000";

	private int autoCompleteSTrows=0, numDocuments = 0;
	private ArrayList<String> fields = new ArrayList<String>();
	/**
	 * Column captions and column names parsed from the response; memberFields.indexOf(name) gives
	 * the position of that column's value inside each row of memberData.
	 */
	private ArrayList<String> memberCaptions = new ArrayList<String>();
	private ArrayList<String> memberFields = new ArrayList<String>();

	/**
	 * One inner list per member, with values in memberFields order. Each page's rows are appended,
	 * so the list holds every page loaded so far.
	 */
	private ArrayList<ArrayList<String>> memberData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleIDs = new ArrayList<String>();
	private ArrayList<String> articleIDsExtended = new ArrayList<String>();
	private ArrayList<String> articleSuppIDs = new ArrayList<String>();
	/**
	 * Distinct surnames with <b> tags removed, handed to MenuGenerator.
	 */
	private ArrayList<String> articleTitles = new ArrayList<String>();
	private ArrayList<String> articleEANs = new ArrayList<String>();
	private int numMembers = 0;
	private Context con;
	/**
	 * Empty means no filter; any other text adds a like filter to the query in getData.
	 */
	private String autoCompSearch = "";

	/* Column names shown in the list */
	private String st1 = "web_id", st2 = "clani_ime", st3 = "clani_priimek", st4 = "clani_do", st5 = "clani_nasl";
	
	/* Limit number of query documents */
	private int st_vrstic = 20, vrstice_zacetek = 0;
	/**
	 * Set when a bottom-of-scroll load starts and cleared in onPostExecute, so repeated touch
	 * events at the bottom do not start more requests.
	 */
	private boolean loadingPage = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content);
		
	}
	
	
	public void generateGrid(Context con_, View container_, int cat, int pos,
			String autoCompSearch_) {

		con = con_;
		container = container_;
		autoCompSearch = autoCompSearch_;

		// Hides and empties the document detail row so only the member grid is shown.
		TableRow lin = (TableRow) container.findViewById(R.id.documentData);
		lin.setVisibility(View.GONE);
		lin.removeAllViews();

		LinearLayout fl = (LinearLayout) container.findViewById(R.id.header3);
		fl.removeAllViews();

		LayoutParams llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2);
		grid.setLayoutParams(llp);

		// Removes the tables left by an earlier render, found by the tags addDataToList gives the
		// outer and the inner table.
		TableLayout fg2 = (TableLayout) container
				.findViewWithTag("tableOfProformasG_");
		TableLayout fg4 = (TableLayout) container.findViewWithTag("tableOfProformasG");
		grid.removeView(fg2);
		grid.removeView(fg4);

		// ----------------------------------------------------------------------------------//
		// Current document type (root menu)
		new DataContainer(con).saveString("currentType", "clani");
		// Stores the menu title, then invalidateOptionsMenu makes the host activity rebuild its
		// options menu so the new title appears.
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("trenNazivMeni", "NOV ČLAN");
		editor.commit();
		((Activity) con).invalidateOptionsMenu();

		
		// Any exception while starting the load is shown as a long toast instead of propagating to
		// the caller.
		try {
			getData();	
			
			onBottomReached(container_);
		} catch (Exception e) {
			Toast.makeText(con, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void onBottomReached(final View container) {
		final ScrollView sv = (ScrollView) container
				.findViewById(R.id.contentScrollview);
		

		final TableLayout lin = (TableLayout) container.findViewById(R.id.header2);
		
		sv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// The bottom counts as reached only when scroll offset plus viewport height
					// equals the table height exactly, e.g. scrollY 1200 with height 800 on a 2000
					// px table.
					if (!loadingPage && sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight()) {
						loadingPage = true;

						final TableRow tr = (TableRow) container
								.findViewById(R.id.loadingRow);
						tr.setVisibility(View.VISIBLE);
						// Picks the loading text colour from the theme: the dark text colour for
						// the light theme, the light text colour otherwise.
						if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
							textColor = String.valueOf(con.getResources()
									.getString(R.color.text_color_dark));
						else
							textColor = String.valueOf(con.getResources()
									.getString(R.color.text_color_light));
						TextView tvLoad = (TextView) container
								.findViewById(R.id.textView1);
						tvLoad.setTextColor(Color.parseColor(textColor));

						@SuppressWarnings("unused")
						String currentType = new DataContainer(con)
								.getString("currentType"), currentState = new DataContainer(
								con).getBool("showTable") ? "full" : "details";

						((Activity) con).runOnUiThread(new Runnable() {
							public void run() {
								// Posting to the ScrollView runs the scroll after pending layout,
								// and scrolling to the loading row keeps it in view while the next
								// page loads.
								sv.post(new Runnable() {
									public void run() {
										sv.scrollTo(0, tr.getTop());

										// Load new set of records
											vrstice_zacetek = vrstice_zacetek
													+ st_vrstic;
										
											getData();
									}
								});
							}
						});
					}
					// Returning false leaves the touch unconsumed, so the ScrollView still scrolls
					// normally.
					return false;
			}
		});
	}
	
	
	public void getData() {

		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		businessUnit = app_preferences.getString("pe", "00");

		
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		p_dialog.show();

		

		String poizvedba;
		
		// Without search text only the paging parameters are sent. With text, the filter matches
		// it anywhere inside clani_priimek, clani_ime or clani_nasl. Apostrophes are doubled so
		// the term stays inside the quoted pattern, e.g. O'Neil becomes '%O''Neil%', and the quote
		// and percent signs are URL-encoded.
		if (autoCompSearch.equalsIgnoreCase(""))
			poizvedba = con.getResources().getString(R.string.URLgetData)
					+ "?f=1&licenceID=" + app_preferences.getString("licence", "")
					+ "&db_name=db&table=clani&min=" + vrstice_zacetek
					+ "&max=" + st_vrstic;
		else
			poizvedba = con.getResources().getString(R.string.URLgetData)
					+ "?f=1&licenceID=" + app_preferences.getString("licence", "")
					+ "&db_name=db&table=clani&min=" + vrstice_zacetek
					+ "&max=" + st_vrstic
					+ "&filter=clani_priimek like " + Uri.encode("'") + Uri.encode("%")
					+ Uri.encode(autoCompSearch.replace("'", "''")) + Uri.encode("%") + Uri.encode("'")
					+ " OR clani_ime like " + Uri.encode("'") + Uri.encode("%")
					+ Uri.encode(autoCompSearch.replace("'", "''")) + Uri.encode("%") + Uri.encode("'")
					+ " OR clani_nasl like " + Uri.encode("'") + Uri.encode("%")
					+ Uri.encode(autoCompSearch.replace("'", "''")) + Uri.encode("%") + Uri.encode("'");
		
		
		new DataContainer(con).saveString("clani", "");
		if (new DataContainer(con).getString("clani").equalsIgnoreCase("")) {
			// Get data
			new Asyncer() {
				@SuppressWarnings("unchecked")
				@Override
				public void onPostExecute(String result) {
					p_dialog.dismiss();
					loadingPage = false;
					// A response containing "error." is treated as a connection failure, and only
					// the niPovezave message is shown.
					if (result.contains("error.")) {
						Toast.makeText(con,
								con.getResources().getString(R.string.niPovezave),
								Toast.LENGTH_LONG).show();
						p_dialog.dismiss();
					}

					else if (!result.equalsIgnoreCase("null")) {
						// Removes the previous table before the menu and the rebuilt table are
						// added.
						cleanUp();

						try {
							new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 2, "");
							((TextView) container.findViewById(R.id.niPodatkov)).setVisibility(View.GONE);
						} catch (Exception e) {
						}
						
						// Keeps the raw response under "clani" in DataContainer.
						new DataContainer(con).saveString("clani", result);
						memberCaptions = new Parser().returnCaptionsJSON(result);
						memberFields = new Parser().returnFieldsJSON(result);
						// Appends this page after the earlier ones, so numMembers counts every
						// loaded row. After two pages of 20 it is 40, and addDataToList redraws
						// all 40.
						memberData.addAll(memberData.size(),new Parser().returnContentNoFilterJSON(result));
						numMembers = memberData.size();

						
				

						// Adds each surname only once, with bold tags stripped, so duplicates
						// across pages do not repeat in the menu.
						for (int i = 0; i < numMembers; i++){
							if (!articleTitles.contains(memberData.get(i).get(memberFields.indexOf("clani_priimek")).replace("<b>", "").replace("</b>", "")))
								articleTitles.add(memberData.get(i).get(memberFields.indexOf("clani_priimek")).replace("<b>", "").replace("</b>", ""));
						}
						
						

						new MenuGenerator().generateEditMenu(con, container, articleTitles, 3, 0, "");
						p_dialog.dismiss();
						
					
						try {
							addDataToList();
						} catch (Exception ee) {
							Toast.makeText(con, ee.toString(), Toast.LENGTH_LONG)
									.show();
						}

					} else {
						// A literal "null" response means no rows at this offset. The loading row
						// is hidden, and only on the first page (offset 0) is the table cleared
						// and the niPodatkov empty message shown.
						p_dialog.dismiss();
						((TableRow) container
								.findViewById(R.id.loadingRow)).setVisibility(View.GONE);
						if (vrstice_zacetek == 0) {
							cleanUp();

							try {
								new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 2, "");
								((TextView) container.findViewById(R.id.niPodatkov)).setVisibility(View.VISIBLE);
							} catch (Exception e) {
							}
						}
					}
				}

				
			}.execute(poizvedba.replace(" ", "%20"));
		} else {

			String result = new DataContainer(con).getString("clani");
			memberCaptions = new Parser().returnCaptionsJSON(result);
			memberFields = new Parser().returnFieldsJSON(result);
			memberData = new Parser().returnContentNoFilterJSON(result);
			numMembers = memberData.size();
			
			new MenuGenerator().generateEditMenu(con, container, articleTitles, 3, 0, "");
			p_dialog.dismiss();

			
			try {
				addDataToList();
			} catch (Exception e) {
			}

		}

	}

	
	/**
	 * Rebuilds the entire table from memberData on each call: a header row, then one clickable row
	 * per member, all inside a new TableLayout added to header2.
	 */
	private void addDataToList() {

		cleanUp();

		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
			textColor = String.valueOf(con.getResources().getString(
					R.color.text_color_dark));
		else
			textColor = String.valueOf(con.getResources().getString(
					R.color.text_color_light));

		int width = LayoutParams.FILL_PARENT, height = LayoutParams.WRAP_CONTENT;

		final LayoutParams llp = new TableRow.LayoutParams(width,
				height);
		int padding = 10;

		TableLayout trtmp = (TableLayout) container
				.findViewById(R.id.header2);

		trtmp.setStretchAllColumns(true);
		// generateGrid and cleanUp look up the outer and inner tables by these tags to remove them
		// before the next render.
		trtmp.setTag("tableOfProformasG_");

		TableLayout tr = new TableLayout(con);
		tr.setTag("tableOfProformasG");
		tr.setGravity(Gravity.LEFT);
		tr.setStretchAllColumns(true);

		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1);
		TableRow trHead = new TableRow(con);
		trHead.setLayoutParams(llp);
		trHead.setGravity(Gravity.CENTER);		
		trHead.setBackgroundColor(con.getResources().getColor(R.color.row_head));
		
		TextView tv1H = new TextView(con);
		listTextviews.add(tv1H);
		tv1H.setText(Html.fromHtml("<b>šifra</b>"));
		tv1H.setLayoutParams(llp);
		tv1H.setGravity(Gravity.LEFT);
		tv1H.setPadding(20,10,10,10);
		tv1H.setTextColor(Color.parseColor(textColor));
		TextView tv2H = new TextView(con);
		listTextviews.add(tv2H);
		tv2H.setText(Html.fromHtml("<b>ime</b>"));
		tv2H.setLayoutParams(llp);
		tv2H.setGravity(Gravity.LEFT);
		tv2H.setTextColor(Color.parseColor(textColor));
		tv2H.setPadding(10,10,10,10);
		TextView tv3H = new TextView(con);
		listTextviews.add(tv3H);
		tv3H.setText(Html.fromHtml("<b>priimek</b>"));
		tv3H.setLayoutParams(llp);
		tv3H.setGravity(Gravity.LEFT);
		tv3H.setTextColor(Color.parseColor(textColor));
		tv3H.setPadding(10,10,10,10);
		TextView tv4H = new TextView(con);
		listTextviews.add(tv4H);
		tv4H.setText(Html.fromHtml("<b>veljavnost članstva</b>"));
		tv4H.setLayoutParams(llp);
		tv4H.setGravity(Gravity.CENTER);
		tv4H.setTextColor(Color.parseColor(textColor));
		tv4H.setPadding(10,10,10,10);

		trHead.addView(tv1H);
		trHead.addView(tv2H);
		trHead.addView(tv3H);
		trHead.addView(tv4H);
		// The header gets row index -1, so its tag cannot clash with data rows tagged 0 upward.
		trHead.setTag("tableOfProformasG_row" + -1);
		// Header background follows the theme: the dark header drawable for the dark theme, the
		// light one otherwise.
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
			trHead.setBackgroundResource(R.layout.background_header);
		} else {
			trHead.setBackgroundResource(R.layout.background_header_light);
		}


		tr.addView(trHead);

		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		app_preferences.getString("pe", "00");
	
		// Each member is looked up by column name through memberFields.indexOf. If a column is
		// missing, indexOf returns -1 and the list get throws, which ends the build. getData's
		// handler around addDataToList then shows the exception as a toast.
		for (int i = 0; i < numMembers; i++) {

			String st5o = Html.fromHtml(
					memberData.get(i)
							.get(memberFields.indexOf(st5))
							.toString().trim()).toString();
			String st2o = Html.fromHtml(
					memberData.get(i)
							.get(memberFields.indexOf(st2))
							.toString().trim()).toString();
		
			
			
			TableRow trN = new TableRow(con);

			trN.setSelected(false);
			trN.setGravity(Gravity.CENTER);
			// Tags each row with its index so it can be told apart from the header row.
			trN.setTag("tableOfProformasG_row" + i);

			trN.setClickable(true);
			padding = 10;
			trN.setPadding(padding, 0, padding, 0);
			trN.setLayoutParams(llp);
			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
				// Alternates row backgrounds by index parity, using separate drawable pairs for
				// the dark theme and for the other themes.
				if (i % 2 == 0)
					trN.setBackgroundResource(R.layout.background);
				else
					trN.setBackgroundResource(R.layout.background_2);
			} else {
				if (i % 2 == 0)
					trN.setBackgroundResource(R.layout.background_light);
				else
					trN.setBackgroundResource(R.layout.background_2_light);
			}

			
			
			TextView tv1 = new TextView(con);
			listTextviews.add(tv1);
			tv1.setText(Html.fromHtml(memberData.get(i)
					.get(memberFields.indexOf(st1)).trim()));
			tv1.setPadding(20,10,10,10);
			tv1.setGravity(Gravity.LEFT);
			tv1.setTextColor(Color.parseColor(textColor));

			TextView tv2 = new TextView(con);
			listTextviews.add(tv2);
			tv2.setText(Html.fromHtml(
					memberData
							.get(i)
							.get(memberFields.indexOf(st2))
							.trim()));
			tv2.setGravity(Gravity.LEFT);
			tv2.setTextColor(Color.parseColor(textColor));

			TextView tv3 = new TextView(con);
			listTextviews.add(tv3);			
			tv3.setText(Html.fromHtml(memberData.get(i)
					.get(memberFields.indexOf(st3)).trim()));
			tv3.setGravity(Gravity.LEFT);
			tv3.setTextColor(Color.parseColor(textColor));
			
			TextView tv4 = new TextView(con);
			listTextviews.add(tv4);			
			tv4.setText(Html.fromHtml(memberData.get(i)
					.get(memberFields.indexOf(st4)).trim()));
			tv4.setGravity(Gravity.CENTER);
			tv4.setTextColor(Color.parseColor(textColor));	
			
			// Limit column widths on screens that are not extra large
			if ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// Caps the first three columns at 100 pixels so long values wrap instead of
				// widening the table.
				tv1.setMaxWidth(100);
				tv2.setMaxWidth(100);
				tv3.setMaxWidth(100);
			}

			trN.addView(tv1);
			trN.addView(tv2);
			trN.addView(tv3);
			trN.addView(tv4);
			

			tr.addView(trN);

			// Final copy of the loop index so the click listener opens the member that was in this
			// row.
			final int selArticle = i;
			trN.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					((Activity) con).runOnUiThread(new Runnable() {
						public void run() {
							// Opens AddMember.dodajClana with the trimmed web_id of the tapped
							// member.
							new AddMember().dodajClana(con, true, memberData.get(selArticle).get(memberFields.indexOf("web_id")).trim());
						}
					});
				}
			});
			
			TableRow trLoad = (TableRow) container
					.findViewById(R.id.loadingRow);
			// Hides the loading row once rows are being drawn, so the indicator shown by the
			// scroll listener goes away.
			trLoad.setVisibility(View.GONE);

			
		}
		// The inner table is attached only after all rows are built, in a single addView.
		trtmp.addView(tr);
	}
	
	
	private void addItemDialog(int selected, boolean fill, ArrayList<String> partnerFields_, ArrayList<String> SelPartnerData_){
		ArticlesActivity article = new ArticlesActivity();
		article.getArticles(con, container, SelPartnerData_, partnerFields_, selected, true, partnerFields_, SelPartnerData_);
	}
	
	
	/**
	 * Collects every header and cell TextView created by addDataToList, across all rebuilds.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	
	/**
	 * Empties header3 and removes the tagged tables from header2. Any exception, for example from
	 * a lookup that returns null, is swallowed, so a failed cleanup never stops the reload.
	 */
	private void cleanUp() {

		try {
			LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2);
			LinearLayout table = (LinearLayout) container.findViewById(R.id.header3);
			TableLayout layout = (TableLayout) container.findViewWithTag("tableOfProformasT");
			TableLayout fg = (TableLayout) container.findViewWithTag("tableOfProformasG_");
			TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG");
			TableRow row = (TableRow) container.findViewWithTag("tableOfProformasG_row");
			table.removeAllViews();
			grid.removeView(fg);
			grid.removeView(fg2);

			TextView tv = (TextView) container.findViewWithTag("idconttv");
			table.removeView(tv);

		} catch (Exception e) {
		}
	}
	

}
