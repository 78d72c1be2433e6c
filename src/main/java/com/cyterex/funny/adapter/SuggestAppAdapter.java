/*
 * Turns a list of SuggestApp entries into item_suggest_app rows, filling the name, provider, size
 * and description texts and loading each logo through the shared ImageLoader.
 */
package com.cyterex.funny.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.SuggestApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SuggestAppAdapter extends ArrayAdapter<SuggestApp> {

	private Context context;
	/**
	 * The same list given to ArrayAdapter, so getView reads the entries the adapter counts.
	 */
	private final ArrayList<SuggestApp> listDatas;

	public SuggestAppAdapter(Context context, ArrayList<SuggestApp> objects) {
		super(context, R.layout.item_suggest_app, objects);
		this.context = context;
		this.listDatas = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh row.
		View rowView = inflater.inflate(R.layout.item_suggest_app, parent, false);
		SuggestApp data = listDatas.get(position);
		((TextView) rowView.findViewById(R.id.tv_app_name)).setText(data.getName());
		((TextView) rowView.findViewById(R.id.tv_provider)).setText(data.getProvider());
		((TextView) rowView.findViewById(R.id.tv_size)).setText(data.getSize());
		((TextView) rowView.findViewById(R.id.tv_description)).setText(data.getDiscription());
		// The logo loads asynchronously through ImageLoader's singleton, which must already be
		// initialised.
		ImageLoader.getInstance().displayImage(data.getLogo(), (ImageView) rowView.findViewById(R.id.imgv_logo));
		return rowView;
	}
}
