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

public class POS_Narocilo extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener  {

	private SharedPreferences app_preferences;
	EditText et_prejeto, et_vracilo, et_skupaj, et_popust;
	private ArrayList<Button> seznamGumbov;
	private int st_produktov = 0;
	private ArrayList<String> seznamArtiklovGlobal;
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	private String izbranaCena_mpc="", izbranaCena_pcena="";

	private String textColor = "#000000";
	private int nacinVnosa = 0;
	private ArrayList<String> seznamArtiklov_nazivi = new ArrayList<String>();
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaRaw = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList <String>> articleDataGlobal = new ArrayList<ArrayList <String>>();
	private TabHost tabHost;
	private double skupaj=0, prejeto=0, vracilo=0;
	private int trenID=0;
	private double trenKOL = 1;
	
	// davki
	private double sum_osnova00=0, sum_osnova95=0, sum_osnova22=0;
	private double sum_davek00=0, sum_davek95=0, sum_davek22=0;

	double znesekBrezPopusta = 0;
	
	private int izbranZaIzbris = -1;
	private String artiCena = "";

    AlertDialog alertDialog=null;

	boolean jeZvok = true;
	private boolean popustZeUpostevan = false;
	
	/**
	 * The first call builds only the six-column header and adds no article. Later calls add the
	 * article at index id of articleDataGlobal, using the quantity in POS_display. st_produktov
	 * counts every completed call, the header included.
	 */
	public void addProduct(int id) {
		LinearLayout linPOSHeader = (LinearLayout) findViewById(R.id.lin_lay_pos_header);
		
		LinearLayout linPOS = (LinearLayout) findViewById(R.id.lin_lay_pos_vsebina);
		
		final ScrollView scrl =(ScrollView) findViewById(R.id.scrollView2);
		TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, (float) 1);

		String tab= "	";
		
		// removeView
		TextView tv = (TextView) linPOS.findViewById(77777777);
		linPOS.removeView(tv);
		// header - only first time
		if (st_produktov==0) {
			TableRow tr1 = new TableRow(this);
			
			tr1.setLayoutParams(llp);
			
			tr1.setBackgroundResource(R.layout.background_header_light_green);
			tr1.setGravity(Gravity.CENTER);
			
			for(int i=0;i<6;i++) {
				String t=null;
				TextView pe = new TextView(this);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(3,3,3,3);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));

				if (i==0) {
					t=getResources().getString(R.string.sifraEAN);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==1) {
					t=getResources().getString(R.string.naziv2);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==2) {
					t=getResources().getString(R.string.quantity2);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==3) {
					t=getResources().getString(R.string.popustVproc); 
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==4) {
					t=getResources().getString(R.string.cenaDDV);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				if (i==5) {
					t=getResources().getString(R.string.znesekDDV);
					pe.setText(Html.fromHtml(t).toString().toUpperCase());
				}
				
				// manjsa pisava, ce naprava ni tablica
				if (!isTablet(this))
					pe.setTextSize(10);
				tr1.addView(pe);
			}
			linPOSHeader.addView(tr1);
			
		} else {
			// other TRs
			// Create a new row to be added.
			TableRow tr2 = new TableRow(this);
			tr2.setLayoutParams(llp);
			tr2.setGravity(Gravity.CENTER);
			AutoCompleteTextView kol = (AutoCompleteTextView)findViewById(R.id.POS_display);
			// With an empty quantity the field is framed red and the method returns before
			// st_produktov++ and before the fields are reset.
			if (kol.getText().length()==0) {
				AutoCompleteTextView POS_display = (AutoCompleteTextView)findViewById(R.id.POS_display);
				POS_display.setBackgroundResource(R.layout.okvir_red);	
				return;
			} else {
				AutoCompleteTextView POS_display = (AutoCompleteTextView)findViewById(R.id.POS_display);
				POS_display.setBackgroundResource(R.layout.okvir);
				// The quantity must be a whole number. Input like "2.5" throws
				// NumberFormatException here, which is not caught in this method.
				trenKOL = Integer.parseInt(kol.getText().toString());
			}
			
			// nov linLayout - ker bomo za en ean vec vrstic 
			LinearLayout linArtikel = new LinearLayout(this);
			linArtikel.setLayoutParams(llp);
			linArtikel.setGravity(Gravity.CENTER);
			linArtikel.setOrientation(LinearLayout.VERTICAL);

			// The background alternates by parity. The header is counted, so the first article has
			// st_produktov 1.
			if(st_produktov%2==0) {
				linArtikel.setBackgroundResource(R.layout.background_light);
			} else {
				linArtikel.setBackgroundResource(R.layout.background_2_light);
			}

			// st4_ and st7_ choose which price columns are read. Any key missing from
			// articleFields gives indexOf -1, and get(-1) throws.
			String st1_="arti_sifr", st2_="arti_nazi", st4_=izbranaCena_mpc, st5_="arti_pe", st6_="arti_davo", st7_=izbranaCena_pcena;
			
			StringBuilder artikel_row = new StringBuilder();
			StringBuilder artikel_row_param = new StringBuilder();
			StringBuilder artikel_row_raw = new StringBuilder();
			
			String artiNaziv="", naziv="", artiEAN="";
			String artiSifra = articleDataGlobal.get(id).get(articleFields.indexOf(st1_));
			artiNaziv = articleDataGlobal.get(id).get(articleFields.indexOf(st2_));
			artiEAN = articleDataGlobal.get(id).get(articleFields.indexOf("arti_ean"));
			artiCena = articleDataGlobal.get(id).get(articleFields.indexOf(st4_));
			
			// za davek
			String s1 = articleDataGlobal.get(id).get(articleFields.indexOf(st5_));
			String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf(st6_));
			String arti_pcena = articleDataGlobal.get(id).get(articleFields.indexOf(st7_));

			AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

			// osnova in davek glede na davcno stopnjo artikla
			if (arti_davo.contains(getResources().getString(R.string.ddv1))) {
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				
				Double znesek = Double.valueOf(Double.parseDouble(Html.fromHtml(artiCena).toString()))* trenKOL;
				Double cena_brez_ddv = (znesek / (1+Double.parseDouble(arti_davo)/100));
				
				sum_osnova22 += cena_brez_ddv;
				sum_davek22 += znesek - cena_brez_ddv;
			} else if (arti_davo.contains(getResources().getString(R.string.ddv2))) {
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				
				Double znesek = Double.valueOf(Double.parseDouble(Html.fromHtml(artiCena).toString()))* trenKOL;
				Double cena_brez_ddv = (znesek / (1.0+Double.parseDouble(arti_davo)/100));
				
				sum_osnova95 += cena_brez_ddv;
				sum_davek95 += znesek - cena_brez_ddv;
			} else if (arti_davo.contains(getResources().getString(R.string.ddv3))) { 
				// 0% davek (DDV 3)
				trenKOL = Double.parseDouble(POS_display.getText().toString());
				
				Double znesek = Double.valueOf(Double.parseDouble(Html.fromHtml(artiCena).toString()))* trenKOL;
				Double cena_brez_ddv = (znesek / (1+Double.parseDouble(arti_davo)/100));
				
				sum_osnova00 += cena_brez_ddv;
				sum_davek00 += znesek - cena_brez_ddv;
			}

			for(int j=0;j<6;j++) {
				TextView pe = new TextView(this);
				pe.setTextSize(16);
				listTextviews.add(pe);
				pe.setLayoutParams(llp);
				pe.setPadding(10,10,10,10);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));

				// font 16 ostane samo na tabletih
				if (!isTablet(this))
					pe.setTextSize(10);

				// sifra - naziv - ean
				if(j==0||j==1) {
					// new TR
					TableRow trNazivArtikla = new TableRow(this);
					trNazivArtikla.setLayoutParams(llp);
					trNazivArtikla.setGravity(Gravity.CENTER);


					TextView NazivArtikla = new TextView(this);
					// The ids 1 to 5 are what both click handlers use to read this row back
					// through v.findViewById, so they are unique only within one linArtikel.
					NazivArtikla.setId(1);
					listTextviews.add(NazivArtikla);
					NazivArtikla.setLayoutParams(llp);
					NazivArtikla.setPadding(10,10,10,10);
					NazivArtikla.setTextSize(20);
					NazivArtikla.setGravity(Gravity.LEFT);
					NazivArtikla.setTextColor(Color.parseColor(textColor));

					if (!isTablet(this))
						NazivArtikla.setTextSize(10);
					
					if(j==0) {
						naziv += Html.fromHtml(artiSifra +" - "+artiNaziv+" - "+artiEAN);
						NazivArtikla.setText(Html.fromHtml("<b>"+naziv+"</b>"));
						artikel_row.append(""+Html.fromHtml(naziv)+";");
						
						artikel_row_param.append(""+Html.fromHtml(naziv)+";");
						// The raw form is "name;quantity;price;amount", with the amount as
						// Double.toString. The long-click handler rebuilds exactly this string
						// from the row's cells and looks it up with indexOf, so the cell texts and
						// this format must stay identical.
						artikel_row_raw.append(""+Html.fromHtml(naziv)+";");
						
						trNazivArtikla.addView(NazivArtikla);
						linArtikel.addView(trNazivArtikla);
					}
				}

				if (j==2) {
					pe.setText(Html.fromHtml(String.valueOf(trenKOL)));
					pe.setId(2);
					artikel_row.append(tab+""+tab+tab+Html.fromHtml(String.valueOf(trenKOL)+tab));
					
					artikel_row_param.append(""+Html.fromHtml(String.valueOf(trenKOL))+";");
					artikel_row_raw.append(""+Html.fromHtml(String.valueOf(trenKOL))+";");
				}
				if (j==3) {
					pe.setText(Html.fromHtml("0.00"));
					pe.setId(3);
				}
				if (j==4) {
					pe.setText(Html.fromHtml(artiCena));
					pe.setId(4);
					artikel_row.append(tab+""+Html.fromHtml(artiCena)+tab);
					
					artikel_row_param.append(""+Html.fromHtml(artiCena)+";");
					artikel_row_raw.append(""+Html.fromHtml(artiCena)+";");
				}	
				if (j==5) {
					// If parsing fails here, the row is never attached and the method returns
					// before st_produktov++. The tax sums above were already updated by then.
					try {
						trenKOL = Double.parseDouble(POS_display.getText().toString());						
						Double znesek = Double.valueOf(Double.parseDouble(Html.fromHtml(artiCena).toString()))* trenKOL;

						pe.setText(Html.fromHtml(znesek.toString()));
						
						pe.setId(5);
						skupaj += znesek;
						if (popustZeUpostevan) {
							// The undiscounted total grows only after a discount has already been
							// applied.
							znesekBrezPopusta += znesek;
						}
						// pod vsako postavko je tudi prikazano skupno za placilo
						EditText et_skupaj = (EditText)findViewById(R.id.et_skupaj);
						EditText et_popust = (EditText)findViewById(R.id.et_popust);
						EditText et_prejeto = (EditText)findViewById(R.id.et_prejeto);
						EditText et_vracilo = (EditText)findViewById(R.id.et_vracilo);

						et_skupaj.setText((""+String.format("%.2f", skupaj))+" \u20AC");
						
						// Every change to the total is also sent to ArduinoConn as
						// semicolon-separated fields: a blank, a label, the total with "EUR", an
						// empty field and the URL string.
						new ArduinoConn().send(this," ;Znesek za placilo;"+(""+String.format("%.2f", skupaj))+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";");

						// The display row gets the running total, not this line's amount.
						artikel_row.append(Html.fromHtml((""+String.format("%.2f", skupaj))+" \u20AC"));
						
						artikel_row_param.append(Html.fromHtml(""+String.format("%.2f", znesek)));
						artikel_row_raw.append(Html.fromHtml(""+znesek.toString()));
					} catch(Exception e1) {
						Toast.makeText(this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
						AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView)findViewById(R.id.POS_displayArtikel);
						POS_displayArtikel.setText("");
						return;
					}

				}				
				// Every j adds a cell to tr2, including 0, 1 and 3, so the six cells line up with
				// the six header columns. The name sits in its own row above.
				tr2.addView(pe);
			}
			linArtikel.addView(tr2);
			linPOS.addView(linArtikel);

			AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView)findViewById(R.id.POS_displayArtikel);
			POS_displayArtikel.requestFocus();
			// nastavljen fokus na vnos nove sifre artikla
			seznamArtiklov_nazivi.add(POS_displayArtikel.getText().toString());

			// These six lists are parallel, so index i in each one is the same cart line. Every
			// removal must hit all of them at the same index, or the lines drift out of step.
			// seznamKosarica entries carry the article index and a "|" in front.
			seznamKosarica.add(id+"|"+artikel_row.toString());
			seznamKosaricaParam.add(artikel_row_param.toString());
			seznamKosaricaRaw.add(artikel_row_raw.toString());
			// shranimo se davek in pcena v to tabelo
			seznamKosaricaIzracun.add(artikel_row_raw.toString()+";"+arti_davo+";"+arti_pcena);
			
			seznamKolicinArtiklov.add(Integer.parseInt(kol.getText().toString()));
			
			Double.valueOf(trenKOL);
			// preracun vracila glede na prejeti znesek
			try
			{
				Double vracilo = Double.valueOf(0);
				// String.format follows the default locale and may write a comma, so spaces, the
				// euro sign and commas are stripped before parsing. The field shows total minus
				// received: a total of 7.50 with 10.00 received shows -2.50. An empty received
				// field throws and only shows a toast.
				Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko
				Double skupaj = Double.parseDouble(et_skupaj.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko

				vracilo = prejeto - skupaj;

				et_vracilo.setText(""+String.format("%.2f", (vracilo * -1))+" \u20AC");
				et_prejeto.setText(""+String.format("%.2f", prejeto)+" \u20AC");
				if (isTablet(POS_Narocilo.this)) {
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(),0);
				}
			}
			catch(Exception e1)
			{
				Toast.makeText(POS_Narocilo.this, e1.toString(), Toast.LENGTH_SHORT).show();
			}

			linArtikel.setOnClickListener(new View.OnClickListener() { // tapnemo na artikel
				@Override
				public void onClick(final View v) {
					
					AutoCompleteTextView POS_display1 = (AutoCompleteTextView) findViewById(R.id.POS_display);
					final AutoCompleteTextView POS_displayArtikel1 = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					final AutoCompleteTextView POS_poslovniPartnerSearch1 = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
					final ScrollView seznam = (ScrollView)findViewById(R.id.scrollView2);

					seznam.setEnabled(false);
					final EditText et_skupaj1 = (EditText)findViewById(R.id.et_skupaj);
					final EditText et_popust1 = (EditText)findViewById(R.id.et_popust);
					final EditText et_prejeto1= (EditText)findViewById(R.id.et_prejeto);
					final EditText et_vracilo1 = (EditText)findViewById(R.id.et_vracilo);

					et_skupaj1.setEnabled(false);
					et_popust1.setEnabled(false);
					et_prejeto1.setEnabled(false);
					et_vracilo1.setEnabled(false);
					POS_poslovniPartnerSearch1.setEnabled(false);
					POS_displayArtikel1.setEnabled(false);
					
					POS_display1.setText(""); 
					POS_display1.requestFocus();
					
					for (int i=0; i<seznamGumbov.size(); i++) {
						Button btn = seznamGumbov.get(i);
						btn.setEnabled(false);
					}
					
					// While a line is being edited, only OK stays enabled, and its listener is
					// replaced until the edit finishes.
					final Button btn_ok = (Button) findViewById(R.id.tipkovnica_ok);
						btn_ok.setEnabled(true);
						btn_ok.setOnClickListener(new View.OnClickListener() { //spremenim funkcijo za gumb OK
							@Override
							public void onClick(View btnView) {
								ScrollView seznam = (ScrollView)findViewById(R.id.scrollView2);

								seznam.setEnabled(true);
								et_skupaj1.setEnabled(true);
								et_popust1.setEnabled(true);
								et_prejeto1.setEnabled(true);
								et_vracilo1.setEnabled(true);
								POS_poslovniPartnerSearch1.setEnabled(true);
								POS_displayArtikel1.setEnabled(true);

								for (int i=0; i<seznamGumbov.size(); i++) {
									Button btn = seznamGumbov.get(i);
									btn.setEnabled(true);

								}		
								// tudi gumb ok damo nazaj na zacetni dogodek
						        btn_ok.setOnClickListener(POS_Narocilo.this);
						        // vse podatke o artiklu dobimo v kliknjenem objektu
								TextView tv_naziv = (TextView) v.findViewById(1);
								TextView tv_kol = (TextView) v.findViewById(2);
								TextView view = (TextView) v.findViewById(3);
								TextView tv_cena = (TextView) v.findViewById(4);
								TextView tv_znesek = (TextView) v.findViewById(5);
								String trenutnaVrsticaArtikla = Html.fromHtml(
										tv_naziv.getText().toString().replace(" - ", " | ")+", "+tv_kol.getText().toString()+", "+tv_cena.getText().toString()+", "+tv_znesek.getText().toString()
										).toString();
								String trenutnaVrsticaArtiklaBrezZneska = Html.fromHtml(
										tv_naziv.getText().toString().replace(" - ", " | ")+", "+tv_cena.getText().toString()
										).toString();
								POS_displayArtikel1.setText(trenutnaVrsticaArtikla);
								// poiscemo index trenutnega artikla v seznamu vseh artiklov
								for (int i=0; i<seznamArtiklovGlobal.size();i++) {
									if (seznamArtiklovGlobal.get(i).equalsIgnoreCase(trenutnaVrsticaArtiklaBrezZneska)) {
										trenID = i;

									}
								}	
								try {
									// preverimo, da je neko besedilo notri
									if (POS_displayArtikel1.getText().toString().length()>0) {
										System.out.println("SPREMEMBA: "+"(trenID) :"+trenutnaVrsticaArtikla);

										String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));
										// odstejemo osnovo in davek artikla
										if (arti_davo.contains(getResources().getString(R.string.ddv2))) {
											// This path divides by fixed factors, not the parsed
											// rate. Only rows matching ddv2 or ddv1 are taken out
											// of the sums. For example, 10.95 / 1.095 gives a base
											// of 10.00 and tax of 0.95.
											Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))/1.095;
											Double davek95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))-osnova95TrenArtikla;
											sum_osnova95=sum_osnova95-osnova95TrenArtikla;
											sum_davek95=sum_davek95-davek95TrenArtikla;
										}									
										if (arti_davo.contains(getResources().getString(R.string.ddv1))) {
											Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))/1.22;
											Double davek22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))-osnova22TrenArtikla;
											sum_osnova22=sum_osnova22-osnova22TrenArtikla;
											sum_davek22=sum_davek22-davek22TrenArtikla;										
										}

										System.out.println("SPREMEMBA : "+seznamArtiklovGlobal.get(seznamArtiklovGlobal.indexOf(trenutnaVrsticaArtiklaBrezZneska)));
										// v kosarici poiscemo index artikla
										int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrsticaArtikla.replace(" | ", " - ").replace(", ", ";")); 
										
										// tu samo odstranimo iz seznamov
										seznamKosarica.remove(st_kosarica);
										seznamKosaricaParam.remove(st_kosarica);
										seznamKosaricaRaw.remove(st_kosarica);
										seznamKosaricaIzracun.remove(st_kosarica);
										System.out.println("SPREMEMBA bri\u0161em seznamKolicinArtiklov: "+seznamKolicinArtiklov.get(st_kosarica));
										seznamKolicinArtiklov.remove(st_kosarica);
										
										seznamArtiklov_nazivi.remove(st_kosarica);
																			
										izbranZaIzbris = st_kosarica;
										
										linPOS.removeView(v);
										if (jeZvok) {
											MediaPlayer mp = MediaPlayer.create(POS_Narocilo.this, R.raw.beep_a);
											mp.start();
										}
										
										POS_displayArtikel1.requestFocus();
										POS_displayArtikel1.setText("");
										
										// This text came from Double.toString, so it always has a
										// dot and needs no comma replacement.
										Double znesek = Double.parseDouble(tv_znesek.getText().toString());
										skupaj -= znesek;
										et_skupaj1.setText((""+String.format("%.2f", skupaj))+" \u20AC");
										
										new ArduinoConn().send(POS_Narocilo.this," ;Znesek za placilo;"+(""+String.format("%.2f", skupaj))+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";");
										try
										{
											Double vracilo = Double.valueOf(0);
											Double prejeto = Double.parseDouble(et_prejeto1.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko
											Double skupaj = Double.parseDouble(et_skupaj1.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko

											vracilo = prejeto - skupaj;
											
											et_vracilo1.setText(""+String.format("%.2f", (vracilo * -1))+" \u20AC");
											et_prejeto1.setText(""+String.format("%.2f", prejeto)+" \u20AC");
											if (isTablet(POS_Narocilo.this)) {
												InputMethodManager imm = (InputMethodManager)getSystemService(
													      Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(et_prejeto1.getWindowToken(),0);
											}
										}
										catch(Exception e1)
										{
											Toast.makeText(POS_Narocilo.this, e1.toString(), Toast.LENGTH_SHORT).show();
										}
										// The old line is removed first, then the same article is
										// added again with the quantity just typed. A tap
										// therefore replaces the line rather than adding a second
										// one, and st_produktov grows again.
										addProduct(id);
										
										final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
										// After 500 ms, if the nacinVnosa preference (default 1)
										// is 1, scanning starts again by clicking the scan image.
										// Only the field is reset to 0; the stored preference is
										// not.
										imv_scan.postDelayed(new Runnable() {
											@Override
											public void run() {
												tabHost = (TabHost) findViewById(android.R.id.tabhost);
												tabHost.clearFocus();
												 
												// preberem preference
												    nacinVnosa= app_preferences.getInt("nacinVnosa", 1);
												    
												    if (nacinVnosa==1) {
												    	nacinVnosa=0;
												    	imv_scan.performClick();
											    	}

											}
										}, 500);

									} // ce je res notri besedilo
								} catch(Exception e) {
									Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.nepopolniPodatkiArtikla), Toast.LENGTH_SHORT).show();
									POS_displayArtikel1.setText("");
								}

							}
						});
					}
			});

			linArtikel.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {

					AlertDialog alertDialog = new AlertDialog.Builder(POS_Narocilo.this).create();
					alertDialog.setTitle(getResources().getString(R.string.brisanje));
					alertDialog.setMessage(getResources().getString(R.string.izbrisArtikla));

					alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								TextView tv_naziv = (TextView) v.findViewById(1);
								TextView tv_kol = (TextView) v.findViewById(2);
								TextView view = (TextView) v.findViewById(3);
								TextView tv_cena = (TextView) v.findViewById(4);
								TextView tv_znesek = (TextView) v.findViewById(5);
								String trenutnaVrstica = Html.fromHtml(
										tv_naziv.getText().toString()+";"+tv_kol.getText().toString()+";"+tv_cena.getText().toString()+";"+tv_znesek.getText().toString()
										).toString();
								
								String arti_davo = articleDataGlobal.get(id).get(articleFields.indexOf("arti_davo"));

								// Only the exact string "9.50000" counts as the lower rate here;
								// everything else goes to the 22 group. Tax is base times rate,
								// which equals amount minus base: 12.20 / 1.22 = 10.00, and 10.00
								// * 0.22 = 2.20.
								if (arti_davo.equalsIgnoreCase("9.50000")) {
									Double osnova95TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))/1.095;
									Double davek95TrenArtikla = osnova95TrenArtikla*0.095;
									sum_osnova95=sum_osnova95-osnova95TrenArtikla;
									sum_davek95=sum_davek95-davek95TrenArtikla;
								} else {
									Double osnova22TrenArtikla = Double.parseDouble(tv_znesek.getText().toString().replace(",", "."))/1.22;
									Double davek22TrenArtikla = osnova22TrenArtikla*0.22;
									sum_osnova22=sum_osnova22-osnova22TrenArtikla;
									sum_davek22=sum_davek22-davek22TrenArtikla;
								}

								// v kosarici poiscemo index artikla
								int st_kosarica = seznamKosaricaRaw.indexOf(trenutnaVrstica); 

								// This row is only hidden, whereas a tap removes its row from
								// linPOS.
								v.setVisibility(View.GONE);
								
								// tu samo odstranimo iz seznamov
								seznamKosarica.remove(st_kosarica);
								seznamKosaricaParam.remove(st_kosarica);
								seznamKosaricaRaw.remove(st_kosarica);
								seznamKosaricaIzracun.remove(st_kosarica);
								seznamKolicinArtiklov.remove(st_kosarica);
								
								seznamArtiklov_nazivi.remove(st_kosarica);
																	
								izbranZaIzbris = st_kosarica;
								
								Double znesek = Double.parseDouble(tv_znesek.getText().toString());
								skupaj -= znesek;
								EditText et_skupaj1 = (EditText)findViewById(R.id.et_skupaj);
								et_skupaj1.setText((""+String.format("%.2f", skupaj))+" \u20AC");
								
								new ArduinoConn().send(POS_Narocilo.this," ;Znesek za placilo;"+(""+String.format("%.2f", skupaj))+" EUR;;"+getResources().getString(R.string.URLnanosoft)+";");
								try
								{
									Double vracilo = Double.valueOf(0);
									Double prejeto = Double.parseDouble(et_prejeto.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko
									Double skupaj = Double.parseDouble(et_skupaj1.getText().toString().replace(" ", "").replace("\u20AC", "").replace(",", ".")); // spreminjanje besedila v stevilko

									vracilo = prejeto - skupaj;
									et_vracilo.setText(""+String.format("%.2f", (vracilo * -1))+" \u20AC");
									et_prejeto.setText(""+String.format("%.2f", prejeto)+" \u20AC");
									if (isTablet(POS_Narocilo.this)) {
										InputMethodManager imm = (InputMethodManager)getSystemService(
											      Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(et_prejeto.getWindowToken(),0);
									}
								}
								catch(Exception e1)
								{}
								
								final ImageView imv_scan = (ImageView) findViewById(R.id.imv_scan);
								imv_scan.postDelayed(new Runnable() {
									@Override
									public void run() {
										tabHost = (TabHost) findViewById(android.R.id.tabhost);
										tabHost.clearFocus();
										 
										// preberem preference
										    nacinVnosa= app_preferences.getInt("nacinVnosa", 1);
										    
										    if (nacinVnosa==1) {
										    	nacinVnosa=0;
										    	imv_scan.performClick();
											}

									}
								}, 500);

							} catch(Exception e) {
								Toast.makeText(POS_Narocilo.this, e.toString(), Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alertDialog.setIcon(R.drawable.ic_menu_delete);
					alertDialog.show();

					return true; //mora biti za true, ker drugace, se tudi OnClickListener hkrati klice
				}
			});

			// Posting waits for layout, so fullScroll reaches the row just added.
			scrl.post(new Runnable() {
				@Override
				public void run() {
					scrl.fullScroll(ScrollView.FOCUS_DOWN);
					AutoCompleteTextView POS_displayArtikel1 = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
					POS_displayArtikel1.requestFocus();
				}
			});

		}

		st_produktov++;

		AutoCompleteTextView POS_display = (AutoCompleteTextView)findViewById(R.id.POS_display);
		// Each finished call resets the quantity to 1 and clears the article field for the next
		// entry.
		POS_display.setText("1");

		AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		POS_displayArtikel.requestFocusFromTouch();
		POS_displayArtikel.setText("");

	} //konec addProduct
}
