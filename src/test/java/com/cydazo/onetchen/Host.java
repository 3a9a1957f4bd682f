package com.cydazo.onetchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.lang.reflect.Field;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helpers: the host's audio, starting the app as a user does, taps and boards. */
final class Host {
	/** Robolectric has no audio decoder: each raw sound gets media info, as a device's audio would. */
	static void registerSounds() {
		// These URIs must match the ones the app plays from; each sound lasts 1000 ms and prepares
		// at once.
		for (int id : new int[] { R.raw.onet, R.raw.klik, R.raw.bad, R.raw.good })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cydazo.onetchen/" + id),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the activity that the manifest names as the launcher. */
	static Activity launch() throws Exception {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cydazo.onetchen");
		// The class comes from the launch intent, so the tests follow whatever the manifest names.
		Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return idle(Robolectric.buildActivity(c, i).setup().get());
	}

	/** Clicks a view of one activity and starts the activity that the click asked for. */
	static <T extends Activity> T open(Activity from, int button, Class<T> expected) {
		from.findViewById(button).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return idle(Robolectric.buildActivity(expected, i).setup().get());
	}

	static PlayActivity play() throws Exception {
		return open(launch(), R.id.play, PlayActivity.class);
	}

	static <T> T idle(T t) {
		// Runs every task queued on the main looper, so posted work is done before a test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A sound button pauses the menu's music, then resumes it; 200 ms later its icon shows which. */
	static void toggleSound(View sound) {
		sound.performClick();
		assertFalse(OnetActivity.getMediaPlayer().isPlaying());
		// The icon changes only after a delay, so the looper is moved on 200 ms before it is
		// checked.
		later(200);
		assertEquals(R.drawable.sound0, background(sound));
		sound.performClick();
		assertTrue(OnetActivity.getMediaPlayer().isPlaying());
		later(200);
		assertEquals(R.drawable.sound1, background(sound));
	}

	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The centre of cell (x, y) of a w x h board as OnetView draws it: scaled to fit, one cell round it. */
	static PointF centre(View v, int w, int h, int x, int y) {
		// Must match OnetView.fit, or taps land on the wrong cells.
		float cell = Math.min(v.getWidth() / (w + 2f), v.getHeight() / (h + 2f));
		return new PointF((v.getWidth() - cell * w) / 2 + (x + .5f) * cell,
				(v.getHeight() - cell * h) / 2 + (y + .5f) * cell);
	}

	static void tap(OnetView v, OnetModel m, int x, int y) {
		PointF c = centre(v, m.getWidth(), m.getHeight(), x, y);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, since OnetView ignores every other action.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.x, c.y, 0));
		idle(v);
	}

	/** A board of these rows: '.' is empty, a letter is its kind (A is 0), '#' a wall of a kind of its own. */
	static OnetModel board(String... rows) {
		return fill(new OnetModel(rows[0].length(), rows.length), rows);
	}

	/** Puts the rows into the top left of a model, in its orientation; the rest is empty. */
	static OnetModel fill(OnetModel m, String... rows) {
		// Walls take kinds 20, 21 and up, so no two match; kinds must stay below 36, which allows
		// 16 walls.
		int wall = 20;
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++) {
				char c = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
				m.setData(x, y, c == '.' ? OnetModel.EMPTY : c == '#' ? wall++ : c - 'A');
			}
		return m;
	}

	static String rows(OnetModel m) {
		StringBuilder s = new StringBuilder();
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++)
				s.append(m.getData(x, y) == OnetModel.EMPTY ? '.' : (char) ('A' + m.getData(x, y)));
			// Rows are joined by '/', with none after the last.
			s.append(y + 1 < m.getHeight() ? "/" : "");
		}
		return s.toString();
	}

	/**
	 * Reads a private int field by name; a renamed field throws NoSuchFieldException.
	 */
	static int get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	static void set(Object o, String name, int value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(o, value);
	}
}
