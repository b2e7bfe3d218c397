/*
 * Stand-in for the app's web service (/TaxWebapp/...) and for the invoice-check page
 * (sjfpcxi.jsp), used for runs and tests here. JDK and Gson, Java 17.
 *
 * Every reply is computed from the data files (JSON, UTF-8) in stubs/server/data, relative to the
 * working directory, or in the folder named by the system property tax.server.data. Inserted
 * consultations and complaints are kept in memory by each started server and are found by later
 * searches. JSON replies are GBK; JSON request bodies are URLEncoder.encode(json, "gbk").
 *
 * Run from the repo root, with Gson on the class path (mvn test fetches it): java -cp
 * ~/.m2/repository/com/google/code/gson/gson/2.15.0/gson-2.15.0.jar stubs/server/taxserver/TaxServer.java 8080
 */
package taxserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public final class TaxServer implements HttpHandler {

    static final int PAGE_SIZE = 10;
    static final Charset GBK = Charset.forName("GBK");
    /** Reads whole numbers as Long, others as Double; writes no HTML escapes. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    static final String INVOICE_PATH = "/pages/tf/wsxt/xtzy/syxg/page/sjfpcxi.jsp";
    /** The labels TSJBcontent offers; a complaint's type is the index of its label. */
    static final List<String> COMPLAINT_TYPES = List.of("廉政行风投诉", "财经违纪举报", "税务违法举报", "纳税服务投诉");
    /** FPCXActivity.getHtml() keeps the page from RESULT_START up to RESULT_END. */
    static final String RESULT_START = "<div style=\"margin:3px;height:21px;text-align:center;"
            + "vertical-align:middle;background-color:skyblue\">查询结果</div>";
    static final String RESULT_END = "<div style=\"margin:3px;height:21px;text-align:center;"
            + "background-color:#f0f8ff\"><input type=button";

    private final List<Map<String, Object>> articles;
    private final List<Map<String, Object>> consultations;
    private final List<Map<String, Object>> complaints;
    private final List<Map<String, Object>> calendars;
    private final List<Map<String, Object>> invoices;

    /** Loads the data; articles, consultations and complaints are kept newest first. */
    TaxServer(Path dir) throws IOException {
        articles = newestFirst(load(dir, "articles.json"), "ttime");
        consultations = Collections.synchronizedList(newestFirst(load(dir, "consultations.json"), "tstime"));
        complaints = Collections.synchronizedList(newestFirst(load(dir, "complaints.json"), "tstime"));
        calendars = load(dir, "calendar.json");
        invoices = load(dir, "invoices.json");
    }

    static Path dataDir() {
        return Path.of(System.getProperty("tax.server.data", "stubs/server/data"));
    }

    /** Binds 127.0.0.1:port (0 = any free port), loads the data and starts serving. */
    public static HttpServer start(int port) throws IOException {
        TaxServer handler = new TaxServer(dataDir());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "tax-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("Tax stand-in server at http://127.0.0.1:" + server.getAddress().getPort()
                + "/ (data: " + dataDir().toAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- dispatch

    /**
     * Computes the reply of the path: a List goes out as GBK JSON, a Boolean as a 4-byte int (1
     * stored, 0 refused), a String as a UTF-8 HTML page. A malformed body or query gives [] or 0.
     */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Object reply;
            try {
                Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
                reply = switch (path) {
                    case "/TaxWebapp/ArticleSearch" -> articleSearch(query);
                    case "/TaxWebapp/GetArticles" -> getArticles(query, jsonBody(body));
                    case "/TaxWebapp/ZXListSearch" -> zxSearch(query, null);
                    case "/TaxWebapp/ZXSearch" -> zxSearch(query, readUtf(body));
                    case "/TaxWebapp/MyZx" -> myZx(jsonBody(body));
                    case "/TaxWebapp/ZXInsert" -> zxInsert(jsonBody(body));
                    case "/TaxWebapp/TSJBSearch" -> tsjbSearch(jsonBody(body));
                    case "/TaxWebapp/TSJBInsert" -> tsjbInsert(jsonBody(body));
                    case "/TaxWebapp/GetCalendar" -> getCalendar();
                    case INVOICE_PATH -> invoicePage(query);
                    default -> null;
                };
            } catch (Exception e) {
                reply = path.endsWith("Insert") ? (Object) Boolean.FALSE : List.of();
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof Boolean stored) {
                send(ex, 200, "application/octet-stream", ByteBuffer.allocate(4).putInt(stored ? 1 : 0).array());
            } else if (reply instanceof String page) {
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=GBK", GSON.toJson(reply).getBytes(GBK));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---------------------------------------------------------------- endpoints

    private List<Map<String, Object>> articleSearch(Map<String, String> query) {
        String cid = String.valueOf(Integer.parseInt(query.get("cid").trim()));
        return page(select(articles, a -> text(a, "cid").equals(cid), a -> pick(a, "title", "content", "ttime")), query);
    }

    /** Articles whose title (key 0) or whose title or content (key 1) holds the keyword. */
    private List<Map<String, Object>> getArticles(Map<String, String> query, Map<String, Object> body) {
        String keyword = text(body, "content");
        int key = Integer.parseInt(text(body, "key"));
        if (keyword.isEmpty() || (key != 0 && key != 1)) {
            return List.of();
        }
        return page(select(articles,
                a -> text(a, "title").contains(keyword) || (key == 1 && text(a, "content").contains(keyword)),
                a -> pick(a, "title", "content", "ttime")), query);
    }

    /** All consultations (keyword null) or those whose title or content holds the keyword. */
    private List<Map<String, Object>> zxSearch(Map<String, String> query, String keyword) {
        if (keyword != null && keyword.isBlank()) {
            return List.of();
        }
        return page(select(consultations,
                c -> keyword == null || text(c, "title").contains(keyword) || text(c, "content").contains(keyword),
                c -> pick(c, "title", "content", "name", "answer", "tstime", "hftime", "isanswer")), query);
    }

    /** One person's consultations, unpaged, with the asking time under "date". */
    private List<Map<String, Object>> myZx(Map<String, Object> body) {
        return select(consultations, c -> samePerson(c, body), c -> {
            Map<String, Object> item = pick(c, "title", "content", "name", "answer");
            item.put("date", c.get("tstime"));
            item.putAll(pick(c, "hftime", "isanswer"));
            return item;
        });
    }

    private boolean zxInsert(Map<String, Object> body) {
        Map<String, Object> c = newRecord(body, "title", "name", "tel", "content");
        if (c == null) {
            return false;
        }
        c.put("isanswer", 0L);
        consultations.add(0, c);
        return true;
    }

    /** One person's complaints; an unanswered one has answer " " and hftime "". */
    private List<Map<String, Object>> tsjbSearch(Map<String, Object> body) {
        return select(complaints, c -> samePerson(c, body), c -> {
            Map<String, Object> item = pick(c, "title", "type", "tstime", "content", "name", "tel");
            boolean answered = !text(c, "answer").isEmpty();
            item.put("answer", answered ? text(c, "answer") : " ");
            item.put("hftime", answered ? text(c, "hftime") : "");
            return item;
        });
    }

    private boolean tsjbInsert(Map<String, Object> body) {
        Map<String, Object> c = newRecord(body, "title", "content", "name", "tel");
        int type = COMPLAINT_TYPES.indexOf(text(body, "type"));
        if (c == null || type < 0) {
            return false;
        }
        c.put("type", (long) type);
        complaints.add(0, c);
        return true;
    }

    /** Each calendar of the data file becomes {type, content1..content12}. */
    private List<Map<String, Object>> getCalendar() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cal : calendars) {
            Map<String, Object> item = pick(cal, "type");
            List<?> months = (List<?>) cal.get("months");
            for (int m = 1; m <= 12; m++) {
                item.put("content" + m, String.valueOf(months.get(m - 1)));
            }
            out.add(item);
        }
        return out;
    }

    private String invoicePage(Map<String, String> query) {
        String code = query.getOrDefault("fpdm", "").trim();
        String number = query.getOrDefault("fphm", "").trim();
        String amount = query.getOrDefault("fpje", "").trim();
        if (!code.matches("\\d{12}")) {
            return html("发票代码有误：“" + escape(code) + "”不是12位数字，请核对后重新查询。");
        }
        Map<String, Object> invoice = null;
        for (Map<String, Object> inv : invoices) {
            if (text(inv, "fpdm").equals(code) && text(inv, "fphm").equals(number)) {
                invoice = inv;
            }
        }
        String result;
        if (invoice == null) {
            result = "<p>查无此发票：发票代码 " + code + "，发票号码 " + escape(number) + "。</p>";
        } else if (!sameAmount(text(invoice, "amount"), amount)) {
            result = "<p>发票金额不符：发票代码 " + code + "，发票号码 " + escape(number)
                    + " 的开具金额与您输入的金额 " + escape(amount) + " 不一致。</p>";
        } else {
            result = "<p>发票真实有效</p><table border=1>";
            String[][] rows = {{"发票代码", "fpdm"}, {"发票号码", "fphm"}, {"开票金额", "amount"},
                    {"收款单位", "payee"}, {"开票日期", "date"}};
            for (String[] row : rows) {
                result += "<tr><td>" + row[0] + "</td><td>" + escape(text(invoice, row[1])) + "</td></tr>";
            }
            result += "</table>";
        }
        return html(RESULT_START + result + RESULT_END + " value=\"返回\" onclick=\"history.back()\"></div>");
    }

    private static String html(String body) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                + "<title>发票查询</title></head>\n<body>" + body + "</body></html>\n";
    }

    // ---------------------------------------------------------------- helpers

    /** Page P (from 1) of PAGE_SIZE items, each with flag 1 when a later page exists, else 0. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> query) {
        long page = Long.parseLong(query.getOrDefault("page", "1").trim());
        if (page < 1 || (page - 1) * PAGE_SIZE >= all.size()) {
            return List.of();
        }
        int from = (int) (page - 1) * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, all.size());
        long flag = to < all.size() ? 1 : 0;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : all.subList(from, to)) {
            Map<String, Object> copy = new LinkedHashMap<>(item);
            copy.put("flag", flag);
            out.add(copy);
        }
        return out;
    }

    /** The view of each record that passes the test, in list order (a snapshot of the list). */
    private static List<Map<String, Object>> select(List<Map<String, Object>> list,
            Predicate<Map<String, Object>> test, Function<Map<String, Object>, Map<String, Object>> view) {
        List<Map<String, Object>> records;
        synchronized (list) {
            records = new ArrayList<>(list);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> record : records) {
            if (test.test(record)) {
                out.add(view.apply(record));
            }
        }
        return out;
    }

    private static boolean samePerson(Map<String, Object> record, Map<String, Object> body) {
        String name = text(body, "name");
        String tel = text(body, "tel");
        return !name.isEmpty() && !tel.isEmpty() && name.equals(text(record, "name")) && tel.equals(text(record, "tel"));
    }

    /** An unanswered record of the named fields, asked now; null when a field is missing or blank. */
    private static Map<String, Object> newRecord(Map<String, Object> body, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            if (text(body, key).isEmpty()) {
                return null;
            }
            out.put(key, text(body, key));
        }
        out.put("tstime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        out.put("answer", "");
        out.put("hftime", "");
        return out;
    }

    private static Map<String, Object> pick(Map<String, Object> source, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            Object value = source.get(key);
            out.put(key, value instanceof Number ? value : text(source, key));
        }
        return out;
    }

    /** A string or number field as trimmed text; "" when missing or of another kind. */
    private static String text(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof String || value instanceof Number ? value.toString().trim() : "";
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            query.putIfAbsent(name, URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A body of URLEncoder.encode(json, "gbk"); a body that is plain JSON is taken as GBK text. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonBody(byte[] body) {
        String raw = new String(body, StandardCharsets.ISO_8859_1).trim();
        String json = raw.startsWith("{") ? new String(body, GBK) : URLDecoder.decode(raw, GBK);
        return (Map<String, Object>) GSON.fromJson(json, Object.class);
    }

    /** A body written with DataOutputStream.writeUTF. */
    private static String readUtf(byte[] body) throws IOException {
        return new DataInputStream(new ByteArrayInputStream(body)).readUTF();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> load(Path dir, String name) throws IOException {
        String json = Files.readString(dir.resolve(name), StandardCharsets.UTF_8);
        return (List<Map<String, Object>>) GSON.fromJson(json, Object.class);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list, String timeKey) {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Map<String, Object> m) -> text(m, timeKey)).reversed());
        return sorted;
    }
}
