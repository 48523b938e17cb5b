/*
 * Runs a warrant search against a SOAP service off the UI thread and hands the result to the
 * search fragment that created the task. doInBackground trims the six or eight search strings and
 * drops blanks and placeholder selections. It adds the remaining values as request properties and
 * attaches platform, IP and location as SOAP header elements. It then maps the response into a
 * RetornoMandado. onPostExecute delivers that object, or null after any failure, to the fragment
 * kept by the constructor that was used.
 */
package br.gov.zentador.cidadao.android.task;

import android.os.AsyncTask;
import android.util.Log;

import br.gov.zentador.cidadao.android.FragmentMandadoPesquisaAvancada;
import br.gov.zentador.cidadao.android.FragmentMandadoPesquisaBasica;
import br.gov.zentador.cidadao.android.MainActivity;
import br.gov.zentador.cidadao.android.dto.RetornoMandado;
import br.gov.zentador.cidadao.android.dto.cnj.CabecalhoMandadoPrisao;
import br.gov.zentador.cidadao.android.utils.InfoAplicacao;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class ConsultaMandadoTask extends AsyncTask<String, Void, RetornoMandado> {

	/**
	 * Each constructor sets only one of these two fields and leaves the other null, so
	 * onPostExecute reports only to the fragment passed in.
	 */
	private FragmentMandadoPesquisaAvancada ctxAvancada;
	private FragmentMandadoPesquisaBasica ctxBasica;
	private final String NAMESPACE = "http://mandado.service.zentador.serpro.gov.br/";
	private final String SOAP_ACTION = "";
	private final String METHOD_NAME = "getMandados";

	public ConsultaMandadoTask(FragmentMandadoPesquisaAvancada ctxAvancada) {
		this.ctxAvancada = ctxAvancada;
	}
	
	public ConsultaMandadoTask(FragmentMandadoPesquisaBasica ctxBasica) {
		this.ctxBasica = ctxBasica;
	}

	@Override
	protected RetornoMandado doInBackground(String... params) {
		RetornoMandado mandadosRetornados = null;

		try {
			// The first six values are always read. Fewer than six elements, or a null element,
			// throws here, and the catch below turns that into a null result.
			String nome = params[0].trim();
			String genitora = params[1].trim();
			String tipoDocumento = params[2].trim();
			String numeroDocumento = params[3].trim();
			String emissorDocumento = params[4].trim();
			String ufDocumento = params[5].trim();

			// Placeholder selections are cleared so the prompt text is not sent to the service as
			// a search filter.
			if (tipoDocumento.contains("Selecione um documento"))
				tipoDocumento = "";

			if (ufDocumento.contains("UF"))
				ufDocumento = "";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			// One PropertyInfo is reused for every field. Each addProperty gets a clone, so
			// properties already added keep their own name and value instead of all showing the
			// last one set.
			PropertyInfo mandadoProp = new PropertyInfo();

			if (nome.length() > 0) {
				mandadoProp.setName("nome");
				mandadoProp.setValue(nome);
				mandadoProp.setType(String.class);
				request.addProperty((PropertyInfo) mandadoProp.clone());
			}

			if (genitora.length() > 0) {
				mandadoProp.setName("genitora");
				mandadoProp.setValue(genitora);
				mandadoProp.setType(String.class);
				request.addProperty((PropertyInfo) mandadoProp.clone());
			}

			if (tipoDocumento.length() > 0) {
				mandadoProp.setName("documento");
				mandadoProp.setValue(tipoDocumento);
				mandadoProp.setType(String.class);
				request.addProperty((PropertyInfo) mandadoProp.clone());
			}

			if (numeroDocumento.length() > 0) {
				mandadoProp.setName("numero");
				mandadoProp.setValue(numeroDocumento);
				mandadoProp.setType(String.class);
				request.addProperty((PropertyInfo) mandadoProp.clone());
			}

			if (emissorDocumento.length() > 0) {
				mandadoProp.setName("expedidor");
				mandadoProp.setValue(emissorDocumento);
				mandadoProp.setType(String.class);
				request.addProperty((PropertyInfo) mandadoProp.clone());
			}

			if (ufDocumento.length() > 0) {
				mandadoProp.setName("uf");
				mandadoProp.setValue(ufDocumento);
				mandadoProp.setType(String.class);
				request.addProperty((PropertyInfo) mandadoProp.clone());
			}

			// The seventh and eighth values are read only when more than six are passed. Exactly
			// seven values would throw on params[7] and end in a null result.
			if (params.length > 6) {
				String orgao = params[6].trim();
				String mandadoProcesso = params[7].trim();

				if (orgao.contains("Órgão"))
					orgao = "";

				if (orgao.length() > 0) {
					mandadoProp.setName("orgao");
					mandadoProp.setValue(orgao);
					mandadoProp.setType(String.class);
					request.addProperty((PropertyInfo) mandadoProp.clone());
				}

				// Length decides which field is sent: a 20-character value goes as numeroProcesso,
				// a 28-character one as numeroMandado, and an empty value or one of 31 or more
				// characters is not sent at all.
				if (mandadoProcesso.length() > 0&& mandadoProcesso.length() <= 30) {
					if (mandadoProcesso.length() <= 25)
						mandadoProp.setName("numeroProcesso");
					else if (mandadoProcesso.length() <= 30)
						mandadoProp.setName("numeroMandado");

					mandadoProp.setValue(mandadoProcesso);
					mandadoProp.setType(String.class);
					request.addProperty((PropertyInfo) mandadoProp.clone());
				}

			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					"https://sinespcidadao.zentador.gov.br/mandado/MandadoServiceFonetica", 60000);
			
			// The header elements have no namespace. The coordinates are whatever the static
			// MainActivity fields hold at call time.
			Element plataformaSO = new Element().createElement(null, "plataforma");
			plataformaSO.addChild(Node.TEXT, "Android");
			
			Element latitude = new Element().createElement(null, "latitude");
			latitude.addChild(Node.TEXT, String.valueOf(MainActivity.latitude));
			
			Element longitude = new Element().createElement(null, "longitude");
			longitude.addChild(Node.TEXT, String.valueOf(MainActivity.longitude));
			
			Element ip = new Element().createElement(null, "ip");
			ip.addChild(Node.TEXT, InfoAplicacao.getIpAddress());
			
			// Adicionando header no envelope da requisição
			envelope.headerOut = new Element[] { plataformaSO, ip,
					latitude, longitude };
			
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);

			androidHttpTransport.call(SOAP_ACTION, envelope);
			// A reply that is not a SoapObject, or whose codigoRetorno is missing or not a number,
			// throws and yields null.
			SoapObject retorno = (SoapObject) envelope.getResponse();
			mandadosRetornados = new RetornoMandado();
			mandadosRetornados.setCodigoRetorno(Integer.parseInt(retorno
					.getPropertyAsString("codigoRetorno")));

			if (mandadosRetornados.getCodigoRetorno() == 0) {

				// Result rows are the leading properties. For example, a response with five
				// properties yields two rows, at indexes 0 and 1.
				int linhas = retorno.getPropertyCount() - 3; // ignora as 3
																// últimas propriedades
																// do retorno

				for (int i = 0; i < linhas; i++) {
					SoapObject soap = (SoapObject) retorno.getProperty(i);
					CabecalhoMandadoPrisao cabecalho = new CabecalhoMandadoPrisao();

					// Absent fields become empty strings, so these four header values are never
					// null.
					if (soap.getProperty("numeroMandado") != null)
						cabecalho.setNumeroMandado(soap
								.getPropertyAsString("numeroMandado"));
					else
						cabecalho.setNumeroMandado("");

					if (soap.getProperty("pessoa") != null)
						cabecalho.setPessoa(soap.getPropertyAsString("pessoa"));
					else
						cabecalho.setPessoa("");

					if (soap.getProperty("dataNascimento") != null)
						cabecalho.setDataNascimento(soap
								.getPropertyAsString("dataNascimento"));
					else
						cabecalho.setDataNascimento("");

					if (soap.getProperty("siglaOrgao") != null)
						cabecalho.setSiglaOrgao(soap
								.getPropertyAsString("siglaOrgao"));
					else
						cabecalho.setSiglaOrgao("");

					mandadosRetornados.setCabecalhoMandadoPrisao(cabecalho);
				}
				// seta idLog
				mandadosRetornados.setIdLog(Long.parseLong(retorno
						.getPropertyAsString("idLog")));
			} else {
				// Guarda mensagem de erro
				mandadosRetornados.setMsgRetorno(retorno
						.getPropertyAsString("msgRetorno"));
			}
		} catch (Exception e) {
			// Every failure, whether network, parsing or casting, collapses to null. The fragment
			// therefore receives null rather than an error code or message.
			Log.e(this.getClass().getCanonicalName(), e.getMessage(), e);
			mandadosRetornados = null;
		}

		return mandadosRetornados;
	}

	@Override
	protected void onPostExecute(RetornoMandado mandadosRetorno) {
		// AsyncTask calls this on the UI thread, so the fragment can update its views directly.
		if (ctxBasica != null) {
			ctxBasica.updateMandadoPesquisa(mandadosRetorno);
		}
		if (ctxAvancada != null)
			ctxAvancada.updateMandadoPesquisa(mandadosRetorno);

		super.onPostExecute(mandadosRetorno);
	}

}
