/*
 * Model of a sold-gold product that Gson fills from JSON and that Android can pass through a
 * Parcel. writeToParcel writes the fields in a fixed order, with the image list written as a count
 * followed by each string, and CREATOR's createFromParcel reads them back in exactly that order,
 * so both methods must change together.
 */
package com.spark.debla.data.network.models.response.sellGold

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Product(
    @SerializedName("desc")
    val desc: String?,

    @SerializedName("id")
    val id: Int,

    @SerializedName("images")
    var images: ArrayList<String> = arrayListOf(),

    @SerializedName("name")
    val name: String?,

    @SerializedName("phone")
    val phone: String?,

    @SerializedName("delete")
    val delete: String?,
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeInt(id)
        // The count tells createFromParcel how many strings to read, so an empty list writes 0 and
        // reads back as an empty list.
        parcel.writeInt(images.size)
        images.forEach { imageUri ->
            parcel.writeString(imageUri)
        }
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(delete)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Product> {
            override fun createFromParcel(parcel: Parcel): Product {
                return Product(
                    parcel.readString(),
                    parcel.readInt(),
                    arrayListOf<String>().apply {
                        val size = parcel.readInt()
                        for (i in 0 until size) {
                            // Each image string is asserted non-null, so a null entry written into
                            // the list would throw here.
                            add(parcel.readString()!!)
                        }
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }
        }
    }
}
