/*
 * Host stand-in: on SDK 35 a LocalActivityManager start asks whether the intent is for an SDK
 * sandbox activity, which fails without a context here. The phone has no SDK sandbox: no intent
 * is one.
 */
package com.dorvaza.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
