/*
 * Shows place suggestions as rows with a name and an address, backed by its own copies of the
 * given list. The superclass gets no objects, so getCount, getItem and getView all read
 * mListFilter instead of ArrayAdapter's own storage. Rows are recycled through a holder kept in
 * each view's tag.
 */
package com.melrolix.miniso.address.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.address.model.BaseModel

class PlacesAdapter(mContext: Context, objects: ArrayList<BaseModel>) :
    ArrayAdapter<BaseModel>(mContext, android.R.layout.simple_list_item_1) {

    protected var mContext: Context
    /**
     * Both lists are separate copies made in init, so later changes to the caller's list do not
     * reach the adapter.
     */
    protected var mListFilter: ArrayList<BaseModel>?
    protected var mListOriginal: ArrayList<BaseModel>?

    override fun getCount(): Int {
        // Must read mListFilter because the list inside ArrayAdapter stays empty.
        return mListFilter!!.size
    }

    override fun getItem(position: Int): BaseModel? {
        return mListFilter!![position]
    }

    /**
     * Keeps the two TextViews of a row so that reused rows skip findViewById.
     */
    class ErgebnisHolder {
        var txtTitle: TextView? = null
        var txtAddress: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val item = mListFilter!![position]
        val view: View?
        val holder: ErgebnisHolder
        // A new row is inflated and tagged with its holder. A reused row must have been created
        // here, or the cast of its tag fails.
        if (convertView == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.places_item, parent, false)
            holder = ErgebnisHolder()
            holder.txtTitle = view!!.findViewById(R.id.txtTitle)
            holder.txtAddress = view.findViewById(R.id.txtAddress)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ErgebnisHolder
        }
        holder.txtTitle!!.text = item.name
        holder.txtAddress!!.text = item.address
        return view
    }

    init {
        this.mContext = mContext
        mListOriginal = ArrayList<BaseModel>(objects)
        mListFilter = ArrayList<BaseModel>(objects)
    }
}
