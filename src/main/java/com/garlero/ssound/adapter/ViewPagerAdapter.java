/*
 * Supplies ViewPager pages from a list of views it holds, adding a view to the pager when its page
 * is instantiated and removing it when destroyed. getItemPosition reports POSITION_NONE, so each
 * notifyDataSetChanged makes the pager rebuild every page; this is what lets setViews and setView
 * swap pages. The pager reference comes from setContainer or, failing that, from the first
 * instantiateItem, and setView needs it before it can replace a view.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{

	public List<View> mViews;
	
	private Context mContext;
	private ViewPager mContainer;
	
	public ViewPagerAdapter(Context context, List<View> views){
		this.mContext = context;
		this.mViews = views;
	}
	public void setContainer(ViewPager container){
		this.mContainer = container;
	}
	
	public void setViews(List<View> views){
		this.mViews = views;
		this.notifyDataSetChanged();
	}
	public void setView(int position, View view){
		// Passing the view already at that index changes nothing but still refreshes. Otherwise
		// the old view is detached from the pager and the new one is inserted at the same index.
		if(mViews.get(position) == view){
			mViews.set(position, view);
		}else{
			mContainer.removeView(mViews.remove(position));
			mViews.add(position, view);
		}	
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
    @Override  
    public int getItemPosition(Object object) {  
        // Marks every page as changed so the pager destroys and re-creates it from mViews.
        return POSITION_NONE;
    }  
    @Override  
    public void destroyItem(View view, int position, Object object) {  
    	((ViewPager)view).removeView((View) object);  
    } 
	@Override
	public Object instantiateItem(View container, int position) {
		if(mContainer == null){
			mContainer = (ViewPager) container;
		}
		View view = mViews.get(position);
		((ViewPager)container).addView(view,0);
		return view;
	}
	

	@Override
	public Parcelable saveState() {
		// Returns null, so no pager state is saved.
		return null;
		
	}
}
