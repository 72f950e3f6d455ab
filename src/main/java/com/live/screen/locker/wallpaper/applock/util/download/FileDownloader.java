/*
 * Streams a source into a local file in 4 KB chunks, either an HTTP GET response or an entry from
 * the app's assets. It reports the running byte count and the total to an optional
 * ProgressListener, then signals completion. Any exception is printed and rethrown to the caller
 * after the streams are closed. The HTTP path calls the listener on the calling thread, while the
 * asset path posts each call to the main thread.
 */
package com.live.screen.locker.wallpaper.applock.util.download;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * @param url       download url
     * @param localPath local path
     */
    public void download(String url, String localPath, ProgressListener progressListener) throws Exception {
        // A malformed URL makes this throw before any connection exists, so the finally block
        // below is never reached.
        URL httpurl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
        // Connecting, and each wait for data, are limited to 5 seconds.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        // Set the request method to get
        conn.setRequestMethod("GET");
        // Request the body uncompressed
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setDoInput(true);

        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Reading the response code performs the request. Only 200 is accepted; redirects that
            // are not followed automatically and every other status go to the else branch.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // -1 when the server sends no length, and then every progress call reports a total
                // of -1.
                int size = conn.getContentLength();

                // Get the input stream and read the data
                in = conn.getInputStream();
                out = new FileOutputStream(localPath);
                // The 4 KB buffer means one progress call for each read, e.g. about 256 calls for
                // 1 MB if every read fills the buffer.
                byte[] b = new byte[4 * 1024];
                int downloadSize = 0;
                int n = 0;
                while (true) {
                    n = in.read(b);
                    if (n == -1) {
                        break;
                    }
                    out.write(b, 0, n);

                    downloadSize += n;

                    if (progressListener != null) {
                        // Runs on the calling thread for every chunk, before the next read.
                        progressListener.onProgress(downloadSize, size);
                    }
                }

                if (progressListener != null) {
                    // Called only after the stream hits end of data, while the streams are still
                    // open; they close in the finally block.
                    progressListener.onComplete();
                }

            } else {
                // The status code becomes the exception message, e.g. "404" or "500".
                throw new RuntimeException(String.valueOf(conn.getResponseCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchanged so the caller's catch can report failure; the finally block still
            // closes the streams and disconnects.
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // Releases the connection on success and on failure alike.
            conn.disconnect();
        }

    }

    /**
     * Copy files to the target location
     *
     * @param sourcePath Source location
     * @param targetPath target location
     * @throws Exception
     */
    public void copyFromAssets(Context context, String sourcePath, String targetPath,
                               ProgressListener progressListener) throws Exception {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            if (context == null) {
                throw new RuntimeException("context can not be null");
            }

            String assetsSource = sourcePath;
            if (assetsSource.toLowerCase().startsWith("file:///android_asset/")) {
                assetsSource = assetsSource.substring("file:///android_asset/".length(), assetsSource.length());
            }

            inputStream = context.getAssets().open(assetsSource);
            // The total is the byte count the stream reports as readable without blocking, taken
            // once before copying.
            final int totalSize = inputStream.available();
            outputStream = new FileOutputStream(targetPath);
            byte[] b = new byte[4 * 1024];
            int done = 0;
            int readSize = 0;
            while (true) {
                readSize = inputStream.read(b);
                if (readSize == -1) {
                    break;
                }
                outputStream.write(b, 0, readSize);

                done += readSize;
                final int copyDone = done;
                // Each chunk's count is copied into a final local so the posted runnable reports
                // that chunk's value and not a later one.
                TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (progressListener != null) {
                            progressListener.onProgress(copyDone, totalSize);
                        }
                    }
                });

            }

            // Posted after all progress posts, so on the main thread's queue it runs after them.
            TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onComplete();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }

    }

    /**
     * Base listener with empty methods, so a subclass overrides only the events it needs.
     */
    public static class ProgressListener {
        /**
         * @param downloadSize Download complete size
         * @param totalSize    Total length
         */
        public void onProgress(int downloadSize, int totalSize) {

        }

        public void onComplete() {

        }

    }

}
