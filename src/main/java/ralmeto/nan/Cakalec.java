package ralmeto.nan;

import android.content.Context;
import android.widget.Toast;

/** Kratko obvestilo "nalaganje", preden seznam nalozi podatke s streznika. */
public class Cakalec {

	public void start(Context con) {
		try {
			Toast.makeText(con, con.getResources().getString(R.string.loadingWait), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
}
