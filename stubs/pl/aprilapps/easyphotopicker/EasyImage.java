// Replacement for the EasyImage library (not served here): openChooserWithGallery offers the
// gallery (ACTION_GET_CONTENT image/*) and the camera (ACTION_IMAGE_CAPTURE, writing into a new
// image entry in Pictures/<images folder name>) in one chooser; handleActivityResult copies the
// picked or taken image into a file in the images folder and hands that file to the callback.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {
    public enum ImageSource {
        GALLERY, CAMERA
    }

    /** The chooser's request code; its low byte carries the caller's type. */
    private static final int REQ_SOURCE_CHOOSER = 0x3400;
    private static final String PREFS_NAME = "pl.aprilapps.easyphotopicker";
    private static final String KEY_CAMERA_URI = "camera_uri";

    private static String imagesFolderName = "EasyImage";
    private static boolean inRootPicturesDirectory;

    public static Configuration configuration(Context context) {
        return new Configuration();
    }

    public static class Configuration {
        public Configuration setImagesFolderName(String folderName) {
            imagesFolderName = folderName;
            return this;
        }

        /** The images folder goes in the shared Pictures directory instead of the app's cache. */
        public Configuration saveInRootPicturesDirectory() {
            inRootPicturesDirectory = true;
            return this;
        }
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        // A content Uri, not a file:// one, since the camera is another app.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + imagesFolderName);
        Uri cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Kept in preferences, so the result finds it even if the app was stopped meanwhile.
        preferences(activity).edit().putString(KEY_CAMERA_URI, cameraUri.toString()).apply();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        Intent chooser = Intent.createChooser(galleryIntent, chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        activity.startActivityForResult(chooser, REQ_SOURCE_CHOOSER | (type & 0xFF));
    }

    /**
     * Does nothing for a result that is not the chooser's. A result with a Uri comes from the
     * gallery; otherwise the camera wrote its photo into the entry made when the chooser opened,
     * which is removed again when the camera was not used.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        if ((requestCode & ~0xFF) != REQ_SOURCE_CHOOSER) {
            return;
        }
        int type = requestCode & 0xFF;

        SharedPreferences preferences = preferences(activity);
        Uri cameraUri = Uri.parse(preferences.getString(KEY_CAMERA_URI, ""));
        preferences.edit().remove(KEY_CAMERA_URI).apply();

        boolean fromGallery = data != null && data.getData() != null;
        ImageSource source = fromGallery ? ImageSource.GALLERY : ImageSource.CAMERA;
        if (fromGallery || resultCode != Activity.RESULT_OK) {
            activity.getContentResolver().delete(cameraUri, null, null);
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        try {
            callbacks.onImagePicked(copyToImagesFolder(activity, fromGallery ? data.getData() : cameraUri), source, type);
        } catch (IOException e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static File copyToImagesFolder(Context context, Uri uri) throws IOException {
        String extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(imagesFolder(context),
                "IMG_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));

        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        if (file.length() == 0) {
            file.delete();
            throw new IOException("No image in " + uri);
        }
        return file;
    }

    private static File imagesFolder(Context context) {
        File root = inRootPicturesDirectory
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getCacheDir();
        File folder = new File(root, imagesFolderName);
        folder.mkdirs();
        return folder;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
