/*
 * Works out which ROM buffers a world map edit needs and hands them to a LayerMap processor;
 * onResult passes the map back through applyLayerResult. Process reads both spinner selections,
 * the selected TileFormat entry and several readers. It adds named ByteChunk entries for the two
 * map names, the heal-location tables and the player-position overrides. If both spinners sit at
 * position 0 it returns an empty map without reading anything.
 */
package app.worldmap.editor;

import android.graphics.Point;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import app.db.callback.Processor;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.cache.codec.image.TileGroup.TileEntry;
import app.cache.bitmap.Triple;
import app.ui.dialog.ConfirmDialog;
import app.codec.lz77.BackgroundResult;
import app.cache.io.MapConstants;
import app.cache.io.RomReader;
import app.input.codec.RichTextItem;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import java.util.LinkedHashMap;

public class WorldMapEditor extends BaseMapActivity {
  public PokeTextSpinner firstSpinner, secondSpinner;

  public NumberEditText numberEdit;
  public View layerButton;
  public ConfirmDialog dialog;
  public View processorView;

  @Override
  public void initViews() {
    // Process builds the map of required buffers and onResult passes the flags and map to
    // applyLayerResult.
    setProcessor(new Processor() {

      @Override
      public LayerMap process() {
        LayerMap map = new LayerMap();
        int fSelected = getFirstSpinner(WorldMapEditor.this).getSelectedItemPosition();
        int sSelected = getSecondSpinner(WorldMapEditor.this).getSelectedItemPosition();
        // Both spinners at their first position means nothing is selected, so no reader is
        // touched.
        if (fSelected == 0 && sSelected == 0)
          return map;
        RichTextItem firstItem = (RichTextItem) getFirstSpinner(WorldMapEditor.this).getSelectedItem();
        int regionGroup = getSelectedEntry(WorldMapEditor.this).count;
        int regionGroup2 = getSelectedEntry(WorldMapEditor.this).mapValue;
        int regionTable = getDialog(WorldMapEditor.this).getPresenter().getValue();
        RomReader reader1 = getReader(WorldMapEditor.this);
        // Pointer slots are 4 bytes wide, indexed from 88; with count 90 and the table at 0x1000,
        // the read is at 0x1008.
        final int originRegionPointer = reader1.readValue(regionTable + (4 * (regionGroup - 88)));
        RomReader reader2 = getSecondReader(WorldMapEditor.this);
        final int regionAddress2 = regionTable + (4 * (regionGroup2 - 88));
        final int regionPointer2 = reader2.readValue(regionAddress2);
        // A name buffer is built only when the first item's position is 0 or less.
        if (fSelected != 0 && firstItem.getPosition() <= 0)
          map.put("mapName1Buffer", new ByteChunk(originRegionPointer, firstItem.getTerminatedBytes(), getRegionSlot(WorldMapEditor.this).getRegionMap(originRegionPointer), true));
        // When the second slot holds the same pointer as the first, no second name buffer is
        // added.
        if (sSelected != 0 && originRegionPointer != regionPointer2) {
          RichTextItem secondItem = (RichTextItem) getSecondSpinner(WorldMapEditor.this).getSelectedItem();
          if (secondItem.getPosition() <= 0)
            map.put("mapName2Buffer", new ByteChunk(regionAddress2, secondItem.getTerminatedBytes(), getSlotSeventeen(WorldMapEditor.this).getRegionMap(regionAddress2), true));
        }
        // A region index past the end of the tile list needs the whole table, sized (LAST_SECTION
        // - 88 + 1) * 3 + 1 bytes.
        if (fSelected != 0 && regionGroup - 88 >= getTileList(WorldMapEditor.this).size()) {
          ByteChunk chunk = ByteChunk.create();
          chunk.setLength((MapConstants.LAST_SECTION - 88 + 1) * 3 + 1, true);
          map.put("mapHealLocationsBuffer", chunk);
        }
        if (fSelected != 0 && getSelectedEntry(WorldMapEditor.this).tileGroup != null && !getTileSet(WorldMapEditor.this).contains(getSelectedEntry(WorldMapEditor.this).tileGroup)) {
          final int left = getSlotNine(WorldMapEditor.this).getPresenter().getColumnIndex();
          final int top = getSlotEight(WorldMapEditor.this).getPresenter().getRowIndex();
          ByteChunk chunk = ByteChunk.create();
          // Each column spans 8 bytes, so left 2 and top 3 read 8 bytes starting at offset 19.
          byte[] buffer = getHealReader(WorldMapEditor.this).slice(top + (left * 8), 8);
          boolean cSame = true;
          // cSame stays true only if every byte is -1 or 0x7F.
          for (byte data : buffer) {
            if (data != -1 && data != 0x7F) {
              cSame = false;
              break;
            }
          }
          if (!cSame)
            chunk.setLength(getTileSet(WorldMapEditor.this).size() >= 64 ? (getTileSet(WorldMapEditor.this).size() + 1) * 8 : 512, true);
          map.put("healLocationBuffer", chunk);
        }
        boolean sSame = BackgroundResult.compare(getOldTiles(WorldMapEditor.this), getNewTiles(WorldMapEditor.this));
        if (!sSame) {
          ByteChunk chunk = ByteChunk.create();
          // Overrides are checked only for a nonzero player region index and a tile list that
          // grew.
          if (getPlayerRegionIndex(WorldMapEditor.this) != 0 && getNewTiles(WorldMapEditor.this).size() > getOldTiles(WorldMapEditor.this).size()) {
            final int playerRegionPointer = getRegionReader(WorldMapEditor.this).readValue(getPlayerRegionIndex(WorldMapEditor.this));
            // Reads the 4-byte slots after the old entries; with 3 old and 5 new tiles, this is 8
            // bytes at pointer + 16.
            byte[] bytes = getOverrideReader(WorldMapEditor.this).slice(playerRegionPointer + (0x4 * (getOldTiles(WorldMapEditor.this).size() + 1)), (getNewTiles(WorldMapEditor.this).size() - getOldTiles(WorldMapEditor.this).size()) * 0x4);
            boolean playerSame = true;
            for (byte data : bytes) {
              if (data != -1 && data != 0x77) {
                playerSame = false;
                break;
              }
            }
            if (!playerSame)
              chunk.setOffset((0x4 * (getNewTiles(WorldMapEditor.this).size() + 1)));
          }
          map.put("sPlayerPositionRegionMapOverridesBuffer", chunk);
        }
        return map;
      }

      @Override
      public void onResult(int flags, LayerMap map) {
        applyLayerResult(WorldMapEditor.this, flags, map);
      }

    });
  }

  /**
   * Lets other code forward spinner selection events to this activity's onItemSelected handler.
   */
  public void dispatchItemSelected(AdapterView parent, View view, int position, long id) {
    onItemSelected(parent, view, position, id);
  }

  /**
   * Holds one entry's state, which process reads through count, mapValue and tileGroup. Index
   * starts at -1, with a 1x1 size at origin 0,0.
   */
  public static class TileFormat {
    public boolean stopOnEnd = false;
    public int index = -1, count = 0, mapValue = 0;
    public Triple triple = null;
    public TileEntry tileGroup = null;
    public LinkedHashMap<Integer, TileEntry> tiles = new LinkedHashMap<>();
    public Size size = new Size(1, 1);
    public Point origin = new Point(0, 0);

    public TileFormat() {}
  }
}
