/*
 * Posts a missing-persons search to a remote JSON API off the main thread and reports the outcome
 * through a PosConsultaDesaparecidos callback. doInBackground attaches log data (device IP, the
 * location held in MainActivity, platform) to the given search parameters. It sends them as the
 * request body, with paging and sort options as query parameters, and parses the reply.
 * onPostExecute then calls executarSucesso with the JSON or executarErro with the stored message.
 */
package br.gov.zentador.cidadao.android.task;

import android.os.AsyncTask;
import android.util.Log;

import br.gov.zentador.cidadao.android.MainActivity;
import br.gov.zentador.cidadao.android.dto.desaparecido.ParametrosConsulta;
import br.gov.zentador.cidadao.android.dto.desaparecido.ParametrosLog;
import br.gov.zentador.cidadao.android.exception.ExcecaoNegocio;
import br.gov.zentador.cidadao.android.listener.PosConsultaDesaparecidos;
import br.gov.zentador.cidadao.android.utils.HttpConnectionUtils;
import br.gov.zentador.cidadao.android.utils.InfoAplicacao;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ConsultaDesaparecidosTask extends AsyncTask<ParametrosConsulta, Void, JSONObject> {

	public static final String TAG = ConsultaDesaparecidosTask.class.getSimpleName();
	private PosConsultaDesaparecidos acaoPosConsulta;
	private String erro;
	
	/**
	 * These are the paging window, sent as firstResult and maxResults. For example, start 20 and
	 * max 10 asks for the third page of ten results.
	 */
	private int start;
	private int max;

	public ConsultaDesaparecidosTask(PosConsultaDesaparecidos acao, int start, int max) {
		super();
		this.acaoPosConsulta = acao;
		this.start = start;
		this.max = max;
	}
	
	@Override
	protected JSONObject doInBackground(ParametrosConsulta... parametrosConsulta) {
		Gson gson = new Gson();
		JSONObject json = null;
		try {
            ParametrosLog plog = new ParametrosLog();
            // Only the first parameter is used, and it is modified by attaching the log data
            // before it is serialized.
            ParametrosConsulta p = parametrosConsulta[0];
            plog.setIp(InfoAplicacao.getIpAddress());
            plog.setLatitude(BigDecimal.valueOf(MainActivity.latitude));
            plog.setLongitude(BigDecimal.valueOf(MainActivity.longitude));
            plog.setPlataforma("Android");
            p.setParametrosLog(plog);

            Map<String, Object> qryParams = new HashMap<String, Object>();
            qryParams.put("firstResult", start);
            qryParams.put("maxResults", max);
            qryParams.put("orderBy", "nome");
            qryParams.put("sortBy", "asc");

            String jsonStr = gson.toJson(p);
			String retorno = HttpConnectionUtils.requestJsonBody("https://desaparecidos.zentador.gov.br/desaparecidos/api/desaparecidos", HttpConnectionUtils.Method.POST, jsonStr, qryParams);
			json = new JSONObject(retorno);
		} catch (ExcecaoNegocio en) {
			Log.e(TAG, en.getMessage());
			erro = "Sistema em manutenção. Tente novamente mais tarde";
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			erro = "Sistema em manutenção. Tente novamente mais tarde";
		}
		return json;
	}
	
	@Override
	protected void onPostExecute(JSONObject retorno) {
		super.onPostExecute(retorno);
		// A parsed reply always takes precedence. If there is neither a reply nor an error text,
		// or no callback was given, nothing is called.
		if (acaoPosConsulta != null && retorno != null) {
			acaoPosConsulta.executarSucesso(retorno);
		} else if (acaoPosConsulta != null && !StringUtils.isBlank(erro)) {
			acaoPosConsulta.executarErro(erro);
		}
	}

}
