/*
 * Stand-in for the account server and the backup server with its storage (not to be had here):
 * one small HTTP server on 127.0.0.1. Point the SDK at it with the "skewer.server" setting
 * (System property), which url() gives.
 *
 * - GET  /oauth2/auth    the login page: answers a redirect to redirect_uri with a code and the state
 * - POST /oauth2/token   checks the code, its PKCE verifier and the client assertion (signed with the
 *                        client secret), then answers an id_token signed with the client secret
 * - GET|PUT /backups/main checks the request token (signed with the account's token secret, bound
 *                        to the request hash) and answers a storage URL
 * - GET|PUT /storage/... keeps the bytes; a PUT must carry their Content-MD5, a GET answers them
 *                        with their MD5 as ETag
 * Signing and checking go through the SDK's own signer classes.
 */
package stubs;

import com.garnevo.skewer.account.internal.ObfuscatedSigner;
import com.garnevo.skewer.account.internal.jwt.TokenUtil;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.RequestHashGenerator;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenHeader;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okio.ByteString;

public class XflagServer {

    private final String clientId;
    private final byte[] clientSecret;
    private final HttpServer server;
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> storage = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Login email of the accounts this server signs in. */
    public String email = "player@example.com";
    /** When not 0, the backup API answers this status. */
    public volatile int apiStatus;
    /** When not 0, the storage answers this status. */
    public volatile int storageStatus;
    /** When set, downloads answer an ETag that does not match the bytes. */
    public volatile boolean wrongEtag;
    public final AtomicInteger storageRequests = new AtomicInteger();
    /** Authorization header of the last backup API request. */
    public volatile String lastAuthorization;

    public XflagServer(String clientId, byte[] clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), null);
            }
        });
        server.start();
    }

    /** The base URL, the value for the "skewer.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Revokes every account token issued so far. */
    public void revokeTokens() {
        tokens.clear();
    }

    /** The token secret of an account this server issued, by token id. */
    public byte[] tokenSecret(String tokenId) {
        return TextCodec.decode(tokens.get(tokenId).get("token_secret").getAsString());
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("/oauth2/auth")) {
            authorize(exchange, query);
        } else if (path.equals("/oauth2/token")) {
            token(exchange, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else if (path.equals("/backups/main")) {
            backupUrl(exchange, query);
        } else if (path.startsWith("/storage/")) {
            storage(exchange, path, query);
        } else {
            answer(exchange, 404, new byte[0], null);
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[] {query.get("client_id"), query.get("code_challenge")});
        String location = query.get("redirect_uri") + "?code=" + code + "&state=" + query.get("state");
        exchange.getResponseHeaders().add("Location", location);
        answer(exchange, 302, new byte[0], null);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws Exception {
        String[] grant = codes.remove(String.valueOf(form.get("code")));
        String assertion = form.get("client_assertion");
        ObfuscatedSigner signer = new ObfuscatedSigner(clientSecret);
        if (grant == null || !clientId.equals(grant[0]) || assertion == null
                || !TokenUtil.verifySignature(assertion, signer)
                || !challenge(form.get("code_verifier")).equals(grant[1])) {
            error(exchange, 400, 1, "invalid token request");
            return;
        }
        JsonObject claim = XflagGson.GSON.fromJson(TokenUtil.getPayload(assertion), JsonObject.class);
        if (!clientId.equals(claim.get("sub").getAsString())
                || !form.get("code_verifier").equals(claim.get("code_verifier").getAsString())) {
            error(exchange, 400, 1, "invalid client assertion");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        JsonObject account = new JsonObject();
        account.addProperty("iss", url());
        account.addProperty("sub", "user-" + email);
        account.addProperty("aud", clientId);
        account.addProperty("iat", now);
        account.addProperty("exp", now + 3600);
        account.addProperty("token_id", UUID.randomUUID().toString());
        account.addProperty("token_secret", TextCodec.encode(secret));
        account.addProperty("login_email", email);
        tokens.put(account.get("token_id").getAsString(), account);

        JsonObject body = new JsonObject();
        body.addProperty("token_type", "Bearer");
        body.addProperty("id_token", sign(account.toString(), signer));
        answer(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static String sign(String claim, TokenSigner signer) throws Exception {
        XflagTokenHeader header = XflagTokenHeader.getDefault();
        String input = TokenUtil.join(TextCodec.encode(XflagGson.GSON.toJson(header)), TextCodec.encode(claim));
        return TokenUtil.join(input, TextCodec.encode(signer.sign(header.getAlgorithm(), input)));
    }

    private static String challenge(String verifier) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
        return TextCodec.encode(hash);
    }

    private void backupUrl(HttpExchange exchange, Map<String, String> query) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        lastAuthorization = authorization;
        String method = exchange.getRequestMethod();
        JsonObject account = authorize(authorization, method, HttpUrl.get(url() + exchange.getRequestURI()));
        if (account == null) {
            error(exchange, 401, 104, "account token is not valid");
            return;
        }
        if (apiStatus != 0) {
            error(exchange, apiStatus, 1, "backup api error");
            return;
        }
        String storageUrl = url() + "/storage/" + account.get("sub").getAsString();
        if (method.equals("PUT")) {
            storageUrl += "?content_md5=" + URLEncoder.encode(query.get("content_md5"), StandardCharsets.UTF_8);
        }
        JsonObject body = new JsonObject();
        body.addProperty("request_url", storageUrl);
        body.addProperty("user_id", query.containsKey("game_user_id") ? query.get("game_user_id") : account.get("sub").getAsString());
        answer(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The account whose token signed this request for this method and URL, or null. */
    private JsonObject authorize(String authorization, String method, HttpUrl url) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String jwt = authorization.substring("Bearer ".length());
        try {
            JsonObject claim = XflagGson.GSON.fromJson(TokenUtil.getPayload(jwt), JsonObject.class);
            JsonObject account = tokens.get(claim.get("token_id").getAsString());
            if (account == null
                    || !TokenUtil.verifySignature(jwt, new TokenSigner(tokenSecret(claim.get("token_id").getAsString())))
                    || !RequestHashGenerator.generate(method, url).equals(claim.get("request_hash").getAsString())
                    || claim.get("exp").getAsLong() < System.currentTimeMillis() / 1000) {
                return null;
            }
            return account;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void storage(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        storageRequests.incrementAndGet();
        if (storageStatus != 0) {
            answer(exchange, storageStatus, new byte[0], null);
            return;
        }
        if (exchange.getRequestMethod().equals("PUT")) {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String md5 = ByteString.of(bytes).md5().base64();
            if (!md5.equals(exchange.getRequestHeaders().getFirst("Content-MD5")) || !md5.equals(query.get("content_md5"))) {
                answer(exchange, 400, new byte[0], null);
                return;
            }
            storage.put(path, bytes);
            answer(exchange, 200, new byte[0], null);
        } else {
            byte[] bytes = storage.get(path);
            if (bytes == null) {
                answer(exchange, 404, new byte[0], null);
                return;
            }
            String md5 = wrongEtag ? ByteString.of(new byte[] {0}).md5().hex() : ByteString.of(bytes).md5().hex();
            exchange.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
            answer(exchange, 200, bytes, "application/octet-stream");
        }
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error_code", code);
        body.addProperty("error_message", message);
        answer(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
