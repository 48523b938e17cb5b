/*
 * Serializable result of a detailed warrant query: one MandadoPrisao with the return code, message
 * and log id, where RetornoMandado carries a list of header rows instead.
 */
package br.gov.zentador.cidadao.android.dto;

import br.gov.zentador.cidadao.android.dto.cnj.MandadoPrisao;
import java.io.Serializable;

public class RetornoMandadoDetalhado implements Serializable {

	private int codigoRetorno;
	private String msgRetorno;
	/**
	 * Holds a single warrant and stays null until setMandado is called.
	 */
	private MandadoPrisao mandado;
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

	public MandadoPrisao getMandado() {
		return mandado;
	}

	public void setMandado(MandadoPrisao mandado) {
		this.mandado = mandado;
	}

	public Long getIdLog() {
		return idLog;
	}

	public void setIdLog(Long idLog) {
		this.idLog = idLog;
	}
}
