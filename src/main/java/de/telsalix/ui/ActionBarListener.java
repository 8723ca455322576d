/*
 * Callback through which an action bar item's clicked view is delivered.
 */
package de.telsalix.ui;

import android.view.View;

public interface ActionBarListener {

    void onActionBarItemClick(View view);
}
