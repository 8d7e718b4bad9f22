/*
 * Shows a paged, searchable list of documents from the remote "pracun" table, and a details dialog
 * for each row from which a document can be printed again or reversed. The host calls generateGrid
 * with its own context and container view. That method stores both in fields, clears earlier
 * output and starts getData. getData's asynchronous callback parses the JSON reply into PosFields
 * and PosData, then has addDataToList draw one table row per record. A touch listener from
 * onBottomReached raises vrstice_zacetek by one page and calls getData again, with the nalaganje
 * flag stopping overlapping loads. Tapping a row opens selectFromGrid, which fetches the
 * document's items and then its payments, and wires two buttons to PonovniPrintInStorno. That
 * method chains further requests and ends by starting PrintingActivity; in the "storno" mode it
 * first writes a reversing document.
 */
package ValroLio;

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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * The Activity's own window only gets R.layout.content. All list work uses the context and
 * container handed to generateGrid, kept in con and container, so every method after generateGrid
 * depends on those two fields being set.
 */
public class PrejetiRacuni extends Activity {

	/**
	 * Created anew on each getData call. The callbacks in getData and selectFromGrid dismiss it.
	 * Rows can only be tapped after addDataToList has run from a getData callback, so the field is
	 * set by the time selectFromGrid's callbacks use it.
	 */
	private ProgressDialog p_dialog;		
	/**
	 * addDataToList adds eight header views and eight cell views per record on every call. Nothing
	 * in this class clears the list, so it grows with each redraw.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView> ();
	/**
	 * Holds a colour string for Color.parseColor. It is reassigned from the theme in
	 * onBottomReached and addDataToList, so the default only matters before either has run.
	 */
	private String textColor = "#000000";
	private int autoCompleteSTrows = 0;
	private int numDocuments = 0;
	
	private ArrayList<String> fields = new ArrayList<String> ();
	/**
	 * Column captions of the last parsed reply. They are replaced on each parse and not used for
	 * drawing.
	 */
	private ArrayList<String> PosCaptions = new ArrayList<String> ();
	/**
	 * Column names of the last reply, in the same order as the values in each PosData row. Every
	 * cell lookup goes through PosFields.indexOf(name), so a name missing from the reply gives -1,
	 * and get(-1) throws IndexOutOfBoundsException.
	 */
	private ArrayList<String> PosFields = new ArrayList<String> ();
	/**
	 * One inner list of string values per document. A fresh download is appended here, so pages
	 * add up across scroll loads. The cached branch of getData replaces the list instead. Row
	 * indexes used by selectFromGrid are positions in this list.
	 */
	private ArrayList<ArrayList<String>> PosData = new  ArrayList<ArrayList<String>> ();
	private ArrayList<String> articleIDs = new ArrayList<String> ();		
	private ArrayList<String> articleIDsExtended = new ArrayList<String> ();		
	private ArrayList<String> articleSuppIDs = new ArrayList<String> ();		
	/**
	 * Distinct document names, with bold tags stripped, gathered from PosData and passed to
	 * MenuGenerator.generateEditMenu. Names are only added, never removed, in this class.
	 */
	private ArrayList<String> articleTitles = new ArrayList<String> ();		
	private ArrayList<String> articleEANs = new ArrayList<String> ();
	/**
	 * Set to PosData.size() after each parse. It is the loop bound in addDataToList, so it must be
	 * updated together with PosData.
	 */
	private int numPartners = 0;
	private static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;
	/**
	 * Search text for the name/number filter. An empty string means the plain listing query in
	 * getData is used instead of the LIKE query.
	 */
	private String autoCompSearch = "";
	
	/**
	 * st1 to st15 hold column names of the pracun reply. addDataToList and selectFromGrid resolve
	 * them through PosFields.indexOf. PonovniPrintInStorno declares local st1, st2 and st5 to st9
	 * with other column names, and inside that callback these locals shadow the fields.
	 */
	private String st1 = "prac_pe";
	private String st2 = "prac_stdo";
	private String st3 = "prac_sklad";
	private String st4 = "prac_nazi_1";
	private String st5 = "prac_nasl"; //naslov
	private String st6 = "prac_datd"; //datum / cas
	private String st7 = "prac_skup2"; //znesek z DDV
	private String st8 = "prac_blag"; //referent
	private String st9 = "prac_vpro"; //vrsta prodaje...pomen numeric
	private String st10 = "prac_ozna"; 
	private String st11 = "prac_ozna2";
	private String st12 = "prac_idddv";
	private String st13 = "prac_ddvz";
	private String st14 = "prac_ptts"; //POŠT. ŠT.
	private String st15 = "prac_ptti"; //POŠTA:

	/**
	 * Page size. It is sent as the max parameter of each list query and added to vrstice_zacetek
	 * on every bottom reach, so with 20 the offsets run 0, 20, 40 and so on.
	 */
	private int st_vrstic = 20; //ob dnu
	/**
	 * Offset of the next page, sent as the min parameter. Only onBottomReached changes it, and
	 * generateGrid does not reset it, so it carries over between calls on the same instance.
	 */
	private int vrstice_zacetek = 0;
	/**
	 * True while a page load is in flight. onBottomReached sets it before calling getData, and
	 * getData's callback clears it whatever the outcome, so an error still lets the next scroll
	 * retry.
	 */
	private boolean nalaganje = false;
	private Context con;
	View container;

	/**
	 * Only inflates the layout. The list is built later, when the host calls generateGrid.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	/**
	 * Entry point used by the host screen. It clears what an earlier call drew, records the screen
	 * type and menu title in preferences, loads the first page and installs the scroll-to-bottom
	 * listener. The cat and pos arguments play no part in the result; only the context, the
	 * container and the search text do.
	 */
	public void generateGrid (Context con_, final View container_, int cat, int pos, String autoCompSearch_) {		
		con = con_;
		container = container_;
		// The search text is put inside quoted LIKE patterns in getData, so a single quote would
		// close the literal early. Replacing it means a search for O'Brien is sent as O-Brien.
		autoCompSearch = autoCompSearch_.replace("'", "-");

		// Hides and empties the row that shows a single document's data, so only the list remains
		// visible.
		TableRow lin = (TableRow) container.findViewById(R.id.documentData);
		lin.setVisibility(View.GONE);
		lin.removeAllViews();
		
		LinearLayout fl = (LinearLayout)container.findViewById(R.id.header3);
		fl.removeAllViews();

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout grid = (LinearLayout)container.findViewById(R.id.header2);
		grid.setLayoutParams (llp);
		// addDataToList tags header2 itself with "tableOfProformasG_" and the inner table it adds
		// with "tableOfProformasG". Removing these from header2 drops the rows of an earlier load
		// before new ones are drawn.
		TableLayout fg2 = (TableLayout)container.findViewWithTag("tableOfProformasG_");
		TableLayout fg4 = (TableLayout)container.findViewWithTag("tableOfProformasG");
		grid.removeView(fg2);
		grid.removeView(fg4);
		
		// Records under "currentType" which list is showing; onBottomReached reads the same key
		// back.
		new DataContainer(con).saveString("currentType", "prejeti_racun");
	    app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	    // commit writes synchronously, so the new title is stored before invalidateOptionsMenu
	    // asks the host activity to rebuild its options menu.
	    SharedPreferences.Editor editor = app_preferences.edit();
	    editor.putString("trenNazivMeni", "NOV RAČUN");
	    editor.commit();
	    ((Activity) con).invalidateOptionsMenu();
		
	    // Only synchronous failures land here, such as a missing view or a malformed preference.
	    // Errors in the network callback happen later and are handled inside getData.
	    try {
			getData();	
			onBottomReached (container_);
		} catch (Exception e) {
			Toast.makeText(con, "Napaka: "+e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds the list query for the current offset, page size, PE, warehouse and search text, then
	 * either downloads it or redraws from the string cached under "prejeti_racun". After a
	 * download, the rows are appended to PosData and the whole table is redrawn through
	 * addDataToList.
	 */
	public void getData () {
		// A new dialog per call. The field is overwritten, and later dismiss calls reach whichever
		// dialog was created last.
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading)); 
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		
		// Clears the cached reply right before the check on the same key below, which decides
		// between downloading and reusing the cache.
		new DataContainer(con).saveString("prejeti_racun", "");
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		String selYear_str = app_preferences.getString("selYear_full", "0");
		String selYear_str2 = selYear_str;
		if (selYear_str.length() >= 4)
			selYear_str2 = selYear_str.substring(2, 4);
		// Both default to "00" when unset. They are put between encoded quotes (%27) in the
		// filter, so the server compares them as strings.
		String selPE_str = app_preferences.getString("pe", "00");
		String selSklad_str = app_preferences.getString("selWH", "00");
		String poizvedba = "";
		
		// Plain listing: rows of the chosen PE and warehouse, newest prac_datd first, from offset
		// vrstice_zacetek with at most st_vrstic rows. With offset 40 and page size 20 the URL
		// carries "&min=40&max=20".
		if (autoCompSearch.equalsIgnoreCase("")) {
			poizvedba = con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=dbxx&table=pracun&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=prac_pe = " + Uri.encode("'") + selPE_str + Uri.encode("'") + " and prac_sklad = " + Uri.encode("'") + selSklad_str + Uri.encode("'") + " ORDER BY prac_datd desc";
		} else { // --> fetch search comods!
			// Search listing: the same paging, PE and warehouse limits, plus a match of the search
			// text anywhere in prac_stdo or prac_nazi_1. The text and both % wildcards are
			// Uri-encoded, so "abc" becomes %27%25abc%25%27 in the URL.
			poizvedba =  con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=dbxx&table=pracun&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=(prac_stdo like " + Uri.encode("'") + Uri.encode("%") + Uri.encode(autoCompSearch) + Uri.encode("%") + Uri.encode("'") + " OR prac_nazi_1 like " + Uri.encode("'") + Uri.encode("%") + Uri.encode(autoCompSearch) + Uri.encode("%") + Uri.encode("'") + ") AND prac_pe = " + Uri.encode("'") + selPE_str + Uri.encode("'") + " and prac_sklad = " + Uri.encode("'") + selSklad_str + Uri.encode("'") + " ORDER BY prac_datd desc";
		}
		
		// An empty cached string means the list has to be downloaded. Otherwise the else branch
		// redraws from the cached JSON without a request.
		if (new DataContainer(con).getString("prejeti_racun").equalsIgnoreCase("")) { //grid not current!
			// Asyncer runs the request and hands the reply body to onPostExecute. execute receives
			// the query with every space turned into %20.
			new Asyncer () {				
			     @Override
			     public void onPostExecute(String result){
			    	 // Cleared first, before any branch, so that failures and empty replies also
			    	 // release the scroll guard.
			    	 nalaganje = false;
			    	 p_dialog.dismiss();
			    	 
			    	 // Any reply containing "error." is treated as a connection failure. Only a
			    	 // toast is shown, and the earlier table stays as it was.
			    	 if (result.contains("error.")){
			    		 Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
						    p_dialog.dismiss();
					 } else 	if (result.equalsIgnoreCase("null")){
				    	 p_dialog.dismiss();
				    	 TableRow tr = (TableRow)container.findViewById(R.id.loadingRow);
				    	 tr.setVisibility (View.GONE);
				    		try {
								new MenuGenerator().generateEditMenu (con, container, articleTitles, 0, 0, "");
								TextView niPodatkov = (TextView)container.findViewById(R.id.niPodatkov);
								niPodatkov.setVisibility(View.VISIBLE);
								((Activity)con).invalidateOptionsMenu();
							} catch (Exception e){}
			    	 }
			    	 else {
			    		 // Removes the table drawn by the previous call before the combined rows
			    		 // are drawn again.
			    		 cleanUp();
			    		 
			    		 try {  
				    		 TextView niPodatkov = (TextView)container.findViewById(R.id.niPodatkov);
				    		 niPodatkov.setVisibility(View.GONE);
				    		 
			    			 new MenuGenerator().generateEditMenu (con, container, articleTitles, 0, 0, "");
			    		 } catch (Exception e) {}
			    		 
			    		 // Stores the raw JSON of this page under "prejeti_racun". The next
			    		 // getData call clears this key again before checking it.
			    		 new DataContainer(con).saveString("prejeti_racun", result);
			    		 
			    		 PosCaptions = new Parser().returnCaptionsJSON(result);
			    		 PosFields = new Parser().returnFieldsJSON(result);
			    		 // Appends, not replaces: after a first page of 20 rows and a second of
			    		 // 15, PosData holds 35 rows and numPartners becomes 35. addDataToList
			    		 // then redraws all 35.
			    		 PosData.addAll(PosData.size(),new Parser().returnContentNoFilterJSON(result));
			    		 numPartners = PosData.size();
			    		 
			    		 // Collects each distinct prac_nazi_1 value with <b> and </b> removed, so
			    		 // "<b>NAME</b>" and "NAME" count as the same entry. A name already in
			    		 // articleTitles from an earlier page is skipped.
			    		 for (int i=0; i<numPartners; i++) {
			    			 if (!articleTitles.contains(PosData.get(i).get(PosFields.indexOf("prac_nazi_1")).replace("<b>", "").replace("</b>", ""))) {
				    			 articleTitles.add(PosData.get(i).get(PosFields.indexOf("prac_nazi_1")).replace("<b>", "").replace("</b>", ""));
				    		 }
			    		 }
			    		 
			    		 new MenuGenerator().generateEditMenu (con, container, articleTitles, 0, 0, "");
			    		 	    		
			    		p_dialog.dismiss();
			    		
						    // Drawing errors are shown as a toast instead of being thrown from the
						    // callback.
						    try {
						    	addDataToList();
						    } catch (Exception ee) {
						    	p_dialog.dismiss();
						    	Toast.makeText(con, "Napaka: " + ee.toString(), Toast.LENGTH_LONG).show();
						    }
							// getCurrentFocus returns null when nothing has focus, and the call on
							// it then throws. The catch makes hiding the keyboard a best effort.
							try {
								InputMethodManager inputManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE); 
								inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); ///stop keyboard to popup immediately
								((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
							} catch (Exception e){}
			    	 }
			     }
			}.execute(poizvedba.replace(" ", "%20"));
			
		} else {// if grid already exists!
			// Cache branch: the cached page is parsed and replaces PosData wholesale, so only that
			// one page's rows are drawn. The menu is generated with mode 3 instead of 0, which the
			// download branch uses.
			String result = new DataContainer(con).getString("prejeti_racun");
			
			PosCaptions = new Parser().returnCaptionsJSON(result);
   		 	PosFields = new Parser().returnFieldsJSON(result);
   		 	PosData = new Parser().returnContentNoFilterJSON(result);
   		 	numPartners = PosData.size();
			
			new MenuGenerator().generateEditMenu (con, container, articleTitles, 3, 0, "");
			
			p_dialog.dismiss();
			    try {
			    	addDataToList();
			    } catch (Exception ee) {p_dialog.dismiss();}
		}
	}
	
	/**
	 * Installs a touch listener on the content ScrollView that loads the next page once the user
	 * touches the list while it is scrolled to the very bottom. The listener never consumes the
	 * touch, so normal scrolling keeps working.
	 */
	private void onBottomReached (final View container) {
		final ScrollView sv = (ScrollView) container.findViewById(R.id.contentScrollview);
		final TableLayout lin = (TableLayout) container.findViewById(R.id.header2);
		
		sv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi") @Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Bottom means the scroll offset plus the visible height equals the measured
				// height of header2. With content 2000 px tall, a viewport of 800 and scrollY 1200
				// this gives 2000, so loading starts. The test is exact equality and runs only on
				// touch events, not on fling ends. nalaganje blocks a second trigger until the
				// reply arrives.
				if (!nalaganje && (sv.getScrollY() + sv.getHeight()) == lin.getMeasuredHeight()) { // bottom of scrollview reached!
					// Set at once, before the posted work runs, so further move events of the same
					// gesture do not queue more loads.
					nalaganje = true;
					final TableRow tr = (TableRow)container.findViewById(R.id.loadingRow);
					tr.setVisibility (View.VISIBLE);
					
					// The light theme gets dark text and any other theme gets light text, so the
					// "loading" label stays readable.
					if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light) {
			    		textColor = con.getResources().getString(R.color.text_color_dark);
			    	} else {
			    		textColor = con.getResources().getString(R.color.text_color_light);
			    	}
					TextView tvLoad = (TextView)container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));
					
					String menuType = new DataContainer(con).getString("currentType");
					boolean showTable = new DataContainer(con).getBool("showTable");

					((Activity)con).runOnUiThread(new Runnable() {
						public void run() {
							// sv.post queues the work on the UI message queue, so it runs after
							// the current touch event has been dispatched rather than inside the
							// listener.
							sv.post(new Runnable() {
								public void run() {
									// Scrolls so the loading row is at the top of the view while
									// the next page is fetched.
									sv.scrollTo(0, tr.getTop()); // scroll to the loading row
									
									  // Advances the offset by one page before the request, e.g. 0
									  // to 20 on the first bottom reach, so getData asks for the
									  // next slice.
									  vrstice_zacetek = vrstice_zacetek + st_vrstic;
									  getData();
									  try{ ///stop keyboard to popup immediately
										  InputMethodManager inputManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE); 
										  inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); ///stop keyboard to popup immediately
										  ((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
									  } catch(Exception e) {}
								}
							});
						}
					});
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
	}
	
	/**
	 * Masks the screen size bits of the configuration; large and xlarge layouts both give true.
	 * selectFromGrid uses it to choose which view of a six-column row gets the background.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Redraws the whole list from PosData. It builds a new inner TableLayout with one header row
	 * and one row per record, applies the theme colours and binds a click handler per row, then
	 * adds that table to header2. Earlier tables are removed first by cleanUp.
	 */
	private void addDataToList () {
		
		cleanUp();		

		// Same theme rule as in onBottomReached: dark text on the light theme, light text
		// otherwise.
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light) {
    		textColor = con.getResources().getString(R.color.text_color_dark);
    	} else {
    		textColor = con.getResources().getString(R.color.text_color_light);
    	}
		
		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TableLayout trtmp = (TableLayout)container.findViewById(R.id.header2);
		
		// Tags header2 itself. Together with the inner table's tag, this is what generateGrid and
		// cleanUp search for when clearing.
		trtmp.setStretchAllColumns (true);
		trtmp.setTag("tableOfProformasG_");
		// A fresh table on every call. It is filled completely before being attached at the end,
		// so a partial failure leaves nothing attached.
		final TableLayout tr = new TableLayout(con);
		tr.setTag("tableOfProformasG"); 
		tr.setGravity(Gravity.LEFT);
	
		tr.setStretchAllColumns (true);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f);
		
		// The header uses the same vrstica_seznam layout as the data rows, so header cells and
		// data cells line up column for column.
		View trHead = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);
		TextView tv1H = (TextView)trHead.findViewById(R.id.tv1); listTextviews.add(tv1H);
		tv1H.setText(Html.fromHtml("<b>PE</b>")); tv1H.setTextColor(Color.parseColor(textColor));
		
		TextView tv2H = (TextView)trHead.findViewById(R.id.tv2); listTextviews.add(tv2H);
		tv2H.setText(Html.fromHtml("<b>šifra</b>")); tv2H.setTextColor(Color.parseColor(textColor));
		
		TextView tv3H = (TextView)trHead.findViewById(R.id.tv3); listTextviews.add(tv3H);
		tv3H.setText(Html.fromHtml("<b>skladišče</b>")); tv3H.setTextColor(Color.parseColor(textColor));
		
		TextView tv4H = (TextView)trHead.findViewById(R.id.tv4); listTextviews.add(tv4H);
		tv4H.setText(Html.fromHtml("<b>naziv</b>")); tv4H.setTextColor(Color.parseColor(textColor));
		
		TextView tv5H = (TextView)trHead.findViewById(R.id.tv5); listTextviews.add(tv5H);
		tv5H.setText(Html.fromHtml("<b>naslov</b>")); tv5H.setTextColor(Color.parseColor(textColor));
		// The address column is hidden in the header and in every row alike, so the remaining
		// columns stay aligned.
		tv5H.setVisibility(View.GONE);
		
		TextView tv6H = (TextView)trHead.findViewById(R.id.tv6); listTextviews.add(tv6H);
		tv6H.setText(Html.fromHtml("<b>datum/čas</b>")); tv6H.setTextColor(Color.parseColor(textColor));
		
		TextView tv7H = (TextView)trHead.findViewById(R.id.tv7); listTextviews.add(tv7H);
		tv7H.setText(Html.fromHtml("<b>znesek z DDV</b>")); tv7H.setTextColor(Color.parseColor(textColor));

		TextView tv8H = (TextView)trHead.findViewById(R.id.tv8); listTextviews.add(tv8H);
		tv8H.setText(Html.fromHtml("<b>referent</b>")); tv8H.setTextColor(Color.parseColor(textColor));
		
		// The header gets the tag suffix -1, so its tag follows the per-row scheme below but
		// cannot clash with a data row index.
		trHead.setTag("tableOfProformasG_row-1");
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
    		trHead.setBackgroundResource (R.layout.background_header);
    	} else {
    		trHead.setBackgroundResource (R.layout.background_header_light);
    	}

		tr.addView(trHead);
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		String selPartnerCurrent = app_preferences.getString("pe", "00");

		for (int i=0; i < numPartners; i++) {
			String idDokumenta = Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st5)).toString().trim()).toString();
			String idPacienta = Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st2)).toString().trim()).toString();	
			
			// Each row is inflated separately, tagged with its PosData index and made clickable so
			// the listener below receives taps.
			View trN = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);
			trN.setSelected(false);
			
			trN.setTag("tableOfProformasG_row"+i);
			trN.setClickable(true);
			trN.setPadding(10, 0, 10, 0);
			trN.setLayoutParams(llp);
			
			// Backgrounds alternate by index: rows 0, 2, 4 get the plain background and odd rows
			// the _2 variant, in either the dark or the light set depending on the theme.
			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
				if (i % 2 == 0) {
		    		trN.setBackgroundResource(R.layout.background);
		    	} else {
		    		trN.setBackgroundResource(R.layout.background_2);
		    	}
	    	} else {
	    		if (i % 2 == 0) {
		    		trN.setBackgroundResource(R.layout.background_light);
		    	} else {
		    		trN.setBackgroundResource(R.layout.background_2_light);
		    	}
	    	}
			
			// Each cell reads its column through PosFields.indexOf, trims it and parses it as
			// HTML, so values the server wraps in <b> show as bold text instead of raw tags.
			TextView tv1 = (TextView)trN.findViewById(R.id.tv1); listTextviews.add(tv1);
			tv1.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st1)).trim())); tv1.setTextColor(Color.parseColor(textColor));
			
			TextView tv2 = (TextView)trN.findViewById(R.id.tv2); listTextviews.add(tv2);
			tv2.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st2)).trim())); tv2.setTextColor(Color.parseColor(textColor));
			
			TextView tv3 = (TextView)trN.findViewById(R.id.tv3); listTextviews.add(tv3);
			tv3.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st3)).trim())); tv3.setTextColor(Color.parseColor(textColor));
			
			TextView tv4 = (TextView)trN.findViewById(R.id.tv4); listTextviews.add(tv4);
			tv4.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st4)).trim())); tv4.setTextColor(Color.parseColor(textColor));
    
			TextView tv5 = (TextView)trN.findViewById(R.id.tv5); listTextviews.add(tv5);
			tv5.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st5)).trim())); tv5.setTextColor(Color.parseColor(textColor));
			tv5.setVisibility(View.GONE);
			
			TextView tv6 = (TextView)trN.findViewById(R.id.tv6); listTextviews.add(tv6);
			tv6.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st6)).trim())); tv6.setTextColor(Color.parseColor(textColor));
			
			TextView tv7 = (TextView)trN.findViewById(R.id.tv7); listTextviews.add(tv7);
			tv7.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st7)).trim())); tv7.setTextColor(Color.parseColor(textColor));
		
			TextView tv8 = (TextView)trN.findViewById(R.id.tv8); listTextviews.add(tv8);
			tv8.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st8)).trim())); tv8.setTextColor(Color.parseColor(textColor));
			
			// On any screen size class except xlarge, the first three columns are capped at 100 px
			// so the name and amount columns keep room.
			Configuration config = con.getResources().getConfiguration();
	    
				if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) { //samo majhne in srednje!
					tv1.setMaxWidth (100);
					tv2.setMaxWidth (100);
					tv3.setMaxWidth (100);
				} 
										
				// Number, name and amount columns are always bold, whatever markup the value
				// carried.
				tv2.setTypeface(null, Typeface.BOLD);
				tv4.setTypeface(null, Typeface.BOLD);	
				tv7.setTypeface(null, Typeface.BOLD);	
			tr.addView(trN);
			
			// The loop index is copied into a final local so the click listener opens the record
			// this row was drawn from.
			final int selArticle_ = i; 
			//record selection!
			trN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v_) {
					selectFromGrid(selArticle_);
				}
			});
			// Hidden on every pass of the loop, so any non-empty page hides the loading row. With
			// zero records the loop body never runs and it stays as it was.
			TableRow trLoad = (TableRow)container.findViewById(R.id.loadingRow);
			trLoad.setVisibility(View.GONE);
		}
		// The finished table is attached only once all rows are in it.
		trtmp.addView(tr);
	}//***********************************************************

	/**
	 * Opens a full-screen details dialog for the record at PosData index selArticle, with header
	 * values copied into editable fields. It then fetches the document's item lines and, after
	 * they arrive, its payment lines, adding both to the dialog. The reprint and reverse buttons
	 * are wired only once the item reply is neither an error nor "null".
	 */
	private void selectFromGrid (final int selArticle){
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		final String selYear_str = app_preferences.getString("selYear_full", "0");
		String selYear_str2 = selYear_str;
		if (selYear_str.length() >= 4)
			selYear_str2 = selYear_str.substring(2, 4);	
		String selPartnerCurrent = app_preferences.getString("pe", "00");

		// Each header value is taken from the stored row by column name, with <b> and </b> removed
		// so plain text reaches the edit fields and the later requests.
		final String pe = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st1))).replace("<b>", "").replace("</b>", "");
		final String sifra = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st2))).replace("<b>", "").replace("</b>", "");
		final String skladisce = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st3))).replace("<b>", "").replace("</b>", "");
		final String status = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st10))).replace("<b>", "").replace("</b>", "");
		final String stanje = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st11))).replace("<b>", "").replace("</b>", "");
		final String naziv = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st4))).replace("<b>", "").replace("</b>", "");
		
		final String davcna = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st12))).replace("<b>", "").replace("</b>", "");
		final String ddvZavezanec = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st13))).replace("<b>", "").replace("</b>", "");
		final String naslov = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st5))).replace("<b>", "").replace("</b>", "");
		final String postnaSt = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st14))).replace("<b>", "").replace("</b>", "");
		final String posta = (((ArrayList<String>) PosData.get(selArticle)).get(PosFields.indexOf(st15))).replace("<b>", "").replace("</b>", "");

		((Activity)con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(con);
		View v = ((Activity)con).getLayoutInflater().inflate(R.layout.pos_prejemek_podrobnosti, null);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(p);
		 
		dialog.setView(v);

		final AutoCompleteTextView ET_sifra = (AutoCompleteTextView) v.findViewById(R.id.ET_sifra);
		final AutoCompleteTextView ET_skladisce = (AutoCompleteTextView) v.findViewById(R.id.ET_skladisce);
		// The bindings differ from the names: ET_status refers to R.id.ET_vrstaProdaje, while
		// ET_status2 refers to R.id.ET_status, and ET_status2 is the one filled with the st10
		// value below.
		final AutoCompleteTextView ET_status = (AutoCompleteTextView) v.findViewById(R.id.ET_vrstaProdaje);
		final AutoCompleteTextView ET_stanje = (AutoCompleteTextView) v.findViewById(R.id.ET_stanje);
		final AutoCompleteTextView ET_status2 = (AutoCompleteTextView) v.findViewById(R.id.ET_status);
		final AutoCompleteTextView ET_naziv = (AutoCompleteTextView) v.findViewById(R.id.ET_naziv);
		final AutoCompleteTextView ET_davcna = (AutoCompleteTextView) v.findViewById(R.id.ET_davcna);
		final CheckBox cb_ddvZavezanec = (CheckBox) v.findViewById(R.id.cb_ddvZavezanec);
		// Only "da", in any letter case, checks the box; any other value, including an empty one,
		// leaves it unchecked.
		if (ddvZavezanec.equalsIgnoreCase("da")) {
			cb_ddvZavezanec.setChecked(true);
		} else cb_ddvZavezanec.setChecked(false);
		final AutoCompleteTextView ET_naslov = (AutoCompleteTextView) v.findViewById(R.id.ET_naslov);
		final AutoCompleteTextView et_postnaSt = (AutoCompleteTextView) v.findViewById(R.id.et_postnaSt);
		final AutoCompleteTextView et_posta = (AutoCompleteTextView) v.findViewById(R.id.et_posta);
		
		// Exact, case-sensitive match. For this name the tax number, address and post fields and
		// TableRow02 are hidden, but they are still filled below, and PonovniPrintInStorno still
		// reads their text.
		if (naziv.equals("INDIVIDUALNI KUPEC")) {
			TextView  tv_davcna = (TextView)v.findViewById(R.id.tv_davcna);
			TextView  tv_naslov = (TextView)v.findViewById(R.id.tv_naslov);
			TextView  tv_postna = (TextView)v.findViewById(R.id.tv_postna);
			TextView  tv_posta = (TextView)v.findViewById(R.id.tv_posta);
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

		ET_skladisce.clearFocus();
		ET_sifra.setText(sifra);
		ET_skladisce.setText (skladisce);
		ET_stanje.setText (stanje);
		ET_status2.setText (status);
		ET_naziv.setText (naziv);
		ET_davcna.setText (davcna);
		ET_naslov.setText (naslov);
		et_postnaSt.setText (postnaSt);
		et_posta.setText (posta);
	
		// The single OK button only closes the dialog; nothing typed into the fields is saved from
		// here.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener(){ 
	        @Override
		        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    };
		
	    dialog.setTitle(con.getResources().getString(R.string.podrPrejetiRacuni));		
		dialog.setPositiveButton(con.getResources().getString(R.string.ok), ocl);
	
		// show() comes before the window attributes are changed; width and height are then both
		// set to MATCH_PARENT so the dialog fills the screen.
		final Dialog dialog_ = dialog.create();
		dialog_.show();
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog_.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		String poizvedba = "";
		// Requests every item line of the document: min 0 and max Integer.MAX_VALUE, sifr_1
		// matching the document number and the same PE, ordered by pozicija. The pattern has no
		// wildcards, so it matches the number as given.
		poizvedba =  con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=dbxx&table=pracun_a&min="+ 0 + "&max="+Integer.MAX_VALUE+"&filter=sifr_1 like " + Uri.encode("'") + sifra + Uri.encode("'") + " AND pe = " + Uri.encode("'") + pe + Uri.encode("'") + " ORDER BY pozicija asc";
		
		System.out.println("result_prejeti_racun: " + poizvedba);
		
		new Asyncer () {				
		     @Override
		     public void onPostExecute(String result){
		    	 p_dialog.dismiss();
		    	 System.out.println("result_prejeti_racun: " + result);
		    	 // An "error." reply only shows a toast. The buttons then get no click handlers,
		    	 // because they are wired inside the success branch.
		    	 if (result.contains("error.")){
					 Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					 p_dialog.dismiss();
				 } else if (!result.equalsIgnoreCase("null")){
					
					// The parsed captions are not used; the six values per item are looked up by
					// field name.
					ArrayList<String> posPrejemekCaptions = new Parser().returnCaptionsJSON(result);
					ArrayList<String> posPrejemekFields = new Parser().returnFieldsJSON(result);
					ArrayList<ArrayList<String>> posPrejemekData = new ArrayList<ArrayList<String>> ();
					posPrejemekData.addAll(posPrejemekData.size(),new Parser().returnContentNoFilterJSON(result));
					int numPosPrejemek = posPrejemekData.size();
					
					// lin_lay_data receives, in order, the item title, the item header, the item
					// rows and later the payment section from the nested request.
					final LinearLayout lin_lay_podr = (LinearLayout)v.findViewById(R.id.lin_lay_data);
					TextView tv_artikli = new TextView (con);
					tv_artikli.setPadding (10, 20, 10, 10);
					tv_artikli.setGravity(Gravity.CENTER);
					tv_artikli.setText (Html.fromHtml("<b><big>" + con.getResources().getString(R.string.seznamArtiklov) + "</big></b>"));
					lin_lay_podr.addView (tv_artikli);
					
					// Header background: on tablets it goes on the TableRow, on smaller screens on
					// the LinearLayout wrapper. Item and payment rows follow the same split.
					View v1 = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
					TableRow tr_vrstica1 = (TableRow) v1.findViewById (R.id.tr_vrstica);
					LinearLayout linVrstica = (LinearLayout)v1.findViewById(R.id.linVrstica);
		    		if (isTablet (con)){
		    			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
				    		tr_vrstica1.setBackgroundResource(R.layout.background_header);
				    	} else {
				    		tr_vrstica1.setBackgroundResource(R.layout.background_header_light);
				    	}
		    		} else {
		    			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
				        	linVrstica.setBackgroundResource(R.layout.background_header);
				        } else {
				        	linVrstica.setBackgroundResource(R.layout.background_header_light);
				        }
		    		}
					TextView tv1_ = (TextView)v1.findViewById(R.id.tv1);
		        	TextView tv2_ = (TextView)v1.findViewById(R.id.tv2);
		        	TextView tv3_ = (TextView)v1.findViewById(R.id.tv3);
		        	TextView tv4_ = (TextView)v1.findViewById(R.id.tv4);
		        	TextView tv5_ = (TextView)v1.findViewById(R.id.tv5);
		        	TextView tv6_ = (TextView)v1.findViewById(R.id.tv6);
		        	// Six header labels from string resources, in the same order as the six item
		        	// fields set on tv1 to tv6 below.
		        	tv1_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.sifraEAN) + "</b>"));
		        	tv2_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.naziv2) + "</b>"));
		        	tv3_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.quantity2) + "</b>"));
		        	tv4_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.popustVproc) + "</b>"));
		        	tv5_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.cenaDDV) + "</b>"));	
		        	tv6_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.znesekDDV) + "</b>"));
		        	
					lin_lay_podr.addView (v1);

					for (int i = 0; i < numPosPrejemek; i++) {
						// Each item value is looked up by field name and stripped of bold tags.
						// Html.fromHtml then renders any remaining markup.
						String sifr_1 = (posPrejemekData.get(i).get(posPrejemekFields.indexOf("sifr_1"))).replace("<b>","").replace("</b>", "");
			    		String nazi_1 = (posPrejemekData.get(i).get(posPrejemekFields.indexOf("nazi_1"))).replace("<b>","").replace("</b>", "");
			    		String kolicina_1 = (posPrejemekData.get(i).get(posPrejemekFields.indexOf("kolicina_1"))).replace("<b>","").replace("</b>", "");
			    		String rabat_1 = (posPrejemekData.get(i).get(posPrejemekFields.indexOf("rabat_1"))).replace("<b>","").replace("</b>", "");	
			    		String mpc1 = (posPrejemekData.get(i).get(posPrejemekFields.indexOf("mpc1"))).replace("<b>","").replace("</b>", "");	
			    		String znesek_1 = (posPrejemekData.get(i).get(posPrejemekFields.indexOf("znesek_1"))).replace("<b>","").replace("</b>", "");	
		    		
			    		View v2 = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
			    		TableRow tr_vrstica = (TableRow) v2.findViewById (R.id.tr_vrstica);
			    		TableLayout layout = (TableLayout) v2.findViewById(R.id.tl_vrstica);
			    		LinearLayout linVrstica2 = (LinearLayout)v2.findViewById(R.id.linVrstica);
			    		TextView tv1 =  (TextView) v2.findViewById (R.id.tv1);
			    		TextView tv2 =  (TextView) v2.findViewById (R.id.tv2);
			    		TextView tv3 =  (TextView) v2.findViewById (R.id.tv3);
			    		TextView tv4 =  (TextView) v2.findViewById (R.id.tv4);				    	
			    		TextView tv5 =  (TextView) v2.findViewById (R.id.tv5);
			    		TextView tv6 =  (TextView) v2.findViewById (R.id.tv6);
			    		tv1.setText (Html.fromHtml(sifr_1)); 
			    		tv2.setText (Html.fromHtml(nazi_1));
			    		tv3.setText (Html.fromHtml(kolicina_1));
			    		tv4.setText (Html.fromHtml(rabat_1));
			    		tv5.setText (Html.fromHtml(mpc1));
			    		tv6.setText (Html.fromHtml(znesek_1));
			    		tv2.setTypeface(null, Typeface.BOLD);	
			    		tv6.setTypeface(null, Typeface.BOLD);	
		    		
			    		// Alternating backgrounds as in the main list: even indexes get the plain
			    		// background, odd ones the _2 variant, on the tablet or phone view chosen
			    		// above.
			    		if (isTablet (con)){
			    			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
					    		if (i % 2 == 0) {
					    			tr_vrstica.setBackgroundResource(R.layout.background);
					    		} else {
					    			tr_vrstica.setBackgroundResource(R.layout.background_2);
					    		}
					    	} else {
					    		if (i % 2 == 0) {
					    			tr_vrstica.setBackgroundResource(R.layout.background_light);
					    		} else {
					    			tr_vrstica.setBackgroundResource(R.layout.background_2_light);
					    		}
					    	}
			    		} else {
			    			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
				    			if (i % 2 == 0) {
			    					linVrstica2.setBackgroundResource(R.layout.background);
			    				} else {
			    					linVrstica2.setBackgroundResource(R.layout.background_2);
			    				}
				    		} else {
				    			if (i % 2 == 0) {
			    					linVrstica2.setBackgroundResource(R.layout.background_light);
			    				} else {
			    					linVrstica2.setBackgroundResource(R.layout.background_2_light);
			    				}
				    		}
			    		}
			    		lin_lay_podr.addView (v2);
					}
					lin_lay_podr.setPadding(0, 0, 0, 20);	
					
					// Username and password come from preferences, with "0" as the default, and
					// are Uri-encoded into the payment request.
					app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
					String Str_user = app_preferences.getString("username", "0");
					String Str_pass = app_preferences.getString("password", "0");
				
					// Payment filter: exact sifr_1 and pe. Spaces are turned into %20 here, while
					// the quotes stay as written.
					String filter = "sifr_1='"+ sifra + "' AND pe='" + pe + "'";
					filter = filter.replace(" ", "%20");
					// Started only after the item lines are drawn, so the payment section is
					// always appended after them.
					new Asyncer () {			 
						 
						     @Override
						     public void onPostExecute(String result){
						    	 p_dialog.dismiss();
						    	 
						    	 if (result.contains("error.")){
									 Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
									 p_dialog.dismiss();
								 } else if (result.equalsIgnoreCase("null")){
									p_dialog.dismiss();
						    		TableRow tr = (TableRow)container.findViewById(R.id.loadingRow);
						    		tr.setVisibility(View.GONE);	
						    	 } else {
						    		 	// Payment values are read by field name without stripping
						    		 	// bold tags; Html.fromHtml renders them.
						    		 	ArrayList<String> seznamPlacilnihSredstevFields = new Parser().returnFieldsJSON(result);
						    		 	ArrayList<ArrayList<String>> seznamPlacilnihSredstev = new Parser().returnContentNoFilterJSON(result);
						    		 	
						    		 	TextView tv_placSredstva = new TextView (con);
						    		 	tv_placSredstva.setPadding (10, 20, 10, 10);
						    		 	tv_placSredstva.append (Html.fromHtml("<b><big>" + con.getResources().getString(R.string.seznamPlacilnih) + "</big></b>"));
					    		 		
									 	View v1 = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
									 	TableRow tr_vrstica1 = (TableRow) v1.findViewById (R.id.tr_vrstica);
									 	LinearLayout linVrstica = (LinearLayout)v1.findViewById(R.id.linVrstica);
							    		if (isTablet (con)){
							    			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
									    		tr_vrstica1.setBackgroundResource(R.layout.background_header);
									    	} else {
									    		tr_vrstica1.setBackgroundResource(R.layout.background_header_light);
									    	}
							    		} else {
							    			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
									        	linVrstica.setBackgroundResource(R.layout.background_header);
									        } else {
									        	linVrstica.setBackgroundResource(R.layout.background_header_light);
									        }
							    		}
									 	//headers
									 	TextView tv1_ = (TextView)v1.findViewById(R.id.tv1);
							        	TextView tv2_ = (TextView)v1.findViewById(R.id.tv2);
							        	TextView tv3_ = (TextView)v1.findViewById(R.id.tv3);
							        	TextView tv4_ = (TextView)v1.findViewById(R.id.tv4);
							        	TextView tv5_ = (TextView)v1.findViewById(R.id.tv5);
							        	TextView tv6_ = (TextView)v1.findViewById(R.id.tv6);
							        	tv1_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.PE) + "</b>"));
							        	tv2_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.sifra) + "</b>"));
							        	tv3_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.pozicija) + "</b>"));
							        	tv4_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.placilnoSredstvo) + "</b>"));
							        	tv5_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.znesek) + "</b>"));	
							        	tv6_.setText (Html.fromHtml("<b>" + con.getResources().getString(R.string.datum) + "</b>"));
					    		 	
							        	// Title, then header, are added once before the payment
							        	// rows; an empty result list still shows both.
							        	tv_placSredstva.setGravity(Gravity.CENTER);
							        	lin_lay_podr.addView (tv_placSredstva);
							        	lin_lay_podr.addView (v1);
							        	
									for (int i = 0; i < seznamPlacilnihSredstev.size(); i++) {
										View v2 = ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
										TableRow tr_vrstica = (TableRow) v2.findViewById (R.id.tr_vrstica);
										LinearLayout linVrstica2 = (LinearLayout)v2.findViewById(R.id.linVrstica);
										TextView tv1 =  (TextView) v2.findViewById (R.id.tv1);
										TextView tv2 =  (TextView) v2.findViewById (R.id.tv2);
										TextView tv3 =  (TextView) v2.findViewById (R.id.tv3);
										TextView tv4 =  (TextView) v2.findViewById (R.id.tv4);				    	
										TextView tv5 =  (TextView) v2.findViewById (R.id.tv5);
										TextView tv6 =  (TextView) v2.findViewById (R.id.tv6);
										// These pe and sifr_1 locals describe the payment row and
										// shadow the outer selection's values only inside this
										// loop.
										String pe = ((String)seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("pe")));
										tv1.setText (Html.fromHtml(pe)); 
										
										String sifr_1 = ((String)seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("sifr_1")));
										tv2.setText (Html.fromHtml(sifr_1));
										
										String pozicija = ((String)seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("pozicija")));
										tv3.setText (Html.fromHtml(pozicija));
										
										String nazi_1 = ((String)seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("nazi_1")));
										tv4.setText (Html.fromHtml(nazi_1));
										
										String znesek_1 = ((String)seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("znesek_1")));
										tv5.setText (Html.fromHtml(znesek_1));
										
										String datp = ((String)seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("datp")));
										tv6.setText (Html.fromHtml(datp));
										
										tv2.setTypeface(null, Typeface.BOLD);	
							    		tv4.setTypeface(null, Typeface.BOLD);	
							    		tv5.setTypeface(null, Typeface.BOLD);
							    		
							    		// A negative amount on any payment line, i.e. one
							    		// containing "-" such as "-12.50", disables the reverse
							    		// button. Once disabled it stays so for this dialog.
							    		final Button btn_storno = (Button)dialog_.findViewById(R.id.btn_storno);
							    		if (((String)seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("znesek_1"))).toString().contains("-")) {
											btn_storno.setEnabled(false);
										}					    		
							    		if (isTablet (con)){
							    			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
									    		if (i % 2 == 0) {
									    			tr_vrstica.setBackgroundResource(R.layout.background);
									    		} else {
									    			tr_vrstica.setBackgroundResource(R.layout.background_2);
									    		}
									    	} else {
									    		if (i % 2 == 0) {
									    			tr_vrstica.setBackgroundResource(R.layout.background_light);
									    		} else {
									    			tr_vrstica.setBackgroundResource(R.layout.background_2_light);
									    		}
									    	}
							    		} else {
							    			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
								    			if (i % 2 == 0) {
							    					linVrstica2.setBackgroundResource(R.layout.background);
							    				} else {
							    					linVrstica2.setBackgroundResource(R.layout.background_2);
							    				}
								    		} else {
								    			if (i % 2 == 0) {
							    					linVrstica2.setBackgroundResource(R.layout.background_light);
							    				} else {
							    					linVrstica2.setBackgroundResource(R.layout.background_2_light);
							    				}
								    		}
							    		}
							    		lin_lay_podr.addView (v2);
							    		
							    		/// ko se prikažejo podrobnosti plačil --> stopaj tipkovnico z prvim prikazom
							    		
										try{ ///stop keyboard to popup immediately
											  InputMethodManager inputManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE); 
											  inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); ///stop keyboard to popup immediately
											  ((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
										  } catch(Exception e) {}
									}
								}
						     }
						}.execute(con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=dbxx&table=binkaso_p&filter=" + filter + "&min="+ 0 + "&max="+Integer.MAX_VALUE);
						
						
						// Reprint uses the values currently typed into the dialog's checkbox and
						// tax, address and post fields, not the stored ones. The tax field is
						// passed in two argument slots.
						Button btn_ponovniPrint = (Button)dialog_.findViewById(R.id.btn_ponovniPrint);
						final String sifra_ = sifra; //šifra dokumenta
						final String pe_ = pe;
						btn_ponovniPrint.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick(View v) {
								PonovniPrintInStorno ("ponovniPrint", sifra_, cb_ddvZavezanec, ET_davcna, ET_naslov, et_postnaSt, et_posta, ET_davcna, pe_, ET_sifra, "");
							}
						});
						
						// Reversal goes through two confirmations. A yes/no warning comes first,
						// then a second dialog asks for a reason. Only a non-empty reason starts
						// PonovniPrintInStorno in "storno" mode, disables this button and closes
						// the reason dialog; an empty one shows a toast and keeps the dialog open.
						final Button btn_storno = (Button)dialog_.findViewById(R.id.btn_storno);
						btn_storno.setOnClickListener (new View.OnClickListener () {
							@Override
							public void onClick(View v) {

								AlertDialog.Builder builder = new AlertDialog.Builder(con);
								builder.setTitle(con.getResources().getString(R.string.opozorilo));
								builder.setMessage(con.getResources().getString(R.string.stornoVprasanje));
								builder.setCancelable(true);
								builder.setPositiveButton(con.getResources().getString(R.string.da), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int id) {
										
										final View v_storno = ((Activity)con).getLayoutInflater().inflate(R.layout.stornacija_vnos_razloga, null);
										
										AlertDialog.Builder builder2 = new AlertDialog.Builder(con);
										builder2.setCancelable(true);
										builder2.setView(v_storno);
										
										final AlertDialog alert2 = builder2.create();
										
										final Button btn_StornoOK = (Button)v_storno.findViewById(R.id.btn_StornoOK);
										btn_StornoOK.setOnClickListener (new View.OnClickListener () {
											@Override
											public void onClick(View v) {
												
												final EditText et_razlogStornacije = (EditText)v_storno.findViewById(R.id.et_razlogStornacije);
												String razlog = et_razlogStornacije.getText().toString();
												if (razlog.length() > 0) {				
													PonovniPrintInStorno ("storno", sifra_, cb_ddvZavezanec, ET_davcna, ET_naslov, et_postnaSt, et_posta, ET_davcna, pe_, ET_sifra, razlog);
													btn_storno.setEnabled(false);
													alert2.dismiss();
												} else {
													Toast.makeText(con, "Niste vnesli razloga za stornacijo računa!", Toast.LENGTH_SHORT).show();
												}
											}
										});									
						
										// The no-title feature is requested before show(), since
										// window features must be set before the dialog installs
										// its content.
										alert2.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alert2.show();	
									}
								});

								builder.setNegativeButton(con.getResources().getString(R.string.ne), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								
								AlertDialog alert1 = builder.create();
								alert1.requestWindowFeature(Window.FEATURE_NO_TITLE);
								alert1.show();	
							}

						});
				} else {
					p_dialog.dismiss();
					TableRow tr = (TableRow)container.findViewById(R.id.loadingRow);
					tr.setVisibility(View.GONE);
				}
		     }
		}.execute(poizvedba.replace(" ", "%20"));			
	}
	
	/**
	 * Reprints a document or writes and prints its reversal, as vrstaIzpisa says. Four requests
	 * run in sequence, each started in the previous callback: the document header (max 1 row), a
	 * reply from URLbinkaso f=5 that is used as the new document number, the item lines, and
	 * finally either the reversal insert or nothing. The last step starts PrintingActivity. The
	 * company print header comes from the "selComp_fullData" preference.
	 */
	private void PonovniPrintInStorno (String vrstaIzpisa, String sifra, final CheckBox cb_ddvZavezanec, final AutoCompleteTextView eT_davcna, final AutoCompleteTextView eT_naslov, final AutoCompleteTextView et_postnaSt, final AutoCompleteTextView et_posta, final AutoCompleteTextView eT_davcna2, final String pe, final AutoCompleteTextView eT_sifra, final String razlog) {
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		String Str_user = app_preferences.getString("username", "0");
		String Str_pass = app_preferences.getString("password", "0");		

		// Both filters use the trimmed number with spaces turned into %20. The item filter is kept
		// final for the innermost callback.
		String filter = "prac_stdo = '" + sifra.trim() + "'";
		filter = filter.replace(" ", "%20");
		
		String filter_pracun_a1 = "sifr_1 = '" + sifra.trim() + "'";
		filter_pracun_a1 = filter_pracun_a1.replace(" ", "%20");
		final String filter_pracun_a = filter_pracun_a1;
		
		 // Prints the request URL with the password replaced by asterisks.
		 System.out.println("MYSQL: " + con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&UserName="+Str_user+"&Password=***&db_name=dbxx&table=pracun&filter=" + filter);
		
		// Pipes become semicolons before the split, so either separator works. Indexes 1 to 8 are
		// read and index 0 is skipped, so the preference must yield at least nine parts; otherwise
		// ArrayIndexOutOfBoundsException is thrown here, before any request.
		String compDataString = app_preferences.getString("selComp_fullData", "");
		compDataString = compDataString.replace("|", ";");
		String [] compData = compDataString.split(";");
		final String podjetje = compData[1].trim();
		final String naslov = compData[2].trim();
		final String postnaStevilka = compData[3].trim();
		final String posta_ = compData[4].trim();
		final String idddv = compData[5].trim();
		final String maticnaSt = compData[6].trim();
		final String text5 = compData[7].trim();
		final String text6 = compData[8].trim();
		
		new Asyncer () {				
		     @Override
		     public void onPostExecute(String result){
		    	 // The first reply holds the header row. Only "error." is checked; other replies
		    	 // go on to the next request.
		    	 if (result.contains("error.")){
					 Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				 } else {
					 
					 new Asyncer () {
						 // The whole reply body is used verbatim as the new document number: as
						 // idRacun and prac_stdo in "storno" mode, and inside each item record in
						 // both modes.
						 public void onPostExecute(String result2Sifra){	
							 if (result2Sifra.contains("error.")){
								 Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
							 } else {
								 //filter_pracun_a
								 new Asyncer () {
									 public void onPostExecute(String result2){
										 	// Only an "error." reply stops here. The header reply
										 	// from the first request and this item reply are
										 	// parsed together below.
										 	if (!result2.contains("error.")){
										 		
									 			ArrayList<String> posFields = new Parser().returnFieldsJSON(result);	
												ArrayList<ArrayList<String>> posData = new Parser().returnContentNoFilterJSON(result);
												
												ArrayList<ArrayList<String>> artikliData = new Parser().returnContentNoFilterJSON(result2); //artikli
												
												ArrayList<String> articleFields = new Parser().returnFieldsJSON(result2);
												
												String seznamArtiklovpracun_a = "";
												String seznamArtiklovBinkaso_ZaStorno = "";
												
												//--------------- A_TABLE --> PRINTANJE PRAVIH RABAT VREDNOSTI ---------------//
												String st1 = "sifr_1";
												String st2 = "nazi_1";
												String st5 = "pe";
												String st6 = "davo";
												String st7 = "pcena_1";
												String st8 = "kolicina_1";
												String st9 = "znesek_1";
												
												// Builds two strings per item. The print list has
												// "number - name - ;quantity;price;total|" per item.
												// The insert list is described below. In "storno"
												// mode the print quantity and total get a leading
												// minus, so quantity 3 and total 11,26 print as -3
												// and -11,26.
												for (int i=0;i<artikliData.size(); i++) {
													String sifraPodrArtikla = artikliData.get(i).get(articleFields.indexOf(st1));
													String nazivPodrArtikla = artikliData.get(i).get(articleFields.indexOf(st2));											
													String cenaPodrArtikla = artikliData.get(i).get(articleFields.indexOf("mpc1"));
													String pe_znesekPodrArtikla = (String)artikliData.get(i).get(articleFields.indexOf(st5));
													String ddv = artikliData.get(i).get(articleFields.indexOf(st6));
													String pcena_1 = artikliData.get(i).get(articleFields.indexOf(st7));
													String trenKOL = artikliData.get(i).get(articleFields.indexOf(st8));
													String skupaj = artikliData.get(i).get(articleFields.indexOf(st9));
													String skupajPodrArtikla = "";
													String trenKol_Samo = "";
													
													if (vrstaIzpisa.equalsIgnoreCase("storno")){
														skupajPodrArtikla = "-" + skupaj;
														trenKol_Samo = "-" + trenKOL;
													} else {
														skupajPodrArtikla = skupaj;
														trenKol_Samo = trenKOL;
													}
													if (i == artikliData.get(i).size()-1) {
														seznamArtiklovpracun_a += sifraPodrArtikla + " - " + nazivPodrArtikla + " - " + ";" + trenKol_Samo + ";" + cenaPodrArtikla + ";" + skupajPodrArtikla + "|";
													} else {
														seznamArtiklovpracun_a += sifraPodrArtikla + " - " + nazivPodrArtikla + " - " + ";" + trenKol_Samo + ";" + cenaPodrArtikla + ";" + skupajPodrArtikla + "|"; //|165/000052 - KITKAT 48MM - ;3;1,88 €;11,26 €|IN4MOBIL - SAMSUNG S5 - ;1;175,00 €;145,83 €
													}
													// Insert record per item: fields joined by ";".
													// kolicina_1, znesek_1 and znesek_2 are negated in
													// both modes. nazi_1 and opis have "%" turned into
													// "%25" so a literal percent survives URL decoding,
													// and each record ends with Uri.encode("#"), i.e.
													// "%23".
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("pe")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += result2Sifra; seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("pozicija")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("sifr_2")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("sifr_3")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("nazi_1")).toString().replace("%", Uri.encode("%")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("sklad")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += "-" + artikliData.get(i).get(articleFields.indexOf("kolicina_1")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("mere")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("davo")); seznamArtiklovBinkaso_ZaStorno+=";";
													
													// If the item reply has no davz column, indexOf
													// gives -1 and get(-1) throws. The catch still
													// appends one ";", so later fields keep their
													// places.
													try {
														seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("davz")); seznamArtiklovBinkaso_ZaStorno+=";";
													} catch (Exception e) {
														seznamArtiklovBinkaso_ZaStorno += ";";
													}
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("rabat_1")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("stro")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("zadn")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("neto")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("brut")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("povp")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("proi")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("pcena_1")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("mpc1")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("minz")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += "-" +  artikliData.get(i).get(articleFields.indexOf("znesek_1")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += "-" + artikliData.get(i).get(articleFields.indexOf("znesek_2")); seznamArtiklovBinkaso_ZaStorno+=";";
													seznamArtiklovBinkaso_ZaStorno += artikliData.get(i).get(articleFields.indexOf("opis")).toString().replace("%", Uri.encode("%")); seznamArtiklovBinkaso_ZaStorno+=Uri.encode("#");
												}	
												
												//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ ZAPIS V dnevnik bazo $$$$$$$$$$$$$$$$$$$$$$$$$$$$$
												Date date = new Date();
												SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
												SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
												SimpleDateFormat dt_format3 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
												final String datum_racuna = dt_format.format(date) + " " + dt_format2.format(date);
												
												//LOG V BAZO!
												String app_ver;
												// The log request goes to URLbinkaso f=11 in both
												// modes, with the first item's number and the
												// Uri-encoded reason. With no item lines,
												// artikliData.get(0) throws, the catch skips the
												// log, and processing continues.
												try {
												    app_ver = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
												    int versionCode = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
											        
													String poizvedbaLOG =  "&log_sifr=" + "" +  "&log_pe=" + pe + "&log_user=" + Str_user + "&log_client=android - nan - " + app_ver + "&log_datl=" + dt_format3.format(date) + "" + "&log_a1=fBinkaso" + "&log_a2=" + "Storno: " + artikliData.get(0).get(articleFields.indexOf("sifr_1")) + "&log_a3=" + Uri.encode("Razlog: " + razlog);
													poizvedbaLOG = poizvedbaLOG.replace(" ", "%20");
													
													new Asyncer() {												
														@Override
														public void onPostExecute(String resultLog) {
															if (resultLog.contains("error.")) {
																Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
															}
														}										
													}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=11&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + poizvedbaLOG);
												} catch (Exception e) {}												
												// Everything up to the intents runs in one try: any
												// missing column, empty header reply or unparsable
												// number ends in the "err = " toast, and nothing is
												// printed.
												try{
													DecimalFormat df = new DecimalFormat("0.000");
												    final String plac_sred1 = posData.get(0).get(posFields.indexOf("prac_plas_1"));
													final String plac_sred2 = posData.get(0).get(posFields.indexOf("prac_plas_2"));
													final String plac_sred3 = posData.get(0).get(posFields.indexOf("prac_plas_3"));
													String prac_pznes_1 = posData.get(0).get(posFields.indexOf("prac_pznes_1"));
													String prac_pznes_2 = posData.get(0).get(posFields.indexOf("prac_pznes_2"));
													String prac_pznes_3 = posData.get(0).get(posFields.indexOf("prac_pznes_3"));
													
													// An amount of exactly "0.00000" counts as an unused
													// payment slot and becomes empty, so it prints as a
													// blank line.
													if (prac_pznes_1.equalsIgnoreCase("0.00000")) prac_pznes_1= "";
													if (prac_pznes_2.equalsIgnoreCase("0.00000")) prac_pznes_2= "";
													if (prac_pznes_3.equalsIgnoreCase("0.00000")) prac_pznes_3= "";

													// The VAT-liability text comes from the dialog
													// checkbox, not from the stored prac_ddvz value.
													String ddvZav = "";
													if (cb_ddvZavezanec.isChecked()){
														ddvZav = "da";
													} else {
														ddvZav = "ne";
													}
										    		

													// Without a tax number, the buyer block is name,
													// address and postcode with post. With one, it adds
													// the second name line, tax number, partner code and
													// VAT-liability flag. Lines are separated by <br />,
													// and dialog values override the stored address.
													String kupec2 = "";
													if (eT_davcna.getText().toString().equalsIgnoreCase("")){
														kupec2 = posData.get(0).get(posFields.indexOf("prac_nazi_1")) + "<br />" + eT_naslov.getText().toString() + "<br />" + et_postnaSt.getText().toString() + " " + et_posta.getText().toString();
													} else {
														kupec2 = posData.get(0).get(posFields.indexOf("prac_nazi_1")) + "<br />" + posData.get(0).get(posFields.indexOf("prac_nazi_2")) + "<br />" + eT_naslov.getText().toString() + "<br />" + et_postnaSt.getText().toString() + " " + et_posta.getText().toString() + "<br />ID št. za DDV: " + eT_davcna.getText().toString() + "<br />Šifra: " + posData.get(0).get(posFields.indexOf("prac_part")) + "<br />Zavezanec za DDV: " + ddvZav; 
													}

													// "storno" mode negates the amounts and switches to
													// the new number from the second request; any other
													// value keeps the original number and signs.
													String stornoMinus = "";
													String sifra_;
													if (vrstaIzpisa.equalsIgnoreCase("storno")) {
														stornoMinus = "-";
														sifra_ = result2Sifra;
													} else {
														stornoMinus = "";
														sifra_ = sifra;
													}					
						
													// Non-empty amounts get the sign and a euro suffix:
													// in "storno" mode "12.50000" becomes "-12.50000 €".
													// Empty slots stay empty.
													if (!prac_pznes_1.equalsIgnoreCase("")) prac_pznes_1 = stornoMinus + prac_pznes_1 + " €";
													if (!prac_pznes_2.equalsIgnoreCase("")) prac_pznes_2 = stornoMinus + prac_pznes_2 + " €";
													if (!prac_pznes_3.equalsIgnoreCase("")) prac_pznes_3 = stornoMinus + prac_pznes_3 + " €";
													
													// Turns prac_datd from year-month-day followed by a
													// time into day.month.year followed by the same
													// time. A value without a space or with fewer than
													// two dashes throws into the outer catch.
													String[] celDatum = posData.get(0).get(posFields.indexOf("prac_datd")).split(" ");
													String [] dat = celDatum[0].split("-");
													String datumRacuna_ = dat[2] + "." + dat[1] + "." + dat[0] + " " + celDatum[1];

													// final copies for use in the callback below
													final String prac_pznes_1_ = prac_pznes_1;
													final String prac_pznes_2_ = prac_pznes_2;
													final String prac_pznes_3_ = prac_pznes_3;
													final String stornoMinus_ = stornoMinus;
													final String seznamArtiklovpracun_a_ = seznamArtiklovpracun_a;
													final String kupec2_ = kupec2;
													System.out.println("seznamArtiklovBinkaso_ZaStorno: " + seznamArtiklovBinkaso_ZaStorno);

										    		String nazi = "";
										    		
										    		
										    		// "storno" branch. The amounts go into the print URL
										    		// with a minus prefix and are not reformatted, and
										    		// the reversing document must be stored successfully
										    		// before printing starts.
										    		if (vrstaIzpisa.equalsIgnoreCase("storno")) {
										    			// getString("pe").substring(0, 2) needs a stored PE
										    			// of at least two characters, or it throws into the
										    			// outer catch.
										    			String url = con.getResources().getString(R.string.URLposRacun) + "?" +
																"podjetje=" + podjetje +
																"&licenceID=" + app_preferences.getString("licence", "") +
																"&pe=" + app_preferences.getString("pe", "").substring (0, 2) +
																"&naslov=" + naslov +
																"&posta=" + postnaStevilka + " " + posta_ + 
																"&davcna=" + idddv +  
																"&maticna=" + maticnaSt + 
																"&user=" + posData.get(0).get(posFields.indexOf("prac_blag")) +
																"&idRacun=" + result2Sifra +
																"&kraj=" + postnaStevilka + " " + posta_ +
																"&datum=" + datumRacuna_ + 
																"&kupec=" + kupec2 + 
																"&osnovaSkupaj=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_skup")) + 
																"&skupaj=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_skup2")) + " €" +
																"&popust=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_rabz")) + 
																"&popustProcent=" + posData.get(0).get(posFields.indexOf("prac_rabo")) + 
																"&ddv095=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_davz1")) + " €" +
																"&ddv22=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_davz2")) + " €" +
																"&osn_ddv095=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_davo1")) + " €" +  
																"&osn_ddv22=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_davo2")) + " €" + 
																"&sredstva=" + plac_sred1 + "<br />" + plac_sred2 + "<br />" + plac_sred3 + // ker je eno polje za en račun!
																"&znesek_sredstva=" + prac_pznes_1 + "<br />" + prac_pznes_2 + "<br />" + prac_pznes_3 + //ker je eno polje za en račun!
																"&txt1=" + text5 + //no header
																"&txt2=" + text6 + //no header
																"&artikli=" + seznamArtiklovpracun_a; //multiple artikli
										    			url = url.replace(" ", "%20");
										    			
											    		final String url_ = url;
											    		
											    		/** ------ ZAPIS V BAZO ---------- **/
											    		String sklad = posData.get(0).get(posFields.indexOf("prac_sklad"));
											    		
											    		String plac_sred_combo = plac_sred1 + "<br />" + plac_sred2 + "<br />" + plac_sred3;
											    		String prac_pznes_combo = prac_pznes_1 + "<br />" + prac_pznes_2 + "<br />" + prac_pznes_3;
											    		
											    		String seznamArtiklov_ = seznamArtiklovBinkaso_ZaStorno;
											    		
														// The reversing document copies the header of the
														// original under the new number result2Sifra, with
														// the current date and fixed prac_ozna and prac_vpro
														// codes. Names, address and post are Uri-encoded,
														// slashes are removed from prac_nazi_2, and every
														// amount and payment sum gets the minus prefix.
														String poizvedba_insert = "&prac_pe=" + pe + 
																  "&pe=" + pe + 
																  "&prac_stdo=" + result2Sifra + 
																  "&prac_sklad=" + sklad + 
																  "&prac_ozna=" + "AP" + 
																  "&prac_ozna2=" + "" + 
																  "&prac_datd=" + datum_racuna + 
																  "&prac_vpro=" + "132" +
																  "&prac_part=" + posData.get(0).get(posFields.indexOf("prac_part")) +
																  "&prac_sifs=" + "" +
																  "&prac_aktiven=" + "" +																		  
																  "&prac_nazi_1=" + Uri.encode(posData.get(0).get(posFields.indexOf("prac_nazi_1"))) +
																  "&prac_nazi_2=" + Uri.encode(posData.get(0).get(posFields.indexOf("prac_nazi_2")).replace("/", "")) +
																  "&prac_nasl=" + Uri.encode(posData.get(0).get(posFields.indexOf("prac_nasl"))) +	
																  "&prac_ptts=" + posData.get(0).get(posFields.indexOf("prac_ptts")) +
																  "&prac_ptti=" + Uri.encode(posData.get(0).get(posFields.indexOf("prac_ptti"))) +	
																  "&prac_idddv=" + posData.get(0).get(posFields.indexOf("prac_idddv")) +
																  "&prac_ddvz=" + posData.get(0).get(posFields.indexOf("prac_ddvz")) +	
																  "&prac_blag=" + posData.get(0).get(posFields.indexOf("prac_blag")) +
																  "&prac_stpo=" + posData.get(0).get(posFields.indexOf("prac_stpo")) +	
																  "&prac_skne=" + "" +
																  "&prac_rabo=" + posData.get(0).get(posFields.indexOf("prac_rabo")) +	
																  "&prac_rabz=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_rabz")) +
																  "&prac_davo1=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_davo1")) +
																  "&prac_davz1=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_davz1")) +											
																  "&prac_davo2=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_davo2")) +
																  "&prac_davz2=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_davz2")) +
																  "&prac_skup=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_skup")) +
																  "&prac_skup2=" + stornoMinus +posData.get(0).get(posFields.indexOf("prac_skup2")) +
																  "&prac_goto=" + stornoMinus +posData.get(0).get(posFields.indexOf("prac_goto")) +
																  "&prac_osta=" + stornoMinus +posData.get(0).get(posFields.indexOf("prac_osta")) +
																  "&prac_eur=" + "" +
																  "&prac_zaklj=" + "" + 
																  "&prac_plas_1=" + posData.get(0).get(posFields.indexOf("prac_plas_1")) +
																  "&prac_pznes_1=" + stornoMinus +posData.get(0).get(posFields.indexOf("prac_pznes_1")) +
																  "&prac_datp_1=" + posData.get(0).get(posFields.indexOf("prac_datp_1")) +
																  "&prac_plas_2=" + posData.get(0).get(posFields.indexOf("prac_plas_2")) +
																  "&prac_pznes_2=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_pznes_2")) +
																  "&prac_datp_2=" + posData.get(0).get(posFields.indexOf("prac_datp_2")) +
																  "&prac_plas_3=" + posData.get(0).get(posFields.indexOf("prac_plas_3")) +
																  "&prac_pznes_3=" + stornoMinus + posData.get(0).get(posFields.indexOf("prac_pznes_3")) +
																  "&prac_datp_3=" + posData.get(0).get(posFields.indexOf("prac_datp_3")) +
																  "&prac_seznamArtiklov=" + seznamArtiklov_;
														
														final String artikli_data_ = seznamArtiklovpracun_a; 
														
														// The insert goes to URLbinkaso f=2 with the
														// credentials. Before sending, spaces become %20,
														// square brackets are dropped and "|" becomes "%23".
														final String binkaso_login = con.getResources().getString(R.string.URLbinkaso) + "?f=2&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass);
														new Asyncer() {												
															@Override
															public void onPostExecute(String result) {				
																// Success needs "111" in the reply and no "0"
																// anywhere in it, so a reply of "1110" counts as a
																// failure. The result is kept as "napaka" or "ok"
																// under "zapisVBazo", and printing starts only on
																// success.
																if (result.contains("0") || !result.contains("111")) {
																	Toast.makeText(con, con.getResources().getString(R.string.napakaZapisVBazo) + ": " + result, Toast.LENGTH_LONG).show();
																	System.out.println("rez_vnosa_v_bazo = " + result + "----> " + artikli_data_);
																	app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
								   					    		    SharedPreferences.Editor editor = app_preferences.edit();                			    		    
								   					    		    editor.putString("zapisVBazo", "napaka");
								   					    		    editor.commit();
																} else {
																	Toast.makeText(con, con.getResources().getString(R.string.racunZakljucen), Toast.LENGTH_SHORT).show();	
																																		
									   					    		/* ----------------------  START PRINTING ---------------------------*/
																	/* POŠILJANJE NA TISKALNIK */
																	app_preferences = con.getSharedPreferences(PREFS_NAME, 0); 
											   					    SharedPreferences.Editor editor = app_preferences.edit();                			    		    
											   					    editor.putString("zapisVBazo", "ok");
											   					    editor.commit();
											   					    	
																	// The print intent carries the company header, the
																	// buyer block, the negated totals with " EUR"
																	// suffixes and the signed item list. predogled is ""
																	// here and "1" in the reprint branch.
																	Intent intent = new Intent(con, PrintingActivity.class);
																	intent.putExtra ("vrstaPrinta", "posracun");
																	intent.putExtra ("url", url_);
																	intent.putExtra ("podjetje", podjetje); //text1
																	intent.putExtra ("pe", pe);
																	intent.putExtra ("naslov", naslov); //text2
																	intent.putExtra ("posta", postnaStevilka + " " + posta_); //text3
																	intent.putExtra ("davcna", idddv); //text4
																	intent.putExtra ("maticna", maticnaSt); //txt5
																	intent.putExtra ("user", posData.get(0).get(posFields.indexOf("prac_blag")));
																	intent.putExtra ("idRacun", result2Sifra);
																	intent.putExtra ("kraj", postnaStevilka + " " + posta_);
																	intent.putExtra ("datum", datum_racuna);
																	intent.putExtra ("kupec", kupec2_);
																	intent.putExtra ("skupaj", stornoMinus_ + posData.get(0).get(posFields.indexOf("prac_skup2")));
																	intent.putExtra ("ddv095", stornoMinus_ + posData.get(0).get(posFields.indexOf("prac_davz1")) + " EUR");
																	intent.putExtra ("ddv22", stornoMinus_ + posData.get(0).get(posFields.indexOf("prac_davz2")) + " EUR");
																	intent.putExtra ("osn_ddv095", stornoMinus_ + posData.get(0).get(posFields.indexOf("prac_davo1")) + " EUR");
																	intent.putExtra ("osn_ddv22", stornoMinus_ + posData.get(0).get(posFields.indexOf("prac_davo2")) + " EUR");
																	intent.putExtra ("sredstva", plac_sred1 + "<br />" + plac_sred2 + "<br />" + plac_sred3);
																	intent.putExtra ("znesek_sredstva", prac_pznes_1_ + "<br />" + prac_pznes_2_ + "<br />" + prac_pznes_3_);
																	intent.putExtra ("txt1", text5); //no header
																	intent.putExtra ("txt2", text6); //no header
																	intent.putExtra ("artikli", seznamArtiklovpracun_a_);
																	intent.putExtra ("popust", stornoMinus_ + posData.get(0).get(posFields.indexOf("prac_rabz"))); //EUR
																	intent.putExtra ("popustProcent", posData.get(0).get(posFields.indexOf("prac_rabo"))); //%
																	intent.putExtra ("predogled", "");

																	con.startActivity(intent);
												   					
												   					    /* ----------------------  END PRINTING ---------------------------*/
																}
															 }									
														}.execute(binkaso_login + poizvedba_insert.replace(" ", "%20").replace("[", "").replace("]", "").replace("|", Uri.encode("#")));
										    		} else {
										    			// Only a lowercase "individualni kupec" inside the
										    			// company text triggers removal of its <br /> tags;
										    			// otherwise the name is used unchanged.
										    			if (podjetje.contains("individualni kupec")){
										    				nazi = podjetje.replace("<br />", "");
										    			} else {
										    				nazi = podjetje;
										    			}
										    			
														// Each payment amount is cleaned (comma to dot, euro
														// sign and spaces removed), parsed and formatted
														// with three decimals. "12,5 €" becomes 12.5, then
														// "12.500 €<br />"; the separator follows the device
														// locale. An empty or unparsable slot gives a bare
														// line break, and the last one gives nothing.
														String znesekSredstev = "";
														try {
															znesekSredstev += df.format(Double.parseDouble(prac_pznes_1.replace(",", ".").replace("€", "").trim())) + " €<br />";
														} catch (Exception e) { 
															znesekSredstev += "<br />";
														}
														try {
															znesekSredstev += df.format(Double.parseDouble(prac_pznes_2.replace(",", ".").replace("€", "").trim())) + " €<br />";
														} catch (Exception e) {
															znesekSredstev += "<br />";
														}
														try {
															znesekSredstev += df.format(Double.parseDouble(prac_pznes_3.replace(",", ".").replace("€", "").trim())) + " €";
														} catch (Exception e) {
															znesekSredstev += "";
														} 
									    		
														// Reprint URL: totals, discount, tax and base
														// amounts are parsed and reformatted with three
														// decimals. stornoMinus is empty in this branch, so
														// the signs are as stored. Any non-numeric value
														// throws NumberFormatException into the outer catch,
														// and nothing is printed.
														String url_ = con.getResources().getString(R.string.URLposRacun) + "?" +
																"podjetje=" + nazi +
																"&licenceID=" + app_preferences.getString("licence", "") +
																"&pe=" + app_preferences.getString("pe", "").substring (0, 2) +
																"&naslov=" + naslov +
																"&posta=" + postnaStevilka + " " + posta_ + 
																"&davcna=" + idddv + 
																"&maticna=" + maticnaSt + 
																"&user=" + posData.get(0).get(posFields.indexOf("prac_blag")) +
																"&idRacun=" + sifra_ +
																"&kraj=" + postnaStevilka + " " + posta_ +
																"&datum=" + datumRacuna_ + 
																"&kupec=" + kupec2 + 
																"&osnovaSkupaj=" + df.format(Double.parseDouble(stornoMinus + posData.get(0).get(posFields.indexOf("prac_skup")).replace(",", "."))) + 
																"&skupaj=" + df.format(Double.parseDouble(stornoMinus + (posData.get(0).get(posFields.indexOf("prac_skup2")).replace(",", ".")).replace("€", "").trim())) + " €" +  
																"&popust=" + df.format(Double.parseDouble(stornoMinus + (posData.get(0).get(posFields.indexOf("prac_rabz")).replace(",", ".")).replace("€", "").trim())) +  
																"&popustProcent=" + df.format(Double.parseDouble(stornoMinus + (posData.get(0).get(posFields.indexOf("prac_rabo")).replace(",", ".")).replace("€", "").trim())) +  
																"&ddv095=" + df.format(Double.parseDouble(stornoMinus + (posData.get(0).get(posFields.indexOf("prac_davz1")).replace(",", ".")).replace("€", "").trim())) + " €" +  
																"&ddv22=" + df.format(Double.parseDouble(stornoMinus + (posData.get(0).get(posFields.indexOf("prac_davz2")).replace(",", ".")).replace("€", "").trim())) + " €" +  
																"&osn_ddv095=" + df.format(Double.parseDouble(stornoMinus + (posData.get(0).get(posFields.indexOf("prac_davo1")).replace(",", ".")).replace("€", "").trim())) + " €" +  
																"&osn_ddv22=" + df.format(Double.parseDouble(stornoMinus + (posData.get(0).get(posFields.indexOf("prac_davo2")).replace(",", ".")).replace("€", "").trim())) + " €" +  
																"&sredstva=" + plac_sred1 + "<br />" + plac_sred2 + "<br />" + plac_sred3 + // ker je eno polje za en račun!
																"&znesek_sredstva=" + znesekSredstev + //ker je eno polje za en račun!
																"&txt1=" + text5 + //no header
																"&txt2=" + text6 + //no header
																"&artikli=" + seznamArtiklovpracun_a;																
										    			url_ = url_.replace(" ", "%20");

														/* POŠILJANJE NA TISKALNIK */
														Intent intent = new Intent(con, PrintingActivity.class);
														intent.putExtra ("vrstaPrinta", "posracun");
														intent.putExtra ("url", url_);
														intent.putExtra ("podjetje", podjetje); //text1
														intent.putExtra ("pe", pe);
														intent.putExtra ("naslov", naslov); //text2
														intent.putExtra ("posta", postnaStevilka + " " + posta_); //text3
														intent.putExtra ("davcna", idddv); //text4
														intent.putExtra ("maticna", maticnaSt); //txt5
														intent.putExtra ("user", posData.get(0).get(posFields.indexOf("prac_blag")));
														intent.putExtra ("idRacun", sifra_);
														intent.putExtra ("kraj", postnaStevilka + " " + posta_);
														intent.putExtra ("datum", datumRacuna_);
														intent.putExtra ("kupec", kupec2);
														intent.putExtra ("skupaj", stornoMinus + posData.get(0).get(posFields.indexOf("prac_skup2")));
														intent.putExtra ("ddv095", stornoMinus + posData.get(0).get(posFields.indexOf("prac_davz1")) + " EUR");
														intent.putExtra ("ddv22", stornoMinus + posData.get(0).get(posFields.indexOf("prac_davz2")) + " EUR");
														intent.putExtra ("osn_ddv095", stornoMinus + posData.get(0).get(posFields.indexOf("prac_davo1")) + " EUR");
														intent.putExtra ("osn_ddv22", stornoMinus + posData.get(0).get(posFields.indexOf("prac_davo2")) + " EUR");
														intent.putExtra ("sredstva", plac_sred1 + "<br />" + plac_sred2 + "<br />" + plac_sred3);
														intent.putExtra ("znesek_sredstva", prac_pznes_1 + "<br />" + prac_pznes_2 + "<br />" + prac_pznes_3);
														intent.putExtra ("txt1", text5); //no header
														intent.putExtra ("txt2", text6); //no header
														intent.putExtra ("artikli", seznamArtiklovpracun_a);
														intent.putExtra ("popust", stornoMinus + posData.get(0).get(posFields.indexOf("prac_rabz"))); //EUR
														intent.putExtra ("popustProcent", posData.get(0).get(posFields.indexOf("prac_rabo"))); //%
														intent.putExtra ("predogled", "1");

														con.startActivity(intent);
													}
												} catch (Exception ex) {
													// Shows the exception text so a failed print or
													// insert setup is visible to the user.
													Toast.makeText(con, "err = " + ex.toString(), Toast.LENGTH_LONG).show();
												}
										 	} else {
										 		// Reached when the item reply contains "error."; no
										 		// log, insert or print happens.
										 		Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show(); 
										 	}					     	
									    }
								}.execute(con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=dbxx&table=pracun_a&filter=" + filter_pracun_a + "&min="+ 0 + "&max="+Integer.MAX_VALUE);
							 }
						 }
					}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=5&licenceID=" + app_preferences.getString("licence", "") + "&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&type=RN&pe=" + pe + "&prac_pe=" + pe);
				 }
		     }
		}.execute(con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=dbxx&table=pracun&filter=" + filter + "&min=" + 0 + "&max=" + 1);
	}
	
	/**
	 * Creates an ArticlesActivity object directly and calls getArticles with this screen's context
	 * and container. The same field and data lists are passed in both argument pairs, and the fill
	 * flag is not forwarded.
	 */
	private void addItemDialog(int selected, boolean fill,
			ArrayList<String> PosFields_, ArrayList<String> SelPosData_) {
		ArticlesActivity article = new ArticlesActivity();
		article.getArticles(con, container, SelPosData_, PosFields_, selected, true, PosFields_, SelPosData_);
	}	

	/**
	 * Empties header3 and removes the tagged tables from header2, so a redraw does not stack a
	 * second copy of the list. Every failure, such as a missing view or a failed cast, is
	 * swallowed, so the call is a best effort.
	 */
	private void cleanUp() { //clean up problem z refrešem tabele
		try {
			LinearLayout grid =  (LinearLayout) container.findViewById(R.id.header2);
			LinearLayout table =  (LinearLayout) container.findViewById(R.id.header3);
			TableLayout layout = (TableLayout) container.findViewWithTag("tableOfProformasT");
			TableLayout fg = (TableLayout)container.findViewWithTag("tableOfProformasG_");
			TableLayout fg2 = (TableLayout)container.findViewWithTag("tableOfProformasG");
			TableRow row = (TableRow) container.findViewWithTag("tableOfProformasG_row"); 
			
			table.removeAllViews();
			grid.removeView(fg);
			grid.removeView(fg2);
			
			TextView tv = (TextView)container.findViewWithTag("idconttv");
			table.removeView(tv);
		} catch (Exception e) {}
	}
}
