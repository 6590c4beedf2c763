/*
 * Builds a fixed grid of gem cells sized from the stage width and answers questions about it.
 * Touch handling and refilling live outside this class; they read and change cells through these
 * methods. findMatches does a flood fill over same-typed active neighbours, and countPossibleMoves
 * uses it to count tappable groups. dropGem and isSettling together drive the falling animation.
 * Every Gem cell is made once here and stays for the board's life; only its type and active flag
 * change.
 */
package i1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A fixed grid of gem cells between the bottom of the stage and the HUD.
 */
public class Board {
	private static final int CELL_SIZE = 80;
	private static final int BOTTOM = 20;
	private static final int TOP = 1000; // under the HUD's numbers, which hang down from y = 1060

	private final int columns, rows;
	private final Gem[][] grid; // [column][row], row 0 at the bottom
	/**
	 * Filled row by row, so a cell's index is row * columns + column; for example, index 2 is (2,
	 * 0).
	 */
	private final List<Gem> gems = new ArrayList<>();

	public Board(float width) {
		// For example, a width of 720 gives 720 / 80 = 9 columns.
		columns = (int) (width / CELL_SIZE);
		// Integer division: 980 / 80 = 12 rows, so the top row ends at y = 980, below TOP.
		rows = (TOP - BOTTOM) / CELL_SIZE;
		grid = new Gem[columns][rows];

		for(int row = 0; row < rows; row++) {
			for(int column = 0; column < columns; column++) {
				grid[column][row] = new Gem(this, column, row, column * CELL_SIZE, BOTTOM + row * CELL_SIZE, CELL_SIZE);
				gems.add(grid[column][row]);
			}
		}
	}

	Gem getGem(int column, int row) {
		return grid[column][row];
	}

	/**
	 * Every cell, bottom row first.
	 */
	public List<Gem> getGems() {
		return gems;
	}

	/**
	 * The cells of the top row, where new gems come in.
	 */
	public List<Gem> getRefillGems() {
		return getRowGems(rows - 1);
	}

	public List<Gem> getRowGems(int row) {
		List<Gem> rowGems = new ArrayList<>();
		for(int column = 0; column < columns; column++) {
			rowGems.add(grid[column][row]);
		}
		return rowGems;
	}

	public List<Gem> getColumnGems(int column) {
		// The column's cells from row 0 upward, as an immutable list.
		return List.of(grid[column]);
	}

	/**
	 * Adds the cell at (column, row) and every active cell of the same type joined to it up, down,
	 * left or right.
	 */
	public HashSet<Gem> findMatches(int column, int row, GemType type, HashSet<Gem> found) {
		// The start cell is added whatever its type or state. A cell already in found stops the
		// recursion there, so each cell is visited at most once and loops in a group end.
		if(!found.add(grid[column][row])) return found;

		int[][] sides = {{0, 1}, {0, -1}, {-1, 0}, {1, 0}};
		for(int[] side : sides) {
			int c = column + side[0], r = row + side[1];
			if(c >= 0 && c < columns && r >= 0 && r < rows) {
				Gem next = grid[c][r];
				if(next.isActive() && next.getTile().getType() == type) findMatches(c, r, type, found);
			}
		}
		return found;
	}

	/**
	 * Moves gem into the empty cell below it, drawn where it was so that the fall can be seen.
	 */
	public void dropGem(Gem gem, Gem below) {
		// setSuperType takes any type and marks the lower cell active, so normal colours move down
		// this way too.
		below.setSuperType(gem.getTile().getType());
		below.getTile().setOffsetY(gem.getTile().getOffsetY() + CELL_SIZE);
		// Destroying the upper cell last clears its own offset, leaving the fall offset only on
		// the lower cell.
		gem.destroy();
	}

	public boolean hasSuperGem() {
		for(Gem gem : gems) {
			if(gem.isSuper()) return true;
		}
		return false;
	}

	/**
	 * How many taps would burst something now: each group of three or more of one colour, and
	 * each super gem.
	 */
	public int countPossibleMoves() {
		int moves = 0;
		HashSet<Gem> seen = new HashSet<>();
		for(Gem gem : gems) {
			// Cells already counted in an earlier group are skipped, so a group of four counts
			// once.
			if(!gem.isActive() || seen.contains(gem)) continue;
			if(gem.isSuper()) {
				moves++;
				continue;
			}
			// Super gem neighbours never join a colour group, because their type never equals a
			// colour.
			HashSet<Gem> group = findMatches(gem.getColumn(), gem.getRow(), gem.getTile().getType(), new HashSet<>());
			seen.addAll(group);
			if(group.size() >= 3) moves++;
		}
		return moves;
	}

	/**
	 * True while a gem is still falling or stands above an empty cell.
	 */
	public boolean isSettling() {
		for(Gem gem : gems) {
			if(gem.getTile().getOffsetY() != 0) return true;
			// isBottom is checked first because getBelow on row 0 would index row -1.
			if(gem.isActive() && !gem.isBottom() && !gem.getBelow().isActive()) return true;
		}
		return false;
	}
}
