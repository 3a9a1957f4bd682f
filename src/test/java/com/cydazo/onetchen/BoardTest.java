package com.cydazo.onetchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardTest {
	/**
	 * Each listener call is appended in order, so a test can check the whole sequence at once.
	 */
	private final StringBuilder heard = new StringBuilder();
	private final OnetView.GameListener ear = new OnetView.GameListener() {
		public void onSelected() {
			heard.append("selected ");
		}

		public void onMissed() {
			heard.append("missed ");
		}

		public void onMatched() {
			heard.append("matched ");
		}
	};

	@Before
	public void sounds() {
		Host.registerSounds();
	}

	/** Play draws all 144 tiles to fit the screen, the board turned since the view is taller than wide. */
	@Test
	public void playDrawsTheTurnedBoard() throws Exception {
		PlayActivity play = Host.play();
		OnetView onet = (OnetView) play.findViewById(R.id.onet);
		assertTrue(onet.getHeight() > onet.getWidth());
		Bitmap shot = Bitmap.createBitmap(onet.getWidth(), onet.getHeight(), Bitmap.Config.ARGB_8888);
		onet.draw(new Canvas(shot));
		// One ring of cells past the 9 x 16 board is checked too: only tile cells may be drawn
		// opaque.
		for (int y = -1; y <= 16; y++)
			for (int x = -1; x <= 9; x++) {
				boolean tile = x >= 0 && x < 9 && y >= 0 && y < 16;
				PointF c = Host.centre(onet, 9, 16, x, y);
				int pixel = shot.getPixel((int) c.x, (int) c.y);
				assertEquals(x + "," + y, tile, Color.alpha(pixel) == 255);
			}
		play.finish();
	}

	/** Tap two tiles of a kind that connect and both go; tap two that differ and nothing goes. */
	@Test
	public void tapsSelectMatchAndMiss() throws Exception {
		PlayActivity play = Host.play();
		OnetView onet = (OnetView) play.findViewById(R.id.onet);
		OnetModel m = new OnetModel(16, 9);
		onet.setModel(m);
		// On the turned 16 x 9 model, A, B and C are kinds 0, 1 and 2; rows not given are empty.
		Host.fill(m, "A..A", "....", "B..B", "", "", ".....C");
		Host.tap(onet, m, 0, 0);
		Host.tap(onet, m, 3, 0);
		assertTrue(m.getData(0, 0) == OnetModel.EMPTY && m.getData(3, 0) == OnetModel.EMPTY);
		assertNotEquals("0", ((TextView) play.findViewById(R.id.score)).getText().toString());
		Host.tap(onet, m, 0, 2);
		// B at (0, 2) and C at (5, 5) differ, so both stay, as the two asserts below show.
		Host.tap(onet, m, 5, 5);
		assertEquals(1, m.getData(0, 2));
		assertEquals(2, m.getData(5, 5));
		play.finish();
	}

	@Test
	public void pathsHaveAtMostThreeSegments() {
		// The A tiles join down, right and down: three segments. In the second board the gap needs
		// four, so there is no path.
		SearchNode three = path(Host.board("#####", "#A###", "#...#", "###A#", "#####"), 1, 1, 3, 3);
		assertEquals(3, three.lines);
		assertNull(path(Host.board("#####", "#A###", "#..##", "##.A#", "#####"), 1, 1, 3, 3));
		// Two of the three tiles are joined round the top edge, right edge or bottom edge.
		OnetModel edges = Host.board("A###A", "#####", "A###A");
		// The node before each end lies off the board: row -1 above it, column 5 right of it, row
		// 3 below it.
		assertEquals(-1, path(edges, 0, 0, 4, 0).parent.y);
		assertEquals(5, path(edges, 4, 0, 4, 2).parent.x);
		assertEquals(3, path(edges, 0, 2, 4, 2).parent.y);
	}

	/** BFS gives the path that is shown; DFS, used to look for any pair, must agree on whether one exists. */
	private SearchNode path(OnetModel m, int x1, int y1, int x2, int y2) {
		SearchNode bfs = new BFSAlgorithm().getNodeBFS(m, new Point(x1, y1), new Point(x2, y2));
		// Both searches must give a path, or both none.
		assertEquals(bfs == null, new DFSAlgorithm().getNodeDFS(m, new Point(x1, y1), new Point(x2, y2)) == null);
		return bfs;
	}

	@Test
	public void eachLevelHasItsGravity() {
		// Level 1 leaves the tiles still; 2 pulls them up, 3 down, 4 right, 5 left, 6 apart to the
		// sides, 7 in to the middle.
		String[] expected = { "..../A.B./....", "A.B./..../....", "..../..../A.B.", "..../..AB/....",
				"..../AB../....", "..../A..B/....", "..../.AB./...." };
		for (int level = 1; level <= 7; level++) {
			OnetModel m = Host.board("....", "A.B.", "....");
			m.gravitate(level);
			assertEquals("level " + level, expected[level - 1], Host.rows(m));
		}
	}

	/** The view lets tiles fall by its level after a match, and shuffles when no pair can connect. */
	@Test
	public void matchesFallAndShuffle() {
		OnetView onet = new OnetView(RuntimeEnvironment.getApplication(), null);
		onet.setListener(ear);
		// A model is set first because nextLevel calls model.newGame; newGame then nextLevel bring
		// the view to level 2.
		onet.setModel(Host.board("AA"));
		onet.newGame();
		onet.nextLevel();
		// Set after the level change, so newGame does not refill it.
		OnetModel m = Host.board("C...", "....", "C.BB");
		onet.setModel(m);
		// Layout gives the view a size, so fit runs; until then the cell size is 0.
		onet.layout(0, 0, 400, 300);
		Host.tap(onet, m, 0, 0);
		Host.tap(onet, m, 0, 2);
		// With the C pair gone, level 2 lifts the B tiles from the bottom row to the top.
		assertEquals("..BB/..../....", Host.rows(m));

		// Walls keep the Q and K pairs apart, so once the G pair goes the view must shuffle.
		OnetModel stuck = Host.board("#Q#G", "K#K.", "#Q#G");
		onet.setModel(stuck);
		Host.tap(onet, stuck, 3, 0);
		Host.tap(onet, stuck, 3, 2);
		assertTrue(stuck.isPaired());
		assertFalse(stuck.isFinished());
		assertEquals("selected matched selected matched ", heard.toString());
	}

	/** A second tap on the selected tile is a miss, not a match with itself; empty cells do nothing. */
	@Test
	public void sameTileTwiceIsAMiss() {
		OnetView onet = new OnetView(RuntimeEnvironment.getApplication(), null);
		onet.setListener(ear);
		OnetModel m = Host.board("A..ABB");
		onet.setModel(m);
		onet.layout(0, 0, 400, 300);
		Host.tap(onet, m, 0, 0);
		// A tap on an empty cell is ignored, with no listener call.
		Host.tap(onet, m, 1, 0);
		Host.tap(onet, m, 0, 0);
		assertEquals("selected missed ", heard.toString());
		assertEquals("A..ABB", Host.rows(m));
	}
}
