/*
 * CompanyServer: a stand-in for the company's HTTP server and its message push server,
 * for development and tests of the Raindrop app (com.zalrorix.raindrop_package5686).
 *
 * Run from the project root (JDK 17, no libraries):
 *     java stubs/CompanyServer.java [httpPort] [messagePort]
 * Defaults: HTTP 18686, messages 9088; both listen on 127.0.0.1 only.
 * Data: stubs/company.properties (UTF-8) and the folder stubs/data/, both found beside this file.
 *
 * HTTP: POST any path with the request XML as body; the answer depends on its <mode>:
 *   1.0 FAQ list, 1.1 question (<ask>) or verification code request (<phone_num>),
 *   2.1 login with the code, 5.1 advert, 9.1 update check.
 *   A code given out is printed as "CODE <number> <code>" (it stands in for the text message).
 *   GET /<file> serves a file of stubs/data/. POST /push with number, text, [image] pushes a
 *   message to that number's message connection.
 * Messages: TCP, one UTF-8 line per packet, fields cmd TAB err TAB type TAB uid TAB cnt TAB url.
 * Prints "READY <httpPort> <messagePort>" once both listen.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

public class CompanyServer {

    static int httpPort = 18686;
    static int imPort = 9088;
    static Path dataDir;
    static Properties props = new Properties();
    static final Set<String> numbers = new LinkedHashSet<>();
    /** Each entry: company, product, date, mobile_num, ask, answer. */
    static final List<String[]> faqs = new ArrayList<>();
    /** Last code given to each number. */
    static final Map<String, String> codes = new HashMap<>();
    /** Logged-in message connection of each number. */
    static final Map<String, Socket> connections = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        if (args.length > 0) httpPort = Integer.parseInt(args[0]);
        if (args.length > 1) imPort = Integer.parseInt(args[1]);
        String source = System.getProperty("jdk.launcher.sourcefile");
        Path base = source != null ? Paths.get(source).toAbsolutePath().getParent() : Paths.get("stubs");
        dataDir = base.resolve("data");
        try (Reader r = Files.newBufferedReader(base.resolve("company.properties"), StandardCharsets.UTF_8)) {
            props.load(r);
        }
        for (String n : props.getProperty("numbers", "").split(",")) {
            if (!n.trim().isEmpty()) numbers.add(n.trim());
        }
        List<Integer> keys = new ArrayList<>();
        for (String k : props.stringPropertyNames()) {
            if (k.matches("faq\\.\\d+")) keys.add(Integer.parseInt(k.substring(4)));
        }
        Collections.sort(keys);
        for (int k : keys) {
            String[] f = props.getProperty("faq." + k).split("\\|", 6);
            if (f.length == 6) faqs.add(f); else System.err.println("skipping bad entry faq." + k);
        }

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", CompanyServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        ServerSocket im = new ServerSocket(imPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket s = im.accept();
                    new Thread(() -> serveMessages(s)).start();
                } catch (IOException e) {
                    System.err.println("message accept failed: " + e);
                }
            }
        });
        acceptor.start();
        System.out.println("READY " + httpPort + " " + imPort);
        System.out.flush();
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(method)) {
                serveFile(ex, path);
            } else if ("POST".equals(method) && "/push".equals(path)) {
                push(ex);
            } else if ("POST".equals(method)) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = answer(body);
                if (answer == null) send(ex, 400, "text/plain; charset=utf-8", "unknown mode");
                else send(ex, 200, "text/xml; charset=utf-8", answer);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    static void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.startsWith("/") ? path.substring(1) : path;
        Path file = dataDir.resolve(name).normalize();
        if (!isDataFile(name) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String type = "application/octet-stream";
        if (name.endsWith(".png")) type = "image/png";
        else if (name.endsWith(".html")) type = "text/html; charset=utf-8";
        else if (name.endsWith(".apk")) type = "application/vnd.android.package-archive";
        sendBytes(ex, 200, type, Files.readAllBytes(file));
    }

    /** A plain file name directly inside the data folder. */
    static boolean isDataFile(String name) {
        return name.matches("[A-Za-z0-9][A-Za-z0-9._-]*") && Files.isRegularFile(dataDir.resolve(name));
    }

    /** The XML answer for a request body, or null for an unknown mode. */
    static String answer(String request) {
        String mode = tag(request, "mode");
        mode = mode == null ? "" : mode.trim();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns>");
        switch (mode) {
            case "1.0": faqList(request, sb); break;
            case "1.1":
                if (tag(request, "phone_num") != null) askCode(request, sb);
                else question(request, sb);
                break;
            case "2.1": login(request, sb); break;
            case "5.1":
                el(sb, "result", "true");
                el(sb, "ad_img", "http://127.0.0.1:" + httpPort + "/ad.png");
                el(sb, "ad_url", props.getProperty("ad.url", ""));
                break;
            case "9.1":
                String latest = props.getProperty("update.version", "");
                String version = tag(request, "version");
                el(sb, "update", compareVersions(latest, version == null ? "" : version) > 0 ? "yes" : "no");
                el(sb, "describe", props.getProperty("update.describe", ""));
                el(sb, "url", props.getProperty("update.url", ""));
                break;
            default: return null;
        }
        return sb.append("</dns>").toString();
    }

    static void faqList(String request, StringBuilder sb) {
        String company = text(request, "company_id");
        String product = text(request, "product_id");
        String mobile = text(request, "mobile_num");
        String showType = text(request, "show_type");
        int page = Math.max(0, number(text(request, "page_num"), 0));
        int count = number(text(request, "count"), 10);
        if (count <= 0) count = 10;
        List<String[]> chosen = new ArrayList<>();
        synchronized (faqs) {
            for (String[] f : faqs) {
                if (!f[0].equals(company)) continue;
                if (!product.isEmpty() && !product.equals("0") && !f[1].equals(product)) continue;
                boolean mine = f[3].equals(mobile);
                if ("myself".equals(showType) && !mine) continue;
                if ("other".equals(showType) && mine) continue;
                chosen.add(f);
            }
        }
        int from = (int) Math.min((long) page * count, chosen.size());
        int to = Math.min(from + count, chosen.size());
        boolean up = page > 0;
        boolean down = to < chosen.size();
        el(sb, "mode", "1.0");
        el(sb, "page_num", String.valueOf(page));
        el(sb, "page_flag", up && down ? "up/down" : up ? "up" : down ? "down" : "");
        sb.append("<faq_list>");
        for (String[] f : chosen.subList(from, to)) {
            sb.append("<faq>");
            el(sb, "product", f[1]);
            el(sb, "date", f[2]);
            el(sb, "mobile_num", f[3]);
            el(sb, "ask", f[4]);
            el(sb, "answer", f[5]);
            sb.append("</faq>");
        }
        sb.append("</faq_list>");
    }

    static void question(String request, StringBuilder sb) {
        String ask = text(request, "ask").trim();
        if (!ask.isEmpty()) {
            synchronized (faqs) {
                faqs.add(new String[] {text(request, "company_id"), text(request, "product_id"),
                        LocalDate.now().toString(), text(request, "mobile_num"), ask, ""});
            }
        }
        el(sb, "mode", "1.1");
        el(sb, "result", ask.isEmpty() ? "no" : "yes");
    }

    static void askCode(String request, StringBuilder sb) {
        String number = text(request, "phone_num").trim();
        boolean known = numbers.contains(number);
        el(sb, "mode", "1.1");
        el(sb, "result", known ? "true" : "false");
        if (known) {
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (codes) {
                codes.put(number, code);
            }
            System.out.println("CODE " + number + " " + code);
            System.out.flush();
        }
    }

    static void login(String request, StringBuilder sb) {
        String password = text(request, "password").trim();
        String number = null;
        synchronized (codes) {
            for (Map.Entry<String, String> e : codes.entrySet()) {
                if (!password.isEmpty() && e.getValue().equals(password)) number = e.getKey();
            }
        }
        if (number != null) {
            el(sb, "tel", number);
            el(sb, "result", "true");
            el(sb, "msg", "Welcome");
        } else {
            el(sb, "result", "false");
            el(sb, "msg", "The verification code is wrong.");
        }
    }

    static void push(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        formParams(ex.getRequestURI().getRawQuery(), p);
        formParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String number = p.getOrDefault("number", "").trim();
        String text = p.getOrDefault("text", "");
        String image = p.getOrDefault("image", "").trim();
        if (number.isEmpty()) {
            send(ex, 400, "text/plain; charset=utf-8", "missing number");
            return;
        }
        if (!image.isEmpty() && !isDataFile(image)) {
            send(ex, 400, "text/plain; charset=utf-8", "no such image");
            return;
        }
        String cnt = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        String line = image.isEmpty()
                ? packet("Message", "0", "M", number, cnt, "")
                : packet("Picture", "0", "M", number, cnt, "http://127.0.0.1:" + httpPort + "/" + image);
        boolean sent = false;
        Socket s;
        synchronized (connections) {
            s = connections.get(number);
        }
        if (s != null) {
            try {
                synchronized (s) {
                    OutputStream out = s.getOutputStream();
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                sent = true;
            } catch (IOException e) {
                dropConnection(number, s);
            }
        }
        if (sent) send(ex, 200, "text/plain; charset=utf-8", "ok");
        else send(ex, 404, "text/plain; charset=utf-8", "not connected");
    }

    // ---------------------------------------------------------------- message server

    static void serveMessages(Socket s) {
        String uid = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String first = in.readLine();
            if (first == null) return;
            String[] f = fields(first);
            uid = f[3];
            String expected;
            synchronized (codes) {
                expected = codes.get(uid);
            }
            boolean ok = "Login".equals(f[0]) && numbers.contains(uid) && expected != null && expected.equals(f[4]);
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(packet("Login", ok ? "0" : "1", "", uid, "", "").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            if (!ok) return;
            Socket old;
            synchronized (connections) {
                old = connections.put(uid, s);
            }
            if (old != null) old.close();
            // Later packets from the app are read and ignored; the loop ends when it disconnects.
            while (in.readLine() != null) { }
        } catch (IOException e) {
            // connection lost
        } finally {
            if (uid != null) dropConnection(uid, s);
            try { s.close(); } catch (IOException e) { }
        }
    }

    static void dropConnection(String number, Socket s) {
        synchronized (connections) {
            connections.remove(number, s);
        }
    }

    static String packet(String cmd, String err, String type, String uid, String cnt, String url) {
        return String.join("\t", cmd, err, type, uid, cnt, url) + "\n";
    }

    /** The six fields of a packet line, missing ones empty. */
    static String[] fields(String line) {
        String[] f = Arrays.copyOf(line.split("\t", -1), 6);
        for (int i = 0; i < 6; i++) if (f[i] == null) f[i] = "";
        return f;
    }

    // ---------------------------------------------------------------- helpers

    /** Unescaped text of the first <name>...</name> in xml, or null when absent. */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?(/>|>(.*?)</" + name + "\\s*>)", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return null;
        return m.group(3) == null ? "" : unescape(m.group(3));
    }

    /** Like tag, but empty when absent. */
    static String text(String xml, String name) {
        String t = tag(xml, name);
        return t == null ? "" : t;
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    static void el(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Compares dotted version numbers part by part; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i].replaceAll("\\D.*", ""), 0) : 0;
            int q = i < y.length ? number(y[i].replaceAll("\\D.*", ""), 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static void formParams(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }
}
