/*
 * Fetches text from HTTP URLs on a background thread, and also offers synchronous helpers that
 * return a response as one string. doInBackground runs getContent for each URL in order and
 * collects the results in the responses field. AsyncTask then hands that list to onPostExecute. On
 * I/O or protocol failures, the helpers return a string starting with error. instead of throwing.
 */
package ralmeto.nan;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Downloader extends AsyncTask<String, Void, ArrayList<String>> {
	String content = "";

	/**
	 * Accumulates across doInBackground on this instance, one entry per URL in argument order.
	 */
	ArrayList<String> responses = new ArrayList<String>();

	/**
	 * Sends a POST with no body and returns the string form of the HttpResponse object, not its
	 * content. Failures come back as error. followed by the exception text.
	 */
	public String sendRequest(String scriptUrl) {
		HttpResponse response = null;
		try {
			// setup the request:
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(scriptUrl);

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
			return "error." + e.toString();
		} catch (IOException e) {
			return "error." + e.toString();
		}

		return response.toString();
	}

	public String getContentMaps(String url_) {
		String response = "";

		try {
			URL url = new URL(url_.toString());
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);

			// open
			urlConnection.setDoInput(true);
			urlConnection.connect();

			InputStream inStream = urlConnection.getInputStream();
			// connect
			BufferedReader bReader = new BufferedReader(new InputStreamReader(
					inStream));

			String temp, response2 = "";
			// readLine drops line terminators, so lines are joined with nothing between them: a
			// body of a, newline, b becomes ab.
			while ((temp = bReader.readLine()) != null) {
				response2 += temp;
			}
			// stop
			bReader.close();
			inStream.close();
			urlConnection.disconnect();
			response = response2;
		} catch (IOException e) {
			// Any I/O failure, including an error status that makes getInputStream throw, yields
			// just error. with no detail.
			response = "error.";
		}

		return response;
	}

	// Method to get server response from JSON URL

	public String getContent(String url) {
		try {

			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			// Read with the platform default charset, and line breaks are dropped as in
			// getContentMaps.
			InputStream ips = response.getEntity().getContent();
			BufferedReader buf = new BufferedReader(new InputStreamReader(ips));
			StringBuilder sb = new StringBuilder();
			String s;
			while (true) {
				s = buf.readLine();
				if (s == null)
					break;
				sb.append(s);

			}
			ips.close();
			return sb.toString();
		} catch (IOException ex) {
			// Logs the failing URL to standard output, then reports the failure in-band.
			System.out.println("NAČIN OFFLINE: " + url);
			return "error.";
		}

	}

	public String postData(String url_, ArrayList<String> postParams,
			ArrayList<String> postParamsValues) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url_);

		String result = "";
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					postParams.size());
			// Names and values are paired by position and trimmed, so postParamsValues needs at
			// least as many items as postParams.
			for (int i = 0; i < postParams.size(); i++) {
				nameValuePairs.add(new BasicNameValuePair(postParams.get(i)
						.trim(), postParamsValues.get(i).trim()));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			InputStream inputStream = response.getEntity().getContent();
			int len = 0;
			byte[] data = new byte[256];
			// decoded once at the end, so a character split between two reads stays whole
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			while (-1 != (len = inputStream.read(data))) {
				buffer.write(data, 0, len);
			}
			inputStream.close();

			// Decoded with the platform default charset.
			result = buffer.toString();

		} catch (ClientProtocolException e) {
			return "error." + e.toString();
		} catch (IOException e) {
			return "error." + e.toString();
		}

		return result;

	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected ArrayList<String> doInBackground(String... urls) {
		// URLs are fetched one after another on the worker thread. A failed one adds error. in its
		// slot, so positions still line up with urls.
		for (String url : urls) {
			responses.add(getContent(url));
		}
		return responses;
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		super.onPostExecute(result);
	}

}
