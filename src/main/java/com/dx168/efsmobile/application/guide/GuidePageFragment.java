/*
 * Shows one of three guide pages and animates its images the first time the page becomes visible,
 * and again each later time. setUserVisibleHint and onViewCreated can arrive in either order, so
 * the canInit and doesntInit flags let whichever comes second start initData. When the page is
 * hidden again, its images are hidden, their animations are cleared, and canNotSetAnim stops
 * pending chained steps from revealing the icon. The third page has two buttons that post a
 * GuideButtonEvent on the bus.
 */
package com.dx168.efsmobile.application.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;

public class GuidePageFragment extends Fragment {

	/**
	 * Set to true at the end of each initData run.
	 */
	public boolean isViewCreated = false;
	/**
	 * True while the page is hidden, so chained animation callbacks that fire after hiding leave
	 * the icon hidden.
	 */
	private boolean canNotSetAnim = false;
	/**
	 * Bus event from the third page's buttons: the first button posts index 0 and the second posts
	 * 1.
	 */
	public static class GuideButtonEvent {
        int index;

        public int getIndex() {
            return index;
        }
        
        public GuideButtonEvent(int index) {
        	this.index = index;
        }
    }

	private static final int DURATION = 800;

	public static final int INDEX_FIRST = 0;
	public static final int INDEX_SECOND = 1;
	public static final int INDEX_THIRD = 2;

	private ImageView circleImg;
	private ImageView safeImg;
	private ImageView iconImg;
	private LinearLayout btnContainer;
	private Button btn1;
	private Button btn2;

	private static final String ARG_GUIDE_BG_IMAGE = "guide_bg_image";
	private static final String ARG_GUIDE_IS_LASTED = "guide_is_lasted";
	private static final String ARG_GUIDE_INDEX = "guide_index";

	private int index = 0;

	/**
	 * isFirst stays true until the page is first visible. canInit records that it has been
	 * visible, so onViewCreated may animate at once. doesntInit records that the view exists but
	 * has not been animated yet.
	 */
	private boolean isFirst = true;
	private boolean canInit = false;
	private boolean doesntInit = false;

	/**
	 * Valid indexes are INDEX_FIRST to INDEX_THIRD; any other value makes onCreateView return a
	 * null view. The index is kept in the arguments, so a page restored by the system keeps it.
	 */
	public static GuidePageFragment build(int index) {
		GuidePageFragment fragment = new GuidePageFragment();
		fragment.index = index;
		Bundle args = new Bundle();
		args.putInt(ARG_GUIDE_INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the index back from the arguments, which also covers a fragment that the system
		// recreated without build.
		index = getArguments().getInt(ARG_GUIDE_INDEX);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Layouts are inflated without a parent; an index outside 0 to 2 leaves view null.
		View view = null;
		
		switch(index) {
		  case INDEX_FIRST:
			  view = inflater.inflate(R.layout.fragment_guide_new_1, null);
		  break;
		  
		  case INDEX_SECOND:
			  view = inflater.inflate(R.layout.fragment_guide_new_2, null);
		  break;
		  
		  case INDEX_THIRD:
			  view = inflater.inflate(R.layout.fragment_guide_new_3, null);
		  break;
		  
		  default:
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// First visibility: if the view already exists, animate now; otherwise canInit lets
		// onViewCreated do it.
		if(isVisibleToUser && isFirst) {//第一次显示
			isFirst = false;
			canInit = true;

			//已经加载过的情况
			if(doesntInit) {
				doesntInit = false;
				initData(getView());
			}
		} else if(isVisibleToUser) { //加载第一次以后的情况
			canNotSetAnim = false;
			initData(getView());
		} else if(!isVisibleToUser && !isFirst) {
			canNotSetAnim = true;
			iconImg.setVisibility(View.INVISIBLE);
			iconImg.clearAnimation();
			circleImg.setVisibility(View.INVISIBLE);
			circleImg.clearAnimation();
			safeImg.setVisibility(View.INVISIBLE);
			safeImg.clearAnimation();

			if(index == INDEX_THIRD) {
				btnContainer.setVisibility(View.GONE);
				btnContainer.clearAnimation();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		circleImg = (ImageView)view.findViewById(R.id.iv_circle_bg);
		safeImg = (ImageView)view.findViewById(R.id.iv_bank);
		iconImg = (ImageView)view.findViewById(R.id.iv_icon);
		// The images start hidden, and initData reveals them.
		circleImg.setVisibility(View.INVISIBLE);
		safeImg.setVisibility(View.INVISIBLE);
		iconImg.setVisibility(View.INVISIBLE);

		// Only the third page's layout is searched for the button container and buttons.
		if(index == INDEX_THIRD) {
			btnContainer = (LinearLayout)view.findViewById(R.id.ll_btnContainer);
			btn1 = (Button)view.findViewById(R.id.btn_1);
			btn2 = (Button)view.findViewById(R.id.btn_2);

			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BusProvider.getInstance().post(new GuideButtonEvent(0));
				}
			});

			btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BusProvider.getInstance().post(new GuideButtonEvent(1));
				}
			});
		}
		
		// 界面显示后执行函数
		if(canInit) {
			canInit = false;
			initData(view);
		} else {
			doesntInit = true;
		}
	}
	
	//界面完全出现后才触发动画
	public void initData(View view) {
		
		// Each part fades from 0.1 to full opacity over 800 ms; the set also slides its view up
		// into place from one own height below.
		final AlphaAnimation aa = new AlphaAnimation(0.1f, 1);
		aa.setDuration(DURATION);
		aa.setRepeatCount(0);

		final AlphaAnimation aa2= new AlphaAnimation(0.1f, 1);
		aa2.setDuration(DURATION);
		aa2.setRepeatCount(0);
		
		final AnimationSet as = new AnimationSet(true);
		AlphaAnimation aa3 = new AlphaAnimation(0.1f, 1);
		TranslateAnimation transA = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0,
		        Animation.RELATIVE_TO_SELF, 0,
		        Animation.RELATIVE_TO_SELF, 1,
		        Animation.RELATIVE_TO_SELF, 0);

		as.addAnimation(aa3);
		as.addAnimation(transA);
		as.setDuration(DURATION);
		as.setRepeatCount(0);

		// Steps chain through listeners. Page 0 slides the safe image up while the circle fades,
		// then fades in the icon. Page 1 fades both, then slides the icon up. Page 2 scales the
		// safe image while the circle fades, then fades the icon, then slides the buttons in,
		// about 2400 ms in all.
		switch(index) {
		
		  case 0:
 			  iconImg.setVisibility(View.GONE);
			  circleImg.setVisibility(View.VISIBLE);
			  safeImg.setVisibility(View.VISIBLE);
			  circleImg.startAnimation(aa);
			  safeImg.startAnimation(as);
			  
			  as.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(!canNotSetAnim) {
						iconImg.setVisibility(View.VISIBLE);
						iconImg.startAnimation(aa2);
					}
				}
			});
		  break;
		  
		  case 1:
			  iconImg.setVisibility(View.GONE);
			  circleImg.setVisibility(View.VISIBLE);
			  safeImg.setVisibility(View.VISIBLE);
			  circleImg.startAnimation(aa);
			  safeImg.startAnimation(aa2);
			  
			  aa.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(!canNotSetAnim) {
						iconImg.setVisibility(View.VISIBLE);
						iconImg.startAnimation(as);
					}
				}
			});
		  break;
		  
		  case 2:
			  iconImg.setVisibility(View.GONE);
			  circleImg.setVisibility(View.VISIBLE);
			  safeImg.setVisibility(View.VISIBLE);
			  
			  // Slides the button container up into place from 2.5 times its own height below.
			  final TranslateAnimation sa1 = new TranslateAnimation(
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 2.5f,
				        Animation.RELATIVE_TO_SELF, 0);
			  sa1.setRepeatCount(0);
			  sa1.setDuration(DURATION);
			  
			  // Grows the safe image from a quarter of its size about its centre.
			  final ScaleAnimation sa = new ScaleAnimation(0.25f, 1.0f, 0.25f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			  sa.setRepeatCount(0);
			  sa.setDuration(DURATION);
			  
			  safeImg.startAnimation(sa);
			  circleImg.startAnimation(aa);
			  
			  sa.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(!canNotSetAnim) {
						iconImg.setVisibility(View.VISIBLE);
						iconImg.startAnimation(aa2);
					}
				}
			});
			  
			  aa2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					btnContainer.setVisibility(View.VISIBLE);
					btnContainer.startAnimation(sa1);
				}
			});
			  
			  sa1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		  break;
		 
		  default:
		}
		
		isViewCreated = true;
	}
}
