// Stand-in for the app's backend (used by tests and the start command): agent registration
// (check-exist, signup, verify, KTP/photo upload, profile, request approval).
package stubserver;

import com.google.gson.JsonObject;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Part;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class RegistrationApi {
    static final String[] DEVICE_KEYS = {"device_id", "push_token_standard", "push_token_voip", "http_user_agent",
            "app_version", "platform", "language", "campaign_code"};

    static void register(StubServer s) {
        s.route("POST v2/agent/check-exist", RegistrationApi::checkExist);
        s.route("POST v2/agent/reg/signup", RegistrationApi::signUp);
        s.route("POST v2/agent/reg/verify", RegistrationApi::verify);
        s.route("POST v2/agent/reg/profile/upload/id-card", RegistrationApi::uploadIdCard);
        s.route("POST v2/agent/reg/profile/upload/photo", RegistrationApi::uploadPhoto);
        s.route("POST v2/agent/reg/profile/edit", RegistrationApi::profileEdit);
        s.route("POST v2/agent/reg/request-approval", RegistrationApi::requestApproval);
    }

    /** E11: 0 with the status when the number is known, 2022 when not. */
    static Reply checkExist(Req req) {
        State.Agent agent = req.state.agentByUsername(req.need("username"));
        if (agent == null) throw new ApiException(2022, "Nomor ponsel belum terdaftar");
        return Reply.ok(user(agent));
    }

    /** E12: a new REGISTERING agent under an existing master agent. */
    static Reply signUp(Req req) {
        String username = State.normalizeUsername(req.need("username"));
        if (req.state.agentByUsername(username) != null) throw new ApiException(2103, "Nomor ponsel sudah terdaftar");
        String masterId = req.str("master_agent_id");
        JsonObject master = req.state.masterAgents.get(masterId == null ? "" : masterId.trim().toUpperCase());
        if (master == null) throw new ApiException(2100, "Kode master agen tidak valid");
        String password = req.str("password");
        if (password == null || password.length() < 6 || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            throw new ApiException(2102, "Format kata sandi tidak valid, kata sandi minimal 6 karakter dan mengandung huruf dan angka.");
        }

        State.Agent a = new State.Agent();
        int n = 1001 + req.state.agents.size();
        while (req.state.agents.containsKey("AG" + n)) n++;
        a.userId = "AG" + n;
        a.username = username;
        a.password = password;
        a.status = "REGISTERING";
        a.userType = "AGENT";
        a.masterId = master.get("master_agent_id").getAsString();
        a.parentId = a.masterId;
        a.terminalNo = n - 1000;
        a.paymode = "DEPOSIT";
        a.workstationCode = "WS-" + a.userId;
        a.workstationName = "Agen Pos " + username;
        a.profile.addProperty("phone_number", username);
        JsonObject va = new JsonObject();
        va.addProperty("item_id", "VA88" + username.substring(Math.max(0, username.length() - 8)));
        va.addProperty("item_type", "BANK_ACCOUNT");
        va.addProperty("bank_id", "POS");
        va.addProperty("bank_name", "Giro Pos");
        va.addProperty("bank_code", "000");
        va.addProperty("account_number", va.get("item_id").getAsString().substring(2));
        va.addProperty("account_type", "VIRTUAL_ACCOUNT");
        va.addProperty("is_account_active", true);
        a.bankAccounts.add(va);
        for (String k : DEVICE_KEYS) {
            if (req.str(k) != null) a.device.put(k, req.str(k));
        }
        req.state.agents.put(a.userId, a);

        JsonObject results = new JsonObject();
        results.addProperty("user_id", a.userId);
        results.addProperty("user_type", a.userType);
        results.addProperty("user_name", a.username);
        return Reply.ok("Registrasi berhasil", results);
    }

    /** E13: the phone was verified by Firebase on the device; a non-empty code is accepted. */
    static Reply verify(Req req) {
        State.Agent agent = agentOf(req);
        req.need("verification_code");
        agent.phoneVerified = true;
        return Reply.ok("Verifikasi berhasil", null);
    }

    /** E14: parts user_id and fileupload. */
    static Reply uploadIdCard(Req req) {
        State.Agent agent = agentOf(req);
        Part file = ProfileApi.filePart(req);
        agent.idCard = file.bytes;
        String original = file.filename == null ? "ktp.png" : file.filename;
        String name = "idcard-" + agent.userId + "-" + System.currentTimeMillis() + ProfileApi.extension(original);
        agent.profile.addProperty("id_card_originalname", original);
        agent.profile.addProperty("id_card_filename", name);
        JsonObject results = new JsonObject();
        results.addProperty("id_card_originalname", original);
        results.addProperty("id_card_filename", name);
        return Reply.ok("Foto KTP berhasil diunggah", results);
    }

    /** E15: parts user_id and fileupload. */
    static Reply uploadPhoto(Req req) {
        State.Agent agent = agentOf(req);
        return Reply.ok("Foto berhasil diunggah", ProfileApi.storePhoto(req, agent, ProfileApi.filePart(req)));
    }

    /** E16 */
    static Reply profileEdit(Req req) {
        ProfileApi.storeProfile(agentOf(req), req.body);
        return Reply.ok("Profil berhasil disimpan", null);
    }

    /** E17: the agent waits for a master agent's approval (status UNAPPROVED; ACTIVE is set by the approver). */
    static Reply requestApproval(Req req) {
        State.Agent agent = agentOf(req);
        if (!agent.status.equals("REGISTERING") && !agent.status.equals("UNAPPROVED")) {
            throw new ApiException(4000, "Akun tidak dalam tahap registrasi");
        }
        agent.status = "UNAPPROVED";
        return Reply.ok("Permintaan persetujuan telah dikirim ke master agen", user(agent));
    }

    private static State.Agent agentOf(Req req) {
        State.Agent agent = req.state.agents.get(req.need("user_id").trim());
        if (agent == null) throw new ApiException(2104, "Agen tidak ditemukan");
        return agent;
    }

    private static JsonObject user(State.Agent agent) {
        JsonObject results = new JsonObject();
        results.addProperty("status", agent.status);
        results.addProperty("user_id", agent.userId);
        results.addProperty("user_type", agent.userType);
        results.addProperty("username", agent.username);
        return results;
    }
}
