/*
 * Stores a labelled text range whose start and end are kept exactly as set and are clamped only
 * when read against a given text or TextView.
 */
package app.ui.text;

import android.widget.TextView;

public class Selection {
    public String label;
    public int start;
    public int end;

    /**
     * Clamps end into 0..length, and a null text gives 0. For example, end 12 on five characters
     * gives 5 and -3 gives 0. The start getters follow the same rule.
     */
    public int getEnd(TextView text) {
        if (text == null) {
            return 0;
        }
        if (end > text.length()) {
            return text.length();
        }
        return Math.max(end, 0);
    }

    public int getEnd(CharSequence text) {
        if (text == null) {
            return 0;
        }
        if (end > text.length()) {
            return text.length();
        }
        return Math.max(end, 0);
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getStart(CharSequence text) {
        if (text == null) {
            return 0;
        }
        if (start > text.length()) {
            return text.length();
        }
        return Math.max(start, 0);
    }

    public int getStart(TextView text) {
        if (text == null) {
            return 0;
        }
        if (start > text.length()) {
            return text.length();
        }
        return Math.max(start, 0);
    }



    public void setStart(int start) {
        this.start = start;
    }


}
