/*
 * Shows one sales document (offer, proforma or invoice) as an editable form, saves it to a web
 * service, and lists and deletes its article rows. fillDocument is the entry point: it reads the
 * document's values from the Intent extras by field name, fills EditTexts and Spinners, wires the
 * buttons, and then calls fillArticles to fetch and filter article rows. Saving goes through
 * fillPostValues, which turns the form back into an ordered list of values aligned with `fields`
 * and posts it. createNewDocument reuses the same layout in a dialog, fetches the next number and
 * the warehouse list, and posts through fillPostValues with insert set so a fresh DocumentActivity
 * opens. `con`, `container`, `fields`, `data`, `dataAll`, `articleData` and `p_dialog` are shared
 * across these calls, so fillDocument must run before the other methods.
 */
package ralmeto.nan;

import Calnoza.ArticlesActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Used in two ways: as an Activity (the no-arg constructor plus onCreate), or as a plain helper
 * built with a view and context whose fillDocument is called by another screen.
 */
public class Document extends Activity implements TitlesFragment.OnItemSelectedListener {
	
	/**
	 * Builder reused by createNewDocument and setDate; each call replaces it.
	 */
	AlertDialog.Builder dialog;

	/**
	 * Context for every resource lookup, dialog and request; it is `this` for the activity path,
	 * or the caller's context otherwise.
	 */
	private Context con;
	/**
	 * Root view holding the form; the findViewById lookups in fillDocument and the article helpers
	 * search under it.
	 */
	private View container;

	/**
	 * Header values read from the Intent extras; profID also serves as the document id that
	 * article rows are matched against.
	 */
	private String comp = "", profID = "", addr = "", postCity = "";
	/**
	 * Every document row of the list that opened this one; fillDocument points it at the caller's
	 * list, so rows added after a save also show up there.
	 */
	ArrayList<ArrayList<String>> dataAll = new ArrayList<ArrayList<String>>();

	/**
	 * Field names that index each row in dataAll; fillPostValues uses it to read back a newly
	 * added row.
	 */
	ArrayList<String> fieldsAll = new ArrayList<String>();
	
	/**
	 * Only used by MyGestureDetector, which resizes it on a fling.
	 */
	LinearLayout view;
	Intent intent;

	/**
	 * Column names and values of the current document; `fields` and `data` are parallel lists, so
	 * data.get(fields.indexOf(name)) gives one value.
	 */
	private ArrayList<String> captions = new ArrayList<String>();
	private ArrayList<String> fields = new ArrayList<String>();
	private ArrayList<String> data = new ArrayList<String>();
	private Bundle bundle;

	/**
	 * Shared progress dialog; the fill methods create it, and fillPostValues shows and dismisses
	 * it again, so one of the fill methods must run before a save finishes.
	 */
	private ProgressDialog p_dialog;
	private SharedPreferences app_preferences;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Preferences file holding username, password and licence, which go into the request URLs.
	 */
	private static final String PREFS_NAME = "app_preferences";

	/**
	 * Form widgets collected so that styleEditText and styleSpinner can style them in one pass;
	 * the lists only grow.
	 */
	private ArrayList<EditText> listETs = new ArrayList<EditText>();
	private ArrayList<Spinner> listSPs = new ArrayList<Spinner>();
	AlertDialog alert;

	/**
	 * Width before a right-to-left fling shrank `view`.
	 */
	private int prevWidth = 0;

	private int dataSize = 0, selected = 0, pos = 0, cat = 0;

	/**
	 * Fling thresholds in pixels and pixels per second, checked in MyGestureDetector.onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 40;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	/**
	 * Article index passed by the add button; nothing shown here changes it from 0.
	 */
	int selArticle = 0;
	private boolean reload = false;
	
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	
	/**
	 * Credentials copied from preferences just before a request is built.
	 */
	private String user = "", pass = "";
	/**
	 * Result of the last article fetch, parsed into captions, field names and rows; articleFields
	 * indexes each row in articleData.
	 */
	private ArrayList<String> articleCaptions = new ArrayList<String>();
	private ArrayList<String> articleFields = new ArrayList<String>();
	private ArrayList<ArrayList<String>> articleData = new ArrayList<ArrayList<String>>();
	/**
	 * Article rows that matched the current document, in the order their table rows were added;
	 * click handlers in fillArticles index into it.
	 */
	private ArrayList<ArrayList<String>> CurrentDocArticleData = new ArrayList<ArrayList<String>>();

	/**
	 * Row count of the last fillArticles fetch, before filtering by document.
	 */
	private int numArticles = 0;
	
	/**
	 * Helper constructor: stores the view, context, intent, category and position without going
	 * through the activity lifecycle.
	 */
	public Document(View inflate, Context con, Intent intent2, int position,
			int position2) {
		this.container = inflate;
		this.con = con;
		this.cat = position;
		this.pos = position2;
		this.intent = intent2;
	}

	/**
	 * Activity constructor: the activity itself is the context.
	 */
	public Document() {
		con = this;
	}

	/**
	 * Sets the document layout and keeps the soft keyboard hidden when the screen opens.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.document);
		
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Fills the form from the Intent extras and wires all buttons, then loads the article rows.
	 * The parameters replace the stored container, context, category, position, dataAll, fieldsAll
	 * and selection. Each field name looked up below must be present in `fields`, because indexOf
	 * returns -1 and data.get(-1) throws.
	 */
	@SuppressWarnings("deprecation")
	public void fillDocument(View view, Context con, Intent intent, int cat,
			int pos, ArrayList<ArrayList<String>> data2,
			ArrayList<String> fje, int selected) {
		this.container = view;
		this.con = con;
		this.cat = cat;
		this.pos = pos;
		this.intent = intent;

		// The dark theme id stored under "mThemeId" picks the dark table background; any other id
		// gets the light one.
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
			LinearLayout linLay = (LinearLayout) container
					.findViewById(R.id.doc_content);
			linLay.setBackgroundColor(con.getResources().getColor(R.color.tableBackgroundDark));
		}
		else {
			LinearLayout linLay = (LinearLayout) container
					.findViewById(R.id.doc_content);
			linLay.setBackgroundColor(con.getResources().getColor(R.color.tableBackgroundLight));
		}
		
		int mThemeId = new DataContainer(con).getInt("mThemeId");
		con.setTheme(mThemeId);

		// Any failure while reading extras is swallowed, so the header strings and lists keep
		// their earlier values (empty at first).
		this.bundle = intent.getExtras();
		try {
			comp = bundle.getString("comp");
			profID = bundle.getString("profID");
			addr = bundle.getString("addr");
			postCity = bundle.getString("postCity");

			captions = bundle.getStringArrayList("captions");
			fields = bundle.getStringArrayList("fields");

			data = bundle.getStringArrayList("data");
			dataSize = bundle.getInt("dataSize");
			selected = bundle.getInt("selected");
		} catch (Exception e) { }

		// These overwrite the `selected` read from the bundle just above, so the argument wins.
		dataAll = data2;
		fieldsAll = fje;
		this.selected = selected;

		// Stores the document id with its HTML markup stripped under "trenID"; the article code
		// reads and writes the same key.
		new DataContainer(con).saveString("trenID",
				Html.fromHtml(profID).toString());
		
		// FILL EDITTEXTS
		TextView tvMarquee = (TextView) container.findViewById(R.id.textView6);
		// Selecting the marquee TextView lets its text scroll.
		tvMarquee.setSelected(true);
		EditText ET_invoiceNum = (EditText) container
				.findViewById(R.id.ET_invoiceNum);
		// Values go through Html.fromHtml because stored values may carry markup, such as the <b>
		// tags fillPostValues wraps around a new row, and fromHtml strips them.
		ET_invoiceNum.setText(Html.fromHtml(data.get(fields
				.indexOf("prog_stdo"))));
		EditText ET_title = (EditText) container.findViewById(R.id.ET_title);
		ET_title
				.setText(Html.fromHtml(data.get(fields.indexOf("prog_nazi_1"))));
		EditText ET_deliveryDate = (EditText) container
				.findViewById(R.id.ET_deliveryDate);
		ET_deliveryDate.setText(Html.fromHtml(data.get(fields
				.indexOf("prog_ddob"))));
		// Date fields open a DatePicker when clicked instead of taking typed text.
		dateDialogListener(ET_deliveryDate);

		EditText ET_orderDate = (EditText) container
				.findViewById(R.id.ET_orderDate);
		ET_orderDate
				.setText(Html.fromHtml(data.get(fields.indexOf("prog_dnar"))));
		dateDialogListener(ET_orderDate);

		EditText ET_taxNum = (EditText) container.findViewById(R.id.ET_taxNum);
		ET_taxNum
				.setText(Html.fromHtml(data.get(fields.indexOf("prog_idddv"))));

		EditText ET_address = (EditText) container
				.findViewById(R.id.ET_address);
		ET_address.setText(Html.fromHtml(data.get(fields.indexOf("prog_nasl"))));

		EditText ET_postalCode = (EditText) container
				.findViewById(R.id.ET_postalCode);
		ET_postalCode.setText(Html.fromHtml(data.get(fields
				.indexOf("prog_ptts"))));

		EditText ET_postName = (EditText) container
				.findViewById(R.id.ET_postName);
		ET_postName
				.setText(Html.fromHtml(data.get(fields.indexOf("prog_ptti"))));
		
		EditText et_opombe = (EditText) container.findViewById(R.id.et_opombe);
		et_opombe.setText(Html.fromHtml(data.get(fields.indexOf("prog_opombe"))));

		EditText ET_discount = (EditText) container
				.findViewById(R.id.ET_discount);
		ET_discount.setText(Html.fromHtml(data.get(fields.indexOf("prog_rabo"))));

		EditText ET_discountValue = (EditText) container
				.findViewById(R.id.ET_discountValue);
		ET_discountValue.setText(Html.fromHtml(data.get(fields
				.indexOf("prog_rabz"))));

		EditText ET_cassaSconto = (EditText) container
				.findViewById(R.id.ET_cassaSconto);
		ET_cassaSconto.setText(Html.fromHtml(data.get(fields
				.indexOf("prog_cass"))));
												
		EditText ET_tax85 = (EditText) container.findViewById(R.id.ET_tax85);
		ET_tax85.setText(Html.fromHtml(data.get(fields.indexOf("prog_davz2"))));
		EditText ET_taxt20 = (EditText) container.findViewById(R.id.ET_taxt20);
		ET_taxt20.setText(Html.fromHtml(data.get(fields.indexOf("prog_davz1"))));

		EditText ET_paid = (EditText) container.findViewById(R.id.ET_paid);
		ET_paid.setText(Html.fromHtml(data.get(fields.indexOf("prog_plac"))));
		EditText ET_unpaid = (EditText) container.findViewById(R.id.ET_unpaid);
		ET_unpaid.setText(Html.fromHtml(data.get(fields.indexOf("prog_nepl"))));

		EditText ET_sum = (EditText) container.findViewById(R.id.ET_sum);
		ET_sum.setText(Html.fromHtml(data.get(fields.indexOf("prog_skup"))));
		EditText ET_sumIncTax = (EditText) container
				.findViewById(R.id.ET_sumIncTax);
		ET_sumIncTax.setText(Html.fromHtml(data.get(fields
				.indexOf("prog_skup2"))));

		EditText ET_invoicePayDays = (EditText) container
				.findViewById(R.id.ET_invoicePayDays);
		ET_invoicePayDays.setText(Html.fromHtml(data.get(fields
				.indexOf("prog_rokp"))));

		EditText ET_invoicePayDate = (EditText) container
				.findViewById(R.id.ET_invoicePayDate);
		ET_invoicePayDate.setText(Html.fromHtml(data.get(fields
				.indexOf("prog_datz"))));
		dateDialogListener(ET_invoicePayDate);

		// FILL OPTION SPINNERS

		// warehouse
		Spinner SP_warehouse = (Spinner) container
				.findViewById(R.id.SP_warehouse);
		// The warehouse spinner holds only the document's current warehouse, so the existing
		// document can't pick another one here.
		ArrayList<String> warehouses = new ArrayList<String>();
		warehouses.add(Html.fromHtml(data.get(fields.indexOf("prog_sklad")))
				.toString());

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, warehouses);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_warehouse.setAdapter(adapter);
		listSPs.add(SP_warehouse);

		// sale type
		Spinner SP_saleType = (Spinner) container
				.findViewById(R.id.SP_saleType);

		ArrayList<String> saleTypes = new ArrayList<String>();
		
		String saleType = "";
		String typeSale = Html.fromHtml(
				data.get(fields.indexOf("prog_vpro"))).toString();
		
		// The three sale type entries each start with a code followed by " -"; fillPostValues
		// posts only the part before " -".
		saleType = "110 - " + con.getResources().getString(R.string.ixbelixBrezDDV);
		saleTypes.add(saleType);
		saleType = "112 - " + con.getResources().getString(R.string.grosizem);
		saleTypes.add(saleType);
		saleType = "132 - " + con.getResources().getString(R.string.maloprodaja);
		saleTypes.add(saleType);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, saleTypes);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_saleType.setAdapter(adapter2);
		listSPs.add(SP_saleType);

		// The selection is chosen by substring: a stored value containing "110" selects 0, "112"
		// selects 1, and anything else, including an empty value, falls to "132" at index 2.
		if(typeSale.contains("110"))
			SP_saleType.setSelection(0);
		else if(typeSale.contains("112"))
			SP_saleType.setSelection(1);
		else
			SP_saleType.setSelection(2);

		// suppply num
		Spinner SP_supplyNum = (Spinner) container
				.findViewById(R.id.SP_supplyNum);
		// The supply number and proforma number spinners each show only the stored value.
		ArrayList<String> supplyNums = new ArrayList<String>();
		supplyNums.add(Html.fromHtml(data.get(fields.indexOf("prog_doba")))
				.toString());

		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, supplyNums);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_supplyNum.setAdapter(adapter3);
		listSPs.add(SP_supplyNum);

		// proformaNum
		Spinner SP_proformaNum = (Spinner) container
				.findViewById(R.id.SP_proformaNum);
		ArrayList<String> proformaNums = new ArrayList<String>();
		proformaNums.add(Html.fromHtml(data.get(fields.indexOf("prog_naro")))
				.toString());

		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, proformaNums);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_proformaNum.setAdapter(adapter4);
		listSPs.add(SP_proformaNum);

		// status
		Spinner SP_status = (Spinner) container.findViewById(R.id.SP_status);

		ArrayList<String> states = new ArrayList<String>();
		String state = Html.fromHtml(data.get(fields.indexOf("prog_ozna"))).toString();
		String stat = "";
		
		// Status entries follow the same "code - label" form; fillPostValues posts "A", "AP" or
		// "ST".
		stat = "A - " + con.getResources().getString(R.string.azuriran);
		states.add(stat);
		stat = "AP - " + con.getResources().getString(R.string.azuriranTiskan);
		states.add(stat);
		stat = "ST - " + con.getResources().getString(R.string.storniran);
		states.add(stat);

		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, states);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_status.setAdapter(adapter5);
		listSPs.add(SP_status);
		
		// "A" must match exactly, because "AP" also contains "A"; "AP" selects 1, and every other
		// value, including "ST" and empty, selects 2.
		if(state.equalsIgnoreCase("A"))
			SP_status.setSelection(0);
		else if(state.contains("AP"))
			SP_status.setSelection(1);
		else
			SP_status.setSelection(2);
		
		// partner
		final CheckBox CB_taxObligated = (CheckBox) container.findViewById(R.id.CB_taxObligated);
		// The checkbox is checked only when the stored value is exactly "da"; fillPostValues
		// writes "da" or "ne" back.
		String taxOblig = Html.fromHtml(data.get(fields.indexOf("prog_ddvz"))).toString();

		if(taxOblig.equals("da"))
			CB_taxObligated.setChecked(true);
		else
			CB_taxObligated.setChecked(false);
		
		// The tax checkbox is visible only while the RB_partner radio button is checked.
		RadioGroup rg = (RadioGroup)container.findViewById(R.id.radioGroup1);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) { 

	        	if(checkedId == R.id.RB_partner)
	        		CB_taxObligated.setVisibility(View.VISIBLE);
	        	else
	        		CB_taxObligated.setVisibility(View.GONE);
	        }
	    });
		
		// add EditText to list
		listETs.add(ET_invoiceNum);
		// The order here is only used for styling; fillPostValues looks each field up by id again.
		listETs.add(ET_title);
		listETs.add(ET_deliveryDate);
		listETs.add(ET_orderDate);
		listETs.add(ET_taxNum);
		listETs.add(ET_address);
		listETs.add(ET_postalCode);
		listETs.add(ET_postName);
		listETs.add(ET_discount);
		listETs.add(ET_discountValue);
		listETs.add(ET_cassaSconto);
		listETs.add(ET_tax85);
		listETs.add(ET_taxt20);
		listETs.add(ET_paid);
		listETs.add(ET_unpaid);
		listETs.add(ET_sum);
		listETs.add(ET_sumIncTax);
		listETs.add(ET_invoicePayDays);
		listETs.add(ET_invoicePayDate);

		// Must run after every widget above is added to listETs and listSPs, since it only styles
		// what the lists hold at this point.
		styleEditText();
		styleSpinner();

		final Configuration config = con.getResources().getConfiguration();
		// On extra-large screens the date, tax number and postal code fields wrap their content
		// instead of using their layout width.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

			TableRow.LayoutParams lp = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			ET_deliveryDate.setLayoutParams(lp);
			ET_orderDate.setLayoutParams(lp);
			ET_taxNum.setLayoutParams(lp);
			ET_postalCode.setLayoutParams(lp);

		}

		// Opens the article picker for the current document with selArticle, without pre-filled
		// article data.
		Button BTN_add = (Button) container.findViewById(R.id.BTN_addItem);
		BTN_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				addItemDialog(selArticle, false, fields, data);
			}
		});
		
		// Saves in place: insert is false, so the new row is appended to dataAll but no new screen
		// opens.
		Button BTN_save = (Button) container.findViewById(R.id.BTN_saveChanges);
		BTN_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				fillPostValues(container, false, Document.this.con);
			}
		});
		
		// Opens the new-document dialog built by createNewDocument.
		Button BTN_new = (Button) container.findViewById(R.id.BTN_new);
		BTN_new.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				createNewDocument();
			}
		});

		// Finishes the hosting activity; this requires `con` to be an Activity.
		Button BTN_cancel = (Button) container
				.findViewById(R.id.BTN_cancel);
		BTN_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity) Document.this.con).finish();
			}

		});

		// Normal and small screens blank the four button captions, so only their drawables remain;
		// large and extra-large screens keep the text.
		Button BTN_print = (Button) container.findViewById(R.id.BTN_print);

		if ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			if ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				BTN_save.setText("");
				BTN_cancel.setText("");
				BTN_print.setText("");
				BTN_new.setText("");
			}
			else if ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				BTN_save.setText("");
				BTN_cancel.setText("");
				BTN_print.setText("");
				BTN_new.setText("");
			}
		}

		// fill articles
		fillArticles(con, container, data, fields, true);

	}
	
	/**
	 * Required by TitlesFragment.OnItemSelectedListener; a selection does nothing here.
	 */
	@Override
	public void onItemSelected(int category, int position) { }
	
	/**
	 * Builds the new-document dialog from the same layout as the form, then fills it in steps. Two
	 * requests run in the background: one for the next document number and one for the warehouse
	 * list. The positive button posts the form through fillPostValues with insert true.
	 */
	private void createNewDocument() {
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		String Str_user = app_preferences.getString("username", "");
		String Str_pass = app_preferences.getString("password", "");
		
		user = Str_user;
		pass = Str_pass;
		
		dialog = new AlertDialog.Builder(con);
		LayoutInflater li = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v1 = li.inflate(R.layout.document, null);
		
		// This row and the article rows hidden at the end don't apply to a document that has no
		// articles yet.
		TableRow tr = (TableRow)v1.findViewById(R.id.tableRow15_3);
		tr.setVisibility(View.GONE);
		
		dialog.setView(v1);
		dialog.setTitle(con.getResources().getString(
				R.string.new_doc_title));

		dialog.setPositiveButton(con.getResources().getString(
				R.string.new_doc_title),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						fillPostValues(v1, true, con);
					}
				});

		// The dialog is shown before its spinners and fields are filled; the widgets in v1 stay
		// live, so the later setText and setAdapter calls still appear in it.
		dialog.show();

		// SET EDITTEXT DATA

		String tipGet = new DataContainer(con).getString("currentType");
		// The type code mapping below (Offer to PO, Proforma to PR, anything else to RN) is
		// repeated in fillPostValues; both copies must stay the same so the number is fetched and
		// posted for the same type.
		String peGet = new DataContainer(con).getString("pe");
		
		String tip = "";
		if(tipGet.equalsIgnoreCase("Offer"))
			tip = "PO";
		else if(tipGet.equalsIgnoreCase("Proforma"))
			tip = "PR";
		else
			tip = "RN";

		// next invoice number
		EditText ET_invoiceNum = (EditText) v1
				.findViewById(R.id.ET_invoiceNum);
		
		// Shows an italic placeholder until the number request returns.
		ET_invoiceNum.setText(Html.fromHtml("<i>"+con.getResources().getString(
				R.string.preverjam)+"</i>"));
		
		// Asks the service (f=5) for the next number of this type and business unit. Any result
		// containing "error." is treated as a failed request.
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(
							con,
							con.getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
				} else {
					EditText ET_invoiceNum = (EditText) v1
							.findViewById(R.id.ET_invoiceNum);
					// On success the number fills both the number field and the one-entry proforma
					// spinner, which fillPostValues then posts.
					ET_invoiceNum.setText(Html.fromHtml("<b>"+result+"</b>"));
					
					Spinner SP_proformaNum = (Spinner) v1
							.findViewById(R.id.SP_proformaNum);
					ArrayList<String> saleTypes = new ArrayList<String>();
					saleTypes.add(result);

					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(con,
							android.R.layout.simple_spinner_dropdown_item, saleTypes);
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					SP_proformaNum.setAdapter(adapter2);
					listSPs.add(SP_proformaNum);

				}
			}
		}.execute(con.getResources().getString(R.string.URLprogros) + "?f=5"
		+ "&licenceID=" + app_preferences.getString("licence", "") 
		+ "&type=" + tip 
		+ "&pe=" + peGet);
		
		// In the dialog the add button uses the first fetched article as a template, and does
		// nothing until fillArticles has filled articleData.
		Button btn_addNewDoc = (Button) v1.findViewById(R.id.BTN_addItem);
		btn_addNewDoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!articleData.isEmpty())
					addItemDialog(0, false, articleFields, articleData.get(0));
			}
		});

		// sale type
		Spinner SP_saleType = (Spinner) v1
				.findViewById(R.id.SP_saleType);

		// Same sale type and status entries as in fillDocument; no selection is set, so each
		// spinner starts at its first entry (110 and A).
		ArrayList<String> saleTypes = new ArrayList<String>();

		String saleType = "";
		saleType = "110 - " + con.getResources().getString(R.string.ixbelixBrezDDV);
		saleTypes.add(saleType);
		saleType = "112 - " + con.getResources().getString(R.string.grosizem);
		saleTypes.add(saleType);
		saleType = "132 - " + con.getResources().getString(R.string.maloprodaja);
		saleTypes.add(saleType);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, saleTypes);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_saleType.setAdapter(adapter2);
		listSPs.add(SP_saleType);

		// status
		Spinner SP_status = (Spinner) v1.findViewById(R.id.SP_status);

		ArrayList<String> states = new ArrayList<String>();
		String stat = "";

		stat = "A - " + con.getResources().getString(R.string.azuriran);
		states.add(stat);
		stat = "AP - " + con.getResources().getString(R.string.azuriranTiskan);
		states.add(stat);
		stat = "ST - " + con.getResources().getString(R.string.storniran);
		states.add(stat);

		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, states);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_status.setAdapter(adapter5);
		listSPs.add(SP_status);
	
		// warehouses 
		
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(
							con,
							con.getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
				}
				else {
					Spinner SP_warehouse = (Spinner) v1
							.findViewById(R.id.SP_warehouse);
					
					Parser parser = new Parser();
					ArrayList<ArrayList<String>> WHs = parser.returnContentNoFilterJSON(result);
					ArrayList<String> wh_tmp = new ArrayList<String>();
					ArrayList<String> wh_tmp_cap = new ArrayList<String>();
					
					ArrayList<String> wh_tmp_fields = parser.returnFieldsJSON(result);
					
					for(int i=0; i<WHs.size(); i++) {
						// Each entry is "code | name"; fillPostValues keeps the part before " |",
						// so a made-up entry "W1 | Main" posts "W1".
						wh_tmp.add(WHs.get(i).get(wh_tmp_fields.indexOf("sklad_sifr")) + " | " + WHs.get(i).get(wh_tmp_fields.indexOf("sklad_nazi")));
					}

					ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(con,
							android.R.layout.simple_spinner_dropdown_item, wh_tmp);
					adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					SP_warehouse.setAdapter(adapter4);
					listSPs.add(SP_warehouse);
					
				}
			}
			
		}.execute(con.getResources().getString(R.string.URLgetData)
		+ "?f=1&licenceID=" + app_preferences.getString("licence", "")
		+ "&UserName=" + Uri.encode(user)
		+ "&Password=" + Uri.encode(pass)
		+ "&db_name=db"
		+ "&table=skladisce"
		+ "&min=0"
		+ "&max=" + Integer.MAX_VALUE);
		
		// The same date-picker behaviour as in the existing form.
		dateDialogListener((EditText) v1.findViewById(R.id.ET_deliveryDate));
		dateDialogListener((EditText) v1.findViewById(R.id.ET_orderDate));
		dateDialogListener((EditText) v1.findViewById(R.id.ET_invoicePayDate));
		
		
		// Hides the article list, the totals and the payment rows.
		TableRow tr1 = (TableRow)v1.findViewById(R.id.tableRowArticles);
		LinearLayout tr2 = (LinearLayout)v1.findViewById(R.id.TableRowArticleList);
		TableRow tr3 = (TableRow)v1.findViewById(R.id.tableRow15_2);
		TableRow tr4 = (TableRow)v1.findViewById(R.id.tableRow16);
		TableRow tr5 = (TableRow)v1.findViewById(R.id.tableRow17);
		TableRow tr6 = (TableRow)v1.findViewById(R.id.TableRow18);
		TableRow tr7 = (TableRow)v1.findViewById(R.id.TableRow19);
		TableRow tr8 = (TableRow)v1.findViewById(R.id.TableRow20);
		TableRow tr9 = (TableRow)v1.findViewById(R.id.tableRow21);
		
		tr1.setVisibility(View.GONE);
		tr2.setVisibility(View.GONE);
		tr3.setVisibility(View.GONE);
		tr4.setVisibility(View.GONE);
		tr5.setVisibility(View.GONE);
		tr6.setVisibility(View.GONE);
		tr7.setVisibility(View.GONE);
		tr8.setVisibility(View.GONE);
		tr9.setVisibility(View.GONE);
	}

	/**
	 * Reads the form under `container`, builds the value list in the same order as `fields`, and
	 * posts both. When insert is true, success opens a new DocumentActivity for the new row.
	 * Spinner entries must hold " -" and the proforma spinner must have a selection, or the
	 * substring and toString calls throw.
	 */
	private void fillPostValues(final View container, final boolean insert, final Context con) {
		
		final ArrayList<String> postValues_ = new ArrayList<String>();
		
		EditText ET_invoiceNum = (EditText) container
				.findViewById(R.id.ET_invoiceNum);
		EditText ET_title = (EditText) container.findViewById(R.id.ET_title);
		EditText ET_deliveryDate = (EditText) container
				.findViewById(R.id.ET_deliveryDate);
		EditText ET_orderDate = (EditText) container
				.findViewById(R.id.ET_orderDate);
		EditText ET_taxNum = (EditText) container.findViewById(R.id.ET_taxNum);
		EditText ET_address = (EditText) container
				.findViewById(R.id.ET_address);
		EditText ET_postalCode = (EditText) container
				.findViewById(R.id.ET_postalCode);
		EditText ET_postName = (EditText) container
				.findViewById(R.id.ET_postName);
		EditText ET_discount = (EditText) container
				.findViewById(R.id.ET_discount);
		EditText ET_discountValue = (EditText) container
				.findViewById(R.id.ET_discountValue);
		EditText ET_cassaSconto = (EditText) container
					.findViewById(R.id.ET_cassaSconto);
		EditText ET_tax85 = (EditText) container.findViewById(R.id.ET_tax85);
		EditText ET_taxt20 = (EditText) container.findViewById(R.id.ET_taxt20);
		EditText ET_paid = (EditText) container.findViewById(R.id.ET_paid);
		EditText ET_unpaid = (EditText) container.findViewById(R.id.ET_unpaid);
		EditText ET_sum = (EditText) container.findViewById(R.id.ET_sum);
		EditText ET_sumIncTax = (EditText) container
				.findViewById(R.id.ET_sumIncTax);

		EditText text = (EditText) container
				.findViewById(R.id.ET_invoicePayDays);
		EditText text1 = (EditText) container
				.findViewById(R.id.ET_invoicePayDate);
		
		CheckBox CB_taxObligated = (CheckBox) container.findViewById(R.id.CB_taxObligated);
		// Entry timestamp sent with the record, from the device clock and default zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd.MM.yyyy HH:mm:ss");
		Date now = new Date();
		String date = dateFormat.format(now);

		String taxObl = "ne";
		if(CB_taxObligated.isChecked())
			taxObl = "da";
		
		// Same type mapping as in createNewDocument.
		String tipGet = new DataContainer(con).getString("currentType");
		
		String tip = "";
		if(tipGet.equalsIgnoreCase("Offer"))
			tip = "PO";
		else if(tipGet.equalsIgnoreCase("Proforma"))
			tip = "PR";
		else
			tip = "RN";
		
		final String tip_ = tip;
		
		// add combo boxes 
		Spinner SP_saleType = (Spinner) container
				.findViewById(R.id.SP_saleType);
		Spinner SP_proformaNum = (Spinner) container
				.findViewById(R.id.SP_proformaNum);

		// Replaces the proforma spinner's content with the number field's text, stripped of
		// markup, so the value posted at that slot always equals the document number.
		ArrayList<String> proformaNums = new ArrayList<String>();
		proformaNums.add(Html.fromHtml(ET_invoiceNum.getText().toString()).toString());

		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_dropdown_item, proformaNums);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_proformaNum.setAdapter(adapter4);
		listSPs.add(SP_proformaNum);

		Spinner SP_status = (Spinner) container.findViewById(R.id.SP_status);

		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		String Str_user = app_preferences.getString("username", "");
		String Str_pass = app_preferences.getString("password", "");
		
		user = Str_user;
		pass = Str_pass;
		
		// add post values
		
		final String status_ = SP_status.getSelectedItem().toString().substring(0, SP_status.getSelectedItem().toString().indexOf(" -")).trim();
		final String saleTyp_ = SP_saleType.getSelectedItem().toString().substring(0, SP_saleType.getSelectedItem().toString().indexOf(" -")).trim();
		
		
		// The values are purely positional: the Nth value pairs with fields.get(N) on the server,
		// so the 40 adds below must keep this order and count. The empty strings and
		// formatNumber("") entries fill slots the form doesn't edit, and the empty numbers are
		// sent as "0.00".
		postValues_.add(tip_);
		postValues_.add(new DataContainer(con).getString("pe"));
		postValues_.add(ET_invoiceNum.getText().toString());
		Object warehouse_ = ((Spinner) container.findViewById(R.id.SP_warehouse)).getSelectedItem();
		// A null selection (for example, warehouses not loaded yet) posts an empty code rather
		// than failing.
		postValues_.add(warehouse_ == null ? "" : warehouse_.toString().split(" \\|")[0]);
		postValues_.add(status_); // status
		postValues_.add(date); // entry date
		postValues_.add(saleTyp_); // sale type
		postValues_.add("");
		postValues_.add(getconvertdate1(ET_deliveryDate.getText().toString()));
		postValues_.add("");
		postValues_.add(SP_proformaNum.getSelectedItem().toString());
		postValues_.add(getconvertdate1(ET_orderDate.getText().toString()));
		postValues_.add("");
		postValues_.add(ET_title.getText().toString());
		postValues_.add("");
		postValues_.add(ET_address.getText().toString());
		postValues_.add(ET_postalCode.getText().toString());
		postValues_.add(ET_postName.getText().toString());
		postValues_.add("");
		postValues_.add(ET_taxNum.getText().toString());
		postValues_.add(taxObl);
		postValues_.add("");
		postValues_.add(user);
		postValues_.add(formatNumber(ET_discount.getText().toString()));
		postValues_.add(formatNumber(ET_discountValue.getText().toString()));
		postValues_.add(formatNumber(""));
		postValues_.add(formatNumber(ET_taxt20.getText().toString()));
		postValues_.add(formatNumber(""));
		postValues_.add(formatNumber(ET_tax85.getText().toString()));
		postValues_.add(formatNumber(ET_sum.getText().toString()));
		postValues_.add(formatNumber(ET_sumIncTax.getText().toString()));
		postValues_.add(formatNumber(""));
		postValues_.add("");
		postValues_.add("");
		postValues_.add("");
		postValues_.add(formatNumber(ET_paid.getText().toString()));
		postValues_.add(formatNumber(ET_unpaid.getText().toString()));
		postValues_.add(formatNumber(ET_cassaSconto.getText().toString()));
		postValues_.add(formatNumber(""));
		postValues_.add("");
		// These two slots are set by name, so the pay days and pay date land where `fields` puts
		// them. An empty pay date stays empty instead of being turned into today by
		// getconvertdate1.
		postValues_.set(fields.indexOf("prog_rokp"), text.getText().toString());
		postValues_.set(fields.indexOf("prog_datz"), text1.getText().length() == 0 ? "" : getconvertdate1(text1.getText().toString()));

		final String GetFields = con
				.getResources()
				.getString(R.string.URLprogros)
				+ "?f=1"
				+ "&licenceID="
				+ app_preferences.getString("licence", "")
				+ "&UserName=" + Uri.encode(user)
				+ "&Password=" + Uri.encode(pass);
		
		String insert_query = con.getResources().getString(R.string.URLprogros)
				+ "?f=2" + "&licenceID="
				+ app_preferences.getString("licence", "") + "&UserName="
				+ Uri.encode(user) + "&Password="
				+ Uri.encode(pass);
		
		
		String insert_query2 = con.getResources().getString(R.string.URLprogros)
				+ "?f=2" + "&licenceID="
				+ app_preferences.getString("licence", "") + "&UserName="
				+ Uri.encode(user) + "&Password="
				+ Uri.encode(pass);
		
		// AsyncerPost receives three lists: the URL as a one-item list, the field names, and the
		// values in matching order.
		ArrayList<ArrayList<String>> listPOSTparams = new ArrayList<ArrayList<String>>();
		// add URL
		ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(insert_query);
		listPOSTparams.add(urlList);
		// add fields
		listPOSTparams.add(fields);
		// add values
		listPOSTparams.add(postValues_);
		
		for (int i = 0; i < fields.size(); i++) {
			
			insert_query2 += "&" + fields.get(i) + "=" + postValues_.get(i);
		}
		
		// Success toasts, appends the posted values as a new row of dataAll, and rebuilds the
		// extras the document screen reads. Any result containing "error." shows the connection
		// message instead.
		new AsyncerPost() {
			@Override
			public void onPostExecute(String result) {
				
				if (result.contains("error.")) {
					Toast.makeText(
							con,
							con.getResources().getString(R.string.niPovezave),
									Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(con, con.getResources().getString(R.string.podatkiShranjeni), Toast.LENGTH_SHORT).show();
					
					p_dialog.setTitle(con
							.getResources().getString(R.string.loading));
					p_dialog.setMessage(con
							.getResources().getString(R.string.loadingWait));
					p_dialog.show();
					
					String newDataText = "";
					
					for(int i=0; i<postValues_.size(); i++) {
						newDataText += postValues_.get(i) + ";";
						if(i==postValues_.size()-1)
							newDataText += postValues_.get(i);
					}

					p_dialog.dismiss();
					
					ArrayList<String> newListPost = new ArrayList<String>();
					for(int i=0; i<postValues_.size(); i++) {
						// Each value is wrapped in <b>, matching the markup that fillDocument and
						// the code below strip with Html.fromHtml.
						newListPost.add("<b>" + postValues_.get(i) + "</b>");
					}
					dataAll.add(newListPost);
					int ii_ = dataAll.size()-1;
					
					final Intent launch = new Intent(con, DocumentActivity.class);
					
					// Reads the new row through fieldsAll, so fieldsAll must contain these names
					// and list them in the same order as `fields`, which gave the row its layout.
					launch.putExtra("comp", Html.fromHtml(dataAll.get(ii_).get(fieldsAll.indexOf("prog_nazi_1")).trim()).toString());
					launch.putExtra("profID", Html.fromHtml(dataAll.get(ii_).get(fieldsAll.indexOf("prog_stdo")).trim()).toString());
					launch.putExtra("addr", Html.fromHtml(dataAll.get(ii_).get(fieldsAll.indexOf("prog_nasl")).trim()).toString());
					// The city extra joins postal code and post name as "code - name".
					launch.putExtra("postCity", Html.fromHtml(dataAll.get(ii_).get(fieldsAll.indexOf("prog_ptts")).trim().toString() + " - " + dataAll.get(ii_).get(fieldsAll.indexOf("prog_ptti")).trim()).toString());
					launch.putExtra("selected", ii_);
					launch.putExtra("dataSize", dataAll.size());

					launch.putStringArrayListExtra("captions", captions);
					launch.putStringArrayListExtra("fields", fieldsAll);
					launch.putStringArrayListExtra("data", dataAll.get(ii_));
					
					// Every row goes in as its own extra "data_0", "data_1" and so on, so the
					// opened screen can rebuild the full list.
					for(int i=0; i<dataAll.size(); i++)
						launch.putStringArrayListExtra("data_" + String.valueOf(i),dataAll.get(i));
					
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing DocumentActivity in the back
					// stack instead of stacking a new one.
					launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					if(insert) 
						con.startActivity(launch);
					
					p_dialog.dismiss();
				}
			}
		}.execute(listPOSTparams);
	}
	
	/**
	 * Turns a number in "1.234,50" style into "1234.50" by dropping the grouping dots and then
	 * changing the decimal comma to a dot. An empty string becomes "0.00". The order matters:
	 * swapping the two replaces would also delete the decimal separator.
	 */
	public String formatNumber(String num) {
		
		if("".equals(num))
			return "0.00";
		
		return num.replace(".", "").replace(",", ".");
	}
	
	/**
	 * Normalises a day.month.year date from the picker (single-digit day and month allowed) to a
	 * two-digit dd.MM.yyyy form. If parsing fails, `parsed` keeps its initial value, so the result
	 * is the current date.
	 */
	public String getconvertdate1(String date) {

		final SimpleDateFormat inputFormat = new SimpleDateFormat("d.M.yyyy");
		inputFormat.setTimeZone(TimeZone.getTimeZone("UTC+1"));

		final SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy");
		// Both formatters use the same zone, so parsing and formatting can't move the date across
		// midnight.
		outputFormat.setTimeZone(inputFormat.getTimeZone());

		Date parsed = new Date();
		
		try {
			parsed = inputFormat.parse(date);
		} catch (ParseException e) { }

		String outputText = outputFormat.format(parsed);

		return outputText;
	}
	
	/**
	 * Fetches all article rows (f=1) and shows the ones whose type, business unit and document id
	 * match the current document. Each row has a click handler that opens the article editor and a
	 * long-press handler that deletes it. `data` and `fields` must contain "prog_vrsta" and
	 * "prog_pe".
	 */
	public void fillArticles(final Context con, final View rootView, final ArrayList<String> data, final ArrayList<String> fields, final boolean remove) {
		
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con
				.getResources().getString(R.string.loading));
		p_dialog.setMessage(con
				.getResources().getString(R.string.loadingWait));
		p_dialog.show();
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(
							con,
							con.getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
					p_dialog.dismiss();
				} else {
					
					Parser parser = new Parser();

					// articleFields, articleData and numArticles are replaced on every fetch, and
					// other methods read them afterwards.
					articleCaptions = parser.returnCaptions(result);
					articleFields = parser.returnFields(result);
					articleData = parser.returnContentNoFilter(result);

					numArticles = articleData.size();
					
					// Without `remove`, the list comes from the stored container. With `remove`,
					// it comes from the activity (so `con` must be an Activity) and is cleared
					// first, so a repeat call doesn't duplicate rows.
					LinearLayout articleList = (LinearLayout) container.findViewById(R.id.TableRowArticleList);
					if(remove) {
						articleList = (LinearLayout)((Activity) con).findViewById(R.id.TableRowArticleList);
						articleList.removeAllViews();
					}
					
					if (articleList != null) {

						TableRow.LayoutParams lp2 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						articleList.setLayoutParams(lp2);
						articleList.setOrientation(LinearLayout.VERTICAL);
						articleList.setPadding(10, 0, 10, 0);

						// Counts matched rows only. Because each match is appended to
						// CurrentDocArticleData, ii indexes that list correctly only if the list
						// held nothing before this call.
						int ii = 0;

						String docType = Html.fromHtml(data.get(fields.indexOf("prog_vrsta"))).toString();
						String docPE = Html.fromHtml(data.get(fields.indexOf("prog_pe"))).toString();
						String docID = Html.fromHtml(profID).toString();
						
						for(int i=0; i<numArticles; i++) {
							
							// All three keys are compared without case and with markup stripped,
							// on both the article and the document side.
							final String trenTip = Html.fromHtml(articleData.get(i).get(articleFields.indexOf("vrsta"))).toString();
							final String trenPE = Html.fromHtml(articleData.get(i).get(articleFields.indexOf("pe"))).toString();
							final String trenID = Html.fromHtml(articleData.get(i).get(articleFields.indexOf("sifr_1"))).toString();
							
							if(trenTip.equalsIgnoreCase(docType) && trenPE.equalsIgnoreCase(docPE) && trenID.equalsIgnoreCase(docID)) {
					
								new DataContainer(con).saveString("trenID",trenID);
								CurrentDocArticleData.add(articleData.get(i));
								
								final TableRow tr = new TableRow(con);
								tr.removeAllViews();
								tr.setClickable(true);
								tr.setFocusable(true);
								tr.setPadding(10, 10, 10, 10);
								tr.setLayoutParams(lp2);
	
								TextView item = new TextView(con);
								if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
									item.setTextColor(con.getResources().getColor(R.color.text_color_light));
								}
								else
									item.setTextColor(con.getResources().getColor(R.color.text_color_dark));
								
								ImageView im = new ImageView(con);
								im.setImageDrawable(con.getResources().getDrawable(R.drawable.slika));
								im.setLayoutParams(lp);
								
								// Each row shows name, quantity with unit, gross price and price
								// including tax, taken from the "nazi_1", "kolicina_1", "mere",
								// "brut" and "mpc1" columns.
								item.setText(Html.fromHtml("<b><h4>"+articleData.get(i).get(articleFields.indexOf("nazi_1"))+"</h4></b>" +
										"<b>"+con.getResources().getString(R.string.quantity)+" "+articleData.get(i).get(articleFields.indexOf("kolicina_1"))+" "+articleData.get(i).get(articleFields.indexOf("mere"))+"</b><br />" +
										"<b>"+con.getResources().getString(R.string.bruttoPrice)+" "+articleData.get(i).get(articleFields.indexOf("brut"))+" €</b><br />" +
										"<b>"+con.getResources().getString(R.string.priceIncludingTax)+" "+articleData.get(i).get(articleFields.indexOf("mpc1"))+" €</b>"));
								
								item.setPadding(10, 0, 0, 0);
								
								tr.addView(im);
								tr.addView(item);
	
								articleList.addView(tr);
	
								// Backgrounds alternate on i, the position among all fetched rows,
								// not among matches. Matches at positions 3 and 5 are both odd, so
								// both get the second background.
								if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
									if (i % 2 == 0) {
										tr.setBackgroundResource(R.layout.background);
									} else
										tr.setBackgroundResource(R.layout.background_2);
								}
								else {
									if (i % 2 == 0) {
										tr.setBackgroundResource(R.layout.background_light);
									} else
										tr.setBackgroundResource(R.layout.background_2_light);
								}
								
								// Copied into a final local so each click handler keeps its own
								// index.
								final int selArticle = ii;
								ii++;
								
								tr.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										addItemDialog2(selArticle, true, articleFields, CurrentDocArticleData.get(selArticle), con);
									}
								});
								
								// The article code identifies the line to delete together with the
								// document's type, business unit and id.
								final String idArticle = Html.fromHtml(articleData.get(i).get(articleFields.indexOf("sifr_2"))).toString();
								
								app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
								
								final String Str_user = app_preferences.getString("username", "");
								final String Str_pass = app_preferences.getString("password", "");
								
								// A long press asks for confirmation and then sends a delete
								// (f=4). On success the row is only hidden; articleData and
								// CurrentDocArticleData keep the entry.
								tr.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										new AlertDialog.Builder(con)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle(con.getResources().getString(R.string.brisanjeArtikla))
										.setMessage(con.getResources().getString(R.string.izbrisemArtikel))
										.setPositiveButton(con.getResources().getString(R.string.da), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												new Asyncer() {
													@Override
													public void onPostExecute(String result) {
														if (result.contains("error.")) {
															Toast.makeText(
																	con,
																	con.getResources()
																	.getString(R.string.niPovezave),
																	Toast.LENGTH_LONG).show();
															
														} else {
															
															Toast.makeText(con, con.getResources().getString(R.string.artikelJeIzbrisan), Toast.LENGTH_LONG).show();

															tr.setVisibility(View.GONE);
															
														}
													}
												}.execute(con.getResources().getString(R.string.URLprogros_a)
												+ "?f=4"
												+ "&licenceID="
												+ app_preferences.getString("licence", "")
												+ "&UserName=" + Uri.encode(Str_user)
												+ "&Password=" + Uri.encode(Str_pass)
												+ "&vrsta=" + trenTip
												+ "&pe=" + trenPE
												+ "&id=" + trenID
												+ "&sifr2=" + idArticle);
												
											}
										}).setNegativeButton(con.getResources().getString(R.string.ne), null).show();
										
										return true;
									}
								});
								
								// Dismissed after each match and again after the loop, so the
								// dialog also closes when nothing matched.
								p_dialog.dismiss();
							}
						}
						
						p_dialog.dismiss();
						
					} else {
						p_dialog.dismiss();
					}
				}
				
			}
		}.execute(con.getResources().getString(R.string.URLprogros_a)
		+ "?f=1"
		+ "&licenceID=" + app_preferences.getString("licence", ""));
	}
	
	/**
	 * Like fillArticles, but asks the service (f=3) for the articles of one document given by id,
	 * pe and tip, then filters on the same three keys. It recomputes the totals after each added
	 * row and after each delete. Rows get ids 1001+i so a later call can find and remove them.
	 */
	public void fillSingleDocArticles(final Context con, final View rootView, final ArrayList<String> data, final ArrayList<String> fields, final boolean remove, final String id, final String pe, final String tip) {
		
		p_dialog = new ProgressDialog(con);
		p_dialog.setTitle(con
				.getResources().getString(R.string.loading));
		p_dialog.setMessage(con
				.getResources().getString(R.string.loadingWait));
		p_dialog.show();
		
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		
		new Asyncer() {
			@Override
			public void onPostExecute(String result) {
				if (result.contains("error.")) {
					Toast.makeText(
							con,
							con.getResources().getString(R.string.niPovezave),
							Toast.LENGTH_LONG).show();
					p_dialog.dismiss();
				} else {
					Parser parser = new Parser();

					articleCaptions = parser.returnCaptions(result);
					articleFields = parser.returnFields(result);
					articleData = parser.returnContentNoFilter(result);
					
					// A null rootView falls back to the stored container.
					View cont;
					if(rootView==null)
						cont = container;
					else
						cont = rootView;
					
					LinearLayout articleList;
					LinearLayout articleListInner;
					if(cont==null) {
						// Both lists are looked up in the activity first. If that throws, for
						// example because `con` isn't an Activity, the lookup falls back to
						// rootView.
						articleList = (LinearLayout)((Activity) con).findViewById(R.id.TableRowArticleList);
						articleListInner = (LinearLayout)((Activity) con).findViewById(R.id.TableRowArticleListInner);
					}
					else {
						try {
							articleList = (LinearLayout)((Activity) con).findViewById(R.id.TableRowArticleList);
							articleListInner = (LinearLayout)((Activity) con).findViewById(R.id.TableRowArticleListInner);
						}
						catch(Exception e) {
							articleList = (LinearLayout) rootView.findViewById(R.id.TableRowArticleList);
							articleListInner = (LinearLayout) rootView.findViewById(R.id.TableRowArticleListInner);
						}
					}
					
					try {
						// A missing inner list makes removeAllViews throw; a new one with the same
						// id is then created and attached at the end.
						articleListInner.removeAllViews();
					}
					catch(Exception e) {
						articleListInner = new LinearLayout(con);
						articleListInner.setId(R.id.TableRowArticleListInner);
					}
					
					try {
						articleList.removeAllViews();
					}
					catch(Exception e) { }
					
					// remove rows left over from a previous fill
					for(int i=0; i<articleData.size(); i++) {
						// Matches the ids set on the rows below; a missing row leaves tr null, and
						// the exception is ignored.
						int ii_ = 1001+i;
						try {
							TableRow tr = (TableRow) cont.findViewById(ii_);
							tr.setVisibility(View.GONE);
							articleListInner.removeView(tr);
						}
						catch(Exception e) { }
					}
					
					TableRow.LayoutParams lp2 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					articleListInner.setLayoutParams(lp2);
					articleListInner.setOrientation(LinearLayout.VERTICAL);
					articleListInner.setPadding(10, 0, 10, 0);

					int ii = 0;
					
					for(int i=0; i<articleData.size(); i++) {
						
						String trenTip = Html.fromHtml(articleData.get(i).get(articleFields.indexOf("vrsta"))).toString();
						String trenPE = Html.fromHtml(articleData.get(i).get(articleFields.indexOf("pe"))).toString();
						String trenID = Html.fromHtml(articleData.get(i).get(articleFields.indexOf("sifr_1"))).toString();
						
						if(trenTip.equalsIgnoreCase(tip) && trenPE.equalsIgnoreCase(pe) && trenID.equalsIgnoreCase(id)) {
				
							new DataContainer(con).saveString("trenID",trenID);

							CurrentDocArticleData.add(articleData.get(i));
							
							final TableRow tr = new TableRow(con);
							tr.removeAllViews();
							tr.setClickable(true);
							tr.setFocusable(true);
							// The id is based on i, the position among all fetched rows, so the
							// cleanup loop above can find the same row on the next call.
							tr.setId(1001+i);
							tr.setPadding(10, 10, 10, 10);
							tr.setLayoutParams(lp2);

							TextView item = new TextView(con);
							if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
								item.setTextColor(con.getResources().getColor(R.color.text_color_light));
							}
							else
								item.setTextColor(con.getResources().getColor(R.color.text_color_dark));
							
							ImageView im = new ImageView(con);
							im.setImageDrawable(con.getResources().getDrawable(R.drawable.slika));
							im.setLayoutParams(lp);
							
							item.setText(Html.fromHtml("<b><h4>"+articleData.get(i).get(articleFields.indexOf("nazi_1"))+"</h4></b>" +
									"<b>"+con.getResources().getString(R.string.quantity)+" "+articleData.get(i).get(articleFields.indexOf("kolicina_1"))+" "+articleData.get(i).get(articleFields.indexOf("mere"))+"</b><br />" +
									"<b>"+con.getResources().getString(R.string.bruttoPrice)+" "+articleData.get(i).get(articleFields.indexOf("brut"))+" €</b><br />" +
									"<b>"+con.getResources().getString(R.string.priceIncludingTax)+" "+articleData.get(i).get(articleFields.indexOf("mpc1"))+" €</b>"));
							
							item.setPadding(10, 0, 0, 0);
							
							tr.addView(im);
							tr.addView(item);

							articleListInner.addView(tr);

							if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
								if (i % 2 == 0) {
									tr.setBackgroundResource(R.layout.background);
								} else
									tr.setBackgroundResource(R.layout.background_2);
							}
							else {
								if (i % 2 == 0) {
									tr.setBackgroundResource(R.layout.background_light);
								} else
									tr.setBackgroundResource(R.layout.background_2_light);
							}
							
							final int selArticle = ii;
							ii++;
							
							tr.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									// selArticle counts matches but indexes the full articleData,
									// so it points at the clicked row when every fetched row
									// matches, as it does when the service has already filtered by
									// document.
									addItemDialog2(selArticle, true, articleFields, articleData.get(selArticle), con);
								}
							});
							
							final String idArticle = Html.fromHtml(articleData.get(i).get(articleFields.indexOf("sifr_2"))).toString();
							
							app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
							
							final String Str_user = app_preferences.getString("username", "");
							final String Str_pass = app_preferences.getString("password", "");
							
							// The delete handler removes this exact list object rather than an
							// index, so earlier deletes don't shift which entry it removes.
							final ArrayList<String> i_del = articleData.get(i);
							tr.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									new AlertDialog.Builder(con)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(con.getResources().getString(R.string.brisanjeArtikla))
									.setMessage(con.getResources().getString(R.string.izbrisemArtikel))
									.setPositiveButton(con.getResources().getString(R.string.da), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new Asyncer() {
												@Override
												public void onPostExecute(String result) {
													if (result.contains("error.")) {
														Toast.makeText(
																con,
																con.getResources()
																.getString(R.string.niPovezave),
																Toast.LENGTH_LONG).show();
														
													} else {
														
														Toast.makeText(con, con.getResources().getString(R.string.artikelJeIzbrisan), Toast.LENGTH_LONG).show();
														
														articleData.remove(i_del);
														// Totals are recomputed from what remains in
														// articleData after the removal.
														updateCartValues(articleData, articleFields, rootView, (Activity)con);
														
														tr.setVisibility(View.GONE);
													}
												}
											}.execute(con.getResources().getString(R.string.URLprogros_a)
											+ "?f=4"
											+ "&licenceID="
											+ app_preferences.getString("licence", "")
											+ "&UserName=" + Uri.encode(Str_user)
											+ "&Password=" + Uri.encode(Str_pass)
											+ "&vrsta=" + tip
											+ "&pe=" + pe
											+ "&id=" + id
											+ "&sifr2=" + idArticle);
											
										}
									}).setNegativeButton(con.getResources().getString(R.string.ne), null).show();
									
									return true;
								}
							});
							
							// Recomputed over the whole of articleData each time, so after the
							// last match the totals cover every fetched row.
							updateCartValues(articleData, articleFields, rootView, (Activity)con);
						}
					}
					
					try {
						// Fails if the inner list is already attached to a parent or if
						// articleList is null; that exception is ignored.
						articleList.addView(articleListInner);
					}
					catch(Exception e) {}
					
					p_dialog.dismiss();
				}
				
			}
		}.execute(con.getResources().getString(R.string.URLprogros_a)
		+ "?f=3"
		+ "&licenceID=" + app_preferences.getString("licence", "")
		+ "&id=" + id
		+ "&pe=" + pe
		+ "&vrsta=" + tip);
	}
		
	/**
	 * Sums quantity × net price ("pcena_1") and quantity × price with tax ("mpc1") over every row.
	 * Each value goes through formatNumber and then Html.fromHtml, so "<b>2,00</b>" becomes
	 * "2.00". Quantity "2,00" and price "3,50" add 7.0, shown as "7,0". A value that still doesn't
	 * parse throws NumberFormatException out of this method.
	 */
	private void updateCartValues(ArrayList<ArrayList<String>> articleData, ArrayList<String> articleFields, View rootView, Activity activity) {
		// recompute the sums shown in ET_sum and ET_sumIncTax
		
		double sum = 0, sumIncTax = 0;
		double tmp_kol = 0, tmp_c1 = 0, tmp_c2 = 0;
		
		for(int i=0; i<articleData.size(); i++) {
			
			tmp_kol = Double.valueOf(Html.fromHtml(formatNumber(articleData.get(i).get(articleFields.indexOf("kolicina_1")))).toString());
			tmp_c1 = Double.valueOf(Html.fromHtml(formatNumber(articleData.get(i).get(articleFields.indexOf("pcena_1")))).toString());
			tmp_c2 = Double.valueOf(Html.fromHtml(formatNumber(articleData.get(i).get(articleFields.indexOf("mpc1")))).toString());
			
			sum += tmp_kol*tmp_c1;
			sumIncTax += tmp_kol*tmp_c2;
		}
		
		// rootView is tried first; if it's null or lacks the fields, the activity's views are
		// used, and a second failure is ignored.
		try {
			EditText ET_sum = (EditText)rootView.findViewById(R.id.ET_sum);
			ET_sum.setText(Html.fromHtml(String.valueOf(sum).replace(".", ",")));
			EditText ET_sumIncTax = (EditText)rootView.findViewById(R.id.ET_sumIncTax);
			ET_sumIncTax.setText(Html.fromHtml(String.valueOf(sumIncTax).replace(".", ",")));
		}
		catch(Exception e) {
			// fall back to the activity's views
			try {
				EditText ET_sum = (EditText)activity.findViewById(R.id.ET_sum);
				ET_sum.setText(Html.fromHtml(String.valueOf(sum).replace(".", ",")));
				EditText ET_sumIncTax = (EditText)activity.findViewById(R.id.ET_sumIncTax);
				ET_sumIncTax.setText(Html.fromHtml(String.valueOf(sumIncTax).replace(".", ",")));
			} catch(Exception e2) {}
			
		}
	}

	/**
	 * Opens the article editor through ArticlesActivity.getArticles with the stored context,
	 * container, document data and fields; `fill` says whether to pre-fill from
	 * selectedArticleData.
	 */
	private void addItemDialog(int selected, final boolean fill, final ArrayList<String> fieldsOfArticles, ArrayList<String> selectedArticleData) {

		final ArticlesActivity article = new ArticlesActivity();
		
		article.getArticles(con, container, data, fields, selected, fill, fieldsOfArticles, selectedArticleData);
	}
	
	/**
	 * Same as addItemDialog, but with a caller-supplied context, as used by the article row click
	 * handlers.
	 */
	private void addItemDialog2(int selected, final boolean fill, final ArrayList<String> fieldsOfArticles, ArrayList<String> selectedArticleData, Context cont) {

		final ArticlesActivity article = new ArticlesActivity();
		
		article.getArticles(cont, container, data, fields, selected, fill, fieldsOfArticles, selectedArticleData);
	}

	/**
	 * The focus listener is empty; only a click opens the date picker.
	 */
	private void dateDialogListener(final EditText ET) {

		ET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		ET.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				setDate(ET);
			}
		});
	}

	/**
	 * Shows a DatePicker dialog and on OK writes the date as day.month.year in bold. DatePicker
	 * months start at 0, so index 2 is written as 3. This matches the "d.M.yyyy" input pattern of
	 * getconvertdate1.
	 */
	private void setDate(final EditText ET) {
		dialog = new AlertDialog.Builder(con);
		LayoutInflater li = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v1 = li.inflate(R.layout.datepicker, null);
		dialog.setView(v1);
		dialog.setTitle(con.getResources().getString(
				R.string.pickDateFrom));
		// `alert` is built before the OK button is added; the dialog that appears is the one
		// dialog.show() creates below, which has the button.
		alert = dialog.create();
		dialog.setPositiveButton(con.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						DatePicker dp = (DatePicker) v1
								.findViewById(R.id.datePicker1);
						ET.setText(Html.fromHtml("<b>"+dp.getDayOfMonth() + "."
								+ (dp.getMonth() + 1) + "." + dp.getYear()+"</b>"));
					}
				});

		dialog.show();
	}

	/**
	 * Left-aligns every collected EditText.
	 */
	private void styleEditText() {

		for (int i = 0; i < listETs.size(); i++) {
			listETs.get(i).setGravity(Gravity.LEFT);
		}

	}

	/**
	 * Sets 5 px horizontal padding on every collected Spinner.
	 */
	private void styleSpinner() {

		for (int i = 0; i < listSPs.size(); i++) {
			listSPs.get(i).setPadding(5, 0, 5, 0);
		}

	}

	/**
	 * Turns a mostly horizontal fling into a resize of `view` to a fifth of its width. Any
	 * exception is swallowed and the method always returns false, so the fling is never consumed.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// Flings that drift more than 250 px vertically are ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// Only the right-to-left branch records the width before shrinking.
					prevWidth = view.getWidth();

					final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					// Overrides the MATCH_PARENT width from the constructor: a 500 px view becomes
					// 100 px.
					lp.width = (int) (view.getWidth() * 0.2);

					view.setClickable(true);
					view.setOnTouchListener(gestureListener);
					view.setLayoutParams(lp);
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					// Left-to-right flings shrink the view the same way.
					lp.width = (int) (view.getWidth() * 0.2);

					view.setClickable(true);
					view.setOnTouchListener(gestureListener);
					view.setLayoutParams(lp);
				}
			} catch (Exception e) {
			}

			return false;
		}
	}
}
