/*
 * Holds one payment card's number, holder name, expiry date, CVV length, postal code and card
 * type, and carries them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and CREATOR is what the platform calls to
 * rebuild an instance from a parcel.
 */
package com.evdedex.internal;

import android.os.Parcel;
import android.os.Parcelable;

import io.card.payment.CardType;

public final class CardDetails implements Parcelable {
    public String cardNumber;

    private CardType cardType;
    private String cardholderName;
    private String expiryDate;
    private int    cvvLength;
    private String postalCode;

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.cardNumber);
        out.writeString(this.cardholderName);
        out.writeString(this.expiryDate);
        out.writeInt(this.cvvLength);
        out.writeString(this.postalCode);
        // The card type is sent as its enum ordinal, with -1 standing for null; for example, the
        // third CardType constant is written as 2 and read back through CardType.values()[2].
        out.writeInt(this.cardType == null ? -1 : this.cardType.ordinal());
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CardDetails> CREATOR = new Parcelable.Creator<CardDetails>() {
        public CardDetails createFromParcel(Parcel in) {
            return new CardDetails(in);
        }

        public CardDetails[] newArray(int size) {
            return new CardDetails[size];
        }
    };

    protected CardDetails(Parcel in) {
        cardNumber = in.readString();
        cardholderName = in.readString();
        expiryDate = in.readString();
        cvvLength = in.readInt();
        postalCode = in.readString();
        int tmpCardType = in.readInt();
        this.cardType = tmpCardType == -1 ? null : CardType.values()[tmpCardType];
    }

    public CardDetails() {
    }
}
