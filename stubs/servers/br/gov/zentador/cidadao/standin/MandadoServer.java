/*
 * Part of the server stand-ins (see StandInServers): the warrant service. getMandados searches
 * its own table of warrants by the criteria sent; getDetalhamentoMandado answers one warrant.
 */
package br.gov.zentador.cidadao.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sixty warrants (twenty names by three surnames) are built at construction, each field cycling on
 * the index, so the data are the same on every run. One handler serves both methods: any method
 * other than getMandados is answered as a detail request by numeroMandado. A body that cannot be
 * read answers 500 with the exception text as plain text.
 */
class MandadoServer implements HttpHandler {

    private static final String NAMESPACE = "http://mandado.service.zentador.serpro.gov.br/";
    private static final String[] NOMES = {"JOSÉ", "JOÃO", "MARIA", "ANA", "ANTÔNIO", "FRANCISCO", "CARLOS", "PAULO",
            "PEDRO", "LUCAS", "LUIZ", "MARCOS", "GABRIEL", "RAFAEL", "DANIEL", "MARCELO", "BRUNO", "EDUARDO", "FELIPE", "TIAGO"};
    private static final String[] SOBRENOMES = {"DA SILVA", "SOUZA SILVA", "DOS SANTOS"};
    private static final String[] ORGAOS = {"TJES", "TJSC", "TJSE"};
    private static final String[] SITUACOES = {"Aguardando Cumprimento", "Cumprido", "Revogado", "Expirado"};
    private static final String[] PRISOES = {"Preventiva", "Temporária", "Definitiva", "Civil"};
    private static final String[] DOCUMENTOS = {"RG", "CPF", "CNH"};

    /** One warrant: its fields by the names the service uses. */
    private static class Mandado {
        String numeroMandado, numeroProcesso, pessoa, genitora, genitor, alcunha, dataNascimento, siglaOrgao;
        String documento, numero, expedidor, uf, situacao, prisao, validade, assunto;
        int dia, mes, ano, prazo;
        boolean recaptura;
    }

    private final List<Mandado> mandados = new ArrayList<Mandado>();
    private final AtomicLong idLog = new AtomicLong(1000);

    MandadoServer() {
        for (int i = 0; i < NOMES.length * SOBRENOMES.length; i++) {
            Mandado m = new Mandado();
            int orgao = i % ORGAOS.length;
            m.numeroProcesso = String.format("%07d-%02d.%d.8.%02d.0024", 1000 + i, i % 97, 2010 + i % 10, 8 + orgao);
            m.numeroMandado = m.numeroProcesso + String.format(".%04d", i);
            m.pessoa = NOMES[i % NOMES.length] + " " + SOBRENOMES[i / NOMES.length];
            m.genitora = "MARIA " + SOBRENOMES[(i + 1) % SOBRENOMES.length] + " " + NOMES[(i + 3) % NOMES.length];
            m.genitor = NOMES[(i + 7) % NOMES.length] + " " + SOBRENOMES[i / NOMES.length];
            m.alcunha = i % 2 == 0 ? "" : "GALEGO " + i;
            m.dataNascimento = String.format("%02d/%02d/%d", 1 + i % 28, 1 + i % 12, 1960 + i % 40);
            m.siglaOrgao = ORGAOS[orgao];
            m.documento = DOCUMENTOS[i % DOCUMENTOS.length];
            m.numero = String.valueOf(100000 + i * 7);
            m.expedidor = "SSP";
            m.uf = ORGAOS[orgao].substring(2);
            m.situacao = SITUACOES[i % SITUACOES.length];
            m.prisao = PRISOES[i % PRISOES.length];
            m.validade = String.format("%02d/%02d/%d", 1 + i % 28, 1 + i % 12, 2030 + i % 5);
            m.assunto = i % 3 == 0 ? "Roubo" : i % 3 == 1 ? "Furto" : "Tráfico de drogas";
            m.dia = 1 + i % 28;
            m.mes = 1 + i % 12;
            m.ano = 2005 + i % 15;
            m.prazo = i % 4 == 0 ? 0 : 30 * (i % 4);
            m.recaptura = i % 5 == 0;
            mandados.add(m);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> campos = Soap.campos(exchange.getRequestBody().readAllBytes());
            StandInServers.ultimo.put("mandado", campos.toString());
            String metodo = campos.get("metodo");
            String conteudo = "getMandados".equals(metodo) ? pesquisar(campos) : detalhar(campos.get("numeroMandado"));
            StandInServers.responder(exchange, 200, "text/xml", Soap.resposta(NAMESPACE, metodo, "<return>" + conteudo + "</return>"));
        } catch (Exception e) {
            StandInServers.responder(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private String pesquisar(Map<String, String> c) {
        StringBuilder linhas = new StringBuilder();
        int encontrados = 0;
        for (Mandado m : mandados) {
            // At most 30 warrants are listed, and matches past that are neither listed nor
            // counted, so msgRetorno never reports more than 30. A criterion absent from the
            // request matches every warrant.
            if (encontrados < 30 && StandInServers.contem(m.pessoa, c.get("nome")) && StandInServers.contem(m.genitora, c.get("genitora"))
                    && igual(m.documento, c.get("documento")) && igual(m.numero, c.get("numero"))
                    && igual(m.expedidor, c.get("expedidor")) && igual(m.uf, c.get("uf"))
                    && igual(m.siglaOrgao, c.get("orgao")) && igual(m.numeroProcesso, c.get("numeroProcesso"))
                    && igual(m.numeroMandado, c.get("numeroMandado"))) {
                encontrados++;
                linhas.append("<mandados>").append(Soap.elemento("numeroMandado", m.numeroMandado))
                        .append(Soap.elemento("pessoa", m.pessoa)).append(Soap.elemento("dataNascimento", m.dataNascimento))
                        .append(Soap.elemento("siglaOrgao", m.siglaOrgao)).append("</mandados>");
            }
        }
        return linhas + Soap.elemento("codigoRetorno", 0) + Soap.elemento("idLog", idLog.incrementAndGet())
                + Soap.elemento("msgRetorno", encontrados + " mandado(s)");
    }

    private String detalhar(String numeroMandado) {
        for (Mandado m : mandados) {
            if (m.numeroMandado.equals(numeroMandado)) {
                return Soap.elemento("codigoRetorno", 0) + "<mandadoPrisao>"
                        + Soap.elemento("tipoSituacao", m.situacao) + Soap.elemento("numeroMandado", m.numeroMandado)
                        + Soap.elemento("dataValidade", m.validade)
                        + "<orgaoJulgador>" + Soap.elemento("nome", "Tribunal de Justiça - " + m.siglaOrgao) + "</orgaoJulgador>"
                        + Soap.elemento("assuntoDelitoAlvara", m.assunto)
                        + "<pessoa>" + Soap.elemento("nomes", m.pessoa) + "<alcunhas>" + m.alcunha + "</alcunhas>"
                        + Soap.elemento("genitores", m.genitor) + Soap.elemento("genitoras", m.genitora)
                        + Soap.elemento("nacionalidades", "BRASILEIRA") + Soap.elemento("datasNascimento", m.dataNascimento)
                        + "</pessoa>"
                        + Soap.elemento("diaDelito", m.dia) + Soap.elemento("mesDelito", m.mes) + Soap.elemento("anoDelito", m.ano)
                        + Soap.elemento("tipoPrisao", m.prisao) + Soap.elemento("prazo", m.prazo)
                        + Soap.elemento("recaptura", m.recaptura) + "</mandadoPrisao>";
            }
        }
        return Soap.elemento("codigoRetorno", 1) + Soap.elemento("msgRetorno", "Mandado não encontrado.");
    }

    private static boolean igual(String valor, String criterio) {
        return criterio == null || StandInServers.normalizar(valor).equals(StandInServers.normalizar(criterio));
    }
}
