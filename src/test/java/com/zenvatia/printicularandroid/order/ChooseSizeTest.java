/*
 * Drives the sizes screen over a one-photo cart that uses print service 29 from the test server's
 * catalogue. It checks the prices shown, the add and subtract buttons of each size, and the limit
 * dialogs that Continue raises. The first test takes one cart entry from the size the screen picks
 * for it to the place-order screen. The second builds two entries whose quantities cross the
 * order-wide total. Rows are reached through the helper at the bottom, which calls idle() before
 * reading the list so that it sees the state after the last click.
 */
package com.zenvatia.printicularandroid.order;

import static com.zenvatia.printicularandroid.order.Carts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvatia.printicularandroid.AppTest;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChooseSizeTest extends AppTest {

    @Test
    public void sizesWithPricesQuantitiesAndLimitsLeadToThePlaceOrderScreen() throws Exception {
        OrderItem item = cart("size-1", "29");
        ChooseSizeActivity activity = Robolectric.buildActivity(ChooseSizeActivity.class).setup().get();
        List<LineItem> lines = item.getLineItems();
        // The cart entry has no lines until the screen is set up, so this line item is one the
        // screen added itself.
        assertEquals("2901", lines.get(0).getProduct().getId());
        assertTrue(shows(activity, "4x6 Print") && shows(activity, "R5.00") && shows(activity, "R11.00"));
        assertFalse(shows(activity, "R100.00"));
        assertFalse(shows(activity, activity.getString(R.string.photo_too_small)));

        // Adding one copy of the second size and then taking away the single copy of the first
        // size removes the first line, leaving only 2902.
        size(activity, 1, R.id.ib_size_add).performClick();
        size(activity, 0, R.id.ib_size_subtract).performClick();
        assertEquals(1, lines.size());
        assertEquals("2902", lines.get(0).getProduct().getId());

        // The quantity is set on the model directly to reach the limit without 100 clicks. The add
        // button then makes it 101, which is over the per-line limit of 100, so Continue is
        // refused. Subtracting brings it back to 100, which is allowed through.
        lines.get(0).setQuantity(100);
        size(activity, 1, R.id.ib_size_add).performClick();
        activity.findViewById(R.id.btn_continue).performClick();
        dialog(activity.getString(R.string.error_line_items_exceeds_limit, "100")).dismiss();
        size(activity, 1, R.id.ib_size_subtract).performClick();
        assertEquals(100, lines.get(0).getQuantity());
        activity.findViewById(R.id.btn_continue).performClick();
        started(activity, PlaceOrderActivity.class);
    }

    @Test
    public void theOrderWideLimitDialogsGiveTheTotalAndTheLimit() throws Exception {
        OrderItem first = cart("size-2", "29");
        // Four lines of 100 on the first entry come to 400.
        for (String product : new String[]{"2901", "2902", "2903", "2904"}) {
            line(first, "29", product, 100);
        }
        OrderItem second = photoItem("size-3");
        // The second entry adds 100 + 1, so the order totals 501, one over the limit of 500 that
        // the dialog quotes.
        LineItem over = line(second, "29", "2901", 100);
        line(second, "29", "2902", 1);
        ChooseSizeActivity activity = Robolectric.buildActivity(ChooseSizeActivity.class).setup().get();
        activity.findViewById(R.id.btn_continue).performClick();
        dialog(activity.getString(R.string.error_total_qty_exceeds_limit, "501", "500")).dismiss();
        // With 101 on this line the total becomes 502 and this line alone is over 100, so the
        // dialog that reports both problems is expected instead.
        over.setQuantity(101);
        activity.findViewById(R.id.btn_continue).performClick();
        dialog(activity.getString(R.string.error_total_qty_n_line_items_exceeds_limit, "502", "500")).dismiss();
    }

    /** A button of the first cart entry's size at this place in the list. */
    private static View size(ChooseSizeActivity activity, int position, int id) {
        idle();
        // The first row of the order-items list is the first cart entry, and each of its sizes is
        // a child of ll_sizes in list order.
        ViewGroup row = (ViewGroup) ((RecyclerView) activity.findViewById(R.id.rv_order_items)).getChildAt(0);
        return ((ViewGroup) row.findViewById(R.id.ll_sizes)).getChildAt(position).findViewById(id);
    }
}
