/*
 * Checks Parser on two reply formats: JSON arrays of objects and tag-delimited blocks. In JSON,
 * column names come from the first object in key order and each object becomes a list of strings.
 * A "null" or "error." reply yields empty lists. In the tagged form, fields, captions and content
 * rows are read in order, and returnContent can keep only rows of one document type.
 */
package ralmeto.nan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Oblike odgovorov, na katerih stojijo vsi seznami: JSON (URLgetData) in oznake (URLprogros). */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
	private final Parser p = new Parser();

	@Test
	public void jsonStolpciIzPrvegaObjektaVrsticeVVrstnemRedu() {
		String json = "[{\"arti_sifr\":\"A1\",\"arti_nazi\":\"Kava\",\"arti_mpc1\":\"1.20000\"},"
				+ "{\"arti_sifr\":\"A2\",\"arti_nazi\":null,\"arti_mpc1\":2.5}]";
		// Column order follows the key order of the first object, not alphabetical order.
		assertEquals(Arrays.asList("arti_sifr", "arti_nazi", "arti_mpc1"), p.returnFieldsJSON(json));
		ArrayList<ArrayList<String>> vrstice = p.returnContentNoFilterJSON(json);
		// String values are kept verbatim ("1.20000" stays with five decimals), and in the second
		// row the numeric 2.5 is turned into the string "2.5".
		assertEquals(Arrays.asList("A1", "Kava", "1.20000"), vrstice.get(0));
		// JSON null postane "---"
		assertEquals(Arrays.asList("A2", "---", "2.5"), vrstice.get(1));
	}

	@Test
	public void jsonPrazenOdgovorNullDaPrazneSezname() {
		assertTrue(p.returnFieldsJSON("null").isEmpty());
		assertTrue(p.returnContentNoFilterJSON("null").isEmpty());
		// An "error." reply also gives an empty row list rather than an exception.
		assertTrue(p.returnContentNoFilterJSON("error.").isEmpty());
	}

	@Test
	public void oznakePoljaNapisiInVsebinaPoVrsti() {
		String xml = "<fields><b>prog_vrsta</b><b>prog_stdo</b></fields><caption><b>Vrsta</b><b>Številka</b></caption>"
				+ "<content><b>PO</b><b>00001-26</b></content><content><b>RN</b><b>00002-26</b></content>";
		assertEquals(Arrays.asList("prog_vrsta", "prog_stdo"), p.returnFields(xml));
		// Captions and content cells keep their inner <b> tags; only the outer block tags are
		// removed.
		assertEquals(Arrays.asList("<b>Vrsta</b>", "<b>Številka</b>"), p.returnCaptions(xml));
		// With type "Offer" only the PO row is kept; returnContentNoFilter below keeps both rows.
		ArrayList<ArrayList<String>> ponudbe = p.returnContent(xml, "Offer");
		assertEquals(1, ponudbe.size());
		assertEquals("<b>00001-26</b>", ponudbe.get(0).get(1));
		assertEquals(2, p.returnContentNoFilter(xml).size());
	}
}
