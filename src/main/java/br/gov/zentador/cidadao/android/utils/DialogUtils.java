/*
 * Alerts are built per call and closed only by OK, while one static field tracks the loading
 * dialog, so showLoading and hideLoading can be called from different screens.
 */
package br.gov.zentador.cidadao.android.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alertas de erro e informação (OK executa a Execucao, quando houver) e o único diálogo de
 * carregamento da aplicação.
 */
public class DialogUtils {

	private static ProgressDialog loading;

	public static void showAlertError(Context context, String mensagem, Execucao execucao) {
		showAlert(context, "Erro", mensagem, execucao);
	}

	public static void showAlertInfo(Context context, String mensagem, Execucao execucao) {
		showAlert(context, "Informação", mensagem, execucao);
	}

	/**
	 * setCancelable(false) leaves OK as the only way out, so the Execucao runs exactly when the
	 * user confirms; with a null Execucao, OK just closes the alert.
	 */
	private static void showAlert(Context context, String titulo, String mensagem, final Execucao execucao) {
		new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (execucao != null) {
							execucao.executarSim();
						}
					}
				})
				.show();
	}

	public static void showLoading(Context context, String mensagem) {
		hideLoading();
		// Indeterminate and not cancelable; any earlier dialog was dismissed just above, so at
		// most one loading dialog exists at a time.
		loading = ProgressDialog.show(context, null, mensagem, true, false);
	}

	public static void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}
