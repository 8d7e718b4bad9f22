/*
 * Shows one document built from rows carried in the hosting activity's intent. onCreateView
 * applies the stored theme and rebuilds data from the "data_0" to "data_{dataSize-1}" string-list
 * extras, with the "captions" and "fields" lists alongside. It then has Document fill the inflated
 * layout and hides the header row. fillSelectedDocument repeats that fill against the fragment's
 * current view.
 */
package ralmeto.nan;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import java.util.ArrayList;

public class DetailFragment extends Fragment {

	private ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
	private ArrayList<String> captions = new ArrayList<String>();
	private ArrayList<String> fields = new ArrayList<String>();
	private ArrayList<String> companys = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int mThemeId =  new DataContainer(getActivity()).getInt("mThemeId");
		super.getActivity().setTheme(mThemeId);
		super.getActivity().setTheme(mThemeId);

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.document, container, false);

		Intent intent = super.getActivity().getIntent();
		captions = (ArrayList<String>) intent.getStringArrayListExtra("captions");
		fields = (ArrayList<String>) intent.getStringArrayListExtra("fields");
		// Without a "dataSize" extra the loop runs zero times and an empty document is filled.
		int dataSize = intent.getIntExtra("dataSize", 0);
		this.data.clear();
		this.companys.clear();
		for (int i = 0; i < dataSize; i++) {
			this.data.add(intent.getStringArrayListExtra("data_" + i));
			// Each row's company name comes from the column at the index of "prog_nazi_1" in
			// fields; when that field is absent, indexOf gives -1 and get throws.
			String name = this.data.get(i).get(fields.indexOf("prog_nazi_1")).trim().toString();
			this.companys.add(name);
		}
		
		Document doc = new Document();
		doc.fillDocument(view, this.getActivity(), intent, 0, 0, this.data, this.fields,0);
		TableRow headerRow = (TableRow) view.findViewById(R.id.header);
		headerRow.setVisibility(View.GONE);
		
		return view;

	}

	/**
	 * Relies on onCreateView having already filled data and fields and created the view.
	 */
	public void fillSelectedDocument(View view, Intent intent) {
		Document doc = new Document();
		int mThemeId =  new DataContainer(getActivity()).getInt("mThemeId");
		
		
		super.getActivity().setTheme(mThemeId);
		super.getActivity().setTheme(mThemeId);
		doc.fillDocument(this.getView(), this.getActivity(), intent, 0, 0,
				this.data, this.fields,0);
	}

}
