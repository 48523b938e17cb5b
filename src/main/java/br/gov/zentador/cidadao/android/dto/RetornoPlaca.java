/*
 * Serializable plate-query result: a return code and message, a situation code with its text, and
 * the vehicle's make, model, colour, years, place, chassis and date, all kept as strings.
 */
package br.gov.zentador.cidadao.android.dto;

import java.io.Serializable;

public class RetornoPlaca implements Serializable {

	/**
	 * A primitive, so it reads 0 when never set, whereas codigoSituacao is an Integer that stays
	 * null.
	 */
	private int codigoRetorno;
	private String mensagemRetorno;
	private Integer codigoSituacao;
	private String situacao;
	private String modelo;
	private String marca;
	private String cor;
	/**
	 * ano and anoModelo are separate strings; nothing here checks or compares them.
	 */
	private String ano;
	private String anoModelo;
	private String placa;
	/**
	 * The date is a plain string, so its format is whatever the setter was given.
	 */
	private String data;
	private String uf;
	private String cidade;
	private String chassi;

	public int getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(int codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}

	public Integer getCodigoSituacao() {
		return codigoSituacao;
	}

	public void setCodigoSituacao(Integer codigoSituacao) {
		this.codigoSituacao = codigoSituacao;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getCor() {
		return cor;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public String getAno() {
		return ano;
	}

	public void setAno(String ano) {
		this.ano = ano;
	}

	public String getAnoModelo() {
		return anoModelo;
	}

	public void setAnoModelo(String anoModelo) {
		this.anoModelo = anoModelo;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getChassi() {
		return chassi;
	}

	public void setChassi(String chassi) {
		this.chassi = chassi;
	}

	@Override
	public String toString() {
		// Pairs fields for reading: ano with anoModelo and cidade with uf, each joined by a slash,
		// and unset fields print as null. For example, ano 2010, anoModelo 2011, cidade Curitiba
		// and uf PR give ano=2010/2011 and cidade=Curitiba/PR.
		return "RetornoPlaca [codigoRetorno=" + codigoRetorno + ", mensagemRetorno=" + mensagemRetorno
				+ ", codigoSituacao=" + codigoSituacao + ", situacao=" + situacao + ", placa=" + placa
				+ ", marca=" + marca + ", modelo=" + modelo + ", cor=" + cor + ", ano=" + ano + "/" + anoModelo
				+ ", cidade=" + cidade + "/" + uf + ", chassi=" + chassi + ", data=" + data + "]";
	}
}
