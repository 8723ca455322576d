// Stand-in for the publisher's server: a small HTTP server (JDK only) that answers the app's feed
// (app/feed2.asp), API (app/api.asp), jobs (de/app_api/v1), print page, image, video and web page
// requests. Every answer is built from the small data set below and the request's parameters.
// For tests it also lists the comments it accepted for an article: /comments?id=<article id>.
// Run: java stubs/server/StandInServer.java [port]   (default 8089, bound to 127.0.0.1)
// Tests: StandInServer.start(port) ... stop().

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class StandInServer {

    // ---------------------------------------------------------------- data set

    record Category(int id, String name) {}

    /** kind: "news" (regular, in a category), "five" (five questions), "procon" (pro and contra). */
    record News(String id, String kind, int cat, int daysAgo, int hour, int views, boolean gallery,
                String title, String teaser, String pro, String contra) {
        String num() { return id.substring("news-".length()); }
    }

    record Theme(String id, String title, String teaser, List<String> newsIds) {}

    record Blog(int id, String title, String teaser) {}

    record BlogPost(String id, int blog, int daysAgo, String title, String text) {}

    record Issue(String id, String type, String label, LocalDate date) {
        String title() { return "Issue " + label; }
    }

    record PrintArticle(String id, String issue, String section, String title, String text) {
        /** Same mapping as the app's Server.getPrintWebItemUrl, without host and suffix. */
        String path() { return id.replace("-", "/").replace("appprint", "print"); }
    }

    record User(String password, boolean registered) {}

    /** ids holds every taxonomy id of the job (speciality, position, activity, employment, region). */
    record Job(String id, String title, String text, String city, String postcode, double lat, double lon,
               String workplace, String function, boolean top, int daysAgo, Set<String> ids) {}

    /** kind is one of the five taxonomy titles the app's ParseJobsDataTask maps. */
    record Option(String kind, String id, String parent, boolean popular, String label) {}

    public record Comment(String mode, String email, String articleId, String title, String text) {}

    static final List<Category> CATEGORIES = List.of(
            new Category(1, "Politics"), new Category(2, "Medicine"), new Category(3, "Research"));

    static final List<News> NEWS = List.of(
            news("news-101", 1, 0, 9, 540, true, "Parliament passes hospital reform",
                    "The hospital reform bill passed its final reading with a clear majority."),
            news("news-102", 1, 2, 11, 210, false, "New rules for digital prescriptions",
                    "From next year all prescriptions are to be issued digitally."),
            news("news-103", 1, 5, 14, 95, false, "Health ministers debate nursing shortage",
                    "The health ministers of the federal states agreed on a joint programme against the nursing shortage."),
            news("news-201", 2, 0, 7, 880, true, "Antibiotic resistance keeps rising",
                    "A new report shows resistant germs spreading in hospitals across Europe."),
            news("news-202", 2, 1, 10, 430, false, "Burnout among young doctors",
                    "One in three young doctors reports symptoms of burnout, a survey finds."),
            news("news-203", 2, 3, 16, 150, false, "Flu season starts early",
                    "Practices report an early rise in influenza cases this winter."),
            news("news-204", 2, 9, 8, 60, false, "Vaccination rates remain stable",
                    "Vaccination rates among children stayed at the level of the previous year."),
            news("news-301", 3, 2, 13, 300, false, "Cancer screening with a blood test",
                    "Researchers test a blood test that finds several cancers at an early stage."),
            news("news-302", 3, 4, 9, 120, false, "Health apps under review",
                    "A study examines the benefit of health apps on prescription."),
            news("news-303", 3, 6, 12, 75, false, "Sleep and heart health",
                    "Too little sleep raises the risk of heart disease, a long-term study shows."),
            new News("news-401", "five", 0, 8, 10, 40, false, "Five questions to Dr. Anna Weber",
                    "The chair of the young doctors' forum on working hours and training.", null, null),
            new News("news-402", "five", 0, 12, 10, 30, false, "Five questions to Prof. Jonas Berg",
                    "The infectiologist on the new antibiotic strategy.", null, null),
            new News("news-501", "procon", 0, 10, 10, 20, false, "Should sugar be taxed?",
                    "Two experts on a tax on sweetened drinks.",
                    "Yes: a tax lowers consumption", "No: it hits low incomes hardest"),
            new News("news-502", "procon", 0, 14, 10, 10, false, "Should doctors work four days a week?",
                    "Two doctors on the four-day week in hospitals.",
                    "Yes: rested doctors make fewer mistakes", "No: patients would wait even longer"));

    static final List<Theme> THEMES = List.of(
            new Theme("thema-1", "Antibiotics", "Resistance, new drugs and prudent use.",
                    List.of("news-201", "news-204", "news-402")),
            new Theme("thema-2", "Burnout", "Stress and workload in medical professions.",
                    List.of("news-202", "news-401", "news-502")),
            new Theme("thema-3", "Health policy", "Reforms, laws and budgets.",
                    List.of("news-101", "news-102", "news-103", "news-302")),
            new Theme("thema-4", "Prevention", "Screening, vaccination and a healthy life.",
                    List.of("news-203", "news-301", "news-303", "news-501")));

    static final List<Blog> BLOGS = List.of(
            new Blog(11, "Practice Diary", "A family doctor writes about everyday life in a rural practice."),
            new Blog(12, "Clinic Notes", "An emergency physician on nights, shifts and small victories. Every week she writes"
                    + " about the patients who come in after midnight, the colleagues who keep the department running, the"
                    + " small mistakes that teach the most and the quiet moments that make the long nights worth it."));

    static final List<BlogPost> POSTS = List.of(
            new BlogPost("blog-1101", 11, 1, "A Monday with twelve house calls",
                    "Twelve house calls, two flat tyres and one very grateful patient."),
            new BlogPost("blog-1102", 11, 6, "Why I still write paper notes",
                    "The software is fine, but the paper notes never crash."),
            new BlogPost("blog-1201", 12, 0, "Night shift, full moon",
                    "Whether the moon is to blame or not, the waiting room was full all night."),
            new BlogPost("blog-1202", 12, 4, "The art of the handover",
                    "A good handover takes five minutes and saves an hour later."));

    static final List<Issue> ISSUES = List.of(
            new Issue("print-2026-12", "aktuell", "12/2026", LocalDate.of(2026, 12, 4)),
            new Issue("archiv-2026-11", "archiv", "11/2026", LocalDate.of(2026, 11, 6)),
            new Issue("archiv-2026-10", "archiv", "10/2026", LocalDate.of(2026, 10, 2)));

    static final List<PrintArticle> PRINTS = List.of(
            new PrintArticle("appprint-2026-12-1", "print-2026-12", "Politics", "The hospital reform explained",
                    "What the reform changes for hospitals and their staff."),
            new PrintArticle("appprint-2026-12-2", "print-2026-12", "Medicine", "Treating resistant infections",
                    "Current options against multi-resistant germs."),
            new PrintArticle("appprint-2026-12-3", "print-2026-12", "Medicine", "Early detection of cancer",
                    "Which screening programmes pay off."),
            new PrintArticle("appprint-2026-11-1", "archiv-2026-11", "Politics", "Budget talks for health care",
                    "The health budget for the coming year."),
            new PrintArticle("appprint-2026-11-2", "archiv-2026-11", "Research", "Sleep research update",
                    "New findings on sleep and the heart."),
            new PrintArticle("appprint-2026-10-1", "archiv-2026-10", "Medicine", "Influenza vaccines for the new season",
                    "The vaccines recommended for this flu season."),
            new PrintArticle("appprint-2026-10-2", "archiv-2026-10", "Research", "Apps on prescription",
                    "A first review of prescribed health apps."));

    static final Map<String, User> USERS = Map.of(
            "doctor@example.org", new User("secret", true),
            "new@example.org", new User("welcome", false));

    static final List<Option> OPTIONS = List.of(
            new Option("Fachrichtungen", "101", null, true, "Internal medicine"),
            new Option("Fachrichtungen", "102", "101", false, "Cardiology"),
            new Option("Fachrichtungen", "103", "101", false, "Gastroenterology"),
            new Option("Fachrichtungen", "104", null, true, "Surgery"),
            new Option("Fachrichtungen", "105", "104", false, "Orthopaedics"),
            new Option("Fachrichtungen", "106", null, false, "Paediatrics"),
            new Option("Fachrichtungen", "107", null, false, "Neurology"),
            new Option("Fachrichtungen", "108", null, false, "Dermatology"),
            new Option("Funktionsbereiche", "201", null, true, "Chief physician"),
            new Option("Funktionsbereiche", "202", null, false, "Senior physician"),
            new Option("Funktionsbereiche", "203", null, true, "Assistant physician"),
            new Option("Funktionsbereiche", "204", null, false, "Specialist"),
            new Option("Aktionen", "301", null, true, "Hospital"),
            new Option("Aktionen", "302", null, false, "Practice"),
            new Option("Aktionen", "303", null, false, "Research"),
            new Option("Aktionen", "304", null, false, "Rehabilitation"),
            new Option("Anstellungsart", "401", null, true, "Full-time"),
            new Option("Anstellungsart", "402", null, false, "Part-time"),
            new Option("Anstellungsart", "403", null, false, "Fixed-term"),
            new Option("L\u00e4nder", "501", null, true, "Germany"),
            new Option("L\u00e4nder", "502", null, false, "Austria"),
            new Option("L\u00e4nder", "503", null, false, "Switzerland"),
            new Option("L\u00e4nder", "511", "501", false, "Bavaria"),
            new Option("L\u00e4nder", "512", "501", false, "Berlin"),
            new Option("L\u00e4nder", "513", "501", false, "Brandenburg"));

    static final List<Job> JOBS = List.of(
            new Job("job-1", "Senior physician cardiology (m/f/d)", "Our cardiology team is looking for a senior physician.",
                    "Berlin", "10115", 52.5200, 13.4050, "City Hospital Berlin", "Senior physician", true, 0,
                    Set.of("102", "202", "301", "401", "512")),
            new Job("job-2", "Assistant physician internal medicine", "Training position in internal medicine.",
                    "Potsdam", "14467", 52.3906, 13.0645, "St. Mary's Hospital Potsdam", "Assistant physician", false, 1,
                    Set.of("101", "203", "301", "401", "513")),
            new Job("job-3", "Orthopaedic surgeon for a group practice", "A group practice offers a part-time position.",
                    "Munich", "80331", 48.1372, 11.5756, "Orthopaedic Practice Isar", "Specialist", true, 2,
                    Set.of("105", "204", "302", "402", "511")),
            new Job("job-4", "Chief physician paediatrics", "Lead our children's clinic with 60 beds.",
                    "Augsburg", "86150", 48.3705, 10.8978, "Augsburg Children's Clinic", "Chief physician", false, 3,
                    Set.of("106", "201", "301", "401", "511")),
            new Job("job-5", "Research physician neurology (part-time)", "Clinical studies on sleep disorders.",
                    "Vienna", "1010", 48.2082, 16.3738, "Danube Research Institute", "Specialist", false, 5,
                    Set.of("107", "204", "303", "402", "502")),
            new Job("job-6", "Physician in rehabilitation medicine", "Fixed-term position in a rehabilitation centre.",
                    "Zurich", "8001", 47.3769, 8.5417, "Lake Rehab Centre", "Senior physician", true, 7,
                    Set.of("101", "202", "304", "403", "503")));

    static News news(String id, int cat, int daysAgo, int hour, int views, boolean gallery, String title, String teaser) {
        return new News(id, "news", cat, daysAgo, hour, views, gallery, title, teaser, null, null);
    }

    // ---------------------------------------------------------------- server

    private final HttpServer server;
    private final List<Comment> comments = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        System.out.println("StandInServer listening on http://127.0.0.1:" + s.port());
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Comments accepted so far, in arrival order. */
    public List<Comment> comments() {
        return List.copyOf(comments);
    }

    /** One answer: status, content type and body. A null answer means 404. */
    record Answer(int status, String type, byte[] body) {}

    static Answer xml(String s) { return s == null ? null : new Answer(200, "text/xml; charset=utf-8", utf8(s)); }
    static Answer text(String s) { return new Answer(200, "text/plain; charset=utf-8", utf8(s)); }
    static Answer html(String s) { return s == null ? null : new Answer(200, "text/html; charset=utf-8", utf8(s)); }
    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Answer a;
            try {
                a = answer(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                a = new Answer(500, "text/plain; charset=utf-8", utf8("error: " + e));
            }
            if (a == null) a = new Answer(404, "text/plain; charset=utf-8", utf8("not found: " + ex.getRequestURI()));
            ex.getResponseHeaders().set("Content-Type", a.type());
            // API answers (login, password reset, comments) may not be cached; feeds may for a minute.
            boolean api = "/app/api.asp".equals(ex.getRequestURI().getRawPath());
            ex.getResponseHeaders().set("Cache-Control", api ? "no-store" : "max-age=60");
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(a.status(), head ? -1 : a.body().length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(a.body());
                }
            }
        } finally {
            ex.close();
        }
    }

    private Answer answer(HttpExchange ex) {
        // Only GET and HEAD are answered. Every parameter, including login passwords and comment
        // text for api.asp, has to come in the query string, because no request body is ever read.
        if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
            return new Answer(405, "text/plain; charset=utf-8", utf8("method not allowed"));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        // Links in the answers are built from the request's Host header, so they point back at
        // whatever host and port the client used. Without a Host header, the loopback address and
        // the bound port are used.
        String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
        String path = ex.getRequestURI().getRawPath();
        Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "/app/feed2.asp": return xml(feed(base, q));
            case "/app/api.asp": return api(q);
            case "/de/app_api/v1/taxonomies": return xml(taxonomies());
            case "/de/app_api/v1/jobsearch": return xml(jobSearch(base, q));
            case "/comments": return text(comments.stream().filter(c -> c.articleId().equals(one(q, "id")))
                    .map(c -> c.email() + ";" + c.title() + ";" + c.text()).collect(Collectors.joining("\n")));
            case "/register": return html(page("Registration", "<form action=\"/register\"><p>E-mail: <input name=\"email\"></p>"
                    + "<p>Password: <input name=\"password\" type=\"password\"></p><p><button>Register</button></p></form>"));
            case "/datenschutz/": case "/datenschutz": return html(page("Privacy",
                    "<p>This app stores your login encrypted on your device and sends it only to log you in.</p>"));
            default:
        }
        if (path.matches("/img/[A-Za-z0-9_-]+\\.png")) {
            // Any image name that fits the pattern gets a generated 160×90 solid-colour PNG, so no
            // image is ever missing here. Each PNG is made once per path and kept in memory until
            // the server stops.
            return new Answer(200, "image/png", images.computeIfAbsent(path, StandInServer::png));
        }
        if (path.matches("/video/news-\\d+\\.mp4")) {
            String id = path.substring("/video/".length(), path.length() - 4);
            // A video is served only for news with a gallery, and it is always the fixed 32-byte
            // header from mp4(), with no media data after it.
            return NEWS.stream().anyMatch(n -> n.id().equals(id) && n.gallery())
                    ? new Answer(200, "video/mp4", mp4()) : null;
        }
        if (path.matches("/pdf/telsalix-[a-z0-9-]+\\.pdf")) {
            PrintArticle p = print(path.substring("/pdf/telsalix-".length(), path.length() - 4));
            return p == null ? null : new Answer(200, "application/pdf", pdf(p.title()));
        }
        if (path.matches("/[a-z0-9/-]+\\.html?")) return html(webPage(base, path));
        return null;
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = decode(i < 0 ? part : part.substring(0, i));
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : decode(part.substring(i + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String one(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0).trim();
    }

    // ---------------------------------------------------------------- feeds (RSS shaped XML)

    private String feed(String base, Map<String, List<String>> q) {
        String id = one(q, "id");
        switch (one(q, "key")) {
            case "home": case "newshome": return newsHome(base);
            case "newsrubrik": {
                Category c = CATEGORIES.stream().filter(x -> String.valueOf(x.id()).equals(id)).findFirst().orElse(null);
                return c == null ? null : rss(c.name(), newsItems(base, byDate(n -> n.cat() == c.id()), false));
            }
            case "news": {
                News n = NEWS.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
                return n == null ? null : rss(n.title(), newsItem(base, n, true));
            }
            case "newsmostview": return rss("Most read", mostRead(base, 5));
            case "news5fragen": return rss("Five questions", newsItems(base, byDate(n -> n.kind().equals("five")), false));
            case "newsprocon": return rss("Pro and contra", newsItems(base, byDate(n -> n.kind().equals("procon")), false));
            case "news7days": return rss("Last seven days", newsItems(base, byDate(n -> n.daysAgo() <= 6), false));
            case "newsthema": {
                Theme t = theme(id.startsWith("thema-") ? id : "thema-" + id);
                return t == null ? null : rss(t.title(),
                        newsItems(base, t.newsIds().stream().map(StandInServer::newsById).collect(Collectors.toList()), false));
            }
            case "newsthemen": return rss("Themes", "<themen>" + themeItems(base) + "</themen>");
            case "bloghome": return rss("Blogs", BLOGS.stream().map(b -> blogItem(base, b)).collect(Collectors.joining()));
            case "blogrubrik": {
                Blog b = BLOGS.stream().filter(x -> String.valueOf(x.id()).equals(id)).findFirst().orElse(null);
                return b == null ? null : rss(b.title(), blogItem(base, b) + posts(b).stream()
                        .map(p -> postItem(base, p, false)).collect(Collectors.joining()));
            }
            case "blog": {
                BlogPost p = POSTS.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
                return p == null ? null : rss(p.title(), postItem(base, p, true));
            }
            case "print": return rss("Print", ISSUES.stream().map(i -> issueItem(base, i)).collect(Collectors.joining()));
            case "printissue": {
                Issue i = issue(id);
                return i == null ? null : rss(i.title(), PRINTS.stream().filter(p -> p.issue().equals(i.id()))
                        .map(p -> "<item>" + el("id", p.id()) + el("title", p.title()) + el("rubrik", p.section())
                                + el("url", printUrl(base, p)) + el("shareurl", printUrl(base, p)) + el("pubDate", rfc(i.date())) + el("image", img(base, p.id()))
                                + "</item>").collect(Collectors.joining()));
            }
            case "printarticle": {
                PrintArticle p = print(id);
                if (p == null) return null;
                Issue i = issue(p.issue());
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>" + el("title", p.title())
                        + el("date", rfc(i.date())) + el("image", img(base, p.id())) + el("text", "<p>" + p.text() + "</p>")
                        + el("issue", i.title()) + "</channel></rss>";
            }
            case "impressum": return rss("Imprint", "<item>" + el("id", "impressum") + el("title", "Imprint")
                    + el("description", "<h1>Imprint</h1><p>Stand-in Medical Publishers, Example Street 1, 50000 Example City</p>"
                    + "<p>Register #HRB 1234, owned 100% by its founders</p>"
                    + "<p>E-mail: <a href=\"mailto:info@example.org\">info@example.org</a></p>") + "</item>");
            case "search": return search(base, one(q, "s"), "1".equals(one(q, "hl")));
            default: return null;
        }
    }

    private String newsHome(String base) {
        List<News> regular = byDate(n -> n.kind().equals("news"));
        StringBuilder s = new StringBuilder();
        s.append("<topnews>").append(newsItems(base, regular.subList(0, 2), false)).append("</topnews>");
        s.append("<newslist>").append(newsItems(base, regular.subList(2, 5), false)).append("</newslist>");
        s.append("<fuenffragen>").append(newsItems(base, byDate(n -> n.kind().equals("five")), false)).append("</fuenffragen>");
        s.append("<themen>").append(themeItems(base)).append("</themen>");
        s.append("<procontra>").append(newsItems(base, byDate(n -> n.kind().equals("procon")), false)).append("</procontra>");
        s.append("<meistgelesen>").append(mostRead(base, 3)).append("</meistgelesen>");
        s.append("<rubriknews>");
        for (Category c : CATEGORIES) s.append(newsItems(base, byDate(n -> n.cat() == c.id()), false));
        s.append("</rubriknews>");
        return rss("News", s.toString());
    }

    static String rss(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>" + el("title", title)
                + el("pubDate", rfc(0, java.time.LocalTime.now().getHour())) + body + "</channel></rss>";
    }

    static List<News> byDate(Predicate<News> filter) {
        return NEWS.stream().filter(filter).sorted(Comparator.comparingInt(News::daysAgo)
                .thenComparing(Comparator.comparingInt(News::hour).reversed())).collect(Collectors.toList());
    }

    private String mostRead(String base, int count) {
        List<News> top = NEWS.stream().filter(n -> n.kind().equals("news"))
                .sorted(Comparator.comparingInt(News::views).reversed()).limit(count).collect(Collectors.toList());
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < top.size(); i++) {
            s.append(newsItem(base, top.get(i), false).replace("</item>", el("order", String.valueOf(i + 1)) + "</item>"));
        }
        return s.toString();
    }

    private String newsItems(String base, List<News> list, boolean full) {
        return list.stream().map(n -> newsItem(base, n, full)).collect(Collectors.joining());
    }

    private String newsItem(String base, News n, boolean full) {
        StringBuilder s = new StringBuilder("<item>");
        s.append(el("id", n.id())).append(el("title", n.title()))
                .append(el("description", full ? articleHtml(base, n) : n.teaser()))
                .append(el("image", img(base, n.id()))).append(el("imagetext", "Picture for: " + n.title()))
                .append(el("pubDate", rfc(n.daysAgo(), n.hour())))
                .append(el("url", base + "/news/" + n.num() + ".htm")).append(el("shareurl", base + "/news/" + n.num() + ".htm"));
        if (n.cat() > 0) {
            s.append(el("rubrik", category(n.cat()).name())).append(el("rubrikid", String.valueOf(n.cat())));
        } else {
            s.append(el("rubrik", n.kind().equals("five") ? "Five questions" : "Pro and contra"));
        }
        if (n.pro() != null) {
            s.append("<pro>").append(el("title", n.pro())).append(el("logo", img(base, "pro")))
                    .append(el("image", img(base, n.id() + "-pro"))).append("</pro>");
            s.append("<contra>").append(el("title", n.contra())).append(el("logo", img(base, "contra")))
                    .append(el("image", img(base, n.id() + "-contra"))).append("</contra>");
        }
        if (full && n.gallery()) {
            s.append("<images>");
            for (int i = 1; i <= 2; i++) {
                s.append("<image>").append(el("file", img(base, n.id() + "-" + i)))
                        .append(el("text", "Picture " + i + " of " + n.title())).append("</image>");
            }
            s.append("<video>").append(el("file", base + "/video/" + n.id() + ".mp4"))
                    .append(el("text", "Video: " + n.title())).append(el("image", img(base, n.id() + "-video"))).append("</video>");
            s.append("</images>");
        }
        return s.append("</item>").toString();
    }

    /** Article body: teaser, a link to the next news of the same list, its theme, an external source, a print article, a blog post. */
    private String articleHtml(String base, News n) {
        List<News> same = n.cat() > 0 ? byDate(x -> x.cat() == n.cat()) : byDate(x -> x.kind().equals(n.kind()));
        News next = same.get((same.indexOf(n) + 1) % same.size());
        if (next == n) next = byDate(x -> x.kind().equals("news")).get(0);
        Theme t = THEMES.stream().filter(x -> x.newsIds().contains(n.id())).findFirst().orElse(THEMES.get(0));
        List<PrintArticle> current = PRINTS.stream().filter(p -> p.issue().equals(ISSUES.get(0).id())).collect(Collectors.toList());
        PrintArticle p = current.get(NEWS.indexOf(n) % current.size());
        StringBuilder s = new StringBuilder();
        s.append("<p><b>").append(x(n.teaser())).append("</b></p>");
        if (n.pro() != null) s.append("<p>Pro: ").append(x(n.pro())).append("</p><p>Contra: ").append(x(n.contra())).append("</p>");
        s.append("<p>Read also: <a href=\"/nachrichten/").append(next.num()).append("\">").append(x(next.title())).append("</a></p>");
        s.append("<p>More on the theme <a href=\"#").append(t.id()).append("\">").append(x(t.title())).append("</a></p>");
        s.append("<p>Source: <a href=\"https://example.org/sources/").append(n.id()).append("\">example.org</a></p>");
        s.append("<p>In print: <a href=\"").append(base).append('/').append(p.path()).append(".htm\">")
                .append(x(p.title())).append("</a></p>");
        BlogPost b = POSTS.get(NEWS.indexOf(n) % POSTS.size());
        s.append("<p>From the blogs: <a href=\"").append(base).append("/blog/").append(b.id().substring("blog-".length()))
                .append(".htm\">").append(x(b.title())).append("</a></p>");
        return s.toString();
    }

    private String themeItems(String base) {
        return THEMES.stream().sorted(Comparator.comparing(Theme::title)).map(t -> "<item>" + el("id", t.id())
                + el("title", t.title()) + el("description", t.teaser()) + el("image", img(base, t.id())) + "</item>")
                .collect(Collectors.joining());
    }

    private String blogItem(String base, Blog b) {
        List<BlogPost> posts = posts(b);
        return "<item><id></id>" + el("title", b.title()) + el("description", "<p>" + x(b.teaser()) + "</p>")
                + el("image", img(base, "blog-" + b.id())) + el("pubDate", rfc(posts.get(0).daysAgo(), 8))
                + el("rubrik", b.title()) + el("rubrikid", String.valueOf(b.id())) + "</item>";
    }

    private String postItem(String base, BlogPost p, boolean full) {
        Blog b = BLOGS.stream().filter(x -> x.id() == p.blog()).findFirst().orElseThrow();
        String num = p.id().substring("blog-".length());
        String text = "<p>" + x(p.text()) + "</p>" + (full ? "<p>More from <a href=\"https://example.org/blogs/"
                + b.id() + "\">" + x(b.title()) + "</a></p>" : "");
        return "<item>" + el("id", p.id()) + el("title", p.title()) + el("description", text)
                + el("image", img(base, p.id())) + el("pubDate", rfc(p.daysAgo(), 18)) + el("rubrik", b.title())
                + el("rubrikid", String.valueOf(b.id())) + el("url", base + "/blog/" + num + ".htm")
                + el("shareurl", base + "/blog/" + num + ".htm") + "</item>";
    }

    static List<BlogPost> posts(Blog b) {
        return POSTS.stream().filter(p -> p.blog() == b.id()).sorted(Comparator.comparingInt(BlogPost::daysAgo))
                .collect(Collectors.toList());
    }

    private String issueItem(String base, Issue i) {
        String contents = PRINTS.stream().filter(p -> p.issue().equals(i.id())).map(p -> "<li>" + x(p.title()) + "</li>")
                .collect(Collectors.joining());
        return "<item>" + el("id", i.id()) + el("title", i.title()) + el("description", "<p>Contents:</p><ul>" + contents + "</ul>")
                + el("image", img(base, i.id())) + el("pubDate", rfc(i.date())) + el("type", i.type())
                + el("label", i.label()) + "</item>";
    }

    // ---------------------------------------------------------------- search

    private String search(String base, String query, boolean highlight) {
        List<String> words = Stream.of(query.toLowerCase(Locale.ROOT).split("\\s+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toList());
        StringBuilder s = new StringBuilder();
        int rank = 0;
        if (!words.isEmpty()) {
            DateTimeFormatter brief = DateTimeFormatter.ofPattern("dd.MM.yyyy");
            for (News n : byDate(any -> true)) {
                if (!containsAll(n.title() + " " + n.teaser(), words)) continue;
                s.append("<item>").append(el("id", n.id())).append(el("rank", String.valueOf(++rank)))
                        .append(el("title", highlight ? mark(n.title(), words) : n.title()))
                        .append(el("url", base + "/news/" + n.num() + ".htm")).append(el("desc", n.teaser()))
                        .append(el("date", brief.format(LocalDate.now().minusDays(n.daysAgo()))))
                        .append(el("src", "News")).append(el("thumbnail", img(base, n.id()))).append("</item>");
            }
            for (PrintArticle p : PRINTS) {
                if (!containsAll(p.title() + " " + p.text(), words)) continue;
                Issue i = issue(p.issue());
                s.append("<item>").append(el("id", p.id())).append(el("rank", String.valueOf(++rank)))
                        .append(el("title", highlight ? mark(p.title(), words) : p.title()))
                        .append(el("url", printUrl(base, p))).append(el("desc", p.text()))
                        .append(el("date", brief.format(i.date()))).append(el("src", "Print " + i.label()))
                        .append(el("thumbnail", img(base, p.id()))).append("</item>");
            }
        }
        return rss("Search: " + query, s.toString());
    }

    static boolean containsAll(String text, List<String> words) {
        String t = text.toLowerCase(Locale.ROOT);
        return words.stream().allMatch(t::contains);
    }

    /** Wraps every occurrence of every word in b tags (case-insensitive); overlapping hits merge. */
    static String mark(String title, List<String> words) {
        String t = title.toLowerCase(Locale.ROOT);
        boolean[] hit = new boolean[title.length()];
        for (String w : words) {
            for (int i = t.indexOf(w); i >= 0; i = t.indexOf(w, i + 1)) {
                for (int k = i; k < i + w.length() && k < hit.length; k++) hit[k] = true;
            }
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < title.length(); i++) {
            if (hit[i] && (i == 0 || !hit[i - 1])) s.append("<b>");
            s.append(title.charAt(i));
            if (hit[i] && (i == hit.length - 1 || !hit[i + 1])) s.append("</b>");
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- api (plain text)

    private Answer api(Map<String, List<String>> q) {
        String mode = one(q, "mode");
        String email = one(q, "email").toLowerCase(Locale.ROOT);
        User u = USERS.get(email);
        switch (mode) {
            case "loginemail": {
                String check = check(u, one(q, "password"));
                // Login is checked only against the two fixed USERS entries. The e-mail is
                // lower-cased first, but the password must match exactly, as stored.
                return text(check != null ? check : "100;Login successful for " + email);
            }
            case "sendpassword":
                if (u == null) return text("201;Unknown e-mail address");
                if (!u.registered()) return text("205;E-mail address is not registered");
                // Only the answer text is produced. No password is changed and no mail is sent.
                return text("100;A new password was sent to " + email);
            case "commentNews": case "commentBlog": {
                String id = one(q, "id");
                boolean exists = mode.equals("commentNews") ? newsById(id) != null
                        : POSTS.stream().anyMatch(p -> p.id().equals(id));
                if (!exists) return null;
                String check = check(u, one(q, "password"));
                if (check != null) return text(check);
                // Accepted comments are kept only in this in-memory list until the server stops.
                // They never show up in any feed, only in /comments and comments().
                comments.add(new Comment(mode, email, id, one(q, "title"), one(q, "text")));
                return text("100;Comment saved for " + id);
            }
            default: return null;
        }
    }

    /** Returns the failure answer, or null when the user may log in. */
    static String check(User u, String password) {
        if (u == null) return "201;Unknown user";
        if (!u.registered()) return "205;User is not registered";
        if (!u.password().equals(password)) return "202;Wrong password";
        return null;
    }

    // ---------------------------------------------------------------- jobs

    static String taxonomies() {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>")
                .append(el("title", "Jobs"));
        for (String kind : OPTIONS.stream().map(Option::kind).distinct().collect(Collectors.toList())) {
            s.append("<item>").append(el("title", kind));
            for (Option o : OPTIONS) {
                if (!o.kind().equals(kind)) continue;
                s.append("<option id=\"").append(o.id()).append('"');
                if (o.parent() != null) s.append(" data-parent=\"").append(o.parent()).append('"');
                if (o.popular()) s.append(" data-popular=\"1\"");
                s.append('>').append(x(o.label())).append("</option>");
            }
            s.append("</item>");
        }
        return s.append("</channel></rss>").toString();
    }

    private String jobSearch(String base, Map<String, List<String>> q) {
        List<String> words = Stream.of(one(q, "volltext").toLowerCase(Locale.ROOT).split("\\s+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toList());
        String ort = one(q, "ort").toLowerCase(Locale.ROOT);
        int radius;
        try {
            radius = Integer.parseInt(one(q, "radius"));
        } catch (NumberFormatException e) {
            radius = 0;
        }
        // There is no geocoding: the centre of a radius search is the first job in JOBS whose city
        // or postcode starts with ort. For example, ort=potsdam with radius=50 centres on job-2,
        // and job-1 in Berlin (about 27 km away) is kept as well. If no job matches the place,
        // there is no centre, and only jobs whose own place matches are kept, whatever the radius.
        Job center = ort.isEmpty() ? null : JOBS.stream().filter(j -> place(j, ort)).findFirst().orElse(null);
        StringBuilder s = new StringBuilder();
        for (Job j : JOBS) {
            if (!containsAll(j.title() + " " + j.text(), words)) continue;
            if (!ort.isEmpty()) {
                boolean near = center != null && radius > 0 ? km(center, j) <= radius : place(j, ort);
                if (!near) continue;
            }
            Set<String> ids = new HashSet<>(j.ids());
            // The parents of a job's ids are added so that choosing a parent option also finds its
            // children. For example, laender[]=501 keeps job-1 through its id 512, whose parent is
            // 501.
            OPTIONS.stream().filter(o -> o.parent() != null && j.ids().contains(o.id())).forEach(o -> ids.add(o.parent()));
            boolean ok = true;
            for (String param : List.of("taetigkeit[]", "fachgebiet[]", "anstellungsart[]", "funktion[]", "laender[]")) {
                List<String> wanted = q.getOrDefault(param, List.of()).stream().filter(v -> !v.isBlank()).collect(Collectors.toList());
                // Within one parameter, any wanted id is enough. Across parameters, every
                // non-empty parameter must be met, so a job is dropped as soon as one of them
                // finds none of its ids.
                if (!wanted.isEmpty() && wanted.stream().noneMatch(ids::contains)) ok = false;
            }
            if (!ok) continue;
            String page = base + "/job/" + j.id().substring("job-".length()) + ".htm";
            s.append("<item>").append(el("id", j.id())).append(el("title", j.title()))
                    .append(el("description", j.text())).append(el("city", j.postcode() + " " + j.city()))
                    .append(el("img", img(base, j.id()))).append(el("url", page)).append(el("issue", j.workplace()))
                    .append(el("homepage", "https://example.org/employers/" + j.id()))
                    .append(el("email", "jobs-" + j.id() + "@example.org")).append(el("pubdate", rfc(j.daysAgo(), 8)))
                    .append(el("topjob", j.top() ? "1" : "0")).append(el("workplace", j.workplace()))
                    .append(el("function", j.function())).append(el("shareurl", page)).append("</item>");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>" + el("title", "Job search")
                + s + "</channel></rss>";
    }

    /** ort (lower case) matches a job's place when the city or the postcode starts with it. */
    static boolean place(Job j, String ort) {
        return j.city().toLowerCase(Locale.ROOT).startsWith(ort) || j.postcode().startsWith(ort);
    }

    /** Great-circle distance in km. */
    static double km(Job a, Job b) {
        double dLat = Math.toRadians(b.lat() - a.lat()), dLon = Math.toRadians(b.lon() - a.lon());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- web pages, images, video, pdf

    /** /news/101.htm, /blog/1101.htm, /job/1.htm and print pages /print/2026/12/1.html (the path of getPrintWebItemUrl). */
    private String webPage(String base, String path) {
        String id = path.substring(1, path.lastIndexOf('.')).replace('/', '-');
        News n = newsById(id);
        if (n != null) return page(n.title(), articleHtml(base, n));
        BlogPost b = POSTS.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
        if (b != null) return page(b.title(), "<p>" + x(b.text()) + "</p>");
        Job j = JOBS.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
        if (j != null) return page(j.title(), "<p>" + x(j.text()) + "</p><p>" + x(j.workplace() + ", " + j.postcode() + " " + j.city()) + "</p>");
        PrintArticle p = print(id);
        if (p == null) return null;
        return page(p.title(), "<p>" + x(issue(p.issue()).title()) + " \u2013 " + x(p.section()) + "</p><p>" + x(p.text()) + "</p>"
                + "<p><a href=\"" + base + "/pdf/telsalix-" + p.id() + ".pdf\">Download PDF</a></p>");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + x(title) + "</title></head><body><h1>"
                + x(title) + "</h1>" + body + "</body></html>";
    }

    /** A small solid-colour PNG whose colour follows from the path. */
    static byte[] png(String path) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An ftyp box followed by an empty moov box: enough to be recognised as MP4. */
    static byte[] mp4() {
        return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                0, 0, 0, 8, 'm', 'o', 'o', 'v'};
    }

    /** A one-page PDF showing the title, with a correct cross-reference table. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 40 780 Td (" + title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder s = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(s.length());
            s.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = s.length();
        s.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) s.append(String.format("%010d 00000 n \n", o));
        s.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return s.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- helpers

    static String el(String name, String value) {
        return "<" + name + ">" + x(value) + "</" + name + ">";
    }

    static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String img(String base, String name) {
        return base + "/img/" + name + ".png";
    }

    static String printUrl(String base, PrintArticle p) {
        return base + "/" + p.path() + ".html?app=1";
    }

    static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

    static String rfc(int daysAgo, int hour) {
        // Feed dates are counted back from today at a fixed quarter past the hour, so they move
        // with the clock and no answer carries a fixed date.
        return RFC822.format(LocalDate.now().minusDays(daysAgo).atTime(hour, 15).atZone(ZoneId.systemDefault()));
    }

    static String rfc(LocalDate date) {
        return RFC822.format(date.atTime(8, 0).atZone(ZoneId.systemDefault()));
    }

    static Category category(int id) {
        return CATEGORIES.stream().filter(c -> c.id() == id).findFirst().orElseThrow();
    }

    static News newsById(String id) {
        return NEWS.stream().filter(n -> n.id().equals(id)).findFirst().orElse(null);
    }

    static Theme theme(String id) {
        return THEMES.stream().filter(t -> t.id().equals(id)).findFirst().orElse(null);
    }

    static Issue issue(String id) {
        return ISSUES.stream().filter(i -> i.id().equals(id)).findFirst().orElse(null);
    }

    /** Finds a print article by its id in any of the app's forms: appprint-2026-12-1, print-2026-12-1, archiv-2026-12-1. */
    static PrintArticle print(String id) {
        // The three id forms meet in one path. For example, archiv-2026-11-1 becomes
        // archiv/2026/11/1 and then print/2026/11/1, which is the path() of appprint-2026-11-1.
        String path = id.replace("-", "/").replace("appprint", "print").replace("archiv", "print");
        return PRINTS.stream().filter(p -> p.path().equals(path)).findFirst().orElse(null);
    }
}
