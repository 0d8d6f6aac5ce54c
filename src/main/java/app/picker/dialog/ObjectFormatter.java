package app.picker.dialog;

import androidx.annotation.NonNull;

/**
 * 对象格式化器
 * 用于将数据对象格式化为显示字符串
 */
public interface ObjectFormatter {
    /**
     * 将对象格式化为字符串
     */
    String format(@NonNull Object item);
}
