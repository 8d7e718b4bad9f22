/*
 * Holds one menu category's name and its entries, which are read by index; getEntry throws for an
 * index outside the array.
 */
package ralmeto.nan;

/** Kategorija menija (Directory) z vnosi. */
public class DirectoryCategory {
	private String name;
	private DirectoryEntry[] entries;

	public DirectoryCategory(String name, DirectoryEntry[] entries) {
		this.name = name;
		this.entries = entries;
	}

	public String getName() {
		return name;
	}

	public int getEntryCount() {
		return entries.length;
	}

	public DirectoryEntry getEntry(int index) {
		return entries[index];
	}
}
