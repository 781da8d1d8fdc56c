/*
 * Shows a row of image wheels for a document element and runs one draw ("lottery") round at a
 * time. The element's "value" attribute, split on '|', decides how many wheels there are and where
 * each starts. Each wheel shows the images named by the element's "param" children. startLottery
 * spins the wheels, requests the element's "url" and starts a countdown. When the countdown ends,
 * stopLottery is called or the request fails, doTimeout scrolls each wheel to the index the server
 * returned, or back to its initial index. Once every wheel has stopped, the "onresult" script runs
 * and a new round may start.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.dom.script.ScriptExecutor;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.net.Request;
import com.wellebex.mobile.net.RequestListener;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.tool.CommTool;
import com.wellebex.mobile.tool.ImageUtils;

import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.AbstractWheelAdapter;
import kankan.wheel.OnWheelScrollListener;
import kankan.wheel.WheelView;

public class SlotMachine extends LinearLayout implements Embed,
		LotteryInterface {

	/**
	 * Tick spacing of the countdown in milliseconds; the total length comes from timeout, which is
	 * in seconds.
	 */
	private static final int INTERVAL_MILLS = 1000;
	/**
	 * Server replies are split on this character into exactly three parts: wheel indices, prize
	 * and result.
	 */
	private static final char RESULT_SPLIT_CHAR = '=';
	/**
	 * Separates the per-wheel item indices, for example "3|0|5" for three wheels.
	 */
	private static final char VALUE_SPLIT_CHAR = '|';
	private static final String TAG = SlotMachine.class.getSimpleName();
	private StyledDocument mStyledDocument;
	protected Element element;
	protected Background background = null;
	protected Background9 background9 = null;

	protected Insets margin = new Insets(0, 0, 0, 0);
	protected Insets padding = null;

	protected Border border = null;

	protected Length width = null;
	protected Length height = null;
	protected HexColor fontcolor = null;
	protected int realWidth = 0;
	protected int realHeight = 0;
	protected int visibility = 1;
	private Handler handler;

	private int addwidth = 0;
	private int addheight = 0;
	/**
	 * 倒计时，单位s
	 */
	private int timeout = 30;
	/**
	 * True from startLottery until doTimeout; a response that arrives after that is discarded
	 * rather than applied.
	 */
	private boolean isTiming = false;

	private MyCountDownTimer timer;
	/**
	 * Parallel arrays indexed by wheel: mWheelStoped[i] becomes true when mWheelViews[i] reports
	 * that its scroll has finished.
	 */
	private WheelView[] mWheelViews;
	private boolean mWheelStoped[];
	/**
	 * Makes sure the onresult script runs once per round even if more finish events arrive;
	 * startMixSlot clears it.
	 */
	private boolean isScrollend = false;

	/**
	 * value 属性值
	 */
	private String mOwnValue;

	/**
	 * Wheel indices from the current round's server reply; null until one arrives, so stopping
	 * falls back to mOwnValue.
	 */
	private String mReturnValue;

	private String[] mOwnValueSplitStrs;

	private NetClient mNetClient;

	private String mlotteryflowurl;
	private String mlotteryprize;
	private String mlotteryresult;
	/**
	 * canstart blocks a new round until all wheels have stopped; canstop lets stopLottery act only
	 * while a round is under way.
	 */
	private boolean canstart = true;
	private boolean canstop = false;

	/**
	 * 摇奖结束后onresult的回调事件执行器
	 */
	private ScriptExecutor mScriptExecutor;

	/**
	 * 摇奖结束后onresult内的script脚本
	 */
	private String mlotteryonresult;

	private Context context;

	/**
	 * The handler must belong to the UI thread; view updates, the countdown and error handling are
	 * posted to it.
	 */
	public SlotMachine(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	@Override
	public int getRealWidth() {
		return this.realWidth;
	}

	@Override
	public int getRealHeight() {
		return this.realHeight;
	}

	@Override
	public void applyStyle() {
		if (element != null) {
			element.refreshRenderState();
			// Inside a FrameLayout the parent's layout params are kept and margins are not
			// applied; any other parent gets fresh wrap-content LinearLayout params carrying the
			// margins.
			if (getParent() != null && getParent() instanceof FrameLayout) {
				RenderState renderState = element.getRenderState();
				visibility = renderState.getVisibility();
				width = renderState.getWidth();
				height = renderState.getHeight();
				padding = renderState.getPaddingInsets();
				background = renderState.getBackground();
				background9 = renderState.getBackground9();
				border = renderState.getBorder();
				// Style visibility 1 means shown; any other value removes the view from layout
				// (GONE), not just hides it.
				if (visibility == 1) {
					this.setVisibility(android.view.View.VISIBLE);
				} else {
					this.setVisibility(android.view.View.GONE);
				}
				if (padding != null)
					this.setPadding(padding.left, padding.top, padding.right,
							padding.bottom);
				renderState.release();
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
					this.setVisibility(android.view.View.VISIBLE);
				} else {
					this.setVisibility(android.view.View.GONE);
				}
				if (padding != null)
					this.setPadding(padding.left, padding.top, padding.right,
							padding.bottom);

				if (margin != null) {
					lp.leftMargin = margin.left;
					lp.topMargin = margin.top;
					lp.rightMargin = margin.right;
					lp.bottomMargin = margin.bottom;
				}
				setLayoutParams(lp);
				renderState.release();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Getting the mode of the EXACTLY constant gives EXACTLY, so every size forced below is an
		// exact size.
		int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		this.realWidth = measuredWidth;
		this.realHeight = measuredHeight;

		RenderState paRenderState = null;
		Insets paPaddingInsets = null;
		Insets paBorderInsets = null;

		// Parent padding and border are only collected for a non-root element with a parent;
		// percent heights subtract them.
		if (this.element != null && !"hsml".equals(this.element.nodeName)
				&& this.element.getParentElement() != null) {
			paRenderState = this.element.getParentElement().getRenderState();
			paPaddingInsets = paRenderState.getPaddingInsets();
			paBorderInsets = paRenderState.getBorder().insets;
		}

		// The width is used as a plain pixel value whatever its length type, plus addwidth.
		if (width != null) {
			measuredWidth = width.value;
			measuredWidth += this.addwidth;

			this.realWidth = measuredWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
					specMode);
		}
		if (height != null) {
			// percent height
			if (height.lengthType == 2) {
				Component parentView = (Component) this.element
						.getParentElement().getView();
				if (paRenderState != null) {
					measuredHeight = (int) Math.round((parentView
							.getRealHeight()
							- this.margin.top
							- this.margin.bottom
							- paPaddingInsets.top - paPaddingInsets.bottom
							- paBorderInsets.top - paBorderInsets.bottom)
							* (height.value / 100.0));
				} else {
					measuredHeight = (int) Math.round(parentView
							.getRealHeight() * (height.value / 100.0));
				}

			}
			// pixel height
			if (height.lengthType == 1) {
				measuredHeight = height.value;
			}
			measuredHeight += this.addheight;
			this.realHeight = measuredHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
					specMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		// Backgrounds and border are painted before super.draw so the wheels appear on top of
		// them.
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
		// Posted to the handler because style and invalidate must run on the UI thread, whichever
		// thread asks for the update.
		if (element != null && handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					applyStyle();
					invalidate();
				}
			});
		}
	}

	@Override
	public void initComponent(Context context) {
		if (element != null) {
			// Assumes the owner document is a StyledDocument; the net client and script executor
			// taken from it are used later by sendLotteryReq and the scroll listener.
			mStyledDocument = (StyledDocument) element.ownerDocument;
			mNetClient = mStyledDocument.getRendererContext().getNetClient();
			mScriptExecutor = mStyledDocument.scriptExecutor;
			element.refreshRenderState();
			element.getRenderState();
			// A missing or non-numeric "timeout" keeps the default of 30 seconds.
			timeout = CommTool.parseInt(element.getAttribute("timeout"),
					timeout);

			mOwnValue = element.getAttribute("value");
			// Without a non-blank value no wheels are created, so startLottery spins nothing and
			// the onresult script never fires.
			if (isNotBlankOrNull(mOwnValue)) {
				mOwnValueSplitStrs = CommTool.splitWorker(mOwnValue,
						VALUE_SPLIT_CHAR, false);
				if (mOwnValueSplitStrs != null) {
					initWheels(mOwnValueSplitStrs);
				}
			}

			mlotteryflowurl = element.getAttribute("url");

			mlotteryprize = element.getAttribute("prize");
			mlotteryresult = element.getAttribute("result");
			mlotteryonresult = element.getAttribute("onresult");
		}
	}

	@Override
	public void bindElement(Element element) {
		// The element has to be set and bound before initComponent, which reads its attributes,
		// and before applyStyle, which reads its render state.
		this.element = element;
		this.element.bindView(this);

		initComponent(context);

		applyStyle();
	}

	@Override
	public void releaseResouces() {
		// With element null, updateComponent and applyStyle do nothing and the scroll listener
		// skips the onresult script.
		this.element = null;
	}

	@Override
	public void unbindElement() {
		releaseResouces();
	}

	@Override
	public void destoryComponent() {

	}

	@Override
	public ArrayList<Element> getEmbedParams() {
		return element != null ? element
				.getElementsByTagName("param") : null;
	}

	/**
	 * False for null, empty and whitespace-only strings.
	 */
	private boolean isNotBlankOrNull(String value) {
		return !TextUtils.isEmpty(value) && value.trim().length() != 0;
	}

	private void startCountDownTime() {
		// The timer is built once, so the timeout read at first start holds for every later round.
		if (timer == null) {
			timer = new MyCountDownTimer(timeout * 1000, INTERVAL_MILLS);
		}
		timer.start();
	}

	private void stopCountDownTime() {
		if (timer != null) {
			timer.cancel();
		}
	}

	private void startMixSlot() {
		isScrollend = false;
		if (mWheelViews != null) {
			int len = mWheelViews.length;
			for (int i = 0; i < len; i++) {
				// Stopped flags are cleared first so the scroll listener waits for every wheel of
				// this round.
				mWheelStoped[i] = false;
				mWheelViews[i].startRunning();
			}
		}
	}

	private void doTimeout() {
		// Clearing isTiming first makes any later response be ignored; doTimeout can come from the
		// timer, stopLottery or a request error.
		isTiming = false;
		if (mReturnValue != null) {
			stopMixSlot(mReturnValue);
		} else {
			System.out.println("dotimeout null");
			stopMixSlot(null);
		}
		stopCountDownTime();
	}

	private void stopMixSlot(String value) {
		int len = 0, wheelCount = 0;
		String[] splitStrings = null;
		// A blank value falls back to the initial "value" indices, so the wheels return to where
		// they started; with no initial value the wheels are left running.
		if (!isNotBlankOrNull(value)) {
			if (isNotBlankOrNull(mOwnValue)) {
				if (mOwnValueSplitStrs == null) {
					mOwnValueSplitStrs = CommTool.splitWorker(mOwnValue,
							VALUE_SPLIT_CHAR, false);
				}
				splitStrings = mOwnValueSplitStrs;
			} else {
				return;
			}
		} else {
			splitStrings = CommTool.splitWorker(value, VALUE_SPLIT_CHAR, false);
		}
		if (splitStrings != null) {
			len = splitStrings.length;
			if (mOwnValueSplitStrs != null) {
				wheelCount = mOwnValueSplitStrs.length;
				// Index count must match the wheel count; otherwise only a log line is written and
				// no wheel is told to stop.
				if (len != wheelCount) {
					Log.d(TAG, "the value split is not equal!");
				} else {
					for (int i = 0; i < len; i++) {
						// A non-numeric entry becomes -1 and is passed on to the wheel as it is.
						int itemindex = CommTool.parseInt(splitStrings[i], -1);
						if (mWheelViews[i] != null) {
							System.out.println("stop scroll to...");
							mWheelViews[i].stopScrollToItem(itemindex);
						}
					}
				}
			}
		}
	}

	private void sendLotteryReq() {
		final long sentAt = System.currentTimeMillis();
		if (TextUtils.isEmpty(mlotteryflowurl))
			return;
		// The "url" attribute may be relative; it is resolved against the document's own URL.
		URI lotteryUri = element.ownerDocument.url.resolve(
				URI.create(mlotteryflowurl));
		Request request = new Request(lotteryUri);
		request.method = 0;

		request.contentType = 100;
		request.addListener(new RequestListener() {

			@Override
			public void onError(Object obj) {
				System.out
						.println("SlotMachine.sendLotteryReq().new RequestListener() {...}.onError()");
				final long failedAt = System.currentTimeMillis();
				// let the wheels spin for at least 3 seconds before stopping
				if (failedAt - sentAt < 3000) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mReturnValue = null;
							doTimeout();
						}
					}, 3000 - (failedAt - sentAt));
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							mReturnValue = null;
							doTimeout();
						}
					});
				}
			}

			@Override
			public void onData(byte[] data) {
				// Only a reply received while the round is still timing is used; a late reply just
				// clears mReturnValue.
				if (isTiming) {
					String body = new String(data);
					System.out.println("&&&" + body);
					String[] strs = CommTool.splitWorker(body,
							RESULT_SPLIT_CHAR, false);
					if (strs != null) {
						if (strs.length != 3) {
							Log.d(TAG, "respone result format is not correct!");
						} else {
							// For a body such as "1|2|0=p=r", mReturnValue becomes "1|2|0" and the
							// element's attributes are updated so scripts can read the outcome.
							mReturnValue = strs[0];

							mlotteryprize = strs[1];
							mlotteryresult = strs[2];
							// 更新属性值
							element.setAttribute("value", mReturnValue);
							element.setAttribute("prize", mlotteryprize);
							element.setAttribute("result", mlotteryresult);
						}
					}
				} else {
					mReturnValue = null;
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onAfData(byte[] data) {
			}
		});
		mNetClient.sendPacket(request);

	}

	/**
	 * Shared by all wheels; it finds which wheel finished by identity in mWheelViews.
	 */
	private OnWheelScrollListener mScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int j = 0;
			int len = mWheelViews.length;
			for (j = 0; j < len; j++) {
				if (wheel == mWheelViews[j]) {
					mWheelStoped[j] = true;
					break;
				}
			}
			boolean anyRunning = false;
			for (j = 0; j < len; j++) {
				if (!mWheelStoped[j]) {
					anyRunning = true;
					break;
				}
			}
			// Reached once the last wheel stops: it reopens startLottery, closes stopLottery and
			// runs the onresult script with the element.
			if (!anyRunning && !isScrollend) {
				isScrollend = true;
				canstart = true;
				canstop = false;
				if (element != null) {
					System.out
							.println("SlotMachine.enclosing_method()");
					mScriptExecutor.execute(element, mlotteryonresult);
				}
			}
		}
	};

	/**
	 * Builds one wheel per index entry, each with its own adapter over the same param images.
	 */
	private void initWheels(String[] itemIndices) {
		if (itemIndices != null) {
			int num = itemIndices.length;
			mWheelViews = new WheelView[num];
			mWheelStoped = new boolean[num];
			for (int i = 0; i < num; i++) {
				mWheelViews[i] = new WheelView(context);
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = 20;
				lp.topMargin = 20;
				lp.rightMargin = 20;
				lp.leftMargin = 20;
				mWheelViews[i].setLayoutParams(lp);

				int itemindex = CommTool.parseInt(itemIndices[i], -1);
				mWheelViews[i].setViewAdapter(new SlotMachineAdapter(context,
						getEmbedParams()));
				// One visible item, cyclic scrolling, and disabled so the user cannot turn the
				// wheels by hand; only startRunning and stopScrollToItem move them.
				mWheelViews[i].setVisibleItems(1);
				mWheelViews[i].setCurrentItem(itemindex);
				mWheelViews[i].addScrollingListener(mScrollListener);
				mWheelViews[i].setCyclic(true);
				mWheelViews[i].setEnabled(false);
				addView(mWheelViews[i]);
			}
		}
	}

	@Override
	public void startLottery() {
		if (canstart) {
			// Always sets canstart to false here, which blocks re-entry until the scroll listener
			// sets it back.
			canstart = !canstart;
			canstop = true;
			isTiming = true;
			// The last round's answer must not stop this round's wheels.
			mReturnValue = null;
			startMixSlot();
			// step1 request
			sendLotteryReq();
			// step2 start count down time
			handler.post(new Runnable() {

				@Override
				public void run() {
					startCountDownTime();
				}
			});
		}
	}

	@Override
	public void stopLottery() {
		// Does nothing when no round is running, because canstop is set only by startLottery.
		if (canstop) {
			doTimeout();
		}
	}

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			System.out
					.println("SlotMachine.MyCountDownTimer.onFinish()");
			doTimeout();
		}
	}

	/**
	 * Item i of every wheel is the image named by the i-th "param" element, held at a fixed
	 * 150×150.
	 */
	private class SlotMachineAdapter extends AbstractWheelAdapter {
		final int IMAGE_WIDTH = 150;
		final int IMAGE_HEIGHT = 150;
		private List<String> imgpathStrings = new ArrayList<String>();
		private Context context;
		private List<SoftReference<Bitmap>> images;

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				IMAGE_WIDTH, IMAGE_HEIGHT);

		public SlotMachineAdapter(Context context,
				ArrayList<Element> paramElements) {
			this.context = context;
			if (paramElements != null) {
				// All images are decoded at construction; soft references let memory pressure
				// reclaim them, and getItem reloads any that were cleared.
				images = new ArrayList<SoftReference<Bitmap>>(
						paramElements.size());
				for (Element element : paramElements) {
					String path = element.getAttribute("image");
					imgpathStrings.add(path);
					images.add(new SoftReference<Bitmap>(loadImage(path)));
				}
			}
		}

		private Bitmap loadImage(String path) {
			// A path without the file:/// prefix is taken as it stands.
			String assetPath = path.indexOf("file:///") < 0 ? path : path.substring(path.indexOf("file:///")
					+ "file:///".length());
			assetPath = "assets://" + assetPath;
			return ImageUtils.getImageFrompath(context, assetPath,
					IMAGE_WIDTH, IMAGE_HEIGHT, null, true);
		}

		@Override
		public int getItemsCount() {
			// The item count equals the number of param elements, including those whose image
			// attribute is empty.
			return imgpathStrings == null ? 0 : imgpathStrings.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ImageView img;
			// A recycled view from the wheel is reused rather than creating a new ImageView.
			if (cachedView != null) {
				img = (ImageView) cachedView;
			} else {
				img = new ImageView(context);
			}
			img.setLayoutParams(params);

			SoftReference<Bitmap> bitmapRef = images.get(index);
			Bitmap bitmap = bitmapRef.get();
			// The bitmap was reclaimed; it is decoded again and stored under a fresh soft
			// reference at the same index.
			if (bitmap == null) {
				bitmap = loadImage(imgpathStrings.get(index));
				images.set(index, new SoftReference<Bitmap>(bitmap));
			}
			img.setImageBitmap(bitmap);
			return img;
		}

	}
}
