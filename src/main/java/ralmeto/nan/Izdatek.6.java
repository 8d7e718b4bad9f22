package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Izdatek extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {
	private SharedPreferences app_preferences;
	
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();

	private String Str_user = "";
	private String Str_pass = "";
	
	ArrayList<String> placilnaSredstva = new ArrayList<String>();
	AlertDialog alertDialog = null;
	
	private String pe_;
	
	private boolean popustZeUpostevan = false;
	
	private void dodajPartnerja() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.add_partner);
		// nastavi naslov
		dialog.setTitle(getResources().getString(R.string.addPartner));

		Button btn_pocistiPolja = (Button) dialog
				.findViewById(R.id.btn_pocistiPolja);
		btn_pocistiPolja.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				EditText et_naziPP = (EditText) dialog
						.findViewById(R.id.et_naziPP);
				EditText et_nazi2PP = (EditText) dialog
						.findViewById(R.id.et_nazi2PP);
				EditText et_naslovPP = (EditText) dialog
						.findViewById(R.id.et_naslovPP);
				EditText et_postnaStPP = (EditText) dialog
						.findViewById(R.id.et_postnaStPP);
				EditText et_postaPP = (EditText) dialog
						.findViewById(R.id.et_postaPP);
				EditText et_davcnaPP = (EditText) dialog
						.findViewById(R.id.et_davcnaPP);
				CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);

				et_naziPP.setText("");
				et_nazi2PP.setText("");
				et_naslovPP.setText("");
				et_postnaStPP.setText("");
				et_postaPP.setText("");
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
				cb_zavezanecPP.setChecked(false);
				et_davcnaPP.requestFocus();
			}
		});

		Button btn_iskanjePartnerja = (Button) dialog
				.findViewById(R.id.btn_iskanjePartnerja);
		btn_iskanjePartnerja.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final EditText et_naziPP = (EditText) dialog
						.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog
						.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog
						.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog
						.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog
						.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog
						.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);
				String iskalniNiz;
				String davcna = et_davcnaPP.getText().toString();
				String naziv = et_naziPP.getText().toString();
				// torej, poslal bo nazaj naziv, oz. vse take firme, ki
				// vsebujejo ta niz
				if (davcna.equalsIgnoreCase("SI") || davcna.equalsIgnoreCase(""))
					iskalniNiz = naziv;
				else
					iskalniNiz = davcna;

				// naj si prenese seznam podjetij, ki imajo v svojem nazivu taki
				// filter, kot je vnesel uporabnik
				final ProgressDialog pd = ProgressDialog.show(Izdatek.this,
						"", "Pridobivanje podatkov, prosimo počakajte...", true);
				pd.show();

				if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {

					new Asyncer() {
						@Override
						public void onPostExecute(final String result) {
							try {
								final JSONObject jObject2 = new JSONObject(
										result).getJSONObject("IsciResult");
								try {
									JSONObject jObject3 = jObject2
											.getJSONObject("anyType");
									JSONObject jObject4 = jObject3
											.getJSONObject("enc_value");
									if (Html.fromHtml(
											jObject4.getString("xmlZavezanecZaDDV"))
											.toString().contains("false")) {
										cb_zavezanecPP.setChecked(false);
									} else {
										cb_zavezanecPP.setChecked(true);
									}
									et_naziPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaziv"))
											.toString().trim());
									et_postnaStPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaslov").split(
													",")[1].split(" ")[1]
													.toString().trim()));
									String kraj = "";
									for (int i = 1; i < 5; i++) {
										try {
											kraj += " "
													+ jObject4
															.getString("xmlNaslov")
															.split(",")[1]
															.trim().split(" ")[i];
										} catch (Exception ex) {
											break;
										}
									}
									et_postaPP.setText(kraj.trim());
									et_naslovPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaslov").split(
													",")[0].toString().trim()));
									et_davcnaPP.setText(Html.fromHtml(jObject4.getString("xmlDavcnaStevilka").toString().trim()));
								} catch (Exception ex) {
									// več zadetkov: uporabnik izbere podjetje s seznama
									final JSONArray jArr = jObject2.getJSONArray("anyType");
									CharSequence[] items = new String[jArr.length()];
									for (int i = 0; i < jArr.length(); i++) {
										items[i] = (jArr.getJSONObject(i).getJSONObject("enc_value").getString("xmlNaziv"));
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(Izdatek.this);
									builder.setTitle(getResources().getString(R.string.izbiraPodjetja));
									builder.setCancelable(true);
									// to nam je dalo seznam partnerjev za izbiro
									builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												if (Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlZavezanecZaDDV")).toString().contains("false")) {
													cb_zavezanecPP.setChecked(false);
												} else {
													cb_zavezanecPP.setChecked(true);
												}
												et_naziPP.setText(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaziv").toString().trim());

												et_postnaStPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[1].split(" ")[1].toString().trim()));
												String kraj = "";
												for (int i = 1; i < 5; i++) {
													try {
														kraj += " " + jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[1].trim().split(" ")[i];
													} catch (Exception ex) {
														break;
													}
												}
												et_postaPP.setText(kraj.toString().trim());

												et_naslovPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[0].toString().trim()));
												et_davcnaPP.setText(Html.fromHtml(jArr
														.getJSONObject(which)
														.getJSONObject("enc_value")
														.getString("xmlDavcnaStevilka")
														.toString().trim()));

												Toast.makeText(
														Izdatek.this,
														"Podatki so pridobljeni.",
														Toast.LENGTH_SHORT).show();
												alertDialog.dismiss();
											} catch (Exception e) {
												Toast.makeText(
														Izdatek.this,
														"Napaka: "
																+ e.toString(),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
									alertDialog = builder.create();
									alertDialog.show();
								}
							} catch (Exception e) {
							}
							try {
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
							} catch (Exception e) {
								Toast.makeText(Izdatek.this, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
								System.out.println("JSON PARTNERJI: ERR: "
										+ e.toString());
							}

							pd.dismiss();
						}
					}.execute(getResources().getString(
							R.string.URLPodatkiZaPartnerje2)
							+ Uri.encode(iskalniNiz));
				} else {
					pd.dismiss();
					Toast.makeText(Izdatek.this, "Najprej vpišite davčno številko ali naziv!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button dialogButton = (Button) dialog
				.findViewById(R.id.btn_dodajPartnerja);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// pridobi vnesene podatke
				final EditText et_sifraPP = (EditText) dialog
						.findViewById(R.id.et_sifraPP);
				final EditText et_naziPP = (EditText) dialog
						.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog
						.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog
						.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog
						.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog
						.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog
						.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);

				final String sifraPP = et_sifraPP.getText().toString();
				final String naziPP = et_naziPP.getText().toString();
				final String nazi2PP = et_nazi2PP.getText().toString();
				final String naslovPP = et_naslovPP.getText().toString();
				final String postnaStPP = et_postnaStPP.getText().toString();
				final String postaPP = et_postaPP.getText().toString();
				final String davcnaPP = et_davcnaPP.getText().toString();
				String zavezanecPP;
				if (cb_zavezanecPP.isChecked())
					zavezanecPP = "da";
				else
					zavezanecPP = "ne";

				final String zavezanecPP_ = zavezanecPP; 
				
				// poskusi vnesti vsebino v oddaljeno bazo
				String url_insert = "&part_sifr=" + Uri.encode(sifraPP) + "&part_nazi_1="
						+ Uri.encode(naziPP) + "&part_nazi_2=" + Uri.encode(nazi2PP) + "&part_nasl="
						+ Uri.encode(naslovPP) + "&part_ptts=" + Uri.encode(postnaStPP) + "&part_ptti="
						+ Uri.encode(postaPP) + "&part_idddv=" + Uri.encode(davcnaPP)
						+ "&part_ddvz=" + Uri.encode(zavezanecPP);
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
						// nastavi oz. shrani vnesen ključ
						et_sifraPP.setText(result);

						if (result.equalsIgnoreCase("1")) {
							Toast.makeText(Izdatek.this, "Poslovni partner je dodan!", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							String partner = "";
							partner += naziPP;
							partner += "<br />" + nazi2PP;
							partner += "<br />" + naslovPP;
							partner += "<br />" + postnaStPP;
							partner += " " + postaPP;
							partner += "<br />" + getResources().getString(R.string.idddvDolgi) + " " + davcnaPP;
							partner += "<br />" + getResources().getString(R.string.itemID) + " " + sifraPP;
							partner += "<br />" + getResources().getString(R.string.taxObligation2) + " " + zavezanecPP_;
							Spanned imePartnerja = Html.fromHtml(partner);
							AutoCompleteTextView poslovniPartnerSearch             = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
							poslovniPartnerSearch			.setText(imePartnerja.toString());
						} else {
							Toast.makeText(Izdatek.this, "NAPAKA: poslovni partner NI dodan!", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(getResources().getString(R.string.URLbinkaso)
						+ "?f=10&licenceID="
						+ Uri.encode(app_preferences.getString("licence", "")) 
						+ "&pe="
						+ pe_
						+ "&UserName="
						+ Uri.encode(Str_user)
						+ "&Password="
						+ Uri.encode(Str_pass)
						+ url_insert);
			}
		});
		dialog.show();
		// nastavi, da se odpre virtualna tipkovnica
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
		et_davcnaPP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
			}
		});
		// omejitev vhoda na str. davcno/sifro
		et_davcnaPP.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains("SI")) {
					et_davcnaPP
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									10) });
				} else {
					et_davcnaPP
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									20) });
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				et_sifraPP.setText(result);// nastavi oz. shrani vnesen ključ
			}
		}.execute(getResources().getString(R.string.URLbinkaso)
				+ "?f=9&licenceID="
				+ Uri.encode(app_preferences.getString("licence", ""))
				+ "&pe=" + pe_
				+ "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));
	}
		@SuppressLint("NewApi")
	private void payDialog () {
    	final CharSequence[] items = new String[placilnaSredstva.size()];
			for (int i = 0; i < placilnaSredstva.size(); i++) {
				items[i] = placilnaSredstva.get(i);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Izdatek.this);
			builder.setTitle(getResources().getString(R.string.placilnoSredstvo));
			builder.setCancelable(true);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						seznamNacinovPlacil.clear();
						seznamPlacil.clear();
						popustZeUpostevan = true;
						// prekliči pogovorno okno
						arg0.dismiss();
				    }
					return true;
				}
			});
			
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
					dialogPlacilnaSredstva(items, which);
				}
			});
			alertDialog = builder.create();
			alertDialog.show();
		if (items.length == 1)
			dialogPlacilnaSredstva(items, 0);
	}
}
