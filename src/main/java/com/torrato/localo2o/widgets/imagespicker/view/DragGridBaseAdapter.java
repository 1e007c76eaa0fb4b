/*
 * Callbacks a dragging grid uses to move items and hide one cell.
 */
package com.torrato.localo2o.widgets.imagespicker.view;

public interface DragGridBaseAdapter {
	
	public void reorderItems(int origin, int destination);
	
	public void setHideItem(int hidePosition);
	
}
