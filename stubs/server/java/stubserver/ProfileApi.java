// Stand-in for the app's backend (used by tests and the start command): the signed-in agent's
// profile, photo and password, and the public profile of a master agent.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Part;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class ProfileApi {
    static void register(StubServer s) {
        s.route("POST v2/agent/password/change", ProfileApi::changePassword);
        s.route("GET v2/master-agent/profile/public/{whitelabel}/{master_id}", ProfileApi::masterProfile);
        s.route("POST v2/agent/profile/info", ProfileApi::profileInfo);
        s.route("POST v2/agent/profile/edit", ProfileApi::profileEdit);
        s.route("POST v2/agent/profile/upload/photo", ProfileApi::uploadPhoto);
        s.route("GET v2/agent/photo/{name}", ProfileApi::photo);
    }

    /** E10: no old password is sent; the two new ones must be equal. */
    static Reply changePassword(Req req) {
        State.Agent agent = req.agent();
        String password = req.need("password_new");
        if (!password.equals(req.need("password_confirm"))) {
            throw new ApiException(2105, "Password baru dan konfirmasi password tidak sama");
        }
        agent.password = password;
        return Reply.ok("Password berhasil diubah", null);
    }

    /** E23 */
    static Reply masterProfile(Req req) {
        JsonObject master = req.state.masterAgents.get(req.param("master_id").trim().toUpperCase());
        if (master == null) throw new ApiException(2100, "Kode master agen tidak ditemukan");
        return Reply.ok(master.deepCopy());
    }

    /** E24 */
    static Reply profileInfo(Req req) {
        State.Agent agent = req.agent();
        JsonObject results = agent.profile.deepCopy();
        results.addProperty("user_id", agent.userId);
        if (agent.device.containsKey("device_name")) results.addProperty("device_name", agent.device.get("device_name"));
        return Reply.ok(results);
    }

    /** E25: stores every profile key given. */
    static Reply profileEdit(Req req) {
        storeProfile(req.agent(), req.body);
        return Reply.ok("Profil berhasil diperbarui", null);
    }

    /** E26: parts session_id and fileupload. */
    static Reply uploadPhoto(Req req) {
        return Reply.ok("Foto berhasil diunggah", storePhoto(req, req.agent(), filePart(req)));
    }

    /** The stored photo whose URL photo_filename gives. */
    static Reply photo(Req req) {
        for (State.Agent agent : req.state.agents.values()) {
            JsonElement url = agent.profile.get("photo_filename");
            if (agent.photo != null && url != null && url.getAsString().endsWith("/" + req.param("name"))) {
                return Reply.raw(url.getAsString().endsWith(".png") ? "image/png" : "image/jpeg", agent.photo);
            }
        }
        throw new ApiException(4004, "Foto tidak ditemukan");
    }

    static void storeProfile(State.Agent agent, JsonObject body) {
        if (body == null) return;
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("session_id") && !e.getKey().equals("user_id") && e.getValue().isJsonPrimitive()) {
                agent.profile.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    static Part filePart(Req req) {
        Part p = req.parts.get("fileupload");
        if (p == null || p.bytes.length == 0) throw new ApiException(4000, "File belum dipilih");
        return p;
    }

    /** Keeps the bytes and answers their URL on the host the request came to. */
    static JsonObject storePhoto(Req req, State.Agent agent, Part file) {
        agent.photo = file.bytes;
        String name = "http://" + req.headers.getFirst("Host") + StubServer.PREFIX + "v2/agent/photo/photo-"
                + agent.userId + "-" + System.currentTimeMillis() + extension(file.filename);
        agent.profile.addProperty("photo_filename", name);
        JsonObject results = new JsonObject();
        results.addProperty("photo_filename", name);
        return results;
    }

    static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? ".png" : filename.substring(dot).toLowerCase();
    }
}
