/*
 * Lets the user set a new maximum level between 100 and 255 and patches the loaded ROM to match,
 * only for English Emerald-based or FireRed-based games. The button handler validates the typed
 * value, and applyLevel checks the game version before asking placeInFreeSpace for a location,
 * using the per-version number from findOffset. The chosen free address reaches runLevelPatch,
 * whose begin step writes the patch data and hooks and whose finish step reports the result. The
 * two steps share the saved and statusMessage fields.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralerex.tools.R;

import app.db.callback.BeginFinishAction;
import app.db.callback.IntProvider;
import app.cache.codec.image.SpriteDataCache;
import app.settings.Constants;
import app.util.ToastUtil;
import app.assets.io.TileFormat;
import app.cache.io.ByteUtils;
import app.cache.io.CoverSection;
import app.cache.ChunkCache;
import app.gba.editor.core.rom.RomAccessor;

public class ActivityGMaxLv extends RomBaseActivity {

	/**
	 * Filled on first use by getPatchData and then reused for later patches.
	 */
	public byte[] patchData = null;
    /**
     * Reset and set by the begin step, then read by the finish step to choose the toast.
     */
    public boolean saved = false;
    public String statusMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gen3_activity_gen_max_lv);
		final Button button = (Button)findViewById(R.id.button_lv);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = ((EditText)findViewById(R.id.edit_lv)).getText().toString();
				int i = 0;
				// Input shorter than three characters leaves i at 0, so it fails the range check.
				// For example, "99" gives 0 and shows the error, and "1000" parses to 1000 and is
				// rejected as above 255.
				if (str.length() >= 3) {
					 i = Integer.parseInt(str);
				}
				// The cap is later stored as one byte, and 255 is the largest value one byte can
				// hold.
				if(i < 100 || i > 255){
					ToastUtil.makeToast(context,"最高等级必须在100-255之间");
				}else{
					applyLevel(i);
				}
			}
		});
	}
	
	public final void applyLevel(final int level) {
		Constants version = rom.getGameVersion();
		// Only English games that count as Emerald or FireRed projects can be patched.
		boolean offsetArray = version.isEnglish() && (version.isEmeraldProject() || version.isFireRedProject());
		if (offsetArray == false) {
			showToast("不支持该版本！！");
			return;
		}
		// get supplies findOffset's per-version number, and set passes the chosen free address on
		// to the patch; the previous address is ignored.
		placeInFreeSpace(new IntProvider() {
			@Override
			public int get() {
				return findOffset();
			}
			@Override
			public void set(int freeAddres, int prevAddres) {
				runLevelPatch(level, freeAddres);
			}
		});
	}
	
	/**
	 * Edits go through saveActionList. The finish callback shows the message and the toast from
	 * what begin leaves in the shared fields.
	 */
	public final void runLevelPatch(final int level, final int offset) {
		saveActionList(new BeginFinishAction() {

			@Override
			public void finish() {
				TextView textview = (TextView)findViewById(R.id.text_ppCap);
				if(ActivityGMaxLv.this.statusMessage != null){
					textview.setText(ActivityGMaxLv.this.statusMessage);
				}
				if(ActivityGMaxLv.this.saved == true){
					ToastUtil.makeToast(ActivityGMaxLv.this,"保存成功");
				}else{
					ToastUtil.makeToast(ActivityGMaxLv.this,"保存失败");
				}
			}

			@Override
			public void begin() {
				
				// Starts a log before any byte is changed, so the edits below fall inside it.
				rom.beginLog();
				int lvCap = level;
				int lvCap_less1 = level - 1;
				ActivityGMaxLv.this.saved = false;
				ActivityGMaxLv.this.statusMessage = null;
				String msg = "修改最高等级至" + lvCap + "\n";
				
				Constants version = rom.getGameVersion();
				
				if(version.isEnglish()){
					if(version.isEmeraldProject()){
						
						// The Emerald path edits a bundled IPS asset in memory. Each listed index
						// gets either the cap or the cap minus one. For example, level 200 puts
						// 200 (stored as the signed byte -56) at index 10 and 199 at index 85.
						byte[] patch = TileFormat.readAssetBytes("lv250.ips");
						
						ActivityGMaxLv.this.saved = true;
						msg += "空位地址：" + Integer.toHexString(offset).toUpperCase();
						//替换等级
						patch[10]=(byte) lvCap;
						patch[16]=(byte) lvCap;
						patch[84+1]=(byte) (lvCap - 1);
						//替换等级
						patch[124]=(byte) lvCap;
						patch[151]=(byte) lvCap;
						patch[166]=(byte) lvCap;
						patch[217]=(byte) lvCap;
						patch[232]=(byte) lvCap;
						patch[291]=(byte) lvCap;
						patch[297]=(byte) lvCap;
						patch[303]=(byte) (lvCap - 1);
						patch[369]=(byte) (lvCap - 1);
						
						patch[903]=(byte) (lvCap);
						//写入地址
						patch[406] = (byte) ((offset / 256 / 256 ) % 256);
						patch[407] = (byte) ((offset / 256 ) % 256);
						// low offset
						patch[408] = (byte) (offset % 256);
						
						//再写入patch
                        rom.writeChunked(offset, patch);
                        
						
					}else if(version.isFireRedProject()){
		
						//获取patch 数据
						byte[] patch = getPatchData();
						//写入
						int i2 = 0;
						int addr;
						// The FireRed path writes the base patch first. i2 tracks the end of the
						// data written so far, so each later block lands right after the previous
						// one.
						rom.writeAt(offset + i2, patch);
						
						i2 += patch.length;
						
						// Each level address gets 32, and the byte three further on gets 1.
						for(Integer i : rom.getSession().getLevelAddresses()){
							addr = i;
							rom.writeByte(addr, 32);
							rom.writeByte(addr + 3, 1);
						}
						
						// Registers a chunk that reads from the ROM data at the free-space offset.
						RomAccessor bytes = rom; ChunkCache chunk = ChunkCache.create();
						chunk.setSource(rom.getSession().getRomData(), offset);
						bytes.addChunk(chunk);
						
						for(Integer i : rom.getSession().getCapAddresses()){
							addr = i;
							rom.writeByte(addr, lvCap);
						}
						
						for(Integer i : rom.getSession().getCapMinusOneAddresses()){
							addr = i;
							rom.writeByte(addr, lvCap_less1);
						}
						
						// At each stat address, the byte two further on is set to 137 besides the
						// cap.
						for(Integer i : rom.getSession().getStatAddresses()){
							addr = i;
							rom.writeByte(addr, lvCap);
							rom.writeByte(addr + 2, 137);
						}
						
						int DrawLevelUpWindowPg2 = rom.getActionList().getMapping().DrawLevelUpWindowPg2();
						//Get Old Pointer
						byte[] DrawLevelUpWindowPg2Data = SpriteDataCache.getHookDrawLevelUpWindowPg2Data();
						int oldPointerOffset = DrawLevelUpWindowPg2 + 120;
						// Copies the bytes that decodeOp returns at oldPointerOffset + 2 into the
						// hook data from index 32, so the hook holds the value it replaces.
						ByteUtils.arraycopyAt(DrawLevelUpWindowPg2Data, 32, rom.decodeOp(oldPointerOffset + 2).getBytes());
						
						addr = offset + i2;
						//写入sDrawLevelUpWindowPg2_HOOK
						rom.writeAt(addr, DrawLevelUpWindowPg2Data);
						i2+=DrawLevelUpWindowPg2Data.length;
						
						//Inject Hook
						int hookAddr = addr;
						
						//写入这个部分后面会有一个跳转，让ROM继续运行；
						byte[] addrData = new byte[]{0, 74, 16, 71};
                        // The same four bytes are reused below at both HP display functions, each
                        // followed by a pointer at +4.
                        rom.writeAt(oldPointerOffset, addrData);

                        //写入跳转目标地址（Thumb 地址 +1）
                        rom.writePointer(oldPointerOffset+ 4, hookAddr + 1);
						
						//Inject HP Hooks
						//写入HP显示的HOOK
						byte[] sDisplayHealthbarHPData = SpriteDataCache.getHookDisplayPartyPokemonHPData();

                        // Each call passes a fixed value found in the hook data and this version's
                        // mapped address that takes its place. Function addresses get +1, like the
                        // other Thumb targets here.
                        ByteUtils.countAlignedReplace(sDisplayHealthbarHPData, 0x2021CD0, rom.getActionList().getMapping().gStringVar1());
                        ByteUtils.countAlignedReplace(sDisplayHealthbarHPData, 0x8459FFC, rom.getActionList().getMapping().sFontColorTable_party_menu()); //var - table
                        ByteUtils.countAlignedReplace(sDisplayHealthbarHPData, 0x8008E79, rom.getActionList().getMapping().ConvertIntToDecimalStringN() + 1);
                        ByteUtils.countAlignedReplace(sDisplayHealthbarHPData, 0x812E51D, rom.getActionList().getMapping().AddTextPrinterParameterized3() + 1);
						
						addr = offset + i2;
						rom.writeAt(addr, sDisplayHealthbarHPData);

                        int displayHPSize = sDisplayHealthbarHPData.length;
						// 跳转到HOOK中对应的入口（Thumb 地址 +1）
						int displayHPAddr = rom.getActionList().getMapping().DisplayPartyPokemonHP();
						rom.writeAt(displayHPAddr, addrData);
						// The HP and max-HP entry points sit 160 and 176 bytes into the HP hook.
						// For example, a hook at X makes the jumps go to X + 161 and X + 177.
						addr = offset + i2 + 160 + 1;
                        rom.writePointer(displayHPAddr + 4, addr);
						int displayMaxHPAddr = rom.getActionList().getMapping().DisplayPartyPokemonMaxHP();
						rom.writeAt(displayMaxHPAddr, addrData);
						addr = offset + i2 + 176 + 1;
                        rom.writePointer(displayMaxHPAddr + 4, addr);
						// i2 grows only after both entry addresses are worked out, because they
						// are based on the hook's start.
						i2+=displayHPSize;
						
						//Change Party Healthbar Display 写入

						int UpdateHpTextInHealthbox = rom.getActionList().getMapping().UpdateHpTextInHealthbox();
						// These single-byte edits sit at fixed distances from the mapped function
						// addresses.
						rom.writeByte(UpdateHpTextInHealthbox + 134, 4);
						rom.writeByte(UpdateHpTextInHealthbox + 152, 0);
						
						int BufferMonSkills = rom.getActionList().getMapping().BufferMonSkills();
						rom.writeByte(BufferMonSkills + 40, 4);
						rom.writeByte(BufferMonSkills + 76, 4);
						rom.writeByte(BufferMonSkills + 170, 4);
						rom.writeByte(BufferMonSkills + 226, 4);
						rom.writeByte(BufferMonSkills + 280, 4);
						rom.writeByte(BufferMonSkills + 334, 4);
						rom.writeByte(BufferMonSkills + 388, 4);
						rom.writeByte(BufferMonSkills + 484, 4);
						rom.writeByte(BufferMonSkills + 542, 4);
						rom.writeByte(BufferMonSkills + 596, 4);
						rom.writeByte(BufferMonSkills + 650, 4);
						rom.writeByte(BufferMonSkills + 704, 4);
						
						rom.writeByte(BufferMonSkills + 764, 9);
						rom.writeByte(BufferMonSkills + 880, 9);
						
						
						//打印信息
						msg += "空位地址：" + Integer.toHexString(offset).toUpperCase();
						
						ActivityGMaxLv.this.saved = true;
				
					}
					
				}
				
				// A non-positive offset means no free space was found, so nothing is saved and the
				// unsupported-version message replaces the success text.
				if(offset > 0){
					rom.save();
					
					ActivityGMaxLv.this.statusMessage = msg;
					
					// BPEE is shown with the Emerald name, and every other version with the
					// FireRed name.
					String gameName = version == Constants.BPEE ? "绿宝石" : "火红";
					rom.logEntry(CoverSection.LV_MAX, gameName +"修改等级上限","修改等级上限为" + level + "级");
					
				}else{
					ActivityGMaxLv.this.saved = false;
					ActivityGMaxLv.this.statusMessage = "不支持该版本！！";
					
				}
				
			}

			
		});
	}
	
	
	/**
	 * Reads the patch data once and then returns the same array each time.
	 */
	public final byte[] getPatchData(){
		
		if(patchData == null){
			patchData = SpriteDataCache.getData();
		}
		
		return patchData;
	}
	
	/**
	 * Returns 6992 for Emerald and 6376 for FireRed, or -1 for any other version. applyLevel
	 * rejects other versions first, so it never receives -1.
	 */
	public final int findOffset() {
		Constants rom = this.rom.getGameVersion();
		if (rom.isEnglish() == true) {
			if(rom.isEmeraldProject()){
				return 6992;
			}else if(rom.isFireRedProject()){
				return 6376;
			}
		}
		return -1;
	}

}
