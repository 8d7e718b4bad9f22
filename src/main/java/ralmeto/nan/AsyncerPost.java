package ralmeto.nan;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Pošlje obrazec s POST v ozadju: params.get(0) = [url], get(1) = imena polj, get(2) = vrednosti.
 * Odgovor ali "error."+napaka preda onPostExecute na glavni niti.
 */
public class AsyncerPost extends AsyncTask<ArrayList<ArrayList<String>>, Void, String> {

	@Override
	protected String doInBackground(ArrayList<ArrayList<String>>... params) {
		ArrayList<ArrayList<String>> list = params[0];
		try {
			return new Downloader().postData(list.get(0).get(0), list.get(1), list.get(2));
		} catch (Exception e) {
			return "error." + e.toString();
		}
	}
}
