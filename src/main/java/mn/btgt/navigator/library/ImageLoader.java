/*
 * Shows remote images in ImageViews: DisplayImage sets a bitmap already in the MemoryCache at
 * once, and otherwise queues a task on a two-thread pool. The task downloads the URL into memory,
 * decodes only the bounds to pick a power-of-two sample size, decodes the scaled bitmap, puts it
 * in the cache under the URL and posts the setImageBitmap call to the main looper. A failed load
 * is logged and leaves the view as it was.
 */
package mn.btgt.navigator.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images on a background thread, scales them down to about the given size, keeps them in
 * a MemoryCache and sets them on their views on the main thread.
 */
public class ImageLoader {
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * At most two downloads run at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so bitmaps decoded on pool threads are set on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int requiredSize;

    public ImageLoader(Context context, int requiredSize) {
        this.requiredSize = requiredSize;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                // Null means the download or decode failed; nothing is cached, so a later call for
                // the same URL tries again.
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            // Halve the size while both sides stay at or above the required size.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int scale = 1;
            // For a 1000x800 image and requiredSize 200: 500 and 400 pass, so scale becomes 2; 250
            // and 200 pass, so scale becomes 4; 125 fails, so the bitmap decodes at 250x200.
            while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            // Any failure ends here, including a bad URL, a timeout or an HTTP error status thrown
            // by getInputStream.
            Log.d("ImageLoader", "cannot load " + url + ": " + e);
            return null;
        }
    }
}
