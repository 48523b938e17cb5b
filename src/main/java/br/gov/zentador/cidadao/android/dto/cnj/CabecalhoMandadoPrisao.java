/*
 * One summary row of a warrant search, as listed in RetornoMandado: warrant number, person's name,
 * birth date and the issuing body's acronym, all strings with no parsing or checks.
 */
package br.gov.zentador.cidadao.android.dto.cnj;

import java.io.Serializable;

public class CabecalhoMandadoPrisao implements Serializable {

	private String numeroMandado;
	private String pessoa;
	/**
	 * Kept as received text; no date format is applied here.
	 */
	private String dataNascimento;
	private String siglaOrgao;

	public String getNumeroMandado() {
		return numeroMandado;
	}

	public void setNumeroMandado(String numeroMandado) {
		this.numeroMandado = numeroMandado;
	}

	public String getPessoa() {
		return pessoa;
	}

	public void setPessoa(String pessoa) {
		this.pessoa = pessoa;
	}

	public String getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(String dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getSiglaOrgao() {
		return siglaOrgao;
	}

	public void setSiglaOrgao(String siglaOrgao) {
		this.siglaOrgao = siglaOrgao;
	}
}
