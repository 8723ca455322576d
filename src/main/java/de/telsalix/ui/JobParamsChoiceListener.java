package de.telsalix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.telsalix.domain.JobsDataItem;

import java.util.List;

/**
 * Keeps mCheckedItems in step with a multi-choice dialog. Checking or unchecking a parent row does
 * the same to the "-" prefixed child rows directly below it.
 */
public class JobParamsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    private List<JobsDataItem> mItems;

    private List<JobsDataItem> mCheckedItems;

    /**
     * Both lists are kept by reference. mCheckedItems is changed in place, so the caller reads the
     * final selection from its own list.
     */
    public JobParamsChoiceListener(List<JobsDataItem> items, List<JobsDataItem> checkedItems) {
        mItems = items;
        mCheckedItems = checkedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        //marks/unmarks current item
        if (isChecked) {
            mCheckedItems.add(mItems.get(which));
        } else {
            mCheckedItems.remove(mItems.get(which));
        }
        //if needed marks/unmarks child items
        if (isNeedToMarkChildItems(mItems, which)) {
            // Children start at which + 1. The parent itself was already handled above.
            markChildItems(mItems, mCheckedItems, ((AlertDialog) dialog).getListView(), which + 1, isChecked);
            try {
                //refresh listview
                ((BaseAdapter) (((AlertDialog) dialog).getListView().getAdapter())).notifyDataSetChanged();
            } catch (Exception ex) {
                //catch NullPointerException or ClassCastException
            }

        }
    }

    /**
     * Marks(checkmarks checked) or unmarks (removes checkmarks) all child items (items that starts with "-")
     * from items list that go after item with index startPosition, including item with index startPosition.
     */
    private void markChildItems(List<JobsDataItem> items, List<JobsDataItem> checkedItems, ListView listView, int startPosition, boolean isChecked) {
        for (int i = startPosition; i < items.size(); i++) {
            if (isChildItem(items.get(i))) {
                // A row is clicked only when its shown state differs from the target, so rows that
                // already match are not flipped back.
                if (isChecked != checkedItems.contains(items.get(i))) {
                    listView.performItemClick(null, i, 0);
                }
                if (isChecked) {
                    // The contains check keeps a child from being added twice if the click above
                    // already added it.
                    if (!checkedItems.contains(items.get(i))) {
                        checkedItems.add(items.get(i));
                    }
                } else {
                    checkedItems.remove(items.get(i));
                }
            } else {
                // Stops at the first non-child row, so only this parent's own block of children is
                // touched.
                break;
            }
        }
    }

    /**
     * If item is parent (does not start with "-") and it has children,
     * method returns true, otherwise false.
     */
    private boolean isNeedToMarkChildItems(List<JobsDataItem> items, int index) {
        //check if needed item is not child and next item is child
        boolean isCurrentItemParent = !isChildItem(items.get(index));
        // Guards index + 1. The last row can have no children.
        boolean hasMoreItems = index + 1 < items.size();
        boolean isNextItemChild = hasMoreItems && isChildItem(items.get(index + 1));
        return isCurrentItemParent && hasMoreItems && isNextItemChild;
    }

    /**
     * Checks if item is child (starts with "-")
     */
    private boolean isChildItem(JobsDataItem item) {
        return item.value.startsWith("-");
    }
}
