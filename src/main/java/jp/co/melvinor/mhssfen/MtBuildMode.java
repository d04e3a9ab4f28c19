package jp.co.melvinor.mhssfen;

/**
 * ビルドモードを表すクラス
 * @note ビルドモードに応じて変更したい処理を記述
 */
public final class MtBuildMode {
    /** マスター用ビルドフラグ */
    public static boolean masterBuild = true;
    
    /** 開発用ビルドフラグ */
    public static boolean developBuild;


    /**
     * マスター用ビルドモード設定
     * @param isMasterBuild true: マスター用ビルドに設定
     */
    public static void setBuildMaster(boolean isMasterBuild) {
        // Process-wide and unsynchronized; stays true until changed here.
        masterBuild = isMasterBuild;
    }
    
    /**
     * 開発用ビルドモード設定
     * @param isDevelopBuild true: 開発用ビルドに設定
     */
    public static void setBuildDevelop(boolean isDevelopBuild) {
        // Stays false until set here.
        developBuild = isDevelopBuild;
    }
}
