/*
 * Collects typed feedback and hands it to an email app through a chooser. onCreate wires up two
 * listeners. A text watcher enables the submit button and sets its opacity only while the trimmed
 * text is non-empty. A click listener passes the trimmed text to sendFeedbackEmail, which appends
 * device and OS details to the body and starts the chooser with request code 112. When a result
 * for that code comes back, onActivityResult closes the screen through onBackPressed. All view
 * lookups go through findCachedView.
 */
package com.brilalor.gallaryvault.safegallery.gallerylocker.videolocker.hidephotovideo.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.brilalor.audiomanagervault.secretvault.R
import com.brilalor.audiomanagervault.secretvault.ViewIds
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity
import widgets.FontButton
import java.util.HashMap

class FeedbackActivity : PermissionActivity() {
    private var fromSettings: Boolean = false
    /**
     * Created lazily by findCachedView on first use; maps a layout id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
         fun sendFeedbackEmail(activity: FeedbackActivity, feedback: String) {
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@vault.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback / Suggestion / Issue")
            // The body is built as the user's text, a separator line, a note, then brand and
            // model, then Android release with API level, for example "Android -13 [Api -33]".
            var body = feedback + "\n\n=================="
            body += "\nWe will only use this information for problem solving purpose," +
                "so that we can better solve the problem for you."
            body += "\nSent from: "
            body += " \nDevice : " + Build.BRAND + " - " + Build.MODEL
            body += "\nApp Version : 20 [1.0.20]"
            body += "\nOS Version : Android -" + Build.VERSION.RELEASE + " [Api -" + Build.VERSION.SDK_INT + "]"
            Log.i("XYS", body)
            emailIntent.putExtra(Intent.EXTRA_TEXT, body)
            // ACTION_SENDTO with a "mailto:" data Uri limits handlers to email apps, while
            // address, subject and body travel as extras.
            emailIntent.data = Uri.parse("mailto:")
            activity.startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), 112)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for this request, cancel included, finishes the screen.
        if (requestCode == 112) {
                onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Finishes directly without calling super.
        finish()
        return
    }

    // Looks up a view once and remembers the result, including a missing view
    public fun findCachedView(resourceId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // Because get returns null both for an absent key and for a stored null, an id whose view
        // was not found is looked up again on every call.
        var currentView = viewCache!!.get(resourceId)
        if (currentView == null) {
            currentView = findViewById(resourceId)
            viewCache!!.put(resourceId, currentView)
        }
        return currentView
    }
    protected override  fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        val toolbar = findCachedView(ViewIds.Id.tbFeedback) as Toolbar
        setupToolbar(toolbar)
        setActionBarTitle(" Feedback")
        // Defaults to false when the launching intent lacks the extra.
        fromSettings = intent.getBooleanExtra("FROM_SETTINGS", false)
        (findCachedView(ViewIds.Id.btnSubmitFeedback) as FontButton).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    sendFeedbackEmail(this@FeedbackActivity,
                        ((findCachedView(ViewIds.Id.edtFeedback) as EditText).text.toString()).trim())
                }
            }
        )
        (findCachedView(ViewIds.Id.edtFeedback) as EditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged( text: Editable?) {

            }

            override fun beforeTextChanged( text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged( text: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only text counts as empty, so typing "  " disables the button and
                // dims it to half opacity.
                if ((findCachedView(ViewIds.Id.edtFeedback) as EditText).text.toString().trim().length > 0) {
                    (findCachedView(ViewIds.Id.btnSubmitFeedback) as FontButton).alpha = 1.0f
                    (findCachedView(ViewIds.Id.btnSubmitFeedback) as FontButton).isEnabled = true
                } else {
                    (findCachedView(ViewIds.Id.btnSubmitFeedback) as FontButton).isEnabled = false
                    (findCachedView(ViewIds.Id.btnSubmitFeedback) as FontButton).alpha = 0.5f
                }
            }

        });
    }

    override fun onOptionsItemSelected( item:MenuItem ):Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so menu items other than home are consumed without any
        // action.
        return true;
    }
}
