/*
 * Holds the lease renewal screen's state. loadOffer fetches an offer by id and publishes Loaded or
 * ErrorLoading, and only after that can selectOption or doNotRenew submit a choice for the loaded
 * offer. Each submission raises the loading flag while the call runs. It then moves to a success
 * state on a successful response or to ErrorLoading on an HTTP error, and on a network failure it
 * emits a null one-shot message without changing the view state. Retrofit delivers enqueue
 * callbacks on the Android main thread, where setValue is allowed.
 */
package com.garberen.android.ui.leaserenewaloffers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.model.LeaseRenewalOffer
import com.garberen.android.network.SuccessResponse
import com.garberen.android.network.leaserenewal.LeaseRenewalApi
import com.garberen.android.network.leaserenewal.doNotRenew
import com.garberen.android.network.leaserenewal.selectOption
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.captureMessage
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaseRenewalOffersViewModel : ViewModel() {
    private val service: LeaseRenewalApi by lazy { LeaseRenewalApi.api() }

    private val loadingState = MutableLiveData(false)
    val loading: LiveData<Boolean>
        get() = loadingState

    private val _viewState = MutableLiveData<LeaseRenewalViewState>(LeaseRenewalViewState.Idle)
    val viewState: LiveData<LeaseRenewalViewState>
        get() = _viewState

    private val _messageEvent = SingleLiveEvent<String?>()
    val messageEvent: SingleLiveEvent<String?>
        get() = _messageEvent

    /**
     * Runs the block only while the state is Loaded, and in any other state reports the state's
     * class name through captureMessage instead. Once a submit succeeds or returns an HTTP error,
     * the state leaves Loaded, so a second submit is reported and not sent.
     */
    private fun withSelectedOffer(block: (offer: LeaseRenewalOffer) -> Unit) {
        (viewState.value as? LeaseRenewalViewState.Loaded)?.let {
            block.invoke(it.leaseRenewalOffer)
        } ?: captureMessage(
            "View in unexpected state when selecting option",
            "error",
            mapOf("view_state" to viewState.value?.javaClass.toString())
        )
    }

    fun loadOffer(id: String) {
        service.getLeaseRenewalOffer(id).enqueue(object : Callback<LeaseRenewalOffer> {
            override fun onFailure(call: Call<LeaseRenewalOffer>, t: Throwable) {
                // A network failure while loading carries no message, so ErrorLoading gets null.
                _viewState.value = LeaseRenewalViewState.ErrorLoading(null)
            }

            override fun onResponse(call: Call<LeaseRenewalOffer>, response: Response<LeaseRenewalOffer>) {
                val offer = response.body()
                // A successful status with an empty body is also treated as a load error.
                if (response.isSuccessful && offer != null) {
                    _viewState.value = LeaseRenewalViewState.Loaded(offer)
                } else {
                    _viewState.value = LeaseRenewalViewState.ErrorLoading(response.errorMessage())
                }
            }
        })
    }

    fun selectOption(optionId: String) {
        withSelectedOffer { offer ->
            loadingState.value = true
            // The offer's id and residencyId must be non-null here, or the !! operators throw.
            service.selectOption(offer.id!!, offer.residencyId!!, optionId)
                .enqueue(object : Callback<SuccessResponse> {
                    override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                        loadingState.value = false
                        // A network failure leaves the view state on Loaded, so another submit can
                        // still go through, and the null message is delivered once to observers.
                        messageEvent.setValue(null)
                    }

                    override fun onResponse(
                        call: Call<SuccessResponse>,
                        response: Response<SuccessResponse>
                    ) {
                        loadingState.value = false

                        if (response.isSuccessful) {
                            // The confirmation text comes from the already loaded offer, not from
                            // the response, and a missing message becomes an empty string.
                            _viewState.value = LeaseRenewalViewState.SelectOptionSuccess(offer.confirmationMessage.orEmpty())
                        } else {
                            _viewState.value = LeaseRenewalViewState.ErrorLoading(response.errorMessage())
                        }
                    }
                })
        }
    }

    fun doNotRenew() {
        withSelectedOffer { offer ->
            loadingState.value = true
            service.doNotRenew(offer.id!!, offer.residencyId!!)
                .enqueue(object : Callback<SuccessResponse> {
                    override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                        loadingState.value = false
                        messageEvent.setValue(null)
                    }

                    override fun onResponse(
                        call: Call<SuccessResponse>,
                        response: Response<SuccessResponse>
                    ) {
                        loadingState.value = false

                        if (response.isSuccessful) {
                            // The loaded offer must carry a surveyId, or the !! throws at this
                            // point.
                            _viewState.value = LeaseRenewalViewState.DoNotRenewSuccess(offer.surveyId!!)
                        } else {
                            _viewState.value = LeaseRenewalViewState.ErrorLoading(response.errorMessage())
                        }
                    }
                })
        }
    }
}
