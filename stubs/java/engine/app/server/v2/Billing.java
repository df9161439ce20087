// Stand-in for the engine SDK's Billing plan model, which is not served.
package engine.app.server.v2;

import java.io.Serializable;

public class Billing implements Serializable {
    public String billing_type;
    public String feature_src;
    public String product_price;
    public String product_offer_text;
    public String product_offer_sub_text;
    public String product_offer_src;
    public boolean product_offer_status;
}
