/*
 * Hosts the sample's screens as fragments swapped in one container. It turns the detection
 * activity's result into either a result screen or a result returned to whoever started this
 * activity. On creation it styles the status bar, loads an optional configuration into preferences
 * and shows the start page. onActivityResult sets an interrupt flag that onResume reads to show a
 * cancel toast, and fragments move between screens through the public switchTo methods, which all
 * go through switchFragment.
 */
package com.sensetime.sample.motionliveness;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.liveness.motion.type.LivenessDetectionConfiguration;
import com.sensetime.liveness.motion.util.ToastUtil;
import com.sensetime.sample.motionliveness.fragment.AbstractBaseFragment;
import com.sensetime.sample.motionliveness.fragment.DifficultyDegreeSettingFragment;
import com.sensetime.sample.motionliveness.fragment.LivenessResultFragment;
import com.sensetime.sample.motionliveness.fragment.SequenceSettingFragment;
import com.sensetime.sample.motionliveness.fragment.SettingFragment;
import com.sensetime.sample.motionliveness.fragment.StartPageFragment;
import com.sensetime.sample.motionliveness.util.PreferenceUtil;

public class MainActivity extends FragmentActivity {

	/**
	 * Extra keys under which the result code, SDK error code, cloud internal code and its message
	 * are passed to the result fragment and to a calling activity.
	 */
	public static final String EXTRA_RESULT_CODE = "extra_result_code";
	public static final String ARG_CLOUD_INTERNAL_CODE = "arg_cloud_internal_code";
	public static final String ARG_SDK_RESULT_CODE = "arg_sdk_result_code";
	public static final String ARG_CLOUD_INTERNAL_MESSAGE = "arg_cloud_internal_message";

	/**
	 * Cached so that returning to the start page reuses one instance, while every other screen
	 * gets a new fragment on each switch.
	 */
	private StartPageFragment mStartPageFragment = null;
	/**
	 * Set when detection reports an interruption and consumed by the next onResume, which Android
	 * runs after onActivityResult when this activity comes back to the front.
	 */
	private boolean mInterrupt = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Clear FLAG_TRANSLUCENT_STATUS flag:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//set transparent color
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			// Lay out content behind the status bar with a stable layout
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}

		// On API 23 and up both blocks run; this one also clears the translucent navigation flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final Window window = getWindow();
			// clear FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION flags:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//set transparent color
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		// Preferences are initialized before any configuration is written and before the first
		// fragment is shown.
		PreferenceUtil.init(this);
		LivenessDetectionConfiguration config = getIntent().getParcelableExtra("configuration");
		if (config != null) {
			PreferenceUtil.setAllConfig(config);
		}

		setContentView(R.layout.activity_main);
		switchFragment(Fragments.START, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mInterrupt) {
			mInterrupt = false;
			ToastUtil.show(this, getString(R.string.error_detection_canceled));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked and requestCode is ignored. A cancel finishes this activity;
		// any other result except 257 finishes it too when a caller waits for it, and otherwise
		// shows the result screen.
		switch (resultCode) {
			case RESULT_CANCELED:
				mInterrupt = false;
				setResult(resultCode, data);
				this.finish();
				break;
			// 检测被用户中断
			case MotionLivenessActivity.RESULT_INTERRUPTED:
				// Only the flag is set; the activity stays open and the toast appears in onResume.
				mInterrupt = true;
				break;
			default:
				mInterrupt = false;
				// The cloud internal code defaults to 0 when absent. A waiting caller always gets
				// RESULT_OK here, and the original code travels in EXTRA_RESULT_CODE.
				if (data != null) {
					// The same four values go into this bundle, which feeds the result fragment,
					// and into data, which is returned to a caller.
					Bundle bundle = data.getExtras();
					bundle.putInt(EXTRA_RESULT_CODE, resultCode);
					bundle.putString(ARG_SDK_RESULT_CODE, data.getStringExtra("result_sdk_error_code"));
					bundle.putInt(ARG_CLOUD_INTERNAL_CODE, data.getIntExtra("result_cloud_internal_error", 0));
					bundle.putString(ARG_CLOUD_INTERNAL_MESSAGE, data.getStringExtra("result_cloud_internal_message"));
					data.putExtra(EXTRA_RESULT_CODE, resultCode);
					data.putExtra(ARG_SDK_RESULT_CODE, data.getStringExtra("result_sdk_error_code"));
					data.putExtra(ARG_CLOUD_INTERNAL_CODE, data.getIntExtra("result_cloud_internal_error", 0));
					data.putExtra(ARG_CLOUD_INTERNAL_MESSAGE, data.getStringExtra("result_cloud_internal_message"));
					// getCallingActivity is null when this activity was started without
					// startActivityForResult, so there is nobody to return data to and the result
					// screen is shown instead.
					if (getCallingActivity() == null) {
						switchFragment(Fragments.RESULT, bundle);
						break;
					}
					setResult(RESULT_OK, data);
					this.finish();
				} else {
					// With no result data, a new Intent carries resultCode under both code keys
					// along with a fixed message, and the raw resultCode is passed back instead of
					// RESULT_OK.
					Intent dataErr = new Intent();
					dataErr.putExtra(ARG_SDK_RESULT_CODE, resultCode);
					dataErr.putExtra(ARG_CLOUD_INTERNAL_CODE, resultCode);
					dataErr.putExtra(ARG_CLOUD_INTERNAL_MESSAGE, "未知错误");
					setResult(resultCode, dataErr);
					this.finish();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// layout_top is the container that every switchFragment call replaces, so this finds the
		// screen currently shown.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_top);
		if (fragment instanceof AbstractBaseFragment) {
			// A fragment that returns true has handled back itself; false falls through to the
			// default handling, which can finish the activity.
			if (!((AbstractBaseFragment) fragment).onBackPress()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void switchFragment(final Fragments fragmentType, final Bundle bundle) {
		// runOnUiThread runs the body at once on the UI thread and posts it from any other thread,
		// so switching can be requested from anywhere.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractBaseFragment fragment;
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

				switch (fragmentType) {
					case START:
						if (mStartPageFragment == null) {
							mStartPageFragment = new StartPageFragment();
						}
						fragment = mStartPageFragment;
						break;
					case RESULT:
						fragment = new LivenessResultFragment();
						setFragmentArguments(fragment, bundle);
						break;
					case SETTING:
						fragment = new SettingFragment();
						break;
					case SEQUENCE_SET:
						fragment = new SequenceSettingFragment();
						break;
					case DIFFICULTY_SELECT:
						fragment = DifficultyDegreeSettingFragment.newInstance();
						break;
					default:
						fragment = null;
				}
				transaction.replace(R.id.layout_top, fragment);
				// Allowing state loss avoids the exception that a plain commit throws once the
				// activity's state has been saved.
				transaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Copies source into the fragment's existing arguments bundle; a fragment that has no
	 * arguments bundle receives nothing from it.
	 */
	private void setFragmentArguments(Fragment target, Bundle source) {
		if (null != target) {
			if (target.getArguments() != null) {
				target.getArguments().putAll(source);
			}
		}
	}

	public void switchToSetting() {
		switchFragment(Fragments.SETTING, null);
	}

	public void switchToMain() {
		switchFragment(Fragments.START, null);
	}

	public void switchToSequenceSet() {
		switchFragment(Fragments.SEQUENCE_SET, null);
	}

	public void switchToDifficultySelect() {
		switchFragment(Fragments.DIFFICULTY_SELECT, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				// l receives the focused view's top-left corner in window coordinates. For
				// example, a view at (40, 300) with size 200 by 60 spans x 40 to 240 and y 300 to
				// 360, so a tap at y 400 lies outside it.
				int[] l = {0, 0};
				v.getLocationInWindow(l);
				int left = l[0],
						top = l[1],
						bottom = top + v.getHeight(),
						right = left + v.getWidth();
				// Points on the edge count as inside the box.
				if (Float.compare(event.getX(), left) < 0 || Float.compare(event.getX(), right) > 0 || Float.compare(event.getY(), top) < 0 || Float.compare(event.getY(), bottom) > 0) {
					// 隐藏键盘
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		// The event is always passed on, so the tap that hid the keyboard still reaches the view
		// that was touched.
		return super.dispatchTouchEvent(event);
	}

	public enum Fragments {MAIN, START, RESULT, SETTING, DIFFICULTY_SELECT, SEQUENCE_SET}
}
