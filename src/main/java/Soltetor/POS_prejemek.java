/*
 * Lists POS records from the binkaso table of a remote data endpoint, twenty rows per page, as a
 * table coloured by whether bink_eor and bink_zoi are filled. Rows are filtered by the year, pe
 * and selWH saved in SharedPreferences, or by a search text. generateGrid must run first: it
 * stores the Context and container that every later lookup uses, then calls getData and installs
 * the scroll listener that loads further pages. getData's Asyncer callback parses the response
 * into PosFields and PosData, which addDataToList renders. Tapping a row opens a detail dialog
 * that loads binkaso_a lines and binkaso_p payments and offers reprint and storno through
 * PonovniPrintInStorno.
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
import ralmeto.nan.Cakalec;
import ralmeto.nan.DataContainer;
import ralmeto.nan.MenuGenerator;
import ralmeto.nan.Parser;
import ralmeto.nan.PrintingActivity;
import ralmeto.nan.R;
import ralmeto.nan.XML_generator;

/**
 * Its own onCreate only sets the content layout. The listing work runs through con and container,
 * which generateGrid receives from the caller, so every view lookup, inflation, dialog and toast
 * targets that caller-supplied Context rather than this instance's own window.
 */
public class POS_prejemek extends Activity {

    /**
     * File name for the SharedPreferences opened with mode 0 (private). It supplies licence, pe,
     * selWH, selYear_full, username, password, selComp_fullData, trenutni_user, trenUserTaxId and
     * terminalID for the queries and prints below.
     */
    private static final String PREFS_NAME = "app_preferences";
	/**
	 * Reopened right before most reads, so it always points to the same preferences file whichever
	 * method last assigned it.
	 */
	private SharedPreferences app_preferences;
	/**
	 * Replaced by each getData call. Every Asyncer callback below, including those of the detail
	 * dialog, calls dismiss on whichever instance was created last.
	 */
	private ProgressDialog p_dialog;
	/**
	 * Host Context set by generateGrid and cast to Activity wherever an inflater, window, focus or
	 * options menu is needed. Before generateGrid runs it is null, so the other methods must not
	 * be called first.
	 */
	private Context con;
	/**
	 * Root view searched by every findViewById and findViewWithTag call. It needs the ids header2,
	 * header3, documentData, loadingRow, contentScrollview, niPodatkov and textView1.
	 */
	View container;
	/**
	 * Each rendered header and data cell is appended here. No shown code clears the list, so each
	 * rebuild adds eight more entries per row, header included.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	/**
	 * Hex colour string applied through Color.parseColor to each cell. It is re-read from the
	 * colour resources on every render and every page load, so a theme change takes effect on the
	 * next rebuild.
	 */
	private String textColor = "#000000";
	private int autoCompleteSTrows = 0;
	private int numDocuments = 0;
	private ArrayList<String> fields = new ArrayList<String>();
	private ArrayList<String> PosCaptions = new ArrayList<String>();
	/**
	 * Column names of the last parsed binkaso response; PosFields.indexOf(name) gives the position
	 * of that column inside each PosData row. A name missing from the response gives -1, and
	 * get(-1) then throws.
	 */
	private ArrayList<String> PosFields = new ArrayList<String>();
	/**
	 * Rows of binkaso data, one list of column strings per record. The network path appends each
	 * new page, so after two full pages it holds 40 rows; the cached path replaces the whole list.
	 */
	private ArrayList<ArrayList<String>> PosData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleIDs = new ArrayList<String>();
	private ArrayList<String> articleIDsExtended = new ArrayList<String>();
	private ArrayList<String> articleSuppIDs = new ArrayList<String>();
	/**
	 * Distinct bink_nazi_1 values with <b> tags stripped, handed to
	 * MenuGenerator.generateEditMenu. Entries are only ever added, so names from earlier pages
	 * stay.
	 */
	private ArrayList<String> articleTitles = new ArrayList<String>();
	private ArrayList<String> articleEANs = new ArrayList<String>();
	/**
	 * Copy of PosData.size() taken after each parse. It bounds the title loop and the row loop in
	 * addDataToList, so it must be updated whenever PosData changes.
	 */
	private int numPartners = 0;
	/**
	 * Search text from generateGrid. An empty string selects the year-based filter in getData; any
	 * other value selects the LIKE search on bink_stdo and bink_nazi_1.
	 */
	private String autoCompSearch = "";

    /**
     * Column names st1 to st8 feed the list cells tv1 to tv8 in that order, with st7 (bink_skup2)
     * shown as a money amount. st9 to st15 are read only by the detail dialog.
     */
    private String st1 = "bink_pe";
    private String st2 = "bink_stdo";
    private String st3 = "bink_sklad";
    private String st4 = "bink_nazi_1";
    private String st5 = "bink_nasl";
    private String st6 = "bink_datd";
    private String st7 = "bink_skup2";
    private String st8 = "bink_blag";
    private String st9 = "bink_vpro";
    private String st10 = "bink_ozna";
    private String st11 = "bink_ozna2";
    private String st12 = "bink_idddv";
    private String st13 = "bink_ddvz";
    private String st14 = "bink_ptts";
    private String st15 = "bink_ptti";

	/**
	 * Page size sent as the max parameter of each binkaso request; onBottomReached also adds it to
	 * the offset, so pages start at 0, 20, 40 and so on.
	 */
	private int st_vrstic = 20;
	/**
	 * Offset sent as the min parameter; it starts at 0 and only grows, by st_vrstic per page load.
	 */
	private int vrstice_zacetek = 0;
	/**
	 * Guards against overlapping page loads. The scroll listener sets it before calling getData,
	 * and only the network callback of getData sets it back to false.
	 */
	private boolean nalaganje = false;

	
	/**
	 * Only inflates the content layout; loading and rendering start when generateGrid is called.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.content);
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    }

    /**
     * Entry point that resets the listing area and loads the first page. con_ and container_ are
     * stored for all later methods, cat and pos are not read, and autoCompSearch_ must be non-null
     * because replace is called on it.
     */
    public void generateGrid(Context con_, View container_, int cat, int pos, String autoCompSearch_)
    {
    	con = con_;
    	container = container_;
    	// Each apostrophe becomes a dash so the search text cannot close the single-quoted LIKE
    	// literals built in getData; for example O'Neil is searched as O-Neil.
    	autoCompSearch = autoCompSearch_.replace("'", "-");

		// The document detail row is hidden and emptied so that only the list shows while POS
		// records are displayed.
		TableRow lin = (TableRow) container.findViewById(R.id.documentData);
		lin.setVisibility(View.GONE);
		lin.removeAllViews();
    	
		LinearLayout fl = (LinearLayout)container.findViewById(R.id.header3);
		fl.removeAllViews();
        
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Any table left by an earlier render is removed by tag, so calling generateGrid again
		// does not stack a second listing under the first.
		LinearLayout grid = (LinearLayout)container.findViewById(R.id.header2);
		grid.setLayoutParams(llp);
		
		TableLayout fg2 = (TableLayout)container.findViewWithTag("tableOfProformasG_");
		TableLayout fg4 = (TableLayout)container.findViewWithTag("tableOfProformasG");
		
		grid.removeView(fg2);
		grid.removeView(fg4);
				
	    // The currentType marker tells other parts of the program which listing is active.
	    new DataContainer(con).saveString("currentType", "pos_prejemek");
	    
        app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = app_preferences.edit();
        // The menu title key is saved with commit, and then the options menu is invalidated so it
        // is rebuilt and can show the new value.
        editor.putString("trenNazivMeni", "NOV POS");
        editor.commit();
        
		((Activity) con).invalidateOptionsMenu();
		
	    // Any exception while starting the load or attaching the listener is shown as a toast with
	    // its text instead of ending the Activity.
	    try
	    {
	    	(new Cakalec()).start(con);

	    	// getData runs before the listener is attached, so the first page request is on its
	    	// way before any scroll can request the next one.
	    	getData();

	    	onBottomReached(container_);
	    }
	    catch(Exception e){
	    	Toast.makeText(con, e.toString(), Toast.LENGTH_LONG).show();
	    }
    }
    
    /**
     * Builds the binkaso query for the current offset and filter. The request branch sends it
     * through Asyncer and renders the parsed rows in the callback; the stored-response branch
     * parses the saved 'pos_prejemek' string and renders at once.
     */
    public void getData()
    {
        String result = "";
        
        p_dialog = new ProgressDialog(con);
        p_dialog.setTitle(con.getResources().getString(R.string.loading));
        p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));

    	// The saved response is reset to an empty string before the check below reads it back.
    	new DataContainer(con).saveString("pos_prejemek", "");

        app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
        // The year is shortened to its last two digits when it has at least four characters, for
        // example 2015 becomes 15. A shorter value such as the default '0' is used unchanged.
        String selYear_str = app_preferences.getString("selYear_full","0");
        if (selYear_str.length() >= 4)
        	selYear_str = selYear_str.substring(2, 4);
        String selPE_str = app_preferences.getString("pe","00");
        String selSklad_str = app_preferences.getString("selWH","00");
		String poizvedba;
		if(autoCompSearch.equalsIgnoreCase(""))
		{
			// Without a search text the filter matches numbers ending in dash plus year, for
			// example LIKE '%-15', for the saved pe and selWH, newest first. Quotes and percent
			// signs go through Uri.encode while spaces are replaced with %20 at execute time.
			poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=dbxx&table=binkaso&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=bink_stdo like "+Uri.encode("'%")+"-"+selYear_str+Uri.encode("'")+" AND bink_pe = "+Uri.encode("'")+selPE_str+Uri.encode("'")+" and bink_sklad = "+Uri.encode("'")+selSklad_str+Uri.encode("'")+" ORDER BY bink_stdo desc";
		}
		else
		{
			// With a search text the parenthesised OR matches it anywhere in bink_stdo or
			// bink_nazi_1, and the pe and warehouse conditions still apply to both alternatives.
			poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=dbxx&table=binkaso&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=(bink_stdo like "+Uri.encode("'")+Uri.encode("%")+Uri.encode(autoCompSearch)+Uri.encode("%")+Uri.encode("'")+" OR bink_nazi_1 like "+Uri.encode("'")+Uri.encode("%")+Uri.encode(autoCompSearch)+Uri.encode("%")+Uri.encode("'")+") AND bink_pe = "+Uri.encode("'")+selPE_str+Uri.encode("'")+" and bink_sklad = "+Uri.encode("'")+selSklad_str+Uri.encode("'")+" ORDER BY bink_stdo desc";
		}
		
		// Chooses between a new request and the response saved under 'pos_prejemek'.
		if(new DataContainer(con).getString("pos_prejemek").equalsIgnoreCase(""))
		{
	        new Asyncer()
	        {
	            @Override
	            public void onPostExecute(String result)
	            {
			        // The flag is released first, so that even the error and empty outcomes allow
			        // the next scroll to trigger a load.
			        nalaganje = false;
			        p_dialog.dismiss();

        			// Any response containing the text error. is treated as a connection failure:
        			// a toast shows and nothing is parsed or changed.
        			if(result.contains("error."))
        			{
        				Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
			            p_dialog.dismiss();
        				return;
        			}
        			else
        			{
        				// The literal text null means no rows; that branch hides the loading row
        				// and only rebuilds the menu.
        				if( !(result.equalsIgnoreCase("null")) )
        				{		
		        			// The previous table is removed before rendering; addDataToList calls
		        			// cleanUp again, so removal does not depend on this call alone.
		        			cleanUp();
		        			
		        			try
		        			{
			        			// The no-data label is hidden; a missing view only ends this try
			        			// block, and the menu call inside it is repeated further down.
			        			TextView tv = (TextView)container.findViewById(R.id.niPodatkov);
			        			tv.setVisibility(View.GONE);

								new MenuGenerator().generateEditMenu(con, container, articleTitles,0,0,"");
		        			}
		        			catch(Exception e){}
		        			
	       					// The raw response is kept under 'pos_prejemek', which the
	       					// stored-response branch parses on a later call.
	       					new DataContainer(con).saveString("pos_prejemek", result);

					        PosCaptions = new Parser().returnCaptionsJSON(result);
					        PosFields = new Parser().returnFieldsJSON(result);
					        // New rows are appended after the existing ones, and addDataToList
					        // redraws every accumulated row, not just the new page.
					        PosData.addAll(PosData.size(), new Parser().returnContentNoFilterJSON(result));
							numPartners = PosData.size();

			    			//ADD PARTNERS TITLES TO AUTOCOMPLETE TEXTVIEW 
			    			for(int i = 0; i < numPartners; i++)
			    			{
			    				// Titles are compared after removing <b> and </b>, so the same
			    				// name with and without those tags is added only once.
			    				if(!articleTitles.contains(PosData.get(i).get(PosFields.indexOf("bink_nazi_1")).replace("<b>", "").replace("</b>","")))
			    				{			    				
			    					articleTitles.add(PosData.get(i).get(PosFields.indexOf("bink_nazi_1")).replace("<b>", "").replace("</b>",""));
			    				}
			    			}
		        			
		        			// The menu is rebuilt with the updated title list.
		        			new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 0, "");

							p_dialog.dismiss();

		        			try
		        			{
			        			// Rendering errors, for example a bink_skup2 value that
			        			// Double.parseDouble rejects, are caught here and shown as a toast
			        			// with the exception text.
			        			addDataToList();
		        			}
		        			catch(Exception ee){ p_dialog.dismiss(); Toast.makeText(con, ee.toString(), Toast.LENGTH_LONG).show(); }

		        			try
		        			{
		        				// getCurrentFocus returns null when nothing has focus; the
		        				// resulting exception is swallowed and only the soft-input mode
		        				// change is then skipped.
		        				InputMethodManager inputManager = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
		        				inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        				((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		        			}
		        			catch(Exception e){}
        				}
        				else
        				{
        					p_dialog.dismiss();
        					
        					// With no rows the loading indicator added by onBottomReached is
        					// hidden again.
        					TableRow tr = ((TableRow)container.findViewById(R.id.loadingRow));
        					tr.setVisibility(View.GONE);
		        			
		        			try
		        			{
				       			new MenuGenerator().generateEditMenu(con, container, articleTitles,0,0,"");
			        			TextView tv = (TextView)container.findViewById(R.id.niPodatkov);
					        	((Activity) con).invalidateOptionsMenu();
		        			}
		        			catch(Exception e){}
        				}
        			}
	            }
	        }.execute((poizvedba.replace(" ", "%20")));
		}
		else
		{
			// The stored-response branch parses the saved string directly, with no request, no
			// progress handling and no change to nalaganje.
			result = new DataContainer(con).getString("pos_prejemek");
			PosCaptions = new Parser().returnCaptionsJSON(result);
	        PosFields = new Parser().returnFieldsJSON(result);
	        // Unlike the request branch, this replaces PosData, so only rows from the saved
	        // response remain.
	        PosData = new Parser().returnContentNoFilterJSON(result);
			numPartners = PosData.size();
			
			// The menu is built with 3 as its fourth argument, where the request branch passes 0.
			new MenuGenerator().generateEditMenu(con, container, articleTitles,3,0,""); 
			
			p_dialog.dismiss();
			
			// Rendering errors here only dismiss the progress dialog, without a toast.
			try{addDataToList();}
			catch(Exception e){p_dialog.dismiss();}
		}
    }
    
    /**
     * Installs a touch listener on the scroll view that requests the next page when the list is
     * scrolled exactly to its end. Loads chain through getData, which updates PosData and redraws.
     */
    private void onBottomReached(View container)
    {
    	final ScrollView sv = (ScrollView)container.findViewById(R.id.contentScrollview);
    	// header2 is cast to TableLayout here and in addDataToList but to LinearLayout in
    	// generateGrid and cleanUp; both casts succeed only because a TableLayout is a
    	// LinearLayout.
    	final TableLayout lin=(TableLayout)container.findViewById(R.id.header2);

	    sv.setOnTouchListener(new View.OnTouchListener()
	    {   
	        @Override
	        @SuppressLint("NewApi")
	        public boolean onTouch(View v, MotionEvent event)
	        {
	        	// load the next page once the list is scrolled to the bottom
				if(!nalaganje && sv.getScrollY()+sv.getHeight() ==  lin.getMeasuredHeight())
				{
					// Set before anything else so further touch events during the same gesture
					// fail the guard and do not queue extra loads.
					nalaganje = true;
					final TableRow tr = ((TableRow)container.findViewById(R.id.loadingRow));

			        tr.setVisibility(View.VISIBLE);

			        // The loading text uses the dark colour on the light theme and the light
			        // colour on every other theme id.
			        if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
			        {
			        	textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
			        }
			        else
			        {
			        	textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
			        }
			        
			        TextView tvLoad = (TextView)container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));
					
					String currentType = new DataContainer(con).getString("currentType");
					boolean showTable = new DataContainer(con).getBool("showTable");
					
					((Activity) con).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
					         // The scroll, offset change and request are posted to the scroll
					         // view's queue so they run after the loading row made visible above
					         // has been laid out.
					         sv.post(new Runnable()
					         {
					             @Override
					             public void run()
					             {
					                 // Scrolling to the top of the loading row moves the bottom
					                 // edge away, so the exact-bottom test stops matching until
					                 // the new rows extend the list.
					                 sv.scrollTo(0, tr.getTop());

							        	// The offset advances by one page before the request, so
							        	// the second load asks for min=20 and max=20 and the third
							        	// for min=40 and max=20.
							        	vrstice_zacetek = vrstice_zacetek + st_vrstic;
							        		
							        	getData();

					            	    try
					            	    {
					                        InputMethodManager inputManager = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
					                        inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					                        ((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					            	    }
					            	    catch(Exception e){}
					             }
					         });
						}
					});
				}
	        	
	            // Returning false leaves the touch to the ScrollView, so normal scrolling
	            // continues while this listener only watches the position.
	            return false;
	        }
	    });
    }
    
    /**
     * Reads the screen size bucket from the configuration: large and xlarge count as tablets,
     * normal and small do not. The result picks which view receives the row backgrounds in the
     * detail dialog.
     */
    public static boolean isTablet(Context context)
    {
    	return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Rebuilds the whole list table from PosData: it clears the old table, adds a header, then one
	 * inflated row per record with colour and click handler. The new TableLayout is attached to
	 * header2 only after every row is built.
	 */
	private void addDataToList()
	{
		// Any table from an earlier render is removed first, so rebuilding after each page shows
		// every accumulated row exactly once.
		cleanUp();
        
		if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
        {
        	textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
        }
        else
        {
        	textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
        }
		
		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		
		// header2 itself is given a tag, and its columns stretch so cells share the available
		// width.
		TableLayout trtmp = (TableLayout)container.findViewById(R.id.header2);
		trtmp.setStretchAllColumns(true);
		trtmp.setTag("tableOfProformasG_");
        
        // The new table carries the tag that cleanUp and generateGrid look for when removing it.
        TableLayout tr  = new TableLayout(con);
        tr.setTag("tableOfProformasG");
        tr.setGravity(Gravity.LEFT);
        tr.setStretchAllColumns(true);
        
        TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT,1.0f);
        
 	   //ADD HEADER ROW
        View trHead = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);
        
        // The header uses the same row layout as the data rows, so each tvN heading lines up with
        // the matching data column.
        TextView tv1H = (TextView)trHead.findViewById(R.id.tv1);
        listTextviews.add(tv1H);
        tv1H.setText(Html.fromHtml("<b>"+"PE"+"</b>"));
        tv1H.setTextColor(Color.parseColor(textColor));
        
        TextView tv2H = (TextView)trHead.findViewById(R.id.tv2);
        listTextviews.add(tv2H);
        tv2H.setText(Html.fromHtml("<b>"+"šifra"+"</b>"));
        tv2H.setTextColor(Color.parseColor(textColor));
        
        TextView tv3H = (TextView)trHead.findViewById(R.id.tv3);
        listTextviews.add(tv3H);
        tv3H.setText(Html.fromHtml("<b>"+"skladišče"+"</b>"));
        tv3H.setTextColor(Color.parseColor(textColor));
        
        TextView tv4H = (TextView)trHead.findViewById(R.id.tv4);
        listTextviews.add(tv4H);
        tv4H.setText(Html.fromHtml("<b>"+"naziv"+"</b>"));
        tv4H.setTextColor(Color.parseColor(textColor));
        
        TextView tv5H = (TextView)trHead.findViewById(R.id.tv5);
        listTextviews.add(tv5H);
        tv5H.setText(Html.fromHtml("<b>"+"naslov"+"</b>"));
        tv5H.setTextColor(Color.parseColor(textColor));
        // The address column is hidden in the header and in every data row, which keeps the column
        // count equal.
        tv5H.setVisibility(View.GONE);
        
        TextView tv6H = (TextView)trHead.findViewById(R.id.tv6);
        listTextviews.add(tv6H);
        tv6H.setText(Html.fromHtml("<b>"+"datum/čas"+"</b>"));
        tv6H.setTextColor(Color.parseColor(textColor));
        
        TextView tv7H = (TextView)trHead.findViewById(R.id.tv7);
        listTextviews.add(tv7H);
        tv7H.setText(Html.fromHtml("<b>"+"znesek z DDV"+"</b>"));
        tv7H.setTextColor(Color.parseColor(textColor));
        
        TextView tv8H = (TextView)trHead.findViewById(R.id.tv8);
        listTextviews.add(tv8H);
        tv8H.setText(Html.fromHtml("<b>"+"referent"+"</b>"));
        tv8H.setTextColor(Color.parseColor(textColor));
        
        // Header and rows are tagged with their index, for example tableOfProformasG_row-1 for the
        // header and tableOfProformasG_row0 for the first record.
        trHead.setTag("tableOfProformasG_row"+-1);
        
        if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
        {
        	trHead.setBackgroundResource(R.layout.background_header_light_brezroba);
        }
        else
        {
        	trHead.setBackgroundResource(R.layout.background_header_light_brezroba);
        }
        
        tr.addView(trHead);
		
       	app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
       	String pe = app_preferences.getString("pe","00");

    	//LOOP THROUGH LOADED DATA 
    	for(int i = 0; i < numPartners; i++)
    	{
    		// The loop index is copied into a final local so each click handler reads its own row
    		// from PosData.
    		final int selArticle = i;

        	String title = Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st5) ).toString().trim()).toString();
        	String description = Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st2) ).toString().trim()).toString();
        	
	        View trN = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);
	        
	        trN.setSelected(false);
	        // trN is the data row of index i; its padding and layout params give it full width.
	        trN.setTag("tableOfProformasG_row"+i);
			trN.setClickable(true);
			trN.setPadding(10, 0, 10, 0);
			trN.setLayoutParams(llp);	
			
			// The default background alternates by index parity on both themes; the EOR and ZOI
			// check below overrides it for most rows.
			if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
	        {
				if(i%2==0)
				{
					trN.setBackgroundResource(R.layout.background);
				}
				else
				{
					trN.setBackgroundResource(R.layout.background_2);
				}
	        }
	        else
	        {
		        if(i%2==0)
				{
	        		trN.setBackgroundResource(R.layout.background_light);
				}
				else
				{
					trN.setBackgroundResource(R.layout.background_2_light);
				}
	        }
	        
	        TextView tv1 = (TextView)trN.findViewById(R.id.tv1);
	        listTextviews.add(tv1);
	        // Each cell shows its column from this row through Html.fromHtml, so <b> tags in the
	        // data render as bold text.
	        tv1.setText(Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st1)).trim()));
	        tv1.setTextColor(Color.parseColor(textColor));
	        
	        TextView tv2 = (TextView)trN.findViewById(R.id.tv2);
	        listTextviews.add(tv2);
	        tv2.setText(Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st2) ).trim()));
	        tv2.setTextColor(Color.parseColor(textColor));
	        
	        TextView tv3 = (TextView)trN.findViewById(R.id.tv3);
	        listTextviews.add(tv3);
	        tv3.setText(Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st3) ).trim()));
	        tv3.setTextColor(Color.parseColor(textColor));
	        
	        TextView tv4 = (TextView)trN.findViewById(R.id.tv4);
	        listTextviews.add(tv4);
	        tv4.setText(Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st4) ).trim()));
	        tv4.setTextColor(Color.parseColor(textColor));
	        
	        TextView tv5 = (TextView)trN.findViewById(R.id.tv5);
	        listTextviews.add(tv5);
	        tv5.setText(Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st5) ).trim()));
	        tv5.setTextColor(Color.parseColor(textColor));
	        tv5.setVisibility(View.GONE);
	        
	        TextView tv6 = (TextView)trN.findViewById(R.id.tv6);
	        listTextviews.add(tv6);
	        tv6.setText(Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st6) ).trim()));
	        tv6.setTextColor(Color.parseColor(textColor));
	        
	        TextView tv7 = (TextView)trN.findViewById(R.id.tv7);
	        listTextviews.add(tv7);
	        // bink_skup2 is parsed as a double and formatted with two decimals in the default
	        // locale, plus a euro sign; for example 12.5 shows as 12.50 €. A non-numeric value
	        // throws and stops the rebuild.
	        tv7.setText((Html.fromHtml(String.format("%.2f", Double.parseDouble(PosData.get(i).get( PosFields.indexOf(st7) ).trim())))+" €"));
	        tv7.setTextColor(Color.parseColor(textColor));
	        
	        TextView tv8 = (TextView)trN.findViewById(R.id.tv8);
	        listTextviews.add(tv8);
	        tv8.setText(Html.fromHtml(PosData.get(i).get( PosFields.indexOf(st8) ).trim()));
	        tv8.setTextColor(Color.parseColor(textColor));
	        
	        
	        Configuration config = con.getResources().getConfiguration();
	        // On every screen size except xlarge the first three columns are limited to 100 pixels
	        // so the name and amount columns keep room.
	        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)
	        {
			    tv1.setMaxWidth(100);
			    tv2.setMaxWidth(100);
			    tv3.setMaxWidth(100);
	        }
	        
	        // Document number, name and amount are bold so they stand out in each row.
	        tv2.setTypeface(null, Typeface.BOLD);
	        tv4.setTypeface(null, Typeface.BOLD);
	        tv7.setTypeface(null, Typeface.BOLD);

	        //PREVERI ČE IMA ŽE EOR/ZOI ali pa FISKALIZIRAN RAČUN IN GA OBARVAJ RUMENO ALI RDEČE
			String eor = PosData.get(i).get( PosFields.indexOf("bink_eor") ).replace("<b>", "").replace("</b>", "");
			String zoi = PosData.get(i).get( PosFields.indexOf("bink_zoi") ).replace("<b>", "").replace("</b>", "");
			// Backgrounds by bink_eor and bink_zoi: empty EOR gives yellow, and empty EOR plus
			// empty ZOI gives red, because the red check runs after the yellow one. Both filled
			// gives green. EOR filled with empty ZOI keeps the alternating background.
			if(eor.length() <= 0)
			{
				trN.setBackgroundResource(R.layout.background_light_yellow);
			}
			if(eor.length() <= 0 && zoi.length() <=0)
			{
				trN.setBackgroundResource(R.layout.background_light_red);
			}
			//ZELENA = z eorjem in zoi-jem
			if(eor.length() > 0 && zoi.length() > 0)
			{
				trN.setBackgroundResource(R.layout.background_light_green);
			}

	        // The row is added before its click handler is set; the handler only needs the final
	        // index and the shared lists.
	        tr.addView(trN);
			// Opens a full-screen detail dialog for the tapped record, loads its lines and
			// payments, then wires reprint and storno. Values are read from PosData when tapped,
			// so they reflect the rows held at that moment.
			trN.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v_)
				{
			       	app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
			        final String selYear_str = app_preferences.getString("selYear_full","0");
			        final String yearShort = selYear_str.length() >= 4 ? selYear_str.substring(2, 4) : selYear_str;
			       	app_preferences.getString("pe","00");
			       	
			        // Header values of the tapped record are read by column name and stripped of
			        // <b> tags so they can go into input fields and query filters.
			        final String pe_ = PosData.get(selArticle).get( PosFields.indexOf(st1) ).replace("<b>", "").replace("</b>","");
			        final String sifra = PosData.get(selArticle).get( PosFields.indexOf(st2) ).replace("<b>", "").replace("</b>","");
			        final String skladisce = PosData.get(selArticle).get( PosFields.indexOf(st3) ).replace("<b>", "").replace("</b>","");
			        final String vrstaProdaje = PosData.get(selArticle).get( PosFields.indexOf(st9) ).replace("<b>", "").replace("</b>","");
			        final String status = PosData.get(selArticle).get( PosFields.indexOf(st10) ).replace("<b>", "").replace("</b>","");
			        final String stanje = PosData.get(selArticle).get( PosFields.indexOf(st11) ).replace("<b>", "").replace("</b>","");
			        final String naziv = PosData.get(selArticle).get( PosFields.indexOf(st4) ).replace("<b>", "").replace("</b>","");
			        final String davcna = PosData.get(selArticle).get( PosFields.indexOf(st12) ).replace("<b>", "").replace("</b>","");
			        final String ddvZavezanec = PosData.get(selArticle).get( PosFields.indexOf(st13) ).replace("<b>", "").replace("</b>","");
			        final String naslov = PosData.get(selArticle).get( PosFields.indexOf(st5) ).replace("<b>", "").replace("</b>","");
			        final String postnaSt = PosData.get(selArticle).get( PosFields.indexOf(st14) ).replace("<b>", "").replace("</b>","");
			        final String posta = PosData.get(selArticle).get( PosFields.indexOf(st15) ).replace("<b>", "").replace("</b>","");

					// EOR and ZOI are shown in their own fields in the dialog.
					final String eor = PosData.get(selArticle).get( PosFields.indexOf("bink_eor") ).replace("<b>", "").replace("</b>","");
					final String zoi = PosData.get(selArticle).get( PosFields.indexOf("bink_zoi") ).replace("<b>", "").replace("</b>","");

					((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
                	// The detail layout is inflated with match-parent params and set as the
                	// builder's view before create, so the lookups below find its fields.
                	AlertDialog.Builder dialog = new AlertDialog.Builder(con);
					View v = ((Activity) con).getLayoutInflater().inflate(R.layout.pos_prejemek_podrobnosti, null);
					ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
															ViewGroup.LayoutParams.MATCH_PARENT,
															ViewGroup.LayoutParams.MATCH_PARENT);

					v.setLayoutParams(p);
					
					dialog.setView(v);

					 
					//++++++POPULATE THE FIELDS+++++
					//find EditText
					final AutoCompleteTextView ET_sifra = (AutoCompleteTextView)v.findViewById(R.id.ET_sifra);
					final AutoCompleteTextView ET_skladisce = (AutoCompleteTextView)v.findViewById(R.id.ET_skladisce);
					final AutoCompleteTextView ET_vrstaProdaje = (AutoCompleteTextView)v.findViewById(R.id.ET_vrstaProdaje);
					final AutoCompleteTextView ET_stanje = (AutoCompleteTextView)v.findViewById(R.id.ET_stanje);
					final AutoCompleteTextView ET_status = (AutoCompleteTextView)v.findViewById(R.id.ET_status);
					final AutoCompleteTextView ET_naziv = (AutoCompleteTextView)v.findViewById(R.id.ET_naziv);
					final AutoCompleteTextView ET_davcna = (AutoCompleteTextView)v.findViewById(R.id.ET_davcna);
					AutoCompleteTextView et_zoi = (AutoCompleteTextView)v.findViewById(R.id.et_zoi);
					AutoCompleteTextView et_eor = (AutoCompleteTextView)v.findViewById(R.id.et_eor);

					// Each field is filled from the tapped record; ET_skladisce loses focus first,
					// so no field starts focused when the dialog opens.
					et_zoi.setText(zoi);
					et_eor.setText(eor);

					CheckBox cb_ddvZavezanec = (CheckBox)v.findViewById(R.id.cb_ddvZavezanec);
					// The da value in bink_ddvz checks the box without regard to case; any other
					// value, including empty, leaves it unchecked.
					if(ddvZavezanec.equalsIgnoreCase("da"))
					{
						cb_ddvZavezanec.setChecked(true);
					}
					else
					{
						cb_ddvZavezanec.setChecked(false);
					}
					final AutoCompleteTextView ET_naslov = (AutoCompleteTextView)v.findViewById(R.id.ET_naslov);
					AutoCompleteTextView et_postnaSt = (AutoCompleteTextView)v.findViewById(R.id.et_postnaSt);
					AutoCompleteTextView et_posta = (AutoCompleteTextView)v.findViewById(R.id.et_posta);
					
					// For the exact name INDIVIDUALNI KUPEC the tax number, VAT checkbox, address,
					// postal code and post office rows are hidden, since the text matches
					// case-sensitively. The hidden fields are still filled, and
					// PonovniPrintInStorno still reads them.
					if(naziv.equals("INDIVIDUALNI KUPEC"))
					{
						final TextView tv_davcna = (TextView)v.findViewById(R.id.tv_davcna);
						final TextView tv_naslov = (TextView)v.findViewById(R.id.tv_naslov);
						final TextView tv_postna = (TextView)v.findViewById(R.id.tv_postna);
						final TextView tv_posta = (TextView)v.findViewById(R.id.tv_posta);
						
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
					ET_skladisce.setText(skladisce);
					ET_vrstaProdaje.setText(vrstaProdaje);
					ET_stanje.setText(stanje);
					ET_status.setText(status);
					ET_naziv.setText(naziv);
					ET_davcna.setText(davcna);
					ET_naslov.setText(naslov);
					et_postnaSt.setText(postnaSt);
					et_posta.setText(posta);

		            // The single OK button only dismisses the dialog; all other actions use
		            // buttons inside the layout.
		            DialogInterface.OnClickListener ocl= new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int which)
	                    {
	                        dialog.dismiss();
	                    }
	                };
					
					dialog.setTitle(con.getResources().getString(R.string.podrPOS));					
					dialog.setPositiveButton(con.getResources().getString(R.string.ok),ocl);
					
		            // Width and height are set to match-parent after show, once the dialog's
		            // window exists, so the dialog fills the screen.
		            final Dialog dialog_ = dialog.create();
		            dialog_.show();
		            
		            WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
		            Window window = dialog_.getWindow();
		            lp.copyFrom(window.getAttributes());
		            lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		            lp.height=WindowManager.LayoutParams.MATCH_PARENT;
		            window.setAttributes(lp);

					// Requests every line of the document: sifr_1 and pe must match the tapped
					// record, max is Integer.MAX_VALUE and lines sort by pozicija. Spaces become
					// %20 when it is executed.
					String poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="
					+app_preferences.getString("licence","")+"&db_name=dbxx&table=binkaso_a&min="
					+ 0 + "&max=" + Integer.MAX_VALUE + "&filter=sifr_1 like " + Uri.encode("'") +
							sifra + Uri.encode("'") + " AND pe = " +Uri.encode("'")+ pe_ + Uri.encode("'")
									+ " ORDER BY pozicija asc";

					System.out.println("result_pos_prejemek: "+poizvedba);

					// The callback adds a titled line table to lin_lay_data, starts the payment
					// request, then attaches the reprint, FURS and storno handlers. If the
					// response is an error or null, none of these buttons get handlers.
					new Asyncer()
			        {
			            @Override
			            public void onPostExecute(String result)
			            {
							p_dialog.dismiss();

			        		System.out.println("result_pos_prejemek: "+result);

			        		// An error response shows the connection toast and returns before any
			        		// button handler is attached.
			        		if(result.contains("error."))
			            	{
			            		Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					            p_dialog.dismiss();
			    				return;
			            	}
				            else
				            {
								// The null response case at the bottom hides the list's loading
								// row and adds nothing to the dialog.
								if(!result.equalsIgnoreCase("null"))
				        		{
									ArrayList<String> posPrejemekCaptions = new Parser().returnCaptionsJSON(result);
									final ArrayList<String> posPrejemekFields = new Parser().returnFieldsJSON(result);
									final ArrayList<ArrayList<String>> posPrejemekData = new ArrayList<ArrayList<String>>();
									// posPrejemekData starts empty, so addAll at index size() just
									// copies the parsed rows.
									posPrejemekData.addAll(posPrejemekData.size(), new Parser().returnContentNoFilterJSON(result));

				        			final int numPosPrejemek = posPrejemekData.size();

				    	        	// The section title and the header row are added before the
				    	        	// line rows so they appear above them.
				    	        	final LinearLayout lin_lay_podr= (LinearLayout)v.findViewById(R.id.lin_lay_data);
									final TextView tv_artikli = new TextView(con);
									tv_artikli.setPadding(10, 20, 10, 10);
									tv_artikli.setGravity(Gravity.CENTER);
									tv_artikli.setText(Html.fromHtml("<b><big>"+con.getResources().getString(R.string.seznamArtiklov)+"</big></b>"));
				    	            lin_lay_podr.addView(tv_artikli);

									// The header uses the six-column row layout; tablets colour
									// the TableRow and phones colour the enclosing LinearLayout,
									// and the data rows follow the same rule.
									final View v1  = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
									final TableRow tr_vrstica1= (TableRow)v1.findViewById(R.id.tr_vrstica);
									final LinearLayout linVrstica= (LinearLayout)v1.findViewById(R.id.linVrstica);
									final TextView tv1_= (TextView)v1.findViewById(R.id.tv1);
									final TextView tv2_= (TextView)v1.findViewById(R.id.tv2);
									final TextView tv3_= (TextView)v1.findViewById(R.id.tv3);
									final TextView tv4_= (TextView)v1.findViewById(R.id.tv4);
									final TextView tv5_= (TextView)v1.findViewById(R.id.tv5);
									final TextView tv6_= (TextView)v1.findViewById(R.id.tv6);

									if (isTablet(con))
									{
										if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
										{
											tr_vrstica1.setBackgroundResource(R.layout.background_header);
										}
										else
										{
											tr_vrstica1.setBackgroundResource(R.layout.background_header_light);
										}
									}
									else
									{
										if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
										{
											linVrstica.setBackgroundResource(R.layout.background_header);
										}
										else
										{
											linVrstica.setBackgroundResource(R.layout.background_header_light);
										}
									}

									tv1_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.sifraEAN) +"</b>"));
									tv2_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.naziv2) +"</b>"));
									tv3_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.quantity2) +"</b>"));
									tv4_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.popustVproc) +"</b>"));
									tv5_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.cenaDDV) +"</b>"));
									tv6_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.znesekDDV) +"</b>"));

									lin_lay_podr.addView(v1);

									// One six-column row per document line showing code, name,
									// quantity, discount, price and amount, with <b> tags removed
									// before Html.fromHtml.
									for (int i = 0; i < numPosPrejemek; i++)
									{
										final String sifr_1 = posPrejemekData.get(i).get(posPrejemekFields.indexOf("sifr_1")).replace("<b>", "").replace("</b>","");
										final String nazi_1 = posPrejemekData.get(i).get(posPrejemekFields.indexOf("nazi_1")).replace("<b>", "").replace("</b>","");
										final String kolicina_1 = posPrejemekData.get(i).get(posPrejemekFields.indexOf("kolicina_1")).replace("<b>", "").replace("</b>","");
										final String rabat_1 = posPrejemekData.get(i).get(posPrejemekFields.indexOf("rabat_1")).replace("<b>", "").replace("</b>","");
										final String mpc1 = posPrejemekData.get(i).get(posPrejemekFields.indexOf("mpc1")).replace("<b>", "").replace("</b>","");
										final String znesek_1 = posPrejemekData.get(i).get(posPrejemekFields.indexOf("znesek_1")).replace("<b>", "").replace("</b>","");

										final View v2  = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
										final TableRow tr_vrstica= (TableRow)v2.findViewById(R.id.tr_vrstica);
										final TableLayout layout= (TableLayout)v2.findViewById(R.id.tl_vrstica);
										final LinearLayout linVrstica2= (LinearLayout)v2.findViewById(R.id.linVrstica);
										final TextView tv1= (TextView)v2.findViewById(R.id.tv1);
										final TextView tv2= (TextView)v2.findViewById(R.id.tv2);
										final TextView tv3= (TextView)v2.findViewById(R.id.tv3);
										final TextView tv4= (TextView)v2.findViewById(R.id.tv4);
										final TextView tv5= (TextView)v2.findViewById(R.id.tv5);
										final TextView tv6= (TextView)v2.findViewById(R.id.tv6);

										tv1.setText(Html.fromHtml( sifr_1));
										tv2.setText(Html.fromHtml( nazi_1));
										tv3.setText(Html.fromHtml( kolicina_1));
										tv4.setText(Html.fromHtml( rabat_1));
										tv5.setText(Html.fromHtml( mpc1));
										tv6.setText(Html.fromHtml( znesek_1));

										tv2.setTypeface(null, Typeface.BOLD);
										tv6.setTypeface(null, Typeface.BOLD);

										// Row backgrounds alternate by index, on the TableRow for
										// tablets and on the LinearLayout for phones, each in the
										// theme's pair of backgrounds.
										if (isTablet(con))
										{
											if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
											{
												if (i % 2 == 0)
												{
													tr_vrstica.setBackgroundResource(R.layout.background);
												}
												else
												{
													tr_vrstica.setBackgroundResource(R.layout.background_2);
												}
											}
											else
											{
												if (i % 2 == 0)
												{
													tr_vrstica.setBackgroundResource(R.layout.background_light);
												}
												else
												{
													tr_vrstica.setBackgroundResource(R.layout.background_2_light);
												}
											}
										}
										else
										{
											if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
											{
												if (i % 2 == 0)
												{
													linVrstica2.setBackgroundResource(R.layout.background);
												}
												else
												{
													linVrstica2.setBackgroundResource(R.layout.background_2);
												}
											}
											else
											{
												if (i % 2 == 0)
												{
													linVrstica2.setBackgroundResource(R.layout.background_light);
												}
												else
												{
													linVrstica2.setBackgroundResource(R.layout.background_2_light);
												}
											}
										}

										lin_lay_podr.addView(v2);
									}

									// Bottom padding keeps the last row clear of the dialog edge.
									lin_lay_podr.setPadding(0,0,0,20);

									app_preferences= con.getSharedPreferences(PREFS_NAME, 0);
									// Stored credentials are URL-encoded and sent with the
									// binkaso_p request; the missing-key default is the string 0.
									final String Str_user= app_preferences.getString("username","0");
									final String Str_pass= app_preferences.getString("password","0");

									// The payment filter uses plain single quotes, unlike the line
									// query, and only spaces are converted before it is placed in
									// the URL.
									String filter2 = "sifr_1='"+sifra+"' AND pe='"+pe_+"'";
									filter2 = filter2.replace(" ", "%20");

									// Adds the payment section below the lines: a title, a header
									// row, then one row per binkaso_p record showing pe, sifr_1,
									// pozicija, nazi_1, znesek_1 and datp.
									new Asyncer()
									{
										@Override
										public void onPostExecute(String result_)
										{
											p_dialog.dismiss();

											if(result_.contains("error."))
											{
												Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
												p_dialog.dismiss();
											}
											else
											{
												// A null payment response hides the list's loading
												// row and adds no payment section.
												if(!result_.equalsIgnoreCase("null"))
												{
													ArrayList<String> seznamPlacilnihSredstevFields = new Parser().returnFieldsJSON(result_);
													ArrayList<ArrayList<String>> seznamPlacilnihSredstev = new Parser().returnContentNoFilterJSON(result_);

													TextView tv_placSredstva = new TextView(con);
													tv_placSredstva.setPadding(10, 20, 10, 10);
													tv_placSredstva.append(Html.fromHtml("<b><big>"+con.getResources().getString(R.string.seznamPlacilnih)+"</big></b>"));

													// The payment header reuses the six-column layout
													// with its own labels, coloured the same way as the
													// line header.
													final View v1  = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
													final TableRow tr_vrstica1= (TableRow)v1.findViewById(R.id.tr_vrstica);
													final LinearLayout linVrstica= (LinearLayout)v1.findViewById(R.id.linVrstica);
													final TextView tv1_= (TextView)v1.findViewById(R.id.tv1);
													final TextView tv2_= (TextView)v1.findViewById(R.id.tv2);
													final TextView tv3_= (TextView)v1.findViewById(R.id.tv3);
													final TextView tv4_= (TextView)v1.findViewById(R.id.tv4);
													final TextView tv5_= (TextView)v1.findViewById(R.id.tv5);
													final TextView tv6_= (TextView)v1.findViewById(R.id.tv6);

													if (isTablet(con))
													{
														if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
														{
															tr_vrstica1.setBackgroundResource(R.layout.background_header);
														}
														else
														{
															tr_vrstica1.setBackgroundResource(R.layout.background_header_light);
														}
													}
													else
													{
														if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
														{
															linVrstica.setBackgroundResource(R.layout.background_header);
														}
														else
														{
															linVrstica.setBackgroundResource(R.layout.background_header_light);
														}
													}

													tv1_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.PE) +"</b>"));
													tv2_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.sifra) +"</b>"));
													tv3_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.pozicija) +"</b>"));
													tv4_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.placilnoSredstvo) +"</b>"));
													tv5_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.znesek) +"</b>"));
													tv6_.setText(Html.fromHtml("<b>"+ con.getResources().getString(R.string.datum) +"</b>"));

													tv_placSredstva.setGravity(Gravity.CENTER);
													lin_lay_podr.addView(tv_placSredstva);

													lin_lay_podr.addView(v1);

													// Each payment row is appended in response order
													// with the same alternating backgrounds as the line
													// rows.
													for(int i = 0; i < seznamPlacilnihSredstev.size(); i++)
													{
														final View v2  = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
														final TableRow tr_vrstica= (TableRow)v2.findViewById(R.id.tr_vrstica);
														final LinearLayout linVrstica2= (LinearLayout)v2.findViewById(R.id.linVrstica);
														final TextView tv1= (TextView)v2.findViewById(R.id.tv1);
														final TextView tv2= (TextView)v2.findViewById(R.id.tv2);
														final TextView tv3= (TextView)v2.findViewById(R.id.tv3);
														final TextView tv4= (TextView)v2.findViewById(R.id.tv4);
														final TextView tv5= (TextView)v2.findViewById(R.id.tv5);
														final TextView tv6= (TextView)v2.findViewById(R.id.tv6);

														tv1.setText(Html.fromHtml( seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("pe")).toString() ));
														tv2.setText(Html.fromHtml( seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("sifr_1")).toString() ));
														tv3.setText(Html.fromHtml( seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("pozicija")).toString() ));
														tv4.setText(Html.fromHtml( seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("nazi_1")).toString() ));
														tv5.setText(Html.fromHtml( seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("znesek_1")).toString() ));
														tv6.setText(Html.fromHtml( seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("datp")).toString() ));

														tv2.setTypeface(null, Typeface.BOLD);
														tv4.setTypeface(null, Typeface.BOLD);
														tv5.setTypeface(null, Typeface.BOLD);

														//BUTTON STORNO
														final Button btn_storno = (Button)dialog_.findViewById(R.id.btn_storno);
														//preveri če je znesek negativen in v tem primeru onemogoči
														//gumb za ponovno stornacijo
														if(seznamPlacilnihSredstev.get(i).get(seznamPlacilnihSredstevFields.indexOf("znesek_1")).toString().contains("-"))
														{
															// Any payment row whose znesek_1 contains a minus
															// sign disables btn_storno. One such row is enough,
															// and nothing in this loop enables the button again.
															btn_storno.setEnabled(false);
														}

														if (isTablet(con))
														{
															if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
															{
																if (i % 2 == 0)
																{
																	tr_vrstica.setBackgroundResource(R.layout.background);
																}
																else
																{
																	tr_vrstica.setBackgroundResource(R.layout.background_2);
																}
															}
															else
															{
																if (i % 2 == 0)
																{
																	tr_vrstica.setBackgroundResource(R.layout.background_light);
																}
																else
																{
																	tr_vrstica.setBackgroundResource(R.layout.background_2_light);
																}
															}
														}
														else
														{
															if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
															{
																if (i % 2 == 0)
																{
																	linVrstica2.setBackgroundResource(R.layout.background);
																}
																else
																{
																	linVrstica2.setBackgroundResource(R.layout.background_2);
																}
															}
															else
															{
																if (i % 2 == 0)
																{
																	linVrstica2.setBackgroundResource(R.layout.background_light);
																}
																else
																{
																	linVrstica2.setBackgroundResource(R.layout.background_2_light);
																}
															}
														}

														lin_lay_podr.addView(v2);

														// The keyboard is hidden after each row; a null
														// focus ends only this try block, and the loop goes
														// on.
														try
														{
															InputMethodManager inputManager = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
															inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
															((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
														}
														catch(Exception e){}
													}
												}
												else
												{
													p_dialog.dismiss();

													TableRow tr = ((TableRow)container.findViewById(R.id.loadingRow));
													tr.setVisibility(View.GONE);
												}
											}
										}
									}.execute((con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&db_name=dbxx&table=binkaso_p&filter="+filter2+"&min="+0+"&max="+Integer.MAX_VALUE));

									//BUTTON PONOVNI PRINT
									final Button btn_ponovniPrint = (Button)dialog_.findViewById(R.id.btn_ponovniPrint);
									// Reprint calls PonovniPrintInStorno in ponovniPrint mode with
									// the current dialog fields and an empty reason.
									btn_ponovniPrint.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											PonovniPrintInStorno("ponovniPrint", sifra, cb_ddvZavezanec, ET_davcna, ET_naslov, et_postnaSt, et_posta, ET_davcna, pe_, ET_sifra, "");
										}
									});

									//BUTTON POTRDI V FURS
									final Button btn_potrdiFURS = (Button)dialog_.findViewById(R.id.btn_potrdiFURS);
									btn_potrdiFURS.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
										}
									});

									//BUTTON STORNO
									final Button btn_storno = (Button)dialog_.findViewById(R.id.btn_storno);
									// Storno asks for confirmation, then asks for a reason text;
									// only a non-empty reason triggers PonovniPrintInStorno in
									// storno mode.
									btn_storno.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											AlertDialog.Builder builder = new AlertDialog.Builder(con);

											builder.setTitle(con.getResources().getString(R.string.opozorilo));
											builder.setMessage(con.getResources().getString(R.string.stornoVprasanje));
											builder.setCancelable(true);

											// Yes opens a second dialog without a title holding
											// the reason input and its own OK button.
											builder.setPositiveButton(
													con.getResources().getString(R.string.da),
													new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int id)
														{
															//popup dialog for entering the cancellation reason
															final View v_storno = ((Activity) con).getLayoutInflater().inflate(R.layout.stornacija_vnos_razloga, null);

															AlertDialog.Builder builder = new AlertDialog.Builder(con);

															builder.setCancelable(true);
															builder.setView(v_storno);

															// The reason dialog is created before its OK handler
															// is set, so the handler can dismiss it through the
															// final alert reference.
															final AlertDialog alert = builder.create();

															final Button btn_StornoOK = (Button)v_storno.findViewById(R.id.btn_StornoOK);
															btn_StornoOK.setOnClickListener(new View.OnClickListener()
															{
																@Override
																public void onClick(View v) 
																{
																	EditText et_razlogStornacije = (EditText)v_storno.findViewById(R.id.et_razlogStornacije);
																	final String razlog = et_razlogStornacije.getText().toString();
																	
																	// Any text of length one or more counts, including
																	// only spaces, because the reason is not trimmed.
																	if(razlog.length() > 0)
																	{
																		PonovniPrintInStorno("storno", sifra, cb_ddvZavezanec, ET_davcna, ET_naslov, et_postnaSt, et_posta, ET_davcna, pe_, ET_sifra, razlog);
																		
																		// The button is disabled right after the call
																		// starts, before any of its requests finish, so a
																		// second tap cannot start another storno in this
																		// dialog.
																		btn_storno.setEnabled(false);
																		
																		alert.dismiss();
																	}
																	else
																	{
																		// An empty reason keeps the dialog open and shows a
																		// short toast.
																		Toast.makeText(con, "Niste vnesli razloga za stornacijo računa!", Toast.LENGTH_SHORT).show();
																	}
																}
															});

															alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
															alert.show();
														}
													});

											// No cancels the confirmation and leaves the dialog
											// unchanged.
											builder.setNegativeButton(
													con.getResources().getString(R.string.ne),
													new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int id)
														{
															dialog.cancel();
														}
													});

											// The confirmation dialog is built and shown with no
											// title bar.
											AlertDialog alert = builder.create();
											alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alert.show();
										}
									});
				        		}
								else
								{
									// A null line response hides the list's loading row and
									// attaches no button handlers.
									p_dialog.dismiss();

									TableRow tr = ((TableRow)container.findViewById(R.id.loadingRow));
									tr.setVisibility(View.GONE);
								}
				    		}
						}
			        }.execute(poizvedba.replace(" ", "%20"));
			    	}
            	});
	        
	        	// The list's loading row is hidden inside the loop after each row; with zero
	        	// records the loop body, and so this line, never runs.
	        	TableRow trLoad = ((TableRow)container.findViewById(R.id.loadingRow));

		        trLoad.setVisibility(View.GONE);
    	}
        
        // The finished table is attached to header2 only after all rows exist, so the table
        // appears complete in one step.
        trtmp.addView(tr);
	}

	/**
	 * Chains three Asyncer requests: the document header (binkaso), the raw text of an f=5 call
	 * kept as result2Sifra, and the document lines (binkaso_a). It then builds the item strings,
	 * sends a log entry and either writes a storno document or prints a copy. vrstaIzpisa equal to
	 * storno, in any letter case, selects storno; any other value selects the copy print.
	 */
	private void PonovniPrintInStorno(final String vrstaIzpisa, final String sifra, final CheckBox cb_ddvZavezanec, final AutoCompleteTextView eT_davcna, final AutoCompleteTextView eT_naslov, final AutoCompleteTextView et_postnaSt, final AutoCompleteTextView et_posta, final AutoCompleteTextView eT_davcna2, final String pe_cen, final AutoCompleteTextView eT_sifra, final String razlog)
	{
		app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
		String Str_user = app_preferences.getString("username", "0");
		String Str_pass = app_preferences.getString("password", "0");

		// The header filter matches the trimmed document number and the pe with quoted literals;
		// only spaces are encoded before it goes into the URL.
		String filter = "bink_stdo = '"+sifra.trim()+"' AND bink_pe = '"+pe_cen+"'";
		filter = filter.replace(" ", "%20");
		String filter_ = filter;
		// The line filter uses the same number and pe on the sifr_1 and pe columns of binkaso_a.
		String filter_binkaso_a1 = "sifr_1 = '"+sifra.trim()+"' AND pe ='"+pe_cen+"'";
		filter_binkaso_a1 = filter_binkaso_a1.replace(" ", "%20");
		final String filter_binkaso_a = filter_binkaso_a1;
		System.out.println("MYSQL: "+con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Str_user+"&Password=***"+"&db_name=dbxx&table=binkaso&filter="+filter_);
		final String compDataString = app_preferences.getString("selComp_fullData","");

		// Company data is split on both | and ;, and positions 1 to 8 are read while position 0 is
		// ignored. A string with fewer than nine parts throws here, before any request.
		String compDataString_ = compDataString.replace("|", ";");
		String compData[] = compDataString_.split(";");
		final String podjetje = compData[1].trim();
		final String naslov = compData[2].trim();
		final String postnaStevilka = compData[3].trim();
		final String posta_ = compData[4].trim();
		final String idddv = compData[5].trim();
		final String maticnaSt = compData[6].trim();

		final String text5 = compData[7].trim();
		final String text6 = compData[8].trim();

		// max=1 asks for one header row, and everything after reads posData.get(0).
		new Asyncer()
		{
			@Override
			public void onPostExecute(final String result)
			{
				if(result.contains("error."))
				{
					Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
				else
				{
					// Runs only when the header response has no error. Its raw response text,
					// result2Sifra, is used as the document number of the storno and appears in
					// every row of the storno item string.
					new Asyncer()
					{
						@Override
						public void onPostExecute(final String result2Sifra)
						{

							if(result2Sifra.contains("error."))
							{
								Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
							}
							else
							{
								// The line request runs last; its callback parses the header from
								// the outer result and the lines from result2, and holds every
								// piece needed for the output.
								new Asyncer()
								{
									@Override
									public void onPostExecute(String result2)
									{

										// A line response containing error. shows the connection
										// toast; a header parse failure is not checked separately.
										if(!result2.contains("error."))
										{
											final ArrayList<String> posFields = new Parser().returnFieldsJSON(result);
											final ArrayList<ArrayList<String>> posData = new Parser().returnContentNoFilterJSON(result);

											final ArrayList<ArrayList<String>> artikliData = new Parser().returnContentNoFilterJSON(result2);
											final ArrayList<String> articleFields = new Parser().returnFieldsJSON(result2);

											String seznamArtiklovBinkaso_a = "";
											String seznamArtiklovBinkaso_ZaStorno = "";

											//POPULATE LIST ARRAY STRING
											String artiSifra = "";
											String artiNaziv = "";
											String artiCena = "";
											String trenKOL = "";
											String skupaj = "";
											String kolicinaArtikla = "";
											String znesekArtikla = "";

											// These locals shadow the class fields st1 to st9, so
											// inside this callback st1 means sifr_1 and st5 means
											// pe, not the binkaso columns.
											String st1 = "sifr_1";
											String st2 = "nazi_1";
											String st3 = "mpc1";

											String st5 = "pe";
											String st6 = "davo";
											String st7 = "pcena_1";
											String st8 = "kolicina_1";
											String st9 = "znesek_1";

											// Each line becomes code - name -
											// ;quantity;price;amount|, for example 100 - Kava -
											// ;2;1.20;2.40| when printed normally. The same format
											// is used for every line.
											for(int i = 0; i < artikliData.size(); i++)
											{
												artiSifra = artikliData.get(i).get( articleFields.indexOf(st1) );
												artiNaziv = artikliData.get(i).get( articleFields.indexOf(st2) );
												artiCena = artikliData.get(i).get( articleFields.indexOf(st3) );

												String pe_ = artikliData.get(i).get( articleFields.indexOf(st5) );
												String davo = artikliData.get(i).get( articleFields.indexOf(st6) );
												String pcena = artikliData.get(i).get( articleFields.indexOf(st7) );
												trenKOL = artikliData.get(i).get( articleFields.indexOf(st8) );
												skupaj = artikliData.get(i).get( articleFields.indexOf(st9) );

												// For storno the quantity and amount get a leading
												// minus by string concatenation, so 2 and 2.40
												// become -2 and -2.40.
												if(vrstaIzpisa.equalsIgnoreCase("storno"))
												{
													znesekArtikla = "-"+skupaj;
													kolicinaArtikla = "-"+trenKOL;
												}
												else
												{
													znesekArtikla = skupaj;
													kolicinaArtikla = trenKOL;
												}

												if(i == artikliData.get(i).size()-1)
												{
													seznamArtiklovBinkaso_a = seznamArtiklovBinkaso_a+artiSifra+" - "+artiNaziv+" - "+";"+kolicinaArtikla+";"+artiCena+";"+znesekArtikla+"|";
												}
												else
												{
													seznamArtiklovBinkaso_a = seznamArtiklovBinkaso_a+artiSifra+" - "+artiNaziv+" - "+";"+kolicinaArtikla+";"+artiCena+";"+znesekArtikla+"|";
												}


												// The storno string holds 23 semicolon-separated
												// fields per line, starting with pe, result2Sifra
												// and pozicija. Quantity, znesek_1 and znesek_2 are
												// negated by a prefixed minus.
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("pe") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+result2Sifra+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("pozicija") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("sifr_2") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("sifr_3") )+";";
												// Percent signs in names are replaced with %25 so
												// the server decodes them back into literal percent
												// signs.
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("nazi_1") ).toString().replace("%", Uri.encode("%"))+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("sklad") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+"-"+artikliData.get(i).get( articleFields.indexOf("kolicina_1") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("mere") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("davo") )+";";

												// If davz is missing, indexOf returns -1 and get
												// throws; the catch still adds an empty field so the
												// later fields keep their positions.
												try{seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("davz") )+";";}
												catch(Exception e){seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+";";}

												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("rabat_1") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("stro") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("zadn") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("neto") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("brut") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("povp") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("proi") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("pcena_1") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("mpc1") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("minz") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+"-"+artikliData.get(i).get( articleFields.indexOf("znesek_1") )+";";
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+"-"+artikliData.get(i).get( articleFields.indexOf("znesek_2") )+";";
												// Each line ends with %23, the encoded #, after opis
												// instead of a semicolon, which marks the end of a
												// line in the storno string.
												seznamArtiklovBinkaso_ZaStorno = seznamArtiklovBinkaso_ZaStorno+artikliData.get(i).get( articleFields.indexOf("opis") ).toString().replace("%", Uri.encode("%"))+Uri.encode("#");

											}

											// datum_racuna is the current time as DD.MM.YYYY
											// hh:mm:ss and dates the new storno record; dt_format3
											// gives YYYY.MM.DD hh:mm:ss for the log.
											final Date date = new Date();
											SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
											SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
											SimpleDateFormat dt_format3 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
											String datum = dt_format.format(date);
											String cas = dt_format2.format(date);
											String datum_racuna = datum+" "+cas;

    	                    						try{
	        	                    					String app_ver = con.getPackageManager().getPackageInfo(con.getPackageName(), 0 ).versionName;
	        		                        			int versionCode = con.getPackageManager().getPackageInfo(con.getPackageName(), 0 ).versionCode;

	        		                        			//SAVE LOG TO DB
	        		                        			String poizvedbaLOG = "&log_sifr="+""+"&log_pe="+pe_cen+"&log_user="+Str_user+"&log_client=android - nan - "+app_ver+"&log_datl="+dt_format3.format(date)+"&log_a1=fBinkaso&log_a2="+"Storno: "+artikliData.get(0).get( articleFields.indexOf("sifr_1") )+"&log_a3="+Uri.encode("Razlog: "+razlog);

	        		                        			poizvedbaLOG = poizvedbaLOG.replace(" ", "%20");

	        		                        			new Asyncer()
	        		                       			{
	        		                       				@Override
	        		                       				public void onPostExecute(String resultLog)
	        		                       				{
	        		                       					if(resultLog.contains("error."))
	        		                       					{
	        		                       						Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
	        		                       					}
	        		                       				}
	        		                       			}.execute((con.getResources().getString(R.string.URLbinkaso)+"?f=11&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+poizvedbaLOG));
    						 	    					}
    						 	    					catch (Exception e){}

				     						// Every exception from here on, such as a missing
				     						// header row or a bad number, ends in one toast
				     						// starting with err =.
				     						try
				     						{
					     						DecimalFormat df = new DecimalFormat("0.000");

				     							// The three payment method names and amounts come
				     							// from the single header row.
				     							String plac_sred1 = posData.get(0).get(posFields.indexOf("bink_plas_1"));
				     							String plac_sred2 = posData.get(0).get(posFields.indexOf("bink_plas_2"));
				     							String plac_sred3 = posData.get(0).get(posFields.indexOf("bink_plas_3"));

				     							String bink_pznes_1 = posData.get(0).get(posFields.indexOf("bink_pznes_1"));
				     							String bink_pznes_2 = posData.get(0).get(posFields.indexOf("bink_pznes_2"));
				     							String bink_pznes_3 = posData.get(0).get(posFields.indexOf("bink_pznes_3"));

				     							// An amount of exactly 0.00000 becomes empty so the
				     							// print shows no value for unused payment slots.
				     							if(bink_pznes_1.equalsIgnoreCase("0.00000")) bink_pznes_1 = ""; 
				     							if(bink_pznes_2.equalsIgnoreCase("0.00000")) bink_pznes_2 = "";
				     							if(bink_pznes_3.equalsIgnoreCase("0.00000")) bink_pznes_3 = "";

												// The checkbox state becomes da or ne for the buyer
												// block printed when a tax number is present.
												final String ddvZav;
												if(cb_ddvZavezanec.isChecked())
												{
													ddvZav = "da";
												}
												else
												{
													ddvZav = "ne";
												}

												// Without a tax number the buyer block is name,
												// address and postcode with post office, joined by
												// <br />. With one, it also gets bink_nazi_2 and
												// labelled lines for the tax number, bink_part and
												// the da or ne value.
												final String kupec2;
												if(eT_davcna.getText().toString().equalsIgnoreCase(""))
												{
													kupec2 = posData.get(0).get(posFields.indexOf("bink_nazi_1"))+"<br />"+eT_naslov.getText().toString()+"<br />"+et_postnaSt.getText().toString()+" "+et_posta.getText().toString();
												}
												else
												{
													kupec2 = posData.get(0).get(posFields.indexOf("bink_nazi_1"))+"<br />"+posData.get(0).get(posFields.indexOf("bink_nazi_2"))+"<br />"+eT_naslov.getText().toString()+"<br />"+et_postnaSt.getText().toString()+" "+et_posta.getText().toString()+"<br />"+"ID št. za DDV: "+eT_davcna.getText().toString()+"<br />"+"Šifra: "+posData.get(0).get(posFields.indexOf("bink_part"))+"<br />"+"Zavezanec za DDV: "+ddvZav;
												}
												// Storno sets a minus prefix and switches the
												// document number to result2Sifra; the copy print
												// keeps an empty prefix and the original number.
												String stornoMinus = "";
												String sifra_ = "";
												if(vrstaIzpisa.equalsIgnoreCase("storno"))
												{
													stornoMinus = "-";
													sifra_ = result2Sifra;
												}
												else
												{
													sifra_ = sifra;
												}

												// Non-empty amounts get the prefix and a euro sign;
												// for storno 10.00000 becomes -10.00000 €.
												if(!bink_pznes_1.equalsIgnoreCase("")) bink_pznes_1 = stornoMinus+bink_pznes_1+" €";
												if(!bink_pznes_2.equalsIgnoreCase("")) bink_pznes_2 = stornoMinus+bink_pznes_2+" €";
												if(!bink_pznes_3.equalsIgnoreCase("")) bink_pznes_3 = stornoMinus+bink_pznes_3+" €";

												// bink_datd is split on the first space and its date
												// part on dashes: YYYY-MM-DD hh:mm:ss becomes
												// DD.MM.YYYY hh:mm:ss. A value without a space or
												// with fewer than three date parts throws.
												String[] celDatum = posData.get(0).get(posFields.indexOf("bink_datd")).split(" ");
												String[] dat = celDatum[0].split("-");
												String datumRacuna_ = dat[2]+"."+dat[1]+"."+dat[0]+" "+celDatum[1];

												// Final copies let the Asyncer callbacks below read
												// values that were reassigned above.
												final String bink_pznes_1_ = bink_pznes_1, bink_pznes_2_ = bink_pznes_2, bink_pznes_3_ = bink_pznes_3, stornoMinus_ = stornoMinus, seznamArtiklovBinkaso_a_ = seznamArtiklovBinkaso_a, kupec2_ = kupec2;
												final String seznamArtiklovBinkaso_ZaStorno_ = seznamArtiklovBinkaso_ZaStorno;
												System.out.println("seznamArtiklovBinkaso_ZaStorno: "+seznamArtiklovBinkaso_ZaStorno);
												// The current user's tax id from preferences goes
												// into both the storno URL and the insert query,
												// with spaces encoded.
												final String bink_blag_davs = app_preferences.getString("trenUserTaxId", "");

												//PRINTAJ
												if(vrstaIzpisa.equalsIgnoreCase("storno"))
												{
													// The storno print URL carries company data, the new
													// document number, the original date and every total
													// with the minus prefix. The stored pe must have at
													// least two characters for substring(0, 2).
													String url = con.getResources().getString(R.string.URLposRacun)+"?" +
															"podjetje="+podjetje+
															"&licenceID="+app_preferences.getString("licence","")+
															"&pe="+app_preferences.getString("pe","").substring(0, 2)+
															"&naslov="+naslov+
															"&posta="+postnaStevilka+" "+posta_+
															"&davcna="+idddv+
															"&maticna="+maticnaSt+
															"&user="+posData.get(0).get( posFields.indexOf("bink_blag") )+
															"&idRacun="+result2Sifra+
															"&kraj="+postnaStevilka+" "+posta_+
															"&datum="+datumRacuna_+
															"&kupec="+kupec2_+
															"&osnovaSkupaj="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_skup") )+
															"&skupaj="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_skup2") )+" €"+
															"&popust="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_rabz") )+
															"&popustProcent="+posData.get(0).get( posFields.indexOf("bink_rabo") )+
															"&ddv095="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_davz1") )+" €"+
															"&ddv22="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_davz2") )+" €"+
															"&osn_ddv095="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_davo1") )+" €"+
															"&osn_ddv22="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_davo2") )+" €"+
															"&sredstva="+plac_sred1+"<br />"+plac_sred2+"<br />"+plac_sred3+
															"&znesek_sredstva="+bink_pznes_1_+"<br />"+bink_pznes_2_+"<br />"+bink_pznes_3_+
															"&bink_blag_davs="+bink_blag_davs.replace(" ", "%20")+
															"&txt1="+text5+
															"&txt2="+text6+
															"&artikli="+seznamArtiklovBinkaso_a_;

													// Only spaces are encoded in the assembled URL; the
													// values are otherwise inserted as they are.
													url = url.replace(" ", "%20");

													final String url_ = url;
													final String sredstva_ = plac_sred1+"<br />"+plac_sred2+"<br />"+plac_sred3;
													final String znesek_sredstva_ = bink_pznes_1_+"<br />"+bink_pznes_2_+"<br />"+bink_pznes_3_;

													// Parameters for writing the storno record: a copy
													// of the original header with negated totals and
													// payment amounts. It uses result2Sifra as
													// bink_stdo, the current time as bink_datd, the
													// current user as bink_blag, and the storno item
													// string as bink_seznamArtiklov.
													final String poizvedba_insert = "&bink_pe="+pe_cen+
															"&pe="+pe_cen+
															"&bink_stdo="+result2Sifra+ //stevilka storniranega racuna
															"&bink_sklad="+posData.get(0).get( posFields.indexOf("bink_sklad") )+
															"&bink_ozna=AP"+
															"&bink_ozna2="+
															"&bink_datd="+datum_racuna+//datum/cas izdaje stornacije
															"&bink_vpro=132"+
															"&bink_part="+posData.get(0).get( posFields.indexOf("bink_part") )+
															"&bink_sifs="+
															"&bink_aktiven="+
															"&bink_nazi_1="+Uri.encode(posData.get(0).get( posFields.indexOf("bink_nazi_1") ))+
															"&bink_nazi_2="+Uri.encode(posData.get(0).get( posFields.indexOf("bink_nazi_2") ).replace("/", ""))+
															"&bink_nasl="+Uri.encode(posData.get(0).get( posFields.indexOf("bink_nasl") ))+
															"&bink_ptts="+posData.get(0).get( posFields.indexOf("bink_ptts") )+
															"&bink_ptti="+Uri.encode(posData.get(0).get( posFields.indexOf("bink_ptti") ))+
															"&bink_idddv="+posData.get(0).get( posFields.indexOf("bink_idddv") )+
															"&bink_ddvz="+posData.get(0).get( posFields.indexOf("bink_ddvz") )+
															"&bink_blag="+app_preferences.getString("trenutni_user","")+
															"&bink_stpo="+posData.get(0).get( posFields.indexOf("bink_stpo") )+
															"&bink_skne="+
															"&bink_rabo="+posData.get(0).get( posFields.indexOf("bink_rabo") )+
															"&bink_rabz="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_rabz") )+
															"&bink_davo1="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_davo1") )+
															"&bink_davz1="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_davz1") )+
															"&bink_davo2="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_davo2") )+
															"&bink_davz2="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_davz2") )+
															"&bink_skup="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_skup") )+
															"&bink_skup2="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_skup2") )+
															"&bink_goto="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_goto") )+
															"&bink_osta="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_osta") )+
															"&bink_eur="+
															"&bink_zaklj="+
															"&bink_blag_davs="+bink_blag_davs.replace(" ", "%20")+
															"&bink_plas_1="+posData.get(0).get( posFields.indexOf("bink_plas_1") )+
															"&bink_pznes_1="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_pznes_1") )+
															"&bink_datp_1="+posData.get(0).get( posFields.indexOf("bink_datp_1") )+
															"&bink_plas_2="+posData.get(0).get( posFields.indexOf("bink_plas_2") )+
															"&bink_pznes_2="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_pznes_2") )+
															"&bink_datp_2="+posData.get(0).get( posFields.indexOf("bink_datp_2") )+
															"&bink_plas_3="+posData.get(0).get( posFields.indexOf("bink_plas_3") )+
															"&bink_pznes_3="+ stornoMinus_ +posData.get(0).get( posFields.indexOf("bink_pznes_3") )+
															"&bink_datp_3="+posData.get(0).get( posFields.indexOf("bink_datp_3") )+
															"&bink_seznamArtiklov="+seznamArtiklovBinkaso_ZaStorno_
														;

													final String artikli_data_ = seznamArtiklovBinkaso_a_;

													// Base URL with licence and encoded credentials; the
													// insert parameters are appended to it for the write
													// and for the XML step.
													final String binkaso_login = con.getResources().getString(R.string.URLbinkaso)+"?" +
															"f=2&licenceID="+app_preferences.getString("licence","")+
															"&UserName="+Uri.encode(Str_user)+
															"&Password="+Uri.encode(Str_pass);

													// Sends the storno record with spaces encoded,
													// brackets removed and | turned into %23. On success
													// it starts the XML step with a print intent.
													new Asyncer()
													{
														@Override
														public void onPostExecute(String result)
														{
															// The write fails if the response contains the
															// character 0 anywhere or lacks 111. For example,
															// 111 passes, while 1110 and 11 both fail. The
															// outcome is stored as zapisVBazo with commit.
															if(result.contains("0") || !result.contains("111"))
															{
																Toast.makeText(con, con.getResources().getString(R.string.napakaZapisVBazo)+": "+result, Toast.LENGTH_LONG).show();
																System.out.println("rez_vnosa_v_bazo = "+result+"----> "+artikli_data_);
																app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
																SharedPreferences.Editor editor = app_preferences.edit();
																editor.putString("zapisVBazo", "napaka");
																editor.commit();
															}
															else
															{
	        			                    					// On success the intent is only prepared here; it is
	        			                    					// passed to XML_generator.generirajXML, not started
	        			                    					// at this point.
	        			                    					Toast.makeText(con,  con.getResources().getString(R.string.racunZakljucen), Toast.LENGTH_SHORT).show();
	        			                    					
	        			                    					app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
	        			                    					SharedPreferences.Editor editor = app_preferences.edit();
	        			                    					editor.putString("zapisVBazo", "ok");
	        			                    					editor.commit();
	        			                    					
																//INIT PRINT!!
																Intent intent = new Intent(con, PrintingActivity.class);

																// Print extras repeat the storno values with EUR
																// suffixes and an empty predogled.
																intent.putExtra("vrstaPrinta", "posracun");
																intent.putExtra("url", url_);
																intent.putExtra("podjetje", podjetje);
																intent.putExtra("pe", pe_cen);
																intent.putExtra("naslov", naslov);
																intent.putExtra("posta", postnaStevilka+" "+posta_);
																intent.putExtra("davcna", idddv);
																intent.putExtra("maticna", maticnaSt);
																intent.putExtra("user", app_preferences.getString("trenutni_user", ""));
																intent.putExtra("idRacun", result2Sifra);
																intent.putExtra("kraj", postnaStevilka+" "+posta_);
																intent.putExtra("datum", datum_racuna);
																intent.putExtra("kupec", kupec2_);
																intent.putExtra("skupaj", stornoMinus_+posData.get(0).get( posFields.indexOf("bink_skup2") ));
																intent.putExtra("ddv095", stornoMinus_+posData.get(0).get( posFields.indexOf("bink_davz1") )+" EUR");
																intent.putExtra("ddv22", stornoMinus_+posData.get(0).get( posFields.indexOf("bink_davz2") )+" EUR");
																intent.putExtra("osn_ddv095", stornoMinus_+posData.get(0).get( posFields.indexOf("bink_davo1") )+" EUR");
																intent.putExtra("osn_ddv22", stornoMinus_+posData.get(0).get( posFields.indexOf("bink_davo2") )+" EUR");
																intent.putExtra("sredstva", sredstva_);
																intent.putExtra("znesek_sredstva", znesek_sredstva_);
																intent.putExtra("txt1", text5);
																intent.putExtra("txt2", text6);
																intent.putExtra("artikli", seznamArtiklovBinkaso_a_);
																intent.putExtra("popust", stornoMinus_+posData.get(0).get( posFields.indexOf("bink_rabz") ));
																intent.putExtra("popustProcent", posData.get(0).get( posFields.indexOf("bink_rabo") ));
																intent.putExtra("predogled", "");
				
																//generiraj XML
																XML_generator xml = new XML_generator(con);
																// The generator gets the print URL, the POSSTORNO
																// type, the prepared intent, the negated totals, the
																// literal strings 22 and 9.5 next to the davo2/davz2
																// and davo1/davz1 pairs, and the insert URL with |
																// turned into &#124; instead of %23.
																xml.generirajXML(url_, "POSSTORNO", intent, pe_cen, idddv, datum_racuna, pe_cen, app_preferences.getString("terminalID",""), result2Sifra, stornoMinus_+posData.get(0).get( posFields.indexOf("bink_skup2") ), stornoMinus_+posData.get(0).get( posFields.indexOf("bink_skup2") ), "22", stornoMinus_+posData.get(0).get( posFields.indexOf("bink_davo2") ), stornoMinus_+posData.get(0).get( posFields.indexOf("bink_davz2") ), "9.5", stornoMinus_+posData.get(0).get( posFields.indexOf("bink_davo1") ), stornoMinus_+posData.get(0).get( posFields.indexOf("bink_davz1") ), binkaso_login+poizvedba_insert.replace(" ", "%20").replace("[", "").replace("]", "").replace("|", "&#124;"));
															}
														}
													}.execute(			binkaso_login+poizvedba_insert.replace(" ", "%20").replace("[", "").replace("]", "").replace("|", Uri.encode("#")) );

												}
												else
												{
													//IZPIŠI PONOVNO ZA KUPCA
													String nazi = "";
													// When the company name contains the lowercase text
													// individualni kupec, its <br /> tags are removed;
													// the check is case-sensitive.
													if(podjetje.contains("individualni kupec"))
													{
														nazi = podjetje.replace("<br />", "");
													}
													else
													{
														nazi = podjetje;
													}

													// Each payment amount is parsed after removing the
													// euro sign and changing commas to dots, then
													// formatted with pattern 0.000, so 10.00000 €
													// becomes 10.000 €. An empty amount fails to parse
													// and leaves only the line break.
													String znesekSredstev = "";

													try{znesekSredstev = znesekSredstev+df.format(Double.parseDouble(bink_pznes_1_.replace(",", ".").replace("€","").trim()))+" €<br />";}
													catch(Exception e){znesekSredstev = znesekSredstev+"<br />";}
													try{znesekSredstev = znesekSredstev+df.format(Double.parseDouble(bink_pznes_2_.replace(",", ".").replace("€","").trim()))+" €<br />";}
													catch(Exception e){znesekSredstev = znesekSredstev+"<br />";}
													try{znesekSredstev = znesekSredstev+df.format(Double.parseDouble(bink_pznes_3_.replace(",", ".").replace("€","").trim()))+" €";}
													catch(Exception e){znesekSredstev = znesekSredstev;}

													// In this branch stornoMinus is empty and sifra_
													// equals sifra, so the totals keep their original
													// sign. They are formatted with three decimals, for
													// example 12,5 becomes 12.500 in a locale that uses
													// a dot.
													String url_ = (con.getResources().getString(R.string.URLposRacun)+"?" +
															"podjetje="+nazi+
															"&licenceID="+app_preferences.getString("licence","")+
															"&pe="+app_preferences.getString("pe","").substring(0, 2)+
															"&naslov="+naslov+
															"&posta="+postnaStevilka+" "+posta_+
															"&davcna="+idddv+
															"&maticna="+maticnaSt+
															"&user="+posData.get(0).get( posFields.indexOf("bink_blag") )+
															"&idRacun="+sifra_+
															"&kraj="+postnaStevilka+" "+posta_+
															"&datum="+datumRacuna_+
															"&kupec="+kupec2_+
															"&osnovaSkupaj="+df.format(Double.parseDouble( stornoMinus_ + posData.get(0).get( posFields.indexOf("bink_skup") ).replace(",", "."))  )+
															"&skupaj="+df.format(Double.parseDouble( stornoMinus_ + posData.get(0).get( posFields.indexOf("bink_skup2") ).replace(",", ".").replace("€","").trim()) ) +" €"+
															"&popust="+df.format(Double.parseDouble( stornoMinus_ + posData.get(0).get( posFields.indexOf("bink_rabz") ).replace(",", ".").replace("€", "").trim()) )+
															"&popustProcent="+df.format(Double.parseDouble( stornoMinus_ + posData.get(0).get( posFields.indexOf("bink_rabo") ).replace(",", ".").replace("€", "").trim()) )+
															"&ddv095="+df.format(Double.parseDouble( stornoMinus_ + posData.get(0).get( posFields.indexOf("bink_davz1") ).replace(",", ".").replace("€", "").trim()) )+" €"+
															"&ddv22="+df.format(Double.parseDouble( stornoMinus_ + posData.get(0).get( posFields.indexOf("bink_davz2") ).replace(",", ".").replace("€", "").trim()) )+" €"+
															"&osn_ddv095="+df.format(Double.parseDouble( stornoMinus_ + posData.get(0).get( posFields.indexOf("bink_davo1") ).replace(",", ".").replace("€", "").trim()) )+" €"+
															"&osn_ddv22="+df.format(Double.parseDouble( stornoMinus_ + posData.get(0).get( posFields.indexOf("bink_davo2") ).replace(",", ".").replace("€", "").trim()) )+" €"+
															"&sredstva="+plac_sred1+"<br />"+plac_sred2+"<br />"+plac_sred3+
															"&znesek_sredstva="+znesekSredstev+
															"&txt1="+text5+
															"&txt2="+text6+
															"&artikli="+seznamArtiklovBinkaso_a_)
																	.replace(" ", "%20")
														;											

													System.out.println("URLKOPIJA: "+url_);

													Intent intent = new Intent(con, PrintingActivity.class);

													intent.putExtra("vrstaPrinta", "posracun");
													// The intent URL adds terminal, EOR, ZOI and QR
													// values from the header; predogled 1 is set below,
													// and the f=14 callback replaces this URL.
													intent.putExtra("url", url_+ "&term_id="+posData.get(0).get( posFields.indexOf("bink_term") )+"&eor="+posData.get(0).get( posFields.indexOf("bink_eor") )+"&zoi="+posData.get(0).get( posFields.indexOf("bink_zoi") )+"&qrZOI="+posData.get(0).get( posFields.indexOf("bink_qr") ));
													intent.putExtra("podjetje", podjetje);
													intent.putExtra("pe", pe_cen);
													intent.putExtra("naslov", naslov);
													intent.putExtra("posta", postnaStevilka+" "+posta_);
													intent.putExtra("davcna", idddv);
													intent.putExtra("maticna", maticnaSt);
													intent.putExtra("user", posData.get(0).get( posFields.indexOf("bink_blag") ));
													intent.putExtra("idRacun", sifra_);
													intent.putExtra("kraj", postnaStevilka+" "+posta_);
													intent.putExtra("datum", datumRacuna_);
													intent.putExtra("kupec", kupec2_);
													intent.putExtra("skupaj", stornoMinus+posData.get(0).get( posFields.indexOf("bink_skup2") ));
													intent.putExtra("ddv095", stornoMinus+posData.get(0).get( posFields.indexOf("bink_davz1") )+" EUR");
													intent.putExtra("ddv22", stornoMinus+posData.get(0).get( posFields.indexOf("bink_davz2") )+" EUR");
													intent.putExtra("osn_ddv095", stornoMinus+posData.get(0).get( posFields.indexOf("bink_davo1") )+" EUR");
													intent.putExtra("osn_ddv22", stornoMinus+posData.get(0).get( posFields.indexOf("bink_davo2") )+" EUR");
													intent.putExtra("sredstva", plac_sred1+"<br />"+plac_sred2+"<br />"+plac_sred3);
													intent.putExtra("znesek_sredstva", bink_pznes_1_+"<br />"+bink_pznes_2_+"<br />"+bink_pznes_3_);
													intent.putExtra("txt1", text5);
													intent.putExtra("txt2", text6);
													intent.putExtra("artikli", seznamArtiklovBinkaso_a);
													intent.putExtra("popust", stornoMinus+posData.get(0).get( posFields.indexOf("bink_rabz") ));
													intent.putExtra("popustProcent", posData.get(0).get( posFields.indexOf("bink_rabo") ));
													intent.putExtra("predogled", "1");
													intent.putExtra("eor", posData.get(0).get( posFields.indexOf("bink_eor") ));
													intent.putExtra("zoi", posData.get(0).get( posFields.indexOf("bink_zoi") ));
													intent.putExtra("qrZOI", posData.get(0).get( posFields.indexOf("bink_qr") ));

													app_preferences=  con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
													String selYear_str = app_preferences.getString("selYear_full","2015");
													String yearShort = selYear_str.substring(2, 4);
													app_preferences.getString("pe","00");
													String sklad = app_preferences.getString("selWH","00");
													String artikliGostincev = app_preferences.getString("artikliGostincev","");

													String poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=db&table=binkaso&min="+0+"&max=1&filter=bink_pe = "+Uri.encode("'")+pe_cen+Uri.encode("'")+" and bink_stdo = "+sifra_;

													final String url__ = url_;
													final String sifra_sklada_ = sifra_;

													// The copy request sends the document number, pe,
													// which appears twice, warehouse, terminal, user and
													// user tax id with spaces encoded. Its response text
													// becomes the copy number.
													String binkaso_login = con.getResources().getString(R.string.URLbinkaso)+"?" +
															"f=14&licenceID="+app_preferences.getString("licence","")+
															"&UserName="+Uri.encode(Str_user)+
															"&Password="+Uri.encode(Str_pass)+
															"&bink_stdo="+sifra_sklada_+
															"&bink_pe="+pe_cen+
															"&bink_pe="+pe_cen+
															"&bink_sklad="+posData.get(0).get( posFields.indexOf("bink_sklad") ).replace(" ", "%20")+
															"&bink_term="+posData.get(0).get( posFields.indexOf("bink_term") ).replace(" ", "%20")+
															"&bink_blag="+posData.get(0).get( posFields.indexOf("bink_blag") ).replace(" ", "%20")+
															"&bink_blag_davs="+posData.get(0).get( posFields.indexOf("bink_blag_davs") ).replace(" ", "%20")+
															"";

													// The print activity starts only after the copy
													// response arrives; an error response is used as the
													// copy number just the same.
													new Asyncer()
													{
														@Override
														public void onPostExecute(String result)
														{
									    					// The URL is rebuilt with the same terminal, EOR,
									    					// ZOI and QR values plus kopija, which holds the
									    					// response text after the encoded copy label.
									    					intent.putExtra("url", url__+"&term_id="+posData.get(0).get( posFields.indexOf("bink_term") )+"&eor="+posData.get(0).get( posFields.indexOf("bink_eor") )+"&zoi="+posData.get(0).get( posFields.indexOf("bink_zoi") )+"&qrZOI="+posData.get(0).get( posFields.indexOf("bink_qr") )+"&kopija="+"KOPIJA%20št.%20"+result);
													        intent.putExtra("kopija", "KOPIJA št. "+result);

															// The print activity starts through the caller's
															// Context with the updated intent.
															con.startActivity(intent);
														}
													}.execute( binkaso_login );
												}
				     						}
				     						catch (Exception e)
				     						{
				     							Toast.makeText(con, "err = "+e.toString(), Toast.LENGTH_LONG).show();
				     						}
										}
										else
										{
											Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
										}
									}
								}.execute((con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&db_name=dbxx&table=binkaso_a&filter="+filter_binkaso_a+"&min="+0+"&max="+Integer.MAX_VALUE));


							}
						}
					}.execute((con.getResources().getString(R.string.URLbinkaso)+"?f=5&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&type="+"RN"+"&pe="+pe_cen+"&bink_pe="+pe_cen));

				}
			}
		}.execute(con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&db_name=dbxx&table=binkaso&filter="+filter_+"&min="+0+"&max="+1);
	}

	/**
	 * Passes the row values and field names to ArticlesActivity.getArticles together with selected
	 * and true; the same two lists are given for both list pairs, and fill is not read.
	 */
	private void addItemDialog(final int selected, final boolean fill, final ArrayList<String> PosFields_, final ArrayList<String> SelPosData_)
    {
        ArticlesActivity article = new ArticlesActivity();
               
        article.getArticles(con, container, SelPosData_, PosFields_, selected, true, PosFields_, SelPosData_);   
    }

	/**
	 * Removes the current list table and everything in header3. Any exception, such as a missing
	 * container view, is swallowed so rendering goes on.
	 */
	private void cleanUp()
	{
		try
		{
	        LinearLayout grid = (LinearLayout)container.findViewById(R.id.header2);
	        LinearLayout table = (LinearLayout)container.findViewById(R.id.header3);
	        
	        TableLayout layout = (TableLayout)container.findViewWithTag("tableOfProformasT");
			// The built table is tagged tableOfProformasG and is removed here, so a rebuild
			// replaces the old rows instead of adding to them.
			TableLayout fg = (TableLayout)container.findViewWithTag("tableOfProformasG_");
			TableLayout fg2 = (TableLayout)container.findViewWithTag("tableOfProformasG");
			TableRow row = (TableRow)container.findViewWithTag("tableOfProformasG_row");
			
			// header3 is emptied entirely, so the later removal of the idconttv view finds no
			// child left to remove.
			table.removeAllViews();
	        
			grid.removeView(fg);
			grid.removeView(fg2);
			
	        TextView tv = (TextView)container.findViewWithTag("idconttv");
	        table.removeView(tv);
		}
		catch(Exception e){}
	}
}
