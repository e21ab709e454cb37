package com.torbelio.voice.mobile.ui;

/**
 * The privacy policy, from the same copied pages as the user agreement.
 */
public class ActPrivacyActivity extends ActCommentWeb {

    @Override
    protected String getPage() {
        return "privacy_policy.html";
    }
}
