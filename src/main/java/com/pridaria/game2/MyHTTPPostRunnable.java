/*
 * Sends one JSON body by HTTP POST on whatever thread runs it, with the API key and checksum as
 * request headers. On success it hands the first response line to other threads through static
 * fields guarded by a shared mutex. A caller polls IsResponseAvailable and then calls
 * GetResponseString, which clears the flag, so each stored response shows as available once.
 * Because the response slot is static, all instances share it and a newer response overwrites an
 * older one.
 */
package com.pridaria.game2;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class MyHTTPPostRunnable implements Runnable {
    private final String m_postURL;
    private final String m_queryString;
    private final String m_apiKey;
    private final String m_checkSum;

    public MyHTTPPostRunnable(String postURL,String queryStr,String apiKey,String checkSum)
    {
        m_postURL = postURL;
        m_queryString = queryStr;
        m_apiKey = apiKey;
        m_checkSum = checkSum;
        // Building a new request clears the availability flag, so a response left over from an
        // earlier request stops being reported as available.
        s_responseAvailable = false;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(m_postURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setRequestProperty("apikey", m_apiKey);
            urlConnection.setRequestProperty("checksum", m_checkSum);
            urlConnection.setDoOutput(true);
            // the body is sent as UTF-8, so its length is counted in encoded bytes
            byte[] queryBytes = m_queryString.getBytes("UTF-8");
            // Fixed-length streaming sends a Content-Length header and streams the body without
            // buffering all of it; writing more or fewer bytes than this count makes the request
            // fail.
            urlConnection.setFixedLengthStreamingMode(queryBytes.length);
            urlConnection.setDefaultUseCaches(false);
            urlConnection.setUseCaches(false);

            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(m_queryString);
            writer.flush();

            // check whether query is successful.
            BufferedReader in;
            String data;
            // Any status other than 200, including other 2xx codes, counts as failure. The error
            // body is logged line by line and nothing is stored, so IsResponseAvailable stays
            // false.
            if (urlConnection.getResponseCode() != 200) {
                in = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                while ((data = in.readLine()) != null) {
                    Log.e("data",data);
                }
            }else{
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Only the first line is kept, so a multi-line response body is cut down to its
                // first line.
                data = in.readLine();
                if(data != null) {
                    Log.i("data", data);
                    // store the response string.
                    SetResponseString(data);
                }
            }
        } catch (Exception e) {

        }finally{
            // disconnect runs on success and on failure, which releases the connection.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    // shared response string of HTTP POST query response between this thread and main thread.
    final static Object mutex = new Object();
    private static String s_responseString;
    private static boolean s_responseAvailable;
    public static void SetResponseString(String responseString)
    {
        synchronized (mutex){
            s_responseString = responseString;
            s_responseAvailable = true;
        }
    }
    public static String GetResponseString()
    {
        synchronized (mutex){
            // Reading consumes the flag: a second call returns the same string, but
            // IsResponseAvailable is false afterwards.
            s_responseAvailable = false;
            return s_responseString;
        }
    }
    public static boolean IsResponseAvailable()
    {
        synchronized (mutex){
            return s_responseAvailable;
        }
    }
}
