package ralmeto.nan;

import java.io.UnsupportedEncodingException;

/**
 * Ukazi ESC/POS za kodo QR (ZOI na računu) za tiskalnike "tp4" in "tp7". Oba dobita podatke, različico
 * (1), stopnjo popravljanja napak (0-3 = L, M, Q, H; klicatelj da 3) in velikost modula (velQR).
 */
public class PrinterCommand {

	/**
	 * "tp4": ukaz ESC Z m n k dL dH d1...dn (različica, stopnja napak, velikost modula, dolžina,
	 * podatki). Brez podatkov vrne prazen ukaz.
	 */
	public static byte[] getBarCommand(String data, int nVersion, int nErrorCorrectionLevel, int nMagnification) {
		byte[] podatki = podatki(data);
		if (podatki.length == 0)
			return podatki;
		byte[] ukaz = new byte[7 + podatki.length];
		ukaz[0] = 0x1b;
		ukaz[1] = 0x5a;
		ukaz[2] = (byte) nVersion;
		ukaz[3] = (byte) nErrorCorrectionLevel;
		ukaz[4] = (byte) nMagnification;
		ukaz[5] = (byte) (podatki.length & 0xff);
		ukaz[6] = (byte) ((podatki.length >> 8) & 0xff);
		System.arraycopy(podatki, 0, ukaz, 7, podatki.length);
		return ukaz;
	}

	/**
	 * "tp7": standardno zaporedje GS ( k: model 2, velikost modula, stopnja napak, shrani podatke,
	 * natisni. Različico izbere tiskalnik sam. Brez podatkov vrne prazen ukaz.
	 */
	public static byte[] getBarCommand2(String data, int nVersion, int nErrorCorrectionLevel, int nMagnification) {
		byte[] podatki = podatki(data);
		if (podatki.length == 0)
			return podatki;
		int dolzina = podatki.length + 3;
		byte[] glava = new byte[] {
				0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00,
				0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, (byte) nMagnification,
				0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + nErrorCorrectionLevel),
				0x1d, 0x28, 0x6b, (byte) (dolzina & 0xff), (byte) ((dolzina >> 8) & 0xff), 0x31, 0x50, 0x30 };
		byte[] tisk = new byte[] { 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30 };
		byte[] ukaz = new byte[glava.length + podatki.length + tisk.length];
		System.arraycopy(glava, 0, ukaz, 0, glava.length);
		System.arraycopy(podatki, 0, ukaz, glava.length, podatki.length);
		System.arraycopy(tisk, 0, ukaz, glava.length + podatki.length, tisk.length);
		return ukaz;
	}

	private static byte[] podatki(String data) {
		try {
			return data == null ? new byte[0] : data.getBytes("CP1250");
		} catch (UnsupportedEncodingException e) {
			return data.getBytes();
		}
	}
}
