// Stand-in for the app's backend, the maker's own server, which can't be had here. It answers the
// app's requests as the app reads them (README), on this machine's loopback, computing every
// answer from the data in stubs/data and the request.
package com.tormeno.circolaripersomil.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class serverBackend {

    private static final int PAGINA = 10;
    private static final Path DATI = Paths.get("stubs", "data");

    private final HttpServer server;
    private final String base;
    private final List<JsonObject> notizie;
    private final List<JsonObject> circolari;

    /** Listens on the host and port of the app's own backend address, appUrl. */
    public serverBackend(String appUrl) throws IOException {
        URI uri = URI.create(appUrl);
        base = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
        notizie = leggi("notizie.json");
        circolari = leggi("circolari.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext("/notizie", ex -> rispondi(ex, () -> pagina(ex, notizie, this::notizia, "title", "subtitle", "testo")));
        server.createContext("/circolari", ex -> rispondi(ex, () -> pagina(ex, circolari, this::circolare, "title", "descrizione")));
        server.createContext("/allegati", ex -> rispondi(ex, () -> allegati(ex)));
        server.createContext("/file/", ex -> rispondi(ex, () -> file(ex, "allegati")));
        server.createContext("/immagini/", ex -> rispondi(ex, () -> file(ex, "immagini")));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private interface risposta {
        void invia() throws IOException;
    }

    private static void rispondi(HttpExchange ex, risposta r) throws IOException {
        try {
            r.invia();
        } catch (RuntimeException e) {
            invia(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void invia(HttpExchange ex, int status, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(corpo);
            }
        }
    }

    private static void inviaJson(HttpExchange ex, JsonArray array) throws IOException {
        invia(ex, 200, "application/json; charset=utf-8", array.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static List<JsonObject> leggi(String nome) throws IOException {
        List<JsonObject> elementi = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(Files.readString(DATI.resolve(nome))).getAsJsonArray()) {
            elementi.add(e.getAsJsonObject());
        }
        // Newest first, as the app lists them.
        elementi.sort((a, b) -> datona(b).compareTo(datona(a)));
        return elementi;
    }

    /** "giorni" days before today, at "ora". */
    private static String datona(JsonObject dato) {
        return LocalDate.now().minusDays(dato.get("giorni").getAsInt()) + " " + dato.get("ora").getAsString();
    }

    private static Map<String, String> campi(HttpExchange ex) throws IOException {
        Map<String, String> campi = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            for (String coppia : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (coppia.isEmpty()) continue;
                String[] kv = coppia.split("=", 2);
                campi.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return campi;
    }

    /** The page of 10 from the offset "index" of the items whose fields hold "query". */
    private void pagina(HttpExchange ex, List<JsonObject> elementi, Function<JsonObject, JsonObject> forma, String... testi) throws IOException {
        Map<String, String> campi = campi(ex);
        String query = campi.getOrDefault("query", "").trim().toLowerCase(Locale.ITALIAN);
        List<JsonObject> trovati = new ArrayList<>();
        for (JsonObject e : elementi) {
            for (String t : testi) {
                if (e.get(t).getAsString().toLowerCase(Locale.ITALIAN).contains(query)) {
                    trovati.add(e);
                    break;
                }
            }
        }
        inviaJson(ex, taglia(trovati, Integer.parseInt(campi.get("index")), forma));
    }

    private static JsonArray taglia(List<JsonObject> elementi, int index, Function<JsonObject, JsonObject> forma) {
        JsonArray pagina = new JsonArray();
        for (int i = index; i < Math.min(index + PAGINA, elementi.size()); i++) {
            pagina.add(forma.apply(elementi.get(i)));
        }
        return pagina;
    }

    private JsonObject notizia(JsonObject n) {
        JsonObject o = forma(n, "notizia", "title", "subtitle", "testo");
        o.addProperty("imglink", base + "/immagini/Medium/" + n.get("foto").getAsString());
        return o;
    }

    private JsonObject circolare(JsonObject c) {
        return forma(c, "circolare", "title", "prot", "ufficio", "descrizione");
    }

    /** The item as the app reads it: its fields, with the links on this server. */
    private JsonObject forma(JsonObject dato, String tipo, String... campi) {
        JsonObject o = new JsonObject();
        String id = dato.get("id").getAsString();
        o.addProperty("id", id);
        o.addProperty("type", tipo);
        o.addProperty("datona", datona(dato));
        o.addProperty("pagelink", base + "/pagina/" + tipo + "/" + id);
        for (String campo : campi) {
            o.addProperty(campo, dato.get(campo).getAsString().replace("{server}", base));
        }
        return o;
    }

    /** The attachments of the circular "id", paged as the lists are. */
    private void allegati(HttpExchange ex) throws IOException {
        Map<String, String> campi = campi(ex);
        List<JsonObject> allegati = new ArrayList<>();
        for (JsonObject c : circolari) {
            if (c.get("id").getAsString().equals(campi.get("id"))) {
                for (JsonElement a : c.getAsJsonArray("allegati")) {
                    allegati.add(a.getAsJsonObject());
                }
            }
        }
        inviaJson(ex, taglia(allegati, Integer.parseInt(campi.get("index")), a -> {
            JsonObject o = new JsonObject();
            o.addProperty("a_id", a.get("id").getAsString());
            o.addProperty("a_type", "allegato");
            o.addProperty("a_link", base + "/file/" + a.get("file").getAsString());
            o.addProperty("a_title", a.get("title").getAsString());
            return o;
        }));
    }

    /** The file of the folder named by the path's last segment, or 404. */
    private static void file(HttpExchange ex, String cartella) throws IOException {
        String path = ex.getRequestURI().getPath();
        Path file = DATI.resolve(cartella).resolve(path.substring(path.lastIndexOf('/') + 1));
        if (Files.isRegularFile(file)) {
            invia(ex, 200, file.toString().endsWith(".pdf") ? "application/pdf" : "image/png", Files.readAllBytes(file));
        } else {
            invia(ex, 404, "text/plain", new byte[0]);
        }
    }
}
