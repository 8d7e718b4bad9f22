/*
 * Shows the help page in a WebView inside an activity styled with the stored theme.
 */
package ralmeto.nan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Help extends Activity {
	private int mThemeId;
	private static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app_preferences = getSharedPreferences(PREFS_NAME,0);
		
		mThemeId = new DataContainer(this).getInt("mThemeId");
		// Applied before setContentView so the layout is inflated with the chosen theme.
		setTheme(mThemeId);
		
		setContentView(R.layout.help_layout);
		
		// Titles are fixed literals rather than string resources, so they do not follow the device
		// language.
		getActionBar().setTitle("Pomoč za nan");
		getActionBar().setSubtitle("Pomoč za delo s poslovno informacijskim sistemom NAN");
		
		WebView webViewHelp = (WebView) findViewById(R.id.webViewHelp);
		webViewHelp.setFocusable(true);
		webViewHelp.setFocusableInTouchMode(true);
		// JavaScript, DOM storage, database and app cache are enabled for the page, while
		// LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
		webViewHelp.getSettings().setJavaScriptEnabled(true);
		webViewHelp.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webViewHelp.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewHelp.getSettings().setDomStorageEnabled(true);
		webViewHelp.getSettings().setDatabaseEnabled(true);
		webViewHelp.getSettings().setAppCacheEnabled(true);
		
		webViewHelp.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webViewHelp.loadUrl("https://docs.example/help/");
	}
}
