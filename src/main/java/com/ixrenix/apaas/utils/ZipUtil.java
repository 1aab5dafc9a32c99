/*
 * Streams the entries of a zip file one by one and writes each under the output folder, creating
 * folders as needed and overwriting files already there; any read, write or path problem ends the
 * unpack with an IOException.
 */
package com.ixrenix.apaas.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

/** Unpacks a zip file into a folder (entries that would land outside it are refused). */
public class ZipUtil {

    public static void unzipFile(String zipFilePath, String outDirPath) throws IOException {
        File outDir = new File(outDirPath);
        // The trailing separator keeps a sibling folder such as out2 from passing the prefix test
        // for out.
        String outCanonical = outDir.getCanonicalPath() + File.separator;
        try (InputStream in = new FileInputStream(zipFilePath); ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // Canonical paths resolve the .. parts, so an entry named ../x under /data/out
                // becomes /data/x and is refused.
                if (!target.getCanonicalPath().startsWith(outCanonical)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // Read returns -1 at the end of the current entry, which ends this file's copy
                    // before the next entry.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
