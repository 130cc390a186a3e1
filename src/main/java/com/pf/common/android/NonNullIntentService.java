/*
 * Lets IntentService subclasses be built without a name; the superclass receives null.
 */
package com.pf.common.android;

import android.app.IntentService;

public abstract class NonNullIntentService extends IntentService{
	protected NonNullIntentService() {
		super(null);
	}
}
