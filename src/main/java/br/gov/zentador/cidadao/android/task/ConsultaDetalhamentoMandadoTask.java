/*
 * Fetches the details of one numeroMandado from a SOAP service on a background thread and hands a
 * RetornoMandadoDetalhado to whichever of two fragments started the task. The request carries the
 * number and an idLog header taken from the local historico table. The result fragment supplies
 * that id through its own getLogId; otherwise this class's getLogId is used. A codigoRetorno of 0
 * means the reply holds a mandadoPrisao, which is copied field by field into DTOs with defaults
 * for absent fields. Any other code keeps only msgRetorno, and any exception yields null, which is
 * still delivered to the fragment.
 */
package br.gov.zentador.cidadao.android.task;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import br.gov.zentador.cidadao.android.FragmentHistoricoMandado;
import br.gov.zentador.cidadao.android.FragmentMandadoPesquisaResultado;
import br.gov.zentador.cidadao.android.MainApplication;
import br.gov.zentador.cidadao.android.dto.RetornoMandadoDetalhado;
import br.gov.zentador.cidadao.android.dto.cnj.MandadoPrisao;
import br.gov.zentador.cidadao.android.dto.cnj.OrgaoJulgadorMandado;
import br.gov.zentador.cidadao.android.dto.cnj.Pessoa;
import br.gov.zentador.cidadao.android.dto.cnj.TipoPrisaoMandado;
import br.gov.zentador.cidadao.android.dto.cnj.TipoSituacaoMandado;
import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class ConsultaDetalhamentoMandadoTask extends AsyncTask<String, Void, RetornoMandadoDetalhado> {
	
	private final String NAMESPACE = "http://mandado.service.zentador.serpro.gov.br/";
    private final String SOAP_ACTION = "";
    private final String METHOD_NAME = "getDetalhamentoMandado";

    /**
     * Only one of these two fields is set, by whichever constructor was used. ctx also decides
     * where the log id comes from.
     */
    private FragmentHistoricoMandado ctxHistorico;
    private FragmentMandadoPesquisaResultado ctx;
    
    public ConsultaDetalhamentoMandadoTask(FragmentHistoricoMandado ctx) {
    	super();
    	this.ctxHistorico = ctx;
    }

    public ConsultaDetalhamentoMandadoTask(FragmentMandadoPesquisaResultado ctx) {
    	super();
    	this.ctx = ctx;
    }

    @Override
	protected RetornoMandadoDetalhado doInBackground(String ... params) {
		RetornoMandadoDetalhado mandadoDetalhado = null;
		try {
			// params[0] must be present, or the task fails and returns null. The trimmed value is
			// both sent to the service and used for the history lookup.
			String numeroMandado = params[0].trim();

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			
	        // mandadoProp is reused later as a scratch holder when the pessoa properties are read
	        // by index.
	        PropertyInfo mandadoProp = new PropertyInfo();
	        mandadoProp.setName("numeroMandado");		
	        mandadoProp.setValue(numeroMandado);
	        mandadoProp.setType(String.class);	
	        request.addProperty(mandadoProp); 
			
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.setOutputSoapObject(request);
	        
	        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://sinespcidadao.zentador.gov.br/mandado/MandadoServiceFonetica", 60000);
	        
	    	// The header element has no namespace, and its text is the stored idlog. For example,
	    	// an idlog of 42 is sent as <idLog>42</idLog>.
	    	Element log = new Element().createElement(null, "idLog");
			if (ctx != null) {
				log.addChild(Node.TEXT, ctx.getLogId(numeroMandado).toString());
			} else {
				log.addChild(Node.TEXT, getLogId(numeroMandado).toString());
			}
			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = log;
			envelope.implicitTypes = true;

			envelope.setAddAdornments(false);

			androidHttpTransport.call(SOAP_ACTION, envelope);
			// The cast requires the response to be a complex object; any other reply throws and
			// ends in the null result.
			SoapObject retorno = (SoapObject) envelope.getResponse();
			
			mandadoDetalhado = new RetornoMandadoDetalhado();
			mandadoDetalhado.setCodigoRetorno(Integer.parseInt(retorno.getPropertyAsString("codigoRetorno")));

			if (mandadoDetalhado.getCodigoRetorno() == 0) {

				SoapObject mandadoSoap = (SoapObject) retorno.getProperty("mandadoPrisao");
				MandadoPrisao mandado = new MandadoPrisao();

				// Each optional field follows the same pattern: read it when present, otherwise
				// store a default. Text fields default to empty, numbers to 0, and tipoPrisao and
				// recaptura to null.
				if (mandadoSoap.getProperty("tipoSituacao") != null) 				
					mandado.setTipoSituacao(TipoSituacaoMandado.fromValue(mandadoSoap.getPropertyAsString("tipoSituacao")));
				else
					mandado.setTipoSituacao(TipoSituacaoMandado.fromValue(""));

				if (mandadoSoap.getProperty("numeroMandado") != null)
					mandado.setNumeroMandado(mandadoSoap.getPropertyAsString("numeroMandado"));
				else
					mandado.setNumeroMandado("");

				if (mandadoSoap.getProperty("dataValidade") != null) 
					mandado.setDataValidade(mandadoSoap.getPropertyAsString("dataValidade"));				
				else
					mandado.setDataValidade("");

				OrgaoJulgadorMandado orgao = new OrgaoJulgadorMandado();

				// orgaoJulgador is a nested object; a missing object and a missing nome both
				// produce an empty nome.
				if (mandadoSoap.getProperty("orgaoJulgador") != null) {
					SoapObject orgaoSoap = (SoapObject) mandadoSoap.getProperty("orgaoJulgador");
					
					if (orgaoSoap.getProperty("nome") != null)
						orgao.setNome(orgaoSoap.getPropertyAsString("nome"));
					else
						orgao.setNome("");
					
				} else
					orgao.setNome("");

				mandado.setOrgaoJulgador(orgao);

				if (mandadoSoap.getProperty("assuntoDelitoAlvara") != null) 				
					mandado.setAssuntoDelitoAlvara(mandadoSoap.getPropertyAsString("assuntoDelitoAlvara"));
				else
					mandado.setAssuntoDelitoAlvara("");

				Pessoa pessoa = new Pessoa();

				if (mandadoSoap.getProperty("pessoa") != null) {
					
					SoapObject pessoaSoap = (SoapObject) mandadoSoap.getProperty("pessoa");
					
					// The pessoa children are walked by index so that repeated elements are all
					// seen. Each name is tested with contains in the order below, and a name
					// matching none of the tests is skipped. A repeated element calls its setter
					// again for every occurrence.
					int linhas = pessoaSoap.getPropertyCount();

					for (int i = 0; i < linhas; i++) {
						pessoaSoap.getPropertyInfo(i,mandadoProp);
						if (mandadoProp.getName().contains("alcunhas")) {
							
							// The cast requires each of these children to be a simple text value;
							// a nested element would throw and end in the null result.
							pessoa.setAlcunha((SoapPrimitive) pessoaSoap.getProperty(i));						
							
						} else if (mandadoProp.getName().contains("genitores")) { 
						
							pessoa.setGenitor((SoapPrimitive) pessoaSoap.getProperty(i));
							
						} else if (mandadoProp.getName().contains("genitoras")) {
							pessoa.setGenitora((SoapPrimitive) pessoaSoap.getProperty(i));
							
						} else if (mandadoProp.getName().contains("nomes")) {
							pessoa.setNome((SoapPrimitive) pessoaSoap.getProperty(i));

						} else if (mandadoProp.getName().contains("nacionalidades")) {
							pessoa.setNacionalidade((SoapPrimitive) pessoaSoap.getProperty(i));

						} else if (mandadoProp.getName().contains("datasNascimento")) {
							pessoa.setDataNascimento((SoapPrimitive) pessoaSoap.getProperty(i));
							
						} 
						
					}
					
				} else {
					pessoa.setAlcunha(null);
					pessoa.setGenitor(null);
					pessoa.setGenitora(null);
					pessoa.setNacionalidade(null);
					pessoa.setDataNascimento(null);
				}
				
				mandado.setPessoa(pessoa);

				// Day, month and year of the delito are separate integers, and 0 marks a missing
				// part. For example, a reply with only anoDelito leaves diaDelito and mesDelito at
				// 0.
				if (mandadoSoap.getProperty("diaDelito") != null) 				
					mandado.setDiaDelito(Integer.parseInt(mandadoSoap.getPropertyAsString("diaDelito")));
				else 
					mandado.setDiaDelito(0);

				if (mandadoSoap.getProperty("mesDelito") != null) 				
					mandado.setMesDelito(Integer.parseInt(mandadoSoap.getPropertyAsString("mesDelito")));
				else 
					mandado.setMesDelito(0);

				if (mandadoSoap.getProperty("anoDelito") != null) 				
					mandado.setAnoDelito(Integer.parseInt(mandadoSoap.getPropertyAsString("anoDelito")));
				else 
					mandado.setAnoDelito(0);

				if (mandadoSoap.getProperty("tipoPrisao") != null) 				
					mandado.setTipoPrisao(TipoPrisaoMandado.fromValue(mandadoSoap.getPropertyAsString("tipoPrisao")));
				else 
					mandado.setTipoPrisao(null);

				if (mandadoSoap.getProperty("prazo") != null) 				
					mandado.setPrazo(Integer.parseInt(mandadoSoap.getPropertyAsString("prazo")));
				else 
					mandado.setPrazo(0);

				// Boolean.valueOf gives true only for the text "true", ignoring case. Any other
				// value that is present becomes false, and an absent one stays null.
				if (mandadoSoap.getProperty("recaptura") != null) 				
					mandado.setRecaptura(Boolean.valueOf(mandadoSoap.getPropertyAsString("recaptura")));
				else 
					mandado.setRecaptura(null);

				mandadoDetalhado.setMandado(mandado);
				// The same lookup that filled the request header is repeated, so the result
				// carries the idLog that was sent.
				if (ctx != null) {
					mandadoDetalhado.setIdLog(ctx.getLogId(numeroMandado));
				} else {
					mandadoDetalhado.setIdLog(getLogId(numeroMandado));
				}
			} else {
				mandadoDetalhado.setMsgRetorno(retorno.getPropertyAsString("msgRetorno"));
			}
			
		} catch (Exception e) {
			// Network errors, SOAP faults, failed casts, number parsing and the log-id lookup all
			// end here and turn into a null result.
			Log.e("Mandado", "Erro ao pesquisar", e);
			mandadoDetalhado = null;
		}
		
		return mandadoDetalhado;
	}
	
    @Override
    protected void onPostExecute(RetornoMandadoDetalhado mandadoDetalhado) {
    	// This runs on the main thread. The fragment receives null on any failure and has to
    	// handle it.
    	if (ctx != null) {
	    	ctx.updateMandadoDetalhado(mandadoDetalhado);
    	}
    	if (ctxHistorico != null) {
	    	ctxHistorico.updateMandadoDetalhado(mandadoDetalhado);
    	}
    	super.onPostExecute(mandadoDetalhado);
    }
    
    /**
     * Searches for numeroMandado only among the ten most recently updated historico rows. If the
     * number appears more than once, moveToFirst takes the first matching row from the inner ORDER
     * BY. Index 5 is the idlog column. If no row matches, resultado is null and Long.parseLong
     * throws NumberFormatException, which doInBackground turns into a null result.
     */
    public Long getLogId(String numeroMandado) {
		DatabaseHelper database = DatabaseHelper.getInstance(MainApplication.getAppContext());
		String sql = " SELECT H.* FROM (SELECT * FROM HISTORICO ORDER BY atualizacao DESC LIMIT 10) AS H WHERE H.mandado = ?";
		Cursor pesquisa = database.query(sql, new String[] {numeroMandado});
		String resultado = pesquisa.moveToFirst() ? pesquisa.getString(5) : null;
		pesquisa.close();
		return Long.parseLong(resultado);
	}
    
}
