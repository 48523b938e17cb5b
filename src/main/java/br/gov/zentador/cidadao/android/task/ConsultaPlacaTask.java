/*
 * Looks up a vehicle plate through a SOAP call in the background and passes a RetornoPlaca to the
 * consulting fragment. doInBackground sends the plate as the only body property. Device, app
 * version, IP, a token derived from the plate, location, the second parameter and a timestamp go
 * in header elements with single-letter names. The reply fills the return code and message, and
 * fills the vehicle fields only when the code equals CodigoRetorno.SemErros. Any exception becomes
 * a TimeOut code with a maintenance message, so onPostExecute never delivers null.
 */
package br.gov.zentador.cidadao.android.task;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import br.gov.zentador.cidadao.android.FragmentConsulta;
import br.gov.zentador.cidadao.android.MainActivity;
import br.gov.zentador.cidadao.android.MainApplication;
import br.gov.zentador.cidadao.android.dto.RetornoPlaca;
import br.gov.zentador.cidadao.android.enums.CodigoRetorno;
import br.gov.zentador.cidadao.android.utils.Constants;
import br.gov.zentador.cidadao.android.utils.InfoAplicacao;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class ConsultaPlacaTask extends AsyncTask<String, Void, RetornoPlaca> {

	private FragmentConsulta ctx;
	private final String NAMESPACE = "http://soap.ws.placa.service.zentador.serpro.gov.br/";
	private final String SOAP_ACTION = "";
	private final String METHOD_NAME = "getStatus";

	public ConsultaPlacaTask(FragmentConsulta ctx) {
		this.ctx = ctx;
	}

	@Override
	protected RetornoPlaca doInBackground(String... params) {
		// Created before the try so the catch can fill the same object and the method never
		// returns null.
		RetornoPlaca retorno = new RetornoPlaca();

		try {
			// params[0] is the plate, and params[1] is placed in header j. Both must be present,
			// or the resulting exception becomes the TimeOut result.
			String placa = params[0];

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo placaProp = new PropertyInfo();
			placaProp.setName("a");
			placaProp.setValue(placa);
			placaProp.setType(String.class);
			request.addProperty(placaProp);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			// Connects on port 443 with a 60000 ms timeout; host and path come from Constants.
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(Constants.ENDERECO_SERVIDOR,
					443, Constants.PATH_SERVIDOR, 60000);

			Element dispositivo = new Element().createElement(null, "b");
			dispositivo.addChild(Node.TEXT, Build.MANUFACTURER + " " + Build.MODEL);

			Element nomeSO = new Element().createElement(null, "c");
			nomeSO.addChild(Node.TEXT, "Android");

			Element versaoSO = new Element().createElement(null, "d");
			versaoSO.addChild(Node.TEXT, Build.VERSION.RELEASE);

			Element aplicativo = new Element().createElement(null, "e");
			
			// Reads the installed versionName through the application context. A lookup failure
			// here also ends in the TimeOut result.
			String app_ver = MainApplication
					.getAppContext()
					.getPackageManager()
					.getPackageInfo(
							MainApplication.getAppContext()
									.getPackageName(), 0).versionName;
			
			aplicativo.addChild(Node.TEXT, app_ver);

			Element ip = new Element().createElement(null, "f");
			ip.addChild(Node.TEXT, InfoAplicacao.getIpAddress());

			Element token = new Element().createElement(null, "g");
			// The token is computed from the same plate that is sent in the body, and lowercased
			// before sending.
			token.addChild(Node.TEXT, InfoAplicacao.getToken(placa).toLowerCase());

			Element latitude = new Element().createElement(null, "h");
			latitude.addChild(Node.TEXT, String.valueOf(MainActivity.latitude));

			Element longitude = new Element().createElement(null, "i");
			longitude.addChild(Node.TEXT, String.valueOf(MainActivity.longitude));

			Element captcha = new Element().createElement(null, "j");
			captcha.addChild(Node.TEXT, params[1]);
			
			Element imei = new Element().createElement(null, "k");
			imei.addChild(Node.TEXT, "");

			Element dataConsulta = new Element().createElement(null, "l");
			// Formatted in the device's default time zone, with no zone information in the text.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dataConsulta.addChild(Node.TEXT, formatter.format(new Date()));

			// Adicionando header no envelope da requisição
			envelope.headerOut = new Element[] { dispositivo, nomeSO, versaoSO,
					aplicativo, ip, token, latitude, longitude, captcha, imei,
					dataConsulta };

			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);

			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();

			retorno.setCodigoRetorno(Integer.parseInt(response
					.getPropertyAsString("codigoRetorno")));

			// Guarda mensagem caso tenha
			retorno.setMensagemRetorno(response
					.getProperty("mensagemRetorno") != null ? response
					.getPropertyAsString("mensagemRetorno") : null);

			if (retorno.getCodigoRetorno() == CodigoRetorno.SemErros.value()) {
				// codigoSituacao becomes null when absent. A present but non-numeric value throws
				// and turns the whole result into TimeOut.
				retorno.setCodigoSituacao(response.getProperty("codigoSituacao") != null ? Integer.valueOf(response
						.getPropertyAsString("codigoSituacao")) : null);
				retorno.setSituacao(response.getPropertyAsString("situacao"));
				retorno.setModelo(response.getPropertyAsString("modelo"));
				retorno.setMarca(response.getPropertyAsString("marca"));
				retorno.setCor(response.getPropertyAsString("cor"));
				retorno.setAno(response.getPropertyAsString("ano"));
				retorno.setAnoModelo(response.getPropertyAsString("anoModelo"));
				retorno.setPlaca(response.getPropertyAsString("placa"));
				retorno.setData(response.getPropertyAsString("data"));
				retorno.setUf(response.getPropertyAsString("uf"));
				retorno.setCidade(response.getPropertyAsString("municipio"));
				retorno.setChassi(response.getPropertyAsString("chassi"));
			}

			Log.i(ConsultaPlacaTask.class.getCanonicalName(), retorno.toString());
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
			// Overwrites any return code already parsed, so a failure while reading the vehicle
			// fields also reports TimeOut.
			retorno.setCodigoRetorno(CodigoRetorno.TimeOut.value());
			retorno.setMensagemRetorno("Sistema em manutenção. Tente novamente mais tarde.");
		} 

		return retorno;
	}

	@Override
	protected void onPostExecute(RetornoPlaca retorno) {
		// ctx is used without a null check, so the task must be built with a fragment.
		ctx.updateResultadoConsulta(retorno);

		super.onPostExecute(retorno);
	}

}
