package standin;

import com.google.gson.JsonObject;
import com.solvifen.swiss.core.util.VersionComparator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torbelio.voice.settings.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app and firmware update server (a remote service that can't be had here): an
 * HTTP server on this machine, on the port of the "onyxgo.update.server" setting that AppConfig
 * reads. It answers from the files it holds: dir/app/VERSION.apk and dir/firmware/VERSION.ota
 * (VERSION-appMINAPP.ota when that firmware needs app MINAPP first). A check offers the newest file
 * whose version is above the one asked about, with its download address and its sign (the file's
 * MD5 in hex), else says the asked version is the latest. Files are served under /files/.
 */
public final class UpdateServer {
    private final HttpServer server;
    private final File dir;

    public UpdateServer(File dir) throws IOException {
        this.dir = dir;
        int port = URI.create(AppConfig.UPDATE_SERVER).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/update", ex -> reply(ex, check(query(ex), "app", "version")));
        server.createContext("/firmware/update", ex -> reply(ex, check(query(ex), "firmware", "firmwareVersion")));
        server.createContext("/files/", this::serveFile);
    }

    public UpdateServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject check(Map<String, String> query, String kind, String versionParam) {
        String asked = query.getOrDefault(versionParam, "");
        File newest = null;
        String newestVersion = asked;
        File[] files = new File(dir, kind).listFiles();
        for (File file : files == null ? new File[0] : files) {
            String version = file.getName().replaceAll("(-app.*)?\\.[a-z]+$", "");
            if (VersionComparator.compare(version, newestVersion) > 0) {
                newest = file;
                newestVersion = version;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("hasUpdate", newest != null);
        result.addProperty(kind.equals("app") ? "version" : "firmwareVersion", newestVersion);
        if (newest != null) {
            result.addProperty("info", "Version " + newestVersion);
            result.addProperty("file", AppConfig.UPDATE_SERVER + "/files/" + kind + "/" + newest.getName());
            result.addProperty("sign", sign(newest));
            String minApp = newest.getName().matches(".*-app.*\\.ota") ? newest.getName().replaceAll(".*-app(.*)\\.ota", "$1") : null;
            if (minApp != null) {
                result.addProperty("appVersion", minApp);
                result.addProperty("appNeedUpdate", VersionComparator.compare(minApp, query.getOrDefault("appVersion", "")) > 0);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", 0);
        body.addProperty("msg", newest == null ? "latest" : "");
        body.add("result", result);
        return body;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        File file = new File(dir, ex.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String sign(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
