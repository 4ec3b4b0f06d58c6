/*
 * Gives every screen a shared handler for dialog buttons, which acts on the dialog found under the
 * content view by tag 3035.
 */
package base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import dialogs.DialogShower

open class BaseActivity : AppCompatActivity() {

    /** a button of the shown dialog: 1 confirms, 2 cancels */
    open fun onDialogAction(d: Int) {
        val dialog = findViewById<View>(android.R.id.content).findViewWithTag<DialogShower<*>>(3035) ?: return
        if (d == 1) dialog.onConfirm() else dialog.onCancel()
    }
}
