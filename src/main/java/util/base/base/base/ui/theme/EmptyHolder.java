package util.base.base.base.ui.theme;

import android.content.Context;
import android.content.res.Configuration;

import app.resources.colors.palette.scheme.DensityUtils;

/**
 * XSE 代码配色：按分析给出的颜色编号（关键字21、注释22、运算符23、注解28、数字37、字符串39、
 * #include 40、常量41）取色，夜间模式用浅色字。
 */
public class EmptyHolder extends DensityUtils {

    public EmptyHolder(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean night = uiMode == Configuration.UI_MODE_NIGHT_YES;
        setColor(TEXT_NORMAL, night ? 0xFFE0E0E0 : 0xFF333333);
        setColor(21, night ? 0xFFCC7832 : 0xFF0033B3);
        setColor(22, night ? 0xFF808080 : 0xFF8C8C8C);
        setColor(23, night ? 0xFFA9B7C6 : 0xFF871094);
        setColor(28, night ? 0xFFBBB529 : 0xFF9E880D);
        setColor(37, night ? 0xFF6897BB : 0xFF1750EB);
        setColor(39, night ? 0xFF6A8759 : 0xFF067D17);
        setColor(40, night ? 0xFF9876AA : 0xFF660E7A);
        setColor(41, night ? 0xFFFFC66D : 0xFF00627A);
    }
}
