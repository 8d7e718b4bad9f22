package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class Izdatek extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener
{	
	private String izbranaCena_mpc = "";
	
	private MediaPlayer mediaPlayer;
	
	private boolean enter = false;
	
	//Seznami artiklov.
	private ArrayList<String> seznamArtiklov;
	private ArrayList<String> seznamArtiklovGlobal;
	private ArrayList<String> seznamArtiklovGostinci;
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	
	//Način vnosa artiklov (vpliva na najmanjšo dolžino iskalnega niza).
	private int nacinVnosa = 0;
	
	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();

	private int numArticles = 0;
	
	private int trenID = 0;

	boolean jeZvok = true;
	
	/** Pogovorno okno. */
	private Dialog dialog;
	
	private boolean alertZePrikazan = false;
	
	private TabHost tabHost;
	
	//Nastavitve. 
	private SharedPreferences app_preferences;
	
	/**
	 * Zaznava spremembe pri vnosu partnerjev.
	 */
	private void zaznavanjeSpremembeVhodaPartnerji()
	{
		final AutoCompleteTextView autoTW = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch));
		String currentText = autoTW.getText().toString();
		String iskalniNiz = (currentText.replace("'", "''").replace("%", Uri.encode("%"))).replace("\n", "");
		
		String filter = "part_nazi_1 like '"+iskalniNiz+Uri.encode("%")+"' OR " + 
						"part_sifr like '"+iskalniNiz+Uri.encode("%")+"' OR " + 
						"part_idddv like '"+iskalniNiz+Uri.encode("%")+"'";
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		
		System.out.println("LINKOUT = currentText: " + currentText);
		
		try
		{
			if (currentText.length()>=2)
			{
				new Asyncer()
				{				
					@Override
					public void onPostExecute(String result) 
					{
						if(result.contains("error.")){Toast.makeText(Izdatek.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();System.out.println("LINKOUT = "+result);}
						else if(result.equalsIgnoreCase("null"))
						{
							System.out.println("LINKOUT = "+result);
							Toast.makeText(Izdatek.this, "Partner še ni v bazi.", Toast.LENGTH_SHORT).show();
							
							dodajPartnerja();//Povprašaj, če dodamo novega partnerja, po potrebi.
						}
						else
						{
							new DataContainer(Izdatek.this).saveString("partnerji", result);
							
							loadPartners();
							
							try
							{
								autoTW.showDropDown();
							}
							catch(Exception ex){}
						}
					}
				}.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=partner&filter="+ filter +"&min=" + 0 + "&max=" + 100);
			}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Zaznava spremembe pri vnosu artiklov.
	 */
	private void zaznavanjeSpremembeVhodaArtikli()
	{
		String keyPrice = izbranaCena_mpc;
		final AutoCompleteTextView autoTW = ((AutoCompleteTextView) findViewById(R.id.POS_displayArtikel));
		autoTW.setAdapter(null);
		String currentText = autoTW.getText().toString().replace("'", "-");

		String filter = 
		keyPrice+" != "+"0.00000 AND "+
		keyPrice+ " IS NOT NULL AND ("+
		"arti_nazi like '"+(currentText.toString().replace("%", Uri.encode("%")))+Uri.encode("%")+"' OR "+
		"arti_sifr like '"+(currentText.toString().replace("%", Uri.encode("%")))+Uri.encode("%")+"' OR "+
		"arti_ean like '"+(currentText.toString().replace("%", Uri.encode("%")))+Uri.encode("%")+"')";
		
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		
		System.out.println("LINKOUT = currentText: "+currentText);
		
		int dolzina = 2;
		
		//Glede na nastavitev branja se določi omejitev znakov.
		
		if(nacinVnosa == 0)dolzina = 2;
		else dolzina = 11;
		
		try
		{
			if (currentText.length()>=dolzina || enter)
			{
				new Asyncer()
				{				
					@Override
					public void onPostExecute(String result) 
					{
						if(result.contains("error.")){Toast.makeText(Izdatek.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();System.out.println("LINKOUT = "+result);}
						else if(result.equalsIgnoreCase("null"))
						{
							System.out.println("LINKOUT = "+result);
							
							autoTW.setBackgroundResource(R.layout.okvir_red_border);
							
							autoTW.setHint("Artikel ni na voljo!");
							
							//Alert o napakah.
						    AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(Izdatek.this);			    
						    builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
						    builderOPOZORILO.setCancelable(false);    
						    builderOPOZORILO.setMessage(Html.fromHtml("Artikel s kodo <b>"+((AutoCompleteTextView) autoTW).getText().toString().replace("'", "-")+"</b> ni v bazi ali nima določene cene."));  
						    builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok), 
					    		new DialogInterface.OnClickListener() 
						    	{				
					    			@Override
					    			public void onClick(DialogInterface dialog, int which) 
					    			{
					    	    		((AutoCompleteTextView) autoTW).setText("");
					    				
					    				dialog.dismiss();
					    				
					    				alertZePrikazan = false;
					    			}
				    			});
						    final AlertDialog alertDialog2 = builderOPOZORILO.create();
						    if(alertZePrikazan == false)
						    { 
								alertDialog2.show();
								alertZePrikazan = true;
						    }
						}
						else
						{
							autoTW.setBackgroundResource(R.layout.okvir);
							
							autoTW.setHint(getResources().getString(R.string.autoCompleteHintArtikel));
							
							new DataContainer(Izdatek.this).saveString("artikli", result);
													
							System.out.println("LINKOUT = "+result);
							
							loadProducts();
							
							try
							{
								autoTW.showDropDown();
							}
							catch(Exception ex){}
							
							if (currentText.length()>=11 || nacinVnosa != 0)
							{
								autoTW.requestFocusFromTouch();	
								
								String currentText = ((AutoCompleteTextView) autoTW).getText().toString().replace("'", "-");
								
								int index = -1;
								
								AutoCompleteTextView POS_display = ((AutoCompleteTextView) findViewById(R.id.POS_display));
								
								try
								{
									for(int k = 0; k < seznamArtiklovGlobal.size(); k++)
									{
										String nekaj = articleDataGlobal.get(k).get(articleFields.indexOf("arti_ean"));
										if(nekaj.equalsIgnoreCase(currentText))
										{
											index = k;
											POS_display.setText("1");
											break;
										}
									}
								}
								catch(Exception ex){}
								
								trenID = index;
								
								if(isTablet(Izdatek.this))
								{
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
								}
								else
								{
								    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								    imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
								}
								
								POS_display.setBackgroundResource(R.layout.okvir);
								
								try
								{	
									if(
										(
										((AutoCompleteTextView) autoTW).getAdapter().getCount() == 1 &&
										((AutoCompleteTextView) autoTW).getText().toString().length() > 0
										) ||
										enter
									)
									{
										if(trenID == -1)trenID = seznamArtiklov.indexOf(((AutoCompleteTextView) autoTW).getAdapter().getItem(0));
										
										
										//Metoda prikaza artikla v naročilnici.
										Izdatek.this.addProduct(trenID);
										
										if(jeZvok)
										{
											//Zvočni signal, če je vklopljen.									
											MediaPlayer mediaPlayer = MediaPlayer.create(Izdatek.this, R.raw.beep_a);
									  		mediaPlayer.start();
										}

										autoTW.requestFocus();
										
										//Kontrolna spremmba paramaterjev gumba.
										Button print = (Button) findViewById(R.id.print);
										print.setEnabled(true);
										print.setBackgroundResource(R.layout.background_header_light_green);
										
										tabHost = (TabHost) findViewById(android.R.id.tabhost);
										
										tabHost.clearFocus();
										
										autoTW.requestFocusFromTouch();
										
										//Zakasnjena izpraznitev polja.
										
										final AutoCompleteTextView autoTW_FINAL = autoTW;	
										
										autoTW.postDelayed(new Runnable(){
						 		 			
								    		@Override
								    		public void run() {
								    			autoTW_FINAL.setText("");
								    			
								    			tabHost = (TabHost) findViewById(android.R.id.tabhost);
								    			
								    			tabHost.clearFocus();
								    			
								    			autoTW_FINAL.requestFocusFromTouch();
											}
								    		
						    			}, 100);
									}
								}
								catch(Exception ex){autoTW.requestFocus();}
								
								autoTW.showDropDown();
							}
						}
					}
				}.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db&table=artikli&filter="+ filter +"&min=" + 0 + "&max=" + 100);
			}
		}
		catch(IllegalArgumentException e)
		{
			Toast.makeText(this, e.toString(), 1).show();
			
			try
			{
				autoTW.showDropDown();
			}
			catch(Exception ex){}
		}
	}

	/**
	 * Metoda razčleni rezultat iz baze in napolni seznam artiklov.
	 */
	private void loadProducts() 
	{
		String result = new DataContainer(Izdatek.this).getString("artikli");
		
		seznamArtiklov = null;
		
		seznamArtiklov = new ArrayList<String>();
		ArrayList<String> artiklovSeznam = new ArrayList<String>();
		seznamArtiklovGostinci = new ArrayList<String>();
		seznamArtiklovGostinciKategorije = new ArrayList<String>();
		
		articleCaptions =	new Parser().returnCaptionsJSON(result);				
		articleFields = 	new Parser().returnFieldsJSON(result);
		articleData = 		new Parser().returnContentNoFilterJSON(result);
		
		//Seznam vseh artiklov, čeprav so omejeni na artikle s samo izbrano mpc ceno.
		
		if(seznamArtiklovGlobal == null)
		{
			seznamArtiklovGlobal = new ArrayList<String>();
			articleFieldsGlobal = new ArrayList<String>();
		}
		
		if(articleDataGlobal == null)articleDataGlobal = new ArrayList<ArrayList<String>>();
		
		//Imena polj.
		String keyCode = "arti_sifr";
			
		String keyName = "arti_nazi";
		
		String keyPrice = izbranaCena_mpc;
		
		String keyCategory = "arti_kategorija";
		
		for(int i = 0; i < articleData.size(); i++)
		{
			articleDataGlobal.add(	articleData.get(i));
		}

		numArticles = articleDataGlobal.size();
		
		for(int i = 0; i < numArticles; i++)
		{
			String artikel = "";
				
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf(keyCode)) + " | ";
			
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf(keyName)) + " | ";
			
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf("arti_ean"));
			
			artikel += ", " + articleDataGlobal.get(i).get(articleFields.indexOf(keyPrice));
				
			seznamArtiklov.add(artikel);
				
			seznamArtiklovGostinci.add(articleDataGlobal.get(i).get(articleFields.indexOf(keyName)));
				
			seznamArtiklovGostinciKategorije.add(articleDataGlobal.get(i).get(articleFields.indexOf(keyCategory)));
				
			seznamArtiklovGlobal.add(artikel);
		}
		
		for(int i = 0; i < articleData.size(); i++)
		{			
			String artikel = "";
						
			artikel += articleData.get(i).get(articleFields.indexOf(keyCode)) + " | ";
			
			artikel += articleData.get(i).get(articleFields.indexOf(keyName)) + " | ";				
			
			artikel += articleData.get(i).get(articleFields.indexOf("arti_ean"));
			
			artikel += ", " + articleData.get(i).get(articleFields.indexOf(keyPrice));

			artiklovSeznam.add(artikel);
			
			seznamArtiklovGostinci.add(articleData.get(i).get(articleFields.indexOf(keyName)));
			
			seznamArtiklovGostinciKategorije.add(articleData.get(i).get(articleFields.indexOf(keyCategory)));
			
			seznamArtiklovGlobal.add(artikel);
		}
		
		final AutoCompleteTextView autoTW = ((AutoCompleteTextView) findViewById(R.id.POS_displayArtikel));
		
		//Polnjenje seznamov.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, artiklovSeznam);
		ViewGroup lay = (ViewGroup) (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		
		((AutoCompleteTextView) autoTW).setAdapter(adapter1);
		
	    ((AutoCompleteTextView) autoTW).setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    
	    ((AutoCompleteTextView) autoTW).setDropDownAnchor(((AutoCompleteTextView) findViewById(R.id.POS_display)).getId());
	    
		//Click izbora
		((AutoCompleteTextView) autoTW).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {

				if(!isTablet(Izdatek.this))
				{
					final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow((autoTW).getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

				autoTW.setText("");
		
				trenID = 0;
				autoTW.requestFocus();
			}
		});
    	
    	
		((AutoCompleteTextView) autoTW).setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		    	trenID = seznamArtiklov.indexOf(((AutoCompleteTextView) autoTW).getText().toString());
				
				AutoCompleteTextView POS_display = ((AutoCompleteTextView) findViewById(R.id.POS_display));
				
				POS_display.setBackgroundResource(R.layout.okvir);
				
				return true;
		    }
		});
			
		((AutoCompleteTextView) autoTW).addTextChangedListener(new TextWatcher() 
		{
			
		 	@Override
	        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) 
		 	{
		 		((AutoCompleteTextView) autoTW).requestFocusFromTouch();
		 		
		 		((AutoCompleteTextView) autoTW).setAdapter(null);
		 	}

		 	@Override
		 	public void beforeTextChanged(CharSequence arg0, int arg1,     int arg2, int arg3)
		 	{
				((AutoCompleteTextView) autoTW).requestFocus();

		 	}

		 	@SuppressLint("NewApi")
			@Override
		 	public void afterTextChanged(Editable arg0) 
		 	{
				((AutoCompleteTextView) autoTW).requestFocus();
				
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				
		 		((AutoCompleteTextView) autoTW).requestFocusFromTouch();
		 	}
		 });
			
		((AutoCompleteTextView) autoTW).setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,     int arg2, long arg3) 
			{

				trenID = seznamArtiklov.indexOf(((AutoCompleteTextView) autoTW).getText().toString());
				
				if(isTablet(Izdatek.this))//Tablica.
				{
					final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow((autoTW).getWindowToken(), 0);
				}
				
				AutoCompleteTextView POS_display = ((AutoCompleteTextView) findViewById(R.id.POS_display));
				
				POS_display.setBackgroundResource(R.layout.okvir);
				
				try
				{
					if(
						((AutoCompleteTextView) autoTW).getText().toString().length() > 0
					)
					{
						addProduct(trenID);
						
						if(jeZvok)
						{
							//Zvočni signal, če je vklopljen.									
							MediaPlayer mediaPlayer = MediaPlayer.create(Izdatek.this, R.raw.beep_a);
					  		mediaPlayer.start();
						}


						autoTW.requestFocus();
						
						//Kontrolna spremmba paramaterjev gumba.
						Button print = (Button) findViewById(R.id.print);
						print.setEnabled(true);
						print.setBackgroundResource(R.layout.background_header_light_green);
						
						((AutoCompleteTextView) autoTW).setText("");
								
						((AutoCompleteTextView) autoTW).requestFocus();
						
						((AutoCompleteTextView) autoTW).setAdapter(null);

					}
				}
				catch(Exception ex){((AutoCompleteTextView) autoTW).requestFocus();}
							
				((AutoCompleteTextView) autoTW).requestFocus();
			}
		});
		
		final AutoCompleteTextView kol = ((AutoCompleteTextView) findViewById(R.id.POS_display));
		
		//Click izbora
				kol.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						
						kol.setText("");
						
						if(!isTablet(Izdatek.this))
						{
							final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow((autoTW).getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
						
						AutoCompleteTextView POS_display = ((AutoCompleteTextView) findViewById(R.id.POS_display));
						
						POS_display.setBackgroundResource(R.layout.okvir);

					}
				});
				

	}
	
	public void load()
	{
		loadButtons();
		
		try
		{
			addProduct(0);
		}
		catch(Exception ex){}
	}
}
