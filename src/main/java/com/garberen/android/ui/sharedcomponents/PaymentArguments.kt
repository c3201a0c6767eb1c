/*
 * Carries the details of one payment as a Parcelable so they can travel in a Bundle or Intent
 * between screens. writeToParcel and PaymentArgumentsCreator must write and read the same fields
 * in the same order, because a Parcel holds no field names; line3 and paymentMethod are the only
 * values allowed to be null.
 */
package com.garberen.android.ui.sharedcomponents

import android.os.Parcel
import android.os.Parcelable

data class PaymentArguments(
        val purchaseOptionName: String,
        val line1: String,
        val line2: String,
        val line3: String?, // can be null
        val price: String,
        val paymentMethod: String?,
        val completeAction: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(purchaseOptionName)
        parcel.writeString(line1)
        parcel.writeString(line2)
        parcel.writeString(line3)
        parcel.writeString(price)
        parcel.writeString(paymentMethod)
        parcel.writeInt(completeAction)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentArguments> = PaymentArgumentsCreator()
    }

    class PaymentArgumentsCreator : Parcelable.Creator<PaymentArguments> {
        /**
         * Reads the fields back in writeToParcel's order; the !! on the four required strings
         * throws if the parcel holds null in any of those slots.
         */
        override fun createFromParcel(parcel: Parcel): PaymentArguments {
            return PaymentArguments(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<PaymentArguments?> {
            return kotlin.arrayOfNulls(size)
        }
    }
}
