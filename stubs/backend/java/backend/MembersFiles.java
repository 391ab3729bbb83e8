package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend.ApiError;
import backend.Backend.Call;

/**
 * Stands in for the upload signature (file/api/feign/file/getOssSignByToken in api/ShopApi.kt) and for
 * the object storage it signs for. The signature points the app's OSS client back at this server: its
 * endpoint is baseUrl + "oss" and its bucket "oss". Given an IP host the client addresses objects path
 * style, http://host/oss/key, which is also the address the app builds for an uploaded file
 * (oss_domain + "/" + key). Files are kept in memory by key; PUT stores one, GET serves it.
 */
class MembersFiles {
    static final String BUCKET = "oss";

    private final Backend b;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    MembersFiles(Backend b) {
        this.b = b;
        b.post("file/api/feign/file/getOssSignByToken", this::sign);
        b.prefix("PUT", BUCKET + "/", this::put);
        b.prefix("GET", BUCKET + "/", this::get);
    }

    /** A signature for the logged-in member, answered without the envelope as the app parses it. */
    private Object sign(Call c) throws ApiError {
        String uid = c.member().uid;
        JsonObject sign = new JsonObject();
        sign.addProperty("oss_domain", b.baseUrl() + BUCKET);
        sign.addProperty("ram_AccessKeyId", "STS." + uid);
        sign.addProperty("ram_AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        sign.addProperty("ram_SecurityToken", UUID.randomUUID().toString());
        sign.addProperty("ram_BucketName", BUCKET);
        return new Backend.Raw(sign);
    }

    private Object put(Call c) throws ApiError {
        String key = key(c);
        if (key.isEmpty()) throw new ApiError(400, "文件名不能为空");
        files.put(key, c.bytes);
        Backend.LOG.info("stored upload " + key + " (" + c.bytes.length + " bytes)");
        return new Backend.Raw(new byte[0]);
    }

    private Object get(Call c) throws ApiError {
        byte[] file = files.get(key(c));
        if (file == null) throw new ApiError(404, "文件不存在");
        return new Backend.Raw(file);
    }

    /** The object key: the path after "oss/", without the bucket name should the client repeat it. */
    private static String key(Call c) {
        String key = c.path.substring(BUCKET.length() + 1);
        return key.startsWith(BUCKET + "/") ? key.substring(BUCKET.length() + 1) : key;
    }
}
