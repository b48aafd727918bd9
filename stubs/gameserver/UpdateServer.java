/*
 * Stand-in for the game's update and CDN server (a game's server, not rebuilt). A small HTTP server
 * on 127.0.0.1: it answers the server-info request with its own address as serveUrl and swfCdnUrl,
 * lists one resource group per zip in its folder (group name = file name without ".zip", all at the
 * given version), and serves that folder's files for the zip downloads.
 * Run: java gameserver.UpdateServer PORT FOLDER [VERSION]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

    private final HttpServer server;

    public UpdateServer(int port, final File folder, final int version) throws IOException {
        final String self = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/web/GetAlnoVioMobileServerInfo.do", exchange -> reply(exchange, 200,
                ("<ROOT><getServerInfo><serveUrl>" + self + "</serveUrl><swfCdnUrl>" + self + "</swfCdnUrl>"
                        + "<serverstatus>0</serverstatus><message></message></getServerInfo></ROOT>")
                        .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/web/QbanKillGame/GetAlnoVioMobileNewGameNativeVersion.do", exchange -> {
            StringBuilder xml = new StringBuilder("<ROOT>");
            for (File zip : zips(folder)) {
                xml.append("<ResourceGroupInfo><groupName>").append(zip.getName().replaceAll("\\.zip$", ""))
                        .append("</groupName><groupVersion>").append(version).append("</groupVersion></ResourceGroupInfo>");
            }
            reply(exchange, 200, xml.append("</ROOT>").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
    }

    private static File[] zips(File folder) {
        File[] zips = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        return zips == null ? new File[0] : zips;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public UpdateServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int version = args.length > 2 ? Integer.parseInt(args[2]) : 2;
        new UpdateServer(Integer.parseInt(args[0]), new File(args[1]), version).start();
        System.out.println("update server on http://127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
