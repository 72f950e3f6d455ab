/*
 * Decides when to show RateDialog and opens the store listing for it. showRateIfNeeded bumps a
 * call counter in the fit_sp_rate preferences, then shows the dialog on every even count unless
 * the feedback or rate flag set by RateDialog is already true.
 */
package com.live.screen.locker.wallpaper.applock.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.live.screen.locker.wallpaper.applock.util.PrefUtils;

public class RateUtil {

	public static void openPlayStore(Context activity) {
		try {
			// Uses a market: URI for this app's own package; if no app can handle it, a short
			// toast is shown, and any other exception passes to the caller.
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, "No Play Store installed on device", Toast.LENGTH_SHORT).show();
		}
	}

	public static void incrementCount(Context context, String key) {

		int count = PrefUtils.getInt(context, "fit_sp_rate", key);
		// A stored -1 counts as zero, so the first increment stores 1.
		if (count == -1) {
			count = 0;
		}
		count += 1;
		PrefUtils.putInt(context, "fit_sp_rate", key, count);
	}

	public static void showRateIfNeeded(Context context) {

		RateUtil.incrementCount(context, "fit_key_in_success_count");

		int successCount = PrefUtils.getInt(context, "fit_sp_rate", "fit_key_in_success_count");
		boolean hasGivenFeedback = PrefUtils.getBoolean(context, "fit_sp_rate", "fit_key_feedback");
		boolean hasRated    = PrefUtils.getBoolean(context, "fit_sp_rate", "fit_key_rate");

		// The counter is bumped before the check, so the first call stores 1 and skips the dialog,
		// and the second stores 2 and shows it.
		if (!hasGivenFeedback && !hasRated && successCount % 2 == 0 ) { //每两次，显示这个对话框

			RateUtil.showRateDialog(context);
		}
	}

	private static void showRateDialog(Context context) {
		RateDialog rateDialog = new RateDialog(context);
		rateDialog.show();
	}
}
