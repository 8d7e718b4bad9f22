package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

/*
 * Offline cash-register screen: loads categories, payment methods and partners,
 * wires up the keypad buttons and the partner search field.
 */
public class CopyOfSoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {
	private TabHost tabHost;
	private String Str_user = "", Str_pass = "";

	private ArrayList<String> partnerCaptions = new ArrayList<String>();
	private ArrayList<String> partnerFields = new ArrayList<String>();
	private ArrayList<String> seznamPartnerjev;

	private ArrayList<ArrayList<String>> partnerData = new ArrayList<ArrayList<String>>();
	private int numPartners = 0;

	private void loadKategorijeOffline() {
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (!(result.contains("error."))) {
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("seznamKategorij", result);
					editor.commit();

					ArrayList<ArrayList<String>> kat = new Parser().returnContentNoFilterJSON(result);
					kategorije = new ArrayList<String>();
					ArrayList<String> btmpKategorije = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
					if (pogledZaGostince)
						tabHost.setVisibility(View.VISIBLE);
					else
						tabHost.setVisibility(View.GONE);
					tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli)).setIndicator(getResources().getString(R.string.VsiArtikli)).setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							tren_Kategorija = getResources().getString(R.string.VsiArtikli);
							return new TextView(CopyOfSoltetorOffline.this);
						}
					}));
					for (int i = 0; i < kat.size(); i++) {
						kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
						try {
							tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi"))).setContent(new TabHost.TabContentFactory() {
								@Override
								public View createTabContent(String tag) {
									tren_Kategorija = tag.toString();
									return new TextView(CopyOfSoltetorOffline.this);
								}
							}));
						} catch (Exception ex) {
							Toast.makeText(CopyOfSoltetorOffline.this, ex.toString(), Toast.LENGTH_LONG).show();
						}
					}
					tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

						@Override
						public void onTabChanged(String tag) {
							tren_Kategorija = tag.toString();
							loadProductsGostinci();
						}
					});
				} else {
					Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();

				}
			}
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1" + "&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Str_user + "&Password=" + Str_pass + "&db_name=db&table=kategorije&min=0&max=" + Integer.MAX_VALUE);

	}

	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	ArrayList<String> kategorije = new ArrayList<String>();

	private void loadPlacilnaSredstvaOffline() {
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (result.contains("error."))
					Toast.makeText(CopyOfSoltetorOffline.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
				else {
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("placilnaSredstva", result);
					editor.commit();

					ArrayList<ArrayList<String>> placSred = new Parser().returnContentNoFilterJSON(result);
					placilnaSredstva = new ArrayList<String>();
					ArrayList<String> btmpKategorije = new ArrayList<String>();
					ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
					for (int i = 0; i < placSred.size(); i++)
						placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));
				}
			}
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1" + "&licenceID=" + app_preferences.getString("licence", "") + "&UserName=" + Str_user + "&Password=" + Str_pass + "&db_name=db&table=placilna_sredstva&min=0&max=" + Integer.MAX_VALUE);
	}

	private void loadPlacilnaSredstva() {
		String result = app_preferences.getString("placilnaSredstva", "");
		ArrayList<ArrayList<String>> placSred = new Parser().returnContentNoFilterJSON(result);
		placilnaSredstva = new ArrayList<String>();
		ArrayList<String> btmpKategorije = new ArrayList<String>();
		ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
		for (int i = 0; i < placSred.size(); i++)
			placilnaSredstva.add(placSred.get(i).get(cp_tmp_fields.indexOf("plac_nazi")));

	}

	private boolean pogledZaGostince = false;
	private SharedPreferences app_preferences;
	private ArrayList<Button> seznamGumbov;
	private String tren_Kategorija = "";

	private void loadButtons() {
		seznamGumbov = new ArrayList<Button>();
		final Button tipkovnica_0 = (Button) findViewById(R.id.tipkovnica_0);
		final Button tipkovnica_1 = (Button) findViewById(R.id.tipkovnica_1);
		final Button tipkovnica_2 = (Button) findViewById(R.id.tipkovnica_2);
		final Button tipkovnica_3 = (Button) findViewById(R.id.tipkovnica_3);
		final Button tipkovnica_4 = (Button) findViewById(R.id.tipkovnica_4);
		final Button tipkovnica_5 = (Button) findViewById(R.id.tipkovnica_5);
		final Button tipkovnica_6 = (Button) findViewById(R.id.tipkovnica_6);
		final Button tipkovnica_7 = (Button) findViewById(R.id.tipkovnica_7);
		final Button tipkovnica_8 = (Button) findViewById(R.id.tipkovnica_8);
		final Button tipkovnica_9 = (Button) findViewById(R.id.tipkovnica_9);
		final Button tipkovnica_del = (Button) findViewById(R.id.tipkovnica_del);
		final Button tipkovnica_deljeno = (Button) findViewById(R.id.tipkovnica_deljeno);
		final Button tipkovnica_krat = (Button) findViewById(R.id.tipkovnica_krat);
		final Button tipkovnica_minus = (Button) findViewById(R.id.tipkovnica_minus);
		final Button tipkovnica_ok = (Button) findViewById(R.id.tipkovnica_ok);
		final Button tipkovnica_pika = (Button) findViewById(R.id.tipkovnica_pika);
		final Button tipkovnica_plus = (Button) findViewById(R.id.tipkovnica_plus);
		final Button tipkovnica_procent = (Button) findViewById(R.id.tipkovnica_procent);
		final Button tipkovnica_vejica = (Button) findViewById(R.id.tipkovnica_vejica);
		final Button tipkovnica_c = (Button) findViewById(R.id.tipkovnica_c);
		final Button tipkovnica_back = (Button) findViewById(R.id.tipkovnica_back);

		seznamGumbov.add(tipkovnica_del);
		seznamGumbov.add(tipkovnica_deljeno);
		seznamGumbov.add(tipkovnica_krat);
		seznamGumbov.add(tipkovnica_minus);
		seznamGumbov.add(tipkovnica_ok);
		seznamGumbov.add(tipkovnica_ok);
		seznamGumbov.add(tipkovnica_pika);
		seznamGumbov.add(tipkovnica_plus);
		seznamGumbov.add(tipkovnica_procent);
		seznamGumbov.add(tipkovnica_vejica);
		seznamGumbov.add(tipkovnica_c);
		seznamGumbov.add(tipkovnica_back);

		final Button print = (Button) findViewById(R.id.print);
		print.setEnabled(false);
		print.setBackgroundResource(R.layout.background_header_light);
		final Button addPartner = (Button) findViewById(R.id.addPartner);
		final Button novPOS = (Button) findViewById(R.id.novPOS);
		seznamGumbov.add(print);
		seznamGumbov.add(addPartner);
		seznamGumbov.add(novPOS);

		tipkovnica_0.setOnClickListener(this);
		tipkovnica_1.setOnClickListener(this);
		tipkovnica_2.setOnClickListener(this);
		tipkovnica_3.setOnClickListener(this);
		tipkovnica_4.setOnClickListener(this);
		tipkovnica_5.setOnClickListener(this);
		tipkovnica_6.setOnClickListener(this);
		tipkovnica_7.setOnClickListener(this);
		tipkovnica_8.setOnClickListener(this);
		tipkovnica_9.setOnClickListener(this);
		tipkovnica_del.setOnClickListener(this);
		tipkovnica_deljeno.setOnClickListener(this);
		tipkovnica_krat.setOnClickListener(this);
		tipkovnica_minus.setOnClickListener(this);
		tipkovnica_ok.setOnClickListener(this);
		tipkovnica_pika.setOnClickListener(this);
		tipkovnica_plus.setOnClickListener(this);
		tipkovnica_procent.setOnClickListener(this);
		tipkovnica_vejica.setOnClickListener(this);
		tipkovnica_c.setOnClickListener(this);
		tipkovnica_back.setOnClickListener(this);
		print.setOnClickListener(this);
		addPartner.setOnClickListener(this);
		novPOS.setOnClickListener(this);
	}

	private void loadButtonsDialog(View layout) {
		EditText et_delni = (EditText) layout.findViewById(R.id.et_delni);
		EditText et_prejetagotovina = (EditText) layout.findViewById(R.id.et_prejetagotovina);
		et_delni.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_prejetagotovina.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		try {
			EditText et_delni2 = (EditText) findViewById(R.id.et_delni);
			EditText et_prejetagotovina2 = (EditText) findViewById(R.id.et_prejetagotovina);
			et_delni2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			et_prejetagotovina2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		} catch (Exception ex) {
			// the activity layout may not contain these fields
		}
		final Button tipkovnica_0 = (Button) layout.findViewById(R.id.tipkovnica_0);
		final Button tipkovnica_1 = (Button) layout.findViewById(R.id.tipkovnica_1);
		final Button tipkovnica_2 = (Button) layout.findViewById(R.id.tipkovnica_2);
		final Button tipkovnica_3 = (Button) layout.findViewById(R.id.tipkovnica_3);
		final Button tipkovnica_4 = (Button) layout.findViewById(R.id.tipkovnica_4);
		final Button tipkovnica_5 = (Button) layout.findViewById(R.id.tipkovnica_5);
		final Button tipkovnica_6 = (Button) layout.findViewById(R.id.tipkovnica_6);
		final Button tipkovnica_7 = (Button) layout.findViewById(R.id.tipkovnica_7);
		final Button tipkovnica_8 = (Button) layout.findViewById(R.id.tipkovnica_8);
		final Button tipkovnica_9 = (Button) layout.findViewById(R.id.tipkovnica_9);
		final Button tipkovnica_vejica = (Button) layout.findViewById(R.id.tipkovnica_vejica);
		final Button tipkovnica_c = (Button) layout.findViewById(R.id.tipkovnica_c);
		View.OnClickListener listner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				String buttonText = b.getText().toString();
				if (buttonText.contains("C"))  {
					if (et_delni.isFocused())
						et_delni.setText("");
					else if (et_prejetagotovina.isFocused())
						et_prejetagotovina.setText("");
				} else {
					if (et_delni.isFocused())
						et_delni.append(buttonText);
					else if (et_prejetagotovina.isFocused())
						et_prejetagotovina.append(buttonText);
				}

			}
		};
		tipkovnica_0.setOnClickListener(listner);
		tipkovnica_1.setOnClickListener(listner);
		tipkovnica_2.setOnClickListener(listner);
		tipkovnica_3.setOnClickListener(listner);
		tipkovnica_4.setOnClickListener(listner);
		tipkovnica_5.setOnClickListener(listner);
		tipkovnica_6.setOnClickListener(listner);
		tipkovnica_7.setOnClickListener(listner);
		tipkovnica_8.setOnClickListener(listner);
		tipkovnica_9.setOnClickListener(listner);
		tipkovnica_vejica.setOnClickListener(listner);
		tipkovnica_c.setOnClickListener(listner);
	}

	private void loadPartners() {
		seznamPartnerjev = new ArrayList<String>();
		String st1_ = "part_ptts", st2_ = "part_nazi_1", st3_ = "part_nasl", st4_ = "part_idddv", st5_ = "part_ptti", st6_ = "part_sifr", st7_ = "part_ddvz", st8_ = "part_nazi_2";
		DataContainer cont;
		String result;
		cont = new DataContainer(CopyOfSoltetorOffline.this);
		result = cont.getString("partnerji");

		partnerCaptions = new Parser().returnCaptionsJSON(result);
		partnerFields = new Parser().returnFieldsJSON(result);

		partnerData = new Parser().returnContentNoFilterJSON(result);

		numPartners = partnerData.size();
		String partner = "";
		String naziv2 = "";
		for (int i = 0; i < numPartners; i++) {
			partner = "";
			naziv2 = partnerData.get(i).get(partnerFields.indexOf(st8_));
			if (!"null".equals(naziv2) && !"".equals(naziv2) && !" ".equals(naziv2) && naziv2 != null && naziv2.length() > 1)
				naziv2 = naziv2.trim();
			else naziv2 = "/";
			partner += partnerData.get(i).get(partnerFields.indexOf(st2_));
			partner += "<br />" + naziv2;
			partner += "<br />" + partnerData.get(i).get(partnerFields.indexOf(st3_));
			partner += "<br />" + partnerData.get(i).get(partnerFields.indexOf(st1_));
			partner += " " + partnerData.get(i).get(partnerFields.indexOf(st5_));
			partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + partnerData.get(i).get(partnerFields.indexOf(st4_));
			partner += "<br />" + getResources().getString(R.string.itemID) + " " + partnerData.get(i).get(partnerFields.indexOf(st6_));
			partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + partnerData.get(i).get(partnerFields.indexOf(st7_));
			seznamPartnerjev.add(Html.fromHtml(partner.replace("<br />", " | ")).toString());
		}

		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		autoTW.setHint(getString(R.string.autoCompleteHintPodjetje));
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(CopyOfSoltetorOffline.this, android.R.layout.simple_dropdown_item_1line, seznamPartnerjev);
		autoTW.setAdapter(adapter1);

		if (isTablet(CopyOfSoltetorOffline.this)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
		}

		autoTW.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				autoTW.setAdapter((ArrayAdapter<String>) null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		autoTW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoTW.setText("");

				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.clearFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 1);
			}
		});

		autoTW.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (isTablet(CopyOfSoltetorOffline.this)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
					}
				}
			}
		});
		autoTW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				autoTW.setText(Html.fromHtml(seznamPartnerjev.get(actionId).replace(" | ", "<br />")));

				if (isTablet(CopyOfSoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
				return true;
			}
		});

		autoTW.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				autoTW.setText(Html.fromHtml(adapter1.getItem(arg2).replace(" | ", "<br />")));
				autoTW.setAdapter((ArrayAdapter<String>) null);
				if (isTablet(CopyOfSoltetorOffline.this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autoTW.getWindowToken(), 0);
				}
			}
		});
	}

	public static void disableSoftInputFromAppearing(EditText editText) {
		if (Build.VERSION.SDK_INT >= 11) {
			editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			editText.setTextIsSelectable(true);
		} else {
			editText.setRawInputType(InputType.TYPE_NULL);
			editText.setFocusable(true);
		}
	}

}
