package ralmeto.nan;

import Calnoza.AddPartner;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener
{
	private SharedPreferences app_preferences;
	EditText et_popust;
	EditText et_prejeto;
	EditText et_skupaj;
	private boolean reload = false;
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private ArrayList<String> seznamCustomCenArtiklov = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();
	private double skupaj = 0;
	private double popust = 0;
	private double vrednostPopusta = 0;
	private int trenID = 0;
	private double trenKOL = 1;
	private double sum_osnova00 = 0, sum_osnova95 = 0, sum_osnova22 = 0, sum_davek95 = 0, sum_davek22 = 0;
	double znesekBrezPopusta = 0;
	private String Str_user = "";
	private boolean popustZeUpostevan = false;
	
	// Immersive mode; normal UI is restored once the system bars become visible
	private void hideNavi(){
		app_preferences = getSharedPreferences("app_preferences", 0);
		// Immersive mode is off unless the "immersive" preference is set.
		boolean immersive = app_preferences.getBoolean("immersive", false);
        if(immersive){
           getWindow().getDecorView().setSystemUiVisibility(3846);
           getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
		    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
		    	getWindow().getDecorView().setSystemUiVisibility(0);
		    }
		}
	    });
	    }
	}
	
	
	
	public void setFontSize(Context con2){
		DataContainer dataCont = new DataContainer(this);
	    final int globSize = dataCont.getInt("globalFont");
		// Every registered TextView gets the stored global font size.
		for(int i = 0; i < listTextviews.size(); i++){
	    	TextView tv = listTextviews.get(i);
			tv.setTextSize(globSize);
			tv.invalidate();
			reload = true;
	    }
		// The activity is recreated only when no TextViews are registered; reload keeps this to
		// one recreation per instance.
		if(reload == false){
			recreate();
			reload = true;
		}
	  }
	    
   private void novPOS(){
	   	AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) this.findViewById(R.id.POS_displayArtikel);
	   	LinearLayout linPOS = (LinearLayout) this.findViewById(R.id.lin_lay_pos_vsebina);
		linPOS.removeAllViews(); // Remove all views and then display data
		
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setPadding(0, 30, 0, 0);
		tv.setId(77777777);  // Id za posodabljanje
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.seznamArtiklovPrazen));
		linPOS.addView(tv); 
		
		AutoCompleteTextView search = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch); 
        AutoCompleteTextView et_display = (AutoCompleteTextView) this.findViewById(R.id.POS_display);
        
        et_display.setText("1");
        POS_displayArtikel.setText("");
        search.setText("");
        
        final Button print = (Button)findViewById(R.id.print);
        // Print stays disabled for the new receipt.
        print.setEnabled(false);
        print.setBackgroundResource(R.layout.background_header_light);
        
        EditText et_skupaj = (EditText) this.findViewById(R.id.et_skupaj);
        EditText et_popust = (EditText) this.findViewById(R.id.et_popust);
        EditText et_prejeto= (EditText) this.findViewById(R.id.et_prejeto);
        EditText et_vra_res = (EditText) this.findViewById(R.id.et_vracilo);
        et_skupaj.setText("0,00 €");
        et_popust.setText("0.00");
        et_prejeto.setText("0,00 €");
        et_vra_res.setText("0,00 €");
        // Cleared so the next receipt's first print captures its own undiscounted total.
        popustZeUpostevan = false;
       
        this.skupaj = 0;
        this.trenID = 0;
        this.trenKOL = 1;
        
        this.sum_osnova22 = 0;
        this.sum_osnova95 = 0;
        this.sum_osnova00 = 0;
        
        this.sum_davek95 = 0;
        this.sum_davek22 = 0;
        // Every per-receipt list is emptied and replaced with a new instance, so the new receipt
        // starts with no articles, quantities, prices or payments.
        this.seznamKosarica.clear();
        this.seznamKosarica = new ArrayList<String>();
        this.seznamKolicinArtiklov.clear();
        this.seznamKolicinArtiklov = new ArrayList<Integer>();
        this.seznamCustomCenArtiklov.clear();
        this.seznamCustomCenArtiklov = new ArrayList<String>();
        this.seznamKosaricaParam.clear();
        this.seznamKosaricaParam = new ArrayList<String>();
        this.seznamKosaricaRaw.clear();
        this.seznamKosaricaRaw = new ArrayList<String>();
        this.seznamKosaricaIzracun.clear();
        this.seznamKosaricaIzracun = new ArrayList<String>();
        this.seznamPlacil.clear();
        this.seznamPlacil = new ArrayList<Double>();
        this.seznamNacinovPlacil.clear();
        this.seznamNacinovPlacil = new ArrayList<String>();	
        this.seznamArtiklov_nazivi.clear();
        this.seznamArtiklov_nazivi = new ArrayList<String>();	
        
        // Sends the greeting as semicolon-separated fields, with the user name in upper case.
        ArduinoConn arduino = new ArduinoConn();
		final String str = " ;"+"Danes z Vami:;"+this.Str_user.toUpperCase()+";;"+getResources().getString(R.string.URLnanosoft)+";";
	    arduino.send(this, str); 

	}
	
   @Override
   public void onClick(View v)
	{
		// Every view routed here must be a Button, otherwise the cast throws.
		Button b = (Button) v;
		String buttonText = b.getText().toString();
		AutoCompleteTextView display = (AutoCompleteTextView) this.findViewById(R.id.POS_display);
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) this.findViewById(R.id.POS_displayArtikel);		
	    // NOV RACUN
		if (b.getId() == R.id.novPOS)
		{
		    	novPOS();
		}
		else if (b.getId() == R.id.tipkovnica_c){
				if(display.isFocused()== true){
					display.setText("");
				}else if(et_prejeto.isFocused()== true){
					et_prejeto.setText("");
				} 
				else {
					POS_displayArtikel.setText("");		
				}
		} // tipkovnica_c
		else if (b.getId() == R.id.tipkovnica_back){
				int length;
				if(display.isFocused()== true){
					length = display.getText().length();
					// The guard skips deletion on an empty field, where delete(-1, 0) would fail.
					if(length > 0){
						display.getText().delete(length-1, length);
					}
				}else if(et_prejeto.isFocused()== true){
					length = et_prejeto.getText().length();
					if(length > 0){
						et_prejeto.getText().delete(length-1, length);
					}
					
				} else {
					length = POS_displayArtikel.getText().length();
					if(length > 0){
						POS_displayArtikel.getText().delete(length-1, length);
					}
				}
			}// tipkovnica_back
		else if (b.getId() == R.id.tipkovnica_del){
				// no action
		}// tipkovnica_del
		else if (b.getId() == R.id.tipkovnica_ok){
				// Any exception while reading the article input shows a toast and clears the
				// article field instead of crashing.
				try{
					 this.zaznavanjeSpremembeVhodaArtikli();	
				}catch(Exception e){
					Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();	
					POS_displayArtikel.setText("");		
				}
		} // tipkovnica_ok
		else if (b.getId() == R.id.print){
				// Payment is only offered with at least one article in the basket.
				if(this.seznamKosarica.size() == 0){
					Toast.makeText(this, getResources().getString(R.string.prazenSeznamArtiklovPredTiskanjem), Toast.LENGTH_SHORT).show();	
				}else{
					EditText et_popust = (EditText) this.findViewById(R.id.et_popust);
					EditText et_skupaj = (EditText) this.findViewById(R.id.et_skupaj);
					// An empty discount field becomes "0.00" so the parse below has a number to
					// read.
					if(et_popust.getText().toString().length() == 0){
						et_popust.setText("0.00");
					}
					// The first print reads the undiscounted total from et_skupaj; later prints
					// restore that total, so the discount applies to the original sum and never
					// compounds. With 100,00 € and 10, every print gives 90,00 €, not 81,00 € on
					// the second.
					if(popustZeUpostevan == false){
						// The total is shown as "0,00 €", so the euro sign goes and the decimal
						// comma becomes a dot before parsing.
						String strZnesek = et_skupaj.getText().toString().replace("€", "");
						strZnesek = strZnesek.replace(",", ".");
						znesekBrezPopusta = Double.parseDouble(strZnesek.trim());
						popustZeUpostevan = true;
					}else{
						et_skupaj.setText(String.format("%.2f",znesekBrezPopusta)+" €");
						skupaj =  znesekBrezPopusta;
					}
					String tmp = et_popust.getText().toString().replace("€", "");
					tmp = tmp.replace(",", ".");
					double popustInput = Double.parseDouble(tmp.trim());
					double trenCenaPPopust = znesekBrezPopusta - (popustInput/100)*znesekBrezPopusta;
					// String.format may write a decimal comma in some locales, so it becomes a dot
					// before parsing back. With 10 on 33,33 € the discount 3.333 is stored as 3.33
					// and skupaj 29.997 as 30.00.
					vrednostPopusta = Double.parseDouble(String.format("%.2f",(popustInput/100)*znesekBrezPopusta).replace(",", "."));
					skupaj = Double.parseDouble(String.format("%.2f",trenCenaPPopust).replace(",", "."));
					
					et_skupaj.setText(String.format("%.2f", trenCenaPPopust)+" €");
					
					payDialog();
				}
		} // print
		else if(b.getId() == R.id.addPartner){
			// onClick already runs on the UI thread, so the partner dialog is started at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AddPartner AP = new AddPartner();
					AP.dodajPartnerja(SoltetorOffline.this, false, "");
				}	
			});
		}
				else {
						disableSoftInputFromAppearing(display);
						disableSoftInputFromAppearing(POS_displayArtikel);
						// Typed keys go to the first focused field in this order: quantity
						// display, received amount, discount; otherwise the article field.
						if(display.isFocused()== true){
							display.append(buttonText);
						}else if(et_prejeto.isFocused() == true){
							et_prejeto.append(buttonText);
						} else if (et_popust.isFocused() == true){
							et_popust.append(buttonText);
						} else {
							POS_displayArtikel.append(buttonText);	
						}

					}
	}
	
}
