/*
 * Shows a full-screen black frame with a center-cropped splash image, then runs a list of boot
 * validation checks before launching Game2Activity. The checks are started from two places: a
 * pre-draw listener on the image, and onResume. RunChecks walks the list in order, shows the
 * prompt of the first unresolved check and stops, marking itself busy so further calls do nothing
 * until onResume clears the flag. When every check is resolved, it starts Game2Activity without
 * animation and finishes the splash.
 */
package com.pridaria.game2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FragmentActivity
{
    final List<BootValidationCheck> checks = new ArrayList<>();
    private boolean isProcessingChecks = false;

    private void startMainActivity()
    {
        Intent intent = new Intent(this, Game2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // overridePendingTransition(0, 0) together with FLAG_ACTIVITY_NO_ANIMATION suppresses the
        // transition, and finish removes the splash so Back does not return to it.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set up game begin system time
        Game2Activity.setAppStartSystemTime();
        FrameLayout frame = new FrameLayout(this);
        ViewGroup.LayoutParams flParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.setLayoutParams(flParams);
        frame.setBackgroundColor(Color.BLACK);

        // Game logo
        ImageView logoView = new ImageView(this);
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg));
        logoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.setWillNotDraw(false);
        frame.addView(logoView);

        setContentView(frame);

        // Register boot validation checks
        checks.add(new WebViewCheck());

        // Run the boot checks once the splash has gone through several pre-draw passes;
        // they start after the 5th pre-draw call.
        logoView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw()
                    {
                        // Toggling visibility requests another layout and draw, so pre-draw keeps
                        // firing and the counter keeps advancing.
                        logoView.setVisibility(View.GONE);
                        logoView.setVisibility(View.VISIBLE);

                        mLogoViewPreDrawCount++;

                        if (mLogoViewPreDrawCount > 4)
                        {
                            // Remove this listener. It's not needed anymore.
                            logoView.getViewTreeObserver().removeOnPreDrawListener(this);

                            RunChecks();
                        }

                        // Returning true lets each frame draw instead of cancelling it.
                        return true;
                    }
                }
        );
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reset isProcessingChecks so the checks will be re-run
        isProcessingChecks = false;

        // Coming back from a prompt resumes the activity, which checks the list again; this call
        // can also run before the pre-draw trigger fires.
        RunChecks();
    }

    private void RunChecks()
    {
        if (isProcessingChecks)
            return;

        for (BootValidationCheck check : checks)
        {
            // IsResolved and ShowPrompt receive this activity, so a check can inspect its state or
            // show UI on it.
            if (!check.IsResolved(this))
            {
                // The flag is set before prompting so the pre-draw trigger does not open a second
                // prompt while one is pending; only onResume clears it.
                isProcessingChecks = true;
                check.ShowPrompt(this);
                return;
            }
        }

        startMainActivity();
    }

    // Number of times this activity's logo view has been pre-drawn.
    private static int mLogoViewPreDrawCount = 0;
}
