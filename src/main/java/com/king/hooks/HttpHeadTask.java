/*
 * Sends a request over the connection that HttpTask opens, reads only its status and headers, and
 * reports them to an HttpTaskListener as an HttpResponse with no content. A background result of 1
 * becomes result code 1 with nothing else set. On 0, onPostExecute copies the first value of each
 * header and the status, and maps the status through GetResultCode.
 */
package com.king.hooks;

import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * The web task to make HTTP Head requests.
 *
 */
public class HttpHeadTask extends HttpTask {

    final String tag = "HttpHeadTask";
    HttpHeadTask(HttpTaskListener listener) {
        super();
        mListener = listener;
    }

    /**
     * Connects and reads the status and headers but no body, so that onPostExecute can still take
     * them from the connection after it is disconnected. Returns 1 on any exception.
     */
    @Override
    protected Long doInBackground(HttpRequest... requests) {
        HttpRequest request = requests[0];
        Long nRetVal = 0L;
        Log.d(tag, "doInBackground");

        try {
            Log.d(tag, "URL:" + request.GetURL());
            OpenConnection(request);
            mConnection.connect();
            // Called only to make sure the response has been received before disconnect; the value
            // is read again in onPostExecute.
            mConnection.getResponseCode();
        } catch (Exception e) {
            Log.d(tag, "Exception:" + e.toString());
            nRetVal = 1L;
        } finally {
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
        super.onPostExecute(nResult);

        HttpResponse response = new HttpResponse();

        // On failure only result code 1 is set; no status code is read.
        if(nResult !=0) {
            response.mResultCode = 1;
        }
        else
        {
            HttpHeaders headers = new HttpHeaders();

            Map<String, List<String>> mapHeaders = mConnection.getHeaderFields();
            // Extra values of a header are logged and dropped, keeping the first.
            for(Map.Entry<String, List<String>> entry : mapHeaders.entrySet()) {
                if(entry.getValue().size() > 1 )
                {
                    Log.d(tag, "Warning: Found http header with more than 1 value.");
                }
                headers.AddHeader(entry.getKey(), entry.getValue().get(0));
            }
            try
            {
                response.SetHeaders(headers);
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
        Log.d(tag, "HttpHeadTask:onCancelled");

        super.onCancelled();
        mListener.OnCancel();
    }
}
