package com.calvilix.express.allscanacy;

import com.calvilix.express.bean.PJBean;

/**
 * 派件扫描记录界面: the pick-up history over the dispatch scans (PJBean).
 */
public class DispatchHistoryAcy extends TakeHistoryAcy {

	public DispatchHistoryAcy() {
		beanType = PJBean.class;
		title = "派 件 扫 描 记 录";
	}
}
