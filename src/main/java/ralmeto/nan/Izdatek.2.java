package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import java.util.ArrayList;

public class Izdatek extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener{
	
	private MediaPlayer mediaPlayer;
	private SharedPreferences app_preferences;
	private ArrayList<Button> seznamGumbov; 
	
	//Partnerji
	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	private ArrayList<String> partnerFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	private int numPartners = 0;
	private ArrayList<String> seznamPartnerjev;
	
	//Za gostinstvo
	private ArrayList<String> seznamArtiklovGostinci;
	private ArrayList<String> seznamArtiklovGostinciKategorije; //seznam kategorij PRIMERJAN Z SEZNAM
	private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji; // V PRIMERU, KO MAPPAMO IZ DRUGEGA SEZNAMA !IMPORTANT
	private int trenID = 0;
	
	private String Str_user = "";
	private String Str_pass = "";
	
	//PRENOS
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	
	//ZA BTN KATEGORIJE IZBIRO
	ArrayList<String> kategorije = new ArrayList<String>();
	boolean jeZvok = true;
	
	private boolean pogledZaGostince = false;
	
	private TabHost tabHost;
	private String tren_Kategorija = "";
	
	private void loadKategorije(){
		
		Asyncer kategorijeGetter = new Asyncer() { 
	        @Override
	        public void onPostExecute(String result) {
	        	if (result.contains("error.")){
					
					Toast.makeText( Izdatek.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG ).show();
				}
				else {
					ArrayList<ArrayList<String>> kat 				= new ArrayList<ArrayList<String>>(); 	//seznam drugih kategorij
					kat = new Parser().returnContentNoFilterJSON(result); 
		        	
		        	kategorije = new ArrayList<String>();
		        	ArrayList<String> kategorije_idji = new ArrayList<String>();
		        	
		        	//FIELDS GET
				    ArrayList<String> cp_tmp_fields 				= new ArrayList<String>(); 	//za filter fields
				    cp_tmp_fields = new Parser().returnFieldsJSON(result);
				    
				    //FOR TABS
				    if (pogledZaGostince){
				    	tabHost.setVisibility(View.VISIBLE);
				    }
				    else{
				    	tabHost.setVisibility(View.GONE);
				    }
				     
				    tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli)).setIndicator(getResources().getString(R.string.VsiArtikli)).setContent(new TabContentFactory( ) {         
						@Override
						public View createTabContent(String arg0) {
							
							tren_Kategorija = getResources().getString(R.string.VsiArtikli);
							
							TextView tv = new TextView(Izdatek.this);
							return tv;                  
						}
				    	}
				    ));
				    
				    for (int i = 0; i < kat.size();i++){ //vse kategorije
				    	
				    	
				    	
				    	kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
				    	try
				    	{
				    	
					    		    	
						    tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setContent(new TabContentFactory( ) {         
								@Override
								public View createTabContent(String arg0) {
									tren_Kategorija = arg0.toString();
									TextView tv = new TextView(Izdatek.this);
									return tv;                  
								}
						    	}));
					    }
				    	catch (Exception ex){
				    		Toast.makeText(Izdatek.this, ex.toString(), Toast.LENGTH_LONG).show();
				    	}
				    	
				    
				    }
				    
				    tabHost.setOnTabChangedListener(new OnTabChangeListener() { 
						@Override
						public void onTabChanged(String arg0) {
							tren_Kategorija = arg0.toString();
							
							loadProductsGostinci();
							
						}
				    	});

				    
				}
	        }
		};
		kategorijeGetter.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "")  +"&UserName=" + Str_user + "&Password=" + Str_pass + "&db_name=db&table=kategorije&min=0&max=" + Integer.MAX_VALUE);  
  	  	
	}
	
		private void loadPlacilnaSredstva(){
			
			Asyncer placilnaSredstva_asyncer = new Asyncer() { 
		        @Override
		        public void onPostExecute(String result) {
		        	if (result.contains("error.")){
						
						Toast.makeText( Izdatek.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG ).show();
					}
					else {
						ArrayList<ArrayList<String>> placSred 				= new ArrayList<ArrayList<String>>(); 	//seznam placilnih sredstev
						placSred = new Parser().returnContentNoFilterJSON(result); 
			        	
			        	placilnaSredstva = new ArrayList<String>();
			        	ArrayList<String> plac_idji = new ArrayList<String>();
			        	
			        	//FIELDS GET
					    ArrayList<String> cp_tmp_fields 				= new ArrayList<String>(); 	//za filter fields
					    cp_tmp_fields = new Parser().returnFieldsJSON(result);
					    
					    for (int i = 0; i < placSred.size();i++){
					    	placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));
					    }
					}
						      
		        }
			};
			placilnaSredstva_asyncer.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "")  +"&UserName=" + Str_user + "&Password=" + Str_pass + "&db_name=db&table=placilna_sredstva&min=0&max=" + Integer.MAX_VALUE);  
	  	  	
			
		}
		

		private void loadButtons(){
		
		seznamGumbov = new ArrayList<Button>();
		
		//Calculator
		Button tipkovnica_0 = (Button) findViewById(R.id.tipkovnica_0);
		Button tipkovnica_1 = (Button) findViewById(R.id.tipkovnica_1);
		Button tipkovnica_2 = (Button) findViewById(R.id.tipkovnica_2);
		Button tipkovnica_3 = (Button) findViewById(R.id.tipkovnica_3);
		Button tipkovnica_4 = (Button) findViewById(R.id.tipkovnica_4);
		Button tipkovnica_5 = (Button) findViewById(R.id.tipkovnica_5);
		Button tipkovnica_6 = (Button) findViewById(R.id.tipkovnica_6);
		Button tipkovnica_7 = (Button) findViewById(R.id.tipkovnica_7);
		Button tipkovnica_8 = (Button) findViewById(R.id.tipkovnica_8);
		Button tipkovnica_9 = (Button) findViewById(R.id.tipkovnica_9);
		Button tipkovnica_del = (Button) findViewById(R.id.tipkovnica_del);
		Button tipkovnica_deljeno = (Button) findViewById(R.id.tipkovnica_deljeno);
		Button tipkovnica_krat = (Button) findViewById(R.id.tipkovnica_krat);
		Button tipkovnica_minus = (Button) findViewById(R.id.tipkovnica_minus);
		Button tipkovnica_ok = (Button) findViewById(R.id.tipkovnica_ok);
		Button tipkovnica_pika = (Button) findViewById(R.id.tipkovnica_pika);
		Button tipkovnica_plus = (Button) findViewById(R.id.tipkovnica_plus);
		Button tipkovnica_procent = (Button) findViewById(R.id.tipkovnica_procent);
		Button tipkovnica_vejica = (Button) findViewById(R.id.tipkovnica_vejica);
		Button tipkovnica_c = (Button) findViewById(R.id.tipkovnica_c);
		Button tipkovnica_back = (Button) findViewById(R.id.tipkovnica_back);
		seznamGumbov.add(tipkovnica_del);
		seznamGumbov.add(tipkovnica_deljeno);
		seznamGumbov.add(tipkovnica_krat);
		seznamGumbov.add(tipkovnica_minus);
		seznamGumbov.add(tipkovnica_ok);
		seznamGumbov.add(tipkovnica_ok );
		seznamGumbov.add(tipkovnica_pika);
		seznamGumbov.add(tipkovnica_plus);
		seznamGumbov.add(tipkovnica_procent);
		seznamGumbov.add(tipkovnica_vejica);
		seznamGumbov.add(tipkovnica_c);
		seznamGumbov.add(tipkovnica_back);
		
		Button print = (Button) findViewById(R.id.print);
		print.setEnabled(false);
		print.setBackgroundResource(R.layout.background_header_light_green);

		
		
		
		Button addPartner = (Button) findViewById(R.id.addPartner);
		  
		
		Button novPOS = (Button) findViewById(R.id.novPOS);
		seznamGumbov.add(print);
		
		seznamGumbov.add(addPartner);
			
		seznamGumbov.add(novPOS);

		
		

		
		tipkovnica_0.setOnClickListener(this);
		tipkovnica_1.setOnClickListener(this);
		tipkovnica_2.setOnClickListener(this);
		tipkovnica_3.setOnClickListener(this);
		tipkovnica_4.setOnClickListener(this);
		tipkovnica_5.setOnClickListener(this);
		tipkovnica_6.setOnClickListener(this);
		tipkovnica_7.setOnClickListener(this);
		tipkovnica_8.setOnClickListener(this);
		tipkovnica_9.setOnClickListener(this);
		tipkovnica_del.setOnClickListener(this);
		tipkovnica_deljeno.setOnClickListener(this);
		tipkovnica_krat.setOnClickListener(this);
		tipkovnica_minus.setOnClickListener(this);
		tipkovnica_ok.setOnClickListener(this);
		tipkovnica_pika.setOnClickListener(this);
		tipkovnica_plus.setOnClickListener(this);
		tipkovnica_procent.setOnClickListener(this);
		tipkovnica_vejica.setOnClickListener(this);
		tipkovnica_c.setOnClickListener(this);
		tipkovnica_back.setOnClickListener(this);
		print.setOnClickListener(this);
		
		
		
		addPartner.setOnClickListener(this);
		
		
		novPOS.setOnClickListener(this);
		
      
	}
		
	 private void loadPartners(){
		  
		  seznamPartnerjev = new ArrayList<String>();
		  //Populate list
		  String st1_ = "part_ptts";
		  String st2_ = "part_nazi_1"; //NAZIV S KOM SE NE VSE MORA NAPISAT!
		  String st3_ = "part_nasl";
		  String st4_ = "part_idddv";
		  String st5_ = "part_ptti";
		  String st6_ = "part_sifr";
		  String st7_ = "part_ddvz"; 
		 
		  
		  String st8_ = "part_nazi_2"; //Ime podjetja 2

		  DataContainer datC 			= new DataContainer(Izdatek.this);
		  String result = datC.getString("partnerji");

		  partnerCaptions 				= new ArrayList<String>();
		  partnerFields 				= new ArrayList<String>();
		  partnerData 					= new ArrayList<ArrayList<String>>();

		  partnerCaptions = new Parser().returnCaptionsJSON(result);
		  partnerFields = new Parser().returnFieldsJSON(result);
		  partnerData = new Parser().returnContentNoFilterJSON(result);
		  numPartners = partnerData.size();
		 
		  for (int i= 0; i< numPartners; i++){
			 	String partner = ""; //prvi del v ROW
			 	String naziv2 = partnerData.get(i).get(partnerFields.indexOf(st8_));
			 	if (naziv2 != null && !naziv2.equals("null") && !naziv2.equals("") && !naziv2.equals(" ") && naziv2.length() > 1 ) naziv2 = naziv2.trim(); else naziv2 = "/";
			 	
			 	partner = partner + partnerData.get(i).get(partnerFields.indexOf(st2_));
			 	partner = partner + "<br />" + naziv2;
			 	partner = partner + "<br />" + partnerData.get(i).get(partnerFields.indexOf(st3_ ));
			 	partner = partner + "<br />" + partnerData.get(i).get(partnerFields.indexOf(st1_ ));
				partner = partner + " " + partnerData.get(i).get(partnerFields.indexOf(st5_ ));
				partner = partner + "<br />" + getResources().getString(R.string.idddvDolgi) + " " + partnerData.get(i).get(partnerFields.indexOf(st4_ ));
				partner = partner + "<br />" + getResources().getString(R.string.itemID) + " " + partnerData.get(i).get(partnerFields.indexOf(st6_));
				partner = partner + "<br />" + getResources().getString(R.string.taxObligation2) + " " + partnerData.get(i).get(partnerFields.indexOf(st7_));
				
				seznamPartnerjev.add(Html.fromHtml(partner.replace("<br />", " | ")).toString());
				
		  }//ZANKA
		  
		  final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
			
		  autoTW.setHint(getString(R.string.autoCompleteHintPodjetje));
		  final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(Izdatek.this, android.R.layout.simple_dropdown_item_1line, seznamPartnerjev);
			
			autoTW.setAdapter(adapter1);

			if (isTablet(Izdatek.this)){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
		}
				
			autoTW.addTextChangedListener(new TextWatcher() {        
				      
		        public void onTextChanged(CharSequence s, int start, int before, int count) {  

		            autoTW.setAdapter(null);
		        }

		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        	
		        }
					        
		        public void afterTextChanged(Editable s) {
		        }
		    });
	        
			autoTW.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 autoTW.setText("");
		        	 
		        	 tabHost = (TabHost) findViewById(android.R.id.tabhost);
		        	 tabHost.clearFocus();
		        	 
		        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		 imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 1);
		         }
		    });
			
			autoTW.setOnFocusChangeListener(new OnFocusChangeListener() {
		         public void onFocusChange(View v, boolean hasFocus) {
			     if (!hasFocus) {
			         if (isTablet(Izdatek.this) ){
			        
			        	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        	 imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
			        
			         }
			         }
		         }
			});
			
			autoTW.setOnEditorActionListener(new OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					autoTW.setText(Html.fromHtml(seznamPartnerjev.get(actionId).replace(" | ", "<br />")));
					
					if (isTablet(Izdatek.this)){
			        
			        	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        	 imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
			        
			         }
					return true;
				}
			});
			
			autoTW.setOnItemClickListener(new OnItemClickListener() {  
		           public void onItemClick(AdapterView<?> arg0, View arg1,  
		                     int arg2, long arg3) { 
		            		  		              	
		              autoTW.setText(Html.fromHtml(adapter1.getItem(arg2).replace(" | ", "<br />")));  
		              
		              autoTW.setAdapter(null);
		              
		            if (isTablet(Izdatek.this)){
				        
			        	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        	 imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
			        
			         }
		         }
		    }); 
			
		}//partneri   
	
	public static void disableSoftInputFromAppearing(EditText editText) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
	            editText.setTextIsSelectable(true);
	        } else {
	            editText.setRawInputType(InputType.TYPE_NULL);
	            editText.setFocusable(true);
	        }
	    }
	
private void loadProductsGostinci(){
		
		LinearLayout soltetor_linDesno = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
	 	
		if (seznamArtiklovGostinci == null || seznamArtiklovGostinci.size() == 0){
	         	
		soltetor_linDesno.removeAllViews();

  	 	TextView tv_niArtiklov = new TextView(this);
  	 	
  	 	
 		tv_niArtiklov.setText(Html.fromHtml("<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
  	 	tv_niArtiklov.setGravity(Gravity.CENTER);
  	 	soltetor_linDesno.addView(tv_niArtiklov);
  	 	
  	 	return;
		}
 	 	
  	 	ArrayList<Item> gridArray = new ArrayList<Item>();
        Bitmap homeIcon = BitmapFactory.decodeResource(getResources(),
	                R.drawable.red_balloon);
        Bitmap userIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.blue_balloon);
        Bitmap userIcon2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.green_balloon);
        
        
	    seznamArtiklovGostinciKategorije_idji = new ArrayList<Integer>();
        
        for (int i = 0; i < seznamArtiklovGostinci.size(); i++){ //dodaj artikele iz hitrih artiklov, ki so del te kategorije
        	
        	if (pogledZaGostince){
            Bitmap trenBitmap;
              	if (i % 2 ==0){
            		trenBitmap = homeIcon;
            	}
            	else if (i % 3 ==0){
            		trenBitmap = userIcon;
            	}
            	else {
            		trenBitmap = userIcon2;
            	}
        		if (seznamArtiklovGostinciKategorije.get(i).equalsIgnoreCase(tren_Kategorija) 
        			|| tren_Kategorija.equalsIgnoreCase(getResources().getString(R.string.VsiArtikli))){
        			
        			seznamArtiklovGostinciKategorije_idji.add(i);
        			
        			gridArray.add(new Item(trenBitmap, seznamArtiklovGostinci.get(i)));
        		}
        	}
        }
                
        
        TableLayout layout = (TableLayout) findViewById(R.id.soltetor_background2);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService
  	  	  		      (Context.LAYOUT_INFLATER_SERVICE); 
    	  
    	View artikli_gostinci = inflater.inflate(R.layout.artikli_gostinci, null);
    	
    	
    	if (gridArray.size() == 0){
        	
	  	 	soltetor_linDesno.removeAllViews();
	
   	 		TextView tv_niArtiklov = new TextView(this);
   	 		
   	 		
	 		tv_niArtiklov.setText(Html.fromHtml("<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
   	 		tv_niArtiklov.setGravity(Gravity.CENTER);
   	 		soltetor_linDesno.addView(tv_niArtiklov);
   	 		
   	 		return;
   		}
    	
    
    	
    	
     	soltetor_linDesno.removeAllViews();
  	  	soltetor_linDesno.addView(artikli_gostinci);
  	  	
  	  	GridView gridView = (GridView) artikli_gostinci.findViewById(R.id.gridView1);
        CustomGridViewAdapter customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
        gridView.setAdapter(customGridAdapter);
        

        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                	
                	//TO PRIDOBIMO ID in ga damo v seznam artiklov
	               
                	try{
                  		//Prepreci poskus na nimainskem itemu
                  		trenID = seznamArtiklovGostinciKategorije_idji.get(position);
                	
                    	Izdatek.this.addProduct(seznamArtiklovGostinciKategorije_idji.get(position));
                  
                    	//SOUND
		        		 if (jeZvok){
		     				MediaPlayer mediaPlayer = MediaPlayer.create(Izdatek.this, R.raw.beep_a);
		     				mediaPlayer.start();
		     			}
		        		 Button print = (Button) findViewById(R.id.print);
		        		 print.setEnabled(true);
		        		 print.setBackgroundResource(R.layout.background_header_light_green);
                	} 	catch (Exception ex){
                		//napaka - do nothing
                		return;
                	}			
                }
         });
	}
}
