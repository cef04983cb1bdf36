// Stand-in for Anko (org.jetbrains.anko:anko-commons): alert(factory, ...) and its AlertBuilder DSL, written from
// the app's callers.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface

typealias AlertBuilderFactory<D> = (Context) -> AlertBuilder<D>

/**
 * Declares only the members the app uses; Anko's builder also has icon, customView, items,
 * isCancelable, onCancelled and build.
 */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    var title: CharSequence
    var message: CharSequence

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun show(): D
}

fun <D : DialogInterface> Context.alert(
        factory: AlertBuilderFactory<D>,
        message: CharSequence,
        title: CharSequence? = null,
        init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> {
    return factory(this).apply {
        if (title != null) this.title = title
        this.message = message
        if (init != null) init()
    }
}

fun <D : DialogInterface> Context.alert(
        factory: AlertBuilderFactory<D>,
        messageResource: Int,
        titleResource: Int? = null,
        init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> {
    return factory(this).apply {
        if (titleResource != null) this.title = ctx.getString(titleResource)
        this.message = ctx.getString(messageResource)
        if (init != null) init()
    }
}
