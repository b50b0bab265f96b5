package jp.quadevex.nicoro;

import android.support.v4.app.Fragment;

/**
 * A page of the list menu. ListMenuView only creates it; it has nothing of its own yet.
 */
public class AccessHistoryFragment extends Fragment {
}
