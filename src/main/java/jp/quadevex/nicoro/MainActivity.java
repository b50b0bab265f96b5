/*
 * Wires ListMenuView to this activity's fragment manager and intent in onCreate, then builds the
 * menu and applies the current orientation. A later intent is passed to the view, which calls back
 * through getExtrasForListMenu. Pause, configuration changes and destroy are each forwarded to the
 * view.
 */
package jp.quadevex.nicoro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The main screen: hosts ListMenuView (layout list_menu) and its pages.
 */
public class MainActivity extends FragmentActivity implements ListMenuUpdater {
    private ListMenuView mListMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_menu);
        Intent intent = getIntent();
        ListMenuView listMenuView = (ListMenuView) findViewById(R.id.pane_listmenu);
        mListMenuView = listMenuView;
        listMenuView.setFragmentManager(getSupportFragmentManager());
        listMenuView.setIntent(intent);
        listMenuView.onCreateView(getLayoutInflater());
        listMenuView.updateListMenu(intent);
        listMenuView.checkDefaultListRadio();
        listMenuView.onOrientationChanged(getResources().getConfiguration().orientation, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity's intent is replaced first, so getExtrasForListMenu returns the later
        // intent's extras when updateAllListMenu calls back into it.
        setIntent(intent);
        // Pages made from now on take their arguments from the later intent.
        mListMenuView.setIntent(intent);
        mListMenuView.updateAllListMenu(this);
    }

    @Override
    public Bundle getExtrasForListMenu() {
        // Null when the current intent carries no extras.
        return getIntent().getExtras();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mListMenuView.onOrientationChanged(newConfig.orientation, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause resets the menu's selection to its default radio.
        mListMenuView.setCurrentRadioToDefaultRadio();
    }

    @Override
    protected void onDestroy() {
        mListMenuView.releaseHandler();
        super.onDestroy();
    }
}
