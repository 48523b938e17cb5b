/*
 * The callback that receives ConsultaDesaparecidosTask's parsed JSON reply or its error text.
 */
package br.gov.zentador.cidadao.android.listener;

import org.json.JSONObject;

public interface PosConsultaDesaparecidos {

	public void executarErro(String erro);
	public void executarSucesso(JSONObject retorno);

}
