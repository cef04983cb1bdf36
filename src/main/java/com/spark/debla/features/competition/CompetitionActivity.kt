/*
 * Loads a competition question, lists its answers and submits the user's chosen answer with their
 * name and phone. onCreate fetches the competition, and bindCompetition fills in the question and
 * an AnswerAdapter whose taps come back through onAnswerSelected to store the answer id. The
 * submit button checks the fields, then sends the name, phone, competition id and answer id, and
 * the reply opens a reused status dialog. Both requests show a loading state, and a failure shows
 * an error view whose retry runs the same step again.
 */
package com.spark.debla.features.competition

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.api.RequestHelper
import app.drawer.BaseDrawerActivity
import com.google.android.material.snackbar.Snackbar
import com.spark.debla.R
import com.spark.debla.data.network.models.response.competation.Answer
import com.spark.debla.data.network.models.response.competation.ResCompetition
import com.spark.debla.utilities.hideView

class CompetitionActivity : BaseDrawerActivity(), OnAnswerSelectedListener {

    /**
     * Built on first use and reused afterwards, then dismissed in onStop.
     */
    private var statusDialog: AppCompatDialog? = null

    // -3 marks that nothing has been selected or loaded yet
    private var selectedAnswerId = -3
    /**
     * Read again from the input fields and trimmed on every submit attempt.
     */
    private var name = ""
    private var phone = ""
    /**
     * Taken from the loaded competition; stays -3 until bindCompetition runs.
     */
    private var competitionId = -3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_competition)

        loadCompetition()

        findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            submitAnswer()
        }
    }

    /**
     * A null response shows a no-data error and a request failure shows a connection error. Both
     * offer a retry that calls this method again.
     */
    private fun loadCompetition() {
        showLoading()

        RequestHelper.fetchCompetition(
            { res ->
                dismissLoading()
                if (res != null) {
                    // Hides any error view left over from an earlier failed attempt.
                    findViewById<LinearLayoutCompat>(R.id.llError).hideView()
                    bindCompetition(res.data!!)

                } else showError(R.drawable.ic_no_data, getString(R.string.common_no_data)) {
                    loadCompetition()
                }
            },
            { error ->
                dismissLoading()
                showError(R.drawable.ic_connection, throwable = error) {
                    loadCompetition()
                }
            }
        )
    }

    /**
     * Builds a new adapter and a vertical layout manager on each call. This activity is the
     * adapter's listener, so taps update selectedAnswerId.
     */
    private fun bindCompetition(data: ResCompetition) {
        val tvQuestion: AppCompatTextView = findViewById(R.id.tvQuestion)
        tvQuestion.text = data.competition!!.question

        competitionId = data.competition.id
        val rvAnswers: RecyclerView = findViewById(R.id.rvAnswers)
        val answerAdapter = AnswerAdapter(data.competition.answers!!, this)
        rvAnswers.adapter = answerAdapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvAnswers.layoutManager = layoutManager
    }

    /**
     * The layout, window size and close-on-icon click are set up only when the dialog is first
     * built. The icon, message and cancel behaviour are reset on every call.
     */
    private fun showStatusDialog(success: Boolean, message: String) {
        if (statusDialog == null) {
            statusDialog = AppCompatDialog(this).apply {
                setContentView(R.layout.dialog_alert)
                setCancelable(true)
                setCanceledOnTouchOutside(true)
                window?.apply {
                    setLayout(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setGravity(Gravity.CENTER)
                }

                findViewById<AppCompatImageView>(R.id.ivStatus)!!.setOnClickListener {
                    statusDialog?.cancel()
                }
            }
        }
        statusDialog?.apply {
            if (success) {
                findViewById<ImageView>(R.id.ivStatus)!!.setImageDrawable(getDrawable(R.drawable.ic_success))
                // On success, cancelling the dialog by tapping the icon, pressing back or touching
                // outside it also leaves the screen through onBackPressed.
                setOnCancelListener {
                    if (isShowing)
                        dismiss()
                    this@CompetitionActivity.onBackPressed()
                }
            } else {
                findViewById<ImageView>(R.id.ivStatus)!!.setImageDrawable(getDrawable(R.drawable.ic_fail))

                // On failure, cancelling only closes the dialog, so the user stays on the form and
                // can submit again.
                setOnCancelListener {
                    if (isShowing)
                        dismiss()
                }
            }
            findViewById<AppCompatTextView>(R.id.tvStatus)!!.text = message
            show()
        }
    }

    /**
     * Checks run in order and stop at the first problem: an empty name, an empty phone, a phone
     * that is not exactly 8 characters, or no answer chosen. For example, a 7-digit phone sets an
     * error on the phone field and no request is sent.
     */
    private fun submitAnswer() {
        name = findViewById<AppCompatEditText>(R.id.etName).text.toString().trim()
        phone = findViewById<AppCompatEditText>(R.id.etPhone).text.toString().trim()
        if (name.isEmpty()) {
            findViewById<EditText>(R.id.etName).apply {
                error = getString(R.string.competition_name_error)
                requestFocus()
            }
            return
        }
        if (phone.isEmpty()) {
            findViewById<EditText>(R.id.etPhone).apply {
                error = getString(R.string.competition_phone_error)
                requestFocus()
            }
            return
        }
        if (phone.length != 8) {
            findViewById<EditText>(R.id.etPhone).apply {
                error = getString(R.string.user_no_phone)
                requestFocus()
            }
            return
        }
        // -3 is the unset marker, so this catches a submit made before any answer was tapped.
        if (selectedAnswerId == -3) {
            Snackbar.make(
                findViewById(android.R.id.content),
                getString(R.string.competition_answer_error),
                Snackbar.LENGTH_LONG
            ).show()
            findViewById<RecyclerView>(R.id.rvAnswers).requestFocus()
            return
        }

        showLoading()
        RequestHelper.submitCompetitionAnswer(
            name, phone, competitionId, selectedAnswerId,
            { res ->
                dismissLoading()
                if (res != null) {
                    findViewById<LinearLayoutCompat>(R.id.llError).hideView()
                    // Only a status of 1 counts as success; any other value shows the fail icon
                    // with the server's message.
                    showStatusDialog(res.status == 1, res.message.toString())
                }
            },
            { error ->
                dismissLoading()
                // The retry reruns submitAnswer, which reads and checks the fields again.
                showError(R.drawable.ic_connection, throwable = error) {
                    submitAnswer()
                }
            })
    }

    override fun onAnswerSelected(answer: Answer) {
        selectedAnswerId = answer.id
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()

    }

    override fun onStop() {
        // Dismissing the dialog before super.onStop keeps it from staying open after the activity
        // is no longer visible.
        statusDialog?.let { if (it.isShowing) it.dismiss() }
        super.onStop()
    }

    override fun isDrawerEnabled() = true

    override fun isToolbarVisible() = true
}
