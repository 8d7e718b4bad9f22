/*
 * Displays the proforma list in a view passed in by the caller. load keeps its arguments, marks
 * Proforma as the current type, shows progress and stores the menu label. It then either parses
 * the resultProforma cache or requests fresh data through Asyncer and caches it. Parsed captions,
 * fields and rows from Parser drive GridTableGenerator, while loadExtra chooses between a
 * ProgressDialog and the view's loadingRow for progress.
 */
package Ixbelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ralmeto.nan.Asyncer;
import ralmeto.nan.DataContainer;
import ralmeto.nan.GridTableGenerator;
import ralmeto.nan.Parser;
import ralmeto.nan.R;

public class Proforma extends Activity{
	
	private static final String PREFS_NAME = "app_preferences";
	private SharedPreferences app_preferences;
	private Context con;
	private ProgressDialog dialog;
	private View container;
	/**
	 * pos and cat come straight from load and go unchanged to the table generator.
	 */
	private int pos=0;
	private int cat=0;
	private boolean reload=false;
	private boolean showTable=false;    
    private ArrayList<String> captions = new ArrayList<String>();
    private ArrayList<String> fields = new ArrayList<String>();
    private ArrayList<String> companys= new ArrayList<String>();
    private ArrayList<TextView> listTextviews = new ArrayList<TextView>();
    private ArrayList<ArrayList<String>> data= new ArrayList<ArrayList<String>>();
    /**
     * Set from data.size(), so it always matches the row list passed alongside it.
     */
    private int numProformas=0;
    String Str_user ="";
    String Str_pass ="";
    private String autoCompSearch;
    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
    /**
     * Runs entirely on the passed Context rather than this Activity; the cast below requires that
     * Context to be an Activity.
     */
    public void load(Context context, final View v,int category, int position, boolean download,String searchText, boolean loadExtra){
    	con=context;
    	this.container=v;
    	this.pos=position;
    	this.cat=category;
    	this.autoCompSearch=searchText;
    	new DataContainer(con).saveString("currentType", "Proforma");
    	app_preferences = con.getSharedPreferences(PREFS_NAME, 0);
		// Read on every call, so changed credentials apply to the next request.
		Str_user = app_preferences.getString("username", "0");
		Str_pass = app_preferences.getString("password", "0");
    	// dialog is assigned only in this branch; later dismiss calls are guarded by the same
    	// loadExtra test.
    	if(!loadExtra){
	    	   dialog = new ProgressDialog(con);
		        dialog.setTitle(con.getResources().getString(R.string.loading) );
		        dialog.setMessage(con.getResources().getString(R.string.loadingWait) );
		        dialog.show();
    	}
    	SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("trenNazivMeni", "NOV PREDRAČUN");
		editor.commit();
		((Activity) con).invalidateOptionsMenu();
    	// Example: a first call with download false and an empty cache has length 0, so it
    	// downloads; a later call with download false finds the saved response and skips the
    	// request.
    	if(!download && new DataContainer(con).getString("resultProforma").length()>=1){
    		String result = new DataContainer(con).getString("resultProforma");
    		captions = new Parser().returnCaptions(result);
    		fields = new Parser().returnFields(result);
    		data   = new Parser().returnContent(result, "Proforma");
    		numProformas=data.size();
    		// Re-saving leaves the stored value as it was.
    		new DataContainer(con).saveString("resultProforma", result);
    		new GridTableGenerator().load(con, container,pos,cat, "Proforma", result,numProformas,captions,fields,data,false,showTable,autoCompSearch);
    		if(!loadExtra){
    			dialog.dismiss();
    		}else{
    			TableRow tr = (TableRow)container.findViewById(R.id.loadingRow);
    			tr.setVisibility(View.GONE);
    		}
    	}else{
	        new Asyncer(){
	        	public void onPostExecute(String result){
	        		// Only the presence of error. anywhere in the response is checked; a failure
	        		// shows the niPovezave toast and leaves the old table and cache in place.
	        		if(result.contains("error.")){
	        			Toast.makeText(con, con.getResources().getString(R.string.niPovezave) , Toast.LENGTH_LONG).show();
	        			if(!loadExtra){
	        				dialog.dismiss();
	        			}else{
	        				TableRow tr = (TableRow)container.findViewById(R.id.loadingRow);
	        				tr.setVisibility(View.GONE);
	        			}
	        		}else{
	        			captions = new Parser().returnCaptions(result);
	        			fields = new Parser().returnFields(result);
	        			data   = new Parser().returnContent(result, "Proforma");
	        			numProformas=data.size();
	        			new DataContainer(con).saveString("resultProforma", result);
	        			new GridTableGenerator().load(con, container,pos,cat, "Proforma", result,numProformas,captions,fields,data,false,showTable,autoCompSearch);
	        			if(!loadExtra){
		        			dialog.dismiss();
		        		}else{
		        			TableRow tr = (TableRow)container.findViewById(R.id.loadingRow);
		        			tr.setVisibility(View.GONE);
		        		}
	        		}	        		
	        	}
	        }.execute(con.getResources().getString(R.string.URLprogros)+""
						+ "?&UserName="
	    				+Uri.encode(Str_user)
	    				+"&Password="
	    				+Uri.encode(Str_pass)
	    				+"&f="
	    				+"1"
	    				+"&licenceID="
	    				+app_preferences.getString("licence", "")
	    				);
    	}  	
    	        
    }

}
