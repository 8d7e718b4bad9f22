/*
 * Lists travel orders from the potni_nalog table in a paged table, shows one order's details
 * together with its lines from potni_nalog_k, and deletes orders on request. generateGrid is the
 * entry point: it clears earlier tables from the host container, then getData sends a filtered
 * request through Asyncer. The request's callback parses the JSON into the shared potniFields and
 * potniData lists, and addDataToList then redraws every loaded row. onBottomReached installs a
 * touch listener that moves the paging window and calls getData again, guarded by the nalaganje
 * flag that the callback clears. Row click and long-click listeners capture a row index into
 * potniData and send their own requests for details or deletion.
 */
package Soltetor;

import Calnoza.ArticlesActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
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

/** 
 * Skrbi za prikaz seznama potnih nalogov, prikaz podrobnosti in izbris potnih nalogov.
 * Potni nalog gleda po tabelah: potni_nalog in potni_nalog_k
 */
public class Potni_strosek extends Activity 
{
	/**
	 * Context passed in by generateGrid; every resource lookup, preference read, cast to Activity
	 * and dialog here uses it, so generateGrid must run before any other method.
	 */
	private Context con;
	/**
	 * Root view holding header2, header3, the scroll view and the loading row that the methods
	 * look up by id or tag.
	 */
	View container;

	/**
	 * Created anew on each getData call and dismissed by every request callback, including the
	 * detail and deletion callbacks, which use whichever dialog getData created last.
	 */
	private ProgressDialog p_dialog;
	/**
	 * Collects every header and cell TextView that addDataToList creates; entries are appended
	 * again on each redraw.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	/**
	 * Overwritten from the theme before cells are drawn: dark text for AppTheme_Light, light text
	 * for any other theme.
	 */
	private String textColor = "#000000";

	private int autoCompleteSTrows = 0;
	private int numDocuments = 0;
	private ArrayList<String> fields = new ArrayList<String>();	
	
	/**
	 * Captions, column names and rows of the list response; potniFields.indexOf(column) gives the
	 * position of that column inside each row of potniData.
	 */
	private ArrayList<String> potniCaptions = new ArrayList<String>();	
	private ArrayList<String> potniFields = new ArrayList<String>();
	/**
	 * Rows of all pages loaded so far; the network callback appends each new page, so
	 * addDataToList redraws the whole accumulated list rather than just the new page.
	 */
	private ArrayList<ArrayList<String>> potniData = new ArrayList<ArrayList<String>>();	
	private ArrayList<String> articleIDs = new ArrayList<String>();
	private ArrayList<String> articleIDsExtended = new ArrayList<String>();
	private ArrayList<String> articleSuppIDs = new ArrayList<String>();
	/**
	 * Distinct values of column potni_nazi_1 from the loaded rows, with <b> tags stripped, passed
	 * to MenuGenerator.
	 */
	private ArrayList<String> articleTitles = new ArrayList<String>();
	private ArrayList<String> articleEANs = new ArrayList<String>();
	
	/**
	 * Row count of potniData, updated after each parse and used as the loop bound in
	 * addDataToList.
	 */
	private int numPotnih = 0;

	private SharedPreferences app_preferences;
	private static final String PREFS_NAME = "app_preferences";

	/**
	 * Search text from generateGrid with single quotes turned into hyphens; when empty, getData
	 * filters by year suffix and the pe preference instead.
	 */
	private String autoCompSearch = "";

	/**
	 * Column names of potni_nalog read from each row; st10 and st11 are only used in the detail
	 * dialog.
	 */
	private String st1 = "potni_pe";
	private String st2 = "potni_stdo";
	private String st3 = "potni_ozna";
	private String st4 = "potni_nazi_1";
	private String st5 = "potni_nasl";
	private String st6 = "potni_opis";
	private String st7 = "potni_od";
	private String st8 = "potni_do";
	private String st9 = "potni_znesek";

	private String st10 = "potni_ptts";
	private String st11 = "potni_ptti";

	/**
	 * Paging window sent as min and max. It starts at 0 and 20; each bottom reach adds st_vrstic
	 * to the start and then doubles st_vrstic, so requests go min=0 max=20, then min=20 max=40,
	 * then min=60 max=80.
	 */
	private int st_vrstic = 20;
	private int vrstice_zacetek = 0;
	/**
	 * True while a page request is pending, so further touches at the bottom do not start another
	 * one; the list callback clears it first thing.
	 */
	private boolean nalaganje = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Only the layout is set here; the list itself is built when a caller passes its own
		// context and container to generateGrid.
		setContentView(R.layout.content);
	}

	/**
	 * Ustvari grafiko v fragmentu in nastavi osnovne stvari
	 * @param con_ - context
	 * @param container_ - kontejner, ki hrani fragmet
	 * @param cat - kategorija
	 * @param pos - position v poziciji
	 */
	public void generateGrid(Context con_, View container_, int cat, int pos,String autoCompSearch_)
	{	
		con = con_;
		container = container_;	
		
		// A single quote would end the quoted like pattern in the request filter, so it is
		// replaced by a hyphen; for example ab'c becomes ab-c.
		autoCompSearch = autoCompSearch_.replace("'", "-");
		
		// The document detail row is hidden and emptied so only the list shows.
		TableRow lin = (TableRow) container.findViewById(R.id.documentData);
		lin.setVisibility(View.GONE);

		lin.removeAllViews();
		
		LinearLayout fl = (LinearLayout) container.findViewById(R.id.header3);
		fl.removeAllViews();
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		

		LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2);
		grid.setLayoutParams(llp);
		
		// Tables left by an earlier addDataToList carry these tags; removing them from header2
		// keeps two lists from showing at once.
		TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG_");
		TableLayout fg4 = (TableLayout) container.findViewWithTag("tableOfProformasG");	

		grid.removeView(fg2);
		grid.removeView(fg4);

		// Records potni_strosek under currentType in DataContainer; the scroll listener reads this
		// key back.
		DataContainer dc = new DataContainer(con);
		dc.saveString("currentType", "potni_strosek");

		// The menu caption is committed before invalidateOptionsMenu, so a menu rebuilt by that
		// call can read the new value.
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("trenNazivMeni", "NOV POTNI NALOG");
		editor.commit(); 
		((Activity) con).invalidateOptionsMenu();
		
		try
		{
			Cakalec cakalec = new Cakalec();
			cakalec.start(con);

			// When getData starts a network request it returns before rows arrive; the scroll
			// listener is registered right away either way.
			getData();
			onBottomReached(container_);
		}
		catch (Exception e){
			// Any exception during setup, for example from a missing view, is shown as a long
			// toast instead of propagating.
			Toast.makeText(con, e.toString(), Toast.LENGTH_LONG).show();
		}	
	}

	public void getData()
	{	
		// A new progress dialog replaces the previous reference on every call, including calls
		// from paging.
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
		p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		
		DataContainer dc = new DataContainer(con);
		// The stored list response is cleared first; the branch below chooses between a network
		// fetch and reparsing the stored string by whether it reads back empty.
		dc.saveString("potni_strosek", ""); //potni nalog

		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);

		String selYear_str = "";

		// When selYear_full has at least four characters, only its third and fourth are kept, so
		// "abcd" gives "cd". Shorter values, such as the default "0", are used whole.
		selYear_str = app_preferences.getString("selYear_full", "0");
		if (selYear_str.length() >= 4)
			selYear_str = selYear_str.substring(2,4);
		String selPE_str = app_preferences.getString("pe", "00");
		String selWH_str = app_preferences.getString("selWH", "00");

		String poizvedba = "";

		// Without a search, orders are filtered by potni_stdo ending in a hyphen plus the year
		// suffix and by the stored pe. With a search, only potni_opis containing the text is
		// matched. Both order by potni_stdo descending and carry the paging window.
		if(autoCompSearch.equalsIgnoreCase(""))
		{
			poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence","")+"&db_name=dbxx&table=potni_nalog"+"&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=potni_stdo like "+Uri.encode("'%")+"-"+selYear_str+Uri.encode("'")+" AND potni_pe = "+Uri.encode("'")+selPE_str+Uri.encode("'")+" ORDER BY potni_stdo desc";

		}
		else
		{
			poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence","")+"&db_name=dbxx&table=potni_nalog"+"&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=potni_opis like "+Uri.encode("'%")+Uri.encode(autoCompSearch)+Uri.encode("%'")+" ORDER BY potni_stdo desc";
			System.out.println("FILTER LOG = "+poizvedba); 
		}

		if(dc.getString("potni_strosek").equalsIgnoreCase(""))
		{
			Asyncer a = new Asyncer()
			{
				@Override
				public void onPostExecute(String result)
				{
					// Clearing the flag at the start re-enables paging for the next bottom reach
					// whatever the response turns out to be.
					nalaganje = false;
					p_dialog.dismiss();

					// The response is checked in order: any text containing "error." is treated as
					// a connection failure, the literal "null" means no rows, and anything else is
					// parsed as JSON.
					if(result.contains("error."))
					{
						Toast.makeText(con,con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();

						p_dialog.dismiss();					
					}
					else if(!result.equalsIgnoreCase("null"))
					{
						cleanUp();					

						try 
						{
							// Before parsing, the menu is regenerated with arguments 0 and 2 and
							// the no-data label is made visible; the empty catch keeps a missing
							// view from stopping the parse.
							new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 2, "");
							TextView tv = (TextView) container.findViewById(R.id.niPodatkov);
							tv.setVisibility(View.VISIBLE);
						} 
						catch (Exception e) {}

						// The raw response is stored under potni_strosek, the key that getData
						// clears and checks on its next call.
						DataContainer dc = new DataContainer(con);
						dc.saveString("potni_strosek", result);

						potniCaptions = new Parser().returnCaptionsJSON(result);
						potniFields = new Parser().returnFieldsJSON(result);

						// Appending at the end keeps earlier pages, so after windows 0..20 and
						// 20..40 potniData holds the rows of both responses.
						potniData.addAll(potniData.size(), new Parser().returnContentNoFilterJSON(result));

						numPotnih = potniData.size();						

						//titlesi
						for(int i=0; i<numPotnih; i++) 
						{ 
							// Names are compared after stripping <b> tags, so a name is added once
							// even if it appears in many rows or pages.
							if(!articleTitles.contains(potniData.get(i).get(potniFields.indexOf(st4)).replace("<b>","").replace("</b>","")))
							articleTitles.add(potniData.get(i).get(potniFields.indexOf(st4)).replace("<b>","").replace("</b>",""));
						}

						// The menu is regenerated again, now with the full title list and
						// arguments 0 and 0.
						new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 0, "");

						p_dialog.dismiss();

						try
						{
							// addDataToList rebuilds the whole table from potniData; any exception
							// it throws is shown as a toast.
							addDataToList();
						}
						catch (Exception ee)
						{
							p_dialog.dismiss();
							Toast.makeText(con, ee.toString(), Toast.LENGTH_LONG).show();
						}
					}			
					else
					{	
						p_dialog.dismiss();

						// Hides the loading row that the scroll listener showed, since no more
						// rows came back.
						TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
						tr.setVisibility(View.GONE);
						
						try
						{
							new MenuGenerator().generateEditMenu(con, container, articleTitles, 0, 2, "");
							TextView tv = (TextView) container.findViewById(R.id.niPodatkov);
							tv.setVisibility(View.VISIBLE);
							
						}
						catch(Exception e){}
					}
				}		
			};
			// Spaces in the assembled URL are replaced with %20 before sending; Uri.encode was
			// applied only to the quotes, percent signs and search text.
			a.execute(poizvedba.replace(" ", "%20")); 
		}
		else
		{
			// Reparses the stored response and replaces potniData instead of appending to it, so
			// only the stored rows are drawn.
			DataContainer dc_ = new DataContainer(con);
			String result = dc_.getString("potni_strosek");

			potniCaptions = new Parser().returnCaptionsJSON(result);
			potniFields = new Parser().returnFieldsJSON(result);

			potniData = new Parser().returnContentNoFilterJSON(result);

			numPotnih = potniData.size();	
			
			new MenuGenerator().generateEditMenu(con, container, articleTitles, 3, 0, "");

			p_dialog.dismiss();
			
			try
			{
				addDataToList();
			}
			catch (Exception e)
			{
				p_dialog.dismiss();
			}
		}		
	}

	/**
	 * Registers a touch listener on contentScrollview that loads the next page when the user
	 * touches it while scrolled to the bottom of header2.
	 */
	private void onBottomReached(View container)
	{		
		//inicializacija scroll viewa 	
		final ScrollView sv = (ScrollView) container.findViewById(R.id.contentScrollview);
		//inicializacija tabele
		final TableLayout lin = (TableLayout) container.findViewById(R.id.header2);
		// setOnTouchListener replaces any earlier listener on the same view, so repeated
		// generateGrid calls leave a single listener.
		sv.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("NewApi") 
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// The bottom is reached when scroll offset plus visible height equals the table's
				// measured height exactly; for example, scrollY 600 with height 400 matches a 1000
				// px table. The flag check stops overlapping requests.
				if(!nalaganje && sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight())
				{
					// Set before anything else, so further touch events during this load are
					// ignored until the getData callback clears the flag.
					nalaganje = true;
					final TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
					//prikazca veriranje
					tr.setVisibility(View.VISIBLE);
					
					// The loading text colour is chosen from the theme, the same way as the table
					// cells.
					DataContainer dc3 = new DataContainer(con);
					if(dc3.getInt("mThemeId")==R.style.AppTheme_Light)
					{
						textColor = con.getResources().getString(R.color.text_color_dark);
					}
					else
					{
						textColor = con.getResources().getString(R.color.text_color_light);
					}					
					
					TextView tvLoad = (TextView) container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));

					String currentType = new DataContainer(con).getString("currentType");
					Boolean showT = new DataContainer(con).getBool("showTable");

					((Activity) con).runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The scroll and the next request run from a message posted to the
							// scroll view, after this touch event has been handled.
							sv.post(new Runnable()  
							{
								public void run()
								{
									// Scrolls so the loading row sits at the top of the viewport.
									sv.scrollTo(0, tr.getTop());

									// The start advances by the current page size before the size
									// doubles: 0/20 becomes 20/40, then 60/80.
									vrstice_zacetek = vrstice_zacetek + st_vrstic;
									st_vrstic = st_vrstic + st_vrstic;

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

	/**
	 * Rebuilds the list table from every row in potniData: a header row, then one row per order
	 * with click and long-click listeners, all placed into header2.
	 */
	private void addDataToList()
	{ 
		// Earlier tables are removed first because each call draws all rows again.
		cleanUp();

		//color
		DataContainer dc3 = new DataContainer(con);
		if(dc3.getInt("mThemeId")==R.style.AppTheme_Light)
		{
			textColor = con.getResources().getString(R.color.text_color_dark);
		}
		else
		{
			textColor = con.getResources().getString(R.color.text_color_light);
		}		
		
		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		TableLayout trtmp = (TableLayout) container.findViewById(R.id.header2);
		trtmp.setStretchAllColumns(true);
		// header2 itself is tagged tableOfProformasG_ and the new inner table tableOfProformasG;
		// generateGrid and cleanUp look up these tags to remove them.
		trtmp.setTag("tableOfProformasG_");	

		TableLayout tr = new TableLayout(con);
		tr.setTag("tableOfProformasG");
		tr.setGravity(Gravity.LEFT);	
		tr.setStretchAllColumns(true);
		new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT,1f);

		// Header and data rows share the vrstica_seznam layout so that the columns line up.
		View trHead = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);
		trHead.setBackgroundColor(con.getResources().getColor(R.color.row_head));

		TextView tv1H = (TextView) trHead.findViewById(R.id.tv1);
		listTextviews.add(tv1H);
		tv1H.setText(Html.fromHtml("<b>PE</b>"));
		tv1H.setTextColor(Color.parseColor(textColor));

		
		TextView tv2H = (TextView) trHead.findViewById(R.id.tv2);
		listTextviews.add(tv2H);
		tv2H.setText(Html.fromHtml("<b>šifra</b>"));
		tv2H.setTextColor(Color.parseColor(textColor));
		
		TextView tv3H = (TextView) trHead.findViewById(R.id.tv3);
		listTextviews.add(tv3H);
		tv3H.setText(Html.fromHtml("<b>oznaka</b>"));
		tv3H.setTextColor(Color.parseColor(textColor));
		
		TextView tv4H = (TextView) trHead.findViewById(R.id.tv4);
		listTextviews.add(tv4H);
		tv4H.setText(Html.fromHtml("<b>opis</b>"));
		tv4H.setTextColor(Color.parseColor(textColor));
		
		// Header captions go to the same view ids as the matching data cells below: tv5 for the
		// name, tv6 for the from time, tv7 for the to time, tv8 for the amount.
		TextView tv6H = (TextView) trHead.findViewById(R.id.tv5);
		listTextviews.add(tv6H);
		tv6H.setText(Html.fromHtml("<b>ime in priimek</b>"));
		tv6H.setTextColor(Color.parseColor(textColor));
		

		TextView tv7H = (TextView) trHead.findViewById(R.id.tv6);
		listTextviews.add(tv7H);
		tv7H.setText(Html.fromHtml("<b>datum/čas od</b>"));
		tv7H.setTextColor(Color.parseColor(textColor));
		
		
		TextView tv8H = (TextView) trHead.findViewById(R.id.tv8);
		listTextviews.add(tv8H);
		tv8H.setText(Html.fromHtml("<b>znesek</b>"));
		tv8H.setTextColor(Color.parseColor(textColor));
		
		
		TextView tv9H = (TextView) trHead.findViewById(R.id.tv7);
		listTextviews.add(tv9H);
		tv9H.setText(Html.fromHtml("<b>datum/čas do</b>"));	
		tv9H.setTextColor(Color.parseColor(textColor));
		
		
		do
		{
			// The header's tag ends in -1, giving "tableOfProformasG_row-1", so it never matches a
			// data row numbered from 0; both themes get the same header background.
			trHead.setTag("tableOfProformasG_row"+-1);
			if(new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark)
				trHead.setBackgroundResource(R.layout.background_header_light_brezroba);
			else
				trHead.setBackgroundResource(R.layout.background_header_light_brezroba);
		}while(false);

		tr.addView(trHead);

		//Create the rows for travel orders
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);

		String pe = app_preferences.getString("pe", "00");	

		
		// Each order becomes one row. Cells are found by column name through potniFields.indexOf,
		// so column order in the response does not matter, but a missing column gives index -1 and
		// get throws.
		for(int i=0; i<numPotnih; i++) 
		{
			String docAddress = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st5)).toString().trim()).toString();
			String docNumber = Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st2)).toString().trim()).toString();
			
			View trN = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_seznam, null);

			trN.setSelected(false);	
			
			// The row tag carries the row's index in potniData; for example, the third row is
			// "tableOfProformasG_row2".
			trN.setTag("tableOfProformasG_row"+i);
			trN.setClickable(true);			
			trN.setPadding(10, 0, 10, 0);
			trN.setLayoutParams(llp);
			

			try
			{
				// TextView01 and TextView02 of the header are hidden; the catch ignores a layout
				// where they are absent.
				TextView t2 = (TextView) trHead.findViewById(R.id.TextView02);
				TextView t1 = (TextView) trHead.findViewById(R.id.TextView01);
				
				t1.setVisibility(View.GONE);
				t2.setVisibility(View.GONE);
			}
			catch(Exception e){}
			
			// Backgrounds alternate by row index: even rows use background or background_light,
			// odd rows background_2 or background_2_light, depending on whether the dark theme is
			// set.
			if(new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark)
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
			
			TextView tv1 = (TextView) trN.findViewById(R.id.tv1);
			listTextviews.add(tv1);
			// Cell text is trimmed and rendered as HTML, so <b> tags in the response show as bold
			// rather than as literal text.
			tv1.setText(Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st1)).trim()));
			tv1.setTextColor(Color.parseColor(textColor));			
			
			TextView tv2 = (TextView) trN.findViewById(R.id.tv2);
			listTextviews.add(tv2);
			tv2.setText(Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st2)).trim()));
			tv2.setTextColor(Color.parseColor(textColor));				
			
			TextView tv3 = (TextView) trN.findViewById(R.id.tv3);
			listTextviews.add(tv3);
			tv3.setText(Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st3)).trim()));			
			tv3.setTextColor(Color.parseColor(textColor));	
			
			TextView tv4 = (TextView) trN.findViewById(R.id.tv4);
			listTextviews.add(tv4);
			tv4.setText(Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st6)).trim()));			
			tv4.setTextColor(Color.parseColor(textColor));				
			
			
			TextView tv6 = (TextView) trN.findViewById(R.id.tv5);
			listTextviews.add(tv6);
			tv6.setText(Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st4)).trim()));
			tv6.setTextColor(Color.parseColor(textColor));				
			
			TextView tv7 = (TextView) trN.findViewById(R.id.tv6);
			listTextviews.add(tv7);
			tv7.setText(Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st7)).trim()));
			tv7.setGravity(17);
			tv7.setTextColor(Color.parseColor(textColor));		
			
			
			TextView tv8 = (TextView) trN.findViewById(R.id.tv8);
			listTextviews.add(tv8);
			tv8.setText(Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st9)).trim()));			
			tv8.setTextColor(Color.parseColor(textColor));				
			
			
			TextView tv9 = (TextView) trN.findViewById(R.id.tv7);
			listTextviews.add(tv9);
			tv9.setText(Html.fromHtml(potniData.get(i).get(potniFields.indexOf(st8)).trim()));
			tv9.setTextColor(Color.parseColor(textColor));	
			

			// On any screen smaller than extra-large, the first three columns are capped at 100
			// pixels; large screens are capped too, even though isTablet counts them as tablets.
			Configuration config = con.getResources().getConfiguration();
			if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				tv1.setMaxWidth(100);
				tv2.setMaxWidth(100);
				tv3.setMaxWidth(100);
			}

			tv2.setTypeface(null, Typeface.BOLD);
			tv6.setTypeface(null, Typeface.BOLD);
			tv8.setTypeface(null, Typeface.BOLD);
		
			tr.addView(trN);

			// The index is copied into a final local so that each row's listeners read the row
			// they were built for.
			final int selPotni = i;

			trN.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v_)
				{	
					app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
					String selYear_str = app_preferences.getString("selYear_full", "0");
					if (selYear_str.length() >= 4)
						selYear_str = selYear_str.substring(2,4);
					String pe = app_preferences.getString("pe", "00");

					// Fields of the selected order are read from potniData with <b> tags stripped,
					// for plain-text display in the dialog.
					String pe_1 = potniData.get(selPotni).get(potniFields.indexOf(st1)).replace("<b>", "").replace("</b>", "");

					String sifra = potniData.get(selPotni).get(potniFields.indexOf(st2)).replace("<b>", "").replace("</b>", "");
					String status = potniData.get(selPotni).get(potniFields.indexOf(st3)).replace("<b>", "").replace("</b>", "");
					String imePriimek = potniData.get(selPotni).get(potniFields.indexOf(st4)).replace("<b>", "").replace("</b>", "");
					String naslov = potniData.get(selPotni).get(potniFields.indexOf(st5)).replace("<b>", "").replace("</b>", "");
					String namen = potniData.get(selPotni).get(potniFields.indexOf(st6)).replace("<b>", "").replace("</b>", "");

					String datumOD = potniData.get(selPotni).get(potniFields.indexOf(st7)).replace("<b>", "").replace("</b>", "");
					String datumDO = potniData.get(selPotni).get(potniFields.indexOf(st8)).replace("<b>", "").replace("</b>", "");
					String znesek_1 = potniData.get(selPotni).get(potniFields.indexOf(st9)).replace("<b>", "").replace("</b>", "");

					String postnaSt = potniData.get(selPotni).get(potniFields.indexOf(st10)).replace("<b>", "").replace("</b>", "");
					String posta = potniData.get(selPotni).get(potniFields.indexOf(st11)).replace("<b>", "").replace("</b>", "");

					((Activity) con).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					AlertDialog.Builder dialog = new AlertDialog.Builder(con);

					View v = ((Activity) con).getLayoutInflater().inflate(R.layout.potni_strosek_podrobnosti, null);

					ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					v.setLayoutParams(p);

					dialog.setView(v);

					AutoCompleteTextView ET_sifra	 		= (AutoCompleteTextView) v.findViewById(R.id.ET_sifra); 
					AutoCompleteTextView ET_status			= (AutoCompleteTextView) v.findViewById(R.id.ET_status); 

					AutoCompleteTextView et_datumOD	 		= (AutoCompleteTextView) v.findViewById(R.id.et_datumOD);
					AutoCompleteTextView ET_datumDO 		 = (AutoCompleteTextView) v.findViewById(R.id.ET_datumDO);
					
					AutoCompleteTextView ET_imePriimek 		= (AutoCompleteTextView) v.findViewById(R.id.ET_imePriimek);
					AutoCompleteTextView ET_naslov 			= (AutoCompleteTextView) v.findViewById(R.id.ET_naslov);
					AutoCompleteTextView et_postnaSt 	    = (AutoCompleteTextView) v.findViewById(R.id.et_postnaSt);
					AutoCompleteTextView et_posta 	        = (AutoCompleteTextView) v.findViewById(R.id.et_posta);
					AutoCompleteTextView et_namen		 	= (AutoCompleteTextView) v.findViewById(R.id.et_namen);										
					
								
					et_datumOD.clearFocus();
					ET_sifra.setText(sifra);
					
					ET_status.setText(status);
					

					et_datumOD.setText(datumOD);
					ET_datumDO.setText(datumDO);

					ET_imePriimek.setText(imePriimek);
					ET_naslov.setText(naslov);

					et_postnaSt.setText(postnaSt);
					et_posta.setText(posta);

					et_namen.setText(namen);
				
					
					// OK only dismisses the dialog; it offers no editing actions.
					DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					};

					dialog.setTitle(con.getResources().getString(R.string.podrPotni));

					dialog.setPositiveButton(con.getResources().getString(R.string.ok), ocl);

					// The dialog is shown before its lines are requested; the callback later
					// appends them into the dialog's lin_lay_data, so at first only the header
					// fields are filled.
					dialog.show();  

					// Lines come from potni_nalog_k where sifr_1 equals the order's šifra and pe
					// equals the row's own pe, ordered by pozicija; min and max reuse the list's
					// current paging window.
					String poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence","")+"&db_name=dbxx&table=potni_nalog_k"+"&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=sifr_1 like "+Uri.encode("'")+sifra+Uri.encode("'")+" AND pe = "+Uri.encode("'")+pe_1+Uri.encode("'")+" ORDER BY pozicija asc";

					Asyncer a = new Asyncer()
					{
						@SuppressWarnings("unused")
						@Override
						public void onPostExecute(String result)
						{
							p_dialog.dismiss();

							if(result.contains("error."))
							{
								Toast.makeText(con,con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();

								p_dialog.dismiss();					
							}
							else if(!result.equalsIgnoreCase("null"))
							{
								// These locals shadow the list fields, so loading one order's
								// lines leaves the list's potniData, potniFields and numPotnih
								// untouched.
								ArrayList<String> potniCaptions = new Parser().returnCaptionsJSON(result);
								ArrayList<String> potniFields = new Parser().returnFieldsJSON(result);
								ArrayList<ArrayList<String>> potniData = new ArrayList<ArrayList<String>>();

								potniData.addAll(potniData.size(), new Parser().returnContentNoFilterJSON(result));

								int numPotnih = potniData.size();

								LinearLayout lin_lay_podr = (LinearLayout) v.findViewById(R.id.lin_lay_data);

								// A header row built from vrstica_sest_stolpcev comes first; each
								// line then uses the same layout, so the six columns match.
								View v1 = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
								TableRow tr_vrstica1 = (TableRow) v1.findViewById(R.id.tr_vrstica);
								LinearLayout linVrstica=(LinearLayout) v1.findViewById(R.id.linVrstica);

								// On screens that isTablet counts as large, the background goes on
								// the TableRow; otherwise it goes on the linVrstica LinearLayout
								// of the same inflated layout.
								if(isTablet(con))
								{
									if(new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark)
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
									if(new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark)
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

								// Captions come from string resources wrapped in <b>, so they
								// render bold.
								tv1_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.krajOdhoda)+"</b>"));
								tv2_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.krajPrihoda)+"</b>"));
								tv3_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.quantity2)+"</b>"));
								tv4_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.enota)+"</b>"));
								tv5_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.cena)+"</b>"));
								tv6_.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.znesek)+"</b>"));
								
								lin_lay_podr.addView(v1);

								for(int i=0; i<numPotnih; i++) 
								{
									// Each line is read by column name (kraj_od, kraj_do,
									// kolicina_1, mere, mpc1, znesek_1) with <b> tags stripped; a
									// column missing from the response makes get throw.
									String krajOD = potniData.get(i).get(potniFields.indexOf("kraj_od")).replace("<b>","").replace("</b>","");
									String krajDO = potniData.get(i).get(potniFields.indexOf("kraj_do")).replace("<b>","").replace("</b>","");
									
									String kolicina = potniData.get(i).get(potniFields.indexOf("kolicina_1")).replace("<b>","").replace("</b>","");
									String drzavaOD = potniData.get(i).get(potniFields.indexOf("drzava_do")).replace("<b>","").replace("</b>","");
									String drzavaDO = potniData.get(i).get(potniFields.indexOf("drzava_do")).replace("<b>","").replace("</b>","");
									
									String mere = potniData.get(i).get(potniFields.indexOf("mere")).replace("<b>","").replace("</b>","");
									String cena = potniData.get(i).get(potniFields.indexOf("mpc1")).replace("<b>","").replace("</b>","");
									String znesek_1 = potniData.get(i).get(potniFields.indexOf("znesek_1")).replace("<b>","").replace("</b>","");
									
									View v2 = ((Activity) con).getLayoutInflater().inflate(R.layout.vrstica_sest_stolpcev, null);
									TableRow tr_vrstica = (TableRow) v2.findViewById(R.id.tr_vrstica);
									TableLayout layout=(TableLayout) v2.findViewById(R.id.tl_vrstica);
									LinearLayout linVrstica1=(LinearLayout) v2.findViewById(R.id.linVrstica);

									TextView tv1 = (TextView) v2.findViewById(R.id.tv1);
									TextView tv2 = (TextView) v2.findViewById(R.id.tv2);
									TextView tv3 = (TextView) v2.findViewById(R.id.tv3);
									TextView tv4 = (TextView) v2.findViewById(R.id.tv4);
									TextView tv5 = (TextView) v2.findViewById(R.id.tv5);
									TextView tv6 = (TextView) v2.findViewById(R.id.tv6);

									tv1.setTypeface(null, Typeface.BOLD);
									tv2.setTypeface(null, Typeface.BOLD);
									tv6.setTypeface(null, Typeface.BOLD);


									tv1.setText(Html.fromHtml(krajOD));
									tv2.setText(Html.fromHtml(krajDO));
									tv3.setText(Html.fromHtml(kolicina));
									tv4.setText(Html.fromHtml(mere));
									tv5.setText(Html.fromHtml(cena));									
									tv6.setText(Html.fromHtml(znesek_1));
						
									// The same even/odd background scheme as the list rows,
									// applied to the TableRow or the LinearLayout depending on
									// screen size.
									if(isTablet(con))
									{
										if(new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark)
										{
											if(i%2==0)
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
											if(i%2==0)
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
										if(new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark)
										{
											if(i%2==0)
											{
												linVrstica1.setBackgroundResource(R.layout.background);
											}
											else
											{
												linVrstica1.setBackgroundResource(R.layout.background_2);
											}
										}
										else
										{
											if(i%2==0)
											{
												linVrstica1.setBackgroundResource(R.layout.background_light);
											}
											else
											{
												linVrstica1.setBackgroundResource(R.layout.background_2_light);
											}
										}
									}
									
									lin_lay_podr.addView(v2);
								}
								
								lin_lay_podr.setPadding(0, 0, 0, 0);
							}
							else
							{
								// On a "null" response the list's loading row is hidden, and the
								// dialog keeps only its header fields.
								p_dialog.dismiss();

								final TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
								tr.setVisibility(View.GONE);
							}
						}		
					};
					a.execute(poizvedba.replace(" ", "%20"));
				}
			});


			// A long click asks for confirmation and then deletes the order in two requests. The
			// first deletes the potni_nalog record matching potni_stdo; only if that succeeds does
			// the second delete its potni_nalog_k lines by sifr_1.
			trN.setOnLongClickListener(new View.OnLongClickListener()
			{	
				public boolean onLongClick(View v)
				{
					String sifra = potniData.get(selPotni).get(potniFields.indexOf(st2)).replace("<b>", "").replace("</b>", "");

					// Both requests use f=2 rather than the f=1 of the list and detail requests,
					// and the šifra is passed through Uri.encode here.
					String poizvedba = con.getResources().getString(R.string.URLgetData)+"?f=2&licenceID="+app_preferences.getString("licence","")+"&db_name=dbxx&table=potni_nalog"+"&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=potni_stdo="+Uri.encode("'")+Uri.encode(sifra)+Uri.encode("'");					
					String poizvedba_postavke = con.getResources().getString(R.string.URLgetData)+"?f=2&licenceID="+app_preferences.getString("licence","")+"&db_name=dbxx&table=potni_nalog_k"+"&min="+vrstice_zacetek+"&max="+st_vrstic+"&filter=sifr_1="+Uri.encode("'")+Uri.encode(sifra)+Uri.encode("'");

					AlertDialog.Builder builder = new AlertDialog.Builder(con);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("Izbris potnega naloga");
					builder.setMessage("Ali ste prepričani, da želite izbrisati potni nalog št. "+sifra+" ?");

					builder.setPositiveButton(con.getResources().getString(R.string.da), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{	
							Asyncer a = new Asyncer()
							{
								@Override
								public void onPostExecute(String result_top)
								{
									p_dialog.dismiss();

									// The lines request is sent only when the first response is
									// neither an error nor the literal "null".
									if(result_top.contains("error."))
									{
										Toast.makeText(con,con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();

										p_dialog.dismiss();					
									}
									else if(result_top.equalsIgnoreCase("null"))
									{
										p_dialog.dismiss();		
									}
									else
									{	
										Asyncer a = new Asyncer()
										{
											@Override
											public void onPostExecute(String result)
											{
												p_dialog.dismiss();

												if(result.contains("error."))
												{
													Toast.makeText(con,con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();

													p_dialog.dismiss();					
												}
												else if(result.equalsIgnoreCase("null"))
												{
													p_dialog.dismiss();		
												}
												else
												{										
													// Only the row's view is hidden; the entry stays in
													// potniData.
													trN.setVisibility(View.GONE);
													Toast.makeText(con, "Potni nalog ("+sifra+") je bil izbrisan!", Toast.LENGTH_SHORT).show();		
												}
											}		
										};
										a.execute(poizvedba_postavke.replace(" ", "%20"));
									}
								}		
							};
							a.execute(poizvedba.replace(" ", "%20"));							
						}
					});

					// The negative button has a null listener, so choosing it just closes the
					// dialog without sending a request.
					builder.setNegativeButton(con.getResources().getString(R.string.ne), null).show();
					
					// return true if the callback consumed the long click, false otherwise
					return true;
				}
			});

			// The loading row is hidden once rows are drawn.
			TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);
			trLoad.setVisibility(View.GONE);
		}

		// The inner table is attached to header2 only after all rows have been built.
		trtmp.addView(tr);
	}

	/**
	 * Counts large and extra-large screens as tablets by masking the size bits of screenLayout and
	 * comparing them with SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTablet(Context context) 
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Hands the given field names, row values and selected index to ArticlesActivity.getArticles,
	 * with the context and container this class holds.
	 */
	private void addItemDialog(int selected, boolean fill, ArrayList<String> potniFields_, ArrayList<String> SelpotniData_)
	{
		ArticlesActivity article = new ArticlesActivity();
		article.getArticles(con, container, SelpotniData_, potniFields_, selected, true, potniFields_, SelpotniData_);
	}
	
	/**
	 * Clears header3 and removes the tagged tables from header2. Any exception, for example from a
	 * view that is not there, is swallowed so the caller continues.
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
		} 
		catch (Exception e) {}
	}
}
