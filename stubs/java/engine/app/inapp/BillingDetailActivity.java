// Stand-in for the engine SDK's BillingDetailActivity, which is not served: shows the plan from extra "billing"; with no billing service the purchase never completes.
package engine.app.inapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import engine.app.server.v2.Billing;

public class BillingDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Billing billing = (Billing) getIntent().getSerializableExtra("billing");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        TextView price = new TextView(this);
        if (billing != null) {
            title.setText(billing.product_offer_text);
            price.setText(billing.product_price == null ? "" : Html.fromHtml(billing.product_price).toString());
        }
        Button buy = new Button(this);
        buy.setText("Buy");
        // The purchase flags in Slave stay unchanged: billing is unavailable.
        buy.setOnClickListener(v -> Toast.makeText(this, "Billing is not available", Toast.LENGTH_SHORT).show());
        root.addView(title);
        root.addView(price);
        root.addView(buy);
        setContentView(root);
    }
}
