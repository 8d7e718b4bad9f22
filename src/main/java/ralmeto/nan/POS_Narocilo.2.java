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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class POS_Narocilo extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	private TabHost tabHost;
    private SharedPreferences app_preferences;
	
    private ArrayList<String> partnerCaptions = new ArrayList<String>();
    private ArrayList<String> partnerFields = new ArrayList<String>();
    private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
    private int numPartners = 0;
    
    private ArrayList<String> seznamArtiklovGostinci;
    private ArrayList<String> seznamArtiklovGostinciKategorije;
    private ArrayList<Button> seznamGumbov;
    private ArrayList<String> seznamPartnerjev;
    private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;

    private int trenID = 0;
    private String Str_user = "";
    private String Str_pass = "";
    
    ArrayList<String> placilnaSredstva = new ArrayList<String>();
    ArrayList<String> kategorije = new ArrayList<String>();
    
    boolean jeZvok = true;
    
    private boolean pogledZaGostince = true;
    private String tren_Kategorija = "";

	private MediaPlayer mediaPlayer;

    private void loadKategorije(){
    	new Asyncer(){
			@Override
			public void onPostExecute(String s) {
				// Any response containing "error." counts as a failed connection, and no tabs are
				// built.
				if ( !s.contains("error.") ) {
					ArrayList<ArrayList<String>> kat = new ArrayList<ArrayList<String>>();
					
					kat = new Parser().returnContentNoFilterJSON(s);
					
					// The list is replaced rather than appended, so a second load does not
					// duplicate names.
					kategorije = new ArrayList<String>();
					
					ArrayList<String> cp_tmp_captions = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new ArrayList<String>();
					cp_tmp_fields = new Parser().returnFieldsJSON(s);
					
					
					if ( pogledZaGostince ) {
						tabHost.setVisibility(View.VISIBLE);
					}
					else {
						tabHost.setVisibility(View.GONE);
					}
					// The "all items" tab is added first. Its tag equals the VsiArtikli string,
					// which loadProductsGostinci treats as matching every product.
					TabHost.TabSpec vsiArtikli = tabHost.newTabSpec( getResources().getString(R.string.VsiArtikli));
					vsiArtikli.setIndicator( getResources().getString(R.string.VsiArtikli) );
					vsiArtikli.setContent( new TabHost.TabContentFactory() {

						@Override
						public View createTabContent(String tag) {
							tren_Kategorija =  getResources().getString(R.string.VsiArtikli);
							return new TextView( POS_Narocilo.this  );
						}
					});
					tabHost.addTab(vsiArtikli);
					
					for ( int i = 0; i < kat.size(); i++ ){
						// The category name is added before the try. If creating its tab fails,
						// kategorije still holds the name even though no tab exists for it.
						kategorije.add( kat.get(i).get( cp_tmp_fields.indexOf("nazi") ) );
						
						try{
							// The "nazi" value is both the tab tag and its label. That tag is what
							// goes into tren_Kategorija and is compared with product categories.
							TabHost.TabSpec spec = tabHost.newTabSpec( kat.get(i).get( cp_tmp_fields.indexOf("nazi") ) );
							spec.setIndicator(  kat.get(i).get( cp_tmp_fields.indexOf("nazi") ) );
							spec.setContent( new TabHost.TabContentFactory() {
								@Override
								public View createTabContent(String tag) {
									tren_Kategorija = tag.toString();
									return new TextView( POS_Narocilo.this  );
								}
							});
							tabHost.addTab(spec);
						} catch ( Exception e ){
							Toast.makeText(POS_Narocilo.this, e.toString(), Toast.LENGTH_LONG).show();
						}
					}

					
					// Registered after all tabs exist. Each tab switch stores the tag and rebuilds
					// the product grid.
					tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
						@Override
						public void onTabChanged(String tag) {
							tren_Kategorija = tag.toString();
							loadProductsGostinci();
						}
					});
				}
				else {
					Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
			}
		}.execute( getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString( "licence", "" ) + "&UserName=" + Str_user + "&Password=" + Str_pass + "&db_name=db&table=kategorije&min=0&max=" + Integer.MAX_VALUE );
    	
    }
    
    private void loadPlacilnaSredstva() {
    	new Asyncer(){
			@Override
			public void onPostExecute(String s) {
				if ( !s.contains("error.") ) {
					ArrayList<ArrayList<String>> placSred = new ArrayList<ArrayList<String>>();
					
					placSred = new Parser().returnContentNoFilterJSON(s);
					
					placilnaSredstva = new ArrayList<String>();
					
					ArrayList<String> cp_tmp_captions = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new ArrayList<String>();
					cp_tmp_fields = new Parser().returnFieldsJSON(s);
					
					for ( int i = 0; i < placSred.size(); i++ ){
						// Only the "plac_nazi" column of each row is kept.
						placilnaSredstva.add( placSred.get(i).get( cp_tmp_fields.indexOf("plac_nazi") ) );
					}
				}
				else {
					Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
			}
		}.execute( getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString( "licence", "" ) + "&UserName=" + Str_user + "&Password=" + Str_pass + "&db_name=db&table=placilna_sredstva&min=0&max=" + Integer.MAX_VALUE );
    	
    }
    
    /**
     * Wires the keypad and action buttons to this activity's onClick. Digit keys get the listener
     * but are not kept in seznamGumbov.
     */
    private void loadButtons() {
		seznamGumbov = new ArrayList<Button>();
		
		final Button tipkovnica_0 = (Button) findViewById( R.id.tipkovnica_0 );
		final Button tipkovnica_1 = (Button) findViewById( R.id.tipkovnica_1 );
		final Button tipkovnica_2 = (Button) findViewById( R.id.tipkovnica_2 );
		final Button tipkovnica_3 = (Button) findViewById( R.id.tipkovnica_3 );
		final Button tipkovnica_4 = (Button) findViewById( R.id.tipkovnica_4 );
		final Button tipkovnica_5 = (Button) findViewById( R.id.tipkovnica_5 );
		final Button tipkovnica_6 = (Button) findViewById( R.id.tipkovnica_6 );
		final Button tipkovnica_7 = (Button) findViewById( R.id.tipkovnica_7 );
		final Button tipkovnica_8 = (Button) findViewById( R.id.tipkovnica_8 );
		final Button tipkovnica_9 = (Button) findViewById( R.id.tipkovnica_9 );
		final Button tipkovnica_del = (Button) findViewById( R.id.tipkovnica_del );
		final Button tipkovnica_deljeno = (Button) findViewById( R.id.tipkovnica_deljeno );
		final Button tipkovnica_krat = (Button) findViewById( R.id.tipkovnica_krat );
		final Button tipkovnica_minus = (Button) findViewById( R.id.tipkovnica_minus );
		final Button tipkovnica_ok = (Button) findViewById( R.id.tipkovnica_ok );
		final Button tipkovnica_pika = (Button) findViewById( R.id.tipkovnica_pika );
		final Button tipkovnica_plus = (Button) findViewById( R.id.tipkovnica_plus );
		final Button tipkovnica_procent = (Button) findViewById( R.id.tipkovnica_procent );
		final Button tipkovnica_vejica = (Button) findViewById( R.id.tipkovnica_vejica );
		final Button tipkovnica_c = (Button) findViewById( R.id.tipkovnica_c );
		final Button tipkovnica_back = (Button) findViewById( R.id.tipkovnica_back );
		
		seznamGumbov.add(tipkovnica_del);
		seznamGumbov.add(tipkovnica_deljeno);
		seznamGumbov.add(tipkovnica_krat);
		seznamGumbov.add(tipkovnica_minus);
		seznamGumbov.add(tipkovnica_ok);
		seznamGumbov.add(tipkovnica_ok);
		seznamGumbov.add(tipkovnica_pika);
		seznamGumbov.add(tipkovnica_plus);
		seznamGumbov.add(tipkovnica_procent);
		seznamGumbov.add(tipkovnica_vejica);
		seznamGumbov.add(tipkovnica_c);
		seznamGumbov.add(tipkovnica_back);
		
		final Button print = (Button) findViewById( R.id.print );
		// Print stays disabled until a product is tapped in the grid, which enables it.
		print.setEnabled(false);
		print.setBackgroundResource( R.layout.background_header_light_green );

		Button addPartner = (Button) findViewById( R.id.addPartner );
		Button novPOS = (Button) findViewById( R.id.novPOS );
		
		seznamGumbov.add(print);
		seznamGumbov.add(addPartner);
		seznamGumbov.add(novPOS);
		
		tipkovnica_0.setOnClickListener( this );
		tipkovnica_1.setOnClickListener( this );
		tipkovnica_2.setOnClickListener( this );
		tipkovnica_3.setOnClickListener( this );
		tipkovnica_4.setOnClickListener( this );
		tipkovnica_5.setOnClickListener( this );
		tipkovnica_6.setOnClickListener( this );
		tipkovnica_7.setOnClickListener( this );
		tipkovnica_8.setOnClickListener( this );
		tipkovnica_9.setOnClickListener( this );
		tipkovnica_del.setOnClickListener( this );
		tipkovnica_deljeno.setOnClickListener( this );
		tipkovnica_krat.setOnClickListener( this );
		tipkovnica_minus.setOnClickListener( this );
		tipkovnica_ok.setOnClickListener( this );
		tipkovnica_pika.setOnClickListener( this );
		tipkovnica_plus.setOnClickListener( this );
		tipkovnica_procent.setOnClickListener( this );
		tipkovnica_vejica.setOnClickListener( this );
		tipkovnica_c.setOnClickListener( this );
		tipkovnica_back.setOnClickListener( this );
		print.setOnClickListener( this );
		addPartner.setOnClickListener( this );
		novPOS.setOnClickListener( this );
		
	}
    
    private void loadPartners() {
		//load partners
    	seznamPartnerjev = new ArrayList<String>();
    	
    	String st1_;
    	String st2_;
    	String st3_;
    	String st4_;
    	String st5_;
    	String st6_;
    	String st7_;
    	String st8_;
    	
    	// Column keys are looked up by name with indexOf in partnerFields, so the column order in
    	// the stored data does not matter.
    	st1_ = "part_ptts"; st2_ = "part_nazi_1"; st3_ = "part_nasl"; st4_ = "part_idddv"; st5_ = "part_ptti"; st6_ = "part_sifr"; st7_ = "part_ddvz"; st8_ = "part_nazi_2";
    	
    	// Partners come from locally stored data under "partnerji", not from the server.
    	String result = new DataContainer(this).getString( "partnerji" );
    	
    	partnerCaptions = new Parser().returnCaptionsJSON(result);
    	partnerFields = new Parser().returnFieldsJSON(result);
    	partnerData = new Parser().returnContentNoFilterJSON(result);
    	
    	numPartners = partnerData.size();
    	
    	
		String partner;
		
		for ( int i = 0; i < numPartners; i++ ){
			partner = "";
			
			String naziv2 = partnerData.get(i).get( partnerFields.indexOf(st8_) );
			// The null comparison must come before length() to avoid a NullPointerException. The
			// literal "null", empty, blank and any single character such as "A" all become "/".
			if ( "null".equals(naziv2) || "".equals(naziv2) || " ".equals(naziv2) || naziv2 == null || naziv2.length() <= 1 ){
				naziv2 = "/";
			}
			else{
				naziv2 = naziv2.trim();
			}
			partner += partnerData.get(i).get( partnerFields.indexOf(st2_) );
			partner += "<br />" + naziv2;
			partner += "<br />" + partnerData.get(i).get( partnerFields.indexOf(st3_) );
			partner += "<br />" + partnerData.get(i).get( partnerFields.indexOf(st1_) ) + " " + partnerData.get(i).get( partnerFields.indexOf(st5_) );
			partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + partnerData.get(i).get( partnerFields.indexOf(st4_) );
			partner += "<br />" + getResources().getString(R.string.itemID) + " " + partnerData.get(i).get( partnerFields.indexOf(st6_) );
			partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + partnerData.get(i).get( partnerFields.indexOf(st7_) );
			// Fields are joined with " | " and passed through Html.fromHtml, so each entry is one
			// plain-text line in the dropdown.
			seznamPartnerjev.add( Html.fromHtml( partner.replace("<br />", " | ") ).toString() );
		}

		
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById( R.id.poslovniPartnerSearch );
		autoTW.setHint( getString(R.string.autoCompleteHintPodjetje) );
		
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, seznamPartnerjev);
		 
		autoTW.setAdapter( adapter1 );
		
		// On tablets the soft keyboard is hidden when the field is set up, on focus loss and after
		// a choice.
		if ( isTablet(POS_Narocilo.this) ){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
		}
		
		autoTW.addTextChangedListener(new TextWatcher() {
			public void  onTextChanged (CharSequence s, int start, int before, int count){
				// Any edit detaches the adapter, so suggestions only come from the adapter
				// attached in loadPartners until it is set again.
				autoTW.setAdapter( null );
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		
		autoTW.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field clears it. HIDE_IMPLICIT_ONLY leaves a keyboard that the user
				// opened explicitly on screen.
				autoTW.setText("");
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus(); 
				
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		autoTW.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( !hasFocus ){
					if ( isTablet(POS_Narocilo.this) ){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
					}
				}
				
			}
		});
		
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				autoTW.setText( Html.fromHtml(seznamPartnerjev.get( actionId ).replace(" | ", "<br />") ) );
				if ( isTablet(POS_Narocilo.this) ){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
				return true;
			}
		});
		
		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// " | " is turned back into "<br />", so the chosen partner shows one field per
				// line. Detaching the adapter keeps the dropdown from reopening on the new text.
				autoTW.setText( Html.fromHtml(((String) adapter1.getItem(arg2)).replace(" | ", "<br />") ) );
				autoTW.setAdapter( null );
				if ( isTablet(POS_Narocilo.this) ){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
			}
		});
	}
    
    /**
     * Keeps the soft keyboard from appearing for the given field.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        // setTextIsSelectable exists only from API 11, so older versions fall back to TYPE_NULL to
        // keep the keyboard hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
    }
	
    private void loadProductsGostinci() {
    	final LinearLayout soltetor_linDesno = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
		// A null or empty product list shows the "no items in category" message instead of the
		// grid.
		if ( seznamArtiklovGostinci == null||  seznamArtiklovGostinci.size() == 0 ){
			soltetor_linDesno.removeAllViews();
			TextView tv_niArtiklov = new TextView( POS_Narocilo.this );
			tv_niArtiklov.setText(  Html.fromHtml(   "<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) +  "</b></h1>"  ) );
			tv_niArtiklov.setGravity( Gravity.CENTER );
			soltetor_linDesno.addView(tv_niArtiklov);
		}
		else{
			ArrayList<Item> gridArray = new ArrayList<Item>();
	        Bitmap homeIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.red_balloon);
	        Bitmap userIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.blue_balloon);
	        Bitmap userIcon2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.green_balloon);
	        
	        Bitmap trenBitmap;
	        
	        // Rebuilt on every call so it lines up one-to-one with the gridArray built below. It
	        // must never be reused across category changes.
	        seznamArtiklovGostinciKategorije_idji = new ArrayList<Integer>();
	        
	        for ( int i = 0; i < seznamArtiklovGostinci.size(); i++ ){
	        	// When pogledZaGostince is false, nothing is added, so the grid stays empty and
	        	// the "no items" message below is shown.
	        	if ( pogledZaGostince ){
	        		// Icon choice depends on the index in the full list, not on the grid position:
	        		// even i gets red, odd multiples of 3 (3, 9, 15) get blue, and the other odd
	        		// values (1, 5, 7) get green.
	        		if ( i % 2 == 0 ){
	        			trenBitmap = homeIcon;
	        		}
	        		else{
	        			if ( i % 3 == 0 ){
	        				trenBitmap = userIcon;
	        			}
	        			else{
	        				trenBitmap = userIcon2;
	        			}
	        		}
	        		// A product is shown when its category matches the current tab
	        		// case-insensitively, or when the current tab is the "all items" tab, whose
	        		// tag is the VsiArtikli string. Category and product lists are read by the
	        		// same index i, so they must stay the same length and order.
	        		if ( seznamArtiklovGostinciKategorije.get( i ).equalsIgnoreCase( tren_Kategorija ) || tren_Kategorija.equalsIgnoreCase(  getResources().getString(R.string.VsiArtikli) ) ){
	        			// Stores the index into seznamArtiklovGostinci, so grid position p maps
	        			// back to the product at seznamArtiklovGostinciKategorije_idji.get(p).
	        			seznamArtiklovGostinciKategorije_idji.add( i );
	        			gridArray.add(new Item( trenBitmap, seznamArtiklovGostinci.get( i ) ));
	        		}
	        	}
	        }
	        
			final TableLayout layout = (TableLayout) findViewById(R.id.soltetor_background2);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View artikli_gostinci = inflater.inflate(R.layout.artikli_gostinci, null);
			
			// A filter that matches nothing gets the same message as an empty product list.
			if ( gridArray.size() == 0 ){
				soltetor_linDesno.removeAllViews();
				TextView tv_niArtiklov = new TextView( POS_Narocilo.this );
				tv_niArtiklov.setText(  Html.fromHtml(   "<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) +  "</b></h1>"  ) );
				tv_niArtiklov.setGravity( Gravity.CENTER );
				soltetor_linDesno.addView(tv_niArtiklov);
			}
			else{
				soltetor_linDesno.removeAllViews();
				soltetor_linDesno.addView(artikli_gostinci);
				
				GridView gridView = (GridView) artikli_gostinci.findViewById(R.id.gridView1);

				CustomGridViewAdapter customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
				gridView.setAdapter(customGridAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						try{
							// The grid position is translated through the id list; passing
							// position straight to addProduct would pick the wrong product once a
							// category filter is active.
							trenID = seznamArtiklovGostinciKategorije_idji.get( position );
							
							addProduct( seznamArtiklovGostinciKategorije_idji.get( position ) );
							if ( jeZvok ){
								// A new player is created for each tap, and only while sound is
								// on.
								MediaPlayer mediaPlayer = MediaPlayer.create( POS_Narocilo.this, R.raw.beep_a );
								mediaPlayer.start();
							}
							
							Button print = (Button) findViewById( R.id.print );
							print.setEnabled(true);
							print.setBackgroundResource( R.layout.background_header_light_green );
						}
						catch ( Exception e ){
							
						}
					}
				});
			}

		}
    }
}
