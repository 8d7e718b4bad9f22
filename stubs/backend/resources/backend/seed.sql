-- Stand-in for the app's backend server (which can't be had): a little seed data so each list has
-- something to show. Year 2026, document numbers NNNNN-26, one company, business unit 01, warehouse 01.
INSERT INTO system VALUES ('001','RALMETO D.O.O.','Slovenska cesta 1','1000','Ljubljana','SI12345679','1234567000',
  'Hvala za nakup!','Račun je izdan v elektronski obliki.');
INSERT INTO pe VALUES ('01','Poslovalnica Center');
INSERT INTO leto VALUES ('2026');
INSERT INTO skladisce VALUES ('01','Glavno skladišče');
INSERT INTO sys_pass VALUES ('demo','demo','Demo','Demo Demšar','1234','12345678','01'),
  ('blagajnik','blagajnik','Blagajnik','Bine Blagajnik','---','87654321','01');

INSERT INTO partner VALUES ('00001','KOVINAR D.O.O.','Kovinska dela','Tržaška cesta 12','1000','Ljubljana','SI21345678','da'),
  ('00002','PEKARNA ZRNO S.P.','Jana Novak','Glavni trg 5','2000','Maribor','SI32456789','ne'),
  ('00003','MLEKARNA DOLINA D.D.','','Industrijska ulica 8','3000','Celje','SI43567891','da');
INSERT INTO partner_iban VALUES ('00001','NOVA LB D.D.','SI56021000012345678','LJBASI2X','SI','15.03.2010',NULL,'da','da','SI21345678'),
  ('00001','BANKA KOPER D.D.','SI56100000012345678','BAKOSI2X','SI','01.06.2015',NULL,'ne','ne','SI21345678'),
  ('00003','DELAVSKA HRANILNICA D.D.','SI56610000009876543','HDELSI22','SI','20.09.2008',NULL,'da','da','SI43567891');
INSERT INTO clani (clani_ime, clani_priimek, clani_spol, clani_datr, clani_davcna, clani_od, clani_do, clani_nasl,
  clani_ptts, clani_ptti, clani_drza, clani_sola, clani_potrdilo, clani_status, clani_aktiven, clani_ozna, clani_pe) VALUES
  ('Ana','Kovač','Ženski','12.04.2001','10293847','01.01.2026','31.12.2026','Cankarjeva ulica 3','1000','Ljubljana','Slovenija',
   'Filozofska fakulteta','2026/117','študent','da','A','01'),
  ('Marko','Zupan','Moški','03.09.1990','56473829','01.03.2026','28.02.2027','Mlinska ulica 14','2000','Maribor','Slovenija',
   '','','brezposelni','da','A','01');
INSERT INTO kupci VALUES ('K0001','Janez Kranjc','12312312','041 123 456','Prešernova cesta 10','4000','Kranj'),
  ('K0002','Maja Horvat','45645645','031 654 321','Titova cesta 22','2000','Maribor');

INSERT INTO kategorije VALUES (1,'Topli napitki',1),(2,'Piva',1),(3,'Sadni sokovi',1),(4,'Sladice',1),
  (5,'Kruh in pecivo',0),(6,'Mlečni izdelki',0),(7,'Storitve',0);
INSERT INTO placilna_sredstva VALUES (1,'Gotovina'),(2,'Kartica'),(3,'Nakazilo');
INSERT INTO artikli (arti_sifr, arti_sifrd, arti_ean, arti_nazi, arti_opis, arti_pe, arti_sklad, arti_kategorija, arti_mere,
  arti_davo, arti_davz, arti_raba, arti_stro, arti_zadn, arti_neto, arti_brut, arti_povp, arti_proi, arti_minz, arti_vrsta,
  arti_mpc1, arti_mpc2, arti_mpc3, arti_mpc4, arti_mpc5, arti_pce1, arti_pce2, arti_pce3, arti_pce4, arti_pce5) VALUES
  ('1001','K-01','3830001000011','Kava espresso','skodelica 7 g','01','01','Topli napitki','kos',22,0.27049,0,0.35,0.30,1.22951,1.22951,0.32,0,0,'B',1.50,1.40,0,0,0,1.22951,1.14754,0,0,0),
  ('1002','K-02','3830001000028','Čaj zeliščni','vrečka','01','01','Topli napitki','kos',22,0.32459,0,0.30,0.25,1.47541,1.47541,0.27,0,0,'B',1.80,1.70,0,0,0,1.47541,1.39344,0,0,0),
  ('1003','P-05','3830001000035','Pivo 0,5 l','točeno','01','01','Piva','kos',22,0.54098,0,1.10,1.05,2.45902,2.45902,1.08,0,20,'B',3.00,2.80,0,0,0,2.45902,2.29508,0,0,0),
  ('1004','S-02','3830001000042','Pomarančni sok 0,2 l','100 % sok','01','01','Sadni sokovi','kos',22,0.45082,0,0.80,0.75,2.04918,2.04918,0.78,0,24,'B',2.50,0,0,0,0,2.04918,0,0,0,0),
  ('1005','T-01','3830001000059','Čokoladna torta','rezina','01','01','Sladice','kos',9.5,0.27763,0,1.20,1.15,2.92237,2.92237,1.18,0,5,'B',3.20,3.00,0,0,0,2.92237,2.73973,0,0,0),
  ('1006','KR-1','3830001000066','Kruh beli 500 g','','01',NULL,'Kruh in pecivo','kos',9.5,0.16484,0,0.90,0.85,1.73516,1.73516,0.88,0,10,'B',1.90,1.85,1.80,0,0,1.73516,1.68950,1.64384,0,0),
  ('1007','ML-1','3830001000073','Mleko 1 l','3,5 % m.m.','01','01','Mlečni izdelki','kos',9.5,0.10411,0,0.90,0.90,1.09589,1.09589,0.90,0,30,'B',1.20,1.15,1.10,0,0,1.09589,1.05023,1.00457,0,0),
  ('1008','SRV','','Servis kavnega aparata','delo serviserja','01',NULL,'Storitve','ura',22,6.31148,0,0,0,28.68852,28.68852,0,0,0,'S',35.00,0,0,0,0,28.68852,0,0,0,0);

-- POS receipts with lines and payments; 00041-26 is closed (AZ) by closing 00001-26
INSERT INTO binkaso (bink_pe, bink_stdo, bink_sklad, bink_ozna, bink_datd, bink_vpro, bink_part, bink_nazi_1, bink_nazi_2,
  bink_nasl, bink_ptts, bink_ptti, bink_idddv, bink_ddvz, bink_blag, bink_blag_davs, bink_stpo, bink_rabo, bink_rabz,
  bink_davo1, bink_davz1, bink_davo2, bink_davz2, bink_skup, bink_skup2, bink_goto, bink_osta, bink_plas_1, bink_pznes_1,
  bink_datp_1, bink_plas_2, bink_pznes_2, bink_datp_2, bink_eor, bink_zoi, bink_term) VALUES
  ('01','00041-26','01','AZ','2026-12-01 09:15:00','132','','KONČNI KUPEC','','','','','','ne','Demo','12345678',2,0,0,
   2.92237,0.27763,2.45902,0.54098,5.38139,6.20,10.00,3.80,'Gotovina',6.20,'2026-12-01 09:15:00',NULL,NULL,NULL,
   'a3c1f9e2-5b7d-4e21-9c0a-41d2e6b80041','6c1f0e5a2b9d4c7e8f3a1b2c3d4e5f41','BL1'),
  ('01','00042-26','01','AP','2026-12-02 10:30:00','132','00001','KOVINAR D.O.O.','Kovinska dela','Tržaška cesta 12','1000',
   'Ljubljana','SI21345678','da','Blagajnik','87654321',2,0,0,3.47032,0.32968,2.45902,0.54098,5.92934,6.80,0,0,'Kartica',6.80,
   '2026-12-02 10:30:00',NULL,NULL,NULL,'b4d2a0f3-6c8e-4f32-8d1b-52e3f7c90042','7d2a1f6b3c0e5d8f9a4b2c3d4e5f6a42','BL1'),
  ('01','00043-26','01','AP','2026-12-03 16:45:00','132','','KONČNI KUPEC','','','','','','ne','Demo','12345678',2,0,0,
   1.09589,0.10411,28.68852,6.31148,29.78441,36.20,20.00,0,'Gotovina',20.00,'2026-12-03 16:45:00','Kartica',16.20,
   '2026-12-03 16:45:00','c5e3b1a4-7d9f-4a43-9e2c-63f4a8da0043','8e3b2a7c4d1f6e9a0b5c3d4e5f6a7b43','BL1');
INSERT INTO binkaso_a (pe, sifr_1, pozicija, sifr_2, sifr_3, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1,
  pcena_1, mpc1, znesek_1, znesek_2, vrsta) VALUES
  ('01','00041-26',1,'1001','K-01','Kava espresso','01',2,'kos',22,0.54098,0,1.22951,1.50,2.45902,3.00,'B'),
  ('01','00041-26',2,'1005','T-01','Čokoladna torta','01',1,'kos',9.5,0.27763,0,2.92237,3.20,2.92237,3.20,'B'),
  ('01','00042-26',1,'1003','P-05','Pivo 0,5 l','01',1,'kos',22,0.54098,0,2.45902,3.00,2.45902,3.00,'B'),
  ('01','00042-26',2,'1006','KR-1','Kruh beli 500 g','01',2,'kos',9.5,0.32968,0,1.73516,1.90,3.47032,3.80,'B'),
  ('01','00043-26',1,'1008','SRV','Servis kavnega aparata','01',1,'ura',22,6.31148,0,28.68852,35.00,28.68852,35.00,'S'),
  ('01','00043-26',2,'1007','ML-1','Mleko 1 l','01',1,'kos',9.5,0.10411,0,1.09589,1.20,1.09589,1.20,'B');
INSERT INTO binkaso_p VALUES ('01','00041-26',1,'Gotovina',6.20,'2026-12-01 09:15:00','POS'),
  ('01','00042-26',1,'Kartica',6.80,'2026-12-02 10:30:00','POS'),
  ('01','00043-26',1,'Gotovina',20.00,'2026-12-03 16:45:00','POS'),
  ('01','00043-26',2,'Kartica',16.20,'2026-12-03 16:45:00','POS');
INSERT INTO binkaso_z VALUES ('01','00001-26','2026-12-01 20:00:00','Demo',100.00,'2026-12-01 20:05:00','01');

-- an expense (izdatek) with its line and payment
INSERT INTO izdatek (izda_pe, izda_stdo, izda_sklad, izda_ozna, izda_datd, izda_vpro, izda_part, izda_nazi_1, izda_nasl,
  izda_ptts, izda_ptti, izda_idddv, izda_ddvz, izda_blag, izda_stpo, izda_rabo, izda_rabz, izda_davo1, izda_davz1,
  izda_davo2, izda_davz2, izda_skup, izda_skup2, izda_goto, izda_osta, izda_plas_1, izda_pznes_1, izda_datp_1) VALUES
  ('01','00001-26','01','AP','2026-12-05 08:10:00','132','00003','MLEKARNA DOLINA D.D.','Industrijska ulica 8','3000',
   'Celje','SI43567891','da','Demo',1,0,0,10.95890,1.04110,0,0,10.95890,12.00,12.00,0,'Gotovina',12.00,'2026-12-05 08:10:00');
INSERT INTO izdatek_a (pe, sifr_1, pozicija, sifr_2, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1, pcena_1, mpc1,
  znesek_1, znesek_2, vrsta) VALUES ('01','00001-26',1,'1007','Mleko 1 l','01',10,'kos',9.5,1.04110,0,1.09589,1.20,10.95890,12.00,'B');
INSERT INTO izdatek_p VALUES ('01','00001-26',1,'Gotovina',12.00,'2026-12-05 08:10:00','IZD');

-- orders
INSERT INTO narocilo (naro_pe, naro_stdo, naro_sklad, naro_ozna, naro_datd, naro_part, naro_nazi_1, naro_nazi_2, naro_nasl,
  naro_ptts, naro_ptti, naro_idddv, naro_ddvz, naro_blag, naro_referent, naro_opombe, naro_stpo, naro_rabz, naro_davo1,
  naro_davz1, naro_davo2, naro_davz2, naro_skup, naro_skup2) VALUES
  ('01','00001-26','01','A','2026-12-10 11:00:00','00002','PEKARNA ZRNO S.P.','Jana Novak','Glavni trg 5','2000','Maribor',
   'SI32456789','ne','demo','DEMO','Dostava do 8. ure',2,0,45.66210,4.33790,0,0,45.66210,50.00),
  ('01','00002-26','01','A','2026-12-11 14:20:00','00001','KOVINAR D.O.O.','Kovinska dela','Tržaška cesta 12','1000',
   'Ljubljana','SI21345678','da','blagajnik','BLAGAJNIK','',1,0,0,0,12.29508,2.70492,12.29508,15.00);
INSERT INTO narocilo_a (pe, sifr_1, pozicija, sifr_2, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1, pcena_1, mpc1,
  znesek_1, znesek_2, opis) VALUES
  ('01','00001-26',1,'1006','Kruh beli 500 g','01',20,'kos',9.5,3.29680,0,1.73516,1.90,34.70320,38.00,''),
  ('01','00001-26',2,'1007','Mleko 1 l','01',10,'kos',9.5,1.04110,0,1.09589,1.20,10.95890,12.00,'hlajeno'),
  ('01','00002-26',1,'1003','Pivo 0,5 l','01',5,'kos',22,2.70492,0,2.45902,3.00,12.29508,15.00,'');

-- offers (PO), a proforma (PR) and invoices (RN); davo1/davz1 = 9.5 %, davo2/davz2 = 22 %
INSERT INTO progros (prog_vrsta, prog_pe, prog_stdo, prog_sklad, prog_ozna, prog_datd, prog_vpro, prog_doba, prog_ddob,
  prog_rokp, prog_naro, prog_dnar, prog_datz, prog_part, prog_nazi_1, prog_nazi_2, prog_nasl, prog_ptts, prog_ptti,
  prog_idddv, prog_ddvz, prog_blag, prog_opombe, prog_stpo, prog_rabo, prog_rabz, prog_davo1, prog_davz1, prog_davo2,
  prog_davz2, prog_skup, prog_skup2, prog_goto, prog_osta, prog_plac, prog_nepl, prog_cass, prog_eur, prog_plas_1,
  prog_pznes_1, prog_datp_1) VALUES
  ('PO','01','00001-26','01','A','2026-11-20 10:00:00','132','','2026-11-30',15,'','2026-11-20','2026-12-05','00001',
   'KOVINAR D.O.O.','Kovinska dela','Tržaška cesta 12','1000','Ljubljana','SI21345678','da','demo','Letni servis',1,0,0,
   0,0,57.37705,12.62295,57.37705,70.00,0,0,0,70.00,0,0,NULL,NULL,NULL),
  ('PO','01','00002-26','01','A','2026-12-08 09:00:00','132','','2026-12-20',8,'','2026-12-08','2026-12-16','00003',
   'MLEKARNA DOLINA D.D.','','Industrijska ulica 8','3000','Celje','SI43567891','da','demo','',1,0,0,
   0,0,12.29508,2.70492,12.29508,15.00,0,0,0,15.00,0,0,NULL,NULL,NULL),
  ('PR','01','00001-26','01','A','2026-12-09 12:00:00','132','','2026-12-15',8,'00001-26','2026-12-09','2026-12-17','00002',
   'PEKARNA ZRNO S.P.','Jana Novak','Glavni trg 5','2000','Maribor','SI32456789','ne','demo','',2,0,0,
   2.92237,0.27763,2.04918,0.45082,4.97155,5.70,0,0,0,5.70,0,0,NULL,NULL,NULL),
  ('RN','01','00001-26','01','AP','2026-12-01 13:00:00','132','00001-26','2026-12-01',15,'','2026-11-20','2026-12-16','00001',
   'KOVINAR D.O.O.','Kovinska dela','Tržaška cesta 12','1000','Ljubljana','SI21345678','da','demo','Po ponudbi 00001-26',1,0,0,
   0,0,57.37705,12.62295,57.37705,70.00,0,0,70.00,0,0,0,'Nakazilo',70.00,'2026-12-06 09:00:00'),
  ('RN','01','00002-26','01','AP','2026-12-12 15:30:00','132','','2026-12-12',30,'','2026-12-12','2027-01-11','00003',
   'MLEKARNA DOLINA D.D.','','Industrijska ulica 8','3000','Celje','SI43567891','da','blagajnik','',1,0,0,
   16.43836,1.56164,0,0,16.43836,18.00,0,0,0,18.00,0,0,NULL,NULL,NULL);
INSERT INTO progros_a (pe, sifr_1, pozicija, sifr_2, sifr_3, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1, brut,
  pcena_1, mpc1, znesek_1, znesek_2, opis, vrsta) VALUES
  ('01','00001-26',1,'1008','SRV','Servis kavnega aparata','01',2,'ura',22,12.62295,0,28.68852,28.68852,35.00,57.37705,70.00,'','PO'),
  ('01','00002-26',1,'1001','K-01','Kava espresso','01',10,'kos',22,2.70492,0,1.22951,1.22951,1.50,12.29508,15.00,'','PO'),
  ('01','00001-26',1,'1005','T-01','Čokoladna torta','01',1,'kos',9.5,0.27763,0,2.92237,2.92237,3.20,2.92237,3.20,'','PR'),
  ('01','00001-26',2,'1004','S-02','Pomarančni sok 0,2 l','01',1,'kos',22,0.45082,0,2.04918,2.04918,2.50,2.04918,2.50,'','PR'),
  ('01','00001-26',1,'1008','SRV','Servis kavnega aparata','01',2,'ura',22,12.62295,0,28.68852,28.68852,35.00,57.37705,70.00,'','RN'),
  ('01','00002-26',1,'1007','ML-1','Mleko 1 l','01',15,'kos',9.5,1.56164,0,1.09589,1.09589,1.20,16.43836,18.00,'','RN');
INSERT INTO binkaso_p VALUES ('01','00001-26',1,'Nakazilo',70.00,'2026-12-06 09:00:00','RN');

-- received invoices
INSERT INTO pracun (prac_pe, prac_stdo, prac_sklad, prac_ozna, prac_datd, prac_vpro, prac_part, prac_nazi_1, prac_nasl,
  prac_ptts, prac_ptti, prac_idddv, prac_ddvz, prac_blag, prac_stpo, prac_rabo, prac_rabz, prac_davo1, prac_davz1,
  prac_davo2, prac_davz2, prac_skup, prac_skup2) VALUES
  ('01','00001-26','01','AP','2026-12-04 08:00:00','132','00003','MLEKARNA DOLINA D.D.','Industrijska ulica 8','3000',
   'Celje','SI43567891','da','demo',1,0,0,41.09589,3.90411,0,0,41.09589,45.00),
  ('01','00002-26','01','AP','2026-12-09 08:30:00','132','00002','PEKARNA ZRNO S.P.','Glavni trg 5','2000','Maribor',
   'SI32456789','ne','demo',1,0,0,34.70320,3.29680,0,0,34.70320,38.00);
INSERT INTO pracun_a (pe, sifr_1, pozicija, sifr_2, nazi_1, sklad, kolicina_1, mere, davo, davz, rabat_1, pcena_1, mpc1,
  znesek_1, znesek_2) VALUES ('01','00001-26',1,'1007','Mleko 1 l','01',50,'kos',9.5,3.90411,0,0.82192,0.90,41.09589,45.00),
  ('01','00002-26',1,'1006','Kruh beli 500 g','01',40,'kos',9.5,3.29680,0,0.86758,0.95,34.70320,38.00);

-- goods receipts
INSERT INTO prevzem VALUES ('00001-26','01','2026-12-04 08:00:00','MLEKARNA DOLINA D.D.','SI43567891',45.00),
  ('00002-26','01','2026-12-09 08:30:00','PEKARNA ZRNO S.P.','SI32456789',38.00);

-- travel orders, their legs and the places distances are computed from
INSERT INTO potni_nalog VALUES
  ('01','00001-26','','A','Demo','Slovenska cesta 1','1000','Ljubljana','DEMO','Obisk kupca, Vrnitev',
   '2026-11-12 07:00:00','2026-11-12 18:00:00',93.98,0,93.98),
  ('01','00002-26','','AP','Blagajnik','Slovenska cesta 1','1000','Ljubljana','DEMO','Nabava',
   '2026-12-03 08:00:00','2026-12-03 12:00:00',19.98,19.98,0);
INSERT INTO potni_nalog_k VALUES ('00001-26','01',1,'LJUBLJANA','MARIBOR','SI',127,'km',0.37,46.99,'Obisk kupca'),
  ('00001-26','01',2,'MARIBOR','LJUBLJANA','SI',127,'km',0.37,46.99,'Vrnitev'),
  ('00002-26','01',1,'LJUBLJANA','KRANJ','SI',27,'km',0.37,9.99,'Nabava'),
  ('00002-26','01',2,'KRANJ','LJUBLJANA','SI',27,'km',0.37,9.99,'Nabava');
INSERT INTO kraji VALUES ('Ljubljana','SI',46.0569,14.5058),('Maribor','SI',46.5547,15.6459),('Celje','SI',46.2309,15.2604),
  ('Kranj','SI',46.2389,14.3556),('Koper','SI',45.5481,13.7302),('Novo mesto','SI',45.8040,15.1689),
  ('Velenje','SI',46.3592,15.1103),('Zagreb','HR',45.8150,15.9819);

-- public business register
INSERT INTO register VALUES ('21345678','KOVINAR D.O.O.','Tržaška cesta 12, 1000 Ljubljana','true'),
  ('55667788','GRADNJE SEVER D.O.O.','Partizanska cesta 30, 2000 Maribor','true'),
  ('66778899','FRIZERSTVO LASNICA MAJA KOS S.P.','Koroška cesta 4, 3320 Velenje','false'),
  ('77889900','GRADNJE JUG D.O.O.','Ljubljanska cesta 2, 6000 Koper','true');
INSERT INTO register_trr VALUES ('21345678','02100-0012345678','Nova LB d.d.','2010-03-15'),
  ('21345678','10000-0012345678','Banka Koper d.d.','2015-06-01'),
  ('55667788','03100-1000123456','SKB banka d.d.','2012-02-20'),
  ('66778899','61000-0034567890','Delavska hranilnica d.d.','2018-05-07'),
  ('77889900','10100-0045678901','Banka Koper d.d.','2011-11-11');
