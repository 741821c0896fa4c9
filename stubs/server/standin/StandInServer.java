package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's server, which can't be had here, on this machine at the address of the
 * app's string ad_domain. It answers POSTs to app_upload/applications/appintro/api/default.aspx
 * with Base64 of UTF-8 JSON:
 * - act=login: a plain sign-in stand-in; any well-formed e-mail with a password signs in, named
 *   after the e-mail, with a token computed from e-mail and name.
 * - no act (the subscription check): a token it did not sign in gets status "logout"; otherwise
 *   the billing record: unpaid (ads "1") unless markPaid, a call in this process, says otherwise.
 * - act=logout ends the token's session; act=buy and act=extend (the billing stand-in) always
 *   answer unpaid: no request can pay.
 * - act=apps and act=applist: the recommendation service, from stubs/server/apps.json.
 */
public class StandInServer {

    private static final String PATH = "/app_upload/applications/appintro/api/default.aspx";
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, Date> paidUntil = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Starts the server at the port of the given address, once per process. */
    public static synchronized void start(String address) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(address).getPort()), 0);
        server.createContext(PATH, StandInServer::handle);
        server.start();
    }

    /** Marks the user with this e-mail paid until the date; only a caller in this process can. */
    public static void markPaid(String email, Date until) {
        paidUntil.put(email, until);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = answer(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            reply = new JSONObject(Map.of("status", "error", "message", e.getMessage()));
        }
        byte[] body = Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static JSONObject answer(Map<String, String> params) throws JSONException, IOException {
        String act = params.getOrDefault("act", "");
        JSONObject reply = new JSONObject();
        if (act.equals("login")) {
            String email = params.getOrDefault("email", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || params.getOrDefault("password", "").isEmpty()) {
                return reply.put("status", "error").put("message", "ایمیل یا رمز عبور نادرست است");
            }
            String name = email.substring(0, email.indexOf('@'));
            String token = sha256(email + "\n" + name);
            sessions.put(token, email);
            return reply.put("status", "ok").put("name", name).put("email", email).put("valid", "1").put("token", token);
        }
        if (act.equals("apps") || act.equals("applist")) {
            JSONObject apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/apps.json")), StandardCharsets.UTF_8));
            if (act.equals("applist")) {
                return reply.put("apps", apps.getJSONObject("apps").optJSONArray(params.getOrDefault("category", "")));
            }
            return reply.put("updated", apps.get("updated")).put("category", apps.get("category")).put("categories", apps.get("categories"));
        }
        String email = sessions.get(params.getOrDefault("ud", ""));
        if (email == null) {
            return reply.put("status", "logout");
        }
        if (act.equals("logout")) {
            sessions.remove(params.get("ud"));
            return reply.put("status", "ok");
        }
        if (act.equals("buy") || act.equals("extend")) {
            return reply.put("status", "unpaid");
        }
        Date until = paidUntil.get(email);
        boolean paid = until != null && until.after(new Date());
        return reply.put("status", "ok").put("ads", paid ? "0" : "1")
                .put("noadsexpire", paid ? new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a", Locale.US).format(until) : "")
                .put("price", "50000").put("currency", "تومان");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
