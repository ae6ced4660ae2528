/*
 * Drives the notes screen through Robolectric the way a user would: it opens the screen, presses
 * toolbar items, types into the name and text fields, taps list rows and confirms dialogs, then
 * checks the list, the fields and the toolbar title. Each helper that acts ends with idle(100), so
 * results posted to the main looper are applied before the next check. The tests cover the create,
 * view, edit and delete cycle, deleting several notes through selection, keeping real and decoy
 * notes apart under MyApplication.isFakeMode, refusing blank fields, the save prompt on back, and
 * the list changing only on the main thread.
 */
package com.brilalor.audiomanagervault.secretvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.audiomanagervault.secretvault.notes.ListNotesActivity;
import com.brilalor.audiomanagervault.secretvault.ui.InfoDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The notes screen, its database, and real and decoy notes kept apart. */
public class NotesTest extends VaultTestBase {

    /**
     * The screen opened last by open(). Every helper reads its views from here, so open() must run
     * before any helper and again after finish().
     */
    private ListNotesActivity notes;

    @Before
    public void runTasksInline() {
        // The screen's AsyncTasks run on the calling thread; their onPostExecute still goes
        // through the main looper, which idle() drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds the activity and takes it through setup, then idles so the first load of notes
     * reaches the list before a test reads it.
     */
    private ListNotesActivity open() {
        ActivityController<ListNotesActivity> controller = Robolectric.buildActivity(ListNotesActivity.class).setup();
        idle(100);
        return notes = controller.get();
    }

    private <T extends View> T view(int id) {
        return notes.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Asserts that the item is visible before firing it, so a test fails when the current mode
     * hides the item instead of passing silently. The same item_save_note id acts as EDIT on a
     * read-only note and as SAVE while editing.
     */
    private void menu(int id) {
        Toolbar toolbar = view(R.id.toolsA);
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    /**
     * Only fills the fields; nothing is stored until item_save_note is pressed.
     */
    private void type(String name, String text) {
        ((EditText) view(R.id.edtNoteName)).setText(name);
        ((EditText) view(R.id.edtNOte)).setText(text);
    }

    /**
     * Opens a blank editor with item_hide_add, fills it and saves it, which returns to the list.
     */
    private void create(String name, String text) {
        menu(R.id.item_hide_add);
        type(name, text);
        menu(R.id.item_save_note);
    }

    /** The names the list shows, in order. */
    private List<String> listed() {
        RecyclerView list = view(R.id.rvListNotes);
        List<String> names = new ArrayList<>();
        // Reads only the rows that are attached as children, so rows that were never laid out are
        // not seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvNoteName)).getText().toString());
        }
        // Fails whenever the adapter holds more notes than the laid-out rows, so listed() only
        // suits lists short enough to lay out in full.
        assertEquals(list.getAdapter().getItemCount(), names.size());
        return names;
    }

    private void click(View view) {
        view.performClick();
        idle(100);
    }

    private View row(int i) {
        return ((RecyclerView) view(R.id.rvListNotes)).getChildAt(i);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Presses OK on the most recent dialog. That dialog must be an InfoDialog and must still be
     * showing; any other dialog shown last makes the cast fail.
     */
    private void confirm() {
        InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnInfoOk).performClick();
        idle(100);
    }

    @Test
    public void createViewEditAndDeleteNotes() {
        open();
        // With no notes stored, the help panel shows and the list is empty.
        assertTrue(shown(R.id.rlHelp));
        assertTrue(listed().isEmpty());

        // Tapping the help text opens the editor, just as item_hide_add does.
        click(view(R.id.tvclick));
        assertTrue(shown(R.id.rlEditNoteLayout));
        type("Shopping", "milk and bread");
        menu(R.id.item_save_note);
        create("Ideas", "a song about tea");
        // Once a note exists the help panel hides, and the list shows the notes in the order they
        // were created.
        assertFalse(shown(R.id.rlHelp));
        assertEquals(List.of("Shopping", "Ideas"), listed());

        // Tapping a row opens the note read-only: the text field is disabled, the created date is
        // shown and the modified date stays hidden until an edit is saved.
        click(row(0));
        assertTrue(shown(R.id.rlEditNoteLayout));
        assertEquals("milk and bread", text(R.id.edtNOte));
        assertFalse(view(R.id.edtNOte).isEnabled());
        assertTrue(text(R.id.tvAddedDate).startsWith("Created : "));
        assertFalse(shown(R.id.tvEditedDate));

        menu(R.id.item_save_note); // EDIT
        assertTrue(view(R.id.edtNOte).isEnabled());
        type("Shopping list", "milk, bread and eggs");
        menu(R.id.item_save_note); // SAVE
        // Saving the edit returns to the list, and the renamed note stays in position 0.
        assertTrue(shown(R.id.rlListNoteArea));
        assertEquals(List.of("Shopping list", "Ideas"), listed());
        click(row(0));
        assertEquals("milk, bread and eggs", text(R.id.edtNOte));
        assertTrue(shown(R.id.tvEditedDate));
        assertTrue(text(R.id.tvEditedDate).startsWith("Modified : "));

        menu(R.id.item_delete);
        confirm();
        assertEquals(List.of("Ideas"), listed());

        create("Third", "three");
        create("Fourth", "four");
        // The long press starts selection with row 0 ("Ideas") selected; tapping row 2 ("Fourth")
        // adds it, so the title reads 2 selected of 3.
        row(0).performLongClick();
        idle(100);
        click(row(2));
        assertEquals("2/3", ((Toolbar) view(R.id.toolsA)).getTitle().toString());
        menu(R.id.item_delete);
        confirm();
        assertEquals(List.of("Third"), listed());
        // Only "Third" remains, and the end of selection puts the title back to "Note".
        assertEquals("Note", ((Toolbar) view(R.id.toolsA)).getTitle().toString());

        notes.finish();
        // Reopening the screen shows that the deletion reached storage and was not only removed
        // from the list.
        open();
        assertEquals(List.of("Third"), listed());
    }

    @Test
    public void realAndDecoyNotesAreKeptApart() {
        open();
        create("Real", "real text");
        notes.finish();

        // The flag is set between finish() and open(), so the next screen starts in decoy mode: it
        // shows help and an empty list even though a real note exists.
        MyApplication.isFakeMode = true;
        open();
        assertTrue(shown(R.id.rlHelp));
        create("Decoy", "decoy text");
        assertEquals(List.of("Decoy"), listed());
        click(row(0));
        assertEquals("decoy text", text(R.id.edtNOte));
        notes.finish();

        MyApplication.isFakeMode = false;
        open();
        // With the flag cleared, only the real note is listed and the decoy note is absent.
        assertEquals(List.of("Real"), listed());
    }

    @Test
    public void blankFieldsAreRefusedAndNothingIsSaved() {
        open();
        menu(R.id.item_hide_add);
        // A name made only of spaces counts as blank, so the error is set on the name field.
        type("  ", "text");
        menu(R.id.item_save_note);
        assertNotNull(((EditText) view(R.id.edtNoteName)).getError());
        // With a valid name, text made of a single space is refused on the text field.
        type("Name", " ");
        menu(R.id.item_save_note);
        assertNotNull(((EditText) view(R.id.edtNOte)).getError());
        // Back from the refused editor stores nothing: the help panel shows again and the list
        // stays empty.
        notes.onBackPressed();
        idle(100);
        assertTrue(shown(R.id.rlHelp));
        assertTrue(listed().isEmpty());

        // With no notes stored, delete is still visible, but it only shows a toast.
        menu(R.id.item_delete);
        assertEquals("Please create note first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhileEditingOffersToSaveTheChange() {
        open();
        create("Plan", "first draft");
        click(row(0));
        menu(R.id.item_save_note); // EDIT
        ((EditText) view(R.id.edtNOte)).setText("second draft");
        // The text changed while editing, so back raises a dialog; confirming it saves the change
        // and returns to the list.
        notes.onBackPressed();
        confirm();
        assertTrue(shown(R.id.rlListNoteArea));
        click(row(0));
        assertEquals("second draft", text(R.id.edtNOte));

        // Unchanged: back leaves editing with no prompt, on the read-only note.
        menu(R.id.item_save_note); // EDIT
        // The text is unchanged, so back only leaves edit mode. The latest dialog is still the one
        // confirmed earlier, so isShowing being false shows that no new prompt appeared.
        notes.onBackPressed();
        idle(100);
        assertFalse(view(R.id.edtNOte).isEnabled());
        assertEquals("second draft", text(R.id.edtNOte));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theShownListChangesOnlyWhenTheAdapterIsTold() {
        open();
        create("One", "1");
        create("Two", "2");
        // The long press selects row 1, "Two".
        row(1).performLongClick();
        idle(100);
        menu(R.id.item_delete);
        InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
        // OK is pressed directly instead of through confirm(), so no idle runs and the looper
        // holds the pending result.
        dialog.findViewById(R.id.btnInfoOk).performClick();
        // The delete and the reload's query have run; the main thread has not taken the result yet.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After a single main-looper task both names are still shown. Only after the looper is
        // drained does "Two" disappear, so the rows follow the adapter on the main thread and not
        // the delete done off it.
        assertEquals(List.of("One", "Two"), listed());
        idle(100);
        assertEquals(List.of("One"), listed());
    }
}
