package jp.dratenix.Rev_AndroidViewer;

/**
 * Fixed settings read once in onCreate. kBookDataID selects the book that is loaded. Spread and
 * single pages each zoom between 1.0 and 2.0.
 */
public class Rev_AndroidViewerDef {

	// TODO : 閲覧書籍のIDをセット
    public static final String kBookDataID = "cc_gl50_eng_only";
    
    // TODO : 無視する項目の最大テキスト長
    public static final int kPageItemViewIgnoreTextItemMaxLength = 0;
    
    // TODO : 無視する項目の最大画像サイズ(width x height) 
    public static final float kPageItemViewIgnoreImageItemMaxWidth = 100;	
    public static final float kPageItemViewIgnoreImageItemMaxHeight = 100;	
    
    // TODO : ページ一覧のタッチ領域の高さ
    public static final float kPageListTouchedAreaHeight = 0;
    
    // TODO : 見開きページ時の拡大最大倍率
    public static final float kBookViewSpreadPageMaxZoomScale = 2.0f;
    
    // TODO : 見開きページ時の拡大最小倍率
    public static final float kBookViewSpreadPageMinZoomScale = 1.0f;

    // TODO : 単ページ表示時の拡大最大倍率
    public static final float kBookViewSinglePageMaxZoomScale = 2.0f;

    // TODO : 単ページ表示時の拡大最小倍率
    public static final float kBookViewSinglePageMinZoomScale = 1.0f;
    
    // TODO : 拡張ファイルを使う場合 true / 使わない場合 false
    public static final Boolean C_IsUseExtensionFile = false;

}
