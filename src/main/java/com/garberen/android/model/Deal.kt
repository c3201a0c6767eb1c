/*
 * Holds one deal that Gson builds from the JSON keys named in @SerializedName, and packs it into
 * an Android Parcel so it can pass between components. writeToParcel writes the nine fields in
 * declaration order, and DealCreator reads them back in that same order, so any change to one side
 * must be made to the other.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Deal(
  @SerializedName("id") val id: String,
  @SerializedName("company") val company: String,
  @SerializedName("category") val category: String,
  @SerializedName("subtitle") val subtitle: String,
  @SerializedName("details") val details: String,
  @SerializedName("redemption_type") val redemptionType: String,
  @SerializedName("redemption_url") val redemptionUrl: String?,
  @SerializedName("cover_image_url") val coverImageUrl: String,
  @SerializedName("featured") val featured: Boolean
) : Parcelable {
  class DealCreator : Parcelable.Creator<Deal> {
    override fun createFromParcel(source: Parcel) = Deal(
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readInt() != 0
    )

    override fun newArray(size: Int): Array<Deal?> = arrayOfNulls(size)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(company)
    dest.writeString(category)
    dest.writeString(subtitle)
    dest.writeString(details)
    dest.writeString(redemptionType)
    dest.writeString(redemptionUrl)
    dest.writeString(coverImageUrl)
    // The Boolean goes into the parcel as an int, 1 for true and 0 for false, and createFromParcel
    // reads any nonzero int as true.
    dest.writeInt(if (featured) 1 else 0)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Deal> = DealCreator()
  }
}
