/*
 * Stand-in for the complaints service, which can't be had here: a small SOAP 1.1 server, JDK
 * only, that answers the app's four operations (token, public-bodies catalogue, sending a
 * complaint, folio lookup) and keeps the complaints it receives in memory.
 * Start it from the project's root:
 *   java stubs/server/soapserver/ServidorDenuncias.java [port=8080] [key=meltatec-local] [bodies=stubs/server/entes.txt]
 */
package soapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorDenuncias {
    private final String clave;
    private final Map<String, String> entes = new LinkedHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<Map<String, List<String>>> denuncias = new CopyOnWriteArrayList<>();
    private final AtomicInteger ultimoFolio = new AtomicInteger();
    private HttpServer http;

    /** bodies: one public body a line, its id, a space and its name. */
    public ServidorDenuncias(String clave, Path bodies) throws IOException {
        this.clave = clave;
        for (String linea : Files.readAllLines(bodies, StandardCharsets.UTF_8)) {
            if (!linea.trim().isEmpty()) {
                String[] partes = linea.trim().split(" ", 2);
                entes.put(partes[0], partes[1]);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServidorDenuncias servidor = new ServidorDenuncias(args.length > 1 ? args[1] : "meltatec-local",
                Paths.get(args.length > 2 ? args[2] : "stubs/server/entes.txt"));
        System.out.println("Servicio de denuncias en http://localhost:" + servidor.iniciar(puerto) + "/denuncias");
    }

    /** Listens on this machine's loopback; port 0 takes a free one. Returns the port. */
    public int iniciar(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/", this::atender);
        http.start();
        return http.getAddress().getPort();
    }

    public void detener() {
        http.stop(0);
    }

    /** The complaints kept with that folio, each field with the values it received. */
    public List<Map<String, List<String>>> denuncias(String folio) {
        List<Map<String, List<String>>> encontradas = new ArrayList<>();
        for (Map<String, List<String>> denuncia : denuncias) {
            if (denuncia.get("folio").get(0).equals(folio)) {
                encontradas.add(denuncia);
            }
        }
        return encontradas;
    }

    private void atender(HttpExchange intercambio) throws IOException {
        int codigo = 200;
        String cuerpo;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(intercambio.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element metodo = hijos(body).get(0);
            cuerpo = "<ns:" + metodo.getLocalName() + "Response xmlns:ns=\"" + metodo.getNamespaceURI() + "\">"
                    + responder(metodo) + "</ns:" + metodo.getLocalName() + "Response>";
        } catch (Exception e) {
            codigo = 500;
            cuerpo = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + texto(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] respuesta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, respuesta.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(respuesta);
        }
    }

    private String responder(Element metodo) {
        switch (metodo.getLocalName()) {
            case "ObtenerToken":
                if (!clave.equals(hijo(hijo(metodo, "clave"), "clave").getTextContent())) {
                    throw new IllegalArgumentException("Clave incorrecta");
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return "<return><token_dinamico>" + token + "</token_dinamico></return>";
            case "CatalogoEntesPublicos":
                validarToken(hijo(metodo, "denuncia"));
                StringBuilder catalogo = new StringBuilder();
                for (Map.Entry<String, String> ente : entes.entrySet()) {
                    catalogo.append("<item><id_ente_publico>").append(texto(ente.getKey())).append("</id_ente_publico><nombre_ente_publico>")
                            .append(texto(ente.getValue())).append("</nombre_ente_publico></item>");
                }
                return "<return><catalogo_entes_publicos soapenc:arrayType=\"xsd:anyType[" + entes.size() + "]\">"
                        + catalogo + "</catalogo_entes_publicos></return>";
            case "AltaDenunciaMovil":
                Element datos = hijo(metodo, "denuncia");
                validarToken(datos);
                Map<String, List<String>> denuncia = new LinkedHashMap<>();
                for (Element campo : hijos(datos)) {
                    denuncia.computeIfAbsent(campo.getLocalName(), k -> new ArrayList<>()).add(campo.getTextContent());
                }
                String folio = String.format("SIDEC-%06d", ultimoFolio.incrementAndGet());
                denuncia.put("folio", List.of(folio));
                denuncia.put("status_proceso", List.of("Recibida"));
                denuncias.add(denuncia);
                return "<return><response>" + folio + "</response></return>";
            case "ConsultaFolio":
                List<Map<String, List<String>>> encontradas = denuncias(hijo(hijo(metodo, "denuncia"), "folio").getTextContent());
                if (encontradas.isEmpty()) {
                    throw new IllegalArgumentException("Folio no encontrado");
                }
                StringBuilder resultados = new StringBuilder();
                for (Map<String, List<String>> encontrada : encontradas) {
                    List<String> ente = encontrada.getOrDefault("ente_publico_denunciado", List.of(""));
                    resultados.append("<item><folio>").append(encontrada.get("folio").get(0))
                            .append("</folio><comentarios></comentarios><nombre_contraloria_int>")
                            .append(texto(entes.getOrDefault(ente.get(0), ""))).append("</nombre_contraloria_int><status_proceso>")
                            .append(texto(encontrada.get("status_proceso").get(0))).append("</status_proceso></item>");
                }
                return "<return soapenc:arrayType=\"xsd:anyType[" + encontradas.size() + "]\">" + resultados + "</return>";
            default:
                throw new IllegalArgumentException("Operación desconocida: " + metodo.getLocalName());
        }
    }

    private void validarToken(Element denuncia) {
        if (!tokens.contains(hijo(denuncia, "token_dinamico").getTextContent())) {
            throw new IllegalArgumentException("Token no válido");
        }
    }

    private static Element hijo(Element padre, String nombre) {
        for (Element hijo : hijos(padre)) {
            if (hijo.getLocalName().equals(nombre)) {
                return hijo;
            }
        }
        throw new IllegalArgumentException("Falta " + nombre);
    }

    private static List<Element> hijos(Element padre) {
        List<Element> hijos = new ArrayList<>();
        for (Node nodo = padre.getFirstChild(); nodo != null; nodo = nodo.getNextSibling()) {
            if (nodo instanceof Element) {
                hijos.add((Element) nodo);
            }
        }
        return hijos;
    }

    private static String texto(String valor) {
        return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
