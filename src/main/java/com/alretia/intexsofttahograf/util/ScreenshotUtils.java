/*
 * Captures a view into a bitmap and saves it as a PNG in a fixed folder under the public Pictures
 * directory, deleting the oldest files first so the folder keeps at most 100. After each save or
 * delete the file is passed to the media scanner, and the URI the scan returns is stored so that
 * getIntentForDirectory can build a viewing intent. The folder comes from makeDirectory before
 * saveScreenshot is called, as SaveImageTask does.
 */
package com.alretia.intexsofttahograf.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ScreenshotUtils {

    private static final String PATH_DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Antibag/";
    /**
     * Holds the URI from the last scan that returned one; getIntentForDirectory reloads it from
     * storage instead of trusting this field.
     */
    private static Uri directoryUri;
    private static final String PREFERENCE_DIRECTORY_URI = "PREFERENCE_DIRECTORY_URI";
    private static final int COUNT_FILES_MAX = 100;

    private static void setDirectoryUri(Uri pDirectoryUri) {
        directoryUri = pDirectoryUri;
        PersistantStorage.addProperty(PREFERENCE_DIRECTORY_URI, directoryUri.toString());
    }

    private static Uri getDirectoryUri() {
        String path = PersistantStorage.getProperty(PREFERENCE_DIRECTORY_URI);
        return path != null ? Uri.parse(path) : null;
    }

    /**
     * Returns null until a scan has stored a URI. The read flag lets the receiving app open that
     * URI, and the new-task flag allows starting it from a context that is not an activity.
     */
    public static Intent getIntentForDirectory() {
        directoryUri = getDirectoryUri();
        if (directoryUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, directoryUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } else {
            return null;
        }
    }

    public static Bitmap takeScreenshot(View rootView) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);
        return bitmap;
    }

    @Deprecated
    private static Bitmap takeCompressScreenshot(Bitmap bitmap) {
        int quality = 75;
        Bitmap decodedBitmap = null;
        ByteArrayOutputStream outputStream = null;

        // Quality drops by 25 after each failed decode, so attempts run at 75, 50 and 25; the loop
        // ends at 0 and returns null if all of them fail.
        while ((decodedBitmap == null) && (quality >= 1)) {

            try {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                byte[] outputBitmapByteArray = outputStream.toByteArray();
                decodedBitmap = BitmapFactory.decodeByteArray(outputBitmapByteArray, 0, outputBitmapByteArray.length);
            } catch (OutOfMemoryError ex) {
                Log.d("Log", ex.getLocalizedMessage());
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (decodedBitmap == null) {
                quality -= 25;
            }
        }
        return decodedBitmap;
    }

    public static boolean saveScreenshot(Context context, File directory, Bitmap bitmap) {
        String dateStr = StringUtils.dateToString(context, new Date(System.currentTimeMillis()));
        // Spaces and colons become underscores so the name works as a file name, and the
        // millisecond suffix keeps apart saves that format to the same date string.
        String fileName = (dateStr.replaceAll(" ", "_") + "_" + System.currentTimeMillis() + ".png").replaceAll(":", "_");
        File[] files = directory.listFiles();
        if (files != null) {
            // Deletes the oldest files until fewer than 100 remain, so with 100 present one is
            // removed and the new file brings the count back to 100.
            while (files.length >= COUNT_FILES_MAX) {
                removeOldest(context, directory);
                files = directory.listFiles();
            }
        }
        File file = new File(directory, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.e(e.getClass().getSimpleName(), e.getMessage());
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            }
            return false;
        }
        // The scan makes the new image visible to gallery apps and updates the stored URI.
        scanFile(context, file);
        return true;
    }

    public static File makeDirectory() {
        File directory = new File(PATH_DIRECTORY);
        // mkdir creates only the last folder level, so the Pictures directory itself must already
        // exist.
        if (!directory.exists())
            directory.mkdir();
        return directory;
    }

    private static void removeOldest(Context context, File dir) {
        File[] files = dir.listFiles();
        // A linear search for the smallest modification time, where ties keep the earlier index,
        // so times 5, 3, 3 select index 1.
        long oldTime = files[0].lastModified();
        int num = 0;

        for(int i = 1; i < files.length; i++){
            long time = files[i].lastModified();

            if(time < oldTime){
                oldTime = time;//old
                num = i;//number file old

            }

        }

        File removeFile = new File(files[num].getAbsolutePath());
        removeFile.delete();
        scanFile(context, removeFile);
    }

    private static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context,
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        // the scan of a deleted file reports no uri
                        if (uri != null) {
                            // Each scan that returns a URI replaces the stored one, so the viewing
                            // intent points at the most recently scanned entry.
                            setDirectoryUri(uri);
                        }
                    }
                });
    }
}
