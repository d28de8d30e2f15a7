// Stand-in for the G Sharp web service that AppConfig's URLs name: a small JDK HTTP server on
// loopback, started in-process on a free port by the tests and by the start, which point
// AppConfig.baseUrl at url(). It keeps accounts with verification codes, serves the catalogue in
// catalogue.json with lyrics, karaoke and guide WAVs made from the notes, scores uploaded voices
// against the notes, mixes them, ranks the scores, stores form submissions and runs video mixing
// jobs (the job records the paths; muxing video is a renderer's work and is not done here).
package gsharp.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves each request by the last segment of its path, inside the instance lock, so handlers run
 * one at a time even on the four-thread pool, and all state lives in memory only as long as the
 * object does. Accounts, vocals and jobs draw their ids from one shared counter, so GIS, V and J
 * numbers interleave. Verification codes are never mailed: they stay on the account until
 * verificationCode reads them. Unknown routes, and handlers that throw a runtime exception, both
 * answer an empty 404. Mixing jobs run on one background thread, which awaitJobs waits on.
 */
public class GSharpService {
    /** A user of the service. */
    static class Account {
        final String regId;
        final String name;
        final String email;
        String password;
        boolean verified;
        String code;

        Account(String regId, String name, String email, String password) {
            this.regId = regId;
            this.name = name;
            this.email = email;
            this.password = password;
        }
    }

    /** A voice uploaded for a song, with its score. */
    static class Vocal {
        String id;
        String regId;
        String songId;
        int score;
        short[] samples;
    }

    /** A video mixing job. */
    static class Job {
        String id;
        String videoPath;
        String mixedPath;
        volatile boolean done;
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Catalogue catalogue;
    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<String, Account> accountsById = new HashMap<>();
    private final List<Vocal> vocals = new ArrayList<>();
    private final Map<String, Job> jobs = new HashMap<>();
    public final List<JsonNode> formSubmissions = new ArrayList<>();
    private final ExecutorService mixer = Executors.newSingleThreadExecutor();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private int nextId = 1;

    public GSharpService() throws IOException {
        System.setProperty("java.awt.headless", "true");
        catalogue = new Catalogue(mapper, new File("stubs/service/catalogue.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** What AppConfig.baseUrl is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        mixer.shutdownNow();
    }

    /** The code that the last sign-up, reset or resend sent to this email, as the user reads it. */
    public synchronized String verificationCode(String email) {
        Account account = accountsByEmail.get(email);
        return account == null ? null : account.code;
    }

    /** Waits until every mixing job handed in so far has run. */
    public void awaitJobs() throws Exception {
        mixer.submit(() -> { }).get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = readAll(in);
        }
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        Object reply;
        try {
            synchronized (this) {
                reply = route(path.substring(path.lastIndexOf('/') + 1), path, q, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = null;
        }
        byte[] out = reply == null ? new byte[0]
                : reply instanceof byte[] ? (byte[]) reply
                : reply instanceof String ? ((String) reply).getBytes(StandardCharsets.UTF_8)
                : mapper.writeValueAsBytes(reply);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String name, String path, Map<String, String> q, byte[] body) throws IOException {
        switch (name) {
            case "gis_register": return register(q.get("NAME"), q.get("EMAIL"), q.get("PASSWORD"), q.get("MODE"));
            case "gis_checkLogin": return checkLogin(q.get("EMAIL"), q.get("PASSWORD"));
            case "gis_verifyAccount": return verify(q.get("REG_ID"), q.get("VCODE"));
            case "gis_resendVCode": return resendCode(q.get("REG_ID"));
            case "gis_requestResetPassword": return requestReset(q.get("EMAIL"));
            case "gis_resetPassword": return resetPassword(q.get("REG_ID"), q.get("VCODE"), q.get("PASSWORD"));
            case "gis_changePassword": return changePassword(q.get("REG_ID"), q.get("OLDPWD"), q.get("PASSWORD"));
            case "gis_getProfilePic": return accountsById.containsKey(q.get("REG_ID")) ? image(q.get("REG_ID")) : null;
            case "gis_getSongsMetaData": return featured();
            case "gis_getSong": return findSongs(q.get("BY"), q.getOrDefault("VALUE", ""),
                    Integer.parseInt(q.getOrDefault("FROM", "0")), Integer.parseInt(q.getOrDefault("COUNT", "15")));
            case "vss_getSongListAll": return songList(Integer.parseInt(q.getOrDefault("start_index", "0")),
                    Integer.parseInt(q.getOrDefault("end_index", "20")));
            case "vss_getSongIcon": return catalogue.songs.containsKey(q.get("song_id")) ? image(q.get("song_id")) : null;
            case "vss_getLyricsObj": return song(q.get("song_id")) == null ? null : catalogue.lyrics(song(q.get("song_id")));
            case "vss_getKaraoke": return karaoke(q.get("SONG_ID"), q.get("TYPE"));
            case "vss_uploadVocals": return uploadVocal(q.get("SONG_ID"), q.get("REG_ID"), body,
                    1000 * Integer.parseInt(q.getOrDefault("SRATE", "16")));
            case "vss_getMixing": return mixing(q.get("vocal_id"), 1000 * Integer.parseInt(q.getOrDefault("SRATE", "16")));
            case "gis_getLeaderBoard": return "song".equals(q.get("BY")) ? songLeaders() : userLeaders(q.get("REG_ID"));
            case "gis_submitForm": return submitForm(q.get("REG_ID"), body);
            case "gis_mixAudioVideo": return startJob(mapper.readTree(body).path("video_path").asText(),
                    mapper.readTree(body).path("vocal_id").asText());
            case "gis_uploadUserVideo": return startJob(mapper.readTree(body).path("fb_api").asText(), null);
            case "gis_getVideoStatus": return jobStatus(q.get("VIDEO_ID"));
            case "gis_isServerProcessingDone": return jobStatus(q.get("VOCAL_ID"));
            default:
                // A collab video: its sound is the song's karaoke track.
                String collab = path.contains("/collabVideo/") ? karaoke(name.replace(".mp4", ""), "karaoke") : null;
                // Unlike a real .mp4 address, the reply is the karaoke WAV itself, decoded back
                // from the Base64 that karaoke returns; an unknown song id or any other path gives
                // a 404.
                return collab == null ? null : Base64.getDecoder().decode(collab);
        }
    }

    private ObjectNode status(int status, Object data) {
        ObjectNode reply = mapper.createObjectNode();
        reply.put("status", status);
        reply.set("data", mapper.valueToTree(data));
        return reply;
    }

    private Map<String, String> regIdData(Account account) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("reg_id", account.regId);
        data.put("name", account.name);
        data.put("email", account.email);
        return data;
    }

    private String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private ObjectNode register(String name, String email, String password, String mode) {
        Account existing = accountsByEmail.get(email);
        if ("email".equals(mode)) {
            if (existing != null) {
                return status(0, "This email is already registered");
            }
        } else if (existing != null) {
            return status(1, regIdData(existing));
        }
        Account account = new Account("GIS" + (nextId++), name, email, "email".equals(mode) ? password : null);
        account.verified = !"email".equals(mode);
        account.code = account.verified ? null : newCode();
        accountsByEmail.put(email, account);
        accountsById.put(account.regId, account);
        return status(1, regIdData(account));
    }

    private ObjectNode checkLogin(String email, String password) {
        Account account = accountsByEmail.get(email);
        if (account == null || account.password == null || !account.password.equals(password)) {
            return status(0, "Wrong email or password");
        }
        if (!account.verified) {
            return status(0, "Please verify your email first");
        }
        return status(1, regIdData(account));
    }

    private ObjectNode verify(String regId, String code) {
        Account account = accountsById.get(regId);
        boolean ok = account != null && account.code != null && account.code.equals(code);
        if (ok) {
            account.verified = true;
            account.code = null;
        }
        ObjectNode reply = mapper.createObjectNode();
        reply.put("status_code", ok ? 1 : 0);
        return reply;
    }

    private ObjectNode resendCode(String regId) {
        Account account = accountsById.get(regId);
        if (account == null) {
            return status(0, "No such account");
        }
        // Nothing is sent: the fresh six-digit code (100000 to 999999) only replaces the one on
        // the account, which verify and resetPassword compare against and verificationCode hands
        // to tests.
        account.code = newCode();
        return status(1, "A new code has been sent");
    }

    private ObjectNode requestReset(String email) {
        Account account = accountsByEmail.get(email);
        if (account == null) {
            return status(0, "No account is registered with this email");
        }
        account.code = newCode();
        return status(1, regIdData(account));
    }

    private ObjectNode resetPassword(String regId, String code, String password) {
        Account account = accountsById.get(regId);
        if (account == null || account.code == null || !account.code.equals(code)) {
            ObjectNode reply = status(0, "Wrong verification code");
            reply.put("mssg", "Wrong verification code");
            return reply;
        }
        account.password = password;
        account.code = null;
        account.verified = true;
        return status(1, "Password changed");
    }

    private ObjectNode changePassword(String regId, String oldPassword, String password) {
        Account account = accountsById.get(regId);
        ObjectNode reply;
        if (account == null || account.password == null || !account.password.equals(oldPassword)) {
            reply = status(0, "Old password is wrong");
            reply.put("mssg", "Old password is wrong");
            return reply;
        }
        account.password = password;
        reply = status(1, "Password changed");
        reply.put("mssg", "Password changed");
        return reply;
    }

    private JsonNode song(String id) {
        return id == null ? null : catalogue.songs.get(id);
    }

    private String duration(JsonNode song) {
        long seconds = catalogue.durationMs(song) / 1000;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    private String collabPath(JsonNode song) {
        return song.get("collab").asBoolean() ? url() + "/collabVideo/" + song.get("id").asText() + ".mp4" : "";
    }

    /** A song as models.SongInfo reads it. */
    private ObjectNode songInfo(JsonNode song) {
        ObjectNode out = mapper.createObjectNode();
        String id = song.get("id").asText();
        out.put("song_id", id);
        out.put("song_title", song.get("title").asText());
        out.set("song_artists", song.get("artists"));
        out.put("song_duration", duration(song));
        out.put("song_icon", url() + "/vss_getSongIcon?song_id=" + id + "&thumbnail=true");
        out.put("date", song.get("date").asText());
        out.put("video_path", song.get("youtube").asText());
        out.put("collab_video_path", collabPath(song));
        out.put("album", song.get("album").asText());
        return out;
    }

    private ObjectNode featured() {
        Map<String, ObjectNode> packs = new LinkedHashMap<>();
        for (JsonNode song : catalogue.songs.values()) {
            String language = song.get("language").asText();
            ObjectNode pack = packs.computeIfAbsent(language, l -> {
                ObjectNode p = mapper.createObjectNode();
                p.put("language", l);
                p.putArray("songs");
                return p;
            });
            ((ArrayNode) pack.get("songs")).add(songInfo(song));
        }
        return status(1, java.util.Collections.singletonMap("featured", packs.values()));
    }

    private ObjectNode findSongs(String by, String value, int from, int count) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode song : catalogue.songs.values()) {
            boolean match = "genre".equals(by) ? song.get("genre").asText().equalsIgnoreCase(value)
                    : song.get("title").asText().toLowerCase().contains(value.toLowerCase());
            if (match) {
                found.add(songInfo(song));
            }
        }
        List<ObjectNode> page = found.subList(Math.min(from, found.size()), Math.min(from + count, found.size()));
        return status(1, java.util.Collections.singletonMap("results", page));
    }

    /** The songs as utils.SongInfo reads them, each with the count of voices sung to it. */
    private ArrayNode songList(int start, int end) {
        ArrayNode out = mapper.createArrayNode();
        int index = 0;
        for (JsonNode song : catalogue.songs.values()) {
            if (index >= start && index < end) {
                ObjectNode s = out.addObject();
                String id = song.get("id").asText();
                s.put("songId", id);
                s.put("songTitle", song.get("title").asText());
                s.set("songArtists", song.get("artists"));
                s.put("album", song.get("album").asText());
                s.put("videoPath", song.get("youtube").asText());
                s.put("songUseCount", String.valueOf(vocals.stream().filter(v -> v.songId.equals(id)).count()));
                s.put("songDuration", duration(song));
                s.put("reserved", collabPath(song));
            }
            index++;
        }
        return out;
    }

    private String karaoke(String songId, String type) {
        JsonNode song = song(songId);
        if (song == null) {
            return null;
        }
        short[] samples = Audio.render(catalogue.notes(song), 16000, "vocal".equals(type));
        return Base64.getEncoder().encodeToString(Audio.wav(samples, 16000));
    }

    private ObjectNode uploadVocal(String songId, String regId, byte[] wav, int rate) {
        JsonNode song = song(songId);
        if (song == null || wav.length <= 44) {
            return null;
        }
        Vocal vocal = new Vocal();
        vocal.id = "V" + (nextId++);
        vocal.regId = regId;
        vocal.songId = songId;
        // The uploaded WAV's 44-byte header is skipped unread, so its own sample rate is ignored
        // and the SRATE query (in kHz, default 16) sets the rate used for scoring.
        vocal.samples = Audio.samples(wav);
        vocal.score = Audio.score(vocal.samples, rate, catalogue.notes(song));
        vocals.add(vocal);
        ObjectNode reply = mapper.createObjectNode();
        reply.put("vocal_id", vocal.id);
        reply.put("score", vocal.score);
        return reply;
    }

    private String mixing(String vocalId, int rate) {
        for (Vocal vocal : vocals) {
            if (vocal.id.equals(vocalId)) {
                short[] karaoke = Audio.render(catalogue.notes(song(vocal.songId)), rate, false);
                return Base64.getEncoder().encodeToString(Audio.wav(Audio.mix(vocal.samples, karaoke), rate));
            }
        }
        return null;
    }

    private String nameOf(String regId) {
        Account account = accountsById.get(regId);
        return account == null ? regId : account.name;
    }

    private ObjectNode songLeaders() {
        List<Vocal> sorted = new ArrayList<>(vocals);
        sorted.sort(Comparator.comparingInt((Vocal v) -> v.score).reversed());
        List<Map<String, String>> leaders = new ArrayList<>();
        for (Vocal vocal : sorted) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("vocal_id", vocal.id);
            entry.put("song_title", song(vocal.songId).get("title").asText());
            entry.put("singer_name", nameOf(vocal.regId));
            entry.put("singer_reg_id", vocal.regId);
            entry.put("song_id", vocal.songId);
            entry.put("score", String.valueOf(vocal.score));
            leaders.add(entry);
        }
        return status(1, java.util.Collections.singletonMap("leaders", leaders));
    }

    private ObjectNode userLeaders(String regId) {
        Map<String, Integer> best = new LinkedHashMap<>();
        for (Vocal vocal : vocals) {
            best.merge(vocal.regId, vocal.score, Math::max);
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(best.entrySet());
        ranked.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<Map<String, String>> leaders = new ArrayList<>();
        Map<String, String> mine = null;
        for (int i = 0; i < ranked.size(); i++) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("rank", String.valueOf(i + 1));
            entry.put("singer_name", nameOf(ranked.get(i).getKey()));
            entry.put("singer_reg_id", ranked.get(i).getKey());
            entry.put("max_score", String.valueOf(ranked.get(i).getValue()));
            leaders.add(entry);
            if (ranked.get(i).getKey().equals(regId)) {
                mine = entry;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("leaders", leaders);
        data.put("user_position", mine);
        return status(1, data);
    }

    private ObjectNode submitForm(String regId, byte[] body) throws IOException {
        JsonNode form = mapper.readTree(body);
        boolean complete = true;
        for (String field : new String[]{"videoId", "name", "gender", "emailId", "mobileNumber"}) {
            complete &= !form.path(field).asText().isEmpty();
        }
        if (complete) {
            ((ObjectNode) form).put("reg_id", regId);
            formSubmissions.add(form);
        }
        ObjectNode reply = mapper.createObjectNode();
        reply.put("ack", complete ? 1 : 0);
        return reply;
    }

    /** A job is found by its id, and a solo one by its vocal id too. */
    private ObjectNode startJob(String videoPath, String vocalId) {
        final Job job = new Job();
        job.id = "J" + (nextId++);
        job.videoPath = videoPath;
        jobs.put(job.id, job);
        if (vocalId != null && !vocalId.isEmpty()) {
            jobs.put(vocalId, job);
        }
        mixer.submit(() -> {
            // No video is produced; only the name is derived, e.g. "clip.mov" and "clip" both give
            // "clip_mixed.mp4".
            job.mixedPath = job.videoPath.replaceFirst("(\\.\\w+)?$", "_mixed.mp4");
            job.done = true;
        });
        ObjectNode reply = mapper.createObjectNode();
        reply.put("status", 1);
        reply.put("video_id", job.id);
        reply.put("mixed_video_path", "");
        return reply;
    }

    private ObjectNode jobStatus(String id) {
        Job job = jobs.get(id);
        ObjectNode reply = mapper.createObjectNode();
        reply.put("status", job == null ? 0 : 1);
        reply.put("video_id", id);
        reply.put("done", job != null && job.done);
        reply.put("mixed_video_path", job != null && job.done ? job.mixedPath : "");
        return reply;
    }

    /** A plain generated picture: a disc in a colour of its own on a light ground. */
    private byte[] image(String key) throws IOException {
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0xEEEEF6));
        g.fillRect(0, 0, 64, 64);
        // Consecutive keys (s1, s2, ...) hash to neighbours; the golden ratio spreads them round the hues.
        g.setColor(Color.getHSBColor((float) ((key.hashCode() * 0.6180339887) % 1.0), 0.6f, 0.7f));
        g.fillOval(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
