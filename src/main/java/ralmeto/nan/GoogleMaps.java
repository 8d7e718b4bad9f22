/*
 * Shows a partner's address on a web map. It reads the company and address parts from the intent
 * extras, puts them in the action bar and loads a map place URL for the joined address in a
 * JavaScript-enabled WebView.
 */
package ralmeto.nan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Zemljevid z naslovom partnerja (GridTableGenerator): dobi "comp", "addr", "post" in "city" in
 * pokaze kraj na Google zemljevidu v WebView.
 */
public class GoogleMaps extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int mThemeId = new DataContainer(this).getInt("mThemeId");
		if (mThemeId != -1)
			setTheme(mThemeId);

		Bundle extras = getIntent().getExtras();
		String comp = extras.getString("comp");
		// Joined as "street, postcode city", for example "Main 5, 1000 Town"; the same text is
		// URL-encoded for the request below.
		String naslov = extras.getString("addr") + ", " + extras.getString("post") + " " + extras.getString("city");

		getActionBar().setTitle(comp);
		getActionBar().setSubtitle(naslov);

		WebView mapa = new WebView(this);
		setContentView(mapa);
		mapa.getSettings().setJavaScriptEnabled(true);
		mapa.setWebViewClient(new WebViewClient());
		mapa.loadUrl("https://www.google.com/maps/place/" + Uri.encode(naslov));
	}
}
