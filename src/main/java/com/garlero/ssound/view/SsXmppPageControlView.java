/*
 * LinearLayout that draws a page indicator for an SsXmppScrollLayout: one dot per page, at most
 * five at a time, with arrow images when earlier or later groups of five exist.
 * bindScrollViewGroup reads the page count once, sizes the images and registers a screen-change
 * listener that rebuilds every child through generatePageControl on each change.
 */
package com.garlero.ssound.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlero.ssound.R;

import java.util.ArrayList;

public class SsXmppPageControlView extends LinearLayout {

    private Context context;
    private final int defualtPageNum = 5;

    private int count;
    int realImageWidth;
    int defaultImageWidthInDp = 20;
    float scale;

    public SsXmppPageControlView(Context context) {
        super(context);
        init(context);
    }

    public SsXmppPageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void bindScrollViewGroup(SsXmppScrollLayout scrollViewGroup) {
        // Taken once at bind time; pages added to the scroll layout later are not counted until it
        // is bound again.
        this.count = scrollViewGroup.getChildCount();
        System.out.println("count=" + count);
        // params for the image size
        scale = context.getResources().getDisplayMetrics().density;
        // 获取真实image的像素
        realImageWidth = (int) (defaultImageWidthInDp * scale + 0.5f);

        generatePageControl(scrollViewGroup.getCurrentScreenIndex());

        scrollViewGroup
                .setOnScreenChangeListener(new SsXmppScrollLayout.OnScreenChangeListener() {
                    @Override
                    public void onScreenChange(int currentIndex) {
                        Log.e("ScrollLayout", "SCREEN Changed to " + currentIndex);
                        generatePageControl(currentIndex);
                    }
                });
    }

    private void init(Context context) {
        this.context = context;
    }

    private void generatePageControl(int currentIndex) {
        ArrayList<ImageView> pageNumImageList = new ArrayList<ImageView>();
        int pageNum = defualtPageNum;
        int pageNo = currentIndex + 1;
        int pageSum = count;
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                realImageWidth, realImageWidth);
        imageLayoutParams.leftMargin = -2;
        imageLayoutParams.rightMargin = -2;

        // Every child is rebuilt from scratch on each call.
        this.removeAllViews();

        if (pageSum > 0) {
            int currentNum = 0;
            // Finds the zero-based group of the 1-based pageNo: page 5 gives 5/5 - 1 = 0 and page
            // 6 gives 6/5 = 1, so pages 1 to 5 form group 0.
            if (pageNo % pageNum == 0) {
                currentNum = pageNo / pageNum - 1;
            } else {
                currentNum = pageNo / pageNum;
            }

            // Turned into the number of pages before the group, so group 1 becomes 5.
            currentNum = currentNum * pageNum;
            if (currentNum < 0) {
                currentNum = 0;
            }

            // A left arrow appears whenever the current page lies beyond the first group.
            if (pageNo > pageNum) {
                // arrow
                ImageView arrowImage = new ImageView(context);
                arrowImage
                        .setImageResource(R.drawable.ss_xmpp_page_control_left_arrow);
                this.addView(arrowImage, imageLayoutParams);
                pageNumImageList.add(arrowImage);
            }
            for (int index = 0; index < pageNum; index++) {
                // Example: 7 pages while on page 6 gives currentNum 5, so indexes 0 and 1 draw
                // pages 6 and 7, with 6 focused, and the rest are skipped.
                if ((currentNum + index + 1) <= pageSum && pageSum >= 1) {
                    ImageView imageCurrent = new ImageView(context);
                    if (currentNum + index + 1 == pageNo) {
                        imageCurrent
                                .setImageResource(R.drawable.ss_xmpp_view_page_indicator_focused);
                    } else {
                        imageCurrent
                                .setImageResource(R.drawable.ss_xmpp_view_page_indicator_normal);
                    }
                    this.addView(imageCurrent, imageLayoutParams);
                    pageNumImageList.add(imageCurrent);
                }
            }

            // A right arrow appears only when pages remain after this group, such as 12 pages
            // while on page 3.
            if (pageSum > (currentNum + pageNum)) {
                ImageView arrowImage = new ImageView(context);
                arrowImage
                        .setImageResource(R.drawable.ss_xmpp_page_control_right_arrow);
                this.addView(arrowImage, imageLayoutParams);
                pageNumImageList.add(arrowImage);
            }
        }
    }
}
