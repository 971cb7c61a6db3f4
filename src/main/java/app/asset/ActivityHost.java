/*
 * Contract through which the platform layer reaches the current activity and its resume hook.
 */
package app.asset;

import android.app.Activity;

public interface ActivityHost {
	Activity getActivity();

	void onResume2();
}
