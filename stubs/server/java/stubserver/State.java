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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
        /** The last inquiry per product and product code, for the payment or purchase that follows (TrxApi). */
        public final Map<String, TrxApi.Inquiry> inquiries = new HashMap<>();
    }

    /** A recorded transaction: one history row, and the base of the commission and bonus reports. */
    public static class Trx {
        public int id;
        /** type: PURCHASE, PAYMENT, GIRO, PACKET, TOPUP, COMMISSION; mode: the history mode that lists it. */
        public String agentId, type, mode, description, productId, productCode, billerNumber, customerName,
                customerPhone, trxCode, info, itemId, itemCode;
        public long nominal, fee, amount, commission, bonus, balanceBefore, balanceAfter, time;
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
    /** Every agent's transactions, oldest first. */
    public final List<Trx> trxs = new ArrayList<>();
    /** Giro inquiries (GiroApi) and saved parcels (CourierApi) by item_id. */
    public final Map<Integer, JsonObject> items = new HashMap<>();
    /** The courier draft of each agent by user_id (CourierApi). */
    public final Map<String, JsonObject> drafts = new HashMap<>();
    private int lastId;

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
        seedHistory();
    }

    /**
     * The seed's past rows ("days_ago" before now); a product row costs its nominal plus the product's
     * admin fee; a COMMISSION row without an amount pays out the commission of the agent's rows since
     * the last one. Balances run back from the agent's balance (mode cashin rows added to it, cashout
     * rows taken from it).
     */
    private void seedHistory() {
        List<Trx> rows = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("history")) {
            JsonObject o = e.getAsJsonObject();
            Trx t = SEED_GSON.fromJson(o, Trx.class);
            t.time = System.currentTimeMillis() - o.get("days_ago").getAsLong() * 86400000L;
            rows.add(t);
        }
        rows.sort(Comparator.comparingLong(t -> t.time));
        Map<String, Long> unpaid = new HashMap<>();
        for (Trx t : rows) {
            if (t.productId != null) {
                describe(t);
                t.fee = product(t.productId).get("admin_fee").getAsLong();
                t.amount = t.nominal + t.fee;
                unpaid.merge(t.agentId, t.commission, Long::sum);
            } else if (t.type.equals("COMMISSION") && t.amount == 0) {
                t.amount = unpaid.getOrDefault(t.agentId, 0L);
                unpaid.remove(t.agentId);
            }
            t.id = nextId();
            t.trxCode = trxCode(t);
        }
        Map<String, Long> balance = new HashMap<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Trx t = rows.get(i);
            t.balanceAfter = balance.computeIfAbsent(t.agentId, id -> agents.get(id).balance);
            t.balanceBefore = t.balanceAfter - (t.mode.equals("cashin") ? t.amount : -t.amount);
            balance.put(t.agentId, t.balanceBefore);
        }
        trxs.addAll(rows);
    }

    /** The seeded product with this product_id, or null. */
    public JsonObject product(String productId) {
        for (JsonElement s : services) {
            for (JsonElement p : s.getAsJsonObject().getAsJsonArray("list_products")) {
                if (p.getAsJsonObject().get("product_id").getAsString().equals(productId)) return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** Fills a product row's description, commission and bonus from its product (rates of the nominal). */
    private void describe(Trx t) {
        JsonObject p = product(t.productId);
        if (t.description == null) t.description = p.get("product_name").getAsString();
        t.commission = Math.round(t.nominal * p.get("commission_rate").getAsDouble());
        t.bonus = Math.round(t.nominal * p.get("bonus_rate").getAsDouble());
    }

    /** Records a new transaction of the agent now: id, code, commission, bonus and the balance change. */
    public Trx record(Agent agent, Trx t, long change) {
        t.agentId = agent.userId;
        t.time = System.currentTimeMillis();
        if (t.productId != null) describe(t);
        t.id = nextId();
        if (t.trxCode == null) t.trxCode = trxCode(t);
        t.balanceBefore = agent.balance;
        agent.balance += change;
        t.balanceAfter = agent.balance;
        trxs.add(t);
        return t;
    }

    private static String trxCode(Trx t) {
        return "TRX" + new SimpleDateFormat("yyMMdd").format(new Date(t.time)) + String.format("%05d", t.id);
    }

    public int nextId() {
        return ++lastId;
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
