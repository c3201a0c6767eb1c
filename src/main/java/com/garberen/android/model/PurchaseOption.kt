/*
 * Gson-mapped purchasable option holding id, name and a price kept as text. It implements both
 * Java Serializable and Android Parcelable.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PurchaseOption(
    @SerializedName("id") val id: String, @SerializedName("name") val name: String,
    @SerializedName("price") val price: String) : Serializable, Parcelable {

  /**
   * Writes the three strings in the same order that createFromParcel reads them.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(name)
    parcel.writeString(price)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<PurchaseOption> {
    /**
     * The !! makes the read throw NullPointerException when any string comes back null, since all
     * three fields are non-nullable.
     */
    override fun createFromParcel(parcel: Parcel): PurchaseOption {
      return PurchaseOption(
          id = parcel.readString()!!,
          name = parcel.readString()!!,
          price = parcel.readString()!!
      )
    }

    override fun newArray(size: Int): Array<PurchaseOption?> {
      return arrayOfNulls(size)
    }
  }

}
