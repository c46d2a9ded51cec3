/*
 * Runs an HTTP POST from MyHTTPPostRunnable off the calling thread and forwards that class's
 * static response getters, so the caller starts a post and then polls for its result.
 */
package com.pridaria.game2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VelsaVioManager {

    /**
     * Returns at once with a fresh single-thread executor per call; the caller polls
     * IsResponseAvailable and then reads GetResponseString.
     */
    public static void HttpPost(String url, String queryString, String apiKey, String checkSum) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new MyHTTPPostRunnable(url, queryString, apiKey, checkSum));
        executor.shutdown(); // the post still runs; its thread ends after it
    }

    public static String GetResponseString()
    {
        return MyHTTPPostRunnable.GetResponseString();
    }

    public static boolean IsResponseAvailable()
    {
        return MyHTTPPostRunnable.IsResponseAvailable();
    }

}
