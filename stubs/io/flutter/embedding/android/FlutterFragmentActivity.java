// Stand-in for the Flutter embedding's io.flutter.embedding.android.FlutterFragmentActivity: on create it finds
// or adds its FlutterFragment (tag "flutter_fragment"), which takes the engine from provideFlutterEngine (else a
// new one) and hands it to configureFlutterEngine; new intents and permission results go on to the engine's plugins.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    protected static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";

    protected FlutterFragment flutterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (flutterFragment == null) {
            flutterFragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag(TAG_FLUTTER_FRAGMENT);
        }
        if (flutterFragment == null) {
            flutterFragment = new FlutterFragment();
            getSupportFragmentManager().add(flutterFragment, TAG_FLUTTER_FRAGMENT);
        }
        flutterFragment.delegate.onAttach(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getFlutterEngine() != null) {
            getFlutterEngine().getActivityControlSurface().onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getFlutterEngine() != null) {
            getFlutterEngine().getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getFlutterEngine() != null) {
            getFlutterEngine().getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        if (getFlutterEngine() != null) {
            getFlutterEngine().getActivityControlSurface().detachFromActivity();
        }
        super.onDestroy();
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /** The real one registers the generated plugins unless the engine was injected; apps override it. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterFragment == null ? null : flutterFragment.getFlutterEngine();
    }
}
