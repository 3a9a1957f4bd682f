/*
 * Depth-first counterpart of the breadth-first path search, with the same three-segment limit and
 * the same ring outside the board. As there, only the start and empty cells are passed through. It
 * tries left, up, right, then down, and returns the first path found, which need not be the
 * shortest; OnetModel uses it only to learn whether a connection exists.
 */
package com.cydazo.onetchen;

import android.graphics.Point;

public class DFSAlgorithm {
	/**
	 * Target and model are kept in fields so the recursion needs no extra arguments; each
	 * getNodeDFS call resets them.
	 */
	private Point dfsTarget;
	private OnetModel model;
	
	public SearchNode getNodeDFS(OnetModel model, Point a, Point b) {
		this.model = model;
		SearchNode initNode = new SearchNode(a.x, a.y, 0, 0, null, SearchNode.DIR_NONE);
		dfsTarget = b;
		return dfsExpand(initNode);
	}
	
	private SearchNode dfsExpand(SearchNode node) {
		if ((node.x == dfsTarget.x) && (node.y == dfsTarget.y))
			return node;
		// The start may hold a tile, but any later non-empty cell ends this branch. This comes
		// after the target check, so the target itself may be a tile.
		if (node.parent != null) {
			if (model.getData(node.x, node.y) != OnetModel.EMPTY)
				return null;
		}
		SearchNode result = dfsVisit(node.x - 1, node.y, node, SearchNode.DIR_LEFT);
		if (result == null) {
			result = dfsVisit(node.x, node.y - 1, node, SearchNode.DIR_UP);
			if (result == null) {
				result = dfsVisit(node.x + 1, node.y, node, SearchNode.DIR_RIGHT);
				if (result == null) {
					result = dfsVisit(node.x, node.y + 1, node, SearchNode.DIR_DOWN);
				}
			}
		}
		return result;

	}
	
	private SearchNode dfsVisit(int x, int y, SearchNode cur, int dir) {
		SearchNode result = null;
		if ((x >= -1) && (x <= model.getWidth()) && (y >= -1) && (y <= model.getHeight())) {
			int lines = cur.lines;
			// A turn raises the segment count. The start's DIR_NONE makes the first step
			// segment 1.
			if ((cur.direction == dir) || (++lines <= 3)) {
				if (!isVisit(x, y, cur)) {
					SearchNode child = new SearchNode(x, y, cur.cells + 1, lines, cur, dir);
					result = dfsExpand(child);
				}				
			}
		}
		return result;
	}
	
	/**
	 * Visited means on this node's own chain of parents, so another branch may try the same cell
	 * again.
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
