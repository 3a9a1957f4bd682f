/*
 * Menu screen: its buttons open the play, score and instruction screens, ask before closing, and
 * pause or resume the background music. The looping music player is created in onCreate and kept
 * in a static field, so PlayActivity can reach it through getMediaPlayer. onDestroy releases the
 * player and sets the field to null. Both screens redraw their sound button from the player's
 * state through a delayed handler post.
 */
package com.cydazo.onetchen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class OnetActivity extends Activity implements View.OnClickListener {
	private Button mPlay, mScore, mInstruction, mExit, mSound;
	/**
	 * Null again once this activity is destroyed, so getMediaPlayer returns null after that.
	 */
	private static MediaPlayer mPlayer;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.main);

		mPlay = (Button) findViewById(R.id.play);
		mPlay.setOnClickListener(this);
		mScore = (Button) findViewById(R.id.score);
		mScore.setOnClickListener(this);
		mInstruction = (Button) findViewById(R.id.instruction);
		mInstruction.setOnClickListener(this);
		mExit = (Button) findViewById(R.id.exit);
		mExit.setOnClickListener(this);
		mSound = (Button) findViewById(R.id.sound);
		mSound.setOnClickListener(this);

		mPlayer = MediaPlayer.create(this, R.raw.onet);
		mPlayer.setLooping(true);
		mPlayer.start();
	}

	@Override
	public void onClick(View v) {
		if (v == mPlay) {
			Intent i = new Intent(this, PlayActivity.class);
			startActivity(i);
		} else if (v == mScore) {
			Intent j = new Intent(this, ScoreActivity.class);
			startActivity(j);
		} else if (v == mInstruction) {
			Intent k = new Intent(this, InstructionActivity.class);
			startActivity(k);
		} else if (v == mExit) {
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
			// Not cancelable, so only Yes closes the menu; No just dismisses the dialog.
			exitDialog.setMessage("Are you sure to exit this game?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							OnetActivity.this.finish();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();
		} else if (v == mSound) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
			updateSoundIcon();	
		}
	}

	@Override
	protected void onDestroy() {
		// Pending icon updates are dropped before release, so none runs against a released or null
		// player.
		mHandler.removeCallbacksAndMessages(null);
		mPlayer.release();
		mPlayer = null;
		super.onDestroy();
	}

	private void updateSoundIcon() {
		// Reads the playing state 200 ms after posting, then shows sound1 while playing and sound0
		// otherwise.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSound.setBackgroundResource(mPlayer.isPlaying() ? R.drawable.sound1
						: R.drawable.sound0);
			}
		}, 200);
	}
	
	@Override
    protected void onResume() {
		// Refreshes the icon on return, since the play screen's sound button toggles the same
		// player.
		updateSoundIcon();
		super.onResume();
	}

	public static MediaPlayer getMediaPlayer() {
        return mPlayer;
	}
}
