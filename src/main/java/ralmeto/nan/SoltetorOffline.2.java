package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Locale;

/**
 * Offline variant of the cash register screen. The action bar subtitle says OFFLINE, and the
 * start-up dialog can switch to Soltetor_2 instead. The activity is its own click, sensor and
 * action bar tab listener.
 */
public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {
	private SensorManager sensorMan;// Za shakanje
	private Sensor accelerometer;// Za shakanje
	private float mAccel;// Za shakanje
	private float mAccelCurrent;// Za shakanje
	private float mAccelLast;// Za shakanje
	private String izbranaCena_mpc = "", izbranaCena_pcena = "", zadnjiRacun = "";
	private boolean enter = false, keyboardVisible = true;
	private TabHost tabHost;
	EditText et_skupaj;
	private int nacinVnosa=0;
	EditText et_popust;// ... in popust
	EditText et_prejeto;// EditText za vnos podatka o prejetih sredstvih plačila
	EditText et_vracilo;
	private double skupaj=0.0,popust=0.0,prejeto=0.0,vracilo=0;
	private String Str_user="",Str_pass="",pe_;
	private SharedPreferences app_preferences;
	boolean jeZvok=true;
	private boolean zeDodan=false;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// Tole je za full-screen
		//////////////////////////////////// Koda za shake face////////////////////////////////////
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Both readings start at earth gravity and mAccel at zero, so a device at rest does not
		// register a shake on its first sensor event.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		installListener();		
		  ///////////////////////////////////////////////////////////
		  //V teu kodici obdelujem vzpodni problem za lokalizacijo
		  ///////////////////////////////////////////////////////////
		  try
		  {
			  Locale locale = new Locale("sl_SI");
	          Locale.setDefault(locale);
	          Configuration config = new Configuration();
	          config.locale = locale;
	          getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		  }
		  catch (Exception e)
		  {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.errOblikaStevil),Toast.LENGTH_SHORT).show();
		  }
		////////////////////////////////////Tema///////////////////////////////////////////
		try
		{
			int mThemeId=new DataContainer(this).getInt("mThemeId");//Tako dobimo barvo teme
			new DataContainer(this).saveInt("mThemeId", mThemeId);
			setTheme(mThemeId);
		}
		catch (Exception e)
		{
			new DataContainer(this).saveInt("mThemeId", R.style.AppTheme_Light);
        	setTheme(R.style.AppTheme_Light);
             // recreate() restarts the activity, so the light theme just saved is read back at the
             // top of onCreate and applied before setContentView. This instance still runs the
             // rest of onCreate.
             recreate();
		}
		// Both branches load the same layout. Only non-tablets are locked to portrait.
		if (isTablet(this)) 
		{
			setContentView(R.layout.soltetor);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}		
		else
		{
			setContentView(R.layout.soltetor);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		HorizontalScrollView seznamKategorij = (HorizontalScrollView) findViewById(R.id.seznamKategorij);
		seznamKategorij.setVisibility(View.GONE);
		try 
		{
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			// TabHost.setup needs a LocalActivityManager for tabs that host activities.
			// dispatchCreate hands it the saved state. Any failure here is ignored and the tabs
			// stay unset.
			LocalActivityManager localActivityManager = new LocalActivityManager(this, false);
			localActivityManager.dispatchCreate(savedInstanceState);
			tabHost.setup(localActivityManager);
		} 
		catch (Exception e) 
		{
		}
		///////////VKLJUCI/IZKLJUCI SCREEN LOCK/////////
		app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		// Keeps the screen on only when sett_zaslon is set in the preferences.
		if (app_preferences.getBoolean("sett_zaslon", false)) 
		{
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		/////////////////////////DETEKCIJA KAKŠNE VELIKOSTI JE TIPKOVNICA,ČE SO GUMBI VIDNI DETEKTIRAM////
		final LinearLayout root = (LinearLayout) findViewById(R.id.soltetor_background0);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
		    @Override
		    public void onGlobalLayout() 
		    {
		        // Treats the keyboard as shown when the root layout is more than a third shorter
		        // than the window. Example: window 1800 px, root 1100 px, difference 700 > 600, so
		        // keyboardVisible is true.
		        int heightDiff = root.getRootView().getHeight() - root.getHeight();
		        if (heightDiff > root.getRootView().getHeight() / 3) 
		        {
		        	keyboardVisible=true;
		        }
		        else
		        {
		        	keyboardVisible=false;
		        }
		     }
		});
		////////////////////////////////
		app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		// Without saved credentials both fields hold "0", and that "0" is what gets sent in the
		// greeting payload below.
		Str_user=app_preferences.getString("username", "0");Str_pass=app_preferences.getString("password", "0");
		zadnjiRacun=app_preferences.getString("zadnjiRacun", "");
		System.out.println("OFFLINE DEBUGIRANJE: 1 - "+zadnjiRacun);		
		try 
		{
			// Sync runs once at start-up. A failure only shows a toast, and the dialog below still
			// offers another try.
			sinhronizirajRacune();
		} 
		catch (Exception e) 
		{
			Toast.makeText(this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
		}
		prikaziDialogUserSwitch();
		try
		{
			// The receipt number is split at the first "-". The leading part goes through
			// Integer.valueOf to drop its leading zeros, so "0042-7" becomes "42-7" before
			// prefixZeros pads it to width 8. An empty value or one with no "-" makes substring(0,
			// -1) throw, and a non-numeric prefix throws NumberFormatException. Either way the
			// catch branch below shows the shorter dialog with the raw value.
			zadnjiRacun=prefixZeros(String.valueOf(Integer.valueOf(zadnjiRacun.substring(0,zadnjiRacun.indexOf("-"))))+zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8);
			System.out.println("OFFLINE DEBUGIRANJE: 2 - "+zadnjiRacun);	
			final AlertDialog.Builder	builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.opozorilo));	
			builder1.setMessage(Html.fromHtml("<b><font color=\"red\">Podatki še niso pripravljeni za OFFLINE način, prosimo sinhronizirajte podatke zdaj!</font><br /><br />Za sinhronizacijo potrebujete povezavo s spletom.</b><br /><br />Zadnja številka računa je <b>"+zadnjiRacun+"</b><br /><br />" +
					"<font color=\"red\"><b>POZOR! OFFLINE način uporabljate na lastno odgovornost!<br />Če je le možno uporabite ONLINE način!</b></font>"));
			// Not cancelable, so the back key cannot close the warning. In the catch branch below,
			// "Sinhroniziraj zdaj" is the only way out.
			builder1.setCancelable(false);
			builder1.setPositiveButton("Sinhroniziraj zdaj",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					try 
					{
						sinhronizirajRacune();
					} 
					catch (Exception e) 
					{
						// Pressing a dialog button closes the dialog. When sync fails, the same
						// builder shows it again, so the user still has to sync or switch to
						// online mode.
						AlertDialog alert = builder1.create();// showing the dialog
						alert.show();
						Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder1.setNegativeButton("Preklopi na ONLINE blagajno", new DialogInterface.OnClickListener()
        	{
        		@Override
        		public void onClick(DialogInterface dialog, int id) 
        		{
        			// Starts the online register and finishes this one, so the back key does not
        			// return to offline mode.
        			Intent intentBlag = new Intent(SoltetorOffline.this,Soltetor_2.class);
            		startActivity(intentBlag);
            		finish();
        		}
        	});
			AlertDialog alert = builder1.create();// showing the dialog
			alert.show();	
		}
		catch (Exception e) 
		{
			AlertDialog.Builder	builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getResources().getString(R.string.opozorilo));	
			builder1.setMessage(Html.fromHtml("<b><font color=\"red\">Podatki še niso pripravljeni za OFFLINE način, prosimo sinhronizirajte podatke zdaj!</font> Za sinhronizacijo potrebujete povezavo s spletom.</b><br /><br />Zadnja številka računa je <b>"+zadnjiRacun+"</b>"));
			builder1.setCancelable(false);
			builder1.setPositiveButton("Sinhroniziraj zdaj",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					try 
					{
						sinhronizirajRacune();
					} 
					catch (Exception e) 
					{
						Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			AlertDialog alert = builder1.create();// showing the dialog
			alert.show();
		}
		// Nothing is written until the commit further down. That commit saves zadnjiRacun together
		// with zapisVBazo.
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("zadnjiRacun",zadnjiRacun);
		System.out.println("OFFLINE DEBUGIRANJE: 3 - "+zadnjiRacun);	
			jeZvok=app_preferences.getBoolean("jeZvok", true);
			nacinVnosa=app_preferences.getInt("nacinVnosa",1);
			// Stores "napaka" in zapisVBazo every time the screen is created.
			editor.putString("zapisVBazo","napaka");editor.commit();
		izbranaCena_pcena = app_preferences.getString("izbranaCena_pcena","arti_pce1");
		izbranaCena_mpc = app_preferences.getString("izbranaCena_mpc","arti_mpc1");	
		pe_=app_preferences.getString("pe", "00");
		String naziv=app_preferences.getString("selComp", "");
		String tmpnaziv=naziv.substring(naziv.indexOf("|")+1).trim();
		String pe=tmpnaziv.substring(0,tmpnaziv.indexOf("|")+1).trim().replace("|", "").trim();
		getActionBar().setTitle(Html.fromHtml("<font color=#0B4E61>" + getResources().getString(R.string.soltetorPOS)));
		getActionBar().setSubtitle(Html.fromHtml("<font color=#0B4E61>OFFLINE</font>"));getActionBar().setBackgroundDrawable(getResources().getDrawable(R.layout.background_header_light_brezroba));
		int mThemeId=new DataContainer(this).getInt("mThemeId");
		Resources resources = Resources.getSystem();//Dobimo objekt sistemskih virov
		int actionBarTitleId = resources.getIdentifier("action_bar_title", "id", "android");
		int action_bar_subtitleId = resources.getIdentifier("action_bar_subtitle", "id", "android");
		TextView actionBarTitle=(TextView) findViewById(actionBarTitleId);
		TextView actionBarSubtitle=(TextView) findViewById(action_bar_subtitleId);
		LinearLayout background0 = (LinearLayout) findViewById(R.id.soltetor_background0);
		LinearLayout background1 = (LinearLayout) findViewById(R.id.soltetor_background1);
		LinearLayout background2 = (LinearLayout) findViewById(R.id.soltetor_background2);
		LinearLayout background3 = (LinearLayout) findViewById(R.id.soltetor_background3);
		// The payload fields are separated by ";" and the user name is sent upper-cased.
		String payload=" ;Danes z Vami:;"+Str_user.toUpperCase()+";;"+getResources().getString(R.string.URLnanosoft)+";";
		ArduinoConn ming = new ArduinoConn();
		ming.send(SoltetorOffline.this, payload);	
		et_skupaj=(EditText) findViewById(R.id.et_skupaj);et_popust=(EditText) findViewById(R.id.et_popust);
		if(new DataContainer(this).getInt("mThemeId")==R.style.AppTheme_Dark)
		{
			setTheme(mThemeId);
			super.setTheme(mThemeId);
			EditText et_poslovniPartnerSearch= (EditText)findViewById(R.id.poslovniPartnerSearch);
			ImageView searchPPIcon=(ImageView)findViewById(R.id.imv_searchPP);
			EditText POS_display = (EditText) findViewById(R.id.POS_display);
			EditText POS_displayArtikel = (EditText) findViewById(R.id.POS_displayArtikel);
			ImageView imv_scan=(ImageView)findViewById(R.id.imv_scan);
			et_skupaj.setBackgroundResource(R.layout.okvir_siv);et_popust.setBackgroundResource(R.layout.okvir_siv);
			et_skupaj.setTextColor(Color.WHITE);et_popust.setTextColor(Color.WHITE);
			et_skupaj.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vsota_sv_modra), null, null, null);
			et_popust.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.popust_sv_modra), null, null, null);
			et_poslovniPartnerSearch.setBackgroundResource(R.layout.okvir_siv);
			POS_display.setBackgroundResource(R.layout.okvir_siv);POS_displayArtikel.setBackgroundResource(R.layout.okvir_siv);imv_scan.setBackgroundResource(R.layout.okvir_siv);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
			/////////////////////////////////////////////////////////////////////////////////////////////////////
			et_poslovniPartnerSearch.setTextColor(Color.WHITE);
			et_poslovniPartnerSearch.setHintTextColor(Color.WHITE);
			POS_display.setTextColor(Color.WHITE);
			POS_display.setHintTextColor(Color.WHITE);
			POS_displayArtikel.setTextColor(Color.WHITE);
			POS_displayArtikel.setHintTextColor(Color.WHITE);
		}
		else
		{
			setTheme(mThemeId);
			super.setTheme(mThemeId);
			EditText et_poslovniPartnerSearch= (EditText)findViewById(R.id.poslovniPartnerSearch);
			ImageView searchPPIcon=(ImageView)findViewById(R.id.imv_searchPP);
			EditText POS_display = (EditText) findViewById(R.id.POS_display);
			EditText POS_displayArtikel = (EditText) findViewById(R.id.POS_displayArtikel);
			ImageView imv_scan=(ImageView)findViewById(R.id.imv_scan);
			et_skupaj.setBackgroundResource(R.layout.okvir);et_popust.setBackgroundResource(R.layout.okvir);
			et_skupaj.setTextColor(Color.parseColor("#1F8CAA"));et_popust.setTextColor(Color.parseColor("#1F8CAA"));
			et_skupaj.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vsota), null, null, null);
			et_popust.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.popust), null, null, null);
			et_poslovniPartnerSearch.setBackgroundResource(R.layout.okvir);
			POS_display.setBackgroundResource(R.layout.okvir);POS_displayArtikel.setBackgroundResource(R.layout.okvir);imv_scan.setBackgroundResource(R.layout.okvir);
			et_poslovniPartnerSearch.setTextColor(Color.parseColor("#0099FF"));
			et_poslovniPartnerSearch.setHintTextColor(Color.parseColor("#808080"));
			POS_display.setTextColor(Color.parseColor("#0099FF"));
			POS_display.setHintTextColor(Color.parseColor("#808080"));
			POS_displayArtikel.setTextColor(Color.parseColor("#0099FF"));
			POS_displayArtikel.setHintTextColor(Color.parseColor("#808080"));
		}
		// Keeps the soft keyboard hidden when the window opens, because input comes from the
		// on-screen buttons and the scanner.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The loaders run after theming, so the lists and buttons they fill already have the
		// themed views.
		load();loadProducts();loadPlacilnaSredstva();loadPartners();loadKategorijeOff();loadButtonsRight();
		// The fields are looked up again after the loaders, and these references are the ones the
		// listeners below use.
		et_skupaj=(EditText) findViewById(R.id.et_skupaj);et_popust=(EditText) findViewById(R.id.et_popust);
		et_prejeto=(EditText) findViewById(R.id.et_prejeto);
		et_vracilo=(EditText) findViewById(R.id.et_vracilo);
		// Tapping the received-amount field clears it so a new amount can be entered.
		et_prejeto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_prejeto.setText("");
			}
		});
		et_prejeto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            Double iznosZaPlacilo=0.0;
	        	try
            	{	
            		iznosZaPlacilo=(double) 0;// NUJNO ji daj neko vrjednost
            		// Spaces and "€" are removed and a comma becomes a dot, so "12,50 €" parses as
            		// 12.5. If either field fails to parse, the catch leaves et_vracilo as it was.
            		iznosZaPlacilo=Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
            		Double prejeto=iznosZaPlacilo;Double skupaj=Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
            		// The shown value is skupaj minus prejeto. Skupaj 10.00 and prejeto 12.50
            		// display as -2.50 €, the sign flipped from vracilo.
            		Double vracilo =  prejeto-skupaj;
            		// Writing et_prejeto here also fires its TextWatcher. That re-parses fine,
            		// because spaces and "€" are stripped before parsing.
            		et_vracilo.setText(String.format("%.2f",(vracilo*-1.0))+" €");et_prejeto.setText(String.format("%.2f", iznosZaPlacilo)+" €");
                	if(isTablet(SoltetorOffline.this))
    				{
                		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        				imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(),0);
    				}
            	}
            	catch(Exception e){}
	            // Returns true even when parsing failed, so the editor action is always consumed.
	            return true;
	        }
	    });
		et_prejeto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after){}
			@Override
			public void afterTextChanged(Editable s) 
			{
				Double iznosZaPlacilo=0.0;
				try
		    	{	
		    		iznosZaPlacilo=(double) 0;// NUJNO ji daj neko vrjednost
		    		iznosZaPlacilo=Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
		    		Double prejeto=iznosZaPlacilo;Double skupaj=Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
		    		Double vracilo =  prejeto-skupaj;
		    		et_vracilo.setText(String.format("%.2f",(vracilo*-1.0))+" €");
		    	}
		    	catch(Exception e){}
			}
		});
		et_popust.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_popust.setText("");
			}
		});
		// Gaining focus also clears the discount field, whether it came from a tap or the
		// keyboard.
		et_popust.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
		     @Override
		     public void onFocusChange(View v, boolean hasFocus)
		     {
		         if(v.hasFocus())
		        	 et_popust.setText("");
		    }
		});
		final AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		POS_displayArtikel.setCursorVisible(false);
		// These fields take input without the virtual keyboard appearing.
		disableSoftInputFromAppearing(display);// Ti dve vrstice preprecujejo da se pokaze virtualna tipkovnica
		disableSoftInputFromAppearing(POS_displayArtikel);
		disableSoftInputFromAppearing(et_prejeto);// EditText pri parcialnem pobiranju gotovine
		disableSoftInputFromAppearing(et_popust);// EditText popust na račun
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.clearFocus();
		POS_displayArtikel.requestFocusFromTouch();
		// Enter runs the article lookup with enter set only during that call and zeDodan reset to
		// false first. Any other key sets zeDodan to true and is passed on.
		POS_displayArtikel.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (KeyEvent.KEYCODE_ENTER == keyCode) 
				{
					enter = true;
					zeDodan = false;
					zaznavanjeSpremembeVhodaArtikli();
					enter = false;
					// Consumes Enter so the field itself does not handle it.
					return true; 
				} 
				else 
				{
					enter = false;
					zeDodan = true;
				}
				return false;
			}
		});
		display.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				display.setText("");
			}
		});ImageView imv_searchARTI=(ImageView) findViewById(R.id.imv_searchARTI);
		imv_searchARTI.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				zaznavanjeSpremembeVhodaArtikli();
			}
		});
		ImageView imv_searchPP=(ImageView) findViewById(R.id.imv_searchPP);
		imv_searchPP.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				zaznavanjeSpremembeVhodaPartnerji();
			}
		});
		final ImageView imv_scan=(ImageView) findViewById(R.id.imv_scan);
		imv_scan.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Toggles the input mode between 0 and 1, restyles the scan icon for the theme and
				// saves the mode so the next start restores it.
				if(nacinVnosa==0)
				{
					nacinVnosa=1;
					if(new DataContainer(SoltetorOffline.this).getInt("mThemeId")==R.style.AppTheme_Dark)
					{
						imv_scan.setBackgroundResource(R.layout.background_header_light);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
					}
					else{imv_scan.setBackgroundResource(R.layout.background_header_light);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));}
					tabHost = (TabHost) findViewById(android.R.id.tabhost);
					tabHost.clearFocus();
					POS_displayArtikel.requestFocusFromTouch();
					// In mode 1 focus moves to the article field so scanned input lands there.
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putInt("nacinVnosa",nacinVnosa);editor.commit();
				}
				else
				{
					nacinVnosa=0;
					if(new DataContainer(SoltetorOffline.this).getInt("mThemeId")==R.style.AppTheme_Dark)
					{
						imv_scan.setBackgroundResource(R.layout.okvir_siv);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_bela));
					}
					else{imv_scan.setBackgroundResource(R.layout.okvir);imv_scan.setImageDrawable(getResources().getDrawable(R.drawable.koda_modra));}
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putInt("nacinVnosa",nacinVnosa);editor.commit();
				}
			}
		});
		// After 600 ms the saved mode is read again, with 1 as the default. For mode 1 the field
		// is set to 0 first, so performClick on the toggle flips it back to 1. That applies mode
		// 1's background, icon and focus on POS_displayArtikel, which the earlier styling code
		// does not set.
		imv_scan.postDelayed(new Runnable()
		{
		    @Override
		    public void run()
		    {
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				nacinVnosa=app_preferences.getInt("nacinVnosa",1);
				if(nacinVnosa==1){nacinVnosa=0;imv_scan.performClick();}
		    }
		}, 600);
		// Runs last, after every listener is attached.
		novPOS();
	}
}
