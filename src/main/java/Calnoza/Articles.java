/*
 * Prepares the shared content screen for one directory entry chosen by category and position: it
 * hides the document-data row, clears the header3 table and reads the entry's name. Names in a
 * fixed list of document types get a centred notice plus logo in header3, and the header row is
 * hidden; any other name shows the header row. It then removes grid tables left by the buyer grid,
 * matching them by tag, builds the edit menu for the entry, and applies the stored global font
 * size to the tracked text views.
 */
package Calnoza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import ralmeto.nan.DataContainer;
import ralmeto.nan.Directory;
import ralmeto.nan.MenuGenerator;
import ralmeto.nan.R;

/**
 * Keeps the context and root view from the last load call; the tracked text view list lives as
 * long as the instance and grows by one entry per load.
 */
public class Articles 
{
	private Context con;
	private View container;
	private int pos = 0, cat = 0;
	public static final String PREFS_NAME = "app_preferences";
	/**
	 * Set once setFontSize has sized at least one view or recreated the activity; load then skips
	 * resizing on every later call.
	 */
	private boolean reload = false;
	private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
		
	public void load(Context conn, View v, int catt, int poss)
	{
		con = conn;
		container = v;
		pos = poss;
		cat = catt;
		TableRow lin = (TableRow) container.findViewById(R.id.documentData);
		lin.setVisibility(View.GONE);
		
		TableLayout trTab = (TableLayout) container.findViewById(R.id.header2);
		trTab.setVisibility(View.VISIBLE);
		// The entry name decides which branch runs below; every comparison ignores case.
		String title = Directory.getCategory(cat).getEntry(pos).getName();
		
		TableLayout fl = (TableLayout) container.findViewById(R.id.header3);
		fl.removeAllViews();
		
		// Names in this list get a placeholder instead of content.
		if (title.equalsIgnoreCase("uvoz") || 
			title.equalsIgnoreCase("šifranti") ||
			title.equalsIgnoreCase("potni strošek") || 
			title.equalsIgnoreCase("prenos") ||
			title.equalsIgnoreCase("naročilo") || 
			title.equalsIgnoreCase("dobavnica") || 
			title.equalsIgnoreCase("pogodba") || 
			title.equalsIgnoreCase("opomin") || 
			title.equalsIgnoreCase("izdani račun") ||
			title.equalsIgnoreCase("uvoz") || 
			title.equalsIgnoreCase("delovni nalog") || 
			title.equalsIgnoreCase("izdaja blaga"))
		{
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    	lp.gravity = Gravity.CENTER;
	    	fl.setLayoutParams(lp);
	    	
	    	TextView tv_ = new TextView(conn);
	    	
	    	// Builds HTML so the entry name appears bold between the two localized strings, with
	    	// the thank-you text on a new line.
	    	tv_.setText(Html.fromHtml(con.getResources().getString(R.string.vsebina) + " <b>" + 
	    							title + " </b>" +
					con.getResources().getString(R.string.niNaVoljo) + 
					"<br />" + con.getResources().getString(R.string.hvalaZaRazumevanje)));
	    	tv_.setGravity(Gravity.CENTER);
	    	
	    	tv_.setTextSize(18);
	    	tv_.setPadding(0, 100, 0, 10);
	    	fl.addView(tv_);
	    	
	    	ImageView imv = new ImageView(conn);
	    	imv.setAdjustViewBounds(true);
          	imv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          	imv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          	imv.setImageDrawable(con.getResources().getDrawable(R.drawable.logo_ralmeto));
          	fl.addView(imv);
	    	
	    	// A matching name stores its menu label under trenNazivMeni and commits it before
	    	// invalidateOptionsMenu, so the rebuilt options menu can read the new label; con must
	    	// be an Activity for the cast to succeed.
	    	if (title.equalsIgnoreCase("prevzem")){
	    		SharedPreferences app_preferences;
	    		SharedPreferences.Editor editor;  
	    		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	    		editor = app_preferences.edit();
	    		editor.putString("trenNazivMeni", "NOV PREVZEM");
	    		editor.commit();
	    		((Activity) con).invalidateOptionsMenu();
	    	}
	    	if (title.equalsIgnoreCase("uvoz")){
	    		SharedPreferences app_preferences;
	    		SharedPreferences.Editor editor;  
	    		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	    		editor = app_preferences.edit();
	    		editor.putString("trenNazivMeni", "NOV UVOZ");
	    		editor.commit();
	    		((Activity) con).invalidateOptionsMenu();
	    	}
	    	if (title.equalsIgnoreCase("prenos")){
	    		SharedPreferences app_preferences;
	    		SharedPreferences.Editor editor;  
	    		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	    		editor = app_preferences.edit();
	    		editor.putString("trenNazivMeni", "NOV PRENOS");
	    		editor.commit();
	    		((Activity) con).invalidateOptionsMenu();
	    	}
	    	if (title.equalsIgnoreCase("naročilo")){
	    		SharedPreferences app_preferences;
	    		SharedPreferences.Editor editor;  
	    		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	    		editor = app_preferences.edit();
	    		editor.putString("trenNazivMeni", "NOVO NAROČILO");
	    		editor.commit();
	    		((Activity) con).invalidateOptionsMenu();
	    	}
	    	if (title.equalsIgnoreCase("šifranti")){
	    		SharedPreferences app_preferences;
	    		SharedPreferences.Editor editor;  
	    		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	    		editor = app_preferences.edit();
	    		editor.putString("trenNazivMeni", "NOV ŠIFRANT");
	    		editor.commit();
	    		((Activity) con).invalidateOptionsMenu();
	    	}
	    	if (title.equalsIgnoreCase("prejeti_racun")){
	    		SharedPreferences app_preferences;
	    		SharedPreferences.Editor editor;  
	    		app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
	    		editor = app_preferences.edit();
	    		editor.putString("trenNazivMeni", "NOV PREJETI RAČUN");
	    		editor.commit();
	    		((Activity) con).invalidateOptionsMenu();
	    	}
	       	
	    	
	    	
	    	((TableRow) container.findViewById(R.id.header)).setVisibility(View.GONE);
	    	
		}
		else		
			((TableRow) container.findViewById(R.id.header)).setVisibility(View.VISIBLE);
		
		// header2 was fetched above as a TableLayout and is used here as its LinearLayout
		// supertype, so the tables Buyers tags as tableOfProformasG and tableOfProformasG_ can be
		// found and removed.
		LinearLayout grid = (LinearLayout) container.findViewById(R.id.header2);
		TableLayout fg = (TableLayout) container.findViewWithTag("tableOfProformasG");
		TableLayout fg2 = (TableLayout) container.findViewWithTag("tableOfProformasG_");
		grid.removeView(fg);
		grid.removeView(fg2);
				
		
		TextView tv = new TextView(con);
		// Tracked so setFontSize applies the global size to it.
		listTextviews.add(tv);
		tv.setTag("idContTV");
			
		tv.setPadding(10, 10, 10, 10);
		tv.setText(con.getResources().getString(R.string.vsebina) + " " + title);
		new MenuGenerator().generateEditMenu(con, container, null, cat, pos,"");
		if (!reload)
			setFontSize(con);
	}
	/**
	 * Reads globalFont through DataContainer and applies it to every tracked view. Example: two
	 * tracked views and a stored 16 give both views a text size of 16 sp and set reload. With an
	 * empty list nothing is sized, so the activity is recreated once, and reload blocks a second
	 * recreation.
	 */
	public void setFontSize(Context con){
		int globSize = new DataContainer(con).getInt("globalFont");
		
    	for (int i = 0; i < listTextviews.size(); i++){
			TextView tv = listTextviews.get(i);
			tv.setTextSize(globSize);
			tv.invalidate();
			reload = true;
    	}
    	if (!reload){
    		((Activity) con).recreate();
        	reload = true;
    	}
		
	}
}
