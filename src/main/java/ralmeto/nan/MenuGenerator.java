/*
 * Builds the header row of a list screen and a dialog for choosing company, business unit, year
 * and warehouse. generateEditMenu stores its arguments in fields and in DataContainer, puts a
 * search field and an action spinner into the container's header row, and attaches listeners. Each
 * listener reads "currentType" from DataContainer to pick which list class to reload into the
 * shared container view. loadSpinner starts four Asyncer requests whose callbacks fill four
 * spinners from parsed JSON and preselect the labels saved in SharedPreferences. Its OK button
 * writes the selections back and starts MainActivity; its list reload reads the container field,
 * which only generateEditMenu sets.
 */
package ralmeto.nan;

import Soltetor.POS_prejemek;
import Soltetor.Potni_strosek;
import Soltetor.Zakljucek;

import ValroLio.IzdaniRacuni;
import ValroLio.PrejetiRacuni;

import Calnoza.AllArticlesList;
import Calnoza.Buyers;
import Calnoza.Members;
import Calnoza.Partners;

import Ixbelix.Invoice;
import Ixbelix.Offer;
import Ixbelix.Proforma;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuGenerator extends Activity{
	
	/**
	 * View tree that holds the header row and that the list classes redraw; assigned by
	 * generateEditMenu and later read by every reload callback, including the one in loadSpinner's
	 * OK handler.
	 */
	public View container;
	/**
	 * Counts spinner selection callbacks; its parity decides whether onItemSelected removes the
	 * title entry from menuElements (even) or puts it back at index 0 (odd).
	 */
	int st=0;
	
	//trenutni broj pri edit menujih RAZEN glavnega menuja
	int cat=0;
	/**
	 * Paired with cat: both are saved to DataContainer by generateEditMenu and passed as the
	 * second and third arguments to generateGrid by the search handlers.
	 */
	int pos=0;
	
	/**
	 * Rows parsed from the system-table response; replaced with a fresh empty list at the start of
	 * each loadSpinner call and then by the company callback.
	 */
	private ArrayList<ArrayList<String>> comps;
	/**
	 * Business-unit rows from the pe table, filled by the second request in loadSpinner; YEARs and
	 * WHs below follow the same reset-then-fill pattern for the leto and skladisce tables.
	 */
	private ArrayList<ArrayList<String>> PEs;
	private ArrayList<ArrayList<String>> YEARs;
	private ArrayList<ArrayList<String>> WHs;
	
	//vse o izbranih vrednostih
	private SharedPreferences app_preferences;
	
	/**
	 * Company-selector dialog created in loadSpinner; the OK handler and its Runnable both dismiss
	 * it through this field.
	 */
	private AlertDialog dialog;
	/**
	 * The four selector spinners are bound from the company_selector layout in loadSpinner, filled
	 * by the async callbacks and read by the OK handler, so a second loadSpinner call replaces all
	 * four.
	 */
	Spinner selWH;
	Spinner selComp;
	Spinner selYear;
	Spinner selPE;
	/**
	 * Holds the list type read in the OK handler so the Runnable posted from there can read it as
	 * a field rather than a captured local.
	 */
	private String type4Task;
	
	/**
	 * Name of the SharedPreferences file; it is always opened with mode 0, the private mode, so
	 * every read and write here shares one store.
	 */
	private static final String PREFS_NAME = "app_preferences";
	
	//context aplikacije
	private Context con;
	int mThemeId = 0;

	//barva besedila v menijih, ODVISNA GLEDE NA TEMO
	String textColor = "";
	
	/**
	 * Each flag becomes true when the matching request in loadSpinner returns a response without
	 * "error."; loadSpinner resets all four before starting the requests.
	 */
	private boolean doneA=false, doneB=false, doneC=false, doneD=false;
	
	/*
	 * 
	 **************************************
	 *
	 * UREJANJE PODATKOV - POSTOPEK
	 * 
	 ************************************** 
	 */
	
	public void generateEditMenu(Context conn, View v, ArrayList<String> companys, int catt, int poss, final String actionSearch){
		// Sets up the header row for a list screen. companys feeds the autocomplete suggestions,
		// catt and poss are kept for the generateGrid calls, and actionSearch pre-fills the search
		// field, so it must not be null because its length is read. Everything the listeners need
		// later (con, container, cat, pos) is stored in fields here first.
		con=conn;
		container=v;
		cat=catt;
		pos=poss;
		final ArrayList<String> menuElements = new ArrayList<String>();
		
		//skrij tipkovnico in prilagodi velikost okna
		((Activity) con).getWindow().setSoftInputMode(
			     WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
			     WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		//da se ne bi pokazal sporocilo "Ni podatkov!"
		TextView niPodatkov = (TextView) container.findViewById(R.id.niPodatkov);
		// The "no data" message is hidden up front so it does not show while the header is being
		// rebuilt.
		niPodatkov.setVisibility(View.GONE);
				
		// cat and pos go into DataContainer under the keys "cat" and "pos", in addition to the
		// fields that the search handlers read.
		new DataContainer(conn).saveInt("cat", cat);
		new DataContainer(conn).saveInt("pos", pos);

		v.setId(9009);
		
		//set params - layout paramteri z utezjo
		new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f);
		
		//table row
		TableRow tr= (TableRow) container.findViewById(R.id.header);

		tr.setPadding(0, 5, 5, 0);

		
		// Clearing the row first means a repeated call replaces the search field and spinner
		// instead of adding a second copy of each.
		tr.removeAllViews();
		
		tr.setGravity(Gravity.LEFT);
		
		//SPINNER OPCIJE
		final Spinner spinner = new Spinner(con);
		
		
		// The theme id stored in DataContainer picks both the text colour and the spinner frame.
		// The colour resource is read as a string because Color.parseColor later turns it into the
		// search field's text colour, so the resource value must be in a format that method
		// accepts.
		if(new DataContainer(con).getInt("mThemeId")==R.style.AppTheme_Dark){
			//Barva besedila v meniju, odvisna od teme!
			textColor=String.valueOf(con.getResources().getString(R.color.text_color_light));
			
			tr.setBackgroundColor(Color.TRANSPARENT);
			spinner.setBackgroundResource(android.R.drawable.editbox_dropdown_dark_frame);
			
		}else{
			//Barva besedila v meniju, odvisna od teme!
			textColor=String.valueOf(con.getResources().getString(R.color.text_color_dark));
			
			tr.setBackgroundColor(Color.TRANSPARENT);
			spinner.setBackgroundResource(android.R.drawable.editbox_dropdown_light_frame);		
		}
		
		// params1 carries weight 1 and params2 weight 0.3; the spinner and the buttons share
		// params1, and only the search field uses params2.
		TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT, 1f);
		TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT, .3f);
		//generiraj gumb za "IZBIRO DATUMA"
		
		Button b = new Button(con);
		b.setText(con.getResources().getString(R.string.izbiraDatuma));		
		b.setLayoutParams(params1);
		
		//gumb za "NOV"
		
		Button bNew = new Button(con);
		bNew.setText(con.getResources().getString(R.string.nov));		
		bNew.setLayoutParams(params1);
		
		//gumb za "SHRANI"
		Button bSave = new Button(con);
		bSave.setText(con.getResources().getString(R.string.shrani));		
		bSave.setLayoutParams(params1);
		
		//gumb za "IZBRISI"
		Button bDelete = new Button(con);
		bDelete.setText(con.getResources().getString(R.string.brisi));		
		bDelete.setLayoutParams(params1);
		
		//gumb za "OSVEZI STRAN"
		Button bRefresh = new Button(con);
		bRefresh.setText(con.getResources().getString(R.string.osvezi));		
		bRefresh.setLayoutParams(params1);
				
		//gumb za "PREKLAPLJANJE pogleda"
		Button bSwitch = new Button(con);
		bSwitch.setText(con.getResources().getString(R.string.preklopi));		
		bSwitch.setLayoutParams(params1);
		
		//gumb za zamenjavo jezika aplikacije "MENJAVA JEZIKA"
		Button bLang = new Button(con);
		bLang.setText(con.getResources().getString(R.string.menjavaJezika));		
		bLang.setLayoutParams(params1);
		
		//gumb za "IZBIRA CEN - v seznamih kje se prikazuje cena artikla"
		Button bizbiraCene = new Button(con);
		bizbiraCene.setText(con.getResources().getString(R.string.izbiraCene));		
		bizbiraCene.setLayoutParams(params1);
		
		//gumb za "VIZITKA"
		Button bVizitka = new Button(con);
		bVizitka.setText(con.getResources().getString(R.string.vizitka));		
		bVizitka.setLayoutParams(params1);

		
		// The search field is tagged "autoCompleteText" and given the fixed id 112233, so it can
		// be looked up by either value.
		final AutoCompleteTextView autoTW=new AutoCompleteTextView(con);
		autoTW.setLayoutParams(params2);
		autoTW.setSingleLine();
		autoTW.setHint(con.getString(R.string.autoCompleteHint));
		autoTW.setTag("autoCompleteText");
		autoTW.setId(112233);
		autoTW.setTextColor(Color.parseColor(textColor));
		// Focus is requested and then cleared straight away, so select-all-on-focus is configured
		// without the field keeping focus while the row is built.
		autoTW.requestFocus();
		autoTW.setSelectAllOnFocus(true);
		autoTW.clearFocus();
		// Both header views start invisible, and the whole row is also set to GONE at the end of
		// this method.
		autoTW.setVisibility(View.INVISIBLE);
		spinner.setVisibility(View.INVISIBLE);
		
		// An empty actionSearch leaves the field blank so the hint shows; any other value becomes
		// the starting search text.
		if(actionSearch.length()>0){
			autoTW.setText(actionSearch);
		}
		
		//ponovno narisemo action bar
		((Activity) con).invalidateOptionsMenu();
		
		//hide keyboard
		InputMethodManager imm = (InputMethodManager)con.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the search field's window token, in addition to the
		// always-hidden input mode set at the top.
		imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);

		
		
		//da vemo o preklopu tabele v view
		new DataContainer(con).saveBool("showTable", false);
		
		// With a null companys list no adapter is attached, so the search field offers no
		// suggestions but still triggers searches.
		if(companys!=null){
					 //Create adapter for autocomplete
					 ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(con,android.R.layout.simple_dropdown_item_1line, companys);
					 autoTW.setAdapter(adapter1);
		}

				
				// Order matters: index 0 is the title, then New, Save, Delete, Pick date, Refresh,
				// Switch, Choose company, Language, Prices and Business card. Once onItemSelected
				// has removed the title, these move down one index. Example: Pick date lands at 3,
				// Refresh at 4 and Business card at 9, which matches the position==3 to
				// position==9 branches.
				menuElements.add(con.getResources().getString(R.string.MenuTitle));  
				menuElements.add(con.getResources().getString(R.string.MenuNew));  
				menuElements.add(con.getResources().getString(R.string.MenuSave));
				menuElements.add(con.getResources().getString(R.string.MenuDelete));  
				menuElements.add(con.getResources().getString(R.string.MenuPickDate));  
				menuElements.add(con.getResources().getString(R.string.MenuRefresh));
				menuElements.add(con.getResources().getString(R.string.MenuSwitch));
				menuElements.add(con.getResources().getString(R.string.chooseCompany));
				menuElements.add(con.getResources().getString(R.string.menjavaJezika));
				menuElements.add(con.getResources().getString(R.string.izbiraCene));
				menuElements.add(con.getResources().getString(R.string.vizitka));
				
				spinner.setSelection(0);
				
				spinner.setPrompt(con.getResources().getString(R.string.urejanje));
				spinner.setLayoutParams(params1);

				//za spinner
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(con,
						android.R.layout.simple_spinner_dropdown_item, menuElements);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The adapter wraps menuElements itself, so the remove and add calls in
				// onItemSelected change what the spinner offers.
				spinner.setAdapter(adapter);

		
			//nastavi oncliclistener
		bSwitch.setOnClickListener(new View.OnClickListener() {				
					// Flips the stored showTable flag and reloads the current list. It passes
					// false as the fifth load argument, where the refresh button passes true; the
					// other arguments match.
					public void onClick(View v) {
						final String type=new DataContainer(con).getString("currentType");
						final ProgressDialog p_dialog = new ProgressDialog(con); 
						
						// The progress dialog is shown and dismissed inside the same Runnable,
						// around the load call.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								p_dialog.setTitle(con.getResources().getString(R.string.loading));
								p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
								p_dialog.show();
								
								// Read, negate, write: generateEditMenu stores false first, so the
								// first switch after a rebuild sets true and the next one sets
								// false again.
								boolean tren=new DataContainer(con).getBool("showTable");
								new DataContainer(con).saveBool("showTable", !tren);
								
								// Types are compared case-insensitively; for any other type, only
								// the progress dialog flashes and nothing is reloaded.
								if(type.equalsIgnoreCase("Proforma")){
									Proforma p=new Proforma();
									p.load(con, container, 1, 1, false, "",false);
								}
								
								if(type.equalsIgnoreCase("Offer")){
									Offer o =new Offer();
									o.load(con, container, 1,0, false,"",false);
								}
								
								if(type.equalsIgnoreCase("Invoice")){
									Invoice i=new Invoice();
									i.load(con, container, 1,2, false,"",false);
								}
								
								p_dialog.dismiss();

							}
						});
						
						
					}
				});
		
		// Reloads the current Proforma, Offer or Invoice list with true as the fifth load
		// argument, then starts MainActivity so the action bar is rebuilt as well.
		bRefresh.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				final String type=new DataContainer(con).getString("currentType");
				
				final ProgressDialog p_dialog = new ProgressDialog(con); 
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						p_dialog.setTitle(con.getResources().getString(R.string.loading));
						p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
						p_dialog.show();
						
						if(type.equalsIgnoreCase("Offer")){
							Offer o =new Offer();
							o.load(con, container, 1,0, true, "",false);
						}
						
						if(type.equalsIgnoreCase("Proforma")){
							Proforma p=new Proforma();
							p.load(con, container, 1, 1, true, "",false);
						}
						
						if(type.equalsIgnoreCase("Invoice")){
							Invoice i=new Invoice();
							i.load(con, container, 1, 2, true,"", false);
						}
						
						//refresh tudi action bar `s podatki
						Intent refreshIt = new Intent(con, MainActivity.class);
						con.startActivity(refreshIt);
						p_dialog.dismiss();
					}
				});
				
			}
		});
		
		//nastavi oncliclistener	
		b.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
			}
		});
		
		//nastavi clicklistener za kategorijo
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
			// One callback serves the whole menu: it first adds or removes the title depending on
			// st, then acts on position 3 to 9. Finally it resets the selection to 0 so the same
			// entry can be chosen again.
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
					long id) {
				
				
				
				//odstranimo 1. element pri kliku
				if((st % 2)==0){
					menuElements.remove(con.getResources().getString(R.string.MenuTitle));
				}
				else{
					//vrnemo vse elemente za klikom
					menuElements.add(0,con.getResources().getString(R.string.MenuTitle));
				}	
				
				//izbira datuma od - do
				if(position==3){
							// Two chained date dialogs: the "to" picker only opens after OK is
							// pressed on the "from" picker. Each shows its date in a toast as
							// day.month.year with getMonth()+1, because DatePicker months start at
							// 0. Example: day 5 with month index 2 is shown as 5.3 followed by the
							// year.
							AlertDialog.Builder dialog = new AlertDialog.Builder(con);  
							LayoutInflater li = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                        final View v = li.inflate(R.layout.datepicker, null);
	                        dialog.setView( v);
	                        dialog.setTitle(con.getResources().getString(R.string.pickDateFrom));
	                        
	                        
	                        dialog.setPositiveButton(con.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	                        	public void onClick(DialogInterface dialogI, int which) {   
	                        		
	                        		// v is the view inflated for this dialog, so the picker is
	                        		// found inside the dialog and not in the activity layout.
	                        		DatePicker dp=(DatePicker) v.findViewById(R.id.datePicker1);
	                        		Toast.makeText(con, 
	                        				new StringBuilder().append(dp.getDayOfMonth()).append(".").append(dp.getMonth()+1).append(".").append(dp.getYear()), 
	                        				Toast.LENGTH_SHORT).show();
	                        		
	                        		
	                        		  // The second builder is created inside the first OK handler,
	                        		  // so it only exists after a "from" date has been confirmed.
	                        		  AlertDialog.Builder dialog = new AlertDialog.Builder(con);  
		                        		LayoutInflater li1 = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                                final View v1 = li1.inflate(R.layout.datepicker, null);
		                                dialog.setView( v1);
		                                dialog.setTitle(con.getResources().getString(R.string.pickDateTo));
		                                
		                                dialog.setPositiveButton(con.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		                                	public void onClick(DialogInterface dialogI, int which) {   
		                                		
		                                		DatePicker dp1=(DatePicker) v1.findViewById(R.id.datePicker1);
		                                		Toast.makeText(con, 
		                                				new StringBuilder().append(dp1.getDayOfMonth()).append(".").append(dp1.getMonth()+1).append(".").append(dp1.getYear()), 
		                                				Toast.LENGTH_SHORT).show();
		                                		
		                                	}
		                                });
		                                
		                                dialog.show();
	                        		
	                        		
	                        	}
	                        });
	                             dialog.show();               

						
					}
				
				//bRefresh - refresh seznam
				if(position==4){
					
					//ugotovi tip seznama kjer smo kliknili refresh
					final String type=new DataContainer(con).getString("currentType");
					// Same reload as the refresh button, with one extra case: ArticleList empties
					// the stored "artikli" string and rebuilds the article grid with an empty
					// filter.
					final ProgressDialog p_dialog = new ProgressDialog(con); 
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							p_dialog.setTitle(con.getResources().getString(R.string.loading));
							p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
							p_dialog.show();
							
							if(type.equalsIgnoreCase("Offer")){
								Offer o =new Offer();
								o.load(con, container, 1,0, true, "",false);
							}
							
							if(type.equalsIgnoreCase("Proforma")){
								Proforma p=new Proforma();
								p.load(con, container, 1,1, true, "",false);
							}
							
							if(type.equalsIgnoreCase("Invoice")){
								Invoice i=new Invoice();
								i.load(con, container, 1,2, true,"",false);
							}
							
							
							if(type.equalsIgnoreCase("ArticleList")){
								// The "artikli" value is cleared before generateGrid runs, so the
								// grid is built after the stored string has been emptied.
								new DataContainer(con).saveString("artikli","");
								AllArticlesList article=new AllArticlesList();
								article.generateGrid(con, container,3,0,"");
							}
				
							//refresh tudi action bar podatke
							Intent refreshIt = new Intent(con, MainActivity.class);
							con.startActivity(refreshIt);
							p_dialog.dismiss();
						}
					});
					}//KONEC REFRESH
						
				//poklici PREKLOPI!!!!
				if(position==5){
					//ugotovi tip seznama kjer smo kliknili preklopi
					final String type=new DataContainer(con).getString("currentType");
					
					// Unlike the switch button, this path flips showTable before the Runnable
					// runs. The flag changes even for ArticleList, which only gets a toast saying
					// switching is not available.
					boolean tren=new DataContainer(con).getBool("showTable");
					new DataContainer(con).saveBool("showTable", !tren);
					final ProgressDialog p_dialog = new ProgressDialog(con); 
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							p_dialog.setTitle(con.getResources().getString(R.string.loading));
							p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
							p_dialog.show();
							
							if(type.equalsIgnoreCase("Proforma")){
								Proforma p=new Proforma();
								p.load(con, container, 1, 1, false,"",false);
							}
							
							if(type.equalsIgnoreCase("Offer")){
								Offer o =new Offer();
								o.load(con, container, 1, 0, false,"",false);
							}
							
							if(type.equalsIgnoreCase("Invoice")){
								Invoice i=new Invoice();
								i.load(con, container, 1,2, false,"",false);
							}
							
							if(type.equalsIgnoreCase("ArticleList")){
								Toast.makeText(con, con.getResources().getString(R.string.niPreklopa), Toast.LENGTH_SHORT).show();
							}
							
							
							
							p_dialog.dismiss();

						}
					});

				}//KOONC PREKLOPI
				
				//izbira firme
				if(position==6){
					
					
					// Opens the company selector as cancelable and with ifAfterLogin false, so its
					// OK button refreshes MainActivity without finishing the current activity.
					loadSpinner(con,true,false);
					
					
				 }//konec izbira firme
				
				
				//menjava jezika v nemscino
				if(position==7){
					// Forces German: it sets the JVM default locale and updates the resources'
					// configuration in place. Nothing is restarted here, unlike setLocale, so only
					// views drawn afterwards use the new strings.
					try {
						Locale locale = new Locale("de");
				        Locale.setDefault(locale);
				        Configuration config = new Configuration();
				        config.locale = locale;
				        con.getResources().updateConfiguration(
				        				config, 
				        				con.getResources().getDisplayMetrics());
					}catch (Exception e){
						 // A failure in the locale change shows a toast through this activity's
						 // base context instead of con.
						 Toast.makeText(MenuGenerator.this.getBaseContext(),
								 getBaseContext().getResources().getString(R.string.errOblikaStevil),
                         Toast.LENGTH_SHORT).show(); 
					}

				    
		    
			    }//KONEC MENJAVA JEZIKA
				
				if(position==8){
					
					//menjava CEN
				   List<CharSequence> cene = new ArrayList<CharSequence>();
				   // The five entries are labels of price-column pairs; the checked index i is
				   // later mapped to "arti_mpc"+(i+1) and "arti_pce"+(i+1). Example: the third
				   // entry, index 2, gives arti_mpc3 and arti_pce3.
				   cene.add(new String("arti_mpc1 | arti_pce1"));
				   cene.add(new String("arti_mpc2 | arti_pce2"));
				   cene.add(new String("arti_mpc3 | arti_pce3"));
				   cene.add(new String("arti_mpc4 | arti_pce4"));
				   cene.add(new String("arti_mpc5 | arti_pce5"));
				   CharSequence[] items1 = cene.toArray(new CharSequence[cene.size()]);
				    
				   
				   // The preferences handle is stored in the field because the OK listener below
				   // writes through it.
				   app_preferences = con.getSharedPreferences(PREFS_NAME, 0);

				    
				    AlertDialog.Builder dialogCene = new AlertDialog.Builder(con);
				    // Not cancelable, and no listener on the items, so the choice is only read and
				    // saved when OK is pressed.
				    dialogCene.setCancelable(false);
				  
				   
				    
				    dialogCene
				            .setSingleChoiceItems(items1,  
				                    app_preferences.getInt("indexIzbraneCene", 0),
				                    null)
				            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								private String izbranaCena_mpc;
								private String izbranaCena_pcena;
								
								public void onClick(DialogInterface dialog, int whichButton) {
				                    // setSingleChoiceItems pre-checked the saved indexIzbraneCene
				                    // (default 0), so a checked position exists when OK is
				                    // pressed.
				                    int izbrana = ((AlertDialog)dialog).getListView().getCheckedItemPosition(); 
				                    izbranaCena_mpc="arti_mpc"+(izbrana+1);
				                    izbranaCena_pcena="arti_pce"+(izbrana+1);
				                	SharedPreferences.Editor editor = app_preferences.edit();
				                    
				                
				                    //trenutno izbrane cene
				                    editor.putString("izbranaCena_mpc", izbranaCena_mpc);
				                    editor.putString("izbranaCena_pcena", izbranaCena_pcena);
				                    // The index is stored next to the two column names so that the
				                    // next opening of this dialog pre-checks the same entry.
				                    editor.putInt("indexIzbraneCene", izbrana);
				                    
				                    // commit writes synchronously, so the new price columns are
				                    // stored before the toast appears.
				                    editor.commit();
				                    
				                    Toast.makeText(con, "Izbrane cene so: " + izbranaCena_mpc + " in " + izbranaCena_pcena, Toast.LENGTH_SHORT).show();
				                    dialog.dismiss();
				                    
				                }
				            })
				            .show();
					 
				}
				
				if(position==9){
					
					
			    	// Builds the about dialog from the about layout. Its three buttons close it,
			    	// open the Help activity, or open the store page for this package.
			    	AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(con);
			    	
	    	   	 	LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	   		View viewAbout = inflater.inflate(R.layout.about, null);
	
	    	   		Button btn_ok = (Button)viewAbout.findViewById(R.id.btn_ok);
	    	   		Button btn_pomoc = (Button)viewAbout.findViewById(R.id.btn_pomoc);
	    	   		Button btn_posodobitev = (Button)viewAbout.findViewById(R.id.btn_posodobitev);
	    	   		
	    	   	//NAN VERZIJA prikaz
	    	   		try{
	    	   			// Any failure to find the version view or to read the package info is
	    	   			// swallowed by the empty catch, and the dialog still opens without the
	    	   			// version line.
	    	   			TextView tv_verzijaNAN = (TextView)viewAbout.findViewById(R.id.tv_verzijaNAN);

	    	   			//nan info
		    	   		final String app_ver = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
			            final int versionCode = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;

	    	   			// Html.fromHtml renders the line break and the bold version name inside
	    	   			// the TextView.
	    	   			tv_verzijaNAN.setText(Html.fromHtml("Različica nan:<br /><b>"+app_ver+"</b>"));

	    	   		}catch(Exception e){
	
	    	   		}
	    	   		
	    	   		

	    	   		builderOPOZORILO.setCancelable(true);
	    	   		builderOPOZORILO.setView(viewAbout);
	    	   		
	    	   		// The dialog is created before the listeners so btn_ok can dismiss this exact
	    	   		// instance.
	    	   		final AlertDialog alertDialog2 = builderOPOZORILO.create();
	    	    
	    	   		btn_ok.setOnClickListener(new View.OnClickListener() {
	    	   			public void onClick(View v) {
	    	   				alertDialog2.dismiss();
	    	   			}
	    	   		});
	    	   		
	    	   		btn_pomoc.setOnClickListener(new View.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					// FLAG_ACTIVITY_NO_HISTORY keeps Help off the back stack once the user
	    					// leaves it.
	    					Intent intent = new Intent(con, Help.class);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
	    							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    					con.startActivity(intent);
	    				}
	    			});
	    	   		
	    	   		btn_posodobitev.setOnClickListener(new View.OnClickListener() {
	    	   			
	    				
	    				@Override
	    				public void onClick(View v) {
	    					// Try Google play
	    					final String appPackageName = con.getPackageName(); // getPackageName() from Context or Activity object
	    					// A market: URI built from the running package's name asks the
	    					// installed store app to show this app's page.
	    					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
	    					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    					con.startActivity(marketIntent);
	    				
	    					
	    					
	    				}
	    			});
	    	   		
	    	   		alertDialog2.show();

				}
				
				//reset spinner da se ne ponavlja dejanje
				spinner.setSelection(0);
				// Incremented after every callback, including the ones caused by setSelection(0),
				// which is what keeps the title removal and reinsertion alternating.
				st++;
			}
			

			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});
		
		//ko spremenimo nekaj v autoCompleteTextBox-u updatamo prikaz podatkov
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			
			// Runs a search when the keyboard action key is pressed, filtering the current list by
			// the field's text. Proforma, Offer and Invoice go through load; ArticleList uses
			// generateGrid with fixed 3 and 0. The remaining types pass the stored cat and pos
			// fields. Types not listed only flash the progress dialog.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				final String type=new DataContainer(con).getString("currentType");
				
				final ProgressDialog p_dialog = new ProgressDialog(con); 
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						p_dialog.setTitle(con.getResources().getString(R.string.loading));
						p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
						p_dialog.show();
				
						if(type.equalsIgnoreCase("Proforma")){
							Proforma p=new Proforma();
							p.load(con, container, 1, 1, false,autoTW.getText().toString(),false);
						}
						
						if(type.equalsIgnoreCase("Offer")){
							Offer o =new Offer();
							o.load(con, container, 1,0, false,autoTW.getText().toString(),false);
						}
						
						if(type.equalsIgnoreCase("Invoice")){
							Invoice i=new Invoice();
							i.load(con, container, 1,2, false,autoTW.getText().toString(),false);
						}
												
						if(type.equalsIgnoreCase("ArticleList")){
							AllArticlesList article=new AllArticlesList();
							article.generateGrid(con, container,3,0,autoTW.getText().toString());
						}
						
						if(type.equalsIgnoreCase("pos_prejemek")){
							
							POS_prejemek newFrag=new POS_prejemek();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("pos_izdatek")){
							
							Soltetor.POS_izdatek newFrag=new Soltetor.POS_izdatek();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("zakljucek")){

							Zakljucek newFrag=new Zakljucek();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("partnerji")){

							Partners newFrag=new Partners();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						if(type.equalsIgnoreCase("clani")){

							
							Members newFrag=new Members();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("kupci")){

							
							Buyers newFrag=new Buyers();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("narocilo")){
							
							Soltetor.Narocila newFrag=new Soltetor.Narocila();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("prevzem")){
							
							Galterel.Prevzem newFrag=new Galterel.Prevzem();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("potni_strosek")){

							
							Potni_strosek newFrag=new Potni_strosek();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("prejeti_racun")){
							
							PrejetiRacuni newFrag=new PrejetiRacuni();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						
						if(type.equalsIgnoreCase("izdani_racun")){
							IzdaniRacuni newFrag=new IzdaniRacuni();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						p_dialog.dismiss();
						InputMethodManager inputManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
	
						
						// toggleSoftInput flips the keyboard state: it hides the keyboard if it is
						// showing and shows it otherwise.
						inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
					}
				});
				// Returning false leaves the action unconsumed, so the default editor action still
				// runs after the search.
				return false;
			}
		});
		
		//ko kliknemo na ITEM v autocompletenTextView-u posljemo zahtevo po podatkih
		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			// Picking a suggestion runs the same type dispatch as the action key, using the
			// field's text (now the chosen suggestion) as the filter. Unlike the editor handler,
			// it does not toggle the keyboard afterwards.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String type=new DataContainer(con).getString("currentType");
				
				final ProgressDialog p_dialog = new ProgressDialog(con); 
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						p_dialog.setTitle(con.getResources().getString(R.string.loading));
						p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
						p_dialog.show();
				
						if(type.equalsIgnoreCase("Proforma")){
							Proforma p=new Proforma();
							p.load(con, container, 1, 1, false,autoTW.getText().toString(),false);
						}
						
						
						if(type.equalsIgnoreCase("Offer")){
							Offer o =new Offer();
							o.load(con, container, 1,0, false,autoTW.getText().toString(),false);
						}
						
						
						if(type.equalsIgnoreCase("Invoice")){
							Invoice i=new Invoice();
							i.load(con, container, 1,2, false,autoTW.getText().toString(),false);
						}
												
						if(type.equalsIgnoreCase("ArticleList")){
							AllArticlesList article=new AllArticlesList();
							article.generateGrid(con, container,3,0,autoTW.getText().toString());
						}
						
						if(type.equalsIgnoreCase("pos_prejemek")){
							
							POS_prejemek newFrag=new POS_prejemek();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
							// Only the pos_prejemek branch hides the keyboard, first by the
							// field's token and then by the current focus.
							InputMethodManager imm = (InputMethodManager)con.getSystemService(
								      Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
						
								// getCurrentFocus can return null, and the resulting exception is
								// swallowed here. The grid is already loaded at that point, so
								// only the second hide and the input-mode change are skipped.
								try {
								      InputMethodManager inputManager = (InputMethodManager) con.getSystemService(
								                Context.INPUT_METHOD_SERVICE); 

								      inputManager.hideSoftInputFromWindow(
								                ((Activity) con).getCurrentFocus().getWindowToken(),
								                InputMethodManager.HIDE_NOT_ALWAYS);
								      
								      //da se ne bi avtomatsko odprla tastatura
								      ((Activity) con).getWindow().setSoftInputMode(
								    		    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
								      
								}catch (Exception e){
							
								}

						}
						
						if(type.equalsIgnoreCase("pos_izdatek")){
							
							Soltetor.POS_izdatek newFrag=new Soltetor.POS_izdatek();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("zakljucek")){
							
							Zakljucek newFrag=new Zakljucek();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						if(type.equalsIgnoreCase("partnerji")){
							
							Partners newFrag=new Partners();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
											
						if(type.equalsIgnoreCase("clani")){
							
							Members newFrag=new Members();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
											
						if(type.equalsIgnoreCase("kupci")){
							
							Buyers newFrag=new Buyers();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
											
						if(type.equalsIgnoreCase("narocilo")){
							Soltetor.Narocila newFrag=new Soltetor.Narocila();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
						}
						
						if(type.equalsIgnoreCase("prevzem")){
							Galterel.Prevzem newFrag=new Galterel.Prevzem();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
						}
						
						if(type.equalsIgnoreCase("prejeti_racun")){
							PrejetiRacuni newFrag=new PrejetiRacuni();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
						}
						
						if(type.equalsIgnoreCase("izdani_racun")){
							IzdaniRacuni newFrag=new IzdaniRacuni();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
						}
						
						if(type.equalsIgnoreCase("potni_strosek")){
							
							Potni_strosek newFrag=new Potni_strosek();
							newFrag.generateGrid(con, container,cat,pos,autoTW.getText().toString());
							
						}
						
						
						p_dialog.dismiss();
					}
				});
				
			}
			
		});

		//heder tabela z elementi
		tr.addView(autoTW);
		// The search field comes before the spinner in the row, and the row itself is then hidden.
		tr.addView(spinner);
		tr.setVisibility(View.GONE);
		
	}
	
	/**
	 * URL-encodes a query parameter as UTF-8. Example: "a b&c" becomes "a+b%26c", so spaces and
	 * ampersands cannot break the query string. UTF-8 is a required charset, so the
	 * UnsupportedEncodingException branch is only there to satisfy the compiler and rethrows
	 * unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Applies the given language to the resources of con and then starts MainActivity so screens
	 * are rebuilt with the new strings. con must already have been set by generateEditMenu.
	 */
	public void setLocale(String lang) {
		Locale myLocale = new Locale(lang);
	    Resources res = con.getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    conf.locale = myLocale;
	    res.updateConfiguration(conf, dm);
	    Intent refresh = new Intent(con, MainActivity.class);
	    con.startActivity(refresh);

	}
	
	/*
	 * 
	 **************************************
	 *
	 * UREJANJE PODATKOV - KONEC POSTOPEK
	 * 
	 ************************************** 
	 */
	
	/*
	 * 
	 **************************************
	 *
	 * IZBIRA FIRME, PE, LETA IN SKLADISCA
	 * 
	 ************************************** 
	 */
	
	@SuppressLint("NewApi")
	public void loadSpinner(final Context con, boolean cancelable, final boolean ifAfterLogin){
		// Shows the company, business-unit, year and warehouse selector. Four requests fill its
		// spinners independently, and the OK button saves the choices, updates the action bar
		// subtitle and reloads. ifAfterLogin additionally starts MainActivity and finishes the
		// calling activity. The con parameter shadows the field of the same name for the whole
		// method.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(con);
		
		LayoutInflater li = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = li.inflate(R.layout.company_selector, null, false);
        // With cancelable false, the dialog can only be left through OK.
        alertBuilder.setCancelable(cancelable);
        alertBuilder.setView( v);
        alertBuilder.setTitle(con.getResources().getString(R.string.selectCompany));
        
        // The spinners are stored in fields because the async callbacks and the OK handler run
        // after this method returns.
        selComp=(Spinner) v.findViewById(R.id.spinnerSelCompany);
        selPE=(Spinner) v.findViewById(R.id.SpinnerSelPE);
        selYear=(Spinner) v.findViewById(R.id.SpinnerSelYear);
        selWH=(Spinner) v.findViewById(R.id.SpinnerSelWH);
			
			//vse izbrane firme
			 app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
			 
			// Username and password fall back to "0" when not stored; all three values are
			// URL-encoded before they are put into the request URLs.
			final String user=app_preferences.getString("username", "0");
			final String pass=app_preferences.getString("password", "0");
			final String userParam=encodeParam(user);
			final String passParam=encodeParam(pass);
			final String licenceParam=encodeParam(app_preferences.getString("licence", ""));
			
			// These _full values are the complete spinner labels saved by the OK handler; each
			// callback looks them up with getPosition to preselect the previous choice.
			// getPosition returns -1 when the saved label is not among the new labels, for example
			// the default "0".
			final String selComp_str=app_preferences.getString("selComp_full", "0");
			final String selPe_str=app_preferences.getString("pe_full", "0");
			final String selYear_str=app_preferences.getString("selYear_full", "0");
			final String selWH_str=app_preferences.getString("selWH_full", "0");
			
			//init arrays
			comps=new ArrayList<ArrayList<String>>();
			PEs=new ArrayList<ArrayList<String>>();
			YEARs=new ArrayList<ArrayList<String>>();
			WHs=new ArrayList<ArrayList<String>>();
						
			doneA=false;
			doneB=false;
			doneC=false;
			doneD=false;
			
			//firme
			new Asyncer(){
				
				//onPostExecute is UI thread
				@Override
				public void onPostExecute(String result) {
				
				
				// Any response containing "error." counts as a failure: the spinner stays empty
				// and a no-connection toast is shown. The four requests run independently, so some
				// spinners can fill while others fail.
				if(!result.contains("error.")){
			    comps=new Parser().returnContentNoFilterJSON(result);
			    
			    //set done true;
			    doneA=true;
			    
						/*
						 * 
						 * za nastavljanje privzetih vrednosti na spinner
						 * 
						 */
						ArrayList<String> cp_tmp=new ArrayList<String>();
						new ArrayList<String>();
						// Column names from the response; each value is found by the column's
						// index in this list. A missing column gives indexOf -1, and get(-1) then
						// throws.
						ArrayList<String> cp_tmp_fields= new Parser().returnFieldsJSON(result);
						
						// Each company label joins nine columns with " | ", starting with the
						// code. The OK handler later cuts the label before the first " |" and
						// takes its second field as the subtitle. Example: "12 | Name | Street |
						// ..." yields code "12".
						for(int i=0;i<comps.size();i++){
							cp_tmp.add(
									//syst_sifr
									comps.get(i).get(cp_tmp_fields.indexOf("syst_sifr"))+" | "+
									//syst_ime_1
									comps.get(i).get(cp_tmp_fields.indexOf("syst_ime_1"))+" | "+
									//syst_nasl
									comps.get(i).get(cp_tmp_fields.indexOf("syst_nasl"))	+" | "+
									//syst_ptts
									comps.get(i).get(cp_tmp_fields.indexOf("syst_ptts"))	+" | "+
									//syst_ptti
									comps.get(i).get(cp_tmp_fields.indexOf("syst_ptti"))+" | "+
									//syst_idddv
									comps.get(i).get(cp_tmp_fields.indexOf("syst_idddv"))+" | "+
									//syst_matst
									comps.get(i).get(cp_tmp_fields.indexOf("syst_matst"))	+" | "+
									//syst_text_5
									comps.get(i).get(cp_tmp_fields.indexOf("syst_text_5"))+" | "+
									//syst_text_6
									comps.get(i).get(cp_tmp_fields.indexOf("syst_text_6"))		
									);
						}
						
						//za spinner
						ArrayAdapter<String> adapter;
						adapter = new ArrayAdapter<String>(con,
								android.R.layout.simple_spinner_dropdown_item, cp_tmp);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						selComp.setAdapter(adapter);
						
						//izbira firme
						selComp.setSelection(adapter.getPosition(selComp_str));
						
						//privzeta firma, ce se ni shranjena
						if(app_preferences.getString("selComp", "").equals("") && selComp.getSelectedItem()!=null){
							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putString("selComp", selComp.getSelectedItem().toString());
							editor.commit();
						}
						
						
				
				
			}else{
				Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
			}
				}}.execute(new String[]{con.getResources().getString(R.string.URLgetData)+"?f=1&UserName="+userParam+"&Password="+passParam+"&licenceID="+licenceParam+"&db_name=db&table=system&min=0&max="+Integer.MAX_VALUE});
			
			
			
			//PE
			new Asyncer(){
				
				//onPostExecute is UI thread
				@Override
				public void onPostExecute(String result) {
				
				
				if(!result.contains("error.")){
	 			    PEs=new Parser().returnContentNoFilterJSON(result);
	 			    
	 			    //set done true;
	 			    doneB=true;
	 			    
					 /*
					 * za nastavljanje privzetih vrednosti na spinner
					 * 
					 */
					
					ArrayList<String> pe_tmp=new ArrayList<String>();
					new ArrayList<String>();
					ArrayList<String> pe_tmp_fields= new Parser().returnFieldsJSON(result);
					
					// Business-unit labels are "code | name"; the OK handler keeps the part before
					// " |" as the stored pe value.
					for(int i=0;i<PEs.size();i++){
						pe_tmp.add(
								//pe_sifr
								PEs.get(i).get(pe_tmp_fields.indexOf("pe_sifr"))+" | "+
								//pe_nazi
								PEs.get(i).get(pe_tmp_fields.indexOf("pe_nazi"))
								);
					}
					
					
								
						
						//za spinner
						ArrayAdapter<String> adapter2;
						adapter2 = new ArrayAdapter<String>(con,
								android.R.layout.simple_spinner_dropdown_item, pe_tmp);
						adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						selPE.setAdapter(adapter2);
						
						//izbira PE
						selPE.setSelection(adapter2.getPosition(selPe_str));
					
			}else{
				Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
			}
				}}.execute(new String[]{con.getResources().getString(R.string.URLgetData)+"?f=1&UserName="+userParam+"&Password="+passParam+"&licenceID="+licenceParam+"&db_name=db&table=pe&min=0&max="+Integer.MAX_VALUE});
			
			
			//LETA
			new Asyncer(){
				
				//onPostExecute is UI thread
				@Override
				public void onPostExecute(String result) {
				
				
				if(!result.contains("error.")){
				   YEARs=new Parser().returnContentNoFilterJSON(result);
		 			    			//set done true;
			 			    doneC=true;
 
						 /*
							 * za nastavljanje privzetih vrednosti na spinner
							 * 
							 */
						
						ArrayList<String> yr_tmp=new ArrayList<String>();
						new ArrayList<String>();
						ArrayList<String> yr_tmp_fields= new Parser().returnFieldsJSON(result);
						
							// Years are added last row first, so the spinner lists them in the
							// reverse of the response order. Year labels have no " |" separator,
							// which is why the OK handler stores them unchanged.
							for(int i=YEARs.size()-1;i>=0;i--){
								//leto_nazi
								yr_tmp.add(YEARs.get(i).get(yr_tmp_fields.indexOf("leto_nazi")));
							
							}
							
							//za spinner
							ArrayAdapter<String> adapter3;
							adapter3 = new ArrayAdapter<String>(con,
									android.R.layout.simple_spinner_dropdown_item, yr_tmp);
							adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							selYear.setAdapter(adapter3);
							
							//izbira leta
							selYear.setSelection(adapter3.getPosition(selYear_str));
					
				
				}else{
					Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
		}}.execute(new String[]{con.getResources().getString(R.string.URLgetData)+"?f=1&UserName="+userParam+"&Password="+passParam+"&licenceID="+licenceParam+"&db_name=db&table=leto&min=0&max="+Integer.MAX_VALUE});
			
			
			//SKLADISCA
			new Asyncer(){
				
				//onPostExecute is UI thread
				@Override
				public void onPostExecute(String result) {
					if(!result.contains("error.")){
						WHs=new Parser().returnContentNoFilterJSON(result);
						doneD=true;
					
					/*
					 *  za nastavljanje privzetih vrednosti na spinner
					 */
					ArrayList<String> wh_tmp=new ArrayList<String>();
					new ArrayList<String>();
					ArrayList<String> wh_tmp_fields= new Parser().returnFieldsJSON(result);
					
					// Warehouse labels are "code | name"; the code before " |" is what the OK
					// handler saves as selWH.
					for(int i=0;i<WHs.size();i++){
						wh_tmp.add(
								//sklad_sifr
									WHs.get(i).get(wh_tmp_fields.indexOf("sklad_sifr"))+" | "+
					
								//sklad_nazi
									WHs.get(i).get(wh_tmp_fields.indexOf("sklad_nazi"))
								);
					
					}
					//za spinner
					ArrayAdapter<String> adapter4;
					adapter4 = new ArrayAdapter<String>(con,
					android.R.layout.simple_spinner_dropdown_item, wh_tmp);
					adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					selWH.setAdapter(adapter4);
					
					//izbira skladisca
					selWH.setSelection(adapter4.getPosition(selWH_str));
					
				
				}else{
					Toast.makeText(con, con.getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
			
		}}.execute(new String[]{con.getResources().getString(R.string.URLgetData)+"?f=1&UserName="+userParam+"&Password="+passParam+"&licenceID="+licenceParam+"&db_name=db&table=skladisce&min=0&max="+Integer.MAX_VALUE});
		
		//pe
		String SavedPE = app_preferences.getString("pe", "00");
		
		//poisci index
		selPE.setSelection(PEs.indexOf(SavedPE));
		
			//firma
			String SavedCOMP = app_preferences.getString("selComp", "");
			
			// getSelectedItem is null while the company spinner has no items; then nothing is
			// saved here, and the company callback performs the same default save once its adapter
			// is set.
			if(SavedCOMP.equals("") && selComp.getSelectedItem()!=null)
			{
				//shrani 
				SavedCOMP = selComp.getSelectedItem().toString();
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putString("selComp", SavedCOMP);
                editor.commit();
			}
			
			//nastavi OK - shrani vrednosti ter refresh mainactivity
	        alertBuilder.setPositiveButton(con.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	                // Saves the four selections in short and full form, sets the action bar
	                // subtitle to the company name, reloads the current list, and starts
	                // MainActivity.
	                public void onClick(DialogInterface dialog_, int which) {

	                	
	                	
	                	//spinners ID: selPE selComp selYear
	                	app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	                	SharedPreferences.Editor editor = app_preferences.edit();
	                	
	                	// If any spinner is still empty (its request failed or has not returned),
	                	// a toast is shown and nothing is saved. A dialog built with the builder
	                	// still closes after its button listener returns, so the selector must be
	                	// opened again.
	                	if(selPE.getSelectedItem()==null || selComp.getSelectedItem()==null
	                			|| selYear.getSelectedItem()==null || selWH.getSelectedItem()==null){
	                		Toast.makeText(con, con.getResources().getString(R.string.selectCompany), Toast.LENGTH_SHORT).show();
	                		return;
	                	}
	                	
	                	String pe = selPE.getSelectedItem().toString();
	                	// Keeps the code before " |". Example: "01 | Main" becomes "01". Labels
	                	// built by the callbacks always contain the separator.
	                	pe=pe.substring(0,pe.indexOf(" |"));
	                	
	                	String comp = selComp.getSelectedItem().toString();
	                	String selComp_clean= comp.substring(0,comp.indexOf(" |")).trim();
	                	
	                	String year = selYear.getSelectedItem().toString();
	                	
	                	String wh = selWH.getSelectedItem().toString();
	                	wh=wh.substring(0, wh.indexOf(" |"));
	                	
	                	//trenutno izbrane firme
	                	editor.putString("pe", pe);
	                    // selComp is stored as the full trimmed label, not only the code, so the
	                    // subtitle below can take the name out of it.
	                    editor.putString("selComp", selComp.getSelectedItem().toString().trim());
	                    editor.putString("selYear", year);
	                    editor.putString("selWH", wh);
	                    
	                    // The untrimmed full labels are what the callbacks match with getPosition
	                    // next time, so they must stay exactly as the adapter shows them.
	                    editor.putString("pe_full", selPE.getSelectedItem().toString());
	                    editor.putString("selComp_full", selComp.getSelectedItem().toString());
	                    editor.putString("selComp_fullData", selComp.getSelectedItem().toString());
	                    editor.putString("selYear_full", selYear.getSelectedItem().toString());
	                    editor.putString("selWH_full", selWH.getSelectedItem().toString());
	                    
	                    editor.commit();
	                    
	                    String naziv = app_preferences.getString("selComp", "");

	                    // Takes the second field of the company label. Example: "12 | Name |
	                    // Street | ..." becomes "Name | Street | ..." after the first "|". It is
	                    // cut to "Name |" including the next "|", and removing "|" and trimming
	                    // leaves "Name".
	                    String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1).trim();
	                    
	                    String tmpnaziv2 = tmpnaziv.substring(0, tmpnaziv.indexOf("|") + 1).trim();
	                    
	                    tmpnaziv = tmpnaziv2.replace("|", "").trim();
	                    
	                    ActionBar bar = ((Activity) con).getActionBar();
	                    bar.setSubtitle(tmpnaziv);
	                    
	                    // After login, MainActivity is started and the calling activity finished;
	                    // the rest of this handler still runs afterwards.
	                    if(ifAfterLogin){
		                    //launch MAIN activity ker smo v app
		                    Intent launch = new Intent(con, MainActivity.class);
		                    con.startActivity(launch);
		                    ((Activity)con).finish();
		 
	                    }
	                    
	                    //preveri kateri je naziv seznama v katerem smo 
		        		type4Task=new DataContainer(con).getString("currentType");
		        		// The reload reads the container field, so it redraws the view given to
		        		// generateEditMenu. For ArticleList it only shows the no-switch toast.
		        		final ProgressDialog p_dialog = new ProgressDialog(con); 
				                    			runOnUiThread(new Runnable() {
							
				                    		@Override
				                    		public void run() {
				                    			p_dialog.setTitle(con.getResources().getString(R.string.loading));
				                    			p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
				                    			p_dialog.show();
							
				                    			if(type4Task.equalsIgnoreCase("Proforma")){
				                    					Proforma p=new Proforma();
				                    					p.load(con, container, 1, 1, false, "",false);
				                    					
				                    				}
				                    			
				                    			if(type4Task.equalsIgnoreCase("Offer")){
				                    					Offer o =new Offer();
				                    					o.load(con, container, 1,0, false, "",false);
				                    				}
				                    			
				                    			if(type4Task.equalsIgnoreCase("Invoice")){
				                    					Invoice i=new Invoice();
				                    					i.load(con, container, 1,2, false, "",false);
				                    				}
				                    	
				                    			if(type4Task.equalsIgnoreCase("ArticleList")){
				                    			
				                    					Toast.makeText(con, con.getResources().getString(R.string.niPreklopa), Toast.LENGTH_SHORT).show();
				                    				}
				                    				// dialog here is the selector stored in the field,
				                    				// not the parameter of the OK click.
				                    				dialog.dismiss();
				                    				p_dialog.dismiss();}
				             
				                    		});
				    	// dialog_ is the same AlertDialog the field refers to, so these calls make
				    	// sure the selector is closed before MainActivity is started.
				    	dialog.dismiss();
	                    dialog.cancel();
	                    
	                	dialog_.dismiss();
	                	dialog_.cancel();
	                    
	                	// Starting MainActivity rebuilds the screen with the newly saved company,
	                	// year, business unit and warehouse.
	                	Intent refreshIt = new Intent(con, MainActivity.class);
	                    con.startActivity(refreshIt);
	                } //on click OK ends
	        	});//alertBuilder.setPositiveButton Ends
	        	
		        	// The created dialog is kept in the field before showing it, so the OK handler
		        	// and its Runnable can dismiss it.
		        	dialog = alertBuilder.create();  //alert.builder.create Ends
		        	dialog.show();
		        
	}
	
	
	
	
}
