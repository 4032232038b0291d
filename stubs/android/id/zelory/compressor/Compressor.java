/*
 * Stand-in for the Compressor library (id.zelory:compressor). The registry serves only 2.x, while
 * tree A calls the 1.x API (Compressor.getDefault(ctx).compressToFileAsObservable(File), RxJava 1)
 * and tree B the 2.x API (new Compressor(ctx).compressToFileAsFlowable(File), RxJava 2); one class
 * name can hold only one of them, so this class offers both. The image is shrunk to fit 612 x 816
 * pixels, turned upright by its EXIF orientation and written as an 80% JPEG to the app's
 * cache/images folder under the source file's name.
 */
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class Compressor {

    private static final int MAX_WIDTH = 612;
    private static final int MAX_HEIGHT = 816;
    private static final int QUALITY = 80;

    private static volatile Compressor defaultInstance;

    private final Context context;

    public Compressor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 1.x API: one shared instance per process.
     */
    public static Compressor getDefault(Context context) {
        if (defaultInstance == null) {
            synchronized (Compressor.class) {
                if (defaultInstance == null) {
                    defaultInstance = new Compressor(context);
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 1.x API: compresses when subscribed and emits the compressed file, or the error.
     */
    public rx.Observable<File> compressToFileAsObservable(final File imageFile) {
        return rx.Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compressToFile(imageFile);
            }
        });
    }

    /**
     * 2.x API: compresses when subscribed and emits the compressed file, or the error.
     */
    public io.reactivex.Flowable<File> compressToFileAsFlowable(final File imageFile) {
        return io.reactivex.Flowable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compressToFile(imageFile);
            }
        });
    }

    private File compressToFile(File imageFile) throws IOException {
        String path = imageFile.getAbsolutePath();
        if (!imageFile.isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Can not read image " + path);
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH && options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            throw new IOException("Can not decode image " + path);
        }

        float scale = Math.min(1f, Math.min(MAX_WIDTH / (float) decoded.getWidth(), MAX_HEIGHT / (float) decoded.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        int rotation = exifRotation(path);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can not create " + dir);
        }
        File out = new File(dir, imageFile.getName());
        FileOutputStream fos = new FileOutputStream(out);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        } finally {
            fos.close();
        }
        if (result != decoded) {
            result.recycle();
        }
        decoded.recycle();
        return out;
    }

    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
