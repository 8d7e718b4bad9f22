/*
 * Shows a paged, searchable table of articles fetched from a remote data service, inside a
 * container view supplied by another screen. generateGrid stores the context and container, resets
 * the layout and calls getData, which builds a request URL from the stored licence, the current
 * row offset and an optional search text. Each response is parsed and appended to articleData and
 * its parallel lists, then addDataToList rebuilds the whole table from everything loaded so far. A
 * touch listener on the scroll view raises the offset by one page and calls getData again when the
 * bottom is reached. Tapping a row hands that row to ArticlesActivity; getAll and getArticlesByID
 * only store raw responses and read the container field that generateGrid set.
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
import android.view.KeyEvent;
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
 * Used as a helper object: its methods work on the context and container passed to generateGrid,
 * not on the view set in onCreate.
 */
public class AllArticlesList extends Activity {

	private static final String PREFS_NAME = "app_preferences";

	private Context con;
	private ProgressDialog p_dialog;
	private SharedPreferences app_preferences;
	/**
	 * Collects every header and cell TextView made by addDataToList; it is only appended to, so it
	 * grows with each rebuild of the table.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	private String textColor = "#000000";
	private int autoCompleteSTrows = 0, numDocuments = 0;
	/**
	 * articleFields holds the column keys of the latest response; each inner list of articleData
	 * is one row whose values line up with it by index.
	 */
	private ArrayList<String> fields = new ArrayList<String>(), articleCaptions = new ArrayList<String>(), articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	/**
	 * articleIDs, articleIDsExtended, articleSuppIDs and articleEANs get one entry per row of
	 * articleData, in the same order; articleTitles skips names already present when a page is
	 * added, so it can be shorter.
	 */
	private ArrayList<String> articleIDs = new ArrayList<String>(), articleIDsExtended = new ArrayList<String>(), articleSuppIDs = new ArrayList<String>(), articleTitles = new ArrayList<String>(), articleEANs = new ArrayList<String>();
	View container;
	private int numArticles = 0;
	private String autoCompSearch = "";
	/**
	 * st_vrstic is the page size sent as max and vrstice_zacetek the offset sent as min; the
	 * offset grows by 20 per page, so the requests go min=0&max=20, then min=20&max=20, then
	 * min=40&max=20.
	 */
	private int st_vrstic = 20, vrstice_zacetek = 0;
	/**
	 * Set when a bottom-of-list load starts and cleared in getData's response handler, so further
	 * touches at the bottom do not queue a second request for the same page.
	 */
	private boolean loadingNext = false;
	/**
	 * st1 to st4 choose the four columns shown in each row, in display order: code, name, EAN and
	 * the price column.
	 */
	private String st1 = "arti_sifr", st2 = "arti_nazi", st3 = "arti_ean", st4 = "arti_mpc1", st5 = "arti_pe";
	private String Str_user = "", Str_pass = "", pe_ = "";

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);

	}

	/**
	 * Must run before getData, getAll or getArticlesByID, because it sets con and container, which
	 * their handlers use. cat and pos are not read; any exception from loading or from attaching
	 * the scroll listener is swallowed.
	 */
	public void generateGrid(Context con_, View container_, int cat, int pos, String autoCompSearch_){

		con = con_;
		container = container_;

		autoCompSearch = autoCompSearch_;

		// Hides and empties the document row and header3, and removes tables left by an earlier
		// build, so that only the article table is shown.
		TableRow lin = (TableRow) container.findViewById(R.id.documentData);
		lin.setVisibility(LinearLayout.GONE);
		lin.removeAllViews();

		LinearLayout fl = (LinearLayout) container.findViewById(R.id.header3);
		fl.removeAllViews();
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2);
		grid.setLayoutParams(llp);

		TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG_");
		TableLayout fg4 = (TableLayout) container.findViewWithTag("tableOfProformasG");
		grid.removeView(fg2);
		grid.removeView(fg4);

		// Records the screen type in DataContainer and the menu title in the preferences; commit
		// writes the preference before the options menu is invalidated.
		new DataContainer(con).saveString("currentType", "ArticleList");

		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();        
		editor.putString("trenNazivMeni", "NOV ARTIKEL");
		editor.commit();

		((Activity) con).invalidateOptionsMenu();

		try{
			getData();  

			onBottomReached(container_);
		} catch (Exception e){

		}
	}
	
	
	
	
	/**
	 * Requests every article row in one call, from min 0 to Integer.MAX_VALUE, and stores the raw
	 * response under "artikli" without building the table; the edit menu is rebuilt from the
	 * titles already in articleTitles.
	 */
	public void getAll(Context con){
		 


		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		p_dialog.show();

		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		
		
		new Asyncer() {

			@Override
			public void onPostExecute(String result) {	

				p_dialog.dismiss();


				// An "error." marker in the response shows the no-connection toast; duration 1 is
				// Toast.LENGTH_LONG.
				if(result.contains("error.")){
					Toast toast1 = Toast.makeText(con, con.getResources().getString(R.string.niPovezave), 1);
					toast1.show();
					
					p_dialog.dismiss();

				} else if (result.equalsIgnoreCase("null")){
					p_dialog.dismiss();
					TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
					trLoad.setVisibility(View.GONE);  
					cleanUp();


					try{
						MenuGenerator menuGen = new MenuGenerator();
						menuGen.generateEditMenu(con, container, articleTitles, 0, 2, "");
						
						TextView niPod = (TextView) container.findViewById(R.id.niPodatkov);
						niPod.setVisibility(View.VISIBLE);

					} catch (Exception e){

					}

				} else {
					// For a non-empty result, the no-data label is hidden before the raw text is
					// stored.
					cleanUp();
					try{
						MenuGenerator menuGen = new MenuGenerator();
						menuGen.generateEditMenu(con, container, articleTitles, 0, 2, "");
						
						TextView niPod = (TextView) container.findViewById(R.id.niPodatkov);
						niPod.setVisibility(View.GONE);

					} catch (Exception e){

					}
					
					new DataContainer(con).saveString("artikli", result);
					p_dialog.dismiss();
				}
			}

		}.execute(new String[]{con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=artikli&min=" + 0 + "&max=" + Integer.MAX_VALUE});
	
	}
	
	
	/**
	 * Same flow as getAll, but sends phrase as the filter with a maximum of 20 rows, and only
	 * stores the response or hides the loading row.
	 */
	public void getArticlesByID(Context con, String phrase){

		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		p_dialog.show();

		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		
		
		new Asyncer() {

			@Override
			public void onPostExecute(String result) {	

				p_dialog.dismiss();


				if(result.contains("error.")){
					Toast toast1 = Toast.makeText(con, con.getResources().getString(R.string.niPovezave), 1);
					toast1.show();
					
					p_dialog.dismiss();

				} else if (result.equalsIgnoreCase("null")){
					p_dialog.dismiss();
					TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
					trLoad.setVisibility(View.GONE);
					
				} else {
					
					new DataContainer(con).saveString("artikli", result);
					p_dialog.dismiss();
				}
			}

		}.execute(new String[]{con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=artikli&filter=" + phrase + "&min=" + 0 + "&max=" + 20});
		
	}

	/**
	 * Builds the request for the current page, showing a progress dialog until the response
	 * arrives. Rows from the response are added to the lists already loaded, not put in their
	 * place, so paging through the list builds up the full result.
	 */
	public void getData(){



		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		pe_ = app_preferences.getString("pe", "00");

		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		p_dialog.show();

		String poizvedba;

		// With no search text only the offset and page size are sent; otherwise a filter matches
		// the text anywhere in name, code or EAN. Decoded, one condition for the text ab reads
		// arti_nazi like '%ab%'.
		if(autoCompSearch.equalsIgnoreCase("")){
			poizvedba = con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=artikli&min=" + vrstice_zacetek + "&max=" + st_vrstic;
		} else {
			// quotes in the search text are doubled so they stay inside the SQL string literal
			String searchTerm = autoCompSearch.replace("'", "''");
			poizvedba = con.getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=artikli" + "&min=" + vrstice_zacetek + "&max=" + st_vrstic + "&" + "filter=arti_nazi like " + Uri.encode("'") + Uri.encode("%") + Uri.encode(searchTerm) + Uri.encode("%") + Uri.encode("'") + " OR arti_sifr like " +  Uri.encode("'") + Uri.encode("%") + Uri.encode(searchTerm) + Uri.encode("%") + Uri.encode("'") + " OR arti_ean like " +  Uri.encode("'")  + Uri.encode("%") + Uri.encode(searchTerm) + Uri.encode("%") + Uri.encode("'");

		}

		new DataContainer(con).saveString("artikli", "");

		if(!new DataContainer(con).getString("artikli").equalsIgnoreCase("")){

			String result = new DataContainer(con).getString("artikli");

			articleCaptions = new Parser().returnCaptions(result);
			articleFields = new Parser().returnFields(result);
			articleData = new Parser().returnContentNoFilter(result);

			numArticles = articleData.size();

			for(int i = 0; i < numArticles; i++){

				articleIDs.add((articleData.get(i).get(articleFields.indexOf("arti_sifr"))).replace("<b>", "").replace("</b>",""));
				articleIDsExtended.add((articleData.get(i).get(articleFields.indexOf("arti_sifr"))).replace("<b>", "").replace("</b>","") + " " + (articleData.get(i).get(articleFields.indexOf("arti_nazi"))).replace("<b>", "").replace("</b>","") + " " + (articleData.get(i).get(articleFields.indexOf("arti_brut"))).replace("</b>",""));
				articleSuppIDs.add((articleData.get(i).get(articleFields.indexOf("arti_sifrd"))).replace("<b>", "").replace("</b>",""));

				articleTitles.add((articleData.get(i).get(articleFields.indexOf("arti_nazi"))).replace("<b>", "").replace("</b>",""));
				articleEANs.add((articleData.get(i).get(articleFields.indexOf("arti_ean"))).replace("<b>", "").replace("</b>",""));

			}

			MenuGenerator menuGen = new MenuGenerator();
			menuGen.generateEditMenu(con, container, articleTitles, 3, 0, "");

			p_dialog.dismiss();
			addDataToList();

		} else {
			String web_url = poizvedba;

			// The filter contains plain spaces between the encoded parts; they become %20 here,
			// before the URL is requested.
			web_url = web_url.replace(" ", "%20");

			new Asyncer() {

				@Override
				public void onPostExecute(String result) {	

					p_dialog.dismiss();


					// Cleared before the result is checked, so a failed or empty page still lets
					// the next bottom-of-list touch try again.
					loadingNext = false;
					if(result.contains("error.")){
						Toast toast1 = Toast.makeText(con, con.getResources().getString(R.string.niPovezave), 1);
						toast1.show();
						
						p_dialog.dismiss();

					} else if (result.equalsIgnoreCase("null")){
						p_dialog.dismiss();
						TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
						trLoad.setVisibility(View.GONE);

					} else {
						new DataContainer(con).saveString("artikli", result);
						// Captions and column keys are replaced with those of the latest page; the
						// column indexes below rely on every page having the same column order.
						articleCaptions = new Parser().returnCaptionsJSON(result);
						articleFields = new Parser().returnFieldsJSON(result);

						// Only the rows appended by this response are copied into the parallel
						// lists. With 20 rows already loaded and 20 new ones, the loop runs for i
						// from 20 to 39.
						int firstNew = articleData.size();
						articleData.addAll(articleData.size(), new Parser().returnContentNoFilterJSON(result));

						numArticles = articleData.size();	

						for(int i = firstNew; i < numArticles; i++){

							articleIDs.add((articleData.get(i).get(articleFields.indexOf("arti_sifr"))).replace("<b>", "").replace("</b>",""));
							articleIDsExtended.add((articleData.get(i).get(articleFields.indexOf("arti_sifr"))).replace("<b>", "").replace("</b>","") + " " + (articleData.get(i).get(articleFields.indexOf("arti_nazi"))).replace("<b>", "").replace("</b>","") + " " + (articleData.get(i).get(articleFields.indexOf("arti_brut"))).replace("</b>",""));
							articleSuppIDs.add((articleData.get(i).get(articleFields.indexOf("arti_sifrd"))).replace("<b>", "").replace("</b>",""));
							
							// A name is added to articleTitles only if it is not already there, so
							// two articles with the same name give one entry for the edit menu.
							if(!articleTitles.contains((articleData.get(i).get(articleFields.indexOf("arti_nazi"))).replace("<b>", "").replace("</b>",""))){
								
								articleTitles.add((articleData.get(i).get(articleFields.indexOf("arti_nazi"))).replace("<b>", "").replace("</b>",""));
								
							}
							
							articleEANs.add((articleData.get(i).get(articleFields.indexOf("arti_ean"))).replace("<b>", "").replace("</b>",""));

						}

						MenuGenerator menuGen = new MenuGenerator();
						menuGen.generateEditMenu(con, container, articleTitles, 3, 0, "");


						p_dialog.dismiss();

						// Rebuilds the whole table from all rows loaded so far, not just the new
						// page.
						addDataToList();

					}
				}

			}.execute(new String[]{web_url});


		} 

	}

	// loads the next page of articles when the list is scrolled to the bottom
	private void onBottomReached(final View container) {



		// The bottom test compares the scroll position with the measured height of header2, which
		// holds the article table.
		final ScrollView sv = (ScrollView)container.findViewById(R.id.contentScrollview);
		final TableLayout lin = (TableLayout)container.findViewById(R.id.header2);

		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("NewApi") 
			public boolean onTouch(View v, MotionEvent event) {

				// This only fires at an exact match. For example, with scrollY 1200 and a view
				// height of 800, it fires when header2 measures exactly 2000.
				if(!loadingNext && sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight()){
					loadingNext = true;

					final TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
					tr.setVisibility(View.VISIBLE);  


					// Colour resources are read as strings so they can go through
					// Color.parseColor; the dark text colour goes with the light theme.
					if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light){
						textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));

					} else {
						textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
					}

					TextView tvLoad = (TextView) container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));

					String currentType = new DataContainer(con).getString("currentType");
					boolean showTable = new DataContainer(con).getBool("showTable");

					((Activity) con).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Posted so the scroll view first jumps to the now visible loading
							// row; the offset then moves forward one page before the next page is
							// requested.
							sv.post(new Runnable() {                   
								@Override
								public void run() {
									sv.scrollTo(0, tr.getTop());

									vrstice_zacetek += st_vrstic;




									getData();


								}
							});

						}
					});
				}

				// Returning false leaves the touch to the ScrollView, so normal scrolling keeps
				// working.
				return false;
			}

		});



	}

	/**
	 * Clears the old tables and builds a new one: a header row followed by one clickable row for
	 * each entry in articleData, from index 0 to numArticles.
	 */
	private void addDataToList(){

		cleanUp();



		if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light){
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));

		} else {
			textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
		}




		TableRow.LayoutParams llp = new TableRow.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);




		// header2 gets the tag "tableOfProformasG_" and the new inner table gets
		// "tableOfProformasG"; generateGrid and cleanUp find them by these tags to remove them
		// before the next build.
		TableLayout trtmp  = (TableLayout)container.findViewById(R.id.header2);
		trtmp.setStretchAllColumns(true);
		trtmp.setTag("tableOfProformasG_");

		TableLayout tr  = new TableLayout(con);
		tr.setTag("tableOfProformasG");

		tr.setGravity(Gravity.LEFT);

		tr.setStretchAllColumns(true);

		TableLayout.LayoutParams tllp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);







		TableRow trHead = new TableRow(con);    
		trHead.setLayoutParams(llp);

		trHead.setGravity(Gravity.CENTER);

		trHead.setBackgroundColor(con.getResources().getColor(R.color.row_head));




		TextView tv1H = new TextView(con);   

		listTextviews.add(tv1H);

		tv1H.setText(Html.fromHtml("<b>" + "šifra" + "</b>"));
		tv1H.setLayoutParams(llp);
		tv1H.setGravity(Gravity.LEFT);

		tv1H.setPadding(20, 10, 10, 10);
		tv1H.setTextColor(Color.parseColor(textColor));

		TextView tv2H = new TextView(con);

		listTextviews.add(tv2H);

		tv2H.setText(Html.fromHtml("<b>" + "naziv" + "</b>"));
		tv2H.setLayoutParams(llp);
		tv2H.setGravity(Gravity.LEFT);
		tv2H.setTextColor(Color.parseColor(textColor));
		tv2H.setPadding(10, 10, 10, 10);


		TextView tv3H = new TextView(con); 

		listTextviews.add(tv3H);

		tv3H.setText(Html.fromHtml("<b>" + "EAN" + "</b>"));	
		tv3H.setLayoutParams(llp);
		tv3H.setGravity(Gravity.LEFT);
		tv3H.setTextColor(Color.parseColor(textColor));
		tv3H.setPadding(10, 10, 10, 10);

		TextView tv4H = new TextView(con); 

		listTextviews.add(tv4H);

		tv4H.setText(Html.fromHtml("<b>" + "cena artikla" + "</b>"));	
		tv4H.setLayoutParams(llp);
		tv4H.setGravity(Gravity.CENTER  );
		tv4H.setTextColor(Color.parseColor(textColor));
		tv4H.setPadding(10, 10, 10, 10);

		trHead.addView(tv1H);
		trHead.addView(tv2H);
		trHead.addView(tv3H);
		trHead.addView(tv4H);
		// The header row is tagged with index -1, so its tag never matches a data row, which use
		// indexes from 0 up.
		trHead.setTag("tableOfProformasG_row" + -1);


		// Only the dark theme gets the dark header background; any other theme id gets the light
		// one.
		if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark){		

			trHead.setBackgroundResource(R.layout.background_header);	



		} else {
			trHead.setBackgroundResource(R.layout.background_header_light);	
		}



		tr.addView(trHead);


		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		final String pe_ = app_preferences.getString("pe", "00");

		for(int i = 0; i < numArticles; i++) { 

			// These locals are not used below; the cells are filled directly from the st1 to st4
			// columns.
			String arti_pe = Html.fromHtml(articleData.get(i).get(articleFields.indexOf(st5)).toString().trim()).toString();
			String arti_nazi = Html.fromHtml(articleData.get(i).get(articleFields.indexOf(st2)).toString().trim()).toString();

			TableRow trN = new TableRow(con);   




			trN.setSelected(false);

			trN.setGravity(Gravity.CENTER);

			// Each row's tag carries its index in articleData.
			trN.setTag("tableOfProformasG_row" + i);

			trN.setClickable(true);
			trN.setPadding(10, 0, 10, 0);

			trN.setLayoutParams(llp);

			if(new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark){
				// Even and odd rows get different backgrounds to give a striped table, with a
				// separate pair for the dark theme.
				if(i % 2 == 0){
					trN.setBackgroundResource(R.layout.background);
				} else {
					trN.setBackgroundResource(R.layout.background_2);
				}	
			} else {
				if(i % 2 == 0){
					trN.setBackgroundResource(R.layout.background_light);

				} else {
					trN.setBackgroundResource(R.layout.background_2_light);
				}	
			}




			TextView tv1 = new TextView(con); 
			listTextviews.add(tv1);


			// Cell text is read as HTML, so markup such as the bold tags in the data is rendered
			// instead of shown.
			tv1.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf(st1)).trim()));			

			tv1.setPadding(20, 10, 10, 10);
			tv1.setGravity(Gravity.LEFT);
			tv1.setTextColor(Color.parseColor(textColor));

			TextView tv2 = new TextView(con);
			listTextviews.add(tv2);

			tv2.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf(st2)).trim()));			
			tv2.setGravity(Gravity.LEFT);
			tv2.setTextColor(Color.parseColor(textColor));

			TextView tv3 = new TextView(con); 
			listTextviews.add(tv3);

			tv3.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf(st3)).trim()));			
			tv3.setGravity(Gravity.LEFT);
			tv3.setTextColor(Color.parseColor(textColor));

			TextView tv4 = new TextView(con); 
			listTextviews.add(tv4);

			tv4.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf(st4)).trim()));			
			tv4.setGravity(Gravity.CENTER);
			tv4.setTextColor(Color.parseColor(textColor));




			// On anything smaller than an extra-large screen, the first three columns are limited
			// to 100 pixels wide, leaving the rest of the width to the price column.
			int screenSize = con.getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK;

			if(screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE){
				tv1.setMaxWidth(100);
				tv2.setMaxWidth(100);
				tv3.setMaxWidth(100);

			}


			trN.addView(tv1);
			trN.addView(tv2);
			trN.addView(tv3);
			trN.addView(tv4);

			tr.addView(trN);

			// The loop index is copied into a final local so the click listener opens the row it
			// was made for.
			final int selArticle = i;
			
			trN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception while opening the article is shown as a short toast rather
					// than passed on.
					try{
					addItemDialog(selArticle, true, articleFields, articleData.get(selArticle));
					} catch (Exception e){
						Toast.makeText(con, "Napaka: " + e.toString(), Toast.LENGTH_SHORT).show();
					}

				}
				
				
			});
			
		

			// The loading row is hidden while rows are built; with zero articles the loop does not
			// run, so its visibility stays as it was.
			TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
			trLoad.setVisibility(View.GONE);    
		}



		trtmp.addView(tr);
	}

	/**
	 * Sends a back key down and up to the hosting activity, the same as a back press.
	 */
	public void dispatchDoneKey() {
		((Activity) con).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((Activity) con).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}





	/**
	 * Passes the selected row and the column keys to ArticlesActivity.getArticles, using the
	 * stored context and container; the fill flag is not used.
	 */
	private void addItemDialog(final int selected, boolean fill, ArrayList<String> articleFields_, ArrayList<String> SelArticleData_){



		ArticlesActivity article = new ArticlesActivity();
		article.getArticles(con, container, SelArticleData_, articleFields_, selected, true, articleFields_, SelArticleData_);

	}





	/**
	 * Empties header3, removes the tagged tables from header2 and removes the idconttv view. Any
	 * exception from a missing or differently typed view is swallowed, so this can be called
	 * before a table exists.
	 */
	private void cleanUp(){

		try{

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

		} catch (Exception e){

		}



	}





}
