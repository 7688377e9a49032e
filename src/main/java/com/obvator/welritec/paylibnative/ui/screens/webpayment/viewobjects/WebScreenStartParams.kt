package com.obvator.welritec.paylibnative.ui.screens.webpayment.viewobjects

import android.os.Parcel
import android.os.Parcelable
import com.obvator.welritec.paylibnative.ui.common.startparams.StartParams

/**
 * Data class representing the parameters to initiate the web screen.
 *
 * @property isCardShouldBeSaved Indicates whether the card should be saved.
 * @property isBackEnabled Determines if going back is enabled on the web screen.
 * @property paymentUrl The URL for initiating the payment process.
 * @property isShouldRetry Indicates whether a retry should be attempted.
 */
internal data class WebScreenStartParams(
    val isCardShouldBeSaved: Boolean,
    val isBackEnabled: Boolean,
    val paymentUrl: String?,
    val isShouldRetry: Boolean,
) : StartParams, Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isCardShouldBeSaved) 1 else 0)
        out.writeInt(if (isBackEnabled) 1 else 0)
        out.writeString(paymentUrl)
        out.writeInt(if (isShouldRetry) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    private class WebScreenStartParamsCreator : Parcelable.Creator<WebScreenStartParams> {
        override fun createFromParcel(parcel: Parcel): WebScreenStartParams {
            return WebScreenStartParams(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<WebScreenStartParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Parcelable CREATOR for recreating WebScreenStartParams objects from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WebScreenStartParams> = WebScreenStartParamsCreator()
    }
}
