/*
 * Describes one menu option bound to a MenuAction, holding its label, position index, visibility,
 * enabled state and icon resource; every setter returns this so calls can be chained. Identity
 * rests on the action alone: equals and hashCode ignore all other fields, so two builders with the
 * same action but different labels count as one entry in a set or map.
 */
package app.cache;

import app.settings.MenuAction;

import java.util.Objects;

public class OptionBuilder
{
	public String label = "";
	public final MenuAction action;
	public int index = 0;
	public boolean visible = true;
	public boolean enabled = true;
	// drawable shown for the option in an icon menu; 0 shows none
	public int iconRes = 0;
	
	public OptionBuilder(MenuAction action)
	{
		this(action, "");
	}
	
	public OptionBuilder(MenuAction action, String label)
	{
		this.action = action;
		// The label is stored as given, so null can be kept here; getLabel turns it into an empty
		// string.
		this.label = label;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;
		if (other == null || OptionBuilder.class != other.getClass())
			return false;
		
		OptionBuilder builder = (OptionBuilder) other;
		return action == builder.action;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(action);
	}
	
	public String getLabel()
	{
		// Every read of the label goes through this null check, so callers never see null.
		return this.label != null ? this.label : "";
	}

	/** The label shown for this option (getLabel), as the map block editor names it. */
	public String getText()
	{
		return getLabel();
	}
	
	public int getIndex()
	{
		return this.index;
	}
	
	public OptionBuilder setIndex(int index)
	{
		this.index = index;
		return this;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	public OptionBuilder setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		return this;
	}
	
	public boolean isVisible()
	{
		return this.visible;
	}
	
	public OptionBuilder setVisible(boolean visible)
	{
		this.visible = visible;
		return this;
	}
	
	public OptionBuilder setLabel(String label)
	{
		this.label = label;
		return this;
	}
	
	public int getIconRes()
	{
		return this.iconRes;
	}
	
	public OptionBuilder setIconRes(int iconRes)
	{
		this.iconRes = iconRes;
		return this;
	}
}
