/*
 * Each call returns a new LocalEventDao wrapping AdDataManagement's DBHelper, so all DAOs share
 * that helper.
 */
package com.lanveria.boyaaad.dao;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.dao.impl.LocalEventDao;

/**
 * 取得本地数据访问对象 (AdDataManagement.init 之后才可用)
 */
public class DaoFactory {

	public static LocalEventDao getLocalEventDao() {
		return new LocalEventDao(AdDataManagement.getInstance().getDBHelper());
	}
}
