package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class CopyOfSoltetorOffline extends Activity implements
		View.OnClickListener, SensorEventListener, ActionBar.TabListener {
	private SharedPreferences app_preferences;
	private Dialog dialog;
	private String pe_;
	private ArrayList<String> seznamRacunovZaUpload = new ArrayList<String>();
	private ArrayList<String> seznamRacunovArhivBackup = new ArrayList<String>();
	private String Str_user = "";
	private String Str_pass = "";
	AlertDialog alertDialog = null;

	private void sinhronizirajRacune() {
		app_preferences = getSharedPreferences("app_preferences", 0);
		String[] itemsBackup = app_preferences.getString(
				"seznamRacunovArhivBackup", "").split(",");
		seznamRacunovArhivBackup = new ArrayList<String>();
		seznamRacunovArhivBackup.clear();
		for (int i = 0; i < itemsBackup.length; i++) {
			seznamRacunovArhivBackup.add(itemsBackup[i]);
		}
		String[] items = app_preferences.getString("seznamRacunovZaUpload", "")
				.split(",");
		seznamRacunovZaUpload = new ArrayList<String>();
		seznamRacunovZaUpload.clear();
		for (int i = 0; i < items.length; i++) {
			seznamRacunovZaUpload.add(items[i]);
		}

		final ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setMessage(Html
						.fromHtml("Prosimo počakajte, poteka sinhronizacija podatkov.<br />Postopka ni mogoče prekiniti!"));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(seznamRacunovZaUpload.size() - 1);
		if (seznamRacunovZaUpload.size() > 0)
			mProgressDialog.show();
		else {
			mProgressDialog.dismiss();
			mProgressDialog.setMax(0);
			Toast.makeText(this, "Ni POS prejemkov za sinhronizacijo!",
					Toast.LENGTH_LONG).show();
		}
		final String binkaso_login = getResources().getString(R.string.URLbinkaso)
				+ "?"
				+ ("f=2&licenceID="
						+ app_preferences.getString("licence", "") + "&UserName="
						+ Str_user + "&Password=" + Str_pass);
		final String binkaso_lastID = getResources().getString(
				R.string.URLbinkaso)
				+ "?"
				+ ("f=5&licenceID="
						+ app_preferences.getString("licence", "") + "&UserName="
						+ Str_user + "&Password=" + Str_pass + "&pe=" + pe_);
		app_preferences.getString("pass_nazi_1", "");
		pe_ = app_preferences.getString("pe", "00");
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (result.length() == 0) {
					Toast.makeText(
							CopyOfSoltetorOffline.this,
							getResources().getString(R.string.napakaZapisVBazo)
									+ ": " + result, Toast.LENGTH_LONG).show();
					app_preferences = getSharedPreferences("app_preferences", 0);
					final SharedPreferences.Editor editor = app_preferences
							.edit();
					editor.putString("zapisVBazo", "napaka");
					editor.commit();
					mProgressDialog.dismiss();
				} else {
					String nasl_sifr_tmp = result;
					final String[] nasl_st = nasl_sifr_tmp.split("-");
					int st = Integer.parseInt(nasl_st[0]);
					final ArrayList<Integer> seznamIDzaIzbris = new ArrayList<Integer>();
					seznamIDzaIzbris.clear();
					for (int i = 0; i < seznamRacunovZaUpload.size(); i++) {
						final int ii = i;
						String formatted = String.format("%05d", st);
						String nasl_sifr = formatted.toString() + "-"
								+ nasl_st[1];
						System.out.println("nasl_sifr = " + nasl_sifr);

						System.out.println("seznamRacunovPoizvedbe (ŠIFRA) = " + nasl_sifr);

						app_preferences = getSharedPreferences("app_preferences",
								0);
						final SharedPreferences.Editor editor = app_preferences
								.edit();

						editor.commit();

						// Put the next receipt number into the stored query
						String racun = seznamRacunovZaUpload.get(ii).trim()
								.replace(" ", "%20").replace("[", "")
								.replace("]", "").replace("|", "&#124;")
								.replace("bink_stdo=&", "bink_stdo=" + nasl_sifr + "&")
								.replace("id_racuna_za_menjavo", nasl_sifr)
								.replace("~", ",");

						String poizvedba = binkaso_login + racun;
						seznamRacunovArhivBackup.add(poizvedba);

						if (!racun.isEmpty()) {
							System.out.println("seznamRacunovPoizvedbe (" + i
									+ ") = " + racun);
							new Asyncer() {
								@Override
								public void onPostExecute(String result) {
									if (result.contains("0")
											|| !result.contains("111")) {
										app_preferences = getSharedPreferences(
												"app_preferences", 0);
										final SharedPreferences.Editor editor = app_preferences
												.edit();
										editor.putString("zapisVBazo",
												"napaka");
										editor.commit();
									} else {
										app_preferences = getSharedPreferences(
												"app_preferences", 0);
										final SharedPreferences.Editor editor = app_preferences
												.edit();
										editor.putString("zapisVBazo", "ok");
										editor.commit();
										seznamIDzaIzbris.add(ii);

										mProgressDialog.setProgress(ii);

										if (ii == (seznamRacunovZaUpload.size() - 1)) {
											mProgressDialog.dismiss();
											Toast.makeText(
													CopyOfSoltetorOffline.this,
													"Sinhronizacija podatkov je bila uspešna!",
													1).show();
											seznamRacunovZaUpload.clear();
											editor.putString(
													"seznamRacunovZaUpload",
													seznamRacunovZaUpload
															.toString());
											editor.putString(
													"seznamRacunovArhivBackup",
													seznamRacunovArhivBackup
															.toString());
											editor.commit();
											final ArrayList<String> seznamRacunovBackupZaPrikaz = new ArrayList<String>();
											for (int i = 0; i < seznamRacunovArhivBackup
													.size(); i++) {
												System.out
														.println("seznamRacunovArhivBackup = "
																+ i);
												try {
													String racun_st = seznamRacunovArhivBackup
															.get(i)
															.substring(
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("bink_stdo=")),
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("&bink_sklad")))
															.replace(
																	"bink_stdo=",
																	"");
													String racun_naz = seznamRacunovArhivBackup
															.get(i)
															.substring(
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("bink_nazi_1=")),
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("&bink_nazi_2")))
															.replace(
																	"bink_nazi_1=",
																	"");
													String racun_dat = seznamRacunovArhivBackup
															.get(i)
															.substring(
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("bink_datd=")),
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("&bink_vpro")))
															.replace(
																	"bink_datd=",
																	"");
													String racun_zne = seznamRacunovArhivBackup
															.get(i)
															.substring(
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("bink_skup2=")),
																	(seznamRacunovArhivBackup
																			.get(i).indexOf("&bink_goto")))
															.replace(
																	"bink_skup2=",
																	"");
													seznamRacunovBackupZaPrikaz
															.add(Html.fromHtml(
																	racun_st
																			.replace(
																					"%20",
																					" "))
																	+ " | "
																	+ Html.fromHtml(
																			racun_naz
																					.replace(
																							"%20",
																							" "))
																	+ " | "
																	+ Html.fromHtml(
																			racun_dat
																					.replace(
																							"%20",
																							" "))
																	+ " | "
																	+ Html.fromHtml(
																			racun_zne
																					.replace(
																							"%20",
																							" ")));
												} catch (Exception e) {

												}
											}
											Collections
													.sort(seznamRacunovBackupZaPrikaz);
											Collections
													.reverse(seznamRacunovBackupZaPrikaz);
											Collections
													.sort(seznamRacunovArhivBackup);
											Collections
													.reverse(seznamRacunovArhivBackup);
											final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
													CopyOfSoltetorOffline.this);
											LayoutInflater inflater = getLayoutInflater();

											final View convertView = (View) inflater
													.inflate(
															R.layout.layout_seznambackup,
															null);
											alertDialog.setView(convertView);
											alertDialog
													.setTitle("Seznam sinhroniziranih računov");
											final ListView lv = (ListView) convertView
													.findViewById(R.id.listView1);
											ArrayAdapter<String> adapter = new ArrayAdapter<String>(
													CopyOfSoltetorOffline.this,
													android.R.layout.simple_list_item_1,
													seznamRacunovBackupZaPrikaz);
											lv.setAdapter(adapter);
											final Button button = (Button) convertView
													.findViewById(R.id.btn_izbris);
											final Button button1 = (Button) convertView
													.findViewById(R.id.btn_zapri);
											alertDialog
													.setPositiveButton(
															"Zapri",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															});
											alertDialog
													.setNegativeButton(
															"Izbriši arhiv",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	app_preferences = getSharedPreferences(
																			"app_preferences",
																			0);
																	final SharedPreferences.Editor editor = app_preferences
																			.edit();
																	editor.putString(
																			"seznamRacunovArhivBackup",
																			"");
																	editor.commit();
																	seznamRacunovArhivBackup
																			.clear();
																}
															});
											lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														final View view,
														final int position,
														long id) {
													DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															switch (which) {
															case DialogInterface.BUTTON_POSITIVE:

																try {
																	System.out
																			.println("PONOVNI UPLOAD: "
																					+ which
																					+ ","
																					+ position
																					+ ","
																					+ lv.getSelectedItemPosition());
																	System.out
																			.println("PONOVNI UPLOAD: "
																					+ position);
																	new Asyncer() {
																		@Override
																		public void onPostExecute(
																				String result) {
																			if (result
																					.contains("0")
																					|| !result
																							.contains("111")) {
																				app_preferences = getSharedPreferences(
																						"app_preferences",
																						0);
																				final SharedPreferences.Editor editor = app_preferences
																						.edit();
																				editor.putString(
																						"zapisVBazo",
																						"napaka");
																				editor.commit();
																			} else {
																				app_preferences = getSharedPreferences(
																						"app_preferences",
																						0);
																				final SharedPreferences.Editor editor = app_preferences
																						.edit();
																				editor.putString(
																						"zapisVBazo",
																						"ok");
																				editor.commit();
																				mProgressDialog
																						.dismiss();
																				Toast.makeText(
																						CopyOfSoltetorOffline.this,
																						"Sinhronizacija podatkov je bila uspešna!",
																						1)
																						.show();
																				editor.putString(
																						"seznamRacunovZaUpload",
																						seznamRacunovZaUpload
																								.toString());
																				editor.putString(
																						"seznamRacunovArhivBackup",
																						seznamRacunovArhivBackup
																								.toString());
																				editor.commit();
																			}
																		}
																	}
																			.execute(seznamRacunovArhivBackup
																					.get(position)
																					.toString()
																					.trim()
																					.replace(
																							" ",
																							"%20"));
																} catch (Exception e) {
																	System.out
																			.println("PONOVNI UPLOAD ERR: "
																					+ e.toString());
																	Toast.makeText(
																			CopyOfSoltetorOffline.this,
																			"Napaka pri sinhronizaciji: "
																					+ e.toString(),
																			0)
																			.show();
																}
																break;
															}
														}
													};
													AlertDialog.Builder builder = new AlertDialog.Builder(
															CopyOfSoltetorOffline.this);
													builder.setMessage(
															"Ali želite ponovno sinhronizirati izbrani račun?")
															.setPositiveButton(
																	"DA",
																	dialogClickListener)
															.setNegativeButton(
																	"NE",
																	dialogClickListener)
															.show();
												}
											});
											try {
												alertDialog.show();
											} catch (Exception e) {

											}
										}
									}
								}
							}.execute(poizvedba);
							st = st + 1;
						} else {
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {

							}
						}
					}
				}
			}
		}.execute(binkaso_lastID);
	}

}
