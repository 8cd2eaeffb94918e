// Stand-in for the app's backend (used by tests and the start command): commission and bonus of
// the agent's recorded transactions (each product's commission_rate / bonus_rate of the nominal),
// as lists by date range and as monthly reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class ReportApi {
    static void register(StubServer s) {
        for (String kind : new String[]{"commission", "bonus"}) {
            s.route("POST v2/agent/report/" + kind + "/list/{date_start}/{date_stop}", req -> list(req, kind));
            s.route("POST v2/agent/report/" + kind + "/list/{date_start}/{date_stop}/{page}", req -> list(req, kind));
            s.route("POST v2/agent/report/" + kind + "/monthly/{year}/{month}", req -> monthly(req, kind));
        }
    }

    /** E32-E35: the product transactions of the days date_start..date_stop ("yyyy-MM-dd"), paged. */
    static Reply list(Req req, String kind) {
        State.Agent agent = req.agent();
        long from = HistoryApi.time(req.param("date_start") + " 00:00:00", 0);
        long to = HistoryApi.time(req.param("date_stop") + " 23:59:59", 0) + 999;
        List<State.Trx> rows = new ArrayList<>();
        for (State.Trx t : req.state.trxs) {
            if (t.agentId.equals(agent.userId) && t.productId != null && t.time >= from && t.time <= to) rows.add(t);
        }
        String prefix = ("v2/agent/report/" + kind + "/list/" + req.param("date_start").replace('/', '-') + "/"
                + req.param("date_stop").replace('/', '-') + "/");
        return HistoryApi.page(req, rows, prefix, kind.equals("bonus") ? "Bonus" : "Komisi", t -> {
            JsonObject r = new JsonObject();
            r.addProperty("id", String.valueOf(t.id));
            r.addProperty("product_id", t.productId);
            r.addProperty("product_code", t.productCode);
            r.addProperty("product_name", t.description);
            r.addProperty("description", t.billerNumber);
            r.addProperty("currency_code", "IDR");
            r.addProperty("trx_datetime", new SimpleDateFormat(TrxApi.DATE_TIME).format(new Date(t.time)));
            r.addProperty("trx_price_total", t.amount);
            r.addProperty("trx_price_fee_end_user", t.fee);
            r.addProperty("trx_" + kind + "_received", kind.equals("bonus") ? t.bonus : t.commission);
            r.addProperty("trx_" + kind + "_total", kind.equals("bonus") ? t.bonus : t.commission);
            return r;
        });
    }

    /**
     * E36/E37: per month of the year with product transactions (month 0 = every month), their
     * count, total price and commission or bonus; status BERJALAN for the current month, SELESAI
     * before. No such month gives code 2007.
     */
    static Reply monthly(Req req, String kind) {
        State.Agent agent = req.agent();
        int year, month;
        try {
            year = Integer.parseInt(req.param("year"));
            month = Integer.parseInt(req.param("month"));
        } catch (NumberFormatException e) {
            throw new ApiException(4000, "Tahun atau bulan tidak valid");
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        JsonArray list = new JsonArray();
        for (int m = month == 0 ? 1 : month; m <= (month == 0 ? 12 : month); m++) {
            long count = 0, price = 0, received = 0;
            for (State.Trx t : req.state.trxs) {
                c.setTimeInMillis(t.time);
                if (t.agentId.equals(agent.userId) && t.productId != null && c.get(Calendar.YEAR) == year
                        && c.get(Calendar.MONTH) + 1 == m) {
                    count++;
                    price += t.amount;
                    received += kind.equals("bonus") ? t.bonus : t.commission;
                }
            }
            if (count == 0) continue;
            boolean current = year == now.get(Calendar.YEAR) && m == now.get(Calendar.MONTH) + 1;
            JsonObject r = new JsonObject();
            r.addProperty("id", year + "-" + m);
            r.addProperty("report_year", year);
            r.addProperty("report_month", m);
            r.addProperty("status", current ? "BERJALAN" : "SELESAI");
            r.addProperty("currency_code", "IDR");
            r.addProperty("total_trx_event", count);
            r.addProperty("total_trx_price", price);
            r.addProperty("total_" + kind + "_received", received);
            list.add(r);
        }
        if (list.size() == 0) throw new ApiException(HistoryApi.EMPTY_LIST, "Belum ada laporan untuk periode ini");
        JsonObject results = new JsonObject();
        results.addProperty("item_type", "REPORT");
        results.addProperty("title", kind.equals("bonus") ? "Laporan Bonus" : "Laporan Komisi");
        results.addProperty("page", 1);
        results.add("list", list);
        return Reply.ok(results);
    }
}
