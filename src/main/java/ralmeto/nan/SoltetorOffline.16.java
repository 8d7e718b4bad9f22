package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Collections;

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {

	//Deklaracija potrebnih spremenljivk
	private SharedPreferences app_preferences;
	private Dialog dialog;
	private String pe_;
	private String zadnjiRacun = "";

	private ArrayList<String> seznamRacunovZaUpload = new ArrayList<String>();
	private ArrayList<String> seznamRacunovArhivBackup = new ArrayList<String>();
	
	private String Str_user = "";
	private String Str_pass = "";
	AlertDialog alertDialog = null;
	
	private void sinhronizirajRacune() {
		// sinhronizacija POS računov na backend
		
		try {
			getActionBar().removeAllTabs();

			dodajZavihke(); //Dodaj ZAVIHKE

			app_preferences = getSharedPreferences("app_preferences", 0);
			String nizRacunov = app_preferences.getString("seznamRacunovArhivBackup", "");
			String[] items = nizRacunov.split(",");

			seznamRacunovArhivBackup = new ArrayList<String>();
			seznamRacunovArhivBackup.clear();
			for(int i = 0; i < items.length; i++){
				seznamRacunovArhivBackup.add(items[i]);
			}

			nizRacunov = app_preferences.getString("seznamRacunovZaUpload", "");
			items = nizRacunov.split(",");

			seznamRacunovZaUpload = new ArrayList<String>();
			seznamRacunovZaUpload.clear();

			for(int i = 0; i < items.length; i++){
				seznamRacunovZaUpload.add(items[i]);
			}

			final ProgressDialog mProgressDialog = new ProgressDialog(SoltetorOffline.this);
			mProgressDialog.setMessage(Html.fromHtml("Prosimo počakajte, poteka sinhronizacija podatkov."
					+"<br />Postopka ni mogoče prekiniti! V primeru, da se sinhronizacija ne zaključi, ponovno zaženite aplikacijo in postopek se bo ponovil!"));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMax(seznamRacunovZaUpload.size() - 1);
			if(seznamRacunovZaUpload.size() > 0)
				mProgressDialog.show();
			else{
				mProgressDialog.dismiss();
				mProgressDialog.setMax(0);				
				Toast.makeText(SoltetorOffline.this, "Ni POS prejemkov za sinhronizacijo!", Toast.LENGTH_LONG).show();
			}

			String binkaso_login = getResources().getString(R.string.URLbinkaso)+"?"+"f=2"+"&"+"licenceID="+app_preferences.getString("licence", "")+"&"+"UserName="+Str_user+"&"+"Password="+Str_pass;

			String binkaso_lastID = getResources().getString(R.string.URLbinkaso)+"?"+"f=5"+"&"+"licenceID="+app_preferences.getString("licence", "")+"&"+"UserName="+Str_user+"&"+"Password="+Str_pass+"&"+"pe="+pe_;

			app_preferences.getString("pass_nazi_1", "");
			pe_ = app_preferences.getString("pe", "00");
			
			new Asyncer() {
				@Override
				public void onPostExecute(String result) {

					try {
						//POIZVEDI ZA ZADNJO ŠIFRO
						if(result.length() != 0){
							String[] nasl_st = result.split("-");
							int st = Integer.parseInt(nasl_st[0]);
							final ArrayList<Integer> seznamIDzaIzbris = new ArrayList<Integer>();
							seznamIDzaIzbris.clear();

							String nasl_sifr1 = String.format("%05d",st)+"-"+nasl_st[1];

							//Shrani zadnji račun
					    	app_preferences = getSharedPreferences("app_preferences", 0);		    	

					    	SharedPreferences.Editor editor = app_preferences.edit();
					    	if(zadnjiRacun.length() == 0){
						    	editor.putString("zadnjiRacun", nasl_sifr1);
						    	editor.commit();
						    	System.out.println("OFFLINE DEBUGIRANJE: 6 - "+nasl_sifr1);
					    	}
							
							String nasl_sifr =  String.format("%05d",st)+"-"+nasl_st[1];
							System.out.println("nasl_sifr = "+nasl_sifr);
							System.out.println("OFFLINE DEBUGIRANJE: 7 - "+zadnjiRacun);
							
							for (int i = 0; i < seznamRacunovZaUpload.size(); i++) {
								int ii = i;
								
								nasl_sifr =  String.format("%05d",st)+"-"+nasl_st[1];
								System.out.println("nasl_sifr = "+nasl_sifr);
								System.out.println("OFFLINE DEBUGIRANJE: 8 - "+zadnjiRacun);
								System.out.println("seznamRacunovPoizvedbe (ŠIFRA) = "+nasl_sifr);
								System.out.println("OFFLINE DEBUGIRANJE: 9 - "+zadnjiRacun);

								String racun = seznamRacunovZaUpload.get(ii);
								racun = racun.trim().replace(" ", "%20"); //racun
					        	racun = racun.replace("[", ""); //racun
					        	racun = racun.replace("]", ""); //racun
					        	racun = racun.replace("|", "&#124;"); //racun
					        	racun = racun.replace("bink_stdo=&", "bink_stdo="+nasl_sifr+"&"); //racun
					        	racun = racun.replace("id_racuna_za_menjavo", nasl_sifr); //racun
					        	racun = racun.replace("~", ","); //racun
					        	String poizvedba = binkaso_login;
					        	poizvedba += racun;
					        	
								seznamRacunovArhivBackup.add(poizvedba);

					        	if(!racun.isEmpty()){
									System.out.println("seznamRacunovPoizvedbe ("+i+") = "+poizvedba.replaceAll("Password=[^&]*", "Password=***"));
									new Asyncer() {
										@Override
										public void onPostExecute(String result) {
											if(result.contains("0") || !result.contains("111")){
												//Vrni iz streznika podatke nazaj v SharedPreferences
												app_preferences = getSharedPreferences("app_preferences", 0);		    	    	
										    	SharedPreferences.Editor editor = app_preferences.edit();
										    	editor.putString("zapisVBazo", "napaka");
										    	editor.commit();
											} else {
												//Vrni iz streznika podatke nazaj v SharedPreferences
												app_preferences = getSharedPreferences("app_preferences", 0);		    	    	
										    	SharedPreferences.Editor editor = app_preferences.edit();
										    	editor.putString("zapisVBazo", "ok");
										    	editor.commit();

										    	seznamIDzaIzbris.add(ii);
										    	
												mProgressDialog.setProgress(ii); //Postavi Progress Bar na koordinati
												
												if(ii == seznamRacunovZaUpload.size() - 1){
													mProgressDialog.dismiss();
											    	Toast.makeText(SoltetorOffline.this, "Sinhronizacija podatkov je bila uspešna!", Toast.LENGTH_LONG).show();
											    	
											    	seznamRacunovZaUpload.clear();
											    	editor.putString("seznamRacunovZaUpload", seznamRacunovZaUpload.toString());
											    	editor.putString("seznamRacunovArhivBackup", seznamRacunovArhivBackup.toString());
											    	editor.commit();
											    	
										    		ArrayList<String> seznamRacunovBackupZaPrikaz = new ArrayList<String>();
										    		
											    	for (int i = 0; i < seznamRacunovArhivBackup.size(); i++) {
											    		System.out.println("seznamRacunovArhivBackup = "+seznamRacunovArhivBackup.get(i).replaceAll("Password=[^&]*", "Password=***"));
														
														try{											    		
															String racun_st = seznamRacunovArhivBackup.get(i).substring(seznamRacunovArhivBackup.get(i).indexOf("bink_stdo="), seznamRacunovArhivBackup.get(i).indexOf("&bink_sklad"));
															racun_st = racun_st.replace("bink_stdo=", "");
														
															String racun_naz = seznamRacunovArhivBackup.get(i).substring(seznamRacunovArhivBackup.get(i).indexOf("bink_nazi_1="), seznamRacunovArhivBackup.get(i).indexOf("&bink_nazi_2"));
															racun_naz = racun_naz.replace("bink_nazi_1=", "");
														    
															String racun_dat = seznamRacunovArhivBackup.get(i).substring(seznamRacunovArhivBackup.get(i).indexOf("bink_datd="), seznamRacunovArhivBackup.get(i).indexOf("&bink_vpro"));
															racun_dat = racun_dat.replace("bink_datd=", "");
														    	
															String racun_zne = seznamRacunovArhivBackup.get(i).substring(seznamRacunovArhivBackup.get(i).indexOf("bink_skup2="), seznamRacunovArhivBackup.get(i).indexOf("&bink_goto"));
															racun_zne = racun_zne.replace("bink_skup2=", "");
														    					    	  
															seznamRacunovBackupZaPrikaz.add(Html.fromHtml(racun_st.replace("%20", " "))
															        		+" | "
															        		+Html.fromHtml(racun_naz.replace("%20", " "))
															        		+" | "
															        		+Html.fromHtml(racun_dat.replace("%20", " "))
															        		+" | "
															        		+Html.fromHtml(racun_zne.replace("%20", " ")));
														}catch(Exception e3){}
											    	}
													Collections.sort(seznamRacunovBackupZaPrikaz);
													Collections.reverse(seznamRacunovBackupZaPrikaz); //obrni seznam racunov
											    	Collections.sort(seznamRacunovArhivBackup);
													Collections.reverse(seznamRacunovArhivBackup); //obrni seznam racunov
								
												    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SoltetorOffline.this);
												    LayoutInflater inflater = getLayoutInflater();
												    View convertView = (View) inflater.inflate(R.layout.layout_seznambackup, null);
												    alertDialog.setView(convertView);
												    alertDialog.setTitle("Seznam sinhroniziranih računov");
												    final ListView lv = (ListView) convertView.findViewById(R.id.listView1);
							
													final ArrayAdapter<String> adapter = new ArrayAdapter<String>(SoltetorOffline.this, android.R.layout.simple_list_item_1, seznamRacunovBackupZaPrikaz);
													lv.setAdapter(adapter);

													final Button button = (Button) convertView.findViewById(R.id.btn_izbris);

											        final Button button1 = (Button) convertView.findViewById(R.id.btn_zapri);

													alertDialog.setPositiveButton("Zapri", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
												        dialog.dismiss();
												    }});

													alertDialog.setNegativeButton("Izbriši arhiv", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															app_preferences = getSharedPreferences("app_preferences", 0);		    	    	
													    	SharedPreferences.Editor editor = app_preferences.edit();
													    	editor.putString("seznamRacunovArhivBackup", "");
													    	editor.commit();
													    	seznamRacunovArhivBackup.clear();
												    }});

											        //ListView Item Click Listener
											        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											            @Override
											            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
											            	
											            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
											            	    @Override
											            	    public void onClick(DialogInterface dialog, int which) {
											            	        switch (which){
											            	        	
											            	        	case DialogInterface.BUTTON_POSITIVE:
											            	        		try{
												            	        		System.out.println("PONOVNI UPLOAD: "+which+","+position+","+lv.getSelectedItemPosition());
												            					System.out.println("PONOVNI UPLOAD: "+seznamRacunovArhivBackup.get(position).toString().trim().replace(" ", "%20").replaceAll("Password=[^&]*", "Password=***"));
												            				 	String poizvedba = seznamRacunovArhivBackup.get(position).toString().trim().replace(" ", "%20");
												            					
												            					new Asyncer(){
																					@Override
																					public void onPostExecute(String result) {
																						if(result.contains("0") || !result.contains("111")){
																							//Vrni iz streznika podatke nazaj v SharedPreferences
																							app_preferences = getSharedPreferences("app_preferences", 0);		    	    	
																					    	SharedPreferences.Editor editor = app_preferences.edit();
																					    	editor.putString("zapisVBazo", "napaka");
																					    	editor.commit();
																						} else {
																							//Vrni iz streznika podatke nazaj v SharedPreferences
																							app_preferences = getSharedPreferences("app_preferences", 0);
																					    	SharedPreferences.Editor editor = app_preferences.edit();
																					    	editor.putString("zapisVBazo", "ok");
																					    	editor.commit();
																					    	mProgressDialog.dismiss();
																					    	Toast.makeText(SoltetorOffline.this, "Sinhronizacija podatkov je bila uspešna!", Toast.LENGTH_LONG).show();
																					    	editor.putString("seznamRacunovZaUpload", seznamRacunovZaUpload.toString());
																					    	editor.putString("seznamRacunovArhivBackup", seznamRacunovArhivBackup.toString());
																					    	editor.commit();
																						}
																					}
																				}.execute(poizvedba);
											            	        		} catch(Exception e){
											            	        			System.out.println("PONOVNI UPLOAD ERR: "+e.toString());
																				Toast.makeText(SoltetorOffline.this, "Napaka pri sinhronizaciji: "+e.toString(), 0).show();
																			}
											            	            break;
											            	        }
											            	    }
											            	};

										            		new AlertDialog.Builder(SoltetorOffline.this)
											            	    .setMessage("Ali želite ponovno sinhronizirati izbrani račun?").setPositiveButton("DA", dialogClickListener)
											            	    .setNegativeButton("NE", dialogClickListener).show();
											            	
											            }
											        });
											        
													try{
												        alertDialog.show();
												        return;
													} catch(Exception e3){
														mProgressDialog.dismiss();
														return;
													}
										    	}
											}											
										};
									}.execute(poizvedba);
									st++;
					        	} else {
					        		try{
						        		mProgressDialog.dismiss();
					        		}catch(Exception e){}
					        	}
							}
							try{
				        		mProgressDialog.dismiss();
								Toast.makeText(SoltetorOffline.this, "Sinhronizacija je zaključena.", Toast.LENGTH_LONG).show();
				        	}catch(Exception e2){
				        		mProgressDialog.dismiss();
				        	}
						}
						else {
							Toast.makeText(SoltetorOffline.this, ""+getResources().getString(R.string.napakaZapisVBazo)+": "+result, Toast.LENGTH_LONG).show();
						    //Vrni iz streznika podatke nazaj v SharedPreferences
							app_preferences = getSharedPreferences("app_preferences", 0);	    	    	
						    SharedPreferences.Editor editor = app_preferences.edit();
						    editor.putString("zapisVBazo", "napaka");
						    editor.commit();	
							mProgressDialog.dismiss();
						}
					} catch (Exception e2) {
		        		mProgressDialog.dismiss();
		        		Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
		        		
		        		AlertDialog.Builder builder1 = new AlertDialog.Builder(SoltetorOffline.this);
		        		builder1.setTitle(getResources().getString(R.string.opozorilo));
		        		builder1.setMessage(Html.fromHtml("<b><font color=\"red\">Podatki še niso pripravljeni za OFFLINE način, prosimo sinhronizirajte podatke zdaj!</font><br /><br />Za sinhronizacijo potrebujete povezavo s spletom.</b>"
		        				+"<br /><br />Zadnja številka računa je <b>"+zadnjiRacun+"</b>"
		        				+"<br /><br /><font color=\"red\"><b>POZOR! OFFLINE način uporabljate na lastno odgovornost!"
		        				+"<br />Če je le možno uporabite ONLINE način!</b></font>"));
					    builder1.setCancelable(false);
					    builder1.setPositiveButton("Sinhroniziraj zdaj", new DialogInterface.OnClickListener() {
					    	@Override
					    	public void onClick(DialogInterface dialog, int id) {
					    		try{
									sinhronizirajRacune();
					    		} catch(Exception e){
					    	  		AlertDialog alert11 = builder1.create();
					    	  		alert11.show();
					    	  		Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
					    		}
					    	}
					    });
					    builder1.setNegativeButton("Preklopi na ONLINE blagajno", new DialogInterface.OnClickListener() {
					    	@Override
					    	public void onClick(DialogInterface dialog, int id) {
					    		Intent intentBlag = new Intent(SoltetorOffline.this, Soltetor_2.class);
					    		startActivity(intentBlag);
					    		finish();
							}
						});
					    
					    final AlertDialog alert11 = builder1.create();
					    alert11.show();					    
					}
				}
			}.execute(binkaso_lastID);
		} catch (Exception e1) {
			Toast.makeText(SoltetorOffline.this, "Sinhronizacija ni možna brez povezave s spletom!", Toast.LENGTH_SHORT).show();
		}
	}
}
