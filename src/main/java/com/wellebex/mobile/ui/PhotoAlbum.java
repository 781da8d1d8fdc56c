/*
 * Shows a picture for a bound DOM element and lets the user replace it with a camera shot or a
 * gallery image. A click opens a two-item dialog. The chosen branch registers this view with the
 * HSBrowser activity and starts the camera (request 1) or a picker (request 0), and onRcvResult
 * then forwards the resulting path to PhotoPreviewActivity (request 20). The path that activity
 * returns is read on a worker thread into a view-sized thumbnail and a hex string of the whole
 * file. A handler on the calling thread shows the thumbnail and writes the hex string back to the
 * element's value attribute, while applyStyle and onMeasure take size and style from the element's
 * render state.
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
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.hsbrowser.HSBrowser;
import com.wellebex.mobile.photo.PhotoPreviewActivity;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.rsautil.SDRSAUtil;
import com.wellebex.mobile.tool.Base64;
import com.wellebex.mobile.tool.FileUtils;
import com.wellebex.mobile.tool.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements Component so the renderer can bind, style and measure it, and OnRcvResultListener so
 * HSBrowser can hand it activity results; the constructor's context is cast to both HSBrowser and
 * Activity, so it must be one.
 */
public class PhotoAlbum extends ImageView implements Component,HSBrowser.OnRcvResultListener{
    String tag = "PhotoAlbum";
    private Context context;
    protected  Element element;
    protected Background background = null;
    protected Background9 background9 = null;
    protected Insets margin = new Insets(0,0,0,0);
    protected Insets padding = null;
    protected Border border = null;

    protected Length width = null;
    protected Length height = null;
    protected HexColor fontcolor = null;


    protected int realWidth = 0; //只读控件的真实大小
    protected int realHeight = 0;


    /**
     * 1 means visible; applyStyle maps any other value to GONE.
     */
    protected int visibility = 1;
    private int addwidth = 0;
    private int addheight = 0;
    private Handler handler = null;
    /**
     * Relative to the external storage root; the leading and trailing slashes let it be joined by
     * plain concatenation with the root path and the file name.
     */
    private String imgdir = "/com.wellebex.mobile/Camera/";
    private Bitmap mbitmap;
    private int defaultid = 0;
    /**
     * Path of the image last chosen: the camera target file, set before the camera starts, or the
     * resolved gallery path.
     */
    private String originalpath;
    /**
     * Watermark path handed to the preview activity; stays null when the element has no usable
     * watermarkimage attribute.
     */
    private String waterprintimgpath;
    /**
     * Item order matters: the dialog handler treats index 0 as the camera and index 1 as the
     * gallery.
     */
    private static final String[] choosestrs = {"拍照","从照片库选"};
    /**
     * Static, so every PhotoAlbum shares it. It is set on a camera result and reset to 0 on a
     * gallery result and once the loaded bitmap has been rotated.
     */
    private static int degree = 0;
    private String defaultimg = null;
    /**
     * Set from the element's disable attribute; while true, clicks do not open the chooser.
     */
    private boolean disable = false;

    @SuppressLint("NewApi")
	public PhotoAlbum(Context context,Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(mClickListener);
        // setOverScrollMode exists only from API 9, hence the version check and the NewApi
        // suppression.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
        	this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
	 @Override
	    public int getRealWidth() {
	        return realWidth;
	    }
	
	    @Override
	    public int getRealHeight() {
	        return realHeight;
	    }

	@Override
	public void applyStyle() {
		if (element != null) {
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
				if (visibility == 1) {
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.GONE);
				}
				if (padding != null) {
					this.setPadding(padding.left, padding.top, padding.right,
									padding.bottom);
				}
				renderState.release();
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				RenderState renderState = element.getRenderState();
				visibility = renderState.getVisibility();
				width = renderState.getWidth();
				height = renderState.getHeight();
				margin = renderState.getMarginInsets();
				padding = renderState.getPaddingInsets();
				background = renderState.getBackground();
				background9 = renderState.getBackground9();
				border = renderState.getBorder();
				
				if (visibility == 1) {
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.GONE);
				}
				if (padding != null) {
					this.setPadding(padding.left, padding.top, padding.right,
									padding.bottom);
				}

				if (margin != null) {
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

        // getMode on the EXACTLY constant itself gives EXACTLY, so each spec rebuilt below asks
        // for an exact size whatever mode the parent passed.
        int mode = View.MeasureSpec.getMode(View.MeasureSpec.EXACTLY);
        int mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Start from the sizes offered, so realWidth and realHeight hold them when no width or
        // height style is set.
        realWidth = mWidth;
        realHeight = mHeight;
        RenderState paRenderState = null;
        Insets paPaddingInsets = null;
        Insets paBorderInsets = null;
        // The root hsml element has no parent style to subtract; for any other element with a
        // parent, the parent's padding and border insets are fetched for the percent sums.
        if(element != null && !"hsml".equals(element.nodeName)){
            if(element.getParentElement() != null){
                paRenderState = element.getParentElement().getRenderState();
                paPaddingInsets = paRenderState.getPaddingInsets();
                paBorderInsets = paRenderState.getBorder().insets;
            }
        }

        if (width != null) {
            // length type 2: percentage of the parent, 1: absolute pixels
            if (width.lengthType == Length.PERCENT) {
                Component parentView = (Component)element.getParentElement().getView();
                if(paRenderState != null){
                    // Example: parent 400 wide, own margins 10+10, parent padding 5+5, parent
                    // border 1+1 and width 50% give (400-20-10-2)*0.5 = 184; the int cast
                    // truncates any fraction.
                    mWidth = (int) ((parentView.getRealWidth() - margin.left - margin.right - paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left - paBorderInsets.right) * (width.value / 100D));
                }else{
                    mWidth = (int) (parentView.getRealWidth() * (width.value / 100D));
                }
            }
            if (width.lengthType == Length.PIXELS) {
                mWidth = width.value;
            }
            // addwidth is added after either branch, so it also applies when the length type is
            // neither percent nor pixels and the offered width is kept.
            mWidth += addwidth;
            // Storing the final width lets children with percent widths read this view's size
            // through getRealWidth.
            realWidth = mWidth;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mWidth, mode);
        }
        if (height != null) {
            if (height.lengthType == Length.PERCENT) {
                Component parentView = (Component) element.getParentElement().getView();
                if(paRenderState != null){
                    // Same sum as the width, but rounded with Math.round rather than truncated, so
                    // 183.5 becomes 184.
                    mHeight = (int)Math.round((parentView.getRealHeight() - margin.top - margin.bottom - paPaddingInsets.top - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom) * (height.value / 100D));
                }else{
                    mHeight = (int)Math.round(parentView.getRealHeight() * (height.value / 100D));
                }
            }
            if (height.lengthType == Length.PIXELS) {
                mHeight = height.value;
            }
            mHeight += addheight;
            realHeight = mHeight;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mHeight, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The nine-patch, plain background and border go down before super.draw, so the image is
     * painted over them.
     */
    public void draw(Canvas canvas) {
        DrawUtil.drawBackground9(this, background9, canvas, null, null);
        DrawUtil.drawBackground(this, background, canvas, null, null);
        DrawUtil.drawBorder(this, border, canvas, null, null);
        super.draw(canvas);
    }
	
	@Override
	public Element getBindedElement() {
		return element;
	}

	@Override
	public void updateComponent() {
		if (element == null) {
			return;
		}

		// Posting moves applyStyle and invalidate onto the handler's thread; with no handler the
		// update is dropped.
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					applyStyle();
					invalidate();
				}
			});
		}
	}

	 private OnClickListener mClickListener = new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if(!disable){
	            	imageChooseItem(choosestrs);
	            }
	        }
	    };
	    
	    /**
	     * items must list the camera at index 0 and the gallery at index 1. Each branch registers
	     * this view as a result listener before starting the activity, so the result comes back to
	     * onRcvResult with its request code.
	     */
	    public void imageChooseItem(CharSequence[] items) {
			AlertDialog imageDialog = new AlertDialog.Builder(context).setTitle(null)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 1) {
								Intent pickIntent = new Intent(Intent.ACTION_PICK);
								pickIntent
										.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
								((HSBrowser) context).addOnRcvResultListener(PhotoAlbum.this);
								((Activity)context).startActivityForResult(Intent.createChooser(pickIntent, "选择图片"), 0);
							} else if (item == 0) {
								// An empty path, left when external storage is not mounted, makes
								// the camera branch do nothing.
								String savePath = "";
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									savePath = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ imgdir;
									File savedir = new File(savePath);
									if (!savedir.exists())
										savedir.mkdirs();
								}

								if (!TextUtils.isEmpty(savePath)) {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyyMMddHHmmss");
									String timeStamp = sdf.format(new Date());
									// The name is wpk_ followed by a yyyyMMddHHmmss stamp and
									// .jpg, so names have one-second resolution.
									String fileName = "wpk_" + timeStamp + ".jpg";

									File out = new File(savePath, fileName);
									Uri uri = Uri.fromFile(out);
									String originalImgPath = savePath + fileName;

									Intent intent = new Intent();
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// EXTRA_OUTPUT tells the camera to write the full image to
									// this file rather than returning a small thumbnail in the
									// result.
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											uri);

									// Saved before the camera starts because the camera result
									// intent carries no path; onRcvResult reads it back.
									originalpath = originalImgPath;
									
									((HSBrowser)context).addOnRcvResultListener(PhotoAlbum.this);
									((Activity)context).startActivityForResult(Intent
											.createChooser(intent, "拍照"), 1);
								}
							}
						}
					}).create();
			// If show throws, the exception is dropped and no dialog appears.
			try{
			   imageDialog.show();
			}catch(Exception e){
				
			}
		}

	    @Override
	    public void initComponent(Context context) {
	        if (element != null) {
	        	String value = element.getAttribute("value");
	        	// Only the exact string true disables the view; a missing attribute leaves it
	        	// enabled.
	        	disable = "true".equals(element.getAttribute("disable"))?true:false;
	        	if(value != null && !"".equals(value)){
		    		// The value attribute holds the image file as a hex string, the same form
		    		// startloadImg writes back, so a stored picture reappears on rebinding.
		    		byte[] valueByte = Base64.hex2byte(value);
		    		// decodeByteArray returns null for bytes it cannot decode, which leaves the
		    		// view empty.
		    		Bitmap bmp = BitmapFactory.decodeByteArray(valueByte, 0, valueByte.length);
		    		setImageBitmap(bmp);
		        }else{
		        	defaultimg = element.getAttribute("defaultimg");
		        	if(defaultimg != null && defaultimg.length()>0){
		        		// Example: defaultimg photo becomes photo.png, opened from the app's
		        		// assets; a failed open only prints the stack trace.
		        		if(!defaultimg.endsWith(".png")){
		        			defaultimg += ".png";
		        		}
		        		try {
							setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(defaultimg)));
						} catch (IOException e) {
							e.printStackTrace();
						}
		        	}
		        }
	        	element.refreshRenderState();
	            String waterpath = element.getAttribute("watermarkimage");
	            if(waterpath != null){
	                waterpath = waterpath.trim();
	                if(!TextUtils.isEmpty(waterpath)){
	                    if(waterpath.startsWith("file:///")){
	                        waterprintimgpath = waterpath.substring("file:///".length());
	                    }else{
	                        waterprintimgpath = waterpath;
	                    }
	                    if(!waterprintimgpath.endsWith(".png")){
	                        waterprintimgpath += ".png";
	                    }
	                    System.out.println("waterprint : " + waterprintimgpath);
	                }
	            }
	        }
	    }

	    @Override
	    public void bindElement(Element element) {
	        this.element = element;
	        this.element.bindView(this);
	        initComponent(context);
	        applyStyle();
	    }

	    @Override
	    public void releaseResouces() {
	        // Clearing the element means a handler message arriving later no longer writes the
	        // value attribute.
	        element = null;
	        if(mresultString != null){
	        	mresultString = null;
	        }
	        
	        if(mThread != null && mThread.isAlive()){
	        	mThread.interrupt();
	        }
	        // Recycled at unbind, not at detach: a view detached and attached again (scrolled out
	        // and back) still draws this bitmap.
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
			if(resultCode == Activity.RESULT_OK && requestCode == 1){
				String path = originalpath;
				Intent photointent = new Intent();
				photointent.putExtra("imgpath", path);
				// The rotation of the saved shot is kept in the static degree until the loaded
				// bitmap is turned.
				degree = ImageUtils.getBitmapDegree(path);
				photointent.putExtra("waterimgpath", waterprintimgpath);
				photointent.setClass(context, PhotoPreviewActivity.class);
				((Activity)context).startActivityForResult(photointent, 20);
			}else if(resultCode == Activity.RESULT_OK && requestCode == 0){
				// A gallery image takes no turn, whatever a dropped camera shot left.
				degree = 0;
				Uri thisUri = data.getData();
				String thePath = "";
				if(thisUri != null){
					// ImageUtils resolves the content Uri to a file path; with a null Uri the
					// preview gets an empty path and originalpath keeps its old value.
					thePath = ImageUtils.getPath(context, thisUri);
					originalpath = thePath;
				}
				Intent photointent = new Intent();
				photointent.putExtra("imgpath", thePath);
				photointent.putExtra("waterimgpath", waterprintimgpath);
				photointent.setClass(context, PhotoPreviewActivity.class);
				((Activity)context).startActivityForResult(photointent, 20);
			}else if(requestCode == 20){
				if(data != null && !"".equals(data)){
					// The preview returns the file to show under progresspath; an empty or missing
					// value leaves the current picture in place.
					String path = data.getStringExtra("progresspath");
					if(!TextUtils.isEmpty(path)){
						startloadImg(path);
					}
				}
				((HSBrowser)context).removeOnRcvResultListener(this);
			}else{
				((HSBrowser)context).removeOnRcvResultListener(this);
			}
		}
				
		 private String mresultString;
		    private Thread mThread;
			/**
			 * Reads the file on a new thread and hands the results to a handler created here,
			 * which binds to the looper of the calling thread, so the view is touched only there.
			 * If the path is empty or the file is missing, no message is sent and nothing changes.
			 */
			private void startloadImg(final String path) {
				Handler mhandler = new Handler() {
					public void handleMessage(final Message msg) {
						switch (msg.what) {
						case 1:

							// The old bitmap is recycled before the new one replaces it; mbitmap
							// is set only here, so it never refers to the initial or default image
							// set by initComponent.
							if(mbitmap != null && !mbitmap.isRecycled()){
								mbitmap.recycle();
								mbitmap = null;
								System.gc();
							}
							
							Bundle bundle = msg.getData();
							if(bundle != null){
								String result = bundle.getString("imgbytestring");
								if(result != null){
									System.out.println("result : " + result.length());
									if(element != null){
										// Storing the hex string in value lets initComponent
										// decode the same picture on a later bind.
										element.setAttribute("value", result);
									}
								}
								
								Bitmap newbitmap = bundle.getParcelable("imgobj");
								// degree is static, so it is read and reset once here; the rotated
								// copy replaces the thumbnail.
								if(degree != 0){
									newbitmap = ImageUtils.rotateBitmapByDegree(newbitmap, degree);
									degree = 0;
								}
								mbitmap = newbitmap;
								setImageBitmap(mbitmap);
							}
							break;
						default:
							break;
						}
					}
				};
				
				mThread = new Thread() {
					public void run() {
						if(!TextUtils.isEmpty(path) && (new File(path)).exists()){
							System.out.println("exist.......................");
							Message msg = new Message();
							msg.what = 1;
							Bundle bundle = new Bundle();
							// The thumbnail is scaled to the measured view size, while the full
							// file is read separately for the hex string.
							Bitmap thumbnail = ImageUtils.getImageFrompath(context, path, realWidth, realHeight,
									null, true);
							byte[] mbytes = FileUtils.getBytesFromPath(context, path);
							String result = null;
							if(mbytes != null){
								// Each byte becomes two hex characters, so a 1 MB file gives a
								// string of about two million characters.
								result = SDRSAUtil.byte2hex(mbytes);
								mresultString = result;
								mbytes = null;
								bundle.putString("imgbytestring", result);
							}
							Log.d(tag, "thb_bitmap:"+thumbnail.getWidth()+"--"+thumbnail.getHeight());
							
							bundle.putParcelable("imgobj", thumbnail);
							msg.setData(bundle);
							mhandler.sendMessage(msg);
							
						}
					}

				};
				mThread.start();
			}
}
