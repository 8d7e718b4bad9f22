package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cash register screen; the menu handler below switches price sets, print and sound options,
 * theme, keyboard and the alternate view.
 */
public class Izdatek 	extends Activity 
					 	implements View.OnClickListener,SensorEventListener,ActionBar.TabListener{
	 
	private Dialog dialog;
    private boolean jeDialogIzbireDatumaAktiven = false; //Da program ob ponovnem klicu next ne doda dva Dialoga na View
	EditText et_popust;
	private SharedPreferences app_preferences;
		
	private String izbranaCena_mpc = "";
	private String izbranaCena_pcena = "";
	private TabHost tabHost;
	private boolean keyboardVisible = true;	 
	 
	private ArrayList<String> seznamKosarica = new ArrayList<String>();//za kosarico
	private ArrayList<String> articleFields 	= new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal 	= new ArrayList<ArrayList<String>>();
		 
	boolean jeZvok = true;
	private boolean pogledZaGostince = false;
	 
	private int izbrana = 0;
	private boolean autoPrint = false;
		  
	/**
	 * Returns the value of one field of the article at position id, as a list of at most one
	 * element.
	 */
	private ArrayList<String> getArticleById(int id, String polje){
		ArrayList<String> seznamArtiklov_ = new ArrayList<String>();
		try{
			// indexOf gives -1 for an unknown field and get(-1) throws, so an unknown field or an
			// id out of range yields an empty list, never null.
			seznamArtiklov_.add(articleDataGlobal.get(id).get(articleFields.indexOf(polje)));
		}catch(Exception e){
			System.out.println("NAPAKA: id=" +id +",polje="+polje+", " + e.toString());
		}
		return seznamArtiklov_;
	}
		
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
			if (item.getItemId() == R.id.cb_autoPrint){
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 		final View nastavitve_pos = inflater.inflate(R.layout.nastavitve_pos, null);
		 		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		 		builder2.setTitle(getResources().getString(R.string.nastavitve));
		 		builder2.setView(nastavitve_pos);
		 		builder2.setCancelable(true);
		 		final AlertDialog alert2 = builder2.create();
		 		alert2.show();	
                // Views are looked up only after show(), because the AlertDialog installs the
                // inflated layout then.
                final Button btn_ok = (Button) alert2.findViewById(R.id.btn_ok);
                
                //Dobim preference	                
                boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
                // Missing keys read as false, so all options start unchecked.
                boolean printQR = app_preferences.getBoolean("printQR", false);
                boolean printBAR = app_preferences.getBoolean("printBAR", false);
                boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
                final CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
                final CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
                final CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
                final RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);	                
                RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
                cb_printQR.setChecked(printQR);
                cb_printBAR.setChecked(printBAR);
                cb_printLOGO.setChecked(printLOGO);
                rb_autoPrint.setChecked(autoPrint);
		 		
		 		btn_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
		                final CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
		                final CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
		                final RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
		                final RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
		                
		                // Mode 0 is private; this is the same file the dialog was filled from.
		                app_preferences = getSharedPreferences("app_preferences", 0);
		                SharedPreferences.Editor editor = app_preferences.edit();
		                // Only rb_autoPrint is stored; manual printing is recorded as autoPrint
		                // false.
		                editor.putBoolean("autoPrint", rb_autoPrint.isChecked());
		                editor.putBoolean("printQR", cb_printQR.isChecked());
		                editor.putBoolean("printBAR", cb_printBAR.isChecked());
		                editor.putBoolean("printLOGO", cb_printLOGO.isChecked());
		                editor.commit();
		                
		                alert2.dismiss();
						
					}
				});
			}
			if (item.getItemId() == R.id.soltetor_zvok){
				jeZvok = !jeZvok; //Ce je prej true, grem na false in obratno
				// The icon shows the new state, using the dark variant under the dark theme.
				if (jeZvok){
                	if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
                		item.setIcon(getResources().getDrawable(R.drawable.zvok_on_dark));
                	}else{
    					item.setIcon(getResources().getDrawable(R.drawable.zvok_on));
                	}
				}
				else{
	                	if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
    					item.setIcon(getResources().getDrawable(R.drawable.zvok_off_dark));
	                	}
                		else{
	    					item.setIcon(getResources().getDrawable(R.drawable.zvok_off));
                		}
				}
				//Shranim
				app_preferences = getSharedPreferences("app_preferences", 0);
                SharedPreferences.Editor editor = app_preferences.edit();
                // Stored under jeZvok so the choice persists.
                editor.putBoolean("jeZvok", jeZvok);
                editor.commit();
                
			}
	    	//izbira cene
	    	if (item.getItemId() == R.id.izbiraCene) {
	    		// The price set may change only when the basket is empty.
	    		if (seznamKosarica.size() != 0){
	    			Toast.makeText(this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
	    			return false;
	    		}
				// Both names stay empty until a choice is confirmed on OK.
				izbranaCena_mpc = "";
				izbranaCena_pcena = "";
				List<CharSequence> cene = new ArrayList<CharSequence>();
				// Label order must match the index rule used on OK: row i stands for arti_mpc(i+1)
				// and arti_pce(i+1).
				cene.add(new String("arti_mpc1 | arti_pce1"));
				cene.add(new String("arti_mpc2 | arti_pce2"));
				cene.add(new String("arti_mpc3 | arti_pce3"));
				cene.add(new String("arti_mpc4 | arti_pce4"));
				cene.add(new String("arti_mpc5 | arti_pce5"));

				CharSequence[] cene_ = cene.toArray(new CharSequence[cene.size()]);
				app_preferences = getSharedPreferences("app_preferences", 0);
				AlertDialog.Builder dialogCene = new AlertDialog.Builder(this);
				dialogCene.setCancelable(false);
				// The stored index, default 0, is preselected; with a null listener the choice is
				// read only on OK.
				dialogCene.setSingleChoiceItems(cene_, app_preferences.getInt("indexIzbraneCene", 0), null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The basket is checked again on OK; if it is not empty the dialog is not
						// dismissed, and being non-cancelable it stays open.
						if (seznamKosarica.size() != 0){
							Toast.makeText(Izdatek.this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
						}else{
							// The preselected stored index means a row is normally checked here;
							// position i picks price set i+1, so position 2 gives arti_mpc3 and
							// arti_pce3.
							izbrana = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							izbranaCena_mpc = "arti_mpc" + (izbrana + 1);
							izbranaCena_pcena = "arti_pce" + (izbrana + 1);

							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putString("izbranaCena_mpc", izbranaCena_mpc);
							editor.putString("izbranaCena_pcena", izbranaCena_pcena);
							editor.putInt("indexIzbraneCene", izbrana);
							editor.commit();
							Toast.makeText(Izdatek.this, "Izbrane cene so: " + izbranaCena_mpc + " in " + izbranaCena_pcena, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				})
				.show();			
			}
			if (item.getItemId() == R.id.soltetor_novPos){
				// With items in the basket, novPOS runs only after the warning is confirmed with
				// OK.
				if (seznamKosarica.size() > 0){
					//Opozorilo!
					AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			        builder1.setTitle(getResources().getString(R.string.opozorilo));
			        builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
			        builder1.setCancelable(true); 
			        builder1.setPositiveButton(getResources().getString(R.string.ok),
			                new DialogInterface.OnClickListener() {
			            	public void onClick(DialogInterface dialog, int id) {
			                    	novPOS();
			                        dialog.cancel();
			            	}
			        	});
			        builder1.setNegativeButton(getResources().getString(R.string.cancel),
			                new DialogInterface.OnClickListener() {
			            	public void onClick(DialogInterface dialog, int id) {
			                	dialog.cancel();
			            	}
			        	});
			        AlertDialog alert11 = builder1.create();
			        alert11.show();
				}
				else{//NE
					novPOS();
				}
	    	}
			if (item.getItemId() == R.id.soltetor_PregledProdaje){
	    		final Dialog dialog = new Dialog(this);
    			dialog.setTitle(getResources().getString(R.string.obdobje));				    				    		
    			
    			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {							
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
    			
    			
    			// The activity keyboard is kept hidden while the period dialog is built.
    			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    			dialog.setContentView(R.layout.pregled_prodaje);
    			final Button btn_prikazi = (Button) dialog.findViewById(R.id.btn_prikazi);
    			final Button btn_preklici = (Button) dialog.findViewById(R.id.btn_preklici);
    			final EditText et_od = (EditText) dialog.findViewById(R.id.et_od);
    			final EditText et_do = (EditText) dialog.findViewById(R.id.et_do);

    			final Date date = new Date();	        		
    			// The dialog window gets its own setting so the keyboard does not open on the date
    			// fields.
    			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		    			
    			
                SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");    	
        		SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");	        		
        		et_od.setText(dt_format.format(date));
        		// The start field holds only the date, the end field also the current time, in the
        		// form dd.MM.yyyy HH:mm:ss.
        		et_do.setText(dt_format.format(date) + " " + dt_format2.format(date));
        		et_od.setOnTouchListener(new View.OnTouchListener(){

    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					// One tap delivers several touch events; the flag lets only the first one
    					// open a picker.
    					if (!jeDialogIzbireDatumaAktiven){
    						showDialogDate(getResources().getString(R.string.datum_od),et_od,date,false);
    					}
    					// Returning true consumes the touch, so the field itself takes no input
    					// and the picker is the only way to set the date.
    					return true;
    				}
    			});
        		et_do.setOnTouchListener(new View.OnTouchListener(){

    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					if (!jeDialogIzbireDatumaAktiven){
    						showDialogDate(getResources().getString(R.string.datum_do),et_do, date,true);
    					}
    					return true;
    				}
    			});
    			btn_prikazi.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	final RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.radio0);
                    	final RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.radio1);
                    	final RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.radio2);
                    	 
                    	// If no radio button is checked the status stays empty; if several are,
                    	// the last one checked here wins.
                    	String status = "";
                    	if (rb1.isChecked()){
                    		status = "AP";
                  	  	}
                    	if (rb2.isChecked()){
                    		status = "AZ";
                    	}
                    	if (rb3.isChecked()){
                    		status = "A_";
                    	}
                        // The dialog is dismissed first; its fields still hold their text when
                        // read on the next line.
                        dialog.dismiss();

                    	pregledProdaje(et_od.getText().toString(),et_do.getText().toString(),status);
                    }
                });
    			btn_preklici.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	dialog.dismiss();
                    }
                });
				dialog.show();	   
	    	}
			if (item.getItemId() == R.id.soltetor_toggleTheme){
		    	// The theme can change only when the basket is empty; otherwise only the notice is
		    	// shown.
		    	if (seznamKosarica.size() > 0){
		    		//opozoril na info, ki ga lahko sam zapremo!
		        	AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		            builder1.setTitle(getResources().getString(R.string.opozorilo));
		            builder1.setMessage(getResources().getString(R.string.menjavaTemeInfo));
		            builder1.setCancelable(true); 
		            builder1.setPositiveButton(getResources().getString(R.string.ok),
		                    new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                 	dialog.cancel();
		                }
		            });
		            AlertDialog alert11 = builder1.create();
		            alert11.show();	
		    	}
		    	else{//jih ni
		        	int mThemeId = new DataContainer(this).getInt("mThemeId");
		        	// Any value other than the light theme, an unset one included, switches to
		        	// light.
		        	if (mThemeId == R.style.AppTheme_Light){//trenutna je svetla
			    		//preklopim na temno
			    		mThemeId = R.style.AppTheme_Dark;
			    		// The theme is stored before recreate(), so the new instance can read it.
			    		new DataContainer(this).saveInt("mThemeId", mThemeId);
			    		setTheme(mThemeId);
			    		super.setTheme(mThemeId);
			    		recreate();//Da delam activity ponovno, da uporabi novo temo
		   			}
		    		else{//trenutna je temna
		    			//preklopim na svetlo
			    		mThemeId = R.style.AppTheme_Light;
			    		new DataContainer(this).saveInt("mThemeId", mThemeId);
			    		setTheme(mThemeId);
			    		super.setTheme(mThemeId);
			    		recreate();
		    		}
		    	}
	    	}		    	
			if (item.getItemId() == R.id.soltetor_keyboard){
			    final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
			    final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
			    final AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
			    final EditText et_popust = (EditText) findViewById(R.id.et_popust);
	    		// keyboardVisible is not updated in this handler, so each press takes the same
	    		// branch.
	    		if (!keyboardVisible){
	    			//Prikazujem
					imm.showSoftInput(POS_displayArtikel, 0);
					imm.showSoftInput(POS_display, 0);
					imm.showSoftInput(poslovniPartnerSearch, 0);
					imm.showSoftInput(et_popust, 0);
	    		}
	    		else{
	    			//Skrival!
	    			imm.hideSoftInputFromWindow(POS_displayArtikel.getWindowToken(),0);
	    			imm.hideSoftInputFromWindow(POS_display.getWindowToken(),0);
	    			imm.hideSoftInputFromWindow(poslovniPartnerSearch.getWindowToken(), 0);
	    			imm.hideSoftInputFromWindow(et_popust.getWindowToken(), 0);
	    		}
	    	}
			if (item.getItemId() == R.id.alarm){
				// Returning true here keeps super from handling the item; most other branches fall
				// through to super.
				alarm(true,this);
				return true;
			}
			if (item.getItemId() == R.id.gostinci) {
				pogledZaGostince = !pogledZaGostince;
			    final LinearLayout soltetor_linDesno2 = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
			    final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
			    // The display is reset to 1 on every switch between the two views.
			    display.setText("1");
			    
			    TableRow TableRow01 = (TableRow) findViewById(R.id.TableRow01);
			    TableRow tableRow1 = (TableRow) findViewById(R.id.tableRow1);
			    TableRow tableRow2 = (TableRow) findViewById(R.id.tableRow2);
			    TableRow tableRow3 = (TableRow) findViewById(R.id.tableRow3);
			    TableRow tableRow4 = (TableRow) findViewById(R.id.tableRow4);
			    TableRow tableRow5 = (TableRow) findViewById(R.id.tableRow5);
			    
			    if (pogledZaGostince){
	                	if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
	                		item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_dark));
	                	}
	                	else{
	                		item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_light));
	                	}			            	
		            	//Zamenjati moram naslov v tistega iz R!
		            	item.setTitle(getResources().getString(R.string.gostinci));
		            	//vidno
		            	soltetor_linDesno2.setVisibility(View.VISIBLE);
		            	loadProductsGostinci();
		            	//Neviden osnovni layout v celoti
					    TableRow01.setVisibility(View.GONE);
					    tableRow1.setVisibility(View.GONE);
					    tableRow2.setVisibility(View.GONE);
					    tableRow3.setVisibility(View.GONE);
					    tableRow4.setVisibility(View.GONE);
					    // In this view the tab host replaces the hidden rows, and the last row
					    // gets a top margin of 2.
					    tabHost.setVisibility(View.VISIBLE);
					    TableRow.LayoutParams lp = new TableRow.LayoutParams();
					    lp.setMargins(0, 2, 0, 0);
					    tableRow5.setLayoutParams(lp);
			    }
			    else{
			            	if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark){
		                		item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_dark));
			            	}
		                	else{
			            		item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_light));
		                	}
			            	//Zamenjati moram naslov v tistega iz R!
			            	item.setTitle(getResources().getString(R.string.normalno));
							//Neviden!
			            	soltetor_linDesno2.setVisibility(View.GONE);
						    TableRow01.setVisibility(View.VISIBLE);
						    tableRow1.setVisibility(View.VISIBLE);
						    tableRow2.setVisibility(View.VISIBLE);
						    tableRow3.setVisibility(View.VISIBLE);
						    tableRow4.setVisibility(View.VISIBLE);
						    tabHost.setVisibility(View.GONE);
						    TableRow.LayoutParams lp = new TableRow.LayoutParams();
						    // In the normal view the last row gets a top margin of 50 instead of
						    // 2.
						    lp.setMargins(0, 50, 0, 0);
						    tableRow5.setLayoutParams(lp);
			    }
				return true;
			}	    	
	    	return super.onMenuItemSelected(featureId, item);
	    }
		
	    //Prikaze datepicker dialog (za od in za do) 
		private void showDialogDate(String title,final EditText et, final Date date,final boolean ura) {
			 final Dialog dialog_ = new Dialog(this); 
			 dialog_.setTitle(title);
			 dialog_.setContentView(R.layout.datepicker);
			 //Zapre keyboard ko se pojavi dialog
				dialog_.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// Set before the picker shows and cleared in the OK handler, so further touches on
				// the fields open no second picker.
				jeDialogIzbireDatumaAktiven = true;
				Button btn_ok = (Button) dialog_.findViewById(R.id.btn_ok);
		        btn_ok.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	final DatePicker datePicker = (DatePicker) dialog_.findViewById(R.id.datePicker1);    
		            	SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
		        		
		        		SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
		        		int day  = datePicker.getDayOfMonth();
		                // DatePicker months start at 0, so March comes back as 2 and is shown as
		                // 03.
		                int month = datePicker.getMonth() + 1;
		                int year =  datePicker.getYear();
		                String day_ = "";
		                String month_ = "";
		                // Pads to two digits to match dd.MM.yyyy, so day 7 becomes 07.
		                if (day < 10){
		                	day_ = "0" + String.valueOf(day);
		                }
		                else{
		                	day_ = String.valueOf(day);
		                }
		                if (month < 10){
		                	month_ = "0" + String.valueOf(month);
		                }
		                else{
		                	month_ = String.valueOf(month);
		                }
		                if (ura){
			                // The time comes from the Date captured when the period dialog opened,
			                // not from the moment OK is pressed.
			                et.setText(day_ + "." + month_ +"."+ year + " " + dt_format2.format(date));
		                }
		                else{
			                et.setText(day_ + "." + month_ +"."+ year);
		                }
			            dialog_.dismiss();
		                jeDialogIzbireDatumaAktiven = false;
		            }
		        });
			 dialog_.show();
		}
		

	 	  
}
