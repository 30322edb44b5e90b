// Stand-in of the print API and S3 (not the real service): image registration, S3 upload credentials
// (a signed POST policy), and the S3 bucket itself: form POST uploads checked against the issued
// credentials, HEAD and GET of stored objects.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static server.JsonApi.ApiError;
import static server.JsonApi.text;
import static server.PrintApiServer.Request;
import static server.PrintApiServer.Response;

final class Uploads {

    private final PrintApiServer server;
    private final String accessKeyId;
    private final byte[] secret = new byte[32];
    private final Map<String, String> deviceOf = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> contentTypes = new HashMap<>();

    Uploads(PrintApiServer server) {
        this.server = server;
        SecureRandom random = new SecureRandom();
        random.nextBytes(secret);
        StringBuilder id = new StringBuilder("AKIA");
        for (int i = 0; i < 16; i++) {
            id.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
        }
        accessKeyId = id.toString();
    }

    private String bucket() {
        return String.valueOf(server.settings.get("bucket"));
    }

    /** POST 1.0/users/0/images: one Image or an array; each gets an id, an S3 key and a filename. */
    @SuppressWarnings("unchecked")
    Response registerImages(Request req) {
        String device = req.deviceToken();
        Object data = req.document().get("data");
        List<Object> posted = data instanceof List ? (List<Object>) data : Arrays.asList(data);
        List<Map<String, Object>> images = new ArrayList<>();
        for (Object p : posted) {
            if (!(p instanceof Map) || !"Image".equals(((Map<?, ?>) p).get("type"))) {
                throw new ApiError(422, "Unprocessable entity", "data must be Image resources");
            }
            String id = server.nextId("Image");
            Map<String, Object> image = JsonApi.resource("Image", id);
            Map<String, Object> attributes = JsonApi.section(image, "attributes");
            attributes.putAll(JsonApi.attributes((Map<String, Object>) p));
            String filename = text(image, "filename");
            filename = filename == null || filename.isEmpty() ? id + ".jpg"
                    : filename.substring(filename.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
            String key = "uploads/" + device + "/" + id + "-" + filename;
            attributes.put("filename", filename);
            attributes.put("key", key);
            attributes.put("url", server.baseUrl() + "s3/" + bucket() + "/" + key);
            server.records.put(image);
            deviceOf.put(id, device);
            images.add(image);
        }
        return Response.json(201, server.records.document(data instanceof List ? images : images.get(0), req.includes()));
    }

    /** Throws a 422 unless the image is the device's and its file is in the bucket. */
    void requireUploaded(String imageId, String device) {
        Map<String, Object> image = server.records.find("Image", imageId);
        if (image == null || !device.equals(deviceOf.get(imageId))) {
            throw new ApiError(422, "Unprocessable entity", "Image " + imageId + " is not one of this device's images");
        }
        if (!objects.containsKey(bucket() + "/" + text(image, "key"))) {
            throw new ApiError(422, "Unprocessable entity", "Image " + imageId + " has not been uploaded");
        }
    }

    /** GET 1.0/users/0/s3credentials: a POST policy for the device's upload folder, valid one hour. */
    Response credentials(Request req) {
        String device = req.deviceToken();
        SimpleDateFormat iso = iso();
        String policy = "{\"expiration\":\"" + iso.format(new Date(System.currentTimeMillis() + 3600000L))
                + "\",\"conditions\":[{\"bucket\":\"" + bucket() + "\"},[\"starts-with\",\"$key\",\"uploads/"
                + device + "/\"],{\"acl\":\"public-read\"},[\"starts-with\",\"$Content-Type\",\"\"]]}";
        String encoded = Base64.getEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("accessKeyId", accessKeyId);
        reply.put("policy", encoded);
        reply.put("signature", sign(encoded));
        reply.put("bucket", bucket());
        return new Response(200, "application/json", JsonApi.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso;
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the bucket: /api/s3/{bucket} (POST form upload), /api/s3/{bucket}/{key} (HEAD, GET) ----

    Response s3(Request req) {
        try {
            String rest = req.path.substring(3);
            int slash = rest.indexOf('/');
            String bucket = slash < 0 ? rest : rest.substring(0, slash);
            String key = slash < 0 ? "" : rest.substring(slash + 1);
            check(bucket.equals(bucket()), 404, "NoSuchBucket", "The specified bucket does not exist");
            if (req.method.equals("POST") && key.isEmpty()) {
                return upload(req, bucket);
            }
            // Any stored object is returned to any caller, unlike S3, which refuses an unsigned
            // GET or HEAD of an object that has no public-read ACL; the acl field is only checked
            // against the policy and is not kept with the object.
            if ((req.method.equals("HEAD") || req.method.equals("GET")) && !key.isEmpty()) {
                byte[] object = objects.get(bucket + "/" + key);
                check(object != null, 404, "NoSuchKey", "The specified key does not exist.");
                return new Response(200, contentTypes.get(bucket + "/" + key), object).header("ETag", etag(object));
            }
            throw new S3Fault(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        } catch (S3Fault f) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + f.code + "</Code><Message>"
                    + f.getMessage() + "</Message></Error>";
            return new Response(f.status, "application/xml", req.method.equals("HEAD") ? null : xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A form upload: fields first, then the file, each checked against the policy it was signed with. */
    private Response upload(Request req, String bucket) {
        String type = req.headers.getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        check(type != null && type.startsWith("multipart/form-data") && boundary.find(), 400,
                "InvalidArgument", "POST requires multipart/form-data");
        Map<String, String> fields = new LinkedHashMap<>();
        Part file = null;
        for (Part part : parts(req.body, boundary.group(1))) {
            if (part.filename != null || "file".equals(part.name)) {
                file = part;
                break;
            }
            fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
        }
        for (String field : new String[] {"key", "AWSAccessKeyId", "policy", "signature"}) {
            check(fields.get(field) != null && !fields.get(field).isEmpty(), 400, "InvalidArgument",
                    "Bucket POST must contain a field named '" + field + "'.");
        }
        check(file != null, 400, "InvalidArgument", "POST requires exactly one file upload per request.");
        check(accessKeyId.equals(fields.get("AWSAccessKeyId")), 403, "InvalidAccessKeyId",
                "The AWS Access Key Id you provided does not exist in our records.");
        check(sign(fields.get("policy")).equals(fields.get("signature")), 403, "SignatureDoesNotMatch",
                "The request signature we calculated does not match the signature you provided.");
        // The key is stored exactly as posted, unlike S3, which replaces ${filename} in the key
        // field with the uploaded file's name.
        String key = fields.get("key");
        Object policy = JsonApi.parse(new String(Base64.getDecoder().decode(fields.get("policy")), StandardCharsets.UTF_8));
        Map<?, ?> rules = (Map<?, ?>) policy;
        try {
            // Only an expiration in the form yyyy-MM-ddTHH:mm:ssZ parses here, unlike S3, which
            // also accepts fractional seconds such as 12:00:00.000Z.
            check(new Date().before(iso().parse(String.valueOf(rules.get("expiration")))), 403, "AccessDenied",
                    "Invalid according to Policy: Policy expired.");
        } catch (ParseException e) {
            throw new S3Fault(400, "InvalidPolicyDocument", "Invalid Policy: Invalid 'expiration' value.");
        }
        Map<String, String> form = new HashMap<>(fields);
        form.put("bucket", bucket);
        // Only the fields named in conditions are checked, unlike S3, which also rejects a form
        // that carries fields the policy does not cover.
        for (Object condition : (List<?>) rules.get("conditions")) {
            if (condition instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) condition).entrySet()) {
                    check(String.valueOf(e.getValue()).equals(form.get(String.valueOf(e.getKey()))), 403, "AccessDenied",
                            "Invalid according to Policy: Policy Condition failed: [\"eq\", \"$" + e.getKey() + "\", \"" + e.getValue() + "\"]");
                }
            } else {
                // Every array condition is treated as starts-with on the field named at index 1,
                // unlike S3, which also reads "eq" and "content-length-range" conditions in this
                // form.
                List<?> rule = (List<?>) condition;
                String field = String.valueOf(rule.get(1)).substring(1);
                String value = form.get(field) == null ? "" : form.get(field);
                check(value.startsWith(String.valueOf(rule.get(2))), 403, "AccessDenied",
                        "Invalid according to Policy: Policy Condition failed: " + JsonApi.toJson(rule));
            }
        }
        objects.put(bucket + "/" + key, file.data);
        String contentType = fields.get("Content-Type");
        contentTypes.put(bucket + "/" + key, contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType);
        return new Response(204, null, null).header("ETag", etag(file.data))
                .header("Location", server.baseUrl() + "s3/" + bucket + "/" + key);
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void check(boolean ok, int status, String code, String message) {
        if (!ok) {
            throw new S3Fault(status, code, message);
        }
    }

    /** The parts of a multipart/form-data body, in order. */
    private static List<Part> parts(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, blank, start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = group("(?i)content-disposition:[^\\r\\n]*?;\\s*name=\"([^\"]*)\"", headers);
            part.filename = group("(?i)content-disposition:[^\\r\\n]*?;\\s*filename=\"([^\"]*)\"", headers);
            part.data = Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(headersEnd + blank.length, next - 2));
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static String group(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] wanted, int from) {
        outer:
        for (int i = from; i <= data.length - wanted.length; i++) {
            for (int j = 0; j < wanted.length; j++) {
                if (data[i + j] != wanted[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** An S3 error, answered as S3's XML error document. */
    private static final class S3Fault extends RuntimeException {
        final int status;
        final String code;

        S3Fault(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
