package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	private SharedPreferences app_preferences;
	private int st_produktov = 0;
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();

	private String izbranaCena_mpc = "";
	private String izbranaCena_pcena = "";
	private String textColor = "#000000";

	private int nacinVnosa = 0;

	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();

	/**
	 * The basket lists run in parallel. Each added item appends one entry to every list at the
	 * same index, and every removal takes the same index out of all of them. The index is found by
	 * matching text in seznamKosaricaRaw.
	 */
	private ArrayList<String> seznamKosarica = new ArrayList<String>();

	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private ArrayList<String> seznamCustomCenArtiklov = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();
	private ArrayList<String> seznamArtiklovGlobal;

	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();

	private ArrayList<Button> seznamGumbov;

	private double skupaj = 0.00;
	private double prejeto = 0.00;
	private double vracilo = 0.00;

	private int trenID = 0;
	private double trenKOL = 1.0;

	private double sum_osnova00 = 0.00;
	private double sum_osnova95 = 0.00;
	private double sum_osnova22 = 0.00;
	private double sum_davek00 = 0.00;
	private double sum_davek95 = 0.00;
	private double sum_davek22 = 0.00;

	double znesekBrezPopusta = 0.00;

	private int izbranZaIzbris = -1;
	private String artiCena = "";

	AlertDialog alertDialog = null;

	EditText et_skupaj, et_popust, et_prejeto, et_vracilo;
	private TabHost tabHost;

	private MediaPlayer mediaPlayer;
	boolean jeZvok = true;
	private boolean popustZeUpostevan = false;

	/**
	 * Adds the item at index id of articleDataGlobal to the basket. It shows the item as a row,
	 * updates the total, the change and the tax sums per rate, and records the item in every
	 * parallel basket list.
	 */
	public void addProduct(final int id){
		int st_artiklov = st_produktov;
		final LinearLayout linPOSHeader = (LinearLayout) findViewById(R.id.lin_lay_pos_header);
		final LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
		final ScrollView scrl = (ScrollView) findViewById(R.id.scrollView2);

		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);

		String tab = "	";
		TextView tv = (TextView)linPOS.findViewById(77777777);
		linPOS.removeView(tv);

		// The first call only builds the header and does not read id. Products are added from the
		// second call on.
		if(st_produktov == 0){  //HEADER
			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(llp);
			tr1.setBackgroundResource(R.layout.background_header_light);
			tr1.setGravity(Gravity.CENTER);
			for(int i = 0; i < 6; i++){
				TextView pe = new TextView(this);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(3	, 3, 3, 3);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				if(i == 0)pe.setText(Html.fromHtml((String) getResources().getString(R.string.sifraEAN)).toString().toUpperCase());
				if(i == 1)pe.setText(Html.fromHtml((String) getResources().getString(R.string.naziv2)).toString().toUpperCase());
				if(i == 2)pe.setText(Html.fromHtml((String) getResources().getString(R.string.quantity2)).toString().toUpperCase());
				if(i == 3)pe.setText(Html.fromHtml((String) getResources().getString(R.string.popustVproc)).toString().toUpperCase());
				if(i == 4)pe.setText(Html.fromHtml((String) getResources().getString(R.string.cenaDDV)).toString().toUpperCase());
				if(i == 5)pe.setText(Html.fromHtml((String) getResources().getString(R.string.znesekDDV)).toString().toUpperCase());
				if(!isTablet(this))pe.setTextSize(10.0f);
				tr1.addView(pe);
			}
			linPOSHeader.addView(tr1); //GLAVA
		}else{
			TableRow tr2 = new TableRow(this);
			tr2.setLayoutParams(llp);
			tr2.setGravity(Gravity.CENTER);

			AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);
			// With an empty quantity the display gets a red frame and the method returns before
			// st_produktov is counted or anything is added.
			if(kol.getText().length() == 0){  //no quantity entered: mark the display and stop
				AutoCompleteTextView keypadNum = (AutoCompleteTextView) findViewById(R.id.POS_display);  
				keypadNum.setBackgroundResource(R.layout.okvir_red);
				return;
			}else{
				AutoCompleteTextView keypadNum = (AutoCompleteTextView) findViewById(R.id.POS_display);  
				keypadNum.setBackgroundResource(R.layout.okvir);
			}
			// The quantity must be whole-number text. For example "1.5" throws
			// NumberFormatException here, which is not caught. It is parsed again as a double
			// further down.
			trenKOL = Integer.parseInt(kol.getText().toString());
			final LinearLayout linArtikel = new LinearLayout(this);
			linArtikel.setLayoutParams(llp);
			linArtikel.setGravity(Gravity.CENTER);
			linArtikel.setOrientation(LinearLayout.VERTICAL);
			if(st_artiklov%2 == 0){
				linArtikel.setBackgroundResource(R.layout.background_light);
			}else{
				linArtikel.setBackgroundResource(R.layout.background_2_light);
			}

			String st1_ = "arti_sifr";
			String st2_ = "arti_nazi";
			String st4_ = izbranaCena_mpc; //Preberemo ceno na podlagi nastavitve 
			String st5_ = "arti_pe";
			String st6_ = "arti_davo";
			String st7_ = izbranaCena_pcena;

			final StringBuilder artikel_row = new StringBuilder(); //shranjevanje vrstice za kopicnico
			final StringBuilder artikel_row_param = new StringBuilder(); //shranjevanje vrstice za kopicnico na parametrih
			final StringBuilder artikel_row_raw = new StringBuilder(); //shranjevanje vrstice za kopicnico na surovo


			String naziv = "";
			String artiSifra = articleDataGlobal.get(id).get(articleFields.indexOf(st1_));
			String artiNaziv = articleDataGlobal.get(id).get(articleFields.indexOf(st2_));
			String artiEAN = articleDataGlobal.get(id).get(articleFields.indexOf("arti_ean"));
			EditText et_cenaArtiklaRocno = (EditText) findViewById(R.id.et_cenaArtiklaRocno);
			String customCena = et_cenaArtiklaRocno.getText().toString();
			EditText et_popustArtiklaRocno = (EditText) findViewById(R.id.et_popust);
			String popustNaPostavko = et_popustArtiklaRocno.getText().toString();
			// The discount field must hold a number, either with a comma or a dot. It is reset to
			// "0.00" after each item, so a discount applies to one item only.
			Double popustPostavka = Double.parseDouble(popustNaPostavko.replace(",", "."));

			// A manually entered price overrides the list price. It is cleared right after, so it
			// applies only to this item.
			if(customCena.length()>0){
				artiCena = customCena.replace(",", "."); //zamenjamo decimalno vejico za decimalno piko
			}else{
				artiCena = articleDataGlobal.get(id).get(articleFields.indexOf(st4_));
			}
			et_cenaArtiklaRocno.setText("");
			String s1 = articleDataGlobal.get(id).get(articleFields.indexOf(st5_));
			String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf(st6_));
			String arti_pcena = articleDataGlobal.get(id).get(articleFields.indexOf(st7_));

			// Applies the percent discount to the unit price. For example 10.00 at 15 gives 8.5.
			// artiCena then holds Double.toString text.
			artiCena = String.valueOf( Double.parseDouble(Html.fromHtml(artiCena).toString()) - (Double.parseDouble(Html.fromHtml(artiCena).toString()) * popustPostavka/100));

			//SEŠTEJ OSNOVO
			AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
			// Splits the amount into base and tax by rate. For example 12.20 at rate 22 gives a
			// base of 10.00 and tax of 2.20. The rate strings are tested with contains in this
			// order, and the first match wins.
			if(arti_davo.contains(getResources().getString(R.string.ddv1))){
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
				sum_osnova22 += cena_brez_ddv;
				sum_davek22 += znesek - cena_brez_ddv;
			}else if(arti_davo.contains(getResources().getString(R.string.ddv2))){
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
				sum_osnova95 += cena_brez_ddv;
				sum_davek95 += znesek - cena_brez_ddv;
			}else if(arti_davo.contains(getResources().getString(R.string.ddv3))){
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				Double cena_brez_ddv = znesek/(1+Double.parseDouble(arti_davo)/100);
				sum_osnova00 += cena_brez_ddv;
				sum_davek00 += znesek - cena_brez_ddv;
			}

			for(int j = 0; j < 6; j++){
				TextView pe = new TextView(this);
				pe.setTextSize(16.0f);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(10, 10, 10, 10);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				if(!isTablet(this))pe.setTextSize(10.0f);

				// Columns 0 and 1 stay as empty cells in the row, keeping columns 2 to 5 under the
				// six header columns. The name goes in its own row above.
				if(j == 0 || j==1){
					TableRow trNazivArtikla = new TableRow(this);
					trNazivArtikla.setLayoutParams(llp);
					trNazivArtikla.setGravity(Gravity.CENTER);

					TextView NazivArtikla = new TextView(this);
					// Cells carry fixed ids 1 to 5: the name is 1, then quantity, discount, price
					// and amount. Every row repeats these ids, so lookups must be made on the row
					// view itself, as the click handlers do, and not on the activity.
					NazivArtikla.setId(1);
					listTextviews.add(NazivArtikla);
					NazivArtikla.setLayoutParams(llp);
					NazivArtikla.setPadding(10, 10, 10, 10);
					NazivArtikla.setTextSize(20.0f);
					NazivArtikla.setGravity(Gravity.LEFT);
					NazivArtikla.setTextColor(Color.parseColor(textColor));
					if(!isTablet(this))NazivArtikla.setTextSize(10.0f);

					if(j==0){
						naziv += Html.fromHtml(artiSifra+" - "+artiNaziv+" - "+artiEAN);
						NazivArtikla.setText(Html.fromHtml("<b>"+naziv+"</b>"));
						artikel_row.append(Html.fromHtml(naziv)+";");
						artikel_row_param.append(Html.fromHtml(naziv)+";");
						artikel_row_raw.append(Html.fromHtml(naziv)+";");
						trNazivArtikla.addView(NazivArtikla);
						linArtikel.addView(trNazivArtikla); // add this view to the ROW
					}
				}

				if(j == 2){
					pe.setText(Html.fromHtml(String.valueOf(trenKOL)));
					pe.setId(2);
					artikel_row.append(tab+tab+tab+Html.fromHtml(String.valueOf(trenKOL)+tab));
					artikel_row_param.append(Html.fromHtml(String.valueOf(trenKOL))+";");
					artikel_row_raw.append(Html.fromHtml(String.valueOf(trenKOL))+";");
				}

				if(j == 3){
					pe.setText(Html.fromHtml(popustNaPostavko.replace(",", ".")));
					pe.setId(3);
				}

				if(j == 4){
					// %.2f follows the default locale and may produce a decimal comma, so it is
					// turned into a dot before the text is stored or parsed again.
					String cena_dvedec = String.format("%.2f", Double.parseDouble(Html.fromHtml(artiCena).toString())).replace(",", ".");
					pe.setText(Html.fromHtml(cena_dvedec));
					pe.setId(4); 
					artikel_row.append(tab+Html.fromHtml(cena_dvedec)+tab);
					artikel_row_param.append(Html.fromHtml(cena_dvedec)+";");
					artikel_row_raw.append(Html.fromHtml(cena_dvedec)+";");
				}

				if(j == 5){
					try{
						trenKOL = Double.parseDouble(POS_display.getText().toString());
						Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
						pe.setText(Html.fromHtml(znesek.toString()));
						pe.setId(5); 
						// skupaj is the running total across all rows. The et_skupaj text is "%.2f
						// €", and code below parses it back by stripping spaces, € and commas.
						skupaj += znesek;
						// znesekBrezPopusta grows only while popustZeUpostevan is set.
						if(popustZeUpostevan){
							znesekBrezPopusta += znesek;
						}
						EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
						EditText et_popust = (EditText) findViewById(R.id.et_popust);
						EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
						EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);
						et_skupaj.setText(String.format("%.2f", skupaj)+" €");

						// Sends the new total after every change. The same semicolon-separated
						// message is sent again after an edit or a delete.
						new ArduinoConn().send(SoltetorOffline.this, (" ;"+"Znesek za placilo;"+String.format("%.2f", skupaj)+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";"));

						
						artikel_row.append(Html.fromHtml(String.format("%.2f", skupaj)+" €"));
						artikel_row_param.append(Html.fromHtml(String.format("%.2f", znesek)));
						artikel_row_raw.append(Html.fromHtml(znesek.toString()));
					}catch (Exception e1) {
						Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show(); 
						AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
						POS_displayArtikel.setText("");
						return;
					} 
				}
				tr2.addView(pe); // add this view to the ROW
			}

			linArtikel.addView(tr2); // add this view to the linArtikel

			linPOS.addView(linArtikel); // add this view to the POS

			et_popustArtiklaRocno.setText("0.00");
			AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
			POS_displayArtikel.requestFocus();

			seznamArtiklov_nazivi.add(POS_displayArtikel.getText().toString());
			seznamKosarica.add(id+"|"+artikel_row.toString()); //seznam vrstic v košarici, pred vrstico je id artikla

			seznamKosaricaParam.add(artikel_row_param.toString());
			// The raw row is "sifra - naziv - ean;quantity;price;amount". The price has two
			// decimals and the amount is Double.toString, for example "A1 - Milk -
			// 383;2.0;1.20;2.4". The edit and delete handlers search for this exact text.
			seznamKosaricaRaw.add(artikel_row_raw.toString());

			seznamKosaricaIzracun.add(artikel_row_raw.toString()+";"+arti_davo+";"+arti_pcena);

			seznamKolicinArtiklov.add(Integer.valueOf(kol.getText().toString()));

			seznamCustomCenArtiklov.add(artiCena+";"+arti_pcena);

			// These et_ names refer to the activity's fields and not the locals inside the loop,
			// so those fields must be set before products are added. Otherwise the error text is
			// shown as a toast.
			try{
				Double vracilo = 0.00;

				Double prejeto = 0.00;
				prejeto = Double.parseDouble(
						et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
						);
				Double skupaj = Double.parseDouble(
						et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
						);
				vracilo = prejeto - skupaj;
				// The value shown is the total minus the amount received. For example, 20 received
				// on 12.20 shows "-7.80 €".
				et_vracilo.setText(String.format("%.2f", vracilo*(-1.0))+" €");

				et_prejeto.setText(String.format("%.2f", prejeto)+" €");

				if(isTablet(this)){
					InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
				}
			} catch (Exception e) {
				Toast.makeText(SoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show(); 
			} 

			// A tap on a row starts a quantity edit. Everything except OK is disabled and the
			// display is cleared, so the operator can type the new quantity.
			linArtikel.setOnClickListener(new View.OnClickListener() { 
				@SuppressWarnings({ "deprecation" })
				@Override 
				public void onClick(final View v) { 
					final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
					final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					final AutoCompleteTextView POS_poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
					final ScrollView seznam = (ScrollView) findViewById(R.id.scrollView2);
					seznam.setEnabled(false);

					final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
					final EditText et_popust = (EditText) findViewById(R.id.et_popust);
					final EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
					final EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);
					et_skupaj.setEnabled(false);
					et_prejeto.setEnabled(false);
					et_vracilo.setEnabled(false);
					POS_poslovniPartnerSearch.setEnabled(false);
					POS_displayArtikel.setEnabled(false);

					POS_display.setText("");
					POS_display.requestFocus();

					for(int i = 0; i < seznamGumbov.size(); i++){
						seznamGumbov.get(i).setEnabled(false);
					}
					final Button btn_ok = (Button) findViewById(R.id.tipkovnica_ok);
					btn_ok.setEnabled(true);

					final View v_ = v;
					btn_ok.setOnClickListener(new View.OnClickListener() { 

						@Override 
						public void onClick(View v) {
							seznam.setEnabled(true);
							et_skupaj.setEnabled(true);
							et_popust.setEnabled(true);
							et_prejeto.setEnabled(true);
							et_vracilo.setEnabled(true);
							POS_poslovniPartnerSearch.setEnabled(true);
							POS_displayArtikel.setEnabled(true);

							for(int i = 0; i < seznamGumbov.size(); i++){
								seznamGumbov.get(i).setEnabled(true);
							}

							// The activity is given back as OK's listener first, so later steps
							// that fail still leave OK with its normal handler.
							btn_ok.setOnClickListener(SoltetorOffline.this);

							TextView tv_naziv = (TextView)v_.findViewById(1);
							TextView tv_kol = (TextView)v_.findViewById(2);
							TextView view = (TextView)v_.findViewById(3);
							TextView tv_cena = (TextView)v_.findViewById(4);
							TextView tv_znesek = (TextView)v_.findViewById(5);

							final String trenutnaVrsticaArtikla = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ")+", " + tv_kol.getText().toString()+", " + tv_cena.getText().toString()+", "+ tv_znesek.getText().toString()).toString();
							final String trenutnaVrsticaArtiklaBrezZneska = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ")+", " + tv_cena.getText().toString()).toString();

							POS_displayArtikel.setText(trenutnaVrsticaArtikla);
							// trenID takes the last catalogue entry whose label matches this row
							// without its amount.
							for (int i=0; i < seznamArtiklovGlobal.size(); i++){
								if(seznamArtiklovGlobal.get(i).equalsIgnoreCase(trenutnaVrsticaArtiklaBrezZneska)){
									trenID = i;
								}
							}

							try{
								if(POS_displayArtikel.getText().toString().length() > 0){
									System.out.println("SPREMEMBA: (trenID) :"+trenutnaVrsticaArtikla);

									// The old row's tax and amount are subtracted and its basket
									// entries removed before addProduct re-adds the item with the
									// new quantity. This order keeps the item from being counted
									// twice.
									String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));

									//odštej osnovo in davek te vrstice
									if(arti_davo.contains(getResources().getString(R.string.ddv2))){
										// Dividing by 1.095 takes out 9.5 percent. For example
										// 10.95 gives a base of 10.00 and tax of 0.95.
										Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.095;
										Double davek95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))-osnova95TrenArtikla;
										sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
										sum_davek95 = sum_davek95 - davek95TrenArtikla;
									}
									if(arti_davo.contains(getResources().getString(R.string.ddv1))){
										Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.22; 
										Double davek22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))-osnova22TrenArtikla;
										sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
										sum_davek22 = sum_davek22 - davek22TrenArtikla;
									}

									// Rebuilds the raw basket key from the row's cells by turning
									// " | " back into " - " and ", " into ";". It must match the
									// text stored in seznamKosaricaRaw exactly, or indexOf returns
									// -1 and the removals below throw.
									int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrsticaArtikla.replace(" | ", " - ").replace(", ", ";"));
									seznamKosarica.remove(st_kosarica);
									seznamKosaricaParam.remove(st_kosarica);
									seznamKosaricaRaw.remove(st_kosarica);
									seznamKosaricaIzracun.remove(st_kosarica);
									System.out.println("SPREMEMBA brišem seznamKolicinArtiklov: "+String.valueOf(seznamKolicinArtiklov.get(st_kosarica)));
									seznamKolicinArtiklov.remove(st_kosarica);
									seznamCustomCenArtiklov.remove(st_kosarica);
									seznamArtiklov_nazivi.remove(st_kosarica);
									izbranZaIzbris = st_kosarica;
									linPOS.removeView(v_);
									if(jeZvok){
										MediaPlayer mediaPlayer = MediaPlayer.create(SoltetorOffline.this, R.raw.beep_a);
										mediaPlayer.start();
									}
									
									POS_displayArtikel.requestFocus();
									POS_displayArtikel.setText("");
									// The amount cell holds Double.toString text, which always
									// uses a dot, so no comma is replaced here.
									Double znesek = Double.parseDouble(tv_znesek.getText().toString());
									skupaj = skupaj - znesek;
									znesekBrezPopusta = znesekBrezPopusta - znesek;
									et_skupaj.setText(String.format("%.2f", skupaj)+" €");
									new ArduinoConn().send(SoltetorOffline.this, (" ;"+"Znesek za placilo;"+String.format("%.2f", skupaj)+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";"));
									//prezracunaj vracilo
									try{
										Double vracilo = 0.00;

										Double prejeto = 0.00;
										prejeto = Double.parseDouble(
												et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
												);
										Double skupaj = Double.parseDouble(
												et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
												);
										vracilo = prejeto - skupaj;
										et_vracilo.setText(String.format("%.2f", vracilo*(-1.0))+" €");

										et_prejeto.setText(String.format("%.2f", prejeto)+" €");

										if(isTablet(SoltetorOffline.this)){
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
										}
									} catch (Exception e) {
										Toast.makeText(SoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show(); 
									} 

									addProduct(id);

									final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
									// After 500 ms, if the nacinVnosa preference is 1 (or unset,
									// which defaults to 1), it sets nacinVnosa to 0 and then
									// clicks the scan image.
									imv_scan.postDelayed(new Runnable() {
										@Override 
										public void run() {
											tabHost = (TabHost) findViewById(android.R.id.tabhost);
											tabHost.clearFocus();
											nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
											if(nacinVnosa==1){ //samo v primeru, da smo na POS, kjer je display
												nacinVnosa = 0;
												imv_scan.performClick();
											}
										} 
									}, 500); 
								}
							}catch (Exception e1) {
								Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show(); 
								POS_displayArtikel.setText("");
							} 
						}
					}); 
				}
			});

			// A long press asks for confirmation, then deletes the row and takes its amount and
			// tax out of the totals.
			linArtikel.setOnLongClickListener(new View.OnLongClickListener() { 
				@Override 
				public boolean onLongClick(final View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(SoltetorOffline.this).create();	
					alertDialog.setTitle(getResources().getString(R.string.brisanje));
					alertDialog.setMessage(getResources().getString(R.string.izbrisArtikla));
					alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{

								TextView tv_naziv = (TextView)v.findViewById(1);
								TextView tv_kol = (TextView)v.findViewById(2);
								TextView view = (TextView)v.findViewById(3);
								TextView tv_cena = (TextView)v.findViewById(4);
								TextView tv_znesek = (TextView)v.findViewById(5);

								String trenutnaVrstica = Html.fromHtml(tv_naziv.getText().toString()+";"+ tv_kol.getText().toString()+";" + tv_cena.getText().toString()+";"+ tv_znesek.getText().toString()).toString();

								String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));
								// Only the exact text "9.50000" is taken out of the 9.5 sums. Any
								// other rate is taken out of the 22 sums.
								if(arti_davo.equalsIgnoreCase("9.50000")){
									Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.095;
									// The tax is the base times the rate. For example 12.20 / 1.22
									// gives 10.00, and 10.00 × 0.22 gives 2.20.
									Double davek95TrenArtikla = osnova95TrenArtikla * 0.095;
									sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
									sum_davek95 = sum_davek95 - davek95TrenArtikla;
								}else{
									Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.22;
									Double davek22TrenArtikla = osnova22TrenArtikla * 0.22;
									sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
									sum_davek22 = sum_davek22 - davek22TrenArtikla;
								}

								int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrstica);
								// The row is hidden rather than removed from its layout.
								v.setVisibility(View.GONE);

								seznamKosarica.remove(st_kosarica);
								seznamKosaricaParam.remove(st_kosarica);
								seznamKosaricaRaw.remove(st_kosarica);
								seznamKosaricaIzracun.remove(st_kosarica);
								seznamKolicinArtiklov.remove(st_kosarica);
								seznamCustomCenArtiklov.remove(st_kosarica);
								seznamArtiklov_nazivi.remove(st_kosarica);
								izbranZaIzbris = st_kosarica;

								Double znesek = Double.parseDouble(tv_znesek.getText().toString());
								skupaj = skupaj - znesek;
								if(popustZeUpostevan){
									znesekBrezPopusta = znesekBrezPopusta - znesek;
									// Keeps znesekBrezPopusta from going below zero.
									if(znesekBrezPopusta<0)znesekBrezPopusta = -0.00;
								}
								EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
								et_skupaj.setText(String.format("%.2f", skupaj)+" €");
								new ArduinoConn().send(SoltetorOffline.this, 	(" ;"+"Znesek za placilo;"+String.format("%.2f", skupaj)+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";"));

								//prezracunaj vracilo
								try{
									Double vracilo = 0.00;
									Double prejeto = Double.parseDouble(
											et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
											);
									Double skupaj = Double.parseDouble(
											et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", ".")
											);
									vracilo = prejeto - skupaj;
									et_vracilo.setText(String.format("%.2f", vracilo*(-1.0))+" €");
									et_prejeto.setText(String.format("%.2f", prejeto)+" €");
									if(isTablet(SoltetorOffline.this)){
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
									}
								} catch (Exception e) {
								} 

								final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
								imv_scan.postDelayed(new Runnable() {
									@Override 
									public void run() {
										tabHost = (TabHost) findViewById(android.R.id.tabhost);
										tabHost.clearFocus();
										nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
										if(nacinVnosa==1){ //samo v primeru, da smo na POS, kjer je display
											nacinVnosa = 0;
											imv_scan.performClick();
										}
									} 
								}, 500); 

							} catch (Exception e) {
								Toast.makeText(SoltetorOffline.this, e.toString(), Toast.LENGTH_SHORT).show(); 
							}
						}
					});
					alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.setIcon(R.drawable.ic_menu_delete);
					alertDialog.show();
					return true;
				} 
			});

			scrl.post(new Runnable() { 
				@Override 
				public void run() {
					scrl.fullScroll(ScrollView.FOCUS_DOWN);
					AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					POS_displayArtikel.requestFocus();
				} 
			});
		}

		// This also counts the header call, so the first product sees st_artiklov 1 and gets
		// background_2. Rows then alternate backgrounds.
		st_produktov++;
		AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		// The next item defaults to a quantity of 1.
		POS_display.setText("1");
		
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.requestFocusFromTouch();
		POS_displayArtikel.setText("");

		hideNavi();
	}
}
