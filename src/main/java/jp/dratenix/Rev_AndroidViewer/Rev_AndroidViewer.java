/*
 * Hosts a single-book viewer by wiring Android activity callbacks to a shared data manager and a
 * UI controller. Creation loads stored preferences, applies the fixed limits from
 * Rev_AndroidViewerDef, initializes the manager with this activity, loads the configured book and
 * then builds the controller; destruction reverses this and saves state. The Back key and the
 * options menu are routed to controller calls or bookmark edits on the manager. Menu items are
 * enabled only once a book name has loaded.
 */
package jp.dratenix.Rev_AndroidViewer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import jp.dratenix.RevViewerLib.control.CPFDataManager;
import jp.dratenix.RevViewerLib.control.CPFUIController;

public class Rev_AndroidViewer extends Activity {
	
	/**
	 * Item IDs passed to menu.add and matched again in onPrepareOptionsMenu and
	 * onOptionsItemSelected, so each must stay unique.
	 */
	private static final int MENUID_INDEX = 2;
	private static final int MENUID_BOOKMARK = 3;
	private static final int MENUID_BOOKMARK_SET = 4;
	private static final int MENUID_SEARCH = 5;
	
	/**
	 * Created in onCreate; every later callback uses it without a null check.
	 */
	private CPFUIController mUIController = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content view is set, so this
		// stays ahead of controller creation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // init application data
		CPFDataManager cDataManager = CPFDataManager.getInstance();
        // Stored values are read first, so the fixed limits below are applied after whatever load
        // restored.
        cDataManager.load(getPreferences(MODE_PRIVATE));
        cDataManager.setSpreadPageMaxZoomScale(Rev_AndroidViewerDef.kBookViewSpreadPageMaxZoomScale);
        cDataManager.setSpreadPageMinZoomScale(Rev_AndroidViewerDef.kBookViewSpreadPageMinZoomScale);
        cDataManager.setSinglePageMaxZoomScale(Rev_AndroidViewerDef.kBookViewSinglePageMaxZoomScale);
        cDataManager.setSinglePageMinZoomScale(Rev_AndroidViewerDef.kBookViewSinglePageMinZoomScale);
        cDataManager.setIgnoredImageItemMaxWidth(Rev_AndroidViewerDef.kPageItemViewIgnoreImageItemMaxWidth);
        cDataManager.setIgnoredImageItemMaxHeight(Rev_AndroidViewerDef.kPageItemViewIgnoreImageItemMaxHeight);
        cDataManager.setIgnoredTextItemMaxLength(Rev_AndroidViewerDef.kPageItemViewIgnoreTextItemMaxLength);
        cDataManager.setTouchedAreaHeight(Rev_AndroidViewerDef.kPageListTouchedAreaHeight);
        cDataManager.m_IsUseExtensionFile = Rev_AndroidViewerDef.C_IsUseExtensionFile;
        
        // initialize data manager with this activity
        cDataManager.initialize(this);
        
        // load book info
        cDataManager.loadBookInfo(Rev_AndroidViewerDef.kBookDataID);
        
        // init ui controller
        mUIController = new CPFUIController(this);
        mUIController.create();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        
        // The controller is torn down before the book info and preferences are written out.
        mUIController.destroy();
        
        CPFDataManager cDataManager = CPFDataManager.getInstance();
        cDataManager.saveBookInfo();
        cDataManager.save(getPreferences(MODE_PRIVATE));
        // Ends the whole process after saving, so static state such as the manager returned by
        // getInstance starts over on the next launch.
        System.exit(-1);
    }
    
    /**
     * Back presses are consumed on ACTION_DOWN in fixed priority: movie, then index, then search,
     * else a finish confirmation; the matching ACTION_UP and all other keys reach super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
    	
    	// Backキーが押された場合
        if (event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        
        	// 動画再生
            if(mUIController.isMovieVisible()){
                mUIController.hideMovie();
                return true;
        
            // 目次表示
            }else if (mUIController.isIndexViewVisible()){
                mUIController.showIndexView(false);
                return true;
            
            // 検索画面表示
            }else if (mUIController.isSearchViewVisible()){
                mUIController.hideSearchView();
                return true;
            
            // 終了確認
            }else{
                mUIController.confirmToFinish();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(Menu.NONE, MENUID_INDEX, Menu.NONE, "目次");
    	menu.add(Menu.NONE, MENUID_BOOKMARK, Menu.NONE, "しおり");
    	menu.add(Menu.NONE, MENUID_BOOKMARK_SET, Menu.NONE, "しおりをはさむ");
    	menu.add(Menu.NONE, MENUID_SEARCH, Menu.NONE, "検索");

        return super.onCreateOptionsMenu(menu);
    }

    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	// Open overlay views are hidden whenever the menu is about to show.
    	mUIController.hideAllViews();

    	CPFDataManager cDataManager = CPFDataManager.getInstance();
    	
    	// A non-empty book name marks the book as loaded; with an empty name every item is
    	// disabled.
    	boolean isBookReady = (cDataManager.getBookName().length() > 0);
    	
    	MenuItem itMenu = menu.findItem(MENUID_INDEX);
    	// The index item also needs at least one index entry, so a book with zero entries leaves
    	// it disabled.
    	itMenu.setEnabled((isBookReady) && (cDataManager.getIndexCount() > 0));
    	
    	itMenu = menu.findItem(MENUID_BOOKMARK);
    	itMenu.setEnabled((isBookReady));
    	
    	itMenu = menu.findItem(MENUID_BOOKMARK_SET);
        // The same current-page check drives the toggle in onOptionsItemSelected, so the title
        // shown matches the action taken.
        if(cDataManager.isNombreExistInBookmark(cDataManager.getNombreString(cDataManager.getCurrentPageNo()))){
        	itMenu.setTitle("しおりを外す");
        	itMenu.setEnabled(isBookReady);
        }else{
        	itMenu.setTitle("しおりをはさむ");
        	// Adding is blocked once the bookmark list is full, while removal stays allowed.
        	itMenu.setEnabled((isBookReady) && (!cDataManager.isBookmarkFull()));
        }

    	itMenu = menu.findItem(MENUID_SEARCH);
    	itMenu.setEnabled(isBookReady);
    	
        return super.onPrepareOptionsMenu(menu);
    }        
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bRet = true;

        CPFDataManager cDataManager = CPFDataManager.getInstance();
        
        switch (item.getItemId()) {
            // 目次表示
        	case MENUID_INDEX:
        		mUIController.showIndexView(true);
        		break;
        	
            // しおり表示
        	case MENUID_BOOKMARK:
        		mUIController.showBookmarkView(true);
        		break;
        	
            // しおり操作
        	case MENUID_BOOKMARK_SET:
        		{
        			String strNombre = cDataManager.getNombreString(cDataManager.getCurrentPageNo());
        			if(cDataManager.isNombreExistInBookmark(strNombre)){
        				cDataManager.removeNombreStringFromBookmark(strNombre);
        			}else{
        				cDataManager.addNombreStringToBookmark(strNombre);
        			}
        		}
        		break;

            // 検索
        	case MENUID_SEARCH:
        		{
        			mUIController.hideAllViews();
        			mUIController.showSearchView();
        		}
    			break;
        	
        	default:
        		// Returning false for unknown IDs lets the framework continue handling the item.
        		bRet = false;
        } 

        return bRet;
    }	
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUIController.onConfigurationChanged(newConfig);
    }
}
