package app.raster.stream;

import java.util.List;

/**
 * The tiles of a stream in order of their offsets.
 */
public class TileIndex {
    private final List<Tile> tiles;

    public TileIndex(List<Tile> tiles) {
        this.tiles = tiles;
    }

    /**
     * The tile whose bytes hold the stream position, or null past the last one.
     */
    public Tile findTile(long position) {
        Tile found = null;
        for (Tile tile : tiles) {
            if (tile.getOffset() > position) {
                break;
            }
            found = tile;
        }
        return found;
    }

    public Tile getTile(int index) {
        return index >= 0 && index < tiles.size() ? tiles.get(index) : null;
    }
}
