/*
 * Sends a POST with a body of known length and collects the reply into memory for an
 * HttpTaskListener, whether the status is a success or an error. doInBackground streams the
 * request content in 4092-byte chunks, then reads the reply body, and returns 0, or 1 if anything
 * throws. onPostExecute turns that into an HttpResponse with headers, body, status and a mapped
 * result code, and onCancelled reports OnCancel.
 */
package com.king.hooks;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * The web task to make HTTP Post requests.
 *
 */
public class HttpPostTask extends HttpTask {

	private final String tag = "HttpPostTask";
    private int mBufferSize = 4092;
    private ByteArrayOutputStream mResponseBuffer;

    HttpPostTask(HttpTaskListener listener) {
        super();
        mListener = listener;
    }

	@Override
	protected Long doInBackground(HttpRequest... requests) {
		HttpRequest request = requests[0];
		Long nRetVal = 0L;
		Log.d(tag, "doInBackground");

		try {
            Log.d(tag, "URL:" + request.GetURL());
            OpenConnection(request);
            mConnection.setDoOutput(true);
            mConnection.setRequestMethod("POST");
            // The body is streamed with this fixed length, so it must equal the number of bytes in
            // GetContent that are written below.
            mConnection.setFixedLengthStreamingMode(request.GetContentLength());
            mConnection.connect();

            ByteArrayInputStream byteStream = new ByteArrayInputStream(request.GetContent());

            OutputStream outStream = mConnection.getOutputStream();

            int iBytesRead = 0;
            byte[] buffer = new byte[mBufferSize];

            // A cancel stops writing between chunks; the stream is still flushed and closed
            // afterwards.
            while ( !isCancelled() ) {

                iBytesRead = byteStream.read(buffer);

                if ( iBytesRead == -1 ) {
                    break;
                }

                outStream.write(buffer, 0, iBytesRead);
            }

            outStream.flush();
            outStream.close();

            // The same buffer is reused for reading the response. A 4xx or 5xx status has its body,
            // if any, on the error stream.
            InputStream inStream = mConnection.getResponseCode() < 400 ?
                    mConnection.getInputStream() : mConnection.getErrorStream();
            // A missing error stream is read as an empty body, so the response content becomes an
            // empty array.
            inStream = new BufferedInputStream(inStream != null ? inStream : new ByteArrayInputStream(new byte[0]));
            mResponseBuffer = new ByteArrayOutputStream();

            // As with writing, a cancel ends reading early, leaving a partial body and a 0 result.
            while ( !isCancelled() ) {

                iBytesRead = inStream.read(buffer);

                if ( iBytesRead == -1 ) {
                    break;
                }

                mResponseBuffer.write(buffer, 0, iBytesRead);
            }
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
        Log.d(tag, "HttpPostTask:onPostExecute");
        super.onPostExecute(nResult);
        HttpResponse response = new HttpResponse();

        // On failure only result code 1 is set; headers, content and status stay unset.
        if(nResult != 0) {
            response.mResultCode = 1;
        }
        else {
            HttpHeaders headers = new HttpHeaders();

            Map<String, List<String>> mapHeaders = mConnection.getHeaderFields();
            for(Map.Entry<String, List<String>> entry : mapHeaders.entrySet()) {
                if(entry.getValue().size() > 1 )
                {
                    Log.d(tag, "Warning: Found http header with more than 1 value.");
                }
                // Only the first value of each header is kept.
                headers.AddHeader(entry.getKey(), entry.getValue().get(0));
            }

        try {
            response.SetHeaders(headers);
            response.SetContent(mResponseBuffer.toByteArray());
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
        Log.d(tag, "HttpPostTask:onCancelled");
        super.onCancelled();
        mListener.OnCancel();
    }
}
