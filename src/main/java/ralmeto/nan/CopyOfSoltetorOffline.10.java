package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.text.Editable;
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

// Cash register dialogs: choosing a payment method, splitting a payment into parts,
// computing change, and confirming the payment to save the receipt.
public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener{
	private SharedPreferences app_preferences;
	EditText et_prejeto, et_skupaj;
	private String pe_;
	private TextWatcher textwatcher_prejetaGotovina, textwatcher_delni;
	/**
	 * Parallel to seznamNacinovPlacil: index i of both lists describes the same partial payment,
	 * so they are always added to and cleared together.
	 */
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	private double skupaj = 0, vracilo = 0;
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	AlertDialog alertDialog = null;
	
	private boolean popustZeUpostevan = false;
	
	@SuppressLint("NewApi")
	private void payDialog(){
		final CharSequence[] items = new CharSequence[placilnaSredstva.size()];
		for(int i = 0; i < placilnaSredstva.size(); i++){
			items[i] = placilnaSredstva.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(CopyOfSoltetorOffline.this);
        builder.setTitle(this.getResources().getString(R.string.placilnoSredstvo));
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
   		    
			@Override
   		    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			   
			  if(keyCode == KeyEvent.KEYCODE_BACK){
				    // preklic: zavrzi vsa do sedaj vnesena delna plačila
				    seznamNacinovPlacil.clear();
				    seznamPlacil.clear();
				    popustZeUpostevan = true;

			       arg0.dismiss();
			       
			  }
		   // Every key is consumed; only back dismisses the dialog and discards the partial
		   // payments.
		   return true; 
		   }
    });
        
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, final int which) { 
		    	
				dialogPlacilnaSredstva(items, which);
				
		    }
		    
		});
        
        alertDialog = builder.create();
        alertDialog.show();
        if(items.length == 1){//če je le eno plačilno sredstvo, se ga izbere takoj
        	dialogPlacilnaSredstva(items, 0);
        }
        
	}//payDialog
	
	
	private void dialogPlacilnaSredstva(final CharSequence[] items, final int which){
		 try {
			 // alertDialog is reused for the next dialog, so the method list must be dismissed
			 // before the field is overwritten.
			 alertDialog.dismiss();
			AlertDialog.Builder builderDelnoPlacilo = new AlertDialog.Builder(CopyOfSoltetorOffline.this);
			builderDelnoPlacilo.setTitle(this.getResources().getString(R.string.VmesniZnesek));
			builderDelnoPlacilo.setCancelable(true);
		    builderDelnoPlacilo.setOnKeyListener(new DialogInterface.OnKeyListener() {
			   
			@Override
	   		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				   
				if(keyCode == KeyEvent.KEYCODE_BACK){
				seznamNacinovPlacil.clear();
				seznamPlacil.clear();
				popustZeUpostevan = true;
					arg0.dismiss();
				      
				}
				return true; 
			}
		    });

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 	final View viewVmesni = inflater.inflate(R.layout.razdelitev_placila, null);
		 	
		 	builderDelnoPlacilo.setView(viewVmesni);
		 	alertDialog = builderDelnoPlacilo.create();
		 	// The keyboard stays hidden and the input types below are 0, so amounts come only from
		 	// the on-screen buttons wired by loadButtonsDialog.
		 	alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		alertDialog.show();

				final EditText et_skupajDialog = (EditText) alertDialog.findViewById(R.id.et_skupajDialog);
				final EditText et_delni = (EditText) alertDialog.findViewById(R.id.et_delni);
				final EditText et_vraciloGotovine = (EditText) alertDialog.findViewById(R.id.et_vraciloGotovine);
				final EditText et_prejetagotovina = (EditText) alertDialog.findViewById(R.id.et_prejetagotovina);
				et_vraciloGotovine.setInputType(0);
				et_prejetagotovina.setInputType(0);
				et_skupajDialog.setInputType(0);
				et_delni.setInputType(0);
				
				et_delni.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  et_delni.setText("");
					}
				});
				
				final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);
				et_skupajDialog.setText(et_skupaj.getText().toString());

				// ostanek = skupni znesek brez že vnesenih delnih plačil
				double ostanekZaPlacilo_ = Double.valueOf(
						et_skupaj.getText().toString().replace("€","").replace(",",".").trim());
				for(int i = 0; i < seznamPlacil.size(); i++){
					ostanekZaPlacilo_ -= seznamPlacil.get(i);
				}
				// String.format uses the default locale and may write a comma; every parse here
				// replaces "," with ".", so either mark round-trips.
				et_delni.setText(String.format("%.2f", ostanekZaPlacilo_)+" €");
				et_delni.setSelectAllOnFocus(true);
				et_prejetagotovina.setText(String.format("%.2f", ostanekZaPlacilo_)+" €");
				et_prejetagotovina.setSelectAllOnFocus(true);

				// Only "gotovina", in any case, shows the received-cash and change fields; other
				// methods need no change.
				if(!items[which].toString().equalsIgnoreCase("gotovina")){
					et_vraciloGotovine.setVisibility(View.INVISIBLE);
					et_prejetagotovina.setVisibility(View.INVISIBLE);
					TextView tv_1 = (TextView) alertDialog.findViewById(R.id.TextView02);
					TextView tv_2 = (TextView) alertDialog.findViewById(R.id.TextView011);
					tv_1.setVisibility(View.INVISIBLE);
					tv_2.setVisibility(View.INVISIBLE);
				}

				final double ostanekZaPlacilo = ostanekZaPlacilo_;
				et_prejetagotovina.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						et_prejetagotovina.setText("");
					}
				});
				// Runs once at setup. Received cash starts equal to the remaining amount, so
				// change starts at 0.00. A parse failure leaves the field unchanged.
				try{
					double vracilo = Double.parseDouble(
							et_prejetagotovina.getText().toString().replace("€","").trim().replace(",","."))-
							ostanekZaPlacilo;
					if(vracilo < 0){
						et_vraciloGotovine.setTextColor(Color.RED);
					}else{
						et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
					}
					et_vraciloGotovine.setText(String.format("%.2f", vracilo)+" €");
				}catch (Exception e) {
				}
				// Change is computed against the current partial amount, not the whole remaining
				// amount, and turns red when negative.
				textwatcher_prejetaGotovina = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try{
							if(!et_prejetagotovina.getText().toString().equalsIgnoreCase("")){
								double vracilo = Double.parseDouble(
										et_prejetagotovina.getText().toString().replace("€","").trim().replace(",","."))-
										Double.parseDouble(et_delni.getText().toString().replace("€","").trim().replace(",","."));
								if(vracilo < 0){
									et_vraciloGotovine.setTextColor(Color.RED);
								}else{
									et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
								}
								et_vraciloGotovine.setText(String.format("%.2f", vracilo)+" €");
							}

						} catch(Exception e){

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				et_prejetagotovina.addTextChangedListener(textwatcher_prejetaGotovina);

				textwatcher_delni = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try{
						double skupaj_= Double.valueOf(et_skupaj.getText().toString().replace("€","").replace(",",".").trim());
							if(!et_delni.getText().toString().equalsIgnoreCase("")){
								double vnos_ = Double.parseDouble(et_delni.getText().toString().replace("€","").trim().replace(",","."));
									if(vnos_ > skupaj_ || vnos_ > ostanekZaPlacilo){
										et_delni.setText( String.format("%.2f", Math.abs(ostanekZaPlacilo))+" €" );
									}else{
										double vracilo = Double.parseDouble(
												et_prejetagotovina.getText().toString().replace("€","").trim().replace(",","."))-
												Double.parseDouble(et_delni.getText().toString().replace("€","").trim().replace(",","."));
										if(vracilo < 0){
											et_vraciloGotovine.setTextColor(Color.RED);
										}else{
											et_vraciloGotovine.setTextColor(Color.parseColor("#006600"));
										}
										et_vraciloGotovine.setText(String.format("%.2f", vracilo)+" €");

									}
							}
						}catch(Exception e){
						
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				et_delni.getText().toString();
				final Double ostZaPlacilo = ostanekZaPlacilo;
				 
				Button ok = (Button) alertDialog.findViewById(R.id.btn_ok);
				ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

					double skupaj = Double.valueOf(
							et_skupaj.getText().toString().replace("€","").replace(",",".").trim());
					double vmesni;
					try {
						vmesni = Double.valueOf(
								et_delni.getText().toString().replace("€","").replace(",",".").trim());
					} catch (Exception e1) {
						Toast.makeText(CopyOfSoltetorOffline.this,
								getResources().getString(R.string.preveriVmesniZnesek), Toast.LENGTH_SHORT).show();
						return;
					}
					// A zero part is refused, so it never enters the payment lists.
					if(vmesni == 0){
						Toast.makeText(CopyOfSoltetorOffline.this,
								getResources().getString(R.string.preveriVmesniZnesek), Toast.LENGTH_SHORT).show();
						return;
					} else if(!et_prejetagotovina.getText().toString().equalsIgnoreCase("") || 
							!items[which].toString().equalsIgnoreCase("gotovina")){

						// Adds the earlier parts to this one to compare against the full total.
						double skupaj_vmesni = vmesni;
						for (int i = 0; i < seznamPlacil.size(); i++) {
							skupaj_vmesni += seznamPlacil.get(i);
						}
						try{
							DecimalFormat df1 = new DecimalFormat("#0,000000");
							skupaj_vmesni = Double.parseDouble(((df1).format(skupaj_vmesni)));
							skupaj = Double.parseDouble(((df1).format(skupaj)));
						}catch(Exception e){

						}


                            try {
                                // Rounds both sums to six decimals so float accumulation does not
                                // break the equality check. For example, 0.1 + 0.2 =
                                // 0.30000000000000004 becomes 0.3. If formatting or parsing
                                // throws, the values stay unrounded.
                                DecimalFormat df1 = new DecimalFormat("#0.000000");
                                skupaj_vmesni = Double.parseDouble(((df1).format(skupaj_vmesni)));
                                skupaj = Double.parseDouble(((df1).format(skupaj)));
                            } catch (Exception e) {
                            }


						// After rounding, an exact match completes the receipt. A smaller sum
						// stores this part and reopens method selection. A larger sum is rejected
						// and the part is reset to the remaining amount.
						if(skupaj != skupaj_vmesni)
						{
							if(skupaj_vmesni > skupaj){
								Toast.makeText(CopyOfSoltetorOffline.this,
										getResources().getString(R.string.ostanekPrevelik), Toast.LENGTH_SHORT).show();
								double ost = skupaj - skupaj_vmesni;
								double d = vmesni + ost;

								// The absolute value is used because the remaining amount can be
								// negative.
								et_delni.setText( String.format("%.2f", Math.abs(ostZaPlacilo.doubleValue()))+" €" );
								return;

							}else{
								// delno plačilo: shrani ga in ponovno ponudi izbiro plačilnega sredstva
								seznamNacinovPlacil.add(items[which].toString());
								seznamPlacil.add(vmesni);
								alertDialog.dismiss();
								// Rebuilds the method list for the next part. If only one method
								// exists, it is chosen again immediately.
								payDialog();
							}
						} else {
							seznamNacinovPlacil.add(items[which].toString());
							seznamPlacil.add(vmesni);
							Date date = new Date();
							SimpleDateFormat datum = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

							String kupec = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch)).getText().toString();
							// Line breaks in the buyer become HTML breaks, and an empty buyer
							// falls back to the generic buyer label.
							kupec = kupec.replace("\n", "<br />");
							if(kupec.equalsIgnoreCase(""))
								kupec = getResources().getString(R.string.individualniKupec);
							EditText text = (EditText) findViewById(R.id.et_prejeto);
							EditText text1 = (EditText) findViewById(R.id.et_skupaj);
							// Cart entries are joined with "|" and have no trailing separator, so
							// ["a","b"] gives "a|b".
							String artikliParam = "";
							for(int i = 0; i < seznamKosaricaParam.size(); i++){
								if(i == seznamKosaricaParam.size()-1){
									artikliParam += seznamKosaricaParam.get(i);
								}else{
									artikliParam += seznamKosaricaParam.get(i)+"|";
								}
								System.out.println("v kosarici = "+seznamKosaricaParam.get(i));
							}
							System.out.println("v kosarici = "+artikliParam);
							String compDataString = app_preferences.getString("selComp_fullData", "");
							// "|" and ";" are both treated as separators. At least nine fields are
							// needed, index 0 is ignored, and fewer fields throw on indexing.
							compDataString = compDataString.replace("|", ";");
							String[] compData = compDataString.split(";");
							compData[0].trim();
							String podjetje = compData[1].trim();
							String naslov = compData[2].trim();
							String postnaStevilka = compData[3].trim();
							String posta = compData[4].trim();
							String idddv = compData[5].trim();
							String maticnaSt = compData[6].trim();
							String text5 = compData[7].trim();
							String text6 = compData[8].trim();

							DecimalFormat df = new DecimalFormat("0.000");
							String nacini_placil = "";
							String zneski_placil = "";
							// Each method and amount is prefixed with "<br />", so both strings
							// start with a break and list the parts in the same order.
							for(int i = 0; i < seznamNacinovPlacil.size(); i++){
								nacini_placil += "<br />"+seznamNacinovPlacil.get(i);
							}
							for(int i = 0; i < seznamPlacil.size(); i++){
								zneski_placil += "<br />"+String.format("%.2f", seznamPlacil.get(i))+" €";
							}

							String kupec_ = kupec;
							String nacini_placil_ = nacini_placil;
							String zneski_placil_ = zneski_placil;
							String artikliParam_ = artikliParam;

							pe_ = app_preferences.getString("pe", "00");
							// The change is passed as the displayed text, including the "€"
							// suffix.
							shraniRacun(podjetje, naslov, postnaStevilka, posta,
									idddv, maticnaSt,
									date,  kupec_, nacini_placil_, zneski_placil_,
									text5, text6, artikliParam_,et_vraciloGotovine.getText().toString());
						}

					} else{
						Toast.makeText(CopyOfSoltetorOffline.this,
								getResources().getString(R.string.vnosZneskaGotovine), Toast.LENGTH_SHORT).show();
						return;
					}

				}
				});
				
				loadButtonsDialog(viewVmesni);
			
		 } catch(Exception e){
		 		Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		 }
	}
   
}
