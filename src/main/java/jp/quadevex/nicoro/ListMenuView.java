/*
 * Keeps a strip of radio buttons and a ViewPager of seven list fragments in step: checking a
 * button moves the pager, and swiping the pager checks the matching button, with LISTMENU_RADIO_ID
 * giving the shared index order. The owner must call both setFragmentManager and onCreateView, in
 * either order, to attach the adapter, and the checked-change path does nothing while the weakly
 * held FragmentManager is absent. After each selection change, a handler message scrolls the
 * checked button into the visible part of its scroll container, retrying after layout while sizes
 * are still zero. Intent or Bundle extras choose a default tab and pass bookmark or video-number
 * data to live fragments, and the checked and default ids are kept through SavedState.
 */
package jp.quadevex.nicoro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import jp.gr.java_conf.shiseissi.commonlib.ViewUtil;

public class ListMenuView extends LinearLayout implements RadioGroup.OnCheckedChangeListener, Handler.Callback {

    /**
     * Index i in this array is the pager position of the fragment built in ListMenuAdapter.getItem
     * and pairs with LISTMENU_STRING_ID[i] for the label, so both arrays must keep the same length
     * and order.
     */
    private static final int[] LISTMENU_RADIO_ID = {
            R.id.radio_index                // IndexFragment (インデックス)
            , R.id.radio_ranking            // RankingFragment (ランキング)
            , R.id.radio_mylist             // MylistFragment (マイリスト)
            , R.id.radio_video_tag          // VideoTagFragment (タグ)
            , R.id.radio_related_video      // RelatedVideoFragment (関連動画)
            , R.id.radio_access_history     // AccessHistoryFragment (アクセス履歴)
            , R.id.radio_bookmarks          // BookmarksFragment (ブックマーク)
    };

    private static final int MSG_ID_SCROLL_RADIO_BUTTON_TO_DISPLAY = 0;

    /**
     * Starts as an empty reference, so getFragmentManager returns null until setFragmentManager is
     * called.
     */
    private WeakReference<FragmentManager> mFragmentManager = new WeakReference<>(null);
    private ListMenuAdapter mAdapter;
    /**
     * Weak references to fragments the adapter has built, searched by findFragment; entries whose
     * fragment was collected or destroyed are pruned lazily.
     */
    private ArrayList<WeakReference<Fragment>> mLists = new ArrayList<>();
    private ViewPager mFragmentList;
    private RadioGroup mListMenu;
    private FrameLayout mScrollListMenu;
    private Intent mIntent;
    /**
     * Starts at -1, which matches no button id, so the first real check passes the repeat test in
     * onCheckedChanged.
     */
    private int mLastCheckedId = -1;
    /**
     * 0 means no default chosen yet; updateListMenu fills it, and checkDefaultListRadio skips it
     * while it is 0.
     */
    private int mDefaultListRadioId = 0;
    /**
     * Starts undefined, so the first onOrientationChanged only records the value.
     */
    private int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;

    private final HandlerWrapper mHandler = new HandlerWrapper(this);

    public ListMenuView(Context context) {
        super(context);
    }

    public ListMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls the checked button into view. When scrollRadioButonToDisplay returns false because a
     * size is still zero, a global layout listener retries on each layout pass and removes itself
     * after the first pass that succeeds.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ID_SCROLL_RADIO_BUTTON_TO_DISPLAY:
                final RadioButton radioButton = (RadioButton) ViewUtil.findViewById(mListMenu, mListMenu.getCheckedRadioButtonId());
                final FrameLayout scroll = mScrollListMenu;
                if (radioButton != null && scroll != null) {
                    if (!scrollRadioButonToDisplay(radioButton, scroll)) {
                        // サイズ未確定ならリスナを設定してレイアウト後に再チャレンジ
                        scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The button and container are read again on each pass because
                                // onOrientationChanged can replace mListMenu and mScrollListMenu
                                // in the meantime.
                                RadioButton radioButton = (RadioButton) ViewUtil.findViewById(mListMenu, mListMenu.getCheckedRadioButtonId());
                                FrameLayout scroll = mScrollListMenu;
                                if (radioButton != null && scroll != null) {
                                    if (scrollRadioButonToDisplay(radioButton, scroll)) {
                                        scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            default:
                assert false : msg.what;
                break;
        }
        return true;
    }

    /**
     * Looks up the pager and the group, fills the group with buttons, and wires syncing in both
     * directions.
     */
    public void onCreateView(LayoutInflater inflater) {
		mFragmentList = (ViewPager) ViewUtil.findViewById(this, R.id.fragment_list);
        RadioGroup listMenu = (RadioGroup) ViewUtil.findViewById(this, R.id.list_menu);
		mListMenu = listMenu;

		// Create radio button
		createRadioButton(inflater, listMenu);

		listMenu.setOnCheckedChangeListener(this);
		// The group's parent becomes the scroll container, and scrollRadioButonToDisplay throws
		// unless it is a HorizontalScrollView or ScrollView.
		mScrollListMenu = (FrameLayout) mListMenu.getParent();

		mFragmentList.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int currentId = mListMenu.getCheckedRadioButtonId();
				int newId = LISTMENU_RADIO_ID[position];
				// Checking the button fires onCheckedChanged, which calls setCurrentItem with the
				// position the pager already shows.
				if (currentId != newId) {
					mListMenu.check(newId);
				}
			}
		});

		// Attached here only if setFragmentManager ran first; otherwise setFragmentManager
		// attaches it later.
		if (mAdapter != null) {
			mFragmentList.setAdapter(mAdapter);
		}
	}

	/**
	 * Inflates one button per entry, giving it the id from LISTMENU_RADIO_ID and the label from
	 * LISTMENU_STRING_ID at the same index.
	 */
	private static void createRadioButton(LayoutInflater inflater, RadioGroup listMenu) {
		final int[] id = LISTMENU_RADIO_ID;
		final int[] string = LISTMENU_STRING_ID;
		for (int i = 0; i < id.length; i++) {
			RadioButton radioButton = (RadioButton)
                    ViewUtil.inflate(inflater, R.layout.list_menu_radio_button, listMenu, false);
			radioButton.setId(id[i]);
			radioButton.setText(string[i]);
			listMenu.addView(radioButton);
		}
	}

	public void onOrientationChanged(final int orientation, boolean isDualPane) {
		// The first call only records the orientation. Relayout happens only on a real change after
		// that.
		if (mCurrentOrientation != Configuration.ORIENTATION_UNDEFINED && mCurrentOrientation != orientation) {
			if (mListMenu != null) {
				// In single-pane mode, list_menu is inflated again under the new configuration
				// only to borrow its layout params, orientation and scroll container; the existing
				// pager is kept, so its fragments stay in place.
				if (!isDualPane) {
					// Read before the old group is swapped out, so that the new buttons can be
					// checked to the same id.
					final int lastChecked = mListMenu.getCheckedRadioButtonId();

					// recreate view
					LayoutInflater inflater = LayoutInflater.from(getContext());
					ViewGroup container = (ViewGroup) getParent();
					LinearLayout dummyRoot = (LinearLayout) ViewUtil.inflate(inflater, R.layout.list_menu, container, false);
					ViewPager dummyFragmentList = (ViewPager) ViewUtil.findViewById(dummyRoot, R.id.fragment_list);
					RadioGroup dummyListMenu = (RadioGroup) ViewUtil.findViewById(dummyRoot, R.id.list_menu);

					// replace view
					FrameLayout newScrollListMenu = (FrameLayout) dummyListMenu.getParent();
					setLayoutParams(dummyRoot.getLayoutParams());
					setOrientation(dummyRoot.getOrientation());
					mFragmentList.setLayoutParams(dummyFragmentList.getLayoutParams());
					// The new container is detached from the throwaway root first, because a view
					// can have only one parent when it is put where the old container was.
					ViewUtil.removeViewFromParent(newScrollListMenu);
					ViewUtil.replaceView(mScrollListMenu, newScrollListMenu);

					// recreate radio button
					mScrollListMenu = newScrollListMenu;
					RadioGroup listMenu = (RadioGroup) ViewUtil.findViewById(mScrollListMenu, R.id.list_menu);
					mListMenu = listMenu;
					createRadioButton(inflater, listMenu);
					listMenu.setOnCheckedChangeListener(this);
					// This check fires onCheckedChanged, but mLastCheckedId already holds this id,
					// so the pager is not moved.
					listMenu.check(lastChecked);
				}
				// The delay lets the new layout settle before the checked button is scrolled into
				// view; the message is also sent in dual-pane mode.
				mHandler.sendEmptyMessageDelayed(MSG_ID_SCROLL_RADIO_BUTTON_TO_DISPLAY, 400);
			}
		}
		mCurrentOrientation = orientation;
	}

	/**
	 * Uses mListMenu without a null check, so onCreateView must have run; if nothing is checked,
	 * the default becomes -1.
	 */
	public void setCurrentRadioToDefaultRadio() {
		mDefaultListRadioId = mListMenu.getCheckedRadioButtonId();
	}

    /**
     * Repeats of the last handled id are ignored. mLastCheckedId is updated before the manager
     * check, so a change made while no FragmentManager is held is recorded but neither moves the
     * pager nor scrolls. Ids missing from LISTMENU_RADIO_ID leave the pager where it is.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId != mLastCheckedId) {
            mLastCheckedId = checkedId;
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                mHandler.sendEmptyMessage(MSG_ID_SCROLL_RADIO_BUTTON_TO_DISPLAY);
                int len = LISTMENU_RADIO_ID.length;
                for (int i = 0; i < len; i++) {
                    if (checkedId == LISTMENU_RADIO_ID[i]) {
                        mFragmentList.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

	/**
	 * An explicit DEFAULT_LIST_RADIO extra always becomes the default and is checked at once if
	 * the buttons exist. Without it, radio_index becomes the default only when none is set yet,
	 * and nothing is checked. For example, a first call without the extra sets radio_index, and a
	 * later call without it changes nothing.
	 */
	public void updateListMenu(Intent intent) {
        boolean hasId = intent.hasExtra("DEFAULT_LIST_RADIO");
        if (hasId || mDefaultListRadioId == 0) {
            int id = intent.getIntExtra("DEFAULT_LIST_RADIO", R.id.radio_index); // Default: IndexFragment
            mDefaultListRadioId = id;
            if (hasId) {
                if (mListMenu != null) {
                    mListMenu.check(id);
                }
            }
        }
    }

    /**
     * Follows the same rules as the Intent version, reading the key from a Bundle.
     */
    public void updateListMenu(Bundle bundle) {
        boolean hasId = bundle.containsKey("DEFAULT_LIST_RADIO");
        if (hasId || mDefaultListRadioId == 0) {
            int id = bundle.getInt("DEFAULT_LIST_RADIO", R.id.radio_index); // Default: IndexFragment
            mDefaultListRadioId = id;
            if (hasId) {
                if (mListMenu != null) {
                    mListMenu.check(id);
                }
            }
        }
    }

	/**
	 * A null bundle does nothing. Otherwise the live bookmark and related-video fragments are
	 * searched only while a FragmentManager is held, but the default-tab rule in updateListMenu
	 * runs either way.
	 */
	public void updateAllListMenu(ListMenuUpdater updater) {
		Bundle bundle = updater.getExtrasForListMenu();
		if (bundle != null) {
			FragmentManager manager = getFragmentManager();
			if (manager != null) {
				BookmarksFragment bookmarks = findFragment(BookmarksFragment.class);
				updateFragmentBookmarks(bundle, bookmarks);
				RelatedVideoFragment relatedVideo = findFragment(RelatedVideoFragment.class);
				updateFragmentRelatedVideo(bundle, relatedVideo);
			}
			updateListMenu(bundle);
		}
	}

    /**
     * Dispatches on the container type and returns false only when a size is still zero, which
     * handleMessage treats as a cue to retry after layout.
     */
    private static boolean scrollRadioButonToDisplay(final RadioButton radioButton, final FrameLayout scroll) {
        boolean scrolled;
        if (scroll instanceof HorizontalScrollView) {
            scrolled = scrollRadioButonToDisplayHorizontal(radioButton, (HorizontalScrollView) scroll);
        } else if (scroll instanceof ScrollView) {
            scrolled = scrollRadioButonToDisplayVertical(radioButton, (ScrollView) scroll);
        } else {
            throw new IllegalArgumentException("scroll must be HorizontalScrollView or ScrollView");
        }
        return scrolled;
    }

    // ラジオボタンが表示領域内になければスクロール
    private static boolean scrollRadioButonToDisplayHorizontal(final RadioButton radioButton, final HorizontalScrollView scroll) {
        int width = radioButton.getWidth();
        int scrollWidth = scroll.getWidth();
        // A zero size means the views are not laid out yet, so their window positions cannot be
        // used.
        if (width == 0 || scrollWidth == 0) {
            return false;
        }
        int[] location = new int[2];
        radioButton.getLocationInWindow(location);
        int radioButtonLeft = location[0];
        scroll.getLocationInWindow(location);
        int scrollLeft = location[0];

        // Both positions are window coordinates, so the delta is how far the button sticks out
        // past a visible edge. For example, with the container spanning 0 to 300, a 100-wide
        // button at 250 ends at 350 and the view scrolls right by 50, while a button at -40
        // scrolls left by 40.
        int delta = 0;
        if (radioButtonLeft < scrollLeft) {
            delta = radioButtonLeft - scrollLeft;
        } else {
            int radioButtonRight = radioButtonLeft + width;
            int scrollRight = scrollLeft + scrollWidth;
            if (radioButtonRight > scrollRight) {
                delta = radioButtonRight - scrollRight;
            }
        }
        if (delta != 0) {
            scroll.smoothScrollBy(delta, 0);
        }
        // Returns true even when no scroll was needed, because the sizes were known.
        return true;
    }

    // ラジオボタンが表示領域内になければスクロール
    private static boolean scrollRadioButonToDisplayVertical(final RadioButton radioButton, final ScrollView scroll) {
        int height = radioButton.getHeight();
        int scrollHeight = scroll.getHeight();
        if (height == 0 || scrollHeight == 0) {
            return false;
        }
        int[] location = new int[2];
        radioButton.getLocationInWindow(location);
        int radioButtonTop = location[1];
        scroll.getLocationInWindow(location);
        int scrollTop = location[1];

        // Applies the same test on the vertical axis: a top above the container's top scrolls up
        // by the gap, and a bottom below the container's bottom scrolls down by the overhang.
        int delta = 0;
        if (radioButtonTop < scrollTop) {
            delta = radioButtonTop - scrollTop;
        } else {
            int radioButtonBottom = radioButtonTop + height;
            int scrollBottom = scrollTop + scrollHeight;
            if (radioButtonBottom > scrollBottom) {
                delta = radioButtonBottom - scrollBottom;
            }
        }
        if (delta != 0) {
            scroll.smoothScrollBy(0, delta);
        }
        return true;
    }

    /**
     * Only the first call builds the adapter; later calls replace the weak manager reference, but
     * the adapter stays bound to the first manager.
     */
    public void setFragmentManager(FragmentManager fm) {
        mFragmentManager = new WeakReference<>(fm);
        if (mAdapter == null) {
            mAdapter = new ListMenuAdapter(fm);
            if (mFragmentList != null) {
                mFragmentList.setAdapter(mAdapter);
            }
        }
    }

    private FragmentManager getFragmentManager() {
        return mFragmentManager.get();
    }

    /**
     * Kept for getItem, which copies the related-video and bookmark extras from it into newly
     * built fragments.
     */
    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    /**
     * Needs mListMenu to exist, and does nothing while no default is set.
     */
    public void checkDefaultListRadio() {
        if (mDefaultListRadioId != 0) {
            mListMenu.check(mDefaultListRadioId);
        }
    }

    public void releaseHandler() {
        mHandler.release();
    }

    /**
     * Matches the exact class, not subclasses, and drops collected entries while walking the list;
     * returns null when no live fragment of that class was built.
     */
    public <T extends Fragment> T findFragment(Class<T> clz) {
        Iterator<WeakReference<Fragment>> i = mLists.iterator();
        while (i.hasNext()) {
            WeakReference<Fragment> ref = i.next();
            Fragment f = ref.get();
            if (f == null) {
                i.remove();
            }
            else if (f.getClass() == clz) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * Does nothing when BOOKMARKS_ADD_URL is missing or empty, and the title may be null; if the
     * fragment is missing, only a warning is logged.
     */
    public static void updateFragmentBookmarks(Intent intent, BookmarksFragment bookmarks) {
		String addUrl = intent.getStringExtra("BOOKMARKS_ADD_URL");
		String title = intent.getStringExtra("BOOKMARKS_ADD_TITLE");
		if (!TextUtils.isEmpty(addUrl)) {
			if (bookmarks == null) {
				Log.w("NicoRo", "BookmarksFragment is not found");
			}
			else {
				bookmarks.setAddBookmark(addUrl, title);
			}
		}
	}

	/**
	 * Bundle form of the same rule.
	 */
	public static void updateFragmentBookmarks(Bundle bundle, BookmarksFragment bookmarks) {
		String addUrl = bundle.getString("BOOKMARKS_ADD_URL");
		String title = bundle.getString("BOOKMARKS_ADD_TITLE");
		if (!TextUtils.isEmpty(addUrl)) {
			if (bookmarks == null) {
				Log.w("NicoRo", "BookmarksFragment is not found");
			}
			else {
				bookmarks.setAddBookmark(addUrl, title);
			}
		}
	}

    /**
     * Acts only when VIDEO_NUMBER is present and not empty; if the fragment is missing, only a
     * warning is logged.
     */
    public static void updateFragmentRelatedVideo(Intent intent, RelatedVideoFragment relatedVideo) {
        if (intent.hasExtra("VIDEO_NUMBER")) {
            String videoNumber = intent.getStringExtra("VIDEO_NUMBER");
            if (!TextUtils.isEmpty(videoNumber)) {
                if (relatedVideo == null) {
                    Log.w("NicoRo", "RelatedVideoFragment is not found");
                }
                else {
                    relatedVideo.setVideoNumber(videoNumber);
                }
            }
        }
    }

	public static void updateFragmentRelatedVideo(Bundle bundle, RelatedVideoFragment relatedVideo) {
		if (bundle.containsKey("VIDEO_NUMBER")) {
			String videoNumber = bundle.getString("VIDEO_NUMBER");
			if (!TextUtils.isEmpty(videoNumber)) {
				if (relatedVideo == null) {
					Log.w("NicoRo", "RelatedVideoFragment is not found");
				}
				else {
					relatedVideo.setVideoNumber(videoNumber);
				}
			}
		}
	}

    /**
     * Button labels, in the same order as LISTMENU_RADIO_ID.
     */
    private static final int[] LISTMENU_STRING_ID = {
            R.string.item_list_menu_index // IndexFragment (インデックス)
            , R.string.item_list_menu_ranking // RankingFragment (ランキング)
            , R.string.item_list_menu_mylist // MylistFragment (マイリスト)
            , R.string.item_list_menu_video_tag // VideoTagFragment (タグ)
            , R.string.item_list_menu_related_video // RelatedVideoFragment (関連動画)
            , R.string.item_list_menu_access_history // AccessHistoryFragment (アクセス履歴)
            , R.string.item_list_menu_bookmarks // BookmarksFragment (ブックマーク)
    };

    /**
     * Builds a new fragment for a position on demand and records it in mLists so that findFragment
     * can reach it.
     */
    private class ListMenuAdapter extends FragmentStatePagerAdapter {

        public ListMenuAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment newList;
            // The position maps through LISTMENU_RADIO_ID, so reordering that array reorders the
            // pages.
            int id = LISTMENU_RADIO_ID[position];
            switch (id) {
                case R.id.radio_index:// IndexFragment (インデックス)
                    newList = new IndexFragment();
                    break;
                case R.id.radio_ranking: // RankingFragment (ランキング)
                    newList = new RankingFragment();
                    break;
                case R.id.radio_mylist: // MylistFragment (マイリスト)
                    newList = new MylistFragment();
                    break;
                case R.id.radio_video_tag: // VideoTagFragment (タグ)
                    newList = new VideoTagFragment();
                    break;
                case R.id.radio_related_video: // RelatedVideoFragment (関連動画)
                    RelatedVideoFragment relatedVideo = new RelatedVideoFragment();
                    // Newly built fragments get the start-up extras from mIntent; later updates
                    // reach live fragments through updateAllListMenu.
                    updateFragmentRelatedVideo(mIntent, relatedVideo);
                    newList = relatedVideo;
                    break;
                case R.id.radio_access_history: // AccessHistoryFragment (アクセス履歴)
                    newList = new AccessHistoryFragment();
                    break;
                case R.id.radio_bookmarks: // BookmarksFragment (ブックマーク)
                    BookmarksFragment bookmarks = new BookmarksFragment();
                    updateFragmentBookmarks(mIntent, bookmarks);
                    newList = bookmarks;
                    break;
                default:
                    newList = null;
                    assert false : "invalid id: " + id;
                    break;
            }
            if (newList != null) {
                mLists.add(new WeakReference<>(newList));
            }
            return newList;
        }

        @Override
        public int getCount() {
            return LISTMENU_RADIO_ID.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Iterator<WeakReference<Fragment>> i = mLists.iterator();
            while (i.hasNext()) {
                WeakReference<Fragment> ref = i.next();
                Fragment f = ref.get();
                // Drops the destroyed fragment's entry together with any cleared ones, so
                // findFragment no longer returns that fragment.
                if (f == null || f == object) {
                    i.remove();
                }
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mCheckedListRadioId = mLastCheckedId;
        ss.mDefaultListRadioId = mDefaultListRadioId;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mDefaultListRadioId = ss.mDefaultListRadioId;
        // Uses mListMenu, so onCreateView must run before restore; a saved checked id of 0 is
        // skipped.
        if (ss.mCheckedListRadioId != 0) {
            mListMenu.check(ss.mCheckedListRadioId);
        }
    }

    /**
     * The checked id and then the default id are written in the same order the Parcel constructor
     * reads them.
     */
    public static class SavedState extends BaseSavedState {
        int mCheckedListRadioId = -1;
        int mDefaultListRadioId = 0;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.mCheckedListRadioId = in.readInt();
            this.mDefaultListRadioId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.mCheckedListRadioId);
            dest.writeInt(this.mDefaultListRadioId);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
