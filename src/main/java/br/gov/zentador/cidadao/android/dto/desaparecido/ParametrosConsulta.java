/*
 * Missing-person search filters: name, mother's name, birth date, a disappearance date range, an
 * age range, state and municipality, plus a nested ParametrosLog.
 */
package br.gov.zentador.cidadao.android.dto.desaparecido;

/**
 * Filtros da pesquisa de desaparecidos; o Gson escreve os nomes dos campos no JSON.
 */
public class ParametrosConsulta {

	/**
	 * Every field is an object type with no default, and Gson leaves null fields out by default,
	 * so a filter never set is absent from the JSON rather than sent empty.
	 */
	private String nome;
	private String nomeMae;
	private String dataNascimento;
	/**
	 * The dates are plain strings, and their format is left to whoever fills them.
	 */
	private String dataDesaparecimentoInicial;
	private String dataDesaparecimentoFinal;
	/**
	 * Age bounds are Integers, so either end may stay unset; nothing here checks that idadeInicial
	 * is not above idadeFinal.
	 */
	private Integer idadeInicial;
	private Integer idadeFinal;
	private String uf;
	private String municipio;
	private ParametrosLog parametrosLog;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNomeMae() {
		return nomeMae;
	}

	public void setNomeMae(String nomeMae) {
		this.nomeMae = nomeMae;
	}

	public String getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(String dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getDataDesaparecimentoInicial() {
		return dataDesaparecimentoInicial;
	}

	public void setDataDesaparecimentoInicial(String dataDesaparecimentoInicial) {
		this.dataDesaparecimentoInicial = dataDesaparecimentoInicial;
	}

	public String getDataDesaparecimentoFinal() {
		return dataDesaparecimentoFinal;
	}

	public void setDataDesaparecimentoFinal(String dataDesaparecimentoFinal) {
		this.dataDesaparecimentoFinal = dataDesaparecimentoFinal;
	}

	public Integer getIdadeInicial() {
		return idadeInicial;
	}

	public void setIdadeInicial(Integer idadeInicial) {
		this.idadeInicial = idadeInicial;
	}

	public Integer getIdadeFinal() {
		return idadeFinal;
	}

	public void setIdadeFinal(Integer idadeFinal) {
		this.idadeFinal = idadeFinal;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public ParametrosLog getParametrosLog() {
		return parametrosLog;
	}

	public void setParametrosLog(ParametrosLog parametrosLog) {
		this.parametrosLog = parametrosLog;
	}
}
