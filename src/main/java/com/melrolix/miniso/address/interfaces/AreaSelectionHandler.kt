package com.melrolix.miniso.address.interfaces

import com.melrolix.miniso.address.model.AvailableBlockListModel

/**
 * An area (with its blocks) or a block (blocks null) picked from the list.
 */
interface AreaSelectionHandler {
    fun onAreaSelected(strSelectedID: String?, strSelectedName: String?, arryBlock: ArrayList<AvailableBlockListModel>?)
}
