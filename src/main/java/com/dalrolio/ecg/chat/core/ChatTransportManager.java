/*
 * Keeps the single chat WebSocket and matches requests with their replies. connect opens a socket
 * and sends login. Each sendChatMessage takes a new seq and may park an observer in pending until
 * a frame with that seq arrives. A generation counter, bumped by every connect and disconnect,
 * lets callbacks from an old socket see that they were replaced. When the current socket closes or
 * fails, every pending observer gets onError(-1, reason). Frames without a pending seq go to all
 * observers registered through addObserver.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.google.gson.Gson;
import com.lanvetor.util.ECKMapJsonUtil;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 聊天长连接（WebSocket，地址见 ChatConstUrl.getWebSocketUrl）。
 * 发出：{"cmd":命令,"seq":序号,"sendTime":毫秒,"params":载荷}；
 * 回复带同一个 seq（有 errorCode 时为失败），没有 seq 的是推送，交给 addObserver 注册的观察者
 */
public class ChatTransportManager {
    private static final String TAG = "ChatTransportManager";
    private static final ChatTransportManager INSTANCE = new ChatTransportManager();
    private final Gson gson = new Gson();
    private final AtomicLong seq = new AtomicLong();
    /**
     * Observers awaiting a reply, keyed by seq. Each entry is removed once, by its reply, the
     * disconnect sweep or a failed send, so each observer gets a single callback.
     */
    private final Map<Long, ChatTransportObserver> pending = new ConcurrentHashMap<>();
    private final List<ChatTransportObserver> observers = new CopyOnWriteArrayList<>();
    private volatile WebSocket webSocket;
    private volatile boolean connected;
    private volatile boolean connecting;
    /**
     * Last login params. disconnect sets this to null, which stops checkConnectStatus from
     * reconnecting.
     */
    private Map<String, Object> loginParams;
    /**
     * Guarded by this object's lock and compared with the value captured in connect to detect
     * stale sockets.
     */
    private int generation;

    public static ChatTransportManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(ChatTransportObserver observer) {
        // Duplicate observers are skipped; note that contains and add are two separate steps.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * 建立连接并发送 login，服务器确认后回调 onLoginSuccess
     */
    public synchronized void connect(Map<String, Object> params, final LoginListener listener) {
        // Closes any current socket first. disconnect bumps generation and clears loginParams, so
        // the params must be stored after this call.
        disconnect();
        loginParams = params;
        // Captured so the listener can tell whether a newer connect or a disconnect has run since.
        final int current = ++generation;
        connecting = true;
        Request request = new Request.Builder().url(ChatConstUrl.getWebSocketUrl()).build();
        HttpManager.getInstance().getHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                synchronized (ChatTransportManager.this) {
                    // A newer connect or a disconnect ran while this socket was opening, so the
                    // socket is closed without becoming current.
                    if (current != generation) {
                        socket.close(1000, "replaced");
                        return;
                    }
                    webSocket = socket;
                    connected = true;
                    connecting = false;
                }
                // Sent after webSocket and connected are published, because sendChatMessage checks
                // both before sending.
                sendChatMessage("login", TimeManager.getInstance().getCurrentTimeMS(), loginParams, new ChatTransportObserver() {
                    @Override
                    public void onReceiveServerData(Map<String, Object> serverData) {
                        Object result = serverData.get("result");
                        if (result instanceof Map) {
                            // Sets the server time from the login result if present; a missing
                            // value is passed on as 0.
                            TimeManager.getInstance().setServerTime(ECKSafe.longForMapKey((Map) result, "serverTime"));
                        }
                        listener.onLoginSuccess();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Fails any other pending requests and marks the connection down before
                        // closing, so the later onClosed finds nothing left to fail.
                        onDisconnected(socket, errMsg);
                        socket.close(1000, "login failed");
                        listener.onLoginFailed();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                onWebSocketReceiveText(text);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                onDisconnected(socket, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                SDKLog.e(TAG, "websocket failure", t);
                synchronized (ChatTransportManager.this) {
                    // Only the current attempt clears connecting, so a stale failure cannot reset
                    // the flag of a newer attempt.
                    if (current == generation) {
                        connecting = false;
                    }
                }
                // Read before onDisconnected clears it. A failure before the socket opened reports
                // onLoginFailed here; once the current socket has opened, a failure reaches the
                // listener through the pending login observer's onError instead.
                boolean wasConnected = connected;
                onDisconnected(socket, String.valueOf(t));
                if (!wasConnected) {
                    listener.onLoginFailed();
                }
            }
        });
    }

    private void onDisconnected(WebSocket socket, String reason) {
        // Ignores events from sockets that are no longer current, so an old socket closing cannot
        // fail requests sent on the new one.
        if (socket != webSocket) {
            return;
        }
        connected = false;
        // Each key is removed before its observer is called, so a reply racing with this sweep
        // gets null from remove and is skipped.
        for (Long key : pending.keySet()) {
            ChatTransportObserver observer = pending.remove(key);
            if (observer != null) {
                observer.onError(-1, reason);
            }
        }
    }

    public synchronized void disconnect() {
        generation++;
        loginParams = null;
        if (webSocket != null) {
            WebSocket socket = webSocket;
            // Called while webSocket still points at this socket, so the identity check in
            // onDisconnected passes and pending requests fail with "disconnect".
            onDisconnected(socket, "disconnect");
            webSocket = null;
            socket.close(1000, "logout");
        }
    }

    /**
     * 连接断开且不在连接中时用上次的登录参数重连（退出登录后不重连），返回调用时是否在线
     */
    public boolean checkConnectStatus() {
        // Returns the state at call time, so a call that starts a reconnect still returns false.
        // The reconnect's login result goes to an empty listener.
        if (!connected && !connecting && loginParams != null) {
            connect(loginParams, new LoginListener() {
                @Override
                public void onLoginSuccess() {
                }

                @Override
                public void onLoginFailed() {
                }
            });
        }
        return connected;
    }

    public void sendChatMessage(String cmd, long sendTime, Object payload, ChatTransportObserver observer) {
        long id = seq.incrementAndGet();
        WebSocket socket = webSocket;
        boolean sent = false;
        try {
            JSONObject frame = new JSONObject();
            frame.put("cmd", cmd);
            frame.put("seq", id);
            frame.put("sendTime", sendTime);
            // Gson converts the payload to JSON, which must form a JSON object; otherwise the
            // constructor throws and the request fails as "not connected".
            frame.put("params", new JSONObject(gson.toJson(payload)));
            if (observer != null) {
                // Registered before sending so that a reply arriving at once still finds its
                // observer.
                pending.put(id, observer);
            }
            // Counts as not sent when there is no socket, the connection is down, or send does not
            // queue the frame.
            sent = socket != null && connected && socket.send(frame.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "send " + cmd, e);
        }
        // Checking remove prevents a second onError call when the disconnect sweep has already
        // failed this request.
        if (!sent && observer != null && pending.remove(id) != null) {
            observer.onError(-1, "not connected");
        }
    }

    private void onWebSocketReceiveText(String text) {
        try {
            onWebSocketReceiveMessage(ECKMapJsonUtil.mapForJsonObject(new JSONObject(text)));
        } catch (Exception e) {
            SDKLog.e(TAG, "bad frame " + text, e);
        }
    }

    /**
     * 处理一条下行数据：请求的回复交给发送时的回调，推送（包括离线消息）交给观察者
     */
    public void onWebSocketReceiveMessage(Map<String, Object> data) {
        // A missing or non-numeric seq reads as 0 and is handled as a push.
        long id = ECKSafe.longForMapKey(data, "seq");
        // A seq that is not pending, for example one already failed by a disconnect, also falls
        // through to the observers.
        ChatTransportObserver observer = id > 0 ? pending.remove(id) : null;
        if (observer != null) {
            Object error = data.get("errorCode");
            // The presence of errorCode alone marks a failure. For example,
            // {"seq":7,"errorCode":3,"errorMessage":"x"} calls onError(3,"x") on the observer for
            // seq 7.
            if (error != null) {
                observer.onError((int) ECKSafe.longForMapKey(data, "errorCode"), ECKSafe.stringForMapKey(data, "errorMessage"));
            } else {
                observer.onReceiveServerData(data);
            }
            return;
        }
        for (ChatTransportObserver item : observers) {
            item.onReceiveServerData(data);
        }
    }
}
