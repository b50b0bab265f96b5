/*
 * Hosts a FileSelectFragment in the content frame, filled with this app's string resources. Each
 * of the fragment's callbacks replaces the activity title, which gives the test a way to observe
 * them.
 */
package jp.quadevex.nicoro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.gr.java_conf.shiseissi.commonlib.FileSelectFragment;

/**
 * Example host of FileSelectFragment: browses from the directory in the INIT_DIR extra and shows
 * the callbacks it gets in its title.
 */
public class FileSelectExampleActivity extends FragmentActivity implements FileSelectFragment.EventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding it only on a fresh
        // start avoids a second copy.
        if (savedInstanceState == null) {
            FileSelectFragment.StringResourceParams strRes = new FileSelectFragment.StringResourceParams();
            strRes.moveButton = R.string.file_select_move;
            strRes.makeDirMenu = R.string.file_select_make_dir_menu;
            strRes.makeDirTitle = R.string.file_select_make_dir_title;
            strRes.makeDirHint = R.string.file_select_make_dir_hint;
            strRes.makeDirSucceed = R.string.file_select_make_dir_succeed;
            strRes.makeDirFail = R.string.file_select_make_dir_fail;
            // false lists files as well as directories; the test passes true to get directories
            // only. A missing INIT_DIR extra passes null.
            FileSelectFragment fragment = FileSelectFragment.newInstance(false,
                    getIntent().getStringExtra("INIT_DIR"), strRes);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onChangeDirectory(FileSelectFragment callback, String currentPath) {
        setTitle("Directory: " + currentPath);
    }

    @Override
    public void onOk(FileSelectFragment callback, String path) {
        setTitle("OK: " + path);
    }

    @Override
    public void onCancel(FileSelectFragment callback) {
        setTitle("Cancelled");
    }
}
