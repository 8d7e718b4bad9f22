-- Stand-in for the app's backend server (which can't be had): the tables and columns the client
-- reads and writes (server.md §1a). In-memory H2 in MySQL mode; V = text compared ignoring case
-- (as MySQL does), N = MySQL DECIMAL with 5 decimals, TS = date and time.
CREATE DOMAIN V AS VARCHAR;
CREATE DOMAIN N AS DECIMAL(15,5);
CREATE DOMAIN TS AS TIMESTAMP;
-- Z = amount the client parses as a number (order reprint): 0 where none is given, as MySQL's NOT NULL DEFAULT 0
CREATE DOMAIN Z AS DECIMAL(15,5) DEFAULT 0;

CREATE TABLE system (syst_sifr V PRIMARY KEY, syst_ime_1 V, syst_nasl V, syst_ptts V, syst_ptti V, syst_idddv V,
  syst_matst V, syst_text_5 V, syst_text_6 V);
CREATE TABLE pe (pe_sifr V PRIMARY KEY, pe_nazi V);
CREATE TABLE leto (leto_nazi V PRIMARY KEY);
CREATE TABLE skladisce (sklad_sifr V PRIMARY KEY, sklad_nazi V);
-- users: pass_usrn_1/pass_pass_1 = login, pass_nazi_1 = name on the POS tab, pass_ime = full name,
-- pass_pass_2 = PIN ('---' = none)
CREATE TABLE sys_pass (pass_usrn_1 V PRIMARY KEY, pass_pass_1 V, pass_nazi_1 V, pass_ime V, pass_pass_2 V,
  pass_davcna V, pass_pe V);
CREATE TABLE partner (part_sifr V PRIMARY KEY, part_nazi_1 V, part_nazi_2 V, part_nasl V, part_ptts V, part_ptti V,
  part_idddv V, part_ddvz V);
CREATE TABLE partner_iban (sifr V, naziv V, iban V, bic V, drzava V, od V, `do` V, status V, eracun V, part_idddv V);
CREATE TABLE clani (web_id INT AUTO_INCREMENT PRIMARY KEY, clani_ime V, clani_priimek V, clani_spol V, clani_datr V,
  clani_davcna V, clani_od V, clani_do V, clani_nasl V, clani_ptts V, clani_ptti V, clani_drza V, clani_nasl2 V,
  clani_ptts2 V, clani_ptti2 V, clani_drza2 V, clani_sola V, clani_potrdilo V, clani_status V, clani_aktiven V,
  clani_ozna V, mobilni_telefon V, email V, clani_pe V);
CREATE TABLE kupci (kupci_sifr V PRIMARY KEY, kupci_ime V, kupci_davcna V, kupci_telefon V, kupci_nasl V,
  kupci_ptts V, kupci_ptti V);
CREATE TABLE artikli (arti_sifr V PRIMARY KEY, arti_sifrd V, arti_ean V, arti_nazi V, arti_opis V, arti_pe V,
  arti_sklad V, arti_kategorija V, arti_mere V, arti_davo N, arti_davz N, arti_raba N, arti_stro N, arti_zadn N,
  arti_neto N, arti_brut N, arti_povp N, arti_proi N, arti_minz N, arti_vrsta V,
  arti_mpc1 N, arti_mpc2 N, arti_mpc3 N, arti_mpc4 N, arti_mpc5 N, arti_pce1 N, arti_pce2 N, arti_pce3 N,
  arti_pce4 N, arti_pce5 N);
CREATE TABLE kategorije (row_id INT PRIMARY KEY, nazi V, id INT);
CREATE TABLE placilna_sredstva (plac_sifr INT PRIMARY KEY, plac_nazi V);

-- POS receipts; izdatek (expenses), pracun (received invoices), narocilo (orders) and progros
-- (offers PO, proformas PR, invoices RN) share the header suffixes with their own prefix
CREATE TABLE binkaso (bink_pe V, bink_stdo V, bink_sklad V, bink_ozna V, bink_ozna2 V, bink_datd TS, bink_vpro V,
  bink_part V, bink_sifs V, bink_aktiven V, bink_nazi_1 V, bink_nazi_2 V, bink_nasl V, bink_ptts V, bink_ptti V,
  bink_idddv V, bink_ddvz V, bink_blag V, bink_blag_davs V, bink_stpo INT, bink_skne V, bink_rabo N, bink_rabz N,
  bink_davo1 N, bink_davz1 N, bink_davo2 N, bink_davz2 N, bink_skup N, bink_skup2 N, bink_goto N, bink_osta N,
  bink_eur N, bink_zaklj V, bink_plas_1 V, bink_pznes_1 N, bink_datp_1 TS, bink_plas_2 V, bink_pznes_2 N,
  bink_datp_2 TS, bink_plas_3 V, bink_pznes_3 N, bink_datp_3 TS, bink_eor V, bink_zoi V, bink_qr V, bink_term V,
  bink_datum_zoi TS, bink_datum_qr TS, PRIMARY KEY (bink_pe, bink_stdo));
CREATE TABLE izdatek (izda_pe V, izda_stdo V, izda_sklad V, izda_ozna V, izda_ozna2 V, izda_datd TS, izda_vpro V,
  izda_part V, izda_sifs V, izda_aktiven V, izda_nazi_1 V, izda_nazi_2 V, izda_nasl V, izda_ptts V, izda_ptti V,
  izda_idddv V, izda_ddvz V, izda_blag V, izda_blag_davs V, izda_stpo INT, izda_skne V, izda_rabo N, izda_rabz N,
  izda_davo1 N, izda_davz1 N, izda_davo2 N, izda_davz2 N, izda_skup N, izda_skup2 N, izda_goto N, izda_osta N,
  izda_eur N, izda_zaklj V, izda_plas_1 V, izda_pznes_1 N, izda_datp_1 TS, izda_plas_2 V, izda_pznes_2 N,
  izda_datp_2 TS, izda_plas_3 V, izda_pznes_3 N, izda_datp_3 TS, PRIMARY KEY (izda_pe, izda_stdo));
CREATE TABLE pracun (prac_pe V, prac_stdo V, prac_sklad V, prac_ozna V, prac_ozna2 V, prac_datd TS, prac_vpro V,
  prac_part V, prac_sifs V, prac_aktiven V, prac_nazi_1 V, prac_nazi_2 V, prac_nasl V, prac_ptts V, prac_ptti V,
  prac_idddv V, prac_ddvz V, prac_blag V, prac_blag_davs V, prac_stpo INT, prac_skne V, prac_rabo N, prac_rabz N,
  prac_davo1 N, prac_davz1 N, prac_davo2 N, prac_davz2 N, prac_skup N, prac_skup2 N, prac_goto N, prac_osta N,
  prac_eur N, prac_zaklj V, prac_plas_1 V, prac_pznes_1 N, prac_datp_1 TS, prac_plas_2 V, prac_pznes_2 N,
  prac_datp_2 TS, prac_plas_3 V, prac_pznes_3 N, prac_datp_3 TS, PRIMARY KEY (prac_pe, prac_stdo));
CREATE TABLE narocilo (naro_pe V, naro_stdo V, naro_sklad V, naro_ozna V, naro_ozna2 V, naro_datd TS, naro_dats TS,
  naro_vpro V, naro_part V, naro_sifs V, naro_aktiven V, naro_nazi_1 V, naro_nazi_2 V, naro_nasl V, naro_ptts V,
  naro_ptti V, naro_idddv V, naro_ddvz V, naro_blag V, naro_referent V, naro_opombe V, naro_stpo INT, naro_skne V,
  naro_rabo Z DEFAULT ON NULL, naro_rabz Z DEFAULT ON NULL, naro_davo1 Z DEFAULT ON NULL, naro_davz1 Z DEFAULT ON NULL,
  naro_davo2 Z DEFAULT ON NULL, naro_davz2 Z DEFAULT ON NULL, naro_skup Z DEFAULT ON NULL, naro_skup2 Z DEFAULT ON NULL,
  naro_goto N, naro_osta N, naro_eur N, naro_zaklj V, naro_plas_1 V, naro_pznes_1 N, naro_datp_1 TS, naro_plas_2 V,
  naro_pznes_2 N, naro_datp_2 TS, naro_plas_3 V, naro_pznes_3 N, naro_datp_3 TS, PRIMARY KEY (naro_pe, naro_stdo));
CREATE TABLE progros (prog_vrsta V, prog_pe V, prog_stdo V, prog_sklad V, prog_ozna V, prog_ozna2 V, prog_datd TS,
  prog_vpro V, prog_doba V, prog_ddob DATE, prog_rokp INT, prog_naro V, prog_dnar DATE, prog_datz DATE,
  prog_part V, prog_sifs V, prog_aktiven V, prog_nazi_1 V, prog_nazi_2 V, prog_nasl V, prog_ptts V, prog_ptti V,
  prog_drza V, prog_idddv V, prog_ddvz V, prog_blag V, prog_blag_davs V, prog_opombe V, prog_stpo INT, prog_skne V,
  prog_rabo N, prog_rabz N, prog_davo1 N, prog_davz1 N, prog_davo2 N, prog_davz2 N, prog_skup N, prog_skup2 N,
  prog_goto N, prog_osta N, prog_plac N, prog_nepl N, prog_cass N, prog_eur N, prog_zaklj V,
  prog_plas_1 V, prog_pznes_1 N, prog_datp_1 TS, prog_plas_2 V, prog_pznes_2 N, prog_datp_2 TS,
  prog_plas_3 V, prog_pznes_3 N, prog_datp_3 TS, PRIMARY KEY (prog_vrsta, prog_pe, prog_stdo));

-- document lines (sifr_1 = document number, sifr_2 = article code) and payments
CREATE TABLE binkaso_a (pe V, sifr_1 V, pozicija INT, sifr_2 V, sifr_3 V, barcode V, nazi_1 V, sklad V,
  kolicina_1 N, mere V, davo N, davz N, rabat_1 N, stro N, zadn N, neto N, brut N, povp N, proi N, pcena_1 N,
  mpc1 N, minz N, znesek_1 N, znesek_2 N, opis V, vrsta V);
CREATE TABLE izdatek_a AS SELECT * FROM binkaso_a WITH NO DATA;
CREATE TABLE pracun_a AS SELECT * FROM binkaso_a WITH NO DATA;
CREATE TABLE narocilo_a AS SELECT * FROM binkaso_a WITH NO DATA;
CREATE TABLE progros_a AS SELECT * FROM binkaso_a WITH NO DATA;
-- vrsta: POS (receipt), PO/PR/RN (document), PRAC (received invoice), IZD (expense)
CREATE TABLE binkaso_p (pe V, sifr_1 V, pozicija INT, nazi_1 V, znesek_1 N, datp TS, vrsta V);
CREATE TABLE izdatek_p AS SELECT * FROM binkaso_p WITH NO DATA;
-- cash register closings
CREATE TABLE binkaso_z (binkz_pe V, binkz_stdo V, binkz_datd TS, binkz_blag V, binkz_polog N, binkz_datp TS,
  binkz_sklad V);
-- reprints of a receipt (URLbinkaso f=14) and the audit log (f=11)
CREATE TABLE binkaso_kopije (bink_pe V, bink_stdo V, bink_sklad V, bink_term V, bink_blag V, bink_blag_davs V,
  datum TS);
CREATE TABLE dnevnik (log_sifr V, log_pe V, log_user V, log_client V, log_datl TS, log_a1 V, log_a2 V, log_a3 V);
-- numbers handed out by f=5 for documents (a storno write names no document type)
CREATE TABLE stevilke (id INT AUTO_INCREMENT PRIMARY KEY, tabela V, vrsta V, pe V, stdo V);

-- travel orders (legs in potni_nalog_k), places with coordinates for distances
CREATE TABLE potni_nalog (potni_pe V, potni_stdo V, potni_sifr V, potni_ozna V, potni_nazi_1 V, potni_nasl V,
  potni_ptts V, potni_ptti V, potni_referent V, potni_opis V, potni_od TS, potni_do TS, potni_znesek N,
  potni_plac N, potni_nepl N, PRIMARY KEY (potni_pe, potni_stdo));
CREATE TABLE potni_nalog_k (sifr_1 V, pe V, pozicija INT, kraj_od V, kraj_do V, drzava_do V, kolicina_1 N, mere V,
  mpc1 N, znesek_1 N, opis V);
CREATE TABLE kraji (kraj_nazi V PRIMARY KEY, kraj_drza V, kraj_lat DOUBLE, kraj_lon DOUBLE);

-- goods receipts
CREATE TABLE prevzem (nabd_stdo V, nabd_sklad V, nabd_datd TS, nabd_nazi_1 V, nabd_idddv V, nabd_rvc N);

-- fiscal verification: invoices sent (with the EOR given) and registered business premises
CREATE TABLE furs_racuni (id INT AUTO_INCREMENT PRIMARY KEY, pe V, stdo V, davcna V, vrsta V, zoi V, eor V,
  message_id V, datum TS, xml CLOB);
CREATE TABLE furs_pp (pe V, davcna V, oznaka V, kat_st V, st_stavbe V, st_dela V, ulica V, hisna_st V,
  dodatek V, naselje V, ptt V, posta V, veljavnost V, ostalo V, premicni V, message_id V, datum TS, xml CLOB);

-- public business register (URLPodatkiZaPartnerje2) and its bank accounts
CREATE TABLE register (reg_davcna V PRIMARY KEY, reg_naziv V, reg_naslov V, reg_zavezanec V);
CREATE TABLE register_trr (reg_davcna V, trr V, banka V, odprt DATE);
