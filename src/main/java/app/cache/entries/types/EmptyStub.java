package app.cache.entries.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import app.cache.IntPair2;
import app.cache.InputPattern;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Identity is class plus id; low, high and params play no part, so two instances of one subclass
 * with equal id are equal and hash alike.
 */
public abstract class EmptyStub
{
    public final ParamBundle params;
    public int id, low = 0, high = 0;

    public EmptyStub(RomAccessor accessor, int id)
    {
        this.id = id;
        this.params = new ParamBundle(this);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmptyStub that = (EmptyStub) o;
        return id == that.id;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id);
    }

    public ParamBundle getParams()
    {
        return params;
    }

    /**
     * The change log to write an edit into, as the map-event panels name it: getParams.
     */
    public ParamBundle createParams()
    {
        return getParams();
    }

    /**
     * The x coordinate (low) in the number type of the field that shows it: getLow.
     */
    public int getX(InputPattern numberType)
    {
        return getLow(numberType);
    }

    /**
     * The y coordinate (high) in the number type of the field that shows it: getHigh.
     */
    public int getY(InputPattern numberType)
    {
        return getHigh(numberType);
    }

    /**
     * The change log of this entry, as the map-event panels name it: getParams.
     */
    public ParamBundle onAction()
    {
        return getParams();
    }

    /**
     * Change log for its owner: one pair per key, holding the value before the first logged change
     * and the latest value.
     */
    public static class ParamBundle
    {
        public final Map<String, IntPair2> values = new HashMap<>();
        public final EmptyStub owner;

        public ParamBundle(EmptyStub owner)
        {
            this.owner = owner;
        }

        public void clear()
        {
            values.clear();
        }

        /**
         * Skips pairs whose isSame() is true. The same pair objects go into the target, so purge
         * drops them only from this bundle.
         */
        public void copyTo(Map<String, IntPair2> values, boolean purge)
        {
            for (Map.Entry<String, IntPair2> next : this.values.entrySet())
            {
                IntPair2 val = next.getValue();
                if (val.isSame()) continue;
                values.put(next.getKey(), next.getValue());
            }

            if (purge) clear();
        }

        /**
         * A null newValue changes nothing. The change is logged only when logChanges is set and
         * setNamedValue reports a previous value.
         */
        public ParamBundle update(@NonNull String key, @Nullable Integer newValue, boolean logChanges)
        {
            if (newValue != null)
            {
                Integer oldValue = owner.setNamedValue(key, newValue);
                if (logChanges && oldValue != null)
                {
                    IntPair2 old = values.get(key);
                    if (old != null)
                    {
                        old.second = newValue;
                    }
                    else
                    {
                        values.put(key, new IntPair2(oldValue, newValue));
                    }
                }
            }

            return this;
        }

        public ParamBundle set(@NonNull String key, @Nullable Integer newValue)
        {
            return update(key, newValue, true);
        }

        /**
         * Sets key to value and logs the change, as the map-event panels name it: set.
         */
        public ParamBundle put(@NonNull String key, int value)
        {
            return set(key, value);
        }

        /**
         * Sets key to value and logs the change, as the warp panel names it: set.
         */
        public ParamBundle putInt(@NonNull String key, int value)
        {
            return set(key, value);
        }

        /**
         * Hands each logged change (key, old and latest value) to changed, skipping pairs whose
         * isSame() is true, as copyTo does; purge then empties the log.
         */
        public void onItemSelected(@NonNull BiConsumer<String, IntPair2> changed, boolean purge)
        {
            for (Map.Entry<String, IntPair2> next : values.entrySet())
            {
                if (next.getValue().isSame()) continue;
                changed.accept(next.getKey(), next.getValue());
            }

            if (purge) clear();
        }
    }

    public int getId()
    {
        return id;
    }

    public int getHigh()
    {
        return high;
    }

    public int getLow(InputPattern blockPopup)
    {
        // The HEX view keeps only the low 16 bits, so a low of -1 reads as 65535.
        return InputPattern.HEX.equals(blockPopup) ? this.low & 0x0000FFFF : this.low;
    }

    public int getLow()
    {
        return low;
    }

    public int getHigh(InputPattern blockPopup)
    {
        return InputPattern.HEX.equals(blockPopup) ? this.high & 0x0000FFFF : this.high;
    }

    @Nullable
    public abstract Integer setNamedValue(@NonNull String key, @Nullable Integer newValue);
}
