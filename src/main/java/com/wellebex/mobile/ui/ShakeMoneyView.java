/*
 * Runs a falling-coin or falling-gift lottery animation on a SurfaceView that is bound to a DOM
 * element. bindElement stores the element and gets the network client. applyStyle then reads the
 * element's attributes and render state to choose the bitmaps and set visibility, padding, gravity
 * and margins. startLottery starts DrawThread, which repaints the surface, and sends a request.
 * The reply fills coinList with Coin objects, each moved by its own CoinThread, and sets
 * requestDone. Once every coin has landed, the draw thread stops and the element's onresult script
 * runs, so coinList, requestDone and coinMode are shared by the UI, network and worker threads.
 */
package com.wellebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.dom.StyledDocument;
import com.wellebex.mobile.embed.Embed;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.net.NetClient;
import com.wellebex.mobile.net.Request;
import com.wellebex.mobile.net.RequestListener;
import com.wellebex.mobile.render.Background;
import com.wellebex.mobile.render.Background9;
import com.wellebex.mobile.render.Border;
import com.wellebex.mobile.render.Font;
import com.wellebex.mobile.render.HexColor;
import com.wellebex.mobile.render.Insets;
import com.wellebex.mobile.render.Length;
import com.wellebex.mobile.render.RenderState;
import com.wellebex.mobile.render.Shadow;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShakeMoneyView extends SurfaceView implements SurfaceHolder.Callback, Embed,LotteryInterface{
	public static final String TAG = "ShakeMoneyView";
	public static final boolean DEBUG = false;
	/**
	 * initCoinBitmap cuts this many 30-pixel frames from the coin sheet, and CoinThread wraps its
	 * frame index at this count in coin mode.
	 */
	private static final int COIN_NUM = 7; // 金币图片帧数
	private static final int GIFT_NUM = 9; // 礼品图片帧数
	/**
	 * Starts at 35; onData maps prize code 1, 2 or 3 to 35, 25 or 15, sets 0 when prize is empty
	 * and keeps the current value for any other code.
	 */
	public int coinNum = 35; // 可以掉落的金币的数量
	private DrawThread mDrawThread; // 绘制线程
	public List<Coin> coinList; // 要绘制金币列表
	private Context context;
	private Handler handler;
	private NetClient netClient;
	private String url;
	private String prize;   // 值
	private String value;   // 礼品flag
	private String result;  // 结果
	/**
	 * Gates coin drawing in drawCoin; it is set after a reply, after an error, or when the request
	 * cannot be sent.
	 */
	private boolean requestDone = false;   // ajax请求结束标志
	private boolean coinMode = false;     // true -- 金币  false -- 礼品
	private Paint mPaint;
	public Bitmap[] coins;     // 金币抖动资源图
	/**
	 * drawCoin alternates these two frames on every repaint through bgIndex, which gives the
	 * shaking background.
	 */
	public Bitmap[] bgBitmap = new Bitmap[2];  // 背景资源图片
	private int bgIndex = 0;

	// CSS布局样式参数
	private Element element;
	protected int align = -1;
	protected int valign = -1;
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
	/**
	 * Extra width and height taken by the box shadow; they are added to the padding and to the
	 * measured size.
	 */
	private int addwidth = 0;
	private int addheight = 0;
	protected Shadow boxShadow = null;
    protected Font font = null;
    protected HexColor fontColor = null;
    private int timeout = 10;
    protected float bRadiuss[][] = null;
	/**
	 *  构造函数
	 * @param context	Context
	 */
	public ShakeMoneyView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		coinList = new ArrayList<Coin>();
		SurfaceHolder mHolder = getHolder(); // 获得SurfaceHolder对象
		mHolder.addCallback(this); // 为SurfaceView添加状态监听
		mDrawThread = new DrawThread(this, mHolder);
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
			// Value "0" selects coins and any other number selects gifts. A missing or non-numeric
			// attribute makes Integer.valueOf throw. Bitmaps are decoded here, so applyStyle must
			// run before any frame is drawn.
			coinMode = (Integer.valueOf(element.getAttribute("value")) == 0);
			initCoinBitmap(coinMode);
			url = element.getAttribute("url");
            String stimeout = element.getAttribute("timeout");
            if(stimeout != null){
                timeout = Integer.parseInt(stimeout);
            }
            element.refreshRenderState();
            ViewParent parent = getParent();
            // Under a FrameLayout only padding and visibility are applied, and the existing layout
            // params are kept. Otherwise new wrap-content params are built with gravity and
            // margins.
            if(parent != null && parent instanceof FrameLayout){
                int paddingleft = 0;
                int paddingtop = 0;
                int paddingright = 0;
                int paddingbottom = 0;
                RenderState renderState = element.getRenderState();
                visibility = renderState.getVisibility();
                width = renderState.getWidth();
                height = renderState.getHeight();
                font = renderState.getFont();
                fontColor = renderState.getColor();
                background = renderState.getBackground();
                background9 = renderState.getBackground9();
                border = renderState.getBorder();
                padding = renderState.getPaddingInsets();
                this.bRadiuss = renderState.getBorderRadius();
                this.boxShadow = renderState.getBoxShadow();
                // 1 -- 可见
                if (visibility == 1) {
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
                addwidth = 0;
                addheight = 0;
                if (padding != null) {
                    paddingleft = padding.left;
                    paddingtop = padding.top;
                    paddingright = padding.right;
                    paddingbottom = padding.bottom;
                }
                if (border != null) {
                    paddingleft += border.insets.left;
                    paddingtop += border.insets.top;
                    paddingright += border.insets.right;
                    paddingbottom += border.insets.bottom;
                }
                if (this.boxShadow != null) {
                    // The shadow adds half its radius plus the offset, only on the side the offset
                    // points to. Example: radius 8 and offY 3 give bottom = round(4+3) = 7, and
                    // offX -2 gives left = round(4+2) = 6. That makes addwidth 6 and addheight 7.
                    // A zero offset adds nothing on that axis.
                    float radius = this.boxShadow.getRadius() / 2.0F;
                    if (radius > 0) {
                        float offX = this.boxShadow.getOffsetX();
                        float offY = this.boxShadow.getOffsetY();
                        int left = 0;
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        if (offY > 0) {
                            if ((radius + offY) > 0) {
                                bottom = Math.round(radius + offY);
                            } else {
                                bottom = 0;
                            }
                        } else if (offY != 0) {
                            if ((radius - offY) > 0) {
                                top = Math.round(radius - offY);
                            } else {
                                top = 0;
                            }
                        }
                        if (offX > 0) {
                            if ((radius + offX) > 0) {
                                right = Math.round(radius + offX);
                            } else {
                                right = 0;
                            }
                        } else if (offX != 0) {
                            if ((radius - offX) > 0) {
                                left = Math.round(radius - offX);
                            } else {
                                left = 0;
                            }
                        }
                        addwidth = left + right;
                        addheight = top + bottom;

                        paddingleft += left;
                        paddingtop += top;
                        paddingright += right;
                        paddingbottom += bottom;
                    }
                }
                // Content is inset by padding, border and shadow together.
                setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
                // The render state is released only after every value has been copied into fields.
                renderState.release();
            }else {
            	android.widget.TableLayout.LayoutParams lp = new android.widget.TableLayout.LayoutParams(
                        android.widget.TableLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
                setLayoutParams(lp);
				RenderState renderState = element.getRenderState();
                visibility = renderState.getVisibility();
                align = renderState.getAlign();
                valign = renderState.getVAlign();
                width = renderState.getWidth();
                height = renderState.getHeight();
                padding = renderState.getPaddingInsets();
                margin = renderState.getMarginInsets();
                font = renderState.getFont();
                fontColor = renderState.getColor();
                background = renderState.getBackground();
                background9 = renderState.getBackground9();
                border = renderState.getBorder();
                boxShadow = renderState.getBoxShadow();				
				// 1 -- 可见
				if (visibility == 1) {
					setVisibility(VISIBLE);
				} else {
					setVisibility(GONE);
				}

				// align: 0 -- 左  1 -- 居中  2 -- 右
				int newGravity = lp.gravity;
				if (align == 0) {
					// The vertical bits stay; the horizontal ones are replaced.
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
				} else if (align == 1) {
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
				} else if (align == 2) {
					newGravity = (newGravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT;
				}

				// valign: 0 -- 上  1 -- 居中  2 -- 下
				if (valign == 0) {
					// The horizontal bits stay; the vertical ones are replaced.
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
				} else if (valign == 1) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
				} else if (valign == 2) {
					newGravity = (newGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM;
				}
				lp.gravity = newGravity;

				int paddingleft = 0;
				int paddingtop = 0;
				int paddingright = 0;
				int paddingbottom = 0;
				addwidth = 0;
				addheight = 0;
				if (padding != null) {
					paddingleft = padding.left;
					paddingtop = padding.top;
					paddingright = padding.right;
					paddingbottom = padding.bottom;
				}
				if (border != null) {
					paddingleft += border.insets.left;
					paddingtop += border.insets.top;
					paddingright += border.insets.right;
					paddingbottom += border.insets.bottom;
				}
				if (boxShadow != null) {
					float radius = boxShadow.getRadius() / 2.0F;
					if (radius > 0) {
						float offX = boxShadow.getOffsetX();
						float offY = boxShadow.getOffsetY();
						int left = 0;
						int top = 0;
						int right = 0;
						int bottom = 0;
						if (offY > 0) {
							if ((radius + offY) > 0) {
								bottom = Math.round(radius + offY);
							} else {
								bottom = 0;
							}
						} else if (offY != 0) {
							if ((radius - offY) > 0) {
								top = Math.round(radius - offY);
							} else {
								top = 0;
							}
						}
						if (offX > 0) {
							if ((radius + offX) > 0) {
								right = Math.round(radius + offX);
							} else {
								right = 0;
							}
						} else if (offX != 0) {
							if ((radius - offX) > 0) {
								left = Math.round(radius - offX);
							} else {
								left = 0;
							}
						}
						addwidth = left + right;
						addheight = top + bottom;

						paddingleft += left;
						paddingtop += top;
						paddingright += right;
						paddingbottom += bottom;
					}
				}
				setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
				// Margins are set only in this branch; the FrameLayout branch leaves margin at the
				// zero insets it was created with.
				if (margin != null) {
					lp.leftMargin = margin.left;
					lp.topMargin = margin.top;
					lp.rightMargin = margin.right;
					lp.bottomMargin = margin.bottom;
				}
				renderState.release();
			}
		}		
	}
	@Override
	public Element getBindedElement() {
		return null;
	}
	@Override
	public void updateComponent() {
	    // Posting runs applyStyle and invalidate on the handler's thread. The call does nothing
	    // when no element is bound or no handler was given.
	    if(this.element != null && handler != null){
            handler.post(new Runnable(){
                @Override
                public void run() {
                    ShakeMoneyView.this.applyStyle();
                    ShakeMoneyView.this.invalidate();
                }
            });
        }
	}
	@Override
	public void initComponent(Context context) {
		// Needs element to be set already; bindElement assigns it before calling this.
		netClient = this.element.ownerDocument.getRendererContext()
				.getNetClient();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the EXACTLY constant to getMode returns EXACTLY, so every rebuilt spec below is
        // exact.
        int specMode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // These keep the incoming sizes, without shadow, unless a CSS width or height replaces
        // them below.
        realWidth = wSize;
        realHeight = hSize;
        wSize += addwidth;
        hSize += addheight;
        RenderState paRenderState = null;
        Insets paPaddingInsets = null;
        Insets paBorderInsets = null;
        if (element != null) {
            if (element.getParentElement() != null) {
                // The parent's padding and border are read only so they can be subtracted for
                // percentage sizes.
                paRenderState = element.getParentElement().getRenderState();
                paPaddingInsets = paRenderState.getPaddingInsets();
                paBorderInsets = paRenderState.getBorder().insets;
            }
        }
        // lengthType: 1 -- 像素  2 -- 百分比
        if (width != null) {
            // Percentage of the parent's real width minus own margins and the parent's padding and
            // border. Example: 400 - 10 - 10 - 5 - 5 - 1 - 1 = 368, and 50% gives 184 before
            // addwidth is added.
            if (width.lengthType == 2) {
                Component parentView = ((Component) element.getParentElement().getView());
                if (paRenderState != null) {
                    wSize = (int) ((parentView.getRealWidth() - margin.left - margin.right
                            - paPaddingInsets.left - paPaddingInsets.right - paBorderInsets.left - paBorderInsets.right) * (width.value / 100.0));
                } else {
                    wSize = (int) (parentView.getRealWidth() * (width.value / 100.0));
                }
            }
            // Pixel length is used as given, and the shadow is added next.
            if (width.lengthType == 1) {
                wSize = width.value;
            }
            wSize += addwidth;
            realWidth = wSize;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(wSize, specMode);

        }
        if (height != null) {
            if (height.lengthType == 2) {
                Component parentView = ((Component) element.getParentElement().getView());
                if (paRenderState != null) {
                    hSize = (int) ((parentView.getRealHeight() - margin.top - margin.bottom
                            - paPaddingInsets.top - paPaddingInsets.bottom - paBorderInsets.top - paBorderInsets.bottom)* (height.value / 100.0));
                }else {
                    hSize = (int) (parentView.getRealHeight() * (height.value / 100.0));
                }
            }
            if (height.lengthType == 1) {
                hSize = height.value;
            }
            hSize += addheight;
            realHeight = hSize;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(hSize, specMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void bindElement(Element element) {
		// Order matters: the element must be set before initComponent and applyStyle read it, and
		// onload fires last once styles are in place.
		this.element = element;
		this.element.bindView(this);
		this.initComponent(this.getContext());
		this.applyStyle();
		this.element.onload();
	}

	@Override
	public void releaseResouces() {
		if(this.coinList != null) this.coinList.clear();
		if(this.element != null) this.element = null;
		this.margin = null;
		this.padding = null;
		this.border = null;
		this.font = null;
        this.fontColor = null;
		this.width = null;
		this.height = null;
	}

	@Override
	public void unbindElement() {
		this.releaseResouces();
	}

	@Override
	public void destoryComponent() {
	}

	@Override
	public ArrayList<Element> getEmbedParams() {
		return null;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		Canvas canvas = null;
		try {
			// lockCanvas can return null when the surface is not ready. synchronized on null then
			// throws NullPointerException, which the empty catch absorbs, so nothing is drawn.
			canvas = holder.lockCanvas();
			synchronized (canvas) {
				// Paints the first background frame once so the surface is not blank before
				// DrawThread starts; mPaint, created here, is also used by drawCoin.
				canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
						coinMode ? R.drawable.coinbg1 : R.drawable.giftbg1), 0,
						0, mPaint);
			}
		} catch (Exception e) {
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mDrawThread != null){
			// Clearing running ends the loop after its current frame. The thread is not joined.
			mDrawThread.running = false;
			mDrawThread = null;
		}
	}
	
	/**
	 * The url attribute is resolved against the document URL, so relative paths work. The reply is
	 * handled asynchronously in the listener, outside this try block. A request that cannot be
	 * sent ends the draw as a failed one does.
	 */
	public void request(){
		try {
		    URI requestUri = URI.create(url);
		    URI documentURI = element.ownerDocument.url;
		    requestUri = documentURI.resolve(requestUri);
		    Request request = new Request(requestUri);
		    // The method and content type are the codes the Request class expects; they are passed
		    // through unchanged.
		    request.method = 0;
		    request.contentType = 100;
		    request.addListener(new RequestListener() {
                @Override
                public void onAfData(byte[] b) {
                }
                @Override
                public void onData(byte[] b) {
                    // The reply is decoded with the platform default charset and read as
                    // value=prize=result. Example: "0=2=text" sets value "0", prize "2" and result
                    // "text", and gives 25 coins.
                    String valuesString = new String(b);
                    String[] valuesStrings = valuesString.trim().split("=");
                    element.setAttribute("prize",valuesStrings[1] != null ? valuesStrings[1] : "");
                    element.setAttribute("value",valuesStrings[0] != null ? valuesStrings[0] : "");
                    element.setAttribute("result",valuesStrings[2] != null ? valuesStrings[2] : "");
                    String coinNumString = valuesStrings[1] != null ? valuesStrings[1] : "";
                    if(coinNumString != null && !coinNumString.equals("")){
                    	// The prize part doubles as the coin-count code, so a non-numeric prize
                    	// makes Integer.valueOf throw here.
                    	switch(Integer.valueOf(coinNumString)){
                    	case 1:
                    		coinNum = 35;
                    		break;
                    	case 2:
                    		coinNum = 25;
                    		break;
                    	case 3:
                    		coinNum = 15;
                    		break;
                    	default:
                    		break;
                    	}
                    }else{
                    	// With no coins, drawCoin takes its empty-list branch and stops the draw
                    	// thread without running onresult.
                    	coinNum = 0;
                    }
                    // requestDone is set only after the list is filled, so drawCoin never starts
                    // on a half-built list.
                    initCoins(coinNum);
                    requestDone = true;
                }
                @Override
                public void onError(Object e) {
                	// The onresult script runs at once; the list stays empty, so the draw thread
                	// stops on its next frame.
                	onResult();
                	requestDone = true;
                }
                @Override
                public void onProgress(int progress) {
                }
            });
		    netClient.sendPacket(request);
        } catch (Exception er) {
           er.printStackTrace();
           onResult();
           requestDone = true;
        }
		
	}
	public void initCoins(int num) {
		// Adds to whatever is already in coinList, so repeated calls accumulate coins, and each
		// new Coin starts falling as soon as it is created.
		if (num >= 0) {
			for (int i = 0; i < num; i++) {
				coinList.add(new Coin(this));
			}
		}
	}
	public Bitmap getCointBitmap(int index) {
		// index must be below coins.length, which depends on the coinMode that initCoinBitmap
		// used.
		return coins[index];
	}
	public void initCoinBitmap(boolean coinMode) {
		// Frames are stacked vertically in one sheet. Coin frame i is 30x30 at y = i*30, so frame
		// 3 starts at 90. Gift frame i is 61x52 at y = i*52.
		Bitmap coinBitmap = BitmapFactory.decodeResource(getResources(), coinMode ? R.drawable.coin : R.drawable.gift);
		bgBitmap[0] = BitmapFactory.decodeResource(getResources(), coinMode ? R.drawable.coinbg1 : R.drawable.giftbg1);
		bgBitmap[1] = BitmapFactory.decodeResource(getResources(), coinMode ? R.drawable.coinbg2 : R.drawable.giftbg2);
		if (coinMode) {
			coins = new Bitmap[COIN_NUM];
			for (int i = 0; i < coins.length; i++) {
				coins[i] = Bitmap.createBitmap(coinBitmap, 0, i * 30, 30, 30);
			}
		} else {
			coins = new Bitmap[GIFT_NUM];
			for (int i = 0; i < coins.length; i++) {
				coins[i] = Bitmap.createBitmap(coinBitmap, 0, i * 52, 61, 52);
			}
		}
	}
	/**
	 * Called by DrawThread while it holds the locked canvas; until requestDone is set, only the
	 * background is drawn.
	 */
	public void drawCoin(Canvas canvas) {
		int landedCount = 0; // 已经处理完毕的金币数量
		// Keeps bgIndex at 0 or 1, so repaints alternate the two backgrounds.
		if(bgIndex >= 2){
			bgIndex = 0;
		}
		canvas.drawBitmap(bgBitmap[bgIndex], 0, 0, mPaint);
		bgIndex ++;
		if(requestDone){
			if (coinList != null && coinList.size() > 0) {
				for (Coin mCoin : coinList) {
					mCoin.drawSelf(canvas);
					if (mCoin.coinStatus()) {
						landedCount++;
					}
					// The count reaches the list size only on the last coin of a frame in which
					// all have landed. Clearing mDrawThread makes this true at most once, so
					// onresult runs at most once.
					if(landedCount == coinList.size() && mDrawThread != null){
						mDrawThread.running = false;
						mDrawThread = null;
						onResult();
					}

				}
			}else{
				// A reply that produced no coins ends the animation here.
				if(mDrawThread != null){
					mDrawThread.running = false;
					mDrawThread = null;
				}
			}
		}
	}
	/**
	 * Redraws the whole surface every 200 ms until running is cleared. A DrawThread can be started
	 * only once, so after it stops or is dropped, startLottery does nothing.
	 */
	class DrawThread extends Thread {
		public boolean running = false;
		public int sleepSpan = 200;
		public ShakeMoneyView moneyView;
		public SurfaceHolder mHolder;
		public DrawThread(ShakeMoneyView moneyView,
				SurfaceHolder mHolder) {
			// running is true from construction, so the loop runs as soon as start is called and
			// ends when another thread clears the flag.
			this.running = true;
			this.moneyView = moneyView;
			this.mHolder = mHolder;
		}

		@Override
		public void run() {
			Canvas canvas = null;
			while (running) {
				try {
					canvas = mHolder.lockCanvas();
					synchronized (canvas) {
						moneyView.drawCoin(canvas);
					}
				} catch (Exception e) {
				} finally {
					if (canvas != null) {
						// 释放Canvas对象，并提交更新
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
				try {
					// 200 ms between frames gives about five repaints per second.
					sleep(sleepSpan);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	class Coin {
		public static final String TAG = "Coin";
		public static final boolean DEBUG = true;
		public int x; // 坐标位置 x
		public int y; // 坐标位置 y
		public ShakeMoneyView moneyView;
		public CoinThread mCoinThread;
		public float v_y = 4; // 初速度大小
		public float t = 0; // 时间
		public float timeSpan = 0.5f; // 时间的增量
		public float G = 1; // 重力大小
		public int startX;
		public int startY;
		public Coin(ShakeMoneyView moneyView) {
			this.moneyView = moneyView;
			// Coins start at x 80 to 429 and y 200 to 299.
			this.startX = this.x = new Random().nextInt(350) + 80;
			this.startY = this.y = new Random().nextInt(100) + 200;
			// Each coin runs its own thread, started at once, so the fall begins before
			// requestDone allows drawing.
			mCoinThread = new CoinThread(this);
			mCoinThread.start();
		}
		public boolean coinStatus() {
			// A coin counts as landed only after its thread has set status to 1.
			return mCoinThread.getStatus() == 1;
		}

		public void drawSelf(Canvas canvas) {
			// Draws with a null paint, at the coin's position and the frame its thread last chose.
			canvas.drawBitmap(moneyView.getCointBitmap(this.mCoinThread
					.getCoinBitmapIndex()), this.x, this.y, null);
		}
	}
	class CoinThread extends Thread {
		public static final String TAG = "ShakeMoneyView";
		public static final boolean DEBUG = true;
		/**
		 * Fixed pixel limit; it does not depend on the view's measured height.
		 */
		public final int ScreenHeight = 550;// 屏幕高度
		private Coin mCoin;
		private boolean running = false;
		private int status = 0;	// 0 -- 下坠中 1-- 下坠完毕
		private int sleepSpan = 200;
		public int coinBitmapIndex;
		public CoinThread(Coin mCoin) {
			this.mCoin = mCoin;
			this.running = true;
			// A random first frame keeps the coins from spinning in step. The bound must match the
			// length of coins, which initCoinBitmap chose with the same coinMode.
			this.coinBitmapIndex = new Random().nextInt(coinMode ? COIN_NUM : GIFT_NUM);
		}

		@Override
		public void run() {
			while (running) {
				if(mCoin.y < ScreenHeight){
					// The product with 0.0f adds nothing, so each step moves the coin by v_y*t
					// while t grows by 0.5. The moves are 0, 2, 4 and so on, so after n steps the
					// coin has fallen n(n-1) pixels. A coin starting at y 200 passes 550 after 20
					// steps (380 px), about 4 s.
					mCoin.y = (int) (mCoin.y + mCoin.v_y * mCoin.t + 0.0f
							* mCoin.t * mCoin.t * mCoin.G);
					mCoin.t += mCoin.timeSpan;
					coinBitmapIndex ++;
					// coinMode is read on every step, so the wrap bound follows the mode currently
					// set on the view.
					if(coinMode){
						if(coinBitmapIndex >= COIN_NUM){
							coinBitmapIndex = 0;
						}
					}else{
						if(coinBitmapIndex >= GIFT_NUM){
							coinBitmapIndex = 0;
						}
					}
				}else{
					// The loop ends after this pass; the status stays 1 for drawCoin to count.
					running = false;
					status = 1;
				}
				try {
					sleep(sleepSpan);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		public int getStatus() {
			return status;
		}
		public int getCoinBitmapIndex() {
			return coinBitmapIndex;
		}
	}
	/**
	 * After 5 s, this sets the same attributes, coin count and requestDone as a successful response,
	 * without using the network.
	 */
	class TestThread extends Thread{
		@Override
        public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ShakeMoneyView.this.element.setAttribute("prize","35");
	        ShakeMoneyView.this.element.setAttribute("value","0");
	        ShakeMoneyView.this.element.setAttribute("result","恭喜你。傻逼。");
	      	ShakeMoneyView.this.coinNum = 35;
	      	// Coins are created before requestDone is set, in the same order as onData.
	      	ShakeMoneyView.this.initCoins(coinNum);
	      	ShakeMoneyView.this.requestDone = true;
        }
	}
	@Override
	public void startLottery() {
		// Does nothing once surfaceDestroyed or drawCoin has cleared mDrawThread. A thread that is
		// already running is not started again, but request is sent on every call, so repeated
		// calls add more coins.
		if(mDrawThread != null){
			if(!mDrawThread.isAlive()){
				mDrawThread.start();
			}
			request();
		}
	}
	@Override
	public void stopLottery() {
		
	}
	public void  onResult(){
		if(this.element != null){
			// Runs the element's onresult script through the owning document's script executor. It
			// is called from the draw thread, the network listener or a failed send, not from the
			// UI thread, and the owner document must be a StyledDocument for the cast.
			String eventString = this.element.getAttribute("onresult");
			if (eventString != null) {
				((StyledDocument) this.element.ownerDocument).scriptExecutor.execute(this.element,eventString);
			}
		}
	}
}
