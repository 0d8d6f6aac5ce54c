/*
 * A tree node with parent and child links, a depth, attribute and style maps, and a shared
 * Document that registers nodes as they join or leave. The structural methods keep parent links,
 * depth and the document's registry in step, so document must be set before adding, inserting or
 * removing children. render() emits markup and lets TextChangedDefaults swap the tags of container
 * elements. renderPlain() emits the tags as they stand, and renderTree() gives indented debug
 * output. Subclasses supply the tag name and the head and tail strings.
 */
package app.layout.tree;

import html.attr.Attribute;
import html.attr.AttributeMap;
import app.markup.html.lexer.TextChangedDefaults;
import app.ui.flex.EmptyHolder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public abstract class LayoutNode
{
    /**
     * equals and hashCode rely only on this per-instance random id.
     */
    public final String uid = "uuid_" + UUID.randomUUID().toString().replace( "-", "" );
    public Document document   = null;
    public LayoutNode parent     = null;
    public List<LayoutNode> children = new ArrayList<>();
    public AttributeMap attributes = new AttributeMap();
    public AttributeMap styles     = new AttributeMap();
    /**
     * Set to the parent's depth plus one when attached; a node never attached stays at 0.
     */
    public int depth  = 0;

    //
    // Nodes
    //

    public LayoutNode getParent()
    {
        return this.parent;
    }

    public void setParent( LayoutNode node )
    {
        this.parent = node;
    }

    public void removeFromParent()
    {
        if ( parent == null )
            return;
        parent.removeChild( this );
    }

    public void removeAllChildren()
    {
        // getDescendants leaves out this node, so only the subtree below it is removed from the
        // document.
        document.removeChildren( getDescendants() );
        children.clear();
    }

    public LayoutNode firstChild()
    {
        if ( children.size() > 0 )
            return children.get( 0 );
        return null;
    }

    public void insertChild( int index, LayoutNode node )
    {
        if ( node == null )
            return;
        // An index at or past the end appends and a negative one clamps to 0; with 3 children,
        // index 5 appends at position 3 and index -2 inserts at 0.
        if ( index >= children.size() )
            children.add( node );
        else
        {
            index   = index < 0 ? 0 : index;
            children.add( index, node );
        }
        document.appendRootChild( node );
        node.setParent( this );
        node.depth = this.depth + 1;
    }

    public void removeChild( LayoutNode node )
    {
        // flatten includes node itself, so the node and its whole subtree leave the document.
        document.removeChildren( node.flatten() );
        node.parent = null;
        children.remove( node );
    }

    public void addChild( LayoutNode child )
    {
        if ( child == null )
            return;
        children.add( child );
        document.appendRootChild( child );
        child.setParent( this );
        child.depth = this.depth + 1;
    }

    public void moveChildrenFrom( Element node )
    {
        // This node's old subtree is dropped from the document before the new children are
        // adopted.
        removeAllChildren();
        for ( LayoutNode child : node.children )
        {
            child.parent = this;
            children.add( child );
            // The shift moves each adopted subtree as a unit: with this.depth 1 and child.depth 4
            // the shift is -2, so the child becomes 2 and its children go from 5 to 3.
            int shift = this.depth + 1 - child.depth;
            for ( LayoutNode moved : child.flatten() )
                moved.depth += shift;
        }
        // This must run before node.children is cleared, because getDescendants reads that list.
        document.addChildren( node.getDescendants() );
        node.children.clear();
    }

    public Document getDocument()
    {
        return document;
    }

    //
    // Attributes
    //

    public AttributeMap getAttributes()
    {
        return attributes;
    }

    public void addAttributes( AttributeMap attrs )
    {
        this.attributes.putAll( attrs );
    }

    public Attribute getAttributeNode( String key )
    {
        return attributes.get( key );
    }

    public String getAttribute( String key )
    {
        return attributes.getValue( key );
    }

    public void setAttribute( String key, String value )
    {
        // A value EmptyHolder reports as empty removes the key instead of storing it; setStyle has
        // no such check.
        if ( EmptyHolder.isEmpty( value ) )
            attributes.remove( key );
        else
            attributes.put( key, value );
    }

    public String getStyle( String key )
    {
        return styles.getValue( key );
    }

    public void setStyle( String key, String value )
    {
        styles.put( key, value );
    }

    //
    // Abstracts
    //

    public abstract String getTagName();

    //
    // Utilities
    //

    public List<LayoutNode> flatten()
    {
        // Pre-order walk: the node comes first, then each child's subtree in list order.
        List<LayoutNode>  all  = new ArrayList<>();
        all.add( this );
        for ( LayoutNode node : children )
            all.addAll( node.flatten() );
        return all;
    }

    public List<LayoutNode> getDescendants()
    {
        List<LayoutNode>  descendants  = flatten();
        // remove matches by uid through equals, and this node sits at index 0.
        descendants.remove( this );
        return descendants;
    }

    public String getPrefix()
    {
        if ( document == null )
            return "";
        return document.getPrefix();
    }

    public String getUid()
    {
        return uid;
    }

    public String toTreeString()
    {
        return renderTree( depth );
    }

    @Override
    public boolean equals( Object object )
    {
        if ( this == object )
            return true;
        if (object == null || getClass() != object.getClass() )
            return false;

        LayoutNode node = (LayoutNode) object;
        return  Objects.equals( uid, node.uid );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( uid );
    }

    //
    // Debugging
    //

    @Override
    public String toString()
    {
        // Renders one level shallower than toTreeString; a root at depth 0 asks for -1, which
        // indent treats as no padding.
        return renderTree( depth-1 );
    }

    public String renderTree( int depth )
    {
        // margin is the gap between the requested indent and this node's depth. With this.depth 2
        // and depth 0 requested, margin is -2, so a child at depth 3 is drawn at 1.
        int             margin  = depth - this.depth;
        StringBuilder   builder = new StringBuilder();
        String          padding = indent( depth );

        builder.append( padding );
        builder.append( renderOpenTag() );

        int     size        = children.size();
        boolean more        = false;

        if ( size > 0 )
        {
            for ( int current = 0; current < size; ++current )
            {
                LayoutNode child = children.get( current );
                // Only Element children start on a new line, so text stays inline; more ends up
                // true only when the last child is an Element.
                if ( child instanceof Element )
                {
                    more    = current == ( size-1 );
                    builder.append( '\n' );
                }
                builder.append( child.renderTree( child.depth + margin ) );
            }
        }

        if ( more )
            builder.append( '\n' );
        // When the output ends in a newline, the padding lines the close tag up under the open
        // tag.
        if ( builder.charAt( builder.length()-1 ) == '\n' )
            builder.append( padding );
        builder.append( renderCloseTag() );

        return builder.toString();
    }

    public final String indent( int depth )
    {
        // Text nodes are never indented; other nodes get four spaces per level.
        if (( depth <= 0) || ( this instanceof TextNode ))
            return "";
        StringBuilder builder = new StringBuilder();
        for ( int i = 0; i < depth; ++i )
            builder.append( "    " );
        return builder.toString();
    }

    /**
     * @return recursively generate html tags
     */
    public String render()
    {
        Element         editLayout  = null;
        if ( this instanceof Element )
        {
            String  tag = getTagName();
            // For "Container" and widget tags, the view from TextChangedDefaults supplies the tags
            // written in place of this element's own.
            if ( ElementTags.containerTags.contains( tag ))
            {
                TextChangedDefaults visitor = new TextChangedDefaults( (Element) this );
                editLayout  = visitor.getView();
            }
        }

        if ( children.size() > 0 )
        {
            StringBuilder   builder = new StringBuilder();

            if ( editLayout != null )
            {
                builder.append( editLayout.renderOpenTag() );
                // When the view's "isEditLayout" style parses as true, its first element child's
                // tags go inside its own, and the close tags follow in reverse order; a missing
                // style parses as false.
                if ( Boolean.parseBoolean( editLayout.getStyle( "isEditLayout" )))
                    builder.append(  editLayout.firstElementChild().renderOpenTag() );
            }
            else
                builder.append( renderOpenTag() );

            for ( LayoutNode child : children )
                builder.append( child.render() );

            if ( editLayout != null )
            {
                if ( Boolean.parseBoolean( editLayout.getStyle( "isEditLayout" )))
                    builder.append(  editLayout.firstElementChild().renderCloseTag() );
                builder.append( editLayout.renderCloseTag() );
            }
            else
                builder.append( renderCloseTag() );

            return builder.toString();
        }

        // A leaf with a substitute view writes that view's plain markup.
        if ( editLayout != null )
            return editLayout.renderPlain();
        return renderPlain();
    }

    /**
     * Writes each node's own tags at every level, with no container substitution.
     */
    public String renderPlain()
    {
        StringBuilder   builder = new StringBuilder();
        builder.append( renderOpenTag() );

        if ( children.size() > 0 )
        {
            for ( LayoutNode child : children )
                builder.append( child.renderPlain() );
        }

        builder.append( renderCloseTag() );
        return builder.toString();
    }

    public abstract String outerHtmlHead();

    public abstract String outerHtmlTail();

    public String renderOpenTag()
    {
        return outerHtmlHead();
    }

    public String renderCloseTag()
    {
        return outerHtmlTail();
    }
}
