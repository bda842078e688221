/*
 * Activity that turns text typed into an EditText into a QR code bitmap and shows it. Another
 * screen can also launch it with act "onQRWrite". In that case onCreate copies the "data" extra
 * into the field and calls onNext at once. onNext draws the code, saves it to the caller's
 * saveFile path, returns that path as the result and finishes. createQRImage reads an optional
 * "wh" extra for the square size. It returns null when encoding fails, and onNext reports that
 * with a toast.
 */
package com.ixrolor.qpy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldeza.base.MyApp;
import com.taldeza.util.ImageUtil;
import com.taldeza.util.NAction;

public class MBarCodeAct extends _ABaseAct {
	@Override
	Context getContext() {
		return null;
	}
	protected static final String TAG = "mbarcode";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view must be set before the onQRWrite branch below, because onNext looks up
		// barcode_content and the image views with findViewById.
		setActionBarContentView(R.layout.m_barcode);
		setTitle(R.string.nav_createcode);
		initWidgetTabItem(2);
		initAD(TAG);
		
		// 二维码调用
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			String act = bundle.getString("act");
			if(act != null && act.equals("onQRWrite"))
			{
				String readonly = bundle.getString("readonly");
				String data = bundle.getString("data");
				EditText barcode_content = (EditText) findViewById(R.id.barcode_content);
				barcode_content.setText(data);
				// Passing null is fine because onNext never reads its View argument.
				onNext(null); // 直接触发 生成 二维码
			}
		}
		
		MNApp mnApp = (MNApp)getApplication(); 
		mnApp.trackPageView("/" + NAction.getCode(getApplicationContext()) + "/mbarcode");
		MyApp.getInstance().addActivity(this);
	}

	public void onNotify(View v){
		super.onNotify(TAG);
	}
	
	// 绘制二维码	
	public void onNext(View v){
		EditText barcode_content = (EditText) findViewById(R.id.barcode_content);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Closes the soft keyboard for the input field and drops its focus before the code is
		// drawn.
		imm.hideSoftInputFromWindow(barcode_content.getWindowToken(), 0);
		barcode_content.clearFocus();
		
		String bContent = barcode_content.getText().toString();
		// Empty input only shows a prompt toast; nothing is drawn and no result is sent back.
		if(bContent == null || bContent.equals(""))
		{
			Toast.makeText(getApplicationContext(), R.string.input_barcode_content, Toast.LENGTH_SHORT).show();
		}
		else
		{
			findViewById(R.id.image_line).setVisibility(View.VISIBLE);
			
			Bitmap bitmap = createQRImage(bContent,"");
			ImageView barcode_img = (ImageView) findViewById(R.id.barcode_img);
			barcode_img.setImageBitmap(bitmap);
			barcode_img.setVisibility(View.VISIBLE);
			// A null bitmap means encoding failed. The image view has already been cleared and
			// shown, and the early return means a caller in the onQRWrite flow gets no result from
			// this attempt.
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(), R.string.msg_encode_contents_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 从二维码 调用时处理
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if(bundle != null)
	   		{
				String act = bundle.getString("act");
				if(act != null && act.equals("onQRWrite"))
				{
					String saveFile = bundle.getString("saveFile");
					ImageUtil.saveBitmap(saveFile, bitmap);
					
					Intent rIntent = new Intent();
				    Bundle rBundle = new Bundle();
				    rBundle.putString("result", saveFile);
				    rIntent.putExtras(rBundle);
				    setResult(RESULT_OK, rIntent);
				    finish();
				}
	   		}
		}
	}

	// 生成二维码
	protected Bitmap createQRImage(String url, String path)  
	{  
	    try  
	    {  
	    	// Defaults to 300x300 pixels. A "wh" extra replaces both with one value, so "250"
	    	// gives a 250x250 image. A non-numeric wh throws NumberFormatException out of this
	    	// method, since only WriterException is caught.
	    	int QR_WIDTH = 300;
	    	int QR_HEIGHT= 300;
	    	
	    	Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				String wh = bundle.getString("wh"); // 二维码 width and height 大小
			    if (wh != null) {
			    	QR_WIDTH = Integer.parseInt(wh);
			    	QR_HEIGHT= Integer.parseInt(wh);
			    }
			}
	    	
	        QRCodeWriter writer = new QRCodeWriter();  
	        
	        // The writer fits the code to the requested size, so the matrix width and height are
	        // read back below rather than assumed.
	        BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);  
	      
	        int width = matrix.getWidth();  
	        int height = matrix.getHeight();  
	        int[] rawData = new int[width * height];  
	        // Copies the module matrix into a row-major pixel array: index i + j*width holds
	        // column i, row j, so with width 300 pixel (2,1) lands at 302. Set modules are black
	        // and the rest transparent.
	        for (int i = 0; i < width; i++)  
	        {  
	            for (int j = 0; j < height; j++)  
	            {  
	                boolean bit = matrix.get(i, j);  
	                int value = Color.TRANSPARENT;  
	                if (bit)  
	                    value = Color.BLACK;  
	                rawData[i + (j * width)] = value;  
	            }  
	        }  
	      
	        // ARGB_8888 keeps the alpha channel that the transparent pixels need. The stride
	        // equals width because the rows are packed.
	        Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);  
	        bitmap.setPixels(rawData, 0, width, 0, 0, width, height);  
	        
	        return bitmap;

	    } catch (WriterException e)  
	    {
	    	// Encoding failure is only logged; the null returned below is what onNext checks.
	    	e.printStackTrace();
	    }
	   return null;
	}
}
