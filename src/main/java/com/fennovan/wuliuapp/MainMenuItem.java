/*
 * Holds the caption and icon resource a main-menu or report grid cell shows; all three fields are
 * final, and only caption and icon have getters.
 */
package com.fennovan.wuliuapp;

/**
 * One cell of the main-menu and report grids: caption and icon resource id. Immutable.
 * The third constructor argument is a running item number; it is kept but never read, since
 * dispatch is by adapter position (it is not unique in the report grid).
 */
public class MainMenuItem
{
	private final String caption;//菜单标题，可含换行
	private final int icon;//图标资源ID
	private final int id;//菜单序号

	public MainMenuItem(String caption, int icon, int id)
	{
		this.caption = caption;
		this.icon = icon;
		this.id = id;
	}

	public String getCaption()
	{
		return caption;
	}

	public int getIcon()
	{
		return icon;
	}

}
