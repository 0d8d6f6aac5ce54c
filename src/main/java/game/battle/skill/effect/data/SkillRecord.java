/*
 * Models one twelve-byte skill record as twelve int fields, plus static lists of Chinese labels
 * for targets, categories, effect flags and descriptions. A record is built either empty or by
 * reading twelve consecutive unsigned bytes from a RomAccessor at a given position. toBytes writes
 * the fields back in that same byte order, so reading and then serializing gives back the original
 * bytes. equals and hashCode cover all twelve fields, so records holding identical values compare
 * equal and hash alike. The label lists are static and shared by every caller; nothing inside the
 * record itself looks up a list.
 */
package game.battle.skill.effect.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.gba.editor.core.rom.RomAccessor;

/**
 * 招式数据
 */
public class SkillRecord {

    /**
     * 招式数据参数包
     */
    public static class ParamBundle{
        /**
         * Seven labels at indices 0 to 6. Each list uses double-brace initialization, which makes
         * it an anonymous ArrayList subclass. The final modifier fixes only the reference, so the
         * contents stay mutable. An add or remove anywhere would shift every later index for all
         * users of the list.
         */
        public static final List<String> TARGETS=new ArrayList<>(){{
            add("敌单体");
            add("不定");
            add("敌或自身");
            add("敌二体");
            add("自身");
            add("自身以外");
            add("全场");
        }};
        /**
         * Three labels at indices 0 to 2.
         */
        public static final List<String> CATEGORIES=new ArrayList<>(){{
            add("物攻");
            add("特攻");
            add("变化");
        }};
        /**
         * Eight labels at indices 0 to 7; the last two are the generic names flag7 and flag8
         * rather than descriptions.
         */
        public static final List<String> EFFECTS=new ArrayList<>(){{
            add("近身攻击");
            add("保护有效");
            add("魔法外衣有效");
            add("抢夺有效");
            add("学舌有效");
            add("王者之证有效");
            add("flag7");
            add("flag8");
        }};
        /**
         * 214 labels at indices 0 to 213. Each label's index is its position in the add sequence,
         * so the first entry is 0 and the last entry is 213. Inserting or deleting an entry
         * renumbers everything after it.
         */
        public static final List<String> DESCRIPTIONS=new ArrayList<>(){{
            add("普通攻击");
            add("使对方进入睡眠状态");
            add("攻击并有几率使对方中毒");
            add("攻击并回复自身HP");
            add("攻击并有几率使对方烧伤");
            add("攻击并有几率使对方冰冻");
            add("攻击并有几率使对方麻痹");
            add("攻击后自身进入濒死状态");
            add("食梦，回复自身HP");
            add("使用对方上次攻击的招式");
            add("提高自身物攻");
            add("提高自身物防");
            add("提高自身速度");
            add("提高自身特攻");
            add("提高自身特防");
            add("提高自身命中率");
            add("提高自身闪避率");
            add("必定命中");
            add("降低对方物攻");
            add("降低对方物防");
            add("降低对方速度");
            add("降低对方特攻");
            add("降低对方特防");
            add("降低对方命中率");
            add("降低对方闪避率");
            add("消除场上能力值变化");
            add("蓄力两回合后反击");
            add("连续攻击2~3回合，之后使自身进入混乱状态");
            add("强制更换对手");
            add("连续攻击（2~5次）");
            add("使自身属性变为招式属性");
            add("攻击并有几率使对方害怕");
            add("回复一半HP");
            add("猛毒素，毒素伤害会逐步增加");
            add("战斗后获得金钱");
            add("使己方精灵受到特攻伤害减少");
            add("攻击并有几率使对方烧伤/麻痹/冰冻");
            add("睡眠2回合，并恢复所有HP和异常状态");
            add("一击必杀");
            add("蓄力1回合后攻击");
            add("使对方的当前HP减少一半");
            add("固定40点伤害值");
            add("困住对方，并造成持续伤害（2~5回合）");
            add("命中要害几率高");
            add("连续攻击2次");
            add("攻击未命中时自身受到伤害");
            add("防止能力值下降");
            add("提高要害命中率");
            add("攻击时自身也受到伤害");
            add("使对方进入混乱状态");
            add("大幅提高自身物攻");
            add("大幅提高自身物防");
            add("大幅提高自身速度");
            add("大幅提高自身特攻");
            add("大幅提高自身特防");
            add("大幅提高自身命中率");
            add("大幅提高自身闪避率");
            add("变身，变得和对方一样");
            add("大幅降低对方物攻");
            add("大幅降低对方物防");
            add("大幅降低对方速度");
            add("大幅降低对方特攻");
            add("大幅降低对方特防");
            add("大幅降低对方命中率");
            add("大幅降低对方闪避率");
            add("使己方精灵受到物伤害减少");
            add("使对方进入中毒状态");
            add("使对方进入麻痹状态");
            add("攻击并降低对方物攻");
            add("攻击并降低对方物防");
            add("攻击并降低对方速度");
            add("攻击并降低对方特攻");
            add("攻击并降低对方特防");
            add("攻击并降低对方命中率");
            add("攻击并降低对方闪避率");
            add("蓄力1回合后攻击，有几率使对方害怕");
            add("攻击并有几率使对方混乱");
            add("连续攻击2次，有几率使对方中毒");
            add("后手攻击，并绝对命中");
            add("用HP上限的四分之一制造一个替身");
            add("攻击后下一回合会无法动弹");
            add("自身被击中后提高物攻");
            add("复制对方上次攻击的招式");
            add("随机使出各种招式");
            add("持续吸收对方HP");
            add("水溅跃，没有什么效果");
            add("封锁对方行动1回合");
            add("固定伤害值等于自身等级");
            add("随机伤害值");
            add("双倍反弹对方造成的物理伤害");
            add("使用对方在后续2~6回合只能使用上一次的招式");
            add("平分双方HP值");
            add("在睡眠状态时攻击");
            add("自身属性变为上一次被命中的招式属性");
            add("下一回合攻击绝对命中");
            add("永久复制对方的招式");
            // Blank label at index 96. It still takes up its position, so the next entry stays at
            // 97. The same holds for the blank entries at 110, 131, 141 and 163.
            add("");
            add("在睡眠状态时随机使用自身的招式");
            add("同命，自身被打倒后，对方也无法战斗");
            add("自身HP越低造成伤害越高");
            add("减少对手招式的PP值");
            add("至少保留对手1个点的HP值");
            add("解除所有异常状态");
            add("先制攻击");
            add("连续攻击3次，每次命中会增加伤害");
            add("偷取对方携带的道具");
            add("困住对方，使其无法逃脱");
            add("使对方睡眠中持续减少HP");
            add("缩小，提升闪避率");
            add("诅咒，幽灵属性精灵使用时减少HP上限的一半使目标进入诅咒状态，其它属性精灵使用后降低速度并提升物攻和物防");
            add("");
            add("躲开对方攻击");
            add("在更换对手时，使上场对手受到伤害");
            add("识破，使对方闪避率提升无效");
            add("使对方全体在3回合后倒下");
            add("变为沙尘暴天气，使对方全体持续受到伤害");
            add("使自身受到伤害后至少剩下1个点的HP值");
            add("连续攻击5回合，每次攻击增加伤害");
            add("使对方进入混乱状态，并提高对方物攻");
            add("每次命中会增加伤害");
            add("魅惑，使对方无法行动");
            add("亲密度越高，招式威力越大");
            add("随机使对方受到伤害或者回复HP");
            add("亲密度越低，招式威力越大");
            add("避免自身进入异常状态");
            add("攻击并解除自身冰冻状态，有几率使对方烧伤");
            add("产生地震，威力在10~150之间随机变化");
            add("自身更换精灵下场，继承当前精灵追加效果");
            add("在对方更换精灵时伤害加倍");
            add("提高自身速度，并摆脱对手造成的持续伤害");
            add("固定20点伤害值");
            add("");
            add("晨光，回复自身HP，回复量根据天气状态变化");
            add("光合作用，回复自身HP，回复量根据天气状态变化");
            add("月光，回复自身HP，回复量根据天气状态变化");
            add("攻击时招式属性会变为能够造成效果绝佳的属性");
            add("变为下雨天气，水属性招式威力上升");
            add("变为干旱天气，火属性招式威力上升");
            add("攻击并有几率提高自身物防");
            add("攻击并有几率提高自身物攻");
            add("攻击并有几率提高自身6项能力值（物攻、物防、特攻、特防、速度）");
            add("");
            add("用HP上限的一半使自身物攻提升6级（最大）");
            add("复制对方的能力值变化作用到自己身上");
            add("双倍反弹对方造成的特攻伤害");
            add("蓄力并提高自身物防，下回合反击");
            add("对飞翔状态的目标造成双倍伤害，并有几率使对方害怕");
            add("产生地震，对挖洞状态的目标造成双倍伤害");
            add("2回合后攻击");
            add("对飞翔状态的目标造成双倍伤害");
            add("使对方进入害怕状态");
            add("吸收光能，下回合攻击");
            add("打雷，在雨天必定命中目标，晴天命中率下降50%");
            add("无视束缚状态，立即结束对战");
            add("呼叫队伍中的精灵都出手攻击一次");
            add("半隐身状态（飞翔/潜水/挖洞等）");
            add("提高自身物防，并使冰球和滚动技能威力加倍");
            // Same text as the entry at index 32; this one is index 157. List.indexOf on this
            // string therefore yields 32, never 157.
            add("回复一半HP");
            add("先制攻击，使对手害怕，仅限第一回合使用");
            add("连续攻击2~5回合，使对方无法进入睡眠状态");
            add("蓄力并提高自身物防和特防");
            add("把蓄力的能量释放出来攻击");
            add("把蓄力的能量转换为自身HP");
            add("");
            add("变为冰雹天气，使对方全体持续受到伤害");
            add("使对手无法使用与上一次相同的招式");
            add("使对方进入混乱状态，并提高对方特攻");
            add("使对方进入烧伤状态，对火属性精灵无效");
            add("大幅降低对手物攻和特攻，并使自身进入濒死状态");
            add("自身处于中毒/麻痹/烧伤状态时，技能威力翻倍");
            add("提高要害命中率，被先制攻击会被中断并进入害怕状态");
            add("对麻痹状态的目标造成双倍伤害，并解除目标的麻痹状态");
            add("吸引对方注意，接受对方全部攻击");
            add("根据战斗场地使出不同的招式");
            add("提高自身特防，并使下回合发出的电属性招式威力提升");
            add("使对方只能发出攻击技能");
            add("使队友技能威力提升50%");
            add("交换双方携带的道具");
            add("复制对手的特性");
            add("下回合回复一半HP");
            add("随机使用队伍中其他精灵的招式");
            add("持续回复自身HP，无法离场");
            add("攻击后使自身物攻和物防下降");
            add("反弹对方的特攻伤害");
            add("回收上次消耗掉的道具");
            add("在本回合被对方攻击时，技能威力翻倍");
            add("攻击并打破对方的屏障");
            add("使对手在下一回合进入睡眠状态");
            add("打落对手携带的道具");
            add("自己HP低于对手时，使对手HP与自己相同");
            add("自身HP越高，技能威力越大");
            add("交换双方特性");
            add("封印自身学会的技能，使对方无法使用");
            add("消除自身的中毒、麻痹、烧伤状态");
            add("被击倒时使对手使用的招式PP值降为0");
            add("抢夺对方当前回合使用的技能");
            add("对方体重越大，受到的伤害越高");
            add("根据战斗场地发动不同的追加效果");
            add("攻击对手，并使自身受到三分之一的反伤");
            add("使场上除自身以外的精灵进入混乱状态");
            add("容易命中要害，并有几率使对方烧伤");
            add("降低电属性技能伤害");
            add("50%几率使对手陷入剧毒状态");
            add("技能威力随天气变化");
            add("攻击后使自身特攻大幅下降");
            add("降低对方物攻和物防");
            add("提高自身物防和特防");
            add("能击中飞翔状态目标");
            add("提高自身物攻和物防");
            add("容易命中要害，并有几率使对方中毒");
            add("降低火属性技能伤害");
            add("提高自身特攻和特防");
            add("提高自身物攻和速度");
            add("根据战斗场地改变自身的属性");
        }};
        public ParamBundle(){}
    }

    /**
     * Twelve raw values, one per record byte, in file order from offset 0 (targetScope) to offset
     * 11 (extra). Values read from the ROM fall in 0 to 255. Keeping them as int lets them read as
     * unsigned numbers instead of Java's signed byte range.
     */
    public int targetScope;
    public int category;
    public int effect;
    public int descriptionIndex;
    public int power;
    public int priority;
    public int target;
    public int cost;
    public int ppCost;
    /**
     * 命中率
     */
    public int accuracy;
    /**
     * 招式效果标志位
     */
    public int flags;
    public int extra;

    /**
     * Leaves all twelve fields at zero, so toBytes returns twelve zero bytes until the fields are
     * set.
     */
    public SkillRecord(){}

    @Override
    public boolean equals(Object obj){
        // Comparing classes with getClass instead of instanceof means a subclass instance never
        // equals a plain SkillRecord, which keeps equals symmetric. A null argument returns false.
        if(obj==null||SkillRecord.class!=obj.getClass()){
            return false;
        }else{
            var bean=(SkillRecord)obj;
            // Every field that toBytes writes is compared, so equal records serialize to identical
            // bytes. The converse does not hold: records with power 1 and power 257 are unequal
            // here, yet both produce the byte 1.
            return targetScope==bean.targetScope &&
                    category==bean.category &&
                    effect==bean.effect &&
                    descriptionIndex ==bean.descriptionIndex &&
                    power==bean.power &&
                    priority==bean.priority &&
                    target==bean.target &&
                    cost==bean.cost &&
                    ppCost==bean.ppCost &&
                    flags==bean.flags &&
                    accuracy==bean.accuracy &&
                    extra==bean.extra;
        }
    }

    @Override
    public int hashCode(){
        // Hashes exactly the twelve fields that equals compares, so equal records always share a
        // hash code, as HashMap and HashSet require.
        return Objects.hash(
                targetScope, category, effect, descriptionIndex,
                power, priority, target, cost, ppCost,
                flags, accuracy, extra
        );
    }

    public byte[] toBytes(){
        // Each cast keeps only the low 8 bits. A power of 200 becomes (byte)-56, whose bit pattern
        // 0xC8 still reads back as unsigned 200. A value of 300 would be stored as 44. The array
        // order must match the constructor's offsets.
        var res=new byte[]{
                (byte)targetScope, (byte)category, (byte)effect,
                (byte)descriptionIndex, (byte)power, (byte)priority,
                (byte)target, (byte)cost, (byte)ppCost,
                (byte)accuracy, (byte)flags, (byte)extra
        };
        // A new array is built on each call, so a caller can modify the result without touching
        // the record.
        return res;
    }

    // Reads the 12 consecutive bytes of a record starting at pos.
    public SkillRecord(RomAccessor accessor,int pos){
        // Offsets pos through pos+11 mirror the array indices in toBytes. If each read returns the
        // stored byte's unsigned value, new SkillRecord(accessor, p).toBytes() equals the twelve
        // bytes at p.
        targetScope =accessor.readUnsignedByte(pos);
        category =accessor.readUnsignedByte(pos+1);
        effect =accessor.readUnsignedByte(pos+2);
        descriptionIndex =accessor.readUnsignedByte(pos+3);
        power =accessor.readUnsignedByte(pos+4);
        priority =accessor.readUnsignedByte(pos+5);
        target =accessor.readUnsignedByte(pos+6);
        cost =accessor.readUnsignedByte(pos+7);
        ppCost =accessor.readUnsignedByte(pos+8);
        // accuracy comes from offset 9 and flags from offset 10, the reverse of their declaration
        // order. toBytes follows this file order, not the field order, and both places must change
        // together.
        accuracy =accessor.readUnsignedByte(pos+9);
        flags =accessor.readUnsignedByte(pos+10);
        extra =accessor.readUnsignedByte(pos+11);
    }
}
