/*
 * Tracks one touch gesture over a padded 3x3 grid. Each down event clears the previous pattern,
 * each move tests the point against the dot areas through hitCell and appends newly entered cells,
 * and the up event hands a copy of the finished list to the listener. The ordered list pattern and
 * the grid drawn hold the same cells and are changed together, by addCell and clearPattern. onDraw
 * joins the cell centres with a line, extends it to the finger while a gesture is in progress, and
 * colours the line and the entered dots red in Wrong mode.
 */
package com.fenmevo.yxd.view.signatureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock pad: a 3x3 grid of cells the user joins with one stroke. Each cell is entered at
 * most once; when the finger is lifted the drawn cells go to
 * {@link OnPatternListener#onPatternDetected}. A pattern is stored as text by
 * {@link #patternToString} (one digit row*3+column per cell) and read back by
 * {@link #stringToPattern}.
 */
public class LockPatternView extends View {

    /** One cell of the grid; there is a single instance per position, so lists compare by equals. */
    public static final class Cell {
        public final int row;
        public final int column;

        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // The table is filled once in the static block, so a given position always yields the
            // same instance; a row or column outside 0 to 2 throws.
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** When false, touches are ignored. */
    public boolean inputEnabled = true;

    private OnPatternListener listener;
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] drawn = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inProgress;
    private float touchX = -1;
    private float touchY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            // Each digit d becomes cell (d/3, d%3), so "048" is the diagonal (0,0), (1,1), (2,2);
            // a character outside '0' to '8' indexes outside the table and throws.
            int index = string.charAt(i) - '0';
            result.add(Cell.of(index / 3, index % 3));
        }
        return result;
    }

    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (Cell cell : pattern) {
            // Digits run from '0' at the top left to '8' at the bottom right; both null and an
            // empty list give "".
            sb.append((char) ('0' + cell.row * 3 + cell.column));
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        listener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        // The display mode is reset too, so a red Wrong pattern does not carry into the next
        // attempt.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Cell size comes from the padded content area and is zero or negative before layout, which
     * hitCell checks for.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The cell whose dot area (70% of the cell) holds the point, or null. */
    private Cell hitCell(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // With 100-pixel cells and no padding, x=40 lies in column 0 and 10 from its centre 50,
        // inside the 35-pixel limit, while x=10 lies 40 away and misses, so the gaps between dots
        // select nothing.
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        if (Math.abs(x - centerX(column)) > w * 0.35f || Math.abs(y - centerY(row)) > h * 0.35f) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        // Grid and list change together; callers check drawn first, so no cell is added twice.
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The listener receives the live list, which later cells and clearPattern will change.
            listener.onPatternCellAdded(pattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means this view gets none of the gesture.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The old pattern is cleared and reported before the new one starts, and the very
                // first point may already add a cell.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                moveTo(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    moveTo(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    // The last point can still add a cell; a gesture that entered no cell reports
                    // nothing.
                    moveTo(x, y);
                    inProgress = false;
                    touchX = -1;
                    touchY = -1;
                    if (!pattern.isEmpty() && listener != null) {
                        // Passes a copy, so the listener keeps its cells after the view is cleared
                        // for the next attempt.
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                    // The pattern stays on screen after lifting, until the next touch or a call to
                    // clearPattern.
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is discarded without reaching onPatternDetected.
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                // Other actions, such as a second finger going down, are not consumed.
                return false;
        }
    }

    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = hitCell(x, y);
        if (cell != null && !drawn[cell.row][cell.column]) {
            // A cell lying exactly between the last one and this one is joined on the way.
            if (!pattern.isEmpty()) {
                Cell last = pattern.get(pattern.size() - 1);
                int dr = cell.row - last.row;
                int dc = cell.column - last.column;
                // Only jumps of two rows and/or two columns, with no step of one, have a cell
                // between them: from (0,0) to (0,2) the middle (0,1) is added first, and from
                // (0,0) to (2,2) the centre (1,1); from (0,0) to (1,2) nothing is added.
                if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr % 2 == 0) && (dc % 2 == 0)) {
                    Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                    // A middle cell that is already in the pattern is passed over rather than
                    // entered again.
                    if (!drawn[middle.row][middle.column]) {
                        addCell(middle);
                    }
                }
            }
            addCell(cell);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots are 15% of the smaller cell side and the line is half that radius wide; Correct and
        // Animate both draw blue.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.15f;
        int lineColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x27, 0x78, 0xFF);
        pathPaint.setColor(lineColor);
        pathPaint.setStrokeWidth(radius / 2f);
        if (!pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            // touchX is -1 after lifting, so the line to the finger only shows during a gesture.
            if (inProgress && touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, pathPaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                dotPaint.setColor(drawn[r][c] ? lineColor : Color.GRAY);
                canvas.drawCircle(centerX(c), centerY(r), radius, dotPaint);
            }
        }
    }
}
