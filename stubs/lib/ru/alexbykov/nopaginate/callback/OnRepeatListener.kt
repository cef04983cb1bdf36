// Stand-in for NoPaginate (ru.alexbykov:nopaginate): the error row's retry callback, written from the app's callers.
package ru.alexbykov.nopaginate.callback

fun interface OnRepeatListener {
    fun onClickRepeat()
}
