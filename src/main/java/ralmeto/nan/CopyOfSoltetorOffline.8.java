package ralmeto.nan;

import Calnoza.AddPartner;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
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

// POS
public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener,  SensorEventListener, ActionBar.TabListener {
	
	EditText et_popust, et_prejeto, et_skupaj;
	private boolean reload=false; // ali vsebina v lisetTextviews nastavljena 
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>(); //textviewi, ki se nastavijo glede na fontsize
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>(); // visina placila za nacin placila
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>(); // List vseh nacinov placil
	
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>(); //lista naziva za posamezno pojavitev id artikla
	
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private ArrayList<String> seznamKosaricaParam  = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaRaw  = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun  = new ArrayList<String>();
	private double skupaj = 0, popust = 0, vrednostPopusta = 0; // skupaj - skupna cena za plačilo, popust = odstotek popusta iz tipkovnice
	private int trenID = 0; private double trenKOL = 1;
	private double sum_osnova00 = 0, sum_osnova95 = 0, sum_osnova22 = 0, sum_davek95 = 0, sum_davek22 = 0;
	
	double znesekBrezPopusta = 0;
	private String Str_user ="";
	private boolean popustZeUpostevan = false;
	
	public void setFontSize(Context con2){
		DataContainer dc = new DataContainer(this);
		int globSize = dc.getInt("globalFont");
		
		for(int i = 0; i < listTextviews.size(); i++){
			TextView tv = listTextviews.get(i);
			tv.setTextSize(globSize);
			tv.invalidate();
		
			reload = true;
		}
		
		// When the list is empty the loop never sets reload, so the activity is recreated once;
		// the flag stops a repeated recreate.
		if (!reload){
			recreate();
			reload = true;
		}
		}
	
	private void novPOS ()
	{
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina); // tu vstavim textview
		linPOS.removeAllViews(); 
		TextView tv = new TextView(this);
		
		tv.setTextSize(20);
		tv.setPadding(0, 30, 0, 0);
		tv.setId(77777777);
		tv.setGravity(Gravity.CENTER);
		tv.setText (getResources().getString(R.string.seznamArtiklovPrazen));
		linPOS.addView(tv);
		
		AutoCompleteTextView autoTW 	= (AutoCompleteTextView)findViewById(R.id.poslovniPartnerSearch);
		AutoCompleteTextView display 	= (AutoCompleteTextView)findViewById(R.id.POS_display);
		
		// The quantity display starts at 1, matching trenKOL.
		display.setText("1");
		POS_displayArtikel.setText("");
		autoTW.setText("");
		
		// Print stays disabled until the basket is filled again.
		Button print = (Button) findViewById(R.id.print); print.setEnabled(false); print.setBackgroundResource(R.layout.background_header_light);
		
		// These locals shadow the fields of the same names, which this method does not change.
		EditText et_skupaj 	= (EditText)findViewById(R.id.et_skupaj);
		EditText et_popust 	= (EditText)findViewById(R.id.et_popust);
		EditText et_prejeto 	= (EditText)findViewById(R.id.et_prejeto);
		EditText et_vracilo 	= (EditText)findViewById(R.id.et_vracilo);
		
		et_skupaj.setText("0,00 €");
		et_popust.setText("0.00");
		et_prejeto.setText("0,00 €");
		et_vracilo.setText("0,00 €");
		  
		popustZeUpostevan = false;
		skupaj = 0;
		trenID = 0; trenKOL = 1;
		sum_osnova22 = 0; sum_osnova95 = 0; sum_osnova00 = 0; sum_davek95 = 0; sum_davek22 = 0;
		
		
		seznamKosarica.clear(); seznamKosarica = new ArrayList<String>(); seznamKolicinArtiklov.clear(); seznamKolicinArtiklov = new ArrayList<Integer>(); seznamKosaricaParam.clear(); seznamKosaricaParam = new ArrayList<String>(); seznamKosaricaRaw.clear(); seznamKosaricaRaw = new ArrayList<String>(); seznamKosaricaIzracun.clear(); seznamKosaricaIzracun = new ArrayList<String> ();// pobrisi vse artikle
		
		seznamPlacil.clear(); seznamPlacil = new ArrayList<Double>(); seznamNacinovPlacil.clear(); seznamNacinovPlacil = new ArrayList<String> (); 
		seznamArtiklov_nazivi.clear(); seznamArtiklov_nazivi = new ArrayList<String>();
		
		// Sends a semicolon-separated text with the user name in upper case.
		new ArduinoConn().send(CopyOfSoltetorOffline.this," ;Danes z Vami:;" + Str_user.toUpperCase() + ";;" + getResources().getString(R.string.URLnanosoft) + ";");
	}
	
	@Override
	public void onClick(View v) {
		// The cast assumes every view using this listener is a Button.
		Button b = (Button) v;
		String buttonText = b.getText().toString();
		AutoCompleteTextView display = (AutoCompleteTextView)findViewById(R.id.POS_display);
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView)findViewById(R.id.POS_displayArtikel);
		
		if (b.getId() == R.id.novPOS){ novPOS(); } // buttonNovPos
		
		else if (b.getId() == R.id.tipkovnica_c){ // c
			if (display.isFocused()) display.setText("");
			else if (et_prejeto.isFocused()) et_prejeto.setText("");
			else POS_displayArtikel.setText("");
		} else if (b.getId() == R.id.tipkovnica_back){ // backspace	
			int length;
			if (display.isFocused()){ 
				length = display.getText().length();
				// The length check keeps delete from getting a negative start on an empty field.
				if( length > 0)	display.getText().delete(length - 1 , length); } 
			else if (et_prejeto.isFocused()){ 
				length = et_prejeto.getText().length();
				if( length > 0) et_prejeto.getText().delete(length - 1 , length); } 
			else {
				length = POS_displayArtikel.getText().length();
				if( length > 0) POS_displayArtikel.getText().delete(length - 1 , length);
			}
		} else if (b.getId() == R.id.tipkovnica_del){
			// tipka za brisanje tu nima ucinka
		} else if (b.getId() == R.id.tipkovnica_ok){ // potrdir
			// Any exception while reading the article input shows a toast and clears the article
			// field.
			try{
				zaznavanjeSpremembeVhodaArtikli();
			}catch (Exception e){
				Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show(); POS_displayArtikel.setText("");
			}
		}
		else if (b.getId() == R.id.print){ // print
			
			// With an empty basket only a toast is shown and no payment dialog opens.
			if (seznamKosarica.size() == 0)
				Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.prazenSeznamArtiklovPredTiskanjem), Toast.LENGTH_SHORT).show();
			
			else {
				// ce je vse polno
				// zaokrozitev ...
				EditText et_popust = (EditText) findViewById(R.id.et_popust);EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
				// An empty discount field is set to 0.00 so the parseDouble below does not throw.
				if (et_popust.getText().toString().length() == 0) et_popust.setText("0.00");
				
				// On the first print the displayed total is stored as the base; on later prints
				// the total is restored from that base first, so the discount is never applied on
				// top of an already discounted amount.
				if (popustZeUpostevan == false){
					// Strips the euro sign and turns the decimal comma into a dot, so "12,50 €"
					// parses as 12.5.
					znesekBrezPopusta = Double.parseDouble(et_skupaj.getText().toString().replace("€","").replace(",",".").trim());
					popustZeUpostevan = true;
				} else {
					et_skupaj.setText(String.valueOf(String.format("%.2f", znesekBrezPopusta))+" €");
					skupaj = znesekBrezPopusta;
				}
				
				// The discount is a percent of the base: with a base of 80.00 and 10 entered, the
				// discount is 8.00 and the total 72.00.
				double popust = Double.parseDouble(et_popust.getText().toString().replace("€","").replace(",",".").trim());
				// 1 = 1%
				double znesekSpopustom = znesekBrezPopusta - (popust / 100 * znesekBrezPopusta);
				// The values are rounded to two decimals through String.format. It may use a
				// decimal comma under the default locale, so the comma is turned into a dot before
				// parseDouble.
				vrednostPopusta = Double.parseDouble(String.format("%.2f", (popust / 100 * znesekBrezPopusta)).replace(",","."));
				skupaj = Double.parseDouble(String.format("%.2f", znesekSpopustom).replace(",","."));
				
				et_skupaj.setText(String.valueOf(String.format("%.2f", znesekSpopustom))+" €");
				
				payDialog(); // odpri dialog
			}
		} else if (b.getId() == R.id.addPartner){ // dodaj Partnerja
			runOnUiThread(new Runnable(){
			    @Override
			    public void run() {
			    	(new AddPartner()).dodajPartnerja(CopyOfSoltetorOffline.this, false, "");
			    }
			});
			
		} else { // default => prenos podatka v eno od vnosnih polj
			
			disableSoftInputFromAppearing(display);
			disableSoftInputFromAppearing(POS_displayArtikel);
			
			// Keypad input goes to the focused field in this order, with the article code field as
			// the fallback.
			if (display.isFocused()) display.append(buttonText);
			else if (et_prejeto.isFocused()) et_prejeto.append(buttonText);
			else if (et_popust.isFocused()) et_popust.append(buttonText);
			else POS_displayArtikel.append(buttonText); // vnos sifre artikla
		}
	}
	
	
	
	
}
