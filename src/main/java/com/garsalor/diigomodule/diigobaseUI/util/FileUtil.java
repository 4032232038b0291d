package com.garsalor.diigomodule.diigobaseUI.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Files the module keeps for items: downloaded PDFs, readable article pages and image copies, each
 * in its own folder under the files directory of the service's context, named by the MD5 of their
 * key.
 */
public class FileUtil {

    private static final String DIR_PDF = "pdf";
    private static final String DIR_READBILITY = "readbility";
    private static final String DIR_IMAGE = "images";

    /**
     * Where the PDF of url is kept; null if the folder cannot be made.
     */
    public static File getPDFFile(String url) {
        return fileIn(DIR_PDF, url, ".pdf");
    }

    /**
     * Where the formatted article page of url is kept; null if the folder cannot be made.
     */
    public static File getReadbilityFile(String url) {
        return fileIn(DIR_READBILITY, url, ".html");
    }

    /**
     * Where the local copy of an image is kept; null if the folder cannot be made.
     */
    public static File getTemImageFile(String key) {
        return fileIn(DIR_IMAGE, key, "");
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Copies src to dst. Returns false if anything fails.
     */
    public static boolean saveFile(File src, File dst) {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        try {
            copyFileUsingFileChannels(src, dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            closeQuietly(inputChannel);
            closeQuietly(outputChannel);
        }
    }

    /**
     * Copies the content behind uri (a shared file or document) to dst. Returns false if anything
     * fails.
     */
    public static boolean copyContentFile(Context context, Uri uri, File dst) {
        if (uri == null || dst == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Deletes every kept PDF, article page and image copy.
     */
    public static void deleteCacheFiles() {
        deleteContents(getDir(DIR_PDF));
        deleteContents(getDir(DIR_READBILITY));
        deleteContents(getDir(DIR_IMAGE));
    }

    /**
     * The file system path behind a picked uri (a file uri, a media or downloads document, or a
     * media store content uri). Returns null when it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static File fileIn(String dirName, String key, String suffix) {
        File dir = getDir(dirName);
        if (dir == null || key == null) {
            return null;
        }
        try {
            return new File(dir, Utils.getMD5(key) + suffix);
        } catch (Exception e) {
            return null;
        }
    }

    private static File getDir(String name) {
        Context context = GarsalorServiceimpl.getInstance().getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
