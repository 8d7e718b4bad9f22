package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.ActionBar.TabListener;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class POS_Narocilo extends Activity implements
        OnClickListener, SensorEventListener, TabListener {

    private SharedPreferences app_preferences;
    private String pe_;
    private ArrayList<Double> seznamPlacil = new ArrayList<Double>();
    private ArrayList<String> seznamNacinovPlacil = new ArrayList<String>();
    AlertDialog alertDialog = null;
    private boolean popustZeUpostevan = false;;

    private void dodajPartnerja() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.add_partner);
        dialog.setTitle(getResources().getString(R.string.addPartner));
        Button etBgClear = (Button) dialog
                .findViewById(R.id.btn_pocistiPolja);

        etBgClear.setOnClickListener(new OnClickListener() {

            @Override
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
        Button btniskanjePartnerja = (Button) dialog
                .findViewById(R.id.btn_iskanjePartnerja);
        btniskanjePartnerja.setOnClickListener(new OnClickListener() {

            @Override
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
                String davcna = et_davcnaPP.getText().toString();
                String naziv = et_naziPP.getText().toString();
                String iskalniNiz = "";
                // search by tax number when one is entered, otherwise by name
                if (davcna.equalsIgnoreCase("SI") || davcna.equalsIgnoreCase("")) {
                    iskalniNiz = naziv;
                } else {
                    iskalniNiz = davcna;
                }
                final ProgressDialog pd = ProgressDialog.show(
                        POS_Narocilo.this, "",
                        "Pridobivanje podatkov, prosimo počakajte...", true);
                pd.show();
                if (!iskalniNiz.equals("SI") && !iskalniNiz.equals("")) {
                    Asyncer jsonTask = new Asyncer() {
                        @SuppressWarnings({"rawtypes", "unchecked"})
                        public void onPostExecute(String result) {
                            try {

                                JSONObject jObject = new JSONObject(result);
                                JSONObject jObject2 = jObject
                                        .getJSONObject("IsciResult");
                                try {
                                    // a single match comes as an object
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
                                            jObject4
                                                    .getString("xmlNaslov")
                                                    .split(",")[1]
                                                    .split(" ")[1].toString()
                                                    .trim()));
                                    String kraj = "";
                                    for (int i = 1; i < 5; i++) {
                                        try {
                                            kraj += " "
                                                    + jObject4
                                                    .getString("xmlNaslov")
                                                    .split(",")[1].trim()
                                                    .split(" ")[i];
                                        } catch (Exception e) {

                                            break;
                                        }

                                    }
                                    et_postaPP.setText(kraj.trim());
                                    et_naslovPP.setText(Html
                                            .fromHtml(jObject4
                                                    .getString("xmlNaslov")
                                                    .split(",")[0].toString()
                                                    .trim()));
                                    et_davcnaPP.setText(Html.fromHtml(
                                            jObject4.getString("xmlDavcnaStevilka")
                                                    .toString().trim()));

                                } catch (Exception e2) {
                                    // several matches come as an array: let the user pick one
                                    final JSONArray jArr = jObject2.getJSONArray("anyType");
                                    CharSequence[] items = new String[jArr.length()];
                                    for (int i = 0; i < jArr.length(); i++) {
                                        JSONObject objPartner = jArr
                                                .getJSONObject(i);
                                        JSONObject jObject4 = objPartner
                                                .getJSONObject("enc_value");
                                        items[i] = jObject4.getString("xmlNaziv");
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            POS_Narocilo.this);
                                    builder.setTitle(getResources().getString(
                                            R.string.izbiraPodjetja));
                                    builder.setCancelable(true);
                                    builder.setSingleChoiceItems(items, -1,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int item) {
                                                    try {
                                                        JSONObject jObject4 = jArr
                                                                .getJSONObject(item)
                                                                .getJSONObject(
                                                                "enc_value");
                                                        if (Html.fromHtml(
                                                                jObject4.getString("xmlZavezanecZaDDV"))
                                                                .toString()
                                                                .contains("false")) {
                                                            cb_zavezanecPP
                                                                    .setChecked(false);
                                                        } else {
                                                            cb_zavezanecPP
                                                                    .setChecked(true);
                                                        }

                                                        et_naziPP
                                                                .setText(jArr
                                                                        .getJSONObject(
                                                                                item)
                                                                        .getJSONObject(
                                                                                "enc_value")
                                                                        .getString(
                                                                                "xmlNaziv")
                                                                        .toString()
                                                                        .trim());

                                                        et_postnaStPP
                                                                .setText(Html.fromHtml(
                                                                        jArr.getJSONObject(
                                                                                item)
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
                                                                kraj += " "
                                                                        + jArr.getJSONObject(
                                                                        item)
                                                                        .getJSONObject(
                                                                                "enc_value")
                                                                        .getString(
                                                                                "xmlNaslov")
                                                                        .split(
                                                                                ",")[1]
                                                                        .trim()
                                                                        .split(
                                                                                " ")[i];
                                                            } catch (Exception e) {

                                                                break;
                                                            }

                                                        }
                                                        et_postaPP
                                                                .setText(kraj
                                                                        .toString()
                                                                        .trim());
                                                        et_naslovPP
                                                                .setText(Html
                                                                        .fromHtml(jArr
                                                                                .getJSONObject(
                                                                                        item)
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
                                                                                        item)
                                                                                .getJSONObject(
                                                                                        "enc_value")
                                                                                .getString(
                                                                                        "xmlDavcnaStevilka")
                                                                                .toString()
                                                                                .trim()));

                                                        Toast.makeText(
                                                                POS_Narocilo.this,
                                                                "Podatki so pridobljeni.",
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                        alertDialog.dismiss();
                                                    } catch (Exception e) {
                                                        Toast.makeText(
                                                                POS_Narocilo.this,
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

                                InputMethodManager inputMgr = (InputMethodManager) POS_Narocilo.this
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMgr.toggleSoftInput(
                                        InputMethodManager.SHOW_IMPLICIT, 0);

                            } catch (Exception e) {
                                Toast.makeText(
                                                POS_Narocilo.this,
                                                "Podatki niso na voljo! Poskusite z vnosom davčne številke!",
                                                Toast.LENGTH_SHORT)
                                        .show();
                                System.out
                                        .println("JSON PARTNERJI: ERR: "
                                                + e.toString());
                            }

                            pd.dismiss();

                        }
                    };
                    jsonTask.execute(getResources().getString(R.string.URLPodatkiZaPartnerje2)
                            + Uri.encode(iskalniNiz));
                } else {
                    pd.dismiss();
                    Toast.makeText(POS_Narocilo.this,
                            "Najprej vpišite davčno številko ali naziv!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button dialogButton = (Button) dialog
                .findViewById(R.id.btn_dodajPartnerja);
        dialogButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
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
                final String zavezanecPP;
                if (cb_zavezanecPP.isChecked()) {
                    zavezanecPP = "da";
                } else {
                    zavezanecPP = "ne";
                }
                final String zavezanecPP_ = zavezanecPP;
                String url_insert = "&part_sifr=" + Uri.encode(sifraPP)
                        + "&part_nazi_1=" + Uri.encode(naziPP)
                        + "&part_nazi_2=" + Uri.encode(nazi2PP)
                        + "&part_nasl=" + Uri.encode(naslovPP)
                        + "&part_ptts=" + Uri.encode(postnaStPP)
                        + "&part_ptti=" + Uri.encode(postaPP)
                        + "&part_idddv=" + Uri.encode(davcnaPP)
                        + "&part_ddvz=" + Uri.encode(zavezanecPP);

                Asyncer jsonTask = new Asyncer() {
                    public void onPostExecute(String result) {
                        EditText et_sifraPP = (EditText) dialog
                                .findViewById(R.id.et_sifraPP);
                        et_sifraPP.setText(result);
                        if (result.equalsIgnoreCase("1")) {
                            Toast.makeText(POS_Narocilo.this,
                                    "Poslovni partner je dodan!",
                                    Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            String partner = "";
                            partner += naziPP;
                            partner += "<br />";
                            partner += nazi2PP;
                            partner += "<br />";
                            partner += naslovPP;
                            partner += "<br />";
                            partner += postnaStPP;
                            partner += " " + postaPP;
                            partner += "<br />"
                                    + getResources().getString(R.string.idddvDolgi)
                                    + " " + davcnaPP;
                            partner += "<br />"
                                    + getResources().getString(R.string.itemID)
                                    + " " + sifraPP;
                            partner += "<br />"
                                    + getResources().getString(
                                    R.string.taxObligation2)
                                    + " "
                                    + zavezanecPP_;
                            AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
                            poslovniPartnerSearch.setText(Html
                                    .fromHtml(partner).toString());

                        } else {
                            Toast.makeText(POS_Narocilo.this,
                                    "NAPAKA: poslovni partner NI dodan!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                jsonTask.execute(getResources().getString(R.string.URLbinkaso)
                        + "?f=10&licenceID="
                        + app_preferences.getString("licence", "") + "&pe="
                        + pe_ + "&UserName=" + Uri.encode(Str_user)
                        + "&Password=" + Uri.encode(Str_pass) + url_insert);
            }
        });
        dialog.show();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final EditText et_davcnaPP = (EditText) dialog
                .findViewById(R.id.et_davcnaPP);
        et_davcnaPP.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                et_davcnaPP.setText("SI");
                et_davcnaPP.setSelection(2);
            }
        });
        et_davcnaPP.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().contains("SI")) {
                    et_davcnaPP.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                } else {
                    et_davcnaPP.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // fetch the next free partner code
        Asyncer jsonTask = new Asyncer() {
            public void onPostExecute(String result) {
                EditText et_sifraPP = (EditText) dialog
                        .findViewById(R.id.et_sifraPP);
                et_sifraPP.setText(result);

            }
        };
        jsonTask.execute(getResources().getString(R.string.URLbinkaso)
                + "?f=9&licenceID="
                + app_preferences.getString("licence", "") + "&pe="
                + pe_ + "&UserName=" + Uri.encode(Str_user) + "&Password="
                + Uri.encode(Str_pass));
    }

    private String Str_user = "", Str_pass = "";
    ArrayList<String> placilnaSredstva = new ArrayList<String>();

    @SuppressLint("NewApi")
    private void payDialog() {
        CharSequence[] items = new String[placilnaSredstva.size()];
        for (int i = 0; i < placilnaSredstva.size(); i++) {
            items[i] = placilnaSredstva.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.placilnoSredstvo));
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    seznamNacinovPlacil.clear();
                    seznamPlacil.clear();
                    popustZeUpostevan = true;
                    dialogInterface.dismiss();
                }
                return true;
            }
        });
        builder.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        dialogPlacilnaSredstva(items, item);


                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
        if (items.length == 1) {
            dialogPlacilnaSredstva(items, 0);
        }
    }

}
