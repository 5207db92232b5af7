/*
 * A full-screen loading dialog whose progress bar is driven by a background thread. The thread
 * posts a tick every 100 ms to a Handler, and the Handler advances the bar. Each tick adds a
 * decreasing amount at first and then 1, so the bar moves fast early and slows later. canRun, set
 * false by dismiss(), stops further ticks from being posted.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ixrevex.R;

public class DefaultLoadDialog extends Dialog {
	/**
	 * Shared between the worker thread, which increments it, and the Handler, which reads it. The
	 * two fields are not synchronized.
	 */
	private int ProcessStep=1;
	private int ProcessTotal=0;
	private ProgressBar pbLoading;
	private Thread thread;
	private boolean canRun=true;
	

	
	/**
	 * Counters are reset before each showing; each call stops the last worker thread and starts a
	 * fresh one.
	 */
	public void show(){
		// thread is never null here, because the constructor already started one through initView.
		thread.interrupt();
		this.canRun=true;
		this.ProcessTotal=0;
		this.ProcessStep=1;
		StartProcess();
		super.show();
	}
    public void dismiss(){
    	this.canRun=false;
    	super.dismiss();
    }
	public DefaultLoadDialog(Context context) {
		super(context);
		initView(context);
	}
	public DefaultLoadDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	private void initView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_default_loading, null);
		setContentView(rootView);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		Window win=this.getWindow();
		win.setWindowAnimations(R.style.dialogWindowAnim);
		win.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp=win.getAttributes();
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
		pbLoading = (ProgressBar)rootView.findViewById(R.id.pbLoading);
		// With the maximum at 400, a full run of 200 ticks adds 19 down to 2 over steps 1 to 18
		// (189 in total) and then 1 for each of steps 19 to 200 (182). This ends at 371, as long
		// as each message is handled during the 100 ms sleep that follows it.
		pbLoading.setMax(400);
		
		StartProcess();
	}
	
	
	private Handler handlerPB = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Step 1 adds 19, step 18 adds 2, and any step from 19 onward adds 1.
				ProcessTotal=ProcessTotal+ (ProcessStep<19?(20-ProcessStep) : 1) ;
				pbLoading.setProgress(ProcessTotal);
				break;
			}
		}
	};

	
    private void StartProcess(){
    	thread=new Thread(new Runnable() {	
			@Override
			public void run() {
				// Interrupting the thread while it sleeps ends the loop through the catch block.
				// That is how show() stops the previous run.
				try {					
	   				ProcessStep=1;
	   				while(ProcessStep<=200){	   					
                         if(canRun){
	   					    Message msg=new Message();
		   					msg.what=1;
		   					handlerPB.sendMessage(msg);
		   					Thread.sleep(100);
                         }	   					 
	   					ProcessStep=ProcessStep+1;
	   				}
	   				
	   			} catch (InterruptedException e) {
	   				
	   			}				
			}
		});
    	thread.start();
    }

	
}
