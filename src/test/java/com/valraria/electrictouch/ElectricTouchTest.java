/*
 * Robolectric tests that drive the app's touch screen and its dialog screen. Each test launches
 * MainActivity and keeps every MediaPlayer the app creates, in creation order. Touch events go to
 * the container view. Frames are drawn into a canvas that records each drawLines call, so bolt and
 * ball geometry can be checked. The tune is silent until registerTune tells the shadow player
 * about its raw resource. The dialog-screen tests click the alert's buttons and check for a store
 * link, a toast or the screen finishing.
 */
package com.valraria.electrictouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ElectricTouchTest {
	/**
	 * Filled by the create listener, so index n is the player made by the (n+1)th press.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<MainActivity> main;
	private FindM view;
	private final List<Paint> paints = new ArrayList<>();

	@Before
	public void launch() {
		// Set before setup so that players created during launch are also caught.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		view = main.get().findViewById(R.id.container);
	}

	// The host's decoder: the tune plays only once its source is registered.
	private void registerTune() {
		Context context = RuntimeEnvironment.getApplication();
		Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ezcc);
		// The shadow plays only a data source it has info for. The key is built from the same
		// resource URI the app uses, with a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are the same and meta state is 0, which is enough for a
		// single-pointer event.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// Draws one frame and returns the point arrays given to drawLines; their paints go to paints.
	private List<float[]> draw() {
		List<float[]> lines = new ArrayList<>();
		paints.clear();
		// The bitmap matches the view's laid-out size. Only drawLines is captured, and other
		// drawing goes to the bitmap as usual.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLines(float[] pts, Paint paint) {
				lines.add(pts);
				paints.add(paint);
			}
		});
		return lines;
	}

	private void assertBoltsEndAt(List<float[]> lines, float x, float y) {
		// The first 16 arrays are bolts, four per corner. The last x,y pair of each must be the
		// finger.
		for (float[] pts : lines.subList(0, 16)) {
			assertEquals(x, pts[pts.length - 2], 0);
			assertEquals(y, pts[pts.length - 1], 0);
		}
	}

	private boolean redrawsAfter50ms() {
		shadowOf(view).clearWasInvalidated();
		// Advances the main looper's clock by 50 ms and runs the callbacks that fall due, so a
		// posted redraw shows up as an invalidation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return shadowOf(view).wasInvalidated();
	}

	@Test
	public void launchShowsTouchViewWithBannerCentredAtBottom() {
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
		View banner = view.getChildAt(0);
		assertEquals(view.getHeight(), banner.getBottom());
		// A centred banner has left plus right equal to the width. For example, with width 480 and
		// a bar from 190 to 290, the sum is 480; the delta of 1 allows for rounding.
		assertEquals(view.getWidth(), banner.getLeft() + banner.getRight(), 1);
	}

	@Test
	public void holdDrawsVibratesLoopsTuneAndRedraws() {
		registerTune();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		// 16 bolts plus 4 more line sets, the last of which is the ball.
		assertEquals(20, draw().size());
		assertEquals(190, shadowOf(view.getContext().getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(players.get(0).isLooping());
		assertTrue(redrawsAfter50ms());
	}

	@Test
	public void boltsRunFromEachCornerToTheFingerAndBallLiesUnderIt() {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		List<float[]> lines = draw();
		// Bottom-left, top-left, top-right, bottom-right. i / 4 maps bolts 0-3 to bottom-left, 4-7
		// to top-left, and so on.
		float[][] corners = {{0, view.getHeight()}, {0, 0}, {view.getWidth(), 0}, {view.getWidth(), view.getHeight()}};
		for (int i = 0; i < 20; i++) {
			float[] pts = lines.get(i);
			assertEquals(0, pts.length % 4);
			// i ^ 1 pairs 0 with 1, 2 with 3 and so on, so each neighbouring pair must use
			// different Paint objects.
			assertTrue(paints.get(i) != paints.get(i ^ 1));
			if (i < 16) {
				assertEquals(corners[i / 4][0], pts[0], 0);
				assertEquals(corners[i / 4][1], pts[1], 0);
			}
		}
		assertBoltsEndAt(lines, 100, 200);
		// r is 50 dp in pixels. At density 1 it is 50, so for a finger at (100, 200) the ball
		// starts at (50, 225) and ends at x 150.
		float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, view.getResources().getDisplayMetrics());
		float[] ball = lines.get(19);
		assertEquals(100 - r, ball[0], 0);
		assertEquals(200 + r / 2, ball[1], 0);
		assertEquals(100 + r, ball[ball.length - 2], 0);
	}

	@Test
	public void dragWithoutDownStartsTuneAndBoltsFollowFinger() {
		registerTune();
		touch(MotionEvent.ACTION_MOVE, 50, 60);
		assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
		assertBoltsEndAt(draw(), 50, 60);
		touch(MotionEvent.ACTION_MOVE, 150, 260);
		assertBoltsEndAt(draw(), 150, 260);
		// Moving again while the tune plays must not create a second player.
		assertEquals(1, players.size());
	}

	@Test
	public void releaseOrCancelStopsTuneAndDrawingLoop() {
		registerTune();
		int[] ends = {MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL};
		// Each press builds a fresh player, so press i is checked through players.get(i).
		for (int i = 0; i < ends.length; i++) {
			touch(MotionEvent.ACTION_DOWN, 100, 200);
			draw();
			touch(ends[i], 100, 200);
			assertEquals(State.END, shadowOf(players.get(i)).getState());
			// Drains a redraw that may already be posted; its result is not checked.
			redrawsAfter50ms();
			assertTrue(draw().isEmpty());
			assertFalse(redrawsAfter50ms());
		}
	}

	@Test
	public void musicPlayerStaysSilentWithoutTuneAndIgnoresSecondStop() {
		MusicPlayer player = new MusicPlayer();
		// Playing with no registered tune must not throw, and the stop that follows must cope with
		// no player.
		player.play(view.getContext());
		player.stop();
		registerTune();
		player.play(view.getContext());
		// Calls in a wrong state fail, as on a device.
		shadowOf(players.get(players.size() - 1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		player.stop();
		// A second stop must leave the already released player alone.
		player.stop();
	}

	@Test
	public void backOpensDialogScreenAndLeavingFinishesMainAndStopsTune() {
		registerTune();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		main.get().onBackPressed();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(AdinActivity.class.getName(), next.getComponent().getClassName());
		// Back only opens the dialog screen, and MainActivity stays alive until it pauses.
		assertFalse(main.get().isFinishing());
		main.pause();
		assertTrue(main.get().isFinishing());
		main.stop().destroy();
		assertEquals(State.END, shadowOf(players.get(0)).getState());
	}

	private AdinActivity dialogScreen() {
		return Robolectric.buildActivity(AdinActivity.class).setup().get();
	}

	private void click(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs the work posted by the click, such as dismissing the dialog or finishing the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quitClosesDialogScreen() {
		AdinActivity screen = dialogScreen();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
	}

	private void assertStoreLinkElseToast(int which, String link) {
		AdinActivity screen = dialogScreen();
		click(which);
		// No activity yet handles market: links, so nothing starts and a toast is shown instead.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Could not open Android market, please install the market app", ShadowToast.getTextOfLatestToast());
		ComponentName store = new ComponentName("store.app", "store.app.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		// Registers a made-up activity that accepts VIEW intents with the market scheme, so the
		// second click can resolve.
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(store, filter);
		click(which);
		assertEquals(link, shadowOf(screen).getNextStartedActivity().getData().toString());
	}

	@Test
	public void rateOpensStoreDetailsElseToast() {
		assertStoreLinkElseToast(AlertDialog.BUTTON_POSITIVE, "market://details?id=com.example.funnysnow");
	}

	@Test
	public void moreAppsOpensStoreSearchElseToast() {
		assertStoreLinkElseToast(AlertDialog.BUTTON_NEUTRAL, "market://search?q=pub:Example Apps");
	}

	@Test
	public void dismissedDialogLeavesScreenWhoseButtonClosesIt() {
		AdinActivity screen = dialogScreen();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Dismissing the dialog with back leaves the screen open, and the first child of its
		// content then closes it when clicked.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());
		((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(screen.isFinishing());
	}
}
