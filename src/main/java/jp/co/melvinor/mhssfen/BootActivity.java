package jp.co.melvinor.mhssfen;

/**
 * The game's activity, opened by MHSDownloaderActivity once the expansion files are in place and
 * by a tapped local notification.
 */
public class BootActivity extends MTFPActivity {
}
