/*
 * Loads an article catalogue, from a JSON string cached under "artikli" or else from a server URL
 * whose reply is then cached, and splits it into parallel lookup lists indexed like the catalogue
 * rows. addItemDialog builds an add or edit dialog whose four autocomplete fields draw on those
 * lists. A picked or confirmed value is mapped back to a row index, and fillByFilter copies that
 * row into the form. The positive button posts the form as matching name and value lists to an
 * insert or update endpoint, then has Document redraw the current document's rows. getArticles
 * must run first, since it sets the context, container, preferences and progress dialog that the
 * later steps use.
 */
package Calnoza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ralmeto.nan.Asyncer;
import ralmeto.nan.AsyncerPost;
import ralmeto.nan.DataContainer;
import ralmeto.nan.Document;
import ralmeto.nan.Parser;
import ralmeto.nan.R;

/**
 * Most methods work through the context and container handed to getArticles rather than this
 * activity's own window; addArticle is the one method that looks up a view on the activity itself.
 */
public class ArticlesActivity extends Activity {
	
	/**
	 * Column captions parsed from the catalogue JSON.
	 */
	private ArrayList<String>			articleCaptions=new ArrayList<String>();
	/**
	 * Column names of the catalogue; each lookup such as indexOf("arti_sifr") finds a column in
	 * every row of articleData through this list, and a missing name gives -1, which makes the
	 * following get throw.
	 */
	private ArrayList<String>			articleFields=new ArrayList<String>();
	private ArrayList<String>			articleFields2=new ArrayList<String>();
	/**
	 * Catalogue rows, each a list of cell strings in articleFields order; cells may carry <b>
	 * tags, which the lookup lists strip and the form renders through Html.fromHtml.
	 */
	private ArrayList<ArrayList<String>>articleData=new ArrayList<ArrayList<String>>();
	/**
	 * Row count of the last parse, used as the loop bound when the lookup lists are built.
	 */
	private int numArticles=0;
	/**
	 * articleIDs, articleIDsExtended, articleSuppIDs, articleTitles and articleEANs are parallel:
	 * position k in each comes from catalogue row k, so indexOf on any of them gives a row index
	 * into articleData. They are only appended to, so each load adds its rows after those already
	 * held.
	 */
	private ArrayList<String> articleIDs=new ArrayList<String>();
	private ArrayList<String> articleIDsExtended=new ArrayList<String>();
	private ArrayList<String> articleSuppIDs=new ArrayList<String>();
	private ArrayList<String> articleTitles=new ArrayList<String>();
	private ArrayList<String> articleEANs=new ArrayList<String>();
	/**
	 * Document data and field lists from the caller, handed back to Document.fillArticles when
	 * updateArticles redraws the view.
	 */
	private ArrayList<String> data=new ArrayList<String>();
	private ArrayList<String> fields=new ArrayList<String>();
	/**
	 * Row index passed to getArticles and kept here; the dialog itself works from its own selected
	 * argument.
	 */
	private int selectedG=0;
    /**
     * Shared preferences file holding the licence, username and password that go into request
     * URLs.
     */
    private static final String PREFS_NAME = "app_preferences";
    private SharedPreferences app_preferences;
	private Context con;
	/**
	 * View supplied by the caller; Document fills it again after a refresh or a successful post.
	 */
	private View container;
	/**
	 * Builder shared by addItemDialog and add_update_article: the first sets view and title, the
	 * second adds the button and shows it, so add_update_article must only run after addItemDialog
	 * has created it.
	 */
	private AlertDialog.Builder dialog;
	/**
	 * Progress dialog created in getArticles or updateArticles and reused by the submit handler,
	 * which shows it again before posting.
	 */
	private ProgressDialog p_dialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden whenever this activity's window takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Stores the caller's context, container and lists, then loads the catalogue and opens the add
	 * or edit dialog. With a cached string the work is synchronous. Otherwise the dialog opens
	 * only after the download succeeds; on a reply containing "error." the progress dialog is
	 * dismissed, a toast is shown and no dialog opens. fill, articleFields_ and articleData_ pass
	 * through to addItemDialog unchanged.
	 */
	public void getArticles(	Context con_,
								View container_,
								ArrayList<String> data_,
								ArrayList<String> fields_,
								int selected,
								boolean fill,
								ArrayList<String> articleFields_,
								ArrayList<String> articleData_)
	{
		this.con=con_;
		this.container=container_;
		this.data=data_;
		this.fields=fields_;
		this.articleFields2=articleFields_;
		this.selectedG=selected;
		
		// The progress dialog is shown before either branch and dismissed in each outcome: after
		// parsing the cache, after a good download, or on an error reply.
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
        p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
        p_dialog.show();
        
        // Preferences loaded here are also used by updateArticles, so that method depends on this
        // one having run.
        app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		// A non-empty cached catalogue skips the network; an empty string means nothing is cached
		// yet.
		if(!(new DataContainer(con).getString("artikli").equalsIgnoreCase("")))
		{
			String result=new DataContainer(con).getString("artikli");
			articleCaptions=new Parser().returnCaptionsJSON(result);
			articleFields=new Parser().returnFieldsJSON(result);
			articleData  =new Parser().returnContentNoFilterJSON(result);
			numArticles=articleData.size();
			
			// Each row yields one entry per lookup list with <b> and </b> removed. Example: a row
			// with arti_sifr "<b>100</b>", arti_nazi "Bolt" and arti_brut "2.50" gives "100" in
			// the ID list, "100 Bolt 2.50" in the extended list and "Bolt" in the title list.
			for (int i=0;i<numArticles;i++)
			{
				articleIDs.add(articleData.get(i).get(articleFields.indexOf("arti_sifr")).replace("<b>", "").replace("</b>", ""));
				articleIDsExtended.add(articleData.get(i).get(articleFields.indexOf("arti_sifr")).replace("<b>", "").replace("</b>", "")+" "+articleData.get(i).get(articleFields.indexOf("arti_nazi")).replace("<b>", "").replace("</b>", "")+" "+articleData.get(i).get(articleFields.indexOf("arti_brut")).replace("</b>", ""));
				articleSuppIDs.add(articleData.get(i).get(articleFields.indexOf("arti_sifrd")).replace("<b>", "").replace("</b>", ""));
				articleTitles.add(articleData.get(i).get(articleFields.indexOf("arti_nazi")).replace("<b>", "").replace("</b>", ""));
				articleEANs.add(articleData.get(i).get(articleFields.indexOf("arti_ean")).replace("<b>", "").replace("</b>", ""));
			}
			p_dialog.dismiss();
			// The dialog opens only after the lookup lists are filled, because its autocomplete
			// adapters are built from them.
			addItemDialog(con, selected, fill,articleFields_,articleData_);
		}
		else
		{
			// Asyncer fetches R.string.URLartikli with the licence from preferences appended
			// through Uri.encode, then hands the reply text to onPostExecute. That method runs the
			// same parse as the cached branch, but first saves the reply so later calls read it
			// from cache.
			new Asyncer()
			{
				@Override
				public void onPostExecute(String result) 
				{
					// A reply containing "error." anywhere is treated as a failed download and is
					// not cached.
					if(!(result.contains("error.") ))
					{
						new DataContainer(con).saveString("artikli", result);
						articleCaptions=new Parser().returnCaptionsJSON(result);
						articleFields=new Parser().returnFieldsJSON(result);
						articleData  =new Parser().returnContentNoFilterJSON(result);
						numArticles=articleData.size();
						
						for (int i=0;i<numArticles;i++)
						{
							articleIDs.add(articleData.get(i).get(articleFields.indexOf("arti_sifr")).replace("<b>", "").replace("</b>", ""));
							articleIDsExtended.add(articleData.get(i).get(articleFields.indexOf("arti_sifr")).replace("<b>", "").replace("</b>", "")+" "+articleData.get(i).get(articleFields.indexOf("arti_nazi")).replace("<b>", "").replace("</b>", "")+" "+articleData.get(i).get(articleFields.indexOf("arti_brut")).replace("</b>", ""));
							articleSuppIDs.add(articleData.get(i).get(articleFields.indexOf("arti_sifrd")).replace("<b>", "").replace("</b>", ""));
							articleTitles.add(articleData.get(i).get(articleFields.indexOf("arti_nazi")).replace("<b>", "").replace("</b>", ""));
							articleEANs.add(articleData.get(i).get(articleFields.indexOf("arti_ean")).replace("<b>", "").replace("</b>", ""));
						}
						p_dialog.dismiss();
						Toast.makeText(con, con.getResources().getString(R.string.artiRefreshed), Toast.LENGTH_LONG).show();
						addItemDialog(con, selected, fill,articleFields_,articleData_);
					}
					else
					{
						p_dialog.dismiss();
						Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					}
				}
			}.execute(con.getResources().getString(R.string.URLartikli)+"?licenceID="+Uri.encode(app_preferences.getString("licence", "")));
		}
	}
	
	/**
	 * Reloads the catalogue into the lookup lists and asks Document to redraw the container with
	 * the stored data and fields. It reads con, container and app_preferences set by getArticles,
	 * so getArticles must have run first. A cached catalogue is used when present, so the network
	 * is reached only when the cache is empty; the view argument is not used.
	 */
	public void updateArticles(View view)
	{
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con.getResources().getString(R.string.loading));
        p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
        p_dialog.show();
		
		// Same cache test as in getArticles; only the final step differs, redrawing the document
		// instead of opening the dialog.
		if(!(new DataContainer(con).getString("artikli").equalsIgnoreCase("")))
		{
			String result=new DataContainer(con).getString("artikli");
			articleCaptions=new Parser().returnCaptionsJSON(result);
			articleFields=new Parser().returnFieldsJSON(result);
			articleData  =new Parser().returnContentNoFilterJSON(result);
			numArticles=articleData.size();
			
			for (int i=0;i<numArticles;i++)
			{
				articleIDs.add(articleData.get(i).get(articleFields.indexOf("arti_sifr")).replace("<b>", "").replace("</b>", ""));
				articleIDsExtended.add(articleData.get(i).get(articleFields.indexOf("arti_sifr")).replace("<b>", "").replace("</b>", "")+" "+articleData.get(i).get(articleFields.indexOf("arti_nazi")).replace("<b>", "").replace("</b>", "")+" "+articleData.get(i).get(articleFields.indexOf("arti_brut")).replace("</b>", ""));
				articleSuppIDs.add(articleData.get(i).get(articleFields.indexOf("arti_sifrd")).replace("<b>", "").replace("</b>", ""));
				articleTitles.add(articleData.get(i).get(articleFields.indexOf("arti_nazi")).replace("<b>", "").replace("</b>", ""));
				articleEANs.add(articleData.get(i).get(articleFields.indexOf("arti_ean")).replace("<b>", "").replace("</b>", ""));
			}
			p_dialog.dismiss();
		new Document().fillArticles(con,container,data, fields,false);
		}
		else
		{
			// On a good reply the catalogue is cached and parsed, the document is redrawn and a
			// refresh toast is shown; on an "error." reply only the failure toast appears.
			new Asyncer()
			{
				@Override
				public void onPostExecute(String result) 
				{
					if(!(result.contains("error.") ))
					{
						new DataContainer(con).saveString("artikli", result);
						articleCaptions=new Parser().returnCaptionsJSON(result);
						articleFields=new Parser().returnFieldsJSON(result);
						articleData  =new Parser().returnContentNoFilterJSON(result);
						numArticles=articleData.size();
						
						for (int i=0;i<numArticles;i++)
						{
							articleIDs.add(articleData.get(i).get(articleFields.indexOf("arti_sifr")).replace("<b>", "").replace("</b>", ""));
							articleIDsExtended.add(articleData.get(i).get(articleFields.indexOf("arti_sifr")).replace("<b>", "").replace("</b>", "")+" "+articleData.get(i).get(articleFields.indexOf("arti_nazi")).replace("<b>", "").replace("</b>", "")+" "+articleData.get(i).get(articleFields.indexOf("arti_brut")).replace("</b>", ""));
							articleSuppIDs.add(articleData.get(i).get(articleFields.indexOf("arti_sifrd")).replace("<b>", "").replace("</b>", ""));
							articleTitles.add(articleData.get(i).get(articleFields.indexOf("arti_nazi")).replace("<b>", "").replace("</b>", ""));
							articleEANs.add(articleData.get(i).get(articleFields.indexOf("arti_ean")).replace("<b>", "").replace("</b>", ""));
						}
						p_dialog.dismiss();
						new Document().fillArticles(con,container,data, fields,false);
						Toast.makeText(con, con.getResources().getString(R.string.artiRefreshed), Toast.LENGTH_LONG).show();
					}
					else
					{
						p_dialog.dismiss();
						Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					}
				}
			}.execute(con.getResources().getString(R.string.URLartikli)+"?licenceID="+Uri.encode(app_preferences.getString("licence", "")));
		}
	}
	
	/**
	 * Returns catalogue row i as held in articleData; i must lie between 0 and
	 * articleData.size()-1, or get throws.
	 */
	public ArrayList<String> getArticleAt(int i)
	{
		return articleData.get(i);
	}
	
	
	/**
	 * Appends a row to the catalogue and adds one cell for it to the activity's tableRowArticles
	 * row. The loop starts at the last index, so it runs once, for the new row only: with 5 rows
	 * after the add, i is 4. The cell holds one TextView per entry in articleFields, so the new
	 * row needs at least that many cells.
	 */
	public void addArticle(ArrayList<String> newArticle)
	{
		articleData.add(newArticle);
		final TableRow		trArticles	=(TableRow)findViewById(R.id.tableRowArticles);
		TableRow.LayoutParams llp=new TableRow.LayoutParams(	LayoutParams.WRAP_CONTENT, 
																LayoutParams.WRAP_CONTENT
															);
		// Margins in pixels: 2 above and 4 to the right of each cell.
		llp.setMargins(0, 2, 4, 0);
		for (int i=articleData.size()-1;i<articleData.size();i++)
		{
			LinearLayout cell=new LinearLayout(con);
			// The cell background follows the theme id stored under "mThemeId": the dark header
			// background for AppTheme_Dark, the light one for any other value.
			if(new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark)
			cell.setBackgroundResource(R.layout.background_header);
			else
				cell.setBackgroundResource(R.layout.background_header_light);
			cell.setLayoutParams(llp); 
			cell.setGravity(Gravity.CENTER);
			for (int j=0;j<articleFields.size();j++)
			{
				TextView tv=new TextView(con);
				tv.setText(Html.fromHtml(articleData.get(i).get(j)));
				cell.addView(tv);
			}
			trArticles.addView(cell);
		}
	}
	
	/**
	 * Builds the dialog from add_item, wires the ID, supplier ID, EAN and title fields to their
	 * lookup lists, then either prefills the form for editing or leaves it for a new entry. Each
	 * field reacts both to an editor action and to a dropdown pick. It finds its trimmed text in
	 * its own list and passes that index to fillByFilter, so choosing a value in any one field
	 * fills the others from the same row.
	 */
	public void addItemDialog(final Context con,final int selected,final boolean fill,final ArrayList<String> articleFields_,final ArrayList<String> articleData_)
	{
		dialog = new AlertDialog.Builder(con);
		LayoutInflater li = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = li.inflate(R.layout.add_item, null);
		dialog.setView(layout);
		dialog.setTitle(con.getResources().getString(R.string.addItem3));
		
		final AutoCompleteTextView	ET_id		 	=(AutoCompleteTextView)	layout.findViewById(R.id.ET_id);
		// keyboard stays hidden until the field is touched, then a numeric one is used
		ET_id.	setInputType(InputType.TYPE_NULL);
		ET_id.clearFocus();
		ET_id.	setOnTouchListener(new View.OnTouchListener() 
		{

		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		    	ET_id.	setInputType(InputType.TYPE_CLASS_NUMBER);
		        // Returning false leaves the touch unconsumed, so the field still gains focus and
		        // places the cursor as usual.
		        return false;
		    }
		});
		ET_id.setSingleLine(true);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(con, android.R.layout.simple_dropdown_item_1line,articleIDs);
		ET_id.setAdapter(adapter1);
		ET_id.	setOnEditorActionListener(new TextView.OnEditorActionListener() {
														@Override
														public boolean onEditorAction(	TextView textView, 
																						int actionId, 
																						KeyEvent event)
														{
															// Text not in articleIDs gives -1. When articleData_
															// is null, fillByFilter cannot read row -1 and ends
															// in the not-found toast with "(-1)". Returning
															// false lets the editor's default action run as
															// well.
															int id=articleIDs.indexOf(ET_id.getText().toString().trim());
															fillByFilter(id,con,layout,articleFields_,articleData_,fill);
															return false;	
														}
									});
		ET_id.setOnItemClickListener(new OnItemClickListener()
										{
											@Override
											public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) 
											{
												// The clicked text is looked up in the full list
												// rather than using position, because position
												// counts within the filtered dropdown. With filter
												// "12" showing "120" and "125", position 1 is "125",
												// while its index in articleIDs can be much higher.
												int id=articleIDs.indexOf(ET_id.getText().toString().trim());
												fillByFilter(id,con,layout,articleFields_,articleData_,fill);
											}
										} 
		);

		final AutoCompleteTextView	ET_supplyerID	=(AutoCompleteTextView)	layout.findViewById(R.id.ET_supplyerID);
		ET_supplyerID.setSingleLine(true);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(con, android.R.layout.simple_dropdown_item_1line,articleSuppIDs);
		ET_supplyerID.setAdapter(adapter2);
		ET_supplyerID.	setOnEditorActionListener(new TextView.OnEditorActionListener() {
														@Override
														public boolean onEditorAction(	TextView textView, 
																						int actionId, 
																						KeyEvent event)
														{
															// If several rows share a supplier ID, indexOf picks
															// the first of them.
															int id=articleSuppIDs.indexOf(ET_supplyerID.getText().toString().trim());
															fillByFilter(id,con,layout,articleFields_,articleData_,fill);
															return false;	
														}
									});
		ET_supplyerID.setOnItemClickListener(new OnItemClickListener()
													{
														@Override
														public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) 
														{
															int id=articleSuppIDs.indexOf(ET_supplyerID.getText().toString().trim());
															fillByFilter(id,con,layout,articleFields_,articleData_,fill);
														}
													} 
		);

		final AutoCompleteTextView	ET_ean	=(AutoCompleteTextView)	layout.findViewById(R.id.ET_ean);
		ET_ean.setSingleLine(true);
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(con, android.R.layout.simple_dropdown_item_1line,articleEANs);
		ET_ean.setAdapter(adapter4);
		ET_ean.	setOnEditorActionListener(new TextView.OnEditorActionListener() {
														@Override
														public boolean onEditorAction(	TextView textView, 
																						int actionId, 
																						KeyEvent event)
														{
															// An EAN is matched by its exact text after
															// trimming, so a partial code gives -1.
															int id=articleEANs.indexOf(ET_ean.getText().toString().trim());
															fillByFilter(id,con,layout,articleFields_,articleData_,fill);
															return false;	
														}
									});
		ET_ean.setOnItemClickListener(new OnItemClickListener()
													{
														@Override
														public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) 
														{
															int id=articleEANs.indexOf(ET_ean.getText().toString().trim());
															fillByFilter(id,con,layout,articleFields_,articleData_,fill);
														}
													} 
		);
		
		final AutoCompleteTextView	ET_title2	=(AutoCompleteTextView)	layout.findViewById(R.id.ET_title2);
		ET_title2.setSingleLine(true);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(con, android.R.layout.simple_dropdown_item_1line,articleTitles);
		ET_title2.setAdapter(adapter3);
		ET_title2.	setOnEditorActionListener(new TextView.OnEditorActionListener() {
														@Override
														public boolean onEditorAction(	TextView textView, 
																						int actionId, 
																						KeyEvent event)
														{
															// Titles are matched exactly, case included, against
															// the names with <b> tags removed.
															int id=articleTitles.indexOf(ET_title2.getText().toString().trim());
															fillByFilter(id,con,layout,articleFields_,articleData_,fill);
															return false;	
														}
									});
		ET_title2  .setOnItemClickListener(new OnItemClickListener()
											{
												@Override
												public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) 
												{
													int id=articleTitles.indexOf(ET_title2.getText().toString().trim());
													fillByFilter(id,con,layout,articleFields_,articleData_,fill);
												}
											} 
											);
		

		
		// In edit mode the form is prefilled from articleData_ or from catalogue row selected, and
		// the button saves; otherwise the form starts empty and the button inserts.
		if(fill)
		{
			
			fillByFilter(selected,con,layout,articleFields_,articleData_,fill);
			add_update_article(layout,con,false);
		}
		else
			add_update_article(layout,con,true);
	}
	
	/**
	 * Adds the positive button and shows the dialog. insert picks the button label and the
	 * endpoint: true posts with f=2, while false retitles the dialog for editing and posts with
	 * f=5 plus the ID field's text as sifr2. Form values are read when the button is pressed, not
	 * when the dialog is built.
	 */
	private void add_update_article(final View layout,final Context con,final boolean insert)
	{
		String title_btn="";
		if(insert)
			title_btn=con.getResources().getString(R.string.addItem2);
		else
		{
			title_btn=con.getResources().getString(R.string.savearticle);
			dialog.setTitle(con.getResources().getString(R.string.editarticle));
		}
		dialog.setPositiveButton(title_btn, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which) 
			{
		    	// Credentials and licence are read from preferences at click time and go into the
		    	// query string through Uri.encode.
		    	app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
				String Str_user	 =app_preferences.getString("username", "");
				String Str_pass	 =app_preferences.getString("password", "");
				final ArrayList<String> postValues_=new ArrayList<String>();
				EditText ET_id 		 	=(EditText)layout.findViewById(R.id.ET_id);
				EditText ET_supplyerID	=(EditText)layout.findViewById(R.id.ET_supplyerID);
				EditText ET_ean		 	=(EditText)layout.findViewById(R.id.ET_ean);
				EditText ET_title2	 	=(EditText)layout.findViewById(R.id.ET_title2);
				EditText ET_description	=(EditText)layout.findViewById(R.id.ET_description);
				EditText ET_quantity	=(EditText)layout.findViewById(R.id.ET_quantity);
				EditText ET_rabat		=(EditText)layout.findViewById(R.id.ET_rabat);
				EditText ET_bruttoPrice	=(EditText)layout.findViewById(R.id.ET_bruttoPrice);
				EditText ET_priceIncTax	=(EditText)layout.findViewById(R.id.ET_priceIncTax);
				
				String tipGet=new DataContainer(con).getString("currentType");
				final String tip_;
				final String tip;
				// The type stored under "currentType" maps without regard to case: "Offer" to PO,
				// "Proforma" to PR, anything else, including an empty value, to RN.
				if(tipGet.equalsIgnoreCase("Offer"))
		    		tip_="PO";
		    	else if(tipGet.equalsIgnoreCase("Proforma"))
		    		tip_="PR";
		    	else 
		    		tip_="RN";
				tip=tip_;

				// Values are positional: entry k pairs with name k of fieldNames below, 26 of
				// each. So vrsta gets the type code, sifr_2 the ID field, brut the gross price,
				// mpc1 the price with tax and opis the description. Columns not on the form are
				// sent as empty strings, and a new field must be inserted at the same position in
				// both lists.
				postValues_.add(tip_);
				postValues_.add(new DataContainer(con).getString("pe"));
				postValues_.add(new DataContainer(con).getString("trenID"));
				postValues_.add("");
				postValues_.add(ET_id.getText().toString());
				postValues_.add(ET_supplyerID.getText().toString());
				postValues_.add(ET_ean.getText().toString());
				postValues_.add(ET_title2.getText().toString());
				postValues_.add("");				//sklad
				postValues_.add(ET_quantity.getText().toString());
				postValues_.add("");				//mere
				postValues_.add("");				//davo
				postValues_.add("");				//davz
				postValues_.add(ET_rabat.getText().toString());
				postValues_.add("");				//stro
				postValues_.add("");				//zadn
				postValues_.add("");				//neto
				postValues_.add(ET_bruttoPrice.getText().toString());
				postValues_.add("");				//povp
				postValues_.add("");				//proi
				postValues_.add("");				//pcena_1
				postValues_.add(ET_priceIncTax.getText().toString());
				postValues_.add("");				//minz
				postValues_.add("");				//znesek_1
				postValues_.add("");				//znesek_2
				postValues_.add(ET_description.getText().toString());

				final ArrayList<ArrayList<String>> listPOSTparams=new ArrayList<ArrayList<String>>();
				
				// The order here must match postValues_; the split names are copied into artiArr
				// for the request.
				String fieldNames="vrsta;pe;sifr_1;pozicija;sifr_2;sifr_3;barcode;nazi_1;" +
						"sklad;kolicina_1; mere;davo;davz;rabat_1;stro;zadn;neto;brut;povp; "+
						"proi;pcena_1;mpc1;minz;znesek_1;znesek_2;opis";
				final String[] fields_arti=fieldNames.split(";");
				final ArrayList<String> artiArr=new ArrayList<String>();
				for (int i=0;i<fields_arti.length;i++)
					artiArr.add(fields_arti[i]);
				
				final String insert_query;
				if(insert)
					insert_query = con.getResources().getString(R.string.URLprogros_a)+"?f=2&licenceID="+Uri.encode(app_preferences.getString("licence", ""))+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&vrsta="+Uri.encode(tip)+"&pe="+Uri.encode(new DataContainer(con).getString("pe"))+"&id="+Uri.encode(new DataContainer(con).getString("trenID"));	
				else
					insert_query = con.getResources().getString(R.string.URLprogros_a)+"?f=5&licenceID="+Uri.encode(app_preferences.getString("licence", ""))+"&UserName="+Uri.encode(Str_user)+"&Password="+Uri.encode(Str_pass)+"&vrsta="+Uri.encode(tip)+"&pe="+Uri.encode(new DataContainer(con).getString("pe"))+"&id="+Uri.encode(new DataContainer(con).getString("trenID"))+"&sifr2="+Uri.encode(ET_id.getText().toString());
				// The request is one list of three lists: [0] holds the single URL, [1] the field
				// names and [2] the values.
				final ArrayList<String> urlList=new ArrayList<String>();
				urlList.add(insert_query);
				listPOSTparams.add(urlList);
				listPOSTparams.add(artiArr);
				listPOSTparams.add(postValues_);
				// Reuses the progress dialog from the last load; it is dismissed in both outcomes
				// of the post.
				p_dialog.setTitle(con.getResources().getString(R.string.loading));
		        p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
		        p_dialog.show();
				new AsyncerPost()
				{	
					@Override
					public void onPostExecute(String result) 
					{
						// Any reply containing "error." counts as failure and only shows a toast;
						// the dialog has already closed on the button press, so the entered values
						// are not kept.
						if(result.contains("error."))
						{
							p_dialog.dismiss();
							Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
						}
						else
						{
							if(insert)
								Toast.makeText(con, con.getResources().getString(R.string.artiDodan), Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(con, con.getResources().getString(R.string.artiPosodobljen), Toast.LENGTH_SHORT).show();
							// On success, the posted names and values go to Document together with
							// the stored trenID, pe and type code, and Document redraws that
							// document's rows in the container.
							new Document().fillSingleDocArticles(con,container,postValues_,artiArr,true,
									new DataContainer(con).getString("trenID"),
									new DataContainer(con).getString("pe"),
									tip_);
							p_dialog.dismiss();
						}
					}
				}.execute(listPOSTparams);
			}
		});
		dialog.show();
	}
	
	/**
	 * Copies one article into the form. With fill true it reads articleData_ by document column
	 * names such as sifr_2, barcode and mpc1; a null articleData_ is replaced by catalogue row i,
	 * and a null articleFields_ by the catalogue columns. With fill false it reads catalogue row i
	 * by its arti_* columns and sets quantity to 1. Any exception, such as i being -1 or a column
	 * missing, falls back to the catalogue read.
	 */
	public void fillByFilter(	int i,
								Context con_,
								View layout,
								ArrayList<String> articleFields_,
								ArrayList<String> articleData_,
								boolean fill
								)
	{
		try
		{
			// In edit mode articleData_ is the row passed in, so later lookups while editing keep
			// refilling from that row, whatever i is.
			if(articleData_==null)
				articleData_=articleData.get(i);
			if(articleFields_==null)
				articleFields_=articleFields;
			if(fill)
			{
				AutoCompleteTextView ET_id 		 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_id);
				ET_id.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("sifr_2"))));
				AutoCompleteTextView ET_supplyerID	=(AutoCompleteTextView)layout.findViewById(R.id.ET_supplyerID);
				ET_supplyerID.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("sifr_3"))));
				AutoCompleteTextView ET_ean		 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_ean);
				ET_ean.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("barcode"))));
				AutoCompleteTextView ET_title2	 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_title2);
				ET_title2.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("nazi_1"))));
				EditText ET_description	=(EditText)layout.findViewById(R.id.ET_description);
				ET_description.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("opis"))));
				EditText ET_quantity	=(EditText)layout.findViewById(R.id.ET_quantity);
				ET_quantity.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("kolicina_1"))));
				EditText ET_rabat		=(EditText)layout.findViewById(R.id.ET_rabat);
				ET_rabat.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("rabat_1"))));
				EditText ET_bruttoPrice	=(EditText)layout.findViewById(R.id.ET_bruttoPrice);
				ET_bruttoPrice.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("brut"))));
				EditText ET_priceIncTax	=(EditText)layout.findViewById(R.id.ET_priceIncTax);
				ET_priceIncTax.setText(Html.fromHtml(articleData_.get(articleFields_.indexOf("mpc1"))));
			}
			else
			{
				AutoCompleteTextView ET_id 		 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_id);
				ET_id.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_sifr"))));
				AutoCompleteTextView ET_supplyerID	=(AutoCompleteTextView)layout.findViewById(R.id.ET_supplyerID);
				ET_supplyerID.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_sifrd"))));
				AutoCompleteTextView ET_ean		 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_ean);
				ET_ean.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_ean"))));
				AutoCompleteTextView ET_title2	 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_title2);
				ET_title2.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_nazi"))));
				EditText ET_description	=(EditText)layout.findViewById(R.id.ET_description);
				ET_description.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_opis"))));
				EditText ET_quantity	=(EditText)layout.findViewById(R.id.ET_quantity);
				// A new line always starts at quantity 1, shown in bold.
				ET_quantity.setText(Html.fromHtml("<b>"+1+"</b>"));
				EditText ET_rabat		=(EditText)layout.findViewById(R.id.ET_rabat);
				ET_rabat.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_raba"))));
				EditText ET_bruttoPrice	=(EditText)layout.findViewById(R.id.ET_bruttoPrice);
				ET_bruttoPrice.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_brut"))));
				EditText ET_priceIncTax	=(EditText)layout.findViewById(R.id.ET_priceIncTax);
				ET_priceIncTax.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_mpc1"))));
			}
		}
		catch(Exception error)
		{
			
			// The fallback ignores fill and the passed lists, so an edit row whose columns do not
			// match still gets catalogue values for row i.
			try
			{
				AutoCompleteTextView ET_id 		 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_id);
				ET_id.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_sifr"))));
				AutoCompleteTextView ET_supplyerID	=(AutoCompleteTextView)layout.findViewById(R.id.ET_supplyerID);
				ET_supplyerID.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_sifrd"))));
				AutoCompleteTextView ET_ean		 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_ean);
				ET_ean.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_ean"))));
				AutoCompleteTextView ET_title2	 	=(AutoCompleteTextView)layout.findViewById(R.id.ET_title2);
				ET_title2.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_nazi"))));
				EditText ET_description	=(EditText)layout.findViewById(R.id.ET_description);
				ET_description.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_opis"))));
				EditText ET_quantity	=(EditText)layout.findViewById(R.id.ET_quantity);
				ET_quantity.setText(Html.fromHtml("<b>"+1+"</b>"));
				EditText ET_rabat		=(EditText)layout.findViewById(R.id.ET_rabat);
				ET_rabat.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_raba"))));
				EditText ET_bruttoPrice	=(EditText)layout.findViewById(R.id.ET_bruttoPrice);
				ET_bruttoPrice.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_brut"))));
				EditText ET_priceIncTax	=(EditText)layout.findViewById(R.id.ET_priceIncTax);
				ET_priceIncTax.setText(Html.fromHtml(articleData.get(i).get(articleFields.indexOf("arti_mpc1"))));
			}
			catch(Exception error2)
			{
				// Shown only when both reads fail: an unknown typed ID gives i = -1, and the toast
				// shows R.string.artiNeObstaja, then "(-1)", then the first exception's text.
				Toast.makeText(con_, con.getResources().getString(R.string.artiNeObstaja)+" ("+i+")"+error.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
