/*
 * Gathers nineteen R.id values under the nested Id class. Each field copies the R.id value of the
 * same name, so removing or renaming one of those layout ids stops this class compiling.
 */
package com.brilalor.audiomanagervault.secretvault;

/** The view ids that screens look up through their view caches, as the matching R.id values. */
public final class ViewIds {

    /**
     * Only static final fields that are read as ViewIds.Id.name, with no instance needed.
     */
    public static final class Id {
        public static final int btnStart = R.id.btnStart;
        public static final int chPrivacy = R.id.chPrivacy;
        public static final int tvPrivacyPolicy = R.id.tvPrivacyPolicy;
        public static final int tvTermsofCondition = R.id.tvTermsofCondition;
        public static final int tbFeedback = R.id.tbFeedback;
        public static final int edtFeedback = R.id.edtFeedback;
        public static final int btnSubmitFeedback = R.id.btnSubmitFeedback;
        public static final int toolsA = R.id.toolsA;
        public static final int rvListNotes = R.id.rvListNotes;
        public static final int tvclick = R.id.tvclick;
        public static final int edtNoteName = R.id.edtNoteName;
        public static final int edtNOte = R.id.edtNOte;
        public static final int rlListNoteArea = R.id.rlListNoteArea;
        public static final int rlEditNoteLayout = R.id.rlEditNoteLayout;
        public static final int rlHelp = R.id.rlHelp;
        public static final int tvAddedDate = R.id.tvAddedDate;
        public static final int tvEditedDate = R.id.tvEditedDate;
        public static final int preview_vv = R.id.preview_vv;
        public static final int rlbbtm = R.id.rlbbtm;
    }
}
