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

/**
 * Point-of-sale screen that finds articles by name, code or EAN typed into POS_displayArtikel and
 * adds them to the sale. Article rows come from the cached "artikli" data, and the price column is
 * named by izbranaCena_mpc.
 */
public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener,  ActionBar.TabListener
{
	private ArrayList<String> seznamArtiklov;
	private ArrayList<String> seznamArtiklovGostinci;
	private ArrayList<String> seznamArtiklovGostinciKategorije;
	private ArrayList<String> seznamArtiklovGlobal;
    private String izbranaCena_mpc="";
    
    private boolean enter = false;
    private int nacinVnosa = 0;
	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	private ArrayList<String> articleFieldsGlobal = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
	private int numArticles = 0;
    private Dialog dialog;
	private int trenID = 0;
	boolean jeZvok = true;
    private MediaPlayer mediaPlayer;
    private TabHost tabHost;
    private boolean alertZePrikazan = false;
    
	/**
	 * Runs an article lookup on the current search text. A "null" result shows one warning dialog.
	 * Otherwise articles are reloaded, and when the input is long enough or enter is set, the
	 * matched article is added with a beep if jeZvok is true.
	 */
	private void zaznavanjeSpremembeVhodaArtikli2()
    {
    	String priceColumn = izbranaCena_mpc;
	    final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);

	    autoTW.setAdapter(null);

		// Apostrophes become '-' so the text can sit inside the single-quoted like patterns, e.g.
		// "O'Neil" becomes "O-Neil".
		String s = autoTW.getText().toString().replace("'", "-");

        // Each pattern ends with Uri.encode("%"), which is "%25", and any '%' typed by the user
        // becomes "%25" too. So "ab" yields arti_nazi like 'ab%25'.
        String filter = priceColumn + " != 0.00000 AND " + priceColumn + " IS NOT NULL AND (" +
        		           "arti_nazi like '" + s.toString().replace("%", Uri.encode("%")) + Uri.encode("%") + "' OR " + 
        		           "arti_sifr like '" + s.toString().replace("%", Uri.encode("%")) + Uri.encode("%") + "' OR " + 
        		           "arti_ean like '"  + s.toString().replace("%", Uri.encode("%")) + Uri.encode("%") + "')";

        filter.replace("|", Uri.encode("|")).replace(" ", "%20");
        
        int nacinVnosa2 = nacinVnosa;
        
    	try
        {
    		int dolzina = 0;
    		
    		if (nacinVnosa2 == 0)
    		{
    			dolzina = 2;
    		}
    		else
    		{
    			dolzina = 11;
    		}
    		// minimum input length before searching: 2 when picking from the list, 11 otherwise
    		if ((s.length() >= dolzina) || enter)
    		{

        		String result = new DataContainer(this).getString("artikli"); 
        		
                // The cached result containing "error." means no connection. The literal "null"
                // means the article is absent or has no price.
                if (result.contains("error."))
                {
                	Toast.makeText(this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
            		System.out.println("LINKOUT = " + result); 
                }
                else
                {
                	if (result.equalsIgnoreCase("null"))
                	{
                		System.out.println("LINKOUT = " + result); 
                		autoTW.setBackgroundResource(R.layout.okvir_red_border);
                		autoTW.setHint("Artikel ni na voljo!");
                		AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(this);  
                		
                		builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));

                		builderOPOZORILO.setCancelable(false);

                		builderOPOZORILO.setMessage(Html.fromHtml("Artikel s kodo <b>" + autoTW.getText().toString().replace("'", "-") + "</b> ni v bazi ali nima določene cene."));

                		builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() 
            			{
                			public void onClick(DialogInterface dialog, int which) 
                			{
                				autoTW.setText("");
                				dialog.dismiss();
                				alertZePrikazan = false;
                			}
                		});
                		
                		AlertDialog alertDialog2 = builderOPOZORILO.create();
                		
                		// The flag keeps a second warning from stacking on the first. It is
                		// cleared only by the OK button, so until then further misses show
                		// nothing.
                		if (!alertZePrikazan)
                		{
                    		alertDialog2.show();
                    		alertZePrikazan = true;
                		}                	
                	}
                	else
                	{
                		autoTW.setBackgroundResource(R.layout.okvir);
                		autoTW.setHint(getResources().getString(R.string.autoCompleteHintArtikel));
                		System.out.println("LINKOUT = " + result); 
                		try
                		{
                			this.loadProducts();
                		}
                		catch (Exception e)
                		{
                		}
                		try
                		{
                			autoTW.showDropDown();
	                    }
	                    catch (Exception e)
	                    {
	                    }
	                    // Reached for input of 11 or more characters, such as a scanned EAN, or
	                    // for any non-zero input mode regardless of length.
	                    if (s.length() >= 11 || this.nacinVnosa != 0)
	                    {
	                    	autoTW.requestFocusFromTouch();
	                    	s = autoTW.getText().toString().replace("'", "-");
	                    	int index = -1;
	            			AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
	            			try
	            			{
	            				// This loop is bounded by seznamArtiklovGlobal but reads
	            				// articleDataGlobal. That works only because loadProducts fills
	            				// both lists in lockstep. The first case-insensitive exact EAN
	            				// match wins and sets the quantity field to "1".
	            				for (int i = 0; i < seznamArtiklovGlobal.size(); i++)
	            				{
	            					if (articleDataGlobal.get(i).get(articleFields.indexOf("arti_ean")).equalsIgnoreCase(s) ) 
	            					{
	            						index = i;
	            						POS_display.setText("1");
	            						break;
	            					}
	            				}
	            			}
	            			catch (Exception e)
	            			{
	            			}
	            			// trenID is -1 when no EAN matched or the lookup threw.
	            			trenID = index;

	            			// Tablets hide the keyboard with flag 0, which also hides a keyboard
	            			// opened explicitly. Phones hide it only if it was shown implicitly.
	            			if (isTablet(this))
	            			{
					    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					    		imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
					    	}
					    	else
					    	{
					    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					    		imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					    	}
	            			
	            			POS_display.setBackgroundResource(R.layout.okvir);
	            			
	                    	try
							{
	                    		// getAdapter() can be null here, since it was cleared at the start
	                    		// of the method and by the text watcher. The resulting exception
	                    		// falls into the catch below, which only refocuses. A product is
	                    		// added only when exactly one suggestion remains with non-empty
	                    		// text, or when enter is set.
	                    		if ((autoTW.getAdapter().getCount() == 1 && autoTW.getText().toString().length() > 0) || enter)
	                    		{
			            			// When no EAN matched, the first suggestion is used instead.
			            			// If that text is not a label in seznamArtiklov, trenID stays
			            			// -1.
			            			if (trenID == -1)
			            			{
			                    		trenID = seznamArtiklov.indexOf(autoTW.getAdapter().getItem(0));
			                    	}
			                    	
	                    			addProduct(trenID);
	                    			if (jeZvok)
	                    			{
										MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_a);
	                    				mediaPlayer.start();
	                    			}
	                    			autoTW.requestFocus();

		                    		Button print = (Button) findViewById(R.id.print);
									print.setEnabled(true);
									print.setBackgroundResource(R.layout.background_header_light_green);	
		    						tabHost = (TabHost) findViewById(android.R.id.tabhost);
		    						tabHost.clearFocus();
									autoTW.requestFocusFromTouch();

									// The field is cleared 100 ms later on the UI thread, and
									// focus is taken back from the tab host again.
									autoTW.postDelayed(new Runnable() {
		    							public void run() {
		    										autoTW.setText("");
		    										tabHost = (TabHost) findViewById(android.R.id.tabhost);
													tabHost.clearFocus();
													autoTW.requestFocusFromTouch();
		    							}
		    						}, 100);
	                    		}
	                    	}
	                    	catch (Exception e)
	                    	{
	                    		autoTW.requestFocus();
	                    	}
	                    	autoTW.showDropDown();
	                    }
					}
				}
			}
        }
        catch (IllegalArgumentException e)
        {
        	Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        	try
        	{
    			autoTW.showDropDown();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Rebuilds every article list from the cached "artikli" JSON. Each call replaces the lists
     * rather than appending to them.
     */
    private void loadProducts()
	{
		String result = new DataContainer(this).getString("artikli");
		seznamArtiklov = null;
		seznamArtiklov = new ArrayList<String>();
		ArrayList<String> seznamArtiklov2 = new ArrayList<String>();
		seznamArtiklovGostinci = new ArrayList<String>();
		seznamArtiklovGostinciKategorije = new ArrayList<String>();
		articleCaptions = new Parser().returnCaptionsJSON(result);
		articleFields = new Parser().returnFieldsJSON(result);
		articleData = new Parser().returnContentNoFilterJSON(result);
		seznamArtiklovGlobal = null;
		seznamArtiklovGlobal = new ArrayList<String>();
		seznamArtiklovGlobal.clear();
		articleDataGlobal = new ArrayList<ArrayList<String>>();
		articleFieldsGlobal = new ArrayList<String>();
		articleFieldsGlobal.clear();
		
		if (seznamArtiklovGlobal == null)
		{
			seznamArtiklovGlobal = new ArrayList<String>();
			articleFieldsGlobal = new ArrayList<String>();
		}
		if (articleDataGlobal == null)
		{
			articleDataGlobal = new ArrayList<ArrayList<String>>();
		}	
		String codeColumn = "arti_sifr";
		String nameColumn = "arti_nazi";
		String priceColumn = izbranaCena_mpc;
		String categoryColumn = "arti_kategorija";

		for (int i = 0; i < articleData.size(); i++)
		{
			articleDataGlobal.add(articleData.get(i));
		}
		
		numArticles = articleDataGlobal.size();
		for (int i = 0; i < numArticles; i++)
		{
			String artikel = "";
			// indexOf returns -1 when a column name is not among the fields, and get(-1) throws.
			// With izbranaCena_mpc still "" the whole load can fail, and callers wrap loadProducts
			// in try blocks that swallow the exception.
			artikel = artikel + articleDataGlobal.get(i).get(articleFields.indexOf(codeColumn)) + " | ";
			artikel = artikel + articleDataGlobal.get(i).get(articleFields.indexOf(nameColumn)) + " | ";
			artikel = artikel + articleDataGlobal.get(i).get(articleFields.indexOf("arti_ean")) + "";
			// The label format is "code | name | ean, price", e.g. "A1 | Kava | 123, 1.50".
			// seznamArtiklov.indexOf compares the field text against these exact strings.
			artikel = artikel + ", " + articleDataGlobal.get(i).get(articleFields.indexOf(priceColumn)) + "";
			seznamArtiklov.add(artikel);
			// seznamArtiklovGostinci and seznamArtiklovGostinciKategorije stay index-aligned with
			// articleDataGlobal.
			seznamArtiklovGostinci.add(articleDataGlobal.get(i).get(articleFields.indexOf(nameColumn)));
			seznamArtiklovGostinciKategorije.add(articleDataGlobal.get(i).get(articleFields.indexOf(categoryColumn)));
			seznamArtiklovGlobal.add(artikel);
		}

		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, seznamArtiklov2);

	    ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

	    autoTW.setAdapter(adapter1);
	    autoTW.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
        // The dropdown opens below the quantity field at full width.
        autoTW.setDropDownAnchor(POS_display.getId());
	    
	    autoTW.setOnClickListener(new View.OnClickListener() 
        {
        	// Tapping the search field clears it and resets trenID to 0, the first article.
        	public void onClick(View v)
        	{
        		if (!isTablet(CopyOfSoltetorOffline.this))
        		{
        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        		}
        		
        		autoTW.setText("");
				trenID = 0;
        		autoTW.requestFocus();
        	}
        });
        
        autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
            	// trenID is -1 unless the whole text equals a label exactly.
            	trenID = seznamArtiklov.indexOf(autoTW.getText().toString());
            	AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
            	POS_display.setBackgroundResource(R.layout.okvir);
            	return true;
            }
        });
        
        autoTW.addTextChangedListener(new TextWatcher()
        {
	    	// Every edit detaches the adapter, so suggestions stay cleared until loadProducts sets
	    	// a new one.
	    	public void onTextChanged(CharSequence s, int start, int before, int count)
	    	{
	    		autoTW.requestFocusFromTouch();
	    		autoTW.setAdapter(null);
	    	}
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    	{	
	    		autoTW.requestFocus();
	    	}
	    	
	    	@SuppressLint("NewApi")
	    	public void afterTextChanged(Editable s)
	    	{
				autoTW.requestFocus();
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				autoTW.requestFocusFromTouch();
	    	}
	    });

	    autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, final long arg3)
	        {
	        	// The picked label is already in the field, so its position in seznamArtiklov
	        	// gives the article index.
	        	trenID = seznamArtiklov.indexOf(autoTW.getText().toString());
		    	if (isTablet(CopyOfSoltetorOffline.this))
	    		{
		    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
	    		}
		    	
		    	final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
    			POS_display.setBackgroundResource(R.layout.okvir);
	            
		    	try
		    	{
			    	// An empty field adds nothing. The exception from a bad index only refocuses
			    	// the field.
			    	if (autoTW.getText().toString().length() > 0)
					{
				    	addProduct(trenID);
    	      			if (jeZvok)
    	      			{
							MediaPlayer mediaPlayer = MediaPlayer.create(CopyOfSoltetorOffline.this, R.raw.beep_a);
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
		    	}
		    	catch (Exception e)
		    	{
					autoTW.requestFocus();
		    	}
				autoTW.requestFocus();
	        }
	    });
	    
		final AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);
		kol.setOnClickListener(new View.OnClickListener() 
		{	
			// Tapping the quantity field clears it so a new amount can be typed.
			public void onClick(View v)
			{	
				kol.setText("");
				if (!isTablet(CopyOfSoltetorOffline.this))
        		{
        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        		}
				
	            {
        			AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
        			POS_display.setBackgroundResource(R.layout.okvir);
	            }					
			}
		});
	}

    /**
     * Loads buttons, then adds the article at index 0. Any failure, such as no articles loaded, is
     * ignored.
     */
    public void load()
	{
		loadButtons();
		try
		{
			addProduct(0);
		}
		catch (Exception e)
		{
		}
	}
}
