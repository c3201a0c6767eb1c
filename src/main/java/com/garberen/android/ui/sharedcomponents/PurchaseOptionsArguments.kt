/*
 * Bundles a list of purchase options with the screen's text lines, purchase type and completion
 * action into a Parcelable for passing between screens. The list is written as a count followed by
 * each option's own parcel form, then the scalar fields in a fixed order, and the creator must
 * read them back in exactly that order. line3 and paymentMethod may be null; the other strings are
 * required.
 */
package com.garberen.android.ui.sharedcomponents

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.model.PurchaseOption

data class PurchaseOptionsArguments(
        val purchaseOptions: List<PurchaseOption>,
        val screenName: String,
        val purchaseType: Int,
        val line1: String,
        val line2: String,
        val line3: String?, // can be null
        val paymentMethod: String?,
        val completeAction: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first so the reader knows how many PurchaseOption records follow; an
        // empty list writes 0 and no records.
        parcel.writeInt(purchaseOptions.size)
        purchaseOptions.forEach { p -> p.writeToParcel(parcel, 0) }
        parcel.writeString(screenName)
        parcel.writeInt(purchaseType)
        parcel.writeString(line1)
        parcel.writeString(line2)
        parcel.writeString(line3)
        parcel.writeString(paymentMethod)
        parcel.writeInt(completeAction)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseOptionsArguments> = PurchaseOptionsArgumentsCreator()
    }

    class PurchaseOptionsArgumentsCreator : Parcelable.Creator<PurchaseOptionsArguments> {
        override fun createFromParcel(parcel: Parcel): PurchaseOptionsArguments {
            return PurchaseOptionsArguments(
                    mutableListOf<PurchaseOption>().apply {
                        // Each createFromParcel call moves the parcel past one option, so a count
                        // of 3 reads three options before screenName is read.
                        repeat(parcel.readInt()) {
                            add(PurchaseOption.CREATOR.createFromParcel(parcel))
                        }
                    },
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<PurchaseOptionsArguments?> {
            return kotlin.arrayOfNulls(size)
        }
    }
}
