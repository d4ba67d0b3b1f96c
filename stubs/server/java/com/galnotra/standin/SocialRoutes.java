// Stand-in routes of the social paths: Facebook Graph's /v2.8/me (reached through the galnotra.facebook.graph.host setting) and the SDK's pull of game requests.
package com.galnotra.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static com.galnotra.standin.StandInServer.obj;

/**
 * <ul>
 * <li>Graph {@code /v2.8/me?access_token=...}: a token that a Facebook sign-in handed to this server
 * (the pass of a type-2 login or bind whose account the server holds) answers the Facebook user's
 * id, name, email and picture, all derived from the user id; any other token gets Graph's error
 * 190.</li>
 * <li>{@code /v2/api/sdk/relation/get_requests} (app_uid, app_token, req_id, page): the game requests
 * sent to the user for req_id, {@link #PAGE_SIZE} a page, newest last, as
 * {"page","has_next","requests":[{"request_id","from_app_uid","req_id","ext","created_at"}]}.
 * Requests reach a user through {@link #sendGameRequest} (Facebook delivers them, not this server).</li>
 * </ul>
 */
public final class SocialRoutes {

    public static final String GRAPH_ME_PATH = "/v2.8/me";
    public static final String GET_REQUESTS_PATH = "/v2/api/sdk/relation/get_requests";
    public static final int PAGE_SIZE = 10;
    private static final int FACEBOOK = 2;

    private SocialRoutes() {
    }

    public static void register(StandInServer server) {
        server.route(GRAPH_ME_PATH, (req, res) -> graphMe(server, req, res));
        server.route(GET_REQUESTS_PATH, (req, res) -> getRequests(server, req, res));
    }

    /** A game request for req_id from the user fromUid reaches the user toUid; returns its id. */
    public static String sendGameRequest(StandInServer server, long fromUid, long toUid, String reqId, String ext) {
        AtomicLong ids = server.shared("social.nextRequestId", () -> new AtomicLong(5001));
        String id = String.valueOf(ids.getAndIncrement());
        requests(server).computeIfAbsent(toUid, k -> new CopyOnWriteArrayList<>()).add(obj(
                "request_id", id, "from_app_uid", fromUid, "req_id", reqId, "ext", ext == null ? "" : ext,
                "created_at", System.currentTimeMillis() / 1000));
        return id;
    }

    private static void graphMe(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String userId = facebookUser(server, req.param("access_token"));
        if (userId == null) {
            res.status(400).json(obj("error", obj("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
            return;
        }
        res.json(obj("id", userId,
                "name", "Facebook User " + userId.substring(userId.length() - 4),
                "email", userId + "@facebook.standin",
                "picture", obj("data", obj("url", server.getBaseUrl() + "/graph/" + userId + "/picture"))));
    }

    /** The Facebook user id that a sign-in sent with this token, if the server holds its account. */
    private static String facebookUser(StandInServer server, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (StandInServer.Request r : server.requests()) {
            boolean signIn = r.path.equals("/v2/api/sdk/login") || r.path.equals("/v2/api/sdk/account/bind");
            if (signIn && r.intParam("type", -1) == FACEBOOK && token.equals(r.param("pass"))) {
                String playerId = r.param("player_id");
                if (server.users().findBy("third:" + FACEBOOK, playerId) != null) {
                    return playerId;
                }
            }
        }
        return null;
    }

    private static void getRequests(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(AccountRoutes.ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        String reqId = req.param("req_id");
        int page = req.intParam("page", 0);
        if (reqId == null || reqId.isEmpty() || page < 1) {
            res.v2error(AccountRoutes.ERR_PARAMS, "req_id or page invalid");
            return;
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : requests(server).getOrDefault(user.uid, new CopyOnWriteArrayList<>())) {
            if (reqId.equals(r.optString("req_id"))) {
                mine.add(r);
            }
        }
        int from = Math.min((page - 1) * PAGE_SIZE, mine.size());
        int to = Math.min(from + PAGE_SIZE, mine.size());
        res.v2ok(obj("page", page, "has_next", to < mine.size(), "requests", new JSONArray(mine.subList(from, to))));
    }

    private static Map<Long, List<JSONObject>> requests(StandInServer server) {
        return server.shared("social.gameRequests", ConcurrentHashMap::new);
    }
}
