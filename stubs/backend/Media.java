package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/*
 * Part of the backend stand-in (stubs/backend), a local replacement for the app's backend server,
 * which can't be had here. The GET routes: placeholder images (one solid colour each, made with
 * javax.imageio and kept once made), uploaded profile photos, and the blog as RSS 2.0.
 *   /image/download/{w}/{h}/{path}   PNG (JPEG when path ends in .jpg) of w x h
 *   /image/upload/{name}             bytes uploaded through /api/sync/upload_image_profile
 *   /vi/{videoId}/{file}.jpg         video thumbnail (img.youtube.com)
 *   /feed, /feed/{trainerId}         RSS 2.0 of every blog item, or of one trainer's
 *   /blog/{id}                       one blog item as HTML (the items' <link>)
 */
final class Media {
    record Bin(int status, String type, byte[] body) {}

    private static final int[] PALETTE = {0x1565C0, 0x2E7D32, 0xC62828, 0xF9A825, 0x6A1B9A, 0x00838F, 0xEF6C00, 0x546E7A};
    private static final Map<String, byte[]> made = new ConcurrentHashMap<>();
    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    static Bin handle(Req r) {
        String[] p = r.path.substring(1).split("/");
        if (r.path.startsWith("/image/download/") && p.length >= 5) {
            String rest = r.path.substring(("/image/download/" + p[2] + "/" + p[3] + "/").length());
            return image(rest, Api.num(p[2]), Api.num(p[3]));
        }
        if (r.path.startsWith("/image/upload/") && p.length == 3 && Store.uploads.containsKey(p[2])) {
            byte[] b = Store.uploads.get(p[2]);
            return new Bin(200, p[2].endsWith(".png") ? "image/png" : "image/jpeg", b);
        }
        if (p[0].equals("vi") && p.length == 3) return image("vi/" + p[1] + ".jpg", 640, 360);
        if (p[0].equals("feed") && p.length <= 2) return rss(p.length == 2 ? Api.num(p[1]) : 0);
        if (p[0].equals("blog") && p.length == 2) {
            M item = Store.find("blog", "id", p[1]);
            if (item != null) return text(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                    + esc(item.s("title")) + "</title></head><body><h1>" + esc(item.s("title")) + "</h1>" + item.s("content") + "</body></html>");
        }
        return text(404, "text/plain; charset=utf-8", "not found: " + r.path);
    }

    static Bin text(int status, String type, String body) {
        return new Bin(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A solid image whose colour follows from its name, so different names mostly differ. */
    private static Bin image(String name, int w, int h) {
        boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        int width = Math.max(1, Math.min(w <= 0 ? 200 : w, 2048)), height = Math.max(1, Math.min(h <= 0 ? 200 : h, 2048));
        int sum = 0;
        for (char c : name.toCharArray()) sum += c;
        int rgb = PALETTE[sum % PALETTE.length];
        String key = rgb + "/" + width + "x" + height + (jpeg ? ".jpg" : ".png");
        byte[] bytes = made.computeIfAbsent(key, k -> {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, rgb);
            img.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, jpeg ? "jpg" : "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
        return new Bin(200, jpeg ? "image/jpeg" : "image/png", bytes);
    }

    /** RSS 2.0 of the blog items of one trainer (0 = all), newest first. */
    private static Bin rss(int trainerId) {
        List<M> items = new ArrayList<>();
        for (M b : Store.db.<M>list("blog")) if (trainerId == 0 || b.i("trainer_id") == trainerId) items.add(b);
        items.sort(Comparator.comparing((M b) -> b.s("date")).reversed());
        M t = trainerId == 0 ? null : Store.user(trainerId);
        String name = t == null ? "" : Store.config(t).m("design").s("appname");
        String title = t == null ? "Blog" : "Blog - " + (name.isEmpty() ? t.s("name") + " " + t.s("lastname") : name);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n")
                .append("<title>").append(esc(title)).append("</title>\n")
                .append("<link>http://news-feed.example/feed").append(trainerId == 0 ? "" : "/" + trainerId).append("</link>\n")
                .append("<description>").append(esc(title)).append("</description>\n<language>pt-br</language>\n");
        for (M b : items) {
            String link = "http://news-feed.example/blog/" + b.i("id");
            String date;
            try {
                date = LocalDateTime.parse(b.s("date"), Store.F).atZone(ZoneId.systemDefault()).format(RFC822);
            } catch (RuntimeException e) {
                date = "";
            }
            x.append("<item>\n<title>").append(esc(b.s("title"))).append("</title>\n")
                    .append("<link>").append(link).append("</link>\n<guid>").append(link).append("</guid>\n")
                    .append("<description>").append(esc(b.s("description"))).append("</description>\n")
                    .append("<content:encoded><![CDATA[").append(b.s("content").replace("]]>", "]]]]><![CDATA[>"))
                    .append("]]></content:encoded>\n<pubDate>").append(date).append("</pubDate>\n</item>\n");
        }
        return text(200, "application/rss+xml; charset=utf-8", x.append("</channel>\n</rss>\n").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
