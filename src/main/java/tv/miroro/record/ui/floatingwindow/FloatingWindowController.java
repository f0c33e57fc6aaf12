/*
 * Owns at most one control window and one screenshot window, each created lazily on first show and
 * both torn down by release. show creates the control window on first use and reattaches it
 * afterwards, while hide and setControlVisible(false) only detach it, so the same object survives
 * between shows. Orientation changes go to the control window, to a showing screenshot window and
 * to the FloatingRecordWindow singleton.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.graphics.Bitmap;

public class FloatingWindowController {
	private FloatingControlWindow controlWindow = null;
	private Context context = null;
	private ScreenshotFloatWindow screenshotWindow = null;
	public FloatingWindowController(Context context){
		this.context = context;
	}
	public static FloatingWindowController create(Context context){
		return new FloatingWindowController(context);
	}

	/**
	 * After release the next show builds a fresh control window; the screenshot window is
	 * dismissed first only if it is showing.
	 */
	public void release(){
		if(null != controlWindow){
			controlWindow.release();
			controlWindow = null;
		}
		if(null != screenshotWindow){
			if(screenshotWindow.isShowing()){
				screenshotWindow.dismiss();;
			}
			screenshotWindow.release();;
			screenshotWindow = null;
		}
	}

	public void hide(){
        if(null != controlWindow) {
            controlWindow.detach();
        }
    }

	public void show(){
		if(null != controlWindow) {
			controlWindow.reattach();
		}else{
			controlWindow = new FloatingControlWindow(context);
			// show(false) runs only on first creation; every later show goes through reattach.
			controlWindow.show(false);
		}
	}

	public void setControlVisible(boolean visible){
		if(null != controlWindow){
			if (visible) {
				controlWindow.reattach();
			} else {
				controlWindow.detach();
			}
		}
	}

	public void refreshControl(){
		if(null != controlWindow) {
			controlWindow.refreshRestTime();
		}
	}

	public void onOrientationChanged(int orientation){
		if(null != controlWindow){
			controlWindow.onOrientationChanged(orientation);
		}
	
		if(null != screenshotWindow && screenshotWindow.isShowing()){
			screenshotWindow.refresh();
		}
        FloatingRecordWindow.getInstance().onOrientationChanged(orientation);
	}

	/**
	 * The source type is updated even when the window is already showing, but the bitmap is shown
	 * only when it is not, so a second call while showing keeps the old image.
	 */
	public void showScreenshot(int position, Bitmap bitmap){
		if(null == screenshotWindow){
			screenshotWindow = new ScreenshotFloatWindow(context);
		}
		screenshotWindow.setSourceType(position);
		if(!screenshotWindow.isShowing()){
		    screenshotWindow.show(bitmap);
		}
	}

	/**
	 * Dismisses without releasing, so the next showScreenshot reuses this window.
	 */
	public void hideScreenshot(){
		if(null != screenshotWindow){
			screenshotWindow.dismiss();
		}
	}
}
