package com.telmerex.flocker.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A folder of PNG files, one a key (named by the key's MD5). flush() and close() delete the least
 * recently used files until the folder is within MAX_SIZE bytes.
 */
public final class DiskCache {
    static final long MAX_SIZE = 10L * 1024 * 1024;

    private final File directory;
    /** Entries by file name, least recently used first. */
    private final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>(0, 0.75f, true);

    /** The app's shared file cache on external storage. */
    public DiskCache() {
        this(new File(Config.rootDir + "/DockLock_Full/cache"));
    }

    DiskCache(File directory) {
        this.directory = directory;
        directory.mkdirs();
        final File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                entries.put(file.getName(), new CacheEntry(this, 1, file.getName()));
            }
        }
    }

    synchronized Bitmap get(String key) {
        final CacheEntry entry = entries.get(fileName(key));
        return entry != null ? BitmapFactory.decodeFile(new File(directory, entry.key).getPath()) : null;
    }

    synchronized void put(String key, Bitmap bitmap) {
        final String name = fileName(key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(directory, name));
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                entries.put(name, new CacheEntry(this, 1, name));
            }
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /** Keeps a copy of the file under its path as key; false when it cannot be read or copied. */
    public synchronized boolean addFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        final String name = fileName(path);
        try {
            final InputStream in = new FileInputStream(path);
            try {
                final OutputStream out = new FileOutputStream(new File(directory, name));
                try {
                    final byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
        entries.put(name, new CacheEntry(this, 1, name));
        return true;
    }

    synchronized void flush() {
        long size = 0;
        for (CacheEntry entry : entries.values()) {
            size += new File(directory, entry.key).length();
        }
        final Iterator<CacheEntry> iterator = entries.values().iterator();
        while (size > MAX_SIZE && iterator.hasNext()) {
            final File file = new File(directory, iterator.next().key);
            size -= file.length();
            file.delete();
            iterator.remove();
        }
    }

    public synchronized void close() {
        flush();
        entries.clear();
    }

    private static String fileName(String key) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
