package com.draterex.colorhunt;

import android.app.Activity;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class CountdownThread extends Thread{
	
	private volatile boolean running;
	
	private Animation timerAnimation;
	
	
	private TextView textView;
	
	private Activity activity;
	
	private volatile int counter;
	
	private volatile boolean paused;

	/**
	 * The countdown starts at 60 seconds. The animation is loaded once and replayed on every
	 * display update.
	 */
	public CountdownThread(TextView textView, Activity activity){
		running = true;
		counter = 60;
		paused = false;
		this.textView = textView;
		this.activity = activity;
		timerAnimation= AnimationUtils.loadAnimation(activity, R.anim.timeranimation);
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void run()
	{
		while(running)
		{				
			// The second elapses before the pause check, so a second cut by a pause is counted
			// once play resumes.
			SystemClock.sleep(1000);			
			while(paused && running)
			{
				SystemClock.sleep(100);			
			}
			
			// setBonus runs on the UI thread; both change the counter under the same lock.
			synchronized (this) {
				this.counter--;
				// Clamps at zero and ends the loop. The final 0 is still posted below.
				if(this.counter<=0){
					setRunning(false);
					counter = 0;
				} 
			}
							
			// The text view may only be touched on the UI thread, so the update is posted there.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					textView.setText(Integer.toString(counter));
					textView.startAnimation(timerAnimation);
					
				}
			});
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public int getCounter() {
		return counter;
	}
	
	/**
	 * Adds bonus seconds and refreshes the display at once, without waiting for the next tick.
	 * Once the countdown has ended at 0 the round is over, and a bonus changes nothing.
	 */
	public synchronized void setBonus(int bonus){
		if (!running) {
			return;
		}
		this.counter+=bonus;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				textView.setText(Integer.toString(counter));
				textView.startAnimation(timerAnimation);
				
			}
		});

	}

	public void setCounter(int counter) {
		this.counter = counter;
	}
	
	
	
	
	
}
