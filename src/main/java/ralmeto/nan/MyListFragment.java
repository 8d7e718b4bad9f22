/*
 * Builds a scrollable list of documents from string lists passed in the host activity's intent,
 * and shows only rows whose "prog_pe", "prog_stdo" year part and "prog_sklad" match saved
 * preferences. Tapping a row marks it with view id 9876 and a highlight background, then
 * updateDetail downloads fresh data through Asyncer, parses it with Parser.returnContent, applies
 * the same filter and passes the chosen row and all filtered rows, packed as intent extras, to the
 * DetailFragment. One GestureDetector, shared by the container, rows and scroll view, turns
 * horizontal flings into width changes of the panel. The fields list read in onCreateView gives
 * the column index of each named value, so onCreateView must run before updateDetail.
 */
package ralmeto.nan;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MyListFragment extends Fragment {



	
	/**
	 * Fling limits used by MyGestureDetector: horizontal travel over 40 px at more than 100 px/s
	 * counts as a swipe, and vertical drift over 250 px cancels it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 40;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    /**
     * Preferences file that holds "pe", "selWH", "selYear_full" and "licence".
     */
    private static final String PREFS_NAME = "app_preferences";

		private SharedPreferences app_preferences;
		private GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
	

	/**
	 * Each inner list is one document row whose values line up by position with fields;
	 * updateDetail replaces the whole list with freshly parsed rows.
	 */
	private ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();	
	private ArrayList<String> captions = new ArrayList<String>();
	private ArrayList<String> fields = new ArrayList<String>();
	/**
	 * Names of shown rows, added in display order.
	 */
	private ArrayList<String> companys = new ArrayList<String>();

		/**
		 * Width of the container at the last right-to-left fling.
		 */
		int prevWidth = 0;
		/**
		 * Container that onCreateView returns; it sits inside v2, the inflated list_overview root,
		 * and flings resize both.
		 */
		public LinearLayout view;
		public View v2;
		/**
		 * Looked up again by id on each updateDetail call.
		 */
		DetailFragment fragment;
		
		/**
		 * Reads dataSize rows named "data_0", "data_1" and so on, and turns each row that passes
		 * the filter into a TableRow with a two-line TextView followed by a one-pixel separator
		 * row. The method returns view, not the inflated root v2.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) { 
			
		    v2 = inflater.inflate(R.layout.list_overview, container, false);	    
		    view = (LinearLayout) v2.findViewById(R.id.titleContainer);
		    
			
			
			// Extras come from the host activity's intent, not from fragment arguments.
			Intent intent= getActivity().getIntent();
					
			app_preferences = getActivity().getSharedPreferences(PREFS_NAME, 0); 
	        // Gesture detection
	        gestureDetector = new GestureDetector(new MyGestureDetector());
	        // Returns what the detector reports; MyGestureDetector.onFling returns false, so a
	        // fling does not consume the event and the view can still handle it.
	        gestureListener = new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                if (gestureDetector.onTouchEvent(event)) {
	                    return true;
	                }
	                return false;
	            }
	        };	
			
			captions = intent.getStringArrayListExtra("captions");
			fields = intent.getStringArrayListExtra("fields");
			final int getSelected = intent.getIntExtra("selected", 0);
			// The same stored theme id is compared with R.style.AppTheme_Dark below to pick text
			// colours, row backgrounds and panel colours.
			int mThemeId =  new DataContainer(getActivity()).getInt("mThemeId");
			getActivity().setTheme(mThemeId);
		    super.getActivity().setTheme(mThemeId);
			
			
			final int dataSize = intent.getIntExtra("dataSize", 0);

			LinearLayout.LayoutParams lp = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
			LinearLayout.LayoutParams lp2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams lp3 = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Temporary 50 by 1 size, replaced at the end by a width of leviMeni_size.
			LinearLayout.LayoutParams lpTest = new TableRow.LayoutParams(50, 1);
			view.setLayoutParams(lpTest);

			
		   ScrollView sv = new ScrollView(getActivity()); 
		   view.addView(sv);
			        
	
		    view.setClickable(true);
		    view.setOnTouchListener(gestureListener);			    
			    
			    
			    
			    
			LinearLayout lin = new LinearLayout(getActivity());
			lin.setLayoutParams(lp2);
			lin.setOrientation(LinearLayout.VERTICAL);
		
			final String trenPE = new DataContainer(getActivity()).getString("pe");
			final String tipGet = new DataContainer(getActivity()).getString("currentType");
	
			if (tipGet.equalsIgnoreCase("Offer") || tipGet.equalsIgnoreCase("Proforma")) {
			}
			// Incremented for every row read, whether shown or not, so it always equals i;
			// selectedItem therefore indexes data, not the shown rows.
			int stZaporednih = 0;
			for (int i=0; i<dataSize; i++) {				
				data.add(intent.getStringArrayListExtra("data_"+i));	
				
				// fields must contain each name used here, because indexOf returns -1 for a
				// missing name and get(-1) throws.
				final String type = data.get(i).get(fields.indexOf("prog_vrsta")).trim().toString();
				System.out.println("trenPE = " + trenPE +", type="+type+", prog_pe="+data.get(i).get(fields.indexOf("prog_pe")));
				
				Html.fromHtml(data.get(i).get(fields.indexOf("prog_pe"))).toString();
				// Html.fromHtml strips markup and decodes entities, so the value compares with the
				// plain preference string.
				String trenPE_ = Html.fromHtml(data.get(i).get(fields.indexOf("prog_pe"))).toString();
				
				String selPE_str = app_preferences.getString("pe", "00");
				String prog_stdo = Html.fromHtml(data.get(i).get(fields.indexOf("prog_stdo")).toString().trim()).toString();
				String prog_sklad = Html.fromHtml(data.get(i).get(fields.indexOf("prog_sklad")).toString().trim()).toString();
				String selSklad_str = app_preferences.getString("selWH", "00");
				
				String selYear_str = app_preferences.getString("selYear_full", "0");
				// Keeps characters 2 and 3 of selYear_full, for example "abcd" gives "cd", matched
				// below as "-cd" inside prog_stdo. Values shorter than four characters, such as
				// the "0" default, are used whole.
				if (selYear_str.length() >= 4) {
					selYear_str = selYear_str.substring(2, 4);
				}

		// All three tests ignore case except the year test. The row must have a PE equal to "pe"
		// (default "00"), "-" plus the year digits somewhere inside prog_stdo, and a warehouse
		// equal to "selWH" (default "00").
		if (selPE_str.equalsIgnoreCase(trenPE_) && prog_stdo.contains("-"+selYear_str) && prog_sklad.equalsIgnoreCase(selSklad_str)) {

							final String id = data.get(i).get(fields.indexOf("prog_stdo")).trim().toString();
							final String name = data.get(i).get(fields.indexOf("prog_nazi_1")).trim().toString();				
							companys.add(name);					
							// Copied into a final so the click listener can read it.
							final int selectedItem = stZaporednih;
										
							final TableRow tr= new TableRow(getActivity());
							tr.setClickable(true);
							tr.setFocusable(true);
							tr.setPadding(10, 10, 10, 10);
							tr.setLayoutParams(lp2);
						
							final TextView item =  new TextView(getActivity());
						    if (new DataContainer(getActivity()).getInt("mThemeId") == R.style.AppTheme_Dark) {   
						    	item.setTextColor(getResources().getColor(R.color.text_color_light));
		                	}
		                	else {
		                		item.setTextColor(getResources().getColor(R.color.text_color_dark));
		                	}
							// Shows type and id on the first line and the name on the second.
							item.setText(Html.fromHtml(type+" "+id+"<br />"+name));
						
						
							tr.addView(item);
							lin.addView(tr);	
			               
							
							tr.setOnTouchListener(gestureListener);
							
							  if (new DataContainer(getActivity()).getInt("mThemeId") == R.style.AppTheme_Dark) {   
									tr.setBackgroundResource(R.layout.background);
			                	}
			                	else {
						        	tr.setBackgroundResource(R.layout.background_light);
			                	}
							
						    
						    // Restores the old background of the row that has id 9876 and moves
						    // that row to id 6789, then gives this row id 9876 and its TextView id
						    // 1111, which updateDetail looks up. When no row is marked yet, the
						    // lookup fails and the exception is swallowed.
						    tr.setOnClickListener(new View.OnClickListener() {
						        public void onClick(View v) {
						        	try {
										TableRow trPrev = (TableRow) getActivity().findViewById(9876);
										 if (new DataContainer(getActivity()).getInt("mThemeId") == R.style.AppTheme_Dark) {   
												trPrev.setBackgroundResource(R.layout.background);
						                	}
						                	else {
						                		trPrev.setBackgroundResource(R.layout.background_light);
						                	}
										trPrev.setId(6789);
										}
										catch (Exception e) {
											
										}
							         tr.setBackgroundResource(R.layout.sel_table_shape);
							         tr.setId(9876);
							         item.setId(1111);
							 
							         updateDetail(selectedItem);
						        }
						    });	
							
							// Uses lp, which is one pixel high, as a divider between rows.
							TableRow trSep = new TableRow(getActivity());
							trSep.setLayoutParams(lp);
							lin.addView(trSep);							

							
							trSep.setOnTouchListener(gestureListener);
							
							// Preselects the row at the intent's "selected" index with the same
							// marking as a tap, but only if that row passed the filter, and
							// without giving its TextView id 1111.
							if (i==getSelected) {
								try {
									TableRow trPrev = (TableRow) getActivity().findViewById(9876);
									 if (new DataContainer(getActivity()).getInt("mThemeId") == R.style.AppTheme_Dark) {   
											trPrev.setBackgroundResource(R.layout.background);
					                	}
					                	else {
					                		trPrev.setBackgroundResource(R.layout.background_light);
					                	}
									trPrev.setId(6789);
								}
								catch (Exception e) {
									
								}
								tr.setBackgroundResource(R.layout.sel_table_shape);
								tr.setId(9876);
									
							}
					
						
	        	
	        	}
			        stZaporednih++;
			      }
			
		    // The ScrollView holds lin as its single child.
		    sv.addView(lin);
		    
	       
        	if (new DataContainer(getActivity()).getInt("mThemeId") == R.style.AppTheme_Dark) {    
        		v2.setBackgroundResource(R.color.actionbar_background_dark);
        	}
        	else {
        		v2.setBackgroundResource(R.color.actionbar_background_light);
        	}
		    
	        sv.setOnTouchListener(gestureListener); 
	        
	        if (new DataContainer(getActivity()).getInt("mThemeId") == R.style.AppTheme_Dark) {    
			    view.setBackgroundColor(Color.DKGRAY);
			    sv.setBackgroundColor(getActivity().getResources().getColor(R.color.tableBackgroundDark));
        	}
        	else {
			    view.setBackgroundColor(Color.LTGRAY);
			    sv.setBackgroundColor(getActivity().getResources().getColor(R.color.tableBackgroundLight));
        	}	     
	        
	        
	        
	        // Final size for both v2 and view: width from the leviMeni_size dimension, height
	        // matching the parent.
	        TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT);
	        lp1.width = (int)getActivity().getResources().getDimension(R.dimen.leviMeni_size);
	        v2.setLayoutParams(lp1);
		    view.setLayoutParams(lp1);
		
		    return view;
		    
		}
			
	
		/**
		 * Rebuilds the gesture detector and listener, then requests the document list with the
		 * "licence" preference in the query. On a reply without "error." it parses rows of the
		 * current type, filters them as onCreateView does and takes row selected from the new
		 * data. That data must hold at least selected + 1 rows.
		 */
		public void updateDetail(final int selected) {
			fragment = (DetailFragment)getFragmentManager().findFragmentById(R.id.detailFragment);
			
			
			app_preferences = getActivity().getSharedPreferences(PREFS_NAME, 0); 
	        // Gesture detection
	        gestureDetector = new GestureDetector(new MyGestureDetector());
	        gestureListener = new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                if (gestureDetector.onTouchEvent(event)) {
	                    return true;
	                }
	                return false;
	            }
	        };
	        
	        view.setClickable(true);
		    view.setOnTouchListener(gestureListener);		        
	        
	        
			new Asyncer(){
				@Override
				public void onPostExecute(String result) {
					if (!result.contains("error.")) {	
						data = new Parser().returnContent(result, new DataContainer(getActivity()).getString("currentType"));					

					    ArrayList<ArrayList<String>> dataFILTERED = new ArrayList<ArrayList<String>>();
					    // Kept by reference, so indexOf below finds it in the filtered list
					    // through ArrayList.equals.
					    ArrayList<String> selArray = data.get(selected);
					    
					    String pee = new DataContainer(getActivity()).getString("pe");
					    
					    for (int i=0; i<data.size(); i++) {
					    	String trenPE_ = Html.fromHtml(data.get(i).get(fields.indexOf("prog_pe"))).toString();
							String selPE_str = app_preferences.getString("pe", "00");
							
							String prog_stdo = Html.fromHtml(data.get(i).get(fields.indexOf("prog_stdo")).toString().trim()).toString();
							String prog_sklad = Html.fromHtml(data.get(i).get(fields.indexOf("prog_sklad")).toString().trim()).toString();
							String selSklad_str = app_preferences.getString("selWH", "00");
							
							String selYear_str = app_preferences.getString("selYear_full", "0");
							if (selYear_str.length() >= 4) {
								selYear_str = selYear_str.substring(2, 4);
							}

							if (selPE_str.equalsIgnoreCase(trenPE_) && prog_stdo.contains("-"+selYear_str) && prog_sklad.equalsIgnoreCase(selSklad_str)) {
						    	dataFILTERED.add(data.get(i));
							}
					    }
					    // Position among the filtered rows: if rows 0 and 2 pass and selected is
					    // 2, selected2 is 1; a row that failed the filter gives -1.
					    int selected2 = dataFILTERED.indexOf(selArray);
					    
					    
					    
						String selDocPE = Html.fromHtml(selArray.get(fields.indexOf("prog_pe"))).toString();
						
						// When the chosen document's PE differs from the stored "pe", the last
						// filtered row is used instead. An empty filtered list makes get(-1) throw.
						if (!selDocPE.equalsIgnoreCase(pee)) {
							selArray = dataFILTERED.get(dataFILTERED.size()-1);
							selected2 = dataFILTERED.size()-1;
						}
					    
					    
						// The intent is never started here; it only carries extras to
						// fillSelectedDocument.
						Intent launch = new Intent(getActivity(), DocumentActivity.class);
						
						launch.putExtra("comp", Html.fromHtml(selArray.get(fields.indexOf("prog_nazi_1")).trim()).toString());
						launch.putExtra("profID", Html.fromHtml(selArray.get(fields.indexOf("prog_stdo")).trim()).toString());
						launch.putExtra("addr", Html.fromHtml(selArray.get(fields.indexOf("prog_nasl")).trim()).toString());
						// Joins prog_ptts and prog_ptti with " - ", without passing them through
						// Html.fromHtml as the other values are.
						launch.putExtra("postCity",  selArray.get(fields.indexOf("prog_ptts")).trim().toString() +" - " + selArray.get(fields.indexOf("prog_ptti")).trim());
						launch.putExtra("selected",  selected2);
						launch.putExtra("dataSize", dataFILTERED.size());
						launch.putStringArrayListExtra("captions", captions);
						launch.putStringArrayListExtra("fields", fields);
						launch.putStringArrayListExtra("data", selArray);
						
						
						// Same "data_i" layout that onCreateView reads.
						for (int i=0; i<dataFILTERED.size(); i++) {				
							launch.putStringArrayListExtra("data_"+i, dataFILTERED.get(i));	
						}
						

						// Finds the marked row and its text through ids 9876 and 1111, set by the
						// row click handler.
						TableRow tr = (TableRow) getActivity().findViewById(9876);									
						tr.setBackgroundResource(R.layout.sel_table_shape);
						TextView tv = (TextView) tr.findViewById(1111);
								
							
						final String type = selArray.get(fields.indexOf("prog_vrsta")).trim().toString();
						final String id = selArray.get(fields.indexOf("prog_stdo")).trim().toString();
						final String name = selArray.get(fields.indexOf("prog_nazi_1")).trim().toString();	
						
						  tv.setText(Html.fromHtml(type+" "+id+"<br />"+name));
										
										
						// The detail pane is filled only when its fragment is part of the current
						// layout.
						if (fragment != null && fragment.isInLayout()) {  
							fragment.fillSelectedDocument(getView(), launch);
						}
						
						
					}
					else {
	                    // Any reply containing "error." shows the niPovezave string instead.
	                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.niPovezave), Toast.LENGTH_LONG).show();    												
					}
				}
			}.execute(getResources().getString(R.string.URLprogros) +"?&f=1&licenceID="+app_preferences.getString("licence", ""));
			// the licence ID is not written to the log
			System.out.println("LOGPROGRORS: "+getResources().getString(R.string.URLprogros) +"?&f=1&licenceID=***");
			
			  // Runs right after the request starts, before the reply arrives.
			  int mThemeId =  new DataContainer(getActivity()).getInt("mThemeId");
			getActivity().setTheme(mThemeId);
		    super.getActivity().setTheme(mThemeId);	
		}	
		

	
	    /**
	     * Both fling directions set the same width from leviMeni_size on view and v2; only
	     * right-to-left also stores prevWidth. Any exception, such as a null start event, is
	     * swallowed, and the method always returns false.
	     */
	    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


	        	try {
	            	// A mostly vertical move ends here with no size or colour change.
	            	if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                    return false;
	                // right to left swipe
	                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {			                   
	                	 prevWidth = view.getWidth();	               			     
			            ViewGroup.LayoutParams lp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
			            lp1.width = (int)getActivity().getResources().getDimension(R.dimen.leviMeni_size);
	                			
			            view.setClickable(true);
	        		    view.setOnTouchListener(gestureListener);
			            view.setLayoutParams(lp1);
				           
			            v2.setClickable(true);
	        		    v2.setOnTouchListener(gestureListener);
				        v2.setLayoutParams(lp1); 
			            
	                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	
						    ViewGroup.LayoutParams lp2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);	
						    
			                			
						    lp2.width = (int)getActivity().getResources().getDimension(R.dimen.leviMeni_size);
							view.setClickable(true);
		        		    view.setOnTouchListener(gestureListener);
							view.setLayoutParams(lp2);							 
							
					   	    v2.setClickable(true);
	        		    v2.setOnTouchListener(gestureListener);
					        v2.setLayoutParams(lp2);
					        
	                }	
	                 
	        	// Applies to every fling that passed the vertical test, even one too short or too
	        	// slow to resize.
	        	if (new DataContainer(getActivity()).getInt("mThemeId") == R.style.AppTheme_Dark)  		        		 		    
				    v2.setBackgroundColor((int)Color.DKGRAY);
	        	else 
				    v2.setBackgroundColor((int)Color.LTGRAY);

	        	}
	        	catch (Exception e) {	                    
	            }
	       
	            return false;
	        }
	    }	
		
}
