/*
 * Person named in a warrant, kept as six lists of strings, so a name, alias, parent, nationality
 * or birth date may have several values filled from SOAP primitives.
 */
package br.gov.zentador.cidadao.android.dto.cnj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Cada set* acrescenta um valor à lista que o getter no plural devolve.
 */
public class Pessoa implements Serializable {

	/**
	 * Lists start empty and are never replaced, so a getter returns an empty list, never null,
	 * when no value was set.
	 */
	private List<String> nomes = new ArrayList<String>();
	private List<String> alcunhas = new ArrayList<String>();
	private List<String> genitores = new ArrayList<String>();
	private List<String> genitoras = new ArrayList<String>();
	private List<String> nacionalidades = new ArrayList<String>();
	private List<String> datasNascimento = new ArrayList<String>();

	public List<String> getNomes() {
		return nomes;
	}

	public void setNome(SoapPrimitive valor) {
		// String.valueOf turns a null argument into the text null, so that four-letter string is
		// stored rather than skipped; repeated values are kept in order of arrival.
		nomes.add(String.valueOf(valor));
	}

	public List<String> getAlcunhas() {
		return alcunhas;
	}

	public void setAlcunha(SoapPrimitive valor) {
		alcunhas.add(String.valueOf(valor));
	}

	public List<String> getGenitores() {
		return genitores;
	}

	public void setGenitor(SoapPrimitive valor) {
		genitores.add(String.valueOf(valor));
	}

	public List<String> getGenitoras() {
		return genitoras;
	}

	public void setGenitora(SoapPrimitive valor) {
		genitoras.add(String.valueOf(valor));
	}

	public List<String> getNacionalidades() {
		return nacionalidades;
	}

	public void setNacionalidade(SoapPrimitive valor) {
		nacionalidades.add(String.valueOf(valor));
	}

	public List<String> getDatasNascimento() {
		return datasNascimento;
	}

	public void setDataNascimento(SoapPrimitive valor) {
		datasNascimento.add(String.valueOf(valor));
	}
}
