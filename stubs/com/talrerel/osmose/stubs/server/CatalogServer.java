/*
 * Stand-in for the maker's catalogue server, which can't be had. It serves the sample catalogue
 * held in its own data files (stubs/catalog-server by default) on localhost: OAuth2 password and
 * refresh grants checked against users.json, version, objects, object, diff since a version,
 * toRemove, documents, TIME, the SECURITY download-complete report and the QUOTE_CONNECTOR post.
 *
 * Settings (system properties): osmose.stub.port (default 8085, 0 picks a free port) and
 * osmose.stub.data (the data directory).
 */
package com.talrerel.osmose.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class CatalogServer {

  /** Bookkeeping field of the data files: catalogue version at which an object last changed. */
  private static final String VERSION_FIELD = "_version";

  private final File dataDir;
  private final int requestedPort;
  private final Gson gson = new GsonBuilder().serializeNulls().create();
  private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
  private final Map<String, Long> accessTokenExpiries = new ConcurrentHashMap<>();
  private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
  private final AtomicInteger quoteCount = new AtomicInteger();
  private final AtomicInteger downloadCompleteCount = new AtomicInteger();
  private final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
  private HttpServer server;

  public CatalogServer(final File dataDir, final int port) {
    this.dataDir = dataDir;
    this.requestedPort = port;
  }

  /** Server built from the settings (system properties). */
  public static CatalogServer fromSettings() {
    return new CatalogServer(
        new File(System.getProperty("osmose.stub.data", "stubs/catalog-server")),
        Integer.getInteger("osmose.stub.port", 8085));
  }

  public static void main(final String[] args) throws IOException {
    final CatalogServer server = fromSettings();
    server.start();
    System.out.println("Catalogue stub server on " + server.baseUrl());
  }

  public synchronized CatalogServer start() throws IOException {
    server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
    server.createContext("/", exchange -> {
      try {
        handle(exchange);
      } catch (final RuntimeException e) {
        send(exchange, 500, "application/json", error(e.toString()));
      } finally {
        exchange.close();
      }
    });
    server.start();
    return this;
  }

  public synchronized void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** The base URL the app's setting must hold to reach this server. */
  public String baseUrl() {
    return "http://localhost:" + port() + "/";
  }

  /** Number of download-complete reports received. */
  public int downloadCompleteReports() {
    return downloadCompleteCount.get();
  }

  /** Paths (with their query) of the requests received, in order. */
  public List<String> requests() {
    return new java.util.ArrayList<>(requests);
  }

  /* --- Routing --- */

  private void handle(final HttpExchange exchange) throws IOException {
    final String path = exchange.getRequestURI().getPath();
    requests.add(exchange.getRequestURI().toString());
    final Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
    if (path.equals("/oauth/token")) {
      token(exchange);
      return;
    }
    if (path.startsWith("/files/")) {
      file(exchange, path.substring("/files/".length()));
      return;
    }
    if (!path.startsWith("/api/")) {
      send(exchange, 404, "application/json", error("Unknown path " + path));
      return;
    }
    // Every API call needs a valid bearer token, a known application and an accepted app version.
    if (!isAuthorized(exchange)) {
      // The 401 answer here carries no WWW-Authenticate header, unlike the HTTP standard and
      // OAuth2 bearer-token use, where every 401 answer names the scheme in that header.
      send(exchange, 401, "application/json", error("Invalid or expired access token"));
      return;
    }
    final JsonObject config = config();
    final String applicationId = first(query, "application_id");
    if (applicationId != null && !contains(config.getAsJsonArray("applications"), applicationId)) {
      send(exchange, 403, "application/json", error("Application not allowed: " + applicationId));
      return;
    }
    final String appVersion = exchange.getRequestHeaders().getFirst("App-Version");
    if (appVersion != null && Long.parseLong(appVersion) < config.get("min_app_version").getAsLong()) {
      // Status 426 goes out without an Upgrade header naming the protocol to switch to, which HTTP
      // asks of every 426 answer.
      send(exchange, 426, "application/json", error("Application version too old"));
      return;
    }
    final String route = path.substring("/api/".length());
    switch (route) {
      case "version":
        sendJson(exchange, versionObject());
        return;
      case "time": {
        final JsonObject time = new JsonObject();
        time.addProperty("date", System.currentTimeMillis());
        sendJson(exchange, time);
        return;
      }
      case "security/download_complete":
        if (applicationId == null) {
          send(exchange, 400, "application/json", error("Missing application_id"));
        } else {
          downloadCompleteCount.incrementAndGet();
          sendJson(exchange, new JsonObject());
        }
        return;
      case "quote_connector":
        quote(exchange);
        return;
      case "user_infos": {
        // One object: the user the access token was granted to.
        final String user = accessTokens.get(
            exchange.getRequestHeaders().getFirst("Authorization").substring("Bearer ".length()));
        final JsonObject infos = new JsonObject();
        infos.addProperty("id", 1);
        infos.addProperty("name", user);
        infos.add("email", null);
        sendJson(exchange, infos);
        return;
      }
      default:
        break;
    }
    if (route.endsWith("/diff")) {
      diff(exchange, route.substring(0, route.length() - "/diff".length()), query);
    } else if (route.endsWith("/to_remove")) {
      toRemove(exchange, route.substring(0, route.length() - "/to_remove".length()), query);
    } else if (route.matches(".+/\\d+")) {
      final int slash = route.lastIndexOf('/');
      object(exchange, route.substring(0, slash), Long.parseLong(route.substring(slash + 1)));
    } else {
      objects(exchange, route);
    }
  }

  /* --- OAuth2 --- */

  private void token(final HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      // The 405 answer sets no Allow header listing POST, unlike HTTP, where a 405 answer lists
      // the methods the resource accepts.
      send(exchange, 405, "application/json", error("POST only"));
      return;
    }
    final Map<String, List<String>> form =
        parseQuery(new String(readBody(exchange), StandardCharsets.UTF_8));
    final String grantType = first(form, "grant_type");
    final String user;
    if ("password".equals(grantType)) {
      final String username = first(form, "username");
      final String password = first(form, "password");
      user = checkUser(username, password) ? username : null;
    } else if ("refresh_token".equals(grantType)) {
      user = refreshTokens.remove(String.valueOf(first(form, "refresh_token")));
    } else {
      send(exchange, 400, "application/json", error("unsupported_grant_type"));
      return;
    }
    if (user == null) {
      // A failed password check or an unknown or reused refresh token gets status 401 with
      // invalid_grant in this stub, unlike the OAuth2 token endpoint, which answers invalid_grant
      // with status 400.
      send(exchange, 401, "application/json", error("invalid_grant"));
      return;
    }
    final int expiresIn = config().get("token_lifetime_seconds").getAsInt();
    final String accessToken = UUID.randomUUID().toString();
    final String refreshToken = UUID.randomUUID().toString();
    accessTokens.put(accessToken, user);
    accessTokenExpiries.put(accessToken, System.currentTimeMillis() + expiresIn * 1000L);
    refreshTokens.put(refreshToken, user);
    final JsonObject token = new JsonObject();
    token.addProperty("access_token", accessToken);
    token.addProperty("token_type", "bearer");
    token.addProperty("refresh_token", refreshToken);
    token.addProperty("expires_in", expiresIn);
    // The token answer goes out with only a Content-Type header, without the Cache-Control:
    // no-store that an OAuth2 token endpoint sends with its tokens.
    sendJson(exchange, token);
  }

  private boolean checkUser(final String username, final String password) throws IOException {
    if (username == null || password == null) {
      return false;
    }
    for (final JsonElement element : readArray(new File(dataDir, "users.json"))) {
      final JsonObject user = element.getAsJsonObject();
      if (user.get("username").getAsString().equals(username)
          && user.get("password").getAsString().equals(password)) {
        return true;
      }
    }
    return false;
  }

  private boolean isAuthorized(final HttpExchange exchange) {
    final String header = exchange.getRequestHeaders().getFirst("Authorization");
    if (header == null || !header.startsWith("Bearer ")) {
      return false;
    }
    final String token = header.substring("Bearer ".length());
    final Long expiry = accessTokenExpiries.get(token);
    return accessTokens.containsKey(token) && expiry != null && expiry > System.currentTimeMillis();
  }

  /* --- Catalogue --- */

  private JsonObject versionObject() throws IOException {
    final JsonObject version = new JsonObject();
    version.addProperty("id", 1);
    version.addProperty("version", currentVersion());
    version.addProperty("store_mode", false);
    version.addProperty("hide_projects", false);
    // The app's video (its drawer's VIDEO): server.json's "video_url", a file path made absolute
    // as the objects' ones are.
    final JsonElement video = config().get("video_url");
    if (video == null || video.isJsonNull()) {
      version.add("video_url", null);
    } else {
      version.addProperty("video_url", video.getAsString().startsWith("files/") ? baseUrl() + video.getAsString() : video.getAsString());
    }
    // The app's settings: those of server.json's "settings" object, each off when absent.
    final JsonObject settings = config().has("settings") ? config().getAsJsonObject("settings") : new JsonObject();
    for (String name : new String[] {"display_advanced_settings", "enable_pro_app", "enable_multimeuble", "ask_project_name",
        "enable_user_captures", "display_web_link_in_3d", "enable_workspaces", "enable_capture_sharing",
        "enable_configurator_bookmarks", "enable_configurator_datasheet", "enable_configurator_album", "enable_configurator_navigation"}) {
      version.addProperty(name, settings.has(name) && settings.get(name).getAsBoolean());
    }
    return version;
  }

  /** The catalogue version: the highest version any object or removal carries. */
  private long currentVersion() throws IOException {
    long version = config().get("base_version").getAsLong();
    final File[] files = endpointDir().listFiles();
    if (files != null) {
      for (final File file : files) {
        version = Math.max(version, maxVersion(readArray(file)));
      }
    }
    final File removed = new File(dataDir, "removed.json");
    if (removed.exists()) {
      final JsonObject removals = readObject(removed);
      for (final String key : removals.keySet()) {
        version = Math.max(version, maxVersion(removals.getAsJsonArray(key)));
      }
    }
    return version;
  }

  private static long maxVersion(final JsonArray array) {
    long version = 0;
    for (final JsonElement element : array) {
      final JsonElement value = element.getAsJsonObject().get(VERSION_FIELD);
      if (value != null) {
        version = Math.max(version, value.getAsLong());
      }
    }
    return version;
  }

  private void objects(final HttpExchange exchange, final String endpoint) throws IOException {
    final JsonArray result = new JsonArray();
    for (final JsonElement element : endpointObjects(endpoint)) {
      result.add(clientView(element.getAsJsonObject()));
    }
    sendJson(exchange, result);
  }

  private void object(final HttpExchange exchange, final String endpoint, final long id)
      throws IOException {
    for (final JsonElement element : endpointObjects(endpoint)) {
      if (element.getAsJsonObject().get("id").getAsLong() == id) {
        sendJson(exchange, clientView(element.getAsJsonObject()));
        return;
      }
    }
    send(exchange, 404, "application/json", error("No " + endpoint + " " + id));
  }

  private void diff(final HttpExchange exchange, final String endpoint,
      final Map<String, List<String>> query) throws IOException {
    final long since = Long.parseLong(required(query, "version"));
    final JsonArray result = new JsonArray();
    for (final JsonElement element : endpointObjects(endpoint)) {
      final JsonElement version = element.getAsJsonObject().get(VERSION_FIELD);
      if (version != null && version.getAsLong() > since) {
        result.add(clientView(element.getAsJsonObject()));
      }
    }
    sendJson(exchange, result);
  }

  /** Of the ids the app holds, those that no longer exist in the catalogue. */
  private void toRemove(final HttpExchange exchange, final String endpoint,
      final Map<String, List<String>> query) throws IOException {
    required(query, "version");
    final List<Long> existing = new ArrayList<>();
    for (final JsonElement element : endpointObjects(endpoint)) {
      existing.add(element.getAsJsonObject().get("id").getAsLong());
    }
    final JsonArray ids = new JsonArray();
    final List<String> asked = query.get("ids");
    if (asked != null) {
      for (final String id : asked) {
        for (final String part : id.split(",")) {
          if (!part.isEmpty() && !existing.contains(Long.parseLong(part.trim()))) {
            ids.add(Long.parseLong(part.trim()));
          }
        }
      }
    }
    final JsonObject result = new JsonObject();
    result.add("ids", ids);
    result.addProperty("version", currentVersion());
    sendJson(exchange, result);
  }

  private void quote(final HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      send(exchange, 405, "application/json", error("POST only"));
      return;
    }
    final JsonElement body = new JsonParser().parse(
        new String(readBody(exchange), StandardCharsets.UTF_8));
    if (!body.isJsonObject() || body.getAsJsonObject().size() == 0) {
      send(exchange, 400, "application/json", error("Empty quote"));
      return;
    }
    // The connector makes quotes for a store's account only.
    final JsonObject quote = body.getAsJsonObject();
    for (final String field : new String[] {"login", "password", "store_code"}) {
      if (!quote.has(field) || !quote.get(field).isJsonPrimitive() || quote.get(field).getAsString().isEmpty()) {
        send(exchange, 401, "application/json", error("No " + field));
        return;
      }
    }
    if (!quote.has("lines") || !quote.get("lines").isJsonArray() || quote.getAsJsonArray("lines").size() == 0) {
      send(exchange, 400, "application/json", error("No lines"));
      return;
    }
    exchange.getResponseHeaders().add("result", "Q" + (1000 + quoteCount.incrementAndGet()));
    sendJson(exchange, new JsonObject());
  }

  private void file(final HttpExchange exchange, final String relativePath) throws IOException {
    final File root = new File(dataDir, "files").getCanonicalFile();
    final File file = new File(root, URLDecoder.decode(relativePath, "UTF-8")).getCanonicalFile();
    if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
      send(exchange, 404, "application/json", error("No file " + relativePath));
      return;
    }
    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
  }

  /** Objects as the app receives them: bookkeeping dropped, file paths made absolute urls. */
  private JsonObject clientView(final JsonObject stored) {
    final JsonObject copy = stored.deepCopy();
    copy.remove(VERSION_FIELD);
    for (final String key : new ArrayList<>(copy.keySet())) {
      final JsonElement value = copy.get(key);
      if (value.isJsonPrimitive() && value.getAsString().startsWith("files/")) {
        copy.addProperty(key, baseUrl() + value.getAsString());
      }
    }
    return copy;
  }

  private JsonArray endpointObjects(final String endpoint) throws IOException {
    final File file = new File(endpointDir(), endpoint.replace('/', '.') + ".json");
    return file.exists() ? readArray(file) : new JsonArray();
  }

  private File endpointDir() {
    return new File(dataDir, "endpoints");
  }

  private JsonObject config() throws IOException {
    return readObject(new File(dataDir, "server.json"));
  }

  /* --- Helpers --- */

  private static JsonArray readArray(final File file) throws IOException {
    return new JsonParser().parse(
        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
  }

  private static JsonObject readObject(final File file) throws IOException {
    return new JsonParser().parse(
        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
  }

  private static boolean contains(final JsonArray array, final String value) {
    for (final JsonElement element : array) {
      if (element.getAsString().equals(value)) {
        return true;
      }
    }
    return false;
  }

  private static Map<String, List<String>> parseQuery(final String raw) {
    final Map<String, List<String>> result = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) {
      return result;
    }
    for (final String pair : raw.split("&")) {
      final int eq = pair.indexOf('=');
      final String key = decode(eq < 0 ? pair : pair.substring(0, eq));
      final String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
      result.computeIfAbsent(key.replace("[]", ""), k -> new ArrayList<>()).add(value);
    }
    return result;
  }

  private static String decode(final String value) {
    try {
      return URLDecoder.decode(value, "UTF-8");
    } catch (final IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static String first(final Map<String, List<String>> map, final String key) {
    final List<String> values = map.get(key);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  private static String required(final Map<String, List<String>> map, final String key) {
    final String value = first(map, key);
    if (value == null) {
      throw new IllegalArgumentException("Missing parameter " + key);
    }
    return value;
  }

  private static byte[] readBody(final HttpExchange exchange) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = exchange.getRequestBody()) {
      final byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
    }
    return out.toByteArray();
  }

  private byte[] error(final String message) {
    final Map<String, String> error = new HashMap<>();
    error.put("error", message);
    return gson.toJson(error).getBytes(StandardCharsets.UTF_8);
  }

  private void sendJson(final HttpExchange exchange, final JsonElement json) throws IOException {
    send(exchange, 200, "application/json; charset=utf-8",
        gson.toJson(json).getBytes(StandardCharsets.UTF_8));
  }

  private static void send(final HttpExchange exchange, final int code, final String contentType,
      final byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
  }
}
