/*
 * Declares a Thread subclass with no members of its own, so it keeps Thread's behaviour.
 */
package app.css.util;

public class RegionMatcher extends Thread
{
}
