package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * User account calls of the stand-in: guest identities (one per device id, kept in memory) and
 * the caller's public address.
 */
class UserApi {

    private static final long FIRST_GUEST_UUID = 8_000_000_001L;

    private final Map<String, Long> guests = new ConcurrentHashMap<>();
    private final AtomicLong nextGuest = new AtomicLong(FIRST_GUEST_UUID);

    UserApi(StandInServer server) {
        server.route("user/api/guest-login/v1", request -> {
            long uuid = guests.computeIfAbsent(request.param("deviceId"), id -> nextGuest.getAndIncrement());
            JsonObject data = new JsonObject();
            data.addProperty("uuid", uuid);
            return data;
        });
        server.route("user/api/public-ip/v1", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("ip", request.remoteAddress);
            return data;
        });
    }
}
