// Stand-in for the app's backend (used by tests and the start command): giro cash out (a seeded
// withdrawal found by KAP number and PIN, paid out once by the agent) and giro cash in (a deposit
// to a seeded giro account, "giro" in the seed). The fee of each is its product's admin_fee.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class GiroApi {
    static final int WRONG_KAP_OR_PIN = 4020, ALREADY_PAID = 4021, UNKNOWN_ACCOUNT = 4022, UNKNOWN_ITEM = 4023;
    static final String CASH_IN_PRODUCT = "9801", CASH_OUT_PRODUCT = "9802";

    static void register(StubServer s) {
        s.route("POST v2/agent/remittance/giro/cashout/inquiry", req -> withoutResults(GiroApi::cashOutInquiry, req));
        s.route("POST v2/agent/remittance/giro/cashout/payment", req -> withoutResults(GiroApi::cashOutPayment, req));
        s.route("POST v2/agent/remittance/giro/cashin/inquiry", GiroApi::cashInInquiry);
        s.route("POST v2/agent/remittance/giro/cashin/payment", GiroApi::cashInPayment);
    }

    /** E38: a wrong KAP number or PIN gives WRONG_KAP_OR_PIN; a paid one ALREADY_PAID (both answered by withoutResults). */
    static Reply cashOutInquiry(Req req) {
        State.Agent agent = req.agent();
        String noKap = req.need("no_kap").trim();
        JsonObject w = null;
        for (JsonElement e : req.state.seed.getAsJsonObject("giro").getAsJsonArray("withdrawals")) {
            if (e.getAsJsonObject().get("no_kap").getAsString().equals(noKap)) w = e.getAsJsonObject();
        }
        if (w == null || !w.get("pin").getAsString().equals(req.need("no_pin").trim())) {
            throw new ApiException(WRONG_KAP_OR_PIN, "Nomor KAP atau PIN salah");
        }
        checkUnpaid(w);
        JsonObject item = newItem(req, agent, "cashout");
        item.add("withdrawal", w);
        JsonObject r = cashOut(req, agent, item);
        r.add("inquiry", r.deepCopy());
        return Reply.ok("Inquiry tarik tunai berhasil", r);
    }

    /** E39: pays the withdrawal out once; the agent's deposit gets the nominal, the account loses nominal + fee. */
    static Reply cashOutPayment(Req req) {
        State.Agent agent = req.agent();
        JsonObject item = item(req, agent, "cashout");
        JsonObject w = item.getAsJsonObject("withdrawal");
        checkUnpaid(w);
        JsonObject r = cashOut(req, agent, item);
        JsonObject account = account(req, w.get("account_cgs").getAsString());
        long nominal = r.get("nominal").getAsLong(), fee = r.get("bea_admin").getAsLong();
        account.addProperty("balance", account.get("balance").getAsLong() - nominal - fee);

        State.Trx t = giroTrx(item, "cashout", CASH_OUT_PRODUCT, nominal, fee);
        t.description = "TARIK TUNAI GIRO KAP " + w.get("no_kap").getAsString();
        t.billerNumber = w.get("no_kap").getAsString();
        t.customerName = account.get("account_name").getAsString();
        t.info = "NO KAP " + t.billerNumber + "|NO GIRO " + account.get("account_cgs").getAsString() + "|NAMA " + t.customerName;
        req.state.record(agent, t, nominal);
        w.addProperty("paid_at", new SimpleDateFormat(TrxApi.DATE_TIME).format(new Date(t.time)));

        JsonObject payment = r.deepCopy();
        payment.addProperty("transaction_date", w.get("paid_at").getAsString());
        payment.addProperty("trx_payment_code", t.trxCode);
        payment.addProperty("system_trace_audit", String.format("%06d", t.id));
        r.add("payment", payment);
        return Reply.ok("Tarik tunai berhasil", r);
    }

    /** E40: the account by account_cgs (UNKNOWN_ACCOUNT if none) and the amount to deposit. */
    static Reply cashInInquiry(Req req) {
        State.Agent agent = req.agent();
        JsonObject account = account(req, req.need("account_cgs").trim());
        String amount = req.need("amount").replaceAll("[^0-9]", "");
        if (amount.isEmpty() || amount.length() > 9 || Long.parseLong(amount) == 0) {
            throw new ApiException(4000, "Nominal setoran tidak valid");
        }
        JsonObject item = newItem(req, agent, "cashin");
        item.add("account", account);
        JsonObject cashin = new JsonObject();
        cashin.addProperty("amount", Long.parseLong(amount));
        cashin.addProperty("description", req.str("description") == null ? "" : req.str("description"));
        item.add("cashin", cashin);
        JsonObject r = cashIn(req, agent, item);
        r.add("payment", new JsonArray());
        return Reply.ok("Inquiry setor tunai berhasil", r);
    }

    /** E41: takes amount + fee from the deposit once, credits the account and keeps the sender. */
    static Reply cashInPayment(Req req) {
        State.Agent agent = req.agent();
        JsonObject item = item(req, agent, "cashin");
        if (item.has("paid_at")) throw new ApiException(ALREADY_PAID, "Setoran ini sudah dibayar pada " + item.get("paid_at").getAsString());
        JsonElement sender = req.body.get("sender");
        if (sender == null || !sender.isJsonObject()) throw new ApiException(4000, "Data penyetor wajib diisi");
        JsonObject r = cashIn(req, agent, item);
        long amount = r.get("trx_nominal_to_user").getAsLong(), fee = r.get("trx_fee_admin_to_user").getAsLong();
        if (amount + fee > agent.balance) {
            throw new ApiException(TrxApi.LOW_BALANCE, "Saldo deposit Anda tidak mencukupi untuk setoran sebesar Rp " + (amount + fee));
        }
        JsonObject account = item.getAsJsonObject("account");
        account.addProperty("balance", account.get("balance").getAsLong() + amount);
        item.add("sender", sender);

        State.Trx t = giroTrx(item, "cashin", CASH_IN_PRODUCT, amount, fee);
        t.description = "SETOR TUNAI GIRO " + account.get("account_cgs").getAsString();
        t.billerNumber = account.get("account_cgs").getAsString();
        t.customerName = str(sender.getAsJsonObject(), "name");
        t.customerPhone = str(sender.getAsJsonObject(), "phone");
        t.info = "NO GIRO " + t.billerNumber + "|NAMA " + account.get("account_name").getAsString() + "|PENYETOR "
                + t.customerName + "|ASAL DANA " + str(sender.getAsJsonObject(), "source_of_funds");
        req.state.record(agent, t, -amount - fee);
        item.addProperty("paid_at", new SimpleDateFormat(TrxApi.DATE_TIME).format(new Date(t.time)));

        JsonObject payment = r.getAsJsonObject("inquiry").deepCopy();
        payment.add("cashin", r.get("cashin"));
        payment.add("sender", sender);
        payment.addProperty("transaction_date", item.get("paid_at").getAsString());
        payment.addProperty("trx_payment_code", t.trxCode);
        payment.addProperty("system_trace_audit", String.format("%06d", t.id));
        r.add("payment", payment);
        return Reply.ok("Setor tunai berhasil", r);
    }

    /**
     * The app shows a refused cash out only when it comes as code 0 without results (its message in
     * ConfirmationGiroFragment, its error_message in ReceiptGiroFragment); another code it only logs
     * or replaces by a generic text. So the cash-out refusals are answered so; 2006 stays as it is.
     */
    private static Reply withoutResults(StubServer.Handler handler, Req req) throws Exception {
        try {
            return handler.handle(req);
        } catch (ApiException e) {
            if (e.code == 2006) throw e;
            return Reply.envelope(0, e.getMessage(), e.getMessage(), null);
        }
    }

    private static void checkUnpaid(JsonObject withdrawal) {
        if (withdrawal.has("paid_at")) {
            throw new ApiException(ALREADY_PAID, "KAP " + withdrawal.get("no_kap").getAsString() + " sudah dicairkan pada "
                    + withdrawal.get("paid_at").getAsString());
        }
    }

    private static JsonObject account(Req req, String accountCgs) {
        for (JsonElement e : req.state.seed.getAsJsonObject("giro").getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("account_cgs").getAsString().equals(accountCgs)) return e.getAsJsonObject();
        }
        throw new ApiException(UNKNOWN_ACCOUNT, "Nomor giro " + accountCgs + " tidak ditemukan");
    }

    private static JsonObject newItem(Req req, State.Agent agent, String kind) {
        int id = req.state.nextId();
        JsonObject item = new JsonObject();
        item.addProperty("item_id", id);
        item.addProperty("item_code", (kind.equals("cashin") ? "GCI" : "GCO") + req.state.randomHex(4).toUpperCase());
        item.addProperty("kind", kind);
        item.addProperty("user_id", agent.userId);
        item.addProperty("created_at", new SimpleDateFormat(TrxApi.DATE_TIME).format(new Date()));
        req.state.items.put(id, item);
        return item;
    }

    /** The agent's giro item of this kind named by item_id and item_code, or UNKNOWN_ITEM. */
    private static JsonObject item(Req req, State.Agent agent, String kind) {
        JsonObject item = null;
        try {
            item = req.state.items.get(Integer.parseInt(req.need("item_id").trim()));
        } catch (NumberFormatException ignored) {
        }
        if (item == null || !kind.equals(str(item, "kind")) || !agent.userId.equals(str(item, "user_id"))
                || !item.get("item_code").getAsString().equals(req.str("item_code"))) {
            throw new ApiException(UNKNOWN_ITEM, "Data transaksi tidak ditemukan, silakan ulangi inquiry");
        }
        return item;
    }

    /** GiroInquiryResponse / GiroPaymentResponse keys of a cash-out item. */
    private static JsonObject cashOut(Req req, State.Agent agent, JsonObject item) {
        JsonObject w = item.getAsJsonObject("withdrawal");
        JsonObject account = account(req, w.get("account_cgs").getAsString());
        long nominal = w.get("nominal").getAsLong();
        long fee = req.state.product(CASH_OUT_PRODUCT).get("admin_fee").getAsLong();
        JsonObject r = common(agent, item);
        r.addProperty("no_kap", w.get("no_kap").getAsString());
        r.addProperty("kap", w.get("no_kap").getAsString());
        r.addProperty("account_number", account.get("account_cgs").getAsString());
        r.addProperty("account_name", account.get("account_name").getAsString());
        r.addProperty("nominal", nominal);
        r.addProperty("bea_admin", fee);
        r.addProperty("trx_nominal_to_user", nominal);
        r.addProperty("trx_fee_admin_to_user", fee);
        r.addProperty("trx_total", nominal + fee);
        return r;
    }

    /** GiroCashInInquiryResponse / GiroCashInPaymentResponse keys of a cash-in item. */
    private static JsonObject cashIn(Req req, State.Agent agent, JsonObject item) {
        JsonObject account = item.getAsJsonObject("account");
        long amount = item.getAsJsonObject("cashin").get("amount").getAsLong();
        long fee = req.state.product(CASH_IN_PRODUCT).get("admin_fee").getAsLong();
        JsonObject r = common(agent, item);
        r.addProperty("account_cgs", account.get("account_cgs").getAsString());
        r.addProperty("account_number", account.get("account_cgs").getAsString());
        r.addProperty("account_name", account.get("account_name").getAsString());
        JsonObject inquiry = r.deepCopy();
        inquiry.remove("item_id");
        inquiry.remove("item_code");
        r.add("inquiry", inquiry);
        r.add("cashin", item.get("cashin"));
        r.addProperty("trx_nominal_to_user", amount);
        r.addProperty("trx_fee_admin_to_user", fee);
        r.addProperty("trx_total", amount + fee);
        return r;
    }

    private static JsonObject common(State.Agent agent, JsonObject item) {
        JsonObject r = new JsonObject();
        r.add("item_id", item.get("item_id"));
        r.add("item_code", item.get("item_code"));
        r.addProperty("currency_code", "IDR");
        r.addProperty("agent_name", agent.workstationName);
        r.addProperty("agent_code", agent.workstationCode);
        r.addProperty("transaction_date", str(item, "created_at"));
        return r;
    }

    private static State.Trx giroTrx(JsonObject item, String mode, String productId, long nominal, long fee) {
        State.Trx t = new State.Trx();
        t.type = "GIRO";
        t.mode = mode;
        t.productId = productId;
        t.nominal = nominal;
        t.fee = fee;
        t.amount = nominal + fee;
        t.itemId = item.get("item_id").getAsString();
        t.itemCode = item.get("item_code").getAsString();
        return t;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
