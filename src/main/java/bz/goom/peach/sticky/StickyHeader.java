/*
 * Moves a separate header view in step with list scrolling, so the title of the first or second
 * visible row appears to push the header out of the way. On each scroll it measures where the
 * first two children's titles sit and sorts that into a State. It then either scrolls the header's
 * content by the overlap or hides the header.
 */
package bz.goom.peach.sticky;

import android.view.View;
import android.widget.AbsListView;

import bz.goom.peach.R;

public class StickyHeader implements AbsListView.OnScrollListener {
	private final View mHeaderView;

	public StickyHeader(View headerView) {
		mHeaderView = headerView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
		View firstChild = view.getChildAt(0);
		View secondChild = view.getChildAt(1);
		// These stay 0 when a child is missing. With only one child, titleHeight stays 0, so the
		// band (padding, padding) is empty and the state falls to NOTHING_IN_HEADER_AREA.
		int v0TitlePosition = 0;
		int v1TitlePosition = 0;
		int titleHeight = 0;
		State state;

		int padding = view.getResources().getDimensionPixelSize(
				R.dimen.item_padding);

		if (firstChild != null) {
			View v0Tv = firstChild.findViewById(R.id.item_title);
			v0TitlePosition = firstChild.getTop() + v0Tv.getTop();
		}

		if (secondChild != null) {
			View v1Tv = secondChild.findViewById(R.id.item_title);
			v1TitlePosition = secondChild.getTop() + v1Tv.getTop();
			titleHeight = v1Tv.getHeight();
		}

		// A title is in the header area when it lies strictly between padding and titleHeight +
		// padding. For example, with padding 10 and titleHeight 40, a title at 30 matches and the
		// header scrolls by 50 - 30 = 20.
		if (firstChild != null && (v0TitlePosition < (titleHeight + padding)) && (v0TitlePosition > (padding))) {

			// While the adapter's very first item is on screen, the header is hidden rather than
			// scrolled.
			if (firstVisibleItem == 0) {
				state = State.FIRST_ITEM_IN_HEADER_AREA;
			} else {
				state = State.V0_IN_HEADER_AREA;
			}
		} else if (secondChild != null && (v1TitlePosition < (titleHeight + padding))
				&& (v1TitlePosition > (padding))) {
			state = State.V1_IN_HEADER_AREA;
		} else {
			state = State.NOTHING_IN_HEADER_AREA;
		}

		switch (state) {
			case V0_IN_HEADER_AREA:
				mHeaderView.setVisibility(View.VISIBLE);
				mHeaderView.scrollTo(0, (titleHeight + padding) - v0TitlePosition);
				break;
			case V1_IN_HEADER_AREA:
				mHeaderView.setVisibility(View.VISIBLE);
				mHeaderView.scrollTo(0, (titleHeight + padding) - v1TitlePosition);
				break;
			case NOTHING_IN_HEADER_AREA:
				// The header is made visible again here, because FIRST_ITEM_IN_HEADER_AREA may
				// have set it to GONE earlier.
				mHeaderView.setVisibility(View.VISIBLE);
				mHeaderView.scrollTo(0, 0);
				break;
			case FIRST_ITEM_IN_HEADER_AREA:
				mHeaderView.setVisibility(View.GONE);
				break;
		}
	}

	enum State {V0_IN_HEADER_AREA, V1_IN_HEADER_AREA, NOTHING_IN_HEADER_AREA, FIRST_ITEM_IN_HEADER_AREA}
}
