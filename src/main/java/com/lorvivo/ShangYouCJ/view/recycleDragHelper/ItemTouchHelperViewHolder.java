package com.lorvivo.ShangYouCJ.view.recycleDragHelper;

/**
 * Interface notified when a RecyclerView.ViewHolder is grabbed and released during a drag or swipe.
 * <p>
 * {@link ItemTouchHelper.Callback#onSelectedChanged(RecyclerView.ViewHolder, int)}
 */
public interface ItemTouchHelperViewHolder {

	/**
	 * Paired with onItemClear: this marks the grab, and onItemClear marks the release.
	 */
	void onItemSelected();

	void onItemClear();
}
