// Stand-in for the Flutter embedding's io.flutter.embedding.android.FlutterFragment: the fragment that holds the
// Flutter engine (no view is rendered here).
package io.flutter.embedding.android;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragment extends Fragment {
    public final FlutterActivityAndFragmentDelegate delegate = new FlutterActivityAndFragmentDelegate();

    public FlutterEngine getFlutterEngine() {
        return delegate.flutterEngine;
    }
}
