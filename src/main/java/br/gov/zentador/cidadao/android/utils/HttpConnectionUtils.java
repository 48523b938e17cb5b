/*
 * Sends one JSON request and returns the response body as text. requestJsonBody adds a query
 * string built by createParams to the URL, writes the JSON body as UTF-8, and reads the reply
 * through getStringFromInputStream. A reply status other than 200 becomes an ExcecaoNegocio that
 * carries the server's error body.
 */
package br.gov.zentador.cidadao.android.utils;

import br.gov.zentador.cidadao.android.exception.ExcecaoNegocio;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class HttpConnectionUtils {

	public static enum Method {
		OPTIONS, GET, HEAD, POST, PUT, DELETE, TRACE
	}

	public static String requestJsonBody(String url, Method method,
			String jsonBody, Map<String, Object> params) throws IOException,
			ExcecaoNegocio {

		String retorno = "";

		// params must not be null, because createParams calls isEmpty on it; an empty map adds
		// nothing to the URL.
		url = url.concat(createParams(params));

		URL urlObj = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();

		conn.setDoOutput(true);
		conn.setDoInput(true);
		// With redirects off, a 3xx reply keeps its own status code and so ends in the exception
		// branch below.
		conn.setInstanceFollowRedirects(false);

		conn.setRequestMethod(method.name());

		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("charset", "UTF-8");
		conn.setUseCaches(false);

		conn.connect();

		DataOutputStream os = new DataOutputStream(conn.getOutputStream());
		// The body is always written, so jsonBody must not be null even when the method is GET.
		byte[] msgBytes = jsonBody.getBytes("UTF-8");
		os.write(msgBytes, 0, msgBytes.length);

		os.flush();
		os.close();

		int statusCode = conn.getResponseCode();

		// Only 200 counts as success; 201 or 204 also throw, with the error stream's text or an
		// empty message.
		if (statusCode != HttpURLConnection.HTTP_OK) {
			retorno = conn.getErrorStream() == null ? "" : getStringFromInputStream(conn.getErrorStream());
			throw new ExcecaoNegocio(retorno);
		} else {
			retorno = getStringFromInputStream(conn.getInputStream());
		}

		return retorno;
	}

	/**
	 * Builds "?k1=v1&k2=v2" in map iteration order; for example {placa="ABC 1234"} gives
	 * "?placa=ABC+1234", because URLEncoder turns a space into '+'.
	 */
	private static String createParams(Map<String, Object> params)
			throws UnsupportedEncodingException {

		StringBuilder result = new StringBuilder();
		int count = 0;

		if (!params.isEmpty()) {
			result.append("?");
		}

		for (Map.Entry<String, Object> param : params.entrySet()) {
			// count keeps the '&' from appearing before the first pair, which follows the '?'
			// directly.
			if (result.length() != 0 && count > 0) {
				result.append('&');
			}

			result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
			result.append('=');
			// String.valueOf turns a null value into the text "null" instead of failing.
			result.append(URLEncoder.encode(String.valueOf(param
					.getValue()), "UTF-8"));

			count++;
		}

		return result.toString();
	}

	private static String getStringFromInputStream(InputStream is)
			throws IOException {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;

		try {
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			// readLine drops line breaks, so a multi-line reply comes back joined on one line.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			if (br != null) {
				// Closing the reader also closes the stream it wraps, on both success and failure.
				br.close();
			}
		}

		return sb.toString();
	}
}
