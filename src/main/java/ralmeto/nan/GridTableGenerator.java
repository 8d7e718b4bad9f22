/*
 * Builds the document list for one document type inside a host view, as a three-column grid or as
 * a full table with a totals row, from rows of string cells whose columns are found by field name.
 * Rows are kept only when they match stored preferences, and optionally only when the company name
 * equals a search text. Grid clicks select and then open DocumentActivity, address clicks open
 * GoogleMaps, and a long click deletes on the server. load must run first, because every builder
 * reads the context, container and data it stores.
 */
package ralmeto.nan;

import Ixbelix.Invoice;
import Ixbelix.Offer;
import Ixbelix.Proforma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Does not build its screen in onCreate; the owner calls load with its own context and container,
 * and all views are added to that container rather than to this activity's window.
 */
public class GridTableGenerator extends Activity implements TitlesFragment.OnItemSelectedListener {

	private SharedPreferences app_preferences;
	private static final String PREFS_NAME = "app_preferences";
	/**
	 * Static, so every instance shares the last context given to load; dialogs, preferences,
	 * resources and activity launches all go through it.
	 */
	private static Context con;
	public View container;
	/**
	 * Column captions in display order; the table builds one header cell and one data cell per
	 * caption, so captions and each data row must have at least as many entries as there are
	 * captions.
	 */
	private ArrayList<String> captions = new ArrayList<String>();
	/**
	 * Field keys in the same order as the cells of each data row; fields.indexOf(key) is how every
	 * method finds a column, and a missing key gives -1.
	 */
	private ArrayList<String> fields = new ArrayList<String>();
	/**
	 * Distinct company names with the <b> tags stripped, filled while rows are built and passed to
	 * MenuGenerator.generateEditMenu.
	 */
	private ArrayList<String> companys = new ArrayList<String>();
	/**
	 * Every TextView created by the builders, kept so setFontSize and setTextColor can restyle
	 * them all later.
	 */
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
	/**
	 * Indexes into data of the rows that matched the company search in the grid, in display order;
	 * the grid's filtered click index is a position in this list.
	 */
	private ArrayList<Integer> filterIDs = new ArrayList<Integer>();
	/**
	 * Same as filterIDs, for the table view.
	 */
	private ArrayList<Integer> filterIDsTable = new ArrayList<Integer>();
	public ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
	/**
	 * The matching data rows themselves, parallel to filterIDs or filterIDsTable, used as the
	 * "data" extra when a filtered row is opened.
	 */
	private ArrayList<ArrayList<String>> dataAutoComp = new ArrayList<ArrayList<String>>();
	/**
	 * Number of rows of data to walk; both builders loop from 0 to this count, so it must not
	 * exceed data.size().
	 */
	private int numDocuments = 0;
	private int numOfCells = 0;
	/**
	 * Data index of the last clicked table row, also saved as "selectedRow" in DataContainer and
	 * returned by getSelectedRow; -1 until a table cell is clicked.
	 */
	private int selectedRow = -1;
	private int selectedRowGrid = -1;
	/**
	 * Last clicked positions: prevI and prevJ for the table, prevIgrid for the grid; a grid click
	 * whose index equals prevIgrid opens the document.
	 */
	private int prevI = 0, prevJ = 0, prevIgrid = 0, prevJgrid = 0;
	/**
	 * -1 means the scroll position has not been captured yet; setScrollStartPos records it only
	 * once.
	 */
	private int startScrollPos = -1;
	/**
	 * autoCompleteSTrows counts the rows that matched the company search in the current build; pos
	 * and cat come from load and pick the document type on the back key.
	 */
	private int autoCompleteSTrows = 0, pos = 0, cat = 0, lastSelTable = 0;
	
	/**
	 * autocomplete is true once a row has matched a search of two or more characters, and click
	 * handlers use it to choose between data and the filtered lists.
	 */
	private boolean changeFont = true, autocomplete = false,
			reload = false, showTable = true,bottom = false;
	/**
	 * textColor is a color string for Color.parseColor; it starts as black and is replaced from
	 * theme resources in setFontSize and onBottomReached.
	 */
	private String autoCompSearch = "", type = "", result = "", textColor ="#000000";
	/**
	 * Request code passed to startActivityForResult when a document is opened.
	 */
	private static int CODE = 1;
	/**
	 * Running column totals for the table, one per summed field, added to by calculateSum and read
	 * by getCalculatedSum.
	 */
	private double sumPopust = 0, sumDO_20 = 0, sumDDV_20 = 0, sumDO_85 = 0,
			sumDDV_85 = 0, sumBddv = 0, sumZddv = 0, sumPaid = 0,
			sumNotPaid = 0, sumCassaSconto = 0, sumEUR = 0;
	/**
	 * Holds the intent that openDocument prepares so TheDocumentTask can start it.
	 */
	Intent docIntent4Task;
	private ProgressDialog dialog;
	/**
	 * Company, address, postal code and city of the last address clicked, set just before
	 * TheGoogleTask runs, which copies them into the GoogleMaps intent.
	 */
	String comp4GM = "", addr4GM = "", post4GM = "", city4GM = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View getContainer() {
		return container;
	}
	
	/**
	 * Stores the arguments, applies the stored theme and type, clears the previous views, then
	 * builds the grid; every later click and reload depends on the context, container and data
	 * kept here.
	 */
	public void load(Context con_, View container_, int pos_, int cat_,
			String type_, String result_, int num_,
			ArrayList<String> captions_, ArrayList<String> fields_,
			ArrayList<ArrayList<String>> data_, boolean reload_,
			boolean showTable_,String autoCompSearch_) {
		con = con_;
		container = container_;
		pos = pos_;
		cat = cat_;
		type = type_;
		result = result_;
		numDocuments = num_;
		captions = captions_;
		fields = fields_;
		data = data_;
		reload = reload_;
		// This first assignment is overwritten a few lines below by the "showTable" value read
		// from DataContainer.
		showTable = false;
		autoCompSearch = autoCompSearch_;

		// The theme id saved under "mThemeId" in DataContainer is applied before any view is
		// created, so new views pick up its styles.
		con.setTheme(new DataContainer(con).getInt("mThemeId"));
		// Saved as "currentType" so the delete and scroll reloads can later tell whether to reload
		// Offer, Proforma or Invoice.
		new DataContainer(con).saveString("currentType", type);
		showTable = new DataContainer(con).getBool("showTable");
		// Old views are removed before building, otherwise each reload would add a second grid
		// under the first.
		cleanUp();
		generateGrid();
		// Font size and theme text color are applied only on a first load; a reload keeps the
		// sizes already set, and any failure here is ignored.
		try {
			if (!reload)
				setFontSize(con);
		} catch (Exception e) {
		}
		new Debug().toast(con.getString(R.string.tableRefreshed),con,1);
	}

	/**
	 * Removes what a previous build added: all views of the table container header3, the inner
	 * grid tagged "tableOfProformasG" from header2, and the view tagged "idconttv". Any exception,
	 * such as a missing view, is swallowed so a first build still proceeds.
	 */
	private void cleanUp() {
		try {
			// header2 is declared as a TableLayout in generateGrid; the cast to LinearLayout works
			// because TableLayout extends LinearLayout.
			LinearLayout grid = (LinearLayout) container
					.findViewById(R.id.header2);
			LinearLayout table = (LinearLayout) container
					.findViewById(R.id.header3);
			TableLayout layout = (TableLayout) container
					.findViewWithTag("tableOfProformasT");
			TableLayout fg = (TableLayout) container.findViewWithTag("tableOfProformasG");
			TableRow row = (TableRow) container.findViewWithTag("tableOfProformasG_row");
			table.removeAllViews();
			grid.removeView(fg);
			TextView tv = (TextView) container
					.findViewWithTag("idconttv");
			table.removeView(tv);
		} catch (Exception e) {

		}

	}

	/**
	 * Builds the full table into header3: a header row of captions, one row per document whose
	 * "prog_pe" value equals the stored "pe" preference, a totals row, and click handlers on every
	 * cell. Column sums are accumulated along the way through calculateSum.
	 */
	private void generateTable() {
		new DataContainer(con).saveBool("isDocOpen", false);
		new MenuGenerator().generateEditMenu(con, container, companys, cat, pos,
				"");
		autoCompleteSTrows = 0;
		TableLayout table = (TableLayout) container
				.findViewById(R.id.header3);
		setScrollStartPos();
		table.setTag("tableOfProformasT");
		table.setPadding(10, 0, 10, 10);
		TableRow tr = new TableRow(con);
		tr.setPadding(2, 0, 0, 2);
		// Header and table colors depend on the stored theme: the dark theme uses row_head and
		// tableBackgroundDark, any other theme uses row_headDark and tableBackgroundLight.
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
			tr.setBackgroundColor(con.getResources().getColor(
					R.color.row_head));
			table.setBackgroundColor(con.getResources().getColor(
					R.color.tableBackgroundDark));
		} else {
			tr.setBackgroundColor(con.getResources().getColor(
					R.color.row_headDark));
			table.setBackgroundColor(con.getResources().getColor(
					R.color.tableBackgroundLight));
		}
		TableRow trTotal = new TableRow(con);
		// One layout-params object is shared by every header, data and total cell, giving each a 2
		// px top margin and 4 px right margin.
		TableRow.LayoutParams llp = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 2, 4, 0);
		for (int i = 0; i < captions.size(); i++) {
			LinearLayout cell = new LinearLayout(con);
			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
				cell.setBackgroundResource(R.layout.background_header);
			} else {
				cell.setBackgroundResource(R.layout.background_header_light);
			}
			cell.setLayoutParams(llp);
			cell.setGravity(Gravity.CENTER);
			TextView tv = new TextView(con);
			listTextviews.add(tv);
			tv.setText(Html.fromHtml("<b>"+captions.get(i)+"</b>"));
	
			tv.setPadding(6, 6, 6, 6);
			tv.setTextColor(Color.parseColor(textColor));
			cell.addView(tv);

			tr.addView(cell);
		}
		table.addView(tr);
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		// The stored "pe" value, defaulting to "00" when none is saved; only rows whose "prog_pe"
		// cell equals it, ignoring case, become table rows.
		String Str_pe = app_preferences.getString("pe", "00");
		// Counts rows that passed the pe filter so far; it drives when total cells are added.
		int stFilteredDocs = 0;
		for (int i = 0; i < numDocuments; i++) {
			// Cells may hold HTML such as <b> tags, so Html.fromHtml turns them into plain text
			// before comparing.
			String peTmp = Html.fromHtml(
					data.get(i).get(fields.indexOf("prog_pe")).toString()
							.trim()).toString();
			if (peTmp.equalsIgnoreCase(Str_pe)) {
				TableRow tableRow = new TableRow(con);
				tableRow.setBackgroundColor(Color.TRANSPARENT);
				tableRow.setPadding(2, 0, 0, 2);
				// Tag "row" plus the data index lets a later click find this row by tag to clear
				// its highlight.
				tableRow.setTag("row" + i);
				for (int j = 0; j < captions.size(); j++) {

					final LinearLayout cell = new LinearLayout(con);
					if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
						cell.setBackgroundResource(R.layout.background);
					} else {
						cell.setBackgroundResource(R.layout.background_light);
					}
					cell.setLayoutParams(llp);
					cell.setGravity(Gravity.CENTER);
					// Tag "cell" plus "row,column", e.g. "cell3,2" for data row 3, column 2, so
					// the click handler can look cells up again.
					cell.setTag("cell" + i + "," + j);

					TextView tv = new TextView(con);
					listTextviews.add(tv);
					tv.setText(Html.fromHtml(data.get(i).get(j)));

					if (j == fields.indexOf("prog_nazi_1"))
                    {
                        // Adds the company name once, with <b> tags removed and trimmed, so the
                        // menu gets each company a single time.
                        if(!companys.contains(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim())) companys.add(data.get(i).get(j).toString().replace("<b>","").replace("</b>","").trim());
                    }

					// Called for every cell; calculateSum only adds when j is one of the summed
					// columns.
					calculateSum(i,j);

					tv.setPadding(8, 20, 8, 20);
					tv.setTextColor(Color.parseColor(textColor));
					tv.setTextSize(16);

					cell.addView(tv);
					tableRow.addView(cell);
					final int ii = i;
					final int jj = j;
					numOfCells++;
					cell.setOnClickListener(new View.OnClickListener() {

						// Records the clicked row, highlights it with row_selected, opens
						// GoogleMaps when an address, postal code or city cell was clicked, then
						// opens DocumentActivity for the row. Any exception resets "isDocOpen" to
						// false.
						public void onClick(final View v) {
							try {
								selectedRow = ii;
								new DataContainer(con)
										.saveInt("selectedRow", ii);
								showDetails(ii, jj, v.getContext());
								tableRow.setBackgroundColor(con.getResources()
										.getColor(R.color.row_selected));
								int ii_ = ii;
								// Only the address, postal code and city columns start the map
								// lookup; clicks on other columns go straight to opening the
								// document.
								if (jj == fields.indexOf("prog_nasl")
										|| jj == fields.indexOf("prog_ptts")
										|| jj == fields
												.indexOf("prog_ptti")) {
									try {
										String comp = data.get(selectedRow)
												.get(fields
														.indexOf("prog_nazi_1"))
												.replace("<b>", "")
												.replace("</b>", "");
										String addr = data.get(selectedRow)
												.get(fields
														.indexOf("prog_nasl"))
												.replace("<b>", "")
												.replace("</b>", "");
										String post = data.get(selectedRow)
												.get(fields
														.indexOf("prog_ptts"))
												.replace("<b>", "")
												.replace("</b>", "");
										String city = data.get(selectedRow)
												.get(fields
														.indexOf("prog_ptti"))
												.replace("<b>", "")
												.replace("</b>", "");
										comp4GM = comp;
										addr4GM = addr;
										post4GM = post;
										city4GM = city;
										// An address of zero or one character shows the noAddress
										// message instead of opening the map.
										if (addr.length() > 1) {

											new TheGoogleTask().execute();

										} else {
											new Debug()
													.toast(con
															.getResources()
															.getString(
																	R.string.noAddress),
															con, 1);
										}
									} catch (Exception e) {
									}
								}
								if (autocomplete)
									ii_ = ii;

								// Without a search the click index is the data index itself, so
								// the intent is filled straight from data.
								if (!autocomplete) {

									// DocumentActivity receives the row as separate extras:
									// company and document number as plain text, address, "postal
									// code - city", the row position, the row count and the whole
									// row under "data"; openDocument then adds every row.
									Intent launch = new Intent(con,
											DocumentActivity.class);
									launch.putExtra(
											"comp",
											Html.fromHtml(
													data.get(ii_)
															.get(fields
																	.indexOf("prog_nazi_1"))
															.trim()).toString());
									launch.putExtra(
											"profID",
											Html.fromHtml(
													data.get(ii_)
															.get(fields
																	.indexOf("prog_stdo"))
															.trim()).toString());
									launch.putExtra(
											"addr",
											Html.fromHtml(
													data.get(ii_)
															.get(fields
																	.indexOf("prog_nasl"))
															.trim()).toString());
									launch.putExtra(
											"postCity",
											data.get(ii_)
													.get(fields
															.indexOf("prog_ptts"))
													.trim().toString() + " - "
													+ data.get(ii_)
															.get(fields
																	.indexOf("prog_ptti"))
															.trim());
									launch.putExtra("selected", ii_);
									launch.putExtra("dataSize", data.size());
									launch.putStringArrayListExtra("captions",
											captions);
									launch.putStringArrayListExtra("fields",
											fields);
									launch.putStringArrayListExtra("data",
											data.get(ii_));

									openDocument(launch);
								} else {
									// With a search, the click index is turned into a position in
									// filterIDsTable by subtracting the number of matching rows
									// plus one and clamping at 0; e.g. data index 4 with 3
									// matching rows gives 0.
									ii_ = ii_ - autoCompleteSTrows - 1;
									if (ii_ < 0)
										ii_ = 0;

									Intent launch = new Intent(con,
											DocumentActivity.class);
									launch.putExtra(
											"comp",
											Html.fromHtml(
													data.get(
															filterIDsTable.get(ii_))
															.get(fields
																	.indexOf("prog_nazi_1"))
															.trim()).toString());
									launch.putExtra(
											"profID",
											Html.fromHtml(
													data.get(
															filterIDsTable.get(ii_))
															.get(fields
																	.indexOf("prog_stdo"))
															.trim()).toString());
									launch.putExtra(
											"addr",
											Html.fromHtml(
													data.get(
															filterIDsTable.get(ii_))
															.get(fields
																	.indexOf("prog_nasl"))
															.trim()).toString());
									launch.putExtra(
											"postCity",
											data.get(
													filterIDsTable.get(ii_))
													.get(fields
															.indexOf("prog_ptts"))
													.trim().toString()
													+ " - "
													+ data.get(
															filterIDsTable.get(ii_))
															.get(fields
																	.indexOf("prog_ptti"))
															.trim());
									launch.putExtra("selected", ii_);
									launch.putExtra("dataSize", data.size());
									launch.putStringArrayListExtra("captions",
											captions);
									launch.putStringArrayListExtra("fields",
											fields);
									launch.putStringArrayListExtra("data",
											dataAutoComp.get(ii_));
									openDocument(launch);

								}

								// Marks a document as open; the catch below resets it when any
								// step of the click fails.
								new DataContainer(con).saveBool("isDocOpen",
										true);
								// When another row was clicked last time, that row is found by its
								// "row" tag and its highlight cleared; the lookup is wrapped so a
								// missing row is ignored.
								if (ii_ != prevI) {
									try {
										TableRow trCurrent = (TableRow) table
												.findViewWithTag("row" + prevI);

										trCurrent.setBackgroundColor(Color.TRANSPARENT);
									} catch (Exception e) {
									}
								} else {
									// A click on the same row as the previous one builds the same
									// intent again from data or from the filtered lists and calls
									// openDocument.
									if (!autocomplete) {

										Intent launch = new Intent(con,
												DocumentActivity.class);
										launch.putExtra(
												"comp",
												Html.fromHtml(
														data.get(ii_)
																.get(fields
																		.indexOf("prog_nazi_1"))
																.trim())
														.toString());
										launch.putExtra(
												"profID",
												Html.fromHtml(
														data.get(ii_)
																.get(fields
																		.indexOf("prog_stdo"))
																.trim())
														.toString());
										launch.putExtra(
												"addr",
												Html.fromHtml(
														data.get(ii_)
																.get(fields
																		.indexOf("prog_nasl"))
																.trim())
														.toString());
										launch.putExtra(
												"postCity",
												data.get(ii_)
														.get(fields
																.indexOf("prog_ptts"))
														.trim()
														.toString()
														+ " - "
														+ data.get(ii_)
																.get(fields
																		.indexOf("prog_ptti"))
																.trim());
										launch.putExtra("selected", ii_);
										launch.putExtra("dataSize",
												data.size());
										launch.putStringArrayListExtra(
												"captions", captions);
										launch.putStringArrayListExtra(
												"fields", fields);
										launch.putStringArrayListExtra(
												"data", data.get(ii_));

										openDocument(launch);

									} else {
										ii_ = ii_ - autoCompleteSTrows - 1;
										if (ii_ < 0)
											ii_ = 0;

										Intent launch = new Intent(con,
												DocumentActivity.class);
										launch.putExtra(
												"comp",
												Html.fromHtml(
														data.get(
																filterIDsTable.get(ii_))
																.get(fields
																		.indexOf("prog_nazi_1"))
																.trim())
														.toString());
										launch.putExtra(
												"profID",
												Html.fromHtml(
														data.get(
																filterIDsTable.get(ii_))
																.get(fields
																		.indexOf("prog_stdo"))
																.trim())
														.toString());
										launch.putExtra(
												"addr",
												Html.fromHtml(
														data.get(
																filterIDsTable.get(ii_))
																.get(fields
																		.indexOf("prog_nasl"))
																.trim())
														.toString());
										launch.putExtra(
												"postCity",
												data.get(
														filterIDsTable.get(ii_))
														.get(fields
																.indexOf("prog_ptts"))
														.trim()
														.toString()
														+ " - "
														+ data.get(
																filterIDsTable.get(ii_))
																.get(fields
																		.indexOf("prog_ptti"))
																.trim());
										launch.putExtra("selected", ii_);
										launch.putExtra("dataSize",
												data.size());
										launch.putStringArrayListExtra(
												"captions", captions);
										launch.putStringArrayListExtra(
												"fields", fields);
										launch.putStringArrayListExtra(
												"data", dataAutoComp.get(ii_));
										openDocument(launch);

									}
									new DataContainer(con).saveBool(
											"isDocOpen", true);
								}

								LinearLayout cellTmp;

								if (!autocomplete)
									cellTmp = (LinearLayout) table
											.findViewWithTag("cell" + prevI
													+ "," + prevJ);
								else
									cellTmp = (LinearLayout) table
											.findViewWithTag("cell" + (prevI)
													+ "," + prevJ);

								// Remembers this click so the next click can clear this row's
								// highlight.
								prevI = ii_;
								prevJ = jj;

								lastSelTable = ii_;
								// The row is re-tagged with its click index so the next click's
								// lookup by "row" + prevI finds it.
								tableRow.setTag("row" + lastSelTable);

								cellTmp = (LinearLayout) table
										.findViewWithTag("cell"
												+ (autoCompleteSTrows + ii_ - 1)
												+ "," + jj);
							} catch (Exception e) {

								new DataContainer(con).saveBool("isDocOpen",
										false);
							}
						}
					});
					// Total cells are added only while i equals the count of matching rows so far,
					// that is while no earlier row has been skipped by the pe filter; each shows
					// the running sum of column j at that point.
					if (i == stFilteredDocs) {
						trTotal.setPadding(2, 0, 0, 2);
						trTotal.setTag("Totalrow");

						final LinearLayout cellT = new LinearLayout(con);
						if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
							cellT.setBackgroundResource(R.layout.background_header);
						} else {
							cellT.setBackgroundResource(R.layout.background_header_light);
						}
						cellT.setLayoutParams(llp);
						cellT.setGravity(Gravity.CENTER);
						cellT.setTag("cellTotal" + i + "," + j);

						TextView tvT = new TextView(con);
						listTextviews.add(tvT);

						// "#.##" prints at most two decimals and drops trailing zeros, e.g. 1234.5
						// prints as "1234.5" and 10.0 as "10".
						DecimalFormat twoDForm = new DecimalFormat("#.##");

						// getCalculatedSum returns -1.0 for columns that are not summed, and those
						// total cells show "/" instead of a number.
						if (getCalculatedSum(j) == -1)
							tvT.setText(Html.fromHtml("<b>" + "/" + "</b>"));
						else
							tvT.setText(Html.fromHtml("<b>"+twoDForm.format(getCalculatedSum(j))+"</b>"));

						tvT.setPadding(8, 20, 8, 20);
						tvT.setTextColor(Color.parseColor(textColor));
						tvT.setTextSize(16);

						cellT.addView(tvT);
						trTotal.addView(cellT);
					}

				}

				// A search of two or more characters limits the table to rows whose company name
				// equals it, ignoring case; a shorter search adds every row that passed the pe
				// filter.
				if (autoCompSearch.length() > 1) {
					String compName = Html.fromHtml(
							data.get(i).get(fields.indexOf("prog_nazi_1"))
									.trim()).toString();
					String autOCName = autoCompSearch;
					if (compName.equalsIgnoreCase(autOCName)) {
						table.addView(tableRow);
						// The data index is stored so a later click can map the filtered position
						// back to the row in data.
						filterIDsTable.add(i);
						dataAutoComp.add(data.get(i));

						// Filtered rows are tagged by their position among matches, not by data
						// index.
						tableRow.setTag("row" + autoCompleteSTrows);

						tableRow.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});

						// Counted after adding, so it equals the number of rows shown once the
						// loop ends.
						autoCompleteSTrows++;
						autocomplete = true;
					}
				} else {
					table.addView(tableRow);
					autocomplete = false;
				}

				stFilteredDocs++;

			}
		}

		// The totals row goes last, below all data rows.
		table.addView(trTotal);

		// Installs the scroll listener that reloads the list when the bottom is reached, then
		// hides the loading row.
		onBottomReached(table, container);
		TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);

		trLoad.setVisibility(View.GONE);

	}

	/**
	 * Adds the value of cell (i, j) to the running sum that belongs to column j. The text loses
	 * its <b> tags and is trimmed, every "." is removed as a thousands separator and "," becomes
	 * the decimal point; e.g. "<b>1.234,50</b>" becomes "1234.50" and adds 1234.5. A value that
	 * cannot be parsed shows a short error toast and adds nothing.
	 */
	private void calculateSum(int i, int j) {
		// Summed columns: prog_rabz, prog_davo1, prog_davz1, prog_davo2,
		// prog_davz2, prog_skup, prog_skup2, prog_plac, prog_nepl, prog_cass, prog_eur

		try {
			
			if (j == fields.indexOf("prog_rabz"))
				sumPopust += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_davo1"))
				sumDO_20 += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_davz1"))
				sumDDV_20 += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_davo2"))
				sumDO_85 += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_davz2"))
				sumDDV_85 += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_skup"))
				sumBddv += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_skup2"))
				sumZddv += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_plac"))
				sumPaid += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_nepl"))
				sumNotPaid += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_cass"))
				sumCassaSconto += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			if(j == fields.indexOf("prog_eur"))
				sumEUR += Double.parseDouble(data.get(i).get(j).toString().replace("<b>", "").replace("</b>", "").trim().replace(".", "").replace(",", "."));
			
		} catch (Exception e) {
			Toast.makeText(con,
					con.getResources().getString(R.string.napaka) + " : "
							+ e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps a column index back to its running total by the same field keys calculateSum uses,
	 * returning -1.0 for any other column.
	 */
	private double getCalculatedSum(int j){

		if (j == fields.indexOf("prog_rabz"))
			return sumPopust;
		if(j == fields.indexOf("prog_davo1"))
			return sumDO_20;
		if(j == fields.indexOf("prog_davz1"))
			return sumDDV_20;
		if(j == fields.indexOf("prog_davo2"))
			return sumDO_85;
		if(j == fields.indexOf("prog_davz2"))
			return sumDDV_85;
		if(j == fields.indexOf("prog_skup"))
			return sumBddv;
		if(j == fields.indexOf("prog_skup2"))
			return sumZddv;
		if(j == fields.indexOf("prog_plac"))
			return sumPaid;
		if(j == fields.indexOf("prog_nepl"))
			return sumNotPaid;
		if(j == fields.indexOf("prog_cass"))
			return sumCassaSconto;
		if(j == fields.indexOf("prog_eur"))
			return sumEUR;
		return -1.0;
	}
	
	/**
	 * Builds the three-column grid into header2: a header row, then one row per document matching
	 * the stored "pe", year and warehouse, optionally narrowed to an exact company name. Each row
	 * opens the document on a second click and asks to delete it on a long click, and its address
	 * opens the map.
	 */
	private void generateGrid(){

		new MenuGenerator().generateEditMenu(con, container, companys, cat, pos,
				"");

		new DataContainer(con).saveBool("isDocOpen", false);
		setScrollStartPos();
		autoCompleteSTrows = 0;
		TableLayout trtmp = (TableLayout) container
				.findViewById(R.id.header2);
		// The outer table gets its own tag so the inner grid tagged "tableOfProformasG" can be
		// found and removed by cleanUp on the next load.
		trtmp.setTag("tableOfProformasG_");
		trtmp.setStretchAllColumns(true);
		trtmp.setGravity(Gravity.CENTER_VERTICAL);

		TableLayout tr = new TableLayout(con);
		tr.setTag("tableOfProformasG");
		tr.setGravity(Gravity.CENTER);
		tr.setStretchAllColumns(true);

		// Weight 1 with MATCH_PARENT lets the header and address cells share the row width.
		TableRow.LayoutParams llp = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

		TableRow trHead = new TableRow(con);
		trHead.setLayoutParams(llp);
		trHead.setGravity(Gravity.CENTER);
		trHead.setBackgroundColor(con.getResources().getColor(R.color.row_head));

		TextView tv1H = new TextView(con);
		listTextviews.add(tv1H);
		tv1H.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.doc)+"</b>"));
		tv1H.setGravity(Gravity.LEFT);

		tv1H.setPadding(10, 10, 10, 10);
		tv1H.setTextColor(Color.parseColor(textColor));

		TextView tv2H = new TextView(con);
		listTextviews.add(tv2H);
		tv2H.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.address2)+"</b>"));
		tv2H.setLayoutParams(llp);
		tv2H.setGravity(Gravity.LEFT);

		tv2H.setTextColor(Color.parseColor(textColor));
		tv2H.setPadding(10, 10, 10, 10);

		TextView tv3H = new TextView(con);
		listTextviews.add(tv3H);
		tv3H.setText(Html.fromHtml("<b>"+con.getResources().getString(R.string.price2)+"</b>"));
		tv3H.setGravity(Gravity.CENTER);
		tv3H.setTextColor(Color.parseColor(textColor));

		tv3H.setPadding(10, 10, 10, 10);

		trHead.addView(tv1H);
		trHead.addView(tv2H);
		trHead.addView(tv3H);
		// The header row is tagged with -1 so it never matches a lookup for a data row, whose tags
		// start at 0.
		trHead.setTag("tableOfProformasG_row" + (-1));
		if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
			trHead.setBackgroundResource(R.layout.background_header);
		} else {
			trHead.setBackgroundResource(R.layout.background_header_light);
		}

		// With no documents the header is left out and the niPodatkov text view is shown instead.
		if (numDocuments > 0)
			tr.addView(trHead);
		else {
			TextView tv_niPodatkov = (TextView) container
					.findViewById(R.id.niPodatkov);
			tv_niPodatkov.setVisibility(View.VISIBLE);
		}
		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		String SavedPE = app_preferences.getString("pe", "00"); 
		for (int i = 0; i < numDocuments; i++) {
			String peTmp = Html.fromHtml(
					data.get(i).get(fields.indexOf("prog_pe")).toString()
							.trim()).toString();

			String prog_stdo = Html.fromHtml(
					data.get(i).get(fields.indexOf("prog_stdo")).toString()
							.trim()).toString();

			String prog_sklad = Html.fromHtml(
					data.get(i).get(fields.indexOf("prog_sklad")).toString()
							.trim()).toString();

			// Warehouse and year preferences default to "00" and "0"; the year is read again for
			// every row.
			String selSklad_str = app_preferences.getString("selWH", "00");
			String selYear_str = app_preferences.getString("selYear_full", "0"); 
			// Only the third and fourth characters of a year of four or more characters are kept,
			// e.g. "1234" becomes "34", and the document number must then contain "-34".
			if (selYear_str.length() >= 4)
				selYear_str = selYear_str.substring(2, 4);
			// A row is shown only when its "prog_pe" equals the stored "pe", its "prog_stdo"
			// contains "-" plus the short year, and its "prog_sklad" equals the stored warehouse,
			// all ignoring case except the year test.
			if (peTmp.equalsIgnoreCase(SavedPE)
					&& prog_stdo.contains("-" + selYear_str)
					&& prog_sklad.equalsIgnoreCase(selSklad_str)) {

				TableRow trN = new TableRow(con);
				trN.setSelected(false);
				trN.setGravity(Gravity.CENTER);
				// Unfiltered rows are tagged with their data index, which is also their click
				// index, so a click can find its own row by tag.
				trN.setTag("tableOfProformasG_row" + i);
				if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
					// Rows alternate two backgrounds by the parity of the data index, chosen from
					// the dark or light set by the stored theme.
					if (i % 2 == 0) {
						trN.setBackgroundResource(R.layout.background);
					} else
						trN.setBackgroundResource(R.layout.background_2);
				} else {
					if (i % 2 == 0) {
						trN.setBackgroundResource(R.layout.background_light);
					} else
						trN.setBackgroundResource(R.layout.background_2_light);

				}

				TextView pe = new TextView(con);
				listTextviews.add(pe);

				// The first column shows "prog_vrsta" and the document number on one line and the
				// company name on the next.
				pe.setText(Html.fromHtml(data.get(i)
						.get(fields.indexOf("prog_vrsta")).trim()
						+ " "
						+ data.get(i).get(fields.indexOf("prog_stdo")).trim()
						+ "<br />"
						+ data.get(i).get(fields.indexOf("prog_nazi_1"))
								.trim()));
				pe.setPadding(10, 10, 10, 10);
				pe.setGravity(Gravity.LEFT);
				pe.setTextColor(Color.parseColor(textColor));
				Configuration config = con.getResources().getConfiguration();
				// On screens smaller than XLARGE the first column is capped at 200 px so the
				// address and total columns stay visible.
				if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					pe.setMaxWidth(200);
				}
				TextView id = new TextView(con);
				listTextviews.add(id);
				id.setText(Html.fromHtml(data.get(i).get(fields.indexOf("prog_stdo")).trim()));
				id.setGravity(Gravity.CENTER);
				id.setPadding(10, 10, 10, 10);
				id.setTextColor(Color.parseColor(textColor));
				final int loc = i;
				final TextView company = new TextView(con);
				listTextviews.add(company);
				// Ids i + 100, i + 101 and i + 102 are set so the RelativeLayout below can place
				// the city under the address by id.
				company.setId(i + 100);

				company.setText(Html.fromHtml(data.get(i).get(fields.indexOf("prog_nazi_1")).trim()));
				company.setTextColor(Color.parseColor(textColor));
				// Adds the company, with <b> tags removed, to the menu list once.
				if (!companys.contains(data.get(i).get(fields.indexOf("prog_nazi_1")).trim().replace("<b>", "").replace("</b>", "")))
					companys.add(data.get(i).get(fields.indexOf("prog_nazi_1")).trim().replace("<b>", "").replace("</b>", ""));

				LinearLayout linLayCell = new LinearLayout(con);
				// The address cell is a weighted LinearLayout holding a RelativeLayout with the
				// address on top and "postal code - city" under it.
				LinearLayout.LayoutParams llp2 = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						(float) 0.2);
				linLayCell.setGravity(Gravity.LEFT);
				linLayCell.setPadding(10, 10, 10, 10);
				linLayCell.setLayoutParams(llp2);

				RelativeLayout layout = new RelativeLayout(con);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				TextView addr = new TextView(con);
				listTextviews.add(addr);
				addr.setId(i + 101);
				addr.setText(Html.fromHtml(data.get(i)
						.get(fields.indexOf("prog_nasl")).trim()));
				addr.setTextColor(Color.parseColor(textColor));
				// Tapping the address copies the company, address, postal code and city of this
				// row, with <b> tags removed, into the fields TheGoogleTask reads, then starts it;
				// an address of one character or less shows noAddress instead.
				addr.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String comp = data.get(loc)
									.get(fields.indexOf("prog_nazi_1"))
									.replace("<b>", "").replace("</b>", "");
							String addr = data.get(loc)
									.get(fields.indexOf("prog_nasl"))
									.replace("<b>", "").replace("</b>", "");
							String post = data.get(loc)
									.get(fields.indexOf("prog_ptts"))
									.replace("<b>", "").replace("</b>", "");
							String city = data.get(loc)
									.get(fields.indexOf("prog_ptti"))
									.replace("<b>", "").replace("</b>", "");
							comp4GM = comp;
							addr4GM = addr;
							post4GM = post;
							city4GM = city;
							if (addr.length() > 1) {

								new TheGoogleTask().execute();

							} else {
								new Debug().toast(con.getResources().getString(R.string.noAddress),con,1);
							}
						} catch (Exception e) {

						}
					}
				});

				TextView city = new TextView(con);
				listTextviews.add(city);
				city.setId(i + 102);
				city.setText(Html.fromHtml(data.get(i)
						.get(fields.indexOf("prog_ptts")).trim()
						+ " - "
						+ data.get(i).get(fields.indexOf("prog_ptti")).trim()));
				city.setTextColor(Color.parseColor(textColor));

				layout.setLayoutParams(lp);
				layout.addView(addr);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// BELOW uses the address view's id, so the city line always sits under the
				// address.
				lp2.addRule(RelativeLayout.BELOW, addr.getId());
				city.setLayoutParams(lp2);
				layout.addView(city);

				linLayCell.addView(layout);

				TextView tv4 = new TextView(con);
				listTextviews.add(tv4);
				// The third column shows the "prog_skup2" value as given.
				tv4.setText(Html.fromHtml(data.get(i).get(fields.indexOf("prog_skup2")).trim()));
				tv4.setTextColor(Color.parseColor(textColor));
				tv4.setGravity(Gravity.CENTER);
				trN.addView(pe);
				trN.addView(linLayCell);
				trN.addView(tv4);

				// A search of two or more characters shows only rows whose plain company name
				// equals it, ignoring case; those rows are striped and tagged by their position
				// among the matches rather than by data index.
				if (autoCompSearch.length() > 1) {
					String compName = Html.fromHtml(
							data.get(i).get(fields.indexOf("prog_nazi_1"))
									.trim()).toString();
					String autOCName = autoCompSearch;
					if (compName.equalsIgnoreCase(autOCName)) {
						if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Dark) {
							if (autoCompleteSTrows % 2 == 0) {
								trN.setBackgroundResource(R.layout.background);
							} else
								trN.setBackgroundResource(R.layout.background_2);
						} else {
							if (autoCompleteSTrows % 2 == 0) {
								trN.setBackgroundResource(R.layout.background_light);
							} else
								trN.setBackgroundResource(R.layout.background_2_light);

						}

						trN.setTag("tableOfProformasG_row" + autoCompleteSTrows);
						tr.addView(trN);
						// filterIDs and dataAutoComp grow together, so position n in both refers
						// to the same matched row.
						filterIDs.add(i);
						dataAutoComp.add(data.get(i));
						autoCompleteSTrows++;
						autocomplete = true;
					}

				} else {
					tr.addView(trN);
					autocomplete = false;
				}
				final int ii2;

				// With a search active, the click index is this row's position among matches and
				// prevIgrid is reset to 0; otherwise the click index is the data index.
				if (autocomplete) {
					ii2 = autoCompleteSTrows - 1;
					prevIgrid = 0;
				} else
					ii2 = i;
				// A first click selects the row, a second click on the same row opens the document
				trN.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Focuses and selects the clicked row found by its tag. If the previous
						// click was on another row, that row is deselected; if it was on this row,
						// the document is opened. Either way this row becomes the previous one,
						// e.g. clicking row 5 twice opens it on the second click, while a row
						// whose index equals prevIgrid opens on its first click.
						selectedRowGrid = ii2;

						final TableRow trCurrent = (TableRow) trtmp
								.findViewWithTag("tableOfProformasG_row"
										+ selectedRowGrid);
						trCurrent.requestFocus();
						trCurrent.setSelected(true);
						trN.setSelected(true);
						if (ii2 != prevIgrid) {
							try {
								TableRow trTmp = (TableRow) trtmp
										.findViewWithTag("tableOfProformasG_row"
												+ prevIgrid);
								trTmp.clearFocus();
								trTmp.setSelected(false);
								new DataContainer(con).getInt("mThemeId");

							} catch (Exception e) {
							}
						} else {

							// Without a search the intent is filled from data at the click index;
							// with a search, from data at filterIDs.get(index) and from the
							// matched row in dataAutoComp.
							if (!autocomplete) {

								Intent launch = new Intent(con,
										DocumentActivity.class);
								launch.putExtra(
										"comp",
										Html.fromHtml(
												data.get(ii2)
														.get(fields
																.indexOf("prog_nazi_1"))
														.trim()).toString());
								launch.putExtra(
										"profID",
										Html.fromHtml(
												data.get(ii2)
														.get(fields
																.indexOf("prog_stdo"))
														.trim()).toString());
								launch.putExtra(
										"addr",
										Html.fromHtml(
												data.get(ii2)
														.get(fields
																.indexOf("prog_nasl"))
														.trim()).toString());
								launch.putExtra(
										"postCity",
										data.get(ii2)
												.get(fields
														.indexOf("prog_ptts"))
												.trim().toString()
												+ " - "
												+ data.get(ii2)
														.get(fields
																.indexOf("prog_ptti"))
														.trim());
								launch.putExtra("selected", ii2);
								launch.putExtra("dataSize", data.size());
								launch.putStringArrayListExtra("captions",
										captions);
								launch.putStringArrayListExtra("fields", fields);
								launch.putStringArrayListExtra("data",
										data.get(ii2));

								openDocument(launch);
							} else {

								Intent launch = new Intent(con,
										DocumentActivity.class);
								launch.putExtra(
										"comp",
										Html.fromHtml(
												data.get(
														filterIDs.get(ii2))
														.get(fields
																.indexOf("prog_nazi_1"))
														.trim()).toString());
								launch.putExtra(
										"profID",
										Html.fromHtml(
												data.get(
														filterIDs.get(ii2))
														.get(fields
																.indexOf("prog_stdo"))
														.trim()).toString());
								launch.putExtra(
										"addr",
										Html.fromHtml(
												data.get(
														filterIDs.get(ii2))
														.get(fields
																.indexOf("prog_nasl"))
														.trim()).toString());
								launch.putExtra(
										"postCity",
										data.get(filterIDs.get(ii2))
												.get(fields
														.indexOf("prog_ptts"))
												.trim().toString()
												+ " - "
												+ data.get(
														filterIDs.get(ii2))
														.get(fields
																.indexOf("prog_ptti"))
														.trim());
								launch.putExtra("selected", ii2);
								launch.putExtra("dataSize", data.size());
								launch.putStringArrayListExtra("captions",
										captions);
								launch.putStringArrayListExtra("fields", fields);
								launch.putStringArrayListExtra("data",
										dataAutoComp.get(ii2));
								openDocument(launch);

							}
							new DataContainer(con).saveBool("isDocOpen", true);
						}

						prevIgrid = ii2;
					}
				});

				// Credentials, "pe", document type and document number are read once per row while
				// building, so a later delete uses the values from build time.
				app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
				String Str_user = app_preferences.getString("username", "");
				String Str_pass = app_preferences.getString("password", "");
				String Str_pe = app_preferences.getString("pe", "");
				String Str_type = Html.fromHtml(
						data.get(i).get(fields.indexOf("prog_vrsta")).trim())
						.toString();
				String Str_id = Html.fromHtml(
						data.get(i).get(fields.indexOf("prog_stdo")).trim())
						.toString();

				// Long click asks for confirmation and deletes the document on the server
				trN.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(con)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(
										con.getResources().getString(
												R.string.brisanjeDokumenta))
								.setMessage(
										con.getResources().getString(
												R.string.izbrisemDokument))
								.setPositiveButton(
										con.getResources().getString(R.string.da),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {

												// The delete request is sent with Asyncer to the
												// URLprogros address with f=3 and every parameter
												// URL-encoded; a reply containing "error." shows
												// niPovezave, any other reply hides the row and
												// reloads the list.
												new Asyncer() {

													@Override
													public void onPostExecute(
															String result) {
														if (result
																.contains("error.")) {
															Toast.makeText(
																	con,
																	con.getResources()
																			.getString(
																					R.string.niPovezave),
																	Toast.LENGTH_LONG)
																	.show();
														} else {
															Toast.makeText(
																	con,
																	con.getResources()
																			.getString(
																					R.string.dokumentJeIzbrisan),
																	Toast.LENGTH_LONG)
																	.show();
															trN.setVisibility(View.GONE);
															// The type saved by load picks which list to reload,
															// each with its fixed category 1 and position 0, 1
															// or 2.
															final String type = new DataContainer(
																	con)
																	.getString("currentType");
															final ProgressDialog p_dialog = new ProgressDialog(
																	con);
															runOnUiThread(new Runnable() {
																		public void run() {
																			p_dialog.setTitle(con.getResources().getString(R.string.loading));
																			p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
																			p_dialog.show();

																			if (type.equalsIgnoreCase("Offer")) {
																				Offer o = new Offer();
																				o.load(con,container, 1, 0, true, "", false);
																			}
																			if (type.equalsIgnoreCase("Proforma")) {
																				Proforma p = new Proforma();
																				p.load(con, container, 1, 1, true, "", false);
																			}
																			if (type.equalsIgnoreCase("Invoice")) {
																				Invoice i = new Invoice();
																				i.load(con, container, 1, 2, true, "", false);
																			}
																				
																			p_dialog.dismiss();
																		}
																	});

														}

													}

												}.execute(con.getResources().getString(R.string.URLprogros)+ "?f=3" + "&licenceID="+ encodeParam(app_preferences.getString("licence",""))+ "&UserName=" + encodeParam(Str_user) + "&Password="+ encodeParam(Str_pass) + "&type=" + encodeParam(Str_type)+ "&pe=" + encodeParam(Str_pe) + "&id=" + encodeParam(Str_id));
											}
										})
								.setNegativeButton(
										con.getResources().getString(R.string.ne),
										null).show();

						return true;
					}
				});

			}

		}

		// The inner grid is added only after all rows are built, then the bottom-scroll reload is
		// installed and the loading row hidden.
		trtmp.addView(tr);

		onBottomReached(trtmp, container);
		TableRow trLoad = (TableRow) container.findViewById(R.id.loadingRow);

		trLoad.setVisibility(View.GONE);
	}

	/**
	 * Encodes a query parameter as application/x-www-form-urlencoded text in UTF-8, e.g. "a b&c"
	 * becomes "a+b%26c". UTF-8 is always supported, so the fallback of returning the raw value is
	 * not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Adds every row of data as "data_0", "data_1" and so on, keeps the intent in docIntent4Task
	 * and starts TheDocumentTask, which launches it.
	 */
	private void openDocument(Intent launch) {
		// All rows are passed along so the document screen can browse them
		for(int i = 0;i<data.size();i++){
			launch.putStringArrayListExtra("data_"+i, data.get(i));
		}
		
		docIntent4Task = launch;

		new TheDocumentTask().execute();
	}

	/**
	 * Records the scroll view's current position the first time it is called; later calls keep the
	 * first value because startScrollPos is no longer -1.
	 */
	private void setScrollStartPos() {
		try {
			ScrollView sv = (ScrollView) container
					.findViewById(R.id.contentScrollview);
			if (startScrollPos == -1)
				startScrollPos = sv.getScrollY();
		} catch (Exception e) {

		}

	}

	/**
	 * Installs a touch listener on the content scroll view. When a touch ends with the view
	 * scrolled exactly to the bottom of header2, it shows the loading row, picks the text color
	 * for the theme, scrolls to the loading row and reloads the current type with the last load
	 * argument true.
	 */
	private void onBottomReached(final TableLayout ttablertmp,
			final View container) {

		final ScrollView sv = (ScrollView) container
				.findViewById(R.id.contentScrollview);
		final TableLayout lin = (TableLayout) container.findViewById(R.id.header2);

		sv.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The bottom test needs an exact match: scroll offset plus view height must equal
				// header2's measured height.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& sv.getScrollY() + sv.getHeight() == lin.getMeasuredHeight()) {
					final TableRow tr = (TableRow) container.findViewById(R.id.loadingRow);
					tr.setVisibility(View.VISIBLE);
					// The light theme uses text_color_dark and any other theme uses
					// text_color_light, so the loading text contrasts with its background.
					if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light) {
						textColor = String.valueOf(con.getResources()
								.getString(R.color.text_color_dark));
					} else {
						textColor = String.valueOf(con.getResources()
								.getString(R.color.text_color_light));
					}
					TextView tvLoad = (TextView) container.findViewById(R.id.textView1);
					tvLoad.setTextColor(Color.parseColor(textColor));

					final String type = new DataContainer(con)
							.getString("currentType");
					new DataContainer(con).getBool("showTable");

					runOnUiThread(new Runnable() {
						public void run() {

							// Posting the scroll lets it run after pending layout, so it goes to
							// the loading row's current top.
							sv.post(new Runnable() {
								public void run() {
									sv.scrollTo(0, tr.getTop());
								}
							});

							if (type.equalsIgnoreCase("Proforma")) {
								Proforma p = new Proforma();
								p.load(con, container, 1, 1, true, "", true);
							}
							if (type.equalsIgnoreCase("Offer")) {
								Offer o = new Offer();
								o.load(con, container, 1, 0, true, "", true);
							}
							if (type.equalsIgnoreCase("Invoice")) {
								Invoice i = new Invoice();
								i.load(con, container, 1, 2, true, "", true);
							}

						}
					});
				}
				// Returning false leaves the touch to the scroll view, so scrolling still works.
				return false;
			}
		});

	}

	private void showDetails(int i, int j, Context conn) {
	}

	/**
	 * Reads the theme resource id set on the application for this class's package name; returns 0
	 * when the package cannot be read.
	 */
	public int getThemeName() {
		int theme = 0;
		try {
			String packageName = this.getClass().getPackage().getName();
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_META_DATA);
			theme = packageInfo.applicationInfo.theme;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theme;
	}

	/**
	 * Data index of the last clicked table row, or -1 when none was clicked.
	 */
	public int getSelectedRow() {
		return selectedRow;
	}

	/**
	 * Reapplies the current textColor to every recorded text view.
	 */
	private void setTextColor() {
		for (int i = 0; i < listTextviews.size(); i++) {
			TextView tv = (TextView) listTextviews.get(i);
			tv.setTextColor(Color.parseColor(textColor));
		}
	}

	/**
	 * Sets every recorded text view to the "globalFont" size, or 12 when that value is 0, and to
	 * the theme's text color, then redraws it. The loop sets reload to true, so the activity is
	 * recreated only when no text view exists and reload was still false.
	 */
	public void setFontSize(Context con2) {
		int globSize = new DataContainer(con2).getInt("globalFont");
		if (globSize == 0)
			globSize = 12;
		for (int i = 0; i < listTextviews.size(); i++) {
			TextView tv = (TextView) listTextviews.get(i);
			tv.setTextSize(globSize);
			if (new DataContainer(con).getInt("mThemeId") == R.style.AppTheme_Light)
				textColor = String.valueOf(con.getResources().getString(
						R.color.text_color_dark));
			else
				textColor = String.valueOf(con.getResources().getString(
						R.color.text_color_light));
			tv.setTextColor(Color.parseColor(textColor));
			tv.invalidate();
			reload = true;
		}
		if (!reload) {
			((Activity) con2).recreate();
			reload = true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Back reloads the Offer, Proforma or Invoice list when cat is 1 and pos is 0, 1 or 2, and
	 * always returns true, so back never reaches the default handling; other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (cat == 1 && pos == 0) {
				Offer offer_ = new Offer();
				offer_.load(con, container, cat, pos, true, "", false);
			}
			if (cat == 1 && pos == 1) {
				Proforma p = new Proforma();
				p.load(con, container, cat, pos, true, "", false);
			}
			if (cat == 1 && pos == 2) {
				Invoice i = new Invoice();
				i.load(con, container, cat, pos, true, "", false);
			}

			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onItemSelected(int i, int j) {
	}

	public static class MyDialogFragment extends ContentFragment {

		/**
		 * Returns a plain ContentFragment with the text stored under the "text" argument.
		 */
		public static ContentFragment newInstance(String text) {

			final ContentFragment frag = new ContentFragment();
			Bundle args = new Bundle();
			args.putString("text", text);
			frag.setArguments(args);

			String[] elements = new String[3];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = "bla_" + i;
			}

			return frag;
		}
	}

	/**
	 * Shows a loading dialog, starts the prepared document intent for a result with request code
	 * CODE from the stored context, then dismisses the dialog.
	 */
	private class TheDocumentTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog p_dialog;

		@Override
		protected void onPreExecute() {
			p_dialog = new ProgressDialog(con);
			p_dialog.setTitle(con.getResources().getString(R.string.loading));
			p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
			p_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			((Activity) con).startActivityForResult(docIntent4Task, CODE);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			p_dialog.dismiss();
		}
	}

	/**
	 * Shows a loading dialog, starts GoogleMaps with the company, address, postal code and city
	 * last stored in the comp4GM fields, then dismisses the dialog.
	 */
	private class TheGoogleTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog p_dialog;

		@Override
		protected void onPreExecute() {
			p_dialog = new ProgressDialog(con);
			p_dialog.setTitle(con.getResources().getString(R.string.loading));
			p_dialog.setMessage(con.getResources().getString(R.string.loadingWait));
			p_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			Intent launch = new Intent(con,GoogleMaps.class);
			launch.putExtra("comp", comp4GM);
			launch.putExtra("addr", addr4GM);
			launch.putExtra("post", post4GM);
			launch.putExtra("city", city4GM);
			con.startActivity(launch);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			p_dialog.dismiss();
		}
	}

}
