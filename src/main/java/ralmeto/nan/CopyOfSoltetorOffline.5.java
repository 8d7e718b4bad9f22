package ralmeto.nan;

import Calnoza.AddPartner;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener{
	private String izbranaCena_mpc ="";
	private SharedPreferences app_preferences;
	private MediaPlayer mediaPlayer;
	private ArrayList<String> seznamArtiklovGlobal, seznamArtiklovGostinci, seznamPartnerjev;
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
	private int trenID = 0;
	private ArrayList<Integer> seznamArtiklovGostinciKategorije_idji;
	boolean jeZvok = true;
	private boolean pogledZaGostince = false;
	private String tren_Kategorija = "";
	private void loadProductsGostinci(){
		app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
		app_preferences.getString("selYear_full", "0").substring(2,4);
		String selPE_str = app_preferences.getString("pe", "00");
		String selWH_str = app_preferences.getString("selWH", "00");

		String podatkiArtiklovGostinci = app_preferences.getString("artikliGostincev", "");
		String podatkiArtiklov = app_preferences.getString("artikli", "");

		String URLdata = getResources().getString(R.string.URLgetData) 
				+ "?f=1"
				+ "&licenceID=" + app_preferences.getString("licence", "") 
				+ "&db_name=db"
				+ "&table=artikli"
				+ "&min=" + 0 
				+ "&max=" + Integer.MAX_VALUE 
				+ "&filter=arti_kategorija like " + Uri.encode("\'") + "Topli napitki" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Hladni napitki" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Piva" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Sadni sokovi" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Vina" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Žgane pijače" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Brezalkoholne pijače" + Uri.encode("\'") 
				+ " OR arti_kategorija like " + Uri.encode("\'") + "Sladice" + Uri.encode("\'") 
				+ " AND arti_pe = " + Uri.encode("\'") + selPE_str + Uri.encode("\'") 
				+ " and (arti_sklad = " + Uri.encode("\'") + selWH_str + Uri.encode("\'") + " OR arti_sklad is null)";
		if((podatkiArtiklovGostinci.length() == 0)){
			Toast.makeText(this, "Prenašam podatke o artiklih...", Toast.LENGTH_LONG).show();

			SharedPreferences.Editor posSharedPrefsEd = app_preferences.edit();
			posSharedPrefsEd.putString("artikliGostincev", podatkiArtiklov);
			posSharedPrefsEd.commit();
			
			String results = podatkiArtiklov;
			loadGostinciData(results);
		}else{
			String results = podatkiArtiklov;
			loadGostinciData(results);
		}
	}
	private void loadGostinciData(String result){
		LinearLayout soltetor_linDesno = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
		ArrayList<ArrayList<String>> seznamArtiklovGostinciTMP = new Parser().returnContentNoFilterJSON(result);
		articleDataGlobal = seznamArtiklovGostinciTMP;
		seznamArtiklovGostinci = new ArrayList<String>();

		this.articleFields = new Parser().returnFieldsJSON(result);
		for(int i=0; i<seznamArtiklovGostinciTMP.size(); i++){
			seznamArtiklovGostinci.add(seznamArtiklovGostinciTMP.get(i).get(articleFields.indexOf("arti_nazi")));
		}
		if ((seznamArtiklovGostinci != null) && (seznamArtiklovGostinci.size()!= 0)) {
			// we have some results

			ArrayList<Item> gridArray = new ArrayList<Item>();
			Bitmap icon  = BitmapFactory.decodeResource(getResources(), R.drawable.red_balloon);
			Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.blue_balloon);
			Bitmap icon2 = BitmapFactory.decodeResource(getResources(), R.drawable.green_balloon);
			seznamArtiklovGostinciKategorije_idji = new ArrayList<Integer>();
			for(int i=0; i<seznamArtiklovGostinci.size(); i++){
				if(pogledZaGostince && ((seznamArtiklovGostinciTMP.get(i).get(articleFields.indexOf("arti_kategorija"))).equalsIgnoreCase(tren_Kategorija) || 
						tren_Kategorija.contains(getResources().getString(R.string.VsiArtikli)))){
					Bitmap trenBitmap = vrniSliko(seznamArtiklovGostinci.get(i));
					try{
						seznamArtiklovGostinciKategorije_idji.add(i);
						gridArray.add(new Item(trenBitmap, seznamArtiklovGostinci.get(i)));
					}catch (Exception e) {
					}
				}
			}

			//Set GridView up
			TableLayout layout = (TableLayout) findViewById(R.id.soltetor_background2);    
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View artikli_gostinci = inflater.inflate(R.layout.artikli_gostinci, null);
			if(gridArray.size()==0){
				soltetor_linDesno.removeAllViews();
				TextView tv_niArtiklov = new TextView(this);
				tv_niArtiklov.setText(Html.fromHtml("<h1><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
				tv_niArtiklov.setGravity(Gravity.CENTER);
				soltetor_linDesno.addView(tv_niArtiklov);
			}else{
				soltetor_linDesno.removeAllViews();
				soltetor_linDesno.addView(artikli_gostinci);
				GridView gridView = (GridView) artikli_gostinci.findViewById(R.id.gridView1);
				//Create the Adapter
				CustomGridViewAdapter customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
				//Set the Adapter
				gridView.setAdapter(customGridAdapter);
				gridView.setBackgroundColor(Color.TRANSPARENT);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> gridView, View v, int position, long id) {
						try{
							trenID = seznamArtiklovGostinciKategorije_idji.get(position);
							addProduct(seznamArtiklovGostinciKategorije_idji.get(position));
							if(jeZvok){
								MediaPlayer mediaPlayer = MediaPlayer.create(CopyOfSoltetorOffline.this, R.raw.beep_a);
								mediaPlayer.start();
							}
							Button print = (Button)findViewById(R.id.print);
							print.setEnabled(true);
							print.setBackgroundResource(R.layout.background_header_light_green);
						}catch (Exception e) {
						}
					}
				});
			}
		}
		else{ // we have no article data
			soltetor_linDesno.removeAllViews();
			TextView tv_niArtiklov = new TextView(this);
			tv_niArtiklov.setText(Html.fromHtml("<h1><br /><b>" + getResources().getString(R.string.niArtiklovVkategoriji) + "</b></h1>"));
			tv_niArtiklov.setGravity(Gravity.CENTER);
			soltetor_linDesno.addView(tv_niArtiklov);
		}
	}
	private void loadAllProducts() {
		app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
		app_preferences.getString("selYear_full", "0").substring(2,4);
		String selPE_str = app_preferences.getString("pe", "00");
		String selWH_str = app_preferences.getString("selWH", "00");

		app_preferences.getString("artikliGostincev", "");

		String URLdata = getResources().getString(R.string.URLgetData) 
				+ "?f=1"
				+ "&licenceID=" + app_preferences.getString("licence", "") 
				+ "&db_name=db&table=artikli" 
				+ "&min=" + 0 
				+ "&max=" + Integer.MAX_VALUE
				+ "&filter=arti_pe = " + Uri.encode("\'") + selPE_str + Uri.encode("\'") 
				+ " and (arti_sklad = " + Uri.encode("\'") + selWH_str + Uri.encode("\'") + " OR arti_sklad is null)";

		Toast.makeText(CopyOfSoltetorOffline.this, "Prenašam podatke o artiklih za OFFLINE...", Toast.LENGTH_LONG).show();
		new  Asyncer(){
			@Override
			public void onPostExecute(String result) {
				if(result.contains("error."))
					Toast.makeText(CopyOfSoltetorOffline.this,getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				else if(result.equalsIgnoreCase("null"))
					Toast.makeText(CopyOfSoltetorOffline.this,getResources().getString(R.string.napaka), Toast.LENGTH_LONG).show();
				else{
					SharedPreferences.Editor posSharedPrefsEd = app_preferences.edit();
					posSharedPrefsEd.putString("artikli", result);
					posSharedPrefsEd.putString("artikliGostincev", result);
					posSharedPrefsEd.commit();
					loadProducts();
					Toast.makeText(CopyOfSoltetorOffline.this,"Vsi artikli so bili prenešeni.", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(URLdata.replace(" ", "%20"));
	}

	private void loadAllPartners() {
		AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		new  Asyncer(){
			@Override
			public void onPostExecute(String result) {
				if(result.contains("error.")){
					Toast.makeText(CopyOfSoltetorOffline.this,getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
					System.out.println("LINKOUT = " + result);
				}
				else if(result.equalsIgnoreCase("null")){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AddPartner addPartner = new AddPartner();
							addPartner.dodajPartnerja(CopyOfSoltetorOffline.this, false, "");
						}
					});
				}
				else{
					new DataContainer(CopyOfSoltetorOffline.this).saveString("partnerji", result);
					loadPartners();
				}
			}
		}.execute(getResources().getString(R.string.URLgetData) 
				+ "?f=1"
				+ "&licenceID=" + app_preferences.getString("licence", "") 
				+ "&db_name=db&table=partner"
				+ "&filter=" 
				+ "&min=" + 0 
				+ "&max=" + Integer.MAX_VALUE);
	}
	private Bitmap vrniSliko(String naziv) {
		return naziv.contains("LAŠKO") ? BitmapFactory.decodeResource(getResources(), R.drawable.lasko)  :
			naziv.contains("UNION") ? BitmapFactory.decodeResource(getResources(), R.drawable.union)  :
				naziv.contains("KAVA") ? BitmapFactory.decodeResource(getResources(), R.drawable.kava)  :
					naziv.contains("ČAJ") ? BitmapFactory.decodeResource(getResources(), R.drawable.caj)  :
						naziv.contains("CEDEVITA") ? BitmapFactory.decodeResource(getResources(), R.drawable.cedevita)  :
							naziv.contains("FRUCTAL") ? BitmapFactory.decodeResource(getResources(), R.drawable.fructal)  :
								naziv.contains("KAKAV") ? BitmapFactory.decodeResource(getResources(), R.drawable.kakav)  :
									naziv.contains("MALT") ? BitmapFactory.decodeResource(getResources(), R.drawable.malt)  :
										naziv.contains("SOK") ? BitmapFactory.decodeResource(getResources(), R.drawable.sok)  :
											naziv.contains("VINO") ? BitmapFactory.decodeResource(getResources(), R.drawable.vino)  :
												naziv.contains("RADLER") ? BitmapFactory.decodeResource(getResources(), R.drawable.radler)  :
													naziv.contains("SAHER") ? BitmapFactory.decodeResource(getResources(), R.drawable.tortica)  :
														naziv.contains("PIVO") ? BitmapFactory.decodeResource(getResources(), R.drawable.pivo)  :

															naziv.contains("BOROVNIČKE") ? BitmapFactory.decodeResource(getResources(), R.drawable.borovnicke)  :
																naziv.contains("COCA") ? BitmapFactory.decodeResource(getResources(), R.drawable.cocacola)  :
																	naziv.contains("COCTA") ? BitmapFactory.decodeResource(getResources(), R.drawable.cockta)  :
																		naziv.contains("FANTA") ? BitmapFactory.decodeResource(getResources(), R.drawable.fanta)  :
																			naziv.contains("SOLA") ? BitmapFactory.decodeResource(getResources(), R.drawable.ledenicajsola)  :
																				naziv.contains("ORANGINA") ? BitmapFactory.decodeResource(getResources(), R.drawable.orangina)  :
																					naziv.contains("PENINA") ? BitmapFactory.decodeResource(getResources(), R.drawable.penina)  :
																						naziv.contains("RADENSKA") ? BitmapFactory.decodeResource(getResources(), R.drawable.radenska)  :
																							naziv.contains("RUM") ? BitmapFactory.decodeResource(getResources(), R.drawable.rum)  :
																								naziv.contains("SCHWEPPES") ? BitmapFactory.decodeResource(getResources(), R.drawable.schweppes)  :
																									naziv.contains("SPRITE") ? BitmapFactory.decodeResource(getResources(), R.drawable.sprite)  :							
																										naziv.contains("TEQUILA") ? BitmapFactory.decodeResource(getResources(), R.drawable.tequila)  :
																											naziv.contains("VODKA") ? BitmapFactory.decodeResource(getResources(), R.drawable.vodka)  :
																												naziv.contains("WHISKEY") || naziv.contains("GRENČICA") || naziv.contains("ŽGANJICA") ? BitmapFactory.decodeResource(getResources(), R.drawable.whiskey)  :

																													naziv.contains("JAGODNA TORTICA") ? BitmapFactory.decodeResource(getResources(), R.drawable.jagodnatorta) :
																														naziv.contains("ZAGREBŠKA") ? BitmapFactory.decodeResource(getResources(), R.drawable.zagrebska)  :
																															naziv.contains("ROGLJIČEK") ? BitmapFactory.decodeResource(getResources(), R.drawable.rogljicek)  :
																																naziv.contains("TIRAMISU") ? BitmapFactory.decodeResource(getResources(), R.drawable.tiramisu)  :
																																	naziv.contains("MARELIČNA TORTA") ? BitmapFactory.decodeResource(getResources(), R.drawable.marelicnatorta)  :
																																		naziv.contains("ČEBELJI") ? BitmapFactory.decodeResource(getResources(), R.drawable.cebeljipik)  :
																																			naziv.contains("BOROVNIČEVA TORTA") ? BitmapFactory.decodeResource(getResources(), R.drawable.borovnicevatorta)  :
																																				naziv.contains("SLADOLED") ? BitmapFactory.decodeResource(getResources(), R.drawable.sladoled)  :
																																					naziv.contains("CHEESECAKE") ? BitmapFactory.decodeResource(getResources(), R.drawable.cheesecake)  :
																																						naziv.contains("PALAČINKE") ? BitmapFactory.decodeResource(getResources(), R.drawable.palacinke)  :
																																							naziv.contains("KROF") ? BitmapFactory.decodeResource(getResources(), R.drawable.krof)  :
																																								naziv.contains("PITA") ? BitmapFactory.decodeResource(getResources(), R.drawable.pita)  :
																																									naziv.contains("MUFFIN") ? BitmapFactory.decodeResource(getResources(), R.drawable.muffin)  :
																																										naziv.contains("GIBANICA") ? BitmapFactory.decodeResource(getResources(), R.drawable.gibanica)  :
																																											BitmapFactory.decodeResource(getResources(), R.drawable.okvir);
	}
	private void zaznavanjeSpremembeVhodaPartnerji(){
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);

		String currentText = autoTW.getText().toString();

		String filter = "part_nazi_1 like '" +  currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") 
				+ "' OR part_sifr like '" +  currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") 
				+ "' OR part_idddv like '" +  currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'";
		filter.replace("|", Uri.encode("|")).replace(" ", "%20");
		System.out.println("OFFLINEmode: = currentText: " + currentText);

		final ArrayList<String> zadetki = new ArrayList<String>();
		zadetki.clear();
		System.out.println("OFFLINEmode: št. partnerjev: " + seznamPartnerjev.size());

		// collect the partners whose text contains the typed text
		try{
			for(int k=0; k<seznamPartnerjev.size(); k++){
				if((((String)seznamPartnerjev.get(k)).toLowerCase()).contains(currentText.toLowerCase()))
				{
					System.out.println("OFFLINEmode: -----------------------");
					zadetki.add((String)seznamPartnerjev.get(k));
					System.out.println("OFFLINEmode: ZADETKI: " + (String)seznamPartnerjev.get(k));
					if(!zadetki.contains(seznamPartnerjev.get(k)))
						zadetki.add((String)seznamPartnerjev.get(k));
				}
			}

			// create the new ArrayAdapter containing the filtered contents
			final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, zadetki);
			autoTW.setAdapter(adapter1);
			adapter1.notifyDataSetChanged();
			autoTW.showDropDown();			
			autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					autoTW.setText(Html.fromHtml(adapter1.getItem(arg2).replace(" | ", "<br />")));
					autoTW.setAdapter(null);
					// only for tablet!!!
					if(isTablet(CopyOfSoltetorOffline.this)){
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
					}
				}
			});
		}catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	private void zaznavanjeSpremembeVhodaArtikli(){
		String izbranaCena_mpc = this.izbranaCena_mpc;
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		autoTW.setAdapter(null); // clears the suggestions
		String currentText = autoTW.getText().toString();
		AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

		final ArrayList<String> zadetki = new ArrayList<String>();
		zadetki.clear();
		System.out.println("OFFLINEmode: št. artiklov: " + seznamArtiklovGlobal.size());
		try{
			for(int k=0; k<seznamArtiklovGlobal.size(); k++){
				String s = seznamArtiklovGlobal.get(k);
				StringTokenizer st = new StringTokenizer(s, " | ");

				String sifra = st.nextToken();
				String naziv = st.nextToken();
				String ean = st.nextToken();
				if(sifra.contains(currentText) || naziv.contains(currentText) || ean.contains(currentText)){
					zadetki.add((String)seznamArtiklovGlobal.get(k));
					System.out.println("OFFLINEmode: ZADETKI: " + seznamArtiklovGlobal.get(k));
					if(POS_display.getText().toString().length() == 0)
						POS_display.setText("1");
					if(!zadetki.contains(seznamArtiklovGlobal.get(k)))
						zadetki.add((String)seznamArtiklovGlobal.get(k));
				}
			}

			// create the new ArrayAdapter containing the filtered contents
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, zadetki);
			autoTW.setAdapter(adapter1);
			adapter1.notifyDataSetChanged();
			autoTW.showDropDown();

		}catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
