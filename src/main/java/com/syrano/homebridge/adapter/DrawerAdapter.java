/*
 * Backs an expandable navigation drawer: each Item in items is a group row, and the list at the
 * same index in subItems holds that group's SubItem child rows. getGroupView and getChildView
 * inflate or reuse row layouts and fill them from these objects. The lists and Item objects are
 * held by reference and changed in place by updateFolderItem and updateServiceStatus, which then
 * call notifyDataSetChanged so the list redraws. items and subItems must stay the same length and
 * aligned by index, because the group position is used to index both.
 */
package com.syrano.homebridge.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.util.DimensionHelper;

import java.util.List;

public class DrawerAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Item> items;
    private List<List<SubItem>> subItems;
    /**
     * Number of leading children in group 1 that updateFolderItem keeps; any children after them
     * are treated as replaceable folder entries.
     */
    private int subItemsCount;

    /**
     * Data for one group row. The adapter reads title and iconDrawableId directly, and
     * updateServiceStatus rewrites them in place.
     */
    public static class Item {
        protected String title;
        protected Integer iconDrawableId;
        protected Listener listener;

        public Item(String title, Integer iconDrawableId, Listener listener) {
            this.title = title;
            this.iconDrawableId = iconDrawableId;
            this.listener = listener;
        }

        public Listener getListener() {
            return listener;
        }

        public interface Listener {
            void onClick(FragmentManager fragmentManager);
        }
    }

    /**
     * Child row data. A color of -1 hides the color swatch, and a count of 0 or less hides the
     * counter.
     */
    public static class SubItem extends Item {
        protected long count;
        protected int color;

        public SubItem(String title, Integer iconDrawableId, long count, int color, Listener listener) {
            super(title, iconDrawableId, listener);
            this.count = count;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public long getCount() {
            return count;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setCount(long count) {
            this.count = count;
        }
    }

    public DrawerAdapter(Context context, List<Item> items, List<List<SubItem>> subItems, int subItemsCount) {
        this.context = context;
        this.items = items;
        this.subItems = subItems;
        this.subItemsCount = subItemsCount;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The group position selects the child list, so subItems needs an entry for every group,
        // even an empty one.
        return this.subItems.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        final SubItem subItem = (SubItem) getChild(groupPosition, childPosition);

        // A recycled view keeps the visibility and padding from its previous row, so every view
        // below is set on both branches rather than only when showing.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_drawer_item, null);
        }

        TextView colorPreView = (TextView) convertView.findViewById(R.id.colorPreView);

        // -1 is the "no color" value; any other int is used as the swatch background.
        if (subItem.getColor() != -1) {
            colorPreView.setBackgroundColor(subItem.getColor());
            colorPreView.setVisibility(View.VISIBLE);
        } else {
            colorPreView.setVisibility(View.GONE);
        }

        ImageView iconView = (ImageView) convertView.findViewById(R.id.icon_view);

        if (subItem.iconDrawableId != null) {
            iconView.setImageResource(subItem.iconDrawableId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
        titleTextView.setText(subItem.title);
        // Without an icon the title gets 40dp of left padding instead of 4dp; the right padding is
        // always 16dp.
        titleTextView.setPadding(
                subItem.iconDrawableId != null ? DimensionHelper.dpToPixels(context, 4.0F)
                        : DimensionHelper.dpToPixels(context, 40.0F),
                0, DimensionHelper.dpToPixels(context, 16.0F), 0);

        TextView counterTextView = (TextView) convertView.findViewById(R.id.counter_text_view);
        counterTextView.setText(String.valueOf(subItem.count));
        // The counter text is always set, but it is shown only for a positive count, so 0 hides
        // it.
        counterTextView.setVisibility(subItem.count > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.subItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        final Item item = (Item) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_drawer_group, null);
        }

        ImageView iconView = (ImageView) convertView.findViewById(R.id.icon_view);

        if (item.iconDrawableId != null) {
            iconView.setImageResource(item.iconDrawableId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        TextView header = (TextView) convertView.findViewById(R.id.group_header);
        header.setText(item.title);
        // Group headers use 16dp of left padding when there is no icon, compared with 40dp for
        // child rows.
        header.setPadding(item.iconDrawableId != null ? DimensionHelper.dpToPixels(context, 4.0F) :
                DimensionHelper.dpToPixels(context, 16.0F), 0, DimensionHelper.dpToPixels(context, 16.0F), 0);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
        imageView.setImageResource(isExpanded ? R.drawable.ic_navigation_collapse
                : R.drawable.ic_navigation_expand);
        // The expand or collapse arrow follows isExpanded, and it is hidden for groups with no
        // children.
        imageView.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the trailing folder children of group 1 with folderItems, so group 1 must exist.
     */
    public void updateFolderItem(List<SubItem> folderItems) {
        // For example, with subItemsCount 3 and 5 children, difference is 2, so the last two are
        // removed and the first three stay. If difference is zero or negative, the loop does not
        // run and nothing is removed.
        int difference = subItems.get(1).size() - subItemsCount;
        for (int i = 0; i < difference; i++) {
            subItems.get(1).remove(subItems.get(1).size() - 1);
        }
        // New items are appended after the kept children in the order given. They are not copied;
        // the caller's SubItem objects are stored.
        for (SubItem item : folderItems) {
            subItems.get(1).add(item);
        }
        notifyDataSetChanged();
    }

    public void updateServiceStatus(boolean running) {
        // Group index 2 is the service start/stop entry, and its title and icon reflect whether
        // the service is running.
        Item item = items.get(2);
        String title = running ? context.getString(R.string.menu_stop_service) :
                context.getString(R.string.menu_start_service);
        Integer icon = running ? R.drawable.ic_device_access_flash_off :
                R.drawable.ic_device_access_flash_on;

        // Only the title is compared. If it already matches the requested state, the icon is
        // assumed to match as well and no redraw is triggered.
        if (item.title.equals(title)) {
            return;
        }

        item.title = title;
        item.iconDrawableId = icon;

        notifyDataSetChanged();
    }
}
