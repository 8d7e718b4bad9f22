package ralmeto.nan;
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
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfSoltetorOffline extends Activity implements OnClickListener, SensorEventListener, ActionBar.TabListener {


	private SharedPreferences	app_preferences;
	private String				pe_;

	private int					nacinVnosa		= 0;

	private String				Str_user		= "";
	private String				Str_pass		= "";

	AlertDialog					alertDialog		= null;

	boolean						jeZvok			= true;

	// Dialog for adding a business partner: looks up partner data by tax number or name,
	// fills the form, and saves the partner and its bank details through the server.
	public void dodajPartnerja(final Context con) {

		// PREFERENCES
		app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");

		jeZvok = app_preferences.getBoolean("jeZvok", true);

		nacinVnosa = app_preferences.getInt("nacinVnosa", 1);

		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.add_partner);
		dialog.setTitle(getResources().getString(R.string.addPartner));

		final Button btn_pocistiPolja = (Button) dialog.findViewById(R.id.btn_pocistiPolja);
		btn_pocistiPolja.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog.findViewById(R.id.cb_zavezanecPP);

				final EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				final EditText et_banka = (EditText) dialog.findViewById(R.id.et_banka);
				final EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				final EditText et_sifraDrzave = (EditText) dialog.findViewById(R.id.et_sifraDrzave);
				final EditText et_datumOdprtja = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
				final CheckBox cb_eracun = (CheckBox) dialog.findViewById(R.id.cb_eracun);
				final CheckBox cb_status = (CheckBox) dialog.findViewById(R.id.cb_status);

				et_naziPP.setText("");
				et_nazi2PP.setText("");
				et_naslovPP.setText("");
				et_postnaStPP.setText("");
				et_postaPP.setText("");
				et_davcnaPP.setText("SI");
				et_iban.setText("");
				et_banka.setText("");
				et_bic.setText("");
				et_sifraDrzave.setText("");
				et_datumOdprtja.setText("");

				et_davcnaPP.setSelection(2);

				cb_zavezanecPP.setChecked(false);
				cb_eracun.setChecked(false);
				cb_status.setChecked(false);

				et_davcnaPP.requestFocus();
			}
		});

		final Button btn_iskanjePartnerja = (Button) dialog.findViewById(R.id.btn_iskanjePartnerja);
		btn_iskanjePartnerja.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog.findViewById(R.id.cb_zavezanecPP);

				final EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				final EditText et_banka = (EditText) dialog.findViewById(R.id.et_banka);
				final EditText et_datumOdprtja = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
				final CheckBox cb_eracun = (CheckBox) dialog.findViewById(R.id.cb_eracun);
				final CheckBox cb_status = (CheckBox) dialog.findViewById(R.id.cb_status);

				String davcna = et_davcnaPP.getText().toString();
				String naziv = et_naziPP.getText().toString();
				String iskalniNiz = davcna;

				if (davcna.equalsIgnoreCase("SI") || davcna.equalsIgnoreCase("")) iskalniNiz = naziv;

				final ProgressDialog pd = ProgressDialog.show(con, "", "Pridobivanje podatkov, prosimo počakajte...", true);
				pd.show();

				if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {

					new Asyncer() {

						@Override
						public void onPostExecute(String result) {
							JSONObject jObject;
							try {
								jObject = new JSONObject(result);

								JSONObject jObject2 = jObject.getJSONObject("IsciResult");
								try {
									// načinimo JSON
									JSONObject jObject3 = jObject2.getJSONObject("anyType");

									// GETOV
									JSONObject jObject4 = jObject3.getJSONObject("enc_value");

									// DAVČNI ZAVEZANEC
									if (Html.fromHtml(jObject4.getString("xmlZavezanecZaDDV")).toString().contains("false")) {
										cb_zavezanecPP.setChecked(false);
									} else {
										cb_zavezanecPP.setChecked(true);
									}

									// NAZIV
									et_naziPP.setText(Html.fromHtml(jObject4.getString("xmlNaziv")).toString().trim());

									// POŠTNA ŠTEVILKA
									et_postnaStPP.setText(Html.fromHtml(jObject4.getString("xmlNaslov").split(",")[1].split(" ")[1].toString().trim()));
									
									// POŠTA
									String kraj = "";
									
									for(int i=1;i<5;i++){
										try {
											kraj = kraj + " " + jObject4.getString("xmlNaslov").split(",")[1].trim().split(" ")[i];
										}catch(Exception e){
											break;
										}
									}
									
									et_postaPP.setText(kraj.trim());

									// NASLOV
									et_naslovPP.setText(Html.fromHtml(jObject4.getString("xmlNaslov").split(",")[0].toString().trim()));

									// DAVČNA ŠTEVILKA
									et_davcnaPP.setText(Html.fromHtml(jObject4.getString("xmlDavcnaStevilka").toString().trim()));

									// BANČNA STEVILKA
									try{
									JSONObject IBAN = jObject4.getJSONObject("xmlTransakcijskiRacuni").getJSONObject("anyType").getJSONObject("enc_value");
									et_iban.setText(Html.fromHtml("SI56" + IBAN.getString("xmlTRR").toString().trim().replace("-", "")));
									// BANKA
									et_banka.setText(Html.fromHtml("" + IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
											.toUpperCase());

									// DATUM ODPRTJA
									et_datumOdprtja.setText(Html.fromHtml((IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0]
											.split("-")[2]
											+ "."
											+ (IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0].split("-")[1]
											+ "."
											+ (IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0].split("-")[0]));

									cb_eracun.setChecked(true);
									cb_status.setChecked(true);
									}
									catch(JSONException e)
									{
										cb_eracun.setChecked(false);
										cb_status.setChecked(false);
									}

								} catch (Exception e) {
									// several matches: let the user pick one
									final JSONArray jArr = jObject2.getJSONArray("anyType");

									final CharSequence[] items = new String[jArr.length()];

									for (int i = 0; i < jArr.length(); i++) {
										items[i] = jArr.getJSONObject(i).getJSONObject("enc_value").getString("xmlNaziv");
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(con);
									builder.setTitle(getResources().getString(R.string.izbiraPodjetja));
									builder.setCancelable(true);
									builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, final int which) {

											// ZAHTEVANE AKTIVNOSTI
											try {
												// DAVČNI ZAVEZANEC
												if (Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlZavezanecZaDDV"))
														.toString().contains("false")) {
													cb_zavezanecPP.setChecked(false);
												} else {
													cb_zavezanecPP.setChecked(true);
												}

												// NAZIV
												et_naziPP.setText(jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaziv").toString()
														.trim());

												// POŠTNA ŠTEVILKA
												et_postnaStPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value")
														.getString("xmlNaslov").split(",")[1].split(" ")[1].toString().trim()));

												// POŠTA
												String kraj = "";
												
												for(int i=1;i<5;i++){
													try {
														kraj = kraj + " " + jArr.getJSONObject(which).getJSONObject("enc_value").getString("xmlNaslov").split(",")[1].trim().split(" ")[i];
													}catch(Exception e){
														break;
													}
												}
												
												et_postaPP.setText(kraj.toString().trim());

												// NASLOV
												et_naslovPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value")
														.getString("xmlNaslov").split(",")[0].toString().trim()));

												// DAVČNA ŠTEVILKA
												et_davcnaPP.setText(Html.fromHtml(jArr.getJSONObject(which).getJSONObject("enc_value")
														.getString("xmlDavcnaStevilka").toString().trim()));
												
												// BANČNA STEVILKA
												try{
												JSONObject IBAN = jArr.getJSONObject(which).getJSONObject("enc_value").getJSONObject("xmlTransakcijskiRacuni").getJSONObject("anyType").getJSONObject("enc_value");
												et_iban.setText(Html.fromHtml("SI56" + IBAN.getString("xmlTRR").toString().trim().replace("-", "")));
												// BANKA
												et_banka.setText(Html.fromHtml("" + IBAN.getString("xmlImeBanke").toString().trim().replace("-", "")).toString()
														.toUpperCase());

												// DATUM ODPRTJA
												et_datumOdprtja.setText(Html.fromHtml((IBAN.getString("xmlDatumOdprtja").toString().trim()).toString()
														.split("T")[0].split("-")[2]
														+ "."
														+ (IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0].split("-")[1]
														+ "."
														+ (IBAN.getString("xmlDatumOdprtja").toString().trim()).toString().split("T")[0].split("-")[0]));

												cb_eracun.setChecked(true);
												cb_status.setChecked(true);
												}
												catch(JSONException e)
												{
													cb_eracun.setChecked(false);
													cb_status.setChecked(false);
												}
												
												Toast.makeText(con, "Podatki so pridobljeni.", Toast.LENGTH_SHORT).show();

												alertDialog.dismiss();
											} catch (Exception e) {
												Toast.makeText(con, "Napaka: " + e.toString(), Toast.LENGTH_SHORT).show();
											}
										}
									});

									alertDialog = builder.create();
									alertDialog.show();

								}
							} catch (Exception e) {
							}

							try {

								InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

							} catch (Exception e) {
								Toast.makeText(con, "Podatki niso na voljo! Poskusite z vnosom davčne številke!", Toast.LENGTH_SHORT).show();
								System.out.println("JSON PARTNERJI: ERR: " + e.toString());
							}

							pd.dismiss();

						}

					}.execute(con.getResources().getString(R.string.URLPodatkiZaPartnerje2) + Uri.encode(iskalniNiz));
				} else {
					pd.dismiss();
					Toast.makeText(con, "Najprej vpišite davčno številko ali naziv!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		final Button dialogButton = (Button) dialog.findViewById(R.id.btn_dodajPartnerja);
		// sends the partner and its bank details to the server
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				final EditText et_naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
				final EditText et_nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
				final EditText et_naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
				final EditText et_postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
				final EditText et_postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog.findViewById(R.id.cb_zavezanecPP);

				final EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				final EditText et_banka = (EditText) dialog.findViewById(R.id.et_banka);
				final EditText et_datumOdprtja = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
				final EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				final EditText et_sifraDrzave = (EditText) dialog.findViewById(R.id.et_sifraDrzave);

				String sifraPP = et_sifraPP.getText().toString();
				String naziPP = et_naziPP.getText().toString();
				String nazi2PP = et_nazi2PP.getText().toString();
				String naslovPP = et_naslovPP.getText().toString();
				String postnaStPP = et_postnaStPP.getText().toString();
				String postaPP = et_postaPP.getText().toString();
				String davcnaPP = et_davcnaPP.getText().toString();
				String iban = et_iban.getText().toString();
				String banka = et_banka.getText().toString();
				String datumOdprtja = et_datumOdprtja.getText().toString();
				String bic = et_bic.getText().toString();

				String zavezanecPP = "ne";
				if (cb_zavezanecPP.isChecked()) zavezanecPP = "da";

				final String zavezanecPP_ = zavezanecPP;

				String url_insert = "&part_sifr=" + Uri.encode(sifraPP);
				url_insert += "&part_nazi_1=" + Uri.encode(naziPP);
				url_insert += "&part_nazi_2=" + Uri.encode(nazi2PP);
				url_insert += "&part_nasl=" + Uri.encode(naslovPP);
				url_insert += "&part_ptts=" + Uri.encode(postnaStPP);
				url_insert += "&part_ptti=" + Uri.encode(postaPP);
				url_insert += "&part_idddv=" + Uri.encode(davcnaPP);
				url_insert += "&part_ddvz=" + Uri.encode(zavezanecPP);

				// URL
				new Asyncer() {

					@Override
					public void onPostExecute(String result) {

						EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(result);

						if (result.equalsIgnoreCase("1")) {
							Toast.makeText(con, "Poslovni partner je dodan!", Toast.LENGTH_SHORT).show();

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

							AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
							poslovniPartnerSearch.setText(Html.fromHtml(partner).toString());

						} else {
							Toast.makeText(con, "NAPAKA: poslovni partner NI dodan!", Toast.LENGTH_SHORT).show();
						}

					}

				}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=10&licenceID=" + Uri.encode(app_preferences.getString("licence", "")) + "&pe="
						+ Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert);

				// BANČNE INFORMACIJE
				final CheckBox cb_eracun = (CheckBox) dialog.findViewById(R.id.cb_eracun);
				final CheckBox cb_status = (CheckBox) dialog.findViewById(R.id.cb_status);

				String eracun = "ne";
				if (cb_eracun.isChecked()) eracun = "da";

				String status = "ne";
				if (cb_status.isChecked()) status = "da";

				String url_insert2 = "&sifr=" + Uri.encode(sifraPP);
				url_insert2 += "&naziv=" + Uri.encode(banka);
				url_insert2 += "&iban=" + Uri.encode(iban);
				url_insert2 += "&bic=" + Uri.encode(bic);
				url_insert2 += "&drzava=" + Uri.encode(et_sifraDrzave.getText().toString());
				url_insert2 += "&od=" + Uri.encode(datumOdprtja);
				url_insert2 += "&do=NULL";
				url_insert2 += "&eracun=" + Uri.encode(eracun);
				url_insert2 += "&part_idddv=" + Uri.encode(davcnaPP);
				url_insert2 += "&status=" + Uri.encode(status);

				// URL
				new Asyncer() {

					@Override
					public void onPostExecute(String result) {

						EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(result);

						if (result.equalsIgnoreCase("1")) {
							Toast.makeText(con, "Bančni podatki partnerja so dodani!", Toast.LENGTH_SHORT).show();

							dialog.dismiss();

						} else {
							Toast.makeText(con, "NAPAKA: bančni podatki poslovnega partnerja NISO dodani!", Toast.LENGTH_SHORT).show();
						}

					}

				}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=12&licenceID=" + Uri.encode(app_preferences.getString("licence", "")) + "&pe="
						+ Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert2);

			}
		});

		dialog.show();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
		et_davcnaPP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
			}
		});

		et_davcnaPP.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.toString().contains("SI")) {
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
				} else {
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Zakači zadnjo šifro
		// URL
		new Asyncer() {

			@Override
			public void onPostExecute(String result) {

				EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				et_sifraPP.setText(result);

			}

		}.execute(con.getResources().getString(R.string.URLbinkaso) + "?f=9&licenceID=" + Uri.encode(app_preferences.getString("licence", "")) + "&pe="
				+ Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));
	}

}
