// Stand-in for danikula AndroidVideoCache's HttpProxyCacheServer (not served): a small local caching proxy.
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
import java.util.Locale;

/**
 * Serves every origin url on http://127.0.0.1:port/&lt;encoded url&gt;: the first request fetches the
 * origin into the cache dir, later ones are answered from the cached file (200 with Content-Length).
 * An origin answer other than 200 is passed on with its status and nothing is cached.
 */
public class HttpProxyCacheServer {

    private final File cacheDir;
    private final ServerSocket serverSocket;
    private final int port;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        port = serverSocket.getLocalPort();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "video-cache-proxy");
        thread.setDaemon(true);
        thread.start();
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File cached = cacheFile(url);
        if (allowCachedFileUri && cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        try {
            return String.format(Locale.US, "http://127.0.0.1:%d/%s", port, URLEncoder.encode(url, "utf-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCachedPath(String url) {
        File cached = cacheFile(url);
        return cached.exists() ? cached.getAbsolutePath() : url;
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format(Locale.US, "%02x", b));
            }
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 5) {
                name.append(path.substring(dot));
            }
            return new File(cacheDir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "video-cache-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            // Request headers, Range included, are skipped, so every answer is the whole file with
            // 200, where the library answers ranges with 206 partial content.
            while (readLine(in).length() > 0) {
                // headers are not needed
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2 || parts[1].length() < 2) {
                writeHead(out, 400, "Bad Request", 0);
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "utf-8");
            // The whole origin is downloaded before the first byte is sent, where the library
            // streams to the player while it caches.
            int status = fetch(url);
            if (status != 200) {
                writeHead(out, status, "Origin Error", 0);
                return;
            }
            File file = cacheFile(url);
            writeHead(out, 200, "OK", file.length());
            if (!"HEAD".equals(parts[0])) {
                copy(new FileInputStream(file), out);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Fetches the origin into the cache once; returns 200 when the file is cached. */
    private synchronized int fetch(String url) throws IOException {
        // Cached files are kept with no total size limit, unlike the library's default
        // least-recently-used cap.
        File file = cacheFile(url);
        if (file.exists()) {
            return 200;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        try {
            int code;
            try {
                code = conn.getResponseCode();
            } catch (IOException e) {
                return 502;
            }
            if (code != 200) {
                return code;
            }
            File temp = new File(file.getPath() + ".download");
            copy(conn.getInputStream(), new FileOutputStream(temp));
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot rename " + temp);
            }
            return 200;
        } finally {
            conn.disconnect();
        }
    }

    private static void writeHead(OutputStream out, int code, String reason, long length) throws IOException {
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out instanceof FileOutputStream) {
                out.close();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
