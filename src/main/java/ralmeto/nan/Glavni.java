package ralmeto.nan;

/** Tip polja MainActivity.mSectionsPagerAdapter. */
public class Glavni {
	public static class SectionsPagerAdapter {
	}
}
