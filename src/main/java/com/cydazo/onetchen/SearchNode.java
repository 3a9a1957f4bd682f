package com.cydazo.onetchen;

public class SearchNode 
{
	/**
	 * Direction codes; DIR_NONE marks a node reached by no move.
	 */
	public static final int DIR_NONE = 0;
	public static final int DIR_LEFT = 1;
	public static final int DIR_UP = 2;
	public static final int DIR_RIGHT = 3;
	public static final int DIR_DOWN = 4;
	
	public int x;
    public int y;
    public int lines;
    public int direction;
    public int cells;
    /**
     * Following parent references walks a path back to its first node.
     */
    public SearchNode parent;

    /**
     * Package-private, so only this package creates nodes.
     */
    SearchNode( int x, int y, int cells, int lines,
                SearchNode parent, int direction ) 
    {
        this.x = x;
        this.y = y;
        this.cells = cells;
        this.lines = lines;
        this.parent = parent;
        this.direction = direction;
    }
}
