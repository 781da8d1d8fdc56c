/*
 * Shows a picture whose path arrives in the launching intent and lets the user cancel, crop it in
 * the CropImage activity, or confirm it; confirming returns the path of a compressed, optionally
 * watermarked copy. The layout is built in code with fixed view ids that initView and the click
 * listener look up again. Each window focus gain starts a background decode sized to the image
 * view, and a main-thread Handler swaps it into previewBitmap after recycling the old bitmap.
 * Confirming runs a second thread that reuses an existing thumb_ file or writes one, and its
 * handler finishes with RESULT_OK and the path under "progresspath", or with RESULT_CANCELED.
 */
package com.wellebex.mobile.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellebex.mobile.tool.FileUtils;
import com.wellebex.mobile.tool.ImageUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoPreviewActivity extends Activity {
	private String tag = "PhotoPreviewActivity";
	private Context context = this;
	private View mScreenlayout;
	private Button mOkBtn;
	private Button mCancelBtn;
	private Button mCutBtn;
	// 压缩图保存目录
	private String imgdir = "/com.wellebex.mobile/Camera/";
	/**
	 * Last bitmap decoded for the preview. When a rotation is applied, the view shows a rotated
	 * copy while this field keeps the unrotated one. Whoever replaces it recycles the old one
	 * first.
	 */
	private Bitmap previewBitmap;
	/**
	 * Holds only the preview decode thread. The compression thread in createCompressedBitmap is
	 * not stored.
	 */
	private Thread mThread;
	// 预览图View
	private ImageView previewImageView;
	/**
	 * Path from the "imgpath" extra. onActivityResult replaces it when the crop screen returns
	 * only bitmap data.
	 */
	private String mpathString;
	/**
	 * Asset-relative watermark path from the "waterimgpath" extra. When it is null, thumbnails are
	 * saved without a watermark.
	 */
	private String mWaterimgpathString;
	// 压缩图保存文件的文件路径
	private String mCompressedPath;
	/**
	 * Image view size, captured on the main thread in startPreview and read by the decode thread
	 * as the target size.
	 */
	private int width;
	private int height;
	// 图片裁剪的ACTIVITY 的ID
	private int IMAGECUT = 4033;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view tree must be attached before initView, because initView finds the buttons and
		// image by the ids assigned in initContentView.
		mScreenlayout = initContentView();
		setContentView(mScreenlayout);
		mpathString = this.getIntent().getStringExtra("imgpath");
		mWaterimgpathString = this.getIntent().getStringExtra("waterimgpath");
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests interruption of a preview decode that is still running when the activity is
		// destroyed.
		if (mThread != null && mThread.isAlive()) {
			mThread.interrupt();
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
			System.gc();
		}
	}

	/**
	 * Runs on every focus gain, including the return from the crop screen, so mpathString is
	 * decoded again each time. By then the view has normally been laid out, so startPreview reads
	 * a real size.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			startPreview(mpathString);
	}

	// 初始化视图
	private View initContentView() {
		RelativeLayout rLayout = new RelativeLayout(this);
		rLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
		// vp
		RelativeLayout.LayoutParams vp_rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Keeps the image above the option bar; 200 is the id given to the bar below.
		vp_rlp.addRule(RelativeLayout.ABOVE, 200);
		// Reads the FILL_PARENT constant (-1), not a measured width. This local hides the width
		// field.
		int width = vp_rlp.width;
		System.out.println("width:" + width);
		ImageView img = new ImageView(this);
		// initView looks the image up by id 199.
		img.setId(199);
		img.setLayoutParams(vp_rlp);

		// option bar
		RelativeLayout opbar_rlayout = new RelativeLayout(this);
		opbar_rlayout.setId(200);
		RelativeLayout.LayoutParams opbar_rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		opbar_rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		opbar_rlayout.setLayoutParams(opbar_rlp);

		float density = getResources().getDisplayMetrics().density;
		// Converts 80 dp to pixels, rounded. For example, density 1.5 gives (int)(120 + 0.5) = 120
		// px.
		int opbar_btnwidth = (int) (80.0f * density + 0.5f);
		// cancel btn
		Button mCancelButton = new Button(this);
		// The click listener switches on ids 2001 to 2003.
		mCancelButton.setId(2001);
		RelativeLayout.LayoutParams cancelBtn_rlp = new RelativeLayout.LayoutParams(
				opbar_btnwidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding are raw pixels and are not scaled by density.
		cancelBtn_rlp.leftMargin = 10;
		cancelBtn_rlp.bottomMargin = 10;
		cancelBtn_rlp.topMargin = 10;
		mCancelButton.setPadding(10, 10, 10, 10);
		mCancelButton.setLayoutParams(cancelBtn_rlp);
		mCancelButton.setText("取消");

		// ok btn
		Button mOkButton = new Button(this);
		mOkButton.setId(2002);
		RelativeLayout.LayoutParams okBtn_rlp = new RelativeLayout.LayoutParams(
				opbar_btnwidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		okBtn_rlp.rightMargin = 10;
		okBtn_rlp.bottomMargin = 10;
		okBtn_rlp.topMargin = 10;
		// The OK button sits on the right, the cut button is centered, and the cancel button keeps
		// the default left position.
		okBtn_rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mOkButton.setPadding(10, 10, 10, 10);
		mOkButton.setLayoutParams(okBtn_rlp);
		mOkButton.setText("确定");
		
		//cut btn
		Button mCutButton = new Button(this);
		mCutButton.setId(2003);
		RelativeLayout.LayoutParams cutBtn_rlp = new RelativeLayout.LayoutParams(
				opbar_btnwidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cutBtn_rlp.rightMargin = 10;
		cutBtn_rlp.bottomMargin = 10;
		cutBtn_rlp.topMargin = 10;
		cutBtn_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mCutButton.setPadding(10, 10, 10, 10);
		mCutButton.setLayoutParams(cutBtn_rlp);
		mCutButton.setText("裁剪");

		opbar_rlayout.addView(mCancelButton);
		opbar_rlayout.addView(mOkButton);
		opbar_rlayout.addView(mCutButton);
		rLayout.addView(img);
		rLayout.addView(opbar_rlayout);

		return rLayout;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// These ids must match the ones set in initContentView, or the lookups return null.
		mCancelBtn = (Button) findViewById(2001);
		mOkBtn = (Button) findViewById(2002);
		mCutBtn = (Button) findViewById(2003);
		mCancelBtn.setOnClickListener(mBtnClickListener);
		mOkBtn.setOnClickListener(mBtnClickListener);
		mCutBtn.setOnClickListener(mBtnClickListener);
		previewImageView = (ImageView) findViewById(199);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}


	/**
	 * 功能：在预览图中预览
	 * 
	 * @param pathString
	 *            预览的图片路径
	 */
	private void startPreview(final String pathString) {
		// 获取预览图View的宽高
		width = previewImageView.getWidth();
		height = previewImageView.getHeight();
		// The no-argument Handler binds to the looper of the calling thread. startPreview is
		// called from onWindowFocusChanged, so handleMessage runs on the main thread and may touch
		// views.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					// Recycles the previous preview before keeping the new one, so only one
					// decoded preview is held at a time.
					if (previewBitmap != null && !previewBitmap.isRecycled()) {
						previewBitmap.recycle();
						previewBitmap = null;
						System.gc();
					}
					Bitmap mBitmap = (Bitmap) msg.obj;
					previewBitmap = mBitmap;
					// The rotation is read from the file path, not from the bitmap.
					int degree = ImageUtils.getBitmapDegree(pathString);
					if (degree > 0)
						mBitmap = ImageUtils.rotateBitmapByDegree(mBitmap,
								degree);
					previewImageView.setImageBitmap(mBitmap);
				}
			};
		};
		mThread = new Thread() {
			public void run() {
				// An empty or missing path posts nothing, so the view keeps whatever it showed
				// before.
				if (!TextUtils.isEmpty(pathString)) {
					File cutfile = new File(pathString);
					if (cutfile.exists()) {
						System.out.println("exist.......................");
						Bitmap thb_bitmap = ImageUtils.getImageFrompath(context,
								pathString,
								width, height, Bitmap.Config.RGB_565, false);
						// 图片无效则直接返回
						if(thb_bitmap == null)
						{
							// The worker thread has no looper, so one is prepared for the Toast.
							// Looper.loop() then blocks this thread, and the message below is not
							// sent while the loop runs.
							Looper.prepare();
							Toast.makeText(PhotoPreviewActivity.this, "图片格式错误！", Toast.LENGTH_SHORT).show();
							finish();
							Looper.loop();
						}
						// Message code 1 carries the decoded bitmap to the handler.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = thb_bitmap;
						handler.sendMessage(msg);

					}
				}
			}
		};
		mThread.start();
	}
	
	private void cut()
	{
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path",mpathString);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// The crop result comes back to onActivityResult under IMAGECUT with a 3:2 aspect ratio.
		startActivityForResult(intent,IMAGECUT);
	}
	
	
	/**
	 * 功能：预览按钮点击事件处理
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case 2001:
				cancel();
				break;
			case 2002:
				doOkBtn();
				break;
			case 2003:
				cut();
				break;
			}
		}
	};
	
	/**
	 * With a path present, the result is set later by the compression handler. Exceptions are only
	 * printed, and the activity stays open.
	 */
	private void doOkBtn() {
		try {
			if (!TextUtils.isEmpty(mpathString)) {
				createCompressedBitmap(mpathString);
			}else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：取消预览
	 */
	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 回到上一页
	 * 
	 * @param res
	 *            是否压缩成功
	 */
	private void returntopre(boolean res) {
		if (res) {
			Intent intent = new Intent();
			// Callers read the compressed file path under the "progresspath" key.
			intent.putExtra("progresspath", mCompressedPath);
			setResult(RESULT_OK, intent);

		} else {
			// 向上层返回 压缩异常
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other requests and canceled crops.
		if(requestCode != IMAGECUT || resultCode != RESULT_OK)
			return;
		// The crop screen may return a file path. When it does not, the cropped bitmap in the
		// "data" extra is written to /wellebex/ on external storage as wpk_ followed by a 14-digit
		// timestamp and .jpg.
		String path = data.getStringExtra("image-path");
		if(path == null)
		{
			// 保存Bitmap到SD卡
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = dateFormat.format(new Date());
			String fileName = "wpk_" + timeStamp + ".jpg";
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/wellebex/" + fileName;
			File savedir = new File(path).getParentFile();
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// mpathString changes before the bitmap check, so later previews and the confirm step
			// use this new path.
			mpathString = path;
			Bitmap cutpic = data.getParcelableExtra("data");
			if(cutpic == null)
				return;
			try {
				ImageUtils.saveImage(context,mpathString,cutpic);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
			System.gc();
		}
		// Decodes at full size on the main thread. onWindowFocusChanged will decode mpathString
		// again when focus returns.
		previewBitmap = BitmapFactory.decodeFile(mpathString);
		// 更新预览图
		previewImageView.setImageBitmap(previewBitmap);
	}

	/**
	 * 获取压缩图片并保存至本地文件
	 * 
	 * @param originalImgPath
	 */
	private void createCompressedBitmap(final String originalImgPath) {

		if (originalImgPath != null) {

			// The dialog stays up until the handler receives the worker's message.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在处理图片");
			dialog.show();

			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					// The preview bitmap is taken off its view, which may still draw, and recycled
					// before the result is returned, since the activity finishes in both cases.
					if (previewBitmap != null && !previewBitmap.isRecycled()) {
						previewImageView.setImageBitmap(null);
						previewBitmap.recycle();
						previewBitmap = null;
						System.gc();
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Code 1 means mCompressedPath is set; -1 means decoding or saving failed.
					switch (msg.what) {
					case 1:
						returntopre(true);
						break;
					case -1:
						// 向上层返回 压缩异常
						returntopre(false);
						break;
					}
				}
			};// handler

			new Thread() {
				public void run() {
					// Thumbnails go into imgdir under external storage, created if absent.
					String savePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + imgdir;
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}

					final String largeFileName = FileUtils
							.getFileName(originalImgPath);
					final String largeFilePath = savePath + largeFileName;
					// A source already named thumb_..., whose same-named file exists in the save
					// directory, is used as is. For example, .../thumb_a.jpg is reused when
					// savePath + "thumb_a.jpg" exists.
					if (largeFileName.startsWith("thumb_")
							&& (new File(largeFilePath)).exists()) {
						// 已是压缩图，直接使用
						mCompressedPath = largeFilePath;
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					} else {
						final String thumbFileName = "thumb_"
								+ largeFileName;
						final String theThumbnailPath = savePath
								+ thumbFileName;
						// An existing thumb_ file with the same name is reused without
						// re-encoding, even if the original has changed since.
						if ((new File(theThumbnailPath)).exists()) {
							// 仅保存压缩图的保存路径
							mCompressedPath = theThumbnailPath;
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							try {
								// 根据原图路径获得缓存图
								Bitmap thb_bitmap = ImageUtils
										.getImageFrompath(context,
												originalImgPath,
												800, 0, null,
												true);
								// 加载到水印图片 进行水印之后再保存缓存图
								Bitmap waterBitmap = null;
								// The watermark is loaded from assets and scaled to a fixed 144 x
								// 143 pixels.
								if (mWaterimgpathString != null) {
									Bitmap bit = ImageUtils
											.getImageFrompath(
													context,
													"assets://"
															+ mWaterimgpathString,
													0, 0, null, false);
									waterBitmap = Bitmap.createScaledBitmap(
											bit, 144, 143, false);
									bit.recycle();
									bit = null;
								}

								if (waterBitmap != null
										&& thb_bitmap != null) {
									// 水印绘制
									int sw = thb_bitmap.getWidth();
									int sh = thb_bitmap.getHeight();
									int dw = waterBitmap.getWidth();
									int dh = waterBitmap.getHeight();
									// Centers the watermark. For example, an 800 x 600 image gives
									// x = 656 / 2 = 328 and y = 457 / 2 = 228 by integer division.
									// Only x is passed through Math.abs.
									Bitmap waterprintedBitmap = ImageUtils
											.getWithWaterPrintedImage(
													thb_bitmap,
													waterBitmap,
													Math.abs((sw - dw) / 2),
													(sh - dh) / 2);
									thb_bitmap.recycle();
									thb_bitmap = null;
									waterBitmap.recycle();
									waterBitmap = null;
									// 保存新生成的缩略图
									ImageUtils.saveImageToSD(
											context,
											theThumbnailPath,
											waterprintedBitmap,
											80);
									// The watermarked bitmap was saved at quality 80 above and is
									// recycled once written.
									waterprintedBitmap.recycle();
									waterprintedBitmap = null;
									System.gc();

								} else if (thb_bitmap != null) {
									// 保存新生成的缩略图
									ImageUtils.saveImageToSD(context,
											theThumbnailPath, thb_bitmap,
											80);
									thb_bitmap.recycle();
									thb_bitmap = null;
									System.gc();
								} else {
									// An image that cannot be decoded saves no thumbnail.
									throw new IOException("cannot decode " + originalImgPath);
								}

								// 新生成缩略图的保存路径
								mCompressedPath = theThumbnailPath;

								// Only set after a successful save, so mCompressedPath names a
								// file that exists.
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (IOException e) {
								// IOException from a failed decode or save reports -1. Other
								// exceptions are not caught here, and the handler is not called
								// for them.
								e.printStackTrace();
								Message msg = new Message();
								msg.what = -1;
								handler.sendMessage(msg);
							}
						}
					}
				}// run
			}.start();
		}
	}
}
