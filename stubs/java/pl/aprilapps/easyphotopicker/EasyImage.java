// Stand-in for the EasyImage library (easyphotopicker), written for this app: a camera and gallery chooser that copies the picked picture into a file.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {

    public interface Callbacks {
        void onMediaFilesPicked(@NonNull MediaFile[] imageFiles, @NonNull MediaSource source);

        void onImagePickerError(@NonNull Throwable error, @NonNull MediaSource source);

        void onCanceled(@NonNull MediaSource source);
    }

    public static class Builder {
        private final Context context;
        private String chooserTitle = "";
        private ChooserType chooserType = ChooserType.GALLERY;
        private boolean allowMultiple = false;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setChooserTitle(String chooserTitle) {
            this.chooserTitle = chooserTitle;
            return this;
        }

        public Builder setChooserType(ChooserType chooserType) {
            this.chooserType = chooserType;
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(this);
        }
    }

    private static final int REQUEST_CODE = 0x3E1A;
    // The camera's file is also kept in the preferences, so that a picker built after the
    // fragment or the process is recreated still finds the photo.
    private static final String CAMERA_FILE = "EasyImage.cameraFile";

    private final Context context;
    private final String chooserTitle;
    private final ChooserType chooserType;
    private final boolean allowMultiple;
    private File cameraFile = null;

    private EasyImage(Builder builder) {
        context = builder.context;
        chooserTitle = builder.chooserTitle;
        chooserType = builder.chooserType;
        allowMultiple = builder.allowMultiple;
    }

    public void openChooser(Fragment fragment) {
        deleteCameraFile();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        Intent chooser = Intent.createChooser(gallery, chooserTitle);
        if (chooserType == ChooserType.CAMERA_AND_GALLERY) {
            cameraFile = new File(folder(context), "IMG_" + System.currentTimeMillis() + ".jpg");
            prefs().edit().putString(CAMERA_FILE, cameraFile.getPath()).apply();
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cameraFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            camera.setClipData(ClipData.newRawUri("", uri));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
        }
        fragment.startActivityForResult(chooser, REQUEST_CODE);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_CODE) return;
        String pending = prefs().getString(CAMERA_FILE, null);
        if (cameraFile == null && pending != null) cameraFile = new File(pending);
        prefs().edit().remove(CAMERA_FILE).apply();
        if (resultCode != Activity.RESULT_OK) {
            deleteCameraFile();
            callbacks.onCanceled(MediaSource.GALLERY);
            return;
        }
        if (cameraFile != null && cameraFile.length() > 0) {
            File file = cameraFile;
            cameraFile = null;
            callbacks.onMediaFilesPicked(new MediaFile[] {new MediaFile(file)}, MediaSource.CAMERA_IMAGE);
            return;
        }
        deleteCameraFile();
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        MediaFile[] files = new MediaFile[uris.size()];
        try {
            if (uris.isEmpty()) throw new FileNotFoundException("No picture was returned");
            for (int i = 0; i < files.length; i++) {
                files[i] = new MediaFile(copy(activity, uris.get(i)));
            }
        } catch (IOException e) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY);
            return;
        }
        callbacks.onMediaFilesPicked(files, MediaSource.GALLERY);
    }

    private void deleteCameraFile() {
        if (cameraFile != null) cameraFile.delete();
        cameraFile = null;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("EasyImage", Context.MODE_PRIVATE);
    }

    private static File folder(Context context) {
        File folder = new File(context.getCacheDir(), "EasyImage");
        folder.mkdirs();
        return folder;
    }

    private static File copy(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        if (name == null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) name = uri.getLastPathSegment();
        if (name == null || name.trim().isEmpty()) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "IMG_" + System.currentTimeMillis() + "." + (ext != null ? ext : "jpg");
        }
        File file = new File(folder(context), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        return file;
    }
}
