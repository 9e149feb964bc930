package co.selrania.android.collections.adapter;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Caches one header decision per row, so the cache array must always be sized to the current
 * cursor's row count.
 */
public abstract class SectionedCursorAdapter extends CursorAdapter {

  private static final int STATE_UNKNOWN = 0;
  private static final int STATE_SECTIONED_CELL = 1;
  private static final int STATE_REGULAR_CELL = 2;

  private int[] mCellStates;

  public SectionedCursorAdapter(Context context, Cursor c, boolean autoRequery) {
    super(context, c, autoRequery);
    // The array starts as all zeros, which means every state is STATE_UNKNOWN. It stays null
    // without a cursor.
    mCellStates = c == null ? null : new int[c.getCount()];
  }

  public SectionedCursorAdapter(Context context, Cursor c, int flags) {
    super(context, c, flags);
    mCellStates = c == null ? null : new int[c.getCount()];
  }

  @Override
  public Cursor swapCursor(Cursor newCursor) {
    // reset cell state cache
    mCellStates = newCursor == null ? null : new int[newCursor.getCount()];
    // The array is replaced before the new cursor is installed, so no stale decisions from the old
    // cursor survive.
    return super.swapCursor(newCursor);
  }

  @Override
  public void notifyDataSetChanged() {
    // The cursor's rows may have changed in place (e.g. requery), so rebuild the cache.
    Cursor c = getCursor();
    mCellStates = c == null ? null : new int[c.getCount()];
    super.notifyDataSetChanged();
  }

  /**
   * Tests whether the current cursor position (pointed to be cursor) belongs to a cell with
   * a section header, based on whether the cell represented by the previous cursor position
   * is in the same section. The result is cached per position.
   *
   * @param cursor the cursor positioned at the cell to test
   * @return true if there is a cell with a section header at the current cursor position
   * @see #testSectionHeader(android.database.Cursor)
   */
  protected boolean hasSectionHeader(Cursor cursor) {
    int position = cursor.getPosition();
    // The array is rebuilt whenever the data changes; this throws a NullPointerException when
    // there is no cursor.
    int state = mCellStates[position];

    switch (state) {
      case STATE_SECTIONED_CELL:
        return true;
      case STATE_REGULAR_CELL:
        return false;
      default:
        // Row 0 always starts a section, so the subclass test never runs there and never needs to
        // look at a previous row.
        boolean has = position == 0 || testSectionHeader(cursor);
        // Caching assumes the answer for a row never changes until the data changes.
        mCellStates[position] = has ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
        return has;
    }
  }

  /**
   * Tests whether the current cursor position (pointed to be cursor) belongs to a cell with
   * a section header, based on whether the cell represented by the previous cursor position
   * is in the same section.
   * <p />
   * Must not change the cursor position.
   * This method is never invoked with 0 passed as the cursor's position.
   *
   * @param cursor the cursor positioned at the cell to test
   * @return true if there is a cell with a section header at the current cursor position
   * @see #hasSectionHeader(android.database.Cursor)
   */
  protected abstract boolean testSectionHeader(Cursor cursor);

}
