package com.cydazo.onetchen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the OnetModel board and plays it by touch: two tiles of the same kind that BFSAlgorithm
 * connects are matched, then the tiles fall by the level's gravity.
 */
public class OnetView extends View {
	/**
	 * onTouchEvent calls the listener with no null check, so setListener must come before the
	 * first tap.
	 */
	public interface GameListener {
		void onSelected();

		void onMissed();

		void onMatched();
	}

	/**
	 * A tile's kind indexes this table, so every kind on the board other than EMPTY must lie in
	 * 0..35.
	 */
	private static final int[] ICONS = { R.drawable.icon0, R.drawable.icon1, R.drawable.icon2,
			R.drawable.icon3, R.drawable.icon4, R.drawable.icon5, R.drawable.icon6, R.drawable.icon7,
			R.drawable.icon8, R.drawable.icon9, R.drawable.icon10, R.drawable.icon11,
			R.drawable.icon12, R.drawable.icon13, R.drawable.icon14, R.drawable.icon15,
			R.drawable.icon16, R.drawable.icon17, R.drawable.icon18, R.drawable.icon19,
			R.drawable.icon20, R.drawable.icon21, R.drawable.icon22, R.drawable.icon23,
			R.drawable.icon24, R.drawable.icon25, R.drawable.icon26, R.drawable.icon27,
			R.drawable.icon28, R.drawable.icon29, R.drawable.icon30, R.drawable.icon31,
			R.drawable.icon32, R.drawable.icon33, R.drawable.icon34, R.drawable.icon35 };
	private OnetModel model;
	private GameListener listener;
	private BFSAlgorithm bfs = new BFSAlgorithm();
	private Point selected;
	private SearchNode path; // the last match's path, shown until the next tap
	private int level = 1;
	private float cell, left, top; // tile size and where cell (0, 0) is drawn
	private Paint paint = new Paint();

	public OnetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public void setListener(GameListener listener) {
		this.listener = listener;
	}

	public void setModel(OnetModel model) {
		this.model = model;
		fit();
	}

	public void newGame() {
		// Zero, so that the increment in nextLevel starts the game at level 1.
		level = 0;
		nextLevel();
	}

	public void nextLevel() {
		level++;
		selected = null;
		path = null;
		model.newGame();
		invalidate();
	}

	public int getLevel() {
		return level;
	}

	public boolean isFinished() {
		return model.isFinished();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/**
	 * Turns the board a quarter when the view is taller than wide, and scales it to fit with one
	 * cell round it for paths.
	 */
	private void fit() {
		// fit runs from both setModel and onSizeChanged; before layout the width is 0 and there is
		// nothing to scale to.
		if (model == null || getWidth() == 0)
			return;
		// Set before the sizes below are read, as turning the board swaps the model's width and
		// height.
		model.setPortrait(getHeight() > getWidth());
		// Worked: a 400 x 300 view and a 4 x 3 board give cell = min(400/6, 300/5) = 60, left =
		// (400 - 240)/2 = 80, top = (300 - 180)/2 = 60.
		cell = Math.min(getWidth() / (model.getWidth() + 2f), getHeight() / (model.getHeight() + 2f));
		left = (getWidth() - cell * model.getWidth()) / 2;
		top = (getHeight() - cell * model.getHeight()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int y = 0; y < model.getHeight(); y++)
			for (int x = 0; x < model.getWidth(); x++) {
				int val = model.getData(x, y);
				if (val != OnetModel.EMPTY) {
					Drawable d = getContext().getDrawable(ICONS[val]);
					d.setBounds((int) (left + x * cell), (int) (top + y * cell),
							(int) (left + (x + 1) * cell), (int) (top + (y + 1) * cell));
					d.draw(canvas);
				}
			}
		if (selected != null) {
			paint.setColor(Color.WHITE);
			canvas.drawRect(left + selected.x * cell, top + selected.y * cell,
					left + (selected.x + 1) * cell, top + (selected.y + 1) * cell, paint);
		}
		paint.setColor(Color.YELLOW);
		// The path is walked from its end back through parent links; a single node draws nothing.
		for (SearchNode n = path; n != null && n.parent != null; n = n.parent) {
			canvas.drawLine(left + (n.x + .5f) * cell, top + (n.y + .5f) * cell,
					left + (n.parent.x + .5f) * cell, top + (n.parent.y + .5f) * cell, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		// floor, not a cast, so a tap just left of or above the board gives -1 rather than 0.
		Point p = new Point((int) Math.floor((event.getX() - left) / cell),
				(int) Math.floor((event.getY() - top) / cell));
		// Empty cells and taps off the board read as EMPTY and do nothing.
		if (model.getData(p.x, p.y) == OnetModel.EMPTY)
			return true;
		path = null;
		if (selected == null) {
			selected = p;
			listener.onSelected();
		} else {
			// A second tap on the selected cell, or on a tile of another kind, skips the search
			// and leaves path null, so it is a miss.
			if (!p.equals(selected) && model.getData(p.x, p.y) == model.getData(selected.x, selected.y))
				path = bfs.getNodeBFS(model, selected, p);
			if (path != null) {
				model.match(selected.x, selected.y, p.x, p.y);
				// Tiles fall before isPaired is asked, since the fall changes which pairs can
				// connect.
				model.gravitate(level);
				// randomize() does nothing on a finished board.
				if (!model.isPaired())
					model.randomize();
				selected = null;
				listener.onMatched();
			} else {
				selected = null;
				listener.onMissed();
			}
		}
		invalidate();
		return true;
	}
}
