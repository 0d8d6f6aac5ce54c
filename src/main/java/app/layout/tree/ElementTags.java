/*
 * Shared static tag-name lists, filled once at class load: widget names, void tags (HTML void
 * elements plus the widgets) and container tags ("Container" plus the widgets). Each instance
 * pairs a tag name with a block-formatting flag.
 */
package app.layout.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ElementTags
{
    public static final List<String> widgets     = Arrays.asList( new String[]{ "TextView", "Button", "ImageView", "EditText", "Spinner", "CheckBox" } );
    public static final List<String> voidTags    = new ArrayList<>();
    public static final List<String> containerTags;

    /**
     * containerTags is final without an initializer, so it must be assigned here; widgets is
     * already set by field order.
     */
    static
    {
        voidTags.addAll( Arrays.asList( "br", "hr", "area", "base", "img", "input", "link", "meta", "basefont", "param", "col", "frame", "embed", "keygen", "source" ) );
        voidTags.addAll( widgets );
        containerTags = new ArrayList<>();
        containerTags.add( "Container" );
        containerTags.addAll( widgets );
    }

    //
    // Life cycle
    //

    public String  name;
    public boolean formatAsBlock;

    public ElementTags( String name, boolean enabled )
    {
        this.name = name;
        this.formatAsBlock = enabled;
    }
}
