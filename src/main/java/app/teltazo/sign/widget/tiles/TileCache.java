/*
 * Splits a bitmap into a row-major grid of rectangles, trimming the last row and column at the
 * bitmap edge. Each tile draws through its own clipped canvas onto the one shared bitmap.
 */
package app.teltazo.sign.widget.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 把签批缓冲图分成若干块，每块可单独取画布绘制，dirty表示该块需要重绘
 */
public class TileCache {

    public static class Tile {
        public final Rect rect;
        public boolean dirty;

        public Tile(Rect rect) {
            this.rect = rect;
        }
    }

    public final Bitmap bitmap;
    public final Tile[] tiles;

    public TileCache(Bitmap bitmap, int tileSize) {
        this.bitmap = bitmap;
        // Rounds up so a partial edge strip gets its own tile: a width of 250 with tileSize 100
        // gives 3 columns, the last one spanning 200 to 250.
        int cols = (bitmap.getWidth() + tileSize - 1) / tileSize;
        int rows = (bitmap.getHeight() + tileSize - 1) / tileSize;
        tiles = new Tile[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                tiles[r * cols + c] = new Tile(new Rect(c * tileSize, r * tileSize,
                        Math.min((c + 1) * tileSize, bitmap.getWidth()),
                        Math.min((r + 1) * tileSize, bitmap.getHeight())));
            }
        }
    }

    /**
     * 返回只能画在该块范围内的画布
     */
    public Canvas getCanvas(Tile tile) {
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(tile.rect);
        return canvas;
    }
}
