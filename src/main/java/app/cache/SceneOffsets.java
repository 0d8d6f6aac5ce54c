/*
 * Reads three pointers from the ROM at fixed byte distances past routine addresses that depend on
 * the project's game version. RUBY and the default case read all three from one routine; FIRE_RED
 * reads the first two from one routine and the third from another. isValid then asks the accessor
 * to check only the first two.
 */
package app.cache;

import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;

import com.bralerex.tools.utils.rom.RomMapping;

public class SceneOffsets
{
	public final RomAccessor reader;
	public int firstOffset;
	public int secondOffset;
	public int thirdOffset;
	
	public SceneOffsets(RomAccessor reader)
	{
		this.reader = reader;
		ActionListAdapter constants = reader.getActionList();
		RomMapping mapping = constants.getMapping();
		int offset;
		switch (constants.version.getProjectName())
		{
			case RUBY:
				offset = mapping.Task_NewGameSpeech1();
				// Pointers are four bytes wide, so +200 and +204 are adjacent words and +212 skips
				// the word at +208.
				this.firstOffset = reader.readIntPointer(offset + 200);
				this.secondOffset = reader.readIntPointer(offset + 204);
				this.thirdOffset = reader.readIntPointer(offset + 212);
				break;
			case FIRE_RED:
				int table = mapping.Task_OakSpeech_Init();
				offset = mapping.Task_NewGameScene();
				this.firstOffset = reader.readIntPointer(table + 176);
				this.secondOffset = reader.readIntPointer(table + 184);
				this.thirdOffset = reader.readIntPointer(offset + 480);
				break;
			// Any version other than RUBY or FIRE_RED uses this layout.
			default:
				offset = mapping.Task_NewGameBirchSpeech_Init();
				this.firstOffset = reader.readIntPointer(offset + 228);
				this.secondOffset = reader.readIntPointer(offset + 232);
				this.thirdOffset = reader.readIntPointer(offset + 240);
		}
	}
	
	public boolean isValid()
	{
		// thirdOffset plays no part here; validity rests on the first two pointers alone.
		if (!this.reader.areValid(this.firstOffset))
			return false;
		
		return this.reader.areValid(this.secondOffset);
	}
}
