package ralmeto.nan;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Levi del glavnega zaslona (MainActivity): kategorije menija iz Directory so zavihki v action
 * baru, vnosi izbrane kategorije pa seznam. Klik na vnos sporoči aktivnosti kategorijo in
 * pozicijo (OnItemSelectedListener), ta pa odpre seznam v ContentFragment.
 */
public class TitlesFragment extends ListFragment implements ActionBar.TabListener {
	private int mCategory = 0;

	public interface OnItemSelectedListener {
		public void onItemSelected(int category, int position);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// nalozi meni (kategorije in vnose)
		Directory.initializeDirectory(getActivity());

		if (savedInstanceState != null)
			mCategory = savedInstanceState.getInt("category", 0);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// kategorije kot zavihki
		ActionBar bar = getActivity().getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < Directory.getCategoryCount(); i++) {
			bar.addTab(bar.newTab().setText(Directory.getCategory(i).getName())
					.setTabListener(this), i == mCategory);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("category", mCategory);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((OnItemSelectedListener) getActivity()).onItemSelected(mCategory, position);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// vnosi izbrane kategorije
		mCategory = tab.getPosition();
		DirectoryCategory cat = Directory.getCategory(mCategory);
		String[] items = new String[cat.getEntryCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = cat.getEntry(i).getName();
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.title_list_item, items));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
