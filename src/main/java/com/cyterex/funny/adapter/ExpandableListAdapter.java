/*
 * Builds the rows of an expandable menu from a list of header items and a map from menu type to
 * child items. Each group is found by its position in the header list, and its children come from
 * the map entry keyed by that header's menu type, so getChild, getChildrenCount and both view
 * builders all go through the same lookup. Group rows show a title, a subtitle, an icon from a URL
 * or a drawable resource, and an expand arrow. Child rows show a label and, outside hot-tag
 * groups, a read-only checkbox. The arrow calls the ExpandableListView given to setExpandList, so
 * that must be set before any arrow is tapped.
 */
package com.cyterex.funny.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterex.funny.activity.R;
import com.cyterex.funny.lib.ContentMenuItem;
import com.cyterex.funny.lib.ContentMenuItem.MenuType;
import com.cyterex.funny.lib.ItemChildMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<ContentMenuItem> listDataHeader;
	/**
	 * Null until setExpandList is called; only the arrow's click handler uses it.
	 */
	private ExpandableListView expandList = null;
	/**
	 * Each header's menu type needs an entry here, because the lookups call get on the returned
	 * list and a missing key yields null.
	 */
	private HashMap<MenuType, List<ItemChildMenu>> _listDataChild;

	public ExpandableListAdapter(Context context,
			List<ContentMenuItem> listDataHeader,
			HashMap<MenuType, List<ItemChildMenu>> listChildData) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	public ExpandableListView getExpandList() {
		return expandList;
	}

	public void setExpandList(ExpandableListView expandList) {
		this.expandList = expandList;
	}

	/**
	 * Children are resolved through the group's menu type rather than its position, so two headers
	 * with the same type show the same child list.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataChild
				.get(this.listDataHeader.get(groupPosition).getTypeMenu())
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ItemChildMenu child = (ItemChildMenu) getChild(groupPosition,
				childPosition);

		// A new row is inflated on every call and convertView is not reused.
		final LinearLayout ll_contain = (LinearLayout) ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_expand_child, null);

		TextView txtListChild = (TextView) ll_contain
				.findViewById(R.id.tv_item_children);
		txtListChild.setText(child.getLabel());
		// Only hot-tag groups skip the checkbox; it mirrors isCheck and is neither focusable nor
		// clickable, so taps go to the list row instead.
		if (listDataHeader.get(groupPosition).getTypeMenu() != MenuType.ITEM_HOT_TAG) {
			CheckBox cb_item = new CheckBox(this.context);
			cb_item.setChecked(child.isCheck());
			cb_item.setFocusable(false);
			cb_item.setClickable(false);
			ll_contain.addView(cb_item);
		}
		// An unfocusable row lets the ExpandableListView receive the child click itself.
		ll_contain.setFocusable(false);
		return ll_contain;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild
				.get(this.listDataHeader.get(groupPosition).getTypeMenu())
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ContentMenuItem dataHeader = (ContentMenuItem) getGroup(groupPosition);
		View itemView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_menu_list, parent, false);

		TextView txtTitle = (TextView) itemView.findViewById(R.id.title);
		TextView txtSubTitle = (TextView) itemView.findViewById(R.id.subtitle);
		ImageView imgIcon = (ImageView) itemView.findViewById(R.id.icon);
		final ImageView imgExpand = (ImageView) itemView
				.findViewById(R.id.imgv_expand);

		txtTitle.setText(dataHeader.getTitle());
		txtSubTitle.setText(dataHeader.getSub_title());
		if (listDataHeader.get(groupPosition).getTypeMenu() != MenuType.ITEM_HOT_TAG) {
			// INVISIBLE rather than GONE keeps the arrow's space, so text stays aligned in groups
			// with no children.
			imgExpand.setVisibility(getChildrenCount(groupPosition) == 0 ? View.INVISIBLE
					: View.VISIBLE);
			// The tag holds the next action ("expand" or "collapse") and the group position
			imgExpand.setTag((isExpanded ? "collapse:" : "expand:") + groupPosition);
			imgExpand.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView img = (ImageView) v;
					// A tag of "expand:3" splits into "expand" and "3", so group 3 is expanded and
					// the tag flips to "collapse:3" for the next tap.
					String[] arr = img.getTag().toString().split(":");
					Integer pos = Integer.parseInt(arr[1]);
					// "collapse" does not contain "expand", so the substring test tells the two
					// actions apart.
					if (arr[0].contains("expand")) {
						expandList.expandGroup(pos);
						v.setTag("collapse:" + pos);
					} else {
						expandList.collapseGroup(pos);
						v.setTag("expand:" + pos);
					}
				}
			});
			imgExpand.setFocusable(false);
		} else {
			imgExpand.setVisibility(View.INVISIBLE);
		}

		// A URL icon needs a non-empty link and a zero resource id, and a resource icon needs the
		// reverse; with both or neither set, the layout's own image stays.
		if (!"".equals(dataHeader.getLinkImg())
				&& dataHeader.getIdImg() == 0) {

			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int width = display.getWidth();
			// The square icon is one fifteenth of the display width, so a 720 px wide screen gives
			// 48 px.
			int iconSize = width / 15;
			imgIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSize,
					iconSize));
			ImageLoader.getInstance().displayImage(dataHeader.getLinkImg(),
					imgIcon);
			notifyDataSetChanged();
		} else if (dataHeader.getIdImg() != 0
				&& "".equals(dataHeader.getLinkImg())) {
			imgIcon.setImageResource(dataHeader.getIdImg());
		}

		return itemView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver clicks on every child row.
		return true;
	}

}
