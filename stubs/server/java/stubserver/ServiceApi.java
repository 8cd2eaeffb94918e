// Stand-in for the app's backend (used by tests and the start command): the service menu
// (v2/agent/service/list) built from the seed, and the agent's deposit balance.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class ServiceApi {
    private static final String[] SERVICE_KEYS = {"item_id", "item_type", "title", "logo", "template_mode", "menu_type"};
    private static final String[] PRODUCT_KEYS = {"item_id", "item_type", "product_id", "product_name", "logo", "telco_prefix"};
    private static final String[] DENOM_KEYS = {"denom", "product_code", "product_name"};

    static void register(StubServer s) {
        s.route("POST v2/agent/service/list", ServiceApi::serviceList);
        s.route("POST v2/agent/balance/deposit", ServiceApi::balance);
    }

    /** E5: the seed services with only the keys the app reads (seed-only prices and rates left out). */
    static Reply serviceList(Req req) {
        req.agent();
        JsonArray list = new JsonArray();
        for (JsonElement s : req.state.services) {
            JsonObject service = copy(s.getAsJsonObject(), SERVICE_KEYS);
            JsonArray products = new JsonArray();
            for (JsonElement p : s.getAsJsonObject().getAsJsonArray("list_products")) {
                JsonObject product = copy(p.getAsJsonObject(), PRODUCT_KEYS);
                JsonArray seedDenoms = p.getAsJsonObject().getAsJsonArray("list_denoms");
                if (seedDenoms != null) {
                    JsonArray denoms = new JsonArray();
                    for (JsonElement d : seedDenoms) denoms.add(copy(d.getAsJsonObject(), DENOM_KEYS));
                    product.add("list_denoms", denoms);
                }
                products.add(product);
            }
            service.add("list_products", products);
            list.add(service);
        }
        JsonObject results = new JsonObject();
        results.add("list", list);
        return Reply.ok(results);
    }

    /** E6 */
    static Reply balance(Req req) {
        State.Agent agent = req.agent();
        JsonObject deposit = new JsonObject();
        deposit.addProperty("item_id", "DEP" + agent.userId);
        deposit.addProperty("item_type", "BALANCE");
        deposit.addProperty("balance_type_id", "DEPOSIT");
        deposit.addProperty("balance_name", "Saldo Deposit");
        deposit.addProperty("balance_value", agent.balance);
        deposit.addProperty("paymode", agent.paymode);
        deposit.addProperty("currency_code", "IDR");
        deposit.addProperty("is_blocked", false);
        JsonArray list = new JsonArray();
        list.add(deposit);
        JsonObject results = new JsonObject();
        results.add("list", list);
        return Reply.ok(results);
    }

    private static JsonObject copy(JsonObject from, String[] keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) to.add(k, from.get(k).deepCopy());
        }
        return to;
    }
}
