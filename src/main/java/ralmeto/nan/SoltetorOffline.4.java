package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import calculator.CalculatorBrain;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SoltetorOffline extends Activity implements OnClickListener,SensorEventListener, ActionBar.TabListener {
	private boolean jeDialogIzbireDatumaAktiven=false;

	private SharedPreferences app_preferences;
	private Dialog dialog;
	private CalculatorBrain mCalculatorBrain;
	private TextView mCalculatorDisplay;
	private TabHost tabHost;
	private ArrayList<String> seznamKosarica = new ArrayList<String>();
	private String Str_user="";
	private String Str_pass="";
    ArrayList<String> kategorije = new ArrayList<String>();
    private boolean pogledZaGostince=false;
    private String tren_Kategorija="";
    private boolean autoPrint=false;
    private Boolean userIsInTheMiddleOfTypingANumber = false;
    DecimalFormat df = new DecimalFormat("@###########");
    private boolean kalkDialogViden = false;
    private void loadButtonsRight(){
		final ImageView btn_novPos = (ImageView) findViewById(R.id.btn_nov);
		final ImageView btn_pregledProdaje = (ImageView) findViewById(R.id.btn_pregledProdaje);
		final ImageView btn_kalk = (ImageView) findViewById(R.id.btn_kalkulator);
		final ImageView btn_settings = (ImageView) findViewById(R.id.btn_settings);
		btn_pregledProdaje.setVisibility(View.GONE);

		btn_novPos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(seznamKosarica.size()>0){
					AlertDialog.Builder builder1 = new AlertDialog.Builder(SoltetorOffline.this);

					builder1.setTitle(getResources().getString(R.string.opozorilo));
					builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
					builder1.setCancelable(true);

					builder1.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									novPOS();
									dialog.cancel();
								}
							});

					builder1.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert11 = builder1.create();

					alert11.show();
				}else{
					novPOS();
				}
			}
		});
		btn_pregledProdaje.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog = new Dialog(SoltetorOffline.this);
				dialog.setTitle(getResources().getString(R.string.obdobje));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.setContentView(R.layout.pregled_prodaje);
				Button btn_prikazi = (Button)dialog.findViewById(R.id.btn_prikazi);
				Button btn_preklici = (Button)dialog.findViewById(R.id.btn_preklici);
				
				final EditText et_od = (EditText)dialog.findViewById(R.id.et_od);
				final EditText et_do = (EditText)dialog.findViewById(R.id.et_do);
				final CheckBox cb_celDan = (CheckBox)dialog.findViewById(R.id.cb_celDan);
			
				Date date = new Date();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				final SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy"); 
				SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss"); 
				
				et_od.setText(""+dt_format.format(date));
				et_do.setText(""+dt_format.format(date)+" "+dt_format2.format(date));
				
				et_od.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(!jeDialogIzbireDatumaAktiven)
							showDialogDate(getResources().getString(R.string.datum_od),et_od,date,false);
						
						return true;
					}
				});
				
				et_do.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(!jeDialogIzbireDatumaAktiven)
							showDialogDate(getResources().getString(R.string.datum_do),et_do,date,true);
						
						return true;
					}
				});
				cb_celDan.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							String et_do_datum = (String) et_do.getText().toString().split(" ")[0].toString().trim();
							et_do.setText(et_do_datum+" "+"23:59:59");
						}else{
							et_do.setText(""+dt_format.format(date)+" "+dt_format2.format(date));
						}
						
						
					}
				});
				btn_prikazi.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						RadioButton rb1 = (RadioButton)dialog.findViewById(R.id.radio0);
						RadioButton rb2 = (RadioButton)dialog.findViewById(R.id.radio1);
						RadioButton rb3 = (RadioButton)dialog.findViewById(R.id.radio2);
						String status="";
						if(rb1.isChecked()){
							status = "AP";
						}
						if(rb2.isChecked()){
							status = "AZ";
						}
						if(rb3.isChecked()){
							status = "A_";
						}
						dialog.dismiss();
						pregledProdaje(et_od.getText().toString(),et_do.getText().toString(),status);
						
					}
				});
				
				btn_preklici.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				dialog.show();
			}
		});
		btn_kalk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final ImageView btn_kalk = (ImageView) findViewById(R.id.btn_kalkulator);
				btn_kalk.setOnClickListener(new OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						LinearLayout calcLayout = (LinearLayout) LayoutInflater.from(SoltetorOffline.this).inflate(R.layout.calculator_layout, null);
						final AlertDialog.Builder alert = new AlertDialog.Builder(SoltetorOffline.this);
						alert.setView(calcLayout);

						mCalculatorBrain = new CalculatorBrain();
						mCalculatorDisplay = (TextView) calcLayout.findViewById(R.id.textView1);
						df.setMinimumFractionDigits(0);
						df.setMinimumIntegerDigits(1);
						df.setMaximumIntegerDigits(8);
						OnClickListener oclCalc = new OnClickListener() {
							public void onClick(View v)
							{
								String buttonPressed = ((Button) v).getText().toString();

								if ("0123456789.".contains(buttonPressed)) {
									if (userIsInTheMiddleOfTypingANumber) {
										if (!buttonPressed.equals(".") || !mCalculatorDisplay.getText().toString().contains("."))
											mCalculatorDisplay.append(buttonPressed);
									} else {
										if (buttonPressed.equals(".")) {
											mCalculatorDisplay.setText(0 + buttonPressed);
										} else
											mCalculatorDisplay.setText(buttonPressed);
										userIsInTheMiddleOfTypingANumber = true;
									}
								} else {
									if (userIsInTheMiddleOfTypingANumber) {
										mCalculatorBrain.setOperand(Double.parseDouble(mCalculatorDisplay.getText().toString()));
										userIsInTheMiddleOfTypingANumber = false;
									}
									mCalculatorBrain.performOperation(buttonPressed);
									mCalculatorDisplay.setText(df.format(mCalculatorBrain.getResult()));
								}
							}
						};
						calcLayout.findViewById(R.id.button0).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button1).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button2).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button3).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button4).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button5).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button6).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button7).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button8).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.button9).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonAdd).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonSubtract).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonMultiply).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonDivide).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonToggleSign).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonDecimalPoint).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonEquals).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonClear).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonClearMemory).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonAddToMemory).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonSubtractFromMemory).setOnClickListener(oclCalc);
						calcLayout.findViewById(R.id.buttonRecallMemory).setOnClickListener(oclCalc);

						alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								kalkDialogViden = false;
							}
						});

						if (kalkDialogViden == false) {
							alert.show();
							kalkDialogViden = true;
						}
					}
				});
			}
			
		});
		btn_settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View nastavitve_pos = (View) inflater.inflate(R.layout.nastavitve_pos,null);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(SoltetorOffline.this);
				builder2.setTitle(getResources().getString(R.string.nastavitve));
				builder2.setView(nastavitve_pos);
				builder2.setCancelable(true);
				final AlertDialog alert2 = builder2.create();
				alert2.show();
				Button btn_ok = (Button)alert2.findViewById(R.id.btn_ok);
				boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
				boolean printQR = app_preferences.getBoolean("printQR", false);
				boolean printBAR = app_preferences.getBoolean("printBAR", false);
				boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
				boolean onlineMode = app_preferences.getBoolean("onlineMode", false);
				
				CheckBox cb_printQR = (CheckBox)alert2.findViewById(R.id.cb_printQR);
				CheckBox cb_printBAR = (CheckBox)alert2.findViewById(R.id.cb_printBAR);
				CheckBox cb_printLOGO = (CheckBox)alert2.findViewById(R.id.cb_printLOGO);
				
				
				RadioButton rb_autoPrint = (RadioButton)alert2.findViewById(R.id.rb_autoPrint);
				RadioButton rb_manualPrint = (RadioButton)alert2.findViewById(R.id.rb_manualPrint);
				
				RadioButton rb_onlinePOS = (RadioButton)alert2.findViewById(R.id.rb_onlinePOS);
				RadioButton rb_offlinePOS = (RadioButton)alert2.findViewById(R.id.rb_offlinePOS);
				
				cb_printQR.setChecked(printQR);
				cb_printBAR.setChecked(printBAR);
				cb_printLOGO.setChecked(printLOGO);
				rb_autoPrint.setChecked(autoPrint);
				rb_onlinePOS.setChecked(onlineMode);
				btn_ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox cb_printQR = (CheckBox)alert2.findViewById(R.id.cb_printQR);
						CheckBox cb_printBAR = (CheckBox)alert2.findViewById(R.id.cb_printBAR);
						CheckBox cb_printLOGO = (CheckBox)alert2.findViewById(R.id.cb_printLOGO);
						
						
						RadioButton rb_autoPrint = (RadioButton)alert2.findViewById(R.id.rb_autoPrint);
						RadioButton rb_manualPrint = (RadioButton)alert2.findViewById(R.id.rb_manualPrint);
						
						RadioButton rb_onlinePOS = (RadioButton)alert2.findViewById(R.id.rb_onlinePOS);
						RadioButton rb_offlinePOS = (RadioButton)alert2.findViewById(R.id.rb_offlinePOS);
						
						
						app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = app_preferences.edit();
						editor.putBoolean("autoPrint", rb_autoPrint.isChecked());
						editor.putBoolean("printQR", cb_printQR.isChecked());
						editor.putBoolean("printBAR", cb_printBAR.isChecked());
						editor.putBoolean("printLOGO", cb_printLOGO.isChecked());
						editor.putBoolean("onlineMode", rb_onlinePOS.isChecked());
						editor.commit();
						alert2.dismiss();
					}
				});
				
			}
		});
		
	}
	private void loadKategorije(){
        new Asyncer(){

            @Override
            public void onPostExecute(String result){
               if(!result.contains("error.")){
            	   ArrayList<ArrayList<String>> kat = new Parser().returnContentNoFilterJSON(result); 
            	   kategorije = new ArrayList<String>();
            	   ArrayList<String> cp_tmp_fields =  new Parser().returnFieldsJSON(result);
            	   if(pogledZaGostince)
            		   tabHost.setVisibility(View.VISIBLE);
            	   else
            		   tabHost.setVisibility(View.GONE);
    				tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli)).setIndicator(getResources().getString(R.string.VsiArtikli)).setContent(new TabHost.TabContentFactory() {
    		            public View createTabContent(String t) {
    		            	tren_Kategorija = getResources().getString(R.string.VsiArtikli);
    		                return new TextView(SoltetorOffline.this);
    		            }}));
    				
    				for (int i = 0; i < kat.size(); i++) {
    					kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
    						
    			    	
    						
    							try{tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setContent(new TabHost.TabContentFactory() {
    								
    					            public View createTabContent(String t) {
    					            	tren_Kategorija = t.toString();
    					                return new TextView(SoltetorOffline.this);
    					            }
    					        }));}catch(Exception e){
    					        	Toast.makeText(SoltetorOffline.this,e.toString(), Toast.LENGTH_LONG).show();
    					        }
    				}
    				
    				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
    						@Override
    					   public void onTabChanged(String tabId) {
    	                      // switch the current category and reload its products
                                tren_Kategorija = tabId.toString();
    	                        loadProductsGostinci();
                            
    	                    }
    					});
    			
               }else{
            	   Toast.makeText(SoltetorOffline.this,getResources().getString(R.string.niPovezave),Toast.LENGTH_LONG).show();
               }
            }
        }.execute(new String[]{getResources().getString(R.string.URLgetData)+"?f=1&licenceID="+app_preferences.getString("licence", "")+"&UserName="+Str_user+"&Password="+Str_pass+"&db_name=db&table=kategorije&min=0&max="+Integer.MAX_VALUE});
	}
}
