/*
 * Stand-in for the store's licence server, a host that is not rebuilt (see the README). The download
 * service asks it for the URLs of the app's expansion files; this stand-in refuses every request,
 * so nothing passes the licence check.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

class LicenceServer {
    /** The expansion files' URLs for a licensed app, or null when the server refuses. */
    static String[] requestFileUrls(Context c, String publicKey, byte[] salt) {
        return null;
    }
}
