// Stand-in for the app's server (the one behind Constants.baseUrl): a small HTTP server on 127.0.0.1 that
// answers the four ApiService calls, and serves the sticker images, from the files in a folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {
    private static final String IMAGE_PATH = "/Suit_App/BeardPhotoEditor/";
    private final HttpServer http;
    private final File folder;

    private AppServer(HttpServer http, File folder) {
        this.http = http;
        this.folder = folder;
    }

    /** Serves the folder on 127.0.0.1 at the given port (0 = any free port). */
    public static AppServer start(File folder, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        AppServer server = new AppServer(http, folder);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File[] pngs = pngFiles();
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "Only GET".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/getAppUrl")) {
                String url = baseUrl().substring(0, baseUrl().length() - 1);
                sendJson(exchange, "{\"status\":\"1\",\"data\":{\"url\":" + quote(url) + "}}");
            } else if (path.equals("/getAppData")) {
                File appData = new File(folder, "app_data.json");
                if (appData.isFile())
                    send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(appData.toPath()));
                else
                    sendJson(exchange, "{\"status\":\"0\",\"message\":\"No app data\"}");
            } else if (path.equals("/getStickers")) {
                StringBuilder list = new StringBuilder();
                for (File png : pngs)
                    list.append(list.length() == 0 ? "" : ",").append(quote("/" + png.getName()));
                sendJson(exchange, pngs.length > 0 ? "{\"status\":\"1\",\"data\":[" + list + "]}"
                        : "{\"status\":\"0\",\"message\":\"No stickers\",\"data\":[]}");
            } else if (path.equals("/fetchAssetPack") && pngs.length > 0) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (File png : pngs) {
                        zip.putNextEntry(new ZipEntry(png.getName()));
                        Files.copy(png.toPath(), zip);
                        zip.closeEntry();
                    }
                }
                send(exchange, 200, "application/zip", bytes.toByteArray());
            } else if (path.startsWith(IMAGE_PATH) && isPlainName(path.substring(IMAGE_PATH.length()))
                    && new File(folder, path.substring(IMAGE_PATH.length())).isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(folder, path.substring(IMAGE_PATH.length())).toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The folder's PNG files, by name. */
    private File[] pngFiles() {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".png") && new File(dir, name).isFile());
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.equals("..") && !name.equals(".");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** args: folder [port]; prints the base URL and serves until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        AppServer server = start(new File(args[0]), port);
        System.out.println(server.baseUrl());
    }
}
