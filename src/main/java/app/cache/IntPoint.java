/*
 * Mutable integer x/y pair whose equality and hash both depend on the two coordinates, with copy
 * returning a separate instance holding the same values.
 */
package app.cache;

import java.util.Objects;

public class IntPoint
{
	public int x;
	public int y;
	
	public IntPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;
		// Requires the exact same class, so a subclass instance never equals an IntPoint.
		if (other == null || IntPoint.class != other.getClass())
			return false;
		
		IntPoint point = (IntPoint) other;
		return x == point.x && y == point.y;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(x, y);
	}
	
	public IntPoint copy()
	{
		return new IntPoint(x, y);
	}
	
	public void setX(int x)
	{
		this.x = x;
	}
	
	public void setY(int y)
	{
		this.y = y;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
}
