package com.calvilix.express.AllScan;

import com.calvilix.express.scan.ActivityQRScan;

/**
 * The app's own capture screen for the scantypes 取件, 签收, 问题件 and 关注 (extra "scantype"):
 * the camera scan of ActivityQRScan, held in portrait. ScanHandOn hands the codes it reads on to
 * the screen of the scantype.
 */
public class CaptureActivityPortrait extends ActivityQRScan {
}
