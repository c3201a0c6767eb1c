/*
 * Hosts a React Native screen inside a plain Activity. onCreate builds a ReactInstanceManager from
 * the bundled JS asset, the autolinked packages and the app's own package. It then starts the
 * "RNApp" component with theme colours as props and shows its root view. The lifecycle callbacks
 * pass pause, resume, destroy and back presses on to that manager. When the JS side does not
 * consume a back press, the manager calls invokeDefaultOnBackPressed.
 */
package com.garberen.android.ui.termsandcondition;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.soloader.SoLoader;
import com.garberen.android.MainReactPackage;
import com.garberen.android.util.HexColors;

import java.util.ArrayList;

public class TermsActivity extends Activity implements DefaultHardwareBackBtnHandler {

    private ReactInstanceManager reactInstanceManager;
    private ReactRootView reactRootView;

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS leaves the back press unhandled, so it goes straight to
        // the Activity default rather than back into onBackPressed below.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Native libraries must be initialised before any React Native class loads native code.
        SoLoader.init(this, false);

        PackageList packProvider = new PackageList(getApplication());
        ArrayList<ReactPackage> packages = packProvider.getPackages();
        // Added after the autolinked packages so the app's own native modules are registered in
        // the same instance.
        packages.add(new MainReactPackage());

        reactRootView = new ReactRootView(this);
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
        builder.setApplication(this.getApplication());
        builder.setBundleAssetName("index.android.bundle");
        builder.setJSMainModulePath("index.android");
        builder.addPackages(packages);
        // JS loads only from the packaged asset, with no dev server.
        builder.setUseDeveloperSupport(false);
        // The instance starts at BEFORE_CREATE, and onResume moves it forward through
        // onHostResume.
        builder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
        reactInstanceManager = builder.build();

        Bundle initialProps = new Bundle();
        // The JS root receives the header and on-primary colours as hex strings so it can match
        // the native theme.
        initialProps.putString("primaryColor", HexColors.ColorHex.getHeaderColorHex(this));
        initialProps.putString("textColor", HexColors.ColorHex.getOnPrimaryColorHex(this));
        reactRootView.startReactApplication(reactInstanceManager, "RNApp", initialProps);

        setContentView(reactRootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React Native's developer menu and consumes the event; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(this, this);
        }
    }
}
