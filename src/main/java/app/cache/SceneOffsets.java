package app.cache;

import app.cache.io.MapConstants;
import app.cache.io.RomReader;

import com.bralerex.tools.utils.rom.RomMapping;

public class SceneOffsets
{
	public final RomReader reader;
	public int firstOffset;
	public int secondOffset;
	public int thirdOffset;
	
	public SceneOffsets(RomReader reader)
	{
		this.reader = reader;
		MapConstants constants = reader.getPokemonData();
		RomMapping mapping = constants.getMapping();
		int offset;
		// Each game version keeps these pointers at fixed byte distances from a different routine.
		// FIRE_RED reads the first two from one routine and the third from another.
		switch (constants.project.getProjectName())
		{
			case RUBY:
				offset = mapping.Task_NewGameSpeech1();
				this.firstOffset = reader.readPointer(offset + 200);
				this.secondOffset = reader.readPointer(offset + 204);
				this.thirdOffset = reader.readPointer(offset + 212);
				break;
			case FIRE_RED:
				int table = mapping.Task_OakSpeech_Init();
				offset = mapping.Task_NewGameScene();
				this.firstOffset = reader.readPointer(table + 176);
				this.secondOffset = reader.readPointer(table + 184);
				this.thirdOffset = reader.readPointer(offset + 480);
				break;
			default:
				offset = mapping.Task_NewGameBirchSpeech_Init();
				this.firstOffset = reader.readPointer(offset + 228);
				this.secondOffset = reader.readPointer(offset + 232);
				this.thirdOffset = reader.readPointer(offset + 240);
		}
	}
	
	/**
	 * True only when both firstOffset and secondOffset pass the reader's pointer check.
	 */
	public boolean isValid()
	{
		if (!this.reader.isValidPointer(this.firstOffset))
			return false;
		
		return this.reader.isValidPointer(this.secondOffset);
	}
}
