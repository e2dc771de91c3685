/*
 * Shows bookshelf items in an AdvListView with optional recommend and sort-bar header frames, and
 * keeps the scroll position across pauses and recreation. onCreateView inflates the list, builds
 * the padded empty-view frame and attaches the headers. onViewCreated then wires the click
 * listener and adapter, restores a saved position and posts the empty-view runnable, but only when
 * a fragment tagged main_bookshelf_fragment exists and is not in GRID mode. onPause and
 * onSaveInstanceState write the position into the state Bundle and the activity's
 * ArgumentsProvider Bundle, and onResume applies it once. An adapter and a listener set before the
 * view exists are stored and attached later.
 */
package jp.co.ixvano.ebook.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import jp.co.ixvano.ebook.ArgumentsProvider;
import jp.co.ixvano.ebook.BookshelfItemAdapter;
import jp.co.ixvano.ebook.R;
import jp.co.ixvano.ebook.widget.AdvListView;
import jp.co.ixvano.ebook.widget.RecommendView;
import jp.co.ixvano.ebook.widget.SortBar;

/**
 * リスト表示のフラグメント.
 * 
 */
public class TitlesListFragment extends Fragment {
	private static final String TAG = "TitlesListFragment";
	
	/** キー：前回の情報表示位置:pos. */
	private static final String TITLE_LAST_POSITION = "title_last_position";
	/** キー：前回の情報表示位置： 上端からのoffset. */
	private static final String TITLE_LAST_OFFSET = "title_last_offset";
	
	
	BookshelfItemAdapter mListAdapter;
	AdvListView mListView;
	
	protected AdapterView.OnItemClickListener mOnItemClickListener;
	
	/**
	 * INVALID_POSITION means no position is waiting to be restored. mPosition and mOffset feed
	 * setSelectionFromTop in onResume.
	 */
	int mPosition = AdapterView.INVALID_POSITION;
	int mOffset = 0;
	
	/** ReccomendListのID. */
	private static final int RECOMMEND_ID = -8;
	/** SORTBARのID. */
	private static final int SORTBAR_ID = -7;
	
	
	/** リストの上に表示するおすすめViewす. */
	private FrameLayout mRecommend;
	/** リストの上に表示するソートバー. */
	private FrameLayout mSortBar;
	
    /**
     * One runnable instance does the empty-view setup. setListAdapter runs it directly, and
     * onViewCreated posts it to the list so that it runs later on the UI thread.
     */
    Runnable mSetupListEmptyCmd = new TitlesListEmptyViewRunnable(this);
    FrameLayout mEmptyView;
	
	public TitlesListFragment() {
		
	}
	
    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// The layout is inflated with a null parent, which is what the InflateParams suppression
    	// covers.
    	final View v = inflater.inflate(R.layout.bookshelf_titles_listview, null);
    	
        mListView = (AdvListView) v.findViewById(R.id.content_list);
        
        // The empty-view frame gets equal top and bottom padding from bookshelf_no_items_padding.
        mEmptyView = new FrameLayout(getActivity());
        int padding = getActivity().getResources()
        					.getDimensionPixelSize(R.dimen.bookshelf_no_items_padding);
        mEmptyView.setPadding(0, padding, 0, padding);
        
        // Headers are attached here, before onViewCreated gives the list its adapter.
        onCreateHeader();
        return v;
	}
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	FragmentActivity a = getActivity();
    	if(a == null) {
    		return;
    	}
    	FragmentManager fm = a.getSupportFragmentManager();
    	if(fm == null) {
    		return;
    	}
    	BookShelfMainFragment fragment = 
    			(BookShelfMainFragment) fm.findFragmentByTag("main_bookshelf_fragment");
    	if(fragment == null) {
			return;
		}
    	BookShelfMainFragment.BookShelfMode mode = fragment.getBookShelfMode();
    	// In GRID mode the list is left with no adapter, listener or restored position.
    	if(mode == BookShelfMainFragment.BookShelfMode.GRID) {
    		return;
    	}
    	
    	if (null != mOnItemClickListener) {
            mListView.setOnItemClickListener(mOnItemClickListener);
        }
        
        if(null != mListAdapter){
        	mListView.setAdapter(mListAdapter);
        	// A nonzero checked count on the adapter leaves the list invisible at this point.
        	if(0 != mListAdapter.getCheckedCount()){
        		mListView.setVisibility(View.INVISIBLE);
        	}
        }
        if(null != savedInstanceState) {
			mPosition = savedInstanceState.getInt(TITLE_LAST_POSITION,
											AdapterView.INVALID_POSITION);
			mOffset = savedInstanceState.getInt(TITLE_LAST_OFFSET, 0); 
		}
		// savedInstanceStateから位置が得られなかった場合のみ、アクティビティのBundleから取得する
		if(AdapterView.INVALID_POSITION == mPosition
				&& getActivity() instanceof ArgumentsProvider){
			// bundleから読み込む
			Bundle bundle = ((ArgumentsProvider)getActivity()).getArguments();
			mPosition = bundle.getInt(TITLE_LAST_POSITION, AdapterView.INVALID_POSITION);
			mOffset = bundle.getInt(TITLE_LAST_OFFSET, 0); 
		}
        
		// Posting defers the empty-view setup until the list's message queue runs it.
		mListView.post(mSetupListEmptyCmd);	    
		
    }
    
    public void onCreateHeader(){
		// Any exception while attaching headers is swallowed, so a failure leaves the headers as
		// they were.
		try{
			if (null != mListView) {
		        if(null != mRecommend) { 
		        	// Headers are found by their tag. If the same frame is already attached,
		        	// nothing changes; a different view carrying the tag is removed and this frame
		        	// is added in its place.
		        	View hit = mListView.findViewWithTag(RECOMMEND_ID);
		        	if(hit != mRecommend) {
		        		if(null != hit) {
		        			mListView.removeHeaderView(hit);
		        		}
		        		mListView.addHeaderView(mRecommend);
		        	}
		        }
		        if(null != mSortBar) {
		        	View hit = mListView.findViewWithTag(SORTBAR_ID);
		        	if(hit != mSortBar) {
		        		if(null != hit) {
		        			mListView.removeHeaderView(hit);
		        		}
		        		mListView.addHeaderView(mSortBar);
		        	}
		        }	        
		    }			
		}catch(Exception e){			
		}
    }
    
    /** 
     * リストへのアダプタの設定.
     * @param adapter リストに設定するアダプタ.
     */
    public void setListAdapter(BookshelfItemAdapter adapter) {
    	// A null adapter, or the one AdvListView already reports through getNormalAdapter, returns
    	// at once, so setting the same adapter twice does not reset the list.
    	ListAdapter old = (null != mListView) ? mListView.getNormalAdapter() : null;
    	if(null == adapter || adapter.equals(old)) {
    		return;
    	}
    	
    	// 必要に応じ保持しておく....
    	mListAdapter = adapter;
    	// フィルタリング通知を登録
        mListAdapter.setFilterListener(new TitlesListFilterListener(this));
        // This runs synchronously and before the null check on the list, so it also runs when no
        // view exists yet.
        mSetupListEmptyCmd.run();
        
        if (null != mListView) {
        	// 一旦Invisibleにしてからアダプタを設定する
        	mListView.setVisibility(View.INVISIBLE);
            mListView.setAdapter(mListAdapter);
            mListAdapter.refresh();
        }
    }
    
    /**
     * リストアイテムクリックリスナ.
     * @param l リストアイテムクリックリスナ.
     */
    public void setOnListItemClickListener(AdapterView.OnItemClickListener l) {
        // The listener is stored so that onViewCreated can apply it when the view is created
        // later.
        mOnItemClickListener = l;
        if (null != mListView) {
            mListView.setOnItemClickListener(l);
        }
    }
    
    /** 
     * ソートバーを取得する.
     * @return ソートバー
     */
    public SortBar getSortBar(){
    	SortBar sb = null;
    	// Before onCreateView, or after the view is gone, this returns null.
    	if(null != getView()) {
    		sb = (SortBar) getView().findViewById(R.id.bookshelf_sortbar);		
		}
    	return sb;
    }
    
    /** 
     * 本リストのリストアダプタを取得する.
     * @return アダプタ.
     */
    public BookshelfItemAdapter getListAdapter() {
        return mListAdapter;
    }
    
    @Override
    public void onPause(){
    	// 現在の表示位置を保持する.
		if(null != mListView) {
			// The first visible position and the pixel top of its row are recorded; for example,
			// position 12 with top -30 is later restored by setSelectionFromTop(12, -30).
			mPosition = mListView.getFirstVisiblePosition();
			View firstItem = mListView.getChildAt(0);
			mOffset = (null == firstItem) ? 0 : firstItem.getTop();
		}
		
		// アクティビティ側のBundleにも保存しておく
		if(getActivity() instanceof ArgumentsProvider){
			Bundle bundle = ((ArgumentsProvider)getActivity()).getArguments();
			saveStateImpl(bundle);
		}
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	// 位置が未設定の場合のみ、アクティビティのBundleから取得する
    	if(AdapterView.INVALID_POSITION == mPosition
    			&& getActivity() instanceof ArgumentsProvider){
    		// bundleから読み込む
    		Bundle bundle = ((ArgumentsProvider)getActivity()).getArguments();
    		mPosition = bundle.getInt(TITLE_LAST_POSITION, AdapterView.INVALID_POSITION);
    		mOffset = bundle.getInt(TITLE_LAST_OFFSET, 0); 
    	}
    	// All three must be present; otherwise mPosition stays set and is tried again on the next
    	// resume.
    	if(null != mListView && AdapterView.INVALID_POSITION != mPosition && null != mListAdapter) {
			// リストの前回ポジションを復帰する.
			mListView.setSelectionFromTop(mPosition, mOffset);
			// １度想定したら、ここの処理は行なわない
			mPosition = AdapterView.INVALID_POSITION;
		}
    	super.onResume();
    }

    private void saveStateImpl(Bundle bundle){
		// 現在の表示位置を保持しアクティビティが死んだりしても復帰してあげるようにする
		int _pos = AdapterView.INVALID_POSITION;
		int _off = 0;
		// Without a list the bundle is left untouched, so values saved earlier survive.
		if(null != mListView) {
			_pos = mListView.getFirstVisiblePosition();
			View firstItem = mListView.getChildAt(0);
			_off = (null == firstItem) ? 0 : firstItem.getTop(); 
			bundle.putInt(TITLE_LAST_POSITION, _pos);
			bundle.putInt(TITLE_LAST_OFFSET, _off);
		}
    	
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
		// アクティビティ側のBundleにも保存しておく
    	if(getActivity() instanceof ArgumentsProvider){
    		Bundle bundle = ((ArgumentsProvider)getActivity()).getArguments();
    		saveStateImpl(bundle);
    	}
		// outState receives the same position and offset that were written to the activity bundle.
		saveStateImpl(outState);
		super.onSaveInstanceState(outState);
    }

	/**
	 * おすすめバーを返す。存在しない場合は作成して返す.
	 * @param context Context
	 * @return おすすめバー
	 */
	public RecommendView addHeaderRecommends(Context context) {
		// The frame is created once, with a black background, the recommend tag and a single
		// RecommendView. Later calls return that same view, and only onCreateHeader attaches the
		// frame to the list.
		if(mRecommend == null) {
			mRecommend = new FrameLayout(context); 
			mRecommend.setBackgroundColor(Color.BLACK);
			mRecommend.setTag(RECOMMEND_ID);
			mRecommend.addView(new RecommendView(context));
		}
		return (RecommendView) mRecommend.getChildAt(0);
	}

	/**
	 * ソートバーを追加する.
	 * @param context Coteext
	 * @param sortbar SortBar
	 */
	public void addSortBar(Context context, SortBar sortbar) {		
		// Reusing the frame keeps the tagged header instance the same, so onCreateHeader does not
		// re-add it; only the previous sort bar inside it is removed.
		if(mSortBar != null) {
			mSortBar.removeAllViews();
		} else {
			mSortBar = new FrameLayout(context);
			mSortBar.setTag(SORTBAR_ID);
		}
		
		// The sort bar fills the width, and its height comes from sortbar_height.
		mSortBar.addView(sortbar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) context.getResources().getDimension(R.dimen.sortbar_height)));
	}
}
