/*
 * Builds and holds one process-wide table of directory categories, each a titled group of
 * DirectoryEntry items that pair a localized string with a resource id. initializeDirectory fills
 * the static array from a Context's string resources, setDirectory replaces it wholesale, and the
 * getters read it. Because the array sits in a static field, every caller and every Directory
 * instance share the same table. One of the two setters has to run before getCategoryCount or
 * getList is used.
 */
package ralmeto.nan;

import android.app.Activity;
import android.content.Context;

public class Directory extends Activity {
	/**
	 * Stays null until initializeDirectory or setDirectory assigns it, so getCategoryCount throws
	 * a NullPointerException before then.
	 */
	private static DirectoryCategory[] mCategories;
	
	/**
	 * Every title is resolved through con's resources at call time, so the strings follow the
	 * locale active when this runs, and calling it again rebuilds the whole array. The five
	 * categories hold four, six, four, five and three entries, and the uvoz string appears in two
	 * of them.
	 */
	public static void initializeDirectory(Context con) {
		mCategories = new DirectoryCategory[]{
				
				new DirectoryCategory(
						con.getResources().getString(R.string.soltetor),
						new DirectoryEntry[] {
								new DirectoryEntry(con.getResources().getString(R.string.posprejemek), R.drawable.red_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.posizdatek), R.drawable.blue_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.zakljucek), R.drawable.green_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.potnistrosek), R.drawable.blue_bike)
						}
				),
				
				new DirectoryCategory(
						con.getResources().getString(R.string.ixbelix),
						new DirectoryEntry[]{
								new DirectoryEntry(con.getResources().getString(R.string.ponudba), R.drawable.red_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.predracun), R.layout.proforma),
								new DirectoryEntry(con.getResources().getString(R.string.racun), R.drawable.blue_balloon), 
								new DirectoryEntry(con.getResources().getString(R.string.dobavnica), R.drawable.blue_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.pogodba), R.drawable.blue_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.opomin), R.drawable.blue_balloon)
						}
				),
						
				new DirectoryCategory(
						con.getResources().getString(R.string.galterel),
						new DirectoryEntry[]{
								new DirectoryEntry(con.getResources().getString(R.string.narocilo), R.drawable.blue_bike),
								new DirectoryEntry(con.getResources().getString(R.string.prevzem), R.drawable.green_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.uvoz), R.drawable.blue_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.prenos), R.drawable.blue_balloon)
						}
				),
						
				new DirectoryCategory(
						con.getResources().getString(R.string.poslovnipodatki),
						new DirectoryEntry[]{
								new DirectoryEntry(con.getResources().getString(R.string.artikli), R.drawable.blue_bike),
								new DirectoryEntry(con.getResources().getString(R.string.partnerji), R.drawable.rainbow_bike),
								new DirectoryEntry(con.getResources().getString(R.string.clani), R.drawable.green_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.kupci), R.drawable.green_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.sifranti), R.drawable.chrome_wheel),
						}
				),
						
				new DirectoryCategory(
						con.getResources().getString(R.string.davcnoposlovanje),
						new DirectoryEntry[]{
								new DirectoryEntry(con.getResources().getString(R.string.prejetiracun), R.drawable.green_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.izdaniracun), R.drawable.blue_balloon),
								new DirectoryEntry(con.getResources().getString(R.string.uvoz), R.drawable.blue_balloon),
						}
				)
		};
	}

	/**
	 * Stores the caller's array by reference, so later changes the caller makes to that array show
	 * through every getter here.
	 */
	public static void setDirectory(DirectoryCategory[] mCategories) {
		// The parameter shadows the field, so the class name is needed to reach the static field.
		Directory.mCategories = mCategories;
	}
	
	public static int getCategoryCount() {
		return mCategories.length;
	}
	
	/**
	 * Returns null instead of throwing when index is outside 0..length-1 or the table is still
	 * null, because any exception from the lookup is swallowed. For example, with five categories,
	 * index 5 yields null.
	 */
	public static DirectoryCategory getCategory(int index) {
		DirectoryCategory category = null;
		try {
			category = mCategories[index];
		} catch (Exception ee) {
		}
		return category;
	}
	
	/**
	 * An instance method, yet it returns the shared static array itself.
	 */
	public DirectoryCategory[] getList() {
		return mCategories;
	}
}
