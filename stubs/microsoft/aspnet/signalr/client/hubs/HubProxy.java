/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Calls the methods of one server hub, and routes the hub's calls to subscribed handlers. */
public class HubProxy {
    private final Gson gson = new Gson();
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, Object[]> handlers = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    String getHubName() {
        return hubName;
    }

    /**
     * Each public method of the handler receives the server's calls of the method of the same
     * name (case ignored), its arguments read by Gson into the parameter types.
     */
    public void subscribe(Object handler) {
        for (Method method : handler.getClass().getDeclaredMethods()) {
            if (java.lang.reflect.Modifier.isPublic(method.getModifiers()) && !method.isSynthetic()) {
                method.setAccessible(true);
                handlers.put(method.getName().toLowerCase(Locale.US), new Object[]{handler, method});
            }
        }
    }

    /** Calls the hub method; the future gets the reply read by Gson as resultClass. */
    public <E> SignalRFuture<E> invoke(Class<E> resultClass, String method, Object... args) {
        JsonObject call = new JsonObject();
        call.addProperty("H", hubName);
        call.addProperty("M", method);
        call.add("A", gson.toJsonTree(args));
        SignalRFuture<E> result = new SignalRFuture<>();
        connection.invoke(call)
                .done(reply -> result.setResult(reply == null ? null : gson.fromJson(reply, resultClass)))
                .onError(result::triggerError);
        return result;
    }

    void dispatch(String method, JsonArray args) {
        Object[] handler = handlers.get(method.toLowerCase(Locale.US));
        if (handler == null) return;
        Method target = (Method) handler[1];
        Class<?>[] types = target.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length && i < args.size(); i++) {
            JsonElement arg = args.get(i);
            values[i] = gson.fromJson(arg, types[i]);
        }
        try {
            target.invoke(handler[0], values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Hub handler " + method + " failed", e);
        }
    }
}
