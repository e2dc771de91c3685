/*
 * Shows bookshelf titles in a GridView. The layout is chosen by a DisplayMode that must be set
 * before the view is created. Optional header frames (a recommendation panel and a sort bar) are
 * placed into main_content_header, and an empty-state frame is filled from the adapter's empty
 * layout. The adapter and click listener may be supplied before the view exists; they are held in
 * fields and bound again in onViewCreated. The first visible position is saved on pause into the
 * activity's ArgumentsProvider bundle and into instance state, and onCreateView and onResume read
 * it back to restore scrolling.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import jp.co.ixvano.ebook.ArgumentsProvider;
import jp.co.ixvano.ebook.BookshelfItemAdapter;
import jp.co.ixvano.ebook.DisplayMode;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.log.Logger;
import jp.co.ixvano.ebook.widget.RecommendView;
import jp.co.ixvano.ebook.widget.SortBar;

public class TitlesGridFragment extends Fragment {

    /** Logger */
    private static final String TAG = TitlesGridFragment.class.getSimpleName();
    
    /** for extra */
    private static final String EXTRA_GRID_FRAGMENT_MODE = "mode";

	/** show position */
	private static final String TITLE_LAST_POSITION = "grid_title_last_position";

	/** show offset */
	private static final String TITLE_LAST_OFFSET = "grid_title_last_offset";

	/**
	 * These fixed negative IDs are given to the header wrapper frames built in addSortBar and
	 * addHeaderRecommends.
	 */
	private static final int SORTBAR_ID = -7;

    private static final int RECOMMEND_ID = -8;

    /** display mode */
    private DisplayMode mMode;

	/** Bookshelf Items Adapter */
	private BookshelfItemAdapter mTitlesAdapter;

	/** GridView */
	GridView mGridView;

	/** position */
	private int mPosition = -1;

	/** Empty View */
	private FrameLayout mEmptyView;

	private AdapterView.OnItemClickListener mOnItemClickListener;
	
    private FrameLayout mRecommend;

    private FrameLayout mSortBar;
	/**
	 * This must be called before onCreateView. Any mode other than GRID or GRID_2COL makes
	 * onCreateView return no view.
	 */
	public void setGridMode(DisplayMode mode) {
		this.mMode = mode;
	}

	public GridView getGridView(){
		return this.mGridView;
	}
	
	public void changeGridNumberOfColumn(int numOfCol){
		if( mGridView != null ){
			this.mGridView.setNumColumns(numOfCol);
			// forceLayout marks the grid for a new layout pass, so the new column count takes
			// effect.
			this.mGridView.forceLayout();
		}
	}
	
	final void setupEmptyView() {
	    // This returns without change until the empty frame, the adapter and the activity are all
	    // present.
	    if (mEmptyView == null || mTitlesAdapter == null || getActivity() == null) {
	        return;
	    }
	    // The frame is cleared first, so repeated calls do not stack copies of the empty layout.
	    mEmptyView.removeAllViews();
	    // 件数が0件の場合のみ空表示にする
	    if (0 < mTitlesAdapter.getCount()) {
	        mEmptyView.setVisibility(View.INVISIBLE);
	    } else {
	        int layoutId = mTitlesAdapter.getEmptyLayoutId();
	        if (layoutId > 0) {
	            View v;
	            Activity act = getActivity() != null ? getActivity() : getParentFragment().getActivity();
	            if (act != null) {
	                // Inflating with the frame as root returns the frame itself, so the lookup
	                // below searches the newly added empty layout.
	                v = act.getLayoutInflater().inflate(layoutId, mEmptyView);
	                if (v.findViewById(R.id.empty_link) != null) {
	                    v.findViewById(R.id.empty_link).setOnClickListener(
	                            new TitlesGridLinkClickListener(TitlesGridFragment.this));
	                }
	            }
	        }
	        mEmptyView.setVisibility(View.VISIBLE);
	    }
	}
	
	public void setGridAdapter(final BookshelfItemAdapter adapter) {
	    // The grid's current adapter counts only if it is a BookshelfItemAdapter; otherwise
	    // current is null.
	    BookshelfItemAdapter current = mGridView != null && mGridView.getAdapter() instanceof BookshelfItemAdapter ?
	            (BookshelfItemAdapter)mGridView.getAdapter() : null;
	    // A null adapter, or one equal to the adapter already bound, changes nothing.
	    if (adapter != null && !adapter.equals(current)) {
	        mTitlesAdapter = adapter;

	        if (mTitlesAdapter != null) {
	            mTitlesAdapter.setFilterListener(new TitlesGridFilterListener(this));
	        }
	        // Without a view the adapter is only stored; onViewCreated calls this method again to
	        // bind it.
	        if (getView() != null) {
	            mGridView = (GridView)getView().findViewById(R.id.bookshelf_grid);
	            mGridView.setAdapter(mTitlesAdapter);
	            // The setup runnable is queued on the grid's message queue, so it runs after this
	            // call returns.
	            mGridView.post(new TitlesGridSetupRunnable(this));
	            // The grid is hidden while the adapter reports checked items; onViewCreated makes
	            // it visible again.
	            if (adapter.getCheckedCount() != 0) {
	                mGridView.setVisibility(View.INVISIBLE);
	            }
	        }
	    }
	}
	
	/**
	 * GridViewでバインドされたアダプタを取得.
	 * 
	 * @return Adapter
	 */
	public BookshelfItemAdapter getGridAdapter() {
	    return mGridView != null ? (BookshelfItemAdapter)mGridView.getAdapter() : null;
	}

	public void setOnGridItemClickListener(AdapterView.OnItemClickListener listener) {
	    // The listener is stored so that onViewCreated can apply it to a view created later.
	    mOnItemClickListener = listener;
		if (getView() != null) {
		    mGridView = (GridView)getView().findViewById(R.id.bookshelf_grid);
		    mGridView.setOnItemClickListener(mOnItemClickListener);
		}
	}

	@SuppressLint("InflateParams")
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // restoreState
        if (savedInstanceState != null) {
            // A mode restored from instance state replaces any value given through setGridMode.
            mMode = (DisplayMode)savedInstanceState.getSerializable(EXTRA_GRID_FRAGMENT_MODE);
        }
	    
		// レイアウト
		ViewGroup v;
		if (mMode == DisplayMode.GRID) {
		    v = (ViewGroup)inflater.inflate(R.layout.bookshelf_titles_gridview, null);
		    mGridView = (GridView)v.findViewById(R.id.bookshelf_grid);
		} else if (mMode == DisplayMode.GRID_2COL) {
		    v = (ViewGroup)inflater.inflate(R.layout.bookshelf_titles_listview_for_2col, null);
            mGridView = (GridView)v.findViewById(R.id.bookshelf_grid);
		} else {
		    // For other modes the fragment has no view, so the lookups below are never reached.
		    return null;
		}
		mEmptyView = (FrameLayout)v.findViewById(R.id.no_contents);
	    // The GridView itself switches to mEmptyView whenever its adapter is empty.
	    mGridView.setEmptyView(mEmptyView);
		
		// 前回の表示位置を取得
		if (-1 == mPosition && getActivity() instanceof ArgumentsProvider) {
			mPosition = ((ArgumentsProvider)getActivity()).getArguments().getInt(TITLE_LAST_POSITION, -1);
		}
		
		// ヘッダー追加
		onCreateHeader(v);
		
		return v;
	}

	/**
	 * 現在のViewにヘッダーを追加する
	 */
	public void onCreateHeader() {
	    onCreateHeader(getView());
	}

	/**
	 * The recommendation frame goes to index 0 and the sort bar to index 1, and each is added only
	 * while it has no parent, so calling this again does not add the same frame twice.
	 */
	public void onCreateHeader(View view) {
		 if (view != null) {
			 LinearLayout content = (LinearLayout)view.findViewById(R.id.main_content_header);
			 if (content != null) {
                 if (mRecommend != null && mRecommend.getParent() == null) {
                     content.addView(mRecommend, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                 }
                 if (mSortBar != null && mSortBar.getParent() == null) {
                     content.addView(mSortBar, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                 }
			 }
		 }
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // 追加されたAdapterを再バインド
        if (mTitlesAdapter != null) {
            // The GridView inflated in onCreateView has no adapter yet, so this binds the held
            // adapter to it.
            setGridAdapter(mTitlesAdapter);
        }

        // A null listener leaves item clicks unhandled.
        mGridView.setOnItemClickListener(mOnItemClickListener);
        
        // A position from instance state replaces the one read from the activity's arguments in
        // onCreateView.
        if (savedInstanceState != null) {
            // 前回の表示位置
            mPosition = savedInstanceState.getInt(TITLE_LAST_POSITION, -1);
        }

        // These lookups use the view passed in, which is the one returned by onCreateView.
        mGridView = (GridView)view.findViewById(R.id.bookshelf_grid);
        mEmptyView = (FrameLayout)view.findViewById(R.id.no_contents);

        if (mTitlesAdapter != null) {
            // 非表示にしたGridViewを表示に戻す
            if (mTitlesAdapter.getCheckedCount() != 0) {
                mGridView.setVisibility(View.VISIBLE);
            }
            // 空表示の設定
            setupEmptyView();
        }
    }

	/**
	 * 停止時の処理 .
	 */
	@Override
	public void onPause() {
	    // Recording the position here lets onResume scroll back to it.
	    if (mGridView != null) {
	        mPosition = mGridView.getFirstVisiblePosition();
	    }

		if (getActivity() instanceof ArgumentsProvider) {
			// Storing the state in the activity's bundle lets a new instance of this fragment read
			// it back in onCreateView or onResume.
			saveStateImpl(((ArgumentsProvider)getActivity()).getArguments());
		}
		 
		super.onPause();
	}

	/**
	 * 再開時の処理 .
	 */
	@Override
	public void onResume() {
		// The position is read from the activity's arguments only when no position has been
		// recorded yet.
		if (-1 == mPosition && getActivity() instanceof ArgumentsProvider) {
			mPosition = ((ArgumentsProvider) getActivity()).getArguments().getInt(TITLE_LAST_POSITION, -1);
		}
		
		if (mGridView != null && mPosition != -1) {
			// The selection is set only when the grid is not already at that position, and any
			// exception from setSelection is logged instead of being thrown.
			if (mPosition != mGridView.getFirstVisiblePosition()) {
                try {
                    mGridView.setSelection(mPosition);
                } catch (Exception e) {
                    Logger.logException(e);
                }			 
			 }
		 }

		super.onResume();
	}
	

	/**
	 * The offset is the top pixel of the first visible child; it is negative when that child is
	 * partly scrolled off, for example -40, and 0 when the grid has no children.
	 */
	private void saveStateImpl(Bundle bundle) {
		if (mGridView != null) {
			int position = mGridView.getFirstVisiblePosition();
			View v = mGridView.getChildAt(0);
            int offset = v != null ? v.getTop() : 0;
			bundle.putInt(TITLE_LAST_POSITION, position);
			bundle.putInt(TITLE_LAST_OFFSET, offset);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The mode is saved so that onCreateView can choose the same layout after recreation.
		saveStateImpl(outState);
		
        // save DisplayMode
        outState.putSerializable(EXTRA_GRID_FRAGMENT_MODE, mMode);
		super.onSaveInstanceState(outState);
	}

    /**
     * The black frame holding one RecommendView is built only once; later calls return the same
     * view. onCreateHeader attaches the frame to the header.
     */
    public RecommendView addHeaderRecommends(Context context) {
        if (mRecommend == null) {
            mRecommend = new FrameLayout(context);
            // 0xFF000000 is opaque black in ARGB.
            mRecommend.setBackgroundColor(0xFF000000);
            mRecommend.setId(RECOMMEND_ID);
            mRecommend.addView(new RecommendView(context));
        }
        return (RecommendView)mRecommend.getChildAt(0);
    }

    /**
     * The existing frame is reused and its content replaced, so the frame keeps its place in the
     * header. A new frame is attached by onCreateHeader.
     */
    public void addSortBar(Context context, SortBar sortBar) {
        if (mSortBar != null) {
            mSortBar.removeAllViews();
        } else {
            mSortBar = new FrameLayout(context);
            mSortBar.setId(SORTBAR_ID);
        }
        mSortBar.addView(sortBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.sortbar_height)));
    }
}
