/*
 * Shows a paged, searchable table of buyers loaded from a web service inside a shared container
 * view. generateGrid stores the context and root view, clears leftover layouts, records the
 * current type and menu label, then calls getData and installs a scroll-touch listener. getData
 * builds the query URL for the current page, with an optional LIKE filter, and runs it through
 * Asyncer. The result handler appends the parsed JSON rows to buyerData, collects distinct names
 * for the menu, and has addDataToList rebuild the whole table from every row held. When a touch
 * finds the view scrolled to the bottom, the offset advances by one page and getData runs again;
 * the loading flag blocks overlapping requests.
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
 * The grid methods work on the context and view passed to generateGrid, not on the layout this
 * activity sets in onCreate.
 */
public class Buyers extends Activity
{
	private Context con;
	private ProgressDialog p_dialog;
	View container;

	private SharedPreferences app_preferences;
	private static final String PREFS_NAME = "app_preferences";
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	private String textColor = "#000000";	
	private int autoCompleteSTrows = 0, numDocuments = 0;
	
	private ArrayList<String> fields = new ArrayList<String>();
		
	private String Str_user, Str_pass, peCode;
	
	private ArrayList<String> buyerCaptions = new ArrayList<String>();
	private ArrayList<String> buyerFields = new ArrayList<String>();
	/**
	 * One list of column values per buyer, ordered like buyerFields; the request path appends each
	 * page, so it holds every row fetched since the object was created.
	 */
	private ArrayList<ArrayList<String>> buyerData = new ArrayList<ArrayList<String>>();
	// article
	private ArrayList<String> articleIDs = new ArrayList<String>();
	private ArrayList<String> articleIDsExtended = new ArrayList<String>();
	private ArrayList<String> articleSuppIDs = new ArrayList<String>();
	/**
	 * Distinct buyer names with bold tags stripped, handed to the menu generator.
	 */
	private ArrayList<String> articleTitles = new ArrayList<String>();
	private ArrayList<String> articleEANs = new ArrayList<String>();
	
	private int numBuyers = 0;
	private String autoCompSearch = "";
	/**
	 * Column names looked up in buyerFields to pick each cell; a name absent from the response
	 * gives index -1, and the get call then throws.
	 */
	private String nameKey = "kupci_ime";
	private String taxNumberKey = "kupci_davcna";
	private String phoneKey = "kupci_telefon";
	private String addressKey = "kupci_nasl";
	private String postalCodeKey = "kupci_ptts";
	
	/**
	 * min grows by st_vrstic on each bottom reach while max stays at st_vrstic, so max acts as the
	 * page size: after two bottom reaches the request sends min=40&max=20.
	 */
	private int st_vrstic = 20, vrstice_zacetek = 0;
	/**
	 * True from the moment a bottom reach triggers a request until onPostExecute runs, so touches
	 * in between start nothing.
	 */
	private boolean loading = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
	}
	
	public void generateGrid(Context con_, View container_, int cat, int pos, String autoCompSearch_) 
	{
		con = con_;
		container = container_;
		autoCompSearch = autoCompSearch_;
		
		TableRow lin = (TableRow) container.findViewById(R.id.documentData);
		lin.setVisibility(View.GONE);
		lin.removeAllViews();
		
		LinearLayout fl = (LinearLayout) container.findViewById(R.id.header3);
		fl.removeAllViews();
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams
	    		(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2);
		grid.setLayoutParams(llp);
		
		TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG_");
		TableLayout fg4 = (TableLayout) container.findViewWithTag("tableOfProformasG");
		grid.removeView(fg2);
		grid.removeView(fg4);
		// Records buyers as the current content type and sets the options menu label before any
		// data arrives.
		new DataContainer(con).saveString("currentType", "kupci"); 
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("trenNazivMeni", "NOV KUPEC");
	    editor.commit();
		((Activity) con).invalidateOptionsMenu();
	    	
		try
		{
			// getData fetches the first page; the listener attached afterwards triggers every
			// later page.
			getData();
			onBottomReached(container_);
		}
		catch (Exception e) {}
	}

	private void onBottomReached(final View container)
	{
		final ScrollView sv = (ScrollView) container.findViewById(R.id.contentScrollview);
	    final TableLayout lin = (TableLayout) container.findViewById(R.id.header2);
				
		
		sv.setOnTouchListener(new View.OnTouchListener() 
		{	
			@Override
			@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) 
			{
				// The bottom test needs an exact match: scroll offset plus visible height must
				// equal the table's measured height, e.g. 800 + 600 == 1400.
				if (!loading && sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight())
				{
					loading = true;
					final TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
					tr.setVisibility(View.VISIBLE);
					// Light theme gets dark text; any other theme gets light text.
					if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
						textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
					else 
						textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
					TextView tvLoad = (TextView) container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));   
					new DataContainer(con).getString("currentType");
					new DataContainer(con).getBool("showTable");
					((Activity) con).runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							// The posted task runs after the current touch event is handled; it
							// scrolls to the loading row, then advances the offset and fetches the
							// next page.
							sv.post(new Runnable() {
						        @Override
						        public void run() 
						        {
						            sv.scrollTo(0, (tr).getTop());
						            vrstice_zacetek+=st_vrstic;
						            getData();
						        }
						    });
						}
					});
				}
				// Returning false leaves the touch to the ScrollView, so normal scrolling
				// continues.
				return false;
			}
		});
	}
		
	public void getData()
	{
		// Credentials and unit code are re-read on each call; only the licence value goes into the
		// URL.
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		peCode = app_preferences.getString("pe", "00");
			
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		p_dialog.show();			
		
		String poizvedba = "";
		
		
		// Without search text the plain page is requested. Otherwise the filter matches the text
		// anywhere in the code, name or tax number column, each wrapped in quoted % wildcards that
		// are URL-encoded piece by piece. For "ab" it reads kupci_sifr like '%ab%' OR kupci_ime
		// like '%ab%' OR kupci_davcna like '%ab%'.
		if (autoCompSearch.equalsIgnoreCase(""))
			poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=kupci&min=" + vrstice_zacetek + "&max=" + this.st_vrstic;
	    else
	    {
	    	// narekovaji se podvojijo, da iskalni niz ne more zapreti SQL literala
	    	String searchTerm = autoCompSearch.replace("'", "''");
	    	poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=kupci&min=" + vrstice_zacetek + "&max=" + this.st_vrstic + "&filter=kupci_sifr like " +
	    			Uri.encode("'") + Uri.encode("%") + Uri.encode(searchTerm) + Uri.encode("%") +  Uri.encode("'") + " OR kupci_ime like " +
	    			Uri.encode("'") + Uri.encode("%") + Uri.encode(searchTerm) + Uri.encode("%") +  Uri.encode("'") + " OR kupci_davcna like " + 
	    			Uri.encode("'") + Uri.encode("%") + Uri.encode(searchTerm) + Uri.encode("%") + Uri.encode("'");
	    }
				
		// Clears the cached response; a successful request below stores the new page text back
		// under the same key.
		new DataContainer(con).saveString("kupci", "");
		if (new DataContainer(con).getString("kupci").equalsIgnoreCase("")) 
		{
			new Asyncer() 
			{
				@Override
				public void onPostExecute(String result) 
				{			
					p_dialog.dismiss();
					loading = false;
					// A response containing "error." counts as a connection failure; the literal
					// text null means the page returned no rows.
					if (result.contains("error."))
					{
						 Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
						 p_dialog.dismiss();
					}
					else if (!result.equalsIgnoreCase("null"))
					{
						cleanUp();
						try
						{		
				    		new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 2, "");
				    		((TextView) container.findViewById(R.id.niPodatkov)).setVisibility(View.GONE);
			    		} catch (Exception e) {}
						
						new DataContainer(con).saveString("kupci", result);	
						// pridobivanje polj, naslovov in vrednosti iz JSONa...
						buyerCaptions = new Parser().returnCaptionsJSON(result);
						buyerFields = new Parser().returnFieldsJSON(result);
						// Appends this page after the rows already held, so numBuyers counts every
						// row fetched so far, not just the latest page.
						buyerData.addAll(buyerData.size(), new Parser().returnContentNoFilterJSON(result));
						numBuyers = buyerData.size();
						
						// Each name is added once; bold tags are stripped before comparing, so the
						// bold and plain forms of a name count as one.
						for (int i = 0; i< numBuyers; i++)
							if (!articleTitles.contains(buyerData.get(i).get(buyerFields.indexOf("kupci_ime")).replace("<b>", "").replace("</b>", "")))
								articleTitles.add(buyerData.get(i).get(buyerFields.indexOf("kupci_ime")).replace("<b>", "").replace("</b>", ""));
					
						// generiranje menija z vsebino artiklov
						new MenuGenerator().generateEditMenu(con, container, articleTitles, 3, 0, "");
						p_dialog.dismiss();
						try
						{
							// A failure while building the table is shown in a toast with the
							// exception text.
							addDataToList();	
						}
						catch (Exception ee)
						{
							Toast.makeText(con, ee.toString(), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						p_dialog.dismiss();
						((TableRow) container.findViewById(R.id.loadingRow)).setVisibility(View.GONE);
						cleanUp();
						try
						{
							new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 2, "");
							((TextView) container.findViewById(R.id.niPodatkov)).setVisibility(View.VISIBLE);
			    		} catch (Exception e) {}
					}
				}
			}.execute(poizvedba.replace(" ", "%20"));
		}
		else
		{
			// This path replaces buyerData with the cached rows instead of appending to it.
			String result = new DataContainer(con).getString("kupci");
			// pridobivanje polj, naslovov in vrednosti iz JSONa...
			buyerCaptions = new Parser().returnCaptionsJSON(result);
			buyerFields = new Parser().returnFieldsJSON(result);
			buyerData = new Parser().returnContentNoFilterJSON(result);
			numBuyers = buyerData.size();
	
			// generiranje menija z vsebino artiklov
			new MenuGenerator().generateEditMenu(con, container, articleTitles, 3, 0, "");
			p_dialog.dismiss();
			loading = false;
			try
			{
				addDataToList();	
			}
			catch (Exception ee)
			{
			}
		}
	}
	
   /**
    * Rebuilds the table from scratch. cleanUp drops earlier tables; then a header row and one row
    * per held buyer go into a new TableLayout tagged tableOfProformasG, which is added to header2
    * at the end. header2 itself is tagged tableOfProformasG_, so later cleanups find both by tag.
    */
   private void addDataToList()
   {
    	cleanUp();
    	
    	if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
		else 
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));    		
		
		// One parameter object is shared by the header row and its cells and by every data row.
		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				
		TableLayout trtmp = (TableLayout) container.findViewById(R.id.header2);
		trtmp.setStretchAllColumns(true);
		trtmp.setTag("tableOfProformasG_");
		TableLayout tr = new TableLayout(con);
		tr.setTag("tableOfProformasG");
		tr.setGravity(Gravity.LEFT);		
		
		tr.setStretchAllColumns(true);
	    new TableLayout.LayoutParams
	    		(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1); 
		
		TableRow trHead = new TableRow(con);
		trHead.setLayoutParams(llp); 
		trHead.setGravity(Gravity.CENTER);
		trHead.setBackgroundColor(con.getResources().getColor(R.color.row_head));
		
		TextView tv1H = new TextView(con);	
		listTextviews.add(tv1H);
		tv1H.setText(Html.fromHtml("<b>ime in priimek</b>"));
		tv1H.setLayoutParams(llp); 
		tv1H.setGravity(Gravity.LEFT);
		tv1H.setPadding(20, 10, 10, 10);
		tv1H.setTextColor(Color.parseColor(textColor));
		
		TextView tv2H = new TextView(con);
		listTextviews.add(tv2H);
		tv2H.setText(Html.fromHtml("<b>Davčna številka</b>"));
		tv2H.setLayoutParams(llp); 
		tv2H.setGravity(Gravity.LEFT);
		tv2H.setTextColor(Color.parseColor(textColor));
		tv2H.setPadding(10, 10, 10, 10);
		
		TextView tv3H = new TextView(con);
		listTextviews.add(tv3H);
		tv3H.setText(Html.fromHtml("<b>Telefon</b>"));
		tv3H.setLayoutParams(llp); 
		tv3H.setGravity(Gravity.LEFT);
		tv3H.setTextColor(Color.parseColor(textColor));
		tv3H.setPadding(10, 10, 10, 10);
		
		TextView tv4H = new TextView(con);
		listTextviews.add(tv4H);
		tv4H.setText(Html.fromHtml("<b>naslov</b>"));
		tv4H.setLayoutParams(llp); 
		tv4H.setGravity(Gravity.CENTER);
		tv4H.setTextColor(Color.parseColor(textColor));
		tv4H.setPadding(10, 10, 10, 10);
		
		trHead.addView(tv1H);
		trHead.addView(tv2H);
		trHead.addView(tv3H);
		trHead.addView(tv4H);
		// The header tag ends in -1, so it never equals a data row tag such as
		// tableOfProformasG_row0.
		trHead.setTag("tableOfProformasG_row-"+1);
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
			trHead.setBackgroundResource(R.layout.background_header);
		else 
			trHead.setBackgroundResource(R.layout.background_header_light);
	
		tr.addView(trHead);
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		app_preferences.getString("pe", "00");

		for (int i = 0; i < numBuyers; i++)
		{			
			Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(postalCodeKey)).toString().trim()).toString();
			Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(taxNumberKey)).toString().trim()).toString();
			TableRow trN = new TableRow(con);
			
			trN.setSelected(false);			
			trN.setGravity(Gravity.CENTER);
			trN.setTag("tableOfProformasG_row" + i);
			trN.setClickable(true);
			trN.setPadding(10, 0, 10, 0);
			trN.setLayoutParams(llp);
			
			// Rows alternate between two backgrounds per theme: even indexes use the first, odd
			// indexes the second.
			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark)
				if (i%2 == 0)
					trN.setBackgroundResource(R.layout.background);
				else
					trN.setBackgroundResource(R.layout.background_2);
			else if (i%2 == 0)
				trN.setBackgroundResource(R.layout.background_light);
			else
				trN.setBackgroundResource(R.layout.background_2_light);
				
			TextView tv1 = new TextView(con);
			listTextviews.add(tv1);
			tv1.setText(Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(nameKey)).trim()));
			tv1.setPadding(20, 10, 10, 10);
			tv1.setGravity(Gravity.LEFT);
			tv1.setTextColor(Color.parseColor(textColor));
			
			TextView tv2 = new TextView(con);
			listTextviews.add(tv2);
			tv2.setText(Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(taxNumberKey)).trim()));
			tv2.setGravity(Gravity.LEFT);
			tv2.setTextColor(Color.parseColor(textColor));

			TextView tv3 = new TextView(con);
			listTextviews.add(tv3);
			tv3.setText(Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(phoneKey)).trim()));
			tv3.setGravity(Gravity.LEFT);
			tv3.setTextColor(Color.parseColor(textColor));

			TextView tv4 = new TextView(con);
			listTextviews.add(tv4);
			tv4.setText(Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(addressKey)).trim()));
			tv4.setGravity(Gravity.CENTER);
			tv4.setTextColor(Color.parseColor(textColor));
			
			// resize za tablete....
			if ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				    != Configuration.SCREENLAYOUT_SIZE_XLARGE)
		    {
		           tv1.setMaxWidth(100);
		           tv2.setMaxWidth(100);
		           tv3.setMaxWidth(100);
		    }
			
			trN.addView(tv1);
			trN.addView(tv2);
			trN.addView(tv3);
			trN.addView(tv4);
				
			tr.addView(trN);
		
			trN.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				}
			});

			// The loading row is hidden inside the loop, so it stays visible when no buyers are
			// held.
			TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
			trLoad.setVisibility(View.GONE);
		}
		
		trtmp.addView(tr);
    }
    
	/**
	 * Passes the selected index, the partner fields and the partner data to
	 * ArticlesActivity.getArticles, each list twice, with the flag set to true.
	 */
	private void addItemDialog(int selected, boolean fill, ArrayList<String> partnerFields_, ArrayList<String> SelPartnerData_)
	{
		ArticlesActivity article = new ArticlesActivity();
		article.getArticles(con, container, SelPartnerData_, partnerFields_, selected, true, partnerFields_, SelPartnerData_);
	}
	
	/**
	 * Empties header3 and removes both tagged tables from header2. Any exception, such as one from
	 * a missing view, is swallowed, so callers can run it at any point.
	 */
	private void cleanUp()
	{
		 try
    	 {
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
    	 } catch (Exception e) {}
	}
}
