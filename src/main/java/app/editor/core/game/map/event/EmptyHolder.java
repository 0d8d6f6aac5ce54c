/*
 * Holds one record read from a ROM: a type byte followed by a pointer. For types 2 and 4 the
 * pointer is the address of an entry table and is kept in activity; for other types it is kept in
 * value. The table is parsed into BlockHeader objects only on the first getEvents or loadEntries
 * call. Holders built by create never touch the ROM, because they start with loaded already set.
 */
package app.editor.core.game.map.event;

import java.util.ArrayList;
import java.util.List;

import app.cache.bitmap.game.map.event.BlockHeader;
import app.gba.editor.core.rom.RomAccessor;

public class EmptyHolder {

	public RomAccessor rom;
	public int index, type, activity, value;
	public int bestOrder = Integer.MAX_VALUE;
	/**
	 * Set by loadEntries to the number of table entries read, so it stays 0 until then unless set
	 * directly.
	 */
	public int colorSpinner = 0;
	public final List<BlockHeader> entries = new ArrayList<>();
	/**
	 * Makes loadEntries parse the table at most once, so repeated getEvents calls do not add
	 * duplicate entries.
	 */
	public boolean loaded = false;

	public static final String[] SCRIPT_NAMES = new String[] {
		"[1] OnLoad",
		"[2] OnFrameTable",
		"[3] OnTransition",
		"[4] OnWarpIntoMapTable",
		"[5] OnResume",
		"[6] OnDiveWarp",
		"[7] OnReturnToField"
	};

	public EmptyHolder(RomAccessor rom, int index) {
		this.rom = rom;
		this.index = index;
		type = rom.readByte(index);
		// The pointer starts right after the type byte, so a record at index 100 has its pointer
		// at 101.
		int act = rom.readIntPointer(index + 1);
		if (isTileBased()) {
			this.activity = act;
		} else {
			this.value = act;
		}
	}

	public EmptyHolder() {
	}

	public static EmptyHolder create(int type, int value, int scriptIndex, int order) {
		EmptyHolder holder = new EmptyHolder();
		holder.type = type;
		// Setting loaded stops loadEntries from running, which matters because rom is left null
		// here.
		holder.loaded = true;
		if (holder.isTileBased()) {
			BlockHeader entry = new BlockHeader(holder, scriptIndex, order, value);
			holder.entries.add(entry);
		} else {
			holder.value = value;
		}
		return holder;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

	public void setIndex(int index) {

		this.index = index;
	}

	public int getValue() {
		return value;
	}

	public int getActivity() {
		return activity;
	}

	public void addEntry(BlockHeader entry) {
		this.entries.add(entry);
	}

	public void setColorSpinner(int colorSpinner) {
		this.colorSpinner = colorSpinner;
	}

	public int getType() {
		return type;
	}

	public int getColorSpinner() {
		return colorSpinner;
	}

	public int getIndex() {
		return index;
	}

	public List<BlockHeader> getEvents() {
		loadEntries();
		return entries;
	}

	// Types 2 and 4 point to a table of entries instead of a single script
	public boolean isTileBased() {
		return type == 2 || type == 4;
	}

	public void loadEntries() {
		if (loaded) {
			return;
		}
		loaded = true;
		if (isTileBased() && activity > 0) {
			// Each table entry is 8 bytes: two 16-bit values and a pointer; a zero ends the table
			for (int i = 0; i < 500; i++) {
				int x = activity + i * 8;
				int scriptIndex = rom.readShort(x);
				if (scriptIndex == 0) {
					break;
				}
				int order = rom.readShort(x + 2);
				int var = rom.readIntPointer(x + 4);
				BlockHeader eventStub = new BlockHeader(this, scriptIndex, order, var);
				entries.add(eventStub);
			}
			colorSpinner = entries.size();
		}
	}

	/**
	 * Numbers 1 to 7 line up with SCRIPT_NAMES positions 0 to 6, and any other number returns the
	 * no-script text.
	 */
	public static String getScriptName(int i) {
		switch (i) {
			case 1:
				return "在加载地图布局后运行（但尚未绘制）。\n用于在首次绘制地图前设置地图块";
			case 2:
				return "在地图淡入后的每一帧运行。\n只运行满足条件的第一个脚本。";
			case 3:
				return "在地图切换时运行。\n用于设置地图特定的标志/变量，更新人物位置/移动类型，设置天气等";
			case 4:
				return "在地图人物事件加载后运行。\n只运行满足条件的第一个脚本。\n用于将人物添加到地图中或在玩家传送时更新玩家的某些内容（例如，他们的面对方向或可见性）。\n注意，OnTransition也可以处理人物可见性，但是会通过修改标志或变量来执行";
			case 5:
				return "在地图加载完成时运行。\n并且在返回到地图时再次运行（例如，退出背包菜单或完成战斗）。\n用于隐藏被击败的定点NPC，或者保存。\n在某些地图中，需要用到OnLoad配合设置地图块。";
			case 6:
				return "在玩家使用潜水/浮出后运行。\n仅运行一次，用于确定玩家是否应该出现在密封的房间中";
			case 7:
				return "在返回到地图时运行。\n紧接着OnResume（与OnResume不同，OnResume也会在进入地图时运行）。\n用于当某些事件必须在重新加载时发生时。";
			default:
				return "没有脚本";
		}
	}

	public boolean isEmpty() {
		if (type == 0) {
			return true;
		}
		if (isTileBased()) {
			// A table made by create holds its entries before it has a pointer.
			if (!entries.isEmpty()) {
				return false;
			}
			// With no entries, a table pointer of 0 means the record is empty.
			return activity == 0;
		}
		return value == 0;
	}
}
