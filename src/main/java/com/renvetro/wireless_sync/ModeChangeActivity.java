/*
 * A bare Activity that runs only the base onCreate, with no layout or logic of its own.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.os.Bundle;

public class ModeChangeActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
