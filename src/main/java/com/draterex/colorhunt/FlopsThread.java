/*
 * Runs in the background, lighting one random idle circle per pass and ending the round. Each pass
 * picks a circle from the activity's idle list, draws a weighted colour and a lifetime, posts
 * changeButton to the UI thread and moves the circle into actives. The constructor starts a
 * FlipperThread. Once the countdown counter reads zero, the loop stops itself and the flipper and
 * posts showFinish.
 */
package com.draterex.colorhunt;

import android.os.SystemClock;

import java.util.Random;

public class FlopsThread extends Thread {
	private FlopsActivity mainActivity;
	private CountdownThread timerThread;
	private int which;
	private int color;
	private int chance;
	/**
	 * Volatile, because the UI thread sets these flags while this thread reads them.
	 */
	private volatile boolean running = true;
	private volatile boolean paused = false;
	private Random random;
	private FlipperThread flipperThread;
	
	public FlopsThread(FlopsActivity activity, CountdownThread timerThread) {
		this.mainActivity = activity;
		this.timerThread = timerThread;
		this.random = new Random();
		this.flipperThread = new FlipperThread(this.mainActivity);
		this.flipperThread.start();
	}
	
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public void run() {
		while (running) {
			// Polls every 100 ms while paused, and leaves at once if the thread is stopped.
			while (paused && running) {
				SystemClock.sleep(100);
			}
			if (mainActivity.buttons.size() != 0) {
				which = random.nextInt(mainActivity.buttons.size());
				chance = random.nextInt(1000);
				// Out of 1000 draws: blue 815, green 80, red 70 and gold 35.
				if (chance < 815) {
					color = 1; //blue
				} else if (chance < 895) {
					color = 2; //green
				} else if (chance < 965) {
					color = 3; //red
				} else {
					color = 4; //yellow
				}
				final Circle circle = mainActivity.buttons.get(which);
				circle.setColor(color);
				// Lifetime is (0..14 + 8) × 100, from 800 to 2200 ms.
				circle.setTimealive((random.nextInt(15) + 8) * 100);
				
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						mainActivity.changeButton(circle, false, circle.getColor());
					}
				});
				// The circle is added to actives before it is removed from buttons, so it is never
				// absent from both lists.
				mainActivity.actives.add(circle);
				mainActivity.buttons.remove(circle);
			}

			// Checked on every pass, also while every circle is lit and none is idle.
			if (timerThread.getCounter() == 0) {
				setRunning(false);
				this.flipperThread.setRunning(false);
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						mainActivity.showFinish();
					}
				});
				
			}
			// Waits 150 ms while fewer circles are lit than idle, otherwise a random 0–249 ms.
			if (mainActivity.actives.size() < mainActivity.buttons.size()) {
				SystemClock.sleep(150);
			} else {
				SystemClock.sleep(random.nextInt(250));
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public FlipperThread getFlipperThread() {
		return flipperThread;
	}

	public void setFlipperThread(FlipperThread flipperThread) {
		this.flipperThread = flipperThread;
	}
	
}
