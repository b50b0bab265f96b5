/*
 * Runs Robolectric tests that drive FileSelectFragment through FileSelectExampleActivity on a
 * temporary folder, reaching its views by fixed child indices. Each test starts the activity on
 * the folder root. It then taps list rows, types paths and presses Move, OK or Cancel, or uses the
 * new-folder dialog, and idles the main looper after each step. Only then does it check the path
 * field, the pager page, listings, toasts and the host's title.
 */
package jp.quadevex.nicoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.gr.java_conf.shiseissi.commonlib.FileSelectFragment;

@RunWith(RobolectricTestRunner.class)
public class FileSelectFragmentTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private String mRoot;
    private FileSelectExampleActivity mActivity;
    private LinearLayout mView;

    @Before
    public void setUp() throws Exception {
        // The canonical form keeps the expected paths free of symlinks and relative parts.
        File root = mFolder.getRoot().getCanonicalFile();
        mRoot = root.getPath();
        // The fixture is b-dir with a subdirectory inner, plus the files a-file.txt and C-file.txt
        // in the root.
        new File(root, "b-dir/inner").mkdirs();
        new File(root, "a-file.txt").createNewFile();
        new File(root, "C-file.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectExampleActivity.class)
                .putExtra("INIT_DIR", mRoot);
        mActivity = Robolectric.buildActivity(FileSelectExampleActivity.class, intent).setup().get();
        idle();
        mView = inner(((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** The fragment's own view, inside the frame that support-v4 wraps it in. */
    private static LinearLayout inner(View fragmentView) {
        return (LinearLayout) ((ViewGroup) fragmentView).getChildAt(0);
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within 500 ms, including fragment work posted
        // during a step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private EditText pathField() {
        // The layout indices used throughout are: child 0 is a row holding the path EditText and
        // the Move button, child 1 is the ViewPager, and child 2 is a row holding Cancel and OK.
        return (EditText) ((ViewGroup) mView.getChildAt(0)).getChildAt(0);
    }

    private ViewPager pager() {
        return (ViewPager) mView.getChildAt(1);
    }

    private ListView page(String path) {
        // Each page's ListView is tagged with its directory path. The result is null when no page
        // for that path exists.
        return (ListView) pager().findViewWithTag(path);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Calling getView without a recycled view builds a fresh row, and each row is a
            // TextView holding the entry name.
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    private void tap(String dir, String name) {
        ListView list = page(dir);
        int position = names(list).indexOf(name);
        // The item id passed is the position. A name that is not listed gives -1.
        list.performItemClick(null, position, position);
        idle();
    }

    private void move(String path) {
        pathField().setText(path);
        ((ViewGroup) mView.getChildAt(0)).getChildAt(1).performClick();
        idle();
    }

    @Test
    public void exampleOpensOnTheGivenDirectory() {
        assertEquals(mRoot, pathField().getText().toString());
        assertEquals("Directory: " + mRoot, mActivity.getTitle().toString());
        // The page index is the directory's depth. For "/tmp/j1", split gives ["", "tmp", "j1"],
        // whose length 3 minus 1 makes page 2.
        assertEquals(mRoot.split("/").length - 1, pager().getCurrentItem());
        assertEquals("Move", ((Button) ((ViewGroup) mView.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void listingIsSortedWithDotsFirstAndDirOnlyLeavesFilesOut() {
        // Dots come first, then names in string order, so upper-case C sorts before lower-case a
        // and files mix with directories.
        assertEquals(List.of(".", "..", "C-file.txt", "a-file.txt", "b-dir"), names(page(mRoot)));

        FileSelectFragment.StringResourceParams strRes = new FileSelectFragment.StringResourceParams();
        strRes.moveButton = R.string.file_select_move;
        strRes.makeDirMenu = R.string.file_select_make_dir_menu;
        strRes.makeDirTitle = R.string.file_select_make_dir_title;
        strRes.makeDirHint = R.string.file_select_make_dir_hint;
        // true lists directories only. These resources leave out the made and failed toasts.
        FileSelectFragment dirOnly = FileSelectFragment.newInstance(true, mRoot, strRes);
        mActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, dirOnly).commit();
        idle();
        mView = inner(dirOnly.getView());
        assertEquals(List.of(".", "..", "b-dir"), names(page(mRoot)));
    }

    @Test
    public void tappingADirectoryPagesInAndAFileFillsThePath() {
        tap(mRoot, "b-dir");
        assertEquals(mRoot + "/b-dir", pathField().getText().toString());
        // Entering b-dir moves the pager one page deeper.
        assertEquals(mRoot.split("/").length, pager().getCurrentItem());

        tap(mRoot + "/b-dir", "..");
        // ".." goes back to the root page, where tapping a file fills in the path but keeps the
        // pager on the file's directory.
        tap(mRoot, "a-file.txt");
        assertEquals(mRoot + "/a-file.txt", pathField().getText().toString());
        assertEquals(mRoot.split("/").length - 1, pager().getCurrentItem());
    }

    @Test
    public void moveButtonOpensTypedDirectoryOrTheParentOfAFileOrMissingPath() {
        move(mRoot + "/b-dir/inner");
        assertEquals(mRoot + "/b-dir/inner", pathField().getText().toString());
        assertEquals(mRoot.split("/").length + 1, pager().getCurrentItem());

        // A file opens its parent directory.
        move(mRoot + "/a-file.txt");
        assertEquals(mRoot.split("/").length - 1, pager().getCurrentItem());
        assertEquals(mRoot, pathField().getText().toString());

        // A missing path opens its parent, here b-dir.
        move(mRoot + "/b-dir/missing");
        assertEquals(mRoot + "/b-dir", pathField().getText().toString());
        assertEquals(mRoot.split("/").length, pager().getCurrentItem());
    }

    @Test
    public void goingBackKeepsTheDeeperPagesReachable() {
        move(mRoot + "/b-dir/inner");
        move(mRoot);
        assertEquals(mRoot.split("/").length - 1, pager().getCurrentItem());
        // The pages down to inner stay after going back: indices up to depth+1, so the count is
        // depth+2.
        assertEquals(mRoot.split("/").length + 2, pager().getAdapter().getCount());
        // Moving to the kept inner page puts its path back in the field.
        pager().setCurrentItem(mRoot.split("/").length + 1, false);
        idle();
        assertEquals(mRoot + "/b-dir/inner", pathField().getText().toString());

        new File(mRoot, "d-dir").mkdir();
        move(mRoot + "/b-dir/inner");
        move(mRoot);
        move(mRoot + "/d-dir");
        // Opening another branch drops the deeper pages, leaving the pages down to d-dir and none
        // past it.
        assertEquals(mRoot.split("/").length + 1, pager().getAdapter().getCount());
        assertNull(page(mRoot + "/b-dir/inner"));
        // The new directory lists only the two dot entries.
        assertEquals(List.of(".", ".."), names(page(mRoot + "/d-dir")));
    }

    private AlertDialog makeDirectoryDialog() {
        Menu menu = shadowOf(mActivity).getOptionsMenu();
        assertEquals("New folder", menu.getItem(0).getTitle().toString());
        // Selects the first options item the way the options panel would.
        mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Make a folder", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void makeDirectoryThroughTheDialog() {
        AlertDialog dialog = makeDirectoryDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Folder name", name.getHint().toString());
        // The spaces around the name, both ASCII and the ideographic U+3000, are dropped before
        // the folder is made.
        name.setText("  new-dir\u3000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(new File(mRoot, "new-dir").isDirectory());
        assertEquals("Folder made", ShadowToast.getTextOfLatestToast());
        // After a success, the path and the pager move into the new folder.
        assertEquals(mRoot + "/new-dir", pathField().getText().toString());
        assertEquals(mRoot.split("/").length, pager().getCurrentItem());

        move(mRoot);
        dialog = makeDirectoryDialog();
        ((EditText) shadowOf(dialog).getView()).setText("b-dir");
        // A name that already exists fails with a toast and leaves the path unchanged.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Could not make the folder", ShadowToast.getTextOfLatestToast());
        assertEquals(mRoot, pathField().getText().toString());

        dialog = makeDirectoryDialog();
        ((EditText) shadowOf(dialog).getView()).setText("not-made");
        // Cancel makes nothing and leaves no fragment under the tag "dialog".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(new File(mRoot, "not-made").exists());
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void okAndCancelReachTheHost() {
        ViewGroup buttons = (ViewGroup) mView.getChildAt(2);
        pathField().setText(mRoot + "/typed.txt");
        // OK passes the typed path even though no such file exists. No idle is needed, because the
        // title changes during the click itself.
        buttons.getChildAt(1).performClick();
        assertEquals("OK: " + mRoot + "/typed.txt", mActivity.getTitle().toString());
        buttons.getChildAt(0).performClick();
        assertEquals("Cancelled", mActivity.getTitle().toString());
    }
}
