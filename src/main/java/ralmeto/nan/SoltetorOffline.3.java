package ralmeto.nan;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class SoltetorOffline extends Activity implements View.OnClickListener, SensorEventListener, ActionBar.TabListener {
	private SharedPreferences app_preferences;
	private Dialog dialog;
	private TabHost tabHost;
	ArrayList<String> kategorije = new ArrayList<String>();
	private boolean pogledZaGostince = false;
	private String tren_Kategorija = "";

	private void prikaziDialogUserSwitch()
	{
		// custom dialog
		if (dialog == null) {
			dialog = new Dialog(SoltetorOffline.this);
		}

		// A reused dialog already has content set, and Android rejects a window feature request
		// after that, so the failure is ignored.
		try {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}
		dialog.setContentView(R.layout.switch_user);

		// set the custom dialog components
		EditText et_vnosGesla = (EditText) dialog.findViewById(R.id.et_vnosGesla);
		// With the password field gone it cannot take focus, so keypad presses go to the
		// tax-number field.
		et_vnosGesla.setVisibility(View.GONE);
		
		TextView tv_vnesiDavcno = (TextView) dialog.findViewById(R.id.tv_vnesiDavcno);
		tv_vnesiDavcno.setVisibility(View.GONE);
		
		dialog.setCancelable(false);
		// The dialog instance is kept between calls, so show it only when it is not already
		// visible.
		if(!dialog.isShowing())
			dialog.show();
		
        // Together with disableSoftInputFromAppearing below, this leaves the on-screen keypad as
        // the only way to type.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button tipkovnica_0 = (Button) dialog.findViewById(R.id.tipkovnica_0);
    	Button tipkovnica_1 = (Button) dialog.findViewById(R.id.tipkovnica_1);
    	Button tipkovnica_2 = (Button) dialog.findViewById(R.id.tipkovnica_2);
    	Button tipkovnica_3 = (Button) dialog.findViewById(R.id.tipkovnica_3);
    	Button tipkovnica_4 = (Button) dialog.findViewById(R.id.tipkovnica_4);
    	Button tipkovnica_5 = (Button) dialog.findViewById(R.id.tipkovnica_5);
    	Button tipkovnica_6 = (Button) dialog.findViewById(R.id.tipkovnica_6);
    	Button tipkovnica_7 = (Button) dialog.findViewById(R.id.tipkovnica_7);
    	Button tipkovnica_8 = (Button) dialog.findViewById(R.id.tipkovnica_8);
    	Button tipkovnica_9 = (Button) dialog.findViewById(R.id.tipkovnica_9);
    	Button tipkovnica_c = (Button) dialog.findViewById(R.id.tipkovnica_c);
    	Button tipkovnica_ok = (Button) dialog.findViewById(R.id.tipkovnica_ok);
    	
    	final TextView tv_vnesipin = (TextView)dialog.findViewById(R.id.tv_vnesipin);
    	// Needs a selected action bar tab; with none, getSelectedTab() returns null and this line
    	// throws.
    	tv_vnesipin.setText(getActionBar().getSelectedTab().getText().toString().toUpperCase()+ ", vnesite vašo davčno št.:");
    	
		final EditText et_vnosDavcne = (EditText)dialog.findViewById(R.id.et_vnosDavcne);
		app_preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		// prefill with the tax number last saved for the selected tab
		et_vnosDavcne.setText(app_preferences.getString("davcna_" + getActionBar().getSelectedTab().getText().toString(), ""));
		disableSoftInputFromAppearing(et_vnosDavcne);
		
		// on-screen keypad: digits are appended to the focused field, "C" clears it
    	View.OnClickListener dialogListner = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Button b = (Button)v;
		        String buttonText = b.getText().toString();
		        
		        EditText et_vnosGesla = (EditText) dialog.findViewById(R.id.et_vnosGesla);
		        EditText et_vnosDavcne = (EditText)dialog.findViewById(R.id.et_vnosDavcne);
		        
		        if (et_vnosGesla.isFocused())
		        {
		        	// Any button whose text contains "C" clears the field; every other button
		        	// appends its text.
		        	if (buttonText.contains("C"))
		        	{
		        		et_vnosGesla.setText("");
		        	}
		        	else
		        	{
		        		et_vnosGesla.append(buttonText);
		        	}
		        }
		        else
		        {
		        	if (buttonText.contains("C"))
		        	{
		        		et_vnosDavcne.setText("");
		        	}
		        	else
		        	{
		        		et_vnosDavcne.append(buttonText);
		        	}
		        }
			}
		};
		
		tipkovnica_0.setOnClickListener(dialogListner);
		tipkovnica_1.setOnClickListener(dialogListner);
		tipkovnica_2.setOnClickListener(dialogListner);
		tipkovnica_3.setOnClickListener(dialogListner);
		tipkovnica_4.setOnClickListener(dialogListner);
		tipkovnica_5.setOnClickListener(dialogListner);
		tipkovnica_6.setOnClickListener(dialogListner);
		tipkovnica_7.setOnClickListener(dialogListner);
		tipkovnica_8.setOnClickListener(dialogListner);
		tipkovnica_9.setOnClickListener(dialogListner);
		tipkovnica_c.setOnClickListener(dialogListner);
				
		tipkovnica_ok.setOnClickListener(new View.OnClickListener() {  

			@Override
			public void onClick(final View view) {
				// The trimmed value, possibly empty, is stored under the shared offline key and
				// under this tab's key. commit() writes before the dialog closes.
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("bink_blag_davs_offline", et_vnosDavcne.getText().toString().trim()); 
				editor.putString("davcna_" + getActionBar().getSelectedTab().getText().toString(), et_vnosDavcne.getText().toString().trim()); 
				editor.commit();
				dialog.dismiss();
			}
	    });
	}
	
	/**
	 * Builds an "all items" tab plus one tab per category from the JSON saved under
	 * "seznamKategorij". app_preferences must already be assigned.
	 */
	private void loadKategorijeOff()
	{
			String result =  app_preferences.getString("seznamKategorij", "");
			ArrayList<ArrayList<String>> kat= new Parser().returnContentNoFilterJSON(result);
			kategorije = new ArrayList<String>();
	        ArrayList<String> cp_tmp_fields = new Parser().returnFieldsJSON(result);
			
			// The tabs are built either way; only their visibility depends on the hospitality
			// view.
			if(pogledZaGostince)
			{
				tabHost.setVisibility(View.VISIBLE);
			}
			else
			{
				tabHost.setVisibility(View.GONE);
			}
			
			tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.VsiArtikli))
	                .setIndicator(getResources().getString(R.string.VsiArtikli))
	                .setContent(new TabHost.TabContentFactory() {
	        @Override
	    public View createTabContent(String tag) {
	        tren_Kategorija = getResources().getString(R.string.VsiArtikli);
	        return new TextView(SoltetorOffline.this);
	    }
	})); 
			// one tab per category name
			for(int i = 0; i < kat.size(); i++)
			{
				// Every row must have a "nazi" field; otherwise indexOf gives -1 and get(-1)
				// throws outside the try.
				kategorije.add(kat.get(i).get(cp_tmp_fields.indexOf("nazi")));
				
				try
				{
					tabHost.addTab(tabHost.newTabSpec(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
			                .setIndicator(kat.get(i).get(cp_tmp_fields.indexOf("nazi")))
			                .setContent(new TabHost.TabContentFactory() {
            @Override
        public View createTabContent(String tag) {
                tren_Kategorija = tag.toString();
            
            return new TextView(SoltetorOffline.this);
        }
    })); 
				}
	
				catch(Exception e)
				{
					// 1 is Toast.LENGTH_LONG. The name stays in kategorije even if its tab failed.
					Toast.makeText(this, e.toString(),1).show();
				}
			}

				// The listener is attached after the tabs exist, so the automatic selection of the
				// first tab does not trigger loadProductsGostinci.
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
		       {
					@Override
		            public void onTabChanged(String tag) 
		            {
		                tren_Kategorija = tag.toString();
		            	loadProductsGostinci();
		            }
		
		       });
	}
	
	private void naloziPodatkeZaOffline()
	{
       loadAllProducts();
        loadPlacilnaSredstva();
       loadKategorije();
       loadProductsGostinci();
	}
}
