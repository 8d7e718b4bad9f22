package ralmeto.nan;

import android.graphics.Bitmap;

/**
 * Polje v mreži artiklov za gostince (CustomGridViewAdapter): slika artikla (lahko null) in naziv.
 */
public class Item {
	Bitmap image;
	String title;

	public Item(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}
}
