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
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class Izdatek extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {
	
	private SharedPreferences app_preferences;
	
	private ArrayList<String> seznamArtiklovGlobal;
	private ArrayList<Button> seznamGumbov;
	private TabHost tabHost;
	private int st_produktov = 0;
	
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	private String izbranaCena_pcena = "", textColor = "#000000", izbranaCena_mpc = "";
	
	private int nacinVnosa = 0;

		
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();

	private double skupaj = 0, prejeto = 0, vracilo = 0;
	private int trenID = 0;
	private double trenKOL = 1.00;
	private double sum_osnova00 = 0;
	private double sum_osnova95 = 0;
	private double sum_osnova22 = 0;
	private double sum_davek00 = 0;
	private double sum_davek95 = 0;
	private double sum_davek22 = 0;
	double znesekBrezPopusta = 0;

	private int izbranZaIzbris = -1;
	
	EditText et_skupaj, et_popust, et_prejeto, et_vracilo;
	
	private String artiCena = "";
	
	AlertDialog alertDialog = null;
	boolean jeZvok = true;
	private boolean popustZeUpostevan = false;

	public void addProduct(final int id) {
		//ADD PRODUCT !!!!!!!!!!!!!!!!!!
		//st_produktov == 0 --> naslov pos-a
		final LinearLayout linPOSHeader = (LinearLayout) findViewById(R.id.lin_lay_pos_header);
		final LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
		final ScrollView scrl = (ScrollView) findViewById(R.id.scrollView2);
		
		// Weight 1.0 gives each cell in a row an equal share of the width.
		LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		
		String tab = "\t";
		
		// Remove the view with id 77777777 from the list before any row is added.
		TextView tv = (TextView) linPOS.findViewById(77777777);
		linPOS.removeView(tv);
		
		//NASLOVNA VRSTICA
		if (st_produktov == 0) {
			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(llp);
			tr1.setBackgroundResource(R.layout.background_header_light_green);
			
			tr1.setGravity(Gravity.CENTER);
			for (int i = 0; i < 6; i++) {
				
				TextView pe = new TextView(this);
				
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(3, 3, 3, 3);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				
				if (i == 0) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.sifraEAN)).toString().toUpperCase());
				}
				if (i == 1) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.naziv2)).toString().toUpperCase());
				}
				if (i == 2) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.quantity2)).toString().toUpperCase());
				}
				if (i == 3) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.popustVproc)).toString().toUpperCase());
				}
				if (i == 4) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.cenaDDV)).toString().toUpperCase());
				}
				if (i == 5) {
					pe.setText(Html.fromHtml(getResources().getString(R.string.znesekDDV)).toString().toUpperCase());
				}
				
				// Screens that are not tablets use size 10 text.
				if (!Izdatek.isTablet(this)) {
					pe.setTextSize(10);
				}
				
				tr1.addView(pe);
			}
			
			linPOSHeader.addView(tr1);
		}
		else {
			TableRow tr2 = new TableRow(this);
			tr2.setLayoutParams(llp);
			tr2.setGravity(Gravity.CENTER);
			AutoCompleteTextView kol = (AutoCompleteTextView) findViewById(R.id.POS_display);
			// An empty quantity marks the field red and returns. Nothing is added, and the counter
			// and input fields are left as they are.
			if (kol.getText().length() == 0) {
				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
				POS_display.setBackgroundResource(R.layout.okvir_red);
				return;
			} 
			else {
				final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
				POS_display.setBackgroundResource(R.layout.okvir);
			}
			// The quantity must be a whole number at this point, and Integer.valueOf below needs
			// the same. The VAT branches parse it again as a double.
			trenKOL = Integer.parseInt(kol.getText().toString());
			
			String st1_ = "arti_sifr"; //sifra
			String st2_ = "arti_nazi"; //naziv
			//KOLICINA KOT PARAMETER ODVISNA OD TEXTVIEW ZRAVEN
			String st4_ = izbranaCena_mpc;
			String st5_ = "arti_pe";
			String st6_ = "arti_davo"; //davo
			String st7_ = izbranaCena_pcena; //cena_pc
			
			final LinearLayout linArtikel = new LinearLayout(this);
			linArtikel.setLayoutParams(llp);
			linArtikel.setGravity(Gravity.CENTER);
			linArtikel.setOrientation(LinearLayout.VERTICAL);
			// The background is chosen by the parity of the counter, so rows alternate colours.
			// The first product has a counter of 1.
			if (st_produktov%2 == 0) {
				linArtikel.setBackgroundResource(R.layout.background_light);
			}
			else {
				linArtikel.setBackgroundResource(R.layout.background_2_light);
			}
			
			
			
			final StringBuilder artikel_row;
			final StringBuilder artikel_row_param; 
			final StringBuilder artikel_row_raw; 
			String naziv = "";
			artikel_row = new StringBuilder();
			artikel_row_param = new StringBuilder();
			artikel_row_raw = new StringBuilder();
	
			// Each field is looked up by column name in articleFields. The price columns come from
			// izbranaCena_mpc and izbranaCena_pcena. A name that is not in the list gives index
			// -1, and get then throws.
			final String artiSifra = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st1_));
			String artiNaziv = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st2_));
			String artiEAN = this.articleDataGlobal.get(id).get(this.articleFields.indexOf("arti_ean"));
			artiCena = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st4_)); 
			String s1 = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st5_));
			final String arti_davo = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st6_)); 
			final String arti_pcena = this.articleDataGlobal.get(id).get(this.articleFields.indexOf(st7_));
	
			final AutoCompleteTextView POS_display1 = (AutoCompleteTextView) findViewById(R.id.POS_display);
			
			// The VAT bucket is the first of ddv1, ddv2 or ddv3 that arti_davo contains. If none
			// of them matches, the row is still added, but no base or tax is summed. Example:
			// price 12.20, quantity 1, rate 22 gives a base of 12.20 / 1.22 = 10.00 and a tax of
			// 2.20.
			if (arti_davo.contains(getResources().getString(R.string.ddv1))) {
				trenKOL = Double.parseDouble(POS_display1.getText().toString());

				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				
				Double cena_brez_ddv = znesek / (1 + (Double.parseDouble(arti_davo) / 100));
				
				sum_osnova22 += cena_brez_ddv;
				sum_davek22 += (znesek - cena_brez_ddv);

			}
			else if (arti_davo.contains(getResources().getString(R.string.ddv2))) {
				trenKOL = Double.parseDouble(POS_display1.getText().toString());
				
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				
				Double cena_brez_ddv = znesek / (1 + (Double.parseDouble(arti_davo) / 100));
				
				sum_osnova95 += cena_brez_ddv;
				sum_davek95 += (znesek - cena_brez_ddv);
			}
			else if (arti_davo.contains(getResources().getString(R.string.ddv3))) {
				trenKOL = Double.parseDouble(POS_display1.getText().toString());
				
				Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
				
				Double cena_brez_ddv = znesek / (1 + (Double.parseDouble(arti_davo) / 100));
				
				sum_osnova00 += cena_brez_ddv;
				sum_davek00 += (znesek - cena_brez_ddv);
			}

			// Six cells are built. For j 0 and 1 an empty cell still goes into tr2 to keep the
			// columns lined up, and j 0 puts the name into its own row above.
			for (int j = 0; j < 6; j++) {
				final TextView pe = new TextView(this);
				pe.setTextSize(16);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(10, 10, 10, 10);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				
				if (!Izdatek.isTablet(this)) {
					pe.setTextSize(10);
				}
				
				if (j == 0 || j == 1) {
					final TableRow trNazivArtikla = new TableRow(this);
					trNazivArtikla.setLayoutParams(llp);
					trNazivArtikla.setGravity(Gravity.CENTER);
					final TextView NazivArtikla = new TextView(this);
					// The ids 1 to 5 mark name, quantity, discount, price and amount. Every row
					// reuses them, so the click handlers look them up only inside the tapped row
					// view.
					NazivArtikla.setId(1);
					listTextviews.add(NazivArtikla);
					NazivArtikla.setLayoutParams(llp);
					NazivArtikla.setPadding(10, 10, 10, 10);
					NazivArtikla.setTextSize(20);
					NazivArtikla.setGravity(Gravity.LEFT);
					NazivArtikla.setTextColor(Color.parseColor(textColor));
					
					if (!Izdatek.isTablet(this)) {
						NazivArtikla.setTextSize(10);
					}
						if (j == 0) {
							naziv = naziv + 
									Html.fromHtml(artiSifra + " - " + artiNaziv+ " - " + artiEAN) ;
							NazivArtikla.setText(Html.fromHtml("<b>" + naziv + "</b>"));
							// Three forms of the row are kept: artikel_row for display, with tabs;
							// param, with ';' and a two-decimal amount; and raw, with ';' and the
							// amount from Double.toString.
							artikel_row.append(Html.fromHtml(naziv) + ";");
							artikel_row_param.append(Html.fromHtml(naziv) + ";");
							artikel_row_raw.append(Html.fromHtml(naziv) + ";");
							trNazivArtikla.addView(NazivArtikla);
							linArtikel.addView(trNazivArtikla);
						}
				}
				
				if (j == 2) {
					pe.setText(Html.fromHtml(String.valueOf(trenKOL)));
					pe.setId(2);
					artikel_row.append(tab + tab + tab + Html.fromHtml(String.valueOf(trenKOL) + tab));
					artikel_row_param.append(Html.fromHtml(String.valueOf(trenKOL)) + ";");
					artikel_row_raw.append(Html.fromHtml(String.valueOf(trenKOL)) + ";");
				}
				
				if (j == 3) {
					pe.setText(Html.fromHtml("0.00"));
					pe.setId(3);
				}
				
				
				
				if (j == 4) {
					pe.setText(Html.fromHtml(artiCena));
					pe.setId(4);
					artikel_row.append(tab + Html.fromHtml(artiCena) + tab);
					artikel_row_param.append(Html.fromHtml(artiCena) + ";");
					artikel_row_raw.append(Html.fromHtml(artiCena) + ";");
				}
				if (j == 5) {
					
					// If the price or the quantity cannot be parsed, a toast is shown, the article
					// field is cleared, and the method returns before the row is attached.
					try {
						trenKOL = Double.parseDouble(POS_display1.getText().toString());

					Double znesek = Double.parseDouble(Html.fromHtml(artiCena).toString()) * trenKOL;
					pe.setText(Html.fromHtml(znesek.toString()));
					pe.setId(5);
					
					skupaj = skupaj + znesek;
					if (popustZeUpostevan) {
						znesekBrezPopusta += znesek;
					}

						EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
						EditText et_popust = (EditText) findViewById(R.id.et_popust);
						EditText et_prejeto = (EditText) findViewById(R.id.et_prejeto);
						EditText et_vracilo = (EditText) findViewById(R.id.et_vracilo);
						et_skupaj.setText(String.format("%.2f", skupaj) + " €");
						// Send the updated total to the external display as a ';'-separated line.
						new ArduinoConn().send(Izdatek.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");
						artikel_row.append(Html.fromHtml(String.format("%.2f", skupaj) + " €"));
						artikel_row_param.append(Html.fromHtml(String.format("%.2f", znesek)));
						artikel_row_raw.append(Html.fromHtml(znesek.toString()));
						
					} catch (Exception e) {
						Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
						final AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
						POS_displayArtikel.setText("");
						return;
					}
				}
				
				tr2.addView(pe);
				
			}
			linArtikel.addView(tr2);
			linPOS.addView(linArtikel);

			AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
			POS_displayArtikel.requestFocus();
			seznamArtiklov_nazivi.add(POS_displayArtikel.getText().toString());
			// The six cart lists are parallel, so index k describes the same row in each one. Both
			// removal paths remove the same index from all six. Any new list must be added and
			// removed in the same places. Entries here are prefixed with the article index and
			// '|'.
			seznamKosarica.add(id + "|" + artikel_row.toString());
			seznamKosaricaParam.add(artikel_row_param.toString());
			seznamKosaricaRaw.add(artikel_row_raw.toString());
			seznamKosaricaIzracun.add(artikel_row_raw.toString() + ";" + arti_davo + ";" + arti_pcena);
			seznamKolicinArtiklov.add(Integer.valueOf(kol.getText().toString()));
			
			try {
				Double prejeto = 0.0;
				
				// The totals are shown with "%.2f" in the default locale plus " €". The space and
				// the € sign are stripped, and a comma becomes a dot, before parsing.
				prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
				Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));

				// The value shown is the total minus the amount received. With 20.00 received and
				// a total of 12.20, vracilo is 7.80 and -7.80 is displayed.
				Double vracilo = prejeto - skupaj;
				et_vracilo.setText(String.format("%.2f", (vracilo * -1)) + " €");
				et_prejeto.setText(String.format("%.2f", prejeto) + " €");
				if (Izdatek.isTablet(this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        	imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
				}
			}
			catch(Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
			
			// Tapping a row puts the screen into edit mode. Other inputs and the keypad buttons
			// are disabled until OK is pressed.
			linArtikel.setOnClickListener(new View.OnClickListener(){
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
					et_popust.setEnabled(false);
					et_prejeto.setEnabled(false);
					et_vracilo.setEnabled(false);
					
					POS_poslovniPartnerSearch.setEnabled(false);
					
					POS_displayArtikel.setEnabled(false);
					
					
					POS_display.setText("");
					POS_display.requestFocus();
					
					for (int i=0; i<seznamGumbov.size(); i++) {
	    				seznamGumbov.get(i).setEnabled(false);
	    			}
					
					final Button btn_ok = (Button) findViewById(R.id.tipkovnica_ok);
					// While a row is being edited, OK is the only enabled button.
					btn_ok.setEnabled(true);
					// the tapped product row, read when OK is pressed
					final View izbranaVrstica = v;
					btn_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							ScrollView seznam = (ScrollView) findViewById(R.id.scrollView2);
							seznam.setEnabled(true);
							
							et_skupaj.setEnabled(true);
							et_popust.setEnabled(true);
							et_prejeto.setEnabled(true);
							et_vracilo.setEnabled(true);
							
							POS_poslovniPartnerSearch.setEnabled(true);
							POS_displayArtikel.setEnabled(true);

							for (int i=0; i<seznamGumbov.size(); i++) {
			    				seznamGumbov.get(i).setEnabled(true);
			    			}
							// Give OK back its normal handler, so this edit handler runs only
							// once.
							btn_ok.setOnClickListener(Izdatek.this);
							
							TextView tv_naziv = (TextView) izbranaVrstica.findViewById(1);
							TextView tv_kol = (TextView) izbranaVrstica.findViewById(2);
							TextView tv_popust = (TextView) izbranaVrstica.findViewById(3);
							TextView tv_cena = (TextView) izbranaVrstica.findViewById(4);
							TextView tv_znesek = (TextView) izbranaVrstica.findViewById(5);
							
							String trenutnaVrsticaArtikla = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ") + 
			   						", " + 
			   						tv_kol.getText().toString() + 
			   						", " + 
			   						tv_cena.getText().toString() +
			   						", " + 
			   						tv_znesek.getText().toString()).toString();
							String trenutnaVrsticaArtiklaBrezZneska = Html.fromHtml(tv_naziv.getText().toString().replace(" - ", " | ") + 
			   						", " + 
			   						tv_cena.getText().toString()).toString();
							
							
							POS_displayArtikel.setText(trenutnaVrsticaArtikla);
							
							// The entries in seznamArtiklovGlobal use the " | " and ", " format.
							// If more than one entry matches, the last one sets trenID.
							for (int i = 0; i < seznamArtiklovGlobal.size(); i++) {
								if (seznamArtiklovGlobal.get(i).equalsIgnoreCase(trenutnaVrsticaArtiklaBrezZneska)) {
									trenID = i;
								}
							}
								
							try {
								if (POS_displayArtikel.getText().toString().length() > 0) {
				
									System.out.println("SPREMEMBA: (trenID) :" + trenutnaVrsticaArtikla);
				
									String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));
									
									if (arti_davo.contains(getResources().getString(R.string.ddv2))) {
										// Tax is backed out of the row amount with fixed divisors,
										// not with arti_davo. For example, 10.95 / 1.095 gives a
										// base of 10.00 and a tax of 0.95. The two checks are
										// independent ifs, not else-ifs.
										Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.095;
										Double davek95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) - osnova95TrenArtikla;
										sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
										sum_davek95 = sum_davek95 - davek95TrenArtikla;
									}
									if (arti_davo.contains(getResources().getString(R.string.ddv1))) {

										Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.22;
										Double davek22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) - osnova22TrenArtikla;

										sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
										sum_davek22 = sum_davek22 - davek22TrenArtikla;
									}
									
									System.out.println("SPREMEMBA : " + seznamArtiklovGlobal.get(seznamArtiklovGlobal.indexOf(trenutnaVrsticaArtiklaBrezZneska)));
									// Rebuild the raw cart key from the row's visible text by
									// turning " | " back into " - " and ", " into ";". The result
									// must equal the matching seznamKosaricaRaw entry. If no entry
									// matches, indexOf gives -1, remove(-1) throws, and the catch
									// below shows a toast.
									int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrsticaArtikla.replace(" | ", " - ").replace(", ", ";"));
									
									seznamKosarica.remove(st_kosarica);
									seznamKosaricaParam.remove(st_kosarica);
									seznamKosaricaRaw.remove(st_kosarica);
									seznamKosaricaIzracun.remove(st_kosarica);
									System.out.println("SPREMEMBA brišem seznamKolicinArtiklov: " + seznamKolicinArtiklov.get(st_kosarica));
									seznamKolicinArtiklov.remove(st_kosarica);
									seznamArtiklov_nazivi.remove(st_kosarica);
									izbranZaIzbris = st_kosarica;

							        linPOS.removeView(izbranaVrstica);

									
									if (jeZvok) {
										final MediaPlayer mp = MediaPlayer.create(Izdatek.this, R.raw.beep_a);
										mp.start();
									}
									POS_displayArtikel.requestFocus();
									POS_displayArtikel.setText("");
			
									// No comma replacement is needed here, because this cell was
									// filled with Double.toString, which always uses '.'.
									Double znesek = Double.parseDouble(tv_znesek.getText().toString());
									skupaj = skupaj - znesek;
			
									EditText et_skupaj1 = (EditText) Izdatek.this.findViewById(R.id.et_skupaj);
									et_skupaj1.setText(String.format("%.2f", skupaj) + " €");
									new ArduinoConn().send(Izdatek.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");
			
									try {
										Double prejeto = 0.0;
			
										prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
										Double skupaj = Double.parseDouble(et_skupaj1.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
			
										Double vracilo = prejeto - skupaj;
										et_vracilo.setText(String.format("%.2f", (vracilo * -1)) + " €");
										et_prejeto.setText(String.format("%.2f", prejeto) + " €");
										if (isTablet(Izdatek.this)) {
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									        	imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
										}
									}
									catch(Exception e) {
										Toast.makeText(Izdatek.this, e.toString(), Toast.LENGTH_SHORT).show();
									}
							
									// Editing a row means removing it and then adding the same
									// article again. The new quantity is whatever was typed into
									// POS_display after it was cleared when the row was tapped.
									addProduct(id);
									
									//CLICK ON BARCODE BUTTON
									final ImageView imv_scan = (ImageView) Izdatek.this.findViewById(R.id.imv_scan);
									// After 500 ms the scanner is started again, but only when the
									// preference nacinVnosa is 1, which is also its default.
									imv_scan.postDelayed(new Runnable() {
										@Override
										public void run() {
											tabHost = (TabHost)findViewById(android.R.id.tabhost);
											tabHost.clearFocus();
											nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
										
											if (nacinVnosa == 1) {
												nacinVnosa = 0;
												imv_scan.performClick();
											}
											
										}
									}, 500);
		
								}
							} catch (Exception e) {
								Toast.makeText(Izdatek.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
								POS_displayArtikel.setText("");
								return;
							}
						}
					});

				}
			});
			
			linArtikel.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(final View v) {
				    // Alert Dialog Code Start
			        final AlertDialog alertDialog = new AlertDialog.Builder(Izdatek.this).create();
			        alertDialog.setTitle(getResources().getString(R.string.brisanje)); //Set Alert dialog title here
			        alertDialog.setMessage(getResources().getString(R.string.izbrisArtikla)); //Message here
			        
			        alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	try {
			            		TextView tv_naziv = (TextView) v.findViewById(1);
				       			TextView tv_kol = (TextView) v.findViewById(2);
				       			TextView tv_popust = (TextView) v.findViewById(3);
				       			TextView tv_cena = (TextView) v.findViewById(4);
				       			TextView tv_znesek = (TextView) v.findViewById(5);
				       			
				       			String trenutnaVrstica = Html.fromHtml(tv_naziv.getText().toString() + 
			       						";" + 
			       						tv_kol.getText().toString() + 
			       						";" + 
			       						tv_cena.getText().toString() +
			       						";" + 
			       						tv_znesek.getText().toString()).toString();
			   					
			   					String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));
			   				
			   					// Only the exact text "9.50000" counts as the reduced rate here.
			   					// Every other rate is backed out as 22 %. For example, 12.20 /
			   					// 1.22 gives a base of 10.00 and a tax of 10.00 * 0.22 = 2.20.
			   					if (arti_davo.equalsIgnoreCase("9.50000")) {
				   					Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.095;
				   					Double davek95TrenArtikla = osnova95TrenArtikla * 0.095;
				   					
				   					sum_osnova95 = sum_osnova95 - osnova95TrenArtikla;
				   					sum_davek95 = sum_davek95 - davek95TrenArtikla;
			   					}
			   					else {
			   						Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", ".")) / 1.22;
			   						Double davek22TrenArtikla = osnova22TrenArtikla * .22;
			   						
			   						sum_osnova22 = sum_osnova22 - osnova22TrenArtikla;
			   						sum_davek22 = sum_davek22 - davek22TrenArtikla;
			   					}
			   					
			   					// This key must match the raw form built in the else branch:
			   					// naziv;quantity;price;amount, with ';' between them. The name
			   					// cell holds "sifra - naziv - ean", as it was stored there.
			   					int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrstica);
			   					
			   					// The deleted row is hidden with GONE and stays in the layout.
			   					v.setVisibility(View.GONE);
			   					seznamKosarica.remove(st_kosarica);
			   					seznamKosaricaParam.remove(st_kosarica);
			   					seznamKosaricaRaw.remove(st_kosarica);
			   					seznamKosaricaIzracun.remove(st_kosarica);
			   					seznamKolicinArtiklov.remove(st_kosarica);
			   					seznamArtiklov_nazivi.remove(st_kosarica);
			   					izbranZaIzbris = st_kosarica;
			   					
			   					Double znesek = Double.parseDouble(tv_znesek.getText().toString());
								skupaj = skupaj - znesek;
								
				   				EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
	    			    		et_skupaj.setText(String.format("%.2f", skupaj) + " €");
	    			    		new ArduinoConn().send(Izdatek.this, " ;Znesek za placilo;" + String.format("%.2f", skupaj) + " EUR;;" + getResources().getString(R.string.URLnanosoft) + ";");
	    			    		try {
				    				Double prejeto = 0.0;
				    			
				    				prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
				    				Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("€", "").replace(",", "."));
				    			
				    				Double vracilo = prejeto - skupaj;
				    				et_vracilo.setText(String.format("%.2f", (vracilo * -1)) + " €");
		    		    			et_prejeto.setText(String.format("%.2f", prejeto) + " €");
				    				if (isTablet(Izdatek.this)) {
				    					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    				        	imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(), 0);
				    				}
	    		    			}
	    		    			catch(Exception e) {
	    		    				
	    		    			}
	    		    			
	    		    			//CLICK ON BARCODE BUTTON
								final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
								imv_scan.postDelayed(new Runnable() {
									@Override
									public void run() {
										tabHost = (TabHost)findViewById(android.R.id.tabhost);
										tabHost.clearFocus();
										nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
									
										if (nacinVnosa == 1) {
											nacinVnosa = 0;
											imv_scan.performClick();
										}
										
									}
								}, 500);	
			            	}
			            	catch (Exception e) {
			            		Toast.makeText(Izdatek.this, e.toString(), Toast.LENGTH_SHORT).show();
			            	}
			            }
			        });
			        alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            }
			        });
			        
			        alertDialog.setIcon(R.drawable.ic_menu_delete);
			        alertDialog.show();

			        // Alert Dialog Code End
			        
				   return true;
			   		
			    }
			});
				
			//posodobi izpise GUI
			scrl.post(new Runnable() {  
		        public void run() {  
		            scrl.fullScroll(View.FOCUS_DOWN);
		            AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					POS_displayArtikel.requestFocus();
		        }  
		    });      
		}
		
		// The counter only advances when the method did not return early above.
		st_produktov++;
		
		AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
		// Reset the quantity to 1 for the next article.
		POS_display.setText("1");
		
		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.requestFocusFromTouch();
		POS_displayArtikel.setText("");
	}
}
