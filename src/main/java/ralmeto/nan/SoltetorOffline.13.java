package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	private SharedPreferences app_preferences;
	private Dialog dialog;
	EditText et_skupaj, et_popust;
	private String pe_, zadnjiRacun="";
	private ArrayList<String> seznamKosarica = new ArrayList<String>(), seznamRacunovZaUpload = new ArrayList<String>();
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	private ArrayList<String> seznamCustomCenArtiklov = new ArrayList<String>();
	private double vrednostPopusta = 0;
	private String Str_pass="";
	private boolean offlineMode= true; 
	
	public boolean insertINTOdb(final String url, final String naziv_podjetja, final String pe, final String address,
									final String ptt, final String city, final String ddv_id, final String idz, 
									final String blagajnik, final String id_racuna, final String datum_racuna, final String kupec, 
									final String skupaj_, final String skupaj_davek_095, final String skupaj_davek_022,
									final String skupaj_osnova_095, final String skupaj_osnova_022, final String nacini_placil_,
									final String zneski_placil_, final String text5, final String text6, final String artikli_,
									final ArrayList<Double> seznamPlacil_, final ArrayList<String> seznamNacinovPlacil_, final String bink_osta_){
		
		String kupec_naziv = "", naziv2_kupec="", kupec_naslov = "", kupec_posta = "",kupec_postnaSt="", kupec_IDddv="",sifra_partnerja="", jeKupecZavezanec=""; 
		try {
			String[] seznamKupec = kupec.split("<br />");
			String[] seznamProsto = seznamKupec[3].split(" ");
			kupec_naziv = seznamKupec[0].toUpperCase(); //Text - naziv podjetja v vrstici
			naziv2_kupec = seznamKupec[1]; //Text - naziv podjetja v vrstici					
			kupec_naslov = seznamKupec[2]; //Text - naslov podjetja v vrstici
			kupec_posta = seznamProsto[1]; //Text - pošta
			kupec_postnaSt = seznamProsto[0]; //Text - poštna številka
			kupec_IDddv = seznamKupec[4].replace(getResources().getString(R.string.idddvDolgi), "").trim(); //Text - id za DDV
			sifra_partnerja = seznamKupec[5].replace(getResources().getString(R.string.itemID), "").trim(); //Text - id partnerja (za ID)					
			jeKupecZavezanec = seznamKupec[6].replace(getResources().getString(R.string.taxObligation2), "").trim(); //Text - boolean, ali je kupec zavezanec oz. ne				
					
		} catch (Exception e) {
			
		}		
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //formatiranje datuma
	     try {
	     	formatter.parse(datum_racuna); 
	     	
	     } catch (ParseException e) {	     	
	     	e.printStackTrace();
	     } 
				
	     String bink_plas_1 = "", bink_plas_2= "",bink_plas_3= "";
	     Double  bink_pznes_1 = 0.0,bink_pznes_2= 0.0,bink_pznes_3 = 0.0;
	     /*Nastaviti Nacine placila*/
	     try {
         	bink_plas_1 = seznamNacinovPlacil_.get(0);
         	bink_pznes_1 = seznamPlacil_.get(0);
 		} catch (Exception e) {
 			
 		}
    	 
 		try {
		    bink_plas_2 = seznamNacinovPlacil_.get(1);
	        bink_pznes_2 = seznamPlacil_.get(1);
 		} catch (Exception e) {
 			
 		}
         
 		try {
 			bink_plas_3 = seznamNacinovPlacil_.get(2);
 	        bink_pznes_3 = seznamPlacil_.get(2);
		} catch (Exception e) {
		
		}
         
         Double kolikoGotovine = 0.0;
 		/*gotovina se sesteje posebej*/
 		for(int s = 0; s<seznamNacinovPlacil_.size(); s++) {
 			if(seznamNacinovPlacil_.get(s).equalsIgnoreCase("gotovina")) {
 				kolikoGotovine += seznamPlacil_.get(s);
 			}
 		}
 		
 		seznamPlacil_.clear();
 		seznamNacinovPlacil_.clear();
 		
      
         String artikli_data = "";
         
         
         /*nastavi informacije o artiklih*/
         for (int i = 0; i < seznamKosarica.size(); i++) {
						String id = seznamKosarica.get(i).substring(0, seznamKosarica.get(i).indexOf("|")).trim();
						String kolicina = this.seznamKolicinArtiklov.get(i).toString();
						String customPcena = this.seznamCustomCenArtiklov.get(i).toString().split(";")[0];
						String customArtiCena = this.seznamCustomCenArtiklov.get(i).toString().split(";")[1];
						System.out.println("kosarica: " + seznamKosarica.get(i) + " --> " + id);
						
						artikli_data += pe_ + ";";
		     			/*id_racuna*/
						artikli_data += "id_racuna_za_menjavo" + ";";
												
		     			/*temporary index*/
		     			artikli_data += (i+1) + ";";

		     			/*arti_sifr*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_sifr") + ";";
			     			
				    	/*arti_sifrd*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_sifrd") + ";";
		     			
			     		/*arti_nazi*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_nazi").toString().replace("%", Uri.encode("%")) + ";";
		     			
			     		/*arti_sklad*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_sklad") + ";";
		     			
			     		/*kolicina*/
		     			artikli_data += kolicina + ";";
		     			
			     		/*arti_mere*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_mere") + ";";
		     			
			     		/*arti_davo*/
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_davo") + ";";
		     			
			     		/*arti_davz*/			     		
		     			try {
		     				artikli_data += getArticleById(Integer.valueOf(id), "arti_davz") + ";";
		     			} catch (Exception e) {
		     				artikli_data += ";";
						}		     			
		     			String cenaArtikla = customArtiCena; // privzeto je osnovna prodajna 
		     			if(!customPcena.equalsIgnoreCase(customArtiCena)) { //ce je drugace, uporabi posebno predpisano ceno
		     				cenaArtikla = customPcena;
		     			}
		     			Double cena_brez_ddv = 0.0;
		     			
		     			/*arti_davo; ce je ddv izklopljen, potem ne pricakuje np. "0%"*/
				     	if (Double.parseDouble(getArticleById(Integer.valueOf(id), "arti_davo").get(0)) >= 0) {
				     		cena_brez_ddv = (Double.parseDouble(kolicina)*Double.parseDouble(cenaArtikla)/(1+Double.parseDouble(getArticleById(Integer.valueOf(id), "arti_davo").get(0))/100));	
				     	} else {			     	
				     		cena_brez_ddv = (Double.parseDouble(kolicina)*Double.parseDouble(cenaArtikla));
				     	}	
				     	
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_raba") + ";";
					    artikli_data += getArticleById(Integer.valueOf(id), "arti_stro") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_zadn") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_neto") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_brut") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_povp") + ";";
				     	artikli_data += getArticleById(Integer.valueOf(id), "arti_proi") + ";";
		     			artikli_data += cenaArtikla + ";";
		     			
		     			artikli_data += cenaArtikla + ";";
		     			
			     		/*arti_minz*/			     			
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_minz") + ";";    						
		     			
		     			/*cena brez ddv*/
		     			artikli_data += cena_brez_ddv + ";";
		     			
		     			/*kolicina * cena*/
		     			artikli_data += Double.parseDouble(kolicina)*Double.parseDouble(cenaArtikla) + ";";
		     			
			     		/*arti_opis*/			     			
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_opis").toString().replace("%", Uri.encode("%")) + ";";
		     			
			     		/*arti_vrsta*/			     			
		     			artikli_data += getArticleById(Integer.valueOf(id), "arti_vrsta") + Uri.encode("#"); //"#" zakljuci zapis artikla									
     		}

         
         String binkaso_login = getResources().getString(R.string.URLbinkaso) + "?"  +
                "f=2&licenceID=" + app_preferences.getString("licence", "") +    
				"&UserName=" + Uri.encode(blagajnik) + "&Password=" + Uri.encode(Str_pass);    
         
         if(kupec_naziv.equalsIgnoreCase("")) {
        	 kupec_naziv = getResources().getString(R.string.individualniKupec);
         }

         app_preferences.getString("pass_nazi_1", "");
       
         pe_ = app_preferences.getString("pe", "00");
         
         SimpleDateFormat dt_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
 		 SimpleDateFormat dt_2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
 		 SimpleDateFormat dt_3 = new SimpleDateFormat("yyMMddHHmmss");

 		 /*nastavi indeks in stevilko racuna*/
 		 String InvoiceNumber = id_racuna;
 		 Toast.makeText(this, InvoiceNumber, Toast.LENGTH_SHORT).show();
 		 String prviDelVrste = "POS";
        
 		String vrstaRacuna = prviDelVrste + "-" + pe + "-" + InvoiceNumber;
 		
 		/*datum racuna*/
 		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
 	    Date testDate = null;
 	    
        String formattedDate = "";
        String qrZOI = "", decimalZOILeadingZeros="";    
        
 	    String IssueDateTime = datum_racuna;
 	    try {
 	        testDate = sdf.parse(IssueDateTime);
 	    } catch (Exception e) {
 	        e.printStackTrace();
 	    }        
 	    formattedDate = dt_1.format(testDate);  
 	  
 	    /*datum za QR*/
 	    String dateQR = dt_3.format(testDate);        
 	    
 	    /*naslednja stevilka racuna iz zadnjega racuna*/
 	    InvoiceNumber = String.valueOf(prefixZeros(String.valueOf(Integer.valueOf(zadnjiRacun.substring(0, zadnjiRacun.indexOf("-"))).intValue() + 1) + zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8)); //get the data after '-'
 	    
 	    System.out.println("OFFLINE DEBUGIRANJE: 4 - " + InvoiceNumber);
 	            
         	zadnjiRacun = prefixZeros(String.valueOf(Integer.valueOf(zadnjiRacun.substring(0, zadnjiRacun.indexOf("-"))).intValue() + 1) + zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8); //get the data after '-'           
 	       
 	       InvoiceNumber = zadnjiRacun;
 	       
 	        System.out.println("OFFLINE DEBUGIRANJE: 5 - " + zadnjiRacun);
 	        
 	        app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
 	        SharedPreferences.Editor editor = app_preferences.edit();
 	        
 		    editor.putString("zadnjiRacun", zadnjiRacun);	 
 	       editor.commit();
 	       
 	      System.out.println("IDRAČUNA: " + id_racuna);
 	      System.out.println("IDRAČUNA: " + InvoiceNumber);
 	      System.out.println("IDRAČUNA: " + "zadnjiRacun: " + zadnjiRacun);
 	      
 	       
 	        String TaxNumber = ddv_id.replace("SI", "");
 	        String TerminalID = this.app_preferences.getString("terminalID","").trim();
 	        /*Calculate ZOI from given parameters*/
 	        String ZOI_ = calculateZOI(TaxNumber, IssueDateTime, InvoiceNumber, pe, TerminalID, skupaj_);
 	       
 	        /*Convert to decimal value for QR - hex to decimal*/
 	        BigInteger decimalZOI = new BigInteger(ZOI_, 16);        
 	       
 	        /*QR code value - 39 digits*/
 	        decimalZOILeadingZeros = prefixZeros(String.valueOf(decimalZOI),39);
 	        /*Generate QR encoded ZOI*/
 	        String qrZOI_ = decimalZOILeadingZeros + TaxNumber + dateQR;
 	        /*Calculate Mod10 checksum*/
 	        qrZOI_ += Mod10AlaFurs(qrZOI_);
 	        qrZOI = qrZOI_;
 	        
 	        String poizvedba_insert="&bink_pe=" + pe_ + "&pe=" + pe_ +
		 			"&bink_stdo="+ InvoiceNumber +
		 			
		 			"&bink_sklad=" + app_preferences.getString("selWH", "00") + "&bink_ozna=" + "AP" + "&bink_ozna2=" + "" +
		 			"&bink_datd=" + datum_racuna + "&bink_vpro="+"132" + "&bink_part=" + sifra_partnerja  + "&bink_sifs=" + "" +
		 			"&bink_aktiven=" + "" + "&bink_nazi_1=" + kupec_naziv.replace(",", "~") + "&bink_nazi_2=" + naziv2_kupec.replace("/", "").replace(",", "~")+   
		 			"&bink_nasl=" + kupec_naslov.replace(",", "~") + 
		 			"&bink_ptts=" + kupec_postnaSt.replace(",", "~") + "&bink_ptti=" + kupec_posta.replace(",", "~") +  
		 			"&bink_idddv=" + kupec_IDddv +
		 			"&bink_ddvz=" + jeKupecZavezanec + "&bink_blag=" + this.getActionBar().getSelectedTab().getText().toString() + "&bink_blag_davs=" + app_preferences.getString("bink_blag_davs_offline", "") +
		 			"&bink_stpo=" + seznamKosarica.size() + "&bink_skne=" + "" + "&bink_rabo=" + et_popust.getText().toString().replace("%", "") +
		 			"&bink_rabz="+ vrednostPopusta +
		 			"&bink_davo1="+ skupaj_osnova_095.replace(",", ".") + "&bink_davz1="+ skupaj_davek_095.replace(",", ".")+
		 			"&bink_davo2="+ skupaj_osnova_022.replace(",", ".") + "&bink_davz2="+ skupaj_davek_022.replace(",", ".") +
		 			"&bink_skup="+ String.valueOf(Double.valueOf(Double.valueOf(skupaj_osnova_095.replace(",", ".")) + Double.valueOf(skupaj_osnova_022.replace(",", ".")))).replace(",", ".")	+
		 			"&bink_skup2="+ skupaj_.replace(",", ".")+
		 			"&bink_goto=" + String.valueOf(kolikoGotovine).replace(",", ".") + "&bink_osta=" + bink_osta_.replace(",", ".") + "&bink_eur=" + "" + "&bink_zaklj=" + "" +		 			
		 			"&bink_plas_1=" + bink_plas_1 + "&bink_pznes_1=" + String.valueOf(bink_pznes_1).replace(",", ".") + "&bink_datp_1=" + datum_racuna +
		 			"&bink_plas_2=" + bink_plas_2 + "&bink_pznes_2=" + String.valueOf(bink_pznes_2).replace(",", ".") + "&bink_datp_2=" + datum_racuna +
		 			"&bink_plas_3=" + bink_plas_3 + "&bink_pznes_3=" + String.valueOf(bink_pznes_3).replace(",", ".") + "&bink_datp_3=" + datum_racuna +
		 			"&bink_seznamArtiklov=" + artikli_data.replace(",", "~") +
		 			"&bink_zoi=" + ZOI_ + "&bink_datum_zoi=" + datum_racuna + "&bink_datum_qr=" + datum_racuna + "&bink_qr=" + qrZOI + "&bink_term=" + app_preferences.getString("terminalID","").trim();
 	        
 	        if(offlineMode) { //v offline nacinu shrani racune za kasnejso sinhronizacijo		 			    	
		 			    	
			 			app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);	
			 			String poskus2 = app_preferences.getString("seznamRacunovZaUpload", "");
			 			
			 			String[] estimatedIndexedArray = poskus2.split(",");
			 			seznamRacunovZaUpload = new ArrayList<String>();
			 			
			 			seznamRacunovZaUpload.clear();
			 			
			 			for(int r=0; r<estimatedIndexedArray.length; r++) {
			 				seznamRacunovZaUpload.add(estimatedIndexedArray[r]);
			 			}
		    	
		    	
					    seznamRacunovZaUpload.add(poizvedba_insert);
					    editor.putString("seznamRacunovZaUpload", seznamRacunovZaUpload.toString());
					    editor.commit();
					    
					    for(int g=0; g<seznamRacunovZaUpload.size(); g++) {
					    	
					    	try {
					    		String poizvedba = seznamRacunovZaUpload.get(g).toString();
					    		if(poizvedba.length() > 3) {
					    			writeToFile(binkaso_login + "?" + seznamRacunovZaUpload.get(g).toString(), 
					    					poizvedba.substring(poizvedba.indexOf("&bink_stdo=")+11, poizvedba.indexOf("&bink_sklad")));	
					    		}
					    		
							} catch (Exception e) {
								
							}
				    		
					    	System.out.println("IZPIS BINKASO: " + seznamRacunovZaUpload.get(g).toString());
					    	
					    }
					    
					    System.out.println("seznamRacunovZaUpload: Št.= " + seznamRacunovZaUpload.size() + " --> " + app_preferences.getString("seznamRacunovZaUpload", ""));		 
	        
		    	Intent printDocument=new Intent(SoltetorOffline.this,PrintingActivity.class);	        
			   	printDocument.putExtra("vrstaPrinta", "posracun");  
			   	printDocument.putExtra("url", url);
			   	printDocument.putExtra("podjetje", naziv_podjetja);
			   	printDocument.putExtra("pe", pe);
			    printDocument.putExtra("naslov", address);
			    printDocument.putExtra("posta", ptt + " " + city);
			    printDocument.putExtra("davcna", ddv_id);
			    printDocument.putExtra("maticna", idz);
			    printDocument.putExtra("user", this.getActionBar().getSelectedTab().getText().toString());
			    printDocument.putExtra("idRacun", String.valueOf(InvoiceNumber));
			    printDocument.putExtra("kraj", ptt + " " + city);		
				printDocument.putExtra("datum", datum_racuna);
				printDocument.putExtra("kupec", kupec);
			    printDocument.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
			    printDocument.putExtra("ddv095", skupaj_davek_095 + " EUR");
			    printDocument.putExtra("ddv22", skupaj_davek_022 + " EUR");
			    printDocument.putExtra("osn_ddv095", skupaj_osnova_095 + " EUR");
			    printDocument.putExtra("osn_ddv22", skupaj_osnova_022 + " EUR");
			    printDocument.putExtra("sredstva", nacini_placil_);
			    printDocument.putExtra("znesek_sredstva", zneski_placil_);
				printDocument.putExtra("txt1", text5);
				printDocument.putExtra("txt2", text6);	
				printDocument.putExtra("artikli", artikli_);
				printDocument.putExtra("popust", String.valueOf(vrednostPopusta));	
				printDocument.putExtra("result", "");	
				printDocument.putExtra("popustProcent", et_popust.getText().toString());	
				printDocument.putExtra("zoi", ZOI_);	
				printDocument.putExtra("eor", "");		
				printDocument.putExtra("qrZOI", qrZOI);
				
				Toast.makeText(this, "Račun dodan v vrsto za sinhronizacijo!", Toast.LENGTH_SHORT).show();
				startActivity(printDocument);
				ArduinoConn conn = new ArduinoConn();
				conn.send(SoltetorOffline.this, " ; ;:);Hvala za nakup!;" + getResources().getString(R.string.URLnanosoft) + ";");
				
				
				novPOS();
				return true;
		    } else {		    
			    
			    new Asyncer() {
			        @Override
			        public void onPostExecute(String result) {
			            if ((!result.contains("0")) && (result.contains("111"))) {
			            		dialog.dismiss();
			            	
			                Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.racunZakljucen),Toast.LENGTH_SHORT).show();
			                
			            	app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);	
					        SharedPreferences.Editor editor = app_preferences.edit();
					        editor.putString("zapisVBazo", "ok");
					        editor.commit();
					        
					        String blagajnik_akt = app_preferences.getString("pass_nazi_1", "");
					        
			            	Intent printDocument=new Intent(SoltetorOffline.this,PrintingActivity.class);	        
						   	printDocument.putExtra("vrstaPrinta", "posracun");
						   	printDocument.putExtra("url", url);
						   	printDocument.putExtra("podjetje", naziv_podjetja);
						   	printDocument.putExtra("pe", pe);
						    printDocument.putExtra("naslov", address);
						    printDocument.putExtra("posta", ptt + " " + city);
						    printDocument.putExtra("davcna", ddv_id);
						    printDocument.putExtra("maticna", idz);
						    printDocument.putExtra("user", blagajnik_akt);
						    printDocument.putExtra("idRacun", id_racuna);
						    printDocument.putExtra("kraj", ptt + " " + city);		
							printDocument.putExtra("datum", datum_racuna);
							printDocument.putExtra("kupec", kupec);
						    printDocument.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
						    printDocument.putExtra("ddv095", skupaj_davek_095 + " EUR");
						    printDocument.putExtra("ddv22", skupaj_davek_022 + " EUR");
						    printDocument.putExtra("osn_ddv095", skupaj_osnova_095 + " EUR");
						    printDocument.putExtra("osn_ddv22", skupaj_osnova_022 + " EUR");
						    printDocument.putExtra("sredstva", nacini_placil_);
						    printDocument.putExtra("znesek_sredstva", zneski_placil_);
							printDocument.putExtra("txt1", text5);
							printDocument.putExtra("txt2", text6);	
							printDocument.putExtra("artikli", artikli_);
							printDocument.putExtra("popust", String.valueOf(vrednostPopusta));
							printDocument.putExtra("popustProcent", et_popust.getText().toString());
							
							startActivity(printDocument);
							ArduinoConn conn = new ArduinoConn();
							conn.send(SoltetorOffline.this, " ; ;:);Hvala za nakup!;" + getResources().getString(R.string.URLnanosoft) + ";");
						    
						    novPOS();
				
			        	} else {
			        		Toast.makeText(SoltetorOffline.this, getResources().getString(R.string.napakaZapisVBazo) + ": " + result,Toast.LENGTH_LONG).show();
			            	app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);	
					        SharedPreferences.Editor editor = app_preferences.edit();
					        editor.putString("zapisVBazo", "napaka");
					        editor.commit();
			            
			        	}            
			        }
	
			    }.execute(binkaso_login + poizvedba_insert.replace(" ", "%20").replace("[", "").replace("]", "").replace("|", "&#124;"));
			    
			    return true;
			    
		    }
		    
		    
	}
}
