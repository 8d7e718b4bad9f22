/*
 * A screen that loads a paged list of records for the selected year, unit and warehouse from a web
 * service and shows them as a table inside a container view supplied by the caller. generateGrid
 * clears the container, records the current type and menu title, then calls getData and attaches a
 * scroll listener. getData builds a query URL from shared preferences and the paging fields
 * vrstice_zacetek and st_vrstic, fetches it through Asyncer, appends the parsed rows to
 * partnerData and rebuilds the table in addDataToList. When the scroll view reaches the bottom,
 * the listener advances the offset and calls getData again, using nalaganje to block overlapping
 * loads.
 */
package Soltetor;

import Calnoza.ArticlesActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ralmeto.nan.Asyncer;
import ralmeto.nan.Cakalec;
import ralmeto.nan.DataContainer;
import ralmeto.nan.MenuGenerator;
import ralmeto.nan.Parser;
import ralmeto.nan.R;

public class Zakljucek extends Activity       {

	private ArrayList<TextView> listTextviews=new ArrayList<TextView>();
	private String textColor = "#000000";
	private int autoCompleteSTrows = 0;
	private int numDocuments = 0;
	private ArrayList<String> fields=new ArrayList<String>();				 					
	private ArrayList<String>  partnerCaptions=new ArrayList<String>();
	private ArrayList<String> partnerFields=new ArrayList<String>();
	/**
	 * Parsed rows gathered across every page loaded so far; each inner list holds one record's
	 * values in the same order as partnerFields.
	 */
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleIDs = new ArrayList<String>();
	private ArrayList<String> articleIDsExtended = new ArrayList<String>();
	private ArrayList<String> articleSuppIDs = new ArrayList<String>();
	/**
	 * Distinct values of the st4 field, with bold tags stripped, handed to MenuGenerator as menu
	 * entries.
	 */
	private ArrayList<String> articleTitles = new ArrayList<String>();
	private ArrayList<String> articleEANs = new ArrayList<String>();
	private int numPartners = 0;
	View container;
	private String autoCompSearch = "";
    private Context con;
	private static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;
	/**
	 * Column names used in the server filter, the sort order and lookups through
	 * partnerFields.indexOf.
	 */
	private String st1 = "binkz_pe";
	private String st2 = "binkz_stdo";
	private String st3 = "binkz_datd";
	private String st4 = "binkz_blag";
	private String st5 = "binkz_polog";
	private String st6 = "binkz_datp";
	/**
	 * Page size, sent as the max parameter on every request; 20 rows per load.
	 */
	private int st_vrstic = 20;
	/**
	 * Offset sent as min; it starts at 0 and grows by st_vrstic after each bottom-of-scroll load,
	 * so requests use 0, 20, 40 and so on.
	 */
	private int vrstice_zacetek = 0;
	/**
	 * True while a load started by the scroll listener is running; onPostExecute clears it on
	 * every response, including error responses.
	 */
	private boolean nalaganje = false;

    private ProgressDialog p_dialog;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);	      
	}

	/**
	 * Entry point that works on con_ and container_ rather than on this activity's own layout, so
	 * those must be set before any other method runs; cat and pos are not read here.
	 */
	public void generateGrid(Context con_, View container_, int cat, int pos, String autoCompSearch_)
	{
		this.con=con_;
		this.container=container_;

		// Apostrophes in the search text become hyphens before it is matched against the st4 text
		// in addDataToList.
		autoCompSearch = autoCompSearch_.replace("'", "-");

        TableRow lin = (TableRow) container.findViewById(R.id.documentData);
        lin.setVisibility(View.GONE);
        lin.removeAllViews();                

        LinearLayout fl= (LinearLayout) container.findViewById(R.id.header3);
        fl.removeAllViews();

        android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout grid= (LinearLayout) container.findViewById(R.id.header2);
        grid.setLayoutParams(llp);

        // Tables left by an earlier build are found by the tags that addDataToList assigns and are
        // removed before the new load.
        TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG_");        
        TableLayout fg4 = (TableLayout) container.findViewWithTag("tableOfProformasG");

        grid.removeView(fg2);
        grid.removeView(fg4); 

		DataContainer sessData = new DataContainer(con);
		sessData.saveString("currentType", "zakljucek");

		app_preferences=con.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		// commit writes the new menu title synchronously before the options menu is invalidated
		// just below.
		editor.putString("trenNazivMeni", "NOV ZAKLJUČEK");
		editor.commit();

		((Activity)con).invalidateOptionsMenu(); // izvedemo refresh

		try
        {
			Cakalec cakalec = new Cakalec();
			cakalec.start(con);			

			getData();
			onBottomReached(container_);
        }
        catch(Exception e)
        {
			// Any exception thrown while starting the load or attaching the scroll listener is
			// shown as a Toast with the exception's text.
			Toast.makeText(con, e.toString(), Toast.LENGTH_LONG).show();
        }
	}

    public void getData()
    {
		p_dialog = new ProgressDialog(con);
	    p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		p_dialog.show();

		// The cached response under "zakljucek" is cleared first; the check further down then
		// decides between a network fetch and a rebuild from that cache.
		new DataContainer(con).saveString("zakljucek","");

		app_preferences=con.getSharedPreferences(PREFS_NAME, 0);
		String selYear_str = app_preferences.getString("selYear_full", "0"); 
		// Only the third and fourth characters of the stored year are kept, so a four-character
		// value "ABCD" filters on "-CD"; shorter values are used whole.
		if (selYear_str.length() >= 4)
			selYear_str = selYear_str.substring(2, 4);
		String selPE_str = app_preferences.getString("pe", "00"); 
		String selSklad_str = app_preferences.getString("selWH", "00"); 				
				
		// The filter is sent as query text: st2 must end in "-" plus the short year, st1 must
		// equal the selected unit, and binkz_sklad must equal the selected warehouse or be null,
		// sorted by binkz_stdo descending. The single quotes are URI-encoded here and spaces
		// become %20 when the request is executed.
		String poizvedba = con.getResources().getString(R.string.URLgetData) + 
		"?f=1" +
		"&licenceID="+app_preferences.getString("licence", "") +
		"&db_name=dbxx" +
		"&table=binkaso_z" +
		"&min=" + vrstice_zacetek +
		"&max="+ st_vrstic +
		"&filter="+st2+" like "+Uri.encode("'%")+"-"+selYear_str+Uri.encode("'")+" AND "+st1+" = "+ Uri.encode("'") + selPE_str + Uri.encode("'") +	" and ("+ "binkz_sklad = "+ Uri.encode("'") + selSklad_str + Uri.encode("'")	+	" OR binkz_sklad is null)"+
		" ORDER BY binkz_stdo desc";

		if(new DataContainer(con).getString("zakljucek").equalsIgnoreCase("")) {
				new Asyncer(){    
	 			@Override
	 			public void onPostExecute(String result) 
	 			{
					nalaganje = false;
					p_dialog.dismiss();
					// A response containing "error." is treated as a connection failure, and the
					// table is left unchanged.
					if (result.contains("error.")) {
		    			Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
		    			p_dialog.dismiss();
					}
					else {
		    			// A literal "null" response means no more rows; the no-data label is shown
		    			// only when this happens on the first page (offset 0), and later pages
		    			// just hide the loading row.
		    			if (result.equalsIgnoreCase("null")) {
		    				p_dialog.dismiss();

							TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
							tr.setVisibility(View.GONE);	  // da se izgine vrstica z loading...	    				

		    				if (vrstice_zacetek == 0)
		    				try	{
			    				MenuGenerator mnGe2 = new MenuGenerator();
		 		    			mnGe2.generateEditMenu(con, container, articleTitles, 0, 1,"");	
		 		            	TextView nnPodatkov = (TextView) container.findViewById(R.id.niPodatkov);
		 					 	nnPodatkov.setVisibility(View.VISIBLE);
		    				} catch(Exception e) { }
						}
		    			else {

							// The previous table is removed before the rows from the new page are
							// merged in.
							cleanUp();	// počistimo seznam

		    				try	{
			    				MenuGenerator mnGe2 = new MenuGenerator();
		 		    			mnGe2.generateEditMenu(con, container, articleTitles, 0, 1,"");	
		 		            	TextView nnPodatkov = (TextView) container.findViewById(R.id.niPodatkov);
		 					 	nnPodatkov.setVisibility(View.GONE);
		    				} catch(Exception e) { }
		    				
		    				DataContainer dc = new DataContainer(con);
		    				dc.saveString("zakljucek", result);

		    				Parser fF = new Parser();
							partnerCaptions = fF.returnCaptionsJSON(result);	// naslovi
							partnerFields = fF.returnFieldsJSON(result);		// polja
							// New rows are appended, not replaced, so numPartners becomes the
							// total across all pages and addDataToList redraws every row loaded so
							// far.
							partnerData.addAll(partnerData.size(), new Parser().returnContentNoFilterJSON(result));		// vsebina
							
							numPartners = partnerData.size();
								
							// generiramo trenutni meni

							for(int i=0;i<numPartners;i++){
								// If st4 is not among partnerFields, indexOf returns -1 and get
								// throws here; the exception is not caught inside this callback.
								if(!articleTitles.contains(partnerData.get(i).get(partnerFields.indexOf(st4)).replace("<b>", "").replace("</b>", ""))) {
									articleTitles.add(partnerData.get(i).get(partnerFields.indexOf(st4)).replace("<b>", "").replace("</b>", ""));
								}
							}
				    		
							MenuGenerator mnGe = new MenuGenerator();
				    		mnGe.generateEditMenu(con, container, articleTitles, 0, 1, "");	

							p_dialog.dismiss();
				    		
				    		try {
								addDataToList();
				    		} catch(Exception ee) { Toast.makeText(con, ee.toString(), Toast.LENGTH_LONG).show();  } 
		        		}
		    		}
				}
			}.execute(poizvedba.replace(" ", "%20")); 
		}
    	else
    	{
        	// Rebuilds from the cached response, replacing partnerData instead of appending to it,
        	// and draws the menu with arguments 3 and 0.
        	String result = new DataContainer(con).getString("zakljucek");

   			Parser fF = new Parser();
			partnerCaptions = fF.returnCaptionsJSON(result);		// naslovi
			partnerFields = fF.returnFieldsJSON(result);		// polja
			partnerData = new Parser().returnContentNoFilterJSON(result);		// vsebina
	    	
			numPartners = partnerData.size();
    		
			// generiramo trenutni meni
    		
			MenuGenerator mnGe = new MenuGenerator();
    		mnGe.generateEditMenu(con, container, articleTitles, 3, 0, "");	
			p_dialog.dismiss();
    		
    		try {
				addDataToList();
    		} catch(Exception ee) { }
    	}
    }    

    /**
     * Attaches a touch listener to the scroll view that starts the next page load when the user
     * touches it while it sits exactly at the bottom; returning false lets the scroll view keep
     * handling the touch.
     */
    private void onBottomReached(View container)
    {
        final View cont=container;
    	
        final ScrollView sv = (ScrollView) container.findViewById(R.id.contentScrollview);
        final TableLayout lin=(TableLayout) container.findViewById(R.id.header2);
               	
        sv.setOnTouchListener(new View.OnTouchListener()
    	{
	    	@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) 
	    	{
	    		// The bottom is reached when the scroll offset plus the visible height equals the
	    		// table's measured height, for example 1200 + 800 = 2000; the nalaganje flag stops
	    		// a second load until the response arrives.
	    		if (!nalaganje && sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight())
	    		{
	    			nalaganje = true;
		    		TableRow tr = (TableRow) cont.findViewById(R.id.loadingRow); 
		    		tr.setVisibility(View.VISIBLE);

					// The light theme uses the dark text colour, and every other theme uses the
					// light text colour.
					if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light) {
						textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
					} else {
						textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
					}

		    		TextView tvLoad = (TextView) cont.findViewById(R.id.textView1);
		    		tvLoad.setTextColor(Color.parseColor(textColor));
		    		final String currentType = new DataContainer(con).getString("currentType");
		    		final boolean tabeleActive = new DataContainer(con).getBool("showTable");
		    		
	    			((Activity) con).runOnUiThread(new Runnable() {
	    			     public void run() 
	    			     {
	    			    	 sv.post(new Runnable() {
	    			    		    @Override
	    			    		    public void run() {
	    			    		        // Posting to the scroll view runs after the loading row
	    			    		        // has been laid out; the view then scrolls to that row,
	    			    		        // moves the offset forward by one page and requests the
	    			    		        // next page.
	    			    		        sv.scrollTo(0, tr.getTop());
										vrstice_zacetek = vrstice_zacetek + st_vrstic;
										getData();		// izvedemo še en query s parametri min in max
	    			    		    }
	    			    	  });
	    				 }
	    			});
	    			
	    		 }
	    		return false;
	    	}
    	});
    }    
    

    /**
     * Removes the old table and builds a new one: a header row, then one inflated row for every
     * loaded record that passes the search filter. The result is added to header2.
     */
    private void addDataToList()
    {

    	cleanUp(); 
    		
		if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light) {
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
		} else {
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
		}

        TableRow.LayoutParams llp = new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT,android.widget.TableRow.LayoutParams.WRAP_CONTENT);
        
        TableLayout trtmp= (TableLayout) container.findViewById(R.id.header2);
        
        trtmp.setStretchAllColumns(true);
        // header2 and the new inner table get the tags that cleanUp and generateGrid use to find
        // and remove them later.
        trtmp.setTag("tableOfProformasG_");
        
        TableLayout tr = new TableLayout(con);
        tr.setTag("tableOfProformasG");    
        tr.setGravity(Gravity.LEFT);
        tr.setStretchAllColumns(true);

        TableLayout.LayoutParams layParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT,1.0f);     

        View trHead= ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);
        trHead.setBackgroundColor(con.getResources().getColor(R.color.row_head));
        // The header shows the tv5, tv2, tv7 and tv8 columns, matching the cells filled in each
        // data row below; tv1, tv3, tv4 and tv6 are hidden.
        TextView tv1H = (TextView) trHead.findViewById(R.id.tv5); listTextviews.add(tv1H); tv1H.setText(Html.fromHtml("<b>"+ "PE"+"</b>")); tv1H.setTextColor(Color.parseColor(textColor));
        TextView tv2H = (TextView) trHead.findViewById(R.id.tv2); listTextviews.add(tv2H); tv2H.setText(Html.fromHtml("<b>"+ "šifra"+"</b>")); tv2H.setTextColor(Color.parseColor(textColor));
        TextView tv3H = (TextView) trHead.findViewById(R.id.tv7); listTextviews.add(tv3H); tv3H.setText(Html.fromHtml("<b>"+ "datum/čas"+"</b>"));	tv3H.setTextColor(Color.parseColor(textColor));
        TextView tv4H = (TextView) trHead.findViewById(R.id.tv8); listTextviews.add(tv4H); tv4H.setText(Html.fromHtml("<b>"+ "referent"+"</b>"));
        TextView tv6H = (TextView) trHead.findViewById(R.id.tv6); listTextviews.add(tv4H); tv6H.setText(Html.fromHtml("<b>"+ "datum/čas"+"</b>"));	tv6H.setTextColor(Color.parseColor(textColor));
        
        TextView tv5H = (TextView) trHead.findViewById(R.id.tv1);
        TextView tv9H = (TextView) trHead.findViewById(R.id.tv4);
        
        TextView tv8H = (TextView) trHead.findViewById(R.id.tv3);
        tv5H.setVisibility(View.GONE);
        tv6H.setVisibility(View.GONE);
        tv8H.setVisibility(View.GONE);
        tv9H.setVisibility(View.GONE);

        // The header row's tag uses index -1, so it cannot collide with the record tags, which
        // start at 0.
        trHead.setTag("tableOfProformasG_row"+(-1));

		if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
			trHead.setBackgroundResource(R.layout.background_header_light_brezroba);
		} else {
			trHead.setBackgroundResource(R.layout.background_header_light_brezroba);
		}

        tr.addView(trHead);  
        
        app_preferences=con.getSharedPreferences(PREFS_NAME, 0);
        String trenPE = app_preferences.getString("pe", "00"); 
        for (int i = 0; i < numPartners; i++)
        {
    		String partnerStatus = Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st5)).toString().trim()).toString();
    		String partnerShort = Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st2)).toString().trim()).toString();

    		// A record is skipped only when its st4 text does not contain autoCompSearch and the
    		// autoCompSearch != "" check holds; otherwise it is added.
    		if(!Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st4)).trim()).toString().contains(autoCompSearch) && autoCompSearch != "") {
    	    	//ne naredimo nič
    		} else {

				TableRow trN = new TableRow(con);		        	
				trN.setSelected(false);
				trN.setGravity(Gravity.CENTER);
				trN.setTag("tableOfProformasG_row" + i);
				trN.setClickable(true);
				trN.setPadding(10, 0, 10, 0);

				trN.setLayoutParams(llp);

				// vsaka druga vrstica

				if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
					// Stripes alternate on i, the index into partnerData, so records removed by
					// the search filter still count toward the parity.
					if(i%2 == 0) {
						trN.setBackgroundResource(R.layout.background);
					}
					else {
						trN.setBackgroundResource(R.layout.background_2);
					}
				} else {
					if(i%2 == 0) {
						trN.setBackgroundResource(R.layout.background_light);
					}
					else {
						trN.setBackgroundResource(R.layout.background_2_light);
					}
				}
	    		
				View v2= ((Activity)con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);

				if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
					if(i%2==0) {
						v2.setBackgroundResource(R.layout.background);
					} else {
						v2.setBackgroundResource(R.layout.background_2);
					}
				} else {
					if(i%2 == 0) {
						v2.setBackgroundResource(R.layout.background_light);
					}
					else {
						v2.setBackgroundResource(R.layout.background_2_light);
					}
				}
	    		
				TextView tv1 = (TextView) v2.findViewById(R.id.tv1);
				TextView tv2 = (TextView) v2.findViewById(R.id.tv2);
				TextView tv3 = (TextView) v2.findViewById(R.id.tv3);
				TextView tv4 = (TextView) v2.findViewById(R.id.tv4);
				TextView tv5 = (TextView) v2.findViewById(R.id.tv5);
				TextView tv6 = (TextView) v2.findViewById(R.id.tv6);
				TextView tv7 = (TextView) v2.findViewById(R.id.tv7);
				TextView tv8 = (TextView) v2.findViewById(R.id.tv8);

	        	tv1.setTypeface(null, Typeface.BOLD);
	        	tv2.setTypeface(null, Typeface.BOLD);
	        	tv6.setTypeface(null, Typeface.BOLD);
	
	        	// Each value is trimmed and converted from HTML to plain text, then converted
	        	// again with Html.fromHtml when it is set on its cell.
	        	String t1=Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st1)).trim()).toString();
	        	String t2=Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st2)).trim()).toString();
	        	String t3=Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st3)).trim()).toString();
	        	String t4=Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st4)).trim()).toString();	        	
	
	        	tv5.setText( Html.fromHtml(t1));
	        	tv2.setText( Html.fromHtml(t2));
	        	tv7.setText( Html.fromHtml(t3));
	        	tv8.setText( Html.fromHtml(t4));

				tv5.setTextColor(Color.parseColor(textColor));
				tv2.setTextColor(Color.parseColor(textColor));
				tv7.setTextColor(Color.parseColor(textColor));
				tv8.setTextColor(Color.parseColor(textColor));
	        	
	        	tv1.setVisibility(View.GONE);
	        	tv6.setVisibility(View.GONE);
	        	tv3.setVisibility(View.GONE);
	        	tv4.setVisibility(View.GONE);
        		        		
        		tr.addView(v2);
	       
				trN.setOnClickListener(new View.OnClickListener ()
	        	{ 
	        		public void onClick(View v) 
	        		{
	        		}
	        	});

		        // The loading row is hidden once at least one record is drawn; if no record passes
		        // the filter, its visibility is not changed here.
		        TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
		        trLoad.setVisibility(View.GONE);	  // da se izgine vrstica z loading...
    		}
        }
        
        trtmp.addView(tr);

    }
 
    /**
     * Returns true when the screen size class is large or bigger, by masking the size bits of
     * screenLayout and comparing them with SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
	/**
	 * Passes the selected index and the given field names and values to
	 * ArticlesActivity.getArticles, using this screen's context and container, with true as the
	 * flag; fill is not read.
	 */
	private void addItemDialog(
			final int selected,
			boolean fill,
			ArrayList<String> partnerFields_,
			ArrayList<String> SelPartnerData_)
	{
        
			ArticlesActivity  article = new ArticlesActivity();
			article.getArticles(con, container, SelPartnerData_, partnerFields_, selected, true, partnerFields_, SelPartnerData_);
	}

 /**
  * Empties header3 and removes the tagged tables from header2; any exception, such as a lookup
  * that finds nothing, is ignored, so this can be called before any table exists.
  */
 private void cleanUp()
 {
	 try
	 {
		LinearLayout grid= (LinearLayout) container.findViewById(R.id.header2);
		LinearLayout table= (LinearLayout) container.findViewById(R.id.header3);
	    TableLayout layout=(TableLayout) container.findViewWithTag("tableOfProformasT");
	    TableLayout fg = (TableLayout) container.findViewWithTag("tableOfProformasG_");        
        TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG");
        TableRow row=(TableRow) container.findViewWithTag("tableOfProformasG_row");
        
    	table.removeAllViews();

        grid.removeView(fg);
        grid.removeView(fg2);

        TextView tv=(TextView) container.findViewWithTag("idconttv");
        
        table.removeView(tv);
 
        }
        catch(Exception e)
        {
        }
}
 
}
