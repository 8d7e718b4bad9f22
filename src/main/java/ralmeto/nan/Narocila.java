package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements ActionBar.TabListener, but the category tabs it shows come from a
 * TabHost, so the three ActionBar callbacks at the end of the class have empty bodies.
 */
public class Narocila extends Activity implements ActionBar.TabListener {

	/**
	 * Preferences handle shared by every method. Most code reopens the private "app_preferences"
	 * file before reading or writing, but onBackPressed reassigns this field to the default shared
	 * preferences, so any read after that point would go to a different store.
	 */
	private SharedPreferences app_preferences;
	/**
	 * Raw article response from the server, mirrored under the "artikliOffline" preference key.
	 * loadArtikle treats a stored value longer than 10 characters as a usable cache and renders it
	 * without any network request.
	 */
	private String artikliOffline = "";
	private EditText username, password;
	/**
	 * Credentials read from preferences (default "0") in onCreate and again in dodajPartnerja.
	 * Every request URL passes them through Uri.encode; the order request also sends the user name
	 * upper-cased, unencoded, as naro_referent.
	 */
	private String Str_user = "", Str_pass = "";
	public static final String PREFS_NAME = "app_preferences";
	/**
	 * Business-unit code from the "pe" preference, default "00". It is sent as pe when the order
	 * number or a partner code is requested, and as naro_pe when the order is submitted.
	 */
	private String pe_ = "";
	/**
	 * Autocomplete entries in the form "CODE | NAME", built by naloziArtikle. Articles with an
	 * empty name are left out. When an autocomplete item is clicked, the handler looks up the
	 * chosen string's index in this list and uses that index to pick a row from the parsed article
	 * data.
	 */
	private ArrayList<String> artikli;
	/**
	 * Order lines to submit. Each inner list holds nine strings in a fixed order: name, quantity,
	 * original price, VAT rate, code, note, discount amount, discount percent, discounted price.
	 * Finishing joins them field by field, and the delete and edit handlers remove their own entry
	 * by object, so every add path must keep this order and length.
	 */
	private ArrayList<ArrayList<String>> artikliNarocila;
	/**
	 * Gross total of all lines. Adding a line adds qty × discounted price; deleting or editing
	 * subtracts the value shown in that row's hidden textView5, so the shown value and the added
	 * value have to match.
	 */
	private double vsota = 0.00d;
	/**
	 * VAT amount summed only over lines whose parsed rate equals exactly 9.5. It is submitted as
	 * naro_davz1.
	 */
	private double vsota_ddv95 = 0.00d;
	/**
	 * VAT amount for lines at rate 0.0. It is kept up to date, but the submit URL shown here does
	 * not send it.
	 */
	private double vsota_ddv00 = 0.00d;
	/**
	 * VAT amount summed only over lines whose parsed rate equals exactly 22.0. It is submitted as
	 * naro_davz2.
	 */
	private double vsota_ddv22 = 0.00d;
	/**
	 * VAT amount over all lines, whatever their rate. It feeds the "DDV" total label.
	 */
	private double vsota_ddv = 0.00d;
	/**
	 * VAT base for lines at rate 9.5, sent as naro_davo1. Every base is computed as gross / (1 +
	 * rate / 100).
	 */
	private double vsota_ddv95_osnova = 0.00d;
	/**
	 * VAT base for lines at rate 0.0. For these lines the base equals the gross amount, because
	 * the divisor is 1.
	 */
	private double vsota_ddv00_osnova = 0.00d;
	/**
	 * VAT base for lines at rate 22.0, sent as naro_davo2.
	 */
	private double vsota_ddv22_osnova = 0.00d;
	/**
	 * VAT base over all lines, whatever their rate. It is shown in tv_ddvOsnova, and submission
	 * reads that label back to fill naro_skup.
	 */
	private double vsota_ddvOsnova = 0.00d;
	private double vsota_rabo = 0.00d;
	/**
	 * Total discount amount: the sum over lines of qty × (original price − discounted price). It
	 * is shown in tv_rabatSkupaj, and submission reads that label back to fill naro_rabz.
	 */
	private double vsota_rabz = 0.00d;
	/**
	 * Counter incremented for every added line and used as that row view's id, so the delete and
	 * edit handlers can find their row with findViewById(idx). pocistiVsePodatke does not reset
	 * it, so ids keep rising while the activity lives.
	 */
	private int st = 0;
	/**
	 * Category tabs. The TabHost is set up with a LocalActivityManager in onCreate and refilled by
	 * loadKategorije and the category spinner. Changing tabs refilters the article table and the
	 * autocomplete.
	 */
	private TabHost tabHost;
	private ActionBar.TabListener tabListener;
	/**
	 * Names of the article columns that hold the retail price (mpc) and the net price (pce).
	 * onCreate replaces them with the chosen price list from preferences, and an empty stored
	 * value falls back to these defaults.
	 */
	private String mpc = "arti_mpc1", pce = "arti_pce1";
	/**
	 * Tag of the category tab whose content was created most recently or that was selected last.
	 * Only the tab callbacks write it.
	 */
	private String tren_Kategorija = "";
	/**
	 * Category lists. kategorijeNad holds the top-level names shown in the spinner, and
	 * kategorijeNadID holds their row_id values in the same order, so a spinner position also
	 * indexes the matching id. kategorijePod collects the names of all other categories.
	 */
	private ArrayList<String> kategorije, kategorijePod, kategorijeNad,
			kategorijeNadID;
	/**
	 * Raw category response, kept so the spinner listener can parse it again on every selection
	 * without a new request.
	 */
	private String resultKategorije = "";
	/**
	 * Customer autocomplete entries in the form "[code] name". Finishing the order extracts the
	 * text between the square brackets and sends it as the partner id.
	 */
	private ArrayList<String> partnerji;
	/**
	 * When true, loadArtikle skips the cached articles and downloads them again. The refresh menu
	 * item sets it, and a successful download clears it; after a failed download it stays true.
	 */
	private boolean osvezi = false;

	/**
	 * Builds the screen, reads the stored settings, starts the three data loads and wires the
	 * quantity and discount steppers, the resend button and the nested scroll handling. Finally it
	 * asks the server for the next order number to show in the title and on the finish button.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate already runs on the UI thread, and runOnUiThread runs its Runnable immediately
		// when called from that thread. The layout and all listeners therefore exist before
		// onCreate returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.activity_narocila);

				// Mode 0 is Context.MODE_PRIVATE. The same file name is used everywhere except
				// onBackPressed.
				app_preferences = getSharedPreferences(PREFS_NAME, 0);
				artikliNarocila = new ArrayList<ArrayList<String>>();

				String naziv = app_preferences.getString("selComp", "");
				pe_ = app_preferences.getString("pe", "00");

				Str_user = app_preferences.getString("username", "0");
				Str_pass = app_preferences.getString("password", "0");
				// Chosen price-list columns. An empty string means nothing was chosen, and the
				// checks just below restore arti_mpc1 and arti_pce1.
				mpc = app_preferences.getString("izbranaCena_mpcNarocilo", "");
				pce = app_preferences.getString("izbranaCena_pcenaNarocilo",
						"");
				app_preferences.getInt("indexIzbraneCeneNarocilo", 0);
				if (mpc.length() == 0) {
					mpc = "arti_mpc1";
				}
				if (pce.length() == 0) {
					pce = "arti_pce1";
				}

				String tmpnaziv = naziv.substring(naziv.indexOf("|") + 1)
						.trim();
				tmpnaziv.substring(0, tmpnaziv.indexOf("|") + 1)
						.trim().replace("|", "").trim();

				getActionBar().setTitle(getResources().getString(R.string.narocilo));
				getActionBar().setBackgroundDrawable(
						getResources().getDrawable(
								R.layout.background_header_light_green_brezroba));

				// The screen starts with the status row visible and the content hidden.
				// naloziArtikle reverses this once the articles are in place, and the refresh menu
				// item hides the content again.
				TableRow tr_status = (TableRow) findViewById(R.id.tr_status);
				TextView tv_status = (TextView) findViewById(R.id.tv_status);
				LinearLayout vsebina = (LinearLayout) findViewById(R.id.vsebina);
				tr_status.setVisibility(View.VISIBLE);
				vsebina.setVisibility(View.GONE);

				// Nastavitve tabHost-a (tabov)
				try {
					// A TabHost inside a plain Activity must be set up with a
					// LocalActivityManager, and dispatchCreate has to run on that manager before
					// setup. Any failure is only shown as a toast, which leaves tabHost possibly
					// unusable for the category code.
					tabHost = (TabHost) findViewById(android.R.id.tabhost);
					LocalActivityManager mlam = new LocalActivityManager(
							Narocila.this, false);
					mlam.dispatchCreate(savedInstanceState);
					tabHost.setup(mlam);
				} catch (Exception ee) {
					Toast.makeText(Narocila.this, "napaka: " + ee.toString(),
							Toast.LENGTH_LONG).show();
				}

				// These three loads start in this order, but each fills its own views whenever its
				// response arrives. The only exception is cached articles, which are rendered at
				// once through naloziArtikle.
				runOnUiThread(new Runnable() {
					public void run() {
						loadKategorije();
						loadArtikle();
						loadPartner();
					}
				});

				// Plus minus kolicina
				final Button btn_plus = (Button) findViewById(R.id.btn_plus);
				final Button btn_minus = (Button) findViewById(R.id.btn_minus);
				final EditText et_kolicina = (EditText) findViewById(R.id.et_kolicina);

				btn_minus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The quantity field must hold an integer. For example "3" becomes "2" on
						// minus and "4" on plus; text that is not an integer makes parseInt throw
						// inside the click handler.
						int kol = Integer.parseInt(et_kolicina.getText()
								.toString());
						kol -= 1;
						et_kolicina.setText(kol + "");

					}
				});

				btn_plus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int kol = Integer.parseInt(et_kolicina.getText()
								.toString());
						kol += 1;
						et_kolicina.setText(kol + "");

					}
				});

				// Plus minus rabat
				final Button btn_plusRabat = (Button) findViewById(R.id.btn_plusRabat);
				final Button btn_minusRabat = (Button) findViewById(R.id.btn_minusRabat);
				final EditText et_rabat = (EditText) findViewById(R.id.et_rabat);

				btn_minusRabat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// BigDecimal steps the discount by exactly one without binary rounding,
						// and the comma is turned into a dot first because BigDecimal accepts only
						// a dot. For example "2,5" parses as 2.5 and becomes "1.5". Setting the
						// text fires the discount watcher registered in naloziArtikle, which
						// recomputes et_cena.
						BigDecimal kol = new BigDecimal(et_rabat.getText()
								.toString().replace(",", "."));
						kol = kol.subtract(BigDecimal.ONE);
						et_rabat.setText(kol.toPlainString());

					}
				});

				btn_plusRabat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Same as the minus button but adds one: "2,5" becomes "3.5".
						// toPlainString keeps the result out of exponent notation.
						BigDecimal kol = new BigDecimal(et_rabat.getText()
								.toString().replace(",", "."));
						kol = kol.add(BigDecimal.ONE);
						et_rabat.setText(kol.toPlainString());

					}
				});

				// Ponovno pošlje zadnje shranjeno naročilo
				final Button btn_ponovnoShraniNarocilo = (Button) findViewById(R.id.btn_ponovnoShraniNarocilo);
				// Resends the last submitted order URL. Finishing stores that URL before sending
				// and clears it only after a successful reply, so a non-empty value means the last
				// order may not have been saved.
				btn_ponovnoShraniNarocilo
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The progress dialog opens before the confirmation. "Ne"
								// dismisses it, and "Da" leaves it showing until the reply arrives
								// or the stored URL turns out to be empty.
								final ProgressDialog progress = ProgressDialog
										.show(Narocila.this,
												"Obdelava naročila",
												"Vaše naročilo se ponovno pošilja...",
												true);

								// Popup dialog - ali res želi zaključiti
								// naročilo
								AlertDialog.Builder adb = new AlertDialog.Builder(
										Narocila.this)
										.setMessage(
												"Ali ste prepričani da želite oddati naročilo?")
										.setPositiveButton(
												"Da",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {

																app_preferences = getSharedPreferences(
																		PREFS_NAME,
																		0);
																// The stored query is the exact URL built when the
																// order was finished, spaces included. The spaces
																// are replaced with %20 only at the moment of
																// sending.
																String poizvedba = app_preferences
																		.getString(
																				"zadnjeNarociloURL",
																				"");

																if (poizvedba
																		.length() > 0) {
																	new Asyncer() {
																		@Override
																		public void onPostExecute(
																				String result) {
																			// A reply containing "error." is treated as a
																			// connection failure. A reply containing "11" counts
																			// as a saved order, and any other text is shown to
																			// the user as it is.
																			if (result
																					.contains("error.")) {
																				progress.dismiss();
																				Toast.makeText(
																						Narocila.this,
																						getResources()
																								.getString(
																										R.string.niPovezave),
																						Toast.LENGTH_LONG)
																						.show();
																			} else {
																				if (result
																						.contains("11")) {
																					progress.dismiss();
																					Toast.makeText(
																							Narocila.this,
																							"Naročilo je bilo uspešno zaključeno.",
																							Toast.LENGTH_SHORT)
																							.show();

																					// Clearing the stored URL after success makes a
																					// second press report that the order was already
																					// saved. pocistiVsePodatke then resets the screen
																					// and asks for a new order number.
																					app_preferences = getSharedPreferences(
																							PREFS_NAME,
																							0);
																					SharedPreferences.Editor spe = app_preferences
																							.edit();
																					spe.putString(
																							"zadnjeNarociloURL",
																							"");
																					spe.commit();

																					pocistiVsePodatke();

																				} else {
																					progress.dismiss();
																					Toast.makeText(
																							Narocila.this,
																							result,
																							Toast.LENGTH_SHORT)
																							.show();
																				}
																			}
																		}
																	}.execute(poizvedba
																			.replace(
																					" ",
																					"%20"));

																} else {
																	// An empty stored URL means the last order went
																	// through, or that no order was ever finished with
																	// this preference file.
																	progress.dismiss();
																	Toast.makeText(
																			Narocila.this,
																			"Zadnje naročilo je že bilo uspešno shranjeno!",
																			Toast.LENGTH_SHORT)
																			.show();
																}

															}
														});
													}
												})
										.setNegativeButton("Ne",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														progress.dismiss();
													}
												});
								adb.show();
							}
						});

				try {
					// Gnezdeni scrollview
					ScrollView parentScroll = (ScrollView) findViewById(R.id.parent_scroll);
					ScrollView childScroll = (ScrollView) findViewById(R.id.child_scroll);

					parentScroll.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							try {
								findViewById(R.id.child_scroll).getParent()
										.requestDisallowInterceptTouchEvent(
												false);
							} catch (Exception eee) {

							}
							return false;
						}
					});

					childScroll.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							try {
								v.getParent()
										.requestDisallowInterceptTouchEvent(
												true);
							} catch (Exception eee) {

							}
							return false;
						}
					});
				} catch (Exception eee) {

				}

				// Requests the next order number (f=5) for this licence and business unit. The raw
				// reply is put into the finish button text and the title, for example "ZAKLJUČI
				// (123)". pocistiVsePodatke repeats the same request after an order is completed.
				final Button btn_zakljuci = (Button) findViewById(R.id.btn_zakljuci);
				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						btn_zakljuci
								.setText("ZAKLJUČI (" + result + ")");
						getActionBar().setTitle(
								"Naročilo št. " + result);
					}
				}.execute(getResources()
						.getString(R.string.URLnarocilo)
						+ "?f=5"
						+ "&licenceID="
						+ app_preferences.getString(
								"licence", "") + "&pe="
						+ pe_ + "&UserName=" + Uri.encode(Str_user)
						+ "&Password=" + Uri.encode(Str_pass));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu that holds the new-order, refresh, settings, edit and show-customer
		// items.
		getMenuInflater().inflate(R.menu.narocila, menu);
		return true;
	}

	/**
	 * Routes menu items. New order returns true without calling super. Refresh shows its own
	 * dialog and then also falls into the else branch, so it returns super's result, like the edit
	 * and show-customer items. Settings only toggles the settings row and returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue = true;

		int id = item.getItemId();
		if (id == R.id.novoNarocilo) {
			// Popup dialog - ali res želi ustvariti novo naročilo
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Novo naročilo")
					.setMessage(
							"Ali ste prepričani da želite ustvariti novo Naročilo? S tem bodo vsi neshranjeni podatki izgubljeni, nadaljujem?")
					.setPositiveButton("Da",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Clearing discards every line, total and field, and requests
									// a fresh order number.
									pocistiVsePodatke();
								}

							}).setNegativeButton("Ne", null).show();
		} else {
			if (id == R.id.refreshPodatkov) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Osvežitev podatkov")
						.setMessage(
								"Ali ste prepričani da želite sedaj osvežiti vse podatke?")
						.setPositiveButton("Da",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// Ponovno naloži vse podatke s strežnika
										TableRow tr_status = (TableRow) findViewById(R.id.tr_status);
										TextView tv_status = (TextView) findViewById(R.id.tv_status);
										LinearLayout vsebina = (LinearLayout) findViewById(R.id.vsebina);
										tr_status
												.setVisibility(View.VISIBLE);
										vsebina.setVisibility(View.GONE);

										// Must be set before loadArtikle runs, otherwise the
										// cached article response would be rendered instead of
										// downloading new data.
										osvezi = true;

										// The three reloads run independently; each replaces its
										// lists and adapters when its reply arrives.
										loadKategorije();
										loadArtikle();
										loadPartner();
									}

								}).setNegativeButton("Ne", null).show();
			}

			if (id == R.id.action_settings) {
				// The settings row holds the entry-mode checkboxes. Each press flips it between
				// GONE and VISIBLE.
				TableRow tr_nastavitve = (TableRow) findViewById(R.id.tableRow7);
				if (tr_nastavitve.getVisibility() == View.GONE) {
					tr_nastavitve.setVisibility(View.VISIBLE);
				} else {
					tr_nastavitve.setVisibility(View.GONE);
				}
			} else {
				if (id == R.id.action_urejanjeNarocila) {
					// The edit item only shows a toast that editing is not yet available.
					Toast.makeText(this, "Urejanje naročila trenutno še ni na voljo.",
							Toast.LENGTH_SHORT).show();
				}

				// Shows the customer rows and the confirm button again after btn_potrdiNarocnika
				// has hidden them.
				if (id == R.id.action_skrijNarocnika) {
					Button btn_potrdiNarocnika = (Button) findViewById(R.id.btn_potrdiNarocnika);
					TableRow tableRow11 = (TableRow) findViewById(R.id.tableRow11);
					TableRow TableRow01 = (TableRow) findViewById(R.id.TableRow01);
					tableRow11.setVisibility(View.VISIBLE);
					TableRow01.setVisibility(View.VISIBLE);
					btn_potrdiNarocnika.setVisibility(View.VISIBLE);
				}
				returnvalue = super.onOptionsItemSelected(item);
			}
		}

		return returnvalue;
	}

	// Naloži artikle - iz lokalne kopije ali s strežnika
	private void loadArtikle() {

		// Decides where articles come from. If no refresh is pending and the cached response is
		// longer than 10 characters, the cache is rendered straight away. Otherwise all rows of
		// the artikli table are requested, with min 0 and max Integer.MAX_VALUE, i.e. 2147483647.
		artikliOffline = app_preferences.getString("artikliOffline", "");
		if (!osvezi && artikliOffline.length() > 10) {

			// Called from the UI thread, runOnUiThread runs this immediately.
			runOnUiThread(new Runnable() {
				public void run() {
					naloziArtikle(artikliOffline);
				}
			});

		} else {

			new Asyncer() {
				@Override
				public void onPostExecute(String result) {
					// On a connection error only a toast is shown. The old cache is kept and
					// osvezi keeps its value, so the next load tries the network again if a
					// refresh was pending.
					if (result.contains("error.")) {
						Toast.makeText(
								Narocila.this,
								getResources().getString(R.string.niPovezave),
								Toast.LENGTH_LONG).show();
					} else {

						// The new response is stored before it is rendered, so the next start of
						// the screen can work from the cache without a request.
						artikliOffline = result;
						SharedPreferences.Editor spe = app_preferences.edit();
						spe.putString("artikliOffline", artikliOffline);
						spe.commit();

						runOnUiThread(new Runnable() {
							public void run() {
								naloziArtikle(artikliOffline);
							}
						});

						// Cleared only after a successful download, so a failed refresh stays
						// pending.
						osvezi = false;
					}
				}
			}.execute(getResources().getString(R.string.URLgetData)
					+ "?f=1" + "&licenceID="
					+ app_preferences.getString("licence", "")
					+ "&UserName=" + Uri.encode(Str_user) + "&Password="
					+ Uri.encode(Str_pass) + "&db_name=db"
					+ "&table=artikli&min=0&max="
					+ Integer.MAX_VALUE);
		}
	}

	/**
	 * Parses an article response and builds the single-entry autocomplete. It wires every
	 * order-entry control: mode checkboxes, table search, discount-to-price calculation, item
	 * selection, add, finish, category spinner and tabs. Columns are found by name in the field
	 * list, so the response must contain arti_nazi, arti_sifr, arti_davo, arti_kategorija and the
	 * columns named by mpc and pce; a missing name gives index -1 and get(-1) throws.
	 */
	@SuppressWarnings("unchecked")
	private void naloziArtikle(String result) {
		final AutoCompleteTextView et_artikel = (AutoCompleteTextView) findViewById(R.id.et_artikel);
		final EditText et_rabat = (EditText) findViewById(R.id.et_rabat);
		final EditText et_cena = (EditText) findViewById(R.id.et_cena);
		// Parser gives the rows as lists of strings, and returnFieldsJSON gives the column names
		// whose positions index those lists.
		final ArrayList<ArrayList<String>> arti = new Parser()
				.returnContentNoFilterJSON(result);
		artikli = new ArrayList<String>();

		final ArrayList<String> cp_tmp_fields = new Parser()
				.returnFieldsJSON(result);

		LinearLayout lin_tabela = (LinearLayout) findViewById(R.id.lin_tabela);
		final TableRow tr_status = (TableRow) findViewById(R.id.tr_status);
		final TextView tv_status = (TextView) findViewById(R.id.tv_status);

		// When naloziArtikle runs on the UI thread, this Runnable executes at once, so artikli is
		// filled before the adapter below wraps it.
		runOnUiThread(new Runnable() {
			public void run() {
				// Rows whose name is empty are left out. Each kept row becomes "CODE | NAME", for
				// example code A12 and name Milk give "A12 | Milk".
				for (int i = 0; i < arti.size(); i++) {
					// Izloči artikle s praznim nazivom
					if (((String) arti.get(i).get(
							cp_tmp_fields.indexOf("arti_nazi"))).toString()
							.length() > 0) {
						artikli.add((String) arti.get(i).get(
								cp_tmp_fields.indexOf("arti_sifr"))
								+ " | "
								+ (String) arti.get(i).get(
										cp_tmp_fields.indexOf("arti_nazi")));
					}
				}

				getActionBar().setSubtitle("Nalaganje končano.");

			}
		});

		// Pripravi content za artikle
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_selectable_list_item, artikli);
		// The adapter wraps the artikli list built just above.
		et_artikel.setAdapter(adapter);

		final LinearLayout vsebina = (LinearLayout) findViewById(R.id.vsebina);
		// The status text is set and then hidden at once; the next step shows the loaded content
		// in its place.
		tv_status.setText("Nalaganje artiklov uspešno...");

		tv_status.invalidate();
		tr_status.setVisibility(View.GONE);
		vsebina.setVisibility(View.VISIBLE);

		// Final aliases so the anonymous listeners below can capture the parsed data and the field
		// list.
		final ArrayList<String> fields = cp_tmp_fields;
		final ArrayList<String> artikli1 = artikli;
		final ArrayList<ArrayList<String>> artikli2 = arti;
		final CheckBox cb_tabela = (CheckBox) findViewById(R.id.cb_tabela);
		final CheckBox cb_dodajTakoj = (CheckBox) findViewById(R.id.cb_dodajTakoj);
		final CheckBox cb_vprasaj = (CheckBox) findViewById(R.id.cb_vprasaj);
		final CheckBox cb_ohraniKolicino = (CheckBox) findViewById(R.id.cb_ohraniKolicino);

		final CheckBox cb_vertikalno = (CheckBox) findViewById(R.id.cb_vertikalno);
		// In vertical mode the tab row is shown in addition to tableRow01; otherwise only the tabs
		// are hidden.
		cb_vertikalno
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {

						TableRow tableRow01 = (TableRow) findViewById(R.id.tableRow01);
						TableRow tableRowtabs = (TableRow) findViewById(R.id.tableRowtabs);

						if (cb_vertikalno.isChecked()) {
							tableRow01.setVisibility(View.VISIBLE);
							tableRowtabs.setVisibility(View.VISIBLE);
						} else {
							tableRow01.setVisibility(View.VISIBLE);
							tableRowtabs.setVisibility(View.GONE);
						}
					}
				});

		// With "add at once" checked, the current-article panel is hidden, because choosing an
		// item adds it immediately in the item click handler below.
		cb_dodajTakoj
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {

						RelativeLayout tr_trenArtikel = (RelativeLayout) findViewById(R.id.tr_trenArtikel);
						if (cb_dodajTakoj.isChecked()) {
							tr_trenArtikel.setVisibility(View.GONE);
						} else {
							tr_trenArtikel.setVisibility(View.VISIBLE);
						}
					}
				});

		// Switches between single-article entry and table entry. The add button text changes with
		// the mode, and the button calls dodajArtikle or dodajArtikel to match.
		cb_tabela
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						final RelativeLayout tr_trenArtikel = (RelativeLayout) findViewById(R.id.tr_trenArtikel);
						RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
						LinearLayout lin_posamezno = (LinearLayout) findViewById(R.id.lin_posamezno);
						LinearLayout lin_tabela_global = (LinearLayout) findViewById(R.id.lin_tabela_global);
						TableRow tableRow1 = (TableRow) findViewById(R.id.tableRow1);
						Button btn_dodaj = (Button) findViewById(R.id.btn_dodaj);
						if (cb_tabela.isChecked()) {
							tr_trenArtikel.setVisibility(View.GONE);
							lin_posamezno.setVisibility(View.GONE);
							btn_dodaj.setText("Dodaj artikle");
							lin_tabela_global.setVisibility(View.VISIBLE);
							tableRow1.setVisibility(View.GONE);
							relativeLayout1.setVisibility(View.VISIBLE);
						} else {
							tr_trenArtikel.setVisibility(View.VISIBLE);
							lin_posamezno.setVisibility(View.VISIBLE);
							btn_dodaj.setText("Dodaj artikel");
							lin_tabela_global.setVisibility(View.GONE);
							tableRow1.setVisibility(View.VISIBLE);
							relativeLayout1.setVisibility(View.GONE);
						}
					}
				});

		// Iskalnik po tabeli artiklov
		final AutoCompleteTextView et_iskalnik = (AutoCompleteTextView) findViewById(R.id.et_iskalnik);

		final Button btn_pocistiIskalnik = (Button) findViewById(R.id.btn_pocistiIskalnik);
		// Clearing the search text fires the watcher below, which then shows every table row.
		btn_pocistiIskalnik.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				et_iskalnik.setText("");
			}
		});

		// Filters the inflated table rows as the search text changes. A row stays visible when its
		// upper-cased name or code contains the upper-cased search text, and empty text matches
		// every row.
		et_iskalnik.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// Prikaže le vrstice, katerih naziv ali šifra vsebuje iskalni niz
				for (int i = 0; i < lin_tabela.getChildCount(); i++) {

					// Each table row is expected to contain arti_naziv and arti_sifr views. A row
					// without them makes getText throw inside the watcher.
					final TextView arti_naziv = (TextView) lin_tabela
							.getChildAt(i).findViewById(R.id.arti_naziv);
					final TextView arti_sifr = (TextView) lin_tabela
							.getChildAt(i).findViewById(R.id.arti_sifr);

					String naziv = arti_naziv.getText().toString()
							.toUpperCase();
					String sifra = arti_sifr.getText().toString().toUpperCase();
					String vnos = et_iskalnik.getText().toString()
							.toUpperCase();

					if (naziv.contains(vnos) || sifra.contains(vnos)) {
						lin_tabela.getChildAt(i).setVisibility(View.VISIBLE);
					} else {
						lin_tabela.getChildAt(i).setVisibility(View.GONE);
					}

				}

			}
		});

		// Ob spremembi rabata izračuna ceno
		et_rabat.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// Recomputes the discounted price from the shown original price and the discount
			// percent: price − price × discount / 100. For example 12.50 with 10 gives 11.25. Text
			// that does not parse, such as an empty field, a lone "-" or a comma decimal, is
			// ignored and leaves et_cena unchanged.
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// 1. Prebere originalno ceno in nastavljeni rabat
				try {
					// arti_cena is filled from the HTML "<b>Cena: </b>… €", so its text is "Cena:
					// 12.50 €". Removing the label and the euro sign leaves the number.
					final TextView arti_cena_org = (TextView) findViewById(R.id.arti_cena);
					Double cena = Double.parseDouble(arti_cena_org.getText()
							.toString().replace("Cena:", "").replace("€", "")
							.trim());
					Double rabat = Double.parseDouble(et_rabat.getText()
							.toString());

					// 2. Izracuna novo ceno
					Double novaCena = cena - (cena * (rabat / 100));

					// 3. Nastavi novo ceno
					et_cena.setText(String.format("%.2f", novaCena).replace(
							",", "."));
					et_cena.invalidate();

				} catch (Exception ee) {

				}
			}
		});

		// Klik na polje počisti obstoječi vnos
		et_artikel.setOnClickListener(new View.OnClickListener() {
			// Clicking the field clears it so a new search can start without deleting the previous
			// choice by hand.
			public void onClick(View arg0) {
				et_artikel.setText("");
			}
		});

		final AutoCompleteTextView et_narocnik = (AutoCompleteTextView) findViewById(R.id.et_narocnik);
		// Same behaviour for the customer field, which is filled from the partner list.
		et_narocnik.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				et_narocnik.setText("");
			}
		});

		// Fills the current-article panel from the chosen item: name, price from the mpc column,
		// VAT rate and code. The row is found by taking the chosen string's index in artikli1 and
		// reading that index from the parsed rows. et_cena is disabled, so only the discount field
		// can change it.
		et_artikel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			boolean click = false;
			String selected;

			public void onItemClick(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				final TextView arti_nazi = (TextView) findViewById(R.id.arti_naziv);
				final TextView arti_cena = (TextView) findViewById(R.id.arti_cena);
				final TextView arti_zalo = (TextView) findViewById(R.id.arti_zalo);
				final TextView arti_sifr = (TextView) findViewById(R.id.arti_sifr);

				artikli1.indexOf(et_artikel.getAdapter().getItem(position));

				arti_nazi
						.setText(Html
								.fromHtml(""
										+ (String) artikli2
												.get(artikli1.indexOf(et_artikel
														.getAdapter().getItem(
																position)))
												.get(fields
														.indexOf("arti_nazi"))));
				// The "Cena:" label and the euro sign written here are stripped again by the
				// discount watcher and by dodajArtikel when they read the price back.
				arti_cena.setText(Html
						.fromHtml("<b>Cena: </b>"
								+ (String) artikli2
										.get(artikli1
												.indexOf(et_artikel.getAdapter()
														.getItem(position)))
										.get(fields.indexOf(mpc)) + " €"));
				// The VAT rate goes into the arti_zalo view under a "Davčna stopnja:" label.
				// dodajArtikel strips that label and parses the rest as the rate.
				arti_zalo
						.setText(Html
								.fromHtml("<b>Davčna stopnja: </b>"
										+ (String) artikli2
												.get(artikli1
														.indexOf(et_artikel
																.getAdapter()
																.getItem(
																		position)))
												.get(fields
														.indexOf("arti_davo"))));
				arti_sifr
						.setText(Html
								.fromHtml("<b>Šifra: </b>"
										+ (String) artikli2
												.get(artikli1
														.indexOf(et_artikel
																.getAdapter()
																.getItem(
																		position)))
												.get(fields
														.indexOf("arti_sifr"))));

				// The editable price starts as the undiscounted mpc value. The discount watcher
				// overwrites it as soon as the discount text changes.
				final EditText et_cena = (EditText) findViewById(R.id.et_cena);
				et_cena.setText((String) artikli2.get(artikli1
						.indexOf(et_artikel.getAdapter().getItem(position)))
						.get(fields.indexOf(mpc)));
				et_cena.setEnabled(false);
				try {
					// Hides the keyboard after a choice. getCurrentFocus may be null, and the
					// resulting exception is ignored.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception ee) {
				}

				// In add-at-once mode the item is added right away, and a failing add is reported
				// as a toast.
				if (cb_dodajTakoj.isChecked()) {
					try {
						dodajArtikel();
					} catch (Exception ee) {
						Toast.makeText(
								Narocila.this,
								"Prosimo preverite izbrane podatke!"
										+ ee.toString(), Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		});

		// Gumb "Dodaj artikel"
		Button btn_dodaj = (Button) findViewById(R.id.btn_dodaj);
		// Adds either every table row with a quantity above zero or the single current article,
		// depending on the table checkbox. Any exception, such as unparsable quantity text, ends
		// up as a toast.
		btn_dodaj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					if (cb_tabela.isChecked() == true) {
						dodajArtikle();
					} else {
						dodajArtikel();
					}
				} catch (Exception ee) {
					Toast.makeText(
							Narocila.this,
							"Prosimo preverite izbrane podatke!"
									+ ee.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Gumb "Zaključi"
		Button btn_zakljuci = (Button) findViewById(R.id.btn_zakljuci);
		// Submits the order. A progress dialog and a confirmation open together; "Ne" dismisses
		// both, and "Da" builds the query, stores it for resending and sends it.
		btn_zakljuci.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				final ProgressDialog progress = ProgressDialog.show(Narocila.this,
						"Obdelava naročila", "Vaše naročilo se pošilja...",
						true);

				// Popup dialog - ali res želi zaključiti naročilo
				AlertDialog.Builder adb = new AlertDialog.Builder(Narocila.this)
						.setMessage("Ali ste prepričani da želite oddati naročilo?")
						.setPositiveButton("Da",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												try {
													// An order with no lines is not sent; the user gets
													// a toast and the progress dialog closes.
													if (artikliNarocila.size() > 0) {
														// Šifra partnerja je zapisana v oglatih oklepajih
														String idPartnerja = "";
														try {
															// The partner id is the text between "[" and "]", so
															// "[1042] Shop" gives "1042". If a bracket is
															// missing, substring throws and idPartnerja keeps
															// the whole field text; an empty field throws too
															// and leaves "".
															idPartnerja = et_narocnik
																	.getText()
																	.toString();
															idPartnerja = idPartnerja
																	.substring(
																			idPartnerja
																					.indexOf("[") + 1,
																			idPartnerja
																					.indexOf("]"));
														} catch (Exception eep) {

														}

														TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);

														// Warehouse code from the "selWH" preference,
														// default "00". It is sent as naro_sklad.
														String sklad = app_preferences
																.getString(
																		"selWH",
																		"00");

														TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
														TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
														TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);

														// Postavke: polja ločena s ";", postavke s "#"
														String artikliPOST = "";
														// With two lines of nine fields each, the result is
														// "f1;…;f9#f1;…;f9#". Fields are separated by ";"
														// and every line ends with "#", including the last
														// one.
														for (int i = 0; i < artikliNarocila
																.size(); i++) {
															for (int j = 0; j < artikliNarocila
																	.get(i)
																	.size(); j++) {
																artikliPOST += artikliNarocila
																		.get(i)
																		.get(j);
																if (j != artikliNarocila
																		.get(i)
																		.size() - 1) {
																	artikliPOST += ";";
																}
															}
															artikliPOST += "#";
														}

														// Dodaj opombo
														// narocila
														final AutoCompleteTextView et_opombaNarocilo = (AutoCompleteTextView) findViewById(R.id.et_opombaNarocilo);

														// The gross total and the VAT base are read back
														// from their labels. For example "Osnova DDV\n10.00
														// €" loses the label and the euro sign and becomes
														// "10.00". The per-rate bases and VAT amounts are
														// appended as raw doubles, unrounded. naro_rabo is
														// sent empty, and the note and the line list are
														// URL-encoded.
														String poizvedba = ""
																+ getResources()
																		.getString(
																				R.string.URLnarocilo)
																+ "?f=12"
																+ "&licenceID="
																+ app_preferences
																		.getString(
																				"licence",
																				"")
																+ "&UserName="
																+ Uri.encode(Str_user)
																+ "&Password="
																+ Uri.encode(Str_pass)
																+ "&naro_part="
																+ idPartnerja
																+ "&naro_referent="
																+ Str_user
																		.toUpperCase()
																+ "&naro_skup="
																+ tv_ddvOsnova
																		.getText()
																		.toString()
																		.replace(
																				"Osnova DDV",
																				"")
																		.replace(
																				"€",
																				"")
																		.trim()
																		.replace(
																				",",
																				".")
																+ "&naro_skup2="
																+ tv_skupaj
																		.getText()
																		.toString()
																		.replace(
																				"Znesek naročila",
																				"")
																		.replace(
																				"€",
																				"")
																		.trim()
																		.replace(
																				",",
																				".")
																+ "&naro_davo1="
																+ vsota_ddv95_osnova
																+ "&naro_davz1="
																+ vsota_ddv95
																+ "&naro_davo2="
																+ vsota_ddv22_osnova
																+ "&naro_davz2="
																+ vsota_ddv22
																+ "&naro_rabo="
																+ "&naro_opombe="
																+ Uri.encode(et_opombaNarocilo
																		.getText()
																		.toString())
																+ "&naro_rabz="
																+ tv_rabatSkupaj
																		.getText()
																		.toString()
																		.replace(
																				"Rabat",
																				"")
																		.replace(
																				"€",
																				"")
																		.trim()
																		.replace(
																				",",
																				".")
																+ "&naro_pe="
																+ pe_
																+ "&naro_sklad="
																+ sklad
																+ "&naro_seznamArtiklov="
																+ Uri.encode(artikliPOST);

														// Double and single quotes are removed from the
														// whole URL. Uri.encode already escapes double
														// quotes, so this affects unencoded parts such as
														// the user name in naro_referent.
														poizvedba = poizvedba
																.replace("\"",
																		"");
														poizvedba = poizvedba
																.replace("'",
																		"");

														final String poizvedba_ = poizvedba;

														// Shrani poizvedbo zadnjega naročila za morebitno ponovno pošiljanje
														app_preferences = getSharedPreferences(PREFS_NAME, 0);
														SharedPreferences.Editor spe = app_preferences.edit();
														spe.putString("zadnjeNarociloURL", poizvedba_);
														spe.commit();

														// This copy, with spaces replaced, is used only in
														// the body of the error-report e-mail.
														final String poizvedba__ = poizvedba
																.replace(
																		" ",
																		"%20");
														new Asyncer() {

															@Override
															public void onPostExecute(
																	String result) {

																// Same reply rules as the resend button: "error."
																// means no connection, "11" means saved, and
																// anything else is an error text.
																if (result
																		.contains("error.")) {
																	progress.dismiss();
																	Toast.makeText(
																			Narocila.this,
																			getResources()
																					.getString(
																							R.string.niPovezave),
																			Toast.LENGTH_LONG)
																			.show();
																} else {
																	if (result
																			.contains("11")) {
																		progress.dismiss();
																		Toast.makeText(
																				Narocila.this,
																				"Naročilo je bilo uspešno zaključeno.",
																				Toast.LENGTH_SHORT)
																				.show();

																		// After success the stored URL is cleared so the
																		// resend button will not submit the same order
																		// twice.
																		app_preferences = getSharedPreferences(
																				PREFS_NAME,
																				0);
																		SharedPreferences.Editor spe = app_preferences
																				.edit();
																		spe.putString(
																				"zadnjeNarociloURL",
																				"");
																		spe.commit();

																		pocistiVsePodatke();

																	} else {

																		// On an unexpected reply a dialog shows the text and
																		// offers to send a report. The report opens an
																		// ACTION_SENDTO mailto intent through a chooser and
																		// carries the reply and the full query.
																		AlertDialog.Builder builder1 = new AlertDialog.Builder(
																				Narocila.this);
																		builder1.setMessage("Napaka pri pošiljanju / shranjevanju: "
																				+ result
																						.toString());
																		builder1.setCancelable(true);
																		builder1.setPositiveButton(
																				"Pošlji poročilo o napaki",
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int id) {
																						Intent emailIntent = new Intent(
																								Intent.ACTION_SENDTO,
																								Uri.fromParts(
																										"mailto",
																										"support@mail.example",
																										null));
																						emailIntent
																								.putExtra(
																										Intent.EXTRA_SUBJECT,
																										"Poročilo o napaki [nan Android]");
																						emailIntent
																								.putExtra(
																										Intent.EXTRA_TEXT,
																										"Napaka pri pošiljanju / shranjevanju: "
																												+ result
																														.toString()
																												+ " \nPoizvedba(1) je: "
																												+ poizvedba__);
																						startActivity(Intent
																								.createChooser(
																										emailIntent,
																										"Pošlji poročilo o napaki..."));
																						dialog.cancel();
																					}
																				});
																		AlertDialog alert11 = builder1
																				.create();
																		alert11.show();

																		progress.dismiss();
																		Toast.makeText(
																				Narocila.this,
																				result,
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																}
															}
														}.execute(poizvedba
																.replace(
																		" ",
																		"%20"));

													} else {
														progress.dismiss();
														Toast.makeText(
																Narocila.this,
																"Naročilo nima dodanih postavk!",
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (Exception eee) {
													progress.dismiss();
													AlertDialog.Builder builder1 = new AlertDialog.Builder(
															Narocila.this);
													builder1.setMessage("Napaka pri pošiljanju / shranjevanju: "
															+ eee.toString());
													builder1.setCancelable(true);
													builder1.setPositiveButton(
															"Pošlji poročilo o napaki",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	Intent emailIntent = new Intent(
																			Intent.ACTION_SENDTO,
																			Uri.fromParts(
																					"mailto",
																					"support@mail.example",
																					null));
																	emailIntent
																			.putExtra(
																					Intent.EXTRA_SUBJECT,
																					"Poročilo o napaki [nan Android]");
																	emailIntent
																			.putExtra(
																					Intent.EXTRA_TEXT,
																					"Napaka pri pošiljanju / shranjevanju: "
																							+ eee.toString()
																							+ " \nPoizvedba(2) je prazna");
																	startActivity(Intent
																			.createChooser(
																					emailIntent,
																					"Pošlji poročilo o napaki..."));
																	dialog.cancel();
																}
															});
													AlertDialog alert11 = builder1
															.create();
													alert11.show();
												}
											}
										});

									}
								}).setNegativeButton("Ne",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												// Cancelling the confirmation also closes the
												// progress dialog opened with it.
												progress.dismiss();
											}
										});
				adb.show();

			}
		});

		// Gumb "Pokaži vse artikle"
		Button btn_pokaziVseArtikle = (Button) findViewById(R.id.btn_pokaziVseArtikle);
		// Rebuilds the autocomplete with all articles of the category chosen in the spinner, or
		// with every article when "Vsi artikli" is chosen. It then opens the drop-down. Category
		// names are compared without regard to case.
		btn_pokaziVseArtikle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				ArrayList<String> artikliFilter = new ArrayList<String>();
				for (int i = 0; i < arti.size(); i++) {
					// Filtrira po kategoriji, izbrani v spinnerju
					final Spinner sp_kategorije = (Spinner) findViewById(R.id.sp_kategorije);
					String kategorija = (String) arti.get(i).get(
							cp_tmp_fields.indexOf("arti_kategorija"));
					// getSelectedItem is read for every row; it is the spinner's current top-level
					// category name.
					String filterKat = (String) sp_kategorije
							.getSelectedItem().toString();

					if (kategorija.equalsIgnoreCase(filterKat)
							|| filterKat.equalsIgnoreCase("Vsi artikli")) {
						artikliFilter
								.add((String) arti
										.get(i)
										.get(cp_tmp_fields.indexOf("arti_sifr"))
										+ " | "
										+ (String) arti
												.get(i)
												.get(cp_tmp_fields
														.indexOf("arti_nazi")));
					}
				}

				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
						Narocila.this,
						android.R.layout.simple_selectable_list_item,
						artikliFilter);

				// Clearing the adapter first and then setting the new one makes the field drop the
				// old suggestions.
				et_artikel.setAdapter(null);

				et_artikel.setAdapter(adapter2);
				adapter2.notifyDataSetChanged();
				adapter2.notifyDataSetInvalidated();
				Handler handler = new Handler();
				// The drop-down is opened 50 ms later through a Handler rather than directly in
				// the click handler.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						et_artikel.showDropDown();
					}
				}, 50);

			}
		});

		Button btn_seznam_kat = (Button) findViewById(R.id.btn_seznam_kat);
		btn_seznam_kat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final Spinner sp_kategorije = (Spinner) findViewById(R.id.sp_kategorije);

				// Opens the category spinner as if it had been tapped.
				sp_kategorije.performClick();

			}
		});

		Button btn_potrdiNarocnika = (Button) findViewById(R.id.btn_potrdiNarocnika);
		// Hides the customer rows and this button once a customer is chosen. The "show customer"
		// menu item brings them back.
		btn_potrdiNarocnika.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				TableRow tableRow11 = (TableRow) findViewById(R.id.tableRow11);
				TableRow TableRow01 = (TableRow) findViewById(R.id.TableRow01);

				tableRow11.setVisibility(View.GONE);
				TableRow01.setVisibility(View.GONE);
				btn_potrdiNarocnika.setVisibility(View.GONE);

			}
		});

		Button btn_dodaj_narocnika = (Button) findViewById(R.id.btn_dodaj_narocnika);
		btn_dodaj_narocnika.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Opens the dialog for creating a new business partner.
				dodajPartnerja();
			}
		});

		// Ob izbiri nadkategorije napolni tabe s podkategorijami
		final Spinner sp_kategorije = (Spinner) findViewById(R.id.sp_kategorije);
		// Rebuilds the category tabs for the chosen top-level category. The saved category
		// response is parsed again, every tab is removed, and one tab is added for each category
		// whose parent id ("id") equals the chosen category's row_id, followed by "Vsi artikli".
		// For example, if position 0 holds row_id "5", every category with id "5" becomes a tab.
		sp_kategorije.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View v,
					int indeks, long arg3) {

				ArrayList<ArrayList<String>> kat = new Parser()
						.returnContentNoFilterJSON(resultKategorije);

				kategorije = new ArrayList<String>();
				kategorije.clear();
				kategorijeNad = new ArrayList<String>();
				kategorijeNad.clear();
				kategorijePod = new ArrayList<String>();
				kategorijePod.clear();

				ArrayList<String> cp_tmp_fields = new Parser()
						.returnFieldsJSON(resultKategorije);
				// Removing all tabs first prevents tabs of the previous top-level category from
				// staying.
				tabHost.clearAllTabs();
				for (int i = 0; i < kat.size(); i++) {

					String naziv = kat.get(i).get(
							cp_tmp_fields.indexOf("nazi"));
					String id = kat.get(i).get(
							cp_tmp_fields.indexOf("row_id"));
					String nadId = kat.get(i).get(
							cp_tmp_fields.indexOf("id"));

					// An index error, for example when kategorijeNadID is shorter than the spinner
					// list, is ignored, and that row adds no tab.
					try {
						if (nadId
								.equalsIgnoreCase((String) kategorijeNadID
										.get(indeks).toString())) {

							tabHost.addTab(tabHost
									.newTabSpec(naziv)
									.setIndicator(naziv)
									.setContent(
											new TabHost.TabContentFactory() {
												@Override
												public View createTabContent(
														String tag) {
													// Tab content is an empty TextView. The factory is
													// used only to record the tag, and the articles
													// themselves are shown in lin_tabela and the
													// autocomplete.
													tren_Kategorija = tag
															.toString();
													return new TextView(
															Narocila.this);
												}
											}));
						}
					} catch (Exception eer) {
					}

				}

				// The "Vsi artikli" tab is added last, after the subcategory tabs. Its tag makes
				// the filter keep every article.
				tabHost.addTab(tabHost
						.newTabSpec("Vsi artikli")
						.setIndicator("Vsi artikli")
						.setContent(
								new TabHost.TabContentFactory() {
									@Override
									public View createTabContent(String tag) {
										tren_Kategorija = tag.toString();
										return new TextView(
												Narocila.this);
									}
								}));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});

		// Each tab change refilters the table and the autocomplete to that tab's category.
		// Exceptions from the rebuild, such as a price that does not parse, are ignored.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tag) {

				tren_Kategorija = tag.toString();
				try {
					osveziSeznamArtiklovZaPrikaz(arti, cp_tmp_fields,
							cb_tabela, et_artikel, tabHost.getCurrentTabTag()
									.toString());
				} catch (Exception eee) {

				}

			}
		});

		// Začetni prikaz glede na izbran način vnosa (tabela ali posamezno)
		RelativeLayout tr_trenArtikel = (RelativeLayout) findViewById(R.id.tr_trenArtikel);
		LinearLayout lin_posamezno = (LinearLayout) findViewById(R.id.lin_posamezno);
		LinearLayout lin_tabela_global = (LinearLayout) findViewById(R.id.lin_tabela_global);
		TableRow tableRow1 = (TableRow) findViewById(R.id.tableRow1);
		// Applies the same mode layout as the table checkbox listener, except that relativeLayout1
		// is left untouched.
		if (cb_tabela.isChecked()) {
			tr_trenArtikel.setVisibility(View.GONE);
			lin_posamezno.setVisibility(View.GONE);
			btn_dodaj.setText("Dodaj artikle");
			lin_tabela_global.setVisibility(View.VISIBLE);
			tableRow1.setVisibility(View.GONE);
		} else {
			tr_trenArtikel.setVisibility(View.VISIBLE);
			lin_posamezno.setVisibility(View.VISIBLE);
			btn_dodaj.setText("Dodaj artikel");
			lin_tabela_global.setVisibility(View.GONE);
			tableRow1.setVisibility(View.VISIBLE);
		}

	}

	// Funkcija za opredelitev vidnih artiklov
	private void osveziSeznamArtiklovZaPrikaz(
			ArrayList<ArrayList<String>> arti, ArrayList<String> cp_tmp_fields,
			CheckBox cb_tabela, AutoCompleteTextView et_artikel, String filterKat) {
		// Rebuilds the table rows and the autocomplete list for one category. A row is kept when
		// its arti_kategorija equals filterKat ignoring case, or when filterKat is "Vsi artikli".
		// The autocomplete list is always rebuilt, but table rows are inflated only while table
		// mode is checked.
		ArrayList<String> artikliFilter = new ArrayList<String>();
		LinearLayout lin_tabela = (LinearLayout) findViewById(R.id.lin_tabela);

		try {
			// Existing table rows are removed first, so the table holds only the rows of the
			// current category.
			lin_tabela.removeAllViews();
		} catch (Exception ee) {

		}

		for (int i = 0; i < arti.size(); i++) {
			Spinner spinner = (Spinner) findViewById(R.id.sp_kategorije);
			String kategorija = (String) arti.get(i).get(
					cp_tmp_fields.indexOf("arti_kategorija"));
			if (kategorija.equalsIgnoreCase(filterKat)
					|| filterKat.equalsIgnoreCase("Vsi artikli")) {
				artikliFilter.add((String) arti.get(i)
						.get(cp_tmp_fields.indexOf("arti_sifr"))
						+ " | "
						+ (String) arti.get(i).get(
								cp_tmp_fields.indexOf("arti_nazi")));
				final TableRow tr_status = (TableRow) findViewById(R.id.tr_status);
				final TextView tv_status = (TextView) findViewById(R.id.tv_status);
				LinearLayout vsebina = (LinearLayout) findViewById(R.id.vsebina);

				// In single-entry mode no row views are created, and only the autocomplete list
				// below changes.
				if (cb_tabela.isChecked() == true) {

					View child = View.inflate(Narocila.this,
							R.layout.vrstica_artikel_narocilo_vec, null);

					final Button btn_plus = (Button) child
							.findViewById(R.id.btn_plus);
					final Button btn_minus = (Button) child
							.findViewById(R.id.btn_minus);
					final EditText et_stevilo = (EditText) child
							.findViewById(R.id.et_stevilo);
					final TextView tv_cenaZRabatom = (TextView) child
							.findViewById(R.id.tv_cenaZRabatom);

					final TextView arti_nazi = (TextView) child
							.findViewById(R.id.arti_naziv);

					final TextView arti_cena = (TextView) child
							.findViewById(R.id.arti_cena);

					final TextView tv_netoCena = (TextView) child
							.findViewById(R.id.tv_netoCena);

					final TextView arti_zalo = (TextView) child
							.findViewById(R.id.arti_zalo);

					final TextView arti_sifr = (TextView) child
							.findViewById(R.id.arti_sifr);

					// Both prices come from the mpc column and stay 0.0 when parsing fails, so a
					// bad price shows as "0.00". tv_cenaZRabatom starts equal to the original
					// price.
					Double cena1 = 0.0;
					Double davo1 = 0.0;
					Double cena0 = 0.0;
					try {
						cena1 = Double.valueOf(arti.get(i)
								.get(cp_tmp_fields.indexOf(mpc))
								.replace(",", "."));
					} catch (Exception eeee) {

					}
					try {
						davo1 = Double.valueOf(arti.get(i)
								.get(cp_tmp_fields.indexOf("arti_davo"))
								.replace(",", "."));
					} catch (Exception eeee) {

					}
					try {
						cena0 = Double.valueOf(arti.get(i)
								.get(cp_tmp_fields.indexOf(mpc))
								.replace(",", "."));
					} catch (Exception eeee) {

					}

					arti_nazi.setText(arti.get(i).get(
							cp_tmp_fields.indexOf("arti_nazi")));

					arti_sifr.setText(arti.get(i).get(
							cp_tmp_fields.indexOf("arti_sifr")));

					// The net price from the pce column is parsed without a guard. A non-numeric
					// value throws out of this method, and the tab listener swallows the
					// exception.
					tv_netoCena.setText(""
							+ String.format(
									"%.2f",
									Double.valueOf(arti
											.get(i)
											.get(cp_tmp_fields.indexOf(pce))
											.replace(",", "."))).replace(",",
									"."));

					arti_cena.setText(String.format("%.2f", cena0).replace(",",
							".")
							+ "");

					tv_cenaZRabatom.setText(String.format("%.2f", cena1)
							.replace(",", ".") + "");

					// The rate is printed with two decimals, so 9.5 becomes "9.50". dodajArtikle
					// parses it back to 9.5, which then matches the exact rate comparisons.
					arti_zalo.setText(String.format("%.2f", davo1).replace(",",
							".")
							+ "");

					btn_plus.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							int kol = Integer.parseInt(et_stevilo.getText()
									.toString());
							// Table quantities start from the row layout's text and change by one
							// per press.
							kol++;
							et_stevilo.setText(kol + "");

						}
					});

					btn_minus.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							int kol = Integer.parseInt(et_stevilo.getText()
									.toString());
							// Table quantities do not go below zero, and dodajArtikle adds only
							// rows whose quantity is above zero.
							if (kol > 0) {
								kol--;
							}
							et_stevilo.setText(kol + "");

						}
					});

					lin_tabela.addView(child);

				}

			}
		}

		getActionBar().setSubtitle("Nalaganje končano");

		// Pripravi content za artikle
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(Narocila.this,
				android.R.layout.simple_selectable_list_item, artikliFilter);

		et_artikel.setAdapter(null);

		et_artikel.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		adapter2.notifyDataSetInvalidated();

	}

	// Funkcija za brisanje vseh podatkov in pripravo GUI za novo narocilo
	private void pocistiVsePodatke() {
		// Resets the screen for a new order. It requests a new order number, empties the line
		// views and the line list, clears the fields, zeroes every total and resets the table
		// quantities. If any step in this first block throws, the method returns early and skips
		// the later resets.
		try {
			final Button btn_zakljuci = (Button) findViewById(R.id.btn_zakljuci);

			app_preferences = getSharedPreferences(PREFS_NAME, 0);
			// Same order-number request as onCreate. Errors while writing the title are ignored.
			new Asyncer() {
				@Override
				public void onPostExecute(String result) {
					try {
						btn_zakljuci.setText("ZAKLJUČI (" + result + ")");
						getActionBar().setTitle(
								"Naročilo št. " + result);
					} catch (Exception eep) {

					}
				}
			}.execute(getResources()
					.getString(R.string.URLnarocilo) + "?f=5" + "&licenceID="
					+ app_preferences.getString("licence", "") + "&pe=" + pe_
					+ "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass));

			final AutoCompleteTextView et_artikel = (AutoCompleteTextView) findViewById(R.id.et_artikel);
			LinearLayout artikli_narocila = (LinearLayout) findViewById(R.id.artikli_narocila);
			artikli_narocila.removeAllViews();

			// Both lists are replaced by new empty ones. The line list has to be empty so that
			// finishing reports an order without lines.
			artikli = new ArrayList<String>();
			artikliNarocila = new ArrayList<ArrayList<String>>();
			et_artikel.setText("");
			final TextView arti_nazi_org = (TextView) findViewById(R.id.arti_naziv);
			final TextView arti_cena_org = (TextView) findViewById(R.id.arti_cena);
			final TextView arti_zalo_org = (TextView) findViewById(R.id.arti_zalo);
			final TextView arti_sifr_org = (TextView) findViewById(R.id.arti_sifr);

			final EditText et_kolicina_org = (EditText) findViewById(R.id.et_kolicina);
			final EditText et_opomba_org = (EditText) findViewById(R.id.et_opomba);

			final AutoCompleteTextView et_narocnik = (AutoCompleteTextView) findViewById(R.id.et_narocnik);
			final AutoCompleteTextView et_opombaNarocilo = (AutoCompleteTextView) findViewById(R.id.et_opombaNarocilo);
			et_narocnik.setText("");
			et_opombaNarocilo.setText("");

			arti_nazi_org.setText("");
			arti_cena_org.setText("");
			arti_zalo_org.setText("");
			arti_sifr_org.setText("");
			// The quantity goes back to "1", the value the steppers start from.
			et_kolicina_org.setText("1");
			et_opomba_org.setText("");

			// Počisti vrednosti spremenljivk
			vsota = 0;
			vsota_ddv00 = 0;
			vsota_ddv22 = 0;
			vsota_ddv95 = 0;
			vsota_ddv00_osnova = 0;
			vsota_ddv22_osnova = 0;
			vsota_ddv95_osnova = 0;
			vsota_rabo = 0;
			vsota_rabz = 0;
			vsota_ddv = 0;
			vsota_ddvOsnova = 0;

			final TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);
			tv_skupaj.setText(Html.fromHtml("Znesek naročila" + "<br />"
					+ vsota + " €"));

			final TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
			tv_rabatSkupaj.setText(Html.fromHtml("Rabat" + "<br />" + vsota
					+ " €"));

			final TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
			tv_ddvSkupaj.setText(Html.fromHtml("DDV" + "<br />" + vsota + " €"));

			final TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);
			tv_ddvOsnova.setText(Html.fromHtml("Osnova DDV" + "<br />" + vsota
					+ " €"));

		} catch (Exception eep) {
			return;
		}

		try {
			// Shows the empty-list hint again, since the order has no lines now.
			final TextView tv_prazenSeznam = (TextView) findViewById(R.id.tv_prazenSeznam);
			tv_prazenSeznam.setVisibility(View.VISIBLE);
		} catch (Exception eep) {

		}

		try {
			// Table rows get quantity and discount "0", so nothing from the finished order is
			// added again. A row without these views throws and ends the loop, and the exception
			// is ignored.
			LinearLayout lin_tabela = (LinearLayout) findViewById(R.id.lin_tabela);
			for (int i = 0; i < lin_tabela.getChildCount(); i++) {

				View child = lin_tabela.getChildAt(i);
				final EditText et_stevilo = (EditText) child
						.findViewById(R.id.et_stevilo);
				final EditText et_rabat = (EditText) child
						.findViewById(R.id.et_rabat);

				et_stevilo.setText("0");
				et_rabat.setText("0");
			}

		} catch (Exception e) {

		}
	}

	// Doda vse artikle s količino nad 0 iz tabele
	@SuppressWarnings({ "unused", "unchecked" })
	private void dodajArtikle() {
		// Adds every table row whose quantity is above zero as an order line. For each such row it
		// inflates a line view, computes its gross amount, VAT base, VAT and discount, stores the
		// nine-field list and updates the totals. It also wires delete and edit on the new row.
		// Afterwards every table quantity and discount is reset to "0".
		final TextView tv_prazenSeznam = (TextView) findViewById(R.id.tv_prazenSeznam);
		final CheckBox cb_dodajTakoj = (CheckBox) findViewById(R.id.cb_dodajTakoj);
		final CheckBox cb_vprasaj = (CheckBox) findViewById(R.id.cb_vprasaj);
		final CheckBox cb_ohraniKolicino = (CheckBox) findViewById(R.id.cb_ohraniKolicino);
		try {
			// The empty-list hint disappears before the first line is added.
			if (artikliNarocila.size() == 0) {
				tv_prazenSeznam.setVisibility(View.GONE);
			}
		} catch (Exception eep) {

		}

		LinearLayout lin_tabela = (LinearLayout) findViewById(R.id.lin_tabela);
		for (int i = 0; i < lin_tabela.getChildCount(); i++) {

			View child2 = lin_tabela.getChildAt(i);
			final EditText et_stevilo = (EditText) child2
					.findViewById(R.id.et_stevilo);
			final EditText et_rabat = (EditText) child2
					.findViewById(R.id.et_rabat);
			final TextView tv_cenaZRabatom_t = (TextView) child2
					.findViewById(R.id.tv_cenaZRabatom);
			final TextView arti_nazi_t = (TextView) child2
					.findViewById(R.id.arti_naziv);
			final TextView arti_cena_t = (TextView) child2
					.findViewById(R.id.arti_cena);
			final TextView arti_zalo_t = (TextView) child2
					.findViewById(R.id.arti_zalo);
			final TextView arti_sifr_t = (TextView) child2
					.findViewById(R.id.arti_sifr);

			// The quantity must parse as a number. Empty text throws, which stops the loop; rows
			// added earlier in the same pass stay, and the add button's handler shows a toast.
			if (Double.parseDouble(et_stevilo.getText().toString()) > 0) {

				// Dodaj vrstico v seznam artiklov naročila
				LinearLayout artikli_narocila = (LinearLayout) findViewById(R.id.artikli_narocila);
				View child = View.inflate(Narocila.this,
						R.layout.vrstica_artikel_narocilo, null);

				final TextView arti_nazi = (TextView) child
						.findViewById(R.id.arti_naziv);
				final TextView arti_cena = (TextView) child
						.findViewById(R.id.arti_cena);
				final TextView arti_zalo = (TextView) child
						.findViewById(R.id.arti_zalo);
				final TextView arti_sifr = (TextView) child
						.findViewById(R.id.arti_sifr);

				// Gross line amount = quantity × discounted unit price. For example 3 × 4.20 =
				// 12.60.
				Double znesek = Double.parseDouble(et_stevilo.getText()
						.toString())
						* Double.parseDouble(tv_cenaZRabatom_t
								.getText()
								.toString()
								.replace("€", "")
								.replace("Cena:",
										"").trim());

				final TextView tv_popust = (TextView) child
						.findViewById(R.id.tv_popust);
				final TextView tv_znizanaCena = (TextView) child
						.findViewById(R.id.tv_znizanaCena);
				// tv_znizanaCena holds the gross line total here. The edit dialog divides it by
				// the quantity to get back a unit price.
				tv_znizanaCena.setText(String.format("%.2f", znesek) + "");

				// The percent is shown as "-5 % =". The edit dialog strips "-" and "% =" to read
				// the number back.
				tv_popust.setText("-" + et_rabat.getText().toString() + " % =");

				// The name is shown as "3x Name". The edit dialog splits at "x " to recover both
				// quantity and name, so this format must not change.
				arti_nazi
						.setText(Html.fromHtml(""
								+ et_stevilo.getText().toString() + "x "
								+ arti_nazi_t.getText().toString()));
				arti_cena.setText(Html.fromHtml(String.format("%.2f", znesek)
						+ " €"));
				arti_zalo.setText(Html.fromHtml(""
						+ arti_zalo_t.getText().toString()));
				arti_sifr.setText(Html.fromHtml(""
						+ arti_sifr_t.getText().toString()));

				artikli_narocila.addView(child);

				// Izračunaj vsoto ter osnove in zneske DDV po stopnjah
				vsota = vsota + znesek;
				// VAT is taken out of the gross amount: base = gross / (1 + rate / 100) and VAT =
				// gross − base. For example 12.20 at 22 gives a base of 10.00 and VAT of 2.20.
				Double ddvStopnja = Double.parseDouble(arti_zalo_t.getText()
						.toString().replace("Davčna stopnja:", "").trim()
						.toString());

				Double ddvOsnova = znesek / (1 + (ddvStopnja / 100.0));
				Double ddvZnesek = znesek - ddvOsnova;

				// The per-rate totals use exact double comparison. That works for rates parsed
				// from "22.00", "9.50" and "0.00"; any other rate still counts in vsota_ddv and
				// vsota_ddvOsnova.
				if (ddvStopnja == 22.0) {
					vsota_ddv22_osnova += ddvOsnova;
					vsota_ddv22 += ddvZnesek;
				}
				if (ddvStopnja == 9.5) {
					vsota_ddv95_osnova += ddvOsnova;
					vsota_ddv95 += ddvZnesek;
				}
				if (ddvStopnja == 0.0) {
					vsota_ddv00_osnova += ddvOsnova;
					vsota_ddv00 += ddvZnesek;
				}

				// Znesek rabata: razlika med originalno in znižano ceno, pomnožena s količino
				Double znesekRabata = Double.parseDouble(et_stevilo.getText()
						.toString())
						* (Double.parseDouble(arti_cena_t.getText().toString()
								.replace("€", "").replace("Cena:", "")
								.trim()) - Double.parseDouble(tv_cenaZRabatom_t
								.getText().toString().replace("€", "")
								.replace("Cena:", "").trim()));

				// Podatki postavke za pošiljanje naročila
				ArrayList<String> novArtikelNarocila = new ArrayList<String>();
				// The fields follow the fixed nine-field order. Here the note is empty and the
				// discount percent is fixed at "0.00".
				novArtikelNarocila.add(arti_nazi_t.getText().toString());
				novArtikelNarocila.add(et_stevilo.getText().toString());
				novArtikelNarocila.add(String.valueOf(arti_cena_t.getText()
						.toString().replace("€", "").replace("Cena:", "")
						.trim().replace(",", ".")));
				novArtikelNarocila.add(arti_zalo_t.getText().toString()
						.replace("Davčna stopnja:", "").trim());
				novArtikelNarocila.add(arti_sifr_t.getText().toString()
						.replace("Šifra:", "").trim());
				novArtikelNarocila.add("");
				novArtikelNarocila.add(znesekRabata + "");

				// Rabat v %
				novArtikelNarocila.add("0.00");

				// Cena z rabatom
				novArtikelNarocila.add(tv_cenaZRabatom_t.getText().toString()
						.replace("€", "").replace("Cena:", "").trim());

				// The same list object is captured by the delete and edit handlers below, which
				// remove it again.
				artikliNarocila.add(novArtikelNarocila);

				vsota_rabz += znesekRabata;
				vsota_ddv += ddvZnesek;
				vsota_ddvOsnova += ddvOsnova;

				// Hidden fields textView5 to textView8 hold the formatted gross amount, discount,
				// VAT and base, and textView10 holds the original unit price. Delete and edit
				// subtract these values from the totals, so what is written here is what is later
				// taken back.
				final TextView tren_vsota = (TextView) child
						.findViewById(R.id.textView5);
				final TextView tren_vsota_rabz = (TextView) child
						.findViewById(R.id.textView6);
				final TextView tren_vsota_ddv = (TextView) child
						.findViewById(R.id.textView7);
				final TextView tren_vsota_ddvOsnova = (TextView) child
						.findViewById(R.id.textView8);
				final TextView tren_originalnaCena = (TextView) child
						.findViewById(R.id.textView10);

				tren_vsota.setText(""
						+ String.format("%.2f", znesek));
				tren_vsota_rabz.setText(""
						+ String.format("%.2f", znesekRabata));
				tren_vsota_ddv.setText(""
						+ String.format("%.2f", ddvZnesek));
				tren_vsota_ddvOsnova.setText(""
						+ String.format("%.2f", ddvOsnova));

				tren_originalnaCena.setText(String.format("%.2f", (Double
						.valueOf((Double.parseDouble(arti_cena_t.getText()
								.toString().replace("€", "")
								.replace("Cena:", "").trim()))).doubleValue()))
						+ "");

				// The counter rises before it is used, so ids start at 1 and stay distinct for
				// every row created by this activity.
				st++;

				// The four total labels are rewritten with two decimals after every added line.
				final TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);
				tv_skupaj.setText(Html.fromHtml("Znesek naročila" + "<br />"
						+ String.format("%.2f", vsota) + " €"));

				final TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
				tv_rabatSkupaj.setText(Html.fromHtml("Rabat" + "<br />"
						+ String.format("%.2f", vsota_rabz) + " €"));

				final TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
				tv_ddvSkupaj.setText(Html.fromHtml("DDV" + "<br />"
						+ String.format("%.2f", vsota_ddv) + " €"));

				final TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);
				tv_ddvOsnova.setText(Html.fromHtml("Osnova DDV" + "<br />"
						+ String.format("%.2f", vsota_ddvOsnova) + " €"));

				// Nastavi id vrstice in dodaj akcijo za brisanje
				final TextView view = (TextView) child.findViewById(R.id.tv_id);
				// The row's id is set to the counter, and idx keeps it for the delete and edit
				// handlers.
				child.setId(st);
				final int idx = st;

				Button btn_brisi = (Button) child.findViewById(R.id.btn_brisi);
				// Deletes this line, after a confirmation when cb_vprasaj is checked. Its stored
				// amounts are subtracted from the totals, with decimal commas turned into dots,
				// and the row and its list entry are removed. Afterwards every table quantity is
				// reset to "0".
				btn_brisi.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						if (cb_vprasaj.isChecked()) {
							new AlertDialog.Builder(Narocila.this)
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setTitle("Brisanje postavke")
									.setMessage(
											"Ali ste prepričani da želite izbrisati postavko?")
									.setPositiveButton(
											"Da",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// Odstrani primerno vrstico
													View v = artikli_narocila
															.findViewById(idx);
													final TextView tren_vsota = (TextView) v
															.findViewById(R.id.textView5);
													final TextView tren_vsota_rabz = (TextView) v
															.findViewById(R.id.textView6);
													final TextView tren_vsota_ddv = (TextView) v
															.findViewById(R.id.textView7);
													final TextView tren_vsota_ddvOsnova = (TextView) v
															.findViewById(R.id.textView8);
													final TextView tren_originalnaCena = (TextView) v
															.findViewById(R.id.textView10);

													// Odšteje zneske postavke od vsot
													vsota_rabz -= Double.parseDouble(tren_vsota_rabz
															.getText()
															.toString()
															.replace(",", "."));
													vsota -= (Double.parseDouble(tren_vsota.getText()
															.toString().replace(",", ".")));
													vsota_ddv -= (Double.parseDouble(tren_vsota_ddv.getText()
															.toString().replace(",", ".")));
													vsota_ddvOsnova -= (Double.parseDouble(tren_vsota_ddvOsnova.getText().toString()
															.replace(",", ".")));
													// The VAT rate is read back from the row to choose
													// which per-rate total to reduce.
													final TextView tren_arti_zalo = (TextView) v.findViewById(R.id.arti_zalo);
													Double ddvStopnja = Double.parseDouble(tren_arti_zalo
															.getText().toString()
															.replace("Davčna stopnja:", "").trim()
															.toString());
													if (ddvStopnja == 22.0) {
														vsota_ddv22_osnova -= (Double.parseDouble(tren_vsota_ddvOsnova.getText().toString()
																		.replace(",", ".")));
														vsota_ddv22 -= (Double.parseDouble(tren_vsota_ddv.getText()
																.toString().replace(",",
																		".")));
													}
													if (ddvStopnja == 9.5) {
														vsota_ddv95_osnova -= (Double.parseDouble(tren_vsota_ddvOsnova.getText().toString()
																		.replace(",", ".")));
														vsota_ddv95 -= (Double.parseDouble(tren_vsota_ddv.getText()
																.toString().replace(",",
																		".")));
													}
													if (ddvStopnja == 0.0) {
														vsota_ddv00_osnova -= (Double.parseDouble(tren_vsota_ddvOsnova.getText().toString()
																		.replace(",", ".")));
														vsota_ddv00 -= (Double.parseDouble(tren_vsota_ddv.getText()
																.toString().replace(",",
																		".")));
													}

													// List.remove(Object) removes the first entry equal
													// to the captured list. A line with identical
													// contents added earlier would go first, which
													// leaves the same data to submit.
													artikliNarocila.remove(novArtikelNarocila);
													artikli_narocila
															.removeView(v);

													TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);
													tv_skupaj.setText(Html.fromHtml("Znesek naročila" + "<br />"
																	+ String.format("%.2f",vsota) + " €"));

													TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
													tv_rabatSkupaj.setText(Html.fromHtml("Rabat" + "<br />"
																	+ String.format("%.2f",vsota_rabz) + " €"));

													TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
													tv_ddvSkupaj.setText(Html.fromHtml("DDV" + "<br />"
																	+ String.format("%.2f",vsota_ddv) + " €"));

													TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);
													tv_ddvOsnova.setText(Html.fromHtml("Osnova DDV" + "<br />"
																	+ String.format("%.2f",vsota_ddvOsnova) + " €"));

													artikli_narocila
															.invalidate();
													tv_skupaj.invalidate();

													// Once the last line is gone, the empty-list hint is
													// shown again.
													final TextView tv_prazenSeznam = (TextView) findViewById(R.id.tv_prazenSeznam);
													try {
														if (artikliNarocila
																.size() == 0) {
															tv_prazenSeznam
																	.setVisibility(View.VISIBLE);
														}
													} catch (Exception eep) {

													}

												}
											}).setNegativeButton("Ne", null)
									.show();
						} else {
							// Odstrani primerno vrstico
							View v = artikli_narocila.findViewById(idx);

							final TextView tren_vsota = (TextView) v
									.findViewById(R.id.textView5);
							final TextView tren_vsota_rabz = (TextView) v
									.findViewById(R.id.textView6);
							final TextView tren_vsota_ddv = (TextView) v
									.findViewById(R.id.textView7);
							final TextView tren_vsota_ddvOsnova = (TextView) v
									.findViewById(R.id.textView8);
							final TextView tren_originalnaCena = (TextView) v
									.findViewById(R.id.textView10);

							// Odšteje zneske postavke od vsot
							vsota_rabz -= Double.parseDouble(tren_vsota_rabz
									.getText().toString().replace(",", "."));
							vsota -= (Double.parseDouble(tren_vsota.getText()
									.toString().replace(",", ".")));
							vsota_ddv -= (Double.parseDouble(tren_vsota_ddv
									.getText().toString().replace(",", ".")));
							vsota_ddvOsnova -= (Double
									.parseDouble(tren_vsota_ddvOsnova.getText()
											.toString().replace(",", ".")));

							final TextView tren_arti_zalo = (TextView) v
									.findViewById(R.id.arti_zalo);
							Double ddvStopnja = Double.parseDouble(tren_arti_zalo
									.getText().toString()
									.replace("Davčna stopnja:", "").trim()
									.toString());
							if (ddvStopnja == 22.0) {
								vsota_ddv22_osnova -= (Double
										.parseDouble(tren_vsota_ddvOsnova
												.getText().toString().replace(",", ".")));
								vsota_ddv22 -= (Double.parseDouble(tren_vsota_ddv
										.getText().toString().replace(",", ".")));
							}
							if (ddvStopnja == 9.5) {
								vsota_ddv95_osnova -= (Double
										.parseDouble(tren_vsota_ddvOsnova
												.getText().toString().replace(",", ".")));
								vsota_ddv95 -= (Double.parseDouble(tren_vsota_ddv
										.getText().toString().replace(",", ".")));
							}
							if (ddvStopnja == 0.0) {
								vsota_ddv00_osnova -= (Double
										.parseDouble(tren_vsota_ddvOsnova
												.getText().toString().replace(",", ".")));
								vsota_ddv00 -= (Double.parseDouble(tren_vsota_ddv
										.getText().toString().replace(",", ".")));
							}

							artikliNarocila.remove(novArtikelNarocila);

							artikli_narocila.removeView(v);

							TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);
							tv_skupaj.setText(Html.fromHtml("Znesek naročila" + "<br />"
									+ String.format("%.2f", vsota) + " €"));

							TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
							tv_rabatSkupaj.setText(Html
									.fromHtml("Rabat"
											+ "<br />"
											+ String.format("%.2f", vsota_rabz)
											+ " €"));

							TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
							tv_ddvSkupaj.setText(Html.fromHtml("DDV" + "<br />"
									+ String.format("%.2f", vsota_ddv) + " €"));

							TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);
							tv_ddvOsnova.setText(Html
									.fromHtml("Osnova DDV"
											+ "<br />"
											+ String.format("%.2f",
													vsota_ddvOsnova) + " €"));

							artikli_narocila.invalidate();
							tv_skupaj.invalidate();

							final TextView tv_prazenSeznam = (TextView) findViewById(R.id.tv_prazenSeznam);
							try {
								if (artikliNarocila.size() == 0) {
									tv_prazenSeznam.setVisibility(View.VISIBLE);
								}
							} catch (Exception eee) {

							}

						}

						// Runs after both delete paths. Table quantities and discounts are set to
						// "0" even when the user answered "Ne" in the confirmation.
						try {
							LinearLayout lin_tabela = (LinearLayout) findViewById(R.id.lin_tabela);
							for (int i = 0; i < lin_tabela.getChildCount(); i++) {

								View child2 = lin_tabela.getChildAt(i);
								final EditText et_stevilo = (EditText) child2
										.findViewById(R.id.et_stevilo);
								final EditText et_rabat = (EditText) child2
										.findViewById(R.id.et_rabat);

								et_stevilo.setText("0");
								et_rabat.setText("0");
							}

						} catch (Exception e) {

						}
					}
				});

				// Popup dialog za urejanje postavke
				child.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {

						View v = artikli_narocila.findViewById(idx);

						final TextView arti_naziv_d = (TextView) v
								.findViewById(R.id.arti_naziv);
						final TextView arti_sifr_d = (TextView) v
								.findViewById(R.id.arti_sifr);
						final TextView view = (TextView) v
								.findViewById(R.id.tv_id);
						final TextView arti_cena_d = (TextView) v
								.findViewById(R.id.arti_cena);
						final TextView arti_zalo_d = (TextView) v
								.findViewById(R.id.arti_zalo);
						final TextView tv_znizanaCena_d = (TextView) v
								.findViewById(R.id.tv_znizanaCena);
						final TextView tv_popust_d = (TextView) v
								.findViewById(R.id.tv_popust);
						final TextView tren_originalnaCena = (TextView) v
								.findViewById(R.id.textView10);

						View obstojeci = getLayoutInflater().inflate(
								R.layout.narocila_podrobno_dialog, null);

						AlertDialog.Builder dialog = new AlertDialog.Builder(
								Narocila.this);
						dialog.setView(obstojeci);
						dialog.setInverseBackgroundForced(true);

						// The title uses the part of the name after "x ". A name without "x "
						// makes indexOf return -1 and substring throw.
						dialog.setTitle("Urejanje artikla "
								+ arti_naziv_d
										.getText()
										.toString()
										.substring(
												arti_naziv_d
														.getText()
														.toString()
														.indexOf("x "))
										.replace("x ", "").trim());

						dialog.setPositiveButton("Shrani",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface arg0,
											int arg1) {

										Toast.makeText(Narocila.this,
												"Podatki artika so shranjeni!", Toast.LENGTH_SHORT)
												.show();

										// The old hidden amounts are read before they are
										// overwritten, so exactly the values that were added come
										// off the totals.
										final TextView tren_vsota = (TextView) v
												.findViewById(R.id.textView5);
										final TextView tren_vsota_rabz = (TextView) v
												.findViewById(R.id.textView6);
										final TextView tren_vsota_ddv = (TextView) v
												.findViewById(R.id.textView7);
										final TextView tren_vsota_ddvOsnova = (TextView) v
												.findViewById(R.id.textView8);
										final TextView tren_originalnaCena = (TextView) v
												.findViewById(R.id.textView10);

										// Odšteje stare zneske postavke od vsot
										vsota_rabz -= Double
												.parseDouble(tren_vsota_rabz
														.getText().toString()
														.replace(",", "."));
										vsota -= (Double
												.parseDouble(tren_vsota
														.getText().toString()
														.replace(",", ".")));
										vsota_ddv -= (Double
												.parseDouble(tren_vsota_ddv
														.getText().toString()
														.replace(",", ".")));
										vsota_ddvOsnova -= (Double
												.parseDouble(tren_vsota_ddvOsnova
														.getText().toString()
														.replace(",", ".")));

										final TextView tren_arti_zalo = (TextView) v
												.findViewById(R.id.arti_zalo);
										Double ddvStopnja = Double
												.parseDouble(tren_arti_zalo
														.getText().toString()
														.replace(
																"Davčna stopnja:",
																"").trim()
														.toString());
										if (ddvStopnja == 22.0) {
											vsota_ddv22_osnova -= (Double
													.parseDouble(tren_vsota_ddvOsnova
															.getText()
															.toString()
															.replace(",", ".")));
											vsota_ddv22 -= (Double
													.parseDouble(tren_vsota_ddv
															.getText()
															.toString()
															.replace(",", ".")));
										}
										if (ddvStopnja == 9.5) {
											vsota_ddv95_osnova -= (Double
													.parseDouble(tren_vsota_ddvOsnova
															.getText()
															.toString()
															.replace(",", ".")));
											vsota_ddv95 -= (Double
													.parseDouble(tren_vsota_ddv
															.getText()
															.toString()
															.replace(",", ".")));
										}
										if (ddvStopnja == 0.0) {
											vsota_ddv00_osnova -= (Double
													.parseDouble(tren_vsota_ddvOsnova
															.getText()
															.toString()
															.replace(",", ".")));
											vsota_ddv00 -= (Double
													.parseDouble(tren_vsota_ddv
															.getText()
															.toString()
															.replace(",", ".")));
										}

										artikliNarocila.remove(novArtikelNarocila);

										artikli_narocila.removeView(v);

										TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);
										tv_skupaj
												.setText(Html
														.fromHtml("Znesek naročila"
																+ "<br />"
																+ String.format(
																		"%.2f",
																		vsota)
																+ " €"));

										TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
										tv_rabatSkupaj
												.setText(Html
														.fromHtml("Rabat"
																+ "<br />"
																+ String.format(
																		"%.2f",
																		vsota_rabz)
																+ " €"));

										TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
										tv_ddvSkupaj
												.setText(Html
														.fromHtml("DDV"
																+ "<br />"
																+ String.format(
																		"%.2f",
																		vsota_ddv)
																+ " €"));

										TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);
										tv_ddvOsnova
												.setText(Html
														.fromHtml("Osnova DDV"
																+ "<br />"
																+ String.format(
																		"%.2f",
																		vsota_ddvOsnova)
																+ " €"));

										artikli_narocila.invalidate();
										tv_skupaj.invalidate();

										final TextView arti_naziv_n = (TextView) obstojeci
												.findViewById(R.id.arti_naziv);
										final TextView arti_sifr_n = (TextView) obstojeci
												.findViewById(R.id.arti_sifr);
										final TextView arti_cena_n = (TextView) obstojeci
												.findViewById(R.id.arti_cena);
										final TextView arti_zalo_n = (TextView) obstojeci
												.findViewById(R.id.arti_zalo);
										final AutoCompleteTextView et_cena = (AutoCompleteTextView) obstojeci
												.findViewById(R.id.et_cena);
										final AutoCompleteTextView et_rabat = (AutoCompleteTextView) obstojeci
												.findViewById(R.id.et_rabat);
										final AutoCompleteTextView et_kolicina = (AutoCompleteTextView) obstojeci
												.findViewById(R.id.et_kolicina);

										// New gross amount = edited quantity × edited unit price
										// from the dialog.
										Double znesek = Double
												.parseDouble(et_kolicina
														.getText().toString())
												* Double.parseDouble(et_cena
														.getText()
														.toString()
														.replace(",", ".")
														.replace("€", "")
														.trim());

										final TextView tv_popust = (TextView) child
												.findViewById(R.id.tv_popust);
										final TextView tv_znizanaCena = (TextView) child
												.findViewById(R.id.tv_znizanaCena);
										tv_znizanaCena.setText(String.format(
												"%.2f", znesek)
												+ "");

										tv_popust.setText("-"
												+ et_rabat.getText()
														.toString() + " % =");

										arti_naziv_d
												.setText(Html.fromHtml(""
														+ et_kolicina.getText()
																.toString()
														+ "x "
														+ arti_naziv_n
																.getText()
																.toString()
																.substring(
																		arti_naziv_n
																				.getText()
																				.toString()
																				.indexOf(
																						"x "))
																.replace("x ",
																		"")
																.trim()));
										arti_cena_d.setText(Html
												.fromHtml(String.format("%.2f",
														znesek) + " €"));

										// The row is added again at the end of artikli_narocila,
										// after being removed just above.
										artikli_narocila.addView(child);

										// Ponovno prišteje nove zneske postavke
										vsota += znesek;
										// The rate comes from the dialog's copy of the row's VAT
										// text.
										ddvStopnja = Double
												.parseDouble(arti_zalo_n
														.getText().toString()
														.replace(
																"Davčna stopnja:",
																"").trim()
														.toString());
										Double ddvOsnova = znesek
												/ (1 + (ddvStopnja / 100.0));
										Double ddvZnesek = znesek - ddvOsnova;
										if (ddvStopnja == 22.0) {
											vsota_ddv22_osnova += ddvOsnova;
											vsota_ddv22 += ddvZnesek;
										}
										if (ddvStopnja == 9.5) {
											vsota_ddv95_osnova += ddvOsnova;
											vsota_ddv95 += ddvZnesek;
										}
										if (ddvStopnja == 0.0) {
											vsota_ddv00_osnova += ddvOsnova;
											vsota_ddv00 += ddvZnesek;
										}

										// The discount is measured against the original unit price
										// kept in textView10, not against the price shown in the
										// dialog.
										Double znesekRabata = Double
												.parseDouble(et_kolicina
														.getText().toString())
												* (Double
														.parseDouble(tren_originalnaCena
																.getText()
																.toString()
																.replace("€",
																		"")
																.replace(
																		"Cena:",
																		"")
																.trim()
																.replace(",",
																		".")) - Double
														.parseDouble(et_cena
																.getText()
																.toString()
																.replace("€",
																		"")
																.replace(
																		"Cena:",
																		"")
																.trim()
																.replace(",",
																		".")));

										// The same list object is cleared and refilled, so the
										// delete handler's captured reference still finds it.
										novArtikelNarocila.clear();
										novArtikelNarocila.add(arti_naziv_n
												.getText()
												.toString()
												.substring(
														arti_naziv_n.getText()
																.toString()
																.indexOf("x "))
												.replace("x ", "").trim());
										novArtikelNarocila.add(et_kolicina
												.getText().toString());
										novArtikelNarocila
												.add(String.valueOf(tren_originalnaCena
														.getText()
														.toString()
														.replace("€", "")
														.replace("Cena:", "")
														.trim()
														.replace(",", ".")));
										novArtikelNarocila.add(arti_zalo_n
												.getText().toString()
												.replace("Davčna stopnja:", "")
												.trim());

										novArtikelNarocila.add(arti_sifr_n
												.getText().toString()
												.replace("Šifra:", "").trim());
										novArtikelNarocila.add("");

										novArtikelNarocila.add(znesekRabata
												+ "");

										// Rabat v %
										novArtikelNarocila.add(et_rabat
												.getText().toString() + "");

										// Cena z rabatom
										novArtikelNarocila.add(String.valueOf(et_cena
												.getText().toString()
												.replace("€", "")
												.replace("Cena:", "").trim()
												.replace(",", ".")));

										artikliNarocila
												.add(novArtikelNarocila);

										vsota_rabz += znesekRabata;
										vsota_ddv += ddvZnesek;
										vsota_ddvOsnova += ddvOsnova;

										tren_vsota
												.setText(""
														+ String.format(
																"%.2f", znesek));
										tren_vsota_rabz
												.setText(""
														+ String.format(
																"%.2f",
																znesekRabata));
										tren_vsota_ddv
												.setText(""
														+ String.format(
																"%.2f",
																ddvZnesek));
										tren_vsota_ddvOsnova
												.setText(""
														+ String.format(
																"%.2f",
																ddvOsnova));
										// textView10 is rewritten from the table row this line was
										// first created from, which the handler captured.
										tren_originalnaCena.setText(String
												.format("%.2f",
														(Double
																.valueOf((Double
																		.parseDouble(arti_cena_t
																				.getText()
																				.toString()
																				.replace(
																						"€",
																						"")
																				.replace(
																						"Cena:",
																						"")
																				.trim())))
																.doubleValue()))
												+ "");

										final TextView tv_skupaj_o = (TextView) findViewById(R.id.tv_skupaj);
										tv_skupaj_o
												.setText(Html
														.fromHtml("Znesek naročila"
																+ "<br />"
																+ String.format(
																		"%.2f",
																		vsota)
																+ " €"));

										final TextView tv_rabatSkupaj_o = (TextView) findViewById(R.id.tv_rabatSkupaj);
										tv_rabatSkupaj_o
												.setText(Html
														.fromHtml("Rabat"
																+ "<br />"
																+ String.format(
																		"%.2f",
																		vsota_rabz)
																+ " €"));

										final TextView tv_ddvSkupaj_o = (TextView) findViewById(R.id.tv_ddvSkupaj);
										tv_ddvSkupaj_o
												.setText(Html
														.fromHtml("DDV"
																+ "<br />"
																+ String.format(
																		"%.2f",
																		vsota_ddv)
																+ " €"));

										final TextView tv_ddvOsnova_o = (TextView) findViewById(R.id.tv_ddvOsnova);
										tv_ddvOsnova_o
												.setText(Html
														.fromHtml("Osnova DDV"
																+ "<br />"
																+ String.format(
																		"%.2f",
																		vsota_ddvOsnova)
																+ " €"));

										final TextView tv_id = (TextView) v
												.findViewById(R.id.tv_id);
										// The id is set again so later delete and edit lookups by
										// idx still find the row.
										v.setId(idx);

										artikli_narocila.invalidate();
										tv_skupaj_o.invalidate();
									}
								});

						// Napolni polja dialoga s podatki postavke
						final TextView arti_naziv_n = (TextView) obstojeci
								.findViewById(R.id.arti_naziv);
						final TextView arti_sifr_n = (TextView) obstojeci
								.findViewById(R.id.arti_sifr);
						final TextView arti_cena_n = (TextView) obstojeci
								.findViewById(R.id.arti_cena);
						final TextView arti_zalo_n = (TextView) obstojeci
								.findViewById(R.id.arti_zalo);
						final AutoCompleteTextView et_cena = (AutoCompleteTextView) obstojeci
								.findViewById(R.id.et_cena);
						final AutoCompleteTextView et_rabat = (AutoCompleteTextView) obstojeci
								.findViewById(R.id.et_rabat);
						final AutoCompleteTextView et_kolicina = (AutoCompleteTextView) obstojeci
								.findViewById(R.id.et_kolicina);

						// The quantity is the text before "x " in the row name, for example "3"
						// from "3x Name".
						et_kolicina.setText(arti_naziv_d
								.getText()
								.toString()
								.substring(
										0,
										arti_naziv_d.getText().toString()
												.indexOf("x ")));
						// The dialog shows the full "3x Name" text, which is why the save path
						// strips the part before "x " again.
						arti_naziv_n.setText(arti_naziv_d.getText().toString());
						arti_sifr_n.setText(arti_sifr_d.getText().toString());
						// Unit price = line total / quantity. For example "12.60 €" with quantity
						// 3 gives 4.2.
						arti_cena_n
								.setText((Double.parseDouble(arti_cena_d
										.getText().toString().replace(",", ".")
										.replace("€", "").trim()) / Integer.parseInt(et_kolicina
										.getText().toString()))
										+ "");
						arti_zalo_n.setText(arti_zalo_d.getText().toString()
								.replace(",", "."));
						// The starting discounted unit price is tv_znizanaCena divided by the
						// quantity.
						et_cena.setText((Double.parseDouble(tv_znizanaCena_d
								.getText().toString().replace(",", ".")
								.replace("€", "").trim()) / Integer.parseInt(et_kolicina
								.getText().toString()))
								+ "");
						et_rabat.setText(tv_popust_d.getText().toString()
								.replace("-", "").replace("% =", "").trim());

						// Ob spremembi rabata izračuna ceno
						et_rabat.addTextChangedListener(new TextWatcher() {
							public void afterTextChanged(Editable arg0) {
							}

							public void beforeTextChanged(CharSequence arg0,
									int arg1, int arg2, int arg3) {
							}

							// Recomputes the dialog price from the original unit price in
							// textView10 and the typed percent. For example 5.00 with 20 gives
							// "4.00". Text that does not parse is ignored.
							public void onTextChanged(CharSequence arg0,
									int arg1, int arg2, int arg3) {

								try {
									final TextView arti_cena_org = (TextView) findViewById(R.id.arti_cena);
									Double cena = Double
											.parseDouble(tren_originalnaCena
													.getText().toString()
													.replace("Cena:", "")
													.replace("€", "").trim()
													.replace(",", "."));
									Double rabat = Double
											.parseDouble(et_rabat.getText()
													.toString().replace(",", "."));

									Double novaCena = cena
											- (cena * (rabat / 100));

									et_cena.setText(String
											.format("%.2f", novaCena).replace(
													",", "."));
									et_cena.invalidate();

								} catch (Exception ee) {

								}
							}
						});

						Button btn_plus = (Button) obstojeci
								.findViewById(R.id.btn_plus);
						Button btn_minus = (Button) obstojeci
								.findViewById(R.id.btn_minus);

						// The dialog quantity does not go below 1, and a press that would reach 0
						// is ignored.
						btn_minus.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								int kol = Integer.parseInt(et_kolicina.getText()
										.toString());
								int kol_minus = (kol - 1);

								if (kol_minus > 0) {
									et_kolicina.setText(kol_minus + "");
								}

							}
						});

						btn_plus.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								int kol = Integer.parseInt(et_kolicina.getText()
										.toString());
								int kol_plus = kol + 1;
								et_kolicina.setText(kol_plus + "");

							}
						});

						// Plus minus rabat
						Button btn_plusRabat = (Button) obstojeci
								.findViewById(R.id.btn_plusRabat);
						Button btn_minusRabat = (Button) obstojeci
								.findViewById(R.id.btn_minusRabat);

						btn_minusRabat
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View arg0) {
										BigDecimal kol = new BigDecimal(et_rabat
												.getText().toString()
												.replace(",", "."));

										BigDecimal kol_minus = kol.subtract(BigDecimal.ONE);

										// signum() >= 0 keeps the dialog discount from going
										// negative. For example "0.5" would become "-0.5", so the
										// press is ignored.
										if (kol_minus.signum() >= 0) {
											et_rabat.setText(kol_minus.toPlainString());
										}

									}
								});

						btn_plusRabat
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View arg0) {
										BigDecimal kol = new BigDecimal(et_rabat
												.getText().toString()
												.replace(",", "."));

										BigDecimal kol_plus = kol.add(BigDecimal.ONE);
										et_rabat.setText(kol_plus.toPlainString());

									}
								});

						dialog.show();

						// The keyboard is hidden about 100 ms after the dialog opens, once the
						// fields exist in the shown window.
						et_kolicina.postDelayed(new Runnable() {
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										et_kolicina.getWindowToken(), 0);
							}
						}, 100);

						et_rabat.postDelayed(new Runnable() {
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										et_rabat.getWindowToken(), 0);
							}
						}, 100);

						// After 500 ms the window is told to keep the keyboard hidden.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							}
						}, 500);

					}
				});

			}

		}

		// After adding, every table row goes back to quantity and discount "0", so pressing add
		// again does not add the same rows twice.
		try {
			for (int i = 0; i < lin_tabela.getChildCount(); i++) {

				View child = lin_tabela.getChildAt(i);
				final EditText et_stevilo = (EditText) child
						.findViewById(R.id.et_stevilo);
				final EditText et_rabat = (EditText) child
						.findViewById(R.id.et_rabat);

				et_stevilo.setText("0");
				et_rabat.setText("0");
			}

		} catch (Exception e) {

		}

	}

	// Doda trenutno izbrani artikel
	@SuppressWarnings({ "unused", "unchecked" })
	private void dodajArtikel() {
		// Adds the article currently shown in the single-entry panel. It needs a chosen article:
		// the price text must be non-empty and must not equal "Prodajna cena". After adding, the
		// panel is cleared, so a second press without a new choice only shows a toast.
		final TextView tv_prazenSeznam = (TextView) findViewById(R.id.tv_prazenSeznam);
		try {
			if (artikliNarocila.size() == 0) {
				tv_prazenSeznam.setVisibility(View.GONE);
			}
		} catch (Exception eep) {

		}

		final AutoCompleteTextView et_artikel = (AutoCompleteTextView) findViewById(R.id.et_artikel);
		// The discounted-price field is also an AutoCompleteTextView, so the cast uses that type.
		final AutoCompleteTextView et_cenaZrabatom = (AutoCompleteTextView) findViewById(R.id.et_cena);
		final AutoCompleteTextView et_rabat = (AutoCompleteTextView) findViewById(R.id.et_rabat);
		CheckBox cb_dodajTakoj = (CheckBox) findViewById(R.id.cb_dodajTakoj);
		final CheckBox cb_vprasaj = (CheckBox) findViewById(R.id.cb_vprasaj);
		final CheckBox cb_ohraniKolicino = (CheckBox) findViewById(R.id.cb_ohraniKolicino);
		// Seznam artiklov naročila
		final LinearLayout artikli_narocila = (LinearLayout) findViewById(R.id.artikli_narocila);
		View child = View.inflate(Narocila.this,
				R.layout.vrstica_artikel_narocilo, null);

		final TextView arti_nazi_org = (TextView) findViewById(R.id.arti_naziv);
		final TextView arti_cena_org = (TextView) findViewById(R.id.arti_cena);
		final TextView arti_zalo_org = (TextView) findViewById(R.id.arti_zalo);
		final TextView arti_sifr_org = (TextView) findViewById(R.id.arti_sifr);

		final EditText et_kolicina_org = (EditText) findViewById(R.id.et_kolicina);
		final EditText et_opomba_org = (EditText) findViewById(R.id.et_opomba);

		// The panel text is empty after a clear, or shows the "Prodajna cena" placeholder before
		// any choice; both mean no article is selected.
		if (!arti_cena_org.getText().toString().equalsIgnoreCase("Prodajna cena")
				&& (arti_cena_org.getText().toString()).length() > 0) {

			final TextView arti_nazi = (TextView) child
					.findViewById(R.id.arti_naziv);
			final TextView arti_cena = (TextView) child
					.findViewById(R.id.arti_cena);
			final TextView arti_zalo = (TextView) child
					.findViewById(R.id.arti_zalo);
			final TextView arti_sifr = (TextView) child
					.findViewById(R.id.arti_sifr);

			// Gross amount = quantity × price in et_cena. That field holds the mpc value or the
			// value recomputed by the discount watcher; for example 2 × 9.00 = 18.00.
			Double znesek = Double.parseDouble(et_kolicina_org.getText()
					.toString())
					* Double.parseDouble(et_cenaZrabatom
							.getText()
							.toString()
							.replace("€", "")
							.replace("Cena:", "")
							.trim());

			arti_nazi.setText(Html.fromHtml(""
					+ et_kolicina_org.getText().toString() + "x "
					+ arti_nazi_org.getText().toString()));
			arti_cena.setText(Html.fromHtml(String.format("%.2f", znesek)
					+ " €"));
			arti_zalo.setText(Html.fromHtml(""
					+ arti_zalo_org.getText().toString()));
			arti_sifr.setText(Html.fromHtml(""
					+ arti_sifr_org.getText().toString()));

			artikli_narocila.addView(child);

			final TextView tv_popust = (TextView) child
					.findViewById(R.id.tv_popust);
			final TextView tv_znizanaCena = (TextView) child
					.findViewById(R.id.tv_znizanaCena);
			// Here tv_znizanaCena holds the discounted unit price text as typed or computed.
			tv_znizanaCena.setText(et_cenaZrabatom.getText().toString());

			tv_popust.setText("-" + et_rabat.getText().toString() + " % =");

			// Izračunaj vsoto ter osnove in zneske DDV po stopnjah
			vsota = vsota + znesek;

			// The rate is parsed from the panel after its "Davčna stopnja:" label is removed.
			Double ddvStopnja = Double.parseDouble(arti_zalo_org.getText()
					.toString().replace("Davčna stopnja:", "").trim()
					.toString());

			// Same extraction of VAT from a gross amount as in dodajArtikle: 18.00 at 9.5 gives a
			// base of about 16.44 and VAT of about 1.56.
			Double ddvOsnova = znesek / (1 + (ddvStopnja / 100.0));
			Double ddvZnesek = znesek - ddvOsnova;

			if (ddvStopnja == 22.0) {
				vsota_ddv22_osnova += ddvOsnova;
				vsota_ddv22 += ddvZnesek;
			}
			if (ddvStopnja == 9.5) {
				vsota_ddv95_osnova += ddvOsnova;
				vsota_ddv95 += ddvZnesek;
			}
			if (ddvStopnja == 0.0) {
				vsota_ddv00_osnova += ddvOsnova;
				vsota_ddv00 += ddvZnesek;
			}

			// Znesek rabata: razlika med originalno in znižano ceno, pomnožena s količino
			Double znesekRabata = Double.parseDouble(et_kolicina_org.getText()
					.toString())
					* (Double.parseDouble(arti_cena_org.getText().toString()
							.replace("€", "").replace("Cena:", "").trim()) - Double
							.parseDouble(et_cenaZrabatom.getText().toString().replace("€", "").replace("Cena:",
									"").trim()));

			// Podatki postavke za pošiljanje naročila
			ArrayList<String> novArtikelNarocila = new ArrayList<String>();
			// The fixed nine-field order, this time with the note from et_opomba and the percent
			// from et_rabat.
			novArtikelNarocila.add(arti_nazi_org.getText().toString());
			novArtikelNarocila.add(et_kolicina_org.getText().toString());

			novArtikelNarocila.add(String.valueOf(arti_cena_org.getText()
					.toString().replace("€", "").replace("Cena:", "").trim()
					.replace(",", ".")));
			novArtikelNarocila.add(arti_zalo_org.getText().toString()
					.replace("Davčna stopnja:", "").trim());
			novArtikelNarocila.add(arti_sifr_org.getText().toString()
					.replace("Šifra:", "").trim());
			novArtikelNarocila.add(et_opomba_org.getText().toString());

			novArtikelNarocila.add(znesekRabata + "");

			// Rabat v %
			novArtikelNarocila.add(et_rabat.getText().toString() + "");

			// Cena z rabatom
			novArtikelNarocila.add(String.valueOf(et_cenaZrabatom.getText()
					.toString().replace("€", "").replace("Cena:", "").trim()));

			artikliNarocila.add(novArtikelNarocila);

			// The totals grow by the unrounded values, while the hidden fields written next hold
			// them rounded to two decimals with a dot.
			vsota_rabz += znesekRabata;
			vsota_ddv += ddvZnesek;
			vsota_ddvOsnova += ddvOsnova;

			((TextView) child.findViewById(R.id.textView5)).setText(String.format("%.2f", znesek).replace(",", "."));
			((TextView) child.findViewById(R.id.textView6)).setText(String.format("%.2f", znesekRabata).replace(",", "."));
			((TextView) child.findViewById(R.id.textView7)).setText(String.format("%.2f", ddvZnesek).replace(",", "."));
			((TextView) child.findViewById(R.id.textView8)).setText(String.format("%.2f", ddvOsnova).replace(",", "."));

			// The counter rises, then the panel is cleared so the same article cannot be added
			// twice. The quantity returns to "1" unless cb_ohraniKolicino is checked.
			st++;
			et_artikel.setText("");
			arti_nazi_org.setText("");
			arti_cena_org.setText("");
			arti_zalo_org.setText("");
			arti_sifr_org.setText("");
			et_opomba_org.setText("");

			if (!cb_ohraniKolicino.isChecked()) {
				et_kolicina_org.setText("1");
			}

			// The four total labels are refreshed with two decimals.
			final TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);
			tv_skupaj.setText(Html.fromHtml("Znesek naročila" + "<br />"
					+ String.format("%.2f", vsota) + " €"));

			final TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
			tv_rabatSkupaj.setText(Html.fromHtml("Rabat" + "<br />"
					+ String.format("%.2f", vsota_rabz) + " €"));

			final TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
			tv_ddvSkupaj.setText(Html.fromHtml("DDV" + "<br />"
					+ String.format("%.2f", vsota_ddv) + " €"));

			final TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);
			tv_ddvOsnova.setText(Html.fromHtml("Osnova DDV" + "<br />"
					+ String.format("%.2f", vsota_ddvOsnova) + " €"));

			// Nastavi id vrstice in dodaj akcijo za brisanje
			final TextView view = (TextView) child.findViewById(R.id.tv_id);
			// The new counter value becomes the row id, and idx keeps it for the delete handler.
			child.setId(st);
			final int idx = st;

			Button btn_brisi = (Button) child.findViewById(R.id.btn_brisi);
			// Deletes this line, after a confirmation when cb_vprasaj is checked. Its hidden
			// amounts were written with dots, so they parse without replacing commas. The row's
			// rate selects the per-rate totals to reduce, and the empty-list hint comes back when
			// no line remains.
			btn_brisi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					if (cb_vprasaj.isChecked()) {
						new AlertDialog.Builder(Narocila.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("Brisanje postavke")
								.setMessage(
										"Ali ste prepričani da želite izbrisati postavko?")
								.setPositiveButton(
										"Da",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												// Odstrani primerno vrstico
												View v = artikli_narocila
														.findViewById(idx);

												final TextView tren_vsota = (TextView) v
														.findViewById(R.id.textView5);
												final TextView tren_vsota_rabz = (TextView) v
														.findViewById(R.id.textView6);
												final TextView tren_vsota_ddv = (TextView) v
														.findViewById(R.id.textView7);
												final TextView tren_vsota_ddvOsnova = (TextView) v
														.findViewById(R.id.textView8);
												final TextView tren_originalnaCena = (TextView) v
														.findViewById(R.id.textView10);

												// Odšteje zneske postavke od vsot
												vsota_rabz -= Double
														.parseDouble(tren_vsota_rabz
																.getText()
																.toString());
												vsota -= (Double
														.parseDouble(tren_vsota
																.getText()
																.toString()));
												vsota_ddv -= (Double
														.parseDouble(tren_vsota_ddv
																.getText()
																.toString()));
												vsota_ddvOsnova -= (Double
														.parseDouble(tren_vsota_ddvOsnova
																.getText()
																.toString()));

												final TextView tren_arti_zalo = (TextView) v
														.findViewById(R.id.arti_zalo);
												Double ddvStopnja = Double
														.parseDouble(tren_arti_zalo
																.getText()
																.toString()
																.replace(
																		"Davčna stopnja:",
																		"")
																.trim()
																.toString());
												if (ddvStopnja == 22.0) {
													vsota_ddv22_osnova -= (Double
															.parseDouble(tren_vsota_ddvOsnova
																	.getText()
																	.toString()));
													vsota_ddv22 -= (Double
															.parseDouble(tren_vsota_ddv
																	.getText()
																	.toString()));
												}
												if (ddvStopnja == 9.5) {
													vsota_ddv95_osnova -= (Double
															.parseDouble(tren_vsota_ddvOsnova
																	.getText()
																	.toString()));
													vsota_ddv95 -= (Double
															.parseDouble(tren_vsota_ddv
																	.getText()
																	.toString()));
												}
												if (ddvStopnja == 0.0) {
													vsota_ddv00_osnova -= (Double
															.parseDouble(tren_vsota_ddvOsnova
																	.getText()
																	.toString()));
													vsota_ddv00 -= (Double
															.parseDouble(tren_vsota_ddv
																	.getText()
																	.toString()));
												}

												// Removes the first entry equal to the captured line
												// list, as in dodajArtikle.
												artikliNarocila
														.remove(novArtikelNarocila);

												artikli_narocila
														.removeView(v);

												TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);
												tv_skupaj
														.setText(Html.fromHtml("Znesek naročila" + "<br />"
																+ String.format(
																		"%.2f",
																		vsota)
																+ " €"));

												TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
												tv_rabatSkupaj
														.setText(Html
																.fromHtml("Rabat"
																		+ "<br />"
																		+ String.format(
																				"%.2f",
																				vsota_rabz)
																		+ " €"));

												TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
												tv_ddvSkupaj
														.setText(Html
																.fromHtml("DDV"
																		+ "<br />"
																		+ String.format(
																				"%.2f",
																				vsota_ddv)
																		+ " €"));

												TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);
												tv_ddvOsnova
														.setText(Html
																.fromHtml("Osnova DDV"
																		+ "<br />"
																		+ String.format(
																				"%.2f",
																				vsota_ddvOsnova)
																		+ " €"));

												artikli_narocila.invalidate();
												tv_skupaj.invalidate();

												final TextView tv_prazenSeznam = (TextView) findViewById(R.id.tv_prazenSeznam);
												if (artikliNarocila.size() == 0) {
													try {
														tv_prazenSeznam
																.setVisibility(View.VISIBLE);
													} catch (Exception eep) {

													}
												}

											}
										}).setNegativeButton("Ne", null).show();
					} else {
						// Odstrani primerno vrstico
						View v = artikli_narocila.findViewById(idx);

						final TextView tren_vsota = (TextView) v
								.findViewById(R.id.textView5);
						final TextView tren_vsota_rabz = (TextView) v
								.findViewById(R.id.textView6);
						final TextView tren_vsota_ddv = (TextView) v
								.findViewById(R.id.textView7);
						final TextView tren_vsota_ddvOsnova = (TextView) v
								.findViewById(R.id.textView8);
						final TextView tren_originalnaCena = (TextView) v
								.findViewById(R.id.textView10);

						// Odšteje zneske postavke od vsot
						vsota_rabz -= Double.parseDouble(tren_vsota_rabz
								.getText().toString());
						vsota -= (Double.parseDouble(tren_vsota.getText()
								.toString()));
						vsota_ddv -= (Double.parseDouble(tren_vsota_ddv
								.getText().toString()));
						vsota_ddvOsnova -= (Double
								.parseDouble(tren_vsota_ddvOsnova.getText()
										.toString()));

						final TextView tren_arti_zalo = (TextView) v
								.findViewById(R.id.arti_zalo);
						Double ddvStopnja = Double.parseDouble(tren_arti_zalo
								.getText().toString()
								.replace("Davčna stopnja:", "").trim()
								.toString());
						if (ddvStopnja == 22.0) {
							vsota_ddv22_osnova -= (Double
									.parseDouble(tren_vsota_ddvOsnova
											.getText().toString().replace(",", ".")));
							vsota_ddv22 -= (Double.parseDouble(tren_vsota_ddv
									.getText().toString().replace(",", ".")));
						}
						if (ddvStopnja == 9.5) {
							vsota_ddv95_osnova -= (Double
									.parseDouble(tren_vsota_ddvOsnova
											.getText().toString().replace(",", ".")));
							vsota_ddv95 -= (Double.parseDouble(tren_vsota_ddv
									.getText().toString().replace(",", ".")));
						}
						if (ddvStopnja == 0.0) {
							vsota_ddv00_osnova -= (Double
									.parseDouble(tren_vsota_ddvOsnova
											.getText().toString().replace(",", ".")));
							vsota_ddv00 -= (Double.parseDouble(tren_vsota_ddv
									.getText().toString().replace(",", ".")));
						}

						artikliNarocila.remove(novArtikelNarocila);

						artikli_narocila.removeView(v);

						TextView tv_skupaj = (TextView) findViewById(R.id.tv_skupaj);
						tv_skupaj.setText(Html.fromHtml("Znesek naročila" + "<br />"
								+ String.format("%.2f", vsota) + " €"));

						TextView tv_rabatSkupaj = (TextView) findViewById(R.id.tv_rabatSkupaj);
						tv_rabatSkupaj.setText(Html.fromHtml("Rabat" + "<br />"
								+ String.format("%.2f", vsota_rabz) + " €"));

						TextView tv_ddvSkupaj = (TextView) findViewById(R.id.tv_ddvSkupaj);
						tv_ddvSkupaj.setText(Html.fromHtml("DDV" + "<br />"
								+ String.format("%.2f", vsota_ddv) + " €"));

						TextView tv_ddvOsnova = (TextView) findViewById(R.id.tv_ddvOsnova);
						tv_ddvOsnova.setText(Html.fromHtml("Osnova DDV"
								+ "<br />" + String.format("%.2f", vsota_ddvOsnova)
								+ " €"));

						artikli_narocila.invalidate();
						tv_skupaj.invalidate();

						final TextView tv_prazenSeznam = (TextView) findViewById(R.id.tv_prazenSeznam);
						if (artikliNarocila.size() == 0) {
							tv_prazenSeznam.setVisibility(View.VISIBLE);
						}

					}

					// Table quantities and discounts are reset after every delete press, whichever
					// way the dialog is answered.
					try {
						LinearLayout lin_tabela = (LinearLayout) findViewById(R.id.lin_tabela);
						for (int i = 0; i < lin_tabela.getChildCount(); i++) {

							View child2 = lin_tabela.getChildAt(i);
							final EditText et_stevilo = (EditText) child2
									.findViewById(R.id.et_stevilo);
							final EditText et_rabat = (EditText) child2
									.findViewById(R.id.et_rabat);

							et_stevilo.setText("0");
							et_rabat.setText("0");
						}

					} catch (Exception e) {

					}
				}
			});
		} else {
			// Shown when no article has been chosen in the panel.
			Toast.makeText(
					Narocila.this,
					"Najprej izberite izdelek, nato izberite dodaj.",
					Toast.LENGTH_SHORT).show();
		}

	}

	// Funkcija za nalaganje kategorij
	@SuppressWarnings("unchecked")
	private void loadKategorije() {
		// Requests every category and splits it by parent id ("id"). A parent of "0" marks a
		// top-level category for the spinner, and its row_id goes into kategorijeNadID at the same
		// position. A parent of "1" gets an initial tab, and a final "Vsi artikli" tab is always
		// appended. The raw response is kept in resultKategorije for the spinner listener.
		new Asyncer() {

			@Override
			public void onPostExecute(String result) {
				if (!result.contains("error.")) {

					// Saved before parsing so the spinner listener can rebuild tabs from it later.
					resultKategorije = result;
					ArrayList<ArrayList<String>> kat = new Parser()
							.returnContentNoFilterJSON(result);

					kategorije = new ArrayList<String>();
					kategorije.clear();
					kategorijeNad = new ArrayList<String>();
					kategorijeNad.clear();
					kategorijeNadID = new ArrayList<String>();
					kategorijeNadID.clear();
					kategorijePod = new ArrayList<String>();
					kategorijePod.clear();

					ArrayList<String> cp_tmp_fields = new Parser()
							.returnFieldsJSON(result);
					for (int i = 0; i < kat.size(); i++) {

						String naziv = kat.get(i).get(
								cp_tmp_fields.indexOf("nazi"));
						String id = kat.get(i).get(
								cp_tmp_fields.indexOf("row_id"));
						String nadId = kat.get(i).get(
								cp_tmp_fields.indexOf("id"));

						// Nadkategorije imajo nadrejeni id "0"
						if (nadId.equalsIgnoreCase("0")) {
							kategorijeNad.add(naziv);
							kategorijeNadID.add(id);
						}

						if (!nadId.equalsIgnoreCase("0")) {
							kategorijePod.add(naziv);
						}

						// Categories under parent "1" get the first set of tabs, before any
						// spinner selection rebuilds them.
						if (nadId.equalsIgnoreCase("1")) {

							tabHost.addTab(tabHost
									.newTabSpec(naziv)
									.setIndicator(naziv)
									.setContent(
											new TabHost.TabContentFactory() {
												@Override
												public View createTabContent(
														String tag) {
													tren_Kategorija = tag
															.toString();
													return new TextView(
															Narocila.this);
												}
											}));

						}

					}

					// kategorije receives only this entry; the tab itself is added next.
					kategorije.add("Vsi artikli");
					tabHost.addTab(tabHost
							.newTabSpec("Vsi artikli")
							.setIndicator("Vsi artikli")
							.setContent(
									new TabHost.TabContentFactory() {
										@Override
										public View createTabContent(String tag) {
											tren_Kategorija = tag.toString();
											return new TextView(
													Narocila.this);
										}
									}));

					// Pripravi content za kategorije
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							Narocila.this,
							android.R.layout.simple_spinner_item,
							kategorijeNad);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					final Spinner sp_kategorije = (Spinner) findViewById(R.id.sp_kategorije);
					sp_kategorije.setAdapter(adapter);

					final TableRow tr_status = (TableRow) findViewById(R.id.tr_status);
					final TextView tv_status = (TextView) findViewById(R.id.tv_status);
					LinearLayout vsebina = (LinearLayout) findViewById(R.id.vsebina);
					// Reports progress while the article request may still be running.
					tv_status.setText("Nalaganje kategorij uspešno, poteka prenos artiklov...");
					tv_status.invalidate();

				} else {
					// prikaz napake
					Toast.makeText(
							Narocila.this,
							getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1"
				+ "&licenceID="
				+ app_preferences.getString("licence", "") + "&UserName="
				+ Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db"
				+ "&table=kategorije&min=0&max=" + Integer.MAX_VALUE);
	}

	// Funkcija za nalaganje partnerjev
	@SuppressWarnings("unchecked")
	private void loadPartner() {
		// Requests every partner and builds "[code] name" entries from part_sifr and part_nazi_1
		// for the customer autocomplete. The brackets are what submission later uses to extract
		// the partner id.
		new Asyncer() {

			@Override
			public void onPostExecute(String result) {
				if (!result.contains("error.")) {

					ArrayList<ArrayList<String>> kat = new Parser()
							.returnContentNoFilterJSON(result);
					partnerji = new ArrayList<String>();

					ArrayList<String> cp_tmp_fields = new Parser()
							.returnFieldsJSON(result);
					for (int i = 0; i < kat.size(); i++) {

						partnerji.add("["
								+ (String) kat.get(i).get(
										cp_tmp_fields.indexOf("part_sifr"))
								+ "] "
								+ (String) kat.get(i).get(
										cp_tmp_fields.indexOf("part_nazi_1")));

					}

					// Pripravi content za partnerje
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							Narocila.this,
							android.R.layout.simple_selectable_list_item,
							partnerji);
					AutoCompleteTextView et_narocnik = (AutoCompleteTextView) findViewById(R.id.et_narocnik);

					adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
					et_narocnik.setAdapter(adapter);

				} else {
					// prikaz napake
					Toast.makeText(
							Narocila.this,
							getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute(getResources().getString(R.string.URLgetData) + "?f=1"
				+ "&licenceID="
				+ app_preferences.getString("licence", "") + "&UserName="
				+ Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + "&db_name=db"
				+ "&table=partner&min=0&max=" + Integer.MAX_VALUE);
	}

	/**
	 * The three ActionBar tab callbacks are empty; category tab changes are handled by the TabHost
	 * listener in naloziArtikle.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

	}

	/**
	 * Opens a dialog for creating a new business partner. A new partner code is requested when it
	 * opens (f=9). A lookup by tax number or name can fill the fields from the reply. The add
	 * button sends the partner (f=10) and its bank data (f=12) as two separate requests, each
	 * treating the reply "1" as success.
	 */
	private void dodajPartnerja() {

		// Credentials are read again from the private preference file before any request in this
		// dialog.
		app_preferences = getSharedPreferences(PREFS_NAME, 0);
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.add_partner);
		dialog.setTitle(getResources().getString(R.string.addPartner));

		final Button btn_pocistiPolja = (Button) dialog
				.findViewById(R.id.btn_pocistiPolja);
		// Clears every field. The tax-number field returns to "SI" with the cursor placed after
		// the two-letter prefix.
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

				EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka = (EditText) dialog
						.findViewById(R.id.et_banka);
				EditText et_bic = (EditText) dialog.findViewById(R.id.et_bic);
				EditText et_sifraDrzave = (EditText) dialog
						.findViewById(R.id.et_sifraDrzave);

				EditText et_datumOdprtja = (EditText) dialog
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
				et_datumOdprtja.setText("");

				et_davcnaPP.setSelection(2);
				cb_zavezanecPP.setChecked(false);
				cb_eracun.setChecked(false);
				cb_status.setChecked(false);

				et_davcnaPP.requestFocus();

			}
		});

		final Button btn_iskanjePartnerja = (Button) dialog
				.findViewById(R.id.btn_iskanjePartnerja);
		btn_iskanjePartnerja.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				EditText et_sifraPP = (EditText) dialog
						.findViewById(R.id.et_sifraPP);
				final EditText et_naziPP = (EditText) dialog
						.findViewById(R.id.et_naziPP);
				EditText et_nazi2PP = (EditText) dialog
						.findViewById(R.id.et_nazi2PP);
				EditText et_naslovPP = (EditText) dialog
						.findViewById(R.id.et_naslovPP);
				EditText et_postnaStPP = (EditText) dialog
						.findViewById(R.id.et_postnaStPP);
				EditText et_postaPP = (EditText) dialog
						.findViewById(R.id.et_postaPP);
				final EditText et_davcnaPP = (EditText) dialog
						.findViewById(R.id.et_davcnaPP);
				final CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);

				EditText et_iban = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka = (EditText) dialog
						.findViewById(R.id.et_banka);
				EditText et_datumOdprtja = (EditText) dialog
						.findViewById(R.id.et_datumOdprtja);
				final CheckBox cb_eracun = (CheckBox) dialog
						.findViewById(R.id.cb_eracun);
				final CheckBox cb_status = (CheckBox) dialog
						.findViewById(R.id.cb_status);

				String davcna = et_davcnaPP.getText().toString();
				String naziv = et_naziPP.getText().toString();

				// Išče po davčni številki, sicer po nazivu
				String iskalniNiz = davcna;
				if (davcna.equalsIgnoreCase("SI") || davcna.equalsIgnoreCase("")) {
					iskalniNiz = naziv;
				}

				// The progress dialog is dismissed at the end of the reply handler, or straight
				// away when there is nothing to search for.
				final ProgressDialog pd = ProgressDialog.show(Narocila.this, "",
						"Pridobivanje podatkov, prosimo počakajte...", true);
				pd.show();

				if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {
					new Asyncer() {
						@Override
						public void onPostExecute(String result) {

							JSONObject jObject;
							try {
								// IsciResult.anyType is a single object for one hit and an array
								// for several. getJSONObject fails on an array, which sends
								// control to the several-hits branch below.
								jObject = new JSONObject(result);
								JSONObject jObject2 = jObject
										.getJSONObject("IsciResult");

								try {
									// En sam zadetek
									JSONObject jObject3 = jObject2
											.getJSONObject("anyType");
									JSONObject jObject4 = jObject3
											.getJSONObject("enc_value");

									// A value containing "false" clears the VAT-payer box; any
									// other value ticks it.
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

									// Naslov je oblike "ulica, poštna številka kraj"
									et_postnaStPP.setText(Html.fromHtml(jObject4
											.getString("xmlNaslov")
											.split(",")[1].split(" ")[1]
											.toString().trim()));

									// The town is built from words 1 to 4 of the trimmed part
									// after the comma. For example "1000 New Town" gives "New
									// Town". The loop stops at the first missing word.
									String kraj = "";
									for (int i = 1; i < 5; i++) {
										try {
											kraj = kraj
													+ " "
													+ jObject4.getString(
															"xmlNaslov")
															.split(",")[1]
															.trim().split(" ")[i];
										} catch (Exception EE) {
											break;
										}
									}
									et_postaPP.setText(kraj.trim());

									et_naslovPP.setText(Html.fromHtml(jObject4
											.getString("xmlNaslov").split(",")[0]
											.toString().trim()));
									et_davcnaPP.setText(Html.fromHtml(jObject4
											.getString("xmlDavcnaStevilka")
											.toString().trim()));

									try {

										// Bank data comes from the first account entry. If it is
										// missing, the JSONException clears the e-invoice and
										// status boxes and leaves the bank fields as they were.
										JSONObject IBAN = jObject4
												.getJSONObject(
														"xmlTransakcijskiRacuni")
												.getJSONObject("anyType")
												.getJSONObject("enc_value");
										// The IBAN field is a fixed prefix followed by the account
										// number with its dashes removed.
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

										// Datum odprtja iz "LLLL-MM-DDT..." v "DD.MM.LLLL"
										et_datumOdprtja
												.setText(Html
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

										// Both boxes are ticked only when bank data was found.
										cb_eracun.setChecked(true);
										cb_status.setChecked(true);

									} catch (JSONException eee) {
										cb_eracun.setChecked(false);
										cb_status.setChecked(false);
									}

								} catch (Exception EEE) {
									// Več zadetkov
									final JSONArray jArr = jObject2.getJSONArray("anyType");
									int sit_izbir = (jArr.length());
									final CharSequence[] items = new String[sit_izbir];
									for (int i = 0; i < jArr.length(); i++) {
										items[i] = (String) jArr.getJSONObject(
												i).getJSONObject("enc_value")
												.getString("xmlNaziv");
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(
											Narocila.this);
									builder.setTitle(getResources().getString(R.string.izbiraPodjetja));
									builder.setCancelable(true);
									builder.setSingleChoiceItems(items, -1,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													try {

														if (Html.fromHtml(
																jArr.getJSONObject(
																		which)
																		.getJSONObject(
																				"enc_value")
																		.getString(
																				"xmlZavezanecZaDDV"))
																.toString()
																.contains(
																		"false")) {
															cb_zavezanecPP
																	.setChecked(false);
														} else {
															cb_zavezanecPP
																	.setChecked(true);
														}

														et_naziPP
																.setText(jArr
																		.getJSONObject(
																				which)
																		.getJSONObject(
																				"enc_value")
																		.getString(
																				"xmlNaziv")
																		.toString()
																		.trim());

														et_postnaStPP.setText(Html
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
														for (int i = 1; i < 5; i++) {
															try {
																kraj = kraj
																		+ " "
																		+ jArr.getJSONObject(
																						which)
																				.getJSONObject(
																						"enc_value")
																				.getString(
																						"xmlNaslov")
																				.split(",")[1]
																				.trim()
																				.split(" ")[i];
															} catch (Exception EE) {
																break;
															}
														}
														et_postaPP.setText(kraj
																.toString().trim());

														et_naslovPP.setText(Html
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

															et_datumOdprtja
																	.setText(Html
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

														} catch (JSONException eee) {
															cb_eracun
																	.setChecked(false);
															cb_status
																	.setChecked(false);
														}

														Toast.makeText(
																Narocila.this,
																"Podatki so pridobljeni.",
																Toast.LENGTH_SHORT)
																.show();

													} catch (Exception ee) {
														Toast.makeText(
																Narocila.this,
																"Napaka: "
																		+ ee.toString(),
																Toast.LENGTH_SHORT)
																.show();
													}
												}

											});
									builder.show();
								}
							} catch (Exception e) {
								// Any reply that does not fit the expected shape ends with a toast
								// suggesting a search by tax number.
								Toast.makeText(Narocila.this,
										"Podatki niso na voljo! Poskusite z vnosom davčne številke!",
										Toast.LENGTH_SHORT).show();
							}

							// After the lookup the keyboard is toggled, and a partner code is
							// requested for the tax number now in the field (f=17). Its reply
							// replaces the code fetched when the dialog opened.
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(
										InputMethodManager.SHOW_IMPLICIT, 0);

								new Asyncer() {
									@Override
									public void onPostExecute(String result) {
										EditText et_sifraPP = (EditText) dialog
												.findViewById(R.id.et_sifraPP);
										et_sifraPP.setText(result);
									}
								}.execute(getResources().getString(
										R.string.URLbinkaso)
										+ "?f=17"
										+ "&licenceID="
										+ app_preferences.getString("licence",
												"") + "&pe=" + pe_
										+ "&UserName=" + Uri.encode(Str_user)
										+ "&Password=" + Uri.encode(Str_pass)
										+ "&part_idddv="
										+ et_davcnaPP.getText().toString());

							} catch (Exception eee) {
								Toast.makeText(
										Narocila.this,
										"Podatki niso na voljo! Poskusite z vnosom davčne številke!",
										Toast.LENGTH_SHORT).show();
							}

							// The progress dialog is closed here, after whichever branch ran.
							pd.dismiss();
						}
					}.execute(getResources().getString(
							R.string.URLPodatkiZaPartnerje2)
							+ Uri.encode(iskalniNiz));
				} else {
					pd.dismiss();
					Toast.makeText(Narocila.this,
							"Najprej vpišite davčno številko ali naziv!",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		Button dialogButton = (Button) dialog
				.findViewById(R.id.btn_dodajPartnerja);
		// Sends the new partner. Name and address values are encoded with spaces and double quotes
		// left raw; then spaces become %20 and quotes and apostrophes are removed. For example
		// Shop "A" d.o.o. becomes Shop%20A%20d.o.o.
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et_sifraPP = (EditText) dialog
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
				CheckBox cb_zavezanecPP = (CheckBox) dialog
						.findViewById(R.id.cb_zavezanecPP);

				EditText et_iban_n = (EditText) dialog.findViewById(R.id.et_iban);
				EditText et_banka_n = (EditText) dialog
						.findViewById(R.id.et_banka);
				EditText et_datumOdprtja_n = (EditText) dialog
						.findViewById(R.id.et_datumOdprtja);
				EditText et_bic_n = (EditText) dialog.findViewById(R.id.et_bic);
				EditText et_sifraDrzave_n = (EditText) dialog
						.findViewById(R.id.et_sifraDrzave);

				String sifraPP = et_sifraPP.getText().toString();
				String naziPP = et_naziPP.getText().toString();
				String nazi2PP = et_nazi2PP.getText().toString();
				String naslovPP = et_naslovPP.getText().toString();
				String postnaStPP = et_postnaStPP.getText().toString();
				String postaPP = et_postaPP.getText().toString();
				String davcnaPP = et_davcnaPP.getText().toString();
				String iban = et_iban_n.getText().toString();
				String banka = et_banka_n.getText().toString();
				String datumOdprtja = et_datumOdprtja_n.getText().toString();
				String bic = et_bic_n.getText().toString();

				// The VAT-payer flag is sent as "da" or "ne".
				String zavezanecPP = "ne";
				if(cb_zavezanecPP.isChecked()){
					zavezanecPP = "da";
				}

				final String zavezanecPP_ = zavezanecPP;

				String url_insert = "&part_sifr=" + sifraPP
						+ "&part_nazi_1=" + Uri.encode(naziPP, " \"") + "&part_nazi_2="
						+ Uri.encode(nazi2PP, " \"") + "&part_nasl=" + Uri.encode(naslovPP, " \"") + "&part_ptts="
						+ Uri.encode(postnaStPP, " \"") + "&part_ptti=" + Uri.encode(postaPP, " \"")
						+ "&part_idddv=" + davcnaPP + "&part_ddvz="
						+ zavezanecPP;

				// Uri.encode leaves apostrophes unescaped, so removing them here keeps them out of
				// the request.
				url_insert=url_insert.replace(" ", "%20");
				url_insert=url_insert.replace("\"", "");
				url_insert=url_insert.replace("'", "");

				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
						// The code field is set back to the code that was sent, even if a lookup
						// changed it while the request was running.
						et_sifraPP.setText(sifraPP);
						// Only the reply "1", compared without regard to case, counts as success.
						// The new partner is then written into the customer field as "[code]
						// name", the form submission extracts the id from.
						if(result.equalsIgnoreCase("1")){

							Toast.makeText(Narocila.this, "Poslovni partner je dodan!", Toast.LENGTH_SHORT).show();
							dialog.dismiss();

							String partner = "";
							partner=partner+naziPP;
							partner=partner+"<br />"+nazi2PP;
							partner=partner+"<br />"+naslovPP;
							partner=partner+"<br />"+postnaStPP;
							partner=partner+" "+postaPP;
							partner=partner+"<br />"+getResources().getString(R.string.idddvDolgi)+ " "+davcnaPP;
							partner=partner+"<br />"+getResources().getString(R.string.itemID)+ " "+sifraPP;
							partner=partner+"<br />"+getResources().getString(R.string.taxObligation2)+ " "+zavezanecPP_;

							final AutoCompleteTextView et_narocnik = (AutoCompleteTextView) findViewById(R.id.et_narocnik);

							et_narocnik.setText(Html.fromHtml("["+sifraPP + "] " + naziPP).toString());

						} else {
							Toast.makeText(Narocila.this, "NAPAKA: poslovni partner NI dodan!", Toast.LENGTH_SHORT).show();
						}

					}
				}.execute(getResources().getString(R.string.URLbinkaso) + "?f=10"
						+ "&licenceID="	+ app_preferences.getString("licence", "") + "&pe=" + pe_
						+ "&UserName=" + Uri.encode(Str_user)
						+ "&Password=" + Uri.encode(Str_pass)
						+ url_insert);

				// The bank-data request is sent immediately after the partner request, without
				// waiting for its reply; both replies can close the dialog.
				CheckBox cb_eracun = (CheckBox) dialog.findViewById(R.id.cb_eracun);
				CheckBox cb_status = (CheckBox) dialog.findViewById(R.id.cb_status);

				// The e-invoice and status flags are sent as "da" or "ne".
				String eracun = "ne";
				if(cb_eracun.isChecked()){
					eracun = "da";
				}

				String status = "ne";
				if(cb_status.isChecked()){
					status = "da";
				}

				// Bančni podatki partnerja
				String url_insert2 = "&sifr="+sifraPP+"&naziv="+Uri.encode(banka, " ")+"&iban="+iban+"&bic="+bic+"&drzava="+et_sifraDrzave_n.getText().toString()+"&od="+ datumOdprtja + "&do=NULL&eracun="+eracun+"&part_idddv="+davcnaPP+"&status="+status;

				url_insert2=url_insert2.replace(" ", "%20");

				new Asyncer() {
					@Override
					public void onPostExecute(String result) {
						EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
						et_sifraPP.setText(sifraPP);
						if(result.equalsIgnoreCase("1")){
							Toast.makeText(Narocila.this, "Bančni podatki partnerja so dodani!", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} else {
							Toast.makeText(Narocila.this, "NAPAKA: bančni podatki poslovnega partnerja NISO dodani!", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(getResources().getString(R.string.URLbinkaso) + "?f=12&licenceID=" + app_preferences.getString("licence", "") + "&pe=" + pe_ + "&UserName=" + Uri.encode(Str_user) + "&Password=" + Uri.encode(Str_pass) + url_insert2);

			}
		});

		// The dialog opens with the keyboard forced visible and the window resized around it, so
		// the fields stay reachable.
		dialog.show();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final EditText et_davcnaPP = (EditText) dialog
				.findViewById(R.id.et_davcnaPP);
		// Clicking the tax field restarts it as "SI" with the cursor after the prefix.
		et_davcnaPP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et_davcnaPP.setText("SI");
				et_davcnaPP.setSelection(2);
			}
		});

		et_davcnaPP.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Text containing "SI" is limited to 10 characters, anything else to 20. The limit is
			// set again on every change.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Slovenska davčna številka s predpono SI ima največ 10 znakov
				if (s.toString().contains("SI")) {
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							10) });
				} else {
					et_davcnaPP.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							20) });
				}
			}
		});

		// Pridobi novo šifro partnerja
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				EditText et_sifraPP = (EditText) dialog.findViewById(R.id.et_sifraPP);
				et_sifraPP.setText(result);
			}
		}.execute(getResources().getString(R.string.URLbinkaso) + "?f=9"
				+ "&licenceID=" + app_preferences.getString("licence", "")
				+ "&pe=" + pe_ + "&UserName=" + Uri.encode(Str_user) + "&Password="
				+ Uri.encode(Str_pass));

	}

	/**
	 * Leaving the screen writes a menu title and the flag narocilaback = "da" into the default
	 * shared preferences, not the app_preferences file. It then starts MainActivity and finishes
	 * this activity.
	 */
	@Override
	public void onBackPressed() {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor spe = app_preferences.edit();
		spe.putString("trenNazivMeni", "NOVO NAROČILO ");
		spe.putString("narocilaback", "da");
		spe.commit();
		Intent intent = new Intent(Narocila.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
