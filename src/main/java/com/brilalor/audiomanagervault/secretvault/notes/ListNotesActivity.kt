/*
 * Shows the vault's notes as a list and switches the same screen between list, view, create and
 * edit states by toggling two layouts. The mode fields are read again on each
 * invalidateOptionsMenu to decide which toolbar items appear. Database reads and writes run in
 * AsyncTasks against NoteDatabaseManager. After a delete, an update or an insert that returns an
 * id, the screen goes back to the list through loadNotes, which refills the shared notes list that
 * NoteAdapter shows. Selection state lives on the activity and is changed by the adapter's click
 * handlers. The delete action and onBackPressed then read it.
 */
package com.brilalor.audiomanagervault.secretvault.notes

import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.brilalor.audiomanagervault.secretvault.MyApplication
import com.brilalor.audiomanagervault.secretvault.R
import com.brilalor.audiomanagervault.secretvault.ViewIds
import com.brilalor.audiomanagervault.secretvault.admanager.googleads.AdManager
import com.brilalor.audiomanagervault.secretvault.database.NoteDatabaseManager
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog
import com.brilalor.audiomanagervault.secretvault.ui.PermissionActivity
import java.util.ArrayList
import java.util.Date

/**
 * A single activity serves as both list and editor. rlListNoteArea and rlEditNoteLayout are shown
 * one at a time, and currentMode, showingNote and editing record which form the user is in.
 */
class ListNotesActivity : PermissionActivity() {
    lateinit var noteAdapter: NoteAdapter
    lateinit var dbHelper: NoteDatabaseManager
    /**
     * The note last opened through openNote or showNote. Deleting from the form and saving from
     * the back dialog both use its id. It is set to null when the form is closed with back and
     * after a bulk delete.
     */
    private var currentNote: Note? = null
    private var showingNote = false
    /**
     * Takes the values listMode (0), modeCreate (1) or modeView (2). Its starting value of 0
     * equals listMode, so the first menu build shows the list items.
     */
    private var currentMode = 0
    /**
     * -1 means the form holds a new note, so SAVE inserts. Any other value is the id that saveNote
     * updates. showNote sets it and showCreateForm resets it.
     */
    private var selectedNoteId = -1
    private var listMode = 0
    /**
     * True only between tapping EDIT and saving or backing out. onBackPressed uses it to decide
     * whether to ask about unsaved changes.
     */
    private var editing = false
    /**
     * Set by the two text watchers. showNote and closing the form clear it, so it means "typed
     * since the note was shown".
     */
    private var noteChanged = false
    /**
     * These are only read here, never reassigned. Their values 1 and 2 differ from listMode's 0,
     * so each branch in onCreateOptionsMenu is reached by exactly one mode.
     */
    private var modeCreate = 1
    private var modeView = 2
    private var modeEdit = 3

    private var isFake = false
    /**
     * Toolbar title restored when selection ends or the list reloads.
     */
    private val defaultTitle = "Note"

    /**
     * Reference captured by listeners and anonymous tasks, and passed to the adapter and the
     * companion helpers.
     */
    lateinit var selfActivity: ListNotesActivity
    /**
     * Assigned only in onCreateOptionsMenu. toggleSelection and onOptionsItemSelected use them, so
     * the menu must have been built before either runs.
     */
    lateinit var createNoteItem: MenuItem
    lateinit var saveNoteItem: MenuItem
    /**
     * While true, tapping a row toggles its selection instead of opening it.
     */
    var selectionMode = false
    /**
     * Counts selected rows. toggleSelection shows it in the title as count/total, and a value
     * above zero hides the create item.
     */
    var selectedCount = 0
    lateinit var adView: AdView
    /**
     * The same instance is handed to NoteAdapter, so loadNotes clears and refills it in place. The
     * adapter keeps reading this object.
     */
    var notes = ArrayList<Note>()
    /**
     * Holds note ids, not adapter positions: toggleSelection adds notes[position].id. The bulk
     * delete passes this list unchanged to deleteNotes.
     */
    private var selectedPositions = ArrayList<Int>()

    /**
     * Written on loadNote's background thread.
     */
    lateinit var loadedNote: Note

    /**
     * Sets up the toolbar and list, attaches change tracking to both text fields, and starts the
     * banner ad. The adapter is attached before loadNotes so the task's notifyDataSetChanged
     * reaches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_notes)
        // init has to run before getInstance so the singleton exists for every later database
        // call.
        NoteDatabaseManager.init(this)
        dbHelper = NoteDatabaseManager.getInstance()
        // The isFake flag is read once here and passed to every read and delete. The adapter's
        // lambdas and loadNotes read MyApplication.isFakeMode directly.
        isFake = MyApplication.isFakeMode
        selfActivity = this
        setupToolbar(findViewById<Toolbar>(ViewIds.Id.toolsA))
        setActionBarTitle(defaultTitle)
        findViewById<RecyclerView>(ViewIds.Id.rvListNotes).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.Id.rvListNotes).layoutManager = LinearLayoutManager(this)
        // The adapter gets the activity so its click handlers can read and change the selection
        // fields directly.
        noteAdapter = NoteAdapter(notes, selfActivity)
        findViewById<RecyclerView>(ViewIds.Id.rvListNotes).adapter = noteAdapter
        loadNotes()

        // Tapping this text opens an empty create form, the same path as the create menu item.
        findViewById<TextView>(ViewIds.Id.tvclick).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                openCreateForm(selfActivity)
            }
        })

        // Reset before the watchers below are attached. From here on, only text that is not blank
        // after trimming sets the flag.
        noteChanged = false

        // Watches the title field. Clearing it to blank does not reset the flag: typing "a" sets
        // it to true, and deleting back to "" leaves it true.
        findViewById<EditText>(ViewIds.Id.edtNoteName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Calls to setText in showNote also fire this watcher; showNote clears noteChanged
            // afterwards, so only the user's typing counts as a change.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0 != null) {
                    if (p0.toString().trim().isNotEmpty()) {
                        noteChanged = true
                    }
                }
            }
        })
        // Watches the body field with the same rule, so a change in either field marks the note as
        // changed.
        findViewById<EditText>(ViewIds.Id.edtNOte).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0 != null) {
                    if (p0.toString().trim().isNotEmpty()) {
                        noteChanged = true
                    }
                }
            }
        })

        // The banner is loaded once here and released in onDestroy.
        adView = findViewById<AdView>(R.id.adViewNote);
        AdManager.loadBannerAd(adView)
    }

    /**
     * Binds each Note to a raw_note row. Taps and long presses go back to the activity through
     * toggleSelection, openNote and the activity's selection fields.
     */
    class NoteAdapter(var notes: ArrayList<Note>, var activity: ListNotesActivity) :
        RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {
        override fun getItemCount(): Int {
            return notes.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_note, null)
            return NoteViewHolder(view)
        }

        /**
         * Looks up the row's views once per holder. overlayLayout is the marker shown on selected
         * rows.
         */
        class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.tvNoteName)
            val dateView: TextView = itemView.findViewById(R.id.tvNoteAdded)

            private val cardLayout: RelativeLayout = itemView.findViewById(R.id.card)
            val noteIcon: ImageView = itemView.findViewById(R.id.iiii)
            val overlayLayout: RelativeLayout = itemView.findViewById(R.id.noteIIII2)
            private val cardView: CardView = itemView.findViewById(R.id.noteIIII)

        }

        /**
         * Adds the note id to the selection if absent, or removes it if present, and swaps the
         * row's background and overlay to match. It then updates the title and the create item.
         * Example with 5 notes: selecting two gives title "2/5" with create hidden; deselecting
         * both restores "Note", clears the list and leaves selection mode. The title is built from
         * notes.size.
         */
        fun toggleSelection(noteId: Int, cardViewHolder: NoteViewHolder, noteIcon: ImageView) {
            if (noteId in activity.selectedPositions) {
                activity.selectedPositions.remove(noteId)
                activity.selectedCount--
                cardViewHolder.itemView.setBackgroundResource(R.drawable.waterdrop)
                cardViewHolder.overlayLayout.visibility = View.GONE
            } else {
                activity.selectedPositions.add(noteId)
                activity.selectedCount++
                if (activity.selectedCount > notes.size) {
                    activity.selectedCount = notes.size
                }
                cardViewHolder.itemView.setBackgroundResource(R.drawable.fix)
                cardViewHolder.overlayLayout.visibility = View.VISIBLE
            }
            // Any selection shows count/total and hides the create item. No selection restores the
            // default title and shows the item.
            if (activity.selectedCount > 0) {
                activity.setActionBarTitle("" + activity.selectedCount + "/" + notes.size)
                activity.createNoteItem.isVisible = !true
            } else {
                activity.setActionBarTitle("Note")
                activity.createNoteItem.isVisible = !false
            }
            // At zero the selection ends, so the next tap opens a note instead of selecting it.
            if (activity.selectedCount == 0) {
                activity.selectedPositions.clear()
                activity.selectionMode = false
            }
            // Rebuilds the menu through onCreateOptionsMenu so item visibility follows the new
            // count.
            activity.invalidateOptionsMenu()
        }

        /**
         * Each bind starts the row with the unselected background and hidden overlay. Click
         * handlers look up the note through the position captured at bind time.
         */
        override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
            val h = holder
            h.titleView.text = notes[position].name
            // A note that was never updated stores "" as modifiedDate, so toLong throws and the
            // row shows addedDate instead. For example, modifiedDate "" falls back to addedDate
            // "1700000000000".
            try {
                h.dateView.text = PermissionActivity.formatDate(notes[position].modifiedDate.toLong())
            } catch (e: Throwable) {
                h.dateView.text = PermissionActivity.formatDate(notes[position].addedDate.toLong())
            }
            h.itemView.setBackgroundResource(R.drawable.waterdrop)
            h.overlayLayout.visibility = View.GONE
            // A long press only starts selection when none is active. It returns true in every
            // case, so the press is consumed and no click follows it.
            h.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(p0: View?): Boolean {
                    if (!activity.selectionMode) {
                        activity.selectionMode = true
                        toggleSelection(notes[position].id, h, h.noteIcon)
                    }
                    return true
                }

            })
            // In selection mode a tap toggles the row; otherwise it opens the note read-only.
            h.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (activity.selectionMode) {
                        toggleSelection(notes[position].id, h, h.noteIcon)
                    } else {
                        openNote(activity, notes[position])
                    }
                }
            })
        }

    }

    /**
     * Replaces the list with the form in read-only view mode. The menu then offers EDIT and
     * delete. Text is filled from the note, and the fields stay disabled until EDIT is tapped.
     */
    private fun showNote(note: Note) {
        currentNote = note
        selectedNoteId = note.id
        findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility = View.VISIBLE
        showingNote = true
        currentMode = modeView
        invalidateOptionsMenu()
        findViewById<TextView>(ViewIds.Id.tvAddedDate).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.Id.tvEditedDate).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.Id.tvAddedDate).text =
            "Created : " + formatDate(note.addedDate.toLong())
        // The same "" rule as in the adapter: without a parsable modifiedDate, the Modified line
        // is hidden instead of showing a date.
        try {
            findViewById<TextView>(ViewIds.Id.tvEditedDate).text =
                "Modified : " + formatDate(note.modifiedDate.toLong())
        } catch (e: Throwable) {
            findViewById<TextView>(ViewIds.Id.tvEditedDate).visibility = View.GONE
        }

        findViewById<EditText>(ViewIds.Id.edtNoteName).setText(note.name)
        findViewById<EditText>(ViewIds.Id.edtNOte).setText(note.body)
        // Must come after both setText calls, because they fire the watchers and would otherwise
        // count the loaded text as a user edit.
        noteChanged = false
        findViewById<EditText>(ViewIds.Id.edtNoteName).isEnabled = false
        findViewById<EditText>(ViewIds.Id.edtNOte).isEnabled = false
        // Puts the cursor at the start of the body.
        findViewById<EditText>(ViewIds.Id.edtNOte).setSelection(0)
    }

    /**
     * true shows the back arrow; false shows the cross used while editing.
     */
    private fun setHomeIcon(show: Boolean) {
        setNavigationIconRes(if (show) R.drawable.back_btn else R.drawable.cross)
    }

    /**
     * Opens an empty, editable form. selectedNoteId of -1 makes the SAVE action insert a new note
     * instead of updating one.
     */
    private fun showCreateForm() {
        selectedNoteId = -1
        showingNote = false
        currentMode = modeCreate
        invalidateOptionsMenu()
        findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility = View.VISIBLE

        // The date lines are cleared and hidden because a new note has no stored dates yet.
        findViewById<TextView>(ViewIds.Id.tvAddedDate).text = ""
        findViewById<TextView>(ViewIds.Id.tvAddedDate).visibility = View.GONE
        findViewById<TextView>(ViewIds.Id.tvEditedDate).text = ""
        findViewById<TextView>(ViewIds.Id.tvEditedDate).visibility = View.GONE

        findViewById<EditText>(ViewIds.Id.edtNoteName).setText("")
        findViewById<EditText>(ViewIds.Id.edtNOte).setText("")
        findViewById<EditText>(ViewIds.Id.edtNoteName).isEnabled = true
        findViewById<EditText>(ViewIds.Id.edtNOte).isEnabled = true

    }

    /**
     * Reloads all notes for the current mode and returns the screen to the list. The list area is
     * shown, the form is hidden, and the title is reset.
     */
    private fun loadNotes() {
        object : AsyncTask<Any, Any, Any>() {
            override fun doInBackground(vararg params: Any?): Any {
                // Only the query runs off the main thread. The shared list is refilled and the
                // adapter notified in onPostExecute.
                var allnotes = ArrayList<Note>()
                // If the query throws, the empty list is returned, so the screen shows the help
                // layout.
                try {
                    allnotes = dbHelper.getNotes(MyApplication.isFakeMode)
                } catch (e: Throwable) {

                }
                return allnotes
            }

            override fun onPostExecute(result: Any?) {
                super.onPostExecute(result)
                notes.clear()
                // The cast holds because doInBackground always returns an ArrayList<Note>.
                notes.addAll(result as ArrayList<Note>)

                // The list area stays visible in both cases. With no notes the help layout is also
                // shown.
                if (notes.size > 0) {
                    findViewById<RelativeLayout>(ViewIds.Id.rlHelp).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility =
                        View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ViewIds.Id.rlHelp).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility = View.GONE
                }
                noteAdapter.notifyDataSetChanged()
                setActionBarTitle(defaultTitle)
            }


        }.execute()
    }

    /**
     * Updates an existing note from the form. Both fields must be non-blank after trimming, and
     * the name is checked first. A blank field gets focus and an error, and nothing is written. On
     * success the note gets the trimmed text and the current time as modifiedDate; the id travels
     * separately to updateNote. loadNote then returns to the list.
     */
    fun saveNote(noteId: Int) {
        if (findViewById<EditText>(ViewIds.Id.edtNoteName).text.toString().trim().isNotEmpty()) {
            if (findViewById<EditText>(ViewIds.Id.edtNOte).text.toString().trim().isNotEmpty()) {
                val note = Note()
                note.name = findViewById<EditText>(ViewIds.Id.edtNoteName).text.toString().trim()
                // Milliseconds as a string, which showNote and the adapter parse back with toLong.
                note.modifiedDate = Date().time.toString()
                note.body = findViewById<EditText>(ViewIds.Id.edtNOte).text.toString().trim()
                object : AsyncTask<Any, Any, Any>() {
                    override fun doInBackground(vararg params: Any?): Any {
                        dbHelper.updateNote(note, noteId)
                        return ""
                    }

                    override fun onPostExecute(result: Any?) {
                        super.onPostExecute(result)
                        loadNote(noteId)
                    }
                }.execute()
            } else {
                findViewById<EditText>(ViewIds.Id.edtNOte).requestFocus()
                findViewById<EditText>(ViewIds.Id.edtNOte).error = "Enter note "
            }
        } else {
            findViewById<EditText>(ViewIds.Id.edtNoteName).requestFocus()
            findViewById<EditText>(ViewIds.Id.edtNoteName).error = "Enter note name"
        }
    }

    /**
     * Fetches the note into loadedNote, then closes the form, reloads the list and resets the menu
     * to list mode. The try and catch branches run the same steps, and the catch also clears
     * selectedNoteId.
     */
    fun loadNote(noteId: Int) {
        object : AsyncTask<Any, Any, Any>() {
            override fun doInBackground(vararg params: Any?): Any {
                loadedNote = dbHelper.getNote(isFake, noteId)
                return ""

            }

            override fun onPostExecute(result: Any?) {
                super.onPostExecute(result)
                try {
                    findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility =
                        View.VISIBLE
                    reloadList(selfActivity)
                    showingNote = false
                    currentMode = listMode
                    invalidateOptionsMenu()

                } catch (e: Throwable) {
                    findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility =
                        View.VISIBLE
                    reloadList(selfActivity)
                    showingNote = false
                    currentMode = listMode
                    invalidateOptionsMenu()
                    selectedNoteId = -1
                }
            }
        }.execute()
    }

    /**
     * Handled in priority order: end an active selection, then handle editing (asking if changed),
     * then close an open form, and only then finish the activity.
     */
    override fun onBackPressed() {
        // Reloading redraws every row in its unselected look after the selection is dropped.
        if (selectedCount > 0) {
            selectedCount = 0
            selectedPositions.clear()
            selectionMode = false

            invalidateOptionsMenu()
            loadNotes()
            setActionBarTitle(defaultTitle)
        } else if (editing) {
            if (noteChanged) {
                val dialog = InfoDialog(this)
                dialog.show()
                dialog.setTitle("Save Note")
                dialog.setMessageText("Do you want to save changes?")
                dialog.setOkText("Save")
                dialog.setCancelText("No")
                dialog.listener = object : InfoDialog.ButtonListener {
                    // saveNote writes under the open note's id, and its loadNote step returns to
                    // the list.
                    override fun onOk() {
                        editing = false

                        saveNote(currentNote!!.id)
                        setHomeIcon(true)

                        dialog.dismiss()
                    }

                    // Discards the typed text and returns straight to the list. The note in the
                    // database is left as it was.
                    override fun onCancel() {
                        editing = false
                        setHomeIcon(true)
                        findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility = View.GONE
                        findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility =
                            View.VISIBLE
                        reloadList(selfActivity)
                        showingNote = false
                        currentMode = listMode
                        invalidateOptionsMenu()
                        selectedNoteId = -1

                        dialog.dismiss()
                    }
                }
            } else {
                // showNote turns the fields off again and, through showingNote, brings the menu
                // back to EDIT.
                editing = false
                if (currentNote != null) {
                    showNote(currentNote!!)
                }
            }

        } else {
            // Reached while viewing or creating without editing. It closes the form and resets the
            // form state. The finish call runs only when the list is already showing.
            if (findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility =
                    View.VISIBLE
                showingNote = false
                currentNote = null
                loadNotes()
                currentMode = listMode
                selectedNoteId = -1
                invalidateOptionsMenu()
                noteChanged = false
                selectedPositions.clear()
            } else {
                finish()
            }
        }

    }

    /**
     * Runs on every invalidateOptionsMenu. The save item also acts as EDIT when showingNote is
     * true. Outside selection mode: create mode shows only save; view mode shows save (as EDIT)
     * and delete; list mode shows create and delete. During selection only the create item follows
     * selectedCount.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.abcd, menu)
        createNoteItem = menu!!.findItem(R.id.item_hide_add)
        saveNoteItem = menu.findItem(R.id.item_save_note)
        createNoteItem.title = "Create Note"
        val deleteItem = menu.findItem(R.id.item_delete)
        if (selectedCount > 0) {
            createNoteItem.isVisible = !true
        } else {
            createNoteItem.isVisible = !false
        }
        saveNoteItem.isVisible = !true
        // The title set here is the state that onOptionsItemSelected checks to choose between the
        // edit and save actions.
        if (showingNote) {
            saveNoteItem.setIcon(R.drawable.ic_edit)
            saveNoteItem.title = "EDIT"
        } else {
            saveNoteItem.setIcon(R.drawable.ic_save)
            saveNoteItem.title = "SAVE"
        }
        if (!selectionMode) {
            if (currentMode == modeCreate) {
                saveNoteItem.isVisible = !false
                createNoteItem.isVisible = !true

                deleteItem.isVisible = !true
            } else if (currentMode == modeView) {
                saveNoteItem.isVisible = !false
                createNoteItem.isVisible = !true
                deleteItem.isVisible = !false
            } else if (currentMode == listMode) {

                saveNoteItem.isVisible = !true
                createNoteItem.isVisible = !false
                deleteItem.isVisible = !false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView.destroy()
        }
    }

    /**
     * Routes menu taps. Each case changes state and then calls invalidateOptionsMenu where the
     * item set has to change. The home button reuses onBackPressed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_hide_add -> {
                showCreateForm()
            }
            // Which layout is visible decides the target. With the list visible, every selected id
            // is deleted. With the form visible, only currentNote is deleted.
            R.id.item_delete -> {
                if (findViewById<RelativeLayout>(ViewIds.Id.rlListNoteArea).visibility == View.VISIBLE) {
                    if (selectedCount > 0) {
                        val dialog = InfoDialog(selfActivity)
                        dialog.show()
                        dialog.setTitle("Delete")
                        dialog.setMessageText("Do you want to delete note permanently ? (This operation can not be undone) ")
                        dialog.setOkText("Delete")

                        dialog.listener = object : InfoDialog.ButtonListener {
                            override fun onOk() {
                                object : AsyncTask<Any, Any, Any>() {
                                    override fun doInBackground(vararg params: Any?): Any {
                                        // The selection ids are read on the background thread. The
                                        // list is cleared only in onPostExecute, after the delete
                                        // has run.
                                        dbHelper.deleteNotes(isFake, selectedPositions)
                                        return ""
                                    }

                                    override fun onPostExecute(result: Any?) {
                                        super.onPostExecute(result)
                                        currentNote = null
                                        selectedNoteId = -1
                                        selectedCount = 0
                                        selectedPositions.clear()
                                        selectionMode = false

                                        currentMode = listMode
                                        showingNote = false
                                        invalidateOptionsMenu()
                                        reloadList(selfActivity)

                                    }
                                }.execute()
                                dialog.dismiss()
                            }

                            override fun onCancel() {
                                dialog.dismiss()
                            }
                        }
                    } else {
                        // With nothing selected, the toast either explains how to select or, when
                        // the list is empty, asks the user to create a note.
                        showToast(if (notes.size > 0) "Long press to select note." else "Please create note first.")
                    }
                } else if (findViewById<RelativeLayout>(ViewIds.Id.rlEditNoteLayout).visibility == View.VISIBLE) {
                    val dialog = InfoDialog(selfActivity)
                    dialog.show()
                    dialog.setTitle("Delete")
                    dialog.setMessageText("Do you want to delete note permanently ? (This operation can not be undone) ")
                    dialog.setOkText("Delete")

                    dialog.listener = object : InfoDialog.ButtonListener {
                        override fun onOk() {
                            object : AsyncTask<Any, Any, Any>() {
                                override fun doInBackground(vararg params: Any?): Any {
                                    // The open form's note is deleted, and the list reload then
                                    // replaces the form.
                                    dbHelper.deleteNote(isFake, currentNote!!.id)
                                    return ""
                                }

                                override fun onPostExecute(result: Any?) {
                                    super.onPostExecute(result)
                                    selectedCount = 0
                                    selectedPositions.clear()
                                    selectionMode = false

                                    showingNote = false
                                    currentMode = listMode
                                    noteChanged = false
                                    invalidateOptionsMenu()

                                    reloadList(selfActivity)
                                }
                            }.execute()
                            dialog.dismiss()
                        }

                        override fun onCancel() {
                            dialog.dismiss()
                        }
                    }
                }
            }
            // The item's current title decides the action: "EDIT" unlocks the fields, and "SAVE"
            // writes them.
            R.id.item_save_note -> {
                // Unlocks both fields with the cursor at the end of the body. currentMode is set
                // to modeCreate so the rebuilt menu shows save and hides create and delete.
                // showingNote set to false makes the title stay "SAVE".
                if (saveNoteItem.title == "EDIT") {
                    setHomeIcon(false)
                    saveNoteItem.setIcon(R.drawable.ic_save)
                    saveNoteItem.title = "SAVE"
                    findViewById<EditText>(ViewIds.Id.edtNoteName).isEnabled = true
                    editing = true
                    findViewById<EditText>(ViewIds.Id.edtNOte).isEnabled = true
                    findViewById<EditText>(ViewIds.Id.edtNOte).isFocusable = true
                    findViewById<EditText>(ViewIds.Id.edtNOte).requestFocus()
                    findViewById<EditText>(ViewIds.Id.edtNOte).setSelection(
                        findViewById<EditText>(
                            ViewIds.Id.edtNOte
                        ).text.toString().length
                    )
                    showingNote = false
                    currentMode = modeCreate
                    invalidateOptionsMenu()
                } else if (saveNoteItem.title == "SAVE") {
                    setHomeIcon(true)
                    editing = false
                    if (selectedNoteId == -1) {
                        if (findViewById<EditText>(ViewIds.Id.edtNoteName).text.toString().trim()
                                .isNotEmpty()
                        ) {
                            if (findViewById<EditText>(ViewIds.Id.edtNOte).text.toString().trim()
                                    .isNotEmpty()
                            ) {
                                val note = Note()
                                note.name =
                                    findViewById<EditText>(ViewIds.Id.edtNoteName).text.toString()
                                        .trim()
                                // addedDate is now, and modifiedDate is "". Lists therefore show
                                // the creation time until the first update.
                                note.addedDate = Date().time.toString()
                                note.modifiedDate = ""
                                note.body =
                                    findViewById<EditText>(ViewIds.Id.edtNOte).text.toString()
                                        .trim()
                                // Stores the current mode on the note as 1 or 0.
                                note.setFake(if (MyApplication.isFakeMode) 1 else 0)

                                // A local var captured by the task. It is written in
                                // doInBackground and read in onPostExecute, which runs after it.
                                var newId = -1L

                                object : AsyncTask<Any, Any, Any>() {
                                    override fun doInBackground(vararg params: Any?): Any {
                                        newId = dbHelper.insertNote(note)
                                        return ""
                                    }

                                    override fun onPostExecute(result: Any?) {
                                        super.onPostExecute(result)
                                        // Only a result other than -1 gets an id and continues to
                                        // loadNote. With -1 the form stays open with the typed
                                        // text.
                                        if (newId.toInt() != -1) {
                                            note.id = newId.toInt()
                                            loadNote(note.id)
                                        }
                                    }
                                }.execute()
                            } else {
                                findViewById<EditText>(ViewIds.Id.edtNOte).requestFocus()
                                findViewById<EditText>(ViewIds.Id.edtNOte).error = "Enter note "
                            }
                        } else {

                            findViewById<EditText>(ViewIds.Id.edtNoteName).requestFocus()
                            findViewById<EditText>(ViewIds.Id.edtNoteName).error =
                                "Enter note name"
                        }
                    } else {
                        saveNote(selectedNoteId)
                    }
                }
            }
            // The toolbar's back or cross icon follows the same path as the system back button.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Static entry points that take the activity. The adapter uses them to reach the activity's
     * private form methods.
     */
    companion object {
        fun openCreateForm(activity: ListNotesActivity) {
            activity.showCreateForm()
        }

        /**
         * Records the tapped note as the current one and shows it read-only.
         */
        fun openNote(activity: ListNotesActivity, note: Note) {
            activity.currentNote = null
            activity.currentNote = note
            activity.showNote(note)
        }

        fun reloadList(activity: ListNotesActivity) {
            activity.loadNotes()
        }

        /**
         * Restores the back arrow on the toolbar's navigation icon.
         */
        fun showBackIcon(activity: ListNotesActivity) {
            activity.setHomeIcon(true)
        }
    }
}
