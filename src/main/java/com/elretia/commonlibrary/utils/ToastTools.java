/*
 * Shows short toasts through one shared static Toast, so each new message replaces the previous
 * one instead of queuing behind it. Calls with a null context are ignored.
 */
package com.elretia.commonlibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastTools extends Toast {
	
	private static Toast toastTools = null;

	private ToastTools(Context context) {
		super(context);
	}
	/**
	 * 显示Toast
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context,String text){
		if(context != null){
			if (toastTools == null) {
				toastTools = makeText(context, text,Toast.LENGTH_SHORT);
			} else {
				// Cancelling before building the next toast stops the old text from staying on
				// screen for its full duration.
				toastTools.cancel();
				toastTools = makeText(context, text,Toast.LENGTH_SHORT);
			}
			toastTools.show();
		}
	}

    /**
     * Here text is a string resource id, resolved by makeText.
     */
    public static void showToast(Context context,int text){
        if(context != null){
            if (toastTools == null) {
                toastTools = makeText(context, text,Toast.LENGTH_SHORT);
            } else {
                toastTools.cancel();
                toastTools = makeText(context, text,Toast.LENGTH_SHORT);
            }
            toastTools.show();
        }
    }

	/**
	 * cancel Toast
	 */
	public void cancelToast(){
		if(toastTools != null){
			toastTools.cancel();
		}
	}
}
