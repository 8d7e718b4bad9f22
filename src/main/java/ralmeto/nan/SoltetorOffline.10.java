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

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener,
		ActionBar.TabListener {

	private SharedPreferences app_preferences;
	private String pe_;
	private int nacinVnosa = 0;

	private String Str_user = "";
	private String Str_pass = "";

	AlertDialog alertDialog = null;
	boolean jeZvok = true;

	public void dodajPartnerja(Context con) {

		app_preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
		jeZvok = app_preferences.getBoolean("jeZvok", true);
		nacinVnosa = app_preferences.getInt("nacinVnosa", 1);
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.add_partner);
		dialog.setTitle(getResources().getString(R.string.addPartner));
		Button btn_pocistiPolja = (Button) dialog
				.findViewById(R.id.btn_pocistiPolja);
		btn_pocistiPolja.setOnClickListener(new View.OnClickListener() {
			@Override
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
				EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka = (EditText) dialog
						.findViewById(R.id.et_banka);
				EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				EditText et_sifraDrzave = (EditText) dialog
						.findViewById(R.id.et_sifraDrzave);
				EditText et_datOd = (EditText) dialog
						.findViewById(R.id.et_datumOdprtja);
				CheckBox cb_eracun = (CheckBox) dialog
						.findViewById(R.id.cb_eracun);
				CheckBox cb_status = (CheckBox) dialog
						.findViewById(R.id.cb_status);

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
				et_datOd.setText("");
				et_davcnaPP.setSelection(2);
				cb_zavezanecPP.setChecked(false);
				cb_eracun.setChecked(false);
				cb_status.setChecked(false);
				et_davcnaPP.requestFocus();

			}
		});

		Button btn_iskanjePartnerja = (Button) dialog
				.findViewById(R.id.btn_iskanjePartnerja);
		btn_iskanjePartnerja.setOnClickListener(new View.OnClickListener() {
			@Override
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
				EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka = (EditText) dialog
						.findViewById(R.id.et_banka);
				EditText et_datOd = (EditText) dialog
						.findViewById(R.id.et_datumOdprtja);
				CheckBox cb_eracun = (CheckBox) dialog
						.findViewById(R.id.cb_eracun);
				CheckBox cb_status = (CheckBox) dialog
						.findViewById(R.id.cb_status);

				String iskalniNiz;
				String davcna = et_davcnaPP.getText().toString();
				String naziv = et_naziPP.getText().toString();
				if (davcna.equalsIgnoreCase("SI")|| davcna.equalsIgnoreCase(""))
					// davcna stevilka vnesena ali ne
					iskalniNiz = naziv;
				else
					iskalniNiz = davcna;
				final ProgressDialog pd = ProgressDialog.show(con, "",
						"Pridobivanje podatkov, prosimo počakajte...", true);
				pd.show();
				if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {
					new Asyncer() {
						@Override
						public void onPostExecute(String result) {
							JSONObject jObject;
							try {
								jObject = new JSONObject(result);
								JSONObject jObject2 = jObject
										.getJSONObject("IsciResult");
								int i;
								try {
									JSONObject jObject3 = jObject2
											.getJSONObject("anyType");
									JSONObject jObject4 = jObject3
											.getJSONObject("enc_value");
									if (Html
											.fromHtml(
													jObject4.getString("xmlZavezanecZaDDV"))
											.toString().contains("false"))
										cb_zavezanecPP.setChecked(false);
									else
										cb_zavezanecPP.setChecked(true);

									et_naziPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaziv"))
											.toString().trim());
									et_postnaStPP
											.setText(Html
													.fromHtml(jObject4
															.getString("xmlNaslov")
															.split(",")[1]
															.split(" ")[1]
															.toString().trim()));
									String kraj = "";
									try {
										for (i = 1; i < 5; i++)
											kraj += " "
													+ jObject4
															.getString(
																	"xmlNaslov")
															.split(",")[1]
															.trim().split(" ")[i];
									} catch (Exception e) {
									}
									et_postaPP.setText(kraj.trim());
									et_naslovPP.setText(Html.fromHtml(
											jObject4.getString("xmlNaslov")
													.split(",")[0].toString()
													.trim()));
									et_davcnaPP.setText(Html.fromHtml(
											jObject4.getString(
													"xmlDavcnaStevilka")
													.toString().trim()));
									try {

										JSONObject IBAN = jObject4
												.getJSONObject(
														"xmlTransakcijskiRacuni")
												.getJSONObject("anyType")
												.getJSONObject("enc_value");

										et_iban.setText(Html.fromHtml("SI56"
												+ IBAN.getString("xmlTRR")
														.toString().trim()
														.replace("-", "")));
										et_banka.setText(Html
												.fromHtml(
														""
																+ IBAN.getString(
																		"xmlImeBanke")
																		.toString()
																		.trim()
																		.replace(
																				"-",
																				""))
												.toString().toUpperCase());

										et_datOd.setText(Html.fromHtml(IBAN
												.getString("xmlDatumOdprtja")
												.toString().trim().toString()
												.split("T")[0].split("-")[2]
												+ "."
												+ IBAN.getString(
														"xmlDatumOdprtja")
														.toString().trim()
														.toString()
														.split("T")[0].split(
																"-")[1]
												+ "."
												+ IBAN.getString(
														"xmlDatumOdprtja")
														.toString().trim()
														.toString()
														.split("T")[0].split(
																"-")[0]));

										cb_eracun.setChecked(true);
										cb_status.setChecked(true);
									} catch (JSONException e) {
										cb_eracun.setChecked(false);
										cb_status.setChecked(false);
									}
								} catch (Exception e) {
									final JSONArray jArr = jObject2
											.getJSONArray("anyType");
									final CharSequence[] items = new String[jArr
											.length()];
									for (i = 0; i < jArr.length(); i++) {
										items[i] = jArr
												.getJSONObject(i)
												.getJSONObject("enc_value")
												.getString("xmlNaziv");
									}

									final AlertDialog.Builder builder = new AlertDialog.Builder(
											con);
									builder.setTitle(getResources().getString(
											R.string.izbiraPodjetja));
									builder.setCancelable(true);
									builder.setSingleChoiceItems(
											items,
											-1,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														if (Html.fromHtml(
																jArr
																		.getJSONObject(
																				which)
																		.getJSONObject(
																				"enc_value")
																		.getString(
																				"xmlZavezanecZaDDV"))
																.toString()
																.contains(
																		"false"))
															cb_zavezanecPP
																	.setChecked(false);
														else
															cb_zavezanecPP
																	.setChecked(true);

														et_naziPP.setText(jArr
																.getJSONObject(
																		which)
																.getJSONObject(
																		"enc_value")
																.getString(
																		"xmlNaziv")
																.toString()
																.trim());
														et_postnaStPP
																.setText(Html
																		.fromHtml(jArr
																				.getJSONObject(
																						which)
																				.getJSONObject(
																						"enc_value")
																				.getString(
																						"xmlNaslov")
																				.split(",")[1]
																				.split(" ")[1]
																				.toString()
																				.trim()));
														String kraj = "";
														try {

															for (int i = 1; i < 5; i++)
																kraj += " "
																		+ jArr.getJSONObject(
																				which)
																				.getJSONObject(
																						"enc_value")
																				.getString(
																						"xmlNaslov")
																				.split(",")[1]
																				.trim()
																				.split(" ")[i];
														} catch (Exception e) {
														}
														et_postaPP
																.setText(kraj
																		.toString()
																		.trim());
														et_naslovPP
																.setText(Html
																		.fromHtml(jArr
																				.getJSONObject(
																						which)
																				.getJSONObject(
																						"enc_value")
																				.getString(
																						"xmlNaslov")
																				.split(",")[0]
																				.toString()
																				.trim()));
														et_davcnaPP
																.setText(Html
																		.fromHtml(jArr
																				.getJSONObject(
																						which)
																				.getJSONObject(
																						"enc_value")
																				.getString(
																						"xmlDavcnaStevilka")
																				.toString()
																				.trim()));
														try {
															JSONObject IBAN = jArr
																	.getJSONObject(
																			which)
																	.getJSONObject(
																			"enc_value")
																	.getJSONObject(
																			"xmlTransakcijskiRacuni")
																	.getJSONObject(
																			"anyType")
																	.getJSONObject(
																			"enc_value");

															et_iban.setText(Html
																	.fromHtml("SI56"
																			+ IBAN.getString(
																					"xmlTRR")
																					.toString()
																					.trim()
																					.replace(
																							"-",
																							"")));
															et_banka.setText(Html
																	.fromHtml(
																			""
																					+ IBAN.getString(
																							"xmlImeBanke")
																							.toString()
																							.trim()
																							.replace(
																									"-",
																									""))
																	.toString()
																	.toUpperCase());

															et_datOd.setText(Html
																	.fromHtml(IBAN
																			.getString(
																					"xmlDatumOdprtja")
																			.toString()
																			.trim()
																			.toString()
																			.split("T")[0]
																			.split("-")[2]
																			+ "."
																			+ IBAN.getString(
																					"xmlDatumOdprtja")
																					.toString()
																					.trim()
																					.toString()
																					.split("T")[0]
																					.split("-")[1]
																			+ "."
																			+ IBAN.getString(
																					"xmlDatumOdprtja")
																					.toString()
																					.trim()
																					.toString()
																					.split("T")[0]
																					.split("-")[0]));

															cb_eracun
																	.setChecked(true);
															cb_status
																	.setChecked(true);
														} catch (JSONException e) {
															cb_eracun
																	.setChecked(false);
															cb_status
																	.setChecked(false);
														}
														Toast.makeText(con,
																"Podatki so pridobljeni.",
																Toast.LENGTH_SHORT)
																.show();
														alertDialog.dismiss();
													} catch (Exception e) {
														Toast.makeText(
																con,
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
							InputMethodManager imm;
							try {
								imm = (InputMethodManager) con
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(
										InputMethodManager.SHOW_IMPLICIT, 0);
							} catch (Exception e) {
								Toast.makeText(
										con,
										"Podatki niso na voljo! Poskusite z vnosom davčne številke!",
										Toast.LENGTH_SHORT).show();
								System.out
										.println("JSON PARTNERJI: ERR: "
												+ e.toString());
							}
							pd.dismiss();
						}
					}.execute(con.getResources().getString(
							R.string.URLPodatkiZaPartnerje2)
							+ Uri.encode(iskalniNiz));

				} else {
					pd.dismiss();
					Toast.makeText(con,
							"Najprej vpišite davčno številko ali naziv!",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		Button dialogButton = (Button) dialog.findViewById(R.id.btn_dodajPartnerja);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				EditText et_naziPP = (EditText) dialog.findViewById(R.id.et_naziPP);
				EditText et_nazi2PP = (EditText) dialog.findViewById(R.id.et_nazi2PP);
				EditText et_naslovPP = (EditText) dialog.findViewById(R.id.et_naslovPP);
				EditText et_postnaStPP = (EditText) dialog.findViewById(R.id.et_postnaStPP);
				EditText et_postaPP = (EditText) dialog.findViewById(R.id.et_postaPP);
				EditText et_davcnaPP = (EditText) dialog.findViewById(R.id.et_davcnaPP);
				CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);
				EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka = (EditText) dialog.findViewById(R.id.et_banka);
				EditText et_datOd = (EditText) dialog.findViewById(R.id.et_datumOdprtja);
				EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				EditText et_sifraDrzave = (EditText) dialog
						.findViewById(R.id.et_sifraDrzave);

				String sifraPP = et_sifraPP.getText().toString();
				String naziPP = et_naziPP.getText().toString();
				String nazi2PP = et_nazi2PP.getText().toString();
				String naslovPP = et_naslovPP.getText().toString();
				String postnaStPP = et_postnaStPP.getText().toString();
				String postaPP = et_postaPP.getText().toString();
				String davcnaPP = et_davcnaPP.getText().toString();
				String iban = et_iban.getText().toString();
				String banka = et_banka.getText().toString();
				String datOd = et_datOd.getText().toString();
				String bic = et_bic.getText().toString();
				String zavezanecPP;
				if (cb_zavezanecPP.isChecked())
					zavezanecPP = "da";
				else
					zavezanecPP = "ne";

				final String zavezanecPP_ = zavezanecPP;

				String url_insert = "&part_sifr=" + Uri.encode(sifraPP) + "&part_nazi_1="
						+ Uri.encode(naziPP) + "&part_nazi_2=" + Uri.encode(nazi2PP) + "&part_nasl="
						+ Uri.encode(naslovPP) + "&part_ptts=" + Uri.encode(postnaStPP)
						+ "&part_ptti=" + Uri.encode(postaPP) + "&part_idddv=" + Uri.encode(davcnaPP)
						+ "&part_ddvz=" + Uri.encode(zavezanecPP);

				url_insert = url_insert.replace(" ", "%20");

				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						EditText et_sifraPP = (EditText) dialog
								.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(result);
						if (result.equalsIgnoreCase("1")) {
							// poslovni partner dodan
							Toast.makeText(con, "Poslovni partner je dodan!",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							// vstavi poslovnega partnerja notr v
							// autocompleteTextView

							String partner = "";
							partner += naziPP;
							partner += "<br />" + nazi2PP;
							partner += "<br />" + naslovPP;
							partner += "<br />" + postnaStPP;
							partner += " " + postaPP;
							partner += "<br />"
									+ getResources()
											.getString(R.string.idddvDolgi)
									+ " " + davcnaPP;
							partner += "<br />"
									+ getResources().getString(R.string.itemID)
									+ " " + sifraPP;
							partner += "<br />"
									+ getResources().getString(R.string.taxObligation2)
									+ " " + zavezanecPP_;
							AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
							poslovniPartnerSearch
									.setText(Html.fromHtml(partner).toString());
						} else {
							Toast.makeText(con,
									"NAPAKA: poslovni partner NI dodan!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(con.getResources().getString(R.string.URLbinkaso)
						+ "?f=10&licenceID="
						+ Uri.encode(app_preferences.getString("licence", "")) + "&pe=" + Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert);

				CheckBox cb_eracun = (CheckBox) dialog
						.findViewById(R.id.cb_eracun);
				CheckBox cb_status = (CheckBox) dialog
						.findViewById(R.id.cb_status);
				String eracun;
				if (cb_eracun.isChecked())
					eracun = "da";
				else
					eracun = "ne";

				String status;
				if (cb_status.isChecked())
					status = "da";
				else
					status = "ne";

				String url_insert2 = "&sifr=" + Uri.encode(sifraPP) + "&naziv=" + Uri.encode(banka)
						+ "&iban=" + Uri.encode(iban) + "&bic=" + Uri.encode(bic) + "&drzava="
						+ Uri.encode(et_sifraDrzave.getText().toString()) + "&od="
						+ Uri.encode(datOd) + "&do=NULL&eracun=" + Uri.encode(eracun) + "&part_idddv="
						+ Uri.encode(davcnaPP) + "&status=" + Uri.encode(status);

				url_insert2 = url_insert2.replace(" ", "%20");

				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						EditText et_sifraPP = (EditText) dialog
								.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(result);
						if (result.equalsIgnoreCase("1")) {
							// bancni podatki partnerja dodani
							Toast.makeText(con,
									"Bančni podatki partnerja so dodani!",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} else {
							Toast.makeText(
									con,
									"NAPAKA: bančni podatki poslovnega partnerja NISO dodani!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(con.getResources().getString(R.string.URLbinkaso)
						+ "?f=12&licenceID="
						+ Uri.encode(app_preferences.getString("licence", "")) + "&pe=" + Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert2);

			}
		}); // zakljuci dodaj partnerja

		dialog.show();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		final EditText et_davcnaPP = (EditText) dialog
				.findViewById(R.id.et_davcnaPP);
		et_davcnaPP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
			}
		});
		et_davcnaPP.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains("SI"))
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							10) });
				else
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							20) });
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				EditText et_sifraPP = (EditText) dialog
						.findViewById(R.id.et_sifraPP);
				et_sifraPP.setText(result);
			}
		}.execute(con.getResources().getString(R.string.URLbinkaso)
				+ "?f=9&licenceID=" + Uri.encode(app_preferences.getString("licence", "")) + "&pe=" + Uri.encode(pe_) + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));
	}

}
