/*
 * Lists issued invoices, rows of the remote table progros with prog_vrsta RN, as a themed table
 * that loads page by page. Tapping a row opens a detail dialog with its line items and payments,
 * and from there a reprint or a cancellation (storno) can be started. generateGrid is the entry
 * point: it stores con and container, clears earlier tables, then calls getData and installs the
 * scroll listener from onBottomReached. getData builds a query URL from SharedPreferences and the
 * paging fields, runs it through Asyncer, caches the response in DataContainer and appends the
 * parsed rows to PosData; addDataToList then rebuilds the table from PosFields and PosData.
 * PonovniPrintInStorno chains requests for the invoice header, a new document number and the line
 * items, then either writes a negated copy and prints it or opens a print preview through
 * PrintingActivity.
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
 * Its own onCreate only inflates R.layout.content. The list work runs through generateGrid with a
 * Context and root view passed in, and that Context is cast to Activity throughout, so it must be
 * an Activity instance.
 */
public class IzdaniRacuni extends Activity {
	
	/**
	 * Context passed to generateGrid. It is used for resources, preferences, inflation and
	 * dialogs, and is cast to Activity for the window, the soft keyboard and
	 * invalidateOptionsMenu.
	 */
	private Context con;
	/**
	 * Replaced by a new ProgressDialog on every getData call; the response callbacks, including
	 * those of the detail dialog, dismiss whichever instance is current.
	 */
	private ProgressDialog p_dialog;
	/**
	 * Re-read from PREFS_NAME in most methods before use, so it reflects the latest licence, PE,
	 * warehouse, year and credentials.
	 */
	private SharedPreferences app_preferences;
	/**
	 * Root view passed to generateGrid; every table, header, loading row and scroll view is looked
	 * up inside it by id or tag.
	 */
	View container;
	
	/**
	 * Collects each header and cell TextView that addDataToList builds; entries from earlier
	 * rebuilds stay in the list.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	
	/**
	 * Hex colour string chosen from the theme resources before views are coloured, then passed to
	 * Color.parseColor; the default is black.
	 */
	private String textColor = "#000000";
	
	private static final String PREFS_NAME = "app_preferences";
	
	private int autoCompleteSTrows=0;
	private int numDocuments=0;
	private ArrayList<String> fields = new ArrayList<String> ();
	
	/**
	 * Column captions, column names and row values from the last parsed response. A value is read
	 * as PosData.get(row).get(PosFields.indexOf(name)), so a name missing from the response gives
	 * index -1 and an IndexOutOfBoundsException.
	 */
	private ArrayList<String> PosCaptions = new ArrayList<String> ();
	private ArrayList<String> PosFields = new ArrayList<String> ();
    /**
     * Grows by addAll on every network response, so it holds all pages loaded so far; the cached
     * branch of getData replaces it instead.
     */
    private ArrayList<ArrayList<String>> PosData = new ArrayList<ArrayList<String>>();
	
	private ArrayList<String> articleIDs =  new ArrayList<String> ();
	private ArrayList<String> articleIDsExtended =  new ArrayList<String> ();
	private ArrayList<String> articleSuppIDs =  new ArrayList<String> ();
	/**
	 * Distinct buyer names (prog_nazi_1 with <b> tags removed) passed to
	 * MenuGenerator.generateEditMenu. A contains check skips duplicates, and the list is kept
	 * across pages.
	 */
	private ArrayList<String> articleTitles =  new ArrayList<String> ();
	private ArrayList<String> articleEANs =  new ArrayList<String> ();
	
	 /**
	  * Number of rows in PosData after the last load; it bounds the row loop in addDataToList.
	  */
	 private int numPartners=0;
	    
	 /**
	  * Search text with apostrophes already replaced; an empty value selects the unfiltered,
	  * year-bound query in getData.
	  */
	 private String autoCompSearch = "";
	 
	    /**
	     * st1 to st15 hold response column names used as keys in PosFields.indexOf. st1 to st8
	     * fill the eight list columns tv1 to tv8 in order, and st10 to st15 feed the detail
	     * dialog.
	     */
	    private String st1 = "prog_pe"; //PE
	    private String st2 = "prog_stdo"; //ŠIFRA 
	    private String st3 = "prog_sklad"; //SKLADIŠČE
	    private String st4 = "prog_nazi_1"; //NAZIV 
	    private String st5 = "prog_nasl"; //NASLOV
	    private String st6 = "prog_datd"; // DATUM/ČAS
	    private String st7 = "prog_skup2"; // ZNESEK Z DDV
	    private String st8 = "prog_blag"; //REFERENT
	    // dodatno vsebovana v poizvedba
	    private String st9 = "prog_vpro";
	    private String st10 = "prog_ozna"; // status
	    private String st11 = "prog_ozna2";
	    private String st12 = "prog_idddv"; // davčna številka
	    private String st13 = "prog_ddvz"; // zavezanec za DDV
	    
	    private String st14 = "prog_ptts"; // poštna številka
	    private String st15 = "prog_ptti"; // pošta

	    /**
	     * Page size, sent as the max parameter of each list query.
	     */
	    private int st_vrstic=20; // st vrstic v paketu
	    /**
	     * Offset, sent as min. onBottomReached adds st_vrstic before each further load, so with
	     * the default page size the requests use 0, 20, 40 and so on.
	     */
	    private int vrstice_zacetek=0; // mesto začetka izpisa iz podatkov iz DB
	    /**
	     * Set when a bottom-of-list load starts and cleared when its response arrives, so further
	     * touches at the bottom do not start a second request in the meantime.
	     */
	    private boolean nalaganje = false;

	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     // Only inflates the layout; the list itself is built when generateGrid is called.
	     setContentView(R.layout.content);
	 }
	
	@Override
	  protected void onResume() {
		 super.onResume();
	 }
	 
	 
	 
	
	
/**
 * Sets the shared context and root view, clears the detail row and earlier tables, and marks the
 * current screen in DataContainer and in preferences. It then loads data and arms the scroll
 * listener.
 */
public void generateGrid(Context con_, View container_, int cat, int pos, String autoCompSearch_) //funkcija ustvari glavno tabelo z ID, imenom in totalom dokumenta
{
	
	this.con = con_;
	this.container = container_;
	// An apostrophe would end the quoted literal in the filter that getData builds, so each one
	// becomes '-'; a search for ab'c is sent as ab-c.
	autoCompSearch = autoCompSearch_.replace("'", "-"); // handle apostrophe in message
	
	// The documentData row is hidden and emptied so detail content from an earlier screen does not
	// remain.
	TableRow lin = (TableRow) container.findViewById(R.id.documentData);
	lin.setVisibility(View.GONE);
	lin.removeAllViews();
	
	LinearLayout fl = (LinearLayout) container.findViewById(R.id.header3);
	fl.removeAllViews();
	
	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	
	LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2);
	grid.setLayoutParams(llp);

	// Both tables are found by the tags that addDataToList gives them and removed from header2, so
	// a new load does not stack a second table under the old one.
	TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG_"); // TableLayout, ki vsebuje shapku in tabelo starih izdanih dokumentov
	
	TableLayout fg4 = (TableLayout) container.findViewWithTag("tableOfProformasG"); // tabela starih izdanih dokumentov
	
	grid.removeView(fg2); 
	grid.removeView(fg4); 
	
	
	// Marks which list is shown under currentType; the scroll listener reads this key back.
	new DataContainer(con).saveString("currentType", "izdani_racun");
	app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	SharedPreferences.Editor editor = app_preferences.edit();
	// commit writes the value synchronously before invalidateOptionsMenu asks the activity to
	// rebuild its options menu, so code that reads the preference during the rebuild sees the new
	// title.
	editor.putString("trenNazivMeni", "NOV RAČUN");
	editor.commit();
	((Activity) con).invalidateOptionsMenu(); 
	
	// getData only starts an asynchronous request in its network branch, so the scroll listener is
	// installed right away. Any exception thrown while building the query or in the cached path is
	// shown as a toast.
	try
	{
		getData();
		onBottomReached(container_);
	}
	catch (Exception e)
	{
		Toast.makeText(con, "Napaka: "+e.toString(), Toast.LENGTH_LONG).show();
	}
	
	}

	


/**
 * Builds the list query from preferences and the paging fields and sends it through Asyncer. The
 * callback caches the JSON, appends the rows to PosData, refreshes the filter menu and calls
 * addDataToList. When DataContainer already holds a response under "izdani_racun", that response
 * is parsed directly instead.
 */
public void getData() //funkcija pridobi potrebne podatke iz baze
{
	
	// A new progress dialog is made on every call; the callbacks dismiss it.
	p_dialog = new ProgressDialog(con);
	p_dialog.setTitle(con.getResources().getString(R.string.loading));
	p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
	
	DataContainer dc = new DataContainer(con);
	// Clears the cached response stored under the same key that the branch below tests.
	dc.saveString("izdani_racun", "");
	app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
	String poizvedba="";
	 
	 // Keeps the characters at index 2 and 3 of the stored year, which are the last two digits of
	 // a four-digit year, to match document numbers ending in '-' plus those digits. A value
	 // shorter than four characters, such as the default "0", is used unchanged.
	 String selYear_str = app_preferences.getString("selYear_full", "0");
	 if (selYear_str.length() >= 4)
		 selYear_str = selYear_str.substring(2, 4);
	 // PE and warehouse codes default to "00" when none is stored.
	 String selPE_str = app_preferences.getString("pe", "00");
	 String selSklad_str = app_preferences.getString("selWH", "00");
	
	// Without search text the query selects type RN for the chosen PE and warehouse and numbers
	// ending in '-' plus the year digits, newest first, limited by min and max. Quotes and
	// wildcards are URL-encoded with Uri.encode.
	if (autoCompSearch.equalsIgnoreCase("")) // če ni vneseno vnašalno polje
	{		
		poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=dbxx&table=progros&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=prog_vrsta="+Uri.encode("'")+"RN"+Uri.encode("'")+" and prog_pe = "+Uri.encode("'")+selPE_str+Uri.encode("'")+" and prog_sklad = "+Uri.encode("'")+selSklad_str+Uri.encode("'")+"and prog_stdo like "+Uri.encode("'")+Uri.encode("%-")+selYear_str+Uri.encode("'")+" ORDER BY prog_stdo desc";
		
		System.out.println("poizvedba zdaj = "+poizvedba);
		
	}
	else{ // če je vneseno vnašalno polje
		// With search text the year filter is dropped. A row matches when its number or buyer name
		// contains the text anywhere, and it is still limited to type RN, the PE and the
		// warehouse.
		String iskanje = Uri.encode(autoCompSearch);
		poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=dbxx&table=progros&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=prog_vrsta="+Uri.encode("'")+"RN"+Uri.encode("'")+" and (prog_stdo like "+Uri.encode("'")+Uri.encode("%")+iskanje+Uri.encode("%")+Uri.encode("'")+" OR prog_nazi_1 like "+Uri.encode("'")+Uri.encode("%")+iskanje+Uri.encode("%")+Uri.encode("'")+") AND prog_pe = "+Uri.encode("'")+selPE_str+Uri.encode("'")+" and prog_sklad = "+Uri.encode("'")+selSklad_str+Uri.encode("'")+" ORDER BY prog_stdo desc";
		
	}
	
	
	 if (new DataContainer(con).getString("izdani_racun").equalsIgnoreCase("")) // če v shranjenih podatkih ni artiklov
	{
	   // Response handler for the list request; spaces in the URL are turned into %20 before it is
	   // sent.
	   new Asyncer()
		{
			@Override
			public void onPostExecute(String result)
			{
				// Cleared first, so the scroll listener can request the next page even if this
				// response is an error or empty.
				nalaganje = false;
				
				p_dialog.dismiss();
				
				
	       	 		// A response containing "error." is treated as a connection failure; the
	       	 		// literal text "null" means no rows matched.
	       	 		if(result.contains("error.")){
	       	    	
	       	 			Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
	       	    	
	       	 			p_dialog.dismiss();
	       	 			
	       	 		}
	       	 		else
	       	 		{
	       	 			if (!result.equalsIgnoreCase("null"))
	       	 			{
	       	 				// Removes the previous table before the rows are parsed and shown
	       	 				// again.
	       	 				cleanUp();
	       	 				
	       	 				try
	       	 				{
	       	 					 TextView tv = (TextView) container.findViewById(R.id.niPodatkov);
	       					     tv.setVisibility(View.GONE);
	       	 					
	       	 					MenuGenerator MG = new MenuGenerator();
				       	 		// The filter menu is built here from the names of earlier pages
				       	 		// and rebuilt after this page's names are added below; failures of
				       	 		// this first pass are ignored.
				       	 		MG.generateEditMenu(con, container, articleTitles, 0, 0, "");
	       					}
	       					catch (Exception e)
	       					{
	       						
	       					}
	       	 				
	       	 				// Stores the raw response so the cached branch can parse it without
	       	 				// another request.
	       	 				new DataContainer(con).saveString("izdani_racun", result); // podatke shranimo v DataContainer
	       	 				
	       	 				Parser parser = new Parser();
		       				 PosCaptions = parser.returnCaptionsJSON(result);
		       				 PosFields = parser.returnFieldsJSON(result);
	       	 				
		       				 // Appends this page at the end. With the default page size, two
		       				 // loaded pages give numPartners 40, and addDataToList redraws all 40
		       				 // rows.
		       				 PosData.addAll(PosData.size(),new Parser().returnContentNoFilterJSON(result)); // dodamo artikle v ArrayList iz baze
		       				 numPartners = PosData.size();
		
		       				// dodamo naslov v filter
		       				for (int i=0;i<numPartners;i++)
		       				{
		       					// Names are compared after removing <b> and </b>, so the same
		       					// buyer with and without bold markup is added only once.
		       					if (!articleTitles.contains(PosData.get(i).get(PosFields.indexOf(st4)).replace("<b>", "").replace("</b>", "")))
		       					{
		       						articleTitles.add(PosData.get(i).get(PosFields.indexOf(st4)).replace("<b>", "").replace("</b>", ""));
		       					}
		       				}
		       				
		       				MenuGenerator MG = new MenuGenerator();
			       	 		MG.generateEditMenu(con, container, articleTitles, 0, 0, "");
	       	 				
		    				p_dialog.dismiss();
		    				
		    				try
		    				{
		    					// A parse or lookup failure while building rows is shown as a
		    					// toast instead of ending the callback.
		    					addDataToList(); // kliči funkcijo, ki doda podatke na item seznama
		    				}
		    				catch (Exception ee)
		    				{
		    					p_dialog.dismiss();
		    					Toast.makeText(con, "Napaka: "+ee.toString(), Toast.LENGTH_LONG).show();
		    				}
		    				
		    				try 
				        	{
		    					// Hides the soft keyboard. When no view has focus, getCurrentFocus
		    					// returns null and the resulting exception is ignored.
		    					InputMethodManager inputManager = (InputMethodManager) con.getSystemService(INPUT_METHOD_SERVICE);
		    	                inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    	                ((Activity) con).getWindow().setSoftInputMode(
		    	                	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    	                
				        	}
				        	catch (Exception e)
				        	{
				        		
				        	}
	       	 			}
	       	 			else // "null" - ni podatkov
	       	 			{
	       	 				// Empty result: the loading row is hidden, the menu is rebuilt from
	       	 				// the existing names and the no-data text is shown.
	       	 				p_dialog.dismiss();
	       	 				
	       	 				TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
				        	tr.setVisibility(View.GONE);
	       	 				
	       	 				try
	       	 				{
	       	 					MenuGenerator MG = new MenuGenerator();
			       	 			MG.generateEditMenu(con, container, articleTitles, 0, 0, "");
			       	 			
			       	 			 TextView tv = (TextView) container.findViewById(R.id.niPodatkov);
			       	 			tv.setVisibility(View.VISIBLE);
			       				((Activity) con).invalidateOptionsMenu();
		       				}
		       				catch (Exception e)
		       				{
		       						
		       				}
        	    	        
	       	 			}
	       	 		}
				    	   	 
			}
    	
		}.execute(poizvedba.replace(" ", "%20"));
	 }
	 else // ce imamo podatke v DataContainerju
	 {
		 // Cached branch: the stored response is parsed again, PosData is replaced rather than
		 // extended, and the menu is generated with mode 3 instead of 0.
		 String result = new DataContainer(con).getString("izdani_racun");
		 Parser parser = new Parser();
		 PosCaptions = parser.returnCaptionsJSON(result);
		 PosFields = parser.returnFieldsJSON(result);
		 
		 PosData = new Parser().returnContentNoFilterJSON(result); // dodamo v ArrayList iz baze
		 numPartners = PosData.size();
		 
		MenuGenerator MG = new MenuGenerator();
 		MG.generateEditMenu(con, container, articleTitles, 3, 0, "");
 		
 		p_dialog.dismiss();
		
		try
		{
			// A failure here only dismisses the dialog; no toast is shown.
			addDataToList(); // kliči funkcijo, ki doda podatke na item seznama
		}
		catch (Exception ee)
		{
			p_dialog.dismiss();
		}
		 
	 }
}

/**
 * Installs a touch listener on the content scroll view that loads the next page when the user
 * touches the list while it is scrolled exactly to the bottom.
 */
private void onBottomReached(View container) // ob pomiku do dna seznama naloži naslednji paket vrstic
{
	   
    
    final ScrollView sv = (ScrollView) container.findViewById(R.id.contentScrollview);
    final TableLayout lin = (TableLayout) container.findViewById(R.id.header2); // header2
    
    sv.setOnTouchListener(new View.OnTouchListener()

    {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) 

        {                   
            // The bottom is reached when the scroll offset plus the visible height equals the
            // measured height of header2. With an 800 px view over 1800 px of rows, this holds
            // only at scrollY 1000. nalaganje blocks repeats until the response arrives.
            if (!nalaganje && sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight()) //check if scrolled flush to bottom

            {
            	nalaganje = true;
            	
            	// The loading row is shown, and its text is coloured from the theme, before the
            	// request starts.
            	TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
            	tr.setVisibility(View.VISIBLE);
            	
            	if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
				{
					textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
				}
				else
				{
					textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
				}
            	
            	TextView tvLoad = (TextView) container.findViewById(R.id.textView1);
            	tvLoad.setTextColor(Color.parseColor(textColor));
            	
            	
            	String trenutniTip = new DataContainer(con).getString("currentType");
            	boolean showTable_ = new DataContainer(con).getBool("showTable"); 
            	
            	
            	
            	((Activity) con).runOnUiThread(new Runnable() { 
                    @Override
                    public void run() { 
                    	
                    	sv.post(new Runnable() {

                    	    @Override
                    	    public void run() {
                    	    	sv.scrollTo(0,tr.getTop()); 
                    	    	
                    	    	// Must change before getData runs, because getData reads
                    	    	// vrstice_zacetek into the min parameter of the new query.
                    	    	vrstice_zacetek +=st_vrstic;
                    	    	
                                getData();
                                
                                try
            					{
                                	InputMethodManager inputManager = (InputMethodManager) con.getSystemService(INPUT_METHOD_SERVICE);
                		            inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                		            ((Activity) con).getWindow().setSoftInputMode(
                		            	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                		           
            					}
            					catch (Exception e)
            					{
            						
            					}
                    	    }
                    	});
                    	
                    } 
                }); 
            	
            	

            }                   

            // Returning false leaves the event to the ScrollView, so normal scrolling continues.
            return false;

        }

	});
	
    
}

/**
 * Masks the screen-size bits of the configuration and counts large and xlarge as tablet; because
 * the size constants are ordered, >= LARGE covers both.
 */
public static boolean isTablet(Context context) { //metoda, ki ugotovi ka je, tablica al ne?
	  return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}


/**
 * Rebuilds the whole list from PosData: a header row and one inflated row per document go into a
 * new TableLayout, and each row gets a click handler that opens its detail dialog. The table is
 * then added to header2.
 */
private void addDataToList() // prikazuje glavno tabelo z podatki o našem dokumentu
{
	
	cleanUp();
	
	 // The light theme uses the dark text colour; any other theme uses the light one.
	 if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
		{
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
		}
		else
		{
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
		}

        
			TableRow.LayoutParams llp = new TableRow.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
			
			// header2 is a TableLayout, which extends LinearLayout, so the LinearLayout casts in
			// generateGrid and cleanUp also hold. Here it receives the tag that those methods look
			// up.
			TableLayout trtmp = (TableLayout) container.findViewById(R.id.header2);
			trtmp.setStretchAllColumns(true);
			trtmp.setTag("tableOfProformasG_");

			// The new inner table carries the tag "tableOfProformasG" so the next generateGrid or
			// cleanUp can find it and remove it.
			TableLayout tr = new TableLayout(con); // tabela
			tr.setTag("tableOfProformasG"); // TableRow, ki vsebuje tabelo
			tr.setGravity(Gravity.LEFT);
			tr.setStretchAllColumns(true);
			 
			TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			  
			// -------------------------- CREATE SEZNAM TABLE HEADER
			View trHead = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null); // prikaz vrednosti v header-ju
			// Header cells use the same row layout as the data rows so the columns line up; the
			// address column tv5 is hidden in both.
			TextView tv1H = (TextView) trHead.findViewById(R.id.tv1);
			listTextviews.add(tv1H);
			tv1H.setText(Html.fromHtml("<b>PE</b>"));//PE
			tv1H.setTextColor(Color.parseColor(textColor));
			
			TextView tv2H = (TextView) trHead.findViewById(R.id.tv2);
			listTextviews.add(tv2H);
			tv2H.setText(Html.fromHtml("<b>šifra</b>"));//ŠIFRA
			tv2H.setTextColor(Color.parseColor(textColor));
			
			TextView tv3H = (TextView) trHead.findViewById(R.id.tv3);
			listTextviews.add(tv3H);
			tv3H.setText(Html.fromHtml("<b>skladišče</b>"));//SKLADIŠČE
			tv3H.setTextColor(Color.parseColor(textColor));
			
			TextView tv4H = (TextView) trHead.findViewById(R.id.tv4);
			listTextviews.add(tv4H);
			tv4H.setText(Html.fromHtml("<b>naziv</b>"));//NAZIV
			tv4H.setTextColor(Color.parseColor(textColor));
			
			TextView tv5H = (TextView) trHead.findViewById(R.id.tv5);
			listTextviews.add(tv5H);
			tv5H.setText(Html.fromHtml("<b>naslov</b>"));//NASLOV
			tv5H.setTextColor(Color.parseColor(textColor));
			tv5H.setVisibility(View.GONE);
			
			TextView tv6H = (TextView) trHead.findViewById(R.id.tv6);
			listTextviews.add(tv6H);
			tv6H.setText(Html.fromHtml("<b>datum/čas</b>"));//DATUM/ČAS
			tv6H.setTextColor(Color.parseColor(textColor));
			
			TextView tv7H = (TextView) trHead.findViewById(R.id.tv7);
			listTextviews.add(tv7H);
			tv7H.setText(Html.fromHtml("<b>znesek z DDV</b>"));//ZNESEK Z DDV
			tv7H.setTextColor(Color.parseColor(textColor));
			
			TextView tv8H = (TextView) trHead.findViewById(R.id.tv8);
			listTextviews.add(tv8H);
			tv8H.setText(Html.fromHtml("<b>referent</b>"));//REFERENT
			tv8H.setTextColor(Color.parseColor(textColor));
			
			// The header tag ends in -1, so it cannot clash with data rows, which are tagged with
			// indices from 0 upwards.
			trHead.setTag("tableOfProformasG_row-1");
			
			// The header background is chosen by testing for the dark theme, while the text colour
			// above tests for the light theme, so a third theme id gets the light header together
			// with the light text colour.
			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
			{
				trHead.setBackgroundResource(R.layout.background_header);
			}
			else
			{
				trHead.setBackgroundResource(R.layout.background_header_light);
			}
			
			tr.addView(trHead);
			
			
			// -------------------------- END OF CREATE SEZNAM TABLE HEADER
			
			app_preferences =  con.getSharedPreferences(PREFS_NAME, 0);
			
			String selPE_ = app_preferences.getString("pe", "00");
			
			
			// Each row of PosData becomes one clickable row; no filtering happens here, since the
			// query already did it.
			for (int i = 0; i < numPartners; i++) { // loop čez vse dokumente
				
				String st1_ = Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st5)).toString().trim()).toString();
				String st2_ = Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st2)).toString().trim()).toString();
			
				// Rows are inflated without a parent, so their layout parameters are set
				// explicitly below.
				View trN = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null); // prikaz vrednosti v item-seznamu
				((View) trN).setSelected(false);
				// The tag carries the row index; for example, the fourth document is tagged
				// tableOfProformasG_row3.
				trN.setTag("tableOfProformasG_row"+i);
				trN.setClickable(true);
				trN.setPadding(10,0, 10, 0);
				trN.setLayoutParams(llp);
				
				// Even indices get the first background and odd ones the second, which gives
				// striped rows in both themes.
				if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
				{
					if (i%2==0)	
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
					if (i%2==0)	
					{
						trN.setBackgroundResource(R.layout.background_light);
					}
					else
					{
						trN.setBackgroundResource(R.layout.background_2_light);
					}
				}
				
				TextView tv1 = (TextView) trN.findViewById(R.id.tv1); 
				listTextviews.add(tv1);
				
				// Each cell takes its value by column name, trims it and renders it as HTML, so
				// bold markup sent by the server is kept in the list.
				tv1.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st1)).trim()));
				tv1.setTextColor(Color.parseColor(textColor));
				 
				TextView tv2 = (TextView) trN.findViewById(R.id.tv2);
				listTextviews.add(tv2);
				
				tv2.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st2)).trim())); 
				tv2.setTextColor(Color.parseColor(textColor));
				 
				TextView tv3 = (TextView) trN.findViewById(R.id.tv3);
				listTextviews.add(tv3);
				
				tv3.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st3)).trim()));
				tv3.setTextColor(Color.parseColor(textColor));
				
				TextView tv4 = (TextView) trN.findViewById(R.id.tv4);
				listTextviews.add(tv4);
				tv4.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st4)).trim()));
				tv4.setTextColor(Color.parseColor(textColor));
				 
				TextView tv5 = (TextView) trN.findViewById(R.id.tv5);
				listTextviews.add(tv5);
				 tv5.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st5)).trim()));
				 tv5.setTextColor(Color.parseColor(textColor));
				 tv5.setVisibility(View.GONE);
				 
				 
				 TextView tv6 = (TextView) trN.findViewById(R.id.tv6);
				 listTextviews.add(tv6);
				 tv6.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st6)).trim()));
				 tv6.setTextColor(Color.parseColor(textColor));
				 
				 TextView tv7 = (TextView) trN.findViewById(R.id.tv7);
				 listTextviews.add(tv7);
				 tv7.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st7)).trim()));
				 tv7.setTextColor(Color.parseColor(textColor));
								 
				 TextView tv8 = (TextView) trN.findViewById(R.id.tv8);
				 listTextviews.add(tv8);
				 tv8.setText(Html.fromHtml(PosData.get(i).get(PosFields.indexOf(st8)).trim()));
				 tv8.setTextColor(Color.parseColor(textColor));
				 
				 // On screens smaller than xlarge, the PE, number and warehouse columns are capped
				 // at 100 pixels to leave width for the name, date, amount and referent.
				 Configuration config = con.getResources().getConfiguration();
				  if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)
				  {
					  tv1.setMaxWidth(100);
					  tv2.setMaxWidth(100);
					  tv3.setMaxWidth(100);
				  }
				
				 
				 
				 // The number, buyer name and total are bold in every row.
				 tv2.setTypeface(null, Typeface.BOLD);
				 tv4.setTypeface(null, Typeface.BOLD);
				 tv7.setTypeface(null, Typeface.BOLD);
				 
				
				// The row is added to the inner table, which is attached to header2 only after the
				// loop.
				tr.addView(trN); //add the item into the tr object
				
			// CLICK ENTRY OF A DOCUMENT LIST
				final int selArticle=i;
			// Opens a full-screen dialog for the tapped document, fills it from PosData at
			// selArticle, then requests its line items. The items callback in turn requests the
			// payments and wires the reprint and storno buttons.
			trN.setOnClickListener(new View.OnClickListener() {
				 
				@Override
			   public void onClick(View v_) 
				{
					app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
					String selYear_str = app_preferences.getString("selYear_full", "0");
					 if (selYear_str.length() >= 4)
						 selYear_str = selYear_str.substring(2, 4);
					 String selPE_str = app_preferences.getString("pe", "00");
					 
					 // Values are read from the row captured in selArticle with <b> tags removed,
					 // because they go into editable fields and into queries.
					 String pe = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st1))).replace("<b>", "").replace("</b>", "");
					 String sifra = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st2))).replace("<b>", "").replace("</b>", "");
					 String skladisce = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st3))).replace("<b>", "").replace("</b>", "");
					 String status = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st10))).replace("<b>", "").replace("</b>", "");
					 String stanje = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st11))).replace("<b>", "").replace("</b>", "");
					 String naziv = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st4))).replace("<b>", "").replace("</b>", "");
					 String davcna = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st12))).replace("<b>", "").replace("</b>", ""); // prog_idddv
					 String ddvZavezanec = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st13))).replace("<b>", "").replace("</b>", ""); // prog_ddvz
					 String naslov = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st5))).replace("<b>", "").replace("</b>", ""); // prog_nasl
					 String postnaSt = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st14))).replace("<b>", "").replace("</b>", ""); // prog_ptts
					 String posta = ((String) PosData.get(selArticle).get(
								PosFields.indexOf(st15))).replace("<b>", "").replace("</b>", ""); // prog_ptti
					 
					 
					 
					 ((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					 
					 final AlertDialog.Builder dialog = new AlertDialog.Builder(con);
						View v = ((Activity) con).getLayoutInflater().inflate(R.layout.pos_prejemek_podrobnosti, null);
						ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						
						v.setLayoutParams(p);
						dialog.setView(v);
						
						
						AutoCompleteTextView ET_sifra = (AutoCompleteTextView) v.findViewById(R.id.ET_sifra);
						AutoCompleteTextView ET_skladisce = (AutoCompleteTextView) v.findViewById(R.id.ET_skladisce);
						AutoCompleteTextView ET_vrstaProdaje = (AutoCompleteTextView) v.findViewById(R.id.ET_vrstaProdaje);
						AutoCompleteTextView ET_stanje = (AutoCompleteTextView) v.findViewById(R.id.ET_stanje);
						AutoCompleteTextView ET_status = (AutoCompleteTextView) v.findViewById(R.id.ET_status);
						
						AutoCompleteTextView ET_naziv = (AutoCompleteTextView) v.findViewById(R.id.ET_naziv);
						AutoCompleteTextView ET_davcna = (AutoCompleteTextView) v.findViewById(R.id.ET_davcna);
						CheckBox cb_ddvZavezanec = (CheckBox) v.findViewById(R.id.cb_ddvZavezanec);
						
						// The checkbox mirrors the stored VAT-payer flag; only "da", in any letter
						// case, checks it.
						if (ddvZavezanec.equalsIgnoreCase("da"))
						{
							cb_ddvZavezanec.setChecked(true);
						}
						else
						{
							cb_ddvZavezanec.setChecked(false);
						}
						
						AutoCompleteTextView ET_naslov = (AutoCompleteTextView) v.findViewById(R.id.ET_naslov);
						AutoCompleteTextView et_postnaSt = (AutoCompleteTextView) v.findViewById(R.id.et_postnaSt);
						AutoCompleteTextView et_posta = (AutoCompleteTextView) v.findViewById(R.id.et_posta);
						
						// For the generic "INDIVIDUALNI KUPEC" buyer, the tax number, VAT flag,
						// address and post fields, their labels and TableRow02 are hidden. Their
						// texts are still set below and are read by PonovniPrintInStorno.
						if (naziv.equals("INDIVIDUALNI KUPEC"))
						{
							TextView tv_davcna = (TextView) v.findViewById(R.id.tv_davcna);
							TextView tv_naslov = (TextView) v.findViewById(R.id.tv_naslov);
							TextView tv_postna = (TextView) v.findViewById(R.id.tv_postna);
							TextView tv_posta = (TextView) v.findViewById(R.id.tv_posta);
							TableRow TableRow02 = (TableRow) v.findViewById(R.id.TableRow02);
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
						ET_stanje.setText(stanje);
						ET_status.setText(status);
						ET_naziv.setText(naziv);
						ET_davcna.setText(davcna);
						ET_naslov.setText(naslov);
						et_postnaSt.setText(postnaSt);
						et_posta.setText(posta);
						// The OK button only closes the dialog.
						DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						};
						dialog.setTitle(con.getResources().getString(R.string.podrIzdaniRacuni));
						dialog.setPositiveButton(con.getResources().getString(R.string.ok), ocl);
						
						// The size is set on the created dialog's window after show(): its current
						// attributes are copied and both dimensions widened to MATCH_PARENT.
						Dialog dialog_ = dialog.create();
						dialog_.show();
						
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						Window window = dialog_.getWindow();
						lp.copyFrom(window.getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.MATCH_PARENT;
						window.setAttributes(lp);
						
						// PRIKAZ PODROBNOSTI KLIKNJENEG DOKUMENTA
						
						String poizvedba =	con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=dbxx&table=progros_a&min="+0+"&max="+Integer.MAX_VALUE+"&filter=sifr_1 like "+Uri.encode("'")+sifra+Uri.encode("'")+" AND pe = "+Uri.encode("'")+pe+Uri.encode("'")+" ORDER BY pozicija asc";
						
						System.out.println("result_izdani_racun: "+poizvedba);
						
						// Requests all progros_a rows, from 0 to Integer.MAX_VALUE, whose sifr_1
						// equals the document number and whose pe equals the row's PE, ordered by
						// position.
						new Asyncer()
						{
							@Override
							public void onPostExecute(String result)
							{
								
								// Dismisses the list's progress dialog again; the detail request
								// creates no dialog of its own.
								p_dialog.dismiss();
								
								System.out.println("result_izdani_racun: "+result);
								
								if(result.contains("error.")){
						    	
									Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
						    	
									p_dialog.dismiss();
									
								}
								else
								{
									// Items found: a titled six-column table is appended to the
									// dialog's lin_lay_data. The payment request is sent from this
									// callback, so payments are added after the items.
									if (!result.equalsIgnoreCase("null"))
									{
										Parser parser = new Parser();
										ArrayList<String> posPrejemekCaptions = parser.returnCaptionsJSON(result);
										ArrayList<String> posPrejemekFields = parser.returnFieldsJSON(result);
										 
										ArrayList<ArrayList<String>> posPrejemekData = new ArrayList<ArrayList<String>>();
										posPrejemekData.addAll(posPrejemekData.size(),new Parser().returnContentNoFilterJSON(result));
										
										int numPosPrejemek = posPrejemekData.size();
										
										//2 TextView / header
										LinearLayout lin_lay_podr = (LinearLayout) v.findViewById(R.id.lin_lay_data);
										TextView tv_artikli = new TextView(con);
										tv_artikli.setPadding(10, 20, 10, 10);
										tv_artikli.setGravity(Gravity.CENTER);
										tv_artikli.setText(Html.fromHtml("<b><big>"+con.getResources().getString(R.string.seznamArtiklov)+"</big></b>"));
										lin_lay_podr.addView(tv_artikli);
										
										
										// vrstica_sest_stolpcev contains a TableRow and a
										// LinearLayout; on tablets the header background goes on
										// the TableRow, otherwise on the LinearLayout.
										View v1 = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
										TableRow tr_vrstica1 = (TableRow) v1.findViewById(R.id.tr_vrstica);
										LinearLayout linVrstica = (LinearLayout) v1.findViewById(R.id.linVrstica);
										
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
										
										TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
										TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
										TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
										TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
										TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
										TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);
										
										tv1_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.sifraEAN)+"</b>"));
										tv2_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.naziv2)+"</b>"));
										tv3_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.quantity2)+"</b>"));
										tv4_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.popustVproc)+"</b>"));
										tv5_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.cenaDDV)+"</b>"));
										tv6_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.znesekDDV)+"</b>"));
										
										lin_lay_podr.addView(v1); // dodaj header k liearlayoutu k ima v seboj v1
										
										
										// One row per item with code, name, quantity, discount,
										// price and amount, each read by column name with <b> tags
										// removed.
										for (int i=0;i<numPosPrejemek;i++)
										{
										
											String sifr_1 = ((String) posPrejemekData
													.get(i).get(posPrejemekFields.indexOf("sifr_1")))
													.replace("<b>", "").replace("</b>", "");
											
											String nazi_1 = ((String) posPrejemekData
													.get(i).get(posPrejemekFields.indexOf("nazi_1")))
													.replace("<b>", "").replace("</b>", "");
											
											String kolicina_1 = ((String) posPrejemekData
													.get(i).get(posPrejemekFields.indexOf("kolicina_1")))
													.replace("<b>", "").replace("</b>", "");
											
											String rabat_1 = ((String) posPrejemekData
													.get(i).get(posPrejemekFields.indexOf("rabat_1")))
													.replace("<b>", "").replace("</b>", "");
											
											String mpc1 = ((String) posPrejemekData
													.get(i).get(posPrejemekFields.indexOf("mpc1")))
													.replace("<b>", "").replace("</b>", "");
											
											String znesek_1 = ((String) posPrejemekData
													.get(i).get(posPrejemekFields.indexOf("znesek_1")))
													.replace("<b>", "").replace("</b>", "");
											
											
											View v2 = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
											TableRow tr_vrstica = (TableRow) v2.findViewById(R.id.tr_vrstica);
											TableLayout layout = (TableLayout) v2.findViewById(R.id.tl_vrstica);
											LinearLayout linVrstica2 = (LinearLayout) v2.findViewById(R.id.linVrstica);
											
											TextView tv1 = (TextView) v2.findViewById(R.id.tv1);
											TextView tv2 = (TextView) v2.findViewById(R.id.tv2);
											TextView tv3 = (TextView) v2.findViewById(R.id.tv3);
											TextView tv4 = (TextView) v2.findViewById(R.id.tv4);
											TextView tv5 = (TextView) v2.findViewById(R.id.tv5);
											TextView tv6 = (TextView) v2.findViewById(R.id.tv6);
											
											tv1.setText(Html.fromHtml(sifr_1));
											tv2.setText(Html.fromHtml(nazi_1));
											tv3.setText(Html.fromHtml(kolicina_1));
											tv4.setText(Html.fromHtml(rabat_1));
											tv5.setText(Html.fromHtml(mpc1));
											tv6.setText(Html.fromHtml(znesek_1));
											
											tv2.setTypeface(null, Typeface.BOLD);
											tv6.setTypeface(null, Typeface.BOLD);
											
											// Striping follows the same even/odd rule as the list,
											// applied to whichever view isTablet selected for the
											// header.
											if (isTablet(con))
											{
												if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
												{
													if (i%2==0)	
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
													if (i%2==0)	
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
													if (i%2==0)	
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
													if (i%2==0)	
													{
														linVrstica2.setBackgroundResource(R.layout.background_light);
													}
													else
													{
														linVrstica2.setBackgroundResource(R.layout.background_2_light);
													}
												}
											}
											
											
											lin_lay_podr.addView(v2); // dodaj vrstico k linearlayoutu
											
										}
										
											
											// Bottom padding before the payment section, which the
											// next request adds below.
											lin_lay_podr.setPadding(0, 0, 0, 20);
											
											//	-------------------
											// INFO O PLAČILNIH SREDSTVIH
											app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
											// The stored username and password are sent with the
											// payment request; "0" is used when none is stored.
											String Str_user = app_preferences.getString("username", "0");
											String Str_pass = app_preferences.getString("password", "0");
											
											// The filter limits payments to this document number
											// and PE; its spaces become %20 before it goes into
											// the URL.
											String filter = "sifr_1" + "='" + sifra + "'" + " AND pe" + "='" + pe + "'"; //pokaži samo placila sredstva pri tem racunu
											filter = filter.replace(" ", "%20");
											
											// Requests the document's payments from binkaso_p, all
											// rows from 0 to Integer.MAX_VALUE.
											new Asyncer()
											{
												@Override
												public void onPostExecute(String result)
												{
													p_dialog.dismiss();
													if(result.contains("error.")){
										    	
														Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
										    	
														p_dialog.dismiss();
														
													}
													else
													{
														// Payments found: a title and a header row for PE,
														// number, position, payment method, amount and date
														// are added, then one striped row per payment.
														if (!result.equalsIgnoreCase("null"))
								       	 				{
															Parser parser = new Parser();
															ArrayList<String> seznamPlacilnihSredstevFields = parser.returnFieldsJSON(result);
															
															ArrayList<ArrayList<String>> seznamPlacilnihSredstev = new ArrayList<ArrayList<String>>();
															seznamPlacilnihSredstev = new Parser().returnContentNoFilterJSON(result);
															
															TextView tv_placSredstva = new TextView(con);
															tv_placSredstva.setPadding(10, 20, 10, 10);
															tv_placSredstva.append(Html.fromHtml("<b><big>"+con.getResources().getString(R.string.seznamPlacilnih)+"</big></b>"));
															
															
															
															View v1 = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
															TableRow tr_vrstica1 = (TableRow) v1.findViewById(R.id.tr_vrstica);
															LinearLayout linVrstica = (LinearLayout) v1.findViewById(R.id.linVrstica);
															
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
															
															
															
															TextView tv1_ = (TextView) v1.findViewById(R.id.tv1);
															TextView tv2_ = (TextView) v1.findViewById(R.id.tv2);
															TextView tv3_ = (TextView) v1.findViewById(R.id.tv3);
															TextView tv4_ = (TextView) v1.findViewById(R.id.tv4);
															TextView tv5_ = (TextView) v1.findViewById(R.id.tv5);
															TextView tv6_ = (TextView) v1.findViewById(R.id.tv6);
															
															tv1_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.PE)+"</b>"));
															tv2_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.sifra)+"</b>"));
															tv3_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.pozicija)+"</b>"));
															tv4_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.placilnoSredstvo)+"</b>"));
															tv5_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.znesek)+"</b>"));
															tv6_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.datum)+"</b>"));
															
															tv_placSredstva.setGravity(Gravity.CENTER);
															
															lin_lay_podr.addView(tv_placSredstva);
															lin_lay_podr.addView(v1); // dodaj header k liearlayoutu k ima v seboj v1
															
															for (int i=0;i<seznamPlacilnihSredstev.size();i++)
															{
																
																View v2 = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
																TableRow tr_vrstica = (TableRow) v2.findViewById(R.id.tr_vrstica);
																LinearLayout linVrstica2 = (LinearLayout) v2.findViewById(R.id.linVrstica);
																
																
																TextView tv1 = (TextView) v2.findViewById(R.id.tv1);
																TextView tv2 = (TextView) v2.findViewById(R.id.tv2);
																TextView tv3 = (TextView) v2.findViewById(R.id.tv3);
																TextView tv4 = (TextView) v2.findViewById(R.id.tv4);
																TextView tv5 = (TextView) v2.findViewById(R.id.tv5);
																TextView tv6 = (TextView) v2.findViewById(R.id.tv6);
																
																// Payment cells are filled from the columns pe,
																// sifr_1, pozicija, nazi_1, znesek_1 and datp, in
																// that order.
																tv1.setText(Html.fromHtml(seznamPlacilnihSredstev
																		.get(i).get(seznamPlacilnihSredstevFields.indexOf("pe")).toString()));
																
																tv2.setText(Html.fromHtml(seznamPlacilnihSredstev
																		.get(i).get(seznamPlacilnihSredstevFields.indexOf("sifr_1")).toString()));
																
																tv3.setText(Html.fromHtml(seznamPlacilnihSredstev
																		.get(i).get(seznamPlacilnihSredstevFields.indexOf("pozicija")).toString()));
																
																tv4.setText(Html.fromHtml(seznamPlacilnihSredstev
																		.get(i).get(seznamPlacilnihSredstevFields.indexOf("nazi_1")).toString()));
																
																tv5.setText(Html.fromHtml(seznamPlacilnihSredstev
																		.get(i).get(seznamPlacilnihSredstevFields.indexOf("znesek_1")).toString()));
																
																
																tv6.setText(Html.fromHtml(seznamPlacilnihSredstev
																		.get(i).get(seznamPlacilnihSredstevFields.indexOf("datp")).toString()));
																
																tv2.setTypeface(null, Typeface.BOLD);
																tv4.setTypeface(null, Typeface.BOLD);
																tv5.setTypeface(null, Typeface.BOLD);
																
																// The storno button belongs to the detail dialog's
																// layout. It is looked up for each payment row, and
																// a single payment whose amount contains '-' is
																// enough to disable it.
																Button btn_storno = (Button) dialog_.findViewById(R.id.btn_storno);
																
																if (seznamPlacilnihSredstev
																		.get(i).get(seznamPlacilnihSredstevFields.indexOf("znesek_1")).toString().contains("-"))
																{
																	btn_storno.setEnabled(false); // če je račun že storniran, onemogoči gumb za stornacijo
																}
																
																if (isTablet(con))
																{
																	if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
																	{
																		if (i%2==0)	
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
																		if (i%2==0)	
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
																		if (i%2==0)	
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
																		if (i%2==0)	
																		{
																			linVrstica2.setBackgroundResource(R.layout.background_light);
																		}
																		else
																		{
																			linVrstica2.setBackgroundResource(R.layout.background_2_light);
																		}
																	}
																}
																
																lin_lay_podr.addView(v2); // dodaj vrstico k linearlayoutu
																
																// Hides the keyboard after each payment row; when no
																// view has focus, getCurrentFocus returns null and
																// the exception is ignored.
																try 
													        	{
																	InputMethodManager inputManager = (InputMethodManager) con.getSystemService(INPUT_METHOD_SERVICE);
													                inputManager.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
													                ((Activity) con).getWindow().setSoftInputMode(
													                	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
													                
															}
															catch (Exception e)
															{
																
															}
																
															}
															
								       	 				}
														else // "null" - ni podatkov
														{
															// No payments: only the list's loading row is
															// hidden.
															p_dialog.dismiss();
															
															TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
															tr.setVisibility(View.GONE);
														}
												
													}
													
												}
												

											}.execute(con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&db_name=dbxx&table=binkaso_p&filter="+filter+"&min=" + 0+ "&max=" + Integer.MAX_VALUE);
											
											// --------------------
											
											Button btn_ponovniPrint = (Button) dialog_.findViewById(R.id.btn_ponovniPrint);
											
											// Reprint calls PonovniPrintInStorno with an empty
											// reason; ET_davcna fills both tax-field parameters.
											btn_ponovniPrint.setOnClickListener(new View.OnClickListener() {
												 
												@Override
											   public void onClick(View v) 
												{
													PonovniPrintInStorno("ponovniPrint", sifra, cb_ddvZavezanec, ET_davcna, ET_naslov, et_postnaSt, et_posta, ET_davcna, pe, ET_sifra, "");
												}
											});
											
											Button btn_storno = (Button) dialog_.findViewById(R.id.btn_storno);
											
											// Storno first asks for confirmation, then opens a
											// second dialog for a reason; only a non-empty reason
											// starts the cancellation.
											btn_storno.setOnClickListener(new View.OnClickListener() {
												 
												@Override
											   public void onClick(View v) 
												{
													AlertDialog.Builder builder = new AlertDialog.Builder(con);
											    	builder.setTitle(con.getResources().getString(R.string.opozorilo));
											    	builder.setMessage(con.getResources().getString(R.string.stornoVprasanje));
											    	builder.setCancelable(true);
											    	
											    	builder.setPositiveButton(con.getResources().getString(R.string.da),new DialogInterface.OnClickListener()
											    	{
											    		@Override
											    		public void onClick(DialogInterface dialog, int id) 
											    		{
											    			
											    			// The reason dialog is inflated anew each time, so
											    			// an earlier reason is not kept.
											    			final View v_storno = ((Activity) con).getLayoutInflater().inflate(R.layout.stornacija_vnos_razloga, null);
									    	    		  	
									    	    		  	final AlertDialog.Builder builder2 = new AlertDialog.Builder(con);
									    				    builder2.setCancelable(true);
									    				    builder2.setView(v_storno);
									    				    final AlertDialog alert2 = builder2.create();
									    				    
									    				    Button btn_StornoOK = (Button) v_storno.findViewById(R.id.btn_StornoOK);
									    					 
									    					btn_StornoOK.setOnClickListener(new View.OnClickListener() {
									    						 
									    						@Override
									    					   public void onClick(View v) 
									    						{
									    							EditText et_razlogStornacije = (EditText) v_storno.findViewById(R.id.et_razlogStornacije);
									    							String razlog = et_razlogStornacije.getText().toString();
									    							
									    							// A reason of at least one character starts
									    							// PonovniPrintInStorno in storno mode, disables the
									    							// storno button and closes the reason dialog. An
									    							// empty reason only shows a toast and leaves the
									    							// dialog open.
									    							if (razlog.length()>0)
									    							{
									    								PonovniPrintInStorno("storno", sifra, cb_ddvZavezanec, ET_davcna, ET_naslov, et_postnaSt, et_posta, ET_davcna, pe, ET_sifra, razlog);
									    						
									    								// po stornaciji onemogoči gumb storno
									    								btn_storno.setEnabled(false);
									    								
									    								alert2.dismiss();
									    							}
									    							else
									    							{
									    								Toast.makeText(con, "Niste vnesli razloga za stornacijo računa!", Toast.LENGTH_SHORT).show();
									    								
									    							}
									    						}
									    					});
									    					
									    					// requestWindowFeature has to come before the window
									    					// content is set, so it is called before show().
									    					alert2.requestWindowFeature(Window.FEATURE_NO_TITLE);
									    			        alert2.show();
									    			        
											    		}
											    	});
											    	
											    	builder.setNegativeButton(con.getResources().getString(R.string.ne), new DialogInterface.OnClickListener() 
											    	{
											    		@Override
											    		public void onClick(DialogInterface dialog, int id) 
											    		{
											    			dialog.cancel();
											    		}
											    	});

									    	AlertDialog alert1 = builder.create();
									    	alert1.requestWindowFeature(Window.FEATURE_NO_TITLE);
									    	
									    	alert1.show();
											     
												}
											});
										
										
									}
									else // "null" - ni podatkov
									{

										// Empty item list: only the list's loading row is hidden,
										// and no payment request is made.
										p_dialog.dismiss();
       	    	        	
										TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
										tr.setVisibility(View.GONE);
       	    	        	
									}
								}									
							}

					}.execute(poizvedba.replace(" ", "%20"));
				}
			});
			
			// Runs once per row inside the loop; with an empty PosData it is never reached, and
			// the loading row keeps its visibility.
			TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
			trLoad.setVisibility(View.GONE);
			
		}

	
		// The filled inner table is added once, after all rows and their listeners exist.
		trtmp.addView(tr);
	
}

/**
 * Reprints or cancels one invoice by chaining requests: the pracun header row for sifra, then a
 * new RN document number from binkaso f=5, then the progros_a items for sifra. Inside the last
 * callback it builds the item lists and sends a log entry. For "storno" it posts a negated copy
 * through binkaso f=2 and prints after confirmation; for any other vrstaIzpisa it opens a print
 * preview.
 */
private void PonovniPrintInStorno(String vrstaIzpisa, final String sifra, CheckBox cb_ddvZavezanec, AutoCompleteTextView eT_davcna, AutoCompleteTextView eT_naslov, AutoCompleteTextView et_postnaSt, AutoCompleteTextView et_posta, AutoCompleteTextView eT_davcna2, String pe, final AutoCompleteTextView eT_sifra, String razlog)
{
	
	app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	
	String Str_user = app_preferences.getString("username", "0");
	String Str_pass = app_preferences.getString("password", "0");
	
	// Header filter by document number; spaces become %20 because the filter is placed into the
	// URL as is, so "prog_stdo = 'X'" becomes "prog_stdo%20=%20'X'".
	String filter = "prog_stdo" + " = " + "'"+sifra.trim()+"'";
	filter = filter.replace(" ", "%20");
	
	// The item filter on sifr_1 is built the same way.
	String filter_progros_a1 = "sifr_1" + " = " + "'"+sifra.trim()+"'";
	filter_progros_a1 = filter_progros_a1.replace(" ", "%20");
	
	String filter_progros_a = filter_progros_a1;
	
	// Logs the header request with the password replaced by asterisks.
	System.out.println("MYSQL: "+con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Str_user+"&Password=***"+"&db_name=dbxx&table=pracun&filter="+filter);
	
	// The company data use both '|' and ';' as separators, and turning '|' into ';' lets one split
	// handle both, so "a|b;c" gives a, b, c. Indexes 1 to 8 are read, so fewer than nine parts
	// throw ArrayIndexOutOfBoundsException, which nothing here catches.
	String compDataString = app_preferences.getString("selComp_fullData", "");
	compDataString = compDataString.replace("|", ";");
	String[] compData = compDataString.split(";");
	
	// podatki o prodajalcu
    String podjetje = compData[1].trim();
    String naslov = compData[2].trim();
    String postnaStevilka = compData[3].trim();
    String posta_ = compData[4].trim();
    String idddv = compData[5].trim();
    String maticnaSt = compData[6].trim();
    String text5 = compData[7].trim();
    String text6 = compData[8].trim();
	// --------------
	
	
	
	// podatki o računu iz tabele pracun
	new Asyncer()
	{
		// First response: the pracun header row, requested with max 1. A response containing
		// "error." stops the chain with a toast.
		@Override
		public void onPostExecute(final String result)
		{
			
			if(result.contains("error.")){
	    	
				Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
	    	
			}
			else
			{
				// nova šifra dokumenta za storno
				new Asyncer()
				{
					// Second response: the new document number, requested in both modes. It is
					// used as IDR in the item list and as prog_stdo and idRacun in storno mode.
					@Override
					public void onPostExecute(final String result2Sifra)
					{
						if(result2Sifra.contains("error.")){
							
							Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
							
						}
						else
						{
					new Asyncer()
					{
						// Third response: the invoice's items from progros_a; the header response
						// from the first request is still in scope as result.
						@Override
						public void onPostExecute(String result2)
						{
							if(result2.contains("error.")){
					    	
								Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					    	
							}
							else
							{
								Parser parserTLP = new Parser();
								ArrayList<String> posFields = parserTLP.returnFieldsJSON(result);
								 
								ArrayList<ArrayList<String>> posData = new Parser().returnContentNoFilterJSON(result);
								
								ArrayList<ArrayList<String>> artikliData = new Parser().returnContentNoFilterJSON(result2); // podatki o artiklih
								
								ArrayList<String> articleFields = new Parser().returnFieldsJSON(result2);
								
								// seznamArtiklov is the ';'-separated item list sent with the
								// storno insert; seznamArtiklovprogros_a is the list passed to
								// printing.
								String seznamArtiklov = ""; // seznam artiklov za binkaso (storno)
								
								String seznamArtiklovprogros_a = "";
								
								// Column names for the item fields read below.
								String st1_ = "sifr_1";
								String st2_ = "nazi_1";
								String st5_ = "pe";
								String st6_ = "davo";
								String st7_ = "pcena_1";
								String st8_ = "kolicina_1";
								String st9_ = "znesek_1";
								
								// iteriraj skozi vse artikle
																	
									for (int i=0;i<artikliData.size();i++)
									{
										String artiSifra = ((String)artikliData.get(i).get(articleFields.indexOf(st1_)));
										String artiNaziv = ((String)artikliData.get(i).get(articleFields.indexOf(st2_)));
										String artiCena = ((String)artikliData.get(i).get(articleFields.indexOf("mpc1")));
										
										String s = ((String)artikliData.get(i).get(articleFields.indexOf(st5_))); // pe
										String s1 = ((String)artikliData.get(i).get(articleFields.indexOf(st6_))); // davo
										String s2 = ((String)artikliData.get(i).get(articleFields.indexOf(st7_))); // pcena_1
										
										String trenKOL = ((String)artikliData.get(i).get(articleFields.indexOf(st8_))); // kolicina_1
										String skupaj = ((String)artikliData.get(i).get(articleFields.indexOf(st9_))); // znesek_1
										
										// Amount and quantity for the print list start as stored
										// and get a '-' prefix in storno mode, so quantity 2 and
										// amount 9.50 become -2 and -9.50.
										String znesekArtikla = skupaj;
										String kolicinaArtikla = trenKOL;
										
										if (vrstaIzpisa.equalsIgnoreCase("storno"))
										{
											znesekArtikla = "-"+skupaj;
											kolicinaArtikla = "-"+trenKOL;
										}
										
										
											if (i== artikliData.get(i).size()-1)
											{
												// Each print entry has the form "code - name -
												// ;quantity;price;amount|": the code and name share
												// the first field, and '|' ends the entry.
												seznamArtiklovprogros_a += artiSifra+" - "+artiNaziv+" - "+";"+kolicinaArtikla+";"+artiCena+";"+znesekArtikla+"|";
											}
											else
											{
												seznamArtiklovprogros_a += artiSifra+" - "+artiNaziv+" - "+";"+kolicinaArtikla+";"+artiCena+";"+znesekArtikla+"|";
											}
										
										// --------------------- BINKASO ZA STORNO
										
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("pe")) + ";"; // pe
										// Every item record of the insert carries the new document
										// number, not the original one.
										seznamArtiklov += result2Sifra + ";"; // IDR
										
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("pozicija")) + ";"; // pozicija
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("sifr_2")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("sifr_3")) + ";";
										
										// '%' in names and descriptions is encoded so the server
										// does not read it as the start of an escape.
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("nazi_1")).toString().replace("%", Uri.encode("%")) + ";"; // naziv
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("sklad")) + ";";
										
										// Quantity and both amount fields get a '-' prefix
										// whatever vrstaIzpisa is; this list is only sent in the
										// storno branch.
										seznamArtiklov += "-"+artikliData.get(i).get(articleFields.indexOf("kolicina_1")) + ";"; // kolicina
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("mere")) + ";";
										
										// DDV od artikla
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("davo")) + ";";
										
										// If the davz column is missing, indexOf returns -1 and
										// get throws; an empty field is added instead, so the
										// later fields keep their positions.
										try
										{
											seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("davz")) + ";";
										}
										catch (Exception e)
										{
											seznamArtiklov += ";";
										}
										
										
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("rabat_1")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("stro")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("zadn")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("neto")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("brut")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("povp")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("proi")) + ";";
										
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("pcena_1")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("mpc1")) + ";";
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("minz")) + ";";
										
										seznamArtiklov += "-"+artikliData.get(i).get(articleFields.indexOf("znesek_1")) + ";";
										seznamArtiklov += "-"+artikliData.get(i).get(articleFields.indexOf("znesek_2")) + ";";
										// An encoded '#' ends each item record of the insert list.
										seznamArtiklov += artikliData.get(i).get(articleFields.indexOf("opis")).toString().replace("%", Uri.encode("%")) + Uri.encode("#"); 
										
									}
									
									// datum_racuna is the current time as dd.MM.yyyy HH:mm:ss and
									// is used for the storno row; dt_format3 gives the yyyy.MM.dd
									// form used in the log.
									Date date = new Date();
									SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
									SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
									
									SimpleDateFormat dt_format3 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
									
									String datum_racuna = dt_format.format(date)+" "+dt_format2.format(date);
									
									// A log entry with the user, app version, time, the first
									// item's sifr_1 and the reason is sent in both modes. Any
									// exception here, including one from an empty item list, skips
									// the log without a message.
									try 
									{
										String app_ver = con.getPackageManager().getPackageInfo(con.getPackageName(), 0 ).versionName;
										int versionCode = con.getPackageManager().getPackageInfo(con.getPackageName(), 0 ).versionCode;
										
										//prikaz v logu
										String poizvedbaLOG = "&log_sifr=&log_pe="+pe;
										
										
												poizvedbaLOG = poizvedbaLOG + "&log_user="+Str_user+"&log_client=android - nan - "+app_ver+"&log_datl="+dt_format3.format(date)+"&log_a1=fBinkaso&log_a2=Storno: "+artikliData.get(0).get(articleFields.indexOf("sifr_1"))+"&log_a3="+Uri.encode("Razlog: "+razlog);
										
										poizvedbaLOG = poizvedbaLOG.replace(" ", "%20");
										
										new Asyncer()
										{
											@Override
											public void onPostExecute(final String resultLog)
											{
												
												if(resultLog.contains("error.")){
										    	
													Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
											    	
												}
										
												
											}
										}	
										
										.execute(con.getResources().getString(R.string.URLbinkaso)+"?f=11&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+""+poizvedbaLOG); 

										
									}
									catch (Exception e) 
									{
										
									}
									//--------
									try
									{
										// Printed amounts get three decimals; 12.5 becomes 12.500.
										DecimalFormat df = new DecimalFormat("0.000");
										
										String plac_sred1 = posData.get(0).get(posFields.indexOf("prog_plas_1"));
										String plac_sred2 = posData.get(0).get(posFields.indexOf("prog_plas_2"));
										String plac_sred3 = posData.get(0).get(posFields.indexOf("prog_plas_3"));
										String prog_pznes_1 = posData.get(0).get(posFields.indexOf("prog_pznes_1"));
										String prog_pznes_2 = posData.get(0).get(posFields.indexOf("prog_pznes_2"));
										String prog_pznes_3 = posData.get(0).get(posFields.indexOf("prog_pznes_3"));
										
										// Payment amounts equal to the exact text "0.00000" are
										// blanked so unused payment slots print empty; other
										// spellings of zero are kept.
										if (prog_pznes_1.equalsIgnoreCase("0.00000"))
										{
											prog_pznes_1 = "";
										}
										if (prog_pznes_2.equalsIgnoreCase("0.00000"))
										{
											prog_pznes_2 = "";
										}
										if (prog_pznes_3.equalsIgnoreCase("0.00000"))
										{
											prog_pznes_3 = "";
										}
										
										// "da" or "ne" for the VAT line of the buyer block.
										String ddvZav = "ne";
										if (cb_ddvZavezanec.isChecked())
										{
											ddvZav = "da";
										}

										String kupec2;
										
										// Without a tax number the buyer block is name, address
										// and post. With one, it also has prog_nazi_2, the tax ID,
										// the partner code and the VAT status. Lines are separated
										// by <br />.
										if (eT_davcna.getText().toString().equalsIgnoreCase("")) // brez davčne številke
										{
											kupec2 = posData.get(0).get(posFields.indexOf("prog_nazi_1"))+"<br />"+eT_naslov.getText().toString()+"<br />"+et_postnaSt.getText().toString()+" "+et_posta.getText().toString();
										}
										else
										{
											kupec2 = posData.get(0).get(posFields.indexOf("prog_nazi_1"))+"<br />"+posData.get(0).get(posFields.indexOf("prog_nazi_2"))+"<br />"+eT_naslov.getText().toString()+"<br />"+et_postnaSt.getText().toString()+" "+et_posta.getText().toString()+"<br />"+"ID št. za DDV: "+eT_davcna.getText().toString()+"<br />"+"Šifra: "+posData.get(0).get(posFields.indexOf("prog_part"))+"<br />"+"Zavezanec za DDV: "+ddvZav;
										}
										
										String stornoMinus = "";
										
										String sifra_ = sifra;
										
										// In storno mode totals get a '-' prefix, so "25.00000"
										// becomes "-25.00000".
										if (vrstaIzpisa.equalsIgnoreCase("storno"))
										{
											stornoMinus = "-";
											sifra_ = result2;
										}
										else
										{
											stornoMinus = "";
										}
										
										// Non-empty payment amounts get the sign and " €"; in
										// storno mode "25.00000" becomes "-25.00000 €".
										if (!prog_pznes_1.equalsIgnoreCase(""))
										{
											prog_pznes_1 = stornoMinus + prog_pznes_1 + " €";
										}
										if (!prog_pznes_2.equalsIgnoreCase(""))
										{
											prog_pznes_2 = stornoMinus + prog_pznes_2 + " €";
										}
										if (!prog_pznes_3.equalsIgnoreCase(""))
										{
											prog_pznes_3 = stornoMinus + prog_pznes_3  + " €";
										}
										
										// The stored date is split at the space and then at '-',
										// and the three date parts are reversed and joined with
										// dots, keeping the time. A value without a space or with
										// fewer than three date parts throws and lands in the
										// catch below.
										String datumRacuna = posData.get(0).get(posFields.indexOf("prog_datd"));
										
										String[] celDatum = datumRacuna.split(" ");
										String[] dat = celDatum[0].split("-");
										
										datumRacuna = dat[2]+"."+dat[1]+"."+dat[0]+" "+celDatum[1];
										
										// Final copies are needed because the insert callback is
										// an anonymous class.
										final String prog_pznes_1_ = prog_pznes_1;
										final String prog_pznes_2_ = prog_pznes_2;
										final String prog_pznes_3_ = prog_pznes_3;
										final String stornoMinus_ = stornoMinus;
										final String seznamArtiklovprogros_a_ = seznamArtiklovprogros_a;
										final String kupec2_ = kupec2;
										
										System.out.println("seznamArtiklovBinkaso_ZaStorno: "+seznamArtiklov);
										
										// -----------------
										
										if (vrstaIzpisa.equalsIgnoreCase("storno"))
										{
		
											// Print URL for the storno: seller data from the
											// company string, the new number result2Sifra, the
											// original date, the buyer block, negated totals and
											// tax bases, payments and the item list. Only the
											// first two characters of the stored PE are used, and
											// substring throws if the value is shorter.
											String url = con.getResources().getString(R.string.URLposRacun)+"?"+
													"podjetje="+podjetje+"&licenceID="+ app_preferences.getString("licence", "") +"&pe="+app_preferences.getString("pe", "").substring(0, 2)+"&naslov=" +naslov + "&posta=" + postnaStevilka+" "+posta_ + "&davcna=" + idddv + "&maticna=" + maticnaSt 
													+"&user="+posData.get(0).get(posFields.indexOf("prog_blag"))+"&idRacun="+result2Sifra+"&kraj="+postnaStevilka+" "+posta_+"&datum="+datumRacuna+"&kupec="+kupec2 
													+"&osnovaSkupaj="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_skup"))
													+"&skupaj="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_skup2"))+" €"+"&popust="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_rabz"))+"&popustProcent="+posData.get(0).get(posFields.indexOf("prog_rabo"))+"&ddv095="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_davz1"))+" €"+"&ddv22="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_davz2"))+" €"
													+"&osn_ddv095="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_davo1"))+" €"+"&osn_ddv22="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_davo2"))+" €"
													+"&sredstva="+plac_sred1+"<br />"+plac_sred2 + "<br />" + plac_sred3 + "&znesek_sredstva="+prog_pznes_1+"<br />"+prog_pznes_2+"<br />"+prog_pznes_3
													+ "&txt1="+text5+"&txt2="+text6
													+"&artikli="+seznamArtiklovprogros_a;
												
												// Spaces become %20; other characters in the seller
												// and buyer fields are left unchanged.
												url = url.replace(" ", "%20");
												
												final String url_ = url;
												
											
											String podatkiPacila = "<br />"+plac_sred1+"<br />"+plac_sred2 + "<br />" + plac_sred3;
											
											String podatkiPacilaZnesek = "<br />"+prog_pznes_1+"<br />"+prog_pznes_2+"<br />"+prog_pznes_3;
											
											// INSERT storno dokumenta
											
											String poizvedba_insert = "&prog_pe="+pe+"&pe="+pe+"&prog_stdo="+result2Sifra+"&prog_sklad="+posData.get(0).get(posFields.indexOf("prog_sklad"))+"&prog_ozna=AP&prog_ozna2=&prog_datd="+datum_racuna+"&prog_vpro=132&prog_part="+posData.get(0).get(posFields.indexOf("prog_part"))+"&prog_sifs=&prog_aktiven=&prog_nazi_1="+Uri.encode(posData.get(0).get(posFields.indexOf("prog_nazi_1")))+"&prog_nazi_2="+Uri.encode(posData.get(0).get(posFields.indexOf("prog_nazi_2")).replace("/", ""))+"&prog_nasl="+Uri.encode(posData.get(0).get(posFields.indexOf("prog_nasl")))+"&prog_ptts="+posData.get(0).get(posFields.indexOf("prog_ptts"))+"&prog_ptti="+Uri.encode(posData.get(0).get(posFields.indexOf("prog_ptti")))+"&prog_idddv="+posData.get(0).get(posFields.indexOf("prog_idddv"))+
													"&prog_ddvz="+posData.get(0).get(posFields.indexOf("prog_ddvz"))+"&prog_blag="+posData.get(0).get(posFields.indexOf("prog_blag"))+"&prog_stpo="+posData.get(0).get(posFields.indexOf("prog_stpo"))+"&prog_skne=&prog_rabo="+posData.get(0).get(posFields.indexOf("prog_rabo"))+
													"&prog_rabz="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_rabz"))+"&prog_davo1="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_davo1"))+"&prog_davz1="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_davz1"))+"&prog_davo2="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_davo2"))+"&prog_davz2="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_davz2"))+
													"&prog_skup="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_skup"))+"&prog_skup2="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_skup2"))+"&prog_goto="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_goto"))+
													"&prog_osta="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_osta")) +"&prog_eur=&prog_zaklj=&prog_plas_1="+posData.get(0).get(posFields.indexOf("prog_plas_1"))+"&prog_pznes_1="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_pznes_1"))+"&prog_datp_1="+posData.get(0).get(posFields.indexOf("prog_datp_1"))+"&prog_plas_2="+posData.get(0).get(posFields.indexOf("prog_plas_2"))+"&prog_pznes_2="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_pznes_2"))+"&prog_datp_2="+posData.get(0).get(posFields.indexOf("prog_datp_2"))+"&prog_plas_3="+posData.get(0).get(posFields.indexOf("prog_plas_3"))+"&prog_pznes_3="+stornoMinus+posData.get(0).get(posFields.indexOf("prog_pznes_3"))+"&prog_datp_3="+posData.get(0).get(posFields.indexOf("prog_datp_3"))+"&prog_seznamArtiklov="+seznamArtiklov;
											
											final String artikli_data_ = seznamArtiklovprogros_a;
											
											// Storno writes first and prints only after the server
											// confirms. This binkaso f=2 URL with credentials is
											// followed by poizvedba_insert: the header copy with
											// the new number, the current time, negated money
											// fields and the item list. Brackets are removed and
											// '|' becomes an encoded '#' before sending.
											String binkaso_login = con.getResources().getString(R.string.URLbinkaso)+"?"+
													  "f=2&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass);
											
											// najprej zapis v bazo, po potrditvi še tisk
											
											new Asyncer()
											{
												@Override
												public void onPostExecute(final String result)
												{
													
													// Success needs "111" in the response and no '0'
													// anywhere in it, so "111" succeeds while "1110" or
													// an empty reply fails.
													if (!result.contains("0") && result.contains("111"))
													{
														// Duration 0 is Toast.LENGTH_SHORT.
														Toast.makeText(con, con.getResources().getString(R.string.racunZakljucen), 0).show();

														app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
														SharedPreferences.Editor editor = app_preferences.edit();
														// The outcome of the write is stored under
														// zapisVBazo, as "ok" here or "napaka" on failure.
														editor.putString("zapisVBazo", "ok");
														editor.commit();
														
														// PrintingActivity receives the print URL and the
														// same values as separate extras; an empty predogled
														// means printing without a preview.
														Intent intent = new Intent(con, PrintingActivity.class);
														
														intent.putExtra("vrstaPrinta", "posracun"); // soltetor
														
														intent.putExtra("url", url_);
														
														intent.putExtra("podjetje", podjetje);
														
														intent.putExtra("pe", pe);
														
														intent.putExtra("naslov", naslov);
														intent.putExtra("posta", postnaStevilka+" "+posta_); // PostnaOznaka Mesto
														intent.putExtra("davcna", idddv);
														
														intent.putExtra("maticna", maticnaSt);
														
														intent.putExtra("user", posData.get(0).get(posFields.indexOf("prog_blag")));
														
														intent.putExtra("idRacun", result2Sifra);
														
														intent.putExtra("kraj", postnaStevilka+" "+posta_);
														
														
														// The storno print uses the current time, whereas
														// the reprint uses the original document date.
														intent.putExtra("datum", datum_racuna);
														
														intent.putExtra("kupec", kupec2_);
														
														intent.putExtra("skupaj", stornoMinus_ + posData.get(0).get(posFields.indexOf("prog_skup2")));
														
														intent.putExtra("ddv095", stornoMinus_+posData.get(0).get(posFields.indexOf("prog_davz1"))+" EUR");
														
														intent.putExtra("ddv22", stornoMinus_+posData.get(0).get(posFields.indexOf("prog_davz2"))+" EUR");
														
														intent.putExtra("osn_ddv095", stornoMinus_+posData.get(0).get(posFields.indexOf("prog_davo1"))+" EUR");
														
														intent.putExtra("osn_ddv22", stornoMinus_+posData.get(0).get(posFields.indexOf("prog_davo2"))+" EUR");
														
														intent.putExtra("sredstva", plac_sred1+"<br />"+plac_sred2 + "<br />" + plac_sred3);
														intent.putExtra("znesek_sredstva", prog_pznes_1_+"<br />"+prog_pznes_2_+"<br />"+prog_pznes_3_);
														
														intent.putExtra("txt1", text5);
														intent.putExtra("txt2", text6);
														
														intent.putExtra("artikli", seznamArtiklovprogros_a_); // SEZNAM ARTIKLOV
														
														intent.putExtra("popust", stornoMinus_+posData.get(0).get(posFields.indexOf("prog_rabz")));
														intent.putExtra("popustProcent", posData.get(0).get(posFields.indexOf("prog_rabo")));
														
															
														intent.putExtra("predogled", "");
														
														con.startActivity(intent);
													}
													else
													{
														// On failure, the server's reply is shown in a toast
														// and printed to the log together with the item
														// list.
														Toast.makeText(con, con.getResources().getString(R.string.napakaZapisVBazo)+": "+result, Toast.LENGTH_LONG).show();
														System.out.println("rez_vnosa_v_bazo = "+result+"----> "+artikli_data_);
														
														app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
														SharedPreferences.Editor editor = app_preferences.edit();
														editor.putString("zapisVBazo", "napaka");
														editor.commit();
														
														
													}
											
												}				
												
											}.execute(binkaso_login + poizvedba_insert.replace(" ", "%20").replace("[", "").replace("]", "").replace("|", Uri.encode("#")));
											
										}
										else
										{
												// Reprint branch: nothing is written. The original
												// values are reformatted and passed to
												// PrintingActivity with predogled "1".
												String nazi = podjetje;
												
												// Seller names containing "individualni kupec" lose
												// their <br /> tags.
												if (nazi.contains("individualni kupec"))
												{
													nazi = nazi.replace("<br />", "");
												}
												
												// Each payment amount is parsed after turning ','
												// into '.' and removing '€', then printed with three
												// decimals and a line break, so "25.00000 €" becomes
												// "25.000 €<br />". An empty slot fails to parse and
												// leaves only "<br />", which keeps the three lines
												// aligned.
												String znesekSredstev = "";
												
												try
												{
													znesekSredstev += df.format(Double.parseDouble(prog_pznes_1.replace(",", ".").replace("€", "").trim()))+" €<br />";
												}
												catch (Exception e)
												{
													znesekSredstev += "<br />";
												}
												try
												{
													znesekSredstev += df.format(Double.parseDouble(prog_pznes_2.replace(",", ".").replace("€", "").trim()))+" €<br />";
												}
												catch (Exception e)
												{
													znesekSredstev += "<br />";
												}
												try
												{
													znesekSredstev += df.format(Double.parseDouble(prog_pznes_3.replace(",", ".").replace("€", "").trim()))+" €";
												}
												catch (Exception e)
												{
													// prazen tretji znesek ostane prazen
												}
										
												// Totals, discount and tax amounts are parsed and
												// reformatted with df; a value that is not a number
												// throws and is reported by the outer catch.
												String url = con.getResources().getString(R.string.URLposRacun)+"?"+
														"podjetje="+nazi+"&licenceID="+ app_preferences.getString("licence", "") +"&pe="+app_preferences.getString("pe", "").substring(0, 2)+"&naslov=" +naslov + "&posta=" + postnaStevilka+" "+posta_ + "&davcna=" + idddv + "&maticna=" + maticnaSt 
														+"&user="+posData.get(0).get(posFields.indexOf("prog_blag"))+"&idRacun="+sifra_+"&kraj="+postnaStevilka+" "+posta_+"&datum="+datumRacuna+"&kupec="+kupec2 
														+"&osnovaSkupaj="+df.format(Double.parseDouble(stornoMinus+posData.get(0).get(posFields.indexOf("prog_skup")).replace(",", ".")))
														+"&skupaj="+df.format(Double.parseDouble(stornoMinus+posData.get(0).get(posFields.indexOf("prog_skup2")).replace(",", ".").replace("€", "").trim()))+" €"+"&popust="+df.format(Double.parseDouble(stornoMinus+posData.get(0).get(posFields.indexOf("prog_rabz")).replace(",", ".").replace("€", "").trim()))+"&popustProcent="+df.format(Double.parseDouble(stornoMinus+posData.get(0).get(posFields.indexOf("prog_rabo")).replace(",", ".").replace("€", "").trim()))+"&ddv095="+df.format(Double.parseDouble(stornoMinus+posData.get(0).get(posFields.indexOf("prog_davz1")).replace(",", ".").replace("€", "").trim()))+" €"+"&ddv22="+df.format(Double.parseDouble(stornoMinus+posData.get(0).get(posFields.indexOf("prog_davz2")).replace(",", ".").replace("€", "").trim()))+" €"
														+"&osn_ddv095="+df.format(Double.parseDouble(stornoMinus+posData.get(0).get(posFields.indexOf("prog_davo1")).replace(",", ".").replace("€", "").trim()))+" €"+"&osn_ddv22="+df.format(Double.parseDouble(stornoMinus+posData.get(0).get(posFields.indexOf("prog_davo2")).replace(",", ".").replace("€", "").trim()))+" €"
														+"&sredstva="+plac_sred1+"<br />"+plac_sred2 + "<br />" + plac_sred3 + "&znesek_sredstva="+znesekSredstev
														+ "&txt1="+text5+"&txt2="+text6
														+"&artikli="+seznamArtiklovprogros_a;
												
												url = url.replace(" ", "%20");
												
												// The preview intent carries the original number
												// sifra_ and the date datumRacuna. Its
												// znesek_sredstva uses the unformatted amounts,
												// while the URL uses znesekSredstev.
												Intent intent = new Intent(con, PrintingActivity.class);
												
												intent.putExtra("vrstaPrinta", "posracun"); // soltetor
												
												intent.putExtra("url", url);
												
												intent.putExtra("podjetje", podjetje);
												
												intent.putExtra("pe", pe);
												
												intent.putExtra("naslov", naslov);
												intent.putExtra("posta", postnaStevilka+" "+posta_); // PostnaOznaka Mesto
												intent.putExtra("davcna", idddv);
												
												intent.putExtra("maticna", maticnaSt);
												
												intent.putExtra("user", posData.get(0).get(posFields.indexOf("prog_blag")));
												
												intent.putExtra("idRacun", sifra_);
												
												intent.putExtra("kraj", postnaStevilka+" "+posta_);
												
												
												intent.putExtra("datum", datumRacuna);
												
												intent.putExtra("kupec", kupec2);
												
												intent.putExtra("skupaj", stornoMinus + posData.get(0).get(posFields.indexOf("prog_skup2")));
												
												intent.putExtra("ddv095", stornoMinus+posData.get(0).get(posFields.indexOf("prog_davz1"))+" EUR");
												
												intent.putExtra("ddv22", stornoMinus+posData.get(0).get(posFields.indexOf("prog_davz2"))+" EUR");
												
												intent.putExtra("osn_ddv095", stornoMinus+posData.get(0).get(posFields.indexOf("prog_davo1"))+" EUR");
												
												intent.putExtra("osn_ddv22", stornoMinus+posData.get(0).get(posFields.indexOf("prog_davo2"))+" EUR");
												
												intent.putExtra("sredstva", plac_sred1+"<br />"+plac_sred2 + "<br />" + plac_sred3);
												intent.putExtra("znesek_sredstva", prog_pznes_1+"<br />"+prog_pznes_2+"<br />"+prog_pznes_3);
												
												intent.putExtra("txt1", text5);
												intent.putExtra("txt2", text6);
												
												intent.putExtra("artikli", seznamArtiklovprogros_a); // SEZNAM ARTIKLOV
												
												intent.putExtra("popust", stornoMinus+posData.get(0).get(posFields.indexOf("prog_rabz")));
												intent.putExtra("popustProcent", posData.get(0).get(posFields.indexOf("prog_rabo")));
												
													
												intent.putExtra("predogled", "1"); // predogled pred tiskom
												
												con.startActivity(intent);
												
												
										}
										
										
										
										// -----------------
										
									}
									catch (Exception mm)
									{
										// Any exception while building the print data or URL is
										// shown with its text.
										Toast.makeText(con, "err = "+mm.toString(), Toast.LENGTH_LONG).show();
									}
								
							}
							
						
						}	
						
					}
					.execute(con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&db_name=dbxx&table=progros_a&filter="+filter_progros_a+"&min="+0+"&max="+Integer.MAX_VALUE);
						}
					}
				}.execute(con.getResources().getString(R.string.URLbinkaso)+"?f=5&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&type=RN&pe="+pe+"&prog_pe="+pe);
					
			}
		}
		
	}.execute(con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&db_name=dbxx&table=pracun&filter="+filter+"&min="+0+"&max="+1);
	
}



/**
 * Creates an ArticlesActivity object directly and calls its getArticles with the shared context
 * and container, passing the field list and the selected row data twice, plus true.
 */
private void addItemDialog (int selected, boolean fill, ArrayList<String> PosFields_, ArrayList<String> SelPosData_) // DODAJANJE IZBRANEGA ARTIKLA NA GRID
{
	ArticlesActivity article = new ArticlesActivity();
	article.getArticles(con, container, SelPosData_, PosFields_, selected, true, PosFields_, SelPosData_);
}



/**
 * Removes the inner list table, the children of header3 and the "idconttv" text from the
 * container. Any exception, such as from a null container before generateGrid has run, is ignored.
 */
private void cleanUp()
{
	try
	{
		LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2); // header2
		LinearLayout table = (LinearLayout) container.findViewById(R.id.header3); // header3
		TableLayout layout = (TableLayout) container.findViewWithTag("tableOfProformasT");
		TableLayout fg = (TableLayout) container.findViewWithTag("tableOfProformasG_"); // TableLayout v header2
		TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG"); // tabela v header2
		TableRow row = (TableRow) container.findViewWithTag("tableOfProformasG_row");
		
		// header3 is emptied completely, while only the tagged views are removed from header2.
		table.removeAllViews(); // header3
		grid.removeView(fg);
		grid.removeView(fg2);
		
		TextView tv = (TextView) container.findViewWithTag("idconttv"); //if message no conts exists...
		table.removeView(tv);
	}
	catch (Exception e)
	{
		
	}
	
}

}
