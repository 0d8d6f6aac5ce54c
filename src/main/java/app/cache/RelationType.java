/*
 * How one item relates to another. isChildOrOwn accepts both CHILD and EQUAL, while each other
 * test checks a single constant.
 */
package app.cache;

public enum RelationType {
    EQUAL, PARENT, CHILD, NOT_EQUAL;

    public boolean isChild() {
        return this == CHILD;
    }

    public boolean isChildOrOwn() {
        return this == CHILD || this == EQUAL;
    }

    public boolean isEqual() {
        return this == EQUAL;
    }

    public boolean isParent() {
        return this == PARENT;
    }

}
