/*
 * Keeps a back stack of child screens inside one tab, running each child through the group's
 * LocalActivityManager and showing only the top child's window. onCreate starts the first child
 * based on the current tab of MainTabActivity.main. push adds screens. pop, the device back key
 * and a child finishing all remove the top screen and redisplay the one below. At the bottom of
 * the stack, pop asks whether to exit and, on yes, hands off to MainTabActivity.closeApp. The
 * stack holds only activity ids, while the manager owns the activities themselves.
 */
package com.dorvaza.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dorvaza.R;
import com.dorvaza.application.ISimpleApplication;

import java.util.EmptyStackException;
import java.util.Stack;

public class ISimpleActivityStack extends ActivityGroup {

	private static final String TAG = "IsimpleActivity";
	/**
	 * Counter behind incrementActSerial, so each child started here gets a distinct id.
	 */
	private int actSerial;
	public ISimpleActivityStack rdc;
	public Stack<String> stack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(ISimpleApplication.TAG, "onCreate ");
	
		rdc = this;
		// The stack must exist before push, which records the first child's id.
		if (stack == null) {
			stack = new Stack<String>();
		}
		
		// The first screen depends on the tab this group is hosted in
		if (MainTabActivity.main.getTabIndexNo() == 0) {
			// Index 0 opens the home screen, 1 the scan screen, 2 the user guide and any other
			// index the info screen; the index is read while this tab is being opened.
			push(incrementActSerial(), new Intent(this, HomeScreenActivity.class));
		}else if(MainTabActivity.main.getTabIndexNo() == 1){
		    push(incrementActSerial(), new Intent(this, ScanScreenActivity.class));
		}else if(MainTabActivity.main.getTabIndexNo() == 2){
		    push(incrementActSerial(), new Intent(this, UserGuideScreenActivity.class));
		}else {
			push(incrementActSerial(), new Intent(this, InfoActivity.class));
		}
	}
	
   @Override 
   protected void onResume(){
	   super.onResume();
	   }
	   
   @Override 
  protected void onPause(){
	   super.onPause();
	   
   }
	
	public String incrementActSerial() {
		// Post-increment: the first call returns "id0" and leaves actSerial at 1, and the next
		// call returns "id1".
		return "id" + actSerial++;
	}
	
	// Identifies and displays the final Screen
	private void dispFinalScreen(final LocalActivityManager lam) {

		// Restarts the top child with its own intent under its existing id, so the manager can
		// hand back that child's window; any failure is only printed.
		try {
			Intent intent = lam.getActivity(stack.peek()).getIntent();
			setContentView(lam.startActivity(stack.peek(), intent).getDecorView());
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void finishFromChild(Activity child){
	    // A child calling finish() lands here, so it is popped like a back press instead of
	    // closing the whole group.
	    pop();
	}
	
	public void push(String activityId, Intent intent) {
		final LocalActivityManager lam = getLocalActivityManager();
		Window window = lam.startActivity(activityId, intent);

		// A null window means nothing was started, and the id is then not pushed, so the stack
		// only holds ids of started children.
		if (window != null) {
			stack.push(activityId);
			setContentView(window.getDecorView());
			
		}

	}

	public void pop() {
		// An empty stack makes pop() or peek() throw EmptyStackException, which the catch below
		// ignores.
		try {
			final LocalActivityManager lam = getLocalActivityManager();

			// The last screen is never destroyed here; the user is asked whether to exit instead.
			if (stack.size() == 1) {
				dispAlertBox("", getResources().getString(R.string.exit), "", "", true);
				
			} else {
				// Destroys the top child, then shows the one beneath by restarting it under its
				// id. Example: [id0, id1] destroys id1 and shows id0.
				lam.destroyActivity(stack.pop(), true);

				if (stack.size() > 0) {
					Intent intent = lam.getActivity(stack.peek()).getIntent();
					setContentView(lam.startActivity(stack.peek(), intent).getDecorView());
				}
			}
		} catch (EmptyStackException e) {
			
		}

	}
	
	public void homeScreen() {
		try {
			final LocalActivityManager lam = getLocalActivityManager();

			// Pops until one id remains: with [id0, id1, id2] it destroys id2 and id1 and then
			// shows id0. On an empty stack the first pop throws, and the catch leaves the screen
			// as it is.
			while (getStackSize() != 1) {

				lam.destroyActivity(stack.pop(), true);
			}
			dispFinalScreen(lam);
		} catch (EmptyStackException e) {

		}
	}

	public int getStackSize() {
		return stack.size();
	}
	
	@Override
	public void onBackPressed() {
		handleDeviceBack();
	}
	
	public void handleDeviceBack() {
		pop();
	}
	
	public void exitApp(){
		MainTabActivity.main.closeApp();
	}
	
	public void dispAlertBox(String title, String message, String devname, String devadd, boolean isVisible) {

		// Built on the parent, the tab activity hosting this group.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getParent());

		// Only the untitled, visible form shows a dialog; any other arguments show nothing.
		if (title.equals("") && isVisible == true) {
			
			try {
				alertDialog.setMessage(message);
				
				alertDialog.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				});
				// Not cancelable, so only No, which just closes the dialog, or Yes, which exits,
				// dismisses it.
				alertDialog.setCancelable(false);
				alertDialog.show();

			} catch (Exception e) {
				
			}
		} 

	}
	
}
