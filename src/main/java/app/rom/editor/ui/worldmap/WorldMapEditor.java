/*
 * Loads the world map editor's data from the ROM on a background task, then binds it to the views
 * once loading ends. The background step copies the host activity's terrain rows, decodes a shared
 * tileset and palette, and renders four region tilemaps into a bitmap array. It also reads
 * per-region section grids and several ROM tables: map-section types, sizes, corners, fly
 * destinations, markers and heal locations. Three of those tables are read only when a byte
 * signature matches at a mapped address. The post-execute step relies on slot 0 of the bitmap
 * array and of both region grid lists being filled by then.
 */
package app.rom.editor.ui.worldmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Size;
import android.view.View;
import android.widget.Spinner;

import com.bralerex.tools.activity.WorldMapEditorActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;

import java.util.ArrayList;
import java.util.List;
import app.app.editor.editor.editor.common.ByteArrayUtils;
import app.db.callback.OpenCloseAction;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.rom.editor.model.regionmap.FlyDestination;
import app.cache.bitmap.Triple;
import app.cache.bitmap.MapBlock;
import app.cache.bitmap.TerrainRow;
import app.cache.bitmap.LayerIndex;
import app.rom.editor.model.regionmap.marker.MapMarker;
import app.codec.lz77.BackgroundResult;
import app.rom.editor.util.graphics.GbaColor;
import app.rom.editor.util.BitPlane;
import app.rom.editor.util.binary.HexUtils;
import app.rom.editor.util.binary.RomAccessor;
import app.rom.editor.util.binary.ActionListAdapter;

/**
 * All loaded data is reached through helper getters and setters that take this editor as their
 * argument, so each value has to be stored before a later step reads it back.
 */
public class WorldMapEditor extends BaseMapActivity {
    public PokeTextSpinner spinnerRegion;
    public WorldMapImageView mapImageView;
    public View editorPanel;
    public View infoPanel;
    public View optionsPanel;
    public NumberControlView widthControl;
    public Spinner modeSpinner;
    public EditTextDialog renameDialog;
    public NumberControlView heightControl;
    public PokeTextSpinner spinnerMap;
    public ConfirmDialog confirmDialog;
    public LayerIndex colorCache = new LayerIndex();

    public List<Point> regionSectionList = new ArrayList<>();

    public int selectedIndex = -1;

    public boolean firstLoad = true;

    public BitPlane pickerState = null;

    /**
     * Background work goes in doInBackground and view updates in onPostExecute; the second step
     * reads lists and bitmaps the first one filled.
     */
    public final void initializeMap() {
        runTask(new OpenCloseAction() {
            @Override
            public void doInBackground() {
                // Each row's blocks are copied with copy() into new TerrainRow objects, so the
                // adapter gets new row and block lists rather than the host activity's own lists.
                List<TerrainRow> regions = ((WorldMapEditorActivity) getHostActivity(WorldMapEditor.this))
                        .getRegions().getRows().getAll();
                List<TerrainRow> regionsCopy = new ArrayList<>();
                for (TerrainRow r : regions) {
                    List<MapBlock> mapdata = r.getBlocks();
                    List<MapBlock> mapdatacopy = new ArrayList<>();

                    for (MapBlock d : mapdata)
                        mapdatacopy.add(d.copy());

                    TerrainRow copy = new TerrainRow(r.getName(), r.getIndex());
                    copy.setBlocks(mapdatacopy);

                    regionsCopy.add(copy);

                }

                getLayerAdapter(WorldMapEditor.this).setItems(regionsCopy);

                RomMapping map = getGameSession(WorldMapEditor.this).getRomMapping()
                        .getRegionMapping();

                // The same palette offset is used both for the colour read and as the palette
                // argument when decoding the tileset.
                int paletteOffset = map.sRegionMap_Pal();

                // Read the region map palette.
                GbaColor[] readBuffer = getColorPalette(WorldMapEditor.this).readColors(paletteOffset, 80);

                // Read the region map graphics.
                BackgroundResult tileSet = getTileDecoder(WorldMapEditor.this)
                        .decode(map.sRegionMap_Gfx(), paletteOffset, 8, 16).build();

                // Read the Kanto region map tilemap.
                byte[] tileMap = getRomReader(WorldMapEditor.this).getSource(map.sKanto_Tilemap()).read();

                // Load the graphics and data into an Bitmap.
                Bitmap namePatterns = makeBitmap(WorldMapEditor.this, tileSet, tileMap, readBuffer);

                // Slots 0 to 3 follow the same order as the section table offsets passed to
                // setRegionIds below, and the icon loop later pairs them by index.
                getBitmaps(WorldMapEditor.this)[0] = namePatterns;

                // Read the One/Two/Three Island region map tilemap.
                byte[] romData = getSeviiSource(WorldMapEditor.this).getSource(map.sSevii123_Tilemap()).read();

                // Load the graphics and data into an Bitmap.
                Bitmap characterSet = makeBitmap(WorldMapEditor.this, tileSet, romData, readBuffer);
                getBitmaps(WorldMapEditor.this)[1] = characterSet;


                // Read the Four/Five Island region map tilemap.
                byte[] mapLayout = getNumberControl(WorldMapEditor.this).getSource(map.sSevii45_Tilemap()).read();

                // Load the graphics and data into an Bitmap.
                Bitmap mapLayoutBitmap = makeBitmap(WorldMapEditor.this, tileSet, mapLayout, readBuffer);
                getBitmaps(WorldMapEditor.this)[2] = mapLayoutBitmap;


                // Read the Six/Seven Island region map tilemap.
                byte[] animatedSource = getColorCache(WorldMapEditor.this).getSource(map.sSevii67_Tilemap()).read();

                // Load the graphics and data into an Bitmap.
                Bitmap animatedSourceBitmap = makeBitmap(WorldMapEditor.this, tileSet, animatedSource, readBuffer);
                getBitmaps(WorldMapEditor.this)[3] = animatedSourceBitmap;

                // For each section table offset, fillRegion fills two ROWS by COLS grids; index i
                // of the tile list and of the region list matches bitmap slot i.
                setRegionTiles(WorldMapEditor.this, new ArrayList<int[][]>());
                setRegionList(WorldMapEditor.this, new ArrayList<int[][]>());

                setRegionIds(WorldMapEditor.this, new int[]{map.sRegionMapSections_Kanto(), map.sRegionMapSections_Sevii123(),
                        map.sRegionMapSections_Sevii45(), map.sRegionMapSections_Sevii67()});

                for (int i : getRegionIdsArray(WorldMapEditor.this)) {
                    int[][] t = new int[WorldMapImageView.ROWS][WorldMapImageView.COLS];
                    int[][] l = new int[WorldMapImageView.ROWS][WorldMapImageView.COLS];

                    fillRegion(WorldMapEditor.this, t, l, i);

                    getRegionTiles(WorldMapEditor.this).add(t);
                    getRegionList(WorldMapEditor.this).add(l);
                }

                setRegionIdList(WorldMapEditor.this, new ArrayList<>());

                int HealLocationsOffset = map.GetMapsecType();


                // The bytes at the mapped offset must equal this signature before the table is
                // read; on a mismatch the region id list stays empty.
                byte[] localArray1 = HexUtils.hexToBytes("00B51CB40004000C");
                boolean matches = ByteArrayUtils.matches(localArray1,
                        getHealSource(WorldMapEditor.this).readBytes(HealLocationsOffset, localArray1.length));
                if (matches) {
                    // The int stored 100 bytes past the signature is used as the table start, and
                    // each value is read 2 bytes after the previous one.
                    int offset = getWidthControl(WorldMapEditor.this).readInt(HealLocationsOffset + 100);


                    // The loop variable is not used inside the loop, so it only sets the entry
                    // count, which is maxSteps minus 88; the same bound is used for the dungeon,
                    // size and corner tables.
                    for (int i = 88; i < ActionListAdapter.maxSteps; i++) {


                        int type = getSpinnerMap(WorldMapEditor.this).getValue(offset);

                        getRegionIdList(WorldMapEditor.this).add(type);
                        offset = offset + 2;
                    }


                }
                setDungeonList(WorldMapEditor.this, new ArrayList<>());

                int DungeonHealLocationsOffset = map.GetDungeonMapsecType();

                // Same signature-then-read pattern as the map-section types, with a different
                // signature and the table start stored 68 bytes past it.
                byte[] localArray2 = HexUtils.hexToBytes("00B512B40004000C");
                if (ByteArrayUtils.matches(localArray2,
                        getDungeonHealSource(WorldMapEditor.this).readBytes(DungeonHealLocationsOffset, localArray2.length))) {
                    RomAccessor dungeonReader = getDungeonOffsetReader(WorldMapEditor.this);
                    int offset = dungeonReader.readInt(DungeonHealLocationsOffset + 68);
                    for (int i = 88; i < ActionListAdapter.maxSteps; i++) {
                        int id = getDungeonReader(WorldMapEditor.this).getValue(offset);
                        getDungeonIds(WorldMapEditor.this).add(id);
                        offset = offset + 2;
                    }
                }

                setFlyList(WorldMapEditor.this, new ArrayList<>());
                int flyLocationsOffset = map.GetPlayerPositionOnRegionMap_HandleOverrides();

                byte[] localArray3 = HexUtils.hexToBytes("F0B5FFF7DDFE0006040EFF25FF26C52C");
                if (ByteArrayUtils.matches(localArray3,
                        getPlayerSource(WorldMapEditor.this).readBytes(flyLocationsOffset, localArray3.length))) {
                    // On a match, the table start is read from 188 bytes past the signature and
                    // that address is kept as the player offset; on a mismatch only the raw offset
                    // is stored and the fly list stays empty.
                    setPlayerOffset(WorldMapEditor.this, flyLocationsOffset + 188);


                    int flyDestinationsOffset = getFlyReader(WorldMapEditor.this).readInt(getPlayerOffset(WorldMapEditor.this));
                    // Entries are 4 bytes apart, and reading stops at the first one whose x equals
                    // maxSteps, or after 500 entries.
                    for (int i = 0; i < 500; i++) {
                        FlyDestination point = new FlyDestination(getBlockSource(WorldMapEditor.this),
                                flyDestinationsOffset);
                        if (point.x == ActionListAdapter.maxSteps)
                            break;
                        getFlyList(WorldMapEditor.this).add(point);
                        flyDestinationsOffset = flyDestinationsOffset + 4;
                    }

                } else
                    setPlayerPosition(WorldMapEditor.this, flyLocationsOffset);

                // The ArrayList copy constructor gives a separate list holding the same
                // FlyDestination objects, so adding to or removing from one list leaves the other
                // unchanged.
                setPlayerList(WorldMapEditor.this, new ArrayList<>(getFlyList(WorldMapEditor.this)));

                setSizeList(WorldMapEditor.this, new ArrayList<>());

                int sizesOffset = map.sMapSectionDimensions();

                // Each size entry takes 4 bytes, with x at the entry offset and y 2 bytes later.
                for (int i = 88; i < ActionListAdapter.maxSteps; i++) {

                    int x = getSizeReader(WorldMapEditor.this).getValue(sizesOffset);

                    int y = getSpinnerMapSize(WorldMapEditor.this).getValue(sizesOffset + 2);
                    Size corner = new Size(x, y);
                    getSizes(WorldMapEditor.this).add(corner);
                    sizesOffset = sizesOffset + 4;
                }


                setCornerList(WorldMapEditor.this, new ArrayList<>());

                int cornerOffset = map.sMapSectionTopLeftCorners();

                // Corners use the same 4-byte layout as sizes.
                for (int i = 88; i < ActionListAdapter.maxSteps; i++) {
                    int x = getCornerReader(WorldMapEditor.this).getValue(cornerOffset);


                    //Get the y pos of the corner from the corner offset
                    int y = getCornerReaderY(WorldMapEditor.this).getValue(cornerOffset + 2);
                    Point corner = new Point(x, y);
                    getCorners(WorldMapEditor.this).add(corner);
                    cornerOffset = cornerOffset + 4;
                }


                // Read the icon data.
                BackgroundResult iconSet = getIconDecoder(WorldMapEditor.this)
                        .decode(map.sDungeonIcon(), map.sMiscIcon_Pal(), 8, 16).build();

                // Only the first two decoded icons are used: _A for cells matching the test below
                // and _B for all others.
                Bitmap _A = iconSet.getBitmap(0).getImage();
                Bitmap _B = iconSet.getBitmap(1).getImage();

                for (int i = 0; i < 4; i++) {
                    int[][] t = (int[][]) getRegionTiles(WorldMapEditor.this).get(i);
                    int[][] l = (int[][]) getRegionList(WorldMapEditor.this).get(i);

                    Bitmap bp = getBitmaps(WorldMapEditor.this)[i];

                    //Modifiable copy bitmap
                    getCopies(WorldMapEditor.this)[i] = bp.copy(Bitmap.Config.ARGB_8888, true);

                    //Draw the section icons onto the bitmap with a canvas
                    Canvas can = new Canvas(bp);

                    for (int j = 0; j < WorldMapImageView.ROWS; j++) {
                        for (int k = 0; k < WorldMapImageView.COLS; k++) {
                            // Cells whose region value equals maxSteps get no icon.
                            if (l[j][k] != ActionListAdapter.maxSteps) {

                                int o = t[j][k];
                                int v = getTileValue(WorldMapEditor.this, o);
                                Bitmap b;
                                int off;
                                // Cells with tile value 100, or whose looked-up value is 0 or
                                // 65535, get icon _A with no inset; the rest get _B shifted 2
                                // pixels.
                                if (o == 100 || v == 0 || v == 65535) {
                                    b = _A;
                                    off = 0;
                                } else {
                                    b = _B;
                                    off = 2;

                                }
                                // Each cell is 8 pixels with a 32-pixel margin; for example, row
                                // 1, column 2 with _B is drawn at x = 2*8+32+2 = 50, y = 1*8+32+2
                                // = 42.
                                can.drawBitmap(b, (k * 8) + 32 + off, (j * 8) + 32 + off, null);
                            }
                        }

                    }


                }

                setMarkers(WorldMapEditor.this, new ArrayList<>());
                // The map count read here bounds both the marker loop and the heal-location check
                // below.
                int healCount = getMapRegion(WorldMapEditor.this).getRomMapping().getMapCount();
                int currentOffset = getMarkerSession(WorldMapEditor.this).getRomMapping().getOffset();
                for (int i = 0; i < healCount; i++) {
                    MapMarker pointMap = new MapMarker(getMarkerSource(WorldMapEditor.this), currentOffset);
                    getMarkerList(WorldMapEditor.this).add(pointMap);
                    // Markers are 8 bytes apart, and exactly healCount of them are read.
                    currentOffset = currentOffset + 8;
                }

                setHealLocations(WorldMapEditor.this, new ArrayList<>());
                int healOffset = map.sMapHealLocations();
                for (int i = 0; i < 500; i++) {
                    Triple heal = new Triple(getHealLocationSource(WorldMapEditor.this), healOffset);

                    // Stop at the first entry that points past the map count or at an unknown map.
                    int mapHeal = heal.count - 1;
                    // For example, with healCount 10, an entry whose count is 11 gives mapHeal 10
                    // and ends the read; a count of 0 gives -1, which passes this check.
                    if (mapHeal >= healCount
                            || !getLayerAdapter(WorldMapEditor.this).onAdapterItemSelected(heal.value, heal.name)) {
                        break;
                    }


                    getHealList(WorldMapEditor.this).add(heal);

                    // Heal entries are 3 bytes apart, and at most 500 are read.
                    healOffset = healOffset + 3;
                }


            }

            @Override
            public void onPostExecute() {

                // Shows region 0 first: its rendered bitmap, its tile grid as the section id
                // table, and a selection built from the first cell of both grids.
                getMapView(WorldMapEditor.this).setAdapter(getLayerAdapter(WorldMapEditor.this));
                getPreviewImage(WorldMapEditor.this).setImageBitmap(getBitmaps(WorldMapEditor.this)[0]);
                int[][] inalpha = (int[][]) getRegionTiles(WorldMapEditor.this).get(0);
                int[][] inbeta = (int[][]) getRegionList(WorldMapEditor.this).get(0);
                getPreviewImage(WorldMapEditor.this).setMapSectionIdTable(inalpha);
                setSelection(WorldMapEditor.this, inalpha[0][0], inbeta[0][0]);
            }


        });

    }
}
