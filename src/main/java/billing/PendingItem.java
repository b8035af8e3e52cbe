/*
 * Wraps one store Purchase and a display title as a row of a FlexibleAdapter list. The adapter
 * asks the item for its layout and builds a PendingHolder from that layout. It then calls
 * bindViewHolder to write the title and a state message into the holder's two text views. Row
 * identity rests on the purchase token, not on the title.
 */
package billing;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.lansalio.fluenz.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A purchase that the store holds and that is not activated on the user's account yet; a row of
 * the pending activations list.
 */
public class PendingItem extends AbstractFlexibleItem<PendingItem.PendingHolder> {
    private final Purchase purchase;
    private final String title;

    public PendingItem(Purchase purchase, String title) {
        this.purchase = purchase;
        this.title = title;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    @Override
    public boolean equals(Object other) {
        // Two items are equal when their purchase tokens match, whatever their titles. hashCode
        // uses the same token, so the two methods stay consistent. The constructor checks nothing,
        // so a null purchase makes both methods throw.
        return other instanceof PendingItem && purchase.getPurchaseToken().equals(((PendingItem) other).purchase.getPurchaseToken());
    }

    @Override
    public int hashCode() {
        return purchase.getPurchaseToken().hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.product_item;
    }

    @Override
    public PendingHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PendingHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, PendingHolder holder, int position, List<Object> payloads) {
        holder.title.setText(title);
        // State 1 shows the activation prompt, and every other state shows the purchase-error
        // text. This follows the same rule that PendingActivationActivity applies on a tap.
        holder.state.setText(purchase.getPurchaseState() == 1 ? R.string.pending_activation_go : R.string.pending_purchase_error);
    }

    public static class PendingHolder extends FlexibleViewHolder {
        final TextView title;
        final TextView state;

        public PendingHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // The row reuses product_item: the title goes to product_title and the state message
            // goes to the view with id product_price.
            title = view.findViewById(R.id.product_title);
            state = view.findViewById(R.id.product_price);
        }
    }
}
