/*
 * Loops roughly every 100 ms, each time posting to the UI thread a pass over the activity's active
 * circles; pausing parks the loop in 100 ms sleeps until it resumes or is stopped.
 */
package com.draterex.colorhunt;

import android.os.SystemClock;

public class FlipperThread extends Thread{
	
	private volatile boolean running;
	
	private FlopsActivity mainActivity;
	
	private volatile boolean paused;

	public FlipperThread(FlopsActivity activity){
		running = true;
		paused = false;
		mainActivity = activity;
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
			
			while(paused && running)
			{
				SystemClock.sleep(100);			
			}
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// circles on their last tick go back to the buttons, the others count down
					for(Circle c : mainActivity.actives)
					{
						// Example: a circle given 300 drops to 200, then 100, and is handed back
						// on the third pass; one at 0 or below is skipped.
						if(c.getTimealive() == 100)
						{
							c.setTimealive(0);
							mainActivity.changeButton(c,false, 0);
							mainActivity.buttons.add(c);
							mainActivity.actives.remove(c);
						}else if ( c.getTimealive()>0)
						{
							c.decreaseTime(100);
						}
					}					
				}
			});				
			SystemClock.sleep(100);		
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	
	
	
	
	
}
