/*
 * Drives a play screen opened from the menu through scoring, level changes, the countdown, the
 * name dialog for high scores and the kept score list. Before each test a fresh 16 x 9 model
 * replaces the view's board, so helpers can fill it with known tiles and tap them. PlayActivity's
 * private timeLeft and lastMatch fields are read and written by reflection to fake elapsed time,
 * while timeOut lets the timer itself reach zero. Dialogs are found as Robolectric's latest
 * AlertDialog and confirmed with the neutral button.
 */
package com.cydazo.onetchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private PlayActivity play;
	private OnetView onet;
	private OnetModel model;

	@Before
	public void playing() throws Exception {
		Host.registerSounds();
		play = Host.play();
		onet = (OnetView) play.findViewById(R.id.onet);
		model = new OnetModel(16, 9);
		onet.setModel(model);
	}

	private String score() {
		return ((TextView) play.findViewById(R.id.score)).getText().toString();
	}

	/** Matches the two A tiles of a board whose other tiles are given, the last match this many seconds ago. */
	private void matchA(int secondsAgo, String... rows) throws Exception {
		Host.fill(model, rows);
		// The timer counts timeLeft down, so lastMatch minus timeLeft is the seconds since the
		// last match: with timeLeft 400 and secondsAgo 5, lastMatch is 405.
		Host.set(play, "lastMatch", Host.get(play, "timeLeft") + secondsAgo);
		// Rows that begin with "AA" put the two A tiles side by side at (0, 0) and (1, 0), so the
		// two taps connect.
		Host.tap(onet, model, 0, 0);
		Host.tap(onet, model, 1, 0);
	}

	private AlertDialog dialog(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage());
		return d;
	}

	private void ok(AlertDialog d) {
		Host.idle(d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick());
	}

	/** Lets the level's time run out, one second at a time, as the timer thread does. */
	private void timeOut() throws Exception {
		Host.set(play, "timeLeft", 1);
		// At most 50 rounds of 100 ms, five seconds in all; idling the main looper each round runs
		// what was queued there, which is where the dialog gets shown.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			Host.idle(play);
		}
	}

	/** 20 a match, a bonus of 10 at once, and the seconds left when the board is cleared. */
	@Test
	public void scoreCountsMatchesBonusAndTimeLeft() throws Exception {
		// Zero seconds since the last match gives 20 for the match plus the full bonus of 10; the
		// B pair stays, so the board is not cleared.
		matchA(0, "AA", "BB");
		assertEquals("30", score());
		// Thirty seconds is past the bonus, so this match adds 20, and clearing the board adds the
		// seconds left.
		matchA(30, "AA");
		assertEquals(Integer.toString(30 + 20 + Host.get(play, "timeLeft")), score());
	}

	@Test
	public void bonusEndsAfterTwentySeconds() throws Exception {
		// Each step adds 20 plus a bonus that shrinks with the seconds: 30 - 0 = 30 at 0 s, 57 -
		// 30 = 27 at 5 s, then 77 - 57 and 97 - 77 are both 20, no bonus at 20 s or 21 s.
		int[] secondsAgo = { 0, 5, 20, 21 }, scores = { 30, 57, 77, 97 };
		for (int i = 0; i < scores.length; i++) {
			Host.set(play, "lastMatch", Host.get(play, "timeLeft") + secondsAgo[i]);
			// Calling the listener directly scores without touching the board, so no tile is
			// removed and no level is cleared.
			play.gamelistener.onMatched();
			assertEquals(Integer.toString(scores[i]), score());
		}
		play.finish();
	}

	@Test
	public void clearingTheBoardEntersTheNextLevel() throws Exception {
		// A low timeLeft before the clear means a reading of 417 or more can only come from the
		// next level restarting the clock at 420.
		Host.set(play, "timeLeft", 100);
		matchA(30, "AA");
		ok(dialog("Congratulation, entering level 2!"));
		assertEquals(2, onet.getLevel());
		assertFalse(onet.isFinished());
		Thread.sleep(2500); // one timer: 420 - 3 by now; the last level's too would make it 415
		assertTrue(Host.get(play, "timeLeft") >= 417);
		assertEquals(R.drawable.bg2, Host.background(play.findViewById(R.id.img_bg)));
		play.finish();
	}

	@Test
	public void afterLevelSevenTheGameIsWon() throws Exception {
		for (int level = 2; level <= 7; level++)
			onet.nextLevel();
		matchA(30, "AA");
		ok(dialog("Congratulation, you've conquered Onet!"));
		dialog("Enter Your Name: ");
	}

	@Test
	public void timerCountsDownToGameOver() throws Exception {
		ProgressBar timer = (ProgressBar) play.findViewById(R.id.timer);
		assertEquals(420, timer.getMax());
		timeOut();
		assertEquals(0, timer.getProgress());
		dialog("Enter Your Name: ");
	}

	@Test
	public void highScoreAsksForANameAndOpensTheList() throws Exception {
		timeOut();
		AlertDialog ask = dialog("Enter Your Name: ");
		EditText name = (EditText) shadowOf(ask).getView();
		// The name field starts as Me; a blank name is refused with a toast and the dialog is
		// shown again.
		assertEquals("Me", name.getText().toString());
		name.setText(" ");
		ok(ask);
		assertEquals("Please Enter Your Name", ShadowToast.getTextOfLatestToast());
		ask = dialog("Enter Your Name: ");
		((EditText) shadowOf(ask).getView()).setText("Bob");
		ok(ask);
		assertTrue(play.isFinishing());
		assertEquals(ScoreActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		Cursor kept = new DBAdapter(play).open().getAllData();
		assertTrue(kept.moveToFirst());
		// getAllData's first two columns are the name and the score; the score is 0 since nothing
		// was matched.
		assertEquals("Bob 0", kept.getString(0) + " " + kept.getInt(1));
	}

	/** Ten scores are kept: one equal to the lowest is not, a higher one takes the lowest's place. */
	@Test
	public void onlyTheTopTenAreKept() throws Exception {
		DBAdapter db = new DBAdapter(play).open();
		for (int i = 1; i <= 10; i++)
			db.insertData("P" + i, 10 * i);
		((TextView) play.findViewById(R.id.score)).setText("10");
		timeOut();
		ok(dialog("Game Over"));
		assertTrue(play.isFinishing());

		// Without the reset, timeOut would find the old dialog at once and not wait for the new
		// game's.
		ShadowAlertDialog.reset();
		playing();
		((TextView) play.findViewById(R.id.score)).setText("11");
		timeOut();
		ok(dialog("Enter Your Name: "));
		assertEquals(10, db.getAllData().getCount());
		Cursor min = db.getMinData();
		min.moveToFirst();
		// getMinData's name and score sit in columns 1 and 2: Me, the default name, with 11 has
		// taken P1's place as the lowest.
		assertEquals("Me 11", min.getString(1) + " " + min.getInt(2));
	}

	/** Every kept score, highest first, numbered from 1. */
	@Test
	public void scoreListShowsHighestFirst() throws Exception {
		play.finish();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// Inserted out of order, so the list's order must come from the scores.
		db.insertData("Ann", 50);
		db.insertData("Bob", 70);
		db.insertData("Cy", 60);
		db.close();
		ScoreActivity list = Host.open(Host.launch(), R.id.score, ScoreActivity.class);
		String shown = "";
		// Each view holds one column, a line per kept score.
		for (int id : new int[] { R.id.no, R.id.name, R.id.score })
			shown += ((TextView) list.findViewById(id)).getText();
		assertEquals("1\n2\n3\nBob\nCy\nAnn\n70\n60\n50\n", shown);
		list.findViewById(R.id.backScore).performClick();
		assertTrue(list.isFinishing());
	}

	/** The play screen's sound button works on the menu's music. */
	@Test
	public void soundButtonPausesTheMenusMusic() {
		Host.toggleSound(play.findViewById(R.id.sound));
		play.finish();
	}
}
