/*
 * Lists the billing plans held by the BillingResponseHandler singleton in a vertical RecyclerView.
 * The activity is also the adapter's click listener, so each tap on a row comes back to
 * onViewClicked. There, the plan's type is checked against its matching Slave ownership flag: an
 * unowned plan opens BillingDetailActivity with that Billing under the "billing" extra, and an
 * owned one only shows a toast.
 */
package engine.app.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import engine.app.adapter.BillingListAdapter;
import engine.app.listener.RecyclerViewClickListener;
import engine.app.server.v2.Billing;
import engine.app.server.v2.BillingResponseHandler;
import engine.app.server.v2.Slave;

import java.util.ArrayList;

public class BillingListActivity extends Activity implements RecyclerViewClickListener {

    /**
     * Read once in onCreate and handed to the adapter, so a click position indexes the same list
     * the adapter shows; may be null if the handler holds no response.
     */
    private ArrayList<Billing> mBillingList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_list_layout);

        // Must run before the adapter is built, since both the adapter and onViewClicked rely on
        // this field.
        mBillingList = BillingResponseHandler.getInstance().getBillingResponse();

        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // With a null list no adapter is attached, so the RecyclerView shows no rows.
        if (mBillingList != null)
            mRecyclerView.setAdapter(new BillingListAdapter(this, mBillingList, this));
    }

    @Override
    public void onViewClicked(View view, final int position) {
        Billing mBilling = mBillingList.get(position);

        // A billing_type that matches none of these cases falls through and nothing happens; for
        // example, a "monthly" row opens the detail screen while Slave.IS_MONTHLY is false and
        // shows the toast once it is true.
        switch (mBilling.billing_type) {
            case "free":
                // Only the "free" plan asks Slave.hasPurchased with this context; every other type
                // reads a static Slave flag.
                if (!Slave.hasPurchased(this)) {
                    Intent mIntent = new Intent(this, BillingDetailActivity.class);
                    // Every branch passes the plan under the same "billing" key.
                    mIntent.putExtra("billing", mBilling);
                    startActivity(mIntent);
                } else {
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            case "weekly":
                if (!Slave.IS_WEEKLY) {
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", mBilling));
                } else {
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            case "pro":
                if (!Slave.IS_PRO) {
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", mBilling));
                } else {
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            case "monthly":
                if (!Slave.IS_MONTHLY) {
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", mBilling));
                } else {
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            case "halfYear":
                if (!Slave.IS_HALFYEARLY) {
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", mBilling));
                } else {
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            case "yearly":
                if (!Slave.IS_YEARLY) {
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", mBilling));
                } else {
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            // Each branch shows the same toast text, so the message does not say which plan is
            // already owned.
            case "quarterly":
                if (!Slave.IS_QUARTERLY) {
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", mBilling));
                } else {
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
        }


    }
}
