/*
 * Tab bar controller rather than a View: it inflates a layout with four image buttons and a
 * highlight image, exposes it through getView and slides the highlight under the selected tab.
 * Clicking another tab runs changeTab, which selects it, records its index and starts the slide,
 * then reports the index to the registered listener.
 */
package com.garlero.ssound.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garlero.ssound.R;

public class NavigationBar implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private ImageView mAnimationView;
    private ImageView mAnimationViewNor;
    private ImageButton mContact;
    private ImageButton mCallLog;
    private ImageButton mChat;
    private ImageButton mSetting;
    private int mIndex = 0;
    private int mIndexDong = 0;// 存放原位置
    public ImageButton[] mBarList;
    private static final String TAG = "NavigationBar";
    private NavigationBarClickListener mListener;
    private int mXDelta;
    /**
     * The X start of the next animation.
     */
    private int fromXDelta;

    public NavigationBar(Context context) {
        mContext = context;

        mView = LayoutInflater.from(mContext).inflate(R.layout.navigationbar_layout, null);
        mAnimationView = (ImageView) mView.findViewById(R.id.iv_navigationbar_animation_view);
        mContact = (ImageButton) mView.findViewById(R.id.iv_navigationbar_contact);
        mCallLog = (ImageButton) mView.findViewById(R.id.iv_navigationbar_calllog);
        mChat = (ImageButton) mView.findViewById(R.id.iv_navigationbar_chatlist);
        mSetting = (ImageButton) mView.findViewById(R.id.iv_navigationbar_setting);
        mAnimationViewNor = (ImageView) mView.findViewById(R.id.iv_navigationbar_animation_view_nor);

        mCallLog.setOnClickListener(this);
        mContact.setOnClickListener(this);
        mChat.setOnClickListener(this);
        mSetting.setOnClickListener(this);

        mBarList = new ImageButton[]{mContact, mCallLog, mChat,
                mSetting};

        // Only the selection state is set here; mIndex already matches, and nothing moves until
        // initAnimationView.
        mBarList[0].setSelected(true);
    }

    /**
     * startAnimation reads view widths, which are 0 before layout, so calling this earlier
     * animates to offset 0.
     */
    public void initAnimationView() {
        mAnimationView.invalidate();
        startAnimation();
    }

    // 返回view
    public View getView() {
        return mView;
    }

    // 设置监听器
    public void setOnNavigationBarClickLinstener(
            NavigationBarClickListener linstener) {
        mListener = linstener;
    }

    // 改变标签 修改index
    public void changeTab(int tabId) {
        for (int i = 0; i < mBarList.length; i++) {
            // Buttons are matched by view id; an unknown id deselects every button and leaves
            // mIndex and the highlight unchanged.
            if (tabId == mBarList[i].getId()) {
                mBarList[i].setSelected(true);
                mIndex = i;
                mIndexDong = mIndex;
                startAnimation();
            } else {
                mBarList[i].setSelected(false);
            }
        }
    }

    /**
     * Re-runs the slide from the stored index so the highlight follows new tab widths.
     */
    public void onConfigurationChanged(int mIndex) {
        startAnimation();
    }

    // 监听接口
    public interface NavigationBarClickListener {
        void onNavigationBarClickListener(int currentIndex);
    }

    private void startAnimation() {
        int tabWidth = mView.getWidth() / mBarList.length;
        int XDelta = mIndexDong * tabWidth;
        // Subtraction binds tighter than >>, so this centres the highlight in the tab: a 400 px
        // bar gives tabWidth 100, index 2 gives XDelta 200, and a 100 px parent with a 40 px
        // highlight adds (100 - 40) >> 1 = 30, so mXDelta is 230.
        mXDelta = ((ViewGroup) mBarList[mIndex].getParent()).getWidth()
                - mAnimationView.getWidth() >> 1;
        mXDelta += XDelta;
        // Starting from fromXDelta makes the highlight move from the previous tab instead of the
        // left edge; fill-after keeps it at the end position.
        TranslateAnimation animation = new TranslateAnimation(fromXDelta,
                mXDelta, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setFillBefore(true);

        mAnimationView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Recorded as the start of the next animation, one pixel past this target.
                fromXDelta = mXDelta + 1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicking the selected tab does nothing; mListener is called without a null check, so it
        // must be set first.
        if (v.getId() != mBarList[mIndex].getId()) {
            mAnimationViewNor.setVisibility(View.GONE);
            changeTab(v.getId());
            mAnimationView.setVisibility(View.VISIBLE);
            mListener.onNavigationBarClickListener(mIndex);
        }
    }
}
