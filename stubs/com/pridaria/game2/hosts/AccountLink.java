/*
 * Stand-in for the account-link sign-in service, a host that is not rebuilt here: there is no
 * account to sign in with, so every sign-in ends canceled.
 */
package com.pridaria.game2.hosts;

import android.app.Activity;

public final class AccountLink {
    public interface Listener {
        void onSignInComplete(String link, String id, boolean canceled);
    }

    public static void signIn(Activity activity, Listener listener) {
        listener.onSignInComplete("", "", true);
    }
}
