/*
 * Reads several fixed-stride tables from the ROM behind a reader and holds the results in shared
 * lists. getNodes clears the node, item and offset lists and calls loadTrainers. loadTrainers runs
 * four scan tasks on a pool and waits on one latch for all of them. Three tasks split table
 * entries into index ranges, and the fourth reads text items, pointer-table offsets and byte
 * triples. After the wait, the nodes are sorted by offset and their count is cached under the
 * reader's layer name, which sets the split for the next load.
 */
package app.base.fetch.model.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cache.index.ByteTriple;
import app.cache.index.TableNode;
import app.base.fetch.model.Logger;
import app.assets.io.FileUtils2;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;

public class ElementConsumer
{
	/**
	 * Maps a layer name to the node count from its last load. getTrainerCount prefers this value
	 * over ActionListAdapter.trainerCount.
	 */
	public static final Map<String, Integer> countCache = new HashMap<>();
	/**
	 * This is a copy-on-write list because the three range tasks add to it at the same time.
	 */
	public final CopyOnWriteArrayList<TableNode> nodes = new CopyOnWriteArrayList<>();
	public final List<RichTextItem> items = new ArrayList<>();
	public final List<Integer> offsets = new ArrayList<>();
	public final LinkedHashMap<Integer, ByteTriple> triples = new LinkedHashMap<>();
	public final RomAccessor reader;

	public ElementConsumer(RomAccessor reader)
	{
		this.reader = reader;
	}

	public void clearNodes()
	{
		this.nodes.clear();
	}

	public List<RichTextItem> getItems()
	{
		return this.items;
	}

	public List<Integer> getOffsets()
	{
		return this.offsets;
	}

	public final void loadTrainers()
	{
		int trainerCount = this.getTrainerCount();
		ExecutorService executor = Executors.newFixedThreadPool(4);
		// The count must equal the number of tasks submitted, since each task counts down once at
		// the end of its run.
		CountDownLatch latch = new CountDownLatch(4);

		// With trainerCount 100 the ranges are [1,50), [50,100) and [100, open end). Index 0 is
		// never scanned.
		executor.execute(new RangeScanTask(this.reader, this.nodes, latch, 1, trainerCount / 2));
		executor.execute(new RangeScanTask(this.reader, this.nodes, latch, (trainerCount / 2), trainerCount));
		executor.execute(new RangeScanTask(this.reader, this.nodes, latch, trainerCount, -1));
		executor.execute(new TrainerScanTask(this.reader, this.items, this.offsets, this.triples, latch));

		try
		{
			latch.await();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		executor.shutdown();
		// Tasks finish in any order, so sorting puts the nodes back in table order.
		Collections.sort(this.nodes, Comparator.comparingInt(TableNode::getOffset));
		ElementConsumer.countCache.put(this.reader.getLayerName(), this.nodes.size());
		Logger.stop("ReadTrainerListHelper");
	}

	public LinkedHashMap<Integer, ByteTriple> getTriples()
	{
		return this.triples;
	}

	public List<TableNode> getNodes()
	{
		Logger.start("ReadTrainerListHelper");
		this.clearNodes();
		this.items.clear();
		this.offsets.clear();
		this.loadTrainers();
		return this.nodes;
	}

	public final int getTrainerCount()
	{
		Integer cachedCount = ElementConsumer.countCache.get(this.reader.getLayerName());
		return cachedCount != null ? cachedCount : ActionListAdapter.trainerCount;
	}

	public static class RangeScanTask implements Runnable
	{
		public final RomAccessor reader;
		public final CopyOnWriteArrayList<TableNode> nodes;
		public final CountDownLatch latch;
		public final int start;
		public final int end;
		public int limit = 0;

		public RangeScanTask(RomAccessor reader, CopyOnWriteArrayList<TableNode> nodes, CountDownLatch latch, int start, int end)
		{
			this.reader = reader;
			this.start = start;
			this.end = end;
			this.nodes = nodes;
			this.latch = latch;
		}

		@Override
		public void run()
		{
			int base = this.reader.getActionList().trainersOffset();

			// An end of zero or less removes the upper bound, and 65535 caps every range.
			for (int i = this.start; i < 65535 && (this.end <= 0 || i < this.end); i++)
			{
				// Entries are 40 bytes apart, so index 3 lies at base + 120.
				int offset = base + (i * 40);
				TableNode node = new TableNode(this.reader, offset);

				// An open-ended range stops at the first entry that lies past the table's limit
				if (this.end < 0)
				{
					boolean isValid = node.hasChildren();

					if (!isValid)
					{
						// The limit is found once per task, from the first entry without children,
						// and each later entry is checked against that same limit.
						if (this.limit == 0)
						{
							this.limit = this.reader.findRun(40, offset);
						}

						// An entry still counts if all 40 of its bytes end at or before the limit.
						isValid = offset + 40 <= this.limit;
					}

					if (!isValid)
					{
						break;
					}
				}

				// The node's index is its table position, not its position in the shared list.
				node.getSegment().setIndex(i);
				this.nodes.add(node);
			}

			this.latch.countDown();
		}
	}

	public static class TrainerScanTask implements Runnable
	{
		public final RomAccessor reader;
		public final List<RichTextItem> items;
		public final List<Integer> offsets;
		public final LinkedHashMap<Integer, ByteTriple> triples;
		public final CountDownLatch latch;

		public TrainerScanTask(RomAccessor reader, List<RichTextItem> items, List<Integer> offsets, LinkedHashMap<Integer, ByteTriple> triples, CountDownLatch latch)
		{
			this.reader = reader;
			this.items = items;
			this.offsets = offsets;
			this.triples = triples;
			this.latch = latch;
		}

		@Override
		public void run()
		{
			// Scan text items
			int itemBase = this.reader.getActionList().trainerClassNames();

			// Names are 13 bytes apart, and 14 bytes are checked at each one. The scan stops at
			// the first range that is not free, or at a blank or placeholder name past
			// healLocationBase.
			for (int i = 0; i < 255; i++)
			{
				int offset = itemBase + (i * 13);
				if (!this.reader.isRangeFree(offset, 14, i, ActionListAdapter.healLocationBase))
				{
					break;
				}
				RichTextItem item = new RichTextItem(this.reader, offset);
				item.setIndex(i);
				item.setPadWidth(2);

				if (FileUtils2.isEmptyOrPlaceholder(item.getText().trim()) && i > ActionListAdapter.healLocationBase)
				{
					break;
				}

				this.items.add(item);
			}

			// Scan node offsets
			int nodeBase = this.reader.getActionList().trainerFrontPicTable();

			for (int i = 0; i < 5000; i++)
			{
				int offset = nodeBase + (i * 8);
				int value = this.reader.readInt(offset);
				// The first healLocationsSize entries are kept whatever they hold. After that, the
				// first value that is not a ROM pointer ends the scan.
				if (i >= ActionListAdapter.healLocationsSize && !RomAccessor.isRomPointer(value))
				{
					break;
				}
				this.offsets.add(offset);
			}

			// Scan byte triples
			int tripleBase = this.reader.getActionList().trainerMoneyOffset();

			for (int i = 0; i < 1000; i++)
			{
				// Triples are 4 bytes apart. A repeated key replaces the stored triple but keeps
				// its first insertion position.
				ByteTriple triple = new ByteTriple(this.reader, tripleBase + (i * 4));
				int key = triple.getFirst();
				this.triples.put(key, triple);

				// The entry with key 255 is stored before the loop ends.
				if (key == 255)
				{
					break;
				}
			}

			this.latch.countDown();
		}
	}
}
