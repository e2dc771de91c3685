/*
 * Entry activity that reuses EbookActivity's launch routing unchanged.
 */
package jp.co.ixvano.ebook;

import android.os.Bundle;

public class StartActivity extends EbookActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
}
