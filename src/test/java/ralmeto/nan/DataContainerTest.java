/*
 * Pins the DataContainer defaults for missing keys ("", -1, false) that callers use without null
 * checks, and shows that it shares the app_preferences store: a value put there through
 * SharedPreferences, or saved by one instance, is read by a new instance.
 */
package ralmeto.nan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataContainerTest {
	@Test
	public void privzeteVrednostiInSkupneNastavitve() {
		Context con = RuntimeEnvironment.getApplication();
		DataContainer dc = new DataContainer(con);
		// klicatelji takoj kličejo .equalsIgnoreCase, preverjajo != -1 in if (getBool)
		assertEquals("", dc.getString("artikli"));
		assertEquals(-1, dc.getInt("mThemeId"));
		assertFalse(dc.getBool("showTable"));
		// "pe" piše urejevalnik app_preferences, bere pa DataContainer
		con.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putString("pe", "01").commit();
		assertEquals("01", new DataContainer(con).getString("pe"));
		dc.saveInt("globalFont", 18);
		assertEquals(18, new DataContainer(con).getInt("globalFont"));
	}
}
