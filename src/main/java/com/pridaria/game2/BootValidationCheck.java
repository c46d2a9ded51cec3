/*
 * Implementations show a prompt, then report whether the check is resolved, using the application
 * context.
 */
package com.pridaria.game2;

import android.content.Context;

// A check that has to be resolved before the game is allowed to start.
interface BootValidationCheck
{
    void ShowPrompt(Context applicationContext);
    boolean IsResolved(Context applicationContext);
}
