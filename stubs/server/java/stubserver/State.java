// Stand-in for the app's backend (used by tests and the start command): the in-memory state,
// loaded from the one seed file (stubs/server/seed.json).
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class State {
    /** Seed keys are snake_case; the Java fields are their camelCase form. */
    static final Gson SEED_GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

    public static class Agent {
        public String userId, username, password, status, userType, masterId, parentId;
        public String paymode, workstationCode, workstationName;
        public int terminalNo;
        public boolean platinum, deviceLocked, phoneVerified;
        public long balance;
        /** Profile keys as the app names them (fullname, email, phone_number, ...). */
        public JsonObject profile = new JsonObject();
        public JsonArray bankAccounts = new JsonArray();
        /** Device fields sent at the last successful login or at signup (device_id, push_token_standard, ...). */
        public Map<String, String> device = new HashMap<>();
        public String smsToken;
        public int smsResends;
        public transient byte[] idCard, photo;
    }

    public static class Session {
        public String sessionId, userId;
        public long createdAt;
    }

    public final JsonObject seed;
    public final String whiteLabelId, realm;
    /** By user_id, in seed order. */
    public final Map<String, Agent> agents = new LinkedHashMap<>();
    /** By upper-case master_agent_id. */
    public final Map<String, JsonObject> masterAgents = new LinkedHashMap<>();
    public final JsonArray services, geonames;
    public final Map<String, Session> sessions = new HashMap<>();
    /** Digest nonce issued by the first login leg → its opaque; a nonce is removed when used. */
    public final Map<String, String> nonces = new HashMap<>();
    public String captcha;
    public final SecureRandom random = new SecureRandom();

    State(String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        whiteLabelId = seed.get("white_label_id").getAsString();
        realm = seed.get("realm").getAsString();
        for (JsonElement e : seed.getAsJsonArray("agents")) {
            Agent a = SEED_GSON.fromJson(e, Agent.class);
            agents.put(a.userId, a);
        }
        for (JsonElement e : seed.getAsJsonArray("master_agents")) {
            JsonObject m = e.getAsJsonObject();
            masterAgents.put(m.get("master_agent_id").getAsString().toUpperCase(), m);
        }
        services = seed.getAsJsonArray("services");
        geonames = seed.getAsJsonArray("geonames");
        newCaptcha();
    }

    /** Phone numbers are kept as 62…; a leading 0 or +, spaces and dashes are normalised away. */
    public static String normalizeUsername(String username) {
        if (username == null) return null;
        String u = username.trim().replace("+", "").replace("-", "").replace(" ", "");
        return u.startsWith("0") ? "62" + u.substring(1) : u;
    }

    public Agent agentByUsername(String username) {
        String u = normalizeUsername(username);
        for (Agent a : agents.values()) {
            if (a.username.equals(u)) return a;
        }
        return null;
    }

    public Session newSession(Agent agent) {
        Session s = new Session();
        s.sessionId = randomHex(16);
        s.userId = agent.userId;
        s.createdAt = System.currentTimeMillis();
        sessions.put(s.sessionId, s);
        return s;
    }

    public String newCaptcha() {
        captcha = randomString(CAPTCHA_CHARS, 5);
        return captcha;
    }

    public String newPassword() {
        // Always has letters and digits: a letter, 5 letters/digits, a digit.
        return randomString("abcdefghjkmnpqrstuvwxyz", 1) + randomString(PASSWORD_CHARS, 5) + (2 + random.nextInt(8));
    }

    public String newSmsToken() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String randomString(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
