/*
 * Checks the menu that the launcher opens: its full-screen window, its five buttons' labels and
 * the looping music, the sound button, the exit confirmation and the instruction screen with its
 * back button. Every test starts the app as a user would, through Host, after giving the raw
 * sounds media info so the player can start.
 */
package com.cydazo.onetchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Before
	public void sounds() {
		Host.registerSounds();
	}

	/** The README's start command: the launcher opens the menu full screen, music looping. */
	@Test
	public void startOpensMenuWithLoopingMusic() throws Exception {
		Activity menu = Host.launch();
		assertTrue(menu instanceof OnetActivity);
		// FLAG_FULLSCREEN is one bit of the window's flags, so it is tested with a mask.
		assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		String shown = "";
		for (int id : new int[] { R.id.play, R.id.score, R.id.instruction, R.id.exit, R.id.sound })
			shown += ((Button) menu.findViewById(id)).getText() + " ";
		assertEquals("Play Score Instruction Exit Sound ", shown);
		MediaPlayer music = OnetActivity.getMediaPlayer();
		// Both must hold: music that is playing without looping fails as well.
		assertTrue(music.isPlaying() && music.isLooping());
		System.out.println("Menu shows: " + shown + "; music playing: " + music.isPlaying());
	}

	@Test
	public void soundButtonPausesAndResumesMusic() throws Exception {
		Host.toggleSound(Host.launch().findViewById(R.id.sound));
	}

	@Test
	public void exitAsksFirst() throws Exception {
		Activity menu = Host.launch();
		menu.findViewById(R.id.exit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to exit this game?", shadowOf(ask).getMessage());
		// The negative button dismisses the dialog and the menu keeps running.
		Host.idle(ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
		assertFalse(ask.isShowing() || menu.isFinishing());
		menu.findViewById(R.id.exit).performClick();
		// Each click builds a new dialog, so the latest one is fetched again before confirming.
		Host.idle(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void instructionExplainsAndGoesBack() throws Exception {
		InstructionActivity help = Host.open(Host.launch(), R.id.instruction, InstructionActivity.class);
		// android.R.id.content holds the inflated layout; its root's first child is the
		// instruction text.
		ViewGroup screen = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) screen.getChildAt(0)).getText().toString().contains("three straight lines"));
		help.findViewById(R.id.backInstruction).performClick();
		assertTrue(help.isFinishing());
	}
}
