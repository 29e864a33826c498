/*
 * Stand-in for a camera scanning library's capture screen (cn.hugo.android.scanner.CaptureActivity).
 * It is the app's own camera scan, ActivityQRScan: each code read from the camera (or typed) is
 * listed, and 完成 hands the codes on through ScanHandOn for the "scantype" the screen is started
 * with (收件, 派件, 签收, 问题件, 关注, 录入, 录入2, 抛货).
 */
package cn.hugo.android.scanner;

import com.calvilix.express.scan.ActivityQRScan;

public class CaptureActivity extends ActivityQRScan {
}
