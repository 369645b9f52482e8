/*
 * Holds one shared set of viewer state: zoom and layout limits kept as floats in a map, which load
 * and save copy to and from SharedPreferences, plus the open book's pages, index and bookmarks.
 * initialize must supply the Activity before loadBookInfo is called. loadBookInfo reads the book's
 * tab-separated book.txt from assets, then the saved page and bookmarks from preferences named by
 * the book ID; saveBookInfo writes those two back. Page positions are list indices, while index
 * and bookmark entries refer to pages by their nombre string.
 */
package jp.dratenix.RevViewerLib.control;

import android.app.*;
import android.content.*;

import java.io.*;
import java.util.*;

public class CPFDataManager {

	public static final int kBookmarkMaxCount = 10;

	private static CPFDataManager mInstance = new CPFDataManager();

	public Boolean m_IsUseExtensionFile;

	/**
	 * Every setting is stored as a Float so that save can write all entries with putFloat, which
	 * is why the int length is cast.
	 */
	private HashMap<String, Float> mSettings = new HashMap<>();
	private Activity mActivity;
	private String mBookID;
	private String mBookName;
	private int mCurrentPageNo;
	// page, nombre, text[, movie file]
	private ArrayList<String[]> mPages;
	private ArrayList<String> mIndexTitles;
	private ArrayList<String> mIndexNombres;
	private ArrayList<String> mBookmarks;

	public static CPFDataManager getInstance() { return mInstance; }

	public void setSpreadPageMaxZoomScale(float f) { mSettings.put("SpreadPageMaxZoomScale", f); }
	public void setSpreadPageMinZoomScale(float f) { mSettings.put("SpreadPageMinZoomScale", f); }
	public void setSinglePageMaxZoomScale(float f) { mSettings.put("SinglePageMaxZoomScale", f); }
	public void setSinglePageMinZoomScale(float f) { mSettings.put("SinglePageMinZoomScale", f); }
	public void setIgnoredImageItemMaxWidth(float f) { mSettings.put("IgnoredImageItemMaxWidth", f); }
	public void setIgnoredImageItemMaxHeight(float f) { mSettings.put("IgnoredImageItemMaxHeight", f); }
	public void setIgnoredTextItemMaxLength(int n) { mSettings.put("IgnoredTextItemMaxLength", (float) n); }
	public void setTouchedAreaHeight(float f) { mSettings.put("TouchedAreaHeight", f); }

	public float getZoomScaleInLimits(boolean bIsSpread, float fScale) {
		String str = bIsSpread ? "SpreadPage" : "SinglePage";
		// Clamps the scale to the chosen layout's min and max: with min 1 and max 2, a scale of 8
		// gives 2 and a scale of 0 gives 1.
		return Math.max(mSettings.get(str + "MinZoomScale"), Math.min(mSettings.get(str + "MaxZoomScale"), fScale));
	}

	public void load(SharedPreferences prefs) {
		mSettings.putAll((Map<String, Float>) prefs.getAll());
	}

	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor cEditor = prefs.edit();
		mSettings.forEach(cEditor::putFloat);
		cEditor.commit();
	}

	public void initialize(Activity activity) { mActivity = activity; }

	public void loadBookInfo(String strBookID) {
		mBookID = strBookID;
		mBookName = "";
		mPages = new ArrayList<>();
		mIndexTitles = new ArrayList<>();
		mIndexNombres = new ArrayList<>();
		// Each line is split on tabs and matched by its first field, and the whole page array is
		// kept, so the nombre is at [1] and the text at [2]. A missing or unreadable file leaves
		// the name empty and the lists empty.
		try (Scanner cScanner = new Scanner(mActivity.getAssets().open(strBookID + "/book.txt"), "UTF-8")) {
			while (cScanner.hasNextLine()) {
				String[] strFields = cScanner.nextLine().split("\t");
				if (strFields[0].equals("name")) mBookName = strFields[1];
				if (strFields[0].equals("page")) mPages.add(strFields);
				if (strFields[0].equals("index")) {
					mIndexTitles.add(strFields[1]);
					mIndexNombres.add(strFields[2]);
				}
			}
		} catch (IOException e) {
		}
		SharedPreferences cPrefs = mActivity.getSharedPreferences(strBookID, 0);
		mCurrentPageNo = cPrefs.getInt("CurrentPageNo", 0);
		// An unset or empty value splits into one empty string, which the remove drops, so no
		// bookmarks yields an empty list while "3\t7" yields two.
		mBookmarks = new ArrayList<>(Arrays.asList(cPrefs.getString("Bookmarks", "").split("\t")));
		mBookmarks.remove("");
	}

	public void saveBookInfo() {
		mActivity.getSharedPreferences(mBookID, 0).edit().putInt("CurrentPageNo", mCurrentPageNo)
			.putString("Bookmarks", String.join("\t", mBookmarks)).commit();
	}

	public String getBookID() { return mBookID; }
	public String getBookName() { return mBookName; }
	public int getCurrentPageNo() { return mCurrentPageNo; }
	public void setCurrentPageNo(int nPageNo) { mCurrentPageNo = nPageNo; }
	public ArrayList<String[]> getPages() { return mPages; }
	public String getNombreString(int nPageNo) { return nPageNo < mPages.size() ? mPages.get(nPageNo)[1] : ""; }

	public int getPageNo(String strNombre) {
		for (int i = 0; i < mPages.size(); i++) if (mPages.get(i)[1].equals(strNombre)) return i;
		// An unknown nombre maps to the first page.
		return 0;
	}

	public int getIndexCount() { return mIndexTitles.size(); }
	public ArrayList<String> getIndexTitles() { return mIndexTitles; }
	public ArrayList<String> getIndexNombres() { return mIndexNombres; }
	public ArrayList<String> getBookmarks() { return mBookmarks; }
	public boolean isNombreExistInBookmark(String strNombre) { return mBookmarks.contains(strNombre); }
	public void removeNombreStringFromBookmark(String strNombre) { mBookmarks.remove(strNombre); }
	/**
	 * The cap is checked only here; addNombreStringToBookmark appends without checking it or
	 * duplicates.
	 */
	public boolean isBookmarkFull() { return mBookmarks.size() >= kBookmarkMaxCount; }

	public void addNombreStringToBookmark(String strNombre) { mBookmarks.add(strNombre); }
}
