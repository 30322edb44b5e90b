package com.zenvatia.printicularandroid.screen.choosesize;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.BaseActivity;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;
import com.zenvatia.printicularandroid.util.LimitUtils;
import com.zenvatia.printicularandroid.util.PrintServiceUtils;
import com.zenvatia.printicularandroid.util.ProductUtils;

import java.util.List;

/**
 * Where the user picks a print size for each cart entry, once sPrinticularOrder has its print
 * service (and, for pickup, its store). Entries without a size get the default one; the quantity
 * limits are checked before the place-order screen opens.
 */
public class ChooseSizeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsAppReady) {
            return;
        }
        setContentView(R.layout.activity_choose_size);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Product> products = PrintServiceUtils.getProducts(this, sPrinticularOrder);
        ProductUtils.INSTANCE.addProductToOrderItemIfNeeded(sPrinticularOrder, products);
        RecyclerView rvOrderItems = findViewById(R.id.rv_order_items);
        rvOrderItems.setLayoutManager(new LinearLayoutManager(this));
        rvOrderItems.setAdapter(new SizeRvAdapter(sPrinticularOrder, products));
        findViewById(R.id.btn_continue).setOnClickListener(view -> goToPlaceOrder());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected String getAnalyticsName() {
        return "ChooseSizeScreen";
    }

    /**
     * The sizes come from the order's print service, so it must be set.
     */
    @Override
    protected boolean isAppDataReady() {
        return super.isAppDataReady() && sPrinticularOrder.getPrintService() != null;
    }

    private void goToPlaceOrder() {
        if (LimitUtils.INSTANCE.doesExceedQuantityLimitAndDisplayError(this, sPrinticularOrder)) {
            mTracker.logError("exceeds_quantity_limit", getAnalyticsName() + ": " + sPrinticularOrder.getTotalQuantity());
            return;
        }
        startActivity(new Intent(this, PlaceOrderActivity.class));
        mTracker.logEvent("ORDER", "go_to_place_order", "go to next screen from ChooseSizeScreen", null);
    }
}
