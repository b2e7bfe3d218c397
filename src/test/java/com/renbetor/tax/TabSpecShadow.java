package com.renbetor.tax;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Test-only: replaces Robolectric's ShadowTabSpec so the real TabSpec keeps its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
