/*
 * Shows a font-size dialog with three buttons. Each button stores its dimension under globalFont
 * through DataContainer, calls Articles.setFontSize with con, and closes the dialog. The stored
 * value is a whole number of pixels.
 */
package ralmeto.nan;

import Calnoza.Articles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class Font extends Activity {
	private Context con;
	private AlertDialog dialog;
	private View container;
	private int cat = 0;
	private int pos = 0;

	public void setFont(Context conn) {
		con = conn;
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(con);
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fontsetter, null);
		alertBuilder.setView(v);
		
		alertBuilder.setTitle(con.getResources().getString(R.string.font_size));
		
		Button bS = (Button) v.findViewById(R.id.buttonS);
		bS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// getDimension returns pixels for the current display as a float, and the cast
				// drops the fraction, so 21.75 is saved as 21.
				new DataContainer(con).saveInt("globalFont", (int) con.getResources().getDimension(R.dimen.fontsize_S));
				// Saved first, then applied, then the dialog is closed; the M and L buttons keep
				// the same order.
				applyChanges();
				dialog.dismiss();
			}
		});
		
		Button bM = (Button) v.findViewById(R.id.buttonM);
		bM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				new DataContainer(con).saveInt("globalFont", (int) con.getResources().getDimension(R.dimen.fontsize_M));
				applyChanges();
				dialog.dismiss();
			}
		});
		
		Button bL = (Button) v.findViewById(R.id.buttonL);
		bL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				new DataContainer(con).saveInt("globalFont", (int) con.getResources().getDimension(R.dimen.fontsize_L));
				applyChanges();
				dialog.dismiss();
			}
		});
		
		// dialog is assigned before show, so it is already set when any button handler calls
		// dismiss.
		dialog = alertBuilder.create();
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
	}
	
	private void applyChanges() {
		new Articles().setFontSize(con);
	}
}
