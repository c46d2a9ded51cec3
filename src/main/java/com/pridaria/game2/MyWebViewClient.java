/*
 * Sends the WebView's page loads and load errors to native code. Each page load gets the next
 * request number: its start and URL, and its end, go to the engine. The newer error callback
 * converts the arguments of a main-frame error and calls the older one, which calls
 * GL2JNILib.nativeWebViewLoadFailed when the failing URL contains "http"; a failed subresource
 * is not a failed page.
 */
package com.pridaria.game2;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

public class MyWebViewClient extends WebViewClient {
    private int requestNum = 0;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        requestNum++;
        GL2JNILib.nativeWebViewBeginUrlLoad(requestNum);
        GL2JNILib.nativeWebViewUrlLoad(requestNum, url.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        GL2JNILib.nativeWebViewEndUrlLoad();
    }

    // Handle url
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl)
    {
        // This is a substring test, so http and https URLs, and any URL with "http" elsewhere in
        // it, trigger the native call; all other URLs are ignored.
        if (failingUrl.contains("http"))
        {
            GL2JNILib.nativeWebViewLoadFailed();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        if (request.isForMainFrame())
        {
            onReceivedError(view,
                    error.getErrorCode(),
                    error.getDescription().toString(),
                    request.getUrl().toString());
        }
    }
}
