/*
 * Shows a draggable floating ball inside a parent view group and keeps it parked against a screen
 * edge with about two thirds of it hidden. The first layout, and each orientation change, places
 * the ball near the left edge through initData. If FloatBallManager.dragFloatAdded is false, the
 * ball slides out and then back once. Touch handling moves the ball and shows a bottom delete
 * panel while dragging. A short tap reports a click, a drop on the panel reports removal, and any
 * release snaps the ball to its nearest edge. Every method positions the ball through resetLayout
 * and shares the curX/curY, lastX/lastY and maxX/maxY fields.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.lsf.lenovoid.utility.LsfUtility;

import gamesdk.core.support.timer.TickTimer;
import app.game.sdk.ad.FloatBallManager;

public class LeDragFloatView extends LeGameBaseView {

	public FloatViewActionListener mActionListener;
	public Activity mActivity;
	public ImageView iv_drag_float;
	public View lenovo_game_iv_drag_float_remind;
	public FrameLayout dragView;
	public View deleteView;
	public boolean isAddDelete;
	public boolean isDelete;
	public ImageView lenovo_game_float_delete_iv;
	/**
	 * Screen position and width of the delete icon, written by the icon's layout listener and read
	 * by the drag hit test.
	 */
	public int deleteX;
	public int deleteY;
	public int deleteW;
	public int width;
	public int height;
	/**
	 * Offset of the finger inside the ball at ACTION_DOWN, subtracted so the ball does not jump
	 * under the finger.
	 */
	public int touchX;
	public int touchY;
	/**
	 * Becomes true after the first layout, so later layouts only re-place the ball when the
	 * orientation changes.
	 */
	public boolean isInit;
	public int leftLength = 0;
	public int rightLength = 0;
	public int topLength = 0;
	public int bottomLength = 0;
	/**
	 * Largest left margin that keeps the ball inside the parent, recomputed on every layout of the
	 * content view.
	 */
	public int maxX;
	/**
	 * Last margins applied by resetLayout, reused by initData so the ball keeps its spot across
	 * orientation changes.
	 */
	public int lastX;
	public int lastY;
	public int maxY;
	/**
	 * Drag target position; animations offset from it, and after a snap it still holds the drop
	 * point rather than the snapped margins.
	 */
	public int curY;
	public int curX;
	public long downTime=0;
	public boolean isLandscape;

	public LeDragFloatView(Activity activity, ViewGroup parentView, FloatViewActionListener actionListener) {
		super(activity, parentView, ResourceProxy.getLayout(activity, "com_lenovo_game_drag_float"));
		this.mActionListener = actionListener;
		this.mActivity = activity;
	}

	/**
	 * 添加parent
	 * */
	public void addParent(){
		addToParent(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		contentView.bringToFront();
	}
	private void initData() {

		// Width and height come from the last layout pass via getWidth/getHeight, not from this
		// measure call.
		dragView.measure(0, 0);

		width = dragView.getWidth();
		height = dragView.getHeight();

		// For example, height 90 and maxY 1000 give 135 + 200 = 335; width 90 gives curX = -60.
		curY = height * 3 / 2 + maxY / 5;
		//从左边缘移出去部分
		curX = -width * 2 / 3;
		//刷新上次位置控件
		if (lastY == 0) {
			lastY = curY;
		} else if (lastY > maxY) {
			lastY = maxY;
		}
		if (lastX == 0) {
			lastX = curX;
		} else if (lastX > maxX) {
			lastX = maxX;
		}

		resetLayout(lastX, lastY);
	}

	@Override
	public void initView() {
		super.initView();

		dragView = (FrameLayout) findView(ResourceProxy.getId(mContext, "lenovo_game_fl_drag_parent"));
		iv_drag_float = (ImageView) findView(ResourceProxy.getId(mContext, "lenovo_game_iv_drag_float_ball"));
		lenovo_game_iv_drag_float_remind = findView(ResourceProxy.getId(mContext, "lenovo_game_iv_drag_float_remind"));
		dragView.setOnTouchListener(onTouchListener);
		initAnimation();
		contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				//界面变化，orientation变化改变设置方向
				boolean isLand = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				// Parent size minus ball size; the width and height read here are the values from
				// the last initData.
				maxX = parentView.getWidth() - width;
				maxY = parentView.getHeight() - height;
				// If the first layout happens in landscape, this branch and the !isInit branch
				// both run initData.
				if (isLand != isLandscape) {
					isLandscape = isLand;
					initData();
				}

				if (!isInit) {
					initData();
				}
				isInit = true;
			}
		});
		lenovo_game_iv_drag_float_remind.setVisibility(FloatBallManager.hasRemind ? View.VISIBLE : View.GONE);
	}

	/**
	 * A fresh WRAP_CONTENT params object replaces the old one, so only these two margins position
	 * the ball; the margins are also saved as lastX/lastY.
	 */
	public void resetLayout(int leftMargin, int topMargin) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		contentView.bringToFront();
		dragView.setLayoutParams(params);
		lastX = leftMargin;
		lastY = topMargin;
	}

	public void notifyReminds(boolean hasReminds) {
		if (lenovo_game_iv_drag_float_remind != null) {
			lenovo_game_iv_drag_float_remind.setVisibility(hasReminds ? View.VISIBLE : View.GONE);
		}
	}

	//初始化执行动画
	private void initAnimation() {
		if (contentView != null && !FloatBallManager.dragFloatAdded) {
			goAnimation();
		}
	}

	//移出去开始动画
	private void goAnimation() {
		// Waits one second before the slide-out, which uses the width measured by then.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				final float moveEnd = width;
				// The ball slides right by speed * 20 per tick. For example, width 90 gives 1.8 px per
				// tick.
				final float speed = moveEnd /1000;
				new TickTimer(1000,10,false) {
					int offset;
					int count;
					@Override
					public void onTick(long millisUntilFinished) {
						count++;
						offset=(int)(count*(speed*20));
						resetLayout(curX + offset, curY);
					}

					@Override
					public void onFinish() {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								// Starts from where the slide-out stopped and moves left by the
								// full width.
								backAnimation(curX + offset, moveEnd);
							}
						},1500);
					}
				}.start();
			}
		}, 1000);
	}

	//回弹动画
	private void backAnimation(final int startX,float distance) {
		final float speed = distance / 1000;
		new TickTimer(1000,10,false) {
			int offset;
			int count;
			@Override
			public void onTick(long millisUntilFinished) {
				count++;
				offset=(int)(count*(speed*20));
				resetLayout(startX - offset, curY);
			}

			@Override
			public void onFinish() {
				// Snaps exactly to the parked spot, since the per-tick integer truncation can
				// leave the ball a pixel off.
				resetLayout(curX, curY);
				notifyReminds(FloatBallManager.hasRemind);
			}
		}.start();
	}

	//监听按下移动
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Raw screen coordinates of the previous event, refreshed after every event, so each move
		// is positioned from the prior event's point.
		int mLastX = 0;
		int mLastY = 0;
		int expand = LsfUtility.dpToPx(mContext, 40);
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				downTime = SystemClock.elapsedRealtime();
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// For example, a prior raw X of 400 touched 30 px into the ball gives a left
				// margin of 370.
				curX = mLastX - touchX;
				curY = mLastY - touchY;

				if (curX < 0) {
					curX = 0;
				}
				if (curX > maxX) {
					curX = maxX;
				}

				if (curY < 0) {
					curY = 0;
				}
				if (curY > maxY) {
					curY = maxY;
				}

				// In portrait the ball is lifted by half its height after clamping, so curY can
				// drop to -height/2.
				if (!isLandscape) {
					curY -= height / 2;
				}

				// The delete panel appears only once the ball is more than 60 px from both side
				// edges.
				if (curX > 60 && curX < maxX - 60) {
					addDeleteView();
				}

				// The hit box grows by expand (40 dp) on every side; for example, deleteX 500,
				// deleteW 100, width 90 and expand 120 accept curX from 291 to 719.
				int deleteMinX = deleteX-width-expand;
				int deleteMinY = deleteY-width-expand;
				int deleteMaxY = deleteY+deleteW+expand;
				int deleteMaxX = deleteX+deleteW+expand;
				if(curX>deleteMinX&&curY>deleteMinY&&curY<deleteMaxY&&curX<deleteMaxX){
					changeDeleteViewBg(true);
				}else{
					changeDeleteViewBg(false);
				}
				resetLayout(curX, curY);
				break;
			case MotionEvent.ACTION_UP:
				// A release within 200 ms of the press counts as a tap, but the ball still snaps
				// to an edge below.
				if(SystemClock.elapsedRealtime()-downTime<200&&mActionListener!=null){
					mActionListener.onClick();
				}
				// Must run before the snap so that onRemoveFloat sees the isDelete value set by
				// the last move.
				removeDeleteView();
				animationSlide();
				break;
			default:
				break;
			}
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			return true;
		}
	};

	//判断吸附边
	private void animationSlide() {
		if (contentView == null) {
			return;
		}

		leftLength = curX;
		// Edge distances use the full screen size, while the snap targets below use maxX/maxY from
		// the parent.
		rightLength = SDKUtility.getScreenWidth(getContext()) - curX - width;
		topLength = curY;
		bottomLength = SDKUtility.getScreenHeight(getContext()) - curY - height;

		int min = SDKUtility.getMin(new int[]{leftLength, rightLength, topLength, bottomLength});
		if (min == bottomLength) {
			// Each target hides two thirds of the ball past that edge; for example, maxX 990 and
			// width 90 put the right target at 1050.
			resetAnimation(min, curX, maxY + height * 2 / 3);
		}
		if (min == topLength) {
			resetAnimation(min, curX, 0 - height * 2 / 3);
		}
		if (min == rightLength) {
			resetAnimation(min, maxX + width * 2 / 3, curY);
		}
		if (min == leftLength) {
			resetAnimation(min, 0 - width * 2 / 3, curY);
		}

	}

	//吸附边动画
	private void resetAnimation(final int min,final int trueX, final int trueY) {
		// Moves distance / 300 px for each ms gone of the 300, so it reaches the target as the time
		// ends, however often the ticks come. For example, 150 px moves 0.5 px per ms.
		final float offsetX = trueX - curX;
		final float offsetY = trueY - curY;
		final float speedX = offsetX/300;
		final float speedY = offsetY / 300;
		new TickTimer(300,10,false) {
			int count;
			int offsetX,offsetY;
			@Override
			public void onTick(long millisUntilFinished) {
				count++;
				// The offset is computed from the elapsed time, not from count.
				offsetX=(int)(speedX*(300-millisUntilFinished));
				offsetY=(int)(speedY*(300-millisUntilFinished));
				resetLayout(curX + offsetX, curY + offsetY);
			}

			@Override
			public void onFinish() {
				resetLayout(trueX, trueY);
				// The length fields from animationSlide are still set here, so min tells which
				// edge the ball snapped to.
				resetRemindsLayout(min);
			}
		}.start();
	}

	//重新调整reminds位置
	private void resetRemindsLayout(int min) {
		if (lenovo_game_iv_drag_float_remind != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lenovo_game_iv_drag_float_remind.getLayoutParams();
			if (lp != null) {
				// A bottom snap has no branch, so the reminder keeps its previous gravity then.
				if (min == topLength) {
					lp.gravity = Gravity.BOTTOM;
				}
				if (min == rightLength) {
					lp.gravity = Gravity.START;
				}
				if (min == leftLength) {
					lp.gravity = Gravity.END;
				}
			}
		}
	}

	private void addDeleteView() {
		// isAddDelete stops a second panel from being inflated on each move event; it is cleared
		// in removeDeleteView.
		if (mContext == null || isAddDelete) {
			return;
		}
		deleteView = LayoutInflater.from(mContext).inflate(ResourceProxy.getLayout(mContext, "com_lenovo_game_float_delete"), null);
		// A full-width panel 200 dp tall anchored at the bottom of the parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LsfUtility.dpToPx(mContext, 200));
		params.gravity = Gravity.BOTTOM;
		parentView.addView(deleteView, params);
		lenovo_game_float_delete_iv = (ImageView) deleteView.findViewById(ResourceProxy.getId(mContext, "lenovo_game_float_delete_iv"));
		lenovo_game_float_delete_iv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Until this first runs, the hit test uses deleteX/Y/W from an earlier panel, or
				// zeros.
				int[] deleteXY=new int[2];
				lenovo_game_float_delete_iv.getLocationOnScreen(deleteXY);
				deleteX = deleteXY[0];
				deleteY = deleteXY[1];
				deleteW = right - left;
				LogUtil.i("delete", "delete X:" + deleteX + "  delete Y:" + deleteY + "  delete W:" + deleteW);
			}
		});
		isAddDelete = true;
	}

	private void removeDeleteView() {
		if (deleteView != null) {
			parentView.removeView(deleteView);
			isAddDelete = false;
		}
		// isDelete keeps the value set by the last move event, because removing the panel does not
		// clear it.
		if (isDelete&&mActionListener!=null) {
			mActionListener.onRemoveFloat();
		}
	}

	private void changeDeleteViewBg(boolean delete) {
		if (lenovo_game_float_delete_iv != null) {
			// isDelete only changes while the icon exists, so it holds its last value before the
			// first panel is added.
			isDelete = delete;
			lenovo_game_float_delete_iv.setBackgroundResource(ResourceProxy.getDrawable(mContext, delete ? "com_lenovo_game_delete_blue" : "com_lenovo_game_delete_normal"));
		}
	}

}
