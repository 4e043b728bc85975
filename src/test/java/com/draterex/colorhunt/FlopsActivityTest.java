package com.draterex.colorhunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlopsActivityTest {
	private ActivityController<FlopsActivity> round;

	/** Starts a round as a player does: MainMenu's Play, then the activity that it asked for. */
	private FlopsActivity play() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.play).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(FlopsActivity.class.getName(), intent.getComponent().getClassName());
		round = Robolectric.buildActivity(FlopsActivity.class, intent).setup();
		return round.get();
	}

	/** Idles the main looper while the game's threads run, until the condition holds. */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("never: " + what);
	}

	private static String text(FlopsActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@After
	public void leave() {
		if (round != null) {
			round.destroy();
		}
	}

	@Test
	public void playStartsARound() throws Exception {
		FlopsActivity game = play();
		assertEquals("60", text(game, R.id.countdown));
		for (Circle circle : game.buttons) {
			assertTrue(circle.getView().isEnabled());
		}
		waitFor("the countdown ticks", () -> text(game, R.id.countdown).equals("59"));
	}
}
