// Stand-in for the app's backend (used by tests and the start command): the agent's transaction
// history, newest first, in pages with a next_page link, filtered by mode and dates.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class HistoryApi {
    static final int PAGE_SIZE = 10;
    static final int EMPTY_LIST = 2007;

    static void register(StubServer s) {
        s.route("POST v2/agent/trx/history/{mode}/{page}", HistoryApi::history);
    }

    /**
     * E30/E31. Mode all lists every row; cashout the rows taking money out of the deposit
     * (PURCHASE, PAYMENT, PACKET, giro cash-out), cashin the others (TOPUP, COMMISSION, giro
     * cash-in). date_begin/date_end "yyyy/MM/dd HH:mm:ss" bound the time, both included.
     */
    static Reply history(Req req) {
        State.Agent agent = req.agent();
        String mode = req.param("mode");
        long from = time(req.str("date_begin"), Long.MIN_VALUE);
        long to = time(req.str("date_end"), Long.MAX_VALUE - 999) + 999;
        List<State.Trx> rows = new ArrayList<>();
        for (State.Trx t : req.state.trxs) {
            if (t.agentId.equals(agent.userId) && (mode.equals("all") || mode.equals(t.mode)) && t.time >= from && t.time <= to) {
                rows.add(t);
            }
        }
        return page(req, rows, "v2/agent/trx/history/" + mode + "/", "Riwayat Transaksi", HistoryApi::row);
    }

    /**
     * One page (path param "page", from 1) of PAGE_SIZE rows, newest first, with a next_page link
     * (pathPrefix + next page, absolute on this server) when more follow; EMPTY_LIST for no rows.
     */
    static Reply page(Req req, List<State.Trx> rows, String pathPrefix, String title, Function<State.Trx, JsonObject> row) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(req.param("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        rows.sort(Comparator.comparingLong((State.Trx t) -> t.time).thenComparingInt(t -> t.id).reversed());
        int first = (page - 1) * PAGE_SIZE;
        if (first >= rows.size()) throw new ApiException(EMPTY_LIST, "Data tidak ditemukan");
        JsonArray list = new JsonArray();
        for (State.Trx t : rows.subList(first, Math.min(rows.size(), first + PAGE_SIZE))) list.add(row.apply(t));
        JsonObject results = new JsonObject();
        results.addProperty("item_type", "LIST");
        results.addProperty("title", title);
        results.addProperty("page", page);
        if (first + PAGE_SIZE < rows.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("item_id", String.valueOf(page + 1));
            next.addProperty("item_type", "ENDPOINT");
            next.addProperty("url", req.server.apiBaseUrl() + pathPrefix + (page + 1));
            next.addProperty("method", "POST");
            next.addProperty("use_session", "true");
            results.add("next_page", next);
        }
        results.add("list", list);
        return Reply.ok(results);
    }

    /** HistoryResponse.Data */
    static JsonObject row(State.Trx t) {
        JsonObject r = new JsonObject();
        r.addProperty("id", t.id);
        r.addProperty("agent_id", t.agentId);
        r.addProperty("trx_type", t.type);
        r.addProperty("trx_mode", t.mode);
        r.addProperty("trx_code", t.trxCode);
        r.addProperty("description", t.description);
        r.addProperty("trx_product_id", t.productId);
        r.addProperty("trx_product_code", t.productCode);
        r.addProperty("trx_bill_number", t.billerNumber);
        r.addProperty("customer_name", t.customerName);
        r.addProperty("customer_phone_number", t.customerPhone);
        r.addProperty("currency_code", "IDR");
        r.addProperty("nominal", t.nominal);
        r.addProperty("end_user_fee", t.fee);
        r.addProperty("amount", t.amount);
        r.addProperty("balance_value_before", t.balanceBefore);
        r.addProperty("balance_value_after", t.balanceAfter);
        r.addProperty("info_printable", t.info == null ? "" : t.info);
        r.addProperty("app_info", "");
        r.addProperty("item_id", t.itemId);
        r.addProperty("item_code", t.itemCode);
        r.addProperty("trx_datetime", new SimpleDateFormat(TrxApi.DATE_TIME).format(new Date(t.time)));
        r.addProperty("trx_datetime_utc", t.time);
        return r;
    }

    /** "yyyy/MM/dd HH:mm:ss" (or with '-') in epoch ms; absent gives the default. */
    static long time(String value, long absent) {
        if (value == null || value.trim().isEmpty()) return absent;
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(value.trim().replace('-', '/')).getTime();
        } catch (ParseException e) {
            throw new ApiException(4000, "Format tanggal tidak valid: " + value);
        }
    }
}
