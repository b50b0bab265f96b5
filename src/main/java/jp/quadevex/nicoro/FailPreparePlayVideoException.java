/*
 * Checked exception with an optional detail message; its getLocalizedMessage override returns
 * exactly what Throwable's own version gives.
 */
package jp.quadevex.nicoro;

public class FailPreparePlayVideoException extends Exception {

    public FailPreparePlayVideoException() {
        super();
    }

    public FailPreparePlayVideoException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String getLocalizedMessage() {
        return super.getLocalizedMessage();
    }

}
