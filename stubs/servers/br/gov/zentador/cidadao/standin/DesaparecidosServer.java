/*
 * Part of the server stand-ins (see StandInServers): the missing persons service. The search
 * filters, orders and pages its own table of people; the detail answers one record; the photo
 * service answers a plain generated picture for each file a record lists.
 */
package br.gov.zentador.cidadao.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All answers come from fourteen people built when the server starts, with birth and disappearance
 * dates counted back from that day, so ages and date filters stay the same only within one run.
 * The list is sorted by name, and that order is the one paging walks.
 */
class DesaparecidosServer {

    private static final String[] NOMES = {"ANA", "BRUNO", "CARLA", "DIEGO", "ELISA", "FABIO", "GISELE", "HUGO",
            "IRENE", "JULIO", "KARINA", "LEANDRO", "MARTA", "NELSON"};
    private static final String[][] LUGARES = {{"VITÓRIA", "ES"}, {"SERRA", "ES"}, {"JOINVILLE", "SC"},
            {"BLUMENAU", "SC"}, {"ARACAJU", "SE"}, {"LAGARTO", "SE"}};

    private final List<JsonObject> pessoas = new ArrayList<JsonObject>();
    private final AtomicLong idLog = new AtomicLong(5000);

    DesaparecidosServer() {
        LocalDate hoje = LocalDate.now();
        for (int i = 0; i < NOMES.length; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", 100 + i);
            p.addProperty("nome", NOMES[i] + (i < 12 ? " DA SILVA" : " PEREIRA"));
            p.addProperty("nomeMae", "ROSA " + NOMES[(i + 5) % NOMES.length]);
            p.addProperty("nomePai", i % 4 == 3 ? null : "JOSE " + NOMES[(i + 9) % NOMES.length]);
            p.addProperty("dataNascimento", hoje.minusYears(8 + 3 * i).minusDays(30).toString());
            p.addProperty("dataDesaparecimento", hoje.minusMonths(2 + i).toString());
            p.addProperty("municipio", LUGARES[i % LUGARES.length][0]);
            p.addProperty("ufMunicipio", LUGARES[i % LUGARES.length][1]);
            p.addProperty("telefoneContato", i % 2 == 0 ? "27999" + (100000 + i) : "4833" + (100000 + i));
            JsonArray imagens = new JsonArray();
            for (int f = 1; f <= 1 + i % 3; f++) {
                JsonObject imagem = new JsonObject();
                imagem.addProperty("nomeArquivo", "foto_" + (100 + i) + "_" + f + ".png");
                imagens.add(imagem);
            }
            p.add("imagens", imagens);
            pessoas.add(p);
        }
        pessoas.sort(Comparator.comparing((JsonObject p) -> p.get("nome").getAsString()));
    }

    final HttpHandler pesquisa = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String corpo = StandInServers.corpo(exchange);
            StandInServers.ultimo.put("desaparecidos", corpo);
            JsonObject filtro = JsonParser.parseString(corpo).getAsJsonObject();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            int primeiro = Integer.parseInt(query.get("firstResult"));
            int maximo = Integer.parseInt(query.get("maxResults"));
            JsonArray encontrados = new JsonArray();
            int n = 0;
            for (JsonObject p : pessoas) {
                // n counts matches only, so firstResult skips matches rather than people:
                // firstResult 2 and maxResults 3 answer the third to fifth match. Later matches
                // are still counted but not added.
                if (atende(p, filtro) && n++ >= primeiro && encontrados.size() < maximo) {
                    encontrados.add(p);
                }
            }
            JsonObject resposta = new JsonObject();
            resposta.add("desaparecidos", encontrados);
            // idLog is a counter from 5001 that ignores the request, while detalhe echoes back
            // whatever idLog it is sent.
            resposta.addProperty("idLog", idLog.incrementAndGet());
            StandInServers.responder(exchange, 200, "application/json", resposta.toString());
        }
    };

    final HttpHandler detalhe = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JsonObject pedido = JsonParser.parseString(StandInServers.corpo(exchange)).getAsJsonObject();
            int id = pedido.getAsJsonObject("desaparecido").get("id").getAsInt();
            for (JsonObject p : pessoas) {
                if (p.get("id").getAsInt() == id) {
                    JsonObject resposta = new JsonObject();
                    resposta.add("desaparecido", p);
                    resposta.add("idLog", pedido.get("idLog"));
                    StandInServers.responder(exchange, 200, "application/json", resposta.toString());
                    return;
                }
            }
            StandInServers.responder(exchange, 404, "application/json", "{\"erro\":\"Desaparecido não encontrado\"}");
        }
    };

    final HttpHandler fotos = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String arquivo = exchange.getRequestURI().getPath().substring("/wsdesaparecidos/".length());
            for (JsonObject p : pessoas) {
                for (int f = 0; f < p.getAsJsonArray("imagens").size(); f++) {
                    if (arquivo.equals(p.getAsJsonArray("imagens").get(f).getAsJsonObject().get("nomeArquivo").getAsString())) {
                        BufferedImage imagem = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = imagem.createGraphics();
                        // Only the shade changes between a person's pictures: the first file is
                        // 0x1F4E8C and the second 0x3F6EAC.
                        g.setColor(new Color(0x1F4E8C + 0x202020 * f));
                        g.fillRect(0, 0, 120, 160);
                        g.setColor(Color.WHITE);
                        g.drawString(p.get("nome").getAsString(), 6, 80);
                        g.drawString("foto " + (f + 1), 6, 100);
                        g.dispose();
                        StandInServers.responderPng(exchange, imagem);
                        return;
                    }
                }
            }
            StandInServers.responder(exchange, 404, "text/plain", "");
        }
    };

    private static boolean atende(JsonObject p, JsonObject f) {
        LocalDate nascimento = LocalDate.parse(p.get("dataNascimento").getAsString());
        String desaparecimento = p.get("dataDesaparecimento").getAsString();
        int idade = Period.between(nascimento, LocalDate.now()).getYears();
        return StandInServers.contem(texto(p, "nome"), texto(f, "nome")) && StandInServers.contem(texto(p, "nomeMae"), texto(f, "nomeMae"))
                && (texto(f, "dataNascimento") == null || texto(f, "dataNascimento").equals(nascimento.toString()))
                && (texto(f, "dataDesaparecimentoInicial") == null || desaparecimento.compareTo(texto(f, "dataDesaparecimentoInicial")) >= 0)
                && (texto(f, "dataDesaparecimentoFinal") == null || desaparecimento.compareTo(texto(f, "dataDesaparecimentoFinal")) <= 0)
                && (texto(f, "idadeInicial") == null || idade >= f.get("idadeInicial").getAsInt())
                && (texto(f, "idadeFinal") == null || idade <= f.get("idadeFinal").getAsInt())
                && (texto(f, "uf") == null || texto(f, "uf").equals(texto(p, "ufMunicipio")))
                && (texto(f, "municipio") == null || StandInServers.normalizar(texto(f, "municipio")).equals(StandInServers.normalizar(texto(p, "municipio"))));
    }

    private static String texto(JsonObject o, String nome) {
        return o.has(nome) && !o.get(nome).isJsonNull() ? o.get(nome).getAsString() : null;
    }


    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> valores = new HashMap<String, String>();
        for (String par : query.split("&")) {
            String[] partes = par.split("=", 2);
            valores.put(partes[0], URLDecoder.decode(partes[1], "UTF-8"));
        }
        return valores;
    }
}
