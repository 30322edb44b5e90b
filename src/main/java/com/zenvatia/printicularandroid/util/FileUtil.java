/*
 * Handles the app's files: image files on external or internal storage, serialised objects in
 * private storage, MD5 hashes, and copying content URIs into the cache. Storage helpers create
 * their folder on demand and return null when it cannot be made. Serialised objects are written on
 * a background thread and read back synchronously, so a read started right after a write can miss
 * it. writeUriToFile copies a stream to a temp file, derives a content-based name from its bytes,
 * and reuses an existing cached copy with that name.
 */
package com.zenvatia.printicularandroid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.PrinticularApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FileUtil {
    /**
     * Folder name shared by external and internal storage, so both areas use the same subfolder
     * name.
     */
    public static final String STORE_FOLDER_NAME = "com.galvaren.printaphotie";

    /*
    ** Storage: External
     */
    public static File getExternalJpegFile(String filename) {
        // Lives under the shared external storage root, not the app's own directory. If the folder
        // is missing and mkdirs fails, null is returned and no filename is generated.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), STORE_FOLDER_NAME);
        if(!mediaStorageDir.exists()){
            if(!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        if (filename == null) filename = getDefaultJpegFileName();
        return new File(mediaStorageDir.getPath(), filename);
    }

    /*
    ** Storage: Internal
     */
    public static File getAppInternalFolder(Context context) {
        // Creates the folder under the app's private files directory on first use; null means it
        // could not be created.
        File mediaStorageDir = new File(context.getFilesDir(), STORE_FOLDER_NAME);
        if(!mediaStorageDir.exists()){
            if(!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        return mediaStorageDir;
    }

    /**
     * getAppInternalFolder is called without a null check, so its failure result goes straight
     * into the File constructor.
     */
    public static File getInternalJpegFile(Context context, String filename) {
        if (filename == null) filename = getDefaultJpegFileName();
        return new File(getAppInternalFolder(context), filename);
    }

    /**
     * The name joins a yyyyMMddHHmmss timestamp and a random number from 0 to 98998 plus one less
     * (nextInt(99999) gives 0 to 99998), so two names made in the same second still usually
     * differ.
     */
    private static String getDefaultJpegFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return "TEMP_" + timeStamp + "_" + (new Random().nextInt(99999)) + ".jpg";
    }

    public static void deleteFilesRecursive(File fileOrDirectory) {
        // Children are deleted before their directory, because a directory can only be removed
        // once it is empty; failures from delete are ignored.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteFilesRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Reads the whole file into memory before hashing, so memory use grows with file size. Output
     * is 32 lowercase hex characters.
     */
    public static String getMD5Hash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(FileUtils.readFileToByteArray(file));
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte digestByte : digest) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte 0x0a
            // gives 10+256=266, "10a", then "0a"; byte -1 gives 255+256=511, "1ff", then "ff".
            sb.append(Integer.toString((digestByte & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static void writeObjectToFile(final Context context, final Object object, final String fileName) {
        // A null object writes nothing and leaves any earlier file untouched.
        if (object == null) return;

        // Runs on AsyncTask's background executor, so this method returns before the file exists,
        // and IO errors are only printed.
        AsyncTask.execute(() -> {
            FileOutputStream fos = null;
            ObjectOutputStream os;
            try {
                // MODE_PRIVATE replaces any earlier contents of the file, so each call stores only
                // the latest object.
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                os = new ObjectOutputStream(fos);
            }
            catch (IOException e) {
                e.printStackTrace();
                // If creating the object stream fails, only the raw file stream exists, so it is
                // closed here before returning.
                if (fos != null) { try { fos.close(); } catch (IOException e2) {} }
                return;
            }
            try {
                os.writeObject(object);
                // Syncing the descriptor forces the bytes to the device before close, so a saved
                // object survives a sudden process death.
                fos.getFD().sync();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {os.close();}
                catch (IOException e) {}
            }
        });
    }

    /**
     * Returns null both when the file is absent and when reading fails. Only real read failures
     * are logged to analytics, and that step casts the application context to
     * PrinticularApplication.
     */
    public static Object readObjectFromFile(Context context, String fileName) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        Object object = null;

        try {
            fis = context.getApplicationContext().openFileInput(fileName);
            is = new ObjectInputStream(fis);
            object = is.readObject();
        }
        catch (FileNotFoundException e) {

        }
        catch (Exception e) {
            e.printStackTrace();

            ((PrinticularApplication)context.getApplicationContext()).getAnalyticsTracker().logError(
                    "failed_to_read_saved_singleton",
                    e.getClass().getName() + " " + e.getMessage()
            );
        }
        finally {
            // Closing the object stream also closes the file stream under it, so the file stream
            // is closed directly only when the object stream was never created.
            if (is != null) { try { is.close(); } catch (IOException e) {} }
            else if (fis != null) { try { fis.close(); } catch (IOException e) {} }
        }

        return object;
    }

    public static void clearFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    /**
     * Returns null for a null URI, a non-content scheme, or a query that yields no rows. Only the
     * first row is used, and its file path becomes both URIs of the Photo.
     */
    public static Photo getOriginalPathPhoto(ContentResolver contentResolver, Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {

            Cursor cursor = contentResolver.query(uri, new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.ORIENTATION
            }, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int dateColumn =  cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

                String photoDate = cursor.getString(dateColumn);
                String photoPath = cursor.getString(dataColumn);
                long photoId = cursor.getLong(idColumn);
                int photoWidth = cursor.getInt(widthColumn);
                int photoHeight = cursor.getInt(heightColumn);
                int photoOrientation = cursor.getInt(orientationColumn);
                String photoName = FilenameUtils.getName(photoPath);

                Uri photoOrigPath = Uri.parse("file://" + photoPath);

                Photo photo = new Photo("local_" + photoId, photoOrigPath, photoOrigPath, SourceTypeEnum.LOCAL);
                photo.setName(photoName);
                photo.setDate(photoDate);

                // Width and height are swapped for rotated images, so the Photo holds the size as
                // displayed: 4000 by 3000 stored with orientation 90 becomes width 3000 and height
                // 4000.
                if (photoOrientation == 90 || photoOrientation == 270) {
                    photo.setWidth(photoHeight);
                    photo.setHeight(photoWidth);
                }
                else {
                    photo.setWidth(photoWidth);
                    photo.setHeight(photoHeight);
                }

                // Closed on the success path and also on the no-row path below, so the cursor is
                // released either way.
                cursor.close();

                return photo;
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * The extension is taken from the MIME type by substring: "image/jpeg" gives ".jpg", and an
     * unknown or null type gives no extension.
     */
    public static Uri writeUriToFile(Context context, Uri origin) throws IOException, SecurityException {
        String uriType = context.getContentResolver().getType(origin);
        String ext = "";
        if (uriType != null) {
            if (uriType.contains("jpeg")) ext = ".jpg";
            else if (uriType.contains("png")) ext = ".png";
            else if (uriType.contains("webp")) ext = ".webp";
        }

        // The first full copy goes to a uniquely named temp file only so its bytes can be hashed
        // into a name.
        File tempFile = writeResponseToDisk(origin, File.createTempFile("tempFile", ".tmp", context.getCacheDir()), context.getContentResolver());
        if (tempFile != null) {
            byte[] imageArray = read(tempFile);
            // nameUUIDFromBytes is a name-based UUID from an MD5 hash of the bytes, so identical
            // content always gives the same cached name and is stored once.
            UUID uuid = UUID.nameUUIDFromBytes(imageArray);
            String fileName = uuid + ext;
            File file = new File(context.getCacheDir(), fileName);
            // A cached file with that name is reused without another copy, and the temp copy is
            // deleted in both branches.
            if (file.exists()) {
                tempFile.delete();
                return Uri.fromFile(file);
            } else {
                // The origin stream is read a second time to write the final file, rather than
                // renaming the temp copy.
                file = writeResponseToDisk(origin, file, context.getContentResolver());
                if (file != null) {
                    tempFile.delete();
                    return Uri.fromFile(file);
                }
                else throw new IOException("Could not create file");
            }
        }

        return null;
    }

    /**
     * Copies in 4096-byte chunks; try-with-resources closes both streams even when the input
     * stream is null and the IOException is thrown.
     */
    private static File writeResponseToDisk(Uri origin, File fileToSave, ContentResolver contentResolver) throws IOException, SecurityException {
        byte[] fileReader = new byte[4096];
        try (InputStream inputStream = contentResolver.openInputStream(origin);
             OutputStream outputStream = new FileOutputStream(fileToSave)) {
            if (inputStream == null)
                throw new IOException("No stream for " + origin);
            int read;
            while ((read = inputStream.read(fileReader)) != -1)
                outputStream.write(fileReader, 0, read);
            outputStream.flush();
        }
        return fileToSave;
    }

    public static byte[] read(File file) throws IOException {
        // The buffer is sized from the file length at this moment and cast to int.
        byte[] buffer = new byte[(int) file.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            // A single read call fills the buffer; -1 is only possible when the file is non-empty
            // yet gives no data. An empty file returns an empty array.
            if (ios.read(buffer) == -1) {
                throw new IOException("EOF reached while trying to read the whole file");
            }
        } finally {
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }
}
