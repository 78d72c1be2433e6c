/*
 * Backs a grid of picked photo file paths, in which any entry equal to the ADD_ITEM number as text
 * is shown as an "add" tile. Each cell shows either the decoded file with a delete badge, or the
 * add icon with no badge. Both image views send clicks to this adapter's onClick, which reads a
 * "KIND-value" tag written in getView. Tapping the add tile opens a dialog to pick or take a
 * photo, and tapping a badge removes that entry from the shared list and refreshes the grid.
 */
package com.cyterex.funny.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;

import java.util.ArrayList;

public class ImageAdapter extends ArrayAdapter<String> implements OnClickListener {

	private Context context;
	private final ArrayList<String> objects;
	/**
	 * The add-tile marker, compared as a string with list entries and also written into the add
	 * tile's tag.
	 */
	public static final int ADD_ITEM=121344;

	public ImageAdapter(Context context, ArrayList<String> objects) {
		super(context, R.layout.item_gridview, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;

		// A recycled cell is reused, so the badge visibility, tags and image are all set again
		// below.
		if (convertView == null) {
			gridView = inflater.inflate(R.layout.item_gridview, null);
		} else {
			gridView = convertView;
		}
		
		ImageView img_delete=(ImageView) gridView.findViewById(R.id.img_delete);
		// Raises the delete badge above the photo in the cell's layout.
		img_delete.bringToFront();
		if(objects.get(position).equals(ADD_ITEM+"")){
			img_delete.setVisibility(View.INVISIBLE);
		}else{
			img_delete.setVisibility(View.VISIBLE);
		}
		// The position in the tag, for example "IMGDEL-2", is what onClick removes.
		img_delete.setTag("IMGDEL-"+position);
		img_delete.setOnClickListener(this);
		
		ImageView imageView = (ImageView) gridView.findViewById(R.id.imageView1);
		if(objects.get(position).equals(ADD_ITEM+"")){
			imageView.setTag("IMGMAIN-"+ADD_ITEM);
			imageView.setImageResource(R.drawable.icon_add);
			imageView.setScaleType(ScaleType.CENTER_CROP);
		}else{
			imageView.setTag("IMGMAIN-"+position);
			// The file is decoded at full size on each call; if decoding fails, the null bitmap
			// leaves the view empty.
			Bitmap bmp = BitmapFactory.decodeFile(objects.get(position));
			imageView.setImageBitmap(bmp);
		}
		imageView.setOnClickListener(this);
		gridView.setPadding(5, 5, 5, 5);
		gridView.setTag(position);
		return gridView;
	}

	@Override
	public void onClick(View v) {
		// "IMGDEL-2" splits into kind IMGDEL and value 2; any parse or removal exception is caught
		// and ignored.
		String[] tag=v.getTag().toString().split("-");
		try{
			if(tag[0].equals("IMGMAIN") && Integer.parseInt(tag[1])==ADD_ITEM){
				final Dialog dialog = new Dialog(context,R.style.DialogSlideAnimFade);
				dialog.setContentView(R.layout.dialog_question_choose_photo);
				dialog.findViewById(R.id.btn_choose).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Library.choosePhoto(context);
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.btn_take).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The camera output is named by the current time in milliseconds with a
						// .png ending under FOLDER_THUMB.
						Library.takePhoto(context, Constants.FOLDER_THUMB + System.currentTimeMillis()
								+ ".png");
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			if(tag[0].equals("IMGDEL")){
				// parseInt returns an int, so remove works by index on the list the adapter
				// displays.
				objects.remove(Integer.parseInt(tag[1]));
				notifyDataSetChanged();
			}
		}catch(Exception e){
			
		}
	}
}
