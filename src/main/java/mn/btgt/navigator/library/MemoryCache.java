/*
 * Caches bitmaps by string id in a synchronized map of soft references, so the garbage collector
 * can reclaim the images under memory pressure.
 */
package mn.btgt.navigator.library;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    public Bitmap get(String id){
        // An id that was never stored returns null without touching the map further.
        if(!cache.containsKey(id)){
            Log.d("MemoryCache Log", "get null :"+ id);
            return null;
        }
        Log.d("MemoryCache Log", "get :"+ id);
        SoftReference<Bitmap> ref = cache.get(id);
        // This can also return null for an id that is present, if its bitmap has been reclaimed.
        // The stale entry stays in the map until it is overwritten or cleared.
        return ref.get();
    }

    public void put(String id, Bitmap bitmap){
        Log.d("MemoryCache Log", "put :"+ id);
        // Putting an existing id replaces its entry.
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
