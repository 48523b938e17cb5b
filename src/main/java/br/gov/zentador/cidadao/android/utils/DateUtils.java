/*
 * Age in whole years, worked out with the device's default calendar and time zone.
 */
package br.gov.zentador.cidadao.android.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * Idade em anos completos na data de hoje.
	 */
	public static int getIdade(Date dataNascimento) {
		Calendar nascimento = Calendar.getInstance();
		nascimento.setTime(dataNascimento);
		Calendar hoje = Calendar.getInstance();
		int idade = hoje.get(Calendar.YEAR) - nascimento.get(Calendar.YEAR);
		// Subtracts one while this year's birthday is still ahead: for someone born on 15 March
		// 2000, on 10 March 2024 the year gap of 24 becomes 23.
		if (hoje.get(Calendar.MONTH) < nascimento.get(Calendar.MONTH)
				|| (hoje.get(Calendar.MONTH) == nascimento.get(Calendar.MONTH)
						&& hoje.get(Calendar.DAY_OF_MONTH) < nascimento.get(Calendar.DAY_OF_MONTH))) {
			idade--;
		}
		return idade;
	}
}
