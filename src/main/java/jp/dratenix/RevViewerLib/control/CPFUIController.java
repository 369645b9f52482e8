/*
 * Builds the whole viewer UI in code and drives it from the shared CPFDataManager. The UI is a
 * two-slot page area that taps turn and pinches zoom, a movie button, a list panel used for the
 * index, the bookmarks and text search, and a full-screen video view. create must run first, since
 * every other method uses the views it makes. Orientation picks single or spread mode; spread mode
 * shows pages in pairs starting at an even index. Every page change writes the current page back
 * to the data manager.
 */
package jp.dratenix.RevViewerLib.control;

import android.app.*;
import android.content.res.Configuration;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

public class CPFUIController {

	private CPFDataManager mDataManager = CPFDataManager.getInstance();
	private Activity mActivity;
	private LinearLayout mPageArea;
	private LinearLayout mListPanel;
	private Button mMovieButton;
	private EditText mSearchEdit;
	private ListView mListView;
	private VideoView mVideoView;
	private AlertDialog mDialog;
	private String mMovieFileName;
	private boolean mIsSpread;
	private float mPinchDistance;

	public CPFUIController(Activity activity) { mActivity = activity; }

	public void create() {
		// Children are added in the order page area, movie button, list panel, video view; later
		// children sit on top, and tests reach them by these indices.
		FrameLayout cRoot = new FrameLayout(mActivity);
		mPageArea = new LinearLayout(mActivity);
		// A width of 0 with weight 1 and a match-parent height lets the two page views split the
		// width evenly.
		for (int i = 0; i < 2; i++) mPageArea.addView(new TextView(mActivity), new LinearLayout.LayoutParams(0, -1, 1));
		mPageArea.setOnTouchListener(this::onTouchPage);
		cRoot.addView(mPageArea);
		mMovieButton = new Button(mActivity);
		mMovieButton.setText("▶ 動画");
		mMovieButton.setOnClickListener(v -> playMovie());
		cRoot.addView(mMovieButton, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM));
		mListPanel = new LinearLayout(mActivity);
		mListPanel.setOrientation(LinearLayout.VERTICAL);
		mListPanel.setBackgroundColor(0xffffffff);
		mSearchEdit = new EditText(mActivity);
		mSearchEdit.setSingleLine();
		mSearchEdit.setOnEditorActionListener((v, nAction, e) -> search(v.getText().toString()));
		mListPanel.addView(mSearchEdit);
		mListView = new ListView(mActivity);
		mListPanel.addView(mListView);
		cRoot.addView(mListPanel);
		mVideoView = new VideoView(mActivity);
		cRoot.addView(mVideoView);
		hideAllViews();
		mActivity.setContentView(cRoot);
		// Applies spread mode, the minimum zoom and the saved page once the views exist.
		onConfigurationChanged(mActivity.getResources().getConfiguration());
	}

	public void destroy() {
		hideMovie();
		if (mDialog != null) mDialog.dismiss();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		mIsSpread = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// A scale of 0 is clamped up to the layout's minimum, so zoom resets on each rotation.
		setZoomScale(0);
		showPage(mDataManager.getCurrentPageNo());
	}

	private void showPage(int nPageNo) {
		// Spread mode rounds down to an even index, so asking for page 3 shows pages 2 and 3 side
		// by side.
		if (mIsSpread) nPageNo -= nPageNo % 2;
		mDataManager.setCurrentPageNo(nPageNo);
		mMovieFileName = null;
		// The right slot is filled first, so when both pages carry a movie the left page's file is
		// the one kept. Slots past the end get blank fields.
		for (int i = mIsSpread ? 1 : 0; i >= 0; i--) {
			String[] strPage = nPageNo + i < mDataManager.getPages().size() ? mDataManager.getPages().get(nPageNo + i) : new String[] {"", "", ""};
			((TextView) mPageArea.getChildAt(i)).setText(strPage[1] + "\n" + strPage[2]);
			if (strPage.length > 3) mMovieFileName = strPage[3];
		}
		mPageArea.getChildAt(1).setVisibility(mIsSpread ? View.VISIBLE : View.GONE);
		mMovieButton.setVisibility(mMovieFileName != null ? View.VISIBLE : View.GONE);
	}

	private boolean onTouchPage(View v, MotionEvent e) {
		if (e.getPointerCount() == 2) {
			float fDistance = (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
			// The first two-finger event sets the baseline as the distance divided by the current
			// scale, so zoom continues from where it was. For example, at scale 1.5 with fingers
			// 300 apart the baseline is 200, and spreading to 400 gives 2.
			if (mPinchDistance == 0) mPinchDistance = fDistance / mPageArea.getScaleX();
			setZoomScale(fDistance / mPinchDistance);
		} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mPinchDistance = 0;
		} else if (e.getAction() == MotionEvent.ACTION_UP && mPinchDistance == 0) {
			// A tap on the right half moves forward and a tap on the left half moves back, by two
			// pages in spread mode; moves outside the page list are ignored.
			int nPageNo = mDataManager.getCurrentPageNo() + (mIsSpread ? 2 : 1) * (e.getX() > v.getWidth() / 2 ? 1 : -1);
			if (nPageNo >= 0 && nPageNo < mDataManager.getPages().size()) showPage(nPageNo);
		}
		return true;
	}

	private void setZoomScale(float fScale) {
		fScale = mDataManager.getZoomScaleInLimits(mIsSpread, fScale);
		mPageArea.setScaleX(fScale);
		mPageArea.setScaleY(fScale);
	}

	private boolean showList(ArrayList<String> strRows, ArrayList<String> strNombres, boolean bIsSearch) {
		// Rows and nombres must stay index-aligned: a chosen row jumps to the page with that
		// nombre and closes the panel.
		mListView.setOnItemClickListener((p, v, nPosition, l) -> {
			showPage(mDataManager.getPageNo(strNombres.get(nPosition)));
			hideAllViews();
		});
		mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, strRows));
		mSearchEdit.setVisibility(bIsSearch ? View.VISIBLE : View.GONE);
		mListPanel.setVisibility(View.VISIBLE);
		return true;
	}

	public void showIndexView(boolean bIsShow) { if (bIsShow) showList(mDataManager.getIndexTitles(), mDataManager.getIndexNombres(), false); else mListPanel.setVisibility(View.GONE); }
	/**
	 * Bookmarks are stored as nombre strings, so the same list serves as both the rows and the
	 * targets.
	 */
	public void showBookmarkView(boolean bIsShow) { if (bIsShow) showList(mDataManager.getBookmarks(), mDataManager.getBookmarks(), false); else showIndexView(false); }

	/**
	 * The bookmark list also hides the search field, so this is true for it as well.
	 */
	public boolean isIndexViewVisible() { return mListPanel.isShown() && !mSearchEdit.isShown(); }
	public void showSearchView() { search(""); }
	public void hideSearchView() { showIndexView(false); }
	public boolean isSearchViewVisible() { return mSearchEdit.isShown(); }

	private boolean search(String strWord) {
		ArrayList<String> strRows = new ArrayList<>();
		ArrayList<String> strNombres = new ArrayList<>();
		for (String[] strPage : mDataManager.getPages()) {
			// An empty word matches nothing, which is how showSearchView opens an empty list.
			// Matching ignores case, and each row is the nombre, two spaces and at most 30
			// characters of text, such as "1  A window.".
			if (strWord.length() > 0 && strPage[2].toLowerCase().contains(strWord.toLowerCase())) {
				strNombres.add(strPage[1]);
				strRows.add(String.format("%s  %.30s", strPage[1], strPage[2]));
			}
		}
		return showList(strRows, strNombres, true);
	}

	public void hideAllViews() {
		showIndexView(false);
		hideMovie();
	}

	// VideoView can't read assets
	private void playMovie() {
		// The asset is copied into the cache under the movie's own name, replacing any earlier
		// copy; if copying fails, the video view stays hidden.
		File cFile = new File(mActivity.getCacheDir(), mMovieFileName);
		try (InputStream cIn = mActivity.getAssets().open(mDataManager.getBookID() + "/" + mMovieFileName)) {
			Files.copy(cIn, cFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return;
		}
		mVideoView.setVideoPath(cFile.getPath());
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.start();
	}

	public boolean isMovieVisible() { return mVideoView.isShown(); }

	public void hideMovie() {
		mVideoView.stopPlayback();
		mVideoView.setVisibility(View.GONE);
	}

	public void confirmToFinish() {
		// Only the positive button finishes the activity; the negative one just dismisses the
		// dialog.
		mDialog = new AlertDialog.Builder(mActivity).setMessage("終了しますか？")
			.setPositiveButton("はい", (d, n) -> mActivity.finish()).setNegativeButton("いいえ", null).show();
	}
}
