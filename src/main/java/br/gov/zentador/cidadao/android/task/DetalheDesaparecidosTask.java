/*
 * Sends a missing-person detail request as a JSON body with HTTP PUT in the background and reports
 * the outcome through PosConsultaDesaparecidos. On success, doInBackground returns the parsed
 * reply. On failure it returns null after storing a user message in erro, and onPostExecute reads
 * the result and erro together to pick the success or error callback.
 */
package br.gov.zentador.cidadao.android.task;

import android.os.AsyncTask;
import android.util.Log;

import br.gov.zentador.cidadao.android.exception.ExcecaoNegocio;
import br.gov.zentador.cidadao.android.listener.PosConsultaDesaparecidos;
import br.gov.zentador.cidadao.android.utils.HttpConnectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Task para chamar o serviço e detalhar o relato de desaparecido.
 */
public class DetalheDesaparecidosTask extends AsyncTask<JSONObject, Void, JSONObject> {

    public static final String TAG = DetalheDesaparecidosTask.class.getSimpleName();

    private PosConsultaDesaparecidos acaoPosConsulta;

    /**
     * Set only on the failure paths, so it is non-blank exactly when doInBackground returned null.
     */
    private String erro;
    
    public DetalheDesaparecidosTask(PosConsultaDesaparecidos acaoPosConsulta) {
        this.acaoPosConsulta = acaoPosConsulta;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... detalhesLog) {

        try {

            // Empty map, so no query-string parameters are added to the request.
            Map<String, Object> qryParams = new HashMap<>();
            JSONObject detalhe = detalhesLog[0];
            String jsonStr = detalhe.toString();

            String retorno = HttpConnectionUtils.requestJsonBody("https://desaparecidos.zentador.gov.br/desaparecidos/api/desaparecidos/detalhe", HttpConnectionUtils.Method.PUT, jsonStr, qryParams);
            return new JSONObject(retorno);

        } catch(ExcecaoNegocio en) {
            // Business exceptions are logged without a stack trace but give the user the same
            // message as other failures.
            Log.e(TAG, en.getMessage());
            erro = "Sistema em manutenção. Tente novamente mais tarde.";
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            erro = "Sistema em manutenção. Tente novamente mais tarde.";
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject retorno) {
        super.onPostExecute(retorno);
        // A null listener silences both callbacks.
        if(acaoPosConsulta != null && retorno != null)
            acaoPosConsulta.executarSucesso(retorno);
        else if(acaoPosConsulta != null && !StringUtils.isBlank(erro))
            acaoPosConsulta.executarErro(erro);
    }

}
