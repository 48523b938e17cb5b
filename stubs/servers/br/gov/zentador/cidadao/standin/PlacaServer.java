/*
 * Part of the server stand-ins (see StandInServers): the plate service. captchaMobile.png issues
 * a new random captcha as a PNG; consultar-placa checks captcha, token and plate against its own
 * small table of vehicles and answers the SOAP reply the app reads.
 */
package br.gov.zentador.cidadao.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The captcha is shared: each image issued replaces the single value stored under "captcha" in
 * ultimo, so only the latest image issued to any client is accepted. A plate query checks the
 * captcha before the token and the plate.
 */
class PlacaServer {

    private static final String NAMESPACE = "http://soap.ws.placa.service.zentador.serpro.gov.br/";
    private static final String LETRAS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** placa -> codigoSituacao, situacao, modelo, marca, cor, ano, anoModelo, uf, municipio, chassi */
    private static final Map<String, String[]> VEICULOS = new HashMap<String, String[]>();

    static {
        VEICULOS.put("ABC1234", new String[] {"0", "Sem restrição", "GOL 1.0", "VW", "PRATA", "2012", "2013", "ES", "VITORIA", "9BWAA05U1CP000001"});
        VEICULOS.put("MPX2020", new String[] {"0", "Sem restrição", "ONIX LT", "CHEVROLET", "BRANCA", "2019", "2020", "SC", "JOINVILLE", "9BGKS48U0LG000002"});
        VEICULOS.put("XYZ9876", new String[] {"1", "Roubo/Furto", "UNO MILLE", "FIAT", "VERMELHA", "2008", "2008", "SE", "ARACAJU", "9BD15822A86000003"});
        VEICULOS.put("QRS5555", new String[] {"3", "Alerta de Roubo/Furto", "HB20 1.6", "HYUNDAI", "PRETA", "2016", "2017", "ES", "SERRA", "9BHBG51DAHP000004"});
    }

    private final SecureRandom random = new SecureRandom();

    final HttpHandler captcha = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            StringBuilder texto = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                texto.append(LETRAS.charAt(random.nextInt(LETRAS.length())));
            }
            StandInServers.ultimo.put("captcha", texto.toString());

            BufferedImage imagem = new BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = imagem.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 150, 50);
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
            g.drawString(texto.toString(), 15, 37);
            g.dispose();
            StandInServers.responderPng(exchange, imagem);
        }
    };

    final HttpHandler consulta = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Map<String, String> campos = Soap.campos(exchange.getRequestBody().readAllBytes());
                StandInServers.ultimo.put("consultar-placa", campos.toString());
                StandInServers.responder(exchange, 200, "text/xml",
                        Soap.resposta(NAMESPACE, "getStatus", "<return>" + consultar(campos) + "</return>"));
            } catch (Exception e) {
                StandInServers.responder(exchange, 500, "text/plain", String.valueOf(e));
            }
        }
    };

    private String consultar(Map<String, String> campos) throws Exception {
        String placa = String.valueOf(campos.get("a")).toUpperCase();
        int codigo;
        // Only fields a (plate), g (token) and j (captcha) decide the code; other fields are only
        // recorded. The token is hashed from the plate as sent, before upper-casing, while the
        // lookup uses the upper-cased plate.
        if (!String.valueOf(campos.get("j")).equalsIgnoreCase(StandInServers.ultimo.get("captcha"))) {
            codigo = 5;
        } else if (!token(String.valueOf(campos.get("a"))).equals(campos.get("g"))) {
            codigo = 2;
        } else if (!VEICULOS.containsKey(placa)) {
            codigo = 3;
        } else {
            codigo = 0;
        }
        String[] mensagens = {"Sem erros.", "Timeout na consulta as bases locais ou externas", "Campo da requisição inválido.",
                "Veículo não encontrado.", "Sequencial já registrado.", "Captcha inválido."};
        StringBuilder resposta = new StringBuilder(Soap.elemento("codigoRetorno", codigo))
                .append(Soap.elemento("mensagemRetorno", mensagens[codigo]));
        if (codigo == 0) {
            String[] v = VEICULOS.get(placa);
            String[] nomes = {"codigoSituacao", "situacao", "modelo", "marca", "cor", "ano", "anoModelo", "uf", "municipio", "chassi"};
            for (int i = 0; i < nomes.length; i++) {
                resposta.append(Soap.elemento(nomes[i], v[i]));
            }
            resposta.append(Soap.elemento("placa", placa))
                    .append(Soap.elemento("data", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())));
        }
        return resposta.toString();
    }

    /** The token the app sends: the hex SHA-1 of the plate, as the native library derives it. */
    private static String token(String placa) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(placa.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
