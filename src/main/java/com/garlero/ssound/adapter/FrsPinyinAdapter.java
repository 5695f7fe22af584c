/*
 * Supplies a fixed 27-cell index column: "#" first, then the capital letters A to Z. Each cell is
 * a single TextView recycled through a view holder.
 */
package com.garlero.ssound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlero.ssound.R;

public class FrsPinyinAdapter extends BaseAdapter {
	private String[] pinyin = new String[27];
	private char[] mychar = new char[27];
	private Context myCtx;

	public FrsPinyinAdapter(Context context) {
		pinyin[0] = "#";
		for (int i = 1; i < 27; i++) {
			// (char)(i + 96) maps i = 1 to 'a' and i = 26 to 'z'. Slot 0 of mychar stays unset
			// because cell 0 holds "#".
			mychar[i] = (char) (i + (97-1));
			pinyin[i] = String.valueOf(mychar[i]).toUpperCase();
		}
		myCtx = context;
	}

	@Override
	public int getCount() {
		// Always 27, fixed by the array size.
		return pinyin.length;
	}

	@Override
	public Object getItem(int position) {
		return pinyin[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(myCtx).inflate(
					R.layout.adapter_frs_pinyin, null);
			holder = new ViewHolder();
			holder.pinyinTv = (TextView) convertView
					.findViewById(R.id.tv_pinyin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows are always reset, so no stale letter survives.
		holder.pinyinTv.setText(pinyin[position]);
		return convertView;
	}

	class ViewHolder {
		public TextView pinyinTv;
	}
}
