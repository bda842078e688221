/*
 * Shows the script-extension screen: a description filled with the site from the "script_site"
 * extra setting, the return bar made visible, and the scriptextend_own button labelled by disBtn.
 */
package com.ixrolor.qpy;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.base.MyApp;
import com.taldeza.util.NAction;

import java.text.MessageFormat;

public class PyScriptExtendAct extends _ABaseAct  { 
	private static final String TAG = "PScriptExtendAct";
	ProgressDialog myProgressDialog;

	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	private boolean binded;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 
		setActionBarContentView(R.layout.p_script_extend);
		setTitle(R.string.plugin_script_extend_1);
		binded = false;
 
		initWidgetTabItem(5);	 		
		String scriptSite;	
		scriptSite = NAction.getExtP(getApplicationContext(), "script_site");
	   	
		// An empty setting falls back to the built-in site address.
		if (scriptSite.equals("")){
			scriptSite = "http://scripts.example/qpy/";
		}
		 // MessageFormat puts the site into the first placeholder of scriptextend_desc.
		 String desc = MessageFormat.format(  getString(R.string.scriptextend_desc)+"\n", scriptSite);
		
  
		TextView tv = (TextView) findViewById(R.id.description);
		tv.setText(desc);
		LinearLayout bar = (LinearLayout) findViewById(R.id.return_bar_box);
		bar.setVisibility(View.VISIBLE);
		disBtn();
		MyApp.getInstance().addActivity(this); 
	}

	/**
	 * Labels the button for enabling when isInstallNeeded returns true, and for use otherwise.
	 */
	public void disBtn(){
		Button scriptextendOwn = (Button) findViewById(R.id.scriptextend_own);
		if (isInstallNeeded()) { 
			scriptextendOwn.setText(R.string.script_plugin_enable);
		} else {
			scriptextendOwn.setText(R.string.script_plugin_use);
		}
		
	}
	@Override
	Context getContext() {
		return null;
	}
 

}
