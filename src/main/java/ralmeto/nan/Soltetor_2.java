package ralmeto.nan;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Html;

/**
 * ONLINE blagajna: blagajna SoltetorOffline brez offline načina, zato insertINTOdb vsak račun
 * takoj zapiše na strežnik (URLbinkaso f=2). Blagajnika se zamenja z izbiro zavihka, ki ga
 * UserSwitcher potrdi s PIN-om.
 */
public class Soltetor_2 extends SoltetorOffline {
	private ActionBar.Tab trenZavihek = null; // izbrani zavihek (blagajnik)
	private ActionBar.Tab potrjenZavihek = null; // zadnji blagajnik, ki je vnesel pravi PIN

	{
		offlineMode = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setSubtitle(Html.fromHtml("<font color=#0B4E61>ONLINE</font>"));
	}

	@Override
	void prikaziDialogUserSwitch() {
		ActionBar.Tab tab = getActionBar().getSelectedTab();
		if (tab == null)
			return;
		if (usw == null)
			usw = new UserSwitcher(this, tab.getText().toString(), tab, null);
		// zaprt dialog pomeni, da je prejšnji blagajnik vnesel pravi PIN
		if (!usw.isDialogVisible() && trenZavihek != null)
			potrjenZavihek = trenZavihek;
		trenZavihek = tab;
		usw.setCurrentUser(tab.getText().toString());
		// ob napačnem PIN-u se UserSwitcher vrne na zadnjega potrjenega blagajnika
		usw.setLastTab(potrjenZavihek != null ? potrjenZavihek : tab);
		usw.showSwitchDialog(this);
	}
}
