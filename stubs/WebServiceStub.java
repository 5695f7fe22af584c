/*
 * Stand-in for the app's own web service, which can't be had: a small server on the JDK's
 * com.sun.net.httpserver, for runs and tests on this machine only (it listens on 127.0.0.1).
 * It answers the calls the app makes, on the hosts and ports its code names (stubs/hosts maps
 * them to this machine), in the XML shapes the app's parsers read:
 *   :80   clientapi.example  /ValidCode/SendCode, /ValidCode/CheckCode, /Public/CheckUpdate,
 *                            /Public/Feedback, /Public/SendLogForEmail, /Public/StatDataCollect
 *   :780  token.example      /getlogintoken1
 *   :5280 xmpp.example       /webservice/uploadContacts, /webservice/getFriends
 *   :8080 frs.example, sync.example   /oldfriend/SyncDataServlet (act=syncdata|delete|deleteall)
 * SendCode "delivers" each code as a line of <state>/web/sms.log, the stand-in for the SMS; a
 * good CheckCode creates or updates the XMPP account on prosody (user = phone, password =
 * upper-case MD5 hex of the code) with prosodyctl. Feedback, statistics and crash reports are
 * logged in <state>/web/web.log (reports also kept in <state>/web/reports/); uploaded contacts
 * and call logs are kept in <state>/web/data.ser.
 * Started by stubs/servers.sh:
 *   java stubs/WebServiceStub.java --state DIR --prosody-config FILE --prosody-data DIR
 *        [--version V] [--min-version V]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WebServiceStub {
    static final int CODES_PER_DAY = 5;
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    static final String XMPP_HOST = "xmpp.im-service.example";
    /** The DES scheme of the app's EncryptUtil. */
    static final byte[] DES_KEY = "garlero8".getBytes(StandardCharsets.US_ASCII);

    static File dir;
    static String prosodyConfig, prosodyData;
    static String version = "1.0.b1.400", minVersion = "0";
    static final SecureRandom RND = new SecureRandom();

    record Pending(String code, String sendId, long time) {}

    interface Call {
        String answer(Map<String, String> params) throws Exception;
    }

    /** phone -> the last code sent to it; phone@day -> codes sent that day. */
    static final Map<String, Pending> pending = new HashMap<>();
    static final Map<String, Integer> sendCounts = new HashMap<>();
    /** user -> numbers of their address book; user -> (meeting|date -> call log XML). */
    static HashMap<String, LinkedHashSet<String>> contacts = new HashMap<>();
    static HashMap<String, LinkedHashMap<String, String>> callLogs = new HashMap<>();
    /** Guards contacts and callLogs and their file. */
    static final Object DATA = new Object();

    public static void main(String[] args) throws Exception {
        String state = "/tmp/ssound-servers";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--state": state = args[i + 1]; break;
                case "--prosody-config": prosodyConfig = args[i + 1]; break;
                case "--prosody-data": prosodyData = args[i + 1]; break;
                case "--version": version = args[i + 1]; break;
                case "--min-version": minVersion = args[i + 1]; break;
                default: throw new IllegalArgumentException(args[i]);
            }
        }
        dir = new File(state, "web");
        new File(dir, "reports").mkdirs();
        load();

        serve(80, Map.of(
                "/ValidCode/SendCode", WebServiceStub::sendCode,
                "/ValidCode/CheckCode", WebServiceStub::checkCode,
                "/Public/CheckUpdate", WebServiceStub::checkUpdate,
                "/Public/Feedback", WebServiceStub::feedback,
                "/Public/SendLogForEmail", WebServiceStub::report,
                "/Public/StatDataCollect", WebServiceStub::statistics));
        serve(780, Map.of("/getlogintoken1", p -> String.format("%032x", new BigInteger(128, RND))));
        serve(5280, Map.of(
                "/webservice/uploadContacts", WebServiceStub::uploadContacts,
                "/webservice/getFriends", WebServiceStub::getFriends));
        serve(8080, Map.of("/oldfriend/SyncDataServlet", WebServiceStub::syncData));
        log("web.log", "web service stand-in up, version " + version);
    }

    static void serve(int port, Map<String, Call> routes)
            throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        routes.forEach((path, handler) -> server.createContext(path, ex -> {
            String body;
            int status = 200;
            try {
                if (!ex.getRequestURI().getPath().equals(path)) {
                    status = 404;
                    body = result(404, "no such call");
                } else {
                    body = handler.answer(params(ex));
                }
            } catch (Exception e) {
                status = 500;
                body = result(500, "server error: " + e);
                log("web.log", path + " failed: " + e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Query parameters and url-encoded form fields, decoded in the form's charset. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), "UTF-8", p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(type);
            String charset = m.find() ? m.group(1) : "UTF-8";
            byte[] data = ex.getRequestBody().readAllBytes();
            decodeForm(new String(data, StandardCharsets.US_ASCII), charset, p);
        }
        return p;
    }

    static void decodeForm(String s, String charset, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
    }

    // ---------------------------------------------------------------- SMS code and account

    static String sendCode(Map<String, String> p) {
        String phone = p.getOrDefault("validname", "");
        if (!phone.matches("1\\d{10}")) {
            return result(110402, "手机号码格式不正确");
        }
        String code, sendId;
        int sent;
        synchronized (pending) {
            String key = phone + "@" + LocalDate.now();
            sent = sendCounts.getOrDefault(key, 0);
            if (sent >= CODES_PER_DAY) {
                return result(110407, "今天获取验证码的次数已达上限，请明天再试",
                        "<sendNum>" + sent + "</sendNum><countNum>" + CODES_PER_DAY + "</countNum>");
            }
            code = String.format("%06d", RND.nextInt(1000000));
            sendId = new BigInteger(64, RND).toString(16);
            pending.put(phone, new Pending(code, sendId, System.currentTimeMillis()));
            sendCounts.put(key, ++sent);
        }
        log("sms.log", "SMS to " + phone + ": 【同声】您的验证码是 " + code + "，10分钟内有效。");
        return result(0, "验证码已发送", "<sendNum>" + sent + "</sendNum><countNum>"
                + CODES_PER_DAY + "</countNum><sendId>" + sendId + "</sendId>");
    }

    static String checkCode(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("validname", "");
        String code = p.getOrDefault("validCode", "");
        Pending sent;
        synchronized (pending) {
            sent = pending.get(phone);
        }
        if (sent == null || !sent.sendId().equals(p.get("Sendid"))) {
            return result(110404, "验证码无效，请重新获取");
        }
        if (System.currentTimeMillis() - sent.time() > CODE_LIFETIME_MS) {
            return result(110405, "验证码已过期，请重新获取");
        }
        if (!sent.code().equals(code)) {
            return result(110403, "验证码错误，请重新输入");
        }
        String password = md5(code).toUpperCase();
        if (!prosodyctl("register", phone, XMPP_HOST, password)) {
            return result(110500, "帐号开通失败，请稍后重试");
        }
        synchronized (pending) {
            pending.remove(phone, sent);
        }
        log("web.log", "account " + phone + "@" + XMPP_HOST + " set");
        return result(0, "验证成功");
    }

    static boolean prosodyctl(String... args) throws Exception {
        if (prosodyConfig == null) {
            log("web.log", "no --prosody-config: no XMPP account made");
            return false;
        }
        List<String> cmd = new ArrayList<>(List.of("prosodyctl", "--config", prosodyConfig));
        cmd.addAll(List.of(args));
        Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!proc.waitFor(60, TimeUnit.SECONDS) || proc.exitValue() != 0) {
            log("web.log", "prosodyctl " + args[0] + " " + args[1] + " failed: " + out.trim());
            return false;
        }
        return true;
    }

    /** Whether prosody holds an account for the user (its internal storage's account file). */
    static boolean hasAccount(String user) {
        return prosodyData != null && new File(prosodyData, prosodyName(XMPP_HOST)
                + "/accounts/" + prosodyName(user) + ".dat").isFile();
    }

    /** Prosody's file-name escape: every non-alphanumeric character becomes %xx. */
    static String prosodyName(String s) {
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes(StandardCharsets.UTF_8)) {
            b.append(Character.isLetterOrDigit(c) && c > 0 ? String.valueOf((char) c)
                    : String.format("%%%02x", c & 0xff));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- update, feedback, reports

    static String checkUpdate(Map<String, String> p) {
        String app = p.getOrDefault("version", "").trim();
        if (app.isEmpty()) {
            return "<update><result>-1</result><desc>缺少版本号</desc></update>";
        }
        boolean newer = compareVersions(version, app) > 0;
        boolean forced = newer && compareVersions(minVersion, app) > 0;
        return "<update><result>" + (newer ? 1 : 0) + "</result><forced>" + (forced ? 1 : 0)
                + "</forced><version>" + esc(version) + "</version>"
                + "<url>http://download.example/ssound-" + esc(version) + ".apk</url><desc>"
                + (newer ? "有新版本可以下载" : "当前版本为最新版本") + "</desc></update>";
    }

    /** Compares runs of digits as numbers and other runs as text: 0.9.b6.300 < 1.0.b1.400. */
    static int compareVersions(String a, String b) {
        Pattern run = Pattern.compile("\\d+|[^\\d.\\-_ ]+");
        Matcher ma = run.matcher(a), mb = run.matcher(b);
        while (true) {
            boolean ha = ma.find(), hb = mb.find();
            if (!ha || !hb) {
                return ha ? 1 : hb ? -1 : 0;
            }
            String x = ma.group(), y = mb.group();
            boolean nx = Character.isDigit(x.charAt(0)), ny = Character.isDigit(y.charAt(0));
            int c = nx && ny ? new BigInteger(x).compareTo(new BigInteger(y))
                    : nx != ny ? (nx ? 1 : -1) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
    }

    static String feedback(Map<String, String> p) {
        String text = p.getOrDefault("content", "").trim();
        if (text.isEmpty()) {
            return result(1, "反馈内容为空");
        }
        log("web.log", "feedback from " + p.get("uid") + " <" + p.get("email") + ">: "
                + text.replace('\n', ' '));
        return result(0, "感谢您的反馈");
    }

    static String report(Map<String, String> p) throws IOException {
        String text = p.getOrDefault("content", "");
        if (text.isEmpty()) {
            return result(1, "报告内容为空");
        }
        File file = new File(dir, "reports/report-" + System.currentTimeMillis() + "-"
                + new BigInteger(24, RND).toString(16) + ".txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        log("web.log", "report " + file.getName() + ": " + text.split("\n", 2)[0]);
        return result(0, "报告已收到");
    }

    static String statistics(Map<String, String> p) {
        if (!"StatDataCollect".equals(p.get("action"))) {
            return result(1, "未知操作");
        }
        log("web.log", "statistics " + new TreeMap<>(p));
        return result(0, "ok");
    }

    // ---------------------------------------------------------------- contacts and friends

    static String uploadContacts(Map<String, String> p) throws IOException {
        String param = p.getOrDefault("param", "");
        String jid = tag(param, "jid");
        if (jid.isEmpty()) {
            return "<result><code>1</code><status>jid 为空</status></result>";
        }
        String numbers;
        try {
            numbers = des(Cipher.DECRYPT_MODE, tag(param, "contactsvalue"));
        } catch (Exception e) {
            return "<result><code>2</code><status>contactsvalue 无法解密</status></result>";
        }
        int count;
        synchronized (DATA) {
            LinkedHashSet<String> own = contacts.computeIfAbsent(jid, k -> new LinkedHashSet<>());
            for (String record : numbers.split("\\|")) {
                String number = record.split("\\$")[0].trim();
                if (!number.isEmpty()) {
                    own.add(number);
                }
            }
            count = own.size();
            save();
        }
        return "<result><code>0</code><status>ok</status><count>" + count + "</count></result>";
    }

    /** The user's uploaded numbers that have an XMPP account, as user$phone$3 records. */
    static String getFriends(Map<String, String> p) throws Exception {
        String jid = tag(p.getOrDefault("param", ""), "jid");
        List<String> numbers;
        synchronized (DATA) {
            numbers = new ArrayList<>(contacts.getOrDefault(jid, new LinkedHashSet<>()));
        }
        StringBuilder friends = new StringBuilder();
        for (String number : numbers) {
            if (!number.equals(jid) && hasAccount(number)) {
                friends.append(number).append('$').append(number).append("$3|");
            }
        }
        return "<result><code>0</code><status>ok</status><friendsvalue>"
                + des(Cipher.ENCRYPT_MODE, friends.toString()) + "</friendsvalue></result>";
    }

    static String des(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(DES_KEY, "DES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(
                    cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())),
                StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- meeting call logs

    static String syncData(Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        synchronized (DATA) {
            try {
                switch (act) {
                    case "syncdata": {
                        int n = 0;
                        Matcher m = Pattern.compile("<data>(.*?)</data>", Pattern.DOTALL)
                                .matcher(p.getOrDefault("param", ""));
                        while (m.find()) {
                            String mobile = tag(m.group(1), "mobile");
                            if (!mobile.isEmpty()) {
                                callLogs.computeIfAbsent(mobile, k -> new LinkedHashMap<>()).put(
                                        tag(m.group(1), "meeting") + "|" + tag(m.group(1), "date"),
                                        m.group(1));
                                n++;
                            }
                        }
                        return n == 0 ? result(1, "没有可同步的通话记录")
                                : result(0, "同步成功，共" + n + "条");
                    }
                    case "delete":
                    case "deleteall": {
                        String mobile = p.getOrDefault("mobile", "");
                        if (mobile.isEmpty()) {
                            return result(1, "缺少手机号");
                        }
                        Map<String, String> own = callLogs.getOrDefault(mobile, new LinkedHashMap<>());
                        int n;
                        if (act.equals("deleteall")) {
                            n = own.size();
                            callLogs.remove(mobile);
                        } else {
                            n = own.remove(p.get("meeting") + "|" + p.get("date")) == null ? 0 : 1;
                        }
                        return result(0, "删除成功，共" + n + "条");
                    }
                    default:
                        return result(1, "未知操作: " + act);
                }
            } finally {
                save();
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static String result(int code, String desc) {
        return result(code, desc, "");
    }

    static String result(int code, String desc, String more) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><code>" + code + "</code><desc>"
                + esc(desc) + "</desc>" + more + "</result>";
    }

    static String tag(String text, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    static synchronized void log(String file, String line) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            Files.write(new File(dir, file).toPath(),
                    (time + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println(line);
        }
    }

    @SuppressWarnings("unchecked")
    static void load() {
        File file = new File(dir, "data.ser");
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                contacts = (HashMap<String, LinkedHashSet<String>>) in.readObject();
                callLogs = (HashMap<String, LinkedHashMap<String, String>>) in.readObject();
            } catch (Exception e) {
                log("web.log", "data.ser unreadable, starting empty: " + e);
            }
        }
    }

    /** Called holding DATA. */
    static void save() {
        File tmp = new File(dir, "data.ser.tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(contacts);
            out.writeObject(callLogs);
        } catch (IOException e) {
            log("web.log", "saving data.ser failed: " + e);
            return;
        }
        tmp.renameTo(new File(dir, "data.ser"));
    }
}
