package com.garberen.android;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garberen.android.network.Api;
import com.garberen.android.ui.termsandcondition.TermsAcceptService;
import com.garberen.pennrosemanagementcontainer.R;

import l.b_2;
import l.d_2;
import l.r;

import okhttp3.ResponseBody;

public class ReactNativeModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public ReactNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ReactBridge";
    }

    private void postData() {
        Api.getRetrofit()
                .b(TermsAcceptService.class)
                .acceptTerms(Application.getInstance().getCurrentUser().getId())
                .b(new d_2<ResponseBody>() {

                    @Override
                    public void a(b_2<ResponseBody> call, Throwable t) {
                    }

                    @Override
                    public void b(b_2<ResponseBody> call, r<ResponseBody> response) {

                    }
                });
    }

    @ReactMethod
    public void callAPI() {
        postData();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPrimaryColor() {
        return "#" + Integer.toHexString(
                ContextCompat.getColor(Application.getAppContext(), R.color.colorHeader)
        ).substring(2);
    }
}
