// Stand-in for the app's backend server, which can't be had: the write forms and numbering of
// URLbinkaso, URLnarocilo, URLprogros, URLprogros_a and URLpotniNalogi (notes/server.md §2-§6).
package backend;

import static backend.Backend.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Dokumenti {

	/** predpona parametrov, glava, postavke, plačila, vrsta plačil */
	private static final String[][] VRSTE = { { "bink", "binkaso", "binkaso_a", "binkaso_p", "POS" },
			{ "izda", "izdatek", "izdatek_a", "izdatek_p", "IZD" }, { "prog", "progros", "progros_a", "binkaso_p", null },
			{ "prac", "pracun", "pracun_a", "binkaso_p", "PRAC" }, { "naro", "narocilo", "narocilo_a", null, null } };

	/** polja postavke v …seznamArtiklov (ločene z #, polja s ;) */
	private static final String[] POSTAVKA = ("pe;sifr_1;pozicija;sifr_2;sifr_3;nazi_1;sklad;kolicina_1;mere;davo;davz;"
			+ "rabat_1;stro;zadn;neto;brut;povp;proi;pcena_1;mpc1;minz;znesek_1;znesek_2;opis;vrsta").split(";");

	/** polja dokumenta v oznakah URLprogros; v tem vrstnem redu jih odjemalec pošlje nazaj (f=2) */
	private static final String[] PROG = ("prog_vrsta prog_pe prog_stdo prog_sklad prog_ozna prog_datd prog_vpro prog_doba "
			+ "prog_ddob prog_rokp prog_naro prog_dnar prog_datz prog_nazi_1 prog_nazi_2 prog_nasl prog_ptts prog_ptti "
			+ "prog_drza prog_idddv prog_ddvz prog_part prog_blag prog_rabo prog_rabz prog_davo1 prog_davz1 prog_davo2 "
			+ "prog_davz2 prog_skup prog_skup2 prog_goto prog_opombe prog_plas_1 prog_osta prog_plac prog_nepl prog_cass "
			+ "prog_eur prog_stpo").split(" ");
	private static final String[] PROG_NAPISI = ("Vrsta|PE|Številka|Skladišče|Status|Datum vnosa|Vrsta prodaje|Dobavnica|"
			+ "Datum dobave|Rok plačila|Naročilo|Datum naročila|Datum zapadlosti|Naziv|Naziv 2|Naslov|Pošta|Kraj|Država|"
			+ "ID za DDV|Zavezanec|Partner|Referent|Rabat %|Rabat|Osnova 9,5 %|DDV 9,5 %|Osnova 22 %|DDV 22 %|"
			+ "Brez DDV|Z DDV|Gotovina|Opombe|Plačilo|Ostanek|Plačano|Neplačano|Casa sconto|EUR|Postavk").split("\\|");
	private static final String[] POSTAVKA_NAPISI = ("PE|Dokument|Poz.|Šifra|Šifra dob.|EAN|Naziv|Skladišče|Količina|EM|"
			+ "DDV %|DDV|Rabat %|Stroški|Zadnja cena|Neto|Bruto|Povp. cena|Proizvajalec|Cena|Cena z DDV|Min. zaloga|"
			+ "Znesek|Znesek z DDV|Opis|Vrsta").split("\\|");

	private Dokumenti() {
	}

	// ---- URLbinkaso ---------------------------------------------------------------------------

	static String binkaso(Map<String, String> p) throws SQLException {
		String f = s(p.get("f"));
		switch (f) {
		case "2":
			return shraniDokument(p);
		case "5":
			for (String[] v : VRSTE)
				if (p.containsKey(v[0] + "_pe") && v[3] != null)
					return stevilka(v[1], v[0], v[1].equals("progros") ? prvi(p.get("type"), "RN") : null,
							prvi(p.get(v[0] + "_pe"), p.get("pe")));
			return stevilka("binkaso", "bink", null, s(p.get("pe")));
		case "6", "7", "8":
			return printR(porocilo(p, f));
		case "9":
			return sifraPartnerja();
		case "10":
			return shraniPartnerja(p);
		case "11":
			insert("dnevnik", vrstica("dnevnik", p));
			return "1";
		case "12": // urejen partner pošlje svoje račune znova: isti račun se zamenja
			upd("DELETE FROM partner_iban WHERE sifr = ? AND iban = ?", s(p.get("sifr")), s(p.get("iban")));
			insert("partner_iban", vrstica("partner_iban", p));
			return "1";
		case "13":
			Map<String, Object> clan = vrstica("clani", p);
			clan.put("clani_pe", s(p.get("pe")));
			insert("clani", clan);
			return "1";
		case "14":
			insert("binkaso_kopije", map("bink_pe", s(p.get("bink_pe")), "bink_stdo", s(p.get("bink_stdo")), "bink_sklad",
					s(p.get("bink_sklad")), "bink_term", s(p.get("bink_term")), "bink_blag", s(p.get("bink_blag")),
					"bink_blag_davs", s(p.get("bink_blag_davs")), "datum", zdaj()));
			return s(one("SELECT COUNT(*) FROM binkaso_kopije WHERE bink_pe = ? AND bink_stdo = ?", s(p.get("bink_pe")),
					s(p.get("bink_stdo"))));
		case "17":
			Object sifra = one("SELECT part_sifr FROM partner WHERE REPLACE(UPPER(part_idddv), 'SI', '') = ? LIMIT 1",
					s(p.get("part_idddv")).toUpperCase().replace("SI", "").replace(" ", ""));
			return sifra != null ? sifra.toString() : sifraPartnerja();
		default:
			return "error. neznan f=" + f;
		}
	}

	/**
	 * f=2: glava z eno predpono (bink_, izda_, prog_, prac_, naro_), postavke iz …seznamArtiklov in plačila
	 * …plas_N. Isti dokument pride dvakrat (pred in po FURS), zato se glava, postavke in plačila zamenjajo.
	 */
	static String shraniDokument(Map<String, String> p) throws SQLException {
		String[] v = null;
		for (String[] x : VRSTE)
			if (p.containsKey(x[0] + "_stdo")) {
				v = x;
				break;
			}
		if (v == null)
			return "error. manjka številka dokumenta";
		String pf = v[0] + "_";
		boolean prog = v[1].equals("progros");
		Map<String, String> in = new HashMap<>();
		p.forEach((k, x) -> in.put(k, x.replace('~', ','))); // ~ je vejica iz vrste za pošiljanje
		String pe = prvi(in.get(pf + "pe"), in.get("pe")), st = s(in.get(pf + "stdo"));
		if (pe.isEmpty() || st.isEmpty())
			return "error. manjka poslovna enota ali številka dokumenta";
		in.put(pf + "pe", pe);
		in.put(pf + "stdo", st);
		String vrsta = v[4];
		if (prog) { // storno ne pove vrste: vzame se vrsta, pod katero je f=5 dal to številko
			vrsta = prvi(in.get("prog_vrsta"), in.get("type"),
					s(one("SELECT vrsta FROM stevilke WHERE tabela = 'progros' AND pe = ? AND stdo = ? ORDER BY id DESC LIMIT 1",
							pe, st)), "RN");
			in.put("prog_vrsta", vrsta);
		}
		Object[] kljuc = prog ? new Object[] { pe, st, vrsta } : new Object[] { pe, st };
		upd("DELETE FROM " + v[1] + " WHERE " + pf + "pe = ? AND " + pf + "stdo = ?" + (prog ? " AND prog_vrsta = ?" : ""), kljuc);
		upd("DELETE FROM " + v[2] + " WHERE pe = ? AND sifr_1 = ?" + (prog ? " AND vrsta = ?" : ""), kljuc);
		insert(v[1], vrstica(v[1], in));
		int poz = 0;
		for (String seg : s(in.get(pf + "seznamArtiklov")).split("#")) {
			if (seg.isBlank())
				continue;
			String[] f = seg.split(";", -1);
			Map<String, String> l = new HashMap<>();
			for (int i = 0; i < f.length && i < POSTAVKA.length; i++)
				l.put(POSTAVKA[i], f[i]);
			poz++;
			l.put("pe", pe);
			l.put("sifr_1", st);
			if (stevilo(l.get("pozicija")) == null)
				l.put("pozicija", String.valueOf(poz));
			if (prog)
				l.put("vrsta", vrsta);
			Map<String, Object> r = vrstica(v[2], l);
			if (r.get("kolicina_1") != null && r.get("mpc1") != null)
				zneski(r); // Izdatek pošlje ceno namesto zneska
			insert(v[2], r);
		}
		if (v[3] != null) {
			upd("DELETE FROM " + v[3] + " WHERE pe = ? AND sifr_1 = ? AND vrsta = ?", pe, st, vrsta);
			for (int n = 1; n <= 3; n++) {
				String nacin = s(in.get(pf + "plas_" + n));
				if (!nacin.isEmpty() && !nacin.equals("---"))
					insert(v[3], map("pe", pe, "sifr_1", st, "pozicija", n, "nazi_1", nacin, "znesek_1",
							stevilo(in.get(pf + "pznes_" + n)), "datp", datumAliNull(in.get(pf + "datp_" + n)), "vrsta", vrsta));
			}
		}
		return "111";
	}

	private static Timestamp datumAliNull(String v) {
		return v == null ? null : datum(v);
	}

	/** Naslednja prosta številka NNNNN-YY v tabeli za PE (in vrsto dokumenta). */
	static String stevilka(String t, String pf, String vrsta, String pe) throws SQLException {
		String yy = leto();
		List<Object> a = new ArrayList<>(List.of(pe, "%-" + yy));
		if (vrsta != null)
			a.add(vrsta);
		int max = 0;
		for (Map<String, Object> r : q("SELECT " + pf + "_stdo s FROM " + t + " WHERE " + pf + "_pe = ? AND " + pf
				+ "_stdo LIKE ?" + (vrsta != null ? " AND prog_vrsta = ?" : ""), a.toArray()))
			try {
				max = Math.max(max, Integer.parseInt(s(r.get("s")).split("-")[0]));
			} catch (NumberFormatException e) {
				// ni številka
			}
		String st = String.format("%05d-%s", max + 1, yy);
		if (vrsta != null)
			insert("stevilke", map("tabela", t, "vrsta", vrsta, "pe", pe, "stdo", st));
		return st;
	}

	/** f=6 vsote, f=7 plačila po načinih, f=8 količine po artiklih; računi PE v razponu datumov in statusu. */
	static List<Map<String, Object>> porocilo(Map<String, String> p, String f) throws SQLException {
		String sklad = s(p.get("sklad")), doNiz = s(p.get("datum_do"));
		Timestamp od = datum(s(p.get("datum_od"))), dO = datum(doNiz);
		if (od == null)
			od = new Timestamp(0);
		if (dO == null)
			dO = Timestamp.valueOf("9999-12-31 23:59:59");
		else if (doNiz.length() <= 10)
			dO = new Timestamp(dO.getTime() + 86_399_000L);
		String w = " WHERE b.bink_pe = ? AND b.bink_datd >= ? AND b.bink_datd <= ? AND b.bink_ozna LIKE ?"
				+ (sklad.isEmpty() ? "" : " AND b.bink_sklad = ?");
		List<Object> a = new ArrayList<>(List.of(prvi(p.get("bink_pe"), p.get("pe")), od, dO, prvi(p.get("status"), "%")));
		if (!sklad.isEmpty())
			a.add(sklad);
		String sql = switch (f) {
			case "6" -> "SELECT COALESCE(SUM(b.bink_skup), 0) bink_skup, COALESCE(SUM(b.bink_skup2), 0) bink_skup2, "
					+ "COALESCE(SUM(b.bink_davz1), 0) bink_davz1, COALESCE(SUM(b.bink_davz2), 0) bink_davz2, "
					+ "COALESCE(SUM(b.bink_rabz), 0) bink_rabz FROM binkaso b" + w;
			case "7" -> "SELECT p.nazi_1, SUM(p.znesek_1) \"SUMznesek_1\" FROM binkaso_p p JOIN binkaso b "
					+ "ON b.bink_pe = p.pe AND b.bink_stdo = p.sifr_1 AND p.vrsta = 'POS'" + w
					+ " GROUP BY p.nazi_1 ORDER BY p.nazi_1";
			default -> "SELECT a.nazi_1, a.sifr_2, a.sklad, SUM(a.kolicina_1) kolicina, a.pcena_1, a.mpc1 FROM binkaso_a a "
					+ "JOIN binkaso b ON b.bink_pe = a.pe AND b.bink_stdo = a.sifr_1" + w
					+ " GROUP BY a.sifr_2, a.nazi_1, a.sklad, a.pcena_1, a.mpc1 ORDER BY a.sifr_2, a.nazi_1";
		};
		return q(sql, a.toArray());
	}

	private static String sifraPartnerja() throws SQLException {
		int max = 0;
		for (Map<String, Object> r : q("SELECT part_sifr FROM partner"))
			try {
				max = Math.max(max, Integer.parseInt(s(r.get("part_sifr"))));
			} catch (NumberFormatException e) {
				// šifra ni število
			}
		return String.format("%05d", max + 1);
	}

	/** f=10: partner po šifri se doda ali popravi. */
	private static String shraniPartnerja(Map<String, String> p) throws SQLException {
		Map<String, Object> v = vrstica("partner", p);
		String sifra = s(p.get("part_sifr"));
		if (sifra.isEmpty())
			v.put("part_sifr", sifra = sifraPartnerja());
		if (one("SELECT 1 FROM partner WHERE part_sifr = ?", sifra) != null)
			update("partner", v, "part_sifr = ?", sifra);
		else
			insert("partner", v);
		return "1";
	}

	// ---- URLnarocilo --------------------------------------------------------------------------

	static String narocilo(Map<String, String> p) throws SQLException {
		String pe = prvi(p.get("naro_pe"), p.get("pe"));
		switch (s(p.get("f"))) {
		case "5":
			return stevilka("narocilo", "naro", null, pe);
		case "12":
			return novoNarocilo(p, pe);
		case "13":
			int n = upd("DELETE FROM narocilo WHERE naro_stdo = ? AND naro_pe = ?", s(p.get("id")), pe);
			upd("DELETE FROM narocilo_a WHERE sifr_1 = ? AND pe = ?", s(p.get("id")), pe);
			return String.valueOf(n);
		case "11":
			insert("dnevnik", vrstica("dnevnik", p));
			return "1";
		case "2":
			return shraniDokument(p);
		default:
			return "error. neznan f=" + p.get("f");
		}
	}

	/** f=12: naročilo dobi naslednjo številko; postavke naziv;kolicina;cena;stopnja;sifra;opomba;rabat;rabat%;cena z rabatom. */
	private static String novoNarocilo(Map<String, String> p, String pe) throws SQLException {
		String st = stevilka("narocilo", "naro", null, pe);
		Map<String, Object> h = vrstica("narocilo", p);
		h.putAll(map("naro_pe", pe, "naro_stdo", st, "naro_ozna", "A", "naro_datd", zdaj(), "naro_blag", s(p.get("UserName"))));
		Map<String, Object> partner = prva("SELECT * FROM partner WHERE part_sifr = ?", s(p.get("naro_part")));
		if (partner != null)
			for (String x : new String[] { "nazi_1", "nazi_2", "nasl", "ptts", "ptti", "idddv", "ddvz" })
				h.put("naro_" + x, partner.get("part_" + x));
		int poz = 0;
		for (String seg : s(p.get("naro_seznamArtiklov")).split("#")) {
			if (seg.isBlank())
				continue;
			String[] f = (seg + ";;;;;;;;").split(";", -1);
			BigDecimal kol = nic(stevilo(f[1]), BigDecimal.ONE), cena = nic(stevilo(f[2]), BigDecimal.ZERO),
					stopnja = nic(stevilo(f[3]), BigDecimal.ZERO), neto = nic(stevilo(f[8]), cena);
			BigDecimal faktor = BigDecimal.ONE.add(stopnja.movePointLeft(2)), z2 = kol.multiply(neto),
					z1 = z2.divide(faktor, 5, RoundingMode.HALF_UP);
			Map<String, Object> a = prva("SELECT * FROM artikli WHERE arti_sifr = ?", f[4].trim());
			insert("narocilo_a", map("pe", pe, "sifr_1", st, "pozicija", ++poz, "sifr_2", f[4].trim(), "sifr_3",
					a == null ? null : a.get("arti_sifrd"), "nazi_1", f[0].trim(), "sklad", s(p.get("naro_sklad")),
					"kolicina_1", kol, "mere", a == null ? null : a.get("arti_mere"), "davo", stopnja, "davz",
					z2.subtract(z1), "rabat_1", stevilo(f[7]), "pcena_1", neto.divide(faktor, 5, RoundingMode.HALF_UP),
					"mpc1", cena, "znesek_1", z1, "znesek_2", z2, "opis", f[5].trim()));
		}
		h.put("naro_stpo", poz);
		insert("narocilo", h);
		return "11";
	}

	private static BigDecimal nic(BigDecimal b, BigDecimal privzeto) {
		return b == null ? privzeto : b;
	}

	// ---- URLprogros, URLprogros_a (oznake) ----------------------------------------------------

	static String progros(Map<String, String> p) throws SQLException {
		String vrsta = prvi(p.get("prog_vrsta"), p.get("type")), pe = prvi(p.get("prog_pe"), p.get("pe"));
		switch (s(p.get("f"))) {
		case "1":
			return oznake("progros", PROG, PROG_NAPISI, q("SELECT * FROM progros ORDER BY prog_vrsta, prog_pe, prog_stdo"));
		case "2": // POST: polja[i] = vrednost[i]; Shrani in Nov dokument
			String st = s(p.get("prog_stdo"));
			if (vrsta.isEmpty() || pe.isEmpty() || st.isEmpty())
				return "error. manjka vrsta, poslovna enota ali številka";
			Map<String, Object> v = vrstica("progros", p);
			v.values().removeIf(x -> s(x).isEmpty()); // polj, ki jih odjemalec pošlje prazna (npr. prog_sklad), ne zbriše
			if (update("progros", v, "prog_vrsta = ? AND prog_pe = ? AND prog_stdo = ?", vrsta, pe, st) == 0)
				insert("progros", v);
			return "1";
		case "3":
			String id = s(p.get("id"));
			upd("DELETE FROM progros_a WHERE vrsta = ? AND pe = ? AND sifr_1 = ?", vrsta, pe, id);
			upd("DELETE FROM binkaso_p WHERE vrsta = ? AND pe = ? AND sifr_1 = ?", vrsta, pe, id);
			return String.valueOf(upd("DELETE FROM progros WHERE prog_vrsta = ? AND prog_pe = ? AND prog_stdo = ?", vrsta, pe, id));
		case "5":
			return stevilka("progros", "prog", prvi(vrsta, "RN"), pe);
		default:
			return "error. neznan f=" + p.get("f");
		}
	}

	static String progrosA(Map<String, String> p) throws SQLException {
		String vrsta = prvi(p.get("vrsta")), pe = s(p.get("pe")), id = prvi(p.get("sifr_1"), p.get("id"));
		String[] polja = stolpci("progros_a").keySet().toArray(new String[0]);
		String kljuc = "vrsta = ? AND pe = ? AND sifr_1 = ?";
		switch (s(p.get("f"))) {
		case "1":
			return oznake("progros_a", polja, POSTAVKA_NAPISI, q("SELECT * FROM progros_a ORDER BY vrsta, pe, sifr_1, pozicija"));
		case "3":
			return oznake("progros_a", polja, POSTAVKA_NAPISI,
					q("SELECT * FROM progros_a WHERE " + kljuc + " ORDER BY pozicija", vrsta, pe, s(p.get("id"))));
		case "2": // POST: nova postavka, pozicija je naslednja
			Map<String, Object> v = dopolni(vrstica("progros_a", p));
			v.putAll(map("vrsta", vrsta, "pe", pe, "sifr_1", id, "pozicija",
					((Number) one("SELECT COALESCE(MAX(pozicija), 0) + 1 FROM progros_a WHERE " + kljuc, vrsta, pe, id)).intValue()));
			insert("progros_a", v);
			return "1";
		case "5": // POST: popravek postavke sifr2
			Map<String, Object> u = dopolni(vrstica("progros_a", p));
			u.keySet().removeAll(List.of("vrsta", "pe", "sifr_1", "pozicija"));
			return String.valueOf(update("progros_a", u, kljuc + " AND sifr_2 = ?", vrsta, pe, s(p.get("id")), s(p.get("sifr2"))));
		case "4":
			return String.valueOf(upd("DELETE FROM progros_a WHERE " + kljuc + " AND sifr_2 = ?", vrsta, pe, s(p.get("id")),
					s(p.get("sifr2"))));
		default:
			return "error. neznan f=" + p.get("f");
		}
	}

	/** Prazna polja postavke iz artikla; cena brez DDV in zneska iz količine, cene z DDV in rabata. */
	private static Map<String, Object> dopolni(Map<String, Object> l) throws SQLException {
		Map<String, Object> a = prva("SELECT * FROM artikli WHERE arti_sifr = ?", s(l.get("sifr_2")));
		if (a != null)
			for (String[] x : new String[][] { { "nazi_1", "arti_nazi" }, { "sifr_3", "arti_sifrd" }, { "barcode", "arti_ean" },
					{ "sklad", "arti_sklad" }, { "mere", "arti_mere" }, { "davo", "arti_davo" }, { "brut", "arti_brut" },
					{ "mpc1", "arti_mpc1" }, { "opis", "arti_opis" } })
				if (s(l.get(x[0])).isEmpty())
					l.put(x[0], a.get(x[1]));
		zneski(l);
		l.put("pcena_1", ((BigDecimal) l.get("mpc1")).divide(faktor(l), 5, RoundingMode.HALF_UP));
		return l;
	}

	/** Znesek z DDV = količina × cena z DDV × (1 − rabat %), znesek brez DDV in DDV iz stopnje davo. */
	private static void zneski(Map<String, Object> l) {
		BigDecimal kol = nic((BigDecimal) l.get("kolicina_1"), BigDecimal.ONE), mpc = nic((BigDecimal) l.get("mpc1"), BigDecimal.ZERO),
				rabat = nic((BigDecimal) l.get("rabat_1"), BigDecimal.ZERO);
		BigDecimal z2 = kol.multiply(mpc).multiply(BigDecimal.ONE.subtract(rabat.movePointLeft(2)));
		BigDecimal z1 = z2.divide(faktor(l), 5, RoundingMode.HALF_UP);
		l.putAll(map("kolicina_1", kol, "mpc1", mpc, "rabat_1", rabat, "znesek_1", z1, "znesek_2", z2, "davz", z2.subtract(z1)));
	}

	private static BigDecimal faktor(Map<String, Object> l) {
		return BigDecimal.ONE.add(nic((BigDecimal) l.get("davo"), BigDecimal.ZERO).movePointLeft(2));
	}

	// ---- URLpotniNalogi -----------------------------------------------------------------------

	static String potniNalogi(Map<String, String> p) throws SQLException {
		String pe = s(p.get("potni_pe"));
		switch (s(p.get("f"))) {
		case "3": // zaposleni (imena na zavihkih blagajne in v potnem nalogu)
			return seznam(q("SELECT pass_nazi_1 FROM sys_pass WHERE pass_pe = ? OR pass_pe IS NULL ORDER BY pass_nazi_1", pe));
		case "6":
			return seznam(q("SELECT pass_ime FROM sys_pass WHERE pass_pe = ? OR pass_pe IS NULL ORDER BY pass_nazi_1", pe));
		case "5":
			return seznam(q("SELECT kraj_nazi FROM kraji UNION SELECT kraj_od FROM potni_nalog_k UNION "
					+ "SELECT kraj_do FROM potni_nalog_k ORDER BY 1"));
		case "4":
			BigDecimal km = Strani.razdalja(s(p.get("potni_od")), s(p.get("potni_do")));
			return km == null ? "" : km.toPlainString();
		case "2":
			return shraniPotniNalog(p, pe);
		case "1":
			return json(q("SELECT * FROM potni_nalog WHERE potni_pe = ? AND potni_stdo LIKE ? ORDER BY potni_stdo DESC", pe,
					"%-" + s(p.get("potni_leto"))));
		default:
			return "error. neznan f=" + p.get("f");
		}
	}

	private static String seznam(List<Map<String, Object>> vrstice) {
		List<String> r = new ArrayList<>();
		vrstice.forEach(v -> r.add(s(v.values().iterator().next())));
		return String.join("<br />", r);
	}

	/** f=2: nalog in njegove poti (OD;DO;količina;enota;cena;znesek; ločene z #), opisi poti ločeni z #. */
	private static String shraniPotniNalog(Map<String, String> p, String pe) throws SQLException {
		String st = prvi(p.get("potni_stdo"), stevilka("potni_nalog", "potni", null, pe));
		String[] opisi = s(p.get("potni_opis")).split("#", -1);
		Map<String, Object> h = vrstica("potni_nalog", p);
		List<String> o = new ArrayList<>();
		for (String x : opisi)
			if (!x.isBlank() && !o.contains(x.trim()))
				o.add(x.trim());
		h.putAll(map("potni_pe", pe, "potni_stdo", st, "potni_opis", String.join(", ", o)));
		upd("DELETE FROM potni_nalog WHERE potni_pe = ? AND potni_stdo = ?", pe, st);
		upd("DELETE FROM potni_nalog_k WHERE pe = ? AND sifr_1 = ?", pe, st);
		BigDecimal vsota = BigDecimal.ZERO;
		int poz = 0;
		for (String seg : s(p.get("potni_postavke")).split("#")) {
			if (seg.isBlank())
				continue;
			String[] f = (seg + ";;;;;;").split(";", -1);
			BigDecimal znesek = stevilo(f[5]);
			vsota = vsota.add(nic(znesek, BigDecimal.ZERO));
			insert("potni_nalog_k", map("sifr_1", st, "pe", pe, "pozicija", poz + 1, "kraj_od", f[0].trim(), "kraj_do",
					f[1].trim(), "drzava_do", one("SELECT kraj_drza FROM kraji WHERE kraj_nazi = ?", f[1].trim()), "kolicina_1",
					stevilo(f[2]), "mere", f[3].trim(), "mpc1", stevilo(f[4]), "znesek_1", znesek, "opis",
					poz < opisi.length ? opisi[poz].trim() : ""));
			poz++;
		}
		if (h.get("potni_znesek") == null)
			h.put("potni_znesek", vsota);
		insert("potni_nalog", h);
		return "11";
	}
}
