/*
 * Serializable result of a warrant search: a return code, message and log id, plus the list of
 * warrant header rows.
 */
package br.gov.zentador.cidadao.android.dto;

import br.gov.zentador.cidadao.android.dto.cnj.CabecalhoMandadoPrisao;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Resultado da pesquisa de mandados: uma linha de cabeçalho por mandado encontrado.
 */
public class RetornoMandado implements Serializable {

	private int codigoRetorno;
	private String msgRetorno;
	private Long idLog;

	public int getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(int codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public String getMsgRetorno() {
		return msgRetorno;
	}

	public void setMsgRetorno(String msgRetorno) {
		this.msgRetorno = msgRetorno;
	}

	public Long getIdLog() {
		return idLog;
	}

	public void setIdLog(Long idLog) {
		this.idLog = idLog;
	}

	/**
	 * The list starts empty and is never replaced; the getter hands out this same list, so changes
	 * made through it show up here.
	 */
	private List<CabecalhoMandadoPrisao> cabecalhoMandadoPrisao = new ArrayList<CabecalhoMandadoPrisao>();

	public List<CabecalhoMandadoPrisao> getCabecalhoMandadoPrisao() {
		return cabecalhoMandadoPrisao;
	}

	/**
	 * Acrescenta uma linha ao resultado.
	 */
	public void setCabecalhoMandadoPrisao(CabecalhoMandadoPrisao cabecalho) {
		// Calling it twice with the same object adds it twice, and a null argument is added as a
		// null row.
		cabecalhoMandadoPrisao.add(cabecalho);
	}
}
