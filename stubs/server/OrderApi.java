// Stand-in for the app's backend: the order chat that ChatActivity reads (get_messages), written from
// that caller and the Model it parses into (MessagesPojo).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.StubServer.num;
import static server.StubServer.str;

/**
 * A message of data's "messages" list carries request_id, driver_id (0 when the user wrote it),
 * message and created_at ("yyyy-MM-dd HH:mm:ss").
 */
public class OrderApi {

    public static void register(StubServer server) {
        server.api("GET", "get_messages", request -> messages(server, request));
    }

    /** The thread of one of the user's orders, oldest first. */
    private static Object messages(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject order = server.find("orders", "request_id", request.query("request_id"));
        if (order == null || num(order, "user_id") != num(user, "id")) return StubServer.failure("Order not found");
        JsonArray list = new JsonArray();
        for (JsonElement e : server.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "request_id") != num(order, "request_id")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("message", str(m, "message"));
            item.addProperty("created_at", str(m, "created_at"));
            item.addProperty("driver_id", num(m, "driver_id"));
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("messages", list);
        return o;
    }
}
