/*
 * Checks Board on a 720-wide stage, painted so that no two side-by-side cells share a colour.
 * Cells are then repainted to build exact groups for the matching, move counting and falling
 * checks.
 */
package i1;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {
	private Board board;

	@Before
	public void paintBoard() {
		// 720 / 80 gives nine columns.
		board = new Board(720);
		// no two neighbours share a colour: right is one colour on, up two
		for(Gem gem : board.getGems()) {
			gem.getTile().setType(GemType.values()[(gem.getColumn() + 2 * gem.getRow()) % 5]);
		}
	}

	/**
	 * Takes column and row pairs. setSuperType sets any type, including colours, and activates the
	 * cell.
	 */
	private void paint(GemType type, int... columnRows) {
		for(int i = 0; i < columnRows.length; i += 2) {
			board.getGem(columnRows[i], columnRows[i + 1]).setSuperType(type);
		}
	}

	@Test
	public void cellsFillNineColumnsOfTwelveRowsBottomFirst() {
		List<Gem> gems = board.getGems();
		assertEquals(9 * 12, gems.size());
		assertEquals(0, gems.get(0).getRow());
		assertEquals(20, gems.get(0).getTile().getBounds().getY(), 0);
		Gem last = gems.get(gems.size() - 1);
		// The last cell is (8, 11): x = 8 × 80 = 640.
		assertEquals(640, last.getTile().getBounds().getX(), 0);
		assertEquals(20 + 11 * 80, last.getTile().getBounds().getY(), 0);
		assertEquals(board.getRowGems(11), board.getRefillGems());
		assertSame(board.getGem(3, 0), board.getGem(3, 1).getBelow());
	}

	@Test
	public void findMatchesJoinsActiveCellsOfTheTypeSideBySide() {
		// Red cells at (0,0), (1,0), (1,1), (1,2), (2,3) and (3,2).
		paint(GemType.RED, 0, 0, 1, 0, 1, 1, 1, 2, 2, 3, 3, 2);
		board.getGem(1, 2).destroy();

		HashSet<Gem> found = board.findMatches(0, 0, GemType.RED, new HashSet<>());

		// (1, 2) is empty, so (3, 2) is cut off, and (2, 3) only touches it corner to corner
		assertEquals(new HashSet<>(List.of(board.getGem(0, 0), board.getGem(1, 0), board.getGem(1, 1))), found);
	}

	@Test
	public void countPossibleMovesCountsGroupsOfThreeAndSuperGemsOnce() {
		assertEquals(0, board.countPossibleMoves());
		paint(GemType.RED, 0, 0, 1, 0); // a pair
		paint(GemType.BLUE, 5, 5, 6, 5, 7, 5, 7, 6); // a group of four
		paint(GemType.SUPER_TIME, 8, 8);
		// The pair does not count; the group of four and the super gem count once each, so 2.
		assertEquals(2, board.countPossibleMoves());
		assertTrue(board.hasSuperGem());

		board.getGem(8, 8).destroy();
		assertFalse(board.hasSuperGem());
		// Destroying the super gem leaves only the group of four.
		assertEquals(1, board.countPossibleMoves());
	}

	@Test
	public void droppedGemMovesDownAndFallsIntoPlace() {
		Gem gem = board.getGem(2, 5), below = board.getGem(2, 4);
		GemType type = gem.getTile().getType();
		below.destroy();
		assertTrue(board.isSettling());

		gem.getTile().setOffsetY(30);
		board.dropGem(gem, below);
		assertFalse(gem.isActive());
		assertTrue(below.isActive());
		assertEquals(type, below.getTile().getType());
		// The fall offset carries over plus one cell: 30 + 80 = 110.
		assertEquals(110, below.getTile().getOffsetY(), 0);
		assertTrue(board.isSettling());

		below.getTile().setOffsetY(0);
		gem.resetToNormal();
		// The upper cell is filled again and nothing is still falling, so the board is settled.
		assertFalse(board.isSettling());
	}
}
