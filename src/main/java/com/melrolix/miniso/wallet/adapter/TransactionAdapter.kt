/*
 * Shows a list of wallet transactions as rows built from lv_item_transactions. onCreateViewHolder
 * inflates a row and wraps it in an ItemViewHolder that keeps the parent's context.
 * onBindViewHolder passes the shared list and the row position to bind, which fills in the amount
 * with currency, the action detail and the formatted date, sets the font and picks an icon from
 * the action code. The adapter keeps the caller's list itself, so the item count follows that
 * list, and RecyclerView must be notified after the list changes.
 */
package com.melrolix.miniso.wallet.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.wallet.TransactionInterface
import com.melrolix.miniso.wallet.model.Transaction

class TransactionAdapter(private val arrListTransactions: ArrayList<Transaction>, private val transactionInterface: TransactionInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_transactions, parent, false)
        // The parent's context is kept so bind can format the currency and resolve colours; bind
        // casts it to Activity, so this context must be an Activity.
        return ItemViewHolder(view, parent.context, transactionInterface)
    }

    override fun getItemCount(): Int {
        return arrListTransactions.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates ItemViewHolder, so every row passes this check.
        if (holder is ItemViewHolder) {
            holder.bind(arrListTransactions, position, transactionInterface)
        }
    }

    class ItemViewHolder(view: View, private val mActivity: Context, transactionInterface: TransactionInterface) :
        RecyclerView.ViewHolder(view) {
        fun bind(
            arrListTransactions: ArrayList<Transaction>,
            position: Int,
            transactionInterface: TransactionInterface
        ) {
            // The position comes from RecyclerView and stays below getItemCount, which is the list
            // size, so this index is in range.
            val item = arrListTransactions[position]
            itemView.findViewById<TextView>(R.id.txtAmount).setText(
                Global.setPriceWithCurrency(
                    mActivity as Activity,
                    item.amount.toString()
                )
            )
            itemView.findViewById<TextView>(R.id.txtAction).setText(item.action_detail)
            itemView.findViewById<TextView>(R.id.txtDate).setText(
                Global.getFormattedDateWithSuffix(
                    "yyyy-MM-dd HH:mm:ss",
                    item.created_at.toString()
                )
            )
            // The font is set again on every bind, so each row gets the same medium font whether
            // it is new or recycled.
            itemView.findViewById<TextView>(R.id.txtAmount).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtAction).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtDate).typeface = Global.fontMedium

            // The action code "2" gets a plus icon tinted credit_wallet, and "3" gets a minus icon
            // tinted red; any other code leaves the icon as it is.
            if (item.action == "2") {
                itemView.findViewById<ImageView>(R.id.imgAction)
                    .setImageResource(R.drawable.ic_plus_bold)
                itemView.findViewById<ImageView>(R.id.imgAction)
                    .setColorFilter(mActivity.resources.getColor(R.color.credit_wallet))
            } else if (item.action == "3") {
                itemView.findViewById<ImageView>(R.id.imgAction).setImageResource(R.drawable.ic_minus_bold)
                itemView.findViewById<ImageView>(R.id.imgAction)
                    .setColorFilter(mActivity.resources.getColor(R.color.red))
            }


        }

    }
}
