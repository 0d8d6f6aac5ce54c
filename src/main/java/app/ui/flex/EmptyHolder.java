/*
 * Deprecated static shim that forwards emptiness checks to StringUtils.isEmpty.
 */
package app.ui.flex;

import app.app.core.core.core.util.StringUtils;

@Deprecated
public class EmptyHolder {

    @Deprecated
    public static boolean isEmpty(String weight) {
        return StringUtils.isEmpty(weight);
    }
}
