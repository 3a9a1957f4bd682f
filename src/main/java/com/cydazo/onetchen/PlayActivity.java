/*
 * Runs one game: a 16 x 9 board drawn by OnetView, a 420-second countdown per level on a
 * background thread, and scoring driven by the view's match callbacks. When a board is cleared, a
 * dialog's OK button moves to the next level and restarts the timer, up to level 7. After the last
 * level, or when time runs out, gameOver either reports the end or asks for a name to store in the
 * top-ten score table, then opens the score screen.
 */
package com.cydazo.onetchen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class PlayActivity extends Activity {
	private static final int BASIC_SCORE = 20; // default score for every match
	private static final int BONUS_SCORE = 10; // maximum bonus awarded
	private static final int BONUS_TIME = 20; // time in seconds to score bonus
												// points
	private OnetView onet;
	private ProgressBar timer;
	/**
	 * Written by the countdown thread and read by the match callback.
	 */
	private volatile int timeLeft; // time left in seconds
	/**
	 * Holds timeLeft at the previous match or at the level start; the match bonus is timed from
	 * it.
	 */
	private int lastMatch; // time of the last match
	private TextView scoreView;
	private int score;
	private Button sound;
	private Handler mHandler = new Handler();
	private ImageView background;
	private AlertDialog.Builder dialog;
	
	private Runnable countdown = new Runnable() {
		public void run() {
			// A level's thread stops once the next level has started a timer of its own.
			final int level = onet.getLevel();
			while (timeLeft > 0 && PlayActivity.this.isFinishing() == false && onet.isFinished() == false
					&& onet.getLevel() == level) {
				timeLeft--;
				timer.setProgress(timeLeft);
				try {
					Thread.sleep(1000); // one second
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A thread that left because the level changed sees timeLeft reset to 420 by
			// startTimer. So only a real timeout leads to gameOver, which is run on the UI thread.
			if (timeLeft == 0 && isFinishing() == false && onet.isFinished() == false) {
				runOnUiThread(new Runnable() {
					public void run() {
						gameOver();
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.play);
		onet = (OnetView) findViewById(R.id.onet);
		timer = (ProgressBar) findViewById(R.id.timer);
		scoreView = (TextView) findViewById(R.id.score);
		sound = (Button) findViewById(R.id.sound);
		background = (ImageView)findViewById(R.id.img_bg);
		background.setBackgroundResource(R.drawable.bg1);
		onet.setListener(gamelistener);
		onet.setModel(new OnetModel(16, 9));
		onet.newGame();
		
		startTimer();
		
		dialog = new AlertDialog.Builder(this); 
		dialog.setCancelable(false);
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After nextLevel the background cycles through bg1, bg2 and bg3: level 2 gets
				// bg2, and level 4 gets bg1 again.
				if(onet.getLevel()<7) {
					onet.nextLevel();
					startTimer();
					int[] bg ={R.drawable.bg1,R.drawable.bg2,R.drawable.bg3};
					background.setBackgroundResource(bg[(onet.getLevel()-1) % bg.length] );
				} else {
					gameOver();
				}
				onet.invalidate();
			}
		});
		
		sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MediaPlayer mp = OnetActivity.getMediaPlayer();
				if (mp.isPlaying()) {
					mp.pause();
				} else {
					mp.start();
				}
				updateSoundIcon();
			}
		});		
	}

	private void startTimer() {
		// 420 seconds per level. Resetting lastMatch starts the bonus clock at the level start.
		timeLeft = 420;
		lastMatch = timeLeft;
		new Thread(countdown).start();
	}

	final OnetView.GameListener gamelistener = new OnetView.GameListener() {

		public void onSelected() {
			playSound(R.raw.klik);
		}

		public void onMissed() {
			playSound(R.raw.bad);
		}

		public void onMatched() {
			playSound(R.raw.good);
			// Example: 5 seconds since the last match gives 20 plus (20 - 5) * 10 / 20 = 7 by
			// integer division, 27 in all. At 20 seconds or more, only 20 is added.
			int timeUsed = lastMatch - timeLeft;
			lastMatch = timeLeft;
			score += BASIC_SCORE;
			if (timeUsed <= BONUS_TIME) {
				score += (BONUS_TIME - timeUsed) * BONUS_SCORE
						/ BONUS_TIME;
			}
			if (onet.isFinished()) {
				// remaining seconds are added as a level bonus
				score += timeLeft;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					scoreView.setText(Integer.toString(score));
					if (onet.isFinished()) {
						// The message names the next level; the OK handler set in onCreate does
						// the actual change.
						if(onet.getLevel()<7) {
							int newLevel = onet.getLevel()+1;
							dialog.setMessage("Congratulation, entering level "+newLevel+"!");
						} else {
							dialog.setMessage("Congratulation, you've conquered Onet!");	
						}
						dialog.show();
					}
				}
			});
		}
	};
	
	private void playSound(int music) {
		// Each sound gets its own player, which is released when it finishes playing.
		MediaPlayer mp = MediaPlayer.create(this, music);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	private void gameOver() {
		final EditText ed = new EditText(this);
		ed.setSingleLine(true);
		ed.setText("Me");
		// The score is read back from the text last shown, which onMatched sets.
		final int lastScore = Integer.parseInt(scoreView.getText().toString());
		final DBAdapter db = new DBAdapter(this);
		db.open();
		final Cursor data = db.getAllData();
		final Cursor minData = db.getMinData();
		minData.moveToFirst();
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
		dialog.setCancelable(false);
		// With 10 or more stored scores, a score not above the lowest just ends the game: with a
		// lowest of 150, a score of 150 gives Game Over and 151 gets the name prompt. The count
		// check comes first, so getInt is read only when the cursor has a row.
		if(data.getCount() >= 10 && lastScore <= minData.getInt(2)) {
			dialog.setMessage("Game Over");
			dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PlayActivity.this.finish();
				}
			});
		} else {
			if(data.getCount() >= 10) {
				// Makes room by deleting the lowest row before the name is entered.
				db.deleteData(minData.getLong(0));
			}
			dialog.setMessage("Enter Your Name: ");
			dialog.setView(ed); 
			dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = ed.getText().toString();
					dialog.dismiss();
					// A blank name shows a toast and runs gameOver again. With 10 stored rows, the
					// lowest is already gone and 9 remain, so the prompt returns.
					if (name.trim().length() == 0) {
						Toast.makeText(PlayActivity.this, "Please Enter Your Name", Toast.LENGTH_SHORT).show();
						PlayActivity.this.gameOver();
					} else {
						// A separate adapter, because the outer one is closed before the dialog
						// shows.
						final DBAdapter db = new DBAdapter(PlayActivity.this);
						db.open();
						db.insertData(name, lastScore);
						db.close();
						PlayActivity.this.finish();
						PlayActivity.this.startActivity(new Intent(PlayActivity.this, ScoreActivity.class));
					}
				}
			});
		}
		// Cursors and database close before the dialog shows; the button handlers use only
		// lastScore and the text field.
		data.close();
		minData.close();
		db.close();
		dialog.show();
	}

	private void updateSoundIcon() {
		// Same delayed icon refresh as on the menu, against the player shared through
		// OnetActivity.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MediaPlayer player = OnetActivity.getMediaPlayer();
				sound.setBackgroundResource(player.isPlaying() ? R.drawable.sound1
						: R.drawable.sound0);
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		// Shows the right icon on return, since the menu's sound button toggles the same player.
		updateSoundIcon();
		super.onResume();
	}
}
