/*
 * Applies dictionary translations to a ROM through RomAccessor. Each dictionary item is matched
 * against source text by the lookup adapter. Translations that fit are written in place. Longer
 * ones are sorted into auto (table slot), truncated, opened and regular (pointer redirect) groups.
 * localizeBean runs the same sorting for one dictionary and only logs the outcome. localizeAll
 * writes every group, moves regular text into one run found by allocate, repoints each chunk whose
 * pointer key matches, then saves. Both methods set the shared lookup adapter's file before
 * walking it with nextItem, and all progress goes to the optional EmptyStub callback.
 */
package app.dict.localize;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.Chunk;
import app.cache.ImportCallback;
import app.cache.HexFormat;
import app.util.fn.compare.TileFormat;
import app.cache.io.CoverSection;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;
import app.util.NumberUtils;
import app.util.TagTextBuilder;
import app.editor.core.util.localize.ChineseFontInjector;
import com.bralerex.tools.bean.DictBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DictLocalizer {
    public RomAccessor rom;
    public EmptyStub callback;
    /**
     * Shared dictionary reader: setFile selects the file, nextItem walks it, and typeCode and
     * lookup are read after each nextItem, so both localize methods and openDict change what the
     * others would read.
     */
    public HexFormat.BaseListAdapter lookup;
    public ChineseFontInjector fontInjector;
    public TableCatalog catalog;

    /**
     * All helpers get the same session that rom holds, so lookup, font injector and catalog work
     * on the ROM this class writes.
     */
    public DictLocalizer(RomAccessor session) {
        this.rom = session;
        this.lookup = new HexFormat.BaseListAdapter(session);
        this.fontInjector = new ChineseFontInjector(session);
        this.catalog = new TableCatalog(session);
    }


    /**
     * Messages are dropped while no callback is set; localizeAll also hands this method to the
     * font injector so its progress reaches the same stream.
     */
    public final void log(CharSequence s) {
        if (callback != null) callback.onMessage(s);
    }

    /**
     * Retargets the shared lookup at the bean's file before loading, so it also affects any later
     * nextItem walk.
     */
    public HexFormat openDict(DictBean bean) {
        lookup.setFile(bean.getFile());
        return lookup.loadDict();
    }

    public void setCallback(EmptyStub stub) {
        this.callback = stub;
    }


    /**
     * Dry run of localizeAll's sorting for one dictionary: nothing is written to the ROM; every
     * group is only reported through log, and chunks are searched just to tell which regular
     * entries could be redirected.
     */
    public void localizeBean(DictBean bean) {
        Map<Integer, EntityPair> regular = new LinkedHashMap<>();
        Map<Integer, EntityPair> truncated = new LinkedHashMap<>();
        Map<Integer, EntityPair> opened = new LinkedHashMap<>();
        Map<Integer, EntityPair> auto = new LinkedHashMap<>();

        lookup.setFile(bean.getFile());
        RichTextItem item;
        while ((item = lookup.nextItem()) != null) {
            String text = item.getText();
            if (RichTextItem.isPlaceholder(text) || TextUtils.isEmpty(text)) continue;
            // A typeCode of -1 means no fixed limit; any other value is a cap that the encoded
            // translation must not exceed.
            int shortLimit = lookup.typeCode();
            String sourceRaw = lookup.lookup(item.getPosition(), item.getBytes());
            if (sourceRaw == null) continue;
            RichTextItem source = new RichTextItem(sourceRaw);
            source.ensureData();
            int pos = item.getPosition();
            // Tokens left after ensureData mark text with tags; it is reported as unknown and
            // never grouped.
            if (!source.isTokensEmpty()) {
                log(describeTags(pos, source));
                continue;
            }
            // Over a fixed limit the bytes are cut: with a limit of 10 and 14 encoded bytes, the
            // limit is decremented to 9 and copyRange(bytes, 0, 9) builds the shortened item.
            if (shortLimit != -1 && source.encodedLength() > shortLimit) {
                source = new RichTextItem(TileFormat.copyRange(source.getBytes(), 0, --shortLimit));
                truncated.put(RomAccessor.toKey(pos), new EntityPair(item, source));
                continue;
            }
            // Fixed-limit items under their cap and items no longer than the original would fit in
            // place, so the dry run drops them; only text longer than its item reaches the
            // grouping below.
            if (shortLimit != -1 || source.getLength() <= item.getLength()) {
                continue;
            }
            EntityPair pair = new EntityPair(item, source);
            String mode = item.getTagText();
            // The item's tag text picks the group by literal match: "自动" goes to auto, "开" to
            // opened, anything else to regular. Keys come from RomAccessor.toKey so they can be
            // matched against chunk pointers later.
            if ("自动".equals(mode)) {
                auto.put(RomAccessor.toKey(item.getPosition()), pair);
            } else if ("开".equals(mode)) {
                opened.put(RomAccessor.toKey(item.getPosition()), pair);
            } else {
                regular.put(RomAccessor.toKey(item.getPosition()), pair);
            }
        }

        // Auto entries need a table slot from the catalog; those without one fall back to regular
        // so they are still tested for redirection.
        for (Map.Entry<Integer, EntityPair> entry : auto.entrySet()) {
            EntityPair set = entry.getValue();
            int p = set.original.getPosition();
            Slot slot = catalog.findSlot(p);
            if (slot != null) {
                set.slot = slot;
                log(NumberUtils.toHex(p) + "(长文本：表格[" + slot.forwarder.name + "]数据0x" + NumberUtils.toHex(slot.index) + "(" + slot.index + "))=" + set.translated.getText());
            } else {
                regular.put(entry.getKey(), entry.getValue()); // 没找到，默认重定向
            }
        }
        for (Map.Entry<Integer, EntityPair> entry : truncated.entrySet()) {
            EntityPair set = entry.getValue();
            log(NumberUtils.toHex(set.original.getPosition()) + "(长文本：截断)=" + set.translated.getText());
        }
        for (Map.Entry<Integer, EntityPair> entry : opened.entrySet()) {
            EntityPair set = entry.getValue();
            log(NumberUtils.toHex(set.original.getPosition()) + "(长文本：覆盖)=" + set.translated.getText());
        }
        ImportCallback cache = ImportCallback.createText();
        for (Map.Entry<Integer, EntityPair> entry : regular.entrySet()) {
            EntityPair set = entry.getValue();
            cache.addEntry(set.original.getPosition(), 0);
        }
        // With no regular entries there are no positions to search chunks for.
        if (cache.isEmpty()) return;
        List<Chunk> chunks = rom.findChunks(cache);
        Map<Integer, Integer> links = new HashMap<>();
        for (Chunk chunk : chunks) {
            int i = chunk.id;
            // chunk.size is the pointer the chunk holds; the maps are keyed by RomAccessor.toKey.
            int original = RomAccessor.toKey(chunk.size);
            // Only the first chunk carrying an entry's key is recorded; later chunks with the same
            // key are skipped, and below only key membership in links is read.
            Integer point = links.get(original);
            if (point == null) {
                EntityPair set = regular.get(original);
                if (set != null) {
                    log(NumberUtils.toHex(set.original.getPosition()) + "(长文本：可重定向)=" + set.translated.getText());
                    links.put(original, i);
                }
            }
        }
        // Regular entries that no chunk pointed at cannot be moved and are reported as such.
        for (Map.Entry<Integer, EntityPair> entry : regular.entrySet()) {
            if (links.containsKey(entry.getKey())) continue;
            EntityPair set = entry.getValue();
            log(NumberUtils.toHex(set.original.getPosition()) + "(长文本：不可重定向)=" + set.translated.getText());
        }
    }

    /**
     * Writes translations from every enabled dictionary, counting each write, then saves and
     * records the run with the chosen dictionary names. allowShortTranslate is only forwarded to
     * the font injector.
     */
    public void localizeAll(boolean injectChinese, List<DictBean> dicts, boolean allowShortTranslate) {
        if (injectChinese) {
            log("开始添加中文字库");
            fontInjector.injectAll((s)->DictLocalizer.this.log(s), allowShortTranslate);
        }
        Map<Integer, EntityPair> regular = new LinkedHashMap<>();
        Map<Integer, EntityPair> truncated = new LinkedHashMap<>();
        Map<Integer, EntityPair> opened = new LinkedHashMap<>();
        Map<Integer, EntityPair> auto = new LinkedHashMap<>();
        int count = 0;
        StringBuilder selectedNames = new StringBuilder();
        for (DictBean bean : dicts) {
            if (bean.isEnabled()) {
                // Names are joined with a full-width comma for the final log entry; disabled beans
                // are neither read nor named.
                if (selectedNames.length() > 0) selectedNames.append("，");
                selectedNames.append(bean.getName());
                lookup.setFile(bean.getFile());
                RichTextItem item;
                while ((item = lookup.nextItem()) != null) {
                    String text = item.getText();
                    if (RichTextItem.isPlaceholder(text) || TextUtils.isEmpty(text)) continue;
                    int shortLimit = lookup.typeCode();
                    String sourceRaw = lookup.lookup(item.getPosition(), item.getBytes());
                    if (sourceRaw == null) continue;
                    RichTextItem source = new RichTextItem(sourceRaw);
                    source.ensureData();
                    int pos = item.getPosition();
                    if (source.isTokensEmpty()) {
                        if (shortLimit != -1 && source.encodedLength() > shortLimit) {
                            source = new RichTextItem(TileFormat.copyRange(source.getBytes(), 0, --shortLimit));
                            truncated.put(RomAccessor.toKey(pos), new EntityPair(item, source));
                            continue;
                        }
                        // With no fixed limit the translation's own length becomes the limit
                        // passed to writeElement; if it exceeds the original item it is deferred
                        // to a group instead of written.
                        if (shortLimit == -1) {
                            shortLimit = source.getLength();
                            if (source.getLength() > item.getLength()) {
                                EntityPair pair = new EntityPair(item, source);
                                String mode = item.getTagText();
                                if ("自动".equals(mode)) {
                                    auto.put(RomAccessor.toKey(item.getPosition()), pair);
                                } else if ("开".equals(mode)) {
                                    opened.put(RomAccessor.toKey(item.getPosition()), pair);
                                } else {
                                    regular.put(RomAccessor.toKey(item.getPosition()), pair);
                                }
                                continue;
                            }
                        }
                        // Text that fits is written in place now, and its key is removed from all
                        // four groups, so a later dictionary that fits at the same position
                        // cancels an earlier deferred entry.
                        int key = RomAccessor.toKey(pos);
                        regular.remove(key);
                        truncated.remove(key);
                        opened.remove(key);
                        auto.remove(key);
                        rom.writeElement(pos, source, item.getLength(), shortLimit);
                        log(NumberUtils.toHex(pos) + "=" + source.getText());
                        count++;
                    } else {
                        //显示未知文本
                        log(describeTags(pos, source));
                    }
                }
            }
        }
        for (Map.Entry<Integer, EntityPair> entry : auto.entrySet()) {
            EntityPair set = entry.getValue();
            int p = set.original.getPosition();
            Slot slot = catalog.findSlot(p);
            if (slot == null) {
                // 没找到，默认重定向
                regular.put(RomAccessor.toKey(p), set);
                continue;
            }
            // The slot's record size caps the text: with recordSize 8 and 11 encoded bytes, len
            // drops to 7 and copyRange(bytes, 0, 7) is written. The text goes to its original
            // position p, not into the table.
            int len = slot.forwarder.recordSize;
            RichTextItem newTranslation = set.translated;
            if (newTranslation.encodedLength() > len) {
                newTranslation = new RichTextItem(TileFormat.copyRange(newTranslation.getBytes(), 0, --len));
            }
            rom.writeText(p, newTranslation);
            log(NumberUtils.toHex(p) + "(长文本：表格[" + slot.forwarder.name + "]数据0x" + NumberUtils.toHex(slot.index) + "(" + slot.index + "))=" + newTranslation.getText());
            count++;
        }
        // Truncated and opened entries are both written at their original position; opened ones
        // keep their full length, longer than the original item.
        for (Map.Entry<Integer, EntityPair> entry : truncated.entrySet()) {
            EntityPair set = entry.getValue();
            rom.writeText(set.original.getPosition(), set.translated);
            log(NumberUtils.toHex(set.original.getPosition()) + "(长文本：截断)=" + set.translated.getText());
            count++;
        }
        for (Map.Entry<Integer, EntityPair> entry : opened.entrySet()) {
            EntityPair set = entry.getValue();
            rom.writeText(set.original.getPosition(), set.translated);
            log(NumberUtils.toHex(set.original.getPosition()) + "(长文本：覆盖)=" + set.translated.getText());
            count++;
        }
        ImportCallback cache = ImportCallback.createText();
        int length = 0;
        // length sums the encoded size of every regular entry, so the run requested below covers
        // all of them even if some turn out unreferenced.
        for (Map.Entry<Integer, EntityPair> entry : regular.entrySet()) {
            EntityPair set = entry.getValue();
            length += set.translated.encodedLength();
            cache.addEntry(set.original.getPosition(), 0);
        }
        if (length > 0) {
            // When allocate returns 0 or less, no regular entry is written, logged or counted.
            int freeSpace = allocate(0, length);
            if (freeSpace > 0) {
                int offset = 0;
                // 可定向的文本找一块足够大的空间
                List<Chunk> chunks = rom.findChunks(cache);
                Map<Integer, Integer> links = new HashMap<>();
                // Entries are packed back to back from freeSpace in chunk order: entries of 5 and
                // 7 bytes land at freeSpace and freeSpace + 5. Each chunk's pointer, identified by
                // its id, is set to the new address, and a repeated key reuses the address stored
                // in links.
                for (Chunk chunk : chunks) {
                    int i = chunk.id;
                    int original = RomAccessor.toKey(chunk.size);
                    Integer point = links.get(original);
                    if (point == null) {
                        EntityPair set = regular.get(original);
                        if (set != null) {
                            point = freeSpace + offset;
                            rom.writeText(point, set.translated);
                            offset += set.translated.encodedLength();
                            log(NumberUtils.toHex(set.original.getPosition()) + "(长文本：重定向->" + NumberUtils.toHex(point) + ")=" + set.translated.getText());
                            // count grows once per moved entry, not once per repointed chunk.
                            count++;
                            rom.writePointer(i, point);
                            links.put(original, point);
                        }
                    } else {
                        //验证过的，直接使用
                        rom.writePointer(i, point);
                    }
                }
                // Entries no chunk referenced stay unwritten; their original text is logged, not
                // the translation.
                for (Map.Entry<Integer, EntityPair> entry : regular.entrySet()) {
                    if (links.containsKey(entry.getKey())) continue;
                    EntityPair set = entry.getValue();
                    log(NumberUtils.toHex(set.original.getPosition()) + "(长文本：忽略)=" + set.original.getText());
                }
            }
        }
        // Save runs even when nothing was written; the CoverSection.HH entry's label includes the
        // font step only when it ran.
        rom.save();
        rom.logEntry(CoverSection.HH, (injectChinese ? "添加中文字库" : "") + "使用词典汉化", selectedNames.toString());
        log("已汉化" + count + "条文本");
    }

    /**
     * Passes the size m first and q second to findRun; localizeAll calls it with q = 0 and uses
     * the result as the start address of the run, where 0 or less means nothing usable.
     */
    public final int allocate(int q, int m) {
        return rom.findRun(m, q);
    }



    /**
     * Receiver for every message that log produces, including the font injector's.
     */
    public interface EmptyStub {
        void onMessage(CharSequence message);
    }

    /**
     * Builds the unknown-text line: each token is padded with spaces, tinted #eeeeee and separated
     * by "、", and the position prefix is inserted at index 0 after the loop. Tokens A and B give
     * the prefix, then " A ", "、", " B ".
     */
    public final CharSequence describeTags(int p, @NonNull RichTextItem item) {
        TagTextBuilder info = new TagTextBuilder();
        int color = Color.parseColor("#eeeeee");
        List<String> tags = item.getTokens();
        int len = tags.size();
        for (int j = 0; j < len; ++j) {
            String n = tags.get(j);
            if (j != 0) info.append("、");
            info.appendColored(" " + n + " ", color);
        }
        info.insert(0, NumberUtils.toHex(p) + "(未知文本：");
        return info.build();
    }
}
