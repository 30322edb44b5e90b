/*
 * Builds the text form fields for a signed file upload. The constructor copies the object key and
 * filename from an Image, the access key id, policy and signature from S3Credentials, and a
 * content type worked out from the file's extension. gatherUploadRequestData then turns each
 * non-null field into a text/plain RequestBody under its form field name, in a fixed order. Fields
 * are only set in the constructor, so the map always reflects the arguments given there.
 */
package com.galvaren.printicularsdk.model;

import android.webkit.MimeTypeMap;

import com.galvaren.printicularsdk.model.json.S3Credentials;
import com.galvaren.printicularsdk.model.jsonapi.Image;

import java.io.File;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AwsUploadRequestData {

    private String key;
    private String awsAccessKeyId;
    private String policy;
    private String signature;
    private String acl;
    private String contentType;
    private String name;
    private String fileName;

    /**
     * A null argument, or a null value from one of its getters, leaves the matching field null,
     * and that part is then dropped from the map. acl and name are assigned here on every path, so
     * those two parts are always present; name is sent as an empty string.
     */
    public AwsUploadRequestData(Image image, S3Credentials s3Credentials, File file) {
        if (image != null) {
            if (image.getKey() != null) {
                key = image.getKey();
            }

            if (image.getFilename() != null) {
                fileName = image.getFilename();
            }
        }

        if (s3Credentials != null) {
            if (s3Credentials.getAccessKeyId() != null) {
                awsAccessKeyId = s3Credentials.getAccessKeyId();
            }

            if (s3Credentials.getPolicy() != null) {
                policy = s3Credentials.getPolicy();
            }

            if (s3Credentials.getSignature() != null) {
                signature = s3Credentials.getSignature();
            }
        }

        if (file != null) {
            contentType = gatherFileType(file);
        }

        acl = "public-read";
        name = "";
    }

    /**
     * Takes the extension from the path and looks it up in the platform MIME table, so
     * "/x/photo.jpg" gives "jpg" and then its registered type. A missing or unknown extension
     * yields null and falls back to application/octet-stream, so contentType is never null once a
     * file was passed.
     */
    private String gatherFileType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (mimeType == null || mimeType.isEmpty()) {
            return "application/octet-stream";
        }

        return mimeType;
    }

    /**
     * Parts come out in insertion order because the map is a LinkedHashMap. Each field that is set
     * is passed to RequestBody.create as text/plain; a null field is left out. The file content
     * itself is not included here.
     */
    public LinkedHashMap<String, RequestBody> gatherUploadRequestData() {
        LinkedHashMap<String, RequestBody> uploadRequestMap = new LinkedHashMap<>();
        putText(uploadRequestMap, "key", this.key);
        putText(uploadRequestMap, "AWSAccessKeyId", this.awsAccessKeyId);
        putText(uploadRequestMap, "policy", this.policy);
        putText(uploadRequestMap, "signature", this.signature);
        putText(uploadRequestMap, "acl", this.acl);
        putText(uploadRequestMap, "Content-Type", this.contentType);
        putText(uploadRequestMap, "name", this.name);
        putText(uploadRequestMap, "filename", this.fileName);

        return uploadRequestMap;
    }

    /**
     * Only null is skipped; an empty string, such as the name field, is still added as a part with
     * empty content.
     */
    private static void putText(LinkedHashMap<String, RequestBody> map, String name, String value) {
        if (value != null) {
            map.put(name, RequestBody.create(MediaType.parse("text/plain"), value));
        }
    }

    public String getKey() {
        return key;
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getAcl() {
        return acl;
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}
