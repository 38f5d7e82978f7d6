/*
 * Extracts every entry of a zip archive into a folder and reports the outcome as a code: a failure
 * to open gives 2, a failure while writing gives 0, and success gives 1; once opened, the archive
 * is closed in every case.
 */
package com.brilezo.lock.device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Unpacks the archive into the folder (made if missing): 1 when it is done, 2 when the archive
     * is missing or not a zip (trying again cannot help), 0 when writing failed.
     */
    public static int unzip(String zipPath, String targetDir) {
        ZipFile zip;
        try {
            // A missing or unreadable archive fails here, before anything is written, which is why
            // it gets its own code.
            zip = new ZipFile(zipPath);
        } catch (IOException e) {
            return 2;
        }
        try {
            byte[] buf = new byte[8192];
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An archive may list a file without an entry for its folder, so the folder is
                // made first.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
            return 1;
        } catch (IOException e) {
            ErrorReporter.report(e);
            // Files written before the failure stay in the folder.
            return 0;
        } finally {
            try {
                zip.close();
            } catch (IOException e) {
            }
        }
    }
}
