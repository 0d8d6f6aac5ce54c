/*
 * Reads and writes a small header stored at a fixed offset in a ROM, and builds label lists for
 * tile and header codes. The header is filled lazily: each getter calls load(), which reads every
 * field once through the RomAccessor and sets loaded, so later calls return the cached values
 * until reset() or release() clears it. Only octonaryState and secondaryValue can be changed, and
 * save() or apply() writes them back at positions that depend on whether the accessor reports a
 * FireRed project. The static lists are indexed by code, and tileNamesFor picks one of the three
 * tile lists by project name.
 */
package app.cache.codec.image.pairs.tile;

import java.util.ArrayList;
import java.util.List;

import app.settings.Constants;
import app.gba.editor.core.rom.RomAccessor;

public class TileFormat {
	/**
	 * Guards load(): once true, getters skip the ROM. Being public, outside code can also set it
	 * false to force a fresh read on the next getter.
	 */
	public boolean loaded = false;
	/**
	 * Every read and write goes through this accessor; it is final, so one instance stays tied to
	 * one ROM view.
	 */
	public final RomAccessor accessor;
	/**
	 * Start of a 24-byte header: load() reads from offset up to offset+23, and the two bytes at +2
	 * and +3 are never read.
	 */
	public final int offset;

	/**
	 * True only when the byte at offset equals exactly 1; 0, 2 or any other value all read as
	 * false.
	 */
	public boolean flagEnabled;
	/**
	 * Byte at offset+1, kept as read; subtypeNames() has labels only for codes 0 to 2.
	 */
	public int subtype;
	/**
	 * Word fields: activity comes from +4, colorSpinner from +8, octonaryState from +12, and
	 * secondaryValue from +16 or +20 depending on the game. save() writes back only octonaryState
	 * and secondaryValue.
	 */
	public int octonaryState, secondaryValue, colorSpinner, activity;


	/**
	 * Reads nothing, so creating instances costs no ROM access; the header is read on the first
	 * getter or load() call.
	 */
	public TileFormat(RomAccessor accessor, int offset) {
		this.accessor = accessor;
		this.offset	= offset;
	}

	/**
	 * Builds a new list of 240 labels, one per code from 0x00 to 0xEF, where each position equals
	 * the hex code in its bracket (index 0x30 = 48 holds the "[30]" label). A code of 0xF0 or more
	 * has no entry, so get() on it throws IndexOutOfBoundsException. Each call allocates a fresh
	 * list, so a caller may change it without affecting other callers.
	 */
	public static List<String> emeraldTileNames(){
		List<String> names = new ArrayList<>();
		names.add("[00]默认");
		names.add("[01]秘密基地墙壁");
		names.add("[02]草丛");
		names.add("[03]高草");
		names.add("[04]未知04");
		names.add("[05]未知05");
		names.add("[06]沙滩脚印");
		names.add("[07]矮草");
		names.add("[08]洞穴");
		names.add("[09]高草下边缘");
		names.add("[0A]禁止奔跑");
		names.add("[0B]室内遇敌");
		names.add("[0C]山顶");
		names.add("[0D]对战金字塔传送点");
		names.add("[0E]绿岭市道馆传送点");
		names.add("[0F]送神火山破洞");
		names.add("[10]池塘水域");
		names.add("[11]室内深水");
		names.add("[12]深水");
		names.add("[13]瀑布");
		names.add("[14]琉璃市深水");
		names.add("[15]海洋");
		names.add("[16]水坑");
		names.add("[17]浅水");
		names.add("[18]琉璃市深水2");
		names.add("[19]禁止浮出水面");
		names.add("[1A]琉璃市深水3");
		names.add("[1B]废弃船入口");
		names.add("[1C]浅滩洞穴入口");
		names.add("[1D]未知1D");
		names.add("[1E]未知1E");
		names.add("[1F]未知1F");
		names.add("[20]冰面");
		names.add("[21]沙地");
		names.add("[22]海草");
		names.add("[23]未知23");
		names.add("[24]火山灰草地");
		names.add("[25]脚印");
		names.add("[26]薄冰");
		names.add("[27]裂冰");
		names.add("[28]温泉");
		names.add("[29]釜炎道馆负1楼传送点");
		names.add("[2A]海草-禁止浮出水面");
		names.add("[2B]桥下倒影");
		names.add("[2C]未知2C");
		names.add("[2D]未知2D");
		names.add("[2E]未知2E");
		names.add("[2F]未知2F");
		names.add("[30]右边不可通行");
		names.add("[31]左边不可通行");
		names.add("[32]上方不可通行");
		names.add("[33]下方不可通行");
		names.add("[34]右上不可通行");
		names.add("[35]左上不可通行");
		names.add("[36]右下不可通行");
		names.add("[37]左下不可通行");
		names.add("[38]人物向右边跳跃");
		names.add("[39]人物向左边跳跃");
		names.add("[3A]人物向上方跳跃");
		names.add("[3B]人物向下方跳跃");
		names.add("[3C]人物向右上跳跃");
		names.add("[3D]人物向左上跳跃");
		names.add("[3E]人物向右下跳跃");
		names.add("[3F]人物向左下跳跃");
		names.add("[40]人物向右边行走");
		names.add("[41]人物向左边行走");
		names.add("[42]人物向上方行走");
		names.add("[43]人物向下方行走");
		names.add("[44]人物向右边滑行");
		names.add("[45]人物向左边滑行");
		names.add("[46]人物向上方滑行");
		names.add("[47]人物向下方滑行");
		names.add("[48]人物向左边滑行-戏法屋");
		names.add("[49]未知49");
		names.add("[4A]未知4A");
		names.add("[4B]未知4B");
		names.add("[4C]未知4C");
		names.add("[4D]未知4D");
		names.add("[4E]未知4E");
		names.add("[4F]未知4F");
		names.add("[50]人物向右边跑");
		names.add("[51]人物向左边跑");
		names.add("[52]人物向上方跑");
		names.add("[53]人物向下方跑");
		names.add("[54]未知54");
		names.add("[55]未知55");
		names.add("[56]未知56");
		names.add("[57]未知57");
		names.add("[58]未知58");
		names.add("[59]未知59");
		names.add("[5A]未知5A");
		names.add("[5B]未知5B");
		names.add("[5C]未知5C");
		names.add("[5D]未知5D");
		names.add("[5E]未知5E");
		names.add("[5F]未知5F");
		names.add("[60]门-无动画");
		names.add("[61]梯子");
		names.add("[62]右箭头传送点");
		names.add("[63]左箭头传送点");
		names.add("[64]上箭头传送点");
		names.add("[65]下箭头传送点");
		names.add("[66]天空之柱破洞地板");
		names.add("[67]水舰队藏身所传送点");
		names.add("[68]釜炎道馆1楼传送点");
		names.add("[69]门-动画");
		names.add("[6A]自动扶梯上行");
		names.add("[6B]自动扶梯下行");
		names.add("[6C]水下的门-无动画");
		names.add("[6D]下箭头传送点-水下");
		names.add("[6E]长距离向上传送点");
		names.add("[6F]未知6F");
		names.add("[70]海边自行车道");
		names.add("[71]低位池塘吊桥");
		names.add("[72]中位池塘吊桥");
		names.add("[73]高位池塘吊桥");
		names.add("[74]暮水镇竖排木桩-上");
		names.add("[75]暮水镇竖排木桩-下");
		names.add("[76]暮水镇横排木桩-左");
		names.add("[77]暮水镇横排木桩-右");
		names.add("[78]树上吊桥");
		names.add("[79]未知79");
		names.add("[7A]中位池塘吊桥边缘1");
		names.add("[7B]中位池塘吊桥边缘2");
		names.add("[7C]高位池塘吊桥边缘1");
		names.add("[7D]高位池塘吊桥边缘2");
		names.add("[7E]桥-未知");
		names.add("[7F]自行车道护栏");
		names.add("[80]精灵中心柜台");
		names.add("[81]未知81");
		names.add("[82]未知82");
		names.add("[83]电脑");
		names.add("[84]有线联机对战结果1");
		names.add("[85]地区地图");
		names.add("[86]电视机");
		names.add("[87]能量方块喂养器");
		names.add("[88]未知88");
		names.add("[89]老虎机");
		names.add("[8A]赌博转盘机");
		names.add("[8B]琉璃道馆关闭的门");
		names.add("[8C]戏法屋谜题出口门");
		names.add("[8D]橙华道馆房间门");
		names.add("[8E]跑鞋说明");
		names.add("[8F]问卷");
		names.add("[90]秘密基地红色洞穴-未开启");
		names.add("[91]秘密基地红色洞穴_已开启");
		names.add("[92]秘密基地棕色洞穴-未开启");
		names.add("[93]秘密基地棕色洞穴-已开启");
		names.add("[94]秘密基地黄色洞穴-未开启");
		names.add("[95]秘密基地黄色洞穴-已开启");
		names.add("[96]秘密基地左树洞-未开启");
		names.add("[97]秘密基地左树洞-已开启");
		names.add("[98]秘密基地灌木丛-未开启");
		names.add("[99]秘密基地灌木丛-已开启");
		names.add("[9A]秘密基地蓝色洞穴-未开启");
		names.add("[9B]秘密基地蓝色洞穴-已开启");
		names.add("[9C]秘密基地右树洞-未开启");
		names.add("[9D]秘密基地右树洞-已开启");
		names.add("[9E]未知9E");
		names.add("[9F]未知9F");
		names.add("[A0]树果树土壤");
		names.add("[A1]未知A1");
		names.add("[A2]未知A2");
		names.add("[A3]未知A3");
		names.add("[A4]未知A4");
		names.add("[A5]未知A5");
		names.add("[A6]未知A6");
		names.add("[A7]未知A7");
		names.add("[A8]未知A8");
		names.add("[A9]未知A9");
		names.add("[AA]未知AA");
		names.add("[AB]未知AB");
		names.add("[AC]未知AC");
		names.add("[AD]未知AD");
		names.add("[AE]未知AE");
		names.add("[AF]未知AF");
		names.add("[B0]秘密基地电脑");
		names.add("[B1]秘密基地混合记录电脑");
		names.add("[B2]秘密基地石头/草团1");
		names.add("[B3]秘密基地石头/草团2");
		names.add("[B4]秘密基地装饰品");
		names.add("[B5]秘密基地放置的小型装饰品");
		names.add("[B6]未知B6");
		names.add("[B7]秘密基地墙壁");
		names.add("[B8]秘密基地气球");
		names.add("[B9]秘密基地障碍物");
		names.add("[BA]秘密基地闪光地毯");
		names.add("[BB]秘密基地跳跃地毯");
		names.add("[BC]秘密基地旋转地毯");
		names.add("[BD]秘密基地音符地毯");
		names.add("[BE]秘密基地可破坏的门");
		names.add("[BF]秘密基地沙雕装饰");
		names.add("[C0]秘密基地-上下禁止通行");
		names.add("[C1]秘密基地-左右禁止通行");
		names.add("[C2]秘密基地地面窟窿");
		names.add("[C3]秘密基地放置的大型装饰物");
		names.add("[C4]秘密基地电视挡板");
		names.add("[C5]玩家房间电脑开启");
		names.add("[C6]秘密基地装饰底座");
		names.add("[C7]秘密基地海报");
		names.add("[C8]未知C8");
		names.add("[C9]未知C9");
		names.add("[CA]未知CA");
		names.add("[CB]未知CB");
		names.add("[CC]未知CC");
		names.add("[CD]未知CD");
		names.add("[CE]未知CE");
		names.add("[CF]未知CF");
		names.add("[D0]泥泞坡");
		names.add("[D1]颠簸坡");
		names.add("[D2]裂缝地板");
		names.add("[D3]独立竖轨");
		names.add("[D4]独立横轨");
		names.add("[D5]竖轨");
		names.add("[D6]横轨");
		names.add("[D7]未知D7");
		names.add("[D8]未知D8");
		names.add("[D9]未知D9");
		names.add("[DA]未知DA");
		names.add("[DB]未知DB");
		names.add("[DC]未知DC");
		names.add("[DD]未知DD");
		names.add("[DE]未知DE");
		names.add("[DF]未知DF");
		names.add("[E0]图鉴书架");
		names.add("[E1]书架");
		names.add("[E2]精灵中心书架");
		names.add("[E3]花瓶");
		names.add("[E4]垃圾桶");
		names.add("[E5]商店货架");
		names.add("[E6]蓝图");
		names.add("[E7]有线联机对战结果2");
		names.add("[E8]无线联机对战结果");
		names.add("[E9]训练家之丘计时器");
		names.add("[EA]天空之柱关闭的门");
		names.add("[EB]未知EB");
		names.add("[EC]未知EC");
		names.add("[ED]未知ED");
		names.add("[EE]未知EE");
		names.add("[EF]未知EF");
		return names;
	}

	/**
	 * Three labels for codes 0 to 2, indexed by code; a fresh list is built on each call.
	 */
	public static List<String> activityNames(){
		List<String> names = new ArrayList<>();
		names.add("[00]默认");
		names.add("[01]地图块被人物遮住");
		names.add("[02]人物被地图块遮住");

		return names;
	}

	/**
	 * Three labels for codes 0 to 2, indexed by code, so index 1 gives the "[01]" entry.
	 */
	public static List<String> subtypeNames(){
		List<String> names = new ArrayList<>();
		names.add("[00]无");
		names.add("[01]地面");
		names.add("[02]水面");
		return names;
	}
	/**
	 * Same 240-entry layout as emeraldTileNames, so a given index is the same code in every tile
	 * list. Many codes here carry only an "unknown" placeholder followed by the code, for example
	 * the whole range 0xB0 to 0xCF.
	 */
	public static List<String> fireRedTileNames(){
		List<String> names = new ArrayList<>();
		names.add("[00]默认");
		names.add("[01]秘密基地墙壁");
		names.add("[02]草丛");
		names.add("[03]未知03");
		names.add("[04]未知04");
		names.add("[05]未知05");
		names.add("[06]未知06");
		names.add("[07]未知07");
		names.add("[08]洞穴");
		names.add("[09]未知09");
		names.add("[0A]禁止奔跑");
		names.add("[0B]室内遇敌");
		names.add("[0C]山顶");
		names.add("[0D]未知0D");
		names.add("[0E]未知0E");
		names.add("[0F]未知0F");
		names.add("[10]池塘水域");
		names.add("[11]室内深水");
		names.add("[12]深水");
		names.add("[13]瀑布");
		names.add("[14]未知14");
		names.add("[15]海洋");
		names.add("[16]水坑");
		names.add("[17]浅水");
		names.add("[18]未知18");
		names.add("[19]禁止浮出水面");
		names.add("[1A]琉璃市深水");
		names.add("[1B]废弃船入口");
		names.add("[1C]未知1C");
		names.add("[1D]未知1D");
		names.add("[1E]未知1E");
		names.add("[1F]未知1F");
		names.add("[20]冰面");
		names.add("[21]沙地");
		names.add("[22]海草");
		names.add("[23]未知23");
		names.add("[24]未知24");
		names.add("[25]未知25");
		names.add("[26]薄冰");
		names.add("[27]裂冰");
		names.add("[28]温泉");
		names.add("[29]未知29");
		names.add("[2A]海草-禁止浮出水面");
		names.add("[2B]桥下倒影");
		names.add("[2C]未知2C");
		names.add("[2D]未知2D");
		names.add("[2E]未知2E");
		names.add("[2F]未知2F");
		names.add("[30]右边不可通行");
		names.add("[31]左边不可通行");
		names.add("[32]上方不可通行");
		names.add("[33]下方不可通行");
		names.add("[34]右上不可通行");
		names.add("[35]左上不可通行");
		names.add("[36]右下不可通行");
		names.add("[37]左下不可通行");
		names.add("[38]人物向右边跳跃");
		names.add("[39]人物向左边跳跃");
		names.add("[3A]人物向上方跳跃");
		names.add("[3B]人物向下方跳跃");
		names.add("[3C]未知3C");
		names.add("[3D]未知3D");
		names.add("[3E]未知3E");
		names.add("[3F]未知3F");
		names.add("[40]人物向右边行走");
		names.add("[41]人物向左边行走");
		names.add("[42]人物向上方行走");
		names.add("[43]人物向下方行走");
		names.add("[44]人物向右边滑行");
		names.add("[45]人物向左边滑行");
		names.add("[46]人物向上方滑行");
		names.add("[47]人物向下方滑行");
		names.add("[48]人物向左边滑行-戏法屋");
		names.add("[49]未知49");
		names.add("[4A]未知4A");
		names.add("[4B]未知4B");
		names.add("[4C]未知4C");
		names.add("[4D]未知4D");
		names.add("[4E]未知4E");
		names.add("[4F]未知4F");
		names.add("[50]人物向右边跑");
		names.add("[51]人物向左边跑");
		names.add("[52]人物向上方跑");
		names.add("[53]人物向下方跑");
		names.add("[54]未知54");
		names.add("[55]未知55");
		names.add("[56]未知56");
		names.add("[57]未知57");
		names.add("[58]未知58");
		names.add("[59]未知59");
		names.add("[5A]未知5A");
		names.add("[5B]未知5B");
		names.add("[5C]未知5C");
		names.add("[5D]未知5D");
		names.add("[5E]未知5E");
		names.add("[5F]未知5F");
		names.add("[60]门-无动画");
		names.add("[61]梯子");
		names.add("[62]右箭头传送点");
		names.add("[63]左箭头传送点");
		names.add("[64]上箭头传送点");
		names.add("[65]下箭头传送点");
		names.add("[66]天空之柱破洞地板");
		names.add("[67]水舰队藏身所传送点");
		names.add("[68]釜炎道馆1楼传送点");
		names.add("[69]门-动画");
		names.add("[6A]自动扶梯上行");
		names.add("[6B]自动扶梯下行");
		names.add("[6C]水下的门-无动画");
		names.add("[6D]下箭头传送点-水下");
		names.add("[6E]长距离向上传送点");
		names.add("[6F]未知6F");
		names.add("[70]未知70");
		names.add("[71]低位池塘吊桥");
		names.add("[72]未知72");
		names.add("[73]未知73");
		names.add("[74]未知74");
		names.add("[75]未知75");
		names.add("[76]未知76");
		names.add("[77]未知77");
		names.add("[78]未知78");
		names.add("[79]未知79");
		names.add("[7A]未知7A");
		names.add("[7B]未知7B");
		names.add("[7C]未知7C");
		names.add("[7D]未知7D");
		names.add("[7E]未知7E");
		names.add("[7F]未知7F");
		names.add("[80]精灵中心柜台");
		names.add("[81]未知81");
		names.add("[82]未知82");
		names.add("[83]电脑");
		names.add("[84]有线联机对战结果1");
		names.add("[85]地区地图");
		names.add("[86]电视机");
		names.add("[87]能量方块喂养器");
		names.add("[88]未知88");
		names.add("[89]老虎机");
		names.add("[8A]赌博转盘机");
		names.add("[8B]琉璃道馆关闭的门");
		names.add("[8C]戏法屋谜题出口门");
		names.add("[8D]橙华道馆房间门");
		names.add("[8E]跑鞋说明");
		names.add("[8F]问卷");
		names.add("[90]秘密基地红色洞穴-未开启");
		names.add("[91]秘密基地红色洞穴_已开启");
		names.add("[92]秘密基地棕色洞穴-未开启");
		names.add("[93]秘密基地棕色洞穴-已开启");
		names.add("[94]秘密基地黄色洞穴-未开启");
		names.add("[95]秘密基地黄色洞穴-已开启");
		names.add("[96]秘密基地左树洞-未开启");
		names.add("[97]秘密基地左树洞-已开启");
		names.add("[98]秘密基地灌木丛-未开启");
		names.add("[99]秘密基地灌木丛-已开启");
		names.add("[9A]秘密基地蓝色洞穴-未开启");
		names.add("[9B]秘密基地蓝色洞穴-已开启");
		names.add("[9C]秘密基地右树洞-未开启");
		names.add("[9D]秘密基地右树洞-已开启");
		names.add("[9E]未知9E");
		names.add("[9F]未知9F");
		names.add("[A0]树果树土壤");
		names.add("[A1]未知A1");
		names.add("[A2]未知A2");
		names.add("[A3]未知A3");
		names.add("[A4]未知A4");
		names.add("[A5]未知A5");
		names.add("[A6]未知A6");
		names.add("[A7]未知A7");
		names.add("[A8]未知A8");
		names.add("[A9]未知A9");
		names.add("[AA]未知AA");
		names.add("[AB]未知AB");
		names.add("[AC]未知AC");
		names.add("[AD]未知AD");
		names.add("[AE]未知AE");
		names.add("[AF]未知AF");
		names.add("[B0]未知B0");
		names.add("[B1]未知B1");
		names.add("[B2]未知B2");
		names.add("[B3]未知B3");
		names.add("[B4]未知B4");
		names.add("[B5]未知B5");
		names.add("[B6]未知B6");
		names.add("[B7]未知B7");
		names.add("[B8]未知B8");
		names.add("[B9]未知B9");
		names.add("[BA]未知BA");
		names.add("[BB]未知BB");
		names.add("[BC]未知BC");
		names.add("[BD]未知BD");
		names.add("[BE]未知BE");
		names.add("[BF]未知BF");
		names.add("[C0]未知C0");
		names.add("[C1]未知C1");
		names.add("[C2]未知C2");
		names.add("[C3]未知C3");
		names.add("[C4]未知C4");
		names.add("[C5]未知C5");
		names.add("[C6]未知C6");
		names.add("[C7]未知C7");
		names.add("[C8]未知C8");
		names.add("[C9]未知C9");
		names.add("[CA]未知CA");
		names.add("[CB]未知CB");
		names.add("[CC]未知CC");
		names.add("[CD]未知CD");
		names.add("[CE]未知CE");
		names.add("[CF]未知CF");
		names.add("[D0]泥泞坡");
		names.add("[D1]颠簸坡");
		names.add("[D2]未知D2");
		names.add("[D3]未知D3");
		names.add("[D4]未知D4");
		names.add("[D5]未知D5");
		names.add("[D6]未知D6");
		names.add("[D7]未知D7");
		names.add("[D8]未知D8");
		names.add("[D9]未知D9");
		names.add("[DA]未知DA");
		names.add("[DB]未知DB");
		names.add("[DC]未知DC");
		names.add("[DD]未知DD");
		names.add("[DE]未知DE");
		names.add("[DF]未知DF");
		names.add("[E0]未知E0");
		names.add("[E1]未知E1");
		names.add("[E2]未知E2");
		names.add("[E3]未知E3");
		names.add("[E4]未知E4");
		names.add("[E5]未知E5");
		names.add("[E6]未知E6");
		names.add("[E7]未知E7");
		names.add("[E8]未知E8");
		names.add("[E9]未知E9");
		names.add("[EA]未知EA");
		names.add("[EB]未知EB");
		names.add("[EC]未知EC");
		names.add("[ED]未知ED");
		names.add("[EE]未知EE");
		names.add("[EF]未知EF");
		return names;
	}

	/**
	 * Four labels for codes 0 to 3, indexed by code.
	 */
	public static List<String> colorSpinnerNames() {
		List<String> names = new ArrayList<>();
		names.add("[00]一般");
		names.add("[01]草丛");
		names.add("[02]水面");
		names.add("[03]瀑布");
		return names;
	}

	/**
	 * Chooses a tile label list by project name. Any project other than these three falls through
	 * the switch to an empty list, so callers must check the size before indexing. Because the
	 * switch is on an enum, a null project name throws NullPointerException.
	 */
	public static List<String> tileNamesFor(Constants constants) {
		switch (constants.getProjectName()) {
			case EMERALD -> {
				return emeraldTileNames();
			}
			case RUBY -> {
				return rubyTileNames();
			}
			case FIRE_RED -> {
				return fireRedTileNames();
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Same 240-entry layout as emeraldTileNames, but several codes are labelled differently. For
	 * example 0x11, and most codes from 0x70 to 0x7D, read differently here than in the Emerald
	 * list.
	 */
	public static List<String> rubyTileNames(){
		List<String> names = new ArrayList<>();
		names.add("[00]默认");
		names.add("[01]秘密基地墙壁");
		names.add("[02]草丛");
		names.add("[03]高草");
		names.add("[04]未知04");
		names.add("[05]未知05");
		names.add("[06]沙滩脚印");
		names.add("[07]矮草");
		names.add("[08]洞穴");
		names.add("[09]高草下边缘");
		names.add("[0A]禁止奔跑");
		names.add("[0B]室内遇敌");
		names.add("[0C]山顶");
		names.add("[0D]对战金字塔传送点");
		names.add("[0E]绿岭市道馆传送点");
		names.add("[0F]送神火山破洞");
		names.add("[10]池塘水域");
		names.add("[11]半深水");
		names.add("[12]深水");
		names.add("[13]瀑布");
		names.add("[14]琉璃市深水");
		names.add("[15]海洋");
		names.add("[16]水坑");
		names.add("[17]浅水");
		names.add("[18]琉璃市深水2");
		names.add("[19]禁止浮出水面");
		names.add("[1A]琉璃市深水3");
		names.add("[1B]废弃船入口");
		names.add("[1C]浅滩洞穴入口");
		names.add("[1D]未知1D");
		names.add("[1E]未知1E");
		names.add("[1F]未知1F");
		names.add("[20]冰面");
		names.add("[21]沙地");
		names.add("[22]海草");
		names.add("[23]未知23");
		names.add("[24]火山灰草地");
		names.add("[25]脚印");
		names.add("[26]薄冰");
		names.add("[27]裂冰");
		names.add("[28]温泉");
		names.add("[29]釜炎道馆负1楼传送点");
		names.add("[2A]海草-禁止浮出水面");
		names.add("[2B]桥下倒影");
		names.add("[2C]未知2C");
		names.add("[2D]未知2D");
		names.add("[2E]未知2E");
		names.add("[2F]未知2F");
		names.add("[30]右边不可通行");
		names.add("[31]左边不可通行");
		names.add("[32]上方不可通行");
		names.add("[33]下方不可通行");
		names.add("[34]右上不可通行");
		names.add("[35]左上不可通行");
		names.add("[36]右下不可通行");
		names.add("[37]左下不可通行");
		names.add("[38]人物向右边跳跃");
		names.add("[39]人物向左边跳跃");
		names.add("[3A]人物向上方跳跃");
		names.add("[3B]人物向下方跳跃");
		names.add("[3C]人物向右上跳跃");
		names.add("[3D]人物向左上跳跃");
		names.add("[3E]人物向右下跳跃");
		names.add("[3F]人物向左下跳跃");
		names.add("[40]人物向右边行走");
		names.add("[41]人物向左边行走");
		names.add("[42]人物向上方行走");
		names.add("[43]人物向下方行走");
		names.add("[44]人物向右边滑行");
		names.add("[45]人物向左边滑行");
		names.add("[46]人物向上方滑行");
		names.add("[47]人物向下方滑行");
		names.add("[48]人物向左边滑行-戏法屋");
		names.add("[49]未知49");
		names.add("[4A]未知4A");
		names.add("[4B]未知4B");
		names.add("[4C]未知4C");
		names.add("[4D]未知4D");
		names.add("[4E]未知4E");
		names.add("[4F]未知4F");
		names.add("[50]人物向右边跑");
		names.add("[51]人物向左边跑");
		names.add("[52]人物向上方跑");
		names.add("[53]人物向下方跑");
		names.add("[54]未知54");
		names.add("[55]未知55");
		names.add("[56]未知56");
		names.add("[57]未知57");
		names.add("[58]未知58");
		names.add("[59]未知59");
		names.add("[5A]未知5A");
		names.add("[5B]未知5B");
		names.add("[5C]未知5C");
		names.add("[5D]未知5D");
		names.add("[5E]未知5E");
		names.add("[5F]未知5F");
		names.add("[60]门-无动画");
		names.add("[61]梯子");
		names.add("[62]右箭头传送点");
		names.add("[63]左箭头传送点");
		names.add("[64]上箭头传送点");
		names.add("[65]下箭头传送点");
		names.add("[66]天空之柱破洞地板");
		names.add("[67]水舰队藏身所传送点");
		names.add("[68]釜炎道馆1楼传送点");
		names.add("[69]门-动画");
		names.add("[6A]自动扶梯上行");
		names.add("[6B]自动扶梯下行");
		names.add("[6C]水下的门-无动画");
		names.add("[6D]下箭头传送点-水下");
		names.add("[6E]长距离向上传送点");
		names.add("[6F]未知6F");
		names.add("[70]传送点或桥");
		names.add("[71]未知71");
		names.add("[72]120号道路吊桥1");
		names.add("[73]120号道路吊桥2");
		names.add("[74]暮水镇竖排木桩-上");
		names.add("[75]暮水镇竖排木桩-下");
		names.add("[76]暮水镇横排木桩-左");
		names.add("[77]暮水镇横排木桩-右");
		names.add("[78]树上吊桥");
		names.add("[79]未知79");
		names.add("[7A]120号道路吊桥边缘1");
		names.add("[7B]120号道路吊桥边缘2");
		names.add("[7C]120号道路吊桥边缘3");
		names.add("[7D]120号道路吊桥边缘4");
		names.add("[7E]未知7E");
		names.add("[7F]自行车道护栏");
		names.add("[80]精灵中心柜台");
		names.add("[81]未知81");
		names.add("[82]未知82");
		names.add("[83]电脑");
		names.add("[84]有线联机对战结果1");
		names.add("[85]地区地图");
		names.add("[86]电视机");
		names.add("[87]能量方块喂养器");
		names.add("[88]未知88");
		names.add("[89]老虎机");
		names.add("[8A]赌博转盘机");
		names.add("[8B]琉璃道馆关闭的门");
		names.add("[8C]戏法屋谜题出口门");
		names.add("[8D]橙华道馆房间门");
		names.add("[8E]跑鞋说明");
		names.add("[8F]问卷");
		names.add("[90]秘密基地红色洞穴-未开启");
		names.add("[91]秘密基地红色洞穴-已开启");
		names.add("[92]秘密基地棕色洞穴-未开启");
		names.add("[93]秘密基地棕色洞穴-已开启");
		names.add("[94]秘密基地黄色洞穴-未开启");
		names.add("[95]秘密基地黄色洞穴-已开启");
		names.add("[96]秘密基地左树洞-未开启");
		names.add("[97]秘密基地左树洞-已开启");
		names.add("[98]秘密基地灌木丛-未开启");
		names.add("[99]秘密基地灌木丛-已开启");
		names.add("[9A]秘密基地蓝色洞穴-未开启");
		names.add("[9B]秘密基地蓝色洞穴-已开启");
		names.add("[9C]秘密基地右树洞-未开启");
		names.add("[9D]秘密基地右树洞-已开启");
		names.add("[9E]未知9E");
		names.add("[9F]未知9F");
		names.add("[A0]树果树土壤");
		names.add("[A1]未知A1");
		names.add("[A2]未知A2");
		names.add("[A3]未知A3");
		names.add("[A4]未知A4");
		names.add("[A5]未知A5");
		names.add("[A6]未知A6");
		names.add("[A7]未知A7");
		names.add("[A8]未知A8");
		names.add("[A9]未知A9");
		names.add("[AA]未知AA");
		names.add("[AB]未知AB");
		names.add("[AC]未知AC");
		names.add("[AD]未知AD");
		names.add("[AE]未知AE");
		names.add("[AF]未知AF");
		names.add("[B0]秘密基地电脑");
		names.add("[B1]秘密基地混合记录电脑");
		names.add("[B2]秘密基地石头/草团1");
		names.add("[B3]秘密基地石头/草团2");
		names.add("[B4]秘密基地装饰品");
		names.add("[B5]秘密基地大型地垫边缘");
		names.add("[B6]未知B6");
		names.add("[B7]秘密基地墙壁");
		names.add("[B8]秘密基地气球");
		names.add("[B9]秘密基地障碍物");
		names.add("[BA]秘密基地闪光地毯");
		names.add("[BB]秘密基地跳跃地毯");
		names.add("[BC]秘密基地旋转地毯");
		names.add("[BD]秘密基地音符地毯");
		names.add("[BE]秘密基地可破坏的门");
		names.add("[BF]秘密基地沙雕装饰");
		names.add("[C0]秘密基地-上下禁止通行");
		names.add("[C1]秘密基地-左右禁止通行");
		names.add("[C2]秘密基地地面窟窿");
		names.add("[C3]秘密基地放置的大型地毯");
		names.add("[C4]秘密基地电视挡板");
		names.add("[C5]玩家房间电脑开启");
		names.add("[C6]未知C6");
		names.add("[C7]未知C7");
		names.add("[C8]未知C8");
		names.add("[C9]未知C9");
		names.add("[CA]未知CA");
		names.add("[CB]未知CB");
		names.add("[CC]未知CC");
		names.add("[CD]未知CD");
		names.add("[CE]未知CE");
		names.add("[CF]未知CF");
		names.add("[D0]泥泞坡");
		names.add("[D1]颠簸坡");
		names.add("[D2]裂缝地板");
		names.add("[D3]独立竖轨");
		names.add("[D4]独立横轨");
		names.add("[D5]竖轨");
		names.add("[D6]横轨");
		names.add("[D7]未知D7");
		names.add("[D8]未知D8");
		names.add("[D9]未知D9");
		names.add("[DA]未知DA");
		names.add("[DB]未知DB");
		names.add("[DC]未知DC");
		names.add("[DD]未知DD");
		names.add("[DE]未知DE");
		names.add("[DF]未知DF");
		names.add("[E0]图鉴书架");
		names.add("[E1]书架");
		names.add("[E2]精灵中心书架");
		names.add("[E3]花瓶");
		names.add("[E4]垃圾桶");
		names.add("[E5]商店货架");
		names.add("[E6]蓝图");
		names.add("[E7]未知E7");
		names.add("[E8]未知E8");
		names.add("[E9]未知E9");
		names.add("[EA]未知EA");
		names.add("[EB]未知EB");
		names.add("[EC]未知EC");
		names.add("[ED]未知ED");
		names.add("[EE]未知EE");
		names.add("[EF]未知EF");
		return names;
	}


	/**
	 * Changes only the cached field. Call load() or a getter first: if the header has not been
	 * read yet, the next getter's load() replaces this value with the ROM word. The ROM changes
	 * only when save() or apply() runs.
	 */
	public void setOctonaryState(int octonaryState) {
		this.octonaryState = octonaryState;
	}

	/**
	 * Reads the header only once. loaded is set before the reads, so if a read throws, later
	 * getters return whatever fields were already filled and do not retry until reset(). The
	 * method is final, so subclasses cannot change the read order or the layout.
	 */
	public final void load(){
		if(loaded) return;
		this.loaded = true;
		flagEnabled = accessor.readByte(offset) == 1;
		subtype = accessor.readByte(offset+1);
		// Consecutive words follow the two leading bytes. With offset 0x100, activity is read from
		// 0x104, colorSpinner from 0x108 and octonaryState from 0x10C.
		activity = accessor.readIntPointer(offset+4);
		colorSpinner = accessor.readIntPointer(offset+8);
		octonaryState = accessor.readIntPointer(offset+12);

		// one of the words at +16 / +20 is read but not kept, depending on the game
		if(accessor.getGameVersion().isFireRedProject()){
			accessor.readInt(offset+16);
			secondaryValue = accessor.readIntPointer(offset+20);
		}
		else {
			secondaryValue = accessor.readIntPointer(offset+16);
			accessor.readInt(offset+20);
		}
	}

	/**
	 * Every getter follows this pattern: load() runs first, so the first call to any getter reads
	 * all fields at once and the rest are served from the cache.
	 */
	public int getColorSpinner() {
		load();

		return colorSpinner;
	}

	/**
	 * Clears loaded and reads again at once. Values set through the setters but not yet saved are
	 * lost, and the ROM contents replace them.
	 */
	public void reset(){
		this.loaded = false;
		load();
	}

	public boolean isFlagEnabled() {
		load();
		return flagEnabled;
	}

	public int getSubtype() {
		load();
		return subtype;
	}

	/**
	 * Writes only octonaryState and secondaryValue, at the same positions load() reads them from,
	 * so a reload after save returns the written values. It does not call load(): on an instance
	 * never loaded, both fields are still 0, and 0 is what gets written.
	 */
	public void save() {
		accessor.writePointer(offset + 12, octonaryState);
		// FireRed projects keep secondaryValue at +20 and the other games at +16, matching the
		// branch in load(). With offset 0x100 that is 0x114 or 0x110.
		if(accessor.getGameVersion().isFireRedProject())
			accessor.writePointer(offset+20, secondaryValue);
		else accessor.writePointer(offset+16, secondaryValue);
	}

	public int getOctonaryState() {
		load();
		return octonaryState;
	}

	public int getSecondaryValue() {
		load();
		return secondaryValue;
	}

	/**
	 * The same rule as setOctonaryState applies: load first, or the next getter's load() replaces
	 * this value. It is written to the ROM by save().
	 */
	public void setSecondaryValue(int secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	public int getActivity() {
		load();
		return activity;
	}

	// Names the map block editor (MapBlockEditorActivity) uses for the fields above.

	/** Start of the block table (getOctonaryState). */
	public int getOffset() {
		return getOctonaryState();
	}

	/** Start of the block table (getOctonaryState). */
	public int getStart() {
		return getOctonaryState();
	}

	/** End of the block table, where the attribute table begins (getSecondaryValue). */
	public int getEnd() {
		return getSecondaryValue();
	}

	/** Start of the attribute table (getSecondaryValue). */
	public int getAddress() {
		return getSecondaryValue();
	}

	/** End of the block table (getSecondaryValue): with getOffset it gives the table's size. */
	public int getTileCount() {
		return getSecondaryValue();
	}

	/** Moves the end of the block table (setSecondaryValue). */
	public void setCount(int end) {
		// Only the cached field changes. The ROM keeps the old end until apply() or save() runs,
		// and calling release() before then discards the new value.
		setSecondaryValue(end);
	}

	/** Offset of the palettes (getColorSpinner). */
	public int getPaletteOffset() {
		return getColorSpinner();
	}

	/** Palette mode (getSubtype); above 1 the palettes are LZ77-compressed. */
	public int getBankCount() {
		return getSubtype();
	}

	/** Offset of this header itself. */
	public int getBaseOffset() {
		// Needs no load(): offset is fixed at construction, so this never touches the ROM and
		// works before the header is read.
		return offset;
	}

	/** Offset of the tile picture (getActivity). */
	public int getPictureOffset() {
		return getActivity();
	}

	/** End of the block table, where the attribute table begins (getSecondaryValue). */
	public int getCount() {
		return getSecondaryValue();
	}

	/** Moves the start of the block table (setOctonaryState); written by apply(). */
	public void setStart(int start) {
		setOctonaryState(start);
	}

	/** Writes the moved table offsets back to the header (save). */
	public void apply() {
		// Nothing is written for the flag, subtype, activity or colorSpinner fields; only the two
		// table offsets reach the ROM.
		save();
	}

	/** Drops the values held here and reads the header again from the ROM (reset). */
	public void release() {
		// Any setStart or setCount change not yet passed to apply() is discarded, because the
		// header is read again straight away.
		reset();
	}
}
