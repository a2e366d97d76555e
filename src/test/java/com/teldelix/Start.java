package com.teldelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldelix.activity.LoginActivity;
import com.teldelix.activity.MainActivity;
import com.teldelix.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start on its host (README, "Start"): the stand-in is up (TestServer), SplashActivity
 * is launched as the launcher would, and each screen it leads to is started in turn and printed:
 * the data-use question, the guide, login with the seeded account, main and its three tabs.
 * Not a test (surefire passes over the name); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in at " + TestServer.SERVER.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (true) {
			settle(screen);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				print("dialog", dialog.getWindow().getDecorView());
				dialog.findViewById(R.id.btn_positive).performClick();
				continue;
			}
			print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
			ViewPager guide = (ViewPager) screen.findViewById(R.id.guidePages);
			if (guide != null && guide.getVisibility() == View.VISIBLE) {
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				settle(screen);
				System.out.println("  guide: " + guide.getAdapter().getCount() + " pages; the last one is tapped");
				for (int i = 0; i < guide.getChildCount(); i++) {
					if (guide.getChildAt(i).hasOnClickListeners()) {
						guide.getChildAt(i).performClick();
					}
				}
			} else if (screen instanceof LoginActivity) {
				((EditText) screen.findViewById(R.id.edit_login_username)).setText("13800000001");
				((EditText) screen.findViewById(R.id.edit_login_pwd)).setText("123456");
				screen.findViewById(R.id.btn_login).performClick();
			} else if (screen instanceof MainActivity) {
				for (int tab : new int[] {R.id.umakr_radio, R.id.user_radio}) {
					((RadioButton) screen.findViewById(tab)).setChecked(true);
					settle(screen);
					print(screen.getClass().getSimpleName() + ", tab " + ((RadioButton) screen.findViewById(tab)).getText(),
							screen.getWindow().getDecorView());
				}
				return;
			}
			screen = next(screen);
		}
	}

	/** Lets the screen load from the stand-in and finish its scrolls (which move as it is drawn). */
	private static void settle(Activity screen) throws InterruptedException {
		View root = screen.getWindow().getDecorView();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
			Thread.sleep(30);
		}
	}

	/** Starts the screen the activity opened. */
	private static Activity next(Activity activity) throws Exception {
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** The texts the screen shows, in order. */
	private static void print(String title, View root) {
		StringBuilder shown = new StringBuilder();
		collect(root, shown);
		System.out.println("== " + title + ":" + shown);
	}

	private static void collect(View view, StringBuilder shown) {
		// what is hidden, or laid out off the screen (the pager's neighbouring pages), is not shown
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				shown.append(" [").append(text.toString().replace('\n', ' ')).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
