/*
 * Checked exception with an optional detail message, thrown for the failure its type names.
 */
package jp.quadevex.nicoro;

public class FailAnalyzeSwfException extends Exception {

    public FailAnalyzeSwfException() {
        super();
    }

    public FailAnalyzeSwfException(String detailMessage) {
        super(detailMessage);
    }

}
