package bz.goom.peach.host;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.item.ItemLayout;
import bz.goom.peach.item.ProductManager;
import bz.goom.peach.request.model.ProductList;

/**
 * Ways to reach the views of the app's screens, as a user sees them.
 */
public final class Screens {
    private Screens() {
    }

    /** The feed starts over from its first page on the next home screen. */
    public static void forgetFeed() {
        ProductManager.getInstance().setProducts(new ProductList());
    }

    /** The laid-out row of the list at an adapter position (headers counted). */
    public static View row(final ListView list, final int position) {
        list.setSelection(position);
        AppHost.waitFor("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The product card of a feed or results row. */
    public static ItemLayout card(ListView list, int position) {
        return (ItemLayout) row(list, position).findViewById(R.id.item_layout);
    }

    public static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps a row of the list as a user does. */
    public static void tapRow(ListView list, int position) {
        View row = row(list, position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }
}
