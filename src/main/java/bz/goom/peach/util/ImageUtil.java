package bz.goom.peach.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked picture, scales it down and keeps the scaled copy in a file, which is what gets
 * uploaded.
 */
public class ImageUtil {
    /**
     * This is the least size for the smaller side after sampling; the larger side is left free.
     */
    private static final int REQUIRED_SIZE = 400;
    private static final String FILE_NAME = "selected_image.jpg";

    private final Context mContext;

    public ImageUtil(Context context) {
        mContext = context;
    }

    /**
     * Decodes the picture at the uri at a power-of-two fraction of its size, so that its smaller
     * side stays at REQUIRED_SIZE or above, and writes it to the file of getSelectedImagePath.
     */
    public Bitmap decodeUri(Uri selectedImage) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only width and height and allocates no pixels. Its stream is used
        // up, so the picture is opened again below.
        bounds.inJustDecodeBounds = true;
        InputStream in = open(selectedImage);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();

        int scale = 1;
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        // Worked example: 3000x2000 halves to 1500x1000 (scale 2) and then to 750x500 (scale 4).
        // Halving again would give 375x250, below 400, so the loop stops. An unreadable stream
        // leaves non-positive bounds, so scale stays 1.
        while (width / 2 >= REQUIRED_SIZE && height / 2 >= REQUIRED_SIZE) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // scale is always a power of two, which the decoder applies exactly.
        options.inSampleSize = scale;
        in = open(selectedImage);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        // A null decode means the stream held no picture the decoder could read.
        if (bitmap == null) {
            throw new IOException("Not a picture: " + selectedImage);
        }

        // One fixed file name is used, so each call overwrites the last picked picture.
        FileOutputStream out = new FileOutputStream(getSelectedImagePath());
        try {
            // The file holds a JPEG at quality 90. The returned bitmap is the decoded one, not a
            // reread of that file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return bitmap;
    }

    public String getSelectedImagePath() {
        // The file lives in the app's cache directory, which the system may clear.
        return new File(mContext.getCacheDir(), FILE_NAME).getAbsolutePath();
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        // openInputStream can return null. That case is turned into an IOException so callers
        // handle a single failure type.
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
