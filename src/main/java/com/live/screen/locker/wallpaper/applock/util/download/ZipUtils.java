package com.live.screen.locker.wallpaper.applock.util.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unzip the file to the specified directory
     *
     * @param zipFileName      file path
     * @param outputDirectory  Output root directory
     * @throws IOException when the archive cannot be read or an entry cannot be written
     */
    public static void unzip(String zipFileName, String outputDirectory) throws IOException {
        // Entry names are appended directly, so the directory must end with a separator.
        if (!outputDirectory.endsWith("/")) {
            outputDirectory = outputDirectory + "/";
        }
        ZipInputStream inZip = null;
        ZipEntry zipEntry;
        String szName;
        byte[] buffer = new byte[4 * 1024];
        try {
            inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)));
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // Canonical paths resolve ".." before the check below; the trailing separator
                // keeps "/data/out2/x" from matching "/data/out".
                File curFile = new File(outputDirectory + szName);
                // Skip entries that would land outside the output directory
                if (!curFile.getCanonicalPath().startsWith(new File(outputDirectory).getCanonicalPath() + File.separator)) {
                    inZip.closeEntry();
                    continue;
                }
                // Parent directories are created for files too, because an archive may list a file
                // without its directory entry.
                if (zipEntry.isDirectory()) {
                    curFile.mkdirs();
                } else {
                    File parentFile = curFile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(curFile);
                    try {
                        int len = 0;
                        while ((len = inZip.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                }
                inZip.closeEntry();
            }

        } catch (IOException e) {
            // Logged, then rethrown so the caller reports the failure.
            e.printStackTrace();
            throw e;
        } finally {
            if (inZip != null) {
                inZip.close();
            }
        }

    }
}
