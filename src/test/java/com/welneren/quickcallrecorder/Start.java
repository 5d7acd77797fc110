package com.welneren.quickcallrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host: resolves the manifest's launcher activity,
 * starts it, follows each activity it hands on to, and prints the screen it ends on. The README's
 * start command runs it; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(context, launcher.activityInfo.name);
		Activity activity;
		do {
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("Started " + activity.getClass().getSimpleName());
		} while ((intent = shadowOf(activity).getNextStartedActivity()) != null);

		System.out.println("Screen: " + activity.getClass().getSimpleName());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		if (pager != null) {
			PagerAdapter tabs = pager.getAdapter();
			for (int i = 0; i < tabs.getCount(); i++) {
				System.out.println("Tab " + i + ": " + tabs.getPageTitle(i));
			}
		}
	}
}
