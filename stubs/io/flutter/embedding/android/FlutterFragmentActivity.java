package io.flutter.embedding.android;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the Flutter embedding's host activity: the Flutter engine and its Dart side
 * cannot run here. It is a plain FragmentActivity, so the app's activity can host fragments
 * and bottom sheets as the real one does.
 */
public class FlutterFragmentActivity extends FragmentActivity {
}
