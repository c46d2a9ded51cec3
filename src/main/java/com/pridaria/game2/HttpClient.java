/*
 * Fetches the body of a URL with HTTP GET, either blocking or on a background thread. getUrl
 * always returns a Response: a null message with the bytes on success, or an error message with
 * null bytes. The async calls give each download an integer id kept in a shared map. Callers start
 * with getUrlAsync, poll isGetUrlAsyncFinished, read getUrlAsyncResponse, then call
 * cleanupGetUrlAsync to drop the entry.
 */
package com.pridaria.game2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {

    /**
     * Ids start at 1 and are never reused, so the first call returns 1, the next 2.
     */
    private static int nextRequestId = 1;
    private static Map<Integer, DownloadThread> downloadThreads = new HashMap<Integer, DownloadThread>();

    /**
     * Every exception is caught and turned into a message, so this never throws.
     */
    public static Response getUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                InputStream inputStream = new BufferedInputStream(conn.getInputStream());

                byte[] response = readStream(inputStream);

                return new Response(null, response);
            } finally {
                // Runs on success and on read failure, so the connection is released either way.
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            return new Response("malformed url:" + e.getMessage(), null);
        } catch (IOException e) {
            return new Response("IO exception:" + e.getMessage(), null);
        } catch (Throwable e) {
            return new Response("exception:" + e.getMessage(), null);
        }
    }

    public static int getUrlAsync(String urlString) {
        int id = nextRequestId++;

        DownloadThread downloadThread = new DownloadThread(urlString);
        // Registered before start so a poll right after this call finds the id.
        downloadThreads.put(Integer.valueOf(id), downloadThread);
        downloadThread.start();

        return id;
    }

    /**
     * Returns 1 when done, 0 while running, and -1 for an id never issued or already cleaned up.
     */
    public static int isGetUrlAsyncFinished(int id) {
        DownloadThread downloadThread = downloadThreads.get(Integer.valueOf(id));
        if (null != downloadThread) {
            return downloadThread.isFinished() ? 1 : 0;
        } else {
            return -1;
        }
    }

    /**
     * Null both while the download runs and for an unknown id.
     */
    public static Response getUrlAsyncResponse(int id) {
        DownloadThread downloadThread = downloadThreads.get(Integer.valueOf(id));
        if (null != downloadThread) {
            return downloadThread.getResponse();
        } else {
            return null;
        }
    }

    /**
     * Only forgets the id; a thread still running keeps going, and later polls return -1.
     */
    public static void cleanupGetUrlAsync(int id) {
        downloadThreads.remove(Integer.valueOf(id));
    }

    private static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            // A 10000-byte body is read as 4096, 4096 and 1808 bytes.
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();

            return baos.toByteArray();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
            try {
                baos.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static final class Response {

        private final String message;
        private final byte[] response;

        public Response(String message, byte[] response) {
            this.message = message;
            this.response = response;
        }

        public final String getMessage() {
            return message;
        }

        public final byte[] getResponse() {
            return response;
        }
    }

    private static final class DownloadThread extends Thread {

        private final String urlString;
        /**
         * Volatile so a value written by the download thread is seen by polling threads; it stays
         * null until getUrl returns.
         */
        private volatile Response response;

        public DownloadThread(String urlString) {
            this.urlString = urlString;
        }

        public boolean isFinished() {
            return response != null;
        }

        public Response getResponse() {
            return response;
        }

        @Override
        public void run() {
            response = getUrl(urlString);
        }
    }
}
