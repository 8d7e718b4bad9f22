package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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


@SuppressWarnings("deprecation")
public class CopyOfSoltetorOffline extends Activity implements  View.OnClickListener, SensorEventListener, ActionBar.TabListener {
	
	private SharedPreferences app_preferences;
	
	private Dialog dialog;
	private boolean offlineMode = true;
	private ArrayList<String> seznamRacunovZaUpload= new ArrayList<String>();
    
    private ArrayList<String> seznamKosarica = new ArrayList<String>();
	private ArrayList<Integer> seznamKolicinArtiklov = new ArrayList<Integer>();
	
	private String izbranaCena_mpc = "";
	private String izbranaCena_pcena = "";
	private String zadnjiRacun = "";
	
	EditText et_popust;
	EditText et_skupaj;
	private double vrednostPopusta = 0;
	private String Str_pass = "";
    private String pe_;

	public boolean insertINTOdb(String url, String podjetje, String pe, String naslov, String postnaStevilka,
			String posta, String idddv, String maticnaSt, String Str_user, String id_racuna, String datum_racuna,
			String kupec_, String skupaj, String sum_davek95, String sum_davek22, String sum_osnova95,
			String sum_osnova22, String nacini_placil_, String zneski_placil_, String text5, String text6,
			String artikliParam_, ArrayList<Double> seznamPlacil2, ArrayList<String> seznamNacinovPlacil2,
			String bink_osta_) {
		
        String kupec_naziv = "";
        String kupec_naslov = "";
        String kupec_posta = "";
        String kupec_postnaSt = "";
        String kupec_IDddv = "";
        String sifra_partnerja = "";
    	String naziv2_kupec = "";
    	String jeKupecZavezanec = "";
    	try {
    		String[] kupec = kupec_.split("<br />");
	    	String[] postaKraj = kupec[3].split(" ");
	    	kupec_naziv = kupec[0].toUpperCase();
	    	naziv2_kupec = kupec[1];
	    	kupec_naslov = kupec[2];
	    	kupec_posta = postaKraj[1];
	    	kupec_postnaSt = postaKraj[0];
	    	kupec_IDddv = kupec[4].replace(getResources().getString(R.string.idddvDolgi), "").trim();
	    	sifra_partnerja = kupec[5].replace(getResources().getString(R.string.itemID), "").trim();
	    	jeKupecZavezanec = kupec[6].replace(getResources().getString(R.string.taxObligation2), "").trim();
    	} catch (Exception e) {
    		
    	}
    	
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
    		formatter.parse(datum_racuna);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	
    	String bink_plas_1 = "";
        Double bink_pznes_1 = 0.0;    	
    	String bink_plas_2 = "";
        Double bink_pznes_2 = 0.0;    	
    	String bink_plas_3 = "";
        Double bink_pznes_3 = 0.0;
        try {
	    	bink_plas_1 = seznamNacinovPlacil2.get(0);
	    	bink_pznes_1 = seznamPlacil2.get(0);
        } catch (Exception e) {
        }
        try {
	    	bink_plas_2 = seznamNacinovPlacil2.get(1);
	    	bink_pznes_2 = seznamPlacil2.get(1);
        } catch (Exception e) {
        }
        try {
	    	bink_plas_3 = seznamNacinovPlacil2.get(2);
	    	bink_pznes_3 = seznamPlacil2.get(2);
        } catch (Exception e) {
        }
        
        Double kolikoGotovine = 0.0; 
        for (int i = 0; i < seznamNacinovPlacil2.size(); i++) {
			if (seznamNacinovPlacil2.get(i).equalsIgnoreCase("gotovina")) {
				kolikoGotovine += seznamPlacil2.get(i);
			}					
		}
		
        seznamPlacil2.clear();
    	seznamNacinovPlacil2.clear();
		
		String artikli = "";
		for (int i = 0; i < seznamKosarica.size(); i++) {
			String id = seznamKosarica.get(i).substring(0,
                    seznamKosarica.get(i).indexOf("|")).trim();
			String kolicina = seznamKolicinArtiklov.get(i).toString();
			System.out.println("kosarica: " + seznamKosarica.get(i) + " --> " + id);

			artikli += pe_ + ";";
			artikli += "id_racuna_za_menjavo" + ";";
			artikli += (i+1) + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_sifr") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_sifrd") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_nazi").toString().replace("%", Uri.encode("%")) + ";";

			artikli += getArticleById(Integer.valueOf(id), "arti_sklad") + ";";
			
			artikli += kolicina + ";";

			artikli += getArticleById(Integer.valueOf(id), "arti_mere") + ";";
			
			artikli += getArticleById(Integer.valueOf(id), "arti_davo") + ";";
			try {
				artikli += getArticleById(Integer.valueOf(id), "arti_davz") + ";";
			} catch (Exception e) {
				artikli += ";";
			}
			
			artikli += getArticleById(Integer.valueOf(id), "arti_raba") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_stro") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_zadn") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_neto") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_brut") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_povp") + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_proi") + ";";
			artikli += getArticleById(Integer.valueOf(id), izbranaCena_pcena) + ";";
			artikli += getArticleById(Integer.valueOf(id), izbranaCena_mpc) + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_minz") + ";";
			artikli += getArticleById(Integer.valueOf(id), izbranaCena_mpc) + ";";
			artikli += getArticleById(Integer.valueOf(id), izbranaCena_mpc) + ";";
			artikli += getArticleById(Integer.valueOf(id), "arti_opis").toString().replace("%", Uri.encode("%"))
					+ Uri.encode("#");
			
		}

		String binkaso_login = getResources().getString(R.string.URLbinkaso) + "?" + "f=2"
				+ "&licenceID=" + app_preferences.getString("licence", "")
				+ "&" + "UserName=" + Str_user
				+ "&" + "Password=" + Str_pass;
		
		if (kupec_naziv.equalsIgnoreCase("")) {
			kupec_naziv = getResources().getString(R.string.individualniKupec);
		}
		
		app_preferences.getString("pass_nazi_1", "");
    	
    	pe_ = app_preferences.getString("pe", "00");
    	SimpleDateFormat dt_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	SimpleDateFormat dt_2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    	SimpleDateFormat dt_3 = new SimpleDateFormat("yyMMddHHmmss");
    	
    	String InvoiceNumber = id_racuna;
    	
    	Toast.makeText(CopyOfSoltetorOffline.this, InvoiceNumber, Toast.LENGTH_SHORT).show();

    	String BusinessPremiseID = "POS" + "-" + pe + "-" + InvoiceNumber;
    	
    	SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    	Date testDate = null;
    	String IssueDateTime = datum_racuna;
    	try{
    	testDate=sdf.parse(IssueDateTime);
    	}
    	catch(Exception ex){
    	ex.printStackTrace();
    	}

    	String IssueDateTime2 = dt_1.format(testDate);
    	String dateQR = dt_3.format(testDate);
    	
    	// next invoice number: increment the numeric part of the last one, keep its suffix
    	InvoiceNumber = String.valueOf(prefixZeros(""+(Integer.valueOf(zadnjiRacun.substring(0, zadnjiRacun.indexOf("-"))) + 1) + zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8));
    	zadnjiRacun = prefixZeros(""+(Integer.valueOf(zadnjiRacun.substring(0, zadnjiRacun.indexOf("-"))) + 1) + zadnjiRacun.substring(zadnjiRacun.indexOf("-")), 8);
    	
    	app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
    	editor.putString("zadnjiRacun", zadnjiRacun);
		editor.commit();

		System.out.println( "IDRAČUNA: " + InvoiceNumber);
		System.out.println( "IDRAČUNA: zadnjiRacun: " + zadnjiRacun);
    	
    	String TaxNumber = idddv.replace("SI", "");
    	
    	String ZOI = calculateZOI(TaxNumber, IssueDateTime, InvoiceNumber, pe, app_preferences.getString("terminalID", ""), skupaj);

    	String decimalZOILeadingZeros = prefixZeros(String.valueOf(new BigInteger(ZOI, 16)), 39);
    	String qrZOI_ = decimalZOILeadingZeros + TaxNumber + dateQR;
    	qrZOI_ += Mod10AlaFurs(qrZOI_);
    	String qrZOI = qrZOI_;
    	
	    String poizvedba_insert = "&bink_pe=" + pe_
	    			+ "&pe=" + pe_
	    			+ "&bink_stdo=" + InvoiceNumber 
	    			+ "&bink_sklad="+app_preferences.getString("selWH","00")
	    			+ "&bink_ozna=AP"
	    			+ "&bink_ozna2="
	    			+	"&bink_datd=" + datum_racuna
	    			+	"&bink_vpro=132"
	    			+	"&bink_part=" + sifra_partnerja
	    			+	"&bink_sifs="
	    			+	"&bink_aktiven="
					+	"&bink_nazi_1=" + kupec_naziv.replace(",","~")
					+	"&bink_nazi_2=" + naziv2_kupec.replace("/","").replace(",","~")
					+	"&bink_nasl=" + kupec_naslov.replace(",","~")
					+	"&bink_ptts=" + kupec_postnaSt.replace(",","~")
					+	"&bink_ptti=" + kupec_posta.replace(",","~")
					+	"&bink_idddv=" + kupec_IDddv
					+	"&bink_ddvz=" + jeKupecZavezanec
	                +	"&bink_blag=" + getActionBar().getSelectedTab().getText().toString()
	    			+	"&bink_stpo=" + seznamKosarica.size()
	    			+	"&bink_skne="
	    			+	"&bink_rabo=" + et_popust.getText().toString().replace("%", "")
	    			+	"&bink_rabz=" + vrednostPopusta
	    			+	"&bink_davo1=" + sum_osnova95.replace(",", ".")
	    			+	"&bink_davz1=" + sum_davek95.replace(",", ".")
	    			+	"&bink_davo2=" + sum_osnova22.replace(",", ".")
	    			+	"&bink_davz2=" + sum_davek22.replace(",", ".")
	    			+	"&bink_skup=" + String.valueOf(Double.valueOf(sum_osnova95.replace(",", ".")) +
	    					Double.valueOf(sum_osnova22.replace(",", "."))).replace(",", ".")
					+	"&bink_skup2=" + skupaj.replace(",", ".")
					+   "&bink_goto=" + String.valueOf(kolikoGotovine).replace(",", ".")
	    			+	"&bink_osta=" + bink_osta_.replace(",", ".")
	    			+	"&bink_eur="
	    			+	"&bink_zaklj="
					+	"&bink_plas_1=" + bink_plas_1
					+	"&bink_pznes_1=" + String.valueOf(bink_pznes_1).replace(",", ".")
					+	"&bink_datp_1=" + datum_racuna
					+	"&bink_plas_2=" + bink_plas_2
					+	"&bink_pznes_2=" + String.valueOf(bink_pznes_2).replace(",", ".")
					+	"&bink_datp_2=" + datum_racuna
					+	"&bink_plas_3=" + bink_plas_3
					+	"&bink_pznes_3=" + String.valueOf(bink_pznes_3).replace(",", ".")
					+   "&bink_datp_3=" + datum_racuna 
					+	"&bink_seznamArtiklov=" + artikli.replace(",","~")
	    			+ "&bink_zoi=" + ZOI
					+ "&bink_datum_zoi=" + datum_racuna
					+ "&bink_datum_qr=" + datum_racuna
					+ "&bink_qr=" + qrZOI
					+ "&bink_term= " + app_preferences.getString("terminalID", "");
	    
		// offline: queue the invoice for later upload and print it right away
		if (offlineMode == true) {
			app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
			
			String[] seznamRacunovZaUpload_ = app_preferences.getString("seznamRacunovZaUpload", "").split(",");
			seznamRacunovZaUpload = new ArrayList<String>();				
			seznamRacunovZaUpload.clear();
			for (int j = 0; j < seznamRacunovZaUpload_.length; ++j) {
				seznamRacunovZaUpload.add(seznamRacunovZaUpload_[j]);
			}
			
			seznamRacunovZaUpload.add(poizvedba_insert);
			
			editor.putString("seznamRacunovZaUpload", seznamRacunovZaUpload.toString()).commit();
			System.out.println("seznamRacunovZaUpload: Št.= " + seznamRacunovZaUpload.size() + " --> " + app_preferences.getString("seznamRacunovZaUpload", ""));
    		
            Intent intent = new Intent(CopyOfSoltetorOffline.this, PrintingActivity.class);
            intent.putExtra("vrstaPrinta", "posracun");
            intent.putExtra("url", url);
            intent.putExtra("podjetje",podjetje);
            intent.putExtra("pe", pe);
            intent.putExtra("naslov", naslov);
            intent.putExtra("posta", postnaStevilka + " " + posta);
            intent.putExtra("davcna", idddv);
            intent.putExtra("maticna", maticnaSt);
            
            intent.putExtra("user", getActionBar().getSelectedTab().getText().toString());
            intent.putExtra("idRacun", String.valueOf(InvoiceNumber));
            intent.putExtra("kraj", postnaStevilka + " " + posta);
            intent.putExtra("datum", datum_racuna);
            intent.putExtra("kupec", kupec_);
            intent.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
            intent.putExtra("ddv095", sum_davek95 + " EUR");
            intent.putExtra("ddv22", sum_davek22 + " EUR");
            intent.putExtra("osn_ddv095", sum_osnova95 + " EUR");
            intent.putExtra("osn_ddv22", sum_osnova22 + " EUR");
            intent.putExtra("sredstva", nacini_placil_);
            intent.putExtra("znesek_sredstva", zneski_placil_);
            intent.putExtra("txt1", text5);
            intent.putExtra("txt2", text6);
            
            intent.putExtra("artikli", artikliParam_);
            intent.putExtra("popust", String.valueOf(vrednostPopusta));
            intent.putExtra("result", "");
            intent.putExtra("popustProcent", et_popust.getText().toString());
            intent.putExtra("zoi", ZOI);
            intent.putExtra("eor", "");
            intent.putExtra("qrZOI", qrZOI);
            
            Toast.makeText(CopyOfSoltetorOffline.this, "Račun dodan v vrsto za sinhronizacijo!",
					Toast.LENGTH_SHORT).show();
            startActivity(intent);
            
            new ArduinoConn().send(CopyOfSoltetorOffline.this, " ; ;:);Hvala za nakup!;" + getResources().getString(R.string.URLnanosoft) + ";");
            novPOS();
            
    	    return true;

		}
		new Asyncer(){
            @Override
            public void onPostExecute(String result) {
                if (result.contains("0") || !result.contains("111")) {
        			Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.napakaZapisVBazo) + ": " + result, Toast.LENGTH_LONG).show();
					app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("zapisVBazo", "napaka").commit();
					
                } else {
                	dialog.dismiss();
        			Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.racunZakljucen),
        					Toast.LENGTH_SHORT).show();
					app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("zapisVBazo", "ok").commit();
					String naziv_blagajnika=app_preferences.getString("pass_nazi_1", "");
	                Intent intent = new Intent(CopyOfSoltetorOffline.this, PrintingActivity.class);
	                intent.putExtra("vrstaPrinta", "posracun");
	                intent.putExtra("url", url);
	                intent.putExtra("podjetje", podjetje);
	                intent.putExtra("pe", pe);
	                intent.putExtra("naslov", naslov);
	                intent.putExtra("posta", postnaStevilka + " " + posta);
	                intent.putExtra("davcna", idddv);
	                intent.putExtra("maticna", maticnaSt);
	                
	                intent.putExtra("user", naziv_blagajnika);
	                intent.putExtra("idRacun", id_racuna);
	                intent.putExtra("kraj", postnaStevilka + " " + posta);
	                intent.putExtra("datum", datum_racuna);
	                intent.putExtra("kupec", kupec_);
	                intent.putExtra("skupaj", et_skupaj.getText().toString().replace("€", "EUR"));
	                intent.putExtra("ddv095", sum_davek95 + " EUR");
	                intent.putExtra("ddv22", sum_davek22 + " EUR");
	                intent.putExtra("osn_ddv095", sum_osnova95 + " EUR");
	                intent.putExtra("osn_ddv22", sum_osnova22 + " EUR");
	                intent.putExtra("sredstva", nacini_placil_);
	                intent.putExtra("znesek_sredstva", zneski_placil_);
	                intent.putExtra("txt1", text5);
	                intent.putExtra("txt2", text6);
	                
	                intent.putExtra("artikli", artikliParam_);
	                intent.putExtra("popust", String.valueOf(vrednostPopusta));
	                intent.putExtra("popustProcent", et_popust.getText().toString());
	                startActivity(intent);

	                new ArduinoConn().send(CopyOfSoltetorOffline.this, " ; ;:);Hvala za nakup!;" + getResources().getString(R.string.URLnanosoft) + ";");

	    			novPOS();
                }
            }
    
        }.execute(binkaso_login +
				poizvedba_insert
    	    	.replace(" ", "%20")
				.replace("[", "")
				.replace("]", "")
    	    	.replace("|", "&#124;")
	    	);
		
		return true;
	}

}
