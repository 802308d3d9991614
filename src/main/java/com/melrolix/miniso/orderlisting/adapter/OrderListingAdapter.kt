/*
 * Binds each order to a list row showing its order number, reformatted creation date, a coloured
 * status label and a nested horizontal strip of its item images. On every bind, the order's items
 * are handed to a new OrderListingImageAdapter, which is attached to the row's inner RecyclerView
 * with a new horizontal LinearLayoutManager. Row text fonts come from typefaces shared through
 * Global. A tap on the row's data holder is passed to the OrderListingInterface with the key
 * "orderdetail" and the row position, so the receiver must look up the order by that index.
 */
package com.melrolix.miniso.orderlisting.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.orderlisting.interfaces.OrderListingInterface
import com.melrolix.miniso.orderlisting.model.OrderListingDataItemModel
import com.melrolix.miniso.orderlisting.model.OrderListingItemsItemModel
import kotlinx.android.synthetic.main.lv_item_order_list.view.*

class OrderListingAdapter(private val dataList: ArrayList<OrderListingDataItemModel>, private val context : Context, var orderListingInterface: OrderListingInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Holds only the adapter built by the most recent bind; every bind overwrites it, so it never
    // refers to any particular row's adapter.
    private var orderListingImageAdapter: OrderListingImageAdapter? = null
    private val viewPool = RecyclerView.RecycledViewPool()
    // Shared by all rows and replaced on each bind, so it only ever holds the items of the row
    // bound last.
    private var arrListImage : ArrayList<OrderListingItemsItemModel> = ArrayList(0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lv_item_order_list, parent, false))
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // The hash_order_no string resource is used as a format pattern, and order_id fills its
        // placeholder.
        holder.itemView.txtOrderNumber.text = String.format(context.resources.getString(R.string.hash_order_no),dataList[position]?.order_id)
        // created_at is turned into text before parsing, so it must follow the "yyyy-MM-dd
        // HH:mm:ss" pattern, as in "yyyy-MM-dd HH:mm:ss" shaped values like a date, a space, then
        // hours, minutes and seconds.
        holder.itemView.txtOrderDate.text = Global.getFormattedDateWithoutSuffix("yyyy-MM-dd HH:mm:ss",  dataList[position]?.created_at.toString())

        // A status not matched here is shown as it comes, in the plain text colour. "closed"
        // reuses the delivered colour of "complete".
        when (dataList[position]?.status) {
            "processing" -> {
                holder.itemView.txtOrderStatus.setTextColor(context.resources.getColor(R.color.status_inprogress))
                holder.itemView.txtOrderStatus.text = context.resources.getString(R.string.in_progress)
            }
            "pending" -> {
                holder.itemView.txtOrderStatus.setTextColor(context.resources.getColor(R.color.status_received))
                holder.itemView.txtOrderStatus.text = context.resources.getString(R.string.pending)
            }
            "complete" -> {
                holder.itemView.txtOrderStatus.setTextColor(context.resources.getColor(R.color.status_delivered))
                holder.itemView.txtOrderStatus.text = context.resources.getString(R.string.complete)
            }
            "canceled" -> {
                holder.itemView.txtOrderStatus.setTextColor(context.resources.getColor(R.color.status_cancelled))
                holder.itemView.txtOrderStatus.text = context.resources.getString(R.string.cancelled)
            }
            "out_for_delivery" -> {
                holder.itemView.txtOrderStatus.setTextColor(context.resources.getColor(R.color.status_out_for_delivery))
                holder.itemView.txtOrderStatus.text = context.resources.getString(R.string.out_for_delivery)
            }
            "closed" -> {
                holder.itemView.txtOrderStatus.setTextColor(context.resources.getColor(R.color.status_delivered))
                holder.itemView.txtOrderStatus.text = context.resources.getString(R.string.closed)
            }
            else -> {
                holder.itemView.txtOrderStatus.setTextColor(context.resources.getColor(R.color.primary_text_color))
                // A null status shows as empty text rather than a label.
                holder.itemView.txtOrderStatus.text = dataList[position]?.status ?: ""
            }
        }

        //Underline text for view order details
        holder.itemView.txtViewOrderDetails.setPaintFlags(holder.itemView.txtViewOrderDetails.paintFlags or Paint.UNDERLINE_TEXT_FLAG)

        // Precondition: every order must carry a non-null items list, because the !! throws
        // otherwise.
        arrListImage = dataList[position]?.items!!

        // A layout manager can serve only one RecyclerView, so each bind creates its own for this
        // row's inner list.
        val horizontalLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.itemView.rvOrderListImage.setLayoutManager(horizontalLayoutManager)

        // A new adapter is set on each bind so that a recycled row shows this order's images and
        // not those of the order it showed before.
        orderListingImageAdapter = OrderListingImageAdapter(arrListImage,context)
        holder.itemView.rvOrderListImage.setAdapter(orderListingImageAdapter)

        // Fonts are set again on every bind because the shown code never sets them when the row is
        // created.
        holder.itemView.txtOrderNumberLabel.setTypeface(Global.fontRegular)
        holder.itemView.txtOrderNumber.setTypeface(Global.fontMedium)
        holder.itemView.txtOrderStatus.setTypeface(Global.fontBold)
        holder.itemView.txtOrderDateLabel.setTypeface(Global.fontRegular)
        holder.itemView.txtOrderDate.setTypeface(Global.fontMedium)
        holder.itemView.txtViewOrderDetails.setTypeface(Global.fontMedium)

        //on view details clicked
        holder.itemView.relDataHolder.setOnClickListener {

            // The position is captured when the row is bound; the listener is replaced on each
            // bind, so it reports the index this row was last bound to.
            orderListingInterface.onOrderClick("orderdetail",position)
        }

    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        // An empty order list gives zero rows.
        return dataList.size
    }

    // holds the view of an order row
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
