/*
 * Shows the cart list, its totals and a send button. The cart controller, fetched from the host in
 * onAttach, pushes loading and update events back through the CartListener methods. The fragment
 * rebuilds the adapter items from the controller's items and redraws totals from the controller's
 * getTotals. Item clicks, long clicks, quantity changes and edits from the adapter are forwarded
 * to the controller, and the send button calls its send. A nested view holder keeps the view
 * references; each UI update checks isAttached first, because controller callbacks can arrive
 * while no view exists.
 */
package com.talrerel.osmose.android.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.adapters.CartItemsAdapter;
import com.talrerel.osmose.android.controller.actions.items.SelectionListener;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.interfaces.controllers.CartController;
import com.talrerel.osmose.android.interfaces.controllers.SenderController;
import com.talrerel.osmose.android.f.selection.CartListener;
import com.talrerel.osmose.android.home.sender.cart.CartItem;
import com.talrerel.osmose.android.home.sender.cart.CartItemConfig;
import com.talrerel.osmose.android.home.sender.cart.CartItemProject;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.SenderHelper;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.android.util.views.LoadingViews;
import com.talrerel.osmose.android.util.views.ViewController;
import com.talrerel.osmose.core.tools.Pair;
import com.talrerel.osmose.core.app.wiring.ControllerApp;

import java.util.List;

public final class CartFragmentFactory extends BaseFragment implements SelectionListener, CartListener, AbstractAdapter.SelectionListener2 {

    private CartController cartController;

    private SenderController senderController;
    private CartItemsAdapter cartItemsAdapter;
    private final CartViewHolder viewHolder = new CartViewHolder();

    public static CartFragmentFactory newInstance() {
        return new CartFragmentFactory();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cart controller is initialised with this fragment's mode only when it is not already
        // initialised, while the sender controller below has initController called on every
        // attach.
        this.cartController = (CartController) callbacks().getController(BaseController.ControllerInstanceKey.CART_IN_ACTIVITY);
        if (!this.cartController.isInitialized()) {
            this.cartController.initController(mode);
        }
        this.cartController.addListener(this);
        this.senderController = (SenderController) callbacks().getController(BaseController.ControllerInstanceKey.SENDER_IN_ACTIVITY);
        this.senderController.initController(mode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter outlives the view: it is created once in onCreate and reused across view
        // recreations, and the fragment registers itself as both its item listener and its
        // data-change listener.
        this.cartItemsAdapter = new CartItemsAdapter(this);
        this.cartItemsAdapter.setItemListener(this);
        this.cartItemsAdapter.listeners.add(this);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host whether there is anything to show, based on the adapter's current
        // content.
        callbacks().setHasContent(!this.cartItemsAdapter.isEmpty());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // The view holder must be attached before the send button listener is set, since
        // sendButton is looked up in attach.
        this.viewHolder.attach(view, savedInstanceState);
        this.viewHolder.sendButton.setOnClickListener(this::onSendClicked);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.fragment_cart_recycler);
        recycler.setHasFixedSize(true);
        // The empty view is passed to the recycler builder, which shows it in place of the list
        // when the adapter has no items.
        View emptyView = view.findViewById(android.R.id.empty);
        ((TextView) emptyView).setText(R.string.cart_is_empty);
        RecyclerBuilder builder = RecyclerBuilder.forLinear(recycler, this.cartItemsAdapter, 1);
        builder.emptyView = emptyView;
        setupRecycler(builder);
        return view;
    }

    private void onSendClicked(View sendButton) {
        this.cartController.send();
    }

    @Override
    public final void onDestroyView() {
        // Views are detached before super so that no callback touches them once the view is being
        // torn down.
        this.viewHolder.detach();
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        // The listener is removed before the controller reference is nulled; otherwise the
        // controller could call back into a detached fragment.
        this.cartController.removeListener(this);
        this.cartController = null;
        this.senderController = null;
        super.onDetach();
    }

    @Override
    public final void adapterDataChanged(boolean empty) {
        if (this.viewHolder.isAttached()) {
            // Sending is enabled only when the adapter holds data; an empty cart disables the
            // button.
            this.viewHolder.sendButton.setEnabled(!empty);
        }
        callbacks().setHasContent(!this.cartItemsAdapter.isEmpty());
    }

    @Override
    public final void onCartLoading() {
        if (this.viewHolder.isAttached()) {
            this.viewHolder.loadingIndicator.show(this.cartItemsAdapter);
        }
    }

    @Override
    public final void onCartUpdated() {
        // Whether to animate is decided before the items are replaced, so the change notification
        // fires only when the adapter already had data.
        boolean animate = (this.cartItemsAdapter.getDataCount() > 0);
        List<CartItemsAdapter.CartAdapterItem> cartItems = Lists.newArrayList();
        // An empty cart produces an empty list, which leaves no leading entry either; the empty
        // view then shows.
        if (!this.cartController.getItems()
                .isEmpty()) {
            // A non-empty cart is led by one extra entry built from false and the host's header
            // height, ahead of one entry per cart item; three cart items give four entries.
            cartItems.add(this.cartItemsAdapter.new CartAdapterItem(
                            false,
                            callbacks().getHeaderHeight())
            );
            for (CartItem item : this.cartController.getItems()) {
                cartItems.add(this.cartItemsAdapter.new CartAdapterItem(item));
            }
        }
        this.cartItemsAdapter.setItems(cartItems);
        if (animate) {
            // Notifies a change over the range from 0 up to the new data count.
            this.cartItemsAdapter.notifyItemsChanged(0, this.cartItemsAdapter.getDataCount());
        }
        if (this.viewHolder.isAttached()) {
            this.viewHolder.loadingIndicator.hide();
        }
        // Totals are redrawn after every update, and updateTotals does nothing while no view is
        // attached.
        updateTotals();
    }

    @Override
    public final SenderController getSenderController() {
        return this.senderController;
    }

    @Override
    public final void onItemClicked(CartItemConfig item, int position) {
        this.cartController.onItemClicked(item, position);
    }

    @Override
    public final void onItemClicked(CartItemProject projectItem, int position) {
        this.cartController.onItemClicked(projectItem, position);
    }

    @Override
    public final void onItemLongClicked(CartItemConfig item, int position) {
        this.cartController.onItemLongClicked(item, position);
    }

    @Override
    public final void onItemLongClicked(CartItemProject projectItem, int position) {
        this.cartController.onItemLongClicked(projectItem, position);
    }

    @Override
    public final void onItemQuantityChanged(CartItemConfig item, int position) {
        // Totals are redrawn first, then the change is passed to the controller.
        updateTotals();
        this.cartController.onItemQuantityChanged(item, position);
    }

    @Override
    public final void onItemEdited(CartItemConfig item, int position) {
        // Edits are ignored while no view is attached, so the controller is not told about them
        // either.
        if (!this.viewHolder.isAttached()) {
            return;
        }
        this.cartController.onItemEdited(item, position);
        this.cartItemsAdapter.refreshItems();
        updateTotals();
    }

    @Override
    public final void refresh(ControllerApp.Refreshable... on) {
        // The controller refreshes only when the shared helper reports that CART is among the
        // requested refreshables.
        if (BaseActivity.helpers.shouldRefresh(ControllerApp.Refreshable.CART, on)) {
            this.cartController.refresh();
        }
    }

    private void updateTotals() {
        if (!this.viewHolder.isAttached())
            return;
        // The pair's first value is the total title and its second the ecotax text; either may be
        // absent.
        Pair<Optional<String>, Optional<String>> strings = this.cartController.getTotals();
        Optional<String> stringTitle = strings.first;
        Optional<String> ecotax = strings.second;

        if (stringTitle.isPresent()) {
            this.viewHolder.totalView.setVisibility(View.VISIBLE);
            this.viewHolder.priceView.setVisibility(View.VISIBLE);
            this.viewHolder.totalView.setText(stringTitle.get());
        } else {
            // INVISIBLE rather than GONE keeps the space these views take in the layout, so the
            // layout does not jump when totals appear.
            this.viewHolder.totalView.setVisibility(View.INVISIBLE);
            this.viewHolder.priceView.setVisibility(View.INVISIBLE);
        }
        if (ecotax.isPresent()) {
            this.viewHolder.ecotaxView.setVisibility(View.VISIBLE);
            this.viewHolder.ecotaxView.setText(ecotax.get());
        } else {
            this.viewHolder.ecotaxView.setVisibility(View.INVISIBLE);
            // The ecotax text is cleared as well as hidden, so an old value is never left in the
            // view.
            this.viewHolder.ecotaxView.setText(null);
        }
    }

    /**
     * Holds the cart screen's view references between attach and detach.
     */
    static final class CartViewHolder extends ViewController {
        private LoadingViews.LoadingView loadingIndicator;

        private TextView totalView;

        private TextView ecotaxView;

        private View priceView;

        private Button sendButton;

        private CartViewHolder() {}

        @Override
        public final void onAttach(View view, Bundle savedInstanceState) {
            this.loadingIndicator = LoadingViews.create(view, view.getResources()
                    .getString(R.string.loading));

            this.totalView = (TextView) view.findViewById(R.id.fragment_cart_total);
            // The three totals views start hidden and only become visible once updateTotals finds
            // values for them.
            this.totalView.setVisibility(View.INVISIBLE);

            this.ecotaxView = (TextView) view.findViewById(R.id.fragment_cart_total_ecotax);
            this.ecotaxView.setVisibility(View.INVISIBLE);

            this.priceView = view.findViewById(R.id.fragment_cart_indicative_price);
            this.priceView.setVisibility(View.INVISIBLE);

            this.sendButton = (Button) view.findViewById(R.id.fragment_cart_button_send);
            // The send label comes from SenderHelper, chosen by the sender version read from the
            // view's context.
            this.sendButton.setText(SenderHelper.getString(view.getContext(), SenderHelper.getSenderVersion(view.getContext()), SenderHelper.SenderStrings.SEND));
        }

        @Override
        public final void onDetach() {
            // Every view reference is cleared here; the fragment checks isAttached before it uses
            // any of them.
            this.loadingIndicator = null;
            this.totalView = null;
            this.ecotaxView = null;
            this.priceView = null;
            this.sendButton = null;
        }
    }
}
