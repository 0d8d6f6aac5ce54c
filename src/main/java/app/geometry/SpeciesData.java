/*
 * Decodes one fixed-layout record of integer entries into named fields and tracks whether any of
 * them has been edited. The constructor reads the record by offset, unpacking a packed 16-bit mode
 * word, two little-endian 16-bit values and a byte split into a 7-bit value and a flag. Most
 * setters store a value only when it differs and then raise the shared changed flag through
 * markChanged. Indexed accessors route positions 0–5 to stat or mode fields, and setValues links
 * the optional values array to the two nullable bytes.
 */
package app.geometry;

import androidx.annotation.Nullable;

import app.core.util.codec.lz77.TileSet;
import app.data.numeric.NumericValue;

/**
 * Модель данных одного вида.
 * Хранит все поля записи и динамические значения (values).
 */
public class SpeciesData {

    public int index;
    public TileSet background;

    // Стандартные характеристики (0x00–0x07)
    public int hp, attack, defense, speed;
    public int spAttack, spDefense, activity, colorSpinner;

    // Способности (0x08–0x09)
    public int abilityOne, abilityTwo;

    // Режимы: по 2 бита из Short [0x0A–0x0B]
    public int modeA, modeC, modeD, modeE, modeF;
    // Второй режим (биты 2–3)
    public int imagePtrCheck;

    // Аудио
    public int cryLength, cryVolume;

    // Физические данные
    public int height, statusLabel, startIndexEdit, catchRate, baseExp;

    // Кривая роста и привязанность
    public int growthRate, intervalLayout, evYield, genderRatio;
    // Младшие 7 бит байта 0x19; старший бит — hasAlternate
    public int coordinateLabel;
    public boolean hasAlternate;

    // Поле 0x1A; сбрасывается в null в setValues
    public Integer loading;

    // Поле 0x1B; сбрасывается в null в setValues
    public Integer dirty;

    // Динамические значения
    public boolean changed = false;
    /**
     * Stays null until setValues supplies an array, and setValueAt does nothing while it is null.
     */
    public NumericValue[] values;

    /**
     * Expects d to hold at least 0x1C entries, each in 0–255; a shorter array throws
     * ArrayIndexOutOfBoundsException, and a larger entry would overlap the neighbouring bits of a
     * combined 16-bit value.
     */
    public SpeciesData(int[] d, int index, TileSet background) {
        this.index = index;
        this.background = background;

        this.hp          = d[0x00]; this.attack      = d[0x01];
        this.defense     = d[0x02]; this.spAttack    = d[0x03];
        // Offsets 0x04–0x07 do not follow declaration order: activity, colorSpinner, spDefense and
        // speed come from 0x04, 0x05, 0x06 and 0x07.
        this.activity    = d[0x04]; this.colorSpinner= d[0x05];
        this.spDefense   = d[0x06]; this.speed       = d[0x07];

        this.abilityOne  = d[0x08]; this.abilityTwo  = d[0x09];

        // Short [0x0A–0x0B]: little-endian, биты 0–1=modeA, 2–3=modeB, 4–5=modeC,
        // 6–7=modeD, 8–9=modeE, 10–11=modeF
        int modes = d[0x0A] | (d[0x0B] << 8);
        // Example: d[0x0A]=0x1B and d[0x0B]=0x02 give modes=0x021B, which yields modeA=3,
        // imagePtrCheck=2, modeC=1, modeD=0, modeE=2 and modeF=0.
        this.modeA        = (modes >> 0) & 0b11;
        this.imagePtrCheck= (modes >> 2) & 0b11;
        this.modeC        = (modes >> 4) & 0b11;
        this.modeD        = (modes >> 6) & 0b11;
        this.modeE        = (modes >> 8) & 0b11;
        this.modeF        = (modes >>10) & 0b11;

        // Low byte first: d[0x0C]=0x34 and d[0x0D]=0x12 give cryLength 0x1234, which is 4660.
        this.cryLength    = d[0x0C] | (d[0x0D] << 8);
        this.cryVolume    = d[0x0E] | (d[0x0F] << 8);

        this.height        = d[0x10]; this.statusLabel   = d[0x11];
        this.startIndexEdit= d[0x12]; this.catchRate    = d[0x13];
        this.baseExp       = d[0x14]; this.growthRate   = d[0x15];
        this.intervalLayout = d[0x16]; this.evYield     = d[0x17];
        this.genderRatio   = d[0x18];
        // Example: 0xC5 yields coordinateLabel 0x45 (69) and hasAlternate true.
        this.coordinateLabel = d[0x19] & 0x7F;
        this.hasAlternate  = (d[0x19] & 0x80) != 0;

        // Both start as the raw bytes and stay non-null until setValues clears one of them.
        this.loading       = d[0x1A];
        this.dirty         = d[0x1B];
    }

    // ---- Геттеры/Сеттеры ----

    public int getAbilityOne()  { return abilityOne; }
    /**
     * Each setter of this form returns early on an equal value, so the changed flag is left
     * untouched. None of them range-checks, so a value wider than its decoded field is stored as
     * given.
     */
    public void setAbilityOne  (int abilityOne)   { if (this.abilityOne==abilityOne)return; this.abilityOne=abilityOne;   markChanged(true); }
    public int getAbilityTwo()  { return abilityTwo; }
    public void setAbilityTwo  (int abilityTwo)   { if (this.abilityTwo==abilityTwo)return; this.abilityTwo=abilityTwo;   markChanged(true); }
    public int getBaseExp()     { return baseExp; }
    public void setBaseExp     (int baseExp)      { if (this.baseExp==baseExp)return; this.baseExp=baseExp;       markChanged(true); }
    public int getCatchRate()   { return catchRate; }
    public void setCatchRate   (int catchRate)    { if (this.catchRate==catchRate)return; this.catchRate=catchRate;    markChanged(true); }
    public void setColorSpinner(int colorSpinner) { if (this.colorSpinner==colorSpinner)return; this.colorSpinner=colorSpinner; markChanged(true); }
    /**
     * Indexes 0–5 match record offsets 0x00–0x05; speed and spDefense are not reachable here, and
     * any other index reads as 0.
     */
    public int getStatByIndex(int index) { return switch (index) {
        case 0 -> hp; case 1 -> attack; case 2 -> defense;
        case 3 -> spAttack; case 4 -> activity; case 5 -> colorSpinner;
        default -> 0;
    }; }
    /**
     * Indexes outside 0–5 are ignored without marking a change.
     */
    public void setStatByIndex(int index, int value) { switch (index) {
        case 0 -> setHp(value);
        case 1 -> setAttack(value);
        case 2 -> setDefense(value);
        case 3 -> setSpAttack(value);
        case 4 -> setActivity(value);
        case 5 -> setColorSpinner(value);
    } }
    public int getModeByIndex(int index) { return switch (index) {
        case 0 -> modeA; case 1 -> imagePtrCheck; case 2 -> modeC;
        case 3 -> modeD; case 4 -> modeE; case 5 -> modeF;
        default -> 0;
    }; }
    public void setModeByIndex(int index, int value) { switch (index) {
        case 0 -> setModeA(value); case 1 -> setImagePtrCheck(value); case 2 -> setModeC(value);
        case 3 -> setModeD(value); case 4 -> setModeE(value); case 5 -> setModeF(value);
    } }
    public int getCoordinateLabel() { return coordinateLabel; }
    public void setCoordinateLabel(int coordinateLabel)   { if (this.coordinateLabel==coordinateLabel)return; this.coordinateLabel=coordinateLabel; markChanged(true); }
    public int getCryLength()   { return cryLength; }
    public void setCryLength   (int cryLength)    { if (this.cryLength==cryLength)return; this.cryLength=cryLength;    markChanged(true); }
    public int getCryVolume()   { return cryVolume; }
    public void setCryVolume   (int cryVolume)    { if (this.cryVolume==cryVolume)return; this.cryVolume=cryVolume;    markChanged(true); }
    @Nullable
    public Integer getDirty()   { return dirty; }
    /**
     * While dirty is null, any value counts as different, so it is stored and the record is marked
     * changed; setLoading follows the same rule.
     */
    public void setDirty       (int dirty)        { if (this.dirty!=null && this.dirty==dirty)return; this.dirty=dirty;         markChanged(true); }
    public int getEvYield()     { return evYield; }
    public void setEvYield     (int evYield)      { if (this.evYield==evYield)return; this.evYield=evYield;       markChanged(true); }
    public int getGenderRatio() { return genderRatio; }
    public void setGenderRatio (int genderRatio)  { if (this.genderRatio==genderRatio)return; this.genderRatio=genderRatio;  markChanged(true); }
    public int getGrowthRate()  { return growthRate; }
    public void setGrowthRate  (int growthRate)   { if (this.growthRate==growthRate)return; this.growthRate=growthRate;   markChanged(true); }
    public int getHeight()      { return height; }
    public void setHeight      (int height)       { if (this.height==height)return; this.height=height;         markChanged(true); }
    public int getIndex()       { return index; }
    public void setIndex       (int index)        { if (this.index==index)return; this.index=index;          markChanged(true); }
    public boolean isChanged()  { return changed; }
    public int getIntervalLayout() { return intervalLayout; }
    public void setIntervalLayout (int intervalLayout){ if (this.intervalLayout==intervalLayout)return; this.intervalLayout=intervalLayout; markChanged(true); }
    public boolean isHasAlternate () { return hasAlternate; }
    public void setHasAlternate(boolean hasAlternate)  { if (this.hasAlternate==hasAlternate)return; this.hasAlternate=hasAlternate;  markChanged(true); }
    @Nullable
    public Integer getLoading()    { return loading; }
    public void setLoading(int loading){ if (this.loading!=null && this.loading==loading) return; this.loading=loading; markChanged(true); }
    /**
     * Decoding only yields 0–3, but setModeA(5) stores 5.
     */
    public void setModeA       (int modeA)        { if (this.modeA==modeA)return; this.modeA=modeA;         markChanged(true); }
    public void setImagePtrCheck(int imagePtrCheck) { if (this.imagePtrCheck==imagePtrCheck)return; this.imagePtrCheck=imagePtrCheck; markChanged(true); }
    public void setModeC       (int modeC)        { if (this.modeC==modeC)return; this.modeC=modeC;         markChanged(true); }
    public void setModeD       (int modeD)        { if (this.modeD==modeD)return; this.modeD=modeD;         markChanged(true); }
    public void setModeE       (int modeE)        { if (this.modeE==modeE)return; this.modeE=modeE;         markChanged(true); }
    public void setModeF       (int modeF)        { if (this.modeF==modeF)return; this.modeF=modeF;         markChanged(true); }
    public void setSpAttack    (int spAttack)      { if (this.spAttack==spAttack)return; this.spAttack=spAttack;    markChanged(true); }
    public int getSpDefense()   { return spDefense; }
    public void setSpDefense   (int spDefense)     { if (this.spDefense==spDefense)return; this.spDefense=spDefense;   markChanged(true); }
    public void setActivity    (int activity)      { if (this.activity==activity)return; this.activity=activity;    markChanged(true); }
    public int getSpeed()       { return speed; }
    public void setSpeed       (int speed)         { if (this.speed==speed)return; this.speed=speed;       markChanged(true); }
    public int getStartIndexEdit(){ return startIndexEdit; }
    public void setStartIndexEdit(int startIndexEdit){ if (this.startIndexEdit==startIndexEdit)return; this.startIndexEdit=startIndexEdit; markChanged(true); }
    public int getStatusLabel() { return statusLabel; }
    public void setStatusLabel (int statusLabel)  { if (this.statusLabel==statusLabel)return; this.statusLabel=statusLabel;  markChanged(true); }
    public void setAttack      (int attack)        { if (this.attack==attack)return; this.attack=attack;      markChanged(true); }
    public void setDefense     (int defense)       { if (this.defense==defense)return; this.defense=defense;     markChanged(true); }
    public void setHp          (int hp)            { if (this.hp==hp)return; this.hp=hp;          markChanged(true); }
    public TileSet getBackground() { return background; }
    /**
     * Unlike the other setters, this one neither compares nor marks the record changed.
     */
    public void setBackground(TileSet background) { this.background = background; }

    /**
     * Only a call with false lowers the flag; every setter passes true.
     */
    public void markChanged(boolean changed) { this.changed = changed; }

    public NumericValue[] getValues() { return values; }

    /**
     * Marks the record changed even if the new value equals the old one, and an out-of-range
     * position throws ArrayIndexOutOfBoundsException.
     */
    public void setValueAt(int position, int value) {
        if (values == null) return;
        values[position].set(value);
        markChanged(true);
    }

    /**
     * The new array replaces the old one without marking a change; fieldSet 0x1A clears loading,
     * 0x1B clears dirty, and any other value leaves both bytes as they are.
     */
    public void setValues(NumericValue[] values, int fieldSet) {
        this.values = values;
        switch (fieldSet) {
            case 0x1A -> loading   = null;
            case 0x1B -> dirty     = null;
        }
    }
}
