package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/*
 * Part of the backend stand-in (stubs/backend), a local replacement for the app's backend server,
 * which can't be had here. The POST form endpoints under /api/, answered from Store's state.
 * Every answer is a JSON object; response_error 1 with response_error_code marks a failure.
 */
final class Api {
    /** A failure answered as response_error 1 with this code. */
    static final class Fail extends RuntimeException {
        Fail(String code) {
            super(code, null, false, false);
        }
    }

    static M handle(String name, Req r) {
        try {
            return route(name, r);
        } catch (Fail f) {
            return M.of("response_error", 1, "response_error_code", f.getMessage());
        }
    }

    private static M route(String name, Req r) {
        switch (name) {
            case "authorize": return authorize(r);
            case "signup": return signup(r);
            case "forgot": return forgot(r);
            default: break;
        }
        M u = Store.byKey(r.p("apikey"));
        if (u == null) {
            // The app dereferences the message list without checking the error flag.
            if (name.equals("message") && !r.p("method").equals("SET")) return ok("message", new ArrayList<>());
            throw new Fail("401");
        }
        int w = size(r.p("width")), h = size(r.p("height"));
        switch (name) {
            case "update": return ok("response_update", Store.update(u));
            case "appconfig": return appconfig(u);
            case "profile": return profile(u);
            case "history": return history(u);
            case "history/by_user_id": return history(traineeById(u, r.p("user_id")));
            case "training_v3": return trainings(u, u, false, w, h);
            case "training_v2": return trainings(u, u, r.p("history").equals("1"), w, h);
            case "training_v3/by_user_id": return trainings(u, traineeById(u, r.p("user_id")), false, w, h);
            case "classschedule": return classschedule(u);
            case "sync/training": return syncTraining(u, r);
            case "sync/classschedule": return syncClass(u, r);
            case "sync/profile": return syncProfile(u, r);
            case "sync/upload_image_profile": return uploadPhoto(u, r);
            case "trainer/trainees": return trainees(u);
            case "trainee/add": return addTrainee(u, r);
            case "trainee/upd": return updTrainee(u, r);
            case "trainee/del": return delTrainee(u, r);
            case "message/unread": return ok("total", inbox(u).size());
            case "message": return r.p("method").equals("SET") ? sendMessage(u, r) : getMessages(u);
            case "message/confirm": return confirm(u, r);
            case "exercise/account": return library(u, w, h);
            case "serie/account": return ok("series", catalogue(u, "templates"));
            case "superserie/account": return ok("series", catalogue(u, "superseries"));
            case "trainingmanager/addserie": return addSerie(u, r);
            case "trainingmanager/addseriepronta": return addTemplate(u, r);
            case "trainingmanager/updserie": return updSerie(u, r);
            case "trainingmanager/enabledisableserie": return enableSerie(u, r);
            case "trainingmanager/delserie": return delSerie(u, r);
            case "trainingmanager/saveexercisesinserie": return saveExercises(u, r);
            default: throw new Fail("404");
        }
    }

    static M ok(Object... kv) {
        M m = M.of("response_error", 0);
        m.putAll(M.of(kv));
        return m;
    }

    private static int size(String v) {
        try {
            return Math.max(16, Math.min(1024, Integer.parseInt(v.trim())));
        } catch (NumberFormatException e) {
            return 340;
        }
    }

    static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String orNull(String v) {
        return v.isBlank() || v.equals("null") ? "null" : v;
    }

    // ---- accounts ----

    private static M authorize(Req r) {
        M u = Store.byEmail(r.p("email"));
        if (u == null || !u.s("password").equals(r.p("password"))) throw new Fail("500");
        for (String k : new String[] {"tokenid", "tokenos", "app"}) u.put(k, r.p(k));
        return account(u);
    }

    private static M account(M u) {
        return ok("response_name", u.s("name"), "response_lastname", u.s("lastname"), "response_email", u.s("email"),
                "response_apikey", u.s("apikey"), "response_level", u.i("level"), "response_id", u.i("id"),
                "response_trainer_id", u.i("trainer_id"));
    }

    private static M signup(Req r) {
        if (r.p("email").isBlank() || r.p("password").length() < 6) throw new Fail("400");
        if (Store.byEmail(r.p("email")) != null) throw new Fail("805");
        // Level 2: an account owner, whom the app lets add, update and delete trainees.
        M u = newUser(r, 2, 0);
        for (String k : new String[] {"usertype", "tokenid", "tokenos", "app"}) u.put(k, r.p(k));
        u.put("max_trainees", Store.db.m("defaults").i("max_trainees"));
        Store.config(u);
        return account(u);
    }

    private static M newUser(Req r, int level, int trainerId) {
        M u = M.of("id", Store.nextId("users"), "email", r.p("email").trim(), "password", r.p("password"),
                "name", r.p("name"), "lastname", r.p("lastname"), "level", level, "apikey", Store.newKey("key-"),
                "trainer_id", trainerId, "birthday", "", "gender", "", "height", "", "weight", "", "photo", Store.AVATAR);
        Store.users().add(u);
        Store.initStamps(u);
        return u;
    }

    private static M forgot(Req r) {
        M u = Store.byEmail(r.p("email"));
        if (u == null) throw new Fail("803");
        u.put("reset_requested", Store.now());
        return ok();
    }

    // ---- configuration and profile ----

    private static M appconfig(M u) {
        M c = Store.config(u), t = Store.trainerOf(u), st = t.m("stamps");
        M d = c.m("design"), info = c.m("trainerinfo");
        return ok("appconfig_design", M.of("design_lastupdate", st.s("design"), "design_appname", d.s("appname"),
                        "design_navcolor", d.s("navcolor"), "design_navtint", d.s("navtint"),
                        "design_navtittlecolor", d.s("navtitlecolor"), "design_blackstatusbar", d.s("blackstatusbar")),
                "appconfig_blog", M.of("blog_has", c.m("blog").i("has"), "blog_url", c.m("blog").s("url")),
                "appconfig_chat", M.of("chat_has", c.m("chat").i("has")),
                "appconfig_promotion", M.of("promotion_lastupdate", st.s("promotion"),
                        "promotion_images", c.m("promotion").list("images")),
                "appconfig_trainerinfo", M.of("trainerinfo_lastupdate", st.s("trainerinfo"), "trainerinfo_name", t.s("name"),
                        "trainerinfo_lastname", t.s("lastname"), "trainerinfo_email", t.s("email"),
                        "trainerinfo_gender", t.s("gender"), "trainerinfo_birthday", t.s("birthday"),
                        "trainerinfo_image", t.s("photo"), "trainerinfo_website", info.s("website"),
                        "trainerinfo_facebook", info.s("facebook"), "trainerinfo_twitter", info.s("twitter"),
                        "trainerinfo_phone", info.s("phone"), "trainerinfo_biography", info.s("biography")),
                "appconfig_classschedule", M.of("class_has", c.m("classschedule").i("has")));
    }

    private static M profile(M u) {
        return ok("profile", M.of("response_profile_username", u.s("name"), "response_profile_userlastname", u.s("lastname"),
                "response_profile_email", u.s("email"), "response_profile_birthday", orNull(u.s("birthday")),
                "response_profile_gender", u.s("gender"), "response_profile_height", orNull(u.s("height")),
                "response_profile_weight", orNull(u.s("weight")), "response_profile_photo", u.s("photo"),
                "response_profile_trainerid", String.valueOf(u.i("trainer_id"))));
    }

    /** A change to u's profile also shows in its trainer's trainee list, or in its own trainer info. */
    private static void profileChanged(M u) {
        Store.bump(u, "profile");
        if (Store.isTrainer(u)) Store.bump(u, "trainerinfo");
        M t = Store.trainerOf(u);
        if (t != u) Store.bump(t, "trainee");
    }

    private static M syncProfile(M u, Req r) {
        for (String k : new String[] {"name", "birthday", "gender", "height", "weight"}) {
            if (!r.p(k).isBlank()) u.put(k, r.p(k).trim());
        }
        profileChanged(u);
        return ok();
    }

    private static M uploadPhoto(M u, Req r) {
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0) throw new Fail("400");
        String ext = (image[0] & 0xff) == 0x89 ? ".png" : (image[0] & 0xff) == 0xff ? ".jpg" : ".img";
        String name = u.i("id") + "-" + (Store.uploads.size() + 1) + ext;
        Store.uploads.put(name, image);
        u.put("photo", "http://api.fitapp.example/image/upload/" + name);
        profileChanged(u);
        return ok("photo", u.s("photo"));
    }

    // ---- history and trainings ----

    private static M history(M u) {
        List<M> out = new ArrayList<>();
        for (M h : Store.db.<M>list("history")) {
            if (h.i("user_id") != u.i("id")) continue;
            out.add(M.of("response_history_id", h.i("id"), "response_history_serie_id", h.i("serie_id"),
                    "response_history_serie_name", h.s("serie_name"), "response_history_datetime", h.s("datetime"),
                    "response_history_is_class", h.i("is_class"), "response_history_description", h.s("description"),
                    "response_history_annotations", h.s("annotations")));
        }
        out.sort(Comparator.comparing((M h) -> h.s("response_history_datetime")).reversed());
        return ok("history", out);
    }

    private static M addHistory(M u, int serieId, String name, String datetime, int isClass) {
        M h = M.of("id", Store.nextId("history"), "user_id", u.i("id"), "serie_id", serieId, "serie_name", name,
                "datetime", datetime.isBlank() ? Store.now() : datetime, "is_class", isClass);
        Store.db.<M>list("history").add(h);
        return h;
    }

    private static M syncTraining(M u, Req r) {
        M s = Store.find("series", "id", r.p("serie"));
        String name = s != null ? s.s("name") : "Treino " + r.p("serie");
        M h = addHistory(u, num(r.p("serie")), name, r.p("datetime"), 0);
        h.put("description", r.p("description"));
        h.put("annotations", r.p("annotations"));
        return ok();
    }

    private static M syncClass(M u, Req r) {
        M c = Store.find("classes", "id", r.p("classid"));
        addHistory(u, num(r.p("classid")), c != null ? c.s("name") : "Aula " + r.p("classid"), r.p("datetime"), 1);
        return ok();
    }

    private static M trainings(M caller, M trainee, boolean history, int w, int h) {
        List<M> out = new ArrayList<>();
        for (M s : Store.db.<M>list("series")) {
            if (s.i("user_id") == trainee.i("id") && (s.i("history") == 1) == history) out.add(serie(s, w, h));
        }
        out.sort(Comparator.comparingInt((M s) -> s.i("response_serie_order")));
        if (caller == trainee) trainee.m("stamps").put("training_fetched", System.currentTimeMillis());
        return ok("training", out);
    }

    private static M serie(M s, int w, int h) {
        List<M> list = new ArrayList<>();
        int order = 0;
        for (M e : s.<M>list("exercises")) {
            order++;
            if (!e.s("type").equals("C")) {
                M lib = Store.find("library", "id", e.i("id"));
                if (lib != null) list.add(exercise(lib, e, 0, order, w, h));
                continue;
            }
            M ss = Store.find("superseries", "id", e.i("id"));
            if (ss == null) continue;
            List<M> kids = new ArrayList<>();
            for (M c : ss.<M>list("exercises")) {
                M lib = Store.find("library", "id", c.i("id"));
                if (lib != null) kids.add(exercise(lib, c, ss.i("id"), kids.size() + 1, w, h));
            }
            M p = M.of("id", ss.i("id"), "iscircuit", 1, "circuit_id", 0, "order", order, "execution", e.s("execution"),
                    "name", ss.s("name"), "description", ss.s("description"), "instruction", "", "muscle", "", "type", "",
                    "icon", kids.isEmpty() ? "" : kids.get(0).s("icon"), "image1", "", "image2", "", "video", "",
                    "load", e.s("load"), "rest", e.s("rest"), "serie", e.s("serie"), "repeat", e.s("repeat"), "exercises", kids);
            list.add(p);
        }
        return M.of("response_serie_id", s.i("id"), "response_serie_publickey", s.s("publickey"),
                "response_serie_name", s.s("name"), "response_serie_description", s.s("description"),
                "response_serie_expiry", s.s("date_end"), "response_serie_lastupdate", s.s("lastupdate"),
                "response_serie_order", s.i("order"), "response_serie_difficulty", s.i("difficulty"),
                "response_serie_date_init", s.get("date_init"), "response_serie_date_end", s.get("date_end"),
                "response_serie_status", s.i("status"), "response_serie_exercises", list);
    }

    private static M exercise(M lib, M entry, int circuitId, int order, int w, int h) {
        return M.of("id", lib.i("id"), "iscircuit", 0, "circuit_id", circuitId, "order", order,
                "execution", entry.s("execution"), "name", lib.s("name"), "description", lib.s("description"),
                "instruction", lib.s("instruction"), "icon", lib.s("icon"), "muscle", lib.s("muscle"), "type", lib.s("type"),
                "image1", Store.img(lib.s("image1"), w, h), "image2", Store.img(lib.s("image2"), w, h), "video", lib.s("video"),
                "load", entry.s("load"), "rest", entry.s("rest"), "serie", entry.s("serie"), "repeat", entry.s("repeat"));
    }

    private static M classschedule(M u) {
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        M out = new M();
        for (String d : days) out.put(d, new ArrayList<M>());
        for (M c : Store.db.<M>list("classes")) {
            int day = c.i("weekday");
            if (c.i("trainer_id") != Store.trainerOf(u).i("id") || day < 1 || day > 7) continue;
            out.<M>list(days[day - 1]).add(M.of("id_classschedule", c.i("id"), "classschedule_weekday", String.valueOf(day),
                    "classschedule_init", c.s("init"), "classschedule_duration", c.s("duration"), "classschedule_name", c.s("name"),
                    "classschedule_objective", c.s("objective"), "classschedule_room", c.s("room"),
                    "classschedule_teacher", c.s("teacher"), "classschedule_amount", c.s("amount")));
        }
        for (String d : days) out.<M>list(d).sort(Comparator.comparing((M c) -> c.s("classschedule_init")));
        return ok("classschedule", out);
    }

    // ---- trainees ----

    private static M trainee(M t) {
        return M.of("response_treinee_id", t.i("id"), "response_treinee_name", t.s("name"),
                "response_treinee_lastname", t.s("lastname"), "response_treinee_email", t.s("email"),
                "response_treinee_photo", t.s("photo"));
    }

    private static List<M> traineesOf(M u) {
        List<M> out = new ArrayList<>();
        for (M t : Store.users()) if (t != u && t.i("trainer_id") == u.i("id")) out.add(t);
        return out;
    }

    private static M trainees(M u) {
        List<M> out = new ArrayList<>();
        for (M t : traineesOf(u)) out.add(trainee(t));
        return ok("trainees", out);
    }

    private static M mine(M u, M t) {
        if (t == null) throw new Fail("616");
        if (t.i("trainer_id") != u.i("id") || t == u) throw new Fail("613");
        return t;
    }

    private static M traineeById(M u, String id) {
        return mine(u, Store.user(num(id)));
    }

    private static M addTrainee(M u, Req r) {
        if (!Store.isTrainer(u)) throw new Fail("613");
        if (r.p("email").isBlank()) throw new Fail("400");
        if (Store.byEmail(r.p("email")) != null) throw new Fail("805");
        if (u.containsKey("max_trainees") && traineesOf(u).size() >= u.i("max_trainees")) throw new Fail("617");
        M t = newUser(r, 4, u.i("id"));
        Store.bump(u, "trainee");
        return ok("id", t.i("id"));
    }

    private static M updTrainee(M u, Req r) {
        M t = mine(u, Store.byEmail(r.p("email")));
        t.put("name", r.p("name"));
        t.put("lastname", r.p("lastname"));
        profileChanged(t);
        return ok();
    }

    private static M delTrainee(M u, Req r) {
        M t = mine(u, Store.byEmail(r.p("email")));
        int id = t.i("id");
        Store.users().remove(t);
        Store.db.<M>list("series").removeIf(s -> s.i("user_id") == id);
        Store.db.<M>list("history").removeIf(h -> h.i("user_id") == id);
        Store.db.<M>list("messages").removeIf(m -> m.i("sender_id") == id || m.i("recipient_id") == id);
        Store.bump(u, "trainee");
        return ok();
    }

    // ---- messages ----

    private static List<M> inbox(M u) {
        List<M> out = new ArrayList<>();
        for (M m : Store.db.<M>list("messages")) if (m.i("recipient_id") == u.i("id") && m.i("delivered") == 0) out.add(m);
        return out;
    }

    private static M getMessages(M u) {
        List<M> out = new ArrayList<>();
        for (M m : inbox(u)) out.add(M.of("id", m.i("id"), "sender_id", m.i("sender_id"), "created", m.s("created"), "text", m.s("text")));
        return ok("message", out);
    }

    private static M confirm(M u, Req r) {
        int confirmed = 0;
        for (String id : r.p("ids").split(",")) {
            M m = Store.find("messages", "id", id.trim());
            if (m == null || m.i("recipient_id") != u.i("id")) continue;
            m.put("delivered", 1);
            confirmed++;
        }
        return ok("confirmed", confirmed);
    }

    private static M sendMessage(M u, Req r) {
        String text = r.p("message").trim();
        if (text.isEmpty()) throw new Fail("400");
        int to = Store.isTrainer(u) ? traineeById(u, r.p("user_id")).i("id") : u.i("trainer_id");
        if (Store.user(to) == null) throw new Fail("613");
        M m = M.of("id", Store.nextId("messages"), "sender_id", u.i("id"), "recipient_id", to, "text", text,
                "created", Store.nowUtc(), "delivered", 0);
        Store.db.<M>list("messages").add(m);
        return ok("date", m.s("created"), "id", m.i("id"));
    }

    // ---- catalogues ----

    /** Global items (owner 0) and those of u or u's trainer. */
    private static boolean visible(M item, M u) {
        int owner = item.i("owner");
        return owner == 0 || owner == u.i("id") || owner == Store.trainerOf(u).i("id");
    }

    private static M library(M u, int w, int h) {
        List<M> out = new ArrayList<>();
        for (M e : Store.db.<M>list("library")) {
            if (!visible(e, u)) continue;
            out.add(M.of("id", e.i("id"), "publickey", e.s("publickey"), "name", e.s("name"),
                    "image1", Store.img(e.s("image1"), w, h), "image2", Store.img(e.s("image2"), w, h), "type", e.s("type"),
                    "video", e.s("video"), "description", e.s("description"), "muscle", e.s("muscle"),
                    "instruction", e.s("instruction"), "equipment", e.s("equipment"), "icon", e.s("icon"),
                    "owner", e.i("owner") == u.i("id") ? "1" : "0"));
        }
        return ok("library", out);
    }

    private static List<M> catalogue(M u, String list) {
        List<M> out = new ArrayList<>();
        for (M s : Store.db.<M>list(list)) {
            if (visible(s, u)) out.add(M.of("id", s.i("id"), "publickey", s.s("publickey"), "name", s.s("name"),
                    "nivel", s.i("nivel"), "description", s.s("description")));
        }
        return out;
    }

    // ---- trainingmanager ----

    private static M serieOf(M u, String publickey) {
        M s = publickey.isBlank() ? null : Store.find("series", "publickey", publickey);
        if (s == null) throw new Fail("404");
        mine(u, Store.user(s.i("user_id")));
        return s;
    }

    private static int nextOrder(M trainee, int status, M except) {
        int max = 0;
        for (M s : Store.db.<M>list("series")) {
            if (s != except && s.i("user_id") == trainee.i("id") && s.i("status") == status) max = Math.max(max, s.i("order"));
        }
        return max + 1;
    }

    private static void changed(M serie) {
        serie.put("lastupdate", Store.now());
        Store.touchTraining(Store.user(serie.i("user_id")));
    }

    private static M newSerie(M t, String name, String description, int difficulty, String init, String end) {
        M s = M.of("id", Store.nextId("series"), "publickey", Store.newKey("s-"), "user_id", t.i("id"), "name", name,
                "description", description, "difficulty", difficulty, "date_init", init.isBlank() ? null : init,
                "date_end", end.isBlank() ? null : end, "order", nextOrder(t, 1, null), "status", 1, "history", 0,
                "exercises", new ArrayList<M>());
        Store.db.<M>list("series").add(s);
        changed(s);
        return s;
    }

    private static M addSerie(M u, Req r) {
        M t = mine(u, Store.byEmail(r.p("email")));
        M s = newSerie(t, r.p("name"), r.p("description"), num(r.p("difficulty")), r.p("date_init"), r.p("date_end"));
        return ok("serie_publickey", s.s("publickey"), "serie_order", s.i("order"), "serie_id", s.i("id"));
    }

    private static M addTemplate(M u, Req r) {
        M tpl = Store.find("templates", "publickey", r.p("serie_publickey"));
        if (tpl == null || !visible(tpl, u)) throw new Fail("404");
        M t = mine(u, Store.byEmail(r.p("email")));
        M s = newSerie(t, tpl.s("name"), tpl.s("description"), tpl.i("nivel"), "", "");
        for (M e : tpl.<M>list("exercises")) s.<M>list("exercises").add((M) Json.parse(Json.write(e)));
        return ok("serie_publickey", s.s("publickey"), "serie_id", s.i("id"));
    }

    private static M updSerie(M u, Req r) {
        M s = serieOf(u, r.p("serie_publickey"));
        s.put("name", r.p("name"));
        s.put("difficulty", num(r.p("difficulty")));
        s.put("description", r.p("description"));
        s.put("date_init", r.p("date_init").isBlank() ? null : r.p("date_init"));
        s.put("date_end", r.p("date_end").isBlank() ? null : r.p("date_end"));
        changed(s);
        return ok();
    }

    private static M enableSerie(M u, Req r) {
        M s = serieOf(u, r.p("serie_publickey"));
        int status = r.p("status").equals("0") ? 2 : 1;
        s.put("order", nextOrder(Store.user(s.i("user_id")), status, s));
        s.put("status", status);
        changed(s);
        return ok("serie_order", s.i("order"));
    }

    private static M delSerie(M u, Req r) {
        M s = serieOf(u, r.p("serie_publickey"));
        Store.db.<M>list("series").remove(s);
        changed(s);
        return ok();
    }

    /** Replaces the exercise list; "C" entries are superseries, load/rest/serie/repeat are kept. */
    private static M saveExercises(M u, Req r) {
        M s = serieOf(u, r.p("serie_publickey"));
        List<?> sent;
        try {
            sent = (List<?>) Json.parse(r.p("exercises"));
        } catch (RuntimeException e) {
            throw new Fail("400");
        }
        List<M> old = new ArrayList<>(s.<M>list("exercises")), list = new ArrayList<>();
        for (Object o : sent) {
            if (!(o instanceof M x)) throw new Fail("400");
            String type = x.s("exe_type").equals("C") ? "C" : "E";
            int id = x.i("exe_id");
            if (Store.find(type.equals("C") ? "superseries" : "library", "id", id) == null) throw new Fail("404");
            M e = M.of("type", type, "id", id, "execution", x.s("exe_exec"));
            for (M prev : old) {
                if (prev.s("type").equals(type) && prev.i("id") == id) {
                    for (String k : new String[] {"load", "rest", "serie", "repeat"}) e.put(k, prev.s(k));
                    old.remove(prev);
                    break;
                }
            }
            list.add(e);
        }
        s.put("exercises", list);
        changed(s);
        return ok();
    }
}
