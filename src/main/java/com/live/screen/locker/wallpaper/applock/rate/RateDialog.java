/*
 * Shows a fixed-size, non-cancelable five-star rating dialog in which tapping a star animates the
 * stars up to it and switches which action view is visible: feedback for one to four stars, rate
 * for five. initViews, run from onCreate, inflates the layout, wires every star and both buttons
 * to onClick, and sizes the window. onClick drives updateStars, which fades the chosen stars at
 * once and schedules staggered pop animations through the shared Handler. Choosing feedback or
 * rate stores a flag in the fit_sp_rate preferences and dismisses the dialog, and RateUtil reads
 * those flags to stop offering it.
 */
package com.live.screen.locker.wallpaper.applock.rate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;

public class RateDialog extends Dialog implements View.OnClickListener {

	private ImageView	star1;
	private ImageView	star2;
	private ImageView	star3;
	private ImageView	star4;
	private ImageView	star5;
	private View		rateView;
	private View		feedbackView;
	private ImageView	closeView;

	/**
	 * Used for inflation and dp conversion; in onClick it is cast to Activity for the feedback and
	 * store launches, so a non-Activity context makes those casts throw inside their try blocks.
	 */
	private Context		context;

	/**
	 * Protected, so it is built from this package, as RateUtil.showRateDialog does, with the
	 * DialogTheme style.
	 */
	protected RateDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		View view = View.inflate(context, R.layout.cl_layout_rate_dialog, null);

		closeView = (ImageView) view.findViewById(R.id.iv_rate_close);
		closeView.setOnClickListener(this);

		star1 = (ImageView) view.findViewById(R.id.iv_star_1);
		star1.setOnClickListener(this);
		star2 = (ImageView) view.findViewById(R.id.iv_star_2);
		star2.setOnClickListener(this);
		star3 = (ImageView) view.findViewById(R.id.iv_star_3);
		star3.setOnClickListener(this);
		star4 = (ImageView) view.findViewById(R.id.iv_star_4);
		star4.setOnClickListener(this);
		star5 = (ImageView) view.findViewById(R.id.iv_star_5);
		star5.setOnClickListener(this);

		feedbackView = view.findViewById(R.id.iv_feedback);
		feedbackView.setOnClickListener(this);
		rateView = view.findViewById(R.id.iv_rate);
		rateView.setOnClickListener(this);

		setContentView(view);

		// Window attributes are set after setContentView, giving a centered 300 by 300 dp box
		// whatever size the layout asks for.
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		p.width = ScreenUtils.dpToPx(context.getApplicationContext(), 300.0f);
		p.height = ScreenUtils.dpToPx(context.getApplicationContext(), 300.0f);
		dialogWindow.setAttributes(p);

		// Neither back press nor an outside touch closes it, so only the close, feedback and rate
		// views dismiss the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_rate_close:

			this.dismiss();
			break;
		// Stars above the tapped one are reset to the unchecked image here; the tapped star and
		// those below it get the checked image later, from the delayed pop runnables.
		case R.id.iv_star_1:
			star2.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			star3.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			star4.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			star5.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			rateView.setVisibility(View.GONE);
			feedbackView.setVisibility(View.VISIBLE);

			updateStars(1);
			break;
		case R.id.iv_star_2:
			star3.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			star4.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			star5.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			rateView.setVisibility(View.GONE);
			feedbackView.setVisibility(View.VISIBLE);

			updateStars(2);
			break;
		case R.id.iv_star_3:
			star4.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			star5.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			rateView.setVisibility(View.GONE);
			feedbackView.setVisibility(View.VISIBLE);

			updateStars(3);
			break;
		case R.id.iv_star_4:
			star5.setImageResource(R.mipmap.rate_dialog_star_unchecked);
			rateView.setVisibility(View.GONE);
			feedbackView.setVisibility(View.VISIBLE);

			updateStars(4);
			break;
		// Five stars is the only choice that shows the rate view; every other star shows the
		// feedback view instead.
		case R.id.iv_star_5:
			feedbackView.setVisibility(View.GONE);
			rateView.setVisibility(View.VISIBLE);
			feedbackView.setVisibility(View.GONE);

			updateStars(5);
			break;
		case R.id.iv_feedback:
			try {
				FeedbackLauncher feedbackLauncher = new FeedbackLauncher((Activity) context);

				feedbackLauncher.launch();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// Written in finally, so the flag is stored and the dialog closes even when the
				// launch throws; once it is true, RateUtil.showRateIfNeeded no longer shows the
				// dialog.
				PrefUtils.putBoolean(context, "fit_sp_rate", "fit_key_feedback",true); 
				this.dismiss();
			}
			break;
		case R.id.iv_rate:
			try {
				RateUtil.openPlayStore((Activity) context);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				PrefUtils.putBoolean(context, "fit_sp_rate", "fit_key_rate",true); 
				this.dismiss();
			}
		}
	}

	/**
	 * Created on the looper of the thread that constructs the dialog; it runs the delayed star
	 * runnables posted by updateStars.
	 */
	private Handler	handler		= new Handler();

	/**
	 * Fades stars 1 to n over 186 ms, then pops them one by one, 62 ms apart, starting at 186 ms;
	 * for n = 3 the pops run at 186, 248 and 310 ms. Any n other than 1 to 4 is handled as 5.
	 */
	private void updateStars(int n) {

		if (n == 1) {
			fadeStars(186, star1);
			handler.postDelayed(star1Runnable, 186);
		} else if (n == 2) {
			fadeStars(186, star1, star2);
			handler.postDelayed(star1Runnable, 186);
			handler.postDelayed(star2Runnable, 248);
		} else if (n == 3) {
			fadeStars(186, star1, star2, star3);
			handler.postDelayed(star1Runnable, 186);
			handler.postDelayed(star2Runnable, 248);
			handler.postDelayed(star3Runnable, 310);
		} else if (n == 4) {
			fadeStars(186, star1, star2, star3, star4);
			handler.postDelayed(star1Runnable, 186);
			handler.postDelayed(star2Runnable, 248);
			handler.postDelayed(star3Runnable, 310);
			handler.postDelayed(star4Runnable, 372);
		} else {
			fadeStars(186, star1, star2, star3, star4, star5);
			handler.postDelayed(star1Runnable, 186);
			handler.postDelayed(star2Runnable, 248);
			handler.postDelayed(star3Runnable, 310);
			handler.postDelayed(star4Runnable, 372);
			handler.postDelayed(star5Runnable, 434);
		}

	}

	/**
	 * Each runnable reads its star field only when it runs, after initViews has assigned it, and
	 * each pop lasts 248 ms.
	 */
	private Runnable	star1Runnable	= new Runnable() {

											@Override
											public void run() {
												animateStar(star1, 248);
											}
										};
	private Runnable	star2Runnable	= new Runnable() {

											@Override
											public void run() {
												animateStar(star2, 248);
											}
										};
	private Runnable	star3Runnable	= new Runnable() {

											@Override
											public void run() {
												animateStar(star3, 248);
											}
										};
	private Runnable	star4Runnable	= new Runnable() {

											@Override
											public void run() {
												animateStar(star4, 248);
											}
										};
	private Runnable	star5Runnable	= new Runnable() {

											@Override
											public void run() {
												animateStar(star5, 248);
											}
										};

	private void animateStar(ImageView star, long duration) {

		// pop the star up and back while marking it checked

		ObjectAnimator animScaleX = ObjectAnimator.ofFloat(star, "scaleX", 0.9f, 1.2f, 1f);
		ObjectAnimator animScaleY = ObjectAnimator.ofFloat(star, "scaleY", 0.9f, 1.2f, 1f);

		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animScaleX, animScaleY);
		animSet.setDuration(duration);
		animSet.start();

		// The checked image and full alpha are applied as the pop starts rather than when it ends,
		// which restores stars left at alpha 0 by fadeStars.
		star.setImageResource(R.mipmap.rate_dialog_star_checked);
		star.setAlpha(1f);
	}

	private void fadeStars(long duration, ImageView... stars) {
		if (stars == null || stars.length == 0) {
			return;
		}
		for (ImageView star : stars) {
			// Star one fades out and back to full alpha; the other stars end at alpha 0 and stay
			// hidden until their pop runnable sets alpha back to 1.
			if (star == star1) {
				ObjectAnimator alphaOn = ObjectAnimator.ofFloat(star, "alpha", 1f, 0f, 1f);
				alphaOn.setDuration(duration).start();
			} else {

				ObjectAnimator alphaOff = ObjectAnimator.ofFloat(star, "alpha", 1f, 0f);
				alphaOff.setDuration(duration).start();

			}
		}

	}
}
