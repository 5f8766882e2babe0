/*
 * On dismissal, closes popupWindow if it has been assigned and is still showing. The constructor
 * stores only the context, so the window, anchor and offset fields stay at their defaults until
 * they are assigned directly.
 */
package app.picker;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class PopupDismissListener implements PopupWindow.OnDismissListener{
	public int offsetX;
	public int offsetY;
	public Context context;
	/**
	 * Starts at -1 rather than 0, the first valid index.
	 */
	public int selectedPosition = -1;
	public PopupWindow popupWindow;
	public View anchorView;



	public PopupDismissListener(Context c,KeyListener l){
		context=c;

	}
	@Override
	public  void onDismiss(){
		// A null popupWindow makes onDismiss do nothing.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();}
	}

}
