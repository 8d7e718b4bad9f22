package ralmeto.nan;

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

@SuppressWarnings("deprecation")
public class Izdatek extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	EditText et_prejeto;
	EditText et_skupaj;
	EditText et_popust;
	private boolean reload = false;
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>(); 
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>(); 	
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>(); 
	private ArrayList<String> seznamKosarica = new ArrayList<String>(); 
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>(); 
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>(); 

	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>(); 

	private double skupaj = 0;
	private double popust = 0;
	private double vrednostPopusta = 0;
	private int trenID = 0;
	private double trenKOL = 1; 
	private double sum_osnova00 = 0;
	private double sum_osnova95 = 0;
	private double sum_osnova22 = 0;
	private double sum_davek95 = 0;
	private double sum_davek22 = 0;
	double znesekBrezPopusta = 0;
	private String Str_user = "";
	private boolean popustZeUpostevan = false;


	/**
	 * Applies the stored "globalFont" size to every registered TextView. If none are registered
	 * yet and no reload has happened, the activity is recreated once instead.
	 */
	public void setFontSize(Context ctx){

		DataContainer myContainer =  new DataContainer(this);
		int globSize = myContainer.getInt("globalFont");
		for (int i = 0; i <listTextviews.size();i++){

			TextView tv = listTextviews.get(i);
			tv.setTextSize(globSize);
			tv.invalidate();

			reload = true;
		}
		// Reached only when the list was empty, because the loop sets reload for any entry. The
		// flag stops a second recreate.
		if(!reload){

			recreate();
			reload = true;

			return;
		}
	}

	/**
	 * Starts a new sale by restoring the placeholder row, the default display texts and the
	 * totals, and by emptying every basket and payment list.
	 */
	private void novPOS(){

		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

		LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
		linPOS.removeAllViews();
		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setPadding(0, 30, 0, 0);
		tv.setId(77777777);
		tv.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		tv.setText(getResources().getString(R.string.seznamArtiklovPrazen));
		linPOS.addView(tv);

		AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		AutoCompleteTextView POS_displayX = (AutoCompleteTextView) findViewById(R.id.POS_display);

		POS_displayX.setText("1");
		POS_displayArtikel.setText("");
		autoTW.setText("");

		Button print = (Button) findViewById(R.id.print);
		print.setEnabled(false);
		print.setBackgroundResource(R.layout.background_header_light_green);
		EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		EditText et_popust = (EditText) findViewById(R.id.et_popust);
		EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
		EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);

		et_skupaj.setText("0,00 €");
		et_popust.setText("0.00");  
		et_prejeto.setText("0,00 €");
		et_vracilo.setText("0,00 €");

		popustZeUpostevan = false;

		skupaj = 0;
		trenID = 0;
		trenKOL = 1; 
		sum_osnova22 = 0;
		sum_osnova95 = 0;
		sum_osnova00 = 0;
		sum_davek95 = 0;
		sum_davek22 = 0;
		seznamKosarica.clear();
		seznamKosarica = new ArrayList<String>();
		seznamKolicinArtiklov.clear();
		seznamKolicinArtiklov = new ArrayList<Integer>();
		seznamKosaricaParam.clear();
		seznamKosaricaParam = new ArrayList<String>();
		seznamKosaricaRaw.clear();
		seznamKosaricaRaw = new ArrayList<String>();
		seznamKosaricaIzracun.clear();
		seznamKosaricaIzracun = new ArrayList<String>();

		seznamPlacil.clear();
		seznamPlacil = new ArrayList<Double>(); 

		seznamNacinovPlacil.clear();
		seznamNacinovPlacil = new ArrayList<String>(); 	

		seznamArtiklov_nazivi.clear();
		seznamArtiklov_nazivi = new ArrayList<String>(); 

		articleDataGlobal.clear();
		articleDataGlobal = new ArrayList<ArrayList<String>>(); 

		// Fields are separated by semicolons. The user name is sent upper-cased.
		new ArduinoConn().send(this, " ;Danes z Vami:;"+Str_user.toUpperCase()+";;" + getResources().getString(R.string.URLnanosoft) + ";");
	}

	@Override
	public void onClick(View v) {

		// Every view wired to this listener must be a Button, or this cast throws
		// ClassCastException.
		Button b = (Button) v;
		String buttonText = b.getText().toString();

		AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

		if (b.getId() == R.id.novPOS){
			novPOS();

		} else if (b.getId() == R.id.tipkovnica_c){

			// Focus decides the target: quantity display first, then the received-amount field,
			// otherwise the article field.
			if(POS_display.isFocused()){
				POS_display.setText("");
			} else if (et_prejeto.isFocused()) {
				et_prejeto.setText("");
			}
			else{
				POS_displayArtikel.setText("");
			}

		}  else if (b.getId() == R.id.tipkovnica_back){

			// Backspace deletes one trailing character and does nothing on an empty field.
			int length = 0;
			if(POS_display.isFocused()){
				length=POS_display.getText().length();
				if(length>0) POS_display.getText().delete(length-1, length);
			} else if (et_prejeto.isFocused()) {
				length=et_prejeto.getText().length();
				if(length>0) et_prejeto.getText().delete(length-1, length);
			}

			else{
				length=POS_displayArtikel.getText().length();
				if(length>0) POS_displayArtikel.getText().delete(length-1, length);
			}

		}else if (b.getId() == R.id.tipkovnica_del){

			// the delete key does nothing here

		}else if (b.getId() == R.id.tipkovnica_ok){

			try{						

				// Any exception while reading the article input shows a toast and clears the
				// article field.
				zaznavanjeSpremembeVhodaArtikli();

			} catch(Exception e){

				Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show(); 
				POS_displayArtikel.setText("");
			}

		} else if (b.getId() == R.id.print){
			if(seznamKosarica.size()==0) Toast.makeText(this, getResources().getString(R.string.prazenSeznamArtiklovPredTiskanjem), Toast.LENGTH_SHORT).show();
			else{

				EditText et_popust = (EditText) findViewById(R.id.et_popust);
				EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);

				if(et_popust.getText().toString().length()==0){
					et_popust.setText("0.00");  
				}

				// The pre-discount total is captured only on the first print. Later prints restore
				// it, so discounts never compound. For example, 100 € at 10% gives 90.00 on every
				// print, not 81.00.
				if(!popustZeUpostevan){
					// Turns display text such as "12,34 €" into "12.34" for parsing.
					String temp = et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim();
					znesekBrezPopusta = Double.parseDouble(temp);
					popustZeUpostevan = true;
				}else{
					et_skupaj.setText((String.format("%.2f",znesekBrezPopusta)) + " €");
					skupaj = znesekBrezPopusta;

				}

				String tempP = et_popust.getText().toString().replace("€", "").replace(",", ".").trim();
				// This local shadows the popust field, which is left unchanged.
				double popust = Double.parseDouble(tempP);

				// For example, 100 € at 12.5% gives 87.5, shown as 87.50 €.
				double znesekSpopustom = znesekBrezPopusta - ((popust/100.0)*znesekBrezPopusta);
				// String.format uses the default locale and may write a decimal comma, so the
				// comma is swapped before parsing.
				vrednostPopusta = Double.parseDouble((String.format("%.2f", (popust/100.0)*znesekBrezPopusta)).replace(",", "."));
				skupaj = Double.parseDouble((String.format("%.2f", znesekSpopustom)).replace(",", "."));

				et_skupaj.setText((String.format("%.2f",znesekSpopustom)) + " €");

				payDialog();

			}
		} else if (b.getId() == R.id.addPartner){
			dodajPartnerja();
		}

		else{

			// Digit keys append their label to the focused field, the article field being the
			// fallback.
			disableSoftInputFromAppearing(POS_display);
			disableSoftInputFromAppearing(POS_displayArtikel);

			if(POS_display.isFocused()){
				POS_display.append(buttonText); 
			} else if (et_prejeto.isFocused()) {
				et_prejeto.append(buttonText);
			} else if (et_popust.isFocused()) {
				et_popust.append(buttonText);
			}
			else{
				POS_displayArtikel.append(buttonText);
			}

		}

	}

}
