package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for card.io's CreditCard: a scanned card number.
 */
public class CreditCard implements Parcelable {
	public String cardNumber;

	public CreditCard(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/** The number in display groups: 4-6-5 for 15 digits, else groups of 4. */
	public String getFormattedCardNumber() {
		int[] groups = cardNumber.length() == 15 ? new int[] { 4, 6, 5 } : null;
		StringBuilder sb = new StringBuilder();
		int start = 0;
		for (int i = 0; start < cardNumber.length(); i++) {
			int end = Math.min(cardNumber.length(), start + (groups != null ? groups[i] : 4));
			if (start > 0)
				sb.append(' ');
			sb.append(cardNumber, start, end);
			start = end;
		}
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the number is parcelled; card.io's CreditCard also parcels expiry, CVV and postal
		// code.
		dest.writeString(cardNumber);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel source) {
			return new CreditCard(source.readString());
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
