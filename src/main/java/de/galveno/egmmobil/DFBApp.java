/*
 * Sets up process-wide state at startup: ThreeTen time-zone data, then the library client with
 * both service base URLs, then injection. Multidex is installed earlier, when the base context
 * attaches.
 */
package de.galveno.egmmobil;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.jakewharton.threetenabp.AndroidThreeTen;

import de.galveno.egmmobil.lib.DFBLibApiClient;

public class DFBApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		AndroidThreeTen.init(this);
		DFBLibApiClient.init(this, BuildConfig.LIB_ENVIRONMENT, BuildConfig.SPECTATORS_REGISTRATION_ENVIRONMENT);

		Injection.start(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
