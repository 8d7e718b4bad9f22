package ralmeto.nan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class POS_Narocilo extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {
    private SharedPreferences app_preferences;
    private Dialog dialog;
    /**
     * s klikom na polje za izbiro datuma povemo, če ni trenutno nič aktivnega
     * (če je bil dialog odprt, se ga s klikom na polje za datum(EditText) ne
     * prikaže)
     */
    private boolean jeDialogIzbireDatumaAktiven = false;
    /**
     * Cene mpc se shranjujejo v tej spremenljivki.
     */
    private String izbranaCena_mpc  = "";
    /**
     * Cene pcen se shranjujejo v tej spremenljivki.
     */
    private String izbranaCena_pcena  = "";
    /**
     * Ali je tipkovnica prikazana.
     */
    private boolean keyboardVisible = true;
    /**
     * Polje za vnos popusta.
     */
    EditText et_popust;
    /**
     * Vsebina košarice.
     */
    private ArrayList<String> seznamKosarica = new ArrayList<String>();
    /**
     * Imena polj artiklov; indeks imena je indeks vrednosti v articleDataGlobal.
     */
    private ArrayList<String> articleFields = new ArrayList<String>();
    private ArrayList<ArrayList<String>> articleDataGlobal = new ArrayList<ArrayList<String>>();
    boolean jeZvok = true;
    /**
     * ko je true, je vklopljen pogled za gostince.
     */
    private boolean pogledZaGostince = true;
    /**
     * Prikazan le v pogledu za gostince.
     */
    private TabHost tabHost;
    /**
     * Indeks izbranih cen.
     */
    private int izbrana = 0;
    private boolean autoPrint = false;

    /**
     * Returns a list with at most one value. It is empty when id is out of range or polje is not
     * in articleFields (indexOf gives -1). The error is only printed.
     */
    private ArrayList<String> getArticleById(int id, String polje) {

        ArrayList<String> seznamArtiklov_ = new ArrayList<String>();
        try {
            seznamArtiklov_.add(articleDataGlobal.get(id).get(articleFields.indexOf(polje)));
        } catch (Exception e) {
            System.out.println("NAPAKA: id=" + id + ",polje=" + polje + ", " + e.toString());
        }
        return seznamArtiklov_;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.cb_autoPrint) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and then handed to the dialog through setView.
            View nastavitve_pos = (View) inflater.inflate(R.layout.nastavitve_pos, null);

            final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setTitle(getResources().getString(R.string.nastavitve));
            builder2.setView(nastavitve_pos);
            builder2.setCancelable(true);

            final AlertDialog alert2 = builder2.create();
            // show() comes before findViewById because the views from setView exist in the dialog
            // only once it has been created.
            alert2.show();
            Button btn_ok = (Button) alert2.findViewById(R.id.btn_ok);
            boolean autoPrint = app_preferences.getBoolean("autoPrint", false);
            boolean printQR = app_preferences.getBoolean("printQR", false);
            boolean printBAR = app_preferences.getBoolean("printBAR", false);
            boolean printLOGO = app_preferences.getBoolean("printLOGO", false);
            CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
            CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
            CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
            final RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
            final RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
            // Check states start from the stored preferences, which default to false.
            cb_printQR.setChecked(printQR);
            cb_printBAR.setChecked(printBAR);
            cb_printLOGO.setChecked(printLOGO);
            rb_autoPrint.setChecked(autoPrint);

            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The views are looked up again when OK is pressed, and their current states
                    // are saved as the four print settings.
                    CheckBox cb_printQR = (CheckBox) alert2.findViewById(R.id.cb_printQR);
                    CheckBox cb_printBAR = (CheckBox) alert2.findViewById(R.id.cb_printBAR);
                    CheckBox cb_printLOGO = (CheckBox) alert2.findViewById(R.id.cb_printLOGO);
                    RadioButton rb_autoPrint = (RadioButton) alert2.findViewById(R.id.rb_autoPrint);
                    RadioButton button = (RadioButton) alert2.findViewById(R.id.rb_manualPrint);
                    // Reloads the preferences object before editing, so the editor writes to
                    // "app_preferences".
                    app_preferences = getSharedPreferences("app_preferences", 0);
                    SharedPreferences.Editor editor = app_preferences.edit();
                    editor.putBoolean("autoPrint", rb_autoPrint.isChecked());
                    editor.putBoolean("printQR", cb_printQR.isChecked());
                    editor.putBoolean("printBAR", cb_printBAR.isChecked());
                    editor.putBoolean("printLOGO", cb_printLOGO.isChecked());
                    editor.commit();
                    alert2.dismiss();
                }
            });
        }
        if (item.getItemId() == R.id.soltetor_zvok) {
            // The new sound state is saved under "jeZvok". The icon is chosen to match the current
            // theme.
            jeZvok = !jeZvok;
            if (jeZvok) {
                if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
                    item.setIcon(getResources().getDrawable(R.drawable.zvok_on_dark));
                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.zvok_on));
                }
            } else {
                if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
                    item.setIcon(getResources().getDrawable(R.drawable.zvok_off_dark));
                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.zvok_off));
                }
            }

            app_preferences = getSharedPreferences("app_preferences", 0);
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putBoolean("jeZvok", jeZvok);
            editor.commit();

        }
        if (item.getItemId() == R.id.izbiraCene) {

            // The price level cannot change while the basket has items, so prices already in the
            // basket stay consistent. Returns false without opening the dialog.
            if (seznamKosarica.size() != 0) {
                Toast.makeText(this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
                return false;

            }

            // Cleared before the choice is made. They are set again only when OK is pressed with
            // an empty basket.
            izbranaCena_mpc = "";
            izbranaCena_pcena = "";

            List<CharSequence> cene = new ArrayList<CharSequence>();

            // The order of these entries must match the index+1 suffix built in the OK handler and
            // the stored indexIzbraneCene.
            cene.add(new String("arti_mpc1 | arti_pce1"));
            cene.add(new String("arti_mpc2 | arti_pce2"));
            cene.add(new String("arti_mpc3 | arti_pce3"));
            cene.add(new String("arti_mpc4 | arti_pce4"));
            cene.add(new String("arti_mpc5 | arti_pce5"));

            CharSequence[] cene_ = cene.toArray(new CharSequence[cene.size()]);

            app_preferences = getSharedPreferences("app_preferences", 0);

            final AlertDialog.Builder dialogCene = new AlertDialog.Builder(this);
            // Not cancelable, so the OK button is the only way to close the list.
            dialogCene.setCancelable(false);
            dialogCene.setSingleChoiceItems(cene_, app_preferences.getInt("indexIzbraneCene", 0), null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The basket is checked again at confirmation. Nothing is saved if it
                            // is not empty.
                            if (seznamKosarica.size() != 0) {
                                Toast.makeText(POS_Narocilo.this, "Najprej zaključite trenutni račun!", Toast.LENGTH_SHORT).show();
                            } else {

                                // The list row index 0..4 maps to price column suffix 1..5. For
                                // example, row 2 gives "arti_mpc3" and "arti_pce3".
                                izbrana = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                                izbranaCena_mpc = "arti_mpc" + (izbrana + 1);
                                izbranaCena_pcena = "arti_pce" + (izbrana + 1);

                                SharedPreferences.Editor editor = app_preferences.edit();
                                editor.putString("izbranaCena_mpc", izbranaCena_mpc);
                                editor.putString("izbranaCena_pcena", izbranaCena_pcena);
                                // shranimo indeks izbranih cen
                                editor.putInt("indexIzbraneCene", izbrana);

                                // commit writes synchronously, so the new price columns are stored
                                // before the toast is shown.
                                editor.commit();

                                Toast.makeText(POS_Narocilo.this, "Izbrane cene so: " + izbranaCena_mpc + " in " + izbranaCena_pcena, Toast.LENGTH_SHORT).show();

                                dialog.dismiss();

                            }
                        }
                    }).show();

        }

        if (item.getItemId() == R.id.soltetor_novPos) {

            if (seznamKosarica.size() > 0) {

                final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getResources().getString(R.string.opozorilo));
                builder1.setMessage(getResources().getString(R.string.novPosPolnaKosarica));
                builder1.setCancelable(true);
                builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        novPOS();
                        dialog.cancel();
                    }
                });
                builder1.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            } else {
                novPOS();
            }
        }
        if (item.getItemId() == R.id.soltetor_PregledProdaje) {

            // This local dialog shadows the field of the same name.
            final Dialog dialog = new Dialog(this);
            dialog.setTitle(getResources().getString(R.string.obdobje));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            // The keyboard is kept hidden because dates come from the date picker, not from
            // typing.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setContentView(R.layout.pregled_prodaje);
            final Button btn_prikazi = (Button) dialog.findViewById(R.id.btn_prikazi);
            Button btn_preklici = (Button) dialog.findViewById(R.id.btn_preklici);
            final EditText et_od = (EditText) dialog.findViewById(R.id.et_od);
            final EditText et_do = (EditText) dialog.findViewById(R.id.et_do);
            final Date date = new Date();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");


            // The start field holds only today's date. The end field also holds the current time,
            // so the range runs up to this moment.
            et_od.setText(dt_format.format(date));
            et_do.setText(dt_format.format(date) + " " + dt_format2.format(date));

            et_od.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // One tap delivers several touch events (down, move, up). The flag keeps them
                    // from stacking several date pickers, and returning true consumes the event so
                    // the field never takes focus or raises the keyboard.
                    if (!jeDialogIzbireDatumaAktiven) {

                        showDialogDate(getResources().getString(R.string.datum_od), et_od, date, false);

                    }
                    return true;
                }
            });
            et_do.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if (!jeDialogIzbireDatumaAktiven) {

                        // ura=true: the end date keeps a time of day, taken from date, which was
                        // captured when this dialog opened.
                        showDialogDate(getResources().getString(R.string.datum_do), et_do, date, true);

                    }
                    return true;
                }
            });


            btn_prikazi.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {


                    RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.radio0);
                    RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.radio1);
                    RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.radio2);

                    // The last checked button wins. If none is checked, an empty status is passed
                    // on.
                    String status = "";

                    if (rb1.isChecked())
                        status = "AP";
                    if (rb2.isChecked())
                        status = "AZ";
                    if (rb3.isChecked())
                        status = "A_";

                    // Dismissed before the report runs, so the period dialog is gone when
                    // pregledProdaje starts.
                    dialog.dismiss();
                    pregledProdaje(et_od.getText().toString(), et_do.getText().toString(), status);
                }
            });

            btn_preklici.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();

        }

        if (item.getItemId() == R.id.soltetor_toggleTheme) {
            // A theme change calls recreate(), which rebuilds the activity, so it is refused while
            // the basket holds items.
            if (seznamKosarica.size() > 0) {

                final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getResources().getString(R.string.opozorilo));
                builder1.setMessage(getResources().getString(R.string.menjavaTemeInfo));
                builder1.setCancelable(true);
                builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            } else {
                int mThemeId = new DataContainer(this).getInt("mThemeId");
                // Only an exact AppTheme_Light switches to dark. Any other stored value, including
                // one never saved, switches to light.
                if (mThemeId == R.style.AppTheme_Light) {
                    mThemeId = R.style.AppTheme_Dark;
                    new DataContainer(this).saveInt("mThemeId", mThemeId);

                    // The new theme is stored before recreate(), so the rebuilt activity can read
                    // it from DataContainer.
                    this.setTheme(mThemeId);
                    super.setTheme(mThemeId);

                    POS_Narocilo.this.recreate();
                } else {
                    mThemeId = R.style.AppTheme_Light;
                    new DataContainer(this).saveInt("mThemeId", mThemeId);

                    this.setTheme(mThemeId);
                    super.setTheme(mThemeId);

                    POS_Narocilo.this.recreate();
                }
            }
        }

        if (item.getItemId() == R.id.soltetor_keyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            AutoCompleteTextView POS_displayArtikel = (AutoCompleteTextView) findViewById(R.id.POS_displayArtikel);
            AutoCompleteTextView POS_display = (AutoCompleteTextView) findViewById(R.id.POS_display);
            AutoCompleteTextView poslovniPartnerSearch = (AutoCompleteTextView) findViewById(R.id.poslovniPartnerSearch);
            EditText et_popust = (EditText) findViewById(R.id.et_popust);

            if (!keyboardVisible) {
                imm.showSoftInput(POS_displayArtikel, 0);
                imm.showSoftInput(POS_display, 0);
                imm.showSoftInput(poslovniPartnerSearch, 0);
                imm.showSoftInput(et_popust, 0);
            } else {
                imm.hideSoftInputFromWindow(POS_displayArtikel.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(POS_display.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(poslovniPartnerSearch.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_popust.getWindowToken(), 0);
            }
        }
        // Only the alarm and gostinci branches end here with true. Every other item, including
        // those already handled by the earlier ifs, falls to the else and is also passed to
        // super.onMenuItemSelected.
        if (item.getItemId() == R.id.alarm) {
            alarm(true, this);
        } else if (item.getItemId() == R.id.gostinci) {

            pogledZaGostince = !pogledZaGostince;

            LinearLayout soltetor_linDesno2 = (LinearLayout) findViewById(R.id.soltetor_linDesno2);
            AutoCompleteTextView display = (AutoCompleteTextView) findViewById(R.id.POS_display);
            // Every toggle between the views resets POS_display to "1".
            display.setText("1");

            TableRow TableRow01 = (TableRow) findViewById(R.id.TableRow01);
            TableRow tableRow1 = (TableRow) findViewById(R.id.tableRow1);
            TableRow tableRow2 = (TableRow) findViewById(R.id.tableRow2);
            TableRow tableRow3 = (TableRow) findViewById(R.id.tableRow3);
            TableRow tableRow4 = (TableRow) findViewById(R.id.tableRow4);

            TableRow tableRow5 = (TableRow) findViewById(R.id.tableRow5);

            if (pogledZaGostince) {
                if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_dark));

                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_gostinci_light));
                }
                item.setTitle(getResources().getString(R.string.gostinci));
                soltetor_linDesno2.setVisibility(View.VISIBLE);

                // The gostinci products are reloaded each time this view is switched on.
                loadProductsGostinci();

                TableRow01.setVisibility(View.GONE);
                tableRow1.setVisibility(View.GONE);
                tableRow2.setVisibility(View.GONE);
                tableRow3.setVisibility(View.GONE);
                tableRow4.setVisibility(View.GONE);

                tabHost.setVisibility(View.VISIBLE);

                // The gostinci view uses a top margin of 2 on tableRow5, and the normal view uses
                // 50.
                TableRow.LayoutParams lp = new TableRow.LayoutParams();
                lp.setMargins(0, 2, 0, 0);
                tableRow5.setLayoutParams(lp);

            } else {
                if (new DataContainer(this).getInt("mThemeId") == R.style.AppTheme_Dark) {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_dark));

                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_normalno_light));
                }
                item.setTitle(getResources().getString(R.string.normalno));
                soltetor_linDesno2.setVisibility(View.GONE);

                TableRow01.setVisibility(View.VISIBLE);
                tableRow1.setVisibility(View.VISIBLE);
                tableRow2.setVisibility(View.VISIBLE);
                tableRow3.setVisibility(View.VISIBLE);
                tableRow4.setVisibility(View.VISIBLE);

                tabHost.setVisibility(View.GONE);

                TableRow.LayoutParams lp = new TableRow.LayoutParams();
                lp.setMargins(0, 50, 0, 0);
                tableRow5.setLayoutParams(lp);

            }

        } else {
            return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    /**
     * Prikaže dialog za izbiro datuma in izbrani datum vpiše v polje et;
     * če je ura true, doda še čas iz date.
     */
    private void showDialogDate(String title, final EditText et, final Date date, final boolean ura) {
        // Shows a date picker and writes the chosen date into et. When ura is true, the time of
        // date is appended.
        final Dialog dialog_ = new Dialog(this);
        dialog_.setTitle(title);
        dialog_.setContentView(R.layout.datepicker);
        dialog_.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Set before the picker is shown so the touch listeners on et_od and et_do ignore further
        // taps. It is reset in the OK handler.
        jeDialogIzbireDatumaAktiven = true;

        Button btn_ok = (Button) dialog_.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                DatePicker datePicker = (DatePicker) dialog_.findViewById(R.id.datePicker1);
                SimpleDateFormat dt_format = new SimpleDateFormat("dd.MM.yyyy");
                SimpleDateFormat dt_format2 = new SimpleDateFormat("HH:mm:ss");


                int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based. For example, March is 2 and becomes 3 here.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();

                String day_ = "";
                String month_ = "";

                // Zero-padding keeps the "dd.MM.yyyy" shape used elsewhere. For example, day 5
                // becomes "05".
                if (day < 10) {
                    day_ = "0" + String.valueOf(day);
                } else {
                    day_ = String.valueOf(day);
                }
                if (month < 10) {
                    month_ = "0" + String.valueOf(month);
                } else {
                    month_ = String.valueOf(month);
                }

                if (ura) {
                    // The time part comes from date, not from when OK is pressed. The result looks
                    // like "05.03.2024 14:07:09".
                    et.setText(day_ + "." + month_ + "." + year + " " + dt_format2.format(date));
                } else {
                    et.setText(day_ + "." + month_ + "." + year);
                }
                dialog_.dismiss();
                jeDialogIzbireDatumaAktiven = false;

            }
        });

        dialog_.show();
    }
}
