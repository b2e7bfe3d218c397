package com.renbetor.tax;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Test-only: replaces Robolectric's ShadowTabHost, which fakes addTab, so tab activities are created as on a device. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
