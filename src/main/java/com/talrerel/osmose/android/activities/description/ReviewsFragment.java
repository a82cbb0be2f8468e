/*
 * Lists a furniture's reviews in a recycler, ordered by the choice in a spinner. onAttach takes
 * the description presenter from the catalog controller and attaches as its reviews view, and
 * onCreate builds the comment adapter and loads comments from the presenter's model before any
 * view exists. onCreateView wires the recycler and the spinner and applies the current sort, and
 * loadComments re-applies it whenever it runs while a view is present. onDetach detaches from both
 * the controller and the presenter and drops both references.
 */
package com.talrerel.osmose.android.activities.description;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.adapters.CommentAdapter;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController;
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionController;
import com.talrerel.osmose.android.presenter.catalog.description.ReviewsView;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.android.util.recycler.items.AbstractItem;
import com.talrerel.osmose.core.model.objects.server.Comment;
import com.talrerel.osmose.core.utils.BaseUtils;

import java.util.List;

/**
 * This fragment displays the reviews of a furniture.
 */
public final class ReviewsFragment extends BaseFragment implements ReviewsView {
    private CatalogController component;
    private FurnitureDescriptionController presenter;

    private CommentAdapter adapter;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        component = (CatalogController) getControllerRegistry().get(controllerKey);
        presenter = component.getDescriptionController();
        presenter.attachView(this);
    }

    @Override
    public final void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Created here rather than in onCreateView so it survives view recreation and is ready for
        // loadComments just below.
        adapter = new CommentAdapter(this);

        // No view exists yet, so this call fills the adapter but skips the sort step.
        loadComments();
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        final View root = inflater.inflate(R.layout.fragment_description_review_full, container, false);

        final RecyclerView reviewRecycler = (RecyclerView) root.findViewById(R.id.fragment_review_full_recycler);
        reviewRecycler.setHasFixedSize(true);
        final RecyclerBuilder builder = RecyclerBuilder.forLinear(reviewRecycler, adapter, 1)
                .addHeaderDecoration(
                        getResources().getDimensionPixelOffset(R.dimen.review_recyclers_itemsmargin));
        // Set before setupRecycler so the builder carries the empty view, shown when there are no
        // comments, at setup time.
        builder.emptyView = root.findViewById(R.id.fragment_review_full_empty);
        setupRecycler(builder);

        final Spinner rankSpinner = (Spinner) root.findViewById(R.id.fragment_review_spinner);
        rankSpinner.setAdapter(ArrayAdapter.createFromResource(
                getActivity(), R.array.comment_sort_values, android.R.layout.simple_spinner_dropdown_item));
        // Sorts once for the spinner's initial selection, since the listener is attached only
        // after this call.
        onSortChanged(rankSpinner.getSelectedItemPosition());
        rankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, long id) {
                onSortChanged(pos);
            }

            @Override
            public final void onNothingSelected(final AdapterView<?> parent) {
                // Losing the selection falls back to position 0, the rating sort.
                onSortChanged(0);
            }
        });
        return root;
    }

    private void onSortChanged(final int pos) {
        // Positions follow comment_sort_values: 0 sorts by rating, 1 keeps the current order,
        // INVALID_POSITION (-1) does nothing, and any other position throws, so the array must not
        // hold more than two entries.
        switch (pos) {
            case AdapterView.INVALID_POSITION:
                return;
            case 0: // Rate.
                adapter.sort(ReviewsFragment::compareByRating);
                return;
            case 1:
                return;
            default:
                throw new IllegalArgumentException("");
        }
    }

    /**
     * Every item is built from a Comment in loadComments, so both casts hold. The best rated
     * comes first.
     */
    private static int compareByRating(final AbstractItem lhs, final AbstractItem rhs) {
        final Comment c1 = (Comment) lhs.content();
        final Comment c2 = (Comment) rhs.content();
        return BaseUtils.compare(c2.rating(), c1.rating());
    }

    @Override
    public final void onDetach() {
        component.detachView(this);
        component = null;
        presenter.detachView(this);
        presenter = null;
        super.onDetach();
    }

    @Override
    public final void loadComments() {
        // Rebuilds every item from the model each time, replacing what the adapter held; an empty
        // comment list gives an empty adapter and so the empty view.
        final List<CommentAdapter.CommentAdapterItem> items =
                Lists.newArrayListWithCapacity(presenter.getModel().comments.size());

        for (final Comment comment : presenter.getModel().comments) {
            items.add(CommentAdapter.createItem(comment));
        }

        adapter.setItems(items);

        final View root = getView();
        // getView() is null when called from onCreate, before onCreateView; in that case
        // onCreateView applies the sort afterwards.
        if (root != null) {
            final Spinner rankSpinner = (Spinner) root.findViewById(R.id.fragment_review_spinner);
            onSortChanged(rankSpinner.getSelectedItemPosition());
        }
    }

    @Override
    public final void showLoading() {}

    @Override
    public final void hideLoading() {}
}
