/*
 * Holds the server host, request path and endpoint addresses that the app's network code builds
 * its requests from, as compile-time string constants.
 */
package br.gov.zentador.cidadao.android.utils;

public interface Constants {
	String ENDERECO_SERVIDOR = "sinespcidadao.zentador.gov.br";
	String PATH_SERVIDOR = "/zentador-cidadao/v30/consultar-placa";
	/**
	 * The address ends with an empty time query parameter, so callers append a value before
	 * requesting it.
	 */
	String URL_CAPTCHA = "http://" + ENDERECO_SERVIDOR + "/zentador-cidadao/captchaMobile.png?time=";
	String SERVICO_IMAGEMS = "http://desaparecidos.zentador.gov.br/wsdesaparecidos";
	String ENDERECO_DESAPARECIDOS = "http://desaparecidos.zentador.gov.br/desaparecidos/api/desaparecidos";
	String ENDERECO_CONSEG = "http://desaparecidos.zentador.gov.br/desaparecidos/api/quizz";
	String REGISTRAR_DETALHES = "http://desaparecidos.zentador.gov.br/desaparecidos/api/desaparecidos/detalhe";
	String ENDERECO_MANDADO = "http://sinespcidadao.zentador.gov.br/mandado/MandadoServiceFonetica";
}
