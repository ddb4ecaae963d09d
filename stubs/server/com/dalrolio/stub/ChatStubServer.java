// Stand-in for the game's chat server that the chat SDK (com.dalrolio.ecg.chat.*) talks to, on 127.0.0.1 with a
// free port: the live transport (WebSocket at /ws: login, chat.send, chat.sdkRecallMessage, group_v2.*) and the
// HTTP history (/history/*) and common (/common/*: offline, rooms, users, search, user, setting, read, cardStatus,
// upload) services. It keeps the users, messages, groups, read points and
// files it is sent and answers from them. Point the SDK at it with System property dalrolio.chat.server = url().
package com.dalrolio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ChatStubServer {
    private static final int SINGLE = 3;
    private static final int GROUP = 4;
    private static final int ALLIANCE = 2;
    private static final int COUNTRY = 1;
    private static final int ALLIANCE_MANAGEMENT_GROUP = 10;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, WebSocket> online = new HashMap<>();
    private final List<WebSocket> sockets = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, Long> readPoints = new HashMap<>();
    private final Map<String, JsonObject> settings = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private long lastCreateTime;
    private int groupCount;
    private static ChatStubServer running;
    private final Map<String, Peer> peers = new HashMap<>();

    public ChatStubServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        running = this;
        return this;
    }

    public void shutdown() throws IOException {
        synchronized (this) {
            for (WebSocket socket : sockets) {
                socket.close(1001, "shutdown");
            }
        }
        server.shutdown();
    }

    /**
     * Root address for the dalrolio.chat.server property, ending with "/".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Each request and WebSocket command received, as "METHOD path?query" or "ws cmd userId".
     */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    public synchronized JsonObject group(String channelId) {
        return groups.get(channelId);
    }

    /**
     * The user's pinned and no-disturb settings, as the settings service returns them.
     */
    public synchronized void putUserSetting(String userId, JsonObject setting) {
        settings.put(userId, setting);
    }

    /**
     * For a run's call: step: the player userJson (connected once, by its userId) sends cmd with paramsJson to the
     * stand-in started last; "{server}" in paramsJson stands for its url().
     */
    public static void peerSend(String userJson, String cmd, String paramsJson) throws InterruptedException {
        JsonObject user = JsonParser.parseString(userJson).getAsJsonObject();
        Peer peer = running.peers.get(str(user, "userId"));
        if (peer == null) {
            peer = running.connect(str(user, "userId"), user);
            running.peers.put(str(user, "userId"), peer);
        }
        peer.send(cmd, JsonParser.parseString(paramsJson.replace("{server}", running.url())).getAsJsonObject());
    }

    /**
     * For a run's call: step: the stand-in started last keeps the file at path as if uploaded, at {server}files/name.
     */
    public static void putFile(String name, String path) throws IOException {
        synchronized (running) {
            running.files.put(name, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)));
        }
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().addHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.add("data", data);
        return json(result);
    }

    private static MockResponse fail(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("message", message);
        return json(result);
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        log.add(request.getMethod() + " " + request.getPath());
        if ("/ws".equals(path)) {
            return new MockResponse().withWebSocketUpgrade(new Session());
        }
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            return new MockResponse().setBody(new Buffer().write(files.get(path.substring(7))));
        }
        String userId = request.getRequestUrl().queryParameter("userId");
        String body = request.getBody().readUtf8();
        switch (path) {
            case "/history/new":
                return ok(history(userId, longParam(request, "lastTime"), null));
            case "/history/list":
                return ok(history(userId, longParam(request, "lastTime"), null).get("channelMessageList"));
            case "/history/batch":
                return ok(history(userId, 0, JsonParser.parseString(body).getAsJsonArray()));
            case "/common/offline":
                JsonObject offlineRequest = JsonParser.parseString(body).getAsJsonObject();
                return ok(offline(str(offlineRequest, "userId"), offlineRequest));
            case "/common/rooms":
                return ok(rooms(userId));
            case "/common/users":
                return ok(userInfos(JsonParser.parseString(body).getAsJsonArray()));
            case "/common/user":
                JsonObject user = JsonParser.parseString(body).getAsJsonObject();
                users.put(user.get("userId").getAsString(), user);
                return ok(new JsonObject());
            case "/common/search":
                JsonArray found = new JsonArray();
                for (JsonObject known : users.values()) {
                    String name = str(known, "userName");
                    if (name != null && name.contains(request.getRequestUrl().queryParameter("name"))) {
                        found.add(known);
                    }
                }
                return ok(found);
            case "/common/setting":
                return ok(settings.containsKey(userId) ? settings.get(userId) : new JsonObject());
            case "/common/read":
                readPoints.put(userId + "|" + roomId(userId, intParam(request, "channelType"), request.getRequestUrl().queryParameter("channelId")), lastCreateTime);
                return ok(new JsonObject());
            case "/common/cardStatus":
                return ok(cardStatus(JsonParser.parseString(body).getAsJsonArray()));
            case "/common/upload":
                return upload(request, body);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static long longParam(RecordedRequest request, String name) {
        String value = request.getRequestUrl().queryParameter(name);
        return value == null ? 0 : Long.parseLong(value);
    }

    private static int intParam(RecordedRequest request, String name) {
        return (int) longParam(request, name);
    }

    private static String str(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * Private chats are stored under "a_b" (the two user ids in order); other rooms under the id sent.
     */
    private static String roomId(String userId, int channelType, String channelId) {
        if (channelType == SINGLE && channelId != null && !channelId.contains("_")) {
            return userId.compareTo(channelId) < 0 ? userId + "_" + channelId : channelId + "_" + userId;
        }
        return channelId;
    }

    private Set<String> members(int channelType, String channelId) {
        Set<String> members = new LinkedHashSet<>();
        if (channelType == SINGLE) {
            members.addAll(Arrays.asList(channelId.split("_")));
        } else if (channelType == GROUP || channelType == ALLIANCE_MANAGEMENT_GROUP) {
            JsonObject group = groups.get(channelId);
            if (group != null) {
                for (JsonElement member : group.getAsJsonArray("members")) {
                    members.add(member.getAsString());
                }
            }
        } else {
            for (JsonObject user : users.values()) {
                String key = channelType == ALLIANCE ? "allianceId" : channelType == COUNTRY ? "serverId" : null;
                if (key == null || channelId.equals(str(user, key))) {
                    members.add(str(user, "userId"));
                }
            }
        }
        return members;
    }

    private JsonArray rooms(String userId) {
        Map<String, JsonObject> rooms = new LinkedHashMap<>();
        for (JsonObject message : messages) {
            int type = message.get("channelType").getAsInt();
            String channelId = str(message, "channelId");
            if (members(type, channelId).contains(userId)) {
                JsonObject room = new JsonObject();
                room.addProperty("channelId", channelId);
                room.addProperty("channelType", type);
                rooms.put(type + "|" + channelId, room);
            }
        }
        JsonArray array = new JsonArray();
        rooms.values().forEach(array::add);
        return array;
    }

    /**
     * Messages newer than lastTime in the user's rooms, or in the rooms asked for (each with its own lastTime).
     */
    private JsonObject history(String userId, long lastTime, JsonArray params) {
        Map<String, JsonObject> channels = new LinkedHashMap<>();
        JsonObject senders = new JsonObject();
        for (JsonObject message : messages) {
            int type = message.get("channelType").getAsInt();
            String channelId = str(message, "channelId");
            long since = lastTime;
            if (params != null) {
                since = -1;
                for (JsonElement element : params) {
                    JsonObject param = element.getAsJsonObject();
                    if (param.get("channelType").getAsInt() == type && channelId.equals(str(param, "channelId"))) {
                        since = param.get("lastTime").getAsLong();
                    }
                }
            }
            if (since < 0 || message.get("serverTime").getAsLong() <= since || !members(type, channelId).contains(userId)) {
                continue;
            }
            JsonObject channel = channels.get(type + "|" + channelId);
            if (channel == null) {
                channel = new JsonObject();
                channel.addProperty("channelId", channelId);
                channel.addProperty("channelType", type);
                channel.add("messages", new JsonArray());
                Long read = readPoints.get(userId + "|" + channelId);
                channel.addProperty("readTimePoint", read == null ? 0 : read);
                if (groups.containsKey(channelId)) {
                    channel.add("groupInfo", groups.get(channelId));
                }
                channels.put(type + "|" + channelId, channel);
            }
            channel.getAsJsonArray("messages").add(message);
            channel.addProperty("lastMsgTime", message.get("serverTime").getAsLong());
            String sender = str(message, "senderUserId");
            if (users.containsKey(sender)) {
                senders.add(sender, users.get(sender));
            }
        }
        JsonArray list = new JsonArray();
        channels.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("channelMessageList", list);
        data.add("userInfoList", senders);
        return data;
    }

    /**
     * Messages others sent to the user after fromTime, as push frames, in the order asked, at most limit.
     */
    private JsonObject offline(String userId, JsonObject request) {
        long fromTime = request.get("fromTime").getAsLong();
        int limit = request.get("limit").getAsInt();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : messages) {
            int type = message.get("channelType").getAsInt();
            if (message.get("serverTime").getAsLong() > fromTime && !userId.equals(str(message, "senderUserId"))
                    && members(type, str(message, "channelId")).contains(userId)) {
                found.add(message);
            }
        }
        if ("desc".equals(str(request, "order"))) {
            java.util.Collections.reverse(found);
        }
        JsonArray frames = new JsonArray();
        long last = 0;
        for (JsonObject message : found.subList(0, Math.min(limit, found.size()))) {
            frames.add(push("push.chat", message));
            last = message.get("serverTime").getAsLong();
        }
        JsonObject data = new JsonObject();
        data.add("messages", frames);
        data.addProperty("lastTimePoint", last);
        return data;
    }

    private JsonArray userInfos(JsonArray ids) {
        JsonArray result = new JsonArray();
        for (JsonElement id : ids) {
            if (users.containsKey(id.getAsString())) {
                JsonObject item = new JsonObject();
                item.add("userInfo", users.get(id.getAsString()));
                result.add(item);
            }
        }
        return result;
    }

    private JsonObject cardStatus(JsonArray ids) {
        JsonObject result = new JsonObject();
        for (JsonElement id : ids) {
            for (JsonObject message : messages) {
                JsonObject extra = message.getAsJsonObject("appExtra");
                if (extra != null && id.getAsString().equals(str(extra, "gameEventId"))) {
                    result.addProperty(id.getAsString(), extra.has("status") ? extra.get("status").getAsInt() : 0);
                }
            }
        }
        return result;
    }

    /**
     * Keeps the uploaded file part and answers the URL it is served at.
     */
    private MockResponse upload(RecordedRequest request, String body) {
        String type = request.getHeader("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        int start = body.indexOf("\r\n\r\n") + 4;
        int end = body.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) {
            return fail("no file");
        }
        String name = UUID.randomUUID() + "_" + request.getRequestUrl().queryParameter("type");
        files.put(name, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        return ok(new com.google.gson.JsonPrimitive(url() + "files/" + name));
    }

    private static JsonObject push(String cmd, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", cmd);
        frame.add("data", data);
        return frame;
    }

    private void sendTo(Set<String> userIds, String exceptUserId, JsonObject frame) {
        for (String userId : userIds) {
            WebSocket socket = online.get(userId);
            if (socket != null && !userId.equals(exceptUserId)) {
                socket.send(frame.toString());
            }
        }
    }

    private synchronized JsonObject command(WebSocket socket, String cmd, JsonObject params, String[] sessionUser) {
        String userId = sessionUser[0];
        log.add("ws " + cmd + " " + (userId == null ? str(params, "userId") : userId));
        JsonObject result = new JsonObject();
        switch (cmd) {
            case "login": {
                userId = str(params, "userId");
                sessionUser[0] = userId;
                online.put(userId, socket);
                if (params.has("user")) {
                    users.put(userId, params.getAsJsonObject("user"));
                }
                result.addProperty("serverTime", System.currentTimeMillis());
                return result;
            }
            case "chat.send": {
                JsonObject message = params.deepCopy();
                int type = message.get("channelType").getAsInt();
                String room = roomId(userId, type, str(message, "channelId"));
                lastCreateTime = Math.max(System.currentTimeMillis(), lastCreateTime + 1);
                message.addProperty("channelId", room);
                message.addProperty("serverUUID", UUID.randomUUID().toString());
                message.addProperty("serverTime", lastCreateTime);
                message.addProperty("updatedTime", lastCreateTime);
                message.addProperty("senderUserId", userId);
                message.addProperty("status", 0);
                if (users.containsKey(userId)) {
                    message.add("senderInfo", users.get(userId));
                }
                messages.add(message);
                sendTo(members(type, room), userId, push("push.chat", message));
                result.addProperty("uuid", str(message, "serverUUID"));
                result.addProperty("createTime", lastCreateTime);
                result.addProperty("content", str(message, "content"));
                return result;
            }
            case "chat.sdkRecallMessage": {
                for (JsonObject message : messages) {
                    if (str(params, "uuid") != null && str(params, "uuid").equals(str(message, "serverUUID")) && userId.equals(str(message, "senderUserId"))) {
                        lastCreateTime = Math.max(System.currentTimeMillis(), lastCreateTime + 1);
                        message.addProperty("recalled", 1);
                        message.addProperty("updatedTime", lastCreateTime);
                        sendTo(members(message.get("channelType").getAsInt(), str(message, "channelId")), null, push("push.chat", message));
                        result.addProperty("uuid", str(message, "serverUUID"));
                    }
                }
                return result;
            }
            default:
                if (cmd.startsWith("group_v2.")) {
                    group(cmd, userId, params);
                }
                return result;
        }
    }

    /**
     * Group operations: the founder creates, invites, kicks and renames; a member quits. The result goes to the
     * members (and those kicked) as a push of the same command, a quit's to the one who quit only; a refused request
     * goes back with an errorMessage.
     */
    private void group(String cmd, String userId, JsonObject params) {
        String channelId = str(params, "channelId");
        JsonObject group = channelId == null ? null : groups.get(channelId);
        Set<String> told = new LinkedHashSet<>();
        List<String> ids = new ArrayList<>();
        if (params.has("members") && params.get("members").isJsonArray()) {
            for (JsonElement id : params.getAsJsonArray("members")) {
                ids.add(id.getAsString());
            }
        }
        if ("group_v2.create".equals(cmd)) {
            group = new JsonObject();
            group.addProperty("channelId", "g" + (++groupCount));
            group.addProperty("channelType", GROUP);
            group.addProperty("founder", userId);
            group.addProperty("name", str(params, "name"));
            group.add("members", new JsonArray());
            group.getAsJsonArray("members").add(userId);
            groups.put(str(group, "channelId"), group);
        } else if (group == null || (!"group_v2.quit".equals(cmd) && !userId.equals(str(group, "founder")))) {
            JsonObject error = new JsonObject();
            error.addProperty("errorMessage", group == null ? "group not found" : "not the group founder");
            sendTo(java.util.Collections.singleton(userId), null, push(cmd, error));
            return;
        }
        JsonArray members = group.getAsJsonArray("members");
        told.addAll(members(GROUP, str(group, "channelId")));
        if ("group_v2.create".equals(cmd) || "group_v2.invite".equals(cmd)) {
            for (String id : ids) {
                if (!members.contains(new com.google.gson.JsonPrimitive(id))) {
                    members.add(id);
                }
            }
        } else if ("group_v2.kick".equals(cmd)) {
            for (String id : ids) {
                members.remove(new com.google.gson.JsonPrimitive(id));
            }
        } else if ("group_v2.quit".equals(cmd)) {
            members.remove(new com.google.gson.JsonPrimitive(userId));
            sendTo(java.util.Collections.singleton(userId), null, push(cmd, group));
            return;
        } else if ("group_v2.modifyname".equals(cmd)) {
            group.addProperty("name", str(params, "name"));
        }
        told.addAll(members(GROUP, str(group, "channelId")));
        sendTo(told, null, push(cmd, group));
    }

    /**
     * One client connection: commands in, replies (same seq) and pushes out.
     */
    private class Session extends WebSocketListener {
        private final String[] user = new String[1];

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (ChatStubServer.this) {
                sockets.add(webSocket);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String cmd = str(frame, "cmd");
            JsonObject params = frame.has("params") && frame.get("params").isJsonObject() ? frame.getAsJsonObject("params") : new JsonObject();
            JsonObject reply = new JsonObject();
            reply.addProperty("cmd", cmd);
            reply.add("seq", frame.get("seq"));
            if (user[0] == null && !"login".equals(cmd)) {
                reply.addProperty("errorCode", 401);
                reply.addProperty("errorMessage", "not logged in");
            } else {
                reply.add("result", command(webSocket, cmd, params, user));
            }
            webSocket.send(reply.toString());
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            offline(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            offline(webSocket);
        }

        private void offline(WebSocket webSocket) {
            synchronized (ChatStubServer.this) {
                if (user[0] != null && online.get(user[0]) == webSocket) {
                    online.remove(user[0]);
                }
            }
        }
    }

    /**
     * Another player's client, logged in over the WebSocket: sends commands and keeps every frame it receives.
     */
    public Peer connect(String userId, JsonObject user) throws InterruptedException {
        return new Peer(userId, user);
    }

    public class Peer extends WebSocketListener {
        public final List<JsonObject> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        private final WebSocket socket;
        private final java.util.concurrent.CountDownLatch loggedIn = new java.util.concurrent.CountDownLatch(1);
        private int seq;

        Peer(String userId, JsonObject user) throws InterruptedException {
            socket = new okhttp3.OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(url() + "ws").build(), this);
            JsonObject params = new JsonObject();
            params.addProperty("userId", userId);
            params.add("user", user);
            send("login", params);
            loggedIn.await(5, java.util.concurrent.TimeUnit.SECONDS);
        }

        public void send(String cmd, JsonObject params) {
            JsonObject frame = new JsonObject();
            frame.addProperty("cmd", cmd);
            frame.addProperty("seq", ++seq);
            frame.add("params", params);
            socket.send(frame.toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            received.add(frame);
            if ("login".equals(str(frame, "cmd"))) {
                loggedIn.countDown();
            }
        }

        public void close() {
            socket.close(1000, "bye");
        }
    }
}
