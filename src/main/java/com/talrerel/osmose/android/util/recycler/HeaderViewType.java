package com.talrerel.osmose.android.util.recycler;

/** A sticky header decoration for the rows whose view type is one header layout id. */
final class HeaderViewType extends StickyHeaderDecoration {

	private final int headerLayout;

	HeaderViewType(int headerLayout) {
		this.headerLayout = headerLayout;
	}

	@Override
	protected boolean isHeader(int viewType) {
		return viewType == headerLayout;
	}
}
