/*
 * Prison types, each tied to the display label that fromValue maps back to the constant.
 */
package br.gov.zentador.cidadao.android.dto.cnj;

public enum TipoPrisaoMandado {

	PREVENTIVA("Preventiva"), TEMPORARIA("Temporária"), DEFINITIVA("Definitiva"), CIVIL("Civil");

	private final String value;

	TipoPrisaoMandado(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Exact match only: "Temporária" gives TEMPORARIA, while "temporaria" or null throws.
	 */
	public static TipoPrisaoMandado fromValue(String value) {
		for (TipoPrisaoMandado tipo : values()) {
			if (tipo.value.equals(value)) {
				return tipo;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
