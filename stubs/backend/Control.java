package backend;

import java.util.ArrayList;
import java.util.List;

/*
 * Part of the backend stand-in (stubs/backend), a local replacement for the app's backend server,
 * which can't be had here.
 *
 * TEST CONTROL SURFACE ONLY: not part of the app's backend; the app never calls it.
 *   POST /stub/reset   restores the seed state; empty=<list>,... then empties those lists of it
 *                      (e.g. empty=library: the exercise library)
 *   GET  /stub/state   {"db": the whole state, "update": {userId: the stamps /api/update reports},
 *                       "uploads": {name: size}}
 *   POST /stub/set     user=<id or e-mail> section=<name> and the section's fields; the trainer
 *                      sections act on that user's trainer (or the user, if a trainer):
 *      design        appname
 *      blog          has, and title description content to add an item
 *      chat          has
 *      featured      images (comma-separated URLs)
 *      trainerinfo   phone
 *      classschedule name weekday init duration: adds a class
 *      profile       name lastname height weight (of the user itself)
 *    It moves the section's stamp and answers {"ok":1, "section": ..., "update": ...}.
 */
final class Control {
    static M handle(Req r) {
        switch (r.path) {
            case "/stub/reset":
                Store.reset();
                for (String list : r.p("empty").split(",")) if (!list.isBlank()) Store.db.list(list.trim()).clear();
                return M.of("ok", 1);
            case "/stub/state":
                M update = new M(), uploads = new M();
                for (M u : Store.users()) update.put(u.s("id"), Store.update(u));
                Store.uploads.forEach((k, v) -> uploads.put(k, v.length));
                return M.of("db", Store.db, "update", update, "uploads", uploads);
            case "/stub/set":
                return set(r);
            default:
                return M.of("ok", 0, "error", "unknown control path " + r.path);
        }
    }

    private static M set(Req r) {
        M u = Store.byEmail(r.p("user"));
        if (u == null) u = Store.user(Api.num(r.p("user")));
        if (u == null) return M.of("ok", 0, "error", "unknown user " + r.p("user"));
        M t = Store.trainerOf(u), c = Store.config(u), target;
        String section = r.p("section"), stamp = section;
        switch (section) {
            case "design" -> target = copy(r, c.m("design"), "appname");
            case "chat" -> target = copy(r, c.m("chat"), "has");
            case "trainerinfo" -> target = copy(r, c.m("trainerinfo"), "phone");
            case "blog" -> {
                target = copy(r, c.m("blog"), "has");
                if (!r.p("title").isEmpty()) {
                    Store.db.<M>list("blog").add(copy(r, M.of("id", Store.nextId("blog"), "trainer_id", t.i("id"), "date", Store.now()),
                            "title", "description", "content"));
                }
            }
            case "featured" -> {
                target = c.m("promotion");
                List<String> images = new ArrayList<>();
                for (String s : r.p("images").split(",")) if (!s.isBlank()) images.add(s.trim());
                target.put("images", images);
                stamp = "promotion";
            }
            case "classschedule" -> {
                target = copy(r, M.of("id", Store.nextId("classes"), "trainer_id", t.i("id")), "weekday", "init", "duration", "name");
                Store.db.<M>list("classes").add(target);
            }
            case "profile" -> {
                target = copy(r, u, "name", "lastname", "height", "weight");
                if (Store.isTrainer(u)) Store.bump(u, "trainerinfo");
                if (t != u) Store.bump(t, "trainee");
                t = u;
            }
            default -> {
                return M.of("ok", 0, "error", "unknown section " + section);
            }
        }
        Store.bump(t, stamp);
        return M.of("ok", 1, "section", target, "update", Store.update(u));
    }

    /** Copies the given fields that the request carries; "has" and "weekday" as numbers. */
    private static M copy(Req r, M target, String... keys) {
        for (String k : keys) {
            if (!r.params.containsKey(k)) continue;
            target.put(k, k.equals("has") || k.equals("weekday") ? (Object) Api.num(r.p(k)) : r.p(k));
        }
        return target;
    }
}
