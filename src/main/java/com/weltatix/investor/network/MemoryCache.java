/*
 * Two-level bitmap cache keyed by image id: an in-memory, access-ordered map and PNG files in the
 * "Files" directory that CustomDownloadManager also uses. get strips the image-service URL prefix,
 * checks memory, then scans the disk files and loads a match into memory, evicting old entries if
 * needed. put writes only the PNG file and leaves memory untouched. clearCache trims the disk side
 * by deleting every PNG at once when their total size exceeds the disk limit.
 */
package com.weltatix.investor.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    /**
     * Disk limit, read only by clearCache.
     */
    private static long CACHE_LIMIT = 20 * 1024 * 1024; // 20 MiB
    /**
     * Memory bound, fixed when the class loads; example: a 256 MiB maximum heap gives 64 MiB.
     */
    private static final long MEMORY_LIMIT = Runtime.getRuntime().maxMemory() / 4;

    private Map<String, Bitmap> lruCache;
    /**
     * Running byte total of the bitmaps in lruCache; get adds to it and checkSize subtracts as it
     * evicts.
     */
    private long size = 0;
    private Context mContext;

    public MemoryCache(Context context) {
        mContext = context;
        // The true argument orders iteration from least to most recently accessed, and each get
        // counts as an access, so checkSize evicts the oldest first.
        lruCache = new LinkedHashMap<>(16, 0.75f, true);
    }

    public Bitmap get(String id) {
        // Full URLs and bare ids map to the same key, e.g. the image prefix plus "abc" becomes
        // "abc".
        if (id.contains("https://www4.investor-ws.example/investorapp-ws/image/")) {
            id = id.replace("https://www4.investor-ws.example/investorapp-ws/image/", "");
        }

        if (lruCache.containsKey(id)) {
            return lruCache.get(id);
        }


        File f = new File(getAbsoluteFile(mContext), "");
        File f2 = new File(f.getParentFile().getAbsoluteFile(), "Files");

        // On a memory miss, every .png in the directory is listed and compared by name with ".png"
        // removed.
        File[] filesFromDirectory = f2.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File f, String s) {
                return s.endsWith(".png");
            }
        });
        if (filesFromDirectory != null) {
            for (File file : filesFromDirectory) {
                if (file.getName().replace(".png", "").contentEquals(id)) {
                    try {
                        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // A file that fails to decode returns null and is not cached.
                        if (b != null) {
                            lruCache.put(id, b);
                            size += getSizeInBytes(b);
                            checkSize();
                        }
                        return b;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return null;
    }

    /**
     * Writes the bitmap to "<id>.png", overwriting any earlier file and rejecting ids whose path
     * leaves the directory. All failures are printed and swallowed.
     */
    public void put(String id, Bitmap bitmap) {
        try {
            File f = new File(getAbsoluteFile(mContext), "");
            File f2 = new File(f.getParentFile().getAbsoluteFile(), "Files");
            if (!f2.exists()) {
                f2.mkdirs();
            }
            if (id.contains("https://www4.investor-ws.example/investorapp-ws/image/")) {
                id = id.replace("https://www4.investor-ws.example/investorapp-ws/image/", "");
            }
            File target = new File(f2, id + ".png");
            if (!target.getCanonicalPath().startsWith(f2.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid image id: " + id);
            }
            try (FileOutputStream outputStream = new FileOutputStream(target, false)) {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * All or nothing: when the .png files total more than 20 MiB they are all deleted, otherwise
     * none are; example: 15 MiB plus 10 MiB is 25 MiB, so both go.
     */
    public static void clearCache(Context mContext) {
        File f = new File(getAbsoluteFile(mContext), "");
        File f2 = new File(f.getParentFile().getAbsoluteFile(), "Files");

        File[] filesFromDirectory = f2.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File f, String s) {
                return s.endsWith(".png");
            }
        });
        if (filesFromDirectory != null) {
            long totalSize = 0;

            for (int i = 0; i < filesFromDirectory.length; i++) {
                totalSize += filesFromDirectory[i].length();
            }
            if (totalSize > CACHE_LIMIT) {
                for (int i = 0; i < filesFromDirectory.length; i++) {
                    if (filesFromDirectory[i].exists()) {
                        filesFromDirectory[i].delete();

                    }
                }
            }
        }
    }

    /**
     * Returns the 'geçici' directory path.
     */
    public static File getAbsoluteFile(Context mContext) {
        // Uses the external cache directory when one is available and falls back to the internal
        // cache directory when it is null.
        return mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir().getAbsoluteFile() : mContext.getCacheDir().getAbsoluteFile();
    }

    public Long getFileDateFromName(String fileName) {
        // Reads the number after the last underscore, e.g. "photo_42.png" gives 42; with no
        // underscore the whole name is parsed, and a non-number gives -1.
        int i = fileName.replace(".png", "").lastIndexOf("_");
        String s = fileName.replace(".png", "").substring(i + 1);
        long l;
        try {
            l = Long.valueOf(s);
        } catch (Exception e) {
            l = -1;
        }
        return l;
    }

    /**
     * Drops the least recently used bitmaps while the cache holds more than MEMORY_LIMIT bytes.
     */
    private void checkSize() {
        // Walks from the least recently used entry and stops once the total is within the limit or
        // the map is empty.
        Iterator<Map.Entry<String, Bitmap>> iterator = lruCache.entrySet().iterator();
        while (size > MEMORY_LIMIT && iterator.hasNext()) {
            size -= getSizeInBytes(iterator.next().getValue());
            iterator.remove();
        }
    }

    long getSizeInBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }

        // Example: a 100x100 ARGB_8888 bitmap has 400 bytes per row, so 40000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
