package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the backend stand-in (stubs/backend), a local replacement for the app's backend server,
 * which can't be had here. The state it keeps in memory, loaded from stubs/seed.json, and the
 * update stamps that /api/update reports.
 *
 * Every user keeps "stamps": design, blog, promotion, trainerinfo, chat, classschedule, profile and
 * trainee as "yyyy-MM-dd HH:mm:ss" (local time), each strictly later on every change; a trainee
 * reports its trainer's design/blog/promotion/trainerinfo/chat/classschedule. "training" is
 * compared by the app with the device clock at its last download, so it is derived from the time
 * of the last change and of the last download (training_changed / training_fetched, in ms).
 */
final class Store {
    static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String IMG = "http://fitness-service.example/image/download/";
    static final String AVATAR = "https://fitness-service.example/image/download/80/80/assets/images/pixel-admin/avatar.png";
    static final String[] STAMPS = {"design", "blog", "promotion", "trainerinfo", "chat", "classschedule", "profile", "trainee"};
    static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, Integer> lastId = new HashMap<>();
    private static final SecureRandom RND = new SecureRandom();
    private static Path seedFile;
    private static long lastSec;
    static M db;

    static void load(Path seed) {
        seedFile = seed;
        reset();
    }

    /** Restores the seed; every stamp becomes later than any stamp handed out before. */
    static void reset() {
        try {
            db = (M) Json.parse(Files.readString(seedFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        uploads.clear();
        lastId.clear();
        lastSec = Math.max(nowSec(), lastSec + 1);
        for (M u : users()) initStamps(u);
    }

    static void initStamps(M u) {
        M st = u.m("stamps");
        lastSec = Math.max(lastSec, nowSec());
        for (String k : STAMPS) st.put(k, fmt(lastSec));
        st.put("training_changed", System.currentTimeMillis());
        st.put("training_fetched", 0L);
    }

    static List<M> users() {
        return db.list("users");
    }

    static M find(String list, String key, Object value) {
        for (M m : db.<M>list(list)) if (m.s(key).equals(String.valueOf(value))) return m;
        return null;
    }

    static M user(long id) {
        return find("users", "id", id);
    }

    static M byKey(String apikey) {
        return apikey.isEmpty() ? null : find("users", "apikey", apikey);
    }

    static M byEmail(String email) {
        for (M u : users()) if (!email.isBlank() && u.s("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static boolean isTrainer(M u) {
        return u.i("level") == 2 || u.i("level") == 3;
    }

    /** The user whose app config, trainer info and class schedule u sees: its trainer, or itself. */
    static M trainerOf(M u) {
        M t = u.i("trainer_id") > 0 ? user(u.i("trainer_id")) : null;
        return t != null ? t : u;
    }

    static M config(M u) {
        M t = trainerOf(u);
        if (!(t.get("config") instanceof M)) t.put("config", Json.parse(Json.write(db.m("defaults").m("config")).replace("{id}", t.s("id"))));
        return t.m("config");
    }

    static int nextId(String list) {
        int max = lastId.getOrDefault(list, 0);
        for (M m : db.<M>list(list)) max = Math.max(max, m.i("id"));
        lastId.put(list, max + 1);
        return max + 1;
    }

    static String newKey(String prefix) {
        return prefix + Long.toHexString(RND.nextLong() & 0xffffffffffL);
    }

    static String now() {
        return LocalDateTime.now().format(F);
    }

    static String nowUtc() {
        return LocalDateTime.now(ZoneOffset.UTC).format(F);
    }

    static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    static String fmt(long sec) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(sec), ZoneId.systemDefault()).format(F);
    }

    static long sec(String stamp) {
        try {
            return LocalDateTime.parse(stamp, F).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Moves the given stamps of u: now, or one second after the previous value if that is later. */
    static void bump(M u, String... keys) {
        M st = u.m("stamps");
        for (String k : keys) {
            long s = Math.max(nowSec(), sec(st.s(k)) + 1);
            lastSec = Math.max(lastSec, s);
            st.put(k, fmt(s));
        }
    }

    /** A change to the trainings of this trainee. */
    static void touchTraining(M trainee) {
        trainee.m("stamps").put("training_changed", System.currentTimeMillis());
    }

    /** The nine stamps that /api/update reports to u. */
    static M update(M u) {
        M own = u.m("stamps"), st = trainerOf(u).m("stamps");
        long changed = own.l("training_changed"), fetched = own.l("training_fetched");
        long training = changed / 1000;
        // A change after the last download reads as later than that download's second and its own
        // (the device stamps the download, to the second, after fetching it).
        if (changed > fetched) training++;
        return M.of("design", st.s("design"), "blog", st.s("blog"), "promotion", st.s("promotion"),
                "trainerinfo", st.s("trainerinfo"), "training", fmt(training), "trainee", own.s("trainee"),
                "profile", own.s("profile"), "chat", st.s("chat"), "classschedule", st.s("classschedule"));
    }

    /** An image URL; library paths get the width and height the app asked for. */
    static String img(String path, int w, int h) {
        if (path.isEmpty() || path.startsWith("http")) return path;
        return IMG + w + "/" + h + "/" + path;
    }
}
