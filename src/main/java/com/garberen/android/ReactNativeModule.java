/*
 * Exposes a native module to React Native JavaScript under the name "ReactBridge". callAPI sends a
 * terms acceptance for the signed-in user through Retrofit asynchronously; neither the success nor
 * the failure callback does anything. getPrimaryColor returns the header colour as a "#rrggbb"
 * string on the JS thread's synchronous call.
 */
package com.garberen.android;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garberen.android.network.Api;
import com.garberen.android.ui.termsandcondition.TermsAcceptService;
import com.garberen.pennrosemanagementcontainer.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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

    /**
     * Needs a signed-in user: getCurrentUser() must be non-null when this runs.
     */
    private void postData() {
        Api.retrofit()
                .create(TermsAcceptService.class)
                .acceptTerms(Application.getInstance().getCurrentUser().getId())
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }
                });
    }

    @ReactMethod
    public void callAPI() {
        postData();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPrimaryColor() {
        // Drops the alpha byte: 0xFF1A2B3C gives "ff1a2b3c", substring(2) gives "1a2b3c", and the
        // result is "#1a2b3c" in lowercase.
        return "#" + Integer.toHexString(
                ContextCompat.getColor(Application.getAppContext(), R.color.colorHeader)
        ).substring(2);
    }
}
