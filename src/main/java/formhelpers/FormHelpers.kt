/*
 * Validates and sends the support form of FormActivity. FormTextWatcher rechecks all three fields
 * on every edit and enables or dims the send button. FormCloseAction reads the same fields, hands
 * them to an email app as a mailto intent, then finishes the activity. Both read through the
 * trimmed field helper, so input made only of spaces counts as empty.
 */
package formhelpers

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.form.FormActivity

/**
 * Reads an EditText by id with surrounding whitespace trimmed, so the id must exist in the
 * activity's current layout.
 */
private fun FormActivity.field(id: Int) = findViewById<EditText>(id).text.toString().trim()

/** enables the send button only while name, a real email and the issue are all filled in */
class FormTextWatcher(private val activity: FormActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        val valid = activity.field(R.id.nameET).isNotEmpty() && activity.field(R.id.issueET).isNotEmpty() &&
            Patterns.EMAIL_ADDRESS.matcher(activity.field(R.id.emailET)).matches()
        activity.findViewById<View>(R.id.actionBtn)?.let {
            it.isEnabled = valid
            // Half alpha shows the disabled state, and the safe call skips all this when the
            // layout has no actionBtn.
            it.alpha = if (valid) 1f else .5f
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}

/** sends the form as an email to support and closes it */
class FormCloseAction(private val activity: FormActivity) : () -> Unit {
    override fun invoke() {
        val text = "${activity.field(R.id.issueET)}\n\n${activity.field(R.id.nameET)} <${activity.field(R.id.emailET)}>"
        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.form_subject))
            .putExtra(Intent.EXTRA_TEXT, text))
        activity.finish()
    }
}
