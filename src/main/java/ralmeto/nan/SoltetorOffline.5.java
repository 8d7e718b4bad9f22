package ralmeto.nan;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener
{
	private SharedPreferences app_preferences;
	private ArrayList<String> seznamPartnerjev;
	
	private ArrayList<Button> seznamGumbov;
	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	private ArrayList<String> partnerFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	
	private int numPartners = 0;
	
	private String Str_user = "";
	private String Str_pass = "";
	
	private TabHost tabHost;
	
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	ArrayList<String> kategorije = new ArrayList<String>();
	
	private boolean pogledZaGostince = false;
	private String tren_Kategorija = "";
	
	private void loadKategorijeOffline()
	{
		new Asyncer()
		{
			@Override
			public void onPostExecute(String result)
			{
				if (!result.contains("error."))
				{
					SharedPreferences.Editor edit = app_preferences.edit();
					edit.putString("seznamKategorij", result);
					edit.commit();
					ArrayList<ArrayList<String>> kat = new Parser().returnContentNoFilterJSON(result);
					kategorije = new ArrayList<String>();
					ArrayList<String> vrsticaKategorij = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
					
					if (pogledZaGostince)
					{
						tabHost.setVisibility(View.VISIBLE);
					} else
					{
						tabHost.setVisibility(View.GONE);
					}
					tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli))
						    .setIndicator(getResources().getString(R.string.VsiArtikli))
						    .setContent(new TabHost.TabContentFactory()
						    {

								@Override
								public View createTabContent(String arg0) {
									tren_Kategorija = getResources().getString(R.string.VsiArtikli);
									return new TextView(SoltetorOffline.this);
								}
								
								
						    }
						       ));
					for (int i = 0; i < kat.size(); i++)
					{
						kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
						try {
						tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
							    .setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
							    .setContent(new TabHost.TabContentFactory()
							    {

									@Override
									public View createTabContent(String arg0) {
										tren_Kategorija = arg0.toString();
										return new TextView(SoltetorOffline.this);
									}
									
									
							    }
							       ));
						} catch (Exception e)
						{
							Toast.makeText(SoltetorOffline.this, e.toString(), Toast.LENGTH_LONG).show();
						}
						
						
					} 
					 tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
					 { 

						@Override
						public void onTabChanged(String tabId) {
							tren_Kategorija = tabId.toString();
							loadProductsGostinci();
						} 
					 }); 
							
				} else
				{
					Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				}
			}
			
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Str_user + "&Password=" + Str_pass + "&db_name=db&table=kategorije&min=0&max=" + Integer.MAX_VALUE);
	}
	private void loadPlacilnaSredstvaOffline()
	{
		new Asyncer()
		{
			@Override
			public void onPostExecute(String result)
			{
				if (result.contains("error."))
				{
					
					Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				} else
				{
					SharedPreferences.Editor edit = app_preferences.edit();
					edit.putString("placilnaSredstva", result);
					edit.commit();
					
					ArrayList<ArrayList<String>> placSred = new Parser().returnContentNoFilterJSON(result);
					placilnaSredstva = new ArrayList<String>();
					ArrayList<String> vrsticaPartnerja = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
					for (int i = 0; i < placSred.size(); i++)
					{
						placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));
					} 
				}
			}
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Str_user + "&Password=" + Str_pass + "&db_name=db&table=placilna_sredstva&min=0&max=" + Integer.MAX_VALUE);
	}
	private void loadPlacilnaSredstva()
	{
		String result = app_preferences.getString("placilnaSredstva", "");
		ArrayList<ArrayList<String>> placSred = new Parser().returnContentNoFilterJSON(result);
		placilnaSredstva = new ArrayList<String>();
		ArrayList<String> vrsticaPartnerja = new ArrayList<String>();
		ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
		for (int i = 0; i < placSred.size(); i++)
		{
			placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));
		}
	}
	private void loadButtons()
	{
		seznamGumbov = new ArrayList<Button>();
		Button tipkovnica_0;
		Button tipkovnica_1;
		Button tipkovnica_2;
		Button tipkovnica_3;
		Button tipkovnica_4;
		Button tipkovnica_5;
		Button tipkovnica_6;
		Button tipkovnica_7;
		Button tipkovnica_8;
		Button tipkovnica_9;
		Button tipkovnica_del;
		Button tipkovnica_deljeno;
		Button tipkovnica_krat;
		Button tipkovnica_minus;
		Button tipkovnica_ok;
		Button tipkovnica_pika;
		Button tipkovnica_plus;
		Button tipkovnica_procent;
		Button tipkovnica_vejica;
		Button tipkovnica_c;
		Button tipkovnica_back;
		tipkovnica_0 = (Button) findViewById(R.id.tipkovnica_0); 
		tipkovnica_1 = (Button) findViewById(R.id.tipkovnica_1); 
		tipkovnica_2 = (Button) findViewById(R.id.tipkovnica_2); 
		tipkovnica_3 = (Button) findViewById(R.id.tipkovnica_3); 
		tipkovnica_4 = (Button) findViewById(R.id.tipkovnica_4); 
		tipkovnica_5 = (Button) findViewById(R.id.tipkovnica_5); 
		tipkovnica_6 = (Button) findViewById(R.id.tipkovnica_6); 
		tipkovnica_7 = (Button) findViewById(R.id.tipkovnica_7); 
		tipkovnica_8 = (Button) findViewById(R.id.tipkovnica_8); 
		tipkovnica_9 = (Button) findViewById(R.id.tipkovnica_9); 
		tipkovnica_del = (Button) findViewById(R.id.tipkovnica_del); 
		tipkovnica_deljeno = (Button) findViewById(R.id.tipkovnica_deljeno); 
		tipkovnica_krat = (Button) findViewById(R.id.tipkovnica_krat); 
		tipkovnica_minus = (Button) findViewById(R.id.tipkovnica_minus); 
		tipkovnica_ok = (Button) findViewById(R.id.tipkovnica_ok); 
		tipkovnica_pika = (Button) findViewById(R.id.tipkovnica_pika); 
		tipkovnica_plus = (Button) findViewById(R.id.tipkovnica_plus); 
		tipkovnica_procent = (Button) findViewById(R.id.tipkovnica_procent); 
		tipkovnica_vejica = (Button) findViewById(R.id.tipkovnica_vejica); 
		tipkovnica_c = (Button) findViewById(R.id.tipkovnica_c); 
		tipkovnica_back = (Button) findViewById(R.id.tipkovnica_back);
		
		
		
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
		
		Button print = (Button) findViewById(R.id.print);
		print.setEnabled(false);
		print.setBackgroundResource(R.layout.background_header_light);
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
	private void loadButtonsDialog(View layout)
	{
		EditText et_delni = (EditText) layout.findViewById(R.id.et_delni);
		EditText et_prejetagotovina = (EditText) layout.findViewById(R.id.et_prejetagotovina);
		et_delni.addTextChangedListener( new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			
		});
		et_prejetagotovina.addTextChangedListener( new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			
		});
		try{
			EditText et_delni2 = (EditText) findViewById(R.id.et_delni);
			EditText et_prejetagotovina2 = (EditText) findViewById(R.id.et_prejetagotovina);
			
			et_delni2.addTextChangedListener( new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}

				
			});
			et_prejetagotovina2.addTextChangedListener( new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}

				
			});
		} catch (Exception e)
		{
			
		}
		Button tipkovnica_0;
		Button tipkovnica_1;
		Button tipkovnica_2;
		Button tipkovnica_3;
		Button tipkovnica_4;
		Button tipkovnica_5;
		Button tipkovnica_6;
		Button tipkovnica_7;
		Button tipkovnica_8;
		Button tipkovnica_9;
		Button tipkovnica_vejica;
		Button tipkovnica_c;
		tipkovnica_0 = (Button) layout.findViewById(R.id.tipkovnica_0); 
		tipkovnica_1 = (Button) layout.findViewById(R.id.tipkovnica_1); 
		tipkovnica_2 = (Button) layout.findViewById(R.id.tipkovnica_2); 
		tipkovnica_3 = (Button) layout.findViewById(R.id.tipkovnica_3); 
		tipkovnica_4 = (Button) layout.findViewById(R.id.tipkovnica_4); 
		tipkovnica_5 = (Button) layout.findViewById(R.id.tipkovnica_5); 
		tipkovnica_6 = (Button) layout.findViewById(R.id.tipkovnica_6); 
		tipkovnica_7 = (Button) layout.findViewById(R.id.tipkovnica_7); 
		tipkovnica_8 = (Button) layout.findViewById(R.id.tipkovnica_8); 
		tipkovnica_9 = (Button) layout.findViewById(R.id.tipkovnica_9); 
		tipkovnica_vejica = (Button) layout.findViewById(R.id.tipkovnica_vejica);
		tipkovnica_c = (Button) layout.findViewById(R.id.tipkovnica_c); 
		
		// Dialog keypad: types into whichever of the two fields has focus, "C" clears it
		View.OnClickListener listner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				String buttonText = b.getText().toString();
				if (buttonText.contains("C"))
				{
					if (et_delni.isFocused())et_delni.setText("");
					else if (et_prejetagotovina.isFocused()) et_prejetagotovina.setText("");
					
				} else
				{
					if (et_delni.isFocused()) et_delni.append(buttonText);
					else if (et_prejetagotovina.isFocused())et_prejetagotovina.append(buttonText);
				}
			}
			
		};
		
		tipkovnica_0.setOnClickListener(listner); 
		tipkovnica_1.setOnClickListener(listner); 
		tipkovnica_2.setOnClickListener(listner); 
		tipkovnica_3.setOnClickListener(listner); 
		tipkovnica_4.setOnClickListener(listner); 
		tipkovnica_5.setOnClickListener(listner); 
		tipkovnica_6.setOnClickListener(listner); 
		tipkovnica_7.setOnClickListener(listner); 
		tipkovnica_8.setOnClickListener(listner); 
		tipkovnica_9.setOnClickListener(listner); 
		tipkovnica_vejica.setOnClickListener(listner); 
		tipkovnica_c.setOnClickListener(listner); 
		
	}
	private void loadPartners()
	{
		seznamPartnerjev = new ArrayList<String>();
		String st1_ = "";
		String st2_ = "";
		String st3_ = "";
		String st4_ = "";
		String st5_ = "";
		String st6_ = "";
		String st7_ = "";
		String st8_ = "";
		st1_ = "part_ptts";
		st2_ = "part_nazi_1";
		st3_ = "part_nasl";
		st4_ = "part_idddv";
		st5_ = "part_ptti";
		st6_ = "part_sifr";
		st7_ = "part_ddvz";
		st8_ = "part_nazi_2";
		
		DataContainer container = new DataContainer(this);
		String result = container.getString("partnerji");
		partnerCaptions = new Parser().returnCaptionsJSON(result);
		partnerFields = new Parser().returnFieldsJSON(result);
		partnerData = new Parser().returnContentNoFilterJSON(result);
		
		numPartners = partnerData.size();
		String naslovPartnerja = "";
		String naziPartnerja = "";
		for (int i = 0; i < numPartners; i++)
		{
			String partner = "";
			String naziv2 = partnerData.get(i).get(partnerFields.indexOf(st8_));
			if ("null".equals(naziv2) || "".equals(naziv2) || " ".equals(naziv2) || naziv2 == null || naziv2.length() <= 1)
			{
				naziv2 = "/";
			} else
			{
				naziv2 = naziv2.trim();
			}
			
			naziPartnerja = partnerData.get(i).get(partnerFields.indexOf(st2_));
			partner += naziPartnerja;
			partner += "<br />" + naziv2;
			naslovPartnerja = partnerData.get(i).get(partnerFields.indexOf(st3_));
			partner += "<br />"  + naslovPartnerja;
			partner += "<br />" + partnerData.get(i).get(partnerFields.indexOf(st1_));
			partner += " " + partnerData.get(i).get(partnerFields.indexOf(st5_));
			partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + partnerData.get(i).get(partnerFields.indexOf(st4_));
			partner += "<br />" + getResources().getString(R.string.itemID) + " " + partnerData.get(i).get(partnerFields.indexOf(st6_));
			partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + partnerData.get(i).get(partnerFields.indexOf(st7_));
			seznamPartnerjev.add(Html.fromHtml(partner.replace("<br />", " | ")).toString());
		}
		
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		autoTW.setHint(getString(R.string.autoCompleteHintPodjetje));
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				seznamPartnerjev);
		autoTW.setAdapter(adapter1);
		if (isTablet(SoltetorOffline.this))
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
		}
		autoTW.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {  
	            autoTW.setAdapter(null);
	        }

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
		});
		autoTW.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				autoTW.setText("");
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoTW.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY); 
				
			}
			
		});
		autoTW.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View arg0, boolean arg1) 
			{
				if (!arg1 && isTablet(SoltetorOffline.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
			}
			
		});
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				autoTW.setText(Html.fromHtml(seznamPartnerjev.get(actionId).replace(" | ", "<br />")));
				if (isTablet(SoltetorOffline.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
				
				return true;
			}
			
		});
		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	autoTW.setText(Html.fromHtml(adapter1.getItem(position).replace(" | ", "<br />")));
	        	autoTW.setAdapter(null);
	        	
	        	if (isTablet(SoltetorOffline.this))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
	        }
	    });
	}
	@SuppressLint("NewApi")
	public static void disableSoftInputFromAppearing(EditText editText) {
	    if (Build.VERSION.SDK_INT >= 11) {
	        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
	        editText.setTextIsSelectable(true);
	    } else {
	        editText.setRawInputType(InputType.TYPE_NULL);
	        editText.setFocusable(true);
	    }
	}
}
