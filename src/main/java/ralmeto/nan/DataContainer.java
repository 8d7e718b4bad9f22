package ralmeto.nan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shrani in prebere nastavitve aplikacije. Uporablja iste SharedPreferences "app_preferences", ki
 * jih ostala koda bere in piše neposredno. Manjkajoč niz je "", manjkajoče število -1, manjkajoča
 * logična vrednost false.
 */
public class DataContainer {
	public static final String PREFS_NAME = "app_preferences";
	private Context con;

	public DataContainer(Context con) {
		this.con = con;
	}

	private SharedPreferences prefs() {
		return con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs().getString(key, "");
	}

	public void saveString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return prefs().getInt(key, -1);
	}

	public void saveInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public boolean getBool(String key) {
		return prefs().getBoolean(key, false);
	}

	public void saveBool(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
