/*
 * Small working replacement of the video cache library's HttpProxyCacheServer (no registry serves
 * that library), written from what its callers use: made for a Context, getProxyUrl(url) gives the
 * cached file's uri (file://...) when the whole file is in the app's cache, else the address of a
 * local proxy on 127.0.0.1. The proxy streams the original to the player and writes it into the
 * cache as it goes (a temp file, renamed once complete). No ranges, no size limit, no eviction.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HttpProxyCacheServer {

    private final File cacheDir;
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.isFile()) {
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://127.0.0.1:" + start() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public synchronized void shutdown() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        serverSocket = null;
    }

    /**
     * Unlike the library, which opens its server socket when constructed, this stub opens it only
     * on the first getProxyUrl that misses the cache.
     */
    private synchronized int start() throws IOException {
        if (serverSocket == null) {
            final ServerSocket server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            serverSocket = server;
            daemon(() -> {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        daemon(() -> serve(socket));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        return serverSocket.getLocalPort();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "video-cache-proxy");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        File temp = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String request = readLine(in);
            while (!readLine(in).isEmpty()) {
                // headers are not used
            }
            String[] parts = request.split(" ");
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            OutputStream out = s.getOutputStream();
            File cached = cacheFile(url);
            if (cached.isFile()) {
                try (InputStream file = new FileInputStream(cached)) {
                    respond(out, cached.length(), "application/octet-stream");
                    copy(file, out, null);
                }
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long length = connection.getContentLengthLong();
            String type = connection.getContentType();
            temp = File.createTempFile("download", ".tmp", cacheDir);
            try (InputStream source = connection.getInputStream();
                 OutputStream file = new FileOutputStream(temp)) {
                respond(out, length, type != null ? type : "application/octet-stream");
                long written = copy(source, out, file);
                file.close();
                if ((length < 0 || written == length) && (cached.isFile() || temp.renameTo(cached))) {
                    temp = null;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the player closed the connection or the original failed: nothing is cached
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    private static void respond(OutputStream out, long length, String type) throws IOException {
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
    }

    private static long copy(InputStream in, OutputStream out, OutputStream copy) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buffer)) != -1; total += n) {
            if (copy != null) {
                copy.write(buffer, 0, n);
            }
            out.write(buffer, 0, n);
        }
        out.flush();
        return total;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                throw new IOException("request cut short");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private File cacheFile(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return new File(cacheDir, dot < 0 ? name.toString() : name + path.substring(dot));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
