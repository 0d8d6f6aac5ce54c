package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bundle.io.BundleFile;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginInfo;
import app.util.TextCipher;

/**
 * Stand-in for the app's own server (app/crashlog/ServerConfig), which can't be had, and for an
 * OpenAI-style chat-completions translation service. Only the routes the code calls:
 * <ul>
 * <li>files server (ServerConfig.filesUrl, port 80): GET /files/PATH sends filesDir/PATH
 * (configs/APP/AppUpdateV3.json, configs/lanzou/LanZouAnalysis.js, apk/APP/...); 404 when the
 * folder does not hold it;</li>
 * <li>API server (ServerConfig.apiUrl, port 8083): POST /api/v2/getExtension answers the list of
 * the plug-in bundles in pluginsDir, read with the app's bundle reader, encrypted with
 * TextCipher under the TimeStamp header of the answer; GET /api/v2/download?filename=ID sends the
 * bundle whose file id (DownloadItem.getMd5, the key the app matches downloads by) is ID;
 * POST /api/v2/tracker takes the analytics and crash-log posts, decoded into {@link #tracked};</li>
 * <li>POST /v1/chat/completions on the API port: the user message's text translated word by word
 * from wordsFile (lines "word=translation"; case is ignored, words not in it stay as they are).</li>
 * </ul>
 */
public class StandInServer {
    // What the code's requests are signed with: RequestBuilder's default retry count.
    public static final int RETRY_COUNT = 2;
    public static final File DIR = new File("stubs/server");

    public File filesDir = new File(DIR, "files");
    public File pluginsDir = new File(DIR, "plugins");
    public File wordsFile = new File(DIR, "words.txt");
    // 0 takes a free port; start() sets the port taken.
    public int filesPort = 80;
    public int apiPort = 8083;
    // Each tracker post's event, as the app wrote it (JSON).
    public final List<String> tracked = Collections.synchronizedList(new ArrayList<>());

    public HttpServer filesServer;
    public HttpServer apiServer;

    /** Starts both servers on 127.0.0.1; returns this. */
    public StandInServer start() throws IOException {
        filesServer = bind(filesPort);
        filesServer.createContext("/files/", this::sendFile);
        apiServer = bind(apiPort);
        apiServer.createContext("/api/v2/getExtension", this::listPlugins);
        apiServer.createContext("/api/v2/download", this::sendPlugin);
        apiServer.createContext("/api/v2/tracker", this::track);
        apiServer.createContext("/v1/chat/completions", this::translate);
        filesServer.start();
        apiServer.start();
        filesPort = filesServer.getAddress().getPort();
        apiPort = apiServer.getAddress().getPort();
        return this;
    }

    public void stop() {
        if (filesServer != null) {
            filesServer.stop(0);
        }
        if (apiServer != null) {
            apiServer.stop(0);
        }
    }

    /** The address to give the OpenAI-style translation setting. */
    public String chatUrl() {
        return "http://127.0.0.1:" + apiPort + "/v1/chat/completions";
    }

    /**
     * Binds the port, waiting up to 30 s while another run on this machine holds it.
     */
    public static HttpServer bind(int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void sendFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(filesDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** The bundles of pluginsDir by name, each with the plug-in info the app's reader gives. */
    public List<File> bundles() {
        File[] files = pluginsDir.listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && BundleFile.readPlugin(file) != null) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    public void listPlugins(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        JsonArray list = new JsonArray();
        for (File file : bundles()) {
            DownloadItem item = new DownloadItem(file);
            PluginInfo info = item.getInfo();
            JsonObject bean = new JsonObject();
            bean.addProperty("id", list.size() + 1);
            bean.addProperty("name", info.getName());
            bean.addProperty("version", info.getVersion());
            bean.addProperty("synopsis", info.getDescription());
            bean.addProperty("user", info.getAuthor());
            bean.addProperty("maker", info.getAuthor());
            bean.addProperty("file", item.getMd5());
            bean.addProperty("size", file.length());
            bean.addProperty("time", file.lastModified() / 1000);
            bean.addProperty("state", 0);
            list.add(bean);
        }
        long key = System.currentTimeMillis();
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1000);
        answer.addProperty("message", "success");
        answer.addProperty("data", TextCipher.encrypt(list.toString(), key));
        exchange.getResponseHeaders().add("TimeStamp", String.valueOf(key));
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void sendPlugin(HttpExchange exchange) throws IOException {
        String id = query(exchange.getRequestURI().getRawQuery()).get("filename");
        for (File file : bundles()) {
            if (new DownloadItem(file).getMd5().equals(id)) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
                return;
            }
        }
        send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An event posted as it is (reportEvent) or as its stored log file (uploadLogFile: the log
     * encryption under the text encryption); either way the event's JSON is kept.
     */
    public void track(HttpExchange exchange) throws IOException {
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        long key = Long.parseLong(exchange.getRequestHeaders().getFirst("TimeStamp")) + RETRY_COUNT;
        String value = TextCipher.decrypt(form.get("e"), key);
        JsonObject answer = new JsonObject();
        if (value == null) {
            answer.addProperty("code", 1001);
            answer.addProperty("message", "no event");
        } else {
            // A text value goes as it is (JsonUtils.toJson).
            String event = value;
            if (!event.startsWith("{")) {
                event = TextCipher.decrypt(TextCipher.decrypt(event, TextCipher.TEXT_KEY), TextCipher.LOG_KEY);
            }
            tracked.add(event);
            answer.addProperty("code", 1000);
            answer.addProperty("message", "success");
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void translate(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String text = null;
        for (JsonElement message : request.getAsJsonArray("messages")) {
            JsonObject m = message.getAsJsonObject();
            if ("user".equals(m.get("role").getAsString())) {
                text = m.get("content").getAsString();
            }
        }
        if (text == null) {
            send(exchange, 400, "{\"error\":\"no user message\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", translateWords(text));
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", "chatcmpl-" + Long.toHexString(System.nanoTime()));
        answer.addProperty("created", System.currentTimeMillis() / 1000);
        answer.add("model", request.get("model"));
        answer.add("choices", choices);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each run of letters and digits replaced by its entry in wordsFile; the rest, and the
     * game text's control codes, kept.
     */
    public String translateWords(String text) throws IOException {
        Map<String, String> words = new HashMap<>();
        for (String line : Files.readAllLines(wordsFile.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                words.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            }
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int end = i;
            while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
                end++;
            }
            if (end == i) {
                // A control code (a backslash and the character after it) is kept whole.
                int next = text.charAt(i) == '\\' ? Math.min(i + 2, text.length()) : i + 1;
                out.append(text, i, next);
                i = next;
                continue;
            }
            String word = text.substring(i, end);
            String translated = words.get(word.toLowerCase());
            out.append(translated != null ? translated : word);
            i = end;
        }
        return out.toString();
    }

    /** "a=1&b=2" (URL-encoded) as a map; null gives an empty map. */
    public static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
