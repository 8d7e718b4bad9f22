package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// Cash-desk activity: choosing a payment method, splitting a payment into parts,
// computing change and saving the receipt.
public class SoltetorOffline extends Activity implements View.OnClickListener,SensorEventListener,
ActionBar.TabListener
{
	private SharedPreferences app_preferences;
	
	private TextWatcher textwatcher_prejetaGotovina, textwatcher_delni;
	/**
	 * Parallel to seznamNacinovPlacil: the amount at index i was paid with the method at index i,
	 * so both are always added to and cleared together.
	 */
	private ArrayList<Double> seznamPlacil = new ArrayList<>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<>();
	private ArrayList<String> seznamKosaricaParam = new ArrayList<>();
	EditText et_skupaj, et_prejeto;
	private double skupaj = 0.0, vracilo=0.0;
	ArrayList<String> placilnaSredstva = new ArrayList<>(); 
	AlertDialog alertDialog=null;
	private boolean popustZeUpostevan = false;
	private String pe_;
	
	@SuppressLint("NewApi")
	private void payDialog(){
		CharSequence[] items = new String[placilnaSredstva.size()];

		for(int i = 0; i < placilnaSredstva.size();i++){
			items[i]= placilnaSredstva.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.placilnoSredstvo));
		builder.setCancelable(true);
	    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	  	    @Override
	  	    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	  	        // back key cancels the whole split payment
	  	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	  	        	seznamNacinovPlacil.clear();
				   seznamPlacil.clear();
				   popustZeUpostevan = true;
				   arg0.dismiss();
			   }
	  	        	// Every key is consumed, so keys other than back do nothing while this dialog
	  	        	// is open.
	  	        	return true;
	  	    }
	  	});
	    
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int item) {
				   dialogPlacilnaSredstva(items, item);				   
			   }	
	  });

		AlertDialog alert = builder.create();
		// Must be assigned before dialogPlacilnaSredstva runs, because that method dismisses
		// alertDialog first.
		alertDialog = alert;
		alert.show();
		// with a single payment method there is nothing to choose
		if (items.length == 1){
			dialogPlacilnaSredstva(items, 0);
		}
	}
	
	private void dialogPlacilnaSredstva(final CharSequence[] items, final int which){
		try{
			alertDialog.dismiss();
			AlertDialog.Builder builderDelnoPlacilo = new AlertDialog.Builder(SoltetorOffline.this);
			builderDelnoPlacilo.setTitle(getResources().getString(R.string.VmesniZnesek));
			builderDelnoPlacilo.setCancelable(true);
		    builderDelnoPlacilo.setOnKeyListener(new DialogInterface.OnKeyListener() {
		  	    @Override
		  	    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		  	        // back key cancels the whole split payment
		  	        if (keyCode == KeyEvent.KEYCODE_BACK) {
		  	        	seznamNacinovPlacil.clear();
					   seznamPlacil.clear();
					   popustZeUpostevan = true;
					   arg0.dismiss();
				   }
		  	        	return true;
		  	    }
			 });
		    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		    View viewVmesni = inflater.inflate(R.layout.razdelitev_placila, null);
		    builderDelnoPlacilo.setView(viewVmesni);
		    alertDialog = builderDelnoPlacilo.create();
		    // Together with TYPE_NULL below, this keeps the soft keyboard from opening, so field
		    // text is set from code rather than typed.
		    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    alertDialog.show();
		    EditText et_skupajDialog  = (EditText) alertDialog.findViewById(R.id.et_skupajDialog);
		    final EditText et_delni = (EditText) alertDialog.findViewById(R.id.et_delni);
		    final EditText et_vraciloGotovine = (EditText) alertDialog.findViewById(R.id.et_vraciloGotovine);
		    final EditText et_prejetagotovina= (EditText) alertDialog.findViewById(R.id.et_prejetagotovina);
		    et_vraciloGotovine.setInputType(InputType.TYPE_NULL);
		    et_prejetagotovina.setInputType(InputType.TYPE_NULL);
		    
		    et_skupajDialog.setInputType(InputType.TYPE_NULL);
		    et_delni.setInputType(InputType.TYPE_NULL);
		    
		    et_delni.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_delni.setText("");
				}
		    	
			});
		    
		    EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
		    et_skupajDialog.setText(et_skupaj.getText().toString());
		    // The total is parsed from display text by dropping "€" and turning a decimal comma
		    // into a dot, e.g. "12,50 €" gives 12.5.
		    double ostanekZaPlacilo = Double.valueOf(et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim());
		    // subtract the parts already paid
		    for(int i = 0; i < seznamPlacil.size();i++){
		    	ostanekZaPlacilo = ostanekZaPlacilo - seznamPlacil.get(i);
		    }
		    et_delni.setText(String.format("%.2f", ostanekZaPlacilo) + " €");
		    et_delni.setSelectAllOnFocus(true);
		    et_prejetagotovina.setText(String.format("%.2f", ostanekZaPlacilo) + " €");
		    et_prejetagotovina.setSelectAllOnFocus(true);
		    // received cash and change are only shown for cash payments
		    if (!items[which].toString().equalsIgnoreCase("gotovina")) {
		    	et_vraciloGotovine.setVisibility(View.INVISIBLE);
		    	et_prejetagotovina.setVisibility(View.INVISIBLE);
		    	TextView tv_1 = (TextView) alertDialog.findViewById(R.id.TextView02);
		    	TextView tv_2 = (TextView) alertDialog.findViewById(R.id.TextView011);
		    	tv_1.setVisibility(View.INVISIBLE);
		    	tv_2.setVisibility(View.INVISIBLE);
		    }
		    
		    final double ostanekZaPlacilo_ = ostanekZaPlacilo;
		    et_prejetagotovina.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						et_prejetagotovina.setText("");
				}
		    	
			});
		    
		    // This runs once before the watchers are attached. The received field equals the
		    // remainder here, so the change starts at 0.00.
		    try{
		    	Double vnos = Double.parseDouble(et_prejetagotovina.getText().toString().replace("€", "").trim().replace(",", "."));
		    	Double vracilo = vnos - ostanekZaPlacilo_;
		    	if (vracilo < 0.0) {
		    		et_vraciloGotovine.setTextColor(Color.RED);
		    	} else {
		    		et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
		    	}
		    	et_vraciloGotovine.setText(String.format("%.2f", vracilo) + " €");
		    } catch (Exception e) {		    	
		    }
		    
		    // Negative change is shown in red. If a field does not parse, e.g. it was just cleared
		    // by a click, the exception is swallowed and the last change stays on screen.
		    textwatcher_prejetaGotovina = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try{
						if (et_prejetagotovina.getText().toString().equalsIgnoreCase("") ) {
						}
						Double vnos = Double.parseDouble(et_prejetagotovina.getText().toString().replace("€", "").trim().replace(",", "."));
						Double vmes = Double.parseDouble(et_delni.getText().toString().replace("€", "").trim().replace(",", "."));
						Double vracilo = vnos - vmes;
						if (vracilo < 0.0) {
				    		et_vraciloGotovine.setTextColor(Color.RED);
				    	} else {
				    		et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
				    	}
				    	et_vraciloGotovine.setText(String.format("%.2f", vracilo) + " €");
					} catch (Exception e) {		    	
				    }
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) 
					{}
				@Override
				public void afterTextChanged(Editable s) 
					{}
			};
			 et_prejetagotovina.addTextChangedListener(textwatcher_prejetaGotovina);
			 	    
			 textwatcher_delni = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try{
						Double skupaj_ = Double.valueOf(et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim());
						Double vnos_ = Double.parseDouble(et_delni.getText().toString().replace("€", "").trim().replace(",", "."));
						// a part larger than the total or the remainder is reset to the remainder
						if ((vnos_ > skupaj_) || (vnos_ > ostanekZaPlacilo_) ){
							// Setting the text calls this watcher again. The new value equals the
							// remainder and is no longer larger, so the recursion stops after one
							// pass.
							et_delni.setText(String.format("%.2f", Math.abs(ostanekZaPlacilo_)) + " €");
						} else {
							Double vnos = Double.parseDouble(et_prejetagotovina.getText().toString().replace("€", "").trim().replace(",", "."));
							Double vmes = Double.parseDouble(et_delni.getText().toString().replace("€", "").trim().replace(",", "."));
							Double vracilo = vnos - vmes;
							if (vracilo < 0.0) {
					    		et_vraciloGotovine.setTextColor(Color.RED);
					    	} else {
					    		et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
					    	}
					    	et_vraciloGotovine.setText(String.format("%.2f", vracilo) + " €");
						}
					} catch (Exception e) {		    	
				    }
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) 
					{}
				@Override
				public void afterTextChanged(Editable s) 
					{}
			};
			
			String est = et_delni.getText().toString();
		    final Double ostZaPlacilo = ostanekZaPlacilo;
		    
		    Button ok = (Button) alertDialog.findViewById(R.id.btn_ok);
		    ok.setOnClickListener(new View.OnClickListener() {
		    	
		    	
				@Override
				public void onClick(View v) 
				{
					double skupaj_vmesni = 0;
					double vmesni = 0;
					double skupaj = Double.valueOf(et_skupaj.getText().toString().replace("€", "").replace(",", ".").trim());
					try{
						vmesni = Double.valueOf(et_delni.getText().toString().replace("€", "").replace(",", ".").trim());
					} catch (Exception e) {
						Toast.makeText(SoltetorOffline.this, 
								getResources().getString(R.string.preveriVmesniZnesek), Toast.LENGTH_SHORT).show();
						return;
					}
					if (vmesni == 0) {
						Toast.makeText(SoltetorOffline.this, 
								getResources().getString(R.string.preveriVmesniZnesek), Toast.LENGTH_SHORT).show();
					}else {
						// Cash needs a non-empty received amount. Other methods skip that check.
						if (!(et_prejetagotovina.getText().toString().equalsIgnoreCase("")) || !(items[which].toString().equalsIgnoreCase("gotovina"))){
							skupaj_vmesni = skupaj_vmesni + vmesni;
							for(int i = 0; i < seznamPlacil.size();i++){
								skupaj_vmesni = skupaj_vmesni + seznamPlacil.get(i);
							}
							try{
								  DecimalFormat df1 = new DecimalFormat("#0,000000");
								  String format11 = df1.format(skupaj_vmesni);
								  skupaj_vmesni=Double.parseDouble(format11);
								  String format12 = df1.format(skupaj);
								  skupaj=Double.parseDouble(format12);
							}catch(Exception ex){ }
							// Rounds both sums to six decimals before the exact comparison, so 0.1
							// + 0.2 (0.30000000000000004) compares equal to a total of 0.3.
							try{
								  DecimalFormat df1 = new DecimalFormat("#0.000000");
								  String format11 = df1.format(skupaj_vmesni);
								  skupaj_vmesni=Double.parseDouble(format11);
								  String format12 = df1.format(skupaj);
								  skupaj=Double.parseDouble(format12);
							}catch(Exception ex){}
							if (skupaj != skupaj_vmesni) {
								if (skupaj_vmesni > skupaj) {
									Toast.makeText(SoltetorOffline.this, 
											getResources().getString(R.string.ostanekPrevelik), Toast.LENGTH_SHORT).show();
									double ost = skupaj - skupaj_vmesni;
									double d = vmesni + ost;
									// An overpayment is not recorded. The part is reset to the
									// remainder computed when this dialog opened.
									et_delni.setText(String.format("%.2f", Math.abs(ostZaPlacilo)) + " €");
								} else {
									// part payment: ask for the next payment method
									seznamNacinovPlacil.add(items[which].toString());
									seznamPlacil.add(vmesni);
									alertDialog.dismiss();
									payDialog();
								}
								
							} else {
								// the whole amount is covered: save the receipt
								seznamNacinovPlacil.add(items[which].toString());
								seznamPlacil.add(vmesni);
								Date date = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
								
								String kupec = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch)).getText().toString();
								// Line breaks become <br /> because the receipt fields are built
								// as HTML-style text.
								kupec = kupec.replace("\n", "<br />");
								if (kupec.equalsIgnoreCase("")) {
									kupec = getResources().getString(R.string.individualniKupec);
								}
								EditText text = (EditText) findViewById(R.id.et_prejeto);
								EditText text1 = (EditText) findViewById(R.id.et_skupaj);
								
								String artikliParam  = "";
								// Items are joined with "|" and no trailing separator, e.g. "a"
								// and "b" give "a|b".
								for (int i = 0; i < seznamKosaricaParam.size(); i++) {
									if (i == (seznamKosaricaParam.size()-1)) {
										artikliParam += seznamKosaricaParam.get(i);
									} else {
										artikliParam += seznamKosaricaParam.get(i) + "|";
									}
									System.out.println("v kosarici = "+seznamKosaricaParam.get(i));
								}
								System.out.println("v kosarici = "+artikliParam );
								String compDataString = app_preferences.getString("selComp_fullData", "");
								// Both "|" and ";" act as separators. At least nine fields are
								// needed, or the indexing below throws
								// ArrayIndexOutOfBoundsException.
								compDataString = compDataString.replace("|", ";");
								String[] compData = compDataString.split(";");
								String COMP_PARTNER_ID = compData[0].trim(), Store_Name = compData[1].trim(),
										StoreAddress = compData[2].trim(), zipCode = compData[3].trim(),
										StoreCity = compData[4].trim(),  Store_VAT_reg_n = compData[5].trim(),
										Store_ID_Tax_n = compData[6].trim(), Store_bank = compData[7].trim(),
										Store_bank_acc = compData[8].trim();
								String f = "0.000";
								DecimalFormat df = new DecimalFormat(f);
								String nacini_placil = "";
								String zneski_placil = "";
								// Each entry is prefixed with <br />, so both strings start with a
								// break. Methods and amounts line up by index j.
								for (int j = 0; j < seznamNacinovPlacil.size(); j++) {
									nacini_placil = nacini_placil+"<br />"+seznamNacinovPlacil.get(j);
								}
								for (int j = 0; j < seznamPlacil.size(); j++) {
									zneski_placil = zneski_placil+"<br />";
									zneski_placil = zneski_placil + String.format("%.2f", seznamPlacil.get(j)) +" €";
								}
								pe_ = app_preferences.getString("pe","00");
								// The change is passed as displayed text, including the " €"
								// suffix.
								shraniRacun(Store_Name, StoreAddress, zipCode, StoreCity, Store_VAT_reg_n, 
										Store_ID_Tax_n,  date, kupec, nacini_placil, zneski_placil, Store_bank, 
										Store_bank_acc, artikliParam, et_vraciloGotovine.getText().toString());
							}
						}else {
							Toast.makeText(SoltetorOffline.this, 
									getResources().getString(R.string.vnosZneskaGotovine), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		    
			loadButtonsDialog(viewVmesni);
		} catch (Exception e) {
			// Catches failures while building the dialog only. The listeners run later, outside
			// this try.
			Toast.makeText(SoltetorOffline.this,e.toString(),Toast.LENGTH_SHORT).show();
		}
		
	}
}
