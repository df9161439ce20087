/*
 * Binds a list of Billing plans to purchase-item rows in a RecyclerView and forwards row taps, by
 * position, to the supplied listener. Each bind first fills the row through
 * CustomViewHolder.updateData, then chooses the row background from the plan's billing_type and
 * the matching purchase flag read from Slave. Rows whose billing_type matches none of the known
 * strings get the disabled color instead.
 */
package engine.app.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.pnd.adshandler.R

import com.squareup.picasso.Picasso

import engine.app.listener.RecyclerViewClickListener
import engine.app.server.v2.Billing
import engine.app.server.v2.Slave

import java.util.ArrayList

class BillingListAdapter(
    private var context: Context,
    private var billingList: ArrayList<Billing>,
    private var recyclerViewClickListener: RecyclerViewClickListener,
) :
    RecyclerView.Adapter<BillingListAdapter.CustomViewHolder>() {

    /**
     * The count comes straight from billingList, which is read by index on every bind.
     */
    override fun getItemCount(): Int = billingList.count()

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.updateData(billingList[position])
        holder.rl.setOnClickListener {
            // The listener receives the tapped row view and the position captured when this row
            // was bound.
            recyclerViewClickListener.onViewClicked(it, position)
        }
        // The billing_type strings are matched exactly and case-sensitively, so for example
        // "halfyear" would not match "halfYear" and would fall through to the else branch.
        when(billingList[position].billing_type){
            "free"->{
                // The free plan is highlighted only while Slave.hasPurchased reports no purchase
                // for this context.
                if (!Slave.hasPurchased(context)) holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "weekly"->{
                if (Slave.IS_WEEKLY) holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "monthly"->{
                if (Slave.IS_MONTHLY) holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "quarterly" ->{
                if (Slave.IS_QUARTERLY) holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "halfYear" ->{
                if (Slave.IS_HALFYEARLY) holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "pro" ->{
                if (Slave.IS_PRO) holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "yearly" ->{
                if (Slave.IS_YEARLY)  holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            else ->{
                // Any billing_type not listed above is shown with the disabled color rather than a
                // highlight drawable.
                holder.rl.setBackgroundColor(context.resources.getColor(R.color.color_disable))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder =
        CustomViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_purchase_item, null)
        )

    // Holds the views for adding it to image and text
    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.iv_pro)
        private val price: TextView = itemView.findViewById(R.id.tv_price_pro)
        private val title: TextView = itemView.findViewById(R.id.tv_pro_title)
        private val subTitle: TextView = itemView.findViewById(R.id.tv_pro_subtitle)
        private val ivOffer: ImageView = itemView.findViewById(R.id.iv_offer_pro)
        // The button and the parent layout are left public because the adapter sets the click
        // listener and background on rl directly.
        var btn: Button = itemView.findViewById(R.id.btn_pro)
        var rl: RelativeLayout = itemView.findViewById(R.id.rl_parentPro)

        private fun String.addHtml(): String {
            // This converts the HTML to plain text, so for example "<b>$1</b>" is shown as "$1".
            return Html.fromHtml(this).toString()
        }

        fun updateData(billing: Billing) {
            Picasso.get().load(billing.feature_src).into(image)
            price.text = billing.product_price.addHtml()
            title.text = billing.product_offer_text
            subTitle.text = billing.product_offer_sub_text
            // The offer badge is made visible only when product_offer_status is true.
            if (billing.product_offer_status) {
                ivOffer.visibility = View.VISIBLE
                // The offer image is loaded only when product_offer_src is neither null nor empty.
                if (!billing.product_offer_src.isNullOrEmpty() && !billing.product_offer_src.equals("")) {
                    Picasso.get().load(billing.product_offer_src).into(ivOffer)
                }
            }
            // Free plans hide the purchase button, and every other billing_type shows it.
            if ("free" == billing.billing_type) {
                btn.visibility = View.GONE
            } else {
                btn.visibility = View.VISIBLE
            }
        }
    }
}
