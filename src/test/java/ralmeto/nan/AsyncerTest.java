/*
 * Checks what an Asyncer delivers to onPostExecute: a JSON array body for a getData request whose
 * filter holds spaces and quotes, and text containing "error." when the port refuses the
 * connection. poslji resets the shared odgovor field before each request, so a body left over from
 * an earlier call cannot make a check pass.
 */
package ralmeto.nan;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Asyncer, kot ga kličejo seznami: telo odgovora v onPostExecute, ob napaki "error.". */
@RunWith(RobolectricTestRunner.class)
public class AsyncerTest {
	private String odgovor;

	private String poslji(String url) throws Exception {
		odgovor = null;
		Asyncer task = new Asyncer() {
			public void onPostExecute(String result) {
				odgovor = result;
			}
		};
		task.execute(url);
		task.get(10, TimeUnit.SECONDS);
		// get only waits for the background work; onPostExecute is posted to the main looper, so
		// odgovor is set only once that looper is drained here.
		ShadowLooper.idleMainLooper();
		return odgovor;
	}

	@Test
	public void teloOdgovoraAliNapaka() throws Exception {
		backend.Backend.start();
		Context con = RuntimeEnvironment.getApplication();
		// filter s presledki in narekovaji, kot ga sestavijo klicatelji
		String telo = poslji(con.getString(R.string.URLgetData)
				+ "?f=1&licenceID=x&UserName=demo&Password=demo&db_name=db&table=artikli&min=0&max=20&filter=arti_davo > 10 ORDER BY arti_sifr");
		assertTrue(telo, telo.startsWith("[{\"") && !telo.contains("error."));
		assertTrue(poslji("http://127.0.0.1:1/getData?f=1").contains("error."));
	}
}
