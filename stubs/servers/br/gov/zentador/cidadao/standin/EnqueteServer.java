/*
 * Part of the server stand-ins (see StandInServers): the Conseg poll service. It keeps every
 * answer it receives (GET /stub/quizz lists them) and replies the stored answer with its id.
 */
package br.gov.zentador.cidadao.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class EnqueteServer implements HttpHandler {

    private final JsonArray respostas = new JsonArray();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject resposta = JsonParser.parseString(StandInServers.corpo(exchange)).getAsJsonObject();
        resposta.addProperty("id", respostas.size() + 1);
        respostas.add(resposta);
        StandInServers.ultimo.put("quizz", respostas.toString());
        StandInServers.responder(exchange, 200, "application/json", resposta.toString());
    }
}
