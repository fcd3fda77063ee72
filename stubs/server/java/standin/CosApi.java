package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * File storage of the stand-in (in place of the cloud object storage the app uses): short-lived
 * upload credentials for a signed-in user and the objects themselves, kept in memory.
 * <p>
 * POST intel-trade/api/account/get-file-cred-app/v2 {cosPath, bucket, region} (signed in, else 401)
 * answers the Base64 of a credential JSON {tmpSecretId, tmpSecretKey, sessionToken, startTime,
 * expiredTime} valid 30 minutes for that bucket and path ("dir/*" covers everything under dir/).
 * PUT cos/{bucket}/{key} stores the body; GET cos/{bucket}/{key} returns it (404 when absent).
 * A PUT must carry a credential: headers x-cos-secret-id, x-cos-security-token and x-cos-signature
 * = hex HMAC-SHA256(tmpSecretKey, "PUT\n/{bucket}/{key}"); a GET may carry one (then it is checked)
 * or none (public read). A missing, expired, foreign or badly signed credential is 403. The ETag
 * of an object is the quoted hex MD5 of its bytes.
 */
class CosApi {

    static final long CREDENTIAL_TTL_SECONDS = 1800;

    /** One issued credential and what it covers. */
    private static class Credential {
        final String secretId;
        final String secretKey;
        final String bucket;
        final String path;
        final long expiresAt;

        Credential(String secretId, String secretKey, String bucket, String path, long expiresAt) {
            this.secretId = secretId;
            this.secretKey = secretKey;
            this.bucket = bucket;
            this.path = path;
            this.expiresAt = expiresAt;
        }

        boolean covers(String bucket, String key) {
            if (!this.bucket.equals(bucket)) {
                return false;
            }
            String scope = strip(path);
            return scope.endsWith("*") ? key.startsWith(scope.substring(0, scope.length() - 1)) : key.equals(scope);
        }
    }

    private final Map<String, Credential> credentials = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    CosApi(StandInServer server, UserApi users) {
        server.route("intel-trade/api/account/get-file-cred-app/v2", request -> {
            users.signedInUuid(request);
            String bucket = request.param("bucket");
            String cosPath = request.body != null && request.body.has("cosPath") && !request.body.get("cosPath").isJsonNull()
                    ? request.body.get("cosPath").getAsString() : "";
            long now = System.currentTimeMillis() / 1000;
            Credential credential = new Credential("AKID" + hex(12), hex(20), bucket, cosPath, now + CREDENTIAL_TTL_SECONDS);
            String token = "cos_" + UUID.randomUUID().toString().replace("-", "");
            credentials.put(token, credential);
            JsonObject json = new JsonObject();
            json.addProperty("tmpSecretId", credential.secretId);
            json.addProperty("tmpSecretKey", credential.secretKey);
            json.addProperty("sessionToken", token);
            json.addProperty("startTime", now);
            json.addProperty("expiredTime", credential.expiresAt);
            return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.routePrefix("cos/", request -> {
            String rest = request.path.substring("cos/".length());
            int slash = rest.indexOf('/');
            if (slash <= 0 || slash == rest.length() - 1) {
                return error(400, "no bucket or key");
            }
            String bucket = rest.substring(0, slash);
            String key = strip(rest.substring(slash + 1));
            boolean signed = request.header("x-cos-security-token") != null;
            if (("PUT".equals(request.method) || signed) && !allowed(request, bucket, key)) {
                return error(403, "access denied");
            }
            switch (request.method) {
                case "PUT":
                    objects.put(bucket + "/" + key, request.bytes);
                    return new StandInServer.Raw(200, "text/plain", new byte[0]).header("ETag", etag(request.bytes));
                case "GET": {
                    byte[] bytes = objects.get(bucket + "/" + key);
                    if (bytes == null) {
                        return error(404, "no such key: " + key);
                    }
                    return new StandInServer.Raw(200, "application/octet-stream", bytes).header("ETag", etag(bytes));
                }
                default:
                    return error(405, "method not allowed");
            }
        });
    }

    private boolean allowed(StandInServer.Request request, String bucket, String key) {
        Credential credential = credentials.get(String.valueOf(request.header("x-cos-security-token")));
        if (credential == null || System.currentTimeMillis() / 1000 > credential.expiresAt
                || !credential.secretId.equals(request.header("x-cos-secret-id")) || !credential.covers(bucket, key)) {
            return false;
        }
        return sign(credential.secretKey, request.method + "\n/" + bucket + "/" + key).equals(request.header("x-cos-signature"));
    }

    private static StandInServer.Raw error(int status, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", status);
        json.addProperty("msg", msg);
        return new StandInServer.Raw(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String strip(String key) {
        return key.replaceAll("^/+", "");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    static String etag(byte[] bytes) {
        try {
            return "\"" + toHex(MessageDigest.getInstance("MD5").digest(bytes)) + "\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
