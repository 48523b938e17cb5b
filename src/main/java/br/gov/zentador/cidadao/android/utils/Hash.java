/*
 * Lower-case hex of a byte array, two digits per byte: {10, -1} gives 0aff.
 */
package br.gov.zentador.cidadao.android.utils;

public class Hash {

	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
