package ralmeto.nan;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ONLINE blagajna: blagajna SoltetorOffline brez offline načina, zato insertINTOdb vsak račun
 * takoj zapiše na strežnik (URLbinkaso f=2). Blagajnika se zamenja z izbiro zavihka, ki ga
 * UserSwitcher potrdi s PIN-om. Meni prijavaPEFurs odpre prijavo poslovnega prostora na FURS
 * (XML_generator).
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.prijavaPEFurs).setVisible(true);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() != R.id.prijavaPEFurs)
			return super.onMenuItemSelected(featureId, item);
		// podatki podjetja kot pri pregledu prodaje: davčna št. je 6. polje; oznaka prostora je PE
		SharedPreferences app_preferences = getSharedPreferences("app_preferences", 0);
		String pe = app_preferences.getString("pe", "");
		String davcna = app_preferences.getString("selComp_fullData", "").replace("|", ";").split(";")[5].trim();
		new XML_generator(this).generirajXML("", "PE", getIntent(), pe, davcna,
				new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()), pe,
				app_preferences.getString("terminalID", ""), "", "", "", "", "", "", "", "", "", "");
		return true;
	}
}
