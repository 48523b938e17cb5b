/*
 * Serializable full warrant record: situation and prison type as enums, number, validity date,
 * judging body, subject, the person with their multi-valued data, the offence date as day, month
 * and year, a term and a recapture flag.
 */
package br.gov.zentador.cidadao.android.dto.cnj;

import java.io.Serializable;

public class MandadoPrisao implements Serializable {

	private TipoSituacaoMandado tipoSituacao;
	private String numeroMandado;
	private String dataValidade;
	private OrgaoJulgadorMandado orgaoJulgador;
	private String assuntoDelitoAlvara;
	private Pessoa pessoa;
	/**
	 * The offence date is split into three ints that default to 0 when unset, so a missing day,
	 * month or year reads as 0 rather than null.
	 */
	private int diaDelito;
	private int mesDelito;
	private int anoDelito;
	private TipoPrisaoMandado tipoPrisao;
	/**
	 * prazo is an Integer and stays null when not set.
	 */
	private Integer prazo;

	public TipoSituacaoMandado getTipoSituacao() {
		return tipoSituacao;
	}

	public void setTipoSituacao(TipoSituacaoMandado tipoSituacao) {
		this.tipoSituacao = tipoSituacao;
	}

	public String getNumeroMandado() {
		return numeroMandado;
	}

	public void setNumeroMandado(String numeroMandado) {
		this.numeroMandado = numeroMandado;
	}

	public String getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(String dataValidade) {
		this.dataValidade = dataValidade;
	}

	public OrgaoJulgadorMandado getOrgaoJulgador() {
		return orgaoJulgador;
	}

	public void setOrgaoJulgador(OrgaoJulgadorMandado orgaoJulgador) {
		this.orgaoJulgador = orgaoJulgador;
	}

	public String getAssuntoDelitoAlvara() {
		return assuntoDelitoAlvara;
	}

	public void setAssuntoDelitoAlvara(String assuntoDelitoAlvara) {
		this.assuntoDelitoAlvara = assuntoDelitoAlvara;
	}

	public Pessoa getPessoa() {
		return pessoa;
	}

	public void setPessoa(Pessoa pessoa) {
		this.pessoa = pessoa;
	}

	public int getDiaDelito() {
		return diaDelito;
	}

	public void setDiaDelito(int diaDelito) {
		this.diaDelito = diaDelito;
	}

	public int getMesDelito() {
		return mesDelito;
	}

	public void setMesDelito(int mesDelito) {
		this.mesDelito = mesDelito;
	}

	public int getAnoDelito() {
		return anoDelito;
	}

	public void setAnoDelito(int anoDelito) {
		this.anoDelito = anoDelito;
	}

	public TipoPrisaoMandado getTipoPrisao() {
		return tipoPrisao;
	}

	public void setTipoPrisao(TipoPrisaoMandado tipoPrisao) {
		this.tipoPrisao = tipoPrisao;
	}

	public Integer getPrazo() {
		return prazo;
	}

	public void setPrazo(Integer prazo) {
		this.prazo = prazo;
	}

	private Boolean recaptura;

	/**
	 * Returns the boxed Boolean, so it can be null; unboxing it in a condition without a check
	 * throws a NullPointerException.
	 */
	public Boolean isRecaptura() {
		return recaptura;
	}

	public void setRecaptura(Boolean recaptura) {
		this.recaptura = recaptura;
	}
}
