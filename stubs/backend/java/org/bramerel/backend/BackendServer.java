package org.bramerel.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's REST backend (the server behind IRetrofitRestService), which cannot be
 * had. A small HTTP server on this machine's loopback for the tests and the start: it serves the
 * catalogue of backend/catalogue.json (categories, frames, stickers, quotes) and the images of
 * backend/images, and keeps its users, their credits, unlocks, subscriptions, e-card requests and
 * credit history in memory for as long as it runs. A new user gets 100 credits and role 3.
 * start(port) begins with no users; stop() ends it.
 */
public class BackendServer {

    private static final int newUserCredits = 100;
    private static final int newUserRole = 3;

    private static HttpServer server;
    private static Catalogue catalogue;
    private static List<User> users;
    private static int lastUserId;
    private static String imagesUrl;

    /**
     * Starts the server on the loopback port (0 picks a free one) and returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        Gson gson = new Gson();
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/catalogue.json");
        if (in == null) {
            throw new IOException("backend/catalogue.json is not on the class path");
        }
        try {
            catalogue = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
        } finally {
            in.close();
        }
        users = new ArrayList<>();
        lastUserId = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        int boundPort = server.getAddress().getPort();
        imagesUrl = "http://127.0.0.1:" + boundPort + "/images/";
        return boundPort;
    }

    public static void stop() {
        HttpServer running;
        synchronized (BackendServer.class) {
            running = server;
            server = null;
        }
        // Outside the lock: stopping waits for a request in progress, which takes the lock to answer.
        if (running != null) {
            running.stop(0);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.replaceAll("^/+|/+$", "").split("/");
            if (parts.length == 2 && parts[0].equals("images") && method.equals("GET")) {
                sendImage(exchange, parts[1]);
                return;
            }
            Reply reply;
            synchronized (BackendServer.class) {
                reply = route(method, parts, exchange);
            }
            send(exchange, reply.code, "application/json; charset=utf-8",
                    reply.body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Reply route(String method, String[] p, HttpExchange exchange) throws IOException {
        String name = p[0];
        try {
            if (method.equals("GET") && name.equals("framecategories") && p.length == 1) {
                return categories();
            } else if (method.equals("GET") && name.equals("frames") && p.length == 4) {
                return frames(p[1], Integer.parseInt(p[2]), p[3]);
            } else if (method.equals("GET") && name.equals("chargeFrame") && p.length == 3) {
                return chargeFrame(p[1], p[2]);
            } else if (method.equals("GET") && name.equals("stickersByFrameCategory") && p.length == 3) {
                return stickers(p[1], Integer.parseInt(p[2]));
            } else if (method.equals("GET") && name.equals("chargeSticker") && p.length == 3) {
                return chargeSticker(p[1], p[2]);
            } else if (method.equals("GET") && name.equals("quotesByFrameCategory") && p.length == 2) {
                return quotes(Integer.parseInt(p[1]));
            } else if (method.equals("POST") && name.equals("user") && p.length == 1) {
                return createUser(readBody(exchange));
            } else if (method.equals("GET") && name.equals("user") && p.length == 2) {
                return userDetails(p[1]);
            } else if (method.equals("PUT") && name.equals("rewardUser") && p.length == 2) {
                return reward(p[1], readBody(exchange));
            } else if (method.equals("PUT") && name.equals("deductCredits") && p.length == 2) {
                return deduct(p[1], readBody(exchange));
            } else if (method.equals("GET") && name.equals("creditsDesc") && p.length == 2) {
                return creditsDesc(p[1]);
            } else if (method.equals("POST") && name.equals("subscribe") && p.length == 3) {
                return subscribe(p[1], p[2], true);
            } else if (method.equals("PUT") && name.equals("subscribe") && p.length == 3) {
                return subscribe(p[1], p[2], false);
            } else if (method.equals("POST") && name.equals("userCardRequest") && p.length == 2) {
                return cardRequest(p[1], readBody(exchange));
            }
        } catch (RuntimeException e) {
            // A path number, a body or a body field that is missing or of the wrong kind
            return failure(400, "Bad request: " + e);
        }
        return failure(404, "No such endpoint: " + method + " /" + String.join("/", p));
    }

    private static Reply categories() {
        JsonArray data = new JsonArray();
        for (Category category : catalogue.categories) {
            JsonObject item = new JsonObject();
            item.addProperty("id", category.id);
            item.addProperty("name", category.name);
            data.add(item);
        }
        return data(data);
    }

    private static Reply frames(String uid, int categoryId, String orientation) {
        User user = findUser(uid);
        JsonArray data = new JsonArray();
        for (Frame frame : catalogue.frames) {
            if (frame.categoryId == categoryId && frame.orientation.equals(orientation)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", frame.id);
                item.addProperty("thumbnail", imagesUrl + frame.thumbnail);
                item.addProperty("fullImage", imagesUrl + frame.fullImage);
                item.addProperty("isLocked", isLocked(frame.cost, user == null ? null : user.unlockedFrames, frame.id));
                item.addProperty("cost", frame.cost);
                data.add(item);
            }
        }
        return data(data);
    }

    private static Reply stickers(String uid, int categoryId) {
        User user = findUser(uid);
        JsonArray data = new JsonArray();
        for (Sticker sticker : catalogue.stickers) {
            if (sticker.categoryId == categoryId) {
                JsonObject item = new JsonObject();
                item.addProperty("id", sticker.id);
                item.addProperty("fullImage", imagesUrl + sticker.fullImage);
                item.addProperty("isLocked", isLocked(sticker.cost, user == null ? null : user.unlockedStickers, sticker.id));
                item.addProperty("cost", sticker.cost);
                data.add(item);
            }
        }
        return data(data);
    }

    private static Reply quotes(int categoryId) {
        JsonArray data = new JsonArray();
        for (Quote quote : catalogue.quotes) {
            if (quote.categoryId == categoryId) {
                JsonObject item = new JsonObject();
                item.addProperty("quote", quote.quote);
                data.add(item);
            }
        }
        return data(data);
    }

    private static Reply chargeFrame(String uid, String frameId) {
        User user = findUser(uid);
        Frame frame = null;
        for (Frame f : catalogue.frames) {
            if (f.id.equals(frameId)) {
                frame = f;
            }
        }
        if (user == null || frame == null) {
            return status(404, false);
        }
        return status(200, unlock(user, user.unlockedFrames, frame.id, frame.cost, "Unlocked frame "));
    }

    private static Reply chargeSticker(String uid, String stickerId) {
        User user = findUser(uid);
        Sticker sticker = null;
        for (Sticker s : catalogue.stickers) {
            if (s.id.equals(stickerId)) {
                sticker = s;
            }
        }
        if (user == null || sticker == null) {
            return status(404, false);
        }
        return status(200, unlock(user, user.unlockedStickers, sticker.id, sticker.cost, "Unlocked sticker "));
    }

    /**
     * Unlocks the item for the user and takes its cost; false when the user has too few credits.
     * An item that is free or already unlocked costs nothing.
     */
    private static boolean unlock(User user, Set<String> unlocked, String id, int cost, String description) {
        if (cost <= 0 || unlocked.contains(id)) {
            return true;
        }
        if (user.credits < cost) {
            return false;
        }
        user.credits -= cost;
        unlocked.add(id);
        user.addHistory(description + id, -cost);
        return true;
    }

    private static int isLocked(int cost, Set<String> unlocked, String id) {
        return cost > 0 && (unlocked == null || !unlocked.contains(id)) ? 1 : 0;
    }

    /**
     * Signs a user in: the one with the body's socialId or guestId, or else a new user.
     */
    private static Reply createUser(JsonObject body) {
        String socialId = string(body, "socialId");
        String guestId = string(body, "guestId");
        User user = null;
        for (User u : users) {
            if ((socialId != null && socialId.equals(u.socialId)) || (guestId != null && guestId.equals(u.guestId))) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.userId = String.valueOf(++lastUserId);
            user.socialId = socialId;
            user.guestId = guestId;
            user.credits = newUserCredits;
            user.role = newUserRole;
            user.profileImage = imagesUrl + "avatar.png";
            user.addHistory("Welcome credits", newUserCredits);
            users.add(user);
        }
        if (string(body, "displayName") != null) {
            user.displayName = string(body, "displayName");
        }
        if (string(body, "email") != null) {
            user.email = string(body, "email");
        }
        return userReply(user);
    }

    private static Reply userDetails(String uid) {
        User user = findUser(uid);
        if (user == null) {
            return failure(404, "Unknown user " + uid);
        }
        return userReply(user);
    }

    private static Reply reward(String uid, JsonObject body) {
        User user = findUser(uid);
        if (user == null) {
            return failure(404, "Unknown user " + uid);
        }
        int reward = body.get("reward").getAsInt();
        if (reward <= 0) {
            return failure(400, "The reward must be positive");
        }
        user.credits += reward;
        user.addHistory("Purchased credits", reward);
        return credits(user);
    }

    private static Reply deduct(String uid, JsonObject body) {
        User user = findUser(uid);
        if (user == null) {
            return failure(404, "Unknown user " + uid);
        }
        int cost = Integer.parseInt(body.get("cost").getAsString());
        if (cost < 0) {
            return failure(400, "The cost must not be negative");
        }
        if (user.credits < cost) {
            return failure(402, "Not enough credits");
        }
        user.credits -= cost;
        user.addHistory("Paid for the card", -cost);
        return credits(user);
    }

    private static Reply creditsDesc(String uid) {
        User user = findUser(uid);
        if (user == null) {
            return failure(404, "Unknown user " + uid);
        }
        JsonArray data = new JsonArray();
        for (JsonObject entry : user.history) {
            data.add(entry);
        }
        return data(data);
    }

    private static Reply subscribe(String uid, String appId, boolean subscribe) {
        User user = findUser(uid);
        if (user == null) {
            return failure(404, "Unknown user " + uid);
        }
        if (subscribe) {
            user.subscriptions.add(appId);
        } else {
            user.subscriptions.remove(appId);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.addProperty("subscribed", user.subscriptions.contains(appId));
        return new Reply(200, body);
    }

    private static Reply cardRequest(String uid, JsonObject body) {
        User user = findUser(uid);
        if (user == null) {
            return failure(404, "Unknown user " + uid);
        }
        user.cardRequests.add(body);
        return status(200, true);
    }

    /** The e-card requests the user has sent; 0 for an unknown user. */
    public static synchronized int cardRequests(String uid) {
        User user = findUser(uid);
        return user == null ? 0 : user.cardRequests.size();
    }

    /**
     * The user whose userId, or else guestId, is uid; null for "0" and unknown ids.
     */
    private static User findUser(String uid) {
        for (User user : users) {
            if (uid.equals(user.userId)) {
                return user;
            }
        }
        for (User user : users) {
            if (uid.equals(user.guestId)) {
                return user;
            }
        }
        return null;
    }

    private static Reply userReply(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.userId);
        data.addProperty("guestId", user.guestId);
        data.addProperty("socialId", user.socialId);
        data.addProperty("displayName", user.displayName);
        data.addProperty("email", user.email);
        data.addProperty("credits", user.credits);
        data.addProperty("role", user.role);
        data.addProperty("profileImage", user.profileImage);
        JsonObject body = new JsonObject();
        body.add("data", data);
        return new Reply(200, body);
    }

    private static Reply credits(User user) {
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.addProperty("credits", user.credits);
        return new Reply(200, body);
    }

    private static Reply data(JsonElement data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return new Reply(200, body);
    }

    private static Reply status(int code, boolean status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        return new Reply(code, body);
    }

    private static Reply failure(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", false);
        body.addProperty("message", message);
        return new Reply(code, body);
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static void sendImage(HttpExchange exchange, String name) throws IOException {
        InputStream in = name.contains("..") ? null
                : BackendServer.class.getClassLoader().getResourceAsStream("backend/images/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            send(exchange, 200, "image/png", readAll(in));
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Reply {
        final int code;
        final JsonObject body;

        Reply(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    private static class User {
        String userId;
        String guestId;
        String socialId;
        String displayName;
        String email;
        int credits;
        int role;
        String profileImage;
        final Set<String> unlockedFrames = new HashSet<>();
        final Set<String> unlockedStickers = new HashSet<>();
        final Set<String> subscriptions = new HashSet<>();
        final List<JsonObject> history = new ArrayList<>();
        final List<JsonObject> cardRequests = new ArrayList<>();

        void addHistory(String description, int credits) {
            JsonObject entry = new JsonObject();
            entry.addProperty("description", description);
            entry.addProperty("credits", credits);
            entry.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            history.add(entry);
        }
    }

    /**
     * The catalogue file: image fields are file names under backend/images.
     */
    private static class Catalogue {
        List<Category> categories;
        List<Frame> frames;
        List<Sticker> stickers;
        List<Quote> quotes;
    }

    private static class Category {
        int id;
        String name;
    }

    private static class Frame {
        String id;
        int categoryId;
        String orientation;
        String thumbnail;
        String fullImage;
        int cost;
    }

    private static class Sticker {
        String id;
        int categoryId;
        String fullImage;
        int cost;
    }

    private static class Quote {
        int categoryId;
        String quote;
    }
}
