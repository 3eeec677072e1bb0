/*
 * Host stand-in: an empty shadow of TabHost.TabSpec, so the framework's own code runs.
 */
package com.dorvaza.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class FrameworkTabSpec {
}
