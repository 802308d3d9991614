/*
 * Lists payment methods as selectable rows. Tapping either the radio button or the whole row
 * reports that row's position, code, gateways, title and cod_price to paymentInterface. The
 * radio's checked state is rebuilt from each model's isSelected on every bind, so the shown
 * selection follows the models, not earlier taps.
 */
package com.melrolix.miniso.checkout.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.cart.model.CheckItemStockPaymentMethodModel
import com.melrolix.miniso.checkout.interfaces.PaymentInterface
import com.melrolix.miniso.helper.Global

class PaymentAdapter(val activity: Activity, private val arrListPayment: ArrayList<CheckItemStockPaymentMethodModel>?, val paymentInterface: PaymentInterface) : RecyclerView.Adapter<PaymentAdapter.PaymentHolder>() {

    class PaymentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHolder {
        return PaymentHolder(LayoutInflater.from(parent.context).inflate(R.layout.lv_item_payment, parent, false))
    }

    override fun getItemCount() = arrListPayment!!.size

    override fun onBindViewHolder(holder: PaymentHolder, position: Int) {
        val itemValue = arrListPayment?.get(position)
        // Each listener holds the position and item from this bind, and both click targets report
        // identical values.
        holder.itemView.findViewById<RadioButton>(R.id.rbSelectPayment)?.setOnClickListener { paymentInterface.onPaymentSelected(position, itemValue?.code, itemValue?.gateways, itemValue?.title, itemValue?.cod_price) }
        holder.itemView.findViewById<RelativeLayout>(R.id.clMain)?.setOnClickListener { paymentInterface.onPaymentSelected(position, itemValue?.code, itemValue?.gateways, itemValue?.title, itemValue?.cod_price) }
        holder.itemView.findViewById<TextView>(R.id.txtPaymentMethod)?.text = itemValue?.title
        Global.loadImagesUsingGlide(activity, itemValue?.icon ?: "", holder.itemView.findViewById<ImageView>(R.id.imgPaymentIcon))
        holder.itemView.findViewById<TextView>(R.id.txtPaymentMethod)?.typeface = Global.fontSemiBold
        // A null isSelected counts as unchecked.
        holder.itemView.findViewById<RadioButton>(R.id.rbSelectPayment).isChecked = itemValue?.isSelected == true
        // The divider is hidden only under the last row; with 4 methods, position 3 hides it. The
        // else branch restores it on views recycled from the last row.
        if (position == itemCount - 1) {
            holder.itemView.findViewById<View>(R.id.divLinePayment).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.divLinePayment).visibility = View.VISIBLE
        }
    }
}
