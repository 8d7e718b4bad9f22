package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener{	
	private Dialog dialog;	
	private SharedPreferences app_preferences;
	EditText et_popust;
	private TabHost tabHost;
	private boolean jeDialogIzbireDatumaAktiven = false;
	private String izbranaCena_mpc = "";
	private String izbranaCena_pcena = "";
	private boolean keyboardVisible = true;
	private ArrayList <String> seznamKosarica = new ArrayList <String> ();
	private ArrayList <String> articleFields = new ArrayList <String>();
	private ArrayList <ArrayList <String>> articleDataGlobal = new ArrayList <ArrayList <String>>();	
	boolean jeZvok = true;
	private boolean pogledZaGostince = false;
	private int izbrana = 0;
	private boolean autoPrint = false;
	
	public void writeToFile(String body,String file) {	
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/nan_backup/");
			if(!dir.exists()) dir.mkdirs();
			this.app_preferences = getSharedPreferences("app_preferences",0);
			File myFile = new File(dir, file+"_nan_pos_data_"+app_preferences.getString("licence","")+"_"+app_preferences.getString("terminalID","")+"_"+app_preferences.getString("username","")+".txt");
			if (!myFile.exists())
				myFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(myFile);
		    fos.write(body.getBytes()); 
		    fos.close(); 
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}	
	
	// Protective mark of the invoice: MD5 over the concatenated invoice fields.
	private String calculateZOI(String tax_number,String issue_datetime,String invoice_number,String premise_id,String device_id, String invoice_amount){
		String zoi = "";
		try{
		System.out.println("ZOI: "+tax_number+", "+issue_datetime+", "+invoice_number+", "+premise_id+", "+device_id+", "+invoice_amount);
		zoi = getMd5Hash(tax_number+issue_datetime+invoice_number+premise_id+device_id+invoice_amount);
		} catch (Exception e) { 
			System.out.println("excZOI:"+e.toString()); 
		} 
		return zoi;
	}	

	public static String getMd5Hash(String input) {
        String md5 = null;
        try {
             MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
           BigInteger number = new BigInteger(1, messageDigest);
           md5 = number.toString(16);
           while (md5.length() < 32)
                 md5 = "0" + md5;
           return md5;
       } catch (NoSuchAlgorithmException e) {
             Log.e("MD5", e.getLocalizedMessage());
             return null;
       }
    }

	
	public static String prefixZeros(String value, int len) {

		char[] t = new char[len];
		
		int l = value.length();
		int k = len - l;
		for(int i = 0; i< k; i++){
			t[i]='0';
		}
		value.getChars(0, l, t, k);
		return new String(t);
	}
	
	// Control digit: sum of the digits modulo 10.
	private String Mod10AlaFurs(String s)
	{
	    int n=0;
	    for(int i=s.length()-1;i>=0;i--) n+=Integer.valueOf(s.charAt(i)-'0');
	    return String.valueOf(n%10);
	}
	
	private ArrayList <String> getArticleById (int id,String polje){
		ArrayList <String> seznamArtiklov = new ArrayList <String> ();
		try{
		  seznamArtiklov.add(articleDataGlobal.get(id).get(articleFields.indexOf(polje)));
		} catch(Exception e){
		  System.out.println("NAPAKA: id="+id+",polje="+polje+", "+e.toString());
	    }
		
		return seznamArtiklov;
	  }
	
	@Override
	public boolean onMenuItemSelected (int featureId, final MenuItem item) 
	{
		
		if (item.getItemId() == R.id.cb_autoPrint) {
			final AlertDialog.Builder builder2;
			final AlertDialog alert2;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View nastavitve_pos = inflater.inflate(R.layout.nastavitve_pos, null);
			builder2 = new AlertDialog.Builder(SoltetorOffline.this);
		    builder2.setTitle(getResources().getString(R.string.nastavitve));
		    builder2.setView(nastavitve_pos);
		    builder2.setCancelable(true);
		    alert2 = builder2.create();
			alert2.show();		
			Button btn_ok = (Button) alert2.findViewById(R.id.btn_ok);
			boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
			boolean printQR = app_preferences.getBoolean("printQR", false);
			boolean printBAR = app_preferences.getBoolean("printBAR", false);
			boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
			boolean onlineMode = app_preferences.getBoolean("onlineMode", false); 
			CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
			CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
			CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);			
			RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
			RadioButton rb_manualPrint = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
			RadioButton rb_onlinePOS = (RadioButton) alert2.findViewById(R.id.rb_onlinePOS);
			RadioButton rb_offlinePOS = (RadioButton) alert2.findViewById(R.id.rb_offlinePOS);
			cb_printQR.setChecked(printQR);
			cb_printBAR.setChecked(printBAR);
			cb_printLOGO.setChecked(printLOGO);
			rb_autoPrint.setChecked(autoPrint);
			rb_onlinePOS.setChecked(onlineMode);
			
			btn_ok.setOnClickListener(new View.OnClickListener() {	    		
	    		@Override
	    		public void onClick(View v) {
	    			CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
	    			CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
	    			CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);			
	    			RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
	    			RadioButton rb_manualPrint = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
	    			RadioButton rb_onlinePOS = (RadioButton) alert2.findViewById(R.id.rb_onlinePOS);
	    			RadioButton rb_offlinePOS = (RadioButton) alert2.findViewById(R.id.rb_offlinePOS);
	    			app_preferences = getSharedPreferences("app_preferences",0); 
	    			SharedPreferences.Editor editor = app_preferences.edit();
	    			editor.putBoolean("autoPrint", rb_autoPrint.isChecked());
	    			editor.putBoolean("printQR", cb_printQR.isChecked());
	    			editor.putBoolean("printBAR", cb_printBAR.isChecked());
	    			editor.putBoolean("printLOGO", cb_printLOGO.isChecked());
	    			editor.putBoolean("onlineMode", rb_onlinePOS.isChecked());
	    			
	    			editor.commit();				
				    alert2.dismiss();
	    		}
		    });
			
		}
		
		if(item.getItemId() == R.id.soltetor_zvok) {
			jeZvok = !jeZvok;
			if(jeZvok)
				item.setIcon(getResources().getDrawable(R.drawable.zvok_on));
			else
				item.setIcon(getResources().getDrawable(R.drawable.zvok_off));
			
            app_preferences = getSharedPreferences("app_preferences",0); 
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putBoolean("jeZvok", jeZvok);				
			editor.commit();	
        }
		if(item.getItemId() == R.id.sync) {
		try{
			
			sinhronizirajRacune();	
			
		}  catch (Exception e1){	
    		Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni mo"+(char)382+"na brez povezave s spletom!", Toast.LENGTH_SHORT).show();
        }
        }
		
		if(item.getItemId() == R.id.izbiraCene) {
			
			if(seznamKosarica.size()!=0){
    			Toast.makeText(SoltetorOffline.this, "Najprej zaklju"+(char)269+"ite trenutni ra"+(char)269+"un!", Toast.LENGTH_SHORT).show();
    			return false;
    		}
			
			izbranaCena_mpc = "";
			izbranaCena_pcena = "";
			
			List <CharSequence> cene = new ArrayList<CharSequence>();
            cene.add(new String("arti_mpc1 | arti_pce1"));
            cene.add(new String("arti_mpc2 | arti_pce2"));
            cene.add(new String("arti_mpc3 | arti_pce3"));
            cene.add(new String("arti_mpc4 | arti_pce4"));
            cene.add(new String("arti_mpc5 | arti_pce5"));
            CharSequence[] cene_ = cene.toArray(new CharSequence[cene.size()]);
            app_preferences = getSharedPreferences("app_preferences",0); 
            AlertDialog.Builder dialogCene = new AlertDialog.Builder(this);
            dialogCene.setCancelable(false);
            dialogCene.setSingleChoiceItems(cene_, app_preferences.getInt("indexIzbraneCene",0), null)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton) {
                	if(seznamKosarica.size()!=0)    			
                		Toast.makeText(SoltetorOffline.this, "Najprej zaklju"+(char)269+"ite trenutni ra"+(char)269+"un!", Toast.LENGTH_SHORT).show();
		    		else{
		    			izbrana = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
		    			izbranaCena_mpc = "arti_mpc"+(izbrana+1);
		    			izbranaCena_pcena = "arti_pce"+(izbrana+1);
		                SharedPreferences.Editor editor = app_preferences.edit();        	
		        		editor.putString("izbranaCena_mpc",izbranaCena_mpc);
		        		editor.putString("izbranaCena_pcena",izbranaCena_pcena);
		        		editor.putInt("indexIzbraneCene",izbrana);
		        		editor.commit();
	                	
	                	Toast.makeText(SoltetorOffline.this, "Izbrane cene so: "+izbranaCena_mpc+" in "+izbranaCena_pcena, Toast.LENGTH_SHORT).show();
	                
			    	dialog.dismiss();
		 		    } 

             }
         }).show();	
        }
		
		if(item.getItemId() == R.id.soltetor_novPos) {
			if(seznamKosarica.size() > 0){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(SoltetorOffline.this);
				builder1.setTitle(getResources().getString(R.string.opozorilo));
				builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
				builder1.setCancelable(true);
				
				builder1.setPositiveButton(
					getResources().getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int id) {            		 
					    	 	novPOS();
					      		dialog.cancel();
					        }
					});
				
				builder1.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
			else
				novPOS();
        }
		
		if(item.getItemId()==R.id.soltetor_PregledProdaje){
			final Dialog dialog = new Dialog(this);    
	        dialog.setTitle(getResources().getString(R.string.obdobje));	    
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {    
		            
				}
	        });
        
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        dialog.setContentView(R.layout.pregled_prodaje);
	    
	        Button btn_prikazi = (Button)dialog.findViewById(R.id.btn_prikazi);
	        Button btn_preklici = (Button)dialog.findViewById(R.id.btn_preklici);
	        final EditText et_od = (EditText)dialog.findViewById(R.id.et_od);
	        final EditText et_do = (EditText)dialog.findViewById(R.id.et_do);
	        CheckBox cb_celDan = (CheckBox)dialog.findViewById(R.id.cb_celDan);
	    
	        final Date date = new Date(); dialog.getWindow().setSoftInputMode(
			   WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
       
	        final SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
	        final SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");
	    
	        et_od.setText(dt_format.format(date));
	        et_do.setText(dt_format.format(date)+" "+dt_format2.format(date));
	        	    
	        et_od.setOnTouchListener(new View.OnTouchListener(){
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {						
	    		 	if(!jeDialogIzbireDatumaAktiven)
	    		 
	    		 	showDialogDate(getResources().getString(R.string.datum_od),et_od,date,false);
	    						
	    			return true;
			    }
	        });
				
	        et_do.setOnTouchListener(new View.OnTouchListener(){
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {	    	    
	    		   	if (!jeDialogIzbireDatumaAktiven)
	    			   		
	    				showDialogDate(getResources().getString(R.string.datum_do),et_do,date,true);	    						
	    					
	       			return true;
		       	}
	        });
	  
	        cb_celDan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){	           
	        	@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					if(isChecked){
					    String et_do_datum = et_do.getText().toString().split(" ")[0].toString().trim();
					    et_do.setText(et_do_datum+" "+"23:59:59");  
	        			
	        		}
	        	    else
	        	    {
	        	    	et_do.setText(dt_format.format(date)+" "+dt_format2.format(date));
	        	    }
	        	}
	        });
        
	        btn_prikazi.setOnClickListener(new View.OnClickListener() {	    		
		    	@Override
		        public void onClick(View v) {
		    		RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.radio0);
		    		RadioButton rb2= (RadioButton) dialog.findViewById(R.id.radio1);
		    		RadioButton rb3= (RadioButton) dialog.findViewById(R.id.radio2);
		    		String status = "";
		    		if(rb1.isChecked())
		  	    		status="AP";
		    		if(rb2.isChecked())
		    		    status="AZ";
		    		if(rb3.isChecked())
		    			status="A_";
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
		
		if(item.getItemId() == R.id.soltetor_toggleTheme) {
			if(seznamKosarica.size() > 0){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(SoltetorOffline.this);
				builder1.setTitle(getResources().getString(R.string.opozorilo));
				builder1.setMessage(getResources().getString(R.string.menjavaTemeInfo));
				builder1.setCancelable(true);
				
				builder1.setPositiveButton(
					getResources().getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int id) {            		 
					      		dialog.cancel();
					        }
					});				
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
			else{
				
			    int mThemeId;	 
			    DataContainer isLightTheme = new DataContainer(this);
			    mThemeId = isLightTheme.getInt("mThemeId");
			
			    if(mThemeId == R.style.AppTheme_Light){
				    mThemeId = R.style.AppTheme_Dark;
					DataContainer isTheme = new DataContainer(this);
					isTheme.saveInt("mThemeId",mThemeId);
					setTheme(mThemeId);
					super.setTheme(mThemeId);
			        recreate();
			    }
			    else {
				    mThemeId = R.style.AppTheme_Light;
					DataContainer isTheme = new DataContainer(this);
					isTheme.saveInt("mThemeId",mThemeId);
					setTheme(mThemeId); 
					super.setTheme(mThemeId);
			        recreate();
			    }
			}
        }
		
		if(item.getItemId() == R.id.soltetor_keyboard) {
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
			final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);	
	        final AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
	        final EditText et_popust = (EditText) findViewById(R.id.et_popust);
			
			if(!keyboardVisible){
			    imm.showSoftInput(POS_displayArtikel, 0);  
			    imm.showSoftInput(POS_display, 0);  
			    imm.showSoftInput(poslovniPartnerSearch, 0);  
			    imm.showSoftInput(et_popust, 0);  
			}
			else
				{
				imm.hideSoftInputFromWindow(POS_displayArtikel.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(POS_display.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(poslovniPartnerSearch.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_popust.getWindowToken(), 0);
			
				}
		}
		
		if(item.getItemId() == R.id.alarm) {
        	
        	alarm(true,this);
        	return true;
        }
		
		if(item.getItemId() == R.id.refresh) {
        	
        	loadAllProducts();
        	loadPlacilnaSredstvaOffline();
        	loadAllPartners();
        	loadKategorijeOffline();
        	return true;
        }			
		
		if(item.getItemId() == R.id.gostinci) {		
		    
		    pogledZaGostince = !pogledZaGostince;	
		    final LinearLayout soltetor_linDesno2 = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
		    final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);	
	        display.setText("1");
	        TableRow TableRow01 = (TableRow)findViewById(R.id.TableRow01);
	        TableRow tableRow1 = (TableRow)findViewById(R.id.tableRow1);
	        TableRow tableRow2 = (TableRow)findViewById(R.id.tableRow2);
	        TableRow tableRow3 = (TableRow)findViewById(R.id.tableRow3);
	        TableRow tableRow4 = (TableRow)findViewById(R.id.tableRow4);
	        TableRow row = (TableRow)findViewById(R.id.tableRow5);
	        HorizontalScrollView seznamKategorij = (HorizontalScrollView) findViewById(R.id.seznamKategorij);
		    
	        if(pogledZaGostince){
	    	
	    	item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_light));
	    	item.setTitle(getResources().getString(R.string.gostinci));
	    	soltetor_linDesno2.setVisibility(View.VISIBLE);
	    	loadProductsGostinci();    		    
    		TableRow01.setVisibility(View.GONE);
    		tableRow1.setVisibility(View.GONE);
    		tableRow2.setVisibility(View.GONE);
    		tableRow3.setVisibility(View.GONE);
    		tableRow4.setVisibility(View.GONE);
    		seznamKategorij.setVisibility(View.VISIBLE);
    		tabHost.setVisibility(View.VISIBLE);   
    		
    		TableRow.LayoutParams lp = new TableRow.LayoutParams ();
			lp.setMargins(0, 10, 0, 10);
	    }   		
		else{
		    item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_light));
		    item.setTitle(getResources().getString(R.string.normalno));
		    soltetor_linDesno2.setVisibility(View.GONE);
		    seznamKategorij.setVisibility(View.GONE);
		    TableRow01.setVisibility(View.VISIBLE);
    		tableRow1.setVisibility(View.VISIBLE);
    		tableRow2.setVisibility(View.VISIBLE);
    		tableRow3.setVisibility(View.VISIBLE);
    		tableRow4.setVisibility(View.VISIBLE);
    		tabHost.setVisibility(View.GONE);
    		
    		TableRow.LayoutParams lp = new TableRow.LayoutParams ();
			lp.setMargins(0, 50, 0, 10);
	    }
		   		
    		return true;
		}
		
		
		return true;
	}

}
