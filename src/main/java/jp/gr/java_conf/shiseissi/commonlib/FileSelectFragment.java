/*
 * Builds, entirely in code, a folder browser with four parts: a path text field with a move
 * button, a ViewPager holding one page per level of the current path, a Cancel/OK row, and a menu
 * item that makes a new folder. DirPagerAdapter keeps the current path as a list of components in
 * mDirPath. Each page is a ListView whose DirListAdapter lists one directory. Tapping an entry,
 * pressing the move button, calling setDirectory and creating a folder all end in
 * DirPagerAdapter.updatePath, which rebuilds the components and scrolls the pager. updatePath then
 * calls onChangeDirectory, which brings the text field, the menu item and the host activity up to
 * date. Results reach the activity only when it implements EventListener.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the text dialog's listener so that it receives the name typed for a new folder.
 */
public class FileSelectFragment extends Fragment implements EditTextDialogFragment.EventListener {
    /**
     * Callbacks to the host activity, made only when getActivity() implements this interface; each
     * one passes the fragment so that one activity can tell several pickers apart.
     */
    public static interface EventListener {
        void onChangeDirectory(FileSelectFragment callback, String currentPath);
        void onOk(FileSelectFragment callback, String path);
        void onCancel(FileSelectFragment callback);
    }

    /**
     * String resource ids for the texts this fragment shows; a null instance leaves the move
     * button without text and turns folder creation into a no-op.
     */
    public static class StringResourceParams implements Parcelable {
        public int moveButton;
        public int makeDirMenu;
        public int makeDirTitle;
        public int makeDirHint;
        public int makeDirSucceed;
        public int makeDirFail;

        public StringResourceParams() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the private constructor, or the fields
            // come back swapped.
            dest.writeInt(moveButton);
            dest.writeInt(makeDirMenu);
            dest.writeInt(makeDirTitle);
            dest.writeInt(makeDirHint);
            dest.writeInt(makeDirSucceed);
            dest.writeInt(makeDirFail);
        }
        public static final Parcelable.Creator<StringResourceParams> CREATOR
                = new Parcelable.Creator<StringResourceParams>() {
            public StringResourceParams createFromParcel(Parcel in) {
                return new StringResourceParams(in);
            }

            public StringResourceParams[] newArray(int size) {
                return new StringResourceParams[size];
            }
        };
        private StringResourceParams(Parcel in) {
            moveButton = in.readInt();
            makeDirMenu = in.readInt();
            makeDirTitle = in.readInt();
            makeDirHint = in.readInt();
            makeDirSucceed = in.readInt();
            makeDirFail = in.readInt();
        }
    }

    /**
     * Saved-state key under which the whole arguments bundle is kept.
     */
    private static final String KEY_ARGUMENTS = "KEY_ARGUMENTS";

    private static final String EXTRA_DIR_ONLY = "EXTRA_DIR_ONLY";
    private static final String EXTRA_INIT_DIR = "EXTRA_INIT_DIR";
    private static final String EXTRA_STR_RES = "EXTRA_STR_RES";

    private boolean mDirOnly;
    private ViewPager mDirPager;
    private EditText mFilePathView;
    private MenuItem mMakeDirMenu;
    /**
     * Last path passed to onChangeDirectory; it is the base for new folders and it decides whether
     * the make-dir item is enabled.
     */
    private String mCurrentDir;
    private Context mContext;
    private StringResourceParams mStrRes;

    /**
     * A null initDir falls back to the external storage root in onCreateView; isDirOnly hides
     * plain files from every page.
     */
    public static FileSelectFragment newInstance(boolean isDirOnly, String initDir, StringResourceParams strRes) {
        FileSelectFragment f = new FileSelectFragment();

        Bundle args = new Bundle(3);
        args.putBoolean(EXTRA_DIR_ONLY, isDirOnly);
        args.putString(EXTRA_INIT_DIR, initDir);
        args.putParcelable(EXTRA_STR_RES, strRes);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        Bundle args = getArguments();

        // Arguments are copied back into the fragment so that onCreateView, which reads
        // getArguments(), sees the initial folder after a restore.
        if (args == null && savedInstanceState != null) {
            args = savedInstanceState.getBundle(KEY_ARGUMENTS);
            setArguments(args);
        }

        if (args != null) {
            mDirOnly = args.getBoolean(EXTRA_DIR_ONLY, false);
            mStrRes = args.getParcelable(EXTRA_STR_RES);
        }

        // Needed so that onCreateOptionsMenu is called and the make-dir item is added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String initDir = null;

        Bundle args = getArguments();
        if (args != null) {
            initDir = args.getString(EXTRA_INIT_DIR);
        }
        if (initDir == null) {
            initDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        Activity activity = getActivity();

        // LinearLayout
        LinearLayout root = new LinearLayout(activity);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);

        // LinearLayout
        LinearLayout filePathContainer = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0);
        root.addView(filePathContainer, params);
        filePathContainer.setOrientation(LinearLayout.HORIZONTAL);

        // EditText
        EditText filePath = new EditText(activity);
        mFilePathView = filePath;
        // Zero width with weight 1 lets the text field take all the row's space that the move
        // button leaves.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1);
        filePathContainer.addView(filePath, params1);

        // Button
        Button move = new Button(activity);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0);
        filePathContainer.addView(move, params2);
        if (mStrRes != null) {
            move.setText(mStrRes.moveButton);
        }
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDirectoryByFilePathView();
            }
        });

        // ViewPager
        ViewPager dirPager = new ViewPager(activity);
        mDirPager = dirPager;
        // Zero height with weight 1 makes the pager fill the space between the path row and the
        // button row.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1);
        root.addView(dirPager, params3);
        // The adapter's constructor already calls onChangeDirectory, so mFilePathView must be
        // assigned before this line.
        DirPagerAdapter adapter = new DirPagerAdapter(this, dirPager, mDirOnly, initDir);
        dirPager.setAdapter(adapter);
        int count = adapter.getCount();
        // Opens on the deepest page, the initial folder itself; for a path of three components,
        // such as "/sdcard/Download", that is item 2.
        if (count > 0) {
            dirPager.setCurrentItem(count - 1, false);
        }
        dirPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe moves to an ancestor or a kept descendant, so the current folder becomes
                // the one that page shows.
                DirPagerAdapter adapter = (DirPagerAdapter)mDirPager.getAdapter();
                if (adapter.mDirPath != null) {
                    String path = convertToPathString(adapter.mDirPath, position);
                    onChangeDirectory(path);

                    // Refresh the file list of the selected page
                    ListView list = (ListView)mDirPager.findViewWithTag(path);
                    DirListAdapter listAdapter = (DirListAdapter)list.getAdapter();
                    listAdapter.updateFiles();
                }
            }
        });

        // LinearLayout
        LinearLayout buttons = new LinearLayout(activity);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0);
        root.addView(buttons, params4);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        // Cancel
        Button cancel = new Button(activity);
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1);
        buttons.addView(cancel, params5);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = getActivity();
                // Without a listening activity, Cancel does nothing.
                if (a instanceof EventListener) {
                    EventListener listener = (EventListener)a;
                    listener.onCancel(FileSelectFragment.this);
                }
            }
        });

        // OK
        Button ok = new Button(activity);
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1);
        buttons.addView(ok, params6);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = getActivity();
                if (a instanceof EventListener) {
                    EventListener listener = (EventListener)a;
                    // The text field is sent as it stands; it may be a file path chosen in the
                    // list or anything the user typed.
                    String path = mFilePathView.getText().toString();
                    listener.onOk(FileSelectFragment.this, path);
                }
            }
        });

        return root;
    }

    // Keep the arguments so that onCreate can restore them.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the arguments for onCreate to restore.
        outState.putBundle(KEY_ARGUMENTS, getArguments());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu items are created after the view, so the enabled state below catches up with a
        // folder that was already chosen.
        int strRes = mStrRes == null ? 0 : mStrRes.makeDirMenu;
        // No group, id or order: the item is recognised by identity in onOptionsItemSelected.
        mMakeDirMenu = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, strRes);
        MenuItemCompat.setShowAsAction(mMakeDirMenu,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        if (mCurrentDir != null) {
            File f = new File(mCurrentDir);
            mMakeDirMenu.setEnabled(f.canWrite());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The item is matched by identity because it was added without an id.
        if (item == mMakeDirMenu) {
            int title, hint;
            if (mStrRes == null) {
                title = 0;
                hint = 0;
            } else {
                title = mStrRes.makeDirTitle;
                hint = mStrRes.makeDirHint;
            }
            Resources res = getResources();
            // The resolved title and hint strings go to the dialog; the dialog's result comes back
            // through onEditTextDialogFragmentResult.
            EditTextDialogFragment fragment = EditTextDialogFragment.newInstance(
                    res.getString(title),
                    res.getString(hint),
                    null,
                    true,
                    0, 0,
                    getId(), null);
            fragment.show(getFragmentManager(), "dialog");
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onEditTextDialogFragmentResult(EditTextDialogFragment fragment, String editTextData) {
        // Java's \s matches only ASCII whitespace by default, so the ideographic space U+3000 is
        // listed on its own.
        String name = editTextData
                .replaceAll("^[\\s\u3000]*", "")
                .replaceAll("[\\s\u3000]*$", "");	// trim leading and trailing spaces, including full-width ones
        // The new folder always goes directly under the folder currently shown.
        File newDir = new File(mCurrentDir, name);

        // Because of this branch, no folder is made when there are no string resources.
        if (mStrRes == null) {
            // do nothing
        } else if (newDir.mkdir()) {
            Toast.makeText(mContext, mStrRes.makeDirSucceed, Toast.LENGTH_SHORT).show();
            DirPagerAdapter adapter = (DirPagerAdapter)mDirPager.getAdapter();
            // The new path is one component longer than mDirPath, so the pager gains a page and
            // scrolls to it.
            adapter.updatePath(newDir.getAbsolutePath());
        } else {
            Toast.makeText(mContext, mStrRes.makeDirFail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onEditTextDialogFragmentCancel(EditTextDialogFragment fragment) {
    }

    /**
     * Single point where a new location is applied: it stores the path, shows it in the text
     * field, enables folder creation only where writing is allowed, and tells the activity.
     */
    void onChangeDirectory(String dir) {
        mCurrentDir = dir;
        mFilePathView.setText(dir);
        if (mMakeDirMenu != null) {
            File f = new File(dir);
            mMakeDirMenu.setEnabled(f.canWrite());
        }

        Activity a = getActivity();
        if (a instanceof EventListener) {
            EventListener listener = (EventListener)a;
            listener.onChangeDirectory(this, dir);
        }
    }

    /**
     * Navigates to what the text field names; a file, or a path that does not exist, is replaced
     * by its parent folder.
     */
    void changeDirectoryByFilePathView() {
        DirPagerAdapter adapter = (DirPagerAdapter)mDirPager.getAdapter();
        String filePath = mFilePathView.getText().toString();
        File f = new File(filePath);
        if (!f.isDirectory()) {
            f = f.getParentFile();
        }
        // getParentFile returns null for a single relative name such as "abc", and then nothing
        // happens.
        if (f != null) {
            if (f.canRead()) {
                adapter.updatePath(f.getAbsolutePath());
            } else {
                Toast.makeText(mContext, "Permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Public entry point that behaves like typing a path and pressing the move button; it needs
     * the view to exist, because mFilePathView is used.
     */
    public void setDirectory(String dir) {
        mFilePathView.setText(dir);
        changeDirectoryByFilePathView();
    }

    /**
     * Joins components 0 to level. For ["", "sdcard", "Download"], level 0 gives "" and so "/",
     * level 1 gives "/sdcard", and level 2 gives "/sdcard/Download"; an empty list gives "/".
     */
    static String convertToPathString(ArrayList<String> path, int level) {
        String ret;
        int size = path.size();
        if (size == 0) {
            ret = "/";
        } else {
            StringBuilder builder = new StringBuilder(path.get(0));
            for (int i = 1; i <= level; ++i) {
                builder.append('/').append(path.get(i));
            }
            ret = builder.toString();
            if (TextUtils.isEmpty(ret)) {
                ret = "/";
            }
        }
        return ret;
    }

    /**
     * Splits a path into components and drops empty ones after the first. "/sdcard//Download/"
     * gives ["", "sdcard", "Download"], while "/" splits into no elements at all and gives an
     * empty list.
     */
    static ArrayList<String> convertToListString(String path) {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(path.split(File.separator)));
        Iterator<String> ite = list.iterator();
        if (ite.hasNext()) {
            ite.next(); // the first element (empty for an absolute path) stands for the root
        }
        while (ite.hasNext()) {
            String s = ite.next();
            if (TextUtils.isEmpty(s)) {
                ite.remove();
            }
        }
        return list;
    }

    /**
     * Lists one directory: first the directory itself, then its parent when it has one, then its
     * entries.
     */
    static class DirListAdapter extends BaseAdapter {
        private static final String CURRENT_DIR = ".";
        private static final String PARENT_DIR = "..";
        private File mCurrent;
        private File mParent;
        private boolean mDirOnly;
        private ArrayList<File> mFiles;

        public DirListAdapter(File path, boolean dirOnly) {
            mCurrent = path;
            // Stays null at the file system root, so the root page has no ".." row.
            mParent = path.getParentFile();
            mDirOnly = dirOnly;
            updateFiles();
        }

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                view = convertView;
            }
            File file = mFiles.get(position);
            String name;
            // Identity checks are enough because mFiles holds these very File objects; an entry
            // that only shares a path still shows its own name.
            if (file == mCurrent) {
                name = CURRENT_DIR;
            } else if (mParent != null && file == mParent) {
                name = PARENT_DIR;
            } else {
                name = file.getName();
            }
            TextView tv = (TextView)view;
            tv.setText(name);
            return view;
        }

        /**
         * Rereads the directory on each call; listFiles returns null when the folder cannot be
         * listed, and then only the "." and ".." rows remain.
         */
        public void updateFiles() {
            File[] files;
            if (mDirOnly) {
                files = mCurrent.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });
            } else {
                files = mCurrent.listFiles();
            }
            mFiles = new ArrayList<File>(1);
            mFiles.add(mCurrent);
            if (mParent != null) {
                mFiles.add(mParent);
            }
            if (files != null) {
                List<File> list = Arrays.asList(files);
                // Sorted by plain String order, so names starting with upper case come before
                // those starting with lower case.
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
                mFiles.addAll(list);
            }
            // Tells the ListView to redraw with the new list.
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps one page per level of mDirPath; each page's key object is its path string. The
     * fragment and the pager are held weakly, so the adapter does not keep them alive.
     */
    static class DirPagerAdapter extends PagerAdapter {
        private WeakReference<FileSelectFragment> mFragment;
        private WeakReference<ViewPager> mViewPager;
        private boolean mDirOnly;
        /**
         * Components of the deepest path reached. Going up keeps this list, so the deeper pages
         * can still be swiped back to.
         */
        private ArrayList<String> mDirPath;

        public DirPagerAdapter(FileSelectFragment fragment, ViewPager pager, boolean dirOnly, String path) {
            mFragment = new WeakReference<FileSelectFragment>(fragment);
            mViewPager = new WeakReference<ViewPager>(pager);
            mDirOnly = dirOnly;
            updatePath(path);
        }

        public void updatePath(String path) {
            boolean updateList = false;
            ArrayList<String> list = convertToListString(path);
            // A file's last component is dropped, so the pager shows the folder that holds the
            // file.
            if (!(new File(path).isDirectory())) {
                list.remove(list.size() - 1);
            }
            // The list is replaced only when the new path is longer or departs from mDirPath. For
            // example, with mDirPath ["", "sdcard", "Download"], the path "/sdcard" is a prefix,
            // so the list is kept and only the current item moves to 1.
            if (mDirPath == null) {
                updateList = true;
            } else {
                int size = list.size();
                if (size > mDirPath.size()) {
                    updateList = true;
                } else {
                    for (int i = 0; i < size; ++i) {
                        if (!list.get(i).equals(mDirPath.get(i))) {
                            updateList = true;
                            break;
                        }
                    }
                }
            }

            if (updateList) {
                mDirPath = list;
            }
            // This makes the pager call getItemPosition for each page, so pages that no longer lie
            // on the path are dropped and rebuilt.
            notifyDataSetChanged();
            ViewPager pager = mViewPager.get();
            if (pager != null) {
                // Does nothing while the pager has no adapter yet, as during the constructor;
                // onCreateView sets the first item itself.
                pager.setCurrentItem(list.size() - 1, true);
            }
            FileSelectFragment fragment = mFragment.get();
            if (fragment != null) {
                // Called last, with the path as given, so the text field ends on a tapped file's
                // full path rather than its folder.
                fragment.onChangeDirectory(path);
            }
        }

        @Override
        public int getCount() {
            return mDirPath == null ? 0 : mDirPath.size();
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Builds the page for one level and returns its path string as the key; the ListView is
         * tagged with that same string so the key can find it again.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ListView list = new ListView(container.getContext());
            String path = convertToPathString(mDirPath, position);
            DirListAdapter adapter = new DirListAdapter(new File(path), mDirOnly);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DirListAdapter adapter = (DirListAdapter)parent.getAdapter();
                    File file = (File)adapter.getItem(position);
                    // Only unreadable folders are refused; tapping a file selects it through
                    // updatePath, and tapping "." keeps the current folder.
                    if (file.isDirectory() && !file.canRead()) {
                        Toast.makeText(parent.getContext(), "Permission denied", Toast.LENGTH_LONG).show();
                    } else {
                        updatePath(file.getAbsolutePath());
                    }
                }
            });
            if (container instanceof ViewGroup) {
                ((ViewGroup)container).addView(list, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            list.setTag(path);
            return path;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The key is the path string, so the page's view is found by its tag and removed.
            View v = container.findViewWithTag(object);
            if (v != null) {
                if (container instanceof ViewGroup) {
                    ((ViewGroup)container).removeView(v);
                }
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // findViewWithTag compares tags with equals, so a path string equal to the key is
            // enough.
            return view.findViewWithTag(object) != null;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * A page stays in place while its own components are a prefix of mDirPath, because its
         * index equals its depth; otherwise POSITION_NONE makes the pager destroy it. For example,
         * "/sdcard/Music" is dropped when mDirPath is ["", "sdcard", "Download"].
         */
        @Override
        public int getItemPosition(Object object) {
            int ret;
            String path = (String) object;
            ArrayList<String> list = convertToListString(path);
            int size = list.size();
            if (mDirPath == null) {
                ret = POSITION_NONE;
            } else if (size > mDirPath.size()) {
                ret = POSITION_NONE;
            } else {
                ret = POSITION_UNCHANGED;
                for (int i = 0; i < size; ++i) {
                    if (!list.get(i).equals(mDirPath.get(i))) {
                        ret = POSITION_NONE;
                        break;
                    }
                }
            }

            return (ret);
        }
    }
}
