/*
 * Reports feed image actions by row position: like toggles returning a boolean, taps on the image,
 * and menu choices by menu id.
 */
package com.brirovel.otunz.ui.callback;

public interface OnFeedActionCallBack {
    public boolean onImageItemLikeClicked(int position, boolean is_like);
	public void onImageItemClicked(int position);
    public void onImageItemMenuClicked(int position, int menuId);
}
