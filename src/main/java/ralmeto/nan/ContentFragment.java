/*
 * Fills the right-hand content pane with the list picked from the menu. onCreateView inflates the
 * content layout and keeps its root. updateContentAndRecycleBitmap later dispatches on the
 * (category, position) pair to the matching list class. Each list gets the activity context, that
 * root view, the pair itself and an empty string as its last argument. Any pair not in the table
 * falls through to Articles.load, including positions past a category's last mapped entry.
 */
package ralmeto.nan;

import Calnoza.AllArticlesList;
import Calnoza.Articles;
import Calnoza.Buyers;
import Calnoza.Members;
import Calnoza.Partners;
import Galterel.Prevzem;
import Ixbelix.Ponudba;
import Ixbelix.Predracun;
import Ixbelix.Racun;
import Soltetor.Narocila;
import Soltetor.POS_izdatek;
import Soltetor.POS_prejemek;
import Soltetor.Potni_strosek;
import Soltetor.Zakljucek;
import ValroLio.IzdaniRacuni;
import ValroLio.PrejetiRacuni;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Desni del glavnega zaslona (in ContentActivity): v layout content narise seznam, ki ga odpre
 * vnos menija (kategorija, pozicija) iz Directory. Vnosi, ki se niso na voljo, gredo v Articles.
 */
public class ContentFragment extends Fragment {
	/**
	 * The root passed to every list as its container; it is set only in onCreateView, so
	 * updateContentAndRecycleBitmap must be called after the view exists.
	 */
	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.content, container, false);
		return mContentView;
	}

	/**
	 * Category is the tab index and position is the entry index within that tab. For example, (3,
	 * 1) opens Partners, while (4, 2) has no branch and goes to Articles.
	 */
	public void updateContentAndRecycleBitmap(int category, int position) {
		Context con = getActivity();
		View container = mContentView;

		// SOLTETOR
		if (category == 0 && position == 0)
			new POS_prejemek().generateGrid(con, container, category, position, "");
		else if (category == 0 && position == 1)
			new POS_izdatek().generateGrid(con, container, category, position, "");
		else if (category == 0 && position == 2)
			new Zakljucek().generateGrid(con, container, category, position, "");
		else if (category == 0 && position == 3)
			new Potni_strosek().generateGrid(con, container, category, position, "");
		// IXBELIX
		else if (category == 1 && position == 0)
			new Ponudba().generateGrid(con, container, category, position, "");
		else if (category == 1 && position == 1)
			new Predracun().generateGrid(con, container, category, position, "");
		else if (category == 1 && position == 2)
			new Racun().generateGrid(con, container, category, position, "");
		// GALTEREL
		else if (category == 2 && position == 0)
			new Narocila().generateGrid(con, container, category, position, "");
		else if (category == 2 && position == 1)
			new Prevzem().generateGrid(con, container, category, position, "");
		// POSLOVNI PODATKI
		else if (category == 3 && position == 0)
			new AllArticlesList().generateGrid(con, container, category, position, "");
		else if (category == 3 && position == 1)
			new Partners().generateGrid(con, container, category, position, "");
		else if (category == 3 && position == 2)
			new Members().generateGrid(con, container, category, position, "");
		else if (category == 3 && position == 3)
			new Buyers().generateGrid(con, container, category, position, "");
		// DAVCNO POSLOVANJE
		else if (category == 4 && position == 0)
			new PrejetiRacuni().generateGrid(con, container, category, position, "");
		else if (category == 4 && position == 1)
			new IzdaniRacuni().generateGrid(con, container, category, position, "");
		// vsebina se ni na voljo
		else
			new Articles().load(con, container, category, position);
	}
}
