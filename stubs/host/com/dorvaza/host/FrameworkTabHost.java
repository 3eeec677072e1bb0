/*
 * Host stand-in: Robolectric's own TabHost shadow never starts a tab's intent, so this empty
 * shadow takes its place and the framework's own TabHost code runs.
 */
package com.dorvaza.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {
}
