package ralmeto.nan;

/** Vnos v meniju kategorij (Directory): ime in slika. */
public class DirectoryEntry {
	private String name;
	private int resID;

	public DirectoryEntry(String name, int resID) {
		this.name = name;
		this.resID = resID;
	}

	public String getName() {
		return name;
	}
}
