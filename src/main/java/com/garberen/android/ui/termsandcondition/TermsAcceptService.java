/*
 * Declares a Retrofit call that POSTs to the terms-acceptance endpoint, with the given id placed
 * into the path.
 */
package com.garberen.android.ui.termsandcondition;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

import okhttp3.ResponseBody;

public interface TermsAcceptService {
    @POST("/api/terms-and-conditions/accept/{id}")
    Call<ResponseBody> acceptTerms(@Path("id") String id);
}
