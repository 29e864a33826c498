package com.calvilix.express.video;

/**
 * The large view of one pane of the 我的交件 / 我的派件 playback (FragmentHisJJ, on a double tap):
 * it plays the record of one camera from its scan time. It is HisPlayVideoAcy shown as a dialog
 * (its theme is set in the manifest), and reads the same extras: "cameraID" (String),
 * "startTime" and "endTime" (long, seconds). FragmentHisJJ also sends "jjbbs"
 * (ArrayList<JJBILLBean>), which is not read here.
 */
public class HisPlayVideoDialog extends HisPlayVideoAcy {
}
