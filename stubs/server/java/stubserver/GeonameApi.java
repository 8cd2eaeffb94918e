// Stand-in for the app's backend (used by tests and the start command): province, city, district
// and village lists from the seed; parents are given by NAME in the path.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class GeonameApi {
    static void register(StubServer s) {
        s.route("GET helper/geoname/province/list", req -> list(req.state.geonames, "province"));
        s.route("GET helper/geoname/{provinceName}/city/list", req ->
                list(children(req.state.geonames, "province", req.param("provinceName"), "cities"), "city"));
        s.route("GET helper/geoname/{provinceName}/{cityName}/district/list", req ->
                list(children(cities(req), "city", req.param("cityName"), "districts"), "district"));
        s.route("GET helper/geoname/{provinceName}/{cityName}/{districtName}/village/list", req ->
                list(children(children(cities(req), "city", req.param("cityName"), "districts"),
                        "district", req.param("districtName"), "villages"), "village"));
    }

    private static JsonArray cities(Req req) {
        return children(req.state.geonames, "province", req.param("provinceName"), "cities");
    }

    /** The children of the entry named name (case-insensitive); empty when there is none. */
    private static JsonArray children(JsonArray entries, String level, String name, String childKey) {
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(level + "_name").getAsString().equalsIgnoreCase(name.trim())) return o.getAsJsonArray(childKey);
        }
        return new JsonArray();
    }

    /** results.list of {<level>_id, <level>_name, postal_code_min, postal_code_max}. */
    private static Reply list(JsonArray entries, String level) {
        JsonArray list = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String k : new String[]{level + "_id", level + "_name", "postal_code_min", "postal_code_max"}) {
                item.add(k, o.get(k));
            }
            list.add(item);
        }
        JsonObject results = new JsonObject();
        results.add("list", list);
        return Reply.ok(results);
    }
}
