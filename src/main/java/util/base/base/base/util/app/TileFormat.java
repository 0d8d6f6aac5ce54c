package util.base.base.base.util.app;

import app.editor.text.highlight.lexer.xse.EmptyHolder;
import app.resources.colors.palette.language.BaseListAdapter;
import app.resources.colors.palette.util.AppPaths;

/**
 * XSE 脚本语言：用 XSE 词法分析给代码着色。
 */
public class TileFormat implements BaseListAdapter {

    public final EmptyHolder tokenMaker = new EmptyHolder();

    @Override
    public AppPaths.Spec getSpec() {
        return tokenMaker;
    }
}
