/**
 * Empty public class whose only member is a public no-argument constructor.
 */
public class EmptyHolder {
    public EmptyHolder() {}
}
