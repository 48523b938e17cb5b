/*
 * A checked exception that carries only a message; ConsultaDesaparecidosTask catches it
 * separately.
 */
package br.gov.zentador.cidadao.android.exception;

public class ExcecaoNegocio extends Exception {

	public ExcecaoNegocio(String msg) {
		super(msg);
	}

}
