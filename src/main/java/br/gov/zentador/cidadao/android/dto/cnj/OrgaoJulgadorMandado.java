/*
 * Judging body of a warrant, holding only its name as a string.
 */
package br.gov.zentador.cidadao.android.dto.cnj;

import java.io.Serializable;

public class OrgaoJulgadorMandado implements Serializable {

	private String nome;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
