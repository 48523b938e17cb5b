/*
 * Warrant situations, each tied to the label text that fromValue turns back into the constant.
 */
package br.gov.zentador.cidadao.android.dto.cnj;

public enum TipoSituacaoMandado {

	AGUARDANDO_CUMPRIMENTO("Aguardando Cumprimento"), CUMPRIDO("Cumprido"), REVOGADO("Revogado"), EXPIRADO("Expirado");

	private final String value;

	TipoSituacaoMandado(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Compares whole labels exactly: "Aguardando Cumprimento" gives AGUARDANDO_CUMPRIMENTO, while
	 * extra spaces or null throw.
	 */
	public static TipoSituacaoMandado fromValue(String value) {
		for (TipoSituacaoMandado tipo : values()) {
			if (tipo.value.equals(value)) {
				return tipo;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
