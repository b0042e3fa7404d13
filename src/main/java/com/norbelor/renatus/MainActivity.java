/*
 * Subclasses FlutterFragmentActivity without adding or overriding anything, so all behavior is
 * inherited.
 */
package com.norbelor.renatus;

import io.flutter.embedding.android.FlutterFragmentActivity;

public final class MainActivity extends FlutterFragmentActivity {
}
