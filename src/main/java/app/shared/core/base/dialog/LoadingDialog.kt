/*
 * A dialog showing nothing but a default, indeterminate ProgressBar while it is shown.
 */
package app.shared.core.base.dialog

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialog

class LoadingDialog(context: Context) : AppCompatDialog(context) {
    init {
        setContentView(ProgressBar(context))
    }
}
