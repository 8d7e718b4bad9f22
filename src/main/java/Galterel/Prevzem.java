/*
 * Shows received-goods records from a server as a paged table and loads the next page when the
 * list is scrolled to its end. generateGrid must run first, because it sets the context and
 * container that every other method reads. It clears the old views, stores the menu caption and
 * calls getData, then adds the scroll listener. getData builds a paged, optionally filtered
 * request and runs it with Asyncer. Its callback appends the parsed rows to buyerData and calls
 * addDataToList, which redraws the whole table from all rows gathered so far. The nalaganje flag,
 * set by the touch listener and cleared in the callback, keeps one page request in flight at a
 * time.
 */
package Galterel;

import Calnoza.ArticlesActivity;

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

public class Prevzem extends Activity {

	private Context con;
	private ProgressDialog p_dialog;
	private String Str_user, Str_pass, pe_;
	private SharedPreferences app_preferences;
	View container;
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	private String textColor = "#000000";
	private int autoCompleteSTrows = 0;
	private int numDocuments = 0;
	private ArrayList<String> fields = new ArrayList<String>();
	private ArrayList<String> buyerCaptions = new ArrayList<String>();
	private ArrayList<String> buyerFields = new ArrayList<String>();
	/**
	 * Parsed rows as lists of strings; each column's position matches the field name at the same
	 * index in buyerFields, so cells are looked up with buyerFields.indexOf(column).
	 */
	private ArrayList<ArrayList<String>> buyerData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleIDs = new ArrayList<String>();
	private ArrayList<String> articleIDsExtended = new ArrayList<String>();
	private ArrayList<String> articleSuppIDs = new ArrayList<String>();
	/**
	 * Distinct record names with bold tags stripped, handed to MenuGenerator to build the edit
	 * menu.
	 */
	private ArrayList<String> articleTitles = new ArrayList<String>();
	private ArrayList<String> articleEANs = new ArrayList<String>();
	private int numBuyers = 0;
	private String autoCompSearch = "";
	/**
	 * Column keys looked up in buyerFields when each row is built: st1, st2, st3 and st5 fill the
	 * four visible columns.
	 */
	private String st1 = "nabd_stdo";
	private String st2 = "nabd_sklad";
	private String st3 = "nabd_datd";
	private String st4 = "nabd_nazi_1";
	private String st5 = "nabd_rvc";
	/**
	 * Page size sent as max on every request; vrstice_zacetek is the offset sent as min and grows
	 * by this amount per loaded page (0, 20, 40, …).
	 */
	private int st_vrstic=20;
	private int vrstice_zacetek=0;
	/**
	 * True while a page request is pending; set by the touch listener and cleared at the start of
	 * onPostExecute.
	 */
	private boolean nalaganje = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
	}

	/**
	 * Entry point that stores the context, container and search text used by every later call, so
	 * getData and the listener fail on a null context if it has not run; removes any table left
	 * from a previous screen before loading.
	 */
	public void generateGrid(Context context, View container_, int cat, int pos, String searchText) {
		con = context;
		container = container_;
		autoCompSearch=searchText;
		TableRow lin = (TableRow) container.findViewById(R.id.documentData);
		lin.setVisibility(View.GONE);
		lin.removeAllViews();
		LinearLayout fl = (LinearLayout) container.findViewById(R.id.header3);
		fl.removeAllViews();
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout grid = (LinearLayout) container
				.findViewById(R.id.header2);
		grid.setLayoutParams(llp);
		TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG_");
		TableLayout fg4 = (TableLayout) container.findViewWithTag("tableOfProformasG");
		grid.removeView(fg2);
		grid.removeView(fg4);
		// Records the current list type in DataContainer so other code can tell which screen is
		// showing.
		new DataContainer(con).saveString("currentType","prevzem");
		app_preferences = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("trenNazivMeni","NOV KUPEC");
		// commit writes synchronously, so the caption is stored before invalidateOptionsMenu makes
		// the activity rebuild its options menu.
		editor.commit();
		((Activity)con).invalidateOptionsMenu();
		// The first page is requested before the scroll listener exists; any exception from either
		// step is shown as a toast instead of ending generateGrid.
		try{
			getData();
			onBottomReached(container_);
		} catch (Exception e){
			Toast.makeText(con, e.toString(), Toast.LENGTH_LONG).show();
		}
    }
	
	/**
	 * Adds a touch listener that treats the list as fully scrolled when scrollY plus the visible
	 * height equals the table's measured height, e.g. 900 + 600 == 1500.
	 */
	private void onBottomReached(final View container) {
		final ScrollView sv = (ScrollView) container.findViewById(R.id.contentScrollview);
		final TableLayout lin = (TableLayout) container.findViewById(R.id.header2);
		sv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// load the next page once the list is scrolled to the bottom
				if (!nalaganje && sv.getScrollY()+sv.getHeight() == lin.getMeasuredHeight()) {
					// Set before anything else so further touches while this page loads do not
					// start a second request.
					nalaganje = true;
					final TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
					tr.setVisibility(View.VISIBLE);
					// The light theme gets the dark text color and any other theme gets the light
					// one, so the loading label stays readable.
					if (new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Light) textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
					else textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
					TextView tvLoad = (TextView) container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));
					String whichType = new DataContainer(con).getString("currentType");
					boolean isSearch = new DataContainer(con).getBool("showTable");
						((Activity)con).runOnUiThread(new Runnable() {
							@Override
							public void run(){
								   sv.post(new Runnable() {
								    @Override
								    public void run() { 
								           // Scrolls to the loading row first, then advances the
								           // offset before getData, so the new request already
								           // carries the next min (e.g. 20 after the first page).
								           sv.scrollTo(0,tr.getTop());
								           vrstice_zacetek=vrstice_zacetek+st_vrstic;
								           getData();
								    }
								   });
							}
						});
				}
		// Returning false leaves the event to the ScrollView, so normal scrolling still works.
		return false;
		}
		});
	}
	
	/**
	 * Builds the request URL for the current page and search text and fetches it; each response is
	 * added to the rows already loaded.
	 */
	public void getData() {
		app_preferences = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		pe_ = app_preferences.getString("pe", "00");
		// Any dialog still showing is closed before a new one is created, so repeated calls never
		// stack dialogs.
		if (p_dialog != null && p_dialog.isShowing()) p_dialog.dismiss();
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		p_dialog.show();
		String poizvedba="";
		// Without search text the request is just the paging window, e.g. first page min=0&max=20,
		// second page min=20&max=20.
		if (autoCompSearch.equalsIgnoreCase("")) poizvedba = con.getResources().getString(R.string.URLgetData)
				+"?f="+1+"&licenceID="+app_preferences.getString("licence", "")
				+"&db_name=dbxx&table=prevzem"
				+"&min="+vrstice_zacetek
				+"&max="+st_vrstic;
				else{
		// quotes in the search text are doubled so they stay inside the SQL string literal
		String iskanje = autoCompSearch.replace("'", "''");
		// With search text the filter matches it anywhere in three columns: searching ab gives
		// like '%ab%' on each, joined by OR, with every % sent encoded as %25.
		poizvedba = con.getResources().getString(R.string.URLgetData)
		+"?f="+1+"&licenceID="+app_preferences.getString("licence", "")
		+"&db_name=dbxx&table=prevzem"
		+"&min="+vrstice_zacetek
		+"&max="+st_vrstic
		+"&filter="+"nabd_stdo"+" like "+Uri.encode("'")+Uri.encode("%")+Uri.encode(iskanje)+Uri.encode("%")+Uri.encode("'")
		+" OR " + "nabd_nazi_1"+" like "+Uri.encode("'")+Uri.encode("%")+Uri.encode(iskanje)+Uri.encode("%")+Uri.encode("'")
		+" OR " + "nabd_idddv"+" like "+Uri.encode("'")+Uri.encode("%")+Uri.encode(iskanje)+Uri.encode("%")+Uri.encode("'");
				}
		new DataContainer(con).saveString("prevzem", "");
		if (!new DataContainer(con).getString("prevzem").equalsIgnoreCase("")){
			String result=new DataContainer(con).getString("prevzem");
			buyerCaptions=new Parser().returnCaptionsJSON(result);
			buyerFields=new Parser().returnFieldsJSON(result);
			buyerData=new Parser().returnContentNoFilterJSON(result);
		numBuyers=buyerData.size();
		new MenuGenerator().generateEditMenu(con, container, articleTitles, 3, 0,"");
		p_dialog.dismiss();
		try{
		addDataToList();
		}
		catch (Exception e){}
	} else{new Asyncer(){
			@Override
			public void onPostExecute(String result) {
				nalaganje = false;
				p_dialog.dismiss();
				// A response containing "error." is treated as a failed connection and only shows
				// the no-connection message; the rows already loaded stay as they are.
				if (result.contains("error.")){
					Toast.makeText(con,
							con.getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
					p_dialog.dismiss();
				} else {
						// The literal response "null" means the server returned no rows for this
						// window.
						if (!result.equalsIgnoreCase("null")){
						cleanUp();
							try{
									new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 2,"");
									TextView tvHeader = (TextView) container.findViewById(R.id.niPodatkov);
									tvHeader.setVisibility(View.GONE);
							}
							catch (Exception e){}
							new DataContainer(con).saveString("prevzem", result);
							buyerCaptions=new Parser().returnCaptionsJSON(result);
							buyerFields=new Parser().returnFieldsJSON(result);
							// New rows are appended at the end rather than replacing the list, so
							// after two pages buyerData holds up to 40 rows and the table is
							// redrawn with all of them.
							buyerData.addAll(buyerData.size(),new Parser().returnContentNoFilterJSON(result));
							numBuyers=buyerData.size();
							for (int i=0;i<numBuyers;i++){
								// The bold-stripped name is added only if not already present, so
								// records sharing a name give one menu entry.
								if (!articleTitles.contains((buyerData.get(i).get(buyerFields.indexOf("nabd_nazi_1"))).replace("<b>","").replace("</b>","")))
									articleTitles.add((buyerData.get(i).get(buyerFields.indexOf("nabd_nazi_1"))).replace("<b>","").replace("</b>",""));
							}
							new MenuGenerator().generateEditMenu(con, container, articleTitles, 3, 0,"");
							p_dialog.dismiss();
							try{
							addDataToList();
							}
							catch (Exception ee){Toast.makeText(con,ee.toString(),Toast.LENGTH_LONG).show();}
						}
						else {
							p_dialog.dismiss();
							TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
							trLoad.setVisibility(View.GONE);
							// The no-data notice is shown only for an empty first page; an empty
							// later page just hides the loading row and keeps the rows already
							// drawn.
							if (vrstice_zacetek == 0) {
								cleanUp();
									try{
											new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 2,"");
											TextView tvHeader = (TextView) container.findViewById(R.id.niPodatkov);
											tvHeader.setVisibility(View.VISIBLE);
									}
									catch (Exception e){}
							}
						}
				}
			}
	}.execute(poizvedba.replace(" ", "%20"));}
	}

	/**
	 * Rebuilds the table from scratch: cleanUp removes the previous inner table, then a header row
	 * and one row per entry in buyerData are added to a new TableLayout inside header2.
	 */
	private void addDataToList() {
		cleanUp();
		if (new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Light) textColor = String.valueOf(con.getResources().getString(R.color.text_color_dark));
		else textColor = String.valueOf(con.getResources().getString(R.color.text_color_light));
		TableRow.LayoutParams llp = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TableLayout trtmp = (TableLayout) container
				.findViewById(R.id.header2);
		trtmp.setStretchAllColumns(true);
		trtmp.setTag("tableOfProformasG_");
		TableLayout tr = new TableLayout(con);
		// This tag lets generateGrid and cleanUp find and remove this inner table before the next
		// redraw, so only one copy is on screen.
		tr.setTag("tableOfProformasG");
		tr.setGravity(Gravity.LEFT);
		tr.setStretchAllColumns(true);
		TableLayout.LayoutParams tllp = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);

		TableRow trHead = new TableRow(con);
		trHead.setLayoutParams(llp);
		trHead.setGravity(Gravity.CENTER);
		trHead.setBackgroundColor(con.getResources().getColor(
					R.color.row_head));

		TextView tv1H = new TextView(con);
		listTextviews.add(tv1H);
		tv1H.setText(Html
				.fromHtml("<b>" + "Šifra"
						+ "</b>"));
		tv1H.setLayoutParams(llp);
		tv1H.setGravity(Gravity.LEFT);
		tv1H.setPadding(20, 10, 10, 10);
		tv1H.setTextColor(Color.parseColor(textColor));

		TextView tv2H = new TextView(con);
		listTextviews.add(tv2H);
		tv2H.setText(Html
				.fromHtml("<b>" + "Skladišče"
						+ "</b>"));
		tv2H.setLayoutParams(llp);
		tv2H.setGravity(Gravity.LEFT);
		tv2H.setTextColor(Color.parseColor(textColor));
		tv2H.setPadding(10, 10, 10, 10);

		TextView tv3H = new TextView(con);
		listTextviews.add(tv3H);
		tv3H.setText(Html.fromHtml("<b>" + "Datum" + "</b>"));
		tv3H.setLayoutParams(llp);
		tv3H.setGravity(Gravity.LEFT);
		tv3H.setTextColor(Color.parseColor(textColor));
		tv3H.setPadding(10, 10, 10, 10);
		
		TextView tv5H = new TextView(con);
		listTextviews.add(tv5H);
		tv5H.setText(Html
				.fromHtml("<b>" + "RVC"
						+ "</b>"));
		tv5H.setLayoutParams(llp);
		tv5H.setGravity(Gravity.CENTER);
		tv5H.setTextColor(Color.parseColor(textColor));
		tv5H.setPadding(10, 10, 10, 10);
		
		trHead.addView(tv1H);
		trHead.addView(tv2H);
		trHead.addView(tv3H);
		trHead.addView(tv5H);
		
		// The header gets suffix -1 so data rows can use their index 0 to numBuyers-1.
		trHead.setTag("tableOfProformasG_row" + -1);

		if (new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark) trHead.setBackgroundResource(R.layout.background_header);
		else trHead.setBackgroundResource(R.layout.background_header_light);
			tr.addView(trHead);
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String porkod = app_preferences.getString("pe", "00");
		
		for (int i = 0; i < numBuyers; i++) {
			String t2, t5;
			t5=Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(st5))
					.toString().trim()).toString();
			t2=Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(st2))
					.toString().trim()).toString();
			TableRow trN = new TableRow(con);
			trN.setSelected(false);
			trN.setGravity(Gravity.CENTER);
			trN.setTag("tableOfProformasG_row" + i);
			trN.setClickable(true);
			trN.setPadding(10, 0, 10, 0);
			trN.setLayoutParams(llp);
			if (new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark){
				// Rows alternate backgrounds by index parity: rows 0 and 2 share one drawable,
				// rows 1 and 3 the other.
				if (i % 2 == 0) trN.setBackgroundResource(R.layout.background);
				else trN.setBackgroundResource(R.layout.background_2);
			}else{
				if (i % 2 == 0) trN.setBackgroundResource(R.layout.background_light);
				else trN.setBackgroundResource(R.layout.background_2_light);
			}

			TextView tv1 = new TextView(con);
			listTextviews.add(tv1);
			tv1.setText(Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(st1)).trim()));
			tv1.setPadding(20, 10, 10, 10);
			tv1.setGravity(Gravity.LEFT);
			tv1.setTextColor(Color.parseColor(textColor));

			TextView tv2 = new TextView(con);
			listTextviews.add(tv2);
			tv2.setText(Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(st2)).trim()));
			tv2.setGravity(Gravity.LEFT);
			tv2.setTextColor(Color.parseColor(textColor));

			TextView tv3 = new TextView(con);
			listTextviews.add(tv3);
			tv3.setText(Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(st3)).trim()));
			tv3.setGravity(Gravity.LEFT);
			tv3.setTextColor(Color.parseColor(textColor));
			
			TextView tv5 = new TextView(con);
			listTextviews.add(tv5);
			tv5.setText(Html.fromHtml(buyerData.get(i).get(buyerFields.indexOf(st5)).trim()));
			tv5.setGravity(Gravity.CENTER);
			tv5.setTextColor(Color.parseColor(textColor));
			
			// narrower columns on anything smaller than an xlarge screen
			if ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != 4){
				tv1.setMaxWidth(100);
				tv2.setMaxWidth(100);
				tv3.setMaxWidth(100);
			}
			
			trN.addView(tv1);
			trN.addView(tv2);
			trN.addView(tv3);
			trN.addView(tv5);
			tr.addView(trN);
			
			trN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// The loading row is hidden once a data row has been drawn; when numBuyers is 0 the
			// loop body never runs and this line is not reached.
			final TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
				trLoad.setVisibility(View.GONE);
		}
		trtmp.addView(tr);
	}

	
	
	/**
	 * Hands the selected partner's fields and data, with the shared context and container, to
	 * ArticlesActivity.getArticles.
	 */
	private void addItemDialog(int selected,boolean fill,ArrayList<String> partnerFields, ArrayList<String> selPartnerData){
		ArticlesActivity article = new ArticlesActivity();
		article.getArticles(con,container,selPartnerData,partnerFields,selected,true,partnerFields,selPartnerData);
	}
	
	/**
	 * Name of the private preferences file that holds the licence, pe and login values read in
	 * getData and the menu caption written in generateGrid.
	 */
	private static final String PREFS_NAME = "app_preferences";

	
	/**
	 * Removes the header3 content and the tagged tables from header2; any exception, such as a
	 * view not being found, is swallowed so a redraw can go on.
	 */
	private void cleanUp() {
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
		} catch (Exception e){}
	}

	
	
	
}
