// Stand-in for the app's backend (used by tests and the start command): courier parcels. Each agent
// has one draft packet (shipper, receiver, service, koli); saving it pays for it from the deposit
// and starts a new draft. Services, tariffs and postal codes are the seed's "courier".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class CourierApi {
    static final int INCOMPLETE = 4030, NO_SERVICE = 4031, UNKNOWN_KOLI = 4032, UNKNOWN_PACKET = 4033;
    static final String PRODUCT = "9701";
    private static final String[] PARTY_KEYS = {"fullname", "address", "postal_code", "phone_number", "note", "zone_code"};
    private static final String[] DIMENSIONS = {"length", "width", "height", "diameter"};

    static void register(StubServer s) {
        s.route("POST v2/agent/courier/nipos/packet/draft", req -> Reply.ok(draft(req)));
        s.route("POST v2/agent/courier/nipos/packet/draft/edit", CourierApi::edit);
        s.route("POST v2/agent/courier/nipos/packet/draft/set-service-code", CourierApi::setServiceCode);
        s.route("POST v2/agent/courier/nipos/packet/draft/koli/add", req -> koli(req, false));
        s.route("POST v2/agent/courier/nipos/packet/draft/koli/edit", req -> koli(req, true));
        s.route("POST v2/agent/courier/nipos/packet/draft/save-to-trx", CourierApi::save);
        s.route("POST v2/agent/courier/nipos/trx/detail", CourierApi::detail);
        s.route("POST v2/agent/courier/util/find-postal-code", CourierApi::findPostalCode);
    }

    /** E42: the agent's draft, a new empty one when there is none. */
    static JsonObject draft(Req req) {
        State.Agent agent = req.agent();
        JsonObject d = req.state.drafts.get(agent.userId);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("item_id", req.state.nextId());
            d.addProperty("item_code", "PKT" + req.state.randomHex(4).toUpperCase());
            d.addProperty("created_at", new SimpleDateFormat(TrxApi.DATE_TIME).format(new Date()));
            d.addProperty("customer_name", "");
            d.addProperty("customer_code", "");
            for (String party : new String[]{"shipper", "receiver"}) {
                JsonObject p = new JsonObject();
                for (String k : PARTY_KEYS) p.addProperty(k, "");
                d.add(party, p);
            }
            d.addProperty("jenis_barang", "");
            d.addProperty("instruksi_pengiriman", "");
            d.addProperty("cod_value", 0);
            d.add("koli", new JsonArray());
            req.state.drafts.put(agent.userId, d);
            price(req, d);
        }
        return d;
    }

    /** E43: the keys sent replace the draft's. */
    static Reply edit(Req req) {
        JsonObject d = draft(req);
        for (String party : new String[]{"shipper", "receiver"}) {
            JsonElement sent = req.body.get(party);
            if (sent == null || !sent.isJsonObject()) continue;
            for (String k : PARTY_KEYS) {
                JsonElement v = sent.getAsJsonObject().get(k);
                if (v != null && v.isJsonPrimitive()) d.getAsJsonObject(party).addProperty(k, v.getAsString().trim());
            }
        }
        for (String k : new String[]{"customer_name", "customer_code", "jenis_barang", "instruksi_pengiriman"}) {
            if (req.str(k) != null) d.addProperty(k, req.str(k));
        }
        if (req.str("cod_value") != null) d.addProperty("cod_value", number(req.str("cod_value")));
        price(req, d);
        return Reply.ok(d);
    }

    /** E44: one of the draft's list_service. */
    static Reply setServiceCode(Req req) {
        JsonObject d = draft(req);
        String code = req.need("service_code");
        for (JsonElement s : d.getAsJsonArray("list_service")) {
            if (s.getAsJsonObject().get("service_code").getAsString().equals(code)) {
                d.addProperty("service_code", code);
                price(req, d);
                return Reply.ok(d);
            }
        }
        throw new ApiException(NO_SERVICE, "Layanan " + code + " tidak tersedia untuk kiriman ini");
    }

    /** E45 / E46 (edit: the koli of item_id and item_code): description, weight (kg), volumetric (cm), harga_barang, surcharge_code. */
    static Reply koli(Req req, boolean edit) {
        JsonObject d = draft(req);
        JsonObject k = null;
        if (!edit) {
            k = new JsonObject();
            k.addProperty("item_id", req.state.nextId());
            k.addProperty("item_code", "KOL" + req.state.randomHex(4).toUpperCase());
            d.getAsJsonArray("koli").add(k);
        } else {
            for (JsonElement e : d.getAsJsonArray("koli")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("item_id").getAsString().equals(req.need("item_id").trim()) && o.get("item_code").getAsString().equals(req.str("item_code"))) k = o;
            }
            if (k == null) throw new ApiException(UNKNOWN_KOLI, "Koli tidak ditemukan");
        }
        k.addProperty("description", req.str("description") == null ? "" : req.str("description"));
        k.addProperty("weight", number(req.str("weight")));
        JsonElement sent = req.body.get("volumetric");
        JsonObject v = new JsonObject();
        for (String dim : DIMENSIONS) {
            JsonElement x = sent != null && sent.isJsonObject() ? sent.getAsJsonObject().get(dim) : null;
            v.addProperty(dim, x == null ? 0 : number(x.getAsString()));
        }
        k.add("volumetric", v);
        k.addProperty("harga_barang", number(req.str("harga_barang")));
        k.addProperty("surcharge_code", req.str("surcharge_code") == null ? "" : req.str("surcharge_code"));
        price(req, d);
        return Reply.ok(d);
    }

    /**
     * The one tariff rule: zone 1 when the first three digits of the shipper's and receiver's postal
     * codes agree, 2 when the first digit does, else 3 (no services without two 5-digit codes); a
     * service costs tariff[zone] per chargeable kg (max of weight and L*W*H/volumetric_divisor,
     * at least 1), insurance (surcharge INS) is insurance_rate of harga_barang; admin is product
     * 9701's admin_fee.
     */
    private static void price(Req req, JsonObject d) {
        JsonObject courier = req.state.seed.getAsJsonObject("courier");
        String from = d.getAsJsonObject("shipper").get("postal_code").getAsString();
        String to = d.getAsJsonObject("receiver").get("postal_code").getAsString();
        int zone = !from.matches("\\d{5}") || !to.matches("\\d{5}") ? 0
                : from.substring(0, 3).equals(to.substring(0, 3)) ? 1 : from.charAt(0) == to.charAt(0) ? 2 : 3;
        long weight = 0;
        for (JsonElement e : d.getAsJsonArray("koli")) {
            JsonObject k = e.getAsJsonObject();
            JsonObject v = k.getAsJsonObject("volumetric");
            long volumetric = (long) Math.ceil(v.get("length").getAsDouble() * v.get("width").getAsDouble()
                    * v.get("height").getAsDouble() / courier.get("volumetric_divisor").getAsDouble());
            k.addProperty("volumetric_value", volumetric);
            k.addProperty("chargeable_weight", Math.max(1, Math.max(k.get("weight").getAsLong(), volumetric)));
            weight += k.get("chargeable_weight").getAsLong();
        }
        JsonArray list = new JsonArray();
        JsonObject chosen = null;
        for (JsonElement e : zone == 0 ? new JsonArray() : courier.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject service = new JsonObject();
            service.add("service_code", s.get("service_code"));
            service.add("service_name", s.get("service_name"));
            service.add("etd", s.getAsJsonArray("etd").get(zone - 1));
            service.addProperty("tariff", s.getAsJsonArray("tariff").get(zone - 1).getAsLong());
            service.addProperty("price", service.get("tariff").getAsLong() * Math.max(1, weight));
            list.add(service);
            if (d.has("service_code") && d.get("service_code").getAsString().equals(s.get("service_code").getAsString())) chosen = service;
        }
        d.add("list_service", list);
        d.remove("service_code");
        d.remove("service_name");
        d.remove("etd");
        if (chosen != null) {
            d.add("service_code", chosen.get("service_code"));
            d.add("service_name", chosen.get("service_name"));
            d.add("etd", chosen.get("etd"));
        }
        long nominal = 0;
        for (JsonElement e : d.getAsJsonArray("koli")) {
            JsonObject k = e.getAsJsonObject();
            long fee = chosen == null ? 0 : chosen.get("tariff").getAsLong() * k.get("chargeable_weight").getAsLong();
            long insurance = k.get("surcharge_code").getAsString().equals("INS")
                    ? (long) Math.ceil(k.get("harga_barang").getAsLong() * courier.get("insurance_rate").getAsDouble()) : 0;
            k.addProperty("fee", fee);
            k.addProperty("fee_tax", 0);
            k.addProperty("insurance", insurance);
            k.addProperty("insurance_tax", 0);
            k.addProperty("total", fee + insurance);
            nominal += fee + insurance;
        }
        long admin = req.state.product(PRODUCT).get("admin_fee").getAsLong();
        d.addProperty("nominal", nominal);
        d.addProperty("admin", admin);
        d.addProperty("discount", 0);
        d.addProperty("total", nominal + admin);
    }

    /** E47: a complete draft (shipper, receiver, service, a koli) is paid from the deposit and gets a connote code. */
    static Reply save(Req req) {
        State.Agent agent = req.agent();
        JsonObject d = draft(req);
        boolean complete = d.has("service_code") && d.getAsJsonArray("koli").size() > 0;
        for (String party : new String[]{"shipper", "receiver"}) {
            for (String k : new String[]{"fullname", "address", "postal_code", "phone_number"}) {
                complete &= !d.getAsJsonObject(party).get(k).getAsString().isEmpty();
            }
        }
        if (!complete) throw new ApiException(INCOMPLETE, "Data kiriman belum lengkap: pengirim, penerima, layanan dan koli wajib diisi");
        long total = d.get("total").getAsLong();
        if (total > agent.balance) {
            throw new ApiException(TrxApi.LOW_BALANCE, "Saldo deposit Anda tidak mencukupi untuk kiriman sebesar Rp " + total);
        }
        String now = new SimpleDateFormat(TrxApi.DATE_TIME).format(new Date());
        String connote = "P" + new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%06d", d.get("item_id").getAsInt());
        d.addProperty("connote_code", connote);
        d.addProperty("state_updated_at", now);
        d.addProperty("last_state", "CREATED");
        d.addProperty("user_id", agent.userId);
        d.addProperty("kind", "packet");
        req.state.items.put(d.get("item_id").getAsInt(), d);
        req.state.drafts.remove(agent.userId);

        JsonObject shipper = d.getAsJsonObject("shipper"), receiver = d.getAsJsonObject("receiver");
        State.Trx t = new State.Trx();
        t.type = "PACKET";
        t.mode = "cashout";
        t.productId = PRODUCT;
        t.description = "KIRIMAN " + d.get("service_name").getAsString() + " " + connote;
        t.billerNumber = connote;
        t.customerName = shipper.get("fullname").getAsString();
        t.customerPhone = shipper.get("phone_number").getAsString();
        t.nominal = d.get("nominal").getAsLong();
        t.fee = d.get("admin").getAsLong();
        t.amount = total;
        t.itemId = d.get("item_id").getAsString();
        t.itemCode = d.get("item_code").getAsString();
        t.info = "NO RESI " + connote + "|LAYANAN " + d.get("service_name").getAsString() + "|PENGIRIM " + t.customerName
                + " (" + shipper.get("postal_code").getAsString() + ")|PENERIMA " + receiver.get("fullname").getAsString()
                + " (" + receiver.get("postal_code").getAsString() + ")|KOLI " + d.getAsJsonArray("koli").size();
        req.state.record(agent, t, -total);
        d.addProperty("trx_id", String.valueOf(t.id));
        return Reply.ok("Kiriman berhasil disimpan", summary(d));
    }

    /** E48: a saved parcel of the agent by item_id and item_code. */
    static Reply detail(Req req) {
        State.Agent agent = req.agent();
        JsonObject d = null;
        try {
            d = req.state.items.get(Integer.parseInt(req.need("item_id").trim()));
        } catch (NumberFormatException ignored) {
        }
        if (d == null || !d.has("connote_code") || !agent.userId.equals(d.get("user_id").getAsString())
                || !d.get("item_code").getAsString().equals(req.str("item_code"))) {
            throw new ApiException(UNKNOWN_PACKET, "Kiriman tidak ditemukan");
        }
        JsonObject r = summary(d);
        JsonArray koli = new JsonArray();
        int n = 0;
        for (JsonElement e : d.getAsJsonArray("koli")) {
            JsonObject k = e.getAsJsonObject(), v = k.getAsJsonObject("volumetric");
            JsonObject o = new JsonObject();
            o.addProperty("code", d.get("connote_code").getAsString() + (n++ == 0 ? "" : "-" + n));
            o.add("item_id", k.get("item_id"));
            o.add("item_code", k.get("item_code"));
            o.add("description", k.get("description"));
            o.addProperty("weight", k.get("weight").getAsString());
            o.addProperty("harga_barang", k.get("harga_barang").getAsString());
            o.add("length", v.get("length"));
            o.add("width", v.get("width"));
            o.add("height", v.get("height"));
            o.add("volume", k.get("volumetric_value"));
            o.add("chargeable_weight", k.get("chargeable_weight"));
            o.addProperty("state", d.get("last_state").getAsString());
            o.addProperty("trx_id", d.get("trx_id").getAsString());
            koli.add(o);
        }
        r.add("koli", koli);
        r.add("origin", place(d.getAsJsonObject("shipper")));
        r.add("destination", place(d.getAsJsonObject("receiver")));
        JsonObject agen = new JsonObject();
        agen.addProperty("location_name", agent.workstationName);
        agen.addProperty("location_code", agent.workstationCode);
        agen.addProperty("fullname", agent.profile.has("fullname") ? agent.profile.get("fullname").getAsString() : "");
        agen.addProperty("address", agent.profile.has("address") ? agent.profile.get("address").getAsString() : "");
        agen.addProperty("phone", agent.username);
        agen.addProperty("username", agent.username);
        r.add("b2bpos_agen", agen);
        return Reply.ok(r);
    }

    /** E49: seeded postal codes whose city and address contain the ones sent (case ignored); none gives 2007. */
    static Reply findPostalCode(Req req) {
        req.agent();
        String city = req.str("city") == null ? "" : req.str("city").trim().toUpperCase();
        String address = req.str("address") == null ? "" : req.str("address").trim().toUpperCase();
        JsonArray results = new JsonArray();
        for (JsonElement e : req.state.seed.getAsJsonObject("courier").getAsJsonArray("postal_codes")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("city").getAsString().toUpperCase().contains(city) && p.get("address").getAsString().toUpperCase().contains(address)) {
                JsonObject o = new JsonObject();
                o.add("posCode", p.get("pos_code"));
                o.add("address", p.get("address"));
                o.add("city", p.get("city"));
                results.add(o);
            }
        }
        if (results.size() == 0) throw new ApiException(HistoryApi.EMPTY_LIST, "Kode pos untuk " + city + " " + address + " tidak ditemukan");
        return Reply.ok(results);
    }

    /** SaveDraftResponse keys (all strings) with connote[0]; DetailNiposResponse adds koli and places. */
    private static JsonObject summary(JsonObject d) {
        JsonObject shipper = d.getAsJsonObject("shipper"), receiver = d.getAsJsonObject("receiver");
        long fee = 0, insurance = 0, weight = 0, chargeable = 0;
        for (JsonElement e : d.getAsJsonArray("koli")) {
            fee += e.getAsJsonObject().get("fee").getAsLong();
            insurance += e.getAsJsonObject().get("insurance").getAsLong();
            weight += e.getAsJsonObject().get("weight").getAsLong();
            chargeable += e.getAsJsonObject().get("chargeable_weight").getAsLong();
        }
        String etd = d.get("etd").getAsString();
        int days = Integer.parseInt(etd.replaceAll("^.*?(\\d+)\\D*$", "$1"));
        String sla;
        try {
            sla = new SimpleDateFormat(TrxApi.DATE_TIME).format(new Date(new SimpleDateFormat(TrxApi.DATE_TIME)
                    .parse(d.get("state_updated_at").getAsString()).getTime() + days * 86400000L));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        JsonObject c = new JsonObject();
        c.addProperty("code", d.get("connote_code").getAsString());
        c.addProperty("item_id", d.get("item_id").getAsString());
        c.addProperty("item_code", d.get("item_code").getAsString());
        c.addProperty("trx_id", d.get("trx_id").getAsString());
        c.addProperty("service_code", d.get("service_code").getAsString());
        c.addProperty("service_price", String.valueOf(fee));
        c.addProperty("amount", String.valueOf(fee));
        c.addProperty("surcharge_amount", String.valueOf(insurance));
        c.addProperty("discount", "0");
        c.addProperty("cod_value", d.get("cod_value").getAsString());
        c.addProperty("actual_weight", String.valueOf(weight));
        c.addProperty("chargeable_weight", String.valueOf(chargeable));
        c.addProperty("total_package", String.valueOf(d.getAsJsonArray("koli").size()));
        c.addProperty("sla_day", String.valueOf(days));
        c.addProperty("sla_date", sla);
        for (String side : new String[]{"sender", "receiver"}) {
            JsonObject p = side.equals("sender") ? shipper : receiver;
            c.add(side + "_name", p.get("fullname"));
            c.add(side + "_phone", p.get("phone_number"));
            c.add(side + "_address", p.get("address"));
            c.add(side + "_zipcode", p.get("postal_code"));
        }
        c.add("receiver_detail", receiver.get("note"));
        c.add("state_updated_at", d.get("state_updated_at"));
        c.add("last_state", d.get("last_state"));
        JsonArray connote = new JsonArray();
        connote.add(c);

        JsonObject r = new JsonObject();
        for (String k : new String[]{"item_id", "item_code", "connote_code", "service_code", "service_name", "etd", "jenis_barang",
                "instruksi_pengiriman", "customer_name", "customer_code", "state_updated_at", "last_state", "trx_id"}) {
            r.addProperty(k, d.get(k).getAsString());
        }
        r.addProperty("currency_code", "IDR");
        r.addProperty("trx_nominal_to_user", d.get("nominal").getAsString());
        r.addProperty("trx_fee_admin_to_user", d.get("admin").getAsString());
        r.addProperty("trx_discount", d.get("discount").getAsString());
        r.addProperty("trx_total", d.get("total").getAsString());
        r.add("connote", connote);
        return r;
    }

    private static JsonObject place(JsonObject party) {
        JsonObject o = new JsonObject();
        o.add("name", party.get("fullname"));
        o.add("address", party.get("address"));
        o.add("phone", party.get("phone_number"));
        o.add("zipcode", party.get("postal_code"));
        o.add("zone_code", party.get("zone_code"));
        return o;
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(4000, "Angka tidak valid: " + value);
        }
    }
}
