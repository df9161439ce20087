// Stand-in for the engine SDK's BillingResponseHandler, which is not served: the SDK fills the plan
// list from its own server; with none, the stand-in holds a fixed free, monthly and yearly plan.
package engine.app.server.v2;

import java.util.ArrayList;

public class BillingResponseHandler {

    private static BillingResponseHandler instance;
    private final ArrayList<Billing> billingResponse = new ArrayList<>();

    public static synchronized BillingResponseHandler getInstance() {
        if (instance == null) {
            instance = new BillingResponseHandler();
            instance.billingResponse.add(plan("free", "Free", "With ads", "&#8377;0"));
            instance.billingResponse.add(plan("monthly", "Monthly", "No ads for a month", "&#8377;99"));
            instance.billingResponse.add(plan("yearly", "Yearly", "No ads for a year", "&#8377;799"));
        }
        return instance;
    }

    private static Billing plan(String type, String text, String subText, String price) {
        Billing billing = new Billing();
        billing.billing_type = type;
        billing.product_offer_text = text;
        billing.product_offer_sub_text = subText;
        billing.product_price = price;
        return billing;
    }

    public ArrayList<Billing> getBillingResponse() {
        return billingResponse;
    }
}
