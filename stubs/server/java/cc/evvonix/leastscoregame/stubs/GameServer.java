// Stand-in for the game's server, written for this project: the real server can't be had here.
package cc.evvonix.leastscoregame.stubs;

import cc.evvonix.leastscoregame.Models.Card;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.Models.Move;
import cc.evvonix.leastscoregame.Models.SimpleCard;
import cc.evvonix.leastscoregame.utils.ErrorConstant;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the game's server, written for this project: the real server can't be had here. An
 * HTTP server on 127.0.0.1 at a free port that keeps accounts and games in memory and serves the
 * paths of the app's UserService with the JSON the app's models read. Every answer is computed from
 * the request and the state; after each change to a game its snapshot is pushed to the game's topic
 * through the Firebase Messaging stand-in. {@link #start()} also points the app's RetrofitClient at
 * it (system property "leastscore.serverUrl"); {@link #stop()} ends it.
 */
public final class GameServer {

    private static final String SERVER_URL_PROPERTY = "leastscore.serverUrl";
    private static final int WAITING = 1, PLAYER_TURN = 2, FINISHED = 3, CLOSED = 4;
    private static final String[] STATUS = {"", "Waiting", "PlayerTurn", "GameFinished", "Closed"};
    private static final String[] GAME_TYPES = {"", "Score", "Knockout"};
    private static final int HAND_SIZE = 7;
    private static final int KNOCKED_OUT = 1;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private int nextUserId = 1;

    private static final class Account {
        int id;
        String emailId, password, name, nickName;
        int countryId;
        boolean tutorialWatched;
    }

    private static final class Seat {
        int id;
        String name;
        int score, total, quitReason;
        boolean playing = true;
        ArrayList<Card> cards = new ArrayList<>();
        Move lastMove;
    }

    private static final class Room {
        String id, typeString, created, startedDate, lastMoveDate, closedDate;
        int ownerId, typeId, cutOff, autoPlay, current, startedBy, declaredBy, moveNo, nextMoveId = 1, decks = 1;
        int statusId = WAITING;
        boolean started, userWon;
        List<Seat> seats = new ArrayList<>();
        ArrayList<Card> open = new ArrayList<>(), closed = new ArrayList<>(), used = new ArrayList<>();

        Seat seat(int userId) {
            return seats.stream().filter(s -> s.id == userId).findFirst().orElse(null);
        }

        int playingCount() {
            return (int) seats.stream().filter(s -> s.playing).count();
        }
    }

    /** An answer other than 200: the status and the ResponseFormat the app reads. */
    private static final class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String reason) {
            super(reason);
            this.status = status;
            this.code = code;
        }
    }

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/api/", this::handle);
    }

    /** Starts a server with empty state and points the app at it. */
    public static GameServer start() {
        try {
            GameServer server = new GameServer();
            server.http.start();
            System.setProperty(SERVER_URL_PROPERTY, server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (baseUrl().equals(System.getProperty(SERVER_URL_PROPERTY))) {
            System.clearProperty(SERVER_URL_PROPERTY);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = text.isBlank() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (this) {
                body = route(ex.getRequestMethod(), path.split("/"), query(ex.getRequestURI().getRawQuery()), in, text, token);
            }
        } catch (Fail f) {
            status = f.status;
            body = failure(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = failure(ErrorConstant.EXCEPTION_OCCURED, "Bad request: " + e.getMessage());
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private String route(String method, String[] s, Map<String, String> q, JsonObject in, String raw, String token) {
        String path = String.join("/", s);
        if (method.equals("GET")) {
            if (path.equals("masters")) {
                return masters();
            } else if (s.length == 2 && s[0].equals("user")) {
                return userDetails(s[1]);
            } else if (s.length == 2 && s[0].equals("game")) {
                return gson.toJson(snapshot(room(s[1])));
            }
        } else if (method.equals("POST")) {
            switch (path) {
                case "user/login":
                    return logIn(in);
                case "user/register":
                    return register(in);
                case "user/forgot":
                    byEmail(q.get("emailId"));
                    return ok();
                case "user/password":
                    return updatePassword(in, token);
                case "user/update":
                    return updateUser(in, caller(token));
                case "user/tutorial":
                    caller(token).tutorialWatched = true;
                    return null;
                case "game/create":
                    return createGame(in, caller(token));
                case "chat":
                    return chat(in, raw);
            }
            if (s.length >= 3 && s[0].equals("game")) {
                Room r = room(s[1]);
                Account c = caller(token);
                switch (s[2]) {
                    case "join":
                        return joinGame(r, c);
                    case "begin":
                        return beginGame(r, c);
                    case "move":
                        return doMove(r, c, q.get("thrown"), q.get("picked"));
                    case "auto":
                        return autoMove(r, c);
                    case "deal":
                        return deal(r, c);
                    case "quit":
                        return boot(r, c, c.id);
                    case "boot":
                        if (s.length == 4) {
                            return boot(r, c, Integer.parseInt(s[3]));
                        }
                }
            }
        }
        throw new Fail(404, ErrorConstant.NO_DATA_FOUND, "Unknown request " + method + " " + path);
    }

    // ---- accounts ----

    private String register(JsonObject in) {
        String email = str(in, "emailId");
        require(email != null && !email.isBlank(), 400, ErrorConstant.INVALID_EMAIL_ID, "An email id is needed");
        require(find(email) == null, 409, ErrorConstant.ALREADY_EXIST, "An account with " + email + " already exists");
        boolean google = in.has("googleSignIn") && in.get("googleSignIn").getAsBoolean();
        require(!google || email.equalsIgnoreCase(googleEmail(str(in, "password"))), 401, ErrorConstant.INVALID_PASSWORD, "The Google ID token is not for " + email);
        Account a = new Account();
        a.id = nextUserId++;
        a.emailId = email.trim();
        a.password = google ? null : str(in, "password");
        a.name = str(in, "name");
        a.nickName = str(in, "nickName");
        a.countryId = num(in, "countryId", 0);
        accounts.put(a.id, a);
        return tokensFor(a);
    }

    private String logIn(JsonObject in) {
        Account a = byEmail(str(in, "username"));
        boolean google = in.has("isGoogleSignIn") && in.get("isGoogleSignIn").getAsBoolean();
        require(google ? a.emailId.equalsIgnoreCase(googleEmail(str(in, "password"))) : Objects.equals(a.password, str(in, "password")),
                401, ErrorConstant.INVALID_PASSWORD, google ? "The Google ID token is not for " + a.emailId : "The password is wrong");
        return tokensFor(a);
    }

    /**
     * The email that a Google ID token (a JWT) names in its claims, or null. The Google Sign-In
     * stand-in's tokens are unsigned; a real server also checks Google's signature.
     */
    private String googleEmail(String idToken) {
        try {
            return str(gson.fromJson(new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8), JsonObject.class), "email");
        } catch (RuntimeException notAToken) {
            return null;
        }
    }

    private String userDetails(String userId) {
        Account a = accounts.get(Integer.parseInt(userId));
        require(a != null, 404, ErrorConstant.USER_DOES_NOT_EXIST, "No user " + userId);
        JsonObject o = new JsonObject();
        o.addProperty("name", a.name);
        o.addProperty("nickName", a.nickName);
        o.addProperty("countryId", a.countryId);
        o.addProperty("emailId", a.emailId);
        return gson.toJson(o);
    }

    private String updateUser(JsonObject in, Account a) {
        a.name = in.has("name") ? str(in, "name") : a.name;
        a.nickName = in.has("nickName") ? str(in, "nickName") : a.nickName;
        a.countryId = num(in, "countryId", a.countryId);
        return tokensFor(a);
    }

    private String updatePassword(JsonObject in, String token) {
        Account a = token != null || str(in, "emailId") == null ? caller(token) : byEmail(str(in, "emailId"));
        require(Objects.equals(a.password, str(in, "oldPassword")), 400, ErrorConstant.PASSWORD_UPDATE_FAILED, "The recent password does not match");
        a.password = str(in, "newPassword");
        return ok();
    }

    private String tokensFor(Account a) {
        JsonObject claims = new JsonObject();
        claims.addProperty("userId", a.id);
        claims.addProperty("name", a.name);
        claims.addProperty("nickName", a.nickName);
        claims.addProperty("tutorialWatched", a.tutorialWatched);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The third part is random hex, not a signature over the first two as a signed JWT has; a
        // token is accepted only if it is a key of tokens.
        String access = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8)) + "." + hex();
        tokens.put(access, a.id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", hex());
        return gson.toJson(o);
    }

    private Account caller(String token) {
        Integer id = token == null ? null : tokens.get(token);
        require(id != null, 401, ErrorConstant.UNAUTHORIZED, "Please sign in again");
        return accounts.get(id);
    }

    private Account find(String email) {
        String key = email == null ? "" : email.trim();
        return accounts.values().stream().filter(a -> a.emailId.equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    private Account byEmail(String email) {
        Account a = find(email);
        require(a != null, 404, ErrorConstant.USER_DOES_NOT_EXIST, "No account with the email " + email);
        return a;
    }

    private String masters() {
        JsonObject m = new JsonObject();
        m.add("gameTypeList", list("gameTypeId", "gameTypeDesc", Game.GAME_TYPE_SCORE, GAME_TYPES[1], Game.GAME_TYPE_KNOCKOUT, GAME_TYPES[2]));
        m.add("gameStatusList", list("gameStatusId", "gameStatusDesc", WAITING, STATUS[1], PLAYER_TURN, STATUS[2], FINISHED, STATUS[3], CLOSED, STATUS[4]));
        JsonArray trans = list("gameTransTypeId", "gameTransTypeDesc", 1, "Move", 2, "Declare", 3, "Auto move", 4, "Deal", 5, "Quit", 6, "Boot");
        trans.forEach(t -> t.getAsJsonObject().addProperty("active", true));
        m.add("gameTransTypelist", trans);
        JsonArray scores = new JsonArray();
        int[] limits = {Game.MAX_SCORE_25, Game.MAX_SCORE_50, Game.MAX_SCORE_100};
        for (int i = 0; i < limits.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i + 1);
            o.addProperty("name", limits[i]);
            scores.add(o);
        }
        m.add("maxScoreList", scores);
        m.add("autoPlayTimeOutList", list("id", "name", -1, "None", 15, "15 sec", 30, "30 sec", 60, "60 sec"));
        m.add("countryList", list("countryId", "countryName", 1, "India", 2, "United States", 3, "United Kingdom", 4, "Australia", 5, "Canada"));
        return gson.toJson(m);
    }

    // ---- lobby ----

    private String createGame(JsonObject in, Account c) {
        JsonObject type = in.has("gameType") && in.get("gameType").isJsonObject() ? in.getAsJsonObject("gameType") : new JsonObject();
        int typeId = num(type, "key", 0);
        require(typeId == Game.GAME_TYPE_SCORE || typeId == Game.GAME_TYPE_KNOCKOUT, 400, ErrorConstant.EXCEPTION_OCCURED, "Unknown game type " + typeId);
        Room r = new Room();
        do {
            r.id = String.valueOf(100000 + random.nextInt(900000));
        } while (rooms.containsKey(r.id));
        r.typeId = typeId;
        r.typeString = GAME_TYPES[typeId];
        int maxScore = num(in, "maxScore", 0);
        r.cutOff = maxScore > 0 ? maxScore : Game.DEFAULT_CUT_OFF_SCORE;
        r.autoPlay = num(in, "autoPlayTimeOut", -1);
        r.ownerId = c.id;
        r.current = c.id;
        r.created = now();
        String name = str(in, "name");
        r.seats.add(seat(r, c.id, name != null && !name.isBlank() ? name.trim() : displayName(c)));
        rooms.put(r.id, r);
        return changed(r);
    }

    private String joinGame(Room r, Account c) {
        if (r.seat(c.id) != null) {
            return gson.toJson(snapshot(r));
        }
        require(!r.started, 403, ErrorConstant.ACCESS_DENIED, "Game " + r.id + " has already begun");
        r.seats.add(seat(r, c.id, displayName(c)));
        return changed(r);
    }

    private String beginGame(Room r, Account c) {
        require(c.id == r.ownerId, 403, ErrorConstant.ACCESS_DENIED, "Only the game's owner can begin it");
        require(!r.started, 400, ErrorConstant.EXCEPTION_OCCURED, "The game has already begun");
        require(r.seats.size() >= Game.MIN_PLAYERS, 400, ErrorConstant.EXCEPTION_OCCURED, "At least " + Game.MIN_PLAYERS + " players are needed");
        r.started = true;
        r.startedBy = c.id;
        r.startedDate = now();
        dealRound(r);
        return changed(r);
    }

    /** Takes a player out: before the start they leave the room, after it they stop playing. */
    private String leave(Room r, Seat s, int reason) {
        if (!r.started) {
            r.seats.remove(s);
            if (r.seats.isEmpty()) {
                rooms.remove(r.id);
                return ok();
            }
            r.ownerId = r.ownerId == s.id ? r.seats.get(0).id : r.ownerId;
            r.current = r.current == s.id ? r.seats.get(0).id : r.current;
            changed(r);
            return ok();
        }
        if (s.playing) {
            s.playing = false;
            s.quitReason = reason;
            r.used.addAll(s.cards);
            s.cards = new ArrayList<>();
            r.current = r.current == s.id ? nextPlaying(r, s.id) : r.current;
            r.ownerId = r.ownerId == s.id ? nextPlaying(r, s.id) : r.ownerId;
            if (r.statusId != CLOSED && r.playingCount() < Game.MIN_PLAYERS) {
                close(r);
            }
            changed(r);
        }
        return ok();
    }

    private String boot(Room r, Account c, int userId) {
        Seat target = r.seat(userId);
        require(target != null, 404, ErrorConstant.USER_DOES_NOT_EXIST, "No player " + userId + " in game " + r.id);
        if (userId == c.id) {
            return leave(r, target, Game.QUIT_REASON_PLAYER_QUIT);
        }
        require(c.id == r.ownerId, 403, ErrorConstant.ACCESS_DENIED, "Only the game's owner can boot a player");
        return leave(r, target, Game.QUIT_REASON_BOOTED_BY_HOST);
    }

    // ---- play ----

    private String doMove(Room r, Account c, String thrown, String picked) {
        Seat s = turnOf(r, c);
        if ("D".equals(thrown)) {
            declare(r, s);
            changed(r);
            return ok();
        }
        require(thrown != null && !thrown.isBlank(), 400, ErrorConstant.EXCEPTION_OCCURED, "Throw at least one card");
        List<Integer> positions = new ArrayList<>();
        for (String p : thrown.split(",")) {
            int i = position(p, s.cards.size(), "in your hand");
            require(!positions.contains(i), 400, ErrorConstant.EXCEPTION_OCCURED, "Card " + p.trim() + " is thrown twice");
            positions.add(i);
        }
        play(r, s, positions, "C".equals(picked) ? -1 : position(picked, r.open.size(), "on the table"), false);
        changed(r);
        return ok();
    }

    private String autoMove(Room r, Account c) {
        Seat s = turnOf(r, c);
        int highest = 0;
        for (int i = 1; i < s.cards.size(); i++) {
            highest = s.cards.get(i).getRank() > s.cards.get(highest).getRank() ? i : highest;
        }
        play(r, s, List.of(highest), -1, true);
        return changed(r);
    }

    /** The thrown cards (hand indexes) become the table; the picked table index, or -1 for the closed deck, joins the hand. */
    private void play(Room r, Seat s, List<Integer> thrown, int pick, boolean auto) {
        if (pick < 0 && r.closed.isEmpty()) {
            require(!r.used.isEmpty(), 400, ErrorConstant.EXCEPTION_OCCURED, "The closed deck is empty");
            Collections.shuffle(r.used, random);
            r.closed.addAll(r.used);
            r.used.clear();
        }
        ArrayList<Card> out = new ArrayList<>();
        for (int i : thrown) {
            out.add(s.cards.get(i));
        }
        ArrayList<Card> hand = new ArrayList<>();
        for (int i = 0; i < s.cards.size(); i++) {
            if (!thrown.contains(i)) {
                hand.add(s.cards.get(i));
            }
        }
        Card in = pick < 0 ? r.closed.remove(r.closed.size() - 1) : r.open.get(pick);
        for (int i = 0; i < r.open.size(); i++) {
            if (i != pick) {
                r.used.add(r.open.get(i));
            }
        }
        hand.add(in);
        s.cards = hand;
        r.open = out;
        s.lastMove = new Move(r.nextMoveId++, s.name, out, in);
        if (pick < 0) {
            // the history draws rank 0, suit 0 as the closed deck
            s.lastMove.setPickedCard(new SimpleCard("CL", "black", 0, 0));
        }
        s.lastMove.setAuto(auto);
        r.moveNo++;
        r.lastMoveDate = now();
        r.current = nextPlaying(r, s.id);
    }

    /** Scores every playing hand; the lowest score wins the round and the declarer wins ties. */
    private void declare(Room r, Seat declarer) {
        for (Seat p : r.seats) {
            if (p.playing) {
                p.score = p.cards.stream().mapToInt(Card::getRank).sum();
                p.total += p.score;
            }
        }
        declarer.lastMove = new Move(r.nextMoveId++, declarer.name);
        Seat best = declarer;
        for (Seat p : r.seats) {
            best = p.playing && p.score < best.score ? p : best;
        }
        r.userWon = best == declarer;
        r.declaredBy = declarer.id;
        for (Seat p : r.seats) {
            if (p.playing && p.total >= r.cutOff) {
                p.playing = false;
                p.quitReason = KNOCKED_OUT;
            }
        }
        Seat winner = declarer.playing ? declarer : null;
        for (Seat p : r.seats) {
            winner = p.playing && (winner == null || p.score < winner.score) ? p : winner;
        }
        r.current = winner != null ? winner.id : r.current;
        r.moveNo++;
        r.lastMoveDate = now();
        r.statusId = FINISHED;
        if (r.playingCount() < Game.MIN_PLAYERS) {
            close(r);
        }
    }

    private String deal(Room r, Account c) {
        require(r.statusId == FINISHED, 400, ErrorConstant.EXCEPTION_OCCURED, "There is no finished round to deal after");
        require(c.id == r.current, 403, ErrorConstant.ACCESS_DENIED, "Only the round's winner deals");
        dealRound(r);
        changed(r);
        return ok();
    }

    /** A full shuffled deck (more decks when one can't serve every hand): a hand to each playing player, one card up. */
    private void dealRound(Room r) {
        r.decks = 1 + r.playingCount() * HAND_SIZE / 52;
        ArrayList<Card> deck = new ArrayList<>();
        for (int d = 0; d < r.decks; d++) {
            for (int suit = 1; suit <= 4; suit++) {
                for (int rank = 1; rank <= 13; rank++) {
                    deck.add(new Card(d * 52 + (suit - 1) * 13 + rank, suit, rank));
                }
            }
        }
        Collections.shuffle(deck, random);
        for (Seat s : r.seats) {
            s.cards = new ArrayList<>();
            s.score = 0;
            s.lastMove = emptyMove(r, s.name);
            for (int i = 0; s.playing && i < HAND_SIZE; i++) {
                s.cards.add(deck.remove(deck.size() - 1));
            }
        }
        r.open = new ArrayList<>(List.of(deck.remove(deck.size() - 1)));
        r.closed = deck;
        r.used = new ArrayList<>();
        r.statusId = PLAYER_TURN;
        r.declaredBy = 0;
        r.userWon = false;
        r.moveNo = 0;
        r.lastMoveDate = now();
    }

    private Seat turnOf(Room r, Account c) {
        require(r.statusId == PLAYER_TURN, 400, ErrorConstant.EXCEPTION_OCCURED, "No move now: the game is " + STATUS[r.statusId]);
        require(c.id == r.current, 403, ErrorConstant.ACCESS_DENIED, "It is not your turn");
        return r.seat(c.id);
    }

    /** 1-based position text to a 0-based index below size. */
    private int position(String text, int size, String where) {
        try {
            int p = Integer.parseInt(text.trim());
            if (p >= 1 && p <= size) {
                return p - 1;
            }
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new Fail(400, ErrorConstant.EXCEPTION_OCCURED, "There is no card " + text + " " + where);
    }

    private int nextPlaying(Room r, int fromId) {
        int from = r.seats.indexOf(r.seat(fromId));
        for (int i = 1; i <= r.seats.size(); i++) {
            Seat s = r.seats.get(Math.floorMod(from + i, r.seats.size()));
            if (s.playing && s.id != fromId) {
                return s.id;
            }
        }
        return fromId;
    }

    private void close(Room r) {
        r.statusId = CLOSED;
        r.closedDate = now();
    }

    private Seat seat(Room r, int userId, String name) {
        Seat s = new Seat();
        s.id = userId;
        s.name = name;
        s.lastMove = emptyMove(r, name);
        return s;
    }

    /** A last move with the player's name and nothing thrown or picked yet. */
    private static Move emptyMove(Room r, String name) {
        Move m = new Move(r.nextMoveId++, name, new ArrayList<>(), new Card(0, 0, 0));
        m.setPickedCard(null);
        return m;
    }

    private Room room(String id) {
        Room r = rooms.get(id);
        require(r != null, 404, ErrorConstant.NO_DATA_FOUND, "There is no game room " + id);
        return r;
    }

    // ---- snapshots and pushes ----

    private JsonObject snapshot(Room r) {
        JsonObject g = new JsonObject();
        g.addProperty("gameId", r.id);
        JsonArray players = new JsonArray();
        for (Seat s : r.seats) {
            players.add(player(r, s));
        }
        g.add("players", players);
        Seat current = r.seat(r.current);
        g.add("currentPlayer", current == null ? JsonNull.INSTANCE : player(r, current));
        g.addProperty("gameTypeId", r.typeId);
        g.addProperty("gameTypeString", r.typeString);
        g.addProperty("cutOffScore", r.cutOff);
        g.add("openCardsList", gson.toJsonTree(r.open));
        g.addProperty("gameStarted", r.started);
        g.addProperty("gameStatus", STATUS[r.statusId]);
        g.addProperty("gameStatusId", r.statusId);
        g.addProperty("gameOwnerId", r.ownerId);
        g.addProperty("gameStartedById", r.startedBy);
        g.addProperty("declaredById", r.declaredBy);
        g.addProperty("moveNo", r.moveNo);
        g.addProperty("deckCount", r.closed.size());
        g.addProperty("noOfDecks", String.valueOf(r.decks));
        g.addProperty("userWon", r.userWon);
        g.addProperty("autoPlayTimeOut", r.autoPlay);
        g.addProperty("gameCreatedDate", r.created);
        g.addProperty("gameStartedDate", r.startedDate);
        g.addProperty("lastMoveDate", r.lastMoveDate);
        g.addProperty("gameClosedDate", r.closedDate);
        return g;
    }

    private JsonObject player(Room r, Seat s) {
        JsonObject p = new JsonObject();
        p.addProperty("id", s.id);
        p.addProperty("name", s.name);
        p.addProperty("score", s.score);
        p.addProperty("totalScore", String.valueOf(s.total));
        p.addProperty("rank", String.valueOf(1 + r.seats.stream().filter(o -> o.total < s.total).count()));
        p.addProperty("playing", s.playing);
        p.add("cardList", gson.toJsonTree(s.cards));
        p.add("lastMove", gson.toJsonTree(s.lastMove));
        p.addProperty("currentPlayer", s.id == r.current);
        p.addProperty("showBootPlayer", false);
        p.addProperty("quitReason", s.quitReason);
        return p;
    }

    /** Pushes the game's snapshot to its topic and answers it. */
    private String changed(Room r) {
        String json = gson.toJson(snapshot(r));
        FirebaseMessaging.deliverToTopic(r.id, Map.of("type", "1", "gameJson", pack(json)));
        return json;
    }

    private String chat(JsonObject in, String raw) {
        Room r = room(str(in, "gameId"));
        FirebaseMessaging.deliverToTopic(r.id, Map.of("type", "3", "chatMsg", pack(raw)));
        return null;
    }

    /** gzip of the UTF-8 text, then standard Base64. */
    private static String pack(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    // ---- small helpers ----

    private static String displayName(Account a) {
        return a.nickName != null && !a.nickName.isBlank() ? a.nickName : a.name;
    }

    private static String now() {
        return new SimpleDateFormat("dd/MMM HH:mm", Locale.ENGLISH).format(new Date());
    }

    private String hex() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static void require(boolean condition, int status, int code, String reason) {
        if (!condition) {
            throw new Fail(status, code, reason);
        }
    }

    private static String ok() {
        return failure(0, null);
    }

    private static String failure(int code, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("failedValue", code);
        o.addProperty("failedReason", reason);
        return o.toString();
    }

    /** Objects of two fields from id, text pairs. */
    private static JsonArray list(String idName, String textName, Object... idText) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < idText.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty(idName, (Integer) idText[i]);
            o.addProperty(textName, (String) idText[i + 1]);
            a.add(o);
        }
        return a;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String name, int otherwise) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
