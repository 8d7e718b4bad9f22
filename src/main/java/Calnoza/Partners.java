/*
 * Builds a paged, scrolling table of partner records inside a container view that the caller
 * supplies, using the caller's context rather than this activity's own views. generateGrid clears
 * any earlier table, records the current type and menu caption, then calls getData and attaches
 * the scroll listener. getData requests one page of rows starting at offset vrstice_zacetek,
 * optionally filtered by the search text, through Asyncer. It appends the parsed rows to
 * partnerData and calls addDataToList, which rebuilds the whole table from every row loaded so
 * far. When the user touches the scroll view at its bottom, onBottomReached raises the offset by
 * one page and calls getData again, with loadingPage blocking overlapping requests.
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
import android.view.View.OnTouchListener;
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

public class Partners extends Activity {
	
	  /**
	   * Every header and cell TextView that addDataToList creates is appended here, on every
	   * rebuild.
	   */
	  private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	  /**
	   * Hex colour string passed to Color.parseColor. It is reset from the theme's text colour
	   * resource before each use.
	   */
	  private String textColor = "#000000";
	  private  int autoCompleteSTrows = 0;
	  private int numDocuments = 0;
	  private ArrayList<String>fields =  new ArrayList<String>();
	  private ArrayList<String> partnerCaptions = new ArrayList<String>(); 
	  private ArrayList<String> partnerFields = new ArrayList<String>();
	  /**
	   * One inner list per partner, with each value at the same position as its field name in
	   * partnerFields. The network path appends each new page, so this list grows as pages load.
	   */
	  private ArrayList<ArrayList<String>> partnerData = new  ArrayList<ArrayList<String>>(); 
	  private ArrayList<String> articleIDs = new ArrayList<String>();
	  private ArrayList<String> articleIDsExtended = new ArrayList<String>();
	  private ArrayList<String> articleSuppIDs = new ArrayList<String>();
	  /**
	   * Distinct part_nazi_1 values with <b> tags removed. The list is handed to
	   * MenuGenerator.generateEditMenu.
	   */
	  private ArrayList<String> articleTitles = new ArrayList<String>();
	  private ArrayList<String> articleEANs = new ArrayList<String>();
	  private int numPartners = 0;
	  private String autoCompSearch = "";
	  /**
	   * st1 to st5 are field names looked up with partnerFields.indexOf to pick a row's cells;
	   * st2, st1 and st3 also form the search filter.
	   */
	  private String st1 = "part_sifr";
	  private String st2 = "part_nazi_1";
	  private String st3 = "part_nasl";
	  private String st4 = "part_idddv";
	 
	  private String st5 = "part_ddvz";
	  
	  private String Str_user = "";
	  private String Str_pass = "";
	  private String pe_ = "";
	  private Context con;
	  private ProgressDialog p_dialog;
	  /**
	   * st_vrstic is sent as max and vrstice_zacetek as min. The offset grows by one page per
	   * bottom touch, so it runs 0, 20, 40 and so on.
	   */
	  private int st_vrstic = 20;
	  private int vrstice_zacetek = 0;
	  /**
	   * Set true when a bottom touch starts a page load and false when the response arrives. This
	   * stops repeated touch events from firing extra requests in the meantime.
	   */
	  private boolean loadingPage = false;
		View container;

	  private ArrayList<String> seznamPartnerjev;
		private static final String PREFS_NAME = "app_preferences";

	  private SharedPreferences app_preferences;
	  
	  
	  /**
	   * Only inflates R.layout.content. The grid methods below work on the container and context
	   * passed to generateGrid.
	   */
	  @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.content);
		}
	  
	/**
	 * Entry point that prepares the container and loads the first page; cat and pos are not read.
	 * getData and onBottomReached are wrapped separately, so an exception thrown while starting
	 * the fetch is shown as a toast and the scroll listener is still attached.
	 */
	public void generateGrid(Context con_,View container_,int cat, int pos,String autoCompSearch_){

		con = con_;
		container = container_;
		// Apostrophes become "-" before the text is used in the filter, so a search "O'Neil" is
		// sent as "O-Neil".
		autoCompSearch = autoCompSearch_.replace("'", "-");
		
		TableRow lin = (TableRow)container.findViewById(R.id.documentData);
		lin.setVisibility(View.GONE);
		lin.removeAllViews();
		 LinearLayout fl = (LinearLayout)container.findViewById(R.id.header3);
		 fl.removeAllViews();

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		LinearLayout grid = (LinearLayout)container.findViewById(R.id.header2);
		grid.setLayoutParams(llp);
		
		// Both tagged tables left by an earlier addDataToList are detached from header2 so the new
		// table does not sit beside the old one.
		TableLayout fg2 = (TableLayout)container.findViewWithTag("tableOfProformasG_");
		TableLayout fg4 = (TableLayout)container.findViewWithTag("tableOfProformasG");
		grid.removeView(fg2);
		grid.removeView(fg4);

		new DataContainer(con).saveString("currentType","partnerji");
		
		app_preferences = con.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("trenNazivMeni", "NOV PARTNER");
		// commit writes synchronously, so the caption is already stored when invalidateOptionsMenu
		// causes the menu to be rebuilt.
		editor.commit();
		((Activity) con).invalidateOptionsMenu();
		
		// pridobi seznam partnerjev
		
		try{
			
		getData();
		
		} catch (Exception e) {
			Toast.makeText(con, e.toString(), Toast.LENGTH_LONG).show();
		}
		
		try{
		onBottomReached(container_);
		} catch (Exception e) {
			Toast.makeText(con, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Fetches rows 0 to 20 no matter what the current offset is, and only caches the raw response
	 * under "partnerji" without parsing it. It reads the app_preferences field, so generateGrid or
	 * getData must have set that field first. A response containing "error." shows a connection
	 * toast. The literal "null" hides the loading row and shows the niPodatkov view. Any other
	 * response hides that view.
	 */
	public void getAll(Context con) {
		
		seznamPartnerjev = new ArrayList<String>();
		
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		p_dialog.show();

		new Asyncer() {
			@Override
			public void onPostExecute(String result) {

				p_dialog.dismiss();
				
				if (result.contains("error.")){
					Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					p_dialog.dismiss();
				

			}
				else if (result.equalsIgnoreCase("null")){


					p_dialog.dismiss();
					
					// ni podatkov
					TableRow lin = (TableRow)container.findViewById(R.id.loadingRow);
					lin.setVisibility(View.GONE);
					
					
					cleanUp();
					
					try{
					new MenuGenerator().generateEditMenu(con, container, articleTitles, 0,2,"");
					TextView tv = (TextView)container.findViewById(R.id.niPodatkov);
					tv.setVisibility(View.VISIBLE);
					} catch (Exception e) {}

				}
				else {
					
					cleanUp();

					try{
					new MenuGenerator().generateEditMenu(con, container, articleTitles, 0,2,"");
					TextView tv = (TextView)container.findViewById(R.id.niPodatkov);
					tv.setVisibility(View.GONE);
					} catch (Exception e) {}
					
		    		// shrani v data container
		    		new DataContainer(con).saveString("partnerji",result);

					// zapri progressDialog
					p_dialog.dismiss();
				}
			}
		}.execute(con.getResources().getString(R.string.URLgetData) + 
				"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=db&table=partner&min="+0+"&max="+20);
	}
	
	/**
	 * Builds the page request, runs it asynchronously and parses the result in onPostExecute. Each
	 * call covers the page at the current vrstice_zacetek.
	 */
	public void getData(){

		
		app_preferences = con.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		// pridobi preference
		
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		pe_ = app_preferences.getString("pe", "00");

		
		// Keeps characters 2 and 3 of a value with at least four characters, so "1234" becomes
		// "34"; shorter values are left as they are.
		String minCol = app_preferences.getString("selYear_full", "0");		
		if (minCol.length() >= 4)
			minCol = minCol.substring(2,4);
		
		String pe = app_preferences.getString("pe", "00");
	  	String selWH = app_preferences.getString("selWH","00");
	  	
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));

		
		String poizvedba;

		
		// With no search text, only the paging parameters are sent. Otherwise the filter matches
		// the text anywhere in st2, st1 or st3. The quotes and percent signs are URL-encoded, so a
		// search for "ab" gives filter=part_nazi_1 like %27%25ab%25%27 OR part_sifr like … OR
		// part_nasl like ….
		if (autoCompSearch.equalsIgnoreCase("")) {
		poizvedba = con.getResources().getString(R.string.URLgetData) + 
				"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=db&table=partner&min="+vrstice_zacetek+"&max="+st_vrstic;
		
		}
		else{
			poizvedba = con.getResources().getString(R.string.URLgetData) + 
					"?f=1&licenceID="+app_preferences.getString("licence", "")+"&db_name=db&table=partner&min="+vrstice_zacetek+
					"&max="+st_vrstic+"&filter="+st2+" like "+
					Uri.encode("\'")+
					Uri.encode("%")+Uri.encode(autoCompSearch)+
					Uri.encode("%")+
					Uri.encode("\'")+
					" OR "+st1+" like "+
					Uri.encode("\'")+
					Uri.encode("%")+Uri.encode(autoCompSearch)+
					Uri.encode("%")+
					Uri.encode("\'")+
					" OR "+st3+" like "+
					Uri.encode("\'")+
					Uri.encode("%")+Uri.encode(autoCompSearch)+
					Uri.encode("%")+
					Uri.encode("\'");		
		}
	

		
		new DataContainer(con).saveString("partnerji","");
		
		
		if (new DataContainer(con).getString("partnerji").equalsIgnoreCase("")) {		
		
		// Spaces left in the filter, around "like" and "OR", are turned into %20 when the request
		// is executed.
		new Asyncer() {
				@Override
				public void onPostExecute(String result) {

					// Reset before the result is checked, so a failed or empty response still lets
					// the next bottom touch start another load.
					loadingPage = false;
					p_dialog.dismiss();
					
					if (result.contains("error.")){
						Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
						p_dialog.dismiss();
					

				}
					else if (!result.equalsIgnoreCase("null")){
						
		    		// shrani v data container
		    		new DataContainer(con).saveString("partnerji",result);
		    		
		    		// parsaj naslove stolpcev in vsebino
		    		
		    		partnerCaptions = new Parser().returnCaptionsJSON(result);
		    		partnerFields = new Parser().returnFieldsJSON(result);
		    		// New rows go to the end, so numPartners counts every row from every page
		    		// loaded. addDataToList then redraws all of them, not just the new page.
		    		partnerData.addAll(partnerData.size(),new Parser().returnContentNoFilterJSON(result));
		    		 
		    		numPartners = partnerData.size();
		    		
		    		// gradi seznam nazivov partnerjev
		    		for (int i=0;i<numPartners;i++){
		    			// Each row must contain a part_nazi_1 field; otherwise indexOf returns -1
		    			// and get throws. A name is added only if its tag-stripped form is not
		    			// already in the list.
		    			if (!articleTitles.contains(((String) partnerData.get(i).get(partnerFields.indexOf("part_nazi_1"))).replace("<b>", "").replace("</b>", ""))) {
		    				articleTitles.add(((String) partnerData.get(i).get(partnerFields.indexOf("part_nazi_1"))).replace("<b>", "").replace("</b>", ""));
		    			}
		    		}
		    		
		    		
		    		// genriraj seznam partnerjev v menuju
		    		new MenuGenerator().generateEditMenu(con, container, articleTitles, 3,0,"");
					p_dialog.dismiss();

		    		// sestavi tabelo
		    		
		    		try{
		    			// Failures while building the table are shown as a toast instead of ending
		    			// the callback.
		    			addDataToList();
		    		}
		    		catch (Exception ee){
		    			Toast.makeText(con,ee.toString(), Toast.LENGTH_LONG).show();
		    		}
		    		   		
					}
					else {
						// A "null" response means no rows for this offset. Only the loading row is
						// hidden, and the existing table stays as it is.
						p_dialog.dismiss();
						TableRow lin = (TableRow)container.findViewById(R.id.loadingRow);
						lin.setVisibility(View.GONE);
						
					}
				}
			}.execute(poizvedba.replace(" ", "%20"));
		}
		else{
    		// iz data containerja preberi shranjene partnerje
	    	String result = new DataContainer(con).getString("partnerji");
	    		
    		// This branch replaces partnerData rather than appending to it, and it leaves
    		// articleTitles unchanged.
    		partnerCaptions = new Parser().returnCaptionsJSON(result);
    		partnerFields = new Parser().returnFieldsJSON(result);
    		partnerData = new Parser().returnContentNoFilterJSON(result);
    		 
    		numPartners = partnerData.size();
    		
    		new MenuGenerator().generateEditMenu(con, container, articleTitles, 3,0,"");
    		
			p_dialog.dismiss();
		    
    		try{
    			addDataToList();
    		}
    		catch (Exception ee){
    			
    		}
    		   		
			
		}
		
	}
	
	/**
	 * Installs a touch listener that detects when the scroll view is at the bottom of the header2
	 * table. header2 is cast to TableLayout here and to LinearLayout in generateGrid; both casts
	 * work because TableLayout extends LinearLayout.
	 */
	private void onBottomReached(View container) {
		
		
        final ScrollView sv = (ScrollView)container.findViewById(R.id.contentScrollview);
	    final TableLayout lin = (TableLayout)container.findViewById(R.id.header2);
	   
	    sv.setOnTouchListener(new OnTouchListener() {

      
            @Override
            @SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) {
            	
                // Bottom means an exact match: with a view height of 800 and a table height of
                // 2000, it fires only when scrollY is 1200.
                if (!loadingPage && sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight())
                {
					loadingPage = true;
					// Shows the loading row and colours its text to match the theme before the
					// request is sent.
					final TableRow tr = (TableRow)container.findViewById(R.id.loadingRow);
					tr.setVisibility(View.VISIBLE);

					if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light){
					textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
					}
					else {
						textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
					}
					
					TextView tvLoad = (TextView)container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));
					

                    String currentType = new DataContainer(con).getString("currentType");
                    boolean listOrGrid = new DataContainer(con).getBool("showTable");
                    // pridobi naslednjo stran partnerjev
                    
               
                    ((Activity)con).runOnUiThread(new Runnable() {
                    
	                 public void run() {
	                	  
	                		 // post runs the work after the current touch event. Scrolling to the
	                		 // loading row keeps it visible, and the offset is raised before
	                		 // getData so the request asks for the next page.
	                		 sv.post(new Runnable() 
	                         { 
	                             public void run() 
	                             { 
	                                 sv.scrollTo(0,tr.getTop()); 
	                                 vrstice_zacetek = vrstice_zacetek+st_vrstic;
	                                 getData();
	                             } 
	                         }); 
	                }	
	                });
                }
                // Returning false leaves the touch to the ScrollView, so normal scrolling still
                // works.
                return false;
            }
        });
	}
	
	/**
	 * Rebuilds the whole table from partnerData: a header row, then one clickable row per partner.
	 * The result goes into a new TableLayout tagged "tableOfProformasG", placed inside header2,
	 * which is tagged "tableOfProformasG_". generateGrid and cleanUp find and remove the table
	 * later by these tags.
	 */
	private void addDataToList() {
		
		// Removes any table from an earlier page before the full list is drawn again.
		cleanUp();
		
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light){
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
			}
			else {
				textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
			}
		

		
		// dodaj podatke na grid
	
		TableRow.LayoutParams llp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
    	TableLayout trtmp = (TableLayout)container.findViewById(R.id.header2);

		trtmp.setStretchAllColumns(true);
		trtmp.setTag("tableOfProformasG_");
		
		TableLayout tr = new TableLayout(con);
		tr.setTag("tableOfProformasG");
		tr.setGravity(Gravity.LEFT);
		tr.setStretchAllColumns(true);
		TableLayout.LayoutParams tllp = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1);
		
		
		
		TableRow trHead = new TableRow(con);
		trHead.setLayoutParams(llp);
		trHead.setGravity(Gravity.CENTER);
		trHead.setBackgroundColor(con.getResources().getColor(R.color.row_head));
		
		TextView tv1H = new TextView(con);
		listTextviews.add(tv1H);
		tv1H.setText(Html.fromHtml("<b>šifra</b>"));
		tv1H.setLayoutParams(llp);
		tv1H.setGravity(Gravity.LEFT);
		tv1H.setPadding(20, 10, 10, 10);
		tv1H.setTextColor(Color.parseColor(textColor));	
		
		TextView tv2H = new TextView(con);
		listTextviews.add(tv2H);
		tv2H.setText(Html.fromHtml("<b>naziv</b>"));
		tv2H.setLayoutParams(llp);
		tv2H.setGravity(Gravity.LEFT);
		tv2H.setTextColor(Color.parseColor(textColor))	;
		tv2H.setPadding(10, 10, 10, 10);
		
		TextView tv3H = new TextView(con);
		listTextviews.add(tv3H);	
		tv3H.setText(Html.fromHtml("<b>naslov</b>"));
		tv3H.setLayoutParams(llp);
		tv3H.setGravity(Gravity.LEFT);
		tv3H.setTextColor(Color.parseColor(textColor));		
		tv3H.setPadding(10, 10, 10, 10);
		
		TextView tv4H = new TextView(con);
		listTextviews.add(tv4H);
		tv4H.setText(Html.fromHtml("<b>ID za DDV</b>"));
		tv4H.setLayoutParams(llp);
		tv4H.setGravity(Gravity.CENTER);
		tv4H.setTextColor(Color.parseColor(textColor));
		tv4H.setPadding(10, 10, 10, 10);
		
		
		
		trHead.addView(tv1H);
		trHead.addView(tv2H);
		trHead.addView(tv3H);
		trHead.addView(tv4H);

		
		// The header row's tag ends in -1, and data rows end in their index, so tags run
		// tableOfProformasG_row-1, row0, row1 and so on.
		trHead.setTag("tableOfProformasG_row"+(-1));

		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
		trHead.setBackgroundResource(R.layout.background_header);		
		}
		else {
			trHead.setBackgroundResource(R.layout.background_header_light);
		}
		tr.addView(trHead);

		app_preferences = con.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		String pe = app_preferences.getString("pe", "00");
        
		
		for (int i=0;i<numPartners;i++) {
			
			String PM = Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st5)).toString().trim()).toString();
			String PN = Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st2)).toString().trim()).toString();
			
			final TableRow trN = new TableRow(con);
			trN.setSelected(false);
			trN.setGravity(Gravity.CENTER);
			trN.setTag("tableOfProformasG_row"+i);
			trN.setClickable(true);
			trN.setPadding(10, 0, 10, 0);
			
			trN.setLayoutParams(llp);
						
			// Rows alternate backgrounds by index parity: even rows use background or
			// background_light, odd rows use background_2 or background_2_light, depending on
			// whether the dark theme is active.
			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
			if (i%2==0){
			trN.setBackgroundResource(R.layout.background);				
			} else {
			trN.setBackgroundResource(R.layout.background_2);	
			}
			}
			else {
				
				if (i%2==0){
					trN.setBackgroundResource(R.layout.background_light);				
					} else {
					trN.setBackgroundResource(R.layout.background_2_light);	
					}
				
			}
			
			TextView tv1 = new TextView(con);
			listTextviews.add(tv1);
			tv1.setText(Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st1)).trim()));
			tv1.setPadding(20, 10, 10, 10);
			tv1.setGravity(Gravity.LEFT);
			tv1.setTextColor(Color.parseColor(textColor));	
			
			TextView tv2 = new TextView(con);
			listTextviews.add(tv2);
			tv2.setText(Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st2)).trim()));
			tv2.setGravity(Gravity.LEFT);
			tv2.setTextColor(Color.parseColor(textColor));	
			
			TextView tv3 = new TextView(con);
			listTextviews.add(tv3);
			tv3.setText(Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st3)).trim()));
			tv3.setGravity(Gravity.LEFT);
			tv3.setTextColor(Color.parseColor(textColor));				
			
			TextView tv4 = new TextView(con);
			listTextviews.add(tv4);
			tv4.setText(Html.fromHtml(partnerData.get(i).get(partnerFields.indexOf(st4)).trim()));
			tv4.setGravity(Gravity.CENTER);
			tv4.setTextColor(Color.parseColor(textColor));				
			

			// na zaslonih, manjsih od xlarge, omeji sirino stolpcev
			if ((con.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){

				tv1.setMaxWidth(100);
				tv2.setMaxWidth(100);
				tv3.setMaxWidth(100);

			}

			trN.addView(tv1);
			trN.addView(tv2);
			trN.addView(tv3);
			trN.addView(tv4);
			
			tr.addView(trN);
			
			// Copies the loop index into a final variable for the listener. The click reads
			// partnerData when it happens and passes the row's trimmed st1 value to
			// AddPartner.dodajPartnerja with true.
			final int selArticle = i;
	    	// onclick listener
	    	trN.setOnClickListener(new OnClickListener() {
	    	    @Override
	    	      public void onClick(View v) {
	    	    		
	                       ((Activity)con).runOnUiThread(new Runnable() {
	                           public void run() {

	                        	   AddPartner p = new AddPartner();
	                        	   p.dodajPartnerja(con, true, 
	                        			   ((String) partnerData.get(selArticle).get(partnerFields.indexOf(st1))).trim());
	                                } 
	                                
	                            });
	    	    }
	    	});
	    	
			// The loading row is hidden inside the loop, so when numPartners is 0 its visibility
			// is not changed here.
			TableRow trLoad = (TableRow)container.findViewById(R.id.loadingRow);
			trLoad.setVisibility(View.GONE);

							
		}

		// The finished table is attached only after every row has been added.
		trtmp.addView(tr);

	
		
	}
	
	/**
	 * Passes the selected index, the field list and one partner's values to
	 * ArticlesActivity.getArticles. Both lists are passed twice, and fill is not read.
	 */
	private void addItemDialog(final int selected,boolean fill,final ArrayList<String> partnerFields_,final ArrayList<String> SelPartnerData_) {
		ArticlesActivity article = new ArticlesActivity();
		article.getArticles(con,container,SelPartnerData_,partnerFields_,selected,true,partnerFields_,SelPartnerData_);
		
		
	}
	
	/**
	 * Empties header3 and detaches the tagged tables and the "idconttv" text view. Everything runs
	 * inside one try block, so if an early lookup fails, for example header3 is missing, the
	 * remaining removals are skipped without any message.
	 */
	private void cleanUp() {
		
		// pocisti morebitno staro tabelo
		try{
		 LinearLayout grid = (LinearLayout)container.findViewById(R.id.header2);
		 LinearLayout table = (LinearLayout)container.findViewById(R.id.header3);
		 
		 TableLayout layout = (TableLayout)container.findViewWithTag("tableOfProformasT");
		 TableLayout fg = (TableLayout)container.findViewWithTag("tableOfProformasG_");
		 TableLayout fg2 = (TableLayout)container.findViewWithTag("tableOfProformasG");
		 TableRow row = (TableRow)container.findViewWithTag("tableOfProformasG_row");
		 table.removeAllViews();
		 grid.removeView(fg);
		 grid.removeView(fg2);
		 TextView tv = (TextView)container.findViewWithTag("idconttv");
		 table.removeView(tv);
		 } catch (Exception e) {}
		
	}
	
}
