/*
 * Runs the app from the command line inside Robolectric, by handing the inner Run test to
 * JUnitCore. main passes the optional section number to Run through the "section" system property,
 * because both run in one JVM. Run starts the stub server and follows the launcher. If a section
 * was given, it commits the form and opens that section from the home screen. It then prints the
 * screen's texts and saves its picture. The exit code reports whether Run passed.
 */
package com.weldenia.babyshow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import greendroid.widget.AsyncImageView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app in its host, Robolectric, as Android would: the stub server comes up, the
 * manifest's launcher activity starts and each activity it hands on to is followed. Prints the
 * texts of the screen reached and saves its picture as target/start.png. With a section number
 * 0-4 as argument, fills in the profile form first and opens that section from the home screen.
 */
public class StartApp {
	public static void main(String[] args) {
		if (args.length > 0) {
			// The value is not checked here. A value outside 0 to 4, or one that is not a number,
			// fails later in Run at the SECTIONS lookup.
			System.setProperty("section", args[0]);
		}
		// Running through JUnitCore lets RobolectricTestRunner set up the Android environment that
		// the activities need.
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			// Only the traces of failures are printed. A passing run prints just Run's own output.
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			// Started first, so requests the screens make while launching reach the stub server.
			StubServer.start();
			Context context = RuntimeEnvironment.getApplication();
			Activity activity = Screens.start(context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName()));
			String section = System.getProperty("section");
			if (section != null) {
				// This assumes a fresh start lands on the profile form. Committing it finishes the
				// form into the home screen, which next() then takes.
				Screens.fillForm(activity, "小宝", "50", "3.3");
				activity = Screens.next(activity);
				activity.findViewById(Screens.SECTIONS[Integer.parseInt(section)]).performClick();
				activity = Screens.next(activity);
				// Section 4 is the last entry of SECTIONS, whose list shows images from the
				// server. The wait continues until at least one has arrived and none are still
				// pending. If the 5 s wait runs out, the picture shows the screen as it is.
				if (section.equals("4")) {
					View list = activity.findViewById(R.id.listView);
					Screens.waitFor(() -> images(list, true) > 0 && images(list, false) == 0);
				}
			}
			System.out.println("== " + activity.getClass().getSimpleName());
			for (String text : Screens.texts(activity.getWindow().getDecorView())) {
				System.out.println(text);
			}
			Screens.picture(activity, "target/start.png");
			System.out.println("picture: target/start.png");
			StubServer.stop();
		}

		/** The shown pictures from the server under a view: those that arrived, or those not yet. */
		private static int images(View view, boolean arrived) {
			// A view counts as 1 only if it is an AsyncImageView whose having a drawable matches
			// arrived. A null drawable means the image has not arrived yet.
			int count = view instanceof AsyncImageView
					&& (((AsyncImageView) view).getDrawable() != null) == arrived ? 1 : 0;
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				count += images(((ViewGroup) view).getChildAt(i), arrived);
			}
			// Children are counted first, but an invisible view returns 0 for its whole subtree.
			return view.getVisibility() == View.VISIBLE ? count : 0;
		}
	}
}
