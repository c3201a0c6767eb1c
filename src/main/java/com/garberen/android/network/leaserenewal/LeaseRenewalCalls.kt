/*
 * Wraps selectOption so that callers pass plain ids. One extension sends a renewal with the chosen
 * option id; the other sends a decline with renewing false and no option.
 */
package com.garberen.android.network.leaserenewal

import com.garberen.android.network.SuccessResponse
import retrofit2.Call

fun LeaseRenewalApi.selectOption(
    offerId: String,
    residencyId: String,
    optionId: String,
): Call<SuccessResponse> {
    // Resolves to the interface method, because the second argument is a
    // LeaseRenewalOptionSelection rather than a String.
    return selectOption(
        offerId,
        LeaseRenewalOptionSelection(
            residencyId = residencyId,
            renewing = true,
            optionId = optionId,
        )
    )
}

fun LeaseRenewalApi.doNotRenew(
    offerId: String,
    residencyId: String,
): Call<SuccessResponse> {
    return selectOption(
        offerId,
        LeaseRenewalOptionSelection(
            residencyId = residencyId,
            renewing = false,
            optionId = null,
        ),
    )
}
