/*
 * Holds one board cell: its fixed grid position, the Tile it draws and whether it is active. A
 * colour or super type is picked by random ordinal ranges, so the GemType order carries meaning.
 * The canHold checks let callers choose a super type that leaves at most one super gem per row,
 * per column, and one time gem per board.
 */
package i1;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/**
 * One cell of the board. The cell lives as long as the board and is active while it shows a gem.
 */
public class Gem {
	private final Board board;
	private final int column, row;
	private final Tile tile;
	private boolean active;

	Gem(Board board, int column, int row, float x, float y, float size) {
		this.board = board;
		this.column = column;
		this.row = row;
		// GREEN is replaced at once by resetToNormal's random colour.
		tile = new Tile(GemType.GREEN, new Rectangle(x, y, size, size));
		resetToNormal();
	}

	public Board getBoard() {
		return board;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public Gem getBelow() {
		return board.getGem(column, row - 1);
	}

	public boolean isBottom() {
		return row == 0;
	}

	public boolean isActive() {
		return active;
	}

	public Tile getTile() {
		return tile;
	}

	/**
	 * Empties the cell; nothing is left falling in it.
	 */
	public void destroy() {
		active = false;
		tile.setOffsetY(0);
	}

	/**
	 * Shows a gem of a random colour.
	 */
	public void resetToNormal() {
		// MathUtils.random(4) is inclusive, so ordinals 0 to 4 give the five colours.
		tile.setType(GemType.values()[MathUtils.random(GemType.SUPER_HORIZONTAL.ordinal() - 1)]);
		active = true;
	}

	public void setSuperType(GemType type) {
		tile.setType(type);
		active = true;
	}

	public void setRandomSuperType() {
		// Both bounds are inclusive: ordinals 5 to 8, one of the four super types.
		setSuperType(GemType.values()[MathUtils.random(GemType.SUPER_HORIZONTAL.ordinal(), GemType.SUPER_TIME.ordinal())]);
	}

	/** True when no other super gem is in this row. */
	public boolean canHoldHorizontal() {
		return !hasOtherSuper(board.getRowGems(row));
	}

	/** True when no other super gem is in this column. */
	public boolean canHoldVertical() {
		return !hasOtherSuper(board.getColumnGems(column));
	}

	/** True when no time gem is on the board. */
	public boolean canHoldTime() {
		for(Gem gem : board.getGems()) {
			// Only an active cell counts, so a destroyed time gem does not block a new one.
			if(gem.isActive() && gem.tile.getType() == GemType.SUPER_TIME) return false;
		}
		return true;
	}

	boolean isSuper() {
		// An inactive cell is never super, whatever type its tile still holds.
		return active && tile.getType().ordinal() >= GemType.SUPER_HORIZONTAL.ordinal();
	}

	private boolean hasOtherSuper(Iterable<Gem> gems) {
		for(Gem gem : gems) {
			if(gem != this && gem.isSuper()) return true;
		}
		return false;
	}
}
