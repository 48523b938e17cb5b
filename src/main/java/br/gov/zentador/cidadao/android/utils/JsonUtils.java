package br.gov.zentador.cidadao.android.utils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {

	/**
	 * Novo array com os itens de primeiro seguidos dos de segundo.
	 */
	public static JSONArray concatArray(JSONArray primeiro, JSONArray segundo) throws JSONException {
		JSONArray resultado = new JSONArray();
		for (int i = 0; i < primeiro.length(); i++) {
			resultado.put(primeiro.get(i));
		}
		for (int i = 0; i < segundo.length(); i++) {
			resultado.put(segundo.get(i));
		}
		return resultado;
	}
}
