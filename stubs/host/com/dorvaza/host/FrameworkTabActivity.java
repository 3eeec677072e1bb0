/*
 * Host stand-in: an empty shadow of TabActivity, so the framework's own code runs.
 */
package com.dorvaza.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class FrameworkTabActivity extends FrameworkActivityGroup {
}
