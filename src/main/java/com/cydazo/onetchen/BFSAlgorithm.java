/*
 * Breadth-first search for a path between two board cells. The path runs in straight segments, at
 * most three of them, and may step one cell outside the board. Nodes leave the queue in order of
 * cells walked, and each node links to its parent, so the target's node carries the whole path
 * back to the start.
 */
package com.cydazo.onetchen;

import android.graphics.Point;

import java.util.LinkedList;

public class BFSAlgorithm {

	private LinkedList<SearchNode> queue;
	private OnetModel model;

	public BFSAlgorithm() {
		queue = new LinkedList<SearchNode>();
	}

	/**
	 * Returns the target's node, or null if the queue empties first. The first target node
	 * dequeued has the fewest cells of any allowed path.
	 */
	public SearchNode getNodeBFS(OnetModel model, Point a, Point b) {
		SearchNode res = null;
		this.model = model;
		queue.clear();
		SearchNode root = new SearchNode(a.x, a.y, 0, 0, null, SearchNode.DIR_NONE);
		queue.add(root);
		while (!queue.isEmpty()) {
			SearchNode parent = queue.remove();
			if ((parent.x == b.x) && (parent.y == b.y)) {
				res = parent;
				break;
			}
			// Only the start and empty cells are expanded, so a tile stops the path. The target
			// check above comes first, so the target itself may hold a tile.
			if ((parent.parent == null) || (model.getData(parent.x, parent.y) == OnetModel.EMPTY)) {
				bfsVisit(parent.x - 1, parent.y, parent, SearchNode.DIR_LEFT);
				bfsVisit(parent.x, parent.y - 1, parent, SearchNode.DIR_UP);
				bfsVisit(parent.x + 1, parent.y, parent, SearchNode.DIR_RIGHT);
				bfsVisit(parent.x, parent.y + 1, parent, SearchNode.DIR_DOWN);
			}
		}
		return res;
	}

	private void bfsVisit(int x, int y, SearchNode parent, int dir) {
		// The bounds -1 and width or height take in a one-cell ring around the board, where
		// getData reports EMPTY.
		if ((x >= -1) && (x <= model.getWidth()) && (y >= -1) && (y <= model.getHeight())) {
			int cel = parent.cells + 1;
			int lin = parent.lines;
			// Keeping the same direction costs nothing; a turn adds a segment, and more than three
			// is refused. The root's DIR_NONE makes the first step count as segment 1.
			if ((parent.direction == dir) || (++lin <= 3)) {
				if (!isVisit(x, y, parent)) {
					SearchNode node = new SearchNode(x, y, cel, lin, parent, dir);
					queue.add(node);
				}
			}
		}
	}

	/**
	 * Visited means on this node's own chain of parents, so a cell may be queued again through
	 * another route.
	 */
	private boolean isVisit(int x, int y, SearchNode cur) {
		while (cur.parent != null) {
			cur = cur.parent;
			if ((cur.x == x) && (cur.y == y))
				return true;
		}
		return false;
	}
}
