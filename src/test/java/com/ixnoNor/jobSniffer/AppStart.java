package com.ixnoNor.jobSniffer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here: Robolectric hosts the launcher activity, JobSnifferMain, with the
 * stand-ins from stubs/. It prints each page's title and the text it shows, and saves a picture of
 * the window as target/main-screen.png. Run only on request (see README), not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The servers and search service are set up before the activity opens, because its first
		// load already reads from them.
		Host.useFeedServer();
		Host.useDriveServer();
		Host.bindSearchService();
		JobSnifferMain main = Host.openMain().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.jobSnifferPager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// Passing false skips the page animation, so settle() only has to wait for the page's
			// own loading.
			pager.setCurrentItem(page, false);
			Host.settle();
			System.out.println("== " + pager.getAdapter().getPageTitle(page));
			View pageView = Host.page(main, R.id.jobSnifferPager, page).getView();
			printTexts(pageView);
		}
		// Goes back to the first page so the picture shows the start screen.
		pager.setCurrentItem(0, false);
		Host.settle();
		View window = main.getWindow().getDecorView();
		// The window must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, and target/ must already exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-screen.png");
	}

	private static void printTexts(View view) {
		// Hidden views and all their children are skipped, so only what is on screen gets printed.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
