/*
 * Top-level helpers shared across the app for input checks, view handling and upload bodies. One
 * function checks a 12-digit id number. Another reports the trimmed text of an EditText after
 * every edit. Others format numbers with ASCII digits, check runtime permissions, hide the
 * keyboard and show, hide or inflate views. The last two build OkHttp multipart parts and
 * plain-text bodies for requests.
 */
package com.spark.debla.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.text.DecimalFormat

// Checks the 12-digit id number against its weighted mod-11 check digit.
fun isValidIdNumber(idNumber: String): Boolean {
    // Only strings of exactly 12 characters go on to the check-digit test.
    if (!(idNumber.isNotEmpty() && idNumber.length == 12))
        return false
    val idNumberDigits = ArrayList<Int>(idNumber.length)
    for (i in idNumber.indices)
        idNumberDigits.add(Character.getNumericValue(idNumber[i]))

    // Weighted sum of the first 11 digits using the weights 2,1,6,3,7,9,10,5,8,4,2 in order.
    val dc: Int = (2 * idNumberDigits[0]) + (1 * idNumberDigits[1]) +
            (6 * idNumberDigits[2]) + (3 * idNumberDigits[3]) +
            (7 * idNumberDigits[4]) + (9 * idNumberDigits[5]) +
            (10 * idNumberDigits[6]) + (5 * idNumberDigits[7]) +
            (8 * idNumberDigits[8]) + (4 * idNumberDigits[9]) +
            (2 * idNumberDigits[10])

    // Example: a weighted sum of 57 gives 57 % 11 = 2, so the last digit must be 11 - 2 = 9.
    // Remainders 0 and 1 give 11 and 10, which no single digit equals, so those ids return false.
    return idNumberDigits[11] == 11 - (dc % 11)
}

fun EditText.addTrimmedTextListener(callback: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // The callback gets the whole field text after each change, with leading and trailing
        // whitespace removed.
        override fun afterTextChanged(s: Editable?) = callback(s.toString().trim())
    })
}

// Formats the number and turns Arabic-Indic digits and decimal separator into ASCII ones.
fun formatArabicNumber(number: Double, pattern: String): String =
    DecimalFormat(pattern).format(number)
        .replace("٫", ".")
        .replace("٠", "0")
        .replace("١", "1")
        .replace("٢", "2")
        .replace("٣", "3")
        .replace("٤", "4")
        .replace("٥", "5")
        .replace("٦", "6")
        .replace("٧", "7")
        .replace("٨", "8")
        .replace("٩", "9")

/**
 * True only if no listed permission is denied, so an empty argument list returns true.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean =
    permissions.none { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_DENIED }

fun Context.getColor(@ColorRes colorRes: Int): Int =
    ContextCompat.getColor(this, colorRes)

/**
 * A null view does nothing, and the keyboard is hidden only while the input method is active.
 */
fun Context.hideKeyboard(view: View?) {
    if (view != null) {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive)
            imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * Passing false for attachToRoot gives the view the parent's layout params without adding it to
 * the parent.
 */
fun ViewGroup.inflateView(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)

fun View.showView() {
    visibility = View.VISIBLE
}

fun View.hideView() {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    visibility = View.GONE
}

fun createFilePart(imagePath: String, textName: String): MultipartBody.Part = when {
    imagePath.isEmpty() ->
        MultipartBody.Part.createFormData(textName, "", createTextBody(imagePath))
    else -> {
        val file = File(imagePath)
        MultipartBody.Part.createFormData(
            textName, file.name, file.asRequestBody(
                "image/*".toMediaTypeOrNull()
            )
        )
    }
}

fun createTextBody(s: String): RequestBody {
    return s.toRequestBody("text/plain".toMediaTypeOrNull())
}
