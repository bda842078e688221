/*
 * Shows either a script's source or its log, chosen by the EXTRA_MODE extra, and re-reads the file
 * every two seconds. onCreate sets live and starts a background loop that posts to refreshHandler;
 * because that handler is created on the main thread, viewLog runs there and rewrites the title
 * and text views. onDestroy clears live, and the loop ends after its current sleep. onPlay
 * confirms and then runs the EXTRA_SCRIPT path through playScript.
 */
package com.ixrolor.qpy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taldeza.base.MyApp;
import com.taldeza.util.NAction;

import greendroid.graphics.drawable.ActionBarDrawable;
import greendroid.widget.NormalActionBarItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;

public class OLogAct extends _ABaseAct {
	
	private static final String TAG = "OLogAct";
	/**
	 * Read by the loop thread and written on the main thread; clearing it stops the refresh loop.
	 */
	private boolean live;	
	private String act;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setActionBarContentView(R.layout.o_log);
		act = getIntent().getStringExtra(EXTRA_MODE);
		// EXTRA_MODE must be present; "detail" shows the source with a run button, any other value
		// shows the log.
		if (act.equals("detail")) {

			setTitle(R.string.m_title_src);
			ImageButton playBtn = (ImageButton) findViewById(R.id.play_btn);
			Bitmap bmPlay = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_go);
			playBtn.setImageBitmap(bmPlay);
		} else {
			setTitle(R.string.m_title_log);
		}
		addActionBarItem(getGDActionBar().newActionBarItem(NormalActionBarItem.class).setDrawable(
				new ActionBarDrawable(this,R.drawable.ic_about)), 0);  
		 
		live = true;
		loopProgress();
		  
		IntentFilter intFilter = new IntentFilter(".OLogAct");
		this.registerReceiver(mReceiver, intFilter);
		
		MNApp mnApp = (MNApp) getApplication();
		mnApp.trackPageView("/" + NAction.getCode(getApplicationContext()) + "/olog");

		MyApp.getInstance().addActivity(this); 
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(mReceiver); 
		live = false;
		super.onDestroy();
	}
	// refreshes the shown content every two seconds while the activity lives
	private void loopProgress() {
		 
		Thread thread = new Thread() {
			public void run() {
				while (live) {
					// The first message goes out at once, so content shows without waiting two
					// seconds.
					refreshHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}

			}
		};
		thread.start();
	}

	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			viewLog();
		}
	};

	public void onPlay(View v) {
		 
		WBase.setTxtDialogParam(0, R.string.exec_script	, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				String script = getIntent().getStringExtra(EXTRA_SCRIPT);
				playScript(script);
			}
		});
		// Each confirmation is shown under a new dialog id taken from dialogIndex.
		showDialog(dialogIndex + 2000);
		dialogIndex++;
	}

	public void viewLog() {
		String script = getIntent().getStringExtra(EXTRA_SCRIPT);
		TextView about_title = (TextView) findViewById(R.id.about_title);
		TextView about_log = (TextView) findViewById(R.id.about_log);
		String tTitle = "";
		String tContent = "";
		if (act.equals("detail")) {
			 
			// The title uses the part after the last slash; a path with no slash is used whole,
			// since lastIndexOf then gives -1.
			tTitle = MessageFormat.format( getString(R.string.info_src_of), script.substring(script.lastIndexOf("/")+1));
			about_title.setText(tTitle);
			File sf = new File(script);
			if (sf.exists()) {
				try (BufferedReader br = new BufferedReader(new FileReader(sf))) {
					String line = null;
					while ((line = br.readLine()) != null) {
						// Each line is re-terminated with "\n", so the text ends with a newline.
						tContent += line+"\n";
					}
				} catch (FileNotFoundException e) {
					 e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {			 
				// A missing file shows no_src_info, while a read error leaves the text empty.
				tContent = getString(R.string.no_src_info);
			}
			about_log.setText(tContent);
		} else {
			 
			tTitle = MessageFormat.format (getString(R.string.info_log_of), script.substring(script.lastIndexOf("/")+1));
			about_title.setText(tTitle);
			// For "a.py" the log is "<root>/com.ixrolor.qpy/a.py.log".
			File logFile = new File(Environment.getExternalStorageDirectory() + "/com.ixrolor.qpy/" + script.substring(script.lastIndexOf("/")+1) + ".log");
			Log.d(TAG, "logFile:" + logFile.getAbsolutePath());
			if (logFile.exists()) {
				try (BufferedReader br = new BufferedReader(new FileReader(logFile))) {
					String line = null;
					while ((line = br.readLine()) != null) {
						tContent += line + "\n";
					}
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			// An absent, unreadable or whitespace-only log shows no_log_info instead.
			if (tContent.trim().equals("")) {
				tContent = getString(R.string.no_log_info);
			}
			about_log.setText(tContent);
		}
	}

	@Override
	Context getContext() {

		return this;
	}
}
