package com.htc.lib1.cc.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.ShadowLinearLayout;

import java.text.NumberFormat;

/**
 * A dialog showing a progress indicator and an optional text message.
 */
public class HtcProgressDialog extends HtcAlertDialog {

	ProgressBar mProgress;
	TextView mProgressNumber;
	String mProgressNumberFormat;
	TextView mProgressPercent;
	NumberFormat mProgressPercentFormat;

	private int mProgressStyle = 0;
	private boolean mHasTitle = false;
	private boolean mIndeterminate;
	private Drawable mIndeterminateDrawable;
	private Drawable mProgressDrawable;
	private TextView mMessageView;

	private int mMax;
	private CharSequence mMessage;
	private int mProgressVal;
	private int mSecondaryProgressVal;
	private int mIncrementBy;
	private int mIncrementSecondaryBy;
	private Handler mViewUpdateHandler;
	private boolean mHasStarted;
	private boolean mAllCaps;
	private boolean mHasMessage = false;
	private long mShowTime;
	private long mDismissTime;
	/**
	 * Creates a HtcProgressDialog with a circular, spinning progress bar. This
	 * is the default.
	 * 
	 * @param context the parent context
	 */
	public HtcProgressDialog(Context context) {
		super(context);
		initFormats();
	}

	private void initFormats() {
		mProgressNumberFormat = "%1d/%2d";
		mProgressPercentFormat = NumberFormat.getPercentInstance();
		mProgressPercentFormat.setMaximumFractionDigits(0);
		setInverseBackgroundForced(false);
		mAllCaps = HtcResUtil.isInAllCapsLocale(getContext());
		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LayoutInflater inflater = LayoutInflater.from(getContext());

		if (mProgressStyle == 1) {

			/* Updates the number and percent text views. */
			mViewUpdateHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					/* Update the number and percent */
					int progress = mProgress.getProgress();
					int max = mProgress.getMax();

					if (mProgressNumber != null) {
						String formatString = mProgressNumberFormat;
						// A null format from setProgressNumberFormat falls back to the default.
						String format = (formatString == null)
								? "%1d/%2d"
								: formatString;
						mProgressNumber.setText(String.format(format, progress,
								max));
					}

					if (mProgressPercent != null) {
						// A max of zero gives a division by zero in double arithmetic, yielding
						// infinity or NaN rather than an exception.
						mProgressPercent.setText(mProgressPercentFormat.format(progress
								/ (double) max));
					}
				}

			};
			View view = inflater.inflate(
					R.j.alert_dialog_progress, null);
			mProgress = (ProgressBar) view
					.findViewById(R.h.progress);
			mProgressNumber = (TextView) view
					.findViewById(android.R.id.text2);
			mProgressPercent = (TextView) view
					.findViewById(R.h.progress_percent);

			setView(view);

		} else {
			if (!mHasTitle) {
				View view = inflater.inflate(R.j.progress_dialog, null);
				mProgress = (ProgressBar) view.findViewById(android.R.id.progress);
				mMessageView = (TextView) view.findViewById(android.R.id.message);
				setView(view);
			} else {
				// With a title, the bar and message come from the title layout, which only exists
				// after the parent's onCreate; adjustLayout binds them later.
				mProgress = null;
				mMessageView = null;
			}
		}
		// Values set before the views existed were buffered in fields; replay them now that
		// mProgress is bound. Zero or negative buffered values are skipped, so they never reach
		// the bar.
		if (mMax > 0) {
			setMax(mMax);
		}
		if (mProgressVal > 0) {
			setProgress(mProgressVal);
		}
		if (mSecondaryProgressVal > 0) {
			setSecondaryProgress(mSecondaryProgressVal);
		}
		if (mIncrementBy > 0) {
			incrementProgressBy(mIncrementBy);
		}
		if (mIncrementSecondaryBy > 0) {
			incrementSecondaryProgressBy(mIncrementSecondaryBy);
		}
		if (mProgressDrawable != null) {
			setProgressDrawable(mProgressDrawable);
		}
		if (mIndeterminateDrawable != null) {
			setIndeterminateDrawable(mIndeterminateDrawable);
		}
		if (mMessage != null) {
			setMessage(mMessage);
		}
		// Always applied, since false is a meaningful buffered value too.
		setIndeterminate(mIndeterminate);
		onProgressChanged();
		// Must run after the views are set, because the parent builds its content from the view
		// passed to setView.
		super.onCreate(savedInstanceState);

		/* The layout can only be adjusted once the content view has been set up */
		adjustLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
		mHasStarted = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHasStarted = false;
	}

	/**
	 * Set the current progress.
	 * 
	 * @param value the current progress
	 * @see #setMax(int)
	 */
	public void setProgress(int value) {
		// Progress is buffered until the bar exists, then replayed in onCreate or adjustLayout.
		if (null != mProgress) {
			mProgress.setProgress(value);
			onProgressChanged();
		} else {
			mProgressVal = value;
		}
	}

	/**
	 * Set the secondary current progress.
	 * 
	 * @param secondaryProgress the current secondary progress
	 * @see #setMax(int)
	 */
	public void setSecondaryProgress(int secondaryProgress) {
		if (null != mProgress) {
			mProgress.setSecondaryProgress(secondaryProgress);
			onProgressChanged();
		} else {
			mSecondaryProgressVal = secondaryProgress;
		}
	}

	/**
	 * Set the maximum progress.
	 * 
	 * @param max the upper range of this progress bar
	 * @see #setProgress(int)
	 */
	public void setMax(int max) {
		if (null != mProgress) {
			mProgress.setMax(max);
			onProgressChanged();
		} else {
			mMax = max;
		}
	}

	/**
	 * Increase the progress bar by the specified amount.
	 * 
	 * @param diff the amount by which the progress bar should be incremented
	 */
	public void incrementProgressBy(int diff) {
		if (null != mProgress) {
			mProgress.incrementProgressBy(diff);
			onProgressChanged();
		} else {
			// Increments accumulate while no bar exists, then are replayed as one increment in
			// onCreate.
			mIncrementBy += diff;
		}
	}

	/**
	 * Increase the secondary progress bar by the specified amount.
	 * 
	 * @param diff the amount by which the secondary progress bar should be incremented
	 */
	public void incrementSecondaryProgressBy(int diff) {
		if (null != mProgress) {
			mProgress.incrementSecondaryProgressBy(diff);
			onProgressChanged();
		} else {
			mIncrementSecondaryBy += diff;
		}
	}

	/**
	 * Set the drawable used for the progress bar.
	 * 
	 * @param d The drawable to be used.
	 */
	public void setProgressDrawable(Drawable d) {
		if (null != mProgress) {
			mProgress.setProgressDrawable(d);
		} else {
			mProgressDrawable = d;
		}
	}

	/**
	 * Set the drawable used for the indeterminate progress bar.
	 * 
	 * @param d The drawable to be used.
	 */
	public void setIndeterminateDrawable(Drawable d) {
		if (null != mProgress) {
			mProgress.setIndeterminateDrawable(d);
		} else {
			mIndeterminateDrawable = d;
		}
	}

	/**
	 * Change the indeterminate mode.
	 * 
	 * @param indeterminate the value that will be applied
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (null != mProgress) {
			mProgress.setIndeterminate(indeterminate);
		} else {
			mIndeterminate = indeterminate;
		}
	}

	/**
	 * Sets an additional message shown with the progress bar.
	 * 
	 * @param message the text to be shown
	 */
	@Override
	public void setMessage(CharSequence message) {
		// Once any message is set this stays true, even if null is set later; it decides the
		// horizontal layout in adjustLayout.
		if (null != message) {
			mHasMessage = true;
		}
		// Horizontal style and titled dialogs show the message through the parent dialog's message
		// area; otherwise the spinner layout's own text view is used, or the text is kept for
		// onCreate.
		if (mProgressStyle == 1 || mHasTitle) {
			super.setMessage(message);
		} else if (null != mMessageView) {
			mMessageView.setText(message);
		} else {
			mMessage = message;
		}
	}

	/**
	 * Sets the style of this HtcProgressDialog, either 0 for a spinning
	 * progress bar or 1 for a horizontal progress bar. The default is 0.
	 * 
	 * @param style the style
	 */
	public void setProgressStyle(int style) {
		// Read only in onCreate, so it must be called before the dialog is first shown.
		mProgressStyle = style;
	}

	/**
	 * Change the format of the small text showing current and maximum units of progress. The default is "%1d/%2d".
	 * This method will only work if the HtcProgressDialog was created with horizontal style.
	 * 
	 * @param format A string passed to {@link String#format String.format(String, Object...)}. <code>null</code> falls back to the default format.
	 */
	public void setProgressNumberFormat(String format) {
		mProgressNumberFormat = format;
		onProgressChanged();
	}

	/**
	 * Requests a refresh of the progress number and percent texts, which are only shown in the horizontal style.
	 */
	private void onProgressChanged() {
		if (mProgressStyle == 1) {
			// At most one refresh is queued; several changes in a row collapse into one text
			// update.
			if (null != mViewUpdateHandler && !mViewUpdateHandler.hasMessages(0)) {
				mViewUpdateHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Sets the title text displayed at the top of the dialog. Forces the inverse background if the title is not empty.
	 * 
	 * @param text The text to display in the title.
	 */
	@Override
	public void setTitle(CharSequence text) {
		super.setTitle(text);
		// Must be called before onCreate to choose the titled layout, since onCreate reads this
		// flag.
		mHasTitle = !TextUtils.isEmpty(text);
		if (mHasTitle) {
			setInverseBackgroundForced(true);
		}
	}

	@Override
	public void show() {
		mShowTime = SystemClock.uptimeMillis();
		super.show();
	}

	@Override
	public void dismiss() {
		mDismissTime = SystemClock.uptimeMillis();
		// make sure the progress dialog is shown long enough to be visible
		final long TIME_THRESHOLD = 300;
		long interval = mDismissTime - mShowTime;
		long sleep = TIME_THRESHOLD - interval;
		// Waits only when the dialog was shown (positive interval) and less than 300 ms ago; e.g.
		// dismissed 120 ms after show sleeps 180 ms. A zero show time after an earlier dismiss
		// gives a large interval and no wait.
		if ((0 < interval) && (0 < sleep)) {
			try {
				// Blocks the calling thread, usually the UI thread, for up to 300 ms.
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.dismiss();
		// Reset so a second dismiss without a new show does not wait again.
		mShowTime = 0;
		mDismissTime = 0;
	}

	private void adjustLayout() {
		if (1 != mProgressStyle && !mHasTitle) {
			View panelParent = findViewById(R.h.parentPanel);
			if (panelParent instanceof ShadowLinearLayout) {
				((ShadowLinearLayout) panelParent).setLayoutArg(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (null != mMessageView) {
				mMessageView.setAllCaps(mAllCaps);
			}
			ViewGroup vgParent = (null == mMessageView) ? null : (ViewGroup) mMessageView.getParent();
			if (null != vgParent) {
				Resources res = getContext().getResources();
				int paddingLeft = vgParent.getPaddingLeft();
				int paddingVertical = res.getDimensionPixelOffset(R.e.margin_m);
				vgParent.setPadding(paddingLeft, paddingVertical, vgParent.getPaddingRight(), paddingVertical);
			}
		} else if (1 != mProgressStyle && mHasTitle) {
			// Binds the bar and message from the titled layout; the bar is assumed to exist there.
			mProgress = (ProgressBar) findViewById(android.R.id.progress);
			mMessageView = (TextView) findViewById(R.h.message);
			// show the progress bar of the title layout
			mProgress.setVisibility(View.VISIBLE);
			// Replay the values buffered before the bar was bound.
			if (mMax > 0) {
				setMax(mMax);
			}
			if (mProgressVal > 0) {
				setProgress(mProgressVal);
			}
			if (mProgressDrawable != null) {
				setProgressDrawable(mProgressDrawable);
			}
			if (mIndeterminateDrawable != null) {
				setIndeterminateDrawable(mIndeterminateDrawable);
			}
			setIndeterminate(mIndeterminate);
		}

		if (1 == mProgressStyle) {
			if (mHasMessage) {

				/* Clear the weight of customPanel so it takes no extra space. */
				View customPanel = findViewById(R.h.customPanel);
				if (null != customPanel) {
					ViewGroup.LayoutParams customPanelLayout = customPanel.getLayoutParams();
					if (customPanelLayout instanceof LinearLayout.LayoutParams) {
						LinearLayout.LayoutParams customPanelLayoutParams = (LinearLayout.LayoutParams) customPanelLayout;
						// With no weight the panel takes only its content height, leaving space to
						// the message.
						customPanelLayoutParams.weight = 0;
						customPanel.setLayoutParams(customPanelLayout);
					}
				}
			}

			if (mHasMessage) {
				findViewById(R.h.contentPanel).setMinimumHeight(
						0);
			} else {
				// Without a message the custom area keeps at least one default list-item height.
				findViewById(R.h.custom).setMinimumHeight(
						getDefaultListItemHeight(getContext(), false));
			}

			if (!mHasMessage) {
				ViewGroup vgParent = (null == mProgress) ? null : (ViewGroup) mProgress.getParent();
				if (null != vgParent) {
					Resources res = getContext().getResources();
					vgParent.setPadding(vgParent.getPaddingLeft(),
							res.getDimensionPixelOffset(R.e.margin_m_2), vgParent.getPaddingRight(),
							res.getDimensionPixelOffset(R.e.margin_l));
				}
			}
		}
	}
}
