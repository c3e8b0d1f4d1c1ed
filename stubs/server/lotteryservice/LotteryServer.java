// Stand-in for the lottery web service, which can't be had here: a small working replacement that keeps
// users, balances, tickets, draws, results and payouts in memory and computes every reply from them.
// The app reaches it unchanged through the JVM's https.proxyHost / https.proxyPort settings: it is also
// the proxy, which tunnels each CONNECT to its HTTPS server, whose key is the setting javax.net.ssl.keyStore.
package lotteryservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request is a JSON POST to /webservices whose "Action" header names the operation. Every reply is
 * HTTP 200 with a JSON "status": 200 on success, else another code and a "Message". A draw takes place
 * every 15 minutes from the start of the day the server was made; a draw whose time has passed is drawn
 * (and its winners paid) before the next request is answered.
 */
public class LotteryServer {

    static final int WELCOME_POINTS = 100;
    static final Duration DRAW_EVERY = Duration.ofMinutes(15);
    static final int SIDE_A = 0, SIDE_B = 1, DOUBLE = 2;
    private static final DateTimeFormatter DRAW_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final DateTimeFormatter CURRENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static final DateTimeFormatter TIME_SLOT = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final Clock clock;
    private final Random random = new SecureRandom();
    /** The oldest app version served: the setting lottery.requiredVersion, by default the manifest's versionName. */
    private final String requiredVersion = System.getProperty("lottery.requiredVersion", "1.0");
    private final ZonedDateTime firstDraw;
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<Integer, Ticket> tickets = new TreeMap<>();
    /** Drawn numbers by draw index; draw i takes place at firstDraw + i * DRAW_EVERY. */
    private final TreeMap<Integer, String> draws = new TreeMap<>();
    private HttpsServer server;
    private ServerSocket proxy;
    private int nextId = 1;

    private static class User {
        int id;
        String name, phone, password;
        long points;
    }

    private static class Ticket {
        int id, userId, type, draw, points, won;
        String number;
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public LotteryServer(Clock clock) {
        this.clock = clock;
        firstDraw = LocalDate.now(clock).atStartOfDay(clock.getZone());
    }

    /** Serves HTTPS on 127.0.0.1 behind a proxy at a free port, which it returns. */
    public int start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/webservices", this::handle);
        server.start();
        proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                }
            } catch (IOException closed) {
                // stop() closed the proxy.
            }
        });
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    private static SSLContext tls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads the CONNECT request up to its empty line, agrees, then passes bytes both ways to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream request = from.getInputStream();
            int last = 0;
            for (int b = request.read(); b != -1 && !(b == '\n' && last == '\n'); b = request.read()) {
                last = b == '\r' ? last : b;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(from, to));
            pipe(to, from);
        } catch (IOException closed) {
            // The client or the server hung up.
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException closed) {
            // The other way round closed both sockets.
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (!body.isJsonObject()) {
                throw new Refusal(400, "Malformed request.");
            }
            synchronized (this) {
                drawUntilNow();
                reply = answer(exchange.getRequestHeaders().getFirst("Action"), body.getAsJsonObject());
            }
            if (!reply.has("status")) {
                reply.addProperty("status", 200);
            }
        } catch (Refusal refusal) {
            reply = failure(refusal.status, refusal.getMessage());
        } catch (RuntimeException malformed) {
            reply = failure(400, "Malformed request.");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject failure(int status, String message) {
        JsonObject reply = message(message);
        reply.addProperty("status", status);
        return reply;
    }

    private JsonObject answer(String action, JsonObject request) throws Refusal {
        if (action == null) {
            throw new Refusal(400, "No action.");
        }
        switch (action) {
            case "user_info":
                return login(request);
            case "dashboard":
                return dashboard(request);
            case "add_points":
                return addPoints(request);
            case "save_lottery_number":
                return save(request);
            case "ticketHistory":
                return ticketHistory(request);
            case "cancelLottery":
                return cancel(request);
            case "lotteryNumbers":
                return results(request);
            case "payout":
                return payout(request);
            default:
                throw new Refusal(400, "Unknown action: " + action);
        }
    }

    private JsonObject login(JsonObject request) throws Refusal {
        String phone = text(request, "phone"), password = text(request, "password");
        User user = usersByPhone.get(phone);
        String message = "Welcome back.";
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.name = text(request, "name");
            user.phone = phone;
            user.password = password;
            user.points = WELCOME_POINTS;
            usersByPhone.put(phone, user);
            users.put(user.id, user);
            message = "Welcome! You have " + WELCOME_POINTS + " points to play.";
        } else if (!user.password.equals(password)) {
            throw new Refusal(401, "Wrong password for this phone no.");
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("phone", user.phone);
        json.addProperty("points", user.points);
        JsonObject reply = message(message);
        reply.add("user", json);
        return reply;
    }

    private JsonObject dashboard(JsonObject request) throws Refusal {
        User user = user(request);
        if (request.has("version") && olderThan(request.get("version").getAsString(), requiredVersion)) {
            JsonObject refusal = failure(426, "Please update the app to version " + requiredVersion + ".");
            refusal.addProperty("version", requiredVersion);
            return refusal;
        }
        int last = draws.lastKey();
        boolean played = false;
        for (Ticket ticket : tickets.values()) {
            played |= ticket.userId == user.id && ticket.draw == last;
        }
        JsonObject data = new JsonObject();
        data.addProperty("points", user.points);
        data.addProperty("prev", draws.get(last));
        data.addProperty("prev_time", DRAW_TIME.format(drawTime(last)));
        data.addProperty("nextLoterry", DRAW_TIME.format(drawTime(last + 1)));
        data.addProperty("curr_time", CURRENT_TIME.format(ZonedDateTime.now(clock)));
        data.addProperty("isPlayed", played);
        data.add("next", JsonNull.INSTANCE);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private JsonObject addPoints(JsonObject request) throws Refusal {
        User user = user(request);
        int points = positive(request.get("points"));
        user.points += points;
        JsonObject reply = message(points + " points added.");
        reply.addProperty("points", user.points);
        return reply;
    }

    /** Books one ticket a number for the next draw and takes the stakes from the balance. */
    private JsonObject save(JsonObject request) throws Refusal {
        User user = user(request);
        JsonObject details = request.getAsJsonObject("lottery_details");
        if (details == null) {
            throw new Refusal(400, "Malformed request.");
        }
        int next = draws.lastKey() + 1;
        List<Ticket> booked = new ArrayList<>();
        book(details, "front", SIDE_A, 9, next, user, booked);
        book(details, "back", SIDE_B, 9, next, user, booked);
        book(details, "double", DOUBLE, 99, next, user, booked);
        long stake = 0;
        for (Ticket ticket : booked) {
            stake += ticket.points;
        }
        if (booked.isEmpty()) {
            throw new Refusal(400, "Please enter points on some numbers.");
        }
        if (stake > user.points) {
            throw new Refusal(402, "You have " + user.points + " points, not enough for " + stake + ".");
        }
        for (Ticket ticket : booked) {
            ticket.id = nextId++;
            tickets.put(ticket.id, ticket);
        }
        user.points -= stake;
        JsonObject reply = message("Your " + stake + " points are played in the draw at "
                + TIME_SLOT.format(drawTime(next)) + ".");
        reply.addProperty("points", user.points);
        return reply;
    }

    private static void book(JsonObject details, String key, int type, int highest, int draw, User user,
                             List<Ticket> booked) throws Refusal {
        if (!details.has(key)) {
            return;
        }
        for (JsonElement element : details.getAsJsonArray(key)) {
            JsonObject entry = element.getAsJsonObject();
            String number = entry.get("number").getAsString();
            if (!number.matches("\\d{1,2}") || Integer.parseInt(number) > highest) {
                throw new Refusal(400, "There is no number " + number + " to play.");
            }
            Ticket ticket = new Ticket();
            ticket.userId = user.id;
            ticket.type = type;
            ticket.draw = draw;
            ticket.number = type == DOUBLE ? String.format("%02d", Integer.parseInt(number)) : number;
            ticket.points = positive(entry.get("points"));
            booked.add(ticket);
        }
    }

    private JsonObject ticketHistory(JsonObject request) throws Refusal {
        User user = user(request);
        List<Ticket> own = new ArrayList<>();
        for (Ticket ticket : tickets.values()) {
            if (ticket.userId == user.id) {
                own.add(ticket);
            }
        }
        own.sort(Comparator.comparingInt((Ticket ticket) -> ticket.type).thenComparingInt(ticket -> ticket.draw));
        JsonArray history = new JsonArray();
        for (Ticket ticket : own) {
            JsonObject json = new JsonObject();
            json.addProperty("id", ticket.id);
            json.addProperty("type", ticket.type);
            json.addProperty("slot", SLOT.format(drawTime(ticket.draw)));
            json.addProperty("number", ticket.number);
            json.addProperty("points", ticket.points);
            history.add(json);
        }
        JsonObject reply = new JsonObject();
        reply.add("ticket_history", history);
        return reply;
    }

    /** Removes a ticket whose draw has not happened and refunds its stake. */
    private JsonObject cancel(JsonObject request) throws Refusal {
        Ticket ticket = tickets.get(request.get("ticket_id").getAsInt());
        if (ticket == null) {
            throw new Refusal(404, "There is no such ticket.");
        }
        if (draws.containsKey(ticket.draw)) {
            throw new Refusal(409, "This draw is over: its tickets can't be cancelled.");
        }
        tickets.remove(ticket.id);
        User user = users.get(ticket.userId);
        user.points += ticket.points;
        JsonObject reply = message("Your ticket is cancelled and its " + ticket.points + " points refunded.");
        reply.addProperty("points", user.points);
        return reply;
    }

    /** The draws of a day, newest first; on today the coming draw, with no number yet, comes first. */
    private JsonObject results(JsonObject request) throws Refusal {
        LocalDate day;
        try {
            day = LocalDate.parse(text(request, "date"), DATE);
        } catch (DateTimeParseException e) {
            throw new Refusal(400, "Please choose a date.");
        }
        JsonArray lottery = new JsonArray();
        int next = draws.lastKey() + 1;
        if (drawTime(next).toLocalDate().equals(day)) {
            lottery.add(result("", next, true));
        }
        for (Map.Entry<Integer, String> draw : draws.descendingMap().entrySet()) {
            if (drawTime(draw.getKey()).toLocalDate().equals(day)) {
                lottery.add(result(draw.getValue(), draw.getKey(), false));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("lottery", lottery);
        return reply;
    }

    private JsonObject result(String number, int draw, boolean isNext) {
        JsonObject json = new JsonObject();
        json.addProperty("number", number);
        json.addProperty("time_slot", TIME_SLOT.format(drawTime(draw)));
        json.addProperty("is_next", isNext);
        return json;
    }

    /** One entry a day the user played, newest first: the stakes and winnings on the sides and on Double. */
    private JsonObject payout(JsonObject request) throws Refusal {
        User user = user(request);
        TreeMap<LocalDate, long[]> days = new TreeMap<>(Comparator.reverseOrder());
        for (Ticket ticket : tickets.values()) {
            if (ticket.userId == user.id) {
                long[] day = days.computeIfAbsent(drawTime(ticket.draw).toLocalDate(), d -> new long[4]);
                int column = ticket.type == DOUBLE ? 2 : 0;
                day[column] += ticket.points;
                day[column + 1] += ticket.won;
            }
        }
        JsonArray payouts = new JsonArray();
        for (Map.Entry<LocalDate, long[]> day : days.entrySet()) {
            JsonObject json = new JsonObject();
            json.addProperty("date", DATE.format(day.getKey()));
            json.addProperty("ticket_points", day.getValue()[0]);
            json.addProperty("ticket_won_points", day.getValue()[1]);
            json.addProperty("double_points", day.getValue()[2]);
            json.addProperty("double_won_points", day.getValue()[3]);
            payouts.add(json);
        }
        JsonObject reply = new JsonObject();
        reply.add("payouts", payouts);
        return reply;
    }

    /** Draws every draw whose time has passed, paying 9 times the stake on a side and 90 times on Double. */
    private void drawUntilNow() {
        ZonedDateTime now = ZonedDateTime.now(clock);
        int draw = draws.isEmpty() ? 0 : draws.lastKey() + 1;
        for (; !drawTime(draw).isAfter(now); draw++) {
            int drawn = random.nextInt(100);
            draws.put(draw, String.format("%02d", drawn));
            for (Ticket ticket : tickets.values()) {
                if (ticket.draw != draw) {
                    continue;
                }
                int played = Integer.parseInt(ticket.number);
                if (ticket.type == SIDE_A && played == drawn / 10 || ticket.type == SIDE_B && played == drawn % 10) {
                    ticket.won = ticket.points * 9;
                } else if (ticket.type == DOUBLE && played == drawn) {
                    ticket.won = ticket.points * 90;
                }
                users.get(ticket.userId).points += ticket.won;
            }
        }
    }

    private ZonedDateTime drawTime(int draw) {
        return firstDraw.plus(DRAW_EVERY.multipliedBy(draw));
    }

    private User user(JsonObject request) throws Refusal {
        User user = request.has("user_id") ? users.get(request.get("user_id").getAsInt()) : null;
        if (user == null) {
            throw new Refusal(404, "Please log in again.");
        }
        return user;
    }

    private static String text(JsonObject request, String key) throws Refusal {
        JsonElement value = request.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) {
            throw new Refusal(400, "Please send " + key + ".");
        }
        return value.getAsString();
    }

    private static int positive(JsonElement points) throws Refusal {
        String text = points == null || points.isJsonNull() ? "" : points.getAsString();
        if (!text.matches("\\d{1,9}") || Integer.parseInt(text) == 0) {
            throw new Refusal(400, "Points must be a whole number above 0, not \"" + text + "\".");
        }
        return Integer.parseInt(text);
    }

    private static JsonObject message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Message", message);
        return reply;
    }

    private static boolean olderThan(String version, String required) {
        String[] have = version.split("\\."), need = required.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i]) : 0, b = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }
}
