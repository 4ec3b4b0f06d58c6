package dialogs

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import base.BaseActivity

/**
 * A dialog drawn over a screen's root view: a dimmed layer with the dialog's card in the middle.
 * While shown it carries the tag 3035, so a screen finds its dialog by that tag.
 */
abstract class DialogShower<B : ViewBinding>(context: Context, layout: Int, bind: (View) -> B) : FrameLayout(context) {

    val binding: B = bind(LayoutInflater.from(context).inflate(layout, this, false))

    init {
        addView(binding.root, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setBackgroundColor(Color.parseColor("#99000000"))
        isClickable = true
        translationZ = 100f
    }

    fun show(root: ViewGroup, animate: Boolean) {
        tag = 3035
        root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (animate) {
            alpha = 0f
            animate().alpha(1f).setDuration(200).start()
        }
    }

    fun dismiss(shouldAnimate: Boolean = true) {
        tag = null
        val parent = parent as? ViewGroup ?: return
        if (shouldAnimate) animate().alpha(0f).setDuration(200).withEndAction { parent.removeView(this) }.start()
        else parent.removeView(this)
    }

    open fun onConfirm() = dismiss()

    open fun onCancel() = dismiss()

    /** a button of the dialog: 1 confirms, 2 cancels, through the screen when it handles dialogs */
    protected fun onButton(action: Int) {
        val activity = context as? BaseActivity
        when {
            activity != null -> activity.onDialogAction(action)
            action == 1 -> onConfirm()
            else -> onCancel()
        }
    }

    companion object {
        private var hidden: DialogShower<*>? = null

        fun show(dialog: DialogShower<*>, root: ViewGroup) = dialog.show(root, true)

        /** hides a shown dialog; show(root, animate) brings it back */
        fun hide(dialog: DialogShower<*>) {
            if (dialog.parent == null) return
            hidden = dialog
            dialog.dismiss(false)
        }

        fun show(root: ViewGroup, animate: Boolean) {
            hidden?.show(root, animate)
            hidden = null
        }
    }
}
