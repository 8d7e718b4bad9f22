/*
 * Extracts table data from server replies in two formats: tag-delimited text, cut apart with
 * regular expressions, and JSON arrays of objects. Tag methods find each <fields>, <caption> or
 * <content> block, then each <b>…</b> value inside it. JSON methods take the key names of the
 * first object as captions or fields and the values of each object as one row. Regex and JSON
 * errors are caught and return whatever lists were built up to that point.
 */
package ralmeto.nan;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
	
	/**
	 * Collects every non-overlapping whole match, tags included; an invalid pattern gives an empty
	 * list. Without DOTALL, "." does not match line breaks, so a block that spans lines is not
	 * found.
	 */
	public ArrayList<String> returnMatches(String text, String pattern) {		
		ArrayList<String> matches = new ArrayList<String>();		
		try {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher (text);
			while (m.find()) matches.add(m.group());
			return matches;
		}
		catch (Exception e) {			
		}
		return matches;
	}
	
	/**
	 * Same as returnMatches, but "." also matches line breaks, so a match can span lines.
	 */
	public ArrayList<String> returnMatchesDotAll(String text, String pattern) {		
		ArrayList<String> matches = new ArrayList<String>();		
		try {
			Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
			Matcher m = p.matcher (text);
			while (m.find()) matches.add(m.group());
			return matches;
		}
		catch (Exception e) {			
		}
		return matches;
	}
	
	/**
	 * The second search runs over temp.toString(), the "[…, …]" text of the list, so all blocks
	 * are searched as one string. Example: "<fields><b>x</b><b>y</b></fields>" gives ["x", "y"].
	 */
	public ArrayList<String> returnFields(String result) {
		ArrayList<String> temp =  returnMatches(result, "<fields>(.*?)</fields>");	
		ArrayList<String> fields =  returnMatches(temp.toString(), "<b>(.*?)</b>");	
		ArrayList<String> res = new  ArrayList<String>();
		
		for (int i=0; i<fields.size(); i++) {
			res.add(fields.get(i).replace("<b>", "").replace("</b>", ""));
		}
		return res;
	}
	
	/**
	 * Unlike returnFields, the captions keep their <b> tags.
	 */
	public ArrayList<String> returnCaptions(String result) {
		ArrayList<String> temp =  returnMatches(result, "<caption>(.*?)</caption>");	
		ArrayList<String> captions =  returnMatches(temp.toString(), "<b>(.*?)</b>");			
		return captions;
	}
	
	/**
	 * Reads element 0 as a string and parses it again as an object; an empty array or bad JSON
	 * gives an empty list.
	 */
	public ArrayList<String> returnCaptionsJSON(String result) {
		ArrayList<String> captions = new ArrayList<String>();

		try {
			JSONArray jsonArr = new JSONArray(result);
			String aJsonString = jsonArr.getString(0);
			JSONObject jObject = new JSONObject(aJsonString);	
			JSONArray names = jObject.names();
			if (names == null) names = new JSONArray();
			for (int j = 0; j < names.length(); j++) {  
				captions.add(names.getString(j)); 
			}  
		return captions;
		}
		catch (JSONException e) {
			return captions;
		} 
	}		
	
	/**
	 * Same as returnCaptionsJSON; each row's values line up with these names when key order
	 * matches.
	 */
	public ArrayList<String> returnFieldsJSON(String result) {
		ArrayList<String> fields = new ArrayList<String>();

		try {
			JSONArray jsonArr = new JSONArray(result);
			String aJsonString = jsonArr.getString(0);
			JSONObject jObject = new JSONObject(aJsonString);
			JSONArray names = jObject.names();
			if (names == null) names = new JSONArray();
			for (int j = 0; j < names.length(); j++) {
				fields.add(names.getString(j));
			}  
		return fields;
		}
		catch (JSONException e) {
			return fields;
		} 
	}	
	
	/**
	 * Replaces the text "null" with "---" before parsing, which touches every key or value that
	 * contains that substring. If parsing fails partway, the rows built so far are returned.
	 */
	public ArrayList<ArrayList<String>> returnContentNoFilterJSON(String result) {
		ArrayList<ArrayList<String>> content = new  ArrayList<ArrayList<String>>();
		
		try {
		    JSONArray jsonArr = new JSONArray(result);

		    for (int i = 0; i < jsonArr.length(); i++) {
		        String aJsonString = jsonArr.getString(i).replace("null", "---");
		        JSONObject jObject = new JSONObject(aJsonString);
		        JSONArray names = jObject.names();
		        if (names == null) names = new JSONArray();
		        ArrayList<String> singleContent = new  ArrayList<String>();
		        
		    	for (int j = 0; j < names.length(); j++) {  	    		    		 
		    		singleContent.add(jObject.getString(names.getString(j))); 
		    	}  
		        
		    	content.add(singleContent);
		    }
			return content;
		} catch (JSONException e) {
			return content;
		} 
	}	
		
	/**
	 * Same as returnContentNoFilterJSON, but without the "null" replacement.
	 */
	public ArrayList<ArrayList<String>> returnContentNoFilterJSONArray(String result) {
		ArrayList<ArrayList<String>> content = new  ArrayList<ArrayList<String>>();
			
		try {
		    JSONArray jsonArr = new JSONArray(result);

		    for (int i = 0; i < jsonArr.length(); i++) {
		        String aJsonString = jsonArr.getString(i);
		        JSONObject jObject = new JSONObject(aJsonString);
		        JSONArray names = jObject.names();
		        if (names == null) names = new JSONArray();
		        ArrayList<String> singleContent = new  ArrayList<String>();
		        
		    	for (int j = 0; j < names.length(); j++) {  
		    		singleContent.add(jObject.getString(names.getString(j))); 
		    	}  
		     
		    	content.add(singleContent);
		    }
			return content;
		} catch (JSONException e) {
			return content;
		} 
	}	
	
	
	/**
	 * Maps kaj to a code: "Proforma" gives "PR", "Offer" gives "PO", "Invoice" gives "RN", and
	 * anything else gives "". A row is kept when its first <b> value, with markup stripped, equals
	 * that code ignoring case; the values keep their <b> tags. Each <content> block needs at least
	 * one <b> value, or get(0) throws.
	 */
	public ArrayList<ArrayList<String>> returnContent(String result, String kaj) {
		ArrayList<String> content =  returnMatches(result, "<content>(.*?)</content>");		
		ArrayList<ArrayList<String>> data = new  ArrayList<ArrayList<String>>();
		String filter = "";
		
		if (kaj.equalsIgnoreCase("Proforma"))
			filter = "PR";
		else if (kaj.equalsIgnoreCase("Offer")) 
			filter = "PO";
		else if (kaj.equalsIgnoreCase("Invoice")) 
			filter = "RN";
		
		for (int i=0; i<content.size(); i++) {
			ArrayList<String> tmp = returnMatches(content.get(i), "<b>(.*?)</b>");
			
			if (Html.fromHtml(tmp.get(0)).toString().equalsIgnoreCase(filter))
				data.add(tmp);
		}
		return data;
	}
	
	/**
	 * Same split as returnContent, keeping every row.
	 */
	public ArrayList<ArrayList<String>> returnContentNoFilter(String result) {
		ArrayList<String> content =  returnMatches(result, "<content>(.*?)</content>");		
		ArrayList<ArrayList<String>> data = new  ArrayList<ArrayList<String>>();
		
		for (int i=0; i<content.size(); i++) {
			ArrayList<String> tmp = returnMatches(content.get(i), "<b>(.*?)</b>");
		
				data.add(tmp);
		}
		return data;
	}
	
}
