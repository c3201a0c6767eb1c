package com.garberen.android.ui.pets

/** Wraps API data as [LiveData] elements while providing context about its loading status. */
data class Resource<T>(val status: Status, val data: T?, val message: String?) {

    enum class Status {
        /** Operation was successful and [data] is available. */
        SUCCESS,

        /** Operation failed with [message]. */
        ERROR,

        /** Operation is pending and returning progress [data], if any. */
        LOADING;
    }

    companion object {
        /**
         * Success from this factory carries no message, and data may still be null.
         */
        fun <T> success(data: T?) : Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        /**
         * Data defaults to null, so an error drops previous data unless it is passed in.
         */
        fun <T> error(message: String?, data: T? = null) : Resource<T> {
            return Resource(Status.ERROR, data, message)
        }

        fun <T> loading(data: T?) : Resource<T> {
            return Resource(Status.LOADING, data, null)
        }
    }
}
