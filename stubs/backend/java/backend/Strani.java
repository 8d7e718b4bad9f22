// Stand-in for the app's backend server, which can't be had: the receipt and sales-report pages
// (URLposRacun, URLposPregledProdaje), the fiscal proxy (URLfurs), the public business register
// (URLPodatkiZaPartnerje2) and distances between places (URLpotniNalogi f=4, Google Distance Matrix XML).
package backend;

import static backend.Backend.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Strani {

	private Strani() {
	}

	// ---- HTML strani --------------------------------------------------------------------------

	/** Glava podjetja iz parametrov, manjkajoče iz tabele system. */
	private static String podjetje(Map<String, String> p) throws SQLException {
		Map<String, Object> s = prva("SELECT * FROM system ORDER BY syst_sifr LIMIT 1");
		if (s == null)
			s = map();
		return "<h3>" + html(prvi(p.get("podjetje"), s(s.get("syst_ime_1")))) + "</h3>"
				+ html(prvi(p.get("naslov"), s(s.get("syst_nasl")))) + "<br>"
				+ html(prvi(p.get("posta"), s(s.get("syst_ptts")) + " " + s(s.get("syst_ptti")))) + "<br>ID za DDV: "
				+ html(prvi(p.get("davcna"), s(s.get("syst_idddv")))) + "<br>Matična številka: "
				+ html(prvi(p.get("maticna"), s(s.get("syst_matst")))) + "<hr>";
	}

	private static String stran(String naslov, String telo) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(naslov)
				+ "</title></head><body style=\"font-family:monospace\">" + telo + "</body></html>";
	}

	private static String vrstica(String... celice) {
		StringBuilder b = new StringBuilder("<tr>");
		for (String c : celice)
			b.append("<td>").append(html(c)).append("</td>");
		return b.append("</tr>").toString();
	}

	/**
	 * URLposRacun: račun iz parametrov, ki jih sestavi odjemalec (nov račun je v bazi šele po izpisu); kar
	 * parametri nimajo (ponovni izpis samo s pe in idRacun), se vzame iz shranjenega računa.
	 */
	static String racun(Map<String, String> p) throws SQLException {
		String pe = s(p.get("pe")), id = s(p.get("idRacun"));
		Map<String, Object> r = prva("SELECT * FROM binkaso WHERE bink_pe = ? AND bink_stdo = ?", pe, id);
		Map<String, Object> db = r == null ? map() : r;
		BiFunction<String, String, String> v = (k, c) -> prvi(p.get(k),
				db.get(c) instanceof BigDecimal ? decimalno(db.get(c)) : db.get(c) == null ? "" : besedilo(db.get(c)));
		StringBuilder b = new StringBuilder(podjetje(p));
		if ("1".equals(s(p.get("predogled"))))
			b.append("<i>Predogled</i><br>");
		b.append("<b>RAČUN št. ").append(html(pe + "-" + id)).append("</b> ").append(html(p.get("kopija")))
				.append("<br>Datum: ").append(html(v.apply("datum", "bink_datd"))).append(" ").append(html(p.get("kraj")))
				.append("<br>Blagajnik: ").append(html(v.apply("user", "bink_blag")));
		String kupec = prvi(p.get("kupec"), String.join("<br />", v.apply("", "bink_nazi_1"), v.apply("", "bink_nasl"),
				v.apply("", "bink_ptts") + " " + v.apply("", "bink_ptti"), v.apply("", "bink_idddv")));
		for (String k : kupec.split("<br />"))
			if (!k.isBlank())
				b.append("<br>").append(html(k));
		b.append("<hr><table><tr><th>Artikel</th><th>Količina</th><th>Cena</th><th>Znesek</th></tr>");
		String artikli = s(p.get("artikli"));
		if (artikli.isEmpty())
			for (Map<String, Object> a : q("SELECT * FROM binkaso_a WHERE pe = ? AND sifr_1 = ? ORDER BY pozicija", pe, id))
				b.append(vrstica(s(a.get("sifr_2")) + " - " + s(a.get("nazi_1")), besedilo(a.get("kolicina_1")),
						decimalno(a.get("mpc1")), decimalno(a.get("znesek_2"))));
		else
			for (String a : artikli.split("\\|"))
				if (!a.isBlank()) {
					String[] f = (a + ";;;").split(";", -1);
					b.append(vrstica(f[0].replaceAll("\\s*-\\s*$", ""), f[1], f[2], f[3]));
				}
		b.append("</table><hr><table>").append(vrstica("Osnova DDV 9,5 %", v.apply("osn_ddv095", "bink_davo1")))
				.append(vrstica("DDV 9,5 %", v.apply("ddv095", "bink_davz1")))
				.append(vrstica("Osnova DDV 22 %", v.apply("osn_ddv22", "bink_davo2")))
				.append(vrstica("DDV 22 %", v.apply("ddv22", "bink_davz2")))
				.append(vrstica("Popust " + v.apply("popustProcent", "bink_rabo") + " %", v.apply("popust", "bink_rabz")))
				.append(vrstica("SKUPAJ", v.apply("skupaj", "bink_skup2")));
		if (s(p.get("sredstva")).isEmpty())
			for (Map<String, Object> x : q("SELECT * FROM binkaso_p WHERE pe = ? AND sifr_1 = ? AND vrsta = 'POS' ORDER BY pozicija", pe, id))
				b.append(vrstica(s(x.get("nazi_1")), decimalno(x.get("znesek_1"))));
		String[] nacini = s(p.get("sredstva")).split("<br />"), zneski = s(p.get("znesek_sredstva")).split("<br />");
		for (int i = 0; i < nacini.length; i++)
			if (!nacini[i].isBlank())
				b.append(vrstica(nacini[i], i < zneski.length ? zneski[i] : ""));
		b.append("</table><hr>EOR: ").append(html(v.apply("eor", "bink_eor").replaceAll("</?EOR>", ""))).append("<br>ZOI: ")
				.append(html(v.apply("zoi", "bink_zoi"))).append("<br>Elektronska naprava: ").append(html(v.apply("term_id", "bink_term")))
				.append("<br>").append(html(v.apply("qrZOI", "bink_qr"))).append("<p>").append(html(p.get("txt1"))).append("<br>")
				.append(html(p.get("txt2"))).append("</p>");
		return stran("Račun " + id, b.toString());
	}

	/** URLposPregledProdaje: vsote, plačila in artikli iz baze (kot URLbinkaso f=6/7/8). */
	static String pregledProdaje(Map<String, String> p) throws SQLException {
		StringBuilder b = new StringBuilder(podjetje(p)).append("<b>PREGLED PRODAJE</b><br>").append(html(p.get("datum")))
				.append("<br>Status: ").append(html(p.get("status"))).append("<hr><table>");
		Map<String, Object> v = Dokumenti.porocilo(p, "6").get(0);
		b.append(vrstica("Skupaj brez DDV", decimalno(v.get("bink_skup")))).append(vrstica("DDV 9,5 %", decimalno(v.get("bink_davz1"))))
				.append(vrstica("DDV 22 %", decimalno(v.get("bink_davz2")))).append(vrstica("Popust", decimalno(v.get("bink_rabz"))))
				.append(vrstica("Skupaj v EUR", decimalno(v.get("bink_skup2")))).append("</table><hr><table>");
		for (Map<String, Object> r : Dokumenti.porocilo(p, "7"))
			b.append(vrstica(s(r.get("nazi_1")), decimalno(r.get("SUMznesek_1"))));
		b.append("</table><hr><table><tr><th>Šifra</th><th>Artikel</th><th>Količina</th><th>Cena z DDV</th></tr>");
		for (Map<String, Object> r : Dokumenti.porocilo(p, "8"))
			b.append(vrstica(s(r.get("sifr_2")), s(r.get("nazi_1")), besedilo(r.get("kolicina")), decimalno(r.get("mpc1"))));
		b.append("</table><p>").append(html(p.get("txt2"))).append("</p>");
		return stran("Pregled prodaje", b.toString());
	}

	// ---- URLfurs ------------------------------------------------------------------------------

	/** Besedilo prvega elementa z danim imenom (s predpono imenskega prostora ali brez), z razrešenimi entitetami XML. */
	private static String element(String xml, String ime) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + ime + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + ime + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&") : "";
	}

	/**
	 * POS/POSSTORNO: zapiše poslani InvoiceRequest in vrne nov EOR; prijava prostora (BusinessPremiseRequest) ga
	 * zapiše; GETPREMISE vrne prijavljeni prostor.
	 */
	static String furs(Map<String, String> p) throws SQLException {
		String vrsta = s(p.get("vrsta")), pe = s(p.get("pe")).trim(), davcna = s(p.get("davcna")).replace("SI", ""), xml = s(p.get("xml"));
		String cas = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(zdaj()), sporocilo = UUID.randomUUID().toString();
		if (vrsta.equalsIgnoreCase("GETPREMISE")) {
			Map<String, Object> r = prva("SELECT * FROM furs_pp WHERE (oznaka = ? OR pe = ?) AND (davcna = ? OR ? = '') "
					+ "ORDER BY datum DESC LIMIT 1", pe, pe, davcna, davcna);
			if (r == null)
				return "<ErrorCode>S002</ErrorCode><ErrorMessage>Poslovni prostor " + html(pe) + " ni prijavljen.</ErrorMessage>";
			String[][] oznake = { { "Oznaka poslovnega prostora", "oznaka" }, { "Številka katastrske občine", "kat_st" },
					{ "Številka stavbe", "st_stavbe" }, { "Številka dela stavbe", "st_dela" }, { "Ulica", "ulica" },
					{ "Hišna številka", "hisna_st" }, { "Dodatek k hišni številki", "dodatek" }, { "Naselje", "naselje" },
					{ "Poštna številka", "ptt" }, { "Pošta", "posta" }, { "Datum začetka veljavnosti podatkov", "veljavnost" },
					{ "Ostalo", "ostalo" }, { "Premični poslovni prostor", "premicni" },
					{ "Furs datum sprejema sporočila", "datum" }, { "Identifikator sporočila", "message_id" },
					{ "Datum in čas pošiljanja", "datum" } };
			StringBuilder b = new StringBuilder("<PoslovniProstor>");
			for (String[] o : oznake)
				b.append('<').append(o[0]).append('>').append(r.get(o[1]) == null ? "" : html(besedilo(r.get(o[1])))).append("</")
						.append(o[0]).append('>');
			return b.append("</PoslovniProstor>").toString();
		}
		if (xml.contains("BusinessPremiseRequest")) {
			String oznaka = element(xml, "BusinessPremiseID");
			if (oznaka.isEmpty())
				return "<ErrorCode>S003</ErrorCode><ErrorMessage>Manjka oznaka poslovnega prostora.</ErrorMessage>";
			String dav = prvi(element(xml, "TaxNumber"), davcna);
			upd("DELETE FROM furs_pp WHERE oznaka = ? AND davcna = ?", oznaka, dav);
			insert("furs_pp", map("pe", pe, "davcna", dav, "oznaka", oznaka, "kat_st", element(xml, "CadastralNumber"),
					"st_stavbe", element(xml, "BuildingNumber"), "st_dela", element(xml, "BuildingSectionNumber"), "ulica",
					element(xml, "Street"), "hisna_st", element(xml, "HouseNumber"), "dodatek", element(xml, "HouseNumberAdditional"),
					"naselje", element(xml, "Community"), "ptt", element(xml, "PostalCode"), "posta", element(xml, "City"),
					"veljavnost", element(xml, "ValidityDate"), "ostalo", element(xml, "SpecialNotes"), "premicni",
					element(xml, "PremiseType"), "message_id", sporocilo, "datum", zdaj(), "xml", xml));
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BusinessPremiseResponse><Header><MessageID>" + sporocilo
					+ "</MessageID><DateTime>" + cas + "</DateTime></Header></BusinessPremiseResponse>";
		}
		if (xml.contains("InvoiceRequest")) {
			String eor = UUID.randomUUID().toString();
			insert("furs_racuni", map("pe", prvi(element(xml, "BusinessPremiseID"), pe), "stdo", prvi(element(xml, "InvoiceNumber"),
					s(p.get("stdo"))), "davcna", prvi(element(xml, "TaxNumber"), davcna), "vrsta", vrsta, "zoi",
					element(xml, "ProtectedID"), "eor", eor, "message_id", sporocilo, "datum", zdaj(), "xml", xml));
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><InvoiceResponse><Header><MessageID>" + sporocilo
					+ "</MessageID><DateTime>" + cas + "</DateTime></Header><EOR>" + eor + "</EOR></InvoiceResponse>";
		}
		return "<ErrorCode>S001</ErrorCode><ErrorMessage>Sporočilo ni InvoiceRequest ne BusinessPremiseRequest.</ErrorMessage>";
	}

	// ---- poslovni register --------------------------------------------------------------------

	/** Iskanje po davčni številki (z ali brez SI) ali delu naziva; JSON v obliki, ki jo bere AddPartner. */
	static String register(Map<String, String> p) throws SQLException {
		String iskanje = s(p.get("q")), davcna = iskanje.toUpperCase().replace("SI", "").replace(" ", "");
		List<Map<String, Object>> r = iskanje.isEmpty() ? List.of()
				: davcna.matches("\\d+") ? q("SELECT * FROM register WHERE reg_davcna = ?", davcna)
				: q("SELECT * FROM register WHERE reg_naziv LIKE ? ORDER BY reg_naziv", "%" + iskanje + "%");
		if (r.isEmpty())
			return "{\"IsciResult\":null}";
		List<String> podjetja = new ArrayList<>();
		for (Map<String, Object> v : r) {
			List<String> trr = new ArrayList<>();
			for (Map<String, Object> t : q("SELECT * FROM register_trr WHERE reg_davcna = ? ORDER BY odprt", v.get("reg_davcna")))
				trr.add("{\"enc_value\":{\"xmlTRR\":" + niz(s(t.get("trr"))) + ",\"xmlImeBanke\":" + niz(s(t.get("banka")))
						+ ",\"xmlDatumOdprtja\":" + niz(s(t.get("odprt")) + "T00:00:00") + "}}");
			podjetja.add("{\"enc_value\":{\"xmlNaziv\":" + niz(s(v.get("reg_naziv"))) + ",\"xmlNaslov\":" + niz(s(v.get("reg_naslov")))
					+ ",\"xmlDavcnaStevilka\":" + niz(s(v.get("reg_davcna"))) + ",\"xmlZavezanecZaDDV\":"
					+ niz(s(v.get("reg_zavezanec"))) + ",\"xmlTransakcijskiRacuni\":{\"anyType\":" + enoAliVec(trr) + "}}}");
		}
		return "{\"IsciResult\":{\"anyType\":" + enoAliVec(podjetja) + "}}";
	}

	/** Kot SOAP, pretvorjen v JSON: en element je objekt, več jih je polje. */
	private static String enoAliVec(List<String> el) {
		return el.size() == 1 ? el.get(0) : "[" + String.join(",", el) + "]";
	}

	// ---- razdalje -----------------------------------------------------------------------------

	private static Map<String, Object> kraj(String ime) throws SQLException {
		return prva("SELECT * FROM kraji WHERE kraj_nazi = ?", ime.split(",")[0].trim());
	}

	/** km po zračni črti med krajema s koordinatami (1 decimalka), sicer količina prejšnje poti; null, če ni znano. */
	static BigDecimal razdalja(String od, String dO) throws SQLException {
		Map<String, Object> a = kraj(od), b = kraj(dO);
		if (a != null && b != null) {
			double f1 = Math.toRadians((Double) a.get("kraj_lat")), f2 = Math.toRadians((Double) b.get("kraj_lat"));
			double dl = Math.toRadians((Double) b.get("kraj_lon") - (Double) a.get("kraj_lon"));
			double h = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
			return BigDecimal.valueOf(2 * 6371.0 * Math.asin(Math.sqrt(h))).setScale(1, RoundingMode.HALF_UP);
		}
		Object km = one("SELECT kolicina_1 FROM potni_nalog_k WHERE (kraj_od = ? AND kraj_do = ?) OR (kraj_od = ? AND kraj_do = ?) "
				+ "LIMIT 1", od, dO, dO, od);
		return km == null ? null : ((BigDecimal) km).stripTrailingZeros();
	}

	/** Nadomestek za Googlov Distance Matrix (xml): origins in destinations, ločeni z |. */
	static String razdalje(Map<String, String> p) throws SQLException {
		String[] od = s(p.get("origins")).split("\\|"), dO = s(p.get("destinations")).split("\\|");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DistanceMatrixResponse><status>OK</status>");
		for (String o : od)
			b.append("<origin_address>").append(html(o)).append("</origin_address>");
		for (String d : dO)
			b.append("<destination_address>").append(html(d)).append("</destination_address>");
		for (String o : od) {
			b.append("<row>");
			for (String d : dO) {
				BigDecimal km = razdalja(o, d);
				if (km == null) {
					b.append("<element><status>NOT_FOUND</status></element>");
					continue;
				}
				long s = km.multiply(BigDecimal.valueOf(45)).longValue(); // 80 km/h = 45 s na km
				b.append("<element><status>OK</status><duration><value>").append(s).append("</value><text>")
						.append(s / 3600 > 0 ? s / 3600 + (s / 3600 == 1 ? " hour " : " hours ") : "").append(s % 3600 / 60)
						.append(s % 3600 / 60 == 1 ? " min" : " mins").append("</text></duration>")
						.append("<distance><value>").append(km.movePointRight(3).longValue()).append("</value><text>")
						.append(km.toPlainString()).append(" km</text></distance></element>");
			}
			b.append("</row>");
		}
		return b.append("</DistanceMatrixResponse>").toString();
	}
}
