/*
 * Stand-ins for the government servers that cannot be reached here. They listen on 127.0.0.1:80
 * (HTTP) and 127.0.0.1:443 (HTTPS, certificate made by keytool at build time); the JVM setting
 * -Djdk.net.hosts.file points the app's host names at this machine. Each service answers from
 * its own small data. GET /stub/<name> tells what a service last issued or received.
 */
package br.gov.zentador.cidadao.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {

    /** What each service last issued or received, read through GET /stub/<name>. */
    static final Map<String, String> ultimo = new ConcurrentHashMap<String, String>();

    private static boolean iniciado;

    /** Starts both servers once per JVM; a port already bound means another class loader did. */
    public static synchronized void start() throws Exception {
        if (iniciado) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.createContext("/stub/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String valor = ultimo.get(exchange.getRequestURI().getPath().substring("/stub/".length()));
                    responder(exchange, valor == null ? 404 : 200, "text/plain", valor == null ? "" : valor);
                }
            });
            PlacaServer placa = new PlacaServer();
            http.createContext("/zentador-cidadao/captchaMobile.png", placa.captcha);
            https.createContext("/zentador-cidadao/v30/consultar-placa", placa.consulta);
            https.createContext("/mandado/MandadoServiceFonetica", new MandadoServer());
            DesaparecidosServer desaparecidos = new DesaparecidosServer();
            https.createContext("/desaparecidos/api/desaparecidos", desaparecidos.pesquisa);
            https.createContext("/desaparecidos/api/desaparecidos/detalhe", desaparecidos.detalhe);
            http.createContext("/wsdesaparecidos/", desaparecidos.fotos);
            https.createContext("/desaparecidos/api/quizz", new EnqueteServer());
            http.start();
            https.start();
        } catch (BindException jaIniciado) {
            // bound by this JVM's other class loader
        }
        iniciado = true;
    }

    /** What the service last issued or received (GET /stub/<name> on this machine), or null. */
    public static String ultimo(String nome) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/stub/" + nome).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static SSLContext sslContext() throws Exception {
        char[] senha = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        keyStore.load(in, senha);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, senha);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Every word of the criterion stands in the value, ignoring case and accents; no criterion matches all. */
    static boolean contem(String valor, String criterio) {
        if (criterio == null) {
            return true;
        }
        for (String palavra : normalizar(criterio).split("\\s+")) {
            if (!(" " + normalizar(valor) + " ").contains(" " + palavra + " ")) {
                return false;
            }
        }
        return true;
    }

    static String normalizar(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase().trim();
    }

    /** The request body as UTF-8 text. */
    static String corpo(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Answers the picture as a PNG. */
    static void responderPng(HttpExchange exchange, BufferedImage imagem) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(imagem, "png", png);
        responder(exchange, 200, "image/png", png.toByteArray());
    }

    static void responder(HttpExchange exchange, int status, String tipo, byte[] corpo) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", tipo);
        exchange.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        OutputStream out = exchange.getResponseBody();
        out.write(corpo);
        out.close();
    }

    static void responder(HttpExchange exchange, int status, String tipo, String corpo) throws IOException {
        responder(exchange, status, tipo + ";charset=utf-8", corpo.getBytes(StandardCharsets.UTF_8));
    }
}
