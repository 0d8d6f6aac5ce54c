/*
 * Measures how a TextView would lay out a given text at a given width by building a StaticLayout
 * that copies the view's paint, spacing, padding and line limits. The view's own layout is left
 * untouched. The measuring methods subtract the horizontal compound padding from the width and
 * build the layout through createStaticLayout. That method takes the Builder path on API 23 and
 * later and the older constructor before that; the measuring methods then read the line count or
 * the height.
 */
package LordaLia.LordaLia.app.app.app.activity;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class AppUtils {

    @NonNull
    public static StaticLayout createStaticLayout(@NonNull TextView textView, int textWidth, @NonNull CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return createStaticLayoutApi23(textView, textWidth, text);
        }
        // Before API 23 this path copies no break strategy, hyphenation or line limit. Only paint,
        // alignment, spacing, padding and ellipsizing are carried over, with the full width as the
        // ellipsized width.
        StaticLayout staticLayout = new StaticLayout(text, 0, text.length(), textView.getPaint(), textWidth,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                textView.getIncludeFontPadding(), textView.getEllipsize(), textWidth);
        return staticLayout;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @NonNull
    public static StaticLayout createStaticLayoutApi23(@NonNull TextView textView, int textWidth, @NonNull CharSequence text) {
        StaticLayout staticLayout;
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), textWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .setMaxLines(textView.getMaxLines() == -1 ? Integer.MAX_VALUE : textView.getMaxLines());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(textView.getJustificationMode());
        }
        // Ellipsizing is copied only when the view has no key listener. Otherwise the text is
        // measured as fully wrapped.
        if (textView.getEllipsize() != null && textView.getKeyListener() == null) {
            builder.setEllipsize(textView.getEllipsize())
                    .setEllipsizedWidth(textWidth);
        }
        staticLayout = builder.build();
        return staticLayout;
    }

    public static int getTextHeight(TextView textView, int textWidth) {
        return measureHeight(textView, textWidth, (textView == null) ? "" : textView.getText());
    }

    public static int measureLineCount(TextView textView, int textWidth, CharSequence text) {
        if (textView == null) return 0;
        if (text == null) text = "";
        // The layout width excludes compound padding: a 300 px width with 20 px on each side is
        // laid out at 260 px.
        StaticLayout staticLayout = createStaticLayout(textView, textWidth - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight(), text);
        int lineCount = staticLayout.getLineCount();
        // -1 means no line limit, so the raw count stands; otherwise the count is capped at the
        // limit.
        if (textView.getMaxLines() == -1) return lineCount;
        return Math.min(textView.getMaxLines(), lineCount);
    }

    public static int getLineCount(TextView textView, int textWidth) {
        return measureLineCount(textView, textWidth, (textView == null) ? "" : textView.getText());
    }

    public static int measureHeight(TextView textView, int textWidth, CharSequence text) {
        if (textView == null) return 0;
        if (text == null) text = "";
        StaticLayout staticLayout = createStaticLayout(textView, textWidth - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight(), text);
        int textHeight = staticLayout.getHeight();
        // Vertical padding is added back, then the sum is clamped. With a 100 px layout and 10 px
        // on each side, a minHeight of 150 returns 150, and a maxHeight of 110 returns 110. The
        // minimum is tested first, so it wins when it exceeds the maximum.
        int textPaddingHeight = textHeight + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        int minHeight = textView.getMinHeight();
        if (minHeight != -1 && textPaddingHeight < minHeight) {
            return minHeight;
        }
        int maxHeight = textView.getMaxHeight();
        if (maxHeight == -1 || textPaddingHeight <= maxHeight) {
            return textPaddingHeight;
        } else {
            return maxHeight;
        }

    }
}
