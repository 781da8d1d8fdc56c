/*
 * Starts the card scanner as soon as this activity is created and waits for its result. Expiry,
 * CVV and postal code are not required, and manual entry stays allowed. A scan result is sent to
 * the script executor's handler as an SMS_SCANCARD message carrying the formatted card number. The
 * activity then finishes, whether or not a result came back.
 */
package com.wellebex.mobile.scancard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.hsbrowser.HSBrowserApplication;
import com.wellebex.mobile.tool.Constant;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class ScanCardActivity extends Activity {
	private static final String MY_CARDIO_APP_TOKEN = "YOUR_CARDIO_APP_TOKEN";
	public static String scanFinish = null;
	private int MY_SCAN_REQUEST_CODE = 100;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_APP_TOKEN, MY_CARDIO_APP_TOKEN);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);   
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false); 
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
 
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false); 

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);
        // Only an intent carrying the scan result extra is forwarded. A null intent, or one
        // without that extra, goes straight to finish().
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
        	CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
        	
			ScriptExecutor se = ((HSBrowserApplication) getApplication()).getScriptExecutor();
			Handler transTagHandler = null;
	        // The handler is reached through the application object. If there is no executor or no
	        // handler, the card number is dropped without error.
	        if (se != null) {
				transTagHandler = se.getTranslateHander();
	        }
	        if (null != transTagHandler) {
	        	// obtainMessage binds the message to this handler, so sendToTarget delivers the
	        	// number to it under the "cardnumber" key.
	        	Message smsg = transTagHandler.obtainMessage(Constant.SMS_SCANCARD);
	        	Bundle bd = new Bundle();
	        	bd.putString("cardnumber", scanResult.getFormattedCardNumber());
	        	smsg.setData(bd);
	        	smsg.sendToTarget();
	        }
		}
		ScanCardActivity.this.finish();
    }
}
