/*
 * Keeps one shared set of cached input streams and one byte-array pool capped at 4 MiB. Streams
 * opened from a file path or content Uri are wrapped, marked so they can be rewound, and stored
 * under their path or Uri string; openStream rewinds a cached one or opens the file anew.
 * acquireByteArray and releaseByteArray hold the pool's lock while they read and change its size
 * index and byte count.
 */
package n.memory.pool;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentHashMap;

import top.zibin.luban.io.BufferedInputStreamWrap;

public class StreamCache {

    public static StreamCache instance;

    public final HashSet<String> openedKeys = new HashSet<>();
    public final ConcurrentHashMap<String, BufferedInputStreamWrap> streamCache = new ConcurrentHashMap<>();

    public final ArrayPool bytePool = new ArrayPool(4 * 1024 * 1024);

    public byte[] acquireByteArray(int size) {
        ArrayPool pool = this.bytePool;
        Class<byte[]> arrayClass = byte[].class;
        Object array;
        synchronized (pool) {
            // Smallest pooled length that is at least size, or null when no pooled array is that
            // large.
            Integer possibleSize = pool.getSizesForType(arrayClass).ceilingKey(size);
            // a larger pooled array is reused unless the pool is more than half full and it is over 8 times too big
            boolean usePossibleSize = true;
            if (possibleSize != null) {
                int currentSize = pool.currentSize;
                // Integer division: with maxSize 4 MiB and currentSize 3 MiB, 4/3 = 1 < 2, so the
                // pool counts as more than half full; at 1 MiB, 4/1 = 4 and it does not. The zero
                // check avoids dividing by zero on an empty pool.
                boolean moreThanHalfFull = currentSize != 0 && pool.maxSize / currentSize < 2;
                // Example: a 1000-byte request with a 16000-byte array pooled gives 16000 > 8000,
                // so when more than half full a key for exactly 1000 is used instead.
                if (moreThanHalfFull && possibleSize > size * 8) {
                    usePossibleSize = false;
                }
            } else {
                usePossibleSize = false;
            }
            ArrayPool.Key key = usePossibleSize
                    ? pool.keyPool.get(possibleSize, arrayClass)
                    : pool.keyPool.get(size, arrayClass);
            array = pool.getForKey(key, arrayClass);
        }
        return (byte[]) array;
    }

    public void releaseByteArray(byte[] arr) {
        ArrayPool pool = this.bytePool;
        synchronized (pool) {
            Class arrayClass = arr.getClass();
            ArrayAdapter adapter = pool.getAdapterFromType(arrayClass);
            int length = adapter.getSize(arr);
            int byteSize = adapter.getElementSize() * length;
            // only arrays up to half of the pool size are kept
            if (byteSize <= pool.maxSize / 2) {
                ArrayPool.Key key = pool.keyPool.get(length, arrayClass);
                pool.groupedMap.put(key, arr);
                NavigableMap<Integer, Integer> sizes = pool.getSizesForType(arrayClass);
                Integer current = sizes.get(key.size);
                sizes.put(key.size, current != null ? current + 1 : 1);
                pool.currentSize += byteSize;
                pool.evictToSize(pool.maxSize);
            }
        }
    }

    /**
     * Creates the shared instance lazily, checking again under the class lock so two racing
     * callers create only one.
     */
    public static StreamCache getInstance() {
        if (instance == null) {
            synchronized (StreamCache.class) {
                if (instance == null) {
                    instance = new StreamCache();
                }
            }
        }
        return instance;
    }

    public InputStream openStream(String key) {
        try {
            final BufferedInputStreamWrap stream = this.streamCache.get(key);
            if (stream != null) {
                // reset goes back to the mark set at open so the caller reads from the start; if
                // it fails, the catch below drops the cached stream and reopens the file.
                stream.reset();
                return stream;
            }
            return openFileStream(key);
        } catch (final Exception e) {
            // fall back to reopening the file
            final BufferedInputStreamWrap stale = this.streamCache.remove(key);
            if (stale != null) {
                try {
                    stale.close();
                } catch (final Exception ignored) {
                }
            }
            return openFileStream(key);
        }
    }


    public final BufferedInputStreamWrap openUriStream(ContentResolver contentResolver, Uri uri) {
        BufferedInputStreamWrap result = null;
        try {
            final InputStream is = contentResolver.openInputStream(uri);
            result = new BufferedInputStreamWrap(is);
            int size = result.available();
            // available() can report 0 for streams of unknown length, so the mark limit falls back
            // to 8 MiB.
            if (size <= 0) {
                size = 8 * 1024 * 1024;
            }
            result.mark(size);
            streamCache.put(uri.toString(), result);
            openedKeys.add(uri.toString());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final BufferedInputStreamWrap openFileStream(String fileName) {
        BufferedInputStreamWrap result = null;
        try {
            final InputStream is = new FileInputStream(fileName);
            result = new BufferedInputStreamWrap(is);
            int size = result.available();
            if (size <= 0) {
                size = 8 * 1024 * 1024;
            }
            result.mark(size);
            streamCache.put(fileName, result);
            openedKeys.add(fileName);
        } catch (final Exception e) {
            // On failure the error is printed and null returned, so openStream can also return
            // null.
            e.printStackTrace();
        }
        return result;
    }
}
