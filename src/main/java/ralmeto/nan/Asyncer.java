package ralmeto.nan;

import android.os.AsyncTask;

import java.nio.charset.StandardCharsets;

/**
 * Prenese URL z GET v ozadju in odgovor preda onPostExecute na glavni niti. Ob napaki je odgovor
 * "error.", nikoli null. URL ostane, kot ga sestavi klicatelj; zakodirajo se le znaki, ki v URL-ju
 * niso dovoljeni (presledek, narekovaj, <, >, |, {, }, šumniki, % brez dveh šestnajstiških števk ...), sekvence %XX ostanejo.
 */
public class Asyncer extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... urls) {
		try {
			return new Downloader().getContent(veljavenUrl(urls[0]));
		} catch (Exception e) {
			return "error." + e.toString();
		}
	}

	static String veljavenUrl(String url) {
		StringBuilder sb = new StringBuilder();
		byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			boolean zacetekSekvence = c == '%' && i + 2 < bytes.length
					&& Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0;
			if (c <= ' ' || c >= 0x7f || "\"<>|{}^`\\".indexOf(c) >= 0 || (c == '%' && !zacetekSekvence))
				sb.append(String.format("%%%02X", c));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}
}
