/*
 * Shows records of the narocilo table for the selected business unit and warehouse as a paged,
 * scrollable table, and opens a detail dialog for each row. generateGrid is the entry point: it
 * clears the view areas, and getData then requests one page, appends the parsed rows to PosData
 * and calls addDataToList, which redraws the whole table from PosData. The touch listener set up
 * by onBottomReached raises the row offset and calls getData again, while the nalaganje flag
 * blocks a second load until the reply arrives. From the detail dialog, PonovniPrintInStorno
 * reloads the record and its lines for printing, and a separate delete request needs a typed
 * reason.
 */
package Soltetor;

import Calnoza.ArticlesActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ralmeto.nan.Asyncer;
import ralmeto.nan.DataContainer;
import ralmeto.nan.MenuGenerator;
import ralmeto.nan.Parser;
import ralmeto.nan.PrintingActivity;
import ralmeto.nan.R;

/**
 * The methods below work on the context and view passed to generateGrid, not on this activity's
 * own layout, so generateGrid must run before any other method that touches con or container.
 */
public class Narocila extends Activity {	
	/**
	 * Name of the SharedPreferences file that holds the licence, business unit, warehouse, year,
	 * user name and company data used to build every request.
	 */
	private static final String PREFS_NAME = "app_preferences";
	/**
	 * Reloaded from con at the start of each method that reads preferences, because con is only
	 * known once generateGrid has run.
	 */
	private SharedPreferences app_preferences;

	// FIELDS
	private Context con;
	/**
	 * Root view that holds header2, header3, the scroll view and the loading row; every
	 * findViewById and findViewWithTag call in this class searches under it.
	 */
	View container;
	/**
	 * Created fresh on each getData call and dismissed from the reply handlers, including the
	 * detail dialog's handler, which reuses whatever instance the last getData left here.
	 */
	private ProgressDialog p_dialog;
	/**
	 * Collects every header and row TextView that addDataToList creates; entries are added on each
	 * redraw and never removed.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	/**
	 * Hex colour handed to Color.parseColor; addDataToList and the scroll listener reset it from
	 * the theme resources, dark text for the light theme and light text otherwise.
	 */
	private String textColor = "#000000";
	private int autoCompleteSTrows = 0;
	private int numDocuments = 0;

	private ArrayList<String> fields = new ArrayList<String>();
	private ArrayList<String> PosCaptions = new ArrayList<String>();
	private ArrayList<String> PosFields = new ArrayList<String>();
	/**
	 * One inner list per record, with values in the same order as PosFields, so a column is read
	 * as PosData.get(row).get(PosFields.indexOf(name)). Pages are appended, so after three loaded
	 * pages it holds up to 60 records.
	 */
	private ArrayList<ArrayList<String>> PosData = new ArrayList<ArrayList<String>>();

	private ArrayList<String> articleIDs = new ArrayList<String>();
	private ArrayList<String> articleIDsExtended = new ArrayList<String>();
	private ArrayList<String> articleSuppIDs = new ArrayList<String>();
	/**
	 * Distinct customer names, with bold tags removed, taken from column naro_nazi_1 and handed to
	 * MenuGenerator to fill the edit menu.
	 */
	private ArrayList<String> articleTitles = new ArrayList<String>();
	private ArrayList<String> articleEANs = new ArrayList<String>();
	/**
	 * Number of records in PosData, and so the number of table rows addDataToList draws.
	 */
	private int numPartners = 0;
	/**
	 * Search text from generateGrid; an empty value loads the newest records for the selected
	 * year, any other value filters by document number or customer name.
	 */
	private String autoCompSearch = "";
	// ORDER FIELDS
	private String st1 = "naro_pe"; 
	/**
	 * Column names used both in the request filter and to look up values in PosData through
	 * PosFields; st1 is business unit, st2 document number, st3 warehouse and st4 customer name,
	 * as the table headers show.
	 */
	private String st2 = "naro_stdo";
	private String st3 = "naro_sklad";
	private String st4 = "naro_nazi_1";
	private String st5 = "naro_dats";
	private String st6 = "naro_datd";
	private String st7= "naro_nazi_2";
	private String st8 = "naro_nasl";
	private String st9 = "naro_ozna";
	private String st10 = "naro_idddv";
	private String st11 = "naro_referent";
	private String st12 = "naro_ptts";
	private String st13 = "naro_ptti";
	private String st14 = "naro_skup2";
	private String st15 = "naro_vpro";
	private String st16 = "naro_ddvz";
	
	// PAGING
	private int st_vrstic = 20;
	/**
	 * Row offset sent as min; each bottom-of-scroll load adds st_vrstic, so requests go out with
	 * 0, 20, 40 and so on.
	 */
	private int vrstice_zacetek = 0;
	/**
	 * Guard against overlapping page loads: set true when a bottom-of-scroll load starts and reset
	 * to false as soon as a list reply arrives, whatever its content.
	 */
	private boolean nalaganje = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only inflates the shared content layout; the table itself is built when another screen
		// calls generateGrid with its own context and container.
		setContentView(R.layout.content);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Entry point: stores con and container, empties the table areas, records the current list
	 * type and menu title, then loads the first page and installs the bottom-of-scroll listener;
	 * any exception from these two steps is shown as a toast. The cat and pos parameters are not
	 * read.
	 */
	public void generateGrid(Context con_ , View container_, int cat, int pos, String autoCompSearch_) {
		con = con_;
		container = container_;
		// A typed apostrophe becomes a hyphen so it cannot end the quoted literals that getData
		// builds into the filter; for example O'Neil is searched as O-Neil.
		autoCompSearch = autoCompSearch_.replace("'", "-");

		///////////////////////////////////////////////
		TableRow lin = (TableRow) container.findViewById(R.id.documentData); 
		// The document details row is hidden and emptied so that no data from a previously shown
		// document stays on screen above the list.
		lin.setVisibility(android.view.View.GONE);
		lin.removeAllViews();

		LinearLayout fl = (LinearLayout) container.findViewById(R.id.header3); 
		fl.removeAllViews();

		// LINEAR LAYOUT ZA TABELO
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2);
		grid.setLayoutParams(llp);

		//Remove old data before fetch new:
		TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG_");
		// Both tables added by an earlier addDataToList run are looked up by tag and removed from
		// header2 before new data is fetched.
		TableLayout fg4 = (TableLayout) container.findViewWithTag("tableOfProformasG");
		grid.removeView(fg2);
		grid.removeView(fg4);

		// currentType and trenNazivMeni are written before the options menu is rebuilt, so the
		// rebuilt menu can read the new list type and title.
		new DataContainer(con).saveString("currentType", "narocilo");
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		// commit writes synchronously, so the title is in the preferences before
		// invalidateOptionsMenu triggers the menu rebuild on the next line.
		editor.putString("trenNazivMeni", "NOVO NAROČILO ");
		editor.commit();
		((Activity) con).invalidateOptionsMenu(); // POKLIČEMO onCreateOptionsMenu
		
		try{			
			// getData only starts the request and returns; the table appears later, when the reply
			// handler runs.
			getData();
			
			//SCROLLER - when the very bottom is reached
			onBottomReached(container_);
		}catch(Exception e){
			Toast.makeText(con, e.toString(), Toast.LENGTH_LONG).show();
		}	
	}


	/**
	 * Builds the list request for the current offset and page size and sends it; the reply handler
	 * appends the records to PosData and redraws the full table. Called once from generateGrid and
	 * again on every bottom-of-scroll load.
	 */
	public void getData(){ 	

		//Progress dialog:
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));

		// The cached reply under key narocilo is cleared before the cache check below, so the
		// check sees an empty value and the request branch is taken.
		new DataContainer(con).saveString("narocilo",""); // use empty string!
		
		// PREFERENCES
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);

		// The stored year is shortened to its last two digits when it has at least four
		// characters; a stored value 1234 gives 34, while the default 0 is used as it is.
		String selYear_str = app_preferences.getString("selYear_full", "0");
		if (selYear_str.length() >= 4)
			selYear_str = selYear_str.substring(2, 4);
		// Default values 00 are used when no business unit or warehouse has been chosen yet.
		String selPE_str = app_preferences.getString("pe", "00");
		String selSklad_str = app_preferences.getString("selWH", "00");
		
		String poizvedba = "";
		// Without search text, the filter keeps documents whose number ends with a hyphen and the
		// two-digit year, in the chosen business unit and warehouse, newest number first; the
		// quote and percent signs are URL-encoded and spaces become %20 just before sending.
		if(autoCompSearch.equalsIgnoreCase("")){
			//SHOW ALL THE NEWEST ORDERS IN THE PREVIOUSLY SELECTED WAREHOUSE
			poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=dbxx&table=narocilo&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=" + st2 +" like "+Uri.encode("'%")+"-"+selYear_str+Uri.encode("'")+" AND "+ st1+" = "+Uri.encode("'")+selPE_str+Uri.encode("'")+" and "+st3+" = "+Uri.encode("'")+selSklad_str+Uri.encode("'")+" ORDER BY "+ st2 +" desc";
		}else{
			// With search text, the filter keeps records whose document number or customer name
			// contains the text anywhere, restricted to the same business unit and warehouse; the
			// year is not part of this filter.
			poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=dbxx&table=narocilo&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=(" + st2 + " like "+Uri.encode("'")+Uri.encode("%")+Uri.encode(autoCompSearch)+Uri.encode("%")+Uri.encode("'")+" OR "+ st4 +" like "+Uri.encode("'")+Uri.encode("%")+Uri.encode(autoCompSearch)+Uri.encode("%")+Uri.encode("'")+") AND "+ st1+" = "+Uri.encode("'")+selPE_str+Uri.encode("'")+" and "+st3+" = "+Uri.encode("'")+selSklad_str+Uri.encode("'")+" ORDER BY "+ st2 +" desc";
		}

		// Cache check on the value saved under narocilo; when it is empty, the page is requested
		// from the server.
		if(new DataContainer(con).getString("narocilo").equalsIgnoreCase("")){ //if no cache

			// Asyncer is executed with the request URL and its onPostExecute receives the reply
			// text; the reply is tested for error. first, then for the literal null, before it is
			// parsed as JSON.
			new Asyncer() {
				@Override
				public void onPostExecute(String result) {
					// The paging guard is cleared before the reply is inspected, so even an error
					// reply allows the next bottom-of-scroll attempt.
					nalaganje = false;
					p_dialog.dismiss();
					// Any reply containing error. is treated as a connection failure and only
					// shows a toast; PosData and the table stay as they were.
					if (result.contains("error.")) {
						Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
						p_dialog.dismiss();
					}else{
						// The literal reply null means no records matched; that branch hides the
						// loading row and shows the no-data text instead of drawing rows.
						if(!result.equalsIgnoreCase("null")){

							//clean the data first time
							cleanUp();

							try{
								new MenuGenerator().generateEditMenu(con, container, articleTitles, 0,3,"");
								TextView tv = (TextView) container.findViewById(R.id.niPodatkov);
								tv.setVisibility(View.VISIBLE);
							}catch(Exception e1){}

							// The raw reply is stored under narocilo, replacing the previous
							// page's reply.
							new DataContainer(con).saveString("narocilo",result);

							// Captions and field names are taken from each reply, and every page
							// is assumed to have the same columns, since all accumulated rows are
							// read through the latest PosFields.
							PosCaptions = 	new Parser().returnCaptionsJSON(result);
							PosFields = 	new Parser().returnFieldsJSON(result);

							//DATA:
							PosData.addAll(PosData.size(), new Parser().returnContentNoFilterJSON(result));
							// numPartners counts all accumulated records, not only this page's,
							// because addDataToList redraws everything from PosData.
							numPartners = PosData.size();
							// Each customer name is stripped of bold tags and added only once;
							// three records for the same customer add a single entry to
							// articleTitles.
							for(int i = 0; i < numPartners;i++){
								if(!articleTitles.contains(PosData.get(i).get(PosFields.indexOf(st4)).toString().replace("<b>","").replace("</b>",""))){
									articleTitles.add(PosData.get(i).get(PosFields.indexOf(st4)).toString().replace("<b>","").replace("</b>",""));
								}
							}

							// The edit menu is rebuilt with the updated name list before the table
							// is drawn.
							new MenuGenerator().generateEditMenu(con, container, articleTitles, 0,0,"");
							p_dialog.dismiss();
							try{
								// A failure while drawing rows, such as a missing column making
								// indexOf return -1, is shown as a napaka toast instead of ending
								// the handler.
								addDataToList();
							}catch(Exception ee){
								p_dialog.dismiss();
								Toast.makeText(con, "napaka: "+ee.toString(), Toast.LENGTH_LONG).show();	
							}

							//close keyboard
							try{
								// Hides the soft keyboard left open from the search field;
								// getCurrentFocus can be null when nothing has focus, and the
								// empty catch ignores that case.
								InputMethodManager inputManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(((Activity)con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								((Activity)con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);    
							}catch(Exception e1){}	

						}else{
							// Empty-result path: the loading row that a bottom-of-scroll load made
							// visible is hidden again, and old tables are removed by cleanUp.
							p_dialog.dismiss();
							TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
							tr.setVisibility(View.GONE);

							//clean the data first time
							cleanUp();

							try{
								new MenuGenerator().generateEditMenu(con, container, articleTitles, 0,3,"");
								TextView tv = (TextView) container.findViewById(R.id.niPodatkov);
								tv.setVisibility(View.VISIBLE);
							}catch(Exception e1){}
						}
					}
				}
			}.execute(poizvedba.replace(" ", "%20"));
		}else{
			// Cached path: the stored reply is parsed again and replaces PosData instead of
			// appending to it.
			String result = new DataContainer(con).getString("narocilo");
			PosCaptions = 	new Parser().returnCaptionsJSON(result);
			PosFields = 	new Parser().returnFieldsJSON(result);
			//DATA:
			PosData = new Parser().returnContentNoFilterJSON(result);
			numPartners = PosData.size();
			new MenuGenerator().generateEditMenu(con, container, articleTitles, 3,0,"");
			p_dialog.dismiss();

			try{
				addDataToList();
			}catch(Exception e1){
				p_dialog.dismiss();
			}
		}
	}

	// middleware to capture touch event for the scroll view
	private void onBottomReached(View container) {
		// Waits for a touch while the scroll view is at its very bottom and then starts loading
		// the next page; header2 is measured to know where the bottom is.
		ScrollView sv = ((ScrollView)container.findViewById(R.id.contentScrollview));
		TableLayout lin = (TableLayout) container.findViewById(R.id.header2);
		// A touch listener is used because the check runs on each touch event rather than on
		// scroll callbacks.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Equality test: the bottom is reached when the scroll offset plus the visible
				// height equals the content height, for example 600 plus 400 against 1000. A page
				// loads only while no other load is in progress.
				if (!nalaganje && sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight()) {
					// Set before anything else so that later touch events during the same gesture
					// do not start a second load.
					nalaganje = true;

					// Shows the loading row at the end of the table while the next page is
					// fetched; the reply handler or addDataToList hides it again.
					TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
					tr.setVisibility(android.view.View.VISIBLE);

					// The loading text colour follows the saved theme id, dark text for the light
					// theme and light text otherwise.
					if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light) {   
						textColor = con.getResources().getString(R.color.text_color_dark)+"";
					}else{
						textColor = con.getResources().getString(R.color.text_color_light)+"";
					}

					// FORMAT LOADING MESSAGE
					final TextView tvLoad = (TextView)container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));

					// GET DATA TABLE
					new DataContainer(con).getString("currentType");
					new DataContainer(con).getBool("showTable");

					// 1.) DATA get
					((Activity)con).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Posting to the scroll view delays the work until after the current
							// layout pass, so the loading row has its final position when it is
							// scrolled to.
							sv.post(new Runnable() {
								@Override
								public void run() {
									// Scrolls to the top of the loading row so the user sees it
									// while the next page arrives.
									sv.scrollTo(0, tr.getTop());
									// The offset moves forward by one page before getData reads
									// it, so the request asks for the next st_vrstic rows; a load
									// at offset 20 sends min=40.
									vrstice_zacetek += st_vrstic; 
									getData();

									///////////////////////////////////////////////

									//close keyboard
									try{
										InputMethodManager inputManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
										// hide the softkeyboard
										inputManager.hideSoftInputFromWindow(((Activity)con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
										((Activity)con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);    
									}catch(Exception e1){}
								}
							});
						}
					});
				}

				// Returning false leaves the touch event to the scroll view, so normal scrolling
				// keeps working while the check runs.
				return false;
			}
		});
	}

	
	/**
	 * Treats a device as a tablet when its screen size class is large or extra large; used to
	 * choose which view of a detail row gets the background.
	 */
	public static boolean isTablet(Context context) {
		// The size class is the masked part of screenLayout, and the LARGE constant is smaller
		// than XLARGE, so the test includes both.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Rebuilds the whole list from PosData: a header row and then one clickable row per record,
	 * each with a tap handler that opens a detail dialog for that record. Any missing column
	 * throws, which the callers catch.
	 */
	private void addDataToList() {     

		// Old tables are removed first; without this every load would stack another copy of the
		// table under the previous one.
		cleanUp();

		// BACKGROUND THEME
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light) {   
			textColor = con.getResources().getString(R.color.text_color_dark)+"";
		}else{
			textColor = con.getResources().getString(R.color.text_color_light)+"";
		}

		// FILL IN DATA
		int width1 = LayoutParams.FILL_PARENT;
		// Layout for each record row: fill the parent's width, height from content.
		TableRow.LayoutParams llp = new TableRow.LayoutParams(width1, LayoutParams.WRAP_CONTENT);
		// header2 is the holder for the new table; it is tagged below so that generateGrid and
		// cleanUp can find it by tag.
		final TableLayout trtmp = (TableLayout)container.findViewById(R.id.header2);
		TableLayout.LayoutParams llp1 = null;

		// Stretching all columns spreads the columns over the full width of the holder.
		trtmp.setStretchAllColumns(true);
		// The holder gets tag tableOfProformasG_ and the inner table tableOfProformasG; these are
		// the tags generateGrid and cleanUp search for when removing old data.
		trtmp.setTag("tableOfProformasG_");

		// TABLE
		TableLayout tr = new TableLayout(con);
		// All header and record rows go into this new inner table, which is added to the holder
		// only after the loop.
		tr.setTag("tableOfProformasG");
		tr.setGravity(Gravity.LEFT);
		tr.setStretchAllColumns(true);
		llp1 = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

		// HEADER
		final View trHead = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);
		TextView tv1H = (TextView) trHead.findViewById(R.id.tv1); listTextviews.add(tv1H);
		// Header cells are filled in the same column order as the record rows below; most captions
		// are fixed Slovene text, only the hidden fifth column uses a server caption.
		tv1H.setText(Html.fromHtml("<b>PE</b>")); tv1H.setTextColor(Color.parseColor(textColor));
		TextView tv2H = (TextView) trHead.findViewById(R.id.tv2); listTextviews.add(tv2H);
		tv2H.setText(Html.fromHtml("<b>šifra</b>")); tv2H.setTextColor(Color.parseColor(textColor));
		TextView tv3H = (TextView) trHead.findViewById(R.id.tv3); listTextviews.add(tv3H);
		tv3H.setText(Html.fromHtml("<b>skladišče</b>")); tv3H.setTextColor(Color.parseColor(textColor));
		TextView tv4H = (TextView) trHead.findViewById(R.id.tv4); listTextviews.add(tv4H);
		tv4H.setText(Html.fromHtml("<b>naziv</b>")); tv4H.setTextColor(Color.parseColor(textColor));
		TextView tv5H = (TextView) trHead.findViewById(R.id.tv5); listTextviews.add(tv5H);
		// The fifth caption is read through PosFields.indexOf, so a reply without naro_dats throws
		// here before any row is drawn.
		tv5H.setText(Html.fromHtml("<b>" +PosCaptions.get(PosFields.indexOf(st5))+"</b>")); tv5H.setTextColor(Color.parseColor(textColor));
		// The fifth column, naro_dats, is hidden both here and in every record row so that header
		// and rows stay aligned.
		tv5H.setVisibility(View.GONE);
		TextView tv6H = (TextView) trHead.findViewById(R.id.tv6); listTextviews.add(tv6H);
		tv6H.setText(Html.fromHtml("<b>datum/čas naročila</b>")); tv6H.setTextColor(Color.parseColor(textColor));
		// The header view with id tv8 gets the referent caption and the one with id tv7 the total
		// caption; record rows use the same pairing, so captions and values line up.
		TextView tv7H = (TextView) trHead.findViewById(R.id.tv8); listTextviews.add(tv7H);
		tv7H.setText(Html.fromHtml("<b>referent</b>")); tv7H.setTextColor(Color.parseColor(textColor));
		TextView tv8H = (TextView) trHead.findViewById(R.id.tv7); listTextviews.add(tv8H);
		tv8H.setText(Html.fromHtml("<b>skupaj z DDV</b>")); tv8H.setTextColor(Color.parseColor(textColor));
		// The header row is tagged with index -1, giving tableOfProformasG_row-1, so it never
		// clashes with record row tags that start at 0.
		trHead.setTag("tableOfProformasG_" + "row" + -1);

		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {  
			trHead.setBackgroundResource(R.layout.background_header_light_brezroba);
		} else{  
			trHead.setBackgroundResource(R.layout.background_header_light_brezroba);
		}
		// ADD VIEW
		tr.addView(trHead);		
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		// The business unit preference is read once here.
		final String selPE = app_preferences.getString("pe", "00");
		
		// One row per record in PosData, in order, so the rows appear in the server's order,
		// newest document number first.
		for (int i = 0; i < numPartners; i++) {     

			// Both values are converted from HTML to plain text and then back to String by
			// appending an empty string.
			String dej_text = Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st5)).toString().trim()) + ""; 
			String dej_text2 = Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st2)).toString().trim()) + "";

			// Each record gets its own inflated row layout with the same cell ids as the header.
			final View trN = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);
			trN.setSelected(false);
			// Row tags carry the record index, for example tableOfProformasG_row3 for the fourth
			// record.
			trN.setTag("tableOfProformasG_" + "row" + i);
			trN.setClickable(true);
			trN.setPadding(10, 0, 10, 0);
			trN.setLayoutParams(llp);  

			// Rows alternate between two backgrounds using the index parity, even rows with the
			// first drawable, and the pair depends on the saved theme id.
			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {			    	  
				// TABLE ROW
				if ((i % 2) == 0){  
					trN.setBackgroundResource(R.layout.background);
				} 
				else {  
					trN.setBackgroundResource(R.layout.background_2);
				}    	  
			} else {    
				// TABLE ROW
				if ((i % 2) == 0){  
					trN.setBackgroundResource(R.layout.background_light);
				} 
				else {  
					trN.setBackgroundResource(R.layout.background_2_light);
				}    	  
			}

			// PE 
			final TextView tv1 = (TextView) trN.findViewById(R.id.tv1); listTextviews.add(tv1); 
			// Cell values are read by column name through PosFields, trimmed and shown as HTML, so
			// bold tags sent by the server show as bold text.
			tv1.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st1)).trim())); tv1.setTextColor(Color.parseColor(textColor));

			final TextView tv2 = (TextView) trN.findViewById(R.id.tv2); listTextviews.add(tv2); 
			tv2.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st2)).trim())); tv2.setTextColor(Color.parseColor(textColor));

			final TextView tv3 = (TextView) trN.findViewById(R.id.tv3); listTextviews.add(tv3);
			tv3.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st3)).trim()));
			tv3.setTextColor(Color.parseColor(textColor));  

			// NAZIV
			final TextView tv4 = (TextView) trN.findViewById(R.id.tv4); listTextviews.add(tv4);
			tv4.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st4)).trim())); tv4.setTextColor(Color.parseColor(textColor));   

			final TextView tv5 = (TextView) trN.findViewById(R.id.tv5); listTextviews.add(tv5);
			tv5.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st5)).trim())); tv5.setTextColor(Color.parseColor(textColor));  
			tv5.setVisibility(View.GONE);

			final TextView tv6 = (TextView) trN.findViewById(R.id.tv6); listTextviews.add(tv6);
			tv6.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st6)).trim())); tv6.setTextColor(Color.parseColor(textColor));

			// REFERENT
			final TextView tv7 = (TextView) trN.findViewById(R.id.tv8); listTextviews.add(tv7);
			// The view with id tv8 shows the referent column, matching the referent header set
			// above.
			tv7.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st11)).trim())); tv7.setTextColor(Color.parseColor(textColor));

			// SKUPAJ Z DDV
			final TextView tv8 = (TextView) trN.findViewById(R.id.tv7); listTextviews.add(tv8);
			// The view with id tv7 shows naro_skup2 under the total-with-VAT header.
			tv8.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st14)).trim())); tv8.setTextColor(Color.parseColor(textColor));  

			// On screens smaller than extra large, the first three columns are capped at 100
			// pixels wide so the name and total columns keep room.
			if((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){
				tv1.setMaxWidth(100);
				tv2.setMaxWidth(100);
				tv3.setMaxWidth(100);
			}
			
			// BOLD
			tv2.setTypeface(null, Typeface.BOLD); //Will Bold the text
			tv4.setTypeface(null, Typeface.BOLD);
			tv8.setTypeface(null, Typeface.BOLD);

			// ADD VIEW
			tr.addView(trN);

			// The loop index is copied into a final local so the click handler opens the record of
			// this row.
			final int selArticle = i;
			// Tapping a row reads the record's header fields, shows them in a full-screen dialog
			// and then loads the record's lines into that dialog; the reprint and delete buttons
			// are wired only after the lines arrive.
			trN.setOnClickListener(new View.OnClickListener() { // VSTOP NA DOLOČENO VRSTICO ZNOTRAJ TABELE - izpis podrobnosti
				@Override
				public void onClick(View v_) {

					app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
					// The year is derived the same way as in getData, but the result is not used
					// in this handler.
					String selYear_str = app_preferences.getString("selYear_full", "0");
					if (selYear_str.length() >= 4)
						selYear_str = selYear_str.substring(2, 4);
			    	app_preferences.getString("pe", "00");
			    	
					// Every value is stripped of bold tags before it goes into the dialog fields
					// and into later request URLs.
					String pe_ = PosData.get(selArticle).get(PosFields.indexOf(st1)).replace("<b>", "").replace("</b>", "");
					String sifra_ = PosData.get(selArticle).get(PosFields.indexOf(st2)).replace("<b>", "").replace("</b>", "");
					String skladisce_ = PosData.get(selArticle).get(PosFields.indexOf(st3)).replace("<b>", "").replace("</b>", "");
					// Status and state fields both show column naro_ozna.
					String status_ = PosData.get(selArticle).get(PosFields.indexOf(st9)).replace("<b>", "").replace("</b>", "");
					String vrstaProdaje_ = PosData.get(selArticle).get(PosFields.indexOf(st15)).replace("<b>", "").replace("</b>", "");
					String stanje_ = PosData.get(selArticle).get(PosFields.indexOf(st9)).replace("<b>", "").replace("</b>", "");
					String naziv_ = PosData.get(selArticle).get(PosFields.indexOf(st4)).replace("<b>", "").replace("</b>", "");
					String davcna_ = PosData.get(selArticle).get(PosFields.indexOf(st10)).replace("<b>", "").replace("</b>", "");
					String ddvZavezanec = PosData.get(selArticle).get(PosFields.indexOf(st16)).replace("<b>", "").replace("</b>", "");
					String naslov_ = PosData.get(selArticle).get(PosFields.indexOf(st8)).replace("<b>", "").replace("</b>", "");
					String postnaSt_ = PosData.get(selArticle).get(PosFields.indexOf(st12)).replace("<b>", "").replace("</b>", "");
					String posta_ = PosData.get(selArticle).get(PosFields.indexOf(st13)).replace("<b>", "").replace("</b>", "");

					((Activity)con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					// DIALOG
					AlertDialog.Builder dialog = new AlertDialog.Builder(con); 

					// INFLATE
					LayoutInflater inflater = ((Activity)con).getLayoutInflater();
					// The detail layout fills the dialog; it supplies the line list holder and
					// both buttons used later.
					final View v = inflater.inflate(R.layout.narocilo_podrobnosti, null);
					ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					v.setLayoutParams(p);
					dialog.setView(v);

					// ET
					AutoCompleteTextView ET_sifra = (AutoCompleteTextView)v.findViewById(R.id.ET_sifra);
					final AutoCompleteTextView ET_skladisce = (AutoCompleteTextView)v.findViewById(R.id.ET_skladisce);
					AutoCompleteTextView ET_vrstaProdaje = (AutoCompleteTextView)v.findViewById(R.id.ET_vrstaProdaje);
					final AutoCompleteTextView ET_stanje = (AutoCompleteTextView)v.findViewById(R.id.ET_stanje);
					final AutoCompleteTextView ET_status = (AutoCompleteTextView)v.findViewById(R.id.ET_status);
					AutoCompleteTextView ET_naziv = (AutoCompleteTextView)v.findViewById(R.id.ET_naziv);
					final AutoCompleteTextView ET_davcna = (AutoCompleteTextView)v.findViewById(R.id.ET_davcna);
					final CheckBox cb_ddvZavezanec = (CheckBox)v.findViewById(R.id.cb_ddvZavezanec);
					// The checkbox is ticked only for the value da, compared without regard to
					// case; any other value, including empty, leaves it unticked.
					if(ddvZavezanec.equalsIgnoreCase("da")){
						cb_ddvZavezanec.setChecked(true);
					}else{
						cb_ddvZavezanec.setChecked(false);
					}
					final AutoCompleteTextView ET_naslov = (AutoCompleteTextView)v.findViewById(R.id.ET_naslov);
					final AutoCompleteTextView et_postnaSt = (AutoCompleteTextView)v.findViewById(R.id.et_postnaSt);
					final AutoCompleteTextView et_posta = (AutoCompleteTextView)v.findViewById(R.id.et_posta);

					// FIX IF INDIVIDUALNI KUPEC
					if(naziv_.equals("INDIVIDUALNI KUPEC")){
						// For the exact customer name INDIVIDUALNI KUPEC, the tax number, address,
						// postal fields and their labels are hidden, since those fields are not
						// shown for this customer name.
						TextView tv_davcna = (TextView)v.findViewById(R.id.tv_davcna);
						TextView tv_naslov = (TextView)v.findViewById(R.id.tv_naslov);
						TextView tv_postna = (TextView)v.findViewById(R.id.tv_postna);
						TextView tv_posta = (TextView)v.findViewById(R.id.tv_posta);
						TableRow TableRow02 = (TableRow)v.findViewById(R.id.TableRow02);

						tv_davcna.setVisibility(View.GONE);
						tv_naslov.setVisibility(View.GONE);
						tv_postna.setVisibility(View.GONE);
						tv_posta.setVisibility(View.GONE);

						ET_davcna.setVisibility(View.GONE);
						cb_ddvZavezanec.setVisibility(View.GONE);
						ET_naslov.setVisibility(View.GONE);
						et_postnaSt.setVisibility(View.GONE);
						et_posta.setVisibility(View.GONE);

						TableRow02.setVisibility(View.GONE);
					}


					// Focus is cleared from the warehouse field, matching the always-hidden
					// keyboard mode set above.
					ET_skladisce.clearFocus();

					// The dialog fields are filled from the record values read above.
					ET_sifra.setText(sifra_);
					ET_skladisce.setText(skladisce_);
					ET_vrstaProdaje.setText(vrstaProdaje_);
					ET_stanje.setText(stanje_);
					ET_status.setText(status_);

					// STRANKA
					ET_naziv.setText(naziv_);
					ET_davcna.setText(davcna_);
					ET_naslov.setText(naslov_);
					et_postnaSt.setText(postnaSt_);
					et_posta.setText(posta_);

					// CLOSE
					DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
						// The OK button only closes the dialog; nothing is written back.
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
						}
					};

					dialog.setTitle(con.getResources().getString(R.string.podrobnostiNarocila));
					dialog.setPositiveButton(con.getResources().getString(R.string.ok), ocl);

					// The window attributes are changed after show, once the dialog has its
					// window, so the match-parent size takes effect.
					Dialog dialog_ = dialog.create();
					dialog_.show(); //FULL SCREEN
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					Window window = dialog_.getWindow();
					lp.copyFrom(window.getAttributes());
					//This makes the dialog take up the full width
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					// Width and height are both set to match the parent, which makes the dialog
					// fill the screen.
					lp.height = WindowManager.LayoutParams.MATCH_PARENT;
					window.setAttributes(lp);

					// GET DATA
					final String poizvedba = con.getResources().getString(R.string.URLgetData) 
							+"?f=1&licenceID="+app_preferences.getString("licence", "")
							+"&db_name=dbxx&table=narocilo_a&min="+0+"&max="+Integer.MAX_VALUE+"&filter=" + "sifr_1 like "+Uri.encode("'")+ sifra_ +Uri.encode("'") + " AND pe = "+Uri.encode("'")+pe_+Uri.encode("'")+" ORDER BY pozicija asc";
					
					// Prints the line request URL to standard output.
					System.out.println("result_narocilo: "+poizvedba);
					
					// Loads every line of the chosen record, filtered by document number and
					// business unit and ordered by position; min 0 and max Integer.MAX_VALUE ask
					// for all rows in one reply.
					new Asyncer() {
						@Override
						public void onPostExecute(String result) {
							// Dismisses the dialog field left by the last getData call, which also
							// covers the case where it is already closed.
							p_dialog.dismiss();
							System.out.println("result_narocilo: "+result);
							if (result.contains("error.")) {
								Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
								p_dialog.dismiss();
							}else{	
								if(!result.equalsIgnoreCase("null")){
									// FILL IN DATA
									ArrayList<String> posPrejemekCaptions2 = new Parser().returnCaptionsJSON(result);
									// The line reply is parsed on its own and kept local, so it
									// does not touch PosData or the list table.
									ArrayList<String> posPrejemekFields2 = new Parser().returnFieldsJSON(result);
									ArrayList<ArrayList<String>> posPrejemekData2 = new ArrayList<ArrayList<String>>();
									posPrejemekData2.addAll(posPrejemekData2.size(), new Parser().returnContentNoFilterJSON(result));
									// One detail row is drawn for each line in the reply; an empty
									// reply draws only the title and the header.
									int numPosPrejemek2 = posPrejemekData2.size();

									////////////////////////////////////////////////////////////////////////
									// LINEAR LAYOUT ZA PODATKE
									LinearLayout lin_lay_podr = (LinearLayout)v.findViewById(R.id.lin_lay_data);

									// NASLOV
									TextView tv_artikli = new TextView(con);
									// Title above the line list, centred and shown large and bold.
									tv_artikli.setPadding(10, 20, 10, 10);
									tv_artikli.setGravity(Gravity.CENTER);
									tv_artikli.setText(Html.fromHtml("<b><big>"+con.getResources().getString(R.string.seznamNarocenihArtiklov)+"</big></b>"));
									lin_lay_podr.addView(tv_artikli);
									
									////////////////////////////////////////////////////////////
									//HEADER - vrsta

									final View v1 = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
									TableRow tr_vrstica1 =  (TableRow)v1.findViewById(R.id.tr_vrstica);
									LinearLayout linVrstica =  (LinearLayout)v1.findViewById(R.id.linVrstica);

									// On tablets the background goes on the row's TableRow, on
									// phones on its LinearLayout wrapper; the same split is used
									// for the line rows below.
									if (isTablet(con)) {
										if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {  
											tr_vrstica1.setBackgroundResource(R.layout.background_header);
						    	   	  	} else {
						    	   	  		tr_vrstica1.setBackgroundResource(R.layout.background_header_light);
						    	   	  	}	
									}else{
										if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {  
											linVrstica.setBackgroundResource(R.layout.background_header);
						    	   	  	} else {
						    	   	  		linVrstica.setBackgroundResource(R.layout.background_header_light);
						    	   	  	}	
									}

									TextView tv1 = (TextView) v1.findViewById(R.id.tv1);
									TextView tv2 = (TextView) v1.findViewById(R.id.tv2);
									TextView tv3 = (TextView) v1.findViewById(R.id.tv3);
									TextView tv4 = (TextView) v1.findViewById(R.id.tv4);
									TextView tv5 = (TextView) v1.findViewById(R.id.tv5);
									TextView tv6 = (TextView) v1.findViewById(R.id.tv6);
									
									tv1.setText(Html.fromHtml(
											"<b>"+con.getResources().getString(R.string.sifraEAN)+"</b>"));
									tv2.setText(Html.fromHtml(
											"<b>"+con.getResources().getString(R.string.naziv2)+"</b>"));
									tv3.setText(Html.fromHtml(
											"<b>"+con.getResources().getString(R.string.quantity2)+"</b>"));
									tv4.setText(Html.fromHtml(
											"<b>"+con.getResources().getString(R.string.popustVproc)+"</b>"));
									tv5.setText(Html.fromHtml(
											"<b>"+con.getResources().getString(R.string.cenaDDV)+"</b>"));
									tv6.setText(Html.fromHtml(
											"<b>"+con.getResources().getString(R.string.znesekDDV)+"</b>"));
									// ADD VIEW
									lin_lay_podr.addView(v1);
									
									////////////////////////////////////////////////////////////
									// SEZNAM
									// DATA:
									for(int i = 0; i < numPosPrejemek2; i++){ /////////////////////////////////////////
										
										// Each line's code, name, quantity, discount, price and
										// amount are read by column name; a reply missing any of
										// them throws and stops the handler.
										String sifr_1 = posPrejemekData2.get(i).get(posPrejemekFields2.indexOf("sifr_1")).replace("<b>", "").replace("</b>", "");
										String nazi_1 = posPrejemekData2.get(i).get(posPrejemekFields2.indexOf("nazi_1")).replace("<b>", "").replace("</b>", "");
										String kolicina_1 = posPrejemekData2.get(i).get(posPrejemekFields2.indexOf("kolicina_1")).replace("<b>", "").replace("</b>", "");
										String rabat_1 = posPrejemekData2.get(i).get(posPrejemekFields2.indexOf("rabat_1")).replace("<b>", "").replace("</b>", "");
										String mpc1 = posPrejemekData2.get(i).get(posPrejemekFields2.indexOf("mpc1")).replace("<b>", "").replace("</b>", "");
										String znesek_1 = posPrejemekData2.get(i).get(posPrejemekFields2.indexOf("znesek_1")).replace("<b>", "").replace("</b>", "");
										
										/////////////////////////////////////////////////////////////////////////////////////////////////////////
										// ELEMENTI podatkov
										final View v2 = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
										// Each line is a fresh inflation of the same six-column
										// layout used for the header row.
										TableRow tr_vrstica =  (TableRow)v2.findViewById(R.id.tr_vrstica);
										TableLayout layout =  (TableLayout)v2.findViewById(R.id.tl_vrstica);
										LinearLayout linVrstica2 =  (LinearLayout)v2.findViewById(R.id.linVrstica);
										
										TextView tv1_ = (TextView) v2.findViewById(R.id.tv1);
										TextView tv2_ = (TextView) v2.findViewById(R.id.tv2);
										TextView tv3_ = (TextView) v2.findViewById(R.id.tv3);
										TextView tv4_ = (TextView) v2.findViewById(R.id.tv4);
										TextView tv5_ = (TextView) v2.findViewById(R.id.tv5);
										TextView tv6_ = (TextView) v2.findViewById(R.id.tv6);

										// Values are shown in the same six columns as the
										// captions: code, name, quantity, discount percent, price
										// with VAT and amount with VAT.
										tv1_.setText(Html.fromHtml(sifr_1));
										tv2_.setText(Html.fromHtml(nazi_1));
										tv3_.setText(Html.fromHtml(kolicina_1));
										tv4_.setText(Html.fromHtml(rabat_1));
										tv5_.setText(Html.fromHtml(mpc1));
										tv6_.setText(Html.fromHtml(znesek_1));	

										// BOLD NAZIV ARTIKLA IN ZNESEK
										tv2_.setTypeface(null, Typeface.BOLD); //Will Bold the text
										tv6_.setTypeface(null, Typeface.BOLD); //Will Bold the text
										
										// BACKGROUND THEME
										if (isTablet(con)) {   
											// Line rows alternate backgrounds by index parity in
											// the same way as the list rows, chosen by tablet mode
											// and theme.
											if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {  
												if((i % 2) == 0){  
									    	   	  tr_vrstica.setBackgroundResource(R.layout.background);
									    	   	} else {  
									    	   	  tr_vrstica.setBackgroundResource(R.layout.background_2);
									    	   	}    	  
											} else {  
									    	   	if((i % 2) == 0){  
									    	   	  tr_vrstica.setBackgroundResource(R.layout.background_light);
									    	   	} else {  
									    	   	  tr_vrstica.setBackgroundResource(R.layout.background_2_light);
									    	   	}    	  
											}
										}else{
											if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {  
												if((i % 2) == 0){  
													linVrstica2.setBackgroundResource(R.layout.background);
									    	   	} else {  
									    	   	  linVrstica2.setBackgroundResource(R.layout.background_2);
									    	   	}    	  
											} else {  
									    	   	if((i % 2) == 0){  
									    	   	  linVrstica2.setBackgroundResource(R.layout.background_light);
									    	   	} else {  
									    	   	  linVrstica2.setBackgroundResource(R.layout.background_2_light);
									    	   	}    	  
											}
										}

										// The line rows are added to the detail layout in reply
										// order, which the request sorts by position.
										lin_lay_podr.addView(v2);  

									} // end for
									// PADDING
									lin_lay_podr.setPadding(0, 0, 0, 20);

									// The credentials and filter read here are captured by the
									// button handlers created below.
									app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
									// Stored user name and password default to 0 when absent; they
									// are URL-encoded wherever they are put into a request.
									final String Str_user = app_preferences.getString("username", "0");
									final String Str_pass = app_preferences.getString("password", "0");
									final String filter = "sifr_1='" + sifra_ + "' AND pe='" + pe_ + "'";
									filter.replace(" ", "%20");

									// The buttons are found in the shown dialog's window, because
									// the inflated detail view is its content, and they work only
									// after the line list has loaded.
									Button btn_ponovniPrint = (Button) dialog_.findViewById(R.id.btn_ponovniPrint);
									btn_ponovniPrint.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Reprint starts the print flow with mode ponovniPrint
											// and an empty reason; the tax number field is passed
											// twice, and only the first of these two parameters is
											// read.
											PonovniPrintInStorno("ponovniPrint", sifra_, cb_ddvZavezanec,ET_davcna, ET_naslov, et_postnaSt, et_posta, ET_davcna, pe_, ET_sifra, "");
										}
									});
										
									// Delete asks for confirmation, then for a reason, and only
									// then sends the delete request.
									Button btn_storno = (Button) dialog_.findViewById(R.id.btn_storno);
									btn_storno.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {		
											// First dialog: a yes-or-no question; no closes it
											// with cancel and nothing is sent.
											AlertDialog.Builder builder = new AlertDialog.Builder(con);
											builder.setTitle(con.getResources().getString(R.string.opozorilo));
											builder.setMessage(con.getResources().getString(R.string.stornoVprasanje));
											builder.setCancelable(true);
											builder.setPositiveButton(con.getResources().getString(R.string.da),new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {	

													// INFLATE DIALOG
													LayoutInflater inflater = ((Activity)con).getLayoutInflater();
													// Second dialog: a custom layout with a reason field
													// and its own OK button instead of dialog buttons.
													final View v_storno = inflater.inflate(R.layout.stornacija_vnos_razloga, null);
													AlertDialog.Builder builder2 = new AlertDialog.Builder(con);
													builder2.setCancelable(true);
													builder2.setView(v_storno);							
													final AlertDialog alert2 = builder2.create(); 

													// The OK handler checks the reason before anything
													// is sent; an empty field shows a toast and leaves
													// the dialog open.
													Button btn_StornoOK = (Button) v_storno.findViewById(R.id.btn_StornoOK);		
													btn_StornoOK.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {		
															
															// The reason is checked only for length; whitespace
															// alone counts as a reason, and the text is not
															// included in the delete request.
															EditText et_razlogStornacije = (EditText) v_storno.findViewById(R.id.et_razlogStornacije);
															String razlog = et_razlogStornacije.getText().toString();
															
															if(razlog.length()>0){
																
																// POIZVEDBA - BRISANJE NAROČILA
																new Asyncer() {
																	// The reply is judged only by whether it contains
																	// the character 1; for example the reply 1 gives the
																	// deleted toast and the reply 0 gives the
																	// not-deleted toast. The list is not reloaded
																	// afterwards.
																	@Override
																	public void onPostExecute(String result) { 
																															
																		if(result.contains("1")){
																			Toast.makeText(con, "Naročilo št. "+sifra_+" je bilo izbrisano.", Toast.LENGTH_SHORT).show();
																		}else{
																			Toast.makeText(con, "Naročilo št. "+sifra_+" ni bilo izbrisano.", Toast.LENGTH_SHORT).show();
																		}
																	
																	}}.execute(con.getResources().getString(R.string.URLnarocilo)+"?f=13&licenceID="+app_preferences.getString("licence", "")+"&pe="+pe_ + "&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&id="+ sifra_);
																System.out.println("URLBRISI: "+con.getResources().getString(R.string.URLnarocilo)+"?f=13&licenceID="+app_preferences.getString("licence", "")+"&pe="+pe_ + "&UserName="+Str_user+"&Password=***"+"&id="+ sifra_);
																// The reason dialog closes as soon as the request is
																// sent, before the reply arrives.
																alert2.dismiss();
															}else{
																// Without a reason the dialog stays open so the user
																// can type one.
																Toast.makeText(con, "Niste vnesli razloga za brisanje naročila!", Toast.LENGTH_SHORT).show();
															}
														}});

													// The title bar is removed before show, which is
													// when requestWindowFeature has to be called.
													alert2.requestWindowFeature(Window.FEATURE_NO_TITLE);
													alert2.show();
												}
											});


											builder.setNegativeButton(con.getResources().getString(R.string.ne), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});

											// The confirmation dialog is also shown without a
											// title bar.
											AlertDialog alert1 = builder.create(); 
											alert1.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alert1.show();
										}});

								}else{
									// A null reply leaves the dialog with only the header fields
									// and hides the list's loading row.
									p_dialog.dismiss();
									TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
									tr.setVisibility(android.view.View.GONE);
								}
							}
						}
					}.execute(poizvedba.replace(" ", "%20"));

				}            
			}); // end onclick

			// HIDE LOADING ROW
			TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
			trLoad.setVisibility(android.view.View.GONE);

		}
		trtmp.addView(tr);
	}
	
	/**
	 * Loads a record header and its lines through three chained requests and builds print data
	 * from them; with mode storno it also writes a reversing record and then opens printing,
	 * otherwise it opens printing in preview mode. The checkbox and text fields supply the
	 * customer block, and only the first tax number parameter is read.
	 */
	private void PonovniPrintInStorno(String vrstaIzpisa, String sifra, CheckBox cb_ddvZavezanec, AutoCompleteTextView eT_davcna, AutoCompleteTextView eT_naslov, AutoCompleteTextView et_postnaSt, AutoCompleteTextView et_posta, AutoCompleteTextView eT_davcna2, String pe, AutoCompleteTextView eT_sifra, String razlog) {

		// Credentials are read with default 0 and URL-encoded where they are put into requests.
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		final String Str_user = app_preferences.getString("username", "0");
		final String Str_pass = app_preferences.getString("password", "0");
		
		// Both filters use a quoted, trimmed document number: the header request matches naro_stdo
		// and the line request matches sifr_1; spaces become %20.
		final String filter = "naro_stdo = '" + sifra.trim() + "'";
		String filter_ = filter.replace(" ", "%20");
		final String filter_narocilo_a1 = "sifr_1 = '" + sifra.trim() + "'";
		final String filter_narocilo_a = filter_narocilo_a1.replace(" ", "%20");
		System.out.println("MYSQL: "+con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName=" + Str_user + "&Password=***" + "&db_name=dbxx&table=narocilo&filter="+filter_);// POIZVEDBA

		// Company data is one string whose parts are split on both pipe and semicolon; parts 1 to
		// 8 are used, so a value with fewer than nine parts throws here, before any request is
		// sent.
		final String compDataString = app_preferences.getString("selComp_fullData", "");
		String compDataString_ = compDataString.replace("|", ";");
		// For example x|name|street;postcode;city;tax;reg;t5;t6 splits into nine parts, with part
		// 1 the company name and part 8 the last text line.
		final String[] compData = compDataString_.split(";");
		// Each company part is trimmed, and these values fill both the print URL and the
		// PrintingActivity extras.
		final String podjetje = compData[1].trim();
		final String naslov = compData[2].trim(); // 2
		final String postnaStevilka = compData[3].trim(); // 3
		final String posta_ = compData[4].trim(); // 4
		final String idddv = compData[5].trim(); // 5
		final  String maticnaSt = compData[6].trim(); // 6
		final String text5 = compData[7].trim();
		final String text6 = compData[8].trim();

		// GET DATA
		new Asyncer() {
			// First reply: the record header, limited to one row. On success the second request
			// asks for a document number; the header text stays in result and is parsed only after
			// the third reply.
			@Override
			public void onPostExecute(final String result) { 	
				// An error. reply from any of the three requests only shows the connection toast
				// and stops the chain at that step.
				if (result.contains("error.")) {
					Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}else{

					// Second reply: the document number from the f=5 request with type RN for this
					// business unit; it is used as the new document number in storno mode and as a
					// prefix for each reversed line.
					new Asyncer() {
						@Override
						public void onPostExecute(final String result2Sifra) { 	
							if (result2Sifra.contains("error.")) {
								Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
							} else {
								
								// PODATKI ZA ARTIKLE
								// POIZVEDBA - GET DATA
								new Asyncer() {
									// Third reply: all lines of the record. Header and lines are
									// parsed here together, so a failure in any earlier step means
									// nothing is built.
									@Override
									public void onPostExecute(final String result2) {
										// From this point both parsed replies are needed, since
										// the print data combines header totals with line values.
										if (result2.contains("error.")) {
											Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
										} else {	 

											// FILL IN DATA 
											ArrayList<String> posFields = new Parser().returnFieldsJSON(result);
											// Header values are always read from posData row 0,
											// the single row the header request asked for.
											ArrayList<ArrayList<String>> posData = new Parser().returnContentNoFilterJSON(result);
											ArrayList<ArrayList<String>> artikliData = new Parser().returnContentNoFilterJSON(result2);
											ArrayList<String> articleFields = new Parser().returnFieldsJSON(result2);	

											// Two line lists are built: one for printing, with
											// parts separated by semicolons and lines ending with
											// a pipe, and one for the storing request, with lines
											// ending in an encoded hash.
											String seznamArtiklovnarocilo_a = "";
											String seznamArtiklovnarocilo_ZaStorno = "";
											
											// CAPTIONS and FIELDS
											final String st1 = "sifr_1";
											// These local names hide the class column fields of
											// the same names; inside this handler they refer to
											// line columns.
											final String st2 = "nazi_1";
											final String st5 = "pe";
											final String st6 = "davo";
											final String st7 = "pcena_1";
											final String st8 = "kolicina_1";
											final String st9 = "znesek_1";

											// DATA:
											for(int i = 0; i < artikliData.size(); i++){

												// Each line's code, name, price with VAT, business
												// unit, VAT rate, price without VAT, quantity and
												// amount are read by column name.
												String artiSifra = artikliData.get(i).get(articleFields.indexOf(st1));
												String artiNaziv = artikliData.get(i).get(articleFields.indexOf(st2)); 
												String artiCena = artikliData.get(i).get(articleFields.indexOf("mpc1"));
												String artiSt = artikliData.get(i).get(articleFields.indexOf(st5));
												String artiDDV = artikliData.get(i).get(articleFields.indexOf(st6)); 
												String artiBrezDDV = artikliData.get(i).get(articleFields.indexOf(st7));
												String trenKOL = artikliData.get(i).get(articleFields.indexOf(st8));
												String skupaj = artikliData.get(i).get(articleFields.indexOf(st9)); 	

												// In storno mode the quantity and amount get a
												// leading minus for printing; for quantity 2 and
												// amount 12.50 the line shows -2 and -12.50.
												String znesekArtikla = "";
												String kolicinaArtikla = "";
												// The mode is compared without regard to case, so
												// STORNO counts as storno as well.
												if(vrstaIzpisa.equalsIgnoreCase("storno")){
													znesekArtikla = "-"+skupaj;
													kolicinaArtikla = "-"+trenKOL;
												}else{
													znesekArtikla = skupaj;
													kolicinaArtikla = trenKOL;
												}

												// Both branches build the same text, so the last
												// line also ends with a pipe; two lines give code -
												// name - ;qty;price;amount|code - name -
												// ;qty;price;amount|.
												if(i==artikliData.get(i).size()-1){
													seznamArtiklovnarocilo_a += artiSifra + " - "+artiNaziv+" - "+";"+kolicinaArtikla+";"+artiCena+";"+znesekArtikla+"|";
												}else{
													seznamArtiklovnarocilo_a += artiSifra + " - "+artiNaziv+" - "+";"+kolicinaArtikla+";"+artiCena+";"+znesekArtikla+"|";
												}
												
												// Storing line for storno: business unit, the new
												// document number, position and then the remaining
												// article columns, each followed by a semicolon;
												// quantity and both amounts always get a minus here,
												// whatever the mode.
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("pe")) +";";
												seznamArtiklovnarocilo_ZaStorno += result2Sifra +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("pozicija")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("sifr_2")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("sifr_3")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("nazi_1")).toString().replace("%", Uri.encode("%"))+";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("sklad")) +";";
												seznamArtiklovnarocilo_ZaStorno += "-"+artikliData.get(i).get(articleFields.indexOf("kolicina_1")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("mere")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("davo")) +";";
												// A reply without column davz makes indexOf return
												// -1 and get throw, and the catch puts an empty
												// value in its place so the other columns keep their
												// positions.
												try{
													seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("davz")) +";";
												}catch(Exception e){
													seznamArtiklovnarocilo_ZaStorno += ";";
												}
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("rabat_1")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("stro")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("zadn")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("neto")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("brut")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("povp")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("proi")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("pcena_1")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("mpc1")) +";";
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("minz")) +";";
												seznamArtiklovnarocilo_ZaStorno += "-"+artikliData.get(i).get(articleFields.indexOf("znesek_1")) +";";
												seznamArtiklovnarocilo_ZaStorno += "-"+artikliData.get(i).get(articleFields.indexOf("znesek_2")) +";";
												// Percent signs in the name and description are
												// URL-encoded, and the encoded hash ends each line,
												// so the server can separate the lines.
												seznamArtiklovnarocilo_ZaStorno += artikliData.get(i).get(articleFields.indexOf("opis")).toString().replace("%", Uri.encode("%"))+Uri.encode("#");
											
											} // DATA:

											// PODATKI ZA LOGIRANJE
											Date date1 = new Date() ;
											// datum_racuna is the current time as day.month.year
											// hours:minutes:seconds, sent as naro_datd for the new
											// record and passed to printing in storno mode.
											SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
											SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
											SimpleDateFormat dt_format3 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
											final String datum_racuna = dt_format.format(date1) + " " + dt_format2.format(date1);
											
											// LOG
											try{
												// The log request reports the app version name and
												// the first line's code with the reason; with no
												// lines, get(0) throws and the empty catch skips
												// logging.
												String app_ver;
												PackageInfo pinfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
												app_ver =  (String) pinfo.versionName; // version
												int versionCode = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
												// The reason is URL-encoded separately, and the
												// remaining spaces in the log part become %20.
												String poizvedbaLOG = "&log_sifr=&log_pe="+pe+"&log_user="+Str_user+"&log_client=android - nan - "+ app_ver + "&log_datl="+dt_format3.format(date1) + "&log_a1=fnarocilo&log_a2=Storno: "+(String) artikliData.get(0).get(articleFields.indexOf("sifr_1"))+"&log_a3="+Uri.encode("Razlog: "+razlog);
												poizvedbaLOG = poizvedbaLOG.replace(" ", "%20");
												
												// Log reply: only error. is reported, as a
												// connection toast; success shows nothing.
												new Asyncer() {
													@Override
													public void onPostExecute(String resultLog) { 
														if (resultLog.contains("error.")) {
															Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
														}
													}}.execute(con.getResources().getString(R.string.URLnarocilo)+"?f=11&licenceID="+app_preferences.getString("licence", "") + "&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+poizvedbaLOG);
											}catch(Exception e){}
											
											// Everything from here to the print intent runs in one
											// try, so any parse or index failure ends in an err
											// toast and no print screen opens.
											try{
												
												// Amounts for preview printing are formatted with
												// three decimals, for example 5.5 becomes 5.500.
												DecimalFormat df = new DecimalFormat("0.000");
												
												// The three payment methods and their amounts come
												// from the header row.
												String plac_sred1 = posData.get(0).get(posFields.indexOf("naro_plas_1")); 
												String plac_sred2 = posData.get(0).get(posFields.indexOf("naro_plas_2"));  
												String plac_sred3 = posData.get(0).get(posFields.indexOf("naro_plas_3"));  
												String naro_pznes_1 = posData.get(0).get(posFields.indexOf("naro_pznes_1")); 
												String naro_pznes_2 = posData.get(0).get(posFields.indexOf("naro_pznes_2"));  
												String naro_pznes_3 = posData.get(0).get(posFields.indexOf("naro_pznes_3"));  
												// An amount of exactly 0.00000 is blanked, so unused
												// payment slots do not print a zero.
												if(naro_pznes_1.equalsIgnoreCase("0.00000")){naro_pznes_1 = ""; } 
												if(naro_pznes_2.equalsIgnoreCase("0.00000")){naro_pznes_2 = ""; } 
												if(naro_pznes_3.equalsIgnoreCase("0.00000")){naro_pznes_3 = ""; } 

												String ddvZav;
												// The checkbox state becomes da or ne for the
												// customer block.
												if(cb_ddvZavezanec.isChecked()){
													ddvZav = "da";
												}else{
													ddvZav = "ne";
												}
												
												// Kupec
												String kupec2 = "";
												// With no tax number the customer block is name,
												// address and postcode with city; with a tax number
												// it also holds the second name line, tax number,
												// partner code and VAT status, joined by line-break
												// tags.
												if(eT_davcna.getText().toString().equalsIgnoreCase("")){
													kupec2 = 
															(String) posData.get(0).get(posFields.indexOf("naro_nazi_1")) +
															"<br />"+eT_naslov.getText().toString()+
															"<br />"+et_postnaSt.getText().toString()+" "+et_posta.getText().toString()
															;
												}else{
													kupec2 = 
															(String) posData.get(0).get(posFields.indexOf("naro_nazi_1")) +
															"<br />"+posData.get(0).get(posFields.indexOf("naro_nazi_2"))+
															"<br />"+eT_naslov.getText().toString()+
															"<br />"+et_postnaSt.getText().toString()+" "+et_posta.getText().toString()+
															"<br />"+"ID št. za DDV: "+eT_davcna.getText().toString()+
															"<br />"+"Šifra: "+posData.get(0).get(posFields.indexOf("naro_part"))+
															"<br />"+"Zavezanec za DDV: "+ddvZav
															;
												}
												// URL - STORNO PDF //////////////////////////////////////////////////////////////////////////
												String url = "";
												// INFO VARIABLES
												String stornoMinus;
												// In storno mode the printed number is result2, the
												// whole line reply text; otherwise it is the
												// original document number.
												String sifra_;
												
												// stornoMinus is put before each total so storno
												// mode prints and stores negative amounts, while the
												// other mode leaves them as they are.
												if(vrstaIzpisa.equalsIgnoreCase("storno")){
													stornoMinus = "-";
													sifra_ = result2;
												}else{
													stornoMinus = "";
													sifra_ = sifra;
												}
												
												// Blanked amounts pass this test too, so they become
												// just the euro sign with the optional minus; in
												// storno mode 12.00000 becomes -12.00000 €.
												if(!naro_pznes_1.equalsIgnoreCase("0.00000")){
													naro_pznes_1 = stornoMinus+naro_pznes_1+" €";
												}
												if(!naro_pznes_2.equalsIgnoreCase("0.00000")){
													naro_pznes_2 = stornoMinus+naro_pznes_2+" €"; 
												}
												if(!naro_pznes_3.equalsIgnoreCase("0.00000")){
													naro_pznes_3 = stornoMinus+naro_pznes_3+" €";
												}
												
												String datumRacuna_ = "";
												// naro_datd is expected as a date and a time
												// separated by a space, with the date in
												// year-month-day order; it is rebuilt as
												// day.month.year time. A value without a time part
												// throws and ends in the err toast.
												String[] celDatum = posData.get(0).get(posFields.indexOf("naro_datd")).split(" ");
												String[] dat = celDatum[0].split("-");
												datumRacuna_ = dat[2]+"."+dat[1]+"."+dat[0]+" "+celDatum[1];
												
												// Final copies let the reply handler below read
												// these values after this method has returned.
												final String naro_pznes_1_ = naro_pznes_1;
												final String naro_pznes_2_ = naro_pznes_2;
												final String naro_pznes_3_ = naro_pznes_3;
												final String kupec2_ = kupec2;
												final String seznamArtiklovnarocilo_a_ = seznamArtiklovnarocilo_a;
												
												// Preview payment amounts: each one is stripped of
												// the euro sign, has its decimal comma changed to a
												// point and is formatted; 5,5 € gives 5.500 €. A
												// blank slot fails to parse and adds only the line
												// break.
												String znesekSredstev = "";
												try{
													
													// The first two amounts end with a line break so the
													// three payment amounts print on separate lines.
													znesekSredstev += df.format(Double.parseDouble(naro_pznes_1_.replace(",", ".").replace("€", "").trim()))+" €<br />";
												}catch(Exception e){
													znesekSredstev += "<br />";
												}
												try{
													znesekSredstev += df.format(Double.parseDouble(naro_pznes_2_.replace(",", ".").replace("€", "").trim()))+" €<br />";
												}catch(Exception e){
													znesekSredstev += "<br />";
												}
												try{
													znesekSredstev += df.format(Double.parseDouble(naro_pznes_3_.replace(",", ".").replace("€", "").trim()))+" €";
												}catch(Exception e){
													znesekSredstev += "";
												}
												
												
												System.out.println("seznamArtiklovnarocilo_ZaStorno: "+seznamArtiklovnarocilo_ZaStorno);
												
												// Storno mode: build the print URL with raw, negated
												// totals, store the reversing record, and open
												// printing only after the server confirms the write.
												if(vrstaIzpisa.equalsIgnoreCase("storno")){
													
													// Values go into the print URL as they are, without
													// URL encoding; only spaces are replaced below. The
													// business unit in the URL is the first two
													// characters of the stored preference, which throws
													// if that value is shorter.
													url =  
															con.getResources().getString(R.string.URLposRacun) + "?" +

															"podjetje="+podjetje+
															"&licenceID="+app_preferences.getString("licence", "")+
															"&pe="+app_preferences.getString("pe", "").substring(0,2)+
															"&naslov="+naslov+
															"&posta="+postnaStevilka+" "+posta_+
															"&davcna="+idddv+
															"&maticna="+maticnaSt+

															"&user="+(String) posData.get(0).get(posFields.indexOf("naro_blag"))+
															"&idRacun="+result2Sifra +
															"&kraj="+postnaStevilka+" "+posta_+
															"&datum="+datumRacuna_+
															"&kupec="+kupec2+

															"&osnovaSkupaj="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_skup"))+
															"&skupaj="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_skup2"))+" €"+
															"&popust="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_rabz"))+
															"&popustProcent="+(String) posData.get(0).get(posFields.indexOf("naro_rabo"))+
															"&ddv095="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz1"))+" €"+
															"&ddv22="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz2"))+" €"+
															"&osn_ddv095="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo1"))+" €"+
															"&osn_ddv22="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo2"))+" €"+
															"&sredstva="+plac_sred1+"<br />"+plac_sred2+"<br />"+plac_sred3+
															"&znesek_sredstva="+naro_pznes_1_+"<br />"+naro_pznes_2_+"<br />"+naro_pznes_3_+
															"&txt1="+text5+
															"&txt2="+text6+

															//ARTIKLI
															"&artikli="+seznamArtiklovnarocilo_a
															;
													// Spaces are replaced after concatenation, because
													// the URL parts contain spaces in places such as the
													// postcode and city pair.
													url = url.replace(" ", "%20");

													// ZAPIS VSEGA TUDI V BAZO
													final String url_ = url;
													
													// Base of the storing request, f=2 with licence and
													// encoded credentials; the record fields are
													// appended below as query parameters.
													final String narocilo_login = con.getResources().getString(R.string.URLnarocilo)+"?"
															+ "f=2&"
															+ "licenceID="+app_preferences.getString("licence", "")
															+ "&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass);

													// POIZVEDBA
													String poizvedba_insert = 
															"&naro_pe="+pe+
															"&pe="+pe+
															"&naro_stdo="+result2Sifra+
															"&naro_sklad="+(String) posData.get(0).get(posFields.indexOf("naro_sklad"))+
															"&naro_ozna=AP"+
															"&naro_ozna2="+
															"&naro_datd="+datum_racuna+
															"&naro_vpro=132"+
															"&naro_part="+(String) posData.get(0).get(posFields.indexOf("naro_part"))+
															"&naro_sifs="+
															"&naro_aktiven="+
															"&naro_nazi_1="+(String) posData.get(0).get(posFields.indexOf("naro_nazi_1"))+
															"&naro_nazi_2="+posData.get(0).get(posFields.indexOf("naro_nazi_2")).replace("/", "")+
															"&naro_nasl="+(String) posData.get(0).get(posFields.indexOf("naro_nasl"))+
															"&naro_ptts="+(String) posData.get(0).get(posFields.indexOf("naro_ptts"))+
															"&naro_ptti="+(String) posData.get(0).get(posFields.indexOf("naro_ptti")) +
															"&naro_idddv="+(String) posData.get(0).get(posFields.indexOf("naro_idddv"))+
															"&naro_ddvz="+(String) posData.get(0).get(posFields.indexOf("naro_ddvz")) +
															"&naro_blag="+(String) posData.get(0).get(posFields.indexOf("naro_blag"))+
															"&naro_stpo="+(String) posData.get(0).get(posFields.indexOf("naro_stpo"))+
															"&naro_skne="+
															"&naro_rabo="+(String) posData.get(0).get(posFields.indexOf("naro_rabo")) +
															"&naro_rabz="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_rabz"))+
															"&naro_davo1="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo1"))+
															"&naro_davz1="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz1"))+
															"&naro_davo2="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo2"))+
															"&naro_davz2="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz2"))+
															"&naro_skup="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_skup"))+
															"&naro_skup2="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_skup2"))+
															"&naro_goto="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_goto"))+
															"&naro_osta="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_osta"))+
															"&naro_eur="+
															"&naro_zaklj="+
															"&naro_plas_1="+(String) posData.get(0).get(posFields.indexOf("naro_plas_1"))+
															"&naro_pznes_1="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_pznes_1"))+
															"&naro_datp_1="+(String) posData.get(0).get(posFields.indexOf("naro_datp_1"))+
															"&naro_plas_2="+(String) posData.get(0).get(posFields.indexOf("naro_plas_2"))+
															"&naro_pznes_2="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_pznes_2"))+
															"&naro_datp_2="+(String) posData.get(0).get(posFields.indexOf("naro_datp_2"))+
															"&naro_plas_3="+(String) posData.get(0).get(posFields.indexOf("naro_plas_3"))+
															"&naro_pznes_3="+stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_pznes_3"))+
															"&naro_datp_3="+(String) posData.get(0).get(posFields.indexOf("naro_datp_3"))+
															"&naro_seznamArtiklov="+seznamArtiklovnarocilo_ZaStorno;

													final String artikli_data_ = seznamArtiklovnarocilo_a;

													// Stores the reversing record with the new document
													// number, mark AP, type 132, the current time and
													// negated totals, followed by the encoded storno
													// line list.
													new Asyncer() {
														@Override
														public void onPostExecute(String result) { 
															// The write succeeds only when the reply contains
															// 111 and no 0; 111 passes, while 1110 and 0 fail.
															if(!result.contains("0") && result.contains("111")){
																Toast.makeText(con, con.getResources().getString(R.string.racunZakljucen), Toast.LENGTH_SHORT).show();

																// zapisVBazo records the outcome as ok or napaka.
																app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
																SharedPreferences.Editor editor = app_preferences.edit();
																editor.putString("zapisVBazo", "ok");
																editor.commit();																
																
																// FINISH
																Intent intent = new Intent(con, PrintingActivity.class);
																// PrintingActivity gets the URL and every value
																// separately; these extras use EUR instead of the
																// euro sign, and this path leaves predogled empty.
																intent.putExtra("vrstaPrinta", "posracun"); 
																intent.putExtra("url", url_);

																intent.putExtra("podjetje", podjetje);
																intent.putExtra("pe", pe);
																intent.putExtra("naslov", naslov); 
																intent.putExtra("posta", postnaStevilka+" "+posta_); 
																intent.putExtra("davcna", idddv); 
																intent.putExtra("maticna", maticnaSt); 

																intent.putExtra("user", (String) posData.get(0).get(posFields.indexOf("naro_blag"))); 
																intent.putExtra("idRacun", result2Sifra); 
																intent.putExtra("kraj", postnaStevilka+" "+posta_); 
																intent.putExtra("datum", datum_racuna); 
																intent.putExtra("kupec", kupec2_); 

																intent.putExtra("skupaj", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_skup2"))); 
																intent.putExtra("ddv095", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz1"))+" EUR");
																intent.putExtra("ddv22", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz2"))+" EUR");
																intent.putExtra("osn_ddv095", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo1"))+" EUR"); 
																intent.putExtra("osn_ddv22", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo2"))+" EUR"); 

																intent.putExtra("sredstva", plac_sred1+"<br />"+plac_sred2+"<br />"+plac_sred3); 
																intent.putExtra("znesek_sredstva", naro_pznes_1_+"<br />"+naro_pznes_2_+"<br />"+naro_pznes_3_); 

																intent.putExtra("txt1", text5); 
																intent.putExtra("txt2", text6); 

																intent.putExtra("artikli", seznamArtiklovnarocilo_a_); 
																intent.putExtra("popust", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_rabz"))); 
																intent.putExtra("popustProcent", (String) posData.get(0).get(posFields.indexOf("naro_rabo"))); 
																intent.putExtra("predogled", ""); 

																// Printing opens only after a confirmed write, so a
																// failed write never leads to a printed reversal.
																con.startActivity(intent);  

															}else{
																// A failed write shows the server reply next to the
																// error text and prints the reply and line list to
																// standard output.
																Toast.makeText(con, 
																		con.getResources().getString(R.string.napakaZapisVBazo)+": "+result, Toast.LENGTH_LONG).show();

																System.out.println("rez_vnosa_v_bazo = "+result+"----> "+artikli_data_);

																app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
																SharedPreferences.Editor editor = app_preferences.edit();
																editor.putString("zapisVBazo", "napaka");
																editor.commit();
															}
														}}.execute(narocilo_login + poizvedba_insert.replace(" ", "%20").replace("[", "").replace("]", "").replace("|", Uri.encode("#")));
												}else{
													
													// Preview mode: nothing is stored, and printing
													// opens at once with formatted amounts.
													String nazi;
													// The check is case sensitive and looks for
													// lower-case individualni kupec; when found,
													// line-break tags are removed from the company name.
													if(podjetje.contains("individualni kupec")){
														nazi = podjetje.replace("<br />", "");
													}else{
														nazi = podjetje;
													}
													
													// In this URL the totals and discount percent are
													// parsed and formatted to three decimals; a blank or
													// non-numeric total throws and ends in the err
													// toast.
													url =  
															con.getResources().getString(R.string.URLposRacun) + "?" +

															"podjetje="+nazi+
															"&licenceID="+app_preferences.getString("licence", "")+
															"&pe="+app_preferences.getString("pe", "").substring(0,2)+
															"&naslov="+naslov+
															"&posta="+postnaStevilka+" "+posta_+
															"&davcna="+idddv+
															"&maticna="+maticnaSt+

															"&user="+(String) posData.get(0).get(posFields.indexOf("naro_blag"))+
															"&idRacun="+sifra_ +
															"&kraj="+postnaStevilka+" "+posta_+
															"&datum="+datumRacuna_+
															"&kupec="+kupec2+

															"&osnovaSkupaj="+df.format(Double.parseDouble(stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_skup")).replace(",", ".")))+
															"&skupaj="+df.format(Double.parseDouble(stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_skup2")).replace(",", ".").replace("€", "").trim()))+" €"+
															"&popust="+df.format(Double.parseDouble(stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_rabz")).replace(",", ".").replace("€", "").trim()))+
															"&popustProcent="+df.format(Double.parseDouble(stornoMinus+(String) posData.get(0).get(posFields.indexOf("naro_rabo")).replace(",", ".").replace("€", "").trim()))+
															"&ddv095="+df.format(Double.parseDouble(stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz1")).replace(",", ".").replace("€", "").trim()))+" €"+
															"&ddv22="+df.format(Double.parseDouble(stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz2")).replace(",", ".").replace("€", "").trim()))+" €"+
															"&osn_ddv095="+df.format(Double.parseDouble(stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo1")).replace(",", ".").replace("€", "").trim()))+" €"+
															"&osn_ddv22="+df.format(Double.parseDouble(stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo2")).replace(",", ".").replace("€", "").trim()))+" €"+
															"&sredstva="+plac_sred1+"<br />"+plac_sred2+"<br />"+plac_sred3+
															"&znesek_sredstva="+znesekSredstev+
															"&txt1="+text5+
															"&txt2="+text6+

															//ARTIKLI
															"&artikli="+seznamArtiklovnarocilo_a
															;
													// As in the storno URL, only spaces are replaced,
													// with %20.
													url = url.replace(" ", "%20");

													// Same extras as the storno path, except that
													// idRacun is the original document number, datum is
													// the record's own date and predogled is 1.
													Intent intent = new Intent(con, PrintingActivity.class);
													intent.putExtra("vrstaPrinta", "posracun"); 
													intent.putExtra("url", url);

													intent.putExtra("podjetje", podjetje);
													intent.putExtra("pe", pe);
													intent.putExtra("naslov", naslov); 
													intent.putExtra("posta", postnaStevilka+" "+posta_); 
													intent.putExtra("davcna", idddv); 
													intent.putExtra("maticna", maticnaSt); 

													intent.putExtra("user", (String) posData.get(0).get(posFields.indexOf("naro_blag"))); 
													intent.putExtra("idRacun", sifra_); 
													intent.putExtra("kraj", postnaStevilka+" "+posta_); 
													intent.putExtra("datum", datumRacuna_); 
													intent.putExtra("kupec", kupec2); 

													intent.putExtra("skupaj", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_skup2"))); 
													intent.putExtra("ddv095", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz1"))+" EUR");
													intent.putExtra("ddv22", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davz2"))+" EUR");
													intent.putExtra("osn_ddv095", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo1"))+" EUR"); 
													intent.putExtra("osn_ddv22", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_davo2"))+" EUR"); 

													intent.putExtra("sredstva", plac_sred1+"<br />"+plac_sred2+"<br />"+plac_sred3); 
													intent.putExtra("znesek_sredstva", naro_pznes_1_+"<br />"+naro_pznes_2_+"<br />"+naro_pznes_3_); 

													intent.putExtra("txt1", text5); 
													intent.putExtra("txt2", text6); 

													intent.putExtra("artikli", seznamArtiklovnarocilo_a); 
													intent.putExtra("popust", stornoMinus + (String) posData.get(0).get(posFields.indexOf("naro_rabz"))); 
													intent.putExtra("popustProcent", (String) posData.get(0).get(posFields.indexOf("naro_rabo"))); 
													intent.putExtra("predogled", "1"); 

													// Printing is started with con, the context passed
													// to generateGrid.
													con.startActivity(intent);  
												}
	
											
											}catch(Exception e){
												// Any failure from the print-data try block shows
												// err = with the exception text; the log request may
												// already have been sent.
												Toast.makeText(con, "err = "+e.toString(), Toast.LENGTH_LONG).show();
											}
										}
									}
								}.execute(con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "") + "&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)
										+"&db_name=dbxx&table=narocilo_a&filter="+filter_narocilo_a+"&min="+0+"&max="+Integer.MAX_VALUE); // POIZVEDBA
							}// end else
						}
					}.execute(con.getResources().getString(R.string.URLnarocilo)+"?f=5&licenceID="+app_preferences.getString("licence", "") + "&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)
							+"&type=RN&pe="+pe+"&naro_pe="+pe);
				}// end else
			}
		}.execute(con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "") + "&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)
				+"&db_name=dbxx&table=narocilo&filter="+filter_+"&min="+0+"&max="+1); // POIZVEDBA
	}

	/**
	 * Creates an ArticlesActivity object directly and passes it the context, container, record
	 * values and field names with a fixed true flag.
	 */
	private void addItemDialog(int selected, boolean fill, final ArrayList<String> PosFields_, final ArrayList<String> SelPosData_) {
		// GET ARTICLES
		ArticlesActivity article = new ArticlesActivity();
		article.getArticles(con, container, SelPosData_, PosFields_, selected, true, PosFields_, SelPosData_);		
	}

	/**
	 * Removes the tables and container content that earlier runs left in header3 and header2; any
	 * exception, such as container not yet being set, is ignored.
	 */
	private void cleanUp(){
		// CLEAN THE DATA IF EXISTING
		try{
			LinearLayout grid =  (LinearLayout) container.findViewById(R.id.header2);
			LinearLayout table = (LinearLayout)container.findViewById(R.id.header3);

			// The tableOfProformasT and row lookups only read their results into locals; removal
			// uses the other lookups.
			TableLayout layout =  (TableLayout)container.findViewWithTag("tableOfProformasT");
			TableLayout fg = (TableLayout) container.findViewWithTag("tableOfProformasG_");
			TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG");
			TableRow row = (TableRow) container.findViewWithTag("tableOfProformasG_" + "row");

			// All children of header3 are removed, which also takes the idconttv text view when it
			// sits there.
			table.removeAllViews();
			// Both tagged tables are taken out of header2, so a following addDataToList starts
			// from an empty holder.
			grid.removeView(fg);
			grid.removeView(fg2);
			TextView tv = (TextView) container.findViewWithTag("idconttv");
			table.removeView(tv);
		}catch(Exception e1){}
	}
}
