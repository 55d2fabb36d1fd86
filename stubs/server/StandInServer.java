// Stand-in for the company's web service (ProjectManagementService.asmx, SOAP 1.1) and its SMS panel,
// which cannot be reached from here. JDK only. It keeps the seed data (stubs/server/seed.txt) in memory,
// checks each caller's user name and MD5 password, and computes every reply from its data in the formats
// the app's callers parse.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    public static final String NS = "http://pmanage.example/";
    public static final String SERVICE_PATH = "/WebService/ProjectManagementService.asmx";
    public static final String IMAGE_DIR = "files/file_progress_image/";
    /** Activities per ActivityList page. */
    public static final int PAGE_SIZE = 5;
    /** The receiver drops the first character of every SMS body. */
    public static final String SMS_LEAD = "x";
    static final DateTimeFormatter D8 = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter T6 = DateTimeFormatter.ofPattern("HHmmss");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String NO_DATA = "///"; // the app turns a reply starting "///" into its "no data" box

    public static class Company { public int id; public String logo, panel; }
    public static class User { public String name, md5, first, last; public int cp; public Set<String> reports; /* null = all */ }
    public static class Access { public String user, perm; public int pid, type, dec; }
    public static class Project { public int id, kind, cp; public String name; long structSeq; }
    public static class Level { public int id, code, pid, number, parent; public String desc; }
    public static class Activity {
        public int pid, code, id, leaf; public String desc;
        public double total, wfP, wfM, wfO, percent, qty; public LocalDate start, finish;
        public final List<Integer> levelIds = new ArrayList<>(), linkIds = new ArrayList<>();
    }
    public static class Progress {
        public int id, pid, code, kind; public String date, time, comment = "";
        public double percent, qty; public final List<String> images = new ArrayList<>(); long seq;
    }

    final Map<Integer, Company> companies = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Access> access = new ArrayList<>();
    final Map<Integer, Project> projects = new LinkedHashMap<>();
    final List<Level> levels = new ArrayList<>();
    final List<Activity> activities = new ArrayList<>();
    final List<Progress> progress = new ArrayList<>();
    final Map<String, String> keys = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>(); // site path without the leading '/'
    String appVersion = "0", appPath = "NoData", appText = "";
    int nextProgressId = 9001, nextImage = 1;
    long lastStamp, maxRec; // logical clock (epoch seconds) so "changed after" is exact at 1 s resolution
    final LocalDate seedDay = LocalDate.now();
    final long started = Instant.now().getEpochSecond();
    private HttpServer http;

    // ------------------------------------------------------------------ start / stop / accessors

    /** Starts on 127.0.0.1:port (0 = a free port) with the given seed, or (null) stubs/server/seed.txt. */
    public static StandInServer start(int port, File seedOrNull) {
        try {
            StandInServer s = new StandInServer();
            s.load(readSeed(seedOrNull));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; }));
            s.http.start();
            return s;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public void stop() { if (http != null) http.stop(0); }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }                       // BaseServerURL, probe
    public String serviceUrl() { return baseUrl() + SERVICE_PATH.substring(1); }                 // ServerURL
    public String logoBaseUrl() { return baseUrl() + "files/"; }                                 // LogoBaseURL
    public String imageBaseUrl() { return baseUrl() + IMAGE_DIR; }                               // ImageBaseURL

    public synchronized List<Progress> progressRecords() { return new ArrayList<>(progress); }
    public synchronized Progress progress(int id) { for (Progress p : progress) if (p.id == id) return p; return null; }
    /** Names (without .jpg) of the progress pictures held, served at imageBaseUrl() + name + ".jpg". */
    public synchronized List<String> imageNames() {
        List<String> l = new ArrayList<>();
        for (String k : files.keySet()) if (k.startsWith(IMAGE_DIR)) l.add(k.substring(IMAGE_DIR.length(), k.length() - 4));
        Collections.sort(l); return l;
    }
    public synchronized byte[] file(String sitePath) { return files.get(sitePath.replaceFirst("^/+", "")); }
    public synchronized Activity activity(int pid, int code) { for (Activity a : activities) if (a.pid == pid && a.code == code) return a; return null; }
    public synchronized List<Activity> activities(int pid) { return activitiesOf(pid); }
    public synchronized double percent(int pid, int code) { return activity(pid, code).percent; }
    public synchronized User user(String name) { return users.get(name); }
    /** The panel number (CP_PanelNumber) of the user's company: the sender of the panel's replies. */
    public synchronized String panelNumber(String userName) { return companies.get(users.get(userName).cp).panel; }
    /** Makes CheckUpdate offer this version (served at baseUrl() + path; "_force" in the path = mandatory). */
    public synchronized void setAppUpdate(String version, String path, String text) {
        appVersion = version; appPath = path; appText = text == null ? "" : text;
        if (!"NoData".equalsIgnoreCase(path)) files.put(path.replaceFirst("^/+", ""), updateFile(version));
    }
    /** The project's structure changed: the next GetLastPercentUpdates / ^/31 answers status 10. */
    public synchronized void markStructureChanged(int pid) { projects.get(pid).structSeq = recSeq(); }

    // Administrative SMS of the panel (receiver codes 70-72): change the data, return the text to deliver.
    public synchronized String revokeUser(String user) {
        users.remove(user); access.removeIf(a -> a.user.equals(user));
        return SMS_LEAD + "^/70/" + user;
    }
    public synchronized String revokeProject(String user, int pid) {
        access.removeIf(a -> a.user.equals(user) && a.pid == pid);
        return SMS_LEAD + "^/71/0/" + pid + "/" + user;
    }
    public synchronized String grantProject(String user, int pid, int accessType, String permissionAct, int decimals) {
        putAccess(user, pid, accessType, permissionAct, decimals);
        return SMS_LEAD + "^/71/1/" + pid + "/" + user;
    }
    public synchronized String changeAccess(String user, int pid, int accessType, String permissionAct, int decimals) {
        putAccess(user, pid, accessType, permissionAct, decimals);
        return SMS_LEAD + "^/72/" + pid + "/" + user;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? new File(args[1]) : null);
        System.out.println("Stand-in web service and SMS panel at " + s.baseUrl());
        System.out.println("  ServerURL     " + s.serviceUrl());
        System.out.println("  ImageBaseURL  " + s.imageBaseUrl());
        System.out.println("  LogoBaseURL   " + s.logoBaseUrl());
        System.out.println("Type '<sender mobile> <sms text>' to try the panel, e.g. 09121111111 ^/52/12");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String l; (l = in.readLine()) != null; ) {
            String[] f = l.trim().split("\\s+", 2);
            if (f.length == 2) System.out.println(s.handleSms(f[0], f[1]));
        }
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ seed

    static List<String> readSeed(File f) throws IOException {
        if (f == null) {
            InputStream res = StandInServer.class.getResourceAsStream("seed.txt");
            if (res != null) try (BufferedReader r = new BufferedReader(new InputStreamReader(res, StandardCharsets.UTF_8))) {
                List<String> l = new ArrayList<>(); for (String s; (s = r.readLine()) != null; ) l.add(s); return l;
            }
            List<File> roots = new ArrayList<>(); roots.add(new File("").getAbsoluteFile());
            try { roots.add(new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())); } catch (Exception ignored) { }
            search:
            for (File r : roots) for (File d = r; d != null; d = d.getParentFile()) {
                File c = new File(d, "stubs/server/seed.txt");
                if (c.isFile()) { f = c; break search; }
            }
            if (f == null) throw new FileNotFoundException("stubs/server/seed.txt not found above " + roots + "; pass the file");
        }
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    LocalDate day(String s) {
        s = s.trim();
        if (s.startsWith("T")) return seedDay.plusDays(s.length() == 1 ? 0 : Long.parseLong(s.substring(1).replace("+", "")));
        return LocalDate.parse(s, D8);
    }

    void load(List<String> lines) {
        List<String[]> seedProgress = new ArrayList<>();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "company": { Company c = new Company(); c.id = i(f[1]); c.logo = f[2]; c.panel = f[3]; companies.put(c.id, c);
                    files.put("files/" + c.logo, picture(new Color(40 + c.id * 30 % 200, 70, 150), "png")); break; }
                case "user": { User u = new User(); u.name = f[1]; u.md5 = md5(f[2]); u.first = f[3]; u.last = f[4]; u.cp = i(f[5]);
                    u.reports = f[6].equals("all") ? null : new HashSet<>(Arrays.asList(f[6].split(",")));
                    users.put(u.name, u); break; }
                case "access": putAccess(f[1], i(f[2]), i(f[3]), f[4], i(f[5])); break;
                case "key": keys.put(f[1], f[2]); break;
                case "app": setAppUpdate(f[1], f[2], f[3]); break;
                case "project": { Project p = new Project(); p.id = i(f[1]); p.name = f[2]; p.kind = i(f[3]); p.cp = i(f[4]); projects.put(p.id, p); break; }
                case "level": { Level l = new Level(); l.id = i(f[1]); l.code = i(f[2]); l.pid = i(f[3]); l.number = i(f[4]); l.desc = f[5]; l.parent = i(f[6]); levels.add(l); break; }
                case "activity": { Activity a = new Activity(); a.pid = i(f[1]); a.code = i(f[2]); a.id = i(f[3]); a.desc = f[4]; a.leaf = i(f[5]);
                    a.total = d(f[6]); a.wfP = d(f[7]); a.wfM = d(f[8]); a.wfO = d(f[9]); a.start = day(f[10]); a.finish = day(f[11]); activities.add(a); break; }
                case "progress": seedProgress.add(f); break;
                default: throw new IllegalArgumentException("seed: unknown record " + line);
            }
        }
        int alId = 1; // activity-level links: the leaf level and every level above it, top first
        for (Activity a : activities) {
            for (Level l = level(a.leaf); l != null; l = level(l.parent)) a.levelIds.add(0, l.id);
            for (int k = 0; k < a.levelIds.size(); k++) a.linkIds.add(alId++);
        }
        seedProgress.sort(Comparator.comparing((String[] f) -> day(f[3])).thenComparing(f -> f[4]));
        for (String[] f : seedProgress) {
            Activity a = activity(i(f[1]), i(f[2]));
            long seq = Math.min(day(f[3]).atTime(LocalTime.parse(f[4], T6)).atZone(ZoneId.systemDefault()).toEpochSecond(), started - 1);
            Progress p = newProgress(a, 1, d(f[5]), day(f[3]).format(D8), f[4], seq); // before any stamp handed out
            p.comment = clean(f[6]);
            for (int n = 1; n <= i(f[7]); n++) storeImage(p, picture(new Color(120, 60 + 40 * n, 60), "jpg"));
        }
    }

    void putAccess(String user, int pid, int type, String perm, int dec) {
        access.removeIf(a -> a.user.equals(user) && a.pid == pid);
        Access a = new Access(); a.user = user; a.pid = pid; a.type = type; a.perm = perm == null || perm.isEmpty() ? "-1" : perm; a.dec = dec;
        access.add(a);
    }

    // ------------------------------------------------------------------ HTTP / SOAP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString(); // raw form: "//apk/x" must not become authority "apk"
            if (path.contains("?")) path = path.substring(0, path.indexOf('?'));
            path = URLDecoder.decode(path.replaceAll("/+", "/"), "UTF-8");
            if (path.equalsIgnoreCase(SERVICE_PATH) && "POST".equalsIgnoreCase(ex.getRequestMethod())) { soap(ex); return; }
            if (path.equals("/") || path.equalsIgnoreCase(SERVICE_PATH)) {
                send(ex, 200, "text/plain; charset=utf-8", "stand-in ProjectManagementService: OK\n".getBytes(StandardCharsets.UTF_8)); return;
            }
            byte[] b = file(path);
            if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                    : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", b);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally { ex.close(); }
    }

    private void soap(HttpExchange ex) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        try { f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ignored) { }
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(buf.toByteArray()));
        NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
        Element call = bodies.getLength() > 0 ? firstElement(bodies.item(0)) : null;
        Map<String, String> params = new LinkedHashMap<>();
        String method = null;
        if (call != null) {
            method = local(call);
            for (Node c = call.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element) params.put(local(c), c.getTextContent());
        }
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        if (method == null && action != null) method = action.replace("\"", "").replaceFirst(".*/", "");
        if (method == null) method = "Unknown";
        String result = invoke(method, params);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + esc(result) + "</" + method + "Result></"
                + method + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static Element firstElement(Node n) { for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c; return null; }
    static String local(Node n) { return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst(".*:", ""); }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // ------------------------------------------------------------------ the web methods

    /** One web-service call as the .asmx would answer it (params by their SOAP names). */
    public synchronized String invoke(String method, Map<String, String> p) {
        User u = users.get(p.get("UserName"));
        boolean ok = u != null && p.get("Password") != null && u.md5.equalsIgnoreCase(p.get("Password").trim());
        if (method.equals("Login")) return ok ? login(u) : "fail";
        if (method.equals("ChangePassword")) {
            String nw = p.get("NewPass");
            if (!ok || !u.md5.equalsIgnoreCase(String.valueOf(p.get("OldPass")))) return "0";
            if (nw == null || !nw.trim().matches("[0-9a-fA-F]{32}")) return "fail";
            u.md5 = nw.trim().toLowerCase(); return "1";
        }
        if (!ok) return "-1|-1|نام کاربری یا رمز عبور نادرست است";
        try {
            switch (method) {
                case "ProjectList": return projectList(u);
                case "LevelList": return levelList(u);
                case "ActivityList": return activityList(u, p.get("ProjectIDs"), i(p.get("PageNo")));
                case "GetActivityLevels": return activityLevels(p.get("ActivityIDs"));
                case "GetCompanyInfo": return companyInfo(u, p.get("ProjectID"));
                case "CheckUpdate": return newer(appVersion, p.get("Version")) && !appPath.equalsIgnoreCase("NoData")
                        ? appVersion + "|" + appPath + (appText.isEmpty() ? "" : "|" + appText) : appVersion + "|NoData";
                case "SetNewPercent": return setNewPercent(u, p.get("ReqParams"));
                case "SaveProgressComment": {
                    Progress pr = progress(i(p.get("ProgressID")));
                    if (pr == null) return "0";
                    pr.comment = clean(p.get("CommentStr")); return "1";
                }
                case "SaveProgressImage": return saveImage(p);
                case "GetLastPercentUpdates": return lastUpdates(u, p.get("ProjectID"), p.get("LastUpdateDate"), p.get("LastUpdateTime"));
                case "DetailedReport": case "ColumnReport": case "DailyReport": case "ThreeWeeklyReport": case "DelaysReport":
                case "DoneActivitiesReport": case "ProblemsReport": case "TimingProgramReport": {
                    String r = report(u, method, p);
                    return r == null ? NO_DATA : r;
                }
                default: return "-1|-1|unknown method " + method;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "-1|-1|" + e;
        }
    }

    String login(User u) {
        StringBuilder b = new StringBuilder();
        for (Access a : accessOf(u.name)) {
            if (b.length() > 0) b.append('|');
            b.append(join("~", u.first, u.last, a.type, a.pid, a.perm.equals("-1") ? "-1" : a.perm + ",", a.dec, u.cp));
        }
        return b.length() > 0 ? b.toString() : join("~", u.first, u.last, 0, 0, "-1", 0, u.cp);
    }

    String projectList(User u) {
        List<String> l = new ArrayList<>();
        for (Access a : accessOf(u.name)) {
            Project p = projects.get(a.pid);
            if (p == null) continue;
            int n = 0;
            for (Level lv : levels) if (lv.pid == p.id) n = Math.max(n, lv.number);
            l.add(join("~", p.id, p.name, n, p.kind, p.cp));
        }
        return l.isEmpty() ? "No Project" : String.join("|", l);
    }

    String levelList(User u) {
        List<String> l = new ArrayList<>();
        for (Access a : accessOf(u.name))
            for (Level lv : levels) if (lv.pid == a.pid) l.add(join("~", lv.id, lv.code, lv.pid, lv.number, lv.desc, lv.parent));
        LocalDateTime t = toTime(stamp());
        return t.format(D8) + "_" + t.format(T6) + "_" + String.join("|", l);
    }

    String activityList(User u, String pidText, int page) {
        int pid = i(pidText);
        if (accessTo(u, pid) == null || page < 1) return "NoData";
        List<Activity> all = activitiesOf(pid);
        List<String> l = new ArrayList<>();
        for (int k = (page - 1) * PAGE_SIZE; k < all.size() && k < page * PAGE_SIZE; k++) {
            Activity a = all.get(k);
            l.add(join("~", a.code, a.id, a.pid, a.desc, fmt(a.percent), a.leaf, fmt(a.qty), fmt(a.total), fmt(a.wfP), fmt(a.wfM),
                    fmt(a.wfO), a.start.format(D8), a.finish.format(D8), all.size()));
        }
        return l.isEmpty() ? "NoData" : String.join("|", l);
    }

    String activityLevels(String ids) {
        List<String> l = new ArrayList<>();
        for (int id : new LinkedHashSet<>(ints(ids)))
            for (Activity a : activities) if (a.id == id)
                for (int k = 0; k < a.levelIds.size(); k++) l.add(join("~", a.linkIds.get(k), a.id, a.levelIds.get(k)));
        return l.isEmpty() ? "0~0~0" : String.join("|", l); // never empty (the caller always reads one element)
    }

    String companyInfo(User u, String pidText) {
        Project p = projects.get(i(pidText));
        Company c = companies.get(p != null ? p.cp : u.cp);
        return c == null ? "-1|-1|no company" : join("~", c.id, c.logo, c.panel);
    }

    /** ReqParams = P_ID|codes|values|kinds|1|mobile. Answers 0-codes-progressIDs, or the error code 1..7. */
    String setNewPercent(User u, String req) {
        String[] f = (req == null ? "" : req).split("\\|", -1);
        if (f.length < 4) return "4";
        List<Integer> ids = new ArrayList<>();
        String r = recordProgress(u, f[0], f[1], f[2], f[3], ids);
        return r.equals("0") ? "0-" + csv(f[1]) + "-" + join(",", ids.toArray()) : r;
    }

    String recordProgress(User u, String pidText, String codesText, String valuesText, String kindsText, List<Integer> idsOut) {
        int pid;
        try { pid = Integer.parseInt(pidText.trim()); } catch (RuntimeException e) { return "1"; }
        Access acc = accessTo(u, pid);
        if (acc == null || !projects.containsKey(pid)) return "1";
        String[] codes = split(codesText), values = split(valuesText), kinds = split(kindsText);
        if (codes.length == 0 || codes.length != values.length || codes.length != kinds.length) return "3";
        int[] c = new int[codes.length], k = new int[codes.length]; double[] v = new double[codes.length];
        try {
            for (int n = 0; n < codes.length; n++) {
                c[n] = Integer.parseInt(codes[n]); k[n] = Integer.parseInt(kinds[n]); v[n] = Double.parseDouble(values[n]);
                if (Double.isNaN(v[n]) || Double.isInfinite(v[n])) return "4";
            }
        } catch (NumberFormatException e) { return "4"; }
        Activity[] a = new Activity[codes.length];
        Set<String> allowed = acc.perm.equals("-1") ? null : new HashSet<>(Arrays.asList(split(acc.perm)));
        for (int n = 0; n < codes.length; n++) {
            if (k[n] != 1 && k[n] != 2) return "6";
            a[n] = activity(pid, c[n]);
            if (a[n] == null || (allowed != null && !allowed.contains(String.valueOf(c[n])))) return "2";
            if (k[n] == 2 && a[n].wfP <= 0) return "7";
            if (v[n] < 0 || (k[n] == 1 ? v[n] > 100 : v[n] > a[n].total)) return "5";
        }
        LocalDateTime now = LocalDateTime.now();
        for (int n = 0; n < codes.length; n++)
            idsOut.add(newProgress(a[n], k[n], v[n], now.format(D8), now.format(T6), recSeq()).id);
        return "0";
    }

    Progress newProgress(Activity a, int kind, double value, String date, String time, long seq) {
        Progress p = new Progress();
        p.id = nextProgressId++; p.pid = a.pid; p.code = a.code; p.kind = kind;
        p.date = date; p.time = time; p.seq = seq;
        if (kind == 1) { p.percent = value; p.qty = round2(a.total * value / 100); }
        else { p.qty = value; p.percent = round2(value * 100 / a.total); }
        a.percent = p.percent; a.qty = p.qty;
        progress.add(p);
        return p;
    }

    String saveImage(Map<String, String> p) {
        String path = p.get("ImagePath");
        byte[] img;
        try { img = Base64.getMimeDecoder().decode(String.valueOf(p.get("base64ImageStr")).trim()); } catch (IllegalArgumentException e) { img = new byte[0]; }
        String ok = img.length == 0 ? "0" : "1";
        if (img.length > 0) storeImage(progress(i(p.get("ProgressID"))), img);
        return path != null ? path + "|" + ok : ok;
    }

    void storeImage(Progress p, byte[] img) {
        String name = p != null ? "p" + p.id + "_" + (p.images.size() + 1) : "u" + nextImage++;
        if (p != null) p.images.add(name);
        files.put(IMAGE_DIR + name + ".jpg", img);
    }

    /** "<yyyy-MM-dd HH:mm:ss>_0", "..._10" (structure changed), or "..._code-percent-qty/code-percent-qty...". */
    String lastUpdates(User u, String pidText, String date, String time) {
        int pid = i(pidText);
        if (accessTo(u, pid) == null || !projects.containsKey(pid)) return "-1|-1|wrong project id";
        long since = 0;
        try { since = LocalDateTime.of(LocalDate.parse(date.trim(), D8), LocalTime.parse(time.trim().substring(0, 6), T6)).atZone(ZoneId.systemDefault()).toEpochSecond(); }
        catch (RuntimeException ignored) { }
        String head = toTime(stamp()).format(STAMP) + "_";
        if (projects.get(pid).structSeq > since) return head + "10";
        Set<Integer> changed = new LinkedHashSet<>();
        for (Progress p : progress) if (p.pid == pid && p.seq > since) changed.add(p.code);
        List<String> l = new ArrayList<>();
        for (int code : changed) { Activity a = activity(pid, code); l.add(a.code + "-" + fmt(a.percent) + "-" + fmt(a.qty)); }
        return head + (l.isEmpty() ? "0" : String.join("/", l));
    }

    // ------------------------------------------------------------------ reports

    /** The report's payload, "8" without access, or null when there is nothing to report. */
    String report(User u, String method, Map<String, String> p) {
        int pid = i(p.get("ProjectID"));
        if ((u.reports != null && !u.reports.contains(method)) || accessTo(u, pid) == null) return "8";
        LocalDate day = date(p.get("ReportDate"), LocalDate.now());
        int wf = i(p.containsKey("WfKind") ? p.get("WfKind") : p.get("WFKind"));
        List<Activity> acts = activitiesOf(pid);
        List<String> codes = new ArrayList<>();
        List<List<String>> cols = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        switch (method) {
            case "DetailedReport": { // month ends from the first start to the last finish: D/CP/P/CR/R
                List<Activity> sel = byWbs(acts, p.get("WbsIDs"));
                if (weight(sel, wf) <= 0) return null;
                LocalDate first = sel.get(0).start, last = sel.get(0).finish;
                for (Activity a : sel) { if (a.start.isBefore(first)) first = a.start; if (a.finish.isAfter(last)) last = a.finish; }
                double cp0 = 0, cr0 = 0;
                for (YearMonth m = YearMonth.from(first); !m.isAfter(YearMonth.from(last)); m = m.plusMonths(1)) {
                    LocalDate end = m.atEndOfMonth().isAfter(last) ? last : m.atEndOfMonth();
                    LocalDate realDay = end.isAfter(day) ? day : end;
                    double cp = 0, cr = 0, w = weight(sel, wf);
                    for (Activity a : sel) { cp += wf(a, wf) * programAt(a, end) / w; cr += wf(a, wf) * realAt(a, realDay) / w; }
                    codes.add(end.format(D8));
                    cols.get(0).add(fmt(cp)); cols.get(1).add(fmt(cp - cp0)); cols.get(2).add(fmt(cr)); cols.get(3).add(fmt(cr - cr0));
                    cp0 = cp; cr0 = cr;
                }
                return sections(codes, cols, 4);
            }
            case "ColumnReport": { // per level of ReportLevel: IDs/PROG/REAL
                List<Activity> sel = byWbs(acts, p.get("WbsIDs"));
                int number = i(p.get("ReportLevel"));
                for (Level l : levels) {
                    if (l.pid != pid || l.number != number) continue;
                    List<Activity> under = new ArrayList<>();
                    for (Activity a : sel) if (a.levelIds.contains(l.id)) under.add(a);
                    double w = weight(under, wf);
                    if (w <= 0) continue;
                    double pr = 0, re = 0;
                    for (Activity a : under) { pr += wf(a, wf) * programAt(a, day) / w; re += wf(a, wf) * realAt(a, day) / w; }
                    codes.add(String.valueOf(l.id)); cols.get(0).add(fmt(pr)); cols.get(1).add(fmt(re));
                }
                return sections(codes, cols, 2);
            }
            case "DailyReport": // planned for the day or progressed yesterday/today: codes/yesterday%/today%/program
                for (Activity a : acts) {
                    boolean planned = !day.isBefore(a.start) && !day.isAfter(a.finish), moved = false;
                    for (Progress pr : progress)
                        if (pr.pid == pid && pr.code == a.code && (pr.date.equals(day.format(D8)) || pr.date.equals(day.minusDays(1).format(D8)))) moved = true;
                    if (!planned && !moved) continue;
                    codes.add(String.valueOf(a.code));
                    add(cols, fmt(realAt(a, day.minusDays(1))), fmt(realAt(a, day)), fmt(programAt(a, day)));
                }
                return sections(codes, cols, 3);
            case "ThreeWeeklyReport": // planned within last week .. two weeks ahead: codes/today%/program at the window's end
                for (Activity a : acts) {
                    if (a.start.isAfter(day.plusDays(14)) || a.finish.isBefore(day.minusDays(7))) continue;
                    codes.add(String.valueOf(a.code));
                    add(cols, fmt(realAt(a, day)), fmt(programAt(a, day.plusDays(14))));
                }
                return sections(codes, cols, 2);
            case "DelaysReport": // behind the program: codes/delay in days/program/real
                for (Activity a : acts) {
                    double pr = programAt(a, day), re = realAt(a, day);
                    if (pr - re < 0.005) continue;
                    long elapsed = ChronoUnit.DAYS.between(a.start, day) + 1, dur = ChronoUnit.DAYS.between(a.start, a.finish) + 1;
                    codes.add(String.valueOf(a.code));
                    add(cols, String.valueOf(Math.max(0, Math.round(elapsed - re * dur / 100))), fmt(pr), fmt(re));
                }
                return sections(codes, cols, 3);
            case "TimingProgramReport": // codes/real start/real end (yyyyMMdd, 0 = not yet)/program today
                for (Activity a : acts) {
                    String rs = "0", re = "0";
                    for (Progress pr : history(a)) {
                        if (rs.equals("0") && pr.percent > 0) rs = pr.date;
                        if (re.equals("0") && pr.percent >= 100) re = pr.date;
                    }
                    codes.add(String.valueOf(a.code));
                    add(cols, rs, re, fmt(programAt(a, day)));
                }
                return sections(codes, cols, 3);
            case "DoneActivitiesReport": { // progressed in [Start, End]: codes/prog begin/prog end/prog period/real begin/real end/real period
                LocalDate s = date(p.get("StartDate"), null), e = date(p.get("EndDate"), null);
                if (s == null || e == null || s.isAfter(e)) return null;
                LocalDate before = s.minusDays(1);
                for (Activity a : acts) {
                    if (wf(a, wf) <= 0 || realAt(a, e) <= realAt(a, before)) continue;
                    double pb = programAt(a, before), pe = programAt(a, e), rb = realAt(a, before), re = realAt(a, e);
                    codes.add(String.valueOf(a.code));
                    add(cols, fmt(pb), fmt(pe), fmt(pe - pb), fmt(rb), fmt(re), fmt(re - rb));
                }
                return sections(codes, cols, 6);
            }
            case "ProblemsReport": { // progress with a comment or photo in [Start, End]: codes/dates/times/%/qty/comments/img1/img2/img3
                LocalDate s = date(p.get("StartDate"), null), e = date(p.get("EndDate"), null);
                if (s == null || e == null) return null;
                int only = i(p.get("ActivityCode"));
                List<Progress> rows = new ArrayList<>();
                for (Progress pr : progress)
                    if (pr.pid == pid && (only <= 0 || pr.code == only) && pr.date.compareTo(s.format(D8)) >= 0
                            && pr.date.compareTo(e.format(D8)) <= 0 && (!pr.comment.isEmpty() || !pr.images.isEmpty())) rows.add(pr);
                rows.sort(Comparator.comparing((Progress pr) -> pr.date + pr.time).thenComparingInt(pr -> pr.id));
                for (Progress pr : rows) {
                    codes.add(String.valueOf(pr.code));
                    add(cols, pr.date, pr.time, fmt(pr.percent), fmt(pr.qty), pr.comment,
                            pr.images.size() > 0 ? pr.images.get(0) : "", pr.images.size() > 1 ? pr.images.get(1) : "", pr.images.size() > 2 ? pr.images.get(2) : "");
                }
                if (codes.isEmpty()) return null;
                StringBuilder b = new StringBuilder(String.join(",", codes));
                for (int c = 0; c < 8; c++) {
                    String sec = String.join(",", cols.get(c));
                    b.append('/').append(c >= 5 && (sec.isEmpty() || sec.startsWith(",")) ? "," + sec : sec); // String.split drops empty trailing sections, ValueKeeper.Split a leading comma
                }
                return b.toString();
            }
            default: return null;
        }
    }

    static void add(List<List<String>> cols, String... values) { for (int k = 0; k < values.length; k++) cols.get(k).add(values[k]); }

    static String sections(List<String> codes, List<List<String>> cols, int n) {
        if (codes.isEmpty()) return null;
        StringBuilder b = new StringBuilder(String.join(",", codes));
        for (int c = 0; c < n; c++) b.append('/').append(String.join(",", cols.get(c)));
        return b.toString();
    }

    /** WbsIDs: "-1" = all, else groups "id,id,-id,-" (one per level); an activity must be linked into every group. */
    List<Activity> byWbs(List<Activity> acts, String wbs) {
        List<Set<Integer>> groups = new ArrayList<>();
        if (wbs != null && !wbs.trim().equals("-1"))
            for (String g : wbs.split("-")) { Set<Integer> s = new HashSet<>(ints(g)); if (!s.isEmpty()) groups.add(s); }
        List<Activity> sel = new ArrayList<>();
        next:
        for (Activity a : acts) {
            for (Set<Integer> g : groups) if (Collections.disjoint(g, a.levelIds)) continue next;
            sel.add(a);
        }
        return sel;
    }

    static double wf(Activity a, int kind) { return kind == 2 ? a.wfM : kind == 3 ? a.wfO : a.wfP; }
    static double weight(List<Activity> l, int kind) { double w = 0; for (Activity a : l) w += wf(a, kind); return w; }

    /** Planned percent at the end of the day: linear from start to finish. */
    static double programAt(Activity a, LocalDate d) {
        if (d.isBefore(a.start)) return 0;
        if (!d.isBefore(a.finish)) return 100;
        return 100.0 * (ChronoUnit.DAYS.between(a.start, d) + 1) / (ChronoUnit.DAYS.between(a.start, a.finish) + 1);
    }

    /** Recorded percent at the end of the day (the last progress on or before it). */
    double realAt(Activity a, LocalDate d) {
        double r = 0; String day = d.format(D8);
        for (Progress p : history(a)) if (p.date.compareTo(day) <= 0) r = p.percent;
        return r;
    }

    List<Progress> history(Activity a) { // by date, then in the order recorded
        List<Progress> l = new ArrayList<>();
        for (Progress p : progress) if (p.pid == a.pid && p.code == a.code) l.add(p);
        l.sort(Comparator.comparing((Progress p) -> p.date).thenComparingInt(p -> p.id));
        return l;
    }

    // ------------------------------------------------------------------ SMS panel

    /**
     * One SMS the app sent to the panel from the given mobile number; returns the panel's
     * reply text (with the leading character the receiver drops), or null when the panel does not answer.
     */
    public synchronized String handleSms(String fromNumber, String text) {
        if (text == null || !text.trim().startsWith("^/")) return null;
        String[] f = text.trim().split("/", -1);
        String code = f[1].trim();
        if (code.equals("30")) {
            String mobile = f.length > 2 ? keys.get(f[2].trim()) : null;
            return SMS_LEAD + "^/30/" + (mobile != null ? "1/" + mobile : "0");
        }
        User u = null;
        for (User x : users.values()) if (mobile(x.name).equals(mobile(fromNumber))) u = x;
        if (u == null) return null;
        String lead = SMS_LEAD + "^/" + code + "/";
        Map<String, String> p = new HashMap<>();
        try {
            switch (code) {
                case "20": {
                    List<Integer> ids = new ArrayList<>();
                    String r = f.length < 6 ? "4" : recordProgress(u, f[2], f[3], f[5], f[4], ids);
                    return lead + (r.equals("0") ? "0-" + csv(f[3]) + "-" + join(",", ids.toArray()) + "-" + f[2].trim() : r);
                }
                case "31": {
                    String r = lastUpdates(u, f[2], f[3], f[4]);
                    return r.startsWith("-1|") ? null : lead + f[2].trim() + "/" + r;
                }
                case "50": p.put("WfKind", f[3]); p.put("WbsIDs", f[4]); break;
                case "51": p.put("WfKind", f[3]); p.put("ReportLevel", f[4]); p.put("WbsIDs", f[5]); break;
                case "52": case "53": case "54": break;
                case "55": p.put("WFKind", f[3]); p.put("StartDate", f[4]); p.put("EndDate", f[5]); break;
                default: return null;
            }
            p.put("ProjectID", f[2]);
            String[] methods = {"DetailedReport", "ColumnReport", "DailyReport", "ThreeWeeklyReport", "DelaysReport", "DoneActivitiesReport"};
            String r = report(u, methods[Integer.parseInt(code) - 50], p);
            return lead + (r == null ? "0" : r);
        } catch (RuntimeException e) { // a text the panel cannot read
            return code.equals("31") ? null : lead + (code.equals("20") ? "4" : "0");
        }
    }

    static String mobile(String n) { // 09121234567, +989121234567, 989121234567 -> 9121234567
        String d = n == null ? "" : n.replaceAll("[^0-9]", "");
        if (d.startsWith("98") && d.length() == 12) d = d.substring(2);
        return d.startsWith("0") ? d.substring(1) : d;
    }

    // ------------------------------------------------------------------ helpers

    Level level(int id) { for (Level l : levels) if (l.id == id) return l; return null; }
    List<Access> accessOf(String user) { List<Access> l = new ArrayList<>(); for (Access a : access) if (a.user.equals(user)) l.add(a); return l; }
    Access accessTo(User u, int pid) { for (Access a : access) if (a.user.equals(u.name) && a.pid == pid && projects.containsKey(pid)) return a; return null; }
    List<Activity> activitiesOf(int pid) { List<Activity> l = new ArrayList<>(); for (Activity a : activities) if (a.pid == pid) l.add(a); return l; }

    // Instant.now(), not System.currentTimeMillis(): Robolectric redirects the latter to its fake clock in classes it loads.
    long recSeq() { long t = Math.max(Instant.now().getEpochSecond(), lastStamp + 1); maxRec = Math.max(maxRec, t); return t; }
    long stamp() { long t = Math.max(Math.max(Instant.now().getEpochSecond(), maxRec), lastStamp); lastStamp = t; return t; }
    static LocalDateTime toTime(long epochSecond) { return Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()).toLocalDateTime(); }

    static LocalDate date(String s, LocalDate dflt) {
        try { return LocalDate.parse(s.trim(), D8); } catch (RuntimeException e) { return dflt; }
    }
    static int i(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; } }
    static double d(String s) { return Double.parseDouble(s.trim()); }
    static String[] split(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l.toArray(new String[0]);
    }
    static String csv(String s) { return String.join(",", split(s)); }
    static List<Integer> ints(String s) { List<Integer> l = new ArrayList<>(); for (String x : split(s)) if (i(x) >= 0) l.add(i(x)); return l; }
    static String join(String sep, Object... o) { StringBuilder b = new StringBuilder(); for (int k = 0; k < o.length; k++) b.append(k > 0 ? sep : "").append(o[k]); return b.toString(); }
    static String clean(String s) { return s == null ? "" : s.replaceAll("[|~,/\\-_\\r\\n]", " ").trim(); }
    static double round2(double v) { return Math.round(v * 100) / 100.0; }
    static String fmt(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return "0";
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    /** The versions' dot-separated parts compared in turn as numbers: 1.10 is newer than 1.9. */
    static boolean newer(String offered, String installed) {
        try {
            String[] o = offered.split("\\."), i = (installed == null ? "0" : installed).split("\\.");
            for (int k = 0; k < Math.max(o.length, i.length); k++) {
                int d = Integer.parseInt(k < o.length ? o[k].trim() : "0") - Integer.parseInt(k < i.length ? i[k].trim() : "0");
                if (d != 0) return d > 0;
            }
            return false;
        } catch (RuntimeException e) { return false; }
    }

    public static String md5(String plain) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '&') b.append("&amp;"); else if (c == '<') b.append("&lt;"); else if (c == '>') b.append("&gt;");
            else if (c == '"') b.append("&quot;"); else if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') b.append(c);
        }
        return b.toString();
    }

    /** A small picture (logo PNG or progress JPEG): a coloured disc on white. */
    static byte[] picture(Color color, String format) {
        try {
            BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(Color.WHITE); g.fillRect(0, 0, 96, 96);
            g.setColor(color); g.fillOval(8, 8, 80, 80);
            g.dispose();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, format, o);
            return o.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** The update file CheckUpdate points at: a small zip standing in for the APK. */
    static byte[] updateFile(String version) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(o)) {
                z.putNextEntry(new ZipEntry("README.txt"));
                z.write(("Stand-in update file, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return o.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
