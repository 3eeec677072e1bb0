/*
 * Host stand-in: an empty shadow of ActivityGroup, so the framework's own LocalActivityManager
 * starts each tab's activities.
 */
package com.dorvaza.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class FrameworkActivityGroup extends FrameworkActivity {
}
