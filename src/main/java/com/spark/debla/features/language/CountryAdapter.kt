/*
 * Supplies the rows of a country spinner, both the closed selection and each drop-down entry, from
 * the countries list. getView and getDropDownView both delegate to bindView, which reuses a
 * recycled row or inflates item_country_spinner, then fills in the flag image and name. The only
 * difference between the two paths is that drop-down rows force black text. The id 0 placeholder
 * gets its image view hidden, and every other country shows it.
 */
package com.spark.debla.features.language

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.spark.debla.R
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.utilities.g.BaseSpinnerAdapter
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.inflateView
import com.spark.debla.utilities.showView

class CountryAdapter(context: Context, private val countries: MutableList<Country>) :
    BaseSpinnerAdapter<Country>(context, R.layout.item_country_spinner, countries) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) =
        bindView(position, convertView, parent, true)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
        bindView(position, convertView, parent, false)

    private fun bindView(position: Int, convertView: View?, parent: ViewGroup, isDropDown: Boolean): View {
        val view = convertView ?: parent.inflateView(R.layout.item_country_spinner)
        // Position indexes countries directly, so it must stay below the list's size.
        val country = countries[position]

        val ivImage = view.findViewById<AppCompatImageView>(R.id.ivImage)
        val tvCountry = view.findViewById<AppCompatTextView>(R.id.tvCountry)

        // Id 0 is the "select country" placeholder, which is added with an empty image. A reused
        // view shows the image again for a country.
        if (country.id == 0)
            ivImage.hideView()
        else
            ivImage.showView()

        // Only drop-down rows set a color here. A closed row keeps whatever color its layout or an
        // earlier binding gave it.
        if (isDropDown)
            tvCountry.setTextColor(ContextCompat.getColor(context, android.R.color.black))

        // The load runs for every row, including the id 0 placeholder. Binding a recycled row
        // starts a new request on the same image view.
        Glide.with(context)
            .load(country.image)
            .into(ivImage)

        tvCountry.text = country.name

        return view
    }
}
