package googleplay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Play's purchase screen: no payment can be made here, so every purchase is
 * answered unpaid (RESULT_CANCELED).
 */
public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
