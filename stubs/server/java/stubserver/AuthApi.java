// Stand-in for the app's backend (used by tests and the start command): captcha, the two-leg
// HTTP Digest login (RFC 2069), logout, device unlock by SMS token, forgotten password.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class AuthApi {
    static final int WRONG_CREDENTIALS = 2002;
    static final int BAD_CHALLENGE = 2003;
    static final int NOT_ACTIVE = 2005;
    static final int MAX_RESENDS = 3;

    static void register(StubServer s) {
        s.route("GET v2/agent/auth/captcha/{wl}/image.png", AuthApi::captchaImage);
        s.route("GET v2/agent/auth/captcha/{wl}/refresh", AuthApi::captchaRefresh);
        s.route("POST v2/agent/auth/login", AuthApi::login);
        s.route("POST v2/agent/auth/logout", AuthApi::logout);
        s.route("POST v2/agent/auth/submit-token-sms", AuthApi::submitToken);
        s.route("POST v2/agent/auth/resend-token-sms", AuthApi::resendToken);
        s.route("POST v2/agent/password/forgot", AuthApi::forgotPassword);
    }

    /** E1: every image request picks a new current code and draws it. */
    static Reply captchaImage(Req req) throws IOException {
        return Reply.raw("image/png", drawCaptcha(req.state.newCaptcha(), req.state.random));
    }

    /** E2 */
    static Reply captchaRefresh(Req req) {
        req.state.newCaptcha();
        return Reply.ok("Captcha diperbarui", null);
    }

    /** E3a without an Authorization header, E3b with one. */
    static Reply login(Req req) {
        String authorization = req.headers.getFirst("Authorization");
        if (authorization == null) {
            checkCaptcha(req);
            String nonce = req.state.randomHex(16);
            String opaque = req.state.randomHex(16);
            req.state.nonces.put(nonce, opaque);
            return Reply.error(401, "Unauthorized").status(401)
                    .header("WWW-Authenticate", "Digest realm=\"" + req.state.realm + "\",nonce=\"" + nonce
                            + "\",opaque=\"" + opaque + "\"");
        }

        Map<String, String> digest = parseDigest(authorization);
        String nonce = digest.get("nonce");
        String opaque = nonce == null ? null : req.state.nonces.remove(nonce);
        if (opaque == null || !opaque.equals(digest.get("opaque")) || !req.state.realm.equals(digest.get("realm"))
                || digest.get("username") == null || digest.get("uri") == null || digest.get("response") == null) {
            throw new ApiException(BAD_CHALLENGE, "Permintaan login tidak valid atau kedaluwarsa, silakan ulangi");
        }
        checkCaptcha(req);

        State.Agent agent = req.state.agentByUsername(digest.get("username"));
        if (agent == null || !digestResponse(digest.get("username"), req.state.realm, agent.password, nonce,
                req.method, digest.get("uri")).equals(digest.get("response"))) {
            throw new ApiException(WRONG_CREDENTIALS, "Username atau password salah");
        }
        if (!"ACTIVE".equals(agent.status)) {
            String msg;
            switch (agent.status) {
                case "REGISTERING": msg = "Registrasi akun Anda belum selesai"; break;
                case "UNAPPROVED": msg = "Akun Anda sedang menunggu persetujuan master agen"; break;
                case "SUSPENDED": msg = "Akun Anda sedang dibekukan, hubungi master agen Anda"; break;
                default: msg = "Akun Anda tidak aktif, hubungi master agen Anda"; break;
            }
            throw new ApiException(NOT_ACTIVE, msg);
        }
        if (agent.deviceLocked) {
            agent.smsToken = req.state.newSmsToken();
            return Reply.error(3007, "Perangkat Anda terkunci. Kode verifikasi telah dikirim melalui SMS ke nomor "
                    + mask(agent.username));
        }

        req.state.newCaptcha();
        for (Map.Entry<String, JsonElement> e : req.body == null ? new JsonObject().entrySet() : req.body.entrySet()) {
            if (!e.getKey().equals("white_label_id") && !e.getKey().equals("captcha") && e.getValue().isJsonPrimitive()) {
                agent.device.put(e.getKey(), e.getValue().getAsString());
            }
        }
        State.Session session = req.state.newSession(agent);

        JsonObject profile = agent.profile.deepCopy();
        profile.addProperty("user_id", agent.userId);
        profile.addProperty("workstation_code", agent.workstationCode);
        profile.addProperty("workstation_name", agent.workstationName);
        profile.addProperty("platinum", String.valueOf(agent.platinum));
        JsonObject results = new JsonObject();
        results.addProperty("session_id", session.sessionId);
        results.addProperty("user_type", agent.userType);
        results.addProperty("username", agent.username);
        results.addProperty("user_id", agent.userId);
        results.addProperty("master_id", agent.masterId);
        results.addProperty("parent_id", agent.parentId);
        results.addProperty("terminal_no", agent.terminalNo);
        results.addProperty("paymode", agent.paymode);
        results.addProperty("workstation_code", agent.workstationCode);
        results.add("profile", profile);
        results.add("bank_accounts", agent.bankAccounts.deepCopy());
        return Reply.ok("Login berhasil", results);
    }

    /** E4 */
    static Reply logout(Req req) {
        req.agent();
        req.state.sessions.remove(req.session.sessionId);
        return Reply.ok("Logout berhasil", null);
    }

    /** E7: the right token unlocks the device. */
    static Reply submitToken(Req req) {
        State.Agent agent = agentOf(req);
        String token = req.need("token_sms");
        if (agent.smsToken == null || !agent.smsToken.equals(token.trim())) {
            throw new ApiException(3008, "Kode verifikasi salah atau sudah tidak berlaku");
        }
        agent.smsToken = null;
        agent.smsResends = 0;
        agent.deviceLocked = false;
        return Reply.ok("Verifikasi perangkat berhasil, silakan login kembali", null);
    }

    /** E8: a new token; more than MAX_RESENDS resends without a successful submit give 3010. */
    static Reply resendToken(Req req) {
        State.Agent agent = agentOf(req);
        if (!agent.deviceLocked) throw new ApiException(4000, "Tidak ada verifikasi perangkat yang menunggu");
        if (agent.smsResends >= MAX_RESENDS) {
            throw new ApiException(3010, "Permintaan kode verifikasi sudah melebihi batas, hubungi master agen Anda");
        }
        agent.smsResends++;
        agent.smsToken = req.state.newSmsToken();
        return Reply.ok("Kode verifikasi baru telah dikirim melalui SMS ke nomor " + mask(agent.username), null);
    }

    /** E9: sets a new random password on the agent. */
    static Reply forgotPassword(Req req) {
        State.Agent agent = agentOf(req);
        agent.password = req.state.newPassword();
        return Reply.ok("Password baru telah dikirim melalui SMS ke nomor " + mask(agent.username), null);
    }

    private static State.Agent agentOf(Req req) {
        State.Agent agent = req.state.agentByUsername(req.need("username"));
        if (agent == null) throw new ApiException(2022, "Nomor ponsel belum terdaftar");
        return agent;
    }

    /** A wrong or missing captcha gives 2001 and a new code. */
    private static void checkCaptcha(Req req) {
        String captcha = req.str("captcha");
        if (captcha == null || !captcha.trim().equalsIgnoreCase(req.state.captcha)) {
            req.state.newCaptcha();
            throw new ApiException(2001, "Kode captcha salah, silakan coba lagi");
        }
    }

    private static final Pattern DIGEST_PART = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");

    static Map<String, String> parseDigest(String header) {
        Map<String, String> map = new HashMap<>();
        String h = header.trim();
        if (!h.regionMatches(true, 0, "Digest ", 0, 7)) return map;
        Matcher m = DIGEST_PART.matcher(h.substring(7));
        while (m.find()) map.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        return map;
    }

    /** RFC 2069: MD5(MD5(user:realm:password):nonce:MD5(method:uri)), lowercase hex. */
    static String digestResponse(String username, String realm, String password, String nonce, String method, String uri) {
        return md5(md5(username + ":" + realm + ":" + password) + ":" + nonce + ":" + md5(method + ":" + uri));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String mask(String phone) {
        return phone.length() < 8 ? phone : phone.substring(0, 4) + "****" + phone.substring(phone.length() - 4);
    }

    static byte[] drawCaptcha(String code, Random random) throws IOException {
        BufferedImage img = new BufferedImage(160, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(245, 245, 240));
        g.fillRect(0, 0, 160, 50);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(160), random.nextInt(50), random.nextInt(160), random.nextInt(50));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        for (int i = 0; i < code.length(); i++) {
            AffineTransform saved = g.getTransform();
            g.translate(14 + i * 28, 37);
            g.rotate((random.nextInt(31) - 15) * Math.PI / 180);
            g.setColor(new Color(random.nextInt(100), random.nextInt(100), 60 + random.nextInt(100)));
            g.drawString(String.valueOf(code.charAt(i)), 0, 0);
            g.setTransform(saved);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
