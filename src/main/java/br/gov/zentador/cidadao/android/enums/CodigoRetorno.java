/*
 * Maps the integer return codes of a remote service to named constants and a Portuguese message
 * for display, in both directions. fromCodRetorno turns a received number into a constant, and
 * value() gives the number back.
 */
package br.gov.zentador.cidadao.android.enums;

public enum CodigoRetorno {

	SemErros(0), TimeOut(1), CampoRequisicaoInvalido(2), VeiculoNaoEncontrado(3), 
	SequencialJaRegistrado(4), CaptchaInvalido(5), RequisicaoInvalida(6);
	
	private int value;
	
	private CodigoRetorno(int value) {
		this.value = value;
	}
	
	/**
	 * Any code outside 0 to 6 returns null rather than throwing. For example, fromCodRetorno(7) is
	 * null, so callers must check the result before calling getMessage on it.
	 */
	public static CodigoRetorno fromCodRetorno(int codRetorno) {
		CodigoRetorno retorno = null;
		switch (codRetorno) {
		case 0:
			retorno = SemErros;
			break;
		case 1:
			retorno = TimeOut;
			break;
		case 2:
			retorno = CampoRequisicaoInvalido;
			break;
		case 3:
			retorno = VeiculoNaoEncontrado;
			break;
		case 4:
			retorno = SequencialJaRegistrado;
			break;
		case 5:
			retorno = CaptchaInvalido;
			break;
		case 6:
			retorno = RequisicaoInvalida;
			break;
		}
		return retorno;
	}

	public int value() {
		return value;
	}
	
	/**
	 * Each constant's value from 0 to 6 has its own case, so the switch always assigns a message.
	 */
	public String getMessage() {
		String result = "";
		switch (value) {
		case 0:
			result = "Sem erros.";
			break;
		case 1:
			result = "Timeout na consulta as bases locais ou externas";
			break;
		case 2:
			result = "Campo da requisição inválido.";
			break;
		case 3:
			result = "Veículo não encontrado.";
			break;
		case 4:
			result = "Sequencial já registrado.";
			break;
		case 5:
			result = "Captcha inválido.";
			break;
		case 6:
			result = "Chamada para o serviço é inválida.";
			break;
		}
		return result;
	}
	
}
