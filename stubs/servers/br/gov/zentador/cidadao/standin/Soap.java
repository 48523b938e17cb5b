/*
 * Part of the server stand-ins (see StandInServers): reads SOAP 1.1 requests and writes replies.
 */
package br.gov.zentador.cidadao.standin;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

class Soap {

    /**
     * Text of each element of the request (header and body) that holds text, by local name, and
     * the body's first element under "metodo".
     */
    static Map<String, String> campos(byte[] xml) throws Exception {
        KXmlParser xp = new KXmlParser();
        xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xp.setInput(new ByteArrayInputStream(xml), "UTF-8");
        Map<String, String> campos = new LinkedHashMap<String, String>();
        String nome = null;
        for (int evento = xp.next(); evento != XmlPullParser.END_DOCUMENT; evento = xp.next()) {
            if (evento == XmlPullParser.START_TAG) {
                if ("Body".equals(nome)) {
                    campos.put("metodo", xp.getName());
                }
                nome = xp.getName();
            } else if (evento == XmlPullParser.TEXT && nome != null) {
                campos.put(nome, xp.getText());
            } else {
                nome = null;
            }
        }
        return campos;
    }

    /** A reply envelope whose body holds <metodo>Response with the given inner XML. */
    static String resposta(String namespace, String metodo, String conteudo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                + "<ns2:" + metodo + "Response xmlns:ns2=\"" + namespace + "\">" + conteudo
                + "</ns2:" + metodo + "Response></S:Body></S:Envelope>";
    }

    /** <nome>valor</nome>, with the value escaped. */
    static String elemento(String nome, Object valor) {
        String texto = String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + nome + ">" + texto + "</" + nome + ">";
    }
}
