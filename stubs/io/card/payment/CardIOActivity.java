package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for card.io's CardIOActivity, the card scan screen. A camera is a device this machine
 * lacks, so the card it "reads" is the number in the system property {@value #NUMBER_PROPERTY}:
 * it returns RESULT_OK with a {@link CreditCard} under {@link #EXTRA_SCAN_RESULT}, or
 * RESULT_CANCELED without one when the property is unset or empty. The request extras are
 * accepted and, as only the number is read, not used.
 */
public class CardIOActivity extends Activity {
	public static final String NUMBER_PROPERTY = "stub.cardio.number";

	public static final String EXTRA_APP_TOKEN = "io.card.payment.appToken";
	public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
	public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
	public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
	public static final String EXTRA_USE_CARDIO_LOGO = "io.card.payment.useCardIOLogo";
	public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
	public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String number = System.getProperty(NUMBER_PROPERTY, "");
		if (number.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, new CreditCard(number)));
		}
		finish();
	}
}
