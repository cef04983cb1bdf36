/*
 * Lists answer choices in a RecyclerView, reports each tapped answer to a listener and tints the
 * icon of the last tapped row brown and every other row gray.
 */
package com.spark.debla.features.competition

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.data.network.models.response.competation.Answer
import androidx.core.content.ContextCompat

class AnswerAdapter(
    private val items: List<Answer>,
    private val listener: OnAnswerSelectedListener
) :
    RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder>() {


    /**
     * Adapter position of the last tapped row; -1 matches no row, so every icon starts gray.
     */
    private var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerAdapter.AnswerViewHolder =
        AnswerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_answer, parent, false)
        )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holderAnswer: AnswerViewHolder, position: Int) =
        holderAnswer.bind(items[position])

    inner class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(answer: Answer) {
            itemView.findViewById<AppCompatTextView>(R.id.itemAnswerTV).text = answer.answer
            // A tap records this row's position and reports the answer. It then rebinds every row,
            // so the previous choice turns gray and the new one brown.
            itemView.setOnClickListener {
                // The position is read when the tap happens rather than at bind time, so it stays
                // correct if the row has moved.
                selectedPosition = this.adapterPosition
                listener.onAnswerSelected(answer)
                notifyDataSetChanged()
            }

            // Both branches set the tint because holders are recycled. Without the else branch, a
            // reused view could keep a brown tint from another row.
            if (selectedPosition == this.adapterPosition) {
                itemView.findViewById<AppCompatImageView>(R.id.itemAnswerIV).imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.meatBrown
                        )
                    )
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.itemAnswerIV).imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.x11GRAY))
            }
        }

    }
}
