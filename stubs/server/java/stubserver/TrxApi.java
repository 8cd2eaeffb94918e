// Stand-in for the app's backend (used by tests and the start command): inquiry, payment and
// purchase of the seeded products, against the seeded bills ("bills" by product_id) and the
// agent's deposit; every payment or purchase is recorded for the history and the reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class TrxApi {
    static final int PRODUCT_NOT_AVAILABLE = 4009, UNKNOWN_NUMBER = 4010, LOW_BALANCE = 4011, NO_INQUIRY = 4012,
            BAD_TOKEN = 4013, BILL_PAID = 4014;
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** An answered inquiry, kept in the session until it is paid. */
    static class Inquiry {
        JsonObject product, denom, bill;
        String menuType, billerNumber, customerName, info;
        long nominal, fee;
    }

    static void register(StubServer s) {
        s.route("POST v2/agent/trx/inquiry", TrxApi::inquiry);
        s.route("POST v2/agent/trx/payment", req -> pay(req, "PAYMENT"));
        s.route("POST v2/agent/trx/purchase", req -> pay(req, "PURCHASE"));
    }

    /**
     * E27. A bill product needs a seeded bill whose number is the biller number or its first
     * '|'-parts (BPJS "<no>|MM" pays MM months of a per_month bill; tax 8028 "plate1|plate2|plate3|
     * engine|phone|ktp|email"). A denomination product costs the denomination's price; its number
     * must fit the operator's telco_prefix, and be a seeded one where the product has bills (meters).
     */
    static Reply inquiry(Req req) {
        State.Agent agent = req.agent();
        Inquiry inq = new Inquiry();
        inq.billerNumber = req.need("biller_number");
        find(req, inq);
        String[] parts = inq.billerNumber.split("\\|", -1);
        String number = parts[0].trim();
        JsonArray bills = req.state.seed.getAsJsonObject("bills").getAsJsonArray(inq.product.get("product_id").getAsString());
        boolean phone = inq.product.has("telco_prefix");
        for (JsonElement b : bills == null ? new JsonArray() : bills) {
            if (matches(norm(inq.billerNumber, phone), norm(b.getAsJsonObject().get("number").getAsString(), phone))) {
                inq.bill = b.getAsJsonObject();
            }
        }
        String productName = inq.product.get("product_name").getAsString();
        List<String> info = new ArrayList<>();
        if (inq.denom != null) {
            boolean prefixOk = !phone;
            for (JsonElement p : phone ? inq.product.getAsJsonArray("telco_prefix") : new JsonArray()) {
                prefixOk |= State.normalizeUsername(number).startsWith(p.getAsString());
            }
            if (!number.matches("\\+?[0-9]{6,16}") || !prefixOk || bills != null && inq.bill == null) {
                throw new ApiException(UNKNOWN_NUMBER, "Nomor " + number + " tidak terdaftar untuk produk " + productName);
            }
            inq.nominal = inq.denom.get("price").getAsLong();
            if (inq.bill == null && parts.length > 3) { // donation: phone|denom|name|address
                inq.customerName = parts[2].trim();
                info.add("ALAMAT " + parts[3].trim());
            }
        } else {
            if (inq.bill == null) throw new ApiException(UNKNOWN_NUMBER, "Nomor pelanggan " + number + " tidak ditemukan");
            if (inq.bill.has("paid")) throw new ApiException(BILL_PAID, "Tagihan nomor " + number + " sudah lunas");
            int months = 1;
            if (inq.bill.has("per_month")) {
                months = parts.length > 1 && parts[1].trim().matches("[0-9]{1,2}") ? Math.max(1, Integer.parseInt(parts[1].trim())) : 1;
                info.add("JUMLAH BULAN " + months);
            }
            inq.nominal = inq.bill.get("amount").getAsLong() * months;
        }
        if (inq.bill != null) {
            inq.customerName = inq.bill.get("name").getAsString();
            if (inq.bill.has("info")) info.add(0, inq.bill.get("info").getAsString());
        }
        if (inq.customerName != null && !inq.customerName.isEmpty()) info.add(0, "NAMA " + inq.customerName);
        inq.info = String.join("|", info);
        inq.fee = inq.product.get("admin_fee").getAsLong();
        req.session.inquiries.put(key(inq), inq);
        int id = req.state.nextId();
        return Reply.ok("Inquiry berhasil", results(inq, String.valueOf(id), "INQ" + String.format("%07d", id),
                inq.billerNumber, System.currentTimeMillis(), agent.balance, agent.balance, inq.info));
    }

    /**
     * E28/E29: pays the session's inquiry of this product whose biller number is the one sent or its
     * first '|'-parts, after the sign token; takes nominal + fee from the deposit and records it.
     */
    static Reply pay(Req req, String type) {
        State.Agent agent = req.agent();
        checkSignToken(req, agent);
        String billerNumber = req.need("biller_number");
        Inquiry probe = new Inquiry();
        find(req, probe);
        Inquiry inq = req.session.inquiries.get(key(probe));
        boolean phone = probe.product.has("telco_prefix");
        if (inq == null || !matches(norm(billerNumber, phone), norm(inq.billerNumber, phone))) {
            throw new ApiException(NO_INQUIRY, "Data inquiry tidak ditemukan, silakan ulangi cek tagihan");
        }
        if (inq.nominal + inq.fee > agent.balance) {
            throw new ApiException(LOW_BALANCE, "Saldo deposit Anda tidak mencukupi untuk transaksi sebesar Rp "
                    + (inq.nominal + inq.fee));
        }
        req.session.inquiries.remove(key(inq));
        if (inq.denom == null) inq.bill.addProperty("paid", true);

        State.Trx t = new State.Trx();
        t.type = type;
        t.mode = "cashout";
        t.productId = inq.product.get("product_id").getAsString();
        t.productCode = inq.denom == null ? null : inq.denom.get("product_code").getAsString();
        t.description = productName(inq);
        t.billerNumber = billerNumber;
        String name = req.str("customer_name");
        t.customerName = name == null || name.trim().isEmpty() ? inq.customerName : name.trim();
        t.customerPhone = req.str("customer_phone_number");
        t.nominal = inq.nominal;
        t.fee = inq.fee;
        t.amount = inq.nominal + inq.fee;
        req.state.record(agent, t, -t.amount);
        List<String> info = new ArrayList<>();
        if (!inq.info.isEmpty()) info.add(inq.info);
        if (inq.menuType.equals("SERVICE_PLN_PREPAID") || inq.menuType.equals("SERVICE_GAS_PREPAID")) {
            String token = String.format("%020d", new BigInteger(AuthApi.md5(t.trxCode + billerNumber), 16)
                    .mod(BigInteger.TEN.pow(20)));
            info.add("TOKEN " + token.replaceAll("(\\d{4})(?=\\d)", "$1 "));
        }
        info.add("REF " + t.trxCode);
        t.info = String.join("|", info);
        return Reply.ok("Transaksi berhasil", results(inq, String.valueOf(t.id), t.trxCode, billerNumber, t.time,
                t.balanceBefore, t.balanceAfter, t.info));
    }

    /**
     * Fills inq.product (and inq.denom): a denomination product by product_code, any other by
     * product_id; neither found gives PRODUCT_NOT_AVAILABLE.
     */
    private static void find(Req req, Inquiry inq) {
        String id = req.str("product_id"), code = req.str("product_code");
        for (JsonElement s : req.state.services) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("list_products")) {
                JsonObject p = e.getAsJsonObject();
                inq.product = p;
                inq.menuType = s.getAsJsonObject().get("menu_type").getAsString();
                JsonArray denoms = p.getAsJsonArray("list_denoms");
                if (denoms == null && p.get("product_id").getAsString().equals(id)) return;
                for (JsonElement d : denoms == null ? new JsonArray() : denoms) {
                    inq.denom = d.getAsJsonObject();
                    if (inq.denom.get("product_code").getAsString().equals(code)) return;
                }
                inq.denom = null;
            }
        }
        throw new ApiException(PRODUCT_NOT_AVAILABLE, "Produk tidak tersedia");
    }

    private static String key(Inquiry inq) {
        return inq.product.get("product_id").getAsString() + "/"
                + (inq.denom == null ? "" : inq.denom.get("product_code").getAsString());
    }

    /** The number itself, or the number followed by more '|'-parts (case ignored). */
    private static boolean matches(String number, String known) {
        return number.equalsIgnoreCase(known) || number.toUpperCase().startsWith(known.toUpperCase() + "|");
    }

    /** Phone numbers (products with telco_prefix) compare in 62… form. */
    private static String norm(String number, boolean phone) {
        return phone ? State.normalizeUsername(number) : number.trim();
    }

    private static String productName(Inquiry inq) {
        return (inq.denom != null ? inq.denom : inq.product).get("product_name").getAsString();
    }

    /** TransactionResponse.Data: every value a string. */
    private static JsonObject results(Inquiry inq, String trxId, String trxCode, String billerNumber, long time,
                                      long balanceBefore, long balanceAfter, String info) {
        JsonObject r = new JsonObject();
        r.addProperty("date_time", new SimpleDateFormat(DATE_TIME).format(new Date(time)));
        r.addProperty("trx_id", trxId);
        r.addProperty("trx_code", trxCode);
        r.addProperty("biller_number", billerNumber);
        r.addProperty("product_name", productName(inq));
        r.addProperty("product_code", inq.denom == null ? inq.product.get("product_id").getAsString()
                : inq.denom.get("product_code").getAsString());
        r.addProperty("product_id", inq.product.get("product_id").getAsString());
        r.addProperty("currency", "IDR");
        r.addProperty("fee", String.valueOf(inq.fee));
        r.addProperty("discount", "0");
        r.addProperty("nominal", String.valueOf(inq.nominal));
        r.addProperty("balance_before", String.valueOf(balanceBefore));
        r.addProperty("balance_after", String.valueOf(balanceAfter));
        r.addProperty("total", String.valueOf(inq.nominal + inq.fee));
        r.addProperty("info", info);
        return r;
    }

    /**
     * sign_token = SHA256hex(MD5hex(WL[-3:] + UTC "yyyyMMddHHmm" + session_id + user_id[-3:])), both
     * suffixes upper-cased; this minute or the one before.
     */
    private static void checkSignToken(Req req, State.Agent agent) {
        String token = req.str("sign_token");
        String wl = req.state.whiteLabelId.substring(req.state.whiteLabelId.length() - 3).toUpperCase();
        String user = agent.userId.substring(agent.userId.length() - 3).toUpperCase();
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        minute.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int back = 0; back < 2; back++) {
            String time = minute.format(new Date(System.currentTimeMillis() - back * 60000L));
            if (sha256(AuthApi.md5(wl + time + req.session.sessionId + user)).equalsIgnoreCase(token)) return;
        }
        throw new ApiException(BAD_TOKEN, "Token transaksi tidak valid, silakan ulangi transaksi");
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
