/*
 * Runs an HTTP GET in the task's background step, buffers the whole response body in memory and
 * reports it to an HttpTaskListener. doInBackground returns 0 on success or 1 on any exception,
 * publishing the running byte count with each chunk. onProgressUpdate hands the listener the bytes
 * received so far, onPostExecute builds an HttpResponse from the connection's status, headers and
 * the buffer, and onCancelled forwards cancellation to OnCancel.
 */
package com.king.hooks;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The web task to make HTTP Get requests.
 *
 */
public class HttpGetTask extends HttpTask {

    final String tag = "HttpGetTask";
    /**
     * Null until doInBackground starts reading; after that it holds every byte read so far.
     */
    ByteArrayOutputStream mResponseBuffer;
    /**
     * Size in bytes of each read chunk.
     */
    int mBufferSize = 4092;

    HttpGetTask(HttpTaskListener listener) {
        super();
        mListener = listener;
        mResponseBuffer = null;
    }

    @Override
    protected Long doInBackground(HttpRequest... requests) {
        HttpRequest request = requests[0];
        Long nRetVal = 0L;
        Log.d(tag, "doInBackground");

        try {
            Log.d(tag, "URL:" + request.GetURL());
            OpenConnection(request);
            mConnection.connect();

            InputStream inStream = new BufferedInputStream(mConnection.getInputStream());
            mResponseBuffer = new ByteArrayOutputStream();
            // Passed to the listener as the expected total, next to the running count.
            int contentLength = mConnection.getContentLength();
            int bytesProcessed = 0;
            byte[] buffer = new byte[mBufferSize];

            // A cancel stops reading between chunks; the method then still returns 0, leaving a
            // partial body.
            while ( !isCancelled() ) {
                int iBytesRead = inStream.read(buffer);

                // All done reading.
                if ( iBytesRead == -1 ) {
                    break;
                }

                Log.d(tag, "Read" + Integer.toString(iBytesRead) + "bytes");

                bytesProcessed += iBytesRead;

                mResponseBuffer.write(buffer, 0, iBytesRead);

                // Example: a 10000-byte body whose reads fill the buffer arrives as 4092, 4092 and
                // 1816 bytes and reports 4092, 8184 and 10000.
                publishProgress(bytesProcessed, contentLength);
            }
        } catch (Exception e) {
            Log.d(tag, "Exception:" + e.toString());
            nRetVal = 1L;
        } finally {
            // Disconnect runs on success and failure alike; onPostExecute later reads headers and
            // status from this same connection object.
            if ( mConnection != null ) {
                mConnection.disconnect();
            }
        }

        return nRetVal;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onPostExecute(Long nResult) {
        Log.d(tag, "HttpGetTask:onPostExecute");

        super.onPostExecute(nResult);
        HttpResponse response = new HttpResponse();

        // On failure, result code 1 is set, and the status code too when there is one; an
        // exception from reading it is ignored.
        if(nResult != 0) {
            response.mResultCode = 1;
            try {
                response.SetStatusCode(mConnection.getResponseCode());
            } catch (Exception e) {
            }
        }
        else {

            HttpHeaders headers = new HttpHeaders();

            Map<String, List<String>> mapHeaders = mConnection.getHeaderFields();
            // Only the first value of each header is kept; extra values are logged and dropped.
            for(Map.Entry<String, List<String>> entry : mapHeaders.entrySet()) {
                if(entry.getValue().size() > 1 )
                {
                    Log.d(tag, "Warning: Found http header with more than 1 value.");
                }
                headers.AddHeader(entry.getKey(), entry.getValue().get(0));
            }
        try {
            response.SetHeaders(headers);
            response.SetContent(mResponseBuffer != null ? mResponseBuffer.toByteArray() : null);
            response.SetStatusCode(mConnection.getResponseCode());
            response.SetResultCode(GetResultCode(mConnection.getResponseCode()));


        }
        catch(Exception e)
        {
            Log.d(tag, "Error:" + e.toString());
        }
        }
        mListener.OnResponse(response);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mListener.OnCancel();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.d(tag, "HttpGetTask:onCancelled");

        super.onProgressUpdate(progress);

        if ( !isCancelled() ) {
            // Hands the listener a copy of every byte received so far, not just the newest chunk.
            mListener.OnProgress(progress[0], progress[1], mResponseBuffer.toByteArray());
        }
    }
}
