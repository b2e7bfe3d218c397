/*
 * Makes the SDK's sandbox-activity check answer false for every context and intent, so each
 * launched activity, including embedded tab ones, is treated as a regular activity.
 */
package com.renbetor.tax;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only: SDK 35's performLaunchActivity asks this for the embedded tab activities; no intent is a sandbox one here. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxShadow {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
