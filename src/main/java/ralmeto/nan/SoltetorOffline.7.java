package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

@SuppressWarnings("deprecation")
public class SoltetorOffline extends Activity implements
		View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	private MediaPlayer mediaPlayer;
	private ArrayList<String> seznamArtiklov;
	private ArrayList<String> seznamArtiklovGlobal;
	private ArrayList<String> seznamArtiklovGostinci;
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	private String izbranaCena_mpc = "";
	private boolean enter = false;
	private int nacinVnosa = 0;
	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
	private int numArticles = 0;
	private int trenID = 0;
	boolean jeZvok = true;
	private boolean alertZePrikazan = false;
	private Dialog dialog;
	private TabHost tabHost;


	private void zaznavanjeSpremembeVhodaArtikli2() {
		final String cena = izbranaCena_mpc;
		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

		// The adapter stays detached unless loadProducts runs below, which reattaches it.
		display.setAdapter(null);

		String StrSt = "";

		String filter="";

		// Apostrophes become hyphens before the text goes inside the quoted like patterns; the EAN
		// comparison below uses the same replacement.
		StrSt = display.getText().toString().replace("'", "-");

		filter=cena + " != 0.00000 AND " 
				+cena + " IS NOT NULL"
				+" AND (arti_nazi like '"+StrSt.toString().replace("%", Uri.encode("%"))+Uri.encode("%")+"' OR "
				+"arti_sifr like '"+StrSt.toString().replace("%", Uri.encode("%"))+Uri.encode("%")+"' OR "

				+"arti_ean like '"+StrSt.toString().replace("%", Uri.encode("%")) +Uri.encode("%")+"')";

		// Pipes and spaces are encoded after the like patterns are built, so the %25 produced by
		// Uri.encode is not encoded a second time.
		filter=filter.replace("|", Uri.encode("|")).replace(" ", "%20");

		int nacinVpisa = nacinVnosa;

		int dolzina = 1;

		try {

			// the minimum input length depends on the input mode
			if (nacinVpisa == 0) {	dolzina = 2;		}
			else {					dolzina= 11;	}



			// enter bypasses the minimum length chosen above.
			if (display.getText().toString().length() >= dolzina || enter) {
				DataContainer container = new DataContainer(SoltetorOffline.this);
				String result = container.getString ("artikli");

				// The cached list is read as three cases: text containing "error." means no
				// connection, the literal "null" means no article matched, anything else is
				// article data.
				if (result.contains("error.")) {
					Toast.makeText (this,getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
					System.out.println("LINKOUT = " + result);	    	
				} 
				else if (result.equalsIgnoreCase("null")){
					System.out.println("LINKOUT = " + result);	    	
					display.setBackgroundResource(R.layout.okvir_red_border);

					display.setHint("Artikel ni na voljo!");
					final AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(
							SoltetorOffline.this);
					builderOPOZORILO.setTitle(getResources().getString(
							R.string.opozorilo));
					builderOPOZORILO.setCancelable(false); 
					final String tmp_NM_arti = display.getText().toString().replace("'", "-");
					builderOPOZORILO.setMessage(
							Html.fromHtml("Artikel s kodo <b>"+tmp_NM_arti+"</b> ni v bazi ali nima določene cene.")).setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											display.setText("");
											dialog.dismiss();
											alertZePrikazan = false;
										}
									});
					final AlertDialog alertDialog2 = builderOPOZORILO
							.create();
					// Only one warning is shown at a time; the flag is cleared solely by the OK
					// button, so later misses stay silent until then.
					if (!alertZePrikazan) {
						alertDialog2.show();
						alertZePrikazan = true;
					}

				} else {
					display.setBackgroundResource(R.layout.okvir);
					display.setHint(getResources().getString(
							R.string.autoCompleteHintArtikel));

					System.out.println("LINKOUT = " + result);	 

					try {
						loadProducts();
					} catch (Exception e) {

					}

					try {	// vsaj nekaj artiklov prihaja
						display.showDropDown();	
					} catch (Exception e) {}
					// In mode 0 a code shorter than 11 characters stops here after the dropdown is
					// shown; only a full-length code goes on to the exact EAN lookup and the
					// automatic add.
					if (!(display.getText().toString().length() >= 11) && nacinVnosa == 0) {
						return;
					}
					display.requestFocusFromTouch();					
					int index = -1;

					StrSt = display.getText().toString().replace("'", "-");


					final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);



					try {
						// seznamArtiklovGlobal gets one entry per articleDataGlobal row, so i
						// indexes both lists alike; any exception here is swallowed and leaves
						// index at -1.
						for (int i = 0; i < seznamArtiklovGlobal.size(); i++) {
							if (articleDataGlobal.get(i).get((articleFields.indexOf("arti_ean")))
									.equalsIgnoreCase(StrSt)) {
								index = i;

								// An exact EAN match sets the quantity to 1.
								POS_display.setText("1");
								break;
							}
						}
					} catch (Exception ee) {

					}
					// -1 means no row had an EAN equal to the typed text.
					trenID = index;
					if (isTablet(SoltetorOffline.this)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Flag 0 hides the keyboard unconditionally on tablets; 1
						// (HIDE_IMPLICIT_ONLY) on phones hides it only if it was not opened
						// explicitly.
						imm.hideSoftInputFromWindow(display.getWindowToken(), 0); // hide
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(display.getWindowToken(), 1); // hide
					}

					POS_display.setBackgroundResource(R.layout.okvir);

					try {

						// Adds automatically when exactly one suggestion remains for non-empty
						// text, or when enter is set; a null adapter throws here and only
						// refocuses the field.
						if (((display.getAdapter().getCount() == 1
								&& (display.getText().toString().length() > 0)) ) || enter) {						
							// Without an EAN match, the first suggestion's position in
							// seznamArtiklov is used instead.
							if (trenID == -1){
								trenID = seznamArtiklov.indexOf(display.getAdapter()
										.getItem(0));
							}				
							addProduct(
									trenID
									);	
							if (jeZvok) {
								MediaPlayer mediaPlayer = MediaPlayer
										.create(SoltetorOffline.this,
												R.raw.beep_a);
								mediaPlayer.start(); // beep
							}
							display.requestFocus();		
							Button print = (Button) findViewById(R.id.print);
							print.setEnabled(true);
							print.setBackgroundResource(R.layout.background_header_light_green);
							tabHost = (TabHost) findViewById(android.R.id.tabhost);
							tabHost.clearFocus();
							display.requestFocusFromTouch(); 
							// The field is cleared 100 ms after the add rather than at once, and
							// focus is taken back from the tab host again at that point.
							display.postDelayed(new Runnable() {
								public void run() {
									display.setText("");
									tabHost = (TabHost) findViewById(android.R.id.tabhost);
									tabHost.clearFocus();		
									display.requestFocusFromTouch(); 
								} }, 100);

						}
					} catch (Exception e) {
						display.requestFocus();
					}

					display.showDropDown();

				}




			}

		} catch (IllegalArgumentException e) {

			// Duration 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(SoltetorOffline.this, e.toString(), 1).show();
			try {
				display.showDropDown();
			} catch (Exception ee) {

			}
		}


	}

	
	/**
	 * Rebuilds every article list from the cached "artikli" data; row i of articleDataGlobal
	 * matches entry i of seznamArtiklov, seznamArtiklovGostinci, seznamArtiklovGostinciKategorije
	 * and seznamArtiklovGlobal.
	 */
	private void loadProducts()

	{

		DataContainer container = new DataContainer(SoltetorOffline.this);
		String result = container.getString ("artikli");

		seznamArtiklov =null ;
		ArrayList<String> seznamArtiklov2 = new ArrayList<String>();
		seznamArtiklov = new ArrayList<String>();
		seznamArtiklovGostinci = new ArrayList<String>();
		seznamArtiklovGostinciKategorije = new ArrayList<String>();
		articleCaptions = new Parser().returnCaptionsJSON(result);
		articleFields = new Parser().returnFieldsJSON(result);
		articleData = new Parser().returnContentNoFilterJSON(result);


		seznamArtiklovGlobal=null ;
		seznamArtiklovGlobal = new ArrayList<String>();
		seznamArtiklovGlobal.clear();		
		articleDataGlobal = new ArrayList<ArrayList<String>>();
		articleFieldsGlobal = new ArrayList<String>();
		articleFieldsGlobal.clear();

		if (seznamArtiklovGlobal == null) {
			seznamArtiklovGlobal = new ArrayList<String>();
			articleFieldsGlobal = new ArrayList<String>();
		}

		if (articleDataGlobal == null) {
			articleDataGlobal = new ArrayList<ArrayList<String>>();
		}



		String skNa="arti_sifr";
		String nazii="arti_nazi";
		String da="";
		String predznak= izbranaCena_mpc;

		for (int i = 0; i < articleData.size(); i++) {
			articleDataGlobal.add(articleData.get(i));
		}

		numArticles = articleDataGlobal.size();

		for (int  i=0 ; i< numArticles; i++) {

			da = "";

			// Builds one entry as "sifr | nazi | ean, price", for example "100 | Kava |
			// 3830001234567, 1.20000"; the price column is the one named by izbranaCena_mpc, and a
			// field absent from articleFields makes indexOf return -1 so get throws out of
			// loadProducts.
			da=da+articleDataGlobal.get(i).get( articleFields.indexOf(skNa) )+ " | " +articleDataGlobal.get(i).get( articleFields.indexOf(nazii) )+" | "+articleDataGlobal.get(i).get( articleFields.indexOf("arti_ean") )+""+", "+articleDataGlobal.get(i).get( articleFields.indexOf(predznak));

			seznamArtiklov.add( da  );
			seznamArtiklovGostinci.add( articleDataGlobal.get(i).get( articleFields.indexOf(nazii) )  );
			seznamArtiklovGostinciKategorije.add( articleDataGlobal.get(i).get( articleFields.indexOf("arti_kategorija") )  );
			seznamArtiklovGlobal.add( da  );
		}

		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, android.R.layout.simple_dropdown_item_1line, seznamArtiklov2);

		ViewGroup mainLayout = (ViewGroup) ((ViewGroup) findViewById( android.R.id.content )).getChildAt(0);

		display.setAdapter(adapter);

		display.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

		// The dropdown opens under the quantity field, at full width.
		display.setDropDownAnchor(POS_display.getId());

		display.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){

				if (!isTablet(SoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(display.getWindowToken(), 1); // hide
				}
				display.setText("");
				trenID=0;
				display.requestFocus();

			}
		});

		display.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// trenID is -1 unless the text equals a whole entry of seznamArtiklov.
				trenID=seznamArtiklov.indexOf(display.getText().toString());

				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

				POS_display.setBackgroundResource(R.layout.okvir);

				return true;
			}
		});



		// Each call to loadProducts adds one more watcher, since text watchers are added rather
		// than replaced.
		display.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				display.requestFocusFromTouch();
				// Any edit detaches the suggestion adapter, so suggestions come back only through
				// loadProducts.
				display.setAdapter(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				display.requestFocus();
			}

			@Override
			@SuppressLint("NewApi")
			public void afterTextChanged(Editable s) {
				display.requestFocus();
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();	
				display.requestFocusFromTouch();
			}
		});

		// povezi autocomplete

		display.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)

			{
				// A picked suggestion fills the field with the whole entry, so this lookup finds
				// its row.
				trenID=seznamArtiklov.indexOf(display.getText().toString());

				if (isTablet(SoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(display.getWindowToken(), 0); // hide
				}

				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

				POS_display.setBackgroundResource(R.layout.okvir);


				try {
					if ((display.getText().toString().length() > 0)) {
						addProduct(
								trenID
								);
						if (jeZvok) {
							MediaPlayer mediaPlayer = MediaPlayer
									.create(SoltetorOffline.this,
											R.raw.beep_a);
							mediaPlayer.start(); // beep
						}
						display.requestFocus();		
						Button print = (Button) findViewById(R.id.print);
						print.setEnabled(true);
						print.setBackgroundResource(R.layout.background_header_light_green);
						display.setText("");
						display.requestFocus();
						display.setAdapter(null);
					}
				} catch (Exception e) {
					display.requestFocus();
				}

				display.requestFocus();
			}
		});

		final AutoCompleteTextView kol2 = (AutoCompleteTextView) findViewById(R.id.POS_display);

		kol2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the quantity field clears it for new input.
				kol2.setText("");

				if (!isTablet(SoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(display.getWindowToken(), 1); // hide
				}
				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

				POS_display.setBackgroundResource(R.layout.okvir);

			}
		});

	}

	public void load (){
		
		loadButtons();

		try {
			// Buttons are loaded first; any exception from addProduct is ignored.
			addProduct (0);
		} catch (Exception e) {	}
	}

}
