package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;
import java.util.ArrayList;

public class POS_Narocilo extends Activity implements View.OnClickListener,
		SensorEventListener, ActionBar.TabListener {
	private SharedPreferences app_preferences;
	private ArrayList<String> seznamArtiklov;
	private String izbranaCena_mpc = "";
	private ArrayList<String> seznamArtiklovGlobal;
	private boolean enter = false;
	private int nacinVnosa = 0; // 0 = iskanje po besedilu, drugače vnos s čitalcem črtne kode
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
	private int trenID = 0;
	boolean jeZvok = true;
	private MediaPlayer mediaPlayer;
	private Dialog dialog;
	private TabHost tabHost;
	private boolean alertZePrikazan = false;


	private void zaznavanjeSpremembeVhodaPartnerji() {

		AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
		String currentText = autoTW.getText().toString().replace("'", "-");
		String filter = "part_nazi_1 like '" + currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'" + " OR part_sifr like '"
				+ currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'"
				+ " OR part_idddv like '" + currentText.toString().replace("%", Uri.encode("%")).replace("\n", "") + Uri.encode("%") + "'";
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		System.out.println("LINKOUT = currentText: " + currentText);
		try {
			if (currentText.length() >= 2) {
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {

						if (result.contains("error.")) {
							Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
							System.out.println("LINKOUT = " + result);
						} else {
							if (result.equalsIgnoreCase("null")) {
								System.out.println("LINKOUT = " + result);
								Toast.makeText(POS_Narocilo.this,
										"Partner še ni v bazi.", Toast.LENGTH_SHORT).show();
								dodajPartnerja();
							} else {
								DataContainer container = new DataContainer(POS_Narocilo.this);
								container.saveString("partnerji", result);
								loadPartners();
								try {
									autoTW.showDropDown();
								} catch (Exception e) {
								}
							}
						}

					}

				}.execute(getResources().getString(R.string.URLgetData) + "?f=1"
						+ "&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db" + "&table=partner&filter=" + filter
						+ "&min=" + 0 + "&max=" + 100);
			}

		} catch (Exception e) {
		}
	}


	private void zaznavanjeSpremembeVhodaArtikli() {

		final String cenaMpc = izbranaCena_mpc;
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		autoTW.setAdapter((ArrayAdapter<String>) null);
		final String currentText = autoTW.getText().toString().replace("'", "-");
		String filter = cenaMpc + " != 0.00000 AND " + cenaMpc
				+ " IS NOT NULL AND (arti_nazi like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "' OR " + "arti_sifr like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "' OR " + "arti_ean like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "')";
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		System.out.println("LINKOUT = currentText: " + currentText);
		int dolzina;
		if (nacinVnosa == 0) {
			dolzina = 2;
		} else {
			// pri vnosu črtne kode se išče šele od 11 znakov naprej
			dolzina = 11;
		}
		try {

			if (currentText.length() >= dolzina || enter) {
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {

						if (result.contains("error.")) {
							Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
							System.out.println("LINKOUT = " + result);
						} else {
							if (result.equalsIgnoreCase("null")) {
								System.out.println("LINKOUT = " + result);
								autoTW.setBackgroundResource(R.layout.okvir_red_border);
								autoTW.setHint("Artikel ni na voljo!");
								AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(POS_Narocilo.this);
								builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
								builderOPOZORILO.setCancelable(false);
								builderOPOZORILO.setMessage(Html
										.fromHtml("Artikel s kodo <b>" + autoTW.getText().toString().replace("'", "-")
												+ "</b> ni v bazi ali nima določene cene."));
								builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												autoTW.setText("");
												dialog.dismiss();
												alertZePrikazan = false;
											}
										});
								AlertDialog alertDialog2 = builderOPOZORILO.create();
								if (!alertZePrikazan) {
									alertDialog2.show();
									alertZePrikazan = true;
								}
							} else {

								autoTW.setBackgroundResource(R.layout.okvir);
								autoTW.setHint(getResources().getString(R.string.autoCompleteHintArtikel));
								DataContainer container = new DataContainer(POS_Narocilo.this);
								container.saveString("artikli", result);
								System.out.println("LINKOUT = " + result);
								loadProducts();

								try {
									autoTW.showDropDown();
								} catch (Exception e) {
								}

								if (currentText.length() >= 11 || nacinVnosa != 0) {
									autoTW.requestFocusFromTouch();

									int index;
									String currentText = autoTW.getText().toString().replace("'", "-");
									index = -1;

									final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

									try {
										for (int k = 0; k < seznamArtiklovGlobal.size(); k++) {
											if (articleDataGlobal.get(k).get(articleFields.indexOf("arti_ean")).equalsIgnoreCase(currentText)
													) {
												// je to naš id
												index = k;
												POS_display.setText("1");
												break;
											}
										}
									} catch (Exception e) {
									}

									trenID = index;
									// skrijemo tipkovnico
									if (isTablet(POS_Narocilo.this)) {
										InputMethodManager imm = (InputMethodManager) getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												autoTW.getWindowToken(), 0);
									} else {
										InputMethodManager imm = (InputMethodManager) getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												autoTW.getWindowToken(),
												InputMethodManager.HIDE_IMPLICIT_ONLY);
									}

									POS_display.setBackgroundResource(R.layout.okvir);

									try {
										if (((autoTW.getAdapter().getCount() == 1) &&
												(autoTW.getText().toString().length() > 0))
												|| enter) {

											if (trenID == -1) {
												trenID = seznamArtiklov.indexOf(autoTW.getAdapter()
														.getItem(0));
											}

											addProduct(trenID);
											if (jeZvok) {
												MediaPlayer mediaPlayer = MediaPlayer
														.create(POS_Narocilo.this,
																R.raw.beep_a);
												mediaPlayer.start();
											}
											autoTW.requestFocus();
											Button print = (Button) findViewById(R.id.print);
											print.setEnabled(true);
											print.setBackgroundResource(R.layout.background_header_light_green);

											tabHost = (TabHost) findViewById(android.R.id.tabhost);

											tabHost.clearFocus();
											autoTW.requestFocusFromTouch();

											// polje se izprazni z zamikom, da se dodajanje prej zaključi
											autoTW.postDelayed(new Runnable() {
												@Override
												public void run() {
													autoTW.setText("");
													tabHost = (TabHost) findViewById(android.R.id.tabhost);
													tabHost.clearFocus();
													autoTW.requestFocusFromTouch();
												}
											}, 100);

										}
									} catch (Exception e) {
										autoTW.requestFocus();

									}
									autoTW.showDropDown();
								}
							}
						}

					}

				}.execute(getResources().getString(R.string.URLgetData) + "?f=1"
						+ "&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db" + "&table=artikli&filter=" + filter
						+ "&min=" + 0 + "&max=" + 100);
			}

		} catch (IllegalArgumentException e) {
			Toast.makeText(POS_Narocilo.this, e.toString(),
					Toast.LENGTH_LONG).show();
			try {
				autoTW.showDropDown();
			} catch (Exception e2) {

			}
		}


	}


	private void loadAllProducts() {

		final String cenaMpc = izbranaCena_mpc;
		final AutoCompleteTextView autoTW = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
		autoTW.setAdapter((ArrayAdapter<String>) null);
		final String currentText = "";
		String filter = cenaMpc + " != 0.00000 AND " + cenaMpc
				+ " IS NOT NULL AND (arti_nazi like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "' OR " + "arti_sifr like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "' OR " + "arti_ean like '"
				+ currentText.toString().replace("%", Uri.encode("%")) + Uri.encode("%")
				+ "')";
		filter = filter.replace("|", Uri.encode("|"));
		filter = filter.replace(" ", "%20");
		System.out.println("LINKOUT = currentText: " + currentText);

		try {


			new Asyncer() {
				@Override
				public void onPostExecute(String result) {

					if (result.contains("error.")) {
						Toast.makeText(POS_Narocilo.this, getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();
						System.out.println("LINKOUT = " + result);
					} else {
						if (result.equalsIgnoreCase("null")) {
							System.out.println("LINKOUT = " + result);
							autoTW.setBackgroundResource(R.layout.okvir_red_border);
							autoTW.setHint("Artikel ni na voljo!");
							AlertDialog.Builder builderOPOZORILO = new AlertDialog.Builder(POS_Narocilo.this);
							builderOPOZORILO.setTitle(getResources().getString(R.string.opozorilo));
							builderOPOZORILO.setCancelable(false);
							builderOPOZORILO.setMessage(Html
									.fromHtml("Artikel s kodo <b>" + autoTW.getText().toString().replace("'", "-")
											+ "</b> ni v bazi ali nima določene cene."));
							builderOPOZORILO.setPositiveButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											autoTW.setText("");
											dialog.dismiss();
											alertZePrikazan = false;
										}
									});
							AlertDialog alertDialog2 = builderOPOZORILO.create();
							if (!alertZePrikazan) {
								alertDialog2.show();
								alertZePrikazan = true;
							}
						} else {

							autoTW.setBackgroundResource(R.layout.okvir);
							autoTW.setHint(getResources().getString(R.string.autoCompleteHintArtikel));
							DataContainer container = new DataContainer(POS_Narocilo.this);
							container.saveString("artikli", result);
							System.out.println("LINKOUT = " + result);
							loadProducts();

							try {
								autoTW.showDropDown();
							} catch (Exception e) {
							}

							if (currentText.length() >= 11 || nacinVnosa != 0) {
								autoTW.requestFocusFromTouch();

								int index;
								String currentText = autoTW.getText().toString().replace("'", "-");
								index = -1;

								final AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);

								try {
									for (int k = 0; k < seznamArtiklovGlobal.size(); k++) {
										if (articleDataGlobal.get(k).get(articleFields.indexOf("arti_ean")).equalsIgnoreCase(currentText)
												) {
											// je to naš id
											index = k;
											POS_display.setText("1");
											break;
										}
									}
								} catch (Exception e) {
								}

								trenID = index;
								// skrijemo tipkovnico
								if (isTablet(POS_Narocilo.this)) {
									InputMethodManager imm = (InputMethodManager) getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											autoTW.getWindowToken(), 0);
								} else {
									InputMethodManager imm = (InputMethodManager) getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											autoTW.getWindowToken(),
											InputMethodManager.HIDE_IMPLICIT_ONLY);
								}

								POS_display.setBackgroundResource(R.layout.okvir);

								try {
									if (((autoTW.getAdapter().getCount() == 1) &&
											(autoTW.getText().toString().length() > 0))
											|| enter) {

										if (trenID == -1) {
											trenID = seznamArtiklov.indexOf(autoTW.getAdapter()
													.getItem(0));
										}

										addProduct(trenID);
										if (jeZvok) {
											MediaPlayer mediaPlayer = MediaPlayer
													.create(POS_Narocilo.this,
															R.raw.beep_a);
											mediaPlayer.start();
										}
										autoTW.requestFocus();
										Button print = (Button) findViewById(R.id.print);
										print.setEnabled(true);
										print.setBackgroundResource(R.layout.background_header_light_green);

										tabHost = (TabHost) findViewById(android.R.id.tabhost);

										tabHost.clearFocus();
										autoTW.requestFocusFromTouch();

										// polje se izprazni z zamikom, da se dodajanje prej zaključi
										autoTW.postDelayed(new Runnable() {
											@Override
											public void run() {
												autoTW.setText("");
												tabHost = (TabHost) findViewById(android.R.id.tabhost);
												tabHost.clearFocus();
												autoTW.requestFocusFromTouch();
											}
										}, 100);

									}
								} catch (Exception e) {
									autoTW.requestFocus();

								}
								autoTW.showDropDown();
							}
						}
					}

				}

			}.execute(getResources().getString(R.string.URLgetData) + "?f=1"
					+ "&licenceID=" + app_preferences.getString("licence", "") + "&db_name=db" + "&table=artikli&filter=" + filter
					+ "&min=" + 0 + "&max=" + 100);


		} catch (IllegalArgumentException e) {
			Toast.makeText(POS_Narocilo.this, e.toString(),
					Toast.LENGTH_LONG).show();
			try {
				autoTW.showDropDown();
			} catch (Exception e2) {

			}
		}


	}

}
