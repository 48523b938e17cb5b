package br.gov.zentador.cidadao.android.utils;

public class TelefoneUtils {

	/**
	 * Formata os dígitos como (DD) NNNN-NNNN ou (DD) NNNNN-NNNN; outro tamanho volta como veio.
	 */
	public static String formataTelefone(String telefone) {
		String digitos = telefone.replaceAll("\\D", "");
		if (digitos.length() != 10 && digitos.length() != 11) {
			return telefone;
		}
		int meio = digitos.length() - 4;
		return "(" + digitos.substring(0, 2) + ") " + digitos.substring(2, meio) + "-" + digitos.substring(meio);
	}
}
