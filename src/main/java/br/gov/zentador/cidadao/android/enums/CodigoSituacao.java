/*
 * Does the same two-way mapping for a vehicle status code. fromCodSituacao turns a number from 0
 * to 4 into a constant, value() returns the number, and getMessage gives the text to show.
 */
package br.gov.zentador.cidadao.android.enums;

public enum CodigoSituacao {

	SemRestricao(0), RouboFurto(1), Sequestro(2), AlertaRouboFurto(3), VeiculoClonado(4);
	
	private int value;
	
	private CodigoSituacao(int value) {
		this.value = value;
	}
	
	/**
	 * Any other code, such as -1 or 5, yields null instead of an exception, so callers must check
	 * before using the result.
	 */
	public static CodigoSituacao fromCodSituacao(int codSituacao) {
		CodigoSituacao situacao = null;
		switch (codSituacao) {
		case 0:
			situacao = SemRestricao;
			break;
		case 1:
			situacao = RouboFurto;
			break;
		case 2:
			situacao = Sequestro;
			break;
		case 3:
			situacao = AlertaRouboFurto;
			break;
		case 4:
			situacao = VeiculoClonado;
			break;
		}
		return situacao;
	}

	public int value() {
		return value;
	}
	
	public String getMessage() {
		String result = "";
		switch (value) {
		case 0:
			result = "Sem restrição";
			break;
		case 1:
			result = "VEÍCULO ROUBADO";
			break;
		case 2:
			result = "Sequestro";
			break;
		case 3:
			result = "Alerta Roubo/Furto";
			break;
		case 4:
			result = "Veículo Clonado";
			break;
		}
		return result;
	}
	
}
