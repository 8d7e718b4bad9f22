package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class POS_Narocilo extends Activity implements View.OnClickListener,
		SensorEventListener, ActionBar.TabListener
{
	
	private SharedPreferences app_preferences;

	EditText et_popust, et_prejeto, et_skupaj;
	
	// Dobi placila, da je moznost delitve
	private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
	private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();

	private ArrayList<String> seznamKosaricaParam = new ArrayList<String>();
	private ArrayList<String> seznamKosaricaIzracun = new ArrayList<String>();

	private double skupaj = 0.0;
	private double vrednostPopusta = 0.0;
	private double vracilo = 0.0;

	private double sum_osnova95 = 0.0;
	private double sum_osnova22 = 0.0;
	private double sum_davek95 = 0.0;

	private double sum_davek22 = 0.0;

	private String pe_, Str_user = "", Str_pass = "";

	private void dialogPlacilnaSredstva(final CharSequence[] items, final int which)
	{

		try {

			alertDialog.dismiss();

			AlertDialog.Builder builderDelnoPlacilo = new AlertDialog.Builder(
					POS_Narocilo.this);
			builderDelnoPlacilo.setTitle(getResources().getString(
					R.string.VmesniZnesek));

			builderDelnoPlacilo.setCancelable(true);
			builderDelnoPlacilo.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						seznamNacinovPlacil.clear();
						seznamPlacil.clear();
						popustZeUpostevan = true;
						dialog.dismiss();
					}
					return true;
				}
			});

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View viewVmesni = inflater.inflate(R.layout.razdelitev_placila, null);
			builderDelnoPlacilo.setView(viewVmesni);
			alertDialog = builderDelnoPlacilo.create();
			alertDialog.show();

			final EditText et_skupajDialog = (EditText) alertDialog
					.findViewById(R.id.et_skupajDialog);

			final EditText et_delni = (EditText) alertDialog.findViewById(R.id.et_delni);
			et_delni.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					et_delni.setText("");
				}
			});

			final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);

			et_skupajDialog.setText(et_skupaj.getText().toString());

			double ostanekZaPlacilo = Double.valueOf(et_skupaj
					.getText()
					.toString()
					.replace(
							"\u20ac", "")
					.replace(",", ".").trim());

			for (int i = 0; i < seznamPlacil.size(); i++) ostanekZaPlacilo -= seznamPlacil
					.get(i);

			et_delni.setText(String.format("%.2f", ostanekZaPlacilo)
					+ " \u20ac");
			et_delni.setSelectAllOnFocus(true);

			final EditText et_vraciloGotovine = (EditText) alertDialog
					.findViewById(R.id.et_vraciloGotovine);

			final EditText et_prejetagotovina = (EditText) alertDialog
					.findViewById(R.id.et_prejetagotovina);

			et_prejetagotovina.setText(String.format("%.2f", ostanekZaPlacilo)
					+ " \u20ac");
			et_prejetagotovina.setSelectAllOnFocus(true);

			if (!items[which].toString()
					.equalsIgnoreCase("gotovina"))
			{
				et_vraciloGotovine.setVisibility(View.GONE);
				et_prejetagotovina.setVisibility(View.GONE);

				TextView tv_1 = (TextView) alertDialog
						.findViewById(R.id.TextView02);
				TextView tv_2 = (TextView) alertDialog
						.findViewById(R.id.TextView011);

				tv_1.setVisibility(View.GONE);
				tv_2.setVisibility(View.GONE);

			}

			final double ostZaPlacilo = ostanekZaPlacilo;
			et_prejetagotovina.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0)
				{
					et_prejetagotovina.setText("");
				}

			});

			try {
				double vracilo = Double.parseDouble(et_prejetagotovina
						.getText().toString().replace("\u20ac", "")
						.trim().replace(",", "."))
						- ostZaPlacilo;

				if (vracilo < 0)
					et_vraciloGotovine.setTextColor(Color.RED);
				else
					et_vraciloGotovine.setTextColor(Color
							.parseColor("#006600"));

				et_vraciloGotovine.setText(String.format("%.2f", vracilo)
						+ " \u20ac");
			} catch (Exception e) {

			}

			et_prejetagotovina.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					try {

						if (et_prejetagotovina
								.getText()
								.toString()
								.equalsIgnoreCase("")) {

						}

						double vracilo = Double.parseDouble(et_prejetagotovina
								.getText()
								.toString()
								.replace("\u20ac", "")
								.trim().replace(",", "."))
								- Double.parseDouble(et_delni
										.getText()
										.toString()
										.replace("\u20ac",
												"").trim().replace(",", "."));

						if (vracilo < 0)
							et_vraciloGotovine.setTextColor(Color.RED);
						else
							et_vraciloGotovine.setTextColor(Color
									.parseColor("#006600"));

						et_vraciloGotovine.setText(String.format("%.2f",
								vracilo) + " \u20ac");

					} catch (Exception e) {
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			et_delni.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					try {
						double skupaj = Double.valueOf(et_skupaj
								.getText().toString()
								.replace("\u20ac", "")
								.replace(",", ".").trim());

						double vnos = Double.parseDouble(et_delni
								.getText().toString()
								.replace("\u20ac", "").trim()
								.replace(",", "."));

						if (vnos > skupaj || vnos > ostZaPlacilo)
							et_delni
									.setText(String.format(
											"%.2f",
											Math.abs(ostZaPlacilo))
											+ " \u20ac");
						else {

							double vracilo = Double
									.parseDouble(et_prejetagotovina
											.getText()
											.toString()
											.replace(
													"\u20ac",
													"").trim()
											.replace(",", "."))
									- Double.parseDouble(et_delni
											.getText()
											.toString()
											.replace(
													"\u20ac",
													"").trim()
											.replace(",", "."));

							if (vracilo < 0)
								et_vraciloGotovine.setTextColor(Color.RED);
							else
								et_vraciloGotovine.setTextColor(Color
										.parseColor("#006600"));

							et_vraciloGotovine.setText(String.format(
									"%.2f", vracilo)
									+ " \u20ac");

						}

					} catch (Exception e) {

					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			et_delni.getText().toString();

			Button ok = (Button) alertDialog.findViewById(R.id.btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{

					double skupaj = Double.valueOf(et_skupaj
							.getText().toString()
							.replace("\u20ac", "")
							.replace(",", ".").trim());
					double vmesni;

					try {
						vmesni = Double.valueOf(et_delni
								.getText().toString()
								.replace("\u20ac", "")
								.replace(",", ".").trim());

					} catch (Exception e) {
						Toast.makeText(
								POS_Narocilo.this,
								(String) getResources().getString(
										R.string.preveriVmesniZnesek),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (vmesni == 0.0) {
						Toast.makeText(
								POS_Narocilo.this,
								getResources().getString(
										R.string.preveriVmesniZnesek),
								Toast.LENGTH_SHORT).show();
					} else if (!et_prejetagotovina
							.getText()
							.toString()
							.equalsIgnoreCase("")
							|| !items[which].toString()
									.equalsIgnoreCase(
											"gotovina")) {

						double skupaj_vmesni = vmesni;
						for (int i = 0; i < seznamPlacil
								.size(); i++) skupaj_vmesni += seznamPlacil
								.get(i);

						try {
							DecimalFormat df1 = new DecimalFormat(
									"#0,000000");
							skupaj_vmesni = Double.parseDouble(df1
									.format(skupaj_vmesni));
							skupaj = Double.parseDouble(df1
									.format(skupaj));
						} catch (Exception e) {

						}
						try {
							DecimalFormat df1 = new DecimalFormat(
									"#0.000000");
							skupaj_vmesni = Double.parseDouble(df1
									.format(skupaj_vmesni));
							skupaj = Double.parseDouble(df1
									.format(skupaj));
						} catch (Exception e) {

						}

						if (skupaj != skupaj_vmesni) {

							if (skupaj_vmesni > skupaj) {

								Toast.makeText(
										POS_Narocilo.this,
										(String) getResources()
												.getString(
														R.string.ostanekPrevelik),
										Toast.LENGTH_SHORT).show();

								double ost = skupaj
										- skupaj_vmesni;
								skupaj_vmesni += ost;

								et_delni
										.setText(String
												.format(
														"%.2f",
														Math
																.abs(ostZaPlacilo))
												+ " \u20ac");
								return;

							} else {
								seznamNacinovPlacil.add(items[which]
										.toString());
								seznamPlacil.add(vmesni);
								alertDialog.dismiss();
								payDialog();
								return;
							}
						} else {

							seznamNacinovPlacil.add(items[which]
									.toString());
							seznamPlacil.add(vmesni);
						}

						final Date date = new Date();
						final SimpleDateFormat dt_format = new SimpleDateFormat(
								"dd.MM.yyyy HH:mm:ss");

						String kupec = ((AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch))
								.getText().toString();

						kupec = kupec.replace("\n", "<br />");
						if (kupec.equalsIgnoreCase(""))
							kupec = getResources().getString(
									R.string.individualniKupec);

						EditText text = (EditText) findViewById(R.id.et_prejeto);

						final EditText et_skupaj = (EditText) findViewById(R.id.et_skupaj);

						String artikliParam = "";
						for (int i = 0; i < seznamKosaricaParam
								.size(); i++) {

							if (i == (seznamKosaricaParam.size() - 1))
								artikliParam += (String) seznamKosaricaParam
										.get(i);
							else artikliParam += (String) seznamKosaricaParam
									.get(i)
									+ "|";

							System.out.println("v kosarici = "
									+ (String) seznamKosaricaParam
											.get(i));

						}

						System.out.println("v kosarici = "
								+ artikliParam);

						String compDataString = app_preferences.getString(
								"selComp_fullData", "");

						compDataString = compDataString.replace("|", ";");
						String[] compData = compDataString.split(";");

						String id = compData[0].trim();
						final String podjetje = compData[1].trim();
						final String naslov = compData[2].trim();

						final String postnaStevilka = compData[3].trim();
						final String posta = compData[4].trim();

						final String idddv = compData[5].trim();
						final String maticnaSt = compData[6].trim();

						final String text5 = compData[7].trim();
						final String text6 = compData[8].trim();

						final DecimalFormat df = new DecimalFormat("0.000");

						String nacini_placil = "";
						for (int i = 0; i < seznamNacinovPlacil
								.size(); i++)
							nacini_placil += "<br />"
									+ seznamNacinovPlacil.get(i);

						String zneski_placil = "";
						for (int i = 0; i < seznamPlacil.size(); i++) zneski_placil += "<br />"
								+ String.format("%.2f",
										seznamPlacil.get(i))
								+ " \u20ac";

						final String kupec_ = kupec;
						final String nacini_placil_ = nacini_placil;
						final String zneski_placil_ = zneski_placil;
						final String artikliParam_ = artikliParam;

						pe_ = app_preferences.getString("pe",
								"00");

						new Asyncer() {

							@Override
							public void onPostExecute(String result)
							{

								if (!result.contains("error.")) {

									double sm_davk95 = 0.0;
									double sm_davk22 = 0.0;

									double osn_davk95 = 0.0;
									double osn_davk22 = 0.0;
									double osn_davk00 = 0.0;

									double celotniZnesek = 0.0;

									System.out
											.println("------------------------------------------");
									for (int i = 0; i < seznamKosaricaIzracun
											.size(); i++) {

										System.out.println("kosarica: "
												+ i
												+ " --> "
												+ (String) seznamKosaricaIzracun
														.get(i));

										String[] KosaricaArtikli = seznamKosaricaIzracun
												.get(i)
												.split(";");

										double kol = Double
												.parseDouble(KosaricaArtikli[1]);
										double zne = Double
												.parseDouble(KosaricaArtikli[3]);
										double stopnja = Double
												.parseDouble(KosaricaArtikli[4]);

										if (stopnja == 22) {
											osn_davk22 += zne / 1.22;
											sm_davk22 += zne
													- (zne / 1.22);
										}
										if (stopnja == 9.5) {
											osn_davk95 += zne / 1.095;
											sm_davk95 += zne
													- (zne / 1.095);
										}

										if (stopnja == 0.0)
											osn_davk00 += zne;

										celotniZnesek += zne;

									}

									System.out
											.println("------------------------------------------");

									sum_davek22 = sm_davk22;
									sum_davek95 = sm_davk95;

									sum_osnova22 = osn_davk22;
									sum_osnova95 = osn_davk95;

									double popustek = Double.parseDouble(et_popust
											.getText()
											.toString()
											.replace(",", ".").trim());
									double sum_vseSkupaj = (osn_davk95
											- ((popustek / 100.0) * osn_davk95)
											+ (osn_davk22 - ((popustek / 100.0) * osn_davk22)) + (osn_davk00 - ((popustek / 100.0) * osn_davk00)));

									celotniZnesek = Double.valueOf(et_skupaj
											.getText()
											.toString()
											.replace(",", ".")
											.replace(
													"\u20ac",
													"").trim());

									String nad = app_preferences.getString("pass_nazi_1", "");

									String url = getString(R.string.URLposRacun)+ "?"+
											"podjetje=" + podjetje + 
											"&licenceID=" + app_preferences.getString("licence", "") + 
											"&pe=" + app_preferences.getString("pe", "").substring(0, 2) + 
											"&naslov=" + naslov + 
											"&posta=" + postnaStevilka + " " +posta +
											"&davcna=" + idddv + 
											"&maticna=" + maticnaSt + 
											"&user=" + nad + 
											"&idRacun="+ result +
											"&kraj=" + postnaStevilka + " " +posta +
											"&datum="+ dt_format.format(date) + 
											"&kupec=" + kupec_ + 
											"&osnovaSkupaj="+ df.format(sum_vseSkupaj) + 
											"&skupaj=" + et_skupaj.getText().toString() + 
											"&popust=" + vrednostPopusta	+ "&"
															+ "popustProcent="+ et_popust.getText().toString() + 
															"&ddv095=" + df.format(sum_davek95 - (sum_davek95 * (popustek / 100.0))) + " \u20ac" + 
															"&ddv22=" + df.format(sum_davek22 - (sum_davek22 * (popustek / 100.0))) + " \u20ac" + 
															"&osn_ddv095="+ df.format(sum_osnova95 - (sum_osnova95 * (popustek / 100.0))) + " \u20ac" + 
															"&osn_ddv22=" + df.format(sum_osnova22 - (sum_osnova22 * (popustek / 100.0))) + " \u20ac" + 
															"&sredstva=" + nacini_placil_ + 
															"&znesek_sredstva=" + zneski_placil_ + 
															"&txt1=" + text5 + 
															"&txt2=" + text6 + 
															"&artikli=" + artikliParam_;

									printDialog(url, podjetje, app_preferences.getString("pe",
											"").substring(0, 2), naslov, postnaStevilka, posta,
											idddv, maticnaSt, Str_user, result, dt_format.format(date),
											kupec_,	et_skupaj.getText().toString(), df
													.format(sum_davek95
															- (sum_davek95 * (popustek / 100.0))),
											df.format(sum_davek22
													- (sum_davek22 * (popustek / 100.0))),
											df.format(sum_osnova95
													- (sum_osnova95 * (popustek / 100.0))),
											df.format(sum_osnova22
													- (sum_osnova22 * (popustek / 100.0))),
											nacini_placil_, zneski_placil_, text5, text6,
											artikliParam_, et_vraciloGotovine.getText().toString());

									alertDialog.dismiss();

								} else Toast.makeText(
										POS_Narocilo.this,
										(String) getResources().getString(
												R.string.niPovezave),
										Toast.LENGTH_LONG).show();

							}
						}.execute(getResources().getString(
								R.string.URLbinkaso)
								+ "?"
								+ "f="+ "5" 
								+ "&licenceID="+ app_preferences.getString("licence","") 
								+ "&UserName="+ Str_user
								+ "&Password="+ Str_pass 
								+ "&type="+ "RN" 
								+ "&pe="+ pe_ 
								+ "&bink_pe=" + pe_);

					} else Toast.makeText(
							POS_Narocilo.this,
							(String) getResources().getString(
									R.string.vnosZneskaGotovine),
							Toast.LENGTH_SHORT).show();

				}
			});

		} catch (Exception e) {
			Toast.makeText(POS_Narocilo.this, e.toString(), Toast.LENGTH_SHORT)
					.show();
		}

	}

	AlertDialog alertDialog = null;
	private boolean popustZeUpostevan = false;

	
}
