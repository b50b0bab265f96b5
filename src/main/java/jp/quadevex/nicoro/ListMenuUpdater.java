/*
 * MainActivity implements this by returning its current intent's extras.
 */
package jp.quadevex.nicoro;

import android.os.Bundle;

/**
 * Gives ListMenuView.updateAllListMenu the extras of a later intent.
 */
public interface ListMenuUpdater {
    Bundle getExtrasForListMenu();
}
