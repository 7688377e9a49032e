/*
 * Wraps an optional payment return code so it can travel in a Parcel: writeToParcel stores the
 * single string, and the creator reads it back, so a null code comes back as null.
 */
package com.obvator.welritec.paylibnative.ui.common

import android.os.Parcel
import android.os.Parcelable

data class PaymentReturnCode(val code: String?) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    private class PaymentReturnCodeCreator : Parcelable.Creator<PaymentReturnCode> {
        override fun createFromParcel(parcel: Parcel): PaymentReturnCode {
            return PaymentReturnCode(parcel.readString())
        }

        override fun newArray(size: Int): Array<PaymentReturnCode?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Parcel looks for it when
         * rebuilding the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentReturnCode> = PaymentReturnCodeCreator()
    }
}
