/*
 * Holds the tile board as one int array in row order, at index x + y * width, with EMPTY marking
 * cleared cells. Reads outside the board return EMPTY, which lets the path searches route through
 * a ring around it. newGame fills the board with pairs, and randomize shuffles it until a
 * DFSAlgorithm path connects at least one equal pair. gravitate slides tiles after matches, and
 * setPortrait turns the board a quarter turn and swaps width and height.
 */
package com.cydazo.onetchen;

import android.graphics.Point;

public class OnetModel {
	public static final int EMPTY = -1;
	public static final int GRAVITY_TOP = 2;
	public static final int GRAVITY_BOTTOM = 3;
	public static final int GRAVITY_RIGHT = 4;
	public static final int GRAVITY_LEFT = 5;
	public static final int GRAVITY_OUTSIDE = 6;
	public static final int GRAVITY_INSIDE = 7;
	private int width, height;
	private DFSAlgorithm dfs = new DFSAlgorithm();
	private boolean portrait;
	private int[] data;

	OnetModel(int width, int height) {
		this.width = width;
		this.height = height;
		data = new int[width * height];
		// Portrait means taller than wide; setPortrait compares against this to decide whether to
		// rotate.
		portrait = width < height;
		newGame();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Compacts each row toward start and keeps tile order, with xx as the next free slot. For
	 * example, row [A, -, B] with start 0 and end 2 becomes [A, B, -].
	 */
	private void pullHorizontal(int start, int end) {
		int dir = start < end ? 1 : -1;
		for (int y = 0; y < getHeight(); ++y) {
			for (int x = start, xx = start; true; x += dir) {
				if (getData(x, y) != EMPTY) {
					if (x != xx) {
						setData(xx, y, getData(x, y));
						setData(x, y, EMPTY);
					}
					xx += dir;
				}
				if (x == end)
					break;
			}
		}
	}

	private void pullVertical(int start, int end) {
		int dir = start < end ? 1 : -1;
		for (int x = 0; x < getWidth(); ++x) {
			for (int y = start, yy = start; true; y += dir) {
				if (getData(x, y) != EMPTY) {
					if (y != yy) {
						setData(x, yy, getData(x, y));
						setData(x, y, EMPTY);
					}
					yy += dir;
				}
				if (y == end)
					break;
			}
		}
	}

	/**
	 * Any other value leaves the board unchanged.
	 */
	public void gravitate(int gr) {
		switch (gr) {
		case GRAVITY_TOP:
			pullVertical(0, getHeight() - 1);
			break;
		case GRAVITY_BOTTOM:
			pullVertical(getHeight() - 1, 0);
			break;
		case GRAVITY_RIGHT:
			pullHorizontal(getWidth() - 1, 0);
			break;
		case GRAVITY_LEFT:
			pullHorizontal(0, getWidth() - 1);
			break;
		case GRAVITY_OUTSIDE:
			// With width 16, OUTSIDE packs columns 0 to 7 toward the left edge and 8 to 15 toward
			// the right edge; INSIDE packs both halves toward the middle.
			pullHorizontal(0, getWidth() / 2 - 1);
			pullHorizontal(getWidth() - 1, getWidth() / 2);
			break;
		case GRAVITY_INSIDE:
			pullHorizontal(getWidth() / 2 - 1, 0);
			pullHorizontal(getWidth() / 2, getWidth() - 1);
			break;
		}
	}

	public boolean isPortrait() {
		return portrait;
	}

	public void setPortrait(boolean portrait) {
		if (this.portrait != portrait) {
			this.portrait = portrait;
			int[] newData = new int[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					// Quarter turn using the old height as the new row length. On a 16 x 9 board,
					// cell (0, 0) goes to (8, 0), which is index 8 in newData.
					int nx = portrait ? height - y - 1 : y;
					int ny = portrait ? x : width - x - 1;
					newData[nx + ny * height] = getData(x, y);
				}
			data = newData;
			int tmp = width;
			width = height;
			height = tmp;
		}

	}

	public void swap(int x1, int y1, int x2, int y2) {
		int tmp = getData(x1, y1);
		setData(x1, y1, getData(x2, y2));
		setData(x2, y2, tmp);
	}

	public void match(int x1, int y1, int x2, int y2) {
		setData(x1, y1, EMPTY);
		setData(x2, y2, EMPTY);
	}

	/**
	 * No range check here, unlike getData, so callers must pass cells on the board.
	 */
	public void setData(int x, int y, int val) {
		data[x + y * width] = val;
	}

	public int getData(int x, int y) {
		if ((x < 0) || (x >= width) || (y < 0) || (y >= height)) {
			return EMPTY;
		} else {
			return data[x + y * width];
		}
	}

	public void newGame() {
		// Values 0 to 35 are laid out two cells each and wrap after 35, so a 16 x 9 board of 144
		// cells holds each value four times.
		int val = 0, count = 0;
		for (int i = 0; i < data.length; ++i) {
			data[i] = val;
			if (++count == 2) {
				++val;
				count = 0;
				if (val >= 8 * 4 + 4) {
					val = 0;
				}
			}
		}
		randomize();
	}

	public boolean isFinished() {
		for (int i = 0; i < data.length; ++i) {
			if (data[i] != EMPTY)
				return false;
		}
		return true;
	}

	public void randomize() {
		if (isFinished())
			return;
		// Empty cells stay put, and each tile swaps with a random tile. The whole shuffle repeats
		// until isPaired finds a connected pair, which is why a finished board returns early.
		do {
			int i;
			for (i = 0; i < data.length; ++i) {
				if (data[i] != EMPTY) {
					int r = (int)(Math.random()*data.length);
					while (data[r]==EMPTY) {
						r = (int)(Math.random()*data.length);
					}
					int tmp = data[i];
					data[i] = data[r];
					data[r] = tmp;
				}
			}
		} while (!isPaired());
	}

	protected boolean isPaired() {
		// search all pairs for connections
		if (isFinished()) {
			return false;
		}
		for (int y1 = 0; y1 < height; y1++) {
			for (int x1 = 0; x1 < width; x1++) {
				final int val = getData(x1, y1);
				if (val == EMPTY) {
					continue;
				}
				int off = x1 + width * y1;
				// Only later cells are compared, so each unordered pair is tested once.
				for (int inc = off + 1; inc < width * height; inc++) {
					int x2 = inc % width;
					int y2 = inc / width;
					if (getData(x2, y2) != val) {
						continue;
					}
					final SearchNode node = dfs.getNodeDFS(this, new Point(x1, y1), new Point(x2, y2));
					if (node != null) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
