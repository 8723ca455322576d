/*
 * Shows a side-sheet menu as a flat RecyclerView list built from top-level entries: menu items,
 * dividers, and groups whose children follow the group row while it is expanded. Each flat
 * position is mapped back to an entry by walking the array and counting expanded children, and
 * getItemCount, getItemViewType and getItem all walk in the same order. Tapping a menu item or
 * child reports its menu value through the callback. Tapping a group flips its expanded flag and
 * notifies the inserted or removed child range, so counts and animations stay in step.
 */
package de.telsalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.ui.activity.MainActivity;

public class SidesheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A child row gets its own code (3) and layout, even though it is a MenuItem whose own
     * getItemViewType returns 1.
     */
    private static final int ITEM_VIEW_TYPE_MENU_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_GROUP_ITEM = 2;
    private static final int ITEM_VIEW_TYPE_CHILD_ITEM = 3;
    private static final int ITEM_VIEW_TYPE_DIVIDER_ITEM = 4;

    private ListItem[] items;
    private Callback callback;

    public SidesheetAdapter(Callback callback, ListItem... items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Counts one row per top-level entry plus the children of expanded groups; e.g. [menu,
        // expanded group of 3, divider] gives 1 + 1 + 3 + 1 = 6, or 3 with the group collapsed.
        int result = 0;

        for (ListItem item : items) {
            result++;

            if (item instanceof GroupItem) {
                GroupItem groupItem = (GroupItem) item;

                if (groupItem.isExpanded) {
                    result += groupItem.children.length;
                }
            }
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // With [menu, expanded group of 2, divider], positions 0 to 4 map to menu, group, child,
        // child, divider, and children report the child type rather than their own.
        int counter = 0;

        for (ListItem item : items) {
            if (counter == position) {
                return item.getItemViewType();
            } else {
                // For an expanded group the counter first steps past the group row, then checks
                // and steps over each child; a collapsed group or any other entry takes a single
                // position.
                if (item instanceof GroupItem && ((GroupItem) item).isExpanded) {
                    counter++;
                    GroupItem groupItem = (GroupItem) item;
                    for (MenuItem child : groupItem.children) {
                        if (counter == position) {
                            return ITEM_VIEW_TYPE_CHILD_ITEM;
                        }
                        counter++;
                    }
                } else {
                    counter++;
                }
            }
        }

        // Reached for a negative position or for one at or beyond getItemCount().
        throw new IllegalArgumentException("wrong position: " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM_VIEW_TYPE_MENU_ITEM:
                view = inflater.inflate(R.layout.sidesheet_item, parent, false);
                // Menu, group and child rows share ItemViewHolder because each binds only the
                // title view, while dividers bind nothing.
                return new ItemViewHolder(view);

            case ITEM_VIEW_TYPE_GROUP_ITEM:
                view = inflater.inflate(R.layout.sidesheet_group, parent, false);
                return new ItemViewHolder(view);

            case ITEM_VIEW_TYPE_CHILD_ITEM:
                view = inflater.inflate(R.layout.sidesheet_item_child, parent, false);
                return new ItemViewHolder(view);

            case ITEM_VIEW_TYPE_DIVIDER_ITEM:
                view = inflater.inflate(R.layout.sidesheet_divider, parent, false);
                return new DividerViewHolder(view);

            default:
                throw new IllegalArgumentException("wrong item view type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = getItem(position);

        // A child resolves to its MenuItem here, so it binds like a top-level item; dividers match
        // neither branch and stay unbound.
        if (item instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) item;
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Puts the icon on the left only, since 0 means no drawable for the other sides.
            itemHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(menuItem.iconResId, 0, 0, 0);
            itemHolder.titleView.setText(menuItem.titleResId);
            itemHolder.itemView.setOnClickListener(v -> {
                callback.onMenuItemClick(menuItem.item);
            });

        } else if (item instanceof GroupItem) {
            GroupItem groupItem = (GroupItem) item;
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Group rows also get the expand/collapse drawable on the right, and the selected
            // state passes the expanded flag to the view so state-aware drawables can reflect it.
            itemHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(groupItem.iconResId, 0, R.drawable.sidesheet_ic_expand_collapse, 0);
            itemHolder.titleView.setText(groupItem.titleResId);
            itemHolder.titleView.setSelected(groupItem.isExpanded);
            itemHolder.itemView.setOnClickListener(v -> {
                // Groups above may have been collapsed or expanded since binding
                int currentPosition = itemHolder.getAdapterPosition();
                // NO_POSITION occurs while the holder is not currently laid out in the adapter,
                // and the bind-time position is then used instead.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    currentPosition = position;
                }
                // The flag is flipped before notifying because RecyclerView then re-reads the
                // count and view types, which must already match the new state. Children sit right
                // after the group; e.g. a group at 2 with 3 children removes or inserts rows 3 to
                // 5.
                if (groupItem.isExpanded) {
                    groupItem.isExpanded = false;
                    itemHolder.titleView.setSelected(false);
                    notifyItemRangeRemoved(currentPosition + 1, groupItem.children.length);
                } else {
                    groupItem.isExpanded = true;
                    itemHolder.titleView.setSelected(true);
                    notifyItemRangeInserted(currentPosition + 1, groupItem.children.length);
                }
            });
        }
    }

    /**
     * Returns the top-level entry or the child MenuItem at a flat position, using the same walk as
     * getItemViewType.
     */
    private ListItem getItem(int position) {
        int counter = 0;

        for (ListItem item : items) {
            if (counter == position) {
                return item;
            } else {
                if (item instanceof GroupItem && ((GroupItem) item).isExpanded) {
                    counter++;
                    GroupItem groupItem = (GroupItem) item;
                    for (MenuItem child : groupItem.children) {
                        if (counter == position) {
                            return child;
                        }
                        counter++;
                    }
                } else {
                    counter++;
                }
            }
        }

        throw new IllegalArgumentException("wrong position: " + position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            // Every layout created with this holder needs a TextView with id title.
            titleView = itemView.findViewById(R.id.title);
        }
    }

    class DividerViewHolder extends RecyclerView.ViewHolder {
        DividerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface Callback {
        /**
         * Receives the menu value of a tapped item or child, while group taps are handled inside
         * the adapter.
         */
        void onMenuItemClick(MainActivity.SidesheetMenuItem item);
    }

    public static abstract class ListItem {
        /**
         * Gives the view type for a top-level row, while the adapter assigns child rows their
         * type.
         */
        abstract int getItemViewType();
    }

    public static class MenuItem extends ListItem {
        private int iconResId, titleResId;
        private MainActivity.SidesheetMenuItem item;

        public MenuItem(int iconResId, int titleResId, MainActivity.SidesheetMenuItem item) {
            this.item = item;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
        }

        @Override
        int getItemViewType() {
            return ITEM_VIEW_TYPE_MENU_ITEM;
        }
    }

    public static class GroupItem extends ListItem {
        private int iconResId, titleResId;
        private MenuItem[] children;
        /**
         * Groups start expanded, so their children are counted and shown from the first layout.
         */
        private boolean isExpanded = true;

        public GroupItem(int iconResId, int titleResId, MenuItem... children) {
            this.children = children;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
        }

        @Override
        int getItemViewType() {
            return ITEM_VIEW_TYPE_GROUP_ITEM;
        }
    }

    /**
     * A data-less top-level separator, created with the divider layout and never bound.
     */
    public static class DividerItem extends ListItem {
        @Override
        int getItemViewType() {
            return ITEM_VIEW_TYPE_DIVIDER_ITEM;
        }
    }
}
