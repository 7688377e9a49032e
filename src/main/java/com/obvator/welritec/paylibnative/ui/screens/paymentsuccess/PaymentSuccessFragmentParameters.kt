/*
 * Carries the payment-success screen settings across a Parcel. writeToParcel writes the fields in
 * a fixed order and CREATOR reads them back in the same order, so any change to one has to be
 * mirrored in the other. Booleans are written as 1 or 0. The nullable paymentReturnCode is
 * preceded by a presence flag, and its own writeToParcel and CREATOR handle the contents.
 */
package com.obvator.welritec.paylibnative.ui.screens.paymentsuccess

import android.os.Parcel
import android.os.Parcelable
import com.obvator.welritec.paylibnative.ui.common.PaymentReturnCode

internal data class PaymentSuccessFragmentParameters(
    val isInvoiceDetailsShouldBeShown: Boolean,
    val paymentReturnCode: PaymentReturnCode? = null,
    val paymentVisibleAmountLabel: String? = null,
    val isSubscription: Boolean,
    val additionalMessage: String? = null
) : Parcelable{
    override fun describeContents(): Int {
        // 0 means the parcel contains no file descriptors.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Written as 1 or 0; the reader treats any non-zero value as true.
        out.writeInt(if (isInvoiceDetailsShouldBeShown) 1 else 0)
        // A 0 flag alone means null; a 1 flag is followed by the code's own fields.
        if (paymentReturnCode == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            paymentReturnCode.writeToParcel(out, flags)
        }
        // writeString also accepts null, and readString returns it as null.
        out.writeString(paymentVisibleAmountLabel)
        out.writeInt(if (isSubscription) 1 else 0)
        out.writeString(additionalMessage)
    }
    private class PaymentSuccessFragmentParametersCreator :
        Parcelable.Creator<PaymentSuccessFragmentParameters> {
        override fun createFromParcel(parcel: Parcel): PaymentSuccessFragmentParameters {
            return PaymentSuccessFragmentParameters(
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else PaymentReturnCode.CREATOR.createFromParcel(
                    parcel
                ),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaymentSuccessFragmentParameters?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentSuccessFragmentParameters> =
            PaymentSuccessFragmentParametersCreator()
    }
}
