/*
 * Thin wrappers over Toast and Log: toast renders msg as HTML, short when duration is 1 and long
 * otherwise; log writes at verbose level, catchError at debug.
 */
package ralmeto.nan;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

public class Debug {
	
	public void toast (String msg, Context conn, int duration){
		if(duration == 1)
		Toast.makeText(conn, Html.fromHtml(msg), Toast.LENGTH_SHORT)
		.show();
		else Toast.makeText(conn, Html.fromHtml(msg), Toast.LENGTH_LONG)
		.show();
		
	}
	public void log (String tag, String msg){
		Log.v(tag,msg);
		
	}
	public void catchError (String tag, String msg){
		Log.d(tag,msg);
		
	}
}
