/*
 * Runs one timed round of a tap-the-lit-circle game on a grid of image views. onCreate wraps each
 * grid view in a Circle and puts it in the idle list `buttons`. After the fade-in, it starts a
 * CountdownThread and a FlopsThread; the FlopsThread moves circles into `actives` and colours them
 * through changeButton on the UI thread. Taps reach onClick, which scores by the circle's colour
 * code and scales the circle back to idle. When the countdown reaches zero, the worker posts
 * showFinish, which reports results if the player is signed in and then shows the score popup. The
 * pause, lifecycle and popup methods all share the popup, adView and thread fields.
 */
package com.draterex.colorhunt;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlopsActivity extends BaseGameActivity {
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	// The URL to +1.  Must be a valid URL.
	private final static String URL = "https://play.google.com/store/apps/details?id=com.draterex.colorhunt";
	/**
	 * Alias of this, so anonymous listeners can hand the activity to the threads without writing
	 * FlopsActivity.this.
	 */
	private FlopsActivity activity = this;
	private long score;
	private TextView scoreBoard;
	/**
	 * Idle circles the worker may light next; actives holds the lit ones that onClick checks. The
	 * worker thread and the UI thread each add and remove from both lists, and the copy-on-write
	 * lists let either side iterate while the other changes them.
	 */
	public List<Circle> buttons;
	public List<Circle> actives;
	private FlopsThread flopsThread;
	public CountdownThread countdownThread;
	private TextView timer;
	private TextView countdown;
	private TextView sec;
	private SoundPool sp;
	private Animation scoreAnimation;
	private PopupWindow pausePopupWindow;
	private PopupWindow scorePopupWindow;
	private SharedPreferences sharedPref;
	private boolean soundsOn;
	/**
	 * Taps on blue, green and gold circles this round, added to achievements in showFinish; red
	 * taps are not counted.
	 */
	private int blue = 0;
	private int green = 0;
	private int yellow = 0;
	/**
	 * Last animator set started for each circle view; changeButton ignores a view while its set is
	 * still running.
	 */
	private Map<View, AnimatorSet> anims = new HashMap<View, AnimatorSet>();
	private AdView adView;
	// The +1 button
    private PlusOneButton mPlusOneButton;
    // You can insert your own ad unit id here
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Set on back so that onPause does not open a pause popup while the activity is leaving.
     */
    private boolean backPressed = false;
    private int redSoundId;
	private int blueSoundId;
	private int yellowSoundId;
	private int graySoundId;
	private int greenSoundId;
	private MediaPlayer mp;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flops_layout);
		scoreAnimation = AnimationUtils.loadAnimation(activity, R.anim.timeranimation);
		// With zero automatic attempts, sign-in only starts when the player taps submit while
		// signed out.
		getGameHelper().setMaxAutoSignInAttempts(0);
		score = 0;
		buttons = new CopyOnWriteArrayList<Circle>();
		actives = new CopyOnWriteArrayList<Circle>();
		scoreBoard = (TextView) findViewById(R.id.score);
        timer = (TextView) findViewById(R.id.timer);
        countdown = (TextView) findViewById(R.id.countdown);
        sec = (TextView) findViewById(R.id.sec);
		timer.setText("");
		countdown.setText("");
		sec.setText("");
		LinearLayout rows = (LinearLayout) findViewById(R.id.rows);
		LinearLayout row;
        RelativeLayout circleLayout;
		// Index starts at 2, so the first two children of rows are skipped, and only LinearLayout
		// children count as rows. Each cell is a RelativeLayout whose child 1 is the circle image,
		// and its column is 1-based, so the first cell gets column 1. Views stay disabled until
		// the fade-in ends.
		for (int i = 2; i < rows.getChildCount(); ++i) {
			if (rows.getChildAt(i) instanceof LinearLayout) {
				row = (LinearLayout) rows.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); ++j) {
					circleLayout = (RelativeLayout) row.getChildAt(j);
					ImageView circleView = (ImageView) circleLayout.getChildAt(1);
					circleView.setEnabled(false);
					Circle circle = new Circle(circleView);
					circle.setColumn(j + 1);
					circle.setColor(0);
					buttons.add(circle);
				}
			}
		}
		
		// At most five sounds play at once; the ids loaded below are played by onClick and
		// onDefaultClick.
		this.sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		this.redSoundId = this.sp.load(this, R.raw.red, 1);
		this.blueSoundId = this.sp.load(this, R.raw.blue, 1);
		this.yellowSoundId = this.sp.load(this, R.raw.yellow, 1);
		this.graySoundId = this.sp.load(this, R.raw.gray, 1);
		this.greenSoundId = this.sp.load(this, R.raw.green, 1);
		
		final ImageView soundsOnBtn = (ImageView) findViewById(R.id.sounds_btn);
		// Flips and stores the sound flag. sharedPref is only assigned further down, but a click
		// cannot arrive before onCreate returns.
		soundsOnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(FlopsActivity.this, R.anim.button_click);
				v.startAnimation(anim);
				soundsOn = !soundsOn;
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean(getString(R.string.sounds), soundsOn);
				editor.commit();
				if (soundsOn) {
					soundsOnBtn.setBackgroundResource(R.drawable.sound_on);
				} else {
					soundsOnBtn.setBackgroundResource(R.drawable.sound_off);
				}
			}
			
		});
		sharedPref = getPreferences(Context.MODE_PRIVATE);
		// Sounds default to on when no value has been stored yet.
		soundsOn = sharedPref.getBoolean(getString(R.string.sounds), true);
		if (soundsOn) {
			soundsOnBtn.setBackgroundResource(R.drawable.sound_on);
		} else {
			soundsOnBtn.setBackgroundResource(R.drawable.sound_off);
		}
		
		// The end of this fade-in is what starts the round.
		startAnimation(rows);
	}
	
	@Override
    protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// The pause popup opens only when no popup is already showing and the player is not
		// leaving by back. This avoids stacking a second popup over the score or pause popup.
		if ((scorePopupWindow == null || !scorePopupWindow.isShowing()) && (pausePopupWindow == null || !pausePopupWindow.isShowing()) && !backPressed) {
			pauseGame();
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		
		// Refresh the state of the +1 button each time the activity receives focus.
        if (mPlusOneButton != null) {
            mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
        }
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		backPressed = true;
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	/**
	 * Clears the pause flag on all three threads and fades the overlay back from 0.5 to 0.
	 * pausePopupWindow is dismissed without a null check, so this must only follow pauseGame.
	 */
	public void resumeGame(View view) {
		if (countdownThread != null) {
	  		countdownThread.setPaused(false);
		}
		if (flopsThread != null) {
	  		flopsThread.setPaused(false);
		}
  		if (flopsThread != null && flopsThread.getFlipperThread() != null) {
  			flopsThread.getFlipperThread().setPaused(false);
  		}
		LinearLayout overlay = (LinearLayout) findViewById(R.id.score_overlay);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 0.5f, 0f);
  		objectAnimator.setDuration(500);
  		objectAnimator.start();
  		pausePopupWindow.dismiss();
	}

	/**
	 * The pause happens only after the click animation ends, so the press feedback plays in full.
	 */
	public void pauseGame(View view) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.button_click);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pauseGame();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		view.startAnimation(anim);
	}
	
	/**
	 * Every call builds a new popup and ad view. The earlier ad is destroyed and the adView field then
	 * points at this popup's ad, which is the one onPause, onResume and onDestroy act on.
	 */
	public void pauseGame() {
		// Pausing only sets flags; each thread sees them on its next loop pass. FlopsThread, for
		// example, then waits in 100 ms steps.
		if (countdownThread != null) {
	  		countdownThread.setPaused(true);
		}
		if (flopsThread != null) {
  			flopsThread.setPaused(true);
		}
  		if (flopsThread != null && flopsThread.getFlipperThread() != null) {
  			flopsThread.getFlipperThread().setPaused(true);
  		}
		View popupView = getLayoutInflater().inflate(R.layout.pause_layout, null);
		pausePopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  		LinearLayout overlay = (LinearLayout) findViewById(R.id.score_overlay);
  		// Dims the game to half opacity under the popup; resumeGame reverses this.
  		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 0f, 0.5f);
  		objectAnimator.setDuration(500);
  		objectAnimator.start();
  		pausePopupWindow.setFocusable(true);
  		pausePopupWindow.setAnimationStyle(R.style.Animation);
  		
		if (adView != null) {
			adView.destroy();
		}
        adView = (AdView) popupView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
  		// countdown only supplies a window token here; the popup is centred on screen.
  		pausePopupWindow.showAtLocation(countdown, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Stops the threads by clearing their running flags. The flipper is reached through
	 * flopsThread, so it is stopped before that field is set to null.
	 */
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		if (countdownThread != null) {
  			countdownThread.setRunning(false);
  			countdownThread = null;
		}
  		if (flopsThread != null && flopsThread.getFlipperThread() != null) {
  			flopsThread.getFlipperThread().setRunning(false);
  		}
		if (flopsThread != null) {
  			flopsThread.setRunning(false);
  			flopsThread = null;
		}
	}
	
	/**
	 * Posted to the UI thread by FlopsThread once the countdown reads zero. When signed in, it
	 * submits the score, adds one to each of seven achievements per round, and adds the colour
	 * counts only when they are nonzero.
	 */
	public void showFinish() {
		if (isSignedIn()) {
	        Games.Leaderboards.submitScoreImmediate(getApiClient(), getResources().getString(R.string.leaderboard), score);
	        Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAC", 1);
		    Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAD", 1);
		    Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAE", 1);
		    Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAF", 1);
		    Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAG", 1);
		    Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAH", 1);
		    Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAI", 1);
		    if (green > 0) {
		        Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAQ", green);
		    }
		    if (blue > 0) {
		        Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAR", blue);
		    }
		    if (yellow > 0) {
		        Games.Achievements.increment(getApiClient(), "CggI_NSt6isQAhAS", yellow);
		    }
		}
		showPopup();
	}
	
	/**
	 * Builds the end-of-round popup. Its three buttons stay disabled until the displayed score has
	 * counted up to the final score.
	 */
	@SuppressLint("InflateParams")
	public void showPopup() {
		// Inflate the score_layout.xml
		View popupView = getLayoutInflater().inflate(R.layout.score_layout, null);
		scorePopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final TextView tv = (TextView) popupView.findViewById(R.id.score);
  		LinearLayout overlay = (LinearLayout) findViewById(R.id.score_overlay);
  		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 0f, 0.5f);
  		objectAnimator.setDuration(500);
  		objectAnimator.start();
  		scorePopupWindow.setFocusable(true);
  		scorePopupWindow.setAnimationStyle(R.style.Animation);
  		
  		mPlusOneButton = (PlusOneButton) popupView.findViewById(R.id.plus_one_button);
  		// Set the URL of the +1 button.
        mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE); 
        
		if (adView != null) {
			adView.destroy();
		}
        adView = (AdView) popupView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        final Button submit = (Button) popupView.findViewById(R.id.button_submit);
        final Button again = (Button) popupView.findViewById(R.id.button_again);
        final Button main = (Button) popupView.findViewById(R.id.button_main);
        submit.setEnabled(false);
        again.setEnabled(false);
        main.setEnabled(false);
        
        // Count the displayed score up to the final score, then enable the buttons
        new Thread(new Runnable() {
          public void run() {
        	// Waits one second before counting, on this background thread, so the UI is not
        	// blocked.
        	SystemClock.sleep(1000);
            int countingScore = 0;
            // Narrows the long score to int for counting.
            final int score = (int) FlopsActivity.this.score;
            final int increment;
            // Score only changes by +25, +250 and −25, or is reset to 0, so it is always a
            // multiple of 25 and both step sizes land on it exactly. For example, 5250 takes 210
            // steps of 25, while 1000 takes 200 steps of 5.
            if (score > 5000) {
            	increment = 25;
            } else {
            	increment = 5;
            }
            // A score of 0 is handled apart because the counting loop would not run, and the
            // buttons would never be enabled.
            if (score == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                    	tv.setText(String.valueOf(score));
                    	submit.setEnabled(true);
                        again.setEnabled(true);
                        main.setEnabled(true);
                    }
                });
            } else {
	        	while (countingScore != score) {
	        		countingScore += increment;
	        		final int scoreToPass = countingScore;
	        		runOnUiThread(new Runnable() {
	        			public void run() {
	        				tv.setText(String.valueOf(scoreToPass));
	                		// Pulses the text at each thousand, such as 1000 and 2000.
	                		if (scoreToPass % 1000 == 0 && scoreToPass != 0) {
	                			tv.startAnimation(FlopsActivity.this.scoreAnimation);
	                		}
	                		if (scoreToPass == score) {
	                			submit.setEnabled(true);
	                            again.setEnabled(true);
	                            main.setEnabled(true);
	                		}
	        			}
	        		});
	            	// About 10 ms per step, so 200 steps take roughly two seconds plus UI time.
	            	SystemClock.sleep(10);
	            }
            }
          }
        }).start();
        // The popup shows at once while the count runs in the background.
        scorePopupWindow.showAtLocation(countdown, Gravity.CENTER, 0, 0);
        
	}
	
	@Override
    public void onSignInFailed() {
		
    }

    @Override
    public void onSignInSucceeded() {
    	
    }
    
	private void startAnimation(LinearLayout rows) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				countdown.setText("GET READY!");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Circles accept taps only from here on.
				for (Circle circle : buttons) {
					circle.getView().setEnabled(true);
				}
				timer.setText("Timer: ");
				sec.setText(" sec");
				// FlopsThread is handed the countdown, whose counter ends the round.
				countdownThread = new CountdownThread(countdown, activity);
	  	  		// Shows the countdown's starting value before either thread runs.
	  	  		countdown.setText(String.valueOf(countdownThread.getCounter()));
				flopsThread = new FlopsThread(activity, countdownThread);
				// The worker is started before the countdown thread.
				flopsThread.start();
				countdownThread.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		rows.startAnimation(anim);
	}
	
	/**
	 * Finds the tapped view among the lit circles. Colour 1 adds 25, colour 2 gives the countdown
	 * a bonus of 3, colour 3 gives a bonus of −5, and colour 4 adds 250. A tap on no lit circle,
	 * or on one whose colour is already 0, leaves found false and costs a miss penalty.
	 */
	public void onClick(View v) {
		boolean found = false;
		for (final Circle circle: actives) {
			if (circle.getView().equals(v)) {
				switch (circle.getColor()) {
				case 1: //blue
					score += 25;
					scoreBoard.setText(Long.toString(score));
					scoreBoard.startAnimation(scoreAnimation);
					// Colour is reset before the 500 ms shrink, while the circle stays in actives
					// until that animation ends. A second tap in that window therefore matches
					// colour 0 and counts as a miss.
					circle.setColor(0);
					if (soundsOn) {
						this.sp.play(this.blueSoundId, 1, 1, 0, 0, 1);
					}
					blue++;
					found = true;
					break;
				case 2: //green
					countdownThread.setBonus(3);
					circle.setColor(0);
					green++;
					if (soundsOn) {
						this.sp.play(this.greenSoundId, 1, 1, 0, 0, 1);
					}
					found = true;
					break;
				case 3: //red
					countdownThread.setBonus(-5);
					circle.setColor(0);
					if (soundsOn) {
						this.sp.play(this.redSoundId, 1, 1, 0, 0, 1);
					}
					found = true;
					break;
				case 4: //gold
					score += 250;
					scoreBoard.setText(Long.toString(score));
					scoreBoard.startAnimation(scoreAnimation);
					circle.setColor(0);
					if (soundsOn) {
						this.sp.play(this.yellowSoundId, 1, 1, 0, 0, 1);
					}
					yellow++;
					found = true;
					break;
				}
				// With click true, this shrinks the circle and, at the animation end, moves it
				// back to buttons.
				this.changeButton(circle, true, 0);
			}
		}
		if (!found) {
			// The score never goes below zero: 100 becomes 75, and 20 becomes 0.
			if (score > 24) {
				score -= 25;
			} else {
				score = 0;
			}
			scoreBoard.setText(Long.toString(score));
			scoreBoard.startAnimation(scoreAnimation);
			if (soundsOn) {
				this.sp.play(this.graySoundId, 1, 1, 0, 0, 1);
			}
		}
		
	}
	
	/**
	 * Applies the same miss penalty and sound as an unmatched tap in onClick.
	 */
	public void onDefaultClick(View v) {
		if (score > 24) {
			score -= 25;
		} else {
			score = 0;
		}
		scoreBoard.setText(Long.toString(score));
		scoreBoard.startAnimation(scoreAnimation);
		if (soundsOn) {
			this.sp.play(this.graySoundId, 1, 1, 0, 0, 1);
		}
	}
	
	public void onSubmit(View v) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.button_click);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Signing in does not send the score by itself, because onSignInSucceeded is
				// empty; a later tap while signed in submits it.
				if (!isSignedIn()) {
					beginUserInitiatedSignIn();
				} else {
					Games.Leaderboards.submitScoreImmediate(getApiClient(), getResources().getString(R.string.leaderboard), score);
					Toast toast = Toast.makeText(FlopsActivity.this, "Score submitted!", Toast.LENGTH_LONG);
					toast.show();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		v.startAnimation(anim);
	}
	
	public void newGame(View v) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.button_click);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarts by launching a fresh instance, closing the score popup and finishing this one.
				Intent intent = new Intent(FlopsActivity.this, FlopsActivity.class);
				startActivity(intent);
				// The popup belongs to this activity's window, so it is dismissed before finish.
				scorePopupWindow.dismiss();
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		v.startAnimation(anim);
	}
	
	public void mainMenu(View v) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.button_click);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Opens the menu on top without finishing this activity.
				Intent intent = new Intent(FlopsActivity.this, MainMenu.class);
				startActivity(intent);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		v.startAnimation(anim);
	}
	
	/**
	 * Returns at once, doing nothing, if this view's last animation is still running. With click
	 * true, it shrinks the circle to zero, sets the idle drawable and moves the circle from
	 * actives to buttons. With click false, colours 1–4 set a coloured drawable and pop the view
	 * in. Any other colour shrinks the view back to idle and leaves both lists as they are.
	 */
	@SuppressLint("NewApi")
	public void changeButton(final Circle circle, boolean click, int color) {
		final View v = circle.getView();
		if (anims.get(v) == null || !anims.get(v).isRunning()) {
			if (click) {
                if (!v.getBackground().equals(getResources().getDrawable(R.drawable.round_button))) {
                        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
                        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
                        scaleDownX.setDuration(500);
                        scaleDownY.setDuration(500);
                        final AnimatorSet scaleDown = new AnimatorSet();
                        scaleDown.play(scaleDownX).with(scaleDownY);
                        scaleDown.addListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                        v.setBackgroundResource(R.drawable.round_button);
                                        // The circle is added to buttons before it is removed from
                                        // actives, so it is briefly in both lists and never in
                                        // neither.
                                        buttons.add(circle);
		                			actives.remove(circle);
                                }
                                
                                @Override
		                		public void onAnimationCancel(Animator animation) {
		                			
		                		}
		
		                		@Override
		                		public void onAnimationRepeat(Animator animation) {
		                			
		                		}
		
		                		@Override
		                		public void onAnimationStart(Animator animation) {
		                			
		                		}

                        });
                        scaleDown.start();
                        anims.put(v, scaleDown);
                }
			} else {
				boolean defColor = false;
				switch (color) {
				case 1:
					v.setBackgroundResource(R.drawable.round_blue);
					break;
				case 2:
					v.setBackgroundResource(R.drawable.round_green);
					break;
				case 3:
					v.setBackgroundResource(R.drawable.round_red);
					break;
				case 4:
					v.setBackgroundResource(R.drawable.round_gold);
					break;
				default:
					defColor = true;
					ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
					ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
					scaleDownX.setDuration(500);
					scaleDownY.setDuration(500);
					final AnimatorSet scaleDown = new AnimatorSet();
					scaleDown.play(scaleDownX).with(scaleDownY);
					scaleDown.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationEnd(Animator animation) {
							v.setBackgroundResource(R.drawable.round_button);
							// In this branch the circle stays in whichever list holds it; only its
							// colour and drawable go back to idle.
							circle.setColor(0);
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}

						@Override
						public void onAnimationStart(Animator animation) {
							
						}

					});
					scaleDown.start();
					anims.put(v, scaleDown);
					break;
				}
				if (!defColor) {
					// Scales over 500 ms through 0, 1, 1.2 and back to 1, overshooting by a fifth
					// before settling.
					ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f, 1.2f, 1f);
					ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(v, "scaleY", 0f, 1f, 1.2f, 1f);
					scaleUpX.setDuration(500);
					scaleUpY.setDuration(500);
					final AnimatorSet scaleUp = new AnimatorSet();
					scaleUp.play(scaleUpX).with(scaleUpY);
					scaleUp.start();
					anims.put(v, scaleUp);
				}
			}
		}
	}
	}
