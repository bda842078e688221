/*
 * Home screen activity that runs startup checks and hosts the main menu. onCreate warns when
 * external storage is missing, or offers an initialization through InstallAsyncTask when
 * isInstallNeeded says so. It also fills the intro link text, starts an update check once enough
 * time has passed, and registers mReceiver, which onDestroy unregisters. onMenu shows a program
 * list whose entries start QR-based execution, list .py scripts from the storage scripts folder to
 * play, or open the documentation page.
 */
package com.ixrolor.qpy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.taldeza.base.MyApp;
import com.taldeza.util.FileHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NUtil;
import com.taldeza.util.VeDate;

import greendroid.graphics.drawable.ActionBarDrawable;
import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MIndexAct extends _ABaseAct {
	
	private static final String TAG = "index";
	Context getContext() {
		return this;
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setActionBarContentView(R.layout.m_index);
		// Adds the about icon at position 0; taps on it reach onHandleActionBarItemClick, which
		// opens OAboutAct.
		addActionBarItem(getGDActionBar().newActionBarItem(NormalActionBarItem.class).setDrawable(
				new ActionBarDrawable(this,R.drawable.ic_about)), 0);
		initAD(TAG);
		
		// sd card是否存在
		if(!NUtil.isExternalStorageExists())
		{
			WBase.setTxtDialogParam(R.drawable.alert_dialog_icon, R.string.not_sd, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {}
			});
			showDialog(1001);
		}
		else
		{
			// Install prompt under dialog id 2002: the first listener starts InstallAsyncTask, and
			// the second just dismisses.
			if(isInstallNeeded())
			{
				Log.d(TAG, "installNeeded");
				WBase.setTxtDialogParam(R.drawable.alert_dialog_icon, R.string.need_initialization, new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	(new InstallAsyncTask()).execute();
					    }
				}, new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {}
				});	
				showDialog(2002);
			}
		}
		
		TextView introLink = (TextView) findViewById(R.id.intro_link);
		// A configured conf_qpy_intro text overrides the built-in t_intro string; when it is empty
		// the built-in one is used.
		String qpyIntro = NAction.getExtP(getApplicationContext(), "conf_qpy_intro");
		if(qpyIntro.equals("")) 
			qpyIntro = getString(R.string.t_intro);
		introLink.setText(qpyIntro);
		
		// Runs the update check when the stored check value lags the current one by at least q. A
		// q of 0 falls back to 6, so now 15 and lastCheck 8 give 7 ≥ 6 and checkUpdate runs.
		int now = VeDate.getStringDateHourAsInt();
		int lastCheck = NAction.getUpdateCheckTime(this);
		int q = NAction.getUpdateQ(getApplicationContext());
		if(q==0) q = 6;
		if((now - lastCheck) >= q)
	    {
	    	checkUpdate(getApplicationContext(), true);
	    }
		
		// Listens for the custom ".MIndexAct" action; this registration is paired with the
		// unregisterReceiver call in onDestroy.
		IntentFilter intentFilter = new IntentFilter(".MIndexAct");
		registerReceiver(mReceiver, intentFilter);
    	
		MNApp mnApp = (MNApp)getApplication(); 
		mnApp.trackPageView("/" + NAction.getCode(getApplicationContext()) + "/index");
		
		// Registers with MyApp along with the base path and the scripts folder name.
		MyApp.getInstance().addActivity(this, CONF.BASE_PATH, CONF.DFROM_QPY);
	}
	
	public void onNotify(View v){
		super.onNotify(TAG);
	}
    
	// 本地文件
	public void onLocal(View v){
		super.onLocal();
	}
    public void onDestroy() {
    	unregisterReceiver(mReceiver);
        super.onDestroy();
        // 结束应用
    	MyApp.getInstance().exit();
    }
    
    // 关于选项
   	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
   		// Every action bar item opens the about screen because position is not checked; onCreate
   		// adds only the one item.
   		Intent intent = new Intent(this, OAboutAct.class);
   		startActivity(intent);
       	return super.onHandleActionBarItemClick(item, position);
   	 }
   	
    public void onIntro(View v) {
    	// A configured app_quick_link overrides SCRIPT_SITE as the link target.
    	String documentLink = NAction.getExtP(getApplicationContext(), "app_quick_link");
    	if(documentLink.equals(""))
        {
        	documentLink = CONF.SCRIPT_SITE;
        }
    	Intent intent = NAction.openRemoteLink(getApplicationContext(), documentLink);
		startActivity(intent);
    }
    
    @SuppressWarnings("deprecation")
	public void onMenu(View v){
    	
    	// Choices by index: 0 and 1 set the mode and start onExecWithQR, 2 lists local scripts,
    	// and any other index opens the documentation link.
    	WBase.setSingleListDialogParam(0, R.string.nav_program, getResources().getStringArray(R.array.select_program), 
    				new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	if(which == 0 || which == 1) {
		                		setMode(which);
		                		onExecWithQR(null);
		                	}else if(which == 2) {
		                		
		                		final ArrayList<String> scripts = new ArrayList<String>();
		                		// Scripts folder under external storage, built from BASE_PATH and
		                		// DFROM_QPY, for example <storage>/com.ixrolor.qpy/scripts/.
		                		String curDir = Environment.getExternalStorageDirectory() + "/" + CONF.BASE_PATH + "/" + CONF.DFROM_QPY + "/";
		                		try {
		                		    final File[] files = FileHelper.getABSPath(curDir).listFiles();
		                		    // listFiles returns null when the folder is missing or
		                		    // unreadable. The thrown IOException goes to the catch, which
		                		    // only logs, so no script dialog appears.
		                		    if (files == null) throw new IOException("cannot list " + curDir);
		                		    // Sorting with sortTypeByName before filtering keeps names and
		                		    // paths in one order; only regular files ending in .py are
		                		    // kept.
		                		    Arrays.sort(files,sortTypeByName); 
		                		    for (final File file : files) {
		                			    if (file.isFile()) {
		                				    if(file.getName().endsWith(".py"))
		                				    	scripts.add(file.getAbsoluteFile().toString());
		                			    }
		                		    }
		                		    CharSequence[] names = new CharSequence[scripts.size()];
		                		    for (int ii=0; ii<scripts.size(); ii++) {
		                		    	// Dialog labels are the file names after the last slash,
		                		    	// so /x/scripts/hello.py shows as hello.py. The chosen
		                		    	// index maps back to the full path in scripts.
		                		    	names[ii] = scripts.get(ii).substring(scripts.get(ii).lastIndexOf("/")+1);
		                		    }
		                		    
		                		    WBase.setSingleListDialogParam(0, R.string.nav_py_app, names, 
		                		    			new DialogInterface.OnClickListener() {
		                                    	public void onClick(DialogInterface dialog, int which) {
		                    	        			playScript(scripts.get(which));
		                    	        		}
		                            });
		                		    // Each dialog gets a new id, 5500 + dialogIndex, and the
		                		    // counter is then bumped, so showDialog, which caches dialogs
		                		    // by id, does not reuse one built earlier with older list
		                		    // parameters.
		                		    showDialog(5500 + dialogIndex);
		            				dialogIndex++;
		                		    
		                		} catch (IOException e) {
		                		    e.printStackTrace();
		                		}
		                	}else {
		                		String documentLink = NAction.getExtP(getApplicationContext(), "app_document_link");
		                		if(documentLink.equals(""))
		                        {
		                			// Falls back to the document.html page under SCRIPT_SITE.
		                			documentLink = CONF.SCRIPT_SITE + "document.html";
		                        }
		                		Intent intent = NAction.openRemoteLink(getApplicationContext(), documentLink);
		                		startActivity(intent);
		        		}
		         }
    	});
    	showDialog(5500 + dialogIndex);
    	dialogIndex++;
    }
}
