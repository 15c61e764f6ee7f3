/*
 * Replacement of the vendor's servers (API, certificate host, IP echo, legacy certificate
 * scripts, flag images), which can't be had here: plain HTTP on loopback, state in memory, country
 * and server data from countries.json beside this file. The licence calls (status and extend)
 * always refuse, as a licence server's stand-in must.
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class VendorServer {

    /** Path prefixes: the app's URL settings point each vendor host at one of them. */
    public static final String CERTS = "/certs", LEGACY = "/legacy", FLAGS = "/flags";

    private static final String CLIENTS = "/v2/products/sos/clients/";
    private static final Pattern CLIENT_CALL = Pattern.compile(CLIENTS + "([^/]+)/([a-z]+)/");
    private static final Pattern CERT_FILE = Pattern.compile(CERTS + CLIENTS + "([^/]+)/(client\\.crt|client\\.key|sos\\.crt)");
    private static final Pattern IP_ECHO = Pattern.compile("/vpn[12]/scripts/ip/index\\.php");
    private static final Pattern FLAG = Pattern.compile(FLAGS + "/static/api/img/flags/BMP_FLAG_([A-Z]{2})64\\.png");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** Traffic of the trial licence, in MB. */
    private static final int TRIAL_TRAFFIC_MB = 500;
    private static final long TRIAL_DAYS = 30;

    private final HttpServer server;
    private final JSONObject countries;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> clients = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Certificates and keys by client uuid (certificate host) or file name (legacy scripts). */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();
    private KeyPair caKeys;
    private String caPem;
    private int nextClientId = 1;

    private static class Account {
        final String password;
        final String confirmationCode;
        boolean confirmed;

        Account(String password, String confirmationCode) {
            this.password = password;
            this.confirmationCode = confirmationCode;
        }
    }

    public VendorServer(int port) throws IOException {
        try {
            countries = new JSONObject(new String(resource("countries.json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "VendorServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    public VendorServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server's base URL, ending in a slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The confirmation code that sign-up mailed for this address, read from the server's log. */
    public synchronized String confirmationCodeFor(String email) {
        String prefix = "confirmation code for " + email + ": ";
        String code = null;
        for (String line : log) {
            if (line.startsWith(prefix)) code = line.substring(prefix.length());
        }
        return code;
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[vendor server] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parameters(exchange);
            String method = exchange.getRequestMethod();
            Matcher m;
            if (path.equals(CLIENTS) && method.equals("POST")) {
                registerClient(exchange, new JSONObject(params.get("")));
            } else if ((m = CLIENT_CALL.matcher(path)).matches()) {
                clientCall(exchange, m.group(1), m.group(2), method, params);
            } else if (path.equals("/v2/license/playstore_client/extend/")) {
                log("refused licence extension of " + params.get("client_uuid") + " for " + params.get("sku"));
                sendJson(exchange, 403, result("error", "purchase_not_verified", "The purchase could not be verified."));
            } else if ((m = CERT_FILE.matcher(path)).matches()) {
                String pem = clients.containsKey(m.group(1)) ? clientFile(m.group(1), m.group(2)) : null;
                send(exchange, pem == null ? 404 : 200, "text/plain", pem == null ? "not found" : pem);
            } else if (IP_ECHO.matcher(path).matches()) {
                send(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress() + "\n");
            } else if (path.equals(LEGACY + "/scripts/products/sos/createcert/") && params.get("serial") != null) {
                String serial = params.get("serial");
                issue(serial, serial + ".crt", serial + ".key");
                send(exchange, 200, "text/plain", "created " + serial);
            } else if (path.equals(LEGACY + "/scripts/products/sos/getcert/") && params.get("file") != null) {
                String file = params.get("file").equals("sos.crt") ? caPem() : files.get(params.get("file"));
                send(exchange, file == null ? 404 : 200, "text/plain", file == null ? "not found" : file);
            } else if ((m = FLAG.matcher(path)).matches() && countries.has(m.group(1).toLowerCase(Locale.ROOT))) {
                send(exchange, 200, "image/png", flag(m.group(1)));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException | GeneralSecurityException | RuntimeException e) {
            send(exchange, 400, "text/plain", "bad request: " + e.getMessage());
        }
    }

    private void registerClient(HttpExchange exchange, JSONObject request) throws JSONException, IOException {
        JSONObject client;
        synchronized (this) {
            client = clients.get(request.optString("client_uuid"));
            if (client == null) {
                client = new JSONObject();
                client.put("id", nextClientId++);
                client.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
                client.put("client_uuid", UUID.randomUUID().toString());
                for (String key : new String[]{"device_id", "product_id", "product_version", "os", "source_id", "name"}) {
                    client.put(key, request.optString(key));
                }
                client.put("certificate", "client" + client.getInt("id"));
                client.put("radius_password", new BigInteger(64, random).toString(36));
                client.put("ip_v4", exchange.getRemoteAddress().getAddress().getHostAddress());
                clients.put(client.getString("client_uuid"), client);
                log("registered client " + client.getString("client_uuid"));
            }
        }
        sendJson(exchange, 200, client);
    }

    private void clientCall(HttpExchange exchange, String uuid, String call, String method,
                            Map<String, String> params) throws JSONException, IOException {
        JSONObject client = clients.get(uuid);
        if (client == null) {
            sendJson(exchange, 404, result("error", "unknown_client", "Unknown client."));
            return;
        }
        switch (method + " " + call) {
            case "GET status":
                sendJson(exchange, 200, new JSONObject().put("data", licence(client)));
                break;
            case "POST status":
                JSONObject info = new JSONObject(params.get(""));
                client.put("product_version", info.optString("product_version"));
                client.put("ip_v4", info.optString("ip_v4", client.getString("ip_v4")));
                sendJson(exchange, 200, new JSONObject());
                break;
            case "GET servercountries":
                JSONObject data = new JSONObject();
                for (Iterator<String> it = countries.keys(); it.hasNext(); ) {
                    String iso = it.next();
                    JSONObject strings = new JSONObject();
                    JSONObject names = countries.getJSONObject(iso).getJSONObject("names");
                    for (Iterator<String> langs = names.keys(); langs.hasNext(); ) {
                        String lang = langs.next();
                        strings.put(lang, new JSONObject().put("name", names.getString(lang)));
                    }
                    data.put(iso, new JSONObject().put("strings", strings));
                }
                sendJson(exchange, 200, new JSONObject().put("data", data));
                break;
            case "GET servers":
                String iso = String.valueOf(params.get("country_iso")).toLowerCase(Locale.ROOT);
                if (!countries.has(iso)) {
                    sendJson(exchange, 404, result("error", "unknown_country", "No server in that country."));
                    break;
                }
                JSONObject country = countries.getJSONObject(iso);
                JSONObject server = new JSONObject(country.getJSONObject("server").toString());
                server.put("country_iso", iso);
                server.put("country_name", country.getJSONObject("names").getString("en"));
                sendJson(exchange, 200, server);
                break;
            case "POST signup":
                signUp(exchange, params.get("username"), params.get("password"));
                break;
            case "POST confirmemail":
                Account pending = accounts.get(String.valueOf(params.get("email")));
                if (pending == null || !pending.confirmationCode.equals(params.get("code"))) {
                    sendJson(exchange, 400, result("error", "invalid_confirmation_code", "The confirmation code is not valid."));
                } else {
                    pending.confirmed = true;
                    sendJson(exchange, 200, result("success", "email_confirmed", "Your e-mail address is confirmed."));
                }
                break;
            case "POST login":
                Account account = accounts.get(String.valueOf(params.get("username")));
                if (account == null || !account.password.equals(params.get("password"))) {
                    sendJson(exchange, 401, result("error", "invalid_credentials", "Wrong e-mail address or password."));
                } else if (!account.confirmed) {
                    sendJson(exchange, 403, result("error", "email_not_confirmed", "Please confirm your e-mail address first."));
                } else {
                    client.put("user", params.get("username"));
                    sendJson(exchange, 200, result("success", "logged_in", "You are logged in."));
                }
                break;
            case "POST logout":
                client.remove("user");
                sendJson(exchange, 200, result("success", "logged_out", "You are logged out."));
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
        }
    }

    private synchronized void signUp(HttpExchange exchange, String username, String password)
            throws JSONException, IOException {
        if (username == null || !EMAIL.matcher(username).matches() || password == null || password.isEmpty()) {
            sendJson(exchange, 400, result("error", "invalid_username", "Please enter a valid e-mail address and password."));
        } else if (accounts.containsKey(username)) {
            sendJson(exchange, 409, result("error", "username_already_in_use", "This e-mail address is already in use."));
        } else {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            accounts.put(username, new Account(password, code));
            log("confirmation code for " + username + ": " + code);
            sendJson(exchange, 200, result("success", "confirmation_sent", "A confirmation code was sent to " + username + "."));
        }
    }

    /**
     * The trial licence that the client's registration started: it has run out, though none of its
     * traffic was used.
     */
    private JSONObject licence(JSONObject client) throws JSONException {
        long created = Long.parseLong(client.getString("created_at"));
        JSONObject traffic = new JSONObject()
                .put("max", TRIAL_TRAFFIC_MB)
                .put("used", 0)
                .put("period_start", created)
                .put("period_end", created + TRIAL_DAYS * 24 * 3600);
        return new JSONObject()
                .put("start", created)
                .put("end", created)
                .put("active", false)
                .put("allow_connect", false)
                .put("allow_use", false)
                .put("is_expired", true)
                .put("license_type", 0)
                .put("traffic", traffic)
                .put("is_user_auth_required", false);
    }

    private static JSONObject result(String result, String code, String message) throws JSONException {
        return new JSONObject().put("result", result).put("code", code).put("message", message);
    }

    // certificates

    private synchronized String clientFile(String uuid, String name) throws GeneralSecurityException {
        if (name.equals("sos.crt")) return caPem();
        if (!files.containsKey(uuid + "/client.crt")) {
            issue(uuid, uuid + "/client.crt", uuid + "/client.key");
        }
        return files.get(uuid + "/" + name);
    }

    /** A new key and a certificate for it, kept under the two file names. */
    private void issue(String commonName, String certificateFile, String keyFile) throws GeneralSecurityException {
        KeyPair keys = newKeys();
        files.put(certificateFile, certificatePem(commonName, keys.getPublic()));
        files.put(keyFile, keyPem(keys.getPrivate()));
    }

    private synchronized String caPem() throws GeneralSecurityException {
        if (caKeys == null) {
            caKeys = newKeys();
            caPem = certificatePem("vendor server CA", caKeys.getPublic());
        }
        return caPem;
    }

    private KeyPair newKeys() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        return generator.generateKeyPair();
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    private static String keyPem(PrivateKey key) {
        return pem("PRIVATE KEY", key.getEncoded());
    }

    /** An X.509 (version 1) certificate for the common name, signed by this server's CA, valid for a year. */
    private synchronized String certificatePem(String commonName, PublicKey key) throws GeneralSecurityException {
        if (caKeys == null) caPem();
        byte[] sha256WithRsa = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B};
        byte[] algorithm = der(0x30, sha256WithRsa, new byte[]{0x05, 0x00});
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] tbs = der(0x30,
                der(0x02, new BigInteger(64, random).toByteArray()),
                algorithm,
                name("vendor server CA"),
                der(0x30, der(0x17, utc.format(new Date(now - 60000)).getBytes(StandardCharsets.US_ASCII)),
                        der(0x17, utc.format(new Date(now + 365L * 24 * 3600 * 1000)).getBytes(StandardCharsets.US_ASCII))),
                name(commonName),
                key.getEncoded());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(caKeys.getPrivate());
        signature.update(tbs);
        byte[] signed = signature.sign();
        byte[] bits = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bits, 1, signed.length);
        return pem("CERTIFICATE", der(0x30, tbs, algorithm, der(0x03, bits)));
    }

    private static byte[] name(String commonName) {
        byte[] cn = {0x06, 0x03, 0x55, 0x04, 0x03};
        return der(0x30, der(0x31, der(0x30, cn, der(0x0C, commonName.getBytes(StandardCharsets.UTF_8)))));
    }

    /** One DER element: the tag, the length of the parts, then the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) content.write(part, 0, part.length);
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] digits = BigInteger.valueOf(length).toByteArray();
            int skip = digits[0] == 0 ? 1 : 0;
            out.write(0x80 | (digits.length - skip));
            out.write(digits, skip, digits.length - skip);
        }
        out.write(content.toByteArray(), 0, length);
        return out.toByteArray();
    }

    // HTTP

    /** The query's and a form body's parameters; a body of another type is kept under "". */
    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(text, params);
        } else {
            params.put("", text);
        }
        return params;
    }

    private static void decode(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain flag: a solid PNG whose colour is worked out from the country code. */
    private static byte[] flag(String code) throws IOException {
        int width = 64, height = 48;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.HSBtoRGB(code.hashCode() * 0.618034f % 1, 0.7f, 0.9f));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = VendorServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing " + name);
            return readAll(in);
        }
    }

    /**
     * Starts the server on the port given (8080 when none) and prints the settings that point the
     * app at it.
     */
    public static void main(String[] args) throws IOException {
        VendorServer server = new VendorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        for (String setting : settings(server.getUrl())) {
            System.out.println("-D" + setting);
        }
        System.out.println("vendor server listening on " + server.getUrl());
    }

    /** The app's URL settings, as name=value, for a server at this base URL. */
    public static List<String> settings(String url) {
        List<String> settings = new ArrayList<>();
        settings.add("onlineshield.api.url=" + url);
        settings.add("onlineshield.certs.url=" + url + CERTS.substring(1) + "/");
        settings.add("onlineshield.myip.url=" + url + "vpn%s/scripts/ip/index.php");
        settings.add("onlineshield.legacy.url=" + url + LEGACY.substring(1) + "/scripts/products/sos/");
        settings.add("onlineshield.flags.url=" + url + FLAGS.substring(1) + "/");
        return settings;
    }
}
