/*
 * Drives whole rounds of the game under Robolectric, from the launcher's Play button through lit
 * circles, taps, the countdown, pausing and the score popup. The helpers start a round the way a
 * player does, then alternate real sleeps with idling the main looper. The game's countdown,
 * lighting and flipping threads run in real time, but the UI work they post runs only when a test
 * idles the looper. Tests read the game's shared lists of idle buttons and lit actives, its
 * countdown thread and the in-memory games service, which is emptied before each test. The round
 * is destroyed after each test so its threads stop.
 */
package com.draterex.colorhunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlopsActivityTest {
	/**
	 * Sound resources indexed by colour minus one for the four colours, with the miss sound last,
	 * so colour i+1 should play SOUNDS[i].
	 */
	private static final int[] SOUNDS = {R.raw.blue, R.raw.green, R.raw.red, R.raw.yellow, R.raw.gray};
	/**
	 * The round under test; leave() destroys it after each test, and a test that destroys it
	 * itself sets it to null.
	 */
	private ActivityController<FlopsActivity> round;

	/** Starts a round as a player does: MainMenu's Play, then the activity that it asked for. */
	private FlopsActivity play() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.play).performClick();
		// Robolectric starts nothing on the click and only records the intent, which is checked to
		// name FlopsActivity before the round is built from it.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(FlopsActivity.class.getName(), intent.getComponent().getClassName());
		round = Robolectric.buildActivity(FlopsActivity.class, intent);
		// setup() takes the activity through create, start and resume, and
		// playStartsARoundAfterTheFadeIn shows the fade-in has finished by the time it returns.
		return round.setup().get();
	}

	private static void idle() {
		// The main looper is paused, so text, drawables and popups posted from the game's threads
		// show up only after this runs the queued tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while the game's threads run, until the condition holds. */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// 300 tries with 20 ms sleeps give a condition roughly six seconds before the test fails,
		// and each try idles first so posted UI work lands before the check.
		for (int i = 0; i < 300; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("never: " + what);
	}

	/** Waits for n lit circles, then pauses the round (as its pause button does) and returns the lit ones. */
	private static List<Circle> lit(FlopsActivity game, int n) throws InterruptedException {
		// Colour 0 marks an unlit circle, so this counts only actives whose colour has already
		// been set.
		waitFor(n + " lit circles", () -> game.actives.stream().filter(c -> c.getColor() != 0).count() >= n);
		game.pauseGame();
		// The sleep and idle let work already under way settle, and bring up the pause popup,
		// before the actives are read.
		Thread.sleep(100);
		idle();
		List<Circle> lit = new ArrayList<Circle>();
		for (Circle circle : game.actives) {
			if (circle.getColor() != 0) {
				lit.add(circle);
			}
		}
		// More circles than asked for may be lit, since lighting can go on between the check and
		// the pause.
		assertTrue(lit.size() >= n);
		return lit;
	}

	/** Ends the round at once and waits for the score popup. */
	private static PopupWindow endRound(FlopsActivity game) throws InterruptedException {
		// One tick then takes the counter to 0, and a counter of 0 is what brings up the score
		// popup.
		game.countdownThread.setCounter(1);
		// The pause popup may still be the latest, so the wait looks for the submit button, which
		// only the score popup holds.
		waitFor("the score popup", () -> popup() != null && popup().getContentView().findViewById(R.id.button_submit) != null);
		return popup();
	}

	/** Ends the round at once and waits until the score popup has counted up. */
	private static PopupWindow finishRound(FlopsActivity game) throws InterruptedException {
		PopupWindow scorePopup = endRound(game);
		// Again is enabled only once the score has finished counting up.
		waitFor("the count-up ends", scorePopup.getContentView().findViewById(R.id.button_again)::isEnabled);
		return scorePopup;
	}

	private static PopupWindow popup() {
		// Only the most recently shown popup is returned, so a later popup hides an earlier one
		// from this helper.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void resume(PopupWindow pausePopup) {
		((ViewGroup) pausePopup.getContentView()).getChildAt(0).performClick();
		// The pause popup's first child is its resume control; idling lets the work posted by the
		// resumed round run.
		idle();
	}

	private static String text(FlopsActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private static int drawable(View view) {
		// The resource id the background was inflated from, e.g. R.drawable.round_button for an
		// unlit circle.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static ShadowSoundPool sounds(FlopsActivity game) throws Exception {
		// The sound pool sits in a private field, read by reflection so tests can ask which raw
		// resources were played.
		Field field = FlopsActivity.class.getDeclaredField("sp");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(game));
	}

	@Before
	public void clearGamesService() {
		// Scores and steps are kept in static maps that outlive a test, so they are emptied before
		// each one.
		Games.Leaderboards.scores.clear();
		Games.Achievements.steps.clear();
	}

	@After
	public void leave() {
		// null when a test never played a round or destroyed it itself; destroying is what stops
		// the round's threads.
		if (round != null) {
			round.destroy();
		}
	}

	@Test
	public void playStartsARoundAfterTheFadeIn() throws Exception {
		// Looks at the round halfway through the fade-in, which setup() plays.
		StringBuilder during = new StringBuilder();
		// Posted before play(), so it runs one second into the looper's clock while setup() idles
		// through the fade-in, when the countdown still reads GET READY! and the first circle is
		// disabled.
		new Handler(Looper.getMainLooper()).postDelayed(() -> during.append(text(round.get(), R.id.countdown))
				.append(round.get().buttons.get(0).getView().isEnabled()), 1000);
		FlopsActivity game = play();
		assertEquals("GET READY!false", during.toString());
		// After the fade-in the three labels join to read "Timer: 60 sec".
		assertEquals("Timer: 60 sec", text(game, R.id.timer) + text(game, R.id.countdown) + text(game, R.id.sec));
		for (Circle circle : game.buttons) {
			assertTrue(circle.getView().isEnabled());
		}
		waitFor("the countdown ticks and circles light", () -> text(game, R.id.countdown).equals("59") && !game.actives.isEmpty());
	}

	@Test
	public void pauseAndResumeBeforeTheThreadsStart() {
		// Built only through create(), so no threads have started; pausing and resuming must not
		// start them, which countdownThread staying null shows.
		FlopsActivity game = Robolectric.buildActivity(FlopsActivity.class).create().get();
		game.pauseGame();
		game.resumeGame(null);
		assertNull(game.countdownThread);
	}

	@Test
	public void flopsThreadLightsIdleCirclesInTheirColours() throws Exception {
		FlopsActivity game = play();
		// Several circles light before the main looper shows any of them.
		Thread.sleep(1500);
		// Indexed by colour minus one: 1 blue, 2 green, 3 red, 4 gold.
		int[] colours = {R.drawable.round_blue, R.drawable.round_green, R.drawable.round_red, R.drawable.round_gold};
		for (Circle circle : lit(game, 3)) {
			assertEquals(colours[circle.getColor() - 1], drawable(circle.getView()));
			assertEquals(1f, circle.getView().getScaleX(), 0f);
			// A lit circle's time alive is a positive multiple of 100 no greater than 2200.
			assertTrue(circle.getTimealive() % 100 == 0 && circle.getTimealive() > 0 && circle.getTimealive() <= 2200);
			assertFalse(game.buttons.contains(circle));
		}
		// The 20 circles are split between the idle buttons and the lit actives, so moving one
		// must take it out of the other list.
		assertEquals(20, game.buttons.size() + game.actives.size());
	}

	@Test
	public void aLitCircleGoesOutOnItsLastTick() throws Exception {
		FlopsActivity game = play();
		waitFor("a lit circle", () -> !game.actives.isEmpty());
		Circle circle = game.actives.get(0);
		// Going out means back among the buttons, colour 0, the plain round drawable and scaled to
		// 0 wide.
		waitFor("it goes out", () -> game.buttons.contains(circle) && circle.getColor() == 0
				&& drawable(circle.getView()) == R.drawable.round_button && circle.getView().getScaleX() == 0f);
	}

	@Test
	public void onlyAnExactHundredExpires() throws Exception {
		FlopsActivity game = play();
		// With the round's own threads paused, a single FlipperThread can be run against circles
		// set up by hand.
		game.pauseGame();
		Thread.sleep(100);
		idle();
		Circle exact = game.buttons.get(0);
		Circle off = game.buttons.get(1);
		// 200 is a multiple of 100 and 250 is not; both are then moved by hand from buttons to
		// actives.
		exact.setTimealive(200);
		off.setTimealive(250);
		game.actives.add(exact);
		game.actives.add(off);
		game.buttons.remove(exact);
		game.buttons.remove(off);
		FlipperThread flipper = new FlipperThread(game);
		flipper.start();
		// The off circle's time drops below 0, yet the next line finds it still among the actives.
		waitFor("the exact one goes out", () -> game.buttons.contains(exact) && off.getTimealive() < 0);
		assertTrue(game.actives.contains(off));
		// Stops the flipper started here, which the round's destroy in leave() would not reach.
		flipper.setRunning(false);
	}

	@Test
	public void hitsScoreOrMoveTheCountdown() throws Exception {
		FlopsActivity game = play();
		List<Circle> lit = lit(game, 4);
		int counter = game.countdownThread.getCounter();
		// Blue scores 25, green adds 3 seconds, red takes 5 seconds and gold scores 250: score 25,
		// 25, 25, 275 and counter c, c+3, c-2, c-2.
		String[] scores = {"25", "25", "25", "275"};
		int[] counters = {counter, counter + 3, counter - 2, counter - 2};
		for (int i = 0; i < 4; i++) {
			Circle circle = lit.get(i);
			// The colour is forced so each tap tests a known colour whatever was lit.
			circle.setColor(i + 1);
			circle.getView().performClick();
			assertEquals(scores[i], text(game, R.id.score));
			assertEquals(counters[i], game.countdownThread.getCounter());
			assertTrue(sounds(game).wasResourcePlayed(SOUNDS[i]));
		}
		idle();
		// A counter change reaches the on-screen countdown only after the main looper runs.
		assertEquals(String.valueOf(counter - 2), text(game, R.id.countdown));
		for (Circle circle : lit) {
			assertTrue(game.buttons.contains(circle));
			assertFalse(game.actives.contains(circle));
			assertEquals(R.drawable.round_button, drawable(circle.getView()));
		}
	}

	@Test
	public void missesCost25FlooredAt0() throws Exception {
		FlopsActivity game = play();
		Circle gold = lit(game, 1).get(0);
		View idleCircle = game.buttons.get(0).getView();
		// A tap on the circle's parent, beside the circles, is a second kind of miss.
		View beside = (View) idleCircle.getParent();
		idleCircle.performClick();
		// A miss at score 0 leaves it at 0, because the 25-point penalty stops at 0.
		assertEquals("0", text(game, R.id.score));
		beside.performClick();
		assertEquals("0", text(game, R.id.score));
		assertTrue(sounds(game).wasResourcePlayed(R.raw.gray));
		gold.setColor(4);
		gold.getView().performClick();
		idleCircle.performClick();
		// The gold hit takes 0 to 250, then each miss takes 25: 225, then 200.
		assertEquals("225", text(game, R.id.score));
		beside.performClick();
		assertEquals("200", text(game, R.id.score));
	}

	@Test
	public void countdownTicksAndClampsAt0() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		AtomicInteger pulses = new AtomicInteger();
		// Counting startAnimation calls shows each pulse of the countdown text, testing
		// CountdownThread apart from any round.
		TextView view = new TextView(host) {
			@Override
			public void startAnimation(Animation animation) {
				pulses.incrementAndGet();
				super.startAnimation(animation);
			}
		};
		CountdownThread countdown = new CountdownThread(view, host);
		countdown.setCounter(2);
		countdown.start();
		// From 2, the first tick shows 1 and pulses once.
		waitFor("a tick", () -> view.getText().toString().equals("1"));
		assertEquals(1, pulses.get());
		// A -5 bonus takes 1 below 0, but the counter and text stay at 0 and the thread ends,
		// which join waits for.
		countdown.setBonus(-5);
		countdown.join(3000);
		// A green tap after the last tick, before the round ends, must not start the countdown again.
		countdown.setBonus(3);
		idle();
		assertEquals(0, countdown.getCounter());
		assertEquals("0", view.getText().toString());
		assertEquals(3, pulses.get());
	}

	@Test
	public void roundEndSendsTheScoreAndCountsUp() throws Exception {
		FlopsActivity game = play();
		// Signing in first lets the round's end send its score and achievement steps.
		game.beginUserInitiatedSignIn();
		List<Circle> lit = lit(game, 2);
		lit.get(0).setColor(1);
		lit.get(0).getView().performClick();
		lit.get(1).setColor(4);
		lit.get(1).getView().performClick();
		// lit() left the round paused, so it is resumed before the countdown is cut short.
		resume(popup());
		View content = endRound(game).getContentView();
		// Blue then gold give 25 + 250 = 275, and the map keeps the best score per leaderboard id.
		assertEquals(Long.valueOf(275), Games.Leaderboards.scores.get(game.getString(R.string.leaderboard)));
		// Each of these achievement ids got one step from this round, and the last one checked got
		// none.
		for (char id = 'C'; id <= 'I'; id++) {
			assertEquals(Integer.valueOf(1), Games.Achievements.steps.get("CggI_NSt6isQAhA" + id));
		}
		assertEquals(Integer.valueOf(1), Games.Achievements.steps.get("CggI_NSt6isQAhAR"));
		assertEquals(Integer.valueOf(1), Games.Achievements.steps.get("CggI_NSt6isQAhAS"));
		assertNull(Games.Achievements.steps.get("CggI_NSt6isQAhAQ"));
		// The score overlay is dimmed to half alpha behind the popup.
		assertEquals(0.5f, game.findViewById(R.id.score_overlay).getAlpha(), 0f);
		TextView shown = content.findViewById(R.id.score);
		waitFor("the count-up ends", () -> {
			// Checked at every poll: submit stays disabled until the shown score reaches the final
			// 275.
			assertEquals(shown.getText().toString().equals("275"), content.findViewById(R.id.button_submit).isEnabled());
			return shown.getText().toString().equals("275");
		});
		assertTrue(content.findViewById(R.id.button_again).isEnabled());
		assertTrue(content.findViewById(R.id.button_main).isEnabled());
	}

	@Test
	public void submitSignsInThenSendsTheScore() throws Exception {
		FlopsActivity game = play();
		View submit = finishRound(game).getContentView().findViewById(R.id.button_submit);
		submit.performClick();
		idle();
		// Not yet signed in, the first tap only signs in and shows no toast; the second sends the
		// score.
		assertTrue(game.isSignedIn());
		assertNull(ShadowToast.getTextOfLatestToast());
		submit.performClick();
		idle();
		assertEquals("Score submitted!", ShadowToast.getTextOfLatestToast());
		// The round ended with no hits, so a score of 0 reaches the leaderboard.
		assertEquals(Long.valueOf(0), Games.Leaderboards.scores.get(game.getString(R.string.leaderboard)));
	}

	@Test
	public void playAgainStartsAFreshRound() throws Exception {
		FlopsActivity game = play();
		finishRound(game).getContentView().findViewById(R.id.button_again).performClick();
		idle();
		assertEquals(FlopsActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// Again starts a new round and finishes this one, so rounds do not pile up.
		assertTrue(game.isFinishing());
	}

	@Test
	public void mainMenuOpensTheLauncherAgain() throws Exception {
		FlopsActivity game = play();
		finishRound(game).getContentView().findViewById(R.id.button_main).performClick();
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), intent.getComponent().getClassName());
		// The launcher reopened from that intent can start another round.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, intent).setup().get();
		menu.findViewById(R.id.play).performClick();
		assertEquals(FlopsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pauseStopsTheRoundUntilResume() throws Exception {
		FlopsActivity game = play();
		game.findViewById(R.id.pause).performClick();
		waitFor("the pause popup", () -> popup() != null && popup().isShowing());
		PopupWindow paused = popup();
		// The popup opened by pause carries an ad banner.
		assertNotNull(paused.getContentView().findViewById(R.id.adView));
		assertEquals(0.5f, game.findViewById(R.id.score_overlay).getAlpha(), 0f);
		int counter = game.countdownThread.getCounter();
		// Over 1.2 seconds of real time a running countdown would tick, so an unchanged counter
		// shows the round is paused.
		Thread.sleep(1200);
		assertEquals(counter, game.countdownThread.getCounter());
		round.pause();
		// Pausing the activity while the round is already paused opens no second popup.
		assertSame(paused, popup());
		resume(paused);
		assertFalse(paused.isShowing());
		assertEquals(0f, game.findViewById(R.id.score_overlay).getAlpha(), 0f);
		// After resuming, the counter moves on by one from where it stopped.
		waitFor("the countdown goes on", () -> game.countdownThread.getCounter() == counter - 1);
	}

	@Test
	public void soundSwitchIsKeptForTheNextRound() throws Exception {
		FlopsActivity game = play();
		View button = game.findViewById(R.id.sounds_btn);
		assertEquals(R.drawable.sound_on, drawable(button));
		button.performClick();
		assertEquals(R.drawable.sound_off, drawable(button));
		// Destroying the round and playing again shows the sound setting outlives the activity.
		round.destroy();
		FlopsActivity next = play();
		assertEquals(R.drawable.sound_off, drawable(next.findViewById(R.id.sounds_btn)));
		lit(next, 1).get(0).getView().performClick();
		next.buttons.get(0).getView().performClick();
		// A hit and a miss in the next round play none of the five sounds.
		for (int sound : SOUNDS) {
			assertFalse(sounds(next).wasResourcePlayed(sound));
		}
	}

	@Test
	public void leavingStopsTheThreads() throws Exception {
		FlopsActivity game = play();
		game.onBackPressed();
		assertTrue(game.isFinishing());
		round.pause().stop();
		// A finishing round that is stopped shows no pause popup.
		assertNull(popup());
		round.destroy();
		play();
		round.pause().stop();
		// A round stopped without finishing shows the pause popup.
		assertTrue(popup().isShowing());
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof CountdownThread || thread instanceof FlopsThread || thread instanceof FlipperThread) {
				threads.add(thread);
			}
		}
		// At least three live threads of the game's thread types are found before the round is
		// destroyed.
		assertTrue(threads.size() >= 3);
		round.destroy();
		// Cleared so leave() does not destroy the round a second time.
		round = null;
		for (Thread thread : threads) {
			thread.join(3000);
			// Destroying the round must end each found thread within three seconds.
			assertFalse(thread.isAlive());
		}
	}
}
