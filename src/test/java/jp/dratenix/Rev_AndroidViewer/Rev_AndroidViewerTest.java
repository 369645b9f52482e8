/*
 * Robolectric tests that launch the viewer activity and drive it through its content view, touch
 * events, options menu and back key. They check page text, zoom, saved state and panel visibility
 * against the book that the assets supply. Each test starts from a freshly set-up activity, and
 * the helpers reach views by child indices that follow CPFUIController.create.
 */
package jp.dratenix.Rev_AndroidViewer;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.view.*;
import android.widget.*;

import jp.dratenix.RevViewerLib.control.CPFDataManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class Rev_AndroidViewerTest {

	private ActivityController<Rev_AndroidViewer> mController;
	private Rev_AndroidViewer mActivity;
	private CPFDataManager mDataManager = CPFDataManager.getInstance();

	@Before
	public void launch() {
		mController = Robolectric.buildActivity(Rev_AndroidViewer.class).setup();
		mActivity = mController.get();
	}

	// 0 pages, 1 movie button, 2 list panel, 3 movie
	private View view(int... nChild) {
		View c = Shadows.shadowOf(mActivity).getContentView();
		for (int i : nChild) c = ((ViewGroup) c).getChildAt(i);
		return c;
	}

	/**
	 * Inside the list panel, child 1 is the ListView and child 0 is the search field.
	 */
	private void choose(int nRow) {
		((ListView) view(2, 1)).performItemClick(null, nRow, 0);
	}

	private void touch(int nAction, float... x) {
		// Builds up to two pointers; y stays 0, so the pinch distance is just the gap between the
		// x values.
		PointerCoords[] cCoords = {new PointerCoords(), new PointerCoords()};
		for (int i = 0; i < x.length; i++) cCoords[i].x = x[i];
		view(0).dispatchTouchEvent(obtain(0, 0, nAction, x.length, new int[] {0, 1}, cCoords, 0, 1, 1, 0, 0, 0, 0));
	}

	private void tap(float x) {
		touch(ACTION_DOWN, x);
		touch(ACTION_UP, x);
	}

	private MenuItem menu(int nMenuID) {
		Menu cMenu = new org.robolectric.fakes.RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(cMenu);
		mActivity.onPrepareOptionsMenu(cMenu);
		return cMenu.findItem(nMenuID);
	}

	private void select(int nMenuID) {
		mActivity.onOptionsItemSelected(menu(nMenuID));
	}

	private void back() {
		mActivity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void answer(int nButton) {
		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(nButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pagesTurnZoomAndSpreadAndOutlastARestart() {
		assertEquals("1\nA window.", ((TextView) view(0, 0)).getText());
		tap(0);
		tap(300);
		// Fingers 100 apart set the baseline, and 900 apart ask for 8 times the scale, which the
		// zoom limits clamp to the asserted 2.
		touch(ACTION_POINTER_DOWN, 0, 100);
		touch(ACTION_MOVE, 0, 900);
		assertEquals(2, view(0).getScaleX(), 0);
		RuntimeEnvironment.setQualifiers("+land");
		mController.configurationChange();
		// Rotation resets zoom to the spread minimum.
		assertEquals(1, view(0).getScaleX(), 0);
		// In landscape the current page is first rounded down to an even index, and this tap then
		// moves on by two, so the right slot shows the page with nombre "4".
		tap(300);
		assertEquals("4\nRain.", ((TextView) view(0, 1)).getText());
		mDataManager.setSinglePageMaxZoomScale(5);
		// Makes any System.exit reached while destroying throw instead of ending the test JVM; all
		// other permission checks pass.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int nStatus) { throw new SecurityException(); }
			public void checkPermission(java.security.Permission c) { }
		});
		try {
			mController.destroy();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		// A new launch must read back the page and the zoom setting saved at destroy.
		launch();
		assertEquals(2, mDataManager.getCurrentPageNo());
		mDataManager.load(mActivity.getPreferences(0));
		assertEquals(5, mDataManager.getZoomScaleInLimits(false, 9), 0);
	}

	@Test
	public void menuViewsShowPagesAndBackClosesThem() {
		select(2);
		choose(1);
		select(4);
		tap(0);
		select(4);
		select(3);
		choose(1);
		assertEquals(2, mDataManager.getCurrentPageNo());
		select(4);
		for (int i = 0; i < 9; i++) mDataManager.addNombreStringToBookmark("x" + i);
		assertFalse(menu(4).isEnabled());
		tap(300);
		assertTrue(menu(4).isEnabled());
		select(5);
		EditText cEdit = (EditText) view(2, 0);
		// An empty search shows no rows; "WINDOW" then matches "A window." regardless of case.
		cEdit.onEditorAction(0);
		assertEquals(0, ((ListView) view(2, 1)).getCount());
		cEdit.setText("WINDOW");
		cEdit.onEditorAction(0);
		choose(1);
		tap(0);
		tap(0);
		view(1).performClick();
		assertTrue(view(3).isShown());
		back();
		assertFalse(view(3).isShown());
		select(3);
		back();
		assertFalse(view(2).isShown());
		select(5);
		back();
		assertFalse(view(2).isShown());
		select(2);
		menu(2);
		assertFalse(view(2).isShown());
		// -2 and -1 are the dialog's negative and positive buttons.
		answer(-2);
		assertFalse(mActivity.isFinishing());
		answer(-1);
		assertTrue(mActivity.isFinishing());
		// That ID is expected to have no book.txt, which leaves the book with no pages.
		mDataManager.loadBookInfo("none");
		assertFalse(menu(2).isEnabled());
	}
}
