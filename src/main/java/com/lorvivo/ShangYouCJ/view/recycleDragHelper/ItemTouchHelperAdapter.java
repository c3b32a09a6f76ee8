package com.lorvivo.ShangYouCJ.view.recycleDragHelper;

/**
 * Interface to listen for a move or dismissal event from a {@link ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperAdapter {

	/**
	 * Receives the start and target positions of a moved item. The boolean reports whether the
	 * move took effect.
	 */
	boolean onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);
}
