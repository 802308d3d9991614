package com.melrolix.miniso.helper.interfaces

/**
 * Called by Global.showAlert and Global.showAlertReverse when the button of the 4th argument is
 * tapped; the other button only closes the dialog.
 */
interface AlertDialogInterface {
    fun onClick()
}
