/*
 * Shows the battle animation script of each move in a ROM as text, and lets the user rename moves.
 * An opened-and-closed task fills `startIndexEdit` with move names, which the spinner then lists.
 * Picking a move reads its script pointer from a table, and `disassemble` decodes the bytes into a
 * `CodeEditor`. Decoding moves the shared `scriptOffset` cursor through `readNextLine` and
 * `parseCommand`, queues jump targets through `addPending`, and caches lines by address. Renaming
 * writes the name into a fixed-size slot in the ROM and saves.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.PokeTextSpinner;

import io.github.rosemoe.editor.widget.CodeEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.db.callback.OpenCloseAction;
import app.ui.dialog.InputDialog;
import app.settings.AppConfig;
import app.permission.script.LabeledIntArray;
import app.cache.codec.animscript.script.ScriptLine;
import app.input.codec.RichTextItem;
import app.gba.editor.core.rom.RomAccessor;
import app.base.fetch.model.cache.TextChangedDefaults;
import app.cache.codec.animscript.commands.EmptyHolder;
import app.core.base.rom.anim.EmptyStub;
import app.cache.io.CoverSection;

public class BattleAnimActivity extends RomBaseActivity {

	public PokeTextSpinner skillSpinner;

	public InputDialog editDialog;

	public CodeEditor coordinateLabel;

	/* the ROM of RomBaseActivity, set in onCreate */
	public RomAccessor romAccessor;

	/**
	 * The spinner's data list, refilled by `TextChangedDefaults` in `setupTasks`; as a
	 * `CopyOnWriteArrayList` it can be iterated while another thread appends to it.
	 */
	public final List<RichTextItem> startIndexEdit = new CopyOnWriteArrayList<>();

	/* 脚本地址 */
	public int scriptOffset = 0;
	/* 占用区间 */
	public final Set<Integer> intervalLayout = new HashSet<>();
	/* 待处理地址 */
	public final List<Integer> pendingOffsets = new ArrayList<>();
	/* 已解析命令行 */
	public final Map<Integer, ScriptLine> lineByOffset = new HashMap<>();

	/**
	 * Listeners are attached only after `initViews` has looked up the spinner and built the
	 * dialog, so that neither is null. `setupTasks` comes last because its close step needs both
	 * the spinner and `romAccessor`.
	 */
	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		romAccessor = rom;
		setContentView(R.layout.ac_battle_anim);
		initViews();
		skillSpinner.setOnItemSelectedListener((position, byUser) -> onSpinnerItemSelected(position, byUser));
		skillSpinner.setOnLongClickListener(v -> openEditDialog(v));
		editDialog.setValidator((v, editable) -> validateSkillName(v, editable));
		setupTasks();
	}

	public final void initViews() {
		this.skillSpinner = findViewById(R.id.skillSpinner);
		initCodeEditor();
		this.editDialog = new InputDialog(context, "修改技能名字");
		editDialog.setCancelable(true);
		findViewById(R.id.prev).setOnClickListener(v -> onPrevClick(v));
		findViewById(R.id.next).setOnClickListener(v -> onNextClick(v));
	}

	/**
	 * Returning false leaves the dialog open with a toast. The name slot stride is
	 * `getNodeCount()`, so the encoded name may use at most stride minus one bytes: with a stride
	 * of 13, up to 12 bytes are accepted.
	 */
	private boolean validateSkillName(View v, Editable editable) {
		if (editable.length() == 0) {
			showToast("技能名字不能为空");
			return false;
		}
		final RichTextItem data = new RichTextItem(editable);
		if (data.getBytes().length > romAccessor.getNodeCount() - 1) {
			showToast("技能名字不能大于" + (romAccessor.getNodeCount() - 1) + "字节");
			return false;
		}
		final int position = skillSpinner.getSelectedItemPosition();
		// Spinner position 0 is move 1, so the stored index is shifted by one.
		data.setIndex(position + 1);
		skillSpinner.setItemAt(position, data);
		// Names are fixed-length slots from move 1, as the spinner lists them (TextChangedDefaults).
		final int nameBase = romAccessor.getActionList().moveNameOffset();
		// `beginLog`, then write, then save, then `logEntry`, so the edit is recorded around a
		// completed save. With a stride of 13, position 0 writes at `nameBase + 13`.
		romAccessor.beginLog();
		romAccessor.writeText(nameBase + romAccessor.getNodeCount() * (position + 1), data);
		romAccessor.save();
		romAccessor.logEntry(CoverSection.BATTLE_ANIM, "修改技能名字", data.getText());
		return true;
	}

	/**
	 * Always returns true so the long click counts as handled, even when no item is selected.
	 */
	private boolean openEditDialog(View v) {
		RichTextItem textView = (RichTextItem) skillSpinner.getSelectedItem();
		if (textView != null) {
			editDialog.setText(textView.getText());
			editDialog.show();
		}
		return true;
	}

	private void onSpinnerItemSelected(int position, boolean byUser) {
		loadAnim(position);
	}

	private void onPrevClick(View v) {
		final int position = this.skillSpinner.getSelectedItemPosition();
		if (position == 0) {
			return;
		}
		skillSpinner.setSelection(position - 1);
	}

	private void onNextClick(View v) {
		final int position = this.skillSpinner.getSelectedItemPosition();
		// Does nothing on the last item, so selection never runs past the list.
		if (position >= skillSpinner.getItemCount() - 1) {
			// 定位到最后一位
			return;
		}
		skillSpinner.setSelection(position + 1);
	}

	/**
	 * Each table entry is a 4-byte pointer, and entry 0 is skipped to match the name numbering:
	 * position 0 reads `symbolAddr + 4`. The pointer becomes the start cursor for `refreshScript`.
	 */
	public final void loadAnim(final int position) {
		final int symbolAddr = romAccessor.getActionList().getMapping().gBattleAnims_Moves();
		this.scriptOffset = romAccessor.readIntPointer(symbolAddr + (position + 1) * 4);
		refreshScript();
	}


	public final void refreshScript() {
		final long time = System.currentTimeMillis();
		StringBuilder stringBuilder = new StringBuilder();
		// A zero pointer means there is no script, and the editor is cleared to empty text.
		if (scriptOffset != 0) {
			disassemble(stringBuilder);
		}
		coordinateLabel.setText(stringBuilder.toString());
		final String msg = "读取脚本,用时" + (System.currentTimeMillis() - time) / 1000.0f + "秒" ;
	}

	/**
	 * Decodes one command at `scriptOffset` and leaves the cursor just past it. It returns null
	 * for a byte above 0x2F that no special parser handled, which stops `disassemble`. A cached
	 * address replays its stored line and skips ahead by that line's size.
	 */
	@Nullable
	public final ScriptLine readNextLine() {
		ScriptLine line = lineByOffset.get(scriptOffset);
		boolean eof = false;
		if (line == null) {
			final int command = romAccessor.readUnsignedByte(scriptOffset);
			// Commands 0x8, 0xF and 0x13 always end a block, whatever follows them.
			eof = command == 0x8
					|| command == 0xF
					|| command == 0x13;
			// 保存指定地址已解析的命令行
			boolean parsed = false;

			if (command == 0x21 /* jumpret */
					|| command == 0xC /* setalpha */
					|| command == 0x2 /* createsprite */
					|| command == 0x3 /* createvisualtask */
					|| command == 0x1F /* createsoundtask */) {

				// `parseCommand` creates the line at the old cursor and advances the cursor, so
				// the difference between the two is the encoded size. A null result leaves the
				// cursor unchanged and falls through to the generic table.
				line = parseCommand(command);
				if (line != null) {
					lineByOffset.put(line.getAddress(), line);
					line.setSize(scriptOffset /* 新下标地址 */ - line.getAddress());
					parsed = true;
				}
			}

			// Generic path: the table entry gives the name and one size per operand. For example,
			// operand types 1 and 2 consume three bytes after the opcode, giving a size of 4.
			if (!parsed && command <= 0x2F /* 命令范围：0 ~ 47 */) {
				LabeledIntArray entry = EmptyHolder.getCommand(command);
				line = new ScriptLine(scriptOffset, entry.name);
				lineByOffset.put(scriptOffset, line);
				scriptOffset++;

				for (int argIndex = 1; argIndex <= entry.operandCount(); ++argIndex) {
					// 参数类型即参数字节数
					final int dataType = entry.operandType(argIndex);
					int argNum = 0;
					switch (dataType) {
						case 1:
							argNum = romAccessor.readUnsignedByte(scriptOffset);
							break;
						case 2:
							argNum = romAccessor.readShort(scriptOffset);
							break;
						case 4:
							argNum = romAccessor.readInt(scriptOffset);
							// 只跟随大于 0x8000000 的指针
							if (argNum > 0x8000000
									&& EmptyStub.getKind(command) == 1) {
								addPending(argNum);
							}
					}
					line.addWord(argNum);
					scriptOffset += dataType;
				}
				line.setSize(scriptOffset /* 新下标地址 */ - line.getAddress());
			}
		} else {
			scriptOffset += line.getSize();
		}
		// 当前行末尾
		if (line != null) {
			if (!eof) {
				// Besides the terminating opcodes, a block also ends when the next byte is not a
				// valid command number.
				eof = romAccessor.readUnsignedByte(scriptOffset) > 0x2F /* 命令范围：0 ~ 47 */;
			}
			if (eof) {
				line.setEnd(true);
			}
		}

		return line;
	}

	/**
	 * Decodes variable-length or conditional commands. On success it moves `scriptOffset` past the
	 * whole command, and on null it leaves the cursor where it was.
	 */
	@Nullable
	public final ScriptLine parseCommand(int command) {
		final ScriptLine line = new ScriptLine(scriptOffset);
		switch (command) {
			case 0x2: {
				final int tag = romAccessor.readInt(scriptOffset + 1);
				int bd = romAccessor.readUnsignedByte(scriptOffset + 5);
				final int argsCount = romAccessor.readUnsignedByte(scriptOffset + 6);
				int p = scriptOffset + 7;
				String splitBd;
				// The high bit of the battler byte selects the target and is then cleared, so 0x82
				// becomes `ANIM_TARGET` followed by 2.
				if ((bd & 0x80) != 0) {
					bd ^= 0x80;
					splitBd = "ANIM_TARGET";
				} else {
					splitBd = "ANIM_ATTACKER";
				}
				// Layout: opcode, 4-byte tag, battler byte, count byte, then that many 16-bit
				// arguments. A count of 3 gives 7 + 6 = 13 bytes.
				final int[] arr = new int[argsCount];
				for (int i = 0; i < arr.length; ++i) {
					arr[i] = romAccessor.readShort(p);
					p += 2;
				}
				// 赋值
				line.setCommand("createsprite");
				line.addWord(tag);
				line.addSymbol(splitBd);
				line.addByte(bd);
				for (int arg : arr) {
					line.addByte(arg);
				}
				scriptOffset = p;  // 新地址
				return line;
			}
			case 0x3: {
				final int func = romAccessor.readInt(scriptOffset + 1);
				final int priority = romAccessor.readUnsignedByte(scriptOffset + 5);
				final int argsCount = romAccessor.readUnsignedByte(scriptOffset + 6);
				int p = scriptOffset + 7;
				final int[] arr = new int[argsCount];
				for (int i = 0; i < arr.length; ++i) {
					arr[i] = romAccessor.readShort(p);
					p += 2;
				}
				// 赋值
				line.setCommand("createvisualtask");
				line.addWord(func);
				line.addByte(priority);
				for (int arg : arr) {
					line.addByte(arg);
				}
				scriptOffset = p;  // 新地址
				return line;
			}
			case 0xC: {
				// A single 16-bit read is split into its low and high bytes: 0x0A06 gives 6, then
				// 10.
				final int alpha = romAccessor.readShort(scriptOffset + 1);
				scriptOffset += 3;
				// 赋值
				line.setCommand("setalpha");
				line.addByte(alpha & 0xFF);
				line.addByte(alpha >> 8);
				return line;
			}
			case 0x1F: {
				final int songNum = romAccessor.readInt(scriptOffset + 1);
				final int argsCount = romAccessor.readUnsignedByte(scriptOffset + 5);
				// This command has no priority byte, so its arguments start at offset 6 and its
				// size is 6 + 2 × count.
				int p = scriptOffset + 6;
				final int[] arr = new int[argsCount];
				for (int i = 0; i < arr.length; ++i) {
					arr[i] = romAccessor.readShort(p);
					p += 2;
				}
				// 赋值
				line.setCommand("createsoundtask");
				line.addWord(songNum);
				for (int arg : arr) {
					line.addByte(arg);
				}
				scriptOffset = p;  // 新地址
				return line;
			}

			case 0x21: {
				// Only the 8-byte form with 7 in its second byte is handled here; any other form
				// returns null before any state changes.
				if (romAccessor.readUnsignedByte(scriptOffset + 1) != 7) {
					return null;
				}
				int data = romAccessor.readShort(scriptOffset + 2);
				final int label = romAccessor.readInt(scriptOffset + 4);
				// 加入待处理队列
				addPending(label);
				scriptOffset += 8;
				// 赋值
				if (data != 0) {
					if (data != 1) {
						line.setCommand("jumpreteq");
						line.addWord(data);
						line.addWord(label);
					} else {
						line.setCommand("jumprettrue");
						line.addWord(label);
					}
				} else {
					line.setCommand("jumpretfalse");
					line.addWord(label);
				}
				return line;
			}
		}

		return null;
	}

	/**
	 * Queues the raw pointer, but deduplicates on its flag-cleared address, so a target reached by
	 * several jumps is decoded once per disassembly.
	 */
	public final void addPending(int value) {
		final int address = RomAccessor.clearFlag(value);
		if (!intervalLayout.contains(address)) {
			pendingOffsets.add(value);
			intervalLayout.add(address);
		}
	}

	public final void disassemble(StringBuilder builder) {
		final List<ScriptLine> list = new ArrayList<>();

		// The anchor becomes the first `#org` line, because its address of -1 stops any later
		// `#org` from replacing it.
		ScriptLine anchor = new ScriptLine(0);
		this.lineByOffset.clear();
		this.pendingOffsets.clear();
		this.intervalLayout.clear();

		// 分析脚本
		for (boolean endOfScript = true; ; ) {
			if (endOfScript) {
				final ScriptLine org = new ScriptLine(-1, "#org");
				org.addWord(scriptOffset);
				if (anchor.getAddress() == 0) {
					anchor = org;
				}
				list.add(org);
			}

			final ScriptLine line = readNextLine();
			if (line != null) {
				list.add(line);
				if (!line.isEnd()) {
					endOfScript = false;
					continue;
				}
				if (!pendingOffsets.isEmpty()) {
					scriptOffset = RomAccessor.clearFlag(pendingOffsets.remove(0));
					list.add(ScriptLine.SEPARATOR);
					endOfScript = true;
					continue;
				}
			}
			break;
		}

		final List<ScriptLine> paragraph = new ArrayList<>();
		final Set<Integer> uniqueAddresses = new HashSet<>();

		// Second pass: a target that lands on code already decoded replays cached line objects,
		// which are the same objects already kept. They are skipped here, and the `#org` header
		// just added for them is dropped.
		for (ScriptLine line : list) {
			final int address = line.getAddress();
			final boolean redundant = uniqueAddresses.contains(address);
			if (redundant) {
				if (!paragraph.isEmpty()) {
					// 去除不需要的 #org 行
					final int lastPosition = paragraph.size() - 1;
					final ScriptLine lastLine = paragraph.get(lastPosition);
					if (-1 == lastLine.getAddress()) {
						paragraph.remove(lastPosition);
						// 每个标签可能有多次解析
						final String command = line.getText();
						if (!command.equals(anchor.toString())) {
							line.insertText(0, command + "\n");
						}
					}
				}
				continue;
			}
			// `#org` lines carry address -1 and are never recorded, so each one stays unless a
			// repeated line follows it directly.
			if (address > 0) {
				uniqueAddresses.add(address);
			}
			paragraph.add(line);
		}

		// disassembly end.
		this.lineByOffset.clear();
		builder.setLength(0);

		// start building
		for (ScriptLine line : paragraph) {
			builder.append(line.toString());
			builder.append("\n");
		}
	}

	/**
	 * `open` clears the shared name list and fills it through `TextChangedDefaults`. `close` hands
	 * that list to the spinner and loads the script for the first move.
	 */
	public final void setupTasks() {
		run(new OpenCloseAction() {
			@Override
			public void close() {
				getSkillSpinner(BattleAnimActivity.this).setDataList(getStartIndexEdit(BattleAnimActivity.this));
				jumpTo(BattleAnimActivity.this, 0);
			}

			@Override
			public void open() {
				getStartIndexEdit(BattleAnimActivity.this).clear();
				final TextChangedDefaults task = new TextChangedDefaults(BattleAnimActivity.this.romAccessor, getStartIndexEdit(BattleAnimActivity.this));
				task.start();
			}
		});
	}

	public static PokeTextSpinner getSkillSpinner(BattleAnimActivity activity) {
		return activity.skillSpinner;
	}

	public static List getStartIndexEdit(BattleAnimActivity activity) {
		return activity.startIndexEdit;
	}

	public static void jumpTo(BattleAnimActivity activity, int position) {
		activity.loadAnim(position);
	}

	/**
	 * The editor is used as a read-only-style viewer: a monospace font, a pinned line-number
	 * column, and no zoom, overscroll or autocomplete.
	 */
	public final void initCodeEditor() {
		this.coordinateLabel = findViewById(R.id.line_number);
		coordinateLabel.setEditorLanguage(null);
		coordinateLabel.setTypefaceText(AppConfig.MONO_FONT);
		coordinateLabel.setOverScrollEnabled(false);
		coordinateLabel.setPinLineNumber(true);
		coordinateLabel.setScalable(false);
		coordinateLabel.setAutoCompleteCodeEnabled(false);
		coordinateLabel.setAutoCompleteTipsEnabled(false);
	}


}
