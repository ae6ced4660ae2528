package com.brilalor.audiomanagervault.secretvault;

/** The view ids that screens look up through their view caches, as the matching R.id values. */
public final class ViewIds {

    public static final class Id {
        public static final int btnStart = R.id.btnStart;
        public static final int chPrivacy = R.id.chPrivacy;
        public static final int tvPrivacyPolicy = R.id.tvPrivacyPolicy;
        public static final int tvTermsofCondition = R.id.tvTermsofCondition;
    }
}
