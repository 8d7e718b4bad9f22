package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.text.Editable;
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
import java.util.ArrayList;

/**
 * Order-entry screen: product search with an auto-complete field, a quantity field and a print
 * button.
 */
public class POS_Narocilo extends Activity  implements  View.OnClickListener, SensorEventListener, ActionBar.TabListener{

	private String izbranaCena_mpc = "";
	
	private int trenID = 0;
	boolean jeZvok = true;
	private ArrayList<String> seznamArtiklov;
	private ArrayList<String> seznamArtiklovGostinci;
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	private ArrayList<String> seznamArtiklovGlobal;
	
	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();

	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
	
	private int numArticles = 0;

	private TabHost tabHost;
	private MediaPlayer mediaPlayer;
	
	/**
	 * Reads the stored "artikli" JSON and builds the product lists and the listeners of both input
	 * fields.
	 */
	private void loadProducts() 
	{
		
		DataContainer container = new DataContainer(POS_Narocilo.this);
		String result = container.getString("artikli");
		seznamArtiklov = null;
		seznamArtiklov = new ArrayList<String>();
		ArrayList<String> seznamArtiklov2 = new ArrayList<String>();
		seznamArtiklovGostinci = new ArrayList<String>();
		seznamArtiklovGostinciKategorije = new ArrayList<String>();
		
		articleCaptions = new Parser().returnCaptionsJSON(result);
		articleFields = new Parser().returnFieldsJSON(result);
		articleData = new Parser().returnContentNoFilterJSON(result);
		// These lists are created only when null, so every later call appends to what earlier
		// calls loaded.
		if (seznamArtiklovGlobal == null)
		{
			seznamArtiklovGlobal = new ArrayList<String>();
			articleFieldsGlobal = new ArrayList<String>();
		}
		if (articleDataGlobal == null)
		{
			articleDataGlobal = new ArrayList<ArrayList<String>>();
		}
		
		String sifrKey = "arti_sifr";
		String nazivKey = "arti_nazi";
		// The price column is whichever field name izbranaCena_mpc holds. Every key used below
		// must be in articleFields, or indexOf gives -1 and get throws.
		String cenaKey = izbranaCena_mpc;
		String kategorijaKey = "arti_kategorija";
		
		for (int i = 0; i < articleData.size(); i++)
		{
			articleDataGlobal.add(articleData.get(i));
		}
		
		// Counts all rows gathered so far, not only this load's rows.
		numArticles = articleDataGlobal.size();
		
		// Each label reads "code | name | ean, price", e.g. "A | B | C, 1.50". The price follows a
		// comma, not a bar.
		for (int i = 0; i < numArticles; i++)
		{
			String artikel = "";
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf(sifrKey)) + " | ";
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf(nazivKey)) + " | ";
			artikel += articleDataGlobal.get(i).get(articleFields.indexOf("arti_ean"));
			artikel += ", " + articleDataGlobal.get(i).get(articleFields.indexOf(cenaKey));
			seznamArtiklov.add(artikel);
			seznamArtiklovGostinci.add(articleDataGlobal.get(i).get(articleFields.indexOf(nazivKey)));
			seznamArtiklovGostinciKategorije.add(articleDataGlobal.get(i).get(articleFields.indexOf(kategorijaKey)));
			seznamArtiklovGlobal.add(artikel);
		}
		
		// The drop-down shows only this load's rows, while trenID is looked up in seznamArtiklov,
		// so it indexes the accumulated rows.
		for (int i = 0; i < articleData.size(); i++)
		{
			String artikel = "";
			artikel += articleData.get(i).get(articleFields.indexOf(sifrKey)) + " | ";
			artikel += articleData.get(i).get(articleFields.indexOf(nazivKey)) + " | ";
			artikel += articleData.get(i).get(articleFields.indexOf("arti_ean"));
			artikel += ", " + articleData.get(i).get(articleFields.indexOf(cenaKey));
			seznamArtiklov2.add(artikel);
			seznamArtiklovGostinci.add(articleData.get(i).get(articleFields.indexOf(nazivKey)));
			seznamArtiklovGostinciKategorije.add(articleData.get(i).get(articleFields.indexOf(kategorijaKey)));
			seznamArtiklovGlobal.add(artikel);
		}

		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, seznamArtiklov2);

		ViewGroup rootView = (ViewGroup) ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0);
		autoTW.setAdapter(adapter);
		// -1 is MATCH_PARENT, so the drop-down is as wide as its anchor.
		autoTW.setDropDownWidth(-1);
		AutoCompleteTextView a = (AutoCompleteTextView) findViewById(R.id.POS_display);
		// The list opens under the quantity field rather than under the search field.
		autoTW.setDropDownAnchor(a.getId());
		
		autoTW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On phones the keyboard is hidden when the field is tapped. On tablets it is
				// hidden after a product is picked.
				if (!isTablet(POS_Narocilo.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				autoTW.setText("");
				trenID = 0;
				autoTW.requestFocus();
			}
		});
		
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The text must equal a full label exactly, or trenID becomes -1.
				trenID = seznamArtiklov.indexOf(autoTW.getText().toString());
				((AutoCompleteTextView) findViewById(R.id.POS_display))
				.setBackgroundResource(R.layout.okvir);
				return true;
		  	}
		});
		
		autoTW.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				autoTW.requestFocusFromTouch();
				autoTW.setAdapter(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				autoTW.requestFocus();
			}

			@Override
			@SuppressLint("NewApi")
			public void afterTextChanged(Editable s) {
				autoTW.requestFocus();
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				autoTW.requestFocusFromTouch();
			}
		});
		
		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The chosen text is the full label, so indexOf finds its row.
				trenID = seznamArtiklov.indexOf(autoTW.getText().toString());
				
				if (isTablet(POS_Narocilo.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}

				((AutoCompleteTextView) findViewById(R.id.POS_display))
						.setBackgroundResource(R.layout.okvir);

				// Any failure in adding the product is dropped and focus simply returns to the
				// search field.
				try {
					// Empty text adds nothing and leaves the print button unchanged.
					if (autoTW.getText().toString().length() > 0) {
						addProduct(trenID);
						if (jeZvok) {
							MediaPlayer mediaPlayer = MediaPlayer.create(
									POS_Narocilo.this, R.raw.beep_a);
							mediaPlayer.start();
						}
						autoTW.requestFocus();
						Button print = (Button) findViewById(R.id.print);
						print.setEnabled(true);
						print.setBackgroundResource(R.layout.background_header_light_green);
						autoTW.setText("");
						autoTW.requestFocus();
						autoTW.setAdapter(null);
					}
				} catch (Exception e) {
					autoTW.requestFocus();
				}
				
				autoTW.requestFocus();
			}
		});
		
		final AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);
		kol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kol.setText("");
				if (!isTablet(POS_Narocilo.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				((AutoCompleteTextView) findViewById(R.id.POS_display))
				.setBackgroundResource(R.layout.okvir);
			}
		});

	}

	/**
	 * Sets up the buttons, then tries to add row 0. A failure there is ignored.
	 */
	public void load() 
	{
		this.loadButtons();

		try {
			this.addProduct(0);
		} catch (Exception e) { 
			
		}
		
	}
	
}
