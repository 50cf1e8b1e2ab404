// Stand-in for com.htc.lib1.useragree.UserAgreeContent of the maker's lib1 user-agreement library
// (not in the tree): the texts of the agreement dialog; empty button texts mean the defaults.
package com.htc.lib1.useragree;

public class UserAgreeContent {
    final String title;
    final String message;
    final String checkBoxText;
    final String agreeText;
    final String declineText;

    public UserAgreeContent(String title, String message, String checkBoxText, String agreeText, String declineText) {
        this.title = title;
        this.message = message;
        this.checkBoxText = checkBoxText;
        this.agreeText = agreeText;
        this.declineText = declineText;
    }
}
