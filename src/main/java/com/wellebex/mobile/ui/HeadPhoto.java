/*
 * Shows an image bound to a markup element and lets the user replace it with a new photo.
 * bindElement stores the element and reads its attributes in initComponent. A "src" image is
 * fetched through the document's NetClient, a "defaultimg" is loaded from assets, and a watermark
 * path is kept. applyStyle then copies the render state into visibility, padding and margins, and
 * onMeasure sizes the view from the width and height lengths. A click starts the camera (request
 * 1) or a content picker (request 0), and either result goes to PhotoPreviewActivity (request 20).
 * When the preview returns a path, startloadImg decodes a thumbnail and hex-encodes the file off
 * the main thread, then stores the hex in the element's "value" attribute and runs "onfinish".
 */
package com.wellebex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.net.Request;
import com.wellebex.mobile.net.RequestListener;
import com.wellebex.mobile.photo.PhotoPreviewActivity;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.rsautil.SDRSAUtil;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.FileUtils;
import com.wellebex.mobile.tool.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeadPhoto extends RoundImageView implements Component, HSBrowser.OnRcvResultListener{

	/**
	 * Cast to both HSBrowser and Activity when a photo is picked, so the view must be created with
	 * a context that is both.
	 */
	private Context context;
	
	protected Element element;
	protected Background background = null;
	protected Background9 background9 = null;
	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Insets padding = null;
	protected Border border = null;
	protected Length width = null;
	protected Length height = null;
	protected HexColor fontcolor = null;
	/**
	 * Size set by the last onMeasure. Children read it through getRealWidth/getRealHeight for
	 * percent sizing, and startloadImg uses it as the thumbnail's target size.
	 */
	protected int realWidth = 0;
	protected int realHeight = 0;
	/**
	 * 1 shows the view; any other value hides it with View.GONE.
	 */
	protected int visibility = 1;
	
	/**
	 * Bitmap shown after a picked photo is processed. It is recycled before a new one replaces it
	 * and in releaseResouces.
	 */
	private Bitmap mbitmap;
	private Thread mThread;
	private String waterprintimgpath;
	private String mresultString;
	
	/**
	 * Added to the width or height after percent or pixel sizing, and before the exact spec is
	 * built.
	 */
	private int addwidth = 0;
	private int addheight = 0;
	
	/**
	 * Thread on which style updates and downloaded bitmaps are applied. When it is null,
	 * updateComponent does nothing.
	 */
	private Handler handler = null;
	
	/**
	 * File path of the current photo. It is set to the camera's output file before request 1 and
	 * to the resolved picker path on request 0, and onRcvResult reads it back for request 1.
	 */
	private String originalpath;
	
	@SuppressLint("NewApi")
	public HeadPhoto(Context context,Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setScaleType(ImageView.ScaleType.CENTER_CROP); 
		setOnClickListener(mClickListener);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
		    this.setOverScrollMode(OVER_SCROLL_NEVER);
	    }
	}
	
	public int getRealWidth(){
		return this.realWidth;
	}
	
	public int getRealHeight(){
		return this.realHeight;
	}
	
	/**
	 * The FrameLayout branch reads no margins and leaves the layout params as they are. Otherwise
	 * a fresh WRAP_CONTENT LinearLayout.LayoutParams replaces any earlier params on every call,
	 * carrying the margins from the render state.
	 */
	public void applyStyle() {
		if(element != null){
			element.refreshRenderState();
			
			if (getParent() != null && getParent() instanceof FrameLayout) {
				RenderState renderState = element.getRenderState();
				visibility = renderState.getVisibility();
				width = renderState.getWidth();
				height = renderState.getHeight();
				padding = renderState.getPaddingInsets();
				background = renderState.getBackground();
				background9 = renderState.getBackground9();
				border = renderState.getBorder();
				if(visibility == 1){
					this.setVisibility(View.VISIBLE);
				}else{
					this.setVisibility(View.GONE);
				}
				
				if(padding != null){
					this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
				}
				
				// Released only after every value has been copied out of the render state.
				renderState.release();
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				
				RenderState renderState = element.getRenderState();
				visibility = renderState.getVisibility();
				width = renderState.getWidth();
				height = renderState.getHeight();
				margin = renderState.getMarginInsets();
				padding = renderState.getPaddingInsets();
				background = renderState.getBackground();
				background9 = renderState.getBackground9();
				border = renderState.getBorder();
				if(visibility == 1){
					this.setVisibility(View.VISIBLE);
				}else{
					this.setVisibility(View.GONE);
				}
				
				if(padding != null){
					this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
				}
				
				if(margin != null){
					lp.leftMargin = margin.left;
					lp.topMargin = margin.top;
					lp.rightMargin = margin.right;
					lp.bottomMargin = margin.bottom;
				}
				
				this.setLayoutParams(lp);
				renderState.release();
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Getting the mode of the EXACTLY constant yields EXACTLY, so every rebuilt spec below is
		// exact whatever mode the parent passed in.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Without a width or height length, the incoming spec sizes stand as the real size.
		realWidth = widthSize;
		realHeight = heightSize;
		
		RenderState paRenderState = null;
		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;
		if(element != null){
			// The root "hsml" element gets no parent padding or border subtracted.
			if(!"hsml".equals(element.nodeName)){
				if(element.getParentElement() != null){
					paRenderState = element.getParentElement().getRenderState();
					paPaddingInsets = paRenderState.getPaddingInsets();
					paBorderInsets = paRenderState.getBorder().insets;
				}
			}
		}
		
		Component parentView;
		if (width != null) {
			// 2: percentage of the parent, 1: absolute value
			if (width.lengthType == Length.PERCENT) {
				parentView = (Component)element.getParentElement().getView();
				if(paRenderState != null){
					// Worked example for width 50%: parent real width 400, margins 10+10, parent
					// padding 5+5 and parent border 1+1 give (400-32)*0.5 = 184. The int cast
					// truncates, so 184.5 would become 184.
					widthSize = (int) ((parentView.getRealWidth() - margin.left - margin.right - paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left - paBorderInsets.right) * (width.value / 100.0));
				}else{
					widthSize = (int) (parentView.getRealWidth() * (width.value / 100.0));
				}
			}
			if (width.lengthType == Length.PIXELS) {
				widthSize = width.value;
			}
			widthSize += addwidth;
			realWidth = widthSize;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize,specMode);
		}

		if (height != null) {
			if (height.lengthType == Length.PERCENT) {
				parentView = (Component)element.getParentElement().getView();
				if(paRenderState != null){
					// Height is rounded, unlike width: 33.5 becomes 34 here, where the width path
					// would give 33.
					heightSize = (int) Math.round((parentView.getRealHeight() - margin.top - margin.bottom - paPaddingInsets.top - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom) * (height.value / 100.0));
				}else{
					heightSize = (int) Math.round(parentView.getRealHeight() * (height.value / 100.0));
				}
			}
			if (height.lengthType == Length.PIXELS) {
				heightSize = height.value;
			}
			heightSize += addheight;
			realHeight = heightSize;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, specMode);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void draw(Canvas canvas) {
		// Nine-patch background first, then the plain background, then the border; super.draw
		// paints the image over all three.
		DrawUtil.drawBackground9(this, background9, canvas, null, null);
		DrawUtil.drawBackground(this, background, canvas, null, null);
		DrawUtil.drawBorder(this, border, canvas, null, null);

		super.draw(canvas);
	}
	
	@Override
	public Element getBindedElement() {
		return this.element;
	}

	@Override
	public void updateComponent() {
		if (element != null) {
			if(handler != null){
				// Posting makes applyStyle and invalidate run on the handler's thread, whichever
				// thread calls updateComponent.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						applyStyle();
						invalidate();
					}
				});
			}
		}
	}
	
	/**
	 * Index 0 starts the camera and index 1 starts the content picker, as chosen in
	 * imageChooseItem.
	 */
	private static final String[]  choosestrs ={
		"拍照","从照片库选"
	};
	
	private String imgdir = "/com.wellebex.mobile/Camera/";
	private OnClickListener mClickListener =  new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are ignored when the element's "disable" attribute is exactly "true".
			if(!disable){
				imageChooseItem(choosestrs);
			}
		}
	};
	
	public void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this.context).setTitle(null)
        		.setItems(items, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int item) {
        				
        				if(item ==1)
        				{
        					//选择本地图片
        					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        					intent.addCategory(Intent.CATEGORY_OPENABLE);
        					intent.setType("image/*");

        					((HSBrowser)HeadPhoto.this.context).addOnRcvResultListener(HeadPhoto.this);
        					((Activity)HeadPhoto.this.context).startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
        				}
        				else if(item==0)
        				{
        					//选拍照
        					String savePath = "";
        					// The camera is offered a file only when external storage is mounted.
        					// Otherwise savePath stays empty and the dialog returns without
        					// starting anything.
        					if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
        						savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
        								+ imgdir;
        						File savedir = new File(savePath);
        						if (!savedir.exists()) {
        							savedir.mkdirs();
        						}
        					}
        					
        					// 没有挂载SD卡，无法保存文件
        					if (TextUtils.isEmpty(savePath)) {
        						return;
        					}
        					
        					// The name has one-second resolution, so two captures in the same
        					// second write to the same file name.
        					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        					String fileName = "wpk_" + timeStamp + ".jpg";// 照片命名
        					File out = new File(savePath, fileName);
        					Uri uri = Uri.fromFile(out);
        					
        					// imgdir ends with "/", so plain concatenation yields the same path as
        					// new File(savePath, fileName).
        					String originalImgPath = savePath + fileName;// 该照片的绝对路径
        					
        					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        					originalpath = originalImgPath;
        					((HSBrowser)HeadPhoto.this.context).addOnRcvResultListener(HeadPhoto.this);
        					((Activity) HeadPhoto.this.context).startActivityForResult(intent, 1);
        				}
        				
        			}
        		}).create();

        imageDialog.show();
	}
	
	private boolean disable = false;
	private String defaultimg;
	
	@Override
	public void initComponent(Context context) {
		if (element != null) {
			// Any other value, including a missing attribute, leaves the view clickable.
			this.disable = "true".equals(element.getAttribute("disable"));
			
			headimg = element.getAttribute("src");
			if(headimg != null && headimg.length() > 0){
				// A new thread runs each time the element is bound with a non-empty src. The
				// result arrives later through the NetClient listener.
				new Thread(new Runnable() {
					@Override
					public void run() {
						downloadResources();
					}
				}).start();
			}
			
			this.defaultimg = element.getAttribute("defaultimg");
			
			// The default image is used only when there is no src attribute at all. ".png" is
			// appended when missing, so "avatar" loads the asset "avatar.png". On an IOException
			// the trace is printed and the image is left as it was.
			if(this.defaultimg != null && headimg == null && this.defaultimg.length() > 0){
				if(!this.defaultimg.endsWith(".png")){
					this.defaultimg += ".png";
				}
				
				try {
					this.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(this.defaultimg)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			element.refreshRenderState();
			RenderState rs = element.getRenderState();
			rs.getWidth();
			rs.getHeight();
			
			//水印图片
			String waterpath = element.getAttribute("watermarkimage");
			if(waterpath != null){
				waterpath = waterpath.trim();
				if(!TextUtils.isEmpty(waterpath) && waterpath.startsWith("file:///")){
					this.waterprintimgpath = waterpath.substring("file:///".length());
					System.out.println("waterprint : " + this.waterprintimgpath);
				}
			}
		}
	}
	
	private Bitmap headbitmap;
	private String headimg;
	private NetClient netClient;
	
	/**
	 * Resolves src against the document URL, so a relative "img/a.png" is fetched from beside the
	 * page. Progress and error callbacks do nothing, and any exception ends the download without
	 * changing the image.
	 */
	public void downloadResources(){
		try {
			URI tempUri = URI.create(headimg);
			URI documentURI = this.element.ownerDocument.url;
			tempUri = documentURI.resolve(tempUri);
			Request request = new Request(tempUri);
			request.method = Constant.GET;
			request.contentType = Constant.RES;
			request.addListener(new RequestListener() {
				
				@Override
				public void onProgress(int receiveTotal) {
					
				}
				
				@Override
				public void onError(Object args) {
					
				}
				
				@Override
				public void onData(byte[] bytes) {
					// Decoding happens on the callback's thread; only setImageBitmap is posted to
					// the handler.
					headbitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							setImageBitmap(headbitmap);
						}
					});
				}
				
				@Override
				public void onAfData(byte[] bytes) {
					
				}
			});
			netClient.sendPacket(request);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void bindElement(Element element) {
		this.element = element;
		this.element.bindView(this);
		// netClient must be set before initComponent, because the download thread it starts calls
		// netClient.sendPacket.
		netClient = element.ownerDocument.getRendererContext().getNetClient();
		initComponent(context);
		applyStyle();
	}

	@Override
	public void releaseResouces() {
		element = null;
		if(mresultString != null){
			mresultString = null;
		}
		// Stops a photo-processing thread that is still running so it does not keep working for an
		// unbound view.
		if(mThread!= null && mThread.isAlive()){
			mThread.interrupt();
		}
		// Recycled at unbind, not at detach: a view detached and attached again (scrolled out and
		// back) still draws this bitmap.
		if(mbitmap != null && !mbitmap.isRecycled()){
			mbitmap.recycle();
			mbitmap = null;
			System.gc();
		}
	}

	@Override
	public void unbindElement() {
		releaseResouces();
	}
	
	@Override
	public void destoryComponent() {

	}
	
	@Override
	public void onRcvResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and the listener stays registered.
		if(resultCode == Activity.RESULT_OK){
			//拍照以后
			if(requestCode == 1)
			{
				String path = originalpath;
				Intent intent = new Intent();
				intent.putExtra("imgpath", path);
				intent.putExtra("waterimgpath", waterprintimgpath);
				intent.setClass(context, PhotoPreviewActivity.class);
				((Activity)context).startActivityForResult(intent,20);
				
			}
			//相册以后
			else if(requestCode == 0)
			{
				// The picker returns a content Uri, which ImageUtils.getPath turns into a file
				// path for the preview screen.
				Uri thisUri = data.getData();
				String imagePath = ImageUtils.getPath(context, thisUri);
				originalpath = imagePath;
				Intent intent = new Intent();
				intent.putExtra("imgpath", imagePath);
				intent.putExtra("waterimgpath", waterprintimgpath);
				intent.setClass(context, PhotoPreviewActivity.class);
				((Activity)context).startActivityForResult(intent,20);
				
			}
			//拍照或者选取完毕后进入处理
			else if(requestCode==20)
			{
				// The preview returns the processed file under "progresspath". When it is empty
				// nothing is loaded, but the listener is still removed.
				String path = data.getStringExtra("progresspath");
				if(!TextUtils.isEmpty(path))
				{
					startloadImg(path);
				}
				((HSBrowser)context).removeOnRcvResultListener(this);
			}
		}
	}

	private void startloadImg(final String path) {
		// Created on the thread that calls startloadImg, so handleMessage runs there. The worker
		// thread only sends it a message with what == 1.
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 1)
				{
					// The previous bitmap is recycled before the new one is assigned, so only one
					// processed bitmap is held at a time.
					if(mbitmap != null && !mbitmap.isRecycled()){
						mbitmap.recycle();
						mbitmap = null;
						System.gc();
					}
					Bundle bundle = msg.getData();
					if(bundle != null){
						String result = bundle.getString("imgbytestring");
						if(result != null){
							System.out.println("result : "+ result.length());
							if(element != null){
								// The attribute holds the hex of the whole file's bytes, not of
								// the scaled thumbnail.
								element.setAttribute("value", result);
							}
						}
						Bitmap newbitmap = bundle.getParcelable("imgobj");
						mbitmap = newbitmap;
						HeadPhoto.this.setImageBitmap(newbitmap);
						if(element != null){
							// Runs after "value" is set, so the script sees the new image data.
							String eventString = element.getAttribute("onfinish");
							if(eventString != null && eventString.length()>0){
								element.ownerDocument.scriptExecutor.execute(element, eventString);
							}
						}
						
					}
				}
			}
		};
		mThread = new Thread() {
			@Override
			public void run() {
				if(!TextUtils.isEmpty(path))
				{
					File f = new File(path);
					// If the file is missing, no message is sent and the image stays unchanged.
					if(f.exists()){
						System.out.println("exist.......................");
						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						// The thumbnail is decoded to the size from the last onMeasure.
						Bitmap thumbnail = ImageUtils.getImageFrompath(context, path, realWidth, realHeight, null, true);
						byte[] mbytes = FileUtils.getBytesFromPath(context, path);
						if(mbytes != null){
							String result = SDRSAUtil.byte2hex(mbytes);
							mresultString = result;
							mbytes = null;
							bundle.putString("imgbytestring", result);
						}
						bundle.putParcelable("imgobj", thumbnail);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
			}
		};
		mThread.start();
	}
}
