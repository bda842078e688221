/*
 * Browses the scripts folder on external storage as a list and offers run, view, Dropbox upload
 * and delete on each file. dirStack holds the path of every folder entered, with the scripts root
 * at the bottom; tapping a folder row pushes its path, back pops it, and each change goes through
 * myloadContentL, which rebuilds the adapter from the top of the stack. Every file row keeps an
 * empty tag 0 and its full path in tag 1, and the quick-action listener reads that path from
 * curTextItem. Missing thumbnails are built on background threads and handed by list position to
 * thumbnailHandler, while upload tasks reload the list through refreshHandler.
 */
package com.ixrolor.qpy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.taldeza.base.MyApp;
import com.taldeza.db.CacheLog;
import com.taldeza.item.VideoItem;
import com.taldeza.lib.DropBox;
import com.taldeza.lib.UploadTube;
import com.taldeza.media.MVUtil;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.FileHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NUtil;
import com.taldeza.widget.AsyncImageView;

import greendroid.graphics.drawable.ActionBarDrawable;
import greendroid.widget.ActionBarItem;
import greendroid.widget.ItemAdapter;
import greendroid.widget.NormalActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;
import greendroid.widget.item.TextItem;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

public class MLocalAct extends _ABaseAct {

	private static final String TAG = "local";
	/**
	 * Used by onResume, dropBoxUpload and onDropBox to check the login and to start it.
	 */
	DropBox DBox;
	/**
	 * Never shrinks below one entry: onBack finishes the activity instead of popping when only the
	 * root remains, and getCurrentDir peeks it on every load.
	 */
	private Stack<String> dirStack;
	private ItemAdapter adapter;
	private QuickActionWidget mBarL;
	/**
	 * File row last tapped; it is set before the quick-action bar is shown, so every action works
	 * on that row's path in tag 1.
	 */
	private TextItem curTextItem;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBarContentView(R.layout.m_local);		
		setTitle(R.string.app_name);
		addActionBarItem(getGDActionBar().newActionBarItem(NormalActionBarItem.class).setDrawable(
				new ActionBarDrawable(this,R.drawable.ic_about)), 0);  
		ImageButton hButton  =  (ImageButton) findViewById(R.id.gd_action_bar_home_item); 
		hButton.setImageResource(R.drawable.icon_nb);	
		ListView localListView = (ListView) findViewById(android.R.id.list);
		localListView.setDivider(new ColorDrawable(getResources().getColor(R.color.cgrey6)));
		localListView.setDividerHeight(1);
		localListView.setCacheColorHint(0);
		adapter = new ItemAdapter(this);
		localListView.setAdapter(adapter);
		localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				TextItem ti = (TextItem) adapter.getItem(position);
				if (ti == null) return;			
				// The path header row added by myloadContentL gets no tags, so taps on it stop
				// here.
				Object tag =  ti.getTag(0); 
				if (tag == null) return;
				String folderName = tag.toString();
				// files carry an empty tag 0 and open the action bar; folders are entered
				if (folderName.equals("")){
					curTextItem = ti;			
					mBarL.show(view);			
				}
				else{
					// Remembered so that onBack can select this row again after leaving the
					// folder.
					curPosition = position;
					myloadContentL(folderName,0);
				}
			}
		});
		dirStack = new Stack<String>();
		// Bottom of the stack: the scripts folder under external storage, ending in a slash.
		dirStack.push(Environment.getExternalStorageDirectory() + "/com.ixrolor.qpy/scripts/");		
		prepareQuickActionBarL();
		// An empty name with -1 reloads the top folder without pushing and without moving the
		// selection.
		myloadContentL("",-1);
		DBox = new DropBox(this);	
  
		// Broadcasts with the action ".MLocalAct" go to mReceiver until onDestroy unregisters it.
		IntentFilter intExtIntentFilter = new IntentFilter(".MLocalAct");
		this.registerReceiver(mReceiver, intExtIntentFilter);
		
		MNApp mnApp = (MNApp) getApplication();
		mnApp.trackPageView("/" + NAction.getCode(getApplicationContext()) + "/local");

		MyApp.getInstance().addActivity(this); 
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	} 
	
	@Override
	public void onResume() {
		Log.d("local","onResume");		
		// Reloads on every return, so files added, changed or uploaded meanwhile are shown.
		myloadContentL("",-1);			
		super.onResume();
		DBox.loginOk(this);		
	}
 
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onBack returns true only after popping a folder, so the key is consumed; at the root
			// it finishes the activity and the key also goes to super.
			ret = onBack();
			if (ret)
				return ret;
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	private int curPosition = 0;

	public void onNotify(View v){
		super.onNotify("local");
	}
	
	public boolean onBack() {
		boolean ret = true;
		// Example: with the stack [root, root/lib], back pops to [root], reloads root and selects
		// curPosition; with only [root], the activity closes.
		if (dirStack.size() == 1) {
			this.finish();
			ret = false;
		} else {
			dirStack.pop();
			myloadContentL("",curPosition);
		}
		return ret;
	}
	
 	private void prepareQuickActionBarL() {
		mBarL = new QuickActionBar(this);

 		// The order of these four adds fixes the positions 0 to 3 that mActionListenerL switches
 		// on; reordering them changes which action each icon runs.
 		mBarL.addQuickAction(new MyQuickAction(this, R.drawable.ic_go, R.string.info_run)); 
		
 		 	
 		mBarL.addQuickAction(new MyQuickAction(this, R.drawable.ic_edit_a, R.string.info_edit));      
			
 		mBarL.addQuickAction(new MyQuickAction(this, R.drawable.ic_upload,   R.string.sync_dropbox));
			
			
 		mBarL.addQuickAction(new MyQuickAction(this, R.drawable.ic_delete, R.string.info_delete));				    


 		
 		
		mBarL.setOnQuickActionClickListener(mActionListenerL);
 	}
	private QuickActionWidget.OnQuickActionClickListener mActionListenerL = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) { 	
			switch (position) {
			case 0:
				playScript(curTextItem.getTag(1).toString()); 
				break;
			case 1:
				String filePath = curTextItem.getTag(1).toString();
				Log.d(TAG,"view:" + filePath);
				// Hands the file to another app as plain text; startActivity throws if no
				// installed app handles the intent.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(filePath));
				intent.setDataAndType(uri, "text/plain");
				startActivity(intent);		
				break;
			 				
			case 2:
				dropBoxUpload(curTextItem);				
				break;  
			case 3:
				deleteCurItem(curTextItem);
				break;  
			}
		}
	};

	public String getCurrentDir() {
		return dirStack.peek();
	}
	
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		Intent intent = new Intent(this, OAboutAct.class); 			 
		startActivity(intent); 	 
		return super.onHandleActionBarItemClick(item, position);

	}

	public void onLeft(View v) {
		onBack();
	}
	public int createLayout(){

		return R.layout.gd_content_normal;
	}
	/**
	 * Pushes folderName when it is non-empty, then lists the top folder: a header row with its
	 * path, then non-empty folders and files in sortTypeByName order. Entering "lib" from the root
	 * pushes the root path plus "/lib". A position other than -1 is selected once the list is
	 * filled.
	 */
	public void myloadContentL(String folderName,int position) {
		if (folderName != null && (!folderName.equals(""))) {
			dirStack.push(dirStack.peek() + "/" + folderName);
		}
		// back_btn shows the up icon after entering a folder and the main icon at the root; a
		// reload deeper down leaves the icon as it was.
		ImageButton rightButton = (ImageButton) findViewById(R.id.back_btn);	
		
		if (folderName!= null && (!folderName.equals(""))) {
			rightButton.setImageResource(R.drawable.ic_up_a);
		}else{
			if (dirStack.size() == 1)
				rightButton.setImageResource(R.drawable.ic_main_a);

		}
		CacheLog cLog = new CacheLog(getApplicationContext());
		String sfolder = getCurrentDir();
		// The header takes list position 0, so each later row's position equals its counter value,
		// which thumbnailHandler relies on.
		adapter.clear();
		TextItem ti = new TextItem(sfolder);
		adapter.add(ti);
	     try {
			File fileSet = FileHelper.getABSPath(sfolder);
			File[] files = fileSet.listFiles();
			// Turning a failed listing into an exception skips the loop, leaving only the header
			// row.
			if (files == null) throw new IOException("cannot list " + sfolder);
			// 1-based row number for the thumbnail message, matching list rows after the header.
			int counter = 0; 
			Arrays.sort(files, sortTypeByName);
			for (File file : files) {
				String sfullfn = file.getPath();
				String title = file.getName();
				if (file.isDirectory()) {
					File[] entries = file.listFiles();
					int fileNum = entries == null ? 0 : entries.length;
					// Folders with no entries, or that can't be listed, are not listed.
					if (fileNum>0){
						counter++;
						// The count includes every entry of the folder, subfolders too.
						String videoinfo = MessageFormat.format(getString(R.string.videos),  fileNum);  
						VideoItem vi = new VideoItem("\n" + title, videoinfo, "","", 0,R.drawable.ic_folder);
						vi.setTag(0,title);
						vi.setTag(1,sfullfn);
						adapter.add(vi);
					}
				} else {				 
					counter++;
					long size = file.length();
					// The first element of entry 20 for this file name holds the cached thumbnail;
					// an empty string means none, as the check below treats it.
					String[] thumb = cLog.get(file.getName(), 20);
					
					// The first element of entry 30 picks the badge: empty gives none, "0" the
					// upload icon, "1" the synced icon, any other value the warning icon.
					String[] upl = cLog.get(file.getName(), 30);
					int uploadIcon=0;
					if(upl[0].equals(""))uploadIcon=0;
					else if (upl[0].equals("0"))uploadIcon=R.drawable.ic_upload;
					else if(upl[0].equals("1"))uploadIcon=R.drawable.bsync_dropbox_d;
					else uploadIcon=R.drawable.ic_warning;

					// Copies for the thread below, which needs final values; at is this file's
					// list position.
					final int at = counter;
					final Uri uFile = Uri.fromFile(file);
					// lastModified is in milliseconds, while converTime is given seconds.
					String curDate = DateTimeHelper.converTime(file.lastModified()/1000,getResources().getStringArray(R.array.time_labels));
				 	VideoItem vi  ;
					if(!thumb[0].equals("")) { 
					  vi = new VideoItem(title, NUtil.getSizeAsKS( size)+getString(R.string.k)+","+MessageFormat.format(getString(R.string.time_created),curDate) , thumb[0],"", uploadIcon , R.drawable.py_icon);
					}else{ 
						// Tries the cached bitmap at 112 by 84; null leaves the row without a
						// picture until the thread below delivers one.
						Bitmap bm = MVUtil.getThumbnailCache(getApplicationContext(), this.getContentResolver(),uFile, 112, 84,"com.ixrolor.qpy" );
						 vi = new VideoItem(title, NUtil.getSizeAsKS( size)+getString(R.string.k)+","+MessageFormat.format(getString(R.string.time_created), curDate), bm,"", uploadIcon, R.drawable.py_icon);
						if (bm == null) { 
							// build the thumbnail in the background and hand it to thumbnailHandler
							 new Thread() {
								 public void run() {
								 		Bitmap img  =  MVUtil.getThumbnailWithCreator(uFile, 112, 84);	
					        			Message msg = thumbnailHandler.obtainMessage();
										// what carries the list position and obj the bitmap;
										// nothing is sent when no image could be made.
										msg.what=at;				    			
						    			msg.obj=img;
						    			if(img!=null)thumbnailHandler.sendMessage(msg);					    
								 	}
								}.start();							
						}
					} 
					vi.setTag(0,"");
					vi.setTag(1,sfullfn); 
					adapter.add(vi);
			    }
				
			}
		} catch (IOException e) { 
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		if (position!=-1){
			ListView listView = (ListView) findViewById(android.R.id.list);
			listView.setSelection(position);
		}
	}
	/**
	 * Runs on the main thread and sets the bitmap on the row's thumbnail view. A list position
	 * maps to child index position minus the first visible position; a row out of view gives no
	 * child, and the resulting exception is only logged.
	 */
	Handler thumbnailHandler = new Handler(){
	 public void handleMessage(Message msg) {
		 Log.d(TAG,"msg:"+msg.what+"-");
			ListView listView=(ListView) findViewById(android.R.id.list);
			int first=listView.getFirstVisiblePosition();  
			View v=listView.getChildAt(msg.what-first); 
			try{
			AsyncImageView aiv=(AsyncImageView)v.findViewById(R.id.item_thumbnail);
			aiv.setImageBitmap( (Bitmap) msg.obj);
			}catch(Exception e){
				Log.d(TAG,"handleMessage err:"+e.getMessage());
				}
		}
	};
	
	@Override
	Context getContext() {
		return this;
	}
/**
 * Given to each UploadTube; any message reloads the current folder, so the badges from the cache
 * log are read again.
 */
public Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			myloadContentL("",-1);
		}
	};
	/**
	 * An unfinished task (stat 0) for the same file name, matched on name alone, has its dialog
	 * shown instead of starting a second upload. Otherwise the upload starts when logged in, or
	 * the login starts and the file must be picked again afterwards.
	 */
	public void dropBoxUpload(TextItem ti) {		
		File outfile = new File(ti.getTag(1).toString());
		ArrayList<UploadTube> uploadTasks =	getUploadTask();
		boolean isGo = false;		
		for(int i=0;i< uploadTasks.size();i++){
		    UploadTube task = uploadTasks.get(i);
		    if (task.getTitle().equals(outfile.getName())){
			task.showDialog();
			 isGo = true;
			break;
		    }
		}
		if (!isGo) {			
			 if (DBox.isLogin()) {
			    Uri outuri = android.net.Uri.fromFile(outfile);			  
			    // The remote path mirrors the local layout under the app folder:
			    // "<root>/com.ixrolor.qpy/scripts/a.py" becomes "/scripts/a.py".
			    String dirName="/"+outfile.getAbsolutePath().replace(Environment.getExternalStorageDirectory() + "/com.ixrolor.qpy/", "");					   
			    if (outuri != null) {
				UploadTube upload = new UploadTube(this,  DBox.getApi(), dirName, outfile,refreshHandler);
				upload.execute();
				// Queued app-wide so getUploadTask can find the running task later.
				MyApp.getInstance().getTaskQueue().add(upload); 
			   }
			}else{
			       
			       Toast.makeText(getApplicationContext(), R.string.dropbox_login, Toast.LENGTH_SHORT).show();
			       DBox.startLogin(this);
			   }
			 
			}
		}
			/**
			 * Asks for confirmation, then deletes the item's file and removes the item from the list.
			 * @param ti the item to delete
			 */
			public void deleteCurItem(final TextItem ti) {		
				final String filename = ti.getTag(1).toString();				
			    // The dialog parameters are stored first, then shown under the id dialogIndex +
			    // 2000; incrementing dialogIndex gives the next dialog a new id.
			    WBase.setTxtDialogParam(R.drawable.alert_dialog_icon, R.string.confirm_delete
						, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						File file = new File(filename); 										
						file.delete(); 
						// The row is removed directly rather than by reloading the folder.
						adapter.remove(ti); 																						
						adapter.notifyDataSetChanged();					
					}
			});
			showDialog(dialogIndex + 2000);
			dialogIndex++;
		}	
 
	/**
	 * Returns the queued tasks whose stat is 0; every queue element is cast to UploadTube, so the
	 * queue must hold only those.
	 */
	public ArrayList<UploadTube> getUploadTask() {
		ArrayList<UploadTube> newTasks = new ArrayList<UploadTube>();
		for (int i = 0; i < MyApp.getInstance().getTaskQueue().size(); i++) {
			UploadTube theTask = (UploadTube) MyApp.getInstance().getTaskQueue().get(i);
			if (theTask.getStat() == 0)
				newTasks.add(theTask);
		}
		return newTasks;
	}
	/**
	 * Quick-action entry whose icon is tinted by buildDrawable.
	 */
	private  static class MyQuickAction extends QuickAction {
 

		private final static ColorFilter WHITE_CF = new LightingColorFilter(Color.WHITE, Color.WHITE);
		private final static ColorFilter BLACK_CF = new LightingColorFilter(Color.BLACK, Color.BLACK);

		public MyQuickAction(Context ctx, int drawableId, int titleID) {
			super(ctx, buildDrawable(ctx, drawableId), titleID);
		}

		private static Drawable buildDrawable(Context ctx, int drawableId) {
			Drawable d = ctx.getResources().getDrawable(drawableId);
			// LightingColorFilter(BLACK, BLACK) multiplies each colour channel by 0 and adds 0, so
			// the icon turns black and keeps its alpha: a white pixel (255,255,255) becomes
			// (0,0,0).
			d.setColorFilter(BLACK_CF);	
			
			
			return d;
		}
	}
	/**
	 * Only reports when already logged in; otherwise starts the login.
	 */
	public void onDropBox(View v) {
		 if (DBox.isLogin()) {
			 Toast.makeText(getApplicationContext(), R.string.dropbox_logined, Toast.LENGTH_SHORT).show();
		 }else{
			 DBox.startLogin(this);
		 }
 	}
 	
	
}
