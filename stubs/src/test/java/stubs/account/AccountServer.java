/*
 * Stand-in for the account server (stub, not part of the app). The real account server can't be
 * had on this machine; this small plain-JDK program serves the REST paths under /api/account/...
 * that app.renbero.sync.AccountApi calls: passkey registration and login, e-mail code login,
 * password, devices (register, pair, approve, revoke, transfer root, device sessions), sync key,
 * settings and settings key capsules, sync events and attachment blobs. All state lives in memory
 * for the life of the process; nothing is canned.
 *
 * Start:  java stubs/src/test/java/stubs/account/AccountServer.java 8787
 *         (or stubs/account-server/run.sh 8787); it listens on 127.0.0.1 only.
 * Tests start it in-process: new AccountServer(0).start(), then url().
 *
 * E-mail codes are printed to stdout (there is no mail) and can be read with lastCode(email).
 */
package stubs.account;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public final class AccountServer {
    public static final long QUOTA_BYTES = 64L * 1024 * 1024;
    public static final int MAX_CHUNK_BYTES = 262144;
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final long CEREMONY_TTL_MS = 5 * 60 * 1000L;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** Added to the clock, so that tests can let codes, ceremonies and uploads expire. */
    public volatile long clockOffsetMs = 0L;
    /** When not 0, the next request is answered with this status (an outage of the server). */
    public volatile int failNextWith = 0;

    // ---- state ----
    static final class Device {
        String deviceKey, exchangeKey, label, platform, role, status;
        long committedCursor;
        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("deviceKey", deviceKey); m.put("exchangeKey", exchangeKey); m.put("label", label);
            m.put("platform", platform); m.put("role", role); m.put("status", status);
            return m;
        }
    }
    static final class Account {
        String id, displayName, email;
        byte[] authKeyHash;
        Long resetRequestedAt, resetEffectiveAt;
        final List<String> credentialIds = new ArrayList<>();
        final LinkedHashMap<String, Device> devices = new LinkedHashMap<>();
        long storageEpoch = 1L;
        Map<String, Object> syncKey;            // envelope stored by sync-key/update
        Map<String, Object> settings;           // signed settings envelope
        final Map<String, Map<String, Object>> capsules = new HashMap<>(); // recipient -> capsule
        final List<Map<String, Object>> events = new ArrayList<>();       // ordered by cursor
        final Map<String, Map<String, Object>> eventsById = new HashMap<>();
        final Map<String, Blob> blobs = new LinkedHashMap<>();
        final Map<String, Upload> uploads = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> pairings = new LinkedHashMap<>();
    }
    static final class Blob { String blobId, cipherHash; long epoch; byte[] bytes; }
    static final class Upload {
        String uploadId, blobId, cipherHash; long epoch, expectedBytes, expiresAt; int chunkCount;
        final TreeMap<Integer, byte[]> chunks = new TreeMap<>();
    }
    static final class Ceremony { String id, challenge, accountId, kind; long expiresAt; Map<String, Object> pending; }
    static final class CodeRequest { String id, email, code; long expiresAt; int attempts; }
    static final class Session { String accountId; String deviceKey; }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Ceremony> ceremonies = new HashMap<>();
    private final Map<String, CodeRequest> codes = new HashMap<>();
    private final Map<String, String> lastCodeByEmail = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();       // Bearer token
    private final Map<String, Session> deviceSessions = new HashMap<>(); // X-Device-Session token
    private long nextCursor = 1L;

    public AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/account/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public AccountServer start() { http.start(); return this; }
    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }
    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public synchronized String lastCode(String email) { return lastCodeByEmail.get(email.trim().toLowerCase(Locale.ROOT)); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        AccountServer server = new AccountServer(port).start();
        System.out.println("account server stub on " + server.url());
    }

    long now() { return System.currentTimeMillis() + clockOffsetMs; }

    // ---- HTTP plumbing ----
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            int outage = failNextWith;
            if (outage != 0) {
                failNextWith = 0;
                throw new Fail(outage, "account server unavailable");
            }
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, Object> body = Map.of();
            if ("POST".equals(method)) {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                Object parsed = text.isBlank() ? new LinkedHashMap<>() : Json.parse(text);
                if (!(parsed instanceof Map)) throw new Fail(400, "body must be a JSON object");
                body = cast(parsed);
            }
            Session session = sessions.get(bearer(ex));
            Session device = deviceSessions.get(ex.getRequestHeaders().getFirst("X-Device-Session"));
            synchronized (this) {
                reply = route(method, path, query, body, session, device);
            }
        } catch (Fail f) {
            status = f.status;
            reply = Map.of("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = Map.of("error", "internal error: " + e);
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
    }

    private Object route(String method, String path, Map<String, String> q, Map<String, Object> b,
                         Session session, Session device) {
        String p = path.substring("/api/account".length());
        switch (method + " " + p) {
            case "POST /register/options": return registerOptions(b);
            case "POST /register/verify": return registerVerify(b);
            case "POST /authenticate/options": return authenticateOptions();
            case "POST /authenticate/verify": return authenticateVerify(b);
            case "GET /status": return status(session, device);
            case "POST /logout": return logout(session);
            case "POST /email/request-code": return requestCode(b);
            case "POST /email/verify": return verifyCode(b);
            case "POST /password/set": return passwordSet(account(session, device), b);
            case "POST /password/verify": return passwordVerify(account(session, device), b);
            case "POST /reset/cancel": return resetCancel(account(session, device));
            case "POST /devices/register-v2/options": return deviceRegisterOptions(account(session, device), b);
            case "POST /devices/register-v2/verify": return deviceRegisterVerify(account(session, device), b);
            case "GET /devices": return devices(account(session, device));
            case "POST /devices/rename": return rename(account(session, device), b);
            case "POST /devices/pair/request": return pairRequest(account(session, device), b);
            case "GET /devices/pairings": return pairings(account(session, device));
            case "POST /devices/pair/approve": return pairApprove(account(session, device), b);
            case "POST /devices/revoke": return revoke(account(session, device), b);
            case "POST /devices/transfer-root": return transferRoot(account(session, device), b);
            case "POST /devices/session/options": return deviceSessionOptions(b);
            case "POST /devices/session/verify": return deviceSessionVerify(b);
            case "GET /sync-key": return syncKey(deviceAccount(device));
            case "POST /sync-key/update": return syncKeyUpdate(deviceAccount(device), device, b);
            case "GET /settings": return settings(deviceAccount(device));
            case "POST /settings/update": return settingsUpdate(deviceAccount(device), device, b);
            case "POST /settings/key-capsules": return capsuleStore(deviceAccount(device), device, b);
            case "GET /settings/key-capsule": return capsuleFetch(deviceAccount(device), device);
            case "POST /sync/events/batch": return pushEvents(deviceAccount(device), device, b);
            case "GET /sync/events": return pullEvents(deviceAccount(device), q);
            case "POST /sync/cursor/commit": return commitCursor(deviceAccount(device), device, b);
            case "GET /blobs": return blobs(deviceAccount(device));
            case "POST /blobs/uploads": return blobUpload(deviceAccount(device), b);
            case "POST /blobs/chunk": return blobChunk(deviceAccount(device), b);
            case "POST /blobs/complete": return blobComplete(deviceAccount(device), b);
            case "GET /blobs/read": return blobRead(deviceAccount(device), q);
            case "POST /blobs/delete": return blobDelete(deviceAccount(device), b);
            default: throw new Fail(404, "no such endpoint: " + method + " " + path);
        }
    }

    private Account account(Session session, Session device) {
        Session s = session != null ? session : device;
        if (s == null) throw new Fail(401, "not signed in");
        return accounts.get(s.accountId);
    }

    /** Sync, settings and blob paths need a device session of a device that is still active. */
    private Account deviceAccount(Session device) {
        if (device == null) throw new Fail(401, "no device session");
        Account a = accounts.get(device.accountId);
        Device d = a.devices.get(device.deviceKey);
        if (d == null || !"active".equals(d.status)) throw new Fail(403, "device is not active");
        return a;
    }

    // ---- passkey registration and login ----
    private Object registerOptions(Map<String, Object> b) {
        String displayName = label(str(b, "displayName"));
        Account a = new Account();
        a.id = token(16);
        a.displayName = displayName;
        Ceremony c = ceremony("register", a.id);
        Device d = newDevice(b, "root");
        c.pending = new HashMap<>();
        c.pending.put("account", a);
        c.pending.put("device", d);
        Map<String, Object> pk = new LinkedHashMap<>();
        pk.put("challenge", c.challenge);
        pk.put("rp", Map.of("id", "localhost", "name", "Account"));
        pk.put("user", Map.of("id", a.id, "name", displayName, "displayName", displayName));
        pk.put("pubKeyCredParams", List.of(Map.of("type", "public-key", "alg", -7), Map.of("type", "public-key", "alg", -8)));
        pk.put("timeout", CEREMONY_TTL_MS);
        pk.put("attestation", "none");
        pk.put("authenticatorSelection", Map.of("residentKey", "required", "userVerification", "required"));
        return Map.of("ceremonyId", c.id, "accountId", a.id, "publicKey", pk);
    }

    private Object registerVerify(Map<String, Object> b) {
        Ceremony c = takeCeremony(str(b, "ceremonyId"), "register");
        Map<String, Object> credential = obj(b, "credential");
        checkClientData(credential, "webauthn.create", c.challenge);
        Account a = (Account) c.pending.get("account");
        Device d = (Device) c.pending.get("device");
        long createdAt = num(b, "deviceCreatedAt");
        verify(d.deviceKey, str(b, "deviceSignature"), "renbero-registration-device-v1",
                a.id, c.id, c.challenge, String.valueOf(createdAt), d.deviceKey, d.exchangeKey, d.label, d.platform);
        a.credentialIds.add(str(credential, "id"));
        a.devices.put(d.deviceKey, d);
        accounts.put(a.id, a);
        return accountState(a, newSession(a.id, null));
    }

    private Object authenticateOptions() {
        Ceremony c = ceremony("authenticate", null);
        Map<String, Object> pk = new LinkedHashMap<>();
        pk.put("challenge", c.challenge);
        pk.put("rpId", "localhost");
        pk.put("timeout", CEREMONY_TTL_MS);
        pk.put("userVerification", "required");
        pk.put("allowCredentials", List.of());
        return Map.of("ceremonyId", c.id, "publicKey", pk);
    }

    private Object authenticateVerify(Map<String, Object> b) {
        Ceremony c = takeCeremony(str(b, "ceremonyId"), "authenticate");
        Map<String, Object> credential = obj(b, "credential");
        checkClientData(credential, "webauthn.get", c.challenge);
        String id = str(credential, "id");
        for (Account a : accounts.values()) {
            if (a.credentialIds.contains(id)) return accountState(a, newSession(a.id, null));
        }
        throw new Fail(401, "unknown passkey");
    }

    /**
     * Only the credential type and the client data's type and challenge are checked, so any
     * public-key response that echoes the challenge passes, and login then needs only a known
     * credential id. A WebAuthn relying party also checks the origin, takes the public key from
     * the attestation at registration and verifies the assertion signature with it at login. This
     * stub keeps no public key at all.
     */
    private void checkClientData(Map<String, Object> credential, String type, String challenge) {
        if (!"public-key".equals(credential.get("type"))) throw new Fail(400, "not a public-key credential");
        Map<String, Object> response = obj(credential, "response");
        Map<String, Object> client = cast(Json.parse(new String(b64(str(response, "clientDataJSON")), StandardCharsets.UTF_8)));
        if (!type.equals(client.get("type")) || !challenge.equals(client.get("challenge"))) {
            throw new Fail(401, "passkey response does not answer this ceremony");
        }
    }

    private Ceremony ceremony(String kind, String accountId) {
        Ceremony c = new Ceremony();
        c.id = token(16); c.challenge = token(32); c.kind = kind; c.accountId = accountId;
        c.expiresAt = now() + CEREMONY_TTL_MS;
        ceremonies.put(c.id, c);
        return c;
    }

    private Ceremony takeCeremony(String id, String kind) {
        Ceremony c = ceremonies.remove(id);
        if (c == null || !kind.equals(c.kind)) throw new Fail(404, "unknown ceremony");
        if (now() > c.expiresAt) throw new Fail(410, "ceremony expired");
        return c;
    }

    private Object status(Session session, Session device) {
        Session s = session != null ? session : device;
        if (s == null) return Map.of("authenticated", false);
        return accountState(accounts.get(s.accountId), null);
    }

    private Object logout(Session session) {
        if (session == null) throw new Fail(401, "not signed in");
        sessions.values().remove(session);
        return Map.of("loggedOut", true);
    }

    // ---- e-mail code login ----
    private Object requestCode(Map<String, Object> b) {
        String email = str(b, "email").trim().toLowerCase(Locale.ROOT);
        if (!email.contains("@")) throw new Fail(400, "invalid email");
        if (!"login".equals(b.get("purpose")) && !"reset".equals(b.get("purpose"))) throw new Fail(400, "invalid purpose");
        CodeRequest r = new CodeRequest();
        r.id = token(16); r.email = email; r.expiresAt = now() + CODE_TTL_MS;
        r.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(r.id, r);
        lastCodeByEmail.put(email, r.code);
        System.out.println("account server stub: code for " + email + " is " + r.code);
        return Map.of("requestId", r.id, "expiresAt", r.expiresAt);
    }

    private Object verifyCode(Map<String, Object> b) {
        CodeRequest r = codes.get(str(b, "requestId"));
        String email = str(b, "email").trim().toLowerCase(Locale.ROOT);
        if (r == null || !r.email.equals(email)) throw new Fail(404, "unknown code request");
        if (now() > r.expiresAt) { codes.remove(r.id); throw new Fail(410, "code expired"); }
        if (++r.attempts > 5) { codes.remove(r.id); throw new Fail(429, "too many attempts"); }
        if (!r.code.equals(str(b, "code"))) throw new Fail(401, "wrong code");
        codes.remove(r.id);
        Account a = null;
        for (Account x : accounts.values()) if (email.equals(x.email)) a = x;
        boolean created = a == null;
        if (created) {
            a = new Account();
            a.id = token(16);
            a.email = email;
            accounts.put(a.id, a);
        }
        Map<String, Object> state = accountState(a, newSession(a.id, null));
        state.put("accountCreated", created);
        return state;
    }

    private Object passwordSet(Account a, Map<String, Object> b) {
        byte[] key = b64(str(b, "authKey"));
        if (key.length != 32) throw new Fail(400, "invalid auth key");
        a.authKeyHash = sha256(key);
        return Map.of("passwordSet", true);
    }

    private Object passwordVerify(Account a, Map<String, Object> b) {
        byte[] key = b64(str(b, "authKey"));
        return Map.of("verified", a.authKeyHash != null && MessageDigest.isEqual(a.authKeyHash, sha256(key)));
    }

    private Object resetCancel(Account a) {
        boolean pending = a.resetRequestedAt != null;
        a.resetRequestedAt = null; a.resetEffectiveAt = null;
        return Map.of("cancelled", pending);
    }

    // ---- devices ----
    private Object deviceRegisterOptions(Account a, Map<String, Object> b) {
        Ceremony c = ceremony("device", a.id);
        c.pending = new HashMap<>();
        c.pending.put("device", newDevice(b, null));
        return Map.of("challengeId", c.id, "challenge", c.challenge);
    }

    private Object deviceRegisterVerify(Account a, Map<String, Object> b) {
        Ceremony c = takeCeremony(str(b, "challengeId"), "device");
        if (!a.id.equals(c.accountId)) throw new Fail(403, "challenge belongs to another account");
        byte[] authKey = b64(str(b, "authKey"));
        if (a.authKeyHash == null) a.authKeyHash = sha256(authKey);
        else if (!MessageDigest.isEqual(a.authKeyHash, sha256(authKey))) throw new Fail(403, "wrong password");
        Device d = (Device) c.pending.get("device");
        verify(d.deviceKey, str(b, "signature"), "renbero-account-v2-device-register-v1",
                a.id, c.id, c.challenge, String.valueOf(num(b, "createdAt")), d.deviceKey, d.exchangeKey, d.label, d.platform);
        boolean hasRoot = a.devices.values().stream().anyMatch(x -> "root".equals(x.role) && "active".equals(x.status));
        Device known = a.devices.get(d.deviceKey);
        boolean registered = known == null;
        if (known == null) {
            d.role = hasRoot ? "member" : "root";
            a.devices.put(d.deviceKey, d);
            known = d;
        }
        Map<String, Object> out = devicesJson(a);
        out.put("role", known.role);
        out.put("registered", registered);
        return out;
    }

    private Object devices(Account a) { return devicesJson(a); }

    private Object rename(Account a, Map<String, Object> b) {
        Device d = a.devices.get(str(b, "deviceKey"));
        if (d == null) throw new Fail(404, "unknown device");
        d.label = label(str(b, "label"));
        return devicesJson(a);
    }

    private Object pairRequest(Account a, Map<String, Object> b) {
        Device d = newDevice(b, "member");
        String pairingId = str(b, "pairingId");
        long createdAt = num(b, "createdAt");
        String signature = str(b, "signature");
        byte[] info = payload("quietline-device-request-v2", a.id, pairingId, String.valueOf(createdAt),
                d.deviceKey, d.exchangeKey, d.label, d.platform);
        verifyRaw(d.deviceKey, signature, info);
        String sas = sas(info, b64(signature));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("pairingId", pairingId); row.put("deviceKey", d.deviceKey); row.put("exchangeKey", d.exchangeKey);
        row.put("label", d.label); row.put("platform", d.platform); row.put("sas", sas);
        row.put("createdAt", createdAt); row.put("requestSignature", signature);
        a.pairings.put(pairingId, row);
        return Map.of("pairingId", pairingId, "sas", sas);
    }

    private Object pairings(Account a) { return Map.of("pairings", new ArrayList<>(a.pairings.values())); }

    private Object pairApprove(Account a, Map<String, Object> b) {
        Map<String, Object> row = a.pairings.get(str(b, "pairingId"));
        if (row == null) throw new Fail(404, "unknown pairing");
        String signer = requireRoot(a, str(b, "signerDeviceKey"));
        verify(signer, str(b, "signature"), "renbero-device-delegation-v2", a.id, (String) row.get("pairingId"),
                String.valueOf(num(b, "issuedAt")), (String) row.get("deviceKey"), (String) row.get("exchangeKey"),
                (String) row.get("label"), (String) row.get("platform"));
        a.pairings.remove(row.get("pairingId"));
        Device d = newDevice(row, "member");
        Device old = a.devices.get(d.deviceKey);
        if (old != null && "revoked".equals(old.status)) throw new Fail(409, "device was revoked");
        a.devices.put(d.deviceKey, d);
        return devicesJson(a);
    }

    private Object revoke(Account a, Map<String, Object> b) {
        String signer = requireRoot(a, str(b, "signerDeviceKey"));
        String target = str(b, "deviceKey");
        verify(signer, str(b, "signature"), "renbero-device-revocation-v1", a.id, target, String.valueOf(num(b, "issuedAt")));
        Device d = a.devices.get(target);
        if (d == null) throw new Fail(404, "unknown device");
        if ("root".equals(d.role)) throw new Fail(409, "the root device can't be revoked");
        d.status = "revoked";
        deviceSessions.values().removeIf(s -> s.accountId.equals(a.id) && target.equals(s.deviceKey));
        return devicesJson(a);
    }

    private Object transferRoot(Account a, Map<String, Object> b) {
        String signer = requireRoot(a, str(b, "signerDeviceKey"));
        String target = str(b, "targetDeviceKey");
        verify(signer, str(b, "signature"), "renbero-device-root-transfer-v1", a.id, signer, target, String.valueOf(num(b, "issuedAt")));
        Device d = a.devices.get(target);
        if (d == null || !"active".equals(d.status)) throw new Fail(404, "unknown or inactive device");
        a.devices.get(signer).role = "member";
        d.role = "root";
        return devicesJson(a);
    }

    private String requireRoot(Account a, String signer) {
        Device d = a.devices.get(signer);
        if (d == null || !"root".equals(d.role) || !"active".equals(d.status)) throw new Fail(403, "signer is not the root device");
        return signer;
    }

    private Object deviceSessionOptions(Map<String, Object> b) {
        String deviceKey = str(b, "deviceKey");
        Account owner = null;
        for (Account a : accounts.values()) {
            Device d = a.devices.get(deviceKey);
            if (d != null && "active".equals(d.status)) owner = a;
        }
        if (owner == null) throw new Fail(403, "device is not active in any account");
        Ceremony c = ceremony("session", owner.id);
        c.pending = Map.of("deviceKey", deviceKey);
        return Map.of("deviceKey", deviceKey, "challengeId", c.id, "challenge", c.challenge);
    }

    private Object deviceSessionVerify(Map<String, Object> b) {
        Ceremony c = takeCeremony(str(b, "challengeId"), "session");
        String deviceKey = str(b, "deviceKey");
        if (!deviceKey.equals(c.pending.get("deviceKey"))) throw new Fail(403, "challenge belongs to another device");
        verify(deviceKey, str(b, "signature"), "renbero-device-session-v1", c.accountId, c.id, deviceKey, c.challenge);
        Account a = accounts.get(c.accountId);
        String token = token(32);
        Session s = new Session();
        s.accountId = a.id; s.deviceKey = deviceKey;
        deviceSessions.put(token, s);
        return Map.of("storageEpoch", a.storageEpoch, "deviceSessionToken", token);
    }

    // ---- sync key and settings ----
    private Object syncKey(Account a) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("epoch", a.storageEpoch);
        out.put("syncKey", a.syncKey);
        return out;
    }

    private Object syncKeyUpdate(Account a, Session device, Map<String, Object> b) {
        if (!device.deviceKey.equals(b.get("deviceKey"))) throw new Fail(403, "deviceKey is not this device");
        if (num(b, "epoch") != a.storageEpoch) throw new Fail(409, "stale storage epoch");
        if (a.syncKey != null && num(b, "version") <= ((Number) a.syncKey.get("version")).longValue()
                && !a.syncKey.get("deviceKey").equals(device.deviceKey)) {
            throw new Fail(409, "sync key already published");
        }
        a.syncKey = new LinkedHashMap<>(b);
        return Map.of("stored", true);
    }

    private Object settings(Account a) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("storageEpoch", a.storageEpoch);
        out.put("settings", a.settings);
        return out;
    }

    private Object settingsUpdate(Account a, Session device, Map<String, Object> b) {
        if (!device.deviceKey.equals(b.get("deviceKey"))) throw new Fail(403, "deviceKey is not this device");
        long version = num(b, "version");
        if (a.settings != null && version <= ((Number) a.settings.get("version")).longValue()) {
            throw new Fail(409, "settings version is not newer");
        }
        Map<String, Object> s = new LinkedHashMap<>(b);
        s.put("legacy", false);
        a.settings = s;
        return Map.of("stored", true, "version", version);
    }

    private Object capsuleStore(Account a, Session device, Map<String, Object> b) {
        requireRoot(a, device.deviceKey);
        String recipient = str(b, "recipientKey");
        if (!a.devices.containsKey(recipient)) throw new Fail(404, "unknown recipient device");
        a.capsules.put(recipient, new LinkedHashMap<>(b));
        return Map.of("stored", true);
    }

    private Object capsuleFetch(Account a, Session device) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("capsule", a.capsules.get(device.deviceKey));
        return out;
    }

    // ---- sync events ----
    private Object pushEvents(Account a, Session device, Map<String, Object> b) {
        List<Object> events = list(b, "events");
        if (events.isEmpty() || events.size() > 64) throw new Fail(400, "invalid batch size");
        List<Object> results = new ArrayList<>();
        for (Object o : events) {
            Map<String, Object> e = cast(o);
            String eventId = str(e, "eventId");
            Map<String, Object> old = a.eventsById.get(eventId);
            String status;
            if (old != null) {
                if (!old.get("cipherHash").equals(e.get("cipherHash"))) throw new Fail(409, "event id reused with other content");
                status = "duplicate";
            } else {
                byte[] cipher = b64(str(e, "ciphertext"));
                if (!enc(sha256(cipher)).equals(str(e, "cipherHash"))) throw new Fail(400, "cipherHash does not match");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("serverCursor", nextCursor++);
                row.put("scope", num(e, "scope")); row.put("epoch", num(e, "epoch")); row.put("eventId", eventId);
                row.put("authorDeviceKey", device.deviceKey); row.put("authorSequence", num(e, "authorSequence"));
                row.put("cipherHash", str(e, "cipherHash")); row.put("ciphertext", str(e, "ciphertext"));
                row.put("signature", str(e, "signature")); row.put("createdAt", num(e, "createdAt"));
                a.events.add(row);
                a.eventsById.put(eventId, row);
                status = "stored";
            }
            results.add(Map.of("eventId", eventId, "status", status));
        }
        return Map.of("results", results);
    }

    private Object pullEvents(Account a, Map<String, String> q) {
        long after = Long.parseLong(q.getOrDefault("after", "0"));
        int limitBytes = Integer.parseInt(q.getOrDefault("limitBytes", "262144"));
        List<Object> out = new ArrayList<>();
        long next = after;
        int bytes = 0;
        long latest = a.events.isEmpty() ? 0L : ((Number) a.events.get(a.events.size() - 1).get("serverCursor")).longValue();
        for (Map<String, Object> row : a.events) {
            long cursor = ((Number) row.get("serverCursor")).longValue();
            if (cursor <= after) continue;
            int size = ((String) row.get("ciphertext")).length();
            if (!out.isEmpty() && bytes + size > limitBytes) break;
            out.add(row);
            bytes += size;
            next = cursor;
        }
        return Map.of("events", out, "nextCursor", next, "latestCursor", latest);
    }

    private Object commitCursor(Account a, Session device, Map<String, Object> b) {
        Device d = a.devices.get(device.deviceKey);
        d.committedCursor = Math.max(d.committedCursor, num(b, "cursor"));
        return Map.of("committed", d.committedCursor);
    }

    // ---- blobs ----
    private long used(Account a) { return a.blobs.values().stream().mapToLong(x -> x.bytes.length).sum(); }
    private long reserved(Account a) { return a.uploads.values().stream().mapToLong(u -> u.expectedBytes).sum(); }

    private Object blobs(Account a) {
        List<Object> blobs = new ArrayList<>();
        for (Blob x : a.blobs.values()) blobs.add(Map.of("blobId", x.blobId, "byteCount", (long) x.bytes.length, "epoch", x.epoch));
        List<Object> uploads = new ArrayList<>();
        for (Upload u : a.uploads.values()) {
            uploads.add(Map.of("uploadId", u.uploadId, "blobId", u.blobId, "chunkCount", u.chunkCount,
                    "receivedChunks", u.chunks.size(), "expiresAt", u.expiresAt));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("quotaBytes", QUOTA_BYTES); out.put("usedBytes", used(a)); out.put("reservedBytes", reserved(a));
        out.put("maxChunkBytes", MAX_CHUNK_BYTES); out.put("blobs", blobs); out.put("uploads", uploads);
        return out;
    }

    private Object blobUpload(Account a, Map<String, Object> b) {
        String blobId = str(b, "blobId");
        Blob done = a.blobs.get(blobId);
        if (done != null) return Map.of("blobId", blobId, "status", "complete", "chunkCount", num(b, "chunkCount"));
        for (Upload u : a.uploads.values()) {
            if (u.blobId.equals(blobId)) return uploadJson(u);
        }
        long expected = num(b, "expectedBytes");
        int chunkCount = (int) num(b, "chunkCount");
        if (expected < 1 || chunkCount < 1 || (long) chunkCount * MAX_CHUNK_BYTES < expected) throw new Fail(400, "invalid upload size");
        if (used(a) + reserved(a) + expected > QUOTA_BYTES) throw new Fail(413, "quota exceeded");
        Upload u = new Upload();
        u.uploadId = token(16); u.blobId = blobId; u.epoch = num(b, "epoch"); u.expectedBytes = expected;
        u.chunkCount = chunkCount; u.cipherHash = str(b, "cipherHash"); u.expiresAt = now() + 24 * 3600 * 1000L;
        a.uploads.put(u.uploadId, u);
        return uploadJson(u);
    }

    private Map<String, Object> uploadJson(Upload u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uploadId", u.uploadId); m.put("blobId", u.blobId); m.put("status", "pending");
        m.put("chunkCount", u.chunkCount); m.put("maxChunkBytes", MAX_CHUNK_BYTES); m.put("expiresAt", u.expiresAt);
        return m;
    }

    private Upload upload(Account a, String id) {
        Upload u = a.uploads.get(id);
        if (u == null) throw new Fail(404, "unknown upload");
        if (now() > u.expiresAt) { a.uploads.remove(id); throw new Fail(410, "upload expired"); }
        return u;
    }

    private Object blobChunk(Account a, Map<String, Object> b) {
        Upload u = upload(a, str(b, "uploadId"));
        int index = (int) num(b, "index");
        if (index < 0 || index >= u.chunkCount) throw new Fail(400, "chunk index out of range");
        byte[] chunk = b64(str(b, "chunk"));
        if (chunk.length == 0 || chunk.length > MAX_CHUNK_BYTES) throw new Fail(400, "invalid chunk size");
        u.chunks.put(index, chunk);
        return Map.of("index", index, "receivedChunks", u.chunks.size(), "chunkCount", u.chunkCount);
    }

    private Object blobComplete(Account a, Map<String, Object> b) {
        Upload u = upload(a, str(b, "uploadId"));
        if (u.chunks.size() != u.chunkCount) throw new Fail(409, "chunks missing");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] c : u.chunks.values()) all.writeBytes(c);
        byte[] bytes = all.toByteArray();
        if (bytes.length != u.expectedBytes || !enc(sha256(bytes)).equals(u.cipherHash)) {
            a.uploads.remove(u.uploadId);
            throw new Fail(409, "assembled blob does not match its hash or size");
        }
        a.uploads.remove(u.uploadId);
        Blob x = new Blob();
        x.blobId = u.blobId; x.epoch = u.epoch; x.cipherHash = u.cipherHash; x.bytes = bytes;
        a.blobs.put(x.blobId, x);
        return Map.of("blobId", x.blobId, "status", "complete", "byteCount", (long) bytes.length);
    }

    private Object blobRead(Account a, Map<String, String> q) {
        Blob x = a.blobs.get(q.get("blobId"));
        if (x == null) throw new Fail(404, "unknown blob");
        long offset = Long.parseLong(q.get("offset"));
        int length = Integer.parseInt(q.get("length"));
        if (offset < 0 || offset > x.bytes.length || length < 1) throw new Fail(416, "range outside the blob");
        int end = (int) Math.min(x.bytes.length, offset + length);
        byte[] part = java.util.Arrays.copyOfRange(x.bytes, (int) offset, end);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("blobId", x.blobId); m.put("offset", offset); m.put("byteCount", (long) x.bytes.length);
        m.put("cipherHash", x.cipherHash); m.put("epoch", x.epoch); m.put("chunk", enc(part)); m.put("eof", end == x.bytes.length);
        return m;
    }

    private Object blobDelete(Account a, Map<String, Object> b) {
        return Map.of("deleted", a.blobs.remove(str(b, "blobId")) != null);
    }

    // ---- helpers ----
    private Map<String, Object> accountState(Account a, String sessionToken) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("id", a.id);
        account.put("displayName", a.displayName);
        account.put("email", a.email);
        account.put("passwordSet", a.authKeyHash != null);
        if (a.resetRequestedAt != null) account.put("resetPending", Map.of("requestedAt", a.resetRequestedAt, "effectiveAt", a.resetEffectiveAt));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("authenticated", true);
        out.put("account", account);
        if (sessionToken != null) out.put("sessionToken", sessionToken);
        return out;
    }

    private Map<String, Object> devicesJson(Account a) {
        List<Object> list = new ArrayList<>();
        for (Device d : a.devices.values()) list.add(d.json());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("devices", list);
        return out;
    }

    private String newSession(String accountId, String deviceKey) {
        String token = token(32);
        Session s = new Session();
        s.accountId = accountId; s.deviceKey = deviceKey;
        sessions.put(token, s);
        return token;
    }

    private Device newDevice(Map<String, Object> b, String role) {
        Device d = new Device();
        d.deviceKey = str(b, "deviceKey"); d.exchangeKey = str(b, "exchangeKey");
        if (b64(d.deviceKey).length != 32 || b64(d.exchangeKey).length != 32) throw new Fail(400, "invalid device keys");
        d.label = label(str(b, "label")); d.platform = label(str(b, "platform"));
        d.role = role; d.status = "active";
        return d;
    }

    /** Trims, collapses whitespace runs and checks 1..40 characters, as the client signs labels. */
    static String label(String s) {
        String out = String.join(" ", s.trim().split("\\s+"));
        if (out.isEmpty() || out.length() > 40) throw new Fail(400, "invalid label");
        return out;
    }

    static byte[] payload(String domain, String... fields) {
        StringBuilder sb = new StringBuilder(domain);
        for (String f : fields) sb.append('\n').append(f);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void verify(String deviceKey, String signature, String domain, String... fields) {
        verifyRaw(deviceKey, signature, payload(domain, fields));
    }

    /** Ed25519 over the newline-joined, domain-tagged fields (the JDK has Ed25519 since 15). */
    static void verifyRaw(String deviceKey, String signature, byte[] message) {
        try {
            byte[] raw = b64(deviceKey);
            byte[] spki = new byte[44];
            byte[] prefix = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};
            System.arraycopy(prefix, 0, spki, 0, 12);
            System.arraycopy(raw, 0, spki, 12, 32);
            PublicKey key = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(spki));
            Signature v = Signature.getInstance("Ed25519");
            v.initVerify(key);
            v.update(message);
            if (v.verify(b64(signature))) return;
        } catch (Exception e) {
            throw new Fail(400, "invalid signature: " + e.getMessage());
        }
        throw new Fail(403, "signature does not verify");
    }

    static String sas(byte[] info, byte[] signature) {
        MessageDigest d = sha();
        d.update("renbero-pairing-sas-v1\0".getBytes(StandardCharsets.UTF_8));
        d.update(info);
        d.update((byte) 0);
        d.update(signature);
        byte[] h = d.digest();
        long v = 0;
        for (int k = 0; k < 8; k++) v = v << 8 | (h[k] & 255L);
        return String.format(Locale.ROOT, "%06d", Long.remainderUnsigned(v, 1000000L));
    }

    private String token(int bytes) { byte[] b = new byte[bytes]; random.nextBytes(b); return enc(b); }
    static String enc(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
    static byte[] b64(String s) { return Base64.getUrlDecoder().decode(s); }
    static MessageDigest sha() { try { return MessageDigest.getInstance("SHA-256"); } catch (Exception e) { throw new IllegalStateException(e); } }
    static byte[] sha256(byte[] b) { return sha().digest(b); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object o) { return (Map<String, Object>) o; }
    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (!(v instanceof String) || ((String) v).isEmpty()) throw new Fail(400, "missing " + k);
        return (String) v;
    }
    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (!(v instanceof Number)) throw new Fail(400, "missing " + k);
        return ((Number) v).longValue();
    }
    static Map<String, Object> obj(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (!(v instanceof Map)) throw new Fail(400, "missing " + k);
        return cast(v);
    }
    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (!(v instanceof List)) throw new Fail(400, "missing " + k);
        return (List<Object>) v;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException { return in.readAllBytes(); }

    /** Minimal JSON reader and writer: objects, arrays, strings, numbers (long or double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;
        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new Fail(400, "trailing JSON");
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            if (i >= s.length()) throw new Fail(400, "truncated JSON");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new Fail(400, "bad JSON value");
            // Any run of digits, signs, points and e or E is read as a number: as a double when it
            // has a point or exponent, otherwise as a long. So "+1" and "007" are accepted, though
            // JSON allows neither a leading plus nor leading zeros.
            if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.parseDouble(n);
            return Long.parseLong(n);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new Fail(400, "expected " + c);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                // Raw control characters are kept as they stand, and an unknown escape such as \x
                // gives the bare character. JSON rejects both.
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object v) {
            if (v == null) sb.append("null");
            else if (v instanceof String) quote(sb, (String) v);
            else if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<Object>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else quote(sb, v.toString());
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
